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
import net.quavivel.client.model.ModelLongCube;
import net.quavivel.entity.EntityWaterStream;

/**
 * Water stream: one long translucent cube from the shooter's mouth along the look direction,
 * shooting out to the beam's length over its first 5 ticks.
 */
public class RenderWaterStream extends RenderBeamBase<EntityWaterStream.EC> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("quavivel", "textures/water_flow_surface.png");
    private final ModelLongCube model;

    public RenderWaterStream(EntityRendererProvider.Context context) {
        super(context);
        this.model = new ModelLongCube(context.m_174023_(ModelLongCube.LAYER_LOCATION));
    }

    @Override
    public void m_7392_(EntityWaterStream.EC entity, float yaw, float partialTicks, PoseStack ps, MultiBufferSource buffer, int packedLight) {
        float yr = Mth.m_14189_(partialTicks, entity.f_19859_, entity.m_146908_());
        float pr = Mth.m_14179_(partialTicks, entity.f_19860_, entity.m_146909_());
        // The cube is one block long, so the length scale is the beam length in blocks.
        float length = entity.getBeamLength() * Mth.m_14036_((entity.f_19797_ + partialTicks) / 5.0F, 0.0F, 1.0F);
        ps.m_85836_();
        ps.m_252781_(Axis.f_252436_.m_252977_(yr));
        ps.m_252781_(Axis.f_252529_.m_252977_(90.0F - pr));
        // Negative Y scale turns the upward-growing cube toward the look direction.
        ps.m_85841_(1.0F, -Math.max(length, 0.01F), 1.0F);
        VertexConsumer vc = buffer.m_6299_(RenderType.m_110473_(TEXTURE));
        this.model.m_7695_(ps, vc, 15728880, OverlayTexture.f_118083_, 1.0F, 1.0F, 1.0F, 0.8F);
        ps.m_85849_();
    }

    @Override
    public ResourceLocation m_5478_(EntityWaterStream.EC entity) {
        return TEXTURE;
    }
}
