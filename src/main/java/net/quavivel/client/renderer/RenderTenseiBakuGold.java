/*
 * Draws a gold beam as open eight-sided shells laid along local Y. The render method interpolates
 * yaw and pitch and turns the pose by yaw and by 90 minus pitch. It also derives a growth factor
 * from age. renderShell emits one ring of quads between two radii and two heights, each vertex
 * taken through vertex. Once growth is nearly complete, a tapered tip and a faint halo are drawn
 * into the same translucent buffer.
 */
package net.quavivel.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.quavivel.entity.EntityTenseiBakuGold;

public class RenderTenseiBakuGold extends RenderBeamBase<EntityTenseiBakuGold> {
    private static final ResourceLocation TEXTURE =
            new ResourceLocation("quavivel", "textures/beam_gold.png");
    private static final int SIDES = 8;

    public RenderTenseiBakuGold(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public void m_7392_(EntityTenseiBakuGold ent, float yaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        float rotYW = Mth.m_14189_(partialTicks, ent.f_19859_, ent.m_146908_());
        float rotPW = Mth.m_14179_(partialTicks, ent.f_19860_, ent.m_146909_());

        float age = ent.f_19797_ + partialTicks;
        // The texture scrolls 0.01 per tick. v1 and v2 both subtract this offset, so the pattern
        // slides while the span stays len / 32.
        float uOffset = age * 0.01F;
        // The floor of 0.1 keeps a zero or negative reported length from giving an empty or
        // inverted beam.
        float len = Math.max(0.1F, ent.getBeamLength());
        // One texture repeat per 32 blocks: a 64-block beam spans v from -uOffset to 2 - uOffset.
        float v1 = -uOffset, v2 = len / 32F - uOffset, stretch;

        // Grow in over the first 20 ticks, with the flare shrinking as it does.
        stretch = Mth.m_14036_(age / 20F, 0F, 1F);
        // Squaring eases the growth in. At age 10, stretch is 0.25, scale2 is 1.5 + 0.75 * 10 = 9,
        // and len2 is a quarter of the length. From age 20 onward, stretch is 1, scale2 is 1.5 and
        // len2 is the full length.
        stretch *= stretch;
        float scale2 = 1.5F + (1F - stretch) * 10F;
        float len2 = len * stretch;
        float scaleYW = 90F - rotPW;

        poseStack.m_85836_();
        poseStack.m_252781_(Axis.f_252436_.m_252977_(rotYW));
        poseStack.m_252781_(Axis.f_252529_.m_252977_(scaleYW));

        VertexConsumer vc = buffer.m_6299_(RenderType.m_110473_(TEXTURE));
        // Main shell: radius 0.5 at the origin widening to 0.5 * scale2 at len2, with alpha fading
        // from 0.7 to 0.7 * stretch.
        renderShell(poseStack, vc, 0.5F, 0.5F * scale2, 0.0F, len2, v1, v2, 0.7F, 0.7F * stretch);

        // stretch passes 0.98 only once age exceeds about 19.8 ticks. So the tip and halo appear
        // just as growth ends, when scale2 is below 1.7.
        if (stretch > 0.98F) {
            float beamAlpha = 0.7F * stretch;
            // Tip cone from the main shell's end radius down to 0.1, over the 2 blocks past len2,
            // with the v range reversed.
            renderShell(poseStack, vc, 0.5F * scale2, 0.1F, len2, len2 + 2.0F, v2, v1, beamAlpha, beamAlpha);
            // Faint halo just outside the main shell, from radius 0.6 to 0.6 * scale2 at constant
            // alpha 0.11.
            renderShell(poseStack, vc, 0.6F, 0.6F * scale2, 0.0F, len2, v1, v2, 0.11F, 0.11F);
        }

        poseStack.m_85849_();
    }

    /**
     * Emits SIDES quads around local Y, each covering one eighth of u. The divisors are the
     * literal 8, equal to SIDES, so the ring closes and u spans 0 to 1 only with 8 sides.
     */
    private static void renderShell(PoseStack poseStack, VertexConsumer vc, float radiusStart,
                                    float radiusEnd, float yStart, float yEnd, float vStart,
                                    float vEnd, float alphaStart, float alphaEnd) {
        for (int i = 0; i < SIDES; i++) {
            float a1 = (float)(Math.PI * i * 2.0D / 8.0D);
            float a2 = (float)(Math.PI * (i + 1) * 2.0D / 8.0D);
            float sin1 = Mth.m_14031_(a1), cos1 = Mth.m_14089_(a1);
            float sin2 = Mth.m_14031_(a2), cos2 = Mth.m_14089_(a2);
            float x1 = sin1 * radiusStart, z1 = cos1 * radiusStart;
            float x2 = sin2 * radiusStart, z2 = cos2 * radiusStart;
            float x3 = sin2 * radiusEnd, z3 = cos2 * radiusEnd;
            float x4 = sin1 * radiusEnd, z4 = cos1 * radiusEnd;
            float u1 = i / 8.0F, u2 = (i + 1) / 8.0F;

            vertex(poseStack, vc, x1, yStart, z1, u1, vStart, alphaStart);
            vertex(poseStack, vc, x2, yStart, z2, u2, vStart, alphaStart);
            vertex(poseStack, vc, x3, yEnd, z3, u2, vEnd, alphaEnd);
            vertex(poseStack, vc, x4, yEnd, z4, u1, vEnd, alphaEnd);
        }
    }

    private static void vertex(PoseStack poseStack, VertexConsumer vc, float x, float y, float z, float u, float v, float alpha) {
        // Vertex color is white with the given alpha, so the texture color shows unchanged. Every
        // vertex also gets the fixed full-bright light and the same upward normal.
        vc.m_252986_(poseStack.m_85850_().m_252922_(), x, y, z).m_85950_(1.0F, 1.0F, 1.0F, alpha)
          .m_7421_(u, v).m_86008_(OverlayTexture.f_118083_).m_85969_(15728880).m_5601_(0.0F, 1.0F, 0.0F).m_5752_();
    }

    @Override
    public ResourceLocation m_5478_(EntityTenseiBakuGold ent) {
        return TEXTURE;
    }
}
