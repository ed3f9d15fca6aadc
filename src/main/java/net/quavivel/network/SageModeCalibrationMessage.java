/*
 * Carries a sage-mode type, two offsets and a scale from a sender to the server, where handle
 * stores them for the sending player through SageModeVisuals and then calls syncToTracking. The
 * buffer constructor reads the four fields in the same order that toBytes writes them, so the two
 * must change together.
 */
package net.quavivel.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraftforge.network.NetworkEvent;
import net.quavivel.SageModeVisuals;
import net.quavivel.item.ItemSenjutsu;

public class SageModeCalibrationMessage {
	private final int typeId;
	private final float offsetX;
	private final float offsetY;
	private final float scale;

	public SageModeCalibrationMessage(ItemSenjutsu.Type type, float offsetX, float offsetY, float scale) {
		// A null type is sent as the id of Type.NONE, which handle later drops without storing
		// anything.
		this(type == null ? ItemSenjutsu.Type.NONE.getId() : type.getId(), offsetX, offsetY, scale);
	}

	public SageModeCalibrationMessage(int typeId, float offsetX, float offsetY, float scale) {
		this.typeId = typeId;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		this.scale = scale;
	}

	public SageModeCalibrationMessage(FriendlyByteBuf buf) {
		this.typeId = buf.m_130242_();
		this.offsetX = buf.readFloat();
		this.offsetY = buf.readFloat();
		this.scale = buf.readFloat();
	}

	public void toBytes(FriendlyByteBuf buf) {
		buf.m_130130_(this.typeId);
		buf.writeFloat(this.offsetX);
		buf.writeFloat(this.offsetY);
		buf.writeFloat(this.scale);
	}

	public void handle(Supplier<NetworkEvent.Context> contextSupplier) {
		NetworkEvent.Context context = contextSupplier.get();
		// The work is queued with enqueueWork rather than run on the network thread, because it
		// changes player state.
		context.enqueueWork(() -> {
			ServerPlayer player = context.getSender();
			if (player == null) {
				return;
			}
			ItemSenjutsu.Type type = ItemSenjutsu.Type.getTypeFromId(this.typeId);
			// Messages whose id resolves to NONE are ignored, so nothing is stored and nothing is
			// synced.
			if (type == ItemSenjutsu.Type.NONE) {
				return;
			}
			// The offsets are bounded to -4 to 4 and the scale to 0.55 to 1.85 before they are
			// stored.
			SageModeVisuals.setCalibration(player, type, Mth.m_14036_(this.offsetX, -4.0F, 4.0F),
					Mth.m_14036_(this.offsetY, -4.0F, 4.0F), Mth.m_14036_(this.scale, 0.55F, 1.85F));
			// This runs after setCalibration so that the state pushed to tracking clients already
			// holds the new values.
			SageModeVisuals.syncToTracking(player);
		});
		context.setPacketHandled(true);
	}
}
