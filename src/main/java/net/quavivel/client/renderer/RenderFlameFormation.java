/*
 * Draws a translucent flame enclosure around the entity: a base layer that uses the whole texture
 * height, with eight thin bands stacked above it that fade out. The render method works out the
 * sizes from the entity's scale and age. drawLayer builds four walls for each layer. wall emits
 * each wall twice with opposite winding, wallFace turns one wall into a quad with scrolling
 * texture coordinates, and vertex writes one vertex. The helpers are static and share only the
 * vertex consumer and matrix passed down to them.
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
import net.quavivel.entity.EntityFlameFormation;

import org.joml.Matrix4f;

public class RenderFlameFormation extends EntityRenderer<EntityFlameFormation.EC> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("quavivel", "textures/red_flames_128.png");
    /**
     * One alpha per layer: index 0 is the base layer and indexes 1 to 8 are the bands. The array
     * length therefore sets the band count, and the top fades from 0.66 to about 0.1.
     */
    private static final float[] ALPHAS = {0.74F, 0.66F, 0.58F, 0.50F, 0.42F, 0.34F, 0.26F, 0.18F, 0.101F};

    public RenderFlameFormation(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public void m_7392_(EntityFlameFormation.EC entity, float entityYaw, float partialTicks, PoseStack poseStack,
                        MultiBufferSource bufferSource, int packedLight) {
        float scale = entity.getScale();
        float age = entity.f_19797_ + partialTicks;
        // Height ramps up linearly over the first 20 ticks and then stays at 1. At age 10 and
        // scale 2 this gives a base 2.0 tall and bands 0.0625 tall each.
        float grow = Math.min(age / 20.0F, 1.0F);
        float baseHeight = 2.0F * scale * grow;
        float bandHeight = 0.0625F * scale * grow;
        float half = scale * 0.5F;
        // The texture scrolls 0.02 of its height per tick and wraps every 50 ticks.
        float vOffset = (age * 0.02F) % 1.0F;

        poseStack.m_85836_();
        poseStack.m_252781_(Axis.f_252529_.m_252977_(180.0F));
        VertexConsumer vc = bufferSource.m_6299_(RenderType.m_110473_(TEXTURE));
        Matrix4f matrix = poseStack.m_85850_().m_252922_();

        drawLayer(vc, matrix, half, -baseHeight, 0.0F, 0.0F, 1.0F, vOffset, ALPHAS[0], packedLight);
        for (int i = 1; i < ALPHAS.length; i++) {
            // Band i spans from baseHeight+(i-1)*bandHeight to baseHeight+i*bandHeight, so the
            // bands meet without gaps; the heights are passed in negated.
            float lower = baseHeight + (float) (i - 1) * bandHeight;
            float upper = baseHeight + (float) i * bandHeight;
            // Each band samples one texture row 1/32 high, walking down from the bottom row: i=1
            // uses 31/32 to 1 and i=8 uses 24/32 to 25/32.
            int texY = 32 - i;
            drawLayer(vc, matrix, half, -upper, -lower, (float) texY / 32.0F, (float) (texY + 1) / 32.0F, vOffset,
                    ALPHAS[i], packedLight);
        }
        poseStack.m_85849_();
    }

    private static void drawLayer(VertexConsumer vc, Matrix4f matrix, float half, float y0, float y1, float v0, float v1,
                                  float vOffset, float alpha, int packedLight) {
        // The four walls are the z=-half, z=+half, x=+half and x=-half sides of a square of side
        // 2*half centred on the entity.
        wall(vc, matrix, -half, y0, -half, half, y1, -half, v0, v1, vOffset, alpha, packedLight);
        wall(vc, matrix, half, y0, half, -half, y1, half, v0, v1, vOffset, alpha, packedLight);
        wall(vc, matrix, half, y0, -half, half, y1, half, v0, v1, vOffset, alpha, packedLight);
        wall(vc, matrix, -half, y0, half, -half, y1, -half, v0, v1, vOffset, alpha, packedLight);
    }

    private static void wall(VertexConsumer vc, Matrix4f matrix, float x0, float y0, float z0, float x1, float y1, float z1,
                             float v0, float v1, float vOffset, float alpha, int packedLight) {
        wallFace(vc, matrix, x0, y0, z0, x1, y1, z1, v0, v1, vOffset, alpha, packedLight);
        // The same quad is drawn again with its ends swapped. This reverses the vertex order so
        // the wall shows from both inside and outside.
        wallFace(vc, matrix, x1, y0, z1, x0, y1, z0, v0, v1, vOffset, alpha, packedLight);
    }

    private static void wallFace(VertexConsumer vc, Matrix4f matrix, float x0, float y0, float z0, float x1, float y1,
                                 float z1, float v0, float v1, float vOffset, float alpha, int packedLight) {
        // U covers only the left half of the texture. The bottom edge (y0) takes v1 and the top
        // edge takes v0, and both are shifted by vOffset.
        vertex(vc, matrix, x0, y0, z0, 0.0F, v1 + vOffset, alpha, packedLight);
        vertex(vc, matrix, x1, y0, z1, 0.5F, v1 + vOffset, alpha, packedLight);
        vertex(vc, matrix, x1, y1, z1, 0.5F, v0 + vOffset, alpha, packedLight);
        vertex(vc, matrix, x0, y1, z0, 0.0F, v0 + vOffset, alpha, packedLight);
    }

    private static void vertex(VertexConsumer vc, Matrix4f matrix, float x, float y, float z, float u, float v, float alpha,
                               int packedLight) {
        vc.m_252986_(matrix, x, y, z).m_85950_(1.0F, 1.0F, 1.0F, alpha).m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_).m_85969_(0xF000F0).m_5601_(0.0F, 1.0F, 0.0F).m_5752_();
    }

    @Override
    public ResourceLocation m_5478_(EntityFlameFormation.EC entity) {
        return TEXTURE;
    }
}
