/*
 * Tracks a per-player combo counter on the server, keyed by UUID in one static map that every
 * method shares. The Forge hurt event adds a point for each damaging hit by a player carrying a
 * ComboWeapon item, and reaching MAX_COMBO starts the Awakened State. Each END server tick counts
 * down the awakened timer and the decay delay, bleeds combo away, and drops idle entries. The
 * public query methods derive damage, cooldown, chance and hitbox values from the current combo
 * and the awakened status.
 */
package com.sysalix.voidscythe.item;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

@Mod.EventBusSubscriber(modid = "voidscythe", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ComboSystem {
    /**
     * Upper bound that add enforces; decay stops at zero, so for non-negative amounts the stored
     * combo stays within 0..100.
     */
    public static final int MAX_COMBO = 100;
    /**
     * Grace period after each gain before decay starts. Decay begins on the 81st tick after the
     * last gain and then takes one point every 7 ticks.
     */
    private static final int DECAY_DELAY_TICKS = 80;
    /**
     * Awakened timer length, also used as the duration of the three effects that awaken applies,
     * so both run for the same 600 ticks.
     */
    private static final int AWAKENED_TICKS = 600;
    private static final DustParticleOptions BLACK = new DustParticleOptions(new Vector3f(0.01F, 0.0F, 0.0F), 1.25F);
    private static final DustParticleOptions CRIMSON = new DustParticleOptions(new Vector3f(0.85F, 0.0F, 0.03F), 1.35F);
    private static final Map<UUID, ComboData> COMBOS = new HashMap<>();

    private ComboSystem() {
    }

    public static int combo(ServerPlayer player) {
        return data(player).combo;
    }

    public static boolean awakened(ServerPlayer player) {
        return data(player).awakenedTicks > 0;
    }

    /**
     * Bonuses stack: combo 60 while awakened gives 1.0 + 0.10 + 0.15 + 0.35 = 1.60, and combo 9
     * while not awakened stays at 1.0.
     */
    public static float damageMultiplier(ServerPlayer player) {
        int combo = combo(player);
        float multiplier = 1.0F;
        if (combo >= 10) {
            multiplier += 0.10F;
        }
        if (combo >= 50) {
            multiplier += 0.15F;
        }
        if (awakened(player)) {
            multiplier += 0.35F;
        }
        return multiplier;
    }

    /**
     * Reductions multiply and round at each step, then a floor of 10 applies. Base 100 at combo 30
     * gives round(82.0) = 82, and awakened gives round(59.04) = 59. Base 10 at combo 25 gives 8,
     * which is raised to 10.
     */
    public static int cooldown(ServerPlayer player, int baseTicks) {
        int combo = combo(player);
        int reduced = baseTicks;
        if (combo >= 25) {
            reduced = Math.round(reduced * 0.82F);
        }
        if (awakened(player)) {
            reduced = Math.round(reduced * 0.72F);
        }
        return Math.max(10, reduced);
    }

    /**
     * The awakened status overrides combo and gives 0.50; otherwise the chance is 0.25 from combo
     * 50 up and 0.15 below.
     */
    public static float blackFlashChance(ServerPlayer player) {
        if (awakened(player)) {
            return 0.50F;
        }
        return combo(player) >= 50 ? 0.25F : 0.15F;
    }

    public static double hitboxBonus(ServerPlayer player) {
        return awakened(player) ? 0.9D : 0.0D;
    }

    public static boolean hasLargeDivergentBurst(ServerPlayer player) {
        return combo(player) >= 75 || awakened(player);
    }

    /**
     * Each gain resets the decay grace period. Awakening fires only when this call crosses from
     * below MAX_COMBO to the cap: 98 + 5 clamps to 100 and awakens, while adding at 100 only
     * refreshes the delay.
     */
    public static void add(ServerPlayer player, int amount) {
        ComboData data = data(player);
        int old = data.combo;
        data.combo = Math.min(MAX_COMBO, data.combo + amount);
        data.decayDelay = DECAY_DELAY_TICKS;
        if (old < MAX_COMBO && data.combo >= MAX_COMBO) {
            awaken(player, data);
        }
    }

    /**
     * Nothing is shown at combo 0. The awakened suffix rounds seconds up by integer division plus
     * one: 600 ticks shows 31s and 19 ticks shows 1s.
     */
    public static void show(ServerPlayer player) {
        ComboData data = data(player);
        if (data.combo <= 0) {
            return;
        }
        String suffix = data.awakenedTicks > 0 ? "  Awakened " + ((data.awakenedTicks / 20) + 1) + "s" : "";
        player.m_5661_(Component.m_237113_("Combo " + data.combo + suffix)
                .m_130940_(data.awakenedTicks > 0 ? ChatFormatting.RED : ChatFormatting.DARK_RED), true);
    }

    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        // Canceled or non-positive damage earns no combo, and hits on oneself are excluded below.
        if (event.isCanceled() || event.getAmount() <= 0.0F) {
            return;
        }
        Entity source = event.getSource().m_7639_();
        if (source instanceof ServerPlayer player && event.getEntity() != player && isComboWeapon(player)) {
            add(player, 1);
        }
    }

    /**
     * Runs once per server tick, in the END phase. An entry with zero combo and no awakened time
     * is removed here. data() recreates it on the next access, so even a read-only query re-adds
     * an entry until the next tick.
     */
    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        Iterator<Map.Entry<UUID, ComboData>> iterator = COMBOS.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, ComboData> entry = iterator.next();
            ComboData data = entry.getValue();
            if (data.awakenedTicks > 0) {
                data.awakenedTicks--;
            }
            if (data.decayDelay > 0) {
                data.decayDelay--;
            } else if (data.combo > 0) {
                data.combo--;
                // The 6-tick reset plus the tick that decrements gives one point lost per 7 ticks
                // once decay has begun.
                data.decayDelay = 6;
            }
            if (data.combo <= 0 && data.awakenedTicks <= 0) {
                iterator.remove();
            }
        }
    }

    /**
     * Sets the timer and applies three effects for the same 600 ticks, with amplifiers 3, 3 and 2,
     * then shows the text. Only when the player's level is a ServerLevel does it spawn 120 and 140
     * dust particles plus 3 of a third kind around the player.
     */
    private static void awaken(ServerPlayer player, ComboData data) {
        data.awakenedTicks = AWAKENED_TICKS;
        player.m_7292_(new MobEffectInstance(MobEffects.f_19600_, AWAKENED_TICKS, 3, true, false, true));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19596_, AWAKENED_TICKS, 3, true, false, true));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, AWAKENED_TICKS, 2, true, false, true));
        player.m_5661_(Component.m_237113_("Awakened State")
                .m_130944_(ChatFormatting.DARK_RED, ChatFormatting.BOLD), true);
        if (player.m_9236_() instanceof ServerLevel level) {
            level.m_8767_(BLACK, player.m_20185_(), player.m_20186_() + 1.0D, player.m_20189_(), 120, 0.9D, 1.2D, 0.9D, 0.12D);
            level.m_8767_(CRIMSON, player.m_20185_(), player.m_20186_() + 1.0D, player.m_20189_(), 140, 1.0D, 1.2D, 1.0D, 0.16D);
            level.m_8767_(ParticleTypes.f_123813_, player.m_20185_(), player.m_20186_() + 0.8D, player.m_20189_(), 3, 0.25D, 0.20D, 0.25D, 0.0D);
        }
    }

    /**
     * True when the item of either of the two checked stacks implements the ComboWeapon marker
     * interface.
     */
    private static boolean isComboWeapon(ServerPlayer player) {
        return player.m_21205_().m_41720_() instanceof ComboWeapon
                || player.m_21206_().m_41720_() instanceof ComboWeapon;
    }

    /**
     * Lazily creates a zeroed entry, so any query about a player without data yields combo 0 and
     * not awakened.
     */
    private static ComboData data(ServerPlayer player) {
        return COMBOS.computeIfAbsent(player.m_20148_(), id -> new ComboData());
    }

    /**
     * Marker with no methods; an item class opts into combo gain by implementing it.
     */
    public interface ComboWeapon {
    }

    private static final class ComboData {
        private int combo;
        private int decayDelay;
        private int awakenedTicks;
    }
}
