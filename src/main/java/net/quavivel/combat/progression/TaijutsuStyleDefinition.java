/*
 * Describes one style: its id, the skill id that unlocks it, a future flag, a color and the
 * jinchuriki tails it needs; the four-argument constructor sets the tails to 0.
 */
package net.quavivel.combat.progression;

import net.minecraft.network.chat.Component;

public record TaijutsuStyleDefinition(String id, String unlockSkill, boolean future,
                                       int color, int requiredJinchurikiTails) {
    public TaijutsuStyleDefinition(String id, String unlockSkill, boolean future, int color) {
        this(id, unlockSkill, future, color, 0);
    }

    public Component title() {
        return Component.m_237115_("nycombat.style." + id + ".title");
    }

    public Component description() {
        return Component.m_237115_("nycombat.style." + id + ".desc");
    }

    /**
     * True for a null or blank unlockSkill, which covers BASIC, HYUGA, UCHIHA and MATATABI as
     * registered.
     */
    public boolean unlockedByDefault() {
        return unlockSkill == null || unlockSkill.isBlank();
    }
}
