/*
 * Gives an offhand item that applies effects on every inventory tick, grows stronger when an
 * Excalibur is in the main hand, and scales the holder's incoming damage through a Forge
 * hurt-event listener. A server-side right-click, when LegendaryAccess allows it and no cooldown
 * is running, stores an expiry game time in the player's persistent data under ACTIVE_TAG.
 * onLivingHurt compares that stored time with the current game time to decide whether the barrier
 * is active. Cooldowns are held by AbilityCooldowns, keyed by the stack and the ABILITY name.
 */
package com.sysalix.voidscythe.item;

import com.sysalix.voidscythe.access.LegendaryAccess;
import com.sysalix.voidscythe.registry.ModItems;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "voidscythe", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class AvalonItem extends Item implements LegendaryAbilityItem {

    /**
     * Persistent-data key holding the game time in ticks until which the barrier counts as active;
     * it is only compared and never cleared, so an old value simply reads as expired.
     */
    private static final String ACTIVE_TAG = "VoidScytheAvalonActiveUntil";
    /**
     * Cooldown name passed to AbilityCooldowns; isOnCooldown and start must use the same string to
     * see the same cooldown.
     */
    private static final String ABILITY = "Avalon Barrier";

    public AvalonItem(Properties properties) {
        super(properties.m_41487_(1).m_41486_().m_41497_(Rarity.EPIC));
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // Returns before any ability logic when level.f_46443_ is set, so usePrimary is reached
        // only with a ServerPlayer.
        if (level.f_46443_) return InteractionResultHolder.m_19090_(stack);
        if (player instanceof ServerPlayer serverPlayer && LegendaryAccess.isAllowed(serverPlayer)) {
            // usePrimary's boolean picks m_19096_ on success or m_19100_ when it refuses, for
            // example while the cooldown runs.
            return usePrimary(serverPlayer, hand, stack) ? InteractionResultHolder.m_19096_(stack) : InteractionResultHolder.m_19100_(stack);
        }
        return InteractionResultHolder.m_19100_(stack);
    }

    @Override
    public boolean usePrimary(ServerPlayer player, InteractionHand hand, ItemStack stack) {
        // A running cooldown rejects the use before anything is written, so the expiry tag and
        // effects are only ever set together with a fresh cooldown.
        if (AbilityCooldowns.isOnCooldown(player, stack, ABILITY)) return false;

        // Expiry is the current game time plus 160 ticks, matching the 160-tick effects below; at
        // time 1000 the barrier counts as active while onLivingHurt sees a time below 1160.
        player.getPersistentData().m_128356_(ACTIVE_TAG, player.m_284548_().m_46467_() + 160L);
        player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 160, 4, true, true, true));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 160, 3, true, true, true));
        // 15 * 60 = 900 is passed as the cooldown length, in whatever unit AbilityCooldowns uses.
        AbilityCooldowns.start(player, stack, ABILITY, 15 * 60);

        player.m_284548_().m_8767_(ParticleTypes.f_123810_, player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(), 60, 0.75, 0.9, 0.75, 0.08);
        player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_11736_, SoundSource.PLAYERS, 1.0F, 1.35F);
        player.m_5661_(Component.m_237113_("Avalon").m_130944_(ChatFormatting.GOLD, ChatFormatting.BOLD), true);
        return true;
    }

    @Override
    public void m_6883_(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {
        super.m_6883_(stack, level, entity, slot, selected);
        // Passive effects need the stack to be the exact object in m_21206_ (an identity check,
        // not an item-type check) and a player that passes LegendaryAccess.
        if (!(entity instanceof ServerPlayer player) || !LegendaryAccess.isAllowed(player) || player.m_21206_() != stack) return;

        boolean excaliburMainHand = player.m_21205_().m_150930_(ModItems.EXCALIBUR.get());
        // A 45-tick duration renewed on every inventory tick keeps the effect up while held;
        // amplifier 2 with Excalibur in m_21205_, otherwise 0.
        player.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 45, excaliburMainHand ? 2 : 0, true, false, true));

        if (excaliburMainHand) {
            player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 45, 1, true, false, true));
            player.m_7292_(new MobEffectInstance(MobEffects.f_19607_, 45, 0, true, false, true));
        }

        // Particles only on every 8th value of f_19797_: 8 of them with Excalibur, 4 without.
        if (level instanceof ServerLevel server && player.f_19797_ % 8 == 0) {
            server.m_8767_(ParticleTypes.f_123810_, player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(), excaliburMainHand ? 8 : 4, 0.35, 0.55, 0.35, 0.025);
        }
    }

    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || event.isCanceled()) return;
        // Checks only the item type in m_21206_, unlike the identity check in m_6883_.
        if (!player.m_21206_().m_150930_(ModItems.AVALON.get())) return;

        boolean active = player.getPersistentData().m_128454_(ACTIVE_TAG) > player.m_284548_().m_46467_();
        boolean projectile = event.getSource().m_7640_() instanceof Projectile;
        float multiplier;

        // Cases are tried strongest first: an active barrier gives 0.12 for any source, then
        // projectiles 0.35, then 0.75 with Excalibur or 1.0; 20 damage becomes 2.4, 7 or 15 in the
        // first three cases.
        if (active) {
            multiplier = 0.12F;
        } else if (projectile) {
            multiplier = 0.35F;
        } else {
            multiplier = player.m_21205_().m_150930_(ModItems.EXCALIBUR.get()) ? 0.75F : 1.0F;
        }

        // A multiplier of 1.0 leaves the amount alone and skips the effects, so particles and
        // sound mark only reduced hits.
        if (multiplier < 1.0F) {
            event.setAmount(event.getAmount() * multiplier);
            player.m_284548_().m_8767_(ParticleTypes.f_123810_, player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(), active ? 32 : 12, 0.45, 0.55, 0.45, 0.05);
            player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_12346_, SoundSource.PLAYERS, 0.8F, 1.4F);
        }
    }

    @Override public boolean m_5812_(ItemStack stack) { return true; }
    @Override public boolean isDamageable(ItemStack stack) { return false; }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237113_("Offhand: regeneration and projectile protection.").m_130940_(ChatFormatting.GOLD));
        tooltip.add(Component.m_237113_("With Excalibur: stronger healing and protection.").m_130940_(ChatFormatting.YELLOW));
        tooltip.add(Component.m_237113_("Right-click: brief Avalon barrier.").m_130940_(ChatFormatting.GRAY));
    }
}
