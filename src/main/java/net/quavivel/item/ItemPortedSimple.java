/*
 * A plain item whose only setting is the given stack size.
 */
package net.quavivel.item;

import net.minecraft.world.item.Item;

public class ItemPortedSimple extends Item {
    public ItemPortedSimple(final int maxStackSize) {
        super(new Properties().m_41487_(maxStackSize));
    }
}
