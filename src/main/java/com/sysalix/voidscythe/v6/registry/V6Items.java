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
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;
import net.quavivel.item.ItemAkatsukiRobe;
import net.quavivel.item.ItemAsuraCanon;
import net.quavivel.item.ItemBlackReceiver;
import net.quavivel.item.ItemChokuto;
import net.quavivel.item.ItemEyeScalpel;
import net.quavivel.item.ItemKunai;
import net.quavivel.item.ItemKunaiExplosive;
import net.quavivel.item.ItemMangekyoSharingan;
import net.quavivel.item.ItemMangekyoSharinganEternal;
import net.quavivel.item.ItemMangekyoSharinganObito;
import net.quavivel.item.ItemMedicalScroll;
import net.quavivel.item.ItemPortedArmor;
import net.quavivel.item.ItemRinnegan;
import net.quavivel.item.ItemSageStaff;
import net.quavivel.item.ItemSharingan;
import net.quavivel.item.ItemShuriken;
import net.quavivel.item.ItemSixPathSenjutsu;
import net.quavivel.item.ItemSusanooManifestWeapon;
import net.quavivel.item.ItemTotsukaSword;

public final class V6Items {
    /**
     * Created first on purpose: the static fields below call compat() and power() while the class
     * is being initialised, and those helpers read ITEMS. If this field were declared later, ITEMS
     * would still be null when they run.
     */
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "voidscythe");

    /**
     * Every name passed to register becomes an id under "voidscythe". The names must be unique in
     * this class, because a duplicate fails when Forge registers the items. Renaming one changes
     * the id stored in saved worlds and inventories, so existing stacks of it no longer resolve.
     */
    public static final RegistryObject<Item> NYDO_NINJUTSU_COMPAT = compat("nydo_ninjutsu_compat");
    public static final RegistryObject<Item> NYDO_KATON_COMPAT = compat("nydo_katon_compat");
    public static final RegistryObject<Item> NYDO_SUITON_COMPAT = compat("nydo_suiton_compat");
    public static final RegistryObject<Item> NYDO_RAITON_COMPAT = compat("nydo_raiton_compat");
    public static final RegistryObject<Item> NYDO_FUTON_COMPAT = compat("nydo_futon_compat");
    public static final RegistryObject<Item> NYDO_DOTON_COMPAT = compat("nydo_doton_compat");
    public static final RegistryObject<Item> NYDO_SENJUTSU_COMPAT = compat("nydo_senjutsu_compat");

    /**
     * These ids share ReleaseItem and differ only in the ReleaseType they pass. Two entries may
     * use the same type, but each still needs its own id.
     */
    public static final RegistryObject<Item> MAKIMA_CONTRACT = power("makima_contract", ReleaseType.MAKIMA);
    public static final RegistryObject<Item> SUNSHINE = power("sunshine", ReleaseType.SUNSHINE);
    public static final RegistryObject<Item> ALMIGHTY = power("almighty", ReleaseType.ALMIGHTY);
    public static final RegistryObject<Item> DIVINE_AXE_RITA = power("divine_axe_rita", ReleaseType.RITA);

    /**
     * The supplier runs only when Forge fires the item registry event, not when this class loads.
     * Item constructors can therefore rely on registry state that does not exist yet at class-init
     * time.
     */
    public static final RegistryObject<Item> HAKAI = ITEMS.register("hakai", () -> new HakaiItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC).m_41486_()));
    /**
     * Both transformation forms use the same class, material and helmet slot. Only the Form
     * argument tells them apart, so a copied entry must change the Form as well as the id.
     */
    public static final RegistryObject<Item> MASTERED_ULTRA_INSTINCT = ITEMS.register("mastered_ultra_instinct", () -> new TransformationArmorItem(
            ArmorMaterials.NETHERITE, ArmorItem.Type.HELMET, new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC).m_41486_(), TransformationArmorItem.Form.MASTERED_ULTRA_INSTINCT));
    public static final RegistryObject<Item> ULTRA_EGO = ITEMS.register("ultra_ego", () -> new TransformationArmorItem(
            ArmorMaterials.NETHERITE, ArmorItem.Type.HELMET, new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC).m_41486_(), TransformationArmorItem.Form.ULTRA_EGO));

    /**
     * The quavivel item classes are built through their own no-arg or small constructors. Their
     * properties are set inside those classes, not here.
     */
    public static final RegistryObject<Item> BASE_SHARINGAN = ITEMS.register("sharingan", ItemSharingan.Base::new);
    public static final RegistryObject<Item> AMATERASU_MANGEKYO = ITEMS.register("amaterasu_mangekyo_sharingan",
            ItemMangekyoSharingan.Base::new);
    public static final RegistryObject<Item> KAMUI_MANGEKYO = ITEMS.register("kamui_mangekyo_sharingan",
            ItemMangekyoSharinganObito.Base::new);
    public static final RegistryObject<Item> ETERNAL_MANGEKYO = ITEMS.register("eternal_mangekyo_sharingan",
            ItemMangekyoSharinganEternal.Base::new);
    public static final RegistryObject<Item> RINNEGAN = ITEMS.register("rinnegan", ItemRinnegan.Base::new);
    /**
     * This is a plain Item with no behaviour of its own. Any use it has comes from other code that
     * checks for MANGEKYO_FUSION_SCROLL.
     */
    public static final RegistryObject<Item> MANGEKYO_FUSION_SCROLL = ITEMS.register("mangekyo_fusion_scroll",
            () -> new Item(new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> MEDICAL_SCROLL = ITEMS.register("medical_scroll", ItemMedicalScroll::new);
    public static final RegistryObject<Item> EYE_SCALPEL = ITEMS.register("eye_scalpel", ItemEyeScalpel::new);
    public static final RegistryObject<Item> AKATSUKI_CLOAK = ITEMS.register("akatsuki_cloak",
            () -> new ItemAkatsukiRobe(ArmorItem.Type.CHESTPLATE));
    public static final RegistryObject<Item> MENMA_RELEASE = ITEMS.register("menma_release",
            () -> new MenmaReleaseItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC)));

    public static final RegistryObject<Item> SHUN_SHUN_RIKKA = ITEMS.register("shun_shun_rikka",
            () -> new OrihimePowerItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC)));
    public static final RegistryObject<Item> IDLE_TRANSFIGURATION = ITEMS.register("idle_transfiguration",
            () -> new IdleTransfigurationItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC)));
    public static final RegistryObject<Item> MALEVOLENT_LIMITLESS = ITEMS.register("malevolent_limitless_release",
            () -> new MalevolentLimitlessItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC).m_41486_()));

    public static final RegistryObject<Item> HOGYOKU = ITEMS.register("hogyoku",
            () -> new HogyokuItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC).m_41486_()));
    public static final RegistryObject<Item> TEN_SHADOWS = ITEMS.register("ten_shadows",
            () -> new TenShadowsItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC).m_41486_()));
    public static final RegistryObject<Item> BLOODSOAKED_RUINS = ITEMS.register("bloodsoaked_ruins",
            () -> new BloodsoakedRuinsItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC).m_41486_()));
    public static final RegistryObject<Item> RIMURU_RELEASE = ITEMS.register("rimuru_release",
            () -> new RimuruReleaseItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC).m_41486_()));


public static final RegistryObject<Item> POKE_BALL = ITEMS.register("poke_ball",
    () -> new PokeBallItem(new Item.Properties().m_41487_(16).m_41497_(Rarity.RARE)));

public static final RegistryObject<Item> BLOOD_CHAIN_ZANGETSU = ITEMS.register("blood_chain_zangetsu",
    () -> new BloodChainZangetsuItem(new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC).m_41486_()));
    /**
     * Ids starting with "internal_" are still registered like normal items. Removing one later
     * would orphan any stack already saved in a world.
     */
    public static final RegistryObject<Item> VASTO_VISUAL = ITEMS.register("internal_vasto_visual", VastoVisualItem::new);
public static final RegistryObject<Item> DEVIL_SWORD_VERGIL = ITEMS.register("devil_sword_vergil",
    () -> new DevilSwordVergilItem(new Item.Properties()
        .m_41487_(1).m_41497_(Rarity.EPIC).m_41486_()));

public static final RegistryObject<Item> DEVIL_SWORD_VERGIL_SHEATH =
    ITEMS.register("devil_sword_vergil_sheath", () -> new DevilSwordVergilSheathItem(
        new Item.Properties()
            .m_41487_(1)
            .m_41497_(Rarity.EPIC)
            .m_41486_()
    ));
    public static final RegistryObject<Item> SDT_VISUAL = ITEMS.register("internal_sdt_visual", SdtVisualItem::new);

    public static final RegistryObject<Item> GOKU_POWER = ITEMS.register("goku_power", () -> new PowercraftRelicItem(
            PowercraftRelicItem.Kind.GOKU, new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC).m_41486_()));
    public static final RegistryObject<Item> GOMU_GOMU_POWERS = ITEMS.register("gomu_gomu_powers", () -> new PowercraftRelicItem(
            PowercraftRelicItem.Kind.LUFFY, new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC).m_41486_()));
    public static final RegistryObject<Item> STRAW_HAT = ITEMS.register("straw_hat", () -> new ArmorItem(
            ArmorMaterials.LEATHER, ArmorItem.Type.HELMET, new Item.Properties().m_41487_(1).m_41497_(Rarity.RARE)));

    public static final RegistryObject<Item> ASTA_DEMON_SLAYER = ITEMS.register("asta_demon_slayer", () -> new AstaDemonSlayerItem(
            AstaDemonSlayerItem.Form.DEMON_SLAYER, new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC).m_41486_()));
    public static final RegistryObject<Item> ASTA_DEMON_SLASHER_KATANA = ITEMS.register("asta_demon_slasher_katana", () -> new AstaDemonSlayerItem(
            AstaDemonSlayerItem.Form.DEMON_SLASHER_KATANA, new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC).m_41486_()));
    /**
     * The int passed to CarSpawnEggItem is what separates the five eggs, which all share one
     * class. The values 0 to 4 are each used once, so a new egg needs a value that is not taken.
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

    public static final RegistryObject<Item> ASURA_CANON = ITEMS.register("asuracanon", ItemAsuraCanon::new);
    /**
     * The texture strings point into the "quavivel" namespace, not "voidscythe". The file has to
     * exist under that namespace's resources, or the armor renders with a missing texture.
     */
    public static final RegistryObject<Item> ASURA_PATH_ARMOR = ITEMS.register("asurapatharmorbody",
            () -> new ItemPortedArmor(ArmorItem.Type.CHESTPLATE, ItemPortedArmor.Profile.ASURA, "quavivel:textures/asura_path.png"));
    /**
     * RINNEGAN_BODY and RINNEGAN_LEGS share a Profile and a texture and differ only by slot.
     * Changing one without the other would make the set mismatch.
     */
    public static final RegistryObject<Item> RINNEGAN_BODY = ITEMS.register("rinneganbody",
            () -> new ItemPortedArmor(ArmorItem.Type.CHESTPLATE, ItemPortedArmor.Profile.RINNEGAN, "quavivel:textures/madara_jinchuriki.png"));
    public static final RegistryObject<Item> RINNEGAN_LEGS = ITEMS.register("rinneganlegs",
            () -> new ItemPortedArmor(ArmorItem.Type.LEGGINGS, ItemPortedArmor.Profile.RINNEGAN, "quavivel:textures/madara_jinchuriki.png"));
    public static final RegistryObject<Item> SIX_PATH_SENJUTSU = ITEMS.register("six_path_senjutsu", ItemSixPathSenjutsu.RangedItem::new);
    public static final RegistryObject<Item> SAGE_STAFF = ITEMS.register("sage_staff", ItemSageStaff::new);
    public static final RegistryObject<Item> TOTSUKA_SWORD = ITEMS.register("totsuka_sword", ItemTotsukaSword::new);
    public static final RegistryObject<Item> YATA_MIRROR = ITEMS.register("yata_mirror", ItemSusanooManifestWeapon.Mirror::new);
    /**
     * SHISUI_DRILL and KRIS_BLADES are the same Blade class. The boolean is the only thing that
     * distinguishes them.
     */
    public static final RegistryObject<Item> SHISUI_DRILL = ITEMS.register("shisui_drill", () -> new ItemSusanooManifestWeapon.Blade(true));
    public static final RegistryObject<Item> SUSANOO_CROSSBOW = ITEMS.register("susanoo_crossbow", ItemSusanooManifestWeapon.ChakraBow::new);
    public static final RegistryObject<Item> KRIS_BLADES = ITEMS.register("kris_blades", () -> new ItemSusanooManifestWeapon.Blade(false));
    public static final RegistryObject<Item> BLACK_RECEIVER = ITEMS.register("black_receiver", ItemBlackReceiver::new);
    public static final RegistryObject<Item> CHOKUTO = ITEMS.register("chokuto", ItemChokuto::new);
    public static final RegistryObject<Item> KUNAI = ITEMS.register("kunai", ItemKunai::new);
    public static final RegistryObject<Item> KUNAI_EXPLOSIVE = ITEMS.register("kunai_explosive", ItemKunaiExplosive::new);
    public static final RegistryObject<Item> SHURIKEN = ITEMS.register("shuriken", ItemShuriken::new);

    /** Plain reference-only placeholder items without behaviour. */
    public static final RegistryObject<Item> TENSEIGAN_PLACEHOLDER = ITEMS.register("internal_tenseigan_reference",
            () -> new Item(new Item.Properties()));
    public static final RegistryObject<Item> BYAKUGAN_PLACEHOLDER = ITEMS.register("internal_byakugan_reference",
            () -> new Item(new Item.Properties()));

    /**
     * Shared builder for the ReleaseItem entries above. Because it is called from static field
     * initialisers, it must only touch ITEMS and nothing declared after the calling field.
     */
    private static RegistryObject<Item> power(String name, ReleaseType type) {
        return ITEMS.register(name, () -> new ReleaseItem(type, new Item.Properties().m_41487_(1)));
    }

    /**
     * Builds a behaviourless item under the given id. Any effect these items have depends on code
     * elsewhere that checks for their ids.
     */
    private static RegistryObject<Item> compat(String name) {
        return ITEMS.register(name, () -> new Item(new Item.Properties().m_41487_(1)));
    }

    /**
     * Must be called once on the mod event bus during mod construction, before the registry events
     * fire. Otherwise none of the suppliers run, and every RegistryObject here stays unbound, so
     * calling get() on it fails.
     */
    public static void register(IEventBus bus) {
        ITEMS.register(bus);
    }

    /**
     * This class is never instantiated. It exists only to hold its static registry fields.
     */
    private V6Items() {}
}
