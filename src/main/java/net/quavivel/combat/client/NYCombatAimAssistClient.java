/*
 * Client-only static state for attack aim assist. It keeps a boost countdown that callers extend
 * and tick() decrements once per call. It also keeps an automated yaw step that
 * recordAutomatedYawStep accumulates and consumeAutomatedYawStep reads and clears.
 */
package net.quavivel.combat.client;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public final class NYCombatAimAssistClient {
    private static int attackBoostTicks;
    private static float lastAutomatedYawStep;

    private NYCombatAimAssistClient() {
    }

    /**
     * An active boost is never shortened: with 3 ticks left, a call with 5 sets 5 and a call with
     * 2 keeps 3. Zero or negative requests still grant at least 1 tick.
     */
    public static void boostAttackAssist(int ticks) {
        attackBoostTicks = Math.max(attackBoostTicks, Math.max(1, ticks));
    }

    public static boolean isAttackBoosting() {
        return attackBoostTicks > 0;
    }

    public static int attackBoostTicks() {
        return attackBoostTicks;
    }

    /**
     * Read-and-reset, so each recorded step is handed out once and steps recorded in between are
     * summed.
     */
    public static float consumeAutomatedYawStep() {
        float step = lastAutomatedYawStep;
        lastAutomatedYawStep = 0.0F;
        return step;
    }

    static void recordAutomatedYawStep(float step) {
        lastAutomatedYawStep += step;
    }

    public static void tick(Minecraft mc) {
        if (attackBoostTicks > 0) {
            attackBoostTicks--;
        }
    }
}
