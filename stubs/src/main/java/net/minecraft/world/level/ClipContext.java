// Stand-in for net.minecraft.world.level.ClipContext (Minecraft 1.20.1): a ray trace request.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

public class ClipContext {
    private final Vec3 from;
    private final Vec3 to;
    private final Block block;
    private final Fluid fluid;
    private final Entity entity;

    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, Entity entity) {
        this.from = from; this.to = to; this.block = block; this.fluid = fluid; this.entity = entity;
    }

    public Vec3 m_45702_() { return from; }
    public Vec3 m_45693_() { return to; }
    /** The shape of the state that stops this ray. */
    public VoxelShape m_45694_(BlockState state, BlockGetter level, BlockPos pos) {
        // Ignores the entity; vanilla shapes depend on its collision context.
        return block == Block.COLLIDER ? state.m_60812_(level, pos) : state.m_60808_(level, pos);
    }
    /** Whether fluids stop this ray. */
    public boolean stopsAtFluid() { return fluid != Fluid.NONE; }

    /**
     * Vanilla also has a source-only fluid mode.
     */
    public enum Block { COLLIDER, OUTLINE }
    public enum Fluid { NONE, ANY }
}
