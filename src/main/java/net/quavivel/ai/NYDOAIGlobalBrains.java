/*
 * Provides one shared ninja brain and one shared biju brain, cast to whatever host type the caller
 * names.
 */
package net.quavivel.ai;

import net.minecraft.world.entity.Mob;

public final class NYDOAIGlobalBrains {
    /**
     * One instance per brain kind for the whole program.
     */
    private static final NYDONinjaCombatBrain<?> NINJA = new NYDONinjaCombatBrain<>();
    private static final NYDOBijuCombatBrain<?> BIJU = new NYDOBijuCombatBrain<>();
    private NYDOAIGlobalBrains() {}

    public static <T extends Mob & NYDONinjaAIHost> NYDONinjaCombatBrain<T> ninja() {
        // The cast changes only the static type. Every caller gets the same object, so any state
        // it holds is shared by all hosts.
        @SuppressWarnings("unchecked") NYDONinjaCombatBrain<T> brain = (NYDONinjaCombatBrain<T>) NINJA;
        return brain;
    }

    public static <T extends Mob & NYDOBijuAIHost> NYDOBijuCombatBrain<T> biju() {
        @SuppressWarnings("unchecked") NYDOBijuCombatBrain<T> brain = (NYDOBijuCombatBrain<T>) BIJU;
        return brain;
    }
}
