/*
 * Renders the golden beam entity as two nested tubes written to one vertex consumer, with constant
 * lighting and a texture that scrolls over time. Render interpolates yaw, pitch and length from
 * the previous tick and rotates the pose so the tube's local +Y axis runs along the beam. It then
 * draws a wide orange outer tube and a narrower pale-yellow core. renderBeamTube emits the quads
 * through vertex: eight panels that flare along the length, then eight panels that taper to a
 * point past the end.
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
import net.quavivel.entity.EntityNineTails;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

public class RenderNineTailsBeam extends RenderBeamBase<EntityNineTails.EntityBeam> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("quavivel", "textures/beam_gold.png");

    public RenderNineTailsBeam(EntityRendererProvider.Context manager) {
        super(manager);
    }

    @Override
    public void m_7392_(EntityNineTails.EntityBeam entity, float yaw, float partialTicks, PoseStack poseStack, MultiBufferSource source, int light) {
        float beamRadius = entity.getBeamWidth();
        // Yaw uses the angle-aware m_14189_ while pitch and length use m_14179_, each blending
        // previous-tick and current values by partialTicks.
        float entityYaw = Mth.m_14189_(partialTicks, entity.f_19859_, entity.m_146908_());
        float entityPitch = Mth.m_14179_(partialTicks, entity.f_19860_, entity.m_146909_());
        float beamLength = Mth.m_14179_(partialTicks, entity.getPrevBeamLength(), entity.getBeamLength());
        poseStack.m_85836_();
        poseStack.m_252781_(Axis.f_252436_.m_252977_(entityYaw));
        // Rotating by 90 minus pitch tips the tube's +Y axis away from vertical, so at pitch 0 the
        // beam is turned a full 90 degrees and lies horizontal.
        poseStack.m_252781_(Axis.f_252529_.m_252977_(90.0f - entityPitch));
        VertexConsumer vertexconsumer = source.m_6299_(RenderType.m_110473_(TEXTURE));
        // Age plus partialTicks gives a smooth time value; the core passes 1.6 times it so its
        // texture scrolls faster than the outer layer.
        float glow = entity.f_19797_ + partialTicks;
        // Outer layer: 1.35 times the beam width, orange tint, alpha 0.42 on the body and 0.26 on
        // the tip.
        renderBeamTube(poseStack, vertexconsumer, beamRadius * 1.35f, beamLength, glow, 1.0f, 0.48f, 0.03f, 0.42f, 0.26f);
        // Core layer: 0.62 times the width, pale yellow, alpha 0.95 on the body and 0.58 on the
        // tip.
        renderBeamTube(poseStack, vertexconsumer, beamRadius * 0.62f, beamLength, glow * 1.6f, 1.0f, 0.92f, 0.18f, 0.95f, 0.58f);
        poseStack.m_85849_();
    }

    /**
     * One color for the whole tube; outerAlpha applies to the body quads and tipAlpha to the tip
     * quads. Both loops use the same pose and normal matrices, read once from the current pose
     * stack entry.
     */
    private void renderBeamTube(PoseStack poseStack, VertexConsumer vertexconsumer, float beamRadius, float beamLength, float textureAnimation, float red, float green, float blue, float outerAlpha, float tipAlpha) {
        Matrix4f pose = poseStack.m_85850_().m_252922_();
        Matrix3f normal = poseStack.m_85850_().m_252943_();
        int segments = 8;
        // V shifts by 0.01 per time unit so the texture slides along the beam, and the span is
        // beamLength/32: a length of 64 repeats the texture twice.
        float scroll = textureAnimation * 0.01f;
        float vStart = -scroll;
        float vEnd = beamLength / 32.0f - scroll;
        // The body widens from beamRadius at y=0 to double that at the far end, so radius 1.0 at
        // the base becomes 2.0 at beamLength.
        float outerRadius = beamRadius * 2.0f;
        for (int i = 0; i < segments; i++) {
            // 6.2831855 is 2π, so with 8 segments each panel spans 45 degrees, and angle1 of the
            // last segment reaches 2π and closes the ring.
            float angle0 = i * 6.2831855f / segments;
            float angle1 = (i + 1) * 6.2831855f / segments;
            float sideX0 = Mth.m_14031_(angle0) * beamRadius;
            float sideZ0 = Mth.m_14089_(angle0) * beamRadius;
            float sideX1 = Mth.m_14031_(angle1) * beamRadius;
            float sideZ1 = Mth.m_14089_(angle1) * beamRadius;
            float outerX0 = Mth.m_14031_(angle0) * outerRadius;
            float outerZ0 = Mth.m_14089_(angle0) * outerRadius;
            float outerX1 = Mth.m_14031_(angle1) * outerRadius;
            float outerZ1 = Mth.m_14089_(angle1) * outerRadius;
            // U runs from 0 to 1 around the circumference in eighths.
            float uA = i / (float) segments;
            float uB = (i + 1) / (float) segments;
            // Corners go base-left, far-left, far-right, base-right, giving one quad between two
            // adjacent angles.
            vertex(vertexconsumer, pose, normal, sideX0, 0.0f, sideZ0, uA, vStart, red, green, blue, outerAlpha);
            vertex(vertexconsumer, pose, normal, outerX0, beamLength, outerZ0, uA, vEnd, red, green, blue, outerAlpha);
            vertex(vertexconsumer, pose, normal, outerX1, beamLength, outerZ1, uB, vEnd, red, green, blue, outerAlpha);
            vertex(vertexconsumer, pose, normal, sideX1, 0.0f, sideZ1, uB, vStart, red, green, blue, outerAlpha);
        }
        // The tip reaches 2 units past the body and narrows to one fifth of the base radius, e.g.
        // radius 1.0 ends at 0.2 and length 10 ends at 12.
        float tipExtension = 2.0f;
        float tipLength = beamLength + tipExtension;
        float tipRadius = beamRadius * 0.2f;
        for (int i = 0; i < segments; i++) {
            float angle0 = i * 6.2831855f / segments;
            float angle1 = (i + 1) * 6.2831855f / segments;
            float outerX0 = Mth.m_14031_(angle0) * outerRadius;
            float outerZ0 = Mth.m_14089_(angle0) * outerRadius;
            float outerX1 = Mth.m_14031_(angle1) * outerRadius;
            float outerZ1 = Mth.m_14089_(angle1) * outerRadius;
            float tipX0 = Mth.m_14031_(angle0) * tipRadius;
            float tipZ0 = Mth.m_14089_(angle0) * tipRadius;
            float tipX1 = Mth.m_14031_(angle1) * tipRadius;
            float tipZ1 = Mth.m_14089_(angle1) * tipRadius;
            float uA = i / (float) segments;
            float uB = (i + 1) / (float) segments;
            // The tip uses vEnd at the rim and vStart at the point, so its texture runs in the
            // opposite direction to the body's.
            vertex(vertexconsumer, pose, normal, outerX0, beamLength, outerZ0, uA, vEnd, red, green, blue, tipAlpha);
            vertex(vertexconsumer, pose, normal, tipX0, tipLength, tipZ0, uA, vStart, red, green, blue, tipAlpha);
            vertex(vertexconsumer, pose, normal, tipX1, tipLength, tipZ1, uB, vStart, red, green, blue, tipAlpha);
            vertex(vertexconsumer, pose, normal, outerX1, beamLength, outerZ1, uB, vEnd, red, green, blue, tipAlpha);
        }
    }

    /**
     * Writes position through the pose matrix, RGBA color, UV, the OverlayTexture.f_118083_
     * overlay, the constant light 15728880 rather than the entity's light, and a (0,1,0) normal
     * through the normal matrix, then ends the vertex. The elements are written in this fixed
     * order.
     */
    private static void vertex(VertexConsumer vertexconsumer, Matrix4f pose, Matrix3f normal, float x, float y, float z, float u, float v, float red, float green, float blue, float alpha) {
        vertexconsumer.m_252986_(pose, x, y, z)
            .m_85950_(red, green, blue, alpha)
            .m_7421_(u, v)
            .m_86008_(OverlayTexture.f_118083_)
            .m_85969_(15728880)
            .m_252939_(normal, 0.0f, 1.0f, 0.0f)
            .m_5752_();
    }

    @Override
    public ResourceLocation m_5478_(EntityNineTails.EntityBeam entity) {
        return TEXTURE;
    }
}
