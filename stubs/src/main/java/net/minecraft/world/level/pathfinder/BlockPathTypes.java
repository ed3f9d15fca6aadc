// Stand-in for net.minecraft.world.level.pathfinder.BlockPathTypes (host library; no real behaviour beyond what the mod calls).
package net.minecraft.world.level.pathfinder;

public class BlockPathTypes {
}
