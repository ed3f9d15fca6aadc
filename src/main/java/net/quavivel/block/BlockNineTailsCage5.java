/*
 * Another cage variant with the same properties: light 7, hardness -1 making it unbreakable, and
 * 3.6 million blast resistance.
 */
package net.quavivel.block;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;

public class BlockNineTailsCage5 {
    public static class BlockCustom extends Block {
        public BlockCustom() {
            super(BlockBehaviour.Properties.m_284310_().m_60918_(SoundType.f_56743_).m_60953_(s -> 7).m_60913_(-1.0F, 3.6E6F));
        }
    }
}
