/*
 * Draws a projectile as a black, fully lit sphere built from quads each frame instead of a model.
 * The render method gets an alpha from alphaForCamera and uses it to pick the opaque or
 * translucent render type. It then lifts and scales the pose, and renderClosedBlackSphere walks a
 * latitude and longitude grid. Each grid cell goes to quad, which emits four vertices through
 * vertex. The pose push and pop stay paired around the sphere, so the base render that follows
 * sees the caller's pose unchanged.
 */
package net.quavivel.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.quavivel.entity.EntityTailedBeast;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/**
 * Renders the Tailed Beast Ball as a closed black sphere using only vanilla
 * render types.
 */
public class RenderTailBeastBall extends EntityRenderer<EntityTailedBeast.EntityTailBeastBall> {
    /**
     * Returned as the entity texture and bound by both render types. Every vertex color is 0,0,0,
     * so the texture's color is multiplied down to black and only its alpha still matters.
     */
    private static final ResourceLocation SOLID_TEXTURE = new ResourceLocation("quavivel", "textures/bijudama_solid.png");
    /**
     * Sphere radius in model space, before entity scaling. At scale 2 the drawn radius is 0.3125,
     * and the pose is lifted by the same 0.3125.
     */
    private static final float BASE_RADIUS = 0.15625F;
    /**
     * With 16 stacks this gives 32 by 16, so 512 quads per sphere.
     */
    private static final int SLICES = 32;
    private static final int STACKS = 16;

    public RenderTailBeastBall(EntityRendererProvider.Context context) {
        super(context);
        // Zeroes the inherited field that RenderToad sets as its scale-following shadow radius, so
        // this ball gets a zero radius.
        this.f_114477_ = 0.0F;
    }

    @Override
    public void m_7392_(EntityTailedBeast.EntityTailBeastBall entity, float entityYaw, float partialTicks,
                       PoseStack poseStack, MultiBufferSource buffers, int packedLight) {
        // The clamp turns a zero or negative entity scale into 0.01, so the sphere never collapses
        // to nothing or turns inside out.
        float scale = Math.max(0.01F, entity.getEntityScale());
        int alpha = alphaForCamera(entity);
        // Only alpha 255 selects the opaque type. The 64 ghost value selects the translucent type,
        // so the reduced alpha is blended.
        VertexConsumer vc = buffers.m_6299_(alpha >= 255 ? RenderType.m_110458_(SOLID_TEXTURE)
                : RenderType.m_110473_(SOLID_TEXTURE));

        poseStack.m_85836_();
        // Raise by one radius so the sphere rests on the entity position.
        poseStack.m_85837_(0.0D, BASE_RADIUS * scale, 0.0D);
        // Scales uniformly after the lift, so the drawn radius equals the lift distance,
        // BASE_RADIUS times scale.
        poseStack.m_85841_(scale, scale, scale);
        renderClosedBlackSphere(vc, poseStack, alpha);
        poseStack.m_85849_();
        // Called after the pop, so the base renderer gets the pose without the lift or the scale.
        super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffers, packedLight);
    }

    /**
     * Returns 64 only when all four tests pass: a shooter exists, the client's camera entity is
     * that shooter, the view is first person, and the ball is no more than 100 ticks old. If any
     * test fails it returns 255, so at tick 101 even the shooter sees it opaque.
     */
    private static int alphaForCamera(EntityTailedBeast.EntityTailBeastBall entity) {
        Entity shooter = entity.getShooter();
        Minecraft mc = Minecraft.m_91087_();
        if (shooter == null || mc.m_91288_() != shooter || !mc.f_91066_.m_92176_().m_90612_() || entity.f_19797_ > 100)
            return 255;
        // Keep a very soft ghost in the shooter's first-person view for the
        // first 100 ticks.
        return 64;
    }

    /**
     * Builds the whole sphere at BASE_RADIUS in model space from STACKS bands of SLICES cells
     * each. All size changes come from the pose matrix read here.
     */
    private static void renderClosedBlackSphere(VertexConsumer vc, PoseStack poseStack, int alpha) {
        Matrix4f matrix = poseStack.m_85850_().m_252922_();
        Matrix3f normal = poseStack.m_85850_().m_252943_();
        // Same packed full-brightness value that RenderTenTails passes instead of the sampled
        // light, so world lighting does not darken the sphere.
        int light = 15728880;
        for (int stack = 0; stack < STACKS; stack++) {
            // phi runs from 0 at the top pole to pi at the bottom. The divisor is the literal 16,
            // equal to STACKS, so phi ends at exactly pi only while STACKS is 16.
            float phi0 = 3.1415927F * stack / 16.0F;
            float phi1 = 3.1415927F * (stack + 1) / 16.0F;
            // y is cos(phi) and the ring radius is sin(phi). At stack 0, y0 is BASE_RADIUS and r0
            // is 0, so the top and bottom bands have two coincident vertices at the pole.
            float y0 = (float) Math.cos(phi0) * BASE_RADIUS;
            float y1 = (float) Math.cos(phi1) * BASE_RADIUS;
            float r0 = (float) Math.sin(phi0) * BASE_RADIUS;
            float r1 = (float) Math.sin(phi1) * BASE_RADIUS;
            for (int slice = 0; slice < SLICES; slice++) {
                // theta goes once round the circle in 32 steps, with the literal 32 equal to
                // SLICES. Slice 31 ends at 2 pi, closing the ring back onto slice 0.
                float theta0 = (float) (6.283185307179586 * slice / 32.0);
                float theta1 = (float) (6.283185307179586 * (slice + 1) / 32.0);
                float x00 = (float) Math.cos(theta0) * r0, z00 = (float) Math.sin(theta0) * r0;
                float x01 = (float) Math.cos(theta1) * r0, z01 = (float) Math.sin(theta1) * r0;
                float x10 = (float) Math.cos(theta0) * r1, z10 = (float) Math.sin(theta0) * r1;
                float x11 = (float) Math.cos(theta1) * r1, z11 = (float) Math.sin(theta1) * r1;
                // Vertices go upper-left, lower-left, lower-right, upper-right of each cell, which
                // fixes the winding for every quad.
                quad(vc, matrix, normal, x00, y0, z00, x10, y1, z10, x11, y1, z11, x01, y0, z01,
                     alpha, light);
            }
        }
    }

    /**
     * Emits one quad as four consecutive vertices. u and v span the full 0 to 1 in every cell, so
     * the texture repeats per cell rather than wrapping the sphere.
     */
    private static void quad(VertexConsumer vc, Matrix4f matrix, Matrix3f normal,
                             float x0, float y0, float z0, float x1, float y1, float z1,
                             float x2, float y2, float z2, float x3, float y3, float z3,
                             int alpha, int light) {
        vertex(vc, matrix, normal, x0, y0, z0, 0.0F, 0.0F, alpha, light);
        vertex(vc, matrix, normal, x1, y1, z1, 0.0F, 1.0F, alpha, light);
        vertex(vc, matrix, normal, x2, y2, z2, 1.0F, 1.0F, alpha, light);
        vertex(vc, matrix, normal, x3, y3, z3, 1.0F, 0.0F, alpha, light);
    }

    private static void vertex(VertexConsumer vc, Matrix4f matrix, Matrix3f normal,
                               float x, float y, float z, float u, float v, int alpha, int light) {
        // Every vertex gets black with the given alpha, no overlay, the passed light, and the same
        // upward normal instead of a surface normal.
        vc.m_252986_(matrix, x, y, z).m_6122_(0, 0, 0, alpha).m_7421_(u, v)
          .m_86008_(OverlayTexture.f_118083_).m_85969_(light).m_252939_(normal, 0.0F, 1.0F, 0.0F).m_5752_();
    }

    @Override
    public ResourceLocation m_5478_(EntityTailedBeast.EntityTailBeastBall entity) {
        return SOLID_TEXTURE;
    }
}
