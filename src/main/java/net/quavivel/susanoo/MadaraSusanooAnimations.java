/*
 * Maps a Susanoo entity's phase and action code to Madara-set GeckoLib clip names, and gives clip
 * lengths in ticks for the profiles that SusanooProfiles.isMadara accepts. The phase comes from
 * SasukeSusanooAnimations.authoredPhase. Actions 1–5, 201–205 and 101–103 select attack, recovery
 * and skill clips; anything else selects a looping movement clip. durationTicks reads the table
 * that matches the range select used, so the two stay aligned only if both keep the same ranges.
 */
package net.quavivel.susanoo;

import java.util.Locale;

import net.quavivel.entity.EntitySusanooBase;

import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;

public final class MadaraSusanooAnimations {
    // Seconds per authored phase, indexed by attack action 1-5.
    private static final double[][] ATTACK_SECONDS = {
        {},
        {},
        {0.0, 0.7292, 0.75, 1.00, 1.125, 1.00},
        {0.0, 0.5333, 0.5333, 0.60, 0.5667, 0.4333},
        {0.0, 0.80, 0.8667, 0.8667, 0.9333, 0.8667},
        {0.0, 0.75, 1.0417, 0.8958, 0.80, 1.0833},
        {0.0, 0.75, 1.0417, 0.8958, 0.80, 1.0833},
    };

    // Indexed by skill action minus 101 (0-2).
    private static final double[][] SKILL_SECONDS = {
        {},
        {},
        {3.0, 2.8, 2.0},
        {3.5, 1.9667, 2.0},
        {5.1333, 5.00, 1.50},
        {5.00, 2.00, 4.00},
        {4.00, 2.00, 9.9917},
    };

    // Indexed by recovery action minus 200 (1-5).
    private static final double[][] RECOVERY_SECONDS = {
        {},
        {},
        {0.0, 0.32558, 0.34247, 0.33333, 0.34247, 0.33333},
        {0.0, 0.5333, 0.5333, 0.5333, 0.5333, 0.5333},
        {0.0, 0.25, 0.25, 0.25, 0.25, 0.25},
        {0.0, 0.4167, 0.4167, 0.4167, 0.2667, 0.4167},
        {0.0, 0.4167, 0.4167, 0.4167, 0.2667, 0.4167},
    };

    public static <T extends EntitySusanooBase & GeoAnimatable> PlayState select(
        T animatable,
        AnimationState<T> state
    ) {
        int phase = SasukeSusanooAnimations.authoredPhase(animatable.getSusanooPhase());
        if (phase < 2) return state.setAndContinue(RawAnimation.begin().thenLoop("idle"));
        // Resetting before the branch choice lets a repeated action restart its clip.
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
        // The actual numbers run from 127 (phase 2, action 101) to 145 (phase 6, action 103),
        // padded to three digits.
        if (action >= 101 && action <= 103) {
            // Skill clips are numbered four per phase, starting from 119.
            int skill = 119 + phase * 4 + (action - 101);
            String animation = prefix(phase) + "nydo_skill_" + String.format(Locale.ROOT, "%03d", skill);
            return state.setAndContinue(RawAnimation.begin().thenPlay(animation));
        }
        // Only phase 6 uses _fly clips, and only while animatable.m_20096_() is false. The sprint
        // clip is chosen when animatable.m_20142_() holds.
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

    public static int durationTicks(SusanooPhase susanooPhase, int action) {
        int phase = SasukeSusanooAnimations.authoredPhase(susanooPhase);
        if (phase < 2) return 1;
        double seconds;
        if (action >= 1 && action <= 5) seconds = ATTACK_SECONDS[phase][action];
        else if (action >= 201 && action <= 205) seconds = RECOVERY_SECONDS[phase][action - 200];
        else if (action >= 101 && action <= 103) seconds = SKILL_SECONDS[phase][action - 101];
        else return 1;
        // For example, 0.5333 seconds × 20 = 10.666, which rounds up to 11 ticks. A zero entry
        // still yields 1.
        return Math.max(1, (int) Math.ceil(seconds * 20.0D));
    }

    private static String prefix(int phase) {
        // Phase 4 with action 203 gives "animation.quavivel.susanoo.madara.nf4_m_attack_s3".
        return "animation.quavivel.susanoo.madara.nf" + phase + "_m_";
    }

    private MadaraSusanooAnimations() {
    }
}
