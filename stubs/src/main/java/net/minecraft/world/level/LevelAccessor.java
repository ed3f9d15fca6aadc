// Stand-in for net.minecraft.world.level.LevelAccessor (host library; no real behaviour beyond what the mod calls).
package net.minecraft.world.level;

public class LevelAccessor {
}
