// Stand-in for net.minecraft.world.entity.projectile.AbstractHurtingProjectile (Minecraft 1.20.1): a powered projectile (fireball) flying straight and accelerating.
package net.minecraft.world.entity.projectile;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public abstract class AbstractHurtingProjectile extends Projectile {
    public double f_36813_, f_36814_, f_36815_; // xPower, yPower, zPower

    protected AbstractHurtingProjectile(EntityType<? extends AbstractHurtingProjectile> type, Level level) { super(type, level); }

    public AbstractHurtingProjectile(EntityType<? extends AbstractHurtingProjectile> type, double x, double y, double z, double dx, double dy, double dz, Level level) {
        this(type, level);
        m_7678_(x, y, z, m_146908_(), m_146909_());
        double d = Math.sqrt(dx * dx + dy * dy + dz * dz);
        if (d != 0.0D) {
            this.f_36813_ = dx / d * 0.1D;
            this.f_36814_ = dy / d * 0.1D;
            this.f_36815_ = dz / d * 0.1D;
        }
    }

    public AbstractHurtingProjectile(EntityType<? extends AbstractHurtingProjectile> type, LivingEntity shooter, double dx, double dy, double dz, Level level) {
        this(type, shooter.m_20185_(), shooter.m_20186_(), shooter.m_20189_(), dx, dy, dz, level);
        m_5602_(shooter);
        m_146922_(shooter.m_146908_());
        m_146926_(shooter.m_146909_());
    }

    protected boolean m_5931_() { return true; }
    protected float m_6884_() { return 0.95F; }
    protected ParticleOptions m_5967_() { return null; }

    @Override protected void m_8097_() { }

    @Override
    public void m_8119_() {
        super.m_8119_();
        HitResult hit = hitThisTick();
        if (hit.m_6662_() != HitResult.Type.MISS) m_6532_(hit);
        if (m_213877_()) return;
        if (m_5931_()) m_20254_(1);
        Vec3 v = m_20184_();
        m_6034_(m_20185_() + v.f_82479_, m_20186_() + v.f_82480_, m_20189_() + v.f_82481_);
        // Inertia here is always m_6884_(), whereas Minecraft's powered projectile switches to 0.8
        // in water.
        m_20256_(v.m_82520_(f_36813_, f_36814_, f_36815_).m_82490_(m_6884_()));
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        // This stub saves three separate keys; Minecraft writes one "power" list of three doubles
        // and reads it back only when it has three entries.
        super.m_7380_(tag);
        tag.m_128347_("xPower", f_36813_);
        tag.m_128347_("yPower", f_36814_);
        tag.m_128347_("zPower", f_36815_);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        this.f_36813_ = tag.m_128459_("xPower");
        this.f_36814_ = tag.m_128459_("yPower");
        this.f_36815_ = tag.m_128459_("zPower");
    }
}
