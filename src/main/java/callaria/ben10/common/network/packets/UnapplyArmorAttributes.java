/*
 * Carries an entity id to the server, which looks the entity up in the sender's level and, if it
 * is living and has the armor attribute, removes the modifier whose UUID ApplyArmorAttributes
 * adds.
 */
package callaria.ben10.common.network.packets;

import callaria.ben10.common.network.IMessage;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraftforge.network.NetworkEvent;

/**
 * Sent when Upgrade leaves the entity it was merged with: takes Upgrade's armor bonus off it.
 */
public class UnapplyArmorAttributes implements IMessage<UnapplyArmorAttributes> {
    /**
     * Id in the sender's level; a missing or non-living entity makes the handler do nothing.
     */
    private int entityId;

    public UnapplyArmorAttributes() {
    }

    public UnapplyArmorAttributes(int entityId) {
        this.entityId = entityId;
    }

    @Override
    public void encode(UnapplyArmorAttributes message, FriendlyByteBuf buffer) {
        buffer.writeInt(message.entityId);
    }

    @Override
    public UnapplyArmorAttributes decode(FriendlyByteBuf buffer) {
        return new UnapplyArmorAttributes(buffer.readInt());
    }

    @Override
    public void handle(UnapplyArmorAttributes message, Supplier<NetworkEvent.Context> supplier) {
        supplier.get().enqueueWork(() -> {
            ServerPlayer sender = supplier.get().getSender();

            // The lookup uses the sender's level, so the entity must be in the same level as the
            // sender.
            Entity entity = sender.m_9236_().m_6815_(message.entityId);
            if (entity instanceof LivingEntity) {
                AttributeInstance armor = ((LivingEntity) entity).m_21051_(Attributes.f_22284_);
                if (armor != null) {
                    // Removal is by the UUID shared with ApplyArmorAttributes, so the two classes
                    // stay paired through that one constant.
                    armor.m_22120_(ApplyArmorAttributes.ARMOR_MODIFIER_UUID);
                }
            }
        });
        supplier.get().setPacketHandled(true);
    }
}
