/*
 * Holds one combatant's combat-mode state against a game-tick clock: guard and guard meter,
 * stamina, dash charges, combo progress, cooldown lanes, a single buffered input, a held or
 * charged attack, lock-on and aim hints, plus two memo caches. Nearly every timed effect is stored
 * as an absolute end tick and compared with the gameTime each caller passes, so callers must pass
 * one consistent, rising tick. tick() drives the per-tick work: it regenerates stamina and dash
 * charges, then, when enabled and not parry-staggered, refills guard and expires the combo,
 * attack, buffered input, confirmed target, repeat pressure, special cooldowns and footwork.
 * setEnabled(false) wipes the transient state, and several getters also clear expired values
 * lazily as they read them.
 */
package net.quavivel.combat.core;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.quavivel.combat.action.CombatOutcome;
import net.quavivel.combat.attack.ActiveCombatAttack;
import net.quavivel.combat.input.CombatBufferedInput;
import net.quavivel.combat.input.CombatHeldAttackState;
import net.quavivel.combat.input.CombatInputDirection;
import net.quavivel.combat.input.CombatInputIntent;
import net.quavivel.combat.input.CombatIntentType;
import net.quavivel.combat.progression.NYCombatProgression;
import net.quavivel.combat.style.CombatStyle;
import net.quavivel.combat.style.runtime.CombatStyleRuntimeStates;
import net.quavivel.combat.style.runtime.RockLeeTempoState;
import net.quavivel.combat.weapon.WeaponProfile;

public class NYCombatState {
    public static final String PERSISTENT_KEY = "NYCombatMode";
    /**
     * The guard meter starts full at this value; setGuardMeter's clamp and tick's refill cap both
     * use the same number, 100, written directly.
     */
    public static final int MAX_GUARD = 100;
    /**
     * Floor of the 100..260 range that setMaxStamina clamps to.
     */
    public static final int BASE_MAX_STAMINA = 100;

    private boolean enabled;
    private boolean guarding;
    private int guardMeter = MAX_GUARD;
    private int maxStamina = BASE_MAX_STAMINA;
    private int stamina = BASE_MAX_STAMINA;
    /**
     * False until the first setMaxStamina call, which fills stamina to the new maximum; later
     * calls only clamp the current stamina.
     */
    private boolean staminaCapacityInitialized;
    /**
     * tick adds no stamina before this tick; trySpendStamina can only push it later, never
     * earlier.
     */
    private long staminaRegenBlockedUntil;
    /**
     * Zero-based step in the current combo, wrapped modulo the combo size in advanceCombo and
     * zeroed once comboExpiresAt has passed.
     */
    private int comboIndex;
    private long cooldownUntil;
    private long comboExpiresAt;
    private long guardBrokenUntil;
    private long parryStaggerUntil;
    private long guardStartedAt;
    private int aimHintEntityId;
    private long aimHintExpiresAt;
    private ActiveCombatAttack activeAttack;
    private CombatHeldAttackState heldAttack;
    private CombatBufferedInput bufferedInput;
    private net.quavivel.combat.action.CombatOutcome lastOutcome = net.quavivel.combat.action.CombatOutcome.NONE;
    private UUID confirmedTargetId;
    private long confirmedTargetExpiresAt;
    private int maxDashCharges = 2;
    private int dashCharges = 2;
    private long dashRechargeAt;
    private long dashLockUntil;
    /**
     * -1 means no lock-on; hasLockOnTarget treats any value of 0 or more as locked.
     */
    private int lockOnTargetId = -1;
    private long lockOnLastValidTick;
    /**
     * Action family of the last committed action and its pressure count (0..5); empty with 0 means
     * no chain is running.
     */
    private String repeatFamily = "";
    private int repeatPressure;
    private long repeatPressureExpiresAt;
    /**
     * Inclusive end tick of the perfect-footwork window; 0 means none.
     */
    private long perfectFootworkUntil;
    private CombatStyle cachedCombatStyle;
    private WeaponProfile cachedCombatWeapon;
    private boolean cachedCombatUsesToadSage;
    /**
     * Bumped on every invalidation, so a cached style stamped with an older revision can never
     * match again; -1 in the cached copy marks an empty cache.
     */
    private long combatStyleRevision;
    private long cachedCombatStyleRevision = -1L;
    private net.quavivel.combat.progression.NYCombatProgression.RuntimeStats cachedProgressionStats;
    private String cachedProgressionStyleId = "";
    /**
     * NaN marks an empty cache; cachedProgressionStats also requires non-null stats, so NaN inputs
     * cannot produce a false hit.
     */
    private double cachedProgressionCombatXp = Double.NaN;
    private double cachedProgressionNinjaLevel = Double.NaN;
    private long progressionStatsRevision;
    private long cachedProgressionStatsRevision = -1L;
    private final CombatStyleRuntimeStates styleRuntimeStates = new CombatStyleRuntimeStates();
    /**
     * Absolute end tick per cooldown lane; an absent lane reads as 0, which means idle.
     */
    private final EnumMap<NYCombatCooldownLane, Long> cooldownLanes = new EnumMap<NYCombatCooldownLane, Long>(NYCombatCooldownLane.class);
    /**
     * Tick length that produced each lane's current end tick; startCooldown and
     * clearActionCooldown keep it paired with cooldownLanes.
     */
    private final EnumMap<NYCombatCooldownLane, Integer> cooldownDurations = new EnumMap<NYCombatCooldownLane, Integer>(NYCombatCooldownLane.class);
    /**
     * Special-action end ticks keyed by id; tick prunes entries once their end tick is reached.
     */
    private final Map<String, Long> specialActionCooldowns = new HashMap<String, Long>();

    public boolean isEnabled() {
        return this.enabled;
    }

    /**
     * Enabling changes nothing else; disabling resets the transient combat state but keeps the
     * guard meter, stamina, the dash-charge maximum and the aim hint, and refills dash charges to
     * the maximum.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (!enabled) {
            this.guarding = false;
            this.comboIndex = 0;
            this.cooldownUntil = 0L;
            this.comboExpiresAt = 0L;
            this.guardBrokenUntil = 0L;
            this.guardStartedAt = 0L;
            this.parryStaggerUntil = 0L;
            this.activeAttack = null;
            this.clearChargedAttack();
            this.bufferedInput = null;
            this.lastOutcome = net.quavivel.combat.action.CombatOutcome.NONE;
            this.confirmedTargetId = null;
            this.confirmedTargetExpiresAt = 0L;
            this.dashLockUntil = 0L;
            this.dashRechargeAt = 0L;
            this.dashCharges = this.maxDashCharges;
            this.cooldownLanes.clear();
            this.cooldownDurations.clear();
            this.specialActionCooldowns.clear();
            this.lockOnTargetId = -1;
            this.lockOnLastValidTick = 0L;
            this.repeatFamily = "";
            this.repeatPressure = 0;
            this.repeatPressureExpiresAt = 0L;
            this.perfectFootworkUntil = 0L;
            this.styleRuntimeStates.clear();
            // Bumps both cache revisions, so anything cached before disabling misses afterwards.
            this.invalidateCombatStyleCache();
        }
    }

    public net.quavivel.combat.style.CombatStyle cachedCombatStyle(WeaponProfile weapon, boolean toadSageIdentity) {
        // A hit requires the same revision, a non-null cached style, the very same weapon instance
        // (reference equality) and the same Toad Sage flag; on a miss the caller gets null and is
        // expected to compute the style and store it with cacheCombatStyle.
        if (this.cachedCombatStyleRevision == this.combatStyleRevision
                && this.cachedCombatStyle != null
                && this.cachedCombatWeapon == weapon
                && this.cachedCombatUsesToadSage == toadSageIdentity) {
            return this.cachedCombatStyle;
        }
        return null;
    }

    public void cacheCombatStyle(
            net.quavivel.combat.style.CombatStyle style,
            WeaponProfile weapon,
            boolean toadSageIdentity
    ) {
        this.cachedCombatStyle = style;
        this.cachedCombatWeapon = weapon;
        this.cachedCombatUsesToadSage = toadSageIdentity;
        // Stamped with the current revision, so this entry stays valid only until the next
        // invalidateCombatStyleCache.
        this.cachedCombatStyleRevision = this.combatStyleRevision;
    }

    public void invalidateCombatStyleCache() {
        this.cachedCombatStyle = null;
        this.cachedCombatWeapon = null;
        this.cachedCombatUsesToadSage = false;
        // Incrementing the revision and resetting the stamp to -1 both force misses; progression
        // stats are cleared in the same call.
        this.combatStyleRevision++;
        this.cachedCombatStyleRevision = -1L;
        this.invalidateProgressionStats();
    }

    public net.quavivel.combat.progression.NYCombatProgression.RuntimeStats cachedProgressionStats(
            String styleId,
            double combatXp,
            double ninjaLevel
    ) {
        // Double.compare is used instead of ==, so NaN matches NaN and 0.0 does not match -0.0;
        // every one of the five conditions must hold, otherwise null is returned.
        if (this.cachedProgressionStatsRevision == this.progressionStatsRevision
                && this.cachedProgressionStats != null
                && this.cachedProgressionStyleId.equals(styleId)
                && Double.compare(this.cachedProgressionCombatXp, combatXp) == 0
                && Double.compare(this.cachedProgressionNinjaLevel, ninjaLevel) == 0) {
            return this.cachedProgressionStats;
        }
        return null;
    }

    public void cacheProgressionStats(
            String styleId,
            double combatXp,
            double ninjaLevel,
            net.quavivel.combat.progression.NYCombatProgression.RuntimeStats stats
    ) {
        this.cachedProgressionStyleId = styleId;
        this.cachedProgressionCombatXp = combatXp;
        this.cachedProgressionNinjaLevel = ninjaLevel;
        this.cachedProgressionStats = stats;
        // Stamped with the current revision; invalidateProgressionStats bumps it, which turns this
        // entry into a permanent miss.
        this.cachedProgressionStatsRevision = this.progressionStatsRevision;
    }

    public void invalidateProgressionStats() {
        this.progressionStatsRevision++;
        this.cachedProgressionStats = null;
        this.cachedProgressionStyleId = "";
        this.cachedProgressionCombatXp = Double.NaN;
        this.cachedProgressionNinjaLevel = Double.NaN;
        this.cachedProgressionStatsRevision = -1L;
    }

    public boolean isGuarding(long gameTime) {
        // The raw guarding flag counts only while enabled and outside both the guard-break and
        // parry-stagger windows.
        return this.enabled && this.guarding && gameTime >= this.guardBrokenUntil && gameTime >= this.parryStaggerUntil;
    }

    public void setGuarding(boolean guarding) {
        // Raising guard through this overload never records a start tick, so isTimedGuard stays
        // false until the two-argument form is used.
        this.guarding = guarding;
        if (!guarding) {
            this.guardStartedAt = 0L;
        }
    }

    public void setGuarding(boolean guarding, long gameTime) {
        // The start tick is recorded only on a false-to-true transition; raising at 100 and
        // re-asserting at 103 keeps 100.
        boolean starting = guarding && !this.guarding;
        this.guarding = guarding;
        if (starting) {
            this.guardStartedAt = gameTime;
        } else if (!guarding) {
            this.guardStartedAt = 0L;
        }
    }

    public long getGuardStartedAt() {
        return this.guardStartedAt;
    }

    // A guard raised within the last 5 ticks counts as a timed guard.
    public boolean isTimedGuard(long gameTime) {
        // The window is inclusive: a guard started at tick 100 is timed from 100 through 105; a
        // start tick of 0 (never recorded) never counts.
        return this.isGuarding(gameTime) && this.guardStartedAt > 0L && gameTime - this.guardStartedAt <= 5L;
    }

    public boolean isParryStaggered(long gameTime) {
        // Gated by enabled, whereas isGuardBroken is not.
        return this.enabled && gameTime < this.parryStaggerUntil;
    }

    public int parryStaggerTicksRemaining(long gameTime) {
        return (int)Math.max(0L, this.parryStaggerUntil - gameTime);
    }

    public void parryStagger(long gameTime, int ticks) {
        // ticks is floored at 1. The stagger cancels guard, the active attack and the buffered
        // input, and it sets lastOutcome directly instead of through setLastOutcome, so the combo
        // reset is done explicitly.
        int safeTicks = Math.max(1, ticks);
        this.parryStaggerUntil = gameTime + (long)safeTicks;
        this.guarding = false;
        this.activeAttack = null;
        this.bufferedInput = null;
        this.guardStartedAt = 0L;
        this.lastOutcome = net.quavivel.combat.action.CombatOutcome.PARRIED;
        this.resetCombo();
        // The action cooldown lasts as long as the stagger, and the dash lane is locked for half
        // of it but at least 10 ticks: 30 ticks gives 15, 12 ticks gives 10; startCooldown keeps
        // any longer dash cooldown already running.
        this.startActionCooldown(gameTime, safeTicks);
        this.startCooldown(NYCombatCooldownLane.MOVEMENT_DASH, gameTime, Math.max(10, safeTicks / 2));
    }

    public int getGuardMeter() {
        return this.guardMeter;
    }

    public void setGuardMeter(int guardMeter) {
        // Clamped to 0..100.
        this.guardMeter = Math.max(0, Math.min(100, guardMeter));
    }

    public int getComboIndex(long gameTime) {
        // Lazy expiry: the index survives through the comboExpiresAt tick itself and reads 0 from
        // the next tick on.
        if (gameTime > this.comboExpiresAt) {
            this.comboIndex = 0;
        }
        return this.comboIndex;
    }

    public int comboWindowTicksRemaining(long gameTime) {
        // Called for its side effect of zeroing an expired index; the returned window is 0 once
        // expired.
        this.getComboIndex(gameTime);
        return (int)Math.max(0L, this.comboExpiresAt - gameTime);
    }

    public void advanceCombo(int size, long gameTime, int windowTicks) {
        // With size 3 the index cycles 0, 1, 2, 0; a size of 0 or less pins it at 0. Each advance
        // reopens the window, at least 1 tick.
        this.comboIndex = size <= 0 ? 0 : (this.comboIndex + 1) % size;
        this.comboExpiresAt = gameTime + (long)Math.max(1, windowTicks);
    }

    public void resetCombo() {
        this.comboIndex = 0;
        this.comboExpiresAt = 0L;
        // Clearing the combo also forgets the confirmed target.
        this.confirmedTargetId = null;
        this.confirmedTargetExpiresAt = 0L;
    }

    public void setLastOutcome(net.quavivel.combat.action.CombatOutcome outcome) {
        // null is stored as NONE; any outcome whose breaksCombo() is true resets the combo and the
        // confirmed target.
        this.lastOutcome = outcome == null ? net.quavivel.combat.action.CombatOutcome.NONE : outcome;
        if (this.lastOutcome.breaksCombo()) {
            this.resetCombo();
        }
    }

    public net.quavivel.combat.action.CombatOutcome getLastOutcome() {
        return this.lastOutcome;
    }

    public void confirmTarget(UUID targetId, long gameTime, int windowTicks) {
        this.confirmedTargetId = targetId;
        // A null target also zeroes the expiry; otherwise the target stays confirmed for at least
        // 1 tick.
        this.confirmedTargetExpiresAt = targetId == null ? 0L : gameTime + (long)Math.max(1, windowTicks);
    }

    public UUID getConfirmedTargetId(long gameTime) {
        // Lazily clears a target whose inclusive window has passed.
        if (this.confirmedTargetId != null && gameTime > this.confirmedTargetExpiresAt) {
            this.confirmedTargetId = null;
            this.confirmedTargetExpiresAt = 0L;
        }
        return this.confirmedTargetId;
    }

    public boolean isCoolingDown(long gameTime) {
        // Takes the later of the legacy cooldownUntil field and the ACTION lane:
        // startActionCooldown and clearActionCooldown write both, but startCooldown(ACTION, …)
        // updates only the lane.
        return gameTime < Math.max(this.cooldownUntil, this.cooldownUntil(NYCombatCooldownLane.ACTION));
    }

    public void startActionCooldown(long gameTime, int ticks) {
        int safeTicks = Math.max(1, ticks);
        // Unlike startCooldown, this overwrites unconditionally, so a shorter new cooldown
        // replaces a longer running one.
        this.cooldownUntil = gameTime + (long)safeTicks;
        this.cooldownLanes.put(NYCombatCooldownLane.ACTION, this.cooldownUntil);
        this.cooldownDurations.put(NYCombatCooldownLane.ACTION, safeTicks);
    }

    public void clearActionCooldown(long gameTime) {
        // Setting the end to the current tick ends the cooldown at once, because gameTime <
        // gameTime is false, and records a duration of 0.
        this.cooldownUntil = gameTime;
        this.cooldownLanes.put(NYCombatCooldownLane.ACTION, gameTime);
        this.cooldownDurations.put(NYCombatCooldownLane.ACTION, 0);
    }

    public boolean isCooldownActive(NYCombatCooldownLane lane, long gameTime) {
        // A null lane is never active.
        return lane != null && gameTime < this.cooldownUntil(lane);
    }

    public long cooldownUntil(NYCombatCooldownLane lane) {
        return this.cooldownLanes.getOrDefault((Object)lane, 0L);
    }

    public int cooldownRemaining(NYCombatCooldownLane lane, long gameTime) {
        return (int)Math.max(0L, this.cooldownUntil(lane) - gameTime);
    }

    public void startCooldown(NYCombatCooldownLane lane, long gameTime, int ticks) {
        if (lane == null) {
            return;
        }
        int safeTicks = Math.max(1, ticks);
        long requestedUntil = gameTime + (long)safeTicks;
        // Lanes only extend: with the lane ending at 120, a 10-tick request at 100 (ending 110) is
        // ignored, while a 25-tick request (ending 125) replaces both the end tick and the
        // duration; an equal end tick also updates the duration.
        if (requestedUntil >= this.cooldownUntil(lane)) {
            this.cooldownLanes.put(lane, requestedUntil);
            this.cooldownDurations.put(lane, safeTicks);
        }
    }

    public int cooldownDuration(NYCombatCooldownLane lane) {
        return lane == null ? 0 : this.cooldownDurations.getOrDefault((Object)lane, 0);
    }

    public boolean isSpecialActionReady(String id, long gameTime) {
        // A null or blank id is never ready; an unknown id is ready.
        return id != null && !id.isBlank() && gameTime >= this.specialActionCooldowns.getOrDefault(id, 0L);
    }

    public void startSpecialActionCooldown(String id, long gameTime, int ticks) {
        if (id == null || id.isBlank()) {
            return;
        }
        // Overwrites any running cooldown for this id, even a longer one; the length is floored at
        // 1 tick.
        this.specialActionCooldowns.put(id, gameTime + (long)Math.max(1, ticks));
    }

    public int specialActionCooldownRemaining(String id, long gameTime) {
        if (id == null || id.isBlank()) {
            return 0;
        }
        return (int)Math.max(0L, this.specialActionCooldowns.getOrDefault(id, 0L) - gameTime);
    }

    public void markPerfectFootwork(long gameTime, int windowTicks) {
        // Only extends: a new window ending before the current end leaves it unchanged.
        this.perfectFootworkUntil = Math.max(this.perfectFootworkUntil, gameTime + Math.max(1, windowTicks));
    }

    public boolean hasPerfectFootwork(long gameTime) {
        // Inclusive of the end tick and gated by enabled.
        return this.enabled && gameTime <= this.perfectFootworkUntil;
    }

    public int perfectFootworkTicksRemaining(long gameTime) {
        return this.hasPerfectFootwork(gameTime) ? (int)Math.max(0L, this.perfectFootworkUntil - gameTime) : 0;
    }

    /**
     * One-shot: a successful consume ends the window, so a second call in the same tick returns
     * false.
     */
    public boolean consumePerfectFootwork(long gameTime) {
        if (!this.hasPerfectFootwork(gameTime)) {
            return false;
        }
        this.perfectFootworkUntil = 0L;
        return true;
    }

    public void clearPerfectFootwork() {
        this.perfectFootworkUntil = 0L;
    }

    public int getRockLeeTempo() {
        // Creates the tempo state on first use; setEnabled(false) clears styleRuntimeStates, so a
        // new state is created after that.
        return this.styleRuntimeStates.getOrCreate(RockLeeTempoState.class, RockLeeTempoState::new).tempo();
    }

    public void changeRockLeeTempo(int delta, long gameTime) {
        this.styleRuntimeStates.getOrCreate(RockLeeTempoState.class, RockLeeTempoState::new).change(delta, gameTime);
    }

    // Repeating the same action family within the pressure window lengthens its cooldown.
    public int previewRepeatPressure(String family, int baseTicks, long gameTime, float difficulty, boolean heavy, boolean dash) {
        // Read-only preview: the pressure is what commitRepeatPressure would store next, meaning 0
        // for a new family or an expired window, otherwise the stored count plus one, capped at 5.
        // A family's first commit stores 0, so its first repeat previews 1.
        String safeFamily = family == null || family.isBlank() ? "unknown" : family;
        int pressure = safeFamily.equals(this.repeatFamily) && gameTime <= this.repeatPressureExpiresAt
                ? Math.min(5, this.repeatPressure + 1)
                : 0;
        // Each pressure step adds 22% for dashes, 14% for heavies and 10% otherwise, scaled by
        // difficulty floored at 0.45: base 20, pressure 2, heavy, difficulty 1.0 gives 2 × 0.14 =
        // 0.28 and ceil(25.6) = 26 ticks.
        double per = dash ? 0.22D : heavy ? 0.14D : 0.10D;
        double pct = pressure * per * Math.max(0.45D, difficulty);
        return Math.max(1, (int)Math.ceil(baseTicks * (1.0D + pct)));
    }

    public void commitRepeatPressure(String family, long gameTime) {
        String safeFamily = family == null || family.isBlank() ? "unknown" : family;
        // The 22-tick window restarts on every commit, so a chain continues as long as each repeat
        // comes no more than 22 ticks after the previous one; a different family restarts at 0.
        if (safeFamily.equals(this.repeatFamily) && gameTime <= this.repeatPressureExpiresAt) {
            this.repeatPressure = Math.min(5, this.repeatPressure + 1);
        } else {
            this.repeatFamily = safeFamily;
            this.repeatPressure = 0;
        }
        this.repeatPressureExpiresAt = gameTime + 22L;
    }

    public boolean isGuardBroken(long gameTime) {
        // Not gated by enabled.
        return gameTime < this.guardBrokenUntil;
    }

    public int guardBrokenTicksRemaining(long gameTime) {
        return (int)Math.max(0L, this.guardBrokenUntil - gameTime);
    }

    public void breakGuard(long gameTime, int ticks) {
        this.guarding = false;
        // An empty meter refills in tick at 1 point per 3 ticks once the break ends and guard is
        // down, so a full refill takes 300 ticks.
        this.guardMeter = 0;
        this.guardBrokenUntil = gameTime + (long)Math.max(1, ticks);
        this.guardStartedAt = 0L;
        this.activeAttack = null;
        this.bufferedInput = null;
        // Set directly, not through setLastOutcome, so the combo reset below is explicit.
        this.lastOutcome = net.quavivel.combat.action.CombatOutcome.INTERRUPTED;
        this.resetCombo();
    }

    public ActiveCombatAttack getActiveAttack() {
        return this.activeAttack;
    }

    public void setActiveAttack(ActiveCombatAttack activeAttack) {
        this.activeAttack = activeAttack;
    }

    public boolean hasActiveAttack(long gameTime) {
        // An expired attack counts as none even before tick clears the field.
        return this.activeAttack != null && !this.activeAttack.isExpired(gameTime);
    }

    public boolean isChargingAttack() {
        // This and the next two checks are gated by enabled, while the charge accessors below only
        // check for a held attack.
        return this.enabled && this.heldAttack != null && this.heldAttack.isCharging();
    }

    public boolean hasHeldAttack() {
        return this.enabled && this.heldAttack != null;
    }

    public boolean isPendingHeldAttack() {
        return this.enabled && this.heldAttack != null && this.heldAttack.isPending();
    }

    public void startHeldAttack(
            long gameTime,
            long sourceSequenceId,
            int clientStartTick,
            int maxTicks,
            int minimumHoldTicks,
            net.quavivel.combat.input.CombatInputDirection direction,
            String styleId
    ) {
        // Replaces any previous held attack, lowers guard and drops the buffered input; the active
        // attack is left untouched.
        this.heldAttack = new CombatHeldAttackState(
                sourceSequenceId,
                clientStartTick,
                gameTime,
                direction,
                styleId,
                maxTicks,
                minimumHoldTicks
        );
        this.guarding = false;
        this.guardStartedAt = 0L;
        this.bufferedInput = null;
    }

    public boolean promoteHeldAttack(long gameTime) {
        // Returns true only when the hold threshold is reached and the state reports charging
        // after beginCharging.
        if (this.heldAttack != null && this.heldAttack.thresholdReached(gameTime)) {
            this.heldAttack.beginCharging(gameTime);
            return this.heldAttack.isCharging();
        }
        return false;
    }

    public int heldAttackTicks(long gameTime) {
        return this.heldAttack == null ? 0 : this.heldAttack.heldTicks(gameTime);
    }

    public void updateHeldAttackChargeEligibility(boolean currentlyEligible) {
        if (this.heldAttack != null) {
            this.heldAttack.updateChargeEligibility(currentlyEligible);
        }
    }

    public int chargedAttackTicks(long gameTime) {
        return this.heldAttack == null ? 0 : this.heldAttack.chargeTicks(gameTime);
    }

    public float chargedAttackRatio(long gameTime) {
        int max = this.getChargeMaxTicks();
        // Clamped to 0..1: 10 charged ticks with a 40-tick maximum give 0.25; with no held attack
        // the maximum is 0 and the ratio is 0.
        return max <= 0 ? 0.0f : Math.max(0.0f, Math.min(1.0f, (float)this.chargedAttackTicks(gameTime) / (float)max));
    }

    public boolean shouldForceChargedAttackRelease(long gameTime) {
        return this.heldAttack != null && this.heldAttack.shouldForceRelease(gameTime);
    }

    public long getChargeSourceSequenceId() {
        return this.heldAttack == null ? 0L : this.heldAttack.sourceSequenceId();
    }

    public int getChargeMaxTicks() {
        return this.heldAttack == null ? 0 : this.heldAttack.maxChargeTicks();
    }

    public net.quavivel.combat.input.CombatInputDirection getChargeDirection() {
        return this.heldAttack == null ? net.quavivel.combat.input.CombatInputDirection.NEUTRAL : this.heldAttack.direction();
    }

    public String getChargeStyleId() {
        return this.heldAttack == null ? "" : this.heldAttack.styleId();
    }

    public boolean claimHeldAttackRelease() {
        // False when nothing is held; otherwise the held state decides whether the release claim
        // succeeds.
        return this.heldAttack != null && this.heldAttack.claimRelease();
    }

    public void clearChargedAttack() {
        this.heldAttack = null;
    }

    public void bufferInput(NYCombatInputType input, long gameTime) {
        // Uses a default time-to-live of 8 ticks.
        this.bufferInput(input, gameTime, 8);
    }

    public void bufferInput(NYCombatInputType input, long gameTime, int ttl) {
        if (input == null) {
            return;
        }
        // DASH is buffered as a dash attack, not a movement dash; this intent carries sequence id
        // 0, client tick 0, neutral direction and an empty predicted id.
        net.quavivel.combat.input.CombatIntentType intentType = switch (input) {
            case LIGHT -> net.quavivel.combat.input.CombatIntentType.LIGHT;
            case HEAVY -> net.quavivel.combat.input.CombatIntentType.HEAVY;
            case DASH -> net.quavivel.combat.input.CombatIntentType.DASH_ATTACK;
        };
        // Links the buffered input to the attack that is running now, or to 0 when none is.
        long parentId = this.activeAttack == null ? 0L : this.activeAttack.actionInstanceId();
        // There is one slot, so this replaces any earlier buffered input; the TTL is floored at 4,
        // so a TTL of 2 at tick 100 expires after tick 104.
        this.bufferedInput = new CombatBufferedInput(
                0L,
                intentType,
                0,
                gameTime,
                net.quavivel.combat.input.CombatInputDirection.NEUTRAL,
                true,
                gameTime + (long)Math.max(4, ttl),
                parentId,
                ""
        );
    }

    public void bufferInput(
            net.quavivel.combat.input.CombatInputIntent intent,
            net.quavivel.combat.input.CombatInputDirection direction,
            long gameTime,
            int ttl,
            long sourceActionInstanceId
    ) {
        // Only pressed intents are buffered; a null or release intent is ignored and leaves the
        // current buffer in place.
        if (intent == null || !intent.pressed()) {
            return;
        }
        this.bufferedInput = new CombatBufferedInput(
                intent.sequenceId(),
                intent.type(),
                intent.clientTick(),
                gameTime,
                direction,
                true,
                gameTime + (long)Math.max(4, ttl),
                sourceActionInstanceId,
                intent.predictedActionId()
        );
    }

    public Optional<NYCombatInputType> consumeBufferedInput(long gameTime) {
        // Intent types outside these cases give empty but are still consumed; both dash intent
        // types map back to DASH.
        CombatBufferedInput intent = this.consumeBufferedIntent(gameTime).orElse(null);
        if (intent == null) {
            return Optional.empty();
        }
        return switch (intent.type()) {
            case LIGHT -> Optional.of(NYCombatInputType.LIGHT);
            case HEAVY -> Optional.of(NYCombatInputType.HEAVY);
            case DASH_ATTACK, MOVEMENT_DASH -> Optional.of(NYCombatInputType.DASH);
            default -> Optional.empty();
        };
    }

    public Optional<CombatBufferedInput> consumeBufferedIntent(long gameTime) {
        CombatBufferedInput input = this.bufferedInput;
        // The slot is cleared before the expiry check, so an expired input is discarded as well;
        // expiry is inclusive of expiresAt.
        this.bufferedInput = null;
        if (input == null || gameTime > input.expiresAt()) {
            return Optional.empty();
        }
        return Optional.of(input);
    }

    public CombatBufferedInput peekBufferedInput(long gameTime) {
        // Does not consume, except that an expired entry is dropped.
        if (this.bufferedInput != null && gameTime > this.bufferedInput.expiresAt()) {
            this.bufferedInput = null;
        }
        return this.bufferedInput;
    }

    public void clearBufferedInput() {
        this.bufferedInput = null;
    }

    public boolean canDash(long gameTime) {
        // Needs a charge, an idle dash lane, no guard break or parry stagger, nothing held and no
        // live attack; stamina and the dash lock are not checked here.
        return this.enabled
                && this.dashCharges > 0
                && !this.isCooldownActive(NYCombatCooldownLane.MOVEMENT_DASH, gameTime)
                && gameTime >= this.guardBrokenUntil
                && gameTime >= this.parryStaggerUntil
                && this.heldAttack == null
                && !this.hasActiveAttack(gameTime);
    }

    public void startDash(long gameTime) {
        this.startDash(gameTime, NYCombatCooldownProfile.DEFAULT.movementDashCooldownTicks());
    }

    public void startDash(long gameTime, int cooldownTicks) {
        // Charges never drop below 0.
        this.dashCharges = Math.max(0, this.dashCharges - 1);
        this.startCooldown(NYCombatCooldownLane.MOVEMENT_DASH, gameTime, cooldownTicks);
        // The post-dash lock lasts 6 ticks.
        this.dashLockUntil = gameTime + 6L;
        // The recharge timer starts only when none is pending, so a second dash does not push it
        // back: dash at 100 sets 145, and another dash at 110 keeps 145.
        if (this.dashRechargeAt <= gameTime) {
            this.dashRechargeAt = gameTime + 45L;
        }
        // A dash cancels guard, any held charge, the active attack and the buffered input.
        this.guarding = false;
        this.clearChargedAttack();
        this.activeAttack = null;
        this.bufferedInput = null;
    }

    public boolean isDashLocked(long gameTime) {
        return gameTime < this.dashLockUntil;
    }

    public boolean canDashAttack(long gameTime) {
        // Checks only enabled and the dash-attack lane, not dash charges.
        return this.enabled
                && !this.isCooldownActive(NYCombatCooldownLane.DASH_ATTACK, gameTime);
    }

    public void startDashAttackCooldown(long gameTime, int cooldownTicks) {
        this.startDashAttackCooldown(gameTime, cooldownTicks, NYCombatCooldownProfile.DEFAULT.dashAttackMovementLockTicks());
    }

    public void startDashAttackCooldown(long gameTime, int cooldownTicks, int movementLockTicks) {
        // The dash-attack cooldown is at least 18 ticks and the movement-dash lane is locked for
        // at least 1; both go through startCooldown, so neither shortens a longer running
        // cooldown.
        this.startCooldown(NYCombatCooldownLane.DASH_ATTACK, gameTime, Math.max(18, cooldownTicks));
        this.startCooldown(NYCombatCooldownLane.MOVEMENT_DASH, gameTime, Math.max(1, movementLockTicks));
    }

    public void recordAimHint(int entityId, long gameTime) {
        // Ids of 0 or less are ignored and leave the previous hint in place; a hint lasts 20
        // ticks, inclusive.
        if (entityId <= 0) {
            return;
        }
        this.aimHintEntityId = entityId;
        this.aimHintExpiresAt = gameTime + 20L;
    }

    public int getAimHintEntityId(long gameTime) {
        // Returns 0 once expired without clearing the stored id.
        return gameTime <= this.aimHintExpiresAt ? this.aimHintEntityId : 0;
    }

    public void clearAimHint() {
        this.aimHintEntityId = 0;
        this.aimHintExpiresAt = 0L;
    }

    public int getLockOnTargetId() {
        return this.lockOnTargetId;
    }

    public boolean hasLockOnTarget() {
        return this.lockOnTargetId >= 0;
    }

    public void setLockOnTargetId(int entityId, long gameTime) {
        this.lockOnTargetId = entityId;
        // A negative id clears the lock and zeroes the last-valid tick.
        this.lockOnLastValidTick = entityId >= 0 ? gameTime : 0L;
    }

    public long getLockOnLastValidTick() {
        return this.lockOnLastValidTick;
    }

    public void markLockOnValid(long gameTime) {
        this.lockOnLastValidTick = gameTime;
    }

    public int getDashCharges() {
        return this.dashCharges;
    }

    public int getMaxDashCharges() {
        return this.maxDashCharges;
    }

    public void setMaxDashCharges(int maxDashCharges) {
        // The maximum is clamped to 1..3, and current charges are trimmed down but never raised: 3
        // charges with a new maximum of 1 leaves 1, while raising the maximum leaves tick to
        // refill.
        int safe = Math.max(1, Math.min(3, maxDashCharges));
        this.maxDashCharges = safe;
        this.dashCharges = Math.max(0, Math.min(this.dashCharges, safe));
    }

    public int movementDashReadyTicks(long gameTime) {
        int laneTicks = this.cooldownRemaining(NYCombatCooldownLane.MOVEMENT_DASH, gameTime);
        // With a charge available only the lane matters; with none, the later of the lane and the
        // recharge timer decides.
        if (this.dashCharges > 0) {
            return laneTicks;
        }
        return Math.max(laneTicks, (int)Math.max(0L, this.dashRechargeAt - gameTime));
    }

    public int movementDashCooldownDuration(long gameTime) {
        // 45 is the per-charge recharge interval that startDash and tick use.
        return this.dashCharges > 0 ? this.cooldownDuration(NYCombatCooldownLane.MOVEMENT_DASH) : 45;
    }

    public int getStamina() {
        return this.stamina;
    }

    public int getMaxStamina() {
        return this.maxStamina;
    }

    public void setMaxStamina(int maxStamina) {
        // Clamped to 100..260. After the first call, stamina is kept and only clamped: at 80
        // stamina, raising the maximum from 100 to 150 leaves 80.
        int resolved = Math.max(BASE_MAX_STAMINA, Math.min(260, maxStamina));
        if (!this.staminaCapacityInitialized) {
            this.maxStamina = resolved;
            this.stamina = resolved;
            this.staminaCapacityInitialized = true;
            return;
        }
        this.maxStamina = resolved;
        this.stamina = Math.max(0, Math.min(this.stamina, this.maxStamina));
    }

    public boolean hasStamina(int amount) {
        // A negative amount is treated as 0, which always succeeds.
        return this.stamina >= Math.max(0, amount);
    }

    public boolean trySpendStamina(int amount, long gameTime, int regenDelayTicks) {
        int cost = Math.max(0, amount);
        // On failure, neither stamina nor the regen block changes.
        if (this.stamina < cost) {
            return false;
        }
        this.stamina -= cost;
        // The regen block only extends, so a small delay never cuts a longer one short.
        this.staminaRegenBlockedUntil = Math.max(
                this.staminaRegenBlockedUntil,
                gameTime + (long)Math.max(0, regenDelayTicks)
        );
        return true;
    }

    public void restoreStamina(int amount) {
        // Non-positive amounts are ignored; the result is capped at the maximum and is not gated
        // by the regen block.
        if (amount <= 0) {
            return;
        }
        this.stamina = Math.min(this.maxStamina, this.stamina + amount);
    }

    public void tick(long gameTime, boolean grounded, int staminaRegenIntervalTicks) {
        // Stamina and dash recharge run before the enabled and stagger checks, so they proceed
        // even while disabled or staggered.
        int regenInterval = Math.max(1, staminaRegenIntervalTicks);
        // Adds 1 stamina on ticks that are multiples of the interval: with an interval of 4, that
        // is ticks 100, 104, 108 and so on, and never while guarding, attacking, holding or inside
        // the regen block.
        if (gameTime >= this.staminaRegenBlockedUntil
                && !this.guarding
                && !this.hasActiveAttack(gameTime)
                && this.heldAttack == null
                && this.stamina < this.maxStamina
                && gameTime % regenInterval == 0L) {
            ++this.stamina;
        }
        // One charge per step and only while grounded; the timer is rearmed 45 ticks out until
        // charges are full, then set back to 0.
        if (this.dashCharges < this.maxDashCharges && grounded && gameTime >= this.dashRechargeAt) {
            ++this.dashCharges;
            this.dashRechargeAt = this.dashCharges < this.maxDashCharges ? gameTime + 45L : 0L;
        }
        // While disabled, live combat state is dropped every tick and the remaining upkeep is
        // skipped.
        if (!this.enabled) {
            this.guarding = false;
            this.activeAttack = null;
            this.clearChargedAttack();
            this.guardStartedAt = 0L;
            this.parryStaggerUntil = 0L;
            return;
        }
        // During a parry stagger, guard refill and every expiry below are frozen until the stagger
        // ends.
        if (this.isParryStaggered(gameTime)) {
            this.guarding = false;
            this.activeAttack = null;
            this.clearChargedAttack();
            this.bufferedInput = null;
            this.guardStartedAt = 0L;
            return;
        }
        // Guard refills by 1 on ticks that are multiples of 3, only while guard is down and no
        // guard break is active.
        if (gameTime >= this.guardBrokenUntil && !this.guarding && this.guardMeter < 100 && gameTime % 3L == 0L) {
            ++this.guardMeter;
        }
        if (gameTime > this.comboExpiresAt) {
            this.comboIndex = 0;
        }
        if (this.activeAttack != null && this.activeAttack.isExpired(gameTime)) {
            this.activeAttack = null;
        }
        if (this.bufferedInput != null && gameTime > this.bufferedInput.expiresAt()) {
            this.bufferedInput = null;
        }
        if (this.confirmedTargetId != null && gameTime > this.confirmedTargetExpiresAt) {
            this.confirmedTargetId = null;
            this.confirmedTargetExpiresAt = 0L;
        }
        if (gameTime > this.repeatPressureExpiresAt) {
            this.repeatFamily = "";
            this.repeatPressure = 0;
        }
        // Uses the same >= test as isSpecialActionReady, so an entry is pruned on the tick it
        // becomes ready.
        this.specialActionCooldowns.entrySet().removeIf(entry -> gameTime >= entry.getValue());
        if (gameTime > this.perfectFootworkUntil) {
            this.perfectFootworkUntil = 0L;
        }
        // Style runtime states tick last, after the shared expiries above.
        this.styleRuntimeStates.tick(gameTime);
    }
}
