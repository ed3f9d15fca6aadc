// Stand-in for net.minecraft.world.item.TooltipFlag (host library; no real behaviour beyond what the mod calls).
package net.minecraft.world.item;

public class TooltipFlag {
    public static class Default { }
}
