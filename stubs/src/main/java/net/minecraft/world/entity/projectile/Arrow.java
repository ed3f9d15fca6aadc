// Stand-in for net.minecraft.world.entity.projectile.Arrow (host library; no real behaviour beyond what the mod calls).
package net.minecraft.world.entity.projectile;

public class Arrow {
}
