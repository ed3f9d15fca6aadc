package callaria.ben10.common.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * A packet of the mod's channel. One instance of each packet class serves as its codec and
 * handler when PacketHandler registers it.
 */
public interface IMessage<T> {
    /**
     * Uses the message argument, not this; decode must read the same fields in the same order.
     */
    void encode(T message, FriendlyByteBuf buffer);

    T decode(FriendlyByteBuf buffer);

    void handle(T message, Supplier<NetworkEvent.Context> supplier);
}
