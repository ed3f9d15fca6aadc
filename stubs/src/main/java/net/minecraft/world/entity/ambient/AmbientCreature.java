// Stand-in for net.minecraft.world.entity.ambient.AmbientCreature (host library; no real behaviour beyond what the mod calls).
package net.minecraft.world.entity.ambient;

public class AmbientCreature {
}
