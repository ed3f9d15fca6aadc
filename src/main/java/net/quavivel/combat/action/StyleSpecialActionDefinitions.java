/*
 * Builds combat action definitions for a fixed set of authored style specials, keyed by attack id
 * tags, and returns null for any other attack. Each builder turns the attack's tick counts into a
 * startup, active and recovery timeline. It then adds per-tick hit groups and the follow-up
 * transitions that open after the last contact. Multi-hit moves go through a shared sequence
 * builder. Launchers and sequences with an aerial route also add air-chase routes before the usual
 * hit-confirm routes, which come from the native style catalog.
 */
package net.quavivel.combat.action;

import java.util.EnumSet;
import java.util.Set;

import net.quavivel.combat.air.CombatAirRouteRules;
import net.quavivel.combat.attack.CombatAttack;
import net.quavivel.combat.attack.CombatImpactType;
import net.quavivel.combat.hitbox.ConeHitbox;
import net.quavivel.combat.input.CombatIntentType;

/**
 * Static-only holder; the private constructor keeps it from being instantiated.
 */
public final class StyleSpecialActionDefinitions {
    private StyleSpecialActionDefinitions() {
    }

    /**
     * Tag checks run in order and the first match wins, so an id matching two tags takes the
     * earlier branch. The input only changes the result for the Matatabi rend, where a dash-attack
     * intent can pick the dash variant. A null attack, or one that matches no tag, yields null.
     */
    public static CombatActionDefinition resolve(
            CombatAttack attack,
            String styleId,
            CombatIntentType input
    ) {
        if (attack == null) {
            return null;
        }
        // The tag alone is not enough here: the id must also equal this exact string, so other
        // frog-kumite-tagged ids fall through to the later checks or to null.
        if (CombatAuthoredActionTags.isFrogKumite(attack.id())
                && "toad_sage_light_3_frog_kumite".equals(attack.id())) {
            return frogKumite(attack, styleId);
        }
        if (CombatAuthoredActionTags.isHyugaSixtyFour(attack.id())) {
            return sixtyFourPalms(attack, styleId);
        }
        if (CombatAuthoredActionTags.isNarutoBarrage(attack.id())) {
            return narutoBarrage(attack, styleId);
        }
        if (CombatAuthoredActionTags.isRockLeeLauncher(attack.id())) {
            return launcher(attack, styleId, "rock_lee", 5);
        }
        if (CombatAuthoredActionTags.isRockLeeCombo(attack.id())) {
            return rockLeeCombo(attack, styleId);
        }
        if (CombatAuthoredActionTags.isUchihaLauncher(attack.id())) {
            return launcher(attack, styleId, "uchiha", 4);
        }
        if (CombatAuthoredActionTags.isUchihaLionCombo(attack.id())) {
            return uchihaLionCombo(attack, styleId);
        }
        if (CombatAuthoredActionTags.isMatatabiRend(attack.id())) {
            return matatabiRend(attack, styleId, input);
        }
        return null;
    }

    /**
     * Two-stage light hit: a short blunt contact on the first active tick, then a chakra wave on
     * the last active tick. Active is forced to at least 3 so the two hits never share a tick. For
     * example, startup 4 and active 2 become active 3, so the contact lands on tick 4 and the wave
     * on tick 6.
     */
    private static CombatActionDefinition frogKumite(CombatAttack attack, String styleId) {
        int startup = Math.max(0, attack.startupTicks());
        int active = Math.max(3, attack.activeTicks());
        int recovery = Math.max(0, attack.recoveryTicks());
        int physicalTick = startup;
        int chakraTick = startup + active - 1;
        // The counter window closes the tick before startup ends, clamped at 0. The contact cone
        // is capped at range 3.45 and width 56 degrees and hits one target, while the wave uses
        // the attack's own hitbox and target count. The wave passes false where the contact passes
        // the attack's blockable flag a second time.
        CombatActionDefinition.Builder builder = CombatActionDefinition.builder(
                        attack.id(),
                        safeStyle(styleId, "toad_sage"),
                        CombatActionKind.LIGHT,
                        attack)
                .timeline(startup, active, recovery)
                .whiffRecoveryTicks(Math.max(8, recovery + 4))
                .counterWindowEndTick(Math.max(0, startup - 1))
                .movement(CombatMovementMode.REDUCED)
                .rotation(CombatRotationMode.TARGET_ASSIST)
                .weaponPolicy(CombatWeaponPolicy.UNARMED_ONLY)
                .hitGroup(new CombatHitGroupDefinition(
                        "physical_contact",
                        physicalTick,
                        physicalTick,
                        new ConeHitbox(
                                Math.min(3.45D, attack.range()),
                                Math.min(56.0D, attack.widthDegrees()),
                                attack.verticalRange()),
                        1,
                        0.52F,
                        18,
                        5,
                        CombatReactionType.LIGHT_HITSTUN,
                        0,
                        false,
                        false,
                        0.52F,
                        0.72F,
                        0.72F,
                        CombatImpactType.BLUNT,
                        attack.blockable(),
                        attack.blockable(),
                        1.0F,
                        1.0F,
                        true,
                        false,
                        true))
                .hitGroup(new CombatHitGroupDefinition(
                        "delayed_chakra_wave",
                        chakraTick,
                        chakraTick,
                        attack.hitbox(),
                        attack.maxTargets(),
                        0.48F,
                        24,
                        7,
                        CombatReactionType.HEAVY_HITSTUN,
                        0,
                        false,
                        false,
                        0.48F,
                        0.82F,
                        0.82F,
                        CombatImpactType.CHAKRA,
                        attack.blockable(),
                        false,
                        1.0F,
                        1.0F,
                        true,
                        false,
                        true));
        // Hit-confirm routes open from the last active tick, which is the chakra wave tick.
        addHitConfirmTransitions(
                builder,
                attack,
                styleId,
                startup + active - 1);
        return builder.build();
    }

    /**
     * Eight single-tick pulses at startup+0 through startup+7, each carrying 0.125 of the damage,
     * so the eight together sum to 1.0. Total is at least startup+8, and recovery takes whatever
     * the attack's total leaves. For example, startup 6 and totalActionTicks 30 give recovery 16.
     */
    private static CombatActionDefinition sixtyFourPalms(CombatAttack attack, String styleId) {
        int startup = Math.max(0, attack.startupTicks());
        int active = 8;
        int total = Math.max(startup + active, attack.totalActionTicks());
        int recovery = Math.max(0, total - startup - active);
        CombatActionDefinition.Builder builder = CombatActionDefinition.builder(
                        attack.id(),
                        safeStyle(styleId, "hyuga"),
                        CombatActionKind.HEAVY,
                        attack)
                .timeline(startup, active, recovery)
                .whiffRecoveryTicks(Math.max(14, recovery + 8))
                .counterWindowEndTick(total - 1)
                .movement(CombatMovementMode.COMMITTED)
                .rotation(CombatRotationMode.COMMITTED_DIRECTION)
                .weaponPolicy(CombatWeaponPolicy.UNARMED_ONLY);
        // Only the eighth pulse (index 7) is the finisher. It gets 12 poise, at least 6 hitstun, a
        // heavy reaction and 0.50 knockback, against 6, 2, light and 0.08 for the others.
        for (int pulse = 0; pulse < 8; pulse++) {
            boolean finisher = pulse == 7;
            builder.hitGroup(new CombatHitGroupDefinition(
                    "palms_pulse_" + (pulse + 1),
                    startup + pulse,
                    startup + pulse,
                    attack.hitbox(),
                    1,
                    0.125F,
                    finisher ? 12 : 6,
                    finisher ? Math.max(6, attack.stunTicks()) : 2,
                    finisher ? CombatReactionType.HEAVY_HITSTUN : CombatReactionType.LIGHT_HITSTUN,
                    0,
                    false,
                    false,
                    0.125F,
                    finisher ? 0.50F : 0.08F,
                    finisher ? 0.50F : 0.08F,
                    CombatImpactType.CHAKRA,
                    attack.blockable(),
                    attack.blockable(),
                    1.0F,
                    1.0F,
                    true,
                    false,
                    true));
        }
        addHitConfirmTransitions(
                builder,
                attack,
                styleId,
                startup + active - 1);
        return builder.build();
    }

    /**
     * The heavy id shifts the four contact ticks later. Damage shares 0.18+0.20+0.24+0.38 sum to
     * 1.0, and the last hit ends in heavy hitstun with no juggle and only ground hit-confirm
     * routes.
     */
    private static CombatActionDefinition narutoBarrage(CombatAttack attack, String styleId) {
        boolean heavy = "naruto_heavy_barrage".equals(attack.id());
        int[] contacts = heavy
                ? new int[]{4, 5, 7, 10}
                : new int[]{3, 5, 7, 9};
        return sequence(
                attack,
                safeStyle(styleId, "naruto"),
                heavy ? CombatActionKind.HEAVY : CombatActionKind.LIGHT,
                contacts,
                new float[]{0.18F, 0.20F, 0.24F, 0.38F},
                CombatReactionType.HEAVY_HITSTUN,
                0,
                false);
    }

    /**
     * Two-hit launcher whose tick pair depends on the heavy id. Shares 0.42+0.58 sum to 1.0, and
     * the finisher launches with juggle 2 and takes the aerial route.
     */
    private static CombatActionDefinition rockLeeCombo(CombatAttack attack, String styleId) {
        boolean heavy = "rock_lee_heavy_lee_combo".equals(attack.id());
        int[] contacts = heavy ? new int[]{5, 9} : new int[]{3, 8};
        return sequence(
                attack,
                safeStyle(styleId, "rock_lee"),
                CombatActionKind.LAUNCHER,
                contacts,
                new float[]{0.42F, 0.58F},
                CombatReactionType.LAUNCHED,
                2,
                true);
    }

    /**
     * Same shape as the Lee combo but with fixed contacts at ticks 6 and 13, a 7-tick gap that
     * gives the first hit 9 bridge stun in the sequence builder.
     */
    private static CombatActionDefinition uchihaLionCombo(CombatAttack attack, String styleId) {
        return sequence(
                attack,
                safeStyle(styleId, "uchiha"),
                CombatActionKind.LAUNCHER,
                new int[]{6, 13},
                new float[]{0.42F, 0.58F},
                CombatReactionType.LAUNCHED,
                2,
                true);
    }

    /**
     * The heavy id is checked first, so it wins even when the input is a dash attack. Otherwise
     * the dash id or a dash-attack intent selects the dash variant, and anything else is light.
     * All three use shares 0.28+0.32+0.40 = 1.0 and end in a knockdown.
     */
    private static CombatActionDefinition matatabiRend(
            CombatAttack attack,
            String styleId,
            CombatIntentType input
    ) {
        int[] contacts;
        CombatActionKind kind;
        if ("matatabi_heavy_rend".equals(attack.id())) {
            contacts = new int[]{4, 7, 11};
            kind = CombatActionKind.HEAVY;
        } else if ("matatabi_dash_rend".equals(attack.id())
                || input == CombatIntentType.DASH_ATTACK) {
            contacts = new int[]{2, 6, 9};
            kind = CombatActionKind.DASH_ATTACK;
        } else {
            contacts = new int[]{3, 7, 10};
            kind = CombatActionKind.LIGHT;
        }
        return sequence(
                attack,
                safeStyle(styleId, "matatabi"),
                kind,
                contacts,
                new float[]{0.28F, 0.32F, 0.40F},
                CombatReactionType.KNOCKDOWN,
                0,
                false);
    }

    /**
     * Single-contact launcher on the given tick with one active tick. Recovery fills the rest of
     * the action. For example, contactTick 5 and a 20-tick attack give total 20 and recovery 14,
     * so 5+1+14 = 20.
     */
    private static CombatActionDefinition launcher(
            CombatAttack attack,
            String styleId,
            String fallbackStyle,
            int contactTick
    ) {
        int total = actionDuration(attack, contactTick);
        int recovery = Math.max(0, total - contactTick - 1);
        CombatActionDefinition.Builder builder = CombatActionDefinition.builder(
                        attack.id(),
                        safeStyle(styleId, fallbackStyle),
                        CombatActionKind.LAUNCHER,
                        attack)
                .timeline(contactTick, 1, recovery)
                .whiffRecoveryTicks(Math.max(16, recovery + 8))
                .counterWindowEndTick(total - 1)
                .movement(CombatMovementMode.COMMITTED)
                .rotation(CombatRotationMode.COMMITTED_DIRECTION)
                .weaponPolicy(CombatWeaponPolicy.UNARMED_ONLY)
                .armorWindow(Math.max(0, contactTick - 1), contactTick, 18)
                .hitGroup(group(
                        "launcher_contact",
                        contactTick,
                        attack,
                        1.0F,
                        Math.max(34, attack.guardDamage()),
                        Math.max(8, attack.stunTicks()),
                        CombatReactionType.LAUNCHED,
                        2,
                        1.0F,
                        1.0F,
                        true));
        // Air-chase and hit-confirm routes run from the contact tick to the final tick.
        addLauncherTransitions(builder, attack, styleId, contactTick, total - 1);
        return builder.build();
    }

    /**
     * Shared multi-hit builder: each contact tick becomes a one-tick hit group carrying the
     * matching damage share. The active span runs from the first to the last contact, gaps
     * included. For the heavy Lee combo {5,9}, active is 5; with attack durations under 10, total
     * is 10 and recovery 0. The arrays must be non-empty and of equal length, or an
     * IllegalArgumentException is thrown.
     */
    private static CombatActionDefinition sequence(
            CombatAttack attack,
            String styleId,
            CombatActionKind kind,
            int[] contactTicks,
            float[] damageShares,
            CombatReactionType finalReaction,
            int finalJuggle,
            boolean aerialRoute
    ) {
        if (contactTicks.length == 0 || contactTicks.length != damageShares.length) {
            throw new IllegalArgumentException(
                    "invalid authored contact sequence for " + attack.id());
        }
        int first = contactTicks[0];
        int last = contactTicks[contactTicks.length - 1];
        int total = actionDuration(attack, last);
        int active = last - first + 1;
        int recovery = Math.max(0, total - first - active);
        // Anything other than LIGHT counts as committed. That means longer whiff recovery, a
        // counter window across the whole action instead of one closing before the first contact,
        // committed rotation, and an armor window.
        boolean committed = kind != CombatActionKind.LIGHT;
        CombatActionDefinition.Builder builder = CombatActionDefinition.builder(
                        attack.id(),
                        styleId,
                        kind,
                        attack)
                .timeline(first, active, recovery)
                .whiffRecoveryTicks(committed
                        ? Math.max(16, recovery + 8)
                        : Math.max(10, recovery + 5))
                .counterWindowEndTick(committed ? total - 1 : Math.max(0, first - 1))
                .movement(kind == CombatActionKind.DASH_ATTACK
                        ? CombatMovementMode.SCRIPTED_IMPULSE
                        : committed
                                ? CombatMovementMode.COMMITTED
                                : CombatMovementMode.REDUCED)
                .rotation(committed
                        ? CombatRotationMode.COMMITTED_DIRECTION
                        : CombatRotationMode.TARGET_ASSIST)
                .weaponPolicy(CombatWeaponPolicy.UNARMED_ONLY);
        // Armor runs from one tick before the first contact through the last contact. The value
        // passed is 20 for launchers and 18 for other committed kinds.
        if (committed) {
            builder.armorWindow(
                    Math.max(0, first - 1),
                    last,
                    kind == CombatActionKind.LAUNCHER ? 20 : 18);
        }
        for (int index = 0; index < contactTicks.length; index++) {
            boolean finisher = index == contactTicks.length - 1;
            // Non-final hits get the gap to the next contact plus 2, at least 4, so the target
            // stays in hitstun until the next hit arrives. Naruto's light gaps of 2 give 4, and
            // the Uchiha gap of 7 gives 9. The finisher uses the attack's stun but at least 8 when
            // it launches and 6 otherwise.
            int bridgeStun = finisher
                    ? Math.max(
                            attack.stunTicks(),
                            finalReaction == CombatReactionType.LAUNCHED ? 8 : 6)
                    : Math.max(4, contactTicks[index + 1] - contactTicks[index] + 2);
            // Non-final hits deal rising poise of 10, 14, 18 and so on, with small knockback
            // (0.08/0.04). Only the finisher uses the attack's guard damage (minimum 24), the
            // final reaction and juggle, full knockback, and allows air tech.
            builder.hitGroup(group(
                    "sequence_contact_" + (index + 1),
                    contactTicks[index],
                    attack,
                    damageShares[index],
                    finisher ? Math.max(24, attack.guardDamage()) : 10 + index * 4,
                    bridgeStun,
                    finisher ? finalReaction : CombatReactionType.LIGHT_HITSTUN,
                    finisher ? finalJuggle : 0,
                    finisher ? 1.0F : 0.08F,
                    finisher ? 1.0F : 0.04F,
                    finisher));
        }
        // Aerial sequences add the dash air-chase routes ahead of the hit-confirm routes; ground
        // sequences get only hit-confirm routes. Both open from the last contact tick.
        if (aerialRoute) {
            addLauncherTransitions(builder, attack, styleId, last, total - 1);
        } else {
            addHitConfirmTransitions(builder, attack, styleId, last, total - 1);
        }
        return builder.build();
    }

    /**
     * Wraps one single-tick hit window using the attack's hitbox, impact type and blockable flag,
     * limited to one target. The damage share is passed in two positions of the definition.
     */
    private static CombatHitGroupDefinition group(
            String id,
            int tick,
            CombatAttack attack,
            float damageShare,
            int poiseDamage,
            int hitstun,
            CombatReactionType reaction,
            int juggle,
            float knockbackScale,
            float verticalScale,
            boolean allowsAirTech
    ) {
        return new CombatHitGroupDefinition(
                id,
                tick,
                tick,
                attack.hitbox(),
                1,
                damageShare,
                poiseDamage,
                hitstun,
                reaction,
                juggle,
                false,
                false,
                damageShare,
                knockbackScale,
                verticalScale,
                attack.impactType(),
                attack.blockable(),
                attack.blockable(),
                1.0F,
                1.0F,
                true,
                allowsAirTech,
                true);
    }

    /**
     * Total length is the larger of the attack's two durations, but always at least one tick past
     * the last contact. For example, a last contact on tick 13 with durations of 10 gives 14.
     */
    private static int actionDuration(CombatAttack attack, int lastContactTick) {
        return Math.max(lastContactTick + 1, Math.max(
                attack.durationTicks(),
                attack.totalActionTicks()));
    }

    /**
     * The end tick defaults to the last tick of the attack's longer duration, never before
     * activeEnd. For example, activeEnd 9 and durations 20 and 18 give end 19.
     */
    private static void addHitConfirmTransitions(
            CombatActionDefinition.Builder builder,
            CombatAttack attack,
            String styleId,
            int activeEnd
    ) {
        int end = Math.max(activeEnd, Math.max(
                attack.durationTicks(),
                attack.totalActionTicks()) - 1);
        addHitConfirmTransitions(builder, attack, styleId, activeEnd, end);
    }

    private static void addHitConfirmTransitions(
            CombatActionDefinition.Builder builder,
            CombatAttack attack,
            String styleId,
            int activeEnd,
            int end
    ) {
        // Routes open at the later of activeEnd and the attack's cancel start, but never after
        // end. With end 19, a cancel start of 12 opens at 12, while one of 25 is clamped to 19.
        int start = Math.min(end, Math.max(activeEnd, attack.cancelStartTick()));
        // The catalog may return no continuation, in which case only the fallback and context
        // routes below are added.
        NativeStyleActionCatalog.LightContinuation continuation =
                NativeStyleActionCatalog.lightContinuation(attack, styleId);
        if (continuation != null) {
            CombatTransition light = CombatTransition.on(
                    CombatIntentType.LIGHT,
                    continuation.actionId(),
                    start,
                    end,
                    CombatOutcome.HIT,
                    CombatOutcome.COUNTER_HIT,
                    CombatOutcome.ARMOR_HIT);
            // When the continuation names a required skill, the transition is rebuilt with every
            // field copied except that skill. A blank skill keeps the plain transition.
            builder.transition(continuation.requiredSkill().isBlank()
                    ? light
                    : new CombatTransition(
                            light.input(),
                            light.outcomes(),
                            light.windowStartTick(),
                            light.windowEndTick(),
                            light.directions(),
                            light.actorState(),
                            light.targetState(),
                            continuation.requiredSkill(),
                            light.staminaRequired(),
                            light.targetActionId(),
                            light.consumeInput(),
                            light.preserveTarget(),
                            light.allowTargetSwitch(),
                            light.priority()));
        }
        // These two catalog routes are added whether or not a continuation was found, over the
        // same start and end window.
        NativeStyleActionCatalog.addStyleLightLoopFallback(
                builder, attack, styleId, start, end);
        NativeStyleActionCatalog.addExplicitContextRoutes(
                builder, styleId, start, end);
    }

    /**
     * Adds two air-chase routes to the same chase action, one for a movement dash and one for a
     * dash attack. Both fire only on a hit, counter hit or armor hit against an airborne target,
     * with priority 40. After them come the ordinary hit-confirm routes, within the same clamped
     * window.
     */
    private static void addLauncherTransitions(
            CombatActionDefinition.Builder builder,
            CombatAttack attack,
            String styleId,
            int activeEnd,
            int end
    ) {
        int start = Math.min(end, Math.max(activeEnd, attack.cancelStartTick()));
        addAirTransition(
                builder,
                styleId,
                new CombatTransition(
                        CombatIntentType.MOVEMENT_DASH,
                        EnumSet.of(
                                CombatOutcome.HIT,
                                CombatOutcome.COUNTER_HIT,
                                CombatOutcome.ARMOR_HIT),
                        start,
                        end,
                        Set.of(),
                        CombatTransition.ActorState.ANY,
                        CombatTransition.TargetState.AIRBORNE,
                        "",
                        0,
                        "basic_taijutsu_native_air_chase",
                        true,
                        true,
                        false,
                        40));
        addAirTransition(
                builder,
                styleId,
                new CombatTransition(
                        CombatIntentType.DASH_ATTACK,
                        EnumSet.of(
                                CombatOutcome.HIT,
                                CombatOutcome.COUNTER_HIT,
                                CombatOutcome.ARMOR_HIT),
                        start,
                        end,
                        Set.of(),
                        CombatTransition.ActorState.ANY,
                        CombatTransition.TargetState.AIRBORNE,
                        "",
                        0,
                        "basic_taijutsu_native_air_chase",
                        true,
                        true,
                        false,
                        40));
        addHitConfirmTransitions(builder, attack, styleId, activeEnd, end);
    }

    /**
     * The air-route rules may gate the transition on the style; when they return null, the route
     * is left out and the action has no air chase for that input.
     */
    private static void addAirTransition(
            CombatActionDefinition.Builder builder,
            String styleId,
            CombatTransition transition
    ) {
        CombatTransition gated = CombatAirRouteRules.requireStyleSkill(
                transition,
                styleId);
        if (gated != null) {
            builder.transition(gated);
        }
    }

    /**
     * A null or blank style id falls back to the move's home style, so definitions always carry a
     * non-blank style when the fallback itself is non-blank.
     */
    private static String safeStyle(String styleId, String fallback) {
        return styleId == null || styleId.isBlank() ? fallback : styleId;
    }
}
