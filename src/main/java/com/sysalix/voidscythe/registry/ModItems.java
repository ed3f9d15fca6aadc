/*
 * Declares the items of the voidscythe namespace against a single Forge DeferredRegister, and each
 * static field keeps the RegistryObject handle returned for one registry name. The suppliers given
 * to register are stored rather than run, so the item objects are only built when Forge fires the
 * item registry event for ITEMS. The weapon and armor helpers are thin wrappers around that same
 * register call. Pieces registered through armor() choose between their real armor class and a
 * bare Item at that later moment, by asking armorsEnabled(). The same check decides whether
 * legendaryWeapons() appends the armor handles to the list it builds, while isLegendaryWeapon
 * answers by an item's class alone.
 */
package com.sysalix.voidscythe.registry;

import com.sysalix.voidscythe.access.LegendaryAccess;
import com.sysalix.voidscythe.item.AngelTrumpetItem;
import com.sysalix.voidscythe.item.ArcherBowItem;
import com.sysalix.voidscythe.item.AvalonItem;
import com.sysalix.voidscythe.item.BleachArmorItem;
import com.sysalix.voidscythe.item.BloodManipulationItem;
import com.sysalix.voidscythe.item.BlueFlameScytheItem;
import com.sysalix.voidscythe.item.CommandSealsItem;
import com.sysalix.voidscythe.item.DangaiTensaZangetsuItem;
import com.sysalix.voidscythe.item.DmcGunItem;
import com.sysalix.voidscythe.item.DmcMeleeWeaponItem;
import com.sysalix.voidscythe.item.EaItem;
import com.sysalix.voidscythe.item.EclipseKatanaItem;
import com.sysalix.voidscythe.item.ExcaliburItem;
import com.sysalix.voidscythe.item.ExplosionCondensationStaffItem;
import com.sysalix.voidscythe.item.FateSwordItem;
import com.sysalix.voidscythe.item.FavoriteMusicDiscItem;
import com.sysalix.voidscythe.item.FlyingThunderGodKunaiItem;
import com.sysalix.voidscythe.item.GaeBolgItem;
import com.sysalix.voidscythe.item.GateKeyItem;
import com.sysalix.voidscythe.item.GuraGuraNoMiItem;
import com.sysalix.voidscythe.item.HolyGrailItem;
import com.sysalix.voidscythe.item.HyorinmaruItem;
import com.sysalix.voidscythe.item.KingOfCursesItem;
import com.sysalix.voidscythe.item.LegendaryAbilityItem;
import com.sysalix.voidscythe.item.LosLobosItem;
import com.sysalix.voidscythe.item.ModuloYujiItem;
import com.sysalix.voidscythe.item.NineTailsChakraItem;
import com.sysalix.voidscythe.item.PrisonRealmItem;
import com.sysalix.voidscythe.item.ReawakenAbilityManifestItem;
import com.sysalix.voidscythe.item.ReawakenArmorMaterials;
import com.sysalix.voidscythe.item.ReawakenWeaponItem;
import com.sysalix.voidscythe.item.RuleBreakerItem;
import com.sysalix.voidscythe.item.RyujinJakkaItem;
import com.sysalix.voidscythe.item.SculkHeartItem;
import com.sysalix.voidscythe.item.SenbonzakuraItem;
import com.sysalix.voidscythe.item.ShirouWeaponItem;
import com.sysalix.voidscythe.item.SixEyesLimitlessItem;
import com.sysalix.voidscythe.item.SlimeSwordArmorItem;
import com.sysalix.voidscythe.item.VoidScytheItem;
import com.sysalix.voidscythe.item.YujiItadoriArmorItem;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Holder for static state only. Every field is a static final set during class initialization, and
 * Java runs those initializers top to bottom, so a field may only rely on fields declared above
 * it. Static helper methods can be called from any position.
 */
public final class ModItems {
    /**
     * Must stay the first static field. Every field below calls ITEMS.register while the class
     * initializes, so declaring this one lower would make those calls run on a null reference. The
     * namespace string prefixes every id, so "void_scythe" becomes voidscythe:void_scythe. ITEMS
     * only takes effect once it is registered with the mod event bus, and get() on any handle
     * below fails until the item registry event has run.
     */
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "voidscythe");

    /**
     * A fresh Item.Properties is built inside each supplier, so no two items share a builder. A
     * single Properties shared across lambdas would carry one item's chained settings into every
     * other item that used it. This entry chains m_41503_ with 2031 and then m_41486_.
     */
    public static final RegistryObject<Item> VOID_SCYTHE = ITEMS.register("void_scythe",
            () -> new VoidScytheItem(new Item.Properties().m_41503_(2031).m_41486_()));
    /**
     * Both this entry and EA chain m_41487_(1), m_41486_ and Rarity.EPIC. The Item.Properties
     * setters return the same builder, so the order of the chained calls does not change the
     * result.
     */
    public static final RegistryObject<Item> KEY_TO_GATE_OF_BABYLON = ITEMS.register("key_to_gate_of_babylon",
            () -> new GateKeyItem(new Item.Properties().m_41487_(1).m_41486_().m_41497_(Rarity.EPIC)));
    public static final RegistryObject<Item> EA = ITEMS.register("ea",
            () -> new EaItem(new Item.Properties().m_41487_(1).m_41486_().m_41497_(Rarity.EPIC)));
    /**
     * From here on, most entries pass an untouched Properties, which leaves every setting to the
     * item constructor or to the defaults.
     */
    public static final RegistryObject<Item> BLUE_FLAME_SCYTHE = ITEMS.register("blue_flame_scythe",
            () -> new BlueFlameScytheItem(new Item.Properties()));
    public static final RegistryObject<Item> ECLIPSE_KATANA = ITEMS.register("eclipse_katana",
            () -> new EclipseKatanaItem(new Item.Properties()));
    public static final RegistryObject<Item> EXCALIBUR = ITEMS.register("excalibur",
            () -> new ExcaliburItem(new Item.Properties()));
    /**
     * The constructor reference is used as the Supplier itself, so FlyingThunderGodKunaiItem must
     * offer a no-argument constructor and set up its own properties.
     */
    public static final RegistryObject<Item> FLYING_THUNDER_GOD_KUNAI = ITEMS.register("flying_thunder_god_kunai", FlyingThunderGodKunaiItem::new);
    public static final RegistryObject<Item> SIX_EYES_LIMITLESS = ITEMS.register("six_eyes_limitless",
            () -> new SixEyesLimitlessItem(new Item.Properties()));
    /**
     * King of Curses and Modulo Yuji are separate classes, each registered under its own id with a
     * bare Properties.
     */
    public static final RegistryObject<Item> KING_OF_CURSES = ITEMS.register("king_of_curses", () -> new KingOfCursesItem(new Item.Properties()));
    public static final RegistryObject<Item> MODULO_YUJI = ITEMS.register("modulo_yuji", () -> new ModuloYujiItem(new Item.Properties()));
    public static final RegistryObject<Item> NINE_TAILS_CHAKRA = ITEMS.register("nine_tails_chakra",
            () -> new NineTailsChakraItem(new Item.Properties()));
    public static final RegistryObject<Item> BLOOD_MANIPULATION = ITEMS.register("blood_manipulation",
            () -> new BloodManipulationItem(new Item.Properties()));
    /**
     * Uses the same class as BLOOD_MANIPULATION, told apart only by the extra true argument. Forge
     * runs each supplier once, so the two ids hold two separate item instances that never share
     * state through this file.
     */
    public static final RegistryObject<Item> DEATH_PAINTING_BLOOD_MANIPULATION = ITEMS.register("death_painting_blood_manipulation",
            () -> new BloodManipulationItem(new Item.Properties(), true));
    public static final RegistryObject<Item> GURA_GURA_NO_MI = ITEMS.register("gura_gura_no_mi",
            () -> new GuraGuraNoMiItem(new Item.Properties()));
    public static final RegistryObject<Item> SCULK_HEART = ITEMS.register("sculk_heart",
            () -> new SculkHeartItem(new Item.Properties()));
    /**
     * RYUJIN_JAKKA and ZANKA_NO_TACHI are one class under two Form values. This constructor takes
     * no Properties, so any Form-specific setup happens inside RyujinJakkaItem.
     */
    public static final RegistryObject<Item> RYUJIN_JAKKA = ITEMS.register("ryujin_jakka",
            () -> new RyujinJakkaItem(RyujinJakkaItem.Form.SHIKAI));
    public static final RegistryObject<Item> ZANKA_NO_TACHI = ITEMS.register("zanka_no_tachi",
            () -> new RyujinJakkaItem(RyujinJakkaItem.Form.BANKAI));
    /**
     * The four Senbonzakura ids below reuse one class with the SEALED, SHIKAI, BANKAI and SENKEI
     * forms. Each one is still a distinct registry entry with its own item instance.
     */
    public static final RegistryObject<Item> SENBONZAKURA = ITEMS.register("senbonzakura",
            () -> new SenbonzakuraItem(SenbonzakuraItem.Form.SEALED));
    public static final RegistryObject<Item> SENBONZAKURA_SHIKAI = ITEMS.register("senbonzakura_shikai",
            () -> new SenbonzakuraItem(SenbonzakuraItem.Form.SHIKAI));
    public static final RegistryObject<Item> SENBONZAKURA_BANKAI = ITEMS.register("senbonzakura_bankai",
            () -> new SenbonzakuraItem(SenbonzakuraItem.Form.BANKAI));
    public static final RegistryObject<Item> SENKEI_BLADE = ITEMS.register("senkei_blade",
            () -> new SenbonzakuraItem(SenbonzakuraItem.Form.SENKEI));
    /**
     * The two Hyorinmaru forms follow the same pattern: one class, with the Form constant as the
     * only difference between the ids.
     */
    public static final RegistryObject<Item> SHIKAI_HYORINMARU = ITEMS.register("shikai_hyorinmaru",
            () -> new HyorinmaruItem(HyorinmaruItem.Form.SHIKAI));
    public static final RegistryObject<Item> BANKAI_HYORINMARU = ITEMS.register("bankai_hyorinmaru",
            () -> new HyorinmaruItem(HyorinmaruItem.Form.BANKAI));
    public static final RegistryObject<Item> FAVORITE_MUSIC_DISC = ITEMS.register("favorite_music_disc",
            () -> new FavoriteMusicDiscItem(new Item.Properties()));
    /**
     * The four Shirou blades differ only in their Blade constant, and each still gets its own
     * fresh Properties.
     */
    public static final RegistryObject<Item> KANSHOU = ITEMS.register("kanshou",
            () -> new ShirouWeaponItem(ShirouWeaponItem.Blade.KANSHOU, new Item.Properties()));
    public static final RegistryObject<Item> BAKUYA = ITEMS.register("bakuya",
            () -> new ShirouWeaponItem(ShirouWeaponItem.Blade.BAKUYA, new Item.Properties()));
    public static final RegistryObject<Item> KANSHOU_OVEREDGE = ITEMS.register("kanshou_overedge",
            () -> new ShirouWeaponItem(ShirouWeaponItem.Blade.KANSHOU_OVEREDGE, new Item.Properties()));
    public static final RegistryObject<Item> BAKUYA_OVEREDGE = ITEMS.register("bakuya_overedge",
            () -> new ShirouWeaponItem(ShirouWeaponItem.Blade.BAKUYA_OVEREDGE, new Item.Properties()));
    /**
     * These five Fate items each have a dedicated class and pass a bare Properties.
     */
    public static final RegistryObject<Item> ARCHERS_BOW = ITEMS.register("archers_bow", () -> new ArcherBowItem(new Item.Properties()));
    public static final RegistryObject<Item> COMMAND_SEALS = ITEMS.register("command_seals", () -> new CommandSealsItem(new Item.Properties()));
    public static final RegistryObject<Item> GAE_BOLG = ITEMS.register("gae_bolg", () -> new GaeBolgItem(new Item.Properties()));
    public static final RegistryObject<Item> RULE_BREAKER = ITEMS.register("rule_breaker", () -> new RuleBreakerItem(new Item.Properties()));
    public static final RegistryObject<Item> AVALON = ITEMS.register("avalon", () -> new AvalonItem(new Item.Properties()));
    /**
     * Three ids share FateSwordItem and differ only in the two numeric arguments and the
     * description text. GRAM passes 21 and -2.35f, DURANDAL passes 20 and -2.05f, and DAINSLEIF
     * passes 20 and -2.15f. Adding another sword of this kind means another call with its own
     * values, not a new class.
     */
    public static final RegistryObject<Item> GRAM = ITEMS.register("gram",
            () -> new FateSwordItem(new Item.Properties(), 21, -2.35f, "A red-dragon slayer sword projected from the Gate."));
    public static final RegistryObject<Item> DURANDAL = ITEMS.register("durandal",
            () -> new FateSwordItem(new Item.Properties(), 20, -2.05f, "An unbreakable holy sword with piercing force."));
    public static final RegistryObject<Item> DAINSLEIF = ITEMS.register("dainsleif",
            () -> new FateSwordItem(new Item.Properties(), 20, -2.15f, "A cursed homing blade that weakens its target."));
    public static final RegistryObject<Item> HOLY_GRAIL = ITEMS.register("holy_grail", () -> new HolyGrailItem(new Item.Properties()));
    public static final RegistryObject<Item> EXPLOSION_CONDENSATION_STAFF = ITEMS.register("explosion_condensation_staff",
            () -> new ExplosionCondensationStaffItem(new Item.Properties()));
    /**
     * The fragment is a bare Item rather than a mod subclass. isLegendaryWeapon therefore returns
     * false for it, even though legendaryWeapons() includes its handle.
     */
    public static final RegistryObject<Item> PRISON_REALM_FRAGMENT = ITEMS.register("prison_realm_fragment",
            () -> new Item(new Item.Properties().m_41497_(Rarity.RARE).m_41486_()));
    /**
     * Prison Realm and Angel Trumpet set Rarity.EPIC only; m_41486_ is not chained on these two.
     */
    public static final RegistryObject<Item> PRISON_REALM = ITEMS.register("prison_realm",
            () -> new PrisonRealmItem(new Item.Properties().m_41497_(Rarity.EPIC)));
    public static final RegistryObject<Item> ANGEL_TRUMPET = ITEMS.register("angel_trumpet",
            () -> new AngelTrumpetItem(new Item.Properties().m_41497_(Rarity.EPIC)));
    /**
     * Routed through armor(), so ReawakenArmorMaterials.YUJI_ITADORI and YujiItadoriArmorItem are
     * only used if armorsEnabled() is true when the registry event runs the supplier. Otherwise
     * the id yuji_itadori_helmet holds a bare Item. The same holds for the other three Yuji
     * pieces.
     */
    public static final RegistryObject<Item> YUJI_ITADORI_HELMET = armor("yuji_itadori_helmet",
            () -> new YujiItadoriArmorItem(ReawakenArmorMaterials.YUJI_ITADORI, ArmorItem.Type.HELMET,
                    new Item.Properties().m_41486_().m_41497_(Rarity.EPIC)));
    public static final RegistryObject<Item> YUJI_ITADORI_CHESTPLATE = armor("yuji_itadori_chestplate",
            () -> new YujiItadoriArmorItem(ReawakenArmorMaterials.YUJI_ITADORI, ArmorItem.Type.CHESTPLATE,
                    new Item.Properties().m_41486_().m_41497_(Rarity.EPIC)));
    public static final RegistryObject<Item> YUJI_ITADORI_LEGGINGS = armor("yuji_itadori_leggings",
            () -> new YujiItadoriArmorItem(ReawakenArmorMaterials.YUJI_ITADORI, ArmorItem.Type.LEGGINGS,
                    new Item.Properties().m_41486_().m_41497_(Rarity.EPIC)));
    public static final RegistryObject<Item> YUJI_ITADORI_BOOTS = armor("yuji_itadori_boots",
            () -> new YujiItadoriArmorItem(ReawakenArmorMaterials.YUJI_ITADORI, ArmorItem.Type.BOOTS,
                    new Item.Properties().m_41486_().m_41497_(Rarity.EPIC)));
    /**
     * Each melee style passes a sound handle, a float and a ChatFormatting colour, and the floats
     * range from 8.0f up to 12.0f for the Sparda sword. The ModSounds field sits inside the
     * lambda, so it is read when this supplier runs during item registration, not when ModItems
     * initializes.
     */
    public static final RegistryObject<Item> YAMATO_SWORD = ITEMS.register("yamato_sword",
            () -> new DmcMeleeWeaponItem(DmcMeleeWeaponItem.Style.YAMATO, ModSounds.YAMATO_SWING1, 8.0f, ChatFormatting.AQUA));
    public static final RegistryObject<Item> RED_QUEEN_SWORD = ITEMS.register("red_queen_sword",
            () -> new DmcMeleeWeaponItem(DmcMeleeWeaponItem.Style.RED_QUEEN, ModSounds.DMC_RED_QUEEN_SWING, 8.0f, ChatFormatting.RED));
    public static final RegistryObject<Item> REBELLION_SWORD = ITEMS.register("rebellion_sword",
            () -> new DmcMeleeWeaponItem(DmcMeleeWeaponItem.Style.REBELLION, ModSounds.DMC_REBELLION_SWING, 9.0f, ChatFormatting.GRAY));
    public static final RegistryObject<Item> DEVIL_SWORD_DANTE_SWORD = ITEMS.register("devil_sword_dante_sword",
            () -> new DmcMeleeWeaponItem(DmcMeleeWeaponItem.Style.DEVIL_SWORD_DANTE, ModSounds.DMC_DEVIL_SWORD_DANTE_SWING, 11.0f, ChatFormatting.DARK_RED));
    public static final RegistryObject<Item> DEVIL_SWORD_SPARDA_SWORD = ITEMS.register("devil_sword_sparda_sword",
            () -> new DmcMeleeWeaponItem(DmcMeleeWeaponItem.Style.DEVIL_SWORD_SPARDA, ModSounds.DMC_DEVIL_SWORD_SPARDA_SWING, 12.0f, ChatFormatting.GOLD));
    /**
     * Each gun pairs a GunStyle with its own shot sound. No Properties are passed, so DmcGunItem
     * decides them, and the sound handle is read lazily in the same way as for the melee weapons.
     */
    public static final RegistryObject<Item> EBONY = ITEMS.register("ebony",
            () -> new DmcGunItem(DmcGunItem.GunStyle.EBONY, ModSounds.DMC_EBONY_SHOT));
    public static final RegistryObject<Item> IVORY = ITEMS.register("ivory",
            () -> new DmcGunItem(DmcGunItem.GunStyle.IVORY, ModSounds.DMC_IVORY_SHOT));
    public static final RegistryObject<Item> BLUE_ROSE = ITEMS.register("blue_rose",
            () -> new DmcGunItem(DmcGunItem.GunStyle.BLUE_ROSE, ModSounds.DMC_BLUE_ROSE_SHOT));
    public static final RegistryObject<Item> COYOTE_A = ITEMS.register("coyote_a",
            () -> new DmcGunItem(DmcGunItem.GunStyle.COYOTE_A, ModSounds.DMC_COYOTE_A_SHOT));
    public static final RegistryObject<Item> KALINA_ANN_I = ITEMS.register("kalina_ann_i",
            () -> new DmcGunItem(DmcGunItem.GunStyle.KALINA_ANN_I, ModSounds.DMC_KALINA_ANN_I_SHOT));
    public static final RegistryObject<Item> KALINA_ANN_II = ITEMS.register("kalina_ann_ii",
            () -> new DmcGunItem(DmcGunItem.GunStyle.KALINA_ANN_II, ModSounds.DMC_KALINA_ANN_II_SHOT));
    /**
     * Los Lobos the weapon has its own class, separate from the four outfit pieces that follow.
     */
    public static final RegistryObject<Item> LOS_LOBOS = ITEMS.register("los_lobos", () -> new LosLobosItem(new Item.Properties()));
    /**
     * The four outfit pieces call ITEMS.register directly instead of armor(), so they are always
     * built as BleachArmorItem, whatever armorsEnabled() returns; only their listing in
     * legendaryWeapons() depends on it. They share m_41503_(1120), Rarity.EPIC and the string key
     * "los_lobos_outfit".
     */
    public static final RegistryObject<Item> LOS_LOBOS_OUTFIT_HELMET = ITEMS.register("los_lobos_outfit_helmet",
            () -> new BleachArmorItem(ReawakenArmorMaterials.LOS_LOBOS, ArmorItem.Type.HELMET,
                    new Item.Properties().m_41503_(1120).m_41486_().m_41497_(Rarity.EPIC), "los_lobos_outfit"));
    public static final RegistryObject<Item> LOS_LOBOS_OUTFIT_CHESTPLATE = ITEMS.register("los_lobos_outfit_chestplate",
            () -> new BleachArmorItem(ReawakenArmorMaterials.LOS_LOBOS, ArmorItem.Type.CHESTPLATE,
                    new Item.Properties().m_41503_(1120).m_41486_().m_41497_(Rarity.EPIC), "los_lobos_outfit"));
    public static final RegistryObject<Item> LOS_LOBOS_OUTFIT_LEGGINGS = ITEMS.register("los_lobos_outfit_leggings",
            () -> new BleachArmorItem(ReawakenArmorMaterials.LOS_LOBOS, ArmorItem.Type.LEGGINGS,
                    new Item.Properties().m_41503_(1120).m_41486_().m_41497_(Rarity.EPIC), "los_lobos_outfit"));
    public static final RegistryObject<Item> LOS_LOBOS_OUTFIT_BOOTS = ITEMS.register("los_lobos_outfit_boots",
            () -> new BleachArmorItem(ReawakenArmorMaterials.LOS_LOBOS, ArmorItem.Type.BOOTS,
                    new Item.Properties().m_41503_(1120).m_41486_().m_41497_(Rarity.EPIC), "los_lobos_outfit"));
    /**
     * weapon() hides the supplier, so each of these ids becomes a ReawakenWeaponItem built from
     * its Style constant alone.
     */
    public static final RegistryObject<Item> MURCIELAGO = weapon("murcielago", ReawakenWeaponItem.Style.MURCIELAGO);
    public static final RegistryObject<Item> LANZA_DEL_RELAMPAGO = weapon("lanza_del_relampago", ReawakenWeaponItem.Style.LANZA_DEL_RELAMPAGO);
    public static final RegistryObject<Item> SLIME_SWORD = weapon("slime_sword", ReawakenWeaponItem.Style.SLIME_SWORD);
    /**
     * The slime armor set chains m_41503_(1024) and m_41486_ but sets no rarity, unlike the
     * BleachArmorItem sets below.
     */
    public static final RegistryObject<Item> SLIME_SWORD_HELMET = armor("slime_sword_helmet",
            () -> new SlimeSwordArmorItem(ReawakenArmorMaterials.SLIME_SWORD, ArmorItem.Type.HELMET, new Item.Properties().m_41503_(1024).m_41486_()));
    public static final RegistryObject<Item> SLIME_SWORD_CHESTPLATE = armor("slime_sword_chestplate",
            () -> new SlimeSwordArmorItem(ReawakenArmorMaterials.SLIME_SWORD, ArmorItem.Type.CHESTPLATE, new Item.Properties().m_41503_(1024).m_41486_()));
    public static final RegistryObject<Item> SLIME_SWORD_LEGGINGS = armor("slime_sword_leggings",
            () -> new SlimeSwordArmorItem(ReawakenArmorMaterials.SLIME_SWORD, ArmorItem.Type.LEGGINGS, new Item.Properties().m_41503_(1024).m_41486_()));
    public static final RegistryObject<Item> SLIME_SWORD_BOOTS = armor("slime_sword_boots",
            () -> new SlimeSwordArmorItem(ReawakenArmorMaterials.SLIME_SWORD, ArmorItem.Type.BOOTS, new Item.Properties().m_41503_(1024).m_41486_()));
    /**
     * BleachArmorItem is reused for several sets, told apart by the material constant and the
     * trailing string key. The value given to m_41503_ changes per set: 1120 for Vergil, Speed
     * Vizard and Bankai Ichigo, 1180 for Gilgamesh, 1200 for Hyorinmaru, 1280 for Dangai and 1400
     * for Mugetsu.
     */
    public static final RegistryObject<Item> VERGIL_ARMOR_HELMET = armor("vergil_armor_helmet",
            () -> new BleachArmorItem(ReawakenArmorMaterials.VERGIL, ArmorItem.Type.HELMET,
                    new Item.Properties().m_41503_(1120).m_41486_().m_41497_(Rarity.EPIC), "vergil"));
    public static final RegistryObject<Item> VERGIL_ARMOR_CHESTPLATE = armor("vergil_armor_chestplate",
            () -> new BleachArmorItem(ReawakenArmorMaterials.VERGIL, ArmorItem.Type.CHESTPLATE,
                    new Item.Properties().m_41503_(1120).m_41486_().m_41497_(Rarity.EPIC), "vergil"));
    public static final RegistryObject<Item> VERGIL_ARMOR_LEGGINGS = armor("vergil_armor_leggings",
            () -> new BleachArmorItem(ReawakenArmorMaterials.VERGIL, ArmorItem.Type.LEGGINGS,
                    new Item.Properties().m_41503_(1120).m_41486_().m_41497_(Rarity.EPIC), "vergil"));
    public static final RegistryObject<Item> VERGIL_ARMOR_BOOTS = armor("vergil_armor_boots",
            () -> new BleachArmorItem(ReawakenArmorMaterials.VERGIL, ArmorItem.Type.BOOTS,
                    new Item.Properties().m_41503_(1120).m_41486_().m_41497_(Rarity.EPIC), "vergil"));
    /**
     * The Gilgamesh set has the same shape as Vergil's, with its own material, the key "gilgamesh"
     * and 1180 passed to m_41503_.
     */
    public static final RegistryObject<Item> GILGAMESH_ARMOR_HELMET = armor("gilgamesh_armor_helmet",
            () -> new BleachArmorItem(ReawakenArmorMaterials.GILGAMESH, ArmorItem.Type.HELMET,
                    new Item.Properties().m_41503_(1180).m_41486_().m_41497_(Rarity.EPIC), "gilgamesh"));
    public static final RegistryObject<Item> GILGAMESH_ARMOR_CHESTPLATE = armor("gilgamesh_armor_chestplate",
            () -> new BleachArmorItem(ReawakenArmorMaterials.GILGAMESH, ArmorItem.Type.CHESTPLATE,
                    new Item.Properties().m_41503_(1180).m_41486_().m_41497_(Rarity.EPIC), "gilgamesh"));
    public static final RegistryObject<Item> GILGAMESH_ARMOR_LEGGINGS = armor("gilgamesh_armor_leggings",
            () -> new BleachArmorItem(ReawakenArmorMaterials.GILGAMESH, ArmorItem.Type.LEGGINGS,
                    new Item.Properties().m_41503_(1180).m_41486_().m_41497_(Rarity.EPIC), "gilgamesh"));
    public static final RegistryObject<Item> GILGAMESH_ARMOR_BOOTS = armor("gilgamesh_armor_boots",
            () -> new BleachArmorItem(ReawakenArmorMaterials.GILGAMESH, ArmorItem.Type.BOOTS,
                    new Item.Properties().m_41503_(1180).m_41486_().m_41497_(Rarity.EPIC), "gilgamesh"));
    /**
     * The Speed Vizard set repeats the Vergil pattern with its own material and the key
     * "speed_vizard".
     */
    public static final RegistryObject<Item> SPEED_VIZARD_HELMET = armor("speed_vizard_helmet",
            () -> new BleachArmorItem(ReawakenArmorMaterials.SPEED_VIZARD, ArmorItem.Type.HELMET,
                    new Item.Properties().m_41503_(1120).m_41486_().m_41497_(Rarity.EPIC), "speed_vizard"));
    public static final RegistryObject<Item> SPEED_VIZARD_CHESTPLATE = armor("speed_vizard_chestplate",
            () -> new BleachArmorItem(ReawakenArmorMaterials.SPEED_VIZARD, ArmorItem.Type.CHESTPLATE,
                    new Item.Properties().m_41503_(1120).m_41486_().m_41497_(Rarity.EPIC), "speed_vizard"));
    public static final RegistryObject<Item> SPEED_VIZARD_LEGGINGS = armor("speed_vizard_leggings",
            () -> new BleachArmorItem(ReawakenArmorMaterials.SPEED_VIZARD, ArmorItem.Type.LEGGINGS,
                    new Item.Properties().m_41503_(1120).m_41486_().m_41497_(Rarity.EPIC), "speed_vizard"));
    public static final RegistryObject<Item> SPEED_VIZARD_BOOTS = armor("speed_vizard_boots",
            () -> new BleachArmorItem(ReawakenArmorMaterials.SPEED_VIZARD, ArmorItem.Type.BOOTS,
                    new Item.Properties().m_41503_(1120).m_41486_().m_41497_(Rarity.EPIC), "speed_vizard"));
    /**
     * Two HELMET pieces share the HYORINMARU material but carry different string keys, and the
     * three wing pieces share a third key, "hyorinmaru_bankai". The key is therefore not always
     * the material name, and it may repeat across slots.
     */
    public static final RegistryObject<Item> HYORINMARU_HOLLOW_MASK = armor("hyorinmaru_hollow_mask",
            () -> new BleachArmorItem(ReawakenArmorMaterials.HYORINMARU, ArmorItem.Type.HELMET,
                    new Item.Properties().m_41503_(1200).m_41486_().m_41497_(Rarity.EPIC), "hyorinmaru_hollow_mask"));
    public static final RegistryObject<Item> HYORINMARU_BANKAI_HELMET = armor("hyorinmaru_bankai_helmet",
            () -> new BleachArmorItem(ReawakenArmorMaterials.HYORINMARU, ArmorItem.Type.HELMET,
                    new Item.Properties().m_41503_(1200).m_41486_().m_41497_(Rarity.EPIC), "hyorinmaru_bankai_helmet"));
    public static final RegistryObject<Item> HYORINMARU_WINGS_CHESTPLATE = armor("hyorinmaru_wings_chestplate",
            () -> new BleachArmorItem(ReawakenArmorMaterials.HYORINMARU, ArmorItem.Type.CHESTPLATE,
                    new Item.Properties().m_41503_(1200).m_41486_().m_41497_(Rarity.EPIC), "hyorinmaru_bankai"));
    public static final RegistryObject<Item> HYORINMARU_WINGS_LEGGINGS = armor("hyorinmaru_wings_leggings",
            () -> new BleachArmorItem(ReawakenArmorMaterials.HYORINMARU, ArmorItem.Type.LEGGINGS,
                    new Item.Properties().m_41503_(1200).m_41486_().m_41497_(Rarity.EPIC), "hyorinmaru_bankai"));
    public static final RegistryObject<Item> HYORINMARU_WINGS_BOOTS = armor("hyorinmaru_wings_boots",
            () -> new BleachArmorItem(ReawakenArmorMaterials.HYORINMARU, ArmorItem.Type.BOOTS,
                    new Item.Properties().m_41503_(1200).m_41486_().m_41497_(Rarity.EPIC), "hyorinmaru_bankai"));
    /**
     * These are partial sets. Bankai Ichigo has only a chestplate, and Shinigami only leggings and
     * boots. The Shinigami pieces pass different values to m_41503_, 880 for the pants and 780 for
     * the sandals, and use Rarity.RARE.
     */
    public static final RegistryObject<Item> BANKAI_ICHIGO_CHESTPLATE = armor("bankai_ichigo_chestplate",
            () -> new BleachArmorItem(ReawakenArmorMaterials.BANKAI_ICHIGO, ArmorItem.Type.CHESTPLATE,
                    new Item.Properties().m_41503_(1120).m_41486_().m_41497_(Rarity.EPIC), "bankai_ichigo"));
    public static final RegistryObject<Item> SHINIGAMI_PANTS = armor("shinigami_pants",
            () -> new BleachArmorItem(ReawakenArmorMaterials.SHINIGAMI, ArmorItem.Type.LEGGINGS,
                    new Item.Properties().m_41503_(880).m_41486_().m_41497_(Rarity.RARE), "shinigami"));
    public static final RegistryObject<Item> SHINIGAMI_SANDALS = armor("shinigami_sandals",
            () -> new BleachArmorItem(ReawakenArmorMaterials.SHINIGAMI, ArmorItem.Type.BOOTS,
                    new Item.Properties().m_41503_(780).m_41486_().m_41497_(Rarity.RARE), "shinigami"));
    /**
     * The Dangai and Mugetsu sets are full four-slot sets routed through armor(), keyed "dangai"
     * and "mugetsu".
     */
    public static final RegistryObject<Item> DANGAI_HELMET = armor("dangai_helmet",
            () -> new BleachArmorItem(ReawakenArmorMaterials.DANGAI, ArmorItem.Type.HELMET,
                    new Item.Properties().m_41503_(1280).m_41486_().m_41497_(Rarity.EPIC), "dangai"));
    public static final RegistryObject<Item> DANGAI_CHESTPLATE = armor("dangai_chestplate",
            () -> new BleachArmorItem(ReawakenArmorMaterials.DANGAI, ArmorItem.Type.CHESTPLATE,
                    new Item.Properties().m_41503_(1280).m_41486_().m_41497_(Rarity.EPIC), "dangai"));
    public static final RegistryObject<Item> DANGAI_LEGGINGS = armor("dangai_leggings",
            () -> new BleachArmorItem(ReawakenArmorMaterials.DANGAI, ArmorItem.Type.LEGGINGS,
                    new Item.Properties().m_41503_(1280).m_41486_().m_41497_(Rarity.EPIC), "dangai"));
    public static final RegistryObject<Item> DANGAI_BOOTS = armor("dangai_boots",
            () -> new BleachArmorItem(ReawakenArmorMaterials.DANGAI, ArmorItem.Type.BOOTS,
                    new Item.Properties().m_41503_(1280).m_41486_().m_41497_(Rarity.EPIC), "dangai"));
    public static final RegistryObject<Item> MUGETSU_HELMET = armor("mugetsu_helmet",
            () -> new BleachArmorItem(ReawakenArmorMaterials.MUGETSU, ArmorItem.Type.HELMET,
                    new Item.Properties().m_41503_(1400).m_41486_().m_41497_(Rarity.EPIC), "mugetsu"));
    public static final RegistryObject<Item> MUGETSU_CHESTPLATE = armor("mugetsu_chestplate",
            () -> new BleachArmorItem(ReawakenArmorMaterials.MUGETSU, ArmorItem.Type.CHESTPLATE,
                    new Item.Properties().m_41503_(1400).m_41486_().m_41497_(Rarity.EPIC), "mugetsu"));
    public static final RegistryObject<Item> MUGETSU_LEGGINGS = armor("mugetsu_leggings",
            () -> new BleachArmorItem(ReawakenArmorMaterials.MUGETSU, ArmorItem.Type.LEGGINGS,
                    new Item.Properties().m_41503_(1400).m_41486_().m_41497_(Rarity.EPIC), "mugetsu"));
    public static final RegistryObject<Item> MUGETSU_BOOTS = armor("mugetsu_boots",
            () -> new BleachArmorItem(ReawakenArmorMaterials.MUGETSU, ArmorItem.Type.BOOTS,
                    new Item.Properties().m_41503_(1400).m_41486_().m_41497_(Rarity.EPIC), "mugetsu"));
    /**
     * A second run of weapon() registrations. Each Style constant used here has to exist in
     * ReawakenWeaponItem.Style, or this class will not compile.
     */
    public static final RegistryObject<Item> LUNAR_BLADE = weapon("lunar_blade", ReawakenWeaponItem.Style.LUNAR_BLADE);
    public static final RegistryObject<Item> REI_GREATSWORD = weapon("rei_greatsword", ReawakenWeaponItem.Style.REI_GREATSWORD);
    public static final RegistryObject<Item> INVERTED_ZANGETSU_SHIKAI = weapon("inverted_zangetsu_shikai", ReawakenWeaponItem.Style.INVERTED_ZANGETSU_SHIKAI);
    public static final RegistryObject<Item> INVERTED_TENSA_ZANGETSU = weapon("inverted_tensa_zangetsu", ReawakenWeaponItem.Style.INVERTED_TENSA_ZANGETSU);
    /**
     * Like the kunai, this id uses a constructor reference as its supplier, so
     * DangaiTensaZangetsuItem needs a no-argument constructor.
     */
    public static final RegistryObject<Item> DANGAI_TENSA_ZANGETSU = ITEMS.register("dangai_tensa_zangetsu", DangaiTensaZangetsuItem::new);
    public static final RegistryObject<Item> KYOKA_SUIGETSU = weapon("kyoka_suigetsu", ReawakenWeaponItem.Style.KYOKA_SUIGETSU);
    public static final RegistryObject<Item> PANTERA = weapon("pantera", ReawakenWeaponItem.Style.PANTERA);
    public static final RegistryObject<Item> TIBURON = weapon("tiburon", ReawakenWeaponItem.Style.TIBURON);
    public static final RegistryObject<Item> BOOK_OF_END = weapon("book_of_end", ReawakenWeaponItem.Style.BOOK_OF_END);
    public static final RegistryObject<Item> CROSS_OF_SCAFFOLD = weapon("cross_of_scaffold", ReawakenWeaponItem.Style.CROSS_OF_SCAFFOLD);
    /**
     * The numbered variants (_2, _3) are separate ids with separate Style constants, not states of
     * the base item.
     */
    public static final RegistryObject<Item> CROSS_OF_SCAFFOLD_2 = weapon("cross_of_scaffold_2", ReawakenWeaponItem.Style.CROSS_OF_SCAFFOLD_2);
    public static final RegistryObject<Item> CROSS_OF_SCAFFOLD_3 = weapon("cross_of_scaffold_3", ReawakenWeaponItem.Style.CROSS_OF_SCAFFOLD_3);
    public static final RegistryObject<Item> JACKPOT_KNUCKLE = weapon("jackpot_knuckle", ReawakenWeaponItem.Style.JACKPOT_KNUCKLE);
    public static final RegistryObject<Item> LUPIN_CLAW = weapon("lupin_claw", ReawakenWeaponItem.Style.LUPIN_CLAW);
    public static final RegistryObject<Item> LUPIN_RIFLE = weapon("lupin_rifle", ReawakenWeaponItem.Style.LUPIN_RIFLE);
    public static final RegistryObject<Item> WUKONG_STAFF = weapon("wukong_staff", ReawakenWeaponItem.Style.WUKONG_STAFF);
    public static final RegistryObject<Item> WUKONG_STAFF_2 = weapon("wukong_staff_2", ReawakenWeaponItem.Style.WUKONG_STAFF_2);
    public static final RegistryObject<Item> WUKONG_STAFF_3 = weapon("wukong_staff_3", ReawakenWeaponItem.Style.WUKONG_STAFF_3);
    public static final RegistryObject<Item> BRAZO_RIGHT_ARM = weapon("brazo_right_arm", ReawakenWeaponItem.Style.BRAZO_RIGHT_ARM);
    public static final RegistryObject<Item> BRAZO_RIGHT_ARM_2 = weapon("brazo_right_arm_2", ReawakenWeaponItem.Style.BRAZO_RIGHT_ARM_2);
    public static final RegistryObject<Item> BRAZO_RIGHT_ARM_3 = weapon("brazo_right_arm_3", ReawakenWeaponItem.Style.BRAZO_RIGHT_ARM_3);
    public static final RegistryObject<Item> VENUZDONOA = weapon("venuzdonoa", ReawakenWeaponItem.Style.VENUZDONOA);
    /**
     * The Schrift entries all follow one pattern: one id per Style constant, with no extra
     * arguments.
     */
    public static final RegistryObject<Item> THUNDER_SCHRIFT = weapon("thunder_schrift", ReawakenWeaponItem.Style.THUNDER_SCHRIFT);
    public static final RegistryObject<Item> HEAT_SCHRIFT = weapon("heat_schrift", ReawakenWeaponItem.Style.HEAT_SCHRIFT);
    public static final RegistryObject<Item> IRON_SCHRIFT = weapon("iron_schrift", ReawakenWeaponItem.Style.IRON_SCHRIFT);
    public static final RegistryObject<Item> FEAR_SCHRIFT = weapon("fear_schrift", ReawakenWeaponItem.Style.FEAR_SCHRIFT);
    public static final RegistryObject<Item> BALANCE_SCHRIFT = weapon("balance_schrift", ReawakenWeaponItem.Style.BALANCE_SCHRIFT);
    public static final RegistryObject<Item> COMPULSORY_SCHRIFT = weapon("compulsory_schrift", ReawakenWeaponItem.Style.COMPULSORY_SCHRIFT);
    public static final RegistryObject<Item> GLUTTON_SCHRIFT = weapon("glutton_schrift", ReawakenWeaponItem.Style.GLUTTON_SCHRIFT);
    public static final RegistryObject<Item> OVERKILL_SCHRIFT = weapon("overkill_schrift", ReawakenWeaponItem.Style.OVERKILL_SCHRIFT);
    public static final RegistryObject<Item> QUESTION_SCHRIFT = weapon("question_schrift", ReawakenWeaponItem.Style.QUESTION_SCHRIFT);
    public static final RegistryObject<Item> THE_X_AXIS = weapon("the_x_axis", ReawakenWeaponItem.Style.THE_X_AXIS);
    public static final RegistryObject<Item> X_AXIS_GUN = weapon("x_axis_gun", ReawakenWeaponItem.Style.X_AXIS_GUN);
    public static final RegistryObject<Item> VISIONARY_SCHRIFT = weapon("visionary_schrift", ReawakenWeaponItem.Style.VISIONARY_SCHRIFT);
    public static final RegistryObject<Item> ZOMBIE_SCHRIFT = weapon("zombie_schrift", ReawakenWeaponItem.Style.ZOMBIE_SCHRIFT);
    public static final RegistryObject<Item> SHUNKO_GLOVES = weapon("shunko_gloves", ReawakenWeaponItem.Style.SHUNKO_GLOVES);
    public static final RegistryObject<Item> LEGACY_QUINCY_CROSS = weapon("legacy_quincy_cross", ReawakenWeaponItem.Style.LEGACY_QUINCY_CROSS);
    /**
     * The four manifest ids share ReawakenAbilityManifestItem and differ only by ManifestType,
     * without passing Properties.
     */
    public static final RegistryObject<Item> CERO_MANIFEST = ITEMS.register("cero_manifest",
            () -> new ReawakenAbilityManifestItem(ReawakenAbilityManifestItem.ManifestType.CERO));
    public static final RegistryObject<Item> GRAN_REY_CERO_MANIFEST = ITEMS.register("gran_rey_cero_manifest",
            () -> new ReawakenAbilityManifestItem(ReawakenAbilityManifestItem.ManifestType.GRAN_REY_CERO));
    public static final RegistryObject<Item> BALA_MANIFEST = ITEMS.register("bala_manifest",
            () -> new ReawakenAbilityManifestItem(ReawakenAbilityManifestItem.ManifestType.BALA));
    public static final RegistryObject<Item> SONIDO_MANIFEST = ITEMS.register("sonido_manifest",
            () -> new ReawakenAbilityManifestItem(ReawakenAbilityManifestItem.ManifestType.SONIDO));

    /**
     * Builds a new list on every call, so a caller may change it without affecting later calls.
     * List.of returns an immutable list that also rejects null elements, so it is copied into an
     * ArrayList before the armor handles can be appended. Only handles are collected and none is
     * resolved with get(), so building the list does not need the registry event to have run,
     * though resolving its entries before then would fail. The weapon entries come first, then the
     * armor.
     */
    public static List<RegistryObject<Item>> legendaryWeapons() {
        List<RegistryObject<Item>> items = new ArrayList<>(List.of(
                VOID_SCYTHE, KEY_TO_GATE_OF_BABYLON, EA, BLUE_FLAME_SCYTHE, ECLIPSE_KATANA, EXCALIBUR, FLYING_THUNDER_GOD_KUNAI, SIX_EYES_LIMITLESS,
                KING_OF_CURSES, MODULO_YUJI, NINE_TAILS_CHAKRA, BLOOD_MANIPULATION, DEATH_PAINTING_BLOOD_MANIPULATION, GURA_GURA_NO_MI, SCULK_HEART,
                RYUJIN_JAKKA, ZANKA_NO_TACHI, SENBONZAKURA, SENBONZAKURA_SHIKAI, SENBONZAKURA_BANKAI, SENKEI_BLADE, SHIKAI_HYORINMARU, BANKAI_HYORINMARU,
                FAVORITE_MUSIC_DISC, KANSHOU, BAKUYA, KANSHOU_OVEREDGE, BAKUYA_OVEREDGE, ARCHERS_BOW, COMMAND_SEALS, GAE_BOLG, RULE_BREAKER, AVALON,
                GRAM, DURANDAL, DAINSLEIF, HOLY_GRAIL, EXPLOSION_CONDENSATION_STAFF, PRISON_REALM_FRAGMENT, PRISON_REALM, ANGEL_TRUMPET, YAMATO_SWORD,
                RED_QUEEN_SWORD, REBELLION_SWORD, DEVIL_SWORD_DANTE_SWORD, DEVIL_SWORD_SPARDA_SWORD, EBONY, IVORY, BLUE_ROSE, COYOTE_A, KALINA_ANN_I,
                KALINA_ANN_II, LOS_LOBOS, MURCIELAGO, LANZA_DEL_RELAMPAGO, SLIME_SWORD, LUNAR_BLADE, REI_GREATSWORD, INVERTED_ZANGETSU_SHIKAI,
                INVERTED_TENSA_ZANGETSU, DANGAI_TENSA_ZANGETSU, KYOKA_SUIGETSU, PANTERA, TIBURON, BOOK_OF_END, CROSS_OF_SCAFFOLD, CROSS_OF_SCAFFOLD_2,
                CROSS_OF_SCAFFOLD_3, JACKPOT_KNUCKLE, LUPIN_CLAW, LUPIN_RIFLE, WUKONG_STAFF, WUKONG_STAFF_2, WUKONG_STAFF_3, BRAZO_RIGHT_ARM,
                BRAZO_RIGHT_ARM_2, BRAZO_RIGHT_ARM_3, VENUZDONOA, THUNDER_SCHRIFT, HEAT_SCHRIFT, IRON_SCHRIFT, FEAR_SCHRIFT, BALANCE_SCHRIFT,
                COMPULSORY_SCHRIFT, GLUTTON_SCHRIFT, OVERKILL_SCHRIFT, QUESTION_SCHRIFT, THE_X_AXIS, X_AXIS_GUN, VISIONARY_SCHRIFT, ZOMBIE_SCHRIFT,
                SHUNKO_GLOVES, LEGACY_QUINCY_CROSS, CERO_MANIFEST, GRAN_REY_CERO_MANIFEST, BALA_MANIFEST, SONIDO_MANIFEST
        ));
        // armorsEnabled() is checked on each call rather than cached. When it returns true, 40
        // armor handles are appended: ten groups with 4, 4, 4, 4, 4, 5, 4, 3, 4 and 4 entries.
        // When it returns false, the placeholder ids still exist in the registry but are left out
        // of the list.
        if (armorsEnabled()) {
            items.addAll(List.of(
                    YUJI_ITADORI_HELMET, YUJI_ITADORI_CHESTPLATE, YUJI_ITADORI_LEGGINGS, YUJI_ITADORI_BOOTS,
                    SLIME_SWORD_HELMET, SLIME_SWORD_CHESTPLATE, SLIME_SWORD_LEGGINGS, SLIME_SWORD_BOOTS,
                    VERGIL_ARMOR_HELMET, VERGIL_ARMOR_CHESTPLATE, VERGIL_ARMOR_LEGGINGS, VERGIL_ARMOR_BOOTS,
                    GILGAMESH_ARMOR_HELMET, GILGAMESH_ARMOR_CHESTPLATE, GILGAMESH_ARMOR_LEGGINGS, GILGAMESH_ARMOR_BOOTS,
                    SPEED_VIZARD_HELMET, SPEED_VIZARD_CHESTPLATE, SPEED_VIZARD_LEGGINGS, SPEED_VIZARD_BOOTS,
                    HYORINMARU_HOLLOW_MASK, HYORINMARU_BANKAI_HELMET, HYORINMARU_WINGS_CHESTPLATE, HYORINMARU_WINGS_LEGGINGS, HYORINMARU_WINGS_BOOTS,
                    LOS_LOBOS_OUTFIT_HELMET, LOS_LOBOS_OUTFIT_CHESTPLATE, LOS_LOBOS_OUTFIT_LEGGINGS, LOS_LOBOS_OUTFIT_BOOTS,
                    BANKAI_ICHIGO_CHESTPLATE, SHINIGAMI_PANTS, SHINIGAMI_SANDALS,
                    DANGAI_HELMET, DANGAI_CHESTPLATE, DANGAI_LEGGINGS, DANGAI_BOOTS,
                    MUGETSU_HELMET, MUGETSU_CHESTPLATE, MUGETSU_LEGGINGS, MUGETSU_BOOTS
            ));
        }
        return items;
    }

    /**
     * Looks only at the runtime class, so a null item returns false through instanceof. Any bare
     * Item, such as a placeholder armor piece or PRISON_REALM_FRAGMENT, also gives false. Any
     * subclass of LegendaryAbilityItem gives true even when it is missing from legendaryWeapons().
     */
    public static boolean isLegendaryWeapon(Item item) {
        return item instanceof LegendaryAbilityItem;
    }

    /**
     * The style is captured in the supplier, and no Properties are supplied from here. Because the
     * helper calls ITEMS.register, it may only run after ITEMS is set, which the field order
     * guarantees for every caller in this class.
     */
    private static RegistryObject<Item> weapon(String name, ReawakenWeaponItem.Style style) {
        return ITEMS.register(name, () -> new ReawakenWeaponItem(style));
    }

    /**
     * Reads LegendaryAccess.isRestrictedBuild() afresh on every call. armor() reads it when the
     * registry event runs each supplier, while legendaryWeapons() reads it when called, so the two
     * agree only if that flag stays the same between those moments.
     */
    public static boolean armorsEnabled() {
        return !LegendaryAccess.isRestrictedBuild();
    }

    // In restricted builds the armor ids stay registered as plain placeholder items.
    private static RegistryObject<Item> armor(String name, Supplier<? extends Item> item) {
        // The armor supplier is held unevaluated and only called in the enabled branch, so in the
        // other case its armor class is never constructed and its material constant is never read.
        // The placeholder gets a default Properties with no rarity and no m_41486_.
        return ITEMS.register(name, () -> armorsEnabled() ? item.get() : new Item(new Item.Properties()));
    }

    /**
     * Private so the class can only act as a static holder and is never instantiated.
     */
    private ModItems() {
    }
}
