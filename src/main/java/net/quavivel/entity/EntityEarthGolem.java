/*
 * Defines a summoned earth golem mob that belongs to the living entity that cast it and grows
 * stronger with the jutsu's strength. The nested Jutsu callback spawns an EC in front of the
 * caster. The summoning constructor stores the summoner's id and UUID in synced data and clamps
 * the scale, which then sets the golem's attributes, size and the f_21364_ value. On each server
 * tick the golem breaks apart if its summoner cannot be found, spends its first GROW_TIME ticks
 * throwing dust with no target, and after that either fights what the summoner hurt or was hurt
 * by, or follows or carries the summoner. Hits from the summoner, a missing summoner and the
 * m_6667_ override all lead to breakApart, whose flag lets it run only once per golem.
 */
package net.quavivel.entity;

import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;
import net.quavivel.init.ModEntities;
import net.quavivel.item.ItemJutsu;

public class EntityEarthGolem {
    public static class EC extends PathfinderMob implements ItemJutsu.IJutsu {
        /**
         * Length of the growing phase in ticks of f_19797_; up to and including tick 40 the golem
         * makes dust and clears its target, and from tick 41 it picks targets.
         */
        private static final int GROW_TIME = 40;

        /**
         * SUMMONER_ID starts at -1, meaning no summoner. The UUID lets getSummoner find the
         * summoner again when the stored id does not resolve. REAL_AGE copies f_19797_ on every
         * tick so getAge can read it from the synced data.
         */
        private static final EntityDataAccessor<Integer> SUMMONER_ID = SynchedEntityData.m_135353_(EC.class, EntityDataSerializers.f_135028_);
        private static final EntityDataAccessor<Optional<UUID>> SUMMONER_UUID = SynchedEntityData.m_135353_(EC.class, EntityDataSerializers.f_135041_);
        private static final EntityDataAccessor<Float> GOLEM_SCALE = SynchedEntityData.m_135353_(EC.class, EntityDataSerializers.f_135029_);
        private static final EntityDataAccessor<Integer> REAL_AGE = SynchedEntityData.m_135353_(EC.class, EntityDataSerializers.f_135028_);

        /**
         * attackTimer is set to 10 on each swing, on the server directly and on the client through
         * event 4, and counts down once per tick. nextStepDistance is the walked amount that must
         * be passed before the next step sound. targetScanCooldown starts at 0, so the first scan
         * after growing runs at once.
         */
        private int attackTimer;
        private int nextStepDistance;
        private int targetScanCooldown;
        private boolean brokenApart;

        public EC(EntityType<? extends EC> entityType, Level level) {
            super(entityType, level);
            this.m_5825_();
            this.m_21530_();
            // This starting value is replaced by scale times 10 whenever setGolemScale runs.
            this.f_21364_ = 10;
        }

        public EC(Level level) {
            this(ModEntities.EARTH_GOLEM.get(), level);
        }

        /**
         * The summoner is stored before the scale is set. The golem is then placed one look-vector
         * step in front of the summoner, using only the x and z parts so it stays at the
         * summoner's height, and it faces the summoner's yaw.
         */
        public EC(LivingEntity summoner, float strength) {
            this(summoner.m_9236_());
            this.setSummoner(summoner);
            this.setGolemScale(strength);
            Vec3 pos = summoner.m_20252_(1.0f);
            this.m_7678_(summoner.m_20185_() + pos.f_82479_, summoner.m_20186_(), summoner.m_20189_() + pos.f_82481_, summoner.m_146908_(), 0.0f);
            this.m_5618_(summoner.m_146908_());
            this.m_5616_(summoner.m_146908_());
        }

        /**
         * These bases equal applyScaleAttributes at scale 1: 20*1, 80*1, 15*1, 10+6*1=16 and
         * 0.4+0*0.1=0.4.
         */
        public static AttributeSupplier.Builder createAttributes() {
            return PathfinderMob.m_21552_()
                    .m_22268_(Attributes.f_22278_, 20.0)
                    .m_22268_(Attributes.f_22276_, 80.0)
                    .m_22268_(Attributes.f_22281_, 15.0)
                    .m_22268_(Attributes.f_22277_, 16.0)
                    .m_22268_(Attributes.f_22279_, 0.4);
        }

        @Override
        public ItemJutsu.JutsuEnum.Type getJutsuType() {
            return ItemJutsu.JutsuEnum.Type.DOTON;
        }

        @Override
        protected void m_8097_() {
            super.m_8097_();
            // Starting values for the synced keys: no summoner id (-1), no UUID, scale 1 and age
            // 0.
            this.f_19804_.m_135372_(SUMMONER_ID, -1);
            this.f_19804_.m_135372_(SUMMONER_UUID, Optional.empty());
            this.f_19804_.m_135372_(GOLEM_SCALE, 1.0f);
            this.f_19804_.m_135372_(REAL_AGE, 0);
        }

        @Override
        protected void m_8099_() {
            this.f_21345_.m_25352_(0, new FloatGoal(this));
            this.f_21345_.m_25352_(1, new MeleeAttackGoal(this, 1.0, true));
        }

        public int getAge() {
            return this.f_19804_.m_135370_(REAL_AGE);
        }

        public float getGolemScale() {
            return this.f_19804_.m_135370_(GOLEM_SCALE);
        }

        public int getAttackTimer() {
            return this.attackTimer;
        }

        private void setSummoner(LivingEntity summoner) {
            this.f_19804_.m_135381_(SUMMONER_ID, summoner.m_19879_());
            this.f_19804_.m_135381_(SUMMONER_UUID, Optional.of(summoner.m_20148_()));
        }

        @Nullable
        public LivingEntity getSummoner() {
            // The fast path looks the summoner up by its id. It accepts the result only if no UUID
            // is stored or the UUID matches, so a different entity that now has the same id is
            // rejected.
            Entity entity = this.m_9236_().m_6815_(this.f_19804_.m_135370_(SUMMONER_ID));
            Optional<UUID> uuid = this.f_19804_.m_135370_(SUMMONER_UUID);
            if (entity instanceof LivingEntity livingEntity && (uuid.isEmpty() || uuid.get().equals(livingEntity.m_20148_()))) {
                return livingEntity;
            }
            // This fallback runs only on the server. It finds the summoner by UUID and writes the
            // current id back, so later calls take the fast path. If the UUID lookup also fails,
            // the method returns null, which makes the tick break the golem apart.
            if (!this.m_9236_().m_5776_() && this.m_9236_() instanceof ServerLevel serverLevel && uuid.isPresent()) {
                Entity byUuid = serverLevel.m_8791_(uuid.get());
                if (byUuid instanceof LivingEntity livingEntity) {
                    this.f_19804_.m_135381_(SUMMONER_ID, livingEntity.m_19879_());
                    return livingEntity;
                }
            }
            return null;
        }

        public void setGolemScale(float strength) {
            // Strength is clamped to 1..5 and stored before applyScaleAttributes reads it back.
            // For example, a strength of 2.5 gives an f_21364_ of 25. The final call comes after
            // the attribute bases change, so it sees the scaled values.
            float scale = Mth.m_14036_(strength, 1.0f, 5.0f);
            this.f_19804_.m_135381_(GOLEM_SCALE, scale);
            this.applyScaleAttributes();
            this.m_6210_();
            this.f_21364_ = (int) (scale * 10.0f);
            this.m_21153_(this.m_21233_());
        }

        @Override
        public void m_7350_(EntityDataAccessor<?> key) {
            super.m_7350_(key);
            // When the synced scale changes, including an update that reaches a client, the
            // dimensions are computed again so the hitbox follows m_6972_.
            if (GOLEM_SCALE.equals(key)) {
                this.m_6210_();
            }
        }

        /**
         * Example at scale 3: 60, 240, 45, 10+18=28 and 0.4+0.2=0.6. Scales outside 1..5 can
         * arrive only through m_7378_, which does not clamp.
         */
        private void applyScaleAttributes() {
            float scale = this.getGolemScale();
            this.setAttributeBase(Attributes.f_22278_, 20.0 * scale);
            this.setAttributeBase(Attributes.f_22276_, 80.0 * scale);
            this.setAttributeBase(Attributes.f_22281_, 15.0 * scale);
            this.setAttributeBase(Attributes.f_22277_, 10.0 + 6.0 * scale);
            this.setAttributeBase(Attributes.f_22279_, 0.4 + (scale - 1.0) * 0.1);
        }

        private void setAttributeBase(Attribute attribute, double value) {
            AttributeInstance instance = this.m_21051_(attribute);
            // A missing attribute instance is skipped without any error.
            if (instance != null) {
                instance.m_22100_(value);
            }
        }

        @Override
        public EntityDimensions m_6972_(Pose pose) {
            // The base dimensions are multiplied by the scale, so a scale-2 golem is twice as wide
            // and twice as tall.
            return super.m_6972_(pose).m_20388_(this.getGolemScale());
        }

        @Override
        public double m_6048_() {
            return this.m_20206_() - 0.35D;
        }

        @Override
        protected boolean m_7310_(Entity passenger) {
            // A rider is allowed only from scale 2 upward and only while the golem has no
            // passengers, so it carries at most one at a time.
            return this.getGolemScale() >= 2.0f && this.m_20197_().isEmpty();
        }

        @Override
        protected InteractionResult m_6071_(Player player, InteractionHand hand) {
            // Only on the server, and only for the summoner when m_7310_ allows a rider. Any other
            // player falls through to the default interaction.
            if (!player.m_9236_().m_5776_() && player.equals(this.getSummoner()) && this.m_7310_(player)) {
                player.m_20329_(this);
                return InteractionResult.CONSUME;
            }
            return super.m_6071_(player, hand);
        }

        @Override
        public boolean m_7307_(Entity entity) {
            LivingEntity summoner = this.getSummoner();
            // Counting the summoner as an ally keeps updateSummonTarget and isValidSummonTarget
            // from ever choosing it.
            return entity.equals(summoner) || super.m_7307_(entity);
        }

        @Override
        public boolean m_6469_(DamageSource source, float amount) {
            // Damage caused by the summoner dismisses the golem instead of hurting it, and reports
            // that no damage was done.
            if (source.m_7639_() instanceof LivingEntity attacker && attacker.equals(this.getSummoner())) {
                this.breakApart();
                return false;
            }
            return super.m_6469_(source, amount);
        }

        @Override
        public boolean m_7327_(Entity target) {
            // The hit uses jutsu damage tied to the summoner, which may be null, with the current
            // scaled attack value.
            boolean ret = target.m_6469_(ItemJutsu.causeJutsuDamage(this, this.getSummoner()), (float) this.m_21133_(Attributes.f_22281_));
            if (ret) {
                Vec3 motion = target.m_20184_();
                // On a hit, an upward push of 0.4*(0.3+0.7*scale) is added: 0.4 at scale 1 and
                // 1.52 at scale 5.
                target.m_20334_(motion.f_82479_, motion.f_82480_ + 0.4 * (0.3 + 0.7 * this.getGolemScale()), motion.f_82481_);
                target.f_19864_ = true;
            }
            // The sound, the timer and event 4 happen whether or not the hit landed.
            this.m_5496_(SoundEvents.f_12057_, 1.0f, 1.0f);
            this.attackTimer = 10;
            this.m_9236_().m_7605_(this, (byte) 4);
            return ret;
        }

        @Override
        public void m_7822_(byte id) {
            // Event 4 repeats the swing timer and sound on the receiving side. Every other id goes
            // to the default handling.
            if (id == 4) {
                this.attackTimer = 10;
                this.m_5496_(SoundEvents.f_12057_, 1.0f, 1.0f);
            } else {
                super.m_7822_(id);
            }
        }

        @Override
        public void m_8119_() {
            this.f_19804_.m_135381_(REAL_AGE, this.f_19797_);
            super.m_8119_();
            if (!this.m_9236_().m_5776_()) {
                // Without a reachable summoner the golem falls apart, and the rest of the server
                // logic is skipped for this tick.
                if (this.getSummoner() == null) {
                    this.breakApart();
                    return;
                }
                if (this.f_19797_ == 1) {
                    this.playRocksSound();
                }
                if (this.f_19797_ <= GROW_TIME) {
                    this.spawnGrowingDust();
                    // Clearing the target on every growing tick stops MeleeAttackGoal from
                    // fighting before the golem has grown.
                    this.m_6710_(null);
                } else {
                    this.updateSummonTarget();
                }
                this.playStepSoundIfNeeded();
            }
            // This countdown runs on both sides, because the client also sets the timer through
            // event 4.
            if (this.attackTimer > 0) {
                this.attackTimer--;
            }
        }

        private void updateSummonTarget() {
            LivingEntity summoner = this.getSummoner();
            if (summoner == null) return;

            LivingEntity target = this.m_5448_();
            // A target that is no longer alive, or that counts as an ally, is dropped so a new
            // scan can run this tick.
            if (target != null && (!target.m_6084_() || this.m_7307_(target))) {
                this.m_6710_(null);
                target = null;
            }

            // The scan is pre-decremented. It runs when the cooldown reaches 0 and then resets it
            // to 10, so it runs at most once every 10 ticks while there is no target. The entity
            // from m_21214_ is tried before the one from m_21188_.
            if (target == null && --this.targetScanCooldown <= 0) {
                this.targetScanCooldown = 10;
                LivingEntity hurtMob = summoner.m_21214_();
                if (this.isValidSummonTarget(hurtMob, summoner)) {
                    this.m_6710_(hurtMob);
                    return;
                }
                LivingEntity attacker = summoner.m_21188_();
                if (this.isValidSummonTarget(attacker, summoner)) {
                    this.m_6710_(attacker);
                    return;
                }
            }

            // Movement happens here only when there is no target; fighting is left to
            // MeleeAttackGoal.
            if (this.m_5448_() == null) {
                // While carrying the summoner, walk where the summoner is looking; otherwise follow them
                if (this.m_20363_(summoner)) {
                    // Every third tick, a path is set to a point 8 blocks ahead along the
                    // summoner's look direction, at the golem's own height.
                    if (this.f_19797_ % 3 == 0) {
                        Vec3 look = summoner.m_20252_(1.0F);
                        double tx = this.m_20185_() + look.f_82479_ * 8.0;
                        double tz = this.m_20189_() + look.f_82481_ * 8.0;
                        this.m_21573_().m_26519_(tx, this.m_20186_(), tz, 1.0);
                    }
                } else if (this.m_20280_(summoner) > 36.0) {
                    this.m_21573_().m_5624_(summoner, 1.0);
                }
            }
        }

        private boolean isValidSummonTarget(@Nullable LivingEntity target, LivingEntity summoner) {
            // Squared distance is compared with the squared range. At scale 1 the range is 16, so
            // the limit is 256.
            double range = this.m_21133_(Attributes.f_22277_);
            return target != null && target.m_6084_()
                    && target != summoner
                    && !this.m_7307_(target)
                    && this.m_20280_(target) <= range * range;
        }

        private void spawnGrowingDust() {
            if (this.m_9236_() instanceof ServerLevel serverLevel) {
                // The dust count grows with scale: 20 at scale 1 and 100 at scale 5. It spreads
                // across a quarter of the width, with no vertical spread.
                serverLevel.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50493_.m_49966_()),
                        this.m_20185_(), this.m_20186_(), this.m_20189_(), (int) (this.getGolemScale() * 20.0f),
                        this.m_20205_() * 0.25, 0.0, this.m_20205_() * 0.25, 0.15);
            }
        }

        private void playStepSoundIfNeeded() {
            // The distance is divided by the height, with a floor of 0.1 so it cannot divide by
            // zero, so larger golems step less often. For example, when walked first passes 3.4,
            // the threshold becomes 4, and the next sound needs walked above 4.
            float walked = this.f_19787_ * 2.875F / Math.max(this.m_20206_(), 0.1F);
            BlockPos below = BlockPos.m_274561_(this.m_20185_(), this.m_20186_() - 0.2, this.m_20189_());
            // No step sound plays while m_46859_ is true for the block 0.2 below the feet.
            if (walked > (float) this.nextStepDistance && !this.m_9236_().m_46859_(below)) {
                this.nextStepDistance = (int) walked + 1;
                if (!this.m_20069_()) {
                    this.m_5496_(SoundEvents.f_12010_, 1.0f, 1.0f);
                }
            }
        }

        @Override
        public void m_6667_(DamageSource source) {
            // This routes straight to breakApart and does not call the inherited handling.
            this.breakApart();
        }

        private void breakApart() {
            // The flag is set before any effect, so repeated calls from m_6469_, the tick or
            // m_6667_ do nothing.
            if (this.brokenApart) return;
            this.brokenApart = true;
            if (!this.m_9236_().m_5776_()) {
                this.playRocksSound();
                if (this.m_9236_() instanceof ServerLevel serverLevel) {
                    // The burst is centred at half height. Its count is scale times 1000: 1000 at
                    // scale 1 and 5000 at scale 5.
                    serverLevel.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50493_.m_49966_()),
                            this.m_20185_(), this.m_20186_() + this.m_20206_() * 0.5, this.m_20189_(),
                            (int) (this.getGolemScale() * 1000.0f), 0.5 * this.m_20205_(),
                            0.3 * this.m_20206_(), 0.5 * this.m_20205_(), 0.0);
                }
            }
            // Removal runs on both sides; only the sound and particles are limited to the server.
            this.m_146870_();
        }

        private void playRocksSound() {
            // The sound is looked up by id on every call. If it is not registered, nothing plays.
            SoundEvent sound = ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("quavivel:rocks"));
            if (sound != null) {
                this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), sound, SoundSource.NEUTRAL, 1.0f, 0.8f);
            }
        }

        @Override
        public boolean m_6785_(double distanceToClosestPlayer) {
            return false;
        }

        @Override
        public void m_7378_(CompoundTag tag) {
            super.m_7378_(tag);
            // The id is restored as saved, while the UUID is set only when the tag has one. The
            // age goes into both REAL_AGE and f_19797_, so a reloaded golem does not repeat its
            // growing phase.
            this.f_19804_.m_135381_(SUMMONER_ID, tag.m_128451_("summoner"));
            if (tag.m_128403_("summonerUuid")) {
                this.f_19804_.m_135381_(SUMMONER_UUID, Optional.of(tag.m_128342_("summonerUuid")));
            }
            this.f_19804_.m_135381_(REAL_AGE, tag.m_128451_("age"));
            this.f_19797_ = tag.m_128451_("age");
            // A missing scale falls back to 1. Because setGolemScale is not used here, the
            // attributes and dimensions are updated directly.
            this.f_19804_.m_135381_(GOLEM_SCALE, tag.m_128441_("scale") ? tag.m_128457_("scale") : 1.0f);
            this.attackTimer = tag.m_128451_("attackTimer");
            this.applyScaleAttributes();
            this.m_6210_();
        }

        @Override
        public void m_7380_(CompoundTag tag) {
            super.m_7380_(tag);
            // The live summoner's current id is saved when it can be found; otherwise the last
            // stored id is kept.
            LivingEntity summoner = this.getSummoner();
            if (summoner != null) {
                tag.m_128405_("summoner", summoner.m_19879_());
            } else {
                tag.m_128405_("summoner", this.f_19804_.m_135370_(SUMMONER_ID));
            }
            this.f_19804_.m_135370_(SUMMONER_UUID).ifPresent(uuid -> tag.m_128362_("summonerUuid", uuid));
            tag.m_128405_("age", this.getAge());
            tag.m_128350_("scale", this.getGolemScale());
            tag.m_128405_("attackTimer", this.attackTimer);
        }

        public static class Jutsu implements ItemJutsu.IJutsuCallback {
            @Override
            public boolean createJutsu(ItemStack stack, LivingEntity living, float strength) {
                // Strength below 1 creates nothing and returns false. At 1 or above, the golem
                // spawns only on the server, but true is returned on both sides.
                if (strength >= 1.0f) {
                    if (!living.m_9236_().m_5776_()) {
                        living.m_9236_().m_7967_(new EC(living, strength));
                    }
                    return true;
                }
                return false;
            }

            @Override
            public float getBasePower() {
                return 0.0f;
            }

            @Override
            public float getPowerupDelay() {
                return 150;
            }

            @Override
            public float getMaxPower() {
                // 5 matches the upper bound that setGolemScale clamps strength to.
                return 5.0f;
            }
        }
    }
}
