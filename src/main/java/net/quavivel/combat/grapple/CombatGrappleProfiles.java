/*
 * Holds the grapple definitions for the combat styles and picks the one a server player should
 * use. resolve first requires both held stacks to map to a grab-compatible weapon profile. It then
 * asks NYCombatManager for the player's state and style and maps the style id to a definition.
 * Unknown styles, and matatabi without the pounce skill, fall back to BASIC. Every definition here
 * is built by the profile helper, so all of them share the same start and throw animation paths
 * and differ only in numbers.
 */
package net.quavivel.combat.grapple;

import net.minecraft.server.level.ServerPlayer;
import net.quavivel.combat.core.NYCombatManager;
import net.quavivel.combat.core.NYCombatState;
import net.quavivel.combat.progression.NYCombatProgression;
import net.quavivel.combat.progression.TaijutsuSkill;
import net.quavivel.combat.style.CombatStyle;
import net.quavivel.combat.weapon.WeaponProfile;
import net.quavivel.combat.weapon.WeaponProfileRegistry;

/**
 * Resolves grapple data from the existing combat style/progression stack.
 */
public final class CombatGrappleProfiles {
    /**
     * Only the playback speeds vary per style; these two paths are passed to every definition
     * built here.
     */
    private static final String START = "combat/licensed_boundless/grab_and_punch";
    private static final String THROW = "combat/licensed_boundless/suplex";

    /**
     * The arguments follow profile's parameter order, which matches the record minus the animation
     * paths. For example, ROCK_LEE has startup 7, capture 4, tech 3, hold 3 and throw 17 ticks,
     * damage tick 9, whiff 24 and stamina 17.
     */
    public static final CombatGrappleDefinition ROCK_LEE = profile(
            "rock_lee_physical_throw", "rock_lee",
            7, 4, 3, 3, 17, 9, 24, 17,
            5.2F, 0.82F, 1.0F,
            24, 54, 2.55D, 62.0D, 1.40D, 2.5F, 3.8F,
            0.12D, 0.92D, 0.30D,
            40, 18,
            1.48F, 2.05F);

    public static final CombatGrappleDefinition NARUTO = profile(
            "naruto_tackle_throw", "naruto",
            7, 5, 4, 3, 16, 9, 22, 18,
            5.0F, 0.80F, 1.0F,
            25, 56, 2.75D, 68.0D, 1.45D, 2.6F, 4.0F,
            0.32D, 0.78D, 0.26D,
            38, 18,
            1.42F, 1.92F);

    public static final CombatGrappleDefinition HYUGA = profile(
            "hyuga_wrist_short_throw", "hyuga",
            7, 4, 4, 3, 14, 7, 20, 16,
            4.2F, 0.84F, 1.0F,
            24, 50, 2.30D, 50.0D, 1.30D, 2.3F, 3.5F,
            0.08D, 0.56D, 0.18D,
            32, 14,
            1.52F, 2.12F);

    public static final CombatGrappleDefinition UCHIHA = profile(
            "uchiha_momentum_redirect", "uchiha",
            7, 5, 5, 3, 16, 8, 22, 18,
            5.0F, 0.82F, 1.0F,
            26, 56, 2.40D, 52.0D, 1.35D, 2.5F, 3.8F,
            0.08D, 0.82D, 0.24D,
            40, 18,
            1.40F, 2.02F);

    /**
     * resolve hands this out only with the MATATABI_POUNCE skill; its startup impulse of 0.38 is
     * the largest among the definitions here.
     */
    public static final CombatGrappleDefinition MATATABI = profile(
            "matatabi_pounce_throw", "matatabi",
            7, 5, 3, 3, 17, 9, 25, 20,
            5.4F, 0.80F, 1.0F,
            26, 59, 2.85D, 62.0D, 1.45D, 2.4F, 3.6F,
            0.38D, 0.90D, 0.28D,
            42, 20,
            1.46F, 2.08F);

    /**
     * Among the definitions here it has the highest damage (7.2), the longest throw phase (22
     * ticks) and the largest throw impulses (1.10 and 0.42), paired with the lowest animation
     * speeds (1.20 and 1.72).
     */
    public static final CombatGrappleDefinition TOAD_SAGE = profile(
            "toad_sage_heavy_throw", "toad_sage",
            8, 5, 4, 5, 22, 12, 25, 24,
            7.2F, 0.78F, 1.0F,
            28, 68, 2.70D, 70.0D, 1.60D, 3.0F, 4.3F,
            0.08D, 1.10D, 0.42D,
            58, 24,
            1.20F, 1.72F);

    /**
     * resolve reaches this only for the weapon style and only after both stacks passed the fist,
     * kunai or claw check.
     */
    public static final CombatGrappleDefinition CLOSE_WEAPON = profile(
            "weapon_close_grab", "weapon",
            7, 4, 3, 3, 17, 9, 23, 19,
            5.0F, 0.80F, 1.0F,
            26, 56, 2.35D, 48.0D, 1.30D, 2.5F, 3.8F,
            0.02D, 0.82D, 0.28D,
            42, 19,
            1.30F, 1.90F);

    /**
     * Returns null for a null player or when either stack's profile fails the grab check; null
     * means no grapple is available.
     */
    public static CombatGrappleDefinition resolve(ServerPlayer player) {
        if (player == null) return null;
        WeaponProfile main = WeaponProfileRegistry.profileFor(player.m_21205_());
        WeaponProfile off = WeaponProfileRegistry.profileFor(player.m_21206_());
        // Grabs need both hands empty or holding a kunai or claw.
        if (!compatibleGrabWeapon(main) || !compatibleGrabWeapon(off)) return null;

        NYCombatState state = NYCombatManager.getState(player);
        // The style is resolved from the manager state together with the main profile, and a null
        // style is treated as basic_taijutsu, which the switch's default maps to BASIC.
        CombatStyle style = NYCombatManager.resolveStyle(player, state, main);
        String styleId = style == null ? "basic_taijutsu" : style.id();
        return switch (styleId) {
            case "rock_lee" -> ROCK_LEE;
            case "naruto" -> NARUTO;
            case "hyuga" -> HYUGA;
            case "uchiha" -> UCHIHA;
            // Without the pounce skill a matatabi player still gets BASIC rather than no grapple.
            case "matatabi" -> NYCombatProgression.hasSkill(player, TaijutsuSkill.MATATABI_POUNCE.id()) ? MATATABI : CombatGrappleDefinition.BASIC;
            case "toad_sage" -> TOAD_SAGE;
            case "weapon" -> CLOSE_WEAPON;
            default -> CombatGrappleDefinition.BASIC;
        };
    }

    /**
     * Profiles are compared by identity against the registry constants, so a null profile or any
     * other instance fails.
     */
    private static boolean compatibleGrabWeapon(WeaponProfile profile) {
        return profile == WeaponProfileRegistry.FIST
                || profile == WeaponProfileRegistry.KUNAI
                || profile == WeaponProfileRegistry.CLAW;
    }

    /**
     * Every definition built here gets the shared START and THROW paths. The record constructor
     * would clamp out-of-range numbers, but each definition in this class already passes values
     * inside its ranges, so they are stored unchanged.
     */
    private static CombatGrappleDefinition profile(String id, String style,
                                                   int startup, int capture, int tech, int hold, int throwTicks,
                                                   int damageTick, int whiff, int stamina,
                                                   float damage, float pvp, float pve,
                                                   int immunity, int timeout,
                                                   double range, double widthDegrees, double verticalRange,
                                                   float boxWidth, float boxHeight,
                                                   double startupImpulse, double throwHorizontal, double throwVertical,
                                                   int poise, int hitstun,
                                                   float startAnimSpeed, float throwAnimSpeed) {
        return new CombatGrappleDefinition(id, style,
                startup, capture, tech, hold, throwTicks, damageTick, whiff, stamina,
                damage, pvp, pve,
                immunity, timeout,
                range, widthDegrees, verticalRange, boxWidth, boxHeight,
                startupImpulse, throwHorizontal, throwVertical,
                poise, hitstun,
                START, startAnimSpeed,
                THROW, throwAnimSpeed);
    }

    private CombatGrappleProfiles() {
    }
}
