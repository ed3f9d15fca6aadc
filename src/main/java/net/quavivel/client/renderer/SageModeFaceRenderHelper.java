/*
 * Maps a Type to its face texture and draws that texture as one flat quad attached to a head
 * ModelPart. renderFrontFace saves the pose, applies the head part's transform, shifts by the
 * calibration offsets, scales X and Y by calibration.scale(), emits the quad through renderQuad
 * and vertex, and then restores the pose. Geometry is written in model pixels and converted with
 * MODEL_SCALE, and texel coordinates are divided by the sheet size to get UVs.
 */
package net.quavivel.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.quavivel.SageModeVisuals;
import net.quavivel.item.ItemSenjutsu;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

public final class SageModeFaceRenderHelper {
    private static final ResourceLocation TOAD_TEXTURE = new ResourceLocation("quavivel", "textures/sagetoadhelmet.png");
    private static final ResourceLocation SNAKE_TEXTURE = new ResourceLocation("quavivel", "textures/sagesnakehelmet.png");
    private static final ResourceLocation SLUG_TEXTURE = new ResourceLocation("quavivel", "textures/sageslughelmet.png");

    /**
     * Converts pixels to model units: calibration offsets and quad corners are all in pixels, so
     * an offsetX of 2 becomes a 0.125 translation.
     */
    private static final float MODEL_SCALE = 1.0F / 16.0F;
    /**
     * vertex divides u by 64 and v by 16, so the quad's texel rectangle 8..16 by 8..16 maps to UV
     * 0.125..0.25 by 0.5..1.0.
     */
    private static final float SHEET_WIDTH = 64.0F;
    private static final float SHEET_HEIGHT = 16.0F;

    private SageModeFaceRenderHelper() {
    }

    public static ResourceLocation texture(ItemSenjutsu.Type type) {
        return switch (type) {
            case TOAD -> TOAD_TEXTURE;
            case SNAKE -> SNAKE_TEXTURE;
            case SLUG -> SLUG_TEXTURE;
            default -> null;
        };
    }

    public static void renderFrontFace(PoseStack poseStack,
                                       MultiBufferSource multiBufferSource,
                                       int packedLight,
                                       ModelPart head,
                                       ResourceLocation texture,
                                       SageModeVisuals.Calibration calibration) {
        // A null argument returns before m_85836_, so the m_85836_/m_85849_ pair is never left
        // unbalanced.
        if (head == null || texture == null || calibration == null) {
            return;
        }

        poseStack.m_85836_();
        head.m_104299_(poseStack);
        // The -4 pixel Y term moves the quad centre relative to the head part's origin, and
        // offsetY is added in pixels on top of it. Z is not shifted.
        poseStack.m_252880_(
                calibration.offsetX() * MODEL_SCALE,
                (-4.0F + calibration.offsetY()) * MODEL_SCALE,
                0.0F
        );
        // Z keeps a scale of 1, so calibration only resizes the quad in its own plane and leaves
        // its depth unchanged.
        poseStack.m_85841_(calibration.scale(), calibration.scale(), 1.0F);

        VertexConsumer consumer = multiBufferSource.m_6299_(RenderType.m_110473_(texture));
        // The quad is 8 by 8 pixels spanning -4..4 on X and Y. Its depth of -4.045 lies 0.045
        // pixels past -4.
        renderQuad(
            poseStack,
            consumer,
            -4.0F,
            4.0F,
            -4.0F,
            4.0F,
            -4.045F,
            8.0F,
            16.0F,
            8.0F,
            16.0F,
            packedLight
        );
        poseStack.m_85849_();
    }

    private static void renderQuad(PoseStack poseStack,
                                   VertexConsumer consumer,
                                   float minX,
                                   float maxX,
                                   float minY,
                                   float maxY,
                                   float z,
                                   float minU,
                                   float maxU,
                                   float minV,
                                   float maxV,
                                   int packedLight) {
        PoseStack.Pose pose = poseStack.m_85850_();
        Matrix4f matrix = pose.m_252922_();
        Matrix3f normal = pose.m_252943_();
        // Corners run (min,max), (max,max), (max,min), (min,min). Each corner pairs maxY with
        // maxV, so the image is not flipped vertically. Reordering these calls reverses the
        // winding of the quad.
        vertex(consumer, matrix, normal, minX, maxY, z, minU, maxV, packedLight);
        vertex(consumer, matrix, normal, maxX, maxY, z, maxU, maxV, packedLight);
        vertex(consumer, matrix, normal, maxX, minY, z, maxU, minV, packedLight);
        vertex(consumer, matrix, normal, minX, minY, z, minU, minV, packedLight);
    }

    private static void vertex(VertexConsumer consumer,
                               Matrix4f matrix,
                               Matrix3f normal,
                               float x,
                               float y,
                               float z,
                               float u,
                               float v,
                               int packedLight) {
        // Every vertex is opaque white, so texture colours pass through unchanged. The normal
        // (0,0,-1) is transformed by the pose's normal matrix.
        consumer.m_252986_(matrix, x * MODEL_SCALE, y * MODEL_SCALE, z * MODEL_SCALE)
                .m_6122_(255, 255, 255, 255)
                .m_7421_(u / SHEET_WIDTH, v / SHEET_HEIGHT)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(packedLight)
                .m_252939_(normal, 0.0F, 0.0F, -1.0F)
                .m_5752_();
    }
}
