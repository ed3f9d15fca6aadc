package net.quavivel.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/**
 * Eye-glow helper: draws full-bright textured quads with an emissive render
 * type, plus a second brightening pass with the same texture.
 *
 * Positions are given in model pixels and UVs in texture pixels; UVs are
 * normalised by the supplied sheet size.
 */
public final class EyeGlow {

    /** 1 px in model units. */
    private static final float MODEL_SCALE = 0.0625f;

    /**
     * The second pass uses 45 percent of the main alpha.
     */
    private static final float GLOW_BOOST = 0.45f;

    private EyeGlow() {}

    /** Emissive render type for the given texture. */
    public static RenderType glowType(ResourceLocation texture) {
        return RenderType.m_234338_(texture);
    }

    /** Pulsing alpha in [base, 255]; one cycle takes about 52 ticks. */
    public static int pulseAlpha(float ageInTicks, int baseAlpha) {
        // Sine at 0.12 rad per tick gives a period of 2π / 0.12, about 52.4 ticks, mapped into [0,
        // 1].
        float wave = Mth.m_14031_(ageInTicks * 0.12f) * 0.5f + 0.5f;
        // With base 200, the wave at 0.5 gives round(200 + 55 * 0.5) = 228.
        int blended = Math.round(baseAlpha + (255 - baseAlpha) * wave);
        // The clamp keeps the result in range even when baseAlpha is outside 0 to 255.
        return Math.max(0, Math.min(255, blended));
    }

    /**
     * Render a glowing quad facing -Z at depth z. Corners are in model pixels;
     * UVs are in texture pixels and get normalised against the supplied sheet
     * dimensions.
     */
    public static void glowQuad(PoseStack poseStack, MultiBufferSource buffers, ResourceLocation texture,
                                float xMin, float xMax, float yMin, float yMax, float z,
                                float uMin, float uMax, float vMin, float vMax,
                                float sheetW, float sheetH, int alpha) {
        // Alpha is clamped before both passes so values outside 0 to 255 never reach the vertex
        // colour.
        int safeAlpha = Math.max(0, Math.min(255, alpha));
        emitQuad(buffers.m_6299_(glowType(texture)), poseStack,
            xMin, xMax, yMin, yMax, z, uMin, uMax, vMin, vMax, sheetW, sheetH, safeAlpha);

        // A second pass with the same texture brightens the quad on top.
        int boost = boostAlpha(safeAlpha);
        // Alphas of 1 and below round to a zero boost and skip the second pass; 255 gives
        // round(114.75) = 115.
        if (boost > 0) {
            emitQuad(buffers.m_6299_(RenderType.m_110488_(texture)), poseStack,
                xMin, xMax, yMin, yMax, z, uMin, uMax, vMin, vMax, sheetW, sheetH, boost);
        }
    }

    public static int boostAlpha(int alpha) {
        int safeAlpha = Math.max(0, Math.min(255, alpha));
        return Math.round(safeAlpha * GLOW_BOOST);
    }

    private static void emitQuad(VertexConsumer consumer, PoseStack poseStack,
                                 float xMin, float xMax, float yMin, float yMax, float z,
                                 float uMin, float uMax, float vMin, float vMax,
                                 float sheetW, float sheetH, int alpha) {
        PoseStack.Pose pose = poseStack.m_85850_();
        Matrix4f matrix = pose.m_252922_();
        Matrix3f normal = pose.m_252943_();

        // Corners go counter-clockwise from the bottom-left in model space; changing this order
        // flips the winding and can cull the quad.
        vert(consumer, matrix, normal, xMin, yMax, z, uMin/sheetW, vMax/sheetH, alpha);
        vert(consumer, matrix, normal, xMax, yMax, z, uMax/sheetW, vMax/sheetH, alpha);
        vert(consumer, matrix, normal, xMax, yMin, z, uMax/sheetW, vMin/sheetH, alpha);
        vert(consumer, matrix, normal, xMin, yMin, z, uMin/sheetW, vMin/sheetH, alpha);
    }

    /** Single full-bright vertex. */
    private static void vert(VertexConsumer c, Matrix4f m, Matrix3f n,
                             float x, float y, float z, float u, float v, int a) {
        // Positions are scaled here from pixels to model units, for example 16 px times 0.0625 is
        // 1 unit; lighting is fixed at full-bright and the normal always faces -Z.
        c.m_252986_(m, x*MODEL_SCALE, y*MODEL_SCALE, z*MODEL_SCALE)
            .m_6122_(255, 255, 255, a)
            .m_7421_(u, v)
            .m_86008_(OverlayTexture.f_118083_)
            .m_85969_(15728880)
            .m_252939_(n, 0f, 0f, -1f)
            .m_5752_();
    }
}
