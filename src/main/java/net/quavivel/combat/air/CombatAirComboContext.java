/*
 * Holds the mutable state of one victim's air combo: who attacked, juggle points capped at 12, hit
 * and relaunch counters, once-per-combo bounce and tech flags, and deadlines as absolute game
 * ticks. Same-package code drives it through the package-private record and mark methods, and
 * everyone else reads it through the getters. A deadline of 0 closes its window, and extensions
 * use max, so they never shorten an earlier grant. Launcher and air-hit records open windows,
 * while slam, tech and bounce marks close them and reset the stored horizontal drift.
 */
package net.quavivel.combat.air;

import java.util.UUID;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public final class CombatAirComboContext {
    private final UUID victimId;
    private final ResourceKey<Level> dimension;
    private UUID primaryAttackerId;
    private UUID lastAttackerId;
    /**
     * Every increase is clamped to 12. For example, 11 points plus a 3-point bounce gives 12.
     */
    private int jugglePoints;
    private int airHits;
    private int relaunches;
    private boolean groundBounceUsed;
    private boolean wallBounceUsed;
    private boolean techUsed;
    private boolean chaseUsed;
    private boolean slamPending;
    private boolean groundBouncePending;
    private boolean wallBouncePending;
    private long lastContactTick;
    private long chaseStartedTick;
    private long chaseWindowUntil;
    private long airRouteUntil;
    private long techWindowUntil;
    private long fallProtectionUntil;
    private long relaunchProtectedUntil;
    private long techEvadeUntil;
    private long bounceExpiresAt;
    private long bounceActionInstanceId;
    private long launcherActionInstanceId;
    private boolean fallProtectionConsumed;
    private Vec3 horizontalDrift = Vec3.f_82478_;
    /**
     * -1 means no drift is recorded. clearHorizontalDrift restores this value together with a zero
     * vector and zero points.
     */
    private long horizontalDriftStartedTick = -1L;
    private int horizontalDriftPoints;

    /**
     * A new combo opens a 28-tick chase window and 100 ticks of fall protection, counted from the
     * creation tick.
     */
    public CombatAirComboContext(UUID victimId, ResourceKey<Level> dimension, UUID primaryAttackerId, long gameTime) {
        this.victimId = victimId;
        this.dimension = dimension;
        this.primaryAttackerId = primaryAttackerId;
        this.lastAttackerId = primaryAttackerId;
        this.lastContactTick = gameTime;
        this.chaseWindowUntil = gameTime + 28;
        this.fallProtectionUntil = gameTime + 100;
    }

    public UUID victimId() {
        return victimId;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public UUID primaryAttackerId() {
        return primaryAttackerId;
    }

    public UUID lastAttackerId() {
        return lastAttackerId;
    }

    public int jugglePoints() {
        return jugglePoints;
    }

    public int airHits() {
        return airHits;
    }

    public int relaunches() {
        return relaunches;
    }

    public boolean groundBounceUsed() {
        return groundBounceUsed;
    }

    public boolean wallBounceUsed() {
        return wallBounceUsed;
    }

    public boolean techUsed() {
        return techUsed;
    }

    public boolean chaseUsed() {
        return chaseUsed;
    }

    public boolean slamPending() {
        return slamPending;
    }

    public boolean groundBouncePending() {
        return groundBouncePending;
    }

    public boolean wallBouncePending() {
        return wallBouncePending;
    }

    public long lastContactTick() {
        return lastContactTick;
    }

    public long chaseStartedTick() {
        return chaseStartedTick;
    }

    public long chaseWindowUntil() {
        return chaseWindowUntil;
    }

    public long airRouteUntil() {
        return airRouteUntil;
    }

    public long techWindowUntil() {
        return techWindowUntil;
    }

    public long fallProtectionUntil() {
        return fallProtectionUntil;
    }

    public long relaunchProtectedUntil() {
        return relaunchProtectedUntil;
    }

    public long techEvadeUntil() {
        return techEvadeUntil;
    }

    public long bounceExpiresAt() {
        return bounceExpiresAt;
    }

    public long bounceActionInstanceId() {
        return bounceActionInstanceId;
    }

    public long launcherActionInstanceId() {
        return launcherActionInstanceId;
    }

    public boolean fallProtectionConsumed() {
        return fallProtectionConsumed;
    }

    public Vec3 horizontalDrift() {
        return horizontalDrift;
    }

    public long horizontalDriftStartedTick() {
        return horizontalDriftStartedTick;
    }

    public int horizontalDriftPoints() {
        return horizontalDriftPoints;
    }

    void recordLauncher(UUID attackerId, long gameTime, long actionInstanceId, boolean relaunch, boolean allowsAirTech) {
        // Only the first launcher claims primary attacker. Later launchers update just
        // lastAttackerId.
        if (primaryAttackerId == null) {
            primaryAttackerId = attackerId;
        }
        lastAttackerId = attackerId;
        // A relaunch adds 3 points and a first launch adds 2. From 5 points, a relaunch reaches 8,
        // which is enough to open the 18-tick tech window when air tech is allowed.
        jugglePoints = Math.min(12, jugglePoints + (relaunch ? 3 : 2));
        if (relaunch) {
            relaunches++;
        }
        lastContactTick = gameTime;
        launcherActionInstanceId = actionInstanceId;
        chaseWindowUntil = gameTime + 28;
        // Each launcher reopens the chase, cancels any air route and re-arms fall protection. This
        // lets a chase be used again after every launch.
        airRouteUntil = 0;
        chaseUsed = false;
        chaseStartedTick = 0;
        fallProtectionUntil = Math.max(fallProtectionUntil, gameTime + 100);
        fallProtectionConsumed = false;
        if (allowsAirTech && jugglePoints >= 6) {
            techWindowUntil = gameTime + 18;
        }
    }

    void recordAirHit(UUID attackerId, long gameTime, int points, boolean allowsAirTech) {
        lastAttackerId = attackerId;
        // Each hit adds at least 1 point, even when points is zero or negative. The tech window
        // opens at 6 points or on the fourth air hit, whichever comes first.
        jugglePoints = Math.min(12, jugglePoints + Math.max(1, points));
        airHits++;
        lastContactTick = gameTime;
        airRouteUntil = Math.max(airRouteUntil, gameTime + 24);
        fallProtectionUntil = Math.max(fallProtectionUntil, gameTime + 80);
        if (allowsAirTech && (jugglePoints >= 6 || airHits >= 4)) {
            techWindowUntil = gameTime + 18;
        }
    }

    /**
     * A slam shuts the chase, route and tech windows at once, so no follow-up window remains while
     * the slam is pending. Nothing here clears slamPending.
     */
    void markSlam(long gameTime) {
        slamPending = true;
        lastContactTick = gameTime;
        chaseWindowUntil = 0;
        airRouteUntil = 0;
        techWindowUntil = 0;
        clearHorizontalDrift();
    }

    void markGroundBounce(long gameTime) {
        groundBounceUsed = true;
        groundBouncePending = false;
        wallBouncePending = false;
        // Both bounces add 3 points and clear both pending flags. A ground bounce therefore
        // cancels a pending wall bounce too.
        jugglePoints = Math.min(12, jugglePoints + 3);
        lastContactTick = gameTime;
        clearHorizontalDrift();
    }

    void markWallBounce(long gameTime) {
        wallBounceUsed = true;
        groundBouncePending = false;
        wallBouncePending = false;
        jugglePoints = Math.min(12, jugglePoints + 3);
        lastContactTick = gameTime;
        clearHorizontalDrift();
    }

    void markTech(long gameTime) {
        techUsed = true;
        techWindowUntil = 0;
        chaseWindowUntil = 0;
        airRouteUntil = 0;
        // A successful tech grants 30 ticks of relaunch protection and 3 ticks of evasion. It also
        // spends fall protection.
        relaunchProtectedUntil = gameTime + 30;
        techEvadeUntil = gameTime + 3;
        lastContactTick = gameTime;
        fallProtectionConsumed = true;
        clearHorizontalDrift();
    }

    void markChaseUsed(long gameTime) {
        chaseUsed = true;
        chaseStartedTick = gameTime;
        chaseWindowUntil = 0;
        // Starting a chase closes the chase window so it cannot start twice, and it opens a
        // 40-tick air route.
        airRouteUntil = gameTime + 40;
    }

    /**
     * Unlike markTech, a failed tech grants no protection and leaves fall protection available. It
     * still sets techUsed and closes the windows.
     */
    void markFailedTech(long gameTime) {
        techUsed = true;
        techWindowUntil = 0;
        chaseWindowUntil = 0;
        airRouteUntil = 0;
        lastContactTick = gameTime;
        clearHorizontalDrift();
    }

    void recordHorizontalDrift(Vec3 velocity, long gameTime, int points) {
        // Only the horizontal part of the velocity is kept, and null becomes the constant vector.
        // Points never drop below 1.
        Vec3 safe = velocity == null ? Vec3.f_82478_ : new Vec3(velocity.f_82479_, 0, velocity.f_82481_);
        horizontalDrift = safe;
        horizontalDriftStartedTick = gameTime;
        horizontalDriftPoints = Math.max(1, points);
    }

    void clearHorizontalDrift() {
        horizontalDrift = Vec3.f_82478_;
        horizontalDriftStartedTick = -1L;
        horizontalDriftPoints = 0;
    }

    boolean consumeFallProtection(long gameTime) {
        // Protection can be used once per arming. The deadline tick itself still counts, so
        // gameTime equal to fallProtectionUntil succeeds.
        if (fallProtectionConsumed || gameTime > fallProtectionUntil) {
            return false;
        }
        fallProtectionConsumed = true;
        return true;
    }

    void clearFallProtection() {
        fallProtectionConsumed = true;
        fallProtectionUntil = 0;
    }

    void scheduleBounce(boolean ground, boolean wall, long actionInstanceId, long gameTime) {
        // A bounce kind already used in this combo is never scheduled again. Both flags lapse 10
        // ticks after scheduling.
        groundBouncePending = ground && !groundBounceUsed;
        wallBouncePending = wall && !wallBounceUsed;
        bounceActionInstanceId = actionInstanceId;
        bounceExpiresAt = gameTime + 10;
    }

    void clearBouncePending() {
        groundBouncePending = false;
        wallBouncePending = false;
        bounceExpiresAt = 0;
        bounceActionInstanceId = 0;
    }
}
