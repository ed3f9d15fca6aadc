// Stand-in for net.minecraft.network.protocol.Packet (Minecraft 1.20.1): a message to a packet listener. Nothing goes
// over a wire here; a packet is a data record.
package net.minecraft.network.protocol;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.PacketListener;

public interface Packet<T extends PacketListener> {
    /** write */
    default void m_5779_(FriendlyByteBuf buf) {
    }

    /** handle */
    default void m_5797_(T listener) {
    }
}
