/*
 * Holds shared NBT key strings, two static tick counters, and two SavedData holders, MapVariables
 * and WorldVariables, that can be mirrored to clients. On a ServerLevel, get looks up the stored
 * instance by its DATA_NAME; on any other level it returns the static client copy. syncData wraps
 * the instance in a WorldSavedDataSyncMessage tagged 0 for map data or 1 for world data. The
 * client handler then replaces clientMap or clientWorld with a new instance loaded from the
 * received tag.
 */
package net.quavivel.core;

import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;
import net.quavivel.network.QuavivelNetwork;

public class QuavivelVariables {
	public static double world_tick = (double) 0;
	public static double DeathAnimation_slowDust = (double) 200;
	public static final String BATTLEXP = "battle_experience";
	// Key for the Rinnesharingan activation flag
	public static final String RINNESHARINGAN_ACTIVATED = "RinneSharinganActivated";
	public static final String InvulnerableTime = "invulnerableTime";
	public static final String DeathAnimationTime = "deathAnimationTime";
	public static final String noClipFlag = "noClipFlag";
	public static final String FirstGotNinjutsu = "FirstGotNinjutsuFlag";

	public static final String JinchurikiTailsTag = "JinchurikiTails";
	public static final String JinchurikiBijuuTypeTag = "JinchurikiBijuuType";

	public static final String MostRecentWornDojutsuTime = "mostRecentlyHadAnyDojutsu";

	public static final String JutsuKey2Pressed = "JutsuKey2Pressed";

	public static final String forceBowPose = "ForceBipedBowPose";

	public static final String tenseiganEvolvedTime = "TenseiganEvolvedTime";

	public static final String tempDisableAI = "temporaryDisableAI";

	public static class EventBusSubscriber {

	}

	/**
	 * Client-side copies returned by get on non-server levels. The sync handler replaces them with
	 * new objects rather than changing them in place.
	 */
	public static MapVariables clientMap = new MapVariables();
	public static WorldVariables clientWorld = new WorldVariables();

	public static class MapVariables extends SavedData {
		public static final String DATA_NAME = "quavivel_mapvars";

		public static MapVariables load(CompoundTag tag) {
			MapVariables data = new MapVariables();
			data.read(tag);
			return data;
		}

		public void read(CompoundTag nbt) {

		}

		@Override
		public CompoundTag m_7176_(CompoundTag nbt) {
			return nbt;
		}

		/**
		 * The map data is broadcast to every connected player through PacketDistributor.ALL, even
		 * when world is not a ServerLevel. Type 0 makes the message encode this object as
		 * MapVariables.
		 */
		public void syncData(Level world) {
			this.m_77762_();
			QuavivelNetwork.PACKET_HANDLER.send(PacketDistributor.ALL.noArg(), new WorldSavedDataSyncMessage(0, this));
		}

		static public MapVariables get(Level world) {
			if (world instanceof ServerLevel level) {
				return level.m_7654_().m_129783_().m_8895_().m_164861_(MapVariables::load, MapVariables::new, DATA_NAME);
			} else {
				return clientMap;
			}
		}
	}

	public static class WorldVariables extends SavedData {
		public static final String DATA_NAME = "quavivel_worldvars";

		public static WorldVariables load(CompoundTag tag) {
			WorldVariables data = new WorldVariables();
			data.read(tag);
			return data;
		}

		public void read(CompoundTag nbt) {

		}

		@Override
		public CompoundTag m_7176_(CompoundTag nbt) {
			return nbt;
		}

		/**
		 * Unlike the map variant, this returns before sending when world is not a ServerLevel. It
		 * sends only to players in this level's dimension.
		 */
		public void syncData(Level world) {
			this.m_77762_();
			if (!(world instanceof ServerLevel level))
				return;
			QuavivelNetwork.PACKET_HANDLER.send(PacketDistributor.DIMENSION.with(level::m_46472_), new WorldSavedDataSyncMessage(1, this));
		}

		static public WorldVariables get(Level world) {
			if (world instanceof ServerLevel level) {
				return level.m_8895_().m_164861_(WorldVariables::load, WorldVariables::new, DATA_NAME);
			} else {
				return clientWorld;
			}
		}
	}

	public static class WorldSavedDataSyncMessage {
		public final int type;
		public final CompoundTag data;

		/**
		 * Type 0 casts data to MapVariables, and any other value casts it to WorldVariables. A
		 * type that does not match the object's class throws ClassCastException.
		 */
		public WorldSavedDataSyncMessage(int type, SavedData data) {
			this.type = type;
			this.data = type == 0 ? ((MapVariables) data).m_7176_(new CompoundTag()) : ((WorldVariables) data).m_7176_(new CompoundTag());
		}

		/**
		 * Reads the int type and then the tag, in the same order toBytes writes them.
		 */
		public WorldSavedDataSyncMessage(FriendlyByteBuf buffer) {
			this.type = buffer.readInt();
			this.data = buffer.m_130260_();
		}

		public static void toBytes(WorldSavedDataSyncMessage message, FriendlyByteBuf buffer) {
			buffer.writeInt(message.type);
			buffer.m_130079_(message.data);
		}

		public static void handle(WorldSavedDataSyncMessage message, Supplier<NetworkEvent.Context> contextSupplier) {
			NetworkEvent.Context context = contextSupplier.get();
			// The field swap is queued through enqueueWork so it runs on the game thread instead
			// of the network thread.
			context.enqueueWork(() -> {
				if (message.type == 0)
					clientMap = MapVariables.load(message.data);
				else
					clientWorld = WorldVariables.load(message.data);
			});
			// The packet is marked handled right away, before the queued swap has run.
			context.setPacketHandled(true);
		}
	}
}
