/*
 * Keeps a blood counter in each ItemStack's tag under "BloodManipulationBlood", clamped to
 * 0..MAX_BLOOD on every write. Reads go through blood(), which writes a full 1000 into any stack
 * lacking the value, so percent, consume and regenerate all start from a full pool. regenerate
 * doubles its gain when the player has SIX_EYES_LIMITLESS, and two shared particle options provide
 * blood-red dust.
 */
package com.sysalix.voidscythe.item;

import com.sysalix.voidscythe.registry.ModItems;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

import org.joml.Vector3f;

public final class BloodResourceManager {
    public static final int MAX_BLOOD = 1000;
    private static final String BLOOD_TAG = "BloodManipulationBlood";
    private static final DustParticleOptions BLOOD_DUST = new DustParticleOptions(new Vector3f(0.68F, 0.0F, 0.02F), 1.25F);
    private static final DustParticleOptions BLOOD_MIST = new DustParticleOptions(new Vector3f(0.95F, 0.05F, 0.08F), 0.95F);

    private BloodResourceManager() {
    }

    public static int blood(ItemStack stack) {
        // Reading therefore changes a fresh stack: it is seeded to full rather than reported as
        // empty.
        if (!stack.m_41782_() || !stack.m_41784_().m_128441_("BloodManipulationBlood")) {
            setBlood(stack, MAX_BLOOD);
        }

        return Math.max(0, Math.min(MAX_BLOOD, stack.m_41784_().m_128451_("BloodManipulationBlood")));
    }

    public static int percent(ItemStack stack) {
        // Integer division floors, so 995 gives 99 and only a full 1000 gives 100.
        return blood(stack) / 10;
    }

    public static void setBlood(ItemStack stack, int amount) {
        stack.m_41784_().m_128405_("BloodManipulationBlood", Math.max(0, Math.min(MAX_BLOOD, amount)));
    }

    public static boolean consume(ItemStack stack, int cost) {
        int current = blood(stack);
        // An unaffordable cost leaves the stack unchanged, e.g. 30 blood against a cost of 50
        // returns false.
        if (current < cost) return false;
        setBlood(stack, current - cost);
        return true;
    }

    public static void regenerate(ServerPlayer player, ItemStack stack, int baseAmount) {
        // The bonus equals baseAmount, e.g. 25 becomes 50; setBlood still caps the total at 1000.
        int amount = baseAmount + (hasReverseCursedTechnique(player) ? baseAmount : 0);
        setBlood(stack, blood(stack) + amount);
    }

    public static DustParticleOptions bloodDust() {
        return BLOOD_DUST;
    }

    public static DustParticleOptions bloodMist() {
        return BLOOD_MIST;
    }

    private static boolean hasReverseCursedTechnique(ServerPlayer player) {
        // Scans player.m_150109_().f_35974_ first, then m_21206_() and m_21205_(), returning true
        // on the first match.
        for (ItemStack stack : player.m_150109_().f_35974_) {
            if (stack.m_150930_(ModItems.SIX_EYES_LIMITLESS.get())) {
                return true;
            }
        }

        return player.m_21206_().m_150930_(ModItems.SIX_EYES_LIMITLESS.get())
                || player.m_21205_().m_150930_(ModItems.SIX_EYES_LIMITLESS.get());
    }
}
