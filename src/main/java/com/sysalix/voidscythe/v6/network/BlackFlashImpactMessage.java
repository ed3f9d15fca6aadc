package com.sysalix.voidscythe.v6.network;

import com.sysalix.voidscythe.v6.client.BlackFlashImpactOverlay;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server to client: a Black Flash landed nearby. The seed is the one the server used for its arcs,
 * so the client's impact effect follows the same pattern.
 */
public record BlackFlashImpactMessage(long seed) {
    public static void encode(BlackFlashImpactMessage message, FriendlyByteBuf buffer) {
        // The seed is written as 8 bytes; decode reads the same long back.
        buffer.writeLong(message.seed);
    }

    public static BlackFlashImpactMessage decode(FriendlyByteBuf buffer) {
        return new BlackFlashImpactMessage(buffer.readLong());
    }

    public static void handle(BlackFlashImpactMessage message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        // Client classes are only touched on the client dist.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () ->
                BlackFlashImpactOverlay.trigger(message.seed)));
        // The packet is marked handled at once; the queued work runs later.
        context.setPacketHandled(true);
    }
}
