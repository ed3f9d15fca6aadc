/*
 * Defines the largest Susanoo stage as a GeckoLib-animated entity nested in a holder class. A
 * complete flag switches it between a winged, flying phase and a humanoid phase. Its visible state
 * lives in synced data entries registered in m_8097_, so the server writes them and clients read
 * them for animation, wing spread, motion and impact glow. Each tick m_8119_ records the position
 * before calling super, advances the wing counter, and the travel override turns the later
 * position difference into synced motion. Showing the sword is tied to a damage modifier and a
 * chakra surcharge, and one magatama projectile is held in a field between creation and firing or
 * removal.
 */
package net.quavivel.entity;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.quavivel.init.ModEntities;
import net.quavivel.init.ModItems;
import net.quavivel.init.ModSounds;
import net.quavivel.susanoo.SasukeSusanooAnimations;
import net.quavivel.susanoo.SusanooPhase;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Holder that only groups the nested entity type; the private constructor at the end keeps it from
 * being instantiated.
 */
public class EntitySusanooWinged {

    public static class EntityCustom extends EntitySusanooBase implements GeoEntity {
        private static final RawAnimation WINGED_IDLE = RawAnimation.begin().thenLoop("idle");
        /**
         * Wing spread from 0 to 1, set each tick to wingSwingProgressInt divided by
         * getWingSwingAnimationEnd.
         */
        private static final EntityDataAccessor<Float> WINGSWING = SynchedEntityData.m_135353_(EntityCustom.class, EntityDataSerializers.f_135029_);
        private static final EntityDataAccessor<Boolean> SWINGING_ARMS = SynchedEntityData.m_135353_(EntityCustom.class, EntityDataSerializers.f_135035_);
        private static final EntityDataAccessor<Boolean> SHOW_SWORD = SynchedEntityData.m_135353_(EntityCustom.class, EntityDataSerializers.f_135035_);
        /**
         * Starts true in m_8097_; false selects the humanoid phase, turns off the flight logic and
         * resets the wings.
         */
        private static final EntityDataAccessor<Boolean> COMPLETE = SynchedEntityData.m_135353_(EntityCustom.class, EntityDataSerializers.f_135035_);
        /**
         * Horizontal displacement over the last tick plus head yaw, written at the end of every
         * travel call so clients can animate from movement.
         */
        private static final EntityDataAccessor<Float> MOTION_X = SynchedEntityData.m_135353_(EntityCustom.class, EntityDataSerializers.f_135029_);
        private static final EntityDataAccessor<Float> MOTION_Z = SynchedEntityData.m_135353_(EntityCustom.class, EntityDataSerializers.f_135029_);
        private static final EntityDataAccessor<Float> HEAD_YAW = SynchedEntityData.m_135353_(EntityCustom.class, EntityDataSerializers.f_135029_);
        /**
         * Tick count f_19797_ at the last accepted hit; 0 means no impact recorded, and
         * getSusanooImpactGlow returns 0 then.
         */
        private static final EntityDataAccessor<Integer> IMPACT_TICK = SynchedEntityData.m_135353_(EntityCustom.class, EntityDataSerializers.f_135028_);
        /**
         * A fixed UUID lets setShowSword remove the modifier by id before adding it, so it is
         * never applied twice.
         */
        private static final UUID SWORD_ATTACK_UUID = UUID.fromString("8db16020-1822-48e2-b3d5-8ab0a8267914");
        /**
         * MULTIPLY_TOTAL with 1.2 multiplies the final attack damage by 2.2, e.g. 50 becomes 110.
         */
        private static final AttributeModifier SWORD_ATTACK = new AttributeModifier(SWORD_ATTACK_UUID, "susanoo.swordAttackDamage", 1.2D, AttributeModifier.Operation.MULTIPLY_TOTAL);
        /**
         * extendWings and detractWings set one of these two flags and clear the other; the int
         * counter stays between 0 and getWingSwingAnimationEnd.
         */
        private boolean wingExtending;
        private boolean wingDetracting;
        private int wingSwingProgressInt;
        /**
         * Projectile prepared by createBullet and kept until attackEntityRanged fires it or
         * killBullet discards it; null means none is pending.
         */
        private EntitySusanooClothed.EntityMagatama bulletEntity;
        /**
         * Position at the start of the tick, subtracted from the position after travel to get the
         * synced motion.
         */
        private double lastX;
        private double lastZ;
        private final AnimatableInstanceCache geckoCache = GeckoLibUtil.createInstanceCache(this);

        /**
         * Type-based constructor with no owner: the complete flag keeps its default of true, and
         * chakraUsage is set to 90.
         */
        public EntityCustom(EntityType<? extends EntityCustom> type, Level level) {
            super(type, level);
            this.m_6210_();
            this.m_274367_(this.m_20206_() / 3.0f);
            this.chakraUsage = 90.0d;
        }

        public EntityCustom(Level level) {
            this(ModEntities.SUSANOO_WINGED.get(), level);
        }

        /**
         * Owner-based creation starts in the complete, winged phase.
         */
        public EntityCustom(LivingEntity entity) {
            this(entity, true);
        }

        /**
         * Adjusts base values after the base constructor: movement gets +0.5; for a non-player
         * owner max health gets +860 and attack +80, while for a player owner attack is replaced
         * by playerXp times 0.003, e.g. 10000 xp gives 30. m_21153_ runs after these changes so it
         * reads the raised value from m_21233_.
         */
        public EntityCustom(LivingEntity entity, boolean complete) {
            super(ModEntities.SUSANOO_WINGED.get(), entity);
            this.setComplete(complete);
            AttributeInstance movement = this.m_21051_(Attributes.f_22279_);
            AttributeInstance maxHealth = this.m_21051_(Attributes.f_22276_);
            AttributeInstance attackDamage = this.m_21051_(Attributes.f_22281_);
            if (movement != null) {
                movement.m_22100_(movement.m_22115_() + 0.5d);
            }
            if (!(entity instanceof Player)) {
                if (maxHealth != null) {
                    maxHealth.m_22100_(maxHealth.m_22115_() + 860.0d);
                }
                if (attackDamage != null) {
                    attackDamage.m_22100_(attackDamage.m_22115_() + 80.0d);
                }
                this.m_21530_();
            } else if (attackDamage != null) {
                attackDamage.m_22100_(this.playerXp * 0.003d);
            }
            this.m_21153_(this.m_21233_());
            this.chakraUsage = 90.0d;
            this.m_274367_(this.m_20206_() / 3.0f);
            this.m_6210_();
        }

        /**
         * Same attribute set as the base; per-instance values are changed in the owner constructor
         * instead.
         */
        public static AttributeSupplier.Builder createAttributes() {
            return EntitySusanooBase.createAttributes();
        }

        /**
         * One controller with zero transition ticks; authored Susanoo entities choose their
         * animation through SasukeSusanooAnimations.select, every other one loops the idle
         * animation.
         */
        public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
            controllers.add(new AnimationController<EntityCustom>(
                    this,
                    "susanoo_winged",
                    0,
                    state -> this.isAuthoredSusanoo()
                            ? SasukeSusanooAnimations.select(this, state)
                            : state.setAndContinue(WINGED_IDLE)));
        }

        public AnimatableInstanceCache getAnimatableInstanceCache() {
            return this.geckoCache;
        }

        /**
         * Adds defaults for this type's keys after the base keys; COMPLETE starts true, all others
         * start at zero or false.
         */
        @Override
        protected void m_8097_() {
            super.m_8097_();
            this.f_19804_.m_135372_(WINGSWING, 0.0f);
            this.f_19804_.m_135372_(SWINGING_ARMS, false);
            this.f_19804_.m_135372_(SHOW_SWORD, false);
            this.f_19804_.m_135372_(COMPLETE, true);
            this.f_19804_.m_135372_(MOTION_X, 0.0f);
            this.f_19804_.m_135372_(MOTION_Z, 0.0f);
            this.f_19804_.m_135372_(HEAD_YAW, 0.0f);
            this.f_19804_.m_135372_(IMPACT_TICK, 0);
        }

        @Override
        public EntityDimensions m_6972_(Pose pose) {
            // A fixed 6.4 by 16 box for every pose and for both phases.
            return EntityDimensions.m_20398_(6.4f, 16.0f);
        }

        public boolean isComplete() {
            return this.f_19804_.m_135370_(COMPLETE);
        }

        private void setComplete(boolean complete) {
            // m_6210_ is called right after the flag changes so size-dependent state follows it.
            this.f_19804_.m_135381_(COMPLETE, complete);
            this.m_6210_();
        }

        @Override
        public boolean shouldShowSword() {
            return this.f_19804_.m_135370_(SHOW_SWORD);
        }

        @Override
        public void setShowSword(boolean show) {
            // Returning on an unchanged value keeps the 15 chakra adjustment to real transitions,
            // e.g. 90 goes to 105 when shown and back to 90 when hidden.
            if (show == this.f_19804_.m_135370_(SHOW_SWORD)) {
                return;
            }
            AttributeInstance attackDamage = this.m_21051_(Attributes.f_22281_);
            // Without an attack attribute only the synced flag changes; the modifier and
            // chakraUsage are left alone.
            if (attackDamage != null) {
                if (show) {
                    attackDamage.m_22120_(SWORD_ATTACK_UUID);
                    attackDamage.m_22118_(SWORD_ATTACK);
                    this.chakraUsage += 15.0d;
                } else {
                    attackDamage.m_22120_(SWORD_ATTACK_UUID);
                    this.chakraUsage -= 15.0d;
                }
            }
            this.f_19804_.m_135381_(SHOW_SWORD, show);
        }

        public boolean isSwingingArms() {
            return this.f_19804_.m_135370_(SWINGING_ARMS);
        }

        @Override
        public void m_21561_(boolean swingingArms) {
            this.f_19804_.m_135381_(SWINGING_ARMS, swingingArms);
        }

        public float getWingSwingProgress() {
            return this.f_19804_.m_135370_(WINGSWING);
        }

        private void setWingSwingProgress(float progress) {
            this.f_19804_.m_135381_(WINGSWING, progress);
        }

        public Vec3 getMotionXZ() {
            // Rebuilds a horizontal vector from the two synced floats; y is always 0.
            return new Vec3(
                    this.f_19804_.m_135370_(MOTION_X).floatValue(),
                    0.0D,
                    this.f_19804_.m_135370_(MOTION_Z).floatValue());
        }

        @Override
        public SusanooPhase getSusanooPhase() {
            return this.isComplete() ? SusanooPhase.WINGED : SusanooPhase.HUMANOID;
        }

        public float getHeadYaw() {
            return this.f_19804_.m_135370_(HEAD_YAW);
        }

        @Override
        public float getSusanooImpactGlow(float partialTick) {
            int impactTick = this.f_19804_.m_135370_(IMPACT_TICK);
            // A stored 0 means no hit, so there is no glow.
            if (impactTick <= 0) {
                return 0.0f;
            }
            // The glow fades linearly over 12 ticks: hit at tick 100, at tick 106 with partialTick
            // 0 the age is 6 and the glow 0.5; from tick 112 on it clamps to 0.
            float age = this.f_19797_ + partialTick - impactTick;
            return Mth.m_14036_(1.0f - age / 12.0f, 0.0f, 1.0f);
        }

        private void setMotionXZ(float x, float z, float headYaw) {
            this.f_19804_.m_135381_(MOTION_X, x);
            this.f_19804_.m_135381_(MOTION_Z, z);
            this.f_19804_.m_135381_(HEAD_YAW, headYaw);
        }

        @Override
        public double m_6048_() {
            // Non-authored entities use a fixed 14 instead of the base value.
            return this.isAuthoredSusanoo() ? super.m_6048_() : 14.0D;
        }

        @Override
        protected double getMeleeReachDistance() {
            // Reach is 14, or 16 while the sword is shown.
            return 14.0D + (this.shouldShowSword() ? 2.0D : 0.0D);
        }

        @Override
        protected double getMotionClampLimit() {
            // 0.9 only while complete and m_20096_ is false, the same condition the flight code
            // uses to extend the wings; otherwise 0.45.
            return this.isComplete() && !this.m_20096_() ? 0.9D : 0.45D;
        }

        @Override
        public float getSusanooProjectileScale() {
            return 4.0f;
        }

        @Override
        public double getSusanooRangedChakraCost() {
            return 80.0d;
        }

        @Override
        public float getSusanooProjectileSpeed() {
            return 1.25f;
        }

        /**
         * Ticks for a full extension; progress divides by this, so 30 ticks in gives 0.5.
         */
        protected int getWingSwingAnimationEnd() {
            return 60;
        }

        protected void extendWings() {
            this.wingDetracting = false;
            this.wingExtending = true;
        }

        protected void detractWings() {
            this.wingExtending = false;
            this.wingDetracting = true;
        }

        protected void updateWingSwing() {
            // Outside the complete phase the flags and counter are cleared, so a later completion
            // starts with folded wings.
            if (!this.isComplete()) {
                this.wingExtending = false;
                this.wingDetracting = false;
                this.wingSwingProgressInt = 0;
                this.setWingSwingProgress(0.0f);
                return;
            }
            int end = this.getWingSwingAnimationEnd();
            // One step per call toward the bound; reaching it clears the active flag, e.g.
            // extending from 59 reaches 60, stops, and publishes 1.0.
            if (this.wingExtending) {
                this.wingSwingProgressInt++;
                if (this.wingSwingProgressInt >= end) {
                    this.wingSwingProgressInt = end;
                    this.wingExtending = false;
                }
            }
            if (this.wingDetracting) {
                this.wingSwingProgressInt--;
                if (this.wingSwingProgressInt <= 0) {
                    this.wingSwingProgressInt = 0;
                    this.wingDetracting = false;
                }
            }
            this.setWingSwingProgress((float) this.wingSwingProgressInt / end);
        }

        @Override
        public void m_7023_(Vec3 travelVector) {
            LivingEntity rider = this.m_6688_();
            // The humanoid phase only uses base travel, then syncs its displacement.
            if (!this.isComplete()) {
                this.m_20242_(false);
                super.m_7023_(travelVector);
                this.setMotionXZ((float) (this.m_20185_() - this.lastX), (float) (this.m_20189_() - this.lastZ), this.f_20885_);
                return;
            }
            if (this.m_20160_() && rider != null) {
                boolean wantsForward = rider.f_20902_ > 0.0f;
                boolean wantsStrafe = Math.abs(rider.f_20900_) > 0.01f;
                this.m_20242_(false);
                // Forward input adds lift when airborne or when m_146909_ is negative, so the
                // entity can take off from the ground.
                if ((!this.m_20096_() || rider.m_146909_() < 0.0f) && wantsForward) {
                    // The value is negated and divided by 45: -45 gives 1.0, clamped to 0.75, and
                    // times 0.22 adds 0.165 to vertical motion.
                    double lift = Mth.m_14008_(-rider.m_146909_() / 45.0D, -0.65D, 0.75D);
                    this.m_20256_(this.m_20184_().m_82520_(0.0D, lift * 0.22D, 0.0D));
                }
                if (!this.m_20096_()) {
                    this.extendWings();
                } else {
                    this.detractWings();
                }
                super.m_7023_(travelVector);
                if (!this.m_20096_() && (wantsForward || wantsStrafe)) {
                    // Direction from the rider's yaw with y zeroed; the squared-length test skips
                    // normalizing a near-zero vector.
                    Vec3 forward = Vec3.m_82498_(0.0F, rider.m_146908_()).m_82542_(1.0D, 0.0D, 1.0D);
                    if (forward.m_82556_() > 1.0E-6D) {
                        forward = forward.m_82541_();
                        // Perpendicular in the horizontal plane, weighted 0.75 for strafing.
                        Vec3 strafe = new Vec3(forward.f_82481_, 0.0D, -forward.f_82479_);
                        Vec3 input = forward.m_82490_(rider.f_20902_).m_82549_(strafe.m_82490_(rider.f_20900_ * 0.75D));
                        // Caps the combined input at length 1: forward 1 with strafe 1 gives
                        // length 1.25 before normalizing.
                        if (input.m_82556_() > 1.0D) {
                            input = input.m_82541_();
                        }
                        Vec3 motion = this.m_20184_();
                        double flightSpeed = 0.82D;
                        // Horizontal motion is replaced by 0.82 times the input; vertical motion
                        // is kept.
                        motion = new Vec3(input.f_82479_ * flightSpeed, motion.f_82480_, input.f_82481_ * flightSpeed);
                        if (wantsForward) {
                            double pitchLift = Mth.m_14008_(-rider.m_146909_() / 45.0D, -0.65D, 0.75D);
                            // Within 8 of level the fall is limited to 0.02 per tick so the flight
                            // holds height; otherwise pitch lift is added at a 0.08 scale and
                            // clamped to -0.65..0.75.
                            if (Math.abs(rider.m_146909_()) < 8.0f) {
                                motion = new Vec3(motion.f_82479_, Math.max(motion.f_82480_, -0.02D), motion.f_82481_);
                            } else {
                                motion = new Vec3(motion.f_82479_, Mth.m_14008_(motion.f_82480_ + pitchLift * 0.08D, -0.65D, 0.75D), motion.f_82481_);
                            }
                        }
                        this.m_20256_(motion);
                        // f_19789_ is zeroed on every controlled flying tick.
                        this.f_19789_ = 0.0f;
                    }
                }
            } else {
                // An unridden winged entity uses plain base travel and leaves the wing flags as
                // they were.
                this.m_20242_(false);
                super.m_7023_(travelVector);
            }
            // Every winged path ends here so the synced motion always covers the whole tick.
            this.setMotionXZ((float) (this.m_20185_() - this.lastX), (float) (this.m_20189_() - this.lastZ), this.f_20885_);
        }

        @Override
        protected void showHeldWeapons() {
            super.showHeldWeapons();
            LivingEntity owner = this.getOwnerPlayer();
            boolean ownerHoldingTotsuka = owner != null
                    && owner.m_21205_().m_150930_(ModItems.TOTSUKA_SWORD.get());
            boolean ownerHoldingChokuto = owner != null
                    && owner.m_21205_().m_150930_(ModItems.CHOKUTO.get());
            if (ownerHoldingTotsuka) {
                ItemStack susanooHeld = this.m_21205_();
                if (!susanooHeld.m_150930_(ModItems.TOTSUKA_SWORD.get())) {
                    ItemStack copy = owner.m_21205_().m_41777_();
                    copy.m_41764_(1);
                    this.m_8061_(EquipmentSlot.MAINHAND, copy);
                }
                this.setShowSword(false);
                return;
            }
            if (!this.m_21205_().m_41619_()) {
                this.m_8061_(EquipmentSlot.MAINHAND, ItemStack.f_41583_);
            }
            this.setShowSword(ownerHoldingChokuto);
        }

        @Override
        public void m_6504_(LivingEntity target, float distanceFactor) {
            if (this.bulletEntity == null) {
                this.createBullet(this.getSusanooProjectileScale());
            }
            Vec3 direction = target.m_20299_(1.0f).m_82546_(this.bulletEntity.m_20182_());
            this.attackEntityRanged(direction.f_82479_, direction.f_82480_, direction.f_82481_);
        }

        @Override
        public void attackEntityRanged(double x, double y, double z) {
            if (this.bulletEntity == null) {
                this.createBullet(this.getSusanooProjectileScale());
            }
            this.bulletEntity.shoot(x, y, z, this.getSusanooProjectileSpeed(), 0.0f, true);
            this.bulletEntity = null;
            this.m_21561_(false);
        }

        @Override
        public void createBullet(float size) {
            this.m_21561_(true);
            if (this.m_9236_().m_5776_()) {
                return;
            }
            if (this.bulletEntity == null || !this.bulletEntity.m_6084_()) {
                this.bulletEntity = new EntitySusanooClothed.EntityMagatama(this, this.getFlameColor(), size);
                this.m_9236_().m_7967_(this.bulletEntity);
            } else if (this.bulletEntity.getEntityScale() != size) {
                this.bulletEntity.setEntityScale(size);
            }
        }

        @Override
        public void killBullet() {
            if (this.bulletEntity != null) {
                this.bulletEntity.m_146870_();
                this.bulletEntity = null;
            }
            this.m_21561_(false);
        }

        @Override
        public void m_8119_() {
            this.lastX = this.m_20185_();
            this.lastZ = this.m_20189_();
            this.updateWingSwing();
            LivingEntity owner = this.getOwnerPlayer();
            super.m_8119_();
            // Nothing more runs once m_213877_ reports the entity removed.
            if (this.m_213877_()) {
                return;
            }
            // Every 20 ticks on the server, when m_20159_ is false and the owner is a Mob, copies
            // that mob's current target.
            if (!this.m_9236_().m_5776_() && !this.m_20159_() && owner instanceof Mob mob && this.f_19797_ % 20 == 0) {
                this.m_6710_(mob.m_5448_());
            }
            this.clearSusanooHurtFlash();
        }

        @Override
        public boolean m_6469_(DamageSource source, float amount) {
            boolean hurt = super.m_6469_(source, amount);
            if (hurt) {
                this.onSusanooImpact();
            }
            return hurt;
        }

        @Override
        public void m_7822_(byte id) {
            if (id == 2) {
                this.clearSusanooHurtFlash();
                return;
            }
            super.m_7822_(id);
        }

        @Override
        protected SoundEvent m_7975_(DamageSource source) {
            return ModSounds.SUSANOO_GUARD_IMPACT.get();
        }

        /**
         * The server writes the tick to IMPACT_TICK so clients start the glow from the synced
         * value.
         */
        private void onSusanooImpact() {
            this.clearSusanooHurtFlash();
            if (!this.m_9236_().m_5776_()) {
                this.f_19804_.m_135381_(IMPACT_TICK, this.f_19797_);
            }
        }

        /**
         * Zeroing these two counters on every tick and on every hit suppresses the hurt flash.
         */
        private void clearSusanooHurtFlash() {
            this.f_20916_ = 0;
            this.f_20917_ = 0;
        }

        /**
         * Server only: empties the main hand and hides the sword, which also removes the damage
         * modifier and the chakra surcharge.
         */
        private void returnTotsukaToOwner() {
            if (!this.m_9236_().m_5776_()) {
                this.m_8061_(EquipmentSlot.MAINHAND, ItemStack.f_41583_);
                this.setShowSword(false);
            }
        }

        @Override
        public void m_142687_(Entity.RemovalReason reason) {
            this.returnTotsukaToOwner();
            this.killBullet();
            this.m_20242_(false);
            super.m_142687_(reason);
        }

        @Override
        public void m_6667_(DamageSource cause) {
            this.killBullet();
            super.m_6667_(cause);
        }

        @Override
        public void m_7378_(CompoundTag tag) {
            super.m_7378_(tag);
            this.setComplete(!tag.m_128441_("Complete") || tag.m_128471_("Complete"));
            this.f_19804_.m_135381_(SHOW_SWORD, false);
            this.m_8061_(EquipmentSlot.MAINHAND, ItemStack.f_41583_);
            this.wingSwingProgressInt = Mth.m_14045_(tag.m_128451_("WingSwingProgress"), 0, this.getWingSwingAnimationEnd());
            this.setWingSwingProgress((float) this.wingSwingProgressInt / this.getWingSwingAnimationEnd());
        }

        @Override
        public void m_7380_(CompoundTag tag) {
            super.m_7380_(tag);
            tag.m_128379_("Complete", this.isComplete());
            tag.m_128379_("ShowSword", this.shouldShowSword());
            tag.m_128405_("WingSwingProgress", this.wingSwingProgressInt);
        }
    }

    private EntitySusanooWinged() {
    }
}
