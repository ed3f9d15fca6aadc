/*
 * Carries one boolean from client to server that steps a held jutsu item forward or backward, or
 * else cycles a selected body. The handler runs on the server work queue and takes at most one
 * branch. The backward key with the m_6144_ check and an active Rinnegan cycles bodies. Otherwise
 * an active scroll row limits the switch to the main hand and then persists and syncs that row.
 * Otherwise the main hand is tried before the off hand, and switchJutsu maps the flag to next or
 * previous.
 */
package net.quavivel.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;
import net.quavivel.item.ItemJutsu;
import net.quavivel.item.JutsuScrollInventory;
import net.quavivel.procedure.ProcedurePainPaths;

public class JutsuKeyMessage {
    private final boolean forward;

    /**
     * The no-argument form means forward.
     */
    public JutsuKeyMessage() { this(true); }
    public JutsuKeyMessage(boolean forward) { this.forward = forward; }
    /**
     * Decoder; it must read the single boolean that toBytes writes.
     */
    public JutsuKeyMessage(FriendlyByteBuf buf) { this.forward = buf.readBoolean(); }
    public static void toBytes(JutsuKeyMessage msg, FriendlyByteBuf buf) { buf.writeBoolean(msg.forward); }

    public static void handle(final JutsuKeyMessage msg, final Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player == null) return;
            ItemStack mainhand = player.m_21120_(InteractionHand.MAIN_HAND);
            ItemStack offhand = player.m_21120_(InteractionHand.OFF_HAND);
            // The body cycle always steps by +1, even though it is reached only through the
            // backward key.
            if (!msg.forward && player.m_6144_() && ProcedurePainPaths.hasActiveRinnegan(player)) {
                ProcedurePainPaths.cycleSelectedBody(player, 1);
            } else if (JutsuScrollInventory.isRowActive(player)) {
                // While the row is active, a main hand without a jutsu item does nothing at all,
                // and the off hand is not tried.
                if (mainhand.m_41720_() instanceof ItemJutsu.Base) {
                    switchJutsu(mainhand, player, msg.forward);
                    JutsuScrollInventory.persistCachedSnapshot(player);
                    JutsuScrollInventory.syncToClient(player);
                }
            } else if (mainhand.m_41720_() instanceof ItemJutsu.Base) {
                switchJutsu(mainhand, player, msg.forward);
           } else if (offhand.m_41720_() instanceof ItemJutsu.Base) {
                switchJutsu(offhand, player, msg.forward);
           }
        });
        // Marked handled right after queueing, without waiting for the queued work to run.
        ctx.get().setPacketHandled(true);
    }

    private static void switchJutsu(ItemStack stack, ServerPlayer player, boolean forward) {
        if (forward) {
            ItemJutsu.Base.switchNextJutsu(stack, player);
        } else {
            ItemJutsu.Base.switchPreviousJutsu(stack, player);
        }
    }
}
