/*
 * Launches flaming balls that fly along cubic Bezier curves from a caster's mouth toward an aim
 * point, released as a volley of three to five balls one beat apart. Jutsu.createJutsu turns
 * charge power and item mastery into ball count, size, damage and arc shape. It emits the first
 * ball at once and queues a PendingStream in the shared static PENDING list, which Hooks drains at
 * each server tick end by calling emit for every later ball. On the server, each ball re-steers
 * its curve toward a live homing target and steps along the curve each tick. It then either burns
 * out or explodes on impact, and its curve state is saved to and restored from entity NBT.
 */
package net.quavivel.entity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.server.ServerLifecycleHooks;
import net.quavivel.ai.NYDOAIFactionRules;
import net.quavivel.init.ModEntities;
import net.quavivel.item.ItemJutsu;
import net.quavivel.procedure.ProcedureAoeCommand;
import net.quavivel.vfx.NydoPersistentVfxSource;
import net.quavivel.vfx.NydoVfx;
import net.quavivel.vfx.nydofire.NydoFireVfx;

/**
 * Curve state is changed only on the server side; client copies skip steering, burn-out and impact
 * logic.
 */
public class EntityNydoPhoenixFlower extends EntityScalableProjectile.Base implements ItemJutsu.IJutsu, NydoPersistentVfxSource {
    /**
     * Intended blocks per tick along the curve: the curve length is divided by it to get flight
     * ticks, and 2.5 times it (2.3) caps any single tick's step.
     */
    private static final double CURVE_SPEED = 0.92D;
    /**
     * Clamp range for flightTicks; the floor of 12 also keeps the per-tick divisor valid after
     * loading.
     */
    private static final int MIN_FLIGHT_TICKS = 12;
    private static final int MAX_FLIGHT_TICKS = 90;
    /**
     * A homing target farther than this from the ball is dropped for good.
     */
    private static final double HOMING_RANGE = 48D;
    /**
     * Control points sit at 10% and 55% of the start-to-end line and are pushed off it by the fan
     * offset scaled by 1.0 and 0.22, so a ball swings wide early and straightens as it closes in.
     */
    private static final double CONTROL_ONE_FRACTION = 0.10D;
    private static final double CONTROL_TWO_FRACTION = 0.55D;
    private static final double CONTROL_ONE_SPREAD = 1.0D;
    private static final double CONTROL_TWO_SPREAD = 0.22D;

    /**
     * Point a given fraction along the straight segment from start to end, e.g. fraction 0.10 from
     * (0,0,0) to (20,0,0) gives (2,0,0).
     */
    private static Vec3 controlAnchor(Vec3 start, Vec3 end, double fraction) {
        return start.m_82549_(end.m_82546_(start).m_82490_(fraction));
    }

    /**
     * The four Bezier control points, in world space at the ball's centre height.
     */
    private Vec3 curveStart = Vec3.f_82478_;
    private Vec3 curveControlOne = Vec3.f_82478_;
    private Vec3 curveControlTwo = Vec3.f_82478_;
    private Vec3 curveEnd = Vec3.f_82478_;
    /**
     * Progress along the curve from 0 to 1, advanced by 1/flightTicks per server tick.
     */
    private float curveTime;
    /**
     * Ticks the full curve should take; 30 only until launch or load sets it.
     */
    private int flightTicks = 30;
    private float damage = 5F;
    private float ballScale = 1F;
    /**
     * Entity id of the homing target, or -1 for none; once set to -1 homing never resumes.
     */
    private int homingTargetId = -1;
    /**
     * Not saved, so a reloaded ball starts its flame effect again on its first server tick.
     */
    private boolean vfxStarted;

    // Ticks between successive balls in a volley.
    private static final int EMISSION_INTERVAL = 10;

    /**
     * Both constructors give the same 0.5 by 0.5 base size; the ball's own scale is applied later
     * in launch through setEntityScale.
     */
    public EntityNydoPhoenixFlower(EntityType<? extends EntityNydoPhoenixFlower> type, Level world) {
        super(type, world);
        setOGSize(0.5F, 0.5F);
    }

    public EntityNydoPhoenixFlower(EntityType<? extends EntityNydoPhoenixFlower> type, LivingEntity shooter) {
        super(type, shooter);
        setOGSize(0.5F, 0.5F);
    }

    /**
     * Must be called before the ball is added to the world: it sets the curve, damage, scale and
     * homing id, derives flightTicks, places the entity and gives it its first motion.
     */
    public void launch(Vec3 start, Vec3 controlOne, Vec3 controlTwo, Vec3 end, float scale, float damageIn,
                       @Nullable LivingEntity homingTarget, float flightScale) {
        this.curveStart = start;
        this.curveControlOne = controlOne;
        this.curveControlTwo = controlTwo;
        this.curveEnd = end;
        this.curveTime = 0F;
        this.damage = damageIn;
        this.ballScale = scale;
        this.homingTargetId = homingTarget == null ? -1 : homingTarget.m_19879_();

        // Length of the control polygon, which is never shorter than the curve; e.g. segments of
        // 3, 12 and 15 blocks give 30.
        double approximateLength = start.m_82554_(controlOne) + controlOne.m_82554_(controlTwo) + controlTwo.m_82554_(end);
        // 30 / 0.92 = 32.6, times flightScale 1.0, rounds up to 33 ticks, then clamped to 12..90;
        // a flightScale below 0.2 is raised to 0.2.
        this.flightTicks = Mth.m_14045_((int) Math.ceil(approximateLength / CURVE_SPEED * Math.max(0.2F, flightScale)),
                MIN_FLIGHT_TICKS, MAX_FLIGHT_TICKS);

        this.setEntityScale(scale);
        // Entity position is the bottom of its box, so it is lowered by half the height to put the
        // centre on the curve start.
        this.m_6034_(start.f_82479_, start.f_82480_ - this.m_20206_() * 0.5D, start.f_82481_);
        this.setMotionFactor(1F);

        // Initial motion is the first tick's step along the curve, so the ball faces the right way
        // from its first frame.
        Vec3 initial = evaluate(1F / this.flightTicks).m_82546_(start);
        this.m_20256_(initial);
        this.faceMotion(initial);
    }

    @Override
    public ItemJutsu.JutsuEnum.Type getJutsuType() {
        return ItemJutsu.JutsuEnum.Type.KATON;
    }

    @Override
    public boolean m_5825_() {
        return true;
    }

    @Override
    protected void checkOnGround() {
        // Flight follows the curve; ground contact is ignored.
    }

    @Override
    public void renderParticles() {
        // The flames are drawn by the tracked VFX.
    }

    // Cubic Bezier point on the flight curve.
    private Vec3 evaluate(float t) {
        // Clamping keeps times past 1 on the end point; the four weights always sum to 1, e.g. t =
        // 0.5 gives 0.125, 0.375, 0.375 and 0.125.
        float clamped = Mth.m_14036_(t, 0F, 1F);
        float inverse = 1F - clamped;
        double weightStart = inverse * inverse * inverse;
        double weightOne = 3D * inverse * inverse * clamped;
        double weightTwo = 3D * inverse * clamped * clamped;
        double weightEnd = clamped * clamped * clamped;
        return new Vec3(
                curveStart.f_82479_ * weightStart + curveControlOne.f_82479_ * weightOne + curveControlTwo.f_82479_ * weightTwo + curveEnd.f_82479_ * weightEnd,
                curveStart.f_82480_ * weightStart + curveControlOne.f_82480_ * weightOne + curveControlTwo.f_82480_ * weightTwo + curveEnd.f_82480_ * weightEnd,
                curveStart.f_82481_ * weightStart + curveControlOne.f_82481_ * weightOne + curveControlTwo.f_82481_ * weightTwo + curveEnd.f_82481_ * weightEnd
        );
    }

    /**
     * Sets yaw from the horizontal direction and pitch from the climb angle, both negated and in
     * degrees; motion (1,0,0) gives yaw -90 and (0,0,1) gives yaw 0.
     */
    private void faceMotion(Vec3 motion) {
        // Near-zero motion has no direction, so the previous rotation is kept.
        if (motion.m_82556_() <= 1.0E-8D) {
            return;
        }
        double horizontal = Math.sqrt(motion.f_82479_ * motion.f_82479_ + motion.f_82481_ * motion.f_82481_);
        this.m_146922_((float) (-Mth.m_14136_(motion.f_82479_, motion.f_82481_) * (180D / Math.PI)));
        this.m_146926_((float) (-Mth.m_14136_(motion.f_82480_, horizontal) * (180D / Math.PI)));
    }

    /**
     * Bends the remaining curve to follow a moving target while keeping its shape.
     */
    private void retarget() {
        if (this.homingTargetId < 0) {
            return;
        }
        Entity raw = m_9236_().m_6815_(this.homingTargetId);
        // A missing, dead or out-of-range target clears the id permanently and leaves the curve
        // unchanged.
        if (!(raw instanceof LivingEntity target) || !target.m_6084_() || this.m_20270_(target) > HOMING_RANGE) {
            this.homingTargetId = -1;
            return;
        }
        Vec3 aim = target.m_20182_().m_82520_(0D, target.m_20192_() * 0.75D, 0D);
        // Each control point's offset from its anchor on the old start-to-end line is re-applied
        // to the anchor on the new start-to-aim line; e.g. start (0,0,0), end (20,0,0) and control
        // one (2,3,0) give offset (0,3,0), so a new aim (0,0,20) moves it to (0,3,2). The start
        // point never moves.
        Vec3 offsetOne = this.curveControlOne.m_82546_(controlAnchor(this.curveStart, this.curveEnd, CONTROL_ONE_FRACTION));
        Vec3 offsetTwo = this.curveControlTwo.m_82546_(controlAnchor(this.curveStart, this.curveEnd, CONTROL_TWO_FRACTION));
        this.curveEnd = aim;
        this.curveControlOne = controlAnchor(this.curveStart, aim, CONTROL_ONE_FRACTION).m_82549_(offsetOne);
        this.curveControlTwo = controlAnchor(this.curveStart, aim, CONTROL_TWO_FRACTION).m_82549_(offsetTwo);
    }

    @Override
    public void m_8119_() {
        // Steering runs only on the server and sets the motion before the base tick runs.
        if (!m_9236_().m_5776_()) {
            retarget();
            // Progress advances first, so the target point is where the ball should be after this
            // tick; with 33 flight ticks each tick adds about 0.0303.
            this.curveTime += 1F / this.flightTicks;
            // Steps are taken from the actual centre rather than the previous curve point, so a
            // ball pushed off the curve steers back onto it.
            Vec3 current = new Vec3(this.m_20185_(), this.m_20186_() + this.m_20206_() * 0.5D, this.m_20189_());
            Vec3 next = evaluate(this.curveTime);
            Vec3 step = next.m_82546_(current);
            // Steps longer than 2.3 blocks are shortened to 2.3, comparing squared lengths to
            // avoid a square root, so a sudden distant retarget cannot make the ball jump.
            double maxStep = CURVE_SPEED * 2.5D;
            if (step.m_82556_() > maxStep * maxStep) {
                step = step.m_82541_().m_82490_(maxStep);
            }
            this.m_20256_(step);
            this.faceMotion(step);
        }

        super.m_8119_();
        // The base tick may have removed the ball, and nothing else runs then.
        if (this.m_213877_()) {
            return;
        }

        if (m_9236_().m_5776_()) {
            return;
        }

        // Flames start on the first server tick that survives the base tick, and then follow the
        // entity.
        if (!vfxStarted) {
            vfxStarted = true;
            NydoVfx.playTracking(m_9236_(), NydoFireVfx.PHOENIX_BALL_FLAMES, new Vec3(this.m_20185_(), this.m_20186_() + this.m_20206_() * 0.5D, this.m_20189_()), this.motionDirection(), this, null, 1F, 0);
        }
        // Burns out when the curve is finished, after more than 110 ticks airborne, or in water;
        // burnOut deals no damage.
        if (this.curveTime >= 1F || this.ticksInAir > 110 || this.m_20069_()) {
            this.burnOut();
            return;
        }

        // About a 16% chance per tick of a quiet flame sound with pitch 1.35 to 1.6; an
        // unregistered sound is skipped.
        if (this.f_19796_.m_188501_() <= 0.16F) {
            SoundEvent sound = ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("quavivel:flamethrow"));
            if (sound != null) {
                this.m_5496_(sound, 0.35F, 1.35F + this.f_19796_.m_188501_() * 0.25F);
            }
        }
    }

    /**
     * Unit direction of current motion, with +Z as a fallback when the ball is still, so effects
     * always get a usable direction.
     */
    private Vec3 motionDirection() {
        Vec3 motion = this.m_20184_();
        return motion.m_82556_() > 1.0E-8D ? motion.m_82541_() : new Vec3(0D, 0D, 1D);
    }

    /**
     * Plays a small impact effect at the centre, scaled to 0.7 times ball scale and clamped to
     * 0.4..1.6, then removes the ball.
     */
    private void burnOut() {
        NydoVfx.play(m_9236_(), NydoFireVfx.PHOENIX_BALL_IMPACT, new Vec3(this.m_20185_(), this.m_20186_() + this.m_20206_() * 0.5D, this.m_20189_()), this.motionDirection(), this.shootingEntity, null, Mth.m_14036_(this.ballScale * 0.70F, 0.40F, 1.60F), 0, 96D);
        this.m_146870_();
    }

    @Override
    protected void onImpact(HitResult result) {
        if (m_9236_().m_5776_()) {
            return;
        }

        // Hits on the shooter, the shooter's own Susanoo or another phoenix ball return without
        // removing anything, so the ball flies on.
        Entity directHit = null;
        if (result instanceof EntityHitResult hit) {
            Entity candidate = hit.m_82443_();
            if (candidate.equals(this.shootingEntity) || EntityScalableProjectile.shouldIgnoreOwnSusanoo(candidate, this) || candidate instanceof EntityNydoPhoenixFlower) {
                return;
            }
            directHit = candidate;
        }

        DamageSource damageSource = ItemJutsu.causeJutsuDamage(this, this.shootingEntity);
        // Non-living entities always take the direct damage, and living ones only when faction
        // rules allow; a damaged direct hit also burns for 5 seconds.
        if (directHit != null && (!(directHit instanceof LivingEntity living) || NYDOAIFactionRules.canDamage(this.shootingEntity, living))) {
            directHit.m_6469_(damageSource, this.damage);
            directHit.m_20254_(5);
        }

        // Splash radius is 1.1 times ball scale with a floor of 0.8; scale 0.5 gives 0.8 and scale
        // 0.9 gives 0.99.
        float radius = Math.max(0.8F, this.ballScale * 1.1F);
        // The direct hit is excluded from the splash even when faction rules blocked its direct
        // damage, so no entity is hit twice; splash damage is 55% of ball damage.
        final Entity excluded = directHit;
        ProcedureAoeCommand.set(this, 0D, radius).exclude(this.shootingEntity).exclude(excluded).filter(entity -> !(entity instanceof LivingEntity living) || NYDOAIFactionRules.canDamage(this.shootingEntity, living)).damageEntities(damageSource, this.damage * 0.55F).igniteEntities(4).setFire(4F);

        // Impact effect grows with ball scale, 0.55 + 0.5 * scale clamped to 0.5..1.8, and is
        // placed at the hit location rather than the ball centre.
        NydoVfx.play(m_9236_(), NydoFireVfx.PHOENIX_BALL_IMPACT, result.m_82450_(), this.motionDirection(), this.shootingEntity, directHit, Mth.m_14036_(0.55F + this.ballScale * 0.5F, 0.5F, 1.8F), 0, 96D);
        this.m_146870_();
    }

    @Override
    public void replayNydoVfx(ServerPlayer player) {
        if (m_9236_().m_5776_() || this.m_213877_()) {
            return;
        }
        NydoVfx.sendTo(player, NydoFireVfx.PHOENIX_BALL_FLAMES, new Vec3(this.m_20185_(), this.m_20186_() + this.m_20206_() * 0.5D, this.m_20189_()), this.motionDirection(), this, null, 1F, 0);
    }

    @Override
    protected void m_7380_(CompoundTag compound) {
        super.m_7380_(compound);
        compound.m_128347_("CurveStartX", this.curveStart.f_82479_);
        compound.m_128347_("CurveStartY", this.curveStart.f_82480_);
        compound.m_128347_("CurveStartZ", this.curveStart.f_82481_);
        compound.m_128347_("CurveOneX", this.curveControlOne.f_82479_);
        compound.m_128347_("CurveOneY", this.curveControlOne.f_82480_);
        compound.m_128347_("CurveOneZ", this.curveControlOne.f_82481_);
        compound.m_128347_("CurveTwoX", this.curveControlTwo.f_82479_);
        compound.m_128347_("CurveTwoY", this.curveControlTwo.f_82480_);
        compound.m_128347_("CurveTwoZ", this.curveControlTwo.f_82481_);
        compound.m_128347_("CurveEndX", this.curveEnd.f_82479_);
        compound.m_128347_("CurveEndY", this.curveEnd.f_82480_);
        compound.m_128347_("CurveEndZ", this.curveEnd.f_82481_);
        compound.m_128350_("CurveTime", this.curveTime);
        compound.m_128405_("FlightTicks", this.flightTicks);
        compound.m_128350_("BallDamage", this.damage);
        compound.m_128350_("BallScale", this.ballScale);
        compound.m_128405_("HomingTarget", this.homingTargetId);
    }

    @Override
    protected void m_7378_(CompoundTag compound) {
        super.m_7378_(compound);
        this.curveStart = new Vec3(compound.m_128459_("CurveStartX"), compound.m_128459_("CurveStartY"), compound.m_128459_("CurveStartZ"));
        this.curveControlOne = new Vec3(compound.m_128459_("CurveOneX"), compound.m_128459_("CurveOneY"), compound.m_128459_("CurveOneZ"));
        this.curveControlTwo = new Vec3(compound.m_128459_("CurveTwoX"), compound.m_128459_("CurveTwoY"), compound.m_128459_("CurveTwoZ"));
        this.curveEnd = new Vec3(compound.m_128459_("CurveEndX"), compound.m_128459_("CurveEndY"), compound.m_128459_("CurveEndZ"));
        this.curveTime = compound.m_128457_("CurveTime");
        // A missing FlightTicks reads as 0, so the minimum of 12 keeps the per-tick division
        // valid.
        this.flightTicks = Math.max(MIN_FLIGHT_TICKS, compound.m_128451_("FlightTicks"));
        this.damage = compound.m_128457_("BallDamage");
        this.ballScale = compound.m_128457_("BallScale");
        // A missing key means no homing, rather than reading 0 as an entity id.
        this.homingTargetId = compound.m_128441_("HomingTarget") ? compound.m_128451_("HomingTarget") : -1;
        // Motion factor is reset to 1, as in launch.
        this.setMotionFactor(1F);
    }

    // Rather than firing every projectile at once, the caster emits one ball per beat.
    // Server-global ticking keeps beats anchored to the caster as they walk or turn.
    private static final float[] FAN_DEGREES =
            {0F, 90F, 180F, 45F, 135F};
    /**
     * Shared by all casters and dimensions: createJutsu appends and the tick hook removes finished
     * or orphaned streams, both on the server side.
     */
    private static final List<PendingStream> PENDING = new ArrayList<>();

    /**
     * One caster's volley in progress, holding the caster by id and dimension and looking it up
     * every tick, so each ball leaves from the caster's current position and look.
     */
    private static final class PendingStream {
        private final int casterId;
        private final ResourceKey<Level> dimension;
        private final float scale;
        private final float damage;
        private final double reach;
        private final double spread;
        private final double arcLift;
        private final int total;

        /**
         * Balls launched so far, also used as the index into FAN_DEGREES; ticksUntilNext counts
         * down to the next beat.
         */
        private int emitted;
        private int ticksUntilNext;

        private PendingStream(LivingEntity caster, int total, float scale, float damage, double reach, double spread,
                              double arcLift) {
            this.casterId = caster.m_19879_();
            this.dimension = caster.m_9236_().m_46472_();
            this.total = total;
            this.scale = scale;
            this.damage = damage;
            this.reach = reach;
            this.spread = spread;
            this.arcLift = arcLift;
            this.emitted = 0;
            this.ticksUntilNext = 0; // first beat is the Jutsu tick itself; the rest wait a beat apart.
        }
    }

    /**
     * The handler method is non-static, so an instance of Hooks must be registered on the Forge
     * event bus for balls after the first to fire.
     */
    public static class Hooks {
        @SubscribeEvent
        public void onPhoenixBallServerTick(TickEvent.ServerTickEvent event) {
            // Runs once per server tick, at END phase only, and returns at once while no volley is
            // queued.
            if (event.phase != TickEvent.Phase.END || PENDING.isEmpty()) {
                return;
            }
            MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
            if (server == null) {
                // With no server, every queued stream is dropped.
                PENDING.clear();
                return;
            }
            Iterator<PendingStream> iterator = PENDING.iterator();
            while (iterator.hasNext()) {
                PendingStream stream = iterator.next();
                ServerLevel level = server.m_129880_(stream.dimension);
                // An unloaded dimension or a vanished or dead caster ends the stream without
                // firing its remaining balls.
                if (level == null) {
                    iterator.remove();
                    continue;
                }
                Entity raw = level.m_6815_(stream.casterId);
                if (!(raw instanceof LivingEntity caster) || !caster.m_6084_()) {
                    iterator.remove();
                    continue;
                }
                // Pre-decrement: a stream queued with 10 fires on the tenth tick after, so with
                // five balls the later four go out 10, 20, 30 and 40 ticks after the cast.
                if (--stream.ticksUntilNext > 0) {
                    continue;
                }
                EntityNydoPhoenixFlower.emit(caster, stream);
                stream.emitted++;
                // The stream is removed right after its last ball; otherwise the countdown
                // restarts.
                if (stream.emitted >= stream.total) {
                    iterator.remove();
                } else {
                    stream.ticksUntilNext = EMISSION_INTERVAL;
                }
            }
        }
    }

    // Launches one ball from the caster's mouth, fanned out around the aim axis
    // (FAN_DEGREES plus a small random wobble so the volley never tracks identically).
    private static void emit(LivingEntity caster, PendingStream stream) {
        // Mouth point is at 0.94 of eye height, 0.45 blocks forward along the look.
        Vec3 look = caster.m_20252_(1F).m_82541_();
        Vec3 mouth = caster.m_20182_().m_82520_(0D, caster.m_20192_() * 0.94D, 0D).m_82549_(look.m_82490_(0.45D));
        // A target is looked up anew for each ball, so later balls may chase a different entity;
        // with none, the aim is the point reach blocks ahead of the mouth.
        LivingEntity homing = Jutsu.findTarget(caster, look, stream.reach);
        Vec3 aim = homing != null ? homing.m_20182_().m_82520_(0D, homing.m_20192_() * 0.75D, 0D)
                : mouth.m_82549_(look.m_82490_(stream.reach));
        // A near-vertical look uses X as reference, because crossing it with an almost parallel Y
        // would give a near-zero vector; right and up then form a frame perpendicular to the look.
        Vec3 reference = Math.abs(look.f_82480_) > 0.97D ? new Vec3(1D, 0D, 0D) : new Vec3(0D, 1D, 0D);
        Vec3 right = look.m_82537_(reference).m_82541_();
        Vec3 up = right.m_82537_(look).m_82541_();
        // Ball n uses FAN_DEGREES[n mod 5] in radians plus a wobble of up to 0.14 radians either
        // way, so each of up to five balls gets its own angle.
        float angle = FAN_DEGREES[stream.emitted % FAN_DEGREES.length] * ((float) Math.PI / 180F)
                + (caster.m_217043_().m_188501_() - 0.5F) * 0.28F;
        // Cosine sends the offset sideways and sine upward, with arcLift added upward; e.g. the
        // second ball at 90 degrees with spread 2 and lift 1.3 gets about 3.3 up, so control one
        // sits 3.3 above its 10% anchor and control two 0.73 above its 55% anchor.
        double lateral = Mth.m_14089_(angle) * stream.spread;
        double vertical = Mth.m_14031_(angle) * stream.spread;
        Vec3 fan = right.m_82490_(lateral).m_82549_(up.m_82490_(vertical + stream.arcLift));
        Vec3 controlOne = controlAnchor(mouth, aim, CONTROL_ONE_FRACTION).m_82549_(fan.m_82490_(CONTROL_ONE_SPREAD));
        Vec3 controlTwo = controlAnchor(mouth, aim, CONTROL_TWO_FRACTION).m_82549_(fan.m_82490_(CONTROL_TWO_SPREAD));
        // Flight duration varies from 0.94 to 1.06 times, so balls in a volley do not arrive in
        // lockstep.
        float flightScale = 0.94F + caster.m_217043_().m_188501_() * 0.12F;

        // The ball is added to the caster's level only after launch has set its curve and
        // position.
        EntityNydoPhoenixFlower ball = new EntityNydoPhoenixFlower(ModEntities.NYDO_PHOENIX_FLOWER.get(), caster);
        ball.launch(mouth, controlOne, controlTwo, aim, stream.scale, stream.damage, homing, flightScale);
        caster.m_9236_().m_7967_(ball);
        SoundEvent sound = ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("quavivel:flamethrow"));
        if (sound != null) {
            caster.m_9236_().m_6263_(null, mouth.f_82479_, mouth.f_82480_, mouth.f_82481_, sound, SoundSource.PLAYERS, 0.6F,
                    1.25F + caster.m_217043_().m_188501_() * 0.2F);
        }
    }

    /**
     * Turns a charged cast into a volley; casts below base power 0.5 are rejected and report
     * false.
     */
    public static class Jutsu implements ItemJutsu.IJutsuCallback {
        private static final int BASE_BALLS = 3;
        private static final int MAX_BALLS = 5;
        public static final float CHARGE_FOR_FOURTH = 5F;
        public static final float CHARGE_FOR_FIFTH = 8F;

        @Override
        public boolean createJutsu(ItemStack stack, LivingEntity entity, float power) {
            if (power < this.getBasePower()) {
                return false;
            }
            this.createJutsu(stack, entity, power, mastery(stack, entity));
            return true;
        }

        /**
         * Mastery in 0..1 from the item's jutsu XP. Non-jutsu items, a non-positive requirement,
         * non-players and creative-mode players get 1; otherwise it is (current - required) / (2 *
         * required), clamped, so with required 100, current 100 gives 0, 200 gives 0.5 and 300
         * gives 1.
         */
        private static float mastery(ItemStack stack, LivingEntity entity) {
            if (!(stack.m_41720_() instanceof ItemJutsu.Base item)) {
                return 1F;
            }
            int required = item.getCurrentJutsuRequiredXp(stack);
            if (required <= 0) {
                return 1F;
            }
            int current = item.getCurrentJutsuXp(stack);
            return entity instanceof Player player && !player.m_150110_().f_35937_
                    ? Mth.m_14036_((current - required) / (float) (required * 2), 0F, 1F)
                    : 1F;
        }

        // Charge unlocks up to five balls; charge and mastery together scale ball size and damage,
        // and mastery alone widens the arc.
        public void createJutsu(ItemStack stack, LivingEntity entity, float power, float mastery) {
            // Client calls do nothing; streams and balls exist only on the server.
            if (entity.m_9236_().m_5776_()) {
                return;
            }
            // Ball count is 3 below power 5, 4 from power 5 and 5 from power 8.
            int balls = BASE_BALLS;
            if (power >= CHARGE_FOR_FIFTH) {
                balls = MAX_BALLS;
            } else if (power >= CHARGE_FOR_FOURTH) {
                balls = MAX_BALLS - 1;
            }
            // Power 4 with mastery 0.5: chargeFactor 0.8 + 0.2 * 0.5 = 0.9, scale 0.7 * 0.9 =
            // 0.63, damage 5 * (0.8 + 0.2 * 0.4) = 4.4; the size term stops growing at power 8 and
            // the damage term at 10.
            float chargeFactor = 0.8F + 0.2F * Math.min(power / CHARGE_FOR_FIFTH, 1F);
            float scale = (0.50F + 0.40F * mastery) * chargeFactor;
            float damage = (3.0F + 4.0F * mastery) * (0.8F + 0.2F * Math.min(power / 10F, 1F));
            // Mastery widens the whole arch in proportion: reach, side spread and lift all grow together.
            double reach = 16.0D + 20.0D * mastery;
            double spread = 2.0D + 1.6D * mastery;
            double arcLift = 1.3D + 1.5D * mastery;

            // The first ball goes out immediately; the rest are queued for the server tick.
            PendingStream stream = new PendingStream(entity, balls, scale, damage, reach, spread, arcLift);
            // The first ball uses emitted 0, so its fan angle is 0 degrees; emitted is then set to
            // 1 here because emit does not change it.
            emit(entity, stream);
            stream.emitted = 1;
            // The stream is queued only when balls remain, with a full interval before the second
            // ball.
            if (stream.emitted < stream.total) {
                stream.ticksUntilNext = EMISSION_INTERVAL;
                PENDING.add(stream);
            }
        }

        @Nullable
        static LivingEntity findTarget(LivingEntity caster, Vec3 look, double reach) {
            Vec3 eyes = caster.m_20299_(1F);
            // The broad search box spans the ray from the eyes out to reach, grown by 3 on every
            // side; candidates must be alive, not the caster, and damageable under faction rules.
            AABB search = new AABB(eyes, eyes.m_82549_(look.m_82490_(reach))).m_82400_(3.0D);
            List<LivingEntity> candidates = caster.m_9236_().m_6443_(LivingEntity.class, search,
                    e -> e != caster && e.m_6084_() && NYDOAIFactionRules.canDamage(caster, e));
            LivingEntity best = null;
            double bestDist = Double.MAX_VALUE;
            for (LivingEntity candidate : candidates) {
                Vec3 toCandidate = candidate.m_20182_().m_82520_(0D, candidate.m_20192_() * 0.75D, 0D).m_82546_(eyes);
                // along is the projection onto look, a true distance because the caller passes a
                // unit vector; targets within 0.5 or beyond reach are skipped.
                double along = toCandidate.m_82526_(look);
                if (along <= 0.5D || along > reach) {
                    continue;
                }
                // allowed off-axis drift grows with distance so the cone widens as it reaches
                double offAxis = toCandidate.m_82546_(look.m_82490_(along)).m_82553_();
                // At 20 blocks along the ray, up to 1.2 + 2.8 = 4.0 blocks off-axis is allowed.
                if (offAxis > 1.2D + along * 0.14D) {
                    continue;
                }
                // Strict less-than keeps the first of equally near candidates.
                if (along < bestDist) {
                    bestDist = along;
                    best = candidate;
                }
            }
            return best;
        }

        @Override
        public float getBasePower() {
            // Minimum power for a cast; createJutsu returns false below it.
            return 0.5F;

        }

        @Override
        public float getPowerupDelay() {
            return 20F;

        }

        @Override
        public float getMaxPower() {
            // Charge cap, equal to the power at which the damage formula's charge term stops
            // growing.
            return 10F;

        }
    }
}
