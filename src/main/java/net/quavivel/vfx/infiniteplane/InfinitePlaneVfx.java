/*
 * Draws a backdrop centred on the camera in one quad batch: a square floor and ceiling, up to two
 * line grids just above the floor, and a 64-sided cylindrical wall with a vertical color gradient.
 * render sets render state, then queues every quad into one buffer through quad, gradientQuad and
 * vertex. It uploads the buffer and restores state in a finally block. Strength scales every
 * alpha, and near zero it skips drawing.
 */
package net.quavivel.vfx.infiniteplane;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

public final class InfinitePlaneVfx {
    /**
     * Number of flat panels approximating the circular wall.
     */
    private static final int HORIZON_SEGMENTS = 64;

    private InfinitePlaneVfx() {}

    /**
     * The room follows the camera's X and Z only; its heights come from the profile alone.
     */
    public static void render(PoseStack pose, Vec3 localCamera, InfinitePlaneProfile profile, float strength) {
        if (pose == null || localCamera == null || profile == null) return;
        float alpha = Mth.m_14036_(strength, 0.0f, 1.0f);
        if (alpha <= 0.001f) return;

        float cx = (float) localCamera.f_82479_;
        float cz = (float) localCamera.f_82481_;
        float far = profile.horizonRadius();
        float floor = profile.floorY();
        Matrix4f matrix = pose.m_85850_().m_252922_();
        RenderSystem.enableDepthTest();
        RenderSystem.depthMask(true);
        // Culling is off so the floor, ceiling and wall faces show from either side.
        RenderSystem.disableCull();
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShader(GameRenderer::m_172811_);

        try {
            BufferBuilder builder = Tesselator.m_85913_().m_85915_();
            // Each primitive is a four-vertex quad, matching the four vertex calls made per quad
            // below.
            builder.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);

            // Floor and ceiling are squares of half-width horizonRadius; the ceiling lists its
            // corners in reverse order.
            quad(builder, matrix, cx - far, floor, cz - far, cx + far, floor, cz - far, cx + far, floor, cz + far, cx - far, floor, cz + far, profile.floorColor(), alpha(255, alpha));
            quad(builder, matrix, cx - far, profile.ceilingY(), cz + far, cx + far, profile.ceilingY(), cz + far, cx + far, profile.ceilingY(), cz - far, cx - far, profile.ceilingY(), cz - far, profile.ceilingColor(), alpha(255, alpha));

            if (profile.nearGridOpacity() > 0.001f) {
                // Grids sit just above the floor (0.012 near, 0.008 mid) so they win the depth
                // test; near lines are thinner (0.026 half-width) and reach alpha 105, against 62
                // for mid.
                renderGrid(builder, matrix, cx, cz, floor + 0.012f, profile.nearRadius(), profile.nearCell(), 0.026f, profile.nearGridColor(), alpha(Math.round(105.0f * profile.nearGridOpacity()), alpha));
            }
            if (profile.midGridOpacity() > 0.001f) {
                renderGrid(builder, matrix, cx, cz, floor + 0.008f, profile.midRadius(), profile.midCell(), 0.045f, profile.midGridColor(), alpha(Math.round(62.0f * profile.midGridOpacity()), alpha));
            }

            // Cylindrical horizon wall from the floor up to the ceiling
            for (int i = 0; i < HORIZON_SEGMENTS; i++) {
                // Angles step by 2π/64; the wall circle of radius horizonRadius fits inside the
                // floor square, whose corners reach past it.
                float a0 = 6.2831855f * i / HORIZON_SEGMENTS;
                float a1 = 6.2831855f * (i + 1) / HORIZON_SEGMENTS;
                float x0 = cx + Mth.m_14089_(a0) * far;
                float z0 = cz + Mth.m_14031_(a0) * far;
                float x1 = cx + Mth.m_14089_(a1) * far;
                float z1 = cz + Mth.m_14031_(a1) * far;
                // Bottom corners take horizonBottomColor and top corners horizonTopColor, so each
                // panel blends vertically.
                gradientQuad(
                    builder, matrix,
                    x0, floor, z0, x1, floor, z1,
                    x1, profile.ceilingY(), z1, x0, profile.ceilingY(), z0,
                    profile.horizonBottomColor(), profile.horizonTopColor(), alpha(255, alpha)
                );
            }

            // Ends the batch and draws all queued quads at once.
            BufferUploader.m_231202_(builder.m_231175_());
        } finally {
            // Runs even if building throws, leaving blending off and culling back on.
            RenderSystem.depthMask(true);
            RenderSystem.disableBlend();
            RenderSystem.enableCull();
            RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
        }
    }

    /**
     * Lays 2n+1 lines along each axis, where n = ceil(radius / cell), each a thin flat quad
     * spanning the whole grid; e.g. radius 18 and cell 2.25 give n = 8 and 17 lines per axis
     * reaching ±18.
     */
    private static void renderGrid(
        BufferBuilder builder,
        Matrix4f matrix,
        float cameraX,
        float cameraZ,
        float y,
        float radius,
        float cell,
        float halfWidth,
        int color,
        int alpha
    ) {
        // Snap the grid origin to whole cells so the lines stay fixed while the camera moves
        float originX = (float) Math.floor(cameraX / cell) * cell;
        float originZ = (float) Math.floor(cameraZ / cell) * cell;
        int lines = Mth.m_14167_(radius / cell);
        // Rounding n up makes the grid reach at or slightly past radius.
        float extent = lines * cell;
        for (int i = -lines; i <= lines; i++) {
            float offset = i * cell;
            float x = originX + offset;
            float z = originZ + offset;
            // A line running along Z at x, then one running along X at z.
            quad(builder, matrix, x - halfWidth, y, originZ - extent, x + halfWidth, y, originZ - extent, x + halfWidth, y, originZ + extent, x - halfWidth, y, originZ + extent, color, alpha);
            quad(builder, matrix, originX - extent, y, z - halfWidth, originX + extent, y, z - halfWidth, originX + extent, y, z + halfWidth, originX - extent, y, z + halfWidth, color, alpha);
        }
    }

    /**
     * The first two vertices take bottomColor and the last two topColor, so callers list the
     * bottom edge first.
     */
    private static void gradientQuad(
        BufferBuilder builder,
        Matrix4f matrix,
        float x1,
        float y1,
        float z1,
        float x2,
        float y2,
        float z2,
        float x3,
        float y3,
        float z3,
        float x4,
        float y4,
        float z4,
        int bottomColor,
        int topColor,
        int alpha
    ) {
        vertex(builder, matrix, x1, y1, z1, bottomColor, alpha);
        vertex(builder, matrix, x2, y2, z2, bottomColor, alpha);
        vertex(builder, matrix, x3, y3, z3, topColor, alpha);
        vertex(builder, matrix, x4, y4, z4, topColor, alpha);
    }

    private static void quad(
        BufferBuilder builder,
        Matrix4f matrix,
        float x1,
        float y1,
        float z1,
        float x2,
        float y2,
        float z2,
        float x3,
        float y3,
        float z3,
        float x4,
        float y4,
        float z4,
        int color,
        int alpha
    ) {
        vertex(builder, matrix, x1, y1, z1, color, alpha);
        vertex(builder, matrix, x2, y2, z2, color, alpha);
        vertex(builder, matrix, x3, y3, z3, color, alpha);
        vertex(builder, matrix, x4, y4, z4, color, alpha);
    }

    private static void vertex(BufferBuilder builder, Matrix4f matrix, float x, float y, float z, int color, int alpha) {
        // Splits 0xRRGGBB into channels; any bits above the low 24 are ignored and alpha is passed
        // in separately.
        builder.m_252986_(matrix, x, y, z).m_6122_((color >> 16) & 255, (color >> 8) & 255, color & 255, alpha).m_5752_();
    }

    /**
     * Scales an authored 0-255 alpha by strength and clamps it; e.g. 105 at strength 0.5 gives 53.
     */
    private static int alpha(int authored, float strength) {
        return Mth.m_14045_(Math.round(authored * strength), 0, 255);
    }
}
