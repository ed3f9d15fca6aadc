/*
 * Boil release: two techniques, both implemented by entity classes, registered on one RangedItem
 * as indices 0 and 1; this class only holds the entries and its constructor is private.
 */
package net.quavivel.item;

import net.quavivel.entity.EntityFuttonMist;
import net.quavivel.entity.EntityUnrivaledStrength;

/**
 * Boil release (water and fire).
 */
public class ItemFutton {
	public static final ItemJutsu.JutsuEnum MIST = new ItemJutsu.JutsuEnum(0, "futton_mist", 'B', 200, 80d,
			new EntityFuttonMist.Jutsu());
	public static final ItemJutsu.JutsuEnum UNRIVALED_STRENGTH = new ItemJutsu.JutsuEnum(1, "unrivaled_strength", 'A', 250,
			10d, new EntityUnrivaledStrength.Jutsu());

	public static class RangedItem extends ItemJutsu.Base {
		public RangedItem() {
			super(ItemJutsu.JutsuEnum.Type.FUTTON, MIST, UNRIVALED_STRENGTH);
		}
	}

	private ItemFutton() {
	}
}
