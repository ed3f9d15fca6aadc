// Stand-in for net.minecraft.world.level.lighting.LevelLightEngine (host library; no real behaviour beyond what the mod calls).
package net.minecraft.world.level.lighting;

public class LevelLightEngine {
}
