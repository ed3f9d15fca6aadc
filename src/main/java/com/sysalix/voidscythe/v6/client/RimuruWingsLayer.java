/*
 * Adds wings to a player's render while that player is visible and holds the RIMURU_RELEASE item
 * in either hand. Two GeckoLib armour renderers, built once per layer, differ only in their
 * geometry file: one has open wings and the other closed ones. Each frame the layer picks one,
 * binds it to the player's body model through the chest slot using a default VASTO_VISUAL stack,
 * and draws it untinted.
 */
package com.sysalix.voidscythe.v6.client;

import com.sysalix.voidscythe.v6.item.VastoVisualItem;
import com.sysalix.voidscythe.v6.registry.V6Items;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoArmorRenderer;

public final class RimuruWingsLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
	/**
	 * Both renderers are built up front, so switching between open and closed from frame to frame
	 * needs no new renderer.
	 */
	private final Renderer open = new Renderer(false);
	private final Renderer closed = new Renderer(true);

	public RimuruWingsLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent) {
		super(parent);
	}

	@Override
	public void m_6494_(PoseStack pose, MultiBufferSource buffers, int packedLight, AbstractClientPlayer player,
			float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw,
			float headPitch) {
		if (player.m_20145_() || (!player.m_21205_().m_150930_(V6Items.RIMURU_RELEASE.get())
				&& !player.m_21206_().m_150930_(V6Items.RIMURU_RELEASE.get()))) return;
		VastoVisualItem item = V6Items.VASTO_VISUAL.get();
		ItemStack stack = item.m_7968_();
		// Wings fold while standing on the ground and not flying
		Renderer renderer = player.m_150110_().f_35935_ || !player.m_20096_() ? open : closed;
		// The parent's player model is passed in as a humanoid model, so the wings follow that
		// model's body pose.
		renderer.prepForRender(player, stack, EquipmentSlot.CHEST, (HumanoidModel<AbstractClientPlayer>)this.m_117386_());
		ResourceLocation texture = renderer.getTextureLocation(item);
		// Colour and alpha are all 1, so the texture is drawn unchanged.
		renderer.m_7695_(pose, buffers.m_6299_(RenderType.m_110458_(texture)), packedLight,
				OverlayTexture.f_118083_, 1.0F, 1.0F, 1.0F, 1.0F);
	}

	private static final class Renderer extends GeoArmorRenderer<VastoVisualItem> {
		Renderer(boolean closed) {
			super(new Model(closed));
		}
	}

	private static final class Model extends GeoModel<VastoVisualItem> {
		private final ResourceLocation geo;

		Model(boolean closed) {
			// Passing true gives wings_closed.geo.json and passing false gives wings.geo.json;
			// both share one texture and one animation file.
			this.geo = id("geo/rimuru/wings" + (closed ? "_closed" : "") + ".geo.json");
		}

		@Override public ResourceLocation getModelResource(VastoVisualItem item) {
			return geo;
		}

		@Override public ResourceLocation getTextureResource(VastoVisualItem item) {
			return id("textures/entity/rimuru/wings.png");
		}

		@Override public ResourceLocation getAnimationResource(VastoVisualItem item) {
			return id("animations/rimuru/wings.animation.json");
		}

		private static ResourceLocation id(String path) {
			return new ResourceLocation("voidscythe", path);
		}
	}
}
