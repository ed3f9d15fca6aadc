/*
 * Item bound at construction to one ReleaseType, whose moves it runs through AbilityExecutor.
 * m_7203_ does nothing for a non-ServerPlayer and otherwise fires the selected move. useSecondary
 * also fires rather than cycling, so selectAbility is the only writer of the index here.
 * usePrimary checks a cooldown by move name, executes the move, and starts
 * AbilityExecutor.cooldown for that type and index only when execution reports success. The index
 * is kept in the stack tag under SELECTED and wrapped by floorMod on both read and write.
 */
package com.sysalix.voidscythe.v6.item;

import com.sysalix.voidscythe.item.AbilityCooldowns;
import com.sysalix.voidscythe.item.LegendaryAbilityItem;
import com.sysalix.voidscythe.v6.system.AbilityExecutor;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public final class ReleaseItem extends Item implements LegendaryAbilityItem {
    private static final String SELECTED = "V6SelectedAbility";
    private final ReleaseType type;
    public ReleaseItem(ReleaseType type, Properties properties) { super(properties); this.type = type; }

    @Override public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // A non-ServerPlayer gets m_19092_(stack, true) without any ability logic.
        if (!(player instanceof ServerPlayer serverPlayer)) return InteractionResultHolder.m_19092_(stack, true);
        return usePrimary(serverPlayer, hand, stack) ? InteractionResultHolder.m_19090_(stack) : InteractionResultHolder.m_19100_(stack);
    }
    @Override public boolean usePrimary(ServerPlayer player, InteractionHand hand, ItemStack stack) {
        int index = getSelectedAbilityIndex(stack);
        // The cooldown is looked up by player, stack and this move name, all derived from the
        // wrapped index.
        String move = getAbilityName(stack, index);
        if (AbilityCooldowns.isOnCooldown(player, stack, move)) return false;
        boolean used = AbilityExecutor.execute(player, type, index);
        if (used) AbilityCooldowns.start(player, stack, move, AbilityExecutor.cooldown(type, index));
        return used;
    }
    /**
     * A sneak-use behaves exactly like a normal use.
     */
    @Override public boolean useSecondary(ServerPlayer player, InteractionHand hand, ItemStack stack) { return usePrimary(player, hand, stack); }
    @Override public int getAbilityCount(ItemStack stack) { return type.moves().length; }
    @Override public String getAbilityName(ItemStack stack, int index) { return type.moves()[Math.floorMod(index, type.moves().length)]; }
    @Override public int getSelectedAbilityIndex(ItemStack stack) { return Math.floorMod(stack.m_41784_().m_128451_(SELECTED), type.moves().length); }
    /**
     * Stores the wrapped index, so 4 becomes 0. Unlike the other ability items, no chat feedback
     * is sent.
     */
    @Override public boolean selectAbility(ServerPlayer player, InteractionHand hand, ItemStack stack, int index) { stack.m_41784_().m_128405_(SELECTED, Math.floorMod(index, type.moves().length)); return true; }
    /**
     * The switch expression has no default, so adding a ReleaseType constant needs a matching case
     * here or this will not compile.
     */
    @Override public Component m_7626_(ItemStack stack) { ChatFormatting c = switch(type) { case MAKIMA -> ChatFormatting.GOLD; case SUNSHINE, RITA -> ChatFormatting.YELLOW; case ALMIGHTY -> ChatFormatting.DARK_RED; }; return Component.m_237115_(m_5671_(stack)).m_130940_(c); }
}
