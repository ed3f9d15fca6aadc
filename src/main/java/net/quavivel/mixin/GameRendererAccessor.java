/*
 * Mixin invoker that lets mod code call GameRenderer's getFov with a camera, a partial tick and a
 * changing-FOV flag, by casting the renderer to this interface.
 */
package net.quavivel.mixin;

import net.minecraft.client.Camera;
import net.minecraft.client.renderer.GameRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(GameRenderer.class)
public interface GameRendererAccessor {
    @Invoker("getFov")
    double quavivel$invokeGetFov(Camera camera, float partialTick, boolean changingFov);
}
