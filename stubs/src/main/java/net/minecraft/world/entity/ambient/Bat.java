// Stand-in for net.minecraft.world.entity.ambient.Bat (host library; no real behaviour beyond what the mod calls).
package net.minecraft.world.entity.ambient;

public class Bat {
}
