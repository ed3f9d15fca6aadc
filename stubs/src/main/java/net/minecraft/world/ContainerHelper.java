// Stand-in for net.minecraft.world.ContainerHelper (host library; no real behaviour beyond what the mod calls).
package net.minecraft.world;

public class ContainerHelper {
}
