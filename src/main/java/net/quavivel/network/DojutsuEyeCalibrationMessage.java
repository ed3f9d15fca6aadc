/*
 * Applies a client's eye calibration to a dojutsu item in a slot on the server. The slot, two
 * offsets and a scale travel as an int and three floats. The handler checks the slot and item
 * type, bounds the values, writes the stack back and resyncs the slot inventory to the client.
 */
package net.quavivel.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;
import net.quavivel.item.DojutsuSlotInventory;
import net.quavivel.item.ItemDojutsu;

public class DojutsuEyeCalibrationMessage {
    /**
     * Bounds applied to the client-supplied values: offsets between -4 and 4, scale between 0.55
     * and 1.85.
     */
    private static final float MIN_OFFSET = -4.0F;
    private static final float MAX_OFFSET = 4.0F;
    private static final float MIN_SCALE = 0.55F;
    private static final float MAX_SCALE = 1.85F;
    private final int slot;
    private final float offsetX;
    private final float offsetY;
    private final float scale;

    public DojutsuEyeCalibrationMessage(int slot, float offsetX, float offsetY, float scale) {
        this.slot = slot; this.offsetX = offsetX; this.offsetY = offsetY; this.scale = scale;
    }

    public DojutsuEyeCalibrationMessage(FriendlyByteBuf buf) {
        // The read order matches toBytes: slot, then offsetX, offsetY and scale.
        this.slot = buf.m_130242_(); this.offsetX = buf.readFloat(); this.offsetY = buf.readFloat(); this.scale = buf.readFloat();
    }

    public void toBytes(FriendlyByteBuf buf) {
        buf.m_130130_(slot); buf.writeFloat(offsetX); buf.writeFloat(offsetY); buf.writeFloat(scale);
    }

    public void handle(Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            // Drops the packet when there is no sender or the slot index is not one
            // DojutsuSlotInventory accepts, before any lookup.
            if (player == null || !DojutsuSlotInventory.isSlot(slot)) return;
            DojutsuSlotInventory.StackRef ref = DojutsuSlotInventory.getRef(player, slot);
            if (ref == null || ref.isEmpty()) return;
            ItemStack stack = ref.get();
            // Only stacks whose item is an ItemDojutsu.Base get calibrated.
            if (!(stack.m_41720_() instanceof ItemDojutsu.Base)) return;
            ItemDojutsu.setEyeCalibration(stack, Mth.m_14036_(offsetX, MIN_OFFSET, MAX_OFFSET), Mth.m_14036_(offsetY, MIN_OFFSET, MAX_OFFSET), Mth.m_14036_(scale, MIN_SCALE, MAX_SCALE));
            // The edited stack is set back through the ref, and then the slot inventory is synced
            // so the client sees the new values.
            ref.set(stack);
            DojutsuSlotInventory.syncToClient(player);
        });
        context.setPacketHandled(true);
    }
}
