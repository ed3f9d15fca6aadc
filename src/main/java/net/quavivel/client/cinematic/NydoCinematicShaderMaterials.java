/*
 * Chooses Tsukuyomi scene materials according to whether a shader pack is active: its own plane,
 * ripple and grade profiles and moon and cloud textures with a shader pack, otherwise the shared
 * TSUKUYOMI profiles, the renderer's vanilla textures and the caller's grade. Every getter checks
 * the shader-pack state on each call, so nothing is cached and a pack change takes effect on the
 * next call. Palette inversion is asked for only without a shader pack.
 */
package net.quavivel.client.cinematic;

import net.minecraft.resources.ResourceLocation;
import net.quavivel.vfx.cameracolor.CameraColorProfile;
import net.quavivel.vfx.infiniteplane.InfinitePlaneProfile;
import net.quavivel.vfx.waterplane.WaterRippleProfile;

/** Shader-pack materials for the cinematic world pass rendered after entities. */
final class NydoCinematicShaderMaterials {
    /**
     * Used only while a shader pack is active; the other case uses InfinitePlaneProfile.TSUKUYOMI.
     */
    private static final InfinitePlaneProfile TSUKUYOMI_SHADER_PLANE =
            new InfinitePlaneProfile(
                    -0.080F, 58.0F, 18.0F, 54.0F, 176.0F, 2.25F, 8.0F, 0.0F,
                    0.0F, 131589, 1513245, 723728, 7406091,
                    2424836, 3801606);
    /**
     * Used only while a shader pack is active; the other case uses WaterRippleProfile.TSUKUYOMI.
     */
    private static final WaterRippleProfile TSUKUYOMI_SHADER_RIPPLES =
            new WaterRippleProfile(-0.064F, 0.22F, 3.6F, 0.032F,
                    31.0F, 0.075F, 2, 48, 232, 232, 238);
    private static final CameraColorProfile TSUKUYOMI_SHADER_GRADE =
            new CameraColorProfile(CameraColorProfile.Mode.MUTED,
                    0.48F, 0.0F, 0.018F, 0.12F, 0.0F, 0.82F, 0.022F);

    /**
     * Textures used in place of the renderer's vanilla moon and cloud textures while a shader pack
     * is active.
     */
    private static final ResourceLocation TSUKUYOMI_MOON =
            new ResourceLocation("quavivel", "textures/vfx/cinematic/tsukuyomi/moon.png");
    private static final ResourceLocation TSUKUYOMI_CLOUDS =
            new ResourceLocation("quavivel", "textures/vfx/cinematic/tsukuyomi/clouds.png");

    private NydoCinematicShaderMaterials() {
    }

    static InfinitePlaneProfile tsukuyomiPlane() {
        return NydoCinematicShaderCompatibility.usesShaderPackMaterials()
                ? TSUKUYOMI_SHADER_PLANE : InfinitePlaneProfile.TSUKUYOMI;
    }

    static WaterRippleProfile tsukuyomiRipples() {
        return NydoCinematicShaderCompatibility.usesShaderPackMaterials()
                ? TSUKUYOMI_SHADER_RIPPLES : WaterRippleProfile.TSUKUYOMI;
    }

    static ResourceLocation tsukuyomiMoon() {
        return NydoCinematicShaderCompatibility.usesShaderPackMaterials()
                ? TSUKUYOMI_MOON : TsukuyomiSceneRenderer.VANILLA_MOON_TEXTURE;
    }

    static ResourceLocation tsukuyomiClouds() {
        return NydoCinematicShaderCompatibility.usesShaderPackMaterials()
                ? TSUKUYOMI_CLOUDS : TsukuyomiSceneRenderer.VANILLA_CLOUD_TEXTURE;
    }

    /**
     * Without a shader pack the caller's grade is returned unchanged.
     */
    static CameraColorProfile tsukuyomiGrade(CameraColorProfile vanillaGrade) {
        return NydoCinematicShaderCompatibility.usesShaderPackMaterials()
                ? TSUKUYOMI_SHADER_GRADE : vanillaGrade;
    }

    /**
     * Exactly the opposite of usesShaderPackMaterials.
     */
    static boolean tsukuyomiNeedsPaletteInversion() {
        return !NydoCinematicShaderCompatibility.usesShaderPackMaterials();
    }
}
