/*
 * Spawns and steers a flying blood dragon that belongs to a caster. For its first 10 ticks it
 * drifts along the owner's m_20252_ vector; after that it homes on a locked target, picks one
 * through scanOwnerTarget, or slows down while idle. As it moves it lays trail points about 1.1
 * blocks apart, and each new point applies CORROSION to nearby living entities. The owner and
 * target ids live in synched data, so either side can resolve them. Static helpers spawn up to 8
 * dragons per caster and keep their ids in BloodRelease's tracked list.
 */
package net.quavivel.entity;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.quavivel.BloodRelease;
import net.quavivel.init.ModEffects;
import net.quavivel.init.ModEntities;
import net.quavivel.init.ModSounds;
import net.quavivel.item.ItemJutsu;
import net.quavivel.procedure.ProcedureUtils;

public final class EntityBloodDragon {
    private EntityBloodDragon() {}

    public static class EC extends EntityScalableProjectile.Base implements ItemJutsu.IJutsu {
        /**
         * Lets resolveOwner and resolveTarget recover the entities by id when the cached fields
         * are null, as they are on a side that never ran the shooter constructor or trackAndShoot.
         */
        private static final EntityDataAccessor<Integer> OWNER_ID = SynchedEntityData.m_135353_(EC.class, EntityDataSerializers.f_135028_);
        private static final EntityDataAccessor<Integer> TARGET_ID = SynchedEntityData.m_135353_(EC.class, EntityDataSerializers.f_135028_);

        /**
         * Trail points, newest first at index 0: updateSegments adds them and renderParticles
         * draws from each one; only m_142687_ clears the list.
         */
        private final List<Vec3> partPos = Lists.newArrayList();
        /**
         * Block positions of the temporary blood laid by the shooter constructor, kept so that
         * clearSpawnBlood removes exactly those blocks.
         */
        private final Set<BlockPos> spawnBlood = new HashSet<>();
        /**
         * Last trail point; it stays null until the first m_8119_ call seeds it half the entity
         * height below the current position.
         */
        @Nullable
        private Vec3 prevPos;
        @Nullable
        private LivingEntity target;

        /**
         * Leaves OWNER_ID at its -1 default, so this dragon resolves no owner until one is
         * written.
         */
        public EC(EntityType<? extends EC> type, Level level) {
            super(type, level);
            this.setOGSize(1.5f, 1.5f);
            this.setEntityScale(1.6f);
            this.m_20242_(true);
        }

        public EC(Level level) {
            this(ModEntities.BLOOD_DRAGON.get(), level);
        }

        /**
         * Yaw is the shooter's m_146908_ plus up to 30 degrees either way, and pitch lies between
         * -90 and -75. The velocity is set to length 3 along that direction.
         */
        public EC(LivingEntity shooter, double x, double y, double z) {
            super(ModEntities.BLOOD_DRAGON.get(), shooter);

            this.setOGSize(1.5f, 1.5f);
            this.setEntityScale(1.6f);
            this.m_20242_(true);

            this.f_19804_.m_135381_(OWNER_ID, shooter.m_19879_());

            // Example: a random value of 0.75 gives phi = yaw + 15 and theta = -90 + 11.25 =
            // -78.75.
            float phi = shooter.m_146908_() + (this.f_19796_.m_188501_() - 0.5f) * 60.0F;
            float theta = -90.0F + this.f_19796_.m_188501_() * 15.0F;
            this.m_7678_(x, y, z, phi, theta);

            this.f_19859_ = phi;
            this.f_19860_ = theta;

            this.m_20256_(Vec3.m_82498_(theta, phi).m_82490_(3.0));

            this.m_6853_(true);

            // Blood is only placed in the lowest block layer of the bounding box
            AABB bb = this.m_20191_();
            // Example: a box spanning y 64 to 66.4 is cut to 64 to 65, while a box under 1 block
            // tall keeps its own top.
            AABB spawnBox = new AABB(bb.f_82288_, bb.f_82289_, bb.f_82290_, bb.f_82291_, Math.min(bb.f_82292_, bb.f_82289_ + 1.0), bb.f_82293_);
            this.spawnBlood.addAll(BloodRelease.placeTemporaryBloodInBoxTracked(this.m_9236_(), spawnBox, 64));
        }

        /**
         * Runs the shooter constructor, then locks the target at once, which also removes the
         * spawn blood it just laid.
         */
        public EC(LivingEntity shooter, double x, double y, double z, LivingEntity target) {
            this(shooter, x, y, z);
            this.trackAndShoot(target);
        }

        @Override
        protected void m_8097_() {
            super.m_8097_();
            // Both ids start at -1, which the resolve methods treat as unset because they require
            // id >= 0.
            this.f_19804_.m_135372_(OWNER_ID, -1);
            this.f_19804_.m_135372_(TARGET_ID, -1);
        }

        @Override
        public ItemJutsu.JutsuEnum.Type getJutsuType() {
            return ItemJutsu.JutsuEnum.Type.KETSURYUGAN;
        }

        public List<Vec3> getPartPos() {
            return this.partPos;
        }

        /**
         * Prefers the cached shootingEntity while it passes m_6084_; otherwise it looks up
         * OWNER_ID and caches what it finds. Unlike resolveTarget, it does not require the
         * looked-up entity to pass m_6084_.
         */
        @Nullable
        private LivingEntity resolveOwner() {
            if (this.shootingEntity != null && this.shootingEntity.m_6084_()) {
                return this.shootingEntity;
            }
            int id = (int) this.f_19804_.m_135370_(OWNER_ID);
            if (id >= 0 && this.m_9236_().m_6815_(id) instanceof LivingEntity found) {
                this.shootingEntity = found;
                return found;
            }
            return null;
        }

        /**
         * Accepts a looked-up target only if it passes m_6084_; when neither the cache nor the id
         * works, the cache is cleared so a stale target is not kept.
         */
        @Nullable
        private LivingEntity resolveTarget() {
            if (this.target != null && this.target.m_6084_()) {
                return this.target;
            }
            int id = (int) this.f_19804_.m_135370_(TARGET_ID);
            if (id >= 0 && this.m_9236_().m_6815_(id) instanceof LivingEntity found && found.m_6084_()) {
                this.target = found;
                return found;
            }
            this.target = null;
            return null;
        }

        /**
         * Caches the target on both sides but writes TARGET_ID only where m_5776_ is false, with
         * null written as -1. Locking a real target removes the spawn blood.
         */
        public void trackAndShoot(@Nullable LivingEntity target) {
            this.target = target;
            if (!this.m_9236_().m_5776_()) {
                this.f_19804_.m_135381_(TARGET_ID, target != null ? target.m_19879_() : -1);
                if (target != null) {
                    this.clearSpawnBlood();
                }
            }
        }

        /**
         * Adds the owner's m_20252_ vector scaled by 0.04 per tick alive, then damps the sum by
         * 0.8. Example: at ticksAlive 5 the added length is 0.2.
         */
        private void setWaitPosition(LivingEntity owner) {
            float speed = 0.4f * this.ticksAlive / 10.0F;
            this.m_20256_(this.m_20184_().m_82549_(owner.m_20252_(1.0F).m_82490_(speed)).m_82490_(0.8));
        }

        private void shootAt(LivingEntity target) {
            // Aims at the middle of the target's height; the squared-length check skips shoot when
            // the dragon already sits at that point and the direction would have no length.
            Vec3 vec = target.m_20182_().m_82520_(0.0, target.m_20206_() * 0.5, 0.0).m_82546_(this.m_20182_());
            if (vec.m_82556_() > 1.0E-8) {
                this.shoot(vec.f_82479_, vec.f_82480_, vec.f_82481_, 0.95f, 1.0f, false);
            }
        }

        /**
         * A Mob owner's own live m_5448_ wins. Otherwise, an entity from
         * ProcedureUtils.objectEntityLookingAt is returned if it is living, is not the owner and
         * passes ItemJutsu.canTarget.
         */
        @Nullable
        private LivingEntity scanOwnerTarget(LivingEntity owner) {
            if (owner instanceof Mob mob && mob.m_5448_() != null && mob.m_5448_().m_6084_()) {
                return mob.m_5448_();
            }
            HitResult result = ProcedureUtils.objectEntityLookingAt(owner, 32.0, 3.0);
            if (result instanceof EntityHitResult entityHit && entityHit.m_82443_() instanceof LivingEntity living) {
                if (living != owner && ItemJutsu.canTarget(living)) {
                    return living;
                }
            }
            return null;
        }

        @Override
        public void m_8119_() {
            // Seeds the trail before super.m_8119_ moves the entity, so the first segment starts
            // from the spawn point.
            if (this.prevPos == null) {
                this.prevPos = this.m_20182_().m_82492_(0.0, this.m_20206_() * 0.5, 0.0);
                this.partPos.add(0, this.prevPos);
            }

            super.m_8119_();
            // Stops when super.m_8119_ has already removed the entity, so no steering or trail
            // work runs for it.
            if (this.m_213877_()) {
                return;
            }

            this.updateInFlightRotations();

            LivingEntity owner = this.resolveOwner();
            LivingEntity target = this.resolveTarget();

            // Steering and removal run only where m_5776_ is false; the other side only resolves
            // ids and extends the trail.
            if (!this.m_9236_().m_5776_()) {
                // The owner clause also guarantees that owner is non-null in the steering branches
                // below.
                boolean discarding = target == null && this.ticksAlive > 310;
                discarding |= this.ticksInAir > 120;
                discarding |= owner == null || !owner.m_6084_();
                discarding |= target != null && !target.m_6084_();
                if (discarding) {
                    this.m_146870_();
                    return;
                }

                // For ticks 1 to 10 the dragon drifts and ignores any target; after that, an idle
                // dragon loses 20 percent of its speed each tick.
                if (this.ticksAlive <= 10) {
                    this.setWaitPosition(owner);
                } else if (target == null) {
                    LivingEntity lookTarget = this.scanOwnerTarget(owner);
                    if (lookTarget != null) {
                        this.trackAndShoot(lookTarget);
                        this.shootAt(lookTarget);
                    } else {
                        this.m_20256_(this.m_20184_().m_82490_(0.8));
                    }
                } else {
                    this.shootAt(target);
                }
            }

            this.updateSegments();
        }

        private void updateSegments() {
            if (this.prevPos == null) {
                return;
            }
            // Walks prevPos toward the current position in whole steps and leaves the remainder
            // for later ticks. Example: 3.5 blocks of travel gives count 3, adds three points and
            // carries 0.2 over.
            Vec3 vec = this.m_20182_().m_82546_(this.prevPos);
            double segDist = 1.1000000163912773;
            int count = (int) (vec.m_82553_() / segDist);
            if (count <= 0) {
                return;
            }
            Vec3 step = vec.m_82541_().m_82490_(segDist);
            for (int i = 0; i < count; i++) {
                this.prevPos = this.prevPos.m_82549_(step);
                this.partPos.add(0, this.prevPos);
                // Every new point is checked, so one fast tick tests several spots along its path.
                if (!this.m_9236_().m_5776_()) {
                    this.collideSegment(this.prevPos);
                }
            }
        }

        private void collideSegment(Vec3 pos) {
            // Builds a cube of half-width 2.2 around the point; an entity inside several
            // overlapping cubes in one tick gets the effect once per cube.
            double r = 2.2000000327825546;
            AABB box = new AABB(pos.f_82479_ - r, pos.f_82480_ - r, pos.f_82481_ - r, pos.f_82479_ + r, pos.f_82480_ + r, pos.f_82481_ + r);
            for (LivingEntity entity : this.m_9236_().m_6443_(LivingEntity.class, box, e -> e != this.shootingEntity
                    && ItemJutsu.canTarget(e)
                    && !EntityScalableProjectile.shouldIgnoreOwnSusanoo(e, this)
                    && !EntityScalableProjectile.shouldIgnoreOwnBuddha(e, this))) {
                this.onEntityCollide(entity);
            }
        }

        private void onEntityCollide(LivingEntity entity) {
            // Applies CORROSION for 200 ticks at amplifier 5, with ambient false and visible true.
            entity.m_7292_(new MobEffectInstance(ModEffects.CORROSION.get(), 200, 5, false, true));
        }

        @Override
        public void renderParticles() {
            // Draws one particle per trail point, jittered within the entity width on x and z and
            // up to its height on y.
            if (!this.m_9236_().m_5776_()) {
                return;
            }
            for (Vec3 vec3 : this.partPos) {
                BloodRelease.spawnBloodDragonTrailParticles(this.m_9236_(), vec3.m_82520_((this.f_19796_.m_188501_() - 0.5f) * this.m_20205_(),
                        this.f_19796_.m_188501_() * this.m_20206_(),
                        (this.f_19796_.m_188501_() - 0.5f) * this.m_20205_()), 0.0, 1);
            }
        }

        @Override
        protected void onImpact(HitResult result) {
            if (this.m_9236_().m_5776_()) {
                return;
            }
            if (result instanceof EntityHitResult entityResult) {
                Entity struck = entityResult.m_82443_();
                if (struck == this.shootingEntity || EntityScalableProjectile.shouldIgnoreOwnSusanoo(struck, this)
                        || EntityScalableProjectile.shouldIgnoreOwnBuddha(struck, this)) {
                    return;
                }
                if (struck instanceof LivingEntity living && ItemJutsu.canTarget(living)) {
                    // The random factor lies in [0.9, 1.1), so damage runs from 16.2 to just under
                    // 19.8; CORROSION is added only when m_6469_ returns true.
                    float damage = 18f * (0.9f + this.f_19796_.m_188501_() * 0.2f);
                    if (living.m_6469_(ItemJutsu.causeJutsuDamage(this, this.shootingEntity), damage)) {
                        this.onEntityCollide(living);
                    }
                }
            } else if (result instanceof BlockHitResult blockResult) {
                // Bounce off the hit face, damping the reflected component
                Vec3 vec3 = this.m_20184_();
                // Example: velocity (1, 2, 3) hitting a face on the Y axis becomes (1, -1.6, 3).
                switch (blockResult.m_82434_().m_122434_()) {
                    case X -> this.m_20334_(-vec3.f_82479_ * 0.8, vec3.f_82480_, vec3.f_82481_);
                    case Y -> this.m_20334_(vec3.f_82479_, -vec3.f_82480_ * 0.8, vec3.f_82481_);
                    case Z -> this.m_20334_(vec3.f_82479_, vec3.f_82480_, -vec3.f_82481_ * 0.8);
                }
            }
        }

        @Override
        protected void checkOnGround() {
            // Always sets the flag false, overriding the true set by the shooter constructor.
            this.m_6853_(false);
        }

        @Override
        public void m_142687_(Entity.RemovalReason reason) {
            // Removes the spawn blood before super runs, and clears the trail after it.
            this.clearSpawnBlood();
            super.m_142687_(reason);
            this.partPos.clear();
        }

        private void clearSpawnBlood() {
            if (!this.spawnBlood.isEmpty()) {
                BloodRelease.removeTemporaryBlood(this.m_9236_(), this.spawnBlood);
                this.spawnBlood.clear();
            }
        }

        public boolean m_142391_() {
            return false;
        }

        @Override
        protected void m_7380_(CompoundTag compound) {
            // Adds nothing to saved data: OWNER_ID, TARGET_ID, the trail and spawnBlood are not
            // written here.
            super.m_7380_(compound);
        }

        @Override
        protected void m_7378_(CompoundTag compound) {
            super.m_7378_(compound);
        }

        /**
         * Returns how many dragons this call added. The wanted count is the chakra cut to an int
         * and clamped to 1..8, so 3.7 gives 3 and 0.5 gives 1. Dragons are spawned one at a time,
         * each with a roar, and the loop stops early when no position is found or m_7967_ refuses
         * the entity.
         */
        public static int spawnForCaster(LivingEntity caster, float chakra) {
            if (caster == null || caster.m_9236_().m_5776_()) {
                return 0;
            }

            int desiredCount = Mth.m_14045_((int) chakra, 1, 8);
            List<EC> spawned = getActiveDragons(caster);
            // Even when nothing spawns, the stored ids are rewritten from the live list.
            if (spawned.size() >= desiredCount) {
                writeActiveDragonIds(caster, spawned);
                return 0;
            }
            int total = 0;

            while (spawned.size() < desiredCount && spawned.size() < 8) {
                Optional<Vec3> spawn = BloodRelease.findDragonSpawnPosition(caster, caster.m_217043_());
                if (spawn.isEmpty()) {
                    break;
                }
                Vec3 pos = spawn.get();
                EC dragon = new EC(caster, pos.f_82479_, pos.f_82480_, pos.f_82481_);
                if (!caster.m_9236_().m_7967_(dragon)) {
                    break;
                }
                spawned.add(dragon);
                total++;
                caster.m_9236_().m_6263_(null, pos.f_82479_, pos.f_82480_, pos.f_82481_,
                        ModSounds.DRAGON_ROAR.get(), SoundSource.PLAYERS, 5.0f,
                        0.6f + caster.m_217043_().m_188501_() * 0.4f);
            }
            writeActiveDragonIds(caster, spawned);
            return total;
        }

        /**
         * Keeps only the ids that resolve to an EC passing m_6084_ and owned by this caster, and
         * rewrites the stored ids if any were dropped. A null caster gives an empty list.
         */
        public static List<EC> getActiveDragons(LivingEntity caster) {
            List<EC> result = new ArrayList<>();
            if (caster == null) {
                return result;
            }
            int[] tracked = BloodRelease.getTrackedBloodDragonIds(caster);
            for (int id : tracked) {
                Entity entity = caster.m_9236_().m_6815_(id);
                if (entity instanceof EC dragon && dragon.m_6084_() && dragon.resolveOwner() == caster) {
                    result.add(dragon);
                }
            }
            if (result.size() != tracked.length) {
                writeActiveDragonIds(caster, result);
            }
            return result;
        }

        public static void deactivate(LivingEntity caster) {
            for (EC dragon : getActiveDragons(caster)) {
                dragon.m_146870_();
            }
            // Stores an empty array afterwards, so no old id stays tracked.
            BloodRelease.setTrackedBloodDragonIds(caster, new int[0]);
        }

        private static void writeActiveDragonIds(LivingEntity caster, List<EC> dragons) {
            // Filters by m_6084_ again, so dragons removed after the list was built are not
            // stored.
            BloodRelease.setTrackedBloodDragonIds(caster, dragons.stream()
                    .filter(Entity::m_6084_)
                    .mapToInt(Entity::m_19879_)
                    .toArray());
        }
    }
}
