package com.sysalix.voidscythe.item;
import com.sysalix.voidscythe.registry.ModSounds;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

@Mod.EventBusSubscriber(modid = "voidscythe", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class LegendaryAbilities {
    private static final DustParticleOptions PURPLE_DUST = new DustParticleOptions(new Vector3f(0.43F, 0.0F, 0.86F), 1.45F);
    private static final DustParticleOptions BLACK_DUST = new DustParticleOptions(new Vector3f(0.02F, 0.0F, 0.05F), 1.25F);
    private static final DustParticleOptions GATE_GOLD_DUST = new DustParticleOptions(new Vector3f(1.0F, 0.78F, 0.0F), 1.25F);
    private static final DustParticleOptions ATOMIC_PURPLE_DUST = new DustParticleOptions(new Vector3f(0.62F, 0.0F, 0.9F), 1.65F);
    private static final DustParticleOptions EXCALIBUR_GOLD_DUST = new DustParticleOptions(new Vector3f(1.0F, 0.86F, 0.18F), 1.45F);
    private static final DustParticleOptions EXCALIBUR_LIGHT_DUST = new DustParticleOptions(new Vector3f(1.0F, 0.94F, 0.38F), 1.25F);
    /**
     * This is a static list shared by every detonation in every level. It grows by eight entries
     * per call to scheduleAtomicShockwaves.
     */
    private static final List<AtomicShockwave> ATOMIC_SHOCKWAVES = new ArrayList<>();

    private static void drawVoidLine(ServerLevel level, Vec3 start, Vec3 end, double width) {
        double distance = start.m_82554_(end);
        // Points are spaced about 0.55 apart with at least 4 segments. The loop is inclusive, so
        // an 11-block line gives 20 segments and 21 positions.
        int points = Math.max(4, (int) (distance / 0.55));
        for (int i = 0; i <= points; i++) {
            double progress = (double) i / points;
            Vec3 point = start.m_165921_(end, progress);
            level.m_8767_(i % 3 == 0 ? BLACK_DUST : PURPLE_DUST, point.f_82479_, point.f_82480_, point.f_82481_, 2, width * 0.18, width * 0.18, width * 0.18, 0.01);
            if (i % 5 == 0) {
                level.m_8767_(ParticleTypes.f_123789_, point.f_82479_, point.f_82480_, point.f_82481_, 1, width * 0.1, width * 0.1, width * 0.1, 0.02);
            }
        }
    }

    private static void detonateAtomicArea(ServerLevel level, ServerPlayer owner, Vec3 center, boolean golden, boolean allRange) {
        // The allRange flag switches every size in this method together: damage radius, explosion
        // power, crater and the radial damage figures.
        double damageRadius = allRange ? 26.0D : 18.0D;
        float explosionPower = allRange ? 22.0F : 14.0F;
        int craterRadius = allRange ? 42 : 30;
        int craterDepth = allRange ? 22 : 15;

        owner.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 80, 5, false, false, true));
        // Math.max means this never lowers a larger existing value.
        owner.f_19802_ = Math.max(owner.f_19802_, 40);

        level.m_6263_(null, center.f_82479_, center.f_82480_, center.f_82481_, ModSounds.BLEACH_SLIME_SWORD_BOOM.get(), SoundSource.PLAYERS, allRange ? 2.0F : 1.8F, golden ? 1.05F : 0.9F);
        level.m_6263_(null, center.f_82479_, center.f_82480_, center.f_82481_, SoundEvents.f_12563_, SoundSource.PLAYERS, allRange ? 1.25F : 1.0F, 0.72F);
        level.m_8767_(ParticleTypes.f_123812_, center.f_82479_, center.f_82480_ + 0.8D, center.f_82481_, allRange ? 2 : 1, 0.0D, 0.0D, 0.0D, 0.0D);
        level.m_8767_(ParticleTypes.f_123747_, center.f_82479_, center.f_82480_ + 1.0D, center.f_82481_, allRange ? 2 : 1, 0.0D, 0.0D, 0.0D, 0.0D);
        level.m_8767_(golden ? EXCALIBUR_GOLD_DUST : ATOMIC_PURPLE_DUST, center.f_82479_, center.f_82480_ + 0.9D, center.f_82481_, allRange ? 260 : 160, damageRadius * 0.62D, 1.4D, damageRadius * 0.62D, 0.2D);

        level.m_255391_(owner, center.f_82479_, center.f_82480_, center.f_82481_, explosionPower, false, terrainExplosion(level, Level.ExplosionInteraction.BLOCK));
        carveAtomicCrater(level, center, craterRadius, craterDepth);
        applyAtomicRadialDamage(level, owner, center, 0.0D, damageRadius, allRange ? 210.0D : 155.0D, allRange ? 70.0D : 48.0D, allRange ? 2.2D : 1.75D);
        scheduleAtomicShockwaves(level, owner, center, golden);
    }

    private static void carveAtomicCrater(ServerLevel level, Vec3 center, int radius, int depth) {
        int centerX = (int) Math.floor(center.f_82479_);
        int centerY = (int) Math.floor(center.f_82480_);
        int centerZ = (int) Math.floor(center.f_82481_);
        int radiusSq = radius * radius;
        for (int x = -radius; x <= radius; x++) {
            for (int z = -radius; z <= radius; z++) {
                int horizontalSq = x * x + z * z;
                if (horizontalSq > radiusSq) {
                    continue;
                }
                // Bowl shape: depth shrinks linearly toward the rim
                double horizontal = Math.sqrt(horizontalSq);
                // The depth falls linearly from the full depth at the centre to 0 at the rim. With
                // radius 30 and depth 15, a column 15 blocks out is carved 7 deep, after
                // truncation of 7.5.
                int localDepth = (int) Math.max(0.0D, depth * (1.0D - horizontal / radius));
                // y starts at -2 because positions are centerY - y, so the two blocks above the
                // centre are cleared too. Even at the rim, where localDepth is 0, each column
                // loses three blocks.
                for (int y = -2; y <= localDepth; y++) {
                    BlockPos pos = new BlockPos(centerX + x, centerY - y, centerZ + z);
                    // Particles appear only on every fourth layer, and only where a block was
                    // actually removed. This keeps the particle count far below the number of
                    // blocks.
                    if (tryVaporizeBreakable(level, pos) && y % 4 == 0) {
                        level.m_8767_(ParticleTypes.f_123796_, pos.m_123341_() + 0.5D, pos.m_123342_() + 0.1D, pos.m_123343_() + 0.5D, 1, 0.02D, 0.02D, 0.02D, 0.0D);
                    }
                }
            }
        }
    }

    private static void scheduleAtomicShockwaves(ServerLevel level, ServerPlayer owner, Vec3 center, boolean golden) {
        // The eight waves each start 4.5 blocks further out and are 6 blocks wide. Peak damage
        // drops 6.5 per wave and knockback rises 0.03 per wave. Wave 0 covers 8 to 14 with 94
        // peak. Wave 7 covers 39.5 to 45.5 with 48.5 peak and 1.29 knockback. The delays array and
        // the ring maths must stay the same length.
        int[] delays = new int[]{5, 15, 25, 35, 45, 55, 65, 90};
        for (int index = 0; index < delays.length; index++) {
            double minRadius = 8.0D + index * 4.5D;
            double maxRadius = minRadius + 6.0D;
            // Each pending wave stores the dimension key and the owner's identifier rather than
            // the level and player objects themselves.
            ATOMIC_SHOCKWAVES.add(new AtomicShockwave(level.m_46472_(), owner.m_20148_(), center, delays[index], minRadius, maxRadius, 94.0D - index * 6.5D, 24.0D, 1.08D + index * 0.03D, golden));
        }
    }

    private static void applyAtomicRadialDamage(ServerLevel level, ServerPlayer owner, Vec3 center, double minRadius, double maxRadius, double peakDamage, double floorDamage, double knockbackScale) {
        boolean pvp = level.m_7654_().m_129799_();
        AABB zone = new AABB(center, center).m_82377_(maxRadius, 7.5D, maxRadius);
        for (LivingEntity target : level.m_6443_(LivingEntity.class, zone, LivingEntity::m_6084_)) {
            if (!canDamageWielderTarget(owner, target, pvp)) {
                continue;
            }
            double distance = target.m_20182_().m_82554_(center);
            if (distance < minRadius || distance > maxRadius) {
                continue;
            }
            // t maps the distance onto 0 at minRadius and 1 at maxRadius. The Math.max keeps a
            // zero-width band (minRadius equal to maxRadius) from dividing by zero. For example,
            // with the 0 to 18 band and 155 peak and 48 floor, a target 9 blocks out gets t = 0.5
            // and 155 - 0.5 * 107 = 101.5 damage before boostDamage.
            double t = (distance - minRadius) / Math.max(0.001D, maxRadius - minRadius);
            // The Math.max clamps the damage to floorDamage. It only matters if t goes past 1,
            // which the range check above already prevents.
            float damage = (float) Math.max(floorDamage, peakDamage - t * (peakDamage - floorDamage));
            target.m_6469_(level.m_269111_().m_269104_(owner, owner), boostDamage(damage));
            Vec3 direction = target.m_20182_().m_82546_(center);
            // A target standing exactly on the centre gives a zero vector, which cannot be
            // normalised, so it is pushed straight up instead.
            if (direction.m_82556_() < 0.0001D) {
                direction = new Vec3(0.0D, 1.0D, 0.0D);
            }
            direction = direction.m_82541_();
            // The vertical lift falls as t grows: 0.55 at the centre and 0.35 at the rim, added to
            // the existing velocity rather than replacing it.
            target.m_20256_(target.m_20184_().m_82549_(direction.m_82490_(knockbackScale)).m_82520_(0.0D, 0.35D + 0.2D * (1.0D - t), 0.0D));
            target.f_19864_ = true;
        }
    }

    private static void drawAtomicShockRing(ServerLevel level, Vec3 center, double radius, double yOffset, boolean golden) {
        DustParticleOptions dust = golden ? EXCALIBUR_GOLD_DUST : ATOMIC_PURPLE_DUST;
        int points = 80;
        for (int p = 0; p < points; p++) {
            double angle = Math.PI * 2.0D * p / points;
            double x = center.f_82479_ + Math.cos(angle) * radius;
            double z = center.f_82481_ + Math.sin(angle) * radius;
            level.m_8767_(dust, x, center.f_82480_ + yOffset, z, 1, 0.03D, 0.01D, 0.03D, 0.0D);
            if (p % 4 == 0) {
                level.m_8767_(golden ? ParticleTypes.f_123810_ : ParticleTypes.f_123771_, x, center.f_82480_ + yOffset, z, 1, 0.01D, 0.01D, 0.01D, 0.0D);
            }
        }
    }

    private static void sendAtomicAreaTitle(ServerLevel level, Vec3 center, Component title) {
        for (ServerPlayer viewer : level.m_6907_()) {
            // Only players within 80 blocks of the centre in this level receive the title.
            if (viewer.m_20182_().m_82554_(center) <= 80.0D) {
                viewer.f_8906_.m_9829_(new ClientboundSetTitlesAnimationPacket(8, 58, 18));
                viewer.f_8906_.m_9829_(new ClientboundSetTitleTextPacket(title));
            }
        }
    }

    private static void sendAtomicAreaTitle(ServerLevel level, Vec3 center, Component title, Component subtitle) {
        for (ServerPlayer viewer : level.m_6907_()) {
            if (viewer.m_20182_().m_82554_(center) <= 80.0D) {
                viewer.f_8906_.m_9829_(new ClientboundSetTitlesAnimationPacket(8, 58, 18));
                viewer.f_8906_.m_9829_(new ClientboundSetTitleTextPacket(title));
                viewer.f_8906_.m_9829_(new ClientboundSetSubtitleTextPacket(subtitle));
            }
        }
    }

    private static void spawnAtomicSourceCharge(ServerLevel level, Vec3 center, int age, int duration, double radiusBase, boolean golden) {
        // The pulse rises from 0.35 to 1.35 as age reaches duration and then stays there. duration
        // must be positive: zero gives a NaN or infinite particle scale.
        double pulse = 0.35D + Math.min(duration, age) / (double) duration;
        DustParticleOptions outer = golden ? EXCALIBUR_LIGHT_DUST : new DustParticleOptions(new Vector3f(0.45F, 0.95F, 1.0F), (float) pulse);
        DustParticleOptions inner = golden ? EXCALIBUR_GOLD_DUST : ATOMIC_PURPLE_DUST;
        for (int index = 0; index < 48; index++) {
            double angle = Math.PI * 2.0D * index / 48.0D;
            // The radius wobbles within ±8% around 88% of radiusBase. The index term offsets the
            // phase of each point so the ring ripples instead of breathing uniformly.
            double radius = radiusBase * (0.88D + Math.sin((duration - age + index) * 0.08D) * 0.08D);
            double x = center.f_82479_ + Math.cos(angle) * radius;
            double z = center.f_82481_ + Math.sin(angle) * radius;
            level.m_8767_(outer, x, center.f_82480_ + 0.15D, z, 1, 0.0D, 0.05D, 0.0D, 0.0D);
            level.m_8767_(inner, x, center.f_82480_ + 0.95D, z, 1, 0.01D, 0.03D, 0.01D, 0.0D);
        }
        // This is a rising spiral of 36 points. It climbs 0.13 per step, reaching about 4.7
        // blocks, and widens from 2.6 to about 5.4. It turns with age so it appears to rotate
        // between calls.
        for (int step = 0; step < 36; step++) {
            double t = age * 0.07D + step * 0.24D;
            double ring = 2.6D + step * 0.08D;
            double x = center.f_82479_ + Math.cos(t) * ring;
            double y = center.f_82480_ + 0.25D + step * 0.13D;
            double z = center.f_82481_ + Math.sin(t) * ring;
            level.m_8767_(inner, x, y, z, 1, 0.02D, 0.01D, 0.02D, 0.0D);
            if (step % 3 == 0) {
                level.m_8767_(ParticleTypes.f_123810_, x, y, z, 1, 0.01D, 0.01D, 0.01D, 0.0D);
            }
        }
        level.m_8767_(ParticleTypes.f_123789_, center.f_82479_, center.f_82480_ + 0.8D, center.f_82481_, 12, radiusBase * 0.45D, 0.5D, radiusBase * 0.45D, 0.025D);
    }

    private static void atomicPreDetonationSurge(ServerLevel level, Vec3 center, int remainingTicks, boolean golden) {
        // The scale grows as the countdown runs down. It is 1.0 at 120 remaining ticks and 1.72 at
        // 0. Counts above 120 shrink it below 1.
        float scale = 1.0F + (120 - remainingTicks) * 0.006F;
        level.m_8767_(ParticleTypes.f_123760_, center.f_82479_, center.f_82480_ + 1.1D, center.f_82481_, 35, 2.6D, 0.7D, 2.6D, 0.25D);
        level.m_8767_(golden ? ParticleTypes.f_123810_ : ParticleTypes.f_123771_, center.f_82479_, center.f_82480_ + 1.1D, center.f_82481_, 30, 2.2D, 0.6D, 2.2D, 0.08D);
        level.m_8767_(golden ? EXCALIBUR_GOLD_DUST : new DustParticleOptions(new Vector3f(0.88F, 0.2F, 1.0F), scale), center.f_82479_, center.f_82480_ + 1.0D, center.f_82481_, 34, 2.3D, 0.3D, 2.3D, 0.01D);
        // The sound plays once per 20 ticks. Its pitch climbs from 0.55 at 120 remaining ticks to
        // 0.85 at 0.
        if (remainingTicks % 20 == 0) {
            level.m_6263_(null, center.f_82479_, center.f_82480_, center.f_82481_, SoundEvents.f_11739_, SoundSource.PLAYERS, 0.95F, 0.55F + (120 - remainingTicks) * 0.0025F);
        }
    }

    private static Vec3 stableRight(Vec3 forward) {
        Vec3 right = forward.m_82537_(new Vec3(0.0D, 1.0D, 0.0D));
        // When forward is straight up or down, its cross product with up is near zero and cannot
        // be normalised. A fixed x axis is used instead, so the portal still gets a valid plane.
        if (right.m_82556_() < 0.001D) {
            return new Vec3(1.0D, 0.0D, 0.0D);
        }
        return right.m_82541_();
    }

    private static void spawnGatePortal(ServerLevel level, Vec3 center, Vec3 forward, double size) {
        Vec3 right = stableRight(forward);
        // up is perpendicular to both right and forward, so the ring lies flat facing the look
        // direction.
        Vec3 up = right.m_82537_(forward).m_82541_();
        int points = 28;
        for (int i = 0; i < points; i++) {
            double angle = i * Math.PI * 2.0D / points;
            Vec3 pos = center.m_82549_(right.m_82490_(Math.cos(angle) * size)).m_82549_(up.m_82490_(Math.sin(angle) * size));
            level.m_8767_(GATE_GOLD_DUST, pos.f_82479_, pos.f_82480_, pos.f_82481_, 0, 0.0D, 0.0D, 0.0D, 1.0D);
        }
        level.m_8767_(ParticleTypes.f_123809_, center.f_82479_, center.f_82480_, center.f_82481_, 12, size * 0.45D, size * 0.45D, size * 0.45D, 0.08D);
    }

    private static Vec3 findAimPoint(ServerLevel level, ServerPlayer player, double range) {
        Vec3 eye = player.m_146892_();
        Vec3 forward = player.m_20252_(1.0F).m_82541_();
        AABB area = player.m_20191_().m_82369_(forward.m_82490_(range)).m_82400_(8.0D);
        LivingEntity best = null;
        double bestScore = Double.MAX_VALUE;
        for (LivingEntity entity : level.m_6443_(LivingEntity.class, area, LivingEntity::m_6084_)) {
            // Other players count as aim targets only when the server flag read here is set.
            if (entity == player || (entity instanceof Player && !level.m_7654_().m_129799_())) {
                continue;
            }
            Vec3 toEntity = entity.m_20182_().m_82520_(0.0D, entity.m_20206_() * 0.55D, 0.0D).m_82546_(eye);
            double along = toEntity.m_82526_(forward);
            if (along <= 0.0D || along > range) {
                continue;
            }
            double sideDistance = toEntity.m_82546_(forward.m_82490_(along)).m_82553_();
            // Sideways distance is weighted 150 times more than distance along the ray. A target
            // close to the line of sight wins over a nearer one off to the side.
            double score = sideDistance * 12.0D + along * 0.08D;
            if (sideDistance <= 8.0D && score < bestScore) {
                bestScore = score;
                best = entity;
            }
        }
        if (best != null) {
            return best.m_20182_().m_82520_(0.0D, best.m_20206_() * 0.5D, 0.0D);
        }
        // With no candidate within 8 blocks of the ray, the point exactly range blocks ahead of
        // the eye is returned, even if inside terrain.
        return eye.m_82549_(forward.m_82490_(range));
    }

    private static LivingEntity findLookEntity(ServerLevel level, ServerPlayer player, double range, double width) {
        Vec3 eye = player.m_146892_();
        Vec3 forward = player.m_20252_(1.0F).m_82541_();
        AABB area = player.m_20191_().m_82369_(forward.m_82490_(range)).m_82400_(width + 2.0D);
        LivingEntity best = null;
        double bestScore = Double.MAX_VALUE;
        boolean pvp = level.m_7654_().m_129799_();
        for (LivingEntity entity : level.m_6443_(LivingEntity.class, area, LivingEntity::m_6084_)) {
            if (!canDamageWielderTarget(player, entity, pvp)) {
                continue;
            }
            Vec3 target = entity.m_20182_().m_82520_(0.0D, entity.m_20206_() * 0.55D, 0.0D).m_82546_(eye);
            double along = target.m_82526_(forward);
            if (along <= 0.0D || along > range) {
                continue;
            }
            double side = target.m_82546_(forward.m_82490_(along)).m_82553_();
            double score = side * 10.0D + along * 0.05D;
            // The allowed sideways distance grows with the target's own width, so wide mobs are
            // easier to select.
            if (side <= width + entity.m_20205_() && score < bestScore) {
                bestScore = score;
                best = entity;
            }
        }
        return best;
    }

    private static Vec3 findSafeTeleport(ServerLevel level, ServerPlayer player, Vec3 preferred, Vec3 fallbackDirection) {
        // Candidates are tried in order: the preferred point, one block up, then one block forward
        // and one block back along fallbackDirection. The first that passes wins.
        Vec3[] candidates = new Vec3[]{preferred, preferred.m_82520_(0.0D, 1.0D, 0.0D), preferred.m_82549_(fallbackDirection.m_82541_().m_82490_(1.0D)), preferred.m_82549_(fallbackDirection.m_82541_().m_82490_(-1.0D))};
        for (Vec3 candidate : candidates) {
            BlockPos feet = BlockPos.m_274446_(candidate);
            BlockPos floor = feet.m_7495_();
            // A candidate is skipped if either block is not loaded, or if the block under the feet
            // has an empty collision shape. A landing needs a solid floor.
            if (!level.m_46749_(feet) || !level.m_46749_(floor) || level.m_8055_(floor).m_60812_(level, floor).m_83281_()) {
                continue;
            }
            AABB movedBox = player.m_20191_().m_82383_(candidate.m_82546_(player.m_20182_()));
            if (level.m_45756_(player, movedBox)) {
                // y is snapped to the feet block's integer height while x and z keep their exact
                // values.
                return new Vec3(candidate.f_82479_, feet.m_123342_(), candidate.f_82481_);
            }
        }
        // Callers must handle null when every candidate fails.
        return null;
    }

    private static Vec3 findSafeFakeoutTeleport(ServerLevel level, ServerPlayer player, double maxDistance) {
        Vec3 origin = player.m_20182_();
        Vec3 look = player.m_20252_(1.0F);
        Vec3 horizontalLook = new Vec3(look.f_82479_, 0.0D, look.f_82481_);
        if (horizontalLook.m_82556_() < 0.0001D) {
            horizontalLook = new Vec3(0.0D, 0.0D, 1.0D);
        }
        horizontalLook = horizontalLook.m_82541_();
        // Straight ahead is tried first, then widening angles alternating left and right, ending
        // directly behind. For each angle the farthest distance is tried first, so the first safe
        // spot found is as far ahead as possible.
        double[] angleOffsets = new double[]{0.0D, 15.0D, -15.0D, 30.0D, -30.0D, 45.0D, -45.0D, 67.5D, -67.5D, 90.0D, -90.0D, 135.0D, -135.0D, 180.0D};
        double[] distances = new double[]{100.0D, 92.0D, 84.0D, 76.0D, 68.0D, 60.0D, 52.0D, 44.0D, 36.0D, 28.0D, 20.0D, 12.0D};
        for (double angleOffset : angleOffsets) {
            Vec3 direction = rotateHorizontal(horizontalLook, angleOffset);
            for (double distance : distances) {
                // Distances above maxDistance are skipped here. The straight-line check below
                // still applies, because a raised or lowered landing can add to the distance.
                if (distance > maxDistance) {
                    continue;
                }
                int x = (int) Math.floor(origin.f_82479_ + direction.f_82479_ * distance);
                int z = (int) Math.floor(origin.f_82481_ + direction.f_82481_ * distance);
                BlockPos top = level.m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, new BlockPos(x, 0, z));
                // The search goes from two blocks above the heightmap surface down to five below,
                // highest first.
                for (int yOffset = 2; yOffset >= -5; yOffset--) {
                    BlockPos feet = new BlockPos(top.m_123341_(), top.m_123342_() + yOffset, top.m_123343_());
                    Vec3 destination = new Vec3(feet.m_123341_() + 0.5D, feet.m_123342_(), feet.m_123343_() + 0.5D);
                    if (destination.m_82554_(origin) <= maxDistance && isSafeFakeoutSpot(level, player, destination)) {
                        return destination;
                    }
                }
            }
        }
        return null;
    }

    private static boolean isSafeFakeoutSpot(ServerLevel level, ServerPlayer player, Vec3 destination) {
        BlockPos feet = BlockPos.m_274446_(destination);
        BlockPos head = feet.m_7494_();
        BlockPos floor = feet.m_7495_();
        // Keeps feet at least one block above the world floor and the head at least one block
        // below the build limit.
        if (feet.m_123342_() < level.m_141937_() + 1 || head.m_123342_() > level.m_151558_() - 1) {
            return false;
        }
        if (!level.m_46749_(feet) || !level.m_46749_(head) || !level.m_46749_(floor)) {
            return false;
        }
        // The feet, head and floor must all hold no fluid.
        if (!level.m_6425_(feet).m_76178_() || !level.m_6425_(head).m_76178_() || !level.m_6425_(floor).m_76178_()) {
            return false;
        }
        // The feet and head need empty collision shapes and the floor a non-empty one. Note the
        // reversed test on the floor.
        if (!level.m_8055_(feet).m_60812_(level, feet).m_83281_() || !level.m_8055_(head).m_60812_(level, head).m_83281_() || level.m_8055_(floor).m_60812_(level, floor).m_83281_()) {
            return false;
        }
        AABB movedBox = player.m_20191_().m_82383_(destination.m_82546_(player.m_20182_()));
        return level.m_45756_(player, movedBox);
    }

    private static Vec3 rotateHorizontal(Vec3 vec, double degrees) {
        double radians = Math.toRadians(degrees);
        double cos = Math.cos(radians);
        double sin = Math.sin(radians);
        // This rotates about the vertical axis and drops any y component. The result is
        // renormalised so distances multiply cleanly.
        return new Vec3(vec.f_82479_ * cos - vec.f_82481_ * sin, 0.0D, vec.f_82479_ * sin + vec.f_82481_ * cos).m_82541_();
    }

}
