// Stand-in for net.minecraft.world.entity.monster.RangedAttackMob (host library; no real behaviour beyond what the mod calls).
package net.minecraft.world.entity.monster;

public interface RangedAttackMob {
}
