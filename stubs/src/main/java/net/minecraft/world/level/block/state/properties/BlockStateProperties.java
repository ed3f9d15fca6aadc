// Stand-in for net.minecraft.world.level.block.state.properties.BlockStateProperties (Minecraft 1.20.1): shared
// block state properties.
package net.minecraft.world.level.block.state.properties;

import net.minecraft.core.Direction;

public final class BlockStateProperties {
    /** facing: any of the six directions. */
    public static final DirectionProperty f_61372_ = DirectionProperty.m_61549_("facing", Direction.values());

    private BlockStateProperties() { }
}
