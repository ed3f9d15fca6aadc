/*
 * Replaces the spawn packet of entities whose registered type is in the quavivel namespace with a
 * NydoStableSpawnMessage packet on the shared channel. Other entity types get their original
 * packet back unchanged.
 */
package net.quavivel.network;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.protocol.game.ClientboundCustomPayloadPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.registries.ForgeRegistries;

public final class NydoStableSpawn {

    private static final ResourceLocation CHANNEL =
            new ResourceLocation("voidscythe", "dojutsu");

    private NydoStableSpawn() {}

    public static Packet<ClientGamePacketListener> packet(Entity entity) {
        return stabilize(entity, new ClientboundAddEntityPacket(entity));
    }

    public static Packet<ClientGamePacketListener> stabilize(Entity entity,
            Packet<ClientGamePacketListener> original) {
        ResourceLocation type = ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_());
        // Unregistered types and types from other namespaces are left alone.
        if (type == null || !"quavivel".equals(type.m_135827_())) return original;
        // A custom payload already on this channel is returned as it is, so it is not wrapped a
        // second time.
        if (original instanceof ClientboundCustomPayloadPacket custom
                && CHANNEL.equals(custom.m_132042_())) {
            return original;
        }
        // If the original is not a vanilla add-entity packet, a fresh one is built from the entity
        // and the flag is set; if it is one, its data is reused and the flag stays false.
        boolean applyInitialMotion = !(original instanceof ClientboundAddEntityPacket);
        ClientboundAddEntityPacket vanilla = applyInitialMotion
                ? new ClientboundAddEntityPacket(entity)
                : (ClientboundAddEntityPacket) original;
        NydoStableSpawnMessage message = new NydoStableSpawnMessage(type, entity, vanilla,
                applyInitialMotion);
        return QuavivelNetwork.PACKET_HANDLER.toVanillaPacket(message,
                NetworkDirection.PLAY_TO_CLIENT);
    }
}
