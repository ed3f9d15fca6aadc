/*
 * A large flying summoned creature that its summoner can ride and steer, and that otherwise
 * circles over its m_5448_ target and sometimes dives at it. The constructor that takes a summoner
 * places the bird ahead of and above that summoner and stores whether the spot passed the level's
 * m_45756_ check, which callers read through hasValidSummonPosition. While the summoner rides it,
 * m_7840_ and m_7023_ take the rider's yaw, pitch and f_20902_ input, and without a rider
 * SwoopGoal and HoverGoal move it. When m_5776_ is false, m_8119_ discards the bird once its
 * summoner has been missing for more than 200 consecutive calls, fails m_6084_, has a different
 * m_46472_ level value, or is a player without an active ItemRinnegan.Base.
 */
package net.quavivel.entity;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.FlyingMoveControl;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.navigation.FlyingPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.quavivel.init.ModEntities;
import net.quavivel.item.DojutsuSlotInventory;
import net.quavivel.item.ItemRinnegan;
import net.quavivel.procedure.ProcedureUtils;

public class EntityGiantBird {

    /**
     * The private constructor stops other classes from creating instances; the outer class only
     * groups the entity and its goals.
     */
    private EntityGiantBird() {
    }

    public static class EntityCustom extends EntitySummonAnimal.Base implements Enemy {
        /**
         * Passed to setScale and returned from m_6134_, so the rider offset in m_6048_ is
         * multiplied by 8.
         */
        private static final float ENTITY_SCALE = 8F;

        /**
         * Bank angle in degrees, rebuilt on each m_8119_ from the yaw change and the distance
         * moved; prevRotationRoll keeps the value from the call before.
         */
        private float rotationRoll;
        private float prevRotationRoll;
        /**
         * Counts consecutive m_8119_ calls with no summoner and resets to 0 as soon as one is
         * found.
         */
        private int missingOwnerTicks;
        /**
         * Written in m_7840_ before the rider logic can clear the ground flag, so the roll and
         * m_7023_ still see real ground contact.
         */
        private boolean onGroundReally;
        /**
         * Starts as true, so a bird built only through the EntityType constructor reports a valid
         * position; only the summoner constructor overwrites it.
         */
        private boolean summonPositionValid = true;

        public EntityCustom(EntityType<? extends EntityCustom> type, Level world) {
            super(type, world);

            this.setOGSize(0.5F, 0.375F);
            this.f_21364_ = 5000;

            this.m_20242_(true);
            this.setScale(ENTITY_SCALE);
            // FlyingMoveControl replaces the default move control so that navigation targets can
            // be reached through the air.
            this.f_21342_ = new FlyingMoveControl(this, 20, true);
            this.m_274367_(m_20206_());
        }

        /**
         * The summoner is linked and the MAXHEALTH base value and current health are set to 500
         * before moveToSummonTarget runs last; a false result still leaves a built bird, flagged
         * through hasValidSummonPosition.
         */
        public EntityCustom(LivingEntity summoner) {
            this(ModEntities.GIANT_BIRD.get(), summoner.m_9236_());
            this.setSummoner(summoner);
            this.m_21051_(ProcedureUtils.MAXHEALTH).m_22100_(500.0D);
            this.m_21153_(500.0F);
            this.summonPositionValid = this.moveToSummonTarget(summoner);
        }

        public boolean hasValidSummonPosition() {
            return this.summonPositionValid;
        }

        /**
         * Blends prevRotationRoll and rotationRoll by partialTicks through Mth.m_14179_; the wrap
         * loops in m_8119_ keep the two values within 180 of each other.
         */
        public float getRotationRoll(float partialTicks) {
            return Mth.m_14179_(partialTicks, this.prevRotationRoll, this.rotationRoll);
        }

        @Override
        public float m_6134_() {
            return ENTITY_SCALE;
        }

        public static AttributeSupplier.Builder createAttributes() {
            // The MAXHEALTH base of 500 matches what the summoner constructor sets again on the
            // instance, and f_22281_ is 80 here, the base damage in m_7327_.
            return PathfinderMob.m_21552_()
                    .m_22268_(Attributes.f_22279_, 0.7D)
                    .m_22268_(Attributes.f_22280_, 0.7D)
                    .m_22268_(ProcedureUtils.MAXHEALTH, 500D)
                    .m_22268_(Attributes.f_22281_, 80.0D)
                    .m_22268_(Attributes.f_22277_, 96D)
                    .m_22268_(Attributes.f_22278_, 0.4D)
            ;
        }

        // ===== AI =====

        @Override
        protected void m_8099_() {
            // SwoopGoal and HoverGoal both read m_5448_, which HurtByTargetGoal sets, and both
            // refuse to start while m_20160_ holds, so a ridden bird only moves under rider
            // control.
            f_21345_.m_25352_(1, new SwoopGoal(this, 4D, 100));
            f_21345_.m_25352_(2, new HoverGoal(this, 16D, 32D, 2D));
            f_21345_.m_25352_(3, new RandomLookAroundGoal(this));
            f_21346_.m_25352_(1, new HurtByTargetGoal(this));
        }

        @Override
        protected PathNavigation m_6037_(Level world) {
            FlyingPathNavigation flyingPathNavigation = new FlyingPathNavigation(this, world);
            flyingPathNavigation.m_26440_(false);
            flyingPathNavigation.m_7008_(true);
            flyingPathNavigation.m_26443_(true);
            return flyingPathNavigation;
        }

        // ===== Sound =====

        @Nullable
        @Override
        protected SoundEvent m_7515_() {
            // All three sound overrides return null, so none of them provides a sound.
            return null;
        }

        @Nullable
        @Override
        protected SoundEvent m_7975_(DamageSource source) {
            return null;
        }

        @Nullable
        @Override
        protected SoundEvent m_5592_() {
            return null;
        }

        // ===== Interaction =====

        @Override
        protected InteractionResult m_6071_(Player player, InteractionHand hand) {
            // The superclass interaction is tried first; if its result passes m_19077_, it is
            // returned and mounting is not attempted.
            InteractionResult stackResult = super.m_6071_(player, hand);
            if (stackResult.m_19077_()) {
                return stackResult;
            }

            // Only the summoner may mount, and only where m_5776_ is false; the boolean from
            // m_7998_ becomes SUCCESS or PASS.
            if (!this.m_9236_().m_5776_() && this.isSummoner(player)) {
                return player.m_7998_(this, true) ? InteractionResult.SUCCESS : InteractionResult.PASS;
            } else {
                return stackResult;
            }
        }

        // ===== Update =====

        @Override
        public void m_8119_() {
            // Saved before super.m_8119_ moves the bird, so it holds the roll from the previous
            // call.
            this.prevRotationRoll = this.rotationRoll;

            super.m_8119_();

            // The displacement from the fields f_19854_, f_19855_ and f_19856_ to the current
            // position; its length scales the roll below.
            Vec3 motion = m_20182_().m_82492_(this.f_19854_, this.f_19855_, this.f_19856_);

            // The roll is the difference between m_146908_ and f_19859_, times 5, times the
            // distance moved, and is wrapped by Mth.m_14177_. For example, a difference of 4 while
            // moving 1.5 gives 30 before wrapping. On real ground the roll is 0.
            this.rotationRoll = this.onGroundReally ? 0F : Mth.m_14177_((m_146908_() - this.f_19859_) * 5F * (float) motion.m_82553_());
            // Shifts prevRotationRoll by whole turns: with a previous roll of 170 and a new roll
            // of -170, the gap of -340 makes prev -190, so the change is a step of 20 rather than
            // 340.
            while (this.rotationRoll - this.prevRotationRoll < -180F) {
                this.prevRotationRoll -= 360F;
            }
            while (this.rotationRoll - this.prevRotationRoll >= 180F) {
                this.prevRotationRoll += 360F;
            }

            this.f_19789_ = 0F;

            // The ownership checks run only where m_5776_ is false.
            if (!m_9236_().m_5776_()) {
                LivingEntity summoner = this.getSummoner();
                if (summoner == null) {
                    // The increment comes before the comparison, so the bird is discarded on the
                    // 201st consecutive call without a summoner.
                    if (++this.missingOwnerTicks > 200) {
                        this.m_146870_();
                    }
                } else {
                    this.missingOwnerTicks = 0;
                    if (!summoner.m_6084_() || summoner.m_9236_().m_46472_() != this.m_9236_().m_46472_() || (summoner instanceof Player p && !hasActiveRinnegan(p))) {
                        this.m_146870_();
                    }
                }
            }
        }

        @Override
        public boolean m_7327_(Entity entity) {
            // The multiplier is the length of m_20184_ times 4, with a floor of 1. At length 0.1
            // the multiplier is 1 and the base of 80 is dealt; at length 0.5 it is 2 and 160 is
            // dealt.
            float multiplier = (float) Math.max(1.0D, this.m_20184_().m_82553_() * 4.0D);
            float damage = (float) this.m_21133_(Attributes.f_22281_) * multiplier;

            // The boolean from m_6469_ is passed back unchanged; SwoopGoal ignores it.
            return entity.m_6469_(this.m_269291_().m_269333_(this), damage);
        }

        @Nullable
        @Override
        public LivingEntity m_6688_() {
            // Only the summoner counts as the controller; any other passenger from m_146895_ gives
            // null, so movement falls back to the superclass.
            Entity entity = this.m_146895_();
            return entity instanceof LivingEntity && isSummoner((LivingEntity) entity) ? (LivingEntity) entity : null;
        }

        @Override
        public double m_6048_() {
            // With the scale of 8, this is 7.5 while m_20096_ holds and 2.5 otherwise.
            return (this.m_20096_() ? 0.9375D : 0.3125D) * this.m_6134_();
        }

        @Override
        protected void m_7840_(double y, boolean onGroundIn, BlockState state, BlockPos pos) {
            // Recorded before onGroundIn can be overwritten below, so onGroundReally keeps the
            // real contact state.
            this.onGroundReally = onGroundIn || m_20096_();
            LivingEntity controlling = this.m_6688_();

            // Positive f_20902_ input or a negative m_146909_ clears both the entity flag, through
            // m_6853_(false), and the value passed to super, which lets a landed bird leave the
            // ground.
            if (controlling instanceof Player p) {
                if (p.f_20902_ > 0.0F) {
                    this.m_6853_(false);
                    onGroundIn = false;
                } else if (p.m_146909_() < 0.0F) {
                    this.m_6853_(false);
                    onGroundIn = false;
                }
            }

            super.m_7840_(y, onGroundIn, state, pos);
        }

        @Override
        public void m_7023_(Vec3 travel) {
            LivingEntity controlling = this.m_6688_();
            if (controlling instanceof Player p) {
                this.lifeSpan++;

                // The bird copies the rider's m_146908_, f_20883_ and m_6080_, so it faces where
                // the rider faces.
                this.m_146922_(p.m_146908_());
                this.f_20883_ = p.f_20883_;
                this.f_20885_ = p.m_6080_();

                // The base speed is 2 for forward input, 0 on real ground without forward input,
                // 0.3 for backward input, and 1 otherwise. It is then scaled by f_22280_, so with
                // the base of 0.7, forward input gives 2 × 0.7 = 1.4.
                float forward = p.f_20902_ > 0.0F ? 2F //Accelerate
                        : this.onGroundReally ? 0F //Stop
                        : (p.f_20902_ < 0.0F ? 0.3F : 1F); //slow down : allow gliding

                forward *= (float) m_21133_(Attributes.f_22280_);
                this.m_7910_(forward); //Update speed

                // The passed vector is replaced with a unit forward vector, so while ridden,
                // super.m_7023_ moves only along the facing direction at the speed given to
                // m_7910_.
                travel = new Vec3(0D, 0D, 1D);

                Vec3 motion = this.m_20184_();
                // In the air, or on the ground with a negative pitch, any forward speed sets the
                // vertical motion to -pitch × 0.01. A pitch of -30 gives 0.3 and a pitch of 45
                // gives -0.45, while the horizontal parts are kept.
                if (!this.onGroundReally || p.m_146909_() < 0.0F) {
                    if (forward > 0.0F) {
                        motion = new Vec3(motion.f_82479_, (double) (-p.m_146909_() * 0.01F), motion.f_82481_);
                    }
                }

                this.m_20256_(motion);
            }

            super.m_7023_(travel);
        }

        private static boolean hasActiveRinnegan(Player player) {
            DojutsuSlotInventory.StackRef ref = DojutsuSlotInventory.getActiveRef(player);
            // A null reference from getActiveRef counts as false, just as a stack holding any
            // other item does.
            return ref != null && ref.get().m_41720_() instanceof ItemRinnegan.Base;
        }

        private boolean moveToSummonTarget(LivingEntity summoner) {
            Vec3 eyePos = summoner.m_146892_();
            Vec3 look = summoner.m_20154_();

            // The look vector is flattened; if it is almost vertical (squared length under
            // 0.0001), a direction built from m_146908_ is used instead, so m_82541_ is not given
            // a near-zero vector.
            Vec3 horizontalLook = new Vec3(look.f_82479_, 0D, look.f_82481_);
            if (horizontalLook.m_82556_() < 0.0001D) {
                horizontalLook = Vec3.m_82498_(0.0F, summoner.m_146908_());
                horizontalLook = new Vec3(horizontalLook.f_82479_, 0D, horizontalLook.f_82481_);
            }
            horizontalLook = horizontalLook.m_82541_();

            // The default spot is 8 ahead of the summoner's position and 6 up. If a block ray from
            // the eyes reaches a collider within 12, the spot becomes 5 back from the hit and 5
            // up, so a wall 7 ahead gives a spot 2 ahead of the eyes.
            Vec3 targetPos = summoner.m_20182_().m_82549_(horizontalLook.m_82490_(8.0D)).m_82520_(0D, 6D, 0D);
            Vec3 end = eyePos.m_82549_(horizontalLook.m_82490_(12.0D));
            BlockHitResult hit = summoner.m_9236_().m_45547_(new ClipContext(eyePos, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, summoner));
            if (hit.m_6662_() == HitResult.Type.BLOCK) {
                targetPos = hit.m_82450_().m_82546_(horizontalLook.m_82490_(5.0D)).m_82520_(0D, 5D, 0D);
            }

            // The bird faces opposite the summoner's yaw (yaw minus 180, wrapped) and its velocity
            // is zeroed; the returned value is the level's m_45756_ result for its box at the new
            // spot.
            this.m_7678_(targetPos.f_82479_, targetPos.f_82480_, targetPos.f_82481_, Mth.m_14177_(summoner.m_146908_() - 180F), 0F);
            this.m_20256_(Vec3.f_82478_);
            return this.m_9236_().m_45756_(this, this.m_20191_());
        }
    }

    // ===== Goals =====

    private static class SwoopGoal extends Goal {
        private final EntityCustom bird;
        private final double speed;
        /**
         * The number of getAge units that must pass after lastAttackTick before a swoop may start;
         * m_8099_ passes 100.
         */
        private final int minimumInterval;

        /**
         * Starts at 0, so the first swoop needs getAge above 100. Every m_8037_ call then moves it
         * forward, so the cooldown counts from the last tick of a swoop.
         */
        private int lastAttackTick;
        /**
         * Counts m_8037_ calls in the current swoop; m_8045_ stops at 30 and m_8041_ resets the
         * count.
         */
        private int updateTicks;

        private SwoopGoal(EntityCustom bird, double speed, int minimumInterval) {
            this.bird = bird;
            this.speed = speed;
            this.minimumInterval = minimumInterval;
            this.m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean m_8036_() {
            // A swoop starts only if the target exists and passes m_6084_, the bird has no
            // m_20160_, the cooldown has passed, the target is more than 16 away, the target is
            // more than 8 below the bird, and m_20096_ is false. For example, age 250 with
            // lastAttackTick 120 passes the cooldown, because 250 > 220.
            LivingEntity target = this.bird.m_5448_();
            if (target == null || !target.m_6084_() || this.bird.m_20160_()) {
                return false;
            }
            if (this.bird.getAge() > this.lastAttackTick + this.minimumInterval) {
                // The bird's X and Z are paired with the target's own Y, so only horizontal
                // separation counts against the 16 limit.
                double distSq = target.m_20275_(this.bird.m_20185_(), target.m_20186_(), this.bird.m_20189_());
                if (distSq > 16D * 16D) {
                    if (target.m_20186_() - this.bird.m_20186_() < -8D) {
                        return !this.bird.m_20096_();
                    }
                }
            }
            return false;
        }

        @Override
        public boolean m_8045_() {
            LivingEntity target = this.bird.m_5448_();
            return target != null && target.m_6084_() && this.updateTicks < 30;
        }

        @Override
        public void m_8056_() {
            LivingEntity target = this.bird.m_5448_();
            if (target != null) {
                Vec3 targetEyePos = target.m_146892_();
                // The dive heads for the target's eye position at speed 4.
                this.bird.m_21573_().m_26519_(targetEyePos.f_82479_, targetEyePos.f_82480_, targetEyePos.f_82481_, this.speed);
            }
        }

        @Override
        public void m_8041_() {
            this.updateTicks = 0;
        }

        @Override
        public void m_8037_() {
            LivingEntity target = this.bird.m_5448_();
            if (target == null) {
                return;
            }

            // The bird's box after m_82400_(speed × 0.5), which is 2 here, is tested against the
            // target's box. On contact the bird hits once and updateTicks jumps to 30; the
            // increment below makes it 31, so m_8045_ ends the swoop.
            if (this.bird.m_20191_().m_82400_(this.speed * 0.5D).m_82381_(target.m_20191_())) {
                this.bird.m_7327_(target);
                this.updateTicks = 30;
            } else {
                Vec3 targetEyePos = target.m_146892_();
                this.bird.m_21573_().m_26519_(targetEyePos.f_82479_, targetEyePos.f_82480_, targetEyePos.f_82481_, this.speed);
            }

            this.lastAttackTick = this.bird.getAge();
            this.updateTicks++;
        }
    }

    private static class HoverGoal extends Goal {
        private final EntityCustom bird;
        private final double hoverHeight;
        private final double hoverRadius;
        private final double speed;
        /**
         * Eight waypoints around the target; a null first entry means there is no path. Entries
         * are only ever set, never added or removed after the constructor, so the size stays 8.
         */
        private final List<Vec3> flightPath = new ArrayList<>(8);
        private int currentPathPoint;
        /**
         * The f_19797_ value at the last rebuild; the path is rebuilt once f_19797_ exceeds it by
         * more than 40.
         */
        private int lastPathGeneratedTick;

        private HoverGoal(EntityCustom bird, double hoverHeight, double hoverRadius, double speed) {
            this.bird = bird;
            this.hoverHeight = hoverHeight;
            this.hoverRadius = hoverRadius;
            this.speed = speed;

            // Filled with nulls so that set(i) works and hasPath starts out false.
            for (int i = 0; i < 8; i++) {
                this.flightPath.add(null);
            }

            this.m_7021_(EnumSet.of(Flag.MOVE));
        }

        @Override
        public boolean m_8036_() {
            return !this.bird.m_20160_() && this.bird.m_5448_() != null;
        }

        @Override
        public boolean m_8045_() {
            LivingEntity target = this.bird.m_5448_();
            // A failed rebuild or a lost target clears the path, and this check then ends the
            // goal.
            return target != null && target.m_6084_() && this.hasPath();
        }

        @Override
        public void m_8056_() {
            if (!this.hasPath()) {
                this.generateFlightPath(this.bird.m_5448_());
            }

            if (this.hasPath()) {
                this.setToClosestReachablePathPoint();
            }
        }

        @Override
        public void m_8037_() {
            LivingEntity target = this.bird.m_5448_();
            if (target == null || !target.m_6084_()) {
                this.clearPath();
                return;
            }

            // If a rebuild fails, the path has already been cleared, so the call returns and
            // m_8045_ ends the goal.
            if (!this.hasPath() || this.bird.f_19797_ > this.lastPathGeneratedTick + 40) {
                if (!this.generateFlightPath(target)) {
                    return;
                }

                this.lastPathGeneratedTick = this.bird.f_19797_;
                this.setToClosestReachablePathPoint();
            }

            Vec3 pathPoint = this.flightPath.get(this.currentPathPoint % this.flightPath.size());
            if (pathPoint == null) {
                return;
            }

            // The bird moves on to the next waypoint when the squared distance is under speed² ×
            // 0.25 × m_20205_. With a speed of 2 and a width of 4, that means being within 2 of
            // the waypoint.
            if (this.bird.m_20182_().m_82557_(pathPoint) < this.speed * this.speed * 0.25D * this.bird.m_20205_()) {
                this.currentPathPoint = (this.currentPathPoint + 1) % this.flightPath.size();
                pathPoint = this.flightPath.get(this.currentPathPoint);
            }

            if (pathPoint != null) {
                this.bird.m_21573_().m_26519_(pathPoint.f_82479_, pathPoint.f_82480_, pathPoint.f_82481_, this.speed);
            }
        }

        private boolean hasPath() {
            return !this.flightPath.isEmpty() && this.flightPath.get(0) != null;
        }

        private void clearPath() {
            for (int i = 0; i < this.flightPath.size(); i++) {
                this.flightPath.set(i, null);
            }
            this.currentPathPoint = 0;
        }

        /**
         * The ring is built in a local list and copied into flightPath only after every point
         * succeeds, so a failure leaves flightPath cleared rather than half replaced.
         */
        private boolean generateFlightPath(@Nullable Entity target) {
            if (target == null) {
                this.clearPath();
                return false;
            }

            List<Vec3> newFlightPath = new ArrayList<>(8);
            // The centre sits hoverHeight (16) above the block returned by getGroundBelow.
            Vec3 targetPos = this.getGroundBelow(target).m_82520_(0D, this.hoverHeight, 0D);
            for (int i = 0; i < 8; i++) {
                // The vector (32, 0, 0) is turned by m_82524_ in steps of π/4, which gives eight
                // points a quarter of π apart around the centre.
                Vec3 point = new Vec3(this.hoverRadius, 0D, 0D).m_82524_((float) ((float) Math.PI * 0.25F * (double) i)).m_82549_(targetPos);
                newFlightPath.add(point);
            }

            // Point 0 is moved vertically with alternating, growing steps: +1, -2, +3, -4 and so
            // on, so the total offset goes +1, -1, +2, -2. Once the counter reaches 13, the build
            // fails.
            int yOffsetIterations = 1;
            while (yOffsetIterations < 13 && !this.hasRoomAt(newFlightPath.get(0))) {
                double yOffset = (yOffsetIterations % 2 == 0 ? -1 : 1) * yOffsetIterations;
                newFlightPath.set(0, newFlightPath.get(0).m_82520_(0D, yOffset, 0D));
                ++yOffsetIterations;
            }

            if (yOffsetIterations >= 13) {
                this.clearPath();
                return false;
            }

            // Each next point is replaced by the first candidate from findNextOpenPath that is
            // reachable from the point before it. The last step runs from point 7 back to point 0,
            // so point 0 can move after point 1 was placed from it.
            for (int i = 0; i < newFlightPath.size(); ++i) {
                int nextIndex = i == newFlightPath.size() - 1 ? 0 : i + 1;
                Vec3 pathPoint = this.findNextOpenPath(newFlightPath.get(i), newFlightPath.get(nextIndex));
                if (pathPoint == null) {
                    this.clearPath();
                    return false;
                }
                newFlightPath.set(nextIndex, pathPoint);
            }

            for (int i = 0; i < 8; i++) {
                this.flightPath.set(i, newFlightPath.get(i));
            }
            return true;
        }

        /**
         * Only waypoints that pass isDirectPath count. If none does, currentPathPoint is unchanged
         * and false is returned, which the callers ignore.
         */
        private boolean setToClosestReachablePathPoint() {
            Vec3 currentPos = this.bird.m_20182_();
            int closestIndex = -1;
            double closestDistSq = Double.MAX_VALUE;

            for (int i = 0; i < this.flightPath.size(); i++) {
                Vec3 point = this.flightPath.get(i);
                if (point == null || !this.isDirectPath(currentPos, point)) {
                    continue;
                }

                double distSq = currentPos.m_82557_(point);
                if (distSq < closestDistSq) {
                    closestDistSq = distSq;
                    closestIndex = i;
                }
            }

            if (closestIndex >= 0) {
                this.currentPathPoint = closestIndex;
                return true;
            }
            return false;
        }

        @Nullable
        private Vec3 findNextOpenPath(Vec3 startVec, Vec3 endVec) {
            Vec3 targetVec = endVec;
            for (int yPos = 1; yPos < 13; yPos++) {
                for (int xOffsetIndex = 0; xOffsetIndex < 9; ++xOffsetIndex) {
                    double xOffset = xOffsetIndex == 0 ? 0D : (xOffsetIndex % 2 == 0 ? -1D : 1D) * (double) xOffsetIndex;
                    for (int zOffsetIndex = 0; zOffsetIndex < 9; ++zOffsetIndex) {
                        double zOffset = zOffsetIndex == 0 ? 0D : (zOffsetIndex % 2 == 0 ? -1D : 1D) * (double) zOffsetIndex;
                        Vec3 candidate = targetVec.m_82520_(xOffset, 0D, zOffset);

                        if (this.hasRoomAt(candidate) && this.isDirectPath(startVec, candidate)) {
                            return candidate;
                        }
                    }
                }

                double yOffset = yPos % 2 == 0 ? -((double) yPos / 2D) : (double) yPos / 2D + 0.5D;
                targetVec = endVec.m_82520_(0D, yOffset, 0D);
            }
            return null;
        }

        private boolean hasRoomAt(Vec3 pos) {
            // The box comes from boxAt with m_82400_(0.15) applied and is checked with the level's
            // m_45756_.
            AABB boundingBox = this.boxAt(pos).m_82400_(0.15D);
            return this.bird.m_9236_().m_45756_(this.bird, boundingBox);
        }

        /**
         * Casts one ray for each of the eight distinct combinations of the two boxes' bound
         * fields; the first ray that hits a block collider rejects the path.
         */
        private boolean isDirectPath(Vec3 startVec, Vec3 endVec) {
            AABB startBox = this.boxAt(startVec);
            AABB endBox = this.boxAt(endVec);

            Vec3 startSide = new Vec3(startBox.f_82288_, startBox.f_82289_, startBox.f_82290_);
            Vec3 endSide = new Vec3(endBox.f_82288_, endBox.f_82289_, endBox.f_82290_);
            if (!this.clearRay(startSide, endSide)) {
                return false;
            }

            startSide = new Vec3(startBox.f_82291_, startBox.f_82289_, startBox.f_82290_);
            endSide = new Vec3(endBox.f_82291_, endBox.f_82289_, endBox.f_82290_);
            if (!this.clearRay(startSide, endSide)) {
                return false;
            }

            startSide = new Vec3(startBox.f_82288_, startBox.f_82292_, startBox.f_82290_);
            endSide = new Vec3(endBox.f_82288_, endBox.f_82292_, endBox.f_82290_);
            if (!this.clearRay(startSide, endSide)) {
                return false;
            }

            startSide = new Vec3(startBox.f_82288_, startBox.f_82289_, startBox.f_82293_);
            endSide = new Vec3(endBox.f_82288_, endBox.f_82289_, endBox.f_82293_);
            if (!this.clearRay(startSide, endSide)) {
                return false;
            }

            startSide = new Vec3(startBox.f_82291_, startBox.f_82292_, startBox.f_82290_);
            endSide = new Vec3(endBox.f_82291_, endBox.f_82292_, endBox.f_82290_);
            if (!this.clearRay(startSide, endSide)) {
                return false;
            }

            startSide = new Vec3(startBox.f_82291_, startBox.f_82292_, startBox.f_82293_);
            endSide = new Vec3(endBox.f_82291_, endBox.f_82292_, endBox.f_82293_);
            if (!this.clearRay(startSide, endSide)) {
                return false;
            }

            startSide = new Vec3(startBox.f_82291_, startBox.f_82289_, startBox.f_82293_);
            endSide = new Vec3(endBox.f_82291_, endBox.f_82289_, endBox.f_82293_);
            if (!this.clearRay(startSide, endSide)) {
                return false;
            }

            startSide = new Vec3(startBox.f_82288_, startBox.f_82292_, startBox.f_82293_);
            endSide = new Vec3(endBox.f_82288_, endBox.f_82292_, endBox.f_82293_);
            return this.clearRay(startSide, endSide);
        }

        private boolean clearRay(Vec3 startVec, Vec3 endVec) {
            // Only a MISS counts as clear; fluids are ignored by ClipContext.Fluid.NONE.
            return this.bird.m_9236_().m_45547_(new ClipContext(startVec, endVec, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this.bird)).m_6662_() == HitResult.Type.MISS;
        }

        /**
         * Treats vec as the bottom centre: the box spans half of m_20205_ each way horizontally
         * and m_20206_ upward.
         */
        private AABB boxAt(Vec3 vec) {
            double halfWidth = this.bird.m_20205_() * 0.5D;
            return new AABB(
                    vec.f_82479_ - halfWidth,
                    vec.f_82480_,
                    vec.f_82481_ - halfWidth,
                    vec.f_82479_ + halfWidth,
                    vec.f_82480_ + (double) this.bird.m_20206_(),
                    vec.f_82481_ + halfWidth
            );
        }

        private Vec3 getGroundBelow(Entity target) {
            int minY = this.bird.m_9236_().m_141937_();
            BlockPos pos = target.m_20183_().m_7495_();

            // Walks down from the block under the target while that block's m_60812_ shape passes
            // m_83281_, stopping at m_141937_; the result is built from the block above the
            // stopping block.
            while (pos.m_123342_() > minY && this.bird.m_9236_().m_8055_(pos).m_60812_(this.bird.m_9236_(), pos).m_83281_()) {
                pos = pos.m_7495_();
            }

            return Vec3.m_82539_(pos.m_7494_());
        }
    }
}
