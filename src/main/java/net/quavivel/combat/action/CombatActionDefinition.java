/*
 * Immutable combat action. A Builder collects timing, armor, movement, hit groups and transitions,
 * and the private constructor validates and clamps them, sorts the lists and compiles timeline
 * events from the finished fields. Stats are snapshotted from a CombatAttack when the builder is
 * created. After construction, hasArmorAt and isCounterVulnerableAt answer per-tick queries
 * against the clamped timeline. Step order in the constructor matters, because totalDurationTicks
 * and CombatActionTimeline.compile read fields assigned earlier.
 */
package net.quavivel.combat.action;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

import net.minecraft.resources.ResourceLocation;
import net.quavivel.combat.attack.CombatAttack;

/** Immutable definition of a combat style action. */
public final class CombatActionDefinition {
    private final String id;
    private final String styleId;
    private final ResourceLocation resourceId;
    private final ResourceLocation styleResourceId;
    private final CombatActionKind kind;
    private final CombatActionStats stats;
    private final int startupTicks;
    private final int activeTicks;
    private final int recoveryTicks;
    private final int whiffRecoveryTicks;
    private final int counterWindowEndTick;
    private final int armorWindowStartTick;
    private final int armorWindowEndTick;
    private final int armorPoise;
    private final CombatMovementMode movementMode;
    private final CombatRotationMode rotationMode;
    private final CombatWeaponPolicy weaponPolicy;
    private final List<CombatHitGroupDefinition> hitGroups;
    private final List<CombatTransition> transitions;
    private final List<CombatTimelineEvent> timelineEvents;

    /**
     * Clamps the timing. Startup, recovery, counter end, armor start and poise become at least 0,
     * and active and whiff recovery become at least 1.
     */
    private CombatActionDefinition(Builder builder) {
        this.id = requireId(builder.id);
        this.styleId = requireId(builder.styleId);
        this.resourceId = resourceId(this.id);
        this.styleResourceId = resourceId(this.styleId);
        this.kind = Objects.requireNonNull(builder.kind, "kind");
        this.stats = Objects.requireNonNull(builder.stats, "stats");
        this.startupTicks = Math.max(0, builder.startupTicks);
        this.activeTicks = Math.max(1, builder.activeTicks);
        this.recoveryTicks = Math.max(0, builder.recoveryTicks);
        this.whiffRecoveryTicks = Math.max(1, builder.whiffRecoveryTicks);
        this.counterWindowEndTick = Math.max(0, builder.counterWindowEndTick);
        this.armorWindowStartTick = Math.max(0, builder.armorWindowStartTick);
        // A smaller armor end is raised to the start, so armorWindow(5, 2, p) yields the
        // single-tick window 5..5.
        this.armorWindowEndTick = Math.max(this.armorWindowStartTick, builder.armorWindowEndTick);
        this.armorPoise = Math.max(0, builder.armorPoise);
        // Null builder values become defaults: REDUCED movement, COMMITTED_DIRECTION rotation and
        // WEAPON_ALLOWED weapon policy.
        this.movementMode = builder.movementMode == null ? CombatMovementMode.REDUCED : builder.movementMode;
        this.rotationMode = builder.rotationMode == null ? CombatRotationMode.COMMITTED_DIRECTION
                : builder.rotationMode;
        this.weaponPolicy = builder.weaponPolicy == null ? CombatWeaponPolicy.WEAPON_ALLOWED : builder.weaponPolicy;
        if (builder.hitGroups.isEmpty()) {
            throw new IllegalArgumentException("action must declare at least one hit group");
        }
        // Reads the clamped timing fields, so it must follow them. Each hit group must end before
        // the total: timeline(3, 2, 5) gives 10 ticks, so end tick 9 passes and end tick 10
        // throws. Start ticks are not checked here.
        int total = totalDurationTicks();
        for (CombatHitGroupDefinition group : builder.hitGroups) {
            if (group.endTick() >= total) {
                throw new IllegalArgumentException("hit group " + group.id() + " exceeds action timeline");
            }
        }
        // Unmodifiable sorted copies detach the definition from later builder changes. The sort is
        // stable, so groups with equal start ticks keep insertion order.
        this.hitGroups = builder.hitGroups.stream()
                .sorted(Comparator.comparingInt(CombatHitGroupDefinition::startTick)).toList();
        // Highest priority comes first; ties keep insertion order.
        this.transitions = builder.transitions.stream()
                .sorted(Comparator.comparingInt(CombatTransition::priority).reversed()).toList();
        // Runs last because compile receives this instance, and every other field is already
        // assigned by this point.
        this.timelineEvents = CombatActionTimeline.compile(this);
    }

    public String id() {
        return id;
    }

    public String styleId() {
        return styleId;
    }

    public ResourceLocation resourceId() {
        return resourceId;
    }

    public ResourceLocation styleResourceId() {
        return styleResourceId;
    }

    public CombatActionKind kind() {
        return kind;
    }

    public CombatActionStats stats() {
        return stats;
    }

    public int startupTicks() {
        return startupTicks;
    }

    public int activeTicks() {
        return activeTicks;
    }

    public int recoveryTicks() {
        return recoveryTicks;
    }

    public int whiffRecoveryTicks() {
        return whiffRecoveryTicks;
    }

    public int counterWindowEndTick() {
        return counterWindowEndTick;
    }

    public int armorWindowStartTick() {
        return armorWindowStartTick;
    }

    public int armorWindowEndTick() {
        return armorWindowEndTick;
    }

    public int armorPoise() {
        return armorPoise;
    }

    public CombatMovementMode movementMode() {
        return movementMode;
    }

    public CombatRotationMode rotationMode() {
        return rotationMode;
    }

    public CombatWeaponPolicy weaponPolicy() {
        return weaponPolicy;
    }

    public List<CombatHitGroupDefinition> hitGroups() {
        return hitGroups;
    }

    public List<CombatTransition> transitions() {
        return transitions;
    }

    public List<CombatTimelineEvent> timelineEvents() {
        return timelineEvents;
    }

    /**
     * Math.addExact throws ArithmeticException on int overflow instead of wrapping to a negative
     * duration.
     */
    public int totalDurationTicks() {
        return Math.addExact(Math.addExact(startupTicks, activeTicks), recoveryTicks);
    }

    /**
     * Both window ends are inclusive, and a poise of 0 disables armor. Elapsed is not bounded by
     * the total here.
     */
    public boolean hasArmorAt(long elapsed) {
        return armorPoise > 0 && elapsed >= armorWindowStartTick && elapsed <= armorWindowEndTick;
    }

    /**
     * Vulnerable during startup up to and including counterWindowEndTick, and throughout recovery.
     * Never vulnerable during active ticks or outside the action. Example: timeline(4, 2, 3) with
     * counter end 1 gives vulnerable ticks 0, 1, 6, 7 and 8.
     */
    public boolean isCounterVulnerableAt(long elapsed) {
        if (elapsed < 0 || elapsed >= totalDurationTicks()) {
            return false;
        }
        boolean startupVulnerable = elapsed < startupTicks && elapsed <= counterWindowEndTick;
        // Summed as long so that the comparison with elapsed cannot overflow int.
        boolean recoveryVulnerable = elapsed >= (long) startupTicks + activeTicks;
        return startupVulnerable || recoveryVulnerable;
    }

    /**
     * The attack's stats are copied now, so a null attack fails here. The id, style and kind are
     * checked only in build().
     */
    public static Builder builder(String id, String styleId, CombatActionKind kind, CombatAttack attack) {
        return new Builder(id, styleId, kind, attack);
    }

    private static String requireId(String value) {
        if (value == null || value.isBlank()) {
            throw new IllegalArgumentException("id cannot be blank");
        }
        return value;
    }

    /**
     * Example: "palm_strike" has no colon and becomes quavivel:palm_strike. An id with a colon
     * keeps the location it parses to, when parsing succeeds.
     */
    private static ResourceLocation resourceId(String value) {
        ResourceLocation parsed = ResourceLocation.m_135820_(value);
        // Ids without a colon go into the quavivel namespace. An unparseable id does too.
        return parsed == null || value.indexOf(':') < 0 ? new ResourceLocation("quavivel", value) : parsed;
    }

    /**
     * Mutable and unchecked until build(). Defaults are 1 active tick, 8 whiff recovery ticks and
     * 0 for the other ints. Each build() call makes a new definition from the current state.
     */
    public static final class Builder {
        private final String id;
        private final String styleId;
        private final CombatActionKind kind;
        private final CombatActionStats stats;
        private int startupTicks;
        private int activeTicks = 1;
        private int recoveryTicks;
        private int whiffRecoveryTicks = 8;
        private int counterWindowEndTick;
        private int armorWindowStartTick;
        private int armorWindowEndTick;
        private int armorPoise;
        private CombatMovementMode movementMode;
        private CombatRotationMode rotationMode;
        private CombatWeaponPolicy weaponPolicy;
        private final List<CombatHitGroupDefinition> hitGroups = new ArrayList<>();
        private final List<CombatTransition> transitions = new ArrayList<>();

        private Builder(String id, String styleId, CombatActionKind kind, CombatAttack attack) {
            this.id = id;
            this.styleId = styleId;
            this.kind = kind;
            this.stats = CombatActionStats.copyOf(attack);
        }

        /**
         * Values are stored as given and clamped by the constructor.
         */
        public Builder timeline(int startup, int active, int recovery) {
            this.startupTicks = startup;
            this.activeTicks = active;
            this.recoveryTicks = recovery;
            return this;
        }

        public Builder whiffRecoveryTicks(int ticks) {
            this.whiffRecoveryTicks = ticks;
            return this;
        }

        public Builder counterWindowEndTick(int tick) {
            this.counterWindowEndTick = tick;
            return this;
        }

        public Builder armorWindow(int startTick, int endTick, int poise) {
            this.armorWindowStartTick = startTick;
            this.armorWindowEndTick = endTick;
            this.armorPoise = poise;
            return this;
        }

        public Builder movement(CombatMovementMode value) {
            this.movementMode = value;
            return this;
        }

        public Builder rotation(CombatRotationMode value) {
            this.rotationMode = value;
            return this;
        }

        /**
         * Unlike movement and rotation, where null falls back to a default, a null weapon policy
         * throws at once.
         */
        public Builder weaponPolicy(CombatWeaponPolicy value) {
            this.weaponPolicy = Objects.requireNonNull(value, "weapon policy");
            return this;
        }

        /**
         * build() requires at least one group. Call order does not matter, because groups are
         * sorted by start tick.
         */
        public Builder hitGroup(CombatHitGroupDefinition group) {
            this.hitGroups.add(Objects.requireNonNull(group, "group"));
            return this;
        }

        public Builder transition(CombatTransition transition) {
            this.transitions.add(Objects.requireNonNull(transition, "transition"));
            return this;
        }

        public CombatActionDefinition build() {
            return new CombatActionDefinition(this);
        }
    }
}
