/*
 * Server-to-client message that names a screen effect profile and a duration in ticks. send
 * targets one player, and stop sends the clear profile with zero ticks. On receipt, the client
 * runs NydoScreenVfx.play on its main thread.
 */
package net.quavivel.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;
import net.quavivel.client.vfx.NydoScreenVfx;

/** Tells the client to play a full-screen visual effect profile for a number of ticks. */
public final class NydoScreenVfxMessage {

    /**
     * Profile ids the server sends, all in the quavivel namespace.
     */
    public static final ResourceLocation SHINRA_CHARGE_SAFE =
            id("shinra_charge_safe");
    public static final ResourceLocation SHINRA_CHARGE_HAZARD =
            id("shinra_charge_hazard");
    public static final ResourceLocation SHINRA_CHARGE_ANNIHILATION =
            id("shinra_charge_annihilation");
    public static final ResourceLocation SHINRA_IMPACT =
            id("shinra_impact");
    public static final ResourceLocation SHINRA_CLEAR =
            id("shinra_clear");

    private final ResourceLocation profile;
    private final int durationTicks;

    public NydoScreenVfxMessage(ResourceLocation profile, int durationTicks) {
        this.profile = profile;
        // Negative durations are clamped, so -5 arrives as 0, the same duration stop sends.
        this.durationTicks = Math.max(0, durationTicks);
    }

    /**
     * Reads the profile and then a var-int duration, mirroring toBytes, and passes both through
     * the clamping constructor.
     */
    public NydoScreenVfxMessage(FriendlyByteBuf buffer) {
        this(buffer.m_130281_(), buffer.m_130242_());
    }

    public static void send(ServerPlayer player, ResourceLocation profile,
            int durationTicks) {
        QuavivelNetwork.PACKET_HANDLER.send(PacketDistributor.PLAYER.with(() -> player),
                new NydoScreenVfxMessage(profile, durationTicks));
    }

    public static void stop(ServerPlayer player) {
        send(player, SHINRA_CLEAR, 0);
    }

    public static void toBytes(NydoScreenVfxMessage message, FriendlyByteBuf buffer) {
        buffer.m_130085_(message.profile);
        buffer.m_130130_(message.durationTicks);
    }

    public static void handle(NydoScreenVfxMessage message,
            Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        // DistExecutor keeps the client-only NydoScreenVfx class from being touched on a dedicated
        // server.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> NydoScreenVfx.play(message.profile, message.durationTicks)));
        context.setPacketHandled(true);
    }

    private static ResourceLocation id(String path) {
        return new ResourceLocation("quavivel", path);
    }

    /**
     * Builds the same message that stop sends.
     */
    private NydoScreenVfxMessage() {
        this(SHINRA_CLEAR, 0);
    }
}
