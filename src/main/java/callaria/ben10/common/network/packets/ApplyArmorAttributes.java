package callaria.ben10.common.network.packets;

import callaria.ben10.common.aliens.Upgrade;
import callaria.ben10.common.capabilities.OmnitrixProvider;
import callaria.ben10.common.network.IMessage;

import grillo78.clothes_mod.common.capabilities.ClothesInvWrapper;
import grillo78.clothes_mod.common.capabilities.ClothesProvider;
import grillo78.clothes_mod.common.items.ClothesSlot;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.network.NetworkEvent;

/**
 * Sent when Upgrade merges with another player: that entity gets Upgrade's armor bonus.
 */
public class ApplyArmorAttributes implements IMessage<ApplyArmorAttributes> {
    public static final UUID ARMOR_MODIFIER_UUID = UUID.fromString("0c7e3f52-8d14-4b6a-a1f9-2e5d7b3c9a60");
    /**
     * Armor points added to the merged entity, half of a full diamond set.
     */
    private static double ARMOR_BONUS = 10;

    private int entityId;

    public ApplyArmorAttributes() {
    }

    public ApplyArmorAttributes(int entityId) {
        this.entityId = entityId;
    }

    @Override
    public void encode(ApplyArmorAttributes message, FriendlyByteBuf buffer) {
        buffer.writeInt(message.entityId);
    }

    @Override
    public ApplyArmorAttributes decode(FriendlyByteBuf buffer) {
        return new ApplyArmorAttributes(buffer.readInt());
    }

    @Override
    public void handle(ApplyArmorAttributes message, Supplier<NetworkEvent.Context> supplier) {
        supplier.get().enqueueWork(() -> {
            ServerPlayer sender = supplier.get().getSender();

            Entity entity = sender.m_9236_().m_6815_(message.entityId);
            // Only a player transformed into Upgrade by the Omnitrix on the wrist, riding the player it names, merges
            if (!(entity instanceof Player) || sender.m_20202_() != entity || !sender.getCapability(ClothesProvider.CLOTHES_INVENTORY).map(capability -> ((ClothesInvWrapper) capability).getInventory().getStackInSlot(ClothesSlot.WRIST.getID())
                    .getCapability(OmnitrixProvider.OMNITRIX).map(omnitrix -> omnitrix.getCurrentTransformation() instanceof Upgrade.UpgradeTransformation).orElse(false)).orElse(false))
                return;

            if (entity instanceof LivingEntity) {
                AttributeInstance armor = ((LivingEntity) entity).m_21051_(Attributes.f_22284_);
                // The modifier is added once; a second add of the same UUID would throw.
                if (armor != null && armor.m_22111_(ARMOR_MODIFIER_UUID) == null) {
                    armor.m_22118_(new AttributeModifier(ARMOR_MODIFIER_UUID, "Upgrade armor", ARMOR_BONUS, AttributeModifier.Operation.ADDITION));
                }
            }
        });
        supplier.get().setPacketHandled(true);
    }
}
