/*
 * Defines a rideable giant wooden statue summoned by a senjutsu jutsu, and the arm projectiles it
 * fires. The summoner rides the first seat. A wood golem is kept in the second seat. Each second
 * the summoner pays chakra and must still have sage mode, or the statue is discarded. While
 * sitting, an attack sends a 100-arm volley. Once it stands, an attack sends one aimed heavy arm.
 * Attacks start on the client as key or click events, travel as an entity-id packet, and are
 * checked again on the server before `shootArms` runs.
 */
package net.quavivel.entity;

import java.util.List;
import java.util.Optional;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityMountEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.NetworkEvent;
import net.quavivel.Chakra;
import net.quavivel.Particles;
import net.quavivel.init.ModEntities;
import net.quavivel.init.ModItems;
import net.quavivel.init.ModSounds;
import net.quavivel.item.ItemJutsu;
import net.quavivel.item.ItemSenjutsu;
import net.quavivel.network.QuavivelNetwork;
import net.quavivel.procedure.ProcedureAoeCommand;
import net.quavivel.procedure.ProcedureUtils;

public class EntityBuddha1000 {

    /**
     * Summoned statue entity. Its sitting flag and tick counter are synced to clients. Only the
     * summoner may control it, and removal cleans up its golem passenger.
     */
    public static class EC extends EntityShieldBase implements ItemJutsu.IJutsu {

        /**
         * Synced so clients see the same sitting state. Sitting changes rider height, steering
         * speed and the attack mode chosen in `shootArms`.
         */
        private static final EntityDataAccessor<Boolean> SITTING =
                SynchedEntityData.<Boolean>m_135353_(EC.class, EntityDataSerializers.f_135035_);

        /**
         * Counts ticks on the server, is synced, and is saved as "life". Dismount throttling
         * compares `lastDismountTime` against this counter.
         */
        private static final EntityDataAccessor<Integer> TICKS_ALIVE =
                SynchedEntityData.<Integer>m_135353_(EC.class, EntityDataSerializers.f_135028_);

        /**
         * Number of ticks over which the rider offset grows to full height, and during which dust
         * and spawn sounds play.
         */
        private static final int GROW_TIME = 40;
        /**
         * Positions of non-air blocks beneath the statue. It is computed lazily on the first dust
         * tick and then reused, so particles stay on the ground the statue first appeared on.
         */
        private List<BlockPos> particleArea;
        /**
         * Chakra taken from the summoner every 20 ticks. Zero or a negative value turns off both
         * the upkeep and the sage-mode check.
         */
        private double chakraBurn;
        /**
         * Decremented every tick with no lower bound. `shootArms` refuses to fire while it is
         * above zero and resets it to 20 after firing.
         */
        private int attackCooldown;
        /**
         * Value of `getTicksAlive` when the statue last stood up. `onDismount` blocks dismounts
         * for 20 ticks after it.
         */
        private int lastDismountTime;

        /**
         * Constructor used when the entity is created from its type, for example when loading. It
         * starts with the default sitting state from the synced data.
         */
        public EC(EntityType<? extends EC> entityType, Level level) {
            super(entityType, level);
            this.f_19794_ = false;
            this.f_19811_ = true;
            this.setOwnerCanSteer(true, 0.4F);
            this.m_274367_(this.m_20206_() / 3.0F);
            this.m_6210_();
        }

        public EC(Level level) {
            this(ModEntities.BUDDHA_1000.get(), level);
        }

        /**
         * Summoning constructor. It starts seated with full health and stores the per-second
         * chakra cost. The step height is taken from the current height: with the 40-tall
         * dimensions it is 40 / 3, about 13.3 blocks.
         */
        public EC(LivingEntity shooter, double chakraBurn) {
            super(ModEntities.BUDDHA_1000.get(), shooter);
            this.f_19794_ = false;
            this.f_19811_ = true;
            this.setOwnerCanSteer(true, 0.4F);
            this.setSitting(true);
            this.m_274367_(this.m_20206_() / 3.0F);
            this.m_21153_(this.m_21233_());
            this.chakraBurn = chakraBurn;
        }

        /**
         * 20000 max health and 500 of another attribute mark this as a boss-scale summon. The
         * remaining values follow the base builder's attribute order.
         */
        public static AttributeSupplier.Builder createAttributes() {
            return m_21183_()
                    .m_22268_(Attributes.f_22276_, 20000.0)
                    .m_22268_(Attributes.f_22278_, 100.0)
                    .m_22268_(Attributes.f_22279_, 0.5)
                    .m_22268_(Attributes.f_22281_, 500.0)
                    .m_22268_(Attributes.f_22277_, 64.0);
        }

        @Override
        protected void m_8097_() {
            super.m_8097_();
            // New statues default to sitting. The summoning constructor also sets sitting
            // explicitly, so steering speed matches.
            this.f_19804_.m_135372_(SITTING, true);
            this.f_19804_.m_135372_(TICKS_ALIVE, 0);
        }

        @Override
        public ItemJutsu.JutsuEnum.Type getJutsuType() {
            return ItemJutsu.JutsuEnum.Type.SENJUTSU;
        }

        /**
         * The box is fixed at 12 wide and 40 tall for every pose. Step height, rider offset, arm
         * spawn height and particle spreads all scale from these numbers.
         */
        public EntityDimensions m_6972_(Pose pose) {
            return EntityDimensions.m_20398_(12.0F, 40.0F);
        }

        /**
         * Horizontal half-size is 18 while sitting and 8 while standing, so a seated statue covers
         * a 36 x 36 area. It runs from one block below the feet up to the top of the bounding box.
         */
        protected AABB getRiderProtectionBox() {
            double radius = this.isSitting() ? 18.0 : 8.0;
            double maxY = this.m_20186_() + this.m_20206_();
            return new AABB(
                    this.m_20185_() - radius,
                    this.m_20186_() - 1.0,
                    this.m_20189_() - radius,
                    this.m_20185_() + radius,
                    maxY,
                    this.m_20189_() + radius
            );
        }

        public boolean isSitting() {
            return this.f_19804_.m_135370_(SITTING);
        }

        /**
         * Re-applies steering speed (0.4 seated, 1.0 standing), refreshes dimensions and
         * recomputes step height. The step height is refreshed after the dimensions so it uses the
         * new height.
         */
        protected void setSitting(boolean sitting) {
            this.f_19804_.m_135381_(SITTING, sitting);
            this.setOwnerCanSteer(true, sitting ? 0.4F : 1.0F);
            this.f_19794_ = false;
            this.m_6210_();
            this.m_274367_(this.m_20206_() / 3.0F);
            // Recording the tick here starts the 20-tick window in which `onDismount` cancels
            // further dismount attempts.
            if (!sitting) {
                this.lastDismountTime = this.getTicksAlive();
            }
        }

        private void setTicksAlive(int value) {
            this.f_19804_.m_135381_(TICKS_ALIVE, value);
        }

        public int getTicksAlive() {
            return this.f_19804_.m_135370_(TICKS_ALIVE);
        }

        /**
         * The argument is the entity's tick count, not a partial tick. At tick 20 this gives 20 /
         * 40 = 0.5, and from tick 40 on it stays at 1.
         */
        public float getGrowth(float tickDelta) {
            return Math.min(tickDelta / GROW_TIME, 1.0F);
        }

        /**
         * Rider height rises with growth. For a 40-tall statue seated at tick 20: (40 - 10) * 0.5
         * + 0.35 = 15.35. Fully grown it is 30.35 seated and 40.35 standing.
         */
        public double m_6048_() {
            return (this.m_20206_() - (this.isSitting() ? 10.0 : 0.0)) * this.getGrowth((float) this.f_19797_) + 0.35;
        }

        /**
         * Allows at most two passengers: the summoner and the wood golem.
         */
        protected boolean m_7310_(Entity passenger) {
            return this.m_20197_().size() < 2;
        }

        protected void m_19956_(Entity passenger, Entity.MoveFunction callback) {
            // Seat 0 sits one block up and five blocks forward. Seat 1 sits two blocks behind. Any
            // later index would reuse the last offset because of the `Math.min`.
            Vec3[] offsets = new Vec3[]{new Vec3(0.0, 1.0, 5.0), new Vec3(0.0, 0.0, -2.0)};
            if (this.m_20363_(passenger)) {
                int i = this.m_20197_().indexOf(passenger);
                // The offset is rotated by the body yaw, converted to radians, so seats turn with
                // the statue.
                Vec3 offset = offsets[Math.min(i, offsets.length - 1)].m_82524_(-this.f_20883_ * (float) (Math.PI / 180.0));
                // Only the golem is forced to face the statue's body yaw with zero pitch. Player
                // riders keep their own view.
                if (passenger instanceof EntityWoodGolem.EC) {
                    passenger.m_146922_(this.f_20883_);
                    passenger.m_146926_(0.0F);
                    passenger.m_5618_(this.f_20883_);
                    passenger.m_5616_(this.f_20883_);
                }
                // The rider is placed at the rotated seat offset, plus the growth-scaled riding
                // height, plus the passenger's own riding offset.
                callback.m_20372_(passenger, this.m_20185_() + offset.f_82479_, this.m_20186_() + offset.f_82480_ + this.m_6048_() + passenger.m_6049_(), this.m_20189_() + offset.f_82481_);
            }
        }

        /**
         * Called with the steering rider. While seated, the statue turns toward the rider's yaw by
         * at most 2 degrees per call. While standing, it snaps to the rider's yaw at once.
         */
        protected void turnBodyAndHead(Entity controller) {
            float targetYaw = this.isSitting()
                    ? approachDegrees(this.m_146908_(), controller.m_146908_(), 2.0F)
                    : controller.m_146908_();
            this.m_146922_(targetYaw);
            this.m_146926_(0.0F);
            this.m_19915_(targetYaw, 0.0F);
            this.lockOriginalBuddhaPitch();
        }

        /**
         * Turns by the shortest way around. From 350 toward 10, the wrapped delta is +20, clamped
         * to +2, so the result is 352.
         */
        private static float approachDegrees(float current, float target, float maxTurnSpeed) {
            float delta = Mth.m_14177_(target - current);
            return current + Mth.m_14036_(delta, -maxTurnSpeed, maxTurnSpeed);
        }

        /**
         * Pitch and previous pitch are forced to zero, and body and head yaw are copied from the
         * entity's yaw. The model therefore never tilts, and head and body never drift apart.
         */
        private void lockOriginalBuddhaPitch() {
            this.m_146926_(0.0F);
            this.f_19860_ = 0.0F;
            this.f_20883_ = this.m_146908_();
            this.f_20885_ = this.m_146908_();
        }

        /**
         * Server-side order matters. The summoner check runs before growth effects, chakra upkeep
         * and the counters, so a statue without its summoner in control stops within the same
         * tick.
         */
        public void m_8119_() {
            this.f_19794_ = false;
            // Set each tick before the parent tick runs, from whether any passenger is currently
            // aboard.
            this.dieOnNoPassengers = !this.m_20160_();
            super.m_8119_();
            this.lockOriginalBuddhaPitch();
            if (!this.m_9236_().m_5776_()) {
                LivingEntity summoner = this.getSummoner();
                Entity controller = this.m_6688_();
                // Control must belong to the summoner. Any other controlling rider, or none at
                // all, discards the statue on the next server tick.
                if (controller != null && controller.equals(summoner)) {
                    // The second seat always holds a wood golem; respawn it if missing
                    List<Entity> passengers = this.m_20197_();
                    if (passengers.size() < 2 || !(passengers.get(1) instanceof EntityWoodGolem.EC)) {
                        EntityWoodGolem.EC woodMan = new EntityWoodGolem.EC(this.m_9236_());
                        woodMan.m_7678_(this.m_20185_(), this.m_20186_(), this.m_20189_(), 0.0F, 0.0F);
                        woodMan.markAsBuddhaPassenger();
                        this.m_9236_().m_7967_(woodMan);
                        woodMan.m_7998_(this, true);
                    }
                } else {
                    this.m_146870_();
                    return;
                }
            }

            // Runs on both sides for the first 41 ticks (0 to 40 inclusive). Particle sending only
            // happens on the server. Sounds are scattered across a square five times the width,
            // about 60 blocks for width 12.
            if (this.f_19797_ <= GROW_TIME) {
                this.spawnGrowthDust();
                this.m_9236_()
                        .m_6263_(
                                null,
                                this.m_20185_() + (this.f_19796_.m_188500_() - 0.5) * this.m_20205_() * 5.0,
                                this.m_20186_(),
                                this.m_20189_() + (this.f_19796_.m_188500_() - 0.5) * this.m_20205_() * 5.0,
                                ModSounds.WOODSPAWN.get(),
                                SoundSource.BLOCKS,
                                2.0F,
                                this.f_19796_.m_188501_() * 0.6F + 0.6F
                        );
            }

            // Upkeep fires at ticks 19, 39, 59 and so on, once per 20 ticks. A missing summoner, a
            // failed chakra payment or lost sage mode each discard the statue.
            if (this.chakraBurn > 0.0 && this.f_19797_ % 20 == 19) {
                LivingEntity summoner = this.getSummoner();
                // Because of short-circuiting, chakra is consumed before sage mode is checked, so
                // a payment is still taken on the tick that sage mode turns out to be off.
                if (summoner == null || !Chakra.pathway(summoner).consume(this.chakraBurn) || !this.isSageModeActive(summoner)) {
                    this.m_146870_();
                    return;
                }
            }

            // Both counters advance only when the statue was not discarded earlier in this tick.
            this.attackCooldown--;
            this.setTicksAlive(this.getTicksAlive() + 1);
        }

        /**
         * Sends block-break style particles from each recorded ground block whose space above is
         * empty, ten particles per block.
         */
        private void spawnGrowthDust() {
            // The area is the bounding box shifted down by half the height, so for a 40-tall
            // statue it reaches 20 blocks below the feet.
            if (this.particleArea == null) {
                this.particleArea = ProcedureUtils.getNonAirBlocks(
                        this.m_9236_(),
                        this.m_20191_().m_82386_(0.0, -0.5 * this.m_20206_(), 0.0)
                );
            }
            // The area is cached before this side check, so the client also fills it, but only a
            // server level sends particles.
            if (!(this.m_9236_() instanceof ServerLevel level)) {
                return;
            }
            if (this.particleArea != null) {
                for (BlockPos pos : this.particleArea) {
                    BlockState block = this.m_9236_().m_8055_(pos);
                    if (block.m_280555_() && this.m_9236_().m_46859_(pos.m_7494_())) {
                        level.m_8767_(
                                new BlockParticleOption(ParticleTypes.f_123794_, block),
                                pos.m_123341_() + 0.5,
                                pos.m_123342_() + 1.0,
                                pos.m_123343_() + 0.5,
                                10,
                                0.15,
                                0.15,
                                0.15,
                                0.0
                        );
                    }
                }
            }
        }

        /**
         * Only players can hold sage mode. Any other living summoner counts as inactive, which
         * ends the statue at the next upkeep tick when chakra burn is positive.
         */
        private boolean isSageModeActive(LivingEntity entity) {
            if (entity instanceof Player player) {
                ItemStack item = ProcedureUtils.getMatchingItemStack(player, ModItems.SENJUTSU.get());
                return item != null && ItemSenjutsu.isSageModeActivated(item);
            } else {
                return false;
            }
        }

        /**
         * Server only, and gated by `attackCooldown`. Every successful call, seated or standing,
         * sets a 20-tick cooldown, so extra requests from held keys are ignored in between.
         */
        public void shootArms() {
            if (this.attackCooldown > 0 || this.m_9236_().m_5776_()) {
                return;
            }
            LivingEntity summoner = this.getSummoner();
            if (summoner == null) {
                return;
            }
            // Seated volley: 100 arms, each dealing 100 damage. Each is launched along the
            // summoner's look direction from a random point in a fan around the statue.
            if (this.isSitting()) {
                Vec3 look = summoner.m_20154_();
                for (int i = 0; i < 100; i++) {
                    // A random roll within plus or minus 0.6 pi (about 108 degrees) spreads the
                    // arms sideways and up around the body.
                    double roll = (this.f_19796_.m_188501_() - 0.5F) * Math.PI * 1.2;
                    // Rolling (0, 1, 0.1) by pi/2 gives (-1, 0, 0.1). The fan is then turned by
                    // body yaw and scaled to 1.5 to 4.5 widths, which is 18 to 54 blocks for width
                    // 12.
                    Vec3 offset = rotateRoll(new Vec3(0.0, 1.0, 0.1), roll)
                            .m_82524_(-this.f_20883_ * (float) (Math.PI / 180.0))
                            .m_82490_((this.f_19796_.m_188500_() * 3.0 + 1.5) * this.m_20205_());
                    // Arms start at 0.625 of the height, 25 blocks up for a 40-tall statue, and
                    // are then pushed out by the fan offset.
                    Vec3 spawnPos = new Vec3(this.m_20185_(), this.m_20186_() + 0.625 * this.m_20206_(), this.m_20189_()).m_82549_(offset);
                    EntityArm arm = new EntityArm(this, spawnPos.f_82479_, spawnPos.f_82480_, spawnPos.f_82481_, 100.0F);
                    arm.shoot(look.f_82479_, look.f_82480_, look.f_82481_, 1.15F, 0.0F, true);
                    this.m_9236_().m_7967_(arm);
                }
            } else {
                // Standing attack: a single non-growing arm dealing 500 damage. It starts one
                // width ahead along the statue's look direction and at the same 0.625 height.
                Vec3 spawnPos = this.m_20154_().m_82490_(this.m_20205_())
                        .m_82520_(this.m_20185_(), this.m_20186_() + 0.625 * this.m_20206_(), this.m_20189_());
                // The aim comes from the summoner's eyes rather than the statue, so the arm flies
                // from the statue's chest toward what the rider is looking at.
                Vec3 target = getCleanSmallArmTarget(summoner, 64.0);
                Vec3 velocity = target.m_82546_(spawnPos);
                // If the target is practically the spawn point (squared length below 0.0001), the
                // arm instead follows the summoner's view scaled to 64, so it never gets a zero
                // direction.
                if (velocity.m_82556_() < 1.0E-4) {
                    velocity = summoner.m_20252_(1.0F).m_82541_().m_82490_(64.0);
                }
                EntityArm arm = new EntityArm(this, spawnPos.f_82479_, spawnPos.f_82480_, spawnPos.f_82481_, 500.0F);
                arm.shoot(velocity.f_82479_, velocity.f_82480_, velocity.f_82481_, 1.5F, 0.0F, true);
                arm.setGrow(false);
                this.m_9236_().m_7967_(arm);
            }

            this.attackCooldown = 20;
        }

        /**
         * Returns the nearest point along the summoner's view, up to `range`. It starts from the
         * block hit, or the ray end on a miss, and then takes any closer entity it finds.
         * Distances are compared squared, so a miss at range 64 starts from 4096.
         */
        private Vec3 getCleanSmallArmTarget(LivingEntity summoner, double range) {
            Vec3 eye = summoner.m_20299_(1.0F);
            Vec3 look = summoner.m_20252_(1.0F).m_82541_();
            // A zero-length view vector falls back to the statue's own look direction, so the ray
            // end stays well defined.
            if (look.m_82556_() < 1.0E-7) {
                look = this.m_20154_().m_82541_();
            }
            Vec3 end = eye.m_82549_(look.m_82490_(range));

            net.minecraft.world.phys.HitResult blockHit = ProcedureUtils.objectEntityLookingAt(summoner, range, false);
            Vec3 bestPoint = blockHit.m_6662_() == net.minecraft.world.phys.HitResult.Type.MISS ? end : blockHit.m_82450_();
            double bestDistance = blockHit.m_6662_() == net.minecraft.world.phys.HitResult.Type.MISS
                    ? range * range
                    : eye.m_82557_(blockHit.m_82450_());

            // Pick the closest entity along the look ray, skipping the buddha, its riders and its own arms
            AABB searchBox = summoner.m_20191_()
                    .m_82369_(look.m_82490_(range))
                    .m_82400_(1.0);
            // The search box is the summoner's box swept along the whole ray and grown by 1. Only
            // pickable entities that are not filtered out by `shouldIgnoreSmallArmAimEntity` are
            // tested.
            for (Entity target : this.m_9236_().m_6249_(summoner, searchBox, entity -> entity.m_6087_() && !shouldIgnoreSmallArmAimEntity(entity))) {
                // Each candidate's box is grown by 0.3 before clipping against the eye-to-end
                // segment, so slightly near misses still count as targets.
                Optional<Vec3> hit = target.m_20191_().m_82400_(0.3).m_82371_(eye, end);
                if (!hit.isPresent()) {
                    continue;
                }
                double distance = eye.m_82557_(hit.get());
                // The strict less-than means an entity exactly as far as the block hit does not
                // replace it.
                if (distance < bestDistance) {
                    bestDistance = distance;
                    bestPoint = hit.get();
                }
            }

            return bestPoint;
        }

        /**
         * Excludes the statue, the summoner, anything riding the statue directly or through a
         * vehicle chain, and arms this statue fired, so aim never locks onto its own group.
         */
        private boolean shouldIgnoreSmallArmAimEntity(Entity target) {
            LivingEntity summoner = this.getSummoner();
            return target == this
                    || target == summoner
                    || target.m_20202_() == this
                    || target.m_20201_() == this
                    || (target instanceof EntityArm arm && arm.shootingEntity == this);
        }

        // Rotates the vector around the Z axis (Rodrigues' formula)
        private static Vec3 rotateRoll(Vec3 vec, double angleRad) {
            Vec3 axis = new Vec3(0.0, 0.0, 1.0);
            double cos = Math.cos(angleRad);
            double sin = Math.sin(angleRad);
            // Applies the rotation formula with a fixed Z axis. The Z component of the input is
            // unchanged and only X and Y rotate.
            return vec
                    .m_82490_(cos)
                    .m_82549_(axis.m_82537_(vec).m_82490_(sin))
                    .m_82549_(axis.m_82490_(axis.m_82526_(vec) * (1.0 - cos)));
        }

        /**
         * Server-side cleanup before the parent removal. It gives the summoner a 60-tick effect at
         * amplifier 5, plays a poof sound, sends 300 smoke particles across the body, and discards
         * the golem passenger.
         */
        public void m_142687_(Entity.RemovalReason reason) {
            if (!this.m_9236_().m_5776_()) {
                LivingEntity summoner = this.getSummoner();
                if (summoner != null) {
                    summoner.m_7292_(new MobEffectInstance(MobEffects.f_19591_, 60, 5));
                }
                this.m_9236_()
                        .m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), ModSounds.POOF.get(), SoundSource.NEUTRAL, 2.0F, 1.0F);
                Particles.spawnParticle(
                        this.m_9236_(),
                        Particles.Types.SMOKE,
                        this.m_20185_(),
                        this.m_20186_() + this.m_20206_() / 2.0,
                        this.m_20189_(),
                        300,
                        this.m_20205_() * 0.5,
                        this.m_20206_() * 0.3,
                        this.m_20205_() * 0.5,
                        0.0,
                        0.0,
                        0.0,
                        new int[]{-788529153, 120}
                );
                // Only golems are discarded. The summoner is left to the parent removal.
                for (Entity passenger : this.m_20197_()) {
                    if (passenger instanceof EntityWoodGolem.EC) {
                        passenger.m_146870_();
                    }
                }
            }
            super.m_142687_(reason);
        }

        /**
         * Saves the tick counter, the chakra cost and the sitting flag. `lastDismountTime` and
         * `attackCooldown` are not written.
         */
        public void m_7380_(CompoundTag nbt) {
            super.m_7380_(nbt);
            nbt.m_128405_("life", this.getTicksAlive());
            nbt.m_128347_("chakraBurn", this.chakraBurn);
            nbt.m_128379_("sitting", this.isSitting());
        }

        public void m_7378_(CompoundTag nbt) {
            super.m_7378_(nbt);
            // Ticks are restored before sitting, so when `setSitting(false)` records
            // `lastDismountTime` it uses the loaded tick count.
            this.setTicksAlive(nbt.m_128451_("life"));
            this.chakraBurn = nbt.m_128459_("chakraBurn");
            // Older data without the key keeps the default sitting state from the synced data.
            if (nbt.m_128441_("sitting")) {
                this.setSitting(nbt.m_128471_("sitting"));
            }
        }

        /**
         * Jutsu entry point that spawns the statue, plus the seated-to-standing switch used by the
         * dismount hook.
         */
        public static class Jutsu implements ItemJutsu.IJutsuCallback {

            /**
             * Returns false only when the caster is already riding a statue. On the client it
             * returns true without spawning anything, because sound, spawning and cooldown all
             * happen on the server.
             */
            public boolean createJutsu(ItemStack item, LivingEntity entity, float power) {
                if (entity.m_20202_() instanceof EC) {
                    return false;
                } else {
                    if (!entity.m_9236_().m_5776_()) {
                        entity.m_9236_()
                                .m_6263_(
                                        null,
                                        entity.m_20185_(),
                                        entity.m_20186_(),
                                        entity.m_20189_(),
                                        ModSounds.SHINSUSENJU.get(),
                                        SoundSource.PLAYERS,
                                        5.0F,
                                        1.0F
                                );
                        // The per-second burn is a fiftieth of the jutsu's listed chakra usage,
                        // scaled by the item's experience modifier when the item provides one.
                        double chakraUsage = ItemSenjutsu.WOODBUDDHA.chakraUsage * 0.02;
                        if (item.m_41720_() instanceof ItemSenjutsu.RangedItem senjutsu) {
                            chakraUsage *= senjutsu.getCurrentJutsuXpModifier(item, entity);
                        }
                        entity.m_9236_().m_7967_(new EC(entity, chakraUsage));
                        if (item.m_41720_() instanceof ItemJutsu.Base jutsuItem) {
                            // The cooldown ends 60 * 60 = 3600 ticks after the current game time,
                            // which is three minutes at 20 ticks per second.
                            jutsuItem.setCurrentJutsuCooldown(item, entity.m_9236_().m_46467_() + 60L * 60L);
                        }
                    }
                    return true;
                }
            }

            /**
             * Plays the wood sound at a random pitch between 0.6 and 1.2 and stands the statue up,
             * which also starts the 20-tick dismount block.
             */
            private static void dismountFrom1000Arms(EC entity) {
                entity.m_9236_()
                        .m_6263_(
                                null,
                                entity.m_20185_(),
                                entity.m_20186_(),
                                entity.m_20189_(),
                                ModSounds.WOODSPAWN.get(),
                                SoundSource.NEUTRAL,
                                5.0F,
                                entity.m_217043_().m_188501_() * 0.6F + 0.6F
                        );
                entity.setSitting(false);
            }
        }

        /**
         * Client-to-server request to fire. It carries only the statue's entity id, and the server
         * repeats the control check before acting.
         */
        public static class WoodBuddhaAttackMessage {

            private final int id;

            public WoodBuddhaAttackMessage(int id) {
                this.id = id;
            }

            public WoodBuddhaAttackMessage(FriendlyByteBuf buffer) {
                this.id = buffer.readInt();
            }

            public static void toBytes(WoodBuddhaAttackMessage message, FriendlyByteBuf buffer) {
                buffer.writeInt(message.id);
            }

            /**
             * Work is queued onto the server thread so the entity lookup and firing happen inside
             * the game loop. The packet is marked handled immediately after queuing.
             */
            public static void handle(WoodBuddhaAttackMessage message, Supplier<NetworkEvent.Context> contextSupplier) {
                contextSupplier.get().enqueueWork(() -> {
                    ServerPlayer player = contextSupplier.get().getSender();
                    if (player != null) {
                        Entity entity = player.m_9236_().m_6815_(message.id);
                        // The id is resolved in the sender's own level. A stale id, another entity
                        // type, or a player not riding the statue means nothing happens.
                        if (entity instanceof EC buddha && EC.isPlayerControllingBuddha(player, buddha)) {
                            buddha.shootArms();
                        }
                    }
                });
                contextSupplier.get().setPacketHandled(true);
            }
        }

        /**
         * True when the statue is alive and the player rides it directly, has it as the root
         * vehicle, or rides a golem that sits on it.
         */
        private static boolean isPlayerControllingBuddha(ServerPlayer player, EC buddha) {
            if (player == null || buddha == null || !buddha.m_6084_()) {
                return false;
            }
            Entity vehicle = player.m_20202_();
            if (vehicle == buddha) {
                return true;
            }
            return player.m_20201_() == buddha
                    || (vehicle instanceof EntityWoodGolem.EC && vehicle.m_20201_() == buddha);
        }

        /**
         * Server-side hooks: the two-stage dismount and turning melee attacks into arm attacks.
         */
        @Mod.EventBusSubscriber(
                modid = "voidscythe"
        )
        public static class PlayerHook {

            /**
             * The first dismount from a seated statue is cancelled and makes it stand. Further
             * dismounts are then cancelled until 20 ticks have passed since standing up. After
             * that the rider may leave.
             */
            @SubscribeEvent
            public static void onDismount(EntityMountEvent event) {
                if (!event.getLevel().m_5776_()) {
                    if (event.getEntityBeingMounted() instanceof EC buddha && event.isDismounting() && buddha.m_6084_()) {
                        if (buddha.isSitting()) {
                            Jutsu.dismountFrom1000Arms(buddha);
                            event.setCanceled(true);
                        } else if (buddha.getTicksAlive() <= buddha.lastDismountTime + 20) {
                            event.setCanceled(true);
                        }
                    }
                }
            }

            /**
             * Runs at highest priority so the attack is cancelled before other handlers act. A
             * controlling rider's melee hit becomes a `shootArms` call, whatever entity was
             * struck.
             */
            @SubscribeEvent(priority = EventPriority.HIGHEST)
            public static void onAttackEntity(AttackEntityEvent event) {
                if (event.getEntity().m_9236_().m_5776_()) {
                    return;
                }
                Entity target = event.getEntity().m_20201_();
                // Only the attacker's root vehicle is checked, so a player riding the golem is
                // also matched through the chain.
                if (target instanceof EC buddha && EC.isPlayerControllingBuddha((ServerPlayer) event.getEntity(), buddha)) {
                    buddha.shootArms();
                    event.setCanceled(true);
                }
            }
        }

        /**
         * Client-only input hooks. Any left-click action by a player riding a statue is turned
         * into an attack packet.
         */
        @Mod.EventBusSubscriber(
                modid = "voidscythe",
                value = {Dist.CLIENT}
        )
        public static class ClientAttackHook {

            // The client player's tick count before which a held attack key will not send another
            // packet.
            private static int nextHeldAttackTick;

            // Lowest priority with canceled events received, so the packet is still sent when
            // another handler cancelled the key press, and the vanilla attack is cancelled here as
            // well.
            @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
            public static void onAttackKey(InputEvent.InteractionKeyMappingTriggered event) {
                if (event.isAttack() && sendAttack(Minecraft.m_91087_().f_91074_)) {
                    event.setCanceled(true);
                }
            }

            @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
            public static void onLeftClickEmpty(PlayerInteractEvent.LeftClickEmpty event) {
                // Sends the packet without cancelling the event.
                sendAttack(event.getEntity());
            }

            @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
            public static void onLeftClickBlock(PlayerInteractEvent.LeftClickBlock event) {
                if (event.getLevel().m_5776_() && sendAttack(event.getEntity())) {
                    event.setCanceled(true);
                }
            }

            @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
            public static void onLeftClickEntity(AttackEntityEvent event) {
                if (event.getEntity().m_9236_().m_5776_() && sendAttack(event.getEntity())) {
                    event.setCanceled(true);
                }
            }

            // Runs once per client tick, in the end phase, and only when the player and options
            // exist and the attack key is held down.
            @SubscribeEvent(priority = EventPriority.LOWEST)
            public static void onClientTick(TickEvent.ClientTickEvent event) {
                if (event.phase != TickEvent.Phase.END) {
                    return;
                }
                Minecraft minecraft = Minecraft.m_91087_();
                if (minecraft == null || minecraft.f_91074_ == null || minecraft.f_91066_ == null) {
                    return;
                }
                if (!minecraft.f_91066_.f_92096_.m_90857_()) {
                    return;
                }
                // Holding the attack key repeats the attack every 4 ticks
                int gameTime = minecraft.f_91074_.f_19797_;
                // The next repeat time is only set when a packet was actually sent, so a player
                // not riding a statue is not held back when they mount one.
                if (gameTime >= nextHeldAttackTick && sendAttack(minecraft.f_91074_)) {
                    nextHeldAttackTick = gameTime + 4;
                }
            }

            // Returns true when a packet was sent. Callers use this to decide whether to cancel
            // the vanilla input.
            private static boolean sendAttack(@Nullable Player player) {
                EC buddha = findControlledBuddha(player);
                if (buddha != null) {
                    QuavivelNetwork.PACKET_HANDLER.sendToServer(new WoodBuddhaAttackMessage(buddha.m_19879_()));
                    return true;
                }
                return false;
            }

            // Finds the statue by direct vehicle, then by root vehicle, then by a golem vehicle
            // that sits on a statue. Returns null for a null player or when no statue is found.
            @Nullable
            private static EC findControlledBuddha(@Nullable Player player) {
                if (player == null) {
                    return null;
                }
                Entity vehicle = player.m_20202_();
                Entity root = player.m_20201_();
                if (vehicle instanceof EC buddha) {
                    return buddha;
                }
                if (root instanceof EC buddha) {
                    return buddha;
                }
                if (vehicle instanceof EntityWoodGolem.EC && vehicle.m_20201_() instanceof EC buddha) {
                    return buddha;
                }
                return null;
            }
        }
    }

    /**
     * Projectile fired by the statue. It skips hits on its own group, damages and explodes on
     * impact, and lives 100 ticks when growing or 20 ticks when not.
     */
    public static class EntityArm extends EntityScalableProjectile.Base implements ItemJutsu.IJutsu {

        private static final EntityDataAccessor<Boolean> GROW =
                SynchedEntityData.<Boolean>m_135353_(EntityArm.class, EntityDataSerializers.f_135035_);

        /**
         * Damage passed to the area damage call on impact: 100 for volley arms and 500 for the
         * single standing arm.
         */
        private float impactDamage;

        public EntityArm(EntityType<? extends EntityArm> entityType, Level level) {
            super(entityType, level);
            this.setOGSize(5.0F, 5.0F);
            this.f_19811_ = true;
        }

        public EntityArm(Level level) {
            this(ModEntities.BUDDHA_ARM.get(), level);
        }

        /**
         * The arm takes the shooter's yaw and pitch at spawn and is then re-aimed by `shoot`.
         */
        public EntityArm(LivingEntity shooter, double x, double y, double z, float impactDamage) {
            super(ModEntities.BUDDHA_ARM.get(), shooter);
            this.setOGSize(5.0F, 5.0F);
            this.f_19811_ = true;
            this.m_7678_(x, y, z, shooter.m_146908_(), shooter.m_146909_());
            this.impactDamage = impactDamage;
        }

        @Override
        public ItemJutsu.JutsuEnum.Type getJutsuType() {
            return ItemJutsu.JutsuEnum.Type.SENJUTSU;
        }

        protected void m_8097_() {
            super.m_8097_();
            this.f_19804_.m_135372_(GROW, true);
        }

        public boolean shouldGrow() {
            return this.f_19804_.m_135370_(GROW);
        }

        protected void setGrow(boolean grow) {
            this.f_19804_.m_135381_(GROW, grow);
        }

        /**
         * Uses the parent's tick counter. Growing arms are discarded after 100 ticks and
         * non-growing arms after 20, whether or not they hit anything.
         */
        public void m_8119_() {
            super.m_8119_();
            if (this.ticksAlive > (this.shouldGrow() ? 100 : 20)) {
                this.m_146870_();
            }
        }

        /**
         * Entity hits on the shooter's own group are turned into a null result.
         */
        protected HitResult forwardsRaycast(boolean includeEntities, boolean targetPassengers, @Nullable Entity passengerToCheck) {
            HitResult raytraceresult = super.forwardsRaycast(includeEntities, targetPassengers, passengerToCheck);
            if (raytraceresult instanceof EntityHitResult entityHit && shouldIgnoreBuddhaOwnedHit(entityHit.m_82443_())) {
                return null;
            }
            return raytraceresult;
        }

        /**
         * Ignores the shooting statue, its riders, anything whose vehicle chain ends at it, and
         * other arms from the same statue. With no recorded shooter, nothing is ignored.
         */
        private boolean shouldIgnoreBuddhaOwnedHit(Entity target) {
            if (this.shootingEntity == null) {
                return false;
            }
            return target == this.shootingEntity
                    || target.m_20202_() == this.shootingEntity
                    || target.m_20201_() == this.shootingEntity
                    || (target instanceof EntityArm arm && arm.shootingEntity == this.shootingEntity);
        }

        /**
         * The group check is repeated here so entity hits on the shooter's own group end early.
         */
        protected void onImpact(HitResult raytraceResultIn) {
            if (raytraceResultIn instanceof EntityHitResult entityHit && shouldIgnoreBuddhaOwnedHit(entityHit.m_82443_())) {
                return;
            }
            // Impact damage and the explosion need a recorded shooter and run only on the server.
            // Otherwise the arm is not discarded here and lives until its tick limit.
            if (!this.m_9236_().m_5776_() && this.shootingEntity != null) {
                ProcedureAoeCommand aoe = ProcedureAoeCommand.set(this, 0.0, 5.0)
                        .exclude(this.shootingEntity);
                for (Entity passenger : this.shootingEntity.m_20197_()) {
                    aoe.exclude(passenger);
                }
                // Hurt resistance is reset before damage so each arm in a volley can hit the same
                // target even within the usual hurt-immunity window.
                aoe.resetHurtResistanceTime()
                        .damageEntities(ItemJutsu.causeSenjutsuDamage(this, this.shootingEntity), this.impactDamage);
                // A strength-6 explosion credited to the shooter, using the jutsu's explosion
                // interaction for this level and shooter.
                this.m_9236_()
                        .m_254849_(
                                this.shootingEntity,
                                this.m_20185_(),
                                this.m_20186_(),
                                this.m_20189_(),
                                6.0F,
                                ProcedureUtils.jutsuExplosionInteraction(this.m_9236_(), this.shootingEntity)
                        );
                this.m_146870_();
            }
        }

        /**
         * Left empty, so ground contact neither sets a flag nor triggers anything.
         */
        protected void checkOnGround() {
        }

        /**
         * Returns true exactly when the arm is not growing, that is, for the single arm fired by a
         * standing statue.
         */
        public boolean m_6051_() {
            return !this.shouldGrow();
        }

        public void renderParticles() {
        }
    }

    private EntityBuddha1000() {
    }
}
