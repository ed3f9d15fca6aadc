// Stand-in for net.minecraft.world.level.biome.Biome (host library; no real behaviour beyond what the mod calls).
package net.minecraft.world.level.biome;

public class Biome {
}
