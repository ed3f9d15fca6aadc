/*
 * Renders the ten-tails minions with detail that drops off with distance. The visibility check
 * rejects null, dead, or more than 72-block-distant minions before the frustum test. The render
 * entry measures squared camera distance: within 28 blocks a minion gets a scaled shadow and the
 * full model. Beyond that, or at any scale below 1, the model switches to lite mode. Scale and
 * lite mode are set on the renderer's model before delegating and reset afterwards.
 */
package net.quavivel.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;
import net.quavivel.client.model.ModelTenTailsSplit;
import net.quavivel.entity.EntityTenTails;

public class RenderTenTailsSplit extends BijuMobRenderer<EntityTenTails.EntitySplit, ModelTenTailsSplit<EntityTenTails.EntitySplit>> {
    private static final ResourceLocation TEXTURE =
            new ResourceLocation("quavivel", "textures/tentails_minion.png");

    /**
     * Squared limits avoid a square root: 28 squared is 784 and 72 squared is 5184.
     */
    private static final double FULL_MODEL_RANGE_SQ = 28.0D * 28.0D;
    private static final double LITE_MODEL_RANGE_SQ = 72.0D * 72.0D;

    public RenderTenTailsSplit(EntityRendererProvider.Context context) {
        super(context, new ModelTenTailsSplit<EntityTenTails.EntitySplit>(), 0.5F);
    }

    @Override
    public boolean m_5523_(EntityTenTails.EntitySplit entity, Frustum frustum, double camX, double camY, double camZ) {
        if (entity == null || !entity.m_6084_()) return false;
        // Example: a minion 60 blocks away along x and 40 along z gives 3600 + 1600 = 5200, above
        // 5184, so it is culled before the frustum check.
        double dx = entity.m_20185_() - camX;
        double dy = entity.m_20186_() - camY;
        double dz = entity.m_20189_() - camZ;
        // Skip minions beyond the lite model range before the frustum check.
        if (dx * dx + dy * dy + dz * dz > LITE_MODEL_RANGE_SQ) return false;
        return super.m_5523_(entity, frustum, camX, camY, camZ);
    }

    @Override
    public ResourceLocation m_5478_(EntityTenTails.EntitySplit entity) {
        return TEXTURE;
    }

    @Override
    protected RenderType m_7225_(EntityTenTails.EntitySplit entity, boolean visible, boolean translucent, boolean outline) {
        return RenderType.m_110458_(this.m_5478_(entity));
    }

    @Override
    public void m_7392_(EntityTenTails.EntitySplit entity, float entityYaw, float partialTick,
                       PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        Vec3 camera = this.f_114476_.f_114358_.m_90583_();
        double cameraDistSq = entity.m_20275_(camera.f_82479_, camera.f_82480_, camera.f_82481_);
        // Example: at 30 blocks the squared distance is 900, above 784, so the minion draws lite
        // and the shadow radius is set to 0.
        boolean lite = cameraDistSq > FULL_MODEL_RANGE_SQ;
        this.f_114477_ = cameraDistSq <= FULL_MODEL_RANGE_SQ ? 0.5F * entity.getEntityScale() : 0.0F;
        this.f_115290_.setRenderScale(entity.getEntityScale());
        // A minion scaled to 0.8 at 10 blocks keeps a 0.4 shadow but still draws in lite mode.
        this.f_115290_.setLiteMode(lite || entity.getEntityScale() < 1.0F);
        super.m_7392_(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
        // Reset after the call because the same model instance is reused for the next minion this
        // renderer draws.
        this.f_115290_.setLiteMode(false);
        this.f_115290_.setRenderScale(1.0F);
    }

    @Override
    protected void m_7546_(EntityTenTails.EntitySplit entity, PoseStack poseStack, float partialTickTime) {
    }
}
