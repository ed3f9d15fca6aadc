/*
 * Sends one hand-seal ordinal from client to server, where HandSealTrainingManager handles it for
 * the sending player. The message itself does no range check on the ordinal.
 */
package net.quavivel.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.quavivel.system.HandSealTrainingManager;

public class MsgHandSealInput {
    public final int sealOrdinal;
    public MsgHandSealInput(int sealOrdinal){ this.sealOrdinal = sealOrdinal; }
    /**
     * Read with m_130242_ to mirror the m_130130_ write in toBytes.
     */
    public MsgHandSealInput(FriendlyByteBuf buf){ this.sealOrdinal = buf.m_130242_(); }
    public static void toBytes(MsgHandSealInput m, FriendlyByteBuf buf){ buf.m_130130_(m.sealOrdinal); }
    public static void handle(MsgHandSealInput m, Supplier<NetworkEvent.Context> ctx) {
        // The context is fetched once and used both to queue the work and to mark the packet
        // handled.
        NetworkEvent.Context c = ctx.get();
        c.enqueueWork(() -> {
            ServerPlayer sp = c.getSender();
            if(sp==null) return;
            HandSealTrainingManager.handleSealInput(sp, m.sealOrdinal);
        });
        c.setPacketHandled(true);
    }
}
