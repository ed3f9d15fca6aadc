// Stand-in for net.minecraft.world.level.Level (host library; no real behaviour beyond what the mod calls).
package net.minecraft.world.level;

public class Level {
    public static class ExplosionInteraction { }
}
