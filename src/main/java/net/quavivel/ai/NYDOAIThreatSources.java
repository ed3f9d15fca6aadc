/*
 * Maps a damage source to a living entity, trying the causing entity first and then the direct
 * entity. Each is resolved through livingOwner, so a projectile or ownable with a living owner
 * yields that owner. Null results when neither yields a living entity.
 */
package net.quavivel.ai;

import javax.annotation.Nullable;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.projectile.Projectile;

/**
 * Resolves the living entity behind a damage source. The causing entity's
 * living owner wins over the direct entity.
 */
public final class NYDOAIThreatSources {
    private NYDOAIThreatSources() {}

    @Nullable
    public static LivingEntity resolve(DamageSource source) {
        if (source == null) {
            return null;
        }
        LivingEntity causingOwner = livingOwner(source.m_7639_());
        if (causingOwner != null) {
            return causingOwner;
        }
        return livingOwner(source.m_7640_());
    }

    /**
     * Checks a projectile's owner first, then a non-null ownable owner, and finally the entity
     * itself if it is living.
     */
    @Nullable
    private static LivingEntity livingOwner(@Nullable Entity entity) {
        if (
            entity instanceof Projectile projectile
            && projectile.m_19749_() instanceof LivingEntity owner
        ) {
            return owner;
        }
        if (entity instanceof OwnableEntity ownable) {
            LivingEntity owner = ownable.m_269323_();
            if (owner != null) {
                return owner;
            }
        }
        return entity instanceof LivingEntity living ? living : null;
    }
}
