/*
 * Produces ground-quake attacks: particle bursts, line and ring shockwaves that pass damage
 * through LegendaryTrueDamageEvents.hurt and push targets, and block removal gated by a game rule
 * and WeaponBlockRules. The public attack methods act at once, while scheduleEruptions and
 * startWorldTremor only queue entries in two static lists that onServerTick advances at the end of
 * each server tick. Queued entries store a dimension key and owner UUID instead of live objects,
 * look both up again every tick, and drop themselves when either lookup fails. Each tremor runs a
 * 111-tick sequence that ends by calling the same shockwave methods with large values.
 */
package com.sysalix.voidscythe.item;

import com.sysalix.voidscythe.event.LegendaryTrueDamageEvents;
import com.sysalix.voidscythe.registry.ModGameRules;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

@Mod.EventBusSubscriber(modid = "voidscythe", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class QuakeSystem {
    public static final DustParticleOptions WHITE_CRACK = new DustParticleOptions(new Vector3f(0.96F, 0.98F, 1.0F), 1.2F);
    public static final DustParticleOptions PALE_DISTORTION = new DustParticleOptions(new Vector3f(0.72F, 0.84F, 1.0F), 0.85F);
    /**
     * Pending tremors and eruptions shared by every caller; entries are added from the attack
     * methods and removed only by tickList during onServerTick.
     */
    private static final List<WorldTremor> WORLD_TREMORS = new ArrayList<>();
    private static final List<DelayedEruption> ERUPTIONS = new ArrayList<>();

    private QuakeSystem() {}

    public static void fistBubble(ServerLevel level, ServerPlayer owner, double radius, int count) {
        // Centres the bubble 1.15 units ahead along the same normalized forward direction the
        // shockwaves use.
        Vec3 center = owner.m_146892_().m_82549_(owner.m_20252_(1.0F).m_82541_().m_82490_(1.15D));
        sphere(level, center, radius, count, WHITE_CRACK);
        // Half as many extra particles as dust points, spread by 18% of the radius on each axis.
        level.m_8767_(ParticleTypes.f_123796_, center.f_82479_, center.f_82480_, center.f_82481_, count / 2, radius * 0.18D, radius * 0.18D, radius * 0.18D, 0.015D);
    }

    public static void forwardShockwave(ServerLevel level, ServerPlayer owner, double range, double width, float damage, double knockback, int breakRadius, int rings) {
        Vec3 start = owner.m_146892_().m_82549_(owner.m_20252_(1.0F).m_82541_().m_82490_(1.3D));
        Vec3 forward = owner.m_20252_(1.0F).m_82541_();
        DamageSource source = level.m_269111_().m_269075_(owner);
        boolean pvp = level.m_7654_().m_129799_();
        List<UUID> hit = new ArrayList<>();

        for (int wave = 0; wave < rings; wave++) {
            // Rings run side by side across the forward axis, centred on it: with rings 5 and
            // width 6.5 the offsets are (wave - 2) * 3.575, giving -7.15, -3.575, 0, 3.575 and
            // 7.15.
            Vec3 waveStart = start.m_82549_(stableRight(forward).m_82490_((wave - (rings - 1) / 2.0D) * width * 0.55D));
            // Steps 1.15 units at a time, so range 92 gives 81 sample points per ring.
            for (double distance = 0; distance <= range; distance += 1.15D) {
                Vec3 center = waveStart.m_82549_(forward.m_82490_(distance));
                // Stops this ring at the first position whose block position fails the level
                // check, skipping the rest of its length.
                if (!level.m_46749_(BlockPos.m_274446_(center))) break;
                fractureLine(level, center, forward, width * 0.9D, 10);
                debris(level, center, 5, width * 0.2D);
                // Breaks blocks only where the integer part of the distance is even, e.g. at 0,
                // 2.3 and 4.6 but not 1.15 or 3.45, thinning out destruction along the line.
                if (breakRadius > 0 && (int) distance % 2 == 0) breakBlocks(level, owner, center, breakRadius);
                for (LivingEntity target : level.m_6443_(LivingEntity.class, new AABB(center, center).m_82400_(width), LivingEntity::m_6084_)) {
                    // The hit list is shared by all rings, so a target caught by several rings or
                    // sample points is damaged and pushed only once per call.
                    if (!hit.contains(target.m_20148_()) && canDamage(owner, target, pvp)) {
                        hit.add(target.m_20148_());
                        LegendaryTrueDamageEvents.hurt(owner, target, source, damage);
                        // Knockback pushes along the forward direction with a small lift of 18% of
                        // its strength.
                        target.m_20256_(target.m_20184_().m_82549_(forward.m_82490_(knockback)).m_82520_(0, knockback * 0.18D, 0));
                        target.f_19864_ = true;
                    }
                }
            }
        }
    }

    public static void circularShockwave(ServerLevel level, ServerPlayer owner, Vec3 center, double radius, float damage, double launch, int breakRadius) {
        DamageSource source = level.m_269111_().m_269104_(owner, owner);
        boolean pvp = level.m_7654_().m_129799_();

        // Rings start at 1.5 and step 1.4, so radius 5.5 draws rings at 1.5, 2.9 and 4.3; 5.7
        // falls outside.
        for (double ring = 1.5D; ring <= radius; ring += 1.4D) {
            for (int i = 0; i < 80; i++) {
                double angle = Math.PI * 2.0D * i / 80.0D;
                Vec3 point = center.m_82520_(Math.cos(angle) * ring, 0.12D, Math.sin(angle) * ring);
                // Dust on every second of the 80 points (40 per ring); debris and block breaking
                // on every eighth (10 per ring).
                if (i % 2 == 0) level.m_8767_(WHITE_CRACK, point.f_82479_, point.f_82480_, point.f_82481_, 1, 0.03D, 0.02D, 0.03D, 0);
                // Blocks break only on rings beyond 35% of the radius, keeping the centre intact:
                // for radius 5.5 that limit is 1.925, so only rings 2.9 and 4.3 break blocks.
                if (i % 8 == 0) { debris(level, point, 2, 0.08D); if (breakRadius > 0 && ring > radius * 0.35D) breakBlocks(level, owner, point, breakRadius); }
            }
        }

        // Targets come from a box of half-width radius and half-height 5, so corners beyond the
        // circular rings are still hit; there is no hit list, so each call hits each target once.
        for (LivingEntity target : level.m_6443_(LivingEntity.class, new AABB(center, center).m_82377_(radius, 5.0D, radius), LivingEntity::m_6084_)) {
            if (!canDamage(owner, target, pvp)) continue;
            LegendaryTrueDamageEvents.hurt(owner, target, source, damage);
            Vec3 away = target.m_20182_().m_82546_(center);
            // A target standing almost exactly at the centre has no usable outward direction, so
            // the owner's look direction is used instead of normalizing a near-zero vector.
            if (away.m_82556_() < 0.01D) away = owner.m_20252_(1.0F);
            // Horizontal push is 65% of launch, plus launch added straight upward.
            target.m_20256_(target.m_20184_().m_82549_(away.m_82541_().m_82490_(launch * 0.65D)).m_82520_(0, launch, 0));
            target.f_19864_ = true;
        }
        level.m_5594_(null, BlockPos.m_274446_(center), SoundEvents.f_11913_, SoundSource.PLAYERS, 1.2F, 0.75F);
    }

    public static void groundFissure(ServerLevel level, ServerPlayer owner, double range, double width, float damage, int breakRadius) {
        Vec3 forward = owner.m_20252_(1.0F).m_82541_();
        Vec3 right = stableRight(forward);
        // Starts two units ahead of the owner's position, following the forward direction.
        Vec3 start = owner.m_20182_().m_82549_(forward.m_82490_(2.0D));
        DamageSource source = level.m_269111_().m_269075_(owner);
        boolean pvp = level.m_7654_().m_129799_();
        List<UUID> hit = new ArrayList<>();
        for (double distance = 0; distance <= range; distance += 1.0D) {
            // Sideways offset follows a sine of the distance, so the fissure zigzags up to 28% of
            // the width either side of the straight line.
            double pulse = Math.sin(distance * 0.7D) * width * 0.28D;
            Vec3 center = start.m_82549_(forward.m_82490_(distance)).m_82549_(right.m_82490_(pulse));
            level.m_8767_(WHITE_CRACK, center.f_82479_, center.f_82480_ + 0.18D, center.f_82481_, 10, width * 0.18D, 0.05D, width * 0.18D, 0.02D);
            level.m_8767_(ParticleTypes.f_123777_, center.f_82479_, center.f_82480_ + 0.15D, center.f_82481_, 3, width * 0.1D, 0.04D, width * 0.1D, 0.01D);
            debris(level, center, 5, width * 0.15D);
            // No radius check is needed here because breakBlocks itself returns when the radius is
            // zero or less.
            if ((int) distance % 2 == 0) breakBlocks(level, owner, center, breakRadius);
            for (LivingEntity target : level.m_6443_(LivingEntity.class, new AABB(center, center).m_82377_(width, 3.0D, width), LivingEntity::m_6084_)) {
                if (!hit.contains(target.m_20148_()) && canDamage(owner, target, pvp)) {
                    hit.add(target.m_20148_());
                    LegendaryTrueDamageEvents.hurt(owner, target, source, damage);
                    // Targets are thrown straight up by adding 1.0 to vertical velocity, with no
                    // horizontal push.
                    target.m_20256_(target.m_20184_().m_82520_(0, 1.0D, 0));
                    target.f_19864_ = true;
                }
            }
        }
        level.m_5594_(null, owner.m_20183_(), SoundEvents.f_144108_, SoundSource.PLAYERS, 1.35F, 0.55F);
    }

    public static void scheduleEruptions(ServerLevel level, ServerPlayer owner, int count, double radius, float damage, int breakRadius) {
        for (int i = 0; i < count; i++) {
            // Eruption points are evenly spaced in angle around the owner, each at 5 plus radius
            // scaled by a value from the owner's random source.
            double angle = Math.PI * 2.0D * i / count;
            double distance = 5.0D + owner.m_217043_().m_188500_() * radius;
            Vec3 center = owner.m_20182_().m_82520_(Math.cos(angle) * distance, 0.0D, Math.sin(angle) * distance);
            // Delays are staggered by 5 ticks, so count 4 schedules eruptions after 12, 17, 22 and
            // 27 ticks; count 0 adds nothing.
            ERUPTIONS.add(new DelayedEruption(level.m_46472_(), owner.m_20148_(), center, 12 + i * 5, damage, breakRadius));
        }
    }

    public static void startWorldTremor(ServerLevel level, ServerPlayer owner) {
        // Fixes the tremor's centre at the owner's current position; later shockwaves still follow
        // the owner.
        WORLD_TREMORS.add(new WorldTremor(level.m_46472_(), owner.m_20148_(), owner.m_20182_()));
    }

    public static void fractureLine(ServerLevel level, Vec3 center, Vec3 forward, double radius, int count) {
        Vec3 right = stableRight(forward);
        // The up axis is perpendicular to both right and forward, so the crack's wobble stays in
        // the plane facing the viewer.
        Vec3 up = right.m_82537_(forward).m_82541_();
        for (int i = 0; i < count; i++) {
            // Spreads points from -radius to just under +radius: with count 10 and radius 5.85, i
            // 0 gives -5.85 and i 9 gives 4.68.
            double offset = (i - count / 2.0D) / count * radius * 2.0D;
            Vec3 point = center.m_82549_(right.m_82490_(offset)).m_82549_(up.m_82490_(Math.sin(i * 1.7D) * radius * 0.22D));
            // Every third point uses the paler dust for contrast.
            level.m_8767_(i % 3 == 0 ? PALE_DISTORTION : WHITE_CRACK, point.f_82479_, point.f_82480_, point.f_82481_, 1, 0, 0, 0, 0);
        }
        level.m_8767_(ParticleTypes.f_123789_, center.f_82479_, center.f_82480_, center.f_82481_, 2, radius * 0.08D, radius * 0.05D, radius * 0.08D, 0.015D);
    }

    public static void debris(ServerLevel level, Vec3 center, int count, double spread) {
        // Debris takes its texture from the block under the centre point.
        BlockPos below = BlockPos.m_274446_(center).m_7495_();
        BlockState state = level.m_8055_(below);
        // Air gives no useful texture, so a fixed block state is used instead.
        if (state.m_60795_()) state = Blocks.f_50069_.m_49966_();
        level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, state), center.f_82479_, center.f_82480_ + 0.25D, center.f_82481_, count, spread, 0.25D, spread, 0.12D);
        // At least one extra particle, even when count is below 3.
        level.m_8767_(ParticleTypes.f_123796_, center.f_82479_, center.f_82480_ + 0.15D, center.f_82481_, Math.max(1, count / 3), spread, 0.12D, spread, 0.035D);
    }

    public static void breakBlocks(ServerLevel level, ServerPlayer owner, Vec3 center, int radius) {
        // Any one of these guards disables all block breaking for the call, including debris from
        // broken blocks.
        if (radius <= 0 || level.m_46469_().m_46207_(ModGameRules.NO_DESTRUCT) || !WeaponBlockRules.canBreakBlocks(owner)) return;
        BlockPos base = BlockPos.m_274446_(center);
        for (BlockPos pos : BlockPos.m_121940_(base.m_7918_(-radius, -radius, -radius), base.m_7918_(radius, radius, radius))) {
            BlockState state = level.m_8055_(pos);
            // Skip air, bedrock, barriers and any unbreakable block
            if (state.m_60795_() || state.m_60713_(Blocks.f_50752_) || state.m_60713_(Blocks.f_50375_) || state.m_60800_(level, pos) < 0) continue;
            // The cube is trimmed to a sphere measured from each block's centre, with 0.65 slack:
            // radius 3 removes blocks within 3.65.
            if (Vec3.m_82512_(pos).m_82554_(center) <= radius + 0.65D) {
                debris(level, Vec3.m_82512_(pos), 3, 0.2D);
                level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
            }
        }
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Runs once per tick by acting only in the END phase; tremors are advanced before
        // eruptions.
        if (event.phase != TickEvent.Phase.END || event.getServer() == null) return;
        MinecraftServer server = event.getServer();
        tickList(WORLD_TREMORS, tremor -> tremor.tick(server));
        tickList(ERUPTIONS, eruption -> eruption.tick(server));
    }

    // Ticks every entry and drops those that report they are finished
    private static <T> void tickList(List<T> list, TickAction<T> action) {
        Iterator<T> iterator = list.iterator();
        while (iterator.hasNext()) {
            if (action.tick(iterator.next())) iterator.remove();
        }
    }

    // Spreads the points evenly over a sphere surface
    private static void sphere(ServerLevel level, Vec3 center, double radius, int points, DustParticleOptions dust) {
        for (int i = 0; i < points; i++) {
            double theta = Math.PI * 2.0D * i / points;
            // phi is chosen so the cosine, and so the height, steps uniformly from near +1 to near
            // -1, while theta turns once around; points of zero draws nothing.
            double phi = Math.acos(1.0D - 2.0D * (i + 0.5D) / points);
            Vec3 point = center.m_82520_(Math.cos(theta) * Math.sin(phi) * radius, Math.cos(phi) * radius, Math.sin(theta) * Math.sin(phi) * radius);
            level.m_8767_(dust, point.f_82479_, point.f_82480_, point.f_82481_, 1, 0, 0, 0, 0);
        }
    }

    private static boolean canDamage(ServerPlayer owner, LivingEntity target, boolean pvp) {
        // Excludes the owner and dead entities, and spares players unless the pvp flag is set.
        return target != owner && target.m_6084_() && (!(target instanceof Player) || pvp);
    }

    // Horizontal right vector; falls back to +X when looking straight up or down
    private static Vec3 stableRight(Vec3 forward) {
        Vec3 right = forward.m_82537_(new Vec3(0, 1, 0));
        return right.m_82556_() < 0.001D ? new Vec3(1, 0, 0) : right.m_82541_();
    }

    @FunctionalInterface private interface TickAction<T> { boolean tick(T item); }

    private static final class DelayedEruption {
        /**
         * age counts ticks since the eruption was queued; delay is the number of waiting ticks
         * before it fires.
         */
        private final ResourceKey<Level> dimension; private final UUID ownerId; private final Vec3 center; private final int delay; private final float damage; private final int breakRadius; private int age;
        private DelayedEruption(ResourceKey<Level> dimension, UUID ownerId, Vec3 center, int delay, float damage, int breakRadius) { this.dimension = dimension; this.ownerId = ownerId; this.center = center; this.delay = delay; this.damage = damage; this.breakRadius = breakRadius; }
        private boolean tick(MinecraftServer server) {
            // A missing dimension drops the entry at once.
            ServerLevel level = server.m_129880_(dimension); if (level == null) return true;
            level.m_8767_(WHITE_CRACK, center.f_82479_, center.f_82480_ + 0.15D, center.f_82481_, 18, 1.0D, 0.08D, 1.0D, 0.02D);
            // Marker particles show on every tick, including the firing tick; with delay 12 the
            // ages 0 to 11 wait and the 13th tick erupts.
            if (age++ < delay) return false;
            // If the owner can no longer be found, the eruption is dropped without firing.
            if (level.m_46003_(ownerId) instanceof ServerPlayer owner) {
                QuakeSystem.circularShockwave(level, owner, center, 5.5D, damage, 1.45D, breakRadius);
                level.m_8767_(ParticleTypes.f_123813_, center.f_82479_, center.f_82480_ + 0.8D, center.f_82481_, 5, 0.8D, 0.4D, 0.8D, 0);
                return true;
            }
            return true;
        }
    }

    private static final class WorldTremor {
        /**
         * age counts ticks since the tremor started and selects its phase.
         */
        private final ResourceKey<Level> dimension; private final UUID ownerId; private final Vec3 center; private int age;
        private WorldTremor(ResourceKey<Level> dimension, UUID ownerId, Vec3 center) { this.dimension = dimension; this.ownerId = ownerId; this.center = center; }
        private boolean tick(MinecraftServer server) {
            // The tremor ends immediately if the dimension or the owner can no longer be found.
            ServerLevel level = server.m_129880_(dimension); if (level == null || !(level.m_46003_(ownerId) instanceof ServerPlayer owner)) return true;
            // Charge phase, ages 0 to 44: the bubble grows from 1.8 to 2.68 and dust surrounds the
            // fixed centre.
            if (age < 45) {
                QuakeSystem.fistBubble(level, owner, 1.8D + age * 0.02D, 48);
                level.m_8767_(WHITE_CRACK, center.f_82479_, center.f_82480_ + 1.0D, center.f_82481_, 36, 9.0D, 2.4D, 9.0D, 0.035D);
                level.m_8767_(ParticleTypes.f_123777_, center.f_82479_, center.f_82480_ + 0.2D, center.f_82481_, 22, 8.0D, 0.4D, 8.0D, 0.02D);
                // Small blasts at ages 0, 10, 20, 30 and 40 with radii 7, 8.2, 9.4, 10.6 and 11.8,
                // dealing 24 and breaking no blocks.
                if (age % 10 == 0) QuakeSystem.circularShockwave(level, owner, owner.m_20182_(), 7.0D + age * 0.12D, 24.0F, 0.8D, 0);
            } else if (age < 85) {
                Vec3 forward = owner.m_20252_(1.0F).m_82541_(); Vec3 focus = owner.m_146892_().m_82549_(forward.m_82490_(4.0D));
                QuakeSystem.fractureLine(level, focus, forward, 6.5D, 80); QuakeSystem.sphere(level, focus, 3.8D, 90, WHITE_CRACK);
                level.m_8767_(ParticleTypes.f_123789_, focus.f_82479_, focus.f_82480_, focus.f_82481_, 55, 2.4D, 1.6D, 2.4D, 0.08D);
                if (age == 45) level.m_5594_(null, owner.m_20183_(), SoundEvents.f_215772_, SoundSource.PLAYERS, 1.4F, 0.45F);
            } else if (age == 85) {
                QuakeSystem.circularShockwave(level, owner, owner.m_20182_(), 31.0D, 420.0F, 3.6D, 3);
                QuakeSystem.forwardShockwave(level, owner, 92.0D, 6.5D, 560.0F, 4.2D, 3, 5);
                level.m_8767_(ParticleTypes.f_123812_, owner.m_20185_(), owner.m_20186_() + 0.5D, owner.m_20189_(), 4, 0, 0, 0, 0);
                level.m_5594_(null, owner.m_20183_(), SoundEvents.f_11913_, SoundSource.PLAYERS, 2.0F, 0.42F);
            }
            // Ages 86 to 110 do nothing; the entry is removed once age passes 110, giving 111
            // ticks in total.
            age++; return age > 110;
        }
    }
}
