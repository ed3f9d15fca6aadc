/*
 * Runs two helmet-based transformations through Forge event handlers, with all state kept in the
 * player's persistent data. With the MASTERED_ULTRA_INSTINCT helmet, dodge cancels incoming
 * attacks while stamina lasts and stamps LAST_DODGE, which tick checks before regenerating. With
 * the ULTRA_EGO helmet, hurt counts the hits a player takes and turns them into an outgoing damage
 * bonus. death and clone reset or carry these counters across respawns, and syncArmorBar copies
 * the current values onto the worn helmet's tag after each change.
 */
package com.sysalix.voidscythe.v6.system;

import com.sysalix.voidscythe.v6.registry.V6Items;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public final class TransformationSystem {
    /**
     * These keys are used both in the player's persistent data and in the helmet tag written by
     * syncArmorBar.
     */
    private static final String STAMINA = "V6MUIStamina";
    private static final String STAMINA_MAX = "V6MUIStaminaMax";
    private static final String LAST_DODGE = "V6MUILastDodge";
    private static final String EGO_HITS = "V6UltraEgoHits";
    private static final int BASE_STAMINA = 100;
    private static final int MAX_STAMINA = 10000;
    private static final int DODGE_COST = 10;
    private static final int MAX_EGO_HITS = 50;

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void dodge(LivingAttackEvent event) {
        // Only server-side players can dodge; any other entity takes the attack normally.
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        if (!wearing(player, V6Items.MASTERED_ULTRA_INSTINCT.get())) {
            return;
        }
        initialize(player);
        int stamina = player.getPersistentData().m_128451_(STAMINA);
        // Below the 10-point cost the attack lands, and a negative stored value is clamped back to
        // 0 so regeneration counts up from zero.
        if (stamina < DODGE_COST) {
            if (stamina < 0) {
                player.getPersistentData().m_128405_(STAMINA, 0);
            }
            return;
        }
        // Cancelling the attack event is what makes the dodge, and HIGHEST priority lets it act
        // before other listeners.
        event.setCanceled(true);
        // Every successful dodge raises the learned maximum by one
        int maximum = Math.min(MAX_STAMINA, maxStamina(player) + 1);
        // For example, 25 stamina with a maximum of 100 becomes 15 stamina with a maximum of 101.
        stamina -= DODGE_COST;
        player.getPersistentData().m_128405_(STAMINA, stamina);
        player.getPersistentData().m_128405_(STAMINA_MAX, maximum);
        // This game time blocks regeneration in tick for the next 60 ticks.
        player.getPersistentData().m_128356_(LAST_DODGE, player.m_9236_().m_46467_());
        player.m_5661_(Component.m_237113_("Ultra Instinct dodge  •  Stamina "
                + stamina + "/" + maximum), true);
        ServerLevel level = player.m_284548_();
        level.m_8767_(ParticleTypes.f_123810_, player.m_20185_(), player.m_20186_() + 1.0D,
                player.m_20189_(), 18, 0.45D, 0.7D, 0.45D, 0.04D);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_11852_, SoundSource.PLAYERS, 0.7F, 1.8F);
        syncArmorBar(player);
    }

    @SubscribeEvent(priority = EventPriority.LOW)
    public static void hurt(LivingHurtEvent event) {
        // A player wearing ULTRA_EGO deals 10% more damage per stored hit, and hitting oneself is
        // excluded; 7 hits turn 10 damage into 17, and the 50-hit cap limits the result to six
        // times the base.
        if (event.getSource().m_7639_() instanceof ServerPlayer attacker
                && attacker != event.getEntity()
                && wearing(attacker, V6Items.ULTRA_EGO.get())) {
            int hits = Math.min(MAX_EGO_HITS, attacker.getPersistentData().m_128451_(EGO_HITS));
            event.setAmount(event.getAmount() * (1.0F + hits * 0.10F));
        }
        // Every hurt taken while wearing ULTRA_EGO adds one hit, up to 50, which feeds the attack
        // bonus above.
        if (event.getEntity() instanceof ServerPlayer defender
                && wearing(defender, V6Items.ULTRA_EGO.get())) {
            int hits = Math.min(MAX_EGO_HITS, defender.getPersistentData().m_128451_(EGO_HITS) + 1);
            defender.getPersistentData().m_128405_(EGO_HITS, hits);
            defender.m_5661_(Component.m_237113_("Ultra Ego power  •  +"
                    + (hits * 10) + "% attack damage"), true);
            defender.m_284548_().m_8767_(ParticleTypes.f_123799_, defender.m_20185_(),
                    defender.m_20186_() + 1.0D, defender.m_20189_(), 12, 0.35D, 0.65D, 0.35D, 0.03D);
            syncArmorBar(defender);
        }
    }

    @SubscribeEvent
    public static void tick(TickEvent.PlayerTickEvent event) {
        // Work happens once per tick, in the END phase, on the server only.
        if (event.phase != TickEvent.Phase.END || event.player.m_9236_().f_46443_
                || !(event.player instanceof ServerPlayer player)) {
            return;
        }
        // Every server player gets the stamina keys here, with or without the helmet, so the
        // values already exist when the helmet is first put on.
        initialize(player);
        // Regenerate stamina once 60 ticks have passed since the last dodge
        if (player.f_19797_ % 10 == 0
                && player.m_9236_().m_46467_() - player.getPersistentData().m_128454_(LAST_DODGE) >= 60L) {
            // One point comes back every 10 ticks, up to the learned maximum; refilling from 0 to
            // 100 takes 1000 ticks.
            int stamina = player.getPersistentData().m_128451_(STAMINA);
            int maximum = maxStamina(player);
            if (stamina < maximum) {
                player.getPersistentData().m_128405_(STAMINA, Math.min(maximum, stamina + 1));
            }
        }
        // The helmet tag is refreshed on the same 10-tick rhythm even when nothing else changed,
        // so it keeps up with regeneration.
        if (player.f_19797_ % 10 == 0) {
            syncArmorBar(player);
        }
        ItemStack helmet = player.m_6844_(EquipmentSlot.HEAD);
        // The transformation helmets never take durability damage
        if (helmet.m_150930_(V6Items.MASTERED_ULTRA_INSTINCT.get())
                || helmet.m_150930_(V6Items.ULTRA_EGO.get())) {
            helmet.m_41721_(0);
        }
        // Auras spawn only on even values of f_19797_, which halves the particle rate.
        if ((player.f_19797_ & 1) == 0) {
            if (helmet.m_150930_(V6Items.MASTERED_ULTRA_INSTINCT.get())) {
                spawnMuiAura(player);
            } else if (helmet.m_150930_(V6Items.ULTRA_EGO.get())) {
                spawnUltraEgoAura(player);
            }
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void death(LivingDeathEvent event) {
        // Any player's death clears the hit count, so the damage bonus never carries over; LOWEST
        // priority runs this after the other listeners.
        if (event.getEntity() instanceof Player player) {
            player.getPersistentData().m_128405_(EGO_HITS, 0);
        }
    }

    @SubscribeEvent
    public static void clone(PlayerEvent.Clone event) {
        // The learned maximum survives every clone, with a floor of 100 when the original has none
        // stored.
        int learnedMaximum = Math.max(BASE_STAMINA,
                event.getOriginal().getPersistentData().m_128451_(STAMINA_MAX));
        event.getEntity().getPersistentData().m_128405_(STAMINA_MAX, learnedMaximum);
        // After a death the new body starts with full stamina and no hits; otherwise the current
        // stamina and hits are copied over unchanged.
        if (event.isWasDeath()) {
            event.getEntity().getPersistentData().m_128405_(STAMINA, learnedMaximum);
            event.getEntity().getPersistentData().m_128405_(EGO_HITS, 0);
        } else {
            event.getEntity().getPersistentData().m_128405_(STAMINA,
                    event.getOriginal().getPersistentData().m_128451_(STAMINA));
            event.getEntity().getPersistentData().m_128405_(EGO_HITS,
                    event.getOriginal().getPersistentData().m_128451_(EGO_HITS));
        }
    }

    private static void initialize(ServerPlayer player) {
        // The check looks only at STAMINA_MAX, so a player who already has a maximum keeps their
        // current stamina.
        if (!player.getPersistentData().m_128441_(STAMINA_MAX)) {
            player.getPersistentData().m_128405_(STAMINA_MAX, BASE_STAMINA);
            player.getPersistentData().m_128405_(STAMINA, BASE_STAMINA);
        }
    }

    private static int maxStamina(Player player) {
        // A missing or lower stored maximum is raised to the 100 base.
        return Math.max(BASE_STAMINA, player.getPersistentData().m_128451_(STAMINA_MAX));
    }

    private static boolean wearing(Player player, Item item) {
        // Only the head slot counts, so the same item held or carried elsewhere grants nothing.
        return player.m_6844_(EquipmentSlot.HEAD).m_150930_(item);
    }

    // Mirrors the player's values onto the helmet tag so the armor bar can show them
    private static void syncArmorBar(ServerPlayer player) {
        ItemStack helmet = player.m_6844_(EquipmentSlot.HEAD);
        // Only the helmet being worn is written, so a helmet that has been taken off keeps the
        // last values it received.
        if (helmet.m_150930_(V6Items.MASTERED_ULTRA_INSTINCT.get())) {
            helmet.m_41784_().m_128405_(STAMINA,
                    player.getPersistentData().m_128451_(STAMINA));
            helmet.m_41784_().m_128405_(STAMINA_MAX, maxStamina(player));
        } else if (helmet.m_150930_(V6Items.ULTRA_EGO.get())) {
            helmet.m_41784_().m_128405_(EGO_HITS,
                    player.getPersistentData().m_128451_(EGO_HITS));
        }
    }

    private static void spawnMuiAura(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        level.m_8767_(ParticleTypes.f_123810_, player.m_20185_(), player.m_20186_() + 1.0D,
                player.m_20189_(), 2, 0.42D, 0.78D, 0.42D, 0.012D);
        level.m_8767_(ParticleTypes.f_175830_, player.m_20185_(), player.m_20186_() + 0.95D,
                player.m_20189_(), 1, 0.48D, 0.72D, 0.48D, 0.025D);
        // Multiples of 6 are always even, so this extra burst fires on one call in three.
        if (player.f_19797_ % 6 == 0) {
            level.m_8767_(ParticleTypes.f_123796_, player.m_20185_(), player.m_20186_() + 0.15D,
                    player.m_20189_(), 2, 0.35D, 0.08D, 0.35D, 0.018D);
        }
    }

    private static void spawnUltraEgoAura(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        int hits = Math.min(MAX_EGO_HITS, player.getPersistentData().m_128451_(EGO_HITS));
        // One more particle is added per 15 hits: 0 hits give 2, 15 give 3, and 50 give 5.
        int intensity = 2 + hits / 15;
        level.m_8767_(ParticleTypes.f_123799_, player.m_20185_(), player.m_20186_() + 0.9D,
                player.m_20189_(), intensity, 0.46D, 0.8D, 0.46D, 0.018D);
        level.m_8767_(ParticleTypes.f_123789_, player.m_20185_(), player.m_20186_() + 1.0D,
                player.m_20189_(), 1, 0.4D, 0.7D, 0.4D, 0.015D);
        if (player.f_19797_ % 6 == 0) {
            level.m_8767_(ParticleTypes.f_123771_, player.m_20185_(), player.m_20186_() + 1.1D,
                    player.m_20189_(), 2, 0.5D, 0.75D, 0.5D, 0.02D);
        }
    }

    private TransformationSystem() {
    }
}
