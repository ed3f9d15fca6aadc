// Stand-in for net.minecraft.world.item.ArmorItem (host library; no real behaviour beyond what the mod calls).
package net.minecraft.world.item;

public class ArmorItem {
    public static class Type { }
}
