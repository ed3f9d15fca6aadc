/*
 * Mirrors server-side state onto clients through three packet types. Each has a buffer
 * constructor, a static toBytes that must write fields in the same order that constructor reads
 * them, and a handle that queues its work and marks the packet handled. EntityNBTTag removes and
 * then merges keys in an entity's persistent data, first on the calling side and then by packet to
 * the clients tracking the entity. SetGlowing flags an entity as glowing and records a deadline
 * that a client tick counter later clears. MobAppearanceParticle spawns a cosmetic particle at the
 * local player.
 */
package net.quavivel.procedure;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;
import net.quavivel.Particles;
import net.quavivel.network.QuavivelNetwork;

/**
 * Server-to-client mirrors: an entity's persistent data keys, a glow only one player sees, and the
 * mob-appearance particle shown to a genjutsu victim.
 */
public class ProcedureSync {

	/** Client level of this process, or null on a dedicated server / before a world is loaded. */
	private static Level clientLevel() {
		// The nested lambda means the client Minecraft class is only touched after the dist check
		// passes.
		return DistExecutor.unsafeCallWhenOn(Dist.CLIENT, () -> () -> Minecraft.m_91087_().f_91073_);
	}

	/**
	 * Writes keys into an entity's persistent data on the server and copies the same change to the
	 * clients tracking it (and to the entity itself when it is a player).
	 */
	public static class EntityNBTTag {
		private final int entityId;
		private final CompoundTag set;
		/**
		 * Keys here are removed before set is merged, so a key in both ends up holding set's
		 * value.
		 */
		private final String[] remove;

		public EntityNBTTag(int entityId, CompoundTag set, String... remove) {
			this.entityId = entityId;
			this.set = set;
			this.remove = remove;
		}

		/**
		 * Reads must mirror toBytes exactly: the id, the tag, the count of removed keys, then each
		 * key; any change to one side misreads every later field.
		 */
		public EntityNBTTag(FriendlyByteBuf buf) {
			this.entityId = buf.m_130242_();
			this.set = buf.m_130260_();
			this.remove = new String[buf.m_130242_()];
			for (int i = 0; i < this.remove.length; i++)
				this.remove[i] = buf.m_130277_();
		}

		public static void toBytes(EntityNBTTag msg, FriendlyByteBuf buf) {
			buf.m_130130_(msg.entityId);
			buf.m_130079_(msg.set);
			buf.m_130130_(msg.remove.length);
			for (String key : msg.remove)
				buf.m_130070_(key);
		}

		public static void handle(EntityNBTTag msg, Supplier<NetworkEvent.Context> ctx) {
			// The lookup runs inside the queued work, so the entity is resolved when the work runs
			// rather than when the packet arrives.
			ctx.get().enqueueWork(() -> {
				Level level = clientLevel();
				// A missing level or an id the client does not know drops the message without any
				// effect.
				Entity entity = level == null ? null : level.m_6815_(msg.entityId);
				if (entity != null)
					apply(entity, msg.set, msg.remove);
			});
			ctx.get().setPacketHandled(true);
		}

		private static void apply(Entity entity, CompoundTag set, String[] remove) {
			CompoundTag data = entity.getPersistentData();
			for (String key : remove)
				data.m_128473_(key);
			// A null set only comes from removeAndSync, which removes keys and merges nothing.
			if (set != null)
				data.m_128391_(set);
		}

		private static void sync(Entity entity, CompoundTag set, String... remove) {
			// The caller's own copy changes first, even when the check below returns before any
			// packet is sent.
			apply(entity, set, remove);
			if (entity.m_9236_().m_5776_())
				return;
			// The packet always carries a tag, so removeAndSync(player, "a", "b") sends an empty
			// tag plus the keys "a" and "b".
			EntityNBTTag msg = new EntityNBTTag(entity.m_19879_(), set == null ? new CompoundTag() : set, remove);
			// The target covers the entity's trackers and, when the entity is a player, that
			// player's own client.
			QuavivelNetwork.PACKET_HANDLER.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> entity), msg);
		}

		public static void setAndSync(Entity entity, CompoundTag tag) {
			sync(entity, tag.m_6426_());
		}

		public static void setAndSync(Entity entity, String key, boolean value) {
			CompoundTag tag = new CompoundTag();
			tag.m_128379_(key, value);
			sync(entity, tag);
		}

		public static void setAndSync(Entity entity, String key, int value) {
			CompoundTag tag = new CompoundTag();
			tag.m_128405_(key, value);
			sync(entity, tag);
		}

		public static void setAndSync(Entity entity, String key, long value) {
			CompoundTag tag = new CompoundTag();
			tag.m_128356_(key, value);
			sync(entity, tag);
		}

		public static void setAndSync(Entity entity, String key, double value) {
			CompoundTag tag = new CompoundTag();
			tag.m_128347_(key, value);
			sync(entity, tag);
		}

		public static void removeAndSync(Entity entity, String... keys) {
			sync(entity, null, keys);
		}
	}

	/** Makes {@code target} glow for {@code ticks} on one player's client only. */
	@Mod.EventBusSubscriber(modid = "voidscythe", value = Dist.CLIENT)
	public static class SetGlowing {
		/** Client side: entity id to the client tick at which its glow ends. */
		private static final Map<Integer, Integer> GLOWING = new HashMap<>();
		/**
		 * Counts END phases of client ticks; deadlines in GLOWING are compared against this
		 * counter.
		 */
		private static int clientTicks;

		private final int entityId;
		private final int ticks;

		public SetGlowing(int entityId, int ticks) {
			this.entityId = entityId;
			this.ticks = ticks;
		}

		public SetGlowing(FriendlyByteBuf buf) {
			this.entityId = buf.m_130242_();
			this.ticks = buf.m_130242_();
		}

		public static void send(ServerPlayer viewer, Entity target, int ticks) {
			// Zero or negative ticks, or a null viewer or target, send nothing.
			if (viewer != null && target != null && ticks > 0)
				QuavivelNetwork.PACKET_HANDLER.send(PacketDistributor.PLAYER.with(() -> viewer), new SetGlowing(target.m_19879_(), ticks));
		}

		public static void toBytes(SetGlowing msg, FriendlyByteBuf buf) {
			buf.m_130130_(msg.entityId);
			buf.m_130130_(msg.ticks);
		}

		public static void handle(SetGlowing msg, Supplier<NetworkEvent.Context> ctx) {
			ctx.get().enqueueWork(() -> {
				Level level = clientLevel();
				Entity entity = level == null ? null : level.m_6815_(msg.entityId);
				if (entity != null) {
					entity.m_146915_(true);
					// Max keeps the later deadline, so a shorter repeat never cuts a glow short.
					// With clientTicks at 100, an existing deadline of 160 and a new packet of 20
					// ticks, the new deadline of 120 loses and 160 stays.
					GLOWING.merge(msg.entityId, clientTicks + msg.ticks, Math::max);
				}
			});
			ctx.get().setPacketHandled(true);
		}

		@SubscribeEvent
		public static void onClientTick(TickEvent.ClientTickEvent event) {
			// Checking the phase means clientTicks rises once per client tick rather than twice.
			if (event.phase != TickEvent.Phase.END)
				return;
			clientTicks++;
			Level level = clientLevel();
			for (Iterator<Map.Entry<Integer, Integer>> it = GLOWING.entrySet().iterator(); it.hasNext();) {
				Map.Entry<Integer, Integer> entry = it.next();
				// With no client level the entries are dropped without unflagging anything, since
				// there is no entity to reach.
				if (level == null) {
					it.remove();
				} else if (clientTicks >= entry.getValue()) {
					// The entity may already be gone; the entry is removed either way.
					Entity entity = level.m_6815_(entry.getKey());
					if (entity != null)
						entity.m_146915_(false);
					it.remove();
				}
			}
		}
	}

	/**
	 * Shows one player the mob-appearance particle of an entity (the face that fills the screen
	 * during a genjutsu), by default at scale 0 (the particle's own) for 30 ticks.
	 */
	public static class MobAppearanceParticle {
		private final int entityId;
		private final int scale;
		private final int lifetime;

		public MobAppearanceParticle(int entityId, int scale, int lifetime) {
			this.entityId = entityId;
			this.scale = scale;
			this.lifetime = lifetime;
		}

		public MobAppearanceParticle(FriendlyByteBuf buf) {
			this(buf.m_130242_(), buf.m_130242_(), buf.m_130242_());
		}

		public static void send(ServerPlayer player, int entityId) {
			// Defaults to scale 0 and a lifetime of 30 ticks.
			send(player, entityId, 0, 30);
		}

		public static void send(ServerPlayer player, int entityId, int scale, int lifetime) {
			if (player != null)
				QuavivelNetwork.PACKET_HANDLER.send(PacketDistributor.PLAYER.with(() -> player), new MobAppearanceParticle(entityId, scale, lifetime));
		}

		public static void toBytes(MobAppearanceParticle msg, FriendlyByteBuf buf) {
			buf.m_130130_(msg.entityId);
			buf.m_130130_(msg.scale);
			buf.m_130130_(msg.lifetime);
		}

		public static void handle(MobAppearanceParticle msg, Supplier<NetworkEvent.Context> ctx) {
			// The particle is placed at the local player; the target entity only travels as an
			// extra argument along with scale and lifetime.
			ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
				Minecraft mc = Minecraft.m_91087_();
				if (mc.f_91074_ != null)
					Particles.spawnParticleCosmetic(mc.f_91074_.m_9236_(), Particles.Types.MOB_APPEARANCE,
							mc.f_91074_.m_20185_(), mc.f_91074_.m_20186_(), mc.f_91074_.m_20189_(), 1, 0, 0, 0, 0, 0, 0,
							msg.entityId, msg.scale, msg.lifetime);
			}));
			ctx.get().setPacketHandled(true);
		}
	}
}
