package net.quavivel.network;

import com.sysalix.voidscythe.v6.network.V6Network;

import net.minecraftforge.network.simple.SimpleChannel;

/** Alias for the shared V6 packet channel. */
public final class QuavivelNetwork {

    /**
     * Every message in this package goes through this one channel instance.
     */
    public static final SimpleChannel PACKET_HANDLER = V6Network.CHANNEL;

    private QuavivelNetwork() {}
}
