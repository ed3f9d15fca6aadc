package com.sysalix.voidscythe.item;
import com.sysalix.voidscythe.registry.ModSounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

@Mod.EventBusSubscriber(modid = "voidscythe", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class LegendaryAbilities {
    private static final DustParticleOptions GATE_GOLD_DUST =
            new DustParticleOptions(new Vector3f(1.0F, 0.78F, 0.0F), 1.25F);
    private static final DustParticleOptions BLUE_FLAME_DUST =
            new DustParticleOptions(new Vector3f(0.0F, 0.52F, 1.0F), 1.45F);
    /**
     * These lists hold the running multi-tick effects; they are static, so they are shared across
     * all levels and players, and each entry records its dimension and owner UUID to find them
     * again later.
     */
    private static final List<GateBarrage> GATE_BARRAGES = new ArrayList<>();
    private static final List<ScorchedGround> SCORCHED_GROUNDS = new ArrayList<>();
    private static final List<AzureHellCharge> AZURE_HELL_CHARGES = new ArrayList<>();
    private static final List<CremationCyclone> CREMATION_CYCLONES = new ArrayList<>();
    private static final List<GetsugaProjectile> GETSUGA_PROJECTILES = new ArrayList<>();
    private static final List<FinalGetsugaCharge> FINAL_GETSUGA_CHARGES = new ArrayList<>();
    private static final List<KyokaKurohitsugi> KYOKA_KUROHITSUGI = new ArrayList<>();
    private static final List<KyokaSenjuTaiho> KYOKA_SENJU_TAIHO = new ArrayList<>();
    private static final List<KyokaHado99> KYOKA_HADO_99 = new ArrayList<>();

    public static boolean fireCrossScaffoldSlash(ServerLevel level, ServerPlayer wielder) {
        Vec3 eye = wielder.m_146892_();
        Vec3 forward = wielder.m_20252_(1.0F).m_82541_();
        Vec3 end = eye.m_82549_(forward.m_82490_(8.5D));
        DamageSource source = level.m_269111_().m_269075_(wielder);
        // PvP is read from the server setting once per cast and passed to every target check.
        boolean pvp = level.m_7654_().m_129799_();
        for (LivingEntity target : collectLineTargets(level, wielder, eye, end, 1.7D, pvp)) {
            target.m_6469_(source, boostDamage(18.0F));
            target.m_20256_(target.m_20184_().m_82549_(forward.m_82490_(0.55D)).m_82520_(0.0D, 0.12D, 0.0D));
            // Marking velocity as changed makes the server send the new motion to clients at once.
            target.f_19864_ = true;
        }
        drawCrossScaffoldSlash(level, eye, forward, 8.5D, 1.1D, false);
        level.m_5594_(null, wielder.m_20183_(), SoundEvents.f_12317_, SoundSource.PLAYERS, 0.9F, 1.45F);
        return true;
    }

    public static boolean fireCrossScaffoldGetsuga(ServerLevel level, ServerPlayer wielder, boolean finalForm) {
        return fireGetsuga(level, wielder, finalForm ? GetsugaProfile.crossThree() : GetsugaProfile.crossTwo());
    }

    public static boolean startFinalGetsuga(ServerLevel level, ServerPlayer wielder) {
        // Only one final charge per wielder may run; a second start is refused and reports false.
        if (isChargingFinalGetsuga(wielder)) {
            return false;
        }
        FINAL_GETSUGA_CHARGES.add(new FinalGetsugaCharge(level.m_46472_(), wielder.m_20148_()));
        level.m_5594_(null, wielder.m_20183_(), SoundEvents.f_12563_, SoundSource.PLAYERS, 1.0F, 0.45F);
        return true;
    }

    public static boolean startKyokaKurohitsugi(ServerLevel level, ServerPlayer wielder) {
        // Returns false without queuing anything when no entity is in the look line, so the caller
        // can skip the cost.
        LivingEntity target = findLookEntity(level, wielder, 42.0D, 3.2D);
        if (target == null) {
            return false;
        }
        KYOKA_KUROHITSUGI.add(new KyokaKurohitsugi(level.m_46472_(), wielder.m_20148_(), target.m_20148_(),
                target.m_20182_().m_82520_(0.0D, target.m_20206_() * 0.5D, 0.0D), false));
        level.m_5594_(null, target.m_20183_(), ModSounds.BLEACH_AIZEN_KUROHITSUGI.get(), SoundSource.PLAYERS, 1.45F, 1.0F);
        level.m_5594_(null, target.m_20183_(), SoundEvents.f_12376_, SoundSource.PLAYERS, 1.2F, 0.4F);
        return true;
    }

    public static boolean startKyokaMaximumKurohitsugi(ServerLevel level, ServerPlayer wielder) {
        LivingEntity target = findLookEntity(level, wielder, 58.0D, 5.0D);
        if (target == null) {
            return false;
        }
        Vec3 center = target.m_20182_().m_82520_(0.0D, target.m_20206_() * 0.5D, 0.0D);
        KYOKA_KUROHITSUGI.add(new KyokaKurohitsugi(level.m_46472_(), wielder.m_20148_(), target.m_20148_(), center, true));
        sendKurohitsugiChant(wielder, Component.m_237113_("The oozing crest of corruption.")
                .m_130940_(ChatFormatting.DARK_PURPLE));
        level.m_5594_(null, target.m_20183_(), ModSounds.MAXIMUM_KUROHITSUGI.get(), SoundSource.PLAYERS, 1.8F, 1.0F);
        return true;
    }

    public static boolean startKyokaSenjuTaiho(ServerLevel level, ServerPlayer wielder) {
        KYOKA_SENJU_TAIHO.add(new KyokaSenjuTaiho(level.m_46472_(), wielder.m_20148_()));
        level.m_5594_(null, wielder.m_20183_(), SoundEvents.f_11739_, SoundSource.PLAYERS, 1.2F, 1.45F);
        return true;
    }

    public static boolean startKyokaHado99(ServerLevel level, ServerPlayer wielder) {
        // The ground crack is drawn immediately while the tracked effect only begins on later
        // ticks.
        crackHado99Ground(level, wielder);
        KYOKA_HADO_99.add(new KyokaHado99(level.m_46472_(), wielder.m_20148_()));
        level.m_5594_(null, wielder.m_20183_(), SoundEvents.f_12563_, SoundSource.PLAYERS, 1.35F, 0.6F);
        return true;
    }

    private static boolean fireGetsuga(ServerLevel level, ServerPlayer wielder, GetsugaProfile profile) {
        // The burst starts 1.4 blocks ahead of the eye so it does not spawn inside the wielder.
        Vec3 start = wielder.m_146892_().m_82549_(wielder.m_20252_(1.0F).m_82541_().m_82490_(1.4D));
        Vec3 direction = wielder.m_20252_(1.0F).m_82541_();
        queueGetsugaBurst(level, wielder, start, direction, profile);
        level.m_5594_(null, wielder.m_20183_(), profile.dark ? SoundEvents.f_215771_ : SoundEvents.f_12520_,
                SoundSource.PLAYERS, profile.dark ? 1.1F : 0.9F, profile.dark ? 0.55F : 1.25F);
        drawVerticalGetsugaSlash(level, start, direction, profile);
        return true;
    }

    private static boolean fireGetsugaJujitsu(ServerLevel level, ServerPlayer wielder, GetsugaProfile profile) {
        Vec3 start = wielder.m_146892_().m_82549_(wielder.m_20252_(1.0F).m_82541_().m_82490_(1.6D));
        Vec3 direction = wielder.m_20252_(1.0F).m_82541_();
        queueGetsugaJujitsuBurst(level, wielder, start, direction, profile);
        level.m_5594_(null, wielder.m_20183_(), profile.dark ? SoundEvents.f_215771_ : SoundEvents.f_12520_,
                SoundSource.PLAYERS, profile.dark ? 1.35F : 1.1F, profile.dark ? 0.5F : 1.05F);
        // Two slashes drawn at roll 0 and a quarter turn form the cross shape matching the queued
        // projectiles.
        drawRolledGetsugaSlash(level, start, direction, profile, 0.0D, 1.25D);
        drawRolledGetsugaSlash(level, start, direction, profile, Math.PI / 2.0D, 1.25D);
        return true;
    }

    private static void queueGetsugaBurst(ServerLevel level, ServerPlayer wielder, Vec3 start, Vec3 direction,
                                          GetsugaProfile profile) {
        Vec3 forward = direction.m_82541_();
        // Right and up form a frame around the look direction; the trailing projectiles are offset
        // in it so the follow-ups sit slightly beside and behind the main one.
        Vec3 right = stableRight(forward);
        Vec3 up = right.m_82537_(forward).m_82541_();
        // The int appears to be a start delay: the trailing copies use 2, 4 and 6 while the lead
        // uses 0, and each later one is also smaller and weaker.
        GETSUGA_PROJECTILES.add(new GetsugaProjectile(level.m_46472_(), wielder.m_20148_(), start, forward, profile,
                0, 1.0D, 1.0D));
        GETSUGA_PROJECTILES.add(new GetsugaProjectile(level.m_46472_(), wielder.m_20148_(),
                start.m_82549_(right.m_82490_(0.18D)).m_82549_(up.m_82490_(0.08D)).m_82546_(forward.m_82490_(0.38D)),
                forward, profile, 2, 0.93D, 0.42D));
        GETSUGA_PROJECTILES.add(new GetsugaProjectile(level.m_46472_(), wielder.m_20148_(),
                start.m_82549_(right.m_82490_(-0.2D)).m_82549_(up.m_82490_(-0.06D)).m_82546_(forward.m_82490_(0.78D)),
                forward, profile, 4, 0.86D, 0.32D));
        // A fourth, farthest-back projectile is added only for profiles with radius at least 3.
        if (profile.radius >= 3.0D) {
            GETSUGA_PROJECTILES.add(new GetsugaProjectile(level.m_46472_(), wielder.m_20148_(),
                    start.m_82549_(up.m_82490_(0.14D)).m_82546_(forward.m_82490_(1.15D)), forward, profile, 6, 0.78D,
                    0.22D));
        }
    }

    private static void queueGetsugaJujitsuBurst(ServerLevel level, ServerPlayer wielder, Vec3 start, Vec3 direction,
                                                 GetsugaProfile profile) {
        Vec3 forward = direction.m_82541_();
        // Jujitsu pairs each projectile with a copy rolled by a quarter turn, making a cross; the
        // second pair starts 3 later and further back.
        GETSUGA_PROJECTILES.add(new GetsugaProjectile(level.m_46472_(), wielder.m_20148_(), start, forward, profile,
                0, 1.35D, 0.9D, 0.0D));
        GETSUGA_PROJECTILES.add(new GetsugaProjectile(level.m_46472_(), wielder.m_20148_(),
                start.m_82546_(forward.m_82490_(0.25D)), forward, profile, 0, 1.35D, 0.9D, Math.PI / 2.0D));
        GETSUGA_PROJECTILES.add(new GetsugaProjectile(level.m_46472_(), wielder.m_20148_(),
                start.m_82546_(forward.m_82490_(0.7D)), forward, profile, 3, 1.08D, 0.35D, 0.0D));
        GETSUGA_PROJECTILES.add(new GetsugaProjectile(level.m_46472_(), wielder.m_20148_(),
                start.m_82546_(forward.m_82490_(0.95D)), forward, profile, 3, 1.08D, 0.35D, Math.PI / 2.0D));
    }

    public static boolean startGateBarrage(ServerLevel level, ServerPlayer wielder) {
        announceAbility(wielder, "Gate Of Babylon", ChatFormatting.GOLD);
        GATE_BARRAGES.add(GateBarrage.barrage(level.m_46472_(), wielder.m_20148_()));
        level.m_5594_(null, wielder.m_20183_(), ModSounds.GATE_OF_BABYLON.get(), SoundSource.PLAYERS, 2.0F, 0.95F);
        level.m_5594_(null, wielder.m_20183_(), SoundEvents.f_11739_, SoundSource.PLAYERS, 0.85F, 1.35F);
        return true;
    }

    public static boolean startGateDome(ServerLevel level, ServerPlayer wielder) {
        announceAbility(wielder, "Gate Of Babylon", ChatFormatting.GOLD);
        GATE_BARRAGES.add(GateBarrage.dome(level.m_46472_(), wielder.m_20148_()));
        Vec3 center = wielder.m_20182_().m_82520_(0.0D, 1.2D, 0.0D);
        // 72 dust points at 5-degree steps circle the wielder at radius 7.5; the sin(i*0.75) term
        // wobbles their height by up to 1.2 so the ring looks uneven.
        for (int i = 0; i < 72; i++) {
            double angle = i * Math.PI * 2.0D / 72.0D;
            Vec3 pos = center.m_82520_(Math.cos(angle) * 7.5D, 1.4D + Math.sin(i * 0.75D) * 1.2D, Math.sin(angle) * 7.5D);
            level.m_8767_(GATE_GOLD_DUST, pos.f_82479_, pos.f_82480_, pos.f_82481_, 1, 0.02D, 0.02D, 0.02D, 0.0D);
        }
        level.m_5594_(null, wielder.m_20183_(), ModSounds.GATE_OF_BABYLON.get(), SoundSource.PLAYERS, 2.4F, 0.75F);
        level.m_5594_(null, wielder.m_20183_(), SoundEvents.f_11767_, SoundSource.PLAYERS, 1.1F, 1.4F);
        return true;
    }

    public static boolean fireBlueFlameSlash(ServerLevel level, ServerPlayer wielder, int stage) {
        Vec3 eye = wielder.m_146892_();
        Vec3 forward = wielder.m_20252_(1.0F).m_82541_();
        Vec3 right = stableRight(forward);
        Vec3 up = right.m_82537_(forward).m_82541_();
        DamageSource source = level.m_269111_().m_269075_(wielder);
        double range = 28.0D + stage * 3.0D;
        double radius = 3.0D + stage * 0.45D;
        AABB area = new AABB(eye, eye.m_82549_(forward.m_82490_(range))).m_82400_(radius);
        boolean pvp = level.m_7654_().m_129799_();
        for (LivingEntity entity : level.m_6443_(LivingEntity.class, area, LivingEntity::m_6084_)) {
            if (!canDamageWielderTarget(wielder, entity, pvp)) {
                continue;
            }
            // Offsets are taken from the target's mid-height, not its feet, so tall and short
            // entities are judged by the same band around the eye line.
            Vec3 target = entity.m_20182_().m_82520_(0.0D, entity.m_20206_() * 0.5D, 0.0D).m_82546_(eye);
            double along = target.m_82526_(forward);
            double side = Math.abs(target.m_82526_(right));
            double height = Math.abs(target.m_82526_(up));
            // The box from the query is axis-aligned and padded on every side, so entities behind
            // the wielder or off to the side can fall inside it; this test keeps only those in
            // front, within range, and inside the slash's width and height measured along the look
            // frame.
            if (along < 0.0D || along > range || side > radius + 0.1D || height > 2.6D + stage * 0.3D) {
                continue;
            }
            entity.m_6469_(source, boostDamage(20.0F * BlueFlameAwakening.damageScale(stage)));
            entity.m_20254_(7 + stage * 2);
            entity.m_20256_(entity.m_20184_().m_82549_(forward.m_82490_(0.7D)).m_82520_(0.0D, 0.1D, 0.0D));
            entity.f_19864_ = true;
            if (stage >= 4) {
                level.m_254849_(wielder, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), stage >= 5 ? 2.1F : 1.2F,
                        Level.ExplosionInteraction.NONE);
            }
        }

        // Trail particles are placed every 0.75 blocks from 1 block out to the full range, so
        // range 28 at stage 0 gives 37 steps; the fan widens with distance (0.35 + 0.055 per
        // block, about 1.9 blocks apart at the far end).
        for (double distance = 1.0D; distance <= range; distance += 0.75D) {
            Vec3 center = eye.m_82549_(forward.m_82490_(distance));
            double width = 0.35D + distance * 0.055D;
            // Integer division makes the fan grow by one column on each side every two stages: 5
            // columns at stages 0-1, 7 at stages 2-3, 9 at stages 4-5.
            for (int i = -2 - stage / 2; i <= 2 + stage / 2; i++) {
                Vec3 pos = center.m_82549_(right.m_82490_(i * width)).m_82549_(up.m_82490_(Math.sin(distance * 0.6D + i) * 0.35D));
                level.m_8767_(BLUE_FLAME_DUST, pos.f_82479_, pos.f_82480_, pos.f_82481_, 1, 0.02D, 0.03D, 0.02D, 0.0D);
                level.m_8767_(ParticleTypes.f_123745_, pos.f_82479_, pos.f_82480_, pos.f_82481_, 1, 0.08D, 0.08D, 0.08D, 0.015D);
            }
            // With a 0.75 step, distance % 4 < 0.8 is true about once per 4 blocks (1.0 is
            // skipped, 4.0, 7.75, 8.5 are not all hit), so stage 5+ leaves scattered burning
            // patches along the slash rather than a continuous strip.
            if (stage >= 5 && distance % 4.0D < 0.8D) {
                startBlueFlameBurningGround(level, wielder, center, 50, 2.4D, 5.5F);
            }
        }
        level.m_5594_(null, wielder.m_20183_(), SoundEvents.f_11874_, SoundSource.PLAYERS, 1.1F, 0.8F);
        return true;
    }

    public static boolean fireCremationBurst(ServerLevel level, ServerPlayer wielder, int stage) {
        Vec3 center = wielder.m_20182_().m_82520_(0.0D, 1.0D, 0.0D);
        DamageSource source = level.m_269111_().m_269075_(wielder);
        boolean pvp = level.m_7654_().m_129799_();
        double radius = 8.5D + stage * 1.4D;
        for (LivingEntity entity : level.m_6443_(LivingEntity.class, new AABB(center, center).m_82400_(radius),
                LivingEntity::m_6084_)) {
            if (!canDamageWielderTarget(wielder, entity, pvp)) {
                continue;
            }
            // Distance is floored at 1 so an entity standing on the center still gets a finite
            // falloff; damage is then 32 + 8 per stage minus 1.25 per block, never below 18 (stage
            // 0 at 10 blocks: 32 - 12.5 = 19.5).
            double distance = Math.max(1.0D, entity.m_20182_().m_82554_(center));
            float damage = (float) Math.max(18.0D, 32.0D + stage * 8.0D - distance * 1.25D);
            // If an entity sits exactly at the center the difference vector is zero and
            // normalizing it gives no horizontal push, leaving only the upward 0.28.
            Vec3 push = entity.m_20182_().m_82546_(center).m_82541_().m_82490_(1.25D).m_82520_(0.0D, 0.28D, 0.0D);
            entity.m_6469_(source, boostDamage(damage * BlueFlameAwakening.damageScale(stage)));
            entity.m_20254_(10 + stage * 3);
            entity.m_20256_(entity.m_20184_().m_82549_(push));
            entity.f_19864_ = true;
        }
        for (int ring = 0; ring < 6 + stage; ring++) {
            double ringRadius = 1.3D + ring * 1.3D;
            int points = 44 + stage * 8;
            for (int i = 0; i < points; i++) {
                // Each ring is rotated by a further 0.35 radians so points on neighboring rings do
                // not line up in spokes.
                double angle = i * Math.PI * 2.0D / points + ring * 0.35D;
                Vec3 pos = center.m_82520_(Math.cos(angle) * ringRadius, 0.15D + ring * 0.12D,
                        Math.sin(angle) * ringRadius);
                // Count 0 makes the speed arguments act as a direction, so each dust mote flies
                // outward along its ring angle instead of being scattered randomly.
                level.m_8767_(BLUE_FLAME_DUST, pos.f_82479_, pos.f_82480_, pos.f_82481_, 0,
                        Math.cos(angle) * 0.25D, 0.08D, Math.sin(angle) * 0.25D, 1.0D);
                if (i % 3 == 0) {
                    level.m_8767_(ParticleTypes.f_123745_, pos.f_82479_, pos.f_82480_, pos.f_82481_, 2,
                            0.08D, 0.18D, 0.08D, 0.03D);
                }
            }
        }
        level.m_8767_(ParticleTypes.f_123813_, center.f_82479_, center.f_82480_, center.f_82481_,
                3, 1.2D, 0.6D, 1.2D, 0.02D);
        if (stage >= 5) {
            startBlueFlameBurningGround(level, wielder, center, 90, radius * 0.65D, 8.0F);
        }
        level.m_5594_(null, wielder.m_20183_(), SoundEvents.f_11913_, SoundSource.PLAYERS, 1.35F, 0.95F);
        level.m_5594_(null, wielder.m_20183_(), SoundEvents.f_11705_, SoundSource.PLAYERS, 1.4F, 0.55F);
        return true;
    }

    public static boolean startScorchedGround(ServerLevel level, ServerPlayer wielder, int stage) {
        Vec3 start = wielder.m_20182_().m_82520_(0.0D, 0.1D, 0.0D);
        Vec3 forward = wielder.m_20252_(1.0F).m_82541_();
        SCORCHED_GROUNDS.add(new ScorchedGround(level.m_46472_(), wielder.m_20148_(), start, forward, stage));
        level.m_5594_(null, wielder.m_20183_(), SoundEvents.f_11942_, SoundSource.PLAYERS, 1.2F, 0.65F);
        return true;
    }

    public static boolean startAzureHell(ServerLevel level, ServerPlayer wielder, int stage) {
        // A wielder already charging the blue ultimate cannot start another; false tells the
        // caller nothing was started.
        if (isChargingBlueUltimate(wielder)) {
            return false;
        }
        AZURE_HELL_CHARGES.add(new AzureHellCharge(level.m_46472_(), wielder.m_20148_(), stage));
        level.m_5594_(null, wielder.m_20183_(), SoundEvents.f_12376_, SoundSource.PLAYERS, 1.5F, 0.5F);
        return true;
    }

    public static boolean fireInfernalDash(ServerLevel level, ServerPlayer wielder, int stage) {
        Vec3 start = wielder.m_20182_();
        Vec3 forward = wielder.m_20252_(1.0F).m_82541_();
        double range = 18.0D + stage * 2.5D;
        // If no safe landing spot is found near the full dash range, the dash falls back to a
        // point at most 8 blocks ahead, which is not itself checked here.
        Vec3 destination = findSafeTeleport(level, wielder, start.m_82549_(forward.m_82490_(range)), forward);
        if (destination == null) {
            destination = start.m_82549_(forward.m_82490_(Math.min(8.0D, range)));
        }
        DamageSource source = level.m_269111_().m_269075_(wielder);
        boolean pvp = level.m_7654_().m_129799_();
        // The damage line runs one block above the feet at both ends so it passes through bodies
        // rather than along the ground; its width grows by 0.25 per stage from 2.6.
        for (LivingEntity target : collectLineTargets(level, wielder, start.m_82520_(0.0D, 1.0D, 0.0D),
                destination.m_82520_(0.0D, 1.0D, 0.0D), 2.6D + stage * 0.25D, pvp)) {
            target.m_6469_(source, boostDamage((38.0F + stage * 8.0F) * BlueFlameAwakening.damageScale(stage)));
            target.m_20254_(9 + stage * 3);
            // Velocity is replaced rather than added to, so every hit target ends with the same
            // launch regardless of how it was moving.
            target.m_20256_(forward.m_82490_(1.15D).m_82520_(0.0D, 0.85D, 0.0D));
            target.f_19864_ = true;
        }
        for (int i = 0; i <= 24; i++) {
            Vec3 point = start.m_165921_(destination, i / 24.0D).m_82520_(0.0D, 0.15D, 0.0D);
            level.m_8767_(ParticleTypes.f_123745_, point.f_82479_, point.f_82480_, point.f_82481_,
                    8 + stage, 0.45D, 0.18D, 0.45D, 0.05D);
            level.m_8767_(BLUE_FLAME_DUST, point.f_82479_, point.f_82480_, point.f_82481_,
                    4 + stage, 0.35D, 0.1D, 0.35D, 0.02D);
            if (stage >= 4 && i % 4 == 0) {
                startBlueFlameBurningGround(level, wielder, point, 55, 2.8D, 6.5F);
            }
        }
        // The wielder is moved only after damage and particles, so the line and trail are both
        // computed from the starting position.
        wielder.m_6021_(destination.f_82479_, destination.f_82480_, destination.f_82481_);
        level.m_5594_(null, wielder.m_20183_(), SoundEvents.f_11874_, SoundSource.PLAYERS, 1.5F, 1.35F);
        return true;
    }

    public static boolean startCremationCyclone(ServerLevel level, ServerPlayer wielder, int stage) {
        CREMATION_CYCLONES.add(new CremationCyclone(level.m_46472_(), wielder.m_20148_(), stage));
        level.m_5594_(null, wielder.m_20183_(), SoundEvents.f_11705_, SoundSource.PLAYERS, 1.7F, 0.55F);
        return true;
    }
}
