// Stand-in for net.minecraft.world.level.pathfinder.PathComputationType (host library; no real behaviour beyond what the mod calls).
package net.minecraft.world.level.pathfinder;

public class PathComputationType {
}
