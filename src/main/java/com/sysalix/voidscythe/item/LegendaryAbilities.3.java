package com.sysalix.voidscythe.item;
import com.sysalix.voidscythe.registry.ModSounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

/**
 * Abilities keep their own state in static lists rather than on the item, so every effect is
 * shared by all levels and players on this server.
 */
@Mod.EventBusSubscriber(modid = "voidscythe", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class LegendaryAbilities {
    private static final DustParticleOptions PURPLE_DUST = new DustParticleOptions(new Vector3f(0.43F, 0.0F, 0.86F), 1.45F);
    private static final DustParticleOptions BLACK_DUST = new DustParticleOptions(new Vector3f(0.02F, 0.0F, 0.05F), 1.25F);
    private static final DustParticleOptions BLUE_FLAME_DUST = new DustParticleOptions(new Vector3f(0.0F, 0.52F, 1.0F), 1.45F);
    private static final DustParticleOptions DARK_GRAY_DUST = new DustParticleOptions(new Vector3f(0.12F, 0.12F, 0.14F), 1.15F);
    private static final DustParticleOptions ECLIPSE_GOLD_DUST = new DustParticleOptions(new Vector3f(0.86F, 0.58F, 0.08F), 1.18F);

    /**
     * Entries store the dimension key and the wielder's UUID, not live level or entity references,
     * so a pending effect can outlast the wielder being unloaded.
     */
    private static final List<BlueFlameBurningGround> BLUE_FLAME_GROUNDS = new ArrayList<>();
    private static final List<AzureRain> AZURE_RAINS = new ArrayList<>();
    private static final List<BlueHell> BLUE_HELLS = new ArrayList<>();
    private static final List<AtomicCharge> ATOMIC_CHARGES = new ArrayList<>();
    private static final List<GoldenAtomicCharge> GOLDEN_ATOMIC_CHARGES = new ArrayList<>();
    private static final List<AtomicSpecialSequence> ATOMIC_SPECIALS = new ArrayList<>();
    private static final List<EclipseBarrage> ECLIPSE_BARRAGES = new ArrayList<>();
    private static final List<TotalitySever> TOTALITY_SEVERS = new ArrayList<>();

    /**
     * Always returns true; the rain is only queued here and lands on the aim point found within 46
     * blocks.
     */
    public static boolean startAzureRain(ServerLevel level, ServerPlayer wielder, int stage) {
        Vec3 center = findAimPoint(level, wielder, 46.0D);
        AZURE_RAINS.add(new AzureRain(level.m_46472_(), wielder.m_20148_(), center, stage));
        level.m_5594_(null, wielder.m_20183_(), SoundEvents.f_11739_, SoundSource.PLAYERS, 1.3F, 1.6F);
        return true;
    }

    /**
     * Radius grows 2.6 per stage: stage 0 gives 13, stage 5 gives 26. The box is only 4 blocks
     * tall, so targets far above or below are missed even inside the radius.
     */
    public static boolean fireHellfireEruption(ServerLevel level, ServerPlayer wielder, int stage) {
        Vec3 center = wielder.m_20182_().m_82520_(0.0D, 0.2D, 0.0D);
        double radius = 13.0D + stage * 2.6D;
        DamageSource source = level.m_269111_().m_269075_(wielder);
        // The PvP flag is read once and passed to every target check so the whole blast uses one
        // answer.
        boolean pvp = level.m_7654_().m_129799_();

        for (LivingEntity target : level.m_6443_(LivingEntity.class, new AABB(center, center).m_82377_(radius, 4.0D, radius), LivingEntity::m_6084_)) {
            if (!canDamageWielderTarget(wielder, target, pvp)) {
                continue;
            }
            // Distance is clamped to at least 1 so a target standing on the center gets the same
            // damage as one at 1 block.
            double distance = Math.max(1.0D, target.m_20182_().m_82554_(center));
            // Falls off 2.2 per block and never drops below 28: stage 0 at 10 blocks gives 86 - 22
            // = 64, and at 30 blocks the floor of 28 applies.
            float damage = (float) Math.max(28.0D, 86.0D + stage * 12.0D - distance * 2.2D);
            // Pushes outward at 1.2 and adds a fixed upward 1.0, so targets are always lifted even
            // when pushed sideways.
            Vec3 launch = target.m_20182_().m_82546_(center).m_82541_().m_82490_(1.2D).m_82520_(0.0D, 1.0D, 0.0D);
            target.m_6469_(source, boostDamage(damage));
            target.m_20254_(15 + stage * 3);
            target.m_20256_(target.m_20184_().m_82549_(launch));
            // Set after the velocity change so the new motion is sent to clients.
            target.f_19864_ = true;
        }

        for (int ring = 0; ring < 8 + stage; ring++) {
            // Rings spread evenly from 1.2 out toward the blast radius; ring count and divisor
            // both use 8 + stage, so the last ring stays just inside radius + 1.2.
            double ringRadius = 1.2D + ring * radius / (8.0D + stage);
            int points = 44 + stage * 10;
            for (int i = 0; i < points; i++) {
                double angle = (Math.PI * 2.0D * i) / points;
                Vec3 point = center.m_82520_(Math.cos(angle) * ringRadius, 0.1D + ring * 0.1D, Math.sin(angle) * ringRadius);
                level.m_8767_(ParticleTypes.f_123745_, point.f_82479_, point.f_82480_, point.f_82481_, 2, 0.18D, 0.34D, 0.18D, 0.08D);
                if (i % 2 == 0) {
                    level.m_8767_(BLUE_FLAME_DUST, point.f_82479_, point.f_82480_, point.f_82481_, 1, 0.08D, 0.08D, 0.08D, 0.0D);
                }
            }
        }

        // The burning ground covers only 55% of the blast radius and lasts 120.
        startBlueFlameBurningGround(level, wielder, center, 120, radius * 0.55D, 8.0F + stage * 1.5F);
        level.m_8767_(ParticleTypes.f_123812_, center.f_82479_, center.f_82480_ + 0.5D, center.f_82481_, stage >= 5 ? 2 : 1, 0.0D, 0.0D, 0.0D, 0.0D);
        level.m_5594_(null, wielder.m_20183_(), SoundEvents.f_11913_, SoundSource.PLAYERS, 1.8F, 0.7F);
        return true;
    }

    public static boolean startBlueHell(ServerLevel level, ServerPlayer wielder, int stage) {
        // Stage is raised to at least 4, so a low-stage call still starts a stage-4 effect.
        BLUE_HELLS.add(new BlueHell(level.m_46472_(), wielder.m_20148_(), Math.max(stage, 4)));
        level.m_5594_(null, wielder.m_20183_(), SoundEvents.f_12563_, SoundSource.PLAYERS, 1.7F, 0.55F);
        return true;
    }

    public static void startBlueFlameBurningGround(ServerLevel level, ServerPlayer wielder, Vec3 center, int lifetime, double radius, float damage) {
        BLUE_FLAME_GROUNDS.add(new BlueFlameBurningGround(level.m_46472_(), wielder.m_20148_(), center, lifetime, radius, damage));
    }

    public static boolean startIAmAtomic(ServerLevel level, ServerPlayer wielder) {
        // One normal atomic charge per wielder, and none while a special atomic sequence runs; a
        // refused start returns false without sound or announcement.
        if (isChargingAtomic(wielder) || isChargingAtomicSpecial(wielder)) {
            return false;
        }
        announceAbility(wielder, "I Am Atomic", ChatFormatting.LIGHT_PURPLE);
        ATOMIC_CHARGES.add(new AtomicCharge(level.m_46472_(), wielder.m_20148_()));
        level.m_5594_(null, wielder.m_20183_(), ModSounds.I_AM_ATOMIC.get(), SoundSource.PLAYERS, 4.0F, 1.0F);
        return true;
    }

    public static boolean startGoldenIAmAtomic(ServerLevel level, ServerPlayer wielder) {
        // The golden charge is checked on its own list, so a normal and a golden charge can run at
        // the same time for one wielder.
        if (isChargingGoldenAtomic(wielder) || isChargingAtomicSpecial(wielder)) {
            return false;
        }
        announceAbility(wielder, "I Am Atomic", ChatFormatting.GOLD);
        GOLDEN_ATOMIC_CHARGES.add(new GoldenAtomicCharge(level.m_46472_(), wielder.m_20148_()));
        level.m_5594_(null, wielder.m_20183_(), ModSounds.I_AM_ATOMIC.get(), SoundSource.PLAYERS, 4.0F, 1.0F);
        return true;
    }

    public static boolean startAllRangeAtomic(ServerLevel level, ServerPlayer wielder, boolean golden) {
        // Special sequences need the wielder free of every atomic state, normal, golden and
        // special alike.
        if (isChargingAtomic(wielder) || isChargingGoldenAtomic(wielder) || isChargingAtomicSpecial(wielder)) {
            return false;
        }
        announceAbility(wielder, "I Am The All Range Atomic", golden ? ChatFormatting.GOLD : ChatFormatting.LIGHT_PURPLE);
        ATOMIC_SPECIALS.add(new AtomicSpecialSequence(level.m_46472_(), wielder.m_20148_(), AtomicSpecialType.ALL_RANGE, golden));
        level.m_5594_(null, wielder.m_20183_(), ModSounds.I_AM_THE_ALL_RANGE_ATOMIC.get(), SoundSource.PLAYERS, 1.5F, golden ? 1.08F : 1.0F);
        return true;
    }

    public static boolean startAtomicFakeout(ServerLevel level, ServerPlayer wielder, boolean golden) {
        if (isChargingAtomic(wielder) || isChargingGoldenAtomic(wielder) || isChargingAtomicSpecial(wielder)) {
            return false;
        }
        announceAbility(wielder, "I Am Atomic (Fakeout)", golden ? ChatFormatting.GOLD : ChatFormatting.LIGHT_PURPLE);
        ATOMIC_SPECIALS.add(new AtomicSpecialSequence(level.m_46472_(), wielder.m_20148_(), AtomicSpecialType.FAKEOUT, golden));
        level.m_5594_(null, wielder.m_20183_(), ModSounds.I_AM_ATOMIC_FAKEOUT.get(), SoundSource.PLAYERS, 1.45F, golden ? 1.08F : 1.0F);
        return true;
    }

    public static boolean fireEventHorizonSlash(ServerLevel level, ServerPlayer wielder) {
        announceAbility(wielder, "First Form: Event Horizon Slash", ChatFormatting.DARK_PURPLE);
        Vec3 eye = wielder.m_146892_();
        Vec3 forward = wielder.m_20252_(1.0F).m_82541_();
        // Right and up form a frame around the look direction; the hit test below measures targets
        // along these axes, not the world axes.
        Vec3 right = stableRight(forward);
        Vec3 up = right.m_82537_(forward).m_82541_();
        DamageSource source = level.m_269111_().m_269075_(wielder);
        boolean pvp = level.m_7654_().m_129799_();

        // The box only pre-filters; the exact hit test is the slab check below.
        for (LivingEntity entity : level.m_6443_(LivingEntity.class, new AABB(eye, eye.m_82549_(forward.m_82490_(18.0D))).m_82400_(3.5D), LivingEntity::m_6084_)) {
            if (!canDamageWielderTarget(wielder, entity, pvp)) {
                continue;
            }
            // Measured from the eye to the target's mid-height, so tall mobs are judged by their
            // center.
            Vec3 target = entity.m_20182_().m_82520_(0.0D, entity.m_20206_() * 0.5D, 0.0D).m_82546_(eye);
            double along = target.m_82526_(forward);
            double side = Math.abs(target.m_82526_(right));
            double height = Math.abs(target.m_82526_(up));
            // Hits a slab 18 long, 2.7 to each side and 3 up or down from the look line.
            if (!(along >= 0.0D && along <= 18.0D && side <= 2.7D && height <= 3.0D)) {
                continue;
            }
            // Pulls targets toward the wielder instead of pushing them away.
            Vec3 pull = wielder.m_20182_().m_82520_(0.0D, 0.5D, 0.0D).m_82546_(entity.m_20182_()).m_82541_().m_82490_(0.75D);
            entity.m_20256_(entity.m_20184_().m_82549_(pull).m_82520_(0.0D, 0.08D, 0.0D));
            entity.m_6469_(source, boostDamage(28.0F));
            entity.f_19864_ = true;
        }

        for (double distance = 1.2D; distance <= 18.0D; distance += 0.55D) {
            double arc = Math.sin(distance * 0.42D) * 2.4D;
            double lift = Math.cos(distance * 0.32D) * 0.65D;
            Vec3 pos = eye.m_82549_(forward.m_82490_(distance)).m_82549_(right.m_82490_(arc)).m_82549_(up.m_82490_(lift - 0.35D));
            level.m_8767_(distance % 2.0D < 1.0D ? BLACK_DUST : PURPLE_DUST, pos.f_82479_, pos.f_82480_, pos.f_82481_, 2, 0.05D, 0.04D, 0.05D, 0.0D);
            // The step is 0.55, so this only matches now and then, giving a sparse scatter of gold
            // particles.
            if ((int)(distance * 10.0D) % 6 == 0) {
                Vec3 inward = eye.m_82549_(forward.m_82490_(distance)).m_82546_(pos).m_82541_().m_82490_(0.18D);
                // A count of 0 makes the offsets act as a motion vector, so these particles drift
                // toward the slash line.
                level.m_8767_(ECLIPSE_GOLD_DUST, pos.f_82479_, pos.f_82480_, pos.f_82481_, 0, inward.f_82479_, inward.f_82480_, inward.f_82481_, 1.0D);
            }
        }
        Vec3 collapse = eye.m_82549_(forward.m_82490_(9.0D));
        level.m_8767_(ParticleTypes.f_123789_, collapse.f_82479_, collapse.f_82480_, collapse.f_82481_, 34, 2.4D, 1.2D, 2.4D, 0.12D);
        level.m_5594_(null, wielder.m_20183_(), SoundEvents.f_12317_, SoundSource.PLAYERS, 1.2F, 0.55F);
        level.m_5594_(null, wielder.m_20183_(), SoundEvents.f_11852_, SoundSource.PLAYERS, 0.55F, 0.65F);
        return true;
    }

    public static boolean fireSolarDevourer(ServerLevel level, ServerPlayer wielder) {
        announceAbility(wielder, "Second Form: Solar Devourer", ChatFormatting.GOLD);
        Vec3 eye = wielder.m_146892_();
        Vec3 forward = wielder.m_20252_(1.0F).m_82541_();
        Vec3 right = stableRight(forward);
        Vec3 up = right.m_82537_(forward).m_82541_();
        DamageSource source = level.m_269111_().m_269075_(wielder);
        boolean pvp = level.m_7654_().m_129799_();

        for (LivingEntity entity : level.m_6443_(LivingEntity.class, new AABB(eye, eye.m_82549_(forward.m_82490_(11.0D))).m_82400_(7.0D), LivingEntity::m_6084_)) {
            if (!canDamageWielderTarget(wielder, entity, pvp)) {
                continue;
            }
            Vec3 target = entity.m_20182_().m_82520_(0.0D, entity.m_20206_() * 0.55D, 0.0D).m_82546_(eye);
            double along = target.m_82526_(forward);
            // Targets behind the eye or beyond 11 blocks are skipped before the cone test.
            if (along <= 0.0D || along > 11.0D) {
                continue;
            }
            double side = Math.abs(target.m_82526_(right));
            double height = Math.abs(target.m_82526_(up));
            // The cone widens with distance: 1.2 at the eye, 6.7 at 10 blocks.
            double cone = 1.2D + along * 0.55D;
            if (!(side <= cone && height <= cone)) {
                continue;
            }
            entity.m_6469_(source, boostDamage(20.0F));
            entity.m_7292_(new MobEffectInstance(MobEffects.f_19610_, 60, 0, false, true, true));
            entity.m_7292_(new MobEffectInstance(MobEffects.f_216964_, 60, 0, false, true, true));
            entity.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 70, 1, false, true, true));
        }

        Vec3 center = wielder.m_20182_().m_82520_(0.0D, 1.1D, 0.0D);
        for (int ring = 0; ring < 5; ring++) {
            double radius = 1.0D + ring * 0.65D;
            for (int i = 0; i < 32; i += 2) {
                double angle = (Math.PI * 2.0D * i) / 32.0D + ring * 0.42D;
                Vec3 pos = center.m_82520_(Math.cos(angle) * radius, 0.2D + Math.sin(angle * 2.0D) * 0.45D, Math.sin(angle) * radius);
                Vec3 pull = center.m_82546_(pos).m_82541_().m_82490_(0.12D);
                // Count 0 with these offsets sends each particle inward toward the center; only
                // the outer ring is gold.
                level.m_8767_(ring == 4 ? ECLIPSE_GOLD_DUST : DARK_GRAY_DUST, pos.f_82479_, pos.f_82480_, pos.f_82481_, 0, pull.f_82479_, pull.f_82480_, pull.f_82481_, 1.0D);
            }
        }
        for (double distance = 1.0D; distance <= 11.0D; distance += 0.9D) {
            Vec3 pos = eye.m_82549_(forward.m_82490_(distance)).m_82520_(0.0D, distance * 0.08D, 0.0D);
            level.m_8767_(PURPLE_DUST, pos.f_82479_, pos.f_82480_, pos.f_82481_, 4, distance * 0.08D, 0.25D, distance * 0.08D, 0.02D);
        }
        level.m_5594_(null, wielder.m_20183_(), SoundEvents.f_11738_, SoundSource.PLAYERS, 0.85F, 0.55F);
        level.m_5594_(null, wielder.m_20183_(), SoundEvents.f_12317_, SoundSource.PLAYERS, 1.0F, 0.8F);
        return true;
    }

    public static boolean startCrescentRiftBarrage(ServerLevel level, ServerPlayer wielder) {
        announceAbility(wielder, "Third Form: Crescent Rift Barrage", ChatFormatting.DARK_PURPLE);
        Vec3 center = findAimPoint(level, wielder, 24.0D);
        ECLIPSE_BARRAGES.add(new EclipseBarrage(level.m_46472_(), wielder.m_20148_(), center));
        level.m_6263_(null, center.f_82479_, center.f_82480_, center.f_82481_, SoundEvents.f_11859_, SoundSource.PLAYERS, 0.9F, 0.7F);
        return true;
    }

    public static boolean fireUmbraPulse(ServerLevel level, ServerPlayer wielder) {
        announceAbility(wielder, "Fourth Form: Umbra Pulse", ChatFormatting.DARK_GRAY);
        Vec3 center = wielder.m_20182_().m_82520_(0.0D, 0.25D, 0.0D);
        DamageSource source = level.m_269111_().m_269075_(wielder);
        boolean pvp = level.m_7654_().m_129799_();
        double radius = 9.0D;

        for (LivingEntity entity : level.m_6443_(LivingEntity.class, new AABB(center, center).m_82377_(radius, 3.0D, radius), LivingEntity::m_6084_)) {
            if (!canDamageWielderTarget(wielder, entity, pvp)) {
                continue;
            }
            double distance = entity.m_20182_().m_82554_(center);
            // The box is square, so this keeps the hit area round; targets in the box corners are
            // skipped.
            if (!(distance <= radius)) {
                continue;
            }
            entity.m_6469_(source, boostDamage(24.0F));
            Vec3 away = entity.m_20182_().m_82546_(center);
            // Skips the knockback for a target on the exact center, where normalizing the offset
            // would have no direction.
            if (away.m_82556_() > 0.001D) {
                entity.m_20256_(entity.m_20184_().m_82549_(away.m_82541_().m_82490_(1.45D)).m_82520_(0.0D, 0.25D, 0.0D));
                entity.f_19864_ = true;
            }
        }

        for (double ring = 1.0D; ring <= radius; ring += 1.0D) {
            for (int i = 0; i < 54; i += 2) {
                double angle = (Math.PI * 2.0D * i) / 54.0D;
                Vec3 pos = center.m_82520_(Math.cos(angle) * ring, 0.08D, Math.sin(angle) * ring);
                level.m_8767_(i % 4 == 0 ? ECLIPSE_GOLD_DUST : BLACK_DUST, pos.f_82479_, pos.f_82480_, pos.f_82481_, 0, Math.cos(angle) * 0.18D, 0.02D, Math.sin(angle) * 0.18D, 1.0D);
            }
        }
        level.m_8767_(ParticleTypes.f_235902_, center.f_82479_, center.f_82480_ + 0.25D, center.f_82481_, 1, 0.0D, 0.0D, 0.0D, 0.0D);
        level.m_5594_(null, wielder.m_20183_(), SoundEvents.f_215771_, SoundSource.PLAYERS, 1.2F, 0.62F);
        return true;
    }

    public static boolean startTotalitySever(ServerLevel level, ServerPlayer wielder) {
        // With no entity in the look line the form becomes a plain dash forward of 9 blocks; it
        // fails when no safe spot is found, before anything is announced.
        LivingEntity target = findLookEntity(level, wielder, 26.0D, 3.0D);
        if (target == null) {
            Vec3 forward = wielder.m_20252_(1.0F).m_82541_();
            Vec3 dashTarget = findSafeTeleport(level, wielder, wielder.m_20182_().m_82549_(forward.m_82490_(9.0D)), forward.m_82490_(-1.0D));
            if (dashTarget == null) {
                return false;
            }
            announceAbility(wielder, "Fifth Form: Totality Sever", ChatFormatting.DARK_PURPLE);
            level.m_8767_(BLACK_DUST, wielder.m_20185_(), wielder.m_20186_() + 1.0D, wielder.m_20189_(), 40, 0.5D, 0.9D, 0.5D, 0.04D);
            wielder.m_6021_(dashTarget.f_82479_, dashTarget.f_82480_, dashTarget.f_82481_);
            // The slash is placed 2.2 ahead of the position after the teleport, with no target
            // UUID.
            TOTALITY_SEVERS.add(new TotalitySever(level.m_46472_(), wielder.m_20148_(), null, wielder.m_20182_().m_82549_(forward.m_82490_(2.2D)), forward));
            level.m_5594_(null, wielder.m_20183_(), SoundEvents.f_11852_, SoundSource.PLAYERS, 1.0F, 0.7F);
            return true;
        }

        Vec3 fromTarget = target.m_20182_().m_82546_(wielder.m_20182_());
        // If the wielder and target share a position, the back of the look direction is used so
        // the offset is never zero.
        Vec3 behindDirection = fromTarget.m_82556_() < 0.001D ? wielder.m_20252_(1.0F).m_82490_(-1.0D) : fromTarget.m_82541_();
        // Lands 1.8 past the target on the far side from the wielder, then the slash faces back
        // through the target.
        Vec3 candidate = target.m_20182_().m_82549_(behindDirection.m_82490_(1.8D));
        Vec3 safe = findSafeTeleport(level, wielder, candidate, behindDirection);
        if (safe == null) {
            return false;
        }

        announceAbility(wielder, "Fifth Form: Totality Sever", ChatFormatting.DARK_PURPLE);
        level.m_8767_(BLACK_DUST, wielder.m_20185_(), wielder.m_20186_() + 1.0D, wielder.m_20189_(), 44, 0.45D, 0.9D, 0.45D, 0.04D);
        level.m_8767_(PURPLE_DUST, target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.5D, target.m_20189_(), 24, 0.5D, 0.6D, 0.5D, 0.03D);
        wielder.m_6021_(safe.f_82479_, safe.f_82480_, safe.f_82481_);
        // Read after the teleport so the slash points from the new position toward the target.
        Vec3 slashForward = target.m_20182_().m_82546_(wielder.m_20182_()).m_82541_();
        TOTALITY_SEVERS.add(new TotalitySever(level.m_46472_(), wielder.m_20148_(), target.m_20148_(), target.m_20182_().m_82520_(0.0D, target.m_20206_() * 0.5D, 0.0D), slashForward));
        level.m_5594_(null, wielder.m_20183_(), SoundEvents.f_11852_, SoundSource.PLAYERS, 1.0F, 0.65F);
        return true;
    }

    /**
     * Each special sequence type carries its own fixed duration.
     */
    private enum AtomicSpecialType {
        ALL_RANGE(281),
        FAKEOUT(361);

        private final int duration;

        AtomicSpecialType(int duration) {
            this.duration = duration;
        }
    }
}
