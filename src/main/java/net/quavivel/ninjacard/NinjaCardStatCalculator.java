/*
 * Turns raw progression numbers into six whole-number scores. calculate runs one normalizer per
 * score over the same Inputs, then zeroes chakra and taijutsu and caps technique at 10 for
 * non-ninjas. Unbounded totals such as damage, distance and XP go through softCap, which maps them
 * into a range from 0 up to, but never reaching, 1 before weighting. Several level and count terms
 * are bounded with Math.min instead. Each normalizer rounds its sum in clampScore, which passes it
 * with bounds 0 and 100 to Mth.m_14045_.
 */
package net.quavivel.ninjacard;

import net.minecraft.util.Mth;

/**
 * Converte números brutos da progressão em notas fixas previsíveis para a ficha.
 */
public final class NinjaCardStatCalculator {
    private NinjaCardStatCalculator() {
    }

    public record Scores(int attack, int defense, int speed, int chakra, int taijutsu, int technique) {
    }

    /**
     * A plain carrier with no validation. Negative amplifiers contribute nothing, and a multiplier
     * below 1.0 lowers attack but not speed.
     */
    public record Inputs(
            boolean ninja,
            double baseAttackDamage,
            double weaponAttackDamage,
            int strengthAmplifier,
            double taijutsuLevel,
            double combatDamageMultiplier,
            int damageDealt,
            double armor,
            double armorToughness,
            double maxHealth,
            int resistanceAmplifier,
            int damageTaken,
            double movementSpeed,
            int speedAmplifier,
            double dashMultiplier,
            int distanceCm,
            double chakra,
            double maxChakra,
            double senjutsu,
            double maxSenjutsu,
            double ninjaLevel,
            double taijutsuXp,
            int unlockedTaijutsuSkills,
            int learnedJutsus,
            int masteredJutsus,
            int totalJutsuXp,
            int natureCount,
            boolean hasDojutsu
    ) {
    }

    /**
     * A null input gives all zeros instead of throwing. The non-ninja rule is applied after
     * normalizing, so attack, defense and speed stay as computed; for example, technique 23
     * becomes 10, while 7 stays 7.
     */
    public static Scores calculate(Inputs in) {
        if (in == null) {
            return new Scores(0, 0, 0, 0, 0, 0);
        }

        int attack = normalizeAttack(in);
        int defense = normalizeDefense(in);
        int speed = normalizeSpeed(in);
        int chakra = normalizeChakra(in);
        int taijutsu = normalizeTaijutsu(in);
        int technique = normalizeTechnique(in);

        if (!in.ninja) {
            chakra = 0;
            taijutsu = 0;
            technique = Math.min(technique, 10);
        }

        return new Scores(attack, defense, speed, chakra, taijutsu, technique);
    }

    /**
     * Example: base 1.0, weapon 6.0, strength amplifier 0, taijutsu level 50, multiplier 1.0 and
     * no damage dealt give 4.2 + 14.4 + 6.6 + 6.0 + 0 + 0 = 31.2, which scores 31.
     */
    private static int normalizeAttack(Inputs in) {
        double strength = in.strengthAmplifier >= 0 ? (in.strengthAmplifier + 1) * 3.0D : 0.0D;
        // damageDealt is divided by 10 first, so 120,000 damage reaches about 0.632 of the cap and
        // adds about 6.3; this term never reaches 10.
        double history = softCap(in.damageDealt / 10.0D, 12_000.0D) * 10.0D;
        double taijutsu = Math.min(16.0D, in.taijutsuLevel * 0.12D);

        double score = in.baseAttackDamage * 4.2D
                + in.weaponAttackDamage * 2.4D
                + strength * 2.2D
                + taijutsu
                + (in.combatDamageMultiplier - 1.0D) * 20.0D
                + history;

        return clampScore(score);
    }

    /**
     * maxHealth 20.0 alone gives 20 * 0.90 = 18, and resistance amplifier 0 adds 8 more.
     */
    private static int normalizeDefense(Inputs in) {
        double resistance = in.resistanceAmplifier >= 0 ? (in.resistanceAmplifier + 1) * 8.0D : 0.0D;
        double survival = softCap(in.damageTaken / 10.0D, 16_000.0D) * 8.0D;

        double score = in.armor * 2.25D
                + in.armorToughness * 3.0D
                + in.maxHealth * 0.90D
                + resistance
                + survival;

        return clampScore(score);
    }

    /**
     * movementSpeed weighs 420 per unit, so 0.1 gives 42. A dash multiplier of 1.5 adds 0.5 * 18 =
     * 9, and distanceCm is divided by 100 before its soft cap.
     */
    private static int normalizeSpeed(Inputs in) {
        double speed = Math.max(0.0D, in.movementSpeed);
        double effect = in.speedAmplifier >= 0 ? (in.speedAmplifier + 1) * 7.5D : 0.0D;
        double dash = Math.max(0.0D, in.dashMultiplier - 1.0D) * 18.0D;
        double travel = softCap(in.distanceCm / 100.0D, 120_000.0D) * 10.0D;

        double score = speed * 420.0D
                + effect
                + dash
                + travel;

        return clampScore(score);
    }

    private static int normalizeChakra(Inputs in) {
        double max = Math.max(0.0D, in.maxChakra);
        // Ratios are guarded against zero or negative maxima so nothing divides by zero, then
        // passed to Mth.m_14008_ with bounds 0 and 1.
        double currentRatio = max <= 0.0D ? 0.0D : Mth.m_14008_(in.chakra / max, 0.0D, 1.0D);
        double reserve = Math.max(0.0D, in.maxSenjutsu);
        double reserveRatio = reserve <= 0.0D ? 0.0D : Mth.m_14008_(in.senjutsu / reserve, 0.0D, 1.0D);

        // Capacity dominates: maxChakra 1,200 gives about 0.632 * 68 ≈ 43, while a full current
        // ratio adds only 12. ninjaLevel stops adding at 200, since 200 * 0.04 = 8.
        double score = softCap(max, 1_200.0D) * 68.0D
                + currentRatio * 12.0D
                + softCap(reserve, 720.0D) * 14.0D
                + reserveRatio * 6.0D
                + Math.min(8.0D, in.ninjaLevel * 0.04D);

        return clampScore(score);
    }

    /**
     * Level stops adding past 133.3 (24 / 0.18) and skills past 8 (16 / 2). taijutsuXp 35,000
     * yields about 34.1.
     */
    private static int normalizeTaijutsu(Inputs in) {
        double xp = softCap(in.taijutsuXp, 35_000.0D) * 54.0D;
        double level = Math.min(24.0D, in.taijutsuLevel * 0.18D);
        double skills = Math.min(16.0D, in.unlockedTaijutsuSkills * 2.0D);
        double history = softCap(in.damageDealt / 10.0D, 15_000.0D) * 6.0D;

        return clampScore(xp + level + skills + history);
    }

    /**
     * Jutsu count adds at most 28, reached at 13 learned (12 gives 26.4). Mastery saturates at 6
     * mastered, natures at 5, and ninjaLevel near 228.6.
     */
    private static int normalizeTechnique(Inputs in) {
        double jutsuCount = Math.min(28.0D, in.learnedJutsus * 2.2D);
        double mastery = Math.min(18.0D, in.masteredJutsus * 3.0D);
        double xp = softCap(in.totalJutsuXp, 45_000.0D) * 26.0D;
        double natures = Math.min(12.0D, in.natureCount * 2.4D);
        double dojutsu = in.hasDojutsu ? 8.0D : 0.0D;
        double ninja = Math.min(8.0D, in.ninjaLevel * 0.035D);

        return clampScore(jutsuCount + mastery + xp + natures + dojutsu + ninja);
    }

    /**
     * Returns 0 for a non-positive value or cap; otherwise it returns 1 - e^(-value/cap). That is
     * about 0.632 at value == cap and 0.865 at twice the cap.
     */
    private static double softCap(double value, double cap) {
        if (value <= 0.0D || cap <= 0.0D) {
            return 0.0D;
        }

        return 1.0D - Math.exp(-value / cap);
    }

    /**
     * Math.round rounds halves up, so 31.5 becomes 32 before going to Mth.m_14045_ with 0 and 100.
     */
    private static int clampScore(double value) {
        return Mth.m_14045_((int) Math.round(value), 0, 100);
    }
}
