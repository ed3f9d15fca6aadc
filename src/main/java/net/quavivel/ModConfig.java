/*
 * Holds mutable static tuning values and wraps entries read from ModServerConfig, clamping numeric
 * reads so non-finite or out-of-range settings fall back or are pinned into range. Chakra and
 * battle XP are linked by a fixed 0.5 ratio. The chakra cap bounds battle XP at twice its value,
 * and battle XP maps back to max chakra at half its value. Amaterasu damage either returns a
 * sanitized fallback or scales with the target's max health, then applies a player or boss
 * multiplier.
 */
package net.quavivel;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class ModConfig {
    public static double CHAKRA_REGEN_RATE = 0.1;
    public static double NINJAXP_MULTIPLIER = 1.0;
    public static boolean KEEP_NINJA_XP = false;
    public static int AMATERASU_BLOCK_DURATION = 100;
    public static boolean SPAWN_TAILED_BEASTS = true;

    public static boolean AGGRESSIVE_BOSSES = false;

    public static int SPAWN_WEIGHT_ITACHI = 1;
    public static int SPAWN_WEIGHT_ZABUZA = 1;
    public static int SPAWN_WEIGHT_KISAME = 1;
    public static int SPAWN_WEIGHT_SASORI = 1;
    public static int SPAWN_WEIGHT_DEIDARA = 1;
    public static int SPAWN_WEIGHT_WHITEZETSU = 1;

    public static int SPAWN_WEIGHT_NAGATO = 0;
    public static int SPAWN_WEIGHT_OBITO = 0;
    public static int SPAWN_WEIGHT_CHOJURO = 0;
    public static int SPAWN_WEIGHT_GUREN = 0;
    public static int SPAWN_WEIGHT_HIDAN = 0;
    public static int SPAWN_WEIGHT_DARUI = 0;
    public static int ITACHI_REAL_CHANCE = 10;

    public static boolean ENABLE_JUTSU_SCROLLS_IN_LOOTCHESTS = true;
    public static double CELLULAR_ACTIVATION_CHAKRA_COST = 10.0;
    public static float CHAKRA_ENHANCED_STRENGTH_POWER_MULITPLIER = 0.6F;
    public static int MILITARY_RATIONS_BROWN_COOLDOWN = 1200;
    public static int MILITARY_RATIONS_GOLD_COOLDOWN = 2400;
    public static int MILITARY_RATIONS_STACKSIZE = 3;

    /**
     * A non-finite setting yields 50000; finite values are clamped to the range 100 to 10,000,000.
     */
    public static double getMaxPlayerChakra() {
        return sanitize(ModServerConfig.MAX_PLAYER_CHAKRA.get(), 50000.0, 100.0, 10_000_000.0);
    }

    /**
     * Inverts the 0.5 chakra-per-XP ratio: the default 50000 chakra cap allows 100000 battle XP,
     * and Math.max keeps the cap at least 1.
     */
    public static double getMaxBattleXpFromChakraLimit() {
        return Math.max(1.0, getMaxPlayerChakra() / 0.5);
    }

    /**
     * NaN or infinite input becomes 0 instead of being clamped, and negative input also ends at 0.
     */
    public static double capBattleXp(double value) {
        if (!Double.isFinite(value)) {
            return 0.0;
        }
        return Math.max(0.0, Math.min(value, getMaxBattleXpFromChakraLimit()));
    }

    /**
     * For example, 300 battle XP gives 150 max chakra; negatives count as 0 and the result never
     * exceeds getMaxPlayerChakra.
     */
    public static double getPlayerMaxChakraFromBattleXp(double battleXp) {
        if (!Double.isFinite(battleXp)) {
            return 0.0;
        }
        double raw = Math.max(0.0, battleXp) * 0.5;
        return Math.min(raw, getMaxPlayerChakra());
    }

    public static boolean startAsNinja() {
        return ModServerConfig.START_AS_NINJA.get();
    }

    public static double getStartingNinjaXp() {
        // The upper bound follows the chakra cap, so lowering max chakra also lowers the highest
        // allowed starting XP.
        return sanitize(ModServerConfig.STARTING_NINJA_XP.get(), 300.0, 1.0, getMaxBattleXpFromChakraLimit());
    }

    public static double getStartingChakra() {
        // Starting chakra may be 0 but never above the current max player chakra.
        return sanitize(ModServerConfig.STARTING_CHAKRA.get(), 100.0, 0.0, getMaxPlayerChakra());
    }

    public static boolean startAsNinjaUnlockPowers() {
        return ModServerConfig.START_AS_NINJA_UNLOCK_POWERS.get();
    }

    public static boolean startAsNinjaGiveBasicJutsu() {
        return ModServerConfig.START_AS_NINJA_GIVE_BASIC_JUTSU.get();
    }

    public static boolean scaleAmaterasuDamageByTargetHealth() {
        return ModServerConfig.AMATERASU_SCALE_DAMAGE_BY_TARGET_HEALTH.get();
    }

    public static boolean scaleAmaterasuDirectImpactDamage() {
        return ModServerConfig.AMATERASU_SCALE_DIRECT_IMPACT_DAMAGE.get();
    }

    public static boolean scaleAmaterasuBurnDamage() {
        return ModServerConfig.AMATERASU_SCALE_BURN_DAMAGE.get();
    }

    public static int getAmaterasuScaledBurnDamageIntervalTicks() {
        // Zero or negative configured intervals become 1 tick.
        return Math.max(1, ModServerConfig.AMATERASU_SCALED_BURN_DAMAGE_INTERVAL_TICKS.get());
    }

    public static float getAmaterasuDirectDamage(LivingEntity target, float fallbackDamage) {
        return getAmaterasuDamage(target, fallbackDamage, false);
    }

    public static float getAmaterasuBurnDamage(LivingEntity target, float fallbackDamage) {
        return getAmaterasuDamage(target, fallbackDamage, true);
    }

    /**
     * The checks run in order: a null target or disabled global scaling returns the fallback
     * first, then the burn or direct-impact toggle matching burnTick must also be on.
     */
    public static float getAmaterasuDamage(LivingEntity target, float fallbackDamage, boolean burnTick) {
        float safeFallback = sanitizeFloat(fallbackDamage, 0.0F, 0.0F, 1_000_000.0F);
        if (target == null || !scaleAmaterasuDamageByTargetHealth()) {
            return safeFallback;
        }
        if (burnTick && !scaleAmaterasuBurnDamage()) {
            return safeFallback;
        }
        if (!burnTick && !scaleAmaterasuDirectImpactDamage()) {
            return safeFallback;
        }
        // A non-finite max health is replaced by target.m_21223_(), which sanitize returns
        // unclamped.
        double maxHealth = sanitize(target.m_21233_(), target.m_21223_(), 1.0, 10_000_000.0);
        double percent = sanitize(ModServerConfig.AMATERASU_TARGET_HEALTH_DAMAGE_PERCENT.get(), 0.015, 0.0, 1.0);
        double min = sanitize(ModServerConfig.AMATERASU_MIN_DAMAGE_PER_HIT.get(), 2.0, 0.0, 10_000.0);
        double max = sanitize(ModServerConfig.AMATERASU_MAX_DAMAGE_PER_HIT.get(), 80.0, 0.0, 100_000.0);
        // When the configured maximum is below the minimum, the minimum wins for both bounds.
        if (max < min) {
            max = min;
        }

        // Example with defaults: max health 1000 × 0.015 = 15, inside 2 to 80, so 15 is kept. A
        // non-player at 1000 meets the 200 boss threshold and gets ×0.5, giving 7.5.
        double scaled = maxHealth * percent;
        double clamped = Math.max(min, Math.min(max, scaled));

        double multiplier = 1.0;
        // Players get only the player multiplier and are never checked against the boss threshold.
        if (target instanceof Player) {
            multiplier *= sanitize(ModServerConfig.AMATERASU_PLAYER_DAMAGE_MULTIPLIER.get(), 0.65, 0.0, 1000.0);
        } else {
            double bossHealth = sanitize(ModServerConfig.AMATERASU_BOSS_HEALTH_THRESHOLD.get(), 200.0, 1.0, 10_000_000.0);
            if (maxHealth >= bossHealth) {
                multiplier *= sanitize(ModServerConfig.AMATERASU_BOSS_DAMAGE_MULTIPLIER.get(), 0.5, 0.0, 1000.0);
            }
        }

        // The product is clamped to the range 0 to 1,000,000 before narrowing to float.
        return (float) Math.max(0.0, Math.min(1_000_000.0, clamped * multiplier));
    }

    /**
     * Non-finite input returns the fallback as given, without applying min or max.
     */
    private static double sanitize(double value, double fallback, double min, double max) {
        if (!Double.isFinite(value)) {
            return fallback;
        }
        return Math.max(min, Math.min(max, value));
    }

    private static float sanitizeFloat(float value, float fallback, float min, float max) {
        if (!Float.isFinite(value)) {
            return fallback;
        }
        return Math.max(min, Math.min(max, value));
    }

    /**
     * The private constructor keeps the class static-only.
     */
    private ModConfig() {
    }
}
