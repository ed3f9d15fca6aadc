/*
 * Draws the sealing chains as a line of links stretched from an origin point to an attach point on
 * the target. The render method does nothing without a target. Otherwise it moves the pose to the
 * shooter-based chain origin when there is a shooter, aims the pose along the vector to the attach
 * point, and draws the model from getMainModel, which resets the link count from the beam length
 * on each call. Drawing uses the packed light 15728880 instead of the light passed in, and the
 * base render is not called.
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
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.quavivel.client.model.ModelBeam;
import net.quavivel.client.model.ModelSealingChain;
import net.quavivel.entity.EntitySealingChains;
import net.quavivel.procedure.ProcedureUtils;

public class RenderSealingChains extends RenderBeamBase<EntitySealingChains.EC> {

    private static final ResourceLocation TEXTURE = new ResourceLocation("quavivel",
            "textures/chainlink_gold.png");
    private final ModelSealingChain model;

    public RenderSealingChains(EntityRendererProvider.Context context) {
        super(context);
        this.model = new ModelSealingChain(context.m_174023_(ModelSealingChain.LAYER_LOCATION));
        this.f_114477_ = 0;
    }

    @Override
    public ModelBeam getMainModel(EntitySealingChains.EC entity, float partial) {
        // The link count is ceil(length * 6.4) - 1, so a length of 2.5 gives ceil(16) - 1 = 15; a
        // length of 0 would pass -1.
        model.addLinks(Mth.m_14167_(entity.getBeamLength() * 6.4F) - 1);
        return model;
    }

    @Override
    public void m_7392_(EntitySealingChains.EC entity, float entityYaw, float partialTicks,
                        PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        LivingEntity target = entity.getTarget();
        // Without a target there is no end point to aim at. This return comes before any push, so
        // the pose stack stays balanced.
        if (target == null) {
            return;
        }
        poseStack.m_85836_();
        // The entity's interpolated position for this frame; the pose stack already sits at this
        // point, so it is the base for any offset.
        Vec3 entityPos = new Vec3(
                Mth.m_14139_(partialTicks, entity.f_19790_, entity.m_20185_()),
                Mth.m_14139_(partialTicks, entity.f_19791_, entity.m_20186_()),
                Mth.m_14139_(partialTicks, entity.f_19792_, entity.m_20189_()));
        Vec3 chainOrigin = entityPos;
        LivingEntity shooter = entity.getChainShooter();
        if (shooter != null) {
            chainOrigin = entity.getInterpolatedChainOrigin(shooter, partialTicks);
            Vec3 delta = chainOrigin.m_82546_(entityPos);
            // Moves the drawing from the entity's position to the chain origin by the difference
            // between the two points.
            poseStack.m_85837_(delta.f_82479_, delta.f_82480_, delta.f_82481_);
        }
        // Vector from the chain origin to the target's attach point. Without a shooter the origin
        // is the entity's interpolated position.
        Vec3 vec = entity.getTargetAttachVec().m_82546_(chainOrigin);
        ProcedureUtils.Vec2f yawPitch = ProcedureUtils.getYawPitchFromVec(vec);
        // Negated yaw about Y, then pitch plus 90 degrees about X, turns the model toward vec as
        // getYawPitchFromVec measures it.
        poseStack.m_252781_(Axis.f_252436_.m_252977_(-yawPitch.x()));
        poseStack.m_252781_(Axis.f_252529_.m_252977_(90.0F + yawPitch.y()));
        ModelBeam chainModel = getMainModel(entity, partialTicks);
        // The texture comes from m_5478_, so changing TEXTURE changes both this buffer and what
        // the base class reports.
        VertexConsumer base = buffer.m_6299_(RenderType.m_234338_(m_5478_(entity)));
        chainModel.m_7695_(poseStack, base, 15728880,
                OverlayTexture.f_118083_, 1.0F, 1.0F, 1.0F, 1.0F);
        poseStack.m_85849_();
    }

    @Override
    public ResourceLocation m_5478_(EntitySealingChains.EC entity) {
        return TEXTURE;
    }
}
