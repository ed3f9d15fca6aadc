/*
 * Switches a player's byakugan on or off by writing the "byakugan_activated" flag and a
 * "byakugan_fov" value into a tag passed to ProcedureSync.EntityNBTTag.setAndSync. It then sends
 * ByakuganViewSyncMessage with the same on/off state and field of view. A request that matches the
 * stored flag changes nothing, and turning it on also plays the byakugan sound.
 */
package net.quavivel.procedure;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.quavivel.item.ItemByakugan;

public class ProcedureByakuganActivate {
	public static void execute(Player player, boolean on) {
		if (player == null || player.m_9236_().m_5776_()) return;
		Level world = player.m_9236_();
		boolean currentlyActive = player.getPersistentData().m_128471_("byakugan_activated");
		if (on) {
			// Request to activate
			if (!currentlyActive) {
				// Without the byakugan worn, the activation request is dropped with no feedback.
				if (!ItemByakugan.isWearing(player))
					return;
				double cu = ItemByakugan.getByakuganChakraUsage(player);
				var cp = net.quavivel.Chakra.pathway(player);
				// Activation only checks that the pathway holds at least twice the usage and draws
				// nothing from it. With a usage of 10, an amount of 20 passes and 19.9 does not.
				if (cp.getAmount() >= cu * 2) {
					CompoundTag t = new CompoundTag();
					t.m_128379_("byakugan_activated", true);
					t.m_128347_("byakugan_fov", 110.0);
					net.quavivel.procedure.ProcedureSync.EntityNBTTag.setAndSync(player, t);
					net.quavivel.network.ByakuganViewSyncMessage.sendTo(player, true, 110f);
					world.m_5594_(null, player.m_20183_(), net.quavivel.init.ModSounds.BYAKUGAN.get(), SoundSource.NEUTRAL, 1.0f, 1.0f);
				}
			}
		} else {
			// Request to deactivate
			if (currentlyActive) {
				CompoundTag t = new CompoundTag();
				t.m_128379_("byakugan_activated", false);
				t.m_128347_("byakugan_fov", 0.0);
				net.quavivel.procedure.ProcedureSync.EntityNBTTag.setAndSync(player, t);
				net.quavivel.network.ByakuganViewSyncMessage.sendTo(player, false, 0f);
			}
		}
	}

	private ProcedureByakuganActivate() {}
}
