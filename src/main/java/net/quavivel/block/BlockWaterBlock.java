/*
 * Holds BlockCustom, a block with no behaviour beyond its properties, which pass -1.0F and
 * 3600000.0F to m_60913_.
 */
package net.quavivel.block;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

public class BlockWaterBlock {
    public static class BlockCustom extends Block {
        public BlockCustom() {
            super(BlockBehaviour.Properties.m_284310_()
                    .m_60913_(-1.0F, 3600000.0F)
                    .m_60955_());
        }
    }
}
