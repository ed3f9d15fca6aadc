/*
 * Defines a sword item with eight selectable moves, each pairing a display name with a cooldown
 * length. The selected move index is stored as an integer on the stack's tag under MODE_TAG.
 * Right-click handling, usePrimary, useSecondary and selectAbility all check LegendaryAccess
 * first; sneaking or the secondary action advances the index, while the primary action fires the
 * selected move through LegendaryAbilities. A move's name also serves as its AbilityCooldowns key,
 * and a cooldown starts only when the ability call reports success. The tooltip and
 * getSelectedAbilityIndex read the same normalised index through currentMode.
 */
package com.sysalix.voidscythe.item;

import com.sysalix.voidscythe.access.LegendaryAccess;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

public class EclipseKatanaItem extends SwordItem implements LegendaryAbilityItem {
    private static final String MODE_TAG = "EclipseKatanaMode";
    /**
     * Array order is the mode index: usePrimary's switch maps indices 0 to 7 to the matching
     * LegendaryAbilities call, so reordering entries changes which ability each name fires and
     * which cooldown it gets.
     */
    private static final Move[] MOVES = new Move[] {
            new Move("First Form: Event Horizon Slash", 140),
            new Move("Second Form: Solar Devourer", 200),
            new Move("Third Form: Crescent Rift Barrage", 240),
            new Move("Fourth Form: Umbra Pulse", 240),
            new Move("Fifth Form: Totality Sever", 320),
            new Move("Sixth Form: Black Sun Guillotine", 560),
            new Move("Seventh Form: Celestial Collapse", 520),
            new Move("Final Form: Eclipse Cataclysm", 1100)
    };

    public EclipseKatanaItem(Item.Properties properties) {
        super(Tiers.NETHERITE, 19, -2.0F, properties.m_41487_(1).m_41486_().m_41497_(Rarity.EPIC));
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // When level.f_46443_ is set nothing happens and m_19090_ is returned, so tag changes,
        // cooldowns and abilities only ever come from the ServerPlayer branch below.
        if (level.f_46443_) return InteractionResultHolder.m_19090_(stack);
        if (player instanceof ServerPlayer serverPlayer) {
            // Access is checked here as well as in usePrimary so that a denied player cannot
            // switch forms by sneaking either.
            if (!LegendaryAccess.isAllowed(serverPlayer)) {
                LegendaryAccess.denyWithMessage(serverPlayer);
                return InteractionResultHolder.m_19100_(stack);
            }
            // Sneaking switches form instead of firing; it returns m_19090_ rather than the
            // failure result and starts no cooldown.
            if (serverPlayer.m_6144_()) {
                cycleMove(serverPlayer, stack);
                return InteractionResultHolder.m_19090_(stack);
            }
            return usePrimary(serverPlayer, hand, stack)
                    ? InteractionResultHolder.m_19096_(stack)
                    : InteractionResultHolder.m_19100_(stack);
        }
        // Reached only when the player is not a ServerPlayer and f_46443_ is not set.
        return InteractionResultHolder.m_19098_(stack);
    }

    @Override
    public boolean usePrimary(ServerPlayer player, InteractionHand hand, ItemStack stack) {
        // A denied player gets whatever denyWithMessage returns, so the caller's success flag
        // comes from that helper.
        if (!LegendaryAccess.isAllowed(player)) return LegendaryAccess.denyWithMessage(player);
        int mode = currentMode(stack);
        Move move = MOVES[mode];
        // Because the move name is the cooldown key, two moves sharing a name would share one
        // cooldown. Nothing fires while that key is cooling down or when the player's level is not
        // a ServerLevel.
        if (AbilityCooldowns.isOnCooldown(player, stack, move.name()) || !(player.m_9236_() instanceof ServerLevel level)) return false;
        // Each case returns whether the ability actually started; the default case cannot be
        // reached because currentMode always yields 0 to 7.
        boolean used = switch (mode) {
            case 0 -> LegendaryAbilities.fireEventHorizonSlash(level, player);
            case 1 -> LegendaryAbilities.fireSolarDevourer(level, player);
            case 2 -> LegendaryAbilities.startCrescentRiftBarrage(level, player);
            case 3 -> LegendaryAbilities.fireUmbraPulse(level, player);
            case 4 -> LegendaryAbilities.startTotalitySever(level, player);
            case 5 -> LegendaryAbilities.startBlackSunGuillotine(level, player);
            case 6 -> LegendaryAbilities.startCelestialCollapse(level, player);
            case 7 -> LegendaryAbilities.startEclipseCataclysm(level, player);
            default -> false;
        };
        // Cooldown and the bold action-bar name are applied only on success, so a failed ability
        // can be retried at once; for example, Final Form at index 7 starts a 1100-tick cooldown
        // under its name.
        if (used) {
            AbilityCooldowns.start(player, stack, move.name(), move.cooldownTicks());
            player.m_5661_(Component.m_237113_(move.name()).m_130944_(ChatFormatting.DARK_PURPLE, ChatFormatting.BOLD), true);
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
        // Unlike currentMode, which wraps stored values, an explicit selection rejects
        // out-of-range indices and leaves the tag unchanged.
        if (index < 0 || index >= MOVES.length) return false;
        stack.m_41784_().m_128405_(MODE_TAG, index);
        player.m_5661_(Component.m_237113_("Eclipse Katana: " + MOVES[index].name()).m_130940_(ChatFormatting.DARK_PURPLE), true);
        return true;
    }

    @Override
    public boolean m_7579_(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        // A hit by a denied player skips both the particles and the superclass handling.
        if (attacker instanceof ServerPlayer serverPlayer && !LegendaryAccess.isAllowed(serverPlayer)) {
            return false;
        }
        if (target.m_9236_() instanceof ServerLevel level) {
            // Both particle bursts are centred on the target's mid-height, its Y plus half its
            // height.
            level.m_8767_(ParticleTypes.f_123789_, target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.5D, target.m_20189_(), 10, 0.35D, 0.45D, 0.35D, 0.05D);
            level.m_8767_(ParticleTypes.f_123808_, target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.5D, target.m_20189_(), 8, 0.25D, 0.35D, 0.25D, 0.03D);
        }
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
        tooltip.add(Component.m_237115_("item.voidscythe.eclipse_katana.tooltip").m_130940_(ChatFormatting.DARK_PURPLE));
        // Reading through currentMode means a negative or oversized stored value still shows a
        // valid move name.
        tooltip.add(Component.m_237113_("Move: " + MOVES[currentMode(stack)].name()).m_130940_(ChatFormatting.GOLD));
        tooltip.add(Component.m_237113_("Secondary or sneak use: switch form").m_130940_(ChatFormatting.DARK_GRAY));
    }

    private static int currentMode(ItemStack stack) {
        // floorMod keeps the result in 0 to 7 for any stored value; for example, -3 maps to 5 and
        // 10 maps to 2.
        return Math.floorMod(stack.m_41784_().m_128451_(MODE_TAG), MOVES.length);
    }

    private static void cycleMove(ServerPlayer player, ItemStack stack) {
        // Wraps after the last form: from index 7, (7 + 1) % 8 gives 0.
        int next = (currentMode(stack) + 1) % MOVES.length;
        stack.m_41784_().m_128405_(MODE_TAG, next);
        player.m_5661_(Component.m_237113_("Eclipse Katana: " + MOVES[next].name()).m_130940_(ChatFormatting.DARK_PURPLE), true);
    }

    /**
     * cooldownTicks is passed straight to AbilityCooldowns.start as the cooldown length.
     */
    private record Move(String name, int cooldownTicks) {
    }
}
