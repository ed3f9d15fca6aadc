/*
 * Draws a squashed spike model for EntityWoodCutting.EC, either at the entity's own interpolated
 * position and rotation or, while the entity has a target, pinned to that target. In the attached
 * case the spike's point is rebuilt every frame from the target's interpolated position plus a
 * stored offset, turned by how far the target's body yaw has moved since the offset was recorded.
 * The pose is then translated by the gap between that point and the entity's own interpolated
 * position. Rotation, scale and the model draw sit inside a pushed pose, so the base class call
 * afterwards keeps the translation but not the rotation or scale.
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
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.quavivel.client.model.ModelSpike;
import net.quavivel.entity.EntityWoodCutting;

public class RenderWoodCutting extends EntityRenderer<EntityWoodCutting.EC> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("quavivel", "textures/spike_wood.png");
    private final ModelSpike<EntityWoodCutting.EC> model;

    public RenderWoodCutting(EntityRendererProvider.Context renderManagerIn) {
        super(renderManagerIn);
        this.f_114477_ = 0.1f;
        model = new ModelSpike<>(renderManagerIn.m_174023_(ModelSpike.LAYER_LOCATION));
    }

    @Override
    public boolean m_5523_(EntityWoodCutting.EC livingEntity, Frustum camera, double camX, double camY, double camZ) {
        // The frustum and camera arguments are ignored, so this entity is never excluded by the
        // view check, even when it is drawn at its target's position rather than its own.
        return true;
    }

    @Override
    public void m_7392_(EntityWoodCutting.EC entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource bufferIn, int packedLightIn) {
        float yaw = Mth.m_14189_(partialTicks, entity.f_19859_, entity.m_146908_());
        float pitch = Mth.m_14179_(partialTicks, entity.f_19860_, entity.m_146909_());
        LivingEntity target = entity.getTarget();
        if(target != null) {
            // Follow the target's interpolated body rotation and position
            float targetYaw = Mth.m_14189_(partialTicks, target.f_20884_, target.f_20883_);
            // The change in the target's body yaw since getRelativeYaw was stored, negated and
            // turned into radians; e.g. body yaw 120 with a stored yaw of 90 gives -30·π/180 ≈
            // -0.524.
            float degree = -(targetYaw - entity.getRelativeYaw()) * (float)Math.PI / 180;
            // The stored offset is turned by that angle, so the attachment point moves around the
            // target as it turns instead of staying fixed in world space.
            Vec3 relativeVector = entity.getRelativeVector().m_82524_(degree);
            Vec3 vector = new Vec3(Mth.m_14139_(partialTicks, target.f_19790_, target.m_20185_())
                    , Mth.m_14139_(partialTicks, target.f_19791_, target.m_20186_())
                    , Mth.m_14139_(partialTicks, target.f_19792_, target.m_20189_()));
            vector = vector.m_82549_(relativeVector);
            double dx = Mth.m_14139_(partialTicks, entity.f_19790_, entity.m_20185_());
            double dy = Mth.m_14139_(partialTicks, entity.f_19791_, entity.m_20186_());
            double dz = Mth.m_14139_(partialTicks, entity.f_19792_, entity.m_20189_());
            // Drawing starts at the entity's own interpolated position, so shifting by the
            // difference moves the spike onto the attached point; without this step it would
            // appear where the entity itself is.
            poseStack.m_85837_(vector.f_82479_ - dx, vector.f_82480_ - dy, vector.f_82481_ - dz);
            // While attached, the entity's own rotation is replaced: yaw becomes the target's body
            // yaw plus the stored offset, and pitch is the stored pitch.
            yaw = entity.getAttachedYaw() + targetYaw;
            pitch = entity.getAttachedPitch();
        }
        float scale = entity.getEntityScale();
        poseStack.m_85836_();
        poseStack.m_252781_(Axis.f_252436_.m_252977_(-yaw));
        // Pitch is applied after yaw and shifted by 180 degrees for both the attached and the free
        // case.
        poseStack.m_252781_(Axis.f_252529_.m_252977_(pitch - 180));
        // Width and depth are half the height scale; e.g. getEntityScale 2 draws the model at 1 x
        // 2 x 1.
        poseStack.m_85841_(0.5f * scale, scale, 0.5f * scale);
        VertexConsumer vertexconsumer = bufferIn.m_6299_(RenderType.m_110458_(m_5478_(entity)));
        model.m_7695_(poseStack, vertexconsumer, packedLightIn, OverlayTexture.f_118083_, 1.0F, 1.0F, 1.0F, 1.0F);
        poseStack.m_85849_();
        super.m_7392_(entity, entityYaw, partialTicks, poseStack, bufferIn, packedLightIn);
    }

    @Override
    public ResourceLocation m_5478_(EntityWoodCutting.EC entity) {
        return TEXTURE;
    }
}
