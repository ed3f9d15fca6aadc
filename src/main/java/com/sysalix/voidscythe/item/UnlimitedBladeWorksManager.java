/*
 * Runs a two-stage area ability for a player: a timed chant, then a temporary arena in a separate
 * dimension that nearby living entities are pulled into. `toggle` validates the caster and records
 * a `ChantCast`. `onServerTick` advances each chant until it reaches `CHANT_TICKS`, then creates
 * an `UbwInstance` that builds the arena, captures entities and teleports them in. Each instance
 * is then ticked until it closes, when it sends everyone back and clears its blocks and forced
 * chunks. Static maps hold the shared state: instances keyed by caster and by participant,
 * cooldowns, and returns that could not be applied at once. Return points are also written to
 * player persistent data, so a player who is offline when an instance closes can be sent back at
 * their next login.
 */
package com.sysalix.voidscythe.item;

import com.sysalix.voidscythe.registry.ModItems;
import com.sysalix.voidscythe.registry.ModSounds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.network.protocol.game.ClientboundStopSoundPacket;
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
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

@Mod.EventBusSubscriber(modid = "voidscythe", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class UnlimitedBladeWorksManager {
    /**
     * Key of the arena dimension; `toggle`, `startInstance` and every instance look the level up
     * by this key and treat a missing level as a failure.
     */
    public static final ResourceKey<Level> UBW_LEVEL = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("voidscythe", "unlimited_blade_works"));
    /**
     * Persistent-data key under which a captured player's return point is stored so it survives a
     * logout.
     */
    private static final String RETURN_TAG = "VoidScytheUnlimitedBladeWorksReturn";
    private static final DustParticleOptions BLUE = new DustParticleOptions(new Vector3f(0.20F, 0.55F, 1.0F), 1.25F);
    private static final DustParticleOptions WHITE = new DustParticleOptions(new Vector3f(0.90F, 0.95F, 1.0F), 1.0F);
    private static final DustParticleOptions ORANGE = new DustParticleOptions(new Vector3f(1.0F, 0.34F, 0.04F), 1.10F);
    /**
     * Length of the chant in ticks: 820 ticks is 41 seconds at 20 ticks per second.
     */
    private static final int CHANT_TICKS = 820;
    private static final int CAPTURE_RADIUS = 30;
    private static final int ARENA_RADIUS = 52;
    private static final int CLEAN_RADIUS = 60;
    /**
     * Instance lifetime, cooldown and burnout are all in ticks: 1800 (90 s), 3600 (3 min) and 200
     * (10 s).
     */
    private static final int MAX_DURATION = 20 * 90;
    private static final int COOLDOWN = 20 * 60 * 3;
    private static final int BURNOUT = 20 * 10;
    // Distance along X between the arenas of consecutive instances in the domain dimension
    private static final int ARENA_SPACING = 12000;
    /**
     * Casters currently chanting, keyed by caster UUID; each entry's `age` advances once per
     * server tick in `tickChants`.
     */
    private static final Map<UUID, ChantCast> CHANTS = new HashMap<>();
    /**
     * One live instance per caster; the server tick iterates this map to drive instances.
     */
    private static final Map<UUID, UbwInstance> ACTIVE_BY_CASTER = new HashMap<>();
    /**
     * Maps every participant, caster included, to its instance; used to block double capture and
     * to route death and logout events.
     */
    private static final Map<UUID, UbwInstance> ACTIVE_BY_ENTITY = new HashMap<>();
    /**
     * Return points for participants who were not alive or not found when their instance closed;
     * applied in `onPlayerLoggedIn`.
     */
    private static final Map<UUID, ReturnData> PENDING_RETURNS = new HashMap<>();
    /**
     * Game-time tick at which the caster may cast again; compared against the current level's game
     * time in `toggle`.
     */
    private static final Map<UUID, Long> COOLDOWNS = new HashMap<>();
    private static final Map<UUID, Long> BURNOUTS = new HashMap<>();
    /**
     * Only ever incremented, so each new instance gets its own id and therefore its own arena slot
     * along X.
     */
    private static int nextInstanceId = 1;

    private UnlimitedBladeWorksManager() {
    }

    /**
     * Entry point for a cast attempt; returns true when something happened (barriers erased or
     * chant started) and false when the cast is refused.
     */
    public static boolean toggle(ServerPlayer caster) {
        MinecraftServer server = caster.m_20194_();
        // Closes every open barrier of all four systems before anything else, so a cast while any
        // barrier is open only erases barriers and does not start a chant.
        int collapsed = ModuloYujiDomainManager.collapseAllToOverworld(server)
            + UnlimitedBladeWorksManager.collapseAllToOverworld(server)
            + KingOfCursesItem.collapseAllShrines(server)
            + AngelTechniqueSystem.collapseAllDomains(server);
        if (collapsed > 0) {
            caster.m_5661_(Component.m_237113_("Barrier technique erased.").m_130940_(ChatFormatting.YELLOW), true);
            return true;
        }
        UbwInstance active = ACTIVE_BY_CASTER.get(caster.m_20148_());
        if (active != null) {
            caster.m_5661_(Component.m_237113_("Unlimited Blade Works is already active.").m_130940_(ChatFormatting.GOLD), true);
            return false;
        }
        if (CHANTS.containsKey(caster.m_20148_())) {
            caster.m_5661_(Component.m_237113_("Unlimited Blade Works is already being chanted.").m_130940_(ChatFormatting.RED), true);
            return false;
        }
        long now = caster.m_284548_().m_46467_();
        Long cooldown = COOLDOWNS.get(caster.m_20148_());
        if (cooldown != null && cooldown > now) {
            // Adding 19 before dividing by 20 rounds the remaining ticks up to whole seconds: 21
            // ticks left gives (21 + 19) / 20 = 2 s, and 1 tick left gives 1 s.
            caster.m_5661_(Component.m_237113_("Reality Marble cooling down: " + ((cooldown - now + 19L) / 20L) + "s").m_130940_(ChatFormatting.RED), true);
            return false;
        }
        Long burnout = BURNOUTS.get(caster.m_20148_());
        if (burnout != null && burnout > now) {
            caster.m_5661_(Component.m_237113_("Projection burnout: " + ((burnout - now + 19L) / 20L) + "s").m_130940_(ChatFormatting.RED), true);
            return false;
        }
        // Without dual blades or the archer's bow in either hand, the result comes from the
        // projection system's own requirement check.
        if (!hasProjectionCatalyst(caster)) {
            return ShirouProjectionSystem.requireDualBlades(caster);
        }
        if (server.m_129880_(UBW_LEVEL) == null) {
            caster.m_5661_(Component.m_237113_("Unlimited Blade Works dimension is missing.").m_130940_(ChatFormatting.RED), true);
            return false;
        }
        // The chant records the current dimension and position; leaving the dimension cancels it,
        // and the position is kept as the instance's source position.
        CHANTS.put(caster.m_20148_(), new ChantCast(caster.m_20148_(), caster.m_284548_().m_46472_(), caster.m_20182_()));
        caster.m_284548_().m_5594_(null, caster.m_20183_(), ModSounds.SHIROU_UBW_CHANT.get(), SoundSource.PLAYERS, 1.3F, 1.0F);
        // Slowness for the whole chant length; `renderChant` also renews a short 8-tick copy every
        // tick so it lasts as long as the chant does.
        caster.m_7292_(new MobEffectInstance(MobEffects.f_19597_, CHANT_TICKS, 7, false, false, false));
        caster.m_5661_(Component.m_237113_("I am the bone of my sword").m_130940_(ChatFormatting.AQUA), false);
        return true;
    }

    /**
     * True for any participant of an active instance, not only its caster.
     */
    public static boolean isEmpowered(ServerPlayer player) {
        return ACTIVE_BY_ENTITY.containsKey(player.m_20148_());
    }

    /**
     * Empowered players deal 35% more: a base of 10 becomes 13.5.
     */
    public static float damageBoost(ServerPlayer player, float base) {
        return isEmpowered(player) ? base * 1.35F : base;
    }

    /**
     * Empowered cooldowns are cut to 70% but never below 20 ticks: 100 becomes 70, while 20 gives
     * 14, which is raised to 20.
     */
    public static int adjustCooldown(ServerPlayer player, int cooldownTicks) {
        return isEmpowered(player) ? Math.max(20, (int) (cooldownTicks * 0.70F)) : cooldownTicks;
    }

    /**
     * Clears both the cast cooldown and the burnout so `toggle` will not refuse for timing
     * reasons.
     */
    public static void resetCooldowns(ServerPlayer player) {
        COOLDOWNS.remove(player.m_20148_());
        BURNOUTS.remove(player.m_20148_());
    }

    /**
     * Cancels every chant and sends every participant of every instance to the overworld; the
     * return value counts both and is what `toggle` sums to decide whether anything was erased.
     */
    public static int collapseAllToOverworld(MinecraftServer server) {
        int closed = 0;
        // Iterates a copy of the keys because entries are removed inside the loop.
        for (UUID casterId : new ArrayList<>(CHANTS.keySet())) {
            ServerPlayer caster = server.m_6846_().m_11259_(casterId);
            if (caster != null) {
                stopChantSound(caster);
                caster.m_5661_(Component.m_237113_("Unlimited Blade Works was erased.").m_130940_(ChatFormatting.YELLOW), true);
            }
            CHANTS.remove(casterId);
            closed++;
        }
        for (UbwInstance instance : new ArrayList<>(ACTIVE_BY_CASTER.values())) {
            // Skips stale instances: only the instance still registered for its caster is closed,
            // since closing removes it from the map.
            if (ACTIVE_BY_CASTER.get(instance.casterId) == instance) {
                instance.closeToOverworld(server);
                closed++;
            }
        }
        return closed;
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Runs once per tick, in the END phase only.
        if (event.phase != TickEvent.Phase.END || event.getServer() == null) {
            return;
        }
        tickChants(event.getServer());
        // Copies the values because `tick` can close an instance, and closing removes it from the
        // map during the loop.
        for (UbwInstance instance : new ArrayList<>(ACTIVE_BY_CASTER.values())) {
            if (ACTIVE_BY_CASTER.get(instance.casterId) != instance) {
                continue;
            }
            // `tick` returns true once the instance has closed itself, and removing it here makes
            // sure it is not ticked again.
            if (instance.tick(event.getServer())) {
                ACTIVE_BY_CASTER.remove(instance.casterId);
            }
        }
    }

    /**
     * A dying caster cancels their chant; a dying entity that belongs to an instance either closes
     * it (if it is the caster) or is dropped from it with a pending return.
     */
    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        UUID id = event.getEntity().m_20148_();
        ChantCast chant = CHANTS.remove(id);
        if (chant != null && event.getEntity() instanceof ServerPlayer player) {
            stopChantSound(player);
            player.m_5661_(Component.m_237113_("Unlimited Blade Works cancelled.").m_130940_(ChatFormatting.RED), true);
        }
        UbwInstance instance = ACTIVE_BY_ENTITY.get(id);
        if (instance == null) {
            return;
        }
        // The caster's death ends the whole instance; any other participant's death only detaches
        // that participant.
        if (id.equals(instance.casterId)) {
            instance.close(event.getEntity().m_20194_(), CloseReason.CASTER_DEATH);
        } else {
            instance.removeParticipant(id);
        }
    }

    /**
     * A caster leaving closes their instance and returns everyone; a leaving participant is
     * detached and queued for return at their next login.
     */
    @SubscribeEvent
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        CHANTS.remove(player.m_20148_());
        UbwInstance active = ACTIVE_BY_CASTER.get(player.m_20148_());
        if (active != null) {
            active.close(player.m_20194_(), CloseReason.CASTER_DISCONNECT);
            return;
        }
        UbwInstance participant = ACTIVE_BY_ENTITY.get(player.m_20148_());
        if (participant != null) {
            participant.removeParticipant(player.m_20148_());
        }
    }

    /**
     * Applies a queued return from memory first, falling back to the persistent tag when the
     * server has no entry (for example after a restart), then removes the tag so the return
     * happens once.
     */
    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        ReturnData pending = PENDING_RETURNS.remove(player.m_20148_());
        if (pending == null) {
            pending = readReturnData(player);
        }
        if (pending != null) {
            teleportToReturn(player.m_20194_(), player, pending);
            player.getPersistentData().m_128473_(RETURN_TAG);
        }
    }

    /**
     * Uses an explicit iterator so finished or cancelled chants can be removed while the map is
     * being traversed.
     */
    private static void tickChants(MinecraftServer server) {
        Iterator<Map.Entry<UUID, ChantCast>> iterator = CHANTS.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, ChantCast> entry = iterator.next();
            ServerPlayer caster = server.m_6846_().m_11259_(entry.getKey());
            ChantCast chant = entry.getValue();
            // The chant is cancelled if the caster is offline, dead, in another dimension than
            // where it started, or no longer holds a catalyst.
            if (caster == null || !caster.m_6084_() || caster.m_9236_().m_46472_() != chant.dimension || !hasProjectionCatalyst(caster)) {
                if (caster != null) {
                    stopChantSound(caster);
                    caster.m_5661_(Component.m_237113_("Unlimited Blade Works cancelled.").m_130940_(ChatFormatting.RED), true);
                }
                iterator.remove();
                continue;
            }
            // Age goes up before rendering, so the first rendered frame has age 1 and the instance
            // starts on the tick the age reaches 820.
            chant.age++;
            renderChant(caster, chant);
            emitChantLine(caster, chant.age);
            if (chant.age >= CHANT_TICKS) {
                iterator.remove();
                startInstance(caster, chant.sourcePosition);
            }
        }
    }

    /**
     * Sends a chat line only on the exact tick ages listed; the first line is sent by `toggle` at
     * age 0 and the last at 485.
     */
    private static void emitChantLine(ServerPlayer caster, int age) {
        String line = switch (age) {
            case 115 -> "Steel is my body and fire is my blood";
            case 165 -> "I have created over a thousand blades";
            case 215 -> "Unknown to Death,";
            case 255 -> "Nor known to Life.";
            case 310 -> "Have withstood pain to create many weapons";
            case 385 -> "Yet, those hands will never hold anything";
            case 485 -> "So as I pray, Unlimited Blade Works.";
            default -> null;
        };
        if (line != null) {
            caster.m_5661_(Component.m_237113_(line).m_130940_(ChatFormatting.AQUA), false);
        }
    }

    /**
     * Draws the growing particle aura around the caster, scaled by chant progress.
     */
    private static void renderChant(ServerPlayer caster, ChantCast chant) {
        ServerLevel level = caster.m_284548_();
        // Progress fraction from 0 to 1: at age 410, t = 0.5, so the blue burst uses 10 + 21 = 31
        // particles.
        double t = Math.min(1.0D, chant.age / (double) CHANT_TICKS);
        Vec3 center = caster.m_20182_().m_82520_(0.0D, 1.0D, 0.0D);
        caster.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 8, 7, false, false, false));
        level.m_8767_(BLUE, center.f_82479_, center.f_82480_, center.f_82481_, 10 + (int) (t * 42.0D), 0.55D + t * 1.20D, 0.70D + t, 0.55D + t * 1.20D, 0.025D + t * 0.035D);
        level.m_8767_(WHITE, center.f_82479_, center.f_82480_, center.f_82481_, 4 + (int) (t * 20.0D), 0.40D + t, 0.50D + t * 0.80D, 0.40D + t, 0.015D);
        // After the final chant line (age 485) extra orange and secondary particles are added for
        // the closing phase.
        if (chant.age > 485) {
            level.m_8767_(ORANGE, center.f_82479_, center.f_82480_, center.f_82481_, 6 + (int) (t * 24.0D), 0.80D + t, 0.60D, 0.80D + t, 0.030D);
            level.m_8767_(ParticleTypes.f_123744_, center.f_82479_, center.f_82480_ - 0.15D, center.f_82481_, 6, 0.90D, 0.05D, 0.90D, 0.020D);
        }
        // Every 24 ticks a row of seven blade markers is drawn behind the caster.
        if (chant.age % 24 == 0) {
            Vec3 forward = caster.m_20252_(1.0F).m_82541_();
            Vec3 right = stableRight(forward);
            for (int i = -3; i <= 3; i++) {
                // Offsets run from -3 to 3 along the right vector at 0.85 blocks apiece, 1.2
                // blocks behind; height is 0.45 + |i| * 0.20, so the middle one sits at 0.45 and
                // the outer ones at 1.05, forming a V.
                Vec3 sword = caster.m_20182_().m_82549_(right.m_82490_(i * 0.85D)).m_82520_(0.0D, 0.45D + Math.abs(i) * 0.20D, 0.0D).m_82546_(forward.m_82490_(1.20D));
                level.m_8767_(BLUE, sword.f_82479_, sword.f_82480_, sword.f_82481_, 12, 0.08D, 0.22D, 0.08D, 0.005D);
            }
        }
    }

    /**
     * Runs when the chant completes; re-checks the dimension and catalyst because either may have
     * changed during the 41 seconds.
     */
    private static void startInstance(ServerPlayer caster, Vec3 sourcePosition) {
        ServerLevel domain = caster.m_20194_().m_129880_(UBW_LEVEL);
        if (domain == null || !hasProjectionCatalyst(caster)) {
            caster.m_5661_(Component.m_237113_("Unlimited Blade Works failed.").m_130940_(ChatFormatting.RED), true);
            return;
        }
        // The instance is registered for its caster before `begin`, so captures made during
        // `begin` already find it.
        UbwInstance instance = new UbwInstance(nextInstanceId++, caster, sourcePosition);
        ACTIVE_BY_CASTER.put(caster.m_20148_(), instance);
        instance.begin(caster.m_284548_(), domain, caster);
    }

    /**
     * Records the return point on the instance and in the participant index; only players also get
     * it written to persistent data.
     */
    private static void registerParticipant(UbwInstance instance, LivingEntity entity, ReturnData data) {
        instance.participants.put(entity.m_20148_(), data);
        ACTIVE_BY_ENTITY.put(entity.m_20148_(), instance);
        if (entity instanceof ServerPlayer player) {
            writeReturnData(player, data);
        }
    }

    /**
     * Removes only the index entry; callers remove the entry from the instance's own participant
     * map themselves.
     */
    private static void unregisterParticipant(UUID id) {
        ACTIVE_BY_ENTITY.remove(id);
    }

    /**
     * Online players are found through the player list; other entities are searched for by UUID in
     * every loaded level, so an unloaded entity yields null.
     */
    private static Entity findEntity(MinecraftServer server, UUID id) {
        ServerPlayer player = server.m_6846_().m_11259_(id);
        if (player != null) {
            return player;
        }
        for (ServerLevel level : server.m_129785_()) {
            Entity entity = level.m_8791_(id);
            if (entity != null) {
                return entity;
            }
        }
        return null;
    }

    /**
     * Capture excludes dead entities, anything already in an instance, spectator players and the
     * two boss types, plus the `f_20529_` type and any entity for which `m_6072_` is false.
     */
    private static boolean canCapture(ServerPlayer caster, LivingEntity entity) {
        if (!entity.m_6084_() || ACTIVE_BY_ENTITY.containsKey(entity.m_20148_())) {
            return false;
        }
        if (entity instanceof ServerPlayer player && player.m_5833_()) {
            return false;
        }
        if (entity instanceof EnderDragon || entity instanceof WitherBoss) {
            return false;
        }
        EntityType<?> type = entity.m_6095_();
        return type != EntityType.f_20529_ && entity.m_6072_();
    }

    /**
     * A catalyst is either the dual blades or the archer's bow in the main or off hand.
     */
    private static boolean hasProjectionCatalyst(ServerPlayer caster) {
        return ShirouProjectionSystem.hasDualBlades(caster)
            || caster.m_21205_().m_150930_(ModItems.ARCHERS_BOW.get())
            || caster.m_21206_().m_150930_(ModItems.ARCHERS_BOW.get());
    }

    /**
     * Players are moved with the player teleport that takes a target level; other entities change
     * dimension first when needed.
     */
    private static void teleportToDomain(Entity entity, ServerLevel domain, Vec3 pos, float yaw, float pitch) {
        if (entity instanceof ServerPlayer player) {
            player.m_8999_(domain, pos.f_82479_, pos.f_82480_, pos.f_82481_, yaw, pitch);
            return;
        }
        // A dimension change can yield a different entity object, so position and rotation are
        // applied to the returned one, and nothing happens if it is null.
        Entity moved = entity.m_9236_() == domain ? entity : entity.m_5489_(domain);
        if (moved != null) {
            moved.m_6021_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
            moved.m_146922_(yaw);
            moved.m_146926_(pitch);
            moved.m_5616_(yaw);
        }
    }

    /**
     * Sends an entity to its stored return point, nudged to a standing spot by `safeReturn`; does
     * nothing if the stored dimension no longer exists.
     */
    private static void teleportToReturn(MinecraftServer server, Entity entity, ReturnData data) {
        ServerLevel level = server.m_129880_(data.dimension);
        if (level == null) {
            return;
        }
        Vec3 safe = safeReturn(level, data.position);
        if (entity instanceof ServerPlayer player) {
            player.m_8999_(level, safe.f_82479_, safe.f_82480_, safe.f_82481_, data.yaw, data.pitch);
            return;
        }
        Entity moved = entity.m_9236_() == level ? entity : entity.m_5489_(level);
        if (moved != null) {
            moved.m_6021_(safe.f_82479_, safe.f_82480_, safe.f_82481_);
            moved.m_146922_(data.yaw);
            moved.m_146926_(data.pitch);
            moved.m_5616_(data.yaw);
        }
    }

    // Searches outward from the preferred spot for two free blocks above a solid one
    private static Vec3 safeReturn(ServerLevel level, Vec3 preferred) {
        // The square radius grows from 0 to 8 and each column is scanned from 2 below to 4 above,
        // so the lowest standable spot in the preferred column wins before wider squares are
        // tried.
        BlockPos base = BlockPos.m_274446_(preferred);
        for (int radius = 0; radius <= 8; radius++) {
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    for (int dy = -2; dy <= 4; dy++) {
                        BlockPos pos = base.m_7918_(dx, dy, dz);
                        // Skips positions within two blocks of the world's bottom or top so the
                        // feet, head and support blocks all stay within build height.
                        if (pos.m_123342_() <= level.m_141937_() + 1 || pos.m_123342_() >= level.m_151558_() - 2) {
                            continue;
                        }
                        // Feet and head blocks must have empty collision shapes and the block
                        // below must not.
                        if (level.m_8055_(pos).m_60812_(level, pos).m_83281_()
                            && level.m_8055_(pos.m_7494_()).m_60812_(level, pos.m_7494_()).m_83281_()
                            && !level.m_8055_(pos.m_7495_()).m_60812_(level, pos.m_7495_()).m_83281_()) {
                            return Vec3.m_82539_(pos);
                        }
                    }
                }
            }
        }
        // If nothing qualifies within 8 blocks, the unmodified preferred point is used.
        return preferred;
    }

    /**
     * Keeps an overworld return point as it is; a point in any other dimension is replaced by the
     * overworld spawn position, keeping rotation and instance id.
     */
    private static ReturnData overworldReturn(MinecraftServer server, ReturnData data) {
        ServerLevel overworld = server.m_129783_();
        Vec3 position = data.dimension == Level.f_46428_ ? data.position : Vec3.m_82539_(overworld.m_220360_());
        return new ReturnData(Level.f_46428_, position, data.yaw, data.pitch, data.instanceId);
    }

    private static void teleportToOverworld(MinecraftServer server, Entity entity, ReturnData data) {
        teleportToReturn(server, entity, overworldReturn(server, data));
    }

    /**
     * The tag stores the dimension id as a string plus coordinates, rotation and instance id;
     * `readReturnData` reads the same keys back.
     */
    private static void writeReturnData(ServerPlayer player, ReturnData data) {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("dimension", data.dimension.m_135782_().toString());
        tag.m_128347_("x", data.position.f_82479_);
        tag.m_128347_("y", data.position.f_82480_);
        tag.m_128347_("z", data.position.f_82481_);
        tag.m_128350_("yaw", data.yaw);
        tag.m_128350_("pitch", data.pitch);
        tag.m_128405_("instance", data.instanceId);
        player.getPersistentData().m_128365_(RETURN_TAG, tag);
    }

    private static ReturnData readReturnData(ServerPlayer player) {
        CompoundTag root = player.getPersistentData();
        if (!root.m_128441_(RETURN_TAG)) {
            return null;
        }
        CompoundTag tag = root.m_128469_(RETURN_TAG);
        // Rebuilds the dimension key from the stored id string; the matching level may not exist,
        // which `teleportToReturn` handles.
        ResourceKey<Level> dimension = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation(tag.m_128461_("dimension")));
        return new ReturnData(dimension, new Vec3(tag.m_128459_("x"), tag.m_128459_("y"), tag.m_128459_("z")),
            tag.m_128457_("yaw"), tag.m_128457_("pitch"), tag.m_128451_("instance"));
    }

    /**
     * Timing packet first, then title and subtitle; fade-in, stay and fade-out are in ticks.
     */
    private static void sendTitle(ServerPlayer player, Component title, Component subtitle, int fadeIn, int stay, int fadeOut) {
        player.f_8906_.m_9829_(new ClientboundSetTitlesAnimationPacket(fadeIn, stay, fadeOut));
        player.f_8906_.m_9829_(new ClientboundSetTitleTextPacket(title));
        player.f_8906_.m_9829_(new ClientboundSetSubtitleTextPacket(subtitle));
    }

    /**
     * Stops the chant sound for one player only, by its sound id in the players category.
     */
    private static void stopChantSound(ServerPlayer player) {
        player.f_8906_.m_9829_(new ClientboundStopSoundPacket(new ResourceLocation("voidscythe", "shirou.unlimited_blade_works_chant"), SoundSource.PLAYERS));
    }

    /**
     * Right-hand direction for a look vector, made by crossing it with world up.
     */
    private static Vec3 stableRight(Vec3 forward) {
        Vec3 right = forward.m_82537_(new Vec3(0.0D, 1.0D, 0.0D));
        // When the player looks nearly straight up or down the cross product almost vanishes, so a
        // fixed X axis is used instead of normalizing a near-zero vector.
        return right.m_82556_() < 0.001D ? new Vec3(1.0D, 0.0D, 0.0D) : right.m_82541_();
    }

    private enum CloseReason {
        MANUAL,
        EXPIRED,
        CASTER_DEATH,
        CASTER_DISCONNECT,
        INVALID
    }

    /**
     * Where and how an entity stood before capture, tagged with the instance that captured it.
     */
    private record ReturnData(ResourceKey<Level> dimension, Vec3 position, float yaw, float pitch, int instanceId) {
    }

    /**
     * Per-caster chant state; `age` counts ticks since the chant began.
     */
    private static final class ChantCast {
        private final UUID casterId;
        private final ResourceKey<Level> dimension;
        private final Vec3 sourcePosition;
        private int age;

        private ChantCast(UUID casterId, ResourceKey<Level> dimension, Vec3 sourcePosition) {
            this.casterId = casterId;
            this.dimension = dimension;
            this.sourcePosition = sourcePosition;
        }
    }

    /**
     * One active arena: owns its participants' return points, the chunks it has forced loaded and
     * its age in ticks.
     */
    private static final class UbwInstance {
        private final int id;
        private final UUID casterId;
        private final BlockPos arenaCenter;
        /**
         * Participant UUID to return point; the caster is always included.
         */
        private final Map<UUID, ReturnData> participants = new HashMap<>();
        /**
         * Chunks forced loaded by `buildArena` and released again by `cleanupArena`.
         */
        private final List<ChunkPos> forcedChunks = new ArrayList<>();
        private final Vec3 sourcePosition;
        private int age;

        private UbwInstance(int id, ServerPlayer caster, Vec3 sourcePosition) {
            this.id = id;
            this.casterId = caster.m_20148_();
            // Arenas lie on X at y 80: instance 1 at x 0, instance 2 at x 12000, instance 3 at x
            // 24000.
            this.arenaCenter = new BlockPos((id - 1) * ARENA_SPACING, 80, 0);
            this.sourcePosition = sourcePosition;
        }

        /**
         * Builds the arena first, then captures every eligible living entity within 30 blocks of
         * the caster's box in the source level.
         */
        private void begin(ServerLevel source, ServerLevel domain, ServerPlayer caster) {
            buildArena(domain);
            List<LivingEntity> captures = source.m_6443_(LivingEntity.class, caster.m_20191_().m_82400_(CAPTURE_RADIUS),
                candidate -> canCapture(caster, candidate));
            // The caster is added even if the capture filter rejected them, so the instance always
            // has its caster as a participant.
            if (!captures.contains(caster)) {
                captures.add(caster);
            }
            int index = 0;
            for (LivingEntity entity : captures) {
                registerParticipant(this, entity, new ReturnData(entity.m_9236_().m_46472_(), entity.m_20182_(), entity.m_146908_(), entity.m_146909_(), id));
                // Participants are spread evenly by index: with 4 captures, index 2 gets angle pi.
                double angle = (Math.PI * 2.0D) * index / Math.max(1, captures.size());
                // The caster lands at the centre; others land 10, 13, 16 or 19 blocks out by index
                // mod 4, so index 2 is 16 blocks out.
                double radius = entity.m_20148_().equals(casterId) ? 0.0D : 10.0D + (index % 4) * 3.0D;
                Vec3 target = Vec3.m_82539_(arenaCenter).m_82520_(Math.cos(angle) * radius, 1.0D, Math.sin(angle) * radius);
                teleportToDomain(entity, domain, target, entity.m_146908_(), entity.m_146909_());
                entity.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 60, 3, false, false, false));
                if (entity instanceof Mob mob) {
                    mob.m_6710_(null);
                }
                if (entity instanceof ServerPlayer player) {
                    sendTitle(player, Component.m_237113_("Unlimited Blade Works").m_130944_(ChatFormatting.GOLD, ChatFormatting.BOLD),
                        Component.m_237113_("Reality Marble").m_130940_(ChatFormatting.AQUA), 8, 55, 12);
                }
                index++;
            }
            domain.m_5594_(null, arenaCenter, SoundEvents.f_11860_, SoundSource.PLAYERS, 1.2F, 1.25F);
            domain.m_8767_(ORANGE, arenaCenter.m_123341_() + 0.5D, arenaCenter.m_123342_() + 2.0D, arenaCenter.m_123343_() + 0.5D, 220, 7.0D, 3.0D, 7.0D, 0.18D);
        }

        /**
         * Returns true when the instance has closed; close reasons are chosen from what is wrong
         * with the dimension or the caster.
         */
        private boolean tick(MinecraftServer server) {
            ServerLevel domain = server.m_129880_(UBW_LEVEL);
            if (domain == null) {
                close(server, CloseReason.INVALID);
                return true;
            }
            Entity caster = findEntity(server, casterId);
            if (!(caster instanceof ServerPlayer casterPlayer) || !caster.m_6084_()) {
                close(server, caster == null ? CloseReason.CASTER_DISCONNECT : CloseReason.CASTER_DEATH);
                return true;
            }
            age++;
            if (age >= MAX_DURATION) {
                close(server, CloseReason.EXPIRED);
                return true;
            }
            // Teleports may not finish at once, so a caster outside the arena is tolerated for the
            // first 100 ticks before the instance is ended.
            if (casterPlayer.m_9236_().m_46472_() != UBW_LEVEL) {
                if (age < 100) {
                    return false;
                }
                close(server, CloseReason.INVALID);
                return true;
            }
            enforceBoundary(server);
            renderAmbient(domain);
            // Blade volleys fire every 36 ticks and the status message refreshes every 20.
            if (age % 36 == 0) {
                passiveSwords(server, domain, casterPlayer);
            }
            if (age % 20 == 0) {
                casterPlayer.m_5661_(Component.m_237113_("Unlimited Blade Works - Active").m_130940_(ChatFormatting.GOLD), true);
            }
            return false;
        }

        /**
         * Sets cooldown and burnout only when the caster is online, returns each participant, and
         * then removes the arena blocks and releases the chunks.
         */
        private void close(MinecraftServer server, CloseReason reason) {
            ServerPlayer caster = server.m_6846_().m_11259_(casterId);
            // Both timers come from the caster's current level time: at time 1000 the cooldown
            // ends at 4600 and the burnout at 1200.
            if (caster != null) {
                long now = caster.m_284548_().m_46467_();
                COOLDOWNS.put(casterId, now + COOLDOWN);
                BURNOUTS.put(casterId, now + BURNOUT);
            }
            // Iterates a copy because the return teleports can trigger events that change
            // participant state.
            for (Map.Entry<UUID, ReturnData> entry : new ArrayList<>(participants.entrySet())) {
                Entity entity = findEntity(server, entry.getKey());
                if (entity instanceof ServerPlayer player) {
                    // The tag is removed for any player found, since the return is either applied
                    // now or kept in `PENDING_RETURNS`.
                    player.getPersistentData().m_128473_(RETURN_TAG);
                }
                if (entity != null && entity.m_6084_()) {
                    teleportToReturn(server, entity, entry.getValue());
                } else {
                    // Dead or unloaded participants keep their original return point in memory for
                    // the next login.
                    PENDING_RETURNS.put(entry.getKey(), entry.getValue());
                }
                unregisterParticipant(entry.getKey());
            }
            participants.clear();
            ACTIVE_BY_CASTER.remove(casterId);
            ServerLevel domain = server.m_129880_(UBW_LEVEL);
            if (domain != null) {
                cleanupArena(domain);
            }
        }

        /**
         * Same as `close`, except every return point is first rewritten by `overworldReturn`, so
         * captured entities end in the overworld.
         */
        private void closeToOverworld(MinecraftServer server) {
            ServerPlayer caster = server.m_6846_().m_11259_(casterId);
            if (caster != null) {
                long now = caster.m_284548_().m_46467_();
                COOLDOWNS.put(casterId, now + COOLDOWN);
                BURNOUTS.put(casterId, now + BURNOUT);
            }
            for (Map.Entry<UUID, ReturnData> entry : new ArrayList<>(participants.entrySet())) {
                Entity entity = findEntity(server, entry.getKey());
                // Computed ahead of time because a missing participant's pending return must also
                // point to the overworld.
                ReturnData overworldData = overworldReturn(server, entry.getValue());
                if (entity instanceof ServerPlayer player) {
                    player.getPersistentData().m_128473_(RETURN_TAG);
                    player.m_5661_(Component.m_237113_("Unlimited Blade Works was erased.").m_130940_(ChatFormatting.YELLOW), true);
                }
                if (entity != null && entity.m_6084_()) {
                    teleportToOverworld(server, entity, entry.getValue());
                } else {
                    PENDING_RETURNS.put(entry.getKey(), overworldData);
                }
                unregisterParticipant(entry.getKey());
            }
            participants.clear();
            ACTIVE_BY_CASTER.remove(casterId);
            ServerLevel domain = server.m_129880_(UBW_LEVEL);
            if (domain != null) {
                cleanupArena(domain);
            }
        }

        /**
         * Detaches one participant and queues their return point; it does not teleport them.
         */
        private void removeParticipant(UUID id) {
            ReturnData data = participants.remove(id);
            unregisterParticipant(id);
            if (data != null) {
                PENDING_RETURNS.put(id, data);
            }
        }

        /**
         * Drops dead or vanished participants and keeps the living ones inside the arena circle.
         */
        private void enforceBoundary(MinecraftServer server) {
            Vec3 center = Vec3.m_82512_(arenaCenter);
            for (UUID id : new ArrayList<>(participants.keySet())) {
                Entity entity = findEntity(server, id);
                if (!(entity instanceof LivingEntity living) || !living.m_6084_()) {
                    removeParticipant(id);
                    continue;
                }
                // Applies the same 100-tick grace as `tick` to participants not yet in the arena
                // dimension.
                if (living.m_9236_().m_46472_() != UBW_LEVEL) {
                    if (age < 100) {
                        continue;
                    }
                    if (id.equals(casterId)) {
                        close(server, CloseReason.INVALID);
                        return;
                    }
                    removeParticipant(id);
                    return;
                }
                Vec3 delta = living.m_20182_().m_82546_(center);
                double horizontal = Math.sqrt(delta.f_82479_ * delta.f_82479_ + delta.f_82481_ * delta.f_82481_);
                // Triggers 2 blocks inside the 52-block edge, at a horizontal distance over 50.
                if (horizontal > ARENA_RADIUS - 2.0D) {
                    // Pulls the entity back in along its own direction to 47 blocks out: an entity
                    // 51 blocks east lands 47 blocks east at its current height.
                    Vec3 back = center.m_82549_(delta.m_82542_(1.0D, 0.0D, 1.0D).m_82541_().m_82490_(ARENA_RADIUS - 5.0D));
                    living.m_6021_(back.f_82479_, living.m_20186_(), back.f_82481_);
                    living.m_20256_(living.m_20184_().m_82490_(0.15D));
                }
            }
        }

        /**
         * Three particle layers spread over parts of the arena radius and at different heights
         * above the centre.
         */
        private void renderAmbient(ServerLevel domain) {
            Vec3 center = Vec3.m_82512_(arenaCenter);
            domain.m_8767_(ORANGE, center.f_82479_, center.f_82480_ + 3.5D, center.f_82481_, 12, ARENA_RADIUS * 0.55D, 4.0D, ARENA_RADIUS * 0.55D, 0.015D);
            domain.m_8767_(BLUE, center.f_82479_, center.f_82480_ + 2.4D, center.f_82481_, 8, ARENA_RADIUS * 0.35D, 2.5D, ARENA_RADIUS * 0.35D, 0.012D);
            domain.m_8767_(ParticleTypes.f_123762_, center.f_82479_, center.f_82480_ + 1.2D, center.f_82481_, 8, ARENA_RADIUS * 0.50D, 1.5D, ARENA_RADIUS * 0.50D, 0.006D);
        }

        /**
         * Targets every living participant in the arena except the caster and does nothing when
         * there are none.
         */
        private void passiveSwords(MinecraftServer server, ServerLevel domain, ServerPlayer caster) {
            List<LivingEntity> targets = new ArrayList<>();
            for (UUID id : participants.keySet()) {
                if (id.equals(casterId)) {
                    continue;
                }
                Entity entity = findEntity(server, id);
                if (entity instanceof LivingEntity living && living.m_6084_() && living.m_9236_().m_46472_() == UBW_LEVEL) {
                    targets.add(living);
                }
            }
            if (targets.isEmpty()) {
                return;
            }
            Vec3 center = Vec3.m_82512_(arenaCenter);
            // Fires three blades per target, capped at 8, and cycles through the targets: 2
            // targets get 6 blades, alternating between them.
            for (int i = 0; i < Math.min(8, targets.size() * 3); i++) {
                LivingEntity target = targets.get(i % targets.size());
                double angle = domain.f_46441_.m_188500_() * Math.PI * 2.0D;
                double radius = 8.0D + domain.f_46441_.m_188500_() * 20.0D;
                Vec3 start = center.m_82520_(Math.cos(angle) * radius, 1.1D + domain.f_46441_.m_188500_() * 2.0D, Math.sin(angle) * radius);
                ShirouProjectionSystem.spawnUbwSword(domain, caster, start, target);
            }
        }

        /**
         * Clears the area and releases any earlier forced chunks, forces a 9 by 9 chunk grid, then
         * lays a disk-shaped floor and seven raised crosses.
         */
        private void buildArena(ServerLevel domain) {
            cleanupArena(domain);
            for (int cx = -4; cx <= 4; cx++) {
                for (int cz = -4; cz <= 4; cz++) {
                    // Chunks from -4 to +4 chunk widths around the centre cover roughly 64 blocks
                    // each way, enough for the 52-block arena.
                    ChunkPos chunk = new ChunkPos(arenaCenter.m_7918_(cx * 16, 0, cz * 16));
                    domain.m_8602_(chunk.f_45578_, chunk.f_45579_, true);
                    forcedChunks.add(chunk);
                }
            }
            // Every column within 52 blocks horizontally gets a two-layer floor at y 78 and 79,
            // with y 80 and 81 set to `f_50016_`.
            for (int dx = -ARENA_RADIUS; dx <= ARENA_RADIUS; dx++) {
                for (int dz = -ARENA_RADIUS; dz <= ARENA_RADIUS; dz++) {
                    double dist = Math.sqrt(dx * dx + dz * dz);
                    if (dist > ARENA_RADIUS) {
                        continue;
                    }
                    BlockPos floor = arenaCenter.m_7918_(dx, -1, dz);
                    domain.m_7731_(floor.m_7495_(), Blocks.f_50375_.m_49966_(), 2);
                    // The outer 2 blocks of the disk use the rim block; inside, about one column
                    // in five uses `f_49993_` and the rest `f_50470_`.
                    domain.m_7731_(floor, dist > ARENA_RADIUS - 2 ? Blocks.f_50375_.m_49966_()
                        : domain.f_46441_.m_188503_(5) == 0 ? Blocks.f_49993_.m_49966_() : Blocks.f_50470_.m_49966_(), 2);
                    domain.m_7731_(floor.m_7494_(), Blocks.f_50016_.m_49966_(), 2);
                    domain.m_7731_(floor.m_6630_(2), Blocks.f_50016_.m_49966_(), 2);
                    // Decorations are random: one column in nine between 5 and 48 blocks out at y
                    // 80, and one in fifteen between 12 and 46 blocks out at y 81.
                    if (dist > 5 && dist < ARENA_RADIUS - 4 && domain.f_46441_.m_188503_(9) == 0) {
                        domain.m_7731_(floor.m_7494_(), Blocks.f_50183_.m_49966_(), 2);
                    }
                    if (dist > 12 && dist < ARENA_RADIUS - 6 && domain.f_46441_.m_188503_(15) == 0) {
                        domain.m_7731_(floor.m_6630_(1), Blocks.f_50489_.m_49966_(), 2);
                    }
                }
            }
            // Seven crosses are placed at equal angles, 40 blocks from the centre.
            for (int i = 0; i < 7; i++) {
                double angle = (Math.PI * 2.0D) * i / 7.0D;
                // Cross centres sit 20, 23 or 26 blocks above the arena centre by i mod 3; each
                // cross is 11 blocks wide along X and 11 tall.
                BlockPos gear = arenaCenter.m_7918_((int) (Math.cos(angle) * (ARENA_RADIUS - 12)), 20 + (i % 3) * 3, (int) (Math.sin(angle) * (ARENA_RADIUS - 12)));
                for (int s = -5; s <= 5; s++) {
                    domain.m_7731_(gear.m_7918_(s, 0, 0), Blocks.f_50184_.m_49966_(), 2);
                    domain.m_7731_(gear.m_7918_(0, s, 0), Blocks.f_50184_.m_49966_(), 2);
                }
            }
        }

        /**
         * Overwrites a 60-block-radius disk from 4 below to 26 above the centre, then releases
         * every chunk this instance forced.
         */
        private void cleanupArena(ServerLevel domain) {
            for (int dx = -CLEAN_RADIUS; dx <= CLEAN_RADIUS; dx++) {
                for (int dz = -CLEAN_RADIUS; dz <= CLEAN_RADIUS; dz++) {
                    if (dx * dx + dz * dz > CLEAN_RADIUS * CLEAN_RADIUS) {
                        continue;
                    }
                    // The range from y 76 to y 106 covers both floor layers at y 78 and 79.
                    for (int dy = -4; dy <= 26; dy++) {
                        domain.m_7731_(arenaCenter.m_7918_(dx, dy, dz), Blocks.f_50016_.m_49966_(), 2);
                    }
                }
            }
            // Chunks are released after the blocks are set, so the edits happen while the chunks
            // are still loaded.
            for (ChunkPos chunk : forcedChunks) {
                domain.m_8602_(chunk.f_45578_, chunk.f_45579_, false);
            }
            forcedChunks.clear();
        }
    }
}
