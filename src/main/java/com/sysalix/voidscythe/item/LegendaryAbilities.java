package com.sysalix.voidscythe.item;
import com.sysalix.voidscythe.registry.ModSounds;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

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
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

@Mod.EventBusSubscriber(modid = "voidscythe", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class LegendaryAbilities {
    /**
     * Each dust's RGB components run from 0 to 1, and the last argument is the particle scale.
     */
    private static final DustParticleOptions RED_DUST = new DustParticleOptions(new Vector3f(1.0F, 0.02F, 0.0F), 1.8F);
    private static final DustParticleOptions DARK_RED_DUST = new DustParticleOptions(new Vector3f(0.32F, 0.0F, 0.0F), 1.4F);
    private static final DustParticleOptions PURPLE_DUST = new DustParticleOptions(new Vector3f(0.43F, 0.0F, 0.86F), 1.45F);
    private static final DustParticleOptions BLACK_DUST = new DustParticleOptions(new Vector3f(0.02F, 0.0F, 0.05F), 1.25F);
    private static final DustParticleOptions HADO_PURPLE_DUST = new DustParticleOptions(new Vector3f(0.72F, 0.05F, 1.0F), 1.45F);
    private static final DustParticleOptions HADO_PINK_DUST = new DustParticleOptions(new Vector3f(1.0F, 0.18F, 0.78F), 1.55F);
    private static final DustParticleOptions GATE_GOLD_DUST = new DustParticleOptions(new Vector3f(1.0F, 0.78F, 0.0F), 1.25F);
    private static final DustParticleOptions BLUE_FLAME_DUST = new DustParticleOptions(new Vector3f(0.0F, 0.52F, 1.0F), 1.45F);
    private static final DustParticleOptions DEEP_BLUE_DUST = new DustParticleOptions(new Vector3f(0.0F, 0.08F, 0.42F), 1.25F);
    private static final DustParticleOptions ATOMIC_PURPLE_DUST = new DustParticleOptions(new Vector3f(0.62F, 0.0F, 0.9F), 1.65F);
    private static final DustParticleOptions DARK_GRAY_DUST = new DustParticleOptions(new Vector3f(0.12F, 0.12F, 0.14F), 1.15F);
    private static final DustParticleOptions ECLIPSE_GOLD_DUST = new DustParticleOptions(new Vector3f(0.86F, 0.58F, 0.08F), 1.18F);
    private static final DustParticleOptions EXCALIBUR_GOLD_DUST = new DustParticleOptions(new Vector3f(1.0F, 0.86F, 0.18F), 1.45F);
    private static final DustParticleOptions EXCALIBUR_LIGHT_DUST = new DustParticleOptions(new Vector3f(1.0F, 0.94F, 0.38F), 1.25F);
    /**
     * This one Random is shared by all abilities, for particle placement only.
     */
    private static final Random RANDOM = new Random();
    /**
     * These lists hold the in-flight state of each ability and are shared across all levels.
     * Entries carry their dimension key and owner UUID rather than object references.
     */
    private static final List<EnumaCharge> ENUMA_CHARGES = new ArrayList<>();
    private static final List<EnumaBeam> ENUMA_BEAMS = new ArrayList<>();
    private static final List<VoidBlackHole> BLACK_HOLES = new ArrayList<>();
    private static final List<VoidRift> VOID_RIFTS = new ArrayList<>();
    private static final List<EventHorizonField> EVENT_HORIZONS = new ArrayList<>();
    private static final List<VoidPrison> VOID_PRISONS = new ArrayList<>();
    private static final List<AbyssalJudgement> ABYSSAL_JUDGEMENTS = new ArrayList<>();
    private static final List<GateProjectile> GATE_PROJECTILES = new ArrayList<>();
    private static final List<GateBarrage> GATE_BARRAGES = new ArrayList<>();
    private static final List<ScorchedGround> SCORCHED_GROUNDS = new ArrayList<>();
    private static final List<AzureHellCharge> AZURE_HELL_CHARGES = new ArrayList<>();
    private static final List<AzureHellBeam> AZURE_HELL_BEAMS = new ArrayList<>();
    private static final List<BlueFlameBurningGround> BLUE_FLAME_GROUNDS = new ArrayList<>();
    private static final List<CremationCyclone> CREMATION_CYCLONES = new ArrayList<>();
    private static final List<AzureRain> AZURE_RAINS = new ArrayList<>();
    private static final List<BlueHell> BLUE_HELLS = new ArrayList<>();
    private static final List<AtomicCharge> ATOMIC_CHARGES = new ArrayList<>();
    private static final List<AtomicBlast> ATOMIC_BLASTS = new ArrayList<>();
    private static final List<GoldenAtomicCharge> GOLDEN_ATOMIC_CHARGES = new ArrayList<>();
    private static final List<GoldenAtomicBlast> GOLDEN_ATOMIC_BLASTS = new ArrayList<>();
    private static final List<AtomicSpecialSequence> ATOMIC_SPECIALS = new ArrayList<>();
    private static final List<AtomicShockwave> ATOMIC_SHOCKWAVES = new ArrayList<>();
    private static final List<EclipseBarrage> ECLIPSE_BARRAGES = new ArrayList<>();
    private static final List<TotalitySever> TOTALITY_SEVERS = new ArrayList<>();
    private static final List<BlackSunGuillotine> BLACK_SUNS = new ArrayList<>();
    private static final List<CelestialCollapse> CELESTIAL_COLLAPSES = new ArrayList<>();
    private static final List<EclipseCataclysm> ECLIPSE_CATACLYSMS = new ArrayList<>();
    private static final List<EnkiduChainBind> ENKIDU_CHAINS = new ArrayList<>();
    private static final List<ExcaliburRelease> EXCALIBUR_RELEASES = new ArrayList<>();
    private static final List<GetsugaProjectile> GETSUGA_PROJECTILES = new ArrayList<>();
    private static final List<MaximumGetsugaCharge> MAXIMUM_GETSUGA_CHARGES = new ArrayList<>();
    private static final List<FinalGetsugaCharge> FINAL_GETSUGA_CHARGES = new ArrayList<>();
    private static final List<FinalGetsugaSmokeTrail> FINAL_GETSUGA_SMOKE_TRAILS = new ArrayList<>();
    private static final List<KyokaKurohitsugi> KYOKA_KUROHITSUGI = new ArrayList<>();
    private static final List<KyokaSenjuTaiho> KYOKA_SENJU_TAIHO = new ArrayList<>();
    private static final List<KyokaHado99> KYOKA_HADO_99 = new ArrayList<>();

    private LegendaryAbilities() {
    }

    public static void spawnTransformBurst(ServerLevel level, Vec3 center, boolean toEa) {
        DustParticleOptions dust = toEa ? RED_DUST : PURPLE_DUST;
        // There are four rings of 36 particles each, with radii 0.5, 0.85, 1.2 and 1.55, rising
        // 0.18 per ring. Each ring is rotated 0.4 rad against the previous one.
        for (int ring = 0; ring < 4; ring++) {
            double radius = .5 + ring * .35;
            for (int i = 0; i < 36; i++) {
                double angle = i * Math.PI * 2 / 36 + ring * .4;
                Vec3 pos = center.m_82520_(Math.cos(angle) * radius, ring * .18, Math.sin(angle) * radius);
                // A count of 0 makes the offset arguments a direction with speed 1.0, so each
                // particle flies outward along its own angle.
                level.m_8767_(dust, pos.f_82479_, pos.f_82480_, pos.f_82481_, 0, Math.cos(angle) * .18, .08, Math.sin(angle) * .18, 1.0);
            }
        }
        level.m_8767_(ParticleTypes.f_123747_, center.f_82479_, center.f_82480_ + .4, center.f_82481_, 1, 0.0, 0.0, 0.0, 0.0);
        level.m_8767_(ParticleTypes.f_123810_, center.f_82479_, center.f_82480_, center.f_82481_, 28, .65, .85, .65, .07);
    }

    /**
     * Returns false without announcing anything when this player is already charging, so the
     * caller can tell that nothing was started.
     */
    public static boolean startEnumaElish(ServerLevel level, ServerPlayer player) {
        if (isChargingEnuma(player)) return false;
        announceAbility(player, "Enuma... Elish!!", ChatFormatting.RED);
        ENUMA_CHARGES.add(new EnumaCharge(level.m_46472_(), player.m_20148_()));
        level.m_5594_(null, player.m_20183_(), ModSounds.ENUMA_ELISH.get(), SoundSource.PLAYERS, 5.0F, 1.0F);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_11736_, SoundSource.PLAYERS, 1.6F, .55F);
        return true;
    }

    public static boolean startBlackHole(ServerLevel level, Player wielder) {
        announceAbility(wielder, "Black Hole", ChatFormatting.DARK_PURPLE);
        // The hole is centered 6 blocks ahead of the eyes along the look vector, which is not
        // normalized here.
        Vec3 center = wielder.m_146892_().m_82549_(wielder.m_20252_(1.0F).m_82490_(6.0));
        BLACK_HOLES.add(new VoidBlackHole(level.m_46472_(), wielder.m_20148_(), center));
        level.m_6263_(null, center.f_82479_, center.f_82480_, center.f_82481_, ModSounds.VOID_BLACK_HOLE.get(), SoundSource.PLAYERS, 1.5F, 0.55F);
        level.m_6263_(null, center.f_82479_, center.f_82480_, center.f_82481_, SoundEvents.f_11860_, SoundSource.PLAYERS, 0.8F, 1.6F);
        return true;
    }

    public static boolean startCallOfTheVoid(ServerLevel level, ServerPlayer wielder) {
        // With no entity within 24 blocks of the look line, the ability falls back to an Event
        // Horizon field placed 9 blocks ahead. It lives 72 ticks with radius 6 and burst damage
        // 18, and it still returns true.
        LivingEntity target = findLookEntity(level, wielder, 24.0, 2.8);
        if (target == null) {
            Vec3 center = wielder.m_146892_().m_82549_(wielder.m_20252_(1.0F).m_82541_().m_82490_(9.0));
            startEventHorizonAt(level, wielder, center, 72, 6.0, 18.0F);
            return true;
        }
        announceAbility(wielder, "Call of the Void", ChatFormatting.DARK_PURPLE);
        VoidScythePower.start(level, wielder, target);
        level.m_5594_(null, target.m_20183_(), SoundEvents.f_215750_, SoundSource.PLAYERS, 0.8F, 0.55F);
        return true;
    }

    public static boolean startVoidRift(ServerLevel level, ServerPlayer wielder) {
        announceAbility(wielder, "Void Rift", ChatFormatting.DARK_PURPLE);
        Vec3 center = findAimPoint(level, wielder, 28.0);
        VOID_RIFTS.add(new VoidRift(level.m_46472_(), wielder.m_20148_(), center));
        level.m_6263_(null, center.f_82479_, center.f_82480_, center.f_82481_, SoundEvents.f_11852_, SoundSource.PLAYERS, 1.2F, .45F);
        level.m_6263_(null, center.f_82479_, center.f_82480_, center.f_82481_, SoundEvents.f_215750_, SoundSource.PLAYERS, 0.8F, .65F);
        return true;
    }

    public static boolean startEventHorizon(ServerLevel level, ServerPlayer wielder) {
        announceAbility(wielder, "Event Horizon", ChatFormatting.DARK_PURPLE);
        // Centered on the wielder's body, 0.9 above the feet, unlike the Call of the Void
        // fallback, which sits 9 blocks ahead.
        Vec3 center = wielder.m_20182_().m_82520_(0.0, .9, 0.0);
        EVENT_HORIZONS.add(new EventHorizonField(level.m_46472_(), wielder.m_20148_(), center, 120, 10.0, 45.0F));
        level.m_5594_(null, wielder.m_20183_(), SoundEvents.f_11738_, SoundSource.PLAYERS, 1.2F, .55F);
        return true;
    }

    /**
     * Shared by Call of the Void's fallback path, so it announces under that name rather than
     * "Event Horizon".
     */
    private static void startEventHorizonAt(ServerLevel level, ServerPlayer wielder, Vec3 center, int lifetime, double radius, float burstDamage) {
        announceAbility(wielder, "Call of the Void", ChatFormatting.DARK_PURPLE);
        EVENT_HORIZONS.add(new EventHorizonField(level.m_46472_(), wielder.m_20148_(), center, lifetime, radius, burstDamage));
        level.m_6263_(null, center.f_82479_, center.f_82480_, center.f_82481_, SoundEvents.f_11738_, SoundSource.PLAYERS, 0.9F, 0.7F);
    }

    public static boolean startVoidPrison(ServerLevel level, ServerPlayer wielder) {
        LivingEntity target = findLookEntity(level, wielder, 30.0, 3.2);
        // Void Prison needs a target within 30 blocks of the look line. Without one it fails
        // without announcing, playing a sound or adding anything.
        if (target == null) return false;
        announceAbility(wielder, "Void Prison", ChatFormatting.DARK_PURPLE);
        // The prison is anchored at the target's mid-height at cast time. For a 1.8-tall target
        // the anchor is 0.9 above its feet.
        VOID_PRISONS.add(new VoidPrison(level.m_46472_(), wielder.m_20148_(), target.m_20148_(), target.m_20182_().m_82520_(0.0, target.m_20206_() * .5, 0.0)));
        level.m_5594_(null, target.m_20183_(), (net.minecraft.sounds.SoundEvent) SoundEvents.f_12377_.m_203334_(), SoundSource.PLAYERS, 1.1F, .65F);
        return true;
    }

    public static boolean fireSingularityDash(ServerLevel level, ServerPlayer wielder) {
        announceAbility(wielder, "Singularity Dash", ChatFormatting.DARK_PURPLE);
        Vec3 start = wielder.m_20182_();
        Vec3 look = wielder.m_20252_(1.0F).m_82541_();
        Vec3 preferred = start.m_82549_(look.m_82490_(14.0));
        Vec3 safe = findSafeTeleport(level, wielder, preferred, look);
        Vec3 destination = safe == null ? start : safe;
        DamageSource source = level.m_269111_().m_269075_(wielder);
        // The server's PvP setting is read once per cast and passed to canDamageWielderTarget for
        // every entity in the sweep.
        boolean pvp = level.m_7654_().m_129799_();
        // The hit box spans from the start point to the destination, widened by 2.6 horizontally
        // and 1.8 vertically. When no safe spot is found the destination equals the start, so only
        // entities around the wielder are struck.
        for (LivingEntity target : level.m_6443_(LivingEntity.class, new AABB(start, destination).m_82377_(2.6, 1.8, 2.6), LivingEntity::m_6084_)) {
            if (!canDamageWielderTarget(wielder, target, pvp)) continue;
            target.m_6469_(source, LegendaryAbilities.boostDamage(38.0F));
            // The pull aims from the target's mid-height to a point 0.7 above the destination,
            // drawing victims toward where the wielder lands.
            Vec3 pull = destination.m_82520_(0.0, 0.7, 0.0).m_82546_(target.m_20182_().m_82520_(0.0, target.m_20206_() * .5, 0.0));
            // A near-zero pull vector is skipped because normalizing it would give no usable
            // direction. Targets already at the landing point keep their velocity.
            if (pull.m_82556_() > 0.001) {
                target.m_20256_(target.m_20184_().m_82549_(pull.m_82541_().m_82490_(0.8)));
                // Marks the target so the velocity change reaches clients this tick.
                target.f_19864_ = true;
            }
        }
        drawVoidLine(level, start.m_82520_(0.0, 1.0, 0.0), destination.m_82520_(0.0, 1.0, 0.0), 1.2);
        // The wielder is only moved when findSafeTeleport returned a spot. Otherwise the dash
        // still damages and draws its line but the wielder stays put.
        if (safe != null) {
            wielder.m_6021_(destination.f_82479_, destination.f_82480_, destination.f_82481_);
        }
        level.m_5594_(null, wielder.m_20183_(), SoundEvents.f_11852_, SoundSource.PLAYERS, 1.2F, .6F);
        return true;
    }

    public static boolean fireEndlessNight(ServerLevel level, ServerPlayer wielder) {
        announceAbility(wielder, "Endless Night", ChatFormatting.DARK_PURPLE);
        Vec3 center = wielder.m_20182_().m_82520_(0.0, 1.0, 0.0);
        DamageSource source = level.m_269111_().m_269104_(wielder, wielder);
        boolean pvp = level.m_7654_().m_129799_();
        // Hits every living entity in an 18-block box around chest height, filtered by
        // canDamageWielderTarget, and applies three effects with amplifier 0, 0 and 1.
        for (LivingEntity target : level.m_6443_(LivingEntity.class, new AABB(center, center).m_82400_(18.0), LivingEntity::m_6084_)) {
            if (!canDamageWielderTarget(wielder, target, pvp)) continue;
            target.m_6469_(source, LegendaryAbilities.boostDamage(14.0F));
            target.m_7292_(new MobEffectInstance(MobEffects.f_216964_, 160, 0, false, true, true));
            target.m_7292_(new MobEffectInstance(MobEffects.f_19610_, 80, 0, false, true, true));
            target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 100, 1, false, true, true));
        }
        for (int ring = 0; ring < 6; ring++) {
            // There are six rings at radii 3.0 to 16.5 in steps of 2.7. Every ring is offset by
            // 0.2 rad so the 72 points do not line up, and particle colors alternate per ring.
            double radius = 3.0 + ring * 2.7;
            for (int i = 0; i < 72; i++) {
                double angle = i * Math.PI * 2 / 72 + ring * .2;
                Vec3 pos = center.m_82520_(Math.cos(angle) * radius, .05 + ring * .04, Math.sin(angle) * radius);
                // With count 0 the last three numbers act as a velocity, not a spread. Here they
                // point inward toward the center.
                level.m_8767_(ring % 2 == 0 ? BLACK_DUST : PURPLE_DUST, pos.f_82479_, pos.f_82480_, pos.f_82481_, 0, -Math.cos(angle) * .12, .01, -Math.sin(angle) * .12, 1.0);
            }
        }
        level.m_5594_(null, wielder.m_20183_(), SoundEvents.f_215771_, SoundSource.PLAYERS, 1.0F, .45F);
        level.m_5594_(null, wielder.m_20183_(), (net.minecraft.sounds.SoundEvent) SoundEvents.f_11689_.m_203334_(), SoundSource.PLAYERS, 1.0F, .55F);
        return true;
    }

    public static boolean startAbyssalJudgement(ServerLevel level, ServerPlayer wielder) {
        announceAbility(wielder, "Abyssal Judgement", ChatFormatting.DARK_PURPLE);
        Vec3 center = findAimPoint(level, wielder, 35.0);
        ABYSSAL_JUDGEMENTS.add(new AbyssalJudgement(level.m_46472_(), wielder.m_20148_(), center));
        level.m_6263_(null, center.f_82479_, center.f_82480_, center.f_82481_, SoundEvents.f_12563_, SoundSource.PLAYERS, 1.4F, .45F);
        return true;
    }

    public static void spawnVoidAura(ServerLevel level, ServerPlayer wielder) {
        wielder.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 45, 0, false, false, false));
        wielder.m_7292_(new MobEffectInstance(MobEffects.f_19591_, 45, 0, false, false, false));
        // The two effects are refreshed every call, while particles are drawn only on every 12th
        // tick of the wielder's age.
        if (wielder.f_19797_ % 12 != 0) return;
        Vec3 center = wielder.m_20182_().m_82520_(0.0, 1.0, 0.0);
        for (int i = 0; i < 10; i++) {
            double angle = RANDOM.nextDouble() * Math.PI * 2.0;
            double radius = .7 + RANDOM.nextDouble() * .6;
            Vec3 pos = center.m_82520_(Math.cos(angle) * radius, RANDOM.nextDouble() * 1.2 - .6, Math.sin(angle) * radius);
            // Each particle starts 0.7 to 1.3 blocks from the center and drifts inward at 0.08 per
            // tick, so the aura looks like it converges.
            Vec3 velocity = center.m_82546_(pos).m_82541_().m_82490_(.08);
            level.m_8767_(i % 3 == 0 ? BLACK_DUST : PURPLE_DUST, pos.f_82479_, pos.f_82480_, pos.f_82481_, 0, velocity.f_82479_, velocity.f_82480_, velocity.f_82481_, 1.0);
        }
    }

    public static boolean fireGateLinear(ServerLevel level, ServerPlayer wielder) {
        announceAbility(wielder, "Gate Of Babylon", ChatFormatting.GOLD);
        Vec3 eye = wielder.m_146892_();
        Vec3 forward = wielder.m_20252_(1.0F).m_82541_();
        // Forms a basis with right and up around the look direction, so the five portals keep
        // their layout whatever the pitch and yaw.
        Vec3 right = stableRight(forward);
        Vec3 up = right.m_82537_(forward).m_82541_();
        Vec3 target = eye.m_82549_(forward.m_82490_(45.0));
        // Each row is right, up and forward, in blocks. Forward is added to a base of 1.4, so the
        // centre portal sits 2.6 blocks ahead and the upper pair 2.05 ahead.
        double[][] offsets = {
                {-1.7, .1, 1.0},
                {0.0, .35, 1.2},
                {1.7, .1, 1.0},
                {-0.85, 1.25, 0.65},
                {0.85, 1.25, 0.65}
        };
        for (double[] offset : offsets) {
            Vec3 portal = eye
                    .m_82549_(forward.m_82490_(1.4 + offset[2]))
                    .m_82549_(right.m_82490_(offset[0]))
                    .m_82549_(up.m_82490_(offset[1]));
            // Each portal aims at one point 45 blocks along the look ray, so the five shots
            // converge there instead of flying parallel.
            Vec3 velocity = target.m_82546_(portal).m_82541_().m_82490_(2.15);
            spawnGatePortal(level, portal, forward, 1.25);
            // The projectile life of 45 ticks at speed 2.15 gives about 97 blocks of travel,
            // enough to pass the 45-block convergence point.
            GATE_PROJECTILES.add(new GateProjectile(level.m_46472_(), wielder.m_20148_(), portal, velocity, 45, 24.0F, 1.35, true));
        }
        level.m_5594_(null, wielder.m_20183_(), ModSounds.GATE_OF_BABYLON.get(), SoundSource.PLAYERS, 1.8F, 1.05F);
        level.m_5594_(null, wielder.m_20183_(), SoundEvents.f_12558_, SoundSource.PLAYERS, 1.4F, 1.35F);
        return true;
    }

    public static boolean fireLunarGetsuga(ServerLevel level, ServerPlayer wielder) {
        return fireGetsuga(level, wielder, GetsugaProfile.lunarBlue());
    }

    public static boolean fireLunarGetsugaJujitsu(ServerLevel level, ServerPlayer wielder) {
        return fireGetsugaJujitsu(level, wielder, GetsugaProfile.lunarBlue());
    }

    public static boolean fireInvertedZangetsuGetsuga(ServerLevel level, ServerPlayer wielder) {
        return fireGetsuga(level, wielder, GetsugaProfile.invertedBlue());
    }

    public static boolean fireInvertedZangetsuGetsugaJujitsu(ServerLevel level, ServerPlayer wielder) {
        return fireGetsugaJujitsu(level, wielder, GetsugaProfile.invertedBlue());
    }

    public static boolean fireInvertedTensaGetsuga(ServerLevel level, ServerPlayer wielder) {
        return fireGetsuga(level, wielder, GetsugaProfile.tensaBlackRed());
    }

    public static boolean fireInvertedTensaGetsugaJujitsu(ServerLevel level, ServerPlayer wielder) {
        return fireGetsugaJujitsu(level, wielder, GetsugaProfile.tensaBlackRed());
    }

    public static boolean startMaximumOutputGetsuga(ServerLevel level, ServerPlayer wielder) {
        if (isChargingMaximumGetsuga(wielder)) return false;
        MAXIMUM_GETSUGA_CHARGES.add(new MaximumGetsugaCharge(level.m_46472_(), wielder.m_20148_()));
        level.m_5594_(null, wielder.m_20183_(), SoundEvents.f_12563_, SoundSource.PLAYERS, 1.15F, .55F);
        return true;
    }
}
