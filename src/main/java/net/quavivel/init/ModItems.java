package net.quavivel.init;

import com.sysalix.voidscythe.v6.registry.V6Items;

import net.minecraft.world.item.Item;
import net.minecraftforge.registries.RegistryObject;

public final class ModItems
{
    /**
     * Every field only aliases an item registered in V6Items; nothing here registers an item.
     */
    public static final RegistryObject<Item> NINJUTSU = V6Items.NYDO_NINJUTSU_COMPAT;
    public static final RegistryObject<Item> KATON = V6Items.NYDO_KATON_COMPAT;
    public static final RegistryObject<Item> SUITON = V6Items.NYDO_SUITON_COMPAT;
    public static final RegistryObject<Item> RAITON = V6Items.NYDO_RAITON_COMPAT;
    public static final RegistryObject<Item> FUTON = V6Items.NYDO_FUTON_COMPAT;
    public static final RegistryObject<Item> DOTON = V6Items.NYDO_DOTON_COMPAT;
    public static final RegistryObject<Item> SENJUTSU = V6Items.NYDO_SENJUTSU_COMPAT;

    public static final RegistryObject<Item> SHARINGAN_HELMET = V6Items.BASE_SHARINGAN;
    public static final RegistryObject<Item> MANGEKYO_SHARINGAN_HELMET = V6Items.AMATERASU_MANGEKYO;
    public static final RegistryObject<Item> MANGEKYO_SHARINGAN_OBITO_HELMET = V6Items.KAMUI_MANGEKYO;
    public static final RegistryObject<Item> MANGEKYO_SHARINGAN_ETERNAL_HELMET = V6Items.ETERNAL_MANGEKYO;
    public static final RegistryObject<Item> RINNEGAN_HELMET = V6Items.RINNEGAN;
    public static final RegistryObject<Item> AKATSUKI_ROBE_BODY = V6Items.AKATSUKI_CLOAK;
    public static final RegistryObject<Item> ASURA_CANON = V6Items.ASURA_CANON;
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

    public static final RegistryObject<Item> BLACK_RECEIVER = V6Items.BLACK_RECEIVER;

    public static final RegistryObject<Item> CHOKUTO = V6Items.CHOKUTO;

    public static final RegistryObject<Item> KUNAI = V6Items.KUNAI;

    public static final RegistryObject<Item> KUNAI_EXPLOSIVE = V6Items.KUNAI_EXPLOSIVE;

    public static final RegistryObject<Item> SHURIKEN = V6Items.SHURIKEN;

    /**
     * TENSEIGANHELMET and TENSEIGAN_CHAKRA_MODE point at the same V6Items entry, so both resolve
     * to one identical item and cannot be told apart by identity.
     */
    public static final RegistryObject<Item> TENSEIGANHELMET =
        V6Items.TENSEIGAN_PLACEHOLDER;

    public static final RegistryObject<Item> TENSEIGAN_CHAKRA_MODE =
        V6Items.TENSEIGAN_PLACEHOLDER;

    /**
     * Resolves to the BYAKUGAN_PLACEHOLDER entry in V6Items.
     */
    public static final RegistryObject<Item> BYAKUGAN_HELMET =
        V6Items.BYAKUGAN_PLACEHOLDER;

    public static final RegistryObject<Item> MEDICAL_SCROLL = V6Items.MEDICAL_SCROLL;
    public static final RegistryObject<Item> EYE_SCALPEL = V6Items.EYE_SCALPEL;

    private ModItems()
    {
    }
}
