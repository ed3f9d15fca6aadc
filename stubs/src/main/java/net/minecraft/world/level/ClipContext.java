// Stand-in for net.minecraft.world.level.ClipContext (host library; no real behaviour beyond what the mod calls).
package net.minecraft.world.level;

public class ClipContext {
    public static class Block { }
    public static class Fluid { }
}
