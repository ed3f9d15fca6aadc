/*
 * Client-bound packet naming an entity by id; on arrival the client finds that entity in its own
 * level and, if it is a living entity, swings its main hand.
 */
package callaria.ben10.common.network.packets;

import callaria.ben10.common.network.IMessage;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Sent to clients when a player bites: plays that player's attack swing.
 */
public class BiteAnimation implements IMessage<BiteAnimation> {
    private int entityId;

    public BiteAnimation() {
    }

    public BiteAnimation(int entityId) {
        this.entityId = entityId;
    }

    @Override
    public void encode(BiteAnimation message, FriendlyByteBuf buffer) {
        buffer.writeInt(message.entityId);
    }

    @Override
    public BiteAnimation decode(FriendlyByteBuf buffer) {
        return new BiteAnimation(buffer.readInt());
    }

    @Override
    public void handle(BiteAnimation message, Supplier<NetworkEvent.Context> supplier) {
        // DistExecutor runs the body only on the physical client, so the client-only Minecraft
        // class is not touched on a server.
        supplier.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
            Entity entity = Minecraft.m_91087_().f_91073_.m_6815_(message.entityId);
            // An id the client level does not know, or a non-living entity, is skipped without
            // effect.
            if (entity instanceof LivingEntity) {
                ((LivingEntity) entity).m_6674_(InteractionHand.MAIN_HAND);
            }
        }));
        supplier.get().setPacketHandled(true);
    }
}
