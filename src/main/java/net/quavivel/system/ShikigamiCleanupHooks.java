/*
 * Clears leftover shikigami state from players by calling EntityShikigami.EC.forceDeactivate. A
 * logout clears at once. Login, dimension change, respawn and level join each clear at once and
 * also open an 80-tick watch window, stored per UUID in postJoinCleanupTicks. The end-phase player
 * tick checks for leftover state on each tick of that window and counts it down. None of this runs
 * until register() puts the single INSTANCE on the Forge bus.
 */
package net.quavivel.system;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.quavivel.entity.EntityShikigami;
import net.quavivel.init.ModEffects;

public final class ShikigamiCleanupHooks {
   private static final ShikigamiCleanupHooks INSTANCE = new ShikigamiCleanupHooks();
   /**
    * Holds the watch ticks left for each player UUID. A new schedule overwrites the count rather
    * than adding to it, so a login that also fires a level join still leaves 80.
    */
   private final Map<UUID, Integer> postJoinCleanupTicks = new ConcurrentHashMap();

   private ShikigamiCleanupHooks() {
   }

   public static void register() {
      MinecraftForge.EVENT_BUS.register(INSTANCE);
   }

   @SubscribeEvent
   public void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
      cleanup(event.getEntity());
   }

   @SubscribeEvent
   public void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
      scheduleCleanup(event.getEntity());
   }

   @SubscribeEvent
   public void onPlayerChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
      scheduleCleanup(event.getEntity());
   }

   @SubscribeEvent
   public void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
      scheduleCleanup(event.getEntity());
   }

   @SubscribeEvent
   public void onEntityJoinLevel(EntityJoinLevelEvent event) {
      if (event.getEntity() instanceof Player player) {
         this.scheduleCleanup(player);
      }
   }

   @SubscribeEvent
   public void onPlayerTick(TickEvent.PlayerTickEvent event) {
      if (event.phase == TickEvent.Phase.END && !event.player.m_9236_().m_5776_()) {
         UUID uuid = event.player.m_20148_();
         Integer ticks = this.postJoinCleanupTicks.get(uuid);
         if (ticks == null) {
            return;
         }

         if (hasShikigamiRuntimeState(event.player)) {
            cleanup(event.player);
         }

         // A count of 1 is the last check and removes the entry, so scheduling with 80 gives
         // exactly 80 end-phase checks.
         if (ticks <= 1) {
            this.postJoinCleanupTicks.remove(uuid);
         } else {
            this.postJoinCleanupTicks.put(uuid, ticks - 1);
         }
      }
   }

   private void scheduleCleanup(Player player) {
      if (player != null && !player.m_9236_().m_5776_()) {
         cleanup(player);
         this.postJoinCleanupTicks.put(player.m_20148_(), 80);
      }
   }

   /**
    * Any one signal is enough: the stored entity-id key, the FLIGHT effect, the ability flags
    * below, or a nearby EC entity for which belongsTo(player) holds. The entity search runs only
    * when all the tag and flag checks fail.
    */
   private static boolean hasShikigamiRuntimeState(Player player) {
      if (player.getPersistentData().m_128441_("ShikigamiEntityIdKey")) {
         return true;
      } if (player.m_21023_(ModEffects.FLIGHT.get())) {
         return true;
      } if (!player.m_150110_().f_35937_ && !player.m_5833_() && (player.m_150110_().f_35936_ || player.m_150110_().f_35935_)) {
         return true;
      } else {
         return !player.m_9236_().m_6443_(EntityShikigami.EC.class, player.m_20191_().m_82400_(128.0D), (entity) -> {
            return entity.belongsTo(player);
         }).isEmpty();
      }
   }

   /**
    * Null players and the excluded level side are ignored, so handlers can pass event entities
    * straight through.
    */
   private static void cleanup(Player player) {
      if (player != null && !player.m_9236_().m_5776_()) {
         EntityShikigami.EC.forceDeactivate(player);
      }
   }
}
