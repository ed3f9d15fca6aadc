/*
 * Applies Matatabi-style combat effects on the server: a clean hit by a player whose selected
 * style is "matatabi" gets skill-gated extras, and guards and movement produce particle feedback.
 * applyHit records a prey mark for the owner-target pair and, through tryApplyBlueFlame, a burn
 * entry plus a per-player cooldown stamp in a ServerState kept per MinecraftServer. tick(server)
 * must be called repeatedly; it prunes stale prey marks and deals 0.7 damage to each burning
 * entity at fixed spacing, under a pushed damage context, until the burn ends. clearParticipant,
 * clearDimension and clear drop these records for one entity, one dimension or a whole server.
 */
package net.quavivel.combat.stylefight.effects;

import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.quavivel.combat.action.CombatActionIds;
import net.quavivel.combat.action.CombatActionKind;
import net.quavivel.combat.action.CombatAuthoredActionTags;
import net.quavivel.combat.action.CombatDamageContext;
import net.quavivel.combat.action.CombatDamageContextStack;
import net.quavivel.combat.action.CombatDamageSources;
import net.quavivel.combat.attack.CombatAttack;
import net.quavivel.combat.attack.CombatImpactType;
import net.quavivel.combat.core.NYCombatState;
import net.quavivel.combat.progression.NYCombatProgression;
import net.quavivel.combat.progression.TaijutsuSkill;
import net.quavivel.init.ModParticleTypes;
import net.quavivel.init.ModSounds;

public final class MatatabiStyleEffects {
    /**
     * Length of a prey mark's window; each clean hit overwrites the pair's mark, so the window
     * restarts from that hit's time.
     */
    private static final long PREY_MARK_TICKS = 80L;
    /**
     * Weak keys let a discarded server's state be collected, and every access is wrapped in
     * synchronized(SERVERS) because WeakHashMap is not thread-safe.
     */
    private static final Map<MinecraftServer, ServerState> SERVERS = new WeakHashMap<>();

    /**
     * Nothing happens unless the hit is clean and the style is "matatabi"; after the mark and the
     * base claw burst, each extra checks its own skill id, so several extras can stack on one hit.
     */
    public static void applyHit(ServerPlayer player, NYCombatState state, CombatActionKind kind, CombatAttack attack, LivingEntity target, boolean cleanHit) {
        if (player == null || state == null || attack == null || target == null || !cleanHit || !"matatabi".equals(NYCombatProgression.selectedStyle(player))) {
            return;
        }
        // The mark is written before the predator check at the end reads it, so the current hit
        // already satisfies that check's mark condition.
        markPrey(player, target);
        // Heavy attacks give 8 claw particles and all others 5.
        spawnClawBurst(player, target, attack.heavy() ? 8 : 5);
        if (NYCombatProgression.hasSkill(player, TaijutsuSkill.MATATABI_INSTINCT.id())) state.restoreStamina(1);
        if (NYCombatProgression.hasSkill(player, TaijutsuSkill.MATATABI_CLAWS.id()) && CombatAuthoredActionTags.isLight(kind)) {
            // Light actions with the claws skill give the target an 8-long MobEffects.f_19597_
            // instance at amplifier 0 with hidden particles but a shown icon, then a 0.05 tug
            // toward the player.
            target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 8, 0, false, false, true));
            pullSlightly(player, target, 0.05);
            spawnClawBurst(player, target, 3);
        }
        if (NYCombatProgression.hasSkill(player, TaijutsuSkill.MATATABI_POUNCE.id()) && CombatAuthoredActionTags.isDash(kind)) {
            // This is the flat direction from the player to the target, scaled by 0.26 with a
            // fixed 0.12 vertical part; if both stand on the same horizontal spot, horizontal()
            // yields Vec3.f_82478_ and only the vertical part is passed.
            Vec3 dir = horizontal(target.m_20182_().m_82546_(player.m_20182_()));
            target.m_5997_(dir.f_82479_ * 0.26, 0.12, dir.f_82481_ * 0.26);
            target.f_19864_ = true;
            spawnClawBurst(player, target, 12);
            spawnBlueEmbers(player, target, 5);
        }
        // Blue flame triggers on heavy attacks or on ids tagged as Matatabi blue flame, though
        // tryApplyBlueFlame can still refuse because of its cooldown; any other clean hit with the
        // skill only shows 3 embers.
        if (NYCombatProgression.hasSkill(player, TaijutsuSkill.MATATABI_BLUE_FLAME.id()) && (attack.heavy() || CombatAuthoredActionTags.isMatatabiBlueFlame(attack.id()))) {
            tryApplyBlueFlame(player, target);
        } else if (NYCombatProgression.hasSkill(player, TaijutsuSkill.MATATABI_BLUE_FLAME.id())) {
            spawnBlueEmbers(player, target, 3);
        }
        // The target must also have m_21223_ at or below 35% of m_21233_; with 20 as the maximum,
        // 7 passes because 20 × 0.35 = 7.0.
        if (NYCombatProgression.hasSkill(player, TaijutsuSkill.MATATABI_PREDATOR.id()) && isMarkedBy(player, target) && target.m_21223_() <= target.m_21233_() * 0.35F) {
            state.restoreStamina(3);
            player.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 16, 0, false, false, true));
            target.m_7292_(new MobEffectInstance(MobEffects.f_19619_, 12, 0, false, false, true));
            spawnBlueEmbers(player, target, 6);
        }
    }

    public static void tickAura(ServerPlayer player, NYCombatState state) {
        // Runs only when the state is enabled, the style and instinct skill match, and f_19797_ is
        // a multiple of 8, so at most one burst comes per 8 counts of that value.
        if (player == null || state == null || !state.isEnabled() || player.f_19797_ % 8 != 0 || !"matatabi".equals(NYCombatProgression.selectedStyle(player)) || !NYCombatProgression.hasSkill(player, TaijutsuSkill.MATATABI_INSTINCT.id())) {
            return;
        }
        if (player.m_9236_() instanceof ServerLevel level) {
            // The movement test compares m_165925_ of m_20184_ against 0.006; moving raises the
            // burst from 4 to 7 particles, widens the horizontal spread from 0.34 to 0.48 and
            // raises speed from 0.016 to 0.026.
            boolean moving = player.m_20184_().m_165925_() > 0.006;
            level.m_8767_(ModParticleTypes.NYCOMBAT_MATATABI_AURA.get(), player.m_20185_(), player.m_20227_(0.58), player.m_20189_(), moving ? 7 : 4, moving ? 0.48 : 0.34, 0.52, moving ? 0.48 : 0.34, moving ? 0.026 : 0.016);
        }
    }

    public static void onGuardedHit(ServerPlayer defender, boolean perfect, boolean timedGuard) {
        if (defender == null || !"matatabi".equals(NYCombatProgression.selectedStyle(defender)) || !NYCombatProgression.hasSkill(defender, TaijutsuSkill.MATATABI_INSTINCT.id())) return;
        if (defender.m_9236_() instanceof ServerLevel level) {
            // Particles sit 0.48 ahead of the defender along the flattened m_20154_ direction; a
            // flattened vector below the m_82556_ threshold falls back to (0, 0, 1) so the offset
            // stays defined.
            Vec3 front = horizontal(defender.m_20154_());
            if (front.m_82556_() < 0.0001) front = new Vec3(0.0, 0.0, 1.0);
            double x = defender.m_20185_() + front.f_82479_ * 0.48;
            double y = defender.m_20227_(0.6);
            double z = defender.m_20189_() + front.f_82481_ * 0.48;
            // Perfect outranks timed, which outranks plain: claws 9/7/5 and flames 14/10/7, and
            // perfect wins even when timedGuard is also true.
            int clawCount = perfect ? 9 : timedGuard ? 7 : 5;
            int flameCount = perfect ? 14 : timedGuard ? 10 : 7;
            level.m_8767_(ModParticleTypes.NYCOMBAT_MATATABI_CLAW.get(), x, y, z, clawCount, 0.20, 0.22, 0.20, perfect ? 0.045 : 0.032);
            level.m_8767_(ModParticleTypes.NYCOMBAT_MATATABI_FLAME.get(), x, y, z, flameCount, 0.26, 0.30, 0.26, perfect ? 0.042 : 0.030);
            if (NYCombatProgression.hasSkill(defender, TaijutsuSkill.MATATABI_BLUE_FLAME.id())) {
                level.m_8767_(ModParticleTypes.NYCOMBAT_MATATABI_AURA.get(), defender.m_20185_(), defender.m_20227_(0.54), defender.m_20189_(), perfect ? 10 : 6, 0.34, 0.42, 0.34, perfect ? 0.024 : 0.017);
            }
        }
    }

    /**
     * Does nothing until some write path has created this server's state.
     */
    public static void tick(MinecraftServer server) {
        ServerState state = existing(server);
        if (state == null) return;
        // Prey marks are pruned against the time of m_129783_'s level, while burns below use each
        // entity's own level time.
        long serverNow = server.m_129783_().m_46467_();
        // A mark is dropped once expired, when its dimension's level no longer resolves, or when
        // the target id no longer resolves to a LivingEntity that passes m_6084_.
        state.preyMarks.entrySet().removeIf(entry -> {
            PreyMark mark = entry.getValue();
            ServerLevel preyLevel = server.m_129880_(mark.dimension);
            Entity preyEntity = preyLevel == null ? null : preyLevel.m_8791_(entry.getKey().targetId());
            return serverNow >= mark.expiresAt || !(preyEntity instanceof LivingEntity living) || !living.m_6084_();
        });
        if (state.burns.isEmpty()) return;
        // An explicit iterator lets entries be removed mid-loop, which ConcurrentHashMap iterators
        // support.
        Iterator<Map.Entry<UUID, BurnState>> iterator = state.burns.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, BurnState> mapped = iterator.next();
            BurnState burn = mapped.getValue();
            ServerLevel level = server.m_129880_(burn.dimension);
            Entity resolved = level == null ? null : level.m_8791_(mapped.getKey());
            if (!(resolved instanceof LivingEntity entity) || !entity.m_6084_()) {
                iterator.remove();
                continue;
            }
            long now = entity.m_9236_().m_46467_();
            if (now >= burn.expiresAt) {
                iterator.remove();
                continue;
            }
            // The expiry check runs before this spacing check; a burn started at 100 has nextTick
            // 107 and expiresAt 152, so if tick runs every unit it hits at 107, 117, 127, 137 and
            // 147, five hits of 0.7.
            if (now < burn.nextTick) continue;
            burn.nextTick = now + 10L;
            ServerPlayer owner = server.m_6846_().m_11259_(burn.ownerId);
            // The owner must resolve through m_6846_().m_11259_, be in the same level object as
            // the burning entity, and carry a positive action id; otherwise the burn ends at once
            // instead of waiting.
            if (owner == null || owner.m_9236_() != entity.m_9236_() || burn.actionInstanceId <= 0L) {
                iterator.remove();
                continue;
            }
            // Each burn hit reuses the burn's action id under a fixed blue_flame_dot id, with a
            // hit key that embeds now so that successive ticks stay distinct.
            CombatDamageContext context = new CombatDamageContext(
                    burn.actionInstanceId,
                    new ResourceLocation("quavivel", "matatabi/blue_flame_dot"),
                    "blue_flame_tick_" + now,
                    owner.m_20148_(),
                    entity.m_20148_(),
                    "matatabi",
                    CombatActionKind.LEGACY,
                    0.7F,
                    0,
                    0,
                    0,
                    0.0F,
                    0.0F,
                    CombatImpactType.CHAKRA,
                    false,
                    false,
                    false,
                    1.0F,
                    1.0F);
            // try-with-resources pops the context even if m_6469_ throws, so later damage is not
            // attributed to this burn.
            try (CombatDamageContextStack.Scope ignored = CombatDamageContextStack.push(context)) {
                entity.m_6469_(CombatDamageSources.taijutsu(owner), 0.7F);
            }
            level.m_8767_(ModParticleTypes.NYCOMBAT_MATATABI_FLAME.get(), entity.m_20185_(), entity.m_20227_(0.58), entity.m_20189_(), 10, 0.25, 0.34, 0.25, 0.022);
        }
    }

    private static void tryApplyBlueFlame(ServerPlayer player, LivingEntity target) {
        long now = player.m_9236_().m_46467_();
        ServerState state = state(player.m_20194_());
        // Applies a per-player cooldown of 44, so a burn started at 100 blocks the next one until
        // now reaches 144; Long.MIN_VALUE + 44 does not overflow, so a player's first use always
        // passes.
        if (state.lastBlueFlame.getOrDefault(player.m_20148_(), Long.MIN_VALUE) + 44L > now) return;
        state.lastBlueFlame.put(player.m_20148_(), now);
        // Ties the burn to the damage context currently pushed when there is one; with no context,
        // a fresh id from CombatActionIds.next is used.
        long actionInstanceId = CombatDamageContextStack.current()
                .map(CombatDamageContext::actionInstanceId)
                .orElseGet(CombatActionIds::next);
        // Keyed by target id alone, so a newer burn on the same target replaces the old one, owner
        // included; the first hit comes 7 after now and the burn expires 52 after.
        state.burns.put(target.m_20148_(), new BurnState(target.m_9236_().m_46472_(), player.m_20148_(), actionInstanceId, now + 52L, now + 7L));
        target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 18, 0, false, false, true));
        if (player.m_9236_() instanceof ServerLevel level) {
            level.m_8767_(ModParticleTypes.NYCOMBAT_MATATABI_FLAME.get(), target.m_20185_(), target.m_20227_(0.62), target.m_20189_(), 24, 0.34, 0.50, 0.34, 0.038);
            level.m_8767_(ModParticleTypes.NYCOMBAT_MATATABI_CLAW.get(), target.m_20185_(), target.m_20227_(0.58), target.m_20189_(), 10, 0.30, 0.24, 0.30, 0.034);
        }
        player.m_9236_().m_6263_(null, target.m_20185_(), target.m_20186_(), target.m_20189_(), ModSounds.FLAMETHROW.get(), SoundSource.PLAYERS, 0.58F, 1.48F);
    }

    /**
     * Overwrites any earlier mark for this owner-target pair, which refreshes both the 80 window
     * and the recorded dimension.
     */
    private static void markPrey(ServerPlayer player, LivingEntity target) {
        if (player == null || target == null || player.m_20194_() == null) return;
        long now = player.m_9236_().m_46467_();
        PreyKey key = new PreyKey(player.m_20148_(), target.m_20148_());
        state(player.m_20194_()).preyMarks.put(key, new PreyMark(target.m_9236_().m_46472_(), now + PREY_MARK_TICKS));
    }

    /**
     * Reads without creating state; a mark counts only in its recorded dimension and while the
     * target's level time is below expiresAt.
     */
    private static boolean isMarkedBy(ServerPlayer player, LivingEntity target) {
        if (player == null || target == null || player.m_20194_() == null) return false;
        ServerState state = existing(player.m_20194_());
        if (state == null) return false;
        PreyMark mark = state.preyMarks.get(new PreyKey(player.m_20148_(), target.m_20148_()));
        return mark != null
                && mark.dimension.equals(target.m_9236_().m_46472_())
                && target.m_9236_().m_46467_() < mark.expiresAt;
    }

    /**
     * Spawns claw particles only when the player's level is a ServerLevel, at the target's
     * position.
     */
    private static void spawnClawBurst(ServerPlayer player, LivingEntity target, int count) {
        if (player.m_9236_() instanceof ServerLevel level) {
            level.m_8767_(ModParticleTypes.NYCOMBAT_MATATABI_CLAW.get(), target.m_20185_(), target.m_20227_(0.62), target.m_20189_(), count, 0.34, 0.28, 0.34, 0.038);
        }
    }

    /**
     * Spawns flame particles only when the player's level is a ServerLevel, at the target's
     * position.
     */
    private static void spawnBlueEmbers(ServerPlayer player, LivingEntity target, int count) {
        if (player.m_9236_() instanceof ServerLevel level) {
            level.m_8767_(ModParticleTypes.NYCOMBAT_MATATABI_FLAME.get(), target.m_20185_(), target.m_20227_(0.64), target.m_20189_(), count, 0.24, 0.28, 0.24, 0.026);
        }
    }

    /**
     * Passes the strength-scaled direction toward the player, with 0.02 vertical, to m_5997_; this
     * is skipped when both share a horizontal spot.
     */
    private static void pullSlightly(ServerPlayer player, LivingEntity target, double strength) {
        Vec3 toPlayer = horizontal(player.m_20182_().m_82546_(target.m_20182_()));
        if (toPlayer.m_82556_() > 0.0001) {
            target.m_5997_(toPlayer.f_82479_ * strength, 0.02, toPlayer.f_82481_ * strength);
            target.f_19864_ = true;
        }
    }

    /**
     * Drops y, then either normalises with m_82541_ or, when the result is below the m_82556_
     * threshold, returns Vec3.f_82478_.
     */
    private static Vec3 horizontal(Vec3 vector) {
        Vec3 flat = new Vec3(vector.f_82479_, 0.0, vector.f_82481_);
        return flat.m_82556_() < 0.0001 ? Vec3.f_82478_ : flat.m_82541_();
    }

    /**
     * Removes burns on this entity or owned by it, marks where it is owner or target, and its
     * cooldown stamp; server state is never created here.
     */
    public static void clearParticipant(LivingEntity entity) {
        if (entity == null || entity.m_20194_() == null) return;
        ServerState state = existing(entity.m_20194_());
        if (state == null) return;
        UUID id = entity.m_20148_();
        state.burns.entrySet().removeIf(entry -> entry.getKey().equals(id) || entry.getValue().ownerId.equals(id));
        state.preyMarks.entrySet().removeIf(entry -> entry.getKey().targetId().equals(id) || entry.getKey().ownerId().equals(id));
        state.lastBlueFlame.remove(id);
    }

    /**
     * Only burns and marks carry a dimension, so cooldown stamps in lastBlueFlame are left as they
     * are.
     */
    public static void clearDimension(MinecraftServer server, ResourceKey<Level> dimension) {
        ServerState state = existing(server);
        if (state == null || dimension == null) return;
        state.burns.entrySet().removeIf(entry -> dimension.equals(entry.getValue().dimension));
        state.preyMarks.entrySet().removeIf(entry -> dimension.equals(entry.getValue().dimension));
    }

    /**
     * Drops the server's whole state, cooldowns included; the next write creates a fresh one.
     */
    public static void clear(MinecraftServer server) {
        if (server == null) {
            return;
        }
        synchronized (SERVERS) {
            SERVERS.remove(server);
        }
    }

    /**
     * A creating lookup used only by the write paths (marking and burning), whereas existing()
     * serves tick, reads and cleanup without creating.
     */
    private static ServerState state(MinecraftServer server) {
        synchronized (SERVERS) {
            return SERVERS.computeIfAbsent(server, ignored -> new ServerState());
        }
    }

    private static ServerState existing(MinecraftServer server) {
        if (server == null) {
            return null;
        }
        synchronized (SERVERS) {
            return SERVERS.get(server);
        }
    }

    private MatatabiStyleEffects() {
    }

    /**
     * The maps are used after the SERVERS lock is released, which is why each one is a
     * ConcurrentHashMap.
     */
    private static final class ServerState {
        private final Map<UUID, BurnState> burns = new ConcurrentHashMap<>();
        private final Map<PreyKey, PreyMark> preyMarks = new ConcurrentHashMap<>();
        private final Map<UUID, Long> lastBlueFlame = new ConcurrentHashMap<>();
    }

    private record PreyKey(UUID ownerId, UUID targetId) {
    }

    private record PreyMark(ResourceKey<Level> dimension, long expiresAt) {
    }

    /**
     * nextTick is the only mutable field and is advanced by tick; expiry and owner stay as they
     * were at creation.
     */
    private static final class BurnState {
        private final ResourceKey<Level> dimension;
        private final UUID ownerId;
        private final long actionInstanceId;
        private final long expiresAt;
        private long nextTick;

        private BurnState(ResourceKey<Level> dimension, UUID ownerId, long actionInstanceId, long expiresAt, long nextTick) {
            this.dimension = dimension;
            this.ownerId = ownerId;
            this.actionInstanceId = actionInstanceId;
            this.expiresAt = expiresAt;
            this.nextTick = nextTick;
        }
    }
}
