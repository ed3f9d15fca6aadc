/*
 * Draws a sealing formation as a flat textured square on the ground that grows with the entity's
 * formation progress, with a three-tier table of plain shaded boxes at its centre; both fade in
 * over the entity's first 45 ticks. All geometry is written by hand: quad emits the upward-facing
 * ground square, cuboid builds six faces from two corners, face writes four vertices with one
 * colour and normal, and vertex writes a single vertex. Both layers use the same texture and the
 * FULL_BRIGHT light.
 */
package net.quavivel.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.quavivel.entity.EntitySealing;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

public class RenderSealing extends EntityRenderer<EntitySealing.EC> {

    private static final ResourceLocation TEXTURE =
            new ResourceLocation("quavivel", "textures/sealing_circle.png");
    /**
     * This packed light goes on every vertex in place of the light passed to render, so neither
     * the circle nor the table darkens in shadow.
     */
    private static final int FULL_BRIGHT = 15728880;
    private static final float ATLAS_W = 64f;
    private static final float ATLAS_H = 16f;
    /**
     * UV bounds of the seal picture: the 16-pixel column from x=16 to x=32 of a 64x16 sheet,
     * giving u from 0.25 to 0.5 over the full height.
     */
    private static final float SEAL_U0 = 16f / ATLAS_W;
    private static final float SEAL_U1 = 32f / ATLAS_W;
    private static final float SEAL_V0 = 0f / ATLAS_H;
    private static final float SEAL_V1 = 16f / ATLAS_H;

    public RenderSealing(EntityRendererProvider.Context context) {
        super(context);
        this.f_114477_ = 0f;
    }

    @Override
    public void m_7392_(EntitySealing.EC entity, float entityYaw, float partialTicks, PoseStack poseStack,
                        MultiBufferSource buffer, int packedLight) {
        float progress = entity.getFormationProgress(partialTicks);
        // Alpha rises linearly with age and reaches 1 at 45 ticks, so at age 9 it is 0.2. The
        // circle and the table share this value.
        float fadeAlpha = Math.min((entity.f_19797_ + partialTicks) / 45f, 1f);
        // Half-width in blocks: with progress 1 the square is 13.6 blocks across, and with
        // progress 0.5 it is 6.8.
        float seal_half = 6.8f * progress;
        // The circle is skipped while it is nearly zero-sized, which is a progress below about
        // 0.0074 (0.05/6.8).
        if (seal_half > 0.05f) {
            poseStack.m_85836_();
            // Lifts the circle 0.015 above the entity's origin plane so it does not share a height
            // with a surface lying exactly there.
            poseStack.m_85837_(0, 0.015, 0);
            PoseStack.Pose pose = poseStack.m_85850_();
            VertexConsumer sv = buffer.m_6299_(RenderType.m_110473_(TEXTURE));
            quad(sv, pose.m_252922_(), pose.m_252943_(),
                    FULL_BRIGHT, -seal_half, -seal_half, seal_half, seal_half,
                    SEAL_U0, SEAL_V0, SEAL_U1, SEAL_V1, fadeAlpha);
            poseStack.m_85849_();
        }
        // The table gets its own push and pop with no transform, so it stays unscaled and at the
        // origin whatever size the circle has.
        poseStack.m_85836_();
        PoseStack.Pose tablePose = poseStack.m_85850_();
        VertexConsumer tableVc = buffer.m_6299_(RenderType.m_110473_(TEXTURE));
        renderTable(tableVc, tablePose.m_252922_(), tablePose.m_252943_(), FULL_BRIGHT, fadeAlpha);
        poseStack.m_85849_();
        super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
    }

    private static void renderTable(VertexConsumer vc, Matrix4f mat, Matrix3f nor, int light, float alpha) {
        // Tints from 0 to 255 for legs, top and panel: pale grey, lighter grey and brown.
        int legR = 176, legG = 176, legB = 170;
        int topR = 215, topG = 215, topB = 208;
        int panelR = 120, panelG = 104, panelB = 64;

        // Three stacked boxes: a 2.6-wide base from y 0 to 0.82, a wider 2.9 slab up to 1.02, and
        // a narrower 2.2 panel up to 1.10, each resting exactly on the one below.
        cuboid(vc, mat, nor, light, -1.30f, 0.00f, -1.30f, 1.30f, 0.82f, 1.30f, legR, legG, legB, alpha);
        cuboid(vc, mat, nor, light, -1.45f, 0.82f, -1.45f, 1.45f, 1.02f, 1.45f, topR, topG, topB, alpha);
        cuboid(vc, mat, nor, light, -1.10f, 1.02f, -1.10f, 1.10f, 1.10f, 1.10f, panelR, panelG, panelB, alpha);
    }

    private static void quad(VertexConsumer vc, Matrix4f mat, Matrix3f nor, int light,
                             float minX, float minZ, float maxX, float maxZ,
                             float u0, float v0, float u1, float v1,
                             float alpha) {
        // Corners run minX/minZ, minX/maxZ, maxX/maxZ, maxX/minZ, all at y 0 with an upward
        // normal; u follows X and v follows Z.
        vertex(vc, mat, nor, light, minX, 0f, minZ, u0, v0, alpha, 255, 255, 255, 0f, 1f, 0f);
        vertex(vc, mat, nor, light, minX, 0f, maxZ, u0, v1, alpha, 255, 255, 255, 0f, 1f, 0f);
        vertex(vc, mat, nor, light, maxX, 0f, maxZ, u1, v1, alpha, 255, 255, 255, 0f, 1f, 0f);
        vertex(vc, mat, nor, light, maxX, 0f, minZ, u1, v0, alpha, 255, 255, 255, 0f, 1f, 0f);
    }

    private static void cuboid(VertexConsumer vc, Matrix4f mat, Matrix3f nor, int light,
                               float minX, float minY, float minZ, float maxX, float maxY, float maxZ,
                               int r, int g, int b, float alpha) {
        // Every vertex of every box uses this one texture point, so a face shows no texture
        // detail, only that texel multiplied by the face tint.
        float u0 = 4f / 64f;
        float v0 = 2f / 16f;

        // Shading is faked per face: the top gets the full tint, the bottom 3/4, the -Z and +Z
        // sides 4/5, and the -X and +X sides 7/10. Integer division truncates, so 215*4/5 = 172
        // and 176*7/10 = 123.
        face(vc, mat, nor, light, r, g, b, alpha, u0, v0,
                minX, maxY, minZ, maxX, maxY, minZ, maxX, maxY, maxZ, minX, maxY, maxZ, 0f, 1f, 0f);
        face(vc, mat, nor, light, r * 3 / 4, g * 3 / 4, b * 3 / 4, alpha, u0, v0,
                minX, minY, maxZ, maxX, minY, maxZ, maxX, minY, minZ, minX, minY, minZ, 0f, -1f, 0f);
        face(vc, mat, nor, light, r * 4 / 5, g * 4 / 5, b * 4 / 5, alpha, u0, v0,
                minX, minY, minZ, maxX, minY, minZ, maxX, maxY, minZ, minX, maxY, minZ, 0f, 0f, -1f);
        face(vc, mat, nor, light, r * 4 / 5, g * 4 / 5, b * 4 / 5, alpha, u0, v0,
                maxX, minY, maxZ, minX, minY, maxZ, minX, maxY, maxZ, maxX, maxY, maxZ, 0f, 0f, 1f);
        face(vc, mat, nor, light, r * 7 / 10, g * 7 / 10, b * 7 / 10, alpha, u0, v0,
                minX, minY, maxZ, minX, minY, minZ, minX, maxY, minZ, minX, maxY, maxZ, -1f, 0f, 0f);
        face(vc, mat, nor, light, r * 7 / 10, g * 7 / 10, b * 7 / 10, alpha, u0, v0,
                maxX, minY, minZ, maxX, minY, maxZ, maxX, maxY, maxZ, maxX, maxY, minZ, 1f, 0f, 0f);
    }

    private static void face(VertexConsumer vc, Matrix4f mat, Matrix3f nor, int light,
                             int r, int g, int b, float alpha, float u, float v,
                             float x1, float y1, float z1,
                             float x2, float y2, float z2,
                             float x3, float y3, float z3,
                             float x4, float y4, float z4,
                             float nx, float ny, float nz) {
        // All four corners share one colour, normal and UV, so the face is flat shaded.
        vertex(vc, mat, nor, light, x1, y1, z1, u, v, alpha, r, g, b, nx, ny, nz);
        vertex(vc, mat, nor, light, x2, y2, z2, u, v, alpha, r, g, b, nx, ny, nz);
        vertex(vc, mat, nor, light, x3, y3, z3, u, v, alpha, r, g, b, nx, ny, nz);
        vertex(vc, mat, nor, light, x4, y4, z4, u, v, alpha, r, g, b, nx, ny, nz);
    }

    private static void vertex(VertexConsumer vc, Matrix4f mat, Matrix3f nor, int light,
                               float x, float y, float z, float u, float v, float alpha,
                               int r, int g, int b, float nx, float ny, float nz) {
        // Alpha is converted to 0..255 by truncation, so 0.5 becomes 127 and 1.0 becomes 255.
        vc.m_252986_(mat, x, y, z)
                .m_6122_(r, g, b, (int) (alpha * 255f))
                .m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(light)
                .m_252939_(nor, nx, ny, nz)
                .m_5752_();
    }

    @Override
    public ResourceLocation m_5478_(EntitySealing.EC entity) {
        return TEXTURE;
    }
}
