/*
 * Looks up motion profiles for attacks. A static block fills an insertion-ordered map with sword
 * and greatsword entries keyed by attack id, register adds or replaces entries, and
 * resolve(CombatAttack) looks an attack up by id and falls back to FREE.
 * resolve(CombatActionDefinition) does not use the map; it builds a profile from the action's
 * movement mode, rotation mode and impact type. all() exposes a read-only view of the map.
 */
package net.quavivel.combat.attack;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.quavivel.combat.action.CombatActionDefinition;
import net.quavivel.combat.action.CombatAuthoredActionTags;
import net.quavivel.combat.action.CombatMovementMode;
import net.quavivel.combat.action.CombatRotationMode;

public final class CombatMotionProfiles {

    private static final Map<String, CombatMotionProfile> PROFILES = new LinkedHashMap<>();

    /**
     * All five sword ids share this profile. The greatsword profiles use much lower factors, so
     * they hold movement back harder, and the heavy profile holds it back most.
     */
    private static final CombatMotionProfile SWORD = new CombatMotionProfile(
            0.58F,
            0.46F,
            0.78F,
            true,
            true
    );

    private static final CombatMotionProfile GREATSWORD_LIGHT = new CombatMotionProfile(
            0.16F,
            0.10F,
            0.34F,
            true,
            true
    );

    private static final CombatMotionProfile GREATSWORD_HEAVY = new CombatMotionProfile(
            0.10F,
            0.06F,
            0.24F,
            true,
            true
    );

    private static final CombatMotionProfile GREATSWORD_DASH = new CombatMotionProfile(
            0.20F,
            0.08F,
            0.38F,
            true,
            true
    );

    static {
        // The two light greatsword ids share one profile instance.
        register("weapon_greatsword_dash", GREATSWORD_DASH);
        register("weapon_greatsword_heavy", GREATSWORD_HEAVY);
        register("weapon_greatsword_light_1", GREATSWORD_LIGHT);
        register("weapon_greatsword_light_2", GREATSWORD_LIGHT);

        register("weapon_sword_light_1", SWORD);
        register("weapon_sword_light_2", SWORD);
        register("weapon_sword_light_3", SWORD);
        register("weapon_sword_heavy", SWORD);
        register("weapon_sword_dash", SWORD);
    }

    /**
     * A null or blank id, or a null profile, is not stored, and the profile is returned as given.
     * A repeated id replaces the earlier profile and keeps its place in the insertion order.
     */
    public static CombatMotionProfile register(String attackId, CombatMotionProfile profile) {
        if (attackId == null || attackId.isBlank() || profile == null) {
            return profile;
        }
        PROFILES.put(attackId, profile);
        return profile;
    }

    public static CombatMotionProfile resolve(CombatAttack attack) {
        // A null attack or id becomes a blank key, which register never stores, so it always
        // resolves to FREE.
        String attackId = attack != null && attack.id() != null ? attack.id() : "";
        return PROFILES.getOrDefault(attackId, CombatMotionProfile.FREE);
    }

    /**
     * Derives a damping profile from an action's movement mode, rotation mode
     * and impact type.
     */
    public static CombatMotionProfile resolve(CombatActionDefinition action) {
        if (action == null) {
            return CombatMotionProfile.FREE;
        }
        CombatMovementMode movement = action.movementMode();
        // Each of the five movement modes maps to three phase factors. FREE leaves movement
        // unchanged and LOCKED nearly stops it. The switch has no default, so a new mode without a
        // case will not compile.
        float startup = switch (movement) {
            case FREE -> 1.0F;
            case REDUCED -> 0.72F;
            case COMMITTED -> 0.30F;
            case SCRIPTED_IMPULSE -> 0.42F;
            case LOCKED -> 0.06F;
        };
        float active = switch (movement) {
            case FREE -> 1.0F;
            case REDUCED -> 0.62F;
            case COMMITTED -> 0.18F;
            case SCRIPTED_IMPULSE -> 0.24F;
            case LOCKED -> 0.03F;
        };
        float recovery = switch (movement) {
            case FREE -> 1.0F;
            case REDUCED -> 0.84F;
            case COMMITTED -> 0.48F;
            case SCRIPTED_IMPULSE -> 0.60F;
            case LOCKED -> 0.20F;
        };
        // Direction is locked at contact only for the COMMITTED_DIRECTION and LOCKED rotation
        // modes.
        boolean lockDirection = action.rotationMode() == CombatRotationMode.COMMITTED_DIRECTION
                || action.rotationMode() == CombatRotationMode.LOCKED;
        // Only SLASH and PIERCE impacts draw a blade trail.
        boolean bladeTrail = switch (action.stats().impactType()) {
            case SLASH, PIERCE -> true;
            default -> false;
        };
        return new CombatMotionProfile(startup, active, recovery, lockDirection, bladeTrail);
    }

    /**
     * The check is by id through CombatAuthoredActionTags; a null attack gives false.
     */
    public static boolean isGreatsword(CombatAttack attack) {
        return attack != null && CombatAuthoredActionTags.isGreatsword(attack.id());
    }

    /**
     * The returned view also shows entries registered later.
     */
    public static Map<String, CombatMotionProfile> all() {
        return Collections.unmodifiableMap(PROFILES);
    }

    private CombatMotionProfiles() {
    }
}
