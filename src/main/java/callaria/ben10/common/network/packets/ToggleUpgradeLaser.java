/*
 * Sends no data; on the server each arrival flips the laser flag of the sender's current
 * transformation if it is Upgrade's, found through the Omnitrix in the clothes wrist slot.
 */
package callaria.ben10.common.network.packets;

import callaria.ben10.common.aliens.Upgrade;
import callaria.ben10.common.capabilities.OmnitrixProvider;
import callaria.ben10.common.network.IMessage;

import grillo78.clothes_mod.common.capabilities.ClothesInvWrapper;
import grillo78.clothes_mod.common.capabilities.ClothesProvider;
import grillo78.clothes_mod.common.items.ClothesSlot;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Sent on press and release of the first ability key as Upgrade: switches the laser on or off.
 */
public class ToggleUpgradeLaser implements IMessage<ToggleUpgradeLaser> {
    @Override
    public void encode(ToggleUpgradeLaser message, FriendlyByteBuf buffer) {

    }

    @Override
    public ToggleUpgradeLaser decode(FriendlyByteBuf buffer) {
        return new ToggleUpgradeLaser();
    }

    @Override
    public void handle(ToggleUpgradeLaser message, Supplier<NetworkEvent.Context> supplier) {
        // Runs on the main server thread, where transformation state is read and changed.
        supplier.get().enqueueWork(() -> {
            ServerPlayer sender = supplier.get().getSender();

            sender.getCapability(ClothesProvider.CLOTHES_INVENTORY).ifPresent(capability -> {
                ClothesInvWrapper clothes = (ClothesInvWrapper) capability;
                clothes.getInventory().getStackInSlot(ClothesSlot.WRIST.getID()).getCapability(OmnitrixProvider.OMNITRIX).ifPresent(omnitrix -> {
                    // Any other transformation, or none, leaves the packet without effect.
                    if (omnitrix.getCurrentTransformation() instanceof Upgrade.UpgradeTransformation) {
                        Upgrade.UpgradeTransformation transformation = (Upgrade.UpgradeTransformation) omnitrix.getCurrentTransformation();
                        // The packet carries no on/off value, so the state comes only from
                        // flipping: starting off, a press turns the laser on and the release turns
                        // it off again.
                        transformation.setUsingLaser(!transformation.isUsingLaser());
                    }
                });
            });
        });
        supplier.get().setPacketHandled(true);
    }
}
