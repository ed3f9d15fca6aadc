/*
 * Spawns a Preta shield for the player, charging chakra first and refunding it if the spawn fails,
 * and does nothing while already riding a shield.
 */
package net.quavivel.procedure;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.quavivel.Chakra;
import net.quavivel.entity.EntityPretaShield;
import net.quavivel.item.ItemRinnegan;

public class ProcedurePretaPath {
	public static void execute(Player player) {
		if (player == null || player.m_9236_().m_5776_() || player.m_5833_())
			return;
		if (player.m_20202_() instanceof EntityPretaShield.EntityCustom) {
			return;
		}
		Chakra.Pathway pathway = Chakra.pathway(player);
		double chakraUsage = ItemRinnegan.getPretaPathChakraUsage(player);
		// Paying before spawning means an empty pool aborts with a warning and no arm swing.
		if (!pathway.consume(chakraUsage)) {
			pathway.warningDisplay();
			return;
		}
		player.m_21011_(InteractionHand.MAIN_HAND, true);
		EntityPretaShield.EntityCustom pretaShield = new EntityPretaShield.EntityCustom(player);
		// refund the chakra if the shield could not be spawned
		if (!player.m_9236_().m_7967_(pretaShield)) {
			pathway.consume(-chakraUsage, false);
		}
	}

	private ProcedurePretaPath() {
	}
}
