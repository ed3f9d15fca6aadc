// Stand-in for net.minecraft.world.entity.monster.WitherSkeleton (host library; no real behaviour beyond what the mod calls).
package net.minecraft.world.entity.monster;

public class WitherSkeleton {
}
