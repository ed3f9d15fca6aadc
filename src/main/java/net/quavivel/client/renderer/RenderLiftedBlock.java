/*
 * Draws a lifted-block entity as the block state it holds, sent through the client's block
 * renderer with the entity's packed light. The pose is pushed around that draw and popped before
 * the inherited method runs.
 */
package net.quavivel.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.quavivel.entity.EntityLiftedBlock;

public class RenderLiftedBlock extends EntityRenderer<EntityLiftedBlock> {

    public RenderLiftedBlock(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public void m_7392_(EntityLiftedBlock entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        poseStack.m_85836_();
        // Shifts half a unit back on x and z so a block model spanning 0..1 spans -0.5..0.5,
        // centred on the entity position.
        poseStack.m_85837_(-0.5, 0, -0.5);
        Minecraft.m_91087_().m_91289_().m_110912_(entity.getBlockState(), poseStack, bufferSource, packedLight, OverlayTexture.f_118083_);
        poseStack.m_85849_();
        super.m_7392_(entity, entityYaw, partialTicks, poseStack, bufferSource, packedLight);
    }

    @Override
    public ResourceLocation m_5478_(EntityLiftedBlock entity) {
        return new ResourceLocation("quavivel", "textures/misc/empty.png");
    }
}
