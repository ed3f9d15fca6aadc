/*
 * Draws the lightning rat's tremor disk as a plain EntityRenderer, with a ModelLightningRatDisk
 * baked once from its layer. Each frame it first animates the model from the entity's age. Then,
 * inside one pushed pose, it raises the origin to half the entity's height, applies interpolated
 * yaw, pitch and roll, and scales by the entity's own scale. It then draws the disk tinted and
 * partly transparent with a fixed packed light, pops the pose, and hands off to the parent render.
 */
package net.quavivel.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.quavivel.client.model.ModelLightningRatDisk;
import net.quavivel.entity.EntityLightningRatTremor;

public class RenderLightningRatTremor extends EntityRenderer<EntityLightningRatTremor> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("quavivel", "textures/disk1.png");
    private final ModelLightningRatDisk model;

    public RenderLightningRatTremor(EntityRendererProvider.Context renderManagerIn) {
        super(renderManagerIn);
        // f_114477_ is zeroed at construction and not touched again in this class.
        this.f_114477_ = 0;
        // One model instance serves every tremor entity, so its animation state is reset from each
        // entity's age before that entity is drawn.
        this.model = new ModelLightningRatDisk(renderManagerIn.m_174023_(ModelLightningRatDisk.LAYER_LOCATION));
    }

    @Override
    public void m_7392_(EntityLightningRatTremor entity, float entityYaw, float delta, PoseStack matrixStackIn, MultiBufferSource bufferIn, int packedLightIn) {
        float scale = entity.getEntityScale();
        // Tick count plus the partial tick, so the animation advances smoothly between ticks.
        // m_6973_ receives it as its fourth argument, with the other motion inputs zeroed.
        float age = (float) entity.f_19797_ + delta;
        // Each angle is interpolated by delta between its previous and current value. Yaw uses
        // Mth.m_14189_, while pitch and roll use Mth.m_14179_.
        float yaw = Mth.m_14189_(delta, entity.f_19859_, entity.m_146908_());
        float pitch = Mth.m_14179_(delta, entity.f_19860_, entity.m_146909_());
        float rotationRoll = Mth.m_14179_(delta, entity.prevRotationRoll, entity.rotationRoll);
        this.model.m_6973_(entity, 0, 0, age, 0, 0);
        matrixStackIn.m_85836_();
        // Raising the origin by half of m_20206_ first means the three rotations below pivot about
        // that raised point rather than the entity's origin.
        matrixStackIn.m_85837_(0, entity.m_20206_()*0.5f, 0);
        matrixStackIn.m_252781_(Axis.f_252436_.m_252977_(-yaw));//YAW
        // Pitch is offset by 180°, so a pitch of 0 turns the disk over, and a pitch of 30 becomes
        // a rotation of -150.
        matrixStackIn.m_252781_(Axis.f_252529_.m_252977_(pitch - 180.0F));//PITCH
        matrixStackIn.m_252781_(Axis.f_252403_.m_252977_(rotationRoll));//ROLL
        // Scale comes after the rotations, so it resizes the disk about the raised pivot without
        // moving it; a scale of 2 doubles it around that point.
        matrixStackIn.m_85841_(scale, scale, scale);

        VertexConsumer ivertexbuilder = bufferIn.m_6299_(RenderType.m_110473_(TEXTURE));
        // The colour arguments tint the texture to (0.749, 0.694, 1.0) at alpha 0.9, and the fixed
        // packed light replaces packedLightIn.
        this.model.m_7695_(matrixStackIn, ivertexbuilder, 15728880, OverlayTexture.f_118083_, 0.749f, 0.694f, 1.f, 0.9f);

        // Popping before super.m_7392_ means the parent works with the pose exactly as the caller
        // passed it.
        matrixStackIn.m_85849_();
        super.m_7392_(entity, entityYaw, delta, matrixStackIn, bufferIn, packedLightIn);
    }

    @Override
    public ResourceLocation m_5478_(EntityLightningRatTremor entity) {
        // The same texture the render path draws with, returned for every entity.
        return TEXTURE;
    }
}
