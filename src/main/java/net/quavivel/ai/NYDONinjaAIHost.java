/*
 * Defines what a mob must supply to the ninja AI: its actor and runtime, chakra accounting, attack
 * and jutsu permission checks, and jutsu hit application. Most tuning getters default to the
 * matching field of nydoAICombatPreset and re-read it on each call, so a host that supplies only a
 * preset gets a full configuration. Some defaults return fixed neutral values instead. Several
 * defaults are built from other methods, so overriding nydoAICanAttack, nydoAIEngagementMode,
 * nydoAIIsTaijutsuSuppressed or nydoAITaijutsuControlMode also changes the derived answers. Action
 * lifecycle, combat phase and marker callbacks default to doing nothing.
 */
package net.quavivel.ai;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.quavivel.combat.attack.CombatAttack;
import net.quavivel.combat.guard.GuardResult;

/**
 * Mob-side state the ninja brain needs without exposing entity internals.
 */
public interface NYDONinjaAIHost extends NYDOAIFactionMember {
    /**
     * Every default here that reads entity state goes through this mob, for example chakra
     * regeneration and the animation fallback.
     */
    Mob nydoAIActor();

    NYDOAIRuntime nydoAIRuntime();

    /**
     * The preset supplies the defaults that the host callbacks below delegate to.
     */
    NYDOAINinjaPreset nydoAICombatPreset();

    double nydoAIChakra();

    double nydoAIMaxChakra();

    boolean nydoAITryConsumeChakra(double amount);

    boolean nydoAITryRestoreChakra(double amount);

    boolean nydoAICanAttack(@Nullable LivingEntity target);

    boolean nydoAICanUseJutsu(NYDOAIJutsuDescriptor jutsu, @Nullable LivingEntity target);

    boolean nydoAITryCastJutsu(NYDOAIJutsuDescriptor jutsu, LivingEntity target);

    /** Applies a jutsu hit to the target; returns whether the hit was applied. */
    boolean nydoAITryApplyJutsuHit(
            NYDOAIJutsuDescriptor jutsu,
            NYDOAIActionInstance instance,
            NYDOAIActionMarker marker,
            LivingEntity target);

    /**
     * The host applies this multiplier to taijutsu damage.
     */
    default float nydoAITaijutsuDamageMultiplier() {
        // A multiplier of 1.0 leaves taijutsu damage unchanged.
        return 1.0F;
    }

    default boolean nydoAICanProactivelyTarget(@Nullable LivingEntity target) {
        // Both conditions must hold: with any mode other than PROACTIVE this returns false
        // whatever nydoAICanAttack says, and a null target is left to nydoAICanAttack to judge.
        return nydoAIEngagementMode() == NYDOAINinjaEngagementMode.PROACTIVE && nydoAICanAttack(target);
    }

    default boolean nydoAIIsJutsuBlocked() {
        return false;
    }

    /**
     * Lets a host suspend AI execution, for example during a scripted sequence.
     */
    default boolean nydoAIIsExecutionBlocked() {
        return false;
    }

    /**
     * Determines whether the AI may stroll while idle.
     */
    default boolean nydoAIAllowsIdleStroll() {
        return true;
    }

    /**
     * A target the host prefers over scanned candidates; null means none.
     */
    @Nullable
    default LivingEntity nydoAIPreferredTarget() {
        return null;
    }

    default Iterable<NYDOAIJutsuDescriptor> nydoAIJutsuCatalog() {
        // These preset-backed defaults add no caching; a host that swaps its preset changes every
        // derived value from the next call on.
        return nydoAICombatPreset().jutsuCatalog();
    }

    default NYDOAIJutsuLoadout nydoAIJutsuLoadout() {
        return nydoAICombatPreset().jutsuLoadout();
    }

    @Override
    default NYDOAIFactionProfile nydoAIFactionProfile() {
        // Replaces the faction profile required by NYDOAIFactionMember with the preset's own.
        return nydoAICombatPreset().factionProfile();
    }

    default Iterable<NYDOAICombatPhaseDescriptor> nydoAICombatPhases() {
        return nydoAICombatPreset().combatPhases();
    }

    default String nydoAITaijutsuStyleId() {
        return nydoAICombatPreset().taijutsuStyleId();
    }

    default NYDOAITaijutsuControlMode nydoAITaijutsuControlMode() {
        return nydoAICombatPreset().taijutsuControlMode();
    }

    default boolean nydoAIIsTaijutsuSuppressed() {
        return false;
    }

    /** Final composed policy used by the AI loop; suppression always wins over mode. */
    default boolean nydoAIIsTaijutsuModeEnabled() {
        // For example, suppressed with AUTOMATIC gives false, and unsuppressed with any mode other
        // than AUTOMATIC also gives false.
        return !nydoAIIsTaijutsuSuppressed()
                && nydoAITaijutsuControlMode() == NYDOAITaijutsuControlMode.AUTOMATIC;
    }

    default int nydoAITaijutsuMaxStamina() {
        // Default taijutsu stamina pool of 100.
        return 100;
    }

    default float nydoAITaijutsuActionSpeedMultiplier() {
        return 1.0F;
    }

    default float nydoAITaijutsuTurnSpeedMultiplier() {
        return 1.0F;
    }

    default double nydoAITaijutsuCommitRangeMultiplier() {
        return 1.0;
    }

    default boolean nydoAICanUseTaijutsuAttack(CombatAttack attack) {
        // The default rejects only a null attack.
        return attack != null;
    }

    default NYDOAINinjaEngagementMode nydoAIEngagementMode() {
        return nydoAICombatPreset().engagementMode();
    }

    default double nydoAIChakraRegenPerSecond() {
        Mob actor = nydoAIActor();
        LivingEntity target = actor.m_5448_();
        LivingEntity attacker = actor.m_21188_();
        // The combat rate applies when either the entity from m_5448_ or the one from m_21188_ is
        // non-null and passes m_6084_. If both are null, the idle rate is always returned. The
        // choice is made again on every call.
        boolean fighting = (target != null && target.m_6084_())
                || (attacker != null && attacker.m_6084_());
        return fighting
                ? nydoAICombatPreset().combatChakraRegenPerSecond()
                : nydoAICombatPreset().idleChakraRegenPerSecond();
    }

    default double nydoAITargetRange() {
        return nydoAICombatPreset().targetRange();
    }

    default double nydoAITargetVerticalRange() {
        return nydoAICombatPreset().targetVerticalRange();
    }

    default double nydoAIMeleeRange() {
        return nydoAICombatPreset().meleeRange();
    }

    default double nydoAIPursuitSpeed() {
        return nydoAICombatPreset().pursuitSpeed();
    }

    /** Controller-side cap on combat ground speed. */
    default double nydoAIMaxGroundSpeed() {
        return nydoAICombatPreset().maxGroundSpeed();
    }

    default float nydoAIMaxUpStep() {
        return nydoAICombatPreset().maxUpStep();
    }

    default double nydoAITetherRange() {
        return nydoAICombatPreset().tetherRange();
    }

    default double nydoAIRetreatHealthRatio() {
        return nydoAICombatPreset().retreatHealthRatio();
    }

    default double nydoAIJutsuUtility(NYDOAIJutsuDescriptor jutsu, NYDOAICombatContext<? extends Mob> context) {
        // The default ignores the jutsu and the context and returns the preset's flat bias; a host
        // must override it to score by situation.
        return nydoAICombatPreset().jutsuUtilityBias();
    }

    default double nydoAITaijutsuUtility(CombatAttack attack, NYDOAICombatContext<? extends Mob> context) {
        // Likewise a flat taijutsu bias with no dependence on the attack or the context.
        return nydoAICombatPreset().taijutsuUtilityBias();
    }

    default void nydoAIPlayTaijutsuAnimation(CombatAttack attack, NYDOAIActionInstance instance) {
        // An actor that implements NYDOAIActionSync gets no call at all from this default.
        if (!(nydoAIActor() instanceof NYDOAIActionSync)) {
            // Hosts without action sync fall back to a vanilla main-hand swing.
            nydoAIActor().m_6674_(InteractionHand.MAIN_HAND);
        }
    }

    default void nydoAIOnTaijutsuImpact(
            CombatAttack attack,
            LivingEntity target,
            GuardResult guard) {
    }

    /**
     * The lifecycle hooks here are empty by default, so a host overrides only the events it reacts
     * to.
     */
    default void nydoAIOnActionStarted(NYDOAIActionInstance instance) {
    }

    default void nydoAIOnActionPhaseChanged(
            NYDOAIActionInstance instance,
            NYDOAIActionPhase phase) {
    }

    default void nydoAIOnActionFinished(NYDOAIActionInstance instance) {
    }

    default void nydoAIOnActionCancelled(
            NYDOAIActionInstance instance,
            NYDOAIActionCancelReason reason) {
    }

    /**
     * Called when the active combat phase changes.
     */
    default void nydoAIOnCombatPhaseChanged(
            @Nullable ResourceLocation previous,
            @Nullable ResourceLocation current) {
    }

    default void nydoAIHandleJutsuMarker(
            NYDOAIJutsuDescriptor jutsu,
            NYDOAIActionInstance instance,
            NYDOAIActionMarker marker,
            @Nullable LivingEntity target) {
    }
}
