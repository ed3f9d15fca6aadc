/*
 * Renders the tendril whip as one two-vertex line, from the source's eye position to the target's
 * mid-height, in the colour of the whip's strain. Nothing is drawn when either end cannot be
 * resolved on the client. The base renderer still runs afterwards.
 */
package com.solrilor.symbiote.client.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.solrilor.symbiote.entity.TendrilFxEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/** The tendril whip: a line in its strain's colour from the source's eyes to the middle of the target. */
public class TendrilFxRenderer extends EntityRenderer<TendrilFxEntity> {
    public TendrilFxRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public void m_7392_(TendrilFxEntity entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffers, int packedLight) {
        Entity source = entity.getSource();
        Entity target = entity.getTarget();
        // An end is null when its synced id is still the default -1, or when that entity is not
        // loaded on this client, for example if the whip arrives before its target.
        if (source != null && target != null) {
            // The pose stack stands at the whip's own position, so both ends are taken relative to it.
            Vec3 origin = entity.m_20318_(partialTick);
            Vec3 from = source.m_20299_(partialTick).m_82546_(origin);
            // The target end is raised by half the target's height, so a target 1.8 tall is hit
            // 0.9 above its feet.
            Vec3 to = target.m_20318_(partialTick).m_82520_(0.0D, target.m_20206_() * 0.5D, 0.0D).m_82546_(origin);
            // Both vertices share this unit direction as their normal.
            Vec3 direction = to.m_82546_(from).m_82541_();
            VertexConsumer consumer = buffers.m_6299_(RenderType.m_110504_());
            int color = entity.getStrain().color;
            vertex(consumer, poseStack.m_85850_(), from, direction, color);
            vertex(consumer, poseStack.m_85850_(), to, direction, color);
        }
        super.m_7392_(entity, entityYaw, partialTick, poseStack, buffers, packedLight);
    }

    private static void vertex(VertexConsumer consumer, PoseStack.Pose pose, Vec3 at, Vec3 direction, int color) {
        // The packed 0xRRGGBB colour is split into bytes with full alpha; GUARDIAN's 0x1A1A2E
        // gives red 26, green 26, blue 46.
        consumer.m_252986_(pose.m_252922_(), (float) at.f_82479_, (float) at.f_82480_, (float) at.f_82481_)
                .m_6122_((color >> 16) & 0xFF, (color >> 8) & 0xFF, color & 0xFF, 255)
                .m_252939_(pose.m_252943_(), (float) direction.f_82479_, (float) direction.f_82480_, (float) direction.f_82481_)
                .m_5752_();
    }

    @Override
    public ResourceLocation m_5478_(TendrilFxEntity entity) {
        return TextureAtlas.f_118259_;
    }
}
