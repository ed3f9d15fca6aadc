/*
 * Provides summoned clone mobs that copy a living summoner, treat it as an ally, and stay near it.
 * _Base keeps the summoner as a synched entity id plus an optional UUID. getSummoner resolves the
 * entity by id first and falls back to a server-side UUID lookup. That one method feeds the ally
 * checks, target picking in defendSummoner, the self-removal in m_8119_ when the summoner is gone,
 * and the XP handover to a player summoner in m_142687_. AIFollowSummoner reaches the summoner
 * through the same method and, when no path can be made, moves the clone to a point stopDistance
 * from it.
 */
package net.quavivel.entity;

import java.util.EnumSet;
import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.quavivel.item.ItemJutsu;
import net.quavivel.procedure.ProcedureUtils;

public class EntityClone
{
    public static abstract class _Base extends PathfinderMob implements ItemJutsu.IJutsu
    {
        /**
         * These synched keys are registered against _Base.class, so every subclass shares them.
         * m_8097_ gives them the defaults -1, empty and 1.0, which together mean "no summoner yet"
         * and normal size.
         */
        private static final EntityDataAccessor<Integer> SUMMONER_ID = SynchedEntityData.m_135353_(_Base.class, EntityDataSerializers.f_135028_);
        private static final EntityDataAccessor<Optional<UUID>> SUMMONER_UUID = SynchedEntityData.m_135353_(_Base.class, EntityDataSerializers.f_135041_);
        private static final EntityDataAccessor<Float> MODEL_SCALE = SynchedEntityData.m_135353_(_Base.class, EntityDataSerializers.f_135029_);

        /**
         * Points handed to a player summoner in m_142687_, and only when the total is above zero.
         */
        private int collectedXPPoints;

        /**
         * Gate read by defendSummoner; setting it false stops the clone from adopting the
         * summoner's targets.
         */
        protected boolean shouldDefendSummoner = true;

        protected _Base(EntityType<? extends _Base> type, Level level)
        {
            super(type, level);

            this.m_21553_(false);
            this.m_21530_();

            this.f_21364_ = 0;
        }

        protected _Base(EntityType<? extends _Base> type, LivingEntity summoner)
        {
            this(type, summoner.m_9236_());
            // The summoner is bound before anything is copied from it, so getSummoner can resolve
            // as soon as construction finishes.
            this.setSummoner(summoner);
            this.m_6593_(Component.m_237113_(summoner.m_7755_().getString()));
            this.m_21559_(summoner.m_5737_() == HumanoidArm.LEFT);
            // Every EquipmentSlot is copied from the summoner's stack via m_41777_, so the clone
            // starts with the same gear layout.
            for (EquipmentSlot slot : EquipmentSlot.values())
            {
                this.m_8061_(slot, summoner.m_6844_(slot).m_41777_());
            }
            this.m_20359_(summoner);
            this.f_20883_ = summoner.f_20883_;
            this.f_20884_ = summoner.f_20884_;
            this.f_20885_ = summoner.f_20885_;
            this.f_20886_ = summoner.f_20886_;
        }

        public static AttributeSupplier.Builder createAttributes()
        {
            return PathfinderMob.m_21552_()
                    .m_22268_(Attributes.f_22278_, 0.0D)
                    .m_22268_(Attributes.f_22279_, 0.5D)
                    .m_22268_(Attributes.f_22276_, 20.0D)
                    .m_22268_(Attributes.f_22281_, 3.0D)
                    .m_22268_(Attributes.f_22277_, 32D);
        }

        @Override
        protected void m_8097_()
        {
            super.m_8097_();
            this.f_19804_.m_135372_(SUMMONER_ID, -1);
            this.f_19804_.m_135372_(SUMMONER_UUID, Optional.empty());
            f_19804_.m_135372_(MODEL_SCALE, 1.0f);
        }

        @Override
        protected void m_8099_()
        {
            this.f_21346_.m_25352_(1, new HurtByTargetGoal(this));
            this.f_21345_.m_25352_(0, new FloatGoal(this));
            // Lower numbers take precedence, so melee at 1 outranks following the summoner at 4. A
            // clone with a target fights instead of walking back.
            this.f_21345_.m_25352_(1, new MeleeAttackGoal(this, 1.25d, true));
            this.f_21345_.m_25352_(4, new AIFollowSummoner(this, 1.0d, 3f));
            this.f_21345_.m_25352_(5, new LookAtPlayerGoal(this, Player.class, 8.0F));
            this.f_21345_.m_25352_(6, new RandomLookAroundGoal(this));
        }

        @Override
        public ItemJutsu.JutsuEnum.Type getJutsuType()
        {
            return ItemJutsu.JutsuEnum.Type.NINJUTSU;
        }

        @Nullable
        public LivingEntity getSummoner()
        {
            // The cheap id lookup is tried first. Its result is accepted only when no UUID is
            // stored or the UUIDs match, which rejects an id that now resolves to a different
            // entity.
            Entity entity = this.m_9236_().m_6815_(this.f_19804_.m_135370_(SUMMONER_ID));
            Optional<UUID> uuid = this.f_19804_.m_135370_(SUMMONER_UUID);
            if (entity instanceof LivingEntity && (!uuid.isPresent() || uuid.get().equals(entity.m_20148_())))
            {
                return (LivingEntity) entity;
            }
            else
            {
                // The UUID fallback exists only on a ServerLevel. Elsewhere, a missing or
                // mismatched entity yields null.
                if (uuid.isPresent() && this.m_9236_() instanceof ServerLevel)
                {
                    entity = ((ServerLevel) this.m_9236_()).m_8791_(uuid.get());
                    return entity instanceof LivingEntity ? (LivingEntity) entity : null;
                }
                else
                {
                    return null;
                }
            }
        }

        public Optional<UUID> getSummonerUuid()
        {
            return this.f_19804_.m_135370_(SUMMONER_UUID);
        }

        protected void setSummoner(LivingEntity entity)
        {
            // Both keys are written. The id serves fast lookups, while the UUID is what m_7380_
            // always saves.
            this.f_19804_.m_135381_(SUMMONER_ID, entity.m_19879_());
            this.f_19804_.m_135381_(SUMMONER_UUID, Optional.of(entity.m_20148_()));
        }

        @Override
        public float m_6134_()
        {
            return this.f_19804_.m_135370_(MODEL_SCALE);
        }

        public void setScale(float scale)
        {
            this.f_19804_.m_135381_(MODEL_SCALE, scale);
            this.m_6210_();
        }

        protected boolean sameSummoner(_Base entity)
        {
            LivingEntity summoner = this.getSummoner();

            // A null summoner never matches, so two clones with unresolved summoners are not
            // treated as siblings.
            return summoner != null && summoner.equals(entity.getSummoner());
        }

        @Override
        public boolean m_7307_(Entity target)
        {
            LivingEntity summoner = this.getSummoner();

            // Allies are the summoner, any clone sharing it, and whatever the superclass accepts.
            // m_6779_, m_6469_ and defendSummoner all depend on this check.
            return target.equals(summoner)
                    || (target instanceof _Base && sameSummoner((_Base) target))
                    || super.m_7307_(target);
        }

        @Override
        public boolean m_6779_(LivingEntity target)
        {
            // The ally check comes first, so the summoner or a sibling clone is rejected whatever
            // the superclass allows.
            return !this.m_7307_(target) && super.m_6779_(target);
        }

        @Override
        public MobType m_6336_()
        {
            return MobType.f_21640_;
        }

        @Override
        public int m_213860_()
        {
            return 0;
        }

        @Override
        public boolean m_6785_(double distanceToClosestPlayer)
        {
            return false;
        }

        @Override
        public boolean m_7327_(Entity entity)
        {
            return ProcedureUtils.attackEntityAsMob(this, entity);
        }

        @Override
        public boolean m_6469_(DamageSource source, float damage)
        {
            Entity source1 = source.m_7639_();
            // A hit whose m_7639_ is an ally (the summoner or a sibling clone) returns false
            // before any superclass damage handling.
            if (source1 instanceof LivingEntity && this.m_7307_((LivingEntity) source1))
            {
                return false;
            }

            return super.m_6469_(source, damage);
        }

        protected void defendSummoner()
        {
            // Target preference runs in this order: the summoner's own target if it is a Mob, then
            // m_21214_, then m_21188_. The first non-null candidate is kept even if it then fails
            // the checks below. For example, a player summoner skips straight to m_21214_.
            if (!m_21525_()
                    && this.shouldDefendSummoner)
            {
                LivingEntity summoner = this.getSummoner();

                if (summoner == null)
                {
                    return;
                }

                LivingEntity target = null;

                if (summoner instanceof Mob)
                {
                    target = ((Mob) summoner).m_5448_();
                }

                if (target == null)
                {
                    target = summoner.m_21214_();
                }

                if (target == null)
                {
                    target = summoner.m_21188_();
                }

                if (target != null
                        && target.m_6084_()
                        && !this.m_7307_(target)
                        && this.m_6779_(target))
                {
                    m_6710_(target);
                }
                else if (m_5448_() != null && !m_5448_().m_6084_())
                {
                    m_6710_(null);
                }
            }
        }

        @Override
        protected void m_8024_()
        {
            // Runs before super.m_8024_, so a newly chosen target is already set for the rest of
            // the step.
            this.defendSummoner();

            super.m_8024_();
        }

        @Override
        public void m_8119_()
        {
            // The client side only runs the superclass; summoner checks and self-removal are
            // server-only.
            if (this.m_9236_().m_5776_())
            {
                super.m_8119_();
                return;
            }

            LivingEntity summoner = this.getSummoner();
            // The clone removes itself when the summoner can't be resolved, is not m_6084_, or
            // m_5803_ reports true. This is what ties the clone's existence to its summoner.
            if (summoner == null || !summoner.m_6084_() || summoner.m_5803_())
            {
                this.m_146870_();
                return;
            }

            // This fires when f_19797_ is 1, 201, 401 and so on. The duration of 202 is two more
            // than the 200 period, so each application overlaps the next.
            if (this.f_19797_ % 200 == 1)
            {
                this.m_7292_(new MobEffectInstance(MobEffects.f_19591_, 202, 1, false, false));
            }

            super.m_8119_();
        }

        @Override
        public void m_142687_(Entity.RemovalReason reason)
        {
            // XP passes on only on the server, only with points collected, and only to a Player
            // summoner. In every other case the points go nowhere.
            if (!this.m_9236_().m_5776_() && this.collectedXPPoints > 0)
            {
                LivingEntity summoner = this.getSummoner();
                if (summoner instanceof Player)
                {
                    ((Player) summoner).m_6756_(this.collectedXPPoints);
                }
            }

            super.m_142687_(reason);
        }

        @Override
        public void m_7378_(CompoundTag tag)
        {
            super.m_7378_(tag);
            // Each key is optional, and a missing key leaves the current synched value, so a tag
            // without summonerUuid restores only the id.
            if (tag.m_128441_("summoner"))
            {
                // A restored id may not point at the same entity after a reload. The UUID
                // comparison and fallback in getSummoner cover that case.
                this.f_19804_.m_135381_(SUMMONER_ID, tag.m_128451_("summoner"));
            }

            if (tag.m_128403_("summonerUuid"))
            {
                this.f_19804_.m_135381_(SUMMONER_UUID, Optional.of(tag.m_128342_("summonerUuid")));
            }

            if (tag.m_128441_("modelScale"))
            {
                this.f_19804_.m_135381_(MODEL_SCALE, tag.m_128457_("modelScale"));
            }
        }

        @Override
        public void m_7380_(CompoundTag tag)
        {
            super.m_7380_(tag);
            LivingEntity summoner = this.getSummoner();
            // The id is written only when the summoner resolves now. The UUID is written from
            // synched data even when the summoner can't be found, so the link survives an
            // unresolvable summoner.
            if (summoner != null)
            {
                tag.m_128405_("summoner", summoner.m_19879_());
            }

            this.f_19804_.m_135370_(SUMMONER_UUID).ifPresent(uuid -> {
                tag.m_128362_("summonerUuid", uuid);
            });

            tag.m_128350_("modelScale", this.m_6134_());
        }
    }

    public static abstract class Base extends _Base
    {
        protected Base(EntityType<? extends _Base> type, Level level)
        {
            super(type, level);
        }

        protected Base(EntityType<? extends _Base> type, LivingEntity summoner)
        {
            super(type, summoner);
        }
    }

    public static class AIFollowSummoner extends Goal
    {
        private final PathfinderMob entity;
        private final double speedModifier;
        private final float stopDistance;
        private int timeToRecalcPath;
        @Nullable
        protected LivingEntity followingEntity;

        public AIFollowSummoner(PathfinderMob entityIn, double speed, float stopRange)
        {
            this.entity = entityIn;
            this.speedModifier = speed;
            this.stopDistance = stopRange;
            // Claims MOVE and LOOK, so other goals needing those flags do not run at the same
            // time.
            this.m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
        }

        @Override
        public boolean m_8036_()
        {
            // The goal starts only with a resolvable summoner that is not a Player in m_5833_ and
            // that is at least stopDistance away. Distances compare squared: with stopDistance 3,
            // a squared distance below 9 refuses.
            LivingEntity livingentity = this.getFollowEntity();

            if (livingentity == null)
            {
                return false;
            }
            else if (livingentity instanceof Player && ((Player) livingentity).m_5833_())
            {
                return false;
            }
            else if (this.entity.m_20280_(livingentity) < (double) (this.stopDistance * this.stopDistance))
            {
                return false;
            }
            else
            {
                this.followingEntity = livingentity;
                return true;
            }
        }

        @Override
        public boolean m_8045_()
        {
            // The goal continues while navigation's m_26571_ is false and the squared distance
            // stays strictly above stopDistance squared, so a clone exactly at stopDistance stops.
            return this.followingEntity != null
                    && !this.entity.m_21573_().m_26571_()
                    && this.entity.m_20280_(followingEntity) > (double) (this.stopDistance * this.stopDistance);
        }

        @Override
        public void m_8041_()
        {
            this.followingEntity = null;
            // Dropping the reference and calling m_26573_ means no stale path keeps moving the
            // clone after the goal ends.
            this.entity.m_21573_().m_26573_();
        }

        @Override
        public void m_8037_()
        {
            if (this.followingEntity == null)
            {
                return;
            }

            this.entity.m_21563_().m_24960_(this.followingEntity, 10.0F, (float) this.entity.m_8132_());

            // timeToRecalcPath starts at 0, so the first call plans a path at once; after that it
            // replans every 10 calls.
            if (--this.timeToRecalcPath <= 0)
            {
                this.timeToRecalcPath = 10;

                // No path to the summoner: teleport next to it on the side the clone is on
                if (!this.entity.m_21573_().m_5624_(this.followingEntity, this.speedModifier))
                {
                    // This is the unit vector from the summoner toward the clone. The landing
                    // point is the summoner's position plus that vector times stopDistance. For
                    // example, a clone 10 blocks east with stopDistance 3 lands 3 blocks east of
                    // the summoner.
                    Vec3 away = this.entity.m_20182_().m_82546_(this.followingEntity.m_20182_()).m_82541_();
                    // A zero squared length means the two positions coincide, leaving no direction
                    // to offset along, so no move happens.
                    if (away.m_82556_() > 0.0D)
                    {
                        Vec3 landing = this.followingEntity.m_20182_().m_82549_(away.m_82490_((double) this.stopDistance));
                        this.entity.m_6021_(landing.f_82479_, landing.f_82480_, landing.f_82481_);
                    }
                }
            }
        }

        @Nullable
        protected LivingEntity getFollowEntity()
        {
            // Only _Base mobs have a summoner, so for any other PathfinderMob the goal never
            // starts.
            return this.entity instanceof _Base ? ((_Base) this.entity).getSummoner() : null;
        }
    }

    /**
     * The outer class only groups nested types and is never instantiated.
     */
    private EntityClone()
    {
    }
}
