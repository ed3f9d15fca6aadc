/*
 * Turns combat damage into battle XP for players, both for taking hits and for dealing them.
 * onDamage resolves who is responsible for a hit. A defending player gets an amount that shrinks
 * as their battle XP grows, and an attacking player gets an amount based on how threatening the
 * target is and how much of its health the hit removed. Every award passes through a per-player
 * 20-tick budget kept in persistent data, with separate keys for offense and defense. A single
 * shared pulse key limits how often the training log call fires.
 */
package net.quavivel.progression;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.quavivel.ModConfig;
import net.quavivel.PlayerTracker;
import net.quavivel.ai.NYDOAIThreatSources;
import net.quavivel.procedure.ProcedureUtils;

public final class NinjaXpProgression {
    /**
     * Window length in ticks, used both for the XP budget and for the training-pulse cooldown.
     */
    static final int WINDOW_TICKS = 20;
    static final double BASE_WINDOW_CAP = 60.0;
    static final String OFFENSE_WINDOW_TICK = "quavivel:ninja_xp_offense_window_tick";
    static final String OFFENSE_WINDOW_AWARDED = "quavivel:ninja_xp_offense_window_awarded";
    static final String DEFENSE_WINDOW_TICK = "quavivel:ninja_xp_defense_window_tick";
    static final String DEFENSE_WINDOW_AWARDED = "quavivel:ninja_xp_defense_window_awarded";
    static final String TRAINING_PULSE_TICK = "quavivel:ninja_xp_training_pulse_tick";

    private NinjaXpProgression() {
    }

    public static void onDamage(LivingDamageEvent event) {
        LivingEntity target = event.getEntity();
        if (target.m_9236_().m_5776_()) return;

        float amount = event.getAmount();
        if (amount <= 0.0F || !Float.isFinite(amount)) return;

        LivingEntity responsible = NYDOAIThreatSources.resolve(event.getSource());
        // Hits with no resolvable responsible entity, and self-inflicted damage, give nothing.
        if (responsible == null || responsible == target) return;

        // Defense XP is given only for hits below m_21223_(). With battle XP 16, a 6-damage hit
        // gives 6 / sqrt(sqrt(16)) = 6 / 2 = 3, while any player under 1 battle XP gets a flat 1
        // whatever the damage.
        if (target instanceof ServerPlayer defender && amount < defender.m_21223_()) {
            double battleXp = PlayerTracker.getBattleXp(defender);
            double raw = battleXp < 1.0D ? 1.0D : amount / Math.sqrt(Math.sqrt(battleXp));
            award(defender, raw, DEFENSE_WINDOW_TICK, DEFENSE_WINDOW_AWARDED, BASE_WINDOW_CAP);
        }

        if (responsible instanceof ServerPlayer attacker && isValidTrainingTarget(attacker, target)) {
            // A negative config multiplier is clamped to 0, which makes raw 0, and the award is
            // then dropped. The offense cap scales with the same multiplier, so at 2.0 a window
            // allows up to 120.
            double multiplier = Math.max(0.0D, ModConfig.NINJAXP_MULTIPLIER);
            double raw = offensiveReward(target, amount) * multiplier;
            award(attacker, raw, OFFENSE_WINDOW_TICK, OFFENSE_WINDOW_AWARDED, BASE_WINDOW_CAP * multiplier);
        }
    }

    static double offensiveReward(LivingEntity target, float damage) {
        double maxHealth = Math.max(1.0D, target.m_21233_());
        double attackDamage = Math.max(0.0D, ProcedureUtils.getModifiedAttackDamage(target));
        double armor = Math.max(0.0D, ProcedureUtils.getArmorValue(target));
        // The factor is 1 when the target lacks the checked effect; otherwise it is the effect's
        // amplifier + 2, capped at 6. Amplifier 0 gives 2, and amplifier 4 or more gives 6.
        int resistance = target.m_21023_(MobEffects.f_19606_)
                ? Math.min(target.m_21124_(MobEffects.f_19606_).m_19564_() + 2, 6)
                : 1;
        // Example: max health 20, attack damage 5, armor 3 and factor 1 give sqrt(20 * 5 * 2 * 1)
        // ≈ 14.14. A 10-damage hit covers half of that health, so the reward is about 7.07. A
        // target with 0 attack damage always yields 0.
        double threat = Math.sqrt(maxHealth * attackDamage * Math.sqrt(armor + 1.0D) * resistance);
        double contribution = Math.min(Math.max(0.0D, damage) / maxHealth, 1.0D);
        // Each hit is capped at the base cap before the caller applies the multiplier. NaN and
        // non-positive results fall to 0.
        double reward = Math.min(threat * contribution, BASE_WINDOW_CAP);
        return Double.isFinite(reward) && reward > 0.0D ? reward : 0.0D;
    }

    private static boolean isValidTrainingTarget(ServerPlayer attacker, LivingEntity target) {
        // Only players and mobs count. Targets are rejected if they fail m_6084_(), if m_213877_()
        // or m_20147_() is true, if m_7307_ links them to the attacker in either direction, or if
        // their owner id equals the attacker's.
        if (!(target instanceof Player) && !(target instanceof Mob)) return false;
        if (!target.m_6084_() || target.m_213877_() || target.m_20147_()) return false;
        if (target.m_7307_(attacker) || attacker.m_7307_(target)) return false;
        if (target instanceof TamableAnimal tame && attacker.m_20148_().equals(tame.m_21805_())) return false;
        if (target instanceof OwnableEntity ownable && attacker.m_20148_().equals(ownable.m_21805_())) return false;
        return true;
    }

    private static void award(
            ServerPlayer player,
            double raw,
            String startKey,
            String awardedKey,
            double cap
    ) {
        // Players without the ninja achievement get nothing, and their window budget stays
        // untouched because this check runs before the budget is consumed.
        if (!PlayerTracker.hasNinjaAchievement(player)) return;
        double accepted = consumeWindowBudget(player, raw, startKey, awardedKey, cap);
        // The negated comparison also rejects a NaN result.
        if (!(accepted > 0.0D)) return;
        PlayerTracker.addCombatBattleXp(player, accepted);
        // Offense and defense share the pulse key, so the log call fires at most once per 20 ticks
        // for each player, however many awards land.
        if (consumeTrainingPulse(player)) PlayerTracker.logCombatTrainingXp(player);
    }

    static double consumeWindowBudget(
            ServerPlayer player,
            double requested,
            String startKey,
            String awardedKey,
            double cap
    ) {
        if (!(requested > 0.0D) || !Double.isFinite(requested) || !(cap > 0.0D) || !Double.isFinite(cap)) {
            return 0.0D;
        }
        CompoundTag data = player.getPersistentData();
        long now = player.m_9236_().m_46467_();
        long started = data.m_128454_(startKey);
        // A new window opens when no start tick is stored, when the current tick is earlier than
        // the stored start, or once 20 or more ticks have passed. Opening a window resets the
        // awarded total to 0.
        if (!data.m_128441_(startKey) || now < started || now - started >= WINDOW_TICKS) {
            started = now;
            data.m_128356_(startKey, now);
            data.m_128347_(awardedKey, 0.0D);
        }
        double awarded = Math.max(0.0D, data.m_128459_(awardedKey));
        double accepted = boundedAward(requested, awarded, cap);
        // The stored total never exceeds this call's cap.
        if (accepted > 0.0D) data.m_128347_(awardedKey, Math.min(cap, awarded + accepted));
        return accepted;
    }

    static double boundedAward(double requested, double alreadyAwarded, double cap) {
        if (!(requested > 0.0D) || !Double.isFinite(requested) || !(cap > 0.0D) || !Double.isFinite(cap)) {
            return 0.0D;
        }
        // A non-finite stored total counts as the full cap, which leaves no room. Example:
        // requested 25, already 50 and cap 60 give min(25, 10) = 10.
        double awarded = Double.isFinite(alreadyAwarded) ? Math.max(0.0D, alreadyAwarded) : cap;
        return Math.min(requested, Math.max(0.0D, cap - awarded));
    }

    private static boolean consumeTrainingPulse(ServerPlayer player) {
        CompoundTag data = player.getPersistentData();
        long now = player.m_9236_().m_46467_();
        long previous = data.m_128454_(TRAINING_PULSE_TICK);
        // Returns false while a pulse was recorded less than 20 ticks ago. A current tick earlier
        // than the stored one starts a fresh pulse instead of blocking.
        if (data.m_128441_(TRAINING_PULSE_TICK) && now >= previous && now - previous < WINDOW_TICKS) {
            return false;
        }
        data.m_128356_(TRAINING_PULSE_TICK, now);
        return true;
    }
}
