/*
 * Tracks, per player UUID, the game time until which legendary ability items are blocked. suppress
 * records that time, keeping the later of two, and applies status effects. onRightClickItem
 * cancels right-clicks with any LegendaryAbilityItem while the time has not passed. Expired
 * entries are removed both lazily in isSuppressed and by a sweep at the end of each server tick.
 */
package com.sysalix.voidscythe.item;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "voidscythe", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class TechniqueSuppressionSystem {
    /**
     * Values are absolute game times in ticks, not durations. The map lives only in memory and is
     * not shared across threads.
     */
    private static final Map<UUID, Long> SUPPRESSED_UNTIL = new HashMap<>();

    private TechniqueSuppressionSystem() {
    }

    public static void suppress(LivingEntity target, int ticks) {
        // Non-positive durations and targets that are not server players are ignored.
        if (ticks <= 0 || !(target instanceof ServerPlayer player)) return;

        long until = player.m_284548_().m_46467_() + ticks;
        // Merging with max means a shorter suppression never cuts a longer one. For example, an
        // existing 500 and a new 300 keep 500.
        SUPPRESSED_UNTIL.merge(player.m_20148_(), until, Math::max);

        player.m_7292_(new MobEffectInstance(MobEffects.f_19613_, ticks, 1, false, true, true));
        // The first effect lasts the full duration at amplifier 1, while the second is capped at
        // 80 ticks.
        player.m_7292_(new MobEffectInstance(MobEffects.f_19597_, Math.min(ticks, 80), 0, false, true, true));
        player.m_5661_(Component.m_237113_("Technique output suppressed").m_130940_(ChatFormatting.GOLD), true);
    }

    public static boolean isSuppressed(ServerPlayer player) {
        Long until = SUPPRESSED_UNTIL.get(player.m_20148_());
        if (until == null) return false;
        // An expiry equal to the current time already counts as ended and is removed on the spot.
        if (until <= player.m_284548_().m_46467_()) {
            SUPPRESSED_UNTIL.remove(player.m_20148_());
            return false;
        }
        return true;
    }

    public static int remainingTicks(ServerPlayer player) {
        Long until = SUPPRESSED_UNTIL.get(player.m_20148_());
        if (until == null) return 0;
        // Returns 0 once the time has passed, even if the entry has not been swept yet.
        return (int) Math.max(0L, until - player.m_284548_().m_46467_());
    }

    @SubscribeEvent
    public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        if (event.getLevel().m_5776_() || !(event.getEntity() instanceof ServerPlayer player)) return;
        // Only items implementing LegendaryAbilityItem are blocked; all other items pass.
        if (!(event.getItemStack().m_41720_() instanceof LegendaryAbilityItem)) return;
        if (!isSuppressed(player)) return;

        event.setCanceled(true);
        // Cancelling with FAIL stops the item's own use handler from running.
        event.setCancellationResult(InteractionResult.FAIL);
        player.m_5661_(Component.m_237113_("Jacob's Ladder is suppressing your technique").m_130940_(ChatFormatting.YELLOW), true);
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // The sweep runs once per tick in the END phase and skips an empty map.
        if (event.phase != TickEvent.Phase.END || SUPPRESSED_UNTIL.isEmpty()) return;
        long now = event.getServer().m_129783_().m_46467_();
        Iterator<Map.Entry<UUID, Long>> iterator = SUPPRESSED_UNTIL.entrySet().iterator();
        while (iterator.hasNext()) {
            // Removing through the iterator avoids a concurrent-modification error while walking
            // the map.
            if (iterator.next().getValue() <= now) iterator.remove();
        }
    }
}
