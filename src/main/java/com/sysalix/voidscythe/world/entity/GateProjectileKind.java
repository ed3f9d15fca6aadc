/*
 * Defines the three gate projectile variants as enum constants, each bundling the tuning numbers
 * that GateWeaponProjectileEntity reads: damage, speed, lifetime, hit radius, pierce count,
 * explosion settings, knockback and a coloured dust particle. Each kind is identified by its own
 * integer id rather than its ordinal, and byId turns a stored or synced int back into a kind.
 */
package com.sysalix.voidscythe.world.entity;

import com.sysalix.voidscythe.registry.ModItems;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.world.item.Item;
import net.minecraftforge.registries.RegistryObject;

import org.joml.Vector3f;

public enum GateProjectileKind {
    /**
     * Only GRAM is explosive; explosionRadius and explosionDamage are read only after the
     * explosive check passes, so the zeros on the other two kinds are never used.
     */
    GRAM(0, ModItems.GRAM, 68.0F, 1.65, 70, 1.35, 2, true, 5.20, 58.0F, 0.72, new DustParticleOptions(new Vector3f(1.0F, 0.18F, 0.08F), 1.05F)),
    DURANDAL(1, ModItems.DURANDAL, 56.0F, 2.05, 58, 1.15, 5, false, 0.0, 0.0F, 0.45, new DustParticleOptions(new Vector3f(0.25F, 0.55F, 1.0F), 1.05F)),
    DAINSLEIF(2, ModItems.DAINSLEIF, 54.0F, 1.45, 82, 1.25, 3, false, 0.0, 0.0F, 0.52, new DustParticleOptions(new Vector3f(0.55F, 0.05F, 0.95F), 1.10F));

    public final int id;
    public final RegistryObject<Item> item;
    public final float damage;
    public final double speed;
    public final int maxAge;
    public final double hitRadius;
    public final int pierce;
    public final boolean explosive;
    public final double explosionRadius;
    public final float explosionDamage;
    public final double knockback;
    public final DustParticleOptions dust;

    GateProjectileKind(int id, RegistryObject<Item> item, float damage, double speed, int maxAge, double hitRadius,
                       int pierce, boolean explosive, double explosionRadius, float explosionDamage, double knockback, DustParticleOptions dust) {
        this.id = id;
        this.item = item;
        this.damage = damage;
        this.speed = speed;
        this.maxAge = maxAge;
        this.hitRadius = hitRadius;
        this.pierce = pierce;
        this.explosive = explosive;
        this.explosionRadius = explosionRadius;
        this.explosionDamage = explosionDamage;
        this.knockback = knockback;
        this.dust = dust;
    }

    /**
     * Scans values() in order; an unknown id, for example 7, falls back to GRAM instead of
     * returning null, so callers never need a null check.
     */
    public static GateProjectileKind byId(int id) {
        for (GateProjectileKind kind : values()) {
            if (kind.id == id) {
                return kind;
            }
        }
        return GRAM;
    }
}
