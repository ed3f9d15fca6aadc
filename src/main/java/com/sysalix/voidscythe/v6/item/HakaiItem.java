package com.sysalix.voidscythe.v6.item;

import com.sysalix.voidscythe.access.LegendaryAccess;
import com.sysalix.voidscythe.item.AbilityCooldowns;
import com.sysalix.voidscythe.item.LegendaryAbilityItem;
import com.sysalix.voidscythe.v6.system.HakaiSystem;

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

/**
 * Single-move item: Hakai erases the living entity under the crosshair. The erasure itself runs in
 * HakaiSystem; the item only checks access and cooldown and starts it.
 */
public final class HakaiItem extends Item implements LegendaryAbilityItem {
    private static final String MOVE = "Hakai";
    /** 200 ticks, ten seconds; longer than the 88-tick erasure it starts. */
    private static final int COOLDOWN = 200;

    public HakaiItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // The client only swings; the erasure is decided on the server.
        if (level.f_46443_) return InteractionResultHolder.m_19092_(stack, true);
        // A server-side player that is not a ServerPlayer gets PASS.
        if (!(player instanceof ServerPlayer serverPlayer)) return InteractionResultHolder.m_19098_(stack);
        // usePrimary checks access again because it is also a public entry point through
        // LegendaryAbilityItem.
        if (!LegendaryAccess.isAllowed(serverPlayer)) {
            LegendaryAccess.denyWithMessage(serverPlayer);
            return InteractionResultHolder.m_19100_(stack);
        }
        // The result is success only when the erasure started. A cooldown, or no target, gives
        // fail.
        return usePrimary(serverPlayer, hand, stack) ? InteractionResultHolder.m_19090_(stack) : InteractionResultHolder.m_19100_(stack);
    }

    /** The cooldown starts only when HakaiSystem accepted a target. */
    @Override
    public boolean usePrimary(ServerPlayer player, InteractionHand hand, ItemStack stack) {
        if (!LegendaryAccess.isAllowed(player)) {
            return LegendaryAccess.denyWithMessage(player);
        }
        // The cooldown is checked first, so a cooling item never starts an erasure. If begin
        // refuses, no cooldown starts.
        if (AbilityCooldowns.isOnCooldown(player, stack, MOVE) || !HakaiSystem.begin(player)) return false;
        AbilityCooldowns.start(player, stack, MOVE, COOLDOWN);
        return true;
    }

    /**
     * There is one ability, and every index returns Hakai.
     */
    @Override public int getAbilityCount(ItemStack stack) { return 1; }
    @Override public String getAbilityName(ItemStack stack, int index) { return MOVE; }
    /**
     * The enchantment glint is always shown.
     */
    @Override public boolean m_5812_(ItemStack stack) { return true; }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237113_("Destruction: erase the creature you look at.").m_130940_(ChatFormatting.DARK_PURPLE));
        tooltip.add(Component.m_237113_("Right-click: Hakai").m_130940_(ChatFormatting.DARK_GRAY));
    }
}
