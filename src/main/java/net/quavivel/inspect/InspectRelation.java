/*
 * Sorts a target into ally, hostile or neutral relative to the observing player, with a display
 * color per class; the snapshot carries the ordinal, and byId maps it back.
 */
package net.quavivel.inspect;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.quavivel.ai.NYDOAIFactionRules;

/**
 * Отношение цели к наблюдателю. Передаётся клиенту порядковым номером.
 */
public enum InspectRelation {

    NEUTRAL(0),
    ALLY(0xFF7ED694),
    HOSTILE(0xFFE0674F);

    /**
     * Cached because values() returns a fresh array copy on each call.
     */
    private static final InspectRelation[] ALL = values();

    private final int color;

    InspectRelation(int color) {
        this.color = color;
    }

    /** {@code 0} — цвета нет. */
    public int color() {
        return color;
    }

    public boolean hasColor() {
        return color != 0;
    }

    /**
     * Ids outside the table, such as -1 or 3, fall back to NEUTRAL instead of throwing. These ids
     * arrive through InspectSnapshot.read.
     */
    public static InspectRelation byId(int id) {
        return id < 0 || id >= ALL.length ? NEUTRAL : ALL[id];
    }

    public static InspectRelation resolve(Player observer, LivingEntity target) {
        if (observer == null || target == null) {
            return NEUTRAL;
        }
        // Союзничество проверяется раньше враждебности
        if (NYDOAIFactionRules.areAllies(observer, target)) {
            return ALLY;
        }
        // Моб уже нацелен на наблюдателя
        if (target instanceof Mob mob && mob.m_5448_() == observer) {
            // Because the ally check runs first, an allied mob that targets the observer still
            // resolves to ALLY.
            return HOSTILE;
        }
        if (NYDOAIFactionRules.canProactivelyAttack(target, observer)) {
            return HOSTILE;
        }
        return NEUTRAL;
    }
}
