package net.quavivel.client.cinematic;

import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.quavivel.client.vfx.NydoVfxShaderCompatibility;

/** Stage-resolution helpers for cinematic atmosphere under shader packs. */
final class NydoCinematicShaderCompatibility {
    private NydoCinematicShaderCompatibility() {
    }

    /**
     * Without a shader pack the scene renders at the sky stage; with one it
     * renders after entities.
     */
    static boolean isSceneStage(RenderLevelStageEvent.Stage stage) {
        // Both stages share one check so a scene draws once per frame, whatever shader mode is
        // active.
        return usesShaderPackMaterials()
                ? stage == RenderLevelStageEvent.Stage.AFTER_ENTITIES
                : stage == RenderLevelStageEvent.Stage.AFTER_SKY;
    }

    static boolean usesShaderPackMaterials() {
        return NydoVfxShaderCompatibility.shaderPackActive();
    }
}
