/*
 * Runs temporary arenas that each live as an ArenaRecord in ArenaSavedData and share the
 * ARENA_LEVEL dimension, with each record placed along X at its id times REGION_SPACING. The
 * create methods store a return point for every captured entity, and the end-of-tick handler then
 * moves each record through its phases. PREPARING forces chunks, CAPTURING plays an intro,
 * GENERATING builds the shell in batches and moves participants in, ACTIVE runs per-type effects,
 * and COLLAPSING, RESTORING and COMPLETE send everyone back and clear the blocks. The event
 * handlers record deaths, gate damage, reroute players who log in, and protect the arena level,
 * and the "arena" command exposes the records. setPhase resets phase, phaseTicks and workCursor
 * together, and every stage relies on that.
 */
package com.sysalix.voidscythe.v6.arena;

import com.sysalix.voidscythe.item.ShirouProjectionSystem;
import com.sysalix.voidscythe.item.TechniqueSuppressionSystem;
import com.mojang.brigadier.arguments.LongArgumentType;

import java.util.ArrayList;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.level.ExplosionEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public final class ArenaManager {
    /**
     * Every arena region sits in this one dimension, kept apart only by X offsets. Each lookup
     * through server.m_129880_ can return null, and every caller handles that case itself.
     */
    public static final ResourceKey<Level> ARENA_LEVEL = ResourceKey.m_135785_(Registries.f_256858_,
        new ResourceLocation("voidscythe", "temporary_arenas"));
    private ArenaManager() {
    }

    public static void register() {
    }

    /**
     * Captures nobody nearby and skips canActivateClosedArena, so the server limit does not apply.
     * Only the owner becomes a participant, with radius 12, height 9 and 1200 active ticks (20 *
     * 60).
     */
    public static ArenaRecord createTestArena(ServerPlayer owner) {
        ArenaSavedData data = ArenaSavedData.get(owner.f_8924_);
        long id = data.allocateId();
        // The product is a long, so toIntExact throws ArithmeticException when it does not fit an
        // int; id 3 with a spacing of 10000 gives centerX 30000.
        int centerX = Math.toIntExact(id * ArenaConfig.REGION_SPACING.get());
        ArenaRecord record = new ArenaRecord(id, "test", owner.m_20148_(), centerX, 0, 12, 9, 20 * 60);
        record.participants.put(owner.m_20148_(), ArenaReturnPoint.capture(owner));
        data.put(record);
        return record;
    }

    public static ArenaRecord createInfiniteVoid(ServerPlayer owner) {
        return createCapturedArena(owner, "infinite_void", ArenaConfig.INFINITE_VOID_CAPTURE_RADIUS.get(), 22, 16,
            ArenaConfig.INFINITE_VOID_DURATION.get());
    }

    public static ArenaRecord createYujiDomain(ServerPlayer owner) {
        return createCapturedArena(owner, "yuji_domain", 20.0D, 26, 18, ArenaConfig.YUJI_DURATION.get());
    }

    public static ArenaRecord createUnlimitedBladeWorks(ServerPlayer owner) {
        return createCapturedArena(owner, "unlimited_blade_works", 30.0D, 52, 28, ArenaConfig.UBW_DURATION.get());
    }

    public static ArenaRecord createAngelDomain(ServerPlayer owner) {
        return createCapturedArena(owner, "angel_domain", 22.0D, 18, 12, ArenaConfig.ANGEL_DURATION.get());
    }

    /**
     * Allocates the id and region exactly as createTestArena does, then fills participants from
     * the entities around the owner before storing the record.
     */
    private static ArenaRecord createCapturedArena(ServerPlayer owner, String type, double captureRadius,
            int arenaRadius, int height, int duration) {
        ArenaSavedData data = ArenaSavedData.get(owner.f_8924_);
        long id = data.allocateId();
        int centerX = Math.toIntExact(id * ArenaConfig.REGION_SPACING.get());
        ArenaRecord record = new ArenaRecord(id, type, owner.m_20148_(), centerX, 0, arenaRadius, height, duration);

        // The box grows the owner's bounding box by captureRadius on X and Z, but by no more than
        // 12 vertically; a radius of 30 grows it by 30, 12 and 30.
        AABB area = owner.m_20191_().m_82377_(captureRadius, Math.min(12.0D, captureRadius), captureRadius);
        // Keeps live candidates, accepts non-players only when CAPTURE_MOBS is set, and drops any
        // player for whom m_7500_ or m_5833_ is true. The owner passes this filter like anyone
        // else.
        for (LivingEntity entity : owner.m_284548_().m_6443_(LivingEntity.class, area, candidate ->
                candidate.m_6084_() && (ArenaConfig.CAPTURE_MOBS.get() || candidate instanceof ServerPlayer)
                        && (!(candidate instanceof ServerPlayer player) || (!player.m_7500_() && !player.m_5833_())))) {
            // Each hit is widened to its whole mount stack, so a vehicle or rider outside the box
            // is still captured when any member of the stack is inside.
            captureEntityGraph(record, entity);
        }
        // The owner is always captured, even if the filter excluded them. computeIfAbsent turns
        // this into a no-op when the owner was already found in the box.
        captureEntityGraph(record, owner);
        data.put(record);
        return record;
    }

    /**
     * Any type counts, and any phase short of terminal() counts, so an owner whose own return
     * point is already dead or returned still owns a live arena.
     */
    public static boolean hasLiveArena(MinecraftServer server, UUID ownerId) {
        for (ArenaRecord record : ArenaSavedData.get(server).records()) {
            if (record.ownerId.equals(ownerId) && !record.terminal()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The caller gets true only when it may open a new arena. With no current arena, the caster
     * must own no live arena and the server must be under its limit. Inside another owner's arena,
     * which is still PREPARING or CAPTURING, the caster must win the strength clash.
     */
    public static boolean canActivateClosedArena(ServerPlayer caster, String newType) {
        ArenaRecord existing = arenaForParticipant(caster.f_8924_, caster.m_20148_());
        if (existing == null) {
            if (hasLiveArena(caster.f_8924_, caster.m_20148_())) {
                return false;
            }
            // Counts the live records of every owner; with MAX_ACTIVE_ARENAS at 5 and five live
            // records, the sixth cast is refused.
            long live = ArenaSavedData.get(caster.f_8924_).records().stream().filter(record -> !record.terminal()).count();
            if (live >= ArenaConfig.MAX_ACTIVE_ARENAS.get()) {
                caster.m_5661_(Component.m_237113_("The server arena limit has been reached."), true);
                return false;
            }
            return true;
        }
        // A caster inside an arena they own is refused without a message.
        if (existing.ownerId.equals(caster.m_20148_())) {
            return false;
        }
        // After CAPTURING, participants have already been moved or are being moved, so the
        // existing arena can no longer be contested.
        if (existing.phase != ArenaPhase.PREPARING && existing.phase != ArenaPhase.CAPTURING) {
            caster.m_5661_(Component.m_237113_("A closed arena cannot be expanded from inside another arena."), true);
            return false;
        }
        // For example, infinite_void (100) against unlimited_blade_works (85) is a win, and equal
        // types are a draw.
        int oldStrength = clashStrength(existing.type);
        int newStrength = clashStrength(newType);
        // The opposing arena is closed before the comparison, so it collapses whether the caster
        // wins, draws or loses.
        requestClose(caster.f_8924_, existing);
        // Marking points returned also hides those entities from arenaForParticipant, onDeath and
        // the restore pass, because all three skip returned points.
        if (newStrength > oldStrength) {
            // Nobody has entered the opposing arena yet, so its participants are left to the caster's arena.
            for (ArenaReturnPoint point : existing.participants.values()) point.returned = true;
            caster.m_5661_(Component.m_237113_("Domain clash won: the opposing barrier shattered."), true);
            return true;
        }
        caster.m_5661_(Component.m_237113_(newStrength == oldStrength
                ? "Domain clash draw: both barriers shattered."
                : "Domain clash lost: your barrier failed."), true);
        return false;
    }

    /**
     * Any other type, including "test", gets 50.
     */
    private static int clashStrength(String type) {
        return switch (type) {
            case "infinite_void" -> 100;
            case "unlimited_blade_works" -> 85;
            case "yuji_domain" -> 80;
            case "angel_domain" -> 70;
            default -> 50;
        };
    }

    /**
     * Null and terminal records are ignored; any other phase jumps to COLLAPSING. Calling this
     * again on a COLLAPSING or RESTORING record restarts it from tick 0 with workCursor 0.
     */
    public static void requestClose(MinecraftServer server, ArenaRecord record) {
        if (record == null || record.terminal()) {
            return;
        }
        setPhase(server, record, ArenaPhase.COLLAPSING);
    }

    @SubscribeEvent
    public static void onServerStarted(ServerStartedEvent event) {
        ArenaSavedData data = ArenaSavedData.get(event.getServer());
        for (ArenaRecord record : data.records()) {
            if (!record.terminal()) {
                forceChunks(event.getServer(), record, true);
            }
        }
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Checking only END makes each record advance once per server tick rather than twice.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        MinecraftServer server = event.getServer();
        ArenaSavedData data = ArenaSavedData.get(server);
        // Looping over a copy keeps records added or removed during a tick from disturbing the
        // loop.
        for (ArenaRecord record : new ArrayList<>(data.records())) {
            tick(server, data, record);
        }
    }

    private static void tick(MinecraftServer server, ArenaSavedData data, ArenaRecord record) {
        // The increment runs before the switch, so the first tick after setPhase sees phaseTicks
        // 1; the checks for == 1 rely on this.
        record.phaseTicks++;
        switch (record.phase) {
            case PREPARING -> {
                ServerLevel arena = server.m_129880_(ARENA_LEVEL);
                ServerPlayer owner = server.m_6846_().m_11259_(record.ownerId);
                if (arena == null || owner == null) {
                    fail(server, record, arena == null ? "Arena dimension is missing" : "Owner left during preparation");
                    return;
                }
                // PREPARING lasts a single tick when both the arena level and the owner are
                // present.
                forceChunks(server, record, true);
                setPhase(server, record, ArenaPhase.CAPTURING);
            }
            case CAPTURING -> {
                // unlimited_blade_works skips the intro on its first CAPTURING tick. With 60 intro
                // ticks, the entry effects run on ticks 1 to 60 and GENERATING starts on tick 61;
                // yuji_domain uses 80.
                int introTicks = record.type.equals("unlimited_blade_works") ? 0
                        : record.type.equals("yuji_domain") ? 80 : 60;
                if (introTicks <= 0 || record.phaseTicks > introTicks) {
                    setPhase(server, record, ArenaPhase.GENERATING);
                } else {
                    renderDomainEntry(server, record, introTicks);
                }
            }
            case GENERATING -> {
                ServerLevel arena = server.m_129880_(ARENA_LEVEL);
                if (arena == null) {
                    fail(server, record, "Arena dimension disappeared during generation");
                    return;
                }
                // Building resumes from workCursor on each tick. Participants are moved only on
                // the tick when the whole shell is done, so they never arrive in a half-built
                // dome.
                if (processShell(arena, record, false)) {
                    // moveParticipantsInto returns false only when the arena level is missing, so
                    // a missing participant does not fail the arena.
                    if (!moveParticipantsInto(server, record)) {
                        fail(server, record, "A participant could not enter the arena");
                        return;
                    }
                    setPhase(server, record, ArenaPhase.ACTIVE);
                }
            }
            case ACTIVE -> {
                ServerPlayer owner = server.m_6846_().m_11259_(record.ownerId);
                // Ends on owner logout, owner death, or once phaseTicks reaches maxActiveTicks;
                // with 1200, the 1200th active tick starts COLLAPSING.
                if (owner == null || !owner.m_6084_() || record.phaseTicks >= record.maxActiveTicks) {
                    setPhase(server, record, ArenaPhase.COLLAPSING);
                    break;
                }
                applyArenaVision(server, record);
                // A "test" arena matches none of these branches and gets only the vision effect.
                if (record.type.equals("infinite_void")) tickInfiniteVoid(server, record, owner);
                else if (record.type.equals("yuji_domain")) tickYujiDomain(server, record, owner);
                else if (record.type.equals("unlimited_blade_works")) tickUnlimitedBladeWorks(server, record, owner);
                else if (record.type.equals("angel_domain")) tickAngelDomain(server, record, owner);
            }
            case COLLAPSING -> {
                ServerLevel arena = server.m_129880_(ARENA_LEVEL);
                // The collapse effects play on ticks 1 to 32 and RESTORING starts on tick 33, even
                // when the arena level is missing.
                if (arena != null && record.phaseTicks <= 32) renderDomainCollapse(arena, record);
                if (record.phaseTicks > 32) setPhase(server, record, ArenaPhase.RESTORING);
            }
            case RESTORING -> {
                // Runs every tick until every participant is handled. The break keeps the record
                // in RESTORING while the shell is cleared in batches, so the restore pass repeats
                // each tick, but returned points are skipped.
                if (restoreAvailableParticipants(server, record)) {
                    ServerLevel arena = server.m_129880_(ARENA_LEVEL);
                    if (arena != null && !processShell(arena, record, true)) {
                        break;
                    }
                    // Chunks are released only after the last batch of clearing finishes, or
                    // straight away when the arena level is gone.
                    forceChunks(server, record, false);
                    setPhase(server, record, ArenaPhase.COMPLETE);
                }
            }
            // No path in this class leaves FAILED, so the return attempt and chunk release repeat
            // on every tick.
            case FAILED -> {
                restoreAvailableParticipants(server, record);
                forceChunks(server, record, false);
            }
            default -> {
            }
        }
        // Early returns skip this line, but each one first goes through fail and setPhase, which
        // make the same m_77762_ call.
        data.m_77762_();
    }

    /**
     * An entity that cannot be found is skipped without being marked, and a dead one is marked
     * dead. The rest are moved to fixed spots near the arena centre.
     */
    private static boolean moveParticipantsInto(MinecraftServer server, ArenaRecord record) {
        ServerLevel arena = server.m_129880_(ARENA_LEVEL);
        if (arena == null) {
            return false;
        }
        for (ArenaReturnPoint point : record.participants.values()) {
            Entity entity = findEntity(server, point);
            if (entity == null || !entity.m_6084_()) {
                if (entity != null) point.dead = true;
                continue;
            }
            entity.m_8127_();
            entity.m_20153_();
            // The owner lands on centerX itself, and everyone else lands 5 blocks east, or 10 in
            // unlimited_blade_works; with centerX 20000, guests arrive at 20005.
            double offset = point.entityId.equals(record.ownerId) ? 0.0D
                    : record.type.equals("unlimited_blade_works") ? 10.0D : 5.0D;
            // The floor layer is at y 64, so 66 lands two blocks above it. unlimited_blade_works
            // uses 70 to clear its dunes, which reach y 66.
            double arrivalY = record.type.equals("unlimited_blade_works") ? 70.0D : 66.0D;
            if (entity instanceof ServerPlayer player) {
                player.m_8999_(arena, record.centerX + offset, arrivalY, record.centerZ + 0.5,
                        player.m_146908_(), player.m_146909_());
            } else {
                // When the level change returns null, the point is marked returned, so the entity
                // is left out of the arena and out of the later restore.
                Entity moved = entity.m_9236_() == arena ? entity : entity.m_5489_(arena);
                if (moved == null) {
                    point.returned = true;
                    continue;
                }
                moved.m_6021_(record.centerX + offset, arrivalY, record.centerZ + 0.5);
            }
        }
        // Riding links are rebuilt only after every participant has been moved, so both ends of
        // each link are already in the arena.
        restoreRidingGraph(server, record, true);
        return true;
    }

    /**
     * Returns true only when no participant is waiting on an offline player and no move of a
     * non-player failed. Until then, RESTORING keeps calling this, and onLogin calls it when a
     * missing player returns.
     */
    private static boolean restoreAvailableParticipants(MinecraftServer server, ArenaRecord record) {
        boolean complete = true;
        for (ArenaReturnPoint point : record.participants.values()) {
            if (point.dead || point.returned) {
                continue;
            }
            Entity entity = findEntity(server, point);
            if (entity == null) {
                if (point.player) {
                    complete = false;
                    // Keep the record until the player logs back in: login restores the saved location.
                } else {
                    // A non-player that cannot be found in the places findEntity checks counts as
                    // lost and is never searched for again.
                    point.dead = true;
                }
                continue;
            }
            if (!entity.m_6084_()) {
                point.dead = true;
                continue;
            }
            ResourceLocation location = ResourceLocation.m_135820_(point.dimension);
            // A dimension string that fails to parse falls back to the Level.f_46428_ key, and a
            // key with no loaded level falls back to server.m_129783_().
            ResourceKey<Level> key = ResourceKey.m_135785_(Registries.f_256858_,
                    location == null ? Level.f_46428_.m_135782_() : location);
            ServerLevel destination = server.m_129880_(key);
            if (destination == null) destination = server.m_129783_();
            Vec3 safe = safeReturn(destination, new Vec3(point.x, point.y, point.z));
            Entity moved;
            if (entity instanceof ServerPlayer player) {
                player.m_8999_(destination, safe.f_82479_, safe.f_82480_, safe.f_82481_, point.yaw, point.pitch);
                moved = player;
                // Apply post-teleport state below.
            } else {
                moved = entity.m_9236_() == destination ? entity : entity.m_5489_(destination);
                if (moved == null) {
                    complete = false;
                    continue;
                }
                moved.m_6021_(safe.f_82479_, safe.f_82480_, safe.f_82481_);
                moved.m_146922_(point.yaw);
                moved.m_146926_(point.pitch);
            }
            // The velocity, fall distance, fire ticks and air supply saved at capture are copied
            // back, so a participant resumes as they were taken.
            moved.m_20334_(point.vx, point.vy, point.vz);
            moved.f_19789_ = point.fallDistance;
            moved.m_7311_(point.fireTicks);
            moved.m_20301_(point.airSupply);
            if (moved instanceof ServerPlayer player && !point.gameMode.isEmpty()) {
                // The saved mode name is parsed with SURVIVAL as the fallback for unknown names;
                // an empty name leaves the mode untouched.
                player.m_143403_(GameType.m_46402_(point.gameMode, GameType.SURVIVAL));
            }
            // Once marked, a point is skipped by later passes, so calling this method repeatedly
            // never moves the same entity twice.
            point.returned = true;
        }
        // Mounts are rebuilt only once everyone is back, because a vehicle still in the arena
        // would leave its rider on the wrong side.
        if (complete) {
            restoreRidingGraph(server, record, false);
        }
        return complete;
    }

    /**
     * Checks 175 positions (dy 0 to 6, then dx and dz from -2 to 2), lowest layer first. It
     * returns the first position whose lower block passes m_60804_ and whose own block and the
     * block above both pass m_60795_.
     */
    private static Vec3 safeReturn(ServerLevel level, Vec3 desired) {
        BlockPos start = BlockPos.m_274446_(desired);
        for (int dy = 0; dy <= 6; dy++) {
            for (int dx = -2; dx <= 2; dx++) {
                for (int dz = -2; dz <= 2; dz++) {
                    BlockPos pos = start.m_7918_(dx, dy, dz);
                    if (level.m_8055_(pos.m_7495_()).m_60804_(level, pos.m_7495_())
                            && level.m_8055_(pos).m_60795_()
                            && level.m_8055_(pos.m_7494_()).m_60795_()) {
                        return Vec3.m_82539_(pos);
                    }
                }
            }
        }
        // When no spot is found, x and z are kept and y is raised to at least level.m_141937_() +
        // 2; for a minimum of -64 and a desired y of -70, that gives -62.
        return new Vec3(desired.f_82479_, Math.max(level.m_141937_() + 2, desired.f_82480_), desired.f_82481_);
    }

    /**
     * Walks a box of width × width × layers positions one batch per call, ordered by layer, then
     * z, then x. Building writes the dome from themedState, and clearing writes the cleared state
     * everywhere.
     */
    private static boolean processShell(ServerLevel level, ArenaRecord record, boolean clearing) {
        int width = record.radius * 2 + 1;
        int layers = record.height + 2;
        int total = width * width * layers;
        int batch = ArenaConfig.BLOCKS_PER_TICK.get();
        if (record.type.equals("unlimited_blade_works") && !clearing) {
            // With unlimited_blade_works at radius 52 and height 28, the total is 105 × 105 × 30 =
            // 330750 positions. At 32768 per tick that takes 11 ticks, unless BLOCKS_PER_TICK is
            // larger.
            batch = Math.max(batch, 32768);
        }
        int stop = Math.min(total, record.workCursor + batch);
        for (int cursor = record.workCursor; cursor < stop; cursor++) {
            // With radius 12, the width is 25. Cursor 700 gives yIndex 1 and remainder 75, so
            // xIndex 0 and zIndex 3: dx -12, dz -9, y 65.
            int yIndex = cursor / (width * width);
            int remainder = cursor % (width * width);
            int xIndex = remainder % width;
            int zIndex = remainder / width;
            int dx = xIndex - record.radius;
            int dz = zIndex - record.radius;
            int y = 64 + yIndex;
            BlockPos pos = new BlockPos(record.centerX + dx, y, record.centerZ + dz);
            BlockState state;
            if (clearing) {
                state = Blocks.f_50016_.m_49966_();
            } else {
                // Tests an ellipsoid dome: squared horizontal distance over radius² plus the
                // squared layer fraction must stay within 1. The floor layer covers the full disc,
                // and the top layer covers only dx = dz = 0.
                double horizontal = ((double) dx * dx + (double) dz * dz) / ((double) record.radius * record.radius);
                double vertical = (double) yIndex / (layers - 1);
                boolean inside = horizontal + vertical * vertical <= 1.0D;
                if (!inside) {
                    state = Blocks.f_50016_.m_49966_();
                } else {
                    double radial = Math.sqrt((double) dx * dx + (double) dz * dz);
                    double nextHorizontal = ((radial + 1.0D) * (radial + 1.0D))
                            / ((double) record.radius * record.radius);
                    double nextVertical = (double) (yIndex + 1) / (layers - 1);
                    // A position is shell when it is on the floor, or when one step outward or one
                    // layer up would leave the dome. With radius 12 and 11 layers at yIndex 5, dx
                    // 10 is shell (0.694 + 0.25 ≤ 1, but 0.840 + 0.25 > 1), while dx 9 is
                    // interior.
                    boolean shell = yIndex == 0
                            || nextHorizontal + vertical * vertical > 1.0D
                            || horizontal + nextVertical * nextVertical > 1.0D;
                    state = themedState(record, dx, dz, yIndex, layers, shell);
                }
            }
            // Building skips any state that passes m_60795_, the same open-space check safeReturn
            // uses, while clearing writes every position.
            if (clearing || !state.m_60795_()) {
                // 18: notify clients and skip neighbour shape updates.
                level.m_7731_(pos, state, 18);
            }
        }
        // The cursor is saved so the next tick resumes here. It returns true on the call that
        // reaches the total.
        record.workCursor = stop;
        return stop >= total;
    }

    /**
     * The same workCursor serves both building and clearing, so it must be reset at each phase
     * change, and the phase timers restart along with it.
     */
    private static void setPhase(MinecraftServer server, ArenaRecord record, ArenaPhase phase) {
        record.phase = phase;
        record.phaseTicks = 0;
        record.workCursor = 0;
        ArenaSavedData.get(server).m_77762_();
    }

    private static void fail(MinecraftServer server, ArenaRecord record, String message) {
        // The message is kept so the inspect command can show it.
        record.failure = message;
        setPhase(server, record, ArenaPhase.FAILED);
    }

    private static void forceChunks(MinecraftServer server, ArenaRecord record, boolean forced) {
        ServerLevel level = server.m_129880_(ARENA_LEVEL);
        if (level == null) {
            return;
        }
        // Block bounds with a one-block margin are shifted down to chunk coordinates, and the
        // shift floors negative values. centerX 20000 and centerZ 0 with radius 12 give chunks X
        // 1249 to 1250 and Z -1 to 0.
        int minX = (record.centerX - record.radius - 1) >> 4;
        int maxX = (record.centerX + record.radius + 1) >> 4;
        int minZ = (record.centerZ - record.radius - 1) >> 4;
        int maxZ = (record.centerZ + record.radius + 1) >> 4;
        for (int x = minX; x <= maxX; x++) {
            for (int z = minZ; z <= maxZ; z++) {
                level.m_8602_(x, z, forced);
            }
        }
    }

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        // Scans every record, so an entity with open points in several records is marked dead in
        // each of them. An owner's death closes their arena, and requestClose ignores terminal
        // records.
        LivingEntity dead = event.getEntity();
        MinecraftServer server = dead.m_20194_();
        if (server == null) {
            return;
        }
        ArenaSavedData data = ArenaSavedData.get(server);
        for (ArenaRecord record : data.records()) {
            ArenaReturnPoint point = record.participants.get(dead.m_20148_());
            if (point == null || point.returned) {
                continue;
            }
            point.dead = true;
            if (record.ownerId.equals(dead.m_20148_())) {
                requestClose(server, record);
            }
            data.m_77762_();
        }
    }

    @SubscribeEvent
    public static void onHurt(LivingHurtEvent event) {
        LivingEntity victim = event.getEntity();
        MinecraftServer server = victim.m_20194_();
        if (server == null) {
            return;
        }
        ArenaRecord record = arenaForParticipant(server, victim.m_20148_());
        if (record == null || !record.type.equals("yuji_domain") || record.hostile) {
            return;
        }
        Entity attacker = event.getSource().m_7639_();
        if (attacker != null && attacker.m_20148_().equals(record.ownerId) && !victim.m_20148_().equals(record.ownerId)) {
            record.hostile = true;
            ArenaSavedData.get(server).m_77762_();
        } else {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        ArenaSavedData data = ArenaSavedData.get(player.f_8924_);
        for (ArenaRecord record : data.records()) {
            ArenaReturnPoint point = record.participants.get(player.m_20148_());
            if (point == null || point.dead || point.returned) {
                continue;
            }
            if (record.phase == ArenaPhase.ACTIVE) {
                ServerLevel arena = player.f_8924_.m_129880_(ARENA_LEVEL);
                if (arena != null) {
                    player.m_8999_(arena, record.centerX + 0.5D, 66.0D, record.centerZ + 0.5D, player.m_146908_(), player.m_146909_());
                }
            } else if (record.phase == ArenaPhase.RESTORING || record.phase == ArenaPhase.FAILED || record.phase == ArenaPhase.COMPLETE) {
                restoreAvailableParticipants(player.f_8924_, record);
            }
        }
        data.m_77762_();
    }

    @SubscribeEvent
    public static void onBlockBreak(BlockEvent.BreakEvent event) {
        if (event.getLevel() instanceof ServerLevel level && level.m_46472_().equals(ARENA_LEVEL)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onBlockPlace(BlockEvent.EntityPlaceEvent event) {
        if (event.getLevel() instanceof ServerLevel level && level.m_46472_().equals(ARENA_LEVEL)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onExplosion(ExplosionEvent.Start event) {
        if (event.getLevel() instanceof ServerLevel level && level.m_46472_().equals(ARENA_LEVEL)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onCommands(RegisterCommandsEvent event) {
        // Every subcommand is gated by the m_6761_(2) check, and the id arguments reject values
        // below 1.
        event.getDispatcher().register(Commands.m_82127_("arena")
                .requires(source -> source.m_6761_(2))
                .then(Commands.m_82127_("test").executes(ctx -> {
                    ServerPlayer player = ctx.getSource().m_81375_();
                    ArenaRecord record = createTestArena(player);
                    ctx.getSource().m_288197_(() -> Component.m_237113_("Created test arena #" + record.id), false);
                    return 1;
                }))
                .then(Commands.m_82127_("list").executes(ctx -> {
                    ArenaSavedData data = ArenaSavedData.get(ctx.getSource().m_81377_());
                    ctx.getSource().m_288197_(() -> Component.m_237113_("Arena records: " + data.records().size()), false);
                    for (ArenaRecord record : data.records()) {
                        ctx.getSource().m_288197_(() -> Component.m_237113_(summary(record)), false);
                    }
                    // The command result is the record count, so a caller can read it without
                    // parsing chat.
                    return data.records().size();
                }))
                .then(Commands.m_82127_("inspect").then(Commands.m_82129_("id", LongArgumentType.longArg(1)).executes(ctx ->
                        inspect(ctx.getSource().m_81377_(), LongArgumentType.getLong(ctx, "id"), ctx.getSource()))))
                .then(Commands.m_82127_("force-close").then(Commands.m_82129_("id", LongArgumentType.longArg(1)).executes(ctx -> {
                    // An unknown id returns 0. An id that is already terminal still returns 1,
                    // because requestClose simply does nothing.
                    ArenaRecord record = ArenaSavedData.get(ctx.getSource().m_81377_()).get(LongArgumentType.getLong(ctx, "id"));
                    if (record == null) return 0;
                    requestClose(ctx.getSource().m_81377_(), record);
                    return 1;
                })))
                .then(Commands.m_82127_("cleanup").then(Commands.m_82129_("id", LongArgumentType.longArg(1)).executes(ctx -> {
                    ArenaRecord record = ArenaSavedData.get(ctx.getSource().m_81377_()).get(LongArgumentType.getLong(ctx, "id"));
                    // Only terminal records can be removed, since removing a record discards the
                    // return points its participants still need.
                    if (record == null || !record.terminal()) return 0;
                    ArenaSavedData.get(ctx.getSource().m_81377_()).remove(record.id);
                    return 1;
                }))));
    }

    private static int inspect(MinecraftServer server, long id, CommandSourceStack source) {
        ArenaRecord record = ArenaSavedData.get(server).get(id);
        if (record == null) {
            source.m_81352_(Component.m_237113_("Unknown arena #" + id));
            return 0;
        }
        source.m_288197_(() -> Component.m_237113_(summary(record) + " failure='" + record.failure + "'"), false);
        return 1;
    }

    private static String summary(ArenaRecord record) {
        // Locale.ROOT keeps the number formatting the same on any server, for example "#3 test
        // ACTIVE t=120 region=(30000,0) participants=1".
        return String.format(Locale.ROOT, "#%d %s %s t=%d region=(%d,%d) participants=%d",
                record.id, record.type, record.phase, record.phaseTicks, record.centerX, record.centerZ, record.participants.size());
    }

    /**
     * Searches online players first, then the arena level, then the level stored at capture. An
     * entity that has moved to any other level is not found, so the restore pass treats it as
     * lost.
     */
    private static Entity findEntity(MinecraftServer server, ArenaReturnPoint point) {
        ServerPlayer player = server.m_6846_().m_11259_(point.entityId);
        if (player != null) {
            return player;
        }
        ServerLevel arena = server.m_129880_(ARENA_LEVEL);
        if (arena != null) {
            Entity entity = arena.m_8791_(point.entityId);
            if (entity != null) {
                return entity;
            }
        }
        ResourceLocation location = ResourceLocation.m_135820_(point.dimension);
        if (location != null) {
            ServerLevel origin = server.m_129880_(ResourceKey.m_135785_(Registries.f_256858_, location));
            if (origin != null) {
                return origin.m_8791_(point.entityId);
            }
        }
        return null;
    }

    /**
     * Climbs to the bottom of the mount stack, then walks passengers downward. computeIfAbsent
     * keeps the first point saved for each id, so a later capture pass cannot overwrite an earlier
     * return position.
     */
    private static void captureEntityGraph(ArenaRecord record, Entity entity) {
        Entity root = entity;
        while (root.m_20202_() != null) root = root.m_20202_();
        captureEntityTree(record, root);
    }

    private static void captureEntityTree(ArenaRecord record, Entity entity) {
        record.participants.computeIfAbsent(entity.m_20148_(), ignored -> ArenaReturnPoint.capture(entity));
        for (Entity passenger : entity.m_20197_()) captureEntityTree(record, passenger);
    }

    /**
     * For each live point with a vehicle, both ends are looked up again. The rider is remounted,
     * with the second argument true, only when it is on the requested side of the arena border;
     * the vehicle's side is not checked.
     */
    private static void restoreRidingGraph(MinecraftServer server, ArenaRecord record, boolean insideArena) {
        for (ArenaReturnPoint point : record.participants.values()) {
            if (point.vehicleId == null || point.dead) continue;
            Entity passenger = findEntity(server, point);
            ArenaReturnPoint vehiclePoint = record.participants.get(point.vehicleId);
            Entity vehicle = vehiclePoint == null ? null : findEntity(server, vehiclePoint);
            if (passenger != null && vehicle != null) {
                boolean correctSide = insideArena ? passenger.m_9236_().m_46472_().equals(ARENA_LEVEL)
                        : !passenger.m_9236_().m_46472_().equals(ARENA_LEVEL);
                if (correctSide) passenger.m_7998_(vehicle, true);
            }
        }
    }

    /**
     * Every active tick, each non-owner living target found in the arena gets four effects and has
     * its motion zeroed. Every 20th tick it also takes 2.0 damage from a source built from the
     * owner.
     */
    private static void tickInfiniteVoid(MinecraftServer server, ArenaRecord record, ServerPlayer owner) {
        ServerLevel arena = server.m_129880_(ARENA_LEVEL);
        if (arena == null) {
            fail(server, record, "Infinite Void arena dimension disappeared");
            return;
        }

        for (ArenaReturnPoint point : record.participants.values()) {
            if (point.entityId.equals(record.ownerId) || point.dead || point.returned) {
                continue;
            }
            Entity entity = arena.m_8791_(point.entityId);
            if (!(entity instanceof LivingEntity target) || !target.m_6084_()) {
                continue;
            }

            // These effects last 12 ticks but are refreshed every tick, so they lapse soon after a
            // target leaves or the arena closes.
            target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 12, 255, false, false, true));
            target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 12, 10, false, false, true));
            target.m_7292_(new MobEffectInstance(MobEffects.f_19599_, 12, 10, false, false, true));
            target.m_7292_(new MobEffectInstance(MobEffects.f_19604_, 60, 1, false, false, true));
            target.m_20256_(Vec3.f_82478_);

            if (record.phaseTicks % 20 == 0) {
                target.m_6469_(owner.m_269291_().m_269104_(owner, owner), 2.0f);
            }
        }

        if (record.phaseTicks % 3 == 0) {
            arena.m_8767_(ParticleTypes.f_123760_, record.centerX + 0.5D, 72.0D,
                    record.centerZ + 0.5D, 90, 17.0D, 7.0D, 17.0D, 0.02D);
            arena.m_8767_(ParticleTypes.f_123810_, record.centerX + 0.5D, 74.0D,
                    record.centerZ + 0.5D, 18, 13.0D, 5.0D, 13.0D, 0.005D);
        }
        if (record.phaseTicks == 1) {
            arena.m_6263_(null, record.centerX, 68.0D, record.centerZ, SoundEvents.f_11860_,
                    SoundSource.PLAYERS, 1.2f, 0.72f);
        }
    }

    /**
     * Draws the intro around the owner in the level the owner is in, not in the arena. For radius
     * 22 and 60 intro ticks at tick 30, progress is 0.5, so the spread is 1.25 + 0.5 × 6.6 = 4.55
     * and the count is 18 + 26 = 44.
     */
    private static void renderDomainEntry(MinecraftServer server, ArenaRecord record, int introTicks) {
        ServerPlayer owner = server.m_6846_().m_11259_(record.ownerId);
        if (owner == null) {
            return;
        }
        ServerLevel source = owner.m_284548_();
        double progress = Math.min(1.0D, (double) record.phaseTicks / introTicks);
        double radius = 1.25D + progress * Math.min(8.0D, record.radius * 0.30D);
        int count = 18 + (int) (progress * 52.0D);

        if (record.type.equals("infinite_void")) {
            source.m_8767_(ParticleTypes.f_123760_, owner.m_20185_(), owner.m_20186_() + 1.15D, owner.m_20189_(),
                    count, radius, 1.0D + progress * 2.0D, radius, 0.025D);
            source.m_8767_(ParticleTypes.f_123810_, owner.m_20185_(), owner.m_20186_() + 1.0D, owner.m_20189_(),
                    Math.max(4, count / 5), radius * 0.65D, 0.8D, radius * 0.65D, 0.006D);
        } else if (record.type.equals("yuji_domain")) {
            source.m_8767_(ParticleTypes.f_123765_, owner.m_20185_(), owner.m_20186_() + 1.0D, owner.m_20189_(),
                    count, radius * 0.55D, 0.7D + progress, radius * 0.55D, 0.04D);
            source.m_8767_(ParticleTypes.f_123745_, owner.m_20185_(), owner.m_20186_() + 0.8D, owner.m_20189_(),
                    Math.max(5, count / 4), radius * 0.45D, 0.6D, radius * 0.45D, 0.02D);
        } else if (record.type.equals("unlimited_blade_works")) {
            source.m_8767_(ParticleTypes.f_123744_, owner.m_20185_(), owner.m_20186_() + 0.5D, owner.m_20189_(),
                    count / 2, radius, 0.4D + progress, radius, 0.018D);
            source.m_8767_(ParticleTypes.f_123745_, owner.m_20185_(), owner.m_20186_() + 1.0D, owner.m_20189_(),
                    Math.max(5, count / 6), radius * 0.70D, 1.0D, radius * 0.70D, 0.012D);
        } else {
            source.m_8767_(ParticleTypes.f_123810_, owner.m_20185_(), owner.m_20186_() + 1.0D, owner.m_20189_(),
                    count / 2, radius, 1.0D + progress, radius, 0.008D);
            source.m_8767_(ParticleTypes.f_175828_, owner.m_20185_(), owner.m_20186_() + 0.7D, owner.m_20189_(),
                    Math.max(5, count / 5), radius * 0.65D, 0.8D, radius * 0.65D, 0.012D);
        }

        // Hold every captured participant in place while the barrier forms.
        for (ArenaReturnPoint point : record.participants.values()) {
            // findEntity reaches participants in the arena and in their capture level alike, so
            // the hold effects apply wherever they are.
            Entity entity = findEntity(server, point);
            if (entity instanceof LivingEntity living) {
                living.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 12, 10, false, false, false));
                living.m_7292_(new MobEffectInstance(MobEffects.f_19603_, 12, 128, false, false, false));
            }
        }
        // Sounds play on tick 1, at half the intro, and on the last tick (30 and 60, or 40 and 80
        // for yuji_domain). unlimited_blade_works never gets here because its intro length is 0.
        if (record.phaseTicks == 1) {
            source.m_5594_(null, owner.m_20183_(), SoundEvents.f_11736_,
                    SoundSource.PLAYERS, 1.2f, 0.55f);
        } else if (record.phaseTicks == introTicks / 2) {
            source.m_5594_(null, owner.m_20183_(), SoundEvents.f_12376_,
                    SoundSource.PLAYERS, 1.0f, 0.70f);
        } else if (record.phaseTicks == introTicks) {
            source.m_5594_(null, owner.m_20183_(), SoundEvents.f_12563_,
                    SoundSource.PLAYERS, 0.65f, 1.45f);
        }
    }

    private static void renderDomainCollapse(ServerLevel arena, ArenaRecord record) {
        // Progress goes from 0 to 1 over the 32 collapse ticks. At tick 16 there are 64 shards,
        // and the first emitter gets 21 of them; both spreads scale with the arena's radius and
        // height.
        double progress = record.phaseTicks / 32.0D;
        int shards = 24 + (int) (progress * 80.0D);
        arena.m_8767_(ParticleTypes.f_123765_, record.centerX + 0.5D, 70.0D,
                record.centerZ + 0.5D, shards / 3, record.radius * 0.70D, record.height * 0.35D,
                record.radius * 0.70D, 0.08D + progress * 0.10D);
        arena.m_8767_(ParticleTypes.f_123810_, record.centerX + 0.5D, 70.0D,
                record.centerZ + 0.5D, shards, record.radius * 0.90D, record.height * 0.45D,
                record.radius * 0.90D, 0.04D + progress * 0.08D);
        if (record.phaseTicks == 1) {
            arena.m_6263_(null, record.centerX, 68.0D, record.centerZ, SoundEvents.f_11983_,
                    SoundSource.PLAYERS, 1.6f, 0.55f);
        } else if (record.phaseTicks == 16) {
            arena.m_6263_(null, record.centerX, 68.0D, record.centerZ, SoundEvents.f_12555_,
                    SoundSource.PLAYERS, 1.1f, 0.80f);
        }
    }

    private static void applyArenaVision(MinecraftServer server, ArenaRecord record) {
        ServerLevel arena = server.m_129880_(ARENA_LEVEL);
        if (arena == null) {
            return;
        }
        for (ArenaReturnPoint point : record.participants.values()) {
            if (point.dead || point.returned) {
                continue;
            }
            // Only entities found in the arena level are affected, so participants who were never
            // moved in get no vision effect.
            Entity entity = arena.m_8791_(point.entityId);
            if (entity instanceof LivingEntity living && living.m_6084_()) {
                // Short duration, refreshed every tick, so the effect ends soon after the arena does.
                living.m_7292_(new MobEffectInstance(MobEffects.f_19611_, 30, 0, false, false, false));
            }
        }
    }

    /**
     * Picks a block for each dome position by type, using cheap integer hashes of dx, dz and
     * yIndex for variation. Interiors are left open, except in unlimited_blade_works, which fills
     * its floor with dunes and scattered decoration.
     */
    private static BlockState themedState(ArenaRecord record, int dx, int dz, int yIndex, int layers, boolean shell) {
        if (record.type.equals("infinite_void")) {
            if (!shell) return Blocks.f_50016_.m_49966_();
            return Blocks.f_50446_.m_49966_();
        }
        if (record.type.equals("yuji_domain")) {
            if (!shell) return Blocks.f_50016_.m_49966_();
            if (yIndex == 0) {
                // The floor uses the rarer block where |17dx + 31dz| is a multiple of 11, which
                // includes the centre (0, 0).
                return ((Math.abs(dx * 17 + dz * 31) % 11 == 0) ? Blocks.f_50452_ : Blocks.f_152559_).m_49966_();
            }
            return ((Math.abs(dx * 13 + dz * 7 + yIndex) % 19 == 0)
                    ? Blocks.f_50452_ : Blocks.f_50735_).m_49966_();
        }
        if (record.type.equals("unlimited_blade_works")) {
            int hash = Math.abs(dx * 734287 + dz * 912271 + yIndex * 31);
            if (yIndex == 0) {
                return ((hash % 9 == 0) ? Blocks.f_50394_ : Blocks.f_50062_).m_49966_();
            }
            if (shell) {
                return ((yIndex == layers - 1) ? Blocks.f_50148_ : Blocks.f_50394_).m_49966_();
            }
            double radial = Math.sqrt((double) dx * dx + (double) dz * dz);
            // Within 7 blocks of the centre the dunes are flat at 1. Elsewhere the height is at
            // most 1 + floor(2 × 0.85) = 2; dx 8, dz 0 gives 1.9987 × 0.85 = 1.70, so height 2.
            int duneHeight = radial < 7.0D ? 1
                    : 1 + (int) Math.floor(Math.max(0.0D, Math.sin(dx * 0.19D) + Math.cos(dz * 0.16D)) * 0.85D);
            if (yIndex <= duneHeight) {
                return ((hash % 7 == 0) ? Blocks.f_49993_ : Blocks.f_49992_).m_49966_();
            }
            // Decorations sit on the layer just above the dune. The 47 test runs first, so a hash
            // divisible by both 47 and 173 gets this block.
            if (yIndex == duneHeight + 1 && radial > 12.0D && hash % 47 == 0) {
                return Blocks.f_50183_.m_49966_();
            }
            if (yIndex == duneHeight + 1 && radial > 15.0D && hash % 173 == 0) {
                return Blocks.f_50036_.m_49966_();
            }
            return Blocks.f_50016_.m_49966_();
        }
        if (record.type.equals("angel_domain")) {
            if (!shell) return Blocks.f_50016_.m_49966_();
            if (yIndex == 0) {
                return ((Math.abs(dx * 19 + dz * 23) % 13 == 0) ? Blocks.f_50386_ : Blocks.f_50472_).m_49966_();
            }
            return ((Math.abs(dx * 11 + dz * 17 + yIndex * 7) % 17 == 0)
                    ? Blocks.f_50141_ : Blocks.f_50204_).m_49966_();
        }
        // Any other type, "test" included, gets a plain floor and walls.
        if (!shell) {
            return Blocks.f_50016_.m_49966_();
        }
        return (yIndex == 0 ? Blocks.f_50080_ : Blocks.f_50735_).m_49966_();
    }

    /**
     * Returns the first live match in the order ArenaSavedData.records() gives, or null when there
     * is none.
     */
    public static ArenaRecord activeByOwner(MinecraftServer server, UUID ownerId, String type) {
        for (ArenaRecord record : ArenaSavedData.get(server).records()) {
            if (record.ownerId.equals(ownerId) && record.type.equals(type) && !record.terminal()) {
                return record;
            }
        }
        return null;
    }

    public static boolean isParticipant(MinecraftServer server, UUID entityId, String type) {
        ArenaRecord record = arenaForParticipant(server, entityId);
        // Only the first live record holding this entity is checked, so a match in a later record
        // of the right type is not seen.
        return record != null && record.type.equals(type) && record.phase == ArenaPhase.ACTIVE;
    }

    /**
     * A record already COLLAPSING or RESTORING is still counted, and it is sent back to the start
     * of COLLAPSING.
     */
    public static int closeAll(MinecraftServer server, String type) {
        int count = 0;
        for (ArenaRecord record : ArenaSavedData.get(server).records()) {
            if (record.type.equals(type) && !record.terminal()) {
                requestClose(server, record);
                count++;
            }
        }
        return count;
    }

    public static int closeAllDomains(MinecraftServer server) {
        int count = 0;
        for (ArenaRecord record : ArenaSavedData.get(server).records()) {
            // Skipping COLLAPSING and RESTORING lets closures already under way keep their timers
            // and clearing cursor. "test" arenas are closed too.
            if (!record.terminal() && record.phase != ArenaPhase.COLLAPSING && record.phase != ArenaPhase.RESTORING) {
                requestClose(server, record);
                count++;
            }
        }
        return count;
    }

    private static ArenaRecord arenaForParticipant(MinecraftServer server, UUID entityId) {
        for (ArenaRecord record : ArenaSavedData.get(server).records()) {
            ArenaReturnPoint point = record.participants.get(entityId);
            // A record counts only while this entity's point is neither returned nor dead and the
            // record itself is not terminal.
            if (point != null && !point.returned && !point.dead && !record.terminal()) {
                return record;
            }
        }
        return null;
    }

    private static void tickYujiDomain(MinecraftServer server, ArenaRecord record, ServerPlayer owner) {
        ServerLevel arena = server.m_129880_(ARENA_LEVEL);
        if (arena == null) return;
        // Particles appear every 4 ticks, more densely once the arena is hostile.
        if (record.phaseTicks % 4 == 0) {
            arena.m_8767_(record.hostile ? ParticleTypes.f_123765_ : ParticleTypes.f_123745_,
                    record.centerX + 0.5D, 69.0D, record.centerZ + 0.5D, record.hostile ? 18 : 8,
                    12.0D, 3.5D, 12.0D, 0.02D);
            if (record.hostile) {
                arena.m_8767_(ParticleTypes.f_123784_, record.centerX + 0.5D, 68.0D, record.centerZ + 0.5D,
                        10, 9.0D, 2.5D, 9.0D, 0.015D);
            }
        }
        // Hits land on active ticks 45, 90 and so on, counted from the start of ACTIVE. The first
        // strike can therefore come up to 45 ticks after the arena turns hostile.
        if (!record.hostile || record.phaseTicks % 45 != 0) return;
        for (ArenaReturnPoint point : record.participants.values()) {
            if (point.entityId.equals(record.ownerId) || point.dead || point.returned) continue;
            Entity entity = arena.m_8791_(point.entityId);
            if (entity instanceof LivingEntity target && target.m_6084_()) {
                target.m_6469_(owner.m_269291_().m_269075_(owner), 22.0F);
                arena.m_8767_(ParticleTypes.f_123766_, target.m_20185_(), target.m_20186_() + 1.0D, target.m_20189_(),
                        8, 0.8D, 0.8D, 0.8D, 0.0D);
            }
        }
    }

    private static void tickUnlimitedBladeWorks(MinecraftServer server, ArenaRecord record, ServerPlayer owner) {
        ServerLevel arena = server.m_129880_(ARENA_LEVEL);
        if (arena == null) return;
        arena.m_8767_(ParticleTypes.f_123744_, record.centerX + 0.5D, 68.0D, record.centerZ + 0.5D,
                12, 28.0D, 3.5D, 28.0D, 0.015D);
        arena.m_8767_(ParticleTypes.f_123745_, record.centerX + 0.5D, 67.0D, record.centerZ + 0.5D,
                8, 18.0D, 2.0D, 18.0D, 0.01D);
        // Every 36th tick, one sword per non-owner target is sent from a random point above it. If
        // a draw returns 0.75, the x offset is (0.75 − 0.5) × 18 = 4.5.
        if (record.phaseTicks % 36 != 0) return;
        for (ArenaReturnPoint point : record.participants.values()) {
            if (point.entityId.equals(record.ownerId) || point.dead || point.returned) continue;
            Entity entity = arena.m_8791_(point.entityId);
            if (entity instanceof LivingEntity target && target.m_6084_()) {
                Vec3 start = target.m_20182_().m_82520_((arena.f_46441_.m_188500_() - 0.5D) * 18.0D,
                        4.0D + arena.f_46441_.m_188500_() * 3.0D, (arena.f_46441_.m_188500_() - 0.5D) * 18.0D);
                ShirouProjectionSystem.spawnUbwSword(arena, owner, start, target);
            }
        }
    }

    private static void tickAngelDomain(MinecraftServer server, ArenaRecord record, ServerPlayer owner) {
        ServerLevel arena = server.m_129880_(ARENA_LEVEL);
        if (arena == null) return;
        if (record.phaseTicks % 2 == 0) {
            arena.m_8767_(ParticleTypes.f_123810_, record.centerX + 0.5D, 70.0D, record.centerZ + 0.5D,
                    28, 14.0D, 5.0D, 14.0D, 0.01D);
            arena.m_8767_(ParticleTypes.f_175828_, record.centerX + 0.5D, 68.0D, record.centerZ + 0.5D,
                    20, 16.0D, 3.5D, 16.0D, 0.015D);
        }
        // Every 10 ticks, each target takes 3.5 damage and gets two 45-tick effects and 60 ticks
        // of suppression. Because these outlast the 10-tick gap, they stay on without a break.
        if (record.phaseTicks % 10 != 0) return;
        for (ArenaReturnPoint point : record.participants.values()) {
            if (point.entityId.equals(record.ownerId) || point.dead || point.returned) continue;
            Entity entity = arena.m_8791_(point.entityId);
            if (entity instanceof LivingEntity target && target.m_6084_()) {
                target.m_6469_(owner.m_269291_().m_269425_(), 3.5F);
                target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 45, 1, false, true, true));
                target.m_7292_(new MobEffectInstance(MobEffects.f_19619_, 45, 0, false, true, true));
                TechniqueSuppressionSystem.suppress(target, 60);
            }
        }
        // The owner's 40-tick effects are renewed every 10 ticks, so they also stay on for as long
        // as the arena is ACTIVE.
        owner.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 40, 0, false, true, true));
        owner.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 40, 0, false, true, true));
    }
}
