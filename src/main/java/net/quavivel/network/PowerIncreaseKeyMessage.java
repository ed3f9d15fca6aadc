package net.quavivel.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import com.sysalix.voidscythe.v6.system.DojutsuSystem;

/**
 * Client-to-server press or release of the power-increase key with no jutsu in hand: the dojutsu
 * key 3 (Rinnegan path cycle or Pain path toggle, Kamui mode, Susanoo upgrade).
 */
public class PowerIncreaseKeyMessage {
	private final boolean pressed;

	public PowerIncreaseKeyMessage(boolean pressed) {
		this.pressed = pressed;
	}

	public PowerIncreaseKeyMessage(FriendlyByteBuf buf) {
		this.pressed = buf.readBoolean();
	}

	public static void toBytes(PowerIncreaseKeyMessage msg, FriendlyByteBuf buf) {
		buf.writeBoolean(msg.pressed);
	}

	public static void handle(PowerIncreaseKeyMessage msg, Supplier<NetworkEvent.Context> ctx) {
		ctx.get().enqueueWork(() -> {
			ServerPlayer player = ctx.get().getSender();
			if (player != null)
				DojutsuSystem.activate(player, 3, msg.pressed);
		});
		ctx.get().setPacketHandled(true);
	}
}
