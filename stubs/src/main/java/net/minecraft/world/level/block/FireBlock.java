// Stand-in for net.minecraft.world.level.block.FireBlock (Minecraft 1.20.1): ordinary fire (no spreading here).
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class FireBlock extends BaseFireBlock {
    public FireBlock(BlockBehaviour.Properties properties) { super(properties); }
}
