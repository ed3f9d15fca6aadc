/*
 * Tracks which items and which advancement a player received through a clan, so they can be taken
 * back when the clan changes. markItem tags a stack with an origin flag and the clan id. record
 * stores the clan and advancement ids under DATA_KEY in the player's persistent data.
 * revokeForClanChange empties every stack in the jutsu pouch and dojutsu slots that is tagged for
 * the old clan. If the stored record names that old clan, it also revokes the recorded advancement
 * and drops the record.
 */
package net.quavivel.system.clan;

import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.quavivel.item.DojutsuSlotInventory;
import net.quavivel.item.JutsuPouchInventory;

public final class ClanBloodlineProgression {
   public static final String ITEM_ORIGIN_KEY = "quavivel:clan_bloodline_origin";
   public static final String ITEM_CLAN_KEY = "quavivel:clan_bloodline_id";
   public static final String DATA_KEY = "quavivel:clan_bloodline_progression";
   private static final String CLAN_KEY = "ClanId";
   private static final String ADVANCEMENT_KEY = "AdvancementId";

   private ClanBloodlineProgression() {
   }

   public static void markItem(ItemStack stack, String clanId) {
      if (stack != null && !stack.m_41619_() && clanId != null && !clanId.isBlank()) {
         stack.m_41784_().m_128379_(ITEM_ORIGIN_KEY, true);
         stack.m_41784_().m_128359_(ITEM_CLAN_KEY, clanId);
      }
   }

   /**
    * Replaces DATA_KEY with a fresh compound each time, so only the latest clan and advancement
    * pair is kept. A null advancementId stores the clan alone.
    */
   public static void record(ServerPlayer player, String clanId, String advancementId) {
      if (player != null && clanId != null && !clanId.isBlank()) {
         CompoundTag root = new CompoundTag();
         root.m_128359_(CLAN_KEY, clanId);
         if (advancementId != null) {
            root.m_128359_(ADVANCEMENT_KEY, advancementId);
         }
         player.getPersistentData().m_128365_(DATA_KEY, root);
      }
   }

   public static boolean isRecordedAdvancement(ServerPlayer player, String advancementId) {
      if (player == null || advancementId == null || advancementId.isBlank()) {
         return false;
      }
      CompoundTag data = player.getPersistentData();
      // Tag type 10 is a compound; a missing entry or one of another type counts as nothing
      // recorded.
      if (!data.m_128425_(DATA_KEY, 10)) {
         return false;
      }
      return advancementId.equals(data.m_128469_(DATA_KEY).m_128461_(ADVANCEMENT_KEY));
   }

   public static boolean isClanGrantedStack(ItemStack stack) {
      return stack != null && !stack.m_41619_() && stack.m_41782_()
         && stack.m_41783_().m_128471_(ITEM_ORIGIN_KEY);
   }

   /**
    * The return value counts emptied stacks only, not the advancement revocation. The dojutsu
    * slots are resynced to the client only when at least one stack was removed.
    */
   public static int revokeForClanChange(ServerPlayer player, String oldClanId) {
      if (player == null || oldClanId == null || oldClanId.isBlank()) {
         return 0;
      }
      int removed = 0;
      for (JutsuPouchInventory.StackRef ref : JutsuPouchInventory.allRefs(player)) {
         if (isTaggedFor(ref.get(), oldClanId)) {
            ref.set(ItemStack.f_41583_);
            ref.save();
            removed++;
         }
      }
      for (DojutsuSlotInventory.StackRef ref : DojutsuSlotInventory.allRefs(player)) {
         if (isTaggedFor(ref.get(), oldClanId)) {
            ref.set(ItemStack.f_41583_);
            ref.save();
            removed++;
         }
      }

      CompoundTag data = player.getPersistentData();
      if (data.m_128425_(DATA_KEY, 10)) {
         CompoundTag root = data.m_128469_(DATA_KEY);
         // Only a record for the same clan is revoked, so a record already rewritten for the new
         // clan stays in place.
         if (oldClanId.equals(root.m_128461_(CLAN_KEY))) {
            revokeAdvancement(player, root.m_128461_(ADVANCEMENT_KEY));
            data.m_128473_(DATA_KEY);
         }
      }
      if (removed > 0) {
         DojutsuSlotInventory.syncToClient(player);
      }
      return removed;
   }

   public static void clearForNewNinjaLife(ServerPlayer player) {
      if (player == null) {
         return;
      }
      player.getPersistentData().m_128473_(DATA_KEY);
   }

   private static boolean isTaggedFor(ItemStack stack, String clanId) {
      return stack != null && !stack.m_41619_() && stack.m_41782_()
         && stack.m_41783_().m_128471_(ITEM_ORIGIN_KEY)
         && clanId.equals(stack.m_41783_().m_128461_(ITEM_CLAN_KEY));
   }

   private static void revokeAdvancement(ServerPlayer player, String id) {
      if (id == null || id.isBlank()) {
         return;
      }
      // Ids are looked up under the quavivel namespace, and an id with no matching advancement is
      // ignored.
      Advancement advancement = player.f_8924_.m_129889_().m_136041_(new ResourceLocation("quavivel", id));
      if (advancement == null) {
         return;
      }
      AdvancementProgress progress = player.m_8960_().m_135996_(advancement);
      // Each criterion name from m_8220_ is revoked in turn.
      for (String criterion : progress.m_8220_()) {
         player.m_8960_().m_135998_(advancement, criterion);
      }
   }
}
