/*
 * Plain item type with no behaviour beyond the properties passed in.
 */
package com.sysalix.voidscythe.v6.item;

import net.minecraft.world.item.Item;

public final class DevilSwordVergilSheathItem extends Item {
    public DevilSwordVergilSheathItem(Properties properties) {
        super(properties);
    }
}
