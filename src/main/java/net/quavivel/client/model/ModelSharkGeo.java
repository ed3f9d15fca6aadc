/*
 * Gives GeckoLib the shark's fixed model, texture and animation files, and on each animation pass
 * adds a procedural swim by rotating named bones. setCustomAnimations runs the superclass step
 * first. It then works out a time-based phase and a motion scale from the entity and passes
 * per-bone angles in degrees through setRotation. Finally it pins the root bone at zero and opens
 * the jaw from the entity's getMOA value. Bones missing from the geometry are skipped.
 */
package net.quavivel.client.model;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.quavivel.entity.EntitySuitonShark;

import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;

/**
 * GeckoLib model adapter for the shark geometry and its procedural swim animation.
 */
public class ModelSharkGeo extends GeoModel<EntitySuitonShark.EC> {
    private static final ResourceLocation MODEL = new ResourceLocation("quavivel", "geo/shark.geo.json");
    private static final ResourceLocation TEXTURE = new ResourceLocation("quavivel", "textures/shark.png");
    private static final ResourceLocation ANIMATION = new ResourceLocation("quavivel", "animations/shark.animation.json");
    private static final float DEG_TO_RAD = 0.017453292519943295F;
    private static final float TWO_PI = 6.2831855F;
    private static final float SWIM_CYCLE_SECONDS = 1.05F;
    private static final float MAX_JAW_OPEN_RADIANS = 0.55F;
    private static final double MOTION_EPSILON = 1.0E-7D;

    @Override
    public ResourceLocation getModelResource(EntitySuitonShark.EC object) {
        return MODEL;
    }

    @Override
    public ResourceLocation getTextureResource(EntitySuitonShark.EC object) {
        return TEXTURE;
    }

    @Override
    public ResourceLocation getAnimationResource(EntitySuitonShark.EC animatable) {
        return ANIMATION;
    }

    @Override
    public void setCustomAnimations(EntitySuitonShark.EC animatable, long instanceId,
                                    AnimationState<EntitySuitonShark.EC> animationState) {
        super.setCustomAnimations(animatable, instanceId, animationState);
        float partialTick = animationState.getPartialTick();
        // Ticks plus the partial tick, divided by 20 ticks per second, give seconds with smooth
        // interpolation between ticks; tick 21 with partial 0 gives 1.05 seconds.
        float animationTick = ((float)animatable.f_19797_ + partialTick) / 20.0F;
        // One full turn of phase takes SWIM_CYCLE_SECONDS, so 1.05 seconds maps to a phase of 2π.
        float phase = animationTick * TWO_PI / SWIM_CYCLE_SECONDS;
        Vec3 velocity = animatable.m_20184_();
        // Full swing once launched or moving, a weaker swing while still at rest.
        boolean activeSwim = animatable.getTicksAlive() > 30 || velocity.m_82556_() > MOTION_EPSILON;
        float motion = activeSwim ? 1.0F : 0.38F;

        this.setRotation("body", 0.24F * Mth.m_14089_(phase) * motion, -1.35F * Mth.m_14031_(phase) * motion, 0.38F * Mth.m_14089_(phase) * motion);
        this.setRotation("head", -0.15F * Mth.m_14089_(phase) * motion, 0.92F * Mth.m_14031_(phase) * motion, -0.2F * Mth.m_14089_(phase) * motion);
        this.setRotation("abdob", 0.18F * Mth.m_14031_(phase + 0.45F) * motion, 4.15F * Mth.m_14031_(phase + 2.47F) * motion, 0.21F * Mth.m_14031_(phase + 0.95F) * motion);
        // The yaw coefficients grow from body through tail2, and the phase offsets differ per
        // bone, so the swing spreads along the body toward the tail.
        this.setRotation("tail1", 0.11F * Mth.m_14031_(phase + 0.55F) * motion, 7.9F * Mth.m_14089_(phase) * motion, 0.18F * Mth.m_14031_(phase + 0.75F) * motion);
        this.setRotation("tail2", 0.1F * Mth.m_14031_(phase + 0.8F) * motion, 15.0F * Mth.m_14031_(phase + 0.97F) * motion, 0.14F * Mth.m_14031_(phase + 0.35F) * motion);
        // The two fins share the same x term and use opposite z terms, so they move as mirror
        // images.
        this.setRotation("finr", 0.18F * Mth.m_14031_(phase + 0.35F) * motion, 0.0F, 0.55F * Mth.m_14089_(phase + 0.2F) * motion);
        this.setRotation("finl", 0.18F * Mth.m_14031_(phase + 0.35F) * motion, 0.0F, -0.55F * Mth.m_14089_(phase + 0.2F) * motion);

        // The root bone stays unrotated; the swim motion comes from the child bones.
        GeoBone root = this.getBone("shark").orElse(null);
        if (root != null) {
            // These run after the super call, so any rotation left on the root is replaced by
            // zero.
            root.setRotX(0.0F);
            root.setRotY(0.0F);
            root.setRotZ(0.0F);
        }

        GeoBone jaw = this.getBone("jaw").orElse(null);
        if (jaw != null) {
            float jawOpen = Mth.m_14036_(animatable.getMOA(), 0.0F, 1.0F);
            // Unlike setRotation, this sets radians directly, so a factor of 1 gives 0.55 radians
            // and 0.5 gives 0.275.
            jaw.setRotX(jawOpen * MAX_JAW_OPEN_RADIANS);
        }
    }

    private void setRotation(String name, float x, float y, float z) {
        GeoBone bone = this.getBone(name).orElse(null);
        if (bone == null) {
            return;
        }
        // Callers pass degrees, so tail2's coefficient of 15 becomes about 0.26 radians here.
        bone.setRotX(x * DEG_TO_RAD);
        bone.setRotY(y * DEG_TO_RAD);
        bone.setRotZ(z * DEG_TO_RAD);
    }
}
