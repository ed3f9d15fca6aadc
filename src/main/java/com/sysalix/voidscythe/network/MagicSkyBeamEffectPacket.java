/*
 * Carries a sky beam effect from server to client: base point, radius, height, packed color and
 * duration. encode and decode must use the same field order. handle queues the work and hands the
 * packet's values to MagicSkyBeamClientEffects.
 */
package com.sysalix.voidscythe.network;

import com.sysalix.voidscythe.client.MagicSkyBeamClientEffects;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server to client: a beam rising from a base point, with its radius, height, packed 0xRRGGBB
 * color and duration in ticks.
 */
public record MagicSkyBeamEffectPacket(double x, double y, double z, float radius, float height, int color, int duration) {
    /**
     * Field order must match decode exactly; duration is written as a variable-length int.
     */
    public static void encode(MagicSkyBeamEffectPacket packet, FriendlyByteBuf buffer) {
        buffer.writeDouble(packet.x);
        buffer.writeDouble(packet.y);
        buffer.writeDouble(packet.z);
        buffer.writeFloat(packet.radius);
        buffer.writeFloat(packet.height);
        buffer.writeInt(packet.color);
        buffer.m_130130_(packet.duration);
    }

    public static MagicSkyBeamEffectPacket decode(FriendlyByteBuf buffer) {
        return new MagicSkyBeamEffectPacket(buffer.readDouble(), buffer.readDouble(), buffer.readDouble(),
                buffer.readFloat(), buffer.readFloat(), buffer.readInt(), buffer.m_130242_());
    }

    public static void handle(MagicSkyBeamEffectPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        // Queued onto the game thread. Only the client dist runs it, and the inner supplier means
        // a server never loads the client effects class.
        contextSupplier.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () ->
                () -> MagicSkyBeamClientEffects.add(new Vec3(packet.x, packet.y, packet.z), packet.radius, packet.height, packet.color, packet.duration)));
        // Marked handled whether or not the effect ran.
        contextSupplier.get().setPacketHandled(true);
    }
}
