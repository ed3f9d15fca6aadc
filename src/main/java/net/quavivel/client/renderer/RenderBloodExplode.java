/*
 * Draws the blood explosion as three nested textured spheres that grow with the entity's progress.
 * Nothing is drawn until the entity reports that it is activated. renderSphere builds each sphere
 * from a latitude/longitude grid of SpherePoint positions and normals, and vertex writes each
 * point with the current pose matrices. All three spheres share one pose scale of 12.8 times
 * progress, and the last one is drawn after a further halving. m_5523_ returns true for every
 * entity and camera.
 */
package net.quavivel.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.quavivel.entity.EntityBloodExplode;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

public class RenderBloodExplode extends EntityRenderer<EntityBloodExplode.EC> {
    private static final ResourceLocation BLOOD_SPHERE =
            new ResourceLocation("quavivel", "textures/blood_human_sphere.png");
    private static final ResourceLocation WHITE_SPHERE =
            new ResourceLocation("quavivel", "textures/white_sphere.png");
    /**
     * Grid resolution: 12 bands from pole to pole and 24 around, so each sphere has 288 cells of 8
     * vertices each.
     */
    private static final int SPHERE_STACKS = 12;
    private static final int SPHERE_SLICES = 24;

    public RenderBloodExplode(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public boolean m_5523_(EntityBloodExplode.EC entity, Frustum camera, double camX, double camY, double camZ) {
        return true;
    }

    @Override
    public void m_7392_(EntityBloodExplode.EC entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        if (!entity.isActivated()) {
            return;
        }
        float progress = entity.getGrowProgress(partialTicks);
        // The spheres have radius 0.5, so the drawn radius is 6.4 times progress; at progress 0.5
        // that is 3.2.
        float scale = 12.8f * progress;
        // A positive packedLight is used as given; zero or a negative value falls back to
        // 15728880.
        int light = packedLight > 0 ? packedLight : 15728880;

        poseStack.m_85836_();
        poseStack.m_85841_(scale, scale, scale);

        // Outer blood sphere. Red and green rise with progress and are clamped to 255 and 64; at
        // progress 0.5 they are 127 and 32, with blue 0 and alpha 255.
        renderSphere(poseStack,
                buffer.m_6299_(RenderType.m_110473_(BLOOD_SPHERE)),
                0.5f, Mth.m_14045_((int) (255f * progress), 0, 255),
                Mth.m_14045_((int) (64f * progress), 0, 64),
                0, 255, light);

        // The white sphere sits just inside the blood sphere at radius 0.495. Its colour is fixed
        // at 51,0,51, and its alpha falls from 255 at progress 0 to 127 at progress 1, never below
        // 64.
        renderSphere(poseStack,
                buffer.m_6299_(RenderType.m_110473_(WHITE_SPHERE)),
                0.495f, 51, 0, 51,
                Mth.m_14045_((int) (255f - progress * 128f), 64, 255),
                light);

        // The halving stacks on the shared scale, so the third sphere has half the outer radius.
        // It uses RenderType.m_110502_, which takes no texture, with the same colour values as the
        // blood sphere.
        poseStack.m_85841_(0.5f, 0.5f, 0.5f);
        renderSphere(poseStack,
                buffer.m_6299_(RenderType.m_110502_()),
                0.5f, Mth.m_14045_((int) (255f * progress), 0, 255),
                Mth.m_14045_((int) (64f * progress), 0, 64),
                0, 255, light);
        poseStack.m_85849_();

        super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
    }

    /**
     * Stack index maps to phi, from -pi/2 upward over pi, and slice index maps to theta over a
     * full turn. u follows the slice and v follows the stack, so the texture wraps once around the
     * sphere and once from pole to pole.
     */
    private static void renderSphere(PoseStack poseStack, VertexConsumer vertex,
                                     float radius, int red, int green, int blue, int alpha, int packedLight) {
        PoseStack.Pose pose = poseStack.m_85850_();
        Matrix4f matrix = pose.m_252922_();
        Matrix3f normalMatrix = pose.m_252943_();
        for (int stack = 0; stack < SPHERE_STACKS; stack++) {
            float stackV0 = stack / (float) SPHERE_STACKS;
            float stackV1 = (stack + 1) / (float) SPHERE_STACKS;
            float phi0 = (float) (-Math.PI / 2d + Math.PI * stackV0);
            float phi1 = (float) (-Math.PI / 2d + Math.PI * stackV1);

            for (int slice = 0; slice < SPHERE_SLICES; slice++) {
                float sliceU0 = slice / (float) SPHERE_SLICES;
                float sliceU1 = (slice + 1) / (float) SPHERE_SLICES;
                float theta0 = (float) (Math.PI * 2d * sliceU0);
                float theta1 = (float) (Math.PI * 2d * sliceU1);

                SpherePoint p00 = SpherePoint.of(radius, phi0, theta0);
                SpherePoint p01 = SpherePoint.of(radius, phi1, theta0);
                SpherePoint p11 = SpherePoint.of(radius, phi1, theta1);
                SpherePoint p10 = SpherePoint.of(radius, phi0, theta1);

                // Each cell is written as four vertices in one winding order and then the same
                // four reversed, so the quad faces both inward and outward.
                vertex(vertex, matrix, normalMatrix, p00, red, green, blue, alpha, sliceU0, stackV0, packedLight);
                vertex(vertex, matrix, normalMatrix, p01, red, green, blue, alpha, sliceU0, stackV1, packedLight);
                vertex(vertex, matrix, normalMatrix, p11, red, green, blue, alpha, sliceU1, stackV1, packedLight);
                vertex(vertex, matrix, normalMatrix, p10, red, green, blue, alpha, sliceU1, stackV0, packedLight);

                vertex(vertex, matrix, normalMatrix, p10, red, green, blue, alpha, sliceU1, stackV0, packedLight);
                vertex(vertex, matrix, normalMatrix, p11, red, green, blue, alpha, sliceU1, stackV1, packedLight);
                vertex(vertex, matrix, normalMatrix, p01, red, green, blue, alpha, sliceU0, stackV1, packedLight);
                vertex(vertex, matrix, normalMatrix, p00, red, green, blue, alpha, sliceU0, stackV0, packedLight);
            }
        }
    }

    /**
     * The position goes through matrix and the normal through normalMatrix. Colour, uv,
     * OverlayTexture.f_118083_ and packedLight are written between them, and m_5752_ closes the
     * vertex.
     */
    private static void vertex(VertexConsumer vertex, Matrix4f matrix, Matrix3f normalMatrix,
                               SpherePoint point, int red, int green, int blue, int alpha,
                               float u, float v, int packedLight) {
        vertex.m_252986_(matrix, point.x, point.y, point.z)
                .m_6122_(red, green, blue, alpha)
                .m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(packedLight)
                .m_252939_(normalMatrix, point.nx, point.ny, point.nz)
                .m_5752_();
    }

    /**
     * Holds one point on the sphere surface together with its unit normal.
     */
    private static final class SpherePoint {
        private final float x;
        private final float y;
        private final float z;
        private final float nx;
        private final float ny;
        private final float nz;

        private SpherePoint(float x, float y, float z, float nx, float ny, float nz) {
            this.x = x;
            this.y = y;
            this.z = z;
            this.nx = nx;
            this.ny = ny;
            this.nz = nz;
        }

        private static SpherePoint of(float radius, float phi, float theta) {
            float nx = Mth.m_14089_(phi) * Mth.m_14031_(theta);
            float ny = Mth.m_14031_(phi);
            float nz = Mth.m_14089_(phi) * Mth.m_14089_(theta);
            // The position is the unit direction scaled by radius, so the stored normal equals the
            // position divided by radius and points away from the centre.
            return new SpherePoint(nx * radius, ny * radius, nz * radius, nx, ny, nz);
        }
    }

    @Override
    public ResourceLocation m_5478_(EntityBloodExplode.EC entity) {
        return BLOOD_SPHERE;
    }
}
