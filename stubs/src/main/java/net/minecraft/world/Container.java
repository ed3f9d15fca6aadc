// Stand-in for net.minecraft.world.Container (host library; no real behaviour beyond what the mod calls).
package net.minecraft.world;

public interface Container {
}
