/*
 * Implemented by an entity that takes part in this AI. It supplies its Mob, runtime, combat preset
 * and combat state, and keeps a chakra pool. It also decides which targets it can damage and
 * carries out action markers and hits. Default methods read tuning values such as ranges, speeds,
 * the action catalog, combat phases and the faction profile from the preset. The action and phase
 * callbacks do nothing by default.
 */
package net.quavivel.ai;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

public interface NYDOBijuAIHost extends NYDOAIFactionMember {
    Mob nydoAIActor();
    NYDOAIRuntime nydoAIRuntime();

    NYDOAIBijuPreset nydoAICombatPreset();
    NYDOBijuCombatState nydoAICombatState();

    double nydoAIChakra();
    double nydoAIMaxChakra();
    boolean nydoAITryConsumeChakra(double amount);

    boolean nydoAICanDamage(@Nullable LivingEntity target);
    Vec3 nydoAIMouthPosition();
    void nydoAIExecuteActionMarker(
            NYDOAIActionInstance action,
            NYDOAIActionMarker marker,
            @Nullable LivingEntity target);

    boolean nydoAITryApplyHit(
            NYDOAIBijuActionDescriptor action,
            NYDOAIActionInstance instance,
            NYDOAIActionMarker marker,
            LivingEntity target);

    /**
     * By default every action is allowed against any target, including a null one.
     */
    default boolean nydoAICanUseAction(
            NYDOAIBijuActionDescriptor action,
            @Nullable LivingEntity target) {
        return true;
    }

    default Iterable<NYDOAIBijuActionDescriptor> nydoAIActionCatalog() {
        return this.nydoAICombatPreset().actions();
    }

    /**
     * Replaces the NYDOAIFactionMember profile with the preset's, so faction follows the
     * configured preset.
     */
    @Override
    default NYDOAIFactionProfile nydoAIFactionProfile() {
        return this.nydoAICombatPreset().factionProfile();
    }

    /**
     * By default, any target the host can damage may also be chosen proactively.
     */
    default boolean nydoAICanProactivelyTarget(@Nullable LivingEntity target) {
        return this.nydoAICanDamage(target);
    }

    default boolean nydoAIIsExecutionBlocked() {
        return false;
    }

    @Nullable
    default LivingEntity nydoAIPreferredTarget() {
        return null;
    }

    /**
     * With these defaults no chakra regenerates, and nydoAIAddChakra discards any amount it
     * receives.
     */
    default double nydoAIChakraRegenPerSecond() {
        return 0.0D;
    }

    default void nydoAIAddChakra(double amount) {
    }

    default double nydoAITargetRange() {
        return this.nydoAICombatPreset().targetRange();
    }

    default double nydoAITargetVerticalRange() {
        return this.nydoAICombatPreset().targetVerticalRange();
    }

    default double nydoAIPursuitSpeed() {
        return this.nydoAICombatPreset().pursuitSpeed();
    }

    default double nydoAIMaxGroundSpeed() {
        return this.nydoAICombatPreset().maxGroundSpeed();
    }

    default float nydoAIMaxUpStep() {
        return this.nydoAICombatPreset().maxUpStep();
    }

    default double nydoAITetherRange() {
        return this.nydoAICombatPreset().tetherRange();
    }

    /**
     * By default the action and context are ignored, and every action gets the preset's single
     * actionUtilityBias.
     */
    default double nydoAIActionUtility(
            NYDOAIBijuActionDescriptor action,
            NYDOAICombatContext<? extends Mob> context) {
        return this.nydoAICombatPreset().actionUtilityBias();
    }

    default Iterable<NYDOAICombatPhaseDescriptor> nydoAICombatPhases() {
        return this.nydoAICombatPreset().combatPhases();
    }

    default void nydoAIOnActionStarted(NYDOAIActionInstance action) {
    }

    default void nydoAIOnActionPhaseChanged(
            NYDOAIActionInstance action,
            NYDOAIActionPhase phase) {
    }

    default void nydoAIOnActionFinished(NYDOAIActionInstance action) {
    }

    default void nydoAIOnActionCancelled(
            NYDOAIActionInstance action,
            NYDOAIActionCancelReason reason) {
    }

    default void nydoAIOnCombatPhaseChanged(
            @Nullable ResourceLocation previous,
            @Nullable ResourceLocation current) {
    }
}
