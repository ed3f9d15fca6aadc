/*
 * Chooses the next taijutsu action for an AI from its style catalog using a fixed priority order.
 * With both entities known, it checks in turn: air chases, the air route (air lights while the air
 * sequence step is below 2, then slams, then air heavies), guard breakers against a guarding
 * player, and counters against a counter-vulnerable target. After that come rotating finishers
 * when a heavy is ready, then the current light in the rotation, then dashes, then heavies. Each
 * candidate must be in range and pass the caller's predicate, and the first match wins. If nothing
 * qualifies, the result is null.
 */
package net.quavivel.ai;

import java.util.List;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.quavivel.combat.action.CombatCounterRules;
import net.quavivel.combat.air.CombatAirManager;
import net.quavivel.combat.core.NYCombatManager;

/** Selects one tactical action from the active taijutsu style. */
public final class NYDOAITaijutsuPlanner {
    private NYDOAITaijutsuPlanner() {
    }

    @Nullable
    public static NYDOAITaijutsuAction select(
            String styleId,
            NYDOAITaijutsuState state,
            double distanceSqr,
            long gameTime
    ) {
        // Starts from any action and knows no entities, so only the finisher, light, dash and
        // heavy steps apply.
        return select(styleId, state, distanceSqr, gameTime, action -> true);
    }

    @Nullable
    public static NYDOAITaijutsuAction select(
            String styleId,
            NYDOAITaijutsuState state,
            double distanceSqr,
            long gameTime,
            Predicate<NYDOAITaijutsuAction> canStart
    ) {
        // Passing null entities skips every air, guard-breaker and counter branch.
        return select(styleId, state, null, null, distanceSqr, gameTime, canStart);
    }

    @Nullable
    public static NYDOAITaijutsuAction select(
            String styleId,
            NYDOAITaijutsuState state,
            @Nullable LivingEntity self,
            @Nullable LivingEntity target,
            double distanceSqr,
            long gameTime,
            Predicate<NYDOAITaijutsuAction> canStart
    ) {
        NYDOAITaijutsuCatalog.StyleCatalog catalog = NYDOAITaijutsuCatalog.style(styleId);
        // Returns null for an unknown style, a null predicate, or a distance that is negative, NaN
        // or infinite. In those cases the state is not refreshed.
        if (catalog == null || canStart == null || !Double.isFinite(distanceSqr) || distanceSqr < 0.0D) {
            return null;
        }
        // The state is refreshed for this style and time before any of its counters or flags are
        // read below.
        state.refresh(styleId, gameTime);
        if (self != null && target != null) {
            LivingEntity aerialTarget = CombatAirManager.chaseTarget(self);
            // The air branches apply only when the air manager's chase target matches this target,
            // compared through their m_20148_ values.
            boolean sameAerialTarget = aerialTarget != null
                    && aerialTarget.m_20148_().equals(target.m_20148_());
            if (sameAerialTarget && CombatAirManager.hasChaseWindow(self)) {
                NYDOAITaijutsuAction chase = firstInRange(catalog.airChases(), distanceSqr, canStart);
                if (chase != null) {
                    return chase;
                }
            }
            if (sameAerialTarget && CombatAirManager.hasAirRouteWindow(self)) {
                // Air lights are tried only while the air sequence step is 0 or 1. From step 2 on,
                // the route goes straight to slams and then air heavies.
                if (state.airSequenceStep() < 2) {
                    NYDOAITaijutsuAction light = firstInRange(catalog.airLights(), distanceSqr, canStart);
                    if (light != null) {
                        return light;
                    }
                }
                NYDOAITaijutsuAction slam = firstInRange(catalog.slams(), distanceSqr, canStart);
                if (slam != null) {
                    return slam;
                }
                NYDOAITaijutsuAction airHeavy = firstInRange(catalog.airHeavies(), distanceSqr, canStart);
                if (airHeavy != null) {
                    return airHeavy;
                }
            }
            // Guard breakers are chosen only for player targets whose combat state reports
            // guarding at this game time. A guarding mob target does not trigger this branch.
            if (target instanceof ServerPlayer playerTarget
                    && NYCombatManager.getState(playerTarget).isGuarding(gameTime)) {
                NYDOAITaijutsuAction breaker = firstInRange(catalog.guardBreakers(), distanceSqr, canStart);
                if (breaker != null) {
                    return breaker;
                }
            }
            if (CombatCounterRules.isCounterVulnerable(target, gameTime)) {
                NYDOAITaijutsuAction counter = firstInRange(catalog.counters(), distanceSqr, canStart);
                if (counter != null) {
                    return counter;
                }
            }
        }
        // Finishers start from the state's next finisher index and wrap around, so a finisher that
        // is out of range or refused gives way to the next one in the list.
        if (state.heavyReady()) {
            NYDOAITaijutsuAction finisher = firstInRangeFrom(
                    catalog.finishers(),
                    state.nextFinisherIndex(),
                    distanceSqr,
                    canStart
            );
            if (finisher != null) {
                return finisher;
            }
        }
        // Only the single light at the rotated index is tried. If it is out of range or refused,
        // selection falls through to dashes rather than to other lights. For example, index 5 over
        // 3 lights picks light 2.
        if (!catalog.lights().isEmpty()) {
            NYDOAITaijutsuAction light = catalog.lights().get(Math.floorMod(
                    state.nextLightIndex(),
                    catalog.lights().size()
            ));
            if (light.isInRange(distanceSqr) && canStart.test(light)) {
                return light;
            }
        }
        NYDOAITaijutsuAction dash = firstInRange(catalog.dashes(), distanceSqr, canStart);
        if (dash != null) {
            return dash;
        }
        return firstInRange(catalog.heavies(), distanceSqr, canStart);
    }

    /**
     * Returns the first action in list order that is in range and accepted, or null for an empty
     * list.
     */
    @Nullable
    private static NYDOAITaijutsuAction firstInRange(
            List<NYDOAITaijutsuAction> actions,
            double distanceSqr,
            Predicate<NYDOAITaijutsuAction> canStart
    ) {
        for (NYDOAITaijutsuAction action : actions) {
            if (action.isInRange(distanceSqr) && canStart.test(action)) {
                return action;
            }
        }
        return null;
    }

    @Nullable
    private static NYDOAITaijutsuAction firstInRangeFrom(
            List<NYDOAITaijutsuAction> actions,
            int startIndex,
            double distanceSqr,
            Predicate<NYDOAITaijutsuAction> canStart
    ) {
        if (actions.isEmpty()) {
            return null;
        }
        // floorMod keeps the start in range even for negative or large indexes. With 3 actions,
        // index 4 starts at 1 (order 1, 2, 0), and index -1 starts at 2.
        int start = Math.floorMod(startIndex, actions.size());
        for (int offset = 0; offset < actions.size(); ++offset) {
            NYDOAITaijutsuAction action = actions.get((start + offset) % actions.size());
            if (action.isInRange(distanceSqr) && canStart.test(action)) {
                return action;
            }
        }
        return null;
    }
}
