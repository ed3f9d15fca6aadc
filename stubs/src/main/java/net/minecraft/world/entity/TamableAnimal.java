// Stand-in for net.minecraft.world.entity.TamableAnimal (host library; no real behaviour beyond what the mod calls).
package net.minecraft.world.entity;

public class TamableAnimal {
}
