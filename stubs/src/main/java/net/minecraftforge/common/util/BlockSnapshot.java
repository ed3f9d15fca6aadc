// Stand-in for net.minecraftforge.common.util.BlockSnapshot (Forge 47): a block position's state before a change.
package net.minecraftforge.common.util;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;

public class BlockSnapshot {
    private final LevelAccessor level;
    private final BlockPos pos;
    private final BlockState replaced;

    /**
     * Takes the replaced state as given; Forge builds snapshots with static create methods that
     * read the state from the level.
     */
    public BlockSnapshot(LevelAccessor level, BlockPos pos, BlockState replaced) {
        this.level = level;
        this.pos = pos;
        this.replaced = replaced;
    }

    public LevelAccessor getLevel() { return level; }

    public BlockPos getPos() { return pos; }

    public BlockState getReplacedBlock() { return replaced; }

    public BlockState getCurrentBlock() { return level.m_8055_(pos); }
}
