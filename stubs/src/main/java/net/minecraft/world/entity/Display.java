// Stand-in for net.minecraft.world.entity.Display (host library; no real behaviour beyond what the mod calls).
package net.minecraft.world.entity;

public class Display {
    public static class ItemDisplay { }
}
