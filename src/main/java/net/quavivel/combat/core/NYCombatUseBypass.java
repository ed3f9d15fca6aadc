/*
 * Decides whether using a stack should skip combat handling. Jutsu items, stacks for which
 * m_41614_ is true and stacks with one of the listed use animations skip it; null or empty stacks
 * do not.
 */
package net.quavivel.combat.core;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.UseAnim;
import net.quavivel.item.ItemJutsu;

public final class NYCombatUseBypass {
    public static boolean shouldBypassCombatUse(ItemStack stack) {
        if (stack == null || stack.m_41619_()) return false;
        if (stack.m_41720_() instanceof ItemJutsu.Base) return true;
        if (stack.m_41614_()) return true;

        UseAnim animation = stack.m_41780_();
        return switch (animation) {
            case EAT, DRINK, BOW, CROSSBOW, SPEAR, SPYGLASS, TOOT_HORN, BRUSH -> true;
            default -> false;
        };
    }

    private NYCombatUseBypass() {
    }
}
