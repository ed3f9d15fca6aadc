/*
 * Fires projectile volleys in three patterns (linear, barrage, dome) by queueing shots with tick
 * delays instead of spawning them at once. At the end of each server tick the shared static queue
 * is walked in insertion order. Waiting shots count down and redraw a gold portal ring; ready
 * shots spawn a GateWeaponProjectileEntity. ACTIVE_BY_CASTER counts each caster's live
 * projectiles: spawn adds one, onProjectileRemoved subtracts one, and the tick handler drops
 * entries whose caster is no longer in the player list. The cap is checked both when a shot is
 * queued and when it fires, because queued shots are not counted.
 */
package com.sysalix.voidscythe.item;

import com.sysalix.voidscythe.world.entity.GateProjectileKind;
import com.sysalix.voidscythe.world.entity.GateWeaponProjectileEntity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

@Mod.EventBusSubscriber(modid = "voidscythe", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class FateGateProjectileSystem {
    private static final DustParticleOptions GOLD = new DustParticleOptions(new Vector3f(1.00F, 0.77F, 0.12F), 1.15F);
    private static final List<QueuedShot> QUEUE = new ArrayList<>();
    /**
     * Count of projectiles spawned for a caster UUID and not yet reported removed; queued but
     * unfired shots are not included.
     */
    private static final Map<UUID, Integer> ACTIVE_BY_CASTER = new ConcurrentHashMap<>();
    public static final int MAX_ACTIVE_PER_CASTER = 36;
    /**
     * Budget of queue removals per tick, counting dropped shots as well as fired ones; once it is
     * used up, later shots are not visited, so their delays do not count down that tick.
     */
    private static final int SHOTS_PER_TICK = 4;

    private FateGateProjectileSystem() {}

    /**
     * Queues three shots side by side, 1.6 blocks ahead of the eye and 0.15 up: left at -0.75,
     * centre raised 0.35, right at +0.75 along the right axis, with delays 0, 3 and 6 ticks.
     * Returns true even if the cap refused every shot.
     */
    public static boolean linear(ServerLevel level, ServerPlayer player) {
        Vec3 look = player.m_20252_(1F).m_82541_();
        Vec3 right = stableRight(look);
        Vec3 start = player.m_146892_().m_82549_(look.m_82490_(1.6D)).m_82520_(0D, 0.15D, 0D);
        enqueue(level, player, GateProjectileKind.GRAM, start.m_82549_(right.m_82490_(-0.75D)), look, 0);
        enqueue(level, player, GateProjectileKind.DURANDAL, start.m_82520_(0D, 0.35D, 0D), look, 3);
        enqueue(level, player, GateProjectileKind.DAINSLEIF, start.m_82549_(right.m_82490_(0.75D)), look, 6);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_11859_, SoundSource.PLAYERS, 1F, 1.55F);
        return true;
    }

    public static boolean barrage(ServerLevel level, ServerPlayer player) {
        Vec3 look = player.m_20252_(1F).m_82541_();
        Vec3 right = stableRight(look);
        Vec3 up = new Vec3(0D, 1D, 0D);
        GateProjectileKind[] kinds = GateProjectileKind.values();
        for (int index = 0; index < 18; index++) {
            // Lays out a 6-by-3 grid. For example index 7 is column 1, so horizontal is (1 - 2.5)
            // * 0.85 = -1.275, and row 1, so vertical is 0.40 + 0.65 = 1.05.
            double horizontal = (index % 6 - 2.5D) * 0.85D;
            double vertical = 0.40D + (index / 6) * 0.65D;
            Vec3 start = player.m_146892_().m_82549_(look.m_82490_(1.4D))
                    .m_82549_(right.m_82490_(horizontal))
                    .m_82549_(up.m_82490_(vertical));
            // index % 3 - 1 cycles through -1, 0, 1 for a sideways spread of 0.045. (row - 1) *
            // 0.025 tilts rows 0, 1 and 2 down, level and up, so the volley fans out slightly.
            Vec3 jitter = right.m_82490_((index % 3 - 1) * 0.045D);
            Vec3 direction = look.m_82549_(jitter).m_82520_(0D, (index / 6 - 1) * 0.025D, 0D).m_82541_();
            // Kinds cycle by modulo. Delays are index * 2, from 0 to 34 ticks, so each shot waits
            // two ticks longer than the one before.
            enqueue(level, player, kinds[index % kinds.length], start, direction, index * 2);
        }
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_276532_, SoundSource.PLAYERS, 1.2F, 1.40F);
        return true;
    }

    public static boolean dome(ServerLevel level, ServerPlayer player) {
        // Aims at the nearest valid entity along the look ray within 34 blocks and 8 blocks of
        // sideways slack. With no target, the centre is 16 blocks ahead of the eye.
        LivingEntity selected = findLookTarget(level, player, 34D, 8D);
        Vec3 center = selected == null
                ? player.m_146892_().m_82549_(player.m_20252_(1F).m_82541_().m_82490_(16D))
                : selected.m_20182_().m_82520_(0D, selected.m_20206_() * 0.55D, 0D);
        GateProjectileKind[] kinds = GateProjectileKind.values();
        int index = 0;
        for (int ring = 0; ring < 3; ring++) {
            // Rings hold 8, 12 and 16 shots, 36 in all, which equals MAX_ACTIVE_PER_CASTER. Their
            // radii are 5.5, 7.5 and 9.5, they sit 4.0, 5.3 and 6.6 above the centre, and each
            // ring is turned 0.22 rad further.
            int amount = 8 + ring * 4;
            double radius = 5.5D + ring * 2.0D;
            for (int step = 0; step < amount; step++) {
                double angle = (Math.PI * 2D * step / amount) + ring * 0.22D;
                Vec3 start = center.m_82520_(Math.cos(angle) * radius, 4.0D + ring * 1.3D, Math.sin(angle) * radius);
                Vec3 direction = center.m_82546_(start).m_82541_();
                // Each shot aims straight at the centre. Delays run 8 + index, from 8 to 43 ticks,
                // so the rings fire one shot per tick in order.
                enqueue(level, player, kinds[(step + ring) % kinds.length], start, direction, 8 + index);
                // This extra, smaller ring is drawn even when enqueue has refused the shot at the
                // cap.
                renderPortal(level, start, 0.70D + ring * 0.12D, direction);
                index++;
            }
        }
        level.m_5594_(null, BlockPos.m_274446_(center), SoundEvents.f_11860_, SoundSource.PLAYERS, 1F, 1.75F);
        return true;
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Filtering to the END phase makes this run once per server tick.
        if (event.phase != TickEvent.Phase.END || event.getServer() == null) return;
        tickQueue(event.getServer());
        // Once a caster is no longer found, the count is discarded. Later removals of that
        // caster's projectiles then find no entry, because onProjectileRemoved uses
        // computeIfPresent.
        ACTIVE_BY_CASTER.entrySet().removeIf(entry -> event.getServer().m_6846_().m_11259_(entry.getKey()) == null);
    }

    private static void tickQueue(MinecraftServer server) {
        int fired = 0;
        Iterator<QueuedShot> iterator = QUEUE.iterator();
        while (iterator.hasNext() && fired < SHOTS_PER_TICK) {
            QueuedShot shot = iterator.next();
            // tick returns true when the shot should leave the queue, whether it spawned or was
            // dropped.
            if (shot.tick(server)) {
                iterator.remove();
                fired++;
            }
        }
    }

    private static void enqueue(ServerLevel level, ServerPlayer player, GateProjectileKind kind, Vec3 start, Vec3 direction, int delay) {
        // Only the current live count is compared. Several shots queued in one call can therefore
        // all pass here and be cut at fire time instead.
        if (ACTIVE_BY_CASTER.getOrDefault(player.m_20148_(), 0) >= MAX_ACTIVE_PER_CASTER) return;
        // Stores the dimension key and owner UUID, not object references, so both are looked up
        // again on every tick.
        QUEUE.add(new QueuedShot(level.m_46472_(), player.m_20148_(), kind, start, direction.m_82541_(), delay));
        renderPortal(level, start, 0.85D, direction);
    }

    private static void spawn(ServerLevel level, ServerPlayer player, GateProjectileKind kind, Vec3 start, Vec3 direction) {
        GateWeaponProjectileEntity projectile = new GateWeaponProjectileEntity(level, player, kind, start, direction, 0);
        level.m_7967_(projectile);
        // The count rises only after the entity has been added to the level.
        ACTIVE_BY_CASTER.merge(player.m_20148_(), 1, Integer::sum);
    }

    public static void onProjectileRemoved(UUID ownerUuid) {
        if (ownerUuid == null) return;
        // The count is floored at 0 and the entry is kept at zero rather than removed. An unknown
        // owner creates no entry.
        ACTIVE_BY_CASTER.computeIfPresent(ownerUuid, (ignored, value) -> Math.max(0, value - 1));
    }

    private static void renderPortal(ServerLevel level, Vec3 center, double radius, Vec3 normal) {
        // Draws 18 dust points on a circle of the given radius in the plane facing the normal. A
        // near-zero normal falls back to +Z so the basis vectors stay defined.
        Vec3 front = normal.m_82556_() < 0.001D ? new Vec3(0D, 0D, 1D) : normal.m_82541_();
        Vec3 right = stableRight(front);
        // Crossing right with front gives the second in-plane axis, at right angles to both.
        Vec3 up = right.m_82537_(front).m_82541_();
        for (int index = 0; index < 18; index++) {
            double angle = Math.PI * 2D * index / 18D;
            Vec3 point = center.m_82549_(right.m_82490_(Math.cos(angle) * radius))
                    .m_82549_(up.m_82490_(Math.sin(angle) * radius));
            // One particle per point, with a 0.015 spread and zero speed.
            level.m_8767_(GOLD, point.f_82479_, point.f_82480_, point.f_82481_, 1, 0.015D, 0.015D, 0.015D, 0D);
        }
    }

    private static LivingEntity findLookTarget(ServerLevel level, ServerPlayer caster, double distance, double tolerance) {
        Vec3 eye = caster.m_146892_();
        Vec3 look = caster.m_20252_(1F).m_82541_();
        LivingEntity best = null;
        double bestDistance = distance;
        boolean pvp = level.m_7654_().m_129799_();
        // The search box is the caster's bounding box stretched along the look ray by distance and
        // grown by tolerance on every side, so it covers the whole cone being tested.
        for (LivingEntity candidate : level.m_6443_(LivingEntity.class, caster.m_20191_().m_82369_(look.m_82490_(distance)).m_82400_(tolerance), LivingEntity::m_6084_)) {
            if (!canHit(caster, candidate, pvp)) continue;
            Vec3 offset = candidate.m_146892_().m_82546_(eye);
            // depth is how far the candidate's eye lies along the ray, and miss is its
            // perpendicular distance from the ray. For example depth 10, miss 3 and width 0.6
            // passes, since 3 <= 8 + 0.6.
            double depth = offset.m_82526_(look);
            double miss = offset.m_82546_(look.m_82490_(depth)).m_82553_();
            // Keeps the closest hit in front of the caster; bestDistance starts at the range
            // limit. Returns null if nothing qualifies.
            if (depth > 0D && depth < bestDistance && miss <= tolerance + candidate.m_20205_()) {
                best = candidate;
                bestDistance = depth;
            }
        }
        return best;
    }

    private static boolean canHit(ServerPlayer caster, LivingEntity candidate, boolean pvp) {
        // Excludes the caster itself; players are valid only when the pvp flag read from the
        // server is true.
        return candidate != caster && candidate.m_6084_() && (!(candidate instanceof Player) || pvp);
    }

    private static Vec3 stableRight(Vec3 forward) {
        Vec3 right = forward.m_82537_(new Vec3(0D, 1D, 0D));
        // Crossing with world up degenerates when forward is almost vertical (squared length below
        // 0.001), so +X is used instead.
        return right.m_82556_() < 0.001D ? new Vec3(1D, 0D, 0D) : right.m_82541_();
    }

    private static final class QueuedShot {
        private final ResourceKey<Level> dimension;
        private final UUID ownerUuid;
        private final GateProjectileKind kind;
        private final Vec3 start;
        private final Vec3 direction;
        private int delay;

        private QueuedShot(ResourceKey<Level> dimension, UUID ownerUuid, GateProjectileKind kind, Vec3 start, Vec3 direction, int delay) {
            this.dimension = dimension;
            this.ownerUuid = ownerUuid;
            this.kind = kind;
            this.start = start;
            this.direction = direction;
            this.delay = delay;
        }

        private boolean tick(MinecraftServer server) {
            ServerLevel level = server.m_129880_(this.dimension);
            ServerPlayer caster = server.m_6846_().m_11259_(this.ownerUuid);
            if (level == null || caster == null) return true;
            // Post-decrement means a delay of 0 fires on the first visit, and a delay of 3 draws
            // the portal on three visits before firing on the fourth.
            if (this.delay-- > 0) {
                renderPortal(level, this.start, 0.72D, this.direction);
                return false;
            }
            // Re-checks the cap at fire time; a shot over the cap is discarded, not held back.
            if (ACTIVE_BY_CASTER.getOrDefault(this.ownerUuid, 0) >= MAX_ACTIVE_PER_CASTER) return true;
            spawn(level, caster, this.kind, this.start, this.direction);
            return true;
        }
    }
}
