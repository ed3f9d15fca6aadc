// Stand-in for net.minecraft.world.entity.boss.wither.WitherBoss (host library; no real behaviour beyond what the mod calls).
package net.minecraft.world.entity.boss.wither;

public class WitherBoss {
}
