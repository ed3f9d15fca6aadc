/*
 * Draws the lightning panther through GeckoLib with the ModelNydoBlackPanther model and
 * RenderType.m_110473_. On each frame, preRender derives a uniform scale from the entity's
 * getPower value and applies it to the pose. It also rewrites the inherited f_114477_ from that
 * same scale, then passes a constant packed light to the parent. Block light is reported as 15 at
 * every position, and m_6512_ returns false for every entity.
 */
package net.quavivel.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.quavivel.client.model.ModelLightningPanther;
import net.quavivel.client.model.ModelNydoBlackPanther;
import net.quavivel.entity.EntityLightningPanther;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

public final class RenderLightningPanther extends GeoEntityRenderer<EntityLightningPanther.EC> {
    /**
     * Base factor multiplied by the clamped power in preRender; at power 1 the model is drawn at
     * 0.62.
     */
    private static final float MODEL_NORMALIZATION = 0.62F;

    public RenderLightningPanther(EntityRendererProvider.Context context) {
        super(context, new ModelNydoBlackPanther());
        // Starting value only: preRender overwrites f_114477_ on every frame from the current
        // scale.
        f_114477_ = 0.5F;
    }

    @Override
    public RenderType getRenderType(EntityLightningPanther.EC animatable, ResourceLocation texture, MultiBufferSource bufferSource, float partialTick) {
        return RenderType.m_110473_(texture);
    }

    @Override
    public void preRender(PoseStack pose, EntityLightningPanther.EC entity, BakedGeoModel model, MultiBufferSource buffers, VertexConsumer buffer, boolean reRender, float partialTick, int packedLight, int overlay, float red, float green, float blue, float alpha) {
        // Power is clamped to 0.1..5.0 before it is multiplied, so the scale runs from 0.062 to
        // 3.1. For example, power 2 gives 2 × 0.62 = 1.24, and a power of 20 is treated as 5,
        // giving 3.1.
        float scale = Mth.m_14036_(entity.getPower(), 0.1F, 5.0F) * MODEL_NORMALIZATION;
        pose.m_85841_(scale, scale, scale);
        // Never below 0.5: scale 0.62 makes the max equal 1 and the result 0.5, while scale 1.24
        // gives 0.62. The field lives on this renderer instance, so it holds the value from
        // whichever panther was prepared last.
        f_114477_ = 0.5F * Math.max(1.f, scale);
        // Scaling comes before the parent call so the bones inherit it. The packed light passed on
        // is the constant 15728880 rather than packedLight.
        super.preRender(pose, entity, model, buffers, buffer, reRender, partialTick, 15728880, overlay, red, green, blue, alpha);
    }

    @Override
    protected int m_6086_(EntityLightningPanther.EC entity, BlockPos pos) {
        // Constant for every entity and position.
        return 15;
    }

    @Override
    public boolean m_6512_(EntityLightningPanther.EC entity) {
        // False for every entity.
        return false;
    }

    private static class LightningChargeLayer extends RenderLayer<EntityLightningPanther.EC, ModelLightningPanther> {
        private static final ResourceLocation TEXTURE = new ResourceLocation("quavivel", "textures/electric_armor.png");

        LightningChargeLayer(RenderLayerParent<EntityLightningPanther.EC, ModelLightningPanther> parent) {
            super(parent);
        }

        @Override
        public void m_6494_(PoseStack poseStack, MultiBufferSource buffer, int packedLight, EntityLightningPanther.EC entitylivingbaseIn, float limbSwing, float limbSwingAmount, float partialTicks, float ageInTicks, float netHeadYaw, float headPitch) {
            if (entitylivingbaseIn.f_19797_ % 20 > 10 + entitylivingbaseIn.m_217043_().m_188503_(10)) {
                return;
            }


            float age = (float) entitylivingbaseIn.f_19797_ + partialTicks;
            poseStack.m_85836_();
            poseStack.m_85841_(1.1F, 1.1F, 1.1F);
            VertexConsumer vertexconsumer = buffer.m_6299_(RenderType.m_110436_(TEXTURE, age * 0.01F, age * 0.01F));
            this.m_117386_().m_7695_(poseStack, vertexconsumer, 15728880, OverlayTexture.f_118083_, 0.5F, 0.5F, 0.5F, 0.5F);
            poseStack.m_85849_();
        }
    }
}
