/*
 * Holds the client's copy of the tutorial state the server last sent. accept overwrites every
 * field from a sync message, the getters expose the values to client code, and the logout handler
 * restores the field defaults. The revision counter and timestamp advance only when stage, active
 * flag or air fields differ, or when a focus explanation arrives. Readers can therefore compare
 * one number to spot a new state. All state is static, so there is a single copy per client.
 */
package net.quavivel.client.tutorial;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.quavivel.network.NydoTutorialSyncMessage;
import net.quavivel.tutorial.NydoTutorialStage;

/**
 * Client copy of the tutorial state last synced from the server.
 */
@Mod.EventBusSubscriber(modid = "voidscythe", value = Dist.CLIENT)
public final class NydoTutorialClientState {
   private static boolean globallyEnabled;
   private static boolean active;
   private static boolean completed;
   private static boolean skipped;
   private static NydoTutorialStage stage = NydoTutorialStage.NINJA_CARD;
   private static int airProgress;
   private static int airRouteState;
   private static String airRequirementId = "";
   private static long changedAtMillis;
   private static long revision;

   private NydoTutorialClientState() {}

   public static void accept(NydoTutorialSyncMessage message) {
      NydoTutorialStage nextStage = NydoTutorialStage.fromId(message.stage);
      // This compares against the old values before the assignments below overwrite them, so it
      // must stay first. globallyEnabled, completed and skipped are not compared, so a change to
      // only those does not advance revision. A repeat of an identical message, without
      // focusExplanation, leaves revision and changedAtMillis untouched.
      if (nextStage != stage || message.active != active
            || message.airProgress != airProgress
            || message.airRouteState != airRouteState
            || !message.airRequirementId.equals(airRequirementId)
            || message.focusExplanation) {
         changedAtMillis = System.currentTimeMillis();
         revision++;
      }
      globallyEnabled = message.globallyEnabled;
      active = message.active;
      completed = message.completed;
      skipped = message.skipped;
      stage = nextStage;
      airProgress = message.airProgress;
      airRouteState = message.airRouteState;
      airRequirementId = message.airRequirementId;
   }

   public static boolean isActive() {
      // The tutorial counts as running only when all four flags agree; a completed or skipped
      // tutorial stays inactive even if active is still true.
      return globallyEnabled && active && !completed && !skipped;
   }

   public static NydoTutorialStage stage() {
      return stage;
   }

   public static int airProgress() {
      return airProgress;
   }

   public static int airRouteState() {
      return airRouteState;
   }

   public static String airRequirementId() {
      return airRequirementId;
   }

   public static long changedAtMillis() {
      return changedAtMillis;
   }

   /**
    * Changes whenever the synced tutorial state changes or a focus request arrives from the server.
    */
   public static long revision() {
      return revision;
   }

   /**
    * Restores exactly the field initializer values, including revision 0, so a later connection
    * starts from the same defaults as a fresh client.
    */
   @SubscribeEvent
   public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
      globallyEnabled = false;
      active = false;
      completed = false;
      skipped = false;
      stage = NydoTutorialStage.NINJA_CARD;
      airProgress = 0;
      airRouteState = 0;
      airRequirementId = "";
      changedAtMillis = 0;
      revision = 0;
   }
}
