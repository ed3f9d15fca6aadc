/*
 * Server-to-client carrier for NinjaCardData, encoded and decoded by the data's own write and read
 * and handed to ClientPacketHandlers on the client dist only.
 */
package net.quavivel.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;
import net.quavivel.client.ClientPacketHandlers;
import net.quavivel.ninjacard.NinjaCardData;

public class NinjaCardSyncPacket {
    public final NinjaCardData data;

    /**
     * Null becomes NinjaCardData.EMPTY so toBytes can always call write.
     */
    public NinjaCardSyncPacket(NinjaCardData data) { this.data = data == null ? NinjaCardData.EMPTY : data; }
    public NinjaCardSyncPacket(FriendlyByteBuf buf) { this.data = NinjaCardData.read(buf); }
    public static void toBytes(NinjaCardSyncPacket message, FriendlyByteBuf buf) { message.data.write(buf); }

    public static void handle(final NinjaCardSyncPacket message, final Supplier<NetworkEvent.Context> ctx) {
        // DistExecutor skips the client handler on any dist other than the client.
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientPacketHandlers.handleNinjaCardSyncPacket(message)));
        ctx.get().setPacketHandled(true);
    }
}
