package net.quavivel;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;
import net.quavivel.client.particle.NarutoParticleClient;
import net.quavivel.network.QuavivelNetwork;

/**
 * The mod's own particles. A spawn names a {@link Types} entry, a position, a count with Gaussian
 * spread, a speed and the type's int arguments (usually colour, scale, life...). On the server the
 * spawns are batched by a {@link ParticleRenderer} and sent to the players within range; on the
 * client they go straight to {@link NarutoParticleClient}.
 */
public class Particles {
	/** Range, in blocks, of a spawn that names none. */
	public static final double DEFAULT_RANGE = 64.0D;

	public enum Types {
		SMOKE, SUSPENDED, FALLING_DUST, FLAME, MOB_APPEARANCE, BURNING_ASH, HOMING_ORB, EXPANDING_SPHERE,
		PORTAL_SPIRAL, SEAL_FORMULA, ACID_SPIT, WHIRLPOOL, BLOCK_DUST, SONIC_BOOM, SAND, WATER_SPLASH, SPIT,
		CLAY_SPIT, CONCENTRIC_SPHERES, FUTTON_STEAM, SUSANOO_AURA, KOTON_SPARK, MEITON_DARK, SWIFT_STREAK, PAPER;

		/** The id written to the wire and used as key by the client factories. */
		public int getID() {
			// The ordinal is the wire id, so inserting or reordering constants changes the ids.
			// Client and server must share the same order.
			return ordinal();
		}

		public static Types byID(int id) {
			Types[] values = values();
			// Unknown ids map to null, and the decoder skips those spawns.
			return id >= 0 && id < values.length ? values[id] : null;
		}
	}

	public static void spawnParticle(Level world, Types type, double x, double y, double z, int count, double ox, double oy, double oz, double sx, double sy, double sz) {
		// No args means an empty array, never null.
		spawnParticle(world, type, x, y, z, count, ox, oy, oz, sx, sy, sz, DEFAULT_RANGE, new int[0]);
	}

	public static void spawnParticle(Level world, Types type, double x, double y, double z, int count, double ox, double oy, double oz, double sx, double sy, double sz, int[] args) {
		spawnParticle(world, type, x, y, z, count, ox, oy, oz, sx, sy, sz, DEFAULT_RANGE, args);
	}

	/** As above, seen by players within {@code range} blocks. */
	public static void spawnParticle(Level world, Types type, double x, double y, double z, int count, double ox, double oy, double oz, double sx, double sy, double sz, double range, int... args) {
		// An empty anonymous subclass, because ParticleRenderer is abstract. It is used for a
		// single send.
		ParticleRenderer renderer = new ParticleRenderer(world, range) {};
		renderer.spawnParticles(type, x, y, z, count, ox, oy, oz, sx, sy, sz, args);
		renderer.send();
	}

	/** Client-side decoration only: nothing is sent, and on the server nothing happens. */
	public static void spawnParticleCosmetic(Level world, Types type, double x, double y, double z, int count, double ox, double oy, double oz, double sx, double sy, double sz, int... args) {
		// A null world is ignored.
		if (world != null && world.m_5776_())
			spawnClient(type, x, y, z, count, ox, oy, oz, sx, sy, sz, args);
	}

	private static void spawnClient(Types type, double x, double y, double z, int count, double ox, double oy, double oz, double sx, double sy, double sz, int[] args) {
		DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> NarutoParticleClient.spawn(type, x, y, z, count, ox, oy, oz, sx, sy, sz, args));
	}

	/**
	 * Collects spawns and delivers them together: {@link #send()} spawns them directly on a client
	 * level, and on a server level sends one message to every player within range of the first
	 * spawn.
	 */
	public abstract static class ParticleRenderer {
		private final Level world;
		private final double range;
		private final List<Spawn> spawns = new ArrayList<>();

		public ParticleRenderer(Level world, double range) {
			this.world = world;
			this.range = range;
		}

		public void spawnParticles(Types type, double x, double y, double z, int count, double ox, double oy, double oz, double sx, double sy, double sz, int... args) {
			// Spawns with a null type or a count of 0 or less are dropped. The args are cloned, so
			// a caller reusing its array cannot change a queued spawn.
			if (type != null && count > 0)
				this.spawns.add(new Spawn(type, x, y, z, count, ox, oy, oz, sx, sy, sz, args == null ? new int[0] : args.clone()));
		}

		public void send() {
			if (this.spawns.isEmpty() || this.world == null)
				return;
			// The queue is copied and cleared, so the renderer can collect a new batch while the
			// message keeps this one.
			List<Spawn> batch = new ArrayList<>(this.spawns);
			this.spawns.clear();
			if (this.world.m_5776_()) {
				for (Spawn s : batch)
					spawnClient(s.type, s.x, s.y, s.z, s.count, s.ox, s.oy, s.oz, s.sx, s.sy, s.sz, s.args);
				return;
			}
			// Distance is measured from the first spawn only; the later spawns in the batch do not
			// affect who receives it. The default range of 64 compares against 4096.
			Spawn first = batch.get(0);
			Message message = new Message(batch);
			double rangeSqr = this.range * this.range;
			// Only players in this level are considered.
			for (Player player : this.world.m_6907_()) {
				if (player instanceof ServerPlayer serverPlayer && serverPlayer.m_20275_(first.x, first.y, first.z) <= rangeSqr)
					QuavivelNetwork.PACKET_HANDLER.send(PacketDistributor.PLAYER.with(() -> serverPlayer), message);
			}
		}

		record Spawn(Types type, double x, double y, double z, int count, double ox, double oy, double oz, double sx, double sy, double sz, int[] args) {
		}

		/** Server to client: a batch of spawns, each written as type id, 10 numbers and its args. */
		public static class Message {
			private final List<Spawn> spawns;

			Message(List<Spawn> spawns) {
				this.spawns = spawns;
			}

			public Message(FriendlyByteBuf buf) {
				// Counts and ids are varints, matching toBytes.
				int n = buf.m_130242_();
				this.spawns = new ArrayList<>(n);
				for (int i = 0; i < n; i++) {
					Types type = Types.byID(buf.m_130242_());
					double x = buf.readDouble(), y = buf.readDouble(), z = buf.readDouble();
					int count = buf.m_130242_();
					double ox = buf.readDouble(), oy = buf.readDouble(), oz = buf.readDouble();
					double sx = buf.readDouble(), sy = buf.readDouble(), sz = buf.readDouble();
					// A negative length would throw here. The sender only writes array lengths.
					int[] args = new int[buf.m_130242_()];
					for (int j = 0; j < args.length; j++)
						args[j] = buf.readInt();
					// The spawn's bytes are read even when its type is unknown, so the following
					// spawns stay aligned.
					if (type != null)
						this.spawns.add(new Spawn(type, x, y, z, count, ox, oy, oz, sx, sy, sz, args));
				}
			}

			public static void toBytes(Message msg, FriendlyByteBuf buf) {
				buf.m_130130_(msg.spawns.size());
				for (Spawn s : msg.spawns) {
					buf.m_130130_(s.type.getID());
					buf.writeDouble(s.x);
					buf.writeDouble(s.y);
					buf.writeDouble(s.z);
					buf.m_130130_(s.count);
					buf.writeDouble(s.ox);
					buf.writeDouble(s.oy);
					buf.writeDouble(s.oz);
					buf.writeDouble(s.sx);
					buf.writeDouble(s.sy);
					buf.writeDouble(s.sz);
					buf.m_130130_(s.args.length);
					for (int a : s.args)
						buf.writeInt(a);
				}
			}

			public static void handle(Message msg, Supplier<NetworkEvent.Context> ctx) {
				// Enqueued onto the main thread. spawnClient does nothing off the client
				// distribution.
				ctx.get().enqueueWork(() -> {
					for (Spawn s : msg.spawns)
						spawnClient(s.type, s.x, s.y, s.z, s.count, s.ox, s.oy, s.oz, s.sx, s.sy, s.sz, s.args);
				});
				ctx.get().setPacketHandled(true);
			}
		}
	}
}
