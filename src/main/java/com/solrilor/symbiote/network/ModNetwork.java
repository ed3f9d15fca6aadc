/*
 * Owns the channel and its single message, which carries a player's UUID and two living-armour
 * flags. On the server, syncToPlayer reads the player's profile from the level's tracker and sends
 * the message to that player and everyone tracking them. On the client, handle stores the flags in
 * the armour cache and then updates the local bloom state. register must run before any send.
 */
package com.solrilor.symbiote.network;

import com.solrilor.symbiote.Symbiote;
import com.solrilor.symbiote.client.ArmorStateClientCache;
import com.solrilor.symbiote.client.SymbioteClientState;
import com.solrilor.symbiote.tracker.SymbioteProfile;
import com.solrilor.symbiote.tracker.SymbioteTracker;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

/** The symbiote channel: the server pushes a player's armour state to that player and to those who see them. */
public final class ModNetwork {
    private static final String PROTOCOL_VERSION = "1";
    /**
     * A connection accepts the channel only when both sides report protocol "1".
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation(Symbiote.MOD_ID, "main"),
            () -> PROTOCOL_VERSION,
            PROTOCOL_VERSION::equals,
            PROTOCOL_VERSION::equals
    );

    private ModNetwork() {}

    public static void register() {
        CHANNEL.registerMessage(0, ArmorStateMessage.class, ArmorStateMessage::encode, ArmorStateMessage::decode, ArmorStateMessage::handle);
    }

    public static void syncToPlayer(ServerLevel level, ServerPlayer player) {
        SymbioteProfile p = SymbioteTracker.get(level).peek(player.m_20148_());
        // The armour is reported active only when a profile exists, is bonded and has the armour
        // deployed; a player without a profile is sent false for both flags.
        boolean active = p != null && p.stage.isBonded() && p.livingArmorActive;
        CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
                new ArmorStateMessage(player.m_20148_(), active, p != null && p.armorCoversGear));
    }

    public record ArmorStateMessage(UUID player, boolean active, boolean coversGear) {
        public static void encode(ArmorStateMessage msg, FriendlyByteBuf buf) {
            buf.m_130077_(msg.player);
            buf.writeBoolean(msg.active);
            buf.writeBoolean(msg.coversGear);
        }

        public static ArmorStateMessage decode(FriendlyByteBuf buf) {
            // Fields are read in the order encode writes them: UUID, then active, then coversGear.
            return new ArmorStateMessage(buf.m_130259_(), buf.readBoolean(), buf.readBoolean());
        }

        public static void handle(ArmorStateMessage msg, Supplier<NetworkEvent.Context> ctx) {
            // The work runs on the main thread and only on a physical client, so the client-only
            // classes are never touched on a dedicated server.
            ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
                ArmorStateClientCache.put(msg.player, msg.active, msg.coversGear);
                SymbioteClientState.onArmorState(msg.player, msg.active);
            }));
            ctx.get().setPacketHandled(true);
        }
    }
}
