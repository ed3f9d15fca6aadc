/*
 * Keeps a flag that is set at the start of renderItemInHand and cleared at its return, so the
 * renderer knows whether it is inside hand rendering. bobView is cancelled only outside that
 * window, and only when NydoCameraShakePunch asks for vanilla bobbing to be suppressed. This lets
 * the combat camera take over world motion while the held item keeps its bob.
 */
package net.quavivel.mixin;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.minecraft.client.renderer.GameRenderer;
import net.quavivel.client.camera.NydoCameraShakePunch;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Cancels vanilla view bobbing while the combat camera wants it suppressed;
 * bobbing applied while rendering the hand is left untouched.
 */
@Mixin(GameRenderer.class)
public abstract class MixinGameRendererCombatCamera {
    /**
     * This flag belongs to each GameRenderer instance and is true only between the HEAD and RETURN
     * injections on renderItemInHand.
     */
    @Unique private boolean nydo$bobbingTheHand;

    @Inject(method = "renderItemInHand", at = @At("HEAD"))
    private void nydo$handBobStart(PoseStack poseStack, Camera camera, float partialTick, CallbackInfo ci) {
        nydo$bobbingTheHand = true;
    }

    @Inject(method = "renderItemInHand", at = @At("RETURN"))
    private void nydo$handBobEnd(PoseStack poseStack, Camera camera, float partialTick, CallbackInfo ci) {
        nydo$bobbingTheHand = false;
    }

    @Inject(method = "bobView", at = @At("HEAD"), cancellable = true)
    private void nydo$useCombatCameraMotion(PoseStack poseStack, float partialTick, CallbackInfo ci) {
        // For example, a bobView call made while drawing the hand sees the flag as true and runs
        // as usual, even while suppression is requested.
        if (!nydo$bobbingTheHand && NydoCameraShakePunch.shouldSuppressVanillaBobbing()) ci.cancel();
    }
}
