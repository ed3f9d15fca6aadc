/*
 * Keeps Susanoo mastery as an XP count in the source eye's item tag and derives phase unlocks from
 * the eye's profile progression. The source eye is the slot recorded on the Susanoo, or else the
 * active slot, as long as it holds a Sharingan of the Susanoo's profile. award and the debug
 * setters clamp XP to maxXp, save and sync the slot inventory, refresh the live Susanoo's
 * durability and announce unlocks.
 */
package net.quavivel.susanoo;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.quavivel.entity.EntitySusanooBase;
import net.quavivel.init.ModItems;
import net.quavivel.item.DojutsuSlotInventory;
import net.quavivel.item.DojutsuSlotInventory.StackRef;
import net.quavivel.item.ItemDynamicMangekyo;
import net.quavivel.item.ItemSharingan;

public final class SusanooMastery {

   /**
    * The read and write calls below use this key as a literal, so both must change together.
    */
   public static final String XP_KEY = "NYDOSusanooMasteryXp";

   public static int getXp(ItemStack eye) {
      // Null, empty or tagless stacks read as 0, and a stored negative is raised to 0.
      return eye != null && !eye.m_41619_() && eye.m_41782_() ? Math.max(0, eye.m_41783_().m_128451_("NYDOSusanooMasteryXp")) : 0;
   }

   public static int maxXp(ItemStack eye) {
      return profile(eye).progression().maxXp();
   }

   public static SusanooPhase highestUnlocked(ItemStack eye) {
      return profile(eye).progression().highestUnlocked(getXp(eye), isWingedAllowed(eye));
   }

   public static int requiredXp(ItemStack eye, SusanooPhase phase) {
      return profile(eye).progression().requiredXp(phase);
   }

   public static boolean canUsePhase(ItemStack eye, SusanooPhase phase) {
      return getXp(eye) >= requiredXp(eye, phase) && (phase != SusanooPhase.WINGED || isWingedAllowed(eye));
   }

   public static boolean isWingedAllowed(ItemStack eye) {
      // True for the SASUKE or SHISUI profiles, a dynamic Mangekyo whose profile is eternal, or
      // the eternal Mangekyo helmet item.
      return eye != null && !eye.m_41619_()
         && (profile(eye) == SusanooProfiles.SASUKE
            || profile(eye) == SusanooProfiles.SHISUI
            || eye.m_41720_() instanceof ItemDynamicMangekyo.Base dynamic && dynamic.profile().eternal()
            || eye.m_150930_(ModItems.MANGEKYO_SHARINGAN_ETERNAL_HELMET.get()));
   }

   public static SusanooProfile profile(ItemStack eye) {
      return SusanooProfiles.fromEye(eye);
   }

   /**
    * Tries the slot recorded on the Susanoo first, then the active slot; each must hold a
    * Sharingan whose profile equals the Susanoo's, otherwise the result is null.
    */
   @Nullable
   public static StackRef resolveSourceRef(Player player, EntitySusanooBase susanoo) {
      if (player != null && susanoo != null) {
         int sourceSlot = susanoo.getSourceEyeSlot();
         StackRef sourceRef = sourceSlot >= 0 ? DojutsuSlotInventory.getRef(player, sourceSlot) : null;
         if (validSource(sourceRef, susanoo)) {
            return sourceRef;
         } else {
            StackRef activeRef = DojutsuSlotInventory.getActiveRef(player);
            return validSource(activeRef, susanoo) ? activeRef : null;
         }
      } else {
         return null;
      }
   }

   private static boolean validSource(@Nullable StackRef ref, EntitySusanooBase susanoo) {
      if (ref != null && !ref.isEmpty() && ref.get().m_41720_() instanceof ItemSharingan.Base) {
         return SusanooProfiles.fromEye(ref.get()) == susanoo.getSusanooProfile();
      } else {
         return false;
      }
   }

   /**
    * A non-positive amount only reads the current XP, and a missing source or blocked vision
    * returns 0. XP is capped: with max 100, before 90 and amount 25, after is 100; once at the cap
    * nothing is written.
    */
   public static int award(ServerPlayer player, EntitySusanooBase susanoo, int amount) {
      if (amount <= 0) {
         return currentXp(player, susanoo);
      } else {
         StackRef ref = resolveSourceRef(player, susanoo);
         if (ref != null && !ItemSharingan.isVisionBlocked(ref.get())) {
            ItemStack eye = ref.get();
            int before = getXp(eye);
            int after = Math.min(maxXp(eye), before + amount);
            if (after == before) {
               return after;
            } else {
               // The write-back, save and sync happen before the refresh and unlock notices, which
               // read the updated stack.
               eye.m_41784_().m_128405_("NYDOSusanooMasteryXp", after);
               ref.set(eye);
               ref.save();
               DojutsuSlotInventory.markDirty(player);
               DojutsuSlotInventory.syncToClient(player);
               refreshActiveDurability(player, ref);
               notifyPhaseUnlock(player, eye, before, after);
               return after;
            }
         } else {
            return 0;
         }
      }
   }

   /**
    * Clamps the request to 0..maxXp and returns the stored value, or -1 for a missing player or a
    * slot without a Sharingan. Zero removes the tag, which getXp reads as 0 anyway; unlocks are
    * announced only when XP rises.
    */
   public static int debugSetXp(ServerPlayer player, StackRef ref, int requested) {
      if (player != null && ref != null && !ref.isEmpty() && ref.get().m_41720_() instanceof ItemSharingan.Base) {
         ItemStack eye = ref.get();
         int before = getXp(eye);
         int after = Math.max(0, Math.min(maxXp(eye), requested));
         if (after == 0) {
            eye.m_41784_().m_128473_("NYDOSusanooMasteryXp");
         } else {
            eye.m_41784_().m_128405_("NYDOSusanooMasteryXp", after);
         }

         ref.set(eye);
         ref.save();
         DojutsuSlotInventory.markDirty(player);
         DojutsuSlotInventory.syncToClient(player);
         refreshActiveDurability(player, ref);
         if (after > before) {
            notifyPhaseUnlock(player, eye, before, after);
         }

         return after;
      } else {
         return -1;
      }
   }

   public static int debugAddXp(ServerPlayer player, StackRef ref, int amount) {
      // Negative amounts count as zero.
      return ref != null && !ref.isEmpty() ? debugSetXp(player, ref, getXp(ref.get()) + Math.max(0, amount)) : -1;
   }

   public static int currentXp(Player player, EntitySusanooBase susanoo) {
      StackRef ref = resolveSourceRef(player, susanoo);
      return ref == null ? 0 : getXp(ref.get());
   }

   public static ItemStack sourceEye(Player player, EntitySusanooBase susanoo) {
      StackRef ref = resolveSourceRef(player, susanoo);
      return ref == null ? ItemStack.f_41583_ : ref.get();
   }

   private static void refreshActiveDurability(ServerPlayer player, StackRef changedRef) {
      EntitySusanooBase active = SusanooAbilitySystem.resolveOwnedSusanoo(player);
      StackRef source = resolveSourceRef(player, active);
      // Only the Susanoo whose resolved source sits in the changed slot is refreshed; a null
      // active Susanoo makes resolveSourceRef return null, which skips it.
      if (active != null && source != null && source.slot() == changedRef.slot()) {
         active.refreshSusanooDurability(source.get(), true);
      }
   }

   private static void notifyPhaseUnlock(ServerPlayer player, ItemStack eye, int before, int after) {
      SusanooProgression progression = profile(eye).progression();
      for(SusanooPhase phase : SusanooPhase.values()) {
         int required = progression.requiredXp(phase);
         // One message per phase whose threshold lies in (before, after]: going from 40 to 120
         // announces a phase needing 100 but not one needing 40, which was already reached. WINGED
         // is announced only if allowed.
         if (required > before && required <= after && (phase != SusanooPhase.WINGED || isWingedAllowed(eye))) {
            player.m_5661_(Component.m_237110_("chattext.quavivel.susanoo_mastery.unlocked", new Object[]{Component.m_237115_("hud.quavivel.susanoo.phase." + phase.name().toLowerCase())}), true);
         }
      }
   }

   private SusanooMastery() {
   }
}
