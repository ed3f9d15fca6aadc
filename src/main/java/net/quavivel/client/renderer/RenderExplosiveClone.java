/*
 * Draws an explosive clone as a player model with its summoner's skin, held items and armour.
 * Before each draw the active model is switched between slim and wide to match the summoner's skin
 * model. The texture comes from the same lookup and falls back to a default skin keyed by the
 * summoner's UUID, or the clone's own UUID if it has no summoner. While ignited, the clone swells,
 * wobbles and twists, and m_6931_ falls from 1 to 0.
 */
package net.quavivel.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.quavivel.entity.EntityExplosiveClone;

public class RenderExplosiveClone extends MobRenderer<EntityExplosiveClone.EC, PlayerModel<EntityExplosiveClone.EC>> {

    private final PlayerModel<EntityExplosiveClone.EC> wideModel;
    private final PlayerModel<EntityExplosiveClone.EC> slimModel;

    public RenderExplosiveClone(EntityRendererProvider.Context manager) {
        // The wide model is the one handed to super, so m_7200_ returns it and it is kept as
        // wideModel.
        super(manager, new CloneModel(manager.m_174023_(ModelLayers.f_171162_), false), 0.5F);
        this.wideModel = this.m_7200_();
        this.slimModel = new CloneModel(manager.m_174023_(ModelLayers.f_171166_), true);
        this.m_115326_(new ItemInHandLayer<>(this, manager.m_234598_()));
        this.m_115326_(new HumanoidArmorLayer<>(this,
                new HumanoidModel<>(manager.m_174023_(ModelLayers.f_171164_)),
                new HumanoidModel<>(manager.m_174023_(ModelLayers.f_171165_)),
                manager.m_266367_()));
    }

    @Override
    public void m_7392_(EntityExplosiveClone.EC entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        // One renderer serves every clone, so the model must be chosen again on each draw before
        // super renders it.
        this.f_115290_ = this.isSlimSkin(entity) ? this.slimModel : this.wideModel;
        super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
    }

    /**
     * Only a summoner UUID with a loaded level can give slim. A loaded client player reports its
     * own model name, and an unloaded summoner falls back to the default skin model for its UUID.
     * Anything else gives wide.
     */
    private boolean isSlimSkin(EntityExplosiveClone.EC entity) {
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
    public ResourceLocation m_5478_(EntityExplosiveClone.EC entity) {
        Optional<UUID> uuid = entity.getSummonerUuid();
        if (uuid.isPresent() && Minecraft.m_91087_().f_91073_ != null) {
            Player player = Minecraft.m_91087_().f_91073_.m_46003_(uuid.get());
            if (player instanceof AbstractClientPlayer clientPlayer) {
                return clientPlayer.m_108560_();
            }
            return DefaultPlayerSkin.m_118627_(uuid.get());
        }
        // A clone with no summoner takes a default skin keyed by its own m_20148_ UUID.
        return DefaultPlayerSkin.m_118627_(entity.m_20148_());
    }

    @Override
    protected void m_7546_(EntityExplosiveClone.EC entity, PoseStack poseStack, float partialTick) {
        float scale = 0.9375F;
        if (entity.ignited()) {
            float progress = entity.getIgnitionProgress(partialTick);
            // The wobble uses the unclamped progress and swings by at most 1% times the progress.
            float wobble = 1.0F + Mth.m_14031_(progress * 100.0F) * progress * 0.01F;
            // Clamped, then raised to the fourth power so the swell starts late: progress 0.5
            // becomes 0.0625, giving 1.025 wide and 1.00625 tall before the wobble. Progress 1
            // gives 1.4 and 1.1.
            progress = Mth.m_14036_(progress, 0.0F, 1.0F);
            progress *= progress;
            progress *= progress;
            float xzScale = (1.0F + progress * 0.4F) * wobble;
            // Dividing by the wobble makes the height shrink as the width grows, and the reverse.
            float yScale = (1.0F + progress * 0.1F) / wobble;
            poseStack.m_85841_(scale * xzScale, scale * yScale, scale * xzScale);
        } else {
            poseStack.m_85841_(scale, scale, scale);
        }
    }

    @Override
    protected float m_6931_(EntityExplosiveClone.EC entity, float partialTick) {
        // Falls as ignition goes on: progress 0.25 gives 0.75, and progress 1 gives 0. A clone
        // that is not ignited gets 0.
        if (entity.ignited()) {
            float progress = Mth.m_14036_(entity.getIgnitionProgress(partialTick), 0.0F, 1.0F);
            return Mth.m_14036_(1.0F - progress, 0.0F, 1.0F);
        }
        return 0.0F;
    }

    private static class CloneModel extends PlayerModel<EntityExplosiveClone.EC> {

        private CloneModel(ModelPart part, boolean slim) {
            super(part, slim);
        }

        @Override
        public void m_6973_(EntityExplosiveClone.EC entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
            super.m_6973_(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
            if (entity.ignited()) {
                // Only while ignited, the f_104204_ value of f_102810_ is overwritten with a sine
                // shake of amplitude 0.08 on top of the pose super set.
                float shake = Mth.m_14031_(ageInTicks * 0.45F) * 0.08F;
                this.f_102810_.f_104204_ = shake;
            }
        }
    }
}
