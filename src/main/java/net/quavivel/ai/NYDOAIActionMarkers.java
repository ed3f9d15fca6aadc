/*
 * Each constant is built once when the class loads, through the private id helper, and the private
 * constructor blocks instantiation. A constant has no effect on its own; it only matters when
 * passed to Builder.marker together with a tick offset.
 */
package net.quavivel.ai;

import net.minecraft.resources.ResourceLocation;

/**
 * Shared marker ids in the quavivel namespace.
 */
public final class NYDOAIActionMarkers {
    public static final ResourceLocation HIT_PRIMARY = id("hit_primary");
    public static final ResourceLocation HIT_SECONDARY = id("hit_secondary");
    public static final ResourceLocation HIT_TERTIARY = id("hit_tertiary");
    public static final ResourceLocation CHARGE_START = id("charge_start");
    public static final ResourceLocation IMPACT = id("impact");
    public static final ResourceLocation PROJECTILE_RELEASE = id("projectile_release");
    public static final ResourceLocation SOUND = id("sound");
    public static final ResourceLocation CAMERA_SHAKE = id("camera_shake");

    private NYDOAIActionMarkers() {}

    private static ResourceLocation id(String path) {
        return new ResourceLocation("quavivel", path);
    }
}
