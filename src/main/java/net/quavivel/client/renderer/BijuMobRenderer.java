/*
 * Base renderer for tailed beast entities that widens the visibility decision and runs client
 * helpers on every visibility check and draw. m_5523_ accepts anything within a hard distance of
 * the camera; beyond it the entity must pass m_6000_ and then either an enlarged box or the
 * parent's check must be in the frustum. m_7392_ notifies the helpers, delegates to the parent
 * draw, and, only when the JVM system property quavivel.biju.privateImmediatePass is true and the
 * buffer source looks batched, draws the model a second time through a private buffer flushed at
 * once. That extra pass rebuilds yaw, limb and pose state itself instead of reusing the parent's
 * values.
 */
package net.quavivel.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Locale;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.AABB;
import net.quavivel.client.BijuRenderCompatibilityClient;
import net.quavivel.client.LargeEntityRenderShieldClient;
import net.quavivel.client.RenderPipelineProbeClient;
import net.quavivel.entity.EntityTailedBeast;

public abstract class BijuMobRenderer<T extends EntityTailedBeast.Base, M extends EntityModel<T>> extends MobRenderer<T, M> {
    protected BijuMobRenderer(EntityRendererProvider.Context context, M model, float shadowRadius) {
        super(context, model, shadowRadius);
    }

    @Override
    public boolean m_5523_(T entity, Frustum frustum, double cameraX, double cameraY, double cameraZ) {
        // A null or non-living entity is never drawn, and in that case none of the helpers below
        // are notified.
        if (entity == null || !entity.m_6084_()) return false;
        // These helper calls run on every visibility check, including frames where the method
        // later returns false.
        BijuRenderCompatibilityClient.forceVisible(entity);
        RenderPipelineProbeClient.onRendererEntered("BijuMobRenderer.shouldRender", entity, 0, null);

        double dx = entity.m_20185_() - cameraX;
        double dy = entity.m_20186_() - cameraY;
        double dz = entity.m_20189_() - cameraZ;
        double distanceSq = dx * dx + dy * dy + dz * dz;

        // Within the hard range (shorter for steerable beasts) the entity always renders.
        // Steerable beasts get a shorter hard range: 384 blocks instead of 512, compared squared
        // to avoid a square root.
        double hardRange = entity.canSteer() ? 384.0 : 512.0;
        // With dx 300, dy 0 and dz 300, distanceSq is 180000, inside 512² = 262144, so a
        // non-steerable beast renders; a steerable one exceeds 384² = 147456 and goes on to the
        // checks below.
        if (distanceSq <= hardRange * hardRange) return true;
        if (!entity.m_6000_(cameraX, cameraY, cameraZ)) return false;

        // Beyond the hard range, fall back to a padded visual box in the frustum.
        if (entity.f_19811_) return true;
        // A beast 3 wide and 10 tall gets horizontal max(96, 80) = 96 and vertical max(64, 40) =
        // 64; at 20 tall it gets 160 and 80.
        double horizontal = Math.max(96.0, Math.max(entity.m_20205_(), entity.m_20206_()) * 8.0);
        double vertical = Math.max(64.0, entity.m_20206_() * 4.0);
        AABB visualBox = entity.m_6921_().m_82377_(horizontal, vertical, horizontal);
        // Either the enlarged box or the parent's own test is enough to keep the beast visible.
        return frustum.m_113029_(visualBox) || super.m_5523_(entity, frustum, cameraX, cameraY, cameraZ);
    }

    @Override
    public void m_7392_(T entity, float entityYaw, float partialTick, PoseStack poseStack,
                        MultiBufferSource buffer, int packedLight) {
        BijuRenderCompatibilityClient.forceVisible(entity);
        // The helpers are told about the draw before the parent renders, so they see it even if
        // the parent draw fails.
        LargeEntityRenderShieldClient.markNormalRender(entity);
        RenderPipelineProbeClient.onRendererEntered("BijuMobRenderer.render", entity, packedLight, buffer);
        super.m_7392_(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
        // Boolean.getBoolean is false unless the property is set to "true", so by default only the
        // normal parent draw happens.
        if (Boolean.getBoolean("quavivel.biju.privateImmediatePass") && shouldUseImmediateLegacyPass(buffer)) {
            renderImmediateLegacyPass(entity, entityYaw, partialTick, poseStack);
        }
    }

    private static boolean shouldUseImmediateLegacyPass(MultiBufferSource buffer) {
        // A null buffer source counts as batched and enables the extra pass.
        if (buffer == null) return true;
        // Matching is on the lowercased fully qualified class name, so any class whose name
        // contains one of these fragments, in any case, qualifies.
        String name = buffer.getClass().getName().toLowerCase(Locale.ROOT);
        return name.contains("fullybuffered")
                || name.contains("batched")
                || name.contains("iris")
                || name.contains("flywheel")
                || name.contains("embeddium")
                || name.contains("oculus");
    }

    // Opt-in extra pass: draws the model again through a private immediate buffer that is
    // flushed right away, used only when the system property is set and the buffer looks batched.
    private void renderImmediateLegacyPass(T entity, float entityYaw, float partialTick, PoseStack poseStack) {
        if (entity == null || !entity.m_6084_()) return;
        // A fresh 2 × 1024 × 1024 = 2097152 byte builder is allocated on every extra pass and is
        // not reused.
        BufferBuilder privateBuilder = new BufferBuilder(2 * 1024 * 1024);
        MultiBufferSource.BufferSource immediate = MultiBufferSource.m_109898_(privateBuilder);
        RenderPipelineProbeClient.onRendererEntered("BijuMobRenderer.privateImmediateLegacyPass", entity, 15728880, immediate);
        RenderType renderType = this.m_7225_(entity, true, false, false);
        // When m_7225_ gives no render type, one is built from the entity's texture so the pass
        // can still draw.
        if (renderType == null) renderType = RenderType.m_110458_(this.m_5478_(entity));
        VertexConsumer consumer = immediate.m_6299_(renderType);
        poseStack.m_85836_();
        // The finally block pops the pose and flushes the private buffer even if a model call
        // throws, keeping the shared pose stack balanced.
        try {
            float bodyYaw = Mth.m_14189_(partialTick, entity.f_20884_, entity.f_20883_);
            float headYaw = Mth.m_14189_(partialTick, entity.f_20886_, entity.f_20885_);
            // The head angle is sent relative to the body; a body yaw of 30 and head yaw of 50
            // give 20.
            float netHeadYaw = headYaw - bodyYaw;
            this.f_115290_.f_102608_ = this.m_115342_(entity, partialTick);
            this.f_115290_.f_102609_ = entity.m_20159_();
            this.f_115290_.f_102610_ = entity.m_6162_();
            float ageInTicks = this.m_6930_(entity, partialTick);
            this.m_7523_(entity, poseStack, ageInTicks, bodyYaw, partialTick);
            // Each transform acts in the frame left by the one before, so setup rotation, this
            // axis flip, the m_7546_ step and the downward offset must stay in this order.
            poseStack.m_85841_(-1.0F, -1.0F, 1.0F);
            this.m_7546_(entity, poseStack, partialTick);
            poseStack.m_85837_(0.0D, -1.5010000467300415D, 0.0D);

            float limbSwing = 0.0F;
            float limbSwingAmount = 0.0F;
            // While m_20159_ is true the limb values stay at zero, so legs are posed still.
            if (!entity.m_20159_()) {
                limbSwing = entity.f_267362_.m_267590_(partialTick);
                limbSwingAmount = Math.min(entity.f_267362_.m_267711_(partialTick), 1.0F);
            }
            float headPitch = Mth.m_14179_(partialTick, entity.f_19860_, entity.m_146909_());
            this.f_115290_.m_6839_(entity, limbSwing, limbSwingAmount, partialTick);
            this.f_115290_.m_6973_(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
            // The extra pass ignores the world light and always draws with 0xF000F0 and untinted
            // colour.
            this.f_115290_.m_7695_(poseStack, consumer, 0xF000F0, OverlayTexture.f_118083_, 1.0F, 1.0F, 1.0F, 1.0F);
        } finally {
            poseStack.m_85849_();
            // Flushing this render type submits what the pass wrote, since the private buffer is
            // not flushed by anything else.
            immediate.m_109912_(renderType);
        }
    }
}
