/*
 * Server-to-client update for the hand-seal training screen, sent as a type code and an int value
 * and passed to ClientPacketHandlers on the client only.
 */
package net.quavivel.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;
import net.quavivel.client.ClientPacketHandlers;

public class MsgHandSealUpdate {
    /**
     * These codes travel as raw bytes in type, so sender and client handler must agree on each
     * number.
     */
    public static final byte SET_PHASE_MEMORIZE = 0;
    public static final byte SET_PHASE_REPLICATE = 1;
    public static final byte SET_CURRENT_INDEX = 2;
    public static final byte SET_LIVES = 3;
    public static final byte CLOSE = 4;
    public static final byte PLAY_FINISH = 5;

    public final byte type;
    public final int value;

    public MsgHandSealUpdate(byte type, int value){ this.type=type; this.value=value; }

    /**
     * Reads type then value, matching the order of toBytes.
     */
    public MsgHandSealUpdate(FriendlyByteBuf b){ this.type=b.readByte(); this.value=b.m_130242_(); }

    public static void toBytes(MsgHandSealUpdate m, FriendlyByteBuf b){ b.writeByte(m.type); b.m_130130_(m.value); }

    public static void handle(MsgHandSealUpdate m, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            // DistExecutor keeps the client handler from running on any other dist.
            DistExecutor.unsafeRunWhenOn(net.minecraftforge.api.distmarker.Dist.CLIENT,
                    () -> () -> ClientPacketHandlers.handleHandSealUpdateMessage(m));
        });
        ctx.get().setPacketHandled(true);
    }
}
