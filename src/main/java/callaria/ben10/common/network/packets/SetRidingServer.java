/*
 * Carries two entity ids to the server, which resolves both in the sender's level on the main
 * thread and starts the ride only when the rider is the sender itself and the vehicle was found.
 */
package callaria.ben10.common.network.packets;

import callaria.ben10.common.network.IMessage;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.network.NetworkEvent;

/**
 * Asks the server to make one entity ride another, both given by entity id in the sender's level;
 * the rider must be the sender.
 */
public class SetRidingServer implements IMessage<SetRidingServer> {
    private int riderId;
    private int vehicleId;

    public SetRidingServer() {
    }

    public SetRidingServer(int riderId, int vehicleId) {
        this.riderId = riderId;
        this.vehicleId = vehicleId;
    }

    @Override
    public void encode(SetRidingServer message, FriendlyByteBuf buffer) {
        // The rider id goes first, and decode must read in the same order.
        buffer.writeInt(message.riderId);
        buffer.writeInt(message.vehicleId);
    }

    @Override
    public SetRidingServer decode(FriendlyByteBuf buffer) {
        // Java evaluates arguments left to right, so the first readInt becomes riderId and the
        // second becomes vehicleId.
        return new SetRidingServer(buffer.readInt(), buffer.readInt());
    }

    @Override
    public void handle(SetRidingServer message, Supplier<NetworkEvent.Context> supplier) {
        supplier.get().enqueueWork(() -> {
            ServerPlayer sender = supplier.get().getSender();

            Entity rider = sender.m_9236_().m_6815_(message.riderId);
            Entity vehicle = sender.m_9236_().m_6815_(message.vehicleId);
            // Identity comparison: a rider id naming any entity other than the sender is ignored.
            if (rider == sender && vehicle != null) {
                rider.m_7998_(vehicle, true);
            }
        });
        supplier.get().setPacketHandled(true);
    }
}
