package com.sysalix.voidscythe.item;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

@Mod.EventBusSubscriber(modid = "voidscythe", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class LegendaryAbilities {
    private static final Random RANDOM = new Random();
    private static final List<AzureHellBeam> AZURE_HELL_BEAMS = new ArrayList<>();

    private static final DustParticleOptions HADO_PINK_DUST =
            new DustParticleOptions(new Vector3f(1.0F, 0.18F, 0.78F), 1.55F);
    private static final DustParticleOptions BLUE_FLAME_DUST =
            new DustParticleOptions(new Vector3f(0.0F, 0.52F, 1.0F), 1.45F);
    private static final DustParticleOptions DEEP_BLUE_DUST =
            new DustParticleOptions(new Vector3f(0.0F, 0.08F, 0.42F), 1.25F);

    private static final class KyokaHado99 {
        private final ResourceKey<Level> dimension;
        private final UUID ownerId;
        private int age;

        private KyokaHado99(ResourceKey<Level> dimension, UUID ownerId) {
            this.dimension = dimension;
            this.ownerId = ownerId;
        }

        /**
         * Returns true when the effect is finished and should be discarded; a missing level or
         * owner ends it right away.
         */
        private boolean tick(MinecraftServer server) {
            ServerLevel level = server.m_129880_(dimension);
            if (level == null) {
                return true;
            }
            ServerPlayer owner = (ServerPlayer) level.m_46003_(ownerId);
            if (owner == null) {
                return true;
            }

            Vec3 base = owner.m_20182_();
            for (int i = 0; i < 5; i++) {
                // Five cannons are spaced 72 degrees apart on a 5.5-block circle around the owner,
                // offset by 0.35 rad; the firing loop below uses the same angles so each shot
                // starts above its cannon.
                double angle = Math.PI * 2.0D * i / 5.0D + 0.35D;
                Vec3 cannon = base.m_82520_(Math.cos(angle) * 5.5D, 0.2D, Math.sin(angle) * 5.5D);
                for (int y = 0; y < 9; y++) {
                    Vec3 at = cannon.m_82520_(0.0D, y * 0.75D, 0.0D);
                    level.m_8767_(HADO_PINK_DUST, at.f_82479_, at.f_82480_, at.f_82481_,
                            8, 0.38D, 0.08D, 0.38D, 0.02D);
                    if (y % 3 == 0) {
                        level.m_8767_(ParticleTypes.f_175830_, at.f_82479_, at.f_82480_, at.f_82481_,
                                3, 0.42D, 0.12D, 0.42D, 0.03D);
                    }
                }
            }

            // The shot fires once, at age 34, and ends the task; age keeps counting only while it
            // charges, so the visuals repeat 35 times in all.
            if (age == 34) {
                Vec3 impact = hadoImpactPoint(level, owner, 72.0D);
                for (int i = 0; i < 5; i++) {
                    double angle = Math.PI * 2.0D * i / 5.0D + 0.35D;
                    // Shots leave 4 blocks above the base, higher than the 0.2-block charge
                    // column, and all five converge on a single impact point.
                    Vec3 cannon = base.m_82520_(Math.cos(angle) * 5.5D, 4.0D, Math.sin(angle) * 5.5D);
                    fireHadoLine(level, owner, cannon, impact, 2.25D, 78.0F, true);
                }
                level.m_5594_(null, owner.m_20183_(), SoundEvents.f_215771_,
                        SoundSource.PLAYERS, 1.8F, 0.68F);
                return true;
            }

            age++;
            return false;
        }
    }

    private static final class AzureHellCharge {
        /**
         * Shared with the volley delay so the charge and the Hado cannons take the same time.
         */
        private static final int CHARGE_TICKS = 34;
        private final ResourceKey<Level> dimension;
        private final UUID playerId;
        private final int stage;
        private int age;

        private AzureHellCharge(ResourceKey<Level> dimension, UUID playerId, int stage) {
            this.dimension = dimension;
            this.playerId = playerId;
            this.stage = stage;
        }

        private boolean tick(MinecraftServer server) {
            ServerLevel level = server.m_129880_(dimension);
            if (level == null) {
                return true;
            }
            Entity entity = level.m_8791_(playerId);
            // The task ends early if the player is offline, in another dimension's lookup or dead,
            // so nothing acts for a missing wielder.
            if (!(entity instanceof ServerPlayer player) || !player.m_6084_()) {
                return true;
            }

            // Through ticks 0..33 the player is locked and the charge effect drawn; on the 35th
            // tick the beam is queued and the charge reports it is finished.
            if (age < CHARGE_TICKS) {
                lockPlayerBrief(player, 2);
                spawnCharge(level, player);
                age++;
                return false;
            }

            // The beam copies the charge's stage, which sets its length, radius, damage, fire time
            // and, from stage 5 up, the burning ground it leaves.
            AZURE_HELL_BEAMS.add(new AzureHellBeam(level.m_46472_(), player.m_20148_(), stage));
            Vec3 eye = player.m_146892_();
            Vec3 forward = player.m_20252_(1.0F).m_82541_();
            level.m_8767_(ParticleTypes.f_123747_, eye.f_82479_ + forward.f_82479_ * 2.0D,
                    eye.f_82480_ + forward.f_82480_ * 2.0D, eye.f_82481_ + forward.f_82481_ * 2.0D,
                    1, 0.0D, 0.0D, 0.0D, 0.0D);
            level.m_5594_(null, player.m_20183_(), SoundEvents.f_215771_,
                    SoundSource.PLAYERS, 1.8F, 1.25F);
            level.m_5594_(null, player.m_20183_(), SoundEvents.f_11705_,
                    SoundSource.PLAYERS, 2.0F, 0.45F);
            return true;
        }

        private void spawnCharge(ServerLevel level, ServerPlayer player) {
            Vec3 center = player.m_20182_().m_82520_(0.0D, 1.1D, 0.0D);
            // The ring grows denser as the charge builds, from 16 particles at age 0 to 32 at age
            // 33, while the radius widens from 1.1 to about 2.26.
            int count = 16 + age / 2;
            for (int i = 0; i < count; i++) {
                double angle = age * 0.28D + i * Math.PI * 2.0D / count;
                double radius = 1.1D + age * 0.035D;
                Vec3 at = center.m_82520_(Math.cos(angle) * radius, Math.sin(angle * 1.7D) * 0.65D,
                        Math.sin(angle) * radius);
                // A particle count of 0 makes the offsets act as a velocity direction, so each
                // dust particle drifts inward toward the centre at speed 0.18.
                Vec3 drift = center.m_82546_(at).m_82541_().m_82490_(0.18D);
                level.m_8767_(i % 3 == 0 ? DEEP_BLUE_DUST : BLUE_FLAME_DUST, at.f_82479_, at.f_82480_, at.f_82481_,
                        0, drift.f_82479_, drift.f_82480_, drift.f_82481_, 1.0D);
            }
            level.m_8767_(ParticleTypes.f_123745_, center.f_82479_, center.f_82480_, center.f_82481_,
                    4, 0.45D, 0.75D, 0.45D, 0.03D);
        }
    }

    private static final class AzureHellBeam {
        private static final int LIFETIME = 54;
        private final ResourceKey<Level> dimension;
        private final UUID playerId;
        private final int stage;
        private int age;

        private AzureHellBeam(ResourceKey<Level> dimension, UUID playerId, int stage) {
            this.dimension = dimension;
            this.playerId = playerId;
            this.stage = stage;
        }

        private boolean tick(MinecraftServer server) {
            ServerLevel level = server.m_129880_(dimension);
            if (level == null) {
                return true;
            }
            Entity entity = level.m_8791_(playerId);
            if (!(entity instanceof ServerPlayer player) || !player.m_6084_()) {
                return true;
            }

            Vec3 eye = player.m_146892_();
            Vec3 forward = player.m_20252_(1.0F).m_82541_();
            // right and up are rebuilt from forward every tick, so the beam follows the player's
            // aim; up is taken from right crossed with forward so the three stay mutually
            // perpendicular.
            Vec3 right = stableRight(forward);
            Vec3 up = right.m_82537_(forward).m_82541_();
            spawnBeam(level, eye, forward, right, up);
            // Damage fires on ages 0, 8, 16 ... 48, which gives seven hits over the 54-tick
            // lifetime; between hits only particles are drawn.
            if (age % 8 == 0) {
                damageBeam(level, player, eye, forward, right, up);
            }

            age++;
            return age >= LIFETIME;
        }

        private void spawnBeam(ServerLevel level, Vec3 eye, Vec3 forward, Vec3 right, Vec3 up) {
            // pulse swings between 0.55 and 0.95 and scales the spiral particles' forward speed,
            // so the streaming looks uneven.
            double pulse = 0.75D + Math.sin(age * 0.45D) * 0.2D;
            double length = 58.0D + stage * 5.0D;
            double baseRadius = 3.4D + stage * 0.42D;
            for (double d = 0.0D; d <= length; d += 1.3D) {
                Vec3 center = eye.m_82549_(forward.m_82490_(d));
                // The phase grows with age and distance, which twists the spiral along the beam
                // and rotates it over time.
                double corkscrew = age * 0.5D + d * 0.28D;
                Vec3 spiral = center.m_82549_(right.m_82490_(Math.cos(corkscrew) * baseRadius * 0.75D))
                        .m_82549_(up.m_82490_(Math.sin(corkscrew) * baseRadius * 0.75D));
                level.m_8767_(BLUE_FLAME_DUST, center.f_82479_, center.f_82480_, center.f_82481_,
                        5 + stage, baseRadius * 0.18D, baseRadius * 0.18D, baseRadius * 0.18D, 0.015D);
                level.m_8767_(DEEP_BLUE_DUST, spiral.f_82479_, spiral.f_82480_, spiral.f_82481_,
                        0, forward.f_82479_ * pulse, forward.f_82480_ * pulse, forward.f_82481_ * pulse, 1.0D);
                if (((int) d + age) % 5 == 0) {
                    level.m_8767_(ParticleTypes.f_123745_, center.f_82479_, center.f_82480_, center.f_82481_,
                            3 + stage, 0.65D, 0.65D, 0.65D, 0.02D);
                }
            }
        }

        private void damageBeam(ServerLevel level, ServerPlayer player, Vec3 eye, Vec3 forward, Vec3 right, Vec3 up) {
            double length = 58.0D + stage * 5.0D;
            double radius = 3.4D + stage * 0.42D;
            // The box spans the whole ray and is inflated by radius + 2, so it encloses the
            // cylinder in any direction; the precise cylinder test below then filters the
            // candidates.
            AABB area = new AABB(eye, eye.m_82549_(forward.m_82490_(length))).m_82400_(radius + 2.0D);
            boolean allowPvp = level.m_7654_().m_129799_();
            DamageSource source = level.m_269111_().m_269075_(player);
            for (LivingEntity target : level.m_6443_(LivingEntity.class, area, LivingEntity::m_6084_)) {
                if (!canDamageWielderTarget(player, target, allowPvp)) {
                    continue;
                }
                // Aiming at the body midpoint rather than the feet keeps tall mobs from slipping
                // under or over the beam axis.
                Vec3 center = target.m_20182_().m_82520_(0.0D, target.m_20206_() * 0.5D, 0.0D);
                Vec3 rel = center.m_82546_(eye);
                double along = rel.m_82526_(forward);
                if (along < 0.0D || along > length) {
                    continue;
                }
                double side = Math.abs(rel.m_82526_(right));
                double vertical = Math.abs(rel.m_82526_(up));
                // Targets are tested against a cylinder around the look ray: the perpendicular
                // distance from the axis must be within the beam radius plus the target's width,
                // and the axial test above ran first.
                if (Math.sqrt(side * side + vertical * vertical) <= radius + target.m_20205_()) {
                    target.m_6469_(source, boostDamage(72.0F + stage * 14.0F));
                    target.m_20254_(18 + stage * 4);
                    target.m_20256_(forward.m_82490_(1.6D).m_82520_(0.0D, 0.2D, 0.0D));
                    target.f_19864_ = true;
                    if (stage >= 5) {
                        startBlueFlameBurningGround(level, player, target.m_20182_(), 60, 3.8D, 7.5F);
                    }
                }
            }
        }
    }

    private static void drawBlueFlameLine(ServerLevel level, Vec3 start, Vec3 end, double width) {
        double distance = start.m_82554_(end);
        // At least four segments are used so short lines still show; otherwise a point is placed
        // about every 0.7 blocks, so 14 blocks gives 20 steps and 21 points.
        int steps = Math.max(4, (int) (distance / 0.7D));
        for (int i = 0; i <= steps; i++) {
            Vec3 point = start.m_165921_(end, i / (double) steps);
            level.m_8767_(ParticleTypes.f_123745_, point.f_82479_, point.f_82480_, point.f_82481_,
                    5, width * 0.12D, width * 0.12D, width * 0.12D, 0.04D);
            level.m_8767_(BLUE_FLAME_DUST, point.f_82479_, point.f_82480_, point.f_82481_,
                    4, width * 0.10D, width * 0.10D, width * 0.10D, 0.0D);
        }
    }

    /**
     * Damage, knockback and fire apply to every valid living target within the radius box;
     * particles and the explosion follow, then the optional crater.
     */
    private static void explodeBlueFlame(ServerLevel level, ServerPlayer owner, Vec3 center, float explosionPower,
            float damage, double radius, boolean breakBlocks) {
        DamageSource source = level.m_269111_().m_269075_(owner);
        boolean allowPvp = level.m_7654_().m_129799_();
        for (LivingEntity target : level.m_6443_(LivingEntity.class,
                new AABB(center, center).m_82400_(radius), LivingEntity::m_6084_)) {
            if (!canDamageWielderTarget(owner, target, allowPvp)) {
                continue;
            }
            double distance = Math.max(1.0D, target.m_20182_().m_82554_(center));
            // Falloff is linear with distance but never drops below 35% of the base; distance is
            // clamped to at least 1 so a target at the centre takes damage - 2.4 rather than the
            // full value.
            float scaled = (float) Math.max(damage * 0.35D, damage - distance * 2.4D);
            Vec3 push = target.m_20182_().m_82546_(center).m_82541_().m_82490_(1.3D).m_82520_(0.0D, 0.55D, 0.0D);
            target.m_6469_(source, boostDamage(scaled));
            target.m_20254_(16);
            // Knockback is added to the existing motion instead of replacing it, and setting the
            // hurt-marked flag makes the new velocity get sent to the client.
            target.m_20256_(target.m_20184_().m_82549_(push));
            target.f_19864_ = true;
        }

        level.m_8767_(ParticleTypes.f_123812_, center.f_82479_, center.f_82480_ + 0.5D, center.f_82481_,
                explosionPower >= 8.0F ? 2 : 1, 0.0D, 0.0D, 0.0D, 0.0D);
        level.m_8767_(ParticleTypes.f_123745_, center.f_82479_, center.f_82480_ + 0.4D, center.f_82481_,
                120, radius * 0.35D, radius * 0.20D, radius * 0.35D, 0.2D);
        level.m_8767_(BLUE_FLAME_DUST, center.f_82479_, center.f_82480_ + 0.6D, center.f_82481_,
                90, radius * 0.28D, radius * 0.18D, radius * 0.28D, 0.05D);
        // ExplosionInteraction.NONE keeps the vanilla explosion from breaking blocks; any terrain
        // removal below happens only through the explicit crater loop and its permission check.
        level.m_254849_(owner, center.f_82479_, center.f_82480_, center.f_82481_,
                explosionPower, Level.ExplosionInteraction.NONE);

        if (breakBlocks && WeaponBlockRules.canBreakBlocks(owner)) {
            // The crater is clamped to 2..8; radius 6 gives ceil(2.28) = 3, and any radius above
            // about 21 still yields 8.
            int crater = Math.min(8, Math.max(2, (int) Math.ceil(radius * 0.38D)));
            BlockPos origin = BlockPos.m_274446_(center);
            for (int x = -crater; x <= crater; x++) {
                // The vertical half-range is half the horizontal one (integer division), so the
                // carved region is a flattened sphere; crater 3 spans y from -1 to 1.
                for (int y = -crater / 2; y <= crater / 2; y++) {
                    for (int z = -crater; z <= crater; z++) {
                        if (x * x + y * y + z * z <= crater * crater) {
                            tryVaporizeBreakable(level, origin.m_7918_(x, y, z));
                        }
                    }
                }
            }
        }
    }

    private static void carveBlueHellCrater(ServerLevel level, ServerPlayer owner, Vec3 center, int radius) {
        if (!WeaponBlockRules.canBreakBlocks(owner)) {
            return;
        }
        BlockPos origin = BlockPos.m_274446_(center);
        int broken = 0;
        for (int x = -radius; x <= radius; x++) {
            for (int z = -radius; z <= radius; z++) {
                double edge = Math.sqrt(x * x + z * z);
                if (edge > radius) {
                    continue;
                }
                // Depth shrinks toward the rim, giving a bowl shape; with radius 10 the centre
                // column digs (int)(10 * 0.45) = 4 below origin plus the origin row, and columns
                // near the edge still dig at least 1.
                int depth = Math.max(1, (int) ((radius - edge) * 0.45D));
                // Rows run from the origin downward, so y = 0 is always tried and the total rows
                // per column is depth + 1.
                for (int y = 0; y >= -depth; y--) {
                    if (tryVaporizeBreakable(level, origin.m_7918_(x, y, z))) {
                        broken++;
                    }
                    // Stop once the crater has removed enough blocks.
                    if (broken > 2600) {
                        return;
                    }
                }
            }
        }
    }

    private static final class BlueFlameBurningGround {
        private final ResourceKey<Level> dimension;
        private final UUID ownerId;
        private final Vec3 center;
        private final int lifetime;
        private final double radius;
        private final float damage;
        private int age;

        private BlueFlameBurningGround(ResourceKey<Level> dimension, UUID ownerId, Vec3 center, int lifetime, double radius, float damage) {
            this.dimension = dimension;
            this.ownerId = ownerId;
            this.center = center;
            this.lifetime = lifetime;
            this.radius = radius;
            this.damage = damage;
        }

        private boolean tick(MinecraftServer server) {
            ServerLevel level = server.m_129880_(dimension);
            if (level == null) {
                return true;
            }
            Entity entity = level.m_8791_(ownerId);
            if (!(entity instanceof ServerPlayer owner) || !owner.m_6084_()) {
                return true;
            }

            // Random points are uniform in radius, not area, so the flames crowd toward the
            // centre.
            for (int i = 0; i < 18; i++) {
                double a = RANDOM.nextDouble() * Math.PI * 2.0D;
                double r = RANDOM.nextDouble() * radius;
                Vec3 at = center.m_82520_(Math.cos(a) * r, 0.08D, Math.sin(a) * r);
                level.m_8767_(ParticleTypes.f_123745_, at.f_82479_, at.f_82480_, at.f_82481_,
                        1, 0.06D, 0.08D, 0.06D, 0.015D);
                if (i % 3 == 0) {
                    level.m_8767_(BLUE_FLAME_DUST, at.f_82479_, at.f_82480_ + 0.05D, at.f_82481_,
                            1, 0.04D, 0.03D, 0.04D, 0.0D);
                }
            }
            // Hits land every 10 ticks starting at age 0; a 60-tick field hits six times.
            if (age % 10 == 0) {
                DamageSource source = level.m_269111_().m_269075_(owner);
                boolean allowPvp = level.m_7654_().m_129799_();
                for (LivingEntity target : level.m_6443_(LivingEntity.class,
                        new AABB(center, center).m_82377_(radius, 1.6D, radius), LivingEntity::m_6084_)) {
                    if (!canDamageWielderTarget(owner, target, allowPvp)) {
                        continue;
                    }
                    target.m_6469_(source, boostDamage(damage));
                    target.m_20254_(7);
                }
            }

            age++;
            return age >= lifetime;
        }
    }

    private static final class ScorchedGround {
        private static final int LIFETIME = 120;
        private final ResourceKey<Level> dimension;
        private final UUID wielderId;
        private final Vec3 start;
        private final Vec3 forward;
        private final int stage;
        private int age;

        private ScorchedGround(ResourceKey<Level> dimension, UUID wielderId, Vec3 start, Vec3 forward, int stage) {
            this.dimension = dimension;
            this.wielderId = wielderId;
            this.start = start;
            this.forward = forward;
            this.stage = stage;
        }

        private boolean tick(MinecraftServer server) {
            ServerLevel level = server.m_129880_(dimension);
            if (level == null) {
                return true;
            }
            Entity entity = level.m_8791_(wielderId);
            if (!(entity instanceof ServerPlayer player) || !player.m_6084_()) {
                return true;
            }

            spawnField(level);
            if (age % 10 == 0) {
                damageField(level, player);
            }

            age++;
            return age >= LIFETIME;
        }

        private void spawnField(ServerLevel level) {
            Vec3 right = stableRight(forward);
            // The first 12 ticks draw one more burst per step, so the field opens brighter before
            // settling; higher stages add one burst per two stages.
            int bursts = (age < 12 ? 3 : 2) + stage / 2;
            double length = 20.0D + stage * 4.0D;
            for (double d = 1.5D; d <= length; d += 1.2D) {
                // Width grows with distance and caps at 2.5 once d reaches about 21, so the trail
                // fans out from the start.
                double width = 0.8D + Math.min(1.7D, d * 0.08D);
                for (int i = 0; i < bursts; i++) {
                    double side = (RANDOM.nextDouble() - 0.5D) * width * 2.0D;
                    Vec3 at = start.m_82549_(forward.m_82490_(d)).m_82549_(right.m_82490_(side));
                    level.m_8767_(ParticleTypes.f_123745_, at.f_82479_, at.f_82480_ + 0.15D, at.f_82481_,
                            1, 0.08D, 0.12D, 0.08D, 0.02D);
                    if ((age + i) % 3 == 0) {
                        level.m_8767_(BLUE_FLAME_DUST, at.f_82479_, at.f_82480_ + 0.18D, at.f_82481_,
                                1, 0.05D, 0.03D, 0.05D, 0.0D);
                    }
                }
            }
        }

        private void damageField(ServerLevel level, ServerPlayer owner) {
            double length = 20.0D + stage * 4.0D;
            double radius = 2.2D + stage * 0.35D;
            Vec3 end = start.m_82549_(forward.m_82490_(length));
            AABB area = new AABB(start, end).m_82377_(radius, 1.4D, radius);
            boolean allowPvp = level.m_7654_().m_129799_();
            Vec3 right = stableRight(forward);
            DamageSource source = level.m_269111_().m_269075_(owner);
            for (LivingEntity target : level.m_6443_(LivingEntity.class, area, LivingEntity::m_6084_)) {
                if (!canDamageWielderTarget(owner, target, allowPvp)) {
                    continue;
                }
                // The field measures from the target's feet, unlike the beam, which uses the body
                // midpoint, because it lies along the ground.
                Vec3 rel = target.m_20182_().m_82546_(start);
                double along = rel.m_82526_(forward);
                if (along < 0.0D || along > length) {
                    continue;
                }
                double side = Math.abs(rel.m_82526_(right));
                // Only the sideways distance is tested; the height limit comes from the 1.4-block
                // box inflation.
                if (side > radius + target.m_20205_()) {
                    continue;
                }
                target.m_6469_(source, boostDamage(6.0F + stage * 2.0F));
                target.m_20254_(5 + stage);
            }
        }
    }

}
