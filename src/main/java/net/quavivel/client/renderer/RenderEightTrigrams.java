/*
 * Draws a flat seal lying level at the entity's feet at a fixed brightness. A small centre square
 * cut from the middle of the texture spins while an opening factor climbs from 0 to 1 over 60
 * ticks. After that, the whole texture on a far larger square fades in over 20 more ticks.
 * drawHorizontalQuad writes one square in the current pose, and vertex writes each corner.
 */
package net.quavivel.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.quavivel.entity.EntityEightTrigrams;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

public class RenderEightTrigrams extends EntityRenderer<EntityEightTrigrams.EC> {

    private static final ResourceLocation TEXTURE = new ResourceLocation("quavivel", "textures/eight_trigrams_clean.png");
    private static final float MAIN_U0 = 0.0f;
    private static final float MAIN_U1 = 1.0f;
    private static final float MAIN_V0 = 0.0f;
    private static final float MAIN_V1 = 1.0f;
    /**
     * The centre bounds are symmetric about 0.5, so they select a centred square about 0.238 of
     * the texture wide and high.
     */
    private static final float TAIJI_U0 = 0.38085938f;
    private static final float TAIJI_U1 = 0.6191406f;
    private static final float TAIJI_V0 = 0.38085938f;
    private static final float TAIJI_V1 = 0.6191406f;

    public RenderEightTrigrams(EntityRendererProvider.Context manager) {
        super(manager);
    }

    @Override
    public boolean m_5523_(EntityEightTrigrams.EC entity, Frustum camera, double camX, double camY, double camZ) {
        // Ignores the frustum and camera position and always answers true.
        return true;
    }

    @Override
    public void m_7392_(EntityEightTrigrams.EC entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        float age = entity.f_19797_ + partialTicks;
        // The opening factor rises linearly and is capped at 1: age 30 gives 0.5, and any age from
        // 60 on gives 1.
        float open = Math.min(age / 60.0f, 1.0f);
        // A fixed value replaces packedLight, so the seal's brightness does not follow the light
        // at its position.
        int light = 15728880;
        VertexConsumer vc = buffer.m_6299_(NarutoRenderTypes.sealCutoutNoCull(TEXTURE));

        poseStack.m_85836_();
        poseStack.m_85837_(0.0d, 0.0125d, 0.0d);
        // This inner push confines the spin to the centre square, so the large square drawn after
        // the matching pop is not rotated.
        poseStack.m_85836_();
        // The spin rises and then winds back: age 30 gives 30 × 0.75 × 0.075 = 1.6875. At age 60,
        // 1 − open² is 0, so the centre ends at its starting angle.
        float spin = age * (1.0f - open * open) * 0.075f;
        poseStack.m_252781_(Axis.f_252436_.m_252961_(spin));
        drawHorizontalQuad(poseStack, vc, 2.0f, TAIJI_U0, TAIJI_V0, TAIJI_U1, TAIJI_V1, 1.0f, light);
        poseStack.m_85849_();

        if (open >= 1.0f) {
            // Fades in after opening: age 60 gives 0, age 70 gives 0.5, and age 80 or later gives
            // 1.
            float alpha = Mth.m_14036_((age - 60.0f) / 20.0f, 0.0f, 1.0f);
            drawHorizontalQuad(poseStack, vc, 8.0f, MAIN_U0, MAIN_V0, MAIN_U1, MAIN_V1, alpha, light);
        }

        poseStack.m_85849_();
        super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
    }

    /**
     * Writes the square twice, the second time with reversed corner order and a downward normal,
     * so each side has its own winding and normal. half is half the side, so 2 gives a 4 × 4
     * square and 8 gives 16 × 16.
     */
    private static void drawHorizontalQuad(PoseStack poseStack, VertexConsumer vc, float half, float u0, float v0, float u1, float v1, float alpha, int light) {
        PoseStack.Pose pose = poseStack.m_85850_();
        Matrix4f matrix = pose.m_252922_();
        Matrix3f normal = pose.m_252943_();
        // Clamped before scaling, so 0.5 gives 127, because the cast truncates 127.5.
        int vertexAlpha = (int)(255.0f * Mth.m_14036_(alpha, 0.0f, 1.0f));
        vertex(vc, matrix, normal, -half, 0.0f, -half, u0, v0, vertexAlpha, light, 0.0f, 1.0f, 0.0f);
        vertex(vc, matrix, normal, -half, 0.0f, half, u0, v1, vertexAlpha, light, 0.0f, 1.0f, 0.0f);
        vertex(vc, matrix, normal, half, 0.0f, half, u1, v1, vertexAlpha, light, 0.0f, 1.0f, 0.0f);
        vertex(vc, matrix, normal, half, 0.0f, -half, u1, v0, vertexAlpha, light, 0.0f, 1.0f, 0.0f);
        vertex(vc, matrix, normal, -half, 0.0f, -half, u0, v0, vertexAlpha, light, 0.0f, -1.0f, 0.0f);
        vertex(vc, matrix, normal, half, 0.0f, -half, u1, v0, vertexAlpha, light, 0.0f, -1.0f, 0.0f);
        vertex(vc, matrix, normal, half, 0.0f, half, u1, v1, vertexAlpha, light, 0.0f, -1.0f, 0.0f);
        vertex(vc, matrix, normal, -half, 0.0f, half, u0, v1, vertexAlpha, light, 0.0f, -1.0f, 0.0f);
    }

    private static void vertex(VertexConsumer vc, Matrix4f matrix, Matrix3f normal, float x, float y, float z, float u, float v, int alpha, int light, float nx, float ny, float nz) {
        vc.m_252986_(matrix, x, y, z).m_6122_(255, 255, 255, alpha).m_7421_(u, v).m_86008_(OverlayTexture.f_118083_).m_85969_(light).m_252939_(normal, nx, ny, nz).m_5752_();
    }

    @Override
    public ResourceLocation m_5478_(EntityEightTrigrams.EC entity) {
        return TEXTURE;
    }
}
