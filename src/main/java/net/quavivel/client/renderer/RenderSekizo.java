/*
 * Draws the beam entity as a translucent long-cube model that is stretched, spun and widened as it
 * ages. The render method reads the entity's two rotation pairs to orient the model along the
 * beam. It derives a length from the beam length and the age, and from that length a width. It
 * then stacks rotations and a non-uniform scale on the pose, and draws the model once with a fixed
 * light value, a white tint and partial alpha.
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
import net.quavivel.client.model.ModelLongCube;
import net.quavivel.entity.EntityEightGates;

public class RenderSekizo extends RenderBeamBase<EntityEightGates.EntitySekizo>
{
    private static final ResourceLocation TEXTURE = new ResourceLocation("quavivel", "textures/longcube_white.png");
    private final ModelLongCube model;

    public RenderSekizo(EntityRendererProvider.Context context)
    {
        super(context);
        model = new ModelLongCube(context.m_174023_(ModelLongCube.LAYER_LOCATION));
    }

    @Override
    public void m_7392_(EntityEightGates.EntitySekizo entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int packedLight)
    {
        float yaw = Mth.m_14189_(partialTicks, entity.f_19859_, entity.m_146908_());
        float pitch = Mth.m_14179_(partialTicks, entity.f_19860_, entity.m_146909_());
        // Length grows linearly with age and reaches the full beam length at 30 ticks. The 1.0F
        // and beam-length arguments bound it. For example, beam length 20 at tick 15 gives 20 * 15
        // / 30 = 10.
        float length = Mth.m_14036_(entity.getBeamLength() * (entity.ticksAlive + partialTicks) / 30f, 1.0F, entity.getBeamLength());
        // Width follows length, so a longer beam is also thicker. A length of 10 gives 1 + 10 *
        // 0.15 = 2.5.
        float scale = 1.0F + length * 0.15F;

        poseStack.m_85836_();
        poseStack.m_252781_(Axis.f_252436_.m_252977_(yaw));
        poseStack.m_252781_(Axis.f_252529_.m_252977_(90.0F - pitch));
        // Spins the beam about its own long axis at 90 degrees per tick, so it makes one full turn
        // every 4 ticks.
        poseStack.m_252781_(Axis.f_252436_.m_252977_((entity.ticksAlive + partialTicks) * 90.0F));
        // Y is scaled by the negative length, so the cube is stretched and mirrored along that
        // axis while X and Z share the width.
        poseStack.m_85841_(scale, -length, scale);

        VertexConsumer vertexConsumer = buffer.m_6299_(RenderType.m_110473_(TEXTURE));
        model.m_7695_(poseStack, vertexConsumer, 0xF000F0, OverlayTexture.f_118083_, 1.0F, 1.0F, 1.0F, 0.42F);

        poseStack.m_85849_();
    }

    @Override
    public ResourceLocation m_5478_(EntityEightGates.EntitySekizo entity)
    {
        return TEXTURE;
    }
}
