// Stand-in for net.minecraft.world.level.GameType (host library; no real behaviour beyond what the mod calls).
package net.minecraft.world.level;

public class GameType {
}
