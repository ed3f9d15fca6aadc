/*
 * Maps the item names the quavivel code uses onto RegistryObjects registered in V6Items. Each
 * field is a reference copy, so get() on it and on the V6Items field return the same Item, and
 * nothing is registered here. Several names near the top differ from their V6Items field, so trace
 * those by the right-hand side. Every field is RegistryObject<Item>, so each V6Items field used
 * must be declared RegistryObject<Item> or raw.
 */
package net.quavivel.init;

import com.sysalix.voidscythe.v6.registry.V6Items;

import net.minecraft.world.item.Item;
import net.minecraftforge.registries.RegistryObject;

public final class ModItems
{
    /**
     * The seven elemental names point at V6Items fields that carry a NYDO_ prefix and a _COMPAT
     * suffix.
     */
    public static final RegistryObject<Item> NINJUTSU = V6Items.NYDO_NINJUTSU_COMPAT;
    public static final RegistryObject<Item> KATON = V6Items.NYDO_KATON_COMPAT;
    public static final RegistryObject<Item> SUITON = V6Items.NYDO_SUITON_COMPAT;
    public static final RegistryObject<Item> RAITON = V6Items.NYDO_RAITON_COMPAT;
    public static final RegistryObject<Item> FUTON = V6Items.NYDO_FUTON_COMPAT;
    public static final RegistryObject<Item> DOTON = V6Items.NYDO_DOTON_COMPAT;
    public static final RegistryObject<Item> SENJUTSU = V6Items.NYDO_SENJUTSU_COMPAT;

    /**
     * SHARINGAN_HELMET is V6Items.BASE_SHARINGAN; the three MANGEKYO helmet fields are
     * AMATERASU_MANGEKYO, KAMUI_MANGEKYO and ETERNAL_MANGEKYO.
     */
    public static final RegistryObject<Item> SHARINGAN_HELMET = V6Items.BASE_SHARINGAN;
    public static final RegistryObject<Item> MANGEKYO_SHARINGAN_HELMET = V6Items.AMATERASU_MANGEKYO;
    public static final RegistryObject<Item> MANGEKYO_SHARINGAN_OBITO_HELMET = V6Items.KAMUI_MANGEKYO;
    public static final RegistryObject<Item> MANGEKYO_SHARINGAN_ETERNAL_HELMET = V6Items.ETERNAL_MANGEKYO;
    public static final RegistryObject<Item> RINNEGAN_HELMET = V6Items.RINNEGAN;
    /**
     * AKATSUKI_ROBE_BODY is V6Items.AKATSUKI_CLOAK, a different name from the AKATSUKI_ROBE_HELMET
     * and AKATSUKI_ROBE_OLDBODY fields further down.
     */
    public static final RegistryObject<Item> AKATSUKI_ROBE_BODY = V6Items.AKATSUKI_CLOAK;
    /**
     * ItemAsuraCanon's nested EntityMissile is the entity type ModEntities copies as
     * ASURA_CANON_MISSILE.
     */
    public static final RegistryObject<Item> ASURA_CANON = V6Items.ASURA_CANON;
    /**
     * In V6Items these are ASURA_PATH_ARMOR, RINNEGAN_BODY and RINNEGAN_LEGS.
     */
    public static final RegistryObject<Item> ASURAPATHARMORBODY = V6Items.ASURA_PATH_ARMOR;
    public static final RegistryObject<Item> RINNEGANBODY = V6Items.RINNEGAN_BODY;
    public static final RegistryObject<Item> RINNEGANLEGS = V6Items.RINNEGAN_LEGS;
    public static final RegistryObject<Item> SIX_PATH_SENJUTSU = V6Items.SIX_PATH_SENJUTSU;

    public static final RegistryObject<Item> SAGE_STAFF = V6Items.SAGE_STAFF;
    public static final RegistryObject<Item> TOTSUKA_SWORD = V6Items.TOTSUKA_SWORD;
    public static final RegistryObject<Item> YATA_MIRROR = V6Items.YATA_MIRROR;
    public static final RegistryObject<Item> SHISUI_DRILL = V6Items.SHISUI_DRILL;

    public static final RegistryObject<Item> SUSANOO_CROSSBOW = V6Items.SUSANOO_CROSSBOW;

    public static final RegistryObject<Item> KRIS_BLADES = V6Items.KRIS_BLADES;

    /**
     * ItemBlackReceiver's nested EntityArrowCustom is the entity type ModEntities copies as
     * BLACK_RECEIVER_PROJECTILE.
     */
    public static final RegistryObject<Item> BLACK_RECEIVER = V6Items.BLACK_RECEIVER;

    public static final RegistryObject<Item> CHOKUTO = V6Items.CHOKUTO;

    /**
     * ModEntities' KUNAI_PROJECTILE and SHURIKEN_PROJECTILE are both of class EntityKunaiShuriken.
     */
    public static final RegistryObject<Item> KUNAI = V6Items.KUNAI;

    public static final RegistryObject<Item> KUNAI_EXPLOSIVE = V6Items.KUNAI_EXPLOSIVE;

    public static final RegistryObject<Item> SHURIKEN = V6Items.SHURIKEN;

    /**
     * TENSEIGANHELMET and TENSEIGAN_CHAKRA_MODE hold the same RegistryObject, so they are one Item
     * and an item comparison cannot tell them apart.
     */
    public static final RegistryObject<Item> TENSEIGANHELMET =
        V6Items.TENSEIGAN_PLACEHOLDER;

    public static final RegistryObject<Item> TENSEIGAN_CHAKRA_MODE =
        V6Items.TENSEIGAN_PLACEHOLDER;

    public static final RegistryObject<Item> BYAKUGAN_HELMET =
        V6Items.BYAKUGAN_PLACEHOLDER;

    public static final RegistryObject<Item> MEDICAL_SCROLL = V6Items.MEDICAL_SCROLL;
    public static final RegistryObject<Item> EYE_SCALPEL = V6Items.EYE_SCALPEL;

    /**
     * From here on, each field takes the name of the V6Items field it copies. ItemAdamantineNyoi's
     * nested EntityExtend is registered in ModEntities as ADAMANTINE_NYOI_EXTEND.
     */
    public static final RegistryObject<Item> ADAMANTINE_NYOI = V6Items.ADAMANTINE_NYOI;
    public static final RegistryObject<Item> AKATSUKI_ROBE_HELMET = V6Items.AKATSUKI_ROBE_HELMET;
    public static final RegistryObject<Item> AKATSUKI_ROBE_OLDBODY = V6Items.AKATSUKI_ROBE_OLDBODY;
    public static final RegistryObject<Item> ANBU_ROBEBODY = V6Items.ANBU_ROBEBODY;
    public static final RegistryObject<Item> ANBU_SWORD = V6Items.ANBU_SWORD;
    /**
     * ItemAshBones' nested EntityArrowCustom is registered in ModEntities as ASH_BONES_PROJECTILE.
     */
    public static final RegistryObject<Item> ASH_BONES = V6Items.ASH_BONES;
    public static final RegistryObject<Item> BAKUTON = V6Items.BAKUTON;
    public static final RegistryObject<Item> BIJU_CLOAK_BODY = V6Items.BIJU_CLOAK_BODY;
    public static final RegistryObject<Item> BIJU_CLOAK_HELMET = V6Items.BIJU_CLOAK_HELMET;
    public static final RegistryObject<Item> BIJU_CLOAK_LEGS = V6Items.BIJU_CLOAK_LEGS;
    public static final RegistryObject<Item> BIJU_MAP = V6Items.BIJU_MAP;
    /**
     * This is not the blood fluid or block: ModFluids.BLOOD and ModBlocks.BLOOD are separate
     * registry objects with the same name, so qualify the field by its class.
     */
    public static final RegistryObject<Item> BLOOD = V6Items.BLOOD;
    public static final RegistryObject<Item> BYAKURINNESHARINGANHELMET = V6Items.BYAKURINNESHARINGANHELMET;
    public static final RegistryObject<Item> CHAKRAFRUIT = V6Items.CHAKRAFRUIT;
    public static final RegistryObject<Item> CHAKRA_BLADES = V6Items.CHAKRA_BLADES;
    /**
     * Spawn-egg fields are named after an entity field plus _SPAWN_EGG, here after
     * ModEntities.CHOJURO; the type an egg spawns is set where V6Items builds it.
     */
    public static final RegistryObject<Item> CHOJURO_SPAWN_EGG = V6Items.CHOJURO_SPAWN_EGG;
    public static final RegistryObject<Item> CLAW = V6Items.CLAW;
    public static final RegistryObject<Item> CLEAVER = V6Items.CLEAVER;
    public static final RegistryObject<Item> CLOTHES_HOKAGEBODY = V6Items.CLOTHES_HOKAGEBODY;
    public static final RegistryObject<Item> CLOTHES_HOKAGEHELMET = V6Items.CLOTHES_HOKAGEHELMET;
    public static final RegistryObject<Item> CLOTHES_KAZEKAGEBODY = V6Items.CLOTHES_KAZEKAGEBODY;
    public static final RegistryObject<Item> CLOTHES_KAZEKAGEHELMET = V6Items.CLOTHES_KAZEKAGEHELMET;
    public static final RegistryObject<Item> CLOTHES_MIZUKAGEHELMET = V6Items.CLOTHES_MIZUKAGEHELMET;
    public static final RegistryObject<Item> CLOTHES_NINJA_MERCHANT_SPAWN_EGG = V6Items.CLOTHES_NINJA_MERCHANT_SPAWN_EGG;
    public static final RegistryObject<Item> CLOTHES_RAIKAGEHELMET = V6Items.CLOTHES_RAIKAGEHELMET;
    public static final RegistryObject<Item> CLOTHES_TSUCHIKAGEHELMET = V6Items.CLOTHES_TSUCHIKAGEHELMET;
    public static final RegistryObject<Item> CROW_SPAWN_EGG = V6Items.CROW_SPAWN_EGG;
    public static final RegistryObject<Item> CURRYAND_RICE = V6Items.CURRYAND_RICE;
    public static final RegistryObject<Item> CURRYOF_LIFE = V6Items.CURRYOF_LIFE;
    public static final RegistryObject<Item> DARUI_SPAWN_EGG = V6Items.DARUI_SPAWN_EGG;
    public static final RegistryObject<Item> DEIDARA_SPAWN_EGG = V6Items.DEIDARA_SPAWN_EGG;
    public static final RegistryObject<Item> DNA_INJECTION = V6Items.DNA_INJECTION;
    public static final RegistryObject<Item> DNA_SAMPLE = V6Items.DNA_SAMPLE;
    public static final RegistryObject<Item> DOTON_MASTER_SPAWN_EGG = V6Items.DOTON_MASTER_SPAWN_EGG;
    public static final RegistryObject<Item> EARTH_SCROLL = V6Items.EARTH_SCROLL;
    public static final RegistryObject<Item> EIGHTGATES = V6Items.EIGHTGATES;
    public static final RegistryObject<Item> EIGHT_TAILS_SPAWN_EGG = V6Items.EIGHT_TAILS_SPAWN_EGG;
    public static final RegistryObject<Item> EXPLOSIVE_TAG = V6Items.EXPLOSIVE_TAG;
    public static final RegistryObject<Item> FIVE_TAILS_SPAWN_EGG = V6Items.FIVE_TAILS_SPAWN_EGG;
    public static final RegistryObject<Item> FOLDING_FAN = V6Items.FOLDING_FAN;
    public static final RegistryObject<Item> FOUR_TAILS_SPAWN_EGG = V6Items.FOUR_TAILS_SPAWN_EGG;
    /**
     * ItemFumaShuriken's nested EntityFumaProjectile is registered in ModEntities as
     * FUMA_SHURIKEN_PROJECTILE.
     */
    public static final RegistryObject<Item> FUMA_SHURIKEN = V6Items.FUMA_SHURIKEN;
    public static final RegistryObject<Item> FUTON_MASTER_SPAWN_EGG = V6Items.FUTON_MASTER_SPAWN_EGG;
    public static final RegistryObject<Item> FUTTON = V6Items.FUTTON;
    public static final RegistryObject<Item> GAARA_SPAWN_EGG = V6Items.GAARA_SPAWN_EGG;
    public static final RegistryObject<Item> GAUNLET = V6Items.GAUNLET;
    public static final RegistryObject<Item> GAUNTLET_THROWN = V6Items.GAUNTLET_THROWN;
    public static final RegistryObject<Item> GIANT_BIRD_SPAWN_EGG = V6Items.GIANT_BIRD_SPAWN_EGG;
    public static final RegistryObject<Item> GIANT_CHAMELEON_SPAWN_EGG = V6Items.GIANT_CHAMELEON_SPAWN_EGG;
    public static final RegistryObject<Item> GIANT_DOG_2H_SPAWN_EGG = V6Items.GIANT_DOG_2H_SPAWN_EGG;
    public static final RegistryObject<Item> GOURD_BODY = V6Items.GOURD_BODY;
    public static final RegistryObject<Item> GUNBAI = V6Items.GUNBAI;
    public static final RegistryObject<Item> GUREN_SPAWN_EGG = V6Items.GUREN_SPAWN_EGG;
    public static final RegistryObject<Item> HAKU_SPAWN_EGG = V6Items.HAKU_SPAWN_EGG;
    public static final RegistryObject<Item> HIDAN_SPAWN_EGG = V6Items.HIDAN_SPAWN_EGG;
    public static final RegistryObject<Item> HIRAMEKAREI_SWORD = V6Items.HIRAMEKAREI_SWORD;
    public static final RegistryObject<Item> HIRAMEKAREI_WRAPPED = V6Items.HIRAMEKAREI_WRAPPED;
    public static final RegistryObject<Item> HYOTON = V6Items.HYOTON;
    public static final RegistryObject<Item> ICHIRAKU_RAMEN = V6Items.ICHIRAKU_RAMEN;
    public static final RegistryObject<Item> INTON = V6Items.INTON;
    public static final RegistryObject<Item> IRYO_JUTSU = V6Items.IRYO_JUTSU;
    public static final RegistryObject<Item> ISHIKEN = V6Items.ISHIKEN;
    public static final RegistryObject<Item> ITACHI_SPAWN_EGG = V6Items.ITACHI_SPAWN_EGG;
    public static final RegistryObject<Item> IZANAGI_SCROLL = V6Items.IZANAGI_SCROLL;
    public static final RegistryObject<Item> IZANAMI_SCROLL = V6Items.IZANAMI_SCROLL;
    public static final RegistryObject<Item> JINTON = V6Items.JINTON;
    /**
     * ItemJiton's nested SandParticle is registered in ModEntities as JITON_PARTICLE.
     */
    public static final RegistryObject<Item> JITON = V6Items.JITON;
    public static final RegistryObject<Item> JUTSU_MASTER_SPAWN_EGG = V6Items.JUTSU_MASTER_SPAWN_EGG;
    public static final RegistryObject<Item> JUTSU_POUCH = V6Items.JUTSU_POUCH;
    public static final RegistryObject<Item> KABUTOWARI = V6Items.KABUTOWARI;
    public static final RegistryObject<Item> KABUTOWARI_AXE = V6Items.KABUTOWARI_AXE;
    public static final RegistryObject<Item> KABUTOWARI_HAMMER = V6Items.KABUTOWARI_HAMMER;
    public static final RegistryObject<Item> KAGUTSUCHI_SWORD_RANGED = V6Items.KAGUTSUCHI_SWORD_RANGED;
    public static final RegistryObject<Item> KAKASHI_SPAWN_EGG = V6Items.KAKASHI_SPAWN_EGG;
    public static final RegistryObject<Item> KAMUI_SHURIKEN = V6Items.KAMUI_SHURIKEN;
    public static final RegistryObject<Item> KATON_MASTER_SPAWN_EGG = V6Items.KATON_MASTER_SPAWN_EGG;
    /**
     * ItemKekkeiMora's nested Entity80Gods is registered in ModEntities as EIGHTY_GODS.
     */
    public static final RegistryObject<Item> KEKKEI_MORA = V6Items.KEKKEI_MORA;
    public static final RegistryObject<Item> KETSURYUGAN_HELMET = V6Items.KETSURYUGAN_HELMET;
    public static final RegistryObject<Item> KIBA_BLADES = V6Items.KIBA_BLADES;
    public static final RegistryObject<Item> KISAME_HOSHIGAKI_SPAWN_EGG = V6Items.KISAME_HOSHIGAKI_SPAWN_EGG;
    public static final RegistryObject<Item> KONAN_SPAWN_EGG = V6Items.KONAN_SPAWN_EGG;
    public static final RegistryObject<Item> KOTON = V6Items.KOTON;
    public static final RegistryObject<Item> KUNAI_3PRONG = V6Items.KUNAI_3PRONG;
    public static final RegistryObject<Item> KUNAI_BLADE = V6Items.KUNAI_BLADE;
    public static final RegistryObject<Item> KUNAI_HIRAISHIN = V6Items.KUNAI_HIRAISHIN;
    public static final RegistryObject<Item> KUSANAGI_SWORD = V6Items.KUSANAGI_SWORD;
    public static final RegistryObject<Item> MANGEKYO_BARU = V6Items.MANGEKYO_BARU;
    public static final RegistryObject<Item> MANGEKYO_FUGAKU = V6Items.MANGEKYO_FUGAKU;
    public static final RegistryObject<Item> MANGEKYO_INDRA = V6Items.MANGEKYO_INDRA;
    public static final RegistryObject<Item> MANGEKYO_ITACHI = V6Items.MANGEKYO_ITACHI;
    public static final RegistryObject<Item> MANGEKYO_IZUNA = V6Items.MANGEKYO_IZUNA;
    public static final RegistryObject<Item> MANGEKYO_MADARA = V6Items.MANGEKYO_MADARA;
    public static final RegistryObject<Item> MANGEKYO_MADARA_EMS = V6Items.MANGEKYO_MADARA_EMS;
    public static final RegistryObject<Item> MANGEKYO_NAKA = V6Items.MANGEKYO_NAKA;
    public static final RegistryObject<Item> MANGEKYO_NANASHI = V6Items.MANGEKYO_NANASHI;
    public static final RegistryObject<Item> MANGEKYO_NAORI = V6Items.MANGEKYO_NAORI;
    public static final RegistryObject<Item> MANGEKYO_RAI = V6Items.MANGEKYO_RAI;
    public static final RegistryObject<Item> MANGEKYO_SHISUI = V6Items.MANGEKYO_SHISUI;
    public static final RegistryObject<Item> MASK_ANBU_1HELMET = V6Items.MASK_ANBU_1HELMET;
    public static final RegistryObject<Item> MASK_ANBU_2HELMET = V6Items.MASK_ANBU_2HELMET;
    public static final RegistryObject<Item> MASK_ANBU_3HELMET = V6Items.MASK_ANBU_3HELMET;
    public static final RegistryObject<Item> MASK_ANBU_4HELMET = V6Items.MASK_ANBU_4HELMET;
    public static final RegistryObject<Item> MASK_ANBU_5HELMET = V6Items.MASK_ANBU_5HELMET;
    public static final RegistryObject<Item> MASK_ANBU_6HELMET = V6Items.MASK_ANBU_6HELMET;
    public static final RegistryObject<Item> MASK_ANBU_7HELMET = V6Items.MASK_ANBU_7HELMET;
    public static final RegistryObject<Item> MASK_OBITO_1HELMET = V6Items.MASK_OBITO_1HELMET;
    public static final RegistryObject<Item> MASK_OBITO_WARHELMET = V6Items.MASK_OBITO_WARHELMET;
    public static final RegistryObject<Item> MEDICAL_NINJA_MERCHANT_SPAWN_EGG = V6Items.MEDICAL_NINJA_MERCHANT_SPAWN_EGG;
    public static final RegistryObject<Item> MEITON = V6Items.MEITON;
    public static final RegistryObject<Item> MILITARY_RATIONS_PILL = V6Items.MILITARY_RATIONS_PILL;
    public static final RegistryObject<Item> MILITARY_RATIONS_PILL_GOLD = V6Items.MILITARY_RATIONS_PILL_GOLD;
    /**
     * ItemMokuton's nested WoodSegment backs both WOOD_ARM and WOOD_BURIAL in ModEntities.
     */
    public static final RegistryObject<Item> MOKUTON = V6Items.MOKUTON;
    public static final RegistryObject<Item> NAGATO_SPAWN_EGG = V6Items.NAGATO_SPAWN_EGG;
    /**
     * The cage items share their names with the cage blocks in ModBlocks, but the item fields and
     * block fields are separate objects.
     */
    public static final RegistryObject<Item> NINE_TAILS_CAGE = V6Items.NINE_TAILS_CAGE;
    public static final RegistryObject<Item> NINE_TAILS_CAGE_2 = V6Items.NINE_TAILS_CAGE_2;
    public static final RegistryObject<Item> NINE_TAILS_CAGE_3 = V6Items.NINE_TAILS_CAGE_3;
    public static final RegistryObject<Item> NINE_TAILS_CAGE_4 = V6Items.NINE_TAILS_CAGE_4;
    public static final RegistryObject<Item> NINE_TAILS_CAGE_5 = V6Items.NINE_TAILS_CAGE_5;
    public static final RegistryObject<Item> NINE_TAILS_CAGE_6 = V6Items.NINE_TAILS_CAGE_6;
    public static final RegistryObject<Item> NINE_TAILS_CAGE_SLAB = V6Items.NINE_TAILS_CAGE_SLAB;
    public static final RegistryObject<Item> NINE_TAILS_SPAWN_EGG = V6Items.NINE_TAILS_SPAWN_EGG;
    public static final RegistryObject<Item> NINJA_ARMOR_AMEHELMET = V6Items.NINJA_ARMOR_AMEHELMET;
    public static final RegistryObject<Item> NINJA_ARMOR_AMELEGS = V6Items.NINJA_ARMOR_AMELEGS;
    public static final RegistryObject<Item> NINJA_ARMOR_ANBUBODY = V6Items.NINJA_ARMOR_ANBUBODY;
    public static final RegistryObject<Item> NINJA_ARMOR_ANBULEGS = V6Items.NINJA_ARMOR_ANBULEGS;
    public static final RegistryObject<Item> NINJA_ARMOR_FISHNETSLEGS = V6Items.NINJA_ARMOR_FISHNETSLEGS;
    public static final RegistryObject<Item> NINJA_ARMOR_IWABODY = V6Items.NINJA_ARMOR_IWABODY;
    public static final RegistryObject<Item> NINJA_ARMOR_IWAHELMET = V6Items.NINJA_ARMOR_IWAHELMET;
    public static final RegistryObject<Item> NINJA_ARMOR_IWALEGS = V6Items.NINJA_ARMOR_IWALEGS;
    public static final RegistryObject<Item> NINJA_ARMOR_JIRAIYABODY = V6Items.NINJA_ARMOR_JIRAIYABODY;
    public static final RegistryObject<Item> NINJA_ARMOR_JIRAIYAHELMET = V6Items.NINJA_ARMOR_JIRAIYAHELMET;
    public static final RegistryObject<Item> NINJA_ARMOR_JIRAIYALEGS = V6Items.NINJA_ARMOR_JIRAIYALEGS;
    public static final RegistryObject<Item> NINJA_ARMOR_JUMPSUITLEGS = V6Items.NINJA_ARMOR_JUMPSUITLEGS;
    public static final RegistryObject<Item> NINJA_ARMOR_KIRIBODY = V6Items.NINJA_ARMOR_KIRIBODY;
    public static final RegistryObject<Item> NINJA_ARMOR_KIRIHELMET = V6Items.NINJA_ARMOR_KIRIHELMET;
    public static final RegistryObject<Item> NINJA_ARMOR_KIRILEGS = V6Items.NINJA_ARMOR_KIRILEGS;
    public static final RegistryObject<Item> NINJA_ARMOR_KONOHA_BODY = V6Items.NINJA_ARMOR_KONOHA_BODY;
    public static final RegistryObject<Item> NINJA_ARMOR_KONOHA_HELMET = V6Items.NINJA_ARMOR_KONOHA_HELMET;
    public static final RegistryObject<Item> NINJA_ARMOR_KONOHA_LEGS = V6Items.NINJA_ARMOR_KONOHA_LEGS;
    public static final RegistryObject<Item> NINJA_ARMOR_KUMOBODY = V6Items.NINJA_ARMOR_KUMOBODY;
    public static final RegistryObject<Item> NINJA_ARMOR_KUMOHELMET = V6Items.NINJA_ARMOR_KUMOHELMET;
    public static final RegistryObject<Item> NINJA_ARMOR_KUMOLEGS = V6Items.NINJA_ARMOR_KUMOLEGS;
    public static final RegistryObject<Item> NINJA_ARMOR_NARUTO_SBODY = V6Items.NINJA_ARMOR_NARUTO_SBODY;
    public static final RegistryObject<Item> NINJA_ARMOR_NARUTO_SLEGS = V6Items.NINJA_ARMOR_NARUTO_SLEGS;
    public static final RegistryObject<Item> NINJA_ARMOR_OBITO_WARBODY = V6Items.NINJA_ARMOR_OBITO_WARBODY;
    public static final RegistryObject<Item> NINJA_ARMOR_OTOBODY = V6Items.NINJA_ARMOR_OTOBODY;
    public static final RegistryObject<Item> NINJA_ARMOR_OTOHELMET = V6Items.NINJA_ARMOR_OTOHELMET;
    public static final RegistryObject<Item> NINJA_ARMOR_OTOLEGS = V6Items.NINJA_ARMOR_OTOLEGS;
    public static final RegistryObject<Item> NINJA_ARMOR_SAKURA_1BODY = V6Items.NINJA_ARMOR_SAKURA_1BODY;
    public static final RegistryObject<Item> NINJA_ARMOR_SAKURA_1LEGS = V6Items.NINJA_ARMOR_SAKURA_1LEGS;
    public static final RegistryObject<Item> NINJA_ARMOR_SOUNDBODY = V6Items.NINJA_ARMOR_SOUNDBODY;
    public static final RegistryObject<Item> NINJA_ARMOR_SOUNDHELMET = V6Items.NINJA_ARMOR_SOUNDHELMET;
    public static final RegistryObject<Item> NINJA_ARMOR_SOUND_OROBODY = V6Items.NINJA_ARMOR_SOUND_OROBODY;
    public static final RegistryObject<Item> NINJA_ARMOR_SOUND_OROHELMET = V6Items.NINJA_ARMOR_SOUND_OROHELMET;
    public static final RegistryObject<Item> NINJA_ARMOR_SUNABODY = V6Items.NINJA_ARMOR_SUNABODY;
    public static final RegistryObject<Item> NINJA_ARMOR_SUNAHELMET = V6Items.NINJA_ARMOR_SUNAHELMET;
    public static final RegistryObject<Item> NINJA_ARMOR_SUNALEGS = V6Items.NINJA_ARMOR_SUNALEGS;
    public static final RegistryObject<Item> NINJA_ARMOR_TAKIHELMET = V6Items.NINJA_ARMOR_TAKIHELMET;
    public static final RegistryObject<Item> NINJA_ARMOR_WAR_1BODY = V6Items.NINJA_ARMOR_WAR_1BODY;
    public static final RegistryObject<Item> NINJA_ARMOR_WAR_1HELMET = V6Items.NINJA_ARMOR_WAR_1HELMET;
    public static final RegistryObject<Item> NINJA_ARMOR_WAR_2BODY = V6Items.NINJA_ARMOR_WAR_2BODY;
    public static final RegistryObject<Item> NINJA_KONOHA_SPAWN_EGG = V6Items.NINJA_KONOHA_SPAWN_EGG;
    public static final RegistryObject<Item> NINJUTSU_MASTER_SPAWN_EGG = V6Items.NINJUTSU_MASTER_SPAWN_EGG;
    public static final RegistryObject<Item> NUIBARI_SWORD = V6Items.NUIBARI_SWORD;
    public static final RegistryObject<Item> NUIBARI_THROWN = V6Items.NUIBARI_THROWN;
    public static final RegistryObject<Item> NYDO_CUSTOM_NPC_SCROLL = V6Items.NYDO_CUSTOM_NPC_SCROLL;
    public static final RegistryObject<Item> NYDO_NPC_CLONER_WAND = V6Items.NYDO_NPC_CLONER_WAND;
    public static final RegistryObject<Item> OBITO_SPAWN_EGG = V6Items.OBITO_SPAWN_EGG;
    public static final RegistryObject<Item> ONE_TAIL_SPAWN_EGG = V6Items.ONE_TAIL_SPAWN_EGG;
    public static final RegistryObject<Item> ONIGIRI = V6Items.ONIGIRI;
    public static final RegistryObject<Item> PAIN_ANIMAL_SPAWN_EGG = V6Items.PAIN_ANIMAL_SPAWN_EGG;
    public static final RegistryObject<Item> PAIN_ASURA_SPAWN_EGG = V6Items.PAIN_ASURA_SPAWN_EGG;
    public static final RegistryObject<Item> PAIN_DEVA_SPAWN_EGG = V6Items.PAIN_DEVA_SPAWN_EGG;
    public static final RegistryObject<Item> PAIN_HUMAN_SPAWN_EGG = V6Items.PAIN_HUMAN_SPAWN_EGG;
    public static final RegistryObject<Item> PAIN_NARAKA_SPAWN_EGG = V6Items.PAIN_NARAKA_SPAWN_EGG;
    public static final RegistryObject<Item> PAIN_PRETA_SPAWN_EGG = V6Items.PAIN_PRETA_SPAWN_EGG;
    public static final RegistryObject<Item> POISON_BOMB = V6Items.POISON_BOMB;
    public static final RegistryObject<Item> POISON_SENBON = V6Items.POISON_SENBON;
    public static final RegistryObject<Item> RAITON_MASTER_SPAWN_EGG = V6Items.RAITON_MASTER_SPAWN_EGG;
    public static final RegistryObject<Item> RANTON = V6Items.RANTON;
    public static final RegistryObject<Item> RARE_NINJA_MERCHANT_SPAWN_EGG = V6Items.RARE_NINJA_MERCHANT_SPAWN_EGG;
    public static final RegistryObject<Item> RICE = V6Items.RICE;
    public static final RegistryObject<Item> ROBE_JIRAIYABODY = V6Items.ROBE_JIRAIYABODY;
    public static final RegistryObject<Item> RYO_100 = V6Items.RYO_100;
    public static final RegistryObject<Item> RYO_1000 = V6Items.RYO_1000;
    public static final RegistryObject<Item> RYO_10000 = V6Items.RYO_10000;
    public static final RegistryObject<Item> RYO_1_M = V6Items.RYO_1_M;
    public static final RegistryObject<Item> SAKE = V6Items.SAKE;
    public static final RegistryObject<Item> SAMEHADA = V6Items.SAMEHADA;
    public static final RegistryObject<Item> SAMURAI_ARMORBODY = V6Items.SAMURAI_ARMORBODY;
    public static final RegistryObject<Item> SAMURAI_ARMORHELMET = V6Items.SAMURAI_ARMORHELMET;
    public static final RegistryObject<Item> SAMURAI_ARMORLEGS = V6Items.SAMURAI_ARMORLEGS;
    public static final RegistryObject<Item> SASORI_SPAWN_EGG = V6Items.SASORI_SPAWN_EGG;
    public static final RegistryObject<Item> SCROLL_3RD_KAZEKAGE = V6Items.SCROLL_3RD_KAZEKAGE;
    public static final RegistryObject<Item> SCROLL_64_PALMS = V6Items.SCROLL_64_PALMS;
    public static final RegistryObject<Item> SCROLL_AIR_PALM = V6Items.SCROLL_AIR_PALM;
    public static final RegistryObject<Item> SCROLL_BIGBANG = V6Items.SCROLL_BIGBANG;
    public static final RegistryObject<Item> SCROLL_BIG_BLOW = V6Items.SCROLL_BIG_BLOW;
    public static final RegistryObject<Item> SCROLL_BODY_REPLACEMENT = V6Items.SCROLL_BODY_REPLACEMENT;
    public static final RegistryObject<Item> SCROLL_CELLULAR_ACTIVATION = V6Items.SCROLL_CELLULAR_ACTIVATION;
    public static final RegistryObject<Item> SCROLL_CHIDORI = V6Items.SCROLL_CHIDORI;
    public static final RegistryObject<Item> SCROLL_EARTH_DRAGON = V6Items.SCROLL_EARTH_DRAGON;
    public static final RegistryObject<Item> SCROLL_EARTH_GOLEM = V6Items.SCROLL_EARTH_GOLEM;
    public static final RegistryObject<Item> SCROLL_EARTH_SANDWICH = V6Items.SCROLL_EARTH_SANDWICH;
    public static final RegistryObject<Item> SCROLL_EARTH_SPEARS = V6Items.SCROLL_EARTH_SPEARS;
    public static final RegistryObject<Item> SCROLL_EARTH_WALL = V6Items.SCROLL_EARTH_WALL;
    public static final RegistryObject<Item> SCROLL_ENHANCED_STRENGTH = V6Items.SCROLL_ENHANCED_STRENGTH;
    public static final RegistryObject<Item> SCROLL_FALSE_DARKNESS = V6Items.SCROLL_FALSE_DARKNESS;
    public static final RegistryObject<Item> SCROLL_FIRE_ANNIHILATION = V6Items.SCROLL_FIRE_ANNIHILATION;
    public static final RegistryObject<Item> SCROLL_FIRE_STREAM = V6Items.SCROLL_FIRE_STREAM;
    public static final RegistryObject<Item> SCROLL_FLAME_FORMATION = V6Items.SCROLL_FLAME_FORMATION;
    public static final RegistryObject<Item> SCROLL_FLAME_SLICE = V6Items.SCROLL_FLAME_SLICE;
    public static final RegistryObject<Item> SCROLL_FURY = V6Items.SCROLL_FURY;
    public static final RegistryObject<Item> SCROLL_FUTON_CHAKRA_FLOW = V6Items.SCROLL_FUTON_CHAKRA_FLOW;
    public static final RegistryObject<Item> SCROLL_FUTON_VACUUM = V6Items.SCROLL_FUTON_VACUUM;
    public static final RegistryObject<Item> SCROLL_GENJUTSU = V6Items.SCROLL_GENJUTSU;
    public static final RegistryObject<Item> SCROLL_GREAT_FIREBALL = V6Items.SCROLL_GREAT_FIREBALL;
    public static final RegistryObject<Item> SCROLL_HEALING = V6Items.SCROLL_HEALING;
    public static final RegistryObject<Item> SCROLL_HIDING_IN_ASH = V6Items.SCROLL_HIDING_IN_ASH;
    public static final RegistryObject<Item> SCROLL_HIDING_IN_CAMOUFLAGE = V6Items.SCROLL_HIDING_IN_CAMOUFLAGE;
    public static final RegistryObject<Item> SCROLL_HIDING_IN_MIST = V6Items.SCROLL_HIDING_IN_MIST;
    public static final RegistryObject<Item> SCROLL_HIDING_IN_ROCK = V6Items.SCROLL_HIDING_IN_ROCK;
    public static final RegistryObject<Item> SCROLL_HIRAISHIN = V6Items.SCROLL_HIRAISHIN;
    /**
     * ItemScrollHiruko's nested EntityScroll is registered in ModEntities as
     * SCROLL_HIRUKO_PROJECTILE.
     */
    public static final RegistryObject<Item> SCROLL_HIRUKO = V6Items.SCROLL_HIRUKO;
    public static final RegistryObject<Item> SCROLL_HYDRIFICATION = V6Items.SCROLL_HYDRIFICATION;
    public static final RegistryObject<Item> SCROLL_KAGE_BUNSHIN = V6Items.SCROLL_KAGE_BUNSHIN;
    public static final RegistryObject<Item> SCROLL_KAITEN = V6Items.SCROLL_KAITEN;
    /**
     * ItemScrollKarasu's nested EntityScroll is registered in ModEntities as SCROLL_KARASU_ENTITY.
     */
    public static final RegistryObject<Item> SCROLL_KARASU = V6Items.SCROLL_KARASU;
    public static final RegistryObject<Item> SCROLL_KIKAICHU_SPHERE = V6Items.SCROLL_KIKAICHU_SPHERE;
    public static final RegistryObject<Item> SCROLL_KIRIN = V6Items.SCROLL_KIRIN;
    public static final RegistryObject<Item> SCROLL_LIGHTNING_BEAST = V6Items.SCROLL_LIGHTNING_BEAST;
    public static final RegistryObject<Item> SCROLL_LIGHTNING_CHAKRA_MODE = V6Items.SCROLL_LIGHTNING_CHAKRA_MODE;
    public static final RegistryObject<Item> SCROLL_LIGHTNING_PANTHER = V6Items.SCROLL_LIGHTNING_PANTHER;
    public static final RegistryObject<Item> SCROLL_LIGHTNING_RAT_TREMOR = V6Items.SCROLL_LIGHTNING_RAT_TREMOR;
    public static final RegistryObject<Item> SCROLL_MIND_TRANSFER = V6Items.SCROLL_MIND_TRANSFER;
    public static final RegistryObject<Item> SCROLL_MULTI_CLONE = V6Items.SCROLL_MULTI_CLONE;
    public static final RegistryObject<Item> SCROLL_MULTI_SIZE = V6Items.SCROLL_MULTI_SIZE;
    public static final RegistryObject<Item> SCROLL_NINJA_MERCHANT_SPAWN_EGG = V6Items.SCROLL_NINJA_MERCHANT_SPAWN_EGG;
    public static final RegistryObject<Item> SCROLL_POISON_MIST = V6Items.SCROLL_POISON_MIST;
    public static final RegistryObject<Item> SCROLL_PUPPET = V6Items.SCROLL_PUPPET;
    public static final RegistryObject<Item> SCROLL_RASENGAN = V6Items.SCROLL_RASENGAN;
    public static final RegistryObject<Item> SCROLL_RASENSHURIKEN = V6Items.SCROLL_RASENSHURIKEN;
    public static final RegistryObject<Item> SCROLL_RINKAICHU = V6Items.SCROLL_RINKAICHU;
    public static final RegistryObject<Item> SCROLL_SANSHOUO = V6Items.SCROLL_SANSHOUO;
    public static final RegistryObject<Item> SCROLL_SEALING_4_SYMBOLS = V6Items.SCROLL_SEALING_4_SYMBOLS;
    public static final RegistryObject<Item> SCROLL_SEALING_CHAINS = V6Items.SCROLL_SEALING_CHAINS;
    public static final RegistryObject<Item> SCROLL_SHADOW_IMITATION = V6Items.SCROLL_SHADOW_IMITATION;
    public static final RegistryObject<Item> SCROLL_SHIKIGAMI = V6Items.SCROLL_SHIKIGAMI;
    public static final RegistryObject<Item> SCROLL_SWAMP_PIT = V6Items.SCROLL_SWAMP_PIT;
    public static final RegistryObject<Item> SCROLL_TRANSFORMATION = V6Items.SCROLL_TRANSFORMATION;
    public static final RegistryObject<Item> SCROLL_TWIN_LION_FISTS = V6Items.SCROLL_TWIN_LION_FISTS;
    public static final RegistryObject<Item> SCROLL_VACUUM_WAVE = V6Items.SCROLL_VACUUM_WAVE;
    public static final RegistryObject<Item> SCROLL_WATER_CANNON = V6Items.SCROLL_WATER_CANNON;
    public static final RegistryObject<Item> SCROLL_WATER_DRAGON = V6Items.SCROLL_WATER_DRAGON;
    public static final RegistryObject<Item> SCROLL_WATER_GUN = V6Items.SCROLL_WATER_GUN;
    public static final RegistryObject<Item> SCROLL_WATER_PRISON = V6Items.SCROLL_WATER_PRISON;
    public static final RegistryObject<Item> SCROLL_WATER_SHARK = V6Items.SCROLL_WATER_SHARK;
    public static final RegistryObject<Item> SCROLL_WATER_SHOCKWAVE = V6Items.SCROLL_WATER_SHOCKWAVE;
    public static final RegistryObject<Item> SCROLL_WATER_STREAM = V6Items.SCROLL_WATER_STREAM;
    public static final RegistryObject<Item> SCROLL_WIND_BLADE = V6Items.SCROLL_WIND_BLADE;
    public static final RegistryObject<Item> SCYTHE_HIDAN = V6Items.SCYTHE_HIDAN;
    public static final RegistryObject<Item> SCYTHE_HIDAN_THROWN = V6Items.SCYTHE_HIDAN_THROWN;
    /**
     * ItemScytheMadara's nested EntityScytheProjectile is registered in ModEntities as
     * MADARA_SCYTHE_PROJECTILE.
     */
    public static final RegistryObject<Item> SCYTHE_MADARA = V6Items.SCYTHE_MADARA;
    public static final RegistryObject<Item> SCYTHE_MADARA_THROWN = V6Items.SCYTHE_MADARA_THROWN;
    /**
     * The nested EntityArrowCustom classes of ItemSenbon and ItemSenbonArm are registered in
     * ModEntities as SENBON_PROJECTILE and SENBON_ARM_PROJECTILE.
     */
    public static final RegistryObject<Item> SENBON = V6Items.SENBON;
    public static final RegistryObject<Item> SENBON_ARM = V6Items.SENBON_ARM;
    /**
     * ItemSenninka's nested EntityMultiCannon is registered in ModEntities as SENNINKA_CANNON.
     */
    public static final RegistryObject<Item> SENNINKA = V6Items.SENNINKA;
    public static final RegistryObject<Item> SENNINKA_BROADAXE = V6Items.SENNINKA_BROADAXE;
    public static final RegistryObject<Item> SEVEN_TAILS_SPAWN_EGG = V6Items.SEVEN_TAILS_SPAWN_EGG;
    /**
     * ItemShakuton's nested EntityScorchBall is registered in ModEntities as SCORCH_ORB.
     */
    public static final RegistryObject<Item> SHAKUTON = V6Items.SHAKUTON;
    public static final RegistryObject<Item> SHIBUKI_SWORD = V6Items.SHIBUKI_SWORD;
    /**
     * ItemShikotsumyaku's nested EntityBrackenDance is registered in ModEntities as BRACKEN_DANCE.
     */
    public static final RegistryObject<Item> SHIKOTSUMYAKU = V6Items.SHIKOTSUMYAKU;
    public static final RegistryObject<Item> SHINOBI_WALLET = V6Items.SHINOBI_WALLET;
    public static final RegistryObject<Item> SHOTON = V6Items.SHOTON;
    public static final RegistryObject<Item> SIX_TAILS_SPAWN_EGG = V6Items.SIX_TAILS_SPAWN_EGG;
    /**
     * ItemSmokeBomb's nested EntitySmokeBombProjectile is registered in ModEntities as
     * SMOKE_BOMB_PROJECTILE.
     */
    public static final RegistryObject<Item> SMOKE_BOMB = V6Items.SMOKE_BOMB;
    public static final RegistryObject<Item> SOUND_GAUNLET = V6Items.SOUND_GAUNLET;
    public static final RegistryObject<Item> SPEAR_RETRACTABLE = V6Items.SPEAR_RETRACTABLE;
    public static final RegistryObject<Item> STEAM_ARMOR_BODY = V6Items.STEAM_ARMOR_BODY;
    public static final RegistryObject<Item> STEAM_ARMOR_HELMET = V6Items.STEAM_ARMOR_HELMET;
    public static final RegistryObject<Item> STEAM_ARMOR_LEGS = V6Items.STEAM_ARMOR_LEGS;
    public static final RegistryObject<Item> SUITON_MASTER_SPAWN_EGG = V6Items.SUITON_MASTER_SPAWN_EGG;
    public static final RegistryObject<Item> SUMMONING_CONTRACT = V6Items.SUMMONING_CONTRACT;
    public static final RegistryObject<Item> SUPER_VIBRATO_LIGHTNING_RELEASE_SWORDS = V6Items.SUPER_VIBRATO_LIGHTNING_RELEASE_SWORDS;
    public static final RegistryObject<Item> SWIFT_RELEASE = V6Items.SWIFT_RELEASE;
    public static final RegistryObject<Item> TAIJUTSU = V6Items.TAIJUTSU;
    public static final RegistryObject<Item> TEA = V6Items.TEA;
    public static final RegistryObject<Item> TEAM_SCROLL = V6Items.TEAM_SCROLL;
    public static final RegistryObject<Item> TENSEIGANBODY = V6Items.TENSEIGANBODY;
    public static final RegistryObject<Item> TENSEIGANLEGS = V6Items.TENSEIGANLEGS;
    public static final RegistryObject<Item> TENTEN_SPAWN_EGG = V6Items.TENTEN_SPAWN_EGG;
    public static final RegistryObject<Item> THREE_TAILS_SPAWN_EGG = V6Items.THREE_TAILS_SPAWN_EGG;
    public static final RegistryObject<Item> TWO_TAILS_SPAWN_EGG = V6Items.TWO_TAILS_SPAWN_EGG;
    public static final RegistryObject<Item> UCHIHABODY = V6Items.UCHIHABODY;
    public static final RegistryObject<Item> UCHIHABOOTS = V6Items.UCHIHABOOTS;
    public static final RegistryObject<Item> UCHIHALEGS = V6Items.UCHIHALEGS;
    public static final RegistryObject<Item> WATER_BLOCK = V6Items.WATER_BLOCK;
    public static final RegistryObject<Item> WHITEZETSUFLESH = V6Items.WHITEZETSUFLESH;
    public static final RegistryObject<Item> WHITE_ZETSU_SPAWN_EGG = V6Items.WHITE_ZETSU_SPAWN_EGG;
    public static final RegistryObject<Item> YAGURA_STAFF = V6Items.YAGURA_STAFF;
    /**
     * ItemYooton's nested EntityMagmaBall is registered in ModEntities as MAGMABALL; YOTON on the
     * next line copies a different V6Items field.
     */
    public static final RegistryObject<Item> YOOTON = V6Items.YOOTON;
    public static final RegistryObject<Item> YOTON = V6Items.YOTON;
    public static final RegistryObject<Item> ZABUZA_MOMOCHI_SPAWN_EGG = V6Items.ZABUZA_MOMOCHI_SPAWN_EGG;
    public static final RegistryObject<Item> ZABUZA_SWORD = V6Items.ZABUZA_SWORD;

    /**
     * Private: the class only holds static references.
     */
    private ModItems()
    {
    }
}
