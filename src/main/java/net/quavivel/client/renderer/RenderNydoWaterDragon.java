/*
 * Draws the water dragon with GeckoLib: the body uses a custom water render type and a fixed tint,
 * and a render layer redraws the same baked model slightly enlarged with a scrolling water
 * texture. The render passes the constant light 15728880 in place of world light. applyRotations
 * points the body along its velocity. preRender scales the model only on the first pass, so the
 * layer's reRender, which runs preRender again with isReRender set, does not scale a second time.
 */
package net.quavivel.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.quavivel.client.model.ModelNydoWaterDragon;
import net.quavivel.entity.EntityWaterDragon;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.core.object.Color;
import software.bernie.geckolib.renderer.GeoEntityRenderer;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

/**
 * GeckoLib renderer for the Nydo Water Dragon, with a translucent scrolling water layer drawn over the body.
 */
public final class RenderNydoWaterDragon extends GeoEntityRenderer<EntityWaterDragon.EC> {
    private static final ResourceLocation WATER_SURFACE = new ResourceLocation("quavivel", "textures/water_flow_surface.png");
    /**
     * Multiplies the entity scale in preRender, so an entity scale of 2.0 draws the model at 1.1.
     */
    private static final float MODEL_NORMALIZATION = 0.55f;
    /**
     * Threshold for m_82556_ of the velocity; at or below it the dragon counts as still and keeps
     * its stored rotation.
     */
    private static final double MOTION_EPSILON = 1.0E-7d;

    public RenderNydoWaterDragon(EntityRendererProvider.Context ctx) {
        super(ctx, new ModelNydoWaterDragon());
        this.f_114477_ = 0f;
        this.addRenderLayer(new FlowingWaterLayer(this));
    }

    @Override
    public RenderType getRenderType(EntityWaterDragon.EC animatable, ResourceLocation texture, MultiBufferSource bufferSource, float partialTick) {
        // The render type depends only on the texture; the buffer source and partial tick are not
        // consulted.
        return NydoFlowRenderType.waterBody(texture);
    }

    @Override
    public Color getRenderColor(EntityWaterDragon.EC animatable, float partialTick, int packedLight) {
        /* Light blue, slightly translucent tint for the body. */
        return Color.ofRGBA(220, 244, 255, 206);
    }

    @Override
    public void m_7392_(EntityWaterDragon.EC entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        // The incoming packedLight is replaced, so the dragon's brightness does not follow world
        // light.
        super.m_7392_(entity, entityYaw, partialTicks, poseStack, bufferSource, 15728880);
    }

    @Override
    protected void applyRotations(EntityWaterDragon.EC entity, PoseStack poseStack, float ageInTicks, float rotationYaw, float partialTick) {
        Vec3 motion = entity.m_20184_();
        float bodyYaw;
        float bodyPitch;
        /* While moving, face the direction of travel; otherwise use the interpolated entity rotation. */
        if (motion.m_82556_() > MOTION_EPSILON) {
            // Horizontal speed from X and Z lets pitch measure the climb angle against horizontal
            // travel.
            double horizontalSpeed = Math.sqrt(motion.f_82479_ * motion.f_82479_ + motion.f_82481_ * motion.f_82481_);
            // atan2 of X against Z, negated and turned into degrees by 57.295776: motion (0,0,1)
            // gives yaw 0 and motion (1,0,0) gives -90.
            bodyYaw = (float) (-Mth.m_14136_(motion.f_82479_, motion.f_82481_) * 57.295776f);
            // Negated climb angle: level travel gives 0 and straight-up motion (0,1,0) gives -90.
            bodyPitch = (float) (-Mth.m_14136_(motion.f_82480_, horizontalSpeed) * 57.295776f);
        } else {
            bodyYaw = Mth.m_14189_(partialTick, entity.f_19859_, entity.m_146908_());
            bodyPitch = Mth.m_14179_(partialTick, entity.f_19860_, entity.m_146909_());
        }

        // Yaw is applied first as 180 minus bodyYaw, then pitch about the X axis of the
        // already-turned body.
        poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0f - bodyYaw));
        poseStack.m_252781_(Axis.f_252529_.m_252977_(-bodyPitch));
    }

    @Override
    public void preRender(PoseStack poseStack, EntityWaterDragon.EC animatable, BakedGeoModel model, MultiBufferSource bufferSource, VertexConsumer buffer, boolean isReRender, float partialTick, int packedLight, int packedOverlay, float red, float green, float blue, float alpha) {
        if (!isReRender) {
            // Clamped to at least 0.001, so a zero or negative entity scale cannot collapse or
            // mirror the model: scale 0 gives 0.001.
            float scale = Math.max(0.001f, animatable.getEntityScale() * MODEL_NORMALIZATION);
            poseStack.m_85841_(scale, scale, scale);
        }
        super.preRender(poseStack, animatable, model, bufferSource, buffer, isReRender, partialTick, packedLight, packedOverlay, red, green, blue, alpha);
    }

    @Override
    public boolean m_6512_(EntityWaterDragon.EC livingEntityIn) {
        return false;
    }

    /**
     * Layer that redraws the dragon's baked model a second time as a translucent, scrolling water
     * shell.
     */
    private static final class FlowingWaterLayer extends GeoRenderLayer<EntityWaterDragon.EC> {
        private FlowingWaterLayer(RenderNydoWaterDragon dragonRenderer) {
            super(dragonRenderer);
        }

        @Override
        public void render(PoseStack poseStack, EntityWaterDragon.EC animatable, BakedGeoModel bakedModel, RenderType renderType, MultiBufferSource bufferSource, VertexConsumer buffer, float partialTick, int packedLight, int packedOverlay) {
            // The entity's own tick counter plus partialTick drives both texture offsets.
            float time = animatable.nydoTicksAlive() + partialTick;
            // U and V scroll at different rates and wrap below 1 for non-negative time: at time
            // 100, u is 0.9 and v is 0.6.
            float u = (time * 0.009f) % 1.0f;
            float v = (time * 0.016f) % 1.0f;
            // Each frame's offsets produce their own render type, so the layer takes its buffer
            // from bufferSource for that type instead of using the incoming buffer.
            RenderType flowType = NydoFlowRenderType.flowingSheet(WATER_SURFACE, u, v);
            VertexConsumer flowBuffer = bufferSource.m_6299_(flowType);

            poseStack.m_85836_();
            // A 1.2 percent enlargement puts the water shell just outside the body surface; the
            // push and pop keep this scale from reaching later layers.
            poseStack.m_85841_(1.012f, 1.012f, 1.012f);
            // Re-renders with constant light, no overlay, a pale blue tint and alpha 0.32.
            getRenderer().reRender(bakedModel, poseStack, bufferSource, animatable, flowType, flowBuffer,
                partialTick, 15728880, OverlayTexture.f_118083_, 0.78f, 0.93f, 1.0f, 0.32f);
            poseStack.m_85849_();
        }
    }
}
