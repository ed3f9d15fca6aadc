/*
 * Implements a sixteen-move item whose costs and cooldowns are arrays parallel to MOVES, with the
 * selected index stored in the stack's tag and wrapped by floorMod. On the server, m_7203_ gates
 * on LegendaryAccess and then either cycles the selection through useSecondary or fires the move
 * through usePrimary. usePrimary sends index 15 to DmcExpandedMoves.worldCut and every other index
 * to LegendaryTechniqueBridge.hybrid. It pays chakra first and restores it if the move reports
 * failure. Three domain moves read persistent player data, so repeating the currently active
 * domain closes it.
 */
package com.sysalix.voidscythe.v6.item;

import com.sysalix.voidscythe.access.LegendaryAccess;
import com.sysalix.voidscythe.item.AbilityCooldowns;
import com.sysalix.voidscythe.item.LegendaryAbilityItem;
import com.sysalix.voidscythe.v6.embedded.gilgamesh.LegendaryTechniqueBridge;
import com.sysalix.voidscythe.v6.system.ChakraSystem;
import com.sysalix.voidscythe.v6.system.DmcExpandedMoves;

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

public final class MalevolentLimitlessItem extends Item implements LegendaryAbilityItem {
    private static final String SELECTED = "MalevolentLimitlessMove";
    public static final String[] MOVES = {
            "Limitless: Red", "Limitless: Blue", "Hollow Purple", "Unlimited Void",
            "Limitless: Blue (Normal)", "Blue Amplified Palm",
            "Dismantle", "Cleave", "Divine Flames", "Malevolent Shrine", "Heian Era Transformation",
            "Red Dismantle", "Blue Cleave", "Hollow Supernova: Cosmic Inferno", "Domain Expansion: Malevolent Void",
            "World Cutting Slash"
    };
    /**
     * Chakra cost for MOVES[i]; index 10 is listed at 0 but still goes through spendExact like the
     * others.
     */
    private static final int[] COSTS = {70, 85, 110, 200, 45, 40, 18, 26, 45, 90, 0, 105, 95, 260, 300, 150};
    /**
     * Cooldown for MOVES[i]. Entries of 0 (indices 5, 7 and 10) skip AbilityCooldowns.start
     * entirely, so those moves never get a cooldown entry.
     */
    private static final int[] COOLDOWNS = {160, 240, 600, 1200, 180, 0, 25, 0, 240, 6000, 0, 180, 140, 900, 6000, 300};

    public MalevolentLimitlessItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (level.f_46443_) {
            return InteractionResultHolder.m_19092_(stack, true);
        }
        if (!(player instanceof ServerPlayer serverPlayer)) {
            return InteractionResultHolder.m_19098_(stack);
        }
        if (!LegendaryAccess.isAllowed(serverPlayer)) {
            return InteractionResultHolder.m_19100_(stack);
        }
        boolean used = serverPlayer.m_6144_() ? useSecondary(serverPlayer, hand, stack) : usePrimary(serverPlayer, hand, stack);
        return used ? InteractionResultHolder.m_19090_(stack) : InteractionResultHolder.m_19100_(stack);
    }

    @Override
    public boolean usePrimary(ServerPlayer player, InteractionHand hand, ItemStack stack) {
        // Repeating the access check here also gates callers that reach usePrimary directly rather
        // than through m_7203_; the method returns whatever denyWithMessage returns.
        if (!LegendaryAccess.isAllowed(player)) {
            return LegendaryAccess.denyWithMessage(player);
        }
        int selected = getSelectedAbilityIndex(stack);
        String move = MOVES[selected];
        // Maps the three domain moves to the type codes kept in player data: Unlimited Void (3) to
        // 1, Malevolent Shrine (9) to 2, and Domain Expansion: Malevolent Void (14) to 3. Every
        // other move maps to 0 and so can never count as closing.
        int domainType = selected == 3 ? 1 : selected == 9 ? 2 : selected == 14 ? 3 : 0;
        // Using the move of the currently active domain closes it, skipping cost and cooldown.
        boolean closing = domainType != 0 && player.getPersistentData().m_128451_("gilgamesh_expansion:domain_type") == domainType &&
                player.getPersistentData().m_128454_("gilgamesh_expansion:domain_until") > player.m_284548_().m_46467_();
        // For example, with Malevolent Shrine selected while domain_type is 2 and domain_until is
        // still above the value from m_46467_, both this check and the chakra spend below are
        // skipped.
        if (!closing && AbilityCooldowns.isOnCooldown(player, stack, move)) {
            return false;
        }
        if (!closing && !ChakraSystem.spendExact(player, COSTS[selected])) {
            return false;
        }
        boolean used;
        if (selected == 15) {
            DmcExpandedMoves.worldCut(player);
            used = true;
        } else {
            // hybrid receives the raw selected index, so its numbering has to match the order of
            // MOVES.
            used = LegendaryTechniqueBridge.hybrid(player, selected);
        }
        if (!used) {
            // A closing use took no chakra, so there is nothing to restore.
            if (!closing) ChakraSystem.restore(player, COSTS[selected]);
            return false;
        }
        // Cooldown starts only after a successful, non-closing use, so closing a domain leaves the
        // move ready to cast again.
        if (!closing && COOLDOWNS[selected] > 0) {
            AbilityCooldowns.start(player, stack, move, COOLDOWNS[selected]);
        }
        player.m_5661_(Component.m_237113_(move).m_130944_(new ChatFormatting[]{ChatFormatting.DARK_PURPLE, ChatFormatting.BOLD}), true);
        return true;
    }

    @Override
    public boolean useSecondary(ServerPlayer player, InteractionHand hand, ItemStack stack) {
        return selectAbility(player, hand, stack, getSelectedAbilityIndex(stack) + 1);
    }

    @Override public int getAbilityCount(ItemStack stack) { return MOVES.length; }
    @Override public String getAbilityName(ItemStack stack, int index) { return MOVES[Math.floorMod(index, MOVES.length)]; }
    @Override public int getSelectedAbilityIndex(ItemStack stack) { return Math.floorMod(stack.m_41784_().m_128451_(SELECTED), MOVES.length); }
    @Override public boolean selectAbility(ServerPlayer player, InteractionHand hand, ItemStack stack, int index) {
        int selected = Math.floorMod(index, MOVES.length);
        stack.m_41784_().m_128405_(SELECTED, selected);
        player.m_5661_(Component.m_237113_("Malevolent Limitless: " + MOVES[selected]).m_130940_(ChatFormatting.DARK_PURPLE), true);
        return true;
    }

    @Override public boolean m_5812_(ItemStack stack) { return true; }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237113_("Limitless and Shrine fused into one release.").m_130940_(ChatFormatting.DARK_PURPLE));
        tooltip.add(Component.m_237113_("Move: " + MOVES[getSelectedAbilityIndex(stack)]).m_130940_(ChatFormatting.LIGHT_PURPLE));
        tooltip.add(Component.m_237113_("Right-click: use | Sneak right-click / wheel: select").m_130940_(ChatFormatting.DARK_GRAY));
    }
}
