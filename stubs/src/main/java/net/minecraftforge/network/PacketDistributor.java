// Stand-in for net.minecraftforge.network.PacketDistributor (Forge 47): who receives a packet. In the stand-in the
// only client is the LocalConnection player; a target says whether that client is among the receivers.
package net.minecraftforge.network;

import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.LevelChunk;

public class PacketDistributor<T> {
    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>(
            s -> p -> p == s.get(), NetworkDirection.PLAY_TO_CLIENT);
    public static final PacketDistributor<ResourceKey<Level>> DIMENSION = new PacketDistributor<>(
            s -> p -> p.m_9236_().m_46472_() == s.get(), NetworkDirection.PLAY_TO_CLIENT);
    public static final PacketDistributor<TargetPoint> NEAR = new PacketDistributor<>(
            s -> p -> s.get().accepts(p), NetworkDirection.PLAY_TO_CLIENT);
    public static final PacketDistributor<Void> ALL = new PacketDistributor<>(
            s -> p -> true, NetworkDirection.PLAY_TO_CLIENT);
    public static final PacketDistributor<Void> SERVER = new PacketDistributor<>(
            s -> p -> true, NetworkDirection.PLAY_TO_SERVER);
    /**
     * Here every player in the entity's level except the entity itself counts as tracking it, at
     * any distance; Forge sends only to the players its entity tracker lists as seeing the entity.
     */
    public static final PacketDistributor<Entity> TRACKING_ENTITY = new PacketDistributor<>(
            s -> p -> p != s.get() && p.m_9236_() == s.get().m_9236_(), NetworkDirection.PLAY_TO_CLIENT);
    /**
     * This uses the same test with the entity itself included; Forge uses its tracker list, plus
     * the entity when that is a player.
     */
    public static final PacketDistributor<Entity> TRACKING_ENTITY_AND_SELF = new PacketDistributor<>(
            s -> p -> p.m_9236_() == s.get().m_9236_(), NetworkDirection.PLAY_TO_CLIENT);
    /**
     * The chunk is ignored and every client is included; Forge sends only to the players watching
     * that chunk.
     */
    public static final PacketDistributor<LevelChunk> TRACKING_CHUNK = new PacketDistributor<>(
            s -> p -> true, NetworkDirection.PLAY_TO_CLIENT);

    /** Decides whether a given client player receives the packet. */
    public interface Receivers {
        boolean includes(ServerPlayer player);
    }

    private final Function<Supplier<T>, Receivers> functor;
    private final NetworkDirection direction;

    public PacketDistributor(Function<Supplier<T>, Receivers> functor, NetworkDirection direction) {
        this.functor = functor;
        this.direction = direction;
    }

    public PacketTarget with(Supplier<T> input) {
        return new PacketTarget(functor.apply(input), direction);
    }

    public PacketTarget noArg() {
        return new PacketTarget(functor.apply(() -> null), direction);
    }

    public static final class PacketTarget {
        private final Receivers receivers;
        private final NetworkDirection direction;

        PacketTarget(Receivers receivers, NetworkDirection direction) {
            this.receivers = receivers;
            this.direction = direction;
        }

        public NetworkDirection getDirection() { return direction; }

        public boolean includes(ServerPlayer player) { return player != null && receivers.includes(player); }
    }

    public static final class TargetPoint {
        private final ServerPlayer excluded;
        public final double x, y, z, r2;
        public final ResourceKey<Level> dim;

        public TargetPoint(ServerPlayer excluded, double x, double y, double z, double r2, ResourceKey<Level> dim) {
            this.excluded = excluded;
            this.x = x;
            this.y = y;
            this.z = z;
            this.r2 = r2;
            this.dim = dim;
        }

        public TargetPoint(double x, double y, double z, double r2, ResourceKey<Level> dim) {
            this(null, x, y, z, r2, dim);
        }

        public static Supplier<TargetPoint> p(double x, double y, double z, double r2, ResourceKey<Level> dim) {
            TargetPoint tp = new TargetPoint(x, y, z, r2, dim);
            return () -> tp;
        }

        boolean accepts(ServerPlayer p) {
            if (p == excluded || p.m_9236_().m_46472_() != dim) return false;
            double dx = x - p.m_20185_(), dy = y - p.m_20186_(), dz = z - p.m_20189_();
            return dx * dx + dy * dy + dz * dz < r2 * r2;
        }
    }
}
