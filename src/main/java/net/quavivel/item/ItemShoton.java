/*
 * Binds the three crystal release techniques (thorns, prison and ray) to one ranged jutsu item.
 * What each one does lives in its entity class's Jutsu callback.
 */
package net.quavivel.item;

import net.quavivel.entity.EntityCrystalPrison;
import net.quavivel.entity.EntityCrystalRay;
import net.quavivel.entity.EntityCrystalThorns;

/**
 * Crystal release.
 */
public class ItemShoton {
	public static final ItemJutsu.JutsuEnum THORNS = new ItemJutsu.JutsuEnum(0, "crystal_thorns", 'B', 200, 60d,
			new EntityCrystalThorns.EC.Jutsu());
	public static final ItemJutsu.JutsuEnum PRISON = new ItemJutsu.JutsuEnum(1, "crystal_prison", 'A', 250, 150d,
			new EntityCrystalPrison.EC.Jutsu());
	public static final ItemJutsu.JutsuEnum RAY = new ItemJutsu.JutsuEnum(2, "crystal_ray", 'A', 250, 100d,
			new EntityCrystalRay.EC.Jutsu());

	public static class RangedItem extends ItemJutsu.Base {
		public RangedItem() {
			// Listed in the same order as their indices 0 to 2.
			super(ItemJutsu.JutsuEnum.Type.SHOTON, THORNS, PRISON, RAY);
		}
	}

	private ItemShoton() {
	}
}
