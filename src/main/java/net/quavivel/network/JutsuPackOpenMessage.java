/*
 * Empty client request that opens the jutsu pack menu on the server. On the server thread the
 * handler checks that the sender exists and that JutsuScrollInventory reports the pack unlocked,
 * then opens a JutsuPackMenu titled by a translation key; otherwise the request is dropped without
 * reply.
 */
package net.quavivel.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraftforge.network.NetworkEvent;
import net.quavivel.gui.JutsuPackMenu;
import net.quavivel.item.JutsuScrollInventory;

public class JutsuPackOpenMessage {
    public JutsuPackOpenMessage() {}
    /**
     * No payload, so the decoder and toBytes read and write nothing.
     */
    public JutsuPackOpenMessage(FriendlyByteBuf buf) {}
    public static void toBytes(JutsuPackOpenMessage message, FriendlyByteBuf buf) {}

    public static void handle(final JutsuPackOpenMessage message, final Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player != null && JutsuScrollInventory.isUnlocked(player)) {
                // The menu factory uses only the window id and inventory; its third argument is
                // ignored.
                MenuProvider provider = new SimpleMenuProvider((id, inv, p) -> new JutsuPackMenu(id, inv), Component.m_237115_("gui.quavivel.ninja_card.jutsu_pack.title"));
                player.m_5893_(provider);
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
