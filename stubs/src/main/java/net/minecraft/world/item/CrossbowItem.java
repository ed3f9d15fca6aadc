// Stand-in for net.minecraft.world.item.CrossbowItem (Minecraft 1.20.1).
package net.minecraft.world.item;

public class CrossbowItem extends Item {
    /**
     * Nothing here loads or fires ammunition; use keeps Item's default, unlike the vanilla
     * crossbow.
     */
    public CrossbowItem(Item.Properties properties) { super(properties); }
}
