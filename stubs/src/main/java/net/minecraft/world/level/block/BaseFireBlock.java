// Stand-in for net.minecraft.world.level.block.BaseFireBlock (Minecraft 1.20.1): fire.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public abstract class BaseFireBlock extends Block {
    protected BaseFireBlock(BlockBehaviour.Properties properties) { super(properties); }

    /** The fire state for the position. */
    public static BlockState m_49245_(BlockGetter level, BlockPos pos) { return Blocks.f_50083_.m_49966_(); }

    /** Fire fits where the position is air and the block below it (the way it burns from) can hold it. */
    public static boolean m_49255_(Level level, BlockPos pos, Direction direction) {
        if (!level.m_8055_(pos).m_60795_()) return false;
        BlockPos below = pos.m_7495_();
        // The direction is ignored here; the game also allows fire where it would light a portal.
        return !level.m_8055_(below).m_60812_(level, below).m_83281_();
    }
}
