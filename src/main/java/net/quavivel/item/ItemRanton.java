/*
 * Declares the storm-release jutsu Laser Circus at index 0 and a RangedItem that carries only that
 * one technique.
 */
package net.quavivel.item;

import net.quavivel.entity.EntityLaserCircus;

/**
 * Storm release.
 */
public class ItemRanton {
	public static final ItemJutsu.JutsuEnum LASERCIRCUS = new ItemJutsu.JutsuEnum(0, "laser_circus", 'A', 250, 150d,
			new EntityLaserCircus.EC.Jutsu());

	public static class RangedItem extends ItemJutsu.Base {
		public RangedItem() {
			super(ItemJutsu.JutsuEnum.Type.RANTON, LASERCIRCUS);
		}
	}

	private ItemRanton() {
	}
}
