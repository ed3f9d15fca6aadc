/*
 * Draws a player-shaped clone entity whose skin, arm width and scale follow its summoner. The
 * constructor builds a wide and a slim CloneModel and registers held-item, armor and two further
 * layers. Each draw call first picks one of the two models through isSlimSkin, then delegates to
 * the superclass. The texture method and isSlimSkin repeat the same summoner lookup, so a change
 * to one needs the same change in the other, or the skin and arm width can disagree. CloneModel
 * adds a forward-leaning pose with alternating arm offsets on top of the standard player pose.
 */
package net.quavivel.client.renderer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.quavivel.entity.EntityClone;

public class RenderClone<T extends EntityClone._Base> extends MobRenderer<T, PlayerModel<T>> {
	
	private final PlayerModel<T> wideModel;
	private final PlayerModel<T> slimModel;
	@SuppressWarnings("unchecked")
	public RenderClone(EntityRendererProvider.Context manager) {
			// The model handed to the superclass is the wide one, built with slim set to false.
			super(manager, new CloneModel<T>(manager.m_174023_(ModelLayers.f_171162_), false), 0.5f);
			this.wideModel = this.m_7200_();
			// The slim model is built from a different layer with slim set to true, and is used
			// only when the draw method swaps it in.
			this.slimModel = new CloneModel<T>(manager.m_174023_(ModelLayers.f_171166_), true);
			this.m_115326_(new ItemInHandLayer<>(this, manager.m_234598_()));
            this.m_115326_(new HumanoidArmorLayer<>(this, 
            		new HumanoidModel<T>(manager.m_174023_(ModelLayers.f_171164_)), 
            		new HumanoidModel<T>(manager.m_174023_(ModelLayers.f_171165_)), 
                     manager.m_266367_()));
            this.m_115326_(new BijuCloakFadeLayer<T>(this));
            this.m_115326_(new SenninkaLayer<T>(this, manager.m_174027_()));
	}
	
	@Override
	public void m_7392_(T entityIn, float entityYaw, float partialTicks, com.mojang.blaze3d.vertex.PoseStack matrixStackIn, net.minecraft.client.renderer.MultiBufferSource bufferIn, int packedLightIn) {
        // The field is written on every call, before delegating, because one renderer instance
        // serves all clones; otherwise a slim clone drawn before a wide one would leave the slim
        // model in place.
        this.f_115290_ = isSlimSkin(entityIn) ? slimModel : wideModel;
		super.m_7392_(entityIn, entityYaw, partialTicks, matrixStackIn, bufferIn, packedLightIn);
	}
	@Override
	public ResourceLocation m_5478_(T entityIn) {
        java.util.Optional<java.util.UUID> summonerOpt = entityIn.getSummonerUuid();
        
        if (summonerOpt.isPresent() && Minecraft.m_91087_().f_91073_ != null) {
            java.util.UUID summonerId = summonerOpt.get();
            net.minecraft.world.entity.player.Player summoner = Minecraft.m_91087_().f_91073_.m_46003_(summonerId);
            // A summoner found as a client player lends its actual skin; a UUID that matches no
            // such player still gets the default skin derived from that UUID, so each summoner's
            // clones look the same.
            if (summoner instanceof net.minecraft.client.player.AbstractClientPlayer clientPlayer) {
                return clientPlayer.m_108560_();
            }
            return net.minecraft.client.resources.DefaultPlayerSkin.m_118627_(summonerId);
        }
        // Without a summoner UUID, or when the client field is null, the default skin is chosen
        // from the clone's own identifier instead.
        return net.minecraft.client.resources.DefaultPlayerSkin.m_118627_(entityIn.m_20148_());
	}
	@Override
	protected void m_7546_(T entitylivingbaseIn, com.mojang.blaze3d.vertex.PoseStack stack, float partialTickTime) {
		float f = entitylivingbaseIn.m_6134_();
        if (entitylivingbaseIn.getSummonerUuid().isPresent()) {
            // Summoned clones are drawn slightly smaller: a base scale of 1.0 becomes 0.9375.
            f *= 0.9375F;
        }
        // A scale of exactly 1.0 skips the stack scale, because it would change nothing.
        if (f != 1.0F) {
            stack.m_85841_(f, f, f);
        }
	}

    private boolean isSlimSkin(T entity) {
        java.util.Optional<java.util.UUID> summonerOpt = entity.getSummonerUuid();
        if (summonerOpt.isPresent() && Minecraft.m_91087_().f_91073_ != null) {
            java.util.UUID summonerId = summonerOpt.get();
            net.minecraft.world.entity.player.Player summoner = Minecraft.m_91087_().f_91073_.m_46003_(summonerId);
            if (summoner instanceof net.minecraft.client.player.AbstractClientPlayer clientPlayer) {
                return "slim".equals(clientPlayer.m_108564_());
            }
            return "slim".equals(net.minecraft.client.resources.DefaultPlayerSkin.m_118629_(summonerId));
        }
        // Without a summoner the wide model is used.
        return false;
    }

    private static class CloneModel<T extends EntityClone._Base> extends PlayerModel<T> {
        private CloneModel(ModelPart root, boolean slim) {
            super(root, slim);
        }

        @Override
        public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
            super.m_6973_(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
            // The extra pose is applied only when the entity's flag check passes and the motion
            // value exceeds 0.01; otherwise the superclass pose stands.
            if (entity.m_20142_() && entity.m_20184_().m_165925_() > 0.01D) {
                // paddle is scaled by 0.07 and varies with ageInTicks. The arms take it with
                // opposite signs around 1.53, so at paddle 0.05 one arm sits at 1.58 and the other
                // at 1.48, while the body takes a fifth of it (0.52 + 0.01).
                float paddle = Mth.m_14031_(ageInTicks * 0.9F) * 0.07F;
                this.f_102817_ = false;
                this.f_102810_.f_104203_ = 0.52F + paddle * 0.20F;
                this.f_102808_.f_104203_ -= 0.22F;
                this.f_102811_.f_104203_ = 1.53F + paddle;
                this.f_102811_.f_104204_ = -0.12F;
                this.f_102811_.f_104205_ = -0.04F;
                this.f_102812_.f_104203_ = 1.53F - paddle;
                this.f_102812_.f_104204_ = 0.12F;
                this.f_102812_.f_104205_ = 0.04F;
                // The legs keep the superclass swing, but at 78 percent of its size.
                this.f_102813_.f_104203_ *= 0.78F;
                this.f_102814_.f_104203_ *= 0.78F;
            }
            // This runs after the override on every pose update, so each overlay part copies the
            // final pose of its base part; placed before the branch, the overlays would miss the
            // lean and the arm changes.
            this.syncWearLayers();
        }

        /**
         * Each of the six overlay parts copies the pose of one base part, so the pairing must
         * match the model's parts.
         */
        private void syncWearLayers() {
            this.f_102809_.m_104315_(this.f_102808_);
            this.f_103378_.m_104315_(this.f_102810_);
            this.f_103375_.m_104315_(this.f_102811_);
            this.f_103374_.m_104315_(this.f_102812_);
            this.f_103377_.m_104315_(this.f_102813_);
            this.f_103376_.m_104315_(this.f_102814_);
        }
    }
}
