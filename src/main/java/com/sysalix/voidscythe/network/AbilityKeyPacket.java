/*
 * Carries a key press from client to server as a small index: 0 for primary, 1 for secondary and 2
 * for swap. On the server, the handler defers work to the main thread and checks technique
 * suppression first. The EBONY and IVORY pistols then get first claim on indices 0 and 1. Only
 * when no pistol fires does the press fall through to the first held LegendaryAbilityItem,
 * scanning hands in InteractionHand order.
 */
package com.sysalix.voidscythe.network;

import com.sysalix.voidscythe.item.DmcGunItem;
import com.sysalix.voidscythe.item.LegendaryAbilityItem;
import com.sysalix.voidscythe.item.TechniqueSuppressionSystem;
import com.sysalix.voidscythe.registry.ModItems;

import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;

public record AbilityKeyPacket(int abilityIndex) {
    public static AbilityKeyPacket primary() {
        return new AbilityKeyPacket(0);
    }

    public static AbilityKeyPacket secondary() {
        return new AbilityKeyPacket(1);
    }

    public static AbilityKeyPacket swap() {
        return new AbilityKeyPacket(2);
    }

    /**
     * The index is the only field, and decode must read it the same way it is written here.
     */
    public static void encode(AbilityKeyPacket packet, FriendlyByteBuf buffer) {
        buffer.m_130130_(packet.abilityIndex);
    }

    /**
     * No range check happens here, so any value above 1 reaches the swap branch of
     * triggerHeldItem.
     */
    public static AbilityKeyPacket decode(FriendlyByteBuf buffer) {
        return new AbilityKeyPacket(buffer.m_130242_());
    }

    public static void handle(AbilityKeyPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player != null) {
                triggerHeldItem(player, packet.abilityIndex);
            }
        });
        // The packet is marked handled at once, while the enqueued work runs later on the server
        // thread.
        context.setPacketHandled(true);
    }

    private static void triggerHeldItem(ServerPlayer player, int abilityIndex) {
        // Suppression blocks all three indices, swap included; the player gets a yellow message
        // and no item is touched.
        if (TechniqueSuppressionSystem.isSuppressed(player)) {
            player.m_5661_(Component.m_237113_("Jacob's Ladder is suppressing your technique")
                    .m_130940_(net.minecraft.ChatFormatting.YELLOW), true);
            return;
        }

        // Only primary and secondary route to the pistols, and only when either pistol is in a
        // hand. Index 0 picks EBONY and 1 picks IVORY, so pressing secondary while holding just
        // Ebony still searches for Ivory. If that search returns false, the generic loop below
        // runs.
        if (abilityIndex <= 1 && hasEbonyIvoryEquipped(player)) {
            net.minecraft.world.item.Item pistol = abilityIndex == 0 ? ModItems.EBONY.get() : ModItems.IVORY.get();
            if (triggerSpecificPistol(player, pistol)) return;
        }

        // MAIN_HAND is checked before OFF_HAND, and the return after the first match means one
        // item fires per packet.
        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack stack = player.m_21120_(hand);
            if (stack.m_41720_() instanceof LegendaryAbilityItem item) {
                if (abilityIndex == 0) item.usePrimary(player, hand, stack);
                else if (abilityIndex == 1) item.useSecondary(player, hand, stack);
                else item.useSwap(player, hand, stack);
                return;
            }
        }
    }

    private static boolean hasEbonyIvoryEquipped(ServerPlayer player) {
        for (InteractionHand hand : InteractionHand.values()) {
            net.minecraft.world.item.Item item = player.m_21120_(hand).m_41720_();
            if (item == ModItems.EBONY.get() || item == ModItems.IVORY.get()) return true;
        }
        return false;
    }

    /**
     * Held pistols win over inventory copies, and the result is whatever usePrimary returns for
     * the first match. It returns false when no stack holds the requested item, or when that item
     * is not a DmcGunItem.
     */
    private static boolean triggerSpecificPistol(ServerPlayer player, net.minecraft.world.item.Item pistol) {
        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack stack = player.m_21120_(hand);
            if (stack.m_41720_() == pistol && stack.m_41720_() instanceof DmcGunItem gun) {
                return gun.usePrimary(player, hand, stack);
            }
        }
        // Not held: fire the matching pistol from anywhere in the inventory
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            ItemStack stack = player.m_150109_().m_8020_(i);
            if (stack.m_41720_() == pistol && stack.m_41720_() instanceof DmcGunItem gun) {
                // An inventory stack is fired as if it were in the main hand.
                return gun.usePrimary(player, InteractionHand.MAIN_HAND, stack);
            }
        }
        return false;
    }
}
