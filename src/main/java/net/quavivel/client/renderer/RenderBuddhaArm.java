/*
 * Draws one Buddha1000 arm as a ModelWoodFist stretched to a computed length, in one of two
 * styles. While shouldGrow is true, it is a normal textured pass lit by packedLight. Otherwise it
 * is a half-alpha pass through NarutoRenderTypes.additiveEntity with the fixed light 15728880.
 * Both the visibility check and m_7392_ report the entity to LargeEntityRenderShieldClient.
 * Visibility rejects null entities and those whose m_6084_ is false, always accepts arms within
 * 512 blocks of the camera, and uses the parent check beyond that.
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
import net.quavivel.client.LargeEntityRenderShieldClient;
import net.quavivel.client.model.ModelWoodFist;
import net.quavivel.entity.EntityBuddha1000;

public class RenderBuddhaArm extends EntityRenderer<EntityBuddha1000.EntityArm> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("quavivel", "textures/woodfist.png");

    private final ModelWoodFist model;

    public RenderBuddhaArm(EntityRendererProvider.Context context) {
        super(context);
        this.f_114477_ = 0.1f;
        this.model = new ModelWoodFist(context.m_174023_(ModelWoodFist.LAYER_LOCATION));
    }

    @Override
    public boolean m_5523_(EntityBuddha1000.EntityArm entity, Frustum camera, double cameraX, double cameraY,
                           double cameraZ) {
        if (entity == null || !entity.m_6084_()) {
            return false;
        }
        // This runs for every entity that passes the first check, before the distance test, so it
        // happens whether or not the arm is accepted at that distance.
        LargeEntityRenderShieldClient.protectEntity(entity);
        // The squared distance is compared with 512 squared (262144), which gives the same answer
        // as comparing the distance with 512, without a square root.
        double dx = entity.m_20185_() - cameraX;
        double dy = entity.m_20186_() - cameraY;
        double dz = entity.m_20189_() - cameraZ;
        double distanceSq = dx * dx + dy * dy + dz * dz;
        // 距离 512 格以内始终渲染，更远时交给默认的视锥裁剪。
        if (distanceSq <= 512.0D * 512.0D) {
            return true;
        }
        return super.m_5523_(entity, camera, cameraX, cameraY, cameraZ);
    }

    @Override
    public void m_7392_(EntityBuddha1000.EntityArm entity, float entityYaw, float partialTicks,
            PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        // Runs at the start of every draw, before any pose change.
        LargeEntityRenderShieldClient.markNormalRender(entity);
        float yaw = Mth.m_14189_(partialTicks, entity.f_19859_, entity.m_146908_());
        float pitch = Mth.m_14179_(partialTicks, entity.f_19860_, entity.m_146909_());
        // The fist is always drawn at 20 times model size and lifted by 20 * 0.125 = 2.5 before
        // rotation. For length, a value of 1.2 from m_20184_().m_82553_() gives 12, while 0.5
        // gives 5, which is raised to 8.
        float visualScale = 20.0f;
        // 生长时渲染长度随速度变化，最少为基础长度 8。
        float length = entity.shouldGrow()
                ? (float) Math.max(entity.m_20184_().m_82553_() * 10.0D, 8.0D)
                : 8.0F;

        poseStack.m_85836_();
        poseStack.m_85837_(0.0D, visualScale * 0.125D, 0.0D);
        poseStack.m_252781_(Axis.f_252436_.m_252977_(-yaw));
        poseStack.m_252781_(Axis.f_252529_.m_252977_(pitch - 180.0F));
        poseStack.m_85841_(visualScale, visualScale, visualScale);
        // Growing arms use the passed-in light at full alpha. Otherwise the fist is drawn at alpha
        // 0.5 with the additive type and the fixed light, so it does not depend on the light where
        // it stands.
        if (entity.shouldGrow()) {
            VertexConsumer consumer = buffer.m_6299_(RenderType.m_110458_(TEXTURE));
            this.model.renderWithLength(poseStack, consumer, packedLight, OverlayTexture.f_118083_,
                    1f, 1f, 1f, 1f, length);
        } else {
            VertexConsumer consumer = buffer.m_6299_(
                    NarutoRenderTypes.additiveEntity(TEXTURE));
            this.model.renderWithLength(poseStack, consumer, 15728880, OverlayTexture.f_118083_,
                    1f, 1f, 1f, 0.5f, length);
        }
        poseStack.m_85849_();
        super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
    }

    @Override
    public ResourceLocation m_5478_(EntityBuddha1000.EntityArm entity) {
        return TEXTURE;
    }
}
