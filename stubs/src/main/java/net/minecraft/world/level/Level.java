// Stand-in for net.minecraft.world.level.Level (Minecraft 1.20.1): a world holding its entities, block states,
// scheduled block ticks, time and random; sounds and particles do nothing on this headless host.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.lighting.LevelLightEngine;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;

public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> f_46428_ = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("overworld"));
    public static final ResourceKey<Level> f_46429_ = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("the_nether"));
    public static final ResourceKey<Level> f_46430_ = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("the_end"));

    public final boolean f_46443_;
    public final RandomSource f_46441_ = RandomSource.m_216327_();
    private final ResourceKey<Level> dimension;
    protected final Map<Integer, Entity> entities = new LinkedHashMap<>();
    protected final Map<BlockPos, BlockState> blocks = new HashMap<>();
    protected final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    protected final List<ScheduledTick> scheduledTicks = new ArrayList<>();
    protected long gameTime;
    protected long dayTime;
    protected boolean raining;
    protected boolean thundering;
    protected Difficulty difficulty = Difficulty.NORMAL;
    private double maxEntityRadius = 2.0D;
    private RegistryAccess ownRegistries;
    private DamageSources damageSources;
    private final LevelLightEngine lightEngine = new LevelLightEngine();
    private final WorldBorder worldBorder = new WorldBorder();
    private final Holder<Biome> biome = new Holder.Reference<>(Biomes.f_48202_, new Biome());
    private final Map<String, MapItemSavedData> maps = new HashMap<>();
    private int nextMapId;

    /** A client-side overworld (what the client's level is). */
    protected Level() { this(f_46428_, true); }

    protected Level(ResourceKey<Level> dimension, boolean isClientSide) {
        this.dimension = dimension;
        this.f_46443_ = isClientSide;
    }

    protected record ScheduledTick(BlockPos pos, Block block, long due) { }

    // ---- sides, time, random, dimension ----
    @Override public boolean m_5776_() { return f_46443_; }
    public boolean isClientSide() { return f_46443_; }
    public long m_46467_() { return gameTime; }
    public long getGameTime() { return gameTime; }
    public long m_46468_() { return dayTime; }
    @Override public RandomSource m_213780_() { return f_46441_; }
    public ResourceKey<Level> m_46472_() { return dimension; }
    @Override public MinecraftServer m_7654_() { return null; }
    /** The server's registries (a level of its own when there is no server). */
    public RegistryAccess m_9598_() {
        MinecraftServer s = m_7654_();
        if (s != null) return s.m_206579_();
        if (ownRegistries == null) ownRegistries = new RegistryAccess();
        return ownRegistries;
    }
    public DamageSources m_269111_() {
        if (damageSources == null) damageSources = new DamageSources(m_9598_());
        return damageSources;
    }
    /**
     * Without a server each call makes fresh default rules; Minecraft keeps one set in the level
     * data.
     */
    public GameRules m_46469_() { MinecraftServer s = m_7654_(); return s != null ? s.m_129900_() : new GameRules(); }
    @Override public Difficulty m_46791_() { return difficulty; }
    /** Day while the sun is up: time of day before dusk (13000) or from dawn (23000). */
    public boolean m_46461_() { long t = dayTime % 24000L; return t < 13000L || t >= 23000L; }
    public boolean m_46470_() { return raining; }
    public boolean m_46471_() { return thundering; }
    /**
     * Fixed for every dimension; Minecraft takes heights from the dimension, so the Nether spans 0
     * to 256.
     */
    public int m_141937_() { return -64; }
    public int m_5736_() { return 63; }
    public DimensionType m_6042_() {
        if (dimension == f_46429_) return DimensionType.NETHER;
        if (dimension == f_46430_) return DimensionType.END;
        return DimensionType.OVERWORLD;
    }
    public int m_151558_() { return 320; }

    // ---- entities ----
    /** Adds the entity (kept under its id); Forge's EntityJoinLevelEvent may cancel it. */
    @Override public boolean m_7967_(Entity entity) {
        if (entity == null || entity.m_213877_()) return false;
        if (entities.containsValue(entity)) return false;
        if (MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this))) return false;
        entities.put(entity.m_19879_(), entity);
        return true;
    }

    public boolean addFreshEntity(Entity entity) { return m_7967_(entity); }

    /** Drops an entity from the level (used when it is discarded or changes level). */
    public void removeEntity(Entity entity) { entities.remove(entity.m_19879_()); }

    protected void purgeRemoved() { entities.values().removeIf(Entity::m_213877_); }

    public Entity m_6815_(int id) {
        Entity e = entities.get(id);
        return e == null || e.m_213877_() ? null : e;
    }

    /** Live entities, in insertion order. */
    public List<Entity> allEntities() {
        List<Entity> out = new ArrayList<>();
        for (Entity e : entities.values()) if (!e.m_213877_()) out.add(e);
        return out;
    }

    @Override public List<Entity> m_6249_(Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : allEntities()) {
            if (e != except && e.m_20191_().m_82381_(box) && filter.test(e)) out.add(e);
        }
        return out;
    }
    @Override public List<Entity> m_45933_(Entity except, AABB box) { return m_6249_(except, box, e -> true); }
    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) { return m_6443_(type, box, filter); }

    @Override public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : allEntities()) {
            if (type.isInstance(e) && e.m_20191_().m_82381_(box)) {
                T t = type.cast(e);
                if (filter.test(t)) out.add(t);
            }
        }
        return out;
    }
    public <T extends Entity> List<T> m_260826_(net.minecraft.world.level.entity.EntityTypeTest<Entity, T> test, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : allEntities()) {
            T t = test.m_141992_(e);
            if (t != null && e.m_20191_().m_82381_(box) && filter.test(t)) out.add(t);
        }
        return out;
    }
    /** Like the three-argument query, writing into {@code out} and stopping after {@code limit} results. */
    public <T extends Entity> void m_260826_(net.minecraft.world.level.entity.EntityTypeTest<Entity, T> test, AABB box, Predicate<? super T> filter, List<? super T> out, int limit) {
        for (Entity e : allEntities()) {
            if (out.size() >= limit) return;
            T t = test.m_141992_(e);
            if (t != null && e.m_20191_().m_82381_(box) && filter.test(t)) out.add(t);
        }
    }
    /** Forge: the largest half-width of an entity in this level (entity queries here test exact boxes). */
    public double getMaxEntityRadius() { return maxEntityRadius; }
    public double increaseMaxEntityRadius(double radius) {
        if (radius > maxEntityRadius) maxEntityRadius = radius;
        return maxEntityRadius;
    }
    @Override public <T extends Entity> List<T> m_45976_(Class<T> type, AABB box) { return m_6443_(type, box, e -> true); }

    @Override public List<? extends Player> m_6907_() {
        List<Player> out = new ArrayList<>();
        for (Entity e : allEntities()) if (e instanceof Player p) out.add(p);
        return out;
    }

    /** No block collides with the box (no entity here has a hard collision box). */
    @Override public boolean m_45756_(Entity entity, AABB box) { return m_45772_(box); }
    public boolean m_45786_(Entity entity) { return m_45756_(entity, entity.m_20191_()); }

    public Player m_46003_(java.util.UUID id) {
        for (Player p : m_6907_()) if (p.m_20148_().equals(id)) return p;
        return null;
    }

    /** The entity of the class nearest to the point that passes the conditions (tested from the given entity). */
    public <T extends net.minecraft.world.entity.LivingEntity> T m_45963_(Class<? extends T> type,
            net.minecraft.world.entity.ai.targeting.TargetingConditions conditions, net.minecraft.world.entity.LivingEntity from,
            double x, double y, double z, AABB box) {
        T best = null;
        double bestD = -1.0D;
        for (T e : m_6443_(type, box, e -> true)) {
            if (!conditions.m_26885_(from, e)) continue;
            double d = e.m_20275_(x, y, z);
            if (bestD == -1.0D || d < bestD) { bestD = d; best = e; }
        }
        return best;
    }
    /** No block's collision box overlaps the box. */
    @Override public boolean m_45772_(AABB box) {
        int x0 = (int) Math.floor(box.f_82288_), x1 = (int) Math.floor(box.f_82291_);
        int y0 = (int) Math.floor(box.f_82289_), y1 = (int) Math.floor(box.f_82292_);
        int z0 = (int) Math.floor(box.f_82290_), z1 = (int) Math.floor(box.f_82293_);
        for (BlockPos p : BlockPos.m_121976_(x0, y0, z0, x1, y1, z1)) {
            for (AABB b : m_8055_(p).m_60812_(this, p).m_83299_()) {
                if (b.m_82338_(p).m_82381_(box)) return false;
            }
        }
        return true;
    }

    // ---- blocks ----
    @Override public BlockState m_8055_(BlockPos pos) {
        BlockState s = blocks.get(pos);
        return s != null ? s : Blocks.f_50016_.m_49966_();
    }
    @Override public BlockEntity m_7702_(BlockPos pos) { return blockEntities.get(pos); }

    /** Sets the state; a state whose block makes a block entity gets a fresh one, and the block is told it was placed
     *  (server side). Returns whether anything changed. */
    @Override public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        // Flags are ignored: neighbours are never updated and the old block's removal hook never
        // runs, unlike Minecraft.
        BlockPos key = pos.m_7949_();
        BlockState old = m_8055_(key);
        if (old == state) return false;
        if (state.m_60795_()) blocks.remove(key); else blocks.put(key, state);
        if (old.m_60734_() != state.m_60734_()) {
            blockEntities.remove(key);
            if (state.m_60734_() instanceof net.minecraft.world.level.block.EntityBlock eb) {
                BlockEntity be = eb.m_142194_(key, state);
                if (be != null) { be.m_142339_(this); blockEntities.put(key, be); }
            }
        }
        if (!f_46443_) state.m_60734_().m_6807_(state, this, key, old, false);
        return true;
    }
    public boolean m_46597_(BlockPos pos, BlockState state) { return m_7731_(pos, state, 3); }
    @Override public boolean m_7471_(BlockPos pos, boolean moving) { return m_7731_(pos, Blocks.f_50016_.m_49966_(), 3); }
    public boolean m_46961_(BlockPos pos, boolean drop) { return m_46953_(pos, drop, null); }
    /** Breaks the block, dropping what it drops when asked to. */
    @Override public boolean m_46953_(BlockPos pos, boolean drop, Entity breaker) {
        BlockState state = m_8055_(pos);
        if (state.m_60795_()) return false;
        if (drop) Block.m_49950_(state, this, pos);
        // Air replaces the block even when it holds water; Minecraft leaves the block's fluid
        // behind.
        return m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
    }
    @Override public boolean m_46859_(BlockPos pos) { return m_8055_(pos).m_60795_(); }
    /** Every position is loaded in this in-memory level that lies within the build height. */
    public boolean m_46805_(BlockPos pos) { return pos.m_123342_() >= m_141937_() && pos.m_123342_() < m_151558_(); }
    public boolean m_46749_(BlockPos pos) { return m_46805_(pos); }
    /** Schedules a block tick: after {@code delay} ticks the block's tick method runs if it is still there. */
    @Override public void m_186460_(BlockPos pos, Block block, int delay) {
        // A repeat for the same position and block is queued again; Minecraft keeps only the one
        // already scheduled.
        scheduledTicks.add(new ScheduledTick(pos.m_7949_(), block, gameTime + delay));
    }
    public void m_7260_(BlockPos pos, BlockState oldState, BlockState newState, int flags) { }

    /** Writes a state straight into storage, without block entity or placement handling (chunk section writes). */
    public void putBlockDirect(BlockPos pos, BlockState state) {
        if (state.m_60795_()) blocks.remove(pos.m_7949_()); else blocks.put(pos.m_7949_(), state);
    }
    public Map<BlockPos, BlockEntity> blockEntities() { return blockEntities; }
    public void m_46747_(BlockPos pos) { blockEntities.remove(pos); }

    // ---- chunks, heights, light, biomes (every chunk of this in-memory level is loaded) ----
    public LevelChunk m_6325_(int x, int z) { return new LevelChunk(this, new ChunkPos(x, z)); }
    /**
     * Each call builds a new chunk object; Minecraft returns the loaded chunk.
     */
    public LevelChunk m_46745_(BlockPos pos) { return m_6325_(pos.m_123341_() >> 4, pos.m_123343_() >> 4); }
    public LevelChunk m_46865_(BlockPos pos) { return m_46745_(pos); }
    public boolean m_7232_(int x, int z) { return true; }
    /** One above the highest block in the column that the heightmap type counts (the bottom if none). */
    public int m_6924_(Heightmap.Types type, int x, int z) {
        for (int y = m_151558_() - 1; y >= m_141937_(); y--) {
            BlockState s = blocks.get(new BlockPos(x, y, z));
            if (s != null && type.m_64299_().test(s)) return y + 1;
        }
        return m_141937_();
    }
    public BlockPos m_5452_(Heightmap.Types type, BlockPos pos) {
        return new BlockPos(pos.m_123341_(), m_6924_(type, pos.m_123341_(), pos.m_123343_()), pos.m_123343_());
    }
    /** Nothing above the position blocks the sky. */
    public boolean m_45527_(BlockPos pos) { return pos.m_123342_() >= m_6924_(Heightmap.Types.WORLD_SURFACE, pos.m_123341_(), pos.m_123343_()); }
    /** Sky light is 15 under open sky and 0 beneath blocks; block light is the emission of the block there. */
    public int m_45517_(LightLayer layer, BlockPos pos) {
        // Light neither spreads nor fades here: only open sky or the block's own emission counts.
        if (layer == LightLayer.SKY) return m_45527_(pos) ? 15 : 0;
        BlockState s = m_8055_(pos);
        return s.m_60734_().properties().lightEmission.applyAsInt(s);
    }
    public LevelLightEngine m_5518_() { return lightEngine; }
    /** The local difficulty: the level's difficulty at the current time (moon and inhabited time are not tracked). */
    public DifficultyInstance m_6436_(BlockPos pos) { return new DifficultyInstance(m_46791_(), dayTime, 0L, 0.0F); }
    public WorldBorder m_6857_() { return worldBorder; }
    public FluidState m_6425_(BlockPos pos) { return m_8055_(pos).m_60819_(); }
    /** Blocks by registry key (the Forge block registry). */
    public HolderGetter<Block> m_246945_(ResourceKey<? extends net.minecraft.core.Registry<Block>> registry) {
        return key -> java.util.Optional.ofNullable(net.minecraftforge.registries.ForgeRegistries.BLOCKS.getValue(key.m_135782_()))
                .map(b -> new Holder.Reference<>(key, b));
    }
    /**
     * One biome for every position.
     */
    public Holder<Biome> m_204166_(BlockPos pos) { return biome; }

    // ---- map data ----
    public MapItemSavedData m_7489_(String id) { return maps.get(id); }
    public void m_142325_(String id, MapItemSavedData data) { maps.put(id, data); }
    public int m_7354_() { return nextMapId++; }

    /** The nearest player within the distance (any distance if negative); spectators never count, creative players
     *  only when {@code skipCreative} is false. */
    public Player m_45924_(double x, double y, double z, double distance, boolean skipCreative) {
        Player best = null;
        double bestD = -1.0D;
        for (Player p : m_6907_()) {
            if (p.m_5833_() || (skipCreative && p.m_7500_())) continue;
            double d = p.m_20275_(x, y, z);
            if ((distance < 0.0D || d < distance * distance) && (bestD == -1.0D || d < bestD)) { bestD = d; best = p; }
        }
        return best;
    }

    // ---- ray traces ----
    /** Walks the segment through block space and returns the first block (or fluid, if asked) the ray meets. */
    @Override public BlockHitResult m_45547_(ClipContext ctx) {
        Vec3 from = ctx.m_45702_(), to = ctx.m_45693_();
        Vec3 d = to.m_82546_(from);
        double len = d.m_82553_();
        // Sampling every 0.05 blocks can miss a cell the ray only clips at a corner; Minecraft
        // visits every cell crossed.
        int steps = Math.max(1, (int) Math.ceil(len / 0.05D));
        BlockPos last = null;
        for (int i = 0; i <= steps; i++) {
            BlockPos p = BlockPos.m_274446_(from.m_82549_(d.m_82490_((double) i / steps)));
            if (p.equals(last)) continue;
            last = p;
            BlockState st = m_8055_(p);
            VoxelShape shape = ctx.m_45694_(st, this, p);
            // A liquid is a full cube here; Minecraft uses the fluid's own height.
            if (ctx.stopsAtFluid() && st.m_60734_() instanceof LiquidBlock) shape = net.minecraft.world.phys.shapes.Shapes.m_83144_();
            Vec3 best = null;
            for (AABB b : shape.m_83299_()) {
                AABB w = b.m_82338_(p);
                Vec3 hit = w.m_82390_(from) ? from : w.m_82371_(from, to).orElse(null);
                if (hit != null && (best == null || hit.m_82557_(from) < best.m_82557_(from))) best = hit;
            }
            if (best != null) {
                return new BlockHitResult(best, faceOf(best, p, d), p, best == from);
            }
        }
        Direction dir = Direction.UP;
        double ax = Math.abs(d.f_82479_), ay = Math.abs(d.f_82480_), az = Math.abs(d.f_82481_);
        if (ax >= ay && ax >= az) dir = d.f_82479_ > 0 ? Direction.WEST : Direction.EAST;
        else if (az >= ay) dir = d.f_82481_ > 0 ? Direction.NORTH : Direction.SOUTH;
        else dir = d.f_82480_ > 0 ? Direction.DOWN : Direction.UP;
        return BlockHitResult.m_82426_(to, dir, BlockPos.m_274446_(to));
    }

    /** The face of the block at p that the point lies on, judged against the ray's direction. */
    private static Direction faceOf(Vec3 hit, BlockPos p, Vec3 d) {
        double fx = hit.f_82479_ - p.m_123341_(), fy = hit.f_82480_ - p.m_123342_(), fz = hit.f_82481_ - p.m_123343_();
        double[] dist = { fx, 1 - fx, fy, 1 - fy, fz, 1 - fz };
        Direction[] faces = { Direction.WEST, Direction.EAST, Direction.DOWN, Direction.UP, Direction.NORTH, Direction.SOUTH };
        int best = -1;
        for (int i = 0; i < 6; i++) {
            double along = faces[i].m_122429_() * d.f_82479_ + faces[i].m_122430_() * d.f_82480_ + faces[i].m_122431_() * d.f_82481_;
            if (along > 0) continue; // a ray enters through faces that point back at it
            if (best < 0 || Math.abs(dist[i]) < Math.abs(dist[best])) best = i;
        }
        return best < 0 ? Direction.UP : faces[best];
    }

    // ---- sounds and particles (nothing to play or draw on this host) ----
    @Override public void m_5594_(Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) { }
    public void m_6263_(Player player, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) { }
    public void m_7785_(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch, boolean distanceDelay) { }
    @Override public void m_7106_(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) { }
    public void m_7605_(Entity entity, byte event) { }

    // ---- explosions ----
    public Explosion m_254849_(Entity source, double x, double y, double z, float radius, ExplosionInteraction interaction) {
        return m_255391_(source, x, y, z, radius, false, interaction);
    }
    public Explosion m_255391_(Entity source, double x, double y, double z, float radius, boolean fire, ExplosionInteraction interaction) {
        Explosion explosion = new Explosion(this, source, x, y, z, radius, fire,
                breaksBlocks(interaction) ? Explosion.BlockInteraction.DESTROY : Explosion.BlockInteraction.KEEP);
        if (MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.level.ExplosionEvent.Start(this, explosion))) return explosion;
        explosion.m_46061_();
        explosion.m_46075_(true);
        return explosion;
    }

    /** NONE keeps blocks; MOB breaks them only while the mobGriefing rule is on. */
    private boolean breaksBlocks(ExplosionInteraction interaction) {
        return switch (interaction) {
            case NONE -> false;
            // Only the rule decides here; Forge lets its mob griefing event overrule it.
            case MOB -> m_46469_().m_46207_(GameRules.f_46132_);
            default -> true;
        };
    }

    // ---- ticking ----
    /** Runs due scheduled block ticks (server side). */
    protected void runScheduledTicks() {
        List<ScheduledTick> due = new ArrayList<>();
        scheduledTicks.removeIf(t -> { if (t.due() <= gameTime) { due.add(t); return true; } return false; });
        // Due ticks run in scheduling order; Minecraft orders them by due time and priority.
        for (ScheduledTick t : due) {
            BlockState st = m_8055_(t.pos());
            if (st.m_60734_() == t.block() && this instanceof net.minecraft.server.level.ServerLevel sl) {
                t.block().m_213897_(st, sl, t.pos(), f_46441_);
            }
        }
    }

    public enum ExplosionInteraction { NONE, BLOCK, MOB, TNT }
}
