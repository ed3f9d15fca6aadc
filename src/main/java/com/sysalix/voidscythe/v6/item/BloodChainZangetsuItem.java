/*
 * Sword that casts one of four selectable blood-chain moves, each matched by index with a chakra
 * cost and a cooldown. Using it on the server first checks access. It then either casts the
 * selected move or, while sneaking, advances the selection stored in the stack's tag. A cast
 * checks the move's cooldown, spends chakra, runs the cast, and refunds the chakra if the cast
 * reports failure, so a cooldown starts only after a successful cast.
 */
package com.sysalix.voidscythe.v6.item;

import com.sysalix.voidscythe.access.LegendaryAccess;
import com.sysalix.voidscythe.item.AbilityCooldowns;
import com.sysalix.voidscythe.item.LegendaryAbilityItem;
import com.sysalix.voidscythe.v6.system.BloodChainZangetsuSystem;
import com.sysalix.voidscythe.v6.system.ChakraSystem;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

public final class BloodChainZangetsuItem extends SwordItem implements LegendaryAbilityItem {
    /**
     * Tag key holding the selected move index; a stack without it reads as 0, the first move.
     */
    private static final String SELECTED = "BloodChainZangetsuMove";
    /**
     * MOVES, COSTS and COOLDOWNS are parallel by index and must keep the same length, since every
     * lookup uses an index wrapped by MOVES.length.
     */
    private static final String[] MOVES = {
            "Black Moon Getsuga Tensho", "Blood Step: Mirrored Moon", "Binding Blood Chain", "Protective Blood Chain"
    };
    private static final int[] COSTS = {28, 18, 22, 30};
    private static final int[] COOLDOWNS = {80, 100, 140, 300};

    public BloodChainZangetsuItem(Properties properties) {
        super(Tiers.NETHERITE, 9, -2.55F, properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player user, InteractionHand hand) {
        ItemStack stack = user.m_21120_(hand);
        // On the client it reports success without acting; every effect happens on the server
        // side.
        if (level.f_46443_) return InteractionResultHolder.m_19092_(stack, true);
        if (!(user instanceof ServerPlayer player)) return InteractionResultHolder.m_19098_(stack);
        if (!LegendaryAccess.isAllowed(player)) {
            LegendaryAccess.denyWithMessage(player);
            return InteractionResultHolder.m_19100_(stack);
        }
        boolean ok = player.m_6144_() ? useSecondary(player, hand, stack) : usePrimary(player, hand, stack);
        return ok ? InteractionResultHolder.m_19090_(stack) : InteractionResultHolder.m_19100_(stack);
    }

    @Override
    public boolean usePrimary(ServerPlayer player, InteractionHand hand, ItemStack stack) {
        int move = getSelectedAbilityIndex(stack);
        if (AbilityCooldowns.isOnCooldown(player, stack, MOVES[move])) return false;
        // Chakra is taken before the cast, so the cast runs with it already paid; if spending
        // fails, nothing else happens.
        if (!ChakraSystem.spendExact(player, COSTS[move])) return false;
        // A failed cast gives the exact cost back, leaving chakra and cooldown as they were before
        // the attempt.
        if (!BloodChainZangetsuSystem.cast(player, move)) {
            ChakraSystem.restore(player, COSTS[move]);
            return false;
        }
        AbilityCooldowns.start(player, stack, MOVES[move], COOLDOWNS[move]);
        // The move name is shown to the player only after the cooldown has been recorded.
        player.m_5661_(Component.m_237113_(MOVES[move]).m_130944_(ChatFormatting.DARK_RED, ChatFormatting.BOLD), true);
        return true;
    }

    @Override
    public boolean useSecondary(ServerPlayer player, InteractionHand hand, ItemStack stack) {
        // Advances by one and wraps: from the last move, index 3, the next is floorMod(4, 4) = 0.
        return selectAbility(player, hand, stack, getSelectedAbilityIndex(stack) + 1);
    }

    @Override public int getAbilityCount(ItemStack stack) { return MOVES.length; }
    @Override public String getAbilityName(ItemStack stack, int index) { return MOVES[Math.floorMod(index, MOVES.length)]; }
    /**
     * floorMod keeps a negative or oversized stored value in range; for example, -1 becomes 3.
     */
    @Override public int getSelectedAbilityIndex(ItemStack stack) { return Math.floorMod(stack.m_41784_().m_128451_(SELECTED), MOVES.length); }
    @Override public boolean selectAbility(ServerPlayer player, InteractionHand hand, ItemStack stack, int index) {
        int selected = Math.floorMod(index, MOVES.length);
        // Writes the already wrapped index, so after a switch the tag holds a value from 0 to 3.
        stack.m_41784_().m_128405_(SELECTED, selected);
        player.m_5661_(Component.m_237113_("Blood Chain Zangetsu: " + MOVES[selected]).m_130940_(ChatFormatting.RED), true);
        return true;
    }

    @Override
    public boolean m_5812_(ItemStack stack) {
        return true;
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237113_("A moon-white Zangetsu bound to living blood chains.").m_130940_(ChatFormatting.WHITE));
        tooltip.add(Component.m_237113_("Holding it manifests Blood Chain Ichigo's form.").m_130940_(ChatFormatting.DARK_RED));
        // The tooltip reads the selection through the same wrapped getter, so it names the move
        // that would be cast.
        tooltip.add(Component.m_237113_("Move: " + MOVES[getSelectedAbilityIndex(stack)]).m_130940_(ChatFormatting.RED));
        tooltip.add(Component.m_237113_("Right-click: cast  |  Sneak + right-click: switch").m_130940_(ChatFormatting.DARK_GRAY));
    }
}
