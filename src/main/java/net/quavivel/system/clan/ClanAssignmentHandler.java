/*
 * Gives each ninja player a clan and keeps it valid. A player counted as ninja who has no clan
 * gets a weighted random one from ClanRegistry. A stored id that no longer resolves is cleared and
 * rolled again in the same audit. A valid clan gets its default profile tags and base nature
 * progression topped up. Player ticks (every 20th), login and respawn all lead into auditPlayer.
 * Non-ninja players get no clan, but their mini-clan membership in ClanSavedData is still
 * repaired, and ProfileSync pushes out any change.
 */
package net.quavivel.system.clan;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.quavivel.PlayerTracker;
import net.quavivel.progression.nature.BaseNatureProgression;
import net.quavivel.progression.nature.NatureGrant;

@Mod.EventBusSubscriber(modid = "voidscythe")
public final class ClanAssignmentHandler {
   /**
    * Instance-method copies of the three static handlers, for use when an object is registered on
    * a bus. Each one forwards to the same audit method.
    */
   public static class Hooks {
      @SubscribeEvent
      public void onPlayerTick(TickEvent.PlayerTickEvent e) {
         ClanAssignmentHandler.auditTick(e);
      }

      @SubscribeEvent
      public void onLogin(PlayerEvent.PlayerLoggedInEvent e) {
         ClanAssignmentHandler.auditLogin(e);
      }

      @SubscribeEvent
      public void onRespawn(PlayerEvent.PlayerRespawnEvent e) {
         ClanAssignmentHandler.auditRespawn(e);
      }
   }

   @SubscribeEvent
   public static void onTick(TickEvent.PlayerTickEvent e) {
      auditTick(e);
   }

   @SubscribeEvent
   public static void onLogin(PlayerEvent.PlayerLoggedInEvent e) {
      auditLogin(e);
   }

   @SubscribeEvent
   public static void onRespawn(PlayerEvent.PlayerRespawnEvent e) {
      auditRespawn(e);
   }

   public static void auditTick(TickEvent.PlayerTickEvent e) {
      if (e.phase != TickEvent.Phase.END) {
         return;
      } else if (e.player instanceof ServerPlayer serverPlayer) {
         // Throttle: audita cada ~1s (20 ticks)
         if (serverPlayer.f_19797_ % 20 != 0) {
            return;
         }
         auditPlayer(serverPlayer);
      }
   }

   /**
    * Nature grants are deduped before the audit. getClan is read after auditPlayer, so
    * ensureForNinja receives a clan the audit may just have assigned.
    */
   public static void auditLogin(PlayerEvent.PlayerLoggedInEvent e) {
      if (e.getEntity() instanceof ServerPlayer serverPlayer) {
         NatureGrant.dedupeAll(serverPlayer);
         auditPlayer(serverPlayer);
         if (PlayerTracker.isNinja(serverPlayer) && ClanData.getClan(serverPlayer) != null) {
            BaseNatureProgression.ensureForNinja(serverPlayer, ClanData.getClan(serverPlayer), true);
         }
         BaseNatureProgression.reconcileAffinityLimit(serverPlayer);
         ProfileSync.sync(serverPlayer);
      }
   }

   public static void auditRespawn(PlayerEvent.PlayerRespawnEvent e) {
      if (e.getEntity() instanceof ServerPlayer serverPlayer) {
         auditPlayer(serverPlayer);
         if (PlayerTracker.isNinja(serverPlayer) && ClanData.getClan(serverPlayer) != null) {
            BaseNatureProgression.ensureForNinja(serverPlayer, ClanData.getClan(serverPlayer), true);
         }
         ProfileSync.sync(serverPlayer);
      }
   }

   public static void auditPlayer(ServerPlayer serverPlayer) {
      serverPlayer.getPersistentData();

      // Muggles do not receive a clan. Ninja identity combines explicit progress,
      // unlocked powers and the ninja advancement.
      boolean ninja = isNinjaIdentity(serverPlayer);
      if (!ninja) {
         repairMiniClanMembership(serverPlayer, false);
         return;
      }

      ClanDefinition existing = ClanData.getClan(serverPlayer);
      // hasClan checks only that the tag exists, while getClan also needs the id to resolve in
      // ClanRegistry. This branch therefore catches an unregistered id, clears it and falls
      // through to assignClan.
      if (ClanData.hasClan(serverPlayer) && existing == null) {
         ClanData.clearClan(serverPlayer);
         repairMiniClanMembership(serverPlayer, true);
         existing = null;
      }
      if (existing != null) {
         ensureClanState(serverPlayer, existing);
         repairMiniClanMembership(serverPlayer, true);
         ProfileSync.sync(serverPlayer);
         return;
      }

      assignClan(serverPlayer);
   }

   private static boolean isNinjaIdentity(ServerPlayer serverPlayer) {
      return PlayerTracker.isNinja(serverPlayer)
         || PlayerTracker.hasUnlockedPowers(serverPlayer)
         || PlayerTracker.hasNinjaAchievement(serverPlayer);
   }

   /**
    * Compares the mini-clan before and after repairMembership by reference. Only when they differ
    * are the player's profile and the previous mini-clan's members resynced. Without a server,
    * nothing happens.
    */
   private static void repairMiniClanMembership(ServerPlayer serverPlayer, boolean ninja) {
      MinecraftServer server = serverPlayer.m_20194_();
      if (server == null) return;
      ClanSavedData saved = ClanSavedData.get(server);
      MiniClan before = saved.getMiniClanOf(serverPlayer.m_20148_());
      MiniClan after = saved.repairMembership(serverPlayer.m_20148_(), ClanData.getClanId(serverPlayer), ninja);
      if (before != after) {
         ProfileSync.sync(serverPlayer);
         ProfileSync.syncMiniClanMembers(server, before);
      }
   }

   /**
    * A null roll leaves the player without a clan, and the next 20-tick audit reaches assignClan
    * again.
    */
   private static void assignClan(ServerPlayer serverPlayer) {
      ClanDefinition clan = ClanRegistry.get().rollWeighted(serverPlayer.m_217043_());
      if (clan == null) {
         return;
      }

      ClanData.setClanId(serverPlayer, clan.id());
      ensureClanState(serverPlayer, clan);
      ProfileSync.sync(serverPlayer);
   }

   /**
    * Progression is ensured only for players PlayerTracker.isNinja reports, not for those counted
    * as ninja only through unlocked powers or the advancement. It also runs only when nothing is
    * assigned yet.
    */
   private static void ensureClanState(ServerPlayer player, ClanDefinition clan) {
      ensureDefaultProfile(player, clan);

      if (PlayerTracker.isNinja(player) && !BaseNatureProgression.isAssigned(player)) {
         BaseNatureProgression.ensureForNinja(player, clan, true);
      }
   }

   /**
    * Only the registered flag is rewritten on every call. Village, title and rank are set only
    * when missing, so later edits to them survive audits.
    */
   private static void ensureDefaultProfile(ServerPlayer player, ClanDefinition clan) {
      CompoundTag data = player.getPersistentData();
      data.m_128379_("quavivel:profile_registered", true);
      if (!data.m_128441_("quavivel:village")) {
         data.m_128359_("quavivel:village", defaultVillageFor(clan.id(), player));
      }
      if (!data.m_128441_("quavivel:title")) {
         data.m_128359_("quavivel:title", "Shinobi");
      }
      if (!data.m_128441_("quavivel:rank")) {
         data.m_128359_("quavivel:rank", defaultRankFor(player));
      }
   }

   /**
    * Listed ids map to a fixed village. Any other id, unknown ones included, picks an index with
    * m_188503_(5): for example, index 3 gives Iwa.
    */
   private static String defaultVillageFor(String clanId, ServerPlayer player) {
      if ("uchiha".equals(clanId) || "hyuga".equals(clanId) || "hatake".equals(clanId) || "nara".equals(clanId)
         || "yamanaka".equals(clanId) || "akimichi".equals(clanId) || "aburame".equals(clanId)
         || "inuzuka".equals(clanId) || "sarutobi".equals(clanId)) {
         return "Konoha";
      }
      if ("yotsuki".equals(clanId)) {
         return "Kumo";
      }
      if ("yuki".equals(clanId) || "hozuki".equals(clanId)) {
         return "Kiri";
      }
      String[] villages = new String[]{"Konoha", "Suna", "Kiri", "Iwa", "Kumo"};
      return villages[player.m_217043_().m_188503_(villages.length)];
   }

   /**
    * Thresholds are inclusive: 2500 battle XP gives Jonin, 800 up to just below 2500 gives Chunin,
    * and 799.9 gives Genin.
    */
   private static String defaultRankFor(ServerPlayer player) {
      double xp = PlayerTracker.getBattleXp(player);
      if (xp >= 2500.0D) {
         return "Jonin";
      }
      if (xp >= 800.0D) {
         return "Chunin";
      }
      return "Genin";
   }
}
