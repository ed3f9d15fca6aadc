// Stand-in for net.minecraft.world.item.CreativeModeTab (host library; no real behaviour beyond what the mod calls).
package net.minecraft.world.item;

public class CreativeModeTab {
    public static class Output { }
}
