/*
 * Runs delayed NPC respawns from a durable queue. schedule queues a pending spawn in the world
 * data when the NPC's config uses TIMED respawn. The tick handler looks for due entries once every
 * 20 server ticks, at most 16 per pass, and trySpawn creates each NPC in its dimension. Any
 * failure defers the entry by 200 ticks, so it stays queued until a spawn succeeds. On success the
 * NPC is tracked as a placement and the entry is removed.
 */
package net.quavivel.customnpc;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.quavivel.Quavivel;
import net.quavivel.entity.EntityNYDOCustomNpc;
import net.quavivel.init.ModEntities;

/**
 * Spawns custom NPCs from the durable pending-spawn queue on server ticks.
 */
@Mod.EventBusSubscriber(modid = "voidscythe", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class NYDOCustomNpcRespawnManager {
    private static final int CHECK_INTERVAL_TICKS = 20;
    private static final int MAX_SPAWNS_PER_PASS = 16;
    private static final int RETRY_DELAY_TICKS = 200;

    private NYDOCustomNpcRespawnManager() {
    }

    public static void schedule(EntityNYDOCustomNpc npc) {
        if (npc == null || !(npc.m_9236_() instanceof ServerLevel level)) return;
        NYDOCustomNpcConfig config = npc.getNpcConfig();
        // NEVER mode queues nothing.
        if (config.respawnMode() != NYDOCustomNpcRespawnMode.TIMED) return;
        // A custom home replaces the spawn anchor as the respawn position; the yaw still comes
        // from the anchor.
        BlockPos position = config.customHome()
                ? config.homePosition() : npc.getNydoSpawnAnchor();
        // Seconds become ticks at 20 per second, widened to long before multiplying. A 30 s delay
        // scheduled at game time 1,000 is due at 1,600.
        long due = level.m_46467_()
                + ((long) config.respawnDelaySeconds()) * 20L;
        // A false result is treated as a full queue; apart from the log line, that respawn is not
        // queued.
        if (!NYDOCustomNpcWorldData.get(level).scheduleRespawn(
                new NYDOCustomNpcPendingSpawn(npc.m_20148_(),
                        level.m_46472_().m_135782_(), position, npc.getNydoSpawnYaw(),
                        due, config))) {
            Quavivel.LOGGER.error(
                    "NYDO Custom NPC respawn queue is full; {} cannot be scheduled",
                    npc.m_20148_());
        }
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Only the END phase runs, so the check happens once per tick rather than twice.
        if (event.phase != TickEvent.Phase.END) return;
        MinecraftServer server = event.getServer();
        // The server tick count modulo 20 limits checks to one in every 20 ticks, so a due spawn
        // can wait up to 19 extra ticks.
        if (server == null || server.m_129921_() % CHECK_INTERVAL_TICKS != 0) return;

        NYDOCustomNpcWorldData data = NYDOCustomNpcWorldData.get(server);
        // Due times are compared against this one level's game time, while trySpawn sets retry
        // times from the target level's time.
        long gameTime = server.m_129783_().m_46467_();
        for (NYDOCustomNpcPendingSpawn spawn : data.dueSpawns(gameTime, MAX_SPAWNS_PER_PASS)) {
            ServerLevel level = server.m_129880_(
                    ResourceKey.m_135785_(Registries.f_256858_, spawn.dimension()));
            // An unknown dimension is retried 200 ticks later instead of being dropped from the
            // queue.
            if (level == null) {
                data.deferRespawn(spawn, gameTime + RETRY_DELAY_TICKS);
                continue;
            }
            trySpawn(level, data, spawn);
        }
    }

    private static void trySpawn(ServerLevel level, NYDOCustomNpcWorldData data,
                                 NYDOCustomNpcPendingSpawn spawn) {
        BlockPos position = spawn.position();
        // The position must pass both level checks before any entity is created; otherwise the
        // spawn is retried in 200 ticks.
        if (!level.m_6857_().m_61937_(position) || !level.m_46749_(position)) {
            data.deferRespawn(spawn, level.m_46467_() + RETRY_DELAY_TICKS);
            return;
        }

        EntityNYDOCustomNpc npc = ModEntities.NYDO_CUSTOM_NPC.get().m_20615_(level);
        if (npc == null) {
            data.deferRespawn(spawn, level.m_46467_() + RETRY_DELAY_TICKS);
            return;
        }
        // Reusing the queued UUID keeps the NPC's identity across respawns, so track later
        // replaces its placement entry rather than adding a second one.
        npc.m_20084_(spawn.instanceId());
        // Centred on the block: x and z get +0.5.
        npc.m_7678_(position.m_123341_() + 0.5D, position.m_123342_(), position.m_123343_() + 0.5D,
                spawn.yaw(), 0.0F);
        npc.setNydoSpawnAnchor(position, spawn.yaw());
        npc.applyNpcConfig(spawn.config(), true);
        // If the space check on the NPC's adjusted box fails or the level does not add the entity,
        // the unused entity is discarded and the spawn is retried.
        if (!level.m_45756_(npc, npc.m_20191_().m_82406_(0.05D))
                || !level.m_7967_(npc)) {
            npc.m_146870_();
            data.deferRespawn(spawn, level.m_46467_() + RETRY_DELAY_TICKS);
            return;
        }
        // Tracking happens before the pending entry is removed, so a placement exists before the
        // queue drops the spawn.
        NYDOCustomNpcPlacementData.get(level).track(npc);
        data.removePendingSpawn(spawn);
    }
}
