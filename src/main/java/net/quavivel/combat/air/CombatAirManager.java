/*
 * Tracks air combos on each server, one context per victim, and turns launches, air hits, slams,
 * chases, bounces and air techs into velocities and reactions on the entities involved. Launch and
 * recordAirHit create or reuse a CombatAirComboContext keyed by the victim's UUID, and index it
 * under its primary attacker and under the action instance id inside the ServerContexts held for
 * that server. The server tick walks every victim context. It drops contexts whose victim is gone,
 * submerged, grounded too long or out of contact, and resolves pending slams and bounces. While
 * the victim is airborne it reapplies horizontal drift, fall suspension, chase steering and pair
 * stabilisation, in that order. Query methods read the same maps, and the public vector helpers
 * hold the tuning math so it can be evaluated on plain values.
 */
package net.quavivel.combat.air;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.quavivel.combat.action.CombatActionKind;
import net.quavivel.combat.action.CombatOutcome;
import net.quavivel.combat.action.CombatReactionType;
import net.quavivel.combat.attack.ActiveCombatAttack;
import net.quavivel.combat.core.NYCombatManager;
import net.quavivel.combat.core.NYCombatState;
import net.quavivel.combat.hitbox.HitboxResolver;
import net.quavivel.combat.input.CombatInputDirection;
import net.quavivel.combat.input.CombatIntentType;
import net.quavivel.combat.reaction.CombatReactionManager;
import net.quavivel.combat.skill.CombatSkillContext;
import net.quavivel.combat.skill.CombatSkillEffectRegistry;
import net.quavivel.combat.skill.CombatSkillTrigger;
import net.quavivel.tutorial.NydoTutorialSystem;

public final class CombatAirManager {
    /**
     * Juggle point budget. recordAirHit turns a hit into a slam once the context reaches it,
     * launch refuses a relaunch inside a recent route at or above it, bounces end in knockdown
     * once points plus 3 reach it, and the fatigue ratios divide by it so they reach 1 here.
     */
    public static final int MAX_JUGGLE_POINTS = 9;
    /**
     * Length of the fall suspension window before a chase, counted from the last hit;
     * impactSuspensionVelocity uses it when chaseAge is negative.
     */
    private static final int PRE_CHASE_SUSPENSION_TICKS = 16;
    /**
     * Length of the fall suspension window after a chase, counted from the tick the chase started.
     */
    private static final int POST_CHASE_SUSPENSION_TICKS = 10;
    /**
     * Number of ticks after the chase starts during which steerChasePursuit keeps steering the
     * attacker toward the combat pocket.
     */
    private static final int CHASE_STEERING_TICKS = 5;
    /**
     * Number of ticks after the chase starts during which isStrictChaseContact can report a
     * contact.
     */
    private static final int CHASE_CONTACT_TICKS = 7;
    /**
     * Gap added beyond the two half widths when combatPocketPosition places the attacker beside
     * the target.
     */
    private static final double AIR_COMBAT_POCKET_PADDING = 0.14D;
    /**
     * Extra horizontal distance beyond the two half widths that stabilizeAirCombatPair still
     * treats as contact.
     */
    private static final double AIR_PAIR_STABILIZE_PADDING = 0.26D;
    /**
     * Holds the contexts for each server. WeakHashMap keys let a server's entry go away once
     * nothing else references that server, and writers lock this map.
     */
    private static final Map<MinecraftServer, ServerContexts> CONTEXTS = new WeakHashMap<>();

    private CombatAirManager() {
    }

    /**
     * Returns false without touching the target when the pair is invalid, when target.m_20206_()
     * exceeds 4.0, or when a recent route already used its relaunch, is still relaunch-protected
     * or has a full juggle budget. Otherwise it records the launcher, pushes the target up and
     * away, and applies a LAUNCHED reaction.
     */
    public static boolean launch(LivingEntity attacker, LivingEntity target, long instanceId, boolean allowsAirTech) {
        if (!validPair(attacker, target) || target.m_20206_() > 4.0F) {
            return false;
        }
        long now = attacker.m_9236_().m_46467_();
        CombatAirComboContext context = context(attacker.m_20194_(), target.m_20148_());
        // A context with contact within the last 80 ticks counts as an ongoing route. An older
        // context is not replaced; it passes this check and is handed to recordLauncher with
        // hadRecentRoute false.
        boolean hadRecentRoute = context != null && now - context.lastContactTick() <= 80L;
        if (hadRecentRoute && (context.relaunches() >= 1 || now < context.relaunchProtectedUntil() || context.jugglePoints() >= MAX_JUGGLE_POINTS)) {
            return false;
        }
        // The first launch on a victim creates its context with this attacker as primary and
        // registers it under both the victim and attacker ids.
        if (context == null) {
            context = new CombatAirComboContext(target.m_20148_(), target.m_9236_().m_46472_(), attacker.m_20148_(), now);
            put(attacker.m_20194_(), target.m_20148_(), context);
        }
        // index runs after recordLauncher, so the byAttacker and byAction maps use the primary
        // attacker id as it stands once the launch is recorded.
        context.recordLauncher(attacker.m_20148_(), now, instanceId, hadRecentRoute, allowsAirTech);
        index(attacker.m_20194_(), context, instanceId);

        // The push points from attacker to target on the horizontal plane. When both stand on the
        // same x/z spot, the flattened attacker.m_20154_() vector is used instead.
        Vec3 push = horizontal(target.m_20182_().m_82546_(attacker.m_20182_()));
        if (push.m_82556_() < 1.0E-4D) {
            push = horizontal(attacker.m_20154_());
        }
        // The target's box is tested shifted up by 0.82. With room, the lift is 0.68, otherwise
        // 0.38. For example, a push of (1,0,0) with room gives a launch velocity of (0.16, 0.68,
        // 0).
        boolean canCeiling = target.m_9236_().m_45756_(target, target.m_20191_().m_82386_(0.0D, 0.82D, 0.0D));
        double vertical = canCeiling ? 0.68D : 0.38D;
        Vec3 launchVelocity = new Vec3(push.f_82479_ * 0.16D, vertical, push.f_82481_ * 0.16D);
        // Drift is stored as a one-point hit, so the tick's applyAuthoredAirDrift uses the light
        // decay: 6 ticks at 0.80 per tick.
        context.recordHorizontalDrift(launchVelocity, now, 1);
        target.m_20256_(launchVelocity);
        target.f_19789_ = 0.0F;
        target.f_19812_ = true;
        target.f_19864_ = true;
        // Hitstun starts at 18 and shrinks with juggle points. With 3 points it is 18 × 0.82 =
        // 14.76, which rounds to 15.
        CombatReactionManager.apply(target, CombatReactionType.LAUNCHED, scaledHitstun(context, 18), instanceId, attacker);
        if (attacker instanceof ServerPlayer player) {
            NydoTutorialSystem.onAirLauncherHit(player);
        }
        return true;
    }

    /**
     * Counts an air hit against the victim's context and then does one of two things. If the
     * juggle budget is full, it slams the victim down. Otherwise it sets the victim's new
     * knockback, carries the attacker along, and applies an AIR_HIT reaction. A target that was
     * never launched gets a fresh context here, with this attacker as primary.
     */
    public static void recordAirHit(LivingEntity attacker, LivingEntity target, int points, int baseHitstun, long instanceId, boolean allowsAirTech) {
        if (!validPair(attacker, target)) {
            return;
        }
        long now = attacker.m_9236_().m_46467_();
        CombatAirComboContext context = context(attacker.m_20194_(), target.m_20148_());
        if (context == null) {
            context = new CombatAirComboContext(target.m_20148_(), target.m_9236_().m_46472_(), attacker.m_20148_(), now);
            put(attacker.m_20194_(), target.m_20148_(), context);
        }
        context.recordAirHit(attacker.m_20148_(), now, points, allowsAirTech);
        index(attacker.m_20194_(), context, instanceId);

        Vec3 velocity = target.m_20184_();
        // The points just recorded can fill the budget, and that hit becomes a slam instead of
        // knockback. Horizontal speed is kept at 28% and the fall is set to 0.82. Hitstun is at
        // least 12 before scaling: with 9 points the factor is 0.46, so 12 becomes 5.52, which
        // rounds to 6.
        if (context.jugglePoints() >= MAX_JUGGLE_POINTS) {
            context.markSlam(now);
            target.m_20334_(velocity.f_82479_ * 0.28D, -0.82D, velocity.f_82481_ * 0.28D);
            target.f_19812_ = true;
            target.f_19864_ = true;
            CombatReactionManager.apply(target, CombatReactionType.SLAMMED, scaledHitstun(context, Math.max(12, baseHitstun)), instanceId, attacker);
            return;
        }
        // Same direction rule as launch: attacker to target flattened, falling back to the
        // attacker's flattened m_20154_() vector when they overlap horizontally.
        Vec3 push = horizontal(target.m_20182_().m_82546_(attacker.m_20182_()));
        if (push.m_82556_() < 1.0E-4D) {
            push = horizontal(attacker.m_20154_());
        }
        // Knockback resistance comes from target.m_21133_(Attributes.f_22278_). airHits and
        // jugglePoints are read after recordAirHit, so they already include this hit.
        Vec3 authoredVelocity = aerialImpactVelocity(
                velocity,
                push,
                points,
                context.airHits(),
                context.jugglePoints(),
                target.m_21133_(Attributes.f_22278_)
        );
        // Drift is stored with this hit's points, so heavy hits drift over 8 ticks at 0.86 instead
        // of 6 ticks at 0.80.
        context.recordHorizontalDrift(authoredVelocity, now, points);
        // The vertical part comes from the current fall, not from aerialImpactVelocity. With a
        // velocity y of -0.10 and 5 points, fatigue is 0.09, so y becomes -0.072 + 0.12 - 0.09 =
        // -0.042. It is never set below -0.20.
        double fatigue = Math.min(0.22D, context.jugglePoints() * 0.018D);
        target.m_20334_(authoredVelocity.f_82479_, Math.max(-0.20D, velocity.f_82480_ * 0.72D + 0.12D - fatigue), authoredVelocity.f_82481_);
        target.f_19812_ = true;
        target.f_19864_ = true;
        // The attacker follows with the horizontal speed of the authored knockback, so a harder
        // push also carries the attacker further.
        applyAirImpactCarry(
                attacker,
                push,
                Math.sqrt(authoredVelocity.f_82479_ * authoredVelocity.f_82479_ + authoredVelocity.f_82481_ * authoredVelocity.f_82481_),
                points
        );
        CombatReactionManager.apply(target, CombatReactionType.AIR_HIT, scaledHitstun(context, baseHitstun), instanceId, attacker);
    }

    /**
     * Computes the target's horizontal velocity after an air hit. Heavy hits
     * (two or more points) push harder; juggle fatigue and knockback resistance
     * reduce the push. The vertical velocity is kept unchanged.
     */
    public static Vec3 aerialImpactVelocity(Vec3 currentMotion, Vec3 direction, int points, int airHit, int jugglePoints, double knockbackResistance) {
        // Null motion and null direction are treated as zero. A zero or vertical direction falls
        // back to +Z, so the result is always pushed somewhere on the horizontal plane.
        Vec3 motion = currentMotion == null ? Vec3.f_82478_ : currentMotion;
        Vec3 away = horizontal(direction == null ? Vec3.f_82478_ : direction);
        if (away.m_82556_() < 1.0E-4D) {
            away = new Vec3(0.0D, 0.0D, 1.0D);
        }
        // Current horizontal motion is split into a part along the push (outward) and the
        // remainder. Only 45% of the remainder survives, which damps sideways sliding.
        Vec3 horizontalMotion = horizontalRaw(motion);
        double outward = horizontalMotion.m_82526_(away);
        Vec3 tangential = horizontalMotion.m_82546_(away.m_82490_(outward)).m_82490_(0.45D);

        // Light strikes get a shallow speed ramp across consecutive air hits.
        boolean heavy = points >= 2;
        double cadenceBonus = heavy ? 0.0D : Math.min(0.050D, Math.max(0, airHit - 1) * 0.0125D);
        // Both ratios are clamped to 0..1. Juggle points above the budget therefore fatigue no
        // more than a full budget, and resistance above 1 counts as 1.
        double fatigue = Mth.m_14008_(jugglePoints / (double) MAX_JUGGLE_POINTS, 0.0D, 1.0D);
        double mass = Mth.m_14008_(knockbackResistance, 0.0D, 1.0D);

        // Because of operator precedence, cadenceBonus is only added in the light branch. A light
        // hit that is the 3rd air hit at 3 juggle points and 0 resistance gives 0.17 + 0.025 =
        // 0.195, then × 0.94 = 0.1833.
        double authoredAway = heavy ? 0.38D : 0.17D + cadenceBonus;
        authoredAway *= 1.0D - fatigue * 0.18D;
        authoredAway *= 1.0D - mass * 0.40D;
        double maximum = heavy ? 0.46D : 0.29D;
        double carriedAway = Math.max(0.0D, outward) * 0.35D;
        // The result keeps whichever is larger: the authored speed, or 35% of the existing outward
        // speed capped at maximum. Motion back toward the attacker (negative outward) contributes
        // nothing. With outward 0.4 on a light hit, carried is 0.14, so the authored 0.1833 wins.
        double awaySpeed = Math.max(authoredAway, Math.min(maximum, carriedAway));
        Vec3 horizontal = tangential.m_82549_(away.m_82490_(awaySpeed));
        // The final horizontal speed is capped at 0.50 for heavy hits and 0.32 for light ones. The
        // direction is kept and only the length is cut.
        double ceiling = heavy ? 0.50D : 0.32D;
        if (horizontal.m_82556_() > ceiling * ceiling) {
            horizontal = horizontal.m_82541_().m_82490_(ceiling);
        }
        return new Vec3(horizontal.f_82479_, motion.f_82480_, horizontal.f_82481_);
    }

    /**
     * Computes the attacker's horizontal follow velocity after an air hit,
     * keeping the attacker's current vertical velocity.
     */
    public static Vec3 aerialFollowVelocity(Vec3 currentMotion, Vec3 direction, double approachSpeed, int points) {
        // Null inputs are treated as zero, and a zero or vertical direction falls back to +Z.
        Vec3 motion = currentMotion == null ? Vec3.f_82478_ : currentMotion;
        Vec3 toward = horizontal(direction == null ? Vec3.f_82478_ : direction);
        if (toward.m_82556_() < 1.0E-4D) {
            toward = new Vec3(0.0D, 0.0D, 1.0D);
        }
        Vec3 horizontal = horizontalRaw(motion);
        // Motion along the direction toward the target is dropped and rebuilt from approachSpeed.
        // 55% of the sideways remainder is kept.
        double inward = horizontal.m_82526_(toward);
        Vec3 tangential = horizontal.m_82546_(toward.m_82490_(inward)).m_82490_(0.55D);
        // Light hits carry the attacker much closer behind the victim than heavy hits. With an
        // approachSpeed of 0.2, the follow speed is 0.124 for light and 0.048 for heavy. A
        // negative approachSpeed counts as zero.
        double followGain = points >= 2 ? 0.24D : 0.62D;
        double speed = Math.max(0.0D, approachSpeed) * followGain;
        horizontal = tangential.m_82549_(toward.m_82490_(speed));
        return new Vec3(horizontal.f_82479_, motion.f_82480_, horizontal.f_82481_);
    }

    /**
     * Skipped for an attacker that is on the ground, is a passenger, or for which m_21255_()
     * holds. The new horizontal velocity is then checked against collisions along its path. Below
     * 30% clear, only the vertical part is kept. Between 30% and 100% clear, the horizontal part
     * is shortened to the clear fraction. A near-zero horizontal part measures as 0 and is dropped
     * in the same way.
     */
    private static void applyAirImpactCarry(LivingEntity attacker, Vec3 direction, double approachSpeed, int points) {
        if (attacker == null || attacker.m_20096_() || attacker.m_20159_() || attacker.m_21255_()) {
            return;
        }
        Vec3 carried = aerialFollowVelocity(attacker.m_20184_(), direction, approachSpeed, points);
        Vec3 horizontal = new Vec3(carried.f_82479_, 0.0D, carried.f_82481_);
        double safeFraction = sweptMovementFraction(attacker, horizontal, 8);
        if (safeFraction < 0.30D) {
            carried = new Vec3(0.0D, carried.f_82480_, 0.0D);
        } else if (safeFraction < 1.0D) {
            carried = new Vec3(carried.f_82479_ * safeFraction, carried.f_82480_, carried.f_82481_ * safeFraction);
        }
        attacker.m_20256_(carried);
        attacker.f_19812_ = true;
        attacker.f_19864_ = true;
    }

    /**
     * Needs an existing context, so a target never launched or hit in the air cannot be slammed
     * here. The slam is stronger than the budget slam in recordAirHit: it falls at 1.08 with 32%
     * horizontal speed kept. Its 16-tick hitstun is not reduced by juggle points.
     */
    public static boolean beginSlam(LivingEntity attacker, LivingEntity target, long instanceId) {
        CombatAirComboContext context = context(attacker == null ? null : attacker.m_20194_(), target == null ? null : target.m_20148_());
        if (!validPair(attacker, target) || context == null) {
            return false;
        }
        context.markSlam(attacker.m_9236_().m_46467_());
        Vec3 motion = target.m_20184_();
        target.m_20334_(motion.f_82479_ * 0.32D, -1.08D, motion.f_82481_ * 0.32D);
        target.f_19812_ = true;
        target.f_19864_ = true;
        CombatReactionManager.apply(target, CombatReactionType.SLAMMED, 16, instanceId, attacker);
        return true;
    }

    /**
     * Carries out the chasePlan and marks the chase as used. A zero impulse means the attacker
     * already sits in the combat pocket: the chase still counts as used and true is returned, but
     * velocity is left alone.
     */
    public static boolean tryAirChase(LivingEntity attacker) {
        ChasePlan plan = chasePlan(attacker);
        if (plan == null) {
            return false;
        }
        CombatAirComboContext context = plan.context();
        Vec3 chase = plan.impulse();
        if (chase.m_82556_() < 1.0E-4D) {
            context.markChaseUsed(attacker.m_9236_().m_46467_());
            return true;
        }
        attacker.m_20256_(chase);
        attacker.f_19812_ = true;
        attacker.f_19864_ = true;
        context.markChaseUsed(attacker.m_9236_().m_46467_());
        return true;
    }

    /**
     * Runs the same checks as tryAirChase, including the pocket and collision tests, without
     * moving the attacker or using up the chase.
     */
    public static boolean canAirChase(LivingEntity attacker) {
        return chasePlan(attacker) != null;
    }

    /**
     * Finds the context through the attacker's primary index. The chase must be unused and inside
     * its window, and the victim must be alive and airborne. It then aims at the combat pocket
     * ahead of the victim. Returns null when the victim is more than 10 blocks away or the path is
     * less than 30% clear.
     */
    private static ChasePlan chasePlan(LivingEntity attacker) {
        if (attacker == null || attacker.m_20194_() == null) {
            return null;
        }
        long now = attacker.m_9236_().m_46467_();
        CombatAirComboContext context = byPrimaryAttacker(attacker);
        if (context == null || context.chaseUsed() || now > context.chaseWindowUntil()) {
            return null;
        }
        LivingEntity target = victim(attacker, context);
        if (target == null || !isLaunchedOrAirborne(target, context, now)) {
            return null;
        }
        double distance = Math.sqrt(target.m_20280_(attacker));
        if (distance > 10.0D) {
            return null;
        }
        // The lead grows with distance so a farther victim is aimed ahead along its motion. At 5
        // blocks it is 1.15 + 0.55 = 1.70 ticks; from 10 blocks on it is capped at 2.25.
        double pocketLead = Mth.m_14008_(1.15D + distance * 0.11D, 1.15D, 2.25D);
        Vec3 combatPocket = combatPocketPosition(attacker, target, pocketLead);
        Vec3 deliberateFollow = combatPocket.m_82546_(attacker.m_20182_());
        // Within 0.2 blocks of the pocket (0.04 squared), the plan carries a zero impulse.
        // tryAirChase treats that as an in-place chase.
        if (deliberateFollow.m_82556_() < 0.04D) {
            return new ChasePlan(context, Vec3.f_82478_);
        }

        // Speed grows slightly with the gap and is clamped to 0.72..1.16. A 4-block gap gives 0.66
        // + 0.34 = 1.0, and a 0.5-block gap gives 0.7025, which is raised to 0.72.
        double velocity = Mth.m_14008_(0.66D + Math.sqrt(deliberateFollow.m_82556_()) * 0.085D, 0.72D, 1.16D);
        Vec3 chase = deliberateFollow.m_82541_().m_82490_(velocity);
        // The vertical part is limited to -0.22..0.76, so a chase toward a target high above or
        // far below stays shallow.
        chase = new Vec3(chase.f_82479_, Mth.m_14008_(chase.f_82480_, -0.22D, 0.76D), chase.f_82481_);
        // The path is sampled in eighths. A partly clear path shortens the impulse to the clear
        // fraction instead of dropping the chase.
        double safeFraction = sweptMovementFraction(attacker, chase, 8);
        if (safeFraction < 0.30D) {
            return null;
        }
        return new ChasePlan(context, chase.m_82490_(Math.min(1.0D, safeFraction)));
    }

    /**
     * Checks whether a freshly started chase reaches the victim's hitbox: the
     * attacker's swept path must cross or come close to the (slightly grown)
     * target box, head toward it, and have a clear line to it.
     */
    public static boolean isStrictChaseContact(LivingEntity attacker, LivingEntity target) {
        if (!validPair(attacker, target) || attacker.m_20194_() == null) {
            return false;
        }
        CombatAirComboContext context = byPrimaryAttacker(attacker);
        long now = attacker.m_9236_().m_46467_();
        // Contact only counts for the victim of this attacker's own context, within
        // CHASE_CONTACT_TICKS of a chase that actually started. No slam or tech may be in
        // progress, and the attacker must be within 4.5 blocks (20.25 squared).
        if (context == null
                || !context.chaseUsed()
                || context.slamPending()
                || context.techUsed()
                || !context.victimId().equals(target.m_20148_())
                || context.chaseStartedTick() <= 0L
                || now - context.chaseStartedTick() < 0L
                || now - context.chaseStartedTick() > CHASE_CONTACT_TICKS
                || !isLaunchedOrAirborne(target, context, now)
                || attacker.m_20280_(target) > 20.25D) {
            return false;
        }

        // The attacker's path runs from its chest height on the previous tick to a point 0.72 of
        // its velocity ahead of the current position. A chase that is about to arrive therefore
        // still counts.
        double chestHeight = attacker.m_20206_() * 0.54D;
        Vec3 previous = new Vec3(attacker.f_19854_, attacker.f_19855_ + chestHeight, attacker.f_19856_);
        Vec3 current = attacker.m_20182_().m_82520_(0.0D, chestHeight, 0.0D);
        Vec3 projected = current.m_82549_(attacker.m_20184_().m_82490_(0.72D));
        Vec3 targetDelta = target.m_20182_().m_82546_(new Vec3(target.f_19854_, target.f_19855_, target.f_19856_));
        // The target box is stretched back over the target's own movement since last tick and then
        // grown by 0.28 sideways and 0.34 vertically, so a fast-moving target is not missed
        // between ticks.
        AABB contactBox = target.m_20191_().m_82369_(targetDelta.m_82490_(-1.0D)).m_82377_(0.28D, 0.34D, 0.28D);
        boolean swept = contactBox.m_82371_(previous, projected).isPresent();
        // Without an actual crossing, a near miss is still accepted when the current or projected
        // point lies within 0.5 blocks of the box (0.25 squared).
        double boxDistance = Math.min(distanceToBoxSqr(current, contactBox), distanceToBoxSqr(projected, contactBox));
        if (!swept && boxDistance > 0.25D) {
            return false;
        }

        Vec3 anchor = closestPoint(contactBox, current);
        Vec3 toAnchor = anchor.m_82546_(current);
        Vec3 momentum = attacker.m_20184_();
        // Below a speed of 0.2 the velocity direction is unreliable, so the attacker's m_20154_()
        // vector stands in as the heading.
        if (momentum.m_82556_() < 0.04D) {
            momentum = attacker.m_20154_();
        }
        // A near miss also needs the heading to point at the box. The cosine must be at least
        // 0.48, roughly within 61 degrees. A swept crossing skips this test.
        if (!swept && toAnchor.m_82556_() > 1.0E-4D && momentum.m_82541_().m_82526_(toAnchor.m_82541_()) < 0.48D) {
            return false;
        }
        // Blocks between the chest point and the nearest box point cancel the contact even when
        // the geometry matches.
        return hasCleanChaseLine(attacker, current, anchor);
    }

    /**
     * Passes while the attacker's context has an unused chase, the window is open and the victim
     * is launched or airborne. Unlike canAirChase it ignores distance and collisions, so it can be
     * true while no chase is possible.
     */
    public static boolean hasChaseWindow(LivingEntity attacker) {
        CombatAirComboContext context = byPrimaryAttacker(attacker);
        if (context == null || context.chaseUsed()) {
            return false;
        }
        long now = attacker.m_9236_().m_46467_();
        LivingEntity target = victim(attacker, context);
        return now <= context.chaseWindowUntil() && target != null && isLaunchedOrAirborne(target, context, now);
    }

    /**
     * Passes once the chase is used, until airRouteUntil. The victim must be alive, off the
     * ground, in the attacker's level and within 10 blocks (100 squared). There is no 2-tick grace
     * after contact here, unlike isLaunchedOrAirborne.
     */
    public static boolean hasAirRouteWindow(LivingEntity attacker) {
        CombatAirComboContext context = byPrimaryAttacker(attacker);
        if (context == null || !context.chaseUsed() || attacker.m_9236_().m_46467_() > context.airRouteUntil() || attacker.m_20194_() == null) {
            return false;
        }
        var level = attacker.m_20194_().m_129880_(context.dimension());
        var entity = level == null ? null : level.m_8791_(context.victimId());
        return entity instanceof LivingEntity living && living.m_6084_() && !living.m_20096_()
                && living.m_9236_() == attacker.m_9236_() && living.m_20280_(attacker) <= 100.0D;
    }

    /**
     * Returns the live victim of the attacker's context without any airborne or distance checks.
     * It is null once the context has gone 100 ticks without contact.
     */
    public static LivingEntity chaseTarget(LivingEntity attacker) {
        CombatAirComboContext context = byPrimaryAttacker(attacker);
        if (context == null || attacker == null || attacker.m_20194_() == null) {
            return null;
        }
        var level = attacker.m_20194_().m_129880_(context.dimension());
        var entity = level == null ? null : level.m_8791_(context.victimId());
        return entity instanceof LivingEntity living && living.m_6084_() ? living : null;
    }

    /**
     * Looks up the context keyed by the target's own id, so it answers whether this entity is
     * being juggled and is currently off the ground, with contact in the last 100 ticks.
     */
    public static boolean isAirborneTarget(LivingEntity target) {
        if (target == null || target.m_20194_() == null) {
            return false;
        }
        CombatAirComboContext context = context(target.m_20194_(), target.m_20148_());
        return context != null && !target.m_20096_() && target.m_9236_().m_46467_() - context.lastContactTick() <= 100L;
    }

    /**
     * Same lookup as isAirborneTarget without the ground test, so a juggled victim that has just
     * landed still reports an active juggle.
     */
    public static boolean hasActiveJuggle(LivingEntity target) {
        if (target == null || target.m_20194_() == null) return false;
        CombatAirComboContext context = context(target.m_20194_(), target.m_20148_());
        return context != null && target.m_9236_().m_46467_() - context.lastContactTick() <= 100L;
    }

    /**
     * The player must be the victim of a context, off the ground, inside the tech window with no
     * tech used yet, allowed by CombatReactionManager, and must have the air recovery effect
     * enabled. Failing to pay stamina or finding no clear escape marks a failed tech; the other
     * refusals leave the context untouched.
     */
    public static boolean tryAirTech(ServerPlayer player, CombatInputDirection direction) {
        if (player == null || player.m_20194_() == null) {
            return false;
        }
        CombatAirComboContext context = context(player.m_20194_(), player.m_20148_());
        long now = player.m_9236_().m_46467_();
        if (context == null || context.techUsed() || now > context.techWindowUntil() || player.m_20096_() || !CombatReactionManager.allowsAirTech(player)) {
            return false;
        }
        NYCombatState state = NYCombatManager.getState(player);
        CombatSkillContext skillContext = CombatSkillContext.intent(CombatSkillTrigger.AIR_TECH, player, state, CombatIntentType.MOVEMENT_DASH);
        // Air tech is only available while the air recovery skill effect is enabled.
        if (!CombatSkillEffectRegistry.isEffectEnabled("three_dodges_air_recovery", skillContext)) {
            return false;
        }
        // The base cost of 22 passes through skill modifiers before the spend is attempted.
        int cost = CombatSkillEffectRegistry.modifyStaminaCost(skillContext, 22);
        if (!state.trySpendStamina(cost, now, 18)) {
            failAirTech(player, context, now);
            return false;
        }

        Vec3 flat = horizontal(player.m_20154_());
        // side is the flat facing rotated a quarter turn about the vertical axis. LEFT and RIGHT
        // use opposite signs of it, and a null direction behaves like BACKWARD.
        Vec3 side = new Vec3(-flat.f_82481_, 0.0D, flat.f_82479_);
        Vec3 escape;
        switch (direction == null ? CombatInputDirection.BACKWARD : direction) {
            case LEFT -> escape = side.m_82490_(-0.52D);
            case RIGHT -> escape = side.m_82490_(0.52D);
            case FORWARD -> escape = flat.m_82490_(0.42D);
            default -> escape = flat.m_82490_(-0.52D);
        }
        // The escape counts as clear when the box moved by 65% of the chosen escape is free.
        // Otherwise a shorter backward escape of 0.36 is tried before giving up.
        if (!player.m_9236_().m_45756_(player, player.m_20191_().m_82383_(escape.m_82490_(0.65D)))) {
            escape = flat.m_82490_(-0.36D);
            if (!player.m_9236_().m_45756_(player, player.m_20191_().m_82383_(escape.m_82490_(0.65D)))) {
                failAirTech(player, context, now);
                return false;
            }
        }

        // The tech is recorded first so hasTechEvade already reports it. The current reaction is
        // cleared before TECH_RECOVERY is applied, so the new reaction replaces whatever hitstun
        // was running.
        context.markTech(now);
        CombatReactionManager.clear(player);
        // Horizontal velocity becomes the escape vector, with a small fixed hop of 0.18 upward.
        player.m_20334_(escape.f_82479_, 0.18D, escape.f_82481_);
        player.f_19812_ = true;
        player.f_19864_ = true;
        CombatReactionManager.apply(player, CombatReactionType.TECH_RECOVERY, 10, 0L);
        CombatSkillEffectRegistry.onAirTech(skillContext);
        NYCombatManager.syncState(player);
        return true;
    }

    /**
     * Records the failed attempt on the context and holds the player in a FAILED_AIR_TECH reaction
     * until 8 ticks from now. The state sync then pushes the change out.
     */
    private static void failAirTech(ServerPlayer player, CombatAirComboContext context, long now) {
        context.markFailedTech(now);
        CombatReactionManager.extendCurrentTo(player, now + 8L, CombatReactionType.FAILED_AIR_TECH, 0L);
        NYCombatManager.syncState(player);
    }

    /**
     * Takes the game time from the caller instead of reading it, so callers can test a tick other
     * than the current one.
     */
    public static boolean hasTechEvade(LivingEntity target, long gameTime) {
        if (target == null || target.m_20194_() == null) return false;
        CombatAirComboContext context = context(target.m_20194_(), target.m_20148_());
        return context != null && context.techUsed() && gameTime <= context.techEvadeUntil();
    }

    /**
     * Ignored unless at least one of ground or wall is requested and the victim has a context with
     * no slam pending. The bounce itself is resolved later by tick. The action instance id is
     * indexed here so it maps to this context.
     */
    public static void scheduleBounce(LivingEntity target, boolean ground, boolean wall, long instanceId) {
        if (target == null || target.m_20194_() == null || (!ground && !wall)) return;
        CombatAirComboContext context = context(target.m_20194_(), target.m_20148_());
        if (context == null || context.slamPending()) return;
        long now = target.m_9236_().m_46467_();
        context.scheduleBounce(ground, wall, instanceId, now);
        index(target.m_20194_(), context, instanceId);
        // A ground bounce forces the victim down at least 0.44 per tick. An upward 0.3 becomes
        // -0.44, while a fall of -0.6 is kept, so the bounce happens soon.
        if (ground) {
            Vec3 velocity = target.m_20184_();
            target.m_20334_(velocity.f_82479_, Math.min(-0.44D, velocity.f_82480_), velocity.f_82481_);
            target.f_19864_ = true;
        }
    }

    /**
     * Without a context damage is unscaled. With 4 juggle points the scale is 1 - 0.26 = 0.74; at
     * 9 points 1 - 0.585 = 0.415 is raised to the floor.
     */
    public static float damageScale(LivingEntity victim) {
        if (victim == null || victim.m_20194_() == null) return 1.0F;
        CombatAirComboContext context = context(victim.m_20194_(), victim.m_20148_());
        // Each juggle point lowers damage, down to a floor of 42%.
        return context == null ? 1.0F : Math.max(0.42F, 1.0F - context.jugglePoints() * 0.065F);
    }

    /**
     * Delegates to the context with the current game time, and returns false when the entity has
     * no context as a victim.
     */
    public static boolean consumeFallProtection(LivingEntity entity) {
        if (entity == null || entity.m_20194_() == null) {
            return false;
        }
        CombatAirComboContext context = context(entity.m_20194_(), entity.m_20148_());
        return context != null && context.consumeFallProtection(entity.m_9236_().m_46467_());
    }

    /**
     * Runs once per server tick over every victim context. The if-chain order matters. Removal
     * comes first, then a pending slam, then ground bounce, wall bounce and expiry of pending
     * bounces. Each of these ends the entry's work for the tick with continue, so the air shaping
     * at the end runs only when none of them fired.
     */
    public static void tick(MinecraftServer server) {
        ServerContexts serverContexts = contexts(server);
        if (serverContexts == null) {
            return;
        }
        // Entries are removed through the iterator. The attacker and action indexes are pruned
        // alongside with removeIndexes, so they never outlive the victim entry removed here.
        Iterator<Map.Entry<UUID, CombatAirComboContext>> iterator = serverContexts.byVictim.entrySet().iterator();
        while (iterator.hasNext()) {
            CombatAirComboContext context = iterator.next().getValue();
            var level = server.m_129880_(context.dimension());
            var entity = level == null ? null : level.m_8791_(context.victimId());
            // A victim that unloaded, moved out of that level or died takes its context with it.
            if (!(entity instanceof LivingEntity victim) || !victim.m_6084_()) {
                iterator.remove();
                serverContexts.removeIndexes(context);
                continue;
            }
            long now = victim.m_9236_().m_46467_();
            // A hit landed this tick has not moved the victim yet, so ground
            // and water state is not trusted until the next tick.
            boolean freshAuthoredImpulse = now <= context.lastContactTick();
            boolean submerged = victim.m_20072_();
            // Standing on ground or being in water ends the fall protection.
            if (!freshAuthoredImpulse && (victim.m_20096_() || submerged)) {
                context.clearFallProtection();
            }
            // Landing in water ends the juggle outright, once the fresh-impulse tick has passed.
            if (!freshAuthoredImpulse && submerged) {
                iterator.remove();
                serverContexts.removeIndexes(context);
                continue;
            }
            // A slammed victim that lands is knocked down for 24 ticks. Its velocity is scaled by
            // (0.18, 0, 0.18), and the combo ends.
            if (context.slamPending() && !freshAuthoredImpulse && victim.m_20096_()) {
                CombatReactionManager.apply(victim, CombatReactionType.KNOCKDOWN, 24, 0L);
                victim.m_20256_(victim.m_20184_().m_82542_(0.18D, 0.0D, 0.18D));
                victim.f_19864_ = true;
                iterator.remove();
                serverContexts.removeIndexes(context);
                continue;
            }
            // Near the end of the budget (6 or more points) a ground bounce becomes a 22-tick
            // knockdown that ends the combo. Otherwise the victim pops up at 0.32 with 54%
            // horizontal speed, and the context stays for further hits.
            if (context.groundBouncePending() && isSolidGroundContact(victim)) {
                if (context.jugglePoints() + 3 >= MAX_JUGGLE_POINTS) {
                    CombatReactionManager.apply(victim, CombatReactionType.KNOCKDOWN, 22, context.bounceActionInstanceId());
                    iterator.remove();
                    serverContexts.removeIndexes(context);
                    continue;
                }
                context.markGroundBounce(now);
                Vec3 velocity = victim.m_20184_();
                victim.m_20334_(velocity.f_82479_ * 0.54D, 0.32D, velocity.f_82481_ * 0.54D);
                victim.f_19789_ = 0.0F;
                victim.f_19812_ = true;
                victim.f_19864_ = true;
                // Bounce hitstun is 8 before scaling. With 2 points it is 8 × 0.88 = 7.04, which
                // rounds to 7.
                CombatReactionManager.apply(victim, CombatReactionType.GROUND_BOUNCE, scaledHitstun(context, 8), context.bounceActionInstanceId());
                fireBounce(CombatSkillTrigger.GROUND_BOUNCE, server, context, victim);
                continue;
            }
            if (context.wallBouncePending() && tryWallBounce(victim, context, now)) {
                continue;
            }
            // A pending bounce that did not happen before bounceExpiresAt is dropped. The continue
            // skips air shaping for this one tick.
            if ((context.groundBouncePending() || context.wallBouncePending()) && now > context.bounceExpiresAt()) {
                context.clearBouncePending();
                continue;
            }
            // The combo ends 100 ticks after the last contact. It ends sooner, after 12 ticks,
            // when the victim is standing on the ground.
            if (now - context.lastContactTick() > 100L || (victim.m_20096_() && now - context.lastContactTick() > 12L)) {
                iterator.remove();
                serverContexts.removeIndexes(context);
                continue;
            }
            // Air shaping only runs for victims that actually took points and are still airborne.
            if (!victim.m_20096_() && context.jugglePoints() > 0) {
                applyAuthoredAirDrift(victim, context, now);
                applyImpactSuspension(victim, context, now);
                // Steering runs before the pair stabilizer, so the stabilizer
                // works on the already steered attacker velocity.
                steerChasePursuit(server, victim, context, now);
                stabilizeAirCombatPair(server, victim, context, now);
            }
        }
    }

    /**
     * Replaces the victim's horizontal velocity with the decaying drift recorded by the last
     * launch or air hit. A negative start tick means no drift is recorded. A path less than 30%
     * clear clears the drift for good rather than shortening it.
     */
    private static void applyAuthoredAirDrift(LivingEntity victim, CombatAirComboContext context, long now) {
        if (victim.m_20096_() || victim.m_20072_() || context.slamPending() || context.techUsed() || context.horizontalDriftStartedTick() < 0L) {
            return;
        }
        long age = now - context.horizontalDriftStartedTick();
        Vec3 drift = aerialDriftVelocity(context.horizontalDrift(), age, context.horizontalDriftPoints());
        // The drift stops once its horizontal speed squared falls below 1e-6, including after the
        // mobility window, where aerialDriftVelocity returns zero.
        if (drift.m_165925_() < 1.0E-6D) {
            return;
        }
        Vec3 horizontal = new Vec3(drift.f_82479_, 0.0D, drift.f_82481_);
        double safeFraction = sweptMovementFraction(victim, horizontal, 8);
        if (safeFraction < 0.30D) {
            context.clearHorizontalDrift();
            return;
        }
        if (safeFraction < 1.0D) {
            horizontal = horizontal.m_82490_(safeFraction);
        }

        // Keep the vertical velocity; only the horizontal part is replaced
        // with the authored drift.
        Vec3 current = victim.m_20184_();
        victim.m_20334_(horizontal.f_82479_, current.f_82480_, horizontal.f_82481_);
        victim.f_19812_ = true;
        victim.f_19864_ = true;
    }

    /**
     * Returns the horizontal drift velocity for the given age of an air hit.
     * The drift decays each tick and stops after 6 ticks (light) or 8 ticks
     * (heavy).
     */
    public static Vec3 aerialDriftVelocity(Vec3 authoredHorizontalVelocity, long age, int points) {
        // Only the horizontal part of the input is used, and a null input gives zero drift. A
        // negative age also returns zero.
        Vec3 horizontal = authoredHorizontalVelocity == null
                ? Vec3.f_82478_
                : new Vec3(authoredHorizontalVelocity.f_82479_, 0.0D, authoredHorizontalVelocity.f_82481_);
        if (age < 0L) {
            return Vec3.f_82478_;
        }
        boolean heavy = points >= 2;
        int mobilityWindow = heavy ? 8 : 6;
        if (age > mobilityWindow) {
            return Vec3.f_82478_;
        }
        double holdRatio = heavy ? 0.86D : 0.80D;
        // Decay is geometric per tick. A light hit at age 3 keeps 0.8³ = 0.512 of its speed, and
        // at age 6 it keeps 0.262. A heavy hit at age 8 keeps about 0.299, and both drop to zero
        // one tick later.
        return horizontal.m_82490_(Math.pow(holdRatio, age));
    }

    /**
     * Slows the victim's fall for a short time after each hit or chase. It is skipped when
     * m_20068_() or m_21255_() holds, in water, during a slam, or after a tech. chaseAge is -1
     * until a chase has started, which selects the pre-chase window.
     */
    private static void applyImpactSuspension(LivingEntity victim, CombatAirComboContext context, long now) {
        if (victim.m_20068_()
                || victim.m_21255_()
                || victim.m_20072_()
                || context.slamPending()
                || context.techUsed()) {
            return;
        }

        long perHitAge = Math.max(0L, now - context.lastContactTick());
        long chaseAge = context.chaseUsed() && context.chaseStartedTick() > 0L
                ? Math.max(0L, now - context.chaseStartedTick())
                : -1L;
        Vec3 velocity = victim.m_20184_();
        double adjustedVertical = impactSuspensionVelocity(
                velocity.f_82480_,
                perHitAge,
                chaseAge,
                context.jugglePoints()
        );
        // Writes only when the result is higher than the current vertical speed. A fall is never
        // made faster here, and a NaN result fails the comparison and is ignored.
        if (!(adjustedVertical > velocity.f_82480_ + 1.0E-6D)) {
            return;
        }

        // Only slows the fall; the victim is never pushed down here.
        victim.m_20334_(velocity.f_82479_, adjustedVertical, velocity.f_82481_);
        victim.f_19789_ = 0.0F;
        victim.f_19812_ = true;
        victim.f_19864_ = true;
    }

    /**
     * Returns the vertical velocity after a short float following a hit or a
     * chase. The support fades over the float window and weakens as juggle
     * points accumulate; the descent speed is capped.
     */
    public static double impactSuspensionVelocity(double verticalVelocity, long perHitAge, long chaseAge, int jugglePoints) {
        // Upward speeds above 0.16, non-finite values and a negative perHitAge pass through
        // unchanged.
        if (!Double.isFinite(verticalVelocity) || perHitAge < 0L || verticalVelocity > 0.16D) {
            return verticalVelocity;
        }

        boolean chasePhase = chaseAge >= 0L;
        long age = chasePhase ? chaseAge : perHitAge;
        int suspensionTicks = chasePhase ? POST_CHASE_SUSPENSION_TICKS : PRE_CHASE_SUSPENSION_TICKS;
        if (age > suspensionTicks) {
            return verticalVelocity;
        }

        double juggleRatio = Mth.m_14008_(jugglePoints / (double) MAX_JUGGLE_POINTS, 0.0D, 1.0D);
        // Support fades linearly across the window: 1 at age 0, 1/17 at age 16 before a chase.
        double suspensionProgress = 1.0D - age / (double) (suspensionTicks + 1);
        double support = (chasePhase ? 0.052D : 0.044D) * suspensionProgress * (1.0D - juggleRatio * 0.48D);
        // Falling is allowed to get faster as juggle points accumulate.
        double maximumDescent = (chasePhase ? -0.155D : -0.105D) - juggleRatio * 0.075D;
        // Example before a chase: age 4 with 3 points gives a progress of 0.765 and a support of
        // about 0.028, so -0.08 becomes about -0.052. A fall of -0.5 is instead lifted to the
        // -0.13 cap.
        return Math.max(maximumDescent, verticalVelocity + Math.max(0.0D, support));
    }

    /**
     * During the first CHASE_STEERING_TICKS after a chase starts, keeps steering the primary
     * attacker toward the combat pocket beside the victim. The attacker can be any living entity
     * here. It is skipped when the attacker is dead, a passenger, when m_21255_() holds, or when
     * its offense is locked by a reaction.
     */
    private static void steerChasePursuit(MinecraftServer server, LivingEntity target, CombatAirComboContext context, long now) {
        if (!context.chaseUsed()
                || context.slamPending()
                || context.techUsed()
                || context.chaseStartedTick() <= 0L) {
            return;
        }
        long age = now - context.chaseStartedTick();
        if (age < 0L || age > CHASE_STEERING_TICKS || context.primaryAttackerId() == null) {
            return;
        }

        var level = server.m_129880_(context.dimension());
        var entity = level == null ? null : level.m_8791_(context.primaryAttackerId());
        if (!(entity instanceof LivingEntity attacker)
                || !attacker.m_6084_()
                || attacker.m_20159_()
                || attacker.m_21255_()
                || CombatReactionManager.locksOffense(attacker)) {
            return;
        }

        Vec3 from = attacker.m_20182_();
        double directDistance = from.m_82554_(target.m_20182_());
        // The lead is shorter than in chasePlan, 0.70..1.65 ticks, since steering repeats every
        // tick. At 5 blocks it is 0.70 + 0.50 = 1.20.
        double pocketLead = Mth.m_14008_(0.70D + directDistance * 0.10D, 0.70D, 1.65D);
        Vec3 followPoint = combatPocketPosition(attacker, target, pocketLead);
        Vec3 toTarget = followPoint.m_82546_(from);
        double distance = toTarget.m_82553_();
        double settleDistance = 0.16D;
        Vec3 current = attacker.m_20184_();
        Vec3 desired;
        // Within 0.16 of the pocket the attacker stops closing in and moves at 82% of the target's
        // velocity, which keeps the gap steady.
        if (distance <= settleDistance) {
            desired = target.m_20184_().m_82490_(0.82D);
        } else {
            // Speed is 0.78..1.24. A 3-block gap gives 0.74 + 0.255 = 0.995.
            double desiredSpeed = Mth.m_14008_(0.74D + distance * 0.085D, 0.78D, 1.24D);
            desired = toTarget.m_82541_().m_82490_(desiredSpeed);
            // Limit how fast the steering may lift or drop the attacker.
            desired = new Vec3(desired.f_82479_, Mth.m_14008_(desired.f_82480_, -0.26D, 0.78D), desired.f_82481_);
            // blend falls with age, so steering takes over most strongly at the start. It is 0.70
            // at age 0 and 0.375 at age 5, which is raised to 0.38. The current velocity moves
            // that fraction of the way toward the desired one.
            double blend = Mth.m_14008_(0.70D - age * 0.065D, 0.38D, 0.70D);
            desired = current.m_165921_(desired, blend);
        }

        // A mostly blocked path (under 30% clear) leaves the attacker's velocity unchanged. A
        // near-zero desired velocity also measures as 0 and is skipped.
        double safeFraction = sweptMovementFraction(attacker, desired, 8);
        if (safeFraction < 0.30D) {
            return;
        }
        desired = desired.m_82490_(Math.min(1.0D, safeFraction));
        attacker.m_20256_(desired);
        attacker.f_19812_ = true;
        attacker.f_19864_ = true;
    }

    /**
     * Point beside the target's predicted position, on the attacker's side,
     * spaced just past both bodies' half widths, where the attacker should be.
     */
    private static Vec3 combatPocketPosition(LivingEntity attacker, LivingEntity target, double predictedTicks) {
        // The target's center, at 55% of its height, is moved ahead by its velocity times
        // predictedTicks. A negative lead counts as zero.
        Vec3 targetVelocity = target.m_20184_();
        Vec3 predictedCenter = target.m_20182_()
                .m_82520_(0.0D, target.m_20206_() * 0.55D, 0.0D)
                .m_82549_(targetVelocity.m_82490_(Math.max(0.0D, predictedTicks)));

        // The offset side comes from the attacker's horizontal position relative to the target.
        // When they overlap, the reverse of the attacker's flattened m_20154_() vector is used,
        // and then +Z.
        Vec3 radial = horizontalRaw(attacker.m_20182_().m_82546_(target.m_20182_()));
        if (radial.m_82556_() < 1.0E-4D) {
            radial = horizontal(attacker.m_20154_()).m_82490_(-1.0D);
        }
        if (radial.m_82556_() < 1.0E-4D) {
            radial = new Vec3(0.0D, 0.0D, 1.0D);
        }
        // Two entities 0.6 wide give a spacing of 0.6 + 0.14 = 0.74 between centers.
        double combatShoulder = (attacker.m_20205_() + target.m_20205_()) * 0.5D + AIR_COMBAT_POCKET_PADDING;
        Vec3 offset = radial.m_82541_().m_82490_(combatShoulder);
        // The returned y is the attacker's feet, placed so that the attacker's own 55% height
        // point lines up with the target's predicted center.
        return new Vec3(
                predictedCenter.f_82479_ + offset.f_82479_,
                predictedCenter.f_82480_ - attacker.m_20206_() * 0.55D,
                predictedCenter.f_82481_ + offset.f_82481_
        );
    }

    /**
     * While the attacker performs an aerial attack in contact with the target,
     * matches the attacker's velocity to the target's so the pair stays
     * together without overlapping.
     */
    private static void stabilizeAirCombatPair(MinecraftServer server, LivingEntity target, CombatAirComboContext context, long now) {
        // Runs only for a ServerPlayer attacker inside the air route window of a used chase, with
        // both entities airborne and an active aerial attack. Other attackers are left to steering
        // alone.
        if (!context.chaseUsed()
                || context.slamPending()
                || context.techUsed()
                || now > context.airRouteUntil()
                || context.primaryAttackerId() == null) {
            return;
        }

        var level = server.m_129880_(context.dimension());
        var entity = level == null ? null : level.m_8791_(context.primaryAttackerId());
        if (!(entity instanceof ServerPlayer attacker)
                || !attacker.m_6084_()
                || attacker.m_20096_()
                || target.m_20096_()
                || attacker.m_20159_()
                || attacker.m_21255_()) {
            return;
        }

        NYCombatState state = NYCombatManager.getState(attacker);
        ActiveCombatAttack active = state.getActiveAttack();
        if (active == null
                || !state.hasActiveAttack(now)
                || !isAerialOffense(active.definition().kind())) {
            return;
        }

        Vec3 separation = horizontalRaw(attacker.m_20182_().m_82546_(target.m_20182_()));
        double horizontalDistance = Math.sqrt(separation.m_82556_());
        double shoulderDistance = (attacker.m_20205_() + target.m_20205_()) * 0.5D;
        double contactTolerance = shoulderDistance + AIR_PAIR_STABILIZE_PADDING;
        // The two boxes must overlap vertically, or come within 0.12 of each other, to count as
        // one pocket.
        boolean samePocket = attacker.m_20191_().f_82292_ + 0.12D >= target.m_20191_().f_82289_
                && target.m_20191_().f_82292_ + 0.12D >= attacker.m_20191_().f_82289_;
        // Horizontal contact needs the centers within the half widths plus 0.26. Two entities 0.6
        // wide must be within 0.86.
        if (!samePocket || horizontalDistance > contactTolerance) {
            return;
        }
        // Stacked centers give no direction, so the reverse of the attacker's flattened m_20154_()
        // vector becomes the outward hint.
        if (separation.m_82556_() < 1.0E-4D) {
            separation = horizontal(attacker.m_20154_()).m_82490_(-1.0D);
        }

        // penetration here means how far inside the contact tolerance the pair is. At a distance
        // of 0.7 with a tolerance of 0.86 it is 0.16. The vertical input is the target's center
        // height minus the attacker's.
        double penetration = Math.max(0.0D, contactTolerance - horizontalDistance);
        double attackerCenterY = attacker.m_20186_() + attacker.m_20206_() * 0.55D;
        double targetCenterY = target.m_20186_() + target.m_20206_() * 0.55D;
        Vec3 stabilized = collisionStableVelocity(attacker.m_20184_(), target.m_20184_(), separation, penetration, targetCenterY - attackerCenterY);
        double safeFraction = sweptMovementFraction(attacker, stabilized, 8);
        if (safeFraction < 0.30D) {
            return;
        }

        attacker.m_20256_(stabilized.m_82490_(Math.min(1.0D, safeFraction)));
        attacker.f_19812_ = true;
        attacker.f_19864_ = true;
    }

    /**
     * Attacker velocity that follows the target: outward motion relative to
     * the target is capped by the overlap depth, and the vertical velocity is
     * eased toward the target's.
     */
    public static Vec3 collisionStableVelocity(Vec3 attackerVelocity, Vec3 targetVelocity, Vec3 outwardHint, double penetration, double targetMinusAttackerY) {
        // Null vectors are treated as zero. A zero or vertical outward hint falls back to +Z and
        // is then normalised.
        Vec3 attacker = attackerVelocity == null ? Vec3.f_82478_ : attackerVelocity;
        Vec3 target = targetVelocity == null ? Vec3.f_82478_ : targetVelocity;
        Vec3 outward = horizontalRaw(outwardHint == null ? Vec3.f_82478_ : outwardHint);
        if (outward.m_82556_() < 1.0E-4D) {
            outward = new Vec3(0.0D, 0.0D, 1.0D);
        }
        outward = outward.m_82541_();

        Vec3 relative = attacker.m_82546_(target);
        Vec3 horizontalRelative = horizontalRaw(relative);
        double outwardSpeed = horizontalRelative.m_82526_(outward);
        // The attacker may drift outward, relative to the target, by at most 30% of the
        // penetration and never more than 0.075. With a penetration of 0.2, an outward speed of
        // 0.15 is cut to 0.06. Inward and sideways relative motion is left alone.
        double allowedOutwardSeparation = Mth.m_14008_(penetration * 0.30D, 0.0D, 0.075D);
        if (outwardSpeed > allowedOutwardSeparation) {
            horizontalRelative = horizontalRelative.m_82546_(outward.m_82490_(outwardSpeed - allowedOutwardSeparation));
        }

        // The attacker's vertical speed moves 68% of the way toward the target's vertical speed
        // plus a correction. The correction is 16% of the height gap, limited to ±0.12. With a gap
        // of 0.5 the target is 0.08 faster upward.
        double desiredVertical = target.f_82480_ + Mth.m_14008_(targetMinusAttackerY * 0.16D, -0.12D, 0.12D);
        double verticalVelocity = Mth.m_14139_(0.68D, attacker.f_82480_, desiredVertical);
        return new Vec3(
                target.f_82479_ + horizontalRelative.f_82479_,
                verticalVelocity,
                target.f_82481_ + horizontalRelative.f_82481_
        );
    }

    /**
     * Only these three attack kinds keep the pair stabilised.
     */
    private static boolean isAerialOffense(CombatActionKind kind) {
        return kind == CombatActionKind.AIR_CHASE
                || kind == CombatActionKind.AIR_LIGHT
                || kind == CombatActionKind.AIR_HEAVY;
    }

    /**
     * Traces block colliders only and ignores fluids. A hit counts as clean when it lands within
     * 0.18 of the full distance, so touching the end point does not count as blocked.
     */
    private static boolean hasCleanChaseLine(LivingEntity attacker, Vec3 from, Vec3 to) {
        BlockHitResult obstacle = attacker.m_9236_().m_45547_(new ClipContext(
                from,
                to,
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE,
                attacker
        ));
        return obstacle.m_6662_() == HitResult.Type.MISS
                || obstacle.m_82450_().m_82554_(from) + 0.18D >= to.m_82554_(from);
    }

    /**
     * Zero for a point inside the box; otherwise the squared distance to its nearest surface
     * point.
     */
    private static double distanceToBoxSqr(Vec3 point, AABB box) {
        return point.m_82557_(closestPoint(box, point));
    }

    /**
     * Clamps each coordinate into the box's range, which gives the nearest point of the box.
     */
    private static Vec3 closestPoint(AABB box, Vec3 point) {
        return new Vec3(
                Mth.m_14008_(point.f_82479_, box.f_82288_, box.f_82291_),
                Mth.m_14008_(point.f_82480_, box.f_82289_, box.f_82292_),
                Mth.m_14008_(point.f_82481_, box.f_82290_, box.f_82293_)
        );
    }

    /**
     * A bounce needs real footing. The victim must be on the ground and out of water, and the
     * block under its block position must hold no fluid and have a non-empty collision shape.
     */
    private static boolean isSolidGroundContact(LivingEntity victim) {
        if (!victim.m_20096_() || victim.m_20072_()) {
            return false;
        }
        BlockPos feet = victim.m_20183_().m_7495_();
        return victim.m_9236_().m_6425_(feet).m_76178_()
                && !victim.m_9236_().m_8055_(feet).m_60812_(victim.m_9236_(), feet).m_83281_();
    }

    /**
     * Probes 0.62 ahead of mid-body along the horizontal velocity. It needs a block hit, and the
     * box moved by 0.16 that way must collide. Horizontal speed under 0.1 (0.01 squared) does
     * nothing.
     */
    private static boolean tryWallBounce(LivingEntity victim, CombatAirComboContext context, long now) {
        Vec3 velocity = new Vec3(victim.m_20184_().f_82479_, 0.0D, victim.m_20184_().f_82481_);
        if (velocity.m_82556_() < 0.01D) {
            return false;
        }
        Vec3 direction = velocity.m_82541_();
        Vec3 from = victim.m_20182_().m_82520_(0.0D, victim.m_20206_() * 0.52D, 0.0D);
        Vec3 to = from.m_82549_(direction.m_82490_(0.62D));
        BlockHitResult wall = victim.m_9236_().m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, victim));
        if (wall.m_6662_() != HitResult.Type.BLOCK) {
            return false;
        }
        if (victim.m_9236_().m_45756_(victim, victim.m_20191_().m_82383_(direction.m_82490_(0.16D)))) {
            return false;
        }
        // With 6 or more juggle points the wall ends the bounce in an 18-tick knockdown. Unlike
        // the ground case, the context is kept with its pending bounce cleared.
        if (context.jugglePoints() + 3 >= MAX_JUGGLE_POINTS) {
            CombatReactionManager.apply(victim, CombatReactionType.KNOCKDOWN, 18, context.bounceActionInstanceId());
            context.clearBouncePending();
            return true;
        }
        // Top and bottom faces give no horizontal normal, so they cannot bounce and the pending
        // bounce stays.
        Direction face = wall.m_82434_();
        Vec3 normal = new Vec3(face.m_122429_(), 0.0D, face.m_122431_());
        if (normal.m_82556_() < 0.5D) {
            return false;
        }
        context.markWallBounce(now);
        // The rebound goes 0.34 away from the face and 0.12 up. It replaces the victim's velocity
        // rather than reflecting it.
        victim.m_20256_(normal.m_82541_().m_82490_(0.34D).m_82520_(0.0D, 0.12D, 0.0D));
        victim.f_19812_ = true;
        victim.f_19864_ = true;
        CombatReactionManager.apply(victim, CombatReactionType.WALL_STAGGER, scaledHitstun(context, 7), context.bounceActionInstanceId());
        fireBounce(CombatSkillTrigger.WALL_BOUNCE, victim.m_20194_(), context, victim);
        return true;
    }

    /**
     * Skill effects fire only for a player attacker found by id in the player list. The last
     * attacker is preferred, and the primary attacker is the fallback.
     */
    private static void fireBounce(CombatSkillTrigger trigger, MinecraftServer server, CombatAirComboContext context, LivingEntity victim) {
        if (server == null || context == null) {
            return;
        }
        UUID attackerId = context.lastAttackerId() != null ? context.lastAttackerId() : context.primaryAttackerId();
        ServerPlayer attacker = attackerId == null ? null : server.m_6846_().m_11259_(attackerId);
        if (attacker == null) {
            return;
        }
        CombatSkillContext skillContext = CombatSkillContext.intent(trigger, attacker, NYCombatManager.getState(attacker), CombatIntentType.HEAVY)
                .contact(trigger, victim, null, CombatOutcome.HIT);
        if (trigger == CombatSkillTrigger.GROUND_BOUNCE) {
            CombatSkillEffectRegistry.onGroundBounce(skillContext);
        } else {
            CombatSkillEffectRegistry.onWallBounce(skillContext);
        }
    }

    /**
     * Drops every context in which the entity is the victim, the primary attacker or the last
     * attacker. The loop runs over a copy so removal does not disturb iteration.
     */
    public static void clearParticipant(LivingEntity entity) {
        if (entity == null || entity.m_20194_() == null) {
            return;
        }
        synchronized (CONTEXTS) {
            ServerContexts byServer = CONTEXTS.get(entity.m_20194_());
            if (byServer == null) {
                return;
            }
            UUID id = entity.m_20148_();
            for (CombatAirComboContext context : new ArrayList<>(byServer.byVictim.values())) {
                if (context.victimId().equals(id) || id.equals(context.primaryAttackerId()) || id.equals(context.lastAttackerId())) {
                    byServer.remove(context);
                }
            }
        }
    }

    /**
     * Removes the server's whole entry under the lock.
     */
    public static void clear(MinecraftServer server) {
        if (server == null) {
            return;
        }
        synchronized (CONTEXTS) {
            CONTEXTS.remove(server);
        }
    }

    /**
     * Drops every context whose victim was recorded in the given dimension, iterating over a copy.
     */
    public static void clearDimension(MinecraftServer server, ResourceKey<Level> dimension) {
        if (server == null || dimension == null) {
            return;
        }
        synchronized (CONTEXTS) {
            ServerContexts contexts = CONTEXTS.get(server);
            if (contexts == null) {
                return;
            }
            for (CombatAirComboContext context : new ArrayList<>(contexts.byVictim.values())) {
                if (dimension.equals(context.dimension())) {
                    contexts.remove(context);
                }
            }
        }
    }

    /**
     * Hitstun falls by 6% per juggle point, down to 45%, and never drops below 4 ticks. A base of
     * 18 at 5 points gives 18 × 0.7 = 12.6, which rounds to 13. A base of 8 at 10 points gives
     * 3.6, which is raised to 4.
     */
    private static int scaledHitstun(CombatAirComboContext context, int baseHitstun) {
        return Math.max(4, Math.round(baseHitstun * Math.max(0.45F, 1.0F - context.jugglePoints() * 0.06F)));
    }

    /**
     * Both entities must be distinct, alive and in the same level object, and HitboxResolver must
     * accept the target for this attacker.
     */
    private static boolean validPair(LivingEntity attacker, LivingEntity target) {
        return attacker != null && target != null && attacker != target
                && attacker.m_6084_() && target.m_6084_() && attacker.m_9236_() == target.m_9236_()
                && HitboxResolver.isCombatTarget(attacker, target);
    }

    /**
     * Contexts more than 100 ticks past their last contact read as absent here, even though they
     * stay in the map until tick prunes them.
     */
    private static CombatAirComboContext byPrimaryAttacker(LivingEntity attacker) {
        if (attacker == null || attacker.m_20194_() == null) {
            return null;
        }
        ServerContexts serverContexts = contexts(attacker.m_20194_());
        if (serverContexts == null) {
            return null;
        }
        long now = attacker.m_9236_().m_46467_();
        CombatAirComboContext context = serverContexts.byAttacker.get(attacker.m_20148_());
        return context == null || now - context.lastContactTick() > 100L ? null : context;
    }

    /**
     * Resolves the victim id in the context's dimension and returns it only while it is a living
     * entity that is alive.
     */
    private static LivingEntity victim(LivingEntity attacker, CombatAirComboContext context) {
        if (attacker == null || context == null || attacker.m_20194_() == null) {
            return null;
        }
        var level = attacker.m_20194_().m_129880_(context.dimension());
        var entity = level == null ? null : level.m_8791_(context.victimId());
        return entity instanceof LivingEntity living && living.m_6084_() ? living : null;
    }

    /**
     * Besides being off the ground, a victim rising faster than 0.08, or hit within the last 2
     * ticks, counts as airborne. Ground state can lag a fresh launch by a tick.
     */
    private static boolean isLaunchedOrAirborne(LivingEntity target, CombatAirComboContext context, long now) {
        return target != null && (!target.m_20096_() || target.m_20184_().f_82480_ > 0.08D
                || now - context.lastContactTick() <= 2L);
    }

    /**
     * Tests the box at evenly spaced fractions of the movement, with samples clamped to 2..12, and
     * returns the last fraction before the first collision. With 8 samples and the 4th blocked the
     * result is 0.375. Movement shorter than 0.01 returns 0, so callers treat it as blocked.
     */
    private static double sweptMovementFraction(LivingEntity entity, Vec3 movement, int samples) {
        if (entity == null || movement == null || movement.m_82556_() < 1.0E-4D) {
            return 0.0D;
        }
        int checks = Math.max(2, Math.min(12, samples));
        double safeFraction = 0.0D;
        for (int i = 1; i <= checks; i++) {
            double fraction = i / (double) checks;
            if (!entity.m_9236_().m_45756_(entity, entity.m_20191_().m_82383_(movement.m_82490_(fraction)))) {
                break;
            }
            safeFraction = fraction;
        }
        return safeFraction;
    }

    /**
     * A chase target context paired with the velocity to apply. A zero impulse means the attacker
     * is already in the pocket.
     */
    private record ChasePlan(CombatAirComboContext context, Vec3 impulse) {
    }

    /**
     * Looks up a victim's context, or null when the server has no entry.
     */
    private static CombatAirComboContext context(MinecraftServer server, UUID victimId) {
        if (server == null || victimId == null) {
            return null;
        }
        ServerContexts serverContexts = contexts(server);
        return serverContexts == null ? null : serverContexts.byVictim.get(victimId);
    }

    /**
     * Registers a new context under the victim and its primary attacker, replacing any context
     * those ids mapped to.
     */
    private static void put(MinecraftServer server, UUID victimId, CombatAirComboContext context) {
        synchronized (CONTEXTS) {
            ServerContexts serverContexts = CONTEXTS.computeIfAbsent(server, ignored -> new ServerContexts());
            serverContexts.byVictim.put(victimId, context);
            serverContexts.byAttacker.put(context.primaryAttackerId(), context);
        }
    }

    /**
     * Re-registers the context under its current ids. Instance ids of zero or below are not
     * indexed; the tick's own reactions pass 0.
     */
    private static void index(MinecraftServer server, CombatAirComboContext context, long instanceId) {
        if (server == null || context == null) {
            return;
        }
        synchronized (CONTEXTS) {
            ServerContexts serverContexts = CONTEXTS.computeIfAbsent(server, ignored -> new ServerContexts());
            serverContexts.byVictim.put(context.victimId(), context);
            if (context.primaryAttackerId() != null) {
                serverContexts.byAttacker.put(context.primaryAttackerId(), context);
            }
            if (instanceId > 0L) {
                serverContexts.byAction.put(instanceId, context);
            }
        }
    }

    /**
     * Reads the server's entry under the lock and may return null, which callers treat as no
     * contexts.
     */
    private static ServerContexts contexts(MinecraftServer server) {
        if (server == null) {
            return null;
        }
        synchronized (CONTEXTS) {
            return CONTEXTS.get(server);
        }
    }

    /**
     * Flattens and normalises. Near-vertical or zero vectors become zero instead of a tiny
     * unstable direction.
     */
    private static Vec3 horizontal(Vec3 vector) {
        Vec3 horizontal = horizontalRaw(vector);
        return horizontal.m_82556_() < 1.0E-4D ? Vec3.f_82478_ : horizontal.m_82541_();
    }

    /**
     * Flattens without normalising, and treats null as zero.
     */
    private static Vec3 horizontalRaw(Vec3 vector) {
        return vector == null ? Vec3.f_82478_ : new Vec3(vector.f_82479_, 0.0D, vector.f_82481_);
    }

    /**
     * byVictim is the main table; the attacker and action maps point at the same context objects.
     */
    private static final class ServerContexts {
        private final Map<UUID, CombatAirComboContext> byVictim = new HashMap<>();
        private final Map<UUID, CombatAirComboContext> byAttacker = new HashMap<>();
        private final Map<Long, CombatAirComboContext> byAction = new HashMap<>();

        private void remove(CombatAirComboContext context) {
            if (context == null) {
                return;
            }
            // Removes the victim entry only while it still maps to this same context, so a newer
            // context for the same victim is kept.
            this.byVictim.remove(context.victimId(), context);
            removeIndexes(context);
        }

        private void removeIndexes(CombatAirComboContext context) {
            // Matches by identity and scans every value. An attacker or action entry that points
            // at a newer context stays.
            this.byAttacker.values().removeIf(value -> value == context);
            this.byAction.values().removeIf(value -> value == context);
        }
    }
}
