package com.sysalix.voidscythe.network;

import com.sysalix.voidscythe.client.MagicSealClientEffects;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server to client: a magic seal circle at a point, with its radius, packed 0xRRGGBB color and
 * duration in ticks. Color is a fixed four-byte int, as in the arm effect packet.
 */
public record MagicSealEffectPacket(double x, double y, double z, float radius, int color, int duration) {
    /**
     * Fields carry no tags or lengths, so decode must read them in exactly this order.
     */
    public static void encode(MagicSealEffectPacket packet, FriendlyByteBuf buffer) {
        buffer.writeDouble(packet.x);
        buffer.writeDouble(packet.y);
        buffer.writeDouble(packet.z);
        buffer.writeFloat(packet.radius);
        buffer.writeInt(packet.color);
        // Duration is sent as a VarInt, so short tick counts take one or two bytes.
        buffer.m_130130_(packet.duration);
    }

    public static MagicSealEffectPacket decode(FriendlyByteBuf buffer) {
        return new MagicSealEffectPacket(buffer.readDouble(), buffer.readDouble(), buffer.readDouble(),
                buffer.readFloat(), buffer.readInt(), buffer.m_130242_());
    }

    public static void handle(MagicSealEffectPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        // Runs only on the physical client; the nested supplier keeps client classes off a server.
        contextSupplier.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () ->
                () -> MagicSealClientEffects.add(new Vec3(packet.x, packet.y, packet.z), packet.radius, packet.color, packet.duration)));
        // Set on the network thread, before the queued client work runs.
        contextSupplier.get().setPacketHandled(true);
    }
}
