/*
 * Item that lets a permitted server player fire one of four selectable moves, each with its own
 * chakra cost and cooldown. m_7203_ returns early when level.f_46443_ is set, requires a
 * ServerPlayer that passes LegendaryAccess, and then either cycles the selection through
 * useSecondary or fires through usePrimary, depending on sp.m_6144_(). The selected index is
 * stored in the stack's tag under SELECTED and is read back through Math.floorMod, so any stored
 * integer maps onto a valid move. MOVES, COSTS and COOLDOWNS are parallel arrays that share that
 * one index.
 */
package com.sysalix.voidscythe.v6.item;

import com.sysalix.voidscythe.access.LegendaryAccess;
import com.sysalix.voidscythe.item.AbilityCooldowns;
import com.sysalix.voidscythe.item.LegendaryAbilityItem;
import com.sysalix.voidscythe.v6.system.ChakraSystem;
import com.sysalix.voidscythe.v6.system.OrihimePowerSystem;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

public final class OrihimePowerItem extends Item implements LegendaryAbilityItem {
    private static final String SELECTED = "OrihimeMove";
    private static final String[] MOVES = {"Santen Kesshun", "Soten Kisshun", "Koten Zanshun", "Shiten Koshun"};
    /**
     * These arrays line up with MOVES by position. For index 1 the cost is 34 and the cooldown is
     * 140, and both are passed unchanged to ChakraSystem.spendExact and AbilityCooldowns.start.
     */
    private static final int[] COSTS = {28, 34, 22, 45}, COOLDOWNS = {180, 140, 55, 240};

    public OrihimePowerItem(Properties properties) { super(properties); }

    @Override public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (level.f_46443_) return InteractionResultHolder.m_19092_(stack, true);
        if (!(player instanceof ServerPlayer sp)) return InteractionResultHolder.m_19098_(stack);
        // A denied player gets a message and a failed result before any move logic or tag write
        // runs.
        if (!LegendaryAccess.isAllowed(sp)) { LegendaryAccess.denyWithMessage(sp); return InteractionResultHolder.m_19100_(stack); }
        boolean used = sp.m_6144_() ? useSecondary(sp, hand, stack) : usePrimary(sp, hand, stack);
        return used ? InteractionResultHolder.m_19090_(stack) : InteractionResultHolder.m_19100_(stack);
    }

    /**
     * The steps run in this order. The cooldown is checked before chakra is spent, and chakra is
     * spent before OrihimePowerSystem.use. If use reports failure, ChakraSystem.restore gives back
     * the same cost and no cooldown starts. For example, index 3 spends 45 and, on success, starts
     * a 240 cooldown keyed by the move name.
     */
    @Override public boolean usePrimary(ServerPlayer player, InteractionHand hand, ItemStack stack) {
        int index = this.getSelectedAbilityIndex(stack); String move = MOVES[index];
        if (AbilityCooldowns.isOnCooldown(player, stack, move)) return false;
        if (!ChakraSystem.spendExact(player, COSTS[index])) return false;
        if (!OrihimePowerSystem.use(player, index)) { ChakraSystem.restore(player, COSTS[index]); return false; }
        AbilityCooldowns.start(player, stack, move, COOLDOWNS[index]);
        player.m_5661_(Component.m_237113_(move).m_130944_(ChatFormatting.GOLD, ChatFormatting.BOLD), true);
        return true;
    }

    /**
     * Advances to the next move. selectAbility wraps the value, so from index 3 the selection goes
     * to floorMod(4, 4) = 0.
     */
    @Override public boolean useSecondary(ServerPlayer player, InteractionHand hand, ItemStack stack) {
        return this.selectAbility(player, hand, stack, this.getSelectedAbilityIndex(stack) + 1);
    }

    @Override public int getAbilityCount(ItemStack stack) { return MOVES.length; }
    @Override public String getAbilityName(ItemStack stack, int index) { return MOVES[Math.floorMod(index, MOVES.length)]; }
    /**
     * Out-of-range stored values wrap instead of failing: -1 reads as 3 and 5 reads as 1.
     */
    @Override public int getSelectedAbilityIndex(ItemStack stack) { return Math.floorMod(stack.m_41784_().m_128451_(SELECTED), MOVES.length); }
    @Override public boolean selectAbility(ServerPlayer player, InteractionHand hand, ItemStack stack, int index) {
        int i = Math.floorMod(index, MOVES.length);
        // Stores the wrapped index rather than the raw argument, so this write only puts 0 to 3
        // into the tag.
        stack.m_41784_().m_128405_(SELECTED, i);
        player.m_5661_(Component.m_237113_("Shun Shun Rikka: " + MOVES[i]).m_130940_(ChatFormatting.GOLD), true);
        return true;
    }

    @Override public boolean m_5812_(ItemStack stack) { return true; }
    /**
     * The tooltip resolves the move through the same wrapped index that casting uses, so it
     * matches what a right-click would fire.
     */
    @Override public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237113_("Six flowers that reject harmful phenomena.").m_130940_(ChatFormatting.GOLD));
        tooltip.add(Component.m_237113_("Move: " + MOVES[getSelectedAbilityIndex(stack)]).m_130940_(ChatFormatting.YELLOW));
        tooltip.add(Component.m_237113_("Right-click: use | Sneak right-click / wheel: select").m_130940_(ChatFormatting.DARK_GRAY));
    }
}
