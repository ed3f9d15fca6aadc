/*
 * Builds, once at class initialization, a fixed catalogue of combat data for ninja NPCs. It holds
 * namespaced ids, timed action definitions, jutsu descriptors, two loadouts of ids, and character
 * presets. Each descriptor pairs an action with chakra cost, range, utility, a release marker and
 * tags; each preset bundles descriptors with faction, targeting, movement, chakra and retreat
 * settings. Data flows upward in declaration order: id() makes the keys, private action constants
 * feed the public descriptors, and descriptors feed the presets, so a constant must sit above
 * anything that reads it. Four private helpers supply shared defaults for tactical actions,
 * service NPCs, hostile bosses and Pain paths.
 */
package net.quavivel.ai;

import net.minecraft.resources.ResourceLocation;

/**
 * Holds only static finals and static helpers. The private constructor at the end blocks instances
 * and final blocks subclasses, so every reader sees the same preset, descriptor and id objects.
 */
public final class NYDOAINinjaPresets {
    /**
     * Tuning values for Itachi and Haku abilities are public for code outside this class to read.
     * A health ratio is written as a fraction, so 0.40 means forty percent. Tick counts assume the
     * game's standard 20 ticks per second, which makes 600 ticks thirty seconds.
     */
    public static final double ITACHI_SUSANOO_HEALTH_RATIO = 0.40;
    /**
     * This lifespan equals the 600-tick cooldown given to ITACHI_SUSANOO_ACTION below, but the two
     * are separate literals, so retuning one leaves the other unchanged.
     */
    public static final int ITACHI_SUSANOO_LIFESPAN_TICKS = 600;
    public static final int ITACHI_GENJUTSU_GAZE_TICKS = 5;
    /**
     * At 20 ticks per second, the 5-tick gaze is a quarter of a second and the 200-tick duration
     * is ten seconds.
     */
    public static final int ITACHI_GENJUTSU_DURATION_TICKS = 200;
    public static final double ITACHI_CROW_ESCAPE_CHAKRA = 20.0;
    /**
     * The 200-tick cooldown is ten seconds, and the 100-tick invisibility is five seconds, exactly
     * half of it.
     */
    public static final int ITACHI_CROW_ESCAPE_COOLDOWN_TICKS = 200;
    public static final int ITACHI_CROW_ESCAPE_INVISIBILITY_TICKS = 100;
    public static final int ITACHI_CROW_ESCAPE_ENTITY_COUNT = 16;
    /**
     * Two fractional thresholds, 0.50 and 0.25, are kept apart so each can be tuned alone. The
     * HAKU_ICE_DOME descriptor does not read either one, and it sets no usePolicy of its own.
     */
    public static final double HAKU_DOME_SELF_HEALTH_RATIO = 0.50;
    public static final double HAKU_DOME_LEADER_HEALTH_RATIO = 0.25;
    /**
     * If volleys are counted from the dome's start, the first lands at tick 60 and the next at 60
     * + 160 = 220. Both fall inside the 340-tick lifetime, while a third at 380 would fall past
     * it; a lifetime below 220 would leave room for only one.
     */
    public static final int HAKU_DOME_MAX_LIFETIME_TICKS = 340;
    public static final int HAKU_DOME_FIRST_VOLLEY_DELAY_TICKS = 60;
    public static final int HAKU_DOME_VOLLEY_COOLDOWN_TICKS = 160;
    /**
     * These style strings are compile-time constants, so the compiler inlines them at each use.
     * That is why servicePreset and hostileBossPreset can read NORMAL_TAIJUTSU_STYLE while the
     * class's static fields are still being initialized.
     */
    public static final String NORMAL_TAIJUTSU_STYLE = "basic_taijutsu";
    public static final String UCHIHA_TAIJUTSU_STYLE = "uchiha";
    public static final String GREATSWORD_TAIJUTSU_STYLE = "weapon_greatsword";

    /**
     * Public ids name each jutsu and are the keys passed to NYDOAIJutsuLoadout.of and to each
     * descriptor builder. Action definitions use paths ending in _action, and presets use bare
     * character names. As written, no two paths built through id() in this class are equal.
     */
    public static final ResourceLocation ZABUZA_MIST_ID = id("zabuza_mist");
    public static final ResourceLocation ZABUZA_WATER_DRAGON_ID = id("zabuza_water_dragon");
    public static final ResourceLocation ZABUZA_WATER_CLONE_ID = id("zabuza_water_clone");
    public static final ResourceLocation ZABUZA_WATER_PRISON_ID = id("zabuza_water_prison");
    public static final ResourceLocation ITACHI_GENJUTSU_ID = id("itachi_genjutsu");
    public static final ResourceLocation ITACHI_AMATERASU_ID = id("itachi_amaterasu");
    public static final ResourceLocation ITACHI_FIREBALL_ID = id("itachi_fireball");
    public static final ResourceLocation ITACHI_KUNAI_ID = id("itachi_kunai");
    public static final ResourceLocation ITACHI_SUSANOO_ID = id("itachi_susanoo");
    /**
     * Unlike the other public ids, this path carries the _action suffix that the private action
     * definitions use, so a new action must not be given the path itachi_crow_escape_action.
     */
    public static final ResourceLocation ITACHI_CROW_ESCAPE_ACTION_ID = id("itachi_crow_escape_action");
    public static final ResourceLocation TENTEN_SHURIKEN_ID = id("tenten_shuriken");
    public static final ResourceLocation HAKU_ICE_SPEARS_ID = id("haku_ice_spears");
    public static final ResourceLocation HAKU_ICE_DOME_ID = id("haku_ice_dome");
    public static final ResourceLocation DARUI_FALSE_DARKNESS_ID = id("darui_false_darkness");
    public static final ResourceLocation DARUI_LASER_CIRCUS_ID = id("darui_laser_circus");
    public static final ResourceLocation GUREN_CRYSTAL_THORNS_ID = id("guren_crystal_thorns");
    public static final ResourceLocation GUREN_CRYSTAL_PRISON_ID = id("guren_crystal_prison");
    public static final ResourceLocation GUREN_CRYSTAL_RAY_ID = id("guren_crystal_ray");
    public static final ResourceLocation HIDAN_BLOOD_RITUAL_ID = id("hidan_blood_ritual");
    public static final ResourceLocation KISAME_WATER_SHARK_ID = id("kisame_water_shark");
    public static final ResourceLocation DEIDARA_EXPLOSIVE_CLAY_ID = id("deidara_explosive_clay");
    public static final ResourceLocation KONAN_PAPER_BURST_ID = id("konan_paper_burst");
    public static final ResourceLocation KONAN_PAPER_BIND_ID = id("konan_paper_bind");
    public static final ResourceLocation SASORI_TACTICAL_ASSAULT_ID = id("sasori_tactical_assault");
    public static final ResourceLocation NAGATO_SHINRA_TENSEI_ID = id("nagato_shinra_tensei");
    public static final ResourceLocation NAGATO_BANSHO_TENIN_ID = id("nagato_bansho_tenin");
    public static final ResourceLocation OBITO_TACTICAL_ASSAULT_ID = id("obito_tactical_assault");
    public static final ResourceLocation PAIN_DEVA_GRAVITY_ASSAULT_ID = id("pain_deva_gravity_assault");
    public static final ResourceLocation PAIN_ASURA_WEAPON_ASSAULT_ID = id("pain_asura_weapon_assault");
    public static final ResourceLocation PAIN_ANIMAL_SUMMON_ID = id("pain_animal_summon");

    /**
     * Each action is built from phase lengths in ticks, a cooldown, a shorter cancel cooldown, a
     * priority, and policies for cooldown timing, aim, target loss and movement. Here the phases
     * add to 10 + 1 + 15 = 26 ticks, and the 1,200-tick cooldown is sixty seconds. The IMPACT
     * marker sits at tick 10, the same count as the windup. Every action in this class puts its
     * marker at its windup count, so retune the two together. This action sets no aimPolicy; the
     * only others that skip it are the water clone and Susanoo.
     */
    private static final NYDOAIActionDefinition ZABUZA_MIST_ACTION = NYDOAIActionDefinition.builder(
                    id("zabuza_mist_action"))
            .windupTicks(10)
            .activeTicks(1)
            .recoveryTicks(15)
            .cooldownTicks(1_200)
            .cancelCooldownTicks(30)
            .priority(150)
            .cooldownPolicy(NYDOAIActionDefinition.CooldownPolicy.ON_START)
            .targetLossPolicy(NYDOAIActionDefinition.TargetLossPolicy.CANCEL)
            .movement(NYDOAIActionDefinition.MovementPolicy.LOCKED, 0.0F)
            .marker(NYDOAIActionMarkers.IMPACT, 10)
            .build();

    /**
     * This action tracks its target and caps turning at 20 degrees per tick, so over its 20-tick
     * windup it can turn up to 400 degrees in total. Its PROJECTILE_RELEASE marker matches the
     * release marker named by ZABUZA_WATER_DRAGON.
     */
    private static final NYDOAIActionDefinition ZABUZA_WATER_DRAGON_ACTION = NYDOAIActionDefinition.builder(
                    id("zabuza_water_dragon_action"))
            .windupTicks(20)
            .activeTicks(1)
            .recoveryTicks(39)
            .cooldownTicks(300)
            .cancelCooldownTicks(20)
            .priority(180)
            .cooldownPolicy(NYDOAIActionDefinition.CooldownPolicy.ON_START)
            .aimPolicy(NYDOAIActionDefinition.AimPolicy.TRACK_TARGET)
            .targetLossPolicy(NYDOAIActionDefinition.TargetLossPolicy.CANCEL)
            .movement(NYDOAIActionDefinition.MovementPolicy.LOCKED, 0.0F)
            .maxTurnDegreesPerTick(20.0F)
            .marker(NYDOAIActionMarkers.PROJECTILE_RELEASE, 20)
            .build();

    /**
     * The clone action is short, 8 + 1 + 12 = 21 ticks, and its 100-tick cooldown is five seconds,
     * even though its descriptor carries the highest chakra cost among Zabuza's jutsu.
     */
    private static final NYDOAIActionDefinition ZABUZA_WATER_CLONE_ACTION = NYDOAIActionDefinition.builder(
                    id("zabuza_water_clone_action"))
            .windupTicks(8)
            .activeTicks(1)
            .recoveryTicks(12)
            .cooldownTicks(100)
            .cancelCooldownTicks(20)
            .priority(170)
            .cooldownPolicy(NYDOAIActionDefinition.CooldownPolicy.ON_START)
            .targetLossPolicy(NYDOAIActionDefinition.TargetLossPolicy.CANCEL)
            .movement(NYDOAIActionDefinition.MovementPolicy.LOCKED, 0.0F)
            .marker(NYDOAIActionMarkers.IMPACT, 8)
            .build();

    /**
     * Priority 210 is the highest of Zabuza's four actions, against 150, 180 and 170. The prison
     * turns faster than the dragon, at 25 degrees per tick versus 20.
     */
    private static final NYDOAIActionDefinition ZABUZA_WATER_PRISON_ACTION = NYDOAIActionDefinition.builder(
                    id("zabuza_water_prison_action"))
            .windupTicks(12)
            .activeTicks(1)
            .recoveryTicks(20)
            .cooldownTicks(400)
            .cancelCooldownTicks(20)
            .priority(210)
            .cooldownPolicy(NYDOAIActionDefinition.CooldownPolicy.ON_START)
            .aimPolicy(NYDOAIActionDefinition.AimPolicy.TRACK_TARGET)
            .targetLossPolicy(NYDOAIActionDefinition.TargetLossPolicy.CANCEL)
            .movement(NYDOAIActionDefinition.MovementPolicy.LOCKED, 0.0F)
            .maxTurnDegreesPerTick(25.0F)
            .marker(NYDOAIActionMarkers.IMPACT, 12)
            .build();

    /**
     * Priority 230 puts the genjutsu above every other Itachi action except Susanoo at 500. The
     * 300-tick cooldown is fifteen seconds.
     */
    private static final NYDOAIActionDefinition ITACHI_GENJUTSU_ACTION = NYDOAIActionDefinition.builder(
                    id("itachi_genjutsu_action"))
            .windupTicks(8)
            .activeTicks(1)
            .recoveryTicks(12)
            .cooldownTicks(300)
            .cancelCooldownTicks(20)
            .priority(230)
            .cooldownPolicy(NYDOAIActionDefinition.CooldownPolicy.ON_START)
            .aimPolicy(NYDOAIActionDefinition.AimPolicy.TRACK_TARGET)
            .targetLossPolicy(NYDOAIActionDefinition.TargetLossPolicy.CANCEL)
            .movement(NYDOAIActionDefinition.MovementPolicy.LOCKED, 0.0F)
            .maxTurnDegreesPerTick(24.0F)
            .marker(NYDOAIActionMarkers.IMPACT, 8)
            .build();

    /**
     * Amaterasu tracks its target like the fireball and kunai, but it fires on an IMPACT marker
     * rather than PROJECTILE_RELEASE. Its descriptor therefore has to name IMPACT for the two to
     * line up.
     */
    private static final NYDOAIActionDefinition ITACHI_AMATERASU_ACTION = NYDOAIActionDefinition.builder(
                    id("itachi_amaterasu_action"))
            .windupTicks(10)
            .activeTicks(1)
            .recoveryTicks(15)
            .cooldownTicks(240)
            .cancelCooldownTicks(20)
            .priority(190)
            .cooldownPolicy(NYDOAIActionDefinition.CooldownPolicy.ON_START)
            .aimPolicy(NYDOAIActionDefinition.AimPolicy.TRACK_TARGET)
            .targetLossPolicy(NYDOAIActionDefinition.TargetLossPolicy.CANCEL)
            .movement(NYDOAIActionDefinition.MovementPolicy.LOCKED, 0.0F)
            .maxTurnDegreesPerTick(20.0F)
            .marker(NYDOAIActionMarkers.IMPACT, 10)
            .build();

    /**
     * The phases add to 12 + 1 + 18 = 31 ticks. The cancel cooldown of 18 falls between kunai's 8
     * and the 20 used by genjutsu and Amaterasu.
     */
    private static final NYDOAIActionDefinition ITACHI_FIREBALL_ACTION = NYDOAIActionDefinition.builder(
                    id("itachi_fireball_action"))
            .windupTicks(12)
            .activeTicks(1)
            .recoveryTicks(18)
            .cooldownTicks(100)
            .cancelCooldownTicks(18)
            .priority(175)
            .cooldownPolicy(NYDOAIActionDefinition.CooldownPolicy.ON_START)
            .aimPolicy(NYDOAIActionDefinition.AimPolicy.TRACK_TARGET)
            .targetLossPolicy(NYDOAIActionDefinition.TargetLossPolicy.CANCEL)
            .movement(NYDOAIActionDefinition.MovementPolicy.LOCKED, 0.0F)
            .maxTurnDegreesPerTick(20.0F)
            .marker(NYDOAIActionMarkers.PROJECTILE_RELEASE, 12)
            .build();

    /**
     * The kunai is the only Itachi action that lets the thrower move, using SLOWED with factor
     * 0.45 instead of LOCKED with 0.0. It takes 5 + 1 + 8 = 14 ticks, and its 24-tick cooldown is
     * the shortest in his set.
     */
    private static final NYDOAIActionDefinition ITACHI_KUNAI_ACTION = NYDOAIActionDefinition.builder(
                    id("itachi_kunai_action"))
            .windupTicks(5)
            .activeTicks(1)
            .recoveryTicks(8)
            .cooldownTicks(24)
            .cancelCooldownTicks(8)
            .priority(105)
            .cooldownPolicy(NYDOAIActionDefinition.CooldownPolicy.ON_START)
            .aimPolicy(NYDOAIActionDefinition.AimPolicy.TRACK_TARGET)
            .targetLossPolicy(NYDOAIActionDefinition.TargetLossPolicy.CANCEL)
            .movement(NYDOAIActionDefinition.MovementPolicy.SLOWED, 0.45F)
            .maxTurnDegreesPerTick(28.0F)
            .marker(NYDOAIActionMarkers.PROJECTILE_RELEASE, 5)
            .build();

    /**
     * Susanoo is the only action here with zero windup and zero recovery, so its single active
     * tick is its whole length and its IMPACT marker sits at tick 0. It is also the only one that
     * uses CONTINUE_WITHOUT_TARGET rather than CANCEL. Its priority of 500 is the highest in the
     * class.
     */
    private static final NYDOAIActionDefinition ITACHI_SUSANOO_ACTION = NYDOAIActionDefinition.builder(
                    id("itachi_susanoo_action"))
            .windupTicks(0)
            .activeTicks(1)
            .recoveryTicks(0)
            .cooldownTicks(600)
            .cancelCooldownTicks(30)
            .priority(500)
            .cooldownPolicy(NYDOAIActionDefinition.CooldownPolicy.ON_START)
            .targetLossPolicy(NYDOAIActionDefinition.TargetLossPolicy.CONTINUE_WITHOUT_TARGET)
            .movement(NYDOAIActionDefinition.MovementPolicy.LOCKED, 0.0F)
            .marker(NYDOAIActionMarkers.IMPACT, 0)
            .build();

    /**
     * Mirrors ITACHI_KUNAI_ACTION in windup, cancel cooldown, movement factor and turn rate. It
     * differs in recovery (10 ticks instead of 8), cooldown (20 instead of 24) and priority (115
     * instead of 105).
     */
    private static final NYDOAIActionDefinition TENTEN_SHURIKEN_ACTION = NYDOAIActionDefinition.builder(
                    id("tenten_shuriken_action"))
            .windupTicks(5)
            .activeTicks(1)
            .recoveryTicks(10)
            .cooldownTicks(20)
            .cancelCooldownTicks(8)
            .priority(115)
            .cooldownPolicy(NYDOAIActionDefinition.CooldownPolicy.ON_START)
            .aimPolicy(NYDOAIActionDefinition.AimPolicy.TRACK_TARGET)
            .targetLossPolicy(NYDOAIActionDefinition.TargetLossPolicy.CANCEL)
            .movement(NYDOAIActionDefinition.MovementPolicy.SLOWED, 0.45F)
            .maxTurnDegreesPerTick(28.0F)
            .marker(NYDOAIActionMarkers.PROJECTILE_RELEASE, 5)
            .build();

    /**
     * The ice spears let the caster move with factor 0.35, lower than the 0.45 used for kunai and
     * shuriken. The cooldown is 40 ticks, two seconds.
     */
    private static final NYDOAIActionDefinition HAKU_ICE_SPEARS_ACTION = NYDOAIActionDefinition.builder(
                    id("haku_ice_spears_action"))
            .windupTicks(7)
            .activeTicks(1)
            .recoveryTicks(10)
            .cooldownTicks(40)
            .cancelCooldownTicks(10)
            .priority(135)
            .cooldownPolicy(NYDOAIActionDefinition.CooldownPolicy.ON_START)
            .aimPolicy(NYDOAIActionDefinition.AimPolicy.TRACK_TARGET)
            .targetLossPolicy(NYDOAIActionDefinition.TargetLossPolicy.CANCEL)
            .movement(NYDOAIActionDefinition.MovementPolicy.SLOWED, 0.35F)
            .maxTurnDegreesPerTick(28.0F)
            .marker(NYDOAIActionMarkers.PROJECTILE_RELEASE, 7)
            .build();

    /**
     * Priority 320 is the second highest in the class, after Susanoo's 500. The 500-tick cooldown
     * is twenty-five seconds, and the phases add to 18 + 1 + 22 = 41 ticks.
     */
    private static final NYDOAIActionDefinition HAKU_ICE_DOME_ACTION = NYDOAIActionDefinition.builder(
                    id("haku_ice_dome_action"))
            .windupTicks(18)
            .activeTicks(1)
            .recoveryTicks(22)
            .cooldownTicks(500)
            .cancelCooldownTicks(30)
            .priority(320)
            .cooldownPolicy(NYDOAIActionDefinition.CooldownPolicy.ON_START)
            .aimPolicy(NYDOAIActionDefinition.AimPolicy.TRACK_TARGET)
            .targetLossPolicy(NYDOAIActionDefinition.TargetLossPolicy.CANCEL)
            .movement(NYDOAIActionDefinition.MovementPolicy.LOCKED, 0.0F)
            .maxTurnDegreesPerTick(20.0F)
            .marker(NYDOAIActionMarkers.IMPACT, 18)
            .build();

    /**
     * Both of Darui's actions release projectiles while locked in place. False darkness has the
     * longer windup (18 ticks versus 12) but the shorter cooldown (100 versus 140).
     */
    private static final NYDOAIActionDefinition DARUI_FALSE_DARKNESS_ACTION = NYDOAIActionDefinition
            .builder(id("darui_false_darkness_action"))
            .windupTicks(18)
            .activeTicks(1)
            .recoveryTicks(22)
            .cooldownTicks(100)
            .cancelCooldownTicks(18)
            .priority(170)
            .cooldownPolicy(NYDOAIActionDefinition.CooldownPolicy.ON_START)
            .aimPolicy(NYDOAIActionDefinition.AimPolicy.TRACK_TARGET)
            .targetLossPolicy(NYDOAIActionDefinition.TargetLossPolicy.CANCEL)
            .movement(NYDOAIActionDefinition.MovementPolicy.LOCKED, 0.0F)
            .maxTurnDegreesPerTick(24.0F)
            .marker(NYDOAIActionMarkers.PROJECTILE_RELEASE, 18)
            .build();

    private static final NYDOAIActionDefinition DARUI_LASER_CIRCUS_ACTION = NYDOAIActionDefinition
            .builder(id("darui_laser_circus_action"))
            .windupTicks(12)
            .activeTicks(1)
            .recoveryTicks(18)
            .cooldownTicks(140)
            .cancelCooldownTicks(16)
            .priority(185)
            .cooldownPolicy(NYDOAIActionDefinition.CooldownPolicy.ON_START)
            .aimPolicy(NYDOAIActionDefinition.AimPolicy.TRACK_TARGET)
            .targetLossPolicy(NYDOAIActionDefinition.TargetLossPolicy.CANCEL)
            .movement(NYDOAIActionDefinition.MovementPolicy.LOCKED, 0.0F)
            .maxTurnDegreesPerTick(28.0F)
            .marker(NYDOAIActionMarkers.PROJECTILE_RELEASE, 12)
            .build();

    /**
     * Crystal thorns moves with SLOWED at 0.25, the same low factor tacticalAction uses. It turns
     * at 30 degrees per tick, the top rate here, shared with explosive clay and paper burst.
     */
    private static final NYDOAIActionDefinition GUREN_CRYSTAL_THORNS_ACTION = NYDOAIActionDefinition
            .builder(id("guren_crystal_thorns_action"))
            .windupTicks(8)
            .activeTicks(1)
            .recoveryTicks(14)
            .cooldownTicks(100)
            .cancelCooldownTicks(12)
            .priority(180)
            .cooldownPolicy(NYDOAIActionDefinition.CooldownPolicy.ON_START)
            .aimPolicy(NYDOAIActionDefinition.AimPolicy.TRACK_TARGET)
            .targetLossPolicy(NYDOAIActionDefinition.TargetLossPolicy.CANCEL)
            .movement(NYDOAIActionDefinition.MovementPolicy.SLOWED, 0.25F)
            .maxTurnDegreesPerTick(30.0F)
            .marker(NYDOAIActionMarkers.IMPACT, 8)
            .build();

    /**
     * An 18-tick windup plus 1 active tick plus 24 recovery ticks makes 43 ticks. That recovery is
     * the longest among Guren's three actions, against 14 and 8.
     */
    private static final NYDOAIActionDefinition GUREN_CRYSTAL_PRISON_ACTION = NYDOAIActionDefinition
            .builder(id("guren_crystal_prison_action"))
            .windupTicks(18)
            .activeTicks(1)
            .recoveryTicks(24)
            .cooldownTicks(260)
            .cancelCooldownTicks(20)
            .priority(210)
            .cooldownPolicy(NYDOAIActionDefinition.CooldownPolicy.ON_START)
            .aimPolicy(NYDOAIActionDefinition.AimPolicy.TRACK_TARGET)
            .targetLossPolicy(NYDOAIActionDefinition.TargetLossPolicy.CANCEL)
            .movement(NYDOAIActionDefinition.MovementPolicy.LOCKED, 0.0F)
            .maxTurnDegreesPerTick(24.0F)
            .marker(NYDOAIActionMarkers.IMPACT, 18)
            .build();

    /**
     * Crystal ray has the longest windup in the class, 24 ticks, but recovers in only 8. Its
     * 1,800-tick cooldown, ninety seconds, is also the longest here. It turns slowest, at 18
     * degrees per tick, a cap shared only with the blood ritual.
     */
    private static final NYDOAIActionDefinition GUREN_CRYSTAL_RAY_ACTION = NYDOAIActionDefinition
            .builder(id("guren_crystal_ray_action"))
            .windupTicks(24)
            .activeTicks(1)
            .recoveryTicks(8)
            .cooldownTicks(1_800)
            .cancelCooldownTicks(30)
            .priority(260)
            .cooldownPolicy(NYDOAIActionDefinition.CooldownPolicy.ON_START)
            .aimPolicy(NYDOAIActionDefinition.AimPolicy.TRACK_TARGET)
            .targetLossPolicy(NYDOAIActionDefinition.TargetLossPolicy.CANCEL)
            .movement(NYDOAIActionDefinition.MovementPolicy.LOCKED, 0.0F)
            .maxTurnDegreesPerTick(18.0F)
            .marker(NYDOAIActionMarkers.PROJECTILE_RELEASE, 24)
            .build();

    /**
     * The blood ritual has priority 250 but only an 80-tick cooldown, four seconds, even though
     * its descriptor costs 500 chakra. Each use takes 16 + 1 + 20 = 37 ticks.
     */
    private static final NYDOAIActionDefinition HIDAN_BLOOD_RITUAL_ACTION = NYDOAIActionDefinition
            .builder(id("hidan_blood_ritual_action"))
            .windupTicks(16)
            .activeTicks(1)
            .recoveryTicks(20)
            .cooldownTicks(80)
            .cancelCooldownTicks(18)
            .priority(250)
            .cooldownPolicy(NYDOAIActionDefinition.CooldownPolicy.ON_START)
            .aimPolicy(NYDOAIActionDefinition.AimPolicy.TRACK_TARGET)
            .targetLossPolicy(NYDOAIActionDefinition.TargetLossPolicy.CANCEL)
            .movement(NYDOAIActionDefinition.MovementPolicy.LOCKED, 0.0F)
            .maxTurnDegreesPerTick(18.0F)
            .marker(NYDOAIActionMarkers.IMPACT, 16)
            .build();

    /**
     * The water shark recovers for 28 ticks after a 12-tick windup, 41 ticks in all, with an
     * 80-tick cooldown.
     */
    private static final NYDOAIActionDefinition KISAME_WATER_SHARK_ACTION = NYDOAIActionDefinition
            .builder(id("kisame_water_shark_action"))
            .windupTicks(12)
            .activeTicks(1)
            .recoveryTicks(28)
            .cooldownTicks(80)
            .cancelCooldownTicks(16)
            .priority(185)
            .cooldownPolicy(NYDOAIActionDefinition.CooldownPolicy.ON_START)
            .aimPolicy(NYDOAIActionDefinition.AimPolicy.TRACK_TARGET)
            .targetLossPolicy(NYDOAIActionDefinition.TargetLossPolicy.CANCEL)
            .movement(NYDOAIActionDefinition.MovementPolicy.LOCKED, 0.0F)
            .maxTurnDegreesPerTick(24.0F)
            .marker(NYDOAIActionMarkers.PROJECTILE_RELEASE, 12)
            .build();

    /**
     * Explosive clay pairs a short 7-tick windup and a 36-tick cooldown with SLOWED movement at
     * 0.35.
     */
    private static final NYDOAIActionDefinition DEIDARA_EXPLOSIVE_CLAY_ACTION = NYDOAIActionDefinition
            .builder(id("deidara_explosive_clay_action"))
            .windupTicks(7)
            .activeTicks(1)
            .recoveryTicks(12)
            .cooldownTicks(36)
            .cancelCooldownTicks(10)
            .priority(165)
            .cooldownPolicy(NYDOAIActionDefinition.CooldownPolicy.ON_START)
            .aimPolicy(NYDOAIActionDefinition.AimPolicy.TRACK_TARGET)
            .targetLossPolicy(NYDOAIActionDefinition.TargetLossPolicy.CANCEL)
            .movement(NYDOAIActionDefinition.MovementPolicy.SLOWED, 0.35F)
            .maxTurnDegreesPerTick(30.0F)
            .marker(NYDOAIActionMarkers.PROJECTILE_RELEASE, 7)
            .build();

    /**
     * Paper burst uses SLOWED at 0.50, the highest movement factor of any action here. Its windup
     * is 6 ticks.
     */
    private static final NYDOAIActionDefinition KONAN_PAPER_BURST_ACTION = NYDOAIActionDefinition
            .builder(id("konan_paper_burst_action"))
            .windupTicks(6)
            .activeTicks(1)
            .recoveryTicks(12)
            .cooldownTicks(70)
            .cancelCooldownTicks(10)
            .priority(170)
            .cooldownPolicy(NYDOAIActionDefinition.CooldownPolicy.ON_START)
            .aimPolicy(NYDOAIActionDefinition.AimPolicy.TRACK_TARGET)
            .targetLossPolicy(NYDOAIActionDefinition.TargetLossPolicy.CANCEL)
            .movement(NYDOAIActionDefinition.MovementPolicy.SLOWED, 0.50F)
            .maxTurnDegreesPerTick(30.0F)
            .marker(NYDOAIActionMarkers.PROJECTILE_RELEASE, 6)
            .build();

    /**
     * Paper bind is locked in place, tracks at 22 degrees per tick, and cools down for 600 ticks,
     * thirty seconds, the same as Susanoo.
     */
    private static final NYDOAIActionDefinition KONAN_PAPER_BIND_ACTION = NYDOAIActionDefinition
            .builder(id("konan_paper_bind_action"))
            .windupTicks(14)
            .activeTicks(1)
            .recoveryTicks(20)
            .cooldownTicks(600)
            .cancelCooldownTicks(20)
            .priority(220)
            .cooldownPolicy(NYDOAIActionDefinition.CooldownPolicy.ON_START)
            .aimPolicy(NYDOAIActionDefinition.AimPolicy.TRACK_TARGET)
            .targetLossPolicy(NYDOAIActionDefinition.TargetLossPolicy.CANCEL)
            .movement(NYDOAIActionDefinition.MovementPolicy.LOCKED, 0.0F)
            .maxTurnDegreesPerTick(22.0F)
            .marker(NYDOAIActionMarkers.IMPACT, 14)
            .build();

    /**
     * Tactical actions share every setting except windup, cooldown and priority, which
     * tacticalAction takes in that order. For windup 6, it derives max(8, 10) = 10 recovery ticks
     * and max(8, 6) = 8 cancel ticks.
     */
    private static final NYDOAIActionDefinition SASORI_TACTICAL_ASSAULT_ACTION = tacticalAction(
            "sasori_tactical_assault_action", 6, 24, 145);
    /**
     * Shinra Tensei's 160-tick cooldown is the longest in the tactical set. With windup 5, the
     * helper derives max(8, 9) = 9 recovery ticks and max(8, 5) = 8 cancel ticks.
     */
    private static final NYDOAIActionDefinition NAGATO_SHINRA_TENSEI_ACTION = tacticalAction(
            "nagato_shinra_tensei_action", 5, 160, 260);
    private static final NYDOAIActionDefinition NAGATO_BANSHO_TENIN_ACTION = tacticalAction(
            "nagato_bansho_tenin_action", 5, 95, 205);
    private static final NYDOAIActionDefinition OBITO_TACTICAL_ASSAULT_ACTION = tacticalAction(
            "obito_tactical_assault_action", 7, 24, 170);
    private static final NYDOAIActionDefinition PAIN_DEVA_GRAVITY_ASSAULT_ACTION = tacticalAction(
            "pain_deva_gravity_assault_action", 6, 24, 175);
    private static final NYDOAIActionDefinition PAIN_ASURA_WEAPON_ASSAULT_ACTION = tacticalAction(
            "pain_asura_weapon_assault_action", 7, 24, 165);
    /**
     * Windup 12 is the only tactical windup above 8, so both derived values rise above their
     * floors: recovery becomes 16 and the cancel cooldown 12.
     */
    private static final NYDOAIActionDefinition PAIN_ANIMAL_SUMMON_ACTION = tacticalAction(
            "pain_animal_summon_action", 12, 100, 230);

    /**
     * Descriptors attach combat data to an action: chakra cost, a minimum and maximum range with a
     * preferred distance inside it, a base utility score, the marker that counts as release, an
     * optional use policy, and tags. Across this class, each descriptor names a release marker its
     * action defines, and each preferred range lies within its range. The mist's only extra rule
     * is a healthRange of 0.0 to 0.30.
     */
    public static final NYDOAIJutsuDescriptor ZABUZA_MIST = NYDOAIJutsuDescriptor.builder(
                    ZABUZA_MIST_ID, ZABUZA_MIST_ACTION)
            .chakraCost(100.0)
            .range(0.0, 24.0)
            .preferredRange(12.0)
            .baseUtility(1.25)
            .releaseMarker(NYDOAIActionMarkers.IMPACT)
            .usePolicy(NYDOAIJutsuUsePolicy.builder().healthRange(0.0, 0.30).build())
            .tags(NYDOAICombatTag.AREA, NYDOAICombatTag.CONTROL)
            .build();

    /**
     * The preferred distance of 12.0 sits below the midpoint 14.0 of the 4.0 to 24.0 range.
     */
    public static final NYDOAIJutsuDescriptor ZABUZA_WATER_DRAGON = NYDOAIJutsuDescriptor.builder(
                    ZABUZA_WATER_DRAGON_ID, ZABUZA_WATER_DRAGON_ACTION)
            .chakraCost(200.0)
            .range(4.0, 24.0)
            .preferredRange(12.0)
            .baseUtility(1.45)
            .releaseMarker(NYDOAIActionMarkers.PROJECTILE_RELEASE)
            .tags(NYDOAICombatTag.RANGED, NYDOAICombatTag.REQUIRES_LINE_OF_SIGHT)
            .build();

    /**
     * The clone is Zabuza's costliest jutsu at 500 chakra and has his widest range, 0.0 to 32.0.
     * Its use policy needs 80 engagement ticks, four seconds, and marks it urgent at or below
     * 0.65.
     */
    public static final NYDOAIJutsuDescriptor ZABUZA_WATER_CLONE = NYDOAIJutsuDescriptor.builder(
                    ZABUZA_WATER_CLONE_ID, ZABUZA_WATER_CLONE_ACTION)
            .chakraCost(500.0)
            .range(0.0, 32.0)
            .preferredRange(8.0)
            .baseUtility(1.60)
            .releaseMarker(NYDOAIActionMarkers.IMPACT)
            .usePolicy(NYDOAIJutsuUsePolicy.builder()
                    .minimumEngagementTicks(80L)
                    .urgentAtOrBelow(0.65)
                    .build())
            .tags(NYDOAICombatTag.SUMMON, NYDOAICombatTag.DEFENSIVE)
            .build();

    /**
     * Water prison has the narrowest window in the class, 2.0 to 4.0 with a preferred 3.0. It also
     * has the highest base utility among Zabuza's descriptors, 1.70. Its id appears only in
     * ZABUZA_CLONE_LOADOUT, though the ZABUZA preset lists the descriptor too.
     */
    public static final NYDOAIJutsuDescriptor ZABUZA_WATER_PRISON = NYDOAIJutsuDescriptor.builder(
                    ZABUZA_WATER_PRISON_ID, ZABUZA_WATER_PRISON_ACTION)
            .chakraCost(200.0)
            .range(2.0, 4.0)
            .preferredRange(3.0)
            .baseUtility(1.70)
            .releaseMarker(NYDOAIActionMarkers.IMPACT)
            .tags(NYDOAICombatTag.CONTROL, NYDOAICombatTag.REQUIRES_LINE_OF_SIGHT)
            .build();

    /**
     * A base utility of 2.0 is the highest among Itachi's descriptors apart from Susanoo's 4.2.
     */
    public static final NYDOAIJutsuDescriptor ITACHI_GENJUTSU = NYDOAIJutsuDescriptor.builder(
                    ITACHI_GENJUTSU_ID, ITACHI_GENJUTSU_ACTION)
            .chakraCost(100.0)
            .range(0.0, 24.0)
            .preferredRange(8.0)
            .baseUtility(2.0)
            .releaseMarker(NYDOAIActionMarkers.IMPACT)
            .tags(NYDOAICombatTag.CONTROL, NYDOAICombatTag.REQUIRES_LINE_OF_SIGHT)
            .build();

    /**
     * Amaterasu costs 50 chakra, the same as the fireball, but it releases on IMPACT and reaches
     * only 20.0 rather than 24.0.
     */
    public static final NYDOAIJutsuDescriptor ITACHI_AMATERASU = NYDOAIJutsuDescriptor.builder(
                    ITACHI_AMATERASU_ID, ITACHI_AMATERASU_ACTION)
            .chakraCost(50.0)
            .range(5.0, 20.0)
            .preferredRange(12.0)
            .baseUtility(1.60)
            .releaseMarker(NYDOAIActionMarkers.IMPACT)
            .tags(NYDOAICombatTag.RANGED, NYDOAICombatTag.REQUIRES_LINE_OF_SIGHT)
            .build();

    public static final NYDOAIJutsuDescriptor ITACHI_FIREBALL = NYDOAIJutsuDescriptor.builder(
                    ITACHI_FIREBALL_ID, ITACHI_FIREBALL_ACTION)
            .chakraCost(50.0)
            .range(7.0, 24.0)
            .preferredRange(14.0)
            .baseUtility(1.35)
            .releaseMarker(NYDOAIActionMarkers.PROJECTILE_RELEASE)
            .tags(NYDOAICombatTag.RANGED, NYDOAICombatTag.REQUIRES_LINE_OF_SIGHT)
            .build();

    /**
     * The kunai costs 0.0 chakra, like the shuriken. Its base utility of 1.05 is the lowest in
     * Itachi's set.
     */
    public static final NYDOAIJutsuDescriptor ITACHI_KUNAI = NYDOAIJutsuDescriptor.builder(
                    ITACHI_KUNAI_ID, ITACHI_KUNAI_ACTION)
            .chakraCost(0.0)
            .range(3.0, 18.0)
            .preferredRange(9.0)
            .baseUtility(1.05)
            .releaseMarker(NYDOAIActionMarkers.PROJECTILE_RELEASE)
            .tags(NYDOAICombatTag.RANGED, NYDOAICombatTag.REQUIRES_LINE_OF_SIGHT)
            .build();

    /**
     * Susanoo's maximum range of 512.0 is far beyond any other descriptor; the next largest is
     * 48.0. Its base utility of 4.2 is the highest in the class, and it carries no
     * REQUIRES_LINE_OF_SIGHT tag.
     */
    public static final NYDOAIJutsuDescriptor ITACHI_SUSANOO = NYDOAIJutsuDescriptor.builder(
                    ITACHI_SUSANOO_ID, ITACHI_SUSANOO_ACTION)
            .chakraCost(300.0)
            .range(0.0, 512.0)
            .preferredRange(8.0)
            .baseUtility(4.2)
            .releaseMarker(NYDOAIActionMarkers.IMPACT)
            .tags(NYDOAICombatTag.DEFENSIVE, NYDOAICombatTag.AREA)
            .build();

    /**
     * The shuriken costs nothing and works from 4.0 to 15.0. That is a shorter reach than the
     * kunai's 18.0, with the same preferred 9.0.
     */
    public static final NYDOAIJutsuDescriptor TENTEN_SHURIKEN = NYDOAIJutsuDescriptor.builder(
                    TENTEN_SHURIKEN_ID, TENTEN_SHURIKEN_ACTION)
            .chakraCost(0.0)
            .range(4.0, 15.0)
            .preferredRange(9.0)
            .baseUtility(1.15)
            .releaseMarker(NYDOAIActionMarkers.PROJECTILE_RELEASE)
            .tags(NYDOAICombatTag.RANGED, NYDOAICombatTag.REQUIRES_LINE_OF_SIGHT)
            .build();

    /**
     * The ice spears cost 20 chakra and reach 12.0, with a preferred 8.0.
     */
    public static final NYDOAIJutsuDescriptor HAKU_ICE_SPEARS = NYDOAIJutsuDescriptor.builder(
                    HAKU_ICE_SPEARS_ID, HAKU_ICE_SPEARS_ACTION)
            .chakraCost(20.0)
            .range(3.0, 12.0)
            .preferredRange(8.0)
            .baseUtility(1.30)
            .releaseMarker(NYDOAIActionMarkers.PROJECTILE_RELEASE)
            .tags(NYDOAICombatTag.RANGED, NYDOAICombatTag.REQUIRES_LINE_OF_SIGHT)
            .build();

    /**
     * The dome is the only descriptor with four tags. Its base utility of 2.8 is second only to
     * Susanoo's.
     */
    public static final NYDOAIJutsuDescriptor HAKU_ICE_DOME = NYDOAIJutsuDescriptor.builder(
                    HAKU_ICE_DOME_ID, HAKU_ICE_DOME_ACTION)
            .chakraCost(100.0)
            .range(0.0, 12.0)
            .preferredRange(6.0)
            .baseUtility(2.8)
            .releaseMarker(NYDOAIActionMarkers.IMPACT)
            .tags(NYDOAICombatTag.AREA, NYDOAICombatTag.CONTROL, NYDOAICombatTag.DEFENSIVE,
                    NYDOAICombatTag.REQUIRES_LINE_OF_SIGHT)
            .build();

    /**
     * Darui's descriptors are the first here to call power; every descriptor above them leaves
     * power at the builder default. False darkness uses 1.0F and laser circus 0.75F.
     */
    public static final NYDOAIJutsuDescriptor DARUI_FALSE_DARKNESS = NYDOAIJutsuDescriptor.builder(
                    DARUI_FALSE_DARKNESS_ID, DARUI_FALSE_DARKNESS_ACTION)
            .chakraCost(100.0)
            .power(1.0F)
            .range(5.0, 24.0)
            .preferredRange(13.0)
            .baseUtility(1.45)
            .releaseMarker(NYDOAIActionMarkers.PROJECTILE_RELEASE)
            .tags(NYDOAICombatTag.RANGED, NYDOAICombatTag.REQUIRES_LINE_OF_SIGHT)
            .build();

    public static final NYDOAIJutsuDescriptor DARUI_LASER_CIRCUS = NYDOAIJutsuDescriptor.builder(
                    DARUI_LASER_CIRCUS_ID, DARUI_LASER_CIRCUS_ACTION)
            .chakraCost(75.0)
            .power(0.75F)
            .range(8.0, 26.0)
            .preferredRange(16.0)
            .baseUtility(1.60)
            .releaseMarker(NYDOAIActionMarkers.PROJECTILE_RELEASE)
            .tags(NYDOAICombatTag.RANGED, NYDOAICombatTag.AREA, NYDOAICombatTag.REQUIRES_LINE_OF_SIGHT)
            .build();

    /**
     * Crystal thorns costs only 4.0 chakra, the lowest nonzero cost in the class, yet sets power
     * to 2.0F, the highest. Its 0.0 to 7.0 range matches NAGATO_SHINRA_TENSEI.
     */
    public static final NYDOAIJutsuDescriptor GUREN_CRYSTAL_THORNS = NYDOAIJutsuDescriptor.builder(
                    GUREN_CRYSTAL_THORNS_ID, GUREN_CRYSTAL_THORNS_ACTION)
            .chakraCost(4.0)
            .power(2.0F)
            .range(0.0, 7.0)
            .preferredRange(4.0)
            .baseUtility(1.50)
            .releaseMarker(NYDOAIActionMarkers.IMPACT)
            .tags(NYDOAICombatTag.AREA, NYDOAICombatTag.CONTROL)
            .build();

    /**
     * Crystal prison sets power to 1.5F, between thorns' 2.0F and the ray's 1.0F, and prefers 9.0
     * within 3.0 to 20.0.
     */
    public static final NYDOAIJutsuDescriptor GUREN_CRYSTAL_PRISON = NYDOAIJutsuDescriptor.builder(
                    GUREN_CRYSTAL_PRISON_ID, GUREN_CRYSTAL_PRISON_ACTION)
            .chakraCost(150.0)
            .power(1.5F)
            .range(3.0, 20.0)
            .preferredRange(9.0)
            .baseUtility(1.80)
            .releaseMarker(NYDOAIActionMarkers.IMPACT)
            .tags(NYDOAICombatTag.RANGED, NYDOAICombatTag.CONTROL, NYDOAICombatTag.REQUIRES_LINE_OF_SIGHT)
            .build();

    /**
     * The crystal ray needs 100 engagement ticks, five seconds, before use, the longest minimum of
     * any use policy here. It also costs 500 chakra.
     */
    public static final NYDOAIJutsuDescriptor GUREN_CRYSTAL_RAY = NYDOAIJutsuDescriptor.builder(
                    GUREN_CRYSTAL_RAY_ID, GUREN_CRYSTAL_RAY_ACTION)
            .chakraCost(500.0)
            .power(1.0F)
            .range(8.0, 28.0)
            .preferredRange(17.0)
            .baseUtility(2.15)
            .releaseMarker(NYDOAIActionMarkers.PROJECTILE_RELEASE)
            .usePolicy(NYDOAIJutsuUsePolicy.builder().minimumEngagementTicks(100L).build())
            .tags(NYDOAICombatTag.RANGED, NYDOAICombatTag.AREA, NYDOAICombatTag.REQUIRES_LINE_OF_SIGHT)
            .build();

    /**
     * The blood ritual reaches 48.0, second only to Susanoo, needs only 10 engagement ticks, and
     * is tagged CONTROL alone.
     */
    public static final NYDOAIJutsuDescriptor HIDAN_BLOOD_RITUAL = NYDOAIJutsuDescriptor.builder(
                    HIDAN_BLOOD_RITUAL_ID, HIDAN_BLOOD_RITUAL_ACTION)
            .chakraCost(500.0)
            .power(1.0F)
            .range(0.0, 48.0)
            .preferredRange(8.0)
            .baseUtility(2.4)
            .releaseMarker(NYDOAIActionMarkers.IMPACT)
            .usePolicy(NYDOAIJutsuUsePolicy.builder().minimumEngagementTicks(10L).build())
            .tags(NYDOAICombatTag.CONTROL)
            .build();

    /**
     * The water shark costs 75 chakra and prefers 12.0 within 4.0 to 24.0.
     */
    public static final NYDOAIJutsuDescriptor KISAME_WATER_SHARK = NYDOAIJutsuDescriptor.builder(
                    KISAME_WATER_SHARK_ID, KISAME_WATER_SHARK_ACTION)
            .chakraCost(75.0)
            .power(1.0F)
            .range(4.0, 24.0)
            .preferredRange(12.0)
            .baseUtility(1.65)
            .releaseMarker(NYDOAIActionMarkers.PROJECTILE_RELEASE)
            .tags(NYDOAICombatTag.RANGED, NYDOAICombatTag.AREA, NYDOAICombatTag.REQUIRES_LINE_OF_SIGHT)
            .build();

    /**
     * Explosive clay's 37.5 chakra cost is the only fractional cost in the class.
     */
    public static final NYDOAIJutsuDescriptor DEIDARA_EXPLOSIVE_CLAY = NYDOAIJutsuDescriptor.builder(
                    DEIDARA_EXPLOSIVE_CLAY_ID, DEIDARA_EXPLOSIVE_CLAY_ACTION)
            .chakraCost(37.5)
            .power(1.0F)
            .range(5.0, 28.0)
            .preferredRange(16.0)
            .baseUtility(1.70)
            .releaseMarker(NYDOAIActionMarkers.PROJECTILE_RELEASE)
            .tags(NYDOAICombatTag.RANGED, NYDOAICombatTag.AREA, NYDOAICombatTag.REQUIRES_LINE_OF_SIGHT)
            .build();

    /**
     * Paper burst costs 12 chakra and reaches from 4.0 to 28.0.
     */
    public static final NYDOAIJutsuDescriptor KONAN_PAPER_BURST = NYDOAIJutsuDescriptor.builder(
                    KONAN_PAPER_BURST_ID, KONAN_PAPER_BURST_ACTION)
            .chakraCost(12.0)
            .power(1.0F)
            .range(4.0, 28.0)
            .preferredRange(12.0)
            .baseUtility(1.55)
            .releaseMarker(NYDOAIActionMarkers.PROJECTILE_RELEASE)
            .tags(NYDOAICombatTag.RANGED, NYDOAICombatTag.REQUIRES_LINE_OF_SIGHT)
            .build();

    /**
     * Paper bind requires 40 engagement ticks, two seconds, before use.
     */
    public static final NYDOAIJutsuDescriptor KONAN_PAPER_BIND = NYDOAIJutsuDescriptor.builder(
                    KONAN_PAPER_BIND_ID, KONAN_PAPER_BIND_ACTION)
            .chakraCost(50.0)
            .power(1.0F)
            .range(3.0, 18.0)
            .preferredRange(9.0)
            .baseUtility(2.0)
            .releaseMarker(NYDOAIActionMarkers.IMPACT)
            .usePolicy(NYDOAIJutsuUsePolicy.builder().minimumEngagementTicks(40L).build())
            .tags(NYDOAICombatTag.RANGED, NYDOAICombatTag.CONTROL, NYDOAICombatTag.REQUIRES_LINE_OF_SIGHT)
            .build();

    /**
     * The compact descriptors below follow the same pattern on fewer lines. Among those built on
     * tactical actions, only NAGATO's two carry a chakra cost; Sasori's, Obito's and the Pain
     * paths' cost 0.0.
     */
    public static final NYDOAIJutsuDescriptor SASORI_TACTICAL_ASSAULT = NYDOAIJutsuDescriptor.builder(
                    SASORI_TACTICAL_ASSAULT_ID, SASORI_TACTICAL_ASSAULT_ACTION)
            .chakraCost(0.0).power(1.0F).range(2.5, 32.0).preferredRange(14.0).baseUtility(1.65)
            .releaseMarker(NYDOAIActionMarkers.PROJECTILE_RELEASE)
            .tags(NYDOAICombatTag.RANGED, NYDOAICombatTag.REQUIRES_LINE_OF_SIGHT).build();
    /**
     * Shinra Tensei is tagged for area control without a line-of-sight tag, and costs 180 chakra
     * within 0.0 to 7.0.
     */
    public static final NYDOAIJutsuDescriptor NAGATO_SHINRA_TENSEI = NYDOAIJutsuDescriptor.builder(
                    NAGATO_SHINRA_TENSEI_ID, NAGATO_SHINRA_TENSEI_ACTION)
            .chakraCost(180.0).power(1.0F).range(0.0, 7.0).preferredRange(4.0).baseUtility(2.5)
            .releaseMarker(NYDOAIActionMarkers.IMPACT).tags(NYDOAICombatTag.AREA, NYDOAICombatTag.CONTROL).build();
    /**
     * Bansho Tenin starts at 7.0, exactly where Shinra Tensei's range ends, so together Nagato's
     * two ranges cover 0.0 to 36.0 and meet only at that shared edge.
     */
    public static final NYDOAIJutsuDescriptor NAGATO_BANSHO_TENIN = NYDOAIJutsuDescriptor.builder(
                    NAGATO_BANSHO_TENIN_ID, NAGATO_BANSHO_TENIN_ACTION)
            .chakraCost(60.0).power(1.0F).range(7.0, 36.0).preferredRange(18.0).baseUtility(1.9)
            .releaseMarker(NYDOAIActionMarkers.IMPACT)
            .tags(NYDOAICombatTag.RANGED, NYDOAICombatTag.CONTROL, NYDOAICombatTag.REQUIRES_LINE_OF_SIGHT).build();
    /**
     * Obito's assault works from 5.0 to 22.0, a shorter reach than the other tactical ranged
     * descriptors.
     */
    public static final NYDOAIJutsuDescriptor OBITO_TACTICAL_ASSAULT = NYDOAIJutsuDescriptor.builder(
                    OBITO_TACTICAL_ASSAULT_ID, OBITO_TACTICAL_ASSAULT_ACTION)
            .chakraCost(0.0).power(1.0F).range(5.0, 22.0).preferredRange(12.0).baseUtility(1.7)
            .releaseMarker(NYDOAIActionMarkers.PROJECTILE_RELEASE)
            .tags(NYDOAICombatTag.RANGED, NYDOAICombatTag.REQUIRES_LINE_OF_SIGHT).build();
    /**
     * Deva's assault is the only tactical descriptor besides Bansho Tenin that is tagged both
     * RANGED and CONTROL.
     */
    public static final NYDOAIJutsuDescriptor PAIN_DEVA_GRAVITY_ASSAULT = NYDOAIJutsuDescriptor.builder(
                    PAIN_DEVA_GRAVITY_ASSAULT_ID, PAIN_DEVA_GRAVITY_ASSAULT_ACTION)
            .chakraCost(0.0).power(1.0F).range(3.0, 30.0).preferredRange(14.0).baseUtility(1.8)
            .releaseMarker(NYDOAIActionMarkers.PROJECTILE_RELEASE)
            .tags(NYDOAICombatTag.RANGED, NYDOAICombatTag.CONTROL, NYDOAICombatTag.REQUIRES_LINE_OF_SIGHT).build();
    public static final NYDOAIJutsuDescriptor PAIN_ASURA_WEAPON_ASSAULT = NYDOAIJutsuDescriptor.builder(
                    PAIN_ASURA_WEAPON_ASSAULT_ID, PAIN_ASURA_WEAPON_ASSAULT_ACTION)
            .chakraCost(0.0).power(1.0F).range(5.0, 30.0).preferredRange(16.0).baseUtility(1.75)
            .releaseMarker(NYDOAIActionMarkers.PROJECTILE_RELEASE)
            .tags(NYDOAICombatTag.RANGED, NYDOAICombatTag.AREA, NYDOAICombatTag.REQUIRES_LINE_OF_SIGHT).build();
    /**
     * A minimum range of 8.0 is the largest in the class, shared with laser circus and the crystal
     * ray. This is the only tactical-action descriptor with a use policy, requiring 20 engagement
     * ticks.
     */
    public static final NYDOAIJutsuDescriptor PAIN_ANIMAL_SUMMON = NYDOAIJutsuDescriptor.builder(
                    PAIN_ANIMAL_SUMMON_ID, PAIN_ANIMAL_SUMMON_ACTION)
            .chakraCost(0.0).power(1.0F).range(8.0, 40.0).preferredRange(20.0).baseUtility(2.2)
            .releaseMarker(NYDOAIActionMarkers.IMPACT)
            .usePolicy(NYDOAIJutsuUsePolicy.builder().minimumEngagementTicks(20L).build())
            .tags(NYDOAICombatTag.RANGED, NYDOAICombatTag.AREA).build();

    /**
     * Loadouts hold ids, not descriptors; each id here is one passed to a descriptor builder
     * above. The main set lists three of Zabuza's jutsu and leaves out water prison, which sits
     * alone in ZABUZA_CLONE_LOADOUT.
     */
    public static final NYDOAIJutsuLoadout ZABUZA_MAIN_LOADOUT = NYDOAIJutsuLoadout.of(
            ZABUZA_MIST_ID,
            ZABUZA_WATER_DRAGON_ID,
            ZABUZA_WATER_CLONE_ID);

    public static final NYDOAIJutsuLoadout ZABUZA_CLONE_LOADOUT = NYDOAIJutsuLoadout.of(
            ZABUZA_WATER_PRISON_ID);

    /**
     * A preset gathers a taijutsu style and control mode, the usable descriptors, a faction, two
     * target ranges, a melee range, pursuit speed, movement limits, combat bias, three chakra
     * values, a tether range and a retreat health ratio. ZABUZA lists all four of his descriptors
     * even though the loadouts split them. It sets no engagement mode and uses a retreat ratio of
     * 0.0.
     */
    public static final NYDOAINinjaPreset ZABUZA = NYDOAINinjaPreset.builder(id("zabuza"))
            .taijutsuStyle(GREATSWORD_TAIJUTSU_STYLE)
            .taijutsuControl(NYDOAITaijutsuControlMode.AUTOMATIC)
            .jutsu(ZABUZA_MIST)
            .jutsu(ZABUZA_WATER_DRAGON)
            .jutsu(ZABUZA_WATER_CLONE)
            .jutsu(ZABUZA_WATER_PRISON)
            .faction(NYDOAIFactions.ZABUZA)
            .targetRanges(48.0, 20.0)
            .meleeRange(4.25)
            .pursuitSpeed(1.40)
            .movementLimits(0.42, 1.0)
            .combatBias(0.45, 0.0)
            .chakra(7_000.0, 0.0, 280.0)
            .tetherRange(96.0)
            .retreatHealthRatio(0.0)
            .build();

    /**
     * Like ZABUZA, TENTEN and HAKU, ITACHI leaves engagement mode at the builder default.
     */
    public static final NYDOAINinjaPreset ITACHI = NYDOAINinjaPreset.builder(id("itachi"))
            .taijutsuStyle(UCHIHA_TAIJUTSU_STYLE)
            .taijutsuControl(NYDOAITaijutsuControlMode.AUTOMATIC)
            .jutsu(ITACHI_GENJUTSU)
            .jutsu(ITACHI_AMATERASU)
            .jutsu(ITACHI_FIREBALL)
            .jutsu(ITACHI_KUNAI)
            .jutsu(ITACHI_SUSANOO)
            .faction(NYDOAIFactions.AKATSUKI)
            .targetRanges(32.0, 16.0)
            .meleeRange(4.35)
            .pursuitSpeed(1.25)
            .movementLimits(0.40, 1.0)
            .combatBias(0.25, 0.0)
            .chakra(7_000.0, 0.0, 280.0)
            .tetherRange(80.0)
            .retreatHealthRatio(0.0)
            .build();

    /**
     * TENTEN carries a single jutsu and a retreat ratio of 0.10, with 3,600 chakra.
     */
    public static final NYDOAINinjaPreset TENTEN = NYDOAINinjaPreset.builder(id("tenten"))
            .taijutsuStyle(NORMAL_TAIJUTSU_STYLE)
            .taijutsuControl(NYDOAITaijutsuControlMode.AUTOMATIC)
            .jutsu(TENTEN_SHURIKEN)
            .faction(NYDOAIFactions.KONOHA)
            .targetRanges(32.0, 16.0)
            .meleeRange(3.35)
            .pursuitSpeed(1.20)
            .movementLimits(0.38, 1.0)
            .combatBias(0.30, 0.0)
            .chakra(3_600.0, 0.0, 144.0)
            .tetherRange(64.0)
            .retreatHealthRatio(0.10)
            .build();

    /**
     * HAKU shares the ZABUZA faction with the ZABUZA preset and lists both ice descriptors.
     */
    public static final NYDOAINinjaPreset HAKU = NYDOAINinjaPreset.builder(id("haku"))
            .taijutsuStyle(NORMAL_TAIJUTSU_STYLE)
            .taijutsuControl(NYDOAITaijutsuControlMode.AUTOMATIC)
            .jutsu(HAKU_ICE_SPEARS)
            .jutsu(HAKU_ICE_DOME)
            .faction(NYDOAIFactions.ZABUZA)
            .targetRanges(32.0, 16.0)
            .meleeRange(3.35)
            .pursuitSpeed(1.25)
            .movementLimits(0.38, 1.0)
            .combatBias(0.35, 0.0)
            .chakra(4_000.0, 0.0, 160.0)
            .tetherRange(72.0)
            .retreatHealthRatio(0.0)
            .build();

    /**
     * DARUI is the first preset to set PROACTIVE engagement and a nonzero second combat-bias
     * value, 0.15.
     */
    public static final NYDOAINinjaPreset DARUI = NYDOAINinjaPreset.builder(id("darui"))
            .taijutsuStyle(NORMAL_TAIJUTSU_STYLE)
            .taijutsuControl(NYDOAITaijutsuControlMode.AUTOMATIC)
            .engagementMode(NYDOAINinjaEngagementMode.PROACTIVE)
            .jutsu(DARUI_FALSE_DARKNESS)
            .jutsu(DARUI_LASER_CIRCUS)
            .faction(NYDOAIFactions.NORMAL_NINJA)
            .targetRanges(36.0, 18.0)
            .meleeRange(3.55)
            .pursuitSpeed(1.25)
            .movementLimits(0.40, 1.0)
            .combatBias(0.25, 0.15)
            .chakra(8_000.0, 0.0, 240.0)
            .tetherRange(80.0)
            .retreatHealthRatio(0.05)
            .build();

    public static final NYDOAINinjaPreset GUREN = NYDOAINinjaPreset.builder(id("guren"))
            .taijutsuStyle(NORMAL_TAIJUTSU_STYLE)
            .taijutsuControl(NYDOAITaijutsuControlMode.AUTOMATIC)
            .engagementMode(NYDOAINinjaEngagementMode.PROACTIVE)
            .jutsu(GUREN_CRYSTAL_THORNS)
            .jutsu(GUREN_CRYSTAL_PRISON)
            .jutsu(GUREN_CRYSTAL_RAY)
            .faction(NYDOAIFactions.OTOGAKURE)
            .targetRanges(36.0, 18.0)
            .meleeRange(3.55)
            .pursuitSpeed(1.20)
            .movementLimits(0.38, 1.0)
            .combatBias(0.20, 0.20)
            .chakra(7_000.0, 0.0, 210.0)
            .tetherRange(80.0)
            .retreatHealthRatio(0.05)
            .build();

    /**
     * HIDAN sets proactivelyTargetsPlayers(true), as do KISAME, DEIDARA, KONAN and every builder
     * returned by hostileBossPreset.
     */
    public static final NYDOAINinjaPreset HIDAN = NYDOAINinjaPreset.builder(id("hidan"))
            .taijutsuStyle(NORMAL_TAIJUTSU_STYLE)
            .taijutsuControl(NYDOAITaijutsuControlMode.AUTOMATIC)
            .engagementMode(NYDOAINinjaEngagementMode.PROACTIVE)
            .proactivelyTargetsPlayers(true)
            .jutsu(HIDAN_BLOOD_RITUAL)
            .faction(NYDOAIFactions.AKATSUKI)
            .targetRanges(36.0, 18.0)
            .meleeRange(4.25)
            .pursuitSpeed(1.20)
            .movementLimits(0.38, 1.0)
            .combatBias(0.45, 0.10)
            .chakra(8_000.0, 0.0, 240.0)
            .tetherRange(96.0)
            .retreatHealthRatio(0.0)
            .build();

    /**
     * WHITE_ZETSU lists no jutsu and has the smallest first chakra value of any preset, 500.0.
     */
    public static final NYDOAINinjaPreset WHITE_ZETSU = NYDOAINinjaPreset.builder(id("white_zetsu"))
            .taijutsuStyle(NORMAL_TAIJUTSU_STYLE)
            .taijutsuControl(NYDOAITaijutsuControlMode.AUTOMATIC)
            .engagementMode(NYDOAINinjaEngagementMode.PROACTIVE)
            .faction(NYDOAIFactions.AKATSUKI)
            .targetRanges(50.0, 24.0)
            .meleeRange(3.35)
            .pursuitSpeed(1.15)
            .movementLimits(0.36, 1.0)
            .combatBias(0.30, 0.0)
            .chakra(500.0, 0.0, 20.0)
            .tetherRange(80.0)
            .retreatHealthRatio(0.05)
            .build();

    /**
     * KISAME has the largest first chakra value in the class, 10,000.0.
     */
    public static final NYDOAINinjaPreset KISAME = NYDOAINinjaPreset.builder(id("kisame"))
            .taijutsuStyle(GREATSWORD_TAIJUTSU_STYLE)
            .taijutsuControl(NYDOAITaijutsuControlMode.AUTOMATIC)
            .engagementMode(NYDOAINinjaEngagementMode.PROACTIVE)
            .proactivelyTargetsPlayers(true)
            .jutsu(KISAME_WATER_SHARK)
            .faction(NYDOAIFactions.AKATSUKI)
            .targetRanges(48.0, 24.0)
            .meleeRange(4.25)
            .pursuitSpeed(1.20)
            .movementLimits(0.40, 1.0)
            .combatBias(0.45, 0.12)
            .chakra(10_000.0, 0.0, 280.0)
            .tetherRange(96.0)
            .retreatHealthRatio(0.0)
            .build();

    /**
     * DEIDARA has the widest target ranges (52.0 and 28.0) and the longest tether (112.0) of any
     * preset here.
     */
    public static final NYDOAINinjaPreset DEIDARA = NYDOAINinjaPreset.builder(id("deidara"))
            .taijutsuStyle(NORMAL_TAIJUTSU_STYLE)
            .taijutsuControl(NYDOAITaijutsuControlMode.AUTOMATIC)
            .engagementMode(NYDOAINinjaEngagementMode.PROACTIVE)
            .proactivelyTargetsPlayers(true)
            .jutsu(DEIDARA_EXPLOSIVE_CLAY)
            .faction(NYDOAIFactions.AKATSUKI)
            .targetRanges(52.0, 28.0)
            .meleeRange(3.35)
            .pursuitSpeed(1.15)
            .movementLimits(0.38, 1.0)
            .combatBias(0.12, 0.32)
            .chakra(7_000.0, 0.0, 220.0)
            .tetherRange(112.0)
            .retreatHealthRatio(0.08)
            .build();

    /**
     * KONAN's two jutsu pair a cheap paper burst with a paper bind that waits on 40 engagement
     * ticks.
     */
    public static final NYDOAINinjaPreset KONAN = NYDOAINinjaPreset.builder(id("konan"))
            .taijutsuStyle(NORMAL_TAIJUTSU_STYLE)
            .taijutsuControl(NYDOAITaijutsuControlMode.AUTOMATIC)
            .engagementMode(NYDOAINinjaEngagementMode.PROACTIVE)
            .proactivelyTargetsPlayers(true)
            .jutsu(KONAN_PAPER_BURST)
            .jutsu(KONAN_PAPER_BIND)
            .faction(NYDOAIFactions.AKATSUKI)
            .targetRanges(48.0, 28.0)
            .meleeRange(3.35)
            .pursuitSpeed(1.15)
            .movementLimits(0.38, 1.0)
            .combatBias(0.10, 0.35)
            .chakra(7_000.0, 0.0, 220.0)
            .tetherRange(104.0)
            .retreatHealthRatio(0.08)
            .build();

    /**
     * Boss presets start from hostileBossPreset, then add jutsu and combatBias before build(). The
     * helper never calls combatBias, so each caller sets its own.
     */
    public static final NYDOAINinjaPreset SASORI = hostileBossPreset("sasori", 7_000.0, 0.36)
            .jutsu(SASORI_TACTICAL_ASSAULT).combatBias(0.12, 0.42).build();

    /**
     * NAGATO passes the lowest boss ground speed, 0.30, and adds both of its descriptors.
     */
    public static final NYDOAINinjaPreset NAGATO = hostileBossPreset("nagato", 7_000.0, 0.30)
            .jutsu(NAGATO_SHINRA_TENSEI).jutsu(NAGATO_BANSHO_TENIN)
            .combatBias(0.08, 0.48).build();

    /**
     * OBITO passes ground speed 0.40, the highest among the bosses, and splits its combat bias
     * evenly at 0.30 and 0.30.
     */
    public static final NYDOAINinjaPreset OBITO = hostileBossPreset("obito", 7_000.0, 0.40)
            .jutsu(OBITO_TACTICAL_ASSAULT).combatBias(0.30, 0.30).build();

    /**
     * Pain paths take every boss default plus painPathPreset's values. Deva, asura and animal each
     * add one jutsu, while preta, naraka and human add none and differ only in their first
     * combat-bias value.
     */
    public static final NYDOAINinjaPreset PAIN_DEVA = painPathPreset("pain_deva")
            .jutsu(PAIN_DEVA_GRAVITY_ASSAULT).combatBias(0.18, 0.38).build();
    public static final NYDOAINinjaPreset PAIN_ASURA = painPathPreset("pain_asura")
            .jutsu(PAIN_ASURA_WEAPON_ASSAULT).combatBias(0.20, 0.36).build();
    public static final NYDOAINinjaPreset PAIN_ANIMAL = painPathPreset("pain_animal")
            .jutsu(PAIN_ANIMAL_SUMMON).combatBias(0.08, 0.52).build();
    public static final NYDOAINinjaPreset PAIN_PRETA = painPathPreset("pain_preta")
            .combatBias(0.35, 0.0).build();
    public static final NYDOAINinjaPreset PAIN_NARAKA = painPathPreset("pain_naraka")
            .combatBias(0.22, 0.0).build();
    public static final NYDOAINinjaPreset PAIN_HUMAN = painPathPreset("pain_human")
            .combatBias(0.42, 0.0).build();
    /**
     * KONOHA_NINJA lists no jutsu, has 1,000 chakra, and uses a retreat ratio of 0.15, the same as
     * the service presets.
     */
    public static final NYDOAINinjaPreset KONOHA_NINJA = NYDOAINinjaPreset.builder(id("konoha_ninja"))
            .taijutsuStyle(NORMAL_TAIJUTSU_STYLE)
            .taijutsuControl(NYDOAITaijutsuControlMode.AUTOMATIC)
            .engagementMode(NYDOAINinjaEngagementMode.PROACTIVE)
            .faction(NYDOAIFactions.KONOHA)
            .targetRanges(28.0, 12.0)
            .meleeRange(3.35)
            .pursuitSpeed(1.15)
            .movementLimits(0.34, 1.0)
            .combatBias(0.20, 0.0)
            .chakra(1_000.0, 0.0, 40.0)
            .tetherRange(56.0)
            .retreatHealthRatio(0.15)
            .build();

    /**
     * CHOJURO uses the greatsword style, as ZABUZA and KISAME do, and the matching 4.25 melee
     * range.
     */
    public static final NYDOAINinjaPreset CHOJURO = NYDOAINinjaPreset.builder(id("chojuro"))
            .taijutsuStyle(GREATSWORD_TAIJUTSU_STYLE)
            .taijutsuControl(NYDOAITaijutsuControlMode.AUTOMATIC)
            .engagementMode(NYDOAINinjaEngagementMode.PROACTIVE)
            .faction(NYDOAIFactions.NORMAL_NINJA)
            .targetRanges(32.0, 16.0)
            .meleeRange(4.25)
            .pursuitSpeed(1.25)
            .movementLimits(0.40, 1.0)
            .combatBias(0.40, 0.0)
            .chakra(7_000.0, 0.0, 210.0)
            .tetherRange(72.0)
            .retreatHealthRatio(0.05)
            .build();

    /**
     * KAKASHI lists no jutsu and relies on taijutsu with PROACTIVE engagement.
     */
    public static final NYDOAINinjaPreset KAKASHI = NYDOAINinjaPreset.builder(id("kakashi"))
            .taijutsuStyle(NORMAL_TAIJUTSU_STYLE)
            .taijutsuControl(NYDOAITaijutsuControlMode.AUTOMATIC)
            .engagementMode(NYDOAINinjaEngagementMode.PROACTIVE)
            .faction(NYDOAIFactions.KONOHA)
            .targetRanges(32.0, 16.0)
            .meleeRange(3.55)
            .pursuitSpeed(1.25)
            .movementLimits(0.39, 1.0)
            .combatBias(0.30, 0.0)
            .chakra(5_000.0, 0.0, 160.0)
            .tetherRange(72.0)
            .retreatHealthRatio(0.08)
            .build();

    /**
     * GAARA lists no jutsu and has a first combat-bias value of 0.15.
     */
    public static final NYDOAINinjaPreset GAARA = NYDOAINinjaPreset.builder(id("gaara"))
            .taijutsuStyle(NORMAL_TAIJUTSU_STYLE)
            .taijutsuControl(NYDOAITaijutsuControlMode.AUTOMATIC)
            .engagementMode(NYDOAINinjaEngagementMode.PROACTIVE)
            .faction(NYDOAIFactions.NORMAL_NINJA)
            .targetRanges(32.0, 16.0)
            .meleeRange(3.45)
            .pursuitSpeed(1.15)
            .movementLimits(0.34, 1.0)
            .combatBias(0.15, 0.0)
            .chakra(5_000.0, 0.0, 180.0)
            .tetherRange(72.0)
            .retreatHealthRatio(0.08)
            .build();

    /**
     * The three service presets differ only in chakra, ground speed and tether. Their third chakra
     * values come out as max(20, 30) = 30, max(20, 120) = 120, and max(20, 90.75) = 90.75.
     */
    public static final NYDOAINinjaPreset JUTSU_MASTER = servicePreset("jutsu_master", 1_000.0, 0.32, 48.0);
    public static final NYDOAINinjaPreset ELEMENTAL_MASTER = servicePreset("elemental_master", 4_000.0, 0.34, 56.0);
    public static final NYDOAINinjaPreset NINJA_MERCHANT = servicePreset("ninja_merchant", 3_025.0, 0.32, 48.0);

    /**
     * Builds a finished preset for RETALIATE_ONLY NPCs in the NORMAL_NINJA faction. The third
     * chakra argument is 3 percent of chakra with a floor of 20, and the floor takes over only
     * below 666.67 chakra (20 / 0.03). groundSpeed becomes the first movement limit; the second is
     * fixed at 1.0.
     */
    private static NYDOAINinjaPreset servicePreset(String name, double chakra, double groundSpeed, double tether) {
        return NYDOAINinjaPreset.builder(id(name))
                .taijutsuStyle(NORMAL_TAIJUTSU_STYLE)
                .taijutsuControl(NYDOAITaijutsuControlMode.AUTOMATIC)
                .engagementMode(NYDOAINinjaEngagementMode.RETALIATE_ONLY)
                .faction(NYDOAIFactions.NORMAL_NINJA)
                .targetRanges(24.0, 12.0)
                .meleeRange(3.25)
                .pursuitSpeed(1.05)
                .movementLimits(groundSpeed, 1.0)
                .combatBias(0.15, 0.0)
                .chakra(chakra, 0.0, Math.max(20.0, chakra * 0.03))
                .tetherRange(tether)
                .retreatHealthRatio(0.15)
                .build();
    }

    /**
     * Returns an unfinished builder with shared hostile-boss defaults, so callers can add jutsu
     * and combatBias, or call setters again, before build(). The third chakra argument is max(140,
     * 3 percent of chakra): 7,000 gives 210, and the floor takes over below about 4,666.67.
     */
    private static NYDOAINinjaPreset.Builder hostileBossPreset(String name, double chakra, double groundSpeed) {
        return NYDOAINinjaPreset.builder(id(name)).taijutsuStyle(NORMAL_TAIJUTSU_STYLE)
                .taijutsuControl(NYDOAITaijutsuControlMode.AUTOMATIC)
                .engagementMode(NYDOAINinjaEngagementMode.PROACTIVE)
                .proactivelyTargetsPlayers(true).faction(NYDOAIFactions.AKATSUKI)
                .targetRanges(48.0, 24.0).meleeRange(3.65).pursuitSpeed(1.20)
                .movementLimits(groundSpeed, 1.0).chakra(chakra, 0.0, Math.max(140.0, chakra * 0.03))
                .tetherRange(104.0).retreatHealthRatio(0.0);
    }

    /**
     * Starts from the boss defaults with 7,000 chakra and ground speed 0.38. It then calls
     * targetRanges, meleeRange, pursuitSpeed and tetherRange again with Pain-path values: 44/22,
     * 3.55, 1.18 and 96, where the boss defaults are 48/24, 3.65, 1.20 and 104.
     */
    private static NYDOAINinjaPreset.Builder painPathPreset(String name) {
        return hostileBossPreset(name, 7_000.0, 0.38).targetRanges(44.0, 22.0)
                .meleeRange(3.55).pursuitSpeed(1.18).tetherRange(96.0);
    }

    /**
     * Builds an action with tracking aim, SLOWED 0.25 movement, a 24-degree turn cap and a single
     * active tick; only the three arguments vary. Recovery is max(8, windup + 4) and the cancel
     * cooldown is max(8, windup), so windup 7 gives 11 and 8, and windup 12 gives 16 and 12. Both
     * PROJECTILE_RELEASE and IMPACT sit at the windup tick, so a descriptor may name either one as
     * its release marker.
     */
    private static NYDOAIActionDefinition tacticalAction(String name, int windup, int cooldown, int priority) {
        return NYDOAIActionDefinition.builder(id(name)).windupTicks(windup).activeTicks(1)
                .recoveryTicks(Math.max(8, windup + 4)).cooldownTicks(cooldown).cancelCooldownTicks(Math.max(8, windup))
                .priority(priority).cooldownPolicy(NYDOAIActionDefinition.CooldownPolicy.ON_START)
                .aimPolicy(NYDOAIActionDefinition.AimPolicy.TRACK_TARGET)
                .targetLossPolicy(NYDOAIActionDefinition.TargetLossPolicy.CANCEL)
                .movement(NYDOAIActionDefinition.MovementPolicy.SLOWED, 0.25F)
                .maxTurnDegreesPerTick(24.0F)
                .marker(NYDOAIActionMarkers.PROJECTILE_RELEASE, windup)
                .marker(NYDOAIActionMarkers.IMPACT, windup).build();
    }

    /**
     * Every id in this class lives in the "quavivel" namespace, so a path string must be unique
     * across all presets, actions and jutsu defined here.
     */
    private static ResourceLocation id(String path) {
        // ResourceLocation checks the namespace and path characters and throws on invalid ones,
        // such as uppercase letters. Since every call runs during static initialization, a bad
        // path fails class initialization with an ExceptionInInitializerError rather than failing
        // at a later lookup.
        return new ResourceLocation("quavivel", path);
    }

    /**
     * Private and empty so the class cannot be instantiated; all access goes through the static
     * fields.
     */
    private NYDOAINinjaPresets() {
    }
}
