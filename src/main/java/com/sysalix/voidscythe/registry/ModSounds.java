/*
 * Registers the mod's sound events in a single deferred register for the voidscythe namespace.
 * Each public field is produced by the private register helper during static initialization, which
 * queues a supplier under the given name; the SoundEvent objects themselves are only created when
 * the register fires. The string argument, not the field name, is the sound's id, and that same
 * string forms the path of the sound's resource location.
 */
package com.sysalix.voidscythe.registry;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModSounds {
    /**
     * Must stay declared above every field that calls register(): static fields initialize top to
     * bottom, so moving it lower would leave it null when the first register() call runs and the
     * class would fail to initialize.
     */
    public static final DeferredRegister<SoundEvent> SOUND_EVENTS =
            DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, "voidscythe");

    /**
     * Each call queues one entry under its string; reusing a string already listed here makes the
     * deferred register reject the duplicate with an exception during class initialization.
     */
    public static final RegistryObject<SoundEvent> ENUMA_ELISH = register("enuma_elish");
    public static final RegistryObject<SoundEvent> GATE_OF_BABYLON = register("gate_of_babylon");
    public static final RegistryObject<SoundEvent> EA_TRANSFORM = register("ea_transform");
    public static final RegistryObject<SoundEvent> VOID_CLEAVE = register("void_cleave");
    public static final RegistryObject<SoundEvent> VOID_BLACK_HOLE = register("void_black_hole");
    public static final RegistryObject<SoundEvent> DMC_MAX_ACT = register("dmc_max_act");
    public static final RegistryObject<SoundEvent> DMC_EBONY_SHOT = register("dmc_ebony_shot");
    public static final RegistryObject<SoundEvent> DMC_IVORY_SHOT = register("dmc_ivory_shot");
    public static final RegistryObject<SoundEvent> DMC_COYOTE_A_SHOT = register("dmc_coyote_a_shot");
    public static final RegistryObject<SoundEvent> DMC_KALINA_ANN_I_SHOT = register("dmc_kalina_ann_i_shot");
    public static final RegistryObject<SoundEvent> DMC_KALINA_ANN_II_SHOT = register("dmc_kalina_ann_ii_shot");
    public static final RegistryObject<SoundEvent> DMC_BLUE_ROSE_SHOT = register("dmc_blue_rose_shot");
    public static final RegistryObject<SoundEvent> LOS_LOBOS_SHOOT1 = register("los_lobos_shoot1");
    public static final RegistryObject<SoundEvent> LOS_LOBOS_SHOOT2 = register("los_lobos_shoot2");
    public static final RegistryObject<SoundEvent> LOS_LOBOS_SHOOT3 = register("los_lobos_shoot3");
    /**
     * Here, in RYUJIN_FIRE and in the YAMATO voice lines the id differs from the field name, so
     * renaming the field keeps the id, while editing the string changes which sound id is
     * registered.
     */
    public static final RegistryObject<SoundEvent> LOS_LOBOS_CERO_METRALLETA = register("cerometralleta");
    public static final RegistryObject<SoundEvent> DMC_YAMATO_SWING = register("dmc_yamato_swing");
    /**
     * Ids may contain dots, as here and in the shirou, yuji, jacobs_ladder and hyorinmaru entries;
     * resource-location paths allow lowercase letters, digits, underscores, dots, hyphens and
     * slashes, so these are valid as written, whereas an uppercase letter or a space would make
     * the ResourceLocation constructor throw.
     */
    public static final RegistryObject<SoundEvent> YAMATO_SWING1 = register("yamato.swing1");
    public static final RegistryObject<SoundEvent> YAMATO_WHERES_YOUR_MOTIVATION = register("wheres_your_motivation_voicemod");
    public static final RegistryObject<SoundEvent> YAMATO_ITS_AN_OBLIGATION = register("its_an_obligation_voicemod");
    public static final RegistryObject<SoundEvent> YAMATO_STORM_APPROACHING = register("yamato_storm_approaching");
    public static final RegistryObject<SoundEvent> YAMATO_CHECK_YOUR_BALLS = register("yamato_check_your_balls");
    public static final RegistryObject<SoundEvent> DMC_RED_QUEEN_SWING = register("dmc_red_queen_swing");
    public static final RegistryObject<SoundEvent> DMC_REBELLION_SWING = register("dmc_rebellion_swing");
    public static final RegistryObject<SoundEvent> DMC_DEVIL_SWORD_DANTE_SWING = register("dmc_devil_sword_dante_swing");
    public static final RegistryObject<SoundEvent> DMC_DEVIL_SWORD_SPARDA_SWING = register("dmc_devil_sword_sparda_swing");
    public static final RegistryObject<SoundEvent> BLEACH_FINAL_GETSUGA = register("bleach_final_getsuga");
    public static final RegistryObject<SoundEvent> BLEACH_NUMBER_ONE = register("bleach_number_one");
    public static final RegistryObject<SoundEvent> BLEACH_SONIDO = register("bleach_sonido");
    public static final RegistryObject<SoundEvent> BLEACH_CERO = register("bleach_cero");
    public static final RegistryObject<SoundEvent> BLEACH_SLIME_SWORD_ATOMIC = register("bleach_slime_sword_atomic");
    public static final RegistryObject<SoundEvent> BLEACH_SLIME_SWORD_BOOM = register("bleach_slime_sword_boom");
    public static final RegistryObject<SoundEvent> I_AM_ATOMIC = register("i_am_atomic");
    public static final RegistryObject<SoundEvent> I_AM_THE_ALL_RANGE_ATOMIC = register("i_am_the_all_range_atomic");
    public static final RegistryObject<SoundEvent> I_AM_ATOMIC_FAKEOUT = register("i_am_atomic_fakeout");
    public static final RegistryObject<SoundEvent> ATOMIC_BOOM = register("atomic_boom");
    public static final RegistryObject<SoundEvent> EXCALIBUR = register("excalibur");
    public static final RegistryObject<SoundEvent> BLEACH_AIZEN_KUROHITSUGI = register("bleach_aizen_kurohitsugi");
    public static final RegistryObject<SoundEvent> MAXIMUM_KUROHITSUGI = register("maximum_kurohitsugi");
    public static final RegistryObject<SoundEvent> MODULO_YUJI_KAI = register("modulo_yuji_kai");
    public static final RegistryObject<SoundEvent> BLEACH_AIZEN_GOOD_GRIEF = register("bleach_aizen_good_grief");
    public static final RegistryObject<SoundEvent> BLEACH_VASTO_LORDE = register("bleach_vasto_lorde");
    public static final RegistryObject<SoundEvent> FTG_TELEPORT = register("ftg_teleport");
    public static final RegistryObject<SoundEvent> FTG_RASENGAN_START = register("ftg_rasengan_start");
    public static final RegistryObject<SoundEvent> FTG_RASENGAN_DURING = register("ftg_rasengan_during");
    public static final RegistryObject<SoundEvent> RYUJIN_FIRE = register("ryujin_fire1");
    public static final RegistryObject<SoundEvent> SHIROU_UBW_CHANT = register("shirou.unlimited_blade_works_chant");
    public static final RegistryObject<SoundEvent> YUJI_DOMAIN_ENTRY = register("yuji.domain_entry");
    /**
     * The five jacobs_ladder ids share a dotted prefix only by naming; each is still a separate
     * entry with its own path, such as voidscythe:jacobs_ladder.trumpet.
     */
    public static final RegistryObject<SoundEvent> JACOB_LADDER_TRUMPET = register("jacobs_ladder.trumpet");
    public static final RegistryObject<SoundEvent> JACOB_LADDER_CHOIR = register("jacobs_ladder.choir");
    public static final RegistryObject<SoundEvent> JACOB_LADDER_LASER = register("jacobs_ladder.laser");
    public static final RegistryObject<SoundEvent> JACOB_LADDER_MAX_LASER = register("jacobs_ladder.max_laser");
    public static final RegistryObject<SoundEvent> JACOB_LADDER_DAYLIGHT = register("jacobs_ladder.daylight");
    public static final RegistryObject<SoundEvent> HYORINMARU_DAIGUREN = register("hyorinmaru.daiguren");
    public static final RegistryObject<SoundEvent> HYORINMARU_ICE_BLAST = register("hyorinmaru.ice_blast");
    public static final RegistryObject<SoundEvent> HYORINMARU_WOVEN_ICE_WALL = register("hyorinmaru.woven_ice_wall");
    public static final RegistryObject<SoundEvent> HYORINMARU_ICY_WIND = register("hyorinmaru.icy_wind");

    /**
     * Builds the full id once, from the fixed voidscythe namespace and the given name, and
     * registers a supplier under that same name.
     */
    private static RegistryObject<SoundEvent> register(String name) {
        ResourceLocation id = new ResourceLocation("voidscythe", name);
        // The lambda captures the id already built, so the SoundEvent is constructed only when the
        // deferred register calls the supplier; the returned RegistryObject stays unresolved until
        // then.
        return SOUND_EVENTS.register(name, () -> SoundEvent.m_262824_(id));
    }

    private ModSounds() {
    }
}
