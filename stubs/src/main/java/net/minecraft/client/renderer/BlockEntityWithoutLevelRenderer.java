// Stand-in for net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer (Minecraft 1.20.1): the special item renderer base; draws nothing.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/**
 * Minecraft's m_108829_ renders shields, tridents, chests and similar special items.
 */
public class BlockEntityWithoutLevelRenderer {
    private final BlockEntityRenderDispatcher blockEntityRenderDispatcher;
    private final EntityModelSet entityModelSet;

    public BlockEntityWithoutLevelRenderer(BlockEntityRenderDispatcher dispatcher, EntityModelSet modelSet) {
        this.blockEntityRenderDispatcher = dispatcher;
        this.entityModelSet = modelSet;
    }

    /** renderByItem */
    public void m_108829_(ItemStack stack, ItemDisplayContext context, PoseStack poseStack, MultiBufferSource buffers, int light, int overlay) {
    }
}
