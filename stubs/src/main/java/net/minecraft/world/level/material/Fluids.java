// Stand-in for net.minecraft.world.level.material.Fluids (Minecraft 1.20.1): the empty fluid, water and lava.
package net.minecraft.world.level.material;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public final class Fluids {
    public static final Fluid f_76191_ = new Fluid() {
        @Override protected BlockState m_5804_(FluidState state) { return Blocks.f_50016_.m_49966_(); }
    };
    public static final FlowingFluid f_76193_ = new FlowingFluid() {
        // Always gives the block's default state, where vanilla sets its level from the fluid
        // state.
        @Override protected BlockState m_5804_(FluidState state) { return Blocks.f_49990_.m_49966_(); }
    };

    public static final FlowingFluid f_76195_ = new FlowingFluid() {
        @Override protected BlockState m_5804_(FluidState state) { return Blocks.f_49991_.m_49966_(); }
    };

    private Fluids() { }
}
