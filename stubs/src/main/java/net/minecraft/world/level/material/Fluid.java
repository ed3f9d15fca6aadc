// Stand-in for net.minecraft.world.level.material.Fluid (Minecraft 1.20.1): a fluid type.
package net.minecraft.world.level.material;

import net.minecraft.world.level.block.state.BlockState;

public abstract class Fluid {
    private final FluidState defaultState = new FluidState(this);

    public final FluidState m_76145_() { return defaultState; }
    /** The block that stands for this fluid state in the world (air unless the fluid has a block). */
    protected BlockState m_5804_(FluidState state) { return net.minecraft.world.level.block.Blocks.f_50016_.m_49966_(); }
}
