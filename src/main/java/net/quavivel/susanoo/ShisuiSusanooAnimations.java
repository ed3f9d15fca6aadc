/*
 * Chooses the GeckoLib animation for a Shisui-profile Susanoo and how many ticks each action
 * lasts, both keyed by the same phase and action ids. Phases below 2 fall back to an idle loop or
 * one tick; actions 1 to 5 are attacks, 201 to 205 "attack_s" moves, 101 to 103 skills, and
 * anything else is locomotion.
 */
package net.quavivel.susanoo;

import java.util.Locale;

import net.quavivel.entity.EntitySusanooBase;

import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;

public final class ShisuiSusanooAnimations {

   /**
    * Indexed [phase][action]; rows 0 and 1 stay empty because both methods return before a lookup
    * when the phase is below 2.
    */
   private static final double[][] ATTACK_SECONDS = {
      {},
      {},
      {0.0D, 0.7292D, 0.75D, 1.0D, 1.125D, 1.0D},
      {0.0D, 0.8D, 1.0667D, 0.7333D, 0.8D, 0.9D},
      {0.0D, 0.7917D, 0.875D, 1.0D, 1.0667D, 1.2667D},
      {0.0D, 1.0333D, 0.9D, 1.0D, 0.9333D, 1.1333D},
      {0.0D, 0.9D, 0.9D, 0.9667D, 0.8333D, 0.9D}
   };
   /**
    * Indexed [phase][action - 200], so 203 reads column 3.
    */
   private static final double[][] RECOVERY_SECONDS = {
      {},
      {},
      {0.0D, 0.16304D, 0.26042D, 0.26042D, 0.2604D, 0.25D},
      {0.0D, 0.25D, 0.25D, 0.25D, 0.25D, 0.25D},
      {0.0D, 0.3D, 0.3D, 0.3D, 0.3D, 0.3D},
      {0.0D, 0.3333D, 0.3333D, 0.3333D, 0.3333D, 0.3125D},
      {0.0D, 0.25D, 0.7333D, 0.25D, 0.25D, 0.25D}
   };
   /**
    * Indexed [phase][action - 101], one column per skill id.
    */
   private static final double[][] SKILL_SECONDS = {
      {},
      {},
      {3.0D, 2.8D, 2.0D},
      {3.5D, 3.8D, 3.0D},
      {3.8D, 3.2222D, 4.5D},
      {5.0D, 4.2593D, 5.0D},
      {4.0D, 5.0D, 8.0D}
   };

   private ShisuiSusanooAnimations() {
   }

   public static <T extends EntitySusanooBase & GeoAnimatable> PlayState select(T susanoo, AnimationState<T> event) {
      int phase = SasukeSusanooAnimations.authoredPhase(susanoo.getSusanooPhase());
      if (phase < 2) {
         return event.setAndContinue(RawAnimation.begin().thenLoop("idle"));
      } else {
         // Restarting lets a repeated action id play again from its start.
         if (susanoo.consumeSasukeAnimationReset()) {
            event.getController().forceAnimationReset();
         }

         int action = susanoo.getSasukeAnimationAction();
         String animation;
         if (action >= 1 && action <= 5) {
            animation = prefix(phase) + "attack" + action;
         } else if (action >= 201 && action <= 205) {
            animation = prefix(phase) + "attack_s" + (action - 200);
         } else if (action >= 101 && action <= 103) {
            // Skill animation ids advance by four per phase, starting at 99 for phase 2.
            int skill = 91 + phase * 4 + (action - 101);
            // Phase 3 with action 102 gives 91 + 12 + 1 = 104, so "nydo_skill_104".
            animation = prefix(phase) + "nydo_skill_" + String.format(Locale.ROOT, "%03d", skill);
         } else {
            // Fly variants exist only for phase 6, and only while m_20096_ is false.
            boolean airborne = phase == 6 && !susanoo.m_20096_();
            animation = prefix(phase) + (event.isMoving() ? (susanoo.m_20142_() ? (airborne ? "sprint_fly" : "sprint") : (airborne ? "walk_fly" : "walk")) : (airborne ? "idle_fly" : "idle"));
            // Locomotion loops and returns here; every other action plays once below.
            return event.setAndContinue(RawAnimation.begin().thenLoop(animation));
         }

         return event.setAndContinue(RawAnimation.begin().thenPlay(animation));
      }
   }

   public static int durationTicks(SusanooPhase shared, int action) {
      int phase = SasukeSusanooAnimations.authoredPhase(shared);
      if (phase < 2) {
         return 1;
      } else {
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

         // Rounded up to ticks at 20 per second, at least 1: phase 2 attack 1 is 0.7292 s, or
         // 14.58 ticks, so 15 ticks.
         return Math.max(1, (int)Math.ceil(seconds * 20.0D));
      }
   }

   private static String prefix(int phase) {
      return "animation.quavivel.susanoo.shisui.nf" + phase + "_s_";
   }
}
