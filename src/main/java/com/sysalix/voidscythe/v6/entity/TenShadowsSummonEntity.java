/*
 * A summoned, tamable creature with GeckoLib animation, built from one of thirteen variants that
 * set its stats, name, hitbox and abilities. The variant index, an exorcism-trial flag and a
 * summon countdown are kept in synchronized entity data. They are also saved with the entity. Each
 * server update first checks that a living summoner exists and plays out any summon countdown.
 * Only then does it hand off to the variant's ability routine. That routine is gated by
 * consecutive target ticks, a shared ability cooldown and a squared-distance range. Trial mode
 * turns the summon against its own summoner: canDamage, targeting and alliance all accept only the
 * summoner, and killing it reports completion.
 */
package com.sysalix.voidscythe.v6.entity;

import com.sysalix.voidscythe.v6.registry.V6Entities;
import com.sysalix.voidscythe.v6.system.TenShadowsSystem;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.FollowOwnerGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.goal.target.OwnerHurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.OwnerHurtTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * One entity class serves every variant. Behaviour branches on variant() everywhere, so switching
 * variants at runtime must go through setVariant, which also rewrites attributes, health and name.
 */
public final class TenShadowsSummonEntity extends TamableAnimal implements GeoEntity {
    /**
     * The synchronized keys are registered against this class, so clients see the current variant,
     * trial state and countdown. The renderer and animations can therefore match the server.
     */
    private static final EntityDataAccessor<Integer> VARIANT = SynchedEntityData.m_135353_(
            TenShadowsSummonEntity.class,
            EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Boolean> EXORCISM_TRIAL = SynchedEntityData.m_135353_(
            TenShadowsSummonEntity.class,
            EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Integer> SUMMON_TICKS = SynchedEntityData.m_135353_(
            TenShadowsSummonEntity.class,
            EntityDataSerializers.f_135028_);
    /**
     * Both animations loop. The controller in registerControllers picks between them by whether
     * the entity is moving.
     */
    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("idle");
    private static final RawAnimation WALK = RawAnimation.begin().thenLoop("walk");
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    /**
     * Constants list, in order: display name, model, texture and animation resource names, render
     * scale, max health, attack damage, movement speed, armor, knockback resistance and attack
     * knockback. Every entry's numbers are copied into attributes by setVariant.
     */
    public enum Variant {
        DIVINE_DOG_WHITE("Divine Dog: White", "divine_dog", "divinedogwhite", "original", 1.2F, 60, 4, 0.30,
                1.0, 0.25, 0.5),
        DIVINE_DOG_BLACK("Divine Dog: Black", "divine_dog", "divinedogblack", "original", 1.2F, 60, 4, 0.30,
                1.0, 0.25, 0.5),
        DIVINE_DOG_TOTALITY("Divine Dog: Totality", "divinedogtotality", "divinedogtotality_black",
                "divinedogtotality", 1.0F, 150, 8, 0.30, 1.0, 0.25, 0.5),
        GREAT_SERPENT("Great Serpent", "great_serpent", "greatserpent", "original", 1.0F, 200, 6, 0.0,
                1.0, 1.0, 0.5),
        NUE("Nue", "nue", "nue", "nue", 1.0F, 125, 5, 0.30, 1.0, 0.25, 0.5),
        TOAD("Toad", "toad", "toad", "toad", 1.0F, 65, 4, 0.30, 1.0, 0.5, 0.5),
        MAX_ELEPHANT("Max Elephant", "max_elephant", "maxelephant", "original", 1.0F, 300, 12, 0.16,
                1.0, 1.0, 0.5),
        RABBIT_ESCAPE("Rabbit Escape", "rabbit_escape", "rabbitescape", "original", 1.0F, 8, 0, 0.35,
                2.0, 0.0, 0.0),
        ROUND_DEER("Round Deer", "round_deer", "rounddeer", "original", 1.0F, 200, 8, 0.20, 1.0, 1.0, 1.0),
        PIERCING_OX("Piercing Ox", "piercing_ox", "piercingox", "original", 1.0F, 220, 8, 0.30, 1.0, 1.0,
                2.0),
        TIGER_FUNERAL("Tiger Funeral", "tigerfuneral", "tigerfuneral", "tigerfuneral", 1.0F, 180, 8, 0.30,
                1.0, 0.5, 1.0),
        MAHORAGA("Eight-Handled Sword Divergent Sila Divine General Mahoraga", "mahoraga", "mahoraga",
                "mahoraga", 1.45F, 480, 10, 0.25, 3.0, 1.0, 1.0),
        MERGED_BEAST_AGITO("Merged Beast Agito", "merged_beast_agito", "mergedbeastagito",
                "merged_beast_agito", 1.1F, 280, 8, 0.30, 3.0, 1.0, 1.5);

        public final String displayName;
        public final String model;
        public final String texture;
        public final String animation;
        public final float renderScale;
        public final double health;
        public final double damage;
        public final double speed;
        public final double armor;
        public final double knockbackResistance;
        public final double attackKnockback;

        Variant(String displayName, String model, String texture, String animation, float renderScale,
                double health, double damage, double speed, double armor, double knockbackResistance,
                double attackKnockback) {
            this.displayName = displayName;
            this.model = model;
            this.texture = texture;
            this.animation = animation;
            this.renderScale = renderScale;
            this.health = health;
            this.damage = damage;
            this.speed = speed;
            this.armor = armor;
            this.knockbackResistance = knockbackResistance;
            this.attackKnockback = attackKnockback;
        }

        /**
         * floorMod wraps any integer into range, so corrupt or out-of-range saved ids still
         * resolve. With 13 constants, id 13 gives DIVINE_DOG_WHITE and id -1 gives
         * MERGED_BEAST_AGITO.
         */
        public static Variant byId(int id) {
            return values()[Math.floorMod(id, values().length)];
        }
    }

    /**
     * Fallback summoner used when the tamed-owner lookup returns null. It is held only in memory;
     * the save methods never write it.
     */
    @Nullable
    private LivingEntity summonedOwner;
    /**
     * Ticks left before the next variant ability may fire. It is decremented once per update
     * (except for Rabbit Escape), and each ability sets its own value after firing.
     */
    private int abilityCooldown;
    /**
     * Counts consecutive updates with a valid target and resets to 0 when the target is lost.
     * Abilities wait for about 10 of these so a fresh target is not hit instantly.
     */
    private int targetTicks;
    /**
     * Piercing Ox charge state: ticks remaining, blocks travelled so far (1.25 per tick) and the
     * flattened unit direction fixed when the charge began.
     */
    private int chargeTicks;
    private double chargeDistance;
    private Vec3 chargeDirection = Vec3.f_82478_;
    /**
     * Height at the end of the previous update. Max Elephant compares against it to detect a
     * landing drop.
     */
    private double lastY;
    /**
     * Fall distance at the end of the previous tick; landing clears the current one before the Max
     * Elephant landing check runs.
     */
    private float lastFallDistance;

    public TenShadowsSummonEntity(EntityType<? extends TenShadowsSummonEntity> type, Level level) {
        super(type, level);
    }

    public TenShadowsSummonEntity(Level level) {
        this(V6Entities.TEN_SHADOWS_SUMMON.get(), level);
    }

    /**
     * Baseline attributes for the entity type. setVariant overwrites each value except the sixth
     * (given 48.0 here) with the variant's own numbers.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Mob.m_21552_()
                .m_22268_(Attributes.f_22276_, 80.0)
                .m_22268_(Attributes.f_22281_, 12.0)
                .m_22268_(Attributes.f_22279_, 0.35)
                .m_22268_(Attributes.f_22277_, 48.0)
                .m_22268_(Attributes.f_22284_, 8.0)
                .m_22268_(Attributes.f_22278_, 0.35);
    }

    /**
     * Defaults are 0, false and 0, so an entity that never had setVariant called reports
     * DIVINE_DOG_WHITE, is not in a trial and is not summoning.
     */
    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(VARIANT, 0);
        this.f_19804_.m_135372_(EXORCISM_TRIAL, false);
        this.f_19804_.m_135372_(SUMMON_TICKS, 0);
    }

    public Variant variant() {
        return Variant.byId(this.f_19804_.m_135370_(VARIANT));
    }

    public boolean isExorcismTrial() {
        return this.f_19804_.m_135370_(EXORCISM_TRIAL);
    }

    public int summonTicks() {
        return this.f_19804_.m_135370_(SUMMON_TICKS);
    }

    /**
     * Length of the summon intro in ticks: 80 for Mahoraga, 28 for Rabbit Escape and 44 for all
     * others. tickSummoning uses it both for the countdown and to scale the particle ring.
     */
    public int summonDuration() {
        if (this.variant() == Variant.MAHORAGA) {
            return 80;
        }
        if (this.variant() == Variant.RABBIT_ESCAPE) {
            return 28;
        }
        return 44;
    }

    public boolean isSummoning() {
        return this.summonTicks() > 0;
    }

    /**
     * Starts the countdown at the full duration, zeroes velocity and turns on two flags.
     * tickSummoning turns those flags off when the count reaches zero, and loading restores them
     * from the saved count.
     */
    public void beginSummoning() {
        this.f_19804_.m_135381_(SUMMON_TICKS, this.summonDuration());
        this.m_21557_(true);
        this.m_20331_(true);
        this.m_20256_(Vec3.f_82478_);
    }

    /**
     * In a trial the attack damage is raised to at least 2. For example, Rabbit Escape's 0 damage
     * becomes 2 so it can still hurt its summoner; outside a trial the variant's own damage is
     * restored.
     */
    public void setExorcismTrial(boolean trial) {
        this.f_19804_.m_135381_(EXORCISM_TRIAL, trial);
        this.m_21051_(Attributes.f_22281_).m_22100_(trial ? Math.max(2.0, this.variant().damage) : this.variant().damage);
    }

    /**
     * Leaves trial mode and restores normal damage, passes true to m_7105_, clears the current
     * target and related hurt-by state, and halts navigation. This way the summon does not keep
     * attacking its summoner.
     */
    public void finishExorcismTrial() {
        this.setExorcismTrial(false);
        this.m_7105_(true);
        this.m_6710_(null);
        this.m_6703_(null);
        this.m_21573_().m_26573_();
    }

    public void setSummonedOwner(LivingEntity owner) {
        this.summonedOwner = owner;
    }

    /**
     * The tamed owner wins. summonedOwner is only consulted when no owner is found, so after a
     * reload the summon depends on the owner lookup alone.
     */
    @Nullable
    public LivingEntity summoner() {
        LivingEntity owner = this.m_269323_();
        return owner != null ? owner : this.summonedOwner;
    }

    /**
     * A summon counts as belonging to owner either through the tamed-owner check or through an
     * OwnerUUID stored in persistent data. A null owner always returns false.
     */
    public boolean isSummonedBy(LivingEntity owner) {
        return owner != null && (this.m_21830_(owner) || this.getPersistentData().m_128403_("OwnerUUID") &&
                this.getPersistentData().m_128342_("OwnerUUID").equals(owner.m_20148_()));
    }

    /**
     * Writes the variant index to synced data, then copies every stat from the enum into
     * attributes. The knockback-resistance value is capped at 1.0.
     */
    public void setVariant(Variant variant) {
        this.f_19804_.m_135381_(VARIANT, variant.ordinal());
        this.m_21051_(Attributes.f_22276_).m_22100_(variant.health);
        this.m_21051_(Attributes.f_22281_).m_22100_(variant.damage);
        this.m_21051_(Attributes.f_22279_).m_22100_(variant.speed);
        this.m_21051_(Attributes.f_22284_).m_22100_(variant.armor);
        this.m_21051_(Attributes.f_22278_).m_22100_(Math.min(1.0, variant.knockbackResistance));
        this.m_21051_(Attributes.f_22282_).m_22100_(variant.attackKnockback);
        // Health is set to the new maximum, so changing variant also fully heals. Loading relies
        // on this order and reapplies the saved health afterwards.
        this.m_21153_((float) variant.health);
        this.m_6593_(Component.m_237113_(variant.displayName));
        this.m_20340_(false);
        // Only Nue is given the no-gravity flag here; tickNue also re-asserts it every update.
        this.m_20242_(variant == Variant.NUE);
        this.m_6210_();
    }

    /**
     * Lower numbers win. Melee (2) outranks following the owner (3), which outranks wandering (5).
     * Retaliation for the owner comes before self-defence and before auto-targeting the listed
     * monster class.
     */
    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(2, new MeleeAttackGoal(this, 1.15, true));
        this.f_21345_.m_25352_(3, new FollowOwnerGoal(this, 1.12, 6.0F, 2.0F, false));
        this.f_21345_.m_25352_(5, new WaterAvoidingRandomStrollGoal(this, 0.85));
        this.f_21345_.m_25352_(6, new LookAtPlayerGoal(this, Player.class, 10.0F));
        this.f_21345_.m_25352_(7, new RandomLookAroundGoal(this));
        this.f_21346_.m_25352_(1, new OwnerHurtByTargetGoal(this));
        this.f_21346_.m_25352_(2, new OwnerHurtTargetGoal(this));
        this.f_21346_.m_25352_(3, new HurtByTargetGoal(this));
        this.f_21346_.m_25352_(4, new NearestAttackableTargetGoal<>(this, Monster.class, true));
    }

    /**
     * Everything below the super call runs server-side only. Ordering matters: the owner check,
     * the summon intro and the trial retargeting all run before any ability, and the Rabbit Escape
     * branch returns before the cooldown and target counters are touched.
     */
    @Override
    public void m_8119_() {
        super.m_8119_();
        if (this.m_9236_().f_46443_) {
            return;
        }
        // With no summoner, or a dead one, the summon calls m_146870_ and stops. No ability runs
        // for an ownerless summon.
        LivingEntity owner = this.summoner();
        if (owner == null || !owner.m_6084_()) {
            this.m_146870_();
            return;
        }
        // While the intro countdown runs, tickSummoning replaces all normal behaviour, including
        // the distance leash and abilities.
        if (this.isSummoning()) {
            this.tickSummoning(owner);
            return;
        }
        // In a trial the summoner is forced as the target every update, overriding whatever the
        // target goals chose.
        if (this.isExorcismTrial() && this.m_5448_() != owner) {
            this.m_6710_(owner);
        }
        // Teleport back when more than 64 blocks away from the owner
        if (this.m_20280_(owner) > 64.0 * 64.0) {
            this.m_6021_(owner.m_20185_(), owner.m_20186_() + 1.0, owner.m_20189_());
        }
        Variant v = this.variant();
        LivingEntity target = this.m_5448_();
        // Targets that canDamage rejects, such as the owner or a sibling summon, are dropped
        // before any ability sees them. For these, targetTicks restarts from 0.
        if (target != null && !this.canDamage(target)) {
            this.m_6710_(null);
            target = null;
        }
        // Rabbit Escape never fights outside a trial. It clears its target and only flees, so its
        // cooldown and targetTicks stay frozen.
        if (v == Variant.RABBIT_ESCAPE && !this.isExorcismTrial()) {
            this.m_6710_(null);
            this.tickRabbits(owner);
            return;
        }
        if (target == null) {
            this.targetTicks = 0;
        } else {
            this.targetTicks++;
        }
        if (this.abilityCooldown > 0) {
            this.abilityCooldown--;
        }
        // Exactly one ability routine runs per update. Round Deer's support routine is skipped
        // during a trial, so a trial deer only uses its melee goals.
        if (v == Variant.DIVINE_DOG_WHITE || v == Variant.DIVINE_DOG_BLACK) {
            this.tickDivineDog(target, false);
        } else if (v == Variant.DIVINE_DOG_TOTALITY) {
            this.tickDivineDog(target, true);
        } else if (v == Variant.GREAT_SERPENT) {
            this.tickSerpent(target);
        } else if (v == Variant.NUE) {
            this.tickNue(owner, target);
        } else if (v == Variant.TOAD) {
            this.tickToad(target);
        } else if (v == Variant.MAX_ELEPHANT) {
            this.tickElephant(target);
        } else if (v == Variant.ROUND_DEER && !this.isExorcismTrial()) {
            this.tickDeer(owner);
        } else if (v == Variant.PIERCING_OX) {
            this.tickOx(target);
        } else if (v == Variant.MAHORAGA) {
            this.tickMahoraga(target);
        } else if (v == Variant.MERGED_BEAST_AGITO) {
            this.tickAgito(owner, target);
        } else if (v == Variant.TIGER_FUNERAL) {
            this.tickTiger(target);
        }
        // Recorded last, so the next tick's elephant check compares against this tick's height and
        // fall distance.
        this.lastY = this.m_20186_();
        this.lastFallDistance = this.f_19789_;
    }

    /**
     * elapsed counts up from 0 while remaining counts down. For a 44-tick summon with 44
     * remaining, elapsed is 0, which triggers the opening sound. Velocity and navigation are
     * cleared every tick so the summon stays in place.
     */
    private void tickSummoning(LivingEntity owner) {
        int remaining = this.summonTicks();
        int elapsed = this.summonDuration() - remaining;
        this.m_20256_(Vec3.f_82478_);
        this.m_21573_().m_26573_();
        if (this.m_9236_() instanceof ServerLevel server) {
            // The ring starts at 0.8 times the width (at least 0.75) and grows linearly to double
            // by the end. For the default width 1.05, the base radius is 0.84, and it is 1.26
            // halfway through a 44-tick intro.
            double radius = Math.max(0.75, this.m_20205_() * 0.8) * (1.0 + elapsed / (double) this.summonDuration());
            // The 18-point rotating ring is drawn on even elapsed ticks only, advancing 0.12
            // radians per tick so it appears to spin.
            if ((elapsed & 1) == 0) {
                for (int i = 0; i < 18; i++) {
                    double angle = (Math.PI * 2.0 * i / 18.0) + elapsed * 0.12;
                    double x = this.m_20185_() + Math.cos(angle) * radius;
                    double z = this.m_20189_() + Math.sin(angle) * radius;
                    server.m_8767_(new DustParticleOptions(new Vector3f(0.055F, 0.0F, 0.09F), 1.45F),
                            x, this.m_20186_() + 0.08, z, 1, 0.0, 0.015, 0.0, 0.0);
                }
                server.m_8767_(ParticleTypes.f_123755_, this.m_20185_(), this.m_20186_() + 0.12, this.m_20189_(),
                        this.variant() == Variant.MAHORAGA ? 10 : 4, radius * 0.35, 0.08, radius * 0.35, 0.015);
            }
            if (elapsed == 0) {
                this.m_9236_().m_5594_(null, this.m_20183_(), SoundEvents.f_12404_, SoundSource.PLAYERS,
                        this.variant() == Variant.MAHORAGA ? 1.5F : 0.8F, this.variant() == Variant.MAHORAGA ? 0.5F : 0.75F);
            }
            // Mahoraga's wheel of 16 particles, 3.25 above the feet, appears on elapsed 15, 20 and
            // so on up to 60, ten times. A sound plays on 15, 30, 45 and 60 with pitch rising
            // 0.004 per tick, from 0.78 to 0.96.
            if (this.variant() == Variant.MAHORAGA && elapsed > 14 && elapsed < 64 && elapsed % 5 == 0) {
                double wheelRadius = 1.65;
                for (int i = 0; i < 16; i++) {
                    double angle = (Math.PI * 2.0 * i / 16.0) + elapsed * 0.08;
                    server.m_8767_(ParticleTypes.f_123810_,
                            this.m_20185_() + Math.cos(angle) * wheelRadius,
                            this.m_20186_() + 3.25 + Math.sin(angle) * wheelRadius,
                            this.m_20189_(), 1, 0.0, 0.0, 0.0, 0.0);
                }
                if (elapsed % 15 == 0) {
                    this.m_9236_().m_5594_(null, this.m_20183_(), SoundEvents.f_11669_, SoundSource.PLAYERS,
                            0.85F, 0.72F + elapsed * 0.004F);
                }
            }
        }
        // The stored count is clamped at 0. Once it hits 0, isSummoning turns false and the next
        // update goes straight to normal behaviour.
        remaining--;
        this.f_19804_.m_135381_(SUMMON_TICKS, Math.max(0, remaining));
        // Finishing undoes both flags set in beginSummoning, plays the burst effects and, in a
        // trial, locks onto the summoner immediately.
        if (remaining <= 0) {
            this.m_21557_(false);
            this.m_20331_(false);
            if (this.m_9236_() instanceof ServerLevel server) {
                server.m_8767_(ParticleTypes.f_123759_, this.m_20185_(), this.m_20186_() + this.m_20206_() * 0.45,
                        this.m_20189_(), this.variant() == Variant.MAHORAGA ? 55 : 24, this.m_20205_() * 0.45,
                        this.m_20206_() * 0.30, this.m_20205_() * 0.45, 0.08);
                server.m_8767_(ParticleTypes.f_123789_, this.m_20185_(), this.m_20186_() + this.m_20206_() * 0.45,
                        this.m_20189_(), this.variant() == Variant.MAHORAGA ? 70 : 28, this.m_20205_() * 0.40,
                        this.m_20206_() * 0.30, this.m_20205_() * 0.40, 0.12);
            }
            this.m_9236_().m_5594_(null, this.m_20183_(),
                    this.variant() == Variant.MAHORAGA ? SoundEvents.f_215769_ : SoundEvents.f_11852_,
                    SoundSource.PLAYERS, this.variant() == Variant.MAHORAGA ? 1.35F : 0.9F,
                    this.variant() == Variant.MAHORAGA ? 0.65F : 0.9F);
            if (this.isExorcismTrial()) {
                this.m_6710_(owner);
            }
        }
    }

    /**
     * Fires only after 10 ticks on target, off cooldown, within 12 blocks (144 squared). The leap
     * is a unit vector toward the target scaled by 1.15 with 0.30 added upward. Totality uses 1.45
     * and 0.45.
     */
    private void tickDivineDog(@Nullable LivingEntity target, boolean totality) {
        if (target == null || this.targetTicks < 10 || this.abilityCooldown > 0 || this.m_20280_(target) > 144.0) {
            return;
        }
        Vec3 leap = target.m_20182_().m_82546_(this.m_20182_()).m_82541_()
                .m_82490_(totality ? 1.45 : 1.15).m_82520_(0.0, totality ? 0.45 : 0.30, 0.0);
        this.m_20256_(leap);
        this.f_19812_ = true;
        // The cooldown is randomized: 40 to 70 ticks for Totality and 60 to 90 for the others.
        this.abilityCooldown = totality ? 40 + this.f_19796_.m_188503_(31) : 60 + this.f_19796_.m_188503_(31);
        // The distance is read before the leap moves the entity. A Totality dog already within 4
        // blocks (16 squared) also sends a 3.5-radius shockwave.
        if (totality && this.m_20280_(target) < 16.0) {
            this.shockwave(3.5, 12.0F);
        }
    }

    private void tickSerpent(@Nullable LivingEntity target) {
        // Horizontal velocity is cut to 15% every update while vertical motion is kept, so the
        // serpent barely moves on its own and relies on teleporting.
        this.m_20256_(this.m_20184_().m_82542_(0.15, 1.0, 0.15));
        // The range is 32 blocks (1024 squared).
        if (target == null || this.targetTicks < 10 || this.abilityCooldown > 0 || this.m_20280_(target) > 1024.0) {
            return;
        }
        // The serpent teleports 2.2 blocks opposite the target's look direction and 0.25 below its
        // feet, then damages it and applies two effects. It finally sets the target's velocity
        // back toward the serpent.
        Vec3 behind = target.m_20182_().m_82546_(target.m_20154_().m_82541_().m_82490_(2.2));
        this.m_6021_(behind.f_82479_, target.m_20186_() - 0.25, behind.f_82481_);
        target.m_6469_(this.m_9236_().m_269111_().m_269333_(this), 10.0F);
        target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 80, 4));
        target.m_7292_(new MobEffectInstance(MobEffects.f_19620_, 18, 0));
        target.m_20256_(this.m_20182_().m_82546_(target.m_20182_()).m_82541_().m_82490_(0.65).m_82520_(0.0, 0.20, 0.0));
        this.particlesLine(target, new DustParticleOptions(new Vector3f(0.12F, 0.03F, 0.18F), 1.25F));
        this.m_9236_().m_5594_(null, this.m_20183_(), SoundEvents.f_11993_, SoundSource.PLAYERS, 1.1F, 0.65F);
        this.abilityCooldown = 40 + this.f_19796_.m_188503_(21);
    }

    /**
     * Gravity is disabled every update. When a player rides, steering follows the rider: yaw is
     * copied, pitch is halved, and the Nue flies at 0.72 along the rider's look with its fall
     * distance reset. Without a rider or target it climbs 0.08 per update until 5 blocks above the
     * owner.
     */
    private void tickNue(LivingEntity owner, @Nullable LivingEntity target) {
        this.m_20242_(true);
        if (this.m_6688_() instanceof Player rider) {
            Vec3 look = rider.m_20154_();
            this.m_146922_(rider.m_146908_());
            this.m_146926_(rider.m_146909_() * 0.5F);
            this.m_20256_(look.m_82490_(0.72));
            this.f_19789_ = 0.0F;
        } else if (target == null && this.m_20186_() < owner.m_20186_() + 5.0) {
            this.m_20256_(this.m_20184_().m_82520_(0.0, 0.08, 0.0));
        }
        // It chases so as to hover 6 blocks above the target, with the vertical step clamped to
        // ±0.12 per update. It only closes in while the measured offset exceeds 25, i.e. farther
        // than 5 blocks, so it circles rather than colliding.
        if (target != null) {
            double preferredY = target.m_20186_() + 6.0;
            double dy = Math.max(-0.12, Math.min(0.12, preferredY - this.m_20186_()));
            Vec3 toward = target.m_20182_().m_82546_(this.m_20182_());
            if (toward.m_165925_() > 25.0) {
                this.m_20256_(toward.m_82541_().m_82490_(0.34).m_82520_(0.0, dy, 0.0));
            }
        }
        // The dive needs more than 10 target ticks and a range under 30 blocks (900 squared). The
        // 12 damage is applied at once in the same update, not when the dive connects.
        if (target != null && this.targetTicks > 10 && this.abilityCooldown <= 0 && this.m_20280_(target) < 900.0) {
            Vec3 dive = target.m_146892_().m_82546_(this.m_146892_()).m_82541_().m_82490_(1.35);
            this.m_20256_(dive);
            this.f_19812_ = true;
            target.m_6469_(this.m_9236_().m_269111_().m_269548_(), 12.0F);
            target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 80, 1));
            this.particlesLine(target, new DustParticleOptions(new Vector3f(0.15F, 0.85F, 1.0F), 1.4F));
            this.m_9236_().m_5594_(null, this.m_20183_(), SoundEvents.f_12090_, SoundSource.PLAYERS, 0.65F, 1.35F);
            this.abilityCooldown = 50 + this.f_19796_.m_188503_(21);
        }
    }

    private void tickToad(@Nullable LivingEntity target) {
        // The hop adds 0.48 upward every 12th tick, but only when both state checks on the Toad
        // pass.
        if (this.m_20096_() && this.m_21573_().m_26572_() && this.f_19797_ % 12 == 0) {
            this.m_20256_(this.m_20184_().m_82520_(0.0, 0.48, 0.0));
        }
        // Unlike the dogs, this uses strict comparisons: more than 10 target ticks and strictly
        // under 16 blocks (256 squared).
        if (target == null || this.targetTicks <= 10 || this.abilityCooldown > 0 || this.m_20280_(target) >= 256.0) {
            return;
        }
        // The tongue pull sets the target's velocity toward the Toad at 1.05 with a 0.22 lift. It
        // then damages the target and applies two effects; the cooldown is 45 to 65 ticks.
        Vec3 pull = this.m_20182_().m_82546_(target.m_20182_()).m_82541_().m_82490_(1.05).m_82520_(0.0, 0.22, 0.0);
        target.m_20256_(pull);
        target.m_6469_(this.m_9236_().m_269111_().m_269333_(this), 7.0F);
        target.m_7292_(new MobEffectInstance(MobEffects.f_19620_, 24, 0));
        target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 35, 5));
        this.particlesLine(target, new DustParticleOptions(new Vector3f(0.35F, 0.05F, 0.55F), 1.0F));
        this.abilityCooldown = 45 + this.f_19796_.m_188503_(21);
    }

    private void tickElephant(@Nullable LivingEntity target) {
        // A drop of more than 0.55 since the last update while grounded counts as a landing.
        // Damage is 10 plus 1.5 times (previous fall distance plus drop), capped at 24. For
        // example, a fall distance of 4 with a 0.8 drop gives 10 + 4.8 × 1.5 = 17.2.
        if (this.lastY - this.m_20186_() > 0.55 && this.m_20096_()) {
            this.shockwave(5.5, Math.min(24.0F, 10.0F + (this.lastFallDistance + (float) (this.lastY - this.m_20186_())) * 1.5F));
        }
        if (target == null || this.targetTicks < 10 || this.abilityCooldown > 0 || this.m_20280_(target) > 625.0) {
            return;
        }
        // The beam is drawn as 18 particle bursts spaced 0.7 apart, reaching 12.6 blocks along the
        // eye-to-eye direction regardless of the real distance.
        Vec3 direction = target.m_146892_().m_82546_(this.m_146892_()).m_82541_();
        ServerLevel server = (ServerLevel) this.m_9236_();
        for (int i = 1; i <= 18; i++) {
            Vec3 p = this.m_146892_().m_82549_(direction.m_82490_(i * 0.70));
            server.m_8767_(ParticleTypes.f_123769_, p.f_82479_, p.f_82480_, p.f_82481_, 7, 0.25, 0.25, 0.25, 0.08);
        }
        // All damageable entities within 3 blocks of the target's box take 15 and are flung along
        // the beam direction at 1.7 with 0.35 lift. The cooldown is a fixed 100 ticks, with no
        // random part.
        for (LivingEntity hit : this.m_9236_().m_6443_(LivingEntity.class,
                target.m_20191_().m_82400_(3.0), this::canDamage)) {
            hit.m_6469_(this.m_9236_().m_269111_().m_269333_(this), 15.0F);
            hit.m_20256_(direction.m_82490_(1.7).m_82520_(0.0, 0.35, 0.0));
        }
        this.m_9236_().m_5594_(null, this.m_20183_(), SoundEvents.f_11917_, SoundSource.PLAYERS, 1.2F, 0.65F);
        this.abilityCooldown = 100;
    }

    /**
     * Runs every 10th tick: heals itself and the owner by 2, and removes two effects from the
     * owner. It heals every summon of the same owner within 12 blocks, and deals 4 to damageable
     * entities within 9 blocks, but only those of one particular mob type.
     */
    private void tickDeer(LivingEntity owner) {
        if (this.f_19797_ % 10 != 0) {
            return;
        }
        this.m_5634_(2.0F);
        owner.m_5634_(2.0F);
        owner.m_21195_(MobEffects.f_19614_);
        owner.m_21195_(MobEffects.f_19615_);
        ServerLevel server = (ServerLevel) this.m_9236_();
        server.m_8767_(ParticleTypes.f_123810_, this.m_20185_(), this.m_20186_() + 1.3, this.m_20189_(), 18, 0.7, 0.8, 0.7, 0.04);
        for (TenShadowsSummonEntity ally : this.m_9236_().m_6443_(TenShadowsSummonEntity.class,
                this.m_20191_().m_82400_(12.0), e -> e.isSummonedBy(owner))) {
            ally.m_5634_(2.0F);
        }
        for (LivingEntity hostile : this.m_9236_().m_6443_(LivingEntity.class,
                this.m_20191_().m_82400_(9.0), this::canDamage)) {
            if (hostile.m_6336_() == MobType.f_21641_) {
                hostile.m_6469_(this.m_9236_().m_269111_().m_269425_(), 4.0F);
            }
        }
    }

    /**
     * When a charge is active, each update moves 1.25 blocks along the fixed direction while
     * keeping the current vertical velocity. It checks a box inflated by 0.8 for a hit; the charge
     * ends after 45 ticks or on the first hit, whichever comes first.
     */
    private void tickOx(@Nullable LivingEntity target) {
        if (this.chargeTicks > 0) {
            this.chargeTicks--;
            this.chargeDistance += 1.25;
            this.m_20256_(this.chargeDirection.m_82490_(1.25).m_82520_(0.0, this.m_20184_().f_82480_, 0.0));
            this.f_19812_ = true;
            AABB hitBox = this.m_20191_().m_82400_(0.8);
            // The charge stops at the first entity it hits
            for (LivingEntity hit : this.m_9236_().m_6443_(LivingEntity.class, hitBox, this::canDamage)) {
                // Damage grows with distance travelled: 8 + 0.9 × distance, capped at 55. After 20
                // ticks (25 blocks) a hit deals 30.5. Knockback is 1 + distance / 12, capped at
                // 3.5, so 3.08 at that point.
                float damage = (float) Math.min(55.0, 8.0 + this.chargeDistance * 0.9);
                hit.m_6469_(this.m_9236_().m_269111_().m_269333_(this), damage);
                hit.m_147240_(Math.min(3.5, 1.0 + this.chargeDistance / 12.0), this.m_20185_() - hit.m_20185_(), this.m_20189_() - hit.m_20189_());
                this.chargeTicks = 0;
                // The cooldown is set only when the charge connects. A charge that runs all 45
                // ticks without a hit leaves the cooldown at 0, so a new one can start once the
                // other conditions hold.
                this.abilityCooldown = 65 + this.f_19796_.m_188503_(26);
                return;
            }
            return;
        }
        if (target == null || this.targetTicks <= 10 || this.abilityCooldown > 0 || this.m_20280_(target) >= 1600.0) {
            return;
        }
        // The direction is flattened to the horizontal plane before normalizing, so the ox charges
        // level even at targets above or below it.
        this.chargeDirection = target.m_20182_().m_82546_(this.m_20182_()).m_82542_(1.0, 0.0, 1.0).m_82541_();
        this.chargeDistance = 0.0;
        this.chargeTicks = 45;
        this.m_9236_().m_5594_(null, this.m_20183_(), SoundEvents.f_12363_, SoundSource.PLAYERS, 0.65F, 0.7F);
    }

    /**
     * Regenerates 5 health every 20 ticks. Within 7 blocks (49 squared) it strikes for 20 plus a
     * 6-radius shockwave, with a 38-tick cooldown. From 7 to 40 blocks it casts worldSlash for 85
     * ticks. Beyond 40 nothing fires and the cooldown stays 0.
     */
    private void tickMahoraga(@Nullable LivingEntity target) {
        if (this.f_19797_ % 20 == 0) {
            this.m_5634_(5.0F);
        }
        if (target == null || this.targetTicks <= 10 || this.abilityCooldown > 0) {
            return;
        }
        if (this.m_20280_(target) < 49.0) {
            target.m_6469_(this.m_9236_().m_269111_().m_269333_(this), 20.0F);
            this.shockwave(6.0, 12.0F);
            this.abilityCooldown = 38;
        } else if (this.m_20280_(target) < 1600.0) {
            this.worldSlash(target, 30.0F);
            this.abilityCooldown = 85;
        }
    }

    /**
     * Every 20 ticks Agito heals 4, and the owner 2 unless in a trial. Its strike reaches 30
     * blocks for 18 damage and two effects, adding knockback only within 6 blocks (36 squared);
     * the cooldown is 45 to 70 ticks.
     */
    private void tickAgito(LivingEntity owner, @Nullable LivingEntity target) {
        if (this.f_19797_ % 20 == 0) {
            this.m_5634_(4.0F);
            if (!this.isExorcismTrial()) {
                owner.m_5634_(2.0F);
            }
        }
        if (target != null && this.targetTicks > 10 && this.abilityCooldown <= 0 && this.m_20280_(target) < 900.0) {
            target.m_6469_(this.m_9236_().m_269111_().m_269548_(), 18.0F);
            target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 80, 1));
            target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 60, 1));
            this.particlesLine(target, new DustParticleOptions(new Vector3f(0.25F, 0.8F, 1.0F), 1.3F));
            if (this.m_20280_(target) < 36.0) {
                target.m_147240_(1.5, this.m_20185_() - target.m_20185_(), this.m_20189_() - target.m_20189_());
            }
            this.abilityCooldown = 45 + this.f_19796_.m_188503_(26);
        }
        if (this.f_19797_ % 20 == 0) {
            ((ServerLevel) this.m_9236_()).m_8767_(ParticleTypes.f_123810_, this.m_20185_(), this.m_20186_() + 1.0,
                    this.m_20189_(), 8, 0.6, 0.7, 0.6, 0.03);
        }
    }

    /**
     * Lunges within 15 blocks (225 squared) at 1.4 with 0.35 lift. The second distance check still
     * sees the position from before the lunge, so only a target already within 6 blocks takes the
     * 18 damage and shockwave.
     */
    private void tickTiger(@Nullable LivingEntity target) {
        if (target != null && this.targetTicks >= 10 && this.abilityCooldown <= 0 && this.m_20280_(target) <= 225.0) {
            this.m_20256_(target.m_20182_().m_82546_(this.m_20182_()).m_82541_()
                    .m_82490_(1.4).m_82520_(0.0, 0.35, 0.0));
            if (this.m_20280_(target) < 36.0) {
                target.m_6469_(this.m_9236_().m_269111_().m_269333_(this), 18.0F);
                this.shockwave(4.0, 8.0F);
            }
            this.abilityCooldown = 35 + this.f_19796_.m_188503_(26);
        }
    }

    /**
     * Rabbits never attack. Every 8 ticks they emit particles, and they flee from the owner's last
     * attacker while it is alive and within 14 blocks, hopping 0.25 when grounded.
     */
    private void tickRabbits(LivingEntity owner) {
        if (this.f_19797_ % 8 == 0) {
            ((ServerLevel) this.m_9236_()).m_8767_(ParticleTypes.f_123759_, this.m_20185_(), this.m_20186_() + 0.35,
                    this.m_20189_(), 3, 0.25, 0.20, 0.25, 0.01);
        }
        LivingEntity danger = owner.m_21188_();
        if (danger != null && danger.m_6084_() && this.m_20280_(danger) < 14.0 * 14.0) {
            Vec3 flee = this.m_20182_().m_82546_(danger.m_20182_()).m_82541_().m_82490_(0.75)
                    .m_82520_(0.0, this.m_20096_() ? 0.25 : 0.0, 0.0);
            this.m_20256_(flee);
            this.f_19812_ = true;
        }
    }

    /**
     * Samples one point per block along the eye-to-eye line, for up to 30 blocks. Each point
     * damages entities within 1.4 of it.
     */
    private void worldSlash(LivingEntity target, float damage) {
        ServerLevel server = (ServerLevel) this.m_9236_();
        Vec3 from = this.m_146892_();
        Vec3 direction = target.m_146892_().m_82546_(from).m_82541_();
        // UUIDs already struck are skipped. Neighbouring sample points overlap, so without this
        // set one entity would be damaged at several points.
        Set<UUID> struck = new HashSet<>();
        // The slash travels up to 30 blocks and stops at the first non-air block
        for (int i = 1; i <= 30; i++) {
            Vec3 p = from.m_82549_(direction.m_82490_(i));
            server.m_8767_(ParticleTypes.f_123766_, p.f_82479_, p.f_82480_, p.f_82481_, 1, 0.08, 0.08, 0.08, 0.0);
            for (LivingEntity hit : this.m_9236_().m_6443_(LivingEntity.class,
                    new AABB(p, p).m_82400_(1.4), this::canDamage)) {
                if (struck.add(hit.m_20148_())) {
                    hit.m_6469_(this.m_9236_().m_269111_().m_269333_(this), damage);
                }
            }
            // The block check comes after damage, so entities at the point that hits a solid block
            // are still struck before the slash stops.
            if (!this.m_9236_().m_8055_(BlockPos.m_274446_(p)).m_60795_()) {
                break;
            }
        }
        this.m_9236_().m_5594_(null, this.m_20183_(), SoundEvents.f_12317_, SoundSource.PLAYERS, 1.4F, 0.55F);
    }

    /**
     * Extra on-hit effects apply only when the normal melee hit succeeds against something
     * canDamage accepts. Anything else, including the summoner outside a trial, is refused
     * outright.
     */
    @Override
    public boolean m_7327_(Entity entity) {
        if (entity instanceof LivingEntity living && this.canDamage(living)) {
            boolean hit = super.m_7327_(entity);
            if (!hit) {
                return false;
            }
            switch (this.variant()) {
                case GREAT_SERPENT -> {
                    living.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 100, 2));
                    living.m_7292_(new MobEffectInstance(MobEffects.f_19614_, 80, 0));
                }
                case DIVINE_DOG_TOTALITY -> living.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 70, 1));
                case TIGER_FUNERAL -> living.m_147240_(1.2, this.m_20185_() - living.m_20185_(), this.m_20189_() - living.m_20189_());
                default -> {
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Outside a trial, any damage caused by the summoner is ignored. In a trial the summoner's
     * hits land normally.
     */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (!this.isExorcismTrial() && source.m_7639_() == this.summoner()) {
            return false;
        }
        // Mahoraga adapts per damage type: each stack cuts further damage of that type by 20%
        if (this.variant() == Variant.MAHORAGA && !this.m_9236_().f_46443_) {
            // Stacks live in persistent data under the lowercased string the damage source
            // reports. For example, a third hit of one type (2 previous stacks) takes 0.6 of its
            // damage: 20 becomes 12, and Mahoraga heals 3 (a quarter of 12, at most 8). From the
            // fourth stack on, only 20% gets through.
            CompoundTag data = this.getPersistentData();
            String key = source.m_19385_().toLowerCase(Locale.ROOT);
            CompoundTag adaptations = data.m_128469_("MahoragaAdaptations");
            int previousStacks = Math.min(4, adaptations.m_128451_(key));
            amount *= Math.max(0.20F, 1.0F - previousStacks * 0.20F);
            int stacks = Math.min(4, previousStacks + 1);
            adaptations.m_128405_(key, stacks);
            data.m_128365_("MahoragaAdaptations", adaptations);
            if (previousStacks > 0) {
                this.m_5634_(Math.min(8.0F, amount * 0.25F));
            }
            ((ServerLevel) this.m_9236_()).m_8767_(ParticleTypes.f_123809_, this.m_20185_(),
                    this.m_20186_() + 2.5, this.m_20189_(), 28, 1.0, 1.0, 1.0, 0.08);
            this.m_9236_().m_5594_(null, this.m_20183_(), SoundEvents.f_11669_, SoundSource.PLAYERS,
                    0.7F, 1.35F + stacks * 0.08F);
        }
        return super.m_6469_(source, amount);
    }

    /**
     * Killing a trial summon with the summoner's own hit, where the summoner is a server player,
     * reports the variant to TenShadowsSystem before normal death handling.
     */
    @Override
    public void m_6667_(DamageSource source) {
        LivingEntity owner = this.summoner();
        if (this.isExorcismTrial() && owner instanceof ServerPlayer player && source.m_7639_() == player) {
            TenShadowsSystem.completeExorcism(player, this.variant());
        }
        super.m_6667_(source);
    }

    /**
     * Nue and Rabbit Escape never take fall damage; every other variant defers to the default.
     */
    @Override
    public boolean m_142535_(float distance, float multiplier, DamageSource source) {
        if (this.variant() == Variant.NUE || this.variant() == Variant.RABBIT_ESCAPE) {
            return false;
        }
        return super.m_142535_(distance, multiplier, source);
    }

    /**
     * The area is a box inflated by radius on every side, a cube rather than a sphere. Each
     * damageable entity inside takes the damage and knockback 1.4 away from the summon.
     */
    private void shockwave(double radius, float damage) {
        ServerLevel server = (ServerLevel) this.m_9236_();
        server.m_8767_(ParticleTypes.f_123766_, this.m_20185_(), this.m_20186_() + 0.5, this.m_20189_(),
                30, radius * 0.35, 0.3, radius * 0.35, 0.0);
        for (LivingEntity living : this.m_9236_().m_6443_(LivingEntity.class, this.m_20191_().m_82400_(radius), this::canDamage)) {
            living.m_6469_(this.m_9236_().m_269111_().m_269333_(this), damage);
            living.m_147240_(1.4, this.m_20185_() - living.m_20185_(), this.m_20189_() - living.m_20189_());
        }
    }

    /**
     * Draws 21 evenly spaced particles from this entity's eye to the target's eye, at steps of
     * 1/20 including both ends.
     */
    private void particlesLine(LivingEntity target, DustParticleOptions particle) {
        ServerLevel server = (ServerLevel) this.m_9236_();
        Vec3 from = this.m_146892_();
        Vec3 to = target.m_146892_();
        for (int i = 0; i <= 20; i++) {
            Vec3 p = from.m_165921_(to, i / 20.0);
            server.m_8767_(particle, p.f_82479_, p.f_82480_, p.f_82481_, 1, 0.0, 0.0, 0.0, 0.0);
        }
    }

    /**
     * Central filter shared by targeting, melee and every area effect. Outside a trial it rejects
     * itself, the summoner, dead entities and summons of the same summoner. When the summoner is
     * null, other summons are allowed.
     */
    private boolean canDamage(LivingEntity living) {
        LivingEntity owner = this.summoner();
        // During an exorcism trial the summon may only fight its own summoner
        if (this.isExorcismTrial()) {
            return living == owner && living.m_6084_();
        }
        return living != this && living != owner && living.m_6084_() &&
                (!(living instanceof TenShadowsSummonEntity summon) || owner == null || !summon.isSummonedBy(owner));
    }

    /**
     * Only the owner can mount a Nue. Riding is started on the server, while both sides return a
     * result chosen by whether the call is client-side.
     */
    @Override
    public InteractionResult m_6071_(Player player, InteractionHand hand) {
        if (this.variant() == Variant.NUE && this.m_21830_(player)) {
            if (!this.m_9236_().f_46443_) {
                player.m_7998_(this, true);
            }
            return InteractionResult.m_19078_(this.m_9236_().f_46443_);
        }
        return super.m_6071_(player, hand);
    }

    /**
     * Limits the Nue to a single rider; every other variant accepts no passengers.
     */
    @Override
    protected boolean m_7310_(Entity passenger) {
        return this.variant() == Variant.NUE && this.m_20197_().isEmpty();
    }

    /**
     * The first passenger is the controller only when it is a living entity; tickNue further
     * requires that it is a player.
     */
    @Nullable
    @Override
    public LivingEntity m_6688_() {
        Entity first = this.m_146895_();
        return first instanceof LivingEntity living ? living : null;
    }

    /**
     * Combines canDamage with the default check, so target goals can never pick the owner or
     * sibling summons outside a trial.
     */
    @Override
    public boolean m_6779_(LivingEntity target) {
        return this.canDamage(target) && super.m_6779_(target);
    }

    /**
     * During a trial the summoner is never treated as an ally, so alliance checks don't block the
     * fight.
     */
    @Override
    public boolean m_7307_(Entity other) {
        if (this.isExorcismTrial() && other == this.summoner()) {
            return false;
        }
        return super.m_7307_(other);
    }

    @Override
    public MobType m_6336_() {
        return MobType.f_21640_;
    }

    /**
     * Size depends only on the variant, never on the pose. Everything not listed uses 1.05 wide by
     * 1.45 tall.
     */
    @Override
    public EntityDimensions m_6972_(Pose pose) {
        return switch (this.variant()) {
            case GREAT_SERPENT -> EntityDimensions.m_20395_(1.6F, 1.8F);
            case RABBIT_ESCAPE -> EntityDimensions.m_20395_(0.55F, 0.65F);
            case MAX_ELEPHANT -> EntityDimensions.m_20395_(2.5F, 2.7F);
            case MAHORAGA, MERGED_BEAST_AGITO -> EntityDimensions.m_20395_(1.35F, 3.1F);
            case NUE -> EntityDimensions.m_20395_(2.5F, 1.2F);
            default -> EntityDimensions.m_20395_(1.05F, 1.45F);
        };
    }

    /**
     * Stores the variant ordinal, the trial flag and the remaining summon ticks, so reloaded
     * summons resume mid-intro.
     */
    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128405_("TenShadowsVariant", this.variant().ordinal());
        tag.m_128379_("TenShadowsExorcismTrial", this.isExorcismTrial());
        tag.m_128405_("TenShadowsSummonTicks", this.summonTicks());
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        this.setVariant(Variant.byId(tag.m_128451_("TenShadowsVariant")));
        // setVariant has just reset health to the variant maximum, so the saved health must be
        // reapplied after it.
        if (tag.m_128441_("Health")) this.m_21153_(tag.m_128457_("Health"));
        // This must come after setVariant, because it recomputes attack damage from the variant.
        this.setExorcismTrial(tag.m_128471_("TenShadowsExorcismTrial"));
        int remaining = tag.m_128451_("TenShadowsSummonTicks");
        this.f_19804_.m_135381_(SUMMON_TICKS, remaining);
        // Both flags follow the saved countdown, mirroring beginSummoning: on while ticks remain,
        // off otherwise.
        this.m_21557_(remaining > 0);
        this.m_20331_(remaining > 0);
    }

    /**
     * Returning null means no offspring is ever produced.
     */
    @Nullable
    @Override
    public AgeableMob m_142606_(ServerLevel level, AgeableMob mate) {
        return null;
    }

    /**
     * The single controller blends over 4 ticks and always continues. It switches between walk and
     * idle every frame based on movement.
     */
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController<>(this, "ten_shadows", 4, state -> {
            state.getController().setAnimation(state.isMoving() ? WALK : IDLE);
            return PlayState.CONTINUE;
        }));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }
}
