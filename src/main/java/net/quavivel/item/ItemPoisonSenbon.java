/*
 * Provides a senbon variant whose spawn helpers forward to ItemSenbon.spawnArrow with the extra
 * flag set to true. Releasing the item on the server fires either one senbon from the player or
 * five from a Hiruko puppet the player is riding, and charges more items for the puppet volley.
 */
package net.quavivel.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.quavivel.entity.EntityPuppetHiruko;

public class ItemPoisonSenbon extends ItemSenbon {

	public static void spawnArrow(Entity entity, boolean randomDirection) {
		// Both overloads differ from ItemSenbon's only by passing true as the last argument.
		ItemSenbon.spawnArrow(entity, randomDirection, true);
	}

	public static void spawnArrow(LivingEntity entity, Vec3 targetPos) {
		ItemSenbon.spawnArrow(entity, targetPos, true);
	}

	@Override
	public void m_5551_(ItemStack itemstack, Level world, LivingEntity entity, int timeCharge) {
		// Skipped when world.m_5776_() is true, so senbon are spawned and items consumed only on
		// the other side.
		if (!world.m_5776_() && entity instanceof Player sourceentity) {
			boolean hiruko = sourceentity.m_20202_() instanceof EntityPuppetHiruko.EntityCustom;
			if (hiruko) {
				// The five senbon come from the puppet entity, not the player, and none of them is
				// aimed.
				for (int i = 0; i < 5; ++i)
					spawnArrow(sourceentity.m_20202_(), false);
			} else {
				spawnArrow(sourceentity, false);
			}
			// With the abilities flag f_35937_ unset, a puppet volley costs 3 items and a normal
			// throw costs 1.
			if (!sourceentity.m_150110_().f_35937_)
				itemstack.m_41774_(hiruko ? 3 : 1);
		}
	}
}
