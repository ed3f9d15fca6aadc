/*
 * Draws the sticky ball entity the same way as the fireball, as a camera-facing square from
 * FireballRenderer.drawFacingCamera, only with its own texture file.
 */
package callaria.ben10.client.entity;

import callaria.ben10.Ben10;
import callaria.ben10.common.entities.StickyBall;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

public class StickyBallRenderer extends EntityRenderer<StickyBall> {
    private static final ResourceLocation TEXTURE = new ResourceLocation(Ben10.MOD_ID, "textures/entity/sticky_ball.png");

    public StickyBallRenderer(EntityRendererProvider.Context pContext) {
        super(pContext);
    }

    @Override
    public void m_7392_(StickyBall pEntity, float pEntityYaw, float pPartialTicks, PoseStack pPoseStack, MultiBufferSource pBuffer, int pPackedLight) {
        // The shared helper fixes the size and offset, so changing the fireball's square also
        // changes this one.
        FireballRenderer.drawFacingCamera(this.f_114476_, TEXTURE, pPoseStack, pBuffer, pPackedLight);
        super.m_7392_(pEntity, pEntityYaw, pPartialTicks, pPoseStack, pBuffer, pPackedLight);
    }

    @Override
    public ResourceLocation m_5478_(StickyBall pEntity) {
        return TEXTURE;
    }
}
