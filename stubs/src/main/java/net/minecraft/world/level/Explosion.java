// Stand-in for net.minecraft.world.level.Explosion (Minecraft 1.20.1): a blast that pushes and hurts entities in
// twice its radius and, when it breaks blocks, removes the breakable blocks within its radius.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.ExplosionEvent;

public class Explosion {
    private final Level level;
    private final Entity source;
    private final double x;
    private final double y;
    private final double z;
    private final float radius;
    private final BlockInteraction blockInteraction;
    private final List<BlockPos> toBlow = new ArrayList<>();

    public Explosion(Level level, Entity source, double x, double y, double z, float radius, boolean fire, BlockInteraction blockInteraction) {
        this.level = level; this.source = source; this.x = x; this.y = y; this.z = z;
        this.radius = radius; this.blockInteraction = blockInteraction;
    }

    public Entity m_252906_() { return source; }
    public List<BlockPos> m_46081_() { return toBlow; }

    /** Works out the blocks to break and pushes/hurts the entities in reach (Forge's Detonate event may trim both). */
    public void m_46061_() { throw new UnsupportedOperationException("stand-in pending: another helper's members"); }

    /** Breaks the blocks chosen by m_46061_ (each block is told it was exploded). */
    public void m_46075_(boolean spawnParticles) {
        for (BlockPos p : toBlow) {
            BlockState st = level.m_8055_(p);
            if (st.m_60795_()) continue;
            Block block = st.m_60734_();
            level.m_7731_(p, net.minecraft.world.level.block.Blocks.f_50016_.m_49966_(), 3);
            block.m_7592_(level, p, this);
        }
    }

    public enum BlockInteraction { KEEP, DESTROY, DESTROY_WITH_DECAY }
}
