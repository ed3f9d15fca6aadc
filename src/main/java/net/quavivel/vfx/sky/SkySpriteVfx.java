/*
 * Draws sky sprites as immediate-mode quad batches. render sets the blend and depth state, then
 * draws the moon and a white cloud batch; renderClouds draws only the clouds, with a caller tint.
 * Each batch binds its texture, fills one QUADS buffer through the vertex helpers and uploads it
 * at once. Per-cloud variety comes from hash(seed, index), so a given seed always yields the same
 * layout and only time moves the clouds.
 */
package net.quavivel.vfx.sky;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * Billboard sky sprites: one profile-driven moon quad and one batched cloud quad set.
 * All output is a deterministic function of the arguments; no state is retained between calls.
 */
public final class SkySpriteVfx {
    private SkySpriteVfx() {}

    public static void render(PoseStack pose, SkySpriteProfile profile, ResourceLocation moonTexture,
                              ResourceLocation cloudTexture, double time, float strength, int seed) {
        // A null argument, or a strength at or below 0.001 after bounding to 0..1, returns before
        // any render state is touched, so nothing needs restoring.
        if (pose == null || profile == null || moonTexture == null || cloudTexture == null) return;
        float alpha = Mth.m_14036_(strength, 0.0f, 1.0f);
        if (alpha <= 0.001f) return;

        RenderSystem.enableDepthTest();
        // Depth is tested but not written, so overlapping translucent clouds don't cut each other
        // out. Culling is off so quads show from either side.
        RenderSystem.depthMask(false);
        RenderSystem.disableCull();
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShader(GameRenderer::m_172820_);
        try {
            Matrix4f matrix = pose.m_85850_().m_252922_();
            renderMoon(matrix, profile, moonTexture, alpha);
            renderCloudBatch(matrix, profile, cloudTexture, time, alpha, seed, 255, 255, 255);
        } finally {
            RenderSystem.depthMask(true);
            RenderSystem.disableBlend();
            RenderSystem.enableCull();
            RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
        }
    }

    /**
     * Renders only the cloud batch, tinted with the given color (each channel clamped to 0..255).
     */
    public static void renderClouds(PoseStack pose, SkySpriteProfile profile, ResourceLocation cloudTexture,
                                    double time, float strength, int seed, int red, int green, int blue) {
        if (pose == null || profile == null || cloudTexture == null) return;
        float alpha = Mth.m_14036_(strength, 0.0f, 1.0f);
        if (alpha <= 0.001f) return;

        RenderSystem.enableDepthTest();
        RenderSystem.depthMask(false);
        RenderSystem.disableCull();
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShader(GameRenderer::m_172820_);
        try {
            Matrix4f matrix = pose.m_85850_().m_252922_();
            // Channels are bounded here because renderCloudBatch writes them straight into vertex
            // colors.
            int red8 = Mth.m_14045_(red, 0, 255);
            int green8 = Mth.m_14045_(green, 0, 255);
            int blue8 = Mth.m_14045_(blue, 0, 255);
            renderCloudBatch(matrix, profile, cloudTexture, time, alpha, seed, red8, green8, blue8);
        } finally {
            RenderSystem.depthMask(true);
            RenderSystem.disableBlend();
            RenderSystem.enableCull();
            RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
        }
    }

    private static void renderMoon(Matrix4f matrix, SkySpriteProfile profile, ResourceLocation texture, float alpha) {
        RenderSystem.setShaderTexture(0, texture);
        BufferBuilder buffer = Tesselator.m_85913_().m_85915_();
        buffer.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85819_);
        Vec3 c = profile.moonCenter();
        // h is half the side length: a moonSize of 30 spans 15 either way of moonCenter in x and
        // y, at the center's z.
        float h = profile.moonSize() * 0.5f;
        // Strength maps to 0..255 alpha, so 0.5 gives 128.
        int a = Mth.m_14045_(Math.round(alpha * 255.0f), 0, 255);
        vertex(buffer, matrix, (float) c.f_82479_ - h, (float) c.f_82480_ - h, (float) c.f_82481_, 0, 1, a);
        vertex(buffer, matrix, (float) c.f_82479_ + h, (float) c.f_82480_ - h, (float) c.f_82481_, 1, 1, a);
        vertex(buffer, matrix, (float) c.f_82479_ + h, (float) c.f_82480_ + h, (float) c.f_82481_, 1, 0, a);
        vertex(buffer, matrix, (float) c.f_82479_ - h, (float) c.f_82480_ + h, (float) c.f_82481_, 0, 0, a);
        BufferUploader.m_231202_(buffer.m_231175_());
    }

    private static void renderCloudBatch(Matrix4f matrix, SkySpriteProfile profile, ResourceLocation texture,
                                         double time, float alpha, int seed, int red, int green, int blue) {
        RenderSystem.setShaderTexture(0, texture);
        BufferBuilder buffer = Tesselator.m_85913_().m_85915_();
        buffer.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85819_);
        for (int i = 0; i < profile.cloudCount(); i++) {
            int h = hash(seed, i);
            // floorMod keeps variant in 0..cloudVariants-1 even when h is negative.
            int variant = Math.floorMod(h, profile.cloudVariants());
            // Every fifth cloud (i = 0, 5, 10, ...) drifts the opposite way at 0.62 of the speed.
            float direction = (i % 5 == 0) ? -0.62f : 1.0f;
            // speedBias runs from 0.72 to 1.29, since the modulus yields 0..57.
            float speedBias = 0.72f + Math.floorMod(h >>> 7, 58) / 100.0f;
            // Clouds start evenly spaced (with 18 clouds, i = 3 sits at about 1.047 radians),
            // advance with time and get a fixed hash offset of up to 0.38 radians.
            float angle = 6.2831855f * i / profile.cloudCount()
                    + (float) time * profile.cloudAngularSpeed() * speedBias * direction
                    + Math.floorMod(h >>> 13, 1000) / 1000.0f * 0.38f;
            // Radius adds 0..3 steps, so for TSUKUYOMI it is 78, 87, 96 or 105.
            float radius = profile.cloudBaseRadius() + Math.floorMod(h >>> 5, 4) * profile.cloudRadiusStep();
            float cx = Mth.m_14089_(angle) * radius;
            float cz = Mth.m_14031_(angle) * radius;
            // Height is cloudMinY plus 0..0.999 of the range, so TSUKUYOMI clouds lie between 15
            // and about 43.97.
            float cy = profile.cloudMinY() + Math.floorMod(h >>> 17, 1000) / 1000.0f * profile.cloudHeightRange();
            // Variant 0 is 11..15.49 wide, variant 1 is 20..26.49, and every higher variant shares
            // 32..41.49.
            float large = switch (variant) {
                case 0 -> 11.0f + Math.floorMod(h >>> 3, 450) / 100.0f;
                case 1 -> 20.0f + Math.floorMod(h >>> 3, 650) / 100.0f;
                default -> 32.0f + Math.floorMod(h >>> 3, 950) / 100.0f;
            };
            float width = large;
            // Height is 0.94, 1.02 or 1.10 times width, cycling with i.
            float height = width * (0.94f + (i % 3) * 0.08f);
            // Width runs along (tx, tz), built from the same two angle calls as (cx, cz) with
            // roles swapped and x negated; height stays vertical.
            float tx = -Mth.m_14031_(angle);
            float tz = Mth.m_14089_(angle);
            float halfW = width * 0.5f;
            float halfH = height * 0.5f;
            // Each variant samples one equal horizontal strip of the texture: variant 1 of 3 uses
            // u 0.333..0.667.
            float u0 = variant / (float) profile.cloudVariants();
            float u1 = (variant + 1) / (float) profile.cloudVariants();
            // Base alpha cycles 205, 217, 229, 241 with i, is scaled by strength and is capped at
            // 244.
            int a = Mth.m_14045_(Math.round(alpha * (205.0f + (i % 4) * 12.0f)), 0, 244);
            vertex(buffer, matrix, cx - tx * halfW, cy - halfH, cz - tz * halfW, u0, 1, red, green, blue, a);
            vertex(buffer, matrix, cx + tx * halfW, cy - halfH, cz + tz * halfW, u1, 1, red, green, blue, a);
            vertex(buffer, matrix, cx + tx * halfW, cy + halfH, cz + tz * halfW, u1, 0, red, green, blue, a);
            vertex(buffer, matrix, cx - tx * halfW, cy + halfH, cz - tz * halfW, u0, 0, red, green, blue, a);
        }
        BufferUploader.m_231202_(buffer.m_231175_());
    }

    /**
     * Untinted overload: color is white and only alpha varies.
     */
    private static void vertex(BufferBuilder buffer, Matrix4f matrix, float x, float y, float z, float u, float v, int alpha) {
        vertex(buffer, matrix, x, y, z, u, v, 255, 255, 255, alpha);
    }

    private static void vertex(BufferBuilder buffer, Matrix4f matrix, float x, float y, float z, float u, float v,
                               int red, int green, int blue, int alpha) {
        buffer.m_252986_(matrix, x, y, z).m_7421_(u, v).m_6122_(red, green, blue, alpha).m_5752_();
    }

    /**
     * Mixes seed and index with multiplies and xor-shifts. Callers read different bit ranges
     * (shifts 3, 5, 7, 13, 17) for separate choices, and the result may be negative.
     */
    private static int hash(int seed, int index) {
        int v = seed ^ (index * 0x9E3779B9);
        v ^= v >>> 16;
        v *= 0x7FEB352D;
        v ^= v >>> 15;
        v *= 0x846CA68B;
        v ^= v >>> 16;
        return v;
    }
}
