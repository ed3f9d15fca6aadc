/*
 * Draws an EntityJintonBeam as a white ModelJintonLongCube that stays at length 1 for the first 60
 * ticks, then stretches to the entity's beam length over the next 10 ticks. It turns ps by the
 * rotation at partialTicks, scales the model's length axis negatively, and draws it at full colour
 * with a fixed light value. It does not call the parent draw method.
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
import net.quavivel.client.model.ModelJintonLongCube;
import net.quavivel.entity.EntityJintonBeam;

public class RenderJintonBeam extends RenderBeamBase<EntityJintonBeam> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("quavivel", "textures/longcube_white.png");
    private final ModelJintonLongCube model;

    public RenderJintonBeam(EntityRendererProvider.Context context) {
        super(context);
        this.model = new ModelJintonLongCube(context.m_174023_(ModelJintonLongCube.LAYER_LOCATION));
    }

    @Override
    public void m_7392_(EntityJintonBeam entity, float yaw, float partialTicks, PoseStack ps, MultiBufferSource buffer, int packedLight) {
        float yr = Mth.m_14189_(partialTicks, entity.f_19859_, entity.m_146908_());
        float pr = Mth.m_14179_(partialTicks, entity.f_19860_, entity.m_146909_());
        // The result goes positive once ticksAlive + partialTicks passes 60. For example,
        // ticksAlive 62 with partialTicks 0.5 gives act = 2.5.
        float act = entity.ticksAlive + partialTicks - 60.0f;
        float hs = 1.0f;
        float ls = 1.0f;
        if (act > 0.0f) {
            // The length grows linearly and is clamped to [1, beamLength]. With beamLength 20 and
            // act 2.5 this gives 20 × 2.5 / 10 = 5; from act 10 onward it stays at 20.
            ls = Mth.m_14036_(entity.getBeamLength() * act / 10.0f, 1.0f, entity.getBeamLength());
            hs = 1.0f;
        }
        ps.m_85836_();
        ps.m_252781_(Axis.f_252436_.m_252977_(yr));
        ps.m_252781_(Axis.f_252529_.m_252977_(90.0f - pr));
        // The negative y factor mirrors the model along its length axis, so it stretches the
        // opposite way from its unscaled direction.
        ps.m_85841_(hs, -ls, hs);
        VertexConsumer vc = buffer.m_6299_(RenderType.m_110473_(TEXTURE));
        // The constant 15728880 is passed instead of packedLight, so the scene light does not
        // affect the beam.
        this.model.m_7695_(ps, vc, 15728880, OverlayTexture.f_118083_, 1.0f, 1.0f, 1.0f, 1.0f);
        ps.m_85849_();
    }

    @Override
    public ResourceLocation m_5478_(EntityJintonBeam entity) {
        return TEXTURE;
    }
}
