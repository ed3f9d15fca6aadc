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

    public List<BlockPos> m_46081_() { return toBlow; }

    /** Works out the blocks to break and pushes/hurts the entities in reach (Forge's Detonate event may trim both). */
    public void m_46061_() {
        if (blockInteraction != BlockInteraction.KEEP) {
            int r = (int) Math.ceil(radius);
            BlockPos c = BlockPos.m_274561_(x, y, z);
            for (BlockPos p : BlockPos.m_121976_(c.m_123341_() - r, c.m_123342_() - r, c.m_123343_() - r, c.m_123341_() + r, c.m_123342_() + r, c.m_123343_() + r)) {
                BlockState st = level.m_8055_(p);
                if (st.m_60795_()) continue;
                // Blocks are chosen by distance alone; Minecraft casts rays with random strength.
                double d = Math.sqrt(p.m_203198_(x, y, z));
                // what is left of the blast at that distance must exceed the block's resistance
                float left = radius * 1.3F * (float) (1.0D - d / radius) - (st.m_60734_().m_7325_() + 0.3F) * 0.3F;
                if (d <= radius && left > 0.0F) toBlow.add(p);
            }
        }
        double reach = radius * 2.0D;
        AABB box = new AABB(x - reach - 1, y - reach - 1, z - reach - 1, x + reach + 1, y + reach + 1, z + reach + 1);
        List<Entity> hit = level.m_45933_(source, box);
        MinecraftForge.EVENT_BUS.post(new ExplosionEvent.Detonate(level, this, hit));
        for (Entity e : hit) {
            Vec3 pos = e.m_20182_();
            double dist = Math.sqrt(pos.m_82531_(x, y, z)) / reach;
            if (dist > 1.0D) continue;
            Vec3 dir = new Vec3(pos.f_82479_ - x, e.m_20188_() - y, pos.f_82481_ - z);
            if (dir.m_82553_() == 0.0D) continue;
            // Unlike Minecraft, impact is not scaled by how exposed the entity is.
            double impact = 1.0D - dist;
            float damage = (float) ((impact * impact + impact) / 2.0D * 7.0D * reach + 1.0D);
            e.m_6469_(level.m_269111_().m_269036_(source, source), damage);
            e.m_20256_(e.m_20184_().m_82549_(dir.m_82541_().m_82490_(impact)));
        }
    }

    /** Breaks the blocks chosen by m_46061_ (each block is told it was exploded). */
    public void m_46075_(boolean spawnParticles) {
        // Nothing drops and no fire is set, unlike Minecraft.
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
