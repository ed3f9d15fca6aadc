/*
 * Runs a timed final biju bond for a player, with all of its runtime state kept as keys in the
 * player's persistent data. tryActivate checks the biju, cooldown, rage and unlock state, charges
 * chakra, then stores the end time, start time and tail count. tick runs each server tick: it
 * refreshes effects, drains chakra every 20 ticks and ends the bond through finish when time or
 * chakra runs out. The damage multipliers and the HUD figures all derive from the per-tail
 * profile, the player's ninja level and, at nine tails, the Kurama aspect.
 */
package net.quavivel.biju.bond;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.network.PacketDistributor;
import net.quavivel.Chakra;
import net.quavivel.ModServerConfig;
import net.quavivel.Particles;
import net.quavivel.PlayerTracker;
import net.quavivel.entity.EntityBijuManager;
import net.quavivel.init.ModEffects;
import net.quavivel.init.ModSounds;
import net.quavivel.item.ItemBijuCloak;
import net.quavivel.network.BijuFinalBondHudMessage;
import net.quavivel.network.QuavivelNetwork;

public final class NYDOBijuFinalBond {
    /**
     * ACTIVE_UNTIL holds now() plus the configured duration, and COOLDOWN_UNTIL holds the time
     * before which tryActivate refuses; both compare against now().
     */
    private static final String ACTIVE_UNTIL = "NYDOBijuFinalBondUntil";
    private static final String COOLDOWN_UNTIL = "NYDOBijuFinalBondCooldownUntil";
    private static final String TAILS = "NYDOBijuFinalBondTails";
    private static final String STARTED = "NYDOBijuFinalBondStarted";
    /**
     * A ninja level at or above this value gives the full ninja scale of 1.0.
     */
    private static final double NINJA_SCALE_CAP = 5000.0;
    private static final double FINAL_NINJA_POWER_CAP = 0.65;
    private static final double FINAL_NINJA_DRAIN_CAP = 0.25;

    private NYDOBijuFinalBond() {
    }

    public static boolean isActive(Player player) {
        return player != null && player.getPersistentData().m_128454_(ACTIVE_UNTIL) > now(player);
    }

    /**
     * Unlike isActive, this does not compare ACTIVE_UNTIL with now(), so it stays true after
     * expiry until clear runs; tick depends on that to reach finish.
     */
    public static boolean hasRuntimeState(Player player) {
        return player != null && player.getPersistentData().m_128441_(ACTIVE_UNTIL);
    }

    public static long activeUntil(Player player) {
        return player == null ? 0L : player.getPersistentData().m_128454_(ACTIVE_UNTIL);
    }

    public static int activeTails(Player player) {
        return player == null ? 0 : player.getPersistentData().m_128451_(TAILS);
    }

    /**
     * Applies the same readiness checks as tryActivate, but without refreshing progress and
     * without the cooldown, rage and chakra checks.
     */
    public static boolean isActivationCandidate(ServerPlayer player) {
        if (player == null) {
            return false;
        }
        EntityBijuManager<?> manager = EntityBijuManager.getBijuManagerFrom(player);
        return manager != null
                && manager.getTails() > 0
                && manager.getTails() < 10
                && manager.getCloakLevel() >= 2
                && player.getPersistentData().m_128471_("NYDOBijuBondPhase2_4800_Xp")
                && NYDOBijuBondProgress.hasDefeatedBiju(player, manager.getTails())
                && NYDOBijuBond.hasUnlockedForm(player, manager.getTails(), 3);
    }

    /**
     * Returns false only when there is no biju with 1 to 9 tails; every other refusal, and
     * success, returns true after a chat message and a HUD packet. HUD status 4 marks a refusal
     * and 1 marks cooldown.
     */
    public static boolean tryActivate(ServerPlayer player) {
        if (player == null) {
            return false;
        }

        EntityBijuManager<?> manager = EntityBijuManager.getBijuManagerFrom(player);
        if (manager == null || manager.getTails() <= 0 || manager.getTails() >= 10) {
            player.m_5661_(Component.m_237115_("chattext.quavivel.biju_bond.final.no_biju"), true);
            sendHud(player, manager, 4, 82, 0, 0, 0, 0);
            return false;
        }

        // Progress is refreshed before the readiness checks read it.
        NYDOBijuBondProgress.refresh(player, manager);
        CompoundTag data = player.getPersistentData();
        long now = now(player);
        long cooldownUntil = data.m_128454_(COOLDOWN_UNTIL);
        if (cooldownUntil > now) {
            // Remaining ticks become whole seconds with a floor of 1: 30 ticks left gives 1, and
            // 10 ticks left gives 0, which is raised to 1.
            int seconds = (int) Math.max(1L, (cooldownUntil - now) / 20L);
            player.m_5661_(Component.m_237110_("chattext.quavivel.biju_bond.final.cooldown", seconds), true);
            sendHud(player, manager, 1, 95, 0, seconds,
                    finalPowerPercent(player, manager.getTails()), finalDrainPerSecond(player, manager.getTails()));
            return true;
        }

        if (NYDOBijuBond.isRageActiveFor(player)) {
            player.m_5661_(Component.m_237115_("chattext.quavivel.biju_bond.final.rage_blocked"), true);
            sendHud(player, manager, 4, 82, 0, 0,
                    finalPowerPercent(player, manager.getTails()), finalDrainPerSecond(player, manager.getTails()));
            return true;
        }

        if (!(manager.getCloakLevel() >= 2
                && data.m_128471_("NYDOBijuBondPhase2_4800_Xp")
                && NYDOBijuBondProgress.hasDefeatedBiju(player, manager.getTails())
                && NYDOBijuBond.hasUnlockedForm(player, manager.getTails(), 3))) {
            player.m_5661_(Component.m_237115_("chattext.quavivel.biju_bond.final.not_ready"), true);
            sendHud(player, manager, 4, 82, 0, 0,
                    finalPowerPercent(player, manager.getTails()), finalDrainPerSecond(player, manager.getTails()));
            return true;
        }

        // Chakra is charged only after every other check passes, so a refused activation costs
        // nothing; a cost of zero or less skips the consume call.
        double activationCost = activationCost(player, manager.getTails());
        if (activationCost > 0.0 && !Chakra.pathway(player).consume(activationCost)) {
            player.m_5661_(Component.m_237115_("chattext.quavivel.biju_bond.final.no_chakra"), true);
            sendHud(player, manager, 4, 82, 0, 0,
                    finalPowerPercent(player, manager.getTails()), finalDrainPerSecond(player, manager.getTails()));
            return true;
        }

        int duration = ModServerConfig.BIJU_BOND_FINAL_DURATION_TICKS.get();
        data.m_128356_(ACTIVE_UNTIL, now + duration);
        data.m_128356_(STARTED, now);
        // Tails are stored here because tick, profile and the damage multipliers read the stored
        // count rather than the manager.
        data.m_128405_(TAILS, manager.getTails());
        player.m_5661_(Component.m_237115_("chattext.quavivel.biju_bond.final.started"), true);
        player.m_9236_().m_5594_(null, player.m_20183_(), ModSounds.BIJU_BOND_SPAWN.get(), SoundSource.PLAYERS, 1.0F, 1.12F);
        emit(player, 100);
        sendHud(player, manager, 0, duration, duration, 0,
                finalPowerPercent(player, manager.getTails()), finalDrainPerSecond(player, manager.getTails()));
        NYDOBijuBond.syncVisualState(player);
        return true;
    }

    /**
     * Expects one call per tick; work is gated on f_19797_ being a multiple of 5, 10 or 20.
     */
    public static void tick(ServerPlayer player) {
        if (!hasRuntimeState(player)) {
            return;
        }
        CompoundTag data = player.getPersistentData();
        long now = now(player);
        // Expiry is checked before anything else, so an ended bond gets no further effects or
        // drain.
        if (now >= data.m_128454_(ACTIVE_UNTIL)) {
            finish(player, true, Component.m_237115_("chattext.quavivel.biju_bond.final.ended"), 2);
            return;
        }

        int tails = Math.max(1, data.m_128451_(TAILS));
        if (player.f_19797_ % 5 == 0) {
            ItemBijuCloak.spawnCloakAura(player, finalColor(player));
        }
        if (player.f_19797_ % 10 == 0) {
            emit(player, 8);
        }

        if (player.f_19797_ % 20 == 0) {
            NYDOBijuFinalBondProfile profile = profile(player);
            double drain = finalDrainPerSecond(player, tails);
            // The integer drain from finalDrainPerSecond is charged once per 20 ticks; if consume
            // fails, the bond collapses with HUD status 3 and a cooldown.
            if (drain > 0.0 && !Chakra.pathway(player).consume(drain)) {
                finish(player, true, Component.m_237115_("chattext.quavivel.biju_bond.final.collapsed"), 3);
                return;
            }

            int strength = scaledStrength(player, profile);
            int speed = scaledSpeed(player, profile);
            int resistance = isKuramaAspect(player, "yin") ? 3 : 2;
            // The effects last 25 ticks and are refreshed every 20, so they overlap by 5 and do
            // not lapse between refreshes.
            player.m_7292_(new MobEffectInstance(ModEffects.CHAKRA_ENHANCED_STRENGTH.get(),
                    25, strength, false, false));
            player.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 25, speed, false, false));
            player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 25, resistance, false, false));
            player.m_7292_(new MobEffectInstance(MobEffects.f_19607_, 25, 1, false, false));
            if (isKuramaAspect(player, "yin")) {
                player.m_7292_(new MobEffectInstance(MobEffects.f_19617_, 45, 1, false, false));
            } else if (isKuramaAspect(player, "yang")) {
                player.m_7292_(new MobEffectInstance(MobEffects.f_19598_, 25, 1, false, false));
            }
        }
    }

    /**
     * Only the part of the profile bonus above 1.0 scales with ninja level. At 9 tails the base is
     * 1.35 and at ninja level 2500 the scale is 0.5, giving 1.35 + 0.35 × 0.65 × 0.5 ≈ 1.464; the
     * yang aspect adds 0.10 to make ≈ 1.564. The result is capped at 1.75.
     */
    public static float outgoingDamageMultiplier(Player player) {
        if (!isActive(player)) {
            return 1.0F;
        }
        float base = profile(player).outgoingDamage();
        double ninja = ninjaScale(player);
        float scaled = (float) (base + Math.max(0.0F, base - 1.0F) * FINAL_NINJA_POWER_CAP * ninja);
        if (isKuramaAspect(player, "yang")) {
            scaled += 0.10F;
        }
        return Math.min(1.75F, scaled);
    }

    /**
     * Example at 9 tails: 0.64 minus 0.06 at full ninja scale gives 0.58, and yin subtracts 0.10
     * to make 0.48. The result never drops below 0.42.
     */
    public static float incomingDamageMultiplier(Player player) {
        if (!isActive(player)) {
            return 1.0F;
        }
        float multiplier = profile(player).incomingDamage();
        multiplier -= (float) (0.06 * ninjaScale(player));
        if (isKuramaAspect(player, "yin")) {
            multiplier -= 0.10F;
        }
        return Math.max(0.42F, multiplier);
    }

    /**
     * Carries the cooldown from old to alive. If the old bond had not yet expired, the cooldown on
     * alive is pushed to at least now(alive) plus the configured cooldown, so losing the player
     * while active cannot skip it. The runtime keys on alive are then cleared, so the bond never
     * continues.
     */
    public static void copy(Player old, Player alive) {
        if (old == null || alive == null) {
            return;
        }
        CompoundTag from = old.getPersistentData();
        CompoundTag to = alive.getPersistentData();
        if (from.m_128441_(COOLDOWN_UNTIL)) {
            to.m_128356_(COOLDOWN_UNTIL, from.m_128454_(COOLDOWN_UNTIL));
        }
        if (from.m_128454_(ACTIVE_UNTIL) > now(old)) {
            to.m_128356_(COOLDOWN_UNTIL, Math.max(to.m_128454_(COOLDOWN_UNTIL),
                    now(alive) + ModServerConfig.BIJU_BOND_FINAL_COOLDOWN_TICKS.get()));
        }
        clear(alive);
    }

    /**
     * Leaves COOLDOWN_UNTIL untouched, so clearing the bond never resets its cooldown.
     */
    public static void clear(Player player) {
        if (player == null) {
            return;
        }
        CompoundTag data = player.getPersistentData();
        data.m_128473_(ACTIVE_UNTIL);
        data.m_128473_(TAILS);
        data.m_128473_(STARTED);
    }

    public static void interrupt(ServerPlayer player) {
        if (player != null && hasRuntimeState(player)) {
            finish(player, true, Component.m_237115_("chattext.quavivel.biju_bond.final.interrupted"), 3);
        }
    }

    /**
     * Tails and the manager are read before clear removes TAILS, because the HUD power and drain
     * figures still need the tail count afterwards.
     */
    private static void finish(ServerPlayer player, boolean cooldown, Component message, int hudStatus) {
        CompoundTag data = player.getPersistentData();
        int tails = Math.max(1, data.m_128451_(TAILS));
        EntityBijuManager<?> manager = EntityBijuManager.getBijuManagerFrom(player);
        clear(player);
        int cooldownSeconds = 0;
        if (cooldown) {
            long cooldownUntil = now(player) + ModServerConfig.BIJU_BOND_FINAL_COOLDOWN_TICKS.get();
            data.m_128356_(COOLDOWN_UNTIL, cooldownUntil);
            // Converts the configured ticks into seconds for the HUD, with a floor of 1.
            cooldownSeconds = Math.max(1, ModServerConfig.BIJU_BOND_FINAL_COOLDOWN_TICKS.get() / 20);
        }
        player.m_5661_(message, true);
        player.m_9236_().m_5594_(null, player.m_20183_(), ModSounds.BIJU_BOND_DESPAWN.get(),
                SoundSource.PLAYERS, 0.8F, 1.18F);
        emit(player, 45);
        sendHud(player, manager, hudStatus, 95, 0, cooldownSeconds, finalPowerPercent(player, tails),
                finalDrainPerSecond(player, tails));
        NYDOBijuBond.syncVisualState(player);
    }

    /**
     * count sets the particle amount: 100 at start, 8 every 10 ticks while active, and 45 at
     * finish.
     */
    private static void emit(ServerPlayer player, int count) {
        Particles.spawnParticle(player.m_9236_(), Particles.Types.SMOKE,
                player.m_20185_(), player.m_20186_() + 0.9, player.m_20189_(),
                count, 0.45, 0.7, 0.45, 0.0, 0.06, 0.0,
                new int[]{finalColor(player), 12, 7, 240, player.m_19879_(), 0, -1});
    }

    /**
     * The Kurama aspect colours apply only when the stored tail count is 9; otherwise the
     * profile's aura colour is used.
     */
    private static int finalColor(Player player) {
        if (isKuramaAspect(player, "yin")) {
            return -420455902;
        }
        if (isKuramaAspect(player, "yang")) {
            return -419456984;
        }
        return NYDOBijuFinalBondProfile.forTails(Math.max(1, activeTails(player))).auraColor();
    }

    private static NYDOBijuFinalBondProfile profile(Player player) {
        return NYDOBijuFinalBondProfile.forTails(Math.max(1, activeTails(player)));
    }

    /**
     * Reads the stored TAILS. The overload below takes an explicit count instead, for use before
     * activation has stored TAILS, as activationCost does.
     */
    private static boolean isKuramaAspect(Player player, String aspect) {
        return activeTails(player) == 9 && aspect.equals(NYDOBijuBondProgress.getKuramaAspect(player));
    }

    private static double aspectDrainMultiplier(Player player) {
        return aspectDrainMultiplier(player, activeTails(player));
    }

    private static double aspectDrainMultiplier(Player player, int tails) {
        return isKuramaAspect(player, tails, "yin") ? 0.78
                : isKuramaAspect(player, tails, "yang") ? 1.16 : 1.0;
    }

    private static boolean isKuramaAspect(Player player, int tails, String aspect) {
        return tails == 9 && aspect.equals(NYDOBijuBondProgress.getKuramaAspect(player));
    }

    private static double finalPowerScale(Player player) {
        return 1.0 + FINAL_NINJA_POWER_CAP * ninjaScale(player);
    }

    private static double ninjaScale(Player player) {
        if (player == null) {
            return 0.0;
        }
        // Divides ninja level by 5000 and clamps the result to the range 0 to 1; level 2500 gives
        // 0.5, and level 7500 gives 1.0.
        return Math.max(0.0, Math.min(1.0, PlayerTracker.getNinjaLevel(player) / NINJA_SCALE_CAP));
    }

    /**
     * The ninja bonus is rounded, so it ranges from 0 to 3. Example: profile strength 22, full
     * scale (+3) and yang (+2) make 27, which is capped at 26.
     */
    private static int scaledStrength(Player player, NYDOBijuFinalBondProfile profile) {
        int bonus = (int) Math.round(3.0 * ninjaScale(player));
        if (isKuramaAspect(player, "yang")) {
            bonus += 2;
        }
        return Math.min(26, profile.strength() + bonus);
    }

    private static int scaledSpeed(Player player, NYDOBijuFinalBondProfile profile) {
        // The speed bonus from ninja level is all-or-nothing at a scale of 0.70, which is ninja
        // level 3500.
        int bonus = ninjaScale(player) >= 0.70 ? 1 : 0;
        if (isKuramaAspect(player, "yang")) {
            bonus += 1;
        }
        return Math.min(7, profile.speed() + bonus);
    }

    /**
     * Uses the same factors as finalDrainPerSecond, but starts from the configured activation cost
     * and is not rounded.
     */
    private static double activationCost(Player player, int tails) {
        return ModServerConfig.BIJU_BOND_FINAL_ACTIVATION_COST.get()
                * NYDOBijuFinalBondProfile.forTails(tails).chakraDrainMultiplier()
                * (1.0 + FINAL_NINJA_DRAIN_CAP * ninjaScale(player))
                * aspectDrainMultiplier(player, tails);
    }

    /**
     * Reports the bonus above 1.0 as a percentage: 1.464 becomes 46.
     */
    private static int finalPowerPercent(Player player, int tails) {
        float outgoing = outgoingDamageMultiplierFor(player, tails);
        return Math.round(Math.max(0.0F, outgoing - 1.0F) * 100.0F);
    }

    /**
     * Follows the same formula as outgoingDamageMultiplier, but takes an explicit tail count and
     * does not require an active bond, so refusal and cooldown HUD packets can still show figures.
     */
    private static float outgoingDamageMultiplierFor(Player player, int tails) {
        float base = NYDOBijuFinalBondProfile.forTails(tails).outgoingDamage();
        double ninja = ninjaScale(player);
        float scaled = (float) (base + Math.max(0.0F, base - 1.0F) * FINAL_NINJA_POWER_CAP * ninja);
        if (tails == 9 && "yang".equals(NYDOBijuBondProgress.getKuramaAspect(player))) {
            scaled += 0.10F;
        }
        return Math.min(1.75F, scaled);
    }

    /**
     * Example with a configured cost of 10, 9 tails, full ninja scale and yang: 10 × 1.15 × 1.25 ×
     * 1.16 = 16.675, which rounds to 17 per second.
     */
    private static int finalDrainPerSecond(Player player, int tails) {
        double drain = ModServerConfig.BIJU_BOND_FINAL_CHAKRA_COST_PER_SECOND.get()
                * NYDOBijuFinalBondProfile.forTails(tails).chakraDrainMultiplier()
                * (1.0 + FINAL_NINJA_DRAIN_CAP * ninjaScale(player))
                * aspectDrainMultiplier(player, tails);
        return (int) Math.round(Math.max(0.0, drain));
    }

    private static void sendHud(ServerPlayer player, EntityBijuManager<?> manager, int status, int displayTicks,
                                int activeTicks, int cooldownSeconds, int powerPercent, int drainPerSecond) {
        // The manager's tail count is preferred, with the stored TAILS as fallback, and the result
        // is floored at 1; for any count other than 9 the aspect is sent as "balanced".
        int resolvedTails = manager != null ? Math.max(1, manager.getTails()) : Math.max(1, activeTails(player));
        String aspect = resolvedTails == 9 ? NYDOBijuBondProgress.getKuramaAspect(player) : "balanced";
        QuavivelNetwork.PACKET_HANDLER.send(PacketDistributor.PLAYER.with(() -> player),
                new BijuFinalBondHudMessage(status, resolvedTails, aspect, displayTicks, activeTicks, cooldownSeconds,
                        powerPercent, drainPerSecond));
    }

    private static long now(Entity entity) {
        return entity.m_9236_().m_46467_();
    }
}
