// Stand-in for net.minecraft.world.level.material.FluidState (Minecraft 1.20.1).
package net.minecraft.world.level.material;

import net.minecraft.tags.FluidTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.state.BlockState;

public final class FluidState {
    private final Fluid fluid;

    public FluidState(Fluid fluid) { this.fluid = fluid; }

    public boolean m_192917_(Fluid other) { return fluid == other; }
    public boolean m_76178_() { return fluid == Fluids.f_76191_; }
    public BlockState m_76188_() { return fluid.m_5804_(this); }
    /** Vanilla's fluid tag data: water is in #minecraft:water; no other fluid here is tagged. */
    public boolean m_205070_(TagKey<Fluid> tag) { return tag == FluidTags.f_13131_ && fluid == Fluids.f_76193_; }
}
