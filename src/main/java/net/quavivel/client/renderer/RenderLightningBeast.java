/*
 * Draws the lightning beast through GeckoLib with the ModelNydoLightningBeast model, and wraps
 * every texture in RenderType.m_110473_. GeckoLib calls applyRotations and preRender for each
 * frame. applyRotations adds a fixed 90° turn about Axis.f_252436_ on top of the inherited
 * rotations. preRender shrinks the pose uniformly and hands the parent a constant packed light in
 * place of the one it was given. Block light is reported as 15 everywhere, and m_6512_ answers
 * false for every entity.
 */
package net.quavivel.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.quavivel.client.model.ModelLightningWolf;
import net.quavivel.client.model.ModelNydoLightningBeast;
import net.quavivel.entity.EntityLightningBeast;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

public final class RenderLightningBeast extends GeoEntityRenderer<EntityLightningBeast.EC> {
    /**
     * Uniform factor applied to all three pose axes in preRender, so the baked model is drawn at
     * 72% of the size it would otherwise have.
     */
    private static final float NORMALIZATION = 0.72F;

    public RenderLightningBeast(EntityRendererProvider.Context context) {
        super(context, new ModelNydoLightningBeast());
        // The inherited f_114477_ is set once here, and nothing in this class changes it later.
        f_114477_ = 0.55F;
    }

    @Override
    public RenderType getRenderType(EntityLightningBeast.EC animatable, ResourceLocation texture, MultiBufferSource bufferSource, float partialTick) {
        // The buffer source, partial tick and animatable are ignored, so every beast gets the same
        // kind of render type for whatever texture GeckoLib supplies.
        return RenderType.m_110473_(texture);
    }

    @Override
    protected void applyRotations(EntityLightningBeast.EC entity, PoseStack pose, float ageInTicks, float rotationYaw, float partialTick) {
        // The parent rotations go onto the pose first, and the 90° turn is multiplied on after
        // them, so it is added on every frame whatever the entity's facing.
        super.applyRotations(entity, pose, ageInTicks, rotationYaw, partialTick);
        pose.m_252781_(Axis.f_252436_.m_252977_(90.0F));

    }
    @Override
    public void preRender(PoseStack pose, EntityLightningBeast.EC entity, BakedGeoModel model, MultiBufferSource buffers, VertexConsumer buffer, boolean reRender, float partialTick, int packedLight, int overlay, float red, float green, float blue, float alpha) {
        // The scale is pushed before super.preRender, so every bone the parent draws afterwards
        // inherits it.
        pose.m_85841_(NORMALIZATION, NORMALIZATION, NORMALIZATION);
        // packedLight is dropped and 15728880 passed instead, so the light value handed on is the
        // same whatever the world light level. The overlay and colour arguments pass through
        // unchanged.
        super.preRender(pose, entity, model, buffers, buffer, reRender, partialTick, 15728880, overlay, red, green, blue, alpha);
    }

    @Override
    protected int m_6086_(EntityLightningBeast.EC entity, BlockPos pos) {
        // Constant result, ignoring both the entity and the position.
        return 15;
    }

    @Override
    public boolean m_6512_(EntityLightningBeast.EC entity) {
        // False for every entity, so the inherited check is never consulted.
        return false;
    }

    private static class LightningChargeLayer extends RenderLayer<EntityLightningBeast.EC, ModelLightningWolf> {
        private static final ResourceLocation TEXTURE = new ResourceLocation("quavivel", "textures/electric_armor.png");

        LightningChargeLayer(RenderLayerParent<EntityLightningBeast.EC, ModelLightningWolf> parent) {
            super(parent);
        }

        @Override
        public void m_6494_(PoseStack poseStack, MultiBufferSource buffer, int packedLight, EntityLightningBeast.EC entitylivingbaseIn, float limbSwing, float limbSwingAmount, float partialTicks, float ageInTicks, float netHeadYaw, float headPitch) {
            if (entitylivingbaseIn.f_19797_ % 20 > 10 + entitylivingbaseIn.m_217043_().m_188503_(10)) {
                return;
            }

            float age = (float) entitylivingbaseIn.f_19797_ + partialTicks;
            VertexConsumer vertexconsumer = buffer.m_6299_(RenderType.m_110436_(TEXTURE, age * 0.01F, age * 0.01F));
            ModelLightningWolf model = this.m_117386_();
            model.setAlpha(0.5F);
            this.m_117386_().m_7695_(poseStack, vertexconsumer, 15728880, OverlayTexture.f_118083_, 0.5F, 0.5F, 0.5F, 0.5F);
            model.setAlpha(Math.min((entitylivingbaseIn.f_19797_ + partialTicks) / 60.0F, 1.0F));
        }
    }
}
