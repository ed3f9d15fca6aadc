package net.quavivel.combat.client.camera;

import net.minecraft.client.Camera;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

/**
 * Fired when the lock-on camera sets up the camera for a frame; cancelling it leaves the vanilla
 * camera in charge for that frame.
 */
@Cancelable
public final class NYLockOnCameraSetupEvent extends Event {
    private final Camera camera;
    private final float partialTick;

    public NYLockOnCameraSetupEvent(Camera camera, float partialTick) {
        this.camera = camera;
        this.partialTick = partialTick;
    }

    public Camera getCamera() {
        return camera;
    }

    public float getPartialTick() {
        return partialTick;
    }
}
