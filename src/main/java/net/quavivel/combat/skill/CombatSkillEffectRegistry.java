/*
 * Keeps an ordered list of combat skill effects, filled once by the static initializer and added
 * to through register, which skips null effects and ids already present. Each public hook or
 * modifier first picks the effects whose isEnabled accepts the given context. It then either sends
 * an event to each of them or passes a value through them in registration order, with each effect
 * getting the previous result. Integer results are clamped at zero after each step, and transition
 * and hit-group results are checked for null or a changed identity. Some effects read and change
 * per-actor state through context.state(), mainly a tempo counter.
 */
package net.quavivel.combat.skill;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.function.Consumer;

import net.quavivel.combat.action.CombatActionKind;
import net.quavivel.combat.action.CombatHitGroupDefinition;
import net.quavivel.combat.action.CombatOutcome;
import net.quavivel.combat.action.CombatReactionType;
import net.quavivel.combat.action.CombatTransition;
import net.quavivel.combat.input.CombatInputDirection;
import net.quavivel.combat.input.CombatIntentType;
import net.quavivel.combat.progression.NYCombatProgression;
import net.quavivel.combat.progression.TaijutsuSkill;

public final class CombatSkillEffectRegistry {
    /**
     * The order of registration is the order of application in every pipeline, so moving a
     * register call changes the result when two effects change the same value, such as stamina
     * cost or recovery.
     */
    private static final List<CombatSkillEffect> EFFECTS = new ArrayList<>();

    static {
        register(new CombatSkillEffect() {
            @Override public String id() { return "iron_body_poise"; }
            @Override public String requiredSkillId() { return TaijutsuSkill.IRON_BODY.id(); }
            @Override public int modifyPoise(CombatSkillContext context, int basePoise) {
                // Adds a flat 12 to poise; the modifyPoise pipeline then clamps the running value
                // at zero.
                return basePoise + 12;
            }
        });
        register(new CombatSkillEffect() {
            @Override public String id() { return "power_strikes_charge_efficiency"; }
            @Override public String requiredSkillId() { return TaijutsuSkill.POWER_STRIKES.id(); }
            @Override public int modifyStaminaCost(CombatSkillContext context, int baseCost) {
                // Only charged attacks get 86% of cost, rounded. Example: 20 becomes round(17.2) =
                // 17. The floor of 1 keeps small costs from rounding to zero and also raises a
                // base cost of 0 to 1.
                return context.intent() == CombatIntentType.CHARGED_ATTACK ? Math.max(1, Math.round(baseCost * 0.86F)) : baseCost;
            }
        });
        register(new CombatSkillEffect() {
            @Override public String id() { return "footwork_efficiency"; }
            @Override public String requiredSkillId() { return TaijutsuSkill.FOOTWORK.id(); }
            @Override public int modifyStaminaCost(CombatSkillContext context, int baseCost) {
                // Any one of three conditions qualifies: an air-chase trigger, an air-chase action
                // kind, or a dash intent. Example: 15 becomes round(13.5) = 14, because Math.round
                // rounds halves up.
                return context.trigger() == CombatSkillTrigger.AIR_CHASE
                        || context.kind() == CombatActionKind.AIR_CHASE
                        || context.intent() == CombatIntentType.MOVEMENT_DASH
                        ? Math.max(1, Math.round(baseCost * 0.90F)) : baseCost;
            }
        });
        register(new CombatSkillEffect() {
            @Override public String id() { return "three_dodges_air_recovery"; }
            @Override public boolean isEnabled(CombatSkillContext context) {
                // Enabled when the actor has at least one of these five skills, so it does not
                // depend on a single required skill.
                return hasAny(context, TaijutsuSkill.THREE_DODGES, TaijutsuSkill.LEE_THREE_DODGES,
                        TaijutsuSkill.HYUGA_KAITEN_TIMING, TaijutsuSkill.MATATABI_FERAL_AGILITY,
                        TaijutsuSkill.NARUTO_UNPREDICTABLE_RUSH);
            }
            @Override public int modifyStaminaCost(CombatSkillContext context, int baseCost) {
                // Only the air-tech trigger subtracts 4, with a floor of 1: 10 becomes 6, and 3
                // becomes 1.
                return context.trigger() == CombatSkillTrigger.AIR_TECH ? Math.max(1, baseCost - 4) : baseCost;
            }
        });
        register(new CombatSkillEffect() {
            @Override public String id() { return "combo_flow_safe_recovery"; }
            @Override public String requiredSkillId() { return TaijutsuSkill.COMBO_FLOW.id(); }
            @Override public int modifyRecovery(CombatSkillContext context, int baseTicks) {
                // A confirmed offensive outcome cuts recovery by 2 ticks, and here it may reach 0.
                return context.outcome().isOffensiveConfirm() ? Math.max(0, baseTicks - 2) : baseTicks;
            }
        });
        register(new CombatSkillEffect() {
            @Override public String id() { return "recovery_discipline"; }
            @Override public String requiredSkillId() { return TaijutsuSkill.PRECISION_STANCE.id(); }
            @Override public int modifyRecovery(CombatSkillContext context, int baseTicks) {
                // This floor of 1 runs after combo_flow_safe_recovery. With both enabled, base 2
                // goes to 0 and then back up to max(1, -1) = 1, and base 3 goes to 1 and stays at
                // 1.
                return context.outcome().isOffensiveConfirm() ? Math.max(1, baseTicks - 1) : baseTicks;
            }
        });
        register(new CombatSkillEffect() {
            @Override public String id() { return "counter_specialist_routes"; }
            @Override public boolean isEnabled(CombatSkillContext context) {
                return hasAny(context, TaijutsuSkill.PRECISION_STANCE,
                        TaijutsuSkill.UCHIHA_INTERCEPT, TaijutsuSkill.UCHIHA_PREDICTION);
            }
            @Override public List<CombatTransition> modifyAvailableTransitions(CombatSkillContext context,
                    List<CombatTransition> transitions) {
                // The list is returned unchanged when there is no context or action, when the
                // outcome is not a counter hit, or when a heavy transition that accepts counter
                // hits is already present, which keeps the route from being added twice.
                if (context == null || context.action() == null || context.outcome() != CombatOutcome.COUNTER_HIT
                        || transitions.stream().anyMatch(transition -> transition.input() == CombatIntentType.HEAVY
                        && transition.outcomes().contains(CombatOutcome.COUNTER_HIT))) {
                    return transitions;
                }
                // Adds a heavy follow-up on counter hit, open from the last active tick to the end of the action
                int total = context.action().totalDurationTicks();
                // Example: startup 5, active 3 and total 20 give start 7 and a window of 7 to 19.
                // If total is 0, both the start and the end clamp to 0.
                int start = Math.max(0, Math.min(total - 1,
                        context.action().startupTicks() + context.action().activeTicks() - 1));
                List<CombatTransition> result = new ArrayList<>(transitions);
                // The new route takes a heavy input in any direction and from any actor or target
                // state; the other arguments are passed as literals.
                result.add(new CombatTransition(CombatIntentType.HEAVY,
                        EnumSet.of(CombatOutcome.COUNTER_HIT), start, Math.max(start, total - 1),
                        EnumSet.allOf(CombatInputDirection.class), CombatTransition.ActorState.ANY,
                        CombatTransition.TargetState.ANY, "", 0, "native/current_style_context",
                        true, true, false, 35));
                // Returns an immutable list; the registry copies each result again anyway.
                return List.copyOf(result);
            }
        });
        register(new CombatSkillEffect() {
            @Override public String id() { return "perfect_footwork"; }
            @Override public boolean isEnabled(CombatSkillContext context) {
                return hasAny(context, TaijutsuSkill.PRECISION_STANCE, TaijutsuSkill.LEE_THREE_DODGES,
                        TaijutsuSkill.NARUTO_UNPREDICTABLE_RUSH, TaijutsuSkill.HYUGA_KAITEN_TIMING,
                        TaijutsuSkill.MATATABI_FERAL_AGILITY, TaijutsuSkill.UCHIHA_PREDICTION);
            }
            @Override public int modifyStaminaCost(CombatSkillContext context, int baseCost) {
                // Takes 3 off the cost, with a floor of 1, while the state reports perfect
                // footwork for the value read from the actor. Dashes are left out. The actor is
                // not null-checked here because isEnabled already required one through hasAny.
                return context != null && context.state() != null
                        && context.state().hasPerfectFootwork(context.actor().m_9236_().m_46467_())
                        && context.intent() != CombatIntentType.MOVEMENT_DASH
                        ? Math.max(1, baseCost - 3) : baseCost;
            }
        });
        register(new CombatSkillEffect() {
            @Override public String id() { return "rock_lee_tempo"; }
            // Active only when the resolved style id is "rock_lee" and the context has state.
            @Override public boolean isEnabled(CombatSkillContext context) { return isRockLee(context); }
            @Override public void onActionContact(CombatSkillContext context) {
                // Counter hits are checked first, so they gain 2 tempo even if they would also
                // count as an offensive confirm. Other confirms gain 1, blocked or timed-guarded
                // contact loses 1, and any other outcome leaves tempo unchanged.
                if (context.outcome() == CombatOutcome.COUNTER_HIT) {
                    tempo(context, 2);
                } else if (context.outcome().isOffensiveConfirm()) {
                    tempo(context, 1);
                } else if (context.outcome() == CombatOutcome.BLOCKED
                        || context.outcome() == CombatOutcome.TIMED_GUARD) {
                    tempo(context, -1);
                }
            }
            @Override public void onAirHit(CombatSkillContext context) {
                // Only air hits from an air-chase action gain tempo.
                if (context.kind() == CombatActionKind.AIR_CHASE) {
                    tempo(context, 1);
                }
            }
            @Override public void onActionOutcome(CombatSkillContext context) {
                // A whiff or evade costs 2 tempo. A confirmed heavy, air heavy or slam adds 1 on
                // top of anything onActionContact gave.
                if (context.outcome() == CombatOutcome.WHIFF || context.outcome() == CombatOutcome.EVADED) {
                    tempo(context, -2);
                } else if (context.outcome().isOffensiveConfirm()
                        && (context.kind() == CombatActionKind.HEAVY
                        || context.kind() == CombatActionKind.AIR_HEAVY
                        || context.kind() == CombatActionKind.SLAM)) {
                    tempo(context, 1);
                }
            }
            @Override public void onGrabWhiff(CombatSkillContext context) {
                tempo(context, -2);
            }
            @Override public void onGrabConfirmed(CombatSkillContext context) {
                tempo(context, 1);
            }
            @Override public void onDamageTaken(CombatSkillContext context) {
                tempo(context, -2);
            }
            @Override public int modifyStaminaCost(CombatSkillContext context, int baseCost) {
                // Air chases get cheaper by half the tempo, using integer division. Example: tempo
                // 5 and cost 10 give 10 - 2 = 8, with a floor of 1.
                return context.kind() == CombatActionKind.AIR_CHASE && context.state() != null
                        ? Math.max(1, baseCost - context.state().getRockLeeTempo() / 2) : baseCost;
            }
            @Override public int modifyRecovery(CombatSkillContext context, int baseTicks) {
                if (context.state() == null || !context.outcome().isOffensiveConfirm()) {
                    return baseTicks;
                }
                // The reduction is capped at 2 ticks. Example: tempo 6 gives min(2, 3) = 2, so
                // base 3 becomes 1. This effect runs after the two earlier recovery effects and
                // works on their result.
                int reduction = Math.min(2, context.state().getRockLeeTempo() / 2);
                return Math.max(1, baseTicks - reduction);
            }
        });
        register(new CombatSkillEffect() {
            // Overrides only id and required skill, so it changes no value here; callers can test
            // it by id through isEffectEnabled.
            @Override public String id() { return "grab_feint_control"; }
            @Override public String requiredSkillId() { return TaijutsuSkill.COMBO_FLOW.id(); }
        });
        register(new CombatSkillEffect() {
            // Like grab_feint_control, this carries only an id and a required skill.
            @Override public String id() { return "throw_specialist"; }
            @Override public String requiredSkillId() { return TaijutsuSkill.PRECISION_STANCE.id(); }
        });
        register(new CombatSkillEffect() {
            @Override public String id() { return "authored_rebound_gates"; }
            @Override public CombatHitGroupDefinition modifyHitGroup(CombatSkillContext context,
                    CombatHitGroupDefinition group) {
                // A bounce flag stays set only if the actor has the matching skill: ground bounce
                // needs power strikes and wall bounce needs footwork. This can clear flags but
                // never set them.
                boolean ground = group.groundBounce()
                        && NYCombatProgression.hasSkill(context.actor(), TaijutsuSkill.POWER_STRIKES.id());
                boolean wall = group.wallBounce()
                        && NYCombatProgression.hasSkill(context.actor(), TaijutsuSkill.FOOTWORK.id());
                // When nothing changes, the same instance is returned so that no copy is made.
                if (ground == group.groundBounce() && wall == group.wallBounce()) {
                    return group;
                }
                // The rebuilt group copies every other field unchanged, including the id, which
                // the registry's identity check requires.
                return new CombatHitGroupDefinition(group.id(), group.startTick(), group.endTick(),
                        group.hitbox(), group.targetCap(), group.damageMultiplier(),
                        group.poiseDamage(), group.hitstunTicks(), group.reaction(),
                        group.jugglePoints(), ground, wall, group.guardDamageMultiplier(),
                        group.knockbackMultiplier(), group.verticalKnockbackMultiplier(),
                        group.impactType(), group.blockable(), group.parryable(),
                        group.pvpDamageMultiplier(), group.pveDamageMultiplier(),
                        group.requiresLineOfSight(), group.allowsAirTech(),
                        group.progressionEligible());
            }
        });
        register(new CombatSkillEffect() {
            @Override public String id() { return "gentle_fist_internal_scaling"; }
            @Override public boolean isEnabled(CombatSkillContext context) {
                // Enabled by the running action's style id, not by a skill.
                return context != null && context.actor() != null && context.action() != null
                        && "hyuga".equals(context.action().styleId());
            }
            @Override public float modifyComboScaling(CombatSkillContext context, float scale) {
                // Multiplies the running scale by 1.15 with the internal-damage skill and by 1.05
                // without it. Example: 0.8 becomes 0.92 or 0.84.
                float multiplier = NYCombatProgression.hasSkill(context.actor(), TaijutsuSkill.HYUGA_INTERNAL_DAMAGE.id())
                        ? 1.15F : 1.05F;
                return scale * multiplier;
            }
        });
    }

    private CombatSkillEffectRegistry() {
    }

    public static CombatSkillEffect register(CombatSkillEffect effect) {
        // A duplicate id is ignored, so the first registration wins. The argument is returned even
        // when it was rejected, so the caller cannot tell the two cases apart.
        if (effect != null && EFFECTS.stream().noneMatch(existing -> existing.id().equals(effect.id()))) {
            EFFECTS.add(effect);
        }
        return effect;
    }

    public static List<CombatSkillEffect> all() {
        // Returns an immutable snapshot that later registrations do not change.
        return List.copyOf(EFFECTS);
    }

    public static boolean isEffectEnabled(String effectId, CombatSkillContext context) {
        // True only when an effect with this id exists and accepts the context; a null id gives
        // false.
        return effectId != null && EFFECTS.stream().anyMatch(effect ->
                effectId.equals(effect.id()) && effect.isEnabled(context));
    }

    /**
     * Every hook below sends the event to the effects enabled for this context at call time, in
     * registration order.
     */
    public static void onActionRequested(CombatSkillContext context) { fire(context, e -> e.onActionRequested(context)); }
    public static void onActionStart(CombatSkillContext context) { fire(context, e -> e.onActionStart(context)); }
    public static void onActionEvent(CombatSkillContext context) { fire(context, e -> e.onActionEvent(context)); }
    public static void onActionContact(CombatSkillContext context) { fire(context, e -> e.onActionContact(context)); }
    public static void onActionOutcome(CombatSkillContext context) { fire(context, e -> e.onActionOutcome(context)); }
    public static void onActionInterrupted(CombatSkillContext context) { fire(context, e -> e.onActionInterrupted(context)); }
    public static void onDamageTaken(CombatSkillContext context) { fire(context, e -> e.onDamageTaken(context)); }
    public static void onCounterHit(CombatSkillContext context) { fire(context, e -> e.onCounterHit(context)); }
    public static void onPerfectGuard(CombatSkillContext context) { fire(context, e -> e.onPerfectGuard(context)); }
    public static void onParry(CombatSkillContext context) { fire(context, e -> e.onParry(context)); }
    public static void onGuardBreak(CombatSkillContext context) { fire(context, e -> e.onGuardBreak(context)); }
    public static void onLauncherConfirmed(CombatSkillContext context) { fire(context, e -> e.onLauncherConfirmed(context)); }
    public static void onAirChase(CombatSkillContext context) { fire(context, e -> e.onAirChase(context)); }
    public static void onAirHit(CombatSkillContext context) { fire(context, e -> e.onAirHit(context)); }
    public static void onGroundBounce(CombatSkillContext context) { fire(context, e -> e.onGroundBounce(context)); }
    public static void onWallBounce(CombatSkillContext context) { fire(context, e -> e.onWallBounce(context)); }
    public static void onAirTech(CombatSkillContext context) { fire(context, e -> e.onAirTech(context)); }
    public static void onGrabAttempt(CombatSkillContext context) { fire(context, e -> e.onGrabAttempt(context)); }
    public static void onGrabConfirmed(CombatSkillContext context) { fire(context, e -> e.onGrabConfirmed(context)); }
    public static void onGrabWhiff(CombatSkillContext context) { fire(context, e -> e.onGrabWhiff(context)); }
    public static void onThrow(CombatSkillContext context) { fire(context, e -> e.onThrow(context)); }

    public static List<CombatTransition> modifyAvailableTransitions(CombatSkillContext context,
            List<CombatTransition> transitions) {
        // The input is copied before the first effect and after each one, so no effect gets a list
        // that the caller or another effect can still change. List.copyOf also rejects null
        // elements.
        List<CombatTransition> current = List.copyOf(transitions);
        for (CombatSkillEffect effect : enabled(context)) {
            List<CombatTransition> modified = effect.modifyAvailableTransitions(context, current);
            if (modified == null) {
                // A null result fails at once and names the effect that returned it.
                throw new IllegalStateException("skill effect " + effect.id() + " returned null transitions");
            }
            current = List.copyOf(modified);
        }
        return current;
    }

    public static int modifyStaminaCost(CombatSkillContext context, int value) {
        // A negative input is raised to 0 before the first effect, and each effect's result is
        // clamped the same way.
        int current = Math.max(0, value);
        for (CombatSkillEffect effect : enabled(context)) {
            current = Math.max(0, effect.modifyStaminaCost(context, current));
        }
        return current;
    }

    public static int modifyRecovery(CombatSkillContext context, int value) {
        int current = Math.max(0, value);
        for (CombatSkillEffect effect : enabled(context)) {
            current = Math.max(0, effect.modifyRecovery(context, current));
        }
        return current;
    }

    public static int modifyPoise(CombatSkillContext context, int value) {
        int current = Math.max(0, value);
        for (CombatSkillEffect effect : enabled(context)) {
            current = Math.max(0, effect.modifyPoise(context, current));
        }
        return current;
    }

    public static CombatHitGroupDefinition modifyHitGroup(CombatSkillContext context,
            CombatHitGroupDefinition group) {
        CombatHitGroupDefinition current = group;
        for (CombatSkillEffect effect : enabled(context)) {
            CombatHitGroupDefinition modified = effect.modifyHitGroup(context, current);
            // Each result is compared with the id of the original group, not the previous one, so
            // no effect can swap in a different group.
            if (modified == null || !group.id().equals(modified.id())) {
                throw new IllegalStateException("skill effect " + effect.id()
                        + " must preserve hit group identity");
            }
            current = modified;
        }
        return current;
    }

    public static CombatReactionType modifyReaction(CombatSkillContext context,
            CombatReactionType reaction) {
        CombatReactionType current = reaction;
        for (CombatSkillEffect effect : enabled(context)) {
            // Reactions pass through with no check, so each effect gets whatever the previous
            // effect returned.
            current = effect.modifyReaction(context, current);
        }
        return current;
    }

    public static int modifyJuggle(CombatSkillContext context, int value) {
        int current = Math.max(0, value);
        for (CombatSkillEffect effect : enabled(context)) {
            current = Math.max(0, effect.modifyJuggle(context, current));
        }
        return current;
    }

    public static float modifyComboScaling(CombatSkillContext context, float scale) {
        // No clamping happens between steps; only the final product is raised to at least 0.
        float current = scale;
        for (CombatSkillEffect effect : enabled(context)) {
            current = effect.modifyComboScaling(context, current);
        }
        return Math.max(0.0F, current);
    }

    private static void fire(CombatSkillContext context, Consumer<CombatSkillEffect> consumer) {
        for (CombatSkillEffect effect : enabled(context)) {
            consumer.accept(effect);
        }
    }

    private static List<CombatSkillEffect> enabled(CombatSkillContext context) {
        // The enabled set is rebuilt on every call from the current context, so skill checks made
        // in isEnabled run again for each hook or modifier.
        return EFFECTS.stream().filter(effect -> effect.isEnabled(context)).toList();
    }

    private static boolean hasAny(CombatSkillContext context, TaijutsuSkill... skills) {
        // A missing context, actor or skill array means none of the skills count.
        if (context == null || context.actor() == null || skills == null) {
            return false;
        }
        for (TaijutsuSkill skill : skills) {
            // Null entries are skipped, and the first skill the actor has ends the search.
            if (skill != null && NYCombatProgression.hasSkill(context.actor(), skill.id())) {
                return true;
            }
        }
        return false;
    }

    private static boolean isRockLee(CombatSkillContext context) {
        if (context == null || context.actor() == null || context.state() == null) {
            return false;
        }
        // Falls back to the actor's selected style when no action is running
        String style = context.action() == null
                ? NYCombatProgression.selectedStyle(context.actor())
                : context.action().styleId();
        // Any other style, or a null style, disables the tempo effect.
        return "rock_lee".equals(style);
    }

    private static void tempo(CombatSkillContext context, int amount) {
        if (context != null && context.state() != null && context.actor() != null) {
            // The change is forwarded to the state together with the value read from the actor; it
            // is skipped when the context, state or actor is missing.
            context.state().changeRockLeeTempo(amount, context.actor().m_9236_().m_46467_());
        }
    }
}
