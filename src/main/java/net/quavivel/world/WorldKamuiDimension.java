/*
 * Manages a custom dimension identified by KAMUI. A server tick hook looks at the chunks around
 * every player in that dimension and hands each chunk, once per saved set, to
 * generateChunkIfNeeded, which may fill large square columns of the mod block at chunks far from
 * the origin. The per-level KamuiChunkData records which chunk keys have been handled and persists
 * them as a long array. ensureEntryPlatform separately fills a column of the same block around a
 * given point.
 */
package net.quavivel.world;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.quavivel.init.ModBlocks;

public final class WorldKamuiDimension {
    public static final ResourceKey<Level> KAMUI = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("quavivel", "kamuidimension"));
    private static final String DATA_NAME = "quavivel_kamui_chunks";

    public static boolean isKamuiDimension(Level level) {
        return level != null && level.m_46472_().equals(KAMUI);
    }

    public static ServerLevel getKamuiLevel(ServerLevel source) {
        return source.m_7654_().m_129880_(KAMUI);
    }

    /**
     * Does nothing for a null level or any other dimension, or when m_60795_ is false for the
     * block at height 60. Since height 60 lies inside the filled layers 1 to 64, the marker spot
     * is overwritten by the fill.
     */
    public static void ensureEntryPlatform(ServerLevel level, int originX, int originZ) {
        if (level == null || !isKamuiDimension(level)) {
            return;
        }
        BlockPos marker = new BlockPos(originX, 60, originZ);
        if (!level.m_8055_(marker).m_60795_()) {
            return;
        }
        // The fill is a (2r+1) square per layer over 64 layers; r = 7 means 15 by 15 by 64, or
        // 14,400 block writes.
        int radius = 5 + level.f_46441_.m_188503_(5);
        for (int y = 64; y > 0; --y) {
            for (int x = originX - radius; x <= originX + radius; ++x) {
                for (int z = originZ - radius; z <= originZ + radius; ++z) {
                    level.m_7731_(new BlockPos(x, y, z), ((Block) ModBlocks.KAMUI_BLOCK.get()).m_49966_(), 2);
                }
            }
        }
    }

    /**
     * Called from the tick hook for chunks that passed m_7232_; the saved set ensures each chunk
     * position is handled at most once per level.
     */
    private static void generateChunkIfNeeded(ServerLevel level, ChunkPos chunkPos) {
        KamuiChunkData data = KamuiChunkData.get(level);
        long chunkLong = chunkPos.m_45588_();
        // The chunk is recorded before anything is placed, so a chunk that is too close or loses
        // the random roll is never tried again, and a second request in the same pass returns
        // here.
        if (!data.markGenerated(chunkLong)) {
            return;
        }
        // The seed depends only on m_7328_ and the chunk key, so the same chunk gives the same
        // result for the same world.
        RandomSource random = RandomSource.m_216335_((level.m_7328_() ^ (chunkLong * 341873128712L)));
        // Distance uses chunk-centre coordinates in half-chunk units: chunk (7, 0) gives
        // sqrt(15*15 + 1*1) ≈ 15.03.
        double distanceFromCenter = Math.sqrt(((chunkPos.f_45578_ * 2.0) + 1.0) * ((chunkPos.f_45578_ * 2.0) + 1.0)
                + ((chunkPos.f_45579_ * 2.0) + 1.0) * ((chunkPos.f_45579_ * 2.0) + 1.0));
        double depth = 100.0 - (distanceFromCenter * 8.0);
        // Only chunks with depth below -10, which is a distance above 13.75, can get a column:
        // chunk (7, 0) has depth about -20.2 and qualifies, but chunk (6, 0), at about -4.3, does
        // not. Even then it also needs m_188503_(4) to return 0.
        if (!(depth >= -10.0) && random.m_188503_(4) == 0) {
            BlockPos center = new BlockPos(chunkPos.m_45604_() + random.m_188503_(16), 55 + random.m_188503_(16), chunkPos.m_45605_() + random.m_188503_(16));
            islandGen(level, center, random);
            if (random.m_188503_(4) == 0) {
                islandGen(level, new BlockPos(chunkPos.m_45604_() + random.m_188503_(16), 55 + random.m_188503_(16), chunkPos.m_45605_() + random.m_188503_(16)), random);
            }
        }
    }

    private static void islandGen(ServerLevel level, BlockPos center, RandomSource random) {
        int radius = 10 + random.m_188503_(5);
        // y counts down from 0 until the absolute height reaches 0, so a centre at 55 fills layers
        // 55 down to 1. With radius 12 that is 25 by 25 by 55, or 34,375 writes, and the square
        // can reach past the current chunk.
        for (int y = 0; y + center.m_123342_() > 0; --y) {
            BlockPos.MutableBlockPos mutable = new BlockPos.MutableBlockPos();
            for (int x = -radius; x <= radius; ++x) {
                for (int z = -radius; z <= radius; ++z) {
                    mutable.m_122178_(center.m_123341_() + x, center.m_123342_() + y, center.m_123343_() + z);
                    level.m_7731_(mutable, ((Block) ModBlocks.KAMUI_BLOCK.get()).m_49966_(), 2);
                }
            }
        }
    }

    public static class Hooks {
        @SubscribeEvent
        public void onLevelTick(TickEvent.LevelTickEvent event) {
            // Runs only in the END phase, on server levels of this dimension, and when m_46467_ is
            // a multiple of 20.
            if (event.phase != TickEvent.Phase.END || !(event.level instanceof ServerLevel level) || !isKamuiDimension(level) || level.m_46467_() % 20L != 0L) {
                return;
            }
            level.m_6907_().forEach(player -> {
                ChunkPos center = new ChunkPos(player.m_20183_());
                // A 5 by 5 chunk area centred on the player's chunk; where the areas of several
                // players overlap, markGenerated discards the repeats.
                for (int dx = -2; dx <= 2; ++dx) {
                    for (int dz = -2; dz <= 2; ++dz) {
                        int chunkX = center.f_45578_ + dx;
                        int chunkZ = center.f_45579_ + dz;
                        if (level.m_7232_(chunkX, chunkZ)) {
                            generateChunkIfNeeded(level, new ChunkPos(chunkX, chunkZ));
                        }
                    }
                }
            });
        }

    }

    /**
     * Per-level saved set of handled chunk keys, found under DATA_NAME through m_164861_; load
     * rebuilds it from the "generated" long array, and new instances start empty.
     */
    private static class KamuiChunkData extends SavedData {
        private final Set<Long> generated = new HashSet<>();

        static KamuiChunkData load(CompoundTag tag) {
            KamuiChunkData data = new KamuiChunkData();
            for (long chunkLong : tag.m_128467_("generated")) {
                data.generated.add(chunkLong);
            }
            return data;
        }

        static KamuiChunkData get(ServerLevel level) {
            return level.m_8895_().m_164861_(KamuiChunkData::load, KamuiChunkData::new, DATA_NAME);
        }

        /**
         * Returns true only the first time a key is added, and only then calls m_77762_, so a
         * repeated key neither changes nor re-marks the data.
         */
        boolean markGenerated(long chunkLong) {
            boolean added = this.generated.add(chunkLong);
            if (added) {
                this.m_77762_();
            }
            return added;
        }

        @Override
        public CompoundTag m_7176_(CompoundTag tag) {
            long[] values = new long[this.generated.size()];
            int index = 0;
            for (long value : this.generated) {
                values[index++] = value;
            }
            tag.m_128388_("generated", values);
            return tag;
        }
    }

    private WorldKamuiDimension() {
    }
}
