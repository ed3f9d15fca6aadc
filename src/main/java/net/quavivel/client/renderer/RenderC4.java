/*
 * Draws EntityC4.EC as a player-shaped figure with a held-item layer and an armor layer, skinned
 * after the player whose UUID getSummonerUuid returns. Each render call picks the slim or wide
 * PlayerModel and then delegates to MobRenderer, so the model field holds the last choice. Culling
 * is relaxed for distant figures, and both the cull check and rendering first notify
 * LargeEntityRenderShieldClient and RenderPipelineProbeClient. Size combines the entity's own
 * scale, a grow-in at spawn and a flickering stretch while ignited.
 */
package net.quavivel.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.quavivel.client.LargeEntityRenderShieldClient;
import net.quavivel.client.RenderPipelineProbeClient;
import net.quavivel.entity.EntityC4;

public class RenderC4 extends MobRenderer<EntityC4.EC, PlayerModel<EntityC4.EC>> {
        /**
         * Holds the model passed to super, so render can switch back to it after a frame that used
         * slimModel.
         */
        private final PlayerModel<EntityC4.EC> wideModel;
        private final PlayerModel<EntityC4.EC> slimModel;

        public RenderC4(EntityRendererProvider.Context context) {
                super(context, new PlayerModel<EntityC4.EC>(context.m_174023_(ModelLayers.f_171162_), false), 0.5F);
                this.wideModel = this.m_7200_();
                // Built from the f_171166_ layer with the slim flag set to true, so it differs
                // from wideModel only where the constructor flag changes the arms.
                this.slimModel = new PlayerModel<EntityC4.EC>(context.m_174023_(ModelLayers.f_171166_), true);
                // 手持ちアイテムレイヤー
                m_115326_(new ItemInHandLayer<EntityC4.EC, PlayerModel<EntityC4.EC>>(this, context.m_234598_()));
                // 防具レイヤー
                m_115326_(new HumanoidArmorLayer<EntityC4.EC, PlayerModel<EntityC4.EC>, HumanoidModel<EntityC4.EC>>(
                                this,
                                new HumanoidModel<EntityC4.EC>(context.m_174023_(ModelLayers.f_171164_)),
                                new HumanoidModel<EntityC4.EC>(context.m_174023_(ModelLayers.f_171165_)),
                                context.m_266367_()));
        }

        @Override
        public boolean m_5523_(EntityC4.EC livingEntity, Frustum frustum, double camX, double camY, double camZ) {
                // Null entities, and those failing the m_6084_ check, are rejected before the
                // shield or probe hooks run.
                if (livingEntity == null || !livingEntity.m_6084_()) {
                        return false;
                }
                // Both hooks run for every live entity that is tested, including ones that are
                // then culled.
                LargeEntityRenderShieldClient.protectEntity(livingEntity);
                RenderPipelineProbeClient.onRendererEntered("RenderC4.shouldRender", livingEntity, 0, null);
                double dx = livingEntity.m_20185_() - camX;
                double dy = livingEntity.m_20186_() - camY;
                double dz = livingEntity.m_20189_() - camZ;
                double distanceSq = dx * dx + dy * dy + dz * dz;
                // Compares squared distances to avoid a square root. Anything within 512 blocks is
                // drawn whatever the frustum says; for example 300 blocks gives 90000, which is at
                // most 262144.
                if (distanceSq <= 512.0D * 512.0D) {
                        return true;
                }
                // Farther away, the cull box is grown by 16 blocks horizontally and 64 vertically
                // on each side and tested against the frustum. If that test fails, the default
                // check decides.
                AABB visualBox = livingEntity.m_6921_().m_82377_(16.0D, 64.0D, 16.0D);
                return frustum.m_113029_(visualBox) || super.m_5523_(livingEntity, frustum, camX, camY, camZ);
        }

        @Override
        public void m_7392_(EntityC4.EC entity, float yaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
                LargeEntityRenderShieldClient.markNormalRender(entity);
                RenderPipelineProbeClient.onRendererEntered("RenderC4.render", entity, packedLight, buffer);
                // The model field is set before super draws, so the body and the layers built with
                // this renderer follow the slim or wide choice for this frame.
                this.f_115290_ = this.isSlimSkin(entity) ? this.slimModel : this.wideModel;
                super.m_7392_(entity, yaw, partialTicks, poseStack, buffer, packedLight);
        }

        /**
         * If the summoner is loaded as a client player, its own skin model name decides. If a UUID
         * exists but that player is absent, the default skin for that UUID decides. With no UUID
         * or no client level, the wide model is used.
         */
        private boolean isSlimSkin(EntityC4.EC entity) {
                Optional<UUID> uuid = entity.getSummonerUuid();
                if (uuid.isPresent() && Minecraft.m_91087_().f_91073_ != null) {
                        Player player = Minecraft.m_91087_().f_91073_.m_46003_(uuid.get());
                        if (player instanceof AbstractClientPlayer clientPlayer) {
                                return "slim".equals(clientPlayer.m_108564_());
                        }
                        return "slim".equals(DefaultPlayerSkin.m_118629_(uuid.get()));
                }
                return false;
        }

        @Override
        public ResourceLocation m_5478_(EntityC4.EC entity) {
                Optional<UUID> uuid = entity.getSummonerUuid();
                if (uuid.isPresent() && Minecraft.m_91087_().f_91073_ != null) {
                        Player player = Minecraft.m_91087_().f_91073_.m_46003_(uuid.get());
                        if (player instanceof AbstractClientPlayer clientPlayer) {
                                return clientPlayer.m_108560_();
                        }
                        return DefaultPlayerSkin.m_118627_(uuid.get());
                }
                return DefaultPlayerSkin.m_118627_(entity.m_20148_());
        }

        @Override
        protected void m_7546_(EntityC4.EC entity, PoseStack pose, float partialTick) {
                float baseScale = 0.9375F * entity.getC4Scale();
                // The floor of 1 keeps the grow division below from dividing by zero when
                // getStartGrowTime is 0 or negative.
                int startGrowTime = Math.max(1, entity.getStartGrowTime());
                if (entity.getTicksAlive() < startGrowTime) {
                        // With startGrowTime 20, tick 5 gives 0.25. Tick 1 gives 0.05, which is
                        // raised to 0.18, so the figure never starts below 18 percent size.
                        float growAnimScale = Mth.m_14036_((entity.getTicksAlive() + partialTick) / (float) startGrowTime, 0.18F, 1.0F);
                        baseScale *= growAnimScale;
                }
                if (entity.ignited()) {
                        float ignitionProgress = entity.getIgnitionProgress(partialTick);
                        // At ignition progress 0.5, the horizontal factor is 2.5 on even ticks and
                        // 2.4 on odd ticks, and height is 1.025. At full progress they reach
                        // 4.0/3.9 and 1.05.
                        float xzScale = 1.0F + ignitionProgress * 3.0F - 0.1F * (entity.f_19797_ % 2);
                        float yScale = 1.0F + ignitionProgress * 0.05F;
                        pose.m_85841_(baseScale * xzScale, baseScale * yScale, baseScale * xzScale);
                } else {
                        pose.m_85841_(baseScale, baseScale, baseScale);
                }
        }

  // 白のフェードアウト係数
        @Override
        protected float m_6931_(EntityC4.EC entity, float partialTick) {
                int ticksAlive = entity.getTicksAlive();
                int startGrowTime = entity.getStartGrowTime();
                // The difference here uses the raw getStartGrowTime, without the floor of 1.
                // Before growth ends the difference is negative and clamps to 0.
                if (ticksAlive - startGrowTime <= 60) {
                        float v = (partialTick + ticksAlive - startGrowTime) / 60.0F;
                        v = Mth.m_14036_(v, 0.0F, 1.0F);
                        // The fifth power keeps the value low through most of the window: 30 ticks
                        // after growth gives 0.03125 and 54 gives about 0.59. After 60 ticks the
                        // result drops to 0.
                        v = v * v * v * v * v;
                        return v;
                } else {
                        return 0.0F;
                }
        }
}
