/*
 * Draws the purple dragon as two see-through passes of ModelPurpleDragon that fade in over the
 * entity's first 40 ticks. Each frame it animates the model, places it by getEntityScale and the
 * interpolated rotation, and draws the body through an additive render type. It then draws again
 * slightly enlarged with teeth and eyes on. m_5523_ returns true for every frustum, so the dragon
 * is never culled.
 */
package net.quavivel.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.quavivel.client.model.ModelPurpleDragon;
import net.quavivel.entity.EntityGedoStatue;

public class RenderPurpleDragon extends EntityRenderer<EntityGedoStatue.EntityPurpleDragon> {

    private static final ResourceLocation DRAGON_TEXTURE = new ResourceLocation("quavivel", "textures/dragon_purple.png");
    private final ModelPurpleDragon model;

    public RenderPurpleDragon(EntityRendererProvider.Context context) {
        super(context);
        this.f_114477_ = 0.0F;
        this.model = new ModelPurpleDragon(context.m_174023_(ModelPurpleDragon.LAYER_LOCATION));
    }

    @Override
    public void m_7392_(EntityGedoStatue.EntityPurpleDragon entity, float yaw, float partialTicks, PoseStack pose, MultiBufferSource buffers, int packedLight) {
        int time = entity.f_19797_;
        float timeWithTicks = (float) time + partialTicks;
        // alpha reaches 1 at tick 40; at tick 20 it is 0.5, giving the body pass 0.2 and the
        // second pass 0.175.
        float alpha = Math.min(timeWithTicks / 40.0F, 1.0F);

        // yRot and xRot interpolated by partialTicks
        float yRot = -entity.f_19859_ - Mth.m_14177_(entity.m_146908_() - entity.f_19859_) * partialTicks;
        float xRot = Mth.m_14179_(partialTicks, entity.f_19860_, entity.m_146909_());

        float scale = entity.getEntityScale();

        // Drive the model animation
        model.m_6973_(entity, 0.0F, 0.0F, (float) time + partialTicks, 0.0F, 0.0F);

        // Layer 1: additive body, teeth and eyes hidden
        pose.m_85836_();
        // Lifting by scale before rotating puts the pivot at that height, and scaling last keeps
        // the lift unscaled.
        pose.m_85837_(0.0, (double) scale, 0.0);
        pose.m_252781_(Axis.f_252436_.m_252977_(yRot));
        pose.m_252781_(Axis.f_252529_.m_252977_(xRot - 180.0F));
        pose.m_85841_(scale, scale, scale);

        model.setTeethAndEyesVisible(false);
        VertexConsumer vertexConsumer = buffers.m_6299_(NarutoRenderTypes.additiveEntity(DRAGON_TEXTURE));
        // The fixed light 15728880 is passed instead of packedLight, so the light at the entity's
        // position does not change either pass.
        model.m_7695_(pose, vertexConsumer, 15728880, OverlayTexture.f_118083_, 1.0F, 1.0F, 1.0F, alpha * 0.4F);

        // Teeth and eyes stay on after this frame; the next frame turns them off before the first
        // pass, so these two calls must keep this order.
        model.setTeethAndEyesVisible(true);
        VertexConsumer eyeConsumer = buffers.m_6299_(RenderType.m_110473_(DRAGON_TEXTURE));
        pose.m_85836_();
        // The 1.05 scale is pushed inside the dragon transform and popped right after, so it
        // enlarges only the second pass.
        pose.m_85841_(1.05F, 1.05F, 1.05F);
        model.m_7695_(pose, eyeConsumer, 15728880, OverlayTexture.f_118083_, 1.0F, 1.0F, 1.0F, alpha * 0.35F);
        pose.m_85849_();

        pose.m_85849_();
        super.m_7392_(entity, yaw, partialTicks, pose, buffers, packedLight);
    }

    @Override
    public boolean m_5523_(EntityGedoStatue.EntityPurpleDragon entity, Frustum frustum, double camX, double camY, double camZ) {
        return true;
    }

    @Override
    public ResourceLocation m_5478_(EntityGedoStatue.EntityPurpleDragon entity) {
        return DRAGON_TEXTURE;
    }
}
