/*
 * Carries one cinematic command from server to client: either a start with a resource location,
 * two actor values, a start tick and a seed, or a stop. The buffer constructor and toBytes must
 * agree field for field. handle queues applyClient on the client, which hands the values to
 * NydoCinematicDirector.
 */
package net.quavivel.cinematic;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;
import net.quavivel.client.cinematic.NydoCinematicDirector;

public final class NydoCinematicMessage {
    private final boolean stop;
    private final ResourceLocation cinematic;
    private final int casterId;
    private final int targetId;
    private final long startGameTick;
    private final long seed;

    public static NydoCinematicMessage start(ResourceLocation cinematic, int casterId,
                                             int targetId, long startGameTick, long seed) {
        return new NydoCinematicMessage(false, cinematic, casterId, targetId, startGameTick, seed);
    }

    /**
     * toBytes writes every field whatever the flag, so the stop form still fills the resource
     * location, ids, tick and seed with fixed values that applyClient never reads.
     */
    public static NydoCinematicMessage stop() {
        return new NydoCinematicMessage(true, new ResourceLocation("quavivel", "empty"), -1, -1, -1L, 0L);
    }

    private NydoCinematicMessage(boolean stop, ResourceLocation cinematic,
                                 int casterId, int targetId, long startGameTick, long seed) {
        this.stop = stop;
        this.cinematic = cinematic;
        this.casterId = casterId;
        this.targetId = targetId;
        this.startGameTick = startGameTick;
        this.seed = seed;
    }

    /**
     * Reads in exactly the order toBytes writes: flag, resource location, casterId, targetId,
     * startGameTick, seed. Changing one side without the other misreads every later field.
     */
    public NydoCinematicMessage(FriendlyByteBuf buffer) {
        this.stop = buffer.readBoolean();
        this.cinematic = buffer.m_130281_();
        this.casterId = buffer.m_130242_();
        this.targetId = buffer.m_130242_();
        this.startGameTick = buffer.readLong();
        this.seed = buffer.readLong();
    }

    public static void toBytes(NydoCinematicMessage message, FriendlyByteBuf buffer) {
        buffer.writeBoolean(message.stop);
        buffer.m_130085_(message.cinematic);
        buffer.m_130130_(message.casterId);
        buffer.m_130130_(message.targetId);
        buffer.writeLong(message.startGameTick);
        buffer.writeLong(message.seed);
    }

    public static void handle(NydoCinematicMessage message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        // enqueueWork defers the action onto the receiving side's main thread, and DistExecutor
        // runs it only on the client dist, so the client-only director is reached only there.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> applyClient(message)));
        // The packet is marked handled at once, before the queued work runs.
        context.setPacketHandled(true);
    }

    private static void applyClient(NydoCinematicMessage message) {
        NydoCinematicDirector director = NydoCinematicDirector.get();
        // The stop flag chooses between stopping the current cinematic and starting a new one with
        // the carried values.
        if (message.stop) {
            director.stop();
        } else {
            director.start(message.cinematic, message.casterId,
                    message.targetId, message.startGameTick, message.seed);
        }
    }
}
