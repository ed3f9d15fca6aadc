/*
 * Gives a two-mode item whose primary use either starts a Prison Realm capture or releases a
 * prisoner, depending on an integer mode kept in the stack's tag data under MODE_TAG. The
 * secondary use and selectAbility write that mode and show its name to the player, while
 * usePrimary and getSelectedAbilityIndex read it back through mode().
 */
package com.sysalix.voidscythe.item;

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

public class PrisonRealmItem extends Item implements LegendaryAbilityItem {
    private static final String MODE_TAG = "VoidScythePrisonRealmMode";

    public static final String SEAL_TARGET = "Prison Realm: Seal Target";
    public static final String RELEASE_PRISONER = "Prison Realm: Release Prisoner";

    public PrisonRealmItem(Properties properties) {
        super(properties.m_41487_(1).m_41486_());
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // Primary use runs only for a ServerPlayer and only when the level check is false;
        // otherwise the stack is just returned in the result.
        if (!level.m_5776_() && player instanceof ServerPlayer serverPlayer) {
            usePrimary(serverPlayer, hand, stack);
        }
        return InteractionResultHolder.m_19092_(stack, level.m_5776_());
    }

    @Override
    public boolean usePrimary(ServerPlayer player, InteractionHand hand, ItemStack stack) {
        // Mode 0 seals and mode 1 releases, and the result of the PrisonRealmSystem call is passed
        // back.
        return mode(stack) == 0 ? PrisonRealmSystem.startCapture(player, stack) : PrisonRealmSystem.releaseOwned(player, stack);
    }

    @Override
    public boolean useSecondary(ServerPlayer player, InteractionHand hand, ItemStack stack) {
        // Cycles through the modes, so with two abilities 0 becomes 1 and 1 becomes 0.
        int next = (mode(stack) + 1) % getAbilityCount(stack);
        stack.m_41784_().m_128405_(MODE_TAG, next);
        player.m_5661_(Component.m_237113_(getAbilityName(stack, next)).m_130940_(ChatFormatting.DARK_PURPLE), true);
        return true;
    }

    @Override
    public int getAbilityCount(ItemStack stack) {
        return 2;
    }

    @Override
    public String getAbilityName(ItemStack stack, int index) {
        // Any index other than 1, including one out of range, names the seal ability.
        return index == 1 ? RELEASE_PRISONER : SEAL_TARGET;
    }

    @Override
    public int getSelectedAbilityIndex(ItemStack stack) {
        return mode(stack);
    }

    @Override
    public boolean selectAbility(ServerPlayer player, InteractionHand hand, ItemStack stack, int index) {
        // floorMod keeps any index in range, so both -1 and 5 select 1.
        int safe = Math.floorMod(index, getAbilityCount(stack));
        stack.m_41784_().m_128405_(MODE_TAG, safe);
        player.m_5661_(Component.m_237113_(getAbilityName(stack, safe)).m_130940_(ChatFormatting.DARK_PURPLE), true);
        return true;
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237113_("Seals a target into the Prison Realm after a short, breakable channel.").m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237113_("Secondary: switch between sealing and release.").m_130940_(ChatFormatting.DARK_GRAY));
    }

    public static float activeProperty(ItemStack stack) {
        // Returns 1.0 only when the boolean under the active key is true, and 0.0 otherwise.
        return stack.m_41782_() && stack.m_41784_().m_128471_("VoidScythePrisonRealmActive") ? 1.0F : 0.0F;
    }

    private static int mode(ItemStack stack) {
        // Stored values are folded into 0..1, so 3 reads as 1 and -2 as 0; a stack that fails the
        // first check reads as mode 0.
        return stack.m_41782_() ? Math.floorMod(stack.m_41784_().m_128451_(MODE_TAG), 2) : 0;
    }
}
