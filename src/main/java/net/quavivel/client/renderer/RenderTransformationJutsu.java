/*
 * Draws a transformation entity as a player model with held items and armour layers, wearing the
 * skin of the player it copies. m_7392_ skips drawing entirely unless the entity reports a player
 * target. m_5478_ resolves the skin from the target UUID, falling back to default skins, and
 * m_7546_ shrinks the model uniformly.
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
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.quavivel.entity.EntityTransformationJutsu;

public class RenderTransformationJutsu extends MobRenderer<EntityTransformationJutsu.EC, PlayerModel<EntityTransformationJutsu.EC>> {
	public RenderTransformationJutsu(EntityRendererProvider.Context context) {
		super(context, new PlayerModel<>(context.m_174023_(ModelLayers.f_171162_), false), 0.5F);
		// Layers are drawn in the order added: held items first, then armour.
		this.m_115326_(new ItemInHandLayer<>(this, context.m_234598_()));
		// Armour uses two separate HumanoidModels baked from ModelLayers.f_171164_ and f_171165_.
		this.m_115326_(new HumanoidArmorLayer<>(this, new HumanoidModel<>(context.m_174023_(ModelLayers.f_171164_)), new HumanoidModel<>(context.m_174023_(ModelLayers.f_171165_)), context.m_266367_()));
	}

	@Override
	public void m_7392_(EntityTransformationJutsu.EC entity, float yaw, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
		// When isPlayerTarget is false, nothing is drawn, not even what super.m_7392_ would add.
		if (entity.isPlayerTarget()) {
			super.m_7392_(entity, yaw, partialTick, poseStack, buffer, packedLight);
		}
	}

	@Override
	public ResourceLocation m_5478_(EntityTransformationJutsu.EC entity) {
		// Lookup order: a loaded AbstractClientPlayer with the target UUID supplies its own skin.
		// A UUID with no matching loaded player gets the default skin derived from that UUID. With
		// no UUID or no client level, the default comes from the entity's own m_20148_.
		Optional<UUID> uuid = entity.getTargetUuid();
		// f_91073_ is checked for null before m_46003_ is called on it.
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
	protected void m_7546_(EntityTransformationJutsu.EC entity, PoseStack poseStack, float partialTickTime) {
		// Scales all three axes by 0.9375F, which is 15/16.
		poseStack.m_85841_(0.9375F, 0.9375F, 0.9375F);
	}
}
