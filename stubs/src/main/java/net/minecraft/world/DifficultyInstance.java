// Stand-in for net.minecraft.world.DifficultyInstance (host library; no real behaviour beyond what the mod calls).
package net.minecraft.world;

public class DifficultyInstance {
}
