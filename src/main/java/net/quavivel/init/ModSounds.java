/*
 * Exposes sound handles under this package by copying static fields of V6NydoRegistries; no sound
 * is registered here. Loading ModSounds forces V6NydoRegistries to initialize first, and each
 * field captures that class's value once, in declaration order. The first block mixes raw and
 * typed handles, and the second block is fully typed. Each handle resolves only after the sound
 * event registry is filled, so get() must wait until registration has finished. To add a sound,
 * declare it in V6NydoRegistries first and then alias it here.
 */
package net.quavivel.init;

import com.sysalix.voidscythe.v6.registry.V6NydoRegistries;

import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.registries.RegistryObject;

/**
 * Pembungkus tipis: tiap field memegang objek registry yang SAMA dengan
 * field di V6NydoRegistries.
 */
public final class ModSounds {
    /**
     * Each field is the same object as its V6NydoRegistries counterpart, so both names always
     * resolve to one sound. Typed where a caller uses the sound without a cast; the raw ones are
     * cast (or tested with instanceof) by their callers.
     */
    public static final RegistryObject<SoundEvent> ACTIVATE_FINISH = V6NydoRegistries.ACTIVATE_FINISH;
    /**
     * This is a raw RegistryObject, so get() returns Object and a caller must cast to SoundEvent.
     * If the resolved entry were anything else, the failure would surface at that cast, not here.
     */
    public static final RegistryObject BANSHOTENIN = V6NydoRegistries.BANSHOTENIN;
    /**
     * If this is turned into RegistryObject<SoundEvent>, the existing casts at call sites stay
     * valid but become redundant.
     */
    public static final RegistryObject BIJUDAMA = V6NydoRegistries.BIJUDAMA;
    public static final RegistryObject<SoundEvent> CHIBAKUTENSEI = V6NydoRegistries.CHIBAKUTENSEI;
    public static final RegistryObject<SoundEvent> DINGDING = V6NydoRegistries.DINGDING;
    public static final RegistryObject<SoundEvent> EXPLOSION = V6NydoRegistries.EXPLOSION;
    public static final RegistryObject<SoundEvent> GENJUTSU = V6NydoRegistries.GENJUTSU;
    public static final RegistryObject<SoundEvent> HAND_SHOOT = V6NydoRegistries.HAND_SHOOT;
    /**
     * KAMUISFX and KAMUI_MS_TYPE2 are separate handles, so changing one alias does not affect the
     * other.
     */
    public static final RegistryObject KAMUISFX = V6NydoRegistries.KAMUISFX;
    public static final RegistryObject<SoundEvent> KOH_SPAWN = V6NydoRegistries.KOH_SPAWN;
    public static final RegistryObject<SoundEvent> KUCHIYOSENOJUTSU = V6NydoRegistries.KUCHIYOSENOJUTSU;
    public static final RegistryObject MAGATAMA_SPIN = V6NydoRegistries.MAGATAMA_SPIN;
    public static final RegistryObject<SoundEvent> MANGEKYOU_ACTIVATE = V6NydoRegistries.MANGEKYOU_ACTIVATE;
    public static final RegistryObject<SoundEvent> KAMUI_MS_TYPE2 = V6NydoRegistries.KAMUI_MS_TYPE2;
    public static final RegistryObject<SoundEvent> NAGIHARAI = V6NydoRegistries.NAGIHARAI;
    public static final RegistryObject<SoundEvent> POOF = V6NydoRegistries.POOF;
    /**
     * ROCKS and SHINRATENSEI are raw as well, so every use needs the same cast or instanceof
     * check.
     */
    public static final RegistryObject ROCKS = V6NydoRegistries.ROCKS;
    public static final RegistryObject SHINRATENSEI = V6NydoRegistries.SHINRATENSEI;
    public static final RegistryObject<SoundEvent> SUSANOO_GUARD_IMPACT = V6NydoRegistries.SUSANOO_GUARD_IMPACT;
    public static final RegistryObject<SoundEvent> TING = V6NydoRegistries.TING;

    /**
     * Every alias from here to the end carries the SoundEvent type parameter, so callers can pass
     * get() directly where a SoundEvent is expected. This block is kept in ASCII order of field
     * names, which makes a new alias easy to place.
     */
    public static final RegistryObject<SoundEvent> ACTIVATE_1 = V6NydoRegistries.ACTIVATE_1;
    public static final RegistryObject<SoundEvent> ACTIVATE_2 = V6NydoRegistries.ACTIVATE_2;
    public static final RegistryObject<SoundEvent> ACTIVATE_3 = V6NydoRegistries.ACTIVATE_3;
    public static final RegistryObject<SoundEvent> ACTIVATE_4 = V6NydoRegistries.ACTIVATE_4;
    /**
     * The BIJUU_ and BIJU_ prefixes differ just as the source fields do. Each alias name copies
     * its V6NydoRegistries name exactly, so a search for either spelling finds both classes.
     */
    public static final RegistryObject<SoundEvent> BIJUU_MINDSCAPE_MUSIC = V6NydoRegistries.BIJUU_MINDSCAPE_MUSIC;
    public static final RegistryObject<SoundEvent> BIJU_BOND_DESPAWN = V6NydoRegistries.BIJU_BOND_DESPAWN;
    public static final RegistryObject<SoundEvent> BIJU_BOND_INNER_PRESSURE = V6NydoRegistries.BIJU_BOND_INNER_PRESSURE;
    public static final RegistryObject<SoundEvent> BIJU_BOND_LAUGHTER = V6NydoRegistries.BIJU_BOND_LAUGHTER;
    public static final RegistryObject<SoundEvent> BIJU_BOND_SPAWN = V6NydoRegistries.BIJU_BOND_SPAWN;
    public static final RegistryObject<SoundEvent> BIJU_FIRST_MODE = V6NydoRegistries.BIJU_FIRST_MODE;
    public static final RegistryObject<SoundEvent> BONECRACK = V6NydoRegistries.BONECRACK;
    /**
     * BULLET and BULLET_IMPACT, like SENBON and SENBON_IMPACT below, are distinct handles. Each
     * alias refers to exactly one registry entry, so pairing an action sound with its impact sound
     * is left to the caller.
     */
    public static final RegistryObject<SoundEvent> BULLET = V6NydoRegistries.BULLET;
    public static final RegistryObject<SoundEvent> BULLET_IMPACT = V6NydoRegistries.BULLET_IMPACT;
    public static final RegistryObject<SoundEvent> BYAKUGAN = V6NydoRegistries.BYAKUGAN;
    public static final RegistryObject<SoundEvent> CHAINS = V6NydoRegistries.CHAINS;
    public static final RegistryObject<SoundEvent> CHARGING_CHAKRA = V6NydoRegistries.CHARGING_CHAKRA;
    public static final RegistryObject<SoundEvent> CHIDORI = V6NydoRegistries.CHIDORI;
    public static final RegistryObject<SoundEvent> CINEMATIC_SHARINGAN_REVEAL = V6NydoRegistries.CINEMATIC_SHARINGAN_REVEAL;
    public static final RegistryObject<SoundEvent> CROW_CALL = V6NydoRegistries.CROW_CALL;
    public static final RegistryObject<SoundEvent> DRAGON_ROAR = V6NydoRegistries.DRAGON_ROAR;
    public static final RegistryObject<SoundEvent> ELECTRICITY = V6NydoRegistries.ELECTRICITY;
    public static final RegistryObject<SoundEvent> FLAMETHROW = V6NydoRegistries.FLAMETHROW;
    public static final RegistryObject<SoundEvent> FLYING_THUNDER_GOD = V6NydoRegistries.FLYING_THUNDER_GOD;
    public static final RegistryObject<SoundEvent> GRILL_OPEN = V6NydoRegistries.GRILL_OPEN;
    public static final RegistryObject<SoundEvent> GROUNDSHOCK = V6NydoRegistries.GROUNDSHOCK;
    public static final RegistryObject<SoundEvent> GUNBAIWIND = V6NydoRegistries.GUNBAIWIND;
    public static final RegistryObject<SoundEvent> GUTTURAL = V6NydoRegistries.GUTTURAL;
    public static final RegistryObject<SoundEvent> HAKKEKUSHO = V6NydoRegistries.HAKKEKUSHO;
    public static final RegistryObject<SoundEvent> HAKKEROKUJUUYONSHOU = V6NydoRegistries.HAKKEROKUJUUYONSHOU;
    public static final RegistryObject<SoundEvent> HAKKESHOKAITEN = V6NydoRegistries.HAKKESHOKAITEN;
    public static final RegistryObject<SoundEvent> HEARTBEAT = V6NydoRegistries.HEARTBEAT;
    public static final RegistryObject<SoundEvent> HIDAN = V6NydoRegistries.HIDAN;
    public static final RegistryObject<SoundEvent> HIGHPITCH = V6NydoRegistries.HIGHPITCH;
    public static final RegistryObject<SoundEvent> ICE_FORMATION = V6NydoRegistries.ICE_FORMATION;
    public static final RegistryObject<SoundEvent> ICE_SHOOT_SMALL = V6NydoRegistries.ICE_SHOOT_SMALL;
    public static final RegistryObject<SoundEvent> ISOBU_HURT = V6NydoRegistries.ISOBU_HURT;
    public static final RegistryObject<SoundEvent> ISOBU_ROAR = V6NydoRegistries.ISOBU_ROAR;
    public static final RegistryObject<SoundEvent> JUTSU = V6NydoRegistries.JUTSU;
    public static final RegistryObject<SoundEvent> KAGEBUNSHIN = V6NydoRegistries.KAGEBUNSHIN;
    public static final RegistryObject<SoundEvent> KATSU = V6NydoRegistries.KATSU;
    public static final RegistryObject<SoundEvent> KCM_ACTIVATE = V6NydoRegistries.KCM_ACTIVATE;
    public static final RegistryObject<SoundEvent> KURAMA_GROWL = V6NydoRegistries.KURAMA_GROWL;
    public static final RegistryObject<SoundEvent> KYUUBI_DEATH = V6NydoRegistries.KYUUBI_DEATH;
    public static final RegistryObject<SoundEvent> KYUUBI_HOWL = V6NydoRegistries.KYUUBI_HOWL;
    public static final RegistryObject<SoundEvent> LASER_SHORT = V6NydoRegistries.LASER_SHORT;
    /**
     * These are plain static finals holding references, not compile-time constants. Reading any of
     * them therefore goes through ModSounds class initialization rather than being inlined into
     * the caller.
     */
    public static final RegistryObject<SoundEvent> LOOP_KCM_CLOAK = V6NydoRegistries.LOOP_KCM_CLOAK;
    public static final RegistryObject<SoundEvent> MAINMENU_AMBIENT = V6NydoRegistries.MAINMENU_AMBIENT;
    public static final RegistryObject<SoundEvent> MAINMENU_HOVER = V6NydoRegistries.MAINMENU_HOVER;
    public static final RegistryObject<SoundEvent> MAKYOHYOSHO = V6NydoRegistries.MAKYOHYOSHO;
    public static final RegistryObject<SoundEvent> MANIACAL_LAUGHTER = V6NydoRegistries.MANIACAL_LAUGHTER;
    public static final RegistryObject<SoundEvent> MATATABI_ROAR1 = V6NydoRegistries.MATATABI_ROAR1;
    public static final RegistryObject<SoundEvent> MATATABI_ROAR2 = V6NydoRegistries.MATATABI_ROAR2;
    public static final RegistryObject<SoundEvent> MOVEMENT = V6NydoRegistries.MOVEMENT;
    public static final RegistryObject<SoundEvent> PAPERFLIP = V6NydoRegistries.PAPERFLIP;
    public static final RegistryObject<SoundEvent> SENBON = V6NydoRegistries.SENBON;
    public static final RegistryObject<SoundEvent> SENBON_IMPACT = V6NydoRegistries.SENBON_IMPACT;
    public static final RegistryObject<SoundEvent> SHARINGANSFX = V6NydoRegistries.SHARINGANSFX;
    public static final RegistryObject<SoundEvent> SHINSUSENJU = V6NydoRegistries.SHINSUSENJU;
    public static final RegistryObject<SoundEvent> SKILL_PURCHASE = V6NydoRegistries.SKILL_PURCHASE;
    public static final RegistryObject<SoundEvent> SWOOSH = V6NydoRegistries.SWOOSH;
    public static final RegistryObject<SoundEvent> TENGAISHINSEI = V6NydoRegistries.TENGAISHINSEI;
    public static final RegistryObject<SoundEvent> THROWPUNCH = V6NydoRegistries.THROWPUNCH;
    public static final RegistryObject<SoundEvent> WATERBLAST = V6NydoRegistries.WATERBLAST;
    public static final RegistryObject<SoundEvent> WIND = V6NydoRegistries.WIND;
    public static final RegistryObject<SoundEvent> WINDECHO = V6NydoRegistries.WINDECHO;
    public static final RegistryObject<SoundEvent> WOODSPAWN = V6NydoRegistries.WOODSPAWN;
    /**
     * If a V6NydoRegistries field were reassigned after ModSounds loads, the alias here would keep
     * the old reference. The sameness described above holds for the value seen at load time.
     */
    public static final RegistryObject<SoundEvent> WOOD_CLICK = V6NydoRegistries.WOOD_CLICK;


    /**
     * The private constructor keeps the class a pure holder of static aliases.
     */
    private ModSounds() {}
}
