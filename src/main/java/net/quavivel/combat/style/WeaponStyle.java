/*
 * Supplies weapon combat moves: each supported weapon profile gets a CombatStyleActions set of
 * light, heavy and dash attacks, all built and registered with CombatAttackRegistry while the
 * class initializes. The sword, kunai and greatsword sets are tuned entry by entry. The axe,
 * spear, claw and shield sets are generated from each profile's stats by compatibleActions,
 * reusing animations from the other families. PROFILE_ACTIONS finds a set by profile id, and
 * ACTION_OWNERS maps each attack id back to its set, so the profile sets must exist before that
 * index is built. attackFor resolves the held profile's set and picks an attack by input type.
 */
package net.quavivel.combat.style;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.server.level.ServerPlayer;
import net.quavivel.combat.action.CombatAuthoredActionTags;
import net.quavivel.combat.animation.CombatAnimationCatalog;
import net.quavivel.combat.attack.CombatAttack;
import net.quavivel.combat.attack.CombatAttackRegistry;
import net.quavivel.combat.attack.CombatImpactType;
import net.quavivel.combat.core.NYCombatInputType;
import net.quavivel.combat.core.NYCombatState;
import net.quavivel.combat.weapon.WeaponProfile;
import net.quavivel.combat.weapon.WeaponProfileRegistry;

public final class WeaponStyle implements CombatStyle {
    public static final String GREATSWORD_STYLE_ID = "weapon_greatsword";

    /**
     * The trailing argument of each attack call is the combo size: 3 for each light here, 1 for
     * the heavy and the dash. registered adds every entry to CombatAttackRegistry before wrapping
     * them.
     */
    private static final CombatStyleActions SWORD_ACTIONS = registered(
            new CombatAttack[]{
                    attack("weapon_sword_light_1", "combat/weapon/sword_light_1", 1.14F, 5.4F, 3.65D, 58.0D, 12, 3, 3, 6, 12, 0.34F, 6, 18, false, 0.06D, 1, CombatImpactType.SLASH, 3),
                    attack("weapon_sword_light_2", "combat/weapon/sword_light_2", 1.14F, 5.4F, 3.65D, 58.0D, 12, 3, 3, 6, 12, 0.34F, 6, 18, false, 0.06D, 1, CombatImpactType.SLASH, 3),
                    attack("weapon_sword_light_3", "combat/weapon/sword_light_3", 1.08F, 6.2F, 3.65D, 68.0D, 15, 3, 3, 8, 14, 0.52F, 6, 24, false, 0.12D, 2, CombatImpactType.SLASH, 3)
            },
            new CombatAttack[]{
                    attack("weapon_sword_heavy", "combat/weapon/sword_heavy", 0.98F, 8.4F, 3.85D, 64.0D, 29, 7, 4, 10, 21, 0.82F, 13, 42, true, 0.10D, 2, CombatImpactType.SLASH, 1)
            },
            new CombatAttack[]{
                    attack("weapon_sword_dash", "combat/weapon/sword_dash", 1.08F, 7.1F, 4.25D, 48.0D, 25, 3, 4, 8, 15, 0.66F, 9, 30, false, 0.68D, 1, CombatImpactType.DASH, 1)
            }
    );

    /**
     * Kunai reuses animation paths from other groups, including the core dash strike, instead of
     * weapon-specific ones.
     */
    private static final CombatStyleActions KUNAI_ACTIONS = registered(
            new CombatAttack[]{
                    attack("weapon_kunai_light_1", "combat/licensed_boundless/quick_jab", 1.32F, 4.6F, 3.0D, 66.0D, 10, 3, 2, 5, 10, 0.24F, 5, 16, false, 0.05D, 1, CombatImpactType.SLASH, 3),
                    attack("weapon_kunai_light_2", "combat/licensed_boundless/turning_hook", 1.36F, 4.8F, 3.05D, 70.0D, 10, 3, 2, 5, 10, 0.28F, 6, 17, false, 0.06D, 1, CombatImpactType.SLASH, 3),
                    attack("weapon_kunai_light_3", "combat/licensed_boundless/rotating_kick", 1.28F, 5.3F, 3.18D, 44.0D, 13, 4, 3, 6, 13, 0.36F, 8, 21, false, 0.12D, 1, CombatImpactType.PIERCE, 3)
            },
            new CombatAttack[]{
                    attack("weapon_kunai_heavy", "combat/licensed_boundless/rising_uppercut", 1.15F, 7.6F, 3.25D, 56.0D, 23, 8, 4, 8, 20, 0.68F, 12, 40, true, 0.10D, 1, CombatImpactType.PIERCE, 1)
            },
            new CombatAttack[]{
                    attack("weapon_kunai_dash", "combat/nydo/core/dash_strike", 1.32F, 6.2F, 3.48D, 42.0D, 20, 4, 4, 6, 14, 0.50F, 9, 28, false, 0.78D, 1, CombatImpactType.DASH, 1)
            }
    );

    /**
     * Ids here start with weapon_greatsword and are run through
     * CombatAuthoredActionTags.isGreatsword inside attack to set the cancel point. Its dash is the
     * only dash in this file flagged heavy.
     */
    private static final CombatStyleActions GREATSWORD_ACTIONS = registered(
            new CombatAttack[]{
                    attack("weapon_greatsword_light_1", "combat/weapon/greatsword_light_1", 1.00F, 8.1F, 4.35D, 98.0D, 19, 4, 3, 10, 17, 0.72F, 9, 36, false, 0.18D, 4, CombatImpactType.SLASH, 2),
                    attack("weapon_greatsword_light_2", "combat/weapon/greatsword_light_2", 1.00F, 9.3F, 4.50D, 130.0D, 32, 9, 3, 14, 26, 0.96F, 13, 48, false, 0.12D, 5, CombatImpactType.SLASH, 2)
            },
            new CombatAttack[]{
                    attack("weapon_greatsword_heavy", "combat/weapon/greatsword_heavy", 1.00F, 12.6F, 4.65D, 120.0D, 47, 15, 4, 17, 35, 1.24F, 19, 68, true, 0.10D, 5, CombatImpactType.BLUNT, 1)
            },
            new CombatAttack[]{
                    attack("weapon_greatsword_dash", "combat/weapon/greatsword_dash", 1.00F, 9.8F, 4.80D, 86.0D, 38, 6, 4, 12, 22, 1.02F, 14, 52, true, 0.78D, 4, CombatImpactType.DASH, 1)
            }
    );

    /**
     * Each generated set takes its ids from the profile's id and scales its numbers by that
     * profile's reach, width and bonuses. Axe and shield share the greatsword animations, spear
     * the sword ones and claw the kunai ones.
     */
    private static final CombatStyleActions AXE_ACTIONS = compatibleActions(
            WeaponProfileRegistry.AXE,
            CombatAnimationCatalog.GREATSWORD_COMBO,
            "combat/weapon/greatsword_heavy",
            "combat/weapon/greatsword_dash"
    );
    private static final CombatStyleActions SPEAR_ACTIONS = compatibleActions(
            WeaponProfileRegistry.SPEAR,
            CombatAnimationCatalog.SWORD_COMBO,
            "combat/weapon/sword_heavy",
            "combat/weapon/sword_dash"
    );
    private static final CombatStyleActions CLAW_ACTIONS = compatibleActions(
            WeaponProfileRegistry.CLAW,
            CombatAnimationCatalog.KUNAI_COMBO,
            "combat/weapon/kunai_heavy",
            "combat/weapon/kunai_dash"
    );
    private static final CombatStyleActions SHIELD_ACTIONS = compatibleActions(
            WeaponProfileRegistry.SHIELD,
            CombatAnimationCatalog.GREATSWORD_COMBO,
            "combat/weapon/greatsword_heavy",
            "combat/weapon/greatsword_dash"
    );
    /**
     * Keyed by profile id string, not by the profile object. Map.of rejects duplicate keys, so two
     * profiles sharing an id would stop class initialization.
     */
    private static final Map<String, CombatStyleActions> PROFILE_ACTIONS = Map.of(
            WeaponProfileRegistry.KUNAI.id(), KUNAI_ACTIONS,
            WeaponProfileRegistry.SWORD.id(), SWORD_ACTIONS,
            WeaponProfileRegistry.AXE.id(), AXE_ACTIONS,
            WeaponProfileRegistry.GREATSWORD.id(), GREATSWORD_ACTIONS,
            WeaponProfileRegistry.SPEAR.id(), SPEAR_ACTIONS,
            WeaponProfileRegistry.CLAW.id(), CLAW_ACTIONS,
            WeaponProfileRegistry.SHIELD.id(), SHIELD_ACTIONS
    );
    /**
     * Must stay below PROFILE_ACTIONS, because indexActions reads that map during static
     * initialization.
     */
    private static final Map<String, CombatStyleActions> ACTION_OWNERS = indexActions();

    public static List<CombatAttack> greatswordAttacks() {
        return GREATSWORD_ACTIONS.all();
    }

    public static CombatStyleActions greatswordActionSet() {
        return GREATSWORD_ACTIONS;
    }

    /**
     * Returns EMPTY, never null, for a null profile or an id without a set. attackFor relies on
     * this when it compares against EMPTY by identity.
     */
    public static CombatStyleActions actionsFor(WeaponProfile profile) {
        if (profile == null) {
            return CombatStyleActions.EMPTY;
        }
        return PROFILE_ACTIONS.getOrDefault(profile.id(), CombatStyleActions.EMPTY);
    }

    /**
     * Grips are matched by identity against registry constants. The grip groups follow the
     * animation families borrowed in the generated sets: claw with kunai, spear with sword, and
     * axe and shield with greatsword.
     */
    public static boolean usesKunaiGrip(WeaponProfile profile) {
        return profile == WeaponProfileRegistry.KUNAI || profile == WeaponProfileRegistry.CLAW;
    }

    public static boolean usesSwordGrip(WeaponProfile profile) {
        return profile == WeaponProfileRegistry.SWORD || profile == WeaponProfileRegistry.SPEAR;
    }

    public static boolean usesGreatswordGrip(WeaponProfile profile) {
        return profile == WeaponProfileRegistry.GREATSWORD
                || profile == WeaponProfileRegistry.AXE
                || profile == WeaponProfileRegistry.SHIELD;
    }

    /**
     * Looks up an attack's set by id. A null attack, or an id from another style such as
     * uchiha_light_1, gives EMPTY.
     */
    public static CombatStyleActions actionSetFor(CombatAttack attack) {
        return attack == null
                ? CombatStyleActions.EMPTY
                : ACTION_OWNERS.getOrDefault(attack.id(), CombatStyleActions.EMPTY);
    }

    @Override
    public String id() {
        return "weapon";
    }

    @Override
    public CombatAttack attackFor(ServerPlayer player, NYCombatState state, NYCombatInputType input, WeaponProfile weaponProfile) {
        CombatStyleActions actions = actionsFor(weaponProfile);
        // The identity check works because actionsFor hands back the EMPTY constant itself.
        if (actions == CombatStyleActions.EMPTY) {
            // Weapons without an action set have no combat attack.
            return null;
        }

        // The value from player.m_9236_().m_46467_() is passed to the state to read the current
        // combo index.
        long now = player.m_9236_().m_46467_();
        return switch (input) {
            // floorMod keeps the slot in range even for a negative combo index: with 3 lights,
            // index 4 gives 1 and index -1 gives 2.
            case LIGHT -> actions.lights().get(Math.floorMod(state.getComboIndex(now), actions.lights().size()));
            // Every set built in this class holds exactly one heavy and one dash, so the first
            // entry is the whole list.
            case HEAVY -> actions.heavies().get(0);
            case DASH -> actions.dashes().get(0);
        };
    }

    private static CombatStyleActions compatibleActions(
            WeaponProfile profile,
            List<String> lightAnimations,
            String heavyAnimation,
            String dashAnimation
    ) {
        // The length of the animation list sets the combo length, and the last light is the
        // finisher. With three animations, light_3 is the finisher and every light carries combo
        // size 3.
        int comboSize = lightAnimations.size();
        CombatAttack[] lights = new CombatAttack[comboSize];
        for (int index = 0; index < comboSize; index++) {
            int number = index + 1;
            boolean finisher = number == comboSize;
            // The finisher differs from the other lights: animation speed 1.45 instead of 1.10,
            // recovery 6 instead of 4, duration 16 instead of 14, stun 7, guard damage 24, impulse
            // 0.10 and 2 targets. The other lights pass 0.0 impulse, so attack gives them the
            // non-dash values.
            lights[index] = attack(
                    "weapon_" + profile.id() + "_light_" + number,
                    lightAnimations.get(index),
                    finisher ? 1.45F : 1.10F,
                    3.8F + profile.damageBonus(),
                    profile.reach(),
                    profile.widthDegrees(),
                    11 + profile.cooldownBonusTicks(),
                    4,
                    4,
                    finisher ? 6 : 4,
                    finisher ? 16 : 14,
                    0.28F + profile.knockbackBonus(),
                    finisher ? 7 : 5,
                    finisher ? 24 : 18,
                    false,
                    finisher ? 0.10D : 0.0D,
                    finisher ? 2 : 1,
                    impactFor(profile),
                    comboSize
            );
        }

        // Reaches 0.15 further than the profile and narrows the arc by 8 degrees, never below 50:
        // a 64-degree profile gives 56 and a 55-degree profile gives 50.
        CombatAttack heavy = attack(
                "weapon_" + profile.id() + "_heavy",
                heavyAnimation,
                1.15F,
                6.2F + profile.damageBonus(),
                profile.reach() + 0.15D,
                Math.max(50.0D, profile.widthDegrees() - 8.0D),
                24 + profile.cooldownBonusTicks(),
                8,
                5,
                11,
                24,
                0.72F + profile.knockbackBonus(),
                12,
                42,
                true,
                0.0D,
                2,
                impactFor(profile),
                1
        );
        // Reach grows by 0.35 and the arc narrows by 15 with a floor of 46, so a 60-degree profile
        // gives 46 rather than 45. The impact is DASH whatever the profile.
        CombatAttack dash = attack(
                "weapon_" + profile.id() + "_dash",
                dashAnimation,
                1.30F,
                5.0F + profile.damageBonus(),
                profile.reach() + 0.35D,
                Math.max(46.0D, profile.widthDegrees() - 15.0D),
                22 + profile.cooldownBonusTicks(),
                4,
                6,
                8,
                20,
                0.58F + profile.knockbackBonus(),
                8,
                28,
                false,
                0.55D,
                2,
                CombatImpactType.DASH,
                1
        );
        return registered(lights, new CombatAttack[]{heavy}, new CombatAttack[]{dash});
    }

    private static CombatStyleActions registered(
            CombatAttack[] lights,
            CombatAttack[] heavies,
            CombatAttack[] dashes
    ) {
        // All three arrays are registered before the set is wrapped, for hand-tuned and generated
        // sets alike.
        registerAll(lights);
        registerAll(heavies);
        registerAll(dashes);
        return CombatStyleActions.of(lights, heavies, dashes);
    }

    private static void registerAll(CombatAttack[] attacks) {
        for (CombatAttack attack : attacks) {
            CombatAttackRegistry.register(attack);
        }
    }

    /**
     * Builds the index from attack id to set across every profile set. An id repeated within one
     * set is accepted, but an id shared by two different sets throws, which fails class
     * initialization.
     */
    private static Map<String, CombatStyleActions> indexActions() {
        Map<String, CombatStyleActions> owners = new LinkedHashMap<>();
        for (CombatStyleActions actions : PROFILE_ACTIONS.values()) {
            for (CombatAttack attack : actions.all()) {
                // put returns the previous owner, so a clash is detected without a separate
                // lookup.
                CombatStyleActions previous = owners.put(attack.id(), actions);
                if (previous != null && previous != actions) {
                    throw new IllegalStateException("weapon action id belongs to two profiles: " + attack.id());
                }
            }
        }
        // Map.copyOf returns an unmodifiable map, so the index cannot change after initialization.
        return Map.copyOf(owners);
    }

    /**
     * Packs the arguments into a CombatAttack without registering it; registration is done by
     * registered.
     */
    private static CombatAttack attack(
            String id,
            String animation,
            float animationSpeed,
            float damage,
            double range,
            double width,
            int cooldown,
            int startup,
            int active,
            int recovery,
            int duration,
            float knockback,
            int stun,
            int guardDamage,
            boolean heavy,
            double dashImpulse,
            int maxTargets,
            CombatImpactType impactType,
            int comboSize
    ) {
        boolean lockedGreatsword = CombatAuthoredActionTags.isGreatsword(id);
        // For ids the tag check reports as greatsword, the cancel point is one past the duration,
        // so greatsword light_1 with duration 17 gets 18. Otherwise it is startup + active, plus 1
        // for a non-heavy attack or half the recovery with a minimum of 2 for a heavy one: sword
        // light_1 gives 3 + 3 + 1 = 7 and sword heavy gives 7 + 4 + max(2, 5) = 16.
        int cancelStart = lockedGreatsword
                ? duration + 1
                : startup + active + (heavy ? Math.max(2, recovery / 2) : 1);
        // The heavy flag is checked before the impulse, so the greatsword dash (heavy, impulse
        // 0.78) gets 0.16 and 9 in those two slots. Its last two values still follow the positive
        // impulse: 0.46 and 0.28. Any positive impulse counts, so sword light_1 with 0.06 takes
        // 0.22, 0.46 and 0.28, just like a dash.
        return new CombatAttack(
                id,
                animation,
                animationSpeed,
                damage,
                range,
                width,
                1.35D,
                cooldown,
                18,
                startup,
                active,
                recovery,
                duration,
                knockback,
                heavy ? 0.16F : (dashImpulse > 0.0D ? 0.22F : 0.08F),
                stun,
                guardDamage,
                heavy,
                true,
                dashImpulse,
                maxTargets,
                comboSize,
                impactType,
                cancelStart,
                heavy ? 9 : 11,
                dashImpulse > 0.0D ? 0.46D : 0.30D,
                dashImpulse > 0.0D ? 0.28D : 0.12D
        );
    }

    /**
     * Chooses the impact from the profile's id string, and ids not listed fall back to PUNCH. Only
     * the generated lights and heavy use it; generated dashes always pass DASH.
     */
    private static CombatImpactType impactFor(WeaponProfile profile) {
        return switch (profile.id()) {
            case "sword", "greatsword", "claw" -> CombatImpactType.SLASH;
            case "kunai", "spear" -> CombatImpactType.PIERCE;
            case "axe", "shield" -> CombatImpactType.BLUNT;
            default -> CombatImpactType.PUNCH;
        };
    }
}
