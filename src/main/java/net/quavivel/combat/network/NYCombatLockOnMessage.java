/*
 * Carries a lock-on request from a client: a target entity id, a clear flag and a direction. On
 * the server main thread handle forwards it to LockOnManager.request, but only when there is a
 * sender and CombatInputSecurity.acceptLockOn returns true for that player.
 */
package net.quavivel.combat.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.quavivel.combat.input.CombatInputSecurity;
import net.quavivel.combat.lockon.LockOnManager;

public class NYCombatLockOnMessage {
    public final int targetId;
    public final boolean clear;
    public final int direction;

    /**
     * Defaults to target -1, no clear and direction 0.
     */
    public NYCombatLockOnMessage() {
        this(-1, false, 0);
    }

    public NYCombatLockOnMessage(int targetId, boolean clear, int direction) {
        this.targetId = targetId;
        this.clear = clear;
        // Integer.compare reduces direction to its sign, e.g. 5 becomes 1, -3 becomes -1 and 0
        // stays 0, so it fits the single byte toBytes writes.
        this.direction = Integer.compare(direction, 0);
    }

    public NYCombatLockOnMessage(FriendlyByteBuf buf) {
        this.targetId = buf.m_130242_();
        this.clear = buf.readBoolean();
        // readByte is signed, so -1 written as a byte reads back as -1.
        this.direction = buf.readByte();
    }

    public static void toBytes(NYCombatLockOnMessage message, FriendlyByteBuf buf) {
        buf.m_130130_(message.targetId);
        buf.writeBoolean(message.clear);
        buf.writeByte(message.direction);
    }

    public static void handle(NYCombatLockOnMessage message, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player != null && CombatInputSecurity.acceptLockOn(player)) {
                LockOnManager.request(player, message.targetId, message.clear, message.direction);
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
