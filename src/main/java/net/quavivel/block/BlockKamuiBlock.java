/*
 * A block that cannot be mined and drops nothing. Hardness -1 makes it unbreakable, resistance
 * 64000 lets it stand up to explosions, and both overrides keep mining progress at zero and the
 * drop list empty.
 */
package net.quavivel.block;

import java.util.Collections;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.storage.loot.LootParams;

public class BlockKamuiBlock {
    public static class BlockCustom extends Block {
        public BlockCustom() {
            super(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283869_)
                    .m_60918_(SoundType.f_56742_)
                    .m_60913_(-1.0F, 64000.0F)
                    .m_222994_());
        }

        @Override
        public List<ItemStack> m_49635_(BlockState state, LootParams.Builder builder) {
            // An empty list means no items drop, however the block is removed.
            return Collections.emptyList();
        }

        @Override
        public float m_5880_(BlockState state, Player player, BlockGetter level, BlockPos pos) {
            // Zero progress per tick means no player and no tool can ever break it, on top of the
            // -1 hardness.
            return 0.0F;
        }
    }
}
