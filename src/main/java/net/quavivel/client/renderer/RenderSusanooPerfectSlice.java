/*
 * Draws a slice entity as one slanted, tinted, textured quad shown from both sides, which widens
 * as the entity's blade index climbs and fades late in its life. The draw method reads the
 * entity's age, blade index, power, size, colour and yaw and turns them into corners, tint and
 * alpha. It returns early when the slice has fully faded or is too narrow. drawTexturedQuad passes
 * four corners to vertex, which writes each one inside the pose that the draw method pushed and
 * rotated.
 */
package net.quavivel.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.quavivel.entity.EntitySusanooPerfectSlice;

public class RenderSusanooPerfectSlice extends EntityRenderer<EntitySusanooPerfectSlice> {
    private static final ResourceLocation TEXTURE =
            new ResourceLocation("quavivel", "textures/entity/susano_perfect_slice.png");

    public RenderSusanooPerfectSlice(EntityRendererProvider.Context context) {
        super(context);
        f_114477_ = 0.0F;
    }

    @Override
    public boolean m_5523_(EntitySusanooPerfectSlice entity, Frustum frustum,
                                double camX, double camY, double camZ) {
        // Returns true for any entity and any camera position, so the frustum and camera
        // coordinates are ignored.
        return true;
    }

    @Override
    public void m_7392_(EntitySusanooPerfectSlice entity, float entityYaw, float partialTicks,
                       PoseStack poseStack,
                       MultiBufferSource bufferSource, int packedLight) {
        float age = entity.f_19797_ + partialTicks;
        float fadeOutStart = 42.0F;
        // Full strength until age 42, then falling over 20 ticks: at age 52 the inner expression
        // is 1 - 10/20 = 0.5, and from age 62 on it is 0 or below, which the check below turns
        // into no drawing.
        float fade = Mth.m_14036_(1.0F - Math.max(0.0F, age - fadeOutStart) / 20.0F, 0.0F, 1.0F);
        if (fade <= 0.0F) {
            return;
        }
        // The blade index plus the partial tick is bounded by 0 and 39 and divided by 39, so index
        // 19 with partial 0.5 gives 0.5 before smoothstep.
        float blade = Mth.m_14036_(entity.getBladeIndex() + partialTicks, 0.0F, 39.0F);
        float progress = blade / Math.max(1.0F, 39.0F);
        progress = smoothstep(progress);
        // Power 0.5 maps to 0 and power 4.0 to 1; power 2.25 gives 0.5, which smoothstep leaves at
        // 0.5.
        float charge = Mth.m_14036_((entity.getPower() - 0.5F) / 3.5F, 0.0F, 1.0F);
        charge = smoothstep(charge);
        float width = entity.getSliceWidth();
        float length = entity.getSliceLength();
        float height = entity.getSliceHeight();
        // The shown width runs from 4.5% of the full width at progress 0 up to the full width at
        // progress 1.
        float shownWidth = Mth.m_14179_(progress, width * 0.045F, width);
        float x1 = width * 0.5F;
        // x1 is fixed at the right half-width, so the slice grows leftward from that edge; x1 - x0
        // equals shownWidth, so the test below skips slices 0.05 wide or narrower.
        float x0 = x1 - shownWidth;
        if (x1 <= x0 + 0.05F) {
            return;
        }
        // Half-height is never under 1.35: height 4 gives 1.52 at charge 0 and 2.2 at charge 1.
        float vertical = Math.max(1.35F, height * (0.38F + 0.17F * charge));
        float y0 = -vertical;
        float y1 = vertical;
        // The bottom edge sits at 3% of the length and the top edge at 102% to 108%, so the quad
        // leans forward along z.
        float z0 = length * 0.03F;
        float z1 = length * (1.02F + 0.06F * charge);
        int color = entity.getColor();
        // Colour is read as 0xRRGGBB; 0x336699 gives 51, 102, 153, and 106, 157, 208 after
        // brighten.
        int r = (color >> 16) & 0xFF;
        int g = (color >> 8) & 0xFF;
        int b = color & 0xFF;
        r = brighten(r, 55);
        g = brighten(g, 55);
        b = brighten(b, 55);
        // Charge 1 at full fade gives 245; charge 0 at fade 0.5 gives 105.
        int alpha = (int) Mth.m_14036_((210.0F + 35.0F * charge) * fade, 0.0F, 245.0F);

        // The push here and the pop after both quads keep the negated slice-yaw rotation out of
        // the superclass call.
        poseStack.m_85836_();
        poseStack.m_252781_(Axis.f_252436_.m_252977_(-entity.getSliceYaw()));

        VertexConsumer vc = bufferSource.m_6299_(RenderType.m_110473_(TEXTURE));
        PoseStack.Pose pose = poseStack.m_85850_();
        // Draw both faces so the slice is visible from either side.
        drawTexturedQuad(pose, vc,
                x0, y0, z0, 0.0F, 1.0F,
                x1, y0, z0, 1.0F, 1.0F,
                x1, y1, z1, 1.0F, 0.0F,
                x0, y1, z1, 0.0F, 0.0F,
                r, g, b, alpha);
        // Same corners in reverse order with matching UVs, so this face winds the opposite way.
        drawTexturedQuad(pose, vc,
                x0, y1, z1, 0.0F, 0.0F,
                x1, y1, z1, 1.0F, 0.0F,
                x1, y0, z0, 1.0F, 1.0F,
                x0, y0, z0, 0.0F, 1.0F,
                r, g, b, alpha);
        poseStack.m_85849_();
        super.m_7392_(entity, entityYaw, partialTicks, poseStack, bufferSource, packedLight);
    }

    private static float smoothstep(float value) {
        value = Mth.m_14036_(value, 0.0F, 1.0F);
        // 0.25 maps to 0.0625 * 2.5 = 0.15625, while 0.5 stays 0.5.
        return value * value * (3.0F - 2.0F * value);
    }

    private static int brighten(int value, int amount) {
        // Keeps a channel within 0..255, so 230 + 55 yields 255.
        return Math.max(0, Math.min(255, value + amount));
    }

    private static void drawTexturedQuad(PoseStack.Pose pose,
                                         VertexConsumer vc,
                                         float x0, float y0, float z0, float u0, float v0,
                                         float x1, float y1, float z1, float u1, float v1,
                                         float x2, float y2, float z2, float u2, float v2,
                                         float x3, float y3, float z3, float u3, float v3,
                                         int r, int g, int b, int a) {
        // Vertices go out in argument order, so the caller sets the winding by the order of the
        // corners it passes.
        vertex(pose, vc, x0, y0, z0, u0, v0, r, g, b, a);
        vertex(pose, vc, x1, y1, z1, u1, v1, r, g, b, a);
        vertex(pose, vc, x2, y2, z2, u2, v2, r, g, b, a);
        vertex(pose, vc, x3, y3, z3, u3, v3, r, g, b, a);
    }

    private static void vertex(PoseStack.Pose pose,
                               VertexConsumer vc,
                               float x, float y, float z,
                               float u, float v,
                               int r, int g, int b, int a) {
        // Every vertex gets the same overlay, the same fixed light value and a normal of (0, 1, 0)
        // with pose.m_252943_(), whatever the slope of the quad.
        vc.m_252986_(pose.m_252922_(), x, y, z)
                .m_6122_(r, g, b, a)
                .m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(15728880)
                .m_252939_(pose.m_252943_(), 0.0F, 1.0F, 0.0F)
                .m_5752_();
    }

    @Override
    public ResourceLocation m_5478_(EntitySusanooPerfectSlice entity) {
        // Same texture that the draw method binds.
        return TEXTURE;
    }

}
