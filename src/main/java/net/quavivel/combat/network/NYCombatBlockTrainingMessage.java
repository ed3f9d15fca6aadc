/*
 * Carries one block position; the buffer constructor reads the single position that toBytes
 * writes.
 */
package net.quavivel.combat.network;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class NYCombatBlockTrainingMessage {
    private final BlockPos pos;

    public NYCombatBlockTrainingMessage(BlockPos pos) {
        // Null is replaced with the BlockPos.f_121853_ constant so toBytes never has to write a
        // null position.
        this.pos = pos == null ? BlockPos.f_121853_ : pos;
    }

    public NYCombatBlockTrainingMessage(FriendlyByteBuf buf) {
        this.pos = buf.m_130135_();
    }

    public static void toBytes(NYCombatBlockTrainingMessage message, FriendlyByteBuf buf) {
        buf.m_130064_(message.pos);
    }

    public static void handle(NYCombatBlockTrainingMessage message, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().setPacketHandled(true);
    }
}
