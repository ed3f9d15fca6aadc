/*
 * Holds BlockCustom, a plain block with no behaviour of its own, built only from a property chain
 * with sound f_56743_ and the values 8.0F and 18.0F.
 */
package net.quavivel.block;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;

public class BlockSteelShield {
    public static class BlockCustom extends Block {
        public BlockCustom() {
            super(BlockBehaviour.Properties.m_284310_()
                    .m_60918_(SoundType.f_56743_)
                    .m_60913_(8.0F, 18.0F)
                    .m_222994_()
                    .m_60999_());
        }
    }
}
