/*
 * Defines an abstract flying clay body that chases a living target and explodes at its own
 * position, leaving subclasses to tune blast size, speed and which of the owner's targets are
 * allowed. Targets come from the owner (its mob target, its m_21214_ value, or whoever last hurt
 * it) or from retaliation, and the owner always counts as an ally so it is never chosen. Each tick
 * steers toward the target's eye position, sets velocity directly and detonates on overlap or
 * closeness, while the charge goal repeats the steering and overlap test. Contact and death
 * explode and discard the body, and running out of life discards it with only a smoke puff.
 */
package net.quavivel.entity;

import java.util.EnumSet;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.FlyingMoveControl;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.navigation.FlyingPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.quavivel.Particles;
import net.quavivel.item.ItemJutsu;
import net.quavivel.procedure.ProcedureUtils;

/**
 * Shared base for every clay constructed body.
 * The body flies at its target and explodes on contact or on death.
 */
public abstract class ExplosiveClayBase extends PathfinderMob implements ItemJutsu.IJutsu {
    private LivingEntity owner = null;
    /**
     * Absolute deadline in ticks, compared against the age counter f_19797_; 20 * 30 = 600 ticks,
     * which is 30 seconds at 20 ticks per second.
     */
    private int lifeSpan = 20 * 30;
    private float explosionSize = 3.0f;

    protected ExplosiveClayBase(EntityType<? extends ExplosiveClayBase> entityType, Level level) {
        super(entityType, level);
        this.f_21342_ = new FlyingMoveControl(this, 10, true);
        this.m_20242_(true);
        this.m_21530_();
    }

    /**
     * The level is taken from the owner, so owner must be non-null here.
     */
    protected ExplosiveClayBase(EntityType<? extends ExplosiveClayBase> entityType, LivingEntity owner) {
        this(entityType, owner.m_9236_());
        this.owner = owner;
    }

    /**
     * The f_22280_ value of 0.6 is what getTargetFlightSpeed reads, so by default the body flies
     * at 0.6 per tick.
     */
    public static AttributeSupplier.Builder createClayAttributes() {
        return PathfinderMob.m_21552_().m_22268_(Attributes.f_22276_, 20.0D)
                .m_22268_(Attributes.f_22281_, 3.0D)
                .m_22268_(Attributes.f_22279_, 0.4D)
                .m_22268_(Attributes.f_22280_, 0.6D)
                .m_22268_(Attributes.f_22277_, 48.0D);
    }

    @Override
    public ItemJutsu.JutsuEnum.Type getJutsuType() {
        return ItemJutsu.JutsuEnum.Type.BAKUTON;
    }

    @Override
    protected PathNavigation m_6037_(Level level) {
        FlyingPathNavigation navigation = new FlyingPathNavigation(this, level);
        navigation.m_26440_(false);
        navigation.m_7008_(true);
        navigation.m_26443_(true);
        return navigation;
    }

    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(1, new ChargeAttackGoal());
        this.f_21345_.m_25352_(2, new LookAtPlayerGoal(this, Player.class, 3.0f, 1.0f));

        this.f_21346_.m_25352_(1, new CopyOwnerTargetGoal());
        this.f_21346_.m_25352_(2, new HurtByTargetGoal(this));
    }

    @Nullable
    public LivingEntity getOwner() {
        return this.owner;
    }

    /**
     * Goes negative once the deadline has passed; at age 100 with the default deadline of 600 this
     * returns 500.
     */
    public int getRemainingLife() {
        return this.lifeSpan - this.f_19797_;
    }

    public void setClayTarget(LivingEntity target) {
        // Applies the same filters as CopyOwnerTargetGoal except the subclass hook: null,
        // untargetable or allied targets, including the owner, are silently ignored.
        if (target == null || !ItemJutsu.canTarget(target) || m_7307_(target)) return;
        m_6710_(target);
    }

    /**
     * Stores an absolute deadline: at age 100, remainingTicks 200 gives lifeSpan 300, and because
     * the tick test is strict, expiry happens at age 301.
     */
    public void setRemainingLife(int remainingTicks) {
        this.lifeSpan = this.f_19797_ + remainingTicks;
    }

    protected void setExplosionSize(float explosionSize) {
        this.explosionSize = explosionSize;
    }

    @Override
    public boolean m_7307_(Entity entity) {
        // Counting the owner as an ally is what keeps every targeting path from aiming at it.
        return entity.equals(this.owner) || super.m_7307_(entity);
    }

    @Override
    public boolean m_7327_(Entity target) {
        LivingEntity explosionSource = this.getOwner();
        // Only the server side explodes; on the client this returns false and the entity is not
        // discarded here. The explosion is attributed to the owner, which may be null.
        if (!this.m_9236_().m_5776_()) {
            this.m_9236_().m_254849_(explosionSource, this.m_20185_(), this.m_20186_(),
                    this.m_20189_(), this.explosionSize,
                    ProcedureUtils.jutsuExplosionInteraction(this.m_9236_(), explosionSource));
            this.m_146870_();
            return true;
        }
        return false;
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // A construct has no body; ignore suffocation exerted by any block.
        if (source.m_276093_(DamageTypes.f_268724_)) {
            return false;
        }
        return super.m_6469_(source, amount);
    }

    @Override
    protected void m_6153_() {
        // The death path repeats the contact explosion but discards on both sides, even where no
        // explosion runs.
        if (!this.m_9236_().m_5776_()) {
            this.m_9236_().m_254849_(this.owner, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    this.explosionSize, ProcedureUtils.jutsuExplosionInteraction(this.m_9236_(), this.owner));
        }
        this.m_146870_();
    }

    protected void poof() {
        // Plays a sound and spawns 200 smoke particles centred at mid-height, spread by 0.35 of
        // the width and 0.25 of the height; the int array is handed to Particles unchanged.
        this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                SoundEvents.f_11914_, SoundSource.NEUTRAL, 0.6f, 0.7f);
        Particles.spawnParticle(this.m_9236_(), Particles.Types.SMOKE,
                this.m_20185_(), this.m_20186_() + this.m_20206_() * 0.5,
                this.m_20189_(), 200,
                this.m_20205_() * 0.35, this.m_20206_() * 0.25, this.m_20205_() * 0.35,
                0, 0, 0, new int[] { 0xFFFFFFFF, (int) (this.m_20206_() * 16), 0 });
    }

    @Override
    public void m_8119_() {
        this.f_19789_ = 0.0f;
        super.m_8119_();
        // Reapplies the flag set in the constructor after the base tick.
        this.m_20242_(true);

        LivingEntity target = this.m_5448_();
        // Steering is skipped when m_20160_ is true or the target is dead; the lifetime check
        // below still runs.
        if (target != null && target.m_6084_() && !this.m_20160_()) {
            Vec3 targetPosition = target.m_20299_(1.0f);
            this.m_20242_(true);
            this.m_21566_().m_6849_(targetPosition.f_82479_, targetPosition.f_82480_,
                    targetPosition.f_82481_, this.getTargetMoveSpeedModifier());

            // Velocity is aimed from the body's mid-height, not its feet. Example: delta (3, 0, 4)
            // has distance 5, and with speed 0.6 the velocity becomes (0.36, 0, 0.48). The 0.001
            // guard avoids normalising a near-zero vector.
            Vec3 center = this.m_20182_().m_82520_(0, this.m_20206_() * 0.5, 0);
            Vec3 delta = targetPosition.m_82546_(center);
            double distance = delta.m_82553_();
            if (distance > 0.001) {
                this.m_20256_(delta.m_82541_().m_82490_(this.getTargetFlightSpeed()));
                this.f_19812_ = true;
            }

            // Either test detonates: the boxes, grown by 0.35 and by 0.75 of the target's width,
            // intersect, or the distance is below both widths plus 0.6; two bodies of width 0.6
            // detonate under 1.8.
            if (this.m_20191_().m_82400_(0.35).m_82381_(
                    target.m_20191_().m_82400_(target.m_20205_() * 0.75))
                    || distance < this.m_20205_() + target.m_20205_() + 0.6) {
                this.m_7327_(target);
            }
        }

        // Expiry is server-only and produces no explosion, just the poof.
        if (this.f_19797_ > this.lifeSpan && !this.m_9236_().m_5776_()) {
            this.poof();
            this.m_146870_();
        }
    }

    /**
     * Returning null from these sound hooks and doing nothing in the block-step hook leaves poof
     * and explosions as the only sounds.
     */
    @Override
    protected SoundEvent m_7515_() { return null; }
    @Override
    protected SoundEvent m_7975_(DamageSource source) { return null; }
    @Override
    protected SoundEvent m_5592_() { return null; }
    @Override
    protected void m_7355_(BlockPos pos, BlockState state) {}
    @Override
    public boolean m_6785_(double distance) { return false; }

    protected double getTargetMoveSpeedModifier() { return 2.0d; }
    /**
     * The attribute is floored at 0.25 so a lowered value cannot stall the charge.
     */
    protected double getTargetFlightSpeed() {
        return Math.max(0.25D, this.m_21133_(Attributes.f_22280_));
    }

    /**
     * Starts only with a target, when m_24995_ on the move control is false, on a one-in-five
     * random roll, and with an m_20280_ value above 4.0; it continues while the target lives.
     */
    private class ChargeAttackGoal extends Goal {
        ChargeAttackGoal() { this.m_7021_(EnumSet.of(Flag.MOVE)); }
        @Override
        public boolean m_8036_() {
            LivingEntity target = ExplosiveClayBase.this.m_5448_();
            return target != null
                    && !ExplosiveClayBase.this.m_21566_().m_24995_()
                    && ExplosiveClayBase.this.m_217043_().m_188503_(5) == 0
                    && ExplosiveClayBase.this.m_20280_(target) > 4.0d;
        }
        @Override
        public boolean m_8045_() {
            LivingEntity target = ExplosiveClayBase.this.m_5448_();
            return target != null && target.m_6084_();
        }
        @Override
        public void m_8056_() {
            LivingEntity target = ExplosiveClayBase.this.m_5448_();
            if (target != null) {
                Vec3 targetPosition = target.m_20299_(1.0f);
                ExplosiveClayBase.this.m_21566_().m_6849_(targetPosition.f_82479_,
                        targetPosition.f_82480_, targetPosition.f_82481_,
                        ExplosiveClayBase.this.getTargetMoveSpeedModifier());
            }
        }
        @Override
        public void m_8037_() {
            LivingEntity target = ExplosiveClayBase.this.m_5448_();
            if (target == null) return;
            // Stricter than the tick test: only the target's box is grown, by half its width, and
            // the body's own box is not grown.
            if (ExplosiveClayBase.this.m_20191_().m_82381_(
                    target.m_20191_().m_82400_(target.m_20205_() * 0.5f))) {
                ExplosiveClayBase.this.m_7327_(target);
            } else {
                Vec3 targetPosition = target.m_20299_(1.0f);
                ExplosiveClayBase.this.m_21566_().m_6849_(targetPosition.f_82479_,
                        targetPosition.f_82480_, targetPosition.f_82481_,
                        ExplosiveClayBase.this.getTargetMoveSpeedModifier());
            }
        }
    }

    /**
     * Sets the target inside its start check, so a successful check has already retargeted the
     * body.
     */
    private class CopyOwnerTargetGoal extends Goal {
        @Override
        public boolean m_8036_() {
            LivingEntity body = ExplosiveClayBase.this.owner;
            if (body == null || !body.m_6084_()) return false;
            // Mob owners supply their current target, other owners m_21214_, with last-hurt-by as
            // fallback.
            LivingEntity target = body instanceof Mob mob ? mob.m_5448_() : body.m_21214_();
            // Fall back to whoever last hurt the owner.
            if (target == null) target = body.m_21188_();
            if (target == null || !ItemJutsu.canTarget(target))
                return false;
            if (ExplosiveClayBase.this.m_7307_(target)) return false;
            if (!ExplosiveClayBase.this.isOwnerTargetAllowed(target)) return false;
            ExplosiveClayBase.this.m_6710_(target);
            return true;
        }
    }

    /**
     * Subclass hook consulted only when copying the owner's target; the default accepts every
     * candidate.
     */
    protected boolean isOwnerTargetAllowed(LivingEntity target) {
        return true;
    }
}
