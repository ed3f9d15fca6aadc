/*
 * Runs a caster-owned arena ability: a cast captures nearby living entities, plays an 80-tick
 * entry sequence where they stand, then moves them into a private arena in a dedicated dimension,
 * and later returns each one to where it was recorded. toggleDomain creates a DomainInstance,
 * begin records return points and builds the arena, onServerTick advances every instance, and the
 * hurt, death and logout handlers keep the shared maps in step. ACTIVE_BY_CASTER and
 * ACTIVE_BY_ENTITY tie casters and participants to their instance. Closing starts the caster's
 * timers, and anyone who could not be moved is held in PENDING_RETURNS or the player's persistent
 * data until their next login.
 */
package com.sysalix.voidscythe.item;

import com.sysalix.voidscythe.event.LegendaryTrueDamageEvents;
import com.sysalix.voidscythe.registry.ModSounds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

@Mod.EventBusSubscriber(modid = "voidscythe", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ModuloYujiDomainManager {

    /**
     * toggleDomain refuses to cast, and a running instance closes as INVALID, whenever the server
     * has no level under this key.
     */
    public static final ResourceKey<Level> DOMAIN_LEVEL =
            ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("voidscythe", "modulo_yuji_domain"));

    /**
     * Each captured player's return point is also stored under this key in their persistent data,
     * because the static maps only live in memory; onPlayerLoggedIn reads it when PENDING_RETURNS
     * has no entry.
     */
    private static final String RETURN_TAG = "VoidScytheModuloYujiDomainReturn";
    /**
     * Dust colours given as RGB floats plus a particle scale: near-black, crimson and blue, reused
     * by every render step below.
     */
    private static final DustParticleOptions BLACK = new DustParticleOptions(new Vector3f(0.01F, 0.00F, 0.00F), 1.35F);
    private static final DustParticleOptions CRIMSON =
            new DustParticleOptions(new Vector3f(0.90F, 0.00F, 0.04F), 1.45F);
    private static final DustParticleOptions BLUE = new DustParticleOptions(new Vector3f(0.15F, 0.35F, 1.00F), 1.20F);

    /**
     * Capture area: the caster's bounding box is inflated by this many blocks on every side, so it
     * is a box, not a sphere.
     */
    private static final int CAPTURE_RADIUS = 20;
    /**
     * Half-width of the square arena. Walls fill rings 25 to 26, and enforceBoundary pulls anyone
     * more than 24 blocks out horizontally back to 21.
     */
    private static final int ARENA_RADIUS = 26;
    /**
     * Wall height above the arena floor; cleanupArena clears one block higher than this.
     */
    private static final int DOMAIN_HEIGHT = 18;
    /**
     * Length of the entry phase in server ticks (4 seconds at 20 ticks per second); the two
     * capture effects in begin last exactly this long.
     */
    private static final int CUTSCENE_TICKS = 80;
    /**
     * Counted by age, which only starts after transport, so the arena itself lasts 90 seconds on
     * top of the cutscene.
     */
    private static final int MAX_DURATION = 20 * 90;
    /**
     * Both timers are stored as absolute level game-time ticks: 180 seconds before another cast
     * and 10 seconds of burnout, both set when an instance closes.
     */
    private static final int COOLDOWN = 20 * 180;
    private static final int BURNOUT = 20 * 10;
    // Each domain instance gets its own arena this many blocks apart along X.
    private static final int ARENA_SPACING = 10_000;

    /**
     * One instance per caster UUID. An entry stays here from cast until close or until
     * onServerTick sees tick return true.
     */
    private static final Map<UUID, DomainInstance> ACTIVE_BY_CASTER = new HashMap<>();
    /**
     * Maps every participant UUID, including the caster, to its instance. canCapture checks it so
     * an entity belongs to at most one domain, and the event handlers use it to find the instance.
     */
    private static final Map<UUID, DomainInstance> ACTIVE_BY_ENTITY = new HashMap<>();
    /**
     * Return points held for entities that were not moved when they left a domain. Only
     * onPlayerLoggedIn reads this map, so only players ever consume an entry.
     */
    private static final Map<UUID, ReturnData> PENDING_RETURNS = new HashMap<>();
    /**
     * Values are game-time ticks at which the wait ends, compared against the caster's current
     * level game time.
     */
    private static final Map<UUID, Long> COOLDOWNS = new HashMap<>();
    private static final Map<UUID, Long> BURNOUTS = new HashMap<>();

    /**
     * Ids are never reused, so each cast gets a fresh arena: id 1 is centred at x 0, id 2 at x
     * 10000, id 3 at x 20000.
     */
    private static int nextInstanceId = 1;

    private ModuloYujiDomainManager() {}

    /**
     * Returns true when something happened, either a collapse or a new cast. If any barrier from
     * this or the three other systems was open, all of them are closed and no new domain opens on
     * this call, so a second call is needed to cast.
     */
    public static boolean toggleDomain(ServerPlayer caster) {
        MinecraftServer server = caster.m_20194_();
        // Each collapse method returns how many it closed; any non-zero sum counts as a successful
        // toggle.
        int globalCloses = collapseAllToOverworld(server)
                + UnlimitedBladeWorksManager.collapseAllToOverworld(server)
                + KingOfCursesItem.collapseAllShrines(server)
                + AngelTechniqueSystem.collapseAllDomains(server);
        if (globalCloses > 0) {
            caster.m_5661_(Component.m_237113_("Barrier technique erased.")
                    .m_130940_(ChatFormatting.YELLOW), true);
            return true;
        }
        // Checks run in a fixed order: an already-active domain, then the cooldown, then the
        // burnout, then the dimension; the first failure sends an action-bar message and returns
        // false.
        DomainInstance active = ACTIVE_BY_CASTER.get(caster.m_20148_());
        if (active != null) {
            caster.m_5661_(Component.m_237113_("This Our Jujutsu Kaisen is already active.")
                    .m_130940_(ChatFormatting.DARK_RED), true);
            return false;
        }
        long now = caster.m_284548_().m_46467_();
        Long cooldown = COOLDOWNS.get(caster.m_20148_());
        if (cooldown != null && cooldown > now) {
            // Ticks left are rounded up to whole seconds: 21 ticks left gives (21 + 19) / 20 = 2
            // seconds, while 20 ticks gives exactly 1.
            caster.m_5661_(Component.m_237113_("Domain cooling down: " + ((cooldown - now + 19) / 20) + "s")
                    .m_130940_(ChatFormatting.DARK_RED), true);
            return false;
        }
        Long burnout = BURNOUTS.get(caster.m_20148_());
        if (burnout != null && burnout > now) {
            caster.m_5661_(Component.m_237113_("Technique burnout: " + ((burnout - now + 19) / 20) + "s")
                    .m_130940_(ChatFormatting.RED), true);
            return false;
        }
        ServerLevel domainLevel = server.m_129880_(DOMAIN_LEVEL);
        if (domainLevel == null) {
            caster.m_5661_(Component.m_237113_("Modulo Yuji Domain dimension is missing.")
                    .m_130940_(ChatFormatting.RED), true);
            return false;
        }
        // The instance takes the current id and the counter advances. It is stored under the
        // caster before begin, which then registers every participant in ACTIVE_BY_ENTITY.
        DomainInstance instance = new DomainInstance(nextInstanceId++, caster);
        ACTIVE_BY_CASTER.put(caster.m_20148_(), instance);
        instance.begin(caster.m_284548_(), domainLevel, caster);
        return true;
    }

    /**
     * True from a cast until close removes the entry or the tick loop drops it.
     */
    public static boolean hasActiveDomain(ServerPlayer caster) {
        return ACTIVE_BY_CASTER.containsKey(caster.m_20148_());
    }

    /**
     * Clears both timers, so the next toggleDomain passes those two checks right away.
     */
    public static void resetCooldowns(ServerPlayer player) {
        COOLDOWNS.remove(player.m_20148_());
        BURNOUTS.remove(player.m_20148_());
    }

    /**
     * Loops over a copy because closeToOverworld removes entries from ACTIVE_BY_CASTER. The
     * identity check skips any instance that is no longer the one stored for its caster, so each
     * live instance is closed and counted once.
     */
    public static int collapseAllToOverworld(MinecraftServer server) {
        int closed = 0;
        for (DomainInstance instance : new ArrayList<>(ACTIVE_BY_CASTER.values())) {
            if (ACTIVE_BY_CASTER.get(instance.casterId) == instance) {
                instance.closeToOverworld(server);
                closed++;
            }
        }
        return closed;
    }

    /**
     * Runs once per server tick, at the END phase. Each instance still registered under its caster
     * gets one tick, and an instance is dropped when tick reports that it closed.
     */
    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || event.getServer() == null) return;
        for (DomainInstance instance : new ArrayList<>(ACTIVE_BY_CASTER.values())) {
            if (ACTIVE_BY_CASTER.get(instance.casterId) != instance) continue;
            if (instance.tick(event.getServer())) {
                ACTIVE_BY_CASTER.remove(instance.casterId);
            }
        }
    }

    /**
     * Runs only for targets inside a domain. Before the domain turns hostile, all damage is
     * cancelled except the caster striking another participant: that hit goes through and turns
     * the domain hostile. Hits from participants stop here without cancelling. Damage from
     * non-participants, or with no attacking entity, is cancelled until hostile and passes after.
     */
    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        LivingEntity target = event.getEntity();
        DomainInstance instance = ACTIVE_BY_ENTITY.get(target.m_20148_());
        if (instance == null) return;
        Entity attacker = event.getSource().m_7639_();
        if (attacker instanceof LivingEntity livingAttacker && instance.isParticipant(livingAttacker.m_20148_())) {
            if (!instance.hostile) {
                if (livingAttacker.m_20148_().equals(instance.casterId) && !target.m_20148_().equals(instance.casterId)) {
                    instance.beginHostile(target);
                } else {
                    event.setCanceled(true);
                }
            }
            return;
        }
        if (!instance.hostile) event.setCanceled(true);
    }

    /**
     * The caster's death closes the whole domain. Any other dying participant is only dropped, and
     * its return point moves to PENDING_RETURNS.
     */
    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        LivingEntity dying = event.getEntity();
        DomainInstance instance = ACTIVE_BY_ENTITY.get(dying.m_20148_());
        if (instance == null) return;
        if (dying.m_20148_().equals(instance.casterId)) {
            instance.close(dying.m_20194_(), CloseReason.CASTER_DEATH);
        } else {
            instance.removeParticipant(dying.m_20148_());
        }
    }

    /**
     * A caster logging out closes their domain at once. A participant logging out is dropped and
     * keeps a pending return for the next login.
     */
    @SubscribeEvent
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        DomainInstance instance = ACTIVE_BY_CASTER.get(player.m_20148_());
        if (instance != null) {
            instance.close(player.m_20194_(), CloseReason.CASTER_DISCONNECT);
            return;
        }
        DomainInstance participantDomain = ACTIVE_BY_ENTITY.get(player.m_20148_());
        if (participantDomain != null) {
            participantDomain.removeParticipant(player.m_20148_());
        }
    }

    /**
     * Prefers the in-memory pending entry and falls back to the persistent tag. The tag is cleared
     * after the teleport, so an entry is used at most once.
     */
    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        ReturnData pending = PENDING_RETURNS.remove(player.m_20148_());
        if (pending == null) pending = readReturnData(player);
        if (pending == null) return;
        teleportToReturn(player.m_20194_(), player, pending);
        player.getPersistentData().m_128473_(RETURN_TAG);
    }

    /**
     * State of one cast. Lifecycle: begin, then cutscene ticks in the source world, then
     * transport, then arena ticks until close or closeToOverworld, each of which releases the
     * participants and the arena.
     */
    private static final class DomainInstance {
        private final int id;
        private final UUID casterId;
        /**
         * Each arena sits at y 80 and is offset along X by id; for example, id 3 is centred at
         * (20000, 80, 0).
         */
        private final BlockPos arenaCenter;
        /**
         * Where each participant goes back to on close. The caster is always in this map once
         * begin has run.
         */
        private final Map<UUID, ReturnData> participants = new HashMap<>();
        /**
         * Chunks force-loaded by buildDomainArena; cleanupArena releases them and empties the
         * list.
         */
        private final List<ChunkPos> forcedChunks = new ArrayList<>();
        /**
         * Ticks since transport. Stays 0 during the cutscene.
         */
        private int age;
        private int cutsceneTicks = CUTSCENE_TICKS;
        private boolean transported;
        /**
         * Set once by beginHostile and never reset; it enables damage, the automatic attacks and
         * the darker ambient particles.
         */
        private boolean hostile;
        /**
         * The caster's world and position at the moment of casting, where renderEntry draws the
         * cutscene.
         */
        private ServerLevel sourceLevel;
        private Vec3 sourceCenter;

        private DomainInstance(int id, ServerPlayer caster) {
            this.id = id;
            this.casterId = caster.m_20148_();
            this.arenaCenter = new BlockPos((id - 1) * ARENA_SPACING, 80, 0);
        }

        /**
         * The arena is built and its chunks forced before anyone moves. Return points are recorded
         * from each entity's current dimension and position before any effect or teleport.
         */
        private void begin(ServerLevel source, ServerLevel domain, ServerPlayer caster) {
            this.sourceLevel = source;
            this.sourceCenter = caster.m_20182_();
            buildDomainArena(domain);

            List<LivingEntity> captures = source.m_6443_(LivingEntity.class,
                    caster.m_20191_().m_82400_(CAPTURE_RADIUS),
                    candidate -> canCapture(caster, candidate));
            // The caster can fail canCapture, for example when already listed in ACTIVE_BY_ENTITY,
            // so it is added explicitly and is always a participant.
            if (!captures.contains(caster)) captures.add(caster);

            for (LivingEntity entity : captures) {
                ReturnData returnData = new ReturnData(entity.m_9236_().m_46472_(), entity.m_20182_(),
                        entity.m_146908_(), entity.m_146909_(), id);
                registerParticipant(this, entity, returnData);
                // Both effects last exactly the cutscene length at amplifier 10, hidden and
                // without icons.
                entity.m_7292_(new MobEffectInstance(MobEffects.f_19597_, CUTSCENE_TICKS, 10, false, false, false));
                entity.m_7292_(new MobEffectInstance(MobEffects.f_19613_, CUTSCENE_TICKS, 10, false, false, false));
                if (entity instanceof Mob mob) mob.m_6710_(null);
            }

            source.m_8767_(BLACK, caster.m_20185_(), caster.m_20186_() + 1.0, caster.m_20189_(),
                    80, 1.2, 1.2, 1.2, 0.14);
            source.m_8767_(CRIMSON, caster.m_20185_(), caster.m_20186_() + 1.0, caster.m_20189_(),
                    55, 1.0, 1.0, 1.0, 0.11);
            renderEntryRings(source, caster.m_20182_().m_82520_(0, 0.15, 0), 7.0);
            source.m_5594_(null, caster.m_20183_(), SoundEvents.f_11868_, SoundSource.PLAYERS, 1.2F, 1.6F);
            source.m_5594_(null, caster.m_20183_(), SoundEvents.f_11860_, SoundSource.PLAYERS, 0.8F, 1.0F);
            sendTitle(caster, Component.m_237113_("This Our Jujutsu Kaisen")
                    .m_130944_(ChatFormatting.DARK_RED, ChatFormatting.BOLD),
                    Component.m_237113_("Domain Expansion").m_130940_(ChatFormatting.AQUA),
                    8, 45, 12);
        }

        /**
         * Returns true only after the instance has closed itself. Order matters: a missing
         * dimension or caster closes first; the cutscene counts down without aging; then the
         * duration cap, the caster's dimension check, boundary enforcement, particles and finally
         * the timed hostile attacks.
         */
        private boolean tick(MinecraftServer server) {
            ServerLevel domainLevel = server.m_129880_(DOMAIN_LEVEL);
            if (domainLevel == null) {
                close(server, CloseReason.INVALID);
                return true;
            }
            Entity casterEntity = findEntity(server, casterId);
            // A caster entity that cannot be found closes as CASTER_DISCONNECT. One that is found
            // but is not a ServerPlayer, or fails m_6084_, closes as CASTER_DEATH.
            if (!(casterEntity instanceof ServerPlayer caster) || !casterEntity.m_6084_()) {
                close(server, casterEntity == null ? CloseReason.CASTER_DISCONNECT : CloseReason.CASTER_DEATH);
                return true;
            }

            if (!transported) {
                // The counter is decremented before rendering, so transport happens on the 80th
                // tick after begin, and the first renderEntry call already shows 1/80 progress.
                cutsceneTicks--;
                renderEntry(server);
                if (cutsceneTicks <= 0) {
                    transportParticipants(server, domainLevel);
                    transported = true;
                }
                return false;
            }

            age++;
            // Expires on the 1800th tick after transport.
            if (age >= MAX_DURATION) {
                close(server, CloseReason.EXPIRED);
                return true;
            }
            if (!caster.m_9236_().m_46472_().equals(DOMAIN_LEVEL)) {
                // For the first 100 ticks after transport the caster may still be outside the
                // domain dimension without closing it.
                if (age < 100) return false;
                close(server, CloseReason.INVALID);
                return true;
            }

            enforceBoundary(server, domainLevel);
            renderAmbient(domainLevel);

            // Once hostile, slashes run at age 45, 90, 135 and so on, and the shrine at age 60,
            // 200, 340, because 60 is the remainder it needs mod 140.
            if (hostile && age % 45 == 0) automaticSlash(server, domainLevel);
            if (hostile && age % 140 == 60) waffleShrine(server, domainLevel);
            return false;
        }

        /**
         * Called from onLivingHurt with the first target the caster hits. Effects play in that
         * target's level, and every participant that is a ServerPlayer gets the title.
         */
        private void beginHostile(LivingEntity target) {
            hostile = true;
            ServerLevel level = (ServerLevel) target.m_9236_();
            level.m_5594_(null, BlockPos.m_274446_(target.m_20182_()), SoundEvents.f_12563_, SoundSource.PLAYERS,
                    0.8F, 1.3F);
            level.m_8767_(BLACK, target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.5,
                    target.m_20189_(), 150, 1.4, 1.0, 1.4, 0.18);
            level.m_8767_(CRIMSON, target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.5,
                    target.m_20189_(), 110, 1.1, 0.8, 1.1, 0.13);
            for (UUID id : participants.keySet()) {
                Entity entity = findEntity(level.m_7654_(), id);
                if (entity instanceof ServerPlayer player) {
                    sendTitle(player, Component.m_237113_("Mercy has ended.")
                            .m_130944_(ChatFormatting.DARK_RED, ChatFormatting.BOLD),
                            Component.m_237119_(), 4, 38, 8);
                }
            }
        }

        /**
         * The caster's timers start only if the caster is still in the player list. Each
         * participant has its persistent tag cleared. One that is found and passes m_6084_ is
         * teleported home. Otherwise a pending return is kept only for the caster or for a UUID
         * not in the player list. The loop runs over a copy, and the arena is cleared last.
         */
        private void close(MinecraftServer server, CloseReason reason) {
            ServerPlayer casterForCooldown = server.m_6846_().m_11259_(casterId);
            if (casterForCooldown != null) startRecoveryCooldown(casterForCooldown);
            for (Map.Entry<UUID, ReturnData> entry : new ArrayList<>(participants.entrySet())) {
                Entity entity = findEntity(server, entry.getKey());
                if (entity instanceof ServerPlayer player) {
                    player.getPersistentData().m_128473_(RETURN_TAG);
                }
                if (entity != null && entity.m_6084_()) {
                    ((ServerLevel) entity.m_9236_()).m_8767_(BLACK, entity.m_20185_(),
                            entity.m_20186_() + entity.m_20206_() * 0.5, entity.m_20189_(), 45, 0.6, 0.7, 0.6, 0.08);
                    teleportToReturn(server, entity, entry.getValue());
                } else if (entry.getKey().equals(casterId) || server.m_6846_().m_11259_(entry.getKey()) == null) {
                    PENDING_RETURNS.put(entry.getKey(), entry.getValue());
                }
                unregisterParticipant(entry.getKey());
            }
            participants.clear();
            ACTIVE_BY_CASTER.remove(casterId);
            ServerLevel domainLevel = server.m_129880_(DOMAIN_LEVEL);
            if (domainLevel != null) cleanupArena(domainLevel);
        }

        /**
         * Same teardown as close, but every destination becomes the overworld, and each
         * participant not teleported now gets a pending return, whichever case applies.
         */
        private void closeToOverworld(MinecraftServer server) {
            ServerPlayer casterForCooldown = server.m_6846_().m_11259_(casterId);
            if (casterForCooldown != null) startRecoveryCooldown(casterForCooldown);
            for (Map.Entry<UUID, ReturnData> entry : new ArrayList<>(participants.entrySet())) {
                Entity entity = findEntity(server, entry.getKey());
                // Keeps the recorded position when it was already in the overworld; otherwise uses
                // the overworld's m_220360_ position.
                ReturnData overworld = overworldReturn(server, entry.getValue());
                if (entity instanceof ServerPlayer player) {
                    player.getPersistentData().m_128473_(RETURN_TAG);
                    player.m_5661_(Component.m_237113_("The domain was erased.")
                            .m_130940_(ChatFormatting.YELLOW), true);
                }
                if (entity != null && entity.m_6084_()) {
                    ((ServerLevel) entity.m_9236_()).m_8767_(BLUE, entity.m_20185_(),
                            entity.m_20186_() + entity.m_20206_() * 0.5, entity.m_20189_(), 65, 0.8, 0.8, 0.8, 0.09);
                    teleportToOverworld(server, entity, entry.getValue());
                } else {
                    PENDING_RETURNS.put(entry.getKey(), overworld);
                }
                unregisterParticipant(entry.getKey());
            }
            participants.clear();
            ACTIVE_BY_CASTER.remove(casterId);
            ServerLevel domainLevel = server.m_129880_(DOMAIN_LEVEL);
            if (domainLevel != null) cleanupArena(domainLevel);
        }

        /**
         * Unknown ids are tolerated: unregistering is harmless and no pending return is stored.
         * The entity is not moved here; only a player's next login consumes the entry.
         */
        private void removeParticipant(UUID id) {
            ReturnData data = participants.remove(id);
            unregisterParticipant(id);
            if (data != null) PENDING_RETURNS.put(id, data);
        }

        private boolean isParticipant(UUID id) {
            return participants.containsKey(id);
        }

        /**
         * progress rises from 1/80 towards 1. At 40 ticks left it is 0.5: 21 black and 10 blue
         * particles with a wider spread, and, because 40 is a multiple of 20, a ring pass at
         * radius 5 + 3 = 8.
         */
        private void renderEntry(MinecraftServer server) {
            if (sourceLevel == null || sourceCenter == null) return;
            double progress = (CUTSCENE_TICKS - cutsceneTicks) / (double) CUTSCENE_TICKS;
            sourceLevel.m_8767_(BLACK, sourceCenter.f_82479_, sourceCenter.f_82480_ + 1.0, sourceCenter.f_82481_,
                    10 + (int) (progress * 22), 1.1 + progress, 0.7 + progress, 1.1 + progress, 0.045);
            sourceLevel.m_8767_(BLUE, sourceCenter.f_82479_, sourceCenter.f_82480_ + 1.0, sourceCenter.f_82481_,
                    5 + (int) (progress * 10), 0.9 + progress, 0.5 + progress, 0.9 + progress, 0.025);
            if (cutsceneTicks % 20 == 0) {
                renderEntryRings(sourceLevel, sourceCenter.m_82520_(0, 0.12, 0), 5.0 + progress * 6.0);
            }
        }

        /**
         * Participants that are missing or fail m_6084_ are removed, which shrinks
         * participants.size() mid-loop, and index only advances for moved entities. With four
         * moved, angles step by 90 degrees. Others sit 5, 7.5, 10 or 12.5 blocks out by index mod
         * 4, while the caster lands at the centre.
         */
        private void transportParticipants(MinecraftServer server, ServerLevel domainLevel) {
            int index = 0;
            for (UUID id : new ArrayList<>(participants.keySet())) {
                Entity entity = findEntity(server, id);
                if (!(entity instanceof LivingEntity living) || !living.m_6084_()) {
                    removeParticipant(id);
                    continue;
                }
                double angle = (Math.PI * 2.0 * index) / Math.max(1, participants.size());
                double radius = id.equals(casterId) ? 0.0 : 5.0 + (index % 4) * 2.5;
                // Target point is one block above the arena centre level, offset on a circle in X
                // and Z.
                Vec3 target = Vec3.m_82539_(arenaCenter).m_82520_(Math.cos(angle) * radius, 1.0, Math.sin(angle) * radius);
                teleportToDomain(living, domainLevel, target, living.m_146908_(), living.m_146909_());
                // Short hidden effects mark the arrival: one for 20 ticks and one for 40 ticks at
                // amplifier 4.
                living.m_7292_(new MobEffectInstance(MobEffects.f_19610_, 20, 0, false, false, false));
                living.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 40, 4, false, false, false));
                if (living instanceof ServerPlayer player) {
                    sendTitle(player, Component.m_237113_("This Our Jujutsu Kaisen")
                            .m_130944_(ChatFormatting.DARK_RED, ChatFormatting.BOLD),
                            Component.m_237113_("No violence has begun.").m_130940_(ChatFormatting.GRAY),
                            8, 55, 12);
                    domainLevel.m_5594_(null, player.m_20183_(), ModSounds.YUJI_DOMAIN_ENTRY.get(),
                            SoundSource.PLAYERS, 1.0F, 1.0F);
                }
                index++;
            }
        }

        /**
         * Participants that are missing or fail m_6084_ are dropped. Leaving the domain dimension
         * is ignored for the first 100 ticks; after that the caster closes everything, and anyone
         * else is removed. The method then returns, so the rest are checked next tick.
         */
        private void enforceBoundary(MinecraftServer server, ServerLevel domainLevel) {
            Vec3 center = Vec3.m_82512_(arenaCenter);
            for (UUID id : new ArrayList<>(participants.keySet())) {
                Entity entity = findEntity(server, id);
                if (!(entity instanceof LivingEntity living) || !living.m_6084_()) {
                    removeParticipant(id);
                    continue;
                }
                if (!living.m_9236_().m_46472_().equals(DOMAIN_LEVEL)) {
                    if (age < 100) continue;
                    if (id.equals(casterId)) close(server, CloseReason.INVALID);
                    else removeParticipant(id);
                    return;
                }
                Vec3 delta = living.m_20182_().m_82546_(center);
                double horizontal = Math.sqrt(delta.f_82479_ * delta.f_82479_ + delta.f_82481_ * delta.f_82481_);
                // The pull-back is circular while the walls are square. Example: an offset of (24,
                // 0, 7) is 25 blocks out, so the entity is placed along the unit direction (0.96,
                // 0.28) times 21, at (20.16, 5.88), keeping its Y, with its motion scaled to 20%.
                if (horizontal > ARENA_RADIUS - 2) {
                    Vec3 back = center.m_82549_(delta.m_82542_(1, 0, 1).m_82541_().m_82490_(ARENA_RADIUS - 5));
                    living.m_6021_(back.f_82479_, living.m_20186_(), back.f_82481_);
                    living.m_20256_(living.m_20184_().m_82490_(0.2));
                }
                // Repeats each tick the same Mob call begin makes, until the domain turns hostile.
                if (!hostile && living instanceof Mob mob) mob.m_6710_(null);
            }
        }

        /**
         * Draws only every fourth tick of age; the colour, count and speed switch when hostile,
         * which also adds a crimson layer.
         */
        private void renderAmbient(ServerLevel domainLevel) {
            Vec3 center = Vec3.m_82512_(arenaCenter);
            if (age % 4 != 0) return;
            domainLevel.m_8767_(hostile ? BLACK : BLUE, center.f_82479_, center.f_82480_ + 3.0, center.f_82481_,
                    hostile ? 8 : 4, ARENA_RADIUS * 0.42, 3.5, ARENA_RADIUS * 0.42,
                    hostile ? 0.025 : 0.01);
            if (hostile) {
                domainLevel.m_8767_(CRIMSON, center.f_82479_, center.f_82480_ + 2.5, center.f_82481_,
                        4, ARENA_RADIUS * 0.28, 2.5, ARENA_RADIUS * 0.28, 0.018);
            }
        }

        /**
         * Closes the domain if the caster has left the player list. Otherwise every other
         * participant inside the domain dimension takes one 22-damage cut through soulDismantle.
         */
        private void automaticSlash(MinecraftServer server, ServerLevel domainLevel) {
            ServerPlayer caster = server.m_6846_().m_11259_(casterId);
            if (caster == null) {
                close(server, CloseReason.CASTER_DISCONNECT);
                return;
            }
            for (UUID id : new ArrayList<>(participants.keySet())) {
                if (id.equals(casterId)) continue;
                Entity entity = findEntity(server, id);
                if (entity instanceof LivingEntity target && target.m_6084_()
                        && target.m_9236_().m_46472_().equals(DOMAIN_LEVEL)) {
                    soulDismantle(domainLevel, caster, target, 22.0F);
                }
            }
        }

        /**
         * Picks the first eligible non-caster participant in HashMap iteration order, which has no
         * defined order, then cuts a grid around it. The grid is nine vertical lines, 1.55 blocks
         * apart and 11 long, starting 5.5 below centre, and seven horizontal lines, 1.5 apart and
         * 14 long, starting 7 to the left. One hit list is shared by all lines, so each entity
         * takes at most one 32-damage hit per shrine.
         */
        private void waffleShrine(MinecraftServer server, ServerLevel domainLevel) {
            ServerPlayer caster = server.m_6846_().m_11259_(casterId);
            if (caster == null) {
                close(server, CloseReason.CASTER_DISCONNECT);
                return;
            }
            LivingEntity target = null;
            for (UUID id : participants.keySet()) {
                if (id.equals(casterId)) continue;
                Entity entity = findEntity(server, id);
                if (entity instanceof LivingEntity living && living.m_6084_()
                        && living.m_9236_().m_46472_().equals(DOMAIN_LEVEL)) {
                    target = living;
                    break;
                }
            }
            if (target == null) return;

            Vec3 center = target.m_20182_().m_82520_(0, target.m_20206_() * 0.55, 0);
            // When caster and target share a position this direction degenerates, and stableRight
            // then falls back to the X axis.
            Vec3 forward = target.m_20182_().m_82546_(caster.m_20182_()).m_82541_();
            Vec3 right = stableRight(forward);
            Vec3 up = new Vec3(0, 1, 0);
            List<UUID> hit = new ArrayList<>();
            for (int line = -4; line <= 4; line++) {
                Vec3 start = center.m_82549_(right.m_82490_(line * 1.55)).m_82546_(up.m_82490_(5.5));
                fireSlashLine(domainLevel, caster, start, up, 11.0, 32.0F, 0.9, hit, line % 2 == 0);
            }
            for (int line = -3; line <= 3; line++) {
                Vec3 start = center.m_82549_(up.m_82490_(line * 1.5)).m_82546_(right.m_82490_(7.0));
                fireSlashLine(domainLevel, caster, start, right, 14.0, 32.0F, 0.9, hit, line % 2 != 0);
            }
            domainLevel.m_5594_(null, BlockPos.m_274446_(center), SoundEvents.f_12317_,
                    SoundSource.PLAYERS, 1.2F, 0.65F);
        }

        /**
         * One 4.4-block cut centred on the target at half its height, running along the right of
         * the caster's m_20252_ direction. Its hit list is new, so the same entity can be struck
         * again by the next call.
         */
        private void soulDismantle(ServerLevel domainLevel, ServerPlayer caster, LivingEntity target, float damage) {
            Vec3 center = target.m_20182_().m_82520_(0, target.m_20206_() * 0.5, 0);
            Vec3 right = stableRight(caster.m_20252_(1.0F));
            Vec3 start = center.m_82546_(right.m_82490_(2.2));
            fireSlashLine(domainLevel, caster, start, right, 4.4, damage, 1.1, new ArrayList<>(), true);
            domainLevel.m_8767_(BLACK, center.f_82479_, center.f_82480_, center.f_82481_, 28, 0.45, 0.45, 0.45, 0.04);
            domainLevel.m_8767_(BLUE, center.f_82479_, center.f_82480_, center.f_82481_, 12, 0.35, 0.35, 0.35, 0.02);
            domainLevel.m_5594_(null, BlockPos.m_274446_(center), SoundEvents.f_12317_,
                    SoundSource.PLAYERS, 0.9F, 0.55F);
        }

        /**
         * Samples every half block: range 11 gives 22 steps and 23 points, with particles on every
         * whole block. Each point hits living entities whose boxes meet a cube of half-size width
         * around it. It skips the caster, anyone already hit, non-participants, and Players when
         * the pvp flag is off. Each id is recorded in hit before damage is dealt.
         */
        private void fireSlashLine(ServerLevel domainLevel, ServerPlayer caster, Vec3 start, Vec3 direction,
                                   double range, float damage, double width, List<UUID> hit, boolean redSpark) {
            DamageSource source = domainLevel.m_269111_().m_269075_(caster);
            boolean pvp = domainLevel.m_7654_().m_129799_();
            int points = (int) (range * 2.0);
            for (int i = 0; i <= points; i++) {
                Vec3 point = start.m_82549_(direction.m_82490_(i / 2.0));
                if (i % 2 == 0) {
                    domainLevel.m_8767_(BLACK, point.f_82479_, point.f_82480_, point.f_82481_, 3,
                            width * 0.08, width * 0.06, width * 0.08, 0.004);
                    domainLevel.m_8767_(redSpark ? CRIMSON : BLUE, point.f_82479_, point.f_82480_, point.f_82481_, 1,
                            width * 0.05, width * 0.04, width * 0.05, 0.002);
                }
                List<LivingEntity> nearby = domainLevel.m_6443_(LivingEntity.class,
                        new AABB(point, point).m_82400_(width), LivingEntity::m_6084_);
                for (LivingEntity target : nearby) {
                    if (hit.contains(target.m_20148_()) || target.m_20148_().equals(casterId)) continue;
                    if (!participants.containsKey(target.m_20148_())) continue;
                    if (target instanceof Player && !pvp) continue;
                    hit.add(target.m_20148_());
                    LegendaryTrueDamageEvents.hurt(caster, target, source, damage);
                    target.f_19864_ = true;
                }
            }
        }

        /**
         * Clears any leftovers, then force-loads a 5 by 5 chunk square, 80 blocks across, so the
         * 28-block cleanup radius fits inside. Every column gets a base layer and a floor whose
         * outer band matches the base. Five air blocks sit above the floor, and rings 25 to 26 get
         * patterned walls DOMAIN_HEIGHT high.
         */
        private void buildDomainArena(ServerLevel domainLevel) {
            cleanupArena(domainLevel);
            for (int cx = -2; cx <= 2; cx++) {
                for (int cz = -2; cz <= 2; cz++) {
                    ChunkPos chunk = new ChunkPos(arenaCenter.m_7918_(cx * 16, 0, cz * 16));
                    domainLevel.m_8602_(chunk.f_45578_, chunk.f_45579_, true);
                    forcedChunks.add(chunk);
                }
            }
            for (int x = -ARENA_RADIUS; x <= ARENA_RADIUS; x++) {
                for (int z = -ARENA_RADIUS; z <= ARENA_RADIUS; z++) {
                    int ring = Math.max(Math.abs(x), Math.abs(z));
                    if (ring > ARENA_RADIUS) continue;
                    BlockPos floor = arenaCenter.m_7918_(x, -1, z);
                    domainLevel.m_7731_(floor.m_7495_(), Blocks.f_50375_.m_49966_(), 2);
                    domainLevel.m_7731_(floor, ring > ARENA_RADIUS - 2 ? Blocks.f_50375_.m_49966_() : floorState(domainLevel, x, z), 2);
                    for (int y = 0; y <= 4; y++) {
                        domainLevel.m_7731_(arenaCenter.m_7918_(x, y, z), Blocks.f_50016_.m_49966_(), 2);
                    }
                    if (ring >= ARENA_RADIUS - 1) {
                        for (int y = 0; y <= DOMAIN_HEIGHT; y++) {
                            BlockPos wall = arenaCenter.m_7918_(x, y, z);
                            domainLevel.m_7731_(wall, y % 5 == 0 || (x + z + y) % 7 == 0
                                    ? Blocks.f_50505_.m_49966_()
                                    : Blocks.f_152498_.m_49966_(), 2);
                        }
                    }
                }
            }
            for (int i = -2; i <= 2; i++) {
                // ARENA_RADIUS / 3 is 8 in integer division, so pillars stand at offsets -16, -8,
                // 0, 8 and 16 along each of the four wall lines, 17 blocks tall.
                int offset = i * (ARENA_RADIUS / 3);
                for (int y = 0; y <= DOMAIN_HEIGHT - 2; y++) {
                    domainLevel.m_7731_(arenaCenter.m_7918_(offset, y, -(ARENA_RADIUS - 1)), Blocks.f_50184_.m_49966_(), 2);
                    domainLevel.m_7731_(arenaCenter.m_7918_(offset, y, ARENA_RADIUS - 1), Blocks.f_50184_.m_49966_(), 2);
                    domainLevel.m_7731_(arenaCenter.m_7918_(-(ARENA_RADIUS - 1), y, offset), Blocks.f_50184_.m_49966_(), 2);
                    domainLevel.m_7731_(arenaCenter.m_7918_(ARENA_RADIUS - 1, y, offset), Blocks.f_50184_.m_49966_(), 2);
                }
            }
            renderDomainSpawn(domainLevel);
        }

        /**
         * Cells where |x| + |z| is a multiple of 11 form diamond outlines at distances 0, 11 and
         * 22; for example (3, 8) sums to 11. Other cells draw from the level's random source, with
         * a one-in-five chance of the alternate block.
         */
        private BlockState floorState(ServerLevel domainLevel, int x, int z) {
            if ((Math.abs(x) + Math.abs(z)) % 11 == 0) return Blocks.f_50452_.m_49966_();
            return domainLevel.f_46441_.m_188503_(5) == 0
                    ? Blocks.f_50730_.m_49966_()
                    : Blocks.f_50505_.m_49966_();
        }

        private void renderDomainSpawn(ServerLevel domainLevel) {
            Vec3 center = Vec3.m_82512_(arenaCenter);
            domainLevel.m_8767_(BLACK, center.f_82479_, center.f_82480_ + 2.0, center.f_82481_, 95, 6.0, 2.2, 6.0, 0.12);
            domainLevel.m_8767_(CRIMSON, center.f_82479_, center.f_82480_ + 1.2, center.f_82481_, 55, 4.0, 1.0, 4.0, 0.08);
        }

        /**
         * Draws four rings of 40 points, with radii stepping by 1.4 and each ring raised 0.04;
         * even rings are black and odd rings are crimson.
         */
        private void renderEntryRings(ServerLevel level, Vec3 center, double radius) {
            for (int ring = 0; ring < 4; ring++) {
                double r = radius + ring * 1.4;
                for (int i = 0; i < 40; i++) {
                    double angle = Math.PI * 2.0 * i / 40.0;
                    Vec3 point = center.m_82520_(Math.cos(angle) * r, ring * 0.04, Math.sin(angle) * r);
                    level.m_8767_(ring % 2 == 0 ? BLACK : CRIMSON, point.f_82479_, point.f_82480_, point.f_82481_,
                            1, 0.01, 0.01, 0.01, 0);
                }
            }
        }

        /**
         * Covers a 57 by 57 square: both floor layers everywhere, and full columns up to
         * DOMAIN_HEIGHT + 1 for rings 24 and out, which hold the walls and pillars. Forced chunks
         * are released only after the block writes, while they are still loaded.
         */
        private void cleanupArena(ServerLevel domainLevel) {
            int cleanupRadius = ARENA_RADIUS + 2;
            for (int x = -cleanupRadius; x <= cleanupRadius; x++) {
                for (int z = -cleanupRadius; z <= cleanupRadius; z++) {
                    int ring = Math.max(Math.abs(x), Math.abs(z));
                    domainLevel.m_7731_(arenaCenter.m_7918_(x, -2, z), Blocks.f_50016_.m_49966_(), 2);
                    domainLevel.m_7731_(arenaCenter.m_7918_(x, -1, z), Blocks.f_50016_.m_49966_(), 2);
                    if (ring >= ARENA_RADIUS - 2) {
                        for (int y = 0; y <= DOMAIN_HEIGHT + 1; y++) {
                            domainLevel.m_7731_(arenaCenter.m_7918_(x, y, z), Blocks.f_50016_.m_49966_(), 2);
                        }
                    }
                }
            }
            for (ChunkPos chunk : forcedChunks) {
                domainLevel.m_8602_(chunk.f_45578_, chunk.f_45579_, false);
            }
            forcedChunks.clear();
        }
    }

    /**
     * Rejects entities that fail m_6084_ or already belong to a domain, ServerPlayers for which
     * m_5833_ is true, the two boss classes and one listed entity type; the rest depend on
     * m_6072_.
     */
    private static boolean canCapture(ServerPlayer caster, LivingEntity entity) {
        if (!entity.m_6084_() || ACTIVE_BY_ENTITY.containsKey(entity.m_20148_())) return false;
        if (entity instanceof ServerPlayer player && player.m_5833_()) return false;
        if (entity instanceof EnderDragon || entity instanceof WitherBoss) return false;
        if (entity.m_6095_() == EntityType.f_20529_) return false;
        return entity.m_6072_();
    }

    /**
     * Adds the entity to both the instance and the global map; players also get the return point
     * saved to persistent data so it survives a restart.
     */
    private static void registerParticipant(DomainInstance instance, LivingEntity entity, ReturnData data) {
        instance.participants.put(entity.m_20148_(), data);
        ACTIVE_BY_ENTITY.put(entity.m_20148_(), instance);
        if (entity instanceof ServerPlayer player) writeReturnData(player, data);
    }

    /**
     * Only clears the global link; callers remove the entry from participants themselves.
     */
    private static void unregisterParticipant(UUID id) {
        ACTIVE_BY_ENTITY.remove(id);
    }

    /**
     * Uses the same game-time clock toggleDomain compares against, so both waits count down in
     * ticks of that level.
     */
    private static void startRecoveryCooldown(ServerPlayer caster) {
        long now = caster.m_284548_().m_46467_();
        COOLDOWNS.put(caster.m_20148_(), now + COOLDOWN);
        BURNOUTS.put(caster.m_20148_(), now + BURNOUT);
    }

    /**
     * Checks the player list first, then every loaded level's own lookup; returns null if the UUID
     * is in none of them.
     */
    private static Entity findEntity(MinecraftServer server, UUID id) {
        ServerPlayer player = server.m_6846_().m_11259_(id);
        if (player != null) return player;
        for (ServerLevel level : server.m_129785_()) {
            Entity entity = level.m_8791_(id);
            if (entity != null) return entity;
        }
        return null;
    }

    /**
     * Players are moved with one dimension-aware call. Other entities change level only when
     * needed, through a call that may return null, in which case nothing else happens; the
     * rotation is then set on the moved entity.
     */
    private static void teleportToDomain(Entity entity, ServerLevel domainLevel, Vec3 pos, float yaw, float pitch) {
        if (entity instanceof ServerPlayer player) {
            player.m_8999_(domainLevel, pos.f_82479_, pos.f_82480_, pos.f_82481_, yaw, pitch);
        } else {
            Entity moved = entity.m_9236_() == domainLevel ? entity : entity.m_5489_(domainLevel);
            if (moved != null) {
                moved.m_6021_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
                moved.m_146922_(yaw);
                moved.m_146926_(pitch);
                moved.m_5616_(yaw);
            }
        }
    }

    /**
     * Does nothing if the recorded dimension is no longer loaded. Otherwise the recorded point is
     * adjusted by safeReturn and the saved yaw and pitch are restored.
     */
    private static void teleportToReturn(MinecraftServer server, Entity entity, ReturnData data) {
        ServerLevel level = server.m_129880_(data.dimension);
        if (level == null) return;
        Vec3 safe = safeReturn(level, data.position);
        if (entity instanceof ServerPlayer player) {
            player.m_8999_(level, safe.f_82479_, safe.f_82480_, safe.f_82481_, data.yaw, data.pitch);
        } else {
            Entity moved = entity.m_9236_() == level ? entity : entity.m_5489_(level);
            if (moved != null) {
                moved.m_6021_(safe.f_82479_, safe.f_82480_, safe.f_82481_);
                moved.m_146922_(data.yaw);
                moved.m_146926_(data.pitch);
                moved.m_5616_(data.yaw);
            }
        }
    }

    // Searches outward for a two-block-high gap with solid ground beneath.
    private static Vec3 safeReturn(ServerLevel level, Vec3 preferred) {
        BlockPos base = BlockPos.m_274446_(preferred);
        // Each radius rescans a full square, not just its outer shell, checking offsets from 2
        // below to 4 above; radius 0 checks only the base column. The first match in x, z, y order
        // wins, and the preferred point is returned unchanged if nothing in the 17 by 17 by 7 box
        // fits.
        for (int radius = 0; radius <= 8; radius++) {
            for (int x = -radius; x <= radius; x++) {
                for (int z = -radius; z <= radius; z++) {
                    for (int y = -2; y <= 4; y++) {
                        BlockPos pos = base.m_7918_(x, y, z);
                        // Skips heights so close to the build limits that the blocks above and
                        // below could not be tested.
                        if (pos.m_123342_() <= level.m_141937_() + 1 || pos.m_123342_() >= level.m_151558_() - 2) continue;
                        if (level.m_8055_(pos).m_60812_(level, pos).m_83281_()
                                && level.m_8055_(pos.m_7494_()).m_60812_(level, pos.m_7494_()).m_83281_()
                                && !level.m_8055_(pos.m_7495_()).m_60812_(level, pos.m_7495_()).m_83281_()) {
                            return Vec3.m_82539_(pos);
                        }
                    }
                }
            }
        }
        return preferred;
    }

    private static ReturnData overworldReturn(MinecraftServer server, ReturnData data) {
        ServerLevel overworld = server.m_129783_();
        Vec3 position = data.dimension == Level.f_46428_
                ? data.position
                : Vec3.m_82539_(overworld.m_220360_());
        return new ReturnData(Level.f_46428_, position, data.yaw, data.pitch, data.instanceId);
    }

    private static void teleportToOverworld(MinecraftServer server, Entity entity, ReturnData data) {
        teleportToReturn(server, entity, overworldReturn(server, data));
    }

    /**
     * Layout of the persistent tag: a dimension id string, x, y and z as doubles, yaw and pitch as
     * floats, and the instance id.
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

    /**
     * Returns null when the tag is absent; otherwise it rebuilds the dimension key from the stored
     * string.
     */
    private static ReturnData readReturnData(ServerPlayer player) {
        CompoundTag root = player.getPersistentData();
        if (!root.m_128441_(RETURN_TAG)) return null;
        CompoundTag tag = root.m_128469_(RETURN_TAG);
        ResourceKey<Level> dimension = ResourceKey.m_135785_(Registries.f_256858_,
                new ResourceLocation(tag.m_128461_("dimension")));
        return new ReturnData(dimension, new Vec3(tag.m_128459_("x"), tag.m_128459_("y"), tag.m_128459_("z")),
                tag.m_128457_("yaw"), tag.m_128457_("pitch"), tag.m_128451_("instance"));
    }

    /**
     * Passed by each caller of close to label why the domain ended.
     */
    private enum CloseReason {
        MANUAL,
        EXPIRED,
        CASTER_DEATH,
        CASTER_DISCONNECT,
        INVALID
    }

    /**
     * Everything needed to put an entity back: dimension, position, facing, and which instance
     * recorded it.
     */
    private record ReturnData(ResourceKey<Level> dimension, Vec3 position, float yaw, float pitch, int instanceId) {}

    /**
     * Sends the timing packet first, then the title and subtitle; fade-in, stay and fade-out are
     * in ticks.
     */
    private static void sendTitle(ServerPlayer player, Component title, Component subtitle,
                                  int fadeIn, int stay, int fadeOut) {
        player.f_8906_.m_9829_(new ClientboundSetTitlesAnimationPacket(fadeIn, stay, fadeOut));
        player.f_8906_.m_9829_(new ClientboundSetTitleTextPacket(title));
        player.f_8906_.m_9829_(new ClientboundSetSubtitleTextPacket(subtitle));
    }

    /**
     * Combines forward with world up; when the result's m_82556_ is under 0.001, the fixed X axis
     * is used, so callers always get a usable sideways direction.
     */
    private static Vec3 stableRight(Vec3 forward) {
        Vec3 right = forward.m_82537_(new Vec3(0, 1, 0));
        return right.m_82556_() < 0.001 ? new Vec3(1, 0, 0) : right.m_82541_();
    }
}
