/*
 * Replaces first-person rendering of a held ItemBijuMap.TBMapItem with a one-handed map view.
 * onRenderHand filters the stack, cancels the event and picks the drawing side. renderOneHandedMap
 * then may draw the player's arm and places the map. renderMap draws a background quad and, when
 * saved data exists, the map contents on top. All transforms go through the event's PoseStack, and
 * every helper gets the same buffer source and packed light.
 */
package net.quavivel.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.MapItem;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.quavivel.item.ItemBijuMap;

import org.joml.Matrix4f;

@Mod.EventBusSubscriber(modid = "voidscythe", value = Dist.CLIENT)
public final class BijuMapRenderClient {
	/**
	 * The plain background is used when the map has no saved data; the checkerboard one is used
	 * when it has data.
	 */
	private static final RenderType MAP_BACKGROUND = RenderType.m_110497_(new ResourceLocation("textures/map/map_background.png"));
	private static final RenderType MAP_BACKGROUND_CHECKERBOARD = RenderType.m_110497_(new ResourceLocation("textures/map/map_background_checkerboard.png"));

	private BijuMapRenderClient() {
	}

	@SubscribeEvent
	public static void onRenderHand(RenderHandEvent event) {
		ItemStack stack = event.getItemStack();
		// Any other item returns before the event is touched, so vanilla hand rendering stays in
		// place.
		if (!(stack.m_41720_() instanceof ItemBijuMap.TBMapItem)) {
			return;
		}
		Minecraft mc = Minecraft.m_91087_();
		LocalPlayer player = mc.f_91074_;
		// With no local player, or no id from MapItem.m_151131_, the method also returns without
		// cancelling and leaves the default rendering.
		if (player == null || MapItem.m_151131_(stack) == null) {
			return;
		}

		// Replace the default hand rendering with a one-handed map view
		event.setCanceled(true);
		// For the main hand the arm is the player's m_5737_ value; for the off hand it is that
		// value's m_20828_ result, so the map follows the side the stack is held on.
		HumanoidArm arm = event.getHand() == InteractionHand.MAIN_HAND ? player.m_5737_() : player.m_5737_().m_20828_();
		PoseStack pose = event.getPoseStack();
		pose.m_85836_();
		renderOneHandedMap(mc, player, pose, event.getMultiBufferSource(), event.getPackedLight(), event.getEquipProgress(), arm, event.getSwingProgress(), stack);
		pose.m_85849_();
	}

	private static void renderOneHandedMap(Minecraft mc, LocalPlayer player, PoseStack pose, MultiBufferSource buffer, int light, float equipProgress, HumanoidArm arm, float swingProgress, ItemStack stack) {
		// sign is 1 for the right arm and -1 for the left. It multiplies each horizontal offset
		// and rotation angle below, so the layout mirrors for the left side.
		float sign = arm == HumanoidArm.RIGHT ? 1f : -1f;
		pose.m_252880_(sign * 0.125f, -0.125f, 0f);

		// The arm is drawn only when player.m_20145_() is false. It is drawn inside its own nested
		// pose level, so its rotation does not carry into the map transforms that follow.
		if (!player.m_20145_()) {
			pose.m_85836_();
			pose.m_252781_(Axis.f_252403_.m_252977_(sign * 10f));
			renderPlayerArm(mc, player, pose, buffer, light, equipProgress, swingProgress, arm);
			pose.m_85849_();
		}

		pose.m_85836_();
		// equipProgress lowers the map: at 0 the y offset is -0.08, and at 1 it is -0.08 - 1.2 =
		// -1.28.
		pose.m_252880_(sign * 0.51f, -0.08f + equipProgress * -1.2f, -0.75f);
		float swingRoot = Mth.m_14116_(swingProgress);
		float swingSin = Mth.m_14031_(swingRoot * (float) Math.PI);
		float swingX = -0.5f * swingSin;
		float swingY = 0.4f * Mth.m_14031_(swingRoot * ((float) Math.PI * 2f));
		float swingZ = -0.3f * Mth.m_14031_(swingProgress * (float) Math.PI);
		// swingSin feeds both this y offset and the two rotations below, so position and tilt
		// change together during a swing.
		pose.m_252880_(sign * swingX, swingY - 0.3f * swingSin, swingZ);
		pose.m_252781_(Axis.f_252529_.m_252977_(swingSin * -45f));
		pose.m_252781_(Axis.f_252436_.m_252977_(sign * swingSin * -30f));
		renderMap(mc, pose, buffer, light, stack);
		pose.m_85849_();
	}

	private static void renderMap(Minecraft mc, PoseStack pose, MultiBufferSource buffer, int light, ItemStack stack) {
		pose.m_252781_(Axis.f_252436_.m_252977_(180f));
		pose.m_252781_(Axis.f_252403_.m_252977_(180f));
		pose.m_85841_(0.38f, 0.38f, 0.38f);
		pose.m_252880_(-0.5f, -0.5f, 0f);
		// 0.0078125 is 1/128, so 128 units of the quad coordinates below span one unit. The quad
		// from -7 to 135 is 142 units wide, about 1.11 units, or about 0.42 after the earlier 0.38
		// scale.
		pose.m_85841_(0.0078125f, 0.0078125f, 0.0078125f);
		Integer mapId = MapItem.m_151131_(stack);
		MapItemSavedData data = MapItem.m_151128_(mapId, mc.f_91073_);
		VertexConsumer vc = buffer.m_6299_(data == null ? MAP_BACKGROUND : MAP_BACKGROUND_CHECKERBOARD);
		Matrix4f matrix = pose.m_85850_().m_252922_();
		// The corners run from -7 to 135, a 7-unit border around the 0 to 128 range, with texture
		// coordinates from 0 to 1 across the quad. Each vertex gets full white colour and the
		// packed light.
		vc.m_252986_(matrix, -7f, 135f, 0f).m_6122_(255, 255, 255, 255).m_7421_(0f, 1f).m_85969_(light).m_5752_();
		vc.m_252986_(matrix, 135f, 135f, 0f).m_6122_(255, 255, 255, 255).m_7421_(1f, 1f).m_85969_(light).m_5752_();
		vc.m_252986_(matrix, 135f, -7f, 0f).m_6122_(255, 255, 255, 255).m_7421_(1f, 0f).m_85969_(light).m_5752_();
		vc.m_252986_(matrix, -7f, -7f, 0f).m_6122_(255, 255, 255, 255).m_7421_(0f, 0f).m_85969_(light).m_5752_();
		// Only when saved data exists is a second draw made on top, with the same pose, buffer, id
		// and light.
		if (data != null) {
			mc.f_91063_.m_109151_().m_168771_(pose, buffer, mapId, data, false, light);
		}
	}

	private static void renderPlayerArm(Minecraft mc, LocalPlayer player, PoseStack pose, MultiBufferSource buffer, int light, float equipProgress, float swingProgress, HumanoidArm arm) {
		// right is true for any arm other than LEFT, and sign mirrors offsets and angles as in
		// renderOneHandedMap.
		boolean right = arm != HumanoidArm.LEFT;
		float sign = right ? 1f : -1f;
		float swingRoot = Mth.m_14116_(swingProgress);
		float xOffset = -0.3f * Mth.m_14031_(swingRoot * (float) Math.PI);
		float yOffset = 0.4f * Mth.m_14031_(swingRoot * ((float) Math.PI * 2f));
		float zOffset = -0.4f * Mth.m_14031_(swingProgress * (float) Math.PI);
		// equipProgress adds a further drop: at 1 the base y offset of -0.6 becomes -1.2.
		pose.m_252880_(sign * (xOffset + 0.64000005f), yOffset + -0.6f + equipProgress * -0.6f, zOffset + -0.71999997f);
		pose.m_252781_(Axis.f_252436_.m_252977_(sign * 45f));
		float squareSwing = Mth.m_14031_(swingProgress * swingProgress * (float) Math.PI);
		float armSwing = Mth.m_14031_(swingRoot * (float) Math.PI);
		pose.m_252781_(Axis.f_252403_.m_252977_(sign * armSwing * 70f));
		pose.m_252781_(Axis.f_252529_.m_252977_(sign * squareSwing * -20f));

		// Binds the texture from player.m_108560_() to shader slot 0 before the arm is drawn.
		RenderSystem.setShaderTexture(0, player.m_108560_());
		// A fixed chain of translations and rotations, each horizontal part mirrored by sign,
		// places the arm after the swing transforms above.
		pose.m_252880_(sign * -1f, 3.6f, 3.5f);
		pose.m_252781_(Axis.f_252403_.m_252977_(sign * 120f));
		pose.m_252781_(Axis.f_252529_.m_252977_(200f));
		pose.m_252781_(Axis.f_252436_.m_252977_(sign * -135f));
		pose.m_252880_(sign * 5.6f, 0f, 0f);
		// The renderer from the dispatcher is cast to PlayerRenderer; m_117770_ draws for the
		// right arm and m_117813_ for the left.
		PlayerRenderer pr = (PlayerRenderer) mc.m_91290_().m_114382_(player);
		if (right) {
			pr.m_117770_(pose, buffer, light, player);
		} else {
			pr.m_117813_(pose, buffer, light, player);
		}
	}
}
