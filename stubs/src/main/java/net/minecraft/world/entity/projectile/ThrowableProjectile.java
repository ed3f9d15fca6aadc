// Stand-in for net.minecraft.world.entity.projectile.ThrowableProjectile (host library; no real behaviour beyond what the mod calls).
package net.minecraft.world.entity.projectile;

public class ThrowableProjectile {
}
