/*
 * Renders items from a client player's inventory onto the player model. For each slot whose item
 * implements ItemOnBody.Interface, render may first draw an armor-style skin layer. Unless the
 * item reports NONE, or sits in the inventory.f_35977_ slot or slot 40, it then draws the stack
 * attached to the chosen model part using the item's offset, rotation, scale and display context.
 * The nested Registration class adds one instance to the "default" and "slim" player renderers
 * during the mod-bus AddLayers event.
 */
package net.quavivel.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.quavivel.item.ItemOnBody;

public class LayerInventoryItem extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
	/**
	 * Stacks at this index still get their skin layer, but they are never drawn on the body.
	 */
	private static final int OFFHAND_SLOT = 40;
	/**
	 * Stays null until the first skin layer is drawn; getBaseModel fills it once per layer
	 * instance.
	 */
	private HumanoidModel<AbstractClientPlayer> baseModel;

	public LayerInventoryItem(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> renderer) {
		super(renderer);
	}

	@Override
	public void m_6494_(PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, AbstractClientPlayer player, float limbSwing, float limbSwingAmount, float partialTicks, float ageInTicks, float netHeadYaw, float headPitch) {
		if (player.m_5833_()) return;

		Inventory inventory = player.m_150109_();
		for (int slot = 0; slot < inventory.m_6643_(); slot++) {
			ItemStack stack = inventory.m_8020_(slot);
			if (!(stack.m_41720_() instanceof ItemOnBody.Interface iface)) continue;

			// The skin layer is drawn before the NONE, f_35977_ and offhand checks, so items
			// skipped by those checks still show it.
			if (iface.showSkinLayer()) renderSkinLayer(stack, iface, player, poseStack, bufferSource, packedLight);

			ItemOnBody.BodyPart bodyPart = iface.showOnBody(stack);
			if (bodyPart == ItemOnBody.BodyPart.NONE) continue;

			if (slot == inventory.f_35977_) continue;

			if (slot == OFFHAND_SLOT) continue;

			renderItemOnBody(stack, iface, bodyPart, poseStack, bufferSource, packedLight, player);
		}
	}

	/**
	 * Builds the attachment transform in a fixed order. First a 0.2 Y shift when player.m_6047_()
	 * is true, then the chosen model part's transform, then the item offset with -0.25 added to Y.
	 * Next come the item's X, Y and Z rotations, a 180-degree Y turn and a scale with Y and Z
	 * negated. All of it is wrapped in a push and pop.
	 */
	private void renderItemOnBody(ItemStack stack, ItemOnBody.Interface item, ItemOnBody.BodyPart bodyPart, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, AbstractClientPlayer player) {
		Vec3 offset = item.getOnBodyOffset(stack);
		Vec3 rotation = item.getOnBodyRotation(stack);
		float scale = item.getOnBodyScale(stack);
		ItemDisplayContext transformType = item.getOnBodyDisplayContext(stack);

		PlayerModel<AbstractClientPlayer> model = this.m_117386_();
		poseStack.m_85836_();

		if (player.m_6047_()) poseStack.m_85837_(0, 0.2, 0);

		// Values not listed here leave the pose at the layer's root; render has already filtered
		// out NONE.
		switch (bodyPart) {
			case HEAD -> model.f_102808_.m_104299_(poseStack);
			case TORSO -> model.f_102810_.m_104299_(poseStack);
			case LEFT_ARM -> model.f_102812_.m_104299_(poseStack);
			case RIGHT_ARM -> model.f_102811_.m_104299_(poseStack);
			case LEFT_LEG -> model.f_102814_.m_104299_(poseStack);
			case RIGHT_LEG -> model.f_102813_.m_104299_(poseStack);
		}

		poseStack.m_85837_(offset.f_82479_, -0.25 + offset.f_82480_, offset.f_82481_);

		// The rotation components are degrees applied in X, Y, Z order, and a zero component adds
		// no rotation at all.
		if (rotation.f_82479_ != 0) poseStack.m_252781_(Axis.f_252529_.m_252977_((float) rotation.f_82479_));
		if (rotation.f_82480_ != 0) poseStack.m_252781_(Axis.f_252436_.m_252977_((float) rotation.f_82480_));
		if (rotation.f_82481_ != 0) poseStack.m_252781_(Axis.f_252403_.m_252977_((float) rotation.f_82481_));

		poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0F));
		// With scale 0.5 this becomes (0.5, -0.5, -0.5), mirroring the item after the 180-degree
		// turn.
		poseStack.m_85841_(scale, -scale, -scale);

		// The item renderer gets the layer's packedLight, the no-overlay coordinate, the player's
		// level and player.m_19879_().
		Minecraft.m_91087_().m_91291_().m_269128_(
				stack, transformType, packedLight, OverlayTexture.f_118083_,
				poseStack, bufferSource, player.m_9236_(), player.m_19879_()
		);

		poseStack.m_85849_();
	}

	/**
	 * Draws only when the item gives a texture and the stack's IClientItemExtensions returns a
	 * HEAD-slot armor model. A null texture returns before the base model is even built.
	 * playerModel.m_102872_ is called on the shared base model before the lookup, and the result
	 * is drawn in plain white at full alpha.
	 */
	private void renderSkinLayer(ItemStack stack, ItemOnBody.Interface item, AbstractClientPlayer player, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
		ResourceLocation skinLayerTexture = item.getSkinLayerTexture(stack);
		if (skinLayerTexture == null) return;

		HumanoidModel<AbstractClientPlayer> baseModel = getBaseModel();
		PlayerModel<AbstractClientPlayer> playerModel = this.m_117386_();
		playerModel.m_102872_(baseModel);

		HumanoidModel<?> customModel = IClientItemExtensions.of(stack).getHumanoidArmorModel(
				player, stack, EquipmentSlot.HEAD, baseModel);
		if (customModel == null) return;

		VertexConsumer vertexConsumer = bufferSource.m_6299_(RenderType.m_110431_(skinLayerTexture));
		customModel.m_7695_(poseStack, vertexConsumer, packedLight, OverlayTexture.f_118083_, 1, 1, 1, 1);
	}

	/**
	 * Bakes the model from the game's model set on the first call and reuses it afterwards;
	 * nothing here clears the field.
	 */
	private HumanoidModel<AbstractClientPlayer> getBaseModel() {
		if (baseModel == null) {
			baseModel = new HumanoidModel<>(Minecraft.m_91087_().m_167973_().m_171103_(ModelLayers.f_171162_));
		}
		return baseModel;
	}

	/**
	 * Registered only on the client, on the mod event bus, under modid "voidscythe".
	 */
	@Mod.EventBusSubscriber(modid = "voidscythe", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
	public static class Registration {
		@SubscribeEvent
		public static void addLayers(EntityRenderersEvent.AddLayers event) {
			addLayer(event, "default");
			addLayer(event, "slim");
		}

		/**
		 * instanceof is false for a null or non-PlayerRenderer result, so a missing skin name adds
		 * nothing.
		 */
		private static void addLayer(EntityRenderersEvent.AddLayers event, String skinName) {
			EntityRenderer<? extends Player> renderer = event.getSkin(skinName);
			if (renderer instanceof PlayerRenderer playerRenderer) {
				playerRenderer.m_115326_(new LayerInventoryItem(playerRenderer));
			}
		}
	}
}
