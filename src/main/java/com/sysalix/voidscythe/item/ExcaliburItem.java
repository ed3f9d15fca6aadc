/*
 * Defines a sword item with three selectable releases, storing the selected index on the stack's
 * tag under MODE_TAG and firing the selected one through LegendaryAbilities. Right-click handling,
 * usePrimary, useSecondary and selectAbility all gate on LegendaryAccess; sneaking or the
 * secondary action steps to the next release, while a normal use fires the current one. Each
 * release's name doubles as its AbilityCooldowns key, and its cooldown starts only after the
 * ability reports success. Permitted melee hits also give the target a 40-tick effect before the
 * superclass handles the hit.
 */
package com.sysalix.voidscythe.item;

import com.sysalix.voidscythe.access.LegendaryAccess;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

public class ExcaliburItem extends SwordItem implements LegendaryAbilityItem {
    private static final String MODE_TAG = "ExcaliburMode";
    /**
     * Index 0 is the ultimate and is reached through the switch default in usePrimary, so a new
     * entry needs its own case or it will also fire the ultimate.
     */
    private static final Move[] MOVES = new Move[] {
            new Move("Ex... Calibur!!", 900),
            new Move("Mana Burst", 240),
            new Move("Smite Evil", 120)
    };

    public ExcaliburItem(Item.Properties properties) {
        super(Tiers.NETHERITE, 19, -2.2F, properties.m_41487_(1).m_41503_(2200).m_41486_().m_41497_(Rarity.EPIC));
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // When level.f_46443_ is set nothing happens and m_19090_ is returned, so tag changes,
        // cooldowns and abilities happen only in the ServerPlayer branch.
        if (level.f_46443_) return InteractionResultHolder.m_19090_(stack);
        if (player instanceof ServerPlayer serverPlayer) {
            // Checked here as well as in usePrimary so that a denied player cannot switch releases
            // by sneaking either.
            if (!LegendaryAccess.isAllowed(serverPlayer)) {
                LegendaryAccess.denyWithMessage(serverPlayer);
                return InteractionResultHolder.m_19100_(stack);
            }
            // Sneaking switches release instead of firing, returning m_19090_ and starting no
            // cooldown.
            if (serverPlayer.m_6144_()) {
                cycleMove(serverPlayer, stack);
                return InteractionResultHolder.m_19090_(stack);
            }
            return usePrimary(serverPlayer, hand, stack)
                    ? InteractionResultHolder.m_19096_(stack)
                    : InteractionResultHolder.m_19100_(stack);
        }
        return InteractionResultHolder.m_19098_(stack);
    }

    @Override
    public boolean usePrimary(ServerPlayer player, InteractionHand hand, ItemStack stack) {
        if (!LegendaryAccess.isAllowed(player)) return LegendaryAccess.denyWithMessage(player);
        int mode = currentMode(stack);
        Move move = MOVES[mode];
        // The release name is the cooldown key; nothing fires while it is cooling down or when the
        // player's level is not a ServerLevel.
        if (AbilityCooldowns.isOnCooldown(player, stack, move.name()) || !(player.m_9236_() instanceof ServerLevel level)) return false;
        // Only indices 1 and 2 have explicit cases; index 0 falls through to default.
        boolean used = switch (mode) {
            case 1 -> LegendaryAbilities.fireExcaliburManaBurst(level, player);
            case 2 -> LegendaryAbilities.fireExcaliburSmiteEvil(level, player);
            default -> LegendaryAbilities.startExcaliburUltimate(level, player);
        };
        // For example, a successful Ex... Calibur!! starts a 900-tick cooldown under that name,
        // while a failed start sets no cooldown, so it can be retried immediately.
        if (used) {
            AbilityCooldowns.start(player, stack, move.name(), move.cooldownTicks());
            player.m_5661_(Component.m_237113_(move.name()).m_130944_(ChatFormatting.GOLD, ChatFormatting.BOLD), true);
        }
        return used;
    }

    @Override
    public boolean useSecondary(ServerPlayer player, InteractionHand hand, ItemStack stack) {
        if (!LegendaryAccess.isAllowed(player)) return LegendaryAccess.denyWithMessage(player);
        cycleMove(player, stack);
        return true;
    }

    @Override
    public int getAbilityCount(ItemStack stack) {
        return MOVES.length;
    }

    @Override
    public String getAbilityName(ItemStack stack, int index) {
        // Out-of-range indices yield an empty string instead of throwing.
        return index >= 0 && index < MOVES.length ? MOVES[index].name() : "";
    }

    @Override
    public int getSelectedAbilityIndex(ItemStack stack) {
        return currentMode(stack);
    }

    @Override
    public boolean selectAbility(ServerPlayer player, InteractionHand hand, ItemStack stack, int index) {
        if (!LegendaryAccess.isAllowed(player)) return LegendaryAccess.denyWithMessage(player);
        // Rejects out-of-range indices rather than wrapping them, leaving the stored index
        // unchanged.
        if (index < 0 || index >= MOVES.length) return false;
        stack.m_41784_().m_128405_(MODE_TAG, index);
        player.m_5661_(Component.m_237113_("Excalibur release: " + MOVES[index].name()).m_130940_(ChatFormatting.GOLD), true);
        return true;
    }

    @Override
    public boolean m_7579_(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        // A hit by a denied player skips both the effect and the superclass handling.
        if (attacker instanceof ServerPlayer serverPlayer && !LegendaryAccess.isAllowed(serverPlayer)) {
            return false;
        }
        // The effect lasts 40 ticks at amplifier 0 and is applied before the superclass call on
        // every permitted hit.
        target.m_7292_(new MobEffectInstance(MobEffects.f_19619_, 40, 0, false, true, true));
        return super.m_7579_(stack, target, attacker);
    }

    @Override
    public boolean m_5812_(ItemStack stack) {
        return true;
    }

    @Override
    public boolean isDamageable(ItemStack stack) {
        return false;
    }

    @Override
    public boolean m_142522_(ItemStack stack) {
        return false;
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("item.voidscythe.excalibur.tooltip").m_130940_(ChatFormatting.GOLD));
        // Uses currentMode, so any stored value still maps to one of the three names.
        tooltip.add(Component.m_237113_("Move: " + MOVES[currentMode(stack)].name()).m_130940_(ChatFormatting.YELLOW));
        tooltip.add(Component.m_237113_("Secondary or sneak use: switch release").m_130940_(ChatFormatting.DARK_GRAY));
    }

    private static int currentMode(ItemStack stack) {
        // floorMod keeps the index in 0 to 2; for example, a stored 5 reads as 2 and -1 also reads
        // as 2.
        return Math.floorMod(stack.m_41784_().m_128451_(MODE_TAG), MOVES.length);
    }

    private static void cycleMove(ServerPlayer player, ItemStack stack) {
        // From index 2, (2 + 1) % 3 wraps back to 0, the ultimate.
        int next = (currentMode(stack) + 1) % MOVES.length;
        stack.m_41784_().m_128405_(MODE_TAG, next);
        player.m_5661_(Component.m_237113_("Excalibur release: " + MOVES[next].name()).m_130940_(ChatFormatting.GOLD), true);
    }

    /**
     * cooldownTicks is passed straight to AbilityCooldowns.start as the cooldown length.
     */
    private record Move(String name, int cooldownTicks) {
    }
}
