// Stand-in for net.minecraft.world.level.block.GlassBlock (Minecraft 1.20.1).
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * Unlike the game's glass, faces next to the same block are not skipped and skylight does not pass
 * down.
 */
public class GlassBlock extends Block {
    public GlassBlock(BlockBehaviour.Properties properties) { super(properties); }
}
