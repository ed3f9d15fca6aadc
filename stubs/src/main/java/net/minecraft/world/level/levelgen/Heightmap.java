// Stand-in for net.minecraft.world.level.levelgen.Heightmap (Minecraft 1.20.1): which blocks count for a column's
// height. Heights are worked out from the blocks when asked, so there is nothing to prime.
package net.minecraft.world.level.levelgen;

import java.util.Set;
import java.util.function.Predicate;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;

public class Heightmap {
    public static void m_64256_(LevelChunk chunk, Set<Types> types) { }

    public enum Types {
        WORLD_SURFACE_WG(s -> !s.m_60795_()),
        WORLD_SURFACE(s -> !s.m_60795_()),
        OCEAN_FLOOR_WG(Types::blocksMotion),
        MOTION_BLOCKING(s -> blocksMotion(s) || !s.m_60819_().m_76178_()),
        /**
         * Leaves count here; vanilla leaves them out of this type.
         */
        MOTION_BLOCKING_NO_LEAVES(s -> blocksMotion(s) || !s.m_60819_().m_76178_());

        private final Predicate<BlockState> counts;

        Types(Predicate<BlockState> counts) { this.counts = counts; }

        private static boolean blocksMotion(BlockState s) { return !s.m_60795_() && s.m_60734_().properties().hasCollision; }

        public Predicate<BlockState> m_64299_() { return counts; }
    }
}
