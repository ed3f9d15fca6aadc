/*
 * Steers captured earth-block fragments toward a gravity core and decides each tick whether to
 * keep pulling, absorb, discard or release them. tickControlledFragment is the per-tick entry: it
 * releases missing or dead fragments, discards ones still far away after a long time, applies the
 * pull, then tests the absorb range. beginControl and endControl set and clear the same two entity
 * flags, and pullToCore calls beginControl on every tick in which it moves the fragment.
 * calculateMassRadius grows the core radius with the square root of absorbed mass.
 */
package net.quavivel.entity.gravity;

import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.quavivel.entity.EntityEarthBlocks;

public final class GravityFragmentController {
   /**
    * Thresholds on controlledTicks: absorption is blocked for the first 12 ticks, damping tightens
    * after 80, the pull is boosted after 140, the absorb range widens by 2 after 180, and after
    * 260 a fragment more than 40 blocks from the core is discarded.
    */
   private static final int MIN_VISUAL_TICKS = 12;
   private static final int STRONG_PULL_TICKS = 80;
   private static final int BOOST_PULL_TICKS = 140;
   private static final int OLD_FRAGMENT_CATCH_TICKS = 180;
   private static final int STUCK_DISCARD_TICKS = 260;
   private static final double STUCK_DISCARD_DISTANCE = 40.0D;

   private GravityFragmentController() {
   }

   public static void beginControl(EntityEarthBlocks.Base fragment) {
      if (fragment == null) {
         return;
      }
      fragment.f_19794_ = true;
      fragment.m_20242_(true);
      fragment.f_19789_ = 0.0F;
   }

   public static void endControl(EntityEarthBlocks.Base fragment) {
      if (fragment == null) {
         return;
      }
      fragment.f_19794_ = false;
      fragment.m_20242_(false);
   }

   public static boolean shouldAbsorbFragment(EntityEarthBlocks.Base fragment, Vec3 coreCenter, GravityMassProfile profile, double currentMassRadius) {
      // Uses the fragment's lifetime ticks as the tick count, so time before capture also counts
      // toward the minimum and the late catch.
      return shouldAbsorbFragment(fragment, coreCenter, profile, fragment.getTicksAlive(), currentMassRadius);
   }

   public static boolean shouldAbsorbFragment(EntityEarthBlocks.Base fragment, Vec3 coreCenter, GravityMassProfile profile, int controlledTicks, double currentMassRadius) {
      if (fragment == null || !fragment.m_6084_() || controlledTicks < MIN_VISUAL_TICKS) {
         return false;
      }
      Vec3 fragmentCenter = fragment.m_20191_().m_82399_();
      // Fragment radius is 0.42 of its larger box dimension, and the core radius is clamped
      // between 3.5 and the profile's filled radius plus 0.75. E.g. width 2, height 1, mass radius
      // 5 and targetFilledRadius 6 give an absorb distance of 5.84, compared as a squared
      // distance.
      double fragmentRadius = Math.max(fragment.m_20205_(), fragment.m_20206_()) * 0.42D;
      double maxProfileRadius = Math.max(3.5D, profile.targetFilledRadius + 0.75D);
      double massRadius = Mth.m_14008_(currentMassRadius, 3.5D, maxProfileRadius);
      double absorbDistance = massRadius + fragmentRadius;
      double distSqr = fragmentCenter.m_82557_(coreCenter);
      if (distSqr <= absorbDistance * absorbDistance) {
         return true;
      }
      // Fragments controlled for more than 180 ticks get 2 extra blocks of range, so ones hovering
      // just outside are still caught.
      if (controlledTicks > OLD_FRAGMENT_CATCH_TICKS) {
         double oldDistance = absorbDistance + 2.0D;
         return distSqr <= oldDistance * oldDistance;
      }
      return false;
   }

   public static double calculateMassRadius(int absorbedMass, GravityMassProfile profile) {
      // The radius is 3 + 0.18·sqrt(mass), clamped to 3.5 up to max(3.5, targetFilledRadius); e.g.
      // 400 blocks give 6.6 before clamping. Negative mass counts as zero.
      double maxRadius = Math.max(3.5D, profile.targetFilledRadius);
      return Mth.m_14008_(3.0D + Math.sqrt(Math.max(0, absorbedMass)) * 0.18D, 3.5D, maxRadius);
   }

   public static FragmentControlResult tickControlledFragment(
      EntityEarthBlocks.Base fragment,
      Vec3 coreCenter,
      GravityMassProfile profile,
      int controlledTicks,
      double currentMassRadius
   ) {
      if (fragment == null || !fragment.m_6084_()) {
         return FragmentControlResult.RELEASE;
      }
      // Checked before the pull, so a discarded fragment gets no further velocity.
      if (shouldDiscardStuck(fragment, coreCenter, controlledTicks)) {
         return FragmentControlResult.DISCARD_STUCK;
      }

      pullToCore(fragment, coreCenter, controlledTicks);
      if (shouldAbsorbFragment(fragment, coreCenter, profile, controlledTicks, currentMassRadius)) {
         return FragmentControlResult.ABSORB;
      }
      return FragmentControlResult.CONTINUE_PULLING;
   }

   private static void pullToCore(EntityEarthBlocks.Base fragment, Vec3 coreCenter, int controlledTicks) {
      Vec3 from = fragment.m_20191_().m_82399_();
      Vec3 delta = coreCenter.m_82546_(from);
      double distance = delta.m_82553_();
      // At the core there is no direction to pull along, so the fragment is left untouched.
      if (distance <= 1.0E-4D) {
         return;
      }

      beginControl(fragment);
      // Strength is 0.022 per block of distance, clamped to 0.2..0.58; e.g. 10 blocks away gives
      // 0.22, and 30 blocks gives 0.66, clamped to 0.58.
      double strength = Mth.m_14008_(distance * 0.022D, 0.2D, 0.58D);
      Vec3 pull = delta.m_82541_().m_82490_(strength);
      // Fragments below the core get an extra upward push of 0.01 per block of height gap, clamped
      // to 0.06..0.24.
      if (from.f_82480_ < coreCenter.f_82480_) {
         pull = pull.m_82520_(0.0D, Mth.m_14008_((coreCenter.f_82480_ - from.f_82480_) * 0.01D, 0.06D, 0.24D), 0.0D);
      }

      // Old velocity is damped before the pull is added, so lower damping after 80 ticks sheds
      // more prior momentum. The 1.35x boost after 140 ticks sends late fragments more directly at
      // the core.
      double damping = controlledTicks > STRONG_PULL_TICKS ? 0.55D : 0.7D;
      if (controlledTicks > BOOST_PULL_TICKS) {
         pull = pull.m_82490_(1.35D);
      }
      fragment.m_20256_(fragment.m_20184_().m_82490_(damping).m_82549_(pull));
      fragment.f_19812_ = true;
      fragment.f_19789_ = 0.0F;
   }

   private static boolean shouldDiscardStuck(EntityEarthBlocks.Base fragment, Vec3 coreCenter, int controlledTicks) {
      if (controlledTicks < STUCK_DISCARD_TICKS) {
         return false;
      }
      Vec3 fragmentCenter = fragment.m_20191_().m_82399_();
      return fragmentCenter.m_82557_(coreCenter) > STUCK_DISCARD_DISTANCE * STUCK_DISCARD_DISTANCE;
   }

   public enum FragmentControlResult {
      CONTINUE_PULLING,
      ABSORB,
      DISCARD_STUCK,
      RELEASE
   }
}
