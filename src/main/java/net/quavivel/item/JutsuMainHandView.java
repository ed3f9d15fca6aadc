/*
 * Gets and sets a main-hand jutsu stack held by the implementing object.
 */
package net.quavivel.item;

import net.minecraft.world.item.ItemStack;

public interface JutsuMainHandView {
	ItemStack quavivel$getJutsuMainHand();

	void quavivel$setJutsuMainHand(ItemStack stack);
}
