/*
 * Provides an abstract base for summoned animal mobs and a wander goal for them. Base keeps scale,
 * age, owner UUID and manager UUID in synced entity data, and derives its hitbox from
 * ogWidth/ogHeight multiplied by the scale. Each server tick checks the owner, difficulty and age,
 * and discards the mob when any check fails. Removal on the server plays a sound, emits smoke and,
 * when a manager id is set, notifies ProcedureAnimalPath. Targeting defends the owner, damage from
 * the owner or allies is ignored, and a scale of 4 or more turns on riding.
 */
package net.quavivel.entity;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.world.Difficulty;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BushBlock;
import net.minecraft.world.level.block.CactusBlock;
import net.minecraft.world.level.block.GlassBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;
import net.quavivel.Particles;
import net.quavivel.procedure.ProcedureAnimalPath;
import net.quavivel.procedure.ProcedureUtils;

public abstract class EntitySummonAnimal {
    /**
     * The private constructor keeps the outer class from being built, so it only groups the nested
     * types.
     */
    private EntitySummonAnimal() {}

    public abstract static class Base extends PathfinderMob {
        /**
         * All four keys are registered against Base, so every subclass shares them; their defaults
         * are set in m_8097_ below.
         */
        protected static final EntityDataAccessor<Float> SCALE = SynchedEntityData.m_135353_(Base.class, EntityDataSerializers.f_135029_);
        protected static final EntityDataAccessor<Integer> AGE = SynchedEntityData.m_135353_(Base.class, EntityDataSerializers.f_135028_);
        protected static final EntityDataAccessor<Optional<UUID>> OWNER_UNIQUE_ID = SynchedEntityData.m_135353_(Base.class, EntityDataSerializers.f_135041_);
        protected static final EntityDataAccessor<Optional<UUID>> DOJUTSU_MANAGER_ID = SynchedEntityData.m_135353_(Base.class, EntityDataSerializers.f_135041_);

        /**
         * This is the server-side age counter; setAge mirrors it into AGE so clients can read the
         * same value through getAge.
         */
        protected int ageTicks;
        /**
         * Measured in ticks and compared with a strict greater-than, so with the default 1200 the
         * mob is discarded on the tick where getAge returns 1201.
         */
        protected int lifeSpan;
        /**
         * These are the dimensions at scale 1.0, and both m_6972_ and postScaleFixup multiply them
         * by the current scale.
         */
        protected float ogWidth = 1.0f;
        protected float ogHeight = 1.0f;
        /**
         * Counts consecutive server ticks in which a manager id is set but no summoner resolves;
         * it resets whenever the owner is found.
         */
        private int missingDojutsuOwnerTicks;

        protected Base(EntityType<? extends Base> type, Level world) {
            super(type, world);
            this.lifeSpan = 1200;
            this.m_21530_();
        }

        @Override
        protected void m_8097_() {
            super.m_8097_();
            // The defaults are scale 1, age 0 and no owner or manager, so a fresh summon has its
            // original size and no owner until setSummoner or setOwnerId runs.
            this.f_19804_.m_135372_(SCALE, 1.0f);
            this.f_19804_.m_135372_(AGE, 0);
            this.f_19804_.m_135372_(OWNER_UNIQUE_ID, Optional.empty());
            this.f_19804_.m_135372_(DOJUTSU_MANAGER_ID, Optional.empty());
        }

        public void setScale(float scale) {
            // Writes the synced scale first, so postScaleFixup reads the new value through
            // m_6134_.
            this.f_19804_.m_135381_(SCALE, scale);
            this.postScaleFixup();
        }

        public float m_6134_() {
            return this.f_19804_.m_135370_(SCALE).floatValue();
        }

        protected void setOGSize(float width, float height) {
            this.ogWidth = width;
            this.ogHeight = height;
            this.m_6210_();
        }

        public EntityDimensions m_6972_(Pose pose) {
            // The pose is ignored, so with ogWidth 1.0, ogHeight 1.0 and scale 4 the result is 4
            // by 4 in every pose.
            float scale = this.m_6134_();
            return EntityDimensions.m_20395_(this.ogWidth * scale, this.ogHeight * scale);
        }

        protected void postScaleFixup() {
            this.m_6210_();
            // For example, ogHeight 1.5 at scale 4 gives a height of 6, which passes 4.0 to
            // m_274367_; heights of 2 or less leave it untouched.
            float height = this.ogHeight * this.m_6134_();
            if (height > 2.0f) {
                this.m_274367_(height - 2.0f);
            }
            // Sets health to the m_21233_ value after every rescale, which is why m_7378_ saves
            // health before calling setScale and restores it afterwards.
            this.m_21153_(this.m_21233_());
        }

        public void m_7350_(EntityDataAccessor<?> key) {
            super.m_7350_(key);
            // Re-runs m_6210_ whenever the synced scale changes, so the client hitbox follows a
            // scale set on the server.
            if (SCALE.equals(key)) {
                this.m_6210_();
            }
        }

        private void setAge(int age) {
            this.f_19804_.m_135381_(AGE, age);
            this.ageTicks = age;
        }

        public int getAge() {
            // When m_5776_ is true the synced AGE is read, otherwise the ageTicks field is used.
            return this.m_9236_().m_5776_() ? this.f_19804_.m_135370_(AGE) : this.ageTicks;
        }

        @Nullable
        public UUID getOwnerId() {
            return this.f_19804_.m_135370_(OWNER_UNIQUE_ID).orElse(null);
        }

        public void setOwnerId(@Nullable UUID uuid) {
            this.f_19804_.m_135381_(OWNER_UNIQUE_ID, Optional.ofNullable(uuid));
        }

        public boolean hasSummoner() {
            return this.getOwnerId() != null;
        }

        public void setSummoner(LivingEntity player) {
            this.setOwnerId(player.m_20148_());
        }

        public Optional<UUID> getDojutsuManagerId() {
            return this.f_19804_.m_135370_(DOJUTSU_MANAGER_ID);
        }

        public void setDojutsuManagerId(@Nullable UUID managerId) {
            this.f_19804_.m_135381_(DOJUTSU_MANAGER_ID, Optional.ofNullable(managerId));
        }

        @Nullable
        public LivingEntity getSummoner() {
            // Returns null when no owner id is stored, or when ProcedureUtils cannot resolve the
            // UUID to a LivingEntity.
            UUID uuid = this.getOwnerId();
            if (uuid == null) {
                return null;
            }
            Entity entity = ProcedureUtils.getEntityFromUUID(this.m_9236_(), uuid);
            return entity instanceof LivingEntity living ? living : null;
        }

        public boolean isSummoner(Entity entityIn) {
            // With no owner the comparison is against null, so it returns false for every entity.
            return entityIn.m_20148_().equals(this.getOwnerId());
        }

        public boolean m_7307_(Entity entityIn) {
            // Counts the summoner as an ally as well as whatever the superclass treats as allied,
            // and the targeting and damage checks below rely on this.
            return this.isSummoner(entityIn) || super.m_7307_(entityIn);
        }

        @Nullable
        public AttributeInstance m_21051_(Attribute attribute) {
            // Requests for Attributes.f_22276_ return the ProcedureUtils.MAXHEALTH instance when
            // the mob has one, and otherwise fall back to the requested attribute.
            if (attribute == Attributes.f_22276_) {
                AttributeInstance modded = super.m_21051_(ProcedureUtils.MAXHEALTH);
                if (modded != null) {
                    return modded;
                }
            }
            return super.m_21051_(attribute);
        }

        protected boolean m_8028_() {
            return false;
        }

        /**
         * Always returns false whatever the distance to players, so lifetime is governed only by
         * the checks in m_8119_.
         */
        public boolean m_6785_(double distanceToClosestPlayer) {
            return false;
        }

        @Nullable
        protected ResourceLocation m_7582_() {
            return null;
        }

        protected void m_8024_() {
            super.m_8024_();
            LivingEntity current = this.m_5448_();
            // A target that is no longer alive, or that has become allied (for example the
            // summoner), is dropped before a new one is chosen.
            if (current != null && (!current.m_6084_() || this.m_7307_(current))) {
                this.m_6710_(null);
                current = null;
            }
            // While m_20160_ is true no target is picked for the owner.
            if (this.m_20160_()) {
                return;
            }
            LivingEntity owner = this.getSummoner();
            if (owner == null || !owner.m_6084_()) {
                return;
            }
            LivingEntity target = this.findSummonerThreat(owner);
            if (target != null) {
                this.m_6710_(target);
            }
        }

        @Nullable
        protected LivingEntity findSummonerThreat(LivingEntity owner) {
            // Candidates are tried in order: the owner's m_21214_ entity, then its m_21188_
            // entity, then a search for nearby mobs.
            LivingEntity target = owner.m_21214_();
            if (this.isValidSummonTarget(target)) {
                return target;
            }
            target = owner.m_21188_();
            if (this.isValidSummonTarget(target)) {
                return target;
            }
            // The search reaches at least 12 blocks horizontally and 6 vertically; with an
            // f_22277_ value of 16 the owner's box grows by 16, 6 and 16.
            double range = Math.max(12.0, this.m_21133_(Attributes.f_22277_));
            AABB box = owner.m_20191_().m_82377_(range, 6.0, range);
            List<Mob> mobs = this.m_9236_().m_6443_(Mob.class, box, mob -> {
                LivingEntity mobTarget = mob.m_5448_();
                // Only mobs whose current target is the owner or this summon qualify, and the
                // first entry in the returned list is chosen.
                return mobTarget != null && (mobTarget.equals(owner) || mobTarget.equals(this)) && this.isValidSummonTarget(mob);
            });
            return mobs.isEmpty() ? null : mobs.get(0);
        }

        protected boolean isValidSummonTarget(@Nullable LivingEntity target) {
            // Rejects null, dead, self and allied entities, and players for whom m_7500_ or
            // m_5833_ is true.
            return target != null && target.m_6084_() && !target.equals(this) && !this.m_7307_(target)
                    && !(target instanceof Player player && (player.m_7500_() || player.m_5833_()));
        }

        protected boolean m_7341_(Entity vehicle) {
            // Lets this mob ride only its own summoner, and only when canSitOnShoulder is true.
            return this.canSitOnShoulder() && vehicle instanceof Player player && this.isSummoner(player);
        }

        public boolean canSitOnShoulder() {
            return false;
        }

        @Nullable
        public LivingEntity m_6688_() {
            // The first passenger is the controlling one, and only if it is a LivingEntity; a
            // non-living first passenger gives null.
            Entity first = this.m_20197_().isEmpty() ? null : this.m_20197_().get(0);
            return first instanceof LivingEntity living ? living : null;
        }

        protected InteractionResult m_6071_(Player player, InteractionHand hand) {
            // Only the summoner on the server gets special handling; every other interaction falls
            // through to the superclass.
            if (!this.m_9236_().m_5776_() && this.isSummoner(player)) {
                if (this.canSitOnShoulder()) {
                    boolean ok = this.m_7998_(player, true);
                    return ok ? InteractionResult.SUCCESS : InteractionResult.PASS;
                }
                // Large summons (scale 4 or more) with no riders let the summoner mount them, and
                // m_7310_ below approves the rider.
                if (this.m_6134_() >= 4.0f && this.m_20197_().isEmpty()) {
                    boolean ok = player.m_20329_(this);
                    return ok ? InteractionResult.SUCCESS : InteractionResult.PASS;
                }
            }
            return super.m_6071_(player, hand);
        }

        protected boolean m_7310_(Entity passenger) {
            LivingEntity owner = this.getSummoner();
            // Accepts one passenger at a time, on a summon of scale 4 or more with a resolvable
            // owner, and only when that passenger is the owner or allied with it in either
            // direction.
            return this.m_6134_() >= 4.0f && this.m_20197_().isEmpty() && owner != null
                    && (passenger.equals(owner) || passenger.m_7307_(owner) || owner.m_7307_(passenger));
        }

        public void m_6034_(double x, double y, double z) {
            Entity vehicle = this.m_20202_();
            if (vehicle instanceof Player player && this.canSitOnShoulder()) {
                int index = player.m_20197_().indexOf(this);
                if (index >= 0) {
                    // first passenger sits on one shoulder, the rest on the other
                    double side = index == 0 ? 0.4 : -0.4;
                    // The offset is rotated by the player's f_20883_ angle, converted from degrees
                    // to radians, and then added to the player's position; a player 1.8 tall gives
                    // a vertical offset of 1.296.
                    Vec3 shoulder = new Vec3(side, player.m_20206_() * 0.72, 0.0)
                            .m_82524_(-player.f_20883_ * ((float) Math.PI / 180))
                            .m_82549_(player.m_20182_());
                    x = shoulder.f_82479_;
                    y = shoulder.f_82480_;
                    z = shoulder.f_82481_;
                }
            }
            super.m_6034_(x, y, z);
        }

        public boolean m_6469_(DamageSource source, float amount) {
            Entity attacker = source.m_7639_();
            Entity direct = source.m_7640_();
            // Both the causing entity and the direct entity are checked, so a projectile fired by
            // the summoner or an ally also deals no damage.
            if (this.isFriendlyDamage(attacker) || this.isFriendlyDamage(direct)) {
                return false;
            }
            return super.m_6469_(source, amount);
        }

        private boolean isFriendlyDamage(@Nullable Entity entity) {
            return entity != null && (this.isSummoner(entity) || this.m_7307_(entity));
        }

        public boolean m_6094_() {
            // Summons of scale 4 or more report false here even when the superclass would allow
            // it.
            return super.m_6094_() && this.m_6134_() < 4.0f;
        }

        public void m_7334_(Entity entity) {
            // large summons only nudge smaller entities gently instead of being pushed back
            if (!(this.m_6134_() < 4.0f)
                    && (!(entity.m_20206_() >= this.m_20206_() * 0.9f)
                            || !(entity.m_20205_() >= this.m_20205_() * 0.9f))) {
                // Nothing is applied when m_20365_ holds, when the other entity's f_19794_ flag is
                // set, or when m_20160_ is true for it.
                if (this.m_20365_(entity) || entity.f_19794_ || entity.m_20160_()) {
                    return;
                }
                double dx = entity.m_20185_() - this.m_20185_();
                double dz = entity.m_20189_() - this.m_20189_();
                double dist = Mth.m_14005_(dx, dz);
                // Below 0.01 the entities are too close together to give a push direction.
                if (dist < 0.01) {
                    return;
                }
                dist = Math.sqrt(dist);
                dx /= dist;
                dz /= dist;
                // For example, with dist 2 after the square root, dx 2 normalises to 1, factor is
                // 0.5 and the x push is 0.025; there is no vertical push, and this mob itself does
                // not move.
                double factor = Math.min(1.0, 1.0 / dist);
                entity.m_5997_(dx * factor * 0.05, 0.0, dz * factor * 0.05);
            } else {
                super.m_7334_(entity);
            }
        }

        public boolean m_7327_(Entity entityIn) {
            LivingEntity owner = this.getSummoner();
            // Damage is credited to the owner when one resolves, otherwise to this mob, before
            // ProcedureUtils.attackEntityAsMob applies it.
            DamageSource src = owner != null ? this.m_269291_().m_269333_(owner) : this.m_269291_().m_269333_(this);
            return ProcedureUtils.attackEntityAsMob(this, entityIn, src);
        }

        public boolean couldBreakBlocks() {
            // Returns false here, so the block-breaking step in m_6478_ only runs in subclasses
            // that return true.
            return false;
        }

        protected static boolean isBreakable(BlockState state) {
            // A block is breakable when it carries any listed tag or is a bush, glass or cactus
            // block.
            return state.m_204336_(BlockTags.f_13035_)
                    || state.m_204336_(BlockTags.f_13106_)
                    || state.m_204336_(BlockTags.f_13041_)
                    || state.m_204336_(BlockTags.f_13104_)
                    || state.m_204336_(BlockTags.f_13073_)
                    || state.m_204336_(BlockTags.f_278411_)
                    || state.m_60734_() instanceof BushBlock
                    || state.m_60734_() instanceof GlassBlock
                    || state.m_60734_() instanceof CactusBlock;
        }

        public void m_6478_(MoverType type, Vec3 movement) {
            if (this.couldBreakBlocks() && !this.m_9236_().m_5776_()) {
                // The box is the hitbox inflated by 0.5 and stretched along this tick's movement,
                // so blocks ahead are destroyed before super moves the mob into them.
                AABB box = this.m_20191_().m_82400_(0.5).m_82363_(movement.f_82479_, movement.f_82480_, movement.f_82481_);
                for (BlockPos pos : ProcedureUtils.getNonAirBlocks(this.m_9236_(), box, true)) {
                    if (Base.isBreakable(this.m_9236_().m_8055_(pos))) {
                        // Each block broken has a 30% chance of passing true to m_46961_.
                        this.m_9236_().m_46961_(pos, this.f_19796_.m_188501_() < 0.3f);
                    }
                }
            }
            super.m_6478_(type, movement);
        }

        public void m_142687_(Entity.RemovalReason reason) {
            // Effects and the manager notification run only on the server, and only when m_146965_
            // is true for the removal reason.
            if (!this.m_9236_().m_5776_() && reason.m_146965_()) {
                if (this.getDojutsuManagerId().isPresent()) {
                    ProcedureAnimalPath.onSummonRemoved(this);
                }
                // The sound is skipped when quavivel:poof is not registered.
                SoundEvent poof = ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("quavivel", "poof"));
                if (poof != null) {
                    this.m_5496_(poof, 2.0f, 1.0f);
                }
                // Smoke lifetime is 15 plus the scale times 5 (truncated) plus a random 0 to 15,
                // so scale 2 gives between 25 and 40.
                int life = 15 + (int) (this.m_6134_() * 5.0f) + this.f_19796_.m_188503_(16);
                Particles.spawnParticle(this.m_9236_(), Particles.Types.SMOKE, this.m_20185_(),
                        this.m_20186_() + this.m_20206_() / 2.0f, this.m_20189_(),
                        300, this.m_20205_() * 0.5, this.m_20206_() * 0.3, this.m_20205_() * 0.5,
                        0.0, 0.0, 0.0, new int[]{-788529153, life});
            }
            // The superclass removal always runs, whatever the side or reason.
            super.m_142687_(reason);
        }

        public void m_8119_() {
            super.m_8119_();
            // Age is read before the checks, so the lifespan test compares the value from before
            // this tick's increment.
            int age = this.getAge();
            if (!this.m_9236_().m_5776_()) {
                LivingEntity owner = this.getSummoner();
                if (this.getDojutsuManagerId().isPresent()) {
                    if (owner == null) {
                        // A managed summon whose owner stays unresolved for more than 200
                        // consecutive ticks is discarded.
                        if (++this.missingDojutsuOwnerTicks > 200) {
                            this.m_146870_();
                        }
                    } else {
                        this.missingDojutsuOwnerTicks = 0;
                        if (owner instanceof Player player
                                && !ProcedureAnimalPath.isBoundToActiveRinnegan(player, this)) {
                            ProcedureAnimalPath.suspendRuntime(this);
                            this.m_146870_();
                            return;
                        }
                    }
                }
                // Discarding does not stop the tick, so several of these checks can fire in the
                // same tick.
                if (owner != null && owner.m_21223_() <= 0.0f) {
                    this.m_146870_();
                }
                if (this instanceof Enemy && this.m_9236_().m_46791_() == Difficulty.PEACEFUL) {
                    this.m_146870_();
                }
                if (age > this.lifeSpan) {
                    this.m_146870_();
                }
            }
            // The age advances on both sides every tick, except after the unbound-owner return
            // above.
            this.setAge(age + 1);
        }

        public void m_7378_(CompoundTag compound) {
            super.m_7378_(compound);
            this.setAge(compound.m_128451_("ageTicks"));
            this.lifeSpan = compound.m_128451_("lifeSpan");
            // Health is captured before setScale, because postScaleFixup resets it, and is
            // restored right after.
            float savedHealth = this.m_21223_();
            this.setScale(compound.m_128457_("scale"));
            this.m_21153_(savedHealth);
            String ownerUuid = compound.m_128461_("OwnerUUID");
            // An empty string means no owner; a non-empty string that is not a valid UUID makes
            // UUID.fromString throw IllegalArgumentException.
            if (!ownerUuid.isEmpty()) {
                this.setOwnerId(UUID.fromString(ownerUuid));
            }
            // An absent manager id is set to empty rather than leaving any earlier value in place.
            this.setDojutsuManagerId(compound.m_128403_("DojutsuManagerId")
                    ? compound.m_128342_("DojutsuManagerId") : null);
        }

        public void m_7380_(CompoundTag compound) {
            super.m_7380_(compound);
            compound.m_128405_("ageTicks", this.getAge());
            compound.m_128405_("lifeSpan", this.lifeSpan);
            compound.m_128350_("scale", this.m_6134_());
            // An unowned summon writes an empty string, which m_7378_ treats as no owner.
            compound.m_128359_("OwnerUUID", this.getOwnerId() == null ? "" : this.getOwnerId().toString());
            // The manager id is written only when present, matching the presence check in m_7378_.
            this.getDojutsuManagerId().ifPresent(uuid -> compound.m_128362_("DojutsuManagerId", uuid));
        }
    }

    /**
     * A random stroll goal that runs only for summons with no resolvable owner; owned summons stay
     * under the owner-driven targeting.
     */
    public static class WanderGoal extends WaterAvoidingRandomStrollGoal {
        protected final Base baseEntity;

        public WanderGoal(Base creatureIn, double speedIn) {
            // Defaults the stroll probability to 0.001.
            this(creatureIn, speedIn, 0.001f);
        }

        public WanderGoal(Base creatureIn, double speedIn, float probability) {
            super(creatureIn, speedIn, probability);
            this.baseEntity = creatureIn;
        }

        public boolean m_8036_() {
            // getSummoner also returns null when an owner id is stored but the entity cannot be
            // resolved, so a summon whose owner is gone from the level wanders as well.
            return this.baseEntity.getSummoner() == null && super.m_8036_();
        }
    }
}
