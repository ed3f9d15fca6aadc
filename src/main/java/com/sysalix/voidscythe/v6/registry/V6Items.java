/*
 * Declares every item the mod adds under the "voidscythe" namespace, each as a static
 * RegistryObject from one DeferredRegister. Each field gives ITEMS an id and a supplier. The
 * suppliers run only when Forge fires the item registry event, so the constructors, block get()
 * calls and reads of ModItems, ModEntities or ModFluids inside them wait until then. The helpers
 * power and compat build the two repeated shapes of single-property items, and rankText builds a
 * scroll's rank line. Calling register(bus) first loads the class, which sets every field in file
 * order and queues all suppliers, and then attaches ITEMS to the bus.
 */
package com.sysalix.voidscythe.v6.registry;

import com.sysalix.voidscythe.v6.item.AstaDemonSlayerItem;
import com.sysalix.voidscythe.v6.item.BloodChainZangetsuItem;
import com.sysalix.voidscythe.v6.item.BloodsoakedRuinsItem;
import com.sysalix.voidscythe.v6.item.CarSpawnEggItem;
import com.sysalix.voidscythe.v6.item.DevilSwordVergilItem;
import com.sysalix.voidscythe.v6.item.DevilSwordVergilSheathItem;
import com.sysalix.voidscythe.v6.item.HakaiItem;
import com.sysalix.voidscythe.v6.item.HogyokuItem;
import com.sysalix.voidscythe.v6.item.IdleTransfigurationItem;
import com.sysalix.voidscythe.v6.item.MalevolentLimitlessItem;
import com.sysalix.voidscythe.v6.item.MenmaReleaseItem;
import com.sysalix.voidscythe.v6.item.OrihimePowerItem;
import com.sysalix.voidscythe.v6.item.PokeBallItem;
import com.sysalix.voidscythe.v6.item.PowercraftRelicItem;
import com.sysalix.voidscythe.v6.item.ReleaseItem;
import com.sysalix.voidscythe.v6.item.ReleaseType;
import com.sysalix.voidscythe.v6.item.RimuruReleaseItem;
import com.sysalix.voidscythe.v6.item.SdtVisualItem;
import com.sysalix.voidscythe.v6.item.TenShadowsItem;
import com.sysalix.voidscythe.v6.item.TransformationArmorItem;
import com.sysalix.voidscythe.v6.item.VastoVisualItem;

import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterials;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraftforge.common.ForgeSpawnEggItem;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;
import net.quavivel.init.ModEntities;
import net.quavivel.init.ModFluids;
import net.quavivel.init.ModItems;
import net.quavivel.item.ItemAdamantineNyoi;
import net.quavivel.item.ItemAkatsukiRobe;
import net.quavivel.item.ItemAshBones;
import net.quavivel.item.ItemAsuraCanon;
import net.quavivel.item.ItemBakuton;
import net.quavivel.item.ItemBijuCloak;
import net.quavivel.item.ItemBijuMap;
import net.quavivel.item.ItemBlackReceiver;
import net.quavivel.item.ItemChakraBlades;
import net.quavivel.item.ItemChokuto;
import net.quavivel.item.ItemDnaInjection;
import net.quavivel.item.ItemDnaSample;
import net.quavivel.item.ItemDoton;
import net.quavivel.item.ItemDynamicMangekyo;
import net.quavivel.item.ItemEightGates;
import net.quavivel.item.ItemElementalJutsuScroll;
import net.quavivel.item.ItemEyeScalpel;
import net.quavivel.item.ItemFlyingThunderGodKunai;
import net.quavivel.item.ItemFoldingFan;
import net.quavivel.item.ItemForbiddenDojutsuScroll;
import net.quavivel.item.ItemFumaShuriken;
import net.quavivel.item.ItemFuton;
import net.quavivel.item.ItemFutton;
import net.quavivel.item.ItemGourd;
import net.quavivel.item.ItemGunbai;
import net.quavivel.item.ItemHyoton;
import net.quavivel.item.ItemHyugaJutsuScroll;
import net.quavivel.item.ItemInton;
import net.quavivel.item.ItemIryoJutsu;
import net.quavivel.item.ItemJinton;
import net.quavivel.item.ItemJiton;
import net.quavivel.item.ItemJutsu;
import net.quavivel.item.ItemJutsuPouch;
import net.quavivel.item.ItemKekkeiMora;
import net.quavivel.item.ItemKetsuryugan;
import net.quavivel.item.ItemKibaBlades;
import net.quavivel.item.ItemKoton;
import net.quavivel.item.ItemKunai;
import net.quavivel.item.ItemKunaiBlade;
import net.quavivel.item.ItemKunaiExplosive;
import net.quavivel.item.ItemLegacyWeapon;
import net.quavivel.item.ItemMangekyoSharingan;
import net.quavivel.item.ItemMangekyoSharinganEternal;
import net.quavivel.item.ItemMangekyoSharinganObito;
import net.quavivel.item.ItemMedicalScroll;
import net.quavivel.item.ItemMeiton;
import net.quavivel.item.ItemMokuton;
import net.quavivel.item.ItemNYDOCustomNpcClonerWand;
import net.quavivel.item.ItemNYDOCustomNpcScroll;
import net.quavivel.item.ItemNinjaArmorKonoha;
import net.quavivel.item.ItemNinjutsu;
import net.quavivel.item.ItemNinjutsuJutsuScroll;
import net.quavivel.item.ItemPoisonBomb;
import net.quavivel.item.ItemPoisonSenbon;
import net.quavivel.item.ItemPortedArmor;
import net.quavivel.item.ItemPortedFood;
import net.quavivel.item.ItemPortedSimple;
import net.quavivel.item.ItemPuppetScroll;
import net.quavivel.item.ItemRaiton;
import net.quavivel.item.ItemRanton;
import net.quavivel.item.ItemRice;
import net.quavivel.item.ItemRinnegan;
import net.quavivel.item.ItemSageStaff;
import net.quavivel.item.ItemSamehada;
import net.quavivel.item.ItemScrollBigBlow;
import net.quavivel.item.ItemScrollBodyReplacement;
import net.quavivel.item.ItemScrollChidori;
import net.quavivel.item.ItemScrollEarthGolem;
import net.quavivel.item.ItemScrollEarthSandwich;
import net.quavivel.item.ItemScrollEarthSpears;
import net.quavivel.item.ItemScrollEarthWall;
import net.quavivel.item.ItemScrollFalseDarkness;
import net.quavivel.item.ItemScrollFireAnnihilation;
import net.quavivel.item.ItemScrollFireStream;
import net.quavivel.item.ItemScrollFlameFormation;
import net.quavivel.item.ItemScrollFlameSlice;
import net.quavivel.item.ItemScrollFury;
import net.quavivel.item.ItemScrollFutonChakraFlow;
import net.quavivel.item.ItemScrollFutonVacuum;
import net.quavivel.item.ItemScrollGenjutsu;
import net.quavivel.item.ItemScrollGreatFireball;
import net.quavivel.item.ItemScrollHidingInAsh;
import net.quavivel.item.ItemScrollHidingInCamouflage;
import net.quavivel.item.ItemScrollHidingInMist;
import net.quavivel.item.ItemScrollHidingInRock;
import net.quavivel.item.ItemScrollHiraishin;
import net.quavivel.item.ItemScrollHiruko;
import net.quavivel.item.ItemScrollKageBunshin;
import net.quavivel.item.ItemScrollKikaichuSphere;
import net.quavivel.item.ItemScrollKirin;
import net.quavivel.item.ItemScrollLightningBeast;
import net.quavivel.item.ItemScrollLightningChakraMode;
import net.quavivel.item.ItemScrollLightningPanther;
import net.quavivel.item.ItemScrollMindTransfer;
import net.quavivel.item.ItemScytheMadara;
import net.quavivel.item.ItemSenbon;
import net.quavivel.item.ItemSenbonArm;
import net.quavivel.item.ItemSenninka;
import net.quavivel.item.ItemSenninkaBroadaxe;
import net.quavivel.item.ItemShakuton;
import net.quavivel.item.ItemSharingan;
import net.quavivel.item.ItemShikotsumyaku;
import net.quavivel.item.ItemShinobiWallet;
import net.quavivel.item.ItemShoton;
import net.quavivel.item.ItemShuriken;
import net.quavivel.item.ItemSixPathSenjutsu;
import net.quavivel.item.ItemSmokeBomb;
import net.quavivel.item.ItemSteamArmor;
import net.quavivel.item.ItemSuiton;
import net.quavivel.item.ItemSuitonJutsuScroll;
import net.quavivel.item.ItemSusanooManifestWeapon;
import net.quavivel.item.ItemSwiftRelease;
import net.quavivel.item.ItemTaijutsu;
import net.quavivel.item.ItemTotsukaSword;
import net.quavivel.item.ItemYaguraStaff;
import net.quavivel.item.ItemYooton;
import net.quavivel.item.ItemYoton;

/**
 * Other code reaches items through these static handles. It has to call get() on a handle only
 * after the item registry event has run, because a RegistryObject holds nothing before then and
 * get() fails on an empty handle.
 */
public final class V6Items {
    /**
     * Every entry below goes through this one register, so all ids end up as "voidscythe:<id>".
     * DeferredRegister rejects a name that is already queued, so each id string in this class must
     * be unique. A copied line with an unchanged id throws while the class initialises, and the
     * error surfaces from the first access to V6Items. The register also refuses new entries once
     * the register event has fired, so items cannot be added later at run time.
     */
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "voidscythe");

    /**
     * The seven ids in this group come from compat, so each one is a bare vanilla Item whose only
     * property is m_41487_(1) and which has no class of its own. Whatever these items do has to
     * come from code that recognises them by this handle or by their id.
     */
    public static final RegistryObject<Item> NYDO_NINJUTSU_COMPAT = compat("nydo_ninjutsu_compat");
    public static final RegistryObject<Item> NYDO_KATON_COMPAT = compat("nydo_katon_compat");
    public static final RegistryObject<Item> NYDO_SUITON_COMPAT = compat("nydo_suiton_compat");
    public static final RegistryObject<Item> NYDO_RAITON_COMPAT = compat("nydo_raiton_compat");
    public static final RegistryObject<Item> NYDO_FUTON_COMPAT = compat("nydo_futon_compat");
    public static final RegistryObject<Item> NYDO_DOTON_COMPAT = compat("nydo_doton_compat");
    /**
     * This is the last of the compat ids at the top. KAGUTSUCHI_SWORD_RANGED, KAMUI_SHURIKEN,
     * SCROLL_MULTI_CLONE, SCROLL_RINKAICHU, SCROLL_SANSHOUO, SUMMONING_CONTRACT and TEAM_SCROLL
     * further down are built the same way.
     */
    public static final RegistryObject<Item> NYDO_SENJUTSU_COMPAT = compat("nydo_senjutsu_compat");

    /**
     * power pairs each id with one ReleaseType constant. The four release items here differ only
     * in that constant, so what each one does is decided inside ReleaseItem from the type it
     * receives. None of them gets a rarity or m_41486_(), unlike the epic items that follow.
     */
    public static final RegistryObject<Item> MAKIMA_CONTRACT = power("makima_contract", ReleaseType.MAKIMA);
    public static final RegistryObject<Item> SUNSHINE = power("sunshine", ReleaseType.SUNSHINE);
    public static final RegistryObject<Item> ALMIGHTY = power("almighty", ReleaseType.ALMIGHTY);
    /**
     * The id and the enum constant use different words: "divine_axe_rita" maps to
     * ReleaseType.RITA. A search for one name will not find the other.
     */
    public static final RegistryObject<Item> DIVINE_AXE_RITA = power("divine_axe_rita", ReleaseType.RITA);

    /**
     * HakaiItem gets the chain that most epic items in this file share: m_41487_(1),
     * m_41497_(Rarity.EPIC) and m_41486_(). The Properties object is built inside the lambda, so
     * every item gets a fresh builder. Sharing one mutable Properties instance between items would
     * carry one item's settings into the next.
     */
    public static final RegistryObject<Item> HAKAI = ITEMS.register("hakai", () -> new HakaiItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC).m_41486_()));
    /**
     * This is a helmet-slot TransformationArmorItem on vanilla ArmorMaterials.NETHERITE. The Form
     * constant, not the material, picks the transformation, so MASTERED_ULTRA_INSTINCT and
     * ULTRA_EGO are the same class with a different Form.
     */
    public static final RegistryObject<Item> MASTERED_ULTRA_INSTINCT = ITEMS.register("mastered_ultra_instinct", () -> new TransformationArmorItem(
            ArmorMaterials.NETHERITE, ArmorItem.Type.HELMET, new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC).m_41486_(), TransformationArmorItem.Form.MASTERED_ULTRA_INSTINCT));
    /**
     * Both forms are registered as helmets, so a player can wear only one of them at a time in the
     * single head slot.
     */
    public static final RegistryObject<Item> ULTRA_EGO = ITEMS.register("ultra_ego", () -> new TransformationArmorItem(
            ArmorMaterials.NETHERITE, ArmorItem.Type.HELMET, new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC).m_41486_(), TransformationArmorItem.Form.ULTRA_EGO));

    /**
     * The quavivel item classes are built through their own no-arg or small constructors. Their
     * properties are set inside those classes, not here.
     */
    public static final RegistryObject<Item> BASE_SHARINGAN = ITEMS.register("sharingan", ItemSharingan.Base::new);
    /**
     * The field and the id disagree here. Data files, recipes and commands use
     * "amaterasu_mangekyo_sharingan", while Java code uses AMATERASU_MANGEKYO. Stacks saved in a
     * world refer to the item by its id, so renaming the id leaves those stacks without an item.
     */
    public static final RegistryObject<Item> AMATERASU_MANGEKYO = ITEMS.register("amaterasu_mangekyo_sharingan",
            ItemMangekyoSharingan.Base::new);
    /**
     * ItemMangekyoSharinganObito.Base backs the "kamui_mangekyo_sharingan" id. The class, the
     * field and the id each use a different word, so tie them together through this line when
     * tracing data files.
     */
    public static final RegistryObject<Item> KAMUI_MANGEKYO = ITEMS.register("kamui_mangekyo_sharingan",
            ItemMangekyoSharinganObito.Base::new);
    /**
     * The eternal variant has its own class, ItemMangekyoSharinganEternal.Base. It does not use
     * ItemDynamicMangekyo with a Profile as the MANGEKYO_* items further down do.
     */
    public static final RegistryObject<Item> ETERNAL_MANGEKYO = ITEMS.register("eternal_mangekyo_sharingan",
            ItemMangekyoSharinganEternal.Base::new);
    /**
     * This item is registered as "rinnegan". RINNEGAN_BODY, RINNEGAN_LEGS and
     * BYAKURINNESHARINGANHELMET further down are a different class: ItemPortedArmor with
     * Profile.RINNEGAN.
     */
    public static final RegistryObject<Item> RINNEGAN = ITEMS.register("rinnegan", ItemRinnegan.Base::new);
    /**
     * This is a bare Item whose only property is m_41487_(1), built the same way as the compat
     * items but registered inline. Any use it has comes from code that checks for this handle or
     * id.
     */
    public static final RegistryObject<Item> MANGEKYO_FUSION_SCROLL = ITEMS.register("mangekyo_fusion_scroll",
            () -> new Item(new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> MEDICAL_SCROLL = ITEMS.register("medical_scroll", ItemMedicalScroll::new);
    public static final RegistryObject<Item> EYE_SCALPEL = ITEMS.register("eye_scalpel", ItemEyeScalpel::new);
    /**
     * This is the same class as AKATSUKI_ROBE_HELMET further down, and the ArmorItem.Type passed
     * in is what makes this one the chest piece. Its id is "akatsuki_cloak", so it does not follow
     * the akatsuki_robe_* naming of its helmet.
     */
    public static final RegistryObject<Item> AKATSUKI_CLOAK = ITEMS.register("akatsuki_cloak",
            () -> new ItemAkatsukiRobe(ArmorItem.Type.CHESTPLATE));
    /**
     * MenmaReleaseItem gets m_41487_(1) and Rarity.EPIC but not m_41486_(). The same holds for
     * SHUN_SHUN_RIKKA and IDLE_TRANSFIGURATION just below, while MALEVOLENT_LIMITLESS and the
     * items after it get the full chain.
     */
    public static final RegistryObject<Item> MENMA_RELEASE = ITEMS.register("menma_release",
            () -> new MenmaReleaseItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC)));

    /**
     * OrihimePowerItem is registered as "shun_shun_rikka". The class name and the id share no
     * word, so this line is the only link between them.
     */
    public static final RegistryObject<Item> SHUN_SHUN_RIKKA = ITEMS.register("shun_shun_rikka",
            () -> new OrihimePowerItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC)));
    public static final RegistryObject<Item> IDLE_TRANSFIGURATION = ITEMS.register("idle_transfiguration",
            () -> new IdleTransfigurationItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC)));
    /**
     * The id ends in "_release" but the field name does not. Code says MALEVOLENT_LIMITLESS, while
     * data files say "malevolent_limitless_release".
     */
    public static final RegistryObject<Item> MALEVOLENT_LIMITLESS = ITEMS.register("malevolent_limitless_release",
            () -> new MalevolentLimitlessItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC).m_41486_()));

    /**
     * From here down to RIMURU_RELEASE, each item has a class of its own that takes only the
     * Properties. Each one gets the full epic chain, including m_41486_().
     */
    public static final RegistryObject<Item> HOGYOKU = ITEMS.register("hogyoku",
            () -> new HogyokuItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC).m_41486_()));
    public static final RegistryObject<Item> TEN_SHADOWS = ITEMS.register("ten_shadows",
            () -> new TenShadowsItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC).m_41486_()));
    public static final RegistryObject<Item> BLOODSOAKED_RUINS = ITEMS.register("bloodsoaked_ruins",
            () -> new BloodsoakedRuinsItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC).m_41486_()));
    /**
     * RimuruReleaseItem is separate from the ReleaseItem that power() builds. It takes no
     * ReleaseType, so adding a ReleaseType constant does not affect it.
     */
    public static final RegistryObject<Item> RIMURU_RELEASE = ITEMS.register("rimuru_release",
            () -> new RimuruReleaseItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC).m_41486_()));


/**
 * PokeBallItem is the only item in this block built with m_41487_(16) and Rarity.RARE. The vehicle
 * spawn eggs further down use the same pair.
 */
public static final RegistryObject<Item> POKE_BALL = ITEMS.register("poke_ball",
    () -> new PokeBallItem(new Item.Properties().m_41487_(16).m_41497_(Rarity.RARE)));

/**
 * BloodChainZangetsuItem takes only Properties and gets the full epic chain, including m_41486_().
 */
public static final RegistryObject<Item> BLOOD_CHAIN_ZANGETSU = ITEMS.register("blood_chain_zangetsu",
    () -> new BloodChainZangetsuItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC).m_41486_()));
    /**
     * The handle is typed RegistryObject<VastoVisualItem> because register returns a handle of the
     * supplier's own type, so get() yields a VastoVisualItem with no cast. The id carries the same
     * "internal_" prefix as SDT_VISUAL and the tenseigan and byakugan reference items.
     */
    public static final RegistryObject<VastoVisualItem> VASTO_VISUAL = ITEMS.register("internal_vasto_visual", VastoVisualItem::new);
/**
 * The sword and its sheath below are two separate items with two classes. Both get the same full
 * epic chain.
 */
public static final RegistryObject<Item> DEVIL_SWORD_VERGIL = ITEMS.register("devil_sword_vergil",
    () -> new DevilSwordVergilItem(new Item.Properties()
        .m_41487_(1).m_41497_(Rarity.EPIC).m_41486_()));

/**
 * The sheath is its own registry entry, not a state of DEVIL_SWORD_VERGIL. Switching between sword
 * and sheath therefore has to swap one item for the other, because a stack cannot change its item
 * in place.
 */
public static final RegistryObject<Item> DEVIL_SWORD_VERGIL_SHEATH =
    ITEMS.register("devil_sword_vergil_sheath", () -> new DevilSwordVergilSheathItem(
        new Item.Properties()
            .m_41487_(1)
            .m_41497_(Rarity.EPIC)
            .m_41486_()
    ));
    /**
     * Unlike VASTO_VISUAL, this handle is typed as plain Item. Callers that need SdtVisualItem
     * members must cast the result of get().
     */
    public static final RegistryObject<Item> SDT_VISUAL = ITEMS.register("internal_sdt_visual", SdtVisualItem::new);

    /**
     * GOKU_POWER and GOMU_GOMU_POWERS share PowercraftRelicItem and differ only by Kind. The
     * constants are GOKU and LUFFY while the ids are "goku_power" and "gomu_gomu_powers", so map
     * the names through these two lines.
     */
    public static final RegistryObject<Item> GOKU_POWER = ITEMS.register("goku_power", () -> new PowercraftRelicItem(
            PowercraftRelicItem.Kind.GOKU, new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC).m_41486_()));
    public static final RegistryObject<Item> GOMU_GOMU_POWERS = ITEMS.register("gomu_gomu_powers", () -> new PowercraftRelicItem(
            PowercraftRelicItem.Kind.LUFFY, new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC).m_41486_()));
    /**
     * This is a vanilla ArmorItem with no class of its own: the leather material in the helmet
     * slot, m_41487_(1) and Rarity.RARE, with no m_41486_(). Any special effect tied to wearing it
     * would have to check for this handle elsewhere.
     */
    public static final RegistryObject<Item> STRAW_HAT = ITEMS.register("straw_hat", () -> new ArmorItem(
            ArmorMaterials.LEATHER, ArmorItem.Type.HELMET, new Item.Properties().m_41487_(1).m_41497_(Rarity.RARE)));

    /**
     * Both Asta items are AstaDemonSlayerItem. The Form constant picks DEMON_SLAYER here and
     * DEMON_SLASHER_KATANA on the next entry.
     */
    public static final RegistryObject<Item> ASTA_DEMON_SLAYER = ITEMS.register("asta_demon_slayer", () -> new AstaDemonSlayerItem(
            AstaDemonSlayerItem.Form.DEMON_SLAYER, new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC).m_41486_()));
    public static final RegistryObject<Item> ASTA_DEMON_SLASHER_KATANA = ITEMS.register("asta_demon_slasher_katana", () -> new AstaDemonSlayerItem(
            AstaDemonSlayerItem.Form.DEMON_SLASHER_KATANA, new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC).m_41486_()));
    /**
     * The five vehicle eggs share CarSpawnEggItem and differ only in the int passed first, 0
     * through 4 in file order. Each also gets m_41487_(16) and Rarity.RARE. Changing an int here
     * changes what CarSpawnEggItem receives for an id that players may already hold.
     */
    public static final RegistryObject<Item> CAR_SPAWN_EGG = ITEMS.register("car_spawn_egg",
            () -> new CarSpawnEggItem(0, new Item.Properties().m_41487_(16).m_41497_(Rarity.RARE)));
    public static final RegistryObject<Item> SHOPPING_CART_SPAWN_EGG = ITEMS.register("shopping_cart_spawn_egg",
            () -> new CarSpawnEggItem(1, new Item.Properties().m_41487_(16).m_41497_(Rarity.RARE)));
    public static final RegistryObject<Item> FORMULA_SPAWN_EGG = ITEMS.register("formula_spawn_egg",
            () -> new CarSpawnEggItem(2, new Item.Properties().m_41487_(16).m_41497_(Rarity.RARE)));
    public static final RegistryObject<Item> F40_SPAWN_EGG = ITEMS.register("f40_spawn_egg",
            () -> new CarSpawnEggItem(3, new Item.Properties().m_41487_(16).m_41497_(Rarity.RARE)));
    public static final RegistryObject<Item> CYBERTRUCK_SPAWN_EGG = ITEMS.register("cybertruck_spawn_egg",
            () -> new CarSpawnEggItem(4, new Item.Properties().m_41487_(16).m_41497_(Rarity.RARE)));

    /**
     * The id "asuracanon" has no underscore although the field has one. Ids in this file are
     * written out as stored and are not derived from the field names.
     */
    public static final RegistryObject<Item> ASURA_CANON = ITEMS.register("asuracanon", ItemAsuraCanon::new);
    /**
     * The texture strings point into the "quavivel" namespace, not "voidscythe". The file has to
     * exist under that namespace's resources, or the armor renders with a missing texture.
     */
    public static final RegistryObject<Item> ASURA_PATH_ARMOR = ITEMS.register("asurapatharmorbody",
            () -> new ItemPortedArmor(ArmorItem.Type.CHESTPLATE, ItemPortedArmor.Profile.ASURA, "quavivel:textures/asura_path.png"));
    /**
     * RINNEGAN_BODY and RINNEGAN_LEGS share Profile.RINNEGAN and one texture file. Only the
     * ArmorItem.Type differs, and it decides which slot each piece goes into.
     */
    public static final RegistryObject<Item> RINNEGAN_BODY = ITEMS.register("rinneganbody",
            () -> new ItemPortedArmor(ArmorItem.Type.CHESTPLATE, ItemPortedArmor.Profile.RINNEGAN, "quavivel:textures/madara_jinchuriki.png"));
    public static final RegistryObject<Item> RINNEGAN_LEGS = ITEMS.register("rinneganlegs",
            () -> new ItemPortedArmor(ArmorItem.Type.LEGGINGS, ItemPortedArmor.Profile.RINNEGAN, "quavivel:textures/madara_jinchuriki.png"));
    /**
     * The supplier builds the nested RangedItem class, as many release items further down do
     * (BAKUTON, FUTTON, HYOTON and others). The outer class name alone does not show which Item
     * subclass is registered.
     */
    public static final RegistryObject<Item> SIX_PATH_SENJUTSU = ITEMS.register("six_path_senjutsu", ItemSixPathSenjutsu.RangedItem::new);
    public static final RegistryObject<Item> SAGE_STAFF = ITEMS.register("sage_staff", ItemSageStaff::new);
    public static final RegistryObject<Item> TOTSUKA_SWORD = ITEMS.register("totsuka_sword", ItemTotsukaSword::new);
    /**
     * YATA_MIRROR, SHISUI_DRILL, SUSANOO_CROSSBOW and KRIS_BLADES all come from nested classes of
     * ItemSusanooManifestWeapon: Mirror, Blade and ChakraBow.
     */
    public static final RegistryObject<Item> YATA_MIRROR = ITEMS.register("yata_mirror", ItemSusanooManifestWeapon.Mirror::new);
    /**
     * SHISUI_DRILL and KRIS_BLADES are both Blade and differ only in the boolean passed: true here
     * and false for KRIS_BLADES.
     */
    public static final RegistryObject<Item> SHISUI_DRILL = ITEMS.register("shisui_drill", () -> new ItemSusanooManifestWeapon.Blade(true));
    public static final RegistryObject<Item> SUSANOO_CROSSBOW = ITEMS.register("susanoo_crossbow", ItemSusanooManifestWeapon.ChakraBow::new);
    public static final RegistryObject<Item> KRIS_BLADES = ITEMS.register("kris_blades", () -> new ItemSusanooManifestWeapon.Blade(false));
    public static final RegistryObject<Item> BLACK_RECEIVER = ITEMS.register("black_receiver", ItemBlackReceiver::new);
    public static final RegistryObject<Item> CHOKUTO = ITEMS.register("chokuto", ItemChokuto::new);
    /**
     * KUNAI, KUNAI_EXPLOSIVE and SHURIKEN each have a dedicated class. The other kunai ids further
     * down use different classes: KUNAI_3PRONG is an ItemLegacyWeapon, KUNAI_BLADE is an
     * ItemKunaiBlade and KUNAI_HIRAISHIN is an ItemFlyingThunderGodKunai.
     */
    public static final RegistryObject<Item> KUNAI = ITEMS.register("kunai", ItemKunai::new);
    public static final RegistryObject<Item> KUNAI_EXPLOSIVE = ITEMS.register("kunai_explosive", ItemKunaiExplosive::new);
    public static final RegistryObject<Item> SHURIKEN = ITEMS.register("shuriken", ItemShuriken::new);

    /** Plain reference-only placeholder items without behaviour. */
    public static final RegistryObject<Item> TENSEIGAN_PLACEHOLDER = ITEMS.register("internal_tenseigan_reference",
            () -> new Item(new Item.Properties()));
    /**
     * The default Properties are used with nothing set, so neither m_41487_ nor a rarity applies.
     * The other plain Items in this file do set m_41487_(1).
     */
    public static final RegistryObject<Item> BYAKUGAN_PLACEHOLDER = ITEMS.register("internal_byakugan_reference",
            () -> new Item(new Item.Properties()));

    /*
     * The remaining quavivel items that the ninja content names through ModItems. The id is the
     * ModItems field name in lower case. Jutsu scrolls teach the jutsu HandSealRegistry pairs with
     * them; block items wrap the blocks of V6NydoRegistries; spawn eggs take the entity type lazily
     * (ForgeSpawnEggItem), since entity types register after items.
     */
    public static final RegistryObject<Item> ADAMANTINE_NYOI = ITEMS.register("adamantine_nyoi", ItemAdamantineNyoi.RangedItem::new);
    public static final RegistryObject<Item> AKATSUKI_ROBE_HELMET = ITEMS.register("akatsuki_robe_helmet", () -> new ItemAkatsukiRobe(ArmorItem.Type.HELMET));
    /**
     * The old-style Akatsuki body is an ItemPortedArmor with Profile.ROBE and a texture path. It
     * is not an ItemAkatsukiRobe like AKATSUKI_CLOAK and AKATSUKI_ROBE_HELMET.
     */
    public static final RegistryObject<Item> AKATSUKI_ROBE_OLDBODY = ITEMS.register("akatsuki_robe_oldbody", () -> new ItemPortedArmor(ArmorItem.Type.CHESTPLATE, ItemPortedArmor.Profile.ROBE, "quavivel:textures/robe_akatsuki_old.png"));
    public static final RegistryObject<Item> ANBU_ROBEBODY = ITEMS.register("anbu_robebody", () -> new ItemPortedArmor(ArmorItem.Type.CHESTPLATE, ItemPortedArmor.Profile.ROBE, "quavivel:textures/robe_hood_anbu.png"));
    /**
     * ItemLegacyWeapon takes only a Kind. ANBU_SWORD has its own constant, while many blades below
     * share Kind.BASIC.
     */
    public static final RegistryObject<Item> ANBU_SWORD = ITEMS.register("anbu_sword", () -> new ItemLegacyWeapon(ItemLegacyWeapon.Kind.ANBU_SWORD));
    public static final RegistryObject<Item> ASH_BONES = ITEMS.register("ash_bones", ItemAshBones::new);
    public static final RegistryObject<Item> BAKUTON = ITEMS.register("bakuton", ItemBakuton.RangedItem::new);
    /**
     * The three biju cloak pieces are one class, ItemBijuCloak, told apart only by ArmorItem.Type.
     * No boots piece is registered.
     */
    public static final RegistryObject<Item> BIJU_CLOAK_BODY = ITEMS.register("biju_cloak_body", () -> new ItemBijuCloak(ArmorItem.Type.CHESTPLATE));
    public static final RegistryObject<Item> BIJU_CLOAK_HELMET = ITEMS.register("biju_cloak_helmet", () -> new ItemBijuCloak(ArmorItem.Type.HELMET));
    public static final RegistryObject<Item> BIJU_CLOAK_LEGS = ITEMS.register("biju_cloak_legs", () -> new ItemBijuCloak(ArmorItem.Type.LEGGINGS));
    /**
     * The supplier builds the nested TBMapItem class rather than ItemBijuMap itself.
     */
    public static final RegistryObject<Item> BIJU_MAP = ITEMS.register("biju_map", ItemBijuMap.TBMapItem::new);
    /**
     * ModFluids.BLOOD is read inside the lambda, so it is taken when the item registry event runs
     * this supplier, not when V6Items loads. m_41487_(1) is the only property set.
     */
    public static final RegistryObject<Item> BLOOD = ITEMS.register("blood", () -> new BucketItem(ModFluids.BLOOD, new Item.Properties().m_41487_(1)));
    /**
     * The field and the id run all the words together. This is a helmet on Profile.RINNEGAN with a
     * texture file of its own, not the RINNEGAN_BODY texture.
     */
    public static final RegistryObject<Item> BYAKURINNESHARINGANHELMET = ITEMS.register("byakurinnesharinganhelmet", () -> new ItemPortedArmor(ArmorItem.Type.HELMET, ItemPortedArmor.Profile.RINNEGAN, "quavivel:textures/byakurinnesharingan_helmet.png"));
    /**
     * ItemPortedFood takes a single Kind, so everything else about a food comes from that class.
     * CHAKRA_FRUIT, CURRY_AND_RICE and the other food Kinds are constants of that one class.
     */
    public static final RegistryObject<Item> CHAKRAFRUIT = ITEMS.register("chakrafruit", () -> new ItemPortedFood(ItemPortedFood.Kind.CHAKRA_FRUIT));
    public static final RegistryObject<Item> CHAKRA_BLADES = ITEMS.register("chakra_blades", ItemChakraBlades::new);
    /**
     * ForgeSpawnEggItem takes the entity supplier, a background colour, a highlight colour and
     * Properties. Every spawn egg in this file passes the same 0x2B2B2B and 0xC8A24A pair, so the
     * eggs are told apart by id and entity, not by colour.
     */
    public static final RegistryObject<Item> CHOJURO_SPAWN_EGG = ITEMS.register("chojuro_spawn_egg", () -> new ForgeSpawnEggItem(ModEntities.CHOJURO, 0x2B2B2B, 0xC8A24A, new Item.Properties()));
    /**
     * Kind.BASIC is shared by CLAW, GAUNLET, ISHIKEN, the three KABUTOWARI ids, KUNAI_3PRONG,
     * KUSANAGI_SWORD, NUIBARI_SWORD, SHIBUKI_SWORD, SOUND_GAUNLET, SPEAR_RETRACTABLE and
     * ZABUZA_SWORD. At registration these items differ only by id, so changing Kind.BASIC changes
     * all of them at once.
     */
    public static final RegistryObject<Item> CLAW = ITEMS.register("claw", () -> new ItemLegacyWeapon(ItemLegacyWeapon.Kind.BASIC));
    /**
     * CLEAVER has its own Kind constant and does not use BASIC.
     */
    public static final RegistryObject<Item> CLEAVER = ITEMS.register("cleaver", () -> new ItemLegacyWeapon(ItemLegacyWeapon.Kind.CLEAVER));
    /**
     * The body and the helmet of one outfit point at the same texture file. The slot comes from
     * ArmorItem.Type alone.
     */
    public static final RegistryObject<Item> CLOTHES_HOKAGEBODY = ITEMS.register("clothes_hokagebody", () -> new ItemPortedArmor(ArmorItem.Type.CHESTPLATE, ItemPortedArmor.Profile.ROBE, "quavivel:textures/robe_hokage.png"));
    public static final RegistryObject<Item> CLOTHES_HOKAGEHELMET = ITEMS.register("clothes_hokagehelmet", () -> new ItemPortedArmor(ArmorItem.Type.HELMET, ItemPortedArmor.Profile.ROBE, "quavivel:textures/robe_hokage.png"));
    public static final RegistryObject<Item> CLOTHES_KAZEKAGEBODY = ITEMS.register("clothes_kazekagebody", () -> new ItemPortedArmor(ArmorItem.Type.CHESTPLATE, ItemPortedArmor.Profile.ROBE, "quavivel:textures/robe_kazekage.png"));
    public static final RegistryObject<Item> CLOTHES_KAZEKAGEHELMET = ITEMS.register("clothes_kazekagehelmet", () -> new ItemPortedArmor(ArmorItem.Type.HELMET, ItemPortedArmor.Profile.ROBE, "quavivel:textures/robe_kazekage.png"));
    /**
     * Only a helmet is registered for the mizukage, raikage and tsuchikage outfits. The hokage and
     * kazekage outfits have a body as well.
     */
    public static final RegistryObject<Item> CLOTHES_MIZUKAGEHELMET = ITEMS.register("clothes_mizukagehelmet", () -> new ItemPortedArmor(ArmorItem.Type.HELMET, ItemPortedArmor.Profile.ROBE, "quavivel:textures/robe_mizukage.png"));
    public static final RegistryObject<Item> CLOTHES_NINJA_MERCHANT_SPAWN_EGG = ITEMS.register("clothes_ninja_merchant_spawn_egg", () -> new ForgeSpawnEggItem(ModEntities.CLOTHES_NINJA_MERCHANT, 0x2B2B2B, 0xC8A24A, new Item.Properties()));
    public static final RegistryObject<Item> CLOTHES_RAIKAGEHELMET = ITEMS.register("clothes_raikagehelmet", () -> new ItemPortedArmor(ArmorItem.Type.HELMET, ItemPortedArmor.Profile.ROBE, "quavivel:textures/robe_raikage.png"));
    public static final RegistryObject<Item> CLOTHES_TSUCHIKAGEHELMET = ITEMS.register("clothes_tsuchikagehelmet", () -> new ItemPortedArmor(ArmorItem.Type.HELMET, ItemPortedArmor.Profile.ROBE, "quavivel:textures/robe_tsuchikage.png"));
    public static final RegistryObject<Item> CROW_SPAWN_EGG = ITEMS.register("crow_spawn_egg", () -> new ForgeSpawnEggItem(ModEntities.CROW, 0x2B2B2B, 0xC8A24A, new Item.Properties()));
    /**
     * The id is written "curryand_rice" while the Kind is CURRY_AND_RICE. Recipes and saved stacks
     * use the id string, not the constant.
     */
    public static final RegistryObject<Item> CURRYAND_RICE = ITEMS.register("curryand_rice", () -> new ItemPortedFood(ItemPortedFood.Kind.CURRY_AND_RICE));
    public static final RegistryObject<Item> CURRYOF_LIFE = ITEMS.register("curryof_life", () -> new ItemPortedFood(ItemPortedFood.Kind.CURRY_OF_LIFE));
    public static final RegistryObject<Item> DARUI_SPAWN_EGG = ITEMS.register("darui_spawn_egg", () -> new ForgeSpawnEggItem(ModEntities.DARUI, 0x2B2B2B, 0xC8A24A, new Item.Properties()));
    public static final RegistryObject<Item> DEIDARA_SPAWN_EGG = ITEMS.register("deidara_spawn_egg", () -> new ForgeSpawnEggItem(ModEntities.DEIDARA, 0x2B2B2B, 0xC8A24A, new Item.Properties()));
    public static final RegistryObject<Item> DNA_INJECTION = ITEMS.register("dna_injection", ItemDnaInjection::new);
    public static final RegistryObject<Item> DNA_SAMPLE = ITEMS.register("dna_sample", ItemDnaSample::new);
    public static final RegistryObject<Item> DOTON_MASTER_SPAWN_EGG = ITEMS.register("doton_master_spawn_egg", () -> new ForgeSpawnEggItem(ModEntities.DOTON_MASTER, 0x2B2B2B, 0xC8A24A, new Item.Properties()));
    /**
     * ItemPortedSimple takes a single int. EARTH_SCROLL, GAUNTLET_THROWN, NUIBARI_THROWN and the
     * two thrown scythes pass 1, while the four RYO_* items pass 64.
     */
    public static final RegistryObject<Item> EARTH_SCROLL = ITEMS.register("earth_scroll", () -> new ItemPortedSimple(1));
    public static final RegistryObject<Item> EIGHTGATES = ITEMS.register("eightgates", ItemEightGates.RangedItem::new);
    public static final RegistryObject<Item> EIGHT_TAILS_SPAWN_EGG = ITEMS.register("eight_tails_spawn_egg", () -> new ForgeSpawnEggItem(ModEntities.EIGHT_TAILS, 0x2B2B2B, 0xC8A24A, new Item.Properties()));
    /**
     * BlockItem needs the Block object itself, so V6NydoRegistries.EXPLOSIVE_TAG.get() sits inside
     * the lambda. Forge fires the block registry before the item registry. Calling get() while
     * V6Items loads would fail because the block's RegistryObject is not filled yet.
     */
    public static final RegistryObject<Item> EXPLOSIVE_TAG = ITEMS.register("explosive_tag", () -> new BlockItem(V6NydoRegistries.EXPLOSIVE_TAG.get(), new Item.Properties()));
    public static final RegistryObject<Item> FIVE_TAILS_SPAWN_EGG = ITEMS.register("five_tails_spawn_egg", () -> new ForgeSpawnEggItem(ModEntities.FIVE_TAILS, 0x2B2B2B, 0xC8A24A, new Item.Properties()));
    public static final RegistryObject<Item> FOLDING_FAN = ITEMS.register("folding_fan", ItemFoldingFan::new);
    public static final RegistryObject<Item> FOUR_TAILS_SPAWN_EGG = ITEMS.register("four_tails_spawn_egg", () -> new ForgeSpawnEggItem(ModEntities.FOUR_TAILS, 0x2B2B2B, 0xC8A24A, new Item.Properties()));
    public static final RegistryObject<Item> FUMA_SHURIKEN = ITEMS.register("fuma_shuriken", ItemFumaShuriken::new);
    public static final RegistryObject<Item> FUTON_MASTER_SPAWN_EGG = ITEMS.register("futon_master_spawn_egg", () -> new ForgeSpawnEggItem(ModEntities.FUTON_MASTER, 0x2B2B2B, 0xC8A24A, new Item.Properties()));
    public static final RegistryObject<Item> FUTTON = ITEMS.register("futton", ItemFutton.RangedItem::new);
    public static final RegistryObject<Item> GAARA_SPAWN_EGG = ITEMS.register("gaara_spawn_egg", () -> new ForgeSpawnEggItem(ModEntities.GAARA, 0x2B2B2B, 0xC8A24A, new Item.Properties()));
    public static final RegistryObject<Item> GAUNLET = ITEMS.register("gaunlet", () -> new ItemLegacyWeapon(ItemLegacyWeapon.Kind.BASIC));
    public static final RegistryObject<Item> GAUNTLET_THROWN = ITEMS.register("gauntlet_thrown", () -> new ItemPortedSimple(1));
    /**
     * The giant summon eggs take their entity types from V6Entities rather than ModEntities, as
     * the PAIN_* eggs do. An egg has to be given the handle from whichever register actually
     * registers that entity.
     */
    public static final RegistryObject<Item> GIANT_BIRD_SPAWN_EGG = ITEMS.register("giant_bird_spawn_egg", () -> new ForgeSpawnEggItem(V6Entities.GIANT_BIRD, 0x2B2B2B, 0xC8A24A, new Item.Properties()));
    public static final RegistryObject<Item> GIANT_CHAMELEON_SPAWN_EGG = ITEMS.register("giant_chameleon_spawn_egg", () -> new ForgeSpawnEggItem(V6Entities.GIANT_CHAMELEON, 0x2B2B2B, 0xC8A24A, new Item.Properties()));
    public static final RegistryObject<Item> GIANT_DOG_2H_SPAWN_EGG = ITEMS.register("giant_dog_2h_spawn_egg", () -> new ForgeSpawnEggItem(V6Entities.GIANT_DOG_2H, 0x2B2B2B, 0xC8A24A, new Item.Properties()));
    public static final RegistryObject<Item> GOURD_BODY = ITEMS.register("gourd_body", ItemGourd::new);
    public static final RegistryObject<Item> GUNBAI = ITEMS.register("gunbai", ItemGunbai::new);
    public static final RegistryObject<Item> GUREN_SPAWN_EGG = ITEMS.register("guren_spawn_egg", () -> new ForgeSpawnEggItem(ModEntities.GUREN, 0x2B2B2B, 0xC8A24A, new Item.Properties()));
    public static final RegistryObject<Item> HAKU_SPAWN_EGG = ITEMS.register("haku_spawn_egg", () -> new ForgeSpawnEggItem(ModEntities.HAKU, 0x2B2B2B, 0xC8A24A, new Item.Properties()));
    public static final RegistryObject<Item> HIDAN_SPAWN_EGG = ITEMS.register("hidan_spawn_egg", () -> new ForgeSpawnEggItem(ModEntities.HIDAN, 0x2B2B2B, 0xC8A24A, new Item.Properties()));
    /**
     * HIRAMEKAREI_SWORD and HIRAMEKAREI_WRAPPED are separate ids with separate Kind constants.
     * Going from one to the other means swapping the item, not changing a property of one stack.
     */
    public static final RegistryObject<Item> HIRAMEKAREI_SWORD = ITEMS.register("hiramekarei_sword", () -> new ItemLegacyWeapon(ItemLegacyWeapon.Kind.HIRAMEKAREI));
    public static final RegistryObject<Item> HIRAMEKAREI_WRAPPED = ITEMS.register("hiramekarei_wrapped", () -> new ItemLegacyWeapon(ItemLegacyWeapon.Kind.HIRAMEKAREI_WRAPPED));
    public static final RegistryObject<Item> HYOTON = ITEMS.register("hyoton", ItemHyoton.RangedItem::new);
    public static final RegistryObject<Item> ICHIRAKU_RAMEN = ITEMS.register("ichiraku_ramen", () -> new ItemPortedFood(ItemPortedFood.Kind.ICHIRAKU_RAMEN));
    public static final RegistryObject<Item> INTON = ITEMS.register("inton", ItemInton.RangedItem::new);
    public static final RegistryObject<Item> IRYO_JUTSU = ITEMS.register("iryo_jutsu", ItemIryoJutsu.RangedItem::new);
    public static final RegistryObject<Item> ISHIKEN = ITEMS.register("ishiken", () -> new ItemLegacyWeapon(ItemLegacyWeapon.Kind.BASIC));
    public static final RegistryObject<Item> ITACHI_SPAWN_EGG = ITEMS.register("itachi_spawn_egg", () -> new ForgeSpawnEggItem(ModEntities.ITACHI, 0x2B2B2B, 0xC8A24A, new Item.Properties()));
    /**
     * Both forbidden scrolls are ItemForbiddenDojutsuScroll and differ only by Technique, IZANAGI
     * here and IZANAMI next.
     */
    public static final RegistryObject<Item> IZANAGI_SCROLL = ITEMS.register("izanagi_scroll", () -> new ItemForbiddenDojutsuScroll(ItemForbiddenDojutsuScroll.Technique.IZANAGI));
    public static final RegistryObject<Item> IZANAMI_SCROLL = ITEMS.register("izanami_scroll", () -> new ItemForbiddenDojutsuScroll(ItemForbiddenDojutsuScroll.Technique.IZANAMI));
    public static final RegistryObject<Item> JINTON = ITEMS.register("jinton", ItemJinton.RangedItem::new);
    public static final RegistryObject<Item> JITON = ITEMS.register("jiton", ItemJiton.RangedItem::new);
    public static final RegistryObject<Item> JUTSU_MASTER_SPAWN_EGG = ITEMS.register("jutsu_master_spawn_egg", () -> new ForgeSpawnEggItem(ModEntities.JUTSU_MASTER, 0x2B2B2B, 0xC8A24A, new Item.Properties()));
    public static final RegistryObject<Item> JUTSU_POUCH = ITEMS.register("jutsu_pouch", ItemJutsuPouch::new);
    public static final RegistryObject<Item> KABUTOWARI = ITEMS.register("kabutowari", () -> new ItemLegacyWeapon(ItemLegacyWeapon.Kind.BASIC));
    public static final RegistryObject<Item> KABUTOWARI_AXE = ITEMS.register("kabutowari_axe", () -> new ItemLegacyWeapon(ItemLegacyWeapon.Kind.BASIC));
    public static final RegistryObject<Item> KABUTOWARI_HAMMER = ITEMS.register("kabutowari_hammer", () -> new ItemLegacyWeapon(ItemLegacyWeapon.Kind.BASIC));
    /**
     * This is a compat id placed in the alphabetical list. Despite the "_ranged" in its name, it
     * is a bare Item with none of the RangedItem classes behind it.
     */
    public static final RegistryObject<Item> KAGUTSUCHI_SWORD_RANGED = compat("kagutsuchi_sword_ranged");
    public static final RegistryObject<Item> KAKASHI_SPAWN_EGG = ITEMS.register("kakashi_spawn_egg", () -> new ForgeSpawnEggItem(ModEntities.KAKASHI, 0x2B2B2B, 0xC8A24A, new Item.Properties()));
    public static final RegistryObject<Item> KAMUI_SHURIKEN = compat("kamui_shuriken");
    public static final RegistryObject<Item> KATON_MASTER_SPAWN_EGG = ITEMS.register("katon_master_spawn_egg", () -> new ForgeSpawnEggItem(ModEntities.KATON_MASTER, 0x2B2B2B, 0xC8A24A, new Item.Properties()));
    public static final RegistryObject<Item> KEKKEI_MORA = ITEMS.register("kekkei_mora", ItemKekkeiMora.RangedItem::new);
    /**
     * This item is built from ItemKetsuryugan.Base, the same nested Base pattern the sharingan
     * items above use.
     */
    public static final RegistryObject<Item> KETSURYUGAN_HELMET = ITEMS.register("ketsuryugan_helmet", ItemKetsuryugan.Base::new);
    public static final RegistryObject<Item> KIBA_BLADES = ITEMS.register("kiba_blades", ItemKibaBlades::new);
    public static final RegistryObject<Item> KISAME_HOSHIGAKI_SPAWN_EGG = ITEMS.register("kisame_hoshigaki_spawn_egg", () -> new ForgeSpawnEggItem(ModEntities.KISAME_HOSHIGAKI, 0x2B2B2B, 0xC8A24A, new Item.Properties()));
    public static final RegistryObject<Item> KONAN_SPAWN_EGG = ITEMS.register("konan_spawn_egg", () -> new ForgeSpawnEggItem(ModEntities.KONAN, 0x2B2B2B, 0xC8A24A, new Item.Properties()));
    public static final RegistryObject<Item> KOTON = ITEMS.register("koton", ItemKoton.RangedItem::new);
    public static final RegistryObject<Item> KUNAI_3PRONG = ITEMS.register("kunai_3prong", () -> new ItemLegacyWeapon(ItemLegacyWeapon.Kind.BASIC));
    public static final RegistryObject<Item> KUNAI_BLADE = ITEMS.register("kunai_blade", ItemKunaiBlade::new);
    /**
     * The id "kunai_hiraishin" is backed by ItemFlyingThunderGodKunai. SCROLL_HIRAISHIN further
     * down is a different item and class.
     */
    public static final RegistryObject<Item> KUNAI_HIRAISHIN = ITEMS.register("kunai_hiraishin", ItemFlyingThunderGodKunai::new);
    public static final RegistryObject<Item> KUSANAGI_SWORD = ITEMS.register("kusanagi_sword", () -> new ItemLegacyWeapon(ItemLegacyWeapon.Kind.BASIC));
    /**
     * Twelve mangekyo ids share ItemDynamicMangekyo.Base and differ only by Profile, from BARU to
     * SHISUI. Adding another needs a new Profile constant and a line here with its own id.
     */
    public static final RegistryObject<Item> MANGEKYO_BARU = ITEMS.register("mangekyo_baru", () -> new ItemDynamicMangekyo.Base(ItemDynamicMangekyo.Profile.BARU));
    public static final RegistryObject<Item> MANGEKYO_FUGAKU = ITEMS.register("mangekyo_fugaku", () -> new ItemDynamicMangekyo.Base(ItemDynamicMangekyo.Profile.FUGAKU));
    public static final RegistryObject<Item> MANGEKYO_INDRA = ITEMS.register("mangekyo_indra", () -> new ItemDynamicMangekyo.Base(ItemDynamicMangekyo.Profile.INDRA));
    public static final RegistryObject<Item> MANGEKYO_ITACHI = ITEMS.register("mangekyo_itachi", () -> new ItemDynamicMangekyo.Base(ItemDynamicMangekyo.Profile.ITACHI));
    public static final RegistryObject<Item> MANGEKYO_IZUNA = ITEMS.register("mangekyo_izuna", () -> new ItemDynamicMangekyo.Base(ItemDynamicMangekyo.Profile.IZUNA));
    public static final RegistryObject<Item> MANGEKYO_MADARA = ITEMS.register("mangekyo_madara", () -> new ItemDynamicMangekyo.Base(ItemDynamicMangekyo.Profile.MADARA));
    /**
     * MADARA_EMS is its own Profile constant, so "mangekyo_madara" and "mangekyo_madara_ems" are
     * two distinct items.
     */
    public static final RegistryObject<Item> MANGEKYO_MADARA_EMS = ITEMS.register("mangekyo_madara_ems", () -> new ItemDynamicMangekyo.Base(ItemDynamicMangekyo.Profile.MADARA_EMS));
    public static final RegistryObject<Item> MANGEKYO_NAKA = ITEMS.register("mangekyo_naka", () -> new ItemDynamicMangekyo.Base(ItemDynamicMangekyo.Profile.NAKA));
    public static final RegistryObject<Item> MANGEKYO_NANASHI = ITEMS.register("mangekyo_nanashi", () -> new ItemDynamicMangekyo.Base(ItemDynamicMangekyo.Profile.NANASHI));
    public static final RegistryObject<Item> MANGEKYO_NAORI = ITEMS.register("mangekyo_naori", () -> new ItemDynamicMangekyo.Base(ItemDynamicMangekyo.Profile.NAORI));
    public static final RegistryObject<Item> MANGEKYO_RAI = ITEMS.register("mangekyo_rai", () -> new ItemDynamicMangekyo.Base(ItemDynamicMangekyo.Profile.RAI));
    public static final RegistryObject<Item> MANGEKYO_SHISUI = ITEMS.register("mangekyo_shisui", () -> new ItemDynamicMangekyo.Base(ItemDynamicMangekyo.Profile.SHISUI));
    /**
     * The seven ANBU masks and the two Obito masks are ItemPortedArmor helmets on Profile.MASK.
     * Each points at its own texture file, so no two masks share a texture.
     */
    public static final RegistryObject<Item> MASK_ANBU_1HELMET = ITEMS.register("mask_anbu_1helmet", () -> new ItemPortedArmor(ArmorItem.Type.HELMET, ItemPortedArmor.Profile.MASK, "quavivel:textures/mask_anbu_1.png"));
    public static final RegistryObject<Item> MASK_ANBU_2HELMET = ITEMS.register("mask_anbu_2helmet", () -> new ItemPortedArmor(ArmorItem.Type.HELMET, ItemPortedArmor.Profile.MASK, "quavivel:textures/mask_anbu_2.png"));
    public static final RegistryObject<Item> MASK_ANBU_3HELMET = ITEMS.register("mask_anbu_3helmet", () -> new ItemPortedArmor(ArmorItem.Type.HELMET, ItemPortedArmor.Profile.MASK, "quavivel:textures/mask_anbu_3.png"));
    public static final RegistryObject<Item> MASK_ANBU_4HELMET = ITEMS.register("mask_anbu_4helmet", () -> new ItemPortedArmor(ArmorItem.Type.HELMET, ItemPortedArmor.Profile.MASK, "quavivel:textures/mask_anbu_4.png"));
    public static final RegistryObject<Item> MASK_ANBU_5HELMET = ITEMS.register("mask_anbu_5helmet", () -> new ItemPortedArmor(ArmorItem.Type.HELMET, ItemPortedArmor.Profile.MASK, "quavivel:textures/mask_anbu_5.png"));
    public static final RegistryObject<Item> MASK_ANBU_6HELMET = ITEMS.register("mask_anbu_6helmet", () -> new ItemPortedArmor(ArmorItem.Type.HELMET, ItemPortedArmor.Profile.MASK, "quavivel:textures/mask_anbu_6.png"));
    public static final RegistryObject<Item> MASK_ANBU_7HELMET = ITEMS.register("mask_anbu_7helmet", () -> new ItemPortedArmor(ArmorItem.Type.HELMET, ItemPortedArmor.Profile.MASK, "quavivel:textures/mask_anbu_7.png"));
    public static final RegistryObject<Item> MASK_OBITO_1HELMET = ITEMS.register("mask_obito_1helmet", () -> new ItemPortedArmor(ArmorItem.Type.HELMET, ItemPortedArmor.Profile.MASK, "quavivel:textures/mask_obito_1.png"));
    public static final RegistryObject<Item> MASK_OBITO_WARHELMET = ITEMS.register("mask_obito_warhelmet", () -> new ItemPortedArmor(ArmorItem.Type.HELMET, ItemPortedArmor.Profile.MASK, "quavivel:textures/mask_obito_war.png"));
    public static final RegistryObject<Item> MEDICAL_NINJA_MERCHANT_SPAWN_EGG = ITEMS.register("medical_ninja_merchant_spawn_egg", () -> new ForgeSpawnEggItem(ModEntities.MEDICAL_NINJA_MERCHANT, 0x2B2B2B, 0xC8A24A, new Item.Properties()));
    public static final RegistryObject<Item> MEITON = ITEMS.register("meiton", ItemMeiton.RangedItem::new);
    /**
     * The gold ration pill is a separate Kind constant and a separate id, not a variant of
     * MILITARY_RATIONS_PILL.
     */
    public static final RegistryObject<Item> MILITARY_RATIONS_PILL = ITEMS.register("military_rations_pill", () -> new ItemPortedFood(ItemPortedFood.Kind.MILITARY_RATIONS_PILL));
    public static final RegistryObject<Item> MILITARY_RATIONS_PILL_GOLD = ITEMS.register("military_rations_pill_gold", () -> new ItemPortedFood(ItemPortedFood.Kind.MILITARY_RATIONS_PILL_GOLD));
    /**
     * The supplier builds ItemMokuton.ItemCustom, unlike the RangedItem classes used by most
     * release items in this list.
     */
    public static final RegistryObject<Item> MOKUTON = ITEMS.register("mokuton", ItemMokuton.ItemCustom::new);
    public static final RegistryObject<Item> NAGATO_SPAWN_EGG = ITEMS.register("nagato_spawn_egg", () -> new ForgeSpawnEggItem(ModEntities.NAGATO, 0x2B2B2B, 0xC8A24A, new Item.Properties()));
    /**
     * Each cage variant wraps its own block from V6NydoRegistries. The block register behind those
     * fields has to be attached to the mod bus as well, or get() inside these lambdas fails when
     * the item registry event runs.
     */
    public static final RegistryObject<Item> NINE_TAILS_CAGE = ITEMS.register("nine_tails_cage", () -> new BlockItem(V6NydoRegistries.NINE_TAILS_CAGE.get(), new Item.Properties()));
    public static final RegistryObject<Item> NINE_TAILS_CAGE_2 = ITEMS.register("nine_tails_cage_2", () -> new BlockItem(V6NydoRegistries.NINE_TAILS_CAGE_2.get(), new Item.Properties()));
    public static final RegistryObject<Item> NINE_TAILS_CAGE_3 = ITEMS.register("nine_tails_cage_3", () -> new BlockItem(V6NydoRegistries.NINE_TAILS_CAGE_3.get(), new Item.Properties()));
    public static final RegistryObject<Item> NINE_TAILS_CAGE_4 = ITEMS.register("nine_tails_cage_4", () -> new BlockItem(V6NydoRegistries.NINE_TAILS_CAGE_4.get(), new Item.Properties()));
    public static final RegistryObject<Item> NINE_TAILS_CAGE_5 = ITEMS.register("nine_tails_cage_5", () -> new BlockItem(V6NydoRegistries.NINE_TAILS_CAGE_5.get(), new Item.Properties()));
    public static final RegistryObject<Item> NINE_TAILS_CAGE_6 = ITEMS.register("nine_tails_cage_6", () -> new BlockItem(V6NydoRegistries.NINE_TAILS_CAGE_6.get(), new Item.Properties()));
    /**
     * The slab is a BlockItem like the six numbered cages and wraps its own block field.
     */
    public static final RegistryObject<Item> NINE_TAILS_CAGE_SLAB = ITEMS.register("nine_tails_cage_slab", () -> new BlockItem(V6NydoRegistries.NINE_TAILS_CAGE_SLAB.get(), new Item.Properties()));
    public static final RegistryObject<Item> NINE_TAILS_SPAWN_EGG = ITEMS.register("nine_tails_spawn_egg", () -> new ForgeSpawnEggItem(ModEntities.NINE_TAILS, 0x2B2B2B, 0xC8A24A, new Item.Properties()));
    /**
     * The ninja armor sets are all ItemPortedArmor with Profile.NINJA, and the pieces of one set
     * share a texture file. A set lacks a slot simply because no line registers it; the ame set,
     * for example, has only a helmet and leggings.
     */
    public static final RegistryObject<Item> NINJA_ARMOR_AMEHELMET = ITEMS.register("ninja_armor_amehelmet", () -> new ItemPortedArmor(ArmorItem.Type.HELMET, ItemPortedArmor.Profile.NINJA, "quavivel:textures/ninja_armor_ame.png"));
    public static final RegistryObject<Item> NINJA_ARMOR_AMELEGS = ITEMS.register("ninja_armor_amelegs", () -> new ItemPortedArmor(ArmorItem.Type.LEGGINGS, ItemPortedArmor.Profile.NINJA, "quavivel:textures/ninja_armor_ame.png"));
    public static final RegistryObject<Item> NINJA_ARMOR_ANBUBODY = ITEMS.register("ninja_armor_anbubody", () -> new ItemPortedArmor(ArmorItem.Type.CHESTPLATE, ItemPortedArmor.Profile.NINJA, "quavivel:textures/ninja_armor_anbu.png"));
    public static final RegistryObject<Item> NINJA_ARMOR_ANBULEGS = ITEMS.register("ninja_armor_anbulegs", () -> new ItemPortedArmor(ArmorItem.Type.LEGGINGS, ItemPortedArmor.Profile.NINJA, "quavivel:textures/ninja_armor_anbu.png"));
    /**
     * The fishnets and the jumpsuit exist only as leggings.
     */
    public static final RegistryObject<Item> NINJA_ARMOR_FISHNETSLEGS = ITEMS.register("ninja_armor_fishnetslegs", () -> new ItemPortedArmor(ArmorItem.Type.LEGGINGS, ItemPortedArmor.Profile.NINJA, "quavivel:textures/ninja_armor_fishnets.png"));
    public static final RegistryObject<Item> NINJA_ARMOR_IWABODY = ITEMS.register("ninja_armor_iwabody", () -> new ItemPortedArmor(ArmorItem.Type.CHESTPLATE, ItemPortedArmor.Profile.NINJA, "quavivel:textures/ninja_armor_iwa.png"));
    public static final RegistryObject<Item> NINJA_ARMOR_IWAHELMET = ITEMS.register("ninja_armor_iwahelmet", () -> new ItemPortedArmor(ArmorItem.Type.HELMET, ItemPortedArmor.Profile.NINJA, "quavivel:textures/ninja_armor_iwa.png"));
    public static final RegistryObject<Item> NINJA_ARMOR_IWALEGS = ITEMS.register("ninja_armor_iwalegs", () -> new ItemPortedArmor(ArmorItem.Type.LEGGINGS, ItemPortedArmor.Profile.NINJA, "quavivel:textures/ninja_armor_iwa.png"));
    public static final RegistryObject<Item> NINJA_ARMOR_JIRAIYABODY = ITEMS.register("ninja_armor_jiraiyabody", () -> new ItemPortedArmor(ArmorItem.Type.CHESTPLATE, ItemPortedArmor.Profile.NINJA, "quavivel:textures/ninja_armor_jiraiya.png"));
    public static final RegistryObject<Item> NINJA_ARMOR_JIRAIYAHELMET = ITEMS.register("ninja_armor_jiraiyahelmet", () -> new ItemPortedArmor(ArmorItem.Type.HELMET, ItemPortedArmor.Profile.NINJA, "quavivel:textures/ninja_armor_jiraiya.png"));
    public static final RegistryObject<Item> NINJA_ARMOR_JIRAIYALEGS = ITEMS.register("ninja_armor_jiraiyalegs", () -> new ItemPortedArmor(ArmorItem.Type.LEGGINGS, ItemPortedArmor.Profile.NINJA, "quavivel:textures/ninja_armor_jiraiya.png"));
    public static final RegistryObject<Item> NINJA_ARMOR_JUMPSUITLEGS = ITEMS.register("ninja_armor_jumpsuitlegs", () -> new ItemPortedArmor(ArmorItem.Type.LEGGINGS, ItemPortedArmor.Profile.NINJA, "quavivel:textures/ninja_armor_jumpsuit.png"));
    public static final RegistryObject<Item> NINJA_ARMOR_KIRIBODY = ITEMS.register("ninja_armor_kiribody", () -> new ItemPortedArmor(ArmorItem.Type.CHESTPLATE, ItemPortedArmor.Profile.NINJA, "quavivel:textures/ninja_armor_kiri.png"));
    public static final RegistryObject<Item> NINJA_ARMOR_KIRIHELMET = ITEMS.register("ninja_armor_kirihelmet", () -> new ItemPortedArmor(ArmorItem.Type.HELMET, ItemPortedArmor.Profile.NINJA, "quavivel:textures/ninja_armor_kiri.png"));
    public static final RegistryObject<Item> NINJA_ARMOR_KIRILEGS = ITEMS.register("ninja_armor_kirilegs", () -> new ItemPortedArmor(ArmorItem.Type.LEGGINGS, ItemPortedArmor.Profile.NINJA, "quavivel:textures/ninja_armor_kiri.png"));
    /**
     * The Konoha set uses its own class, ItemNinjaArmorKonoha, instead of ItemPortedArmor, and no
     * texture string is passed here.
     */
    public static final RegistryObject<Item> NINJA_ARMOR_KONOHA_BODY = ITEMS.register("ninja_armor_konoha_body", () -> new ItemNinjaArmorKonoha(ArmorItem.Type.CHESTPLATE));
    public static final RegistryObject<Item> NINJA_ARMOR_KONOHA_HELMET = ITEMS.register("ninja_armor_konoha_helmet", () -> new ItemNinjaArmorKonoha(ArmorItem.Type.HELMET));
    public static final RegistryObject<Item> NINJA_ARMOR_KONOHA_LEGS = ITEMS.register("ninja_armor_konoha_legs", () -> new ItemNinjaArmorKonoha(ArmorItem.Type.LEGGINGS));
    public static final RegistryObject<Item> NINJA_ARMOR_KUMOBODY = ITEMS.register("ninja_armor_kumobody", () -> new ItemPortedArmor(ArmorItem.Type.CHESTPLATE, ItemPortedArmor.Profile.NINJA, "quavivel:textures/ninja_armor_kumo.png"));
    public static final RegistryObject<Item> NINJA_ARMOR_KUMOHELMET = ITEMS.register("ninja_armor_kumohelmet", () -> new ItemPortedArmor(ArmorItem.Type.HELMET, ItemPortedArmor.Profile.NINJA, "quavivel:textures/ninja_armor_kumo.png"));
    public static final RegistryObject<Item> NINJA_ARMOR_KUMOLEGS = ITEMS.register("ninja_armor_kumolegs", () -> new ItemPortedArmor(ArmorItem.Type.LEGGINGS, ItemPortedArmor.Profile.NINJA, "quavivel:textures/ninja_armor_kumo.png"));
    public static final RegistryObject<Item> NINJA_ARMOR_NARUTO_SBODY = ITEMS.register("ninja_armor_naruto_sbody", () -> new ItemPortedArmor(ArmorItem.Type.CHESTPLATE, ItemPortedArmor.Profile.NINJA, "quavivel:textures/ninja_armor_naruto_s.png"));
    public static final RegistryObject<Item> NINJA_ARMOR_NARUTO_SLEGS = ITEMS.register("ninja_armor_naruto_slegs", () -> new ItemPortedArmor(ArmorItem.Type.LEGGINGS, ItemPortedArmor.Profile.NINJA, "quavivel:textures/ninja_armor_naruto_s.png"));
    public static final RegistryObject<Item> NINJA_ARMOR_OBITO_WARBODY = ITEMS.register("ninja_armor_obito_warbody", () -> new ItemPortedArmor(ArmorItem.Type.CHESTPLATE, ItemPortedArmor.Profile.NINJA, "quavivel:textures/ninja_armor_obito_war.png"));
    public static final RegistryObject<Item> NINJA_ARMOR_OTOBODY = ITEMS.register("ninja_armor_otobody", () -> new ItemPortedArmor(ArmorItem.Type.CHESTPLATE, ItemPortedArmor.Profile.NINJA, "quavivel:textures/ninja_armor_oto.png"));
    public static final RegistryObject<Item> NINJA_ARMOR_OTOHELMET = ITEMS.register("ninja_armor_otohelmet", () -> new ItemPortedArmor(ArmorItem.Type.HELMET, ItemPortedArmor.Profile.NINJA, "quavivel:textures/ninja_armor_oto.png"));
    public static final RegistryObject<Item> NINJA_ARMOR_OTOLEGS = ITEMS.register("ninja_armor_otolegs", () -> new ItemPortedArmor(ArmorItem.Type.LEGGINGS, ItemPortedArmor.Profile.NINJA, "quavivel:textures/ninja_armor_oto.png"));
    public static final RegistryObject<Item> NINJA_ARMOR_SAKURA_1BODY = ITEMS.register("ninja_armor_sakura_1body", () -> new ItemPortedArmor(ArmorItem.Type.CHESTPLATE, ItemPortedArmor.Profile.NINJA, "quavivel:textures/ninja_armor_sakura_1.png"));
    public static final RegistryObject<Item> NINJA_ARMOR_SAKURA_1LEGS = ITEMS.register("ninja_armor_sakura_1legs", () -> new ItemPortedArmor(ArmorItem.Type.LEGGINGS, ItemPortedArmor.Profile.NINJA, "quavivel:textures/ninja_armor_sakura_1.png"));
    public static final RegistryObject<Item> NINJA_ARMOR_SOUNDBODY = ITEMS.register("ninja_armor_soundbody", () -> new ItemPortedArmor(ArmorItem.Type.CHESTPLATE, ItemPortedArmor.Profile.NINJA, "quavivel:textures/ninja_armor_sound.png"));
    public static final RegistryObject<Item> NINJA_ARMOR_SOUNDHELMET = ITEMS.register("ninja_armor_soundhelmet", () -> new ItemPortedArmor(ArmorItem.Type.HELMET, ItemPortedArmor.Profile.NINJA, "quavivel:textures/ninja_armor_sound.png"));
    public static final RegistryObject<Item> NINJA_ARMOR_SOUND_OROBODY = ITEMS.register("ninja_armor_sound_orobody", () -> new ItemPortedArmor(ArmorItem.Type.CHESTPLATE, ItemPortedArmor.Profile.NINJA, "quavivel:textures/ninja_armor_sound_oro.png"));
    public static final RegistryObject<Item> NINJA_ARMOR_SOUND_OROHELMET = ITEMS.register("ninja_armor_sound_orohelmet", () -> new ItemPortedArmor(ArmorItem.Type.HELMET, ItemPortedArmor.Profile.NINJA, "quavivel:textures/ninja_armor_sound_oro.png"));
    public static final RegistryObject<Item> NINJA_ARMOR_SUNABODY = ITEMS.register("ninja_armor_sunabody", () -> new ItemPortedArmor(ArmorItem.Type.CHESTPLATE, ItemPortedArmor.Profile.NINJA, "quavivel:textures/ninja_armor_suna.png"));
    public static final RegistryObject<Item> NINJA_ARMOR_SUNAHELMET = ITEMS.register("ninja_armor_sunahelmet", () -> new ItemPortedArmor(ArmorItem.Type.HELMET, ItemPortedArmor.Profile.NINJA, "quavivel:textures/ninja_armor_suna.png"));
    public static final RegistryObject<Item> NINJA_ARMOR_SUNALEGS = ITEMS.register("ninja_armor_sunalegs", () -> new ItemPortedArmor(ArmorItem.Type.LEGGINGS, ItemPortedArmor.Profile.NINJA, "quavivel:textures/ninja_armor_suna.png"));
    /**
     * The taki set has only a helmet.
     */
    public static final RegistryObject<Item> NINJA_ARMOR_TAKIHELMET = ITEMS.register("ninja_armor_takihelmet", () -> new ItemPortedArmor(ArmorItem.Type.HELMET, ItemPortedArmor.Profile.NINJA, "quavivel:textures/ninja_armor_taki.png"));
    public static final RegistryObject<Item> NINJA_ARMOR_WAR_1BODY = ITEMS.register("ninja_armor_war_1body", () -> new ItemPortedArmor(ArmorItem.Type.CHESTPLATE, ItemPortedArmor.Profile.NINJA, "quavivel:textures/ninja_armor_war_1.png"));
    public static final RegistryObject<Item> NINJA_ARMOR_WAR_1HELMET = ITEMS.register("ninja_armor_war_1helmet", () -> new ItemPortedArmor(ArmorItem.Type.HELMET, ItemPortedArmor.Profile.NINJA, "quavivel:textures/ninja_armor_war_1.png"));
    public static final RegistryObject<Item> NINJA_ARMOR_WAR_2BODY = ITEMS.register("ninja_armor_war_2body", () -> new ItemPortedArmor(ArmorItem.Type.CHESTPLATE, ItemPortedArmor.Profile.NINJA, "quavivel:textures/ninja_armor_war_2.png"));
    public static final RegistryObject<Item> NINJA_KONOHA_SPAWN_EGG = ITEMS.register("ninja_konoha_spawn_egg", () -> new ForgeSpawnEggItem(ModEntities.NINJA_KONOHA, 0x2B2B2B, 0xC8A24A, new Item.Properties()));
    public static final RegistryObject<Item> NINJUTSU_MASTER_SPAWN_EGG = ITEMS.register("ninjutsu_master_spawn_egg", () -> new ForgeSpawnEggItem(ModEntities.NINJUTSU_MASTER, 0x2B2B2B, 0xC8A24A, new Item.Properties()));
    public static final RegistryObject<Item> NUIBARI_SWORD = ITEMS.register("nuibari_sword", () -> new ItemLegacyWeapon(ItemLegacyWeapon.Kind.BASIC));
    public static final RegistryObject<Item> NUIBARI_THROWN = ITEMS.register("nuibari_thrown", () -> new ItemPortedSimple(1));
    /**
     * The custom NPC scroll and the cloner wand are separate classes, each built through its
     * no-arg constructor.
     */
    public static final RegistryObject<Item> NYDO_CUSTOM_NPC_SCROLL = ITEMS.register("nydo_custom_npc_scroll", ItemNYDOCustomNpcScroll::new);
    public static final RegistryObject<Item> NYDO_NPC_CLONER_WAND = ITEMS.register("nydo_npc_cloner_wand", ItemNYDOCustomNpcClonerWand::new);
    public static final RegistryObject<Item> OBITO_SPAWN_EGG = ITEMS.register("obito_spawn_egg", () -> new ForgeSpawnEggItem(ModEntities.OBITO, 0x2B2B2B, 0xC8A24A, new Item.Properties()));
    public static final RegistryObject<Item> ONE_TAIL_SPAWN_EGG = ITEMS.register("one_tail_spawn_egg", () -> new ForgeSpawnEggItem(ModEntities.ONE_TAIL, 0x2B2B2B, 0xC8A24A, new Item.Properties()));
    public static final RegistryObject<Item> ONIGIRI = ITEMS.register("onigiri", () -> new ItemPortedFood(ItemPortedFood.Kind.ONIGIRI));
    /**
     * There are six PAIN_* eggs, one per path, and each is bound to its own V6Entities type.
     */
    public static final RegistryObject<Item> PAIN_ANIMAL_SPAWN_EGG = ITEMS.register("pain_animal_spawn_egg", () -> new ForgeSpawnEggItem(V6Entities.PAIN_ANIMAL, 0x2B2B2B, 0xC8A24A, new Item.Properties()));
    public static final RegistryObject<Item> PAIN_ASURA_SPAWN_EGG = ITEMS.register("pain_asura_spawn_egg", () -> new ForgeSpawnEggItem(V6Entities.PAIN_ASURA, 0x2B2B2B, 0xC8A24A, new Item.Properties()));
    public static final RegistryObject<Item> PAIN_DEVA_SPAWN_EGG = ITEMS.register("pain_deva_spawn_egg", () -> new ForgeSpawnEggItem(V6Entities.PAIN_DEVA, 0x2B2B2B, 0xC8A24A, new Item.Properties()));
    public static final RegistryObject<Item> PAIN_HUMAN_SPAWN_EGG = ITEMS.register("pain_human_spawn_egg", () -> new ForgeSpawnEggItem(V6Entities.PAIN_HUMAN, 0x2B2B2B, 0xC8A24A, new Item.Properties()));
    public static final RegistryObject<Item> PAIN_NARAKA_SPAWN_EGG = ITEMS.register("pain_naraka_spawn_egg", () -> new ForgeSpawnEggItem(V6Entities.PAIN_NARAKA, 0x2B2B2B, 0xC8A24A, new Item.Properties()));
    public static final RegistryObject<Item> PAIN_PRETA_SPAWN_EGG = ITEMS.register("pain_preta_spawn_egg", () -> new ForgeSpawnEggItem(V6Entities.PAIN_PRETA, 0x2B2B2B, 0xC8A24A, new Item.Properties()));
    public static final RegistryObject<Item> POISON_BOMB = ITEMS.register("poison_bomb", ItemPoisonBomb::new);
    public static final RegistryObject<Item> POISON_SENBON = ITEMS.register("poison_senbon", ItemPoisonSenbon::new);
    public static final RegistryObject<Item> RAITON_MASTER_SPAWN_EGG = ITEMS.register("raiton_master_spawn_egg", () -> new ForgeSpawnEggItem(ModEntities.RAITON_MASTER, 0x2B2B2B, 0xC8A24A, new Item.Properties()));
    public static final RegistryObject<Item> RANTON = ITEMS.register("ranton", ItemRanton.RangedItem::new);
    public static final RegistryObject<Item> RARE_NINJA_MERCHANT_SPAWN_EGG = ITEMS.register("rare_ninja_merchant_spawn_egg", () -> new ForgeSpawnEggItem(ModEntities.RARE_NINJA_MERCHANT, 0x2B2B2B, 0xC8A24A, new Item.Properties()));
    /**
     * Rice is built from the nested ItemRice.ItemFoodCustom, not from ItemPortedFood like the
     * other foods.
     */
    public static final RegistryObject<Item> RICE = ITEMS.register("rice", ItemRice.ItemFoodCustom::new);
    public static final RegistryObject<Item> ROBE_JIRAIYABODY = ITEMS.register("robe_jiraiyabody", () -> new ItemPortedArmor(ArmorItem.Type.CHESTPLATE, ItemPortedArmor.Profile.ROBE, "quavivel:textures/robe_jiraiya.png"));
    /**
     * The four RYO_* items share ItemPortedSimple(64) and differ only by id. The amounts in the
     * ids are not passed to the item at all.
     */
    public static final RegistryObject<Item> RYO_100 = ITEMS.register("ryo_100", () -> new ItemPortedSimple(64));
    public static final RegistryObject<Item> RYO_1000 = ITEMS.register("ryo_1000", () -> new ItemPortedSimple(64));
    public static final RegistryObject<Item> RYO_10000 = ITEMS.register("ryo_10000", () -> new ItemPortedSimple(64));
    public static final RegistryObject<Item> RYO_1_M = ITEMS.register("ryo_1_m", () -> new ItemPortedSimple(64));
    public static final RegistryObject<Item> SAKE = ITEMS.register("sake", () -> new ItemPortedFood(ItemPortedFood.Kind.SAKE));
    public static final RegistryObject<Item> SAMEHADA = ITEMS.register("samehada", ItemSamehada::new);
    /**
     * The three samurai pieces share Profile.SAMURAI and one texture file, with no boots.
     */
    public static final RegistryObject<Item> SAMURAI_ARMORBODY = ITEMS.register("samurai_armorbody", () -> new ItemPortedArmor(ArmorItem.Type.CHESTPLATE, ItemPortedArmor.Profile.SAMURAI, "quavivel:textures/samurai_armor.png"));
    public static final RegistryObject<Item> SAMURAI_ARMORHELMET = ITEMS.register("samurai_armorhelmet", () -> new ItemPortedArmor(ArmorItem.Type.HELMET, ItemPortedArmor.Profile.SAMURAI, "quavivel:textures/samurai_armor.png"));
    public static final RegistryObject<Item> SAMURAI_ARMORLEGS = ITEMS.register("samurai_armorlegs", () -> new ItemPortedArmor(ArmorItem.Type.LEGGINGS, ItemPortedArmor.Profile.SAMURAI, "quavivel:textures/samurai_armor.png"));
    public static final RegistryObject<Item> SASORI_SPAWN_EGG = ITEMS.register("sasori_spawn_egg", () -> new ForgeSpawnEggItem(ModEntities.SASORI, 0x2B2B2B, 0xC8A24A, new Item.Properties()));
    /**
     * A static factory on ItemPuppetScroll serves as the supplier, as ItemPuppetScroll::karasu
     * does for SCROLL_KARASU. The registry calls it once, when the item registry event runs.
     */
    public static final RegistryObject<Item> SCROLL_3RD_KAZEKAGE = ITEMS.register("scroll_3rd_kazekage", ItemPuppetScroll::thirdKazekage);
    /**
     * Hyuga scrolls take a taijutsu constant and a tooltip key but no rank line. The ninjutsu and
     * suiton scrolls get a third argument from rankText.
     */
    public static final RegistryObject<Item> SCROLL_64_PALMS = ITEMS.register("scroll_64_palms", () -> new ItemHyugaJutsuScroll(ItemTaijutsu.ROKUJUYONSHO, "tooltip.scroll_64_palms.general"));
    public static final RegistryObject<Item> SCROLL_AIR_PALM = ITEMS.register("scroll_air_palm", () -> new ItemHyugaJutsuScroll(ItemTaijutsu.HAKKEKUSHO, "tooltip.scroll_air_palm.general"));
    /**
     * The rank line is computed through rankText from the same ItemNinjutsu constant that is
     * passed first. The rank shown therefore always follows the jutsu the scroll is given.
     */
    public static final RegistryObject<Item> SCROLL_BIGBANG = ITEMS.register("scroll_bigbang", () -> new ItemNinjutsuJutsuScroll(ItemNinjutsu.BIGBANG, "tooltip.scroll_bigbang.general", rankText(ItemNinjutsu.BIGBANG)));
    /**
     * Many scrolls have one class per jutsu, such as ItemScrollBigBlow and the other ItemScroll*
     * types. The rest use the generic scroll classes with a constant, and the two styles alternate
     * through this list.
     */
    public static final RegistryObject<Item> SCROLL_BIG_BLOW = ITEMS.register("scroll_big_blow", ItemScrollBigBlow::new);
    public static final RegistryObject<Item> SCROLL_BODY_REPLACEMENT = ITEMS.register("scroll_body_replacement", ItemScrollBodyReplacement::new);
    /**
     * ItemElementalJutsuScroll takes the ModItems field of the release the jutsu belongs to, the
     * jutsu constant and a tooltip key. Here the release is IRYO_JUTSU and the jutsu MEDMODE. The
     * ModItems field is read when the supplier runs, not when V6Items loads.
     */
    public static final RegistryObject<Item> SCROLL_CELLULAR_ACTIVATION = ITEMS.register("scroll_cellular_activation", () -> new ItemElementalJutsuScroll(ModItems.IRYO_JUTSU, ItemIryoJutsu.MEDMODE, "tooltip.scroll_cellular_activation.general"));
    public static final RegistryObject<Item> SCROLL_CHIDORI = ITEMS.register("scroll_chidori", ItemScrollChidori::new);
    /**
     * The jutsu constant has to belong to the release passed with it, as ItemDoton.EARTHDRAGON
     * goes with ModItems.DOTON. That pairing is kept by hand on each of these lines.
     */
    public static final RegistryObject<Item> SCROLL_EARTH_DRAGON = ITEMS.register("scroll_earth_dragon", () -> new ItemElementalJutsuScroll(ModItems.DOTON, ItemDoton.EARTHDRAGON, "tooltip.scroll_earth_dragon.general"));
    public static final RegistryObject<Item> SCROLL_EARTH_GOLEM = ITEMS.register("scroll_earth_golem", ItemScrollEarthGolem::new);
    public static final RegistryObject<Item> SCROLL_EARTH_SANDWICH = ITEMS.register("scroll_earth_sandwich", ItemScrollEarthSandwich::new);
    public static final RegistryObject<Item> SCROLL_EARTH_SPEARS = ITEMS.register("scroll_earth_spears", ItemScrollEarthSpears::new);
    public static final RegistryObject<Item> SCROLL_EARTH_WALL = ITEMS.register("scroll_earth_wall", ItemScrollEarthWall::new);
    public static final RegistryObject<Item> SCROLL_ENHANCED_STRENGTH = ITEMS.register("scroll_enhanced_strength", () -> new ItemElementalJutsuScroll(ModItems.IRYO_JUTSU, ItemIryoJutsu.POWERMODE, "tooltip.scroll_enhanced_strength.general"));
    public static final RegistryObject<Item> SCROLL_FALSE_DARKNESS = ITEMS.register("scroll_false_darkness", ItemScrollFalseDarkness::new);
    public static final RegistryObject<Item> SCROLL_FIRE_ANNIHILATION = ITEMS.register("scroll_fire_annihilation", ItemScrollFireAnnihilation::new);
    public static final RegistryObject<Item> SCROLL_FIRE_STREAM = ITEMS.register("scroll_fire_stream", ItemScrollFireStream::new);
    public static final RegistryObject<Item> SCROLL_FLAME_FORMATION = ITEMS.register("scroll_flame_formation", ItemScrollFlameFormation::new);
    public static final RegistryObject<Item> SCROLL_FLAME_SLICE = ITEMS.register("scroll_flame_slice", ItemScrollFlameSlice::new);
    public static final RegistryObject<Item> SCROLL_FURY = ITEMS.register("scroll_fury", ItemScrollFury::new);
    public static final RegistryObject<Item> SCROLL_FUTON_CHAKRA_FLOW = ITEMS.register("scroll_futon_chakra_flow", ItemScrollFutonChakraFlow::new);
    public static final RegistryObject<Item> SCROLL_FUTON_VACUUM = ITEMS.register("scroll_futon_vacuum", ItemScrollFutonVacuum::new);
    public static final RegistryObject<Item> SCROLL_GENJUTSU = ITEMS.register("scroll_genjutsu", ItemScrollGenjutsu::new);
    public static final RegistryObject<Item> SCROLL_GREAT_FIREBALL = ITEMS.register("scroll_great_fireball", ItemScrollGreatFireball::new);
    public static final RegistryObject<Item> SCROLL_HEALING = ITEMS.register("scroll_healing", () -> new ItemElementalJutsuScroll(ModItems.IRYO_JUTSU, ItemIryoJutsu.HEALING, "tooltip.scroll_healing.general"));
    public static final RegistryObject<Item> SCROLL_HIDING_IN_ASH = ITEMS.register("scroll_hiding_in_ash", ItemScrollHidingInAsh::new);
    public static final RegistryObject<Item> SCROLL_HIDING_IN_CAMOUFLAGE = ITEMS.register("scroll_hiding_in_camouflage", ItemScrollHidingInCamouflage::new);
    public static final RegistryObject<Item> SCROLL_HIDING_IN_MIST = ITEMS.register("scroll_hiding_in_mist", ItemScrollHidingInMist::new);
    public static final RegistryObject<Item> SCROLL_HIDING_IN_ROCK = ITEMS.register("scroll_hiding_in_rock", ItemScrollHidingInRock::new);
    public static final RegistryObject<Item> SCROLL_HIRAISHIN = ITEMS.register("scroll_hiraishin", ItemScrollHiraishin::new);
    public static final RegistryObject<Item> SCROLL_HIRUKO = ITEMS.register("scroll_hiruko", ItemScrollHiruko::new);
    /**
     * ItemSuitonJutsuScroll takes only the ItemSuiton constant and the key, plus the rank line
     * derived from the same constant. No release field is passed, unlike the
     * ItemElementalJutsuScroll lines.
     */
    public static final RegistryObject<Item> SCROLL_HYDRIFICATION = ITEMS.register("scroll_hydrification", () -> new ItemSuitonJutsuScroll(ItemSuiton.HYDRIFICATION, "tooltip.scroll_hydrification.general", rankText(ItemSuiton.HYDRIFICATION)));
    public static final RegistryObject<Item> SCROLL_KAGE_BUNSHIN = ITEMS.register("scroll_kage_bunshin", ItemScrollKageBunshin::new);
    public static final RegistryObject<Item> SCROLL_KAITEN = ITEMS.register("scroll_kaiten", () -> new ItemHyugaJutsuScroll(ItemTaijutsu.KAITEN, "tooltip.scroll_kaiten.general"));
    public static final RegistryObject<Item> SCROLL_KARASU = ITEMS.register("scroll_karasu", ItemPuppetScroll::karasu);
    public static final RegistryObject<Item> SCROLL_KIKAICHU_SPHERE = ITEMS.register("scroll_kikaichu_sphere", ItemScrollKikaichuSphere::new);
    public static final RegistryObject<Item> SCROLL_KIRIN = ITEMS.register("scroll_kirin", ItemScrollKirin::new);
    public static final RegistryObject<Item> SCROLL_LIGHTNING_BEAST = ITEMS.register("scroll_lightning_beast", ItemScrollLightningBeast::new);
    public static final RegistryObject<Item> SCROLL_LIGHTNING_CHAKRA_MODE = ITEMS.register("scroll_lightning_chakra_mode", ItemScrollLightningChakraMode::new);
    public static final RegistryObject<Item> SCROLL_LIGHTNING_PANTHER = ITEMS.register("scroll_lightning_panther", ItemScrollLightningPanther::new);
    /**
     * The id says "lightning_rat_tremor" while the constant is ItemRaiton.LIGHTNINGRAT. The
     * tooltip key follows the id, not the constant.
     */
    public static final RegistryObject<Item> SCROLL_LIGHTNING_RAT_TREMOR = ITEMS.register("scroll_lightning_rat_tremor", () -> new ItemElementalJutsuScroll(ModItems.RAITON, ItemRaiton.LIGHTNINGRAT, "tooltip.scroll_lightning_rat_tremor.general"));
    public static final RegistryObject<Item> SCROLL_MIND_TRANSFER = ITEMS.register("scroll_mind_transfer", ItemScrollMindTransfer::new);
    public static final RegistryObject<Item> SCROLL_MULTI_CLONE = compat("scroll_multi_clone");
    /**
     * MULTISIZE is taught under the YOTON release, as FUUIN and SEALINGCHAIN are for the sealing
     * scrolls.
     */
    public static final RegistryObject<Item> SCROLL_MULTI_SIZE = ITEMS.register("scroll_multi_size", () -> new ItemElementalJutsuScroll(ModItems.YOTON, ItemYoton.MULTISIZE, "tooltip.scroll_multi_size.general"));
    public static final RegistryObject<Item> SCROLL_NINJA_MERCHANT_SPAWN_EGG = ITEMS.register("scroll_ninja_merchant_spawn_egg", () -> new ForgeSpawnEggItem(ModEntities.SCROLL_NINJA_MERCHANT, 0x2B2B2B, 0xC8A24A, new Item.Properties()));
    public static final RegistryObject<Item> SCROLL_POISON_MIST = ITEMS.register("scroll_poison_mist", () -> new ItemElementalJutsuScroll(ModItems.IRYO_JUTSU, ItemIryoJutsu.POISONMIST, "tooltip.scroll_poison_mist.general"));
    public static final RegistryObject<Item> SCROLL_PUPPET = ITEMS.register("scroll_puppet", () -> new ItemNinjutsuJutsuScroll(ItemNinjutsu.PUPPET, "tooltip.scroll_puppet.general", rankText(ItemNinjutsu.PUPPET)));
    public static final RegistryObject<Item> SCROLL_RASENGAN = ITEMS.register("scroll_rasengan", () -> new ItemNinjutsuJutsuScroll(ItemNinjutsu.RASENGAN, "tooltip.scroll_rasengan.general", rankText(ItemNinjutsu.RASENGAN)));
    /**
     * The rasenshuriken scroll belongs to FUTON, not to the ninjutsu scrolls built with
     * ItemNinjutsuJutsuScroll.
     */
    public static final RegistryObject<Item> SCROLL_RASENSHURIKEN = ITEMS.register("scroll_rasenshuriken", () -> new ItemElementalJutsuScroll(ModItems.FUTON, ItemFuton.RASENSHURIKEN, "tooltip.scroll_rasenshuriken.general"));
    public static final RegistryObject<Item> SCROLL_RINKAICHU = compat("scroll_rinkaichu");
    public static final RegistryObject<Item> SCROLL_SANSHOUO = compat("scroll_sanshouo");
    public static final RegistryObject<Item> SCROLL_SEALING_4_SYMBOLS = ITEMS.register("scroll_sealing_4_symbols", () -> new ItemElementalJutsuScroll(ModItems.YOTON, ItemYoton.FUUIN, "tooltip.scroll_sealing_4_symbols.general"));
    public static final RegistryObject<Item> SCROLL_SEALING_CHAINS = ITEMS.register("scroll_sealing_chains", () -> new ItemElementalJutsuScroll(ModItems.YOTON, ItemYoton.SEALINGCHAIN, "tooltip.scroll_sealing_chains.general"));
    public static final RegistryObject<Item> SCROLL_SHADOW_IMITATION = ITEMS.register("scroll_shadow_imitation", () -> new ItemElementalJutsuScroll(ModItems.INTON, ItemInton.SHADOW_IMITATION, "tooltip.scroll_shadow_imitation.general"));
    public static final RegistryObject<Item> SCROLL_SHIKIGAMI = ITEMS.register("scroll_shikigami", () -> new ItemNinjutsuJutsuScroll(ItemNinjutsu.SHIKIGAMI, "tooltip.scroll_shikigami.general", rankText(ItemNinjutsu.SHIKIGAMI)));
    public static final RegistryObject<Item> SCROLL_SWAMP_PIT = ITEMS.register("scroll_swamp_pit", () -> new ItemElementalJutsuScroll(ModItems.DOTON, ItemDoton.SWAMPPIT, "tooltip.scroll_swamp_pit.general"));
    public static final RegistryObject<Item> SCROLL_TRANSFORMATION = ITEMS.register("scroll_transformation", () -> new ItemNinjutsuJutsuScroll(ItemNinjutsu.TRANSFORM, "tooltip.scroll_transformation.general", rankText(ItemNinjutsu.TRANSFORM)));
    public static final RegistryObject<Item> SCROLL_TWIN_LION_FISTS = ITEMS.register("scroll_twin_lion_fists", () -> new ItemHyugaJutsuScroll(ItemTaijutsu.TWIN_LIONS, "tooltip.scroll_twin_lion_fists.general"));
    public static final RegistryObject<Item> SCROLL_VACUUM_WAVE = ITEMS.register("scroll_vacuum_wave", () -> new ItemElementalJutsuScroll(ModItems.FUTON, ItemFuton.VACWAVE, "tooltip.scroll_vacuum_wave.general"));
    /**
     * Suiton scroll ids do not all match their constants. water_cannon teaches WATERBOMB,
     * water_stream teaches WATERBULLET and water_gun teaches GUN, so check the constant, not the
     * id, to see what a scroll teaches.
     */
    public static final RegistryObject<Item> SCROLL_WATER_CANNON = ITEMS.register("scroll_water_cannon", () -> new ItemSuitonJutsuScroll(ItemSuiton.WATERBOMB, "tooltip.scroll_water_cannon.general", rankText(ItemSuiton.WATERBOMB)));
    public static final RegistryObject<Item> SCROLL_WATER_DRAGON = ITEMS.register("scroll_water_dragon", () -> new ItemSuitonJutsuScroll(ItemSuiton.WATERDRAGON, "tooltip.scroll_water_dragon.general", rankText(ItemSuiton.WATERDRAGON)));
    public static final RegistryObject<Item> SCROLL_WATER_GUN = ITEMS.register("scroll_water_gun", () -> new ItemSuitonJutsuScroll(ItemSuiton.GUN, "tooltip.scroll_water_gun.general", rankText(ItemSuiton.GUN)));
    public static final RegistryObject<Item> SCROLL_WATER_PRISON = ITEMS.register("scroll_water_prison", () -> new ItemSuitonJutsuScroll(ItemSuiton.WATERPRISON, "tooltip.scroll_water_prison.general", rankText(ItemSuiton.WATERPRISON)));
    public static final RegistryObject<Item> SCROLL_WATER_SHARK = ITEMS.register("scroll_water_shark", () -> new ItemSuitonJutsuScroll(ItemSuiton.WATERSHARK, "tooltip.scroll_water_shark.general", rankText(ItemSuiton.WATERSHARK)));
    public static final RegistryObject<Item> SCROLL_WATER_SHOCKWAVE = ITEMS.register("scroll_water_shockwave", () -> new ItemSuitonJutsuScroll(ItemSuiton.WATERSHOCK, "tooltip.scroll_water_shockwave.general", rankText(ItemSuiton.WATERSHOCK)));
    public static final RegistryObject<Item> SCROLL_WATER_STREAM = ITEMS.register("scroll_water_stream", () -> new ItemSuitonJutsuScroll(ItemSuiton.WATERBULLET, "tooltip.scroll_water_stream.general", rankText(ItemSuiton.WATERBULLET)));
    public static final RegistryObject<Item> SCROLL_WIND_BLADE = ITEMS.register("scroll_wind_blade", () -> new ItemElementalJutsuScroll(ModItems.FUTON, ItemFuton.WINDBLADE, "tooltip.scroll_wind_blade.general"));
    /**
     * Each scythe has a separate *_thrown id built as ItemPortedSimple(1). The held weapon and its
     * thrown form are two different items.
     */
    public static final RegistryObject<Item> SCYTHE_HIDAN = ITEMS.register("scythe_hidan", () -> new ItemLegacyWeapon(ItemLegacyWeapon.Kind.SCYTHE_HIDAN));
    public static final RegistryObject<Item> SCYTHE_HIDAN_THROWN = ITEMS.register("scythe_hidan_thrown", () -> new ItemPortedSimple(1));
    public static final RegistryObject<Item> SCYTHE_MADARA = ITEMS.register("scythe_madara", ItemScytheMadara::new);
    public static final RegistryObject<Item> SCYTHE_MADARA_THROWN = ITEMS.register("scythe_madara_thrown", () -> new ItemPortedSimple(1));
    public static final RegistryObject<Item> SENBON = ITEMS.register("senbon", ItemSenbon::new);
    public static final RegistryObject<Item> SENBON_ARM = ITEMS.register("senbon_arm", ItemSenbonArm::new);
    /**
     * SENNINKA is a RangedItem, while SENNINKA_BROADAXE on the next line is a separate class with
     * a no-arg constructor.
     */
    public static final RegistryObject<Item> SENNINKA = ITEMS.register("senninka", ItemSenninka.RangedItem::new);
    public static final RegistryObject<Item> SENNINKA_BROADAXE = ITEMS.register("senninka_broadaxe", ItemSenninkaBroadaxe::new);
    public static final RegistryObject<Item> SEVEN_TAILS_SPAWN_EGG = ITEMS.register("seven_tails_spawn_egg", () -> new ForgeSpawnEggItem(ModEntities.SEVEN_TAILS, 0x2B2B2B, 0xC8A24A, new Item.Properties()));
    public static final RegistryObject<Item> SHAKUTON = ITEMS.register("shakuton", ItemShakuton.RangedItem::new);
    public static final RegistryObject<Item> SHIBUKI_SWORD = ITEMS.register("shibuki_sword", () -> new ItemLegacyWeapon(ItemLegacyWeapon.Kind.BASIC));
    public static final RegistryObject<Item> SHIKOTSUMYAKU = ITEMS.register("shikotsumyaku", ItemShikotsumyaku.RangedItem::new);
    public static final RegistryObject<Item> SHINOBI_WALLET = ITEMS.register("shinobi_wallet", ItemShinobiWallet::new);
    public static final RegistryObject<Item> SHOTON = ITEMS.register("shoton", ItemShoton.RangedItem::new);
    public static final RegistryObject<Item> SIX_TAILS_SPAWN_EGG = ITEMS.register("six_tails_spawn_egg", () -> new ForgeSpawnEggItem(ModEntities.SIX_TAILS, 0x2B2B2B, 0xC8A24A, new Item.Properties()));
    public static final RegistryObject<Item> SMOKE_BOMB = ITEMS.register("smoke_bomb", ItemSmokeBomb::new);
    public static final RegistryObject<Item> SOUND_GAUNLET = ITEMS.register("sound_gaunlet", () -> new ItemLegacyWeapon(ItemLegacyWeapon.Kind.BASIC));
    public static final RegistryObject<Item> SPEAR_RETRACTABLE = ITEMS.register("spear_retractable", () -> new ItemLegacyWeapon(ItemLegacyWeapon.Kind.BASIC));
    /**
     * The three steam armor pieces are one class, ItemSteamArmor, told apart by ArmorItem.Type.
     */
    public static final RegistryObject<Item> STEAM_ARMOR_BODY = ITEMS.register("steam_armor_body", () -> new ItemSteamArmor(ArmorItem.Type.CHESTPLATE));
    public static final RegistryObject<Item> STEAM_ARMOR_HELMET = ITEMS.register("steam_armor_helmet", () -> new ItemSteamArmor(ArmorItem.Type.HELMET));
    public static final RegistryObject<Item> STEAM_ARMOR_LEGS = ITEMS.register("steam_armor_legs", () -> new ItemSteamArmor(ArmorItem.Type.LEGGINGS));
    public static final RegistryObject<Item> SUITON_MASTER_SPAWN_EGG = ITEMS.register("suiton_master_spawn_egg", () -> new ForgeSpawnEggItem(ModEntities.SUITON_MASTER, 0x2B2B2B, 0xC8A24A, new Item.Properties()));
    public static final RegistryObject<Item> SUMMONING_CONTRACT = compat("summoning_contract");
    /**
     * This weapon has its own Kind constant rather than sharing BASIC.
     */
    public static final RegistryObject<Item> SUPER_VIBRATO_LIGHTNING_RELEASE_SWORDS = ITEMS.register("super_vibrato_lightning_release_swords", () -> new ItemLegacyWeapon(ItemLegacyWeapon.Kind.SUPER_VIBRATO_LIGHTNING_RELEASE_SWORDS));
    public static final RegistryObject<Item> SWIFT_RELEASE = ITEMS.register("swift_release", ItemSwiftRelease.RangedItem::new);
    /**
     * ItemTaijutsu is the outer class of this RangedItem and also holds the constants that the
     * Hyuga scrolls above pass in.
     */
    public static final RegistryObject<Item> TAIJUTSU = ITEMS.register("taijutsu", ItemTaijutsu.RangedItem::new);
    public static final RegistryObject<Item> TEA = ITEMS.register("tea", () -> new ItemPortedFood(ItemPortedFood.Kind.TEA));
    public static final RegistryObject<Item> TEAM_SCROLL = compat("team_scroll");
    /**
     * The tenseigan body and leggings share Profile.TENSEIGAN and one texture file.
     */
    public static final RegistryObject<Item> TENSEIGANBODY = ITEMS.register("tenseiganbody", () -> new ItemPortedArmor(ArmorItem.Type.CHESTPLATE, ItemPortedArmor.Profile.TENSEIGAN, "quavivel:textures/tenseigan_chakramode.png"));
    public static final RegistryObject<Item> TENSEIGANLEGS = ITEMS.register("tenseiganlegs", () -> new ItemPortedArmor(ArmorItem.Type.LEGGINGS, ItemPortedArmor.Profile.TENSEIGAN, "quavivel:textures/tenseigan_chakramode.png"));
    public static final RegistryObject<Item> TENTEN_SPAWN_EGG = ITEMS.register("tenten_spawn_egg", () -> new ForgeSpawnEggItem(ModEntities.TENTEN, 0x2B2B2B, 0xC8A24A, new Item.Properties()));
    public static final RegistryObject<Item> THREE_TAILS_SPAWN_EGG = ITEMS.register("three_tails_spawn_egg", () -> new ForgeSpawnEggItem(ModEntities.THREE_TAILS, 0x2B2B2B, 0xC8A24A, new Item.Properties()));
    public static final RegistryObject<Item> TWO_TAILS_SPAWN_EGG = ITEMS.register("two_tails_spawn_egg", () -> new ForgeSpawnEggItem(ModEntities.TWO_TAILS, 0x2B2B2B, 0xC8A24A, new Item.Properties()));
    /**
     * Body, legs and boots share robe_uchiha.png. UCHIHABOOTS is the only item in this file
     * registered with ArmorItem.Type.BOOTS.
     */
    public static final RegistryObject<Item> UCHIHABODY = ITEMS.register("uchihabody", () -> new ItemPortedArmor(ArmorItem.Type.CHESTPLATE, ItemPortedArmor.Profile.ROBE, "quavivel:textures/robe_uchiha.png"));
    public static final RegistryObject<Item> UCHIHABOOTS = ITEMS.register("uchihaboots", () -> new ItemPortedArmor(ArmorItem.Type.BOOTS, ItemPortedArmor.Profile.ROBE, "quavivel:textures/robe_uchiha.png"));
    public static final RegistryObject<Item> UCHIHALEGS = ITEMS.register("uchihalegs", () -> new ItemPortedArmor(ArmorItem.Type.LEGGINGS, ItemPortedArmor.Profile.ROBE, "quavivel:textures/robe_uchiha.png"));
    /**
     * Like the cage items, this BlockItem reads its block from V6NydoRegistries inside the lambda,
     * so the block has to be registered before items are.
     */
    public static final RegistryObject<Item> WATER_BLOCK = ITEMS.register("water_block", () -> new BlockItem(V6NydoRegistries.WATER_BLOCK.get(), new Item.Properties()));
    public static final RegistryObject<Item> WHITEZETSUFLESH = ITEMS.register("whitezetsuflesh", () -> new ItemPortedFood(ItemPortedFood.Kind.WHITE_ZETSU_FLESH));
    public static final RegistryObject<Item> WHITE_ZETSU_SPAWN_EGG = ITEMS.register("white_zetsu_spawn_egg", () -> new ForgeSpawnEggItem(ModEntities.WHITE_ZETSU, 0x2B2B2B, 0xC8A24A, new Item.Properties()));
    public static final RegistryObject<Item> YAGURA_STAFF = ITEMS.register("yagura_staff", ItemYaguraStaff::new);
    public static final RegistryObject<Item> YOOTON = ITEMS.register("yooton", ItemYooton.RangedItem::new);
    public static final RegistryObject<Item> YOTON = ITEMS.register("yoton", ItemYoton.RangedItem::new);
    public static final RegistryObject<Item> ZABUZA_MOMOCHI_SPAWN_EGG = ITEMS.register("zabuza_momochi_spawn_egg", () -> new ForgeSpawnEggItem(ModEntities.ZABUZA_MOMOCHI, 0x2B2B2B, 0xC8A24A, new Item.Properties()));
    public static final RegistryObject<Item> ZABUZA_SWORD = ITEMS.register("zabuza_sword", () -> new ItemLegacyWeapon(ItemLegacyWeapon.Kind.BASIC));

    /**
     * Builds a ReleaseItem for the given type with m_41487_(1) as its only property. It is called
     * from field initialisers that come after ITEMS in the file. Moving a power(...) field above
     * ITEMS would make it run while ITEMS is still null, and class loading would fail.
     */
    private static RegistryObject<Item> power(String name, ReleaseType type) {
        return ITEMS.register(name, () -> new ReleaseItem(type, new Item.Properties().m_41487_(1)));
    }

    /** The rank line of a ninjutsu or suiton scroll's tooltip, from the rank of the jutsu it teaches. */
    private static String rankText(ItemJutsu.JutsuEnum jutsu) {
        // Joins the jutsu's rank to a fixed suffix: a rank that prints as S gives "S-rank jutsu
        // scroll". It runs inside each scroll's supplier, so the text is built when the item
        // registry event fires.
        return jutsu.rank + "-rank jutsu scroll";
    }

    /**
     * Registers a bare Item whose only property is m_41487_(1). Items made this way have no class
     * of their own, so nothing tells them apart except their id, and code that needs to recognise
     * one compares against its handle's get(). Like power, it must only be reached after ITEMS has
     * been set.
     */
    private static RegistryObject<Item> compat(String name) {
        return ITEMS.register(name, () -> new Item(new Item.Properties().m_41487_(1)));
    }

    /**
     * Must run during mod construction on the mod event bus, before the item registry event.
     * Calling this method loads V6Items, which runs every field initialiser above, so all entries
     * are queued before ITEMS starts listening.
     */
    public static void register(IEventBus bus) {
        ITEMS.register(bus);
    }

    /**
     * Private, so the class is never instantiated and everything in it is reached statically.
     */
    private V6Items() {}
}
