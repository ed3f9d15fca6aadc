/*
 * Immutable, validated description of one timed action: a windup, an active and a recovery span of
 * ticks, plus cooldowns, priority, policy enums, the phases in which it may be interrupted, and
 * named tick markers. Builder collects raw values and sensible defaults without checking them. The
 * private constructor, reached only through build, checks every number and rejects the whole
 * action on the first bad value. Markers are sorted by tick offset and must all land before the
 * action ends. Other classes read a definition but never change it.
 */
package net.quavivel.ai;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

/**
 * Every field is final and both collections are unmodifiable copies, so one definition can be
 * shared by any number of running instances.
 */
public final class NYDOAIActionDefinition {
    public enum MovementPolicy { FREE, SLOWED, LOCKED, ROOT_MOTION }
    public enum CooldownPolicy { ON_START, ON_FINISH }
    public enum TargetLossPolicy { CANCEL, CONTINUE_AT_SNAPSHOT, CONTINUE_WITHOUT_TARGET }
    public enum AimPolicy { SNAPSHOT, TRACK_TARGET }

    private final ResourceLocation id;
    private final int windupTicks;
    private final int activeTicks;
    private final int recoveryTicks;
    private final int totalDurationTicks;
    private final int cooldownTicks;
    private final int cancelCooldownTicks;
    private final int priority;
    private final CooldownPolicy cooldownPolicy;
    private final TargetLossPolicy targetLossPolicy;
    private final AimPolicy aimPolicy;
    private final MovementPolicy movementPolicy;
    private final float movementScale;
    private final float maxTurnDegreesPerTick;
    private final Set<NYDOAIActionPhase> interruptiblePhases;
    private final List<NYDOAIActionMarker> markers;

    /**
     * Checks run in field order and throw IllegalArgumentException at the first failure, so no
     * half-built definition ever escapes.
     */
    private NYDOAIActionDefinition(Builder builder) {
        this.id = builder.id;
        this.windupTicks = nonNegative(builder.windupTicks, "windupTicks");
        this.activeTicks = positive(builder.activeTicks, "activeTicks");
        this.recoveryTicks = nonNegative(builder.recoveryTicks, "recoveryTicks");
        // The sum is taken in long so a huge windup cannot wrap a negative int. For example,
        // Integer.MAX_VALUE windup plus 1 active tick is rejected here instead of becoming a
        // negative total.
        long duration = (long) this.windupTicks + this.activeTicks + this.recoveryTicks;
        if (duration > Integer.MAX_VALUE) {
            throw new IllegalArgumentException("action duration is too large");
        }
        this.totalDurationTicks = (int) duration;
        this.cooldownTicks = nonNegative(builder.cooldownTicks, "cooldownTicks");
        this.cancelCooldownTicks = nonNegative(builder.cancelCooldownTicks, "cancelCooldownTicks");
        // Both bounds are inclusive, so 0 and 1000 are accepted and 1001 is rejected.
        this.priority = range(builder.priority, 0, 1000, "priority");
        this.cooldownPolicy = builder.cooldownPolicy;
        this.targetLossPolicy = builder.targetLossPolicy;
        this.aimPolicy = builder.aimPolicy;
        this.movementPolicy = builder.movementPolicy;
        // The float range check rejects NaN and infinities first, because NaN fails every
        // comparison and would otherwise slip past the min and max tests.
        this.movementScale = range(builder.movementScale, 0.0F, 1.0F, "movementScale");
        this.maxTurnDegreesPerTick = range(builder.maxTurnDegreesPerTick, 0.0F, 180.0F, "maxTurnDegreesPerTick");
        // The copy detaches the definition from the builder's EnumSet, so later builder calls
        // cannot change a built definition.
        this.interruptiblePhases = Set.copyOf(builder.interruptiblePhases);
        List<NYDOAIActionMarker> sorted = new ArrayList<>(builder.markers);
        // Collections.sort is stable, so markers with equal offsets keep the order they were added
        // in.
        Collections.sort(sorted);
        for (NYDOAIActionMarker marker : sorted) {
            // Offsets count from the action's start and must be less than the total. With windup
            // 5, active 3 and recovery 4 the total is 12, so offset 11 is the last allowed tick
            // and 12 is rejected.
            if (marker.tickOffset() >= this.totalDurationTicks) {
                throw new IllegalArgumentException("Marker " + marker.id() + " must occur before action completion");
            }
        }
        this.markers = List.copyOf(sorted);
    }

    private static int positive(int value, String name) {
        if (value < 1) throw new IllegalArgumentException(name + " must be at least 1");
        return value;
    }

    private static int nonNegative(int value, String name) {
        if (value < 0) throw new IllegalArgumentException(name + " cannot be negative");
        return value;
    }

    private static int range(int value, int min, int max, String name) {
        if (value < min || value > max) throw new IllegalArgumentException(name + " is out of range");
        return value;
    }

    private static float range(float value, float min, float max, String name) {
        if (!Float.isFinite(value) || value < min || value > max) {
            throw new IllegalArgumentException(name + " must be between " + min + " and " + max);
        }
        return value;
    }

    /**
     * IDLE is never in the set, because the default holds only WINDUP and RECOVERY and
     * interruptibleDuring rejects IDLE, so this is false for IDLE.
     */
    public boolean canBeInterruptedDuring(NYDOAIActionPhase phase) {
        return interruptiblePhases.contains(phase);
    }

    public ResourceLocation id() { return id; }
    public int windupTicks() { return windupTicks; }
    public int activeTicks() { return activeTicks; }
    public int recoveryTicks() { return recoveryTicks; }
    public int cooldownTicks() { return cooldownTicks; }
    public int cancelCooldownTicks() { return cancelCooldownTicks; }
    public int priority() { return priority; }
    public CooldownPolicy cooldownPolicy() { return cooldownPolicy; }
    public TargetLossPolicy targetLossPolicy() { return targetLossPolicy; }
    public AimPolicy aimPolicy() { return aimPolicy; }
    public MovementPolicy movementPolicy() { return movementPolicy; }
    public float movementScale() { return movementScale; }
    public float maxTurnDegreesPerTick() { return maxTurnDegreesPerTick; }
    public Set<NYDOAIActionPhase> interruptiblePhases() { return interruptiblePhases; }
    public List<NYDOAIActionMarker> markers() { return markers; }
    public int totalDurationTicks() { return totalDurationTicks; }

    /**
     * The id must be non-null; the builder constructor checks it immediately instead of waiting
     * for build.
     */
    public static Builder builder(ResourceLocation id) { return new Builder(id); }

    public static final class Builder {
        private final ResourceLocation id;
        private int windupTicks;
        /**
         * The defaults already pass validation: one active tick, and zero windup, recovery and
         * cooldown, give a one-tick action.
         */
        private int activeTicks = 1;
        private int recoveryTicks;
        private int cooldownTicks;
        private int cancelCooldownTicks = 5;
        private int priority = 100;
        private CooldownPolicy cooldownPolicy = CooldownPolicy.ON_FINISH;
        private TargetLossPolicy targetLossPolicy = TargetLossPolicy.CANCEL;
        private AimPolicy aimPolicy = AimPolicy.SNAPSHOT;
        private MovementPolicy movementPolicy = MovementPolicy.FREE;
        private float movementScale = 1.0F;
        private float maxTurnDegreesPerTick = 30.0F;
        /**
         * By default an action can be interrupted during WINDUP and RECOVERY, but not during
         * ACTIVE.
         */
        private final EnumSet<NYDOAIActionPhase> interruptiblePhases =
                EnumSet.of(NYDOAIActionPhase.WINDUP, NYDOAIActionPhase.RECOVERY);
        private final List<NYDOAIActionMarker> markers = new ArrayList<>();

        private Builder(ResourceLocation id) { this.id = Objects.requireNonNull(id, "id"); }

        /**
         * Numeric setters store values unchecked; range errors only surface when build is called.
         */
        public Builder windupTicks(int value) { this.windupTicks = value; return this; }
        public Builder activeTicks(int value) { this.activeTicks = value; return this; }
        public Builder recoveryTicks(int value) { this.recoveryTicks = value; return this; }
        public Builder cooldownTicks(int value) { this.cooldownTicks = value; return this; }
        public Builder cancelCooldownTicks(int value) { this.cancelCooldownTicks = value; return this; }
        public Builder priority(int value) { this.priority = value; return this; }
        public Builder cooldownPolicy(CooldownPolicy value) { this.cooldownPolicy = Objects.requireNonNull(value, "value"); return this; }
        public Builder targetLossPolicy(TargetLossPolicy value) { this.targetLossPolicy = Objects.requireNonNull(value, "value"); return this; }
        public Builder aimPolicy(AimPolicy value) { this.aimPolicy = Objects.requireNonNull(value, "value"); return this; }

        /**
         * The call replaces the set rather than adding to it, so calling it with no phases makes
         * the action uninterruptible. If a null or IDLE phase throws partway, the set has already
         * been cleared and holds only the phases before it.
         */
        public Builder interruptibleDuring(NYDOAIActionPhase... phases) {
            interruptiblePhases.clear();
            for (NYDOAIActionPhase phase : phases) {
                NYDOAIActionPhase checked = Objects.requireNonNull(phase, "phase");
                if (checked == NYDOAIActionPhase.IDLE) {
                    throw new IllegalArgumentException("IDLE is not a running action phase");
                }
                interruptiblePhases.add(checked);
            }
            return this;
        }

        /**
         * Policy and scale are set together; a null policy fails here, while the scale is
         * range-checked at build.
         */
        public Builder movement(MovementPolicy policy, float scale) {
            this.movementPolicy = Objects.requireNonNull(policy, "policy");
            this.movementScale = scale;
            return this;
        }

        public Builder maxTurnDegreesPerTick(float value) { this.maxTurnDegreesPerTick = value; return this; }
        /**
         * The marker record rejects a null id or a negative offset right away. The check against
         * the action's total length waits for build, because the tick counts may still change.
         */
        public Builder marker(ResourceLocation markerId, int tickOffset) {
            markers.add(new NYDOAIActionMarker(markerId, tickOffset));
            return this;
        }
        /**
         * Each call builds a fresh definition from the builder's current state, so one builder can
         * produce several variants.
         */
        public NYDOAIActionDefinition build() { return new NYDOAIActionDefinition(this); }
    }
}
