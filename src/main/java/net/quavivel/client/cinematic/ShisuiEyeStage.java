/*
 * Draws a stylised close-up eye with textured quads into the caller's matrix, plus a separate dark
 * backdrop quad. The eye outline is built once, in the static block, from a control polygon into
 * shared boundary arrays. Every outline-based pass reads those arrays: skin, sclera, lids and
 * lashes. render() sets blend and depth state, draws the layers in a fixed back-to-front order and
 * restores cull and depth writes. resolveSkin() chooses which skin texture the caller passes into
 * render().
 */
package net.quavivel.client.cinematic;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

final class ShisuiEyeStage {
    /**
     * Vertical offset added to every vertex's y, so all other coordinates are relative to the eye
     * centre.
     */
    static final float EYE_Y = 12F;
    static final float IRIS_PLANE_Z = 0.160F;
    static final float IRIS_RADIUS = 0.880F;
    static final float PUPIL_RADIUS = 0.0616F;

    private static final ResourceLocation IRIS_TEXTURE = new ResourceLocation("quavivel", "textures/vfx/cinematic/shisui/mangekyo.png");
    private static final float EYE_HALF_WIDTH = 3.10F;
    private static final float SKIN_EYE_U = 9.90F;
    private static final float SKIN_EYE_V = 12.40F;
    private static final float SKIN_EYE_TEXELS = 2.20F;
    private static final float FACE_RADIUS = 60F;
    /**
     * Fifteen x,y pairs in units of EYE_HALF_WIDTH, walked as a closed polygon; the largest |x| is
     * 1.0, so the outline spans 3.10 units either side of centre.
     */
    private static final float[] CONTROL = {
            -0.871F, 0.124F, -0.768F, 0.329F, -0.666F, 0.458F,
            -0.615F, 0.509F, -0.307F, 0.663F, -0.230F, 0.688F,
            -0.102F, 0.714F, 0.744F, 0.791F, 0.949F, 0.791F,
            1.000F, 0.765F, 0.974F, -0.055F, 0.949F, -0.157F,
            0.846F, -0.465F, 0.821F, -0.491F, -0.845F, -0.568F
    };
    private static final int BOUNDARY_SEGMENTS = 160;
    private static final int IRIS_SEGMENTS = 192;
    /**
     * Holds BOUNDARY_SEGMENTS + 1 samples so that a segment i can always read index i + 1.
     */
    private static final float[] BOUNDARY_X = new float[BOUNDARY_SEGMENTS + 1];
    private static final float[] BOUNDARY_Y = new float[BOUNDARY_SEGMENTS + 1];
    /**
     * Highest sampled outline y. It is never below 0 because the search starts at 0, and
     * upperFactor divides by it.
     */
    private static final float EYE_UP;

    // Samples the closed eye outline from the control polygon; the last point wraps back to the first.
    static {
        float up = 0F;
        int control = CONTROL.length / 2;
        for (int i = 0; i <= BOUNDARY_SEGMENTS; i++) {
            // Maps the sample index onto the polygon's 15 edges; for example, i = 80 gives 80 /
            // 160 × 15 = 7.5.
            float value = (i % BOUNDARY_SEGMENTS) / (float) BOUNDARY_SEGMENTS * control;
            int segment = Mth.m_14143_(value);
            float t = value - segment;
            float x = Mth.m_14179_(t, control(segment, 0), control(segment + 1, 0));
            float y = Mth.m_14179_(t, control(segment, 1), control(segment + 1, 1));
            BOUNDARY_X[i] = x * EYE_HALF_WIDTH;
            BOUNDARY_Y[i] = y * EYE_HALF_WIDTH;
            up = Math.max(up, BOUNDARY_Y[i]);
        }
        EYE_UP = up;
    }

    private static float control(int index, int axis) {
        int control = CONTROL.length / 2;
        // floorMod wraps edge ends past the last pair; for segment 14, control(15) reads pair 0,
        // closing the polygon.
        return CONTROL[Math.floorMod(index, control) * 2 + axis];
    }

    static void render(Matrix4f matrix, ResourceLocation skin, float time, float opacity) {
        // Below this opacity nothing is drawn and no render state is touched.
        if (opacity <= 0.002F) return;
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        // Depth writes are off for all layers, so draw order alone decides which layer blends over
        // which.
        RenderSystem.depthMask(false);
        RenderSystem.disableCull();
        renderSkinFace(matrix, skin, opacity);
        // The skin pass leaves its textured shader bound, so the colour-only shader is set again
        // before the sclera.
        RenderSystem.setShader(GameRenderer::m_172811_);
        renderSclera(matrix, opacity);
        renderIris(matrix, time, opacity);
        // renderIris also switches to the textured shader, hence the second reset before the lid
        // pass.
        RenderSystem.setShader(GameRenderer::m_172811_);
        renderLids(matrix, opacity);
        renderLashes(matrix, opacity);
        renderSpecular(matrix, time, opacity);
        RenderSystem.enableCull();
        RenderSystem.depthMask(true);
    }

    private static void renderSkinFace(Matrix4f matrix, ResourceLocation skin, float opacity) {
        // With no skin, the face layers are skipped while the rest of the eye is still drawn.
        if (skin == null) return;
        emitSkinLayer(matrix, skin, 8F, opacity, false);
        // The overlay layer (face at u 40) is drawn after the base (u 8), and its z is 0.182
        // against the base's 0.184.
        emitSkinLayer(matrix, skin, 40F, opacity, true);
    }

    private static void emitSkinLayer(Matrix4f matrix, ResourceLocation skin, float faceU, float opacity, boolean overlay) {
        // Local units per skin texel, used to turn vertex offsets into texture offsets in
        // skinVertex.
        float eyeTexels = 2.8181818F;
        RenderSystem.setShader(GameRenderer::m_172820_);
        RenderSystem.setShaderTexture(0, skin);
        BufferBuilder b = Tesselator.m_85913_().m_85915_();
        b.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85819_);
        float z = IRIS_PLANE_Z + (overlay ? 0.022F : 0.024F);
        int alpha = alpha(opacity);
        for (int i = 0; i < BOUNDARY_SEGMENTS; i++) {
            float x0 = BOUNDARY_X[i], y0 = BOUNDARY_Y[i];
            float x1 = BOUNDARY_X[i + 1], y1 = BOUNDARY_Y[i + 1];
            // n0 and n1 are inverse lengths, so x0 * n0 is a unit direction through the outline
            // sample; the 0.0001 floor avoids dividing by zero at the centre.
            float n0 = 1F / Math.max(0.0001F, Mth.m_14116_(x0 * x0 + y0 * y0));
            float n1 = 1F / Math.max(0.0001F, Mth.m_14116_(x1 * x1 + y1 * y1));
            // Each quad spans one outline direction from PUPIL_RADIUS out to FACE_RADIUS 60, so
            // the segments together form a ring that covers far beyond the eye.
            skinVertex(b, matrix, x0 * n0 * PUPIL_RADIUS, y0 * n0 * PUPIL_RADIUS, z, faceU, eyeTexels, alpha);
            skinVertex(b, matrix, x1 * n1 * PUPIL_RADIUS, y1 * n1 * PUPIL_RADIUS, z, faceU, eyeTexels, alpha);
            skinVertex(b, matrix, x1 * n1 * FACE_RADIUS, y1 * n1 * FACE_RADIUS, z, faceU, eyeTexels, alpha);
            skinVertex(b, matrix, x0 * n0 * FACE_RADIUS, y0 * n0 * FACE_RADIUS, z, faceU, eyeTexels, alpha);
        }
        BufferUploader.m_231202_(b.m_231175_());
    }

    private static void skinVertex(BufferBuilder b, Matrix4f matrix, float x, float y, float z,
                                   float faceU, float eyeTexels, int alpha) {
        // The texel is the skin's eye point shifted by the offset; for the base layer at x = 0 it
        // is 9.90, or 0.1547 after dividing by the 64-texel width. The bounds passed are the
        // 8-texel face square.
        float u = Mth.m_14036_(faceU - 8F + SKIN_EYE_U + x / eyeTexels, faceU, faceU + 8F) / 64F;
        // The minus sign makes higher y read rows nearer the top of the face, with bounds at rows
        // 8 and 16.
        float v = Mth.m_14036_(SKIN_EYE_V - y / eyeTexels, 8F, 16F) / 64F;
        b.m_252986_(matrix, x, EYE_Y + y, z).m_7421_(u, v).m_6122_(255, 255, 255, alpha).m_5752_();
    }

    private static void renderSclera(Matrix4f matrix, float opacity) {
        BufferBuilder b = begin();
        float z = 0.170F;
        for (int i = 0; i < BOUNDARY_SEGMENTS; i++) {
            float x0 = BOUNDARY_X[i], y0 = BOUNDARY_Y[i];
            float x1 = BOUNDARY_X[i + 1], y1 = BOUNDARY_Y[i + 1];
            float n0 = 1F / Math.max(0.0001F, Mth.m_14116_(x0 * x0 + y0 * y0));
            float n1 = 1F / Math.max(0.0001F, Mth.m_14116_(x1 * x1 + y1 * y1));
            // corner grows from 0 at the centre column to 1 at |x| = 3.10 and chooses the outer
            // tint between the 236/232 and 182/176 green/blue pairs.
            float cornerDelta0 = corner(x0);
            float cornerDelta1 = corner(x1);
            int alpha = alpha(opacity);
            // Inner vertices sit on the small pupil circle in near-white, and outer ones sit on
            // the outline itself, so the sclera fills the whole eye shape.
            vertex(b, matrix, x0 * n0 * PUPIL_RADIUS, y0 * n0 * PUPIL_RADIUS, z, 255, 253, 251, alpha);
            vertex(b, matrix, x1 * n1 * PUPIL_RADIUS, y1 * n1 * PUPIL_RADIUS, z, 255, 253, 251, alpha);
            vertex(b, matrix, x1, y1, z, 255, Math.round(Mth.m_14179_(cornerDelta1, 236F, 182F)), Math.round(Mth.m_14179_(cornerDelta1, 232F, 176F)), alpha);
            vertex(b, matrix, x0, y0, z, 255, Math.round(Mth.m_14179_(cornerDelta0, 236F, 182F)), Math.round(Mth.m_14179_(cornerDelta0, 232F, 176F)), alpha);
        }
        end(b);
    }

    private static void renderIris(Matrix4f matrix, float time, float opacity) {
        AbstractTexture texture = Minecraft.m_91087_().m_91097_().m_118506_(IRIS_TEXTURE);
        // This texture flag is set only for the iris draw; the finally block resets it even if
        // building or uploading the mesh throws.
        texture.m_117960_(true, false);
        try {
            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();
            RenderSystem.setShader(GameRenderer::m_172820_);
            RenderSystem.setShaderTexture(0, IRIS_TEXTURE);
            BufferBuilder b = Tesselator.m_85913_().m_85915_();
            b.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85819_);
            float z = 0.166F;
            float rotation = spin(time);
            float breathing = 1F + 0.012F * Mth.m_14031_(time * 0.10F);
            float radius = IRIS_RADIUS * breathing;
            int alpha = alpha(opacity);
            for (int i = 0; i < IRIS_SEGMENTS; i++) {
                // 6.2831855 is a full turn, so 192 equal wedges close the annulus.
                float a0 = 6.2831855F * i / IRIS_SEGMENTS;
                float a1 = 6.2831855F * (i + 1) / IRIS_SEGMENTS;
                irisVertex(b, matrix, a0, PUPIL_RADIUS, rotation, radius, z, alpha);
                irisVertex(b, matrix, a1, PUPIL_RADIUS, rotation, radius, z, alpha);
                irisVertex(b, matrix, a1, radius, rotation, radius, z, alpha);
                irisVertex(b, matrix, a0, radius, rotation, radius, z, alpha);
            }
            BufferUploader.m_231202_(b.m_231175_());
        } finally {
            texture.m_117960_(false, false);
        }
    }

    private static void irisVertex(BufferBuilder b, Matrix4f matrix, float angle, float radius,
                                   float rotation, float scale, float z, int alpha) {
        // UVs are centred at 0.5 and scaled by radius / (2 × scale), so the outer rim reaches 0.5
        // ± 0.5 and the texture's full circle fills the iris. Subtracting rotation only in the UVs
        // spins the pattern while the geometry stays fixed.
        float u = 0.5F + Mth.m_14089_(angle - rotation) * radius / (2F * scale);
        float v = 0.5F - Mth.m_14031_(angle - rotation) * radius / (2F * scale);
        b.m_252986_(matrix, Mth.m_14089_(angle) * radius, EYE_Y + Mth.m_14031_(angle) * radius, z)
                .m_7421_(u, v).m_6122_(255, 255, 255, alpha).m_5752_();
    }

    private static float spin(float time) {
        // The quadratic term makes the spin speed up; at time 100 the angle is 1.6 + 8.5 = 10.1.
        return time * 0.016F + time * time * 0.00085F;
    }

    private static void renderLids(Matrix4f matrix, float opacity) {
        BufferBuilder b = begin();
        float z = 0.188F;
        // First pass: a dark band pushed outward from the outline, opaque at the edge and fading
        // to alpha 0 at its outer vertices.
        for (int i = 0; i < BOUNDARY_SEGMENTS; i++) emitLidSegment(b, matrix, i, i + 1, z, opacity, true);
        end(b);
        BufferBuilder penumbra = begin();
        // Second pass: a fainter, narrower band pushed inward, drawn just behind the outward band.
        float penumbraZ = 0.18599999F;
        for (int i = 0; i < BOUNDARY_SEGMENTS; i++) emitLidSegment(penumbra, matrix, i, i + 1, penumbraZ, opacity, false);
        end(penumbra);
    }

    private static void emitLidSegment(BufferBuilder b, Matrix4f matrix, int i0, int i1, float z, float opacity, boolean outward) {
        float x0 = BOUNDARY_X[i0], y0 = BOUNDARY_Y[i0], x1 = BOUNDARY_X[i1], y1 = BOUNDARY_Y[i1];
        float up0 = upperFactor(y0), up1 = upperFactor(y1);
        // The upper lid gets the thicker band: 0.34 to 1.20 outward or 0.07 to 0.24 inward, chosen
        // by how high the point sits.
        float thickness0 = outward ? Mth.m_14179_(up0, 0.34F, 1.20F) : Mth.m_14179_(up0, 0.07F, 0.24F);
        float thickness1 = outward ? Mth.m_14179_(up1, 0.34F, 1.20F) : Mth.m_14179_(up1, 0.07F, 0.24F);
        float expansion0 = outward ? thickness0 : -thickness0;
        float expansion1 = outward ? thickness1 : -thickness1;
        float n0 = 1F / Math.max(0.0001F, Mth.m_14116_(x0 * x0 + y0 * y0));
        float n1 = 1F / Math.max(0.0001F, Mth.m_14116_(x1 * x1 + y1 * y1));
        float alphaScale = outward ? 1F : 0.42F;
        int alpha0 = Math.round(alpha(opacity) * Mth.m_14179_(up0, 0.62F, 1.00F) * alphaScale);
        int alpha1 = Math.round(alpha(opacity) * Mth.m_14179_(up1, 0.62F, 1.00F) * alphaScale);
        int r0 = Math.round(Mth.m_14179_(up0, 84F, 12F)), g0 = Math.round(Mth.m_14179_(up0, 93F, 10F)), b0 = Math.round(Mth.m_14179_(up0, 114F, 12F));
        int r1 = Math.round(Mth.m_14179_(up1, 84F, 12F)), g1 = Math.round(Mth.m_14179_(up1, 93F, 10F)), b1 = Math.round(Mth.m_14179_(up1, 114F, 12F));
        vertex(b, matrix, x0, y0, z, r0, g0, b0, alpha0);
        vertex(b, matrix, x1, y1, z, r1, g1, b1, alpha1);
        // Multiplying by 1 + t × n moves the point t units along its own direction from the
        // centre, so thickness is an absolute offset whatever the point's distance. A negative t
        // moves the point inward.
        vertex(b, matrix, x1 * (1F + expansion1 * n1), y1 * (1F + expansion1 * n1), z, r1, g1, b1, 0);
        vertex(b, matrix, x0 * (1F + expansion0 * n0), y0 * (1F + expansion0 * n0), z, r0, g0, b0, 0);
    }

    private static void renderLashes(Matrix4f matrix, float opacity) {
        BufferBuilder b = begin();
        float z = 0.194F;
        int alpha = alpha(opacity);
        for (int i = 0; i < 30; i++) {
            float p = i / 29F;
            // Lashes are spread over outline samples 48 to 109, that is round(0.30 × 160) to
            // round(0.68 × 160), and kept inside 1 to 159.
            int boundary = Mth.m_14045_(Math.round((0.30F + 0.38F * p) * BOUNDARY_SEGMENTS), 1, BOUNDARY_SEGMENTS - 1);
            float x = BOUNDARY_X[boundary], y = BOUNDARY_Y[boundary];
            // Samples on or below the centre line get no lash, so only the upper lid is fringed.
            if (y <= 0F) continue;
            float length = (0.22F + 0.30F * Mth.m_14031_(p * 3.1415927F)) * 1.15F;
            float n = 1F / Math.max(0.0001F, Mth.m_14116_(x * x + y * y));
            // The tip extends outward by length, then leans left by 0.30 × length and up by 0.10 ×
            // length; at p = 0 the length is 0.22 × 1.15 = 0.253.
            float tipX = x * (1F + length * n) - 0.30F * length;
            float tipY = y * (1F + length * n) + 0.10F * length;
            float width = 0.055F * (0.5F + 0.5F * Mth.m_14031_(p * 3.1415927F));
            vertex(b, matrix, x - width, y - width * 0.4F, z, 10, 8, 11, alpha);
            vertex(b, matrix, x + width, y + width * 0.4F, z, 10, 8, 11, alpha);
            // The two tip vertices coincide, turning each quad into a tapering triangle that fades
            // to alpha 0.
            vertex(b, matrix, tipX, tipY, z, 10, 8, 11, 0);
            vertex(b, matrix, tipX, tipY, z, 10, 8, 11, 0);
        }
        end(b);
    }

    private static void renderSpecular(Matrix4f matrix, float time, float opacity) {
        BufferBuilder b = begin();
        float z = 0.19999999F;
        float drift = Mth.m_14031_(time * 0.045F) * 0.08F;
        // The highlight peaks at 38% of the layer alpha; opacity 1 gives round(255 × 0.38) = 97.
        int core = Math.round(alpha(opacity) * 0.38F);
        float centerX = 0.72F + drift;
        float centerY = 0.62F;
        float halfX = 1.35F;
        float halfY = 0.68F;
        float tilt = 0.20F;
        // Two quads share the bright diagonal from the lower-left to the upper-right corner and
        // fade to 0 at copies shifted up and down by tilt, giving a soft streak.
        vertex(b, matrix, centerX - halfX, centerY - halfY + tilt, z, 255, 255, 255, 0);
        vertex(b, matrix, centerX + halfX, centerY + halfY + tilt, z, 255, 255, 255, 0);
        vertex(b, matrix, centerX + halfX, centerY + halfY, z, 255, 255, 255, core);
        vertex(b, matrix, centerX - halfX, centerY - halfY, z, 255, 255, 255, core);
        vertex(b, matrix, centerX - halfX, centerY - halfY, z, 255, 255, 255, core);
        vertex(b, matrix, centerX + halfX, centerY + halfY, z, 255, 255, 255, core);
        vertex(b, matrix, centerX + halfX, centerY + halfY - tilt, z, 255, 255, 255, 0);
        vertex(b, matrix, centerX - halfX, centerY - halfY - tilt, z, 255, 255, 255, 0);
        end(b);
    }

    static void renderVoid(Matrix4f matrix, Vec3 cameraLocal, float opacity) {
        if (opacity <= 0.002F) return;
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.depthMask(false);
        RenderSystem.disableCull();
        RenderSystem.setShader(GameRenderer::m_172811_);
        BufferBuilder b = begin();
        // Places the backdrop 120 units beyond the camera's local z, so it follows the camera
        // along that axis.
        float z = (float) cameraLocal.f_82481_ - 120F;
        float size = 320F;
        int alpha = alpha(opacity);
        // The top edge is dark red and the bottom edge near black.
        vertex(b, matrix, -size, size, z, 38, 2, 4, alpha);
        vertex(b, matrix, size, size, z, 30, 2, 3, alpha);
        vertex(b, matrix, size, -size, z, 4, 0, 1, alpha);
        vertex(b, matrix, -size, -size, z, 5, 0, 1, alpha);
        end(b);
        RenderSystem.enableCull();
        RenderSystem.depthMask(true);
    }

    static ResourceLocation resolveSkin(Entity caster) {
        if (caster instanceof AbstractClientPlayer player) return player.m_108560_();
        // Non-player entities get a default skin chosen from their UUID.
        if (caster != null) return DefaultPlayerSkin.m_118627_(caster.m_20148_());
        AbstractClientPlayer local = Minecraft.m_91087_().f_91074_;
        // With no caster and no local player, the default skin for a fixed UUID is used.
        return local != null ? local.m_108560_() : DefaultPlayerSkin.m_118627_(new UUID(0L, 0L));
    }

    private static float corner(float x) {
        return Mth.m_14036_(Math.abs(x) / EYE_HALF_WIDTH, 0F, 1F);
    }

    private static float upperFactor(float y) {
        return Mth.m_14036_(y / Math.max(0.0001F, EYE_UP * 0.55F), 0F, 1F);
    }

    /**
     * Every begin() must be matched by end() before another pass begins, because all passes fill
     * the same Tesselator buffer.
     */
    private static BufferBuilder begin() {
        BufferBuilder b = Tesselator.m_85913_().m_85915_();
        b.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);
        return b;
    }

    private static void end(BufferBuilder b) {
        BufferUploader.m_231202_(b.m_231175_());
    }

    private static int alpha(float opacity) {
        // For example, opacity 0.5 gives round(127.5) = 128; the result is bounded to 0 to 255.
        return Mth.m_14045_(Math.round(opacity * 255F), 0, 255);
    }

    private static void vertex(BufferBuilder b, Matrix4f matrix, float x, float y, float z,
                               int r, int g, int bb, int alpha) {
        // Adds EYE_Y, so callers pass eye-local y, and bounds each colour channel to 0 to 255.
        b.m_252986_(matrix, x, EYE_Y + y, z)
                .m_6122_(Mth.m_14045_(r, 0, 255), Mth.m_14045_(g, 0, 255), Mth.m_14045_(bb, 0, 255), Mth.m_14045_(alpha, 0, 255))
                .m_5752_();
    }

    private ShisuiEyeStage() {
    }
}
