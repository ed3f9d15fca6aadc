/*
 * Drives a GeckoLib water dragon with fixed resource files plus procedural bending applied each
 * frame. setCustomAnimations lets the base animation run first and then builds a time wave. For
 * each named bone from neck to tail, curve sums a slice of the entity's curve rotations to aim the
 * bone and adds a sway that is stronger and later further down the body. The jaw opening is then
 * set from the entity's age.
 */
package net.quavivel.client.model;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.quavivel.entity.EntityWaterDragon;
import net.quavivel.procedure.ProcedureUtils;

import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;

public final class ModelNydoWaterDragon extends GeoModel<EntityWaterDragon.EC> {

    private static final ResourceLocation MODEL = new ResourceLocation("quavivel", "geo/water_dragon.geo.json");
    private static final ResourceLocation TEXTURE = new ResourceLocation("quavivel", "textures/water_flow_surface.png");
    private static final ResourceLocation ANIMATION = new ResourceLocation("quavivel", "animations/water_dragon.animation.json");
    private static final float TWO_PI = (float) (Math.PI * 2.0D);
    private static final float DEG_TO_RAD = (float) (Math.PI / 180.0D);
    @Override
    public ResourceLocation getModelResource(EntityWaterDragon.EC animatable) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(EntityWaterDragon.EC animatable) {
        return TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(EntityWaterDragon.EC animatable) {
        return ANIMATION;
    }

    @Override
    public void setCustomAnimations(EntityWaterDragon.EC animatable, long instanceId, AnimationState<EntityWaterDragon.EC> animationState) {
        super.setCustomAnimations(animatable, instanceId, animationState);
        // Adding the partial tick lets the wave move smoothly between game ticks.
        float time = animatable.nydoTicksAlive() + animationState.getPartialTick();
        // One full cycle lasts 34 ticks; for example, time 17 gives a wave of pi.
        float wave = time / 34.0F * TWO_PI;
        // A moving entity, with squared velocity above 0.000001, sways at full strength; a still
        // one sways at 0.55.
        float strength = animatable.m_20184_().m_82556_() > 0.000001D ? 1.0F : 0.55F;
        List<ProcedureUtils.Vec2f> curve = animatable.nydoCurveRotations();

        // The sample ranges are half-open and run back to back from 0 to 16, so each sample is
        // counted exactly once. Amplitude and delay grow toward the tail, which makes the sway
        // travel down the body. For example, tail5 sums samples 14 and 15.
        curve("neck2", curve, 0, 1, wave, 1.0F * strength, 0.10F);
        curve("neck1", curve, 1, 2, wave, 1.2F * strength, 0.32F);
        curve("neck0", curve, 2, 4, wave, 1.4F * strength, 0.56F);
        curve("bodyFront", curve, 4, 5, wave, 1.6F * strength, 0.82F);
        curve("bodyBack", curve, 5, 6, wave, 1.8F * strength, 1.08F);
        curve("tail0", curve, 6, 8, wave, 2.0F * strength, 1.36F);
        curve("tail1", curve, 8, 9, wave, 2.3F * strength, 1.66F);
        curve("tail2", curve, 9, 11, wave, 2.7F * strength, 1.98F);
        curve("tail3", curve, 11, 12, wave, 3.2F * strength, 2.32F);
        curve("tail4", curve, 12, 14, wave, 3.8F * strength, 2.68F);
        curve("tail5", curve, 14, 16, wave, 4.6F * strength, 3.06F);

        GeoBone jaw = getBone("jaw").orElse(null);
        if (jaw != null) {
            // For the first 60 ticks the jaw opening moves by 0.12 around 0.18 at half the wave's
            // rate, and after that it holds at 0.42. For example, after 60 ticks rotX is -0.2618 +
            // 0.42 = 0.158 rad.
            float open = animatable.nydoTicksAlive() < 60 ? 0.18F + 0.12F * Mth.m_14031_(wave * 0.5F) : 0.42F;
            jaw.setRotX(-15.0F * DEG_TO_RAD + open);
        }
    }

    /**
     * If the bone is missing, the method returns without doing anything. Math.min cuts the range
     * to the list size, so a short or empty list leaves the target at 0 and only the sway applies.
     * Angles are worked in degrees and converted to radians when set.
     */
    private void curve(String boneName, List<ProcedureUtils.Vec2f> samples, int start, int end, float wave,
                       float degrees, float delay) {
        GeoBone bone = getBone(boneName).orElse(null);
        if (bone == null) return;

        float targetYaw = 0.0F;
        float targetPitch = 0.0F;
        for (int i = start; i < Math.min(end, samples.size()); i++) {
            ProcedureUtils.Vec2f sample = samples.get(i);
            targetYaw += sample.x();
            targetPitch += sample.y();
        }
        // The summed offsets are clamped to plus or minus 52 degrees. For example, a yaw sum of 60
        // becomes 52, giving rotY = (-52 + sway) * DEG_TO_RAD.
        targetYaw = Mth.m_14036_(targetYaw, -52.0F, 52.0F);
        targetPitch = Mth.m_14036_(targetPitch, -52.0F, 52.0F);

        // The three axes use different rates and shares of degrees: lift uses 0.72 of the wave
        // rate at 0.18 of the amplitude, and roll uses 0.55 of the rate with a delay of 1.3 times
        // and 0.22 of the amplitude. This keeps the axes from moving in lockstep.
        float sway = Mth.m_14031_(wave - delay) * degrees;
        float lift = Mth.m_14089_(wave * 0.72F - delay) * degrees * 0.18F;
        bone.setRotY((-targetYaw + sway) * DEG_TO_RAD);
        bone.setRotX((-targetPitch + lift) * DEG_TO_RAD);
        bone.setRotZ(Mth.m_14031_(wave * 0.55F - delay * 1.3F) * degrees * 0.22F * DEG_TO_RAD);
    }
}
