/*
 * Carries the camera, partial tick and cinematic definition for one frame to event-bus listeners,
 * as read-only values set in the constructor. Because it is @Cancelable, a listener can cancel it,
 * and the code that fires it decides what cancelling means.
 */
package net.quavivel.client.cinematic;

import net.minecraft.client.Camera;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

/** Fired when a cinematic sets up the camera for a frame; cancelable. */
@Cancelable
public final class NydoCinematicCameraSetupEvent extends Event {
    private final Camera camera;
    private final float partialTick;
    private final NydoCinematicDefinition definition;

    public NydoCinematicCameraSetupEvent(
        Camera camera,
        float partialTick,
        NydoCinematicDefinition definition
    ) {
        this.camera = camera;
        this.partialTick = partialTick;
        this.definition = definition;
    }

    public Camera getCamera() {
        return camera;
    }

    public float getPartialTick() {
        return partialTick;
    }

    public NydoCinematicDefinition getDefinition() {
        return definition;
    }
}
