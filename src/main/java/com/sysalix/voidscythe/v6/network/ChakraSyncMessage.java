/*
 * Carries a current and maximum chakra value plus a visibility flag to the client, where the
 * handler passes them to ChakraHud.update. V6Network.sendChakra builds it and sends it to one
 * player.
 */
package com.sysalix.voidscythe.v6.network;

import com.sysalix.voidscythe.v6.client.ChakraHud;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public record ChakraSyncMessage(int current, int maximum, boolean visible) {
    public static void encode(ChakraSyncMessage message, FriendlyByteBuf buffer) {
        // Fields are written in record order, and decode reads them back in that same order.
        // Reordering only one side would shift every value into the wrong field.
        buffer.m_130130_(message.current);
        buffer.m_130130_(message.maximum);
        buffer.writeBoolean(message.visible);
    }

    public static ChakraSyncMessage decode(FriendlyByteBuf buffer) {
        return new ChakraSyncMessage(buffer.m_130242_(), buffer.m_130242_(), buffer.readBoolean());
    }

    public static void handle(ChakraSyncMessage message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () ->
            ChakraHud.update(message.current, message.maximum, message.visible)));
        context.setPacketHandled(true);
    }
}
