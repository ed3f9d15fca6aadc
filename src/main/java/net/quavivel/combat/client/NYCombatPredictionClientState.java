/*
 * Tracks client-side predictions of combat intents until the server answers them. predict records
 * each intent under its sequence id in an insertion-ordered map capped at 32 entries and may start
 * a predicted animation on the local player at once. acknowledge removes the entry and either
 * confirms that animation with the ticks left, or stops it if the intent was rejected and it is
 * still playing, then stores the answer for a short display. applyAuthoritativeAnimation reads the
 * pending entries to skip animations already predicted, tick drops entries older than 80 ticks and
 * counts the display down, and clear resets everything; all state is static and shared by these
 * calls.
 */
package net.quavivel.combat.client;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.quavivel.client.NarutoPlayerAnimatorClient;
import net.quavivel.combat.action.CombatOutcome;
import net.quavivel.combat.attack.CombatAttack;
import net.quavivel.combat.input.CombatInputDirection;
import net.quavivel.combat.input.CombatIntentType;
import net.quavivel.combat.network.CombatIntentAckReason;
import net.quavivel.combat.style.CombatStyle;
import net.quavivel.combat.style.CombatStyleActions;
import net.quavivel.combat.style.CombatStyleRegistry;
import net.quavivel.combat.weapon.WeaponProfileRegistry;
import net.quavivel.item.ItemTaijutsu;

@OnlyIn(Dist.CLIENT)
public final class NYCombatPredictionClientState {
   private static final int MAX_PENDING = 32;
   /**
    * Insertion order makes the first key the oldest entry, which is the one evicted when the map
    * grows past MAX_PENDING.
    */
   private static final Map<Long, Pending> PENDING = new LinkedHashMap<>();
   private static Ack lastAck;
   /**
    * lastAck is only returned while this counter is above zero.
    */
   private static int ackDisplayTicks;

   private NYCombatPredictionClientState() {
   }

    /**
     * Returns "" without recording anything when the sequence id is not positive or the type is
     * null; otherwise the intent is always recorded, with a blank animation when nothing was
     * predicted. An animation is only chosen on a press with a player present and no action
     * cooldown, trying the authored style entry first, then the grab and air-chase dash fallbacks,
     * which keep the default speed of 1.3.
     */
    public static String predict(long sequenceId, CombatIntentType type, boolean pressed, CombatInputDirection direction, long clientTick) {
        if (sequenceId > 0L && type != null) {
            String predictedAnimation = "";
            int predictedDuration = 0;
            float predictedSpeed = 1.3F;
            Minecraft minecraft = Minecraft.m_91087_();
            if (minecraft.f_91074_ != null && NYCombatClientState.getActionCooldownTicks() <= 0 && pressed) {
            PredictedAction entry = predictAuthoredEntry(minecraft.f_91074_, type, direction);
            if (entry != null) {
               predictedAnimation = entry.animation();
               predictedDuration = entry.durationTicks();
               predictedSpeed = entry.speed();
            } else if (type == CombatIntentType.GRAB) {
               predictedAnimation = "combat/licensed_boundless/grab_and_punch";
               predictedDuration = 11;
            } else if (type == CombatIntentType.MOVEMENT_DASH && NYCombatClientState.isAirChaseReady()) {
               predictedAnimation = "combat/nydo/basic/flying_entry";
               predictedDuration = 9;
            }
        }
      if (!predictedAnimation.isBlank()) {
         // The player is known to be present here, because a non-blank animation is only set
         // inside the player check above.
         NarutoPlayerAnimatorClient.applySyncedCombatAnimation(minecraft.f_91074_.m_19879_(), predictedAnimation, predictedDuration, predictedSpeed, false);
      }

      PENDING.put(sequenceId, new Pending(type, clientTick, predictedAnimation, predictedDuration));

      // Adding a 33rd entry evicts the single oldest one, keeping at most 32.
      while(PENDING.size() > MAX_PENDING) {
         PENDING.remove(PENDING.keySet().iterator().next());
      }

         return predictedAnimation;
      }
      return "";
   }


   /**
    * Only fist attacks are predicted from the style, and never while an authored action runs or
    * another visual prediction is pending, so at most one predicted animation is in flight.
    */
   private static PredictedAction predictAuthoredEntry(LocalPlayer player, CombatIntentType type, CombatInputDirection direction) {
      if (WeaponProfileRegistry.profileFor(player.m_21205_()) != WeaponProfileRegistry.FIST || NYCombatClientState.isAuthoredActionRunning() || hasVisualPrediction()) {
         return null;
      }
      if (type != CombatIntentType.LIGHT && type != CombatIntentType.HEAVY && type != CombatIntentType.DASH_ATTACK) {
         return null;
      }
      if (type == CombatIntentType.LIGHT && NYCombatClientState.getPerfectFootworkTicks() > 0) {
         return null;
      }
      // Dash attacks are not predicted while an air chase is ready or an air route is open.
      if (type == CombatIntentType.DASH_ATTACK && (NYCombatClientState.isAirChaseReady() || NYCombatClientState.isAirRouteOpen())) {
         return null;
      }
      CombatInputDirection safeDirection = direction == null ? CombatInputDirection.NEUTRAL : direction;
      // Heavy and dash attacks are only predicted for neutral or forward input with no visible outcome.
      if (type != CombatIntentType.LIGHT && (safeDirection != CombatInputDirection.NEUTRAL && safeDirection != CombatInputDirection.FORWARD || NYCombatClientState.getVisibleOutcome() != CombatOutcome.NONE)) {
         return null;
      }
      CombatStyle style = CombatStyleRegistry.get(NYCombatClientState.styleId(player));
      // An unknown style, or the hyuga style without an active Byakugan, falls back to basic
      // taijutsu.
      if (style == null || "hyuga".equals(style.id()) && !ItemTaijutsu.hasActiveByakugan(player)) {
         style = CombatStyleRegistry.BASIC_TAIJUTSU;
      }
      CombatStyleActions actions = style.authoredActions();
      CombatAttack attack = switch (type) {
         // Light attacks cycle through the style's list by combo index: with 3 lights, index 4
         // picks entry 1, and floorMod maps a negative index such as -1 to entry 2.
         case LIGHT -> actions.lights().isEmpty() ? null : actions.lights().get(Math.floorMod(NYCombatClientState.getComboIndex(), actions.lights().size()));
         case HEAVY -> actions.heavies().isEmpty() ? null : actions.heavies().get(0);
         case DASH_ATTACK -> actions.dashes().isEmpty() ? null : actions.dashes().get(0);
         default -> null;
      };
      // A missing attack or blank animation returns null so predict can try its fallbacks.
      return attack == null || attack.animation().isBlank()
            ? null
            : new PredictedAction(attack.animation(), attack.totalActionTicks(), attack.animationSpeed());
   }

   private static boolean hasVisualPrediction() {
      for (Pending pending : PENDING.values()) {
         if (pending.visualPredicted()) {
            return true;
         }
      }
      return false;
   }

   public static void acknowledge(long sequenceId, boolean accepted, long actionInstanceId, String actionId, long serverStartTick, CombatIntentAckReason reason) {
      // Removing first means an unknown or already expired id yields null, which skips every step
      // that needs the entry but still records the answer.
      Pending pending = PENDING.remove(sequenceId);
      if (accepted && reason == CombatIntentAckReason.BUFFERED && pending != null && pending.type == CombatIntentType.HELD_ATTACK) {
         net.quavivel.combat.client.NYCombatClientHooks.consumeBufferedLightPress();
      }
      if (!accepted && pending != null
            && (pending.type == CombatIntentType.CHARGED_ATTACK || pending.type == CombatIntentType.HELD_ATTACK
            || pending.type == CombatIntentType.CHARGED_RELEASE || pending.type == CombatIntentType.HELD_ATTACK_CANCEL)) {
         // A rejected charge or hold intent reconciles the local charge prediction.
         NYCombatClientState.predictChargeRelease();
      }
      if (accepted && pending != null && pending.visualPredicted()) {
         Minecraft minecraft = Minecraft.m_91087_();
         if (minecraft.f_91074_ != null && minecraft.f_91073_ != null) {
            // Example: duration 11, world time 105, server start 100 gives 11 - 5 = 6 ticks left;
            // a start tick ahead of the world time counts as 0 elapsed, and the result never drops
            // below 1.
            int remaining = (int)Math.max(1L, (long)pending.predictedDuration - Math.max(0L, minecraft.f_91073_.m_46467_() - serverStartTick));
            NarutoPlayerAnimatorClient.confirmPredictedCombatAnimation(minecraft.f_91074_.m_19879_(), remaining);
         }
      } else if (!accepted && pending != null && pending.visualPredicted()) {
         Minecraft minecraft = Minecraft.m_91087_();
         // The animation is only stopped if it is still the predicted one, so a newer animation is
         // not cut off.
         if (minecraft.f_91074_ != null && pending.predictedAnimation.equals(NarutoPlayerAnimatorClient.getCurrentAnimation(minecraft.f_91074_))) {
            NarutoPlayerAnimatorClient.applySyncedCombatAnimation(minecraft.f_91074_.m_19879_(), "none", 0, 1.0F, false);
         }
      }
      lastAck = new Ack(sequenceId, accepted, actionInstanceId, actionId, serverStartTick, reason);
      // Accepted, unbuffered answers get 0 display ticks and are never shown; rejected or buffered
      // ones stay visible for 24 ticks.
      ackDisplayTicks = accepted && reason != CombatIntentAckReason.BUFFERED ? 0 : 24;
   }

   public static void applyAuthoritativeAnimation(int entityId, String animation, int durationTicks, float speed, boolean mirror) {
      // Skip animations the local player already predicted by name; apply everything else.
      if (matchesLocalPrediction(entityId, animation)) {
         return;
      }
      NarutoPlayerAnimatorClient.applySyncedCombatAnimation(entityId, animation, durationTicks, speed, mirror);
   }

   /**
    * Matches only for the local player's entity id, comparing the animation name with every
    * pending visual prediction.
    */
   private static boolean matchesLocalPrediction(int entityId, String animation) {
      Minecraft minecraft = Minecraft.m_91087_();
      if (minecraft.f_91074_ == null || minecraft.f_91074_.m_19879_() != entityId || animation == null || animation.isBlank()) {
         return false;
      }
      for (Pending pending : PENDING.values()) {
         if (pending.visualPredicted() && animation.equals(pending.predictedAnimation)) {
            return true;
         }
      }
      return false;
   }

   public static void tick(long clientTick) {
      // Entries unanswered after 80 client ticks are dropped, so a late answer for them finds no
      // pending entry.
      PENDING.entrySet().removeIf(entry -> clientTick - entry.getValue().clientTick > 80L);
      ackDisplayTicks = Math.max(0, ackDisplayTicks - 1);
   }

   public static void clear() {
      PENDING.clear();
      lastAck = null;
      ackDisplayTicks = 0;
   }

   public static Ack visibleAck() {
      return ackDisplayTicks > 0 ? lastAck : null;
   }

   /**
    * One in-flight intent; visualPredicted is true only when a non-blank animation was started for
    * it.
    */
   private record Pending(CombatIntentType type, long clientTick, String predictedAnimation, int predictedDuration) {
      private boolean visualPredicted() {
         return predictedAnimation != null && !predictedAnimation.isBlank();
      }
   }

   private record PredictedAction(String animation, int durationTicks, float speed) {
   }

   public record Ack(long sequenceId, boolean accepted, long actionInstanceId, String actionId, long serverStartTick, CombatIntentAckReason reason) {
   }
}
