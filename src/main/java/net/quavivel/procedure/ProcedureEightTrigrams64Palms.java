/*
 * Casts ROKUJUYONSHO at power 1.0 from the player's taijutsu stack for a non-null player that
 * passes the guard, then writes the stack back.
 */
package net.quavivel.procedure;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.quavivel.item.ItemTaijutsu;

public class ProcedureEightTrigrams64Palms {
	public static void execute(Player player) {
		if (player == null || player.m_9236_().m_5776_() || player.m_5833_())
			return;
		ItemStack stack = ItemTaijutsu.findTaijutsuStack(player);
		if (stack.m_41720_() instanceof ItemTaijutsu.RangedItem item) {
			item.castJutsuNow(stack, player, ItemTaijutsu.ROKUJUYONSHO, 1.0F);
			// Saved after the cast so that any change castJutsuNow makes to the stack is kept.
			ItemTaijutsu.saveTaijutsuStack(player, stack);
		}
	}

	private ProcedureEightTrigrams64Palms() {}
}
