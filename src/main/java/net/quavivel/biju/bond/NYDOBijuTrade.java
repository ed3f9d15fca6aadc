/*
 * Handles a player's request to borrow power from their biju. It blocks requests for unstable bond
 * states, enforces a cooldown, counts requests in a rolling window that can add abuse stacks, then
 * rolls a success chance. Success grants chakra and timed effects, while failure applies a
 * backlash, and every outcome sends chat feedback and a HUD packet. All state lives in the
 * player's persistent NBT under the keys below, which copy carries from one player object to
 * another. Abuse stacks lower both the roll chance and the granted power, and they decay by one
 * each time a request window expires.
 */
package net.quavivel.biju.bond;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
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
import net.quavivel.item.ItemBijuCloak;
import net.quavivel.network.BijuTradeHudMessage;
import net.quavivel.network.QuavivelNetwork;

public final class NYDOBijuTrade {

    /**
     * COOLDOWN_UNTIL and REQUEST_WINDOW_UNTIL hold absolute world game times in ticks; the other
     * keys hold counters.
     */
    private static final String COOLDOWN_UNTIL = "NYDOBijuTradeCooldownUntil";
    private static final String SUCCESS_COUNT = "NYDOBijuTradeSuccessCount";
    private static final String FAIL_COUNT = "NYDOBijuTradeFailCount";
    private static final String REQUEST_WINDOW_UNTIL = "NYDOBijuTradeRequestWindowUntil";
    private static final String REQUEST_COUNT = "NYDOBijuTradeRequestCount";
    private static final String ABUSE_STACKS = "NYDOBijuTradeAbuseStacks";

    /**
     * 20 * 60 * 80 = 96000 ticks, which is 80 minutes at the 20 ticks per second used by the
     * seconds conversions below.
     */
    private static final long REQUEST_WINDOW_TICKS = 20L * 60L * 80L;
    /**
     * Requests in one window beyond this count add an abuse stack; the higher threshold applies
     * once stage-2 cloak XP reaches 3600.
     */
    private static final int BASE_ABUSE_THRESHOLD = 7;
    private static final int MASTERED_ABUSE_THRESHOLD = 10;
    /**
     * A ninja level of 5000 or more gives the full ninja scale of 1.0.
     */
    private static final double NINJA_SCALE_CAP = 5000.0D;
    private static final double TRADE_NINJA_POWER_CAP = 0.35D;

    private NYDOBijuTrade() {
    }

    /**
     * Returns false only for a null player, no biju manager, or a tail count outside 1..9; every
     * other path returns true after sending feedback, including the blocked and cooldown cases.
     */
    public static boolean tryAskPower(ServerPlayer player) {
        if (player == null) {
            return false;
        }
        EntityBijuManager<?> manager = EntityBijuManager.getBijuManagerFrom(player);
        if (manager == null || manager.getTails() <= 0 || manager.getTails() >= 10) {
            return false;
        }
        if (NYDOBijuFinalBond.isActive(player) || NYDOBijuBond.isRageActiveFor(player)) {
            player.m_5661_(Component.m_237115_("chattext.quavivel.biju_bond.trade.blocked_unstable"), true);
            // Status 3 marks a blocked request; no data is read or written first, so a blocked ask
            // neither starts a cooldown nor counts as a request.
            sendHud(player, manager, 3, 84, 0, 0, 0, 0, 0, 0, 0, 0);
            return true;
        }

        NYDOBijuBondProgress.refresh(player, manager);
        CompoundTag data = player.getPersistentData();
        long time = now(player);
        // The window is normalized before the counts are read, so the cooldown HUD shows the live
        // window rather than an expired one.
        normalizeRequestWindow(data, time);
        double currentChance = finalSuccessChance(manager, data);
        int threshold = abuseThreshold(manager);
        int currentRequests = data.m_128451_(REQUEST_COUNT);
        int abuseStacks = Math.max(0, data.m_128451_(ABUSE_STACKS));
        long cooldown = data.m_128454_(COOLDOWN_UNTIL);
        // The cooldown check comes before recordRequest, so asking again while on cooldown does
        // not count toward abuse. With 50 ticks left it shows 2 seconds, and anything under 20
        // ticks still shows 1.
        if (cooldown > time) {
            int remainingSeconds = (int) Math.max(1L, (cooldown - time) / 20L);
            player.m_5661_(Component.m_237110_("chattext.quavivel.biju_bond.trade.cooldown", remainingSeconds), true);
            sendHud(player, manager, 2, 90, 0, 0, remainingSeconds, percent(currentChance), currentRequests, threshold, abuseStacks, powerPenaltyPercent(abuseStacks));
            return true;
        }

        int requestCount = recordRequest(data, time);
        threshold = abuseThreshold(manager);
        // With the base threshold of 7, the eighth request in a window adds a stack, and so does
        // every later one, up to the cap of 5 stacks.
        if (requestCount > threshold) {
            data.m_128405_(ABUSE_STACKS, Math.min(5, data.m_128451_(ABUSE_STACKS) + 1));
            abuseStacks = data.m_128451_(ABUSE_STACKS);
            player.m_5661_(Component.m_237115_("chattext.quavivel.biju_bond.trade.abuse"), true);
            NYDOBijuDialogue.say(player, manager.getTails(), "dialogue.quavivel.biju.trade.abuse", 72, 3);
        }
        // Recomputed after a possible new stack, so this roll already carries this request's
        // penalty.
        double chance = finalSuccessChance(manager, data);

        // The cooldown starts on every roll, whether it succeeds or fails.
        data.m_128356_(COOLDOWN_UNTIL, time + ModServerConfig.BIJU_BOND_TRADE_COOLDOWN_TICKS.get());
        int cooldownSeconds = Math.max(1, ModServerConfig.BIJU_BOND_TRADE_COOLDOWN_TICKS.get() / 20);
        int powerPenalty = powerPenaltyPercent(data.m_128451_(ABUSE_STACKS));
        // A roll at or below the chance succeeds; finalSuccessChance keeps the chance between 0.02
        // and 0.95.
        if (player.m_217043_().m_188500_() <= chance) {
            data.m_128405_(SUCCESS_COUNT, data.m_128451_(SUCCESS_COUNT) + 1);
            int activeTicks = tradeActiveTicks(player);
            double chakraGranted = grantBorrowedPower(player, manager, data.m_128451_(ABUSE_STACKS), activeTicks);
            player.m_5661_(Component.m_237115_("chattext.quavivel.biju_bond.trade.success"), true);
            // The HUD stays up for at least 190 ticks, or 20 ticks longer than the effects when
            // they last longer than that.
            sendHud(player, manager, 0, Math.max(190, activeTicks + 20), activeTicks, (int) Math.round(chakraGranted), cooldownSeconds, percent(chance), requestCount, threshold, data.m_128451_(ABUSE_STACKS), powerPenalty);
            NYDOBijuDialogue.say(player, manager.getTails(), "dialogue.quavivel.biju.trade.success", 78, 4);
        } else {
            data.m_128405_(FAIL_COUNT, data.m_128451_(FAIL_COUNT) + 1);
            backlash(player, manager);
            player.m_5661_(Component.m_237115_("chattext.quavivel.biju_bond.trade.failed"), true);
            sendHud(player, manager, 1, 110, 0, 0, cooldownSeconds, percent(chance), requestCount, threshold, data.m_128451_(ABUSE_STACKS), powerPenalty);
            NYDOBijuDialogue.say(player, manager.getTails(), "dialogue.quavivel.biju.trade.failed", 78, 4);
        }
        return true;
    }

    /**
     * Copies only the keys present on the old player; keys missing there keep whatever the new
     * player already has.
     */
    public static void copy(Player oldPlayer, Player newPlayer) {
        if (oldPlayer == null || newPlayer == null) {
            return;
        }
        CompoundTag src = oldPlayer.getPersistentData();
        CompoundTag dst = newPlayer.getPersistentData();
        if (src.m_128441_(COOLDOWN_UNTIL)) {
            dst.m_128356_(COOLDOWN_UNTIL, src.m_128454_(COOLDOWN_UNTIL));
        }
        if (src.m_128441_(SUCCESS_COUNT)) {
            dst.m_128405_(SUCCESS_COUNT, src.m_128451_(SUCCESS_COUNT));
        }
        if (src.m_128441_(FAIL_COUNT)) {
            dst.m_128405_(FAIL_COUNT, src.m_128451_(FAIL_COUNT));
        }
        if (src.m_128441_(REQUEST_WINDOW_UNTIL)) {
            dst.m_128356_(REQUEST_WINDOW_UNTIL, src.m_128454_(REQUEST_WINDOW_UNTIL));
        }
        if (src.m_128441_(REQUEST_COUNT)) {
            dst.m_128405_(REQUEST_COUNT, src.m_128451_(REQUEST_COUNT));
        }
        if (src.m_128441_(ABUSE_STACKS)) {
            dst.m_128405_(ABUSE_STACKS, src.m_128451_(ABUSE_STACKS));
        }
    }

    /**
     * Chance tier by cloak XP: stage 2 at 3600 takes precedence over stage 1 at 1600, and shorter
     * arrays fall through to the base chance.
     */
    private static double successChance(EntityBijuManager<?> manager) {
        int[] xp = manager.getCloakXPs();
        if (xp.length > 1 && xp[1] >= 3600) {
            return ModServerConfig.BIJU_BOND_TRADE_P2_CHANCE.get();
        }
        if (xp.length > 0 && xp[0] >= 1600) {
            return ModServerConfig.BIJU_BOND_TRADE_P1_CHANCE.get();
        }
        return ModServerConfig.BIJU_BOND_TRADE_BASE_CHANCE.get();
    }

    /**
     * A 0.5 base chance with 2 abuse stacks becomes 0.5 * 0.64 = 0.32.
     */
    private static double finalSuccessChance(EntityBijuManager<?> manager, CompoundTag data) {
        return Math.max(0.02D, Math.min(0.95D, successChance(manager) * abuseChanceMultiplier(data)));
    }

    /**
     * Once the stored window end has passed, a new 96000-tick window starts, the request count
     * resets and one abuse stack decays, so stacks fall by at most one per window.
     */
    private static void normalizeRequestWindow(CompoundTag data, long time) {
        if (time > data.m_128454_(REQUEST_WINDOW_UNTIL)) {
            data.m_128356_(REQUEST_WINDOW_UNTIL, time + REQUEST_WINDOW_TICKS);
            data.m_128405_(REQUEST_COUNT, 0);
            if (data.m_128451_(ABUSE_STACKS) > 0) {
                data.m_128405_(ABUSE_STACKS, data.m_128451_(ABUSE_STACKS) - 1);
            }
        }
    }

    /**
     * The repeated normalize does nothing when tryAskPower has already normalized at the same game
     * time.
     */
    private static int recordRequest(CompoundTag data, long time) {
        normalizeRequestWindow(data, time);
        int count = data.m_128451_(REQUEST_COUNT) + 1;
        data.m_128405_(REQUEST_COUNT, count);
        return count;
    }

    private static int abuseThreshold(EntityBijuManager<?> manager) {
        int[] xp = manager.getCloakXPs();
        return xp.length > 1 && xp[1] >= 3600 ? MASTERED_ABUSE_THRESHOLD : BASE_ABUSE_THRESHOLD;
    }

    private static double abuseChanceMultiplier(CompoundTag data) {
        int stacks = Math.max(0, data.m_128451_(ABUSE_STACKS));
        // The multiplier is 0.8 raised to the stack count; at the 5-stack cap it is about 0.33.
        return Math.max(0.02D, Math.pow(0.80D, stacks));
    }

    /**
     * Each stack removes 10% of the granted power, down to half at 5 stacks; powerPenaltyPercent
     * reports the same cut as a percentage for the HUD.
     */
    private static double abusePowerMultiplier(int stacks) {
        return Math.max(0.50D, 1.0D - Math.max(0, stacks) * 0.10D);
    }

    private static int powerPenaltyPercent(int stacks) {
        return Math.max(0, Math.min(50, Math.max(0, stacks) * 10));
    }

    /**
     * Clamps to 0..1 before rounding, so 0.327 becomes 33.
     */
    private static int percent(double value) {
        return (int) Math.round(Math.max(0.0D, Math.min(1.0D, value)) * 100.0D);
    }

    /**
     * The grant is a share of max chakra scaled by tails and ninja scale, raised to a flat floor,
     * held under a cap, then cut by abuse. With 9 tails, max 1000 and ninja 0.5, raw is 1000 *
     * 0.268 * 1.175 ≈ 314.9, cap is 290 and floor is min(290, 495) = 290, giving 290 before the
     * abuse multiplier.
     */
    private static double grantBorrowedPower(ServerPlayer player, EntityBijuManager<?> manager, int abuseStacks, int activeTicks) {
        int tails = Math.max(1, manager.getTails());
        double maxChakra = Math.max(100.0D, Chakra.pathway(player).getMax());
        double ninja = ninjaScale(player);
        double basePercent = 0.16D + Math.min(9, tails) * 0.012D;
        double capPercent = 0.28D + ninja * 0.02D;
        double raw = maxChakra * basePercent * (1.0D + ninja * 0.35D);
        double cap = maxChakra * capPercent;
        double floor = Math.min(cap, 180.0D + tails * 35.0D);
        double chakraGranted = Math.min(cap, Math.max(raw, floor)) * abusePowerMultiplier(abuseStacks);
        // The granted amount is passed to consume as a negative value.
        Chakra.pathway(player).consume(-chakraGranted, true);

        // With 9 tails and ninja 0.5 this gives 4 + 3 + 2 = 9, capped at 10. Speed rises to
        // amplifier 2 only at ninja scale 0.75 or more.
        int strength = Math.min(10, 4 + tails / 3 + (int) Math.round(ninja * 3.0D));
        int speed = Math.min(2, 1 + (ninja >= 0.75D ? 1 : 0));
        // Resistance amplifier is 1 only when hasDefeatedBiju holds for this tail count.
        int resistance = NYDOBijuBondProgress.hasDefeatedBiju(player, tails) ? 1 : 0;
        player.m_7292_(new MobEffectInstance(ModEffects.CHAKRA_ENHANCED_STRENGTH.get(), activeTicks, strength, false, false));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19596_, activeTicks, speed, false, false));
        // Resistance ends 40 ticks before the other effects, but it never lasts less than 80
        // ticks.
        player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, Math.max(80, activeTicks - 40), resistance, false, false));

        // Two-tailed biju get a different aura color from every other tail count.
        ItemBijuCloak.spawnCloakAura(player, tails == 2 ? 0xCC2A85FF : 0xDDE84818);
        Particles.spawnParticle(player.m_9236_(), Particles.Types.SMOKE, player.m_20185_(), player.m_20186_() + 0.9D, player.m_20189_(), 70, 0.3D, 0.5D, 0.3D, 0.0D, 0.06D, 0.0D, new int[]{tails == 2 ? 0xCC2A85FF : 0xDDE84818, 12, 6, 220, player.m_19879_(), 0, -1});
        return chakraGranted;
    }

    /**
     * The failure penalty is two short fixed-length effects of 90 and 60 ticks plus smoke,
     * regardless of abuse stacks.
     */
    private static void backlash(ServerPlayer player, EntityBijuManager<?> manager) {
        int tails = Math.max(1, manager.getTails());
        player.m_7292_(new MobEffectInstance(MobEffects.f_19604_, 90, 0, false, false));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 60, 0, false, false));
        Particles.spawnParticle(player.m_9236_(), Particles.Types.SMOKE, player.m_20185_(), player.m_20186_() + 0.9D, player.m_20189_(), 45, 0.3D, 0.45D, 0.3D, 0.0D, 0.04D, 0.0D, new int[]{tails == 2 ? 0xAA2A75FF : 0xAAD23A1A, 12, 7, 180, player.m_19879_(), 0, -1});
    }

    /**
     * 160 ticks plus up to 80 more from ninja scale, so a scale of 0.5 gives 200 ticks.
     */
    private static int tradeActiveTicks(Player player) {
        return 160 + (int) Math.round(80.0D * ninjaScale(player));
    }

    /**
     * Ninja level is divided by 5000 and clamped to 0..1, so level 2500 gives 0.5.
     */
    private static double ninjaScale(Player player) {
        if (player == null) {
            return 0.0D;
        }
        return Math.max(0.0D, Math.min(1.0D, PlayerTracker.getNinjaLevel(player) / NINJA_SCALE_CAP));
    }

    /**
     * Status values passed in this class are 0 success, 1 failure, 2 cooldown and 3 blocked. The
     * message takes chakraGranted as its last argument, and tails falls back to 1 when manager is
     * null.
     */
    private static void sendHud(ServerPlayer player, EntityBijuManager<?> manager, int status, int displayTicks, int activeTicks, int chakraGranted, int cooldownSeconds, int chancePercent, int requests, int threshold, int strain, int powerPenaltyPercent) {
        int tails = manager != null ? Math.max(1, manager.getTails()) : 1;
        QuavivelNetwork.PACKET_HANDLER.send(PacketDistributor.PLAYER.with(() -> player), new BijuTradeHudMessage(status, tails, displayTicks, activeTicks, cooldownSeconds, chancePercent, requests, threshold, strain, powerPenaltyPercent, chakraGranted));
    }

    /**
     * Returns the world game time in ticks, the clock that every stored deadline uses.
     */
    private static long now(Entity entity) {
        return entity.m_9236_().m_46467_();
    }
}
