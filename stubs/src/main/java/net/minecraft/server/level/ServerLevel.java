// Stand-in for net.minecraft.server.level.ServerLevel (Minecraft 1.20.1): the server's level; ticks its block ticks,
// block entities and entities; keeps saved data; particles sent to players go nowhere on this host.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class ServerLevel extends Level implements WorldGenLevel {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage = new DimensionDataStorage();
    private final ServerChunkCache chunkSource = new ServerChunkCache(this);
    private final StructureManager structureManager = new StructureManager();
    private final long seed;
    private final java.util.Set<Long> forcedChunks = new java.util.HashSet<>();
    private BlockPos sharedSpawn = new BlockPos(0, 64, 0);

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
        // The seed here is the hash of the dimension's id, so each dimension gets its own; the
        // real level uses the world's seed.
        this.seed = dimension.m_135782_().hashCode();
        server.addLevel(this);
    }

    @Override public MinecraftServer m_7654_() { return server; }
    @Override public ServerLevel m_6018_() { return this; }
    public long m_7328_() { return seed; }
    public BlockPos m_220360_() { return sharedSpawn; }
    public DimensionDataStorage m_8895_() { return dataStorage; }
    public ServerChunkCache m_7726_() { return chunkSource; }
    public StructureManager m_215010_() { return structureManager; }
    public StructureTemplateManager m_215082_() { return server.m_236738_(); }

    @Override public List<ServerPlayer> m_6907_() {
        List<ServerPlayer> out = new ArrayList<>();
        for (Entity e : allEntities()) if (e instanceof ServerPlayer p) out.add(p);
        return out;
    }

    public Entity m_8791_(UUID id) {
        for (Entity e : allEntities()) if (e.m_20148_().equals(id)) return e;
        return null;
    }
    /** Keeps a chunk loaded or lets it go; every chunk is loaded here, so only the forced set changes. */
    public boolean m_8602_(int x, int z, boolean forced) {
        long key = new net.minecraft.world.level.ChunkPos(x, z).m_45588_();
        return forced ? forcedChunks.add(key) : forcedChunks.remove(key);
    }
    /** No raids run on this host. */
    public Object m_8832_(BlockPos pos) { return null; }
    /** No structures are generated on this host, so none is found. */
    public BlockPos m_215011_(net.minecraft.tags.TagKey<net.minecraft.world.level.levelgen.structure.Structure> structures, BlockPos pos, int radius, boolean skipKnown) { return null; }
    /** A player may interact anywhere inside the world border (there is no spawn protection here). */
    public boolean m_7966_(net.minecraft.world.entity.player.Player player, BlockPos pos) { return m_6857_().m_61937_(pos); }
    /** Adds the entity and its passengers. */
    public void m_47205_(Entity entity) {
        m_7967_(entity);
        for (Entity passenger : entity.m_20197_()) m_47205_(passenger);
    }
    public Iterable<Entity> m_8583_() { return allEntities(); }
    public net.minecraft.world.level.chunk.LevelChunk getChunkAt(BlockPos pos) { return m_46745_(pos); }
    public Entity getEntity(UUID id) { return m_8791_(id); }

    /** Sends particles to the players in this level; returns how many players they went to. */
    public <T extends ParticleOptions> int m_8767_(T particle, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        // Counts every player in the level and sends nothing; the real level counts only the
        // nearby players it sent to.
        return m_6907_().size();
    }

    public void m_8606_(int clearTime, int weatherTime, boolean raining, boolean thundering) {
        // The clear and weather times are ignored; only the raining and thundering flags change.
        this.raining = raining;
        this.thundering = thundering;
    }

    /** One tick: time, due block ticks, block entity tickers, then every entity. */
    public void m_8793_(BooleanSupplier hasTimeLeft) {
        gameTime++;
        dayTime++;
        runScheduledTicks();
        for (Map.Entry<BlockPos, BlockEntity> e : new ArrayList<>(blockEntities.entrySet())) {
            tickBlockEntity(e.getKey(), e.getValue());
        }
        for (Entity e : allEntities()) {
            if (!e.m_213877_()) e.m_8119_();
        }
        purgeRemoved();
    }

    @SuppressWarnings("unchecked")
    private <T extends BlockEntity> void tickBlockEntity(BlockPos pos, T be) {
        BlockState state = m_8055_(pos);
        if (!(state.m_60734_() instanceof EntityBlock eb)) return;
        BlockEntityTicker<T> ticker = eb.m_142354_(this, state, (net.minecraft.world.level.block.entity.BlockEntityType<T>) be.m_58903_());
        if (ticker != null) ticker.m_155252_(this, pos, state, be);
    }
}
