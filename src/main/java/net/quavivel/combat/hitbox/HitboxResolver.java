/*
 * Finds the living entities an attacker's swing hits for cone, arc, line and box hitboxes, and
 * returns them best match first. Each resolver grows the attacker's bounding box into a broad
 * search area and keeps the entities that pass isCombatTarget. It then tests sample points on each
 * target against the shape from one or more attack origins. The sample points cover the target's
 * current position, positions along its last movement step and a lag-rewound position, and a block
 * ray can be required between origin and point. Targets that pass become scored Candidates, which
 * sortedTargets orders by ascending score and cuts to maxTargets. Previous-tick movement only
 * shifts origins or samples after verifiedHistoricalDisplacement accepts it.
 */
package net.quavivel.combat.hitbox;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.quavivel.combat.target.CombatLagCompensation;

public final class HitboxResolver {
    /**
     * Convenience overloads fill in the defaults step by step: no sweep padding, no look override,
     * and a required line of sight.
     */
    public static List<LivingEntity> resolve(LivingEntity attacker, HitboxShape hitbox, int maxTargets) {
        return resolve(attacker, hitbox, maxTargets, 0.0D);
    }

    public static List<LivingEntity> resolve(LivingEntity attacker, HitboxShape hitbox, int maxTargets, double sweepPadding) {
        return resolve(attacker, hitbox, maxTargets, sweepPadding, null);
    }

    public static List<LivingEntity> resolve(LivingEntity attacker, HitboxShape hitbox, int maxTargets, double sweepPadding,
                                             Vec3 lookOverride) {
        return resolve(attacker, hitbox, maxTargets, sweepPadding, lookOverride, true);
    }

    /**
     * Dispatches on the concrete shape type, so adding a HitboxShape implementation needs a branch
     * here, otherwise it falls through to the empty result.
     */
    public static List<LivingEntity> resolve(LivingEntity attacker, HitboxShape hitbox, int maxTargets, double sweepPadding,
                                             Vec3 lookOverride, boolean requireLineOfSight) {
        if (hitbox instanceof ConeHitbox coneHitbox) {
            return resolveCone(attacker, coneHitbox, maxTargets, sweepPadding, lookOverride, requireLineOfSight);
        }

        // An arc uses exactly the same geometry as a cone, so it is copied field for field into a
        // ConeHitbox.
        if (hitbox instanceof ArcHitbox arcHitbox) {
            return resolveCone(attacker,
                    new ConeHitbox(arcHitbox.range(), arcHitbox.widthDegrees(), arcHitbox.verticalRange()),
                    maxTargets,
                    sweepPadding,
                    lookOverride,
                    requireLineOfSight
            );
        }

        if (hitbox instanceof LineHitbox lineHitbox) {
            return resolveLine(attacker, lineHitbox, maxTargets, sweepPadding, lookOverride, requireLineOfSight);
        }

        if (hitbox instanceof AabbHitbox aabbHitbox) {
            return resolveAabb(attacker, aabbHitbox, maxTargets, sweepPadding, lookOverride, requireLineOfSight);
        }

        // Unrecognised shapes hit nothing rather than throwing.
        return List.of();
    }

    /**
     * Cone overloads default to at most 32 targets, then to zero padding, no override and a
     * required line of sight.
     */
    public static List<LivingEntity> resolveCone(LivingEntity attacker, ConeHitbox hitbox) {
        return resolveCone(attacker, hitbox, 32);
    }

    public static List<LivingEntity> resolveCone(LivingEntity attacker, ConeHitbox hitbox, int maxTargets) {
        return resolveCone(attacker, hitbox, maxTargets, 0.0D);
    }

    public static List<LivingEntity> resolveCone(LivingEntity attacker, ConeHitbox hitbox, int maxTargets, double sweepPadding) {
        return resolveCone(attacker, hitbox, maxTargets, sweepPadding, null);
    }

    public static List<LivingEntity> resolveCone(LivingEntity attacker, ConeHitbox hitbox, int maxTargets, double sweepPadding,
                                                 Vec3 lookOverride) {
        return resolveCone(attacker, hitbox, maxTargets, sweepPadding, lookOverride, true);
    }

    /**
     * Cone resolution: each candidate's best-scoring sample point over all attack origins decides
     * whether it is hit and how it ranks.
     */
    private static List<LivingEntity> resolveCone(LivingEntity attacker, ConeHitbox hitbox, int maxTargets, double sweepPadding,
                                                  Vec3 lookOverride, boolean requireLineOfSight) {
        // The search radius must cover reach, body-size forgiveness, sweep and rewind. For
        // example, range 3, padding 0.5 and 2 rewind ticks give 3 + 1 + 0.5 + 0.84 = 5.34.
        double searchRadius = hitbox.range() + 1.0D + Math.max(0.0D, sweepPadding) + rewindSearchPadding(attacker);
        AABB searchBox = attacker.m_20191_().m_82377_(searchRadius, hitbox.verticalRange() + 0.65D, searchRadius);
        // The facing is flattened to the horizontal plane. If the override or look vector has no
        // horizontal part, the facing is rebuilt from the yaw angle as (-sin yaw, 0, cos yaw), so
        // the dot products below always have a usable unit direction.
        Vec3 look = horizontal(lookOverride == null ? attacker.m_20154_() : lookOverride);
        if (look.m_82556_() < 0.0001D) {
            look = new Vec3(-Math.sin(Math.toRadians(attacker.m_146908_())), 0.0D, Math.cos(Math.toRadians(attacker.m_146908_())));
        }
        // Copied into an effectively final local because the lambda and helper calls below need a
        // value that does not change.
        Vec3 finalLook = look;
        List<Vec3> origins = attackOrigins(attacker, sweepPadding, finalLook);
        // Smallest dot product with the look direction that still lies inside the cone.
        double minDot = Math.cos(Math.toRadians(hitbox.widthDegrees() * 0.5D));

        // This broad-phase query only filters by box and eligibility; the precise shape tests
        // happen per sample point in bestCandidate.
        List<LivingEntity> targets = attacker.m_9236_().m_6443_(LivingEntity.class, searchBox, entity -> {
            return isCombatTarget(attacker, entity);
        });

        List<Candidate> candidates = new ArrayList<>(targets.size());
        for (LivingEntity target : targets) {
            // A null result means no origin and sample-point pair passed every check, so the
            // target is not hit.
            Candidate candidate = bestCandidate(attacker, target, origins, finalLook, hitbox, minDot, requireLineOfSight);
            if (candidate != null) {
                candidates.add(candidate);
            }
        }

        return sortedTargets(candidates, maxTargets);
    }

    public static List<LivingEntity> resolveAabb(LivingEntity attacker, AabbHitbox hitbox, int maxTargets, double sweepPadding) {
        return resolveAabb(attacker, hitbox, maxTargets, sweepPadding, null);
    }

    public static List<LivingEntity> resolveAabb(LivingEntity attacker, AabbHitbox hitbox, int maxTargets, double sweepPadding,
                                                 Vec3 lookOverride) {
        return resolveAabb(attacker, hitbox, maxTargets, sweepPadding, lookOverride, true);
    }

    /**
     * Box resolution uses one origin at the attacker's mid-height and a pass/fail test. Ranking
     * then uses only attacker.m_20280_(target), not how well the target fits the box.
     */
    private static List<LivingEntity> resolveAabb(LivingEntity attacker, AabbHitbox hitbox, int maxTargets, double sweepPadding,
                                                  Vec3 lookOverride, boolean requireLineOfSight) {
        // The width term is floored at 1 so that narrow boxes still search far enough to reach
        // targets whose bodies overlap the edge.
        double searchRadius = hitbox.range() + Math.max(hitbox.width(), 1.0D) + Math.max(0.0D, sweepPadding) + rewindSearchPadding(attacker);
        AABB searchBox = attacker.m_20191_().m_82377_(searchRadius, hitbox.verticalRange() + 0.65D, searchRadius);
        Vec3 origin = attacker.m_20182_().m_82520_(0.0D, attacker.m_20206_() * 0.5D, 0.0D);
        Vec3 look = horizontal(lookOverride == null ? attacker.m_20154_() : lookOverride);
        if (look.m_82556_() < 0.0001D) {
            look = new Vec3(-Math.sin(Math.toRadians(attacker.m_146908_())), 0.0D, Math.cos(Math.toRadians(attacker.m_146908_())));
        }
        Vec3 finalLook = look;
        // Horizontal vector perpendicular to the facing direction.
        Vec3 right = new Vec3(finalLook.f_82481_, 0.0D, -finalLook.f_82479_);
        // A floor of 0.2 keeps a zero-width box from collapsing into a line that almost nothing
        // touches.
        double halfWidth = Math.max(0.2D, hitbox.width() * 0.5D);

        List<LivingEntity> targets = attacker.m_9236_().m_6443_(LivingEntity.class, searchBox, entity -> {
            return isCombatTarget(attacker, entity);
        });

        List<Candidate> candidates = new ArrayList<>(targets.size());
        for (LivingEntity target : targets) {
            if (hitsAabb(attacker, target, origin, finalLook, right, hitbox, halfWidth, sweepPadding, requireLineOfSight)) {
                candidates.add(new Candidate(target, attacker.m_20280_(target)));
            }
        }

        return sortedTargets(candidates, maxTargets);
    }

    public static List<LivingEntity> resolveLine(LivingEntity attacker, LineHitbox hitbox, int maxTargets, double sweepPadding,
                                                 Vec3 lookOverride) {
        return resolveLine(attacker, hitbox, maxTargets, sweepPadding, lookOverride, true);
    }

    /**
     * Line resolution works like the cone path but tests a forward/lateral/vertical slab through
     * lineSampleContact and scores how central the contact is.
     */
    private static List<LivingEntity> resolveLine(LivingEntity attacker, LineHitbox hitbox, int maxTargets, double sweepPadding,
                                                  Vec3 lookOverride, boolean requireLineOfSight) {
        double padding = Math.max(0.0D, sweepPadding);
        double searchRadius = hitbox.range() + Math.max(0.75D, hitbox.width()) + padding + rewindSearchPadding(attacker);
        // The vertical search extent is at least 0.65 but, unlike the cone and box paths, is not
        // added to verticalRange.
        AABB searchBox = attacker.m_20191_().m_82377_(searchRadius, Math.max(0.65D, hitbox.verticalRange()), searchRadius);
        Vec3 forward = horizontal(lookOverride == null ? attacker.m_20154_() : lookOverride);
        if (forward.m_82556_() < 0.0001D) {
            forward = new Vec3(-Math.sin(Math.toRadians(attacker.m_146908_())), 0.0D, Math.cos(Math.toRadians(attacker.m_146908_())));
        }
        Vec3 finalForward = forward;
        Vec3 right = new Vec3(finalForward.f_82481_, 0.0D, -finalForward.f_82479_);
        // Only the chest origin plus, when padding is positive, a swept copy are used, so lines
        // start from fewer points than cones.
        List<Vec3> origins = focusedOrigins(attacker, padding);
        // Half width is floored at 0.26; lineSampleContact adds a further 0.12 of lateral
        // tolerance.
        double halfWidth = Math.max(0.26D, hitbox.width() * 0.5D);

        List<LivingEntity> targets = attacker.m_9236_().m_6443_(LivingEntity.class, searchBox, entity -> {
            return isCombatTarget(attacker, entity);
        });

        List<Candidate> candidates = new ArrayList<>(targets.size());
        for (LivingEntity target : targets) {
            Candidate candidate = bestLineCandidate(
                    attacker,
                    target,
                    origins,
                    finalForward,
                    right,
                    hitbox,
                    halfWidth,
                    padding,
                    requireLineOfSight
            );
            if (candidate != null) {
                candidates.add(candidate);
            }
        }

        return sortedTargets(candidates, maxTargets);
    }

    public static boolean isCombatTarget(LivingEntity attacker, LivingEntity target) {
        if (target == attacker || !target.m_6084_() || target.m_5833_() || target.m_213877_()) {
            return false;
        }

        // Between two players, the attacker's own m_7099_ check against the target decides, along
        // with a flag read from the target's m_150110_() object.
        if (attacker instanceof Player attackerPlayer && target instanceof Player targetPlayer) {
            return !targetPlayer.m_150110_().f_35934_ && attackerPlayer.m_7099_(targetPlayer);
        }

        // For non-player pairs, neither side's m_7307_ check against the other may pass. A player
        // target whose m_150110_() flag is set is excluded here as well.
        return !attacker.m_7307_(target) && !target.m_7307_(attacker) && !(target instanceof Player player && player.m_150110_().f_35934_);
    }

    private static double quality(LivingEntity attacker, LivingEntity target, Vec3 origin, Vec3 look) {
        Vec3 aimPoint = aimPoint(target, origin);
        Vec3 toTarget = horizontal(aimPoint.m_82546_(origin));
        double dotPenalty = 1.0D - Math.max(0.0D, look.m_82526_(toTarget));
        return attacker.m_20280_(target) + (dotPenalty * 2.0D);
    }

    /**
     * Tries every origin against every body sample point. A point is dropped if it is straight
     * above or below the origin, too far away, too far vertically, outside the cone or blocked,
     * and the lowest score among the points that remain wins.
     */
    private static Candidate bestCandidate(LivingEntity attacker, LivingEntity target, List<Vec3> origins, Vec3 look, ConeHitbox hitbox, double minDot,
                                           boolean requireLineOfSight) {
        Candidate best = null;
        for (Vec3 origin : origins) {
            for (Vec3 aimPoint : sampleBodyPoints(attacker, target, origin)) {
                Vec3 toTarget = horizontal(aimPoint.m_82546_(origin));
                // With no horizontal offset there is no direction to compare with the cone, so the
                // point is skipped.
                if (toTarget.m_82556_() < 0.0001D) {
                    continue;
                }

                double distance = horizontalDistance(origin, aimPoint);
                // The reach tolerance scales with body width but never drops below 0.38. For
                // example, a width of 0.6 gives 0.312, so 0.38 is used.
                double forgiveness = Math.max(target.m_20205_() * 0.52D, 0.38D);
                if (distance > hitbox.range() + forgiveness) {
                    continue;
                }

                double verticalPenalty = Math.abs(aimPoint.f_82480_ - origin.f_82480_);
                // The vertical allowance grows with target height. For example, verticalRange 1
                // and height 1.8 allow up to 1.792 between origin and point.
                if (verticalPenalty > hitbox.verticalRange() + (target.m_20206_() * 0.44D)) {
                    continue;
                }

                double dot = look.m_82526_(toTarget);
                // Because both vectors are unit length, the dot product is the cosine of the angle
                // off the facing, which is compared with the half-angle threshold.
                if (dot < minDot) {
                    continue;
                }

                if (requireLineOfSight && !hasCleanLine(attacker, target, origin, aimPoint)) {
                    continue;
                }

                // Distance dominates because it is squared. The other terms break ties toward
                // points straight ahead, at the origin's height and near the target's upper body.
                double distanceScore = distance * distance;
                double alignmentPenalty = (1.0D - Math.max(0.0D, dot)) * 2.75D;
                double verticalScore = verticalPenalty * 0.28D;
                double centerScore = Math.abs(aimPoint.f_82480_ - (target.m_20186_() + (target.m_20206_() * 0.56D))) * 0.08D;
                Candidate candidate = new Candidate(target, distanceScore + alignmentPenalty + verticalScore + centerScore);

                if (best == null || candidate.score() < best.score()) {
                    best = candidate;
                }
            }
        }

        return best;
    }

    private static Candidate bestLineCandidate(LivingEntity attacker, LivingEntity target, List<Vec3> origins, Vec3 forward, Vec3 right,
                                               LineHitbox hitbox, double halfWidth, double sweepPadding) {
        return bestLineCandidate(attacker, target, origins, forward, right, hitbox, halfWidth, sweepPadding, true);
    }

    /**
     * Keeps the lowest-scoring sample point that passes lineSampleContact and, when required, the
     * block ray.
     */
    private static Candidate bestLineCandidate(LivingEntity attacker, LivingEntity target, List<Vec3> origins, Vec3 forward, Vec3 right,
                                               LineHitbox hitbox, double halfWidth, double sweepPadding, boolean requireLineOfSight) {
        Candidate best = null;
        for (Vec3 origin : origins) {
            for (Vec3 aimPoint : sampleBodyPoints(attacker, target, origin)) {
                Vec3 delta = aimPoint.m_82546_(origin);
                double forwardDistance = delta.m_82526_(forward);
                double lateralDistance = Math.abs(delta.m_82526_(right));
                double verticalDistance = Math.abs(delta.f_82480_);

                if (!lineSampleContact(origin, forward, right, aimPoint, hitbox, halfWidth, sweepPadding)) {
                    continue;
                }

                if (requireLineOfSight && !hasCleanLine(attacker, target, origin, aimPoint)) {
                    continue;
                }

                // Contact in the first 58% of the line is free, and only the distance beyond that
                // is penalised. For example, range 5 makes 2.9 free, so a point 4 ahead scores
                // 1.1² = 1.21 before the lateral and vertical terms.
                double forwardScore = Math.max(0.0D, forwardDistance - (hitbox.range() * 0.58D));
                // Lateral offset weighs about 15 times as much as vertical offset, so targets on
                // the line's centreline win.
                double score = (forwardScore * forwardScore)
                        + (lateralDistance * lateralDistance * 3.40D)
                        + (verticalDistance * verticalDistance * 0.22D);
                Candidate candidate = new Candidate(target, score);
                if (best == null || candidate.score() < best.score()) {
                    best = candidate;
                }
            }
        }

        return best;
    }

    /**
     * Returns true at the first sample point that lies inside the box and, when required, has an
     * open block ray, so later points are never examined.
     */
    private static boolean hitsAabb(LivingEntity attacker, LivingEntity target, Vec3 origin, Vec3 forward, Vec3 right, AabbHitbox hitbox, double halfWidth,
                                    double sweepPadding, boolean requireLineOfSight) {
        for (Vec3 aimPoint : sampleBodyPoints(attacker, target, origin)) {
            Vec3 delta = aimPoint.m_82546_(origin);
            double forwardDistance = delta.m_82526_(forward);
            double lateralDistance = delta.m_82526_(right);
            double verticalDistance = Math.abs(delta.f_82480_);
            // Sweep padding lets points slightly behind the origin count. The lateral limit widens
            // by half the target's width, so a body that overlaps the edge still counts.
            if (forwardDistance >= -Math.max(0.0D, sweepPadding)
                    && forwardDistance <= hitbox.range()
                    && Math.abs(lateralDistance) <= halfWidth + target.m_20205_() * 0.5D
                    && verticalDistance <= hitbox.verticalRange() + target.m_20206_() * 0.38D
                    && (!requireLineOfSight || hasCleanLine(attacker, target, origin, aimPoint))) {
                return true;
            }
        }

        return false;
    }

    /**
     * Sorts the passed list in place and keeps the target of each of the first limit candidates.
     */
    private static List<LivingEntity> sortedTargets(List<Candidate> candidates, int maxTargets) {
        if (candidates.isEmpty()) {
            return List.of();
        }

        candidates.sort(Comparator.comparingDouble(Candidate::score));
        // maxTargets is clamped to at least 1. For example, maxTargets 0 with three candidates
        // still returns the single best one.
        int limit = Math.min(candidates.size(), Math.max(1, maxTargets));
        List<LivingEntity> targets = new ArrayList<>(limit);
        for (int i = 0; i < limit; i++) {
            targets.add(candidates.get(i).target());
        }
        return targets;
    }

    /**
     * A point touches the line when it is no more than the sweep padding behind the origin, and
     * never more than 0.18, and within range + 0.20 ahead. It must also be inside the widened half
     * width laterally and within 52% of verticalRange + 0.18 vertically. A null argument gives
     * false.
     */
    static boolean lineSampleContact(Vec3 origin, Vec3 forward, Vec3 right, Vec3 point, LineHitbox hitbox, double halfWidth, double sweepPadding) {
        if (origin == null || forward == null || right == null || point == null || hitbox == null) {
            return false;
        }

        Vec3 delta = point.m_82546_(origin);
        double forwardDistance = delta.m_82526_(forward);
        double lateralDistance = Math.abs(delta.m_82526_(right));
        double verticalDistance = Math.abs(delta.f_82480_);

        return forwardDistance >= -Math.min(0.18D, Math.max(0.0D, sweepPadding))
                && forwardDistance <= hitbox.range() + 0.20D
                && lateralDistance <= Math.max(0.26D, halfWidth) + 0.12D
                && verticalDistance <= hitbox.verticalRange() * 0.52D + 0.18D;
    }

    /**
     * Collects up to four origins: a point 0.22 below the eye, the chest at 55% height, the eye
     * pulled back along the attacker's last horizontal step, and the chest pushed 0.28 along the
     * facing. The last two are only added when their vectors are non-zero.
     */
    private static List<Vec3> attackOrigins(LivingEntity attacker, double sweepPadding, Vec3 look) {
        ArrayList<Vec3> origins = new ArrayList<>(4);
        Vec3 eye = attacker.m_146892_().m_82492_(0.0D, 0.22D, 0.0D);
        Vec3 chest = attacker.m_20182_().m_82520_(0.0D, attacker.m_20206_() * 0.55D, 0.0D);
        origins.add(eye);
        origins.add(chest);

        // The sweep cap is 0.34 plus padding, limited to 0.95. For example, padding 0.3 allows up
        // to 0.64.
        Vec3 sweepVector = attackerSweepDisplacement(attacker, Math.min(0.95D, 0.34D + Math.max(0.0D, sweepPadding)));
        if (sweepVector.m_82556_() > 0.0001D) {
            // The displacement is subtracted, which moves this origin toward where the attacker
            // stood on the previous tick and covers targets passed during the move.
            origins.add(eye.m_82546_(sweepVector));
        }

        if (look.m_82556_() > 0.0001D) {
            origins.add(chest.m_82549_(look.m_82490_(0.28D)));
        }

        return origins;
    }

    /**
     * The swept chest origin is added only when padding is positive, and its cap is 0.24 plus
     * padding, limited to 0.72.
     */
    private static List<Vec3> focusedOrigins(LivingEntity attacker, double sweepPadding) {
        ArrayList<Vec3> origins = new ArrayList<>(2);
        Vec3 chest = attacker.m_20182_().m_82520_(0.0D, attacker.m_20206_() * 0.56D, 0.0D);
        origins.add(chest);

        Vec3 sweepVector = attackerSweepDisplacement(attacker, Math.min(0.72D, 0.24D + Math.max(0.0D, sweepPadding)));
        if (sweepVector.m_82556_() > 0.0001D && sweepPadding > 0.0D) {
            origins.add(chest.m_82546_(sweepVector));
        }

        return origins;
    }

    /**
     * Each rewind tick reported by CombatLagCompensation widens the search by 0.42. For example, 3
     * ticks add 1.26.
     */
    private static double rewindSearchPadding(LivingEntity attacker) {
        return CombatLagCompensation.rewindTicks(attacker) * 0.42D;
    }

    /**
     * Builds the points on a target that the shape tests try. For each temporal offset it adds the
     * closest point of the target's box (inflated by 0.18) to the origin and the body's mid-height
     * point. The current position also gets low, high and two flank points. Both the half and the
     * full rewind offset get a closest point and a centre point as well.
     */
    private static List<Vec3> sampleBodyPoints(LivingEntity attacker, LivingEntity target, Vec3 origin) {
        Vec3 previousPosition = new Vec3(target.f_19854_, target.f_19855_, target.f_19856_);
        List<Vec3> temporalOffsets = temporalSampleOffsets(target.m_20182_(), previousPosition);
        // The initial capacity only sizes the list up front; adding more points is still allowed.
        ArrayList<Vec3> points = new ArrayList<>(6 + Math.max(0, temporalOffsets.size() - 1) * 2 + 4);
        AABB currentBox = target.m_20191_().m_82400_(0.18D);

        for (int i = 0; i < temporalOffsets.size(); i++) {
            Vec3 offset = temporalOffsets.get(i);
            AABB offsetBox = currentBox.m_82383_(offset);
            Vec3 position = target.m_20182_().m_82549_(offset);

            points.add(closestPoint(offsetBox, origin));
            points.add(position.m_82520_(0.0D, target.m_20206_() * 0.50D, 0.0D));
            if (i == 0) {
                points.add(position.m_82520_(0.0D, target.m_20206_() * 0.22D, 0.0D));
                points.add(position.m_82520_(0.0D, target.m_20206_() * 0.76D, 0.0D));

                // Sideways direction relative to the attacker, used to sample the target's flanks.
                Vec3 side = horizontal(new Vec3(origin.f_82481_ - position.f_82481_, 0.0D, position.f_82479_ - origin.f_82479_));
                // It is zero when the origin is directly above or below the target, and then no
                // flank points are added.
                if (side.m_82556_() > 0.0001D) {
                    double radius = Math.max(0.18D, target.m_20205_() * 0.33D);
                    Vec3 center = position.m_82520_(0.0D, target.m_20206_() * 0.52D, 0.0D);
                    points.add(center.m_82549_(side.m_82490_(radius)));
                    points.add(center.m_82546_(side.m_82490_(radius)));
                }
            }
        }

        // Also sample where the attacker likely saw the target, compensating for latency.
        Vec3 rewindOffset = CombatLagCompensation.rewindOffset(
                attacker,
                target,
                CombatLagCompensation.rewindTicks(attacker)
        );
        // The rewind samples are skipped for shifts under 0.05 blocks (0.05² = 0.0025), where they
        // would repeat the current points.
        if (rewindOffset.m_82556_() > 0.0025D) {
            for (Vec3 offset : List.of(rewindOffset.m_82490_(0.5D), rewindOffset)) {
                AABB offsetBox = currentBox.m_82383_(offset);
                Vec3 position = target.m_20182_().m_82549_(offset);
                points.add(closestPoint(offsetBox, origin));
                points.add(position.m_82520_(0.0D, target.m_20206_() * 0.52D, 0.0D));
            }
        }

        return points;
    }

    /**
     * Returns only the horizontal part of the last accepted step, capped at maxSweepDistance.
     * Steps under 0.01 or a non-positive cap give the zero vector.
     */
    public static Vec3 attackerSweepDisplacement(Vec3 currentPos, Vec3 previousPos, double maxSweepDistance) {
        Vec3 sweepVector = verifiedHistoricalDisplacement(currentPos, previousPos, 1.6D, 1.10D);
        sweepVector = new Vec3(sweepVector.f_82479_, 0.0D, sweepVector.f_82481_);
        double length = sweepVector.m_82553_();
        double cappedDistance = Math.max(0.0D, maxSweepDistance);
        if (length < 0.01D || cappedDistance <= 0.0D) {
            return Vec3.f_82478_;
        }

        // Longer steps are rescaled to the cap. For example, a length of 1.2 with a cap of 0.5 is
        // scaled by 0.5 / 1.2, giving length 0.5.
        return length <= cappedDistance ? sweepVector : sweepVector.m_82490_(cappedDistance / length);
    }

    /**
     * Offsets point backwards along the last step, at 0, half and full, so samples trail to where
     * the target was. Steps under 0.035 blocks (0.035² = 0.001225) give only the zero offset.
     */
    public static List<Vec3> temporalSampleOffsets(Vec3 currentPos, Vec3 previousPos) {
        Vec3 velocityStep = verifiedHistoricalDisplacement(currentPos, previousPos, 1.35D, 1.0D);
        if (velocityStep.m_82556_() < 0.001225D) {
            return List.of(Vec3.f_82478_);
        }

        Vec3 reverseDisplacement = velocityStep.m_82490_(-1.0D);
        return List.of(
                Vec3.f_82478_,
                reverseDisplacement.m_82490_(0.5D),
                reverseDisplacement
        );
    }

    private static Vec3 attackerSweepDisplacement(LivingEntity attacker, double maxSweepDistance) {
        return attackerSweepDisplacement(
                attacker.m_20182_(),
                new Vec3(attacker.f_19854_, attacker.f_19855_, attacker.f_19856_),
                maxSweepDistance
        );
    }

    /**
     * Treats null or non-finite coordinates, and steps beyond the horizontal or vertical limit, as
     * no movement. This keeps large position jumps from stretching origins and samples.
     */
    private static Vec3 verifiedHistoricalDisplacement(Vec3 currentPos, Vec3 previousPos, double maxHorizontal, double maxVertical) {
        if (currentPos == null
                || previousPos == null
                || !Double.isFinite(currentPos.f_82479_)
                || !Double.isFinite(currentPos.f_82480_)
                || !Double.isFinite(currentPos.f_82481_)
                || !Double.isFinite(previousPos.f_82479_)
                || !Double.isFinite(previousPos.f_82480_)
                || !Double.isFinite(previousPos.f_82481_)) {
            return Vec3.f_82478_;
        }

        Vec3 vector = currentPos.m_82546_(previousPos);
        double horizontalSqr = vector.f_82479_ * vector.f_82479_ + vector.f_82481_ * vector.f_82481_;
        if (horizontalSqr > maxHorizontal * maxHorizontal || Math.abs(vector.f_82480_) > maxVertical) {
            return Vec3.f_82478_;
        }

        return vector;
    }

    /**
     * The aim point counts as visible if no block collider lies on the segment, or if the block
     * hit is at most 0.28 nearer than the distance to the target.
     */
    private static boolean hasCleanLine(LivingEntity attacker, LivingEntity target, Vec3 origin, Vec3 aimPoint) {
        AABB targetBox = target.m_20191_().m_82400_(0.22D);
        Optional<Vec3> entityHit = targetBox.m_82371_(origin, aimPoint);
        // That distance is where the segment enters the target box inflated by 0.22, or, when the
        // segment does not cross that box, the full distance to the aim point.
        double targetDistance = entityHit.map(point -> point.m_82554_(origin)).orElseGet(() -> aimPoint.m_82554_(origin));

        BlockHitResult blockHit = attacker.m_9236_().m_45547_(new ClipContext(
                origin,
                aimPoint,
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE,
                attacker
        ));

        // For example, a block hit at 2.0 against a target distance of 2.2 passes, because 2.28 >=
        // 2.2, so blocks touching the target's surface do not cancel a hit.
        return blockHit.m_6662_() == HitResult.Type.MISS
                || blockHit.m_82450_().m_82554_(origin) + 0.28D >= targetDistance;
    }

    /**
     * Clamping each coordinate into the box gives the box point nearest the given point; a point
     * inside the box is returned unchanged.
     */
    private static Vec3 closestPoint(AABB box, Vec3 point) {
        double x = Mth.m_14008_(point.f_82479_, box.f_82288_, box.f_82291_);
        double y = Mth.m_14008_(point.f_82480_, box.f_82289_, box.f_82292_);
        double z = Mth.m_14008_(point.f_82481_, box.f_82290_, box.f_82293_);
        return new Vec3(x, y, z);
    }

    private static Vec3 aimPoint(LivingEntity target, Vec3 origin) {
        AABB targetBox = target.m_20191_().m_82400_(0.18D);
        Vec3 closest = closestPoint(targetBox, origin);

        Vec3 horizontal = horizontal(closest.m_82546_(origin));
        if (horizontal.m_82556_() >= 0.0001D) {
            return closest;
        }

        return target.m_20182_().m_82520_(0.0D, target.m_20206_() * 0.55D, 0.0D);
    }

    private static double horizontalDistance(Vec3 a, Vec3 b) {
        double dx = a.f_82479_ - b.f_82479_;
        double dz = a.f_82481_ - b.f_82481_;
        return Math.sqrt((dx * dx) + (dz * dz));
    }

    /**
     * Flattens to the horizontal plane and normalises. Near-zero input gives the zero vector,
     * which callers test before use.
     */
    private static Vec3 horizontal(Vec3 vector) {
        Vec3 horizontal = new Vec3(vector.f_82479_, 0.0D, vector.f_82481_);
        return horizontal.m_82556_() < 0.0001D ? Vec3.f_82478_ : horizontal.m_82541_();
    }

    private HitboxResolver() {
    }

    /**
     * Pairs a target with its ranking score, where a lower score ranks earlier in sortedTargets.
     */
    private record Candidate(LivingEntity target, double score) {
    }
}
