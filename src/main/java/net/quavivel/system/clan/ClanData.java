/*
 * Reads and writes the player's clan id under the persistent-data tag quavivel:clan. getClan
 * resolves the id through ClanRegistry, so hasClan can be true while getClan returns null and
 * hasValidClan false for an unregistered id. A null player reads as having no clan, and setClanId
 * ignores null or blank ids.
 */
package net.quavivel.system.clan;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;

public final class ClanData {
   public static final String CLAN_ID_TAG = "quavivel:clan";

   private ClanData() {
   }

   public static boolean hasClan(Player player) {
      return player != null && player.getPersistentData().m_128441_("quavivel:clan");
   }

   public static String getClanId(Player player) {
      if (player == null) {
         return null;
      } else {
         CompoundTag data = player.getPersistentData();
         return data.m_128441_("quavivel:clan") ? data.m_128461_("quavivel:clan") : null;
      }
   }

   public static boolean hasValidClan(Player player) {
      return getClan(player) != null;
   }

   public static ClanDefinition getClan(Player player) {
      String id = getClanId(player);
      return id == null ? null : ClanRegistry.get().byId(id);
   }

   public static void setClanId(Player player, String clanId) {
      if (player != null && clanId != null && !clanId.isBlank()) {
         player.getPersistentData().m_128359_("quavivel:clan", clanId);
      }
   }

   public static void clearClan(Player player) {
      if (player != null) {
         player.getPersistentData().m_128473_("quavivel:clan");
      }
   }

   /**
    * Two players without a clan never count as the same clan, because a null first id returns
    * false.
    */
   public static boolean sameClan(Player first, Player second) {
      String firstId = getClanId(first);
      return firstId != null && firstId.equals(getClanId(second));
   }
}
