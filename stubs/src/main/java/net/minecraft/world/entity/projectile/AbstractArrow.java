// Stand-in for net.minecraft.world.entity.projectile.AbstractArrow (Minecraft 1.20.1): an arrow: flies with gravity, damages what it hits by base damage times speed, sticks in blocks.
package net.minecraft.world.entity.projectile;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public abstract class AbstractArrow extends Projectile {
    public Pickup f_36705_ = Pickup.DISALLOWED;
    protected boolean f_36703_;  // inGround
    protected int f_36704_;      // inGroundTime
    private double baseDamage = 2.0D;
    private boolean critArrow;
    private byte pierceLevel;
    private int life;

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, Level level) { super(type, level); }

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, double x, double y, double z, Level level) {
        this(type, level);
        m_6034_(x, y, z);
    }

    /**
     * This stub leaves pickup DISALLOWED for every shooter, whereas Minecraft's arrow sets it to
     * ALLOWED when the shooter is a player.
     */
    protected AbstractArrow(EntityType<? extends AbstractArrow> type, LivingEntity shooter, Level level) {
        this(type, shooter.m_20185_(), shooter.m_20188_() - 0.1D, shooter.m_20189_(), level);
        m_5602_(shooter);
    }

    protected abstract ItemStack m_7941_();

    private int knockback;
    public void m_36735_(int knockback) { this.knockback = knockback; }
    public void m_36781_(double damage) { this.baseDamage = damage; }
    public double m_36789_() { return baseDamage; }
    public void m_36762_(boolean crit) { this.critArrow = crit; }
    public void m_36767_(byte pierce) { this.pierceLevel = pierce; }

    protected void m_7761_(LivingEntity target) { }
    protected SoundEvent m_7239_() { return null; }

    @Override protected void m_8097_() { }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (f_36703_) {
            ++f_36704_;
            if (++life >= 1200) m_146870_();
            return;
        }
        HitResult hit = hitThisTick();
        if (hit.m_6662_() != HitResult.Type.MISS) m_6532_(hit);
        if (m_213877_() || f_36703_) return;
        Vec3 v = m_20184_();
        m_6034_(m_20185_() + v.f_82479_, m_20186_() + v.f_82480_, m_20189_() + v.f_82481_);
        // Drag here is always 0.99, whereas Minecraft's arrow slows by 0.6 per tick in water.
        v = v.m_82490_(0.99D);
        if (!m_20068_()) v = v.m_82520_(0.0D, -0.05D, 0.0D);
        m_20256_(v);
    }

    @Override
    protected void m_5790_(EntityHitResult result) {
        Entity target = result.m_82443_();
        double speed = m_20184_().m_82553_();
        int damage = (int) Math.ceil(Math.max(speed * baseDamage, 0.0D));
        if (critArrow) damage += this.f_19796_.m_188503_(damage / 2 + 2);
        Entity owner = m_19749_();
        if (target.m_6469_(m_269291_().m_269390_(this, owner == null ? this : owner), (float) damage)) {
            if (target instanceof LivingEntity living) {
                if (knockback > 0) {
                    Vec3 push = m_20184_().m_82542_(1.0D, 0.0D, 1.0D).m_82541_().m_82490_(knockback * 0.6D);
                    if (push.m_82556_() > 0.0D) living.m_5997_(push.f_82479_, 0.1D, push.f_82481_);
                }
                m_7761_(living);
            }
            // Minecraft tracks pierced entities, skips ones already hit and discards the arrow
            // after pierce level + 1 of them; this stub keeps no such record.
            if (pierceLevel <= 0) m_146870_();
        } else {
            m_20256_(m_20184_().m_82490_(-0.1D));
        }
    }

    @Override
    protected void m_8060_(BlockHitResult result) {
        Vec3 at = result.m_82450_();
        m_6034_(at.f_82479_, at.f_82480_, at.f_82481_);
        m_20256_(Vec3.f_82478_);
        this.f_36703_ = true;
        this.critArrow = false;
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128347_("damage", baseDamage);
        tag.m_128379_("crit", critArrow);
        tag.m_128379_("inGround", f_36703_);
        tag.m_128344_("pickup", (byte) f_36705_.ordinal());
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128441_("damage")) this.baseDamage = tag.m_128459_("damage");
        this.critArrow = tag.m_128471_("crit");
        this.f_36703_ = tag.m_128471_("inGround");
        this.f_36705_ = Pickup.values()[Math.max(0, Math.min(2, tag.m_128445_("pickup")))];
    }

    public enum Pickup { DISALLOWED, ALLOWED, CREATIVE_ONLY }
}
