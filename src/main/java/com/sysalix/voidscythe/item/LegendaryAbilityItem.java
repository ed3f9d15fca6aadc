/*
 * Contract for items with server-side abilities. Only usePrimary is required. The defaults report
 * no secondary action and no abilities, return index 0 and refuse selection.
 */
package com.sysalix.voidscythe.item;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

public interface LegendaryAbilityItem {
    boolean usePrimary(ServerPlayer player, InteractionHand hand, ItemStack stack);

    default boolean useSecondary(ServerPlayer player, InteractionHand hand, ItemStack stack) {
        return false;
    }

    /**
     * The default forwards to useSecondary, so overriding useSecondary also changes swap
     * behaviour.
     */
    default boolean useSwap(ServerPlayer player, InteractionHand hand, ItemStack stack) {
        return useSecondary(player, hand, stack);
    }

    default int getAbilityCount(ItemStack stack) {
        return 0;
    }

    default String getAbilityName(ItemStack stack, int index) {
        return "";
    }

    default int getSelectedAbilityIndex(ItemStack stack) {
        return 0;
    }

    default boolean selectAbility(ServerPlayer player, InteractionHand hand, ItemStack stack, int index) {
        return false;
    }
}
