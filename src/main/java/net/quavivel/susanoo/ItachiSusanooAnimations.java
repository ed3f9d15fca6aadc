/*
 * Maps a Susanoo entity's phase and action code to Itachi-set GeckoLib clip names, and gives each
 * clip's length in ticks. Both methods use SasukeSusanooAnimations.authoredPhase and the same
 * action ranges: 1–5 for attacks, 201–205 for recoveries and 101–103 for skills. Any other action
 * falls through to a looping idle, walk or sprint clip, or to 1 tick. SasukeSusanooAnimations
 * calls this class for the ITACHI profile, so the clip names and durations must stay paired.
 */
package net.quavivel.susanoo;

import java.util.Locale;

import net.quavivel.entity.EntitySusanooBase;

import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;

public final class ItachiSusanooAnimations {
    // Seconds per authored phase, indexed by attack action 1-5.
    private static final double[][] ATTACK_SECONDS = {
        {},
        {},
        {0.0, 0.7292, 0.75, 1.00, 1.00, 1.0313},
        {0.0, 0.80, 1.0667, 0.7333, 0.80, 0.90},
        {0.0, 0.80, 0.8667, 0.8667, 0.9333, 1.20},
        {0.0, 0.90, 0.9333, 0.8667, 0.9333, 1.1667},
        {0.0, 0.8667, 0.90, 0.7667, 0.8667, 1.1333},
    };

    // Indexed by recovery action minus 200 (1-5).
    private static final double[][] RECOVERY_SECONDS = {
        {},
        {},
        {0.0, 0.16304, 0.26042, 0.26042, 0.2604, 0.25},
        {0.0, 0.25, 0.25, 0.25, 0.25, 0.25},
        {0.0, 0.25, 0.25, 0.25, 0.25, 0.25},
        {0.0, 0.50, 0.3333, 0.3333, 0.3438, 0.3333},
        {0.0, 0.4167, 0.3333, 0.4167, 0.3125, 0.2917},
    };

    // Indexed by skill action minus 101 (0-2).
    private static final double[][] SKILL_SECONDS = {
        {},
        {},
        {3.0, 2.8, 2.0},
        {3.5, 1.60, 5.0},
        {5.1333, 4.00, 4.0},
        {4.9667, 7.00, 6.0},
        {4.0, 6.00, 3.8},
    };

    public static <T extends EntitySusanooBase & GeoAnimatable> PlayState select(
        T animatable,
        AnimationState<T> state
    ) {
        int phase = SasukeSusanooAnimations.authoredPhase(animatable.getSusanooPhase());
        if (phase < 2) return state.setAndContinue(RawAnimation.begin().thenLoop("idle"));
        // The reset is checked before a clip is chosen, so the controller is reset even when the
        // same clip name comes back.
        if (animatable.consumeSasukeAnimationReset()) state.getController().forceAnimationReset();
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
            // Phase 2 with action 101 gives 34 + 8 + 0 = 42, which becomes "nydo_skill_042". Phase
            // 6 with action 103 gives 60.
            int skill = 34 + phase * 4 + (action - 101);
            String animation = prefix(phase) + "nydo_skill_" + String.format(Locale.ROOT, "%03d", skill);
            return state.setAndContinue(RawAnimation.begin().thenPlay(animation));
        }
        // Only phase 6 switches to the _fly clips, and only while animatable.m_20096_() is false.
        boolean airborne = phase == 6 && !animatable.m_20096_();
        String animation;
        // Winged mode uses its dedicated flight-loop keys only while airborne.
        if (!state.isMoving()) {
            animation = prefix(phase) + (airborne ? "idle_fly" : "idle");
        } else if (animatable.m_20142_()) {
            animation = prefix(phase) + (airborne ? "sprint_fly" : "sprint");
        } else {
            animation = prefix(phase) + (airborne ? "walk_fly" : "walk");
        }
        return state.setAndContinue(RawAnimation.begin().thenLoop(animation));
    }

    public static int durationTicks(SusanooPhase susanooPhase, int action) {
        int phase = SasukeSusanooAnimations.authoredPhase(susanooPhase);
        if (phase < 2) return 1;
        double seconds;
        if (action >= 1 && action <= 5) seconds = ATTACK_SECONDS[phase][action];
        else if (action >= 201 && action <= 205) seconds = RECOVERY_SECONDS[phase][action - 200];
        else if (action >= 101 && action <= 103) seconds = SKILL_SECONDS[phase][action - 101];
        else return 1;
        // Seconds become ticks at 20 per second, rounded up: 0.7292 gives 14.584, so 15 ticks;
        // 5.1333 gives 103. The floor of 1 keeps a zero entry from yielding 0.
        return Math.max(1, (int) Math.ceil(seconds * 20.0D));
    }

    private static String prefix(int phase) {
        // Phase 3 with attack action 2 gives "animation.quavivel.susanoo.itachi.nf3_i_attack2".
        return "animation.quavivel.susanoo.itachi.nf" + phase + "_i_";
    }

    private ItachiSusanooAnimations() {
    }
}
