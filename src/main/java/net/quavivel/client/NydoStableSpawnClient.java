/*
 * Rebuilds an entity spawn on the client from a NydoStableSpawnMessage. The message's type is
 * resolved through the Forge entity registry, and its fields are packed into a vanilla add-entity
 * packet. That packet is applied to the entity already holding the message's id if the types
 * match; otherwise it goes to a freshly created instance, which is then added to the level under
 * that id. Nothing happens without a client level, and an unknown type or a type that yields no
 * instance is logged and dropped.
 */
package net.quavivel.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.registries.ForgeRegistries;
import net.quavivel.Quavivel;
import net.quavivel.network.NydoStableSpawnMessage;

@OnlyIn(Dist.CLIENT)
public final class NydoStableSpawnClient {

    private NydoStableSpawnClient() {
    }

    public static void handle(NydoStableSpawnMessage message) {
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        if (level == null) {
            return;
        }

        EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(message.entityType);
        if (type == null) {
            Quavivel.LOGGER.error("Stable spawn named entity type {}, which this client does not have registered", message.entityType);
            return;
        }

        // Built once, so both the in-place path and the new-instance path take position, rotation,
        // velocity and data from the same packet.
        ClientboundAddEntityPacket rebuilt = new ClientboundAddEntityPacket(
                message.entityId,
                message.entityUuid,
                message.x,
                message.y,
                message.z,
                message.xRot,
                message.yRot,
                type,
                message.data,
                new Vec3(message.velocityX, message.velocityY, message.velocityZ),
                message.yHeadRot);

        Entity current = level.m_6815_(message.entityId);
        if (current != null) {
            // A matching type is updated in place rather than replaced, so the existing client
            // instance is kept.
            if (current.m_6095_() == type) {
                apply(current, rebuilt, message.applyInitialMotion);
                return;
            }
            // A different entity still holds this id. Make room, so an object that fails to build
            // cannot leave the old body behind either.
            level.m_171642_(message.entityId, Entity.RemovalReason.DISCARDED);
        }

        Entity spawned = type.m_20615_(level);
        if (spawned == null) {
            Quavivel.LOGGER.error("Entity type {} refused to create a client instance", message.entityType);
            return;
        }
        // The packet is applied before the entity is added to the level, so it enters the level
        // already carrying the packet's state.
        apply(spawned, rebuilt, message.applyInitialMotion);
        level.m_104627_(message.entityId, spawned);
    }

    /**
     * The extra motion call runs only when the message asks for it and never for living entities;
     * it passes three values read back from the rebuilt packet.
     */
    private static void apply(Entity entity, ClientboundAddEntityPacket packet, boolean applyInitialMotion) {
        entity.m_141965_(packet);
        if (applyInitialMotion && !(entity instanceof LivingEntity)) {
            entity.m_6001_(packet.m_131503_(), packet.m_131504_(), packet.m_131505_());
        }
    }
}
