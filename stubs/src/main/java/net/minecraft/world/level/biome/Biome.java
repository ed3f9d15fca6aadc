// Stand-in for net.minecraft.world.level.biome.Biome (Minecraft 1.20.1): a biome (no climate or features here).
package net.minecraft.world.level.biome;

public class Biome {
}
