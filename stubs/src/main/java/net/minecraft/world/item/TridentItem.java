// Stand-in for net.minecraft.world.item.TridentItem (Minecraft 1.20.1).
package net.minecraft.world.item;

/**
 * A plain item here, without vanilla's throwing.
 */
public class TridentItem extends Item {
    public TridentItem(Item.Properties properties) { super(properties); }
}
