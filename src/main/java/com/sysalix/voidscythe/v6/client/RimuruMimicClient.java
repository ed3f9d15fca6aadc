/*
 * Lets a player be drawn on this client as another loaded player or as a dummy of some entity
 * type. update stores or clears that choice for each owner UUID. The render handler looks the
 * choice up, copies the player's pose onto a dummy, draws the replacement in the player's place
 * and cancels the normal render.
 */
package com.sysalix.voidscythe.v6.client;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.WalkAnimationState;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid="voidscythe", value=Dist.CLIENT)
public final class RimuruMimicClient {
	private static final Map<UUID, MimicState> STATES = new HashMap<>();
	/**
	 * Holds one dummy per type id, shared by every player mimicking that type, so its pose is
	 * overwritten before each draw.
	 */
	private static final Map<String, Entity> DUMMIES = new HashMap<>();
	private static boolean renderingReplacement;

	public static void update(UUID owner, boolean active, String entityType, UUID copiedPlayer) {
		// An inactive state, a null type or a blank type clears the entry. When rendering, a
		// non-null copiedPlayer takes precedence over the type.
		if (!active || entityType == null || entityType.isBlank()) STATES.remove(owner); else STATES.put(owner, new MimicState(entityType, copiedPlayer));
	}

	@SubscribeEvent
	public static void render(RenderPlayerEvent.Pre event) {
		// Set while a replacement draws. A copied player raises this event again, and this check
		// stops that player from being replaced in turn.
		if (renderingReplacement) return;
		MimicState state = STATES.get(event.getEntity().m_20148_());
		if (state == null) return;
		Minecraft minecraft = Minecraft.m_91087_();
		ClientLevel level = minecraft.f_91073_;
		if (level == null) return;
		Entity replacement;
		if (state.copiedPlayer != null) {
			replacement = level.m_46003_(state.copiedPlayer);
			// If the copied player is not loaded here, or is this same player, the normal render
			// goes ahead.
			if (!(replacement instanceof AbstractClientPlayer) || replacement == event.getEntity()) return;
		} else {
			replacement = dummy(level, state.entityType);
			if (!(replacement instanceof LivingEntity living)) return;
			copyPose(event.getEntity(), living);
		}
		renderReplacement(replacement, event.getEntity().m_146908_(), event.getPartialTick(), event.getPoseStack(),
				event.getMultiBufferSource(), event.getPackedLight());
		event.setCanceled(true);
	}

	private static Entity dummy(ClientLevel level, String id) {
		Entity cached = DUMMIES.get(id);
		// Reused only while it belongs to the current level; otherwise a fresh dummy is created
		// and replaces the cached one.
		if (cached != null && cached.m_9236_() == level) return cached;
		EntityType<?> type = EntityType.m_20632_(id).orElse(null);
		// An unknown id or a type that cannot be created gives null. Null is not cached, so the
		// lookup repeats each frame and the player renders normally.
		Entity created = type == null ? null : type.m_20615_(level);
		if (created != null) {
			if (created instanceof Mob mob) mob.m_21557_(true);
			DUMMIES.put(id, created);
		}
		return created;
	}

	private static void copyPose(Player player, LivingEntity replacement) {
		replacement.f_19797_ = player.f_19797_;
		replacement.m_6034_(player.m_20185_(), player.m_20186_(), player.m_20189_());
		replacement.m_146922_(player.m_146908_());
		replacement.m_146926_(player.m_146909_());
		replacement.f_20883_ = player.f_20883_;
		replacement.f_20884_ = player.f_20884_;
		replacement.f_20885_ = player.f_20885_;
		replacement.f_20886_ = player.f_20886_;
		// The walk animation has setters for its speed only, so the limb-swing position and the
		// previous speed are carried over by two updates.
		WalkAnimationState walk = replacement.f_267362_, from = player.f_267362_;
		walk.m_267771_(from.m_267590_(1.0F) - walk.m_267590_(1.0F) - from.m_267731_());
		walk.m_267566_(0.0F, 0.0F);
		walk.m_267771_(from.m_267711_(0.0F));
		walk.m_267566_(from.m_267731_(), 1.0F);
		replacement.m_20260_(player.m_6144_());
		replacement.m_6858_(player.m_20142_());
		replacement.m_20256_(player.m_20184_());
	}

	private static void renderReplacement(Entity replacement, float yaw, float partialTicks, PoseStack pose,
			MultiBufferSource buffers, int packedLight) {
		EntityRenderer renderer = Minecraft.m_91087_().m_91290_().m_114382_(replacement);
		// Cleared in finally so that a renderer which throws cannot leave every later player
		// render ignored.
		renderingReplacement = true;
		try {
			renderer.m_7392_(replacement, yaw, partialTicks, pose, buffers, packedLight);
		} finally {
			renderingReplacement = false;
		}
	}

	private record MimicState(String entityType, UUID copiedPlayer) {
	}

	private RimuruMimicClient() {
	}
}
