/*
 * Implements a held item with eight selectable moves. Their chakra costs and cooldowns sit in
 * arrays parallel to MOVES, and all three arrays are read by the same index. The selection is
 * stored as an int in the stack's tag and always wrapped with floorMod before use. m_7203_
 * continues only for a ServerPlayer that passes LegendaryAccess. It then branches either to
 * usePrimary, which checks cooldown, move requirements and chakra before handing the move to
 * IdleTransfigurationSystem, or to useSecondary, which advances the selection by one.
 */
package com.sysalix.voidscythe.v6.item;

import com.sysalix.voidscythe.access.LegendaryAccess;
import com.sysalix.voidscythe.item.AbilityCooldowns;
import com.sysalix.voidscythe.item.LegendaryAbilityItem;
import com.sysalix.voidscythe.v6.system.ChakraSystem;
import com.sysalix.voidscythe.v6.system.IdleTransfigurationSystem;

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

public final class IdleTransfigurationItem extends Item implements LegendaryAbilityItem {
    private static final String SELECTED = "IdleTransfigurationMove";
    public static final String[] MOVES = {
            "Idle Transfiguration", "Human Bullet", "Single Body Repel", "Multiple Body Repels",
            "Soul Multiplicity", "Polymorphic Soul Isomer", "Instant Spirit Body", "Self-Embodiment of Perfection"
    };
    /**
     * Entry i is the chakra cost of MOVES[i]. This array and COOLDOWNS must keep the same length
     * and order as MOVES, because every lookup uses the wrapped selection index directly.
     */
    private static final int[] COSTS = {30, 22, 25, 42, 35, 55, 60, 100};
    /**
     * Cooldown for MOVES[i], passed to AbilityCooldowns.start only after the move succeeds.
     */
    private static final int[] COOLDOWNS = {45, 35, 55, 100, 100, 180, 300, 600};

    public IdleTransfigurationItem(Properties properties) {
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
        // A denied player gets the message and a fail result, and neither usePrimary nor
        // useSecondary runs.
        if (!LegendaryAccess.isAllowed(serverPlayer)) {
            LegendaryAccess.denyWithMessage(serverPlayer);
            return InteractionResultHolder.m_19100_(stack);
        }
        // useSecondary only cycles the selection, so it always reports success; usePrimary reports
        // whether a move actually fired.
        boolean used = serverPlayer.m_6144_() ? useSecondary(serverPlayer, hand, stack) : usePrimary(serverPlayer, hand, stack);
        return used ? InteractionResultHolder.m_19090_(stack) : InteractionResultHolder.m_19100_(stack);
    }

    @Override
    public boolean usePrimary(ServerPlayer player, InteractionHand hand, ItemStack stack) {
        int selected = getSelectedAbilityIndex(stack);
        String move = MOVES[selected];
        // The checks short-circuit in this order, so chakra is taken only once the move is off
        // cooldown and IdleTransfigurationSystem allows it; a failed spend leaves nothing to undo.
        if (AbilityCooldowns.isOnCooldown(player, stack, move) || !IdleTransfigurationSystem.canUse(player, stack, selected) || !ChakraSystem.spendExact(player, COSTS[selected])) {
            return false;
        }
        // If the move fails after payment, the exact cost is restored and no cooldown starts, so a
        // failed attempt costs the player nothing.
        if (!IdleTransfigurationSystem.use(player, stack, selected)) {
            ChakraSystem.restore(player, COSTS[selected]);
            return false;
        }
        AbilityCooldowns.start(player, stack, move, COOLDOWNS[selected]);
        player.m_5661_(Component.m_237113_(move).m_130944_(new ChatFormatting[]{ChatFormatting.DARK_PURPLE, ChatFormatting.BOLD}), true);
        return true;
    }

    @Override
    public boolean useSecondary(ServerPlayer player, InteractionHand hand, ItemStack stack) {
        // Adding one and letting selectAbility wrap means the last move, index 7, cycles back to
        // index 0.
        return selectAbility(player, hand, stack, getSelectedAbilityIndex(stack) + 1);
    }

    @Override public int getAbilityCount(ItemStack stack) { return MOVES.length; }
    @Override public String getAbilityName(ItemStack stack, int index) { return MOVES[Math.floorMod(index, MOVES.length)]; }
    /**
     * floorMod keeps any stored value in range: a stored 9 reads as 1 and a stored -1 reads as 7.
     */
    @Override public int getSelectedAbilityIndex(ItemStack stack) { return Math.floorMod(stack.m_41784_().m_128451_(SELECTED), MOVES.length); }
    @Override public boolean selectAbility(ServerPlayer player, InteractionHand hand, ItemStack stack, int index) {
        // The wrapped index, not the raw one, is written back, so after a selection the tag always
        // holds a value from 0 to 7.
        int selected = Math.floorMod(index, MOVES.length);
        stack.m_41784_().m_128405_(SELECTED, selected);
        player.m_5661_(Component.m_237113_("Idle Transfiguration: " + MOVES[selected]).m_130940_(ChatFormatting.DARK_PURPLE), true);
        return true;
    }

    @Override public boolean m_5812_(ItemStack stack) { return true; }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237113_("Reshape souls and store transfigured humans.").m_130940_(ChatFormatting.DARK_PURPLE));
        tooltip.add(Component.m_237113_("Move: " + MOVES[getSelectedAbilityIndex(stack)]).m_130940_(ChatFormatting.LIGHT_PURPLE));
        tooltip.add(Component.m_237113_("Stored humans: " + IdleTransfigurationSystem.stock(stack)).m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237113_("Right-click: use | Sneak right-click / wheel: select").m_130940_(ChatFormatting.DARK_GRAY));
    }
}
