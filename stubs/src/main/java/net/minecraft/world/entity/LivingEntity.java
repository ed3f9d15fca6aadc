// Stand-in for net.minecraft.world.entity.LivingEntity (host library; no real behaviour beyond what the mod calls).
package net.minecraft.world.entity;

public class LivingEntity {
}
