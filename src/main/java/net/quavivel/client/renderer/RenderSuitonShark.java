/*
 * Renders the shark entity through a GeckoLib model, turning it to face its direction of travel
 * and scaling it by the entity's own scale. In applyRotations, velocity sets yaw and pitch while
 * the shark is moving, and the stored rotations are interpolated while it is still. In preRender,
 * the normalized scale is pushed onto the pose stack before GeckoLib draws the baked model, so the
 * scale applies to every bone. The shadow stays fixed at 0.5 and m_6512_ always answers false.
 */
package net.quavivel.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.quavivel.client.model.ModelSharkGeo;
import net.quavivel.entity.EntitySuitonShark;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

public class RenderSuitonShark extends GeoEntityRenderer<EntitySuitonShark.EC> {

    /**
     * Multiplies getEntityScale() so the model's built-in size matches the entity's.
     */
    private static final float MODEL_NORMALIZATION = 0.62f;
    /**
     * A velocity whose m_82556_() is at or below this counts as standing still and falls back to
     * stored rotations.
     */
    private static final double MOTION_EPSILON = 1.0E-7;

    public RenderSuitonShark(EntityRendererProvider.Context context) {
        super(context, new ModelSharkGeo());
        this.f_114477_ = 0.5f;
    }

    @Override
    public RenderType getRenderType(EntitySuitonShark.EC animatable, ResourceLocation texture,
            MultiBufferSource bufferSource, float partialTick) {
        return RenderType.m_110473_(texture);
    }

    @Override
    protected void applyRotations(EntitySuitonShark.EC entity, PoseStack poseStack,
            float ageInTicks, float ignoredRotationYaw, float partialTick) {
        float yaw, pitch;

        Vec3 motion = entity.m_20184_();
        if (motion.m_82556_() > MOTION_EPSILON) {
            double horizontalSpeed = Math.sqrt(motion.f_82479_ * motion.f_82479_
                    + motion.f_82481_ * motion.f_82481_);
            // Yaw comes from the horizontal components alone, so vertical motion cannot change the
            // heading.
            yaw = (float) (-Mth.m_14136_(motion.f_82479_, motion.f_82481_) * 57.2957763671875);
            // Pitch compares vertical speed with horizontal speed, so a straight dive gives the
            // steepest pitch and level swimming gives zero.
            pitch = (float) (-Mth.m_14136_(motion.f_82480_, horizontalSpeed) * 57.2957763671875);
        } else {
            // Interpolating between the previous and current values by partialTick keeps a stopped
            // shark from snapping between ticks.
            yaw = Mth.m_14189_(partialTick, entity.f_19859_, entity.m_146908_());
            pitch = Mth.m_14179_(partialTick, entity.f_19860_, entity.m_146909_());
        }

        // Yaw is pushed first, so the pitch below tilts the body within the already-turned frame;
        // swapping them would pitch around the world axis instead.
        poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0f - yaw));
        poseStack.m_252781_(Axis.f_252529_.m_252977_(-pitch));
    }

    @Override
    public void preRender(PoseStack poseStack, EntitySuitonShark.EC animatable, BakedGeoModel model,
            MultiBufferSource bufferSource, VertexConsumer buffer, boolean isReRender,
            float partialTick, int packedLight, int packedOverlay,
            float red, float green, float blue, float alpha) {
        // A getEntityScale() of 2 gives 1.24, and zero or negative values are clamped to 0.001 so
        // the model is never flattened or mirrored.
        float scale = Math.max(0.001f, animatable.getEntityScale() * MODEL_NORMALIZATION);
        poseStack.m_85841_(scale, scale, scale);
        // The scale must be applied before super so that GeckoLib draws every bone under it.
        super.preRender(poseStack, animatable, model, bufferSource, buffer, isReRender, partialTick,
                packedLight, packedOverlay, red, green, blue, alpha);
    }

    @Override
    public boolean m_6512_(EntitySuitonShark.EC entity) {
        // Returns false for every shark, whatever its state.
        return false;
    }
}
