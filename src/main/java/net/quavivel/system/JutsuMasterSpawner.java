/*
 * Keeps at most one living elemental master per style and spawns a replacement after a delay when
 * none can be found. Once registered on the Forge event bus, the server tick handler runs a check
 * every 600 game ticks while the overworld has players. For each style, ensureOneMaster first asks
 * findAndCleanLoaded for the current master, which discards duplicates and copies outside the
 * valid dimension. When none is found, a spawn point is chosen once, by biome rings around world
 * spawn or by a structure search for NINJUTSU, stored in JutsuMasterWorldData and reused for every
 * later respawn. The UUID, position and respawn time per style live in that saved data, while the
 * search back-off map lives only in this handler instance.
 */
package net.quavivel.system;

import java.util.EnumMap;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.StructureTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.quavivel.Quavivel;
import net.quavivel.entity.EntityElementalMaster;

public class JutsuMasterSpawner {
    private static final long CHECK_INTERVAL_TICKS = 600L;
    private static final long RESPAWN_DELAY_TICKS = 1200L;
    /**
     * Ring spacing and outer limit for the spawn-point search, giving 31 rings from 512 to 8192
     * blocks out from world spawn.
     */
    private static final int SEARCH_STEP = 256;
    private static final int SEARCH_MAX_RADIUS = 8192;
    /**
     * Square search radius around each candidate point; with a step of 8 this makes 13 rings,
     * counting the centre.
     */
    private static final int SEARCH_LOCAL_RADIUS = 96;
    /**
     * Guards register() so that repeated calls do not subscribe a second handler instance, which
     * would run every check twice.
     */
    private static boolean registered;
    /**
     * Earliest game time for the next biome search of a style after a failed one; it is not part
     * of the saved world data, so it is lost when the game process exits.
     */
    private final EnumMap<EntityElementalMaster.Style, Long> nextSearchTime = new EnumMap<>(EntityElementalMaster.Style.class);

    public static void register() {
        if (!registered) {
            MinecraftForge.EVENT_BUS.register(new JutsuMasterSpawner());
            registered = true;
        }
    }

    @SubscribeEvent
    public void onServerTick(TickEvent.ServerTickEvent event) {
        // Only the END phase is handled, so the work runs once per tick instead of twice.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        MinecraftServer server = event.getServer();
        if (server == null) {
            return;
        }
        ServerLevel overworld = server.m_129783_();
        // Nothing runs while the overworld has no players.
        if (overworld == null || overworld.m_6907_().isEmpty()) {
            return;
        }
        long gameTime = overworld.m_46467_();
        // It runs only when game time is an exact multiple,
        // so a skipped tick means waiting for the next multiple.
        if (gameTime % CHECK_INTERVAL_TICKS != 0L) {
            return;
        }
        // The saved data is fetched once per check and shared by all styles.
        JutsuMasterWorldData data = getData(overworld);
        for (EntityElementalMaster.Style style : EntityElementalMaster.Style.values()) {
            ensureOneMaster(server, overworld, data, style, gameTime);
        }
    }

    public static JutsuMasterWorldData getData(ServerLevel overworld) {
        // Uses the same name as JutsuMasterWorldData.DATA_NAME; when nothing is stored yet, the
        // constructor supplies an empty entry for every style.
        return overworld.m_8895_().m_164861_(JutsuMasterWorldData::load, JutsuMasterWorldData::new, "quavivel_jutsu_master_world_data");
    }

    /**
     * Chooses between recording the living master, waiting, picking a spawn point and spawning.
     * Example with no master and no pending respawn at check time T: findAndCleanLoaded schedules
     * T+1200, so canRespawn(T) is false; the check at T+600 leaves that target unchanged; at
     * T+1200 canRespawn is true and the master is spawned.
     */
    private void ensureOneMaster(MinecraftServer server, ServerLevel overworld, JutsuMasterWorldData data, EntityElementalMaster.Style style, long gameTime) {
        EntityElementalMaster.Base official = findAndCleanLoaded(server, overworld, data, style, gameTime);
        if (official != null) {
            data.markSeen(style, official.m_20148_(), official.m_20183_(), gameTime);
            return;
        }
        JutsuMasterWorldData.Entry entry = data.get(style);
        if (!entry.canRespawn(gameTime)) {
            return;
        }
        // A spawn point is searched only while none is stored; after that every respawn reuses it,
        // and a failed search waits 2400 ticks before the next try.
        if (!entry.hasSpawnPos()) {
            Long nextAllowed = this.nextSearchTime.get(style);
            if (nextAllowed != null && gameTime < nextAllowed) {
                return;
            }
            BlockPos pos = findSpawnPosition(overworld, style);
            if (pos == null) {
                this.nextSearchTime.put(style, Long.valueOf(gameTime + 2400L));
                Quavivel.LOGGER.warn("No se encontro bioma seguro para {} master; se reintentara despues", style.elementKey());
                return;
            }
            data.setSpawnPos(style, pos);
        }
        // Read back from the data so that the freshly stored point and one saved earlier are
        // handled the same way.
        BlockPos spawnPos = data.get(style).pos();
        if (spawnPos == null) {
            return;
        }
        EntityElementalMaster.Base spawned = spawnMaster(overworld, style, spawnPos);
        if (spawned != null) {
            data.setOfficial(style, spawned.m_20148_(), spawned.m_20183_(), gameTime);
            Quavivel.LOGGER.info("Spawned unique {} jutsu master at {}", style.elementKey(), spawned.m_20183_());
        } else {
            // scheduleRespawn never moves an earlier target later, so after a failed spawn an
            // already passed target stays in place and the next check tries again.
            data.scheduleRespawn(style, gameTime, RESPAWN_DELAY_TICKS);
        }
    }

    @Nullable
    private EntityElementalMaster.Base findAndCleanLoaded(MinecraftServer server, ServerLevel overworld, JutsuMasterWorldData data, EntityElementalMaster.Style style, long gameTime) {
        EntityElementalMaster.Base official = null;
        UUID savedUuid = data.get(style).uuid();
        if (savedUuid != null) {
            Entity found = overworld.m_8791_(savedUuid);
            if (found instanceof EntityElementalMaster.Base) {
                EntityElementalMaster.Base master = (EntityElementalMaster.Base) found;
                // The saved UUID counts only if it still belongs to a living, not removed master
                // of this same style.
                if (master.getStyle() == style && !found.m_213877_() && found.m_6084_()) {
                    official = master;
                }
            }
        }
        for (ServerLevel level : server.m_129785_()) {
            for (Entity entity : level.m_8583_()) {
                if (entity instanceof EntityElementalMaster.Base) {
                    EntityElementalMaster.Base master = (EntityElementalMaster.Base) entity;
                    if (master.getStyle() == style && !entity.m_213877_() && entity.m_6084_()) {
                        boolean validDimension = level.m_46472_().equals(Level.f_46428_);
                        if (!validDimension) {
                            entity.m_146870_();
                            data.m_77762_();
                        } else if (official == null) {
                            official = master;
                        } else if (!entity.m_20148_().equals(official.m_20148_())) {
                            EntityElementalMaster.Base keep = chooseBetterOfficial(data.get(style).pos(), official, master);
                            EntityElementalMaster.Base remove = keep == official ? master : official;
                            remove.m_146870_();
                            official = keep;
                            data.m_77762_();
                        }
                    }
                }
            }
        }
        if (official == null && savedUuid != null) {
            BlockPos pos = data.get(style).pos();
            if (pos != null) {
                // Shifting block x and z right by 4 gives chunk coordinates, for example x = 100
                // gives chunk 6.
                overworld.m_6325_(pos.m_123341_() >> 4, pos.m_123343_() >> 4);
                Entity loaded = overworld.m_8791_(savedUuid);
                if (loaded instanceof EntityElementalMaster.Base) {
                    EntityElementalMaster.Base master = (EntityElementalMaster.Base) loaded;
                    if (master.getStyle() == style && !loaded.m_213877_() && loaded.m_6084_()) {
                        official = master;
                    }
                }
            }
        }
        if (official == null) {
            data.scheduleRespawn(style, gameTime, RESPAWN_DELAY_TICKS);
        }
        return official;
    }

    /**
     * Without a saved position, the master with the larger tick count is kept; otherwise the one
     * whose squared distance to the centre of the saved block is smaller. Ties keep left, the
     * master that was found first.
     */
    private EntityElementalMaster.Base chooseBetterOfficial(@Nullable BlockPos savedPos, EntityElementalMaster.Base left, EntityElementalMaster.Base right) {
        if (savedPos == null) {
            return left.f_19797_ >= right.f_19797_ ? left : right;
        }
        double leftDist = left.m_20275_(savedPos.m_123341_() + 0.5d, savedPos.m_123342_() + 0.5d, savedPos.m_123343_() + 0.5d);
        double rightDist = right.m_20275_(savedPos.m_123341_() + 0.5d, savedPos.m_123342_() + 0.5d, savedPos.m_123343_() + 0.5d);
        return leftDist <= rightDist ? left : right;
    }

    @Nullable
    private EntityElementalMaster.Base spawnMaster(ServerLevel level, EntityElementalMaster.Style style, BlockPos pos) {
        // The style's own biome is preferred within 96 blocks of the stored point; any safe
        // surface is accepted only when no such spot exists.
        BlockPos safe = findSafeNearby(level, pos, SEARCH_LOCAL_RADIUS, true, style);
        if (safe == null) {
            safe = findSafeNearby(level, pos, SEARCH_LOCAL_RADIUS, false);
        }
        if (safe == null) {
            return null;
        }
        EntityElementalMaster.Base master = createMaster(level, style);
        if (master == null) {
            return null;
        }
        // Centred on the block in x and z, with a random yaw from 0 to 360 degrees and level
        // pitch.
        master.m_7678_(safe.m_123341_() + 0.5d, safe.m_123342_(), safe.m_123343_() + 0.5d, level.f_46441_.m_188501_() * 360.0f, 0.0f);
        master.m_6518_(level, level.m_6436_(safe), MobSpawnType.MOB_SUMMONED, null, null);
        // Marked persistent so that the master is not despawned like an ordinary mob.
        master.m_21530_();
        level.m_7967_(master);
        return master;
    }

    @Nullable
    private EntityElementalMaster.Base createMaster(ServerLevel level, EntityElementalMaster.Style style) {
        // The default branch throws for any style that has no case here.
        switch (style) {
            case KATON:
                return new EntityElementalMaster.KatonMaster(level);
            case SUITON:
                return new EntityElementalMaster.SuitonMaster(level);
            case DOTON:
                return new EntityElementalMaster.DotonMaster(level);
            case RAITON:
                return new EntityElementalMaster.RaitonMaster(level);
            case FUTON:
                return new EntityElementalMaster.FutonMaster(level);
            case NINJUTSU:
                return new EntityElementalMaster.NinjutsuMaster(level);
            default:
                throw new IncompatibleClassChangeError();
        }
    }

    @Nullable
    private BlockPos findSpawnPosition(ServerLevel level, EntityElementalMaster.Style style) {
        // NINJUTSU uses a structure search near world spawn instead of the biome rings.
        if (style == EntityElementalMaster.Style.NINJUTSU) {
            return findVillageSpawnPosition(level);
        }
        BlockPos spawn = level.m_220360_();
        // The local search runs before the biome test, but its result is used only when world
        // spawn itself lies in one of the style's biomes.
        BlockPos local = findSafeNearby(level, spawn, 160, true, style);
        if (matchesStyleBiome(level, style, spawn) && local != null) {
            return local;
        }
        // Sample growing rings around world spawn, offset per style and seed
        int phase = style.ordinal() * 41 + Math.abs((int) level.m_7328_());
        for (int radius = 512; radius <= SEARCH_MAX_RADIUS; radius += SEARCH_STEP) {
            // At least 16 samples per ring and one per 64 blocks above 1024: radius 512 gives 16,
            // 2048 gives 32 and 8192 gives 128.
            int samples = Math.max(16, radius / 64);
            for (int i = 0; i < samples; i++) {
                double angle = ((i * 360.0d / samples) + phase) * Math.PI / 180.0d;
                int x = spawn.m_123341_() + (int) Math.round(Math.cos(angle) * radius);
                int z = spawn.m_123343_() + (int) Math.round(Math.sin(angle) * radius);
                int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
                BlockPos candidate = new BlockPos(x, y, z);
                // The biome is tested at the ring point first, and the local search still requires
                // the style biome at the spot it returns.
                if (matchesStyleBiome(level, style, candidate)) {
                    BlockPos safe = findSafeNearby(level, candidate, SEARCH_LOCAL_RADIUS, true, style);
                    if (safe != null) {
                        return safe;
                    }
                }
            }
        }
        // Last resort when no ring sample works: a point 384 blocks out at angle ordinal × 72 + 35
        // degrees, searched 192 blocks around with no biome requirement. For ordinal 0 the angle
        // is 35 degrees, giving offsets of 314 in x and 220 in z after truncation.
        double angle = (style.ordinal() * 72.0d + 35.0d) * Math.PI / 180.0d;
        BlockPos fallback = new BlockPos(spawn.m_123341_() + (int) (Math.cos(angle) * 384.0d), spawn.m_123342_(), spawn.m_123343_() + (int) (Math.sin(angle) * 384.0d));
        return findSafeNearby(level, fallback, 192, false);
    }

    @Nullable
    private BlockPos findVillageSpawnPosition(ServerLevel level) {
        BlockPos spawn = level.m_220360_();
        // Tries the radii 32, 64, 96 and 128 in turn and returns the first structure position that
        // has a safe surface within 96 blocks.
        for (int radius = 32; radius <= 128; radius += 32) {
            BlockPos village = level.m_215011_(StructureTags.f_215889_, spawn, radius, false);
            if (village != null) {
                BlockPos safe = findSafeNearby(level, village, SEARCH_LOCAL_RADIUS, false);
                if (safe != null) {
                    return safe;
                }
            }
        }
        return null;
    }

    @Nullable
    private BlockPos findSafeNearby(ServerLevel level, BlockPos center, int radius, boolean requireTargetBiome) {
        return findSafeNearby(level, center, radius, requireTargetBiome, null);
    }

    @Nullable
    private BlockPos findSafeNearby(ServerLevel level, BlockPos center, int radius, boolean requireTargetBiome, @Nullable EntityElementalMaster.Style requiredStyle) {
        int step = 8;
        for (int r = 0; r <= radius; r += step) {
            if (r == 0) {
                BlockPos pos = safeSurface(level, center.m_123341_(), center.m_123343_());
                if (pos != null && (!requireTargetBiome || matchesRequiredBiome(level, pos, requiredStyle))) {
                    return pos;
                }
            } else {
                for (int dx = -r; dx <= r; dx += step) {
                    for (int dz : new int[]{-r, r}) {
                        BlockPos pos = safeSurface(level, center.m_123341_() + dx, center.m_123343_() + dz);
                        if (pos != null && (!requireTargetBiome || matchesRequiredBiome(level, pos, requiredStyle))) {
                            return pos;
                        }
                    }
                }
                // The side columns skip the corners, which the top and bottom rows already
                // covered.
                for (int dz = -r + step; dz <= r - step; dz += step) {
                    for (int dx : new int[]{-r, r}) {
                        BlockPos pos = safeSurface(level, center.m_123341_() + dx, center.m_123343_() + dz);
                        if (pos != null && (!requireTargetBiome || matchesRequiredBiome(level, pos, requiredStyle))) {
                            return pos;
                        }
                    }
                }
            }
        }
        return null;
    }

    @Nullable
    private BlockPos safeSurface(ServerLevel level, int x, int z) {
        // The heightmap gives the first block above the highest motion-blocking non-leaf block,
        // which is where the feet would stand.
        int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
        // Rejects columns at the bottom of the world or close to the build top, so that floor,
        // feet and head all fit inside the world.
        if (y <= level.m_141937_() + 1 || y >= level.m_151558_() - 2) {
            return null;
        }
        BlockPos floor = new BlockPos(x, y - 1, z);
        BlockPos feet = new BlockPos(x, y, z);
        BlockPos head = new BlockPos(x, y + 1, z);
        BlockState floorState = level.m_8055_(floor);
        // The floor must have a sturdy top face.
        if (!floorState.m_60783_(level, floor, Direction.UP)) {
            return null;
        }
        // Neither the floor nor the feet block may hold fluid, and neither the feet nor the head
        // block may have a collision shape.
        if (!level.m_6425_(floor).m_76178_() || !level.m_6425_(feet).m_76178_()) {
            return null;
        }
        if (!level.m_8055_(feet).m_60812_(level, feet).m_83281_()) {
            return null;
        }
        if (!level.m_8055_(head).m_60812_(level, head).m_83281_()) {
            return null;
        }
        return feet.m_7949_();
    }

    /**
     * With no style given, a biome of any style counts.
     */
    private boolean matchesRequiredBiome(ServerLevel level, BlockPos pos, @Nullable EntityElementalMaster.Style requiredStyle) {
        if (requiredStyle != null) {
            return matchesStyleBiome(level, requiredStyle, pos);
        }
        for (EntityElementalMaster.Style style : EntityElementalMaster.Style.values()) {
            if (matchesStyleBiome(level, style, pos)) {
                return true;
            }
        }
        return false;
    }

    @SafeVarargs
    private static Set<ResourceKey<Biome>> biomes(ResourceKey<Biome>... keys) {
        return Set.of(keys);
    }

    private static boolean matchesStyleBiome(ServerLevel level, EntityElementalMaster.Style style, BlockPos pos) {
        // Each style looked up here needs an entry in BIOMES, or the loop has no set to iterate.
        for (ResourceKey<Biome> key : BIOMES.get(style)) {
            if (level.m_204166_(pos).m_203565_(key)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Built during class initialisation, before any tick uses it. Some biome keys are listed under
     * more than one style, so one position can match several styles.
     */
    private static final EnumMap<EntityElementalMaster.Style, Set<ResourceKey<Biome>>> BIOMES = createBiomeMap();

    private static EnumMap<EntityElementalMaster.Style, Set<ResourceKey<Biome>>> createBiomeMap() {
        EnumMap<EntityElementalMaster.Style, Set<ResourceKey<Biome>>> map = new EnumMap<>(EntityElementalMaster.Style.class);
        map.put(EntityElementalMaster.Style.KATON, biomes(Biomes.f_48205_, Biomes.f_48151_, Biomes.f_48149_, Biomes.f_186762_, Biomes.f_48202_, Biomes.f_48176_, Biomes.f_271432_, Biomes.f_48206_));
        map.put(EntityElementalMaster.Style.SUITON, biomes(Biomes.f_48207_, Biomes.f_220595_, Biomes.f_48208_, Biomes.f_48217_, Biomes.f_186760_, Biomes.f_48174_, Biomes.f_48168_, Biomes.f_48225_, Biomes.f_48167_));
        map.put(EntityElementalMaster.Style.DOTON, biomes(Biomes.f_186759_, Biomes.f_186758_, Biomes.f_186765_, Biomes.f_186766_, Biomes.f_48159_, Biomes.f_186753_, Biomes.f_48194_));
        map.put(EntityElementalMaster.Style.RAITON, biomes(Biomes.f_186765_, Biomes.f_186766_, Biomes.f_186758_, Biomes.f_186756_, Biomes.f_186755_, Biomes.f_186754_, Biomes.f_186759_));
        map.put(EntityElementalMaster.Style.FUTON, biomes(Biomes.f_48203_, Biomes.f_48157_, Biomes.f_48158_, Biomes.f_186768_, Biomes.f_48159_, Biomes.f_48194_));
        map.put(EntityElementalMaster.Style.NINJUTSU, biomes(Biomes.f_48202_, Biomes.f_48157_, Biomes.f_48203_, Biomes.f_186761_, Biomes.f_48206_));
        return map;
    }
}
