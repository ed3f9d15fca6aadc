/*
 * Runs temporary-blindness fatigue for Sharingan eye stacks and keeps all of its state as NBT on
 * each stack. shouldTriggerBlindness rolls a chance that rises with the eye's damage fraction, but
 * during continuous use only after a grace period. exhaust applies a blind debt taken from an
 * escalating stage table. Once per second, a server player tick counts debt down for both assigned
 * eye slots. When no debt remains, it lowers the stage by one for every 12,000 ticks of healthy
 * time. Logout, death, or a disabled slot clears the recovery timestamp, so decay restarts instead
 * of counting that time.
 */
package net.quavivel.system;

import java.util.Locale;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.quavivel.item.DojutsuSlotInventory;
import net.quavivel.item.ItemSharingan;

@Mod.EventBusSubscriber(modid = "voidscythe")
public final class DojutsuFatigue {
    /**
     * Remaining blind ticks; lowered in steps of 20 by the once-per-second tick.
     */
    public static final String BLIND_DEBT_TICKS = "NYDODojutsuBlindDebtTicks";
    /**
     * Stage from 1 to 6 indexes the durations table; 0 or absent means no exhaustion history.
     */
    private static final String EXHAUSTION_STAGE = "NYDODojutsuExhaustionStage";
    /**
     * Game time when healthy recovery began; removing it pauses decay, because tickHealthyRecovery
     * then restarts the clock.
     */
    private static final String HEALTHY_RECOVERY_SINCE = "NYDODojutsuHealthyRecoverySince";
    private static final String LAST_CONTINUOUS_WEAR_TIME = "NYDODojutsuLastContinuousWearTime";
    private static final String CONTINUOUS_WEAR_TICKS = "NYDODojutsuContinuousWearTicks";
    /**
     * Stage durations are 45 s, 90 s, 3 min, 5 min, 7.5 min and 10 min.
     */
    private static final int[] EXHAUSTION_DURATIONS_TICKS = {900, 1_800, 3_600, 6_000, 9_000, 12_000};
    public static final int MAX_EXHAUSTION_DURATION_TICKS = 12_000;
    /**
     * Each full 12,000 ticks of uninterrupted healthy time removes one stage.
     */
    private static final int STAGE_DECAY_TICKS = MAX_EXHAUSTION_DURATION_TICKS;
    /**
     * Continuous use must build up 120 ticks before any blindness roll happens.
     */
    private static final int CONTINUOUS_USE_GRACE_TICKS = 120;
    /**
     * A gap of more than 12 ticks between continuous calls starts a new session.
     */
    private static final int CONTINUOUS_SESSION_GAP_TICKS = 12;
    /**
     * Below 72% of usable durability consumed, there is no risk at all.
     */
    private static final float RISK_START_EXPOSURE = 0.72F;
    private static final double MIN_ROLL_CHANCE = 0.00005D;
    private static final double MAX_ROLL_CHANCE = 0.002D;

    private DojutsuFatigue() {}

    public static boolean supports(ItemStack eye) {
        return eye != null && !eye.m_41619_() && eye.m_41720_() instanceof ItemSharingan.Base sharingan
                && sharingan.supportsTemporaryBlindnessFatigue(eye);
    }

    /**
     * Unsupported eyes always read 0, and a negative stored value also reads 0.
     */
    public static int remainingTicks(ItemStack eye) {
        return supports(eye) && eye.m_41782_() ? Math.max(0, eye.m_41783_().m_128451_(BLIND_DEBT_TICKS)) : 0;
    }

    public static boolean isTemporarilyBlind(ItemStack eye) {
        return remainingTicks(eye) > 0;
    }

    public static boolean isVisionBlocked(ItemStack eye) {
        return ItemSharingan.isBlinded(eye) || isTemporarilyBlind(eye);
    }

    public static void exhaust(ItemStack eye, LivingEntity owner) {
        // Permanently blinded eyes get no debt, so a stage does not escalate on top of blindness.
        if (!supports(eye) || ItemSharingan.isBlinded(eye)) {
            return;
        }
        var tag = eye.m_41784_();
        // Advances the stage by one and holds it at 6; for example, a fresh eye goes from 0 to 1,
        // which gives 900 ticks.
        int stage = Mth.m_14045_(tag.m_128451_(EXHAUSTION_STAGE) + 1, 1, EXHAUSTION_DURATIONS_TICKS.length);
        int duration = exhaustionDurationTicks(stage);
        tag.m_128405_(EXHAUSTION_STAGE, stage);
        // Taking the maximum means a new exhaustion never shortens a longer debt that is already
        // running.
        tag.m_128405_(BLIND_DEBT_TICKS, Math.max(remainingTicks(eye), duration));
        tag.m_128473_(HEALTHY_RECOVERY_SINCE);
        if (eye.m_41720_() instanceof ItemSharingan.Base sharingan && eye.m_41776_() > 0) {
            sharingan.forceDamage(eye, 0);
        }
        // Resets the continuous session so the grace period starts again after recovery.
        clearContinuousSession(eye);
        if (owner instanceof Player player) {
            player.m_5661_(Component.m_237110_("chattext.quavivel.dojutsu_fatigue.exhausted",
                    new Object[]{formatDuration(duration)}), true);
        }
    }

    public static int exhaustionDurationTicks(int stage) {
        // Clamped, so stage 0 or below reads as 900 ticks and anything above 6 reads as 12,000.
        int index = Mth.m_14045_(stage, 1, EXHAUSTION_DURATIONS_TICKS.length) - 1;
        return EXHAUSTION_DURATIONS_TICKS[index];
    }

    /**
     * Removes all fatigue keys without checking supports, so it works on any tagged stack.
     */
    public static void clearTemporaryDebt(ItemStack eye) {
        if (eye == null || eye.m_41619_() || !eye.m_41782_()) {
            return;
        }
        var tag = eye.m_41783_();
        tag.m_128473_(BLIND_DEBT_TICKS);
        tag.m_128473_(EXHAUSTION_STAGE);
        tag.m_128473_(HEALTHY_RECOVERY_SINCE);
        clearContinuousSession(eye);
    }

    public static void setTemporaryDebt(ItemStack eye, int ticks) {
        if (!supports(eye)) {
            return;
        }
        // A non-positive value clears the stage as well as the debt; positive values are capped at
        // 12,000.
        if (ticks <= 0) {
            clearTemporaryDebt(eye);
        } else {
            var tag = eye.m_41784_();
            tag.m_128405_(BLIND_DEBT_TICKS, Math.min(MAX_EXHAUSTION_DURATION_TICKS, ticks));
            tag.m_128473_(HEALTHY_RECOVERY_SINCE);
        }
    }

    public static boolean shouldTriggerBlindness(ItemStack eye, LivingEntity owner, int wearAmount,
            int exposureDamage, boolean continuousUse) {
        // Runs on the server side only, and needs positive wear and a max damage above 1 so the
        // exposure divisor stays positive.
        if (!supports(eye) || owner == null || owner.m_9236_().m_5776_() || wearAmount <= 0 || eye.m_41776_() <= 1) {
            return false;
        }
        // Any wear attempt pauses healthy recovery, even when the roll later fails.
        pauseStageRecovery(eye);
        if (continuousUse && !continuousGraceElapsed(eye, owner.m_9236_().m_46467_())) {
            return false;
        }
        // Exposure is damage over max damage minus one. Example: max 101 and damage 86 gives 0.86,
        // normalized 0.5, smooth 0.5, so the chance is 0.00005 + 0.25 × 0.00195 = 0.0005375 per
        // pulse.
        float exposure = Mth.m_14036_((float) exposureDamage / (eye.m_41776_() - 1), 0.0F, 1.0F);
        if (exposure <= RISK_START_EXPOSURE) {
            return false;
        }
        // Smoothstep the exposure above the risk threshold, then scale the roll chance per three wear points
        float normalized = (exposure - RISK_START_EXPOSURE) / (1.0F - RISK_START_EXPOSURE);
        float smooth = normalized * normalized * (3.0F - 2.0F * normalized);
        double perStandardPulse = Mth.m_14139_(smooth * smooth, MIN_ROLL_CHANCE, MAX_ROLL_CHANCE);
        // A wear of 6 gives 2 pulses and about 0.00107 total chance; a wear of 1 still counts as
        // one third of a pulse.
        double standardPulses = Math.max(1.0D / 3.0D, wearAmount / 3.0D);
        // Treats the pulses as independent rolls and combines them into one probability.
        double effectiveChance = 1.0D - Math.pow(1.0D - perStandardPulse, standardPulses);
        return owner.m_217043_().m_188500_() < effectiveChance;
    }

    private static void pauseStageRecovery(ItemStack eye) {
        if (eye.m_41782_() && eye.m_41783_().m_128441_(HEALTHY_RECOVERY_SINCE)) {
            eye.m_41783_().m_128473_(HEALTHY_RECOVERY_SINCE);
        }
    }

    /**
     * Sums tick gaps while calls arrive within 12 ticks of each other. For example, calls every 5
     * ticks reach 120 after 24 more calls. A larger gap or a clock that ran backwards resets the
     * sum to 0, and calls in the same tick add 1.
     */
    private static boolean continuousGraceElapsed(ItemStack eye, long gameTime) {
        var tag = eye.m_41784_();
        long last = tag.m_128454_(LAST_CONTINUOUS_WEAR_TIME);
        int elapsed = last > 0L && gameTime >= last && gameTime - last <= CONTINUOUS_SESSION_GAP_TICKS
                ? tag.m_128451_(CONTINUOUS_WEAR_TICKS) + (int) Math.max(1L, gameTime - last)
                : 0;
        tag.m_128356_(LAST_CONTINUOUS_WEAR_TIME, gameTime);
        // The stored value is capped at 120, so the check stays true for the rest of an unbroken
        // session.
        tag.m_128405_(CONTINUOUS_WEAR_TICKS, Math.min(CONTINUOUS_USE_GRACE_TICKS, elapsed));
        return elapsed >= CONTINUOUS_USE_GRACE_TICKS;
    }

    private static void clearContinuousSession(ItemStack eye) {
        if (eye == null || eye.m_41619_() || !eye.m_41782_()) {
            return;
        }
        eye.m_41783_().m_128473_(LAST_CONTINUOUS_WEAR_TIME);
        eye.m_41783_().m_128473_(CONTINUOUS_WEAR_TICKS);
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)
                || player.f_19797_ % 20 != 0) {
            return;
        }
        if (!DojutsuSlotInventory.hasInventoryData(player)) {
            return;
        }
        DojutsuSlotInventory.AssignedSlots slots = DojutsuSlotInventory.getAssignedSlots(player);
        int left = slots.left();
        int right = slots.right();
        // Dead or disabled wearers have their recovery paused instead of counting down.
        boolean active = player.m_6084_() && !player.m_21224_() && DojutsuSlotInventory.isEnabled(player);
        if (!active) {
            boolean changed = pauseOrSanitize(player, left);
            // Skips the second slot when both sides point to the same slot, so one eye is not
            // processed twice.
            if (right != left) {
                changed |= pauseOrSanitize(player, right);
            }
            if (changed) {
                syncEyes(player);
            }
            return;
        }
        boolean changed = tickDebt(player, left);
        if (right != left) {
            changed |= tickDebt(player, right);
        }
        if (changed) {
            syncEyes(player);
        }
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            pauseRecovery(player);
        }
    }

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            pauseRecovery(player);
        }
    }

    private static boolean tickDebt(ServerPlayer player, int slot) {
        if (slot < 0) {
            return false;
        }
        DojutsuSlotInventory.StackRef ref = DojutsuSlotInventory.getRef(player, slot);
        if (ref == null || ref.isEmpty()) {
            return false;
        }
        ItemStack eye = ref.get();
        if (!supports(eye)) {
            // Sharingan stacks that no longer support fatigue have any leftover keys stripped.
            return clearLegacyFatigueState(ref, eye);
        }
        int before = remainingTicks(eye);
        // Debt is frozen while the eye is permanently blinded.
        if (before > 0 && !ItemSharingan.isBlinded(eye)) {
            int after = Math.max(0, before - 20);
            // When debt reaches zero, the healthy-recovery clock starts and the wearer is told the
            // eye has recovered.
            if (after == 0) {
                eye.m_41784_().m_128473_(BLIND_DEBT_TICKS);
                eye.m_41784_().m_128356_(HEALTHY_RECOVERY_SINCE, player.m_9236_().m_46467_());
                player.m_5661_(Component.m_237115_("chattext.quavivel.dojutsu_fatigue.recovered"), true);
            } else {
                eye.m_41784_().m_128405_(BLIND_DEBT_TICKS, after);
            }
            ref.set(eye);
            ref.save();
            return true;
        }
        // Reached only with no active debt, or with a blinded eye.
        return tickHealthyRecovery(ref, eye, player.m_9236_().m_46467_());
    }

    private static boolean tickHealthyRecovery(DojutsuSlotInventory.StackRef ref, ItemStack eye, long gameTime) {
        if (!eye.m_41782_()) {
            return false;
        }
        var tag = eye.m_41783_();
        int stage = Mth.m_14045_(tag.m_128451_(EXHAUSTION_STAGE), 0, EXHAUSTION_DURATIONS_TICKS.length);
        if (stage <= 0) {
            if (tag.m_128441_(HEALTHY_RECOVERY_SINCE)) {
                tag.m_128473_(HEALTHY_RECOVERY_SINCE);
                ref.set(eye);
                ref.save();
                return true;
            }
            return false;
        }
        long since = tag.m_128454_(HEALTHY_RECOVERY_SINCE);
        // A missing timestamp, or one later than the current time, restarts the clock instead of
        // decaying.
        if (since <= 0L || gameTime < since) {
            tag.m_128356_(HEALTHY_RECOVERY_SINCE, gameTime);
            ref.set(eye);
            ref.save();
            return true;
        }
        long elapsedStages = (gameTime - since) / STAGE_DECAY_TICKS;
        if (elapsedStages <= 0L) {
            return false;
        }
        // Example: stage 3 started at T and checked at T+30,000 gives 2 elapsed stages, so the
        // stage becomes 1. The clock moves to T+24,000, keeping the 6,000-tick remainder.
        int after = Math.max(0, stage - (int) Math.min(stage, elapsedStages));
        if (after == 0) {
            tag.m_128473_(EXHAUSTION_STAGE);
            tag.m_128473_(HEALTHY_RECOVERY_SINCE);
        } else {
            tag.m_128405_(EXHAUSTION_STAGE, after);
            tag.m_128356_(HEALTHY_RECOVERY_SINCE, since + elapsedStages * STAGE_DECAY_TICKS);
        }
        ref.set(eye);
        ref.save();
        return true;
    }

    /**
     * Returns true only when a stack was actually changed, so callers sync only when needed.
     */
    private static boolean pauseOrSanitize(ServerPlayer player, int slot) {
        if (slot < 0) {
            return false;
        }
        DojutsuSlotInventory.StackRef ref = DojutsuSlotInventory.getRef(player, slot);
        if (ref == null || ref.isEmpty()) {
            return false;
        }
        ItemStack eye = ref.get();
        if (!supports(eye)) {
            return clearLegacyFatigueState(ref, eye);
        }
        if (eye.m_41782_() && eye.m_41783_().m_128441_(HEALTHY_RECOVERY_SINCE)) {
            eye.m_41783_().m_128473_(HEALTHY_RECOVERY_SINCE);
            ref.set(eye);
            ref.save();
            return true;
        }
        return false;
    }

    /**
     * Marks the data dirty but does not sync the client.
     */
    public static void pauseRecovery(ServerPlayer player) {
        if (!DojutsuSlotInventory.hasInventoryData(player)) {
            return;
        }
        DojutsuSlotInventory.AssignedSlots slots = DojutsuSlotInventory.getAssignedSlots(player);
        int left = slots.left();
        int right = slots.right();
        boolean changed = pauseOrSanitize(player, left);
        if (right != left) {
            changed |= pauseOrSanitize(player, right);
        }
        if (changed) {
            DojutsuSlotInventory.markDirty(player);
        }
    }

    /**
     * Sends the updated eye data to the owning player only.
     */
    private static void syncEyes(ServerPlayer player) {
        DojutsuSlotInventory.markDirty(player);
        DojutsuSlotInventory.syncOwnerOnly(player);
    }

    private static boolean clearLegacyFatigueState(DojutsuSlotInventory.StackRef ref, ItemStack eye) {
        if (!(eye.m_41720_() instanceof ItemSharingan.Base) || !eye.m_41782_()) {
            return false;
        }
        var tag = eye.m_41783_();
        // Checks all five keys first, so stacks without any fatigue keys are neither rewritten nor
        // saved.
        boolean changed = tag.m_128441_(BLIND_DEBT_TICKS) || tag.m_128441_(EXHAUSTION_STAGE)
                || tag.m_128441_(HEALTHY_RECOVERY_SINCE) || tag.m_128441_(LAST_CONTINUOUS_WEAR_TIME)
                || tag.m_128441_(CONTINUOUS_WEAR_TICKS);
        if (!changed) {
            return false;
        }
        tag.m_128473_(BLIND_DEBT_TICKS);
        tag.m_128473_(EXHAUSTION_STAGE);
        tag.m_128473_(HEALTHY_RECOVERY_SINCE);
        tag.m_128473_(LAST_CONTINUOUS_WEAR_TIME);
        tag.m_128473_(CONTINUOUS_WEAR_TICKS);
        ref.set(eye);
        ref.save();
        return true;
    }

    private static String formatDuration(int ticks) {
        // Rounds up to whole seconds with a minimum of 1; 900 ticks shows "0:45" and 12,000 ticks
        // shows "10:00".
        int seconds = Math.max(1, (ticks + 19) / 20);
        return String.format(Locale.ROOT, "%d:%02d", seconds / 60, seconds % 60);
    }
}
