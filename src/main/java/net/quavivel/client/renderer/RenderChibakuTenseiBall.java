/*
 * Draws a dark, nearly unlit sphere as the core of EntityChibakuTenseiBall.EntityCustom. The
 * exception is the large planetary devastation profile, where only the base renderer runs. The
 * radius comes from the entity scale and is capped by the profile's visualCoreMaxRadius. The
 * sphere is built from 40 latitude stacks by 80 longitude slices of quads, and each vertex is
 * shaded by a weak top-lit term plus a rim term. The renderer casts no shadow.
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
import net.minecraft.util.Mth;
import net.quavivel.entity.EntityChibakuTenseiBall;
import net.quavivel.entity.gravity.GravityMassProfiles;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

public class RenderChibakuTenseiBall extends EntityRenderer<EntityChibakuTenseiBall.EntityCustom> {

    private static final ResourceLocation SOLID_WHITE =
            new ResourceLocation("quavivel", "textures/white_square.png");

    /**
     * Stacks divide the polar angle from 0 to π and slices divide the full turn. Each frame emits
     * 40 × 80 = 3200 quads, which is 12800 vertices.
     */
    private static final int CORE_STACKS = 40;
    private static final int CORE_SLICES = 80;
    /**
     * Turns entity scale into radius; for example, scale 50 gives 2.1 blocks.
     */
    private static final float VISUAL_SCALE_FACTOR = 0.042F;

    public RenderChibakuTenseiBall(EntityRendererProvider.Context context) {
        super(context);

        this.f_114477_ = 0.0F;
    }

    @Override
    public void m_7392_(EntityChibakuTenseiBall.EntityCustom entity, float yaw, float partialTicks,
                        PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        // 大玉はここではコア球を描かない。
        if (GravityMassProfiles.PLANETARY_DEVASTATION_LARGE.id.equals(entity.getProfileId())) {
            // Returning here skips the push/pop pair entirely, while the base renderer still runs.
            super.m_7392_(entity, yaw, partialTicks, poseStack, buffer, packedLight);
            return;
        }

        float rawScale = entity.getEntityScale();
        // Scale 10 gives 0.42, which is raised to 0.9. Scale 100 gives 4.2, which is then limited
        // by the profile's maximum.
        float radius = Mth.m_14036_(rawScale * VISUAL_SCALE_FACTOR, 0.9F,
                entity.getProfile().visualCoreMaxRadius);

        // The push scopes the lift of rawScale × 0.125 (4 blocks at scale 32), so super receives
        // the unshifted pose.
        poseStack.m_85836_();

        // 当たり判定を変えずに、見た目だけ少し浮かせる。
        poseStack.m_85837_(0.0D, (double) rawScale * 0.125D, 0.0D);

        // Binds the white texture, so only the vertex colors set the sphere's darkness.
        VertexConsumer consumer = buffer.m_6299_(RenderType.m_110446_(m_5478_(entity)));
        renderMatteCoreSphere(poseStack, consumer, radius);

        poseStack.m_85849_();

        super.m_7392_(entity, yaw, partialTicks, poseStack, buffer, packedLight);
    }

    private static void renderMatteCoreSphere(PoseStack poseStack, VertexConsumer consumer,
                                              float radius) {
        // Both matrices are read once and reused for every quad, because the pose does not change
        // while the sphere is emitted.
        PoseStack.Pose pose = poseStack.m_85850_();
        Matrix4f matrix = pose.m_252922_();
        Matrix3f normalMatrix = pose.m_252943_();

        for (int stack = 0; stack < CORE_STACKS; stack++) {
            // Stack 0 starts at phi 0, the +y pole, and the last stack ends at π, the −y pole.
            float phi0 = (float) Math.PI * stack / CORE_STACKS;
            float phi1 = (float) Math.PI * (stack + 1) / CORE_STACKS;

            for (int slice = 0; slice < CORE_SLICES; slice++) {
                float theta0 = (float) (Math.PI * 2.0D * slice / CORE_SLICES);
                float theta1 = (float) (Math.PI * 2.0D * (slice + 1) / CORE_SLICES);

                sphereQuad(consumer, matrix, normalMatrix, radius, phi0, phi1,
                        theta0, theta1);
            }
        }
    }

    private static void sphereQuad(VertexConsumer consumer, Matrix4f matrix, Matrix3f normalMatrix,
                                   float radius, float phi0, float phi1,
                                   float theta0, float theta1) {
        // Corners go phi0→phi1 along theta0 and then back along theta1, keeping one winding per
        // quad. At the poles sin(phi) is 0, so two corners coincide and the quad collapses to a
        // triangle.
        CoreVertex v1 = CoreVertex.of(radius, phi0, theta0);
        CoreVertex v2 = CoreVertex.of(radius, phi1, theta0);
        CoreVertex v3 = CoreVertex.of(radius, phi1, theta1);
        CoreVertex v4 = CoreVertex.of(radius, phi0, theta1);

        coreVertex(consumer, matrix, normalMatrix, v1, theta0, phi0);
        coreVertex(consumer, matrix, normalMatrix, v2, theta0, phi1);
        coreVertex(consumer, matrix, normalMatrix, v3, theta1, phi1);
        coreVertex(consumer, matrix, normalMatrix, v4, theta1, phi0);
    }

    private static void coreVertex(VertexConsumer consumer, Matrix4f matrix, Matrix3f normalMatrix,
                                   CoreVertex p, float theta, float phi) {
        // 濃い影色のみ。擬似ライティングは弱く、ほぼ無光沢。
        float diffuse = (p.ny + 1.0F) * 0.5F;
        // The horizontal length of the normal: 1 on the equator and 0 at the poles.
        float rim = Mth.m_14116_(p.nx * p.nx + p.nz * p.nz);

        // The equator gives 3 + 4.5 + 4 = 11, the top pole 3 + 9 = 12, and the bottom pole 3.
        // Every shade stays a few steps above black out of 255, and the clamp to 3..18 bounds it.
        int shade = (int) (3.0F + diffuse * 9.0F + rim * 4.0F);
        shade = Mth.m_14045_(shade, 3, 18);

        // Theta maps to u and phi to v, both in 0..1. Packed light 15728880 is full block and sky
        // light, so world lighting does not change the precomputed shade.
        consumer.m_252986_(matrix, p.x, p.y, p.z)
                .m_6122_(shade, shade, shade, 255)
                .m_7421_(theta / (float) (Math.PI * 2.0D), phi / (float) Math.PI)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(15728880)
                .m_252939_(normalMatrix, p.nx, p.ny, p.nz)
                .m_5752_();
    }

    /**
     * A point on the unit sphere scaled by radius, kept together with its unit normal for
     * lighting.
     */
    private static final class CoreVertex {
        final float x;
        final float y;
        final float z;
        final float nx;
        final float ny;
        final float nz;

        private CoreVertex(float x, float y, float z, float nx, float ny, float nz) {
            this.x = x;
            this.y = y;
            this.z = z;
            this.nx = nx;
            this.ny = ny;
            this.nz = nz;
        }

        /**
         * Phi is measured from +y and theta runs around y. For example, phi π/2 with theta 0 gives
         * normal (1, 0, 0) and position (radius, 0, 0).
         */
        static CoreVertex of(float radius, float phi, float theta) {
            float sinPhi = Mth.m_14031_(phi);
            float nx = sinPhi * Mth.m_14089_(theta);
            float ny = Mth.m_14089_(phi);
            float nz = sinPhi * Mth.m_14031_(theta);
            return new CoreVertex(nx * radius, ny * radius, nz * radius, nx, ny, nz);
        }
    }

    @Override
    public ResourceLocation m_5478_(EntityChibakuTenseiBall.EntityCustom entity) {
        // A plain white texture lets the vertex colors alone decide the core's color.
        return SOLID_WHITE;
    }
}
