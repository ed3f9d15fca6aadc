package com.sysalix.voidscythe.item;

import java.util.ArrayList;
import java.util.Comparator;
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
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

@Mod.EventBusSubscriber(modid = "voidscythe", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class LegendaryAbilities {
    private static final DustParticleOptions DARK_RED_DUST = new DustParticleOptions(new Vector3f(0.32F, 0.00F, 0.00F), 1.4F);

    private static final DustParticleOptions BLACK_DUST = new DustParticleOptions(new Vector3f(0.02F, 0.00F, 0.05F), 1.25F);

    private static final DustParticleOptions GATE_GOLD_DUST = new DustParticleOptions(new Vector3f(1.00F, 0.78F, 0.00F), 1.25F);

    private static final DustParticleOptions BLUE_FLAME_DUST = new DustParticleOptions(new Vector3f(0.00F, 0.52F, 1.00F), 1.45F);

    private static final Random RANDOM = new Random();

    private static final List<GateProjectile> GATE_PROJECTILES = new ArrayList<>();

    private static final class GateBarrage {
        private final ResourceKey<Level> dimension;

        private final UUID ownerId;

        private final boolean dome;

        private final int lifetime;

        private int age;

        private GateBarrage(ResourceKey<Level> dimension, UUID ownerId, boolean dome, int lifetime) {
            this.dimension = dimension;
            this.ownerId = ownerId;
            this.dome = dome;
            this.lifetime = lifetime;
        }

        private static GateBarrage barrage(ResourceKey<Level> dimension, UUID ownerId) {
            return new GateBarrage(dimension, ownerId, false, 72);
        }

        private static GateBarrage dome(ResourceKey<Level> dimension, UUID ownerId) {
            return new GateBarrage(dimension, ownerId, true, 96);
        }

        // Returns true once the effect is finished and should be removed.
        private boolean tick(MinecraftServer server) {
            // Resolves the stored dimension key each tick; if that level is no longer loaded the
            // effect ends at once instead of waiting out its lifetime.
            ServerLevel level = server.m_129880_(this.dimension);
            if (level == null) {
                return true;
            }
            // The owner is looked up by UUID every tick rather than held as a reference, so a
            // player who logs out, changes dimension or becomes another entity ends the effect.
            Entity entity = level.m_8791_(this.ownerId);
            if (!(entity instanceof ServerPlayer owner)) {
                return true;
            }
            if (!owner.m_6084_()) {
                return true;
            }
            if (this.dome) {
                tickDome(level, owner);
            } else {
                tickBarrage(level, owner);
            }
            // Age is bumped after drawing, so the first tick runs at age 0 and hits every modulo
            // schedule; the effect runs lifetime + 1 ticks, e.g. 73 for a barrage.
            this.age++;
            return (this.age > this.lifetime);
        }

        private void tickBarrage(ServerLevel level, ServerPlayer owner) {
            Vec3 eye = owner.m_146892_();
            Vec3 forward = owner.m_20252_(1.0F).m_82541_();
            // Right and up form a camera-relative basis from the look vector, so portals stay
            // behind and above the player however they turn.
            Vec3 right = LegendaryAbilities.stableRight(forward);
            Vec3 up = right.m_82537_(forward).m_82541_();
            Vec3 target = LegendaryAbilities.findAimPoint(level, owner, 55.0D);
            // Three projectiles every third tick: with lifetime 72 that is 25 volleys, or 75
            // projectiles in all.
            if (this.age % 3 == 0)
                for (int i = 0; i < 3; i++) {
                    double side = (LegendaryAbilities.RANDOM.nextDouble() - 0.5D) * 15.0D;
                    double height = 1.5D + LegendaryAbilities.RANDOM.nextDouble() * 8.0D;
                    // Back is always negative, 1.5 to 4 blocks behind the eye, so portals open
                    // behind the player and fire past them toward the aim point.
                    double back = -1.5D - LegendaryAbilities.RANDOM.nextDouble() * 2.5D;
                    Vec3 portal = eye.m_82549_(forward.m_82490_(back)).m_82549_(right.m_82490_(side)).m_82549_(up.m_82490_(height));
                    // Jitter is added to the target, not the velocity, so shots spread up to ±1.25
                    // blocks sideways and ±0.85 vertically around the aim point.
                    Vec3 noisyTarget = target.m_82520_((LegendaryAbilities.RANDOM.nextDouble() - 0.5D) * 2.5D, (LegendaryAbilities.RANDOM
                            .nextDouble() - 0.5D) * 1.7D, (LegendaryAbilities.RANDOM.nextDouble() - 0.5D) * 2.5D);
                    // Speed is picked before the portal is drawn; the portal gets the unit
                    // direction only, so its look is the same whatever the speed.
                    Vec3 velocity = noisyTarget.m_82546_(portal).m_82541_().m_82490_(1.75D + LegendaryAbilities.RANDOM.nextDouble() * 0.35D);
                    LegendaryAbilities.spawnGatePortal(level, portal, velocity.m_82541_(), 0.75D + LegendaryAbilities.RANDOM.nextDouble() * 0.35D);
                    LegendaryAbilities.GATE_PROJECTILES.add(new LegendaryAbilities.GateProjectile(level.m_46472_(), owner.m_20148_(), portal, velocity, 65, 14.0F, 1.1D, false));
                }
            // Sound every 18 ticks gives four or five cues across a barrage instead of one per
            // volley.
            if (this.age % 18 == 0)
                level.m_5594_(null, owner.m_20183_(), SoundEvents.f_11821_, SoundSource.PLAYERS, 1.0F, 1.6F);
        }

        private void tickDome(ServerLevel level, ServerPlayer owner) {
            // With no target the dome still runs, drawn over the aim point at most 42 blocks out,
            // and fires one straight-down shot every 8 ticks from 6 blocks above it.
            List<LivingEntity> targets = findDomeTargets(level, owner);
            if (targets.isEmpty()) {
                Vec3 fallbackTarget = LegendaryAbilities.findAimPoint(level, owner, 42.0D);
                Vec3 portal = fallbackTarget.m_82520_(0.0D, 6.0D, 0.0D);
                drawGateDome(level, fallbackTarget.m_82520_(0.0D, 2.2D, 0.0D), 3.5D);
                if (this.age % 8 == 0) {
                    Vec3 toward = fallbackTarget.m_82546_(portal).m_82541_();
                    LegendaryAbilities.spawnGatePortal(level, portal, toward, 0.9D);
                    LegendaryAbilities.GATE_PROJECTILES.add(new LegendaryAbilities.GateProjectile(level.m_46472_(), owner.m_20148_(), portal, toward.m_82490_(1.9D), 70, 16.0F, 1.2D, false));
                }
                return;
            }
            for (int targetIndex = 0; targetIndex < targets.size(); targetIndex++) {
                LivingEntity target = targets.get(targetIndex);
                Vec3 targetCenter = target.m_20182_().m_82520_(0.0D, target.m_20206_() * 0.55D, 0.0D);
                // The dome sits one target height plus 2.2 blocks above the target's mid-body, so
                // taller mobs get a higher dome.
                Vec3 domeCenter = targetCenter.m_82520_(0.0D, target.m_20206_() + 2.2D, 0.0D);
                // Radius grows with target width but the bonus is capped at 1.2, so the dome
                // radius stays between 2.8 and 4.0.
                drawGateDome(level, domeCenter, 2.8D + Math.min(1.2D, target.m_20205_()));
                // Each target index fires on its own tick within the 8-tick cycle; with at most
                // five targets the shots are staggered and never all fire on one tick.
                if (this.age % 8 == targetIndex % 8) {
                    // The angle turns with age and is offset per target by 0.55π, so successive
                    // portals circle the dome and neighbouring targets' portals do not line up.
                    double angle = this.age * 0.18D + targetIndex * 3.141592653589793D * 0.55D;
                    Vec3 portal = domeCenter.m_82520_(Math.cos(angle) * 2.5D, 0.9D, Math.sin(angle) * 2.5D);
                    Vec3 toward = targetCenter.m_82546_(portal).m_82541_();
                    LegendaryAbilities.spawnGatePortal(level, portal, toward, 0.75D);
                    LegendaryAbilities.GATE_PROJECTILES.add(new LegendaryAbilities.GateProjectile(level.m_46472_(), owner.m_20148_(), portal, toward.m_82490_(2.0D), 65, 18.0F, 1.15D, false));
                }
            }
            if (this.age % 24 == 0)
                level.m_5594_(null, owner.m_20183_(), SoundEvents.f_12558_, SoundSource.PLAYERS, 1.0F, 1.75F);
        }

        private static List<LivingEntity> findDomeTargets(ServerLevel level, ServerPlayer owner) {
            // Players count as dome targets only when the server has PvP on; the owner is always
            // excluded.
            boolean pvp = level.m_7654_().m_129799_();
            AABB area = owner.m_20191_().m_82377_(28.0D, 14.0D, 28.0D);
            List<LivingEntity> targets = new ArrayList<>();
            for (LivingEntity entity : level.m_6443_(LivingEntity.class, area, LivingEntity::m_6084_)) {
                if (entity == owner)
                    continue;
                if (entity instanceof Player && !pvp)
                    continue;
                targets.add(entity);
            }
            // Nearest first by squared distance, then cut to five so the cost per tick is bounded
            // in crowds.
            targets.sort(Comparator.comparingDouble(owner::m_20280_));
            if (targets.size() > 5)
                return new ArrayList<>(targets.subList(0, 5));
            return targets;
        }

        private void drawGateDome(ServerLevel level, Vec3 center, double baseRadius) {
            // Draws only on even ages, halving the particle count; the per-point parity test below
            // halves it again.
            if (this.age % 2 != 0)
                return;
            int rings = 5;
            int points = 32;
            for (int ring = 0; ring < rings; ring++) {
                // Ring fraction runs 0 to 1 over the five rings; y climbs to one radius and the
                // ring radius shrinks by cosine, giving a hemisphere; e.g. ring 2 sits at half
                // height with radius base·cos(π/4) ≈ 0.71·base.
                double heightProgress = ring / (rings - 1.0D);
                double y = center.f_82480_ + heightProgress * baseRadius;
                // The 0.25 floor keeps the top ring (cos 90° = 0) a visible small circle instead
                // of a single point.
                double radius = Math.max(0.25D, baseRadius * Math.cos(heightProgress * 3.141592653589793D * 0.5D));
                double spin = this.age * 0.04D + ring * 0.35D;
                for (int i = 0; i < points; i++) {
                    // Which half of the points shows flips with age and ring, so the dots appear
                    // to shimmer.
                    if ((i + this.age + ring) % 2 == 0) {
                        double angle = i * 3.141592653589793D * 2.0D / points + spin;
                        Vec3 pos = new Vec3(center.f_82479_ + Math.cos(angle) * radius, y, center.f_82481_ + Math.sin(angle) * radius);
                        // Count 0 makes the last four values a direction and speed; zero offsets
                        // leave each dust where it spawns.
                        level.m_8767_(LegendaryAbilities.GATE_GOLD_DUST, pos.f_82479_, pos.f_82480_, pos.f_82481_, 0, 0.0D, 0.0D, 0.0D, 1.0D);
                    }
                }
            }
        }
    }

    private static void drawCrossScaffoldSlash(ServerLevel level, Vec3 start, Vec3 forward, double length, double width, boolean dark) {
        Vec3 right = stableRight(forward);
        Vec3 up = right.m_82537_(forward).m_82541_();
        DustParticleOptions primary = dark ? BLACK_DUST : BLUE_FLAME_DUST;
        DustParticleOptions accent = dark ? DARK_RED_DUST : new DustParticleOptions(new Vector3f(0.85F, 0.95F, 1.0F), 1.05F);
        for (int i = 0; i < 42; i++) {
            // t runs 0..1 over 42 points; the sine arc peaks mid-slash and the sideways term
            // sweeps from -2.1·width to +2.1·width, making a diagonal arc.
            double t = i / 41.0D;
            double arc = Math.sin(t * Math.PI);
            Vec3 center = start.m_82549_(forward.m_82490_(length * t));
            Vec3 pos = center.m_82549_(right.m_82490_((t - 0.5D) * width * 4.2D))
                    .m_82549_(up.m_82490_(arc * width * 1.8D));
            level.m_8767_(((i % 4) == 0) ? accent : primary, pos.f_82479_, pos.f_82480_, pos.f_82481_, 1, 0.03D, 0.03D, 0.03D, 0.0D);
        }
    }

    private static void drawVerticalGetsugaSlash(ServerLevel level, Vec3 start, Vec3 forward, double radius, boolean dark) {
        DustParticleOptions primary = dark ? BLACK_DUST : new DustParticleOptions(new Vector3f(0.00F, 0.42F, 1.00F), 1.35F);
        DustParticleOptions accent = dark ? DARK_RED_DUST : new DustParticleOptions(new Vector3f(0.65F, 0.88F, 1.00F), 1.0F);
        drawVerticalGetsugaSlash(level, start, forward, radius, dark, primary, accent);
    }

    private static void drawVerticalGetsugaSlash(ServerLevel level, Vec3 start, Vec3 forward, GetsugaProfile profile) {
        drawVerticalGetsugaSlash(level, start, forward, profile.radius, profile.dark, profile.primary, profile.accent);
    }

    private static void drawVerticalGetsugaSlash(ServerLevel level, Vec3 start, Vec3 forward, double radius, boolean dark, DustParticleOptions primary, DustParticleOptions accent) {
        drawRolledGetsugaSlash(level, start, forward, radius, dark, primary, accent, 0.0D, 1.0D);
    }

    private static void drawRolledGetsugaSlash(ServerLevel level, Vec3 start, Vec3 forward, GetsugaProfile profile, double rollRadians, double scale) {
        drawRolledGetsugaSlash(level, start, forward, profile.radius, profile.dark, profile.primary, profile.accent, rollRadians, scale);
    }

    private static void drawRolledGetsugaSlash(ServerLevel level, Vec3 start, Vec3 forward, double radius, boolean dark, DustParticleOptions primary, DustParticleOptions accent, double rollRadians, double scale) {
        Vec3 right = stableRight(forward);
        Vec3 up = right.m_82537_(forward).m_82541_();
        // Rolls the basis around the forward axis; roll 0 leaves right and up unchanged, which is
        // the upright Getsuga.
        Vec3 rolledRight = right.m_82490_(Math.cos(rollRadians)).m_82549_(up.m_82490_(Math.sin(rollRadians))).m_82541_();
        Vec3 rolledUp = up.m_82490_(Math.cos(rollRadians)).m_82546_(right.m_82490_(Math.sin(rollRadians))).m_82541_();
        // The slash is 7.2 radii tall and 1.25 radii wide, e.g. radius 3 at scale 1 gives 21.6 by
        // 3.75 blocks.
        double height = radius * 7.2D * scale;
        double width = radius * 1.25D * scale;
        int points = 72;
        for (int layer = 0; layer < 3; layer++) {
            // Each of the three layers trails 0.22 radii further back and is 14% narrower, giving
            // depth behind the leading edge.
            double layerForward = -layer * radius * 0.22D;
            double layerWidth = width * (1.0D - layer * 0.14D);
            for (int i = 0; i < points; i++) {
                double t = i / (points - 1.0D);
                double vertical = (t - 0.5D) * height;
                double bend = Math.sin((t - 0.5D) * Math.PI) * layerWidth * 0.42D;
                double lean = (t - 0.5D) * layerWidth * 0.55D;
                Vec3 pos = start.m_82549_(forward.m_82490_(layerForward))
                        .m_82549_(rolledRight.m_82490_(bend + lean))
                        .m_82549_(rolledUp.m_82490_(vertical));
                // Every drawn point also breaks blocks; a radius of 3 or more counts as heavy and
                // adds the six face neighbours.
                vaporizeGetsugaParticleBlock(level, pos, (radius >= 3.0D));
                level.m_8767_(((i + layer) % 5 == 0) ? accent : primary, pos.f_82479_, pos.f_82480_, pos.f_82481_, dark ? 2 : 1, 0.06D, 0.08D, 0.06D, 0.0D);
                if (i % 5 == 0)
                    level.m_8767_(dark ? ParticleTypes.f_123762_ : ParticleTypes.f_123796_, pos.f_82479_, pos.f_82480_, pos.f_82481_, 1, 0.05D, 0.05D, 0.05D, 0.012D);
            }
        }
    }

    private static void vaporizeGetsugaParticleBlock(ServerLevel level, Vec3 point, boolean heavy) {
        BlockPos base = BlockPos.m_274446_(point);
        tryVaporizeBreakable(level, base);
        if (!heavy)
            return;
        tryVaporizeBreakable(level, base.m_7494_());
        tryVaporizeBreakable(level, base.m_7495_());
        tryVaporizeBreakable(level, base.m_122029_());
        tryVaporizeBreakable(level, base.m_122024_());
        tryVaporizeBreakable(level, base.m_122012_());
        tryVaporizeBreakable(level, base.m_122019_());
    }

    /**
     * Tuning for one slash variant; the shorter constructor sets impact damage and radius to 0,
     * and only maximumOutput gives them non-zero values.
     */
    private static final class GetsugaProfile {
        private final DustParticleOptions primary;

        private final DustParticleOptions accent;

        private final float damage;

        private final double speed;

        private final double radius;

        private final int maxAge;

        private final double knockback;

        private final boolean dark;

        private final boolean moon;

        private final boolean lightning;

        private final boolean explosive;

        private final float impactDamage;

        private final double impactRadius;

        private GetsugaProfile(DustParticleOptions primary, DustParticleOptions accent, float damage, double speed, double radius, int maxAge, double knockback, boolean dark, boolean moon, boolean lightning, boolean explosive) {
            this(primary, accent, damage, speed, radius, maxAge, knockback, dark, moon, lightning, explosive, 0.0F, 0.0D);
        }

        private GetsugaProfile(DustParticleOptions primary, DustParticleOptions accent, float damage, double speed, double radius, int maxAge, double knockback, boolean dark, boolean moon, boolean lightning, boolean explosive, float impactDamage, double impactRadius) {
            this.primary = primary;
            this.accent = accent;
            this.damage = damage;
            this.speed = speed;
            this.radius = radius;
            this.maxAge = maxAge;
            this.knockback = knockback;
            this.dark = dark;
            this.moon = moon;
            this.lightning = lightning;
            this.explosive = explosive;
            this.impactDamage = impactDamage;
            this.impactRadius = impactRadius;
        }

        private static GetsugaProfile lunarBlue() {
            return new GetsugaProfile(new DustParticleOptions(new Vector3f(0.08F, 0.45F, 1.00F), 1.55F), new DustParticleOptions(new Vector3f(0.72F, 0.90F, 1.00F), 1.05F), 32.0F, 0.72D, 2.20D, 82, 0.90D, false, true, false, true);
        }

        private static GetsugaProfile invertedBlue() {
            return new GetsugaProfile(new DustParticleOptions(new Vector3f(0.00F, 0.35F, 1.00F), 1.75F), new DustParticleOptions(new Vector3f(0.35F, 0.75F, 1.00F), 1.20F), 38.0F, 0.68D, 2.45D, 92, 1.00D, false, false, false, true);
        }

        private static GetsugaProfile tensaBlackRed() {
            return new GetsugaProfile(LegendaryAbilities.BLACK_DUST, LegendaryAbilities.DARK_RED_DUST, 54.0F, 0.82D, 3.00D, 112, 1.35D, true, false, true, true);
        }

        private static GetsugaProfile maximumOutput() {
            return new GetsugaProfile(LegendaryAbilities.BLACK_DUST, LegendaryAbilities.DARK_RED_DUST, 150.0F, 1.85D, 5.80D, 62, 2.35D, true, false, true, true, 125.0F, 11.0D);
        }

        private static GetsugaProfile crossTwo() {
            return new GetsugaProfile(new DustParticleOptions(new Vector3f(1.00F, 0.18F, 0.78F), 1.45F), new DustParticleOptions(new Vector3f(1.00F, 0.72F, 0.96F), 1.15F), 36.0F, 1.00D, 2.15D, 72, 0.85D, false, false, false, true);
        }

        private static GetsugaProfile crossThree() {
            return new GetsugaProfile(new DustParticleOptions(new Vector3f(1.00F, 0.05F, 0.62F), 1.65F), new DustParticleOptions(new Vector3f(1.00F, 0.55F, 0.95F), 1.35F), 52.0F, 1.05D, 3.00D, 86, 1.15D, false, false, true, true);
        }
    }
}
