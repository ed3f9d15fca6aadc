/*
 * Builds combat action definitions for native fighting styles from a CombatAttack and a style id,
 * and attaches the routes that let a landed action chain into the next one. definition derives the
 * tick timeline and the action kind, then fills a builder with movement, rotation, weapon,
 * hit-group and armor settings. It then calls addConfirmedRoutes, which adds the next-light
 * continuation, a loop back to the first light, and heavy and dash context routes. Every style
 * lookup goes through normalizeStyle and actionSetFor, so a null or blank id is treated as
 * "basic_taijutsu" and an unregistered style yields empty action lists. Some follow-ups are gated
 * behind TaijutsuSkill ids chosen by style and list index.
 */
package net.quavivel.combat.action;

import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import net.quavivel.combat.attack.CombatAttack;
import net.quavivel.combat.input.CombatInputDirection;
import net.quavivel.combat.input.CombatIntentType;
import net.quavivel.combat.progression.TaijutsuSkill;
import net.quavivel.combat.style.CombatStyle;
import net.quavivel.combat.style.CombatStyleActions;
import net.quavivel.combat.style.CombatStyleRegistry;
import net.quavivel.combat.style.WeaponStyle;

public final class NativeStyleActionCatalog {
    /**
     * requestedInput only matters when the attack is absent from the style's authored lists (see
     * authoredKind).
     */
    public static CombatActionDefinition definition(
            CombatAttack attack,
            String styleId,
            CombatIntentType requestedInput
    ) {
        String normalizedStyle = normalizeStyle(styleId);
        CombatActionKind kind = authoredKind(attack, normalizedStyle, requestedInput);
        // Startup is floored at 0 and active at 1, so the contact window is never empty. Recovery
        // takes whatever remains of totalActionTicks and is floored at 0, so the timeline can run
        // longer than the authored total. Example: startup 4, active 3 and total 12 give recovery
        // 5 and contact ticks 4 to 6.
        int startup = Math.max(0, attack.startupTicks());
        int active = Math.max(1, attack.activeTicks());
        int recovery = Math.max(0, attack.totalActionTicks() - startup - active);
        int contactStart = startup;
        int contactEnd = startup + active - 1;
        int total = startup + active + recovery;
        int whiff = whiffRecovery(kind, recovery);
        // Lights end their counter window the tick before contact (3 in the example) and use
        // target assist; other kinds stay counterable through tick total-1 (11) and commit to
        // their direction. The weapon policy depends on the style id alone. The single hit group
        // spans exactly the contact ticks, takes poise, reaction and juggle from the kind, and
        // copies the attack's blockable flag into two slots.
        CombatActionDefinition.Builder builder = CombatActionDefinition.builder(
                        attack.id(), normalizedStyle, kind, attack)
                .timeline(startup, active, recovery)
                .whiffRecoveryTicks(whiff)
                .counterWindowEndTick(kind == CombatActionKind.LIGHT
                        ? Math.max(0, startup - 1)
                        : Math.max(contactEnd, total - 1))
                .movement(movement(kind))
                .rotation(kind == CombatActionKind.LIGHT
                        ? CombatRotationMode.TARGET_ASSIST
                        : CombatRotationMode.COMMITTED_DIRECTION)
                .weaponPolicy(isWeaponStyle(normalizedStyle)
                        ? CombatWeaponPolicy.WEAPON_REQUIRED
                        : CombatWeaponPolicy.UNARMED_ONLY)
                .hitGroup(new CombatHitGroupDefinition(
                        "primary",
                        contactStart,
                        contactEnd,
                        attack.hitbox(),
                        attack.maxTargets(),
                        1.0F,
                        poise(kind),
                        attack.stunTicks(),
                        reaction(kind),
                        juggle(kind),
                        false,
                        false,
                        1.0F,
                        1.0F,
                        1.0F,
                        attack.impactType(),
                        attack.blockable(),
                        attack.blockable(),
                        1.0F,
                        1.0F,
                        true,
                        kind == CombatActionKind.LAUNCHER
                                || kind == CombatActionKind.AIR_LIGHT
                                || kind == CombatActionKind.AIR_HEAVY,
                        true
                ));
        // With startup 4 and active 3, the armor window runs from tick 3 to tick 6, with the value
        // 18.
        if (kind == CombatActionKind.HEAVY
                || kind == CombatActionKind.LAUNCHER
                || kind == CombatActionKind.GUARD_BREAKER) {
            builder.armorWindow(Math.max(0, startup - 1), contactEnd, 18);
        }
        // Follow-ups open no earlier than both the tick after contact and cancelStartTick, and
        // close on the last tick; the min keeps start from passing end. Example: contactEnd 6,
        // cancelStartTick 9 and total 12 give ticks 9 to 11, while a cancelStartTick of 20
        // collapses the window to 11 to 11.
        int transitionEnd = Math.max(0, total - 1);
        int transitionStart = Math.min(transitionEnd,
                Math.max(contactEnd + 1, attack.cancelStartTick()));
        addConfirmedRoutes(builder, attack, normalizedStyle, transitionStart, transitionEnd);
        return builder.build();
    }

    /**
     * Every route added here shares one tick window. The continuation and the loop fallback are
     * both LIGHT routes, so a light in the middle of the chain receives both.
     */
    private static void addConfirmedRoutes(
            CombatActionDefinition.Builder builder,
            CombatAttack source,
            String styleId,
            int start,
            int end
    ) {
        LightContinuation continuation = lightContinuation(source, styleId);
        if (continuation != null) {
            CombatTransition route = CombatTransition.on(
                    CombatIntentType.LIGHT,
                    continuation.actionId(),
                    start,
                    end,
                    CombatOutcome.HIT,
                    CombatOutcome.COUNTER_HIT,
                    CombatOutcome.ARMOR_HIT
            );
            // A skill-gated continuation is rebuilt field by field into a new CombatTransition
            // with only requiredSkill replaced; otherwise the base route is used as built.
            builder.transition(continuation.requiredSkill().isBlank() ? route : new CombatTransition(
                    route.input(),
                    route.outcomes(),
                    route.windowStartTick(),
                    route.windowEndTick(),
                    route.directions(),
                    route.actorState(),
                    route.targetState(),
                    continuation.requiredSkill(),
                    route.staminaRequired(),
                    route.targetActionId(),
                    route.consumeInput(),
                    route.preserveTarget(),
                    route.allowTargetSwitch(),
                    route.priority()
            ));
        }
        addStyleLightLoopFallback(builder, source, styleId, start, end);
        addExplicitContextRoutes(builder, source, styleId, start, end);
    }

    /**
     * Adds this route only when the source is itself one of the style's lights, matched by id. For
     * the last light, where lightContinuation returns null, this is its only LIGHT route, so the
     * chain loops back to the start.
     */
    public static void addStyleLightLoopFallback(
            CombatActionDefinition.Builder builder,
            CombatAttack source,
            String styleId,
            int start,
            int end
    ) {
        CombatStyleActions actions = actionSetFor(source, styleId);
        List<CombatAttack> lights = actions.lights();
        boolean belongsToStyle = source != null && lights.stream()
                .anyMatch(candidate -> candidate.id().equals(source.id()));
        if (!belongsToStyle || lights.isEmpty()) {
            return;
        }
        builder.transition(CombatTransition.on(
                CombatIntentType.LIGHT,
                lights.get(0).id(),
                start,
                end,
                CombatOutcome.HIT,
                CombatOutcome.COUNTER_HIT,
                CombatOutcome.ARMOR_HIT
        ));
    }

    /**
     * A source that is null or not in the list continues into index 0, and the last light has no
     * successor, which gives null. Example: with lights [a, b, c], source b gives c at index 2,
     * and source c gives null. Weapon styles never require a skill.
     */
    public static LightContinuation lightContinuation(CombatAttack source, String styleId) {
        String normalizedStyle = normalizeStyle(styleId);
        CombatStyleActions actions = actionSetFor(source, normalizedStyle);
        List<CombatAttack> lights = actions.lights();
        if (lights.isEmpty()) {
            return null;
        }
        int sourceIndex = -1;
        for (int index = 0; index < lights.size(); index++) {
            if (source != null && lights.get(index).id().equals(source.id())) {
                sourceIndex = index;
                break;
            }
        }
        int targetIndex = sourceIndex < 0 ? 0 : sourceIndex + 1;
        if (targetIndex >= lights.size()) {
            return null;
        }
        return new LightContinuation(
                lights.get(targetIndex).id(),
                isWeaponStyle(normalizedStyle) ? "" : requiredLightSkill(normalizedStyle, targetIndex)
        );
    }

    /**
     * Thresholds are checked from the highest down; lower indices and unlisted styles require
     * nothing. Example: for rock_lee, index 4 needs LEE_LEAF_HURRICANE, and any index of 5 or more
     * needs LEE_RELENTLESS_COMBO.
     */
    private static String requiredLightSkill(String styleId, int targetIndex) {
        if ("rock_lee".equals(styleId)) {
            if (targetIndex >= 5) return TaijutsuSkill.LEE_RELENTLESS_COMBO.id();
            if (targetIndex >= 4) return TaijutsuSkill.LEE_LEAF_HURRICANE.id();
        } else if ("uchiha".equals(styleId)) {
            if (targetIndex >= 4) return TaijutsuSkill.UCHIHA_COPY_FLOW.id();
            if (targetIndex >= 3) return TaijutsuSkill.UCHIHA_PREDICTION.id();
        } else if ("hyuga".equals(styleId)) {
            if (targetIndex >= 5) return TaijutsuSkill.HYUGA_SIXTYFOUR.id();
            if (targetIndex >= 4) return TaijutsuSkill.HYUGA_TENKETSU_STRIKE.id();
        } else if ("naruto".equals(styleId)) {
            if (targetIndex >= 5) return TaijutsuSkill.NARUTO_BARRAGE.id();
            if (targetIndex >= 4) return TaijutsuSkill.NARUTO_CENTERLINE.id();
        } else if ("matatabi".equals(styleId)) {
            if (targetIndex >= 3) return TaijutsuSkill.MATATABI_CLAWS.id();
        }
        return "";
    }

    /**
     * Null fields become empty strings, so callers can call isBlank on requiredSkill without a
     * null check.
     */
    public record LightContinuation(String actionId, String requiredSkill) {
        public LightContinuation {
            actionId = actionId == null ? "" : actionId;
            requiredSkill = requiredSkill == null ? "" : requiredSkill;
        }
    }

    /**
     * Passes a null source, so the action set comes from the style id alone.
     */
    public static void addExplicitContextRoutes(
            CombatActionDefinition.Builder builder,
            String styleId,
            int start,
            int end
    ) {
        addExplicitContextRoutes(builder, null, styleId, start, end);
    }

    private static void addExplicitContextRoutes(
            CombatActionDefinition.Builder builder,
            CombatAttack source,
            String styleId,
            int start,
            int end
    ) {
        // Directional routes are used only when the style has both heavies and dashes. Otherwise
        // both inputs go to the fixed id "native/current_style_context", and only the HEAVY route
        // also fires after a BLOCKED outcome.
        CombatStyleActions actions = actionSetFor(source, styleId);
        if (!actions.heavies().isEmpty() && !actions.dashes().isEmpty()) {
            addDirectionalRoutes(builder, CombatIntentType.HEAVY, actions.heavies(), styleId,
                    start, end, true);
            addDirectionalRoutes(builder, CombatIntentType.DASH_ATTACK, actions.dashes(), styleId,
                    start, end, false);
            return;
        }
        builder.transition(CombatTransition.on(
                        CombatIntentType.HEAVY,
                        "native/current_style_context",
                        start,
                        end,
                        CombatOutcome.HIT,
                        CombatOutcome.COUNTER_HIT,
                        CombatOutcome.ARMOR_HIT,
                        CombatOutcome.BLOCKED
                ))
                .transition(CombatTransition.on(
                        CombatIntentType.DASH_ATTACK,
                        "native/current_style_context",
                        start,
                        end,
                        CombatOutcome.HIT,
                        CombatOutcome.COUNTER_HIT,
                        CombatOutcome.ARMOR_HIT
                ));
    }

    private static void addDirectionalRoutes(
            CombatActionDefinition.Builder builder,
            CombatIntentType input,
            List<CombatAttack> actions,
            String styleId,
            int start,
            int end,
            boolean blockedAllowed
    ) {
        // Heavy routes also fire on BLOCKED and GUARD_BREAK outcomes; dash routes fire on hits
        // only.
        Set<CombatOutcome> standard = blockedAllowed
                ? EnumSet.of(
                CombatOutcome.HIT,
                CombatOutcome.COUNTER_HIT,
                CombatOutcome.ARMOR_HIT,
                CombatOutcome.BLOCKED,
                CombatOutcome.GUARD_BREAK
        )
                : EnumSet.of(
                CombatOutcome.HIT,
                CombatOutcome.COUNTER_HIT,
                CombatOutcome.ARMOR_HIT
        );
        // The first action is the neutral, ungated route at priority 0; a one-action list stops
        // here.
        builder.transition(route(input, standard, Set.of(), actions.get(0).id(), "", start, end, 0));
        if (actions.size() <= 1) return;
        // Past the size check, last is at least 1, so lateral is always 1. With three actions,
        // left and right lead to index 1 and backward to index 2; with two, both lead to index 1.
        // The priority-50 route sends any COUNTER_HIT or GUARD_BREAK, with no direction set, to
        // the last action, even for dash input.
        int last = actions.size() - 1;
        int lateral = Math.min(1, last);
        builder.transition(route(input, standard,
                Set.of(CombatInputDirection.LEFT, CombatInputDirection.RIGHT),
                actions.get(lateral).id(),
                requiredContextSkill(styleId, input, lateral),
                start, end, 30));
        builder.transition(route(input, standard,
                Set.of(CombatInputDirection.BACKWARD),
                actions.get(last).id(),
                requiredContextSkill(styleId, input, last),
                start, end, 35));
        builder.transition(route(input, EnumSet.of(CombatOutcome.COUNTER_HIT, CombatOutcome.GUARD_BREAK),
                Set.of(), actions.get(last).id(),
                requiredContextSkill(styleId, input, last),
                start, end, 50));
    }

    /**
     * The result accepts any actor and target state, needs no stamina, consumes the input,
     * preserves the target and forbids target switching.
     */
    private static CombatTransition route(
            CombatIntentType input,
            Set<CombatOutcome> outcomes,
            Set<CombatInputDirection> directions,
            String target,
            String skill,
            int start,
            int end,
            int priority
    ) {
        return new CombatTransition(
                input,
                outcomes,
                start,
                end,
                directions,
                CombatTransition.ActorState.ANY,
                CombatTransition.TargetState.ANY,
                skill,
                0,
                target,
                true,
                true,
                false,
                priority
        );
    }

    /**
     * Index 0 is never gated. For rock_lee, uchiha and naruto, heavy gates split at index 2, while
     * hyuga and matatabi use one heavy skill for every index. Example: an uchiha heavy at index 1
     * needs UCHIHA_LION_COMBO and at index 2 UCHIHA_SHARINGAN_PRESSURE. Unlisted styles require
     * nothing.
     */
    private static String requiredContextSkill(String styleId, CombatIntentType input, int targetIndex) {
        if (targetIndex <= 0) return "";
        if ("rock_lee".equals(styleId)) {
            return input == CombatIntentType.DASH_ATTACK
                    ? TaijutsuSkill.LEE_DYNAMIC_ENTRY.id()
                    : targetIndex >= 2
                    ? TaijutsuSkill.LEE_DYNAMIC_ENTRY.id()
                    : TaijutsuSkill.LEE_LEAF_HURRICANE.id();
        }
        if ("uchiha".equals(styleId)) {
            return input == CombatIntentType.DASH_ATTACK
                    ? TaijutsuSkill.UCHIHA_INTERCEPT.id()
                    : targetIndex >= 2
                    ? TaijutsuSkill.UCHIHA_SHARINGAN_PRESSURE.id()
                    : TaijutsuSkill.UCHIHA_LION_COMBO.id();
        }
        if ("naruto".equals(styleId)) {
            return input == CombatIntentType.DASH_ATTACK
                    ? TaijutsuSkill.NARUTO_UNPREDICTABLE_RUSH.id()
                    : targetIndex >= 2
                    ? TaijutsuSkill.NARUTO_OVERWHELM.id()
                    : TaijutsuSkill.NARUTO_BARRAGE.id();
        }
        if ("hyuga".equals(styleId)) {
            return input == CombatIntentType.DASH_ATTACK
                    ? TaijutsuSkill.HYUGA_KAITEN_TIMING.id()
                    : TaijutsuSkill.HYUGA_SIXTYFOUR.id();
        }
        if ("matatabi".equals(styleId)) {
            return input == CombatIntentType.DASH_ATTACK
                    ? TaijutsuSkill.MATATABI_POUNCE.id()
                    : TaijutsuSkill.MATATABI_BLUE_FLAME.id();
        }
        return "";
    }

    /**
     * Membership in the style's lists wins and is checked dash, heavy, light in that order, so an
     * attack listed as both a dash and a heavy counts as a dash. Otherwise a dashImpulse above
     * 0.45 makes a dash even on a light input.
     */
    private static CombatActionKind authoredKind(
            CombatAttack attack,
            String styleId,
            CombatIntentType requestedInput
    ) {
        CombatStyleActions actions = actionSetFor(attack, styleId);
        if (contains(actions.dashes(), attack)) return CombatActionKind.DASH_ATTACK;
        if (contains(actions.heavies(), attack)) return CombatActionKind.HEAVY;
        if (contains(actions.lights(), attack)) return CombatActionKind.LIGHT;
        if (requestedInput == CombatIntentType.DASH_ATTACK || attack.dashImpulse() > 0.45D) {
            return CombatActionKind.DASH_ATTACK;
        }
        if (requestedInput == CombatIntentType.HEAVY || attack.heavy()) {
            return CombatActionKind.HEAVY;
        }
        return CombatActionKind.LIGHT;
    }

    /**
     * Matches by reference or by id, so a separately built attack with the same id still counts; a
     * null attack matches nothing.
     */
    private static boolean contains(List<CombatAttack> attacks, CombatAttack wanted) {
        if (wanted == null) return false;
        for (CombatAttack attack : attacks) {
            if (attack == wanted || attack.id().equals(wanted.id())) return true;
        }
        return false;
    }

    private static CombatMovementMode movement(CombatActionKind kind) {
        return switch (kind) {
            case HEAVY, LAUNCHER, GUARD_BREAKER, SLAM -> CombatMovementMode.COMMITTED;
            case DASH_ATTACK, AIR_CHASE -> CombatMovementMode.SCRIPTED_IMPULSE;
            default -> CombatMovementMode.REDUCED;
        };
    }

    private static CombatReactionType reaction(CombatActionKind kind) {
        return switch (kind) {
            case AIR_LIGHT, AIR_HEAVY, AIR_CHASE -> CombatReactionType.AIR_HIT;
            case HEAVY, GUARD_BREAKER, COUNTER -> CombatReactionType.HEAVY_HITSTUN;
            case LAUNCHER -> CombatReactionType.LAUNCHED;
            case SLAM -> CombatReactionType.SLAMMED;
            default -> CombatReactionType.LIGHT_HITSTUN;
        };
    }

    private static int poise(CombatActionKind kind) {
        return switch (kind) {
            case HEAVY, GUARD_BREAKER, LAUNCHER, SLAM -> 36;
            case DASH_ATTACK, AIR_HEAVY -> 28;
            default -> 20;
        };
    }

    private static int juggle(CombatActionKind kind) {
        return switch (kind) {
            case LAUNCHER, AIR_HEAVY -> 2;
            case AIR_LIGHT, AIR_CHASE -> 1;
            default -> 0;
        };
    }

    /**
     * Adds a per-kind bonus to the normal recovery, then clamps it; lights are only clamped.
     * Example: a heavy with recovery 3 gives clamp(13, 14, 20) = 14, and a light with recovery 8
     * gives 5.
     */
    private static int whiffRecovery(CombatActionKind kind, int recovery) {
        return switch (kind) {
            case HEAVY, LAUNCHER, GUARD_BREAKER -> clamp(recovery + 10, 14, 20);
            case DASH_ATTACK, AIR_CHASE -> clamp(recovery + 7, 12, 18);
            case SLAM, AIR_HEAVY -> clamp(recovery + 6, 10, 16);
            case COUNTER -> clamp(recovery + 7, 12, 16);
            case LIGHT, AIR_LIGHT -> clamp(recovery, 2, 5);
            default -> clamp(recovery + 4, 6, 12);
        };
    }

    private static String normalizeStyle(String styleId) {
        return styleId == null || styleId.isBlank() ? "basic_taijutsu" : styleId;
    }

    /**
     * Needs a non-null id, which callers ensure by normalizing first; "weapon" and any "weapon_"
     * prefix count.
     */
    private static boolean isWeaponStyle(String styleId) {
        return "weapon".equals(styleId) || styleId.startsWith("weapon_");
    }

    /**
     * For weapon styles, the registry is consulted under the same id when WeaponStyle returns the
     * EMPTY instance, compared by reference. An unregistered style yields EMPTY.
     */
    private static CombatStyleActions actionSetFor(CombatAttack source, String styleId) {
        String normalized = normalizeStyle(styleId);
        if (isWeaponStyle(normalized)) {
            CombatStyleActions weapon = WeaponStyle.actionSetFor(source);
            if (weapon != CombatStyleActions.EMPTY) return weapon;
        }
        CombatStyle style = CombatStyleRegistry.get(normalized);
        return style == null ? CombatStyleActions.EMPTY : style.authoredActions();
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    private NativeStyleActionCatalog() {
    }
}
