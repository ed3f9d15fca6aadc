/*
 * Central helper for Susanoo rendering. resolve turns an entity's profile visual for a phase, its
 * flame colour and its age into a Paint record. The other methods map a Paint to render types,
 * buffers, alphas, lights and scales. bodyRenderType, bodyAlpha and bodyLight pick different
 * settings when a shader pack is active, and the surface, smoke and shell alphas are scaled down
 * in that case. Surface and smoke buffers wrap the real consumer in a scrolling decorator whose
 * offset is age times the Paint's scroll rates.
 */
package net.quavivel.client.susanoo;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.AABB;
import net.quavivel.client.renderer.CubeMappedScrollingVertexConsumer;
import net.quavivel.client.renderer.NarutoRenderTypes;
import net.quavivel.client.vfx.NydoVfxShaderCompatibility;
import net.quavivel.entity.EntitySusanooBase;
import net.quavivel.susanoo.SusanooPhase;
import net.quavivel.susanoo.SusanooProfile;

public final class SusanooRenderEngine {
    public static final ResourceLocation DEFAULT_CHAKRA_TEXTURE =
            new ResourceLocation("quavivel", "textures/entity/susanoo/chakra_flow.png");
    public static final ResourceLocation DEFAULT_CHAKRA_SMOKE_TEXTURE =
            new ResourceLocation("quavivel", "textures/entity/susanoo/chakra_smoke.png");
    /**
     * Paint alpha ramps linearly from 0 to the visual's maxAlpha over the first 60 ticks, then
     * holds.
     */
    private static final float FADE_IN_TICKS = 60.0F;

    public static Paint resolve(final EntitySusanooBase entity, final SusanooPhase phase, final float ageInTicks) {
        final SusanooProfile.Visual visual = entity.getSusanooProfile().visual(phase);
        final int color = entity.getFlameColor();
        // Example: at ageInTicks 30 the clamp yields 0.5, so a maxAlpha of 0.8 gives 0.4. Surface
        // and smoke alphas are this value times their own factors, so they fade in together.
        final float alpha = visual.maxAlpha() * Mth.m_14036_(ageInTicks / FADE_IN_TICKS, 0.0F, 1.0F);
        // A null chakra or smoke texture in the profile falls back to the defaults above; model id
        // and body texture pass through unchanged.
        final ResourceLocation chakraTexture = visual.chakraTexture() == null ? DEFAULT_CHAKRA_TEXTURE : visual.chakraTexture();
        final ResourceLocation chakraSmokeTexture = visual.chakraSmokeTexture() == null ? DEFAULT_CHAKRA_SMOKE_TEXTURE : visual.chakraSmokeTexture();
        // Flame colour is read as 0xRRGGBB with each byte normalised, so 0xFF8000 becomes red 1.0,
        // green about 0.502 and blue 0.0; any higher byte is ignored.
        return new Paint(visual.modelId(), visual.texture(), chakraTexture, chakraSmokeTexture,
                ((color >> 16) & 0xFF) / 255.0F, ((color >> 8) & 0xFF) / 255.0F, (color & 0xFF) / 255.0F,
                alpha, alpha * visual.surfaceAlpha(), alpha * visual.smokeAlpha(), visual.noCull(),
                visual.surfaceScrollU(), visual.surfaceScrollV(), visual.surfaceInsetScale(),
                visual.smokeScrollU(), visual.smokeScrollV(), visual.smokeInsetScale());
    }

    public static ResourceLocation texture(final EntitySusanooBase entity, final SusanooPhase phase) {
        return entity.getSusanooProfile().visual(phase).texture();
    }

    public static VertexConsumer bodyBuffer(final MultiBufferSource buffers, final Paint paint) {
        return buffers.m_6299_(paint.noCull()
                ? NarutoRenderTypes.translucentNoCull(paint.texture()) : RenderType.m_110473_(paint.texture()));
    }

    public static RenderType emissiveTranslucent(final ResourceLocation texture) {
        return RenderType.m_234338_(texture);
    }

    public static RenderType cageBodyRenderType(final ResourceLocation texture) {
        return NarutoRenderTypes.translucentNoCull(texture);
    }

    public static boolean shaderPackActive() {
        return NydoVfxShaderCompatibility.shaderPackActive();
    }

    public static RenderType bodyRenderType(final ResourceLocation texture) {
        return shaderPackActive() ? RenderType.m_110452_(texture) : emissiveTranslucent(texture);
    }

    public static float bodyAlpha(final Paint paint) {
        return shaderPackActive() ? 1.0F : paint.alpha();
    }

    /**
     * Without a shader pack a fixed packed value is returned. With one, the two values read from
     * packedLight by m_109883_ and m_109894_ are floored at 10 and 8 and recombined by m_109885_.
     */
    public static int bodyLight(final int packedLight) {
        if (!shaderPackActive()) return 15728880;
        return LightTexture.m_109885_(
                Math.max(LightTexture.m_109883_(packedLight), 10),
                Math.max(LightTexture.m_109894_(packedLight), 8));
    }

    /**
     * With a shader pack, winged surfaces keep 0.72 of their alpha and other phases keep 0.48;
     * without one the alpha is unchanged.
     */
    public static float surfaceAlpha(final Paint paint, final SusanooPhase phase) {
        return paint.surfaceAlpha()
                * (shaderPackActive() && phase == SusanooPhase.WINGED ? 0.720F : shaderPackActive() ? 0.480F : 1.0F);
    }

    public static float smokeAlpha(final Paint paint) {
        return paint.smokeAlpha() * (shaderPackActive() ? 0.380F : 1.0F);
    }

    public static float shellAlpha(final float alpha) {
        return alpha * (shaderPackActive() ? 0.420F : 1.0F);
    }

    /**
     * Unlike the other scalers this one raises alpha by 16% without a shader pack, which exceeds 1
     * for inputs above about 0.862.
     */
    public static float eyeGlowAlpha(final float alpha) {
        return alpha * (shaderPackActive() ? 0.760F : 1.160F);
    }

    /**
     * Builds a box around the entity position sized per phase; for example, WINGED at y 64 spans y
     * 58 to 120 and 40 blocks across X and Z.
     */
    public static AABB visualBounds(final EntitySusanooBase entity) {
        final double horizontal;
        final double down;
        final double up;
        switch (entity.getSusanooPhase()) {
            case CAGE -> { horizontal = 5.0; down = 3.0; up = 6.0; }
            case WINGED -> { horizontal = 20.0; down = 6.0; up = 56.0; }
            case SKELETON -> { horizontal = 8.0; down = 7.0; up = 9.0; }
            case CLOTHED -> { horizontal = 10.0; down = 9.0; up = 11.0; }
            case ARMORED -> { horizontal = 16.0; down = 10.0; up = 16.0; }
            case HUMANOID -> { horizontal = 14.0; down = 4.0; up = 20.0; }
            // Without this branch the three final locals would not be definitely assigned after
            // the switch.
            default -> throw new IllegalStateException("Unhandled Susanoo phase");
        }
        return new AABB(entity.m_20185_() - horizontal, entity.m_20186_() - down, entity.m_20189_() - horizontal,
                entity.m_20185_() + horizontal, entity.m_20186_() + up, entity.m_20189_() + horizontal);
    }

    public static RenderType surfaceRenderType(final Paint paint) {
        return NarutoRenderTypes.additiveEntity(paint.chakraTexture());
    }

    public static RenderType surfaceRenderType(
            final Paint paint, final boolean exteriorSurface) {
        return exteriorSurface
                ? NarutoRenderTypes.additiveShellColorOnly(paint.chakraTexture())
                : surfaceRenderType(paint);
    }

    public static VertexConsumer surfaceBuffer(
            final MultiBufferSource buffers, final Paint paint, final float ageInTicks,
            final boolean exteriorSurface, final float alpha) {
        // Scroll offsets are age times the Paint's rates, so the texture moves steadily as
        // ageInTicks advances. Alpha comes from the caller, not from the Paint.
        return new CubeMappedScrollingVertexConsumer(
                buffers.m_6299_(surfaceRenderType(paint, exteriorSurface)),
                ageInTicks * paint.surfaceScrollU(),
                ageInTicks * paint.surfaceScrollV(),
                alpha);
    }

    /**
     * Example: an inset of 0.95 gives an exterior scale of 1.05, while an inset of 1.0 or more is
     * floored to 1.002.
     */
    public static float surfaceScale(
            final Paint paint, final boolean exteriorSurface) {
        // Exterior surfaces sit just outside the model; interior ones use the inset scale.
        return exteriorSurface ? Math.max(1.002F,
                2.0F - paint.surfaceInsetScale()) : paint.surfaceInsetScale();
    }

    public static RenderType smokeRenderType(final Paint paint) {
        return NarutoRenderTypes.translucentOverlayNoCull(paint.chakraSmokeTexture());
    }

    public static VertexConsumer smokeBuffer(
            final MultiBufferSource buffers, final Paint paint, final float ageInTicks) {
        // Alpha goes through smokeAlpha, so the shader-pack reduction applies here as well.
        return new CubeMappedScrollingVertexConsumer(buffers.m_6299_(smokeRenderType(paint)),
                ageInTicks * paint.smokeScrollU(), ageInTicks * paint.smokeScrollV(), smokeAlpha(paint));
    }

    private SusanooRenderEngine() {}

    /**
     * Per-frame snapshot holding texture ids, normalised RGB, the faded alpha with its surface and
     * smoke products, the culling flag, and scroll and inset settings.
     */
    public record Paint(ResourceLocation modelId, ResourceLocation texture, ResourceLocation chakraTexture,
            ResourceLocation chakraSmokeTexture, float red, float green, float blue, float alpha, float surfaceAlpha,
            float smokeAlpha, boolean noCull, float surfaceScrollU, float surfaceScrollV, float surfaceInsetScale,
            float smokeScrollU, float smokeScrollV, float smokeInsetScale) {}
}
