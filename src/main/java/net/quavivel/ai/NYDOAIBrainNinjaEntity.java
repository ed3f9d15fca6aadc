/*
 * Ninja mob that owns its own AI preset and runtime and exposes them through NYDONinjaAIHost. Its
 * tick hands the entity to the shared ninja brain from NYDOAIGlobalBrains. Damage taken is
 * recorded into the runtime, and removal resets the runtime's volatile state. Each of these three
 * hooks runs only when nydoAIRuntime() still returns this entity's own runtime, so a subclass that
 * overrides that method switches them off. The jutsu methods all refuse here.
 */
package net.quavivel.ai;

import java.util.Objects;

import javax.annotation.Nullable;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.quavivel.entity.EntityNinjaMob;

/**
 * Ninja mob with an integrated AI brain.
 */
public abstract class NYDOAIBrainNinjaEntity extends EntityNinjaMob.Base implements NYDONinjaAIHost {
    /**
     * Set once in the constructor and non-null after the requireNonNull checks.
     */
    private final NYDOAINinjaPreset nydoBrainPreset;
    private final NYDOAIRuntime nydoBrainRuntime;

    protected NYDOAIBrainNinjaEntity(
            EntityType<? extends EntityNinjaMob.Base> type,
            Level level,
            int rank,
            double maxChakra,
            NYDOAINinjaPreset preset,
            NYDOAIProfile runtimeProfile) {
        super(type, level, rank, maxChakra);
        this.nydoBrainPreset = Objects.requireNonNull(preset, "preset");
        this.nydoBrainRuntime = new NYDOAIRuntime(Objects.requireNonNull(runtimeProfile, "runtimeProfile"));
    }

    protected NYDOAIBrainNinjaEntity(
            EntityType<? extends EntityNinjaMob.Base> type,
            Level level,
            int rank,
            NYDOAINinjaPreset preset,
            NYDOAIProfile runtimeProfile) {
        // preset.chakraCapacity() is evaluated before the other constructor's null check, so a
        // null preset fails here without the "preset" message.
        this(type, level, rank, preset.chakraCapacity(), preset, runtimeProfile);
    }

    @Override
    protected void m_8099_() {
        // Only swimming and idle goals are registered; combat runs through the brain tick in
        // m_8024_.
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(10, new NYDOAIIdleLookGoal<>(this, Player.class, 15.0F, 0.05F));
        this.f_21345_.m_25352_(11, new NYDOAIIdleStrollGoal<>(this, 0.6));
        this.f_21345_.m_25352_(12, new NYDOAIIdleLookGoal<>(this, LivingEntity.class, 8.0F));
    }

    @Override
    protected void m_8024_() {
        // The base update runs first, so the brain sees this tick's updated entity state.
        super.m_8024_();
        if (!this.m_9236_().f_46443_
                && nydoAIRuntime() == nydoBrainRuntime) {
            NYDOAIGlobalBrains.ninja().serverTick(this, nydoBrainRuntime);
        }
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Health is sampled before and after, so the recorded amount is the health actually lost
        // rather than the requested amount: 20 before and 14.5 after records 5.5, and the value is
        // clamped at zero. Nothing is recorded when super returns false.
        float healthBefore = this.m_21223_();
        boolean changed = super.m_6469_(source, amount);
        if (!this.m_9236_().f_46443_
                && changed
                && nydoAIRuntime() == nydoBrainRuntime) {
            nydoBrainRuntime.recordDamage(this, source, Math.max(0.0F, healthBefore - this.m_21223_()));
        }
        return changed;
    }

    @Override
    public Mob nydoAIActor() {
        return this;
    }

    @Override
    public NYDOAIRuntime nydoAIRuntime() {
        return nydoBrainRuntime;
    }

    @Override
    public NYDOAINinjaPreset nydoAICombatPreset() {
        return nydoBrainPreset;
    }

    @Override
    public double nydoAIChakra() {
        return this.getChakra();
    }

    @Override
    public double nydoAIMaxChakra() {
        return this.getChakraPathway().getMax();
    }

    @Override
    public boolean nydoAITryConsumeChakra(double amount) {
        return this.consumeChakra(amount);
    }

    @Override
    public boolean nydoAITryRestoreChakra(double amount) {
        return this.getChakraPathway().add(amount);
    }

    @Override
    public boolean nydoAICanAttack(@Nullable LivingEntity target) {
        // The Creeper check must come before the Monster check because Creeper is a Monster;
        // beyond players, only Monster, ninja mobs or faction members qualify.
        if (target == null || target == this || !target.m_6084_() || NYDOAIFactionRules.areAllies(this, target)) {
            return false;
        }
        if (target instanceof Player player) {
            return !player.m_7500_() && !player.m_5833_();
        }
        if (target instanceof Creeper) {
            return false;
        }
        return target instanceof Monster
                || target instanceof EntityNinjaMob.Base
                || target instanceof NYDOAIFactionMember;
    }

    @Override
    public boolean nydoAICanProactivelyTarget(@Nullable LivingEntity target) {
        // The preset can forbid proactive targeting of players; every other case goes to the
        // interface default.
        if (target instanceof Player && !nydoBrainPreset.proactivelyTargetsPlayers()) {
            return false;
        }
        return NYDONinjaAIHost.super.nydoAICanProactivelyTarget(target);
    }

    @Override
    public boolean nydoAICanUseJutsu(NYDOAIJutsuDescriptor jutsu, @Nullable LivingEntity target) {
        // The jutsu methods return false here, so this class never casts or lands a jutsu itself.
        return false;
    }

    @Override
    public boolean nydoAITryCastJutsu(NYDOAIJutsuDescriptor jutsu, LivingEntity target) {
        return false;
    }

    @Override
    public boolean nydoAITryApplyJutsuHit(
            NYDOAIJutsuDescriptor jutsu,
            NYDOAIActionInstance action,
            NYDOAIActionMarker marker,
            LivingEntity target) {
        return false;
    }

    @Override
    public boolean nydoAIIsExecutionBlocked() {
        return this.m_21525_();
    }

    @Override
    public void m_142687_(Entity.RemovalReason reason) {
        // The reset happens before the base removal runs, and only on the server side.
        if (!this.m_9236_().f_46443_
                && nydoAIRuntime() == nydoBrainRuntime) {
            nydoBrainRuntime.resetVolatileState();
        }
        super.m_142687_(reason);
    }
}
