// Stand-in for net.minecraft.world.level.levelgen.Heightmap (host library; no real behaviour beyond what the mod calls).
package net.minecraft.world.level.levelgen;

public class Heightmap {
    public static class Types { }
}
