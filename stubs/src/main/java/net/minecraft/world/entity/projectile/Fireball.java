// Stand-in for net.minecraft.world.entity.projectile.Fireball (Minecraft 1.20.1): a fireball carrying an item for its look.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public abstract class Fireball extends AbstractHurtingProjectile {
    public Fireball(EntityType<? extends Fireball> type, Level level) { super(type, level); }

    public Fireball(EntityType<? extends Fireball> type, LivingEntity shooter, double dx, double dy, double dz, Level level) {
        super(type, shooter, dx, dy, dz, level);
    }

    /**
     * This stub defines no synced item; Minecraft's Fireball registers one for the stack it shows.
     */
    @Override protected void m_8097_() { }
}
