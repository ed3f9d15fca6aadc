// Stand-in for net.minecraft.client.renderer.block.BlockRenderDispatcher (Minecraft 1.20.1): the block model shaper; draws nothing.
package net.minecraft.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.level.block.state.BlockState;

/**
 * renderSingleBlock draws nothing here; the game's renders the block state.
 */
public class BlockRenderDispatcher {
    private final BlockModelShaper blockModelShaper = new BlockModelShaper();

    /** getBlockModelShaper */
    public BlockModelShaper m_110907_() {
        return blockModelShaper;
    }

    /** renderSingleBlock */
    public void m_110912_(BlockState state, PoseStack poseStack, MultiBufferSource buffers, int light, int overlay) {
    }
}
