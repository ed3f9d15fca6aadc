// Stand-in for net.minecraft.world.entity.projectile.ProjectileUtil (host library; no real behaviour beyond what the mod calls).
package net.minecraft.world.entity.projectile;

public class ProjectileUtil {
}
