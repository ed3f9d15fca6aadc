/*
 * Asks the server to cycle the active jutsu scroll row one step in a direction. The request is
 * ignored unless JutsuScrollInventory reports the row active, and the step is always -1 or 1.
 */
package net.quavivel.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.quavivel.item.JutsuRowSwap;
import net.quavivel.item.JutsuScrollInventory;

public class JutsuScrollCycleMessage {
    private final int direction;

    /**
     * Any negative value becomes -1 and zero or positive becomes 1, so 5 gives 1 and 0 gives 1.
     */
    public JutsuScrollCycleMessage(int direction) { this.direction = direction < 0 ? -1 : 1; }
    /**
     * The same rule on decode means a byte from the wire can only reach cycle as -1 or 1.
     */
    public JutsuScrollCycleMessage(FriendlyByteBuf buf) { this.direction = buf.readByte() < 0 ? -1 : 1; }
    public static void toBytes(JutsuScrollCycleMessage message, FriendlyByteBuf buf) { buf.writeByte(message.direction); }

    public static void handle(final JutsuScrollCycleMessage message, final Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player != null && JutsuScrollInventory.isRowActive(player)) {
                JutsuRowSwap.cycle(player, message.direction);
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
