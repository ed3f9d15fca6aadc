/*
 * Keeps per-player ability cooldowns in the player's persistent data, inside one compound tag
 * under ROOT_TAG, keyed by the item's registry id plus the ability name. start stores the absolute
 * game tick at which the cooldown ends. remainingTicks subtracts the current game time from that
 * tick, and isOnCooldown tests whether the result is positive. clearAll removes the whole
 * compound, and the ItemStack overloads pass the stack's item to the Item versions.
 */
package com.sysalix.voidscythe.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

public final class AbilityCooldowns {
    private static final String ROOT_TAG = "VoidScytheAbilityCooldowns";

    private AbilityCooldowns() {
    }

    public static boolean isOnCooldown(ServerPlayer player, ItemStack stack, String abilityName) {
        return remainingTicks(player, stack, abilityName) > 0;
    }

    public static boolean isOnCooldown(ServerPlayer player, Item item, String abilityName) {
        return remainingTicks(player, item, abilityName) > 0;
    }

    public static int remainingTicks(ServerPlayer player, ItemStack stack, String abilityName) {
        return remainingTicks(player, stack.m_41720_(), abilityName);
    }

    public static int remainingTicks(ServerPlayer player, Item item, String abilityName) {
        CompoundTag root = player.getPersistentData().m_128469_(ROOT_TAG);
        long endTime = root.m_128454_(key(item, abilityName));
        long now = player.m_284548_().m_46467_();
        // A missing key reads as 0, so an ability that was never started counts as ready.
        if (endTime <= now) {
            return 0;
        }
        // The gap is clamped so that a far-future end tick cannot overflow the int cast.
        return (int) Math.min(Integer.MAX_VALUE, endTime - now);
    }

    public static void start(ServerPlayer player, ItemStack stack, String abilityName, int cooldownTicks) {
        start(player, stack.m_41720_(), abilityName, cooldownTicks);
    }

    public static void start(ServerPlayer player, Item item, String abilityName, int cooldownTicks) {
        // A zero or negative cooldown leaves any existing entry unchanged.
        if (cooldownTicks <= 0) {
            return;
        }

        CompoundTag root = player.getPersistentData().m_128469_(ROOT_TAG);
        root.m_128356_(key(item, abilityName), player.m_284548_().m_46467_() + cooldownTicks);
        // The compound is written back because the lookup may have returned a new, detached tag
        // when none existed yet.
        player.getPersistentData().m_128365_(ROOT_TAG, root);
    }

    public static void clearAll(ServerPlayer player) {
        player.getPersistentData().m_128473_(ROOT_TAG);
    }

    private static String key(Item item, String abilityName) {
        ResourceLocation itemId = ForgeRegistries.ITEMS.getKey(item);
        if (itemId == null) {
            // Every unregistered item falls back to this id, so all such items share their
            // cooldown keys.
            itemId = new ResourceLocation("voidscythe", "unknown");
        }
        // The name is lower-cased and each character outside the allowed set becomes an
        // underscore, so "Jacob's Ladder" gives "<item id>#jacob_s_ladder".
        return itemId + "#" + abilityName.toLowerCase().replaceAll("[^a-z0-9_.:-]", "_");
    }
}
