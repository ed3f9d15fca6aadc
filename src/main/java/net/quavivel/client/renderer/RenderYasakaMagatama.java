/*
 * Draws a magatama entity as hand-built quads in one of three looks: a stretched, flickering,
 * spinning bolt for the CHAKRA_BOLT kind; three discs orbiting the centre when isItachiYasaka is
 * set; or a single disc otherwise. Each look is built inside one pushed pose that applies
 * interpolated yaw, pitch and the entity scale, and the entity's packed RGB colour tints the
 * vertices. renderBolt and renderDisc emit their geometry through lanceVertex, quad and vertex,
 * which write each corner with a fixed light value and an upward normal.
 */
package net.quavivel.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.quavivel.entity.EntitySusanooClothed;
import net.quavivel.susanoo.SusanooPower;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

public class RenderYasakaMagatama extends EntityRenderer<EntitySusanooClothed.EntityMagatama> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("quavivel", "textures/yasaka_magatama.png");
    /**
     * Used only for the bolt look; both disc looks use TEXTURE.
     */
    private static final ResourceLocation BOLT_TEXTURE = new ResourceLocation("quavivel", "textures/white_square.png");

    public RenderYasakaMagatama(EntityRendererProvider.Context renderManagerIn) {
        super(renderManagerIn);
        this.f_114477_ = 0.1f;
    }

    @Override
    public void m_7392_(EntitySusanooClothed.EntityMagatama entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource bufferIn, int packedLightIn) {
        float scale = entity.getEntityScale();
        int color = entity.getColor();
        // Unpacks 0xRRGGBB into channels from 0 to 1, ignoring any bits above 24; e.g. 0xFF8000
        // gives red 1.0, green about 0.502 and blue 0.
        float red = ((color >> 16) & 255) / 255.0f;
        float green = ((color >> 8) & 255) / 255.0f;
        float blue = (color & 255) / 255.0f;
        float yaw = Mth.m_14189_(partialTicks, entity.f_19859_, entity.m_146908_());
        float pitch = Mth.m_14179_(partialTicks, entity.f_19860_, entity.m_146909_());
        // Tick count plus partial tick gives a smoothly rising time that drives the flicker, spin
        // and orbit below.
        float time = (float) entity.f_19797_ + partialTicks;
        poseStack.m_85836_();
        poseStack.m_252781_(Axis.f_252436_.m_252977_(-yaw));
        poseStack.m_252781_(Axis.f_252529_.m_252977_(pitch));
        poseStack.m_85841_(scale, scale, scale);
        // An Itachi Yasaka always takes the disc branch, whatever its kind.
        if (entity.getVisualKind() == SusanooPower.Kind.CHAKRA_BOLT && !entity.isItachiYasaka()) {
            float flicker = 1.0f + Mth.m_14031_(time * 0.72f) * 0.10f;
            // Flicker scales only the first two axes, so the 1.45 stretch on the third stays
            // constant while the width pulses.
            poseStack.m_85841_(0.82f * flicker, 0.82f * flicker, 1.45f);
            // The spin advances 5 degrees per tick of time.
            poseStack.m_252781_(Axis.f_252403_.m_252977_(time * 5.0f));
            VertexConsumer vertexconsumer = bufferIn.m_6299_(RenderType.m_110473_(BOLT_TEXTURE));
            renderBolt(vertexconsumer, poseStack, red, green, blue);
        } else {
            // The extra roll is applied only while the squared length of the m_20184_ vector
            // exceeds 0.000001, so a resting magatama does not roll; the -30 degrees per tick turn
            // below always applies.
            if (entity.m_20184_().m_82556_() > 0.000001D) poseStack.m_252781_(Axis.f_252403_.m_252977_(time));
            poseStack.m_252781_(Axis.f_252436_.m_252977_(-30 * time));
            VertexConsumer vertexconsumer = bufferIn.m_6299_(RenderType.m_110473_(TEXTURE));
            if (entity.isItachiYasaka()) {
                // Three discs orbiting the centre
                for (int i = 0; i < 3; i++) {
                    // Offsets of 2π/3 space the three discs 120 degrees apart; each one advances
                    // 0.18 radians per tick on a radius of 0.58.
                    float phase = time * 0.18f + i * (float) Math.PI * 2f / 3f;
                    // Each disc gets its own push and pop, so its translation and turn do not pile
                    // onto the next disc's.
                    poseStack.m_85836_();
                    poseStack.m_252880_(Mth.m_14089_(phase) * 0.58f, 0.00f, Mth.m_14031_(phase) * 0.58f);
                    poseStack.m_252781_(Axis.f_252436_.m_252961_(phase + 1.5707964F));
                    renderDisc(vertexconsumer, poseStack.m_85850_(), red, green, blue);
                    poseStack.m_85849_();
                }
            } else {
                renderDisc(vertexconsumer, poseStack.m_85850_(), red, green, blue);
            }
        }
        poseStack.m_85849_();
        super.m_7392_(entity, entityYaw, partialTicks, poseStack, bufferIn, packedLightIn);
    }

    private static void renderBolt(VertexConsumer vertexconsumer, PoseStack poseStack, float red, float green, float blue) {
        // The same quad is drawn three times, each copy rolled a further 60 degrees, giving blades
        // at 0, 60 and 120 degrees around the bolt's length.
        for (int layer = 0; layer < 3; layer++) {
            poseStack.m_85836_();
            poseStack.m_252781_(Axis.f_252403_.m_252977_(layer * 60.0f));
            Matrix4f m = poseStack.m_85850_().m_252922_();
            Matrix3f n = poseStack.m_85850_().m_252943_();
            // The end at z = -1.35 is 0.56 wide, tinted and at alpha 0, while the end at z = 1.35
            // is 0.24 wide, white and at alpha 0.92, so each blade fades out towards its wide end.
            lanceVertex(vertexconsumer, m, n, -0.28f, 0.00f, -1.35f, 0.0f, 1.0f, red, green, blue, 0.0f);
            lanceVertex(vertexconsumer, m, n, 0.28f, 0.00f, -1.35f, 1.0f, 1.0f, red, green, blue, 0.0f);
            lanceVertex(vertexconsumer, m, n, 0.12f, 0.00f, 1.35f, 1.0f, 0.0f, 1.0f, 1.0f, 1.0f, 0.92f);
            lanceVertex(vertexconsumer, m, n, -0.12f, 0.00f, 1.35f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f, 0.92f);
            poseStack.m_85849_();
        }
    }

    private static void renderDisc(VertexConsumer vertexconsumer, PoseStack.Pose pose, float red, float green, float blue) {
        Matrix4f m = pose.m_252922_();
        Matrix3f n = pose.m_252943_();
        // Seven horizontal quads are drawn. The first is opaque, at height 0.5 with half-size 0.5.
        // The half-alpha layers shrink as they move away from height 0.5, and the outermost pair
        // is yellow instead of the entity colour.
        quad(vertexconsumer, m, n, 0.500f, 0.500f, red, green, blue, 1.0f);
        quad(vertexconsumer, m, n, 0.510f, 0.490f, red, green, blue, 0.5f);
        quad(vertexconsumer, m, n, 0.490f, 0.490f, red, green, blue, 0.5f);
        quad(vertexconsumer, m, n, 0.520f, 0.480f, red, green, blue, 0.5f);
        quad(vertexconsumer, m, n, 0.480f, 0.480f, red, green, blue, 0.5f);
        quad(vertexconsumer, m, n, 0.530f, 0.450f, 1.0f, 1.0f, 0.0f, 0.5f);
        quad(vertexconsumer, m, n, 0.470f, 0.450f, 1.0f, 1.0f, 0.0f, 0.5f);
    }

    private static void lanceVertex(VertexConsumer vertexconsumer, Matrix4f m, Matrix3f n, float x, float y, float z, float u, float v, float red, float green, float blue, float alpha) {
        // Writes the position through m, then colour, UV, the overlay, the fixed light value
        // 15728880, and the normal (0,1,0) transformed by n.
        vertexconsumer.m_252986_(m, x, y, z).m_85950_(red, green, blue, alpha).m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_).m_85969_(15728880).m_252939_(n, 0f, 1f, 0f).m_5752_();
    }

    private static void quad(VertexConsumer vertexconsumer, Matrix4f m, Matrix3f n, float y, float h, float red, float green, float blue, float alpha) {
        // Corners run (-h,-h), (h,-h), (h,h), (-h,h) at height y, with UVs that cover the whole
        // texture once.
        vertex(vertexconsumer, m, n, -h, y, -h, 0.0f, 1.0f, red, green, blue, alpha);
        vertex(vertexconsumer, m, n, h, y, -h, 1.0f, 1.0f, red, green, blue, alpha);
        vertex(vertexconsumer, m, n, h, y, h, 1.0f, 0.0f, red, green, blue, alpha);
        vertex(vertexconsumer, m, n, -h, y, h, 0.0f, 0.0f, red, green, blue, alpha);
    }

    private static void vertex(VertexConsumer vertexconsumer, Matrix4f m, Matrix3f n, float x, float y, float z, float u, float v, float red, float green, float blue, float alpha) {
        vertexconsumer.m_252986_(m, x, y, z).m_85950_(red, green, blue, alpha).m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_).m_85969_(15728880).m_252939_(n, 0f, 1f, 0f).m_5752_();
    }

    @Override
    public ResourceLocation m_5478_(EntitySusanooClothed.EntityMagatama entity) {
        return TEXTURE;
    }
}
