/*
 * Keeps one timed hit reaction per living entity per server and turns it into gameplay limits.
 * apply builds a state from a per-type profile and admits it through knockdown protection and a
 * priority ordering. For players it then interrupts grapples, active attacks, buffered input and
 * guarding. The query methods read the stored state, and most of them treat an expired one as
 * absent. tick walks the entries, drops expired, grapple-bound or landed reactions, and applies
 * gravity, movement and turn damping to the rest.
 */
package net.quavivel.combat.reaction;

import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.quavivel.combat.action.CombatOutcome;
import net.quavivel.combat.action.CombatReactionType;
import net.quavivel.combat.air.CombatAirManager;
import net.quavivel.combat.attack.ActiveCombatAttack;
import net.quavivel.combat.core.NYCombatManager;
import net.quavivel.combat.core.NYCombatState;
import net.quavivel.combat.grapple.CombatGrappleManager;
import net.quavivel.combat.input.CombatIntentType;
import net.quavivel.combat.skill.CombatSkillContext;
import net.quavivel.combat.skill.CombatSkillEffectRegistry;
import net.quavivel.combat.skill.CombatSkillTrigger;

public final class CombatReactionManager {
    /**
     * Outer WeakHashMap keyed by server and guarded by synchronized (STATES); the inner
     * ConcurrentHashMap is keyed by entity UUID.
     */
    private static final Map<MinecraftServer, Map<UUID, Entry>> STATES = new WeakHashMap<>();

    public static void apply(LivingEntity entity, CombatReactionType type, int ticks, long sourceActionInstanceId) {
        apply(entity, type, ticks, sourceActionInstanceId, null);
    }

    public static void apply(LivingEntity entity, CombatReactionType type, int ticks, long sourceActionInstanceId,
                             LivingEntity attacker) {
        // Null or NONE reactions, and levels where m_5776_ is true, are ignored without touching
        // stored state.
        if (entity == null || entity.m_9236_().m_5776_() || type == null || type == CombatReactionType.NONE) return;
        MinecraftServer server = entity.m_20194_();
        if (server == null) return;
        long now = entity.m_9236_().m_46467_();
        // Durations below one tick are raised to 1, so every accepted reaction is active for at
        // least the current tick.
        CombatReactionState next = profile(type, now, Math.max(1, ticks), sourceActionInstanceId);
        if (attacker != null) next = next.withAttacker(attacker.m_20148_());
        boolean accepted = false;
        synchronized (STATES) {
            Map<UUID, Entry> serverStates = STATES.computeIfAbsent(server, ignored -> new ConcurrentHashMap<>());
            Entry current = serverStates.get(entity.m_20148_());
            // During knockdown protection, LAUNCHED, AIRBORNE and AIR_HIT are refused outright,
            // even if they outrank the current reaction.
            if (current != null && now < current.state.knockdownProtectionUntil()
                    && (type == CombatReactionType.LAUNCHED || type == CombatReactionType.AIRBORNE || type == CombatReactionType.AIR_HIT)) {
                return;
            }
            // A new reaction replaces the stored one when none is stored, when the stored one has
            // expired, when it has higher priority, or when it has equal priority and a later
            // expiry. For example, with HEAVY_HITSTUN (4) active, LIGHT_HITSTUN (3) is rejected,
            // while PARRY_STAGGER (6) replaces it.
            if (current == null || !current.state.isActive(now)
                    || priority(next.type()) > priority(current.state.type())
                    || priority(next.type()) == priority(current.state.type())
                    && next.expiresAt() > current.state.expiresAt()) {
                // A fresh Entry resets lastYaw to the entity's current yaw and records the
                // dimension that tick later uses to find the entity.
                serverStates.put(entity.m_20148_(), new Entry(entity.m_9236_().m_46472_(), next, entity.m_146908_()));
                accepted = true;
            }
        }
        // Rejected reactions produce no side effects on grapples, attacks or navigation.
        if (!accepted) return;
        if (locksOffense(type) && entity instanceof ServerPlayer player) {
            // Grab startup and tech recovery never break a grapple, and neither does a reaction
            // whose source action is the player's own current grapple session.
            if (type != CombatReactionType.GRAB_STARTUP && type != CombatReactionType.TECH_RECOVERY
                    && !CombatGrappleManager.isParticipantInSession(player, sourceActionInstanceId)) {
                CombatGrappleManager.interrupt(player);
            }
            NYCombatState state = NYCombatManager.getState(player);
            ActiveCombatAttack active = state.getActiveAttack();
            // An attack counts as the author of its recovery only when its instance id matches the
            // reaction's source and the type is one of these three.
            boolean authoredRecovery = active != null && active.actionInstanceId() == sourceActionInstanceId
                    && (type == CombatReactionType.WHIFF_RECOVERY
                    || type == CombatReactionType.GRAB_STARTUP
                    || type == CombatReactionType.GRAPPLE_ATTACKER);
            if (active != null && !authoredRecovery) {
                active.recordAggregateOutcome(CombatOutcome.INTERRUPTED);
                CombatSkillEffectRegistry.onActionInterrupted(CombatSkillContext.action(CombatSkillTrigger.ACTION_INTERRUPTED,
                        player, state, active.definition(), active, CombatIntentType.LIGHT));
            }
            // An attack that authored its own recovery reaction is kept;
            // other active attacks are interrupted.
            if (!authoredRecovery) state.setActiveAttack(null);
            // Buffered input is cleared for every accepted offense-locking reaction, including
            // authored recoveries.
            state.clearBufferedInput();
            // Guard stun keeps the player guarding; every other offense-locking reaction drops the
            // guard.
            if (type != CombatReactionType.GUARD_STUN) state.setGuarding(false);
            if (!authoredRecovery) state.setLastOutcome(CombatOutcome.INTERRUPTED);
        }
        // Mobs get m_21573_().m_26573_() once here. applyControl repeats this each tick while the
        // movement multiplier is 0.2 or lower.
        if (entity instanceof Mob mob && locksOffense(type)) mob.m_21573_().m_26573_();
    }

    public static void applyWhiff(ServerPlayer player, int ticks, long actionInstanceId) {
        apply(player, CombatReactionType.WHIFF_RECOVERY, ticks, actionInstanceId);
    }

    /**
     * Restriction bits: 1 offense, 2 guard, 4 grab, 8 dash, 16 jump, 64 use. Bit 0x20 is handled
     * as sprint in applyControl.
     */
    public static boolean locksOffense(LivingEntity entity) { return restricts(entity, 1); }
    public static boolean blocksGuard(LivingEntity entity) { return restricts(entity, 2); }
    public static boolean blocksGrab(LivingEntity entity) { return restricts(entity, 4); }
    public static boolean blocksDash(LivingEntity entity) { return restricts(entity, 8); }
    public static boolean blocksJump(LivingEntity entity) { return restricts(entity, 16); }
    public static boolean blocksUse(LivingEntity entity) { return restricts(entity, 64); }

    /**
     * True only when the stored reaction is still active at the entity's current game time and any
     * of the requested bits is set.
     */
    public static boolean restricts(LivingEntity entity, int restriction) {
        CombatReactionState state = state(entity);
        return entity != null && state != null && state.isActive(entity.m_9236_().m_46467_())
                && (state.inputRestrictions() & restriction) != 0;
    }

    public static boolean isCounterVulnerable(LivingEntity entity) {
        CombatReactionState state = state(entity);
        return state != null && state.isActive(entity.m_9236_().m_46467_()) && state.counterVulnerable();
    }

    /**
     * Returns 0 for a different type or no state. An expired state also yields 0 through the
     * clamp, and large gaps are capped at Integer.MAX_VALUE.
     */
    public static int ticksRemaining(LivingEntity entity, CombatReactionType expectedType) {
        CombatReactionState state = state(entity);
        if (entity == null || state == null || state.type() != expectedType) return 0;
        long remaining = state.expiresAt() - entity.m_9236_().m_46467_();
        return (int) Math.max(0L, Math.min(Integer.MAX_VALUE, remaining));
    }

    public static boolean allowsAirTech(LivingEntity entity) {
        CombatReactionState state = state(entity);
        long now = entity == null ? 0L : entity.m_9236_().m_46467_();
        // Air tech needs an active airborne-family reaction with the current time at or before
        // techWindowUntil. For example, a window ending at tick 105 allows tech at 105 but not at
        // 106.
        if (state == null || !state.isActive(now) || now > state.techWindowUntil()) return false;
        return state.type() == CombatReactionType.LAUNCHED
                || state.type() == CombatReactionType.AIRBORNE
                || state.type() == CombatReactionType.AIR_HIT;
    }

    /**
     * Returns the stored state even after it has expired; callers check isActive themselves.
     */
    public static CombatReactionState state(LivingEntity entity) {
        if (entity == null || entity.m_20194_() == null) return null;
        synchronized (STATES) {
            Map<UUID, Entry> serverStates = STATES.get(entity.m_20194_());
            Entry entry = serverStates == null ? null : serverStates.get(entity.m_20148_());
            return entry == null ? null : entry.state;
        }
    }

    public static void clear(LivingEntity entity) {
        if (entity == null || entity.m_20194_() == null) return;
        synchronized (STATES) {
            Map<UUID, Entry> serverStates = STATES.get(entity.m_20194_());
            if (serverStates != null) serverStates.remove(entity.m_20148_());
        }
    }

    /**
     * Stretches an active reaction in place, keeping its type and priority. Otherwise it starts
     * fallbackType for the remaining span through the normal apply path.
     */
    public static void extendCurrentTo(LivingEntity entity, long minimumExpiry,
                                       CombatReactionType fallbackType, long sourceActionInstanceId) {
        if (entity == null || entity.m_20194_() == null) return;
        long now = entity.m_9236_().m_46467_();
        boolean extended = false;
        synchronized (STATES) {
            Map<UUID, Entry> serverStates = STATES.get(entity.m_20194_());
            Entry entry = serverStates == null ? null : serverStates.get(entity.m_20148_());
            if (entry != null && entry.state.isActive(now)) {
                // The expiry is set to max(now + 1, minimumExpiry), not merely raised. At now 100
                // with a minimum of 90 it becomes 101; with a minimum of 130 it becomes 130.
                entry.state = entry.state.withExpiry(Math.max(now + 1L, minimumExpiry));
                extended = true;
            }
        }
        if (!extended) {
            // Runs after the lock is released. The fallback has no attacker and can still be
            // rejected by knockdown protection or priority, e.g. minimumExpiry 130 at now 100
            // requests 30 ticks.
            apply(entity, fallbackType, (int) Math.max(1L, minimumExpiry - now), sourceActionInstanceId);
        }
    }

    public static void clearIfSource(LivingEntity entity, long sourceActionInstanceId) {
        // Non-positive ids never match, so reactions without a source action can only be removed
        // by the other clear methods.
        if (entity == null || entity.m_20194_() == null || sourceActionInstanceId <= 0L) return;
        synchronized (STATES) {
            Map<UUID, Entry> serverStates = STATES.get(entity.m_20194_());
            Entry entry = serverStates == null ? null : serverStates.get(entity.m_20148_());
            if (entry != null && entry.state.sourceActionInstanceId() == sourceActionInstanceId) {
                serverStates.remove(entity.m_20148_());
            }
        }
    }

    public static void tick(MinecraftServer server) {
        if (server == null) return;
        Map<UUID, Entry> serverStates;
        // Only the map lookup is locked. Iteration runs outside the lock over the
        // ConcurrentHashMap, whose iterator tolerates concurrent changes and supports remove.
        synchronized (STATES) {
            serverStates = STATES.get(server);
        }
        if (serverStates == null || serverStates.isEmpty()) return;
        Iterator<Map.Entry<UUID, Entry>> iterator = serverStates.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, Entry> mapped = iterator.next();
            Entry entry = mapped.getValue();
            ServerLevel level = server.m_129880_(entry.dimension);
            Entity entity = level == null ? null : level.m_8791_(mapped.getKey());
            // The entity is looked up in the dimension recorded at apply time. Entries are removed
            // when that level or entity is missing, when it is not living, when m_6084_ is false,
            // or when the reaction has expired.
            if (!(entity instanceof LivingEntity living) || !living.m_6084_() || !entry.state.isActive(living.m_9236_().m_46467_())) {
                iterator.remove();
                continue;
            }
            // Flag 2: the reaction only lasts while its grapple session does.
            if ((entry.state.cleanupFlags() & 2) != 0
                    && !CombatGrappleManager.isParticipantInSession(living, entry.state.grappleSessionId())) {
                iterator.remove();
                continue;
            }
            // Flag 1: the reaction ends once the entity lands.
            if ((entry.state.cleanupFlags() & 1) != 0
                    && living.m_20096_()
                    && living.m_9236_().m_46467_() > entry.state.startedAt() + 1L
                    && entry.state.type() != CombatReactionType.SLAMMED) {
                iterator.remove();
                continue;
            }
            // Only reactions that survived every removal check get movement control this tick.
            applyControl(living, entry);
        }
    }

    public static void clear(MinecraftServer server) {
        if (server == null) return;
        synchronized (STATES) {
            STATES.remove(server);
        }
    }

    /**
     * Removes every entry recorded for the given dimension, whichever entity owns it.
     */
    public static void clearDimension(MinecraftServer server, ResourceKey<Level> dimension) {
        if (server == null || dimension == null) return;
        synchronized (STATES) {
            Map<UUID, Entry> serverStates = STATES.get(server);
            if (serverStates != null) {
                serverStates.entrySet().removeIf(entry -> dimension.equals(entry.getValue().dimension()));
            }
        }
    }

    /**
     * Called once per tick per live entry; it adjusts the entity's motion and rotation from the
     * state's multipliers.
     */
    private static void applyControl(LivingEntity entity, Entry entry) {
        CombatReactionState state = entry.state;
        Vec3 movement = entity.m_20184_();
        // Off the ground, a gravityMultiplier g adds 0.08 * (1 - g) to vertical motion. For
        // example, g = 0.5 adds 0.04 per tick and g = 1.5 subtracts 0.04; values within 0.001 of 1
        // are skipped.
        if (!entity.m_20096_() && Math.abs(state.gravityMultiplier() - 1.0F) > 0.001F) {
            movement = movement.m_82520_(0.0D, 0.08D * (1.0D - state.gravityMultiplier()), 0.0D);
            entity.m_20256_(movement);
        }
        float multiplier = state.movementMultiplier();
        // Airborne-family reactions keep horizontal speed only while CombatAirManager reports an
        // active juggle for this entity.
        boolean preserveAirMomentum = preservesHorizontalMomentum(
                state.type(), CombatAirManager.hasActiveJuggle(entity));
        if (!preserveAirMomentum
                && movement.m_165925_() > 0.0001D && multiplier < 0.999F) {
            entity.m_20334_(movement.f_82479_ * multiplier, movement.f_82480_, movement.f_82481_ * multiplier);
            entity.f_19812_ = true;
            entity.f_19864_ = true;
        }
        // The threshold matches the strongest profiles, such as heavy hitstun, knockdown and
        // grapple, which use multipliers of 0.2 or less.
        if (entity instanceof Mob mob && multiplier <= 0.2F) {
            mob.m_21573_().m_26573_();
        }
        // Restriction bit 0x20 forbids sprinting.
        if ((state.inputRestrictions() & 0x20) != 0 && entity.m_20142_()) {
            entity.m_6858_(false);
        }
        // Turning is capped at max(2, 18 * turnMultiplier) degrees per tick from lastYaw. For
        // example, 0.35 gives 6.3, so lastYaw 10 and requested yaw 40 give 16.3; any multiplier up
        // to about 0.11 gives the 2-degree floor.
        if (state.turnMultiplier() < 0.999F) {
            float maxTurn = Math.max(2.0F, 18.0F * state.turnMultiplier());
            float delta = Mth.m_14177_(entity.m_146908_() - entry.lastYaw);
            float yaw = entry.lastYaw + Mth.m_14036_(delta, -maxTurn, maxTurn);
            entity.m_146922_(yaw);
            entity.m_5616_(yaw);
            entity.m_5618_(Mth.m_14189_(0.65F, entity.f_20883_, yaw));
            entry.lastYaw = yaw;
        } else {
            // Without turn damping, tracking the real yaw means a later limited reaction starts
            // from where the entity actually faces.
            entry.lastYaw = entity.m_146908_();
        }
    }

    /**
     * Returns true only with an air context and an airborne-family type; ground reactions are
     * always damped.
     */
    public static boolean preservesHorizontalMomentum(CombatReactionType type, boolean authoredAirContext) {
        // Preserve momentum only while the air lifecycle owns the current target.
        return authoredAirContext && (type == CombatReactionType.LAUNCHED
                || type == CombatReactionType.AIRBORNE || type == CombatReactionType.AIR_HIT
                || type == CombatReactionType.AIR_TECH);
    }

    /**
     * Each type maps to two multipliers and a flag that is true only for PARRY_STAGGER,
     * FAILED_AIR_TECH, WHIFF_RECOVERY and GRAB_STARTUP. The default of 1.0/1.0 leaves motion
     * undamped in applyControl, and the grapple types use 0.0.
     */
    private static CombatReactionState profile(CombatReactionType type, long now, int ticks, long sourceActionInstanceId) {
        return switch (type) {
            case HITSTUN, LIGHT_HITSTUN -> new CombatReactionState(type, now, now + ticks, 0.18F, 0.35F, false, sourceActionInstanceId);
            case HEAVY_HITSTUN, COUNTER_STAGGER, SLAMMED, WALL_STAGGER, GROUND_BOUNCE -> new CombatReactionState(type, now, now + ticks, 0.06F, 0.15F, false, sourceActionInstanceId);
            case GUARD_STUN -> new CombatReactionState(type, now, now + ticks, 0.22F, 0.35F, false, sourceActionInstanceId);
            case PARRY_STAGGER -> new CombatReactionState(type, now, now + ticks, 0.05F, 0.10F, true, sourceActionInstanceId);
            case LAUNCHED, AIRBORNE, AIR_HIT, AIR_TECH -> new CombatReactionState(type, now, now + ticks, 0.10F, 0.20F, false, sourceActionInstanceId);
            case KNOCKDOWN -> new CombatReactionState(type, now, now + ticks, 0.02F, 0.10F, false, sourceActionInstanceId);
            case TECH_RECOVERY -> new CombatReactionState(type, now, now + ticks, 0.55F, 0.65F, false, sourceActionInstanceId);
            case FAILED_AIR_TECH, WHIFF_RECOVERY, GRAB_STARTUP -> new CombatReactionState(type, now, now + ticks, 0.35F, 0.40F, true, sourceActionInstanceId);
            case GRAPPLE_ATTACKER, GRAPPLE_VICTIM -> new CombatReactionState(type, now, now + ticks, 0.0F, 0.0F, false, sourceActionInstanceId);
            default -> new CombatReactionState(type, now, now + ticks, 1.0F, 1.0F, false, sourceActionInstanceId);
        };
    }

    /**
     * Every type listed in priority except NONE locks offense, and any other type falls to false.
     */
    private static boolean locksOffense(CombatReactionType type) {
        return switch (type) {
            case HITSTUN, LIGHT_HITSTUN, HEAVY_HITSTUN, COUNTER_STAGGER, SLAMMED,
                    WALL_STAGGER, GROUND_BOUNCE, GUARD_STUN, PARRY_STAGGER, LAUNCHED,
                    AIRBORNE, AIR_HIT, AIR_TECH, KNOCKDOWN, TECH_RECOVERY,
                    FAILED_AIR_TECH, WHIFF_RECOVERY, GRAB_STARTUP,
                    GRAPPLE_ATTACKER, GRAPPLE_VICTIM -> true;
            default -> false;
        };
    }

    /**
     * Higher values win in apply. PARRY_STAGGER is the highest, and recovery and grapple types are
     * low, so any real hit overrides them.
     */
    private static int priority(CombatReactionType type) {
        return switch (type) {
            case KNOCKDOWN -> 5;
            case SLAMMED, WALL_STAGGER, GROUND_BOUNCE -> 5;
            case PARRY_STAGGER -> 6;
            case HEAVY_HITSTUN, COUNTER_STAGGER, LAUNCHED, AIRBORNE, AIR_HIT -> 4;
            case LIGHT_HITSTUN, HITSTUN, GUARD_STUN, AIR_TECH -> 3;
            case TECH_RECOVERY, FAILED_AIR_TECH, WHIFF_RECOVERY, GRAB_STARTUP,
                    GRAPPLE_ATTACKER, GRAPPLE_VICTIM -> 1;
            case NONE -> 0;
        };
    }

    /**
     * dimension is fixed at apply time. state is replaced in place by extendCurrentTo, and lastYaw
     * is rewritten by applyControl on each tick.
     */
    private static final class Entry {
        private final ResourceKey<Level> dimension;
        private CombatReactionState state;
        private float lastYaw;
        private Entry(ResourceKey<Level> dimension, CombatReactionState state, float lastYaw) {
            this.dimension = dimension;
            this.state = state;
            this.lastYaw = lastYaw;
        }
        private ResourceKey<Level> dimension() { return dimension; }
    }

    private CombatReactionManager() {
    }
}
