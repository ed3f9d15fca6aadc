/*
 * Chooses GeckoLib clips and clip lengths for Susanoo entities, handling the Sasuke set itself and
 * handing the ITACHI, Madara and SHISUI profiles to their own classes. select and the entity
 * overload of durationTicks check the profiles in the same order, so a clip and its timing come
 * from the same set. authoredPhase turns a SusanooPhase into the phase number 2–6 that every set
 * uses for table rows and clip prefixes; any other phase becomes 1, which gets a bare "idle" loop
 * and 1-tick actions. Changing that mapping changes all four sets at once.
 */
package net.quavivel.susanoo;

import java.util.Locale;

import net.quavivel.entity.EntitySusanooBase;

import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;

public final class SasukeSusanooAnimations {
    // Seconds per authored phase, indexed by attack action 1-5.
    private static final double[][] ATTACK_SECONDS = {
        {},
        {},
        {0.0, 0.7292, 0.75, 1.00, 1.125, 1.00},
        {0.0, 0.8, 1.0667, 0.7333, 0.80, 0.90},
        {0.0, 0.7917, 0.875, 1.00, 1.20, 1.2667},
        {0.0, 0.90, 0.8333, 0.80, 0.9333, 1.1667},
        {0.0, 0.8667, 0.90, 0.80, 0.8667, 1.1333},
    };

    // Indexed by skill action minus 101 (0-2).
    private static final double[][] SKILL_SECONDS = {
        {},
        {},
        {3.0, 2.8, 2.0},
        {3.83333, 3.00, 4.0},
        {7.3667, 6.0, 3.5},
        {5.0, 5.0, 8.0},
        {4.0, 4.0, 9.0},
    };

    // Indexed by recovery action minus 200 (1-5).
    private static final double[][] RECOVERY_SECONDS = {
        {},
        {},
        {0.0, 0.16304, 0.26042, 0.26042, 0.2604, 0.25},
        {0.0, 0.25, 0.25, 0.25, 0.25, 0.25},
        {0.0, 0.2917, 0.30, 0.30, 0.30, 0.30},
        {0.0, 0.5, 0.3333, 0.3333, 0.3438, 0.3333},
        {0.0, 0.3333, 0.3333, 0.4167, 0.3125, 0.25},
    };

    public static <T extends EntitySusanooBase & GeoAnimatable> PlayState select(
        T animatable,
        AnimationState<T> state
    ) {
        // Dispatch happens before any phase or reset handling, so the other sets consume the reset
        // themselves.
        if (animatable.getSusanooProfile() == SusanooProfiles.ITACHI) {
            return ItachiSusanooAnimations.select(animatable, state);
        }
        if (SusanooProfiles.isMadara(animatable.getSusanooProfile())) {
            return MadaraSusanooAnimations.select(animatable, state);
        }
        if (animatable.getSusanooProfile() == SusanooProfiles.SHISUI) {
            return ShisuiSusanooAnimations.select(animatable, state);
        }
        int phase = authoredPhase(animatable.getSusanooPhase());
        // The bare "idle" has no set prefix, unlike every other clip name.
        if (phase < 2) {
            return state.setAndContinue(RawAnimation.begin().thenLoop("idle"));
        }
        if (animatable.consumeSasukeAnimationReset()) {
            state.getController().forceAnimationReset();
        }
        int action = animatable.getSasukeAnimationAction();
        if (action >= 1 && action <= 5) {
            String animation = prefix(phase) + "attack" + action;
            return state.setAndContinue(RawAnimation.begin().thenPlay(animation));
        }
        if (action >= 201 && action <= 205) {
            String animation = prefix(phase) + "attack_s" + (action - 200);
            return state.setAndContinue(RawAnimation.begin().thenPlay(animation));
        }
        if (action >= 101 && action <= 103) {
            // Phase 2 with action 101 gives 14, "nydo_skill_014". Phase 6 with action 103 gives 6
            // + 24 + 2 = 32.
            int skill = 6 + phase * 4 + (action - 101);
            String animation = prefix(phase) + "nydo_skill_" + String.format(Locale.ROOT, "%03d", skill);
            return state.setAndContinue(RawAnimation.begin().thenPlay(animation));
        }
        // The _fly variants apply to phase 6 only, and only while animatable.m_20096_() is false.
        boolean airborne = phase == 6 && !animatable.m_20096_();
        String animation;
        if (!state.isMoving()) {
            animation = prefix(phase) + (airborne ? "idle_fly" : "idle");
        } else if (animatable.m_20142_()) {
            animation = prefix(phase) + (airborne ? "sprint_fly" : "sprint");
        } else {
            animation = prefix(phase) + (airborne ? "walk_fly" : "walk");
        }
        return state.setAndContinue(RawAnimation.begin().thenLoop(animation));
    }

    /**
     * Uses only the Sasuke tables. Callers holding an entity should use the overload below so that
     * other profiles get their own timings.
     */
    public static int durationTicks(SusanooPhase susanooPhase, int action) {
        int phase = authoredPhase(susanooPhase);
        if (phase < 2) return 1;
        double seconds;
        if (action >= 1 && action <= 5) {
            seconds = ATTACK_SECONDS[phase][action];
        } else if (action >= 201 && action <= 205) {
            seconds = RECOVERY_SECONDS[phase][action - 200];
        } else if (action >= 101 && action <= 103) {
            seconds = SKILL_SECONDS[phase][action - 101];
        } else {
            return 1;
        }
        // For example, skill 9.0 seconds gives 180 ticks, and recovery 0.16304 gives ceil(3.2608)
        // = 4.
        return Math.max(1, (int) Math.ceil(seconds * 20.0D));
    }

    /**
     * The profile checks mirror select, so a clip and its duration always come from the same set.
     */
    public static int durationTicks(EntitySusanooBase animatable, int action) {
        if (animatable.getSusanooProfile() == SusanooProfiles.ITACHI) {
            return ItachiSusanooAnimations.durationTicks(animatable.getSusanooPhase(), action);
        }
        if (SusanooProfiles.isMadara(animatable.getSusanooProfile())) {
            return MadaraSusanooAnimations.durationTicks(animatable.getSusanooPhase(), action);
        }
        if (animatable.getSusanooProfile() == SusanooProfiles.SHISUI) {
            return ShisuiSusanooAnimations.durationTicks(animatable.getSusanooPhase(), action);
        }
        return durationTicks(animatable.getSusanooPhase(), action);
    }

    /**
     * The Itachi and Madara classes also call this, so all sets share the same phase numbering.
     */
    public static int authoredPhase(SusanooPhase phase) {
        return switch (phase) {
            case SKELETON -> 2;
            case CLOTHED -> 3;
            case ARMORED -> 4;
            case HUMANOID -> 5;
            case WINGED -> 6;
            // Any phase not listed maps to 1. Both select and durationTicks treat that as having
            // no authored clips.
            default -> 1;
        };
    }

    private static String prefix(int phase) {
        // Unlike the other sets, there is no letter suffix: phase 5 with action 1 gives
        // "animation.quavivel.susanoo.sasuke.nf5_attack1".
        return "animation.quavivel.susanoo.sasuke.nf" + phase + "_";
    }

    private SasukeSusanooAnimations() {
    }
}
