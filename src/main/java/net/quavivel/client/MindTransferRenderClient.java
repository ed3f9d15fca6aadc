/*
 * Hides a player's model while a nearby mind transfer entity that passes the m_6084_ check reports
 * that player as its user, by cancelling the player render pre-event.
 */
package net.quavivel.client;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.quavivel.entity.EntityMindTransfer;

@Mod.EventBusSubscriber(modid = "voidscythe", value = Dist.CLIENT)
public final class MindTransferRenderClient {
	private MindTransferRenderClient() {
	}

	/**
	 * Cancels the player render pass for a player who is the user of a nearby living mind transfer entity.
	 */
	@SubscribeEvent(priority = EventPriority.HIGHEST)
	public static void onRenderPlayer(RenderPlayerEvent.Pre event) {
		Player player = event.getEntity();
		// HIGHEST priority runs this before lower-priority listeners of the same event.
		if (shouldHideMindTransferredUser(player)) {
			event.setCanceled(true);
		}
	}

	public static boolean shouldHideMindTransferredUser(Player player) {
		// Searches a box grown by 64 blocks around the player's bounding box. The user is compared
		// by reference, so only that exact player object is hidden.
		for (EntityMindTransfer.EC mindTransfer : player.m_9236_().m_45976_(
				EntityMindTransfer.EC.class,
				player.m_20191_().m_82400_(64.0D))) {
			if (!mindTransfer.m_6084_()) continue;

			LivingEntity user = mindTransfer.getUser();
			if (user == player) return true;
		}
		return false;
	}
}
