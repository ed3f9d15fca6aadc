// Stand-in for net.minecraft.world.item.Item (host library; no real behaviour beyond what the mod calls).
package net.minecraft.world.item;

public class Item {
    public static class Properties { }
}
