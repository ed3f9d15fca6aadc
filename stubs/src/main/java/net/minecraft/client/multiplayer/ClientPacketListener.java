// Stand-in for net.minecraft.client.multiplayer.ClientPacketListener (Minecraft 1.20.1): the client connection; packets sent are kept in order, nothing goes over a network.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.protocol.Packet;

public class ClientPacketListener {
    private final List<Packet<?>> sent = new ArrayList<>();

    /** send */
    public void m_104955_(Packet<?> packet) {
        sent.add(packet);
    }
}
