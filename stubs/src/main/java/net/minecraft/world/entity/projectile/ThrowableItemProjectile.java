// Stand-in for net.minecraft.world.entity.projectile.ThrowableItemProjectile (host library; no real behaviour beyond what the mod calls).
package net.minecraft.world.entity.projectile;

public class ThrowableItemProjectile {
}
