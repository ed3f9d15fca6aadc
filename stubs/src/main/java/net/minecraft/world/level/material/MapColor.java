// Stand-in for net.minecraft.world.level.material.MapColor (host library; no real behaviour beyond what the mod calls).
package net.minecraft.world.level.material;

public class MapColor {
}
