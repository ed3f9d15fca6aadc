/*
 * Defines a summoned walker entity that its summoner can ride and that fights for that summoner.
 * Each server tick it advances its arm animation, counts down weapon timers, and checks that the
 * summoner still exists within range. It removes duplicate walkers of the same owner and charges a
 * steering player for chakra. Then it runs the automatic weapons. Arm progress, commanded target,
 * combat flag and weapon charge are kept in synced data for the getters, while cooldown counters
 * are plain fields saved and loaded with the entity. Targets are picked in a fixed priority order,
 * and missile salvos and body slams are paid from the owner's chakra before they fire.
 */
package net.quavivel.entity;

import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.quavivel.Chakra;
import net.quavivel.init.ModEntities;
import net.quavivel.init.ModItems;
import net.quavivel.init.ModSounds;
import net.quavivel.item.ItemAsuraCanon;
import net.quavivel.item.ItemNinjutsu;
import net.quavivel.procedure.ProcedureUtils;

/**
 * Only a holder: the private constructor stops instances, and all behaviour sits in the nested
 * EntityCustom.
 */
public class EntityMechWalker {
    private EntityMechWalker() {
    }

    public static class EntityCustom extends EntityShieldBase {
        public static final float MAXHEALTH = 300.0F;
        private static final float DRIVE_SPEED = 0.5f;
        /**
         * Arm progress in ticks: 10 means fully open, and closing runs toward 20 and then wraps to
         * 0, so the stored values stay between 0 and 19.
         */
        private static final EntityDataAccessor<Integer> ARM_ANIMATION = SynchedEntityData.m_135353_(EntityCustom.class, EntityDataSerializers.f_135028_);
        /**
         * Holds only the UUID; getCommandedTarget resolves it again on every call.
         */
        private static final EntityDataAccessor<Optional<UUID>> COMMANDED_TARGET = SynchedEntityData.m_135353_(EntityCustom.class, EntityDataSerializers.f_135041_);
        private static final EntityDataAccessor<Boolean> COMBAT_ACTIVE = SynchedEntityData.m_135353_(EntityCustom.class, EntityDataSerializers.f_135035_);
        /**
         * Kept between 0 and 10 by setWeaponCharge; tickCooldowns lowers it by one per tick once
         * no salvo shots remain.
         */
        private static final EntityDataAccessor<Integer> WEAPON_CHARGE = SynchedEntityData.m_135353_(EntityCustom.class, EntityDataSerializers.f_135028_);
        /**
         * Counted in ticks: the walker calls m_146870_ on itself on the 201st tick in a row with
         * no summoner.
         */
        private static final int OWNER_MISSING_TIMEOUT = 200;
        private static final int DUPLICATE_CLEANUP_INTERVAL = 40;
        private static final int MISSILE_SALVO_SIZE = 4;
        /**
         * Ticks between salvo shots. A shot at tick T sets this to 4, tickCooldowns brings it to 0
         * at T+4, and the next shot fires then, so a 4-shot salvo spans ticks T to T+12.
         */
        private static final int MISSILE_SALVO_SPACING = 4;
        private static final int MISSILE_COOLDOWN = 70;
        private static final int BODY_SLAM_COOLDOWN = 24;
        private static final double MISSILE_COST = 35.0;
        private static final double MELEE_COST = 12.0;
        /**
         * Squared so it can be compared with m_20280_ directly; it equals 192 blocks.
         */
        private static final double MAX_OWNER_DISTANCE_SQR = 192.0 * 192.0;
        /**
         * These fields are plain, unsynced server state; only the values written into the synced
         * data reach the getters.
         */
        private boolean armAnimationMoving;
        private int armAnimationTarget;
        private int missingOwnerTicks;
        private int missileCooldown;
        private int missileSalvoShots;
        private int missileSalvoSpacing;
        private int bodySlamCooldown;

        public EntityCustom(EntityType<? extends EntityCustom> type, Level level) {
            super(type, level);
            this.m_274367_(2.25F);
            this.dieOnNoPassengers = false;
            this.effectivePotions.add(MobEffects.f_19602_);
            this.getPersistentData().m_128379_("BlackReceiverTolerance", true);
        }

        public EntityCustom(Level level) {
            this(ModEntities.MECH_WALKER.get(), level);
        }

        public EntityCustom(LivingEntity summoner) {
            this(summoner, summoner.m_20185_(), summoner.m_20186_(), summoner.m_20189_());
        }

        /**
         * Takes the summoner's two rotation values, then calls m_21153_ with the value of m_21233_
         * after the attributes exist.
         */
        public EntityCustom(LivingEntity summoner, double x, double y, double z) {
            this(ModEntities.MECH_WALKER.get(), summoner.m_9236_());
            this.setSummoner(summoner);
            this.m_7678_(x, y, z, summoner.m_146908_(), summoner.m_146909_());
            this.m_21153_(this.m_21233_());
        }

        /**
         * Extends the base attribute set and overrides four values, the first of which is
         * MAXHEALTH.
         */
        public static AttributeSupplier.Builder createAttributes() {
            return EntityShieldBase.createAttributes()
                    .m_22268_(Attributes.f_22276_, MAXHEALTH)
                    .m_22268_(Attributes.f_22279_, 0.4)
                    .m_22268_(Attributes.f_22281_, 18.0)
                    .m_22268_(Attributes.f_22278_, 20.0);
        }

        @Override
        protected void m_8097_() {
            // Runs before the subclass defaults so the base class's synced entries are registered
            // first. The defaults are arms at 0 (closed), no target, not in combat and no charge.
            super.m_8097_();
            this.f_19804_.m_135372_(ARM_ANIMATION, 0);
            this.f_19804_.m_135372_(COMMANDED_TARGET, Optional.empty());
            this.f_19804_.m_135372_(COMBAT_ACTIVE, false);
            this.f_19804_.m_135372_(WEAPON_CHARGE, 0);
        }

        public float getArmAnimation(float partialTick) {
            // partialTick is not used. The stored 0 to 19 maps to 0 to 0.95, so open (10) reads as
            // 0.5.
            return this.f_19804_.m_135370_(ARM_ANIMATION) / 20.0f;
        }

        public boolean areArmsOpen() {
            return this.f_19804_.m_135370_(ARM_ANIMATION) == 10;
        }

        public boolean isCombatActive() {
            return this.f_19804_.m_135370_(COMBAT_ACTIVE);
        }

        public float getWeaponCharge(float partialTick) {
            // Maps the stored 0 to 10 onto 0.0 to 1.0; partialTick is not used.
            return this.f_19804_.m_135370_(WEAPON_CHARGE) / 10.0f;
        }

        private void setCombatActive(boolean active) {
            // Writes only when the value differs from what is stored.
            if (this.f_19804_.m_135370_(COMBAT_ACTIVE) != active) {
                this.f_19804_.m_135381_(COMBAT_ACTIVE, active);
            }
        }

        private void setWeaponCharge(int charge) {
            // Out-of-range input is pinned, for example 12 becomes 10 and -1 becomes 0.
            int clamped = Mth.m_14045_(charge, 0, 10);
            if (this.f_19804_.m_135370_(WEAPON_CHARGE) != clamped) {
                this.f_19804_.m_135381_(WEAPON_CHARGE, clamped);
            }
        }

        public void setCommandedTarget(@Nullable LivingEntity target) {
            // A null target, or one whose m_6084_ is false, clears the stored UUID instead of
            // storing it.
            this.f_19804_.m_135381_(COMMANDED_TARGET, target != null && target.m_6084_() ? Optional.of(target.m_20148_()) : Optional.empty());
        }

        @Nullable
        private LivingEntity getCommandedTarget() {
            // Returns null when no UUID is stored, when the lookup finds nothing, or when the
            // entity is not a living one with m_6084_ true. The stored UUID stays in place in
            // those cases.
            Optional<UUID> uuid = this.f_19804_.m_135370_(COMMANDED_TARGET);

            if (uuid.isEmpty()) {
                return null;
            }

            Entity entity = ProcedureUtils.getEntityFromUUID(this.m_9236_(), uuid.get());

            return entity instanceof LivingEntity living && living.m_6084_() ? living : null;
        }

        public void toggleArms() {
            // A request made while an animation is already running is dropped, not queued.
            if (!this.m_9236_().m_5776_() && !this.armAnimationMoving) {
                // The target is picked from the current progress, so an open walker heads to 20
                // (closing) and any other state heads to 10.
                this.armAnimationTarget = this.areArmsOpen() ? 20 : 10;
                this.armAnimationMoving = true;
                // Progress has not changed yet, so areArmsOpen still gives the state before the
                // toggle: pitch 0.3 when closing and 0.6 when opening.
                this.m_5496_(ModSounds.GRILL_OPEN.get(), 0.8F, this.areArmsOpen() ? 0.3F : 0.6F);
            }
        }

        @Override
        public boolean shouldRiderSit() {
            return false;
        }

        @Override
        public double m_6048_() {
            return 1.00625;
        }

        @Override
        public InteractionResult m_6096_(Player player, InteractionHand hand) {
            // The client answers SUCCESS at once; only the server checks ownership and mounts.
            if (this.m_9236_().m_5776_()) {
                return InteractionResult.SUCCESS;
            }

            // Only the summoner may mount by interaction; everyone else gets FAIL.
            if (!this.isSummoner(player)) {
                return InteractionResult.FAIL;
            }

            player.m_20329_(this);
            // Steering is granted only when canPlayerSteer passes; otherwise the player rides
            // without control.
            this.setOwnerCanSteer(this.canPlayerSteer(player), DRIVE_SPEED);
            return InteractionResult.CONSUME;
        }

        @Override
        protected void m_20348_(Entity passenger) {
            // Returns before calling super for any passenger that isAuthorizedPassenger rejects.
            if (!this.isAuthorizedPassenger(passenger)) {
                return;
            }

            super.m_20348_(passenger);
            // The two mob types always get control, while players need canPlayerSteer to pass.
            // Both use DRIVE_SPEED.
            this.setOwnerCanSteer(
                    passenger instanceof EntityNagato.EntityCustom ||
                            passenger instanceof EntityPainAsura.EntityCustom ||
                            (passenger instanceof Player player && this.canPlayerSteer(player)),
                    DRIVE_SPEED
            );
            // Mounting opens the arms, but only if toggleArms is not already running an animation.
            if (!this.areArmsOpen()) {
                this.toggleArms();
            }
        }

        @Override
        protected void m_20351_(Entity passenger) {
            super.m_20351_(passenger);
            // When the last passenger leaves, steering is switched off with speed 0 and open arms
            // begin closing.
            if (this.m_20197_().isEmpty()) {
                this.setOwnerCanSteer(false, 0.0f);
                if (this.areArmsOpen()) {
                    this.toggleArms();
                }
            }
        }

        // Only the summoner may ride: any player summoner, or the Nagato / Pain Asura mobs
        private boolean isAuthorizedPassenger(Entity passenger) {
            if (!(passenger instanceof LivingEntity)) {
                return false;
            }

            if (!this.isSummoner(passenger)) {
                return false;
            }

            // Players need no further type check. Any other living summoner must be one of the two
            // mob classes below.
            if (passenger instanceof Player) {
                return true;
            }

            return passenger instanceof EntityNagato.EntityCustom || passenger instanceof EntityPainAsura.EntityCustom;
        }

        @Override
        protected void m_7355_(BlockPos pos, BlockState state) {
            this.m_5496_(SoundEvents.f_12010_, 0.5f, 0.8f);
        }

        @Override
        protected SoundEvent m_7975_(DamageSource source) {
            return null;
        }

        @Override
        protected SoundEvent m_5592_() {
            return SoundEvents.f_12059_;
        }

        @Override
        public void m_8119_() {
            super.m_8119_();
            // Everything below runs only when m_5776_ is false.
            if (this.m_9236_().m_5776_()) {
                return;
            }

            this.tickArmAnimation();
            this.tickCooldowns();
            // Runs before the m_213877_ check because validateOwner itself may call m_146870_, and
            // in that case the rest of the tick is skipped.
            LivingEntity owner = this.validateOwner();

            if (this.m_213877_()) {
                return;
            }

            // Runs on ticks where f_19797_ modulo 40 equals 3, that is, once every two seconds.
            if (owner != null && this.f_19797_ % DUPLICATE_CLEANUP_INTERVAL == 3) {
                this.cleanupDuplicateOwnedWalkers(owner);
            }

            LivingEntity passenger = this.m_6688_();

            // A steering player pays puppet chakra once per second or loses control
            if (this.f_19797_ % 20 == 1 && passenger instanceof Player && this.canBeSteered()
                    && !Chakra.pathway(passenger).consume(ItemNinjutsu.PUPPET.chakraUsage * 20d)) {
                // The player stays mounted but loses control. In this class only m_6096_ and
                // m_20348_ turn steering back on.
                this.setOwnerCanSteer(false, 0.0f);
            }

            // Also runs with a null owner. Commanded and rider targets can still be chosen, but
            // consumeOwnerChakra then fails, so no missile or body slam fires.
            this.tickAutonomousWeapons(owner, passenger);
        }

        private void tickCooldowns() {
            if (this.missileCooldown > 0) {
                this.missileCooldown--;
            }
            if (this.missileSalvoSpacing > 0) {
                this.missileSalvoSpacing--;
            }
            if (this.bodySlamCooldown > 0) {
                this.bodySlamCooldown--;
            }
            // The charge drains only between salvos. During a salvo tickMissileSalvo holds it at
            // 10.
            if (this.f_19804_.m_135370_(WEAPON_CHARGE) > 0 && this.missileSalvoShots <= 0) {
                this.setWeaponCharge(this.f_19804_.m_135370_(WEAPON_CHARGE) - 1);
            }
        }

        @Nullable
        private LivingEntity validateOwner() {
            // Any found summoner resets the missing counter before the other checks.
            LivingEntity owner = this.getSummoner();
            if (owner == null) {
                // Pre-increment, so removal happens once the counter reaches 201.
                if (++this.missingOwnerTicks > OWNER_MISSING_TIMEOUT) {
                    this.m_146870_();
                }
                return null;
            }

            this.missingOwnerTicks = 0;
            // A dead summoner, a summoner whose m_46472_ differs from the walker's, or one farther
            // than 192 blocks triggers m_146870_ at once, with no grace period.
            if (!owner.m_6084_() || owner.m_9236_().m_46472_() != this.m_9236_().m_46472_() || this.m_20280_(owner) > MAX_OWNER_DISTANCE_SQR) {
                this.m_146870_();
                return null;
            }

            return owner;
        }

        // Keeps a single walker per owner
        private void cleanupDuplicateOwnedWalkers(LivingEntity owner) {
            // Searches a box grown by 192 around the owner. The first walker this one should yield
            // to makes it call m_146870_ on itself and stop. Every other duplicate gets m_146870_
            // and the loop goes on.
            for (EntityCustom other : this.m_9236_().m_6443_(EntityCustom.class, owner.m_20191_().m_82400_(192.0),
                    walker -> walker != this && walker.m_6084_() && walker.isSummoner(owner))) {
                if (this.shouldYieldTo(owner, other)) {
                    this.m_146870_();
                    return;
                }
                other.m_146870_();
            }
        }

        // Prefers the walker the owner rides, then one with any rider, then the older one
        private boolean shouldYieldTo(LivingEntity owner, EntityCustom other) {
            boolean ownerRidingThis = owner.m_20202_() == this;
            boolean ownerRidingOther = owner.m_20202_() == other;
            // If the owner rides exactly one of the two, that one is kept.
            if (ownerRidingOther != ownerRidingThis) {
                return ownerRidingOther;
            }

            boolean thisHasRider = !this.m_20197_().isEmpty();
            boolean otherHasRider = !other.m_20197_().isEmpty();
            if (otherHasRider != thisHasRider) {
                return otherHasRider;
            }

            // When riding gives no decision, the walker with the higher m_19879_ yields. With ids
            // 40 and 55, walker 55 calls m_146870_. Both sides reach the same answer, so only one
            // walker survives.
            return this.m_19879_() > other.m_19879_();
        }

        private void tickAutonomousWeapons(@Nullable LivingEntity owner, @Nullable LivingEntity passenger) {
            LivingEntity target = this.findCombatTarget(owner, passenger);
            // Losing the target also clears the commanded target and cancels any salvo still
            // running.
            if (target == null || !target.m_6084_()) {
                this.setCombatActive(false);
                this.setCommandedTarget(null);
                this.missileSalvoShots = 0;
                this.setWeaponCharge(0);
                // Arms close only when no one rides; otherwise they stay open for the rider.
                if (this.areArmsOpen() && this.m_20197_().isEmpty()) {
                    this.toggleArms();
                }
                return;
            }

            this.setCombatActive(true);
            if (!this.areArmsOpen()) {
                this.toggleArms();
            }

            this.faceTarget(target);

            // A steering player moves the walker, so it moves on its own only when the rider is
            // not a player or steering is off.
            if (!(passenger instanceof Player) || !this.canBeSteered()) {
                this.autonomousMove(target);
            }

            double distanceSqr = this.m_20280_(target);
            // Line of sight is not needed within 8 blocks (64 is 8 squared).
            boolean canSee = this.m_142582_(target) || distanceSqr < 64.0;

            // Salvos start only between 4 and 52 blocks. At 10 blocks (100) one may start; at 3
            // blocks (9) only the body slam applies.
            if (canSee && distanceSqr <= 52.0 * 52.0 && distanceSqr >= 4.0 * 4.0) {
                this.tryStartMissileSalvo(owner);
            }

            // Called whatever the range, so a salvo already started keeps firing if the target
            // moves outside 4 to 52 blocks.
            this.tickMissileSalvo(owner, target);

            // The chakra is taken only once the range and cooldown checks pass, because && stops
            // at the first false test.
            if (distanceSqr <= 4.0 * 4.0 && this.bodySlamCooldown <= 0 && this.consumeOwnerChakra(owner, MELEE_COST)) {
                this.bodySlam(target);
            }
        }

        @Nullable
        private LivingEntity findCombatTarget(@Nullable LivingEntity owner, @Nullable LivingEntity passenger) {
            // Priority order: commanded target, the entity a riding player looks at within 48
            // blocks, the rider mob's m_5448_, the owner mob's m_5448_, the owner's m_21188_, the
            // rider's m_21188_, then the nearest threat. Each is checked by isValidCombatTarget.
            LivingEntity commanded = this.getCommandedTarget();
            if (this.isValidCombatTarget(owner, commanded)) {
                return commanded;
            }

            if (passenger instanceof Player player) {
                HitResult result = ProcedureUtils.objectEntityLookingAt(player, 48.0, 3.0, this);
                if (result instanceof EntityHitResult hit && hit.m_82443_() instanceof LivingEntity living && this.isValidCombatTarget(owner, living)) {
                    return living;
                }
            }

            if (passenger instanceof Mob mob && this.isValidCombatTarget(owner, mob.m_5448_())) {
                return mob.m_5448_();
            }

            if (owner instanceof Mob mob && this.isValidCombatTarget(owner, mob.m_5448_())) {
                return mob.m_5448_();
            }

            if (owner != null && this.isValidCombatTarget(owner, owner.m_21188_())) {
                return owner.m_21188_();
            }

            if (passenger != null && this.isValidCombatTarget(owner, passenger.m_21188_())) {
                return passenger.m_21188_();
            }

            return this.findNearbyThreat(owner);
        }

        @Nullable
        private LivingEntity findNearbyThreat(@Nullable LivingEntity owner) {
            // With no owner there is no one to protect, so no threat search is made.
            if (owner == null) {
                return null;
            }

            LivingEntity best = null;
            double bestDistance = Double.MAX_VALUE;
            // Scans a box grown by 36 blocks. A candidate must pass isValidCombatTarget and meet
            // at least one of the three conditions below, and the nearest by squared distance
            // wins.
            for (LivingEntity living : this.m_9236_().m_6443_(LivingEntity.class, this.m_20191_().m_82400_(36.0),
                    target -> this.isValidCombatTarget(owner, target))) {
                boolean protectingOwner = living instanceof Mob mobOwner && owner.equals(mobOwner.m_5448_());
                boolean protectingPassenger = this.m_6688_() != null && living instanceof Mob mobPassenger
                        && this.m_6688_().equals(mobPassenger.m_5448_());
                // For a player owner, any Enemy counts as a threat even when it is not yet
                // targeting anyone.
                boolean hostileNearPlayerOwner = owner instanceof Player && living instanceof Enemy;

                if (!protectingOwner && !protectingPassenger && !hostileNearPlayerOwner) {
                    continue;
                }

                double distance = this.m_20280_(living);
                if (distance < bestDistance) {
                    best = living;
                    bestDistance = distance;
                }
            }

            return best;
        }

        private boolean isValidCombatTarget(@Nullable LivingEntity owner, @Nullable LivingEntity target) {
            // Rejects null, entities whose m_6084_ is false, the walker itself, and any entity for
            // which m_20365_ with this walker is true.
            if (target == null || !target.m_6084_() || target.equals(this) || target.m_20365_(this)) {
                return false;
            }

            // The owner and anything the owner's m_7307_ accepts are never targeted.
            if (owner != null && (target.equals(owner) || owner.m_7307_(target))) {
                return false;
            }

            // Walkers never target other walkers, whoever owns them.
            return !(target instanceof EntityCustom);
        }

        private void tryStartMissileSalvo(@Nullable LivingEntity owner) {
            // While a salvo is running or cooling down, no new one starts and no chakra is taken.
            if (this.missileCooldown > 0 || this.missileSalvoShots > 0) {
                return;
            }

            if (!this.consumeOwnerChakra(owner, MISSILE_COST)) {
                // If the owner cannot pay, a shorter 30-tick wait runs before the next attempt.
                this.missileCooldown = 30;
                return;
            }

            this.missileSalvoShots = MISSILE_SALVO_SIZE;
            // Spacing 0 lets tickMissileSalvo, called later in the same tick, fire the first shot
            // at once.
            this.missileSalvoSpacing = 0;
            this.setWeaponCharge(10);
        }

        private void tickMissileSalvo(@Nullable LivingEntity owner, LivingEntity target) {
            if (this.missileSalvoShots <= 0 || this.missileSalvoSpacing > 0) {
                return;
            }

            if (target == null || !target.m_6084_()) {
                this.missileSalvoShots = 0;
                this.setWeaponCharge(0);
                return;
            }

            // The first shot is paid when the salvo starts; each later one costs extra
            if (this.missileSalvoShots < MISSILE_SALVO_SIZE && !this.consumeOwnerChakra(owner, MISSILE_COST * 0.65)) {
                this.missileSalvoShots = 0;
                // A failed payment stops the salvo and sets a 45-tick cooldown instead of the
                // usual 70.
                this.missileCooldown = 45;
                this.setWeaponCharge(0);
                return;
            }

            ItemAsuraCanon.EntityMissile.shoot(this, target);
            this.missileSalvoShots--;
            this.missileSalvoSpacing = MISSILE_SALVO_SPACING;
            this.setWeaponCharge(this.missileSalvoShots > 0 ? 10 : 0);
            if (this.missileSalvoShots <= 0) {
                // Set at the last shot. tickCooldowns lowers it from the next tick, so a new salvo
                // can start 70 ticks after the last shot.
                this.missileCooldown = MISSILE_COOLDOWN;
            }
        }

        private void bodySlam(LivingEntity primaryTarget) {
            this.m_7327_(primaryTarget);
            // Splash hits everything valid in the walker's box grown 1.6 sideways and 0.7
            // vertically. The primary target is left out so it is hit only once.
            for (LivingEntity target : this.m_9236_().m_6443_(LivingEntity.class,
                    this.m_20191_().m_82377_(1.6, 0.7, 1.6),
                    target -> target != primaryTarget && this.isValidCombatTarget(this.getSummoner(), target))) {
                this.m_7327_(target);
                this.knockAway(target, 0.85);
            }
            // The primary target gets the stronger push, 1.15 against 0.85 for splash targets.
            this.knockAway(primaryTarget, 1.15);
            this.bodySlamCooldown = BODY_SLAM_COOLDOWN;
            this.m_5496_(SoundEvents.f_12057_, 1.0f, 0.65f + this.f_19796_.m_188501_() * 0.2f);
        }

        private void knockAway(LivingEntity target, double strength) {
            Vec3 push = target.m_20182_().m_82546_(this.m_20182_());
            // When the two are almost in the same spot, the direction comes from m_20154_ of the
            // walker instead.
            if (push.m_82556_() < 0.0001) {
                push = this.m_20154_();
            }
            // The vertical part is dropped before normalizing. An offset of (3, 1, 4) becomes
            // (0.6, 0, 0.8), then (0.69, 0, 0.92) at strength 1.15.
            push = new Vec3(push.f_82479_, 0.0, push.f_82481_).m_82541_().m_82490_(strength);
            // Adds a fixed upward 0.35 whatever the strength.
            target.m_5997_(push.f_82479_, 0.35, push.f_82481_);
            target.f_19812_ = true;
            target.f_19864_ = true;
        }

        private boolean consumeOwnerChakra(@Nullable LivingEntity owner, double amount) {
            // Costs of zero or less are free and always succeed.
            if (amount <= 0.0) {
                return true;
            }
            if (owner instanceof EntityNinjaMob.Base ninja) {
                return ninja.consumeChakra(amount);
            }
            if (owner instanceof Player player) {
                return Chakra.pathway(player).consume(amount);
            }
            // Any other owner, including null, cannot pay, so those weapons never fire.
            return false;
        }

        private void faceTarget(LivingEntity target) {
            double dx = target.m_20185_() - this.m_20185_();
            double dz = target.m_20189_() - this.m_20189_();
            double dy = target.m_20188_() - this.m_20188_();
            double horizontal = Math.sqrt(dx * dx + dz * dz);
            // atan2 in radians is turned into degrees and shifted by 90. A target straight along
            // +z (dx 0, dz 5) gives 90 - 90 = 0.
            float yaw = (float) (Mth.m_14136_(dz, dx) * 57.295776F) - 90.0f;
            float pitch = (float) -(Mth.m_14136_(dy, horizontal) * 57.295776F);
            // The same yaw goes to m_146922_ and to three rotation fields, so every facing value
            // lines up in the same tick.
            this.m_146922_(yaw);
            this.f_19859_ = yaw;
            this.f_20883_ = yaw;
            this.f_20885_ = yaw;
            // Pitch is the negated angle between eye heights and is limited to 45 degrees either
            // way.
            this.m_146926_(Mth.m_14036_(pitch, -45.0f, 45.0f));
        }

        // Closes in when far, backs off when too close, and hops over blocking walls
        private void autonomousMove(LivingEntity target) {
            Vec3 toTarget = target.m_20182_().m_82546_(this.m_20182_());
            Vec3 horizontal = new Vec3(toTarget.f_82479_, 0.0, toTarget.f_82481_);
            double distance = horizontal.m_82553_();
            // Below 0.001 there is no usable direction to normalize, so the walker does not move.
            if (distance < 0.001) {
                return;
            }

            Vec3 direction = horizontal.m_82541_();
            // Beyond 12 blocks it advances 0.15 per tick, under 5 blocks it backs off 0.06 per
            // tick, and between 5 and 12 it holds position.
            double speed = distance > 12.0 ? DRIVE_SPEED * 0.3 : distance < 5.0 ? -DRIVE_SPEED * 0.12 : 0.0;
            if (speed != 0.0) {
                Vec3 step = direction.m_82490_(speed);
                this.m_6478_(MoverType.SELF, step);
                // Scales the stored velocity by 0.45 after each step.
                this.m_20256_(this.m_20184_().m_82490_(0.45));
            }
            if (this.f_19862_ && this.m_20096_()) {
                this.m_20334_(this.m_20184_().f_82479_, 0.35, this.m_20184_().f_82481_);
            }
        }

        private boolean canPlayerSteer(Player player) {
            // Only the summoner may steer, even when other players ride.
            if (!player.equals(this.getSummoner())) {
                return false;
            }

            ItemStack stack = ProcedureUtils.getMatchingItemStack(player, ModItems.NINJUTSU.get());
            // The matching stack must be non-empty and a RangedItem; any other item means no
            // steering.
            if (stack.m_41619_() || !(stack.m_41720_() instanceof ItemNinjutsu.RangedItem item)) {
                return false;
            }

            // Steering needs canActivateJutsu for PUPPET to return exactly SUCCESS.
            return item.canActivateJutsu(stack, ItemNinjutsu.PUPPET, player) == InteractionResult.SUCCESS;
        }

        // Progress 10 means open; running to 20 closes the arms and wraps back to 0
        private void tickArmAnimation() {
            if (!this.armAnimationMoving) {
                return;
            }

            // Moves one step per tick, so opening (0 to 10) or closing (10 to 20, stored as 0)
            // takes 10 ticks.
            int progress = this.f_19804_.m_135370_(ARM_ANIMATION) + 1;
            if (progress >= this.armAnimationTarget) {
                this.armAnimationMoving = false;
                // Reaching 10 keeps progress at 10, while reaching 20 stores 0 so closed arms
                // always read 0.
                progress = this.armAnimationTarget == 20 ? 0 : this.armAnimationTarget;
            }

            this.f_19804_.m_135381_(ARM_ANIMATION, progress);
        }

        @Override
        public boolean m_6469_(DamageSource source, float amount) {
            // Damage is rejected only when its source is the very object returned by
            // m_269291_().m_269318_(), since == compares references.
            if (source == this.m_269291_().m_269318_()) {
                return false;
            }
            return super.m_6469_(source, amount);
        }

        @Override
        public void m_7334_(Entity entityIn) {
            // Skipped when m_20365_ holds for the other entity or when either side has f_19794_
            // set.
            if (!this.m_20365_(entityIn) && !entityIn.f_19794_ && !this.f_19794_) {
                double dx = entityIn.m_20185_() - this.m_20185_();
                double dz = entityIn.m_20189_() - this.m_20189_();
                double distance = Math.sqrt(dx * dx + dz * dz);
                // Entities less than 0.01 apart horizontally are not pushed, because no direction
                // can be taken.
                if (distance < 0.01) {
                    return;
                }

                dx /= distance;
                dz /= distance;
                // The push weakens with distance: 0.5 blocks gives 1.0 and 2 blocks gives 0.5.
                double strength = Math.min(1.0, 1.0 / distance);
                dx *= strength * (1.0f - this.m_6041_());
                dz *= strength * (1.0f - this.m_6041_());

                if (!this.m_20160_()) {
                    // The walker itself is nudged back only while m_20160_ is false.
                    this.m_5997_(-dx * 0.05, 0.0, -dz * 0.05);
                }
                if (!entityIn.m_20160_()) {
                    // The push uses how far the walker moved since the f_19790_ to f_19792_
                    // coordinates, with at least 0.05. A move of 0.2 pushes 0.2 sideways per unit
                    // of direction and 0.1 upward.
                    double speed = this.m_20182_().m_82492_(this.f_19790_, this.f_19791_, this.f_19792_).m_82553_();
                    if (speed < 0.05) {
                        speed = 0.05;
                    }
                    entityIn.m_5997_(dx * speed, speed * 0.5, dz * speed);
                }
            }
        }

        @Override
        public void m_7380_(CompoundTag compound) {
            super.m_7380_(compound);
            // The arm moving flag and animation target are not saved, and neither are the combat
            // flag or the weapon charge.
            compound.m_128405_("ArmAnimation", this.f_19804_.m_135370_(ARM_ANIMATION));
            compound.m_128405_("MechMissileCooldown", this.missileCooldown);
            compound.m_128405_("MechMissileSalvoShots", this.missileSalvoShots);
            compound.m_128405_("MechMissileSalvoSpacing", this.missileSalvoSpacing);
            compound.m_128405_("MechBodySlamCooldown", this.bodySlamCooldown);
            // The key is written only when a commanded target exists.
            this.f_19804_.m_135370_(COMMANDED_TARGET).ifPresent(uuid -> compound.m_128362_("CommandedTarget", uuid));
        }

        @Override
        public void m_7378_(CompoundTag compound) {
            super.m_7378_(compound);
            // Clamped to 0 through 10, so progress saved mid-close, such as 15, loads as 10
            // (open).
            this.f_19804_.m_135381_(ARM_ANIMATION, Mth.m_14045_(compound.m_128451_("ArmAnimation"), 0, 10));
            this.missileCooldown = compound.m_128451_("MechMissileCooldown");
            this.missileSalvoShots = compound.m_128451_("MechMissileSalvoShots");
            this.missileSalvoSpacing = compound.m_128451_("MechMissileSalvoSpacing");
            this.bodySlamCooldown = compound.m_128451_("MechBodySlamCooldown");
            // Without the key the commanded target is cleared rather than kept.
            this.f_19804_.m_135381_(COMMANDED_TARGET, compound.m_128403_("CommandedTarget")
                    ? Optional.of(compound.m_128342_("CommandedTarget")) : Optional.empty());
        }
    }
}
