package net.quavivel.procedure;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.quavivel.item.ItemJutsu;

/**
 * Eight Trigrams Vacuum Palm: a palm strike that fires a blast of air; the charged strength sets
 * its reach (4 blocks plus 2 per strength), width (1 plus 0.5 per strength) and damage (2 per
 * strength).
 */
public class ProcedureHakkeKusho {
	public static void executeCharged(Player player, float strength, ItemStack stack) {
		if (player == null || player.m_9236_().m_5776_() || strength <= 0.0F)
			return;
		// Swings the main hand for the palm-strike animation.
		player.m_6674_(net.minecraft.world.InteractionHand.MAIN_HAND);
		// Example: strength 2 gives reach 8, width 2 and damage 4.
		new Blast(player, strength).execute(player, 4.0D + strength * 2.0D, 1.0D + strength * 0.5D);
	}

	private static final class Blast extends ProcedureAirPunch {
		private final Player user;
		private final float strength;

		Blast(Player user, float strength) {
			this.user = user;
			this.strength = strength;
			// Only blocks up to hardness 0.6 can be broken, lower than the base limit.
			this.blockHardnessLimit = 0.6F;
		}

		@Override
		protected void attackEntityFrom(Entity player, Entity target) {
			// Damage is credited to the stored user, not the entity argument.
			target.m_6469_(ItemJutsu.causeJutsuDamage(this.user, this.user), this.strength * 2.0F);
			// The push is 1 plus 0.25 per strength, over the blast's range.
			ProcedureUtils.pushEntity(player, target, this.getRange(0), 1.0F + this.strength * 0.25F);
		}
	}
}
