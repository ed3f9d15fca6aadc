/*
 * Spawn payload that is built on the server from an add-entity packet plus the entity, written
 * field by field, and handed to NydoStableSpawnClient on the client main thread. The id, UUID,
 * position and extra data are copied from the packet, while the rotations and velocity are read
 * from the entity when the message is built. Later changes to the entity are not reflected in an
 * already-built message.
 */
package net.quavivel.network;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;
import net.quavivel.client.NydoStableSpawnClient;

/**
 * Spawn payload for this mod's entities: the vanilla add-entity data plus rotation and
 * motion, sent on the mod's own channel.
 */
public final class NydoStableSpawnMessage {

    public final ResourceLocation entityType;
    public final int entityId;
    public final UUID entityUuid;
    public final double x;
    public final double y;
    public final double z;
    public final float xRot;
    public final float yRot;
    public final float yHeadRot;
    /**
     * The packet's extra int, copied unchanged.
     */
    public final int data;
    public final double velocityX;
    public final double velocityY;
    public final double velocityZ;
    /**
     * True when NydoStableSpawn built the vanilla packet itself instead of receiving one.
     */
    public final boolean applyInitialMotion;

    public NydoStableSpawnMessage(ResourceLocation entityType, Entity entity,
            ClientboundAddEntityPacket source, boolean applyInitialMotion) {
        this.entityType = entityType;
        this.entityId = source.m_131496_();
        this.entityUuid = source.m_131499_();
        // Spawn coordinates come from the vanilla packet, not the entity's live position.
        this.x = source.m_131500_();
        this.y = source.m_131501_();
        this.z = source.m_131502_();
        // Rotations come from the entity itself, at full float precision.
        this.xRot = entity.m_146909_();
        this.yRot = entity.m_146908_();
        this.yHeadRot = entity.m_6080_();
        this.data = source.m_131509_();
        // Velocity is sampled at construction time.
        Vec3 velocity = entity.m_20184_();
        this.velocityX = velocity.f_82479_;
        this.velocityY = velocity.f_82480_;
        this.velocityZ = velocity.f_82481_;
        this.applyInitialMotion = applyInitialMotion;
    }

    /**
     * Must read in exactly the order toBytes writes; any reordering shifts every later field.
     */
    public NydoStableSpawnMessage(FriendlyByteBuf buffer) {
        this.entityType = buffer.m_130281_();
        this.entityId = buffer.m_130242_();
        this.entityUuid = buffer.m_130259_();
        this.x = buffer.readDouble();
        this.y = buffer.readDouble();
        this.z = buffer.readDouble();
        this.xRot = buffer.readFloat();
        this.yRot = buffer.readFloat();
        this.yHeadRot = buffer.readFloat();
        // Sent as a var-int, so a negative value takes five bytes.
        this.data = buffer.m_130242_();
        this.velocityX = buffer.readDouble();
        this.velocityY = buffer.readDouble();
        this.velocityZ = buffer.readDouble();
        this.applyInitialMotion = buffer.readBoolean();
    }

    /**
     * The fields are type, id, UUID, position, the three rotations, data, velocity, then the flag;
     * keep this order in step with the buffer constructor.
     */
    public static void toBytes(NydoStableSpawnMessage message, FriendlyByteBuf buffer) {
        buffer.m_130085_(message.entityType);
        buffer.m_130130_(message.entityId);
        buffer.m_130077_(message.entityUuid);
        buffer.writeDouble(message.x);
        buffer.writeDouble(message.y);
        buffer.writeDouble(message.z);
        buffer.writeFloat(message.xRot);
        buffer.writeFloat(message.yRot);
        buffer.writeFloat(message.yHeadRot);
        buffer.m_130130_(message.data);
        buffer.writeDouble(message.velocityX);
        buffer.writeDouble(message.velocityY);
        buffer.writeDouble(message.velocityZ);
        buffer.writeBoolean(message.applyInitialMotion);
    }

    public static void handle(NydoStableSpawnMessage message,
            Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        // The client handler runs on the main thread, and only on the client distribution.
        context.enqueueWork(
                () -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                        () -> () -> NydoStableSpawnClient.handle(message)));
        context.setPacketHandled(true);
    }
}
