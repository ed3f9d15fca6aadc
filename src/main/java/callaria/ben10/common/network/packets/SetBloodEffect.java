/*
 * Client-bound packet naming an entity by id; the client looks it up in its level and spawns a
 * fixed burst of dust particles around it, doing nothing if the id is unknown.
 */
package callaria.ben10.common.network.packets;

import callaria.ben10.common.network.IMessage;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

import org.joml.Vector3f;

/**
 * Sent to clients when an entity is bitten: sprays red particles from it.
 */
public class SetBloodEffect implements IMessage<SetBloodEffect> {
    /**
     * Dust with colour (0.6, 0, 0), a dark red, at scale 1; every burst shares it because the
     * options never change.
     */
    private static final DustParticleOptions BLOOD = new DustParticleOptions(new Vector3f(0.6f, 0, 0), 1);
    /**
     * Count per packet: 10 particles spawn each time one arrives.
     */
    private static int PARTICLES = 10;

    private int entityId;

    public SetBloodEffect() {
    }

    public SetBloodEffect(int entityId) {
        this.entityId = entityId;
    }

    @Override
    public void encode(SetBloodEffect message, FriendlyByteBuf buffer) {
        buffer.writeInt(message.entityId);
    }

    @Override
    public SetBloodEffect decode(FriendlyByteBuf buffer) {
        return new SetBloodEffect(buffer.readInt());
    }

    @Override
    public void handle(SetBloodEffect message, Supplier<NetworkEvent.Context> supplier) {
        supplier.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
            Entity entity = Minecraft.m_91087_().f_91073_.m_6815_(message.entityId);
            if (entity != null) {
                for (int i = 0; i < PARTICLES; i++) {
                    // Positions come from the entity's coordinate helpers, two of which are given
                    // 0.5, and the last three arguments are zero.
                    entity.m_9236_().m_7106_(BLOOD, entity.m_20208_(0.5), entity.m_20187_(), entity.m_20262_(0.5), 0, 0, 0);
                }
            }
        }));
        supplier.get().setPacketHandled(true);
    }
}
