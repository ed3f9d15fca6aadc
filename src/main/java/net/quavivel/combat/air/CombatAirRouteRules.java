/*
 * Maps a taijutsu style id to the progression skill that unlocks its air routes, and derives
 * skill-gated combat transitions from that mapping. A null or blank style id falls back to
 * basic_taijutsu.
 */
package net.quavivel.combat.air;

import net.minecraft.world.entity.player.Player;
import net.quavivel.combat.action.CombatTransition;
import net.quavivel.combat.progression.NYCombatProgression;
import net.quavivel.combat.progression.TaijutsuSkill;

public final class CombatAirRouteRules {
    public static boolean isUnlocked(Player player, String styleId) {
        TaijutsuSkill required = requiredSkill(styleId);
        // Returns false for a null player or for a style with no mapped skill.
        return player != null && required != null && NYCombatProgression.hasSkill(player, required.id());
    }

    /**
     * Copies every field of the transition except the skill requirement, which becomes the style's
     * skill id. Returns null if the transition is null or the style is unmapped.
     */
    public static CombatTransition requireStyleSkill(CombatTransition transition, String styleId) {
        TaijutsuSkill skill = requiredSkill(styleId);
        if (transition == null || skill == null) {
            return null;
        }
        return new CombatTransition(
                transition.input(),
                transition.outcomes(),
                transition.windowStartTick(),
                transition.windowEndTick(),
                transition.directions(),
                transition.actorState(),
                transition.targetState(),
                skill.id(),
                transition.staminaRequired(),
                transition.targetActionId(),
                transition.consumeInput(),
                transition.preserveTarget(),
                transition.allowTargetSwitch(),
                transition.priority()
        );
    }

    public static TaijutsuSkill requiredSkill(String styleId) {
        // "naruto" and the default style share FOOTWORK. Any other unlisted id maps to null.
        String resolved = styleId == null || styleId.isBlank() ? "basic_taijutsu" : styleId;
        return switch (resolved) {
            case "naruto", "basic_taijutsu" -> TaijutsuSkill.FOOTWORK;
            case "rock_lee" -> TaijutsuSkill.LEE_LEAF_HURRICANE;
            case "uchiha" -> TaijutsuSkill.UCHIHA_LION_COMBO;
            default -> null;
        };
    }

    private CombatAirRouteRules() {
    }
}
