/*
 * Ice release: a single technique, the ice dome implemented by EntityIceDome, registered as index
 * 0 on the one RangedItem.
 */
package net.quavivel.item;

import net.quavivel.entity.EntityIceDome;

/**
 * Ice release.
 */
public class ItemHyoton {
	public static final ItemJutsu.JutsuEnum ICEDOME = new ItemJutsu.JutsuEnum(0, "ice_dome", 'A', 250, 100d,
			new EntityIceDome.EC.Jutsu());

	public static class RangedItem extends ItemJutsu.Base {
		public RangedItem() {
			super(ItemJutsu.JutsuEnum.Type.HYOTON, ICEDOME);
		}
	}

	private ItemHyoton() {
	}
}
