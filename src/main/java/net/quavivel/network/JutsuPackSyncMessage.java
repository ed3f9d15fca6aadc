/*
 * Server-to-client snapshot of the jutsu pack as an NBT compound, handed to ClientPacketHandlers
 * on the client. Both constructors keep data non-null, so the encoder and the client handler never
 * see null.
 */
package net.quavivel.network;

import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;
import net.quavivel.client.ClientPacketHandlers;

public class JutsuPackSyncMessage {
    public final CompoundTag data;

    /**
     * A null argument becomes an empty compound; otherwise m_6426_ of the given tag is stored.
     */
    public JutsuPackSyncMessage(CompoundTag data) { this.data = data == null ? new CompoundTag() : data.m_6426_(); }

    public JutsuPackSyncMessage(FriendlyByteBuf buf) {
        CompoundTag read = buf.m_130260_();
        // A null tag read from the buffer is likewise replaced by an empty compound.
        this.data = read == null ? new CompoundTag() : read;
    }

    public static void toBytes(JutsuPackSyncMessage msg, FriendlyByteBuf buf) { buf.m_130079_(msg.data); }

    public static void handle(final JutsuPackSyncMessage message, final Supplier<NetworkEvent.Context> ctx) {
        // DistExecutor runs the handler only on the client dist; elsewhere the inner lambda is
        // never invoked.
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientPacketHandlers.handleJutsuPackSyncMessage(message)));
        ctx.get().setPacketHandled(true);
    }
}
