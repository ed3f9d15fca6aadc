package com.sysalix.voidscythe.v6.network;

import com.sysalix.voidscythe.v6.system.VergilSdtSystem;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client to server: the Sin Devil Trigger key was pressed. It carries no data; VergilSdtSystem.toggle
 * ends an active trigger or starts one when the held weapon and full meter allow it.
 */
public record VergilTransformMessage() {
    /**
     * There is no payload, so encode writes nothing and decode reads nothing.
     */
    public static void encode(VergilTransformMessage message, FriendlyByteBuf buffer) {
    }

    public static VergilTransformMessage decode(FriendlyByteBuf buffer) {
        return new VergilTransformMessage();
    }

    public static void handle(VergilTransformMessage message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        // Queued onto the server thread. A packet with no sending player is ignored.
        context.enqueueWork(() -> {
            if (context.getSender() != null) {
                VergilSdtSystem.toggle(context.getSender());
            }
        });
        context.setPacketHandled(true);
    }
}
