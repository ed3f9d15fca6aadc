/*
 * Tracks one held attack press that starts PENDING and may move once to CHARGING. While it is
 * pending, each eligible update adds one to a streak. Once 20 are reached, thresholdReached is
 * true and beginCharging records the start tick. Charge is then measured from that tick, and
 * claimRelease or cancel sets a one-shot flag that freezes further eligibility and charging
 * changes.
 */
package net.quavivel.combat.input;

public final class CombatHeldAttackState {
    public static final int CHARGE_THRESHOLD_TICKS = 20;

    public enum Phase { PENDING, CHARGING }

    private final long sourceSequenceId;
    private final int clientStartTick;
    private final long acceptedAt;
    private final CombatInputDirection direction;
    private final String styleId;
    private final int maxChargeTicks;
    private final int overchargeGraceTicks;
    private Phase phase = Phase.PENDING;
    private long chargeStartedAt;
    private int chargeEligibilityTicks;
    private boolean releaseProcessed;
    private String cancellationReason = "";

    public CombatHeldAttackState(
            long sourceSequenceId,
            int clientStartTick,
            long acceptedAt,
            CombatInputDirection direction,
            String styleId,
            int maxChargeTicks,
            int overchargeGraceTicks) {
        // Negative sequence ids clamp to 0, null direction and style become NEUTRAL and empty, and
        // both tick limits are at least 1.
        this.sourceSequenceId = Math.max(0L, sourceSequenceId);
        this.clientStartTick = clientStartTick;
        this.acceptedAt = acceptedAt;
        this.direction = direction == null ? CombatInputDirection.NEUTRAL : direction;
        this.styleId = styleId == null ? "" : styleId;
        this.maxChargeTicks = Math.max(1, maxChargeTicks);
        this.overchargeGraceTicks = Math.max(1, overchargeGraceTicks);
    }

    public long sourceSequenceId() {
        return sourceSequenceId;
    }

    public int clientStartTick() {
        return clientStartTick;
    }

    public long acceptedAt() {
        return acceptedAt;
    }

    public CombatInputDirection direction() {
        return direction;
    }

    public String styleId() {
        return styleId;
    }

    public int maxChargeTicks() {
        return maxChargeTicks;
    }

    public int overchargeGraceTicks() {
        return overchargeGraceTicks;
    }

    public Phase phase() {
        return phase;
    }

    public long chargeStartedAt() {
        return chargeStartedAt;
    }

    public boolean releaseProcessed() {
        return releaseProcessed;
    }

    public String cancellationReason() {
        return cancellationReason;
    }

    public boolean isPending() {
        return phase == Phase.PENDING;
    }

    public boolean isCharging() {
        return phase == Phase.CHARGING;
    }

    /**
     * Ticks since acceptance, clamped to 0..Integer.MAX_VALUE, so a time before acceptedAt or a
     * huge gap neither goes negative nor overflows the int.
     */
    public int physicalHeldTicks(long now) {
        return (int) Math.max(0L, Math.min(Integer.MAX_VALUE, now - acceptedAt));
    }

    /**
     * While pending this reports the eligibility streak, not elapsed ticks, so time spent
     * ineligible does not count as held.
     */
    public int heldTicks(long now) {
        return isPending() ? chargeEligibilityTicks : physicalHeldTicks(now);
    }

    public void updateChargeEligibility(boolean eligible) {
        if (!isPending() || releaseProcessed) {
            return;
        }
        // An ineligible update resets the streak to 0, so the 20 ticks must be consecutive; the
        // counter saturates at 20.
        chargeEligibilityTicks = eligible
                ? Math.min(CHARGE_THRESHOLD_TICKS, chargeEligibilityTicks + 1)
                : 0;
    }

    public boolean thresholdReached(long now) {
        return isPending() && chargeEligibilityTicks >= CHARGE_THRESHOLD_TICKS;
    }

    public void beginCharging(long now) {
        if (!isPending() || releaseProcessed) {
            return;
        }
        phase = Phase.CHARGING;
        chargeStartedAt = now;
    }

    /**
     * Example: charging started at 100 with maxChargeTicks 40, so now 130 gives 30, now 200 gives
     * 40, and not charging gives 0.
     */
    public int chargeTicks(long now) {
        return isCharging()
                ? (int) Math.max(0L, Math.min(maxChargeTicks, now - chargeStartedAt))
                : 0;
    }

    public boolean shouldForceRelease(long now) {
        // With max 40 and grace 5, a forced release is due from 45 ticks after charging began.
        return isCharging() && now - chargeStartedAt >= (long) maxChargeTicks + overchargeGraceTicks;
    }

    /**
     * Returns true only for the first caller, so a release is handled at most once; after cancel
     * it always returns false.
     */
    public boolean claimRelease() {
        if (releaseProcessed) {
            return false;
        }
        releaseProcessed = true;
        return true;
    }

    public void cancel(String reason) {
        cancellationReason = reason == null ? "" : reason;
        releaseProcessed = true;
    }
}
