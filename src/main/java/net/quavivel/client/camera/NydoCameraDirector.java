package net.quavivel.client.camera;

import net.minecraft.client.Camera;
import net.minecraft.world.entity.Entity;
import net.quavivel.client.cinematic.NydoCinematicDirector;
import net.quavivel.combat.client.NYCombatLockOnClient;

/**
 * Routes camera authority between the authored cinematic camera and the
 * combat lock-on camera.
 */
public final class NydoCameraDirector {
    private NydoCameraDirector() {
    }

    /** True when either controller takes over the camera. */
    public static boolean shouldTakeOver(Entity cameraEntity) {
        // Either controller is enough to take over, but only the cinematic one detaches the
        // camera.
        return NydoCinematicDirector.get().shouldTakeOverCamera(cameraEntity)
                || NYCombatLockOnClient.shouldTakeOverCamera(cameraEntity);
    }

    /** True only while the cinematic controller takes over the camera. */
    public static boolean shouldUseDetachedCamera(Entity cameraEntity) {
        return NydoCinematicDirector.get().shouldTakeOverCamera(cameraEntity);
    }

    /** Applies at most one camera controller; the cinematic camera takes priority over lock-on. */
    public static boolean setup(Camera camera, float partialTick) {
        NydoCinematicDirector cinematic = NydoCinematicDirector.get();
        // If the cinematic controller claims the camera but fails to set it up, control falls
        // through to lock-on rather than leaving the camera unset.
        if (cinematic.shouldTakeOverCamera(camera.m_90592_()) && cinematic.setupCamera(camera, partialTick)) {
            return true;
        }
        return NYCombatLockOnClient.shouldTakeOverCamera(camera.m_90592_())
                && NYCombatLockOnClient.setupLockOnCamera(camera, partialTick);
    }
}
