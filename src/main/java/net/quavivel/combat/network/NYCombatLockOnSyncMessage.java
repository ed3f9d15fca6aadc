/*
 * Sends a lock-on target id to the client, where handle passes it to
 * NYCombatClientState.applyLockOn on the main thread.
 */
package net.quavivel.combat.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;
import net.quavivel.combat.client.NYCombatClientState;

public class NYCombatLockOnSyncMessage {
    public final int targetId;

    public NYCombatLockOnSyncMessage(int targetId) {
        this.targetId = targetId;
    }

    public NYCombatLockOnSyncMessage(FriendlyByteBuf buf) {
        // A fixed four-byte int on both ends, so any id, including negatives such as -1,
        // round-trips at the same size.
        this.targetId = buf.readInt();
    }

    public static void toBytes(NYCombatLockOnSyncMessage message, FriendlyByteBuf buf) {
        buf.writeInt(message.targetId);
    }

    public static void handle(NYCombatLockOnSyncMessage message, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> NYCombatClientState.applyLockOn(message.targetId)));
        ctx.get().setPacketHandled(true);
    }
}
