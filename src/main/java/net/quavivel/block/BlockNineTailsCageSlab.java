/*
 * A slab cage piece, unbreakable and blast-proof like the full blocks, but it sets no light level,
 * so it gives off no light.
 */
package net.quavivel.block;

import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;

public class BlockNineTailsCageSlab {
    public static class BlockCustom extends SlabBlock {
        public BlockCustom() {
            super(BlockBehaviour.Properties.m_284310_().m_60918_(SoundType.f_56743_).m_60913_(-1.0F, 3.6E6F));
        }
    }
}
