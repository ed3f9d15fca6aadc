// Stand-in for net.minecraft.world.entity.projectile.LargeFireball (Minecraft 1.20.1): the ghast fireball: hurts what it hits and explodes.
package net.minecraft.world.entity.projectile;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;

public class LargeFireball extends Fireball {
    private int explosionPower = 1;

    public LargeFireball(EntityType<? extends LargeFireball> type, Level level) { super(type, level); }

    public LargeFireball(Level level, LivingEntity shooter, double dx, double dy, double dz, int explosionPower) {
        super(EntityType.f_20463_, shooter, dx, dy, dz, level);
        this.explosionPower = explosionPower;
    }

    @Override
    protected void m_6532_(HitResult result) {
        super.m_6532_(result);
        if (!m_9236_().f_46443_) {
            // Minecraft passes a fire flag taken from the mob-griefing rule to this explosion;
            // this call sets no fire.
            m_9236_().m_254849_(this, m_20185_(), m_20186_(), m_20189_(), (float) explosionPower, Level.ExplosionInteraction.MOB);
            m_146870_();
        }
    }

    @Override
    protected void m_5790_(EntityHitResult result) {
        if (m_9236_().f_46443_) return;
        Entity target = result.m_82443_();
        Entity owner = m_19749_();
        // Unlike Minecraft, this stub applies no enchantment damage effects for the owner.
        target.m_6469_(m_269291_().m_269036_(this, owner), 6.0F);
    }

    @Override protected void m_7380_(CompoundTag tag) { super.m_7380_(tag); tag.m_128344_("ExplosionPower", (byte) explosionPower); }
    @Override protected void m_7378_(CompoundTag tag) { super.m_7378_(tag); if (tag.m_128441_("ExplosionPower")) explosionPower = tag.m_128445_("ExplosionPower"); }
}
