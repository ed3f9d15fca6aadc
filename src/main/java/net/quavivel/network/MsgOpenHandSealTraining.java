/*
 * Server-to-client message that opens hand-seal training with a jutsu name, a sequence of seal
 * ordinals, a memorize time in seconds and a lives count. The client decodes it and passes it to
 * ClientPacketHandlers on the client dist only.
 */
package net.quavivel.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;
import net.quavivel.client.ClientPacketHandlers;

public class MsgOpenHandSealTraining {
    public final String jutsuName;
    public final int[] sealOrdinals;
    public final int memorizeSeconds;
    public final int lives;

    public MsgOpenHandSealTraining(String jutsuName, int[] sealOrdinals, int memorizeSeconds, int lives){
        // Nulls become an empty name and a zero-length array so toBytes never meets null; a
        // non-null array is stored as given.
        this.jutsuName=jutsuName==null?"":jutsuName; this.sealOrdinals=sealOrdinals==null?new int[0]:sealOrdinals;
        this.memorizeSeconds=memorizeSeconds; this.lives=lives;
    }

    public MsgOpenHandSealTraining(FriendlyByteBuf b){
        // The same 64 limit is passed to the writer and the reader for the name.
        this.jutsuName=b.m_130136_(64);
        // Wire order is name, count, that many ordinals, seconds, lives. Example: name "x" with
        // seals {3,1} writes "x", 2, 3, 1, then seconds and lives.
        int n=b.m_130242_();
        this.sealOrdinals=new int[n];
        for(int i=0;i<n;i++) this.sealOrdinals[i]=b.m_130242_();
        this.memorizeSeconds=b.m_130242_();
        this.lives=b.m_130242_();
    }

    public static void toBytes(MsgOpenHandSealTraining m, FriendlyByteBuf b){
        b.m_130072_(m.jutsuName,64); b.m_130130_(m.sealOrdinals.length);
        for(int o:m.sealOrdinals) b.m_130130_(o);
        b.m_130130_(m.memorizeSeconds); b.m_130130_(m.lives);
    }

    public static void handle(MsgOpenHandSealTraining m, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            DistExecutor.unsafeRunWhenOn(net.minecraftforge.api.distmarker.Dist.CLIENT,
                    () -> () -> net.quavivel.client.ClientPacketHandlers.handleOpenHandSealTrainingMessage(m));
        });
        ctx.get().setPacketHandled(true);
    }
}
