/*
 * Sends a client request to change which ability is selected on a held item. On the server thread,
 * the index is passed unchanged to the first held LegendaryAbilityItem that reports at least one
 * ability.
 */
package com.sysalix.voidscythe.network;

import com.sysalix.voidscythe.item.LegendaryAbilityItem;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;

public record AbilitySelectPacket(int selectedIndex) {
    public static void encode(AbilitySelectPacket packet, FriendlyByteBuf buffer) {
        buffer.m_130130_(packet.selectedIndex);
    }

    public static AbilitySelectPacket decode(FriendlyByteBuf buffer) {
        return new AbilitySelectPacket(buffer.m_130242_());
    }

    public static void handle(AbilitySelectPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player != null) {
                selectHeldAbility(player, packet.selectedIndex);
            }
        });
        context.setPacketHandled(true);
    }

    private static void selectHeldAbility(ServerPlayer player, int selectedIndex) {
        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack stack = player.m_21120_(hand);
            // Items reporting zero abilities are skipped, so an off-hand item with abilities can
            // still take the selection when the main-hand item has none. The index itself is not
            // range-checked here.
            if (stack.m_41720_() instanceof LegendaryAbilityItem item && item.getAbilityCount(stack) > 0) {
                item.selectAbility(player, hand, stack, selectedIndex);
                return;
            }
        }
    }
}
