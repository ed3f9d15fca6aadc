/*
 * Draws animated ripple rings as translucent quads on a flat plane at the profile's surfaceY.
 * render skips sources that have not started, are too faint or have expired, then works out where
 * each staggered ring sits in a repeating cycle and turns that into an alpha and a radius.
 * renderRing emits a wobbling band of quads through vertex, and everything goes into one buffer
 * that is uploaded once. render changes global RenderSystem state and restores it in a finally
 * block.
 */
package net.quavivel.vfx.waterplane;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.util.Mth;

import org.joml.Matrix4f;

public final class WaterRippleVfx {
    /**
     * One ripple emitter on the plane; phaseTicks shifts where in the cycle it starts, and the
     * five-argument constructor gives a source that never expires.
     */
    public record Source(float x, float z, float startTick, float phaseTicks, float intensity,
            float lifetimeTicks) {
        public Source(float x, float z, float startTick, float phaseTicks, float intensity) {
            this(x, z, startTick, phaseTicks, intensity, Float.POSITIVE_INFINITY);
        }

        public Source {
            startTick = Math.max(0.0f, startTick);
            intensity = Mth.m_14036_(intensity, 0.0f, 1.0f);
            // Non-finite lifetimes, NaN included, become infinity, meaning no expiry; finite ones
            // are kept at zero or above.
            lifetimeTicks = Float.isFinite(lifetimeTicks)
                    ? Math.max(0.0f, lifetimeTicks) : Float.POSITIVE_INFINITY;
        }

        /**
         * With phase 0 the first ring starts at minRadius when time equals startTick, and the
         * source is dropped once time passes startTick + lifetimeTicks.
         */
        public static Source oneShot(float x, float z, float startTick,
                float lifetimeTicks, float intensity) {
            return new Source(x, z, startTick, 0.0f, intensity, lifetimeTicks);
        }
    }

    public static void render(PoseStack poseStack, Source[] sources, WaterRippleProfile profile,
            double time, float strength) {
        if (poseStack == null || sources == null || sources.length == 0 || profile == null) return;
        float visibility = Mth.m_14036_(strength, 0.0f, 1.0f);
        // At or below 0.001 nothing is drawn, and the render state is never touched.
        if (visibility <= 0.001f) return;
        RenderSystem.enableDepthTest();
        RenderSystem.depthMask(false);
        RenderSystem.disableCull();
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShader(GameRenderer::m_172811_);
        try {
            Matrix4f matrix = poseStack.m_85850_().m_252922_();
            BufferBuilder buffer = Tesselator.m_85913_().m_85915_();
            // Each group of four vertices from renderRing makes one quad; vertex writes a position
            // and a colour, so the format opened here has to match those elements.
            buffer.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);
            for (int si = 0; si < sources.length; si++) {
                Source source = sources[si];
                // With an infinite lifetime the sum stays infinite, so the expiry test never
                // passes.
                if (source == null || time < source.startTick() || source.intensity() <= 0.001f
                        || time > source.startTick() + source.lifetimeTicks()) continue;
                // Ticks since this source started, shifted by its phase.
                float local = (float) time - source.startTick() + source.phaseTicks();
                for (int ringIndex = 0; ringIndex < profile.ringsPerSource(); ringIndex++) {
                    // Rings are spaced evenly over one cycle: with 2 rings and durationTicks 31,
                    // the second ring is 15.5 ticks ahead of the first.
                    float offset = ringIndex * profile.durationTicks() / profile.ringsPerSource();
                    // positiveModulo keeps progress in [0, 1) even when a negative phase makes the
                    // sum negative; local 40 with duration 31 gives 9/31, about 0.29.
                    float progress = positiveModulo(local + offset, profile.durationTicks())
                            / profile.durationTicks();
                    float fade = 1.0f - progress;
                    // Squaring makes rings fade faster as they grow: progress 0.5 leaves fade
                    // 0.25.
                    fade *= fade;
                    // The product is at most 178, so the 190 cap does not bind; visibility 1,
                    // intensity 1 and fade 0.25 give round(44.5) = 45.
                    int alpha = Mth.m_14045_(Math.round(178.0f * visibility * source.intensity() * fade),
                            0, 190);
                    // Rings that are almost invisible are skipped, and none of their vertices are
                    // emitted.
                    if (alpha <= 1) continue;
                    float radius = Mth.m_14179_(progress, profile.minRadius(), profile.maxRadius());
                    renderRing(buffer, matrix, source, profile, radius, progress, si, alpha,
                            (float) time);
                }
            }
            // The whole batch from every source is submitted in this single call.
            BufferUploader.m_231202_(buffer.m_231175_());
        } finally {
            // The finally block restores depth writes, blend, culling and shader colour even if
            // building throws; depth testing is left enabled.
            RenderSystem.depthMask(true);
            RenderSystem.disableBlend();
            RenderSystem.enableCull();
            RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
        }
    }

    /**
     * Each quad spans two neighbouring angles, and both edges move by the same wave offset at a
     * corner, so the band keeps width lineWidth while its centre wobbles, except where the inner
     * edge reaches the 0.01 floor.
     */
    private static void renderRing(BufferBuilder buffer, Matrix4f matrix, Source source,
            WaterRippleProfile profile, float radius, float progress, int sourceIndex, int alpha,
            float time) {
        float innerBase = Math.max(0.01f, radius - profile.lineWidth());
        for (int i = 0; i < profile.segments(); i++) {
            // Next to each other, one quad's a1 equals the next quad's a0 and gives the same wave
            // value, so the ring has no gaps.
            float a0 = 6.2831855f * i / profile.segments();
            float a1 = 6.2831855f * (i + 1) / profile.segments();
            float d0 = wave(a0, progress, sourceIndex, time) * profile.distortion();
            float d1 = wave(a1, progress, sourceIndex, time) * profile.distortion();
            float outer0 = radius + d0;
            float outer1 = radius + d1;
            float inner0 = Math.max(0.01f, innerBase + d0);
            float inner1 = Math.max(0.01f, innerBase + d1);
            // Corners go inner, outer, outer, inner around each quad; culling was disabled in
            // render, so either face is visible.
            vertex(buffer, matrix, source.x() + Mth.m_14089_(a0) * inner0, profile.surfaceY(),
                    source.z() + Mth.m_14031_(a0) * inner0, profile, alpha);
            vertex(buffer, matrix, source.x() + Mth.m_14089_(a0) * outer0, profile.surfaceY(),
                    source.z() + Mth.m_14031_(a0) * outer0, profile, alpha);
            vertex(buffer, matrix, source.x() + Mth.m_14089_(a1) * outer1, profile.surfaceY(),
                    source.z() + Mth.m_14031_(a1) * outer1, profile, alpha);
            vertex(buffer, matrix, source.x() + Mth.m_14089_(a1) * inner1, profile.surfaceY(),
                    source.z() + Mth.m_14031_(a1) * inner1, profile, alpha);
        }
    }

    /**
     * Combines two m_14031_ terms, one of angle*3 advanced by progress, source index and time, and
     * one of angle*5 running against time at 0.35 weight; because sourceIndex is the array
     * position, reordering sources changes how each one wobbles.
     */
    private static float wave(float angle, float progress, int sourceIndex, float time) {
        return Mth.m_14031_(angle * 3.0f + progress * 6.2831855f + sourceIndex * 1.71f
                        + time * 0.018f)
                + Mth.m_14031_(angle * 5.0f - time * 0.011f + sourceIndex * 0.83f) * 0.35f;
    }

    private static void vertex(BufferBuilder buffer, Matrix4f matrix, float x, float y, float z,
            WaterRippleProfile profile, int alpha) {
        buffer.m_252986_(matrix, x, y, z).m_6122_(profile.red(), profile.green(),
                profile.blue(), alpha).m_5752_();
    }

    /**
     * Java's % keeps the sign of the dividend, so -5 % 31 is -5 and this returns 26.
     */
    private static float positiveModulo(float value, float modulus) {
        float result = value % modulus;
        return result < 0.0f ? result + modulus : result;
    }

    private WaterRippleVfx() {}
}
