package com.sysalix.voidscythe.item;
import com.sysalix.voidscythe.VoidScytheMod;
import com.sysalix.voidscythe.network.EnkiduBindingEffectPacket;
import com.sysalix.voidscythe.registry.ModGameRules;
import com.sysalix.voidscythe.registry.ModSounds;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

import org.joml.Vector3f;

@Mod.EventBusSubscriber(modid = "voidscythe", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class LegendaryAbilities {
    /**
     * Each dust's RGB components run from 0 to 1, and the last argument is the particle scale.
     */
    private static final DustParticleOptions RED_DUST = new DustParticleOptions(new Vector3f(1.0F, 0.02F, 0.0F), 1.8F);
    private static final DustParticleOptions DARK_RED_DUST = new DustParticleOptions(new Vector3f(0.32F, 0.0F, 0.0F), 1.4F);
    // Particle colours shared by the timed ability effects.
    private static final DustParticleOptions PURPLE_DUST = new DustParticleOptions(new Vector3f(0.43F, 0.00F, 0.86F), 1.45F);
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
        level.m_5594_(null, target.m_20183_(), SoundEvents.f_12377_.m_203334_(), SoundSource.PLAYERS, 1.1F, .65F);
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
        level.m_5594_(null, wielder.m_20183_(), SoundEvents.f_11689_.m_203334_(), SoundSource.PLAYERS, 1.0F, .55F);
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

    public static boolean startBlackSunGuillotine(ServerLevel level, ServerPlayer wielder) {
        announceAbility(wielder, "Sixth Form: Black Sun Guillotine", ChatFormatting.GOLD);
        // The aim point is searched up to 34 blocks out. The effect and the sound both centre
        // there.
        Vec3 center = findAimPoint(level, wielder, 34.0);
        // Only the entry is recorded here. No damage is dealt at cast time.
        BLACK_SUNS.add(new BlackSunGuillotine(level.m_46472_(), wielder.m_20148_(), center));
        level.m_6263_(null, center.f_82479_, center.f_82480_, center.f_82481_, SoundEvents.f_11739_, SoundSource.PLAYERS, 1.0F, 0.45F);
        return true;
    }

    public static boolean startCelestialCollapse(ServerLevel level, ServerPlayer wielder) {
        announceAbility(wielder, "Seventh Form: Celestial Collapse", ChatFormatting.DARK_PURPLE);
        // The aim reach is shorter here: 28 blocks.
        Vec3 center = findAimPoint(level, wielder, 28.0);
        CELESTIAL_COLLAPSES.add(new CelestialCollapse(level.m_46472_(), wielder.m_20148_(), center));
        level.m_6263_(null, center.f_82479_, center.f_82480_, center.f_82481_, SoundEvents.f_215740_, SoundSource.PLAYERS, 1.2F, 0.55F);
        return true;
    }

    public static boolean startEclipseCataclysm(ServerLevel level, ServerPlayer wielder) {
        // This returns false while the wielder is already charging, so one wielder cannot queue a
        // second Eclipse Cataclysm.
        if (isChargingEclipseUltimate(wielder)) {
            return false;
        }
        announceAbility(wielder, "Final Form: Eclipse Cataclysm", ChatFormatting.DARK_PURPLE);
        ECLIPSE_CATACLYSMS.add(new EclipseCataclysm(level.m_46472_(), wielder.m_20148_()));
        level.m_5594_(null, wielder.m_20183_(), SoundEvents.f_12376_, SoundSource.PLAYERS, 1.6F, 0.45F);
        return true;
    }

    public static boolean startEnkiduChains(ServerLevel level, ServerPlayer wielder) {
        LivingEntity target = findLookEntity(level, wielder, 30.0, 2.8);
        // The server's PvP setting decides whether other players count as valid targets.
        boolean pvp = level.m_7654_().m_129799_();
        // Every rejection returns before the announcement, damage or registration. A failed cast
        // leaves no side effects, and an already bound target is never bound twice.
        if (target == null || !canDamageWielderTarget(wielder, target, pvp) || isEnkiduBound(target)) {
            return false;
        }
        announceAbility(wielder, "Enkidu, Chains of Heaven", ChatFormatting.GOLD);
        int duration = enkiduDuration(level, target);
        // Boss-like targets take 2 damage on bind instead of 4. The same flag is stored with the
        // bind below.
        target.m_6469_(level.m_269111_().m_269104_(wielder, wielder), isBossLike(target) ? 2.0F : 4.0F);
        // The potion lock lasts at most 50 ticks, even when the bind itself lasts longer.
        applyEnkiduPotionLock(target, Math.min(50, duration));
        ENKIDU_CHAINS.add(new EnkiduChainBind(
                level.m_46472_(),
                wielder.m_20148_(),
                target.m_20148_(),
                target.m_20182_(),
                duration,
                isBossLike(target)
        ));
        sendEnkiduEffect(target, duration, false);
        // The portal sits at 62% of the target's height. It is nudged 0.01 along the wielder's
        // look so it renders just on the wielder's side of that point.
        spawnGatePortal(level, target.m_20182_().m_82520_(0.0, target.m_20206_() * 0.62, 0.0).m_82549_(wielder.m_20154_().m_82541_().m_82490_(0.01)), wielder.m_20154_().m_82541_(), 0.90);
        level.m_5594_(null, target.m_20183_(), SoundEvents.f_11736_, SoundSource.PLAYERS, 1.0F, 0.78F);
        level.m_5594_(null, target.m_20183_(), SoundEvents.f_11745_, SoundSource.PLAYERS, 1.1F, 0.70F);
        return true;
    }

    public static boolean startExcaliburUltimate(ServerLevel level, ServerPlayer wielder) {
        // This refuses a second Excalibur release while one is still charging for this wielder.
        if (isChargingExcalibur(wielder)) {
            return false;
        }
        announceAbility(wielder, "Ex... Calibur!!", ChatFormatting.GOLD);
        EXCALIBUR_RELEASES.add(new ExcaliburRelease(level.m_46472_(), wielder.m_20148_()));
        level.m_5594_(null, wielder.m_20183_(), ModSounds.EXCALIBUR.get(), SoundSource.PLAYERS, 1.7F, 1.0F);
        return true;
    }

    public static boolean fireExcaliburManaBurst(ServerLevel level, ServerPlayer wielder) {
        announceAbility(wielder, "Mana Burst", ChatFormatting.GOLD);
        Vec3 look = wielder.m_20252_(1.0F).m_82541_();
        // The beam starts 0.9 ahead of the eye, so it begins clear of the wielder's own body. It
        // then runs 22 blocks along the look, with a 2.0 search width.
        Vec3 start = wielder.m_146892_().m_82549_(look.m_82490_(0.90));
        Vec3 end = start.m_82549_(look.m_82490_(22.0));
        DamageSource source = level.m_269111_().m_269104_(wielder, wielder);
        boolean pvp = level.m_7654_().m_129799_();
        for (LivingEntity target : collectLineTargets(level, wielder, start, end, 2.0, pvp)) {
            target.m_6469_(source, boostDamage(16.0F));
            target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 55, 0, false, true, true));
            // Knockback adds 0.75 along the look plus a fixed 0.18 lift to the existing motion,
            // rather than replacing it.
            target.m_20256_(target.m_20184_().m_82549_(look.m_82490_(0.75)).m_82520_(0.0, 0.18, 0.0));
            target.f_19864_ = true;
        }
        spawnGoldenBladeTrail(level, start, end, look, 26, 1.25);
        level.m_8767_(ParticleTypes.f_123810_, end.f_82479_, end.f_82480_, end.f_82481_, 12, 0.35, 0.20, 0.35, 0.02);
        level.m_5594_(null, wielder.m_20183_(), SoundEvents.f_144243_, SoundSource.PLAYERS, 0.85F, 1.0F);
        return true;
    }

    public static boolean fireExcaliburSmiteEvil(ServerLevel level, ServerPlayer wielder) {
        announceAbility(wielder, "Smite Evil", ChatFormatting.GOLD);
        Vec3 look = wielder.m_20252_(1.0F).m_82541_();
        // The strike centre is 3.4 blocks ahead and 1 block up. The box around it spans ±4.2
        // horizontally and ±2.2 vertically.
        Vec3 center = wielder.m_20182_().m_82549_(look.m_82490_(3.4)).m_82520_(0.0, 1.0, 0.0);
        DamageSource source = level.m_269111_().m_269104_(wielder, wielder);
        boolean pvp = level.m_7654_().m_129799_();
        for (LivingEntity target : level.m_6443_(LivingEntity.class, new AABB(center, center).m_82377_(4.2, 2.2, 4.2), LivingEntity::m_6084_)) {
            if (!canDamageWielderTarget(wielder, target, pvp)) {
                continue;
            }
            Vec3 toTarget = target.m_20182_().m_82546_(wielder.m_20182_());
            // Targets behind or beside the wielder are skipped. A dot product under 0.42 is
            // roughly more than 65 degrees off the look direction. A target standing almost
            // exactly at the wielder's position (squared length 0.001 or less) has no usable
            // direction, so it is never filtered out.
            if (toTarget.m_82556_() > 0.001 && toTarget.m_82541_().m_82526_(look) < 0.42) {
                continue;
            }
            target.m_6469_(source, boostDamage(11.0F));
            target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 45, 0, false, true, true));
            target.m_20256_(target.m_20184_().m_82549_(look.m_82490_(0.36)).m_82520_(0.0, 0.12, 0.0));
            target.f_19864_ = true;
        }
        Vec3 side = stableRight(look);
        for (int slash = 0; slash < 5; slash++) {
            // (slash - 2) * 0.52 spreads the five slashes from -1.04 to +1.04 along the right
            // axis. Odd slashes are raised 0.28 for a staggered look.
            Vec3 slashCenter = center.m_82549_(side.m_82490_((slash - 2) * 0.52)).m_82520_(0.0, (slash % 2) * 0.28, 0.0);
            level.m_8767_(ParticleTypes.f_123766_, slashCenter.f_82479_, slashCenter.f_82480_, slashCenter.f_82481_, 1, 0.04, 0.04, 0.04, 0.0);
            level.m_8767_(EXCALIBUR_GOLD_DUST, slashCenter.f_82479_, slashCenter.f_82480_, slashCenter.f_82481_, 14, 0.55, 0.18, 0.55, 0.0);
            level.m_8767_(ParticleTypes.f_123810_, slashCenter.f_82479_, slashCenter.f_82480_, slashCenter.f_82481_, 4, 0.20, 0.10, 0.20, 0.01);
        }
        level.m_5594_(null, wielder.m_20183_(), SoundEvents.f_12317_, SoundSource.PLAYERS, 0.85F, 1.0F);
        return true;
    }

    public static boolean fireVoidCleave(ServerLevel level, Player wielder) {
        announceAbility(wielder, "Void Cleave", ChatFormatting.DARK_PURPLE);
        // The origin is 0.2 below eye level. Both the damage slab and the block sweep are measured
        // from here.
        Vec3 start = wielder.m_146892_().m_82520_(0.0, -0.2, 0.0);
        Vec3 forward = wielder.m_20252_(1.0F).m_82541_();
        Vec3 right = forward.m_82537_(new Vec3(0.0, 1.0, 0.0)).m_82541_();
        // When the wielder looks straight up or down, the cross product with world up degenerates.
        // A fixed east axis keeps right and up usable for both the damage slab and the block
        // sweep.
        if (right.m_82556_() < 0.001) {
            right = new Vec3(1.0, 0.0, 0.0);
        }
        Vec3 up = right.m_82537_(forward).m_82541_();
        DamageSource source = level.m_269111_().m_269075_(wielder);
        // The wielder's box is stretched 18 blocks along the look and grown by 4 on every side.
        // This covers the 3.4 by 3.1 slab tested below.
        AABB damageBox = wielder.m_20191_().m_82369_(forward.m_82490_(18.0)).m_82400_(4.0);
        for (LivingEntity entity : level.m_6443_(LivingEntity.class, damageBox, LivingEntity::m_6084_)) {
            // The wielder always falls inside the expanded box, so it is excluded explicitly.
            if (entity == wielder) {
                continue;
            }
            Vec3 toEntity = entity.m_20182_().m_82520_(0.0, entity.m_20206_() * 0.5, 0.0).m_82546_(start);
            double along = toEntity.m_82526_(forward);
            double side = Math.abs(toEntity.m_82526_(right));
            double height = Math.abs(toEntity.m_82526_(up));
            // The AABB above is only a coarse prefilter. This test keeps entities in a slab
            // measured from the entity's mid-height: 0 to 18 blocks ahead, within 3.4 to either
            // side and within 3.1 up or down. Entities behind the start point fail on along < 0.
            if (along >= 0.0 && along <= 18.0 && side <= 3.4 && height <= 3.1) {
                entity.m_6469_(source, boostDamage(50.0F));
                entity.m_20256_(entity.m_20184_().m_82549_(forward.m_82490_(1.1)).m_82520_(0.0, 0.18, 0.0));
                entity.f_19864_ = true;
            }
        }
        int broken = 0;
        // The sweep runs from 1.5 to 18.0 in 0.75 steps, which is 23 slices. Each slice checks a 7
        // by 5 grid, so 805 sample points in all. The 0.75 spacing is under one block, so
        // neighbouring samples can hit the same BlockPos. The counter may therefore see a position
        // more than once, but only successful breaks are counted.
        for (double distance = 1.5; distance <= 18.0; distance += 0.75) {
            Vec3 center = start.m_82549_(forward.m_82490_(distance));
            for (int side = -3; side <= 3; side++) {
                for (int height = -2; height <= 2; height++) {
                    Vec3 posVec = center.m_82549_(right.m_82490_(side * 0.75)).m_82549_(up.m_82490_(height * 0.75));
                    BlockPos pos = BlockPos.m_274446_(posVec);
                    if (tryDestroyBreakable(level, pos, wielder)) {
                        broken++;
                    }
                }
            }
            level.m_8767_(PURPLE_DUST, center.f_82479_, center.f_82480_, center.f_82481_, 4, 1.7, 1.0, 1.7, 0.02);
            level.m_8767_(BLACK_DUST, center.f_82479_, center.f_82480_, center.f_82481_, 3, 1.2, 0.7, 1.2, 0.02);
        }
        level.m_5594_(null, wielder.m_20183_(), ModSounds.VOID_CLEAVE.get(), SoundSource.PLAYERS, 1.4F, 0.80F);
        level.m_5594_(null, wielder.m_20183_(), SoundEvents.f_12555_, SoundSource.PLAYERS, 0.65F, 0.55F);
        level.m_8767_(ParticleTypes.f_235902_, start.f_82479_ + forward.f_82479_ * 4.0, start.f_82480_ + forward.f_82480_ * 4.0, start.f_82481_ + forward.f_82481_ * 4.0, 1, forward.f_82479_, forward.f_82480_, forward.f_82481_, 0.0);
        return true;
    }

    // Only the one named ability is announced, to the players in the wielder's level.
    private static void announceAbility(Player player, String text, ChatFormatting color) {
        if (player instanceof ServerPlayer serverPlayer) {
            if (!"I Am Atomic".equals(text)) {
                return;
            }
            Component message = Component.m_237113_(text).m_130944_(color, ChatFormatting.BOLD);
            for (ServerPlayer listener : serverPlayer.m_284548_().m_6907_()) {
                listener.m_213846_(message);
            }
        }
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // ServerTickEvent fires in both START and END phases, so without this filter every effect
        // would advance twice per server tick.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        MinecraftServer server = event.getServer();
        // Every effect list is walked with an explicit Iterator, so an entry whose tick() returns
        // true (finished) is removed in place. Calling List.remove inside a for-each loop would
        // throw ConcurrentModificationException. An effect may also append to a different list
        // that has not been walked yet this tick, because that list is walked later in the same
        // pass. Appending to the list currently being walked would make the next call to next()
        // throw.
        Iterator<EnumaCharge> enumaIterator = ENUMA_CHARGES.iterator();
        while (enumaIterator.hasNext()) {
            if (enumaIterator.next().tick(server)) {
                enumaIterator.remove();
            }
        }

        Iterator<EnumaBeam> beamIterator = ENUMA_BEAMS.iterator();
        while (beamIterator.hasNext()) {
            if (beamIterator.next().tick(server)) {
                beamIterator.remove();
            }
        }

        Iterator<VoidBlackHole> holeIterator = BLACK_HOLES.iterator();
        while (holeIterator.hasNext()) {
            if (holeIterator.next().tick(server)) {
                holeIterator.remove();
            }
        }

        Iterator<VoidRift> voidRiftIterator = VOID_RIFTS.iterator();
        while (voidRiftIterator.hasNext()) {
            if (voidRiftIterator.next().tick(server)) {
                voidRiftIterator.remove();
            }
        }

        Iterator<EventHorizonField> eventHorizonIterator = EVENT_HORIZONS.iterator();
        while (eventHorizonIterator.hasNext()) {
            if (eventHorizonIterator.next().tick(server)) {
                eventHorizonIterator.remove();
            }
        }

        Iterator<VoidPrison> voidPrisonIterator = VOID_PRISONS.iterator();
        while (voidPrisonIterator.hasNext()) {
            if (voidPrisonIterator.next().tick(server)) {
                voidPrisonIterator.remove();
            }
        }

        Iterator<AbyssalJudgement> abyssalIterator = ABYSSAL_JUDGEMENTS.iterator();
        while (abyssalIterator.hasNext()) {
            if (abyssalIterator.next().tick(server)) {
                abyssalIterator.remove();
            }
        }

        // Barrages are ticked before projectiles. This order sets which of the two advances first
        // within a single tick, so moving the block changes same-tick behaviour.
        Iterator<GateBarrage> barrageIterator = GATE_BARRAGES.iterator();
        while (barrageIterator.hasNext()) {
            if (barrageIterator.next().tick(server)) {
                barrageIterator.remove();
            }
        }

        Iterator<GateProjectile> projectileIterator = GATE_PROJECTILES.iterator();
        while (projectileIterator.hasNext()) {
            if (projectileIterator.next().tick(server)) {
                projectileIterator.remove();
            }
        }

        Iterator<ScorchedGround> scorchedIterator = SCORCHED_GROUNDS.iterator();
        while (scorchedIterator.hasNext()) {
            if (scorchedIterator.next().tick(server)) {
                scorchedIterator.remove();
            }
        }

        Iterator<AzureHellCharge> azureChargeIterator = AZURE_HELL_CHARGES.iterator();
        while (azureChargeIterator.hasNext()) {
            if (azureChargeIterator.next().tick(server)) {
                azureChargeIterator.remove();
            }
        }

        Iterator<AzureHellBeam> azureBeamIterator = AZURE_HELL_BEAMS.iterator();
        while (azureBeamIterator.hasNext()) {
            if (azureBeamIterator.next().tick(server)) {
                azureBeamIterator.remove();
            }
        }

        Iterator<BlueFlameBurningGround> blueGroundIterator = BLUE_FLAME_GROUNDS.iterator();
        while (blueGroundIterator.hasNext()) {
            if (blueGroundIterator.next().tick(server)) {
                blueGroundIterator.remove();
            }
        }

        Iterator<CremationCyclone> cycloneIterator = CREMATION_CYCLONES.iterator();
        while (cycloneIterator.hasNext()) {
            if (cycloneIterator.next().tick(server)) {
                cycloneIterator.remove();
            }
        }

        Iterator<AzureRain> rainIterator = AZURE_RAINS.iterator();
        while (rainIterator.hasNext()) {
            if (rainIterator.next().tick(server)) {
                rainIterator.remove();
            }
        }

        Iterator<BlueHell> blueHellIterator = BLUE_HELLS.iterator();
        while (blueHellIterator.hasNext()) {
            if (blueHellIterator.next().tick(server)) {
                blueHellIterator.remove();
            }
        }

        Iterator<AtomicCharge> atomicChargeIterator = ATOMIC_CHARGES.iterator();
        while (atomicChargeIterator.hasNext()) {
            if (atomicChargeIterator.next().tick(server)) {
                atomicChargeIterator.remove();
            }
        }

        Iterator<AtomicBlast> atomicBlastIterator = ATOMIC_BLASTS.iterator();
        while (atomicBlastIterator.hasNext()) {
            if (atomicBlastIterator.next().tick(server)) {
                atomicBlastIterator.remove();
            }
        }

        Iterator<GoldenAtomicCharge> goldenAtomicChargeIterator = GOLDEN_ATOMIC_CHARGES.iterator();
        while (goldenAtomicChargeIterator.hasNext()) {
            if (goldenAtomicChargeIterator.next().tick(server)) {
                goldenAtomicChargeIterator.remove();
            }
        }

        Iterator<GoldenAtomicBlast> goldenAtomicBlastIterator = GOLDEN_ATOMIC_BLASTS.iterator();
        while (goldenAtomicBlastIterator.hasNext()) {
            if (goldenAtomicBlastIterator.next().tick(server)) {
                goldenAtomicBlastIterator.remove();
            }
        }

        Iterator<AtomicSpecialSequence> atomicSpecialIterator = ATOMIC_SPECIALS.iterator();
        while (atomicSpecialIterator.hasNext()) {
            if (atomicSpecialIterator.next().tick(server)) {
                atomicSpecialIterator.remove();
            }
        }

        Iterator<AtomicShockwave> atomicShockwaveIterator = ATOMIC_SHOCKWAVES.iterator();
        while (atomicShockwaveIterator.hasNext()) {
            if (atomicShockwaveIterator.next().tick(server)) {
                atomicShockwaveIterator.remove();
            }
        }

        Iterator<EclipseBarrage> eclipseBarrageIterator = ECLIPSE_BARRAGES.iterator();
        while (eclipseBarrageIterator.hasNext()) {
            if (eclipseBarrageIterator.next().tick(server)) {
                eclipseBarrageIterator.remove();
            }
        }

        Iterator<TotalitySever> totalityIterator = TOTALITY_SEVERS.iterator();
        while (totalityIterator.hasNext()) {
            if (totalityIterator.next().tick(server)) {
                totalityIterator.remove();
            }
        }

        Iterator<BlackSunGuillotine> blackSunIterator = BLACK_SUNS.iterator();
        while (blackSunIterator.hasNext()) {
            if (blackSunIterator.next().tick(server)) {
                blackSunIterator.remove();
            }
        }

        Iterator<CelestialCollapse> collapseIterator = CELESTIAL_COLLAPSES.iterator();
        while (collapseIterator.hasNext()) {
            if (collapseIterator.next().tick(server)) {
                collapseIterator.remove();
            }
        }

        Iterator<EclipseCataclysm> cataclysmIterator = ECLIPSE_CATACLYSMS.iterator();
        while (cataclysmIterator.hasNext()) {
            if (cataclysmIterator.next().tick(server)) {
                cataclysmIterator.remove();
            }
        }

        Iterator<EnkiduChainBind> enkiduIterator = ENKIDU_CHAINS.iterator();
        while (enkiduIterator.hasNext()) {
            if (enkiduIterator.next().tick(server)) {
                enkiduIterator.remove();
            }
        }

        Iterator<ExcaliburRelease> excaliburIterator = EXCALIBUR_RELEASES.iterator();
        while (excaliburIterator.hasNext()) {
            if (excaliburIterator.next().tick(server)) {
                excaliburIterator.remove();
            }
        }

        Iterator<GetsugaProjectile> getsugaIterator = GETSUGA_PROJECTILES.iterator();
        while (getsugaIterator.hasNext()) {
            if (getsugaIterator.next().tick(server)) {
                getsugaIterator.remove();
            }
        }

        Iterator<MaximumGetsugaCharge> maximumGetsugaIterator = MAXIMUM_GETSUGA_CHARGES.iterator();
        while (maximumGetsugaIterator.hasNext()) {
            if (maximumGetsugaIterator.next().tick(server)) {
                maximumGetsugaIterator.remove();
            }
        }

        Iterator<FinalGetsugaCharge> finalGetsugaIterator = FINAL_GETSUGA_CHARGES.iterator();
        while (finalGetsugaIterator.hasNext()) {
            if (finalGetsugaIterator.next().tick(server)) {
                finalGetsugaIterator.remove();
            }
        }

        Iterator<FinalGetsugaSmokeTrail> finalSmokeIterator = FINAL_GETSUGA_SMOKE_TRAILS.iterator();
        while (finalSmokeIterator.hasNext()) {
            if (finalSmokeIterator.next().tick(server)) {
                finalSmokeIterator.remove();
            }
        }

        Iterator<KyokaKurohitsugi> kurohitsugiIterator = KYOKA_KUROHITSUGI.iterator();
        while (kurohitsugiIterator.hasNext()) {
            if (kurohitsugiIterator.next().tick(server)) {
                kurohitsugiIterator.remove();
            }
        }

        Iterator<KyokaSenjuTaiho> senjuIterator = KYOKA_SENJU_TAIHO.iterator();
        while (senjuIterator.hasNext()) {
            if (senjuIterator.next().tick(server)) {
                senjuIterator.remove();
            }
        }

        Iterator<KyokaHado99> hado99Iterator = KYOKA_HADO_99.iterator();
        while (hado99Iterator.hasNext()) {
            if (hado99Iterator.next().tick(server)) {
                hado99Iterator.remove();
            }
        }
    }

    /**
     * Scans linearly for any pending charge whose playerId matches this player's UUID. An empty
     * list returns false.
     */
    private static boolean isChargingEnuma(ServerPlayer player) {
        for (EnumaCharge charge : ENUMA_CHARGES) {
            if (charge.playerId.equals(player.m_20148_())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Both a pending AzureHellCharge and a running BlueHell count as charging for this player, so
     * either one alone is enough to return true.
     */
    private static boolean isChargingBlueUltimate(ServerPlayer player) {
        for (AzureHellCharge charge : AZURE_HELL_CHARGES) {
            if (charge.playerId.equals(player.m_20148_())) {
                return true;
            }
        }

        for (BlueHell blueHell : BLUE_HELLS) {
            if (blueHell.playerId.equals(player.m_20148_())) {
                return true;
            }
        }

        return false;
    }

    private static boolean isChargingAtomic(ServerPlayer player) {
        for (AtomicCharge charge : ATOMIC_CHARGES) {
            if (charge.playerId.equals(player.m_20148_())) {
                return true;
            }
        }

        return false;
    }

    private static boolean isChargingGoldenAtomic(ServerPlayer player) {
        for (GoldenAtomicCharge charge : GOLDEN_ATOMIC_CHARGES) {
            if (charge.playerId.equals(player.m_20148_())) {
                return true;
            }
        }

        return false;
    }

    private static boolean isChargingAtomicSpecial(ServerPlayer player) {
        for (AtomicSpecialSequence sequence : ATOMIC_SPECIALS) {
            if (sequence.playerId.equals(player.m_20148_())) {
                return true;
            }
        }

        return false;
    }

    private static boolean isChargingEclipseUltimate(ServerPlayer player) {
        for (EclipseCataclysm cataclysm : ECLIPSE_CATACLYSMS) {
            // A cataclysm stays in the list after age 34 but no longer counts as charging. Its
            // later ticks therefore do not block whatever checks this method.
            if (cataclysm.playerId.equals(player.m_20148_()) && cataclysm.age < 34) {
                return true;
            }
        }

        return false;
    }

    private static boolean isChargingExcalibur(ServerPlayer player) {
        for (ExcaliburRelease release : EXCALIBUR_RELEASES) {
            // Same rule as the eclipse check, with a cutoff of 24. A release older than that is
            // still ticked but is not treated as a charge.
            if (release.playerId.equals(player.m_20148_()) && release.age < 24) {
                return true;
            }
        }

        return false;
    }

    private static boolean isChargingMaximumGetsuga(ServerPlayer player) {
        for (MaximumGetsugaCharge charge : MAXIMUM_GETSUGA_CHARGES) {
            if (charge.playerId.equals(player.m_20148_())) {
                return true;
            }
        }

        return false;
    }

    private static boolean isChargingFinalGetsuga(ServerPlayer player) {
        for (FinalGetsugaCharge charge : FINAL_GETSUGA_CHARGES) {
            if (charge.playerId.equals(player.m_20148_())) {
                return true;
            }
        }

        return false;
    }

    /**
     * All of these must hold. The target cannot be the wielder. m_6084_ and m_6097_ must both be
     * true. m_7307_ is checked in both directions, so the target is excluded if either side
     * reports the relation. A Player target is hit only when pvp is true, while non-player targets
     * ignore that flag.
     */
    private static boolean canDamageWielderTarget(Player wielder, LivingEntity target, boolean pvp) {
        return target != wielder
                && target.m_6084_()
                && target.m_6097_()
                && !target.m_7307_(wielder)
                && !wielder.m_7307_(target)
                && (!(target instanceof Player) || pvp);
    }

    /**
     * Matching is by UUID, not by object reference, so a bind still matches even if a different
     * instance of the same entity is looked up. Only one bind needs to match for this to return
     * true.
     */
    private static boolean isEnkiduBound(LivingEntity target) {
        UUID targetId = target.m_20148_();
        for (EnkiduChainBind bind : ENKIDU_CHAINS) {
            if (bind.targetId.equals(targetId)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Both game rule values are floored at 40 ticks, so a zero or negative setting still yields
     * 40. Boss-like targets get the shorter of the two values. For example, normal 100 and boss 60
     * gives 60. A boss rule of 10 is raised to 40, and min(100, 40) is 40. A boss rule above the
     * normal one has no effect, because the normal value is used.
     */
    private static int enkiduDuration(ServerLevel level, LivingEntity target) {
        int normal = Math.max(40, level.m_46469_().m_46215_(ModGameRules.ENKIDU_BIND_TICKS));
        int boss = Math.max(40, level.m_46469_().m_46215_(ModGameRules.ENKIDU_BOSS_BIND_TICKS));
        return isBossLike(target) ? Math.min(normal, boss) : normal;
    }

    /**
     * A target counts as boss-like by type or when m_21233_ returns at least 180. Either condition
     * alone is sufficient.
     */
    private static boolean isBossLike(LivingEntity target) {
        return target instanceof EnderDragon
                || target instanceof WitherBoss
                || target.m_21233_() >= 180.0F;
    }

    /**
     * The three effects share one duration so they expire together. They are created with ambient
     * false, visible true and icon shown. The amplifiers 6, 1 and 128 are applied as written.
     */
    private static void applyEnkiduPotionLock(LivingEntity target, int duration) {
        target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, duration, 6, false, true, true));
        target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, duration, 1, false, true, true));
        target.m_7292_(new MobEffectInstance(MobEffects.f_19603_, duration, 128, false, true, true));
    }

    /**
     * The packet goes to every client tracking the target and, when the target is a player, to
     * that player too. The ending flag lets the same packet type serve for both the start and the
     * end of a bind.
     */
    private static void sendEnkiduEffect(LivingEntity target, int duration, boolean ending) {
        VoidScytheMod.NETWORK.send(
                PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> target),
                new EnkiduBindingEffectPacket(target.m_19879_(), duration, ending)
        );
    }

    /**
     * Adds a flat 10 to the damage rather than scaling it, so small and large hits gain the same
     * amount.
     */
    private static float boostDamage(float damage) {
        return damage + 10.0F;
    }

    /**
     * The sum is computed in double and cast to float only at the end, so it matches the float
     * overload except for rounding.
     */
    private static float boostDamage(double damage) {
        return (float) (damage + 10.0D);
    }

    /**
     * Both effects last only 8 ticks and hide their particles and icon, so a lock held for longer
     * needs repeated calls. Velocity is zeroed and f_19864_ is set so the reset is pushed out
     * immediately instead of waiting for normal motion sync.
     */
    private static void lockPlayerBrief(ServerPlayer player, int resistanceAmplifier) {
        player.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 8, 8, false, false, false));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 8, resistanceAmplifier, false, false, false));
        player.m_20256_(Vec3.f_82478_);
        player.f_19864_ = true;
    }

    /**
     * Read from the level's game rules on every call, so changing the rule takes effect on the
     * very next check.
     */
    private static boolean noDestruct(ServerLevel level) {
        return level.m_46469_().m_46207_(ModGameRules.NO_DESTRUCT);
    }

    /**
     * When NO_DESTRUCT is on, every explosion routed through here is forced to NONE whatever
     * interaction the caller requested. Otherwise the caller's value is passed through unchanged.
     */
    private static Level.ExplosionInteraction terrainExplosion(ServerLevel level, Level.ExplosionInteraction original) {
        return noDestruct(level) ? Level.ExplosionInteraction.NONE : original;
    }

    /**
     * The checks run in this order: the game rule, the breaker's permission, then m_46749_ on the
     * position, all before the block state is read. Non-player breakers (including null) skip the
     * WeaponBlockRules check entirely. The method returns false on any refusal and otherwise
     * returns the result of the removal.
     */
    private static boolean tryDestroyBreakable(ServerLevel level, BlockPos pos, Entity breaker) {
        if (noDestruct(level)) {
            return false;
        }

        if (breaker instanceof Player player && !WeaponBlockRules.canBreakBlocks(player)) {
            return false;
        }

        if (!level.m_46749_(pos)) {
            return false;
        }

        BlockState state = level.m_8055_(pos);
        if (isProtectedBlock(state)) {
            return false;
        }

        // A negative destroy speed marks an unbreakable block, so such blocks are always left in
        // place.
        float destroySpeed = state.m_60800_(level, pos);
        if (destroySpeed < 0.0F) {
            return false;
        }

        // Tagged or collision-free blocks are cleared directly without drops
        if (state.m_204336_(BlockTags.f_13035_) || state.m_60812_(level, pos).m_83281_()) {
            // Flag 3 is passed to m_7731_. This branch returns true without going through the
            // breaker-aware path below.
            level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
            return true;
        }

        // Other blocks go through m_46953_ with true and the breaker, unlike the direct
        // replacement above.
        return level.m_46953_(pos, true, breaker);
    }

    /**
     * Unlike tryDestroyBreakable, this ignores who caused it and has no tag or collision branch.
     * Every block that passes the checks is replaced directly with flag 3.
     */
    private static boolean tryVaporizeBreakable(ServerLevel level, BlockPos pos) {
        if (noDestruct(level)) {
            return false;
        }

        if (!level.m_46749_(pos)) {
            return false;
        }

        BlockState state = level.m_8055_(pos);
        if (isProtectedBlock(state)) {
            return false;
        }

        if (state.m_60800_(level, pos) < 0.0F) {
            return false;
        }

        level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
        return true;
    }

    /**
     * The first test, m_60795_, also counts as protected, so both break helpers return false for
     * such states before any further work. Each listed block is exempt from both helpers
     * regardless of game rules or breaker.
     */
    private static boolean isProtectedBlock(BlockState state) {
        return state.m_60795_()
                || state.m_60713_(Blocks.f_50752_)
                || state.m_60713_(Blocks.f_50375_)
                || state.m_60713_(Blocks.f_50258_)
                || state.m_60713_(Blocks.f_50257_)
                || state.m_60713_(Blocks.f_50272_)
                || state.m_60713_(Blocks.f_50448_)
                || state.m_60713_(Blocks.f_50447_)
                || state.m_60713_(Blocks.f_50677_)
                || state.m_60713_(Blocks.f_50678_);
    }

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

    /**
     * Picks living targets near the segment from start to end. Each target is measured at 0.55 of
     * its height and projected onto the line. Anything behind start or past end is skipped. The
     * rest count if their perpendicular distance is within radius plus half the target's width.
     */
    private static List<LivingEntity> collectLineTargets(ServerLevel level, ServerPlayer wielder, Vec3 start,
            Vec3 end, double radius, boolean pvp) {
        Vec3 direction = end.m_82546_(start).m_82541_();
        double range = start.m_82554_(end);
        List<LivingEntity> hits = new ArrayList<>();
        for (LivingEntity target : level.m_6443_(
                LivingEntity.class,
                new AABB(start, end).m_82400_(radius + 1.5),
                LivingEntity::m_6084_)) {
            if (!canDamageWielderTarget(wielder, target, pvp)) {
                continue;
            }
            Vec3 point = target.m_20182_().m_82520_(0.0, target.m_20206_() * 0.55, 0.0).m_82546_(start);
            double along = point.m_82526_(direction);
            if (along < 0.0 || along > range) {
                continue;
            }
            double side = point.m_82546_(direction.m_82490_(along)).m_82553_();
            if (side <= radius + target.m_20205_() * 0.5) {
                hits.add(target);
            }
        }
        return hits;
    }

    private static void spawnGoldenBladeTrail(
            ServerLevel level,
            Vec3 start,
            Vec3 end,
            Vec3 look,
            int points,
            double width) {
        Vec3 side = stableRight(look);
        for (int index = 0; index < points; index++) {
            // Progress runs 0..1 inclusive. Math.max keeps points == 1 from dividing by zero, and
            // points <= 0 draws nothing.
            double progress = (double) index / Math.max(1, points - 1);
            Vec3 base = start.m_165921_(end, progress);
            // The sine makes the three lanes meet at both ends and spread to full width at the
            // middle, shaping the trail like a blade.
            double wave = Math.sin(progress * Math.PI);
            for (int lane = -1; lane <= 1; lane++) {
                Vec3 point = base.m_82549_(side.m_82490_(lane * width * wave));
                level.m_8767_(
                        EXCALIBUR_GOLD_DUST,
                        point.f_82479_,
                        point.f_82480_,
                        point.f_82481_,
                        2,
                        0.04,
                        0.04,
                        0.04,
                        0.0);
                // Lane ranges from -1 to 1, so the sum can be negative. Java's % then gives a
                // negative or zero result, and only sums that are exact multiples of 4 add the
                // spark.
                if ((index + lane) % 4 == 0) {
                    level.m_8767_(
                            ParticleTypes.f_123810_,
                            point.f_82479_,
                            point.f_82480_,
                            point.f_82481_,
                            1,
                            0.03,
                            0.08,
                            0.03,
                            0.01);
                }
            }
        }
    }

    private static final class KyokaKurohitsugi {
        private static final int MAXIMUM_CHANT_SECOND = 80;
        private static final int MAXIMUM_CHANT_THIRD = 160;
        private static final int MAXIMUM_CHANT_FOURTH = 240;
        private static final int MAXIMUM_CHANT_FIFTH = 320;
        private static final int MAXIMUM_CHANT_SIXTH = 400;
        private static final int MAXIMUM_CHANT_FINAL = 470;
        private static final int MAXIMUM_HADO_TITLE = 490;
        private static final int MAXIMUM_KUROHITSUGI_TITLE = 512;
        private static final int MAXIMUM_DETONATION = 520;
        private static final int MAXIMUM_END = 560;

        private final ResourceKey<Level> dimension;
        private final UUID ownerId;
        private final UUID targetId;
        private final boolean maximum;
        private Vec3 center;
        private int age;

        private KyokaKurohitsugi(ResourceKey<Level> dimension, UUID ownerId, UUID targetId, Vec3 center,
                boolean maximum) {
            this.dimension = dimension;
            this.ownerId = ownerId;
            this.targetId = targetId;
            this.center = center;
            this.maximum = maximum;
        }

        /**
         * Returns true when the effect is finished and should be removed. A missing dimension,
         * owner or target, or a dead target, ends it at once, so a cast never fires on a target
         * that has died or left.
         */
        private boolean tick(MinecraftServer server) {
            ServerLevel level = server.m_129880_(dimension);
            if (level == null) {
                return true;
            }
            ServerPlayer owner = (ServerPlayer) level.m_46003_(ownerId);
            Entity targetEntity = level.m_8791_(targetId);
            if (owner == null || !(targetEntity instanceof LivingEntity target)
                    || !target.m_6084_()) {
                return true;
            }
            // The center follows the target every tick and sits at 0.52 of its height. The cube
            // stays on a moving target until it fires.
            center = target.m_20182_().m_82520_(0.0, target.m_20206_() * 0.52, 0.0);
            // The cube edge grows with target height but has a floor. For a 1.8-tall player that
            // gives max(4.2, 4.0) = 4.2 normally and max(11.5, 9.8) = 11.5 at maximum.
            double size = maximum ? Math.max(11.5, target.m_20206_() + 8.0) : Math.max(4.2, target.m_20206_() + 2.2);
            if (maximum) {
                return tickMaximum(level, owner, target, size);
            }

            // Normal cast: dust burst for ages 0..9, the cube for 10..37, a single hit on exactly
            // age 38, and then removal once age passes 48.
            if (age < 10) {
                level.m_8767_(BLACK_DUST, center.f_82479_, center.f_82480_, center.f_82481_, 95, 1.4, 1.6, 1.4, 0.035);
            } else if (age < 38) {
                spawnKurohitsugiCube(level, center, size, 190, 96);
            } else if (age == 38) {
                DamageSource source = level.m_269111_().m_269104_(owner, owner);
                target.m_6469_(source, boostDamage(999.0F));
                target.m_7292_(new MobEffectInstance(MobEffects.f_19615_, 100, 2, false, true, true));
                target.m_20256_(target.m_20184_().m_82520_(0.0, 1.2, 0.0));
                // Marks the velocity as changed so the upward launch is sent to clients right
                // away.
                target.f_19864_ = true;
                level.m_8767_(BLACK_DUST, center.f_82479_, center.f_82480_, center.f_82481_, 420, 1.4, 1.4, 1.4, 0.35);
                level.m_8767_(HADO_PURPLE_DUST, center.f_82479_, center.f_82480_, center.f_82481_, 220, 1.8, 1.8, 1.8, 0.26);
                level.m_8767_(ParticleTypes.f_123812_, center.f_82479_, center.f_82480_, center.f_82481_, 1, 0.0, 0.0, 0.0, 0.0);
                level.m_5594_(null, target.m_20183_(), SoundEvents.f_215771_, SoundSource.PLAYERS,
                        1.6F, 0.55F);
            }
            age++;
            return age > 48;
        }

        private boolean tickMaximum(ServerLevel level, ServerPlayer owner, LivingEntity target, double size) {
            if (age == MAXIMUM_CHANT_SECOND) {
                sendKurohitsugiChant(owner, Component.m_237113_("The arrogant vessel of madness.")
                        .m_130940_(ChatFormatting.DARK_PURPLE));
            } else if (age == MAXIMUM_CHANT_THIRD) {
                sendKurohitsugiChant(owner, Component.m_237113_("Deny the seething urge to let things stun and flicker.")
                        .m_130940_(ChatFormatting.LIGHT_PURPLE));
            } else if (age == MAXIMUM_CHANT_FOURTH) {
                sendKurohitsugiChant(owner, Component.m_237113_("Disrupt the sleep.")
                        .m_130940_(ChatFormatting.DARK_GRAY));
            } else if (age == MAXIMUM_CHANT_FIFTH) {
                sendKurohitsugiChant(owner, Component.m_237113_("The crawling princess of iron.")
                        .m_130940_(ChatFormatting.DARK_PURPLE));
            } else if (age == MAXIMUM_CHANT_SIXTH) {
                sendKurohitsugiChant(owner, Component.m_237113_("The eternally self-destructing doll of mud.")
                        .m_130940_(ChatFormatting.LIGHT_PURPLE));
            } else if (age == MAXIMUM_CHANT_FINAL) {
                sendKurohitsugiChant(owner, Component.m_237113_(
                        "Unite, repulse, fill the earth, and know your own powerlessness.")
                        .m_130944_(ChatFormatting.DARK_PURPLE, ChatFormatting.BOLD));
            } else if (age == MAXIMUM_HADO_TITLE) {
                sendKurohitsugiHadoTitle(owner);
            } else if (age == MAXIMUM_KUROHITSUGI_TITLE) {
                sendKurohitsugiActivationTitle(owner);
            }

            // The cube runs from age 20 through 519 at 430 black and 210 edge particles per tick.
            // The literals 520 here match MAXIMUM_DETONATION, so keep them in step.
            if (age < 20) {
                level.m_8767_(BLACK_DUST, center.f_82479_, center.f_82480_, center.f_82481_, 160, 3.0, 2.4, 3.0, 0.045);
                level.m_8767_(HADO_PURPLE_DUST, center.f_82479_, center.f_82480_, center.f_82481_, 36, 2.7, 2.0, 2.7, 0.02);
            } else if (age < 520) {
                spawnKurohitsugiCube(level, center, size, 430, 210);
                if (age % 5 == 0) {
                    level.m_8767_(ParticleTypes.f_123762_, center.f_82479_, center.f_82480_, center.f_82481_, 90,
                            size * 0.28, size * 0.32, size * 0.28, 0.04);
                }
            } else if (age == 520) {
                DamageSource source = level.m_269111_().m_269104_(owner, owner);
                // The damage box is slightly larger than the drawn cube horizontally (0.58 of size
                // against 0.5) and about equal vertically. With size 11.5 that reaches 6.67 blocks
                // out from the center on x and z.
                AABB box = new AABB(center, center).m_82377_(size * 0.58, size * 0.52, size * 0.58);
                boolean pvp = level.m_7654_().m_129799_();
                for (LivingEntity living : level.m_6443_(LivingEntity.class, box, LivingEntity::m_6084_)) {
                    if (!canDamageWielderTarget(owner, living, pvp)) {
                        continue;
                    }
                    living.m_6469_(source, boostDamage(999.0F));
                    living.m_7292_(new MobEffectInstance(MobEffects.f_19615_, 160, 3, false, true, true));
                    living.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 120, 4, false, true, true));
                    // Hits are pushed out from the center and up. A target sitting at the center
                    // would give a zero vector that cannot be normalized, so it is lifted straight
                    // up.
                    Vec3 lift = living.m_20182_().m_82546_(center);
                    if (lift.m_82556_() < 0.01) {
                        lift = new Vec3(0.0, 1.0, 0.0);
                    }
                    living.m_20256_(lift.m_82541_().m_82490_(0.55).m_82520_(0.0, 1.4, 0.0));
                    living.f_19864_ = true;
                }
                level.m_8767_(BLACK_DUST, center.f_82479_, center.f_82480_, center.f_82481_, 850,
                        size * 0.26, size * 0.28, size * 0.26, 0.42);
                level.m_8767_(HADO_PURPLE_DUST, center.f_82479_, center.f_82480_, center.f_82481_, 420,
                        size * 0.32, size * 0.34, size * 0.32, 0.32);
                level.m_8767_(ParticleTypes.f_123812_, center.f_82479_, center.f_82480_, center.f_82481_, 2, 0.0, 0.0, 0.0, 0.0);
            }
            age++;
            // Returns true once age passes 560, giving about 40 ticks of lingering after the
            // detonation before the effect is dropped.
            return age > MAXIMUM_END;
        }
    }

    private static final class KyokaSenjuTaiho {
        private final ResourceKey<Level> dimension;
        private final UUID ownerId;
        private int age;

        private KyokaSenjuTaiho(ResourceKey<Level> dimension, UUID ownerId) {
            this.dimension = dimension;
            this.ownerId = ownerId;
        }

        private boolean tick(MinecraftServer server) {
            ServerLevel level = server.m_129880_(dimension);
            if (level == null) {
                return true;
            }
            ServerPlayer owner = (ServerPlayer) level.m_46003_(ownerId);
            if (owner == null) {
                return true;
            }
            // Ten orbs are placed in a row behind the owner along their right and up axes. Side
            // offsets run from -3.825 to 3.825, and even and odd orbs sit at alternating heights.
            Vec3 forward = owner.m_20252_(1.0F).m_82541_();
            Vec3 right = stableRight(forward);
            Vec3 up = right.m_82537_(forward).m_82541_();
            Vec3 origin = owner.m_146892_().m_82546_(forward.m_82490_(2.2)).m_82520_(0.0, 0.6, 0.0);
            for (int i = 0; i < 10; i++) {
                double side = (i - 4.5) * 0.85;
                double height = i % 2 == 0 ? 1.15 : 2.0;
                Vec3 orb = origin.m_82549_(right.m_82490_(side)).m_82549_(up.m_82490_(height));
                level.m_8767_(HADO_PINK_DUST, orb.f_82479_, orb.f_82480_, orb.f_82481_, 18, 0.23, 0.23, 0.23, 0.025);
                level.m_8767_(ParticleTypes.f_123810_, orb.f_82479_, orb.f_82480_, orb.f_82481_, 3, 0.15, 0.15, 0.15, 0.015);
            }
            // The volley fires once, at age 24. All ten beams converge near a point 62 blocks
            // along the look. Each end is offset by a quarter of its orb's side offset so the
            // beams do not coincide exactly.
            if (age == 24) {
                Vec3 end = hadoImpactPoint(level, owner, 62.0);
                for (int i = 0; i < 10; i++) {
                    double side = (i - 4.5) * 0.85;
                    double height = i % 2 == 0 ? 1.15 : 2.0;
                    Vec3 start = origin.m_82549_(right.m_82490_(side)).m_82549_(up.m_82490_(height));
                    fireHadoLine(level, owner, start, end.m_82549_(right.m_82490_(side * 0.25)), 1.55, 46.0F, true);
                }
                level.m_5594_(null, owner.m_20183_(), SoundEvents.f_12558_,
                        SoundSource.PLAYERS, 1.55F, 1.55F);
                // Returning true removes the effect right after firing, so the volley can only
                // happen once.
                return true;
            }
            age++;
            return false;
        }
    }

    private static void crackHado99Ground(ServerLevel level, ServerPlayer player) {
        BlockPos origin = player.m_20183_();
        int removed = 0;
        for (int x = -4; x <= 4; x++) {
            for (int z = -4; z <= 4; z++) {
                if (x == 0 && z == 0) {
                    continue;
                }
                double distance = Math.sqrt(x * x + z * z);
                // The chance to crack falls off with distance: 0.72 - 0.06*d, for example about
                // 0.66 next to the player and about 0.48 at distance 4. The origin column is
                // skipped.
                if (distance > 4.4 || player.m_217043_().m_188500_() > 0.72 - distance * 0.06) {
                    continue;
                }
                BlockPos pos = origin.m_7918_(x, -1, z);
                // The short-circuit means only successful removals are counted. The method stops
                // after the 35th removed block.
                if (tryVaporizeBreakable(level, pos) && ++removed > 34) {
                    return;
                }
            }
        }
    }

    private static Vec3 hadoImpactPoint(ServerLevel level, ServerPlayer player, double range) {
        Vec3 eye = player.m_146892_();
        Vec3 forward = player.m_20252_(1.0F).m_82541_();
        return eye.m_82549_(forward.m_82490_(range));
    }

    private static void fireHadoLine(ServerLevel level, ServerPlayer owner, Vec3 start, Vec3 end, double radius,
            float damage, boolean destroyBlocks) {
        Vec3 direction = end.m_82546_(start).m_82541_();
        DamageSource source = level.m_269111_().m_269104_(owner, owner);
        boolean pvp = level.m_7654_().m_129799_();
        // A set of UUIDs holds each entity to one hit per line, even though the sampled spheres
        // overlap every 0.9 blocks.
        Set<UUID> hit = new HashSet<>();
        double length = start.m_82554_(end);
        for (double distance = 0.0; distance <= length; distance += 0.9) {
            Vec3 center = start.m_82549_(direction.m_82490_(distance));
            level.m_8767_(HADO_PINK_DUST, center.f_82479_, center.f_82480_, center.f_82481_, 8,
                    radius * 0.28, radius * 0.28, radius * 0.28, 0.02);
            level.m_8767_(ParticleTypes.f_123810_, center.f_82479_, center.f_82480_, center.f_82481_, 2,
                    radius * 0.18, radius * 0.18, radius * 0.18, 0.02);
            // Blocks are carved only on steps where (int)(distance*10) is a multiple of 9. With a
            // 0.9 step, floating-point drift decides which samples qualify.
            if (destroyBlocks && (int) (distance * 10.0) % 9 == 0) {
                BlockPos blockCenter = BlockPos.m_274446_(center);
                // The carve radius is about 45% of the beam radius and at least 1. A beam radius
                // of 1.55 gives ceil(0.6975) = 1.
                int blockRadius = Math.max(1, (int) Math.ceil(radius * 0.45));
                for (int x = -blockRadius; x <= blockRadius; x++) {
                    for (int y = -blockRadius; y <= blockRadius; y++) {
                        for (int z = -blockRadius; z <= blockRadius; z++) {
                            if (x * x + y * y + z * z <= blockRadius * blockRadius) {
                                tryVaporizeBreakable(level, blockCenter.m_7918_(x, y, z));
                            }
                        }
                    }
                }
            }
            for (LivingEntity target : level.m_6443_(
                    LivingEntity.class,
                    new AABB(center, center).m_82400_(radius),
                    LivingEntity::m_6084_)) {
                if (canDamageWielderTarget(owner, target, pvp) && hit.add(target.m_20148_())) {
                    target.m_6469_(source, boostDamage(damage));
                    Vec3 push = direction.m_82490_(1.15).m_82520_(0.0, 0.18, 0.0);
                    target.m_20256_(target.m_20184_().m_82549_(push));
                    target.f_19864_ = true;
                }
            }
        }
        level.m_8767_(ParticleTypes.f_123812_, end.f_82479_, end.f_82480_, end.f_82481_, 1, 0.0, 0.0, 0.0, 0.0);
        level.m_8767_(HADO_PINK_DUST, end.f_82479_, end.f_82480_, end.f_82481_, 140, 3.2, 2.2, 3.2, 0.18);
        level.m_5594_(null, BlockPos.m_274446_(end), SoundEvents.f_11913_, SoundSource.PLAYERS,
                1.25F, 0.9F);
        // The closing explosion passes ExplosionInteraction.NONE so it does not break blocks
        // itself. Terrain is removed only by the carve above.
        level.m_254849_(owner, end.f_82479_, end.f_82480_, end.f_82481_, 3.8F, Level.ExplosionInteraction.NONE);
    }

    private static void spawnKurohitsugiCube(ServerLevel level, Vec3 center, double size, int blackCount,
            int edgeCount) {
        double half = size * 0.5;
        for (int i = 0; i < blackCount; i++) {
            double x = (RANDOM.nextDouble() - 0.5) * size;
            double y = (RANDOM.nextDouble() - 0.5) * size;
            double z = (RANDOM.nextDouble() - 0.5) * size;
            // Each black point is pinned onto one random face of the cube, so the particles
            // outline a hollow shell rather than filling the volume.
            int face = RANDOM.nextInt(6);
            if (face == 0) x = -half; else if (face == 1) x = half;
            else if (face == 2) y = -half; else if (face == 3) y = half;
            else if (face == 4) z = -half; else z = half;
            level.m_8767_(BLACK_DUST, center.f_82479_ + x, center.f_82480_ + y, center.f_82481_ + z, 1, 0.015, 0.015, 0.015, 0.0);
        }
        for (int i = 0; i < edgeCount; i++) {
            double t = RANDOM.nextDouble() * size - half;
            // Twelve edges are covered by three axes with four corners each. Indices 0-3 run along
            // x, 4-7 along y, and 8-11 along z.
            int edge = RANDOM.nextInt(12);
            // edge / 4 picks the axis the edge runs along, the low two bits pick its corner on the other two axes
            double first = (edge & 1) == 0 ? -half : half;
            double second = (edge & 2) == 0 ? -half : half;
            double x;
            double y;
            double z;
            if (edge < 4) { x = t; y = first; z = second; }
            else if (edge < 8) { x = first; y = t; z = second; }
            else { x = first; y = second; z = t; }
            level.m_8767_(HADO_PURPLE_DUST, center.f_82479_ + x, center.f_82480_ + y, center.f_82481_ + z, 1, 0.01, 0.01, 0.01, 0.0);
        }
    }

    private static void sendKurohitsugiChant(ServerPlayer owner, Component line) {
        owner.m_213846_(line);
    }

    private static void sendKurohitsugiActivationTitle(ServerPlayer owner) {
        // Fade-in 4, stay 30, fade-out 10 ticks. The animation packet goes before the text packets
        // so the timings apply to this title.
        owner.f_8906_.m_9829_(new ClientboundSetTitlesAnimationPacket(4, 30, 10));
        owner.f_8906_.m_9829_(new ClientboundSetTitleTextPacket(Component.m_237113_("Hado #90")
                .m_130944_(ChatFormatting.LIGHT_PURPLE, ChatFormatting.BOLD)));
        owner.f_8906_.m_9829_(new ClientboundSetSubtitleTextPacket(Component.m_237113_("Kurohitsugi")
                .m_130944_(ChatFormatting.DARK_PURPLE, ChatFormatting.BOLD, ChatFormatting.UNDERLINE)));
    }

    private static void sendKurohitsugiHadoTitle(ServerPlayer owner) {
        // The short 2-tick fade-out and the blank subtitle clear any leftover subtitle. The
        // activation title then follows 22 ticks later.
        owner.f_8906_.m_9829_(new ClientboundSetTitlesAnimationPacket(4, 40, 2));
        owner.f_8906_.m_9829_(new ClientboundSetTitleTextPacket(Component.m_237113_("Hado #90")
                .m_130944_(ChatFormatting.LIGHT_PURPLE, ChatFormatting.BOLD)));
        owner.f_8906_.m_9829_(new ClientboundSetSubtitleTextPacket(Component.m_237119_()));
    }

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

    /**
     * Fire vortex that follows its owner for LIFETIME ticks and ends in an outward blast. tick
     * returns true when the effect is finished and should be dropped.
     */
    private static final class CremationCyclone {
        private static final int LIFETIME = 100;
        private final ResourceKey<Level> dimension;
        private final UUID ownerId;
        private final int stage;
        private int age;

        private CremationCyclone(ResourceKey<Level> dimension, UUID ownerId, int stage) {
            this.dimension = dimension;
            this.ownerId = ownerId;
            this.stage = stage;
        }

        /**
         * Returns true to remove the cyclone. That happens when the dimension is gone, the owner
         * is missing or dead, or the final blast has fired.
         */
        private boolean tick(MinecraftServer server) {
            ServerLevel level = server.m_129880_(this.dimension);
            if (level == null) {
                return true;
            }
            Entity entity = level.m_8791_(this.ownerId);
            if (!(entity instanceof ServerPlayer owner) || !owner.m_6084_()) {
                return true;
            }

            // The center is recomputed from the owner every tick, so the vortex moves with the
            // player. The damage boxes and pull use the same point.
            Vec3 center = owner.m_20182_().m_82520_(0.0, 1.0, 0.0);
            // At stage 2 this gives a radius of 9.7 and 96 columns. At stage 0 it gives 7.5 and
            // 72.
            double radius = 7.5 + this.stage * 1.1;
            int columns = 72 + this.stage * 12;
            for (int i = 0; i < columns; i++) {
                // i % 10 stacks the columns in ten layers, 0 to 4.95 blocks high. Higher layers
                // are wider and more twisted, which gives the funnel shape.
                double height = (i % 10) * 0.55;
                double angle = this.age * 0.35 + i * Math.PI * 2.0 / columns + height * 0.45;
                double r = radius * (0.35 + height * 0.09);
                Vec3 pos = center.m_82520_(Math.cos(angle) * r, height - 0.8, Math.sin(angle) * r);
                level.m_8767_(ParticleTypes.f_123745_, pos.f_82479_, pos.f_82480_, pos.f_82481_, 1, 0.08, 0.1, 0.08, 0.025);
                if ((i & 1) == 0) {
                    level.m_8767_(BLUE_FLAME_DUST, pos.f_82479_, pos.f_82480_, pos.f_82481_, 1, 0.04, 0.06, 0.04, 0.0);
                }
            }

            // Damage pulses land on ages 0, 6, ..., 96, which is 17 pulses. Age 100 is not a
            // multiple of 6, so the final tick deals only the blast damage.
            if (this.age % 6 == 0) {
                DamageSource source = level.m_269111_().m_269075_(owner);
                boolean pvp = level.m_7654_().m_129799_();
                for (LivingEntity target : level.m_6443_(LivingEntity.class, new AABB(center, center).m_82377_(radius, 5.5, radius),
                        LivingEntity::m_6084_)) {
                    if (!canDamageWielderTarget(owner, target, pvp)) {
                        continue;
                    }
                    Vec3 pull = center.m_82546_(target.m_20182_().m_82520_(0.0, target.m_20206_() * 0.5, 0.0));
                    // Skips targets already at the center, so the normalized pull direction is
                    // never taken from a near-zero vector.
                    if (pull.m_82556_() > 0.01) {
                        target.m_20256_(target.m_20184_().m_82549_(pull.m_82541_().m_82490_(0.45))
                                .m_82520_(0.0, 0.08, 0.0));
                        // Flags the new velocity so it is sent to clients and the pull shows at
                        // once.
                        target.f_19864_ = true;
                    }
                    target.m_6469_(source, boostDamage(10.0F + this.stage * 2.5F));
                    target.m_20254_(6 + this.stage);
                }
            }

            // The blast box is 1.5 blocks wider than the pulse box, so targets thrown to the rim
            // are still hit. Because age starts at 0 and the check comes before the increment, the
            // cyclone runs 101 ticks.
            if (this.age >= LIFETIME) {
                DamageSource source = level.m_269111_().m_269075_(owner);
                boolean pvp = level.m_7654_().m_129799_();
                for (LivingEntity target : level.m_6443_(LivingEntity.class, new AABB(center, center).m_82377_(radius + 1.5, 6.0, radius + 1.5),
                        LivingEntity::m_6084_)) {
                    if (!canDamageWielderTarget(owner, target, pvp)) {
                        continue;
                    }
                    // Pushes each target away from the center at 1.5 with an upward 1.1. The
                    // launch overwrites the target's velocity instead of adding to it.
                    Vec3 launch = target.m_20182_().m_82546_(center).m_82541_().m_82490_(1.5).m_82520_(0.0, 1.1, 0.0);
                    target.m_6469_(source, boostDamage(34.0F + this.stage * 7.0F));
                    target.m_20256_(launch);
                    target.f_19864_ = true;
                }
                level.m_8767_(ParticleTypes.f_123813_, center.f_82479_, center.f_82480_, center.f_82481_, 5,
                        radius * 0.25, 1.5, radius * 0.25, 0.05);
                level.m_5594_(null, owner.m_20183_(), SoundEvents.f_11913_, SoundSource.PLAYERS, 1.4F, 0.95F);
                return true;
            }

            this.age++;
            return false;
        }
    }

    /**
     * Rain of blue fire around a fixed center chosen at cast time. The first 20 ticks only draw a
     * gathering ring 13 blocks up. Strikes start after that.
     */
    private static final class AzureRain {
        private final ResourceKey<Level> dimension;
        private final UUID ownerId;
        private final Vec3 center;
        private final int stage;
        private int age;

        private AzureRain(ResourceKey<Level> dimension, UUID ownerId, Vec3 center, int stage) {
            this.dimension = dimension;
            this.ownerId = ownerId;
            this.center = center;
            this.stage = stage;
        }

        private boolean tick(MinecraftServer server) {
            ServerLevel level = server.m_129880_(this.dimension);
            if (level == null) {
                return true;
            }
            Entity entity = level.m_8791_(this.ownerId);
            if (!(entity instanceof ServerPlayer owner) || !owner.m_6084_()) {
                return true;
            }

            int count = 26 + this.stage * 8;
            double radius = 10.0 + this.stage * 1.8;
            // Ring phase, ages 0 to 19. The ring's size and count are fixed by stage and do not
            // depend on age.
            if (this.age < 20) {
                for (int i = 0; i < count; i++) {
                    double angle = i * Math.PI * 2.0 / count + this.age * 0.06;
                    // i % 7 spreads the points over seven rings, from 25% to 100% of the radius.
                    double r = radius * (0.25 + (i % 7) / 7.0 * 0.75);
                    Vec3 pos = this.center.m_82520_(Math.cos(angle) * r, 13.0 + (i % 5) * 0.5, Math.sin(angle) * r);
                    level.m_8767_(BLUE_FLAME_DUST, pos.f_82479_, pos.f_82480_, pos.f_82481_, 3, 0.18, 0.18, 0.18, 0.01);
                    level.m_8767_(ParticleTypes.f_123745_, pos.f_82479_, pos.f_82480_, pos.f_82481_, 2, 0.15, 0.15, 0.15, 0.01);
                }
                this.age++;
                return false;
            }

            // Strikes fall on ages 20 through 38, 19 ticks in all, with 5 + stage random impacts
            // each tick. At stage 3 that is 152 impacts.
            int volleys = 5 + this.stage;
            for (int i = 0; i < volleys; i++) {
                double angle = RANDOM.nextDouble() * Math.PI * 2.0;
                double r = RANDOM.nextDouble() * radius;
                Vec3 impact = this.center.m_82520_(Math.cos(angle) * r, 0.2, Math.sin(angle) * r);
                Vec3 sky = impact.m_82520_(0.0, 14.0, 0.0);
                drawBlueFlameLine(level, sky, impact, 1.1);
                // The final flag turns on only from stage 4 upward.
                explodeBlueFlame(level, owner, impact, 3.0F + this.stage * 0.35F, 38.0F + this.stage * 6.0F,
                        4.0 + this.stage * 0.35, this.stage >= 4);
                startBlueFlameBurningGround(level, owner, impact, 65, 2.7 + this.stage * 0.25, 6.5F + this.stage);
            }
            this.age++;
            // The increment comes before the check, so the last strike happens at age 38.
            return this.age > 38;
        }
    }

    /**
     * Three phases. Ages 0 to 49 burn the ground around the player. Ages 50 to 124 grow a sphere 9
     * blocks above them. Age 125 drops it in one impact.
     */
    private static final class BlueHell {
        private static final int LIFETIME = 160;
        private final ResourceKey<Level> dimension;
        private final UUID playerId;
        private final int stage;
        private int age;

        private BlueHell(ResourceKey<Level> dimension, UUID playerId, int stage) {
            this.dimension = dimension;
            this.playerId = playerId;
            this.stage = stage;
        }

        private boolean tick(MinecraftServer server) {
            ServerLevel level = server.m_129880_(this.dimension);
            if (level == null) {
                return true;
            }
            Entity entity = level.m_8791_(this.playerId);
            if (!(entity instanceof ServerPlayer player) || !player.m_6084_()) {
                return true;
            }

            Vec3 center = player.m_20182_().m_82520_(0.0, 1.0, 0.0);
            // Renewed every tick, so the player stays held for the whole effect and is released
            // shortly after it ends.
            lockPlayerBrief(player, 4);
            if (this.age < 50) {
                // The radius grows from 2.0 at age 0 to 6.9 at age 49, so the 8.0 cap is never
                // reached in this phase.
                double radius = 2.0 + this.age * 0.1;
                startBlueFlameBurningGround(level, player, player.m_20182_(), 30, Math.min(8.0, radius), 5.0F);
                for (int i = 0; i < 55 + this.stage * 8; i++) {
                    double angle = RANDOM.nextDouble() * Math.PI * 2.0;
                    double r = RANDOM.nextDouble() * radius;
                    Vec3 pos = center.m_82520_(Math.cos(angle) * r, RANDOM.nextDouble() * 2.2 - 0.6, Math.sin(angle) * r);
                    level.m_8767_(ParticleTypes.f_123745_, pos.f_82479_, pos.f_82480_, pos.f_82481_, 1, 0.08, 0.16, 0.08, 0.04);
                    level.m_8767_(BLUE_FLAME_DUST, pos.f_82479_, pos.f_82480_, pos.f_82481_, 1, 0.05, 0.07, 0.05, 0.0);
                }
                this.age++;
                return false;
            }

            Vec3 sphere = center.m_82520_(0.0, 9.0, 0.0);
            // The radius grows by 0.18 per tick from 3.0 and hits the 11.0 cap at about age 95. It
            // holds there until the drop.
            double sphereRadius = Math.min(11.0, 3.0 + (this.age - 50) * 0.18);
            if (this.age < 125) {
                for (int i = 0; i < 120 + this.stage * 12; i++) {
                    double theta = RANDOM.nextDouble() * Math.PI * 2.0;
                    // Taking acos of a uniform value in [-1, 1] spreads the points evenly over the
                    // sphere surface instead of bunching them at the poles.
                    double phi = Math.acos(2.0 * RANDOM.nextDouble() - 1.0);
                    Vec3 pos = sphere.m_82520_(
                        Math.sin(phi) * Math.cos(theta) * sphereRadius,
                        Math.cos(phi) * sphereRadius,
                        Math.sin(phi) * Math.sin(theta) * sphereRadius
                    );
                    level.m_8767_((i & 3) == 0 ? DEEP_BLUE_DUST : BLUE_FLAME_DUST,
                            pos.f_82479_, pos.f_82480_, pos.f_82481_, 1, 0.04, 0.04, 0.04, 0.0);
                    if (i % 5 == 0) {
                        level.m_8767_(ParticleTypes.f_123745_, pos.f_82479_, pos.f_82480_, pos.f_82481_, 1, 0.1, 0.1, 0.1, 0.02);
                    }
                }
                if (this.age % 20 == 0) {
                    // The pitch rises with age. At age 60 it is about 0.66, and at age 120 about
                    // 0.88.
                    level.m_5594_(null, player.m_20183_(), SoundEvents.f_12376_, SoundSource.PLAYERS, 1.4F,
                            0.45F + this.age / 280.0F);
                }
                this.age++;
                return false;
            }

            // Uses the player's current feet position, so moving during the charge moves where the
            // impact lands.
            Vec3 impact = player.m_20182_();
            drawBlueFlameLine(level, sphere, impact, 7.0);
            explodeBlueFlame(level, player, impact, 18.0F, 245.0F, 28.0, true);
            startBlueFlameBurningGround(level, player, impact, 240, 24.0, 18.0F);
            carveBlueHellCrater(level, player, impact, 18);
            level.m_8767_(ParticleTypes.f_123812_, impact.f_82479_, impact.f_82480_ + 1.0, impact.f_82481_, 4, 0.0, 0.0, 0.0, 0.0);
            level.m_8767_(ParticleTypes.f_123747_, impact.f_82479_, impact.f_82480_ + 1.0, impact.f_82481_, 5, 0.0, 0.0, 0.0, 0.0);
            level.m_5594_(null, player.m_20183_(), SoundEvents.f_215771_, SoundSource.PLAYERS, 2.4F, 0.42F);
            return true;
        }
    }

    /**
     * Long charge that locks the player in place, plays a timed chat and title script, and then
     * detonates at the player's position.
     */
    private static final class AtomicCharge {
        // 46 seconds
        private static final int CHARGE_TICKS = 920;
        private final ResourceKey<Level> dimension;
        private final UUID playerId;
        private int age;

        private AtomicCharge(ResourceKey<Level> dimension, UUID playerId) {
            this.dimension = dimension;
            this.playerId = playerId;
        }

        private boolean tick(MinecraftServer server) {
            ServerLevel level = server.m_129880_(this.dimension);
            if (level == null) {
                return true;
            }
            Entity entity = level.m_8791_(this.playerId);
            if (!(entity instanceof ServerPlayer player) || !player.m_6084_()) {
                return true;
            }

            // Charging ticks are ages 0 to 919. The detonation runs on the tick after, and it runs
            // only if the player is still alive and in a loaded level.
            if (this.age < CHARGE_TICKS) {
                lockPlayerBrief(player, 4);
                playAtomicCue(level, player);
                spawnAtomicCharge(level, player);
                this.age++;
                return false;
            }

            Vec3 center = player.m_20182_().m_82520_(0.0, 1.0, 0.0);
            detonateAtomicArea(level, player, center, false, false);
            // The blast is recorded only after the first detonateAtomicArea call.
            ATOMIC_BLASTS.add(new AtomicBlast(level.m_46472_(), player.m_20148_(), center));
            level.m_8767_(ParticleTypes.f_123747_, center.f_82479_, center.f_82480_, center.f_82481_, 8, 4.0, 4.0, 4.0, 0.0);
            level.m_6263_(null, center.f_82479_, center.f_82480_, center.f_82481_, ModSounds.ATOMIC_BOOM.get(), SoundSource.PLAYERS, 4.5F, 1.0F);
            return true;
        }

        private void playAtomicCue(ServerLevel level, ServerPlayer player) {
            // The cases are exact ages. Each cue fires once, because age rises by exactly one per
            // charging tick. The last title, at 870, is 50 ticks before detonation.
            switch (this.age) {
                case 0 -> atomicChat(level, player, Component.m_237113_("There was a man who wished to withstand a Nuclear Bomb").m_130940_(ChatFormatting.LIGHT_PURPLE));
                case 53 -> atomicChat(level, player, Component.m_237113_("The man developed his muscles, honed his mind, perfected his skills").m_130940_(ChatFormatting.LIGHT_PURPLE));
                case 166 -> atomicChat(level, player, Component.m_237113_("However, there were yet heights he could not attain").m_130940_(ChatFormatting.LIGHT_PURPLE));
                case 246 -> atomicChat(level, player, Component.m_237113_("But I couldn't allow myself to give up").m_130940_(ChatFormatting.WHITE));
                case 326 -> atomicChat(level, player, Component.m_237113_("So after years upon years of training").m_130940_(ChatFormatting.WHITE));
                case 370 -> atomicChat(level, player, Component.m_237113_("I arrived at a single ").m_130940_(ChatFormatting.WHITE).m_7220_(Component.m_237113_("Solution").m_130940_(ChatFormatting.RED)));
                case 440 -> atomicChat(level, player, Component.m_237113_("If I don't want to be vaporized in a Nuclear Explosion").m_130940_(ChatFormatting.LIGHT_PURPLE));
                case 510 -> atomicChat(level, player, Component.m_237113_("I simply have to become ").m_130940_(ChatFormatting.LIGHT_PURPLE)
                        .m_7220_(Component.m_237113_("NUCLEAR").m_130944_(ChatFormatting.LIGHT_PURPLE, ChatFormatting.UNDERLINE))
                        .m_7220_(Component.m_237113_(" myself").m_130940_(ChatFormatting.LIGHT_PURPLE)));
                case 613 -> atomicChat(level, player, Component.m_237113_("Let the True Meaning Of ALL MIGHTY Be Carved Into Your Soul")
                        .m_130944_(ChatFormatting.DARK_PURPLE, ChatFormatting.UNDERLINE));
                case 726 -> atomicChat(level, player, Component.m_237113_("This Is My Almighty Power")
                        .m_130944_(ChatFormatting.DARK_PURPLE, ChatFormatting.UNDERLINE));
                case 800 -> atomicTitle(level, player, Component.m_237113_("I")
                        .m_130944_(ChatFormatting.DARK_PURPLE, ChatFormatting.BOLD, ChatFormatting.UNDERLINE));
                case 830 -> atomicTitle(level, player, Component.m_237113_("Am")
                        .m_130944_(ChatFormatting.DARK_PURPLE, ChatFormatting.BOLD, ChatFormatting.UNDERLINE));
                case 870 -> atomicTitle(level, player, Component.m_237113_("Atomic")
                        .m_130944_(ChatFormatting.LIGHT_PURPLE, ChatFormatting.BOLD, ChatFormatting.ITALIC, ChatFormatting.UNDERLINE));
                default -> {
                }
            }
        }

        private static void atomicChat(ServerLevel level, ServerPlayer player, Component message) {
            for (ServerPlayer listener : level.m_6907_()) {
                // 3600 is 60 squared, so only players within 60 blocks of the caster see the chat
                // lines.
                if (listener.m_20280_(player) <= 3600.0) {
                    listener.m_213846_(message);
                }
            }
        }

        private static void atomicTitle(ServerLevel level, ServerPlayer player, Component title) {
            for (ServerPlayer listener : level.m_6907_()) {
                // 14400 is 120 squared, so titles reach twice as far as the chat lines. The timing
                // packet is sent before the text so the title uses those fade values.
                if (listener.m_20280_(player) <= 14400.0) {
                    listener.f_8906_.m_9829_(new ClientboundSetTitlesAnimationPacket(4, 28, 8));
                    listener.f_8906_.m_9829_(new ClientboundSetTitleTextPacket(title));
                }
            }
        }

        private void spawnAtomicCharge(ServerLevel level, ServerPlayer player) {
            Vec3 center = player.m_20182_().m_82520_(0.0, 1.0, 0.0);
            // build runs from 0 to just under 1 over the charge. Particle counts and spreads scale
            // with it, from 18 to 35 for the first burst.
            double build = Math.min(1.0, this.age / (double) CHARGE_TICKS);

            level.m_8767_(ParticleTypes.f_123760_, center.f_82479_, center.f_82480_, center.f_82481_,
                    18 + (int) (build * 18.0), 0.9 + build * 1.2, 1.2 + build * 2.5, 0.9 + build * 1.2, 0.9);
            level.m_8767_(ParticleTypes.f_123771_, center.f_82479_, center.f_82480_, center.f_82481_,
                    12 + (int) (build * 16.0), 0.9 + build * 1.4, 1.0 + build * 2.2, 0.9 + build * 1.4, 0.08);
            level.m_8767_(ParticleTypes.f_123810_, center.f_82479_, player.m_20186_() + 0.15, center.f_82481_, 4, 1.1, 0.02, 1.1, 0.02);

            if (this.age % 5 == 0) {
                // This ring runs every 5 ticks, and its radius keeps growing without a cap. It is
                // 2.0 at the start and 52.3 at age 915.
                double radius = 2.0 + this.age * 0.055;
                for (int i = 0; i < 48; i += 2) {
                    double angle = i * Math.PI * 2.0 / 48.0 + this.age * 0.08;
                    Vec3 pos = center.m_82520_(Math.cos(angle) * radius, Math.sin(this.age * 0.05) * 0.35, Math.sin(angle) * radius);
                    // With a count of 0, the offsets act as a motion direction and the last
                    // argument as its speed. Here the dust drifts upward instead of scattering.
                    level.m_8767_(ATOMIC_PURPLE_DUST, pos.f_82479_, pos.f_82480_, pos.f_82481_, 0, 0.0, 0.05, 0.0, 1.0);
                }
            }

            int spiralPoints = 18;
            double height = 1.2 + this.age * 0.05;
            for (int i = 0; i < spiralPoints; i++) {
                double progress = i / (double) spiralPoints;
                double angle = this.age * 0.18 + progress * Math.PI * 4.0;
                // Each point's radius and height grow with age. The spiral makes two full turns
                // from the bottom to the top.
                double radius = 0.7 + progress * (2.2 + this.age * 0.018);
                Vec3 pos = new Vec3(center.f_82479_ + Math.cos(angle) * radius, center.f_82480_ + progress * height, center.f_82481_ + Math.sin(angle) * radius);
                // Each spiral point is aimed at 0.12 speed toward a spot above the center, so the
                // dust streams inward and upward.
                Vec3 pull = center.m_82520_(0.0, 1.8 + progress * 1.8, 0.0).m_82546_(pos).m_82541_().m_82490_(0.12);
                level.m_8767_(ATOMIC_PURPLE_DUST, pos.f_82479_, pos.f_82480_, pos.f_82481_, 0, pull.f_82479_, pull.f_82480_, pull.f_82481_, 1.0);
                if (i % 3 == 0) {
                    level.m_8767_(ParticleTypes.f_123789_, pos.f_82479_, pos.f_82480_, pos.f_82481_, 1, 0.05, 0.05, 0.05, 0.02);
                }
            }

            if (this.age % 8 == 0) {
                for (int i = 0; i < 20; i++) {
                    double angle = i * Math.PI * 2.0 / 20.0;
                    double radius = 1.2 + (i % 3) * 0.55;
                    Vec3 pos = new Vec3(center.f_82479_ + Math.cos(angle) * radius, player.m_20186_() + 0.05, center.f_82481_ + Math.sin(angle) * radius);
                    // Zero count again. Each ground puff moves outward along its own angle.
                    level.m_8767_(ParticleTypes.f_123815_, pos.f_82479_, pos.f_82480_, pos.f_82481_, 0, Math.cos(angle) * 0.08, 0.04, Math.sin(angle) * 0.08, 1.0);
                }
            }
        }
    }

    private static final class AtomicBlast {
        private static final int LIFETIME = 160;
        private static final double MAX_RADIUS = 40.0D;
        private final ResourceKey<Level> dimension;
        private final UUID playerId;
        private final Vec3 center;
        private final Set<UUID> hitEntities = new HashSet<>();
        private int age;

        private AtomicBlast(ResourceKey<Level> dimension, UUID playerId, Vec3 center) {
            this.dimension = dimension;
            this.playerId = playerId;
            this.center = center;
        }

        /**
         * Returns true when this blast should be dropped. It ends early if its dimension can no
         * longer be looked up or the owner is no longer a server player there, because damage is
         * attributed to the owner.
         */
        private boolean tick(MinecraftServer server) {
            ServerLevel level = server.m_129880_(dimension);
            if (level == null) {
                return true;
            }
            Entity ownerEntity = level.m_8791_(playerId);
            if (!(ownerEntity instanceof ServerPlayer owner)) {
                return true;
            }
            // The radius grows linearly from 3 to 43 blocks over LIFETIME ticks. At age 0 it is 3,
            // at age 80 it is 23, and at age 159 (the last tick) it is about 42.75.
            double progress = Math.min(1.0D, (double) age / LIFETIME);
            double radius = 3.0D + (MAX_RADIUS * progress);
            spawnBlast(level, radius);
            damageBlast(level, owner, radius);
            // The age is raised after spawning and damaging, so age 0 is drawn and hits once
            // before the blast can expire.
            age++;
            return age >= LIFETIME;
        }

        private void spawnBlast(ServerLevel level, double radius) {
            // There are three stacked rings 7.5 blocks apart, each at a growing share of the
            // radius (0.55, 0.73, 0.91). The top ring therefore always stays just inside the
            // damage radius.
            for (int ring = 0; ring < 3; ring++) {
                double y = center.f_82480_ + ring * 7.5D;
                double ringRadius = radius * (0.55D + ring * 0.18D);
                int points = 72;
                // Stepping by 2 over 72 slots gives 36 particles per ring, 10 degrees apart. Each
                // higher ring spins faster, by a factor of ring + 1.
                for (int i = 0; i < points; i += 2) {
                    double angle = (Math.PI * 2.0D * i / points) + age * 0.045D * (ring + 1);
                    Vec3 pos = new Vec3(center.f_82479_ + Math.cos(angle) * ringRadius, y, center.f_82481_ + Math.sin(angle) * ringRadius);
                    // A count of 0 makes the offset values act as a motion direction scaled by the
                    // last argument, so every particle drifts upward at 0.08.
                    level.m_8767_(ring == 1 ? ParticleTypes.f_123810_ : ATOMIC_PURPLE_DUST, pos.f_82479_, pos.f_82480_, pos.f_82481_, 0, 0.0D, 0.08D, 0.0D, 1.0D);
                }
            }
            level.m_8767_(ParticleTypes.f_123778_, center.f_82479_, center.f_82480_ + 2.0D, center.f_82481_, 28, radius * 0.12D, 3.0D, radius * 0.12D, 0.02D);
            // This burst fires every 12 ticks, not every tick, so it shows up 14 times over a
            // 160-tick lifetime.
            if (age % 12 == 0) {
                level.m_8767_(ParticleTypes.f_123747_, center.f_82479_, center.f_82480_, center.f_82481_, 2, radius * 0.15D, radius * 0.08D, radius * 0.15D, 0.0D);
            }
        }

        private void damageBlast(ServerLevel level, ServerPlayer owner, double radius) {
            boolean pvp = level.m_7654_().m_129799_();
            DamageSource source = level.m_269111_().m_269075_(owner);
            // The box query returns a cube, so the sphere check below trims its corners. A target
            // counts as inside only if its mid-height point is within the radius.
            for (LivingEntity entity : level.m_6443_(LivingEntity.class, new AABB(center, center).m_82400_(radius), LivingEntity::m_6084_)) {
                // hitEntities limits each entity to one hit per blast, even though the growing
                // radius keeps covering it on later ticks.
                if (!canDamageWielderTarget(owner, entity, pvp) || hitEntities.contains(entity.m_20148_())) {
                    continue;
                }
                Vec3 targetCenter = entity.m_20182_().m_82520_(0.0D, entity.m_20206_() * 0.5D, 0.0D);
                double distance = targetCenter.m_82554_(center);
                if (distance > radius) {
                    continue;
                }
                // The UUID is recorded before damage is applied, so a target that survives or
                // respawns cannot be hit again by this blast.
                hitEntities.add(entity.m_20148_());
                // The base damage is 90 within 18 blocks of the center and 60 farther out, before
                // boostDamage is applied.
                entity.m_6469_(source, boostDamage(distance <= 18.0D ? 90.0F : 60.0F));
                // Targets are knocked outward from the center with a strength of 2, plus a fixed
                // upward lift of 0.45.
                Vec3 push = entity.m_20182_().m_82546_(center).m_82541_().m_82490_(2.0D).m_82520_(0.0D, 0.45D, 0.0D);
                entity.m_20256_(entity.m_20184_().m_82549_(push));
                entity.f_19864_ = true;
            }
        }
    }

    /**
     * Holds the player in place for CHARGE_TICKS ticks while a scripted speech plays, then
     * detonates once and starts a GoldenAtomicBlast at the player's position.
     */
    private static final class GoldenAtomicCharge {
        private static final int CHARGE_TICKS = 920;
        private final ResourceKey<Level> dimension;
        private final UUID playerId;
        private int age;

        private GoldenAtomicCharge(ResourceKey<Level> dimension, UUID playerId) {
            this.dimension = dimension;
            this.playerId = playerId;
        }

        /**
         * Returns true when the charge is finished. That happens either after detonating or when
         * the level is gone or the player is missing or dead, so a dead player never detonates.
         */
        private boolean tick(MinecraftServer server) {
            ServerLevel level = server.m_129880_(dimension);
            if (level == null) {
                return true;
            }
            Entity entity = level.m_8791_(playerId);
            if (!(entity instanceof ServerPlayer player) || !player.m_6084_()) {
                return true;
            }
            // While charging, the lock is renewed every tick for 4 ticks, so it only lasts as long
            // as this charge keeps ticking.
            if (age < CHARGE_TICKS) {
                lockPlayerBrief(player, 4);
                playGoldenAtomicCue(level, player);
                spawnCharge(level, player);
                age++;
                return false;
            }
            // The detonation center is taken from where the player stands at the moment the charge
            // ends, not where the charge began.
            Vec3 center = player.m_20182_().m_82520_(0.0D, 1.0D, 0.0D);
            detonateAtomicArea(level, player, center, true, false);
            // The follow-up blast is queued only here, after the full 920 ticks, so each charge
            // creates exactly one expanding blast.
            GOLDEN_ATOMIC_BLASTS.add(new GoldenAtomicBlast(level.m_46472_(), player.m_20148_(), center));
            level.m_8767_(ParticleTypes.f_123747_, center.f_82479_, center.f_82480_, center.f_82481_, 8, 4.0D, 4.0D, 4.0D, 0.0D);
            level.m_6263_(null, center.f_82479_, center.f_82480_, center.f_82481_, ModSounds.ATOMIC_BOOM.get(), SoundSource.PLAYERS, 4.5F, 1.0F);
            return true;
        }

        private void playGoldenAtomicCue(ServerLevel level, ServerPlayer player) {
            // The cases are keyed to exact ages, so every line plays once. All of them must stay
            // below CHARGE_TICKS (920) or they will never play. The last title appears 50 ticks
            // before detonation.
            switch (age) {
                case 0 -> goldenAtomicChat(level, player, Component.m_237113_("There was a man who wished to withstand a Nuclear Bomb").m_130940_(ChatFormatting.GOLD));
                case 53 -> goldenAtomicChat(level, player, Component.m_237113_("The man developed his muscles, honed his mind, perfected his skills").m_130940_(ChatFormatting.YELLOW));
                case 166 -> goldenAtomicChat(level, player, Component.m_237113_("However, there were yet heights he could not attain").m_130940_(ChatFormatting.GOLD));
                case 246 -> goldenAtomicChat(level, player, Component.m_237113_("But I couldn't allow myself to give up").m_130940_(ChatFormatting.WHITE));
                case 326 -> goldenAtomicChat(level, player, Component.m_237113_("So after years upon years of training").m_130940_(ChatFormatting.WHITE));
                case 370 -> goldenAtomicChat(level, player, Component.m_237113_("I arrived at a single ").m_130940_(ChatFormatting.WHITE).m_7220_(Component.m_237113_("Solution").m_130944_(ChatFormatting.GOLD, ChatFormatting.BOLD)));
                case 440 -> goldenAtomicChat(level, player, Component.m_237113_("If I don't want to be vaporized in a Nuclear Explosion").m_130940_(ChatFormatting.YELLOW));
                case 510 -> goldenAtomicChat(level, player, Component.m_237113_("I simply have to become ").m_130940_(ChatFormatting.YELLOW)
                        .m_7220_(Component.m_237113_("NUCLEAR").m_130944_(ChatFormatting.GOLD, ChatFormatting.BOLD, ChatFormatting.UNDERLINE))
                        .m_7220_(Component.m_237113_(" myself").m_130940_(ChatFormatting.YELLOW)));
                case 613 -> goldenAtomicChat(level, player, Component.m_237113_("Let the True Meaning Of ALL MIGHTY Be Carved Into Your Soul").m_130944_(ChatFormatting.GOLD, ChatFormatting.UNDERLINE));
                case 726 -> goldenAtomicChat(level, player, Component.m_237113_("This Is My Almighty Power").m_130944_(ChatFormatting.GOLD, ChatFormatting.UNDERLINE));
                case 800 -> goldenAtomicTitle(level, player, Component.m_237113_("I").m_130944_(ChatFormatting.GOLD, ChatFormatting.BOLD, ChatFormatting.UNDERLINE));
                case 830 -> goldenAtomicTitle(level, player, Component.m_237113_("Am").m_130944_(ChatFormatting.YELLOW, ChatFormatting.BOLD, ChatFormatting.UNDERLINE));
                case 870 -> goldenAtomicTitle(level, player, Component.m_237113_("Atomic").m_130944_(ChatFormatting.GOLD, ChatFormatting.BOLD, ChatFormatting.ITALIC, ChatFormatting.UNDERLINE));
                default -> {
                }
            }
        }

        private static void goldenAtomicChat(ServerLevel level, ServerPlayer player, Component message) {
            for (ServerPlayer listener : level.m_6907_()) {
                // Squared distances are compared to avoid a square root. Players within 60 blocks
                // get the chat line.
                if (listener.m_20280_(player) <= 60.0D * 60.0D) {
                    listener.m_213846_(message);
                }
            }
        }

        private static void goldenAtomicTitle(ServerLevel level, ServerPlayer player, Component title) {
            for (ServerPlayer listener : level.m_6907_()) {
                if (listener.m_20280_(player) <= 120.0D * 120.0D) {
                    // The timing packet is sent before the text, so the title uses a 4-tick fade
                    // in, a 28-tick hold and an 8-tick fade out. Titles reach players within 120
                    // blocks.
                    listener.f_8906_.m_9829_(new ClientboundSetTitlesAnimationPacket(4, 28, 8));
                    listener.f_8906_.m_9829_(new ClientboundSetTitleTextPacket(title));
                }
            }
        }

        private void spawnCharge(ServerLevel level, ServerPlayer player) {
            Vec3 center = player.m_20182_().m_82520_(0.0D, 1.0D, 0.0D);
            // build goes from 0 to just under 1 over the charge. The particle counts grow from 12
            // to 24 and from 14 to 32, and the spread widens along with them.
            double build = Math.min(1.0D, (double) age / CHARGE_TICKS);
            level.m_8767_(ParticleTypes.f_123760_, center.f_82479_, center.f_82480_, center.f_82481_, 12 + (int) (build * 12.0D), 0.8D + build, 1.0D + build * 2.0D, 0.8D + build, 0.45D);
            level.m_8767_(EXCALIBUR_GOLD_DUST, center.f_82479_, center.f_82480_, center.f_82481_, 14 + (int) (build * 18.0D), 0.9D + build * 1.3D, 1.0D + build * 2.4D, 0.9D + build * 1.3D, 0.04D);
            level.m_8767_(ParticleTypes.f_123810_, center.f_82479_, player.m_20186_() + 0.15D, center.f_82481_, 4, 1.1D, 0.02D, 1.1D, 0.02D);

            int spiralPoints = 18;
            // The spiral height and width grow without a cap as age rises. At age 919 the height
            // is about 47.2 blocks and the outer radius is 0.7 + 2.2 + 16.5, about 19.4.
            double height = 1.2D + age * 0.05D;
            for (int i = 0; i < spiralPoints; i++) {
                double progress = (double) i / spiralPoints;
                // Progress going from 0 to 1 sweeps 4π, which is two full turns. The age term
                // rotates the whole spiral by 0.18 radians per tick.
                double angle = age * 0.18D + progress * Math.PI * 4.0D;
                double radius = 0.7D + progress * (2.2D + age * 0.018D);
                Vec3 pos = new Vec3(center.f_82479_ + Math.cos(angle) * radius, center.f_82480_ + progress * height, center.f_82481_ + Math.sin(angle) * radius);
                // Each spiral particle is sent toward a point 1.8 to 3.6 blocks above the center,
                // using the count-0 direction form at a speed of 0.12.
                Vec3 pull = center.m_82520_(0.0D, 1.8D + progress * 1.8D, 0.0D).m_82546_(pos).m_82541_().m_82490_(0.12D);
                level.m_8767_(i % 4 == 0 ? EXCALIBUR_LIGHT_DUST : EXCALIBUR_GOLD_DUST, pos.f_82479_, pos.f_82480_, pos.f_82481_, 0, pull.f_82479_, pull.f_82480_, pull.f_82481_, 1.0D);
            }
        }
    }

    /**
     * This works the same way as AtomicBlast (a 3 to 43 block radius over 160 ticks, with one hit
     * per entity), but uses gold particles and a thinner smoke column of 20 particles.
     */
    private static final class GoldenAtomicBlast {
        private static final int LIFETIME = 160;
        private static final double MAX_RADIUS = 40.0D;
        private final ResourceKey<Level> dimension;
        private final UUID playerId;
        private final Vec3 center;
        private final Set<UUID> hitEntities = new HashSet<>();
        private int age;

        private GoldenAtomicBlast(ResourceKey<Level> dimension, UUID playerId, Vec3 center) {
            this.dimension = dimension;
            this.playerId = playerId;
            this.center = center;
        }

        private boolean tick(MinecraftServer server) {
            ServerLevel level = server.m_129880_(dimension);
            if (level == null) {
                return true;
            }
            Entity ownerEntity = level.m_8791_(playerId);
            if (!(ownerEntity instanceof ServerPlayer owner)) {
                return true;
            }
            double progress = Math.min(1.0D, age / (double) LIFETIME);
            double radius = 3.0D + MAX_RADIUS * progress;
            spawnBlast(level, radius);
            damageBlast(level, owner, radius);
            age++;
            return age >= LIFETIME;
        }

        private void spawnBlast(ServerLevel level, double radius) {
            for (int ring = 0; ring < 3; ring++) {
                double y = center.f_82480_ + ring * 7.5D;
                double ringRadius = radius * (0.55D + ring * 0.18D);
                int points = 72;
                for (int i = 0; i < points; i += 2) {
                    double angle = (Math.PI * 2.0D * i / points) + age * 0.045D * (ring + 1);
                    Vec3 pos = new Vec3(center.f_82479_ + Math.cos(angle) * ringRadius, y, center.f_82481_ + Math.sin(angle) * ringRadius);
                    level.m_8767_(ring == 1 ? ParticleTypes.f_123810_ : EXCALIBUR_GOLD_DUST, pos.f_82479_, pos.f_82480_, pos.f_82481_, 0, 0.0D, 0.08D, 0.0D, 1.0D);
                }
            }
            level.m_8767_(ParticleTypes.f_123778_, center.f_82479_, center.f_82480_ + 2.0D, center.f_82481_, 20, radius * 0.1D, 3.0D, radius * 0.1D, 0.02D);
            if (age % 12 == 0) {
                level.m_8767_(ParticleTypes.f_123747_, center.f_82479_, center.f_82480_, center.f_82481_, 2, radius * 0.15D, radius * 0.08D, radius * 0.15D, 0.0D);
            }
        }

        private void damageBlast(ServerLevel level, ServerPlayer owner, double radius) {
            boolean pvp = level.m_7654_().m_129799_();
            DamageSource source = level.m_269111_().m_269075_(owner);
            for (LivingEntity entity : level.m_6443_(LivingEntity.class, new AABB(center, center).m_82400_(radius), LivingEntity::m_6084_)) {
                if (!canDamageWielderTarget(owner, entity, pvp) || hitEntities.contains(entity.m_20148_())) {
                    continue;
                }
                Vec3 targetCenter = entity.m_20182_().m_82520_(0.0D, entity.m_20206_() * 0.5D, 0.0D);
                double distance = targetCenter.m_82554_(center);
                if (distance > radius) {
                    continue;
                }
                hitEntities.add(entity.m_20148_());
                entity.m_6469_(source, boostDamage(distance <= 18.0D ? 90.0F : 60.0F));
                Vec3 push = entity.m_20182_().m_82546_(center);
                // The outward push is applied only when the target is not almost exactly at the
                // center, so a near-zero vector is never normalized. In that case the upward lift
                // is skipped as well.
                if (push.m_82556_() > 0.001D) {
                    entity.m_20256_(entity.m_20184_().m_82549_(push.m_82541_().m_82490_(2.0D)).m_82520_(0.0D, 0.45D, 0.0D));
                }
                entity.f_19864_ = true;
            }
        }
    }

    private static final class AtomicSpecialSequence {
        private static final double FAKEOUT_RANGE = 100.0D;
        private final ResourceKey<Level> dimension;
        private final UUID playerId;
        private final AtomicSpecialType type;
        private final boolean golden;
        private boolean primaryActionDone;
        private int age;

        private AtomicSpecialSequence(ResourceKey<Level> dimension, UUID playerId, AtomicSpecialType type, boolean golden) {
            this.dimension = dimension;
            this.playerId = playerId;
            this.type = type;
            this.golden = golden;
        }

        private boolean tick(MinecraftServer server) {
            ServerLevel level = server.m_129880_(dimension);
            if (level == null) return true;
            Entity entity = level.m_8791_(playerId);
            if (!(entity instanceof ServerPlayer player) || !player.m_6084_()) return true;
            Vec3 center = player.m_20182_();
            // The lock is refreshed every tick, so its length only has to outlast one tick;
            // ALL_RANGE refreshes for 5 ticks and the fakeout for 2, so the lock ends within that
            // many ticks after the sequence stops.
            lockPlayerBrief(player, type == AtomicSpecialType.ALL_RANGE ? 5 : 2);
            if (type == AtomicSpecialType.ALL_RANGE) {
                cueAllRange(level, center);
                if (age % 2 == 0) spawnAtomicSourceCharge(level, center, age, type.duration, 22.0D, golden);
                int remaining = type.duration - age;
                // The surge starts in the last 80 ticks and fires every third tick, with an
                // argument that falls as the end nears: 120 at remaining 80, down to 43 at
                // remaining 3.
                if (remaining <= 80 && remaining % 3 == 0) atomicPreDetonationSurge(level, center, remaining + 40, golden);
            } else {
                cueFakeout(level, player, center);
                // Charging stops at 280, the tick of the fakeout teleport, so no charge particles
                // appear at the old spot afterwards.
                if (age % 2 == 0 && age < 280) spawnAtomicSourceCharge(level, center, age, type.duration, 16.0D, golden);
            }
            age++;
            if (age >= type.duration) {
                if (type == AtomicSpecialType.ALL_RANGE) {
                    // The blast is centred on where the player stands at the final tick, not where
                    // the sequence began, because the player may have moved during the charge.
                    detonateAtomicArea(level, player, player.m_20182_().m_82520_(0.0D, 1.0D, 0.0D), golden, true);
                }
                return true;
            }
            return false;
        }

        private void cueAllRange(ServerLevel level, Vec3 center) {
            switch (age) {
                case 20 -> sendAtomicAreaTitle(level, center,
                        Component.m_237113_("I...").m_130944_(golden ? ChatFormatting.GOLD : ChatFormatting.LIGHT_PURPLE, ChatFormatting.BOLD));
                case 40 -> sendAtomicAreaTitle(level, center,
                        Component.m_237113_("Am...").m_130944_(golden ? ChatFormatting.YELLOW : ChatFormatting.LIGHT_PURPLE, ChatFormatting.BOLD));
                case 60 -> sendAtomicAreaTitle(level, center,
                        Component.m_237113_("...The All Range...").m_130944_(golden ? ChatFormatting.GOLD : ChatFormatting.DARK_PURPLE, ChatFormatting.BOLD));
                case 200 -> sendAtomicAreaTitle(level, center,
                        Component.m_237113_("ATOMIC.").m_130944_(golden ? ChatFormatting.GOLD : ChatFormatting.LIGHT_PURPLE, ChatFormatting.BOLD, ChatFormatting.UNDERLINE));
                default -> { }
            }
        }

        private void cueFakeout(ServerLevel level, ServerPlayer player, Vec3 center) {
            switch (age) {
                case 20 -> sendAtomicAreaTitle(level, center,
                        Component.m_237113_("I...").m_130944_(golden ? ChatFormatting.GOLD : ChatFormatting.LIGHT_PURPLE, ChatFormatting.BOLD));
                case 80 -> sendAtomicAreaTitle(level, center,
                        Component.m_237113_("Am...").m_130944_(golden ? ChatFormatting.YELLOW : ChatFormatting.LIGHT_PURPLE, ChatFormatting.BOLD));
                case 280 -> doFakeoutTeleport(level, player);
                case 360 -> sendAtomicAreaTitle(level, player.m_20182_(),
                        Component.m_237113_("I mean...").m_130944_(golden ? ChatFormatting.GOLD : ChatFormatting.GRAY, ChatFormatting.ITALIC),
                        Component.m_237113_("This time was just for show.").m_130944_(golden ? ChatFormatting.YELLOW : ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC));
                default -> { }
            }
        }

        private void doFakeoutTeleport(ServerLevel level, ServerPlayer player) {
            // The guard keeps the teleport to one attempt even if this is reached again at the
            // same age.
            if (primaryActionDone) return;
            Vec3 destination = findSafeFakeoutTeleport(level, player, FAKEOUT_RANGE);
            if (destination != null) {
                level.m_8767_(golden ? EXCALIBUR_GOLD_DUST : ATOMIC_PURPLE_DUST,
                        player.m_20185_(), player.m_20186_() + 1.0D, player.m_20189_(), 30, 0.45D, 0.75D, 0.45D, 0.08D);
                player.m_6021_(destination.f_82479_, destination.f_82480_, destination.f_82481_);
                player.m_7292_(new MobEffectInstance(MobEffects.f_19609_, 80, 0, true, false, true));
                player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 60, 1, true, false, true));
                // Only raises the remaining invulnerability ticks to at least 10; a longer value
                // already in place is kept.
                player.f_19802_ = Math.max(player.f_19802_, 10);
                level.m_8767_(ParticleTypes.f_123789_, destination.f_82479_, destination.f_82480_ + 1.0D, destination.f_82481_, 32, 0.45D, 0.75D, 0.45D, 0.08D);
                level.m_8767_(golden ? EXCALIBUR_LIGHT_DUST : ATOMIC_PURPLE_DUST, destination.f_82479_, destination.f_82480_ + 1.0D, destination.f_82481_, 24, 0.45D, 0.75D, 0.45D, 0.04D);
                level.m_6263_(null, destination.f_82479_, destination.f_82480_, destination.f_82481_, ModSounds.BLEACH_SONIDO.get(), SoundSource.PLAYERS, 1.1F, golden ? 1.08F : 0.96F);
            }
            // Set even when no destination was found, so a failed search is never retried and the
            // sequence simply runs on to its end.
            primaryActionDone = true;
        }
    }

    private static final class AtomicShockwave {
        private final ResourceKey<Level> dimension;
        private final UUID playerId;
        private final Vec3 center;
        private final double minRadius;
        private final double maxRadius;
        private final double peakDamage;
        private final double floorDamage;
        private final double knockbackScale;
        private final boolean golden;
        private int delay;

        private AtomicShockwave(ResourceKey<Level> dimension, UUID playerId, Vec3 center, int delay, double minRadius, double maxRadius,
                                double peakDamage, double floorDamage, double knockbackScale, boolean golden) {
            this.dimension = dimension;
            this.playerId = playerId;
            this.center = center;
            this.delay = delay;
            this.minRadius = minRadius;
            this.maxRadius = maxRadius;
            this.peakDamage = peakDamage;
            this.floorDamage = floorDamage;
            this.knockbackScale = knockbackScale;
            this.golden = golden;
        }

        private boolean tick(MinecraftServer server) {
            // Post-decrement: a delay of 0 fires on the first tick, a delay of n waits n ticks and
            // fires on tick n + 1.
            if (delay-- > 0) return false;
            ServerLevel level = server.m_129880_(dimension);
            if (level == null) return true;

            Entity entity = level.m_8791_(playerId);
            if (!(entity instanceof ServerPlayer owner) || !owner.m_6084_()) return true;

            // Ring index taken from the inner radius, at least 1. For example minRadius 8 gives 1,
            // 12.5 gives 2 and 17 gives 3; it scales the height, explosion power and pitch below.
            int wave = Math.max(1, (int)((minRadius - 8.0D) / 4.5D) + 1);
            drawAtomicShockRing(level, center, minRadius + 3.0D, 0.25D, golden);
            drawAtomicShockRing(level, center, minRadius + 6.0D, 2.8D + wave * 0.9D, golden);
            level.m_8767_(golden ? EXCALIBUR_GOLD_DUST : ATOMIC_PURPLE_DUST,
                    center.f_82479_, center.f_82480_ + 1.2D + wave * 0.4D, center.f_82481_,
                    70, maxRadius * 0.15D, 0.2D, maxRadius * 0.15D, 0.04D);
            level.m_8767_(golden ? ParticleTypes.f_123810_ : ParticleTypes.f_123771_,
                    center.f_82479_, center.f_82480_ + 0.6D + wave * 0.3D, center.f_82481_,
                    65, maxRadius * 0.18D, 0.25D, maxRadius * 0.18D, 0.02D);
            // The explosion is used for its visual and sound; ExplosionInteraction.NONE leaves
            // blocks intact, while the damage comes from the radial pass after it.
            level.m_255391_(owner, center.f_82479_, center.f_82480_ + wave * 0.35D, center.f_82481_,
                    5.0F + wave * 0.45F, false, Level.ExplosionInteraction.NONE);
            level.m_6263_(null, center.f_82479_, center.f_82480_, center.f_82481_, SoundEvents.f_11913_, SoundSource.PLAYERS, 0.55F, 1.35F - wave * 0.08F);
            applyAtomicRadialDamage(level, owner, center,
                    minRadius, maxRadius, peakDamage, floorDamage, knockbackScale);
            // A shockwave fires once and is then dropped, whether or not it hit anything.
            return true;
        }
    }

    private static final class EclipseBarrage {
        private static final int LIFETIME = 36;
        private final ResourceKey<Level> dimension;
        private final UUID playerId;
        private final Vec3 center;
        private int age;

        private EclipseBarrage(ResourceKey<Level> dimension, UUID playerId, Vec3 center) {
            this.dimension = dimension;
            this.playerId = playerId;
            this.center = center;
        }

        private boolean tick(MinecraftServer server) {
            ServerLevel level = server.m_129880_(dimension);
            if (level == null) return true;
            Entity ownerEntity = level.m_8791_(playerId);
            if (!(ownerEntity instanceof ServerPlayer owner) || !owner.m_6084_()) return true;

            spawnRifts(level);
            // Slashes fall on ages 0, 5, ..., 30, seven in all, and the slash index runs 0 to 6.
            // The barrage lives 36 ticks, so the rifts go on after the last slash.
            if (age % 5 == 0 && age <= 30) slash(level, owner, age / 5);
            age++;
            return age >= LIFETIME;
        }

        private void spawnRifts(ServerLevel level) {
            for (int i = 0; i < 4; i++) {
                // Four rifts, a quarter turn apart, orbit the centre at radius 3 and turn 0.25 rad
                // per tick.
                double angle = age * 0.25D + i * Math.PI * 0.5D;
                Vec3 pos = center.m_82520_(Math.cos(angle) * 3.0D, 0.5D + Math.sin(angle * 1.7D), Math.sin(angle) * 3.0D);
                Vec3 pull = center.m_82546_(pos).m_82541_().m_82490_(0.13D);
                // A count of 0 makes the offset values act as a velocity, so each dust moves
                // toward the centre at speed 0.13.
                level.m_8767_(i % 2 == 0 ? PURPLE_DUST : BLACK_DUST, pos.f_82479_, pos.f_82480_, pos.f_82481_, 0, pull.f_82479_, pull.f_82480_, pull.f_82481_, 1.0D);
                if (age % 4 == 0) level.m_8767_(ParticleTypes.f_123760_, pos.f_82479_, pos.f_82480_, pos.f_82481_, 3, 0.2D, 0.2D, 0.2D, 0.08D);
            }
        }

        private void slash(ServerLevel level, ServerPlayer owner, int slashIndex) {
            double angle = slashIndex * Math.PI * 0.38D + age * 0.12D;
            Vec3 forward = new Vec3(Math.cos(angle), 0.0D, Math.sin(angle)).m_82541_();
            Vec3 right = stableRight(forward);
            DamageSource source = level.m_269111_().m_269075_(owner);
            // Other players can only be hit when the server allows PvP, and that is checked
            // through canDamageWielderTarget.
            boolean pvp = level.m_7654_().m_129799_();
            // About 15 points run along the slash line from -3.2 to 3.2 blocks, dark on one side
            // of the centre and gold on the other.
            for (double distance = -3.2D; distance <= 3.2D; distance += 0.45D) {
                double lift = Math.sin((distance + 3.2D) * 0.9D) * 1.2D;
                Vec3 pos = center.m_82549_(right.m_82490_(distance)).m_82520_(0.0D, lift, 0.0D)
                        .m_82549_(forward.m_82490_(Math.sin(distance) * 0.6D));
                level.m_8767_(distance < 0.0D ? DARK_GRAY_DUST : ECLIPSE_GOLD_DUST, pos.f_82479_, pos.f_82480_, pos.f_82481_, 2, 0.04D, 0.04D, 0.04D, 0.0D);
            }
            // The box is only a coarse prefilter; the 5.5-block sphere check below is what decides
            // a hit, and its corners are trimmed away.
            AABB area = new AABB(center, center).m_82377_(5.2D, 3.0D, 5.2D);
            // Only entities alive at the time of the search are gathered; each must also pass the
            // wielder target rule.
            for (LivingEntity entity : level.m_6443_(LivingEntity.class, area, LivingEntity::m_6084_)) {
                if (!canDamageWielderTarget(owner, entity, pvp) || !(entity.m_20182_().m_82554_(center) <= 5.5D)) continue;
                entity.m_6469_(source, boostDamage(9.0F));
                entity.m_20256_(entity.m_20184_().m_82549_(forward.m_82490_(0.28D)));
                // Marks the velocity change so it reaches clients right away.
                entity.f_19864_ = true;
            }
            level.m_6263_(null, center.f_82479_, center.f_82480_, center.f_82481_, SoundEvents.f_12317_, SoundSource.PLAYERS, 0.65F, 0.65F + slashIndex * 0.05F);
        }
    }

    private static final class TotalitySever {
        private static final int DELAY = 8;
        private final ResourceKey<Level> dimension;
        private final UUID playerId;
        private final UUID targetId;
        private final Vec3 slashCenter;
        private final Vec3 forward;
        private int age;

        private TotalitySever(ResourceKey<Level> dimension, UUID playerId, UUID targetId, Vec3 slashCenter, Vec3 forward) {
            this.dimension = dimension;
            this.playerId = playerId;
            this.targetId = targetId;
            this.slashCenter = slashCenter;
            // A near-zero direction, with a squared length under 0.001, falls back to +Z so that
            // normalising never divides by almost nothing.
            this.forward = forward.m_82556_() < 1.0E-3D ? new Vec3(0.0D, 0.0D, 1.0D) : forward.m_82541_();
        }

        private boolean tick(MinecraftServer server) {
            ServerLevel level = server.m_129880_(dimension);
            if (level == null) return true;
            Entity ownerEntity = level.m_8791_(playerId);
            if (!(ownerEntity instanceof ServerPlayer owner) || !owner.m_6084_()) return true;

            spawnAfterimage(level, owner);
            // The afterimage is drawn every tick, including the slash tick, and the slash lands on
            // the ninth tick, when age reaches DELAY.
            if (age == DELAY) {
                slash(level, owner);
                return true;
            }
            age++;
            return false;
        }

        private void spawnAfterimage(ServerLevel level, ServerPlayer owner) {
            Vec3 center = owner.m_20182_().m_82520_(0.0D, 1.0D, 0.0D);
            level.m_8767_(BLACK_DUST, center.f_82479_, center.f_82480_, center.f_82481_, 8, 0.28D, 0.55D, 0.28D, 0.02D);
            level.m_8767_(PURPLE_DUST, slashCenter.f_82479_, slashCenter.f_82480_, slashCenter.f_82481_, 5, 0.35D, 0.35D, 0.35D, 0.02D);
        }

        private void slash(ServerLevel level, ServerPlayer owner) {
            DamageSource source = level.m_269111_().m_269075_(owner);
            boolean pvp = level.m_7654_().m_129799_();
            Vec3 right = stableRight(forward);
            // The box reaches 4 blocks horizontally; entities outside it are never found, so a
            // locked target more than 4 blocks off the slash centre on any axis is missed despite
            // the rule below.
            AABB area = new AABB(slashCenter, slashCenter).m_82377_(4.0D, 2.5D, 4.0D);
            for (LivingEntity entity : level.m_6443_(LivingEntity.class, area, LivingEntity::m_6084_)) {
                if (!canDamageWielderTarget(owner, entity, pvp)) continue;
                // The locked target is always hit; anything else must be close to the slash.
                if ((targetId == null || !entity.m_20148_().equals(targetId)) && !(entity.m_20182_().m_82554_(slashCenter) <= 4.0D)) continue;
                entity.m_6469_(source, boostDamage(36.0F));
                // Pushed along the slash direction with a small upward lift of 0.18.
                entity.m_20256_(entity.m_20184_().m_82549_(forward.m_82490_(0.9D)).m_82520_(0.0D, 0.18D, 0.0D));
                entity.f_19864_ = true;
            }
            for (double distance = -3.0D; distance <= 3.0D; distance += 0.35D) {
                Vec3 pos = slashCenter.m_82549_(right.m_82490_(distance)).m_82520_(0.0D, Math.sin(distance * 1.5D) * 0.8D, 0.0D);
                level.m_8767_(distance < 0.0D ? PURPLE_DUST : ECLIPSE_GOLD_DUST, pos.f_82479_, pos.f_82480_, pos.f_82481_, 3, 0.05D, 0.04D, 0.05D, 0.0D);
            }
            level.m_6263_(null, slashCenter.f_82479_, slashCenter.f_82480_, slashCenter.f_82481_, SoundEvents.f_12313_, SoundSource.PLAYERS, 1.1F, 0.6F);
        }
    }

    private static final class BlackSunGuillotine {
        private static final int WAIT = 40;
        private static final int BEAM_TICKS = 28;
        private static final double RADIUS = 4.2D;
        private final ResourceKey<Level> dimension;
        private final UUID playerId;
        private final Vec3 center;
        private int age;

        private BlackSunGuillotine(ResourceKey<Level> dimension, UUID playerId, Vec3 center) {
            this.dimension = dimension;
            this.playerId = playerId;
            this.center = center;
        }

        /**
         * This runs once per server tick. It returns true after WAIT + BEAM_TICKS = 68 calls.
         * During the beam phase it strikes at beamAge 0, 7, 14 and 21, so four hits in total,
         * because beamAge never goes past 27.
         */
        private boolean tick(MinecraftServer server) {
            ServerLevel level = server.m_129880_(this.dimension);
            if (level == null) {
                return true;
            }

            Entity ownerEntity = level.m_8791_(this.playerId);
            // If the owner is not a ServerPlayer or fails the check, the effect ends early. Damage
            // is never dealt without an attacker.
            if (!(ownerEntity instanceof ServerPlayer owner) || !owner.m_6084_()) {
                return true;
            }

            // The sun sits 9 blocks above the cast point. The damage box only reaches 10 blocks up
            // from center.
            Vec3 sun = this.center.m_82520_(0.0D, 9.0D, 0.0D);
            if (this.age < WAIT) {
                spawnSun(level, sun);
            } else {
                int beamAge = this.age - WAIT;
                spawnBeam(level, sun, beamAge);
                if (beamAge % 7 == 0) {
                    damageBeam(level, owner);
                    breakBeamBlocks(level);
                }
            }

            // Age is incremented only after the work for this tick is done. The first tick
            // therefore sees age 0, and the first beam tick sees beamAge 0.
            this.age++;
            return this.age >= WAIT + BEAM_TICKS;
        }

        private void spawnSun(ServerLevel level, Vec3 sun) {
            // The ring grows as the sun charges. At age 39 the radius is 1 + 39 * 0.035 = 2.365.
            double radius = 1.0D + this.age * 0.035D;
            // Stepping i by 2 gives 16 particles per tick. The angle is still worked out over 32
            // slots, so they stay evenly spaced.
            for (int i = 0; i < 32; i += 2) {
                double angle = (Math.PI * 2.0D * i / 32.0D) + this.age * 0.09D;
                Vec3 pos = sun.m_82520_(Math.cos(angle) * radius, Math.sin(angle * 1.4D) * radius * 0.45D, Math.sin(angle) * radius);
                Vec3 pull = sun.m_82546_(pos).m_82541_().m_82490_(0.12D);
                // With a count of 0, the three offset values act as the direction of a single
                // particle and 1.0 is its speed. This pulls each speck toward the sun.
                level.m_8767_(i % 6 == 0 ? ECLIPSE_GOLD_DUST : BLACK_DUST, pos.f_82479_, pos.f_82480_, pos.f_82481_, 0, pull.f_82479_, pull.f_82480_, pull.f_82481_, 1.0D);
            }
            level.m_8767_(ParticleTypes.f_123762_, sun.f_82479_, sun.f_82480_, sun.f_82481_, 10, 0.8D, 0.8D, 0.8D, 0.02D);
        }

        private void spawnBeam(ServerLevel level, Vec3 sun, int beamAge) {
            // This samples 23 points from the sun down to 17.6 blocks below it.
            for (double y = 0.0D; y <= 18.0D; y += 0.8D) {
                Vec3 pos = sun.m_82492_(0.0D, y, 0.0D);
                // The spread of 0.924 equals RADIUS * 0.22. The gold spread of 1.344 below equals
                // RADIUS * 0.32.
                level.m_8767_(BLACK_DUST, pos.f_82479_, pos.f_82480_, pos.f_82481_, 7, 0.924D, 0.12D, 0.924D, 0.02D);
                if (((int) y + beamAge) % 4 == 0) {
                    level.m_8767_(ECLIPSE_GOLD_DUST, pos.f_82479_, pos.f_82480_, pos.f_82481_, 2, 1.344D, 0.08D, 1.344D, 0.01D);
                }
            }
        }

        private void damageBeam(ServerLevel level, ServerPlayer owner) {
            DamageSource source = level.m_269111_().m_269075_(owner);
            boolean pvp = level.m_7654_().m_129799_();
            // The box is only a coarse filter. It spans center to center + 10 vertically and is
            // widened by RADIUS on every side. The cylinder test below decides the actual hits.
            for (LivingEntity entity : level.m_6443_(LivingEntity.class, new AABB(this.center, this.center.m_82520_(0.0D, 10.0D, 0.0D)).m_82400_(RADIUS), LivingEntity::m_6084_)) {
                if (!canDamageWielderTarget(owner, entity, pvp)) {
                    continue;
                }

                double dx = entity.m_20185_() - this.center.f_82479_;
                double dz = entity.m_20189_() - this.center.f_82481_;
                // This is a horizontal distance test, so height inside the box does not matter.
                // Adding the entity width lets large mobs that touch the edge still be hit.
                if (dx * dx + dz * dz <= (RADIUS + entity.m_20205_()) * (RADIUS + entity.m_20205_())) {
                    entity.m_6469_(source, boostDamage(58.0F));
                    // The downward push is applied after the damage, and the flag is set so the
                    // changed motion is sent to clients.
                    entity.m_20256_(entity.m_20184_().m_82520_(0.0D, -0.35D, 0.0D));
                    entity.f_19864_ = true;
                }
            }
        }

        private void breakBeamBlocks(ServerLevel level) {
            // ceil(4.2) = 5 sets the square to scan. The x*x + z*z <= 17.64 test (4.2 squared)
            // trims it to the beam's circle.
            int radius = (int) Math.ceil(RADIUS);
            // Blocks from one below center to 10 above are checked, which matches the height of
            // the damage box.
            for (int y = -1; y <= 10; y++) {
                for (int x = -radius; x <= radius; x++) {
                    for (int z = -radius; z <= radius; z++) {
                        if (x * x + z * z <= 17.64D) {
                            tryVaporizeBreakable(level, BlockPos.m_274561_(this.center.f_82479_ + x, this.center.f_82480_ + y, this.center.f_82481_ + z));
                        }
                    }
                }
            }
        }
    }

    private static final class CelestialCollapse {
        private static final int LIFETIME = 54;
        private static final int DETONATE = 36;
        private static final double RADIUS = 10.0D;
        private final ResourceKey<Level> dimension;
        private final UUID playerId;
        private final Vec3 center;
        private final Set<UUID> hitEntities = new HashSet<>();
        private int age;

        private CelestialCollapse(ResourceKey<Level> dimension, UUID playerId, Vec3 center) {
            this.dimension = dimension;
            this.playerId = playerId;
            this.center = center;
        }

        /**
         * This returns true after LIFETIME = 54 calls. Ages 0 to 35 pull entities in, age 36
         * detonates, and ages 36 to 53 show the aftermath.
         */
        private boolean tick(MinecraftServer server) {
            ServerLevel level = server.m_129880_(this.dimension);
            if (level == null) {
                return true;
            }

            Entity ownerEntity = level.m_8791_(this.playerId);
            if (!(ownerEntity instanceof ServerPlayer owner) || !owner.m_6084_()) {
                return true;
            }

            if (this.age < DETONATE) {
                pull(level, owner);
                spawnGravity(level);
            } else {
                // Detonation happens on exactly one tick. The aftermath particles start on that
                // same tick.
                if (this.age == DETONATE) {
                    detonate(level, owner);
                }
                spawnExplosionAftermath(level);
            }

            this.age++;
            return this.age >= LIFETIME;
        }

        private void pull(ServerLevel level, ServerPlayer owner) {
            boolean pvp = level.m_7654_().m_129799_();
            for (LivingEntity entity : level.m_6443_(LivingEntity.class, new AABB(this.center, this.center).m_82400_(RADIUS), LivingEntity::m_6084_)) {
                if (!canDamageWielderTarget(owner, entity, pvp)) {
                    continue;
                }

                // This aims at 45% of the entity's height instead of its feet, so the pull also
                // lifts grounded targets toward the core.
                Vec3 toCenter = this.center.m_82546_(entity.m_20182_().m_82520_(0.0D, entity.m_20206_() * 0.45D, 0.0D));
                // Squared distance: entities already at the core are left alone.
                if (toCenter.m_82556_() > 0.2D) {
                    // The pull adds 0.23 per tick to the existing motion instead of replacing it,
                    // so the speed builds up over the 36 pull ticks.
                    entity.m_20256_(entity.m_20184_().m_82549_(toCenter.m_82541_().m_82490_(0.23D)));
                    entity.f_19864_ = true;
                }
            }
        }

        private void spawnGravity(ServerLevel level) {
            for (int i = 0; i < 42; i += 2) {
                double progress = i / 42.0D;
                double angle = this.age * 0.24D + progress * Math.PI * 6.0D;
                double radius = RADIUS * (1.0D - progress * 0.70D);
                Vec3 pos = this.center.m_82520_(Math.cos(angle) * radius, 0.30D + progress * 4.0D, Math.sin(angle) * radius);
                Vec3 pull = this.center.m_82520_(0.0D, 1.2D, 0.0D).m_82546_(pos).m_82541_().m_82490_(0.16D);
                level.m_8767_(i % 4 == 0 ? ECLIPSE_GOLD_DUST : PURPLE_DUST, pos.f_82479_, pos.f_82480_, pos.f_82481_, 0, pull.f_82479_, pull.f_82480_, pull.f_82481_, 1.0D);
            }
            level.m_8767_(ParticleTypes.f_123789_, this.center.f_82479_, this.center.f_82480_ + 1.0D, this.center.f_82481_, 18, 2.4D, 1.4D, 2.4D, 0.08D);
        }

        private void detonate(ServerLevel level, ServerPlayer owner) {
            DamageSource source = level.m_269111_().m_269075_(owner);
            boolean pvp = level.m_7654_().m_129799_();
            // The cube is widened by RADIUS + 2. Its corners reach past that distance, so the
            // distance check below cuts it back to a sphere of 12.
            for (LivingEntity entity : level.m_6443_(LivingEntity.class, new AABB(this.center, this.center).m_82400_(RADIUS + 2.0D), LivingEntity::m_6084_)) {
                // hitEntities makes sure each UUID takes the blast damage at most once, even if
                // detonate were to run again.
                if (!canDamageWielderTarget(owner, entity, pvp) || this.hitEntities.contains(entity.m_20148_()) || entity.m_20182_().m_82554_(this.center) > RADIUS + 2.0D) {
                    continue;
                }

                this.hitEntities.add(entity.m_20148_());
                entity.m_6469_(source, boostDamage(52.0F));
                Vec3 away = entity.m_20182_().m_82546_(this.center);
                // A target standing exactly on center has no direction to normalize, so it takes
                // damage but is not knocked back.
                if (away.m_82556_() > 0.001D) {
                    entity.m_20256_(entity.m_20184_().m_82549_(away.m_82541_().m_82490_(1.8D)).m_82520_(0.0D, 0.4D, 0.0D));
                    entity.f_19864_ = true;
                }
            }

            level.m_8767_(ParticleTypes.f_123813_, this.center.f_82479_, this.center.f_82480_ + 1.0D, this.center.f_82481_, 6, 2.5D, 1.5D, 2.5D, 0.05D);
            level.m_6263_(null, this.center.f_82479_, this.center.f_82480_, this.center.f_82481_, SoundEvents.f_11913_, SoundSource.PLAYERS, 1.6F, 0.55F);
        }

        private void spawnExplosionAftermath(ServerLevel level) {
            // The ring expands by 0.55 per tick. It runs from radius 1 at age 36 to 1 + 17 * 0.55
            // = 10.35 at age 53.
            double radius = 1.0D + (this.age - DETONATE) * 0.55D;
            for (int i = 0; i < 48; i += 2) {
                double angle = (Math.PI * 2.0D * i / 48.0D) + this.age * 0.06D;
                Vec3 pos = this.center.m_82520_(Math.cos(angle) * radius, 0.35D, Math.sin(angle) * radius);
                level.m_8767_(i % 5 == 0 ? ECLIPSE_GOLD_DUST : BLACK_DUST, pos.f_82479_, pos.f_82480_, pos.f_82481_, 0, Math.cos(angle) * 0.12D, 0.05D, Math.sin(angle) * 0.12D, 1.0D);
            }
        }
    }

    private static final class EclipseCataclysm {
        private static final int CHARGE_TICKS = 34;
        private static final int LINGER_TICKS = 100;
        private static final double RANGE = 62.0D;
        private static final double WIDTH = 5.2D;
        private final ResourceKey<Level> dimension;
        private final UUID playerId;
        private Vec3 origin;
        private Vec3 forward;
        private int age;

        private EclipseCataclysm(ResourceKey<Level> dimension, UUID playerId) {
            this.dimension = dimension;
            this.playerId = playerId;
        }

        /**
         * This returns true after CHARGE_TICKS + LINGER_TICKS = 134 calls. The owner is held in
         * place for the first 34 ticks while the charge builds.
         */
        private boolean tick(MinecraftServer server) {
            ServerLevel level = server.m_129880_(this.dimension);
            if (level == null) {
                return true;
            }

            Entity ownerEntity = level.m_8791_(this.playerId);
            if (!(ownerEntity instanceof ServerPlayer owner) || !owner.m_6084_()) {
                return true;
            }

            if (this.age < CHARGE_TICKS) {
                // The lock is renewed every charge tick for 3 ticks, so it lapses soon after the
                // charge ends.
                lockPlayerBrief(owner, 3);
                spawnCharge(level, owner);
            } else {
                if (this.age == CHARGE_TICKS) {
                    // The wave direction is fixed once, when the charge is released.
                    this.origin = owner.m_146892_();
                    this.forward = owner.m_20252_(1.0F).m_82541_();
                    level.m_8767_(ParticleTypes.f_123747_, this.origin.f_82479_ + this.forward.f_82479_ * 2.0D, this.origin.f_82480_ + this.forward.f_82480_ * 2.0D, this.origin.f_82481_ + this.forward.f_82481_ * 2.0D, 2, 0.0D, 0.0D, 0.0D, 0.0D);
                    level.m_5594_(null, owner.m_20183_(), SoundEvents.f_215771_, SoundSource.PLAYERS, 1.8F, 0.45F);
                }
                // waveAge runs from 0 to 99.
                tickWave(level, owner, this.age - CHARGE_TICKS);
            }

            this.age++;
            return this.age >= CHARGE_TICKS + LINGER_TICKS;
        }

        private void spawnCharge(ServerLevel level, ServerPlayer owner) {
            Vec3 center = owner.m_20182_().m_82520_(0.0D, 1.1D, 0.0D);
            double build = this.age / (double) CHARGE_TICKS;
            for (int i = 0; i < 34; i += 2) {
                double angle = this.age * 0.22D + (Math.PI * 2.0D * i / 34.0D);
                double radius = 1.0D + build * 2.3D;
                Vec3 pos = center.m_82520_(Math.cos(angle) * radius, Math.sin(angle * 1.5D) * 0.9D, Math.sin(angle) * radius);
                Vec3 pull = center.m_82546_(pos).m_82541_().m_82490_(0.16D);
                level.m_8767_(i % 6 == 0 ? ECLIPSE_GOLD_DUST : BLACK_DUST, pos.f_82479_, pos.f_82480_, pos.f_82481_, 0, pull.f_82479_, pull.f_82480_, pull.f_82481_, 1.0D);
            }
            level.m_8767_(ParticleTypes.f_123789_, center.f_82479_, center.f_82480_, center.f_82481_, 14, 0.8D + build, 0.9D + build, 0.8D + build, 0.08D);
        }

        private void tickWave(ServerLevel level, ServerPlayer owner, int waveAge) {
            // origin and forward are only set on the release tick. This guard covers any call that
            // comes before them.
            if (this.origin == null || this.forward == null) {
                return;
            }

            Vec3 right = stableRight(this.forward);
            // right crossed with forward gives an up vector perpendicular to the wave plane, so
            // the arc and height tests use the player's aim instead of world Y.
            Vec3 up = right.m_82537_(this.forward).m_82541_();
            spawnWave(level, right, up, waveAge);
            if (waveAge % 8 == 0) {
                // Damage lands at waveAge 0, 8, ..., 96. The first hit deals 96 and the later
                // twelve deal 10 each.
                damageWave(level, owner, right, up, waveAge == 0 ? 96.0F : 10.0F);
            }
        }

        private void spawnWave(ServerLevel level, Vec3 right, Vec3 up, int waveAge) {
            // Narrowing starts after waveAge 12. currentWidth bottoms out at 1.2 once close
            // reaches 4.0, which happens around waveAge 24.
            double close = Math.max(0.0D, waveAge - 12.0D) * 0.35D;
            double currentWidth = Math.max(1.2D, WIDTH - close);
            // This gives 50 slices from 0 to 61.25 blocks, each with 7 particles across.
            for (double distance = 0.0D; distance <= RANGE; distance += 1.25D) {
                double wave = Math.sin(distance * 0.16D + waveAge * 0.18D);
                Vec3 center = this.origin.m_82549_(this.forward.m_82490_(distance));
                for (int i = -3; i <= 3; i++) {
                    double side = i * currentWidth * 0.28D;
                    double arc = Math.cos(i * 0.55D) * (1.5D + wave * 0.35D);
                    Vec3 pos = center.m_82549_(right.m_82490_(side)).m_82549_(up.m_82490_(arc));
                    level.m_8767_(i == 0 ? BLACK_DUST : PURPLE_DUST, pos.f_82479_, pos.f_82480_, pos.f_82481_, 2, 0.08D, 0.08D, 0.08D, 0.01D);
                    if ((i + waveAge) % 4 == 0) {
                        level.m_8767_(ECLIPSE_GOLD_DUST, pos.f_82479_, pos.f_82480_, pos.f_82481_, 0, this.forward.f_82479_ * 0.4D, this.forward.f_82480_ * 0.4D, this.forward.f_82481_ * 0.4D, 1.0D);
                    }
                }
            }
        }

        private void damageWave(ServerLevel level, ServerPlayer owner, Vec3 right, Vec3 up, float damage) {
            DamageSource source = level.m_269111_().m_269075_(owner);
            boolean pvp = level.m_7654_().m_129799_();
            // The box covers the whole line from origin to RANGE, widened by WIDTH + 2. The
            // projections below do the exact test.
            AABB area = new AABB(this.origin, this.origin.m_82549_(this.forward.m_82490_(RANGE))).m_82400_(WIDTH + 2.0D);
            for (LivingEntity entity : level.m_6443_(LivingEntity.class, area, LivingEntity::m_6084_)) {
                if (!canDamageWielderTarget(owner, entity, pvp)) {
                    continue;
                }

                Vec3 target = entity.m_20182_().m_82520_(0.0D, entity.m_20206_() * 0.5D, 0.0D).m_82546_(this.origin);
                double along = target.m_82526_(this.forward);
                double side = Math.abs(target.m_82526_(right));
                double height = Math.abs(target.m_82526_(up));
                // The hit region uses the full WIDTH, not the visual currentWidth. It includes
                // targets within the entity's width to the side and within 4 blocks along up, but
                // only in front of origin and no farther than RANGE.
                if (along < 0.0D || along > RANGE || side > WIDTH + entity.m_20205_() || height > 4.0D) {
                    continue;
                }

                entity.m_6469_(source, boostDamage(damage));
                entity.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 40, 1, false, true, true));
                // Targets are pushed along the fixed forward direction, not away from the player's
                // current position.
                entity.m_20256_(entity.m_20184_().m_82549_(this.forward.m_82490_(0.55D)));
                entity.f_19864_ = true;
            }
        }
    }

    private static final class EnkiduChainBind {
        private final ResourceKey<Level> dimension;
        private final UUID ownerId;
        private final UUID targetId;
        private Vec3 anchor;
        private final int duration;
        private final boolean bossLike;
        private int age;
        private boolean finished;

        private static final double NORMAL_LEASH_RADIUS = 0.62;
        private static final double BOSS_LEASH_RADIUS = 1.65;
        private static final int DAMAGE_INTERVAL = 30;

        private EnkiduChainBind(ResourceKey<Level> dimension, UUID ownerId, UUID targetId, Vec3 anchor, int duration, boolean bossLike) {
            this.dimension = dimension;
            this.ownerId = ownerId;
            this.targetId = targetId;
            this.anchor = anchor;
            // Binds always last at least 40 ticks, even when a shorter or zero duration is passed.
            this.duration = Math.max(40, duration);
            this.bossLike = bossLike;
        }

        private boolean tick(MinecraftServer server) {
            ServerLevel level = server.m_129880_(dimension);
            if (level == null) return true;

            Entity ownerEntity = level.m_8791_(ownerId);
            Entity targetEntity = level.m_8791_(targetId);
            // A missing owner, a missing or dead target, or a target that is not living ends the
            // bind at once. If the target is still living, the client effect is cleared so no
            // chain visual is left behind.
            if (!(ownerEntity instanceof ServerPlayer owner) || !(targetEntity instanceof LivingEntity target) || !target.m_6084_()) {
                if (targetEntity instanceof LivingEntity livingTarget) {
                    sendEnkiduEffect(livingTarget, 0, true);
                }
                return true;
            }

            // Checked before restraint so the bind always ends through finish, which deals the
            // final damage and plays the release effects; the finished flag keeps that from
            // running twice.
            if (age >= duration) {
                finish(level, owner, target);
                return true;
            }

            restrainTarget(target);

            // Refreshed every 20 ticks with a 30-tick lock, so the lock overlaps the next refresh
            // and never lapses while the bind runs. The remaining time is sent as duration - age,
            // for example 100 - 40 = 60.
            if (age % 20 == 0) {
                applyEnkiduPotionLock(target, 30);
                sendEnkiduEffect(target, duration - age, false);
            }

            // The age > 0 guard skips damage on the first tick, so with DAMAGE_INTERVAL 30 hits
            // land at ages 30, 60, 90 and so on. Bosses take 1.0 per hit, others 2.0.
            if (age > 0 && age % DAMAGE_INTERVAL == 0) {
                target.m_6469_(level.m_269111_().m_269104_(owner, owner), bossLike ? 1.0F : 2.0F);
                level.m_5594_(null, target.m_20183_(), SoundEvents.f_11744_, SoundSource.PLAYERS, 0.8F, 0.82F);
            }

            if (age % 6 == 0) {
                spawnChainParticles(level, target);
            }

            if (age % 28 == 0) {
                level.m_5594_(null, target.m_20183_(), SoundEvents.f_11746_, SoundSource.PLAYERS, 0.55F, 0.62F + RANDOM.nextFloat() * 0.14F);
            }

            age++;
            return false;
        }

        // Damps the target's motion and pulls it back toward the anchor when it strays past the leash radius.
        private void restrainTarget(LivingEntity target) {
            if (target instanceof Player player) {
                player.m_6858_(false);
            }

            Vec3 motion = target.m_20184_();
            double horizontalDamping = bossLike ? 0.35 : 0.04;
            // Upward motion is zeroed so the target cannot jump free. Downward motion is kept at
            // 18% so it still settles to the ground. Bosses use the same factor.
            double verticalDamping = motion.f_82480_ > 0 ? 0.0 : motion.f_82480_ * (bossLike ? 0.18 : 0.18);
            target.m_20334_(motion.f_82479_ * horizontalDamping, verticalDamping, motion.f_82481_ * horizontalDamping);
            target.f_19789_ = 0.0F;
            target.f_19864_ = true;

            Vec3 pos = target.m_20182_();
            Vec3 delta = pos.m_82546_(anchor);
            double leashRadius = bossLike ? BOSS_LEASH_RADIUS : NORMAL_LEASH_RADIUS;
            // Squared distances are compared to avoid a square root. Normal targets are leashed at
            // 0.62 (0.3844 squared), bosses at 1.65 (2.7225 squared).
            if (delta.m_165925_() > leashRadius * leashRadius) {
                // The target is moved only part of the way back, 78% for normal targets and 42%
                // for bosses. For example, a normal target 1.0 away ends about 0.22 from the
                // anchor.
                Vec3 corrected = pos.m_82549_(anchor.m_82546_(pos).m_82490_(bossLike ? 0.42 : 0.78));
                if (target instanceof ServerPlayer serverPlayer) {
                    // Server players are moved through their connection's teleport so the client
                    // accepts the new position. Other entities are moved directly.
                    serverPlayer.f_8906_.m_9774_(corrected.f_82479_, corrected.f_82480_, corrected.f_82481_, serverPlayer.m_146908_(), serverPlayer.m_146909_());
                } else {
                    target.m_6021_(corrected.f_82479_, corrected.f_82480_, corrected.f_82481_);
                }
            } else if (delta.m_165925_() < 0.12D) {
                anchor = anchor.m_165921_(pos, bossLike ? 0.015D : 0.006D);
            }
        }

        private void spawnChainParticles(ServerLevel level, LivingEntity target) {
            Vec3 center = target.m_20182_().m_82520_(0.0, target.m_20206_() * 0.55D, 0.0);
            int links = 14;
            for (int i = 0; i < links; i++) {
                // Each link's angle adds age * 0.07, so the ring rotates over time. The sine term
                // makes the radius ripple by up to 0.08.
                double angle = Math.PI * 2.0D * i / links + age * 0.07D;
                double radius = 0.48D + target.m_20205_() * 0.28D + Math.sin(i * 0.7D + age * 0.1D) * 0.08D;
                double x = center.f_82479_ + Math.cos(angle) * radius;
                double z = center.f_82481_ + Math.sin(angle) * radius;
                double y = center.f_82480_ - 0.45D + (i % 4) * 0.35D;
                level.m_8767_(EXCALIBUR_LIGHT_DUST, x, y, z, 1, 0, 0, 0, 0);
                if (i % 3 == 0) {
                    level.m_8767_(GATE_GOLD_DUST, x, y, z, 0, 0, 0.015, 0, 1);
                }
            }
            level.m_8767_(ParticleTypes.f_123810_, center.f_82479_, center.f_82480_, center.f_82481_, 3, 0.18, 0.45, 0.18, 0.01);
        }

        private void finish(ServerLevel level, ServerPlayer owner, LivingEntity target) {
            if (finished) return;
            finished = true;

            sendEnkiduEffect(target, 0, true);
            target.m_6469_(level.m_269111_().m_269104_(owner, owner), bossLike ? 3.0F : 6.0F);

            Vec3 center = target.m_20182_().m_82520_(0.0, target.m_20206_() * 0.55D, 0.0);
            level.m_8767_(EXCALIBUR_LIGHT_DUST, center.f_82479_, center.f_82480_, center.f_82481_, 38, 0.55, 0.55, 0.55, 0.09);
            level.m_8767_(ParticleTypes.f_123810_, center.f_82479_, center.f_82480_, center.f_82481_, 18, 0.32, 0.5, 0.32, 0.05);
            // Horizontal motion is cut to a quarter on release and vertical motion is zeroed.
            // hurtMarked is set so the change reaches the client.
            target.m_20256_(target.m_20184_().m_82542_(0.25, 0.0, 0.25));
            target.f_19864_ = true;
            level.m_5594_(null, target.m_20183_(), SoundEvents.f_11794_, SoundSource.PLAYERS, 1.25F, 0.62F);
            level.m_5594_(null, target.m_20183_(), SoundEvents.f_11738_, SoundSource.PLAYERS, 0.85F, 0.74F);
        }
    }

    private static final class ExcaliburRelease {
        private final ResourceKey<Level> dimension;
        private final UUID playerId;
        private Vec3 start;
        private Vec3 end;
        private Vec3 look;
        private int age;

        private static final int CHARGE_TICKS = 24;
        private static final int AFTERGLOW_TICKS = 18;
        private static final double RANGE = 46.0;
        private static final double HALF_WIDTH = 3.8;
        private static final double HEIGHT = 15.0;

        private ExcaliburRelease(ResourceKey<Level> dimension, UUID playerId) {
            this.dimension = dimension;
            this.playerId = playerId;
        }

        /**
         * Returns true once the release is finished. It charges for ticks 0 to 23, fires on tick
         * 24, then shows afterglow until age reaches 42.
         */
        private boolean tick(MinecraftServer server) {
            ServerLevel level = server.m_129880_(dimension);
            if (level == null) return true;

            Entity entity = level.m_8791_(playerId);
            // If the player leaves or dies during the charge, the release ends without firing.
            if (!(entity instanceof ServerPlayer player) || !player.m_6084_()) return true;

            if (age < CHARGE_TICKS) {
                if (age % 4 == 0) spawnChargeAura(level, player, age / 4);
                lockPlayerBrief(player, 2);
            } else if (age == CHARGE_TICKS) {
                fire(level, player);
            } else {
                int afterAge = age - CHARGE_TICKS;
                // Fade drops linearly with afterglow age but never below 0.35. At afterAge 9 it is
                // 1 - 9/18 = 0.5.
                double fade = Math.max(0.35, 1.0 - afterAge / (double) AFTERGLOW_TICKS);
                spawnVerticalSlash(level, HALF_WIDTH * fade);
                spawnGroundWake(level, fade);
            }

            age++;
            return age >= CHARGE_TICKS + AFTERGLOW_TICKS;
        }

        private void fire(ServerLevel level, ServerPlayer player) {
            // start, end and look stay null until fire runs. The particle methods return early
            // until then, and breakBlocks assumes they are set.
            this.look = horizontalLook(player);
            this.start = player.m_20182_().m_82520_(0.0, 0.35, 0.0).m_82549_(look.m_82490_(1.6));
            this.end = start.m_82549_(look.m_82490_(RANGE));

            // If MoveClashSystem starts a clash, damage, block breaking, visuals and sounds here
            // are all skipped.
            if (MoveClashSystem.tryStart(
                    level,
                    player,
                    "Excalibur",
                    start,
                    look,
                    RANGE,
                    5.199999999999999,
                    210.0F,
                    0xFFE680
            )) {
                return;
            }

            DamageSource source = level.m_269111_().m_269104_(player, player);
            boolean allowPvp = level.m_7654_().m_129799_();
            Vec3 right = stableRight(look);
            // The box is padded wider than HALF_WIDTH so wide entities are gathered; the exact
            // beam test below then filters them.
            AABB area = new AABB(start, end).m_82377_(5.3, HEIGHT + 2.0, 5.3);

            for (LivingEntity target : level.m_6443_(LivingEntity.class, area, LivingEntity::m_6084_)) {
                if (!canDamageWielderTarget(player, target, allowPvp)) continue;
                Vec3 rel = target.m_146892_().m_82546_(start);
                double along = rel.m_82526_(look);
                double side = Math.abs(rel.m_82526_(right));
                double height = rel.f_82480_;
                // Targets are tested in beam-local coordinates from their eye position: distance
                // along the look, side offset, and height. Half-width and height are widened by
                // the target's own size.
                if (along < 0.0 || along > RANGE || side > HALF_WIDTH + target.m_20205_() || height < -1.5 || height > HEIGHT + target.m_20206_()) continue;

                target.m_6469_(source, boostDamage(34.0F));
                target.m_7292_(new MobEffectInstance(MobEffects.f_19619_, 80, 0, false, true, true));
                target.m_20256_(target.m_20184_().m_82549_(look.m_82490_(1.35)).m_82520_(0.0, 0.55, 0.0));
                target.f_19864_ = true;
            }

            breakBlocks(level, player);
            spawnVerticalSlash(level, HALF_WIDTH);
            spawnGroundWake(level, 1.0);

            level.m_5594_(null, BlockPos.m_274446_(start), SoundEvents.f_11739_, SoundSource.PLAYERS, 1.4F, 0.65F);
            level.m_5594_(null, BlockPos.m_274446_(end), SoundEvents.f_11913_, SoundSource.PLAYERS, 1.25F, 0.90F);
        }

        private void spawnChargeAura(ServerLevel level, ServerPlayer player, int pulse) {
            Vec3 center = player.m_20182_().m_82520_(0.0, 2.65, 0.0);
            level.m_8767_(EXCALIBUR_GOLD_DUST, center.f_82479_, center.f_82480_, center.f_82481_, 70, 0.32, 0.25, 0.32, 0.0);
            level.m_8767_(ParticleTypes.f_123810_, center.f_82479_, center.f_82480_, center.f_82481_, 26, 0.25, 0.25, 0.25, 0.025);

            for (int ring = 0; ring < 4; ring++) {
                double radius = 0.85 + ring * 0.42;
                double y = player.m_20186_() + 0.25 + ring * 0.48;
                // The step is 2, so only 14 of 28 evenly spaced slots are used per ring.
                for (int i = 0; i < 28; i += 2) {
                    double angle = Math.PI * 2.0 * i / 28.0 + ring * 0.35 + pulse * 0.20;
                    double x = player.m_20185_() + Math.cos(angle) * radius;
                    double z = player.m_20189_() + Math.sin(angle) * radius;
                    level.m_8767_(EXCALIBUR_LIGHT_DUST, x, y, z, 1, 0.0, 0.04, 0.0, 0.0);
                }
            }

            // The rising ring grows with each pulse. With charge pulses 0 to 5 it goes from 1.1 to
            // 2.2.
            double riseRadius = 1.1 + pulse * 0.22;
            for (int i = 0; i < 10; i++) {
                double angle = Math.PI * 2.0 * i / 10.0 + pulse * 0.42;
                double x = player.m_20185_() + Math.cos(angle) * riseRadius;
                double z = player.m_20189_() + Math.sin(angle) * riseRadius;
                level.m_8767_(EXCALIBUR_LIGHT_DUST, x, player.m_20186_() + 1.2, z, 5, 0.02, 0.85, 0.02, 0.0);
                level.m_8767_(ParticleTypes.f_123810_, x, player.m_20186_() + 1.8, z, 2, 0.02, 0.65, 0.02, 0.015);
            }
        }

        private void spawnVerticalSlash(ServerLevel level, double width) {
            if (start == null || end == null || look == null) return;
            Vec3 right = stableRight(look);
            int horizontalSteps = 54;
            int verticalSteps = 18;
            for (int s = 0; s <= horizontalSteps; s++) {
                double t = s / (double) horizontalSteps;
                Vec3 base = start.m_165921_(end, t);
                // The taper is 0.28 at both ends and 1.0 mid-beam, so the slash is widest at its
                // centre. breakBlocks uses the same taper.
                double taper = 0.28 + Math.sin(t * Math.PI) * 0.72;
                double localWidth = width * taper;
                for (int h = 0; h <= verticalSteps; h += 2) {
                    double y = HEIGHT * h / verticalSteps;
                    Vec3 point = base.m_82520_(0.0, y, 0.0);
                    level.m_8767_(EXCALIBUR_GOLD_DUST, point.f_82479_, point.f_82480_, point.f_82481_, 1, 0.03, 0.03, 0.03, 0.0);
                    if (h % 4 == 0) {
                        Vec3 left = point.m_82549_(right.m_82490_(-localWidth));
                        Vec3 rightPoint = point.m_82549_(right.m_82490_(localWidth));
                        level.m_8767_(EXCALIBUR_LIGHT_DUST, left.f_82479_, left.f_82480_, left.f_82481_, 1, 0.02, 0.02, 0.02, 0.0);
                        level.m_8767_(EXCALIBUR_LIGHT_DUST, rightPoint.f_82479_, rightPoint.f_82480_, rightPoint.f_82481_, 1, 0.02, 0.02, 0.02, 0.0);
                    }
                }
                if (s % 8 == 0) {
                    level.m_8767_(ParticleTypes.f_123747_, base.f_82479_, base.f_82480_ + HEIGHT * 0.5, base.f_82481_, 1, 0.0, 0.0, 0.0, 0.0);
                    level.m_8767_(ParticleTypes.f_123810_, base.f_82479_, base.f_82480_ + HEIGHT * 0.5, base.f_82481_, 6, localWidth * 0.45, 3.3, localWidth * 0.45, 0.02);
                }
            }
            level.m_8767_(ParticleTypes.f_123813_, end.f_82479_, end.f_82480_ + 1.2, end.f_82481_, 10, width, 1.2, width, 0.0);
        }

        private void spawnGroundWake(ServerLevel level, double fade) {
            if (start == null || end == null || look == null) return;
            Vec3 right = stableRight(look);
            int steps = 42;
            for (int s = 0; s <= steps; s++) {
                double t = s / (double) steps;
                Vec3 center = start.m_165921_(end, t).m_82520_(0.0, 0.12, 0.0);
                double w = HALF_WIDTH * fade * (0.35 + Math.sin(t * Math.PI) * 0.65);
                for (int side = -1; side <= 1; side += 2) {
                    Vec3 p = center.m_82549_(right.m_82490_(w * side));
                    level.m_8767_(EXCALIBUR_LIGHT_DUST, p.f_82479_, p.f_82480_, p.f_82481_, 1, 0.04, 0.02, 0.04, 0.0);
                    if (s % 8 == 0) {
                        level.m_8767_(ParticleTypes.f_123810_, p.f_82479_, p.f_82480_ + 0.35, p.f_82481_, 1, 0.03, 0.18, 0.03, 0.008);
                    }
                }
            }
        }

        private void breakBlocks(ServerLevel level, ServerPlayer player) {
            Vec3 right = stableRight(look);
            // One sample per block along the 46-block range. Max(1, along) guards the division
            // against a zero range.
            int along = (int) Math.ceil(RANGE);
            int tall = (int) Math.ceil(HEIGHT);
            for (int s = 0; s <= along; s++) {
                double t = s / (double) Math.max(1, along);
                double taper = 0.28 + Math.sin(t * Math.PI) * 0.72;
                // At least one block on each side is always swept, even where the taper is narrow
                // near the ends.
                int localWide = Math.max(1, (int) Math.ceil(HALF_WIDTH * taper));
                Vec3 base = start.m_82549_(look.m_82490_(s));
                for (int side = -localWide; side <= localWide; side++) {
                    for (int h = 0; h <= tall; h++) {
                        BlockPos pos = BlockPos.m_274446_(base.m_82549_(right.m_82490_(side)).m_82520_(0.0, h, 0.0));
                        // Only blocks the player may interact with are vaporized.
                        if (level.m_7966_(player, pos)) {
                            tryVaporizeBreakable(level, pos);
                        }
                    }
                }
            }
        }

        /**
         * The vertical component is dropped so the slash stays level. When looking straight up or
         * down, the horizontal part is near zero, so the direction comes from yaw alone.
         */
        private static Vec3 horizontalLook(ServerPlayer player) {
            Vec3 look = player.m_20252_(1.0F);
            Vec3 horizontal = new Vec3(look.f_82479_, 0.0, look.f_82481_);
            if (horizontal.m_82556_() < 0.00001) {
                return Vec3.m_82498_(0.0F, player.m_146908_()).m_82541_();
            }
            return horizontal.m_82541_();
        }
    }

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

    private static final class GetsugaProjectile {
        private final ResourceKey<Level> dimension;
        private final UUID ownerId;
        private Vec3 position;
        private final Vec3 velocity;
        private final GetsugaProfile profile;
        private final Set<UUID> hitEntities = new HashSet<>();
        private int age;
        private int delayTicks;
        private final double visualScale;
        private final double damageScale;
        private final double rollRadians;

        private GetsugaProjectile(ResourceKey<Level> dimension, UUID ownerId, Vec3 position, Vec3 direction, GetsugaProfile profile) {
            this(dimension, ownerId, position, direction, profile, 0, 1.0D, 1.0D);
        }

        private GetsugaProjectile(ResourceKey<Level> dimension, UUID ownerId, Vec3 position, Vec3 direction, GetsugaProfile profile, int delayTicks, double visualScale, double damageScale) {
            this(dimension, ownerId, position, direction, profile, delayTicks, visualScale, damageScale, 0.0D);
        }

        private GetsugaProjectile(ResourceKey<Level> dimension, UUID ownerId, Vec3 position, Vec3 direction, GetsugaProfile profile, int delayTicks, double visualScale, double damageScale, double rollRadians) {
            this.dimension = dimension;
            this.ownerId = ownerId;
            this.position = position;
            this.velocity = direction.m_82541_().m_82490_(profile.speed);
            this.profile = profile;
            this.delayTicks = delayTicks;
            this.visualScale = visualScale;
            this.damageScale = damageScale;
            this.rollRadians = rollRadians;
        }

        /**
         * Runs once per server tick. Returning true means this projectile is finished and should
         * be discarded; false keeps it for the next tick.
         */
        private boolean tick(MinecraftServer server) {
            ServerLevel level = server.m_129880_(dimension);
            // An unloaded or missing dimension ends the projectile instead of leaving it waiting.
            if (level == null) return true;

            Entity ownerEntity = level.m_8791_(ownerId);
            // The owner must still be a player in the same dimension; if they log out or change
            // dimension, the projectile ends silently with no impact.
            if (!(ownerEntity instanceof ServerPlayer owner)) return true;

            // Delayed projectiles hold still and only puff particles every second tick, so
            // staggered members of a burst appear one after another before moving.
            if (delayTicks > 0) {
                delayTicks--;
                if (delayTicks % 2 == 0) {
                    level.m_8767_(profile.primary, position.f_82479_, position.f_82480_, position.f_82481_, 8, scaledRadius() * 0.25D, scaledRadius() * 0.18D, scaledRadius() * 0.25D, 0.025D);
                }
                return false;
            }

            // The next position is computed first, because path carving, block checks and the
            // entity sweep all use it; position only advances after those checks pass.
            Vec3 next = position.m_82549_(velocity);
            carvePath(level, next, velocity.m_82541_());
            // A blocking hit ends the projectile with a full impact at the point it would have
            // reached, not at its last position.
            if (hitSolidBlock(level, owner, next)) {
                impact(level, owner, next, true);
                return true;
            }

            hitEntities(level, owner, next);
            spawnFlight(level, next);

            position = next;
            age++;
            // Reaching maxAge also triggers a block-style impact, so a projectile that hits
            // nothing still detonates at the end of its range.
            if (age >= profile.maxAge) {
                impact(level, owner, position, true);
                return true;
            }
            return false;
        }

        /**
         * Returns true only when flight must stop: an unloaded chunk, a protected block, or one
         * with negative hardness. Any other solid block is cleared around the hit point and flight
         * goes on.
         */
        private boolean hitSolidBlock(ServerLevel level, ServerPlayer owner, Vec3 next) {
            BlockPos pos = BlockPos.m_274446_(next);
            if (!level.m_46749_(pos)) return true;
            BlockState state = level.m_8055_(pos);
            // Air, leaves and blocks with an empty collision shape never block the projectile.
            boolean blocks = !state.m_60795_() && !state.m_204336_(BlockTags.f_13035_) && !state.m_60812_(level, pos).m_83281_();
            if (!blocks) return false;
            if (isProtectedBlock(state) || state.m_60800_(level, pos) < 0.0F) return true;

            // Clearing radius is 4 for profiles with an area impact, 2 for dark ones and 1
            // otherwise, raised to fit large blades. For example, a scaled radius of 5 gives
            // ceil(3.25) = 4.
            int radius = profile.impactRadius > 0.0D ? 4 : (profile.dark ? 2 : 1);
            radius = Math.max(radius, (int) Math.ceil(scaledRadius() * 0.65D));
            for (int x = -radius; x <= radius; x++) {
                for (int y = -radius; y <= radius; y++) {
                    for (int z = -radius; z <= radius; z++) {
                        // Scans a full cube of side 2r+1, so a radius of 4 tests 9×9×9 = 729
                        // positions.
                        tryVaporizeBreakable(level, pos.m_7918_(x, y, z));
                    }
                }
            }
            return false;
        }

        /**
         * Cuts a roughly circular disc across the direction of travel, tilted by the same roll as
         * the visible blade, so the tunnel matches the slash's shape.
         */
        private void carvePath(ServerLevel level, Vec3 center, Vec3 forward) {
            Vec3 right = stableRight(forward);
            Vec3 up = right.m_82537_(forward).m_82541_();
            Vec3 rolledRight = right.m_82490_(Math.cos(rollRadians)).m_82549_(up.m_82490_(Math.sin(rollRadians))).m_82541_();
            Vec3 rolledUp = up.m_82490_(Math.cos(rollRadians)).m_82546_(right.m_82490_(Math.sin(rollRadians))).m_82541_();
            // The disc radius is capped at 6 for area-impact profiles and 4 for the rest, and is
            // never below 2, which bounds the cost per tick.
            int radius = Math.max(2, (int) Math.ceil(Math.min(scaledRadius(), profile.impactRadius > 0.0D ? 6.0D : 4.0D)));
            for (int side = -radius; side <= radius; side++) {
                for (int height = -radius; height <= radius; height++) {
                    double dist = (double) (side * side + height * height) / (double) (radius * radius);
                    // The 1.05 threshold keeps the rim cells, which would otherwise drop out
                    // because of integer rounding.
                    if (dist > 1.05D) continue;
                    // A 0.9 step between samples is finer than one block, so neighbouring samples
                    // leave no gaps in the tunnel.
                    BlockPos pos = BlockPos.m_274446_(center.m_82549_(rolledRight.m_82490_(side * 0.9D)).m_82549_(rolledUp.m_82490_(height * 0.9D)));
                    tryVaporizeBreakable(level, pos);
                }
            }
        }

        private void hitEntities(ServerLevel level, ServerPlayer owner, Vec3 next) {
            boolean pvp = level.m_7654_().m_129799_();
            DamageSource source = level.m_269111_().m_269075_(owner);
            double radius = scaledRadius();
            // The search box covers the whole segment from the old to the new position, so fast
            // projectiles still catch targets they pass between ticks.
            AABB box = new AABB(position, next).m_82400_(radius + 0.8D);
            for (LivingEntity target : level.m_6443_(LivingEntity.class, box, LivingEntity::m_6084_)) {
                // Each target is damaged at most once per projectile, tracked by UUID, even though
                // it may stay inside the box for several ticks.
                if (!canDamageWielderTarget(owner, target, pvp) || hitEntities.contains(target.m_20148_())) continue;
                Vec3 center = target.m_20182_().m_82520_(0.0D, target.m_20206_() * 0.5D, 0.0D);
                double d = center.m_82546_(next).m_82553_();
                // The distance is measured from the target's mid-height to the new position, with
                // the target's width added, so larger mobs are easier to hit.
                if (d > radius + target.m_20205_()) continue;
                hitEntities.add(target.m_20148_());
                target.m_6469_(source, boostDamage((float) (profile.damage * damageScale)));
                // Knockback follows the projectile's travel direction, plus a small fixed lift.
                target.m_20256_(target.m_20184_().m_82549_(velocity.m_82541_().m_82490_(profile.knockback)).m_82520_(0.0D, 0.18D, 0.0D));
                target.f_19864_ = true;
                impact(level, owner, center, false);
            }
        }

        /**
         * Draws the crescent as several stacked layers of particle points. Layer scale shrinks by
         * 11% per step and layers are pushed backwards, which gives the blade depth.
         */
        private void spawnFlight(ServerLevel level, Vec3 next) {
            Vec3 forward = velocity.m_82541_();
            Vec3 right = stableRight(forward);
            Vec3 up = right.m_82537_(forward).m_82541_();
            Vec3 rolledRight = right.m_82490_(Math.cos(rollRadians)).m_82549_(up.m_82490_(Math.sin(rollRadians))).m_82541_();
            Vec3 rolledUp = up.m_82490_(Math.cos(rollRadians)).m_82546_(right.m_82490_(Math.sin(rollRadians))).m_82541_();
            double radius = scaledRadius();
            double wave = Math.sin(age * 0.30D) * 0.18D;
            double height = radius * (profile.impactRadius > 0.0D ? 8.4D : (profile.dark ? 7.4D : 6.6D));
            double width = radius * (profile.impactRadius > 0.0D ? 1.95D : (profile.dark ? 1.55D : 1.35D));
            int verticalPoints = profile.impactRadius > 0.0D ? 96 : (profile.dark ? 72 : 64);
            int layers = profile.impactRadius > 0.0D ? 5 : 4;
            for (int layer = 0; layer < layers; layer++) {
                double layerScale = 1.0D - layer * 0.11D;
                double layerForward = -layer * radius * 0.28D;
                double layerOffset = (layer - (layers - 1) * 0.5D) * width * 0.12D;
                for (int i = 0; i < verticalPoints; i++) {
                    // t runs from 0 to 1 along the blade. The sine bend peaks at both ends with
                    // opposite signs, curving the blade into an arc.
                    double t = i / (double) (verticalPoints - 1);
                    double vertical = (t - 0.5D) * height * layerScale;
                    double bend = Math.sin((t - 0.5D) * Math.PI) * width * 0.38D * layerScale;
                    double lean = ((t - 0.5D) * width * 0.52D);
                    double shimmer = Math.sin((age * 0.42D) + (i * 0.55D) + layer) * width * 0.08D;
                    Vec3 point = next.m_82549_(forward.m_82490_(layerForward)).m_82549_(rolledRight.m_82490_(bend + lean + layerOffset + shimmer)).m_82549_(rolledUp.m_82490_(vertical + wave));
                    vaporizeGetsugaParticleBlock(level, point, profile.dark || profile.impactRadius > 0.0D);
                    DustParticleOptions dustKind = ((i + age + layer) % 5 == 0) ? profile.accent : profile.primary;
                    level.m_8767_(dustKind, point.f_82479_, point.f_82480_, point.f_82481_, profile.impactRadius > 0.0D ? 3 : 2, 0.07D, 0.08D, 0.07D, 0.000D);
                    if ((i + age + layer) % 6 == 0) {
                        level.m_8767_(profile.dark ? ParticleTypes.f_123762_ : ParticleTypes.f_123796_, point.f_82479_, point.f_82480_, point.f_82481_, profile.impactRadius > 0.0D ? 2 : 1, 0.06D, 0.07D, 0.06D, 0.012D);
                    }
                    if ((i + age * 2 + layer) % 13 == 0) {
                        // The arc velocity's side sign follows the point's lateral offset; the
                        // 0.001 bias keeps the sign defined at the exact centre.
                        Vec3 arc = rolledRight.m_82490_(Math.copySign(0.12D + radius * 0.018D, bend + lean + 0.001D)).m_82549_(rolledUp.m_82490_((RANDOM.nextDouble() - 0.5D) * 0.08D)).m_82549_(forward.m_82490_(-0.04D));
                        // Count 0 makes the particle use the offset as a single directed velocity
                        // instead of a random spread.
                        level.m_8767_(((i + layer) % 2 == 0) ? profile.accent : profile.primary, point.f_82479_, point.f_82480_, point.f_82481_, 0, arc.f_82479_, arc.f_82480_, arc.f_82481_, 1.0D);
                    }
                    if ((i + age + layer) % 17 == 0) {
                        level.m_8767_(ParticleTypes.f_175830_, point.f_82479_, point.f_82480_, point.f_82481_, 1, 0.08D, 0.08D, 0.08D, 0.03D);
                    }
                }
            }

            // Widening ribbon of particles trailing behind the blade.
            Vec3 trail = next.m_82546_(forward.m_82490_(0.9D));
            // Six ribbon samples stretch back by 0.38 × radius each, and their widths grow from
            // 0.28 to 0.58 × radius.
            for (int depth = 1; depth <= 6; depth++) {
                Vec3 ribbon = next.m_82546_(forward.m_82490_(depth * radius * 0.38D));
                double ribbonWidth = radius * (0.22D + depth * 0.06D);
                vaporizeGetsugaParticleBlock(level, ribbon, profile.impactRadius > 0.0D);
                level.m_8767_(depth % 2 == 0 ? profile.accent : profile.primary, ribbon.f_82479_, ribbon.f_82480_, ribbon.f_82481_, profile.dark ? 12 : 8, ribbonWidth, ribbonWidth * 1.25D, ribbonWidth, 0.030D);
                if (depth % 2 == 1) {
                    level.m_8767_(profile.dark ? ParticleTypes.f_123755_ : ParticleTypes.f_123796_, ribbon.f_82479_, ribbon.f_82480_, ribbon.f_82481_, profile.dark ? 3 : 2, ribbonWidth * 0.55D, ribbonWidth * 0.75D, ribbonWidth * 0.55D, 0.018D);
                }
            }
            vaporizeGetsugaParticleBlock(level, trail, profile.dark || profile.impactRadius > 0.0D);
            level.m_8767_(profile.primary, trail.f_82479_, trail.f_82480_, trail.f_82481_, profile.dark ? 16 : 12, radius * 0.28D, radius * 0.45D, radius * 0.28D, 0.030D);
            if (profile.dark) {
                level.m_8767_(ParticleTypes.f_123762_, trail.f_82479_, trail.f_82480_, trail.f_82481_, profile.impactRadius > 0.0D ? 22 : 9, radius * 0.28D, radius * 0.42D, radius * 0.28D, 0.030D);
                if (profile.impactRadius > 0.0D && age % 2 == 0) {
                    level.m_8767_(ParticleTypes.f_123755_, trail.f_82479_, trail.f_82480_, trail.f_82481_, 8, radius * 0.26D, radius * 0.34D, radius * 0.26D, 0.025D);
                    level.m_8767_(ParticleTypes.f_123789_, trail.f_82479_, trail.f_82480_, trail.f_82481_, 9, radius * 0.22D, radius * 0.26D, radius * 0.22D, 0.045D);
                }
            }
            if (profile.moon && age % 3 == 0) {
                level.m_8767_(ParticleTypes.f_123810_, trail.f_82479_, trail.f_82480_, trail.f_82481_, 2, 0.15D, 0.15D, 0.15D, 0.01D);
            }
            if (profile.lightning && age % 4 == 0) {
                level.m_8767_(ParticleTypes.f_175830_, next.f_82479_, next.f_82480_, next.f_82481_, 5, radius * 0.30D, radius * 0.15D, radius * 0.30D, 0.05D);
            }
        }

        /**
         * block marks a terrain or range-end impact, which is heavier than an entity hit: 120
         * particles against 56.
         */
        private void impact(ServerLevel level, ServerPlayer owner, Vec3 pos, boolean block) {
            int count = block ? 120 : 56;
            double impactRadius = scaledRadius();
            level.m_8767_(profile.primary, pos.f_82479_, pos.f_82480_, pos.f_82481_, count, impactRadius * 0.45D, impactRadius * 0.25D, impactRadius * 0.45D, 0.10D);
            level.m_8767_(profile.accent, pos.f_82479_, pos.f_82480_, pos.f_82481_, count / 2, impactRadius * 0.35D, impactRadius * 0.20D, impactRadius * 0.35D, 0.08D);
            if (profile.dark) {
                level.m_8767_(ParticleTypes.f_123755_, pos.f_82479_, pos.f_82480_, pos.f_82481_, block ? 28 : 10, impactRadius * 0.35D, impactRadius * 0.25D, impactRadius * 0.35D, 0.04D);
            }
            // Explosions and the area impact are skipped for reduced-damage copies (damageScale
            // below 0.95), so only the main blade of a burst detonates. The explosion uses
            // ExplosionInteraction.NONE, so it never destroys blocks itself.
            if (profile.explosive && block && damageScale >= 0.95D) {
                level.m_254849_(owner, pos.f_82479_, pos.f_82480_, pos.f_82481_, profile.dark ? 3.2F : 2.2F, Level.ExplosionInteraction.NONE);
            }
            if (block && profile.impactRadius > 0.0D && damageScale >= 0.95D) {
                damageImpact(level, owner, pos);
                for (int ring = 0; ring < 4; ring++) {
                    double r = 2.0D + ring * 2.4D;
                    // Steps by 2 over 72 divisions, which gives 36 points per ring. The four rings
                    // have radii 2.0, 4.4, 6.8 and 9.2.
                    for (int i = 0; i < 72; i += 2) {
                        double a = i * Math.PI * 2.0D / 72.0D;
                        Vec3 c = pos.m_82520_(Math.cos(a) * r, 0.05D + ring * 0.08D, Math.sin(a) * r);
                        level.m_8767_(BLACK_DUST, c.f_82479_, c.f_82480_, c.f_82481_, 0, Math.cos(a) * 0.28D, 0.04D, Math.sin(a) * 0.28D, 1.0D);
                    }
                }
            }
            level.m_6263_(null, pos.f_82479_, pos.f_82480_, pos.f_82481_, profile.dark ? SoundEvents.f_11913_ : SoundEvents.f_12313_, SoundSource.PLAYERS, block ? 1.1F : 0.7F, profile.dark ? 0.55F : 1.15F);
        }

        private void damageImpact(ServerLevel level, ServerPlayer owner, Vec3 center) {
            DamageSource source = level.m_269111_().m_269104_(owner, owner);
            boolean pvp = level.m_7654_().m_129799_();
            // A box is used for the broad search, followed by an exact spherical distance check.
            AABB area = new AABB(center, center).m_82400_(profile.impactRadius);
            List<LivingEntity> targets = level.m_6443_(LivingEntity.class, area, LivingEntity::m_6084_);
            for (LivingEntity target : targets) {
                if (!canDamageWielderTarget(owner, target, pvp)) continue;
                Vec3 targetCenter = target.m_20182_().m_82520_(0.0D, target.m_20206_() * 0.5D, 0.0D);
                double distance = targetCenter.m_82554_(center);
                if (distance > profile.impactRadius) continue;
                // Damage scales from 100% at the centre down to 55% at the edge. Dividing by at
                // least 1 avoids blowing up for tiny radii.
                double falloff = 1.0D - (distance / Math.max(1.0D, profile.impactRadius));
                target.m_6469_(source, boostDamage(profile.impactDamage * (0.55D + falloff * 0.45D)));
                Vec3 away = target.m_20182_().m_82546_(center);
                // Targets at the exact centre get no push, since normalizing a zero vector has no
                // direction.
                if (away.m_82556_() > 0.001D) {
                    target.m_20256_(target.m_20184_().m_82549_(away.m_82541_().m_82490_(2.4D)).m_82520_(0.0D, 0.55D, 0.0D));
                    target.f_19864_ = true;
                }
            }
        }

        private double scaledRadius() {
            return profile.radius * visualScale;
        }
    }

    /**
     * A windup lasting CHARGE_TICKS (40) ticks that locks the player in place and then fires the
     * maximum-output burst. Death or leaving the dimension during the windup cancels it without
     * firing.
     */
    private static final class MaximumGetsugaCharge {
        private static final int CHARGE_TICKS = 40;
        private final ResourceKey<Level> dimension;
        private final UUID playerId;
        private int age;

        private MaximumGetsugaCharge(ResourceKey<Level> dimension, UUID playerId) {
            this.dimension = dimension;
            this.playerId = playerId;
        }

        private boolean tick(MinecraftServer server) {
            ServerLevel level = server.m_129880_(dimension);
            if (level == null) return true;
            Entity entity = level.m_8791_(playerId);
            if (!(entity instanceof ServerPlayer player) || !player.m_6084_()) return true;

            if (age < CHARGE_TICKS) {
                lockPlayerBrief(player, 4);
                // The effect lasts 8 ticks and is reapplied every tick, so it ends shortly after
                // the charge is cancelled.
                player.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 8, 9, false, false, false));
                spawnCharge(level, player);
                // Sounds play at tick 0 and again at tick 25, with the second one pitched lower.
                if (age == 0 || age == 25) level.m_5594_(null, player.m_20183_(), SoundEvents.f_12376_, SoundSource.PLAYERS, 1.35F, age == 0 ? 0.50F : 0.35F);
                age++;
                return false;
            }

            release(level, player);
            return true;
        }

        private void spawnCharge(ServerLevel level, ServerPlayer player) {
            Vec3 center = player.m_20182_().m_82520_(0.0D, 1.15D, 0.0D);
            Vec3 blade = player.m_146892_().m_82549_(player.m_20252_(1.0F).m_82541_().m_82490_(0.85D)).m_82520_(0.0D, 0.95D, 0.0D);
            // charge rises from 0 to 0.975 over the windup and drives the growth of every radius
            // in the effect.
            double charge = age / (double) CHARGE_TICKS;
            level.m_8767_(ParticleTypes.f_123762_, center.f_82479_, center.f_82480_, center.f_82481_, 18, 0.7D + charge, 1.2D + charge * 1.4D, 0.7D + charge, 0.04D);
            level.m_8767_(BLACK_DUST, blade.f_82479_, blade.f_82480_, blade.f_82481_, 14, 0.35D + charge * 0.45D, 0.35D + charge * 0.45D, 0.35D + charge * 0.45D, 0.04D);
            level.m_8767_(DARK_RED_DUST, blade.f_82479_, blade.f_82480_, blade.f_82481_, 10, 0.28D + charge * 0.40D, 0.28D + charge * 0.40D, 0.28D + charge * 0.40D, 0.06D);
            int points = 36;
            for (int i = 0; i < points; i++) {
                double a = i * Math.PI * 2.0D / points + age * 0.18D;
                double radius = 0.7D + charge * 1.8D;
                Vec3 p = blade.m_82520_(Math.cos(a) * radius, Math.sin(a * 1.7D) * (0.45D + charge * 0.60D), Math.sin(a) * radius);
                // Each ring particle moves toward the blade point, giving the look of energy being
                // drawn inwards.
                Vec3 pull = blade.m_82546_(p).m_82541_().m_82490_(0.12D + charge * 0.12D);
                level.m_8767_(i % 4 == 0 ? DARK_RED_DUST : BLACK_DUST, p.f_82479_, p.f_82480_, p.f_82481_, 0, pull.f_82479_, pull.f_82480_, pull.f_82481_, 1.0D);
            }
            if (age > 28) {
                level.m_8767_(ParticleTypes.f_175830_, blade.f_82479_, blade.f_82480_, blade.f_82481_, 8, 0.75D, 0.55D, 0.75D, 0.07D);
            }
        }

        private void release(ServerLevel level, ServerPlayer player) {
            // The burst starts 1.9 blocks in front of the eyes, so the player's own position is
            // not the first point carved or swept.
            Vec3 start = player.m_146892_().m_82549_(player.m_20252_(1.0F).m_82541_().m_82490_(1.9D));
            Vec3 direction = player.m_20252_(1.0F).m_82541_();
            queueGetsugaBurst(level, player, start, direction, GetsugaProfile.maximumOutput());
            drawVerticalGetsugaSlash(level, start, direction, 5.8D, true);
            level.m_8767_(ParticleTypes.f_235902_, start.f_82479_ + direction.f_82479_ * 2.0D, start.f_82480_ + direction.f_82480_ * 2.0D, start.f_82481_ + direction.f_82481_ * 2.0D, 1, direction.f_82479_, direction.f_82480_, direction.f_82481_, 0.0D);
            level.m_8767_(BLACK_DUST, start.f_82479_, start.f_82480_, start.f_82481_, 120, 2.0D, 1.4D, 2.0D, 0.15D);
            level.m_8767_(DARK_RED_DUST, start.f_82479_, start.f_82480_, start.f_82481_, 80, 1.6D, 1.1D, 1.6D, 0.12D);
            level.m_5594_(null, player.m_20183_(), SoundEvents.f_215771_, SoundSource.PLAYERS, 1.8F, 0.42F);
        }
    }

    private static final class GateProjectile {
        private final ResourceKey<Level> dimension;
        private final UUID ownerId;
        private Vec3 position;
        private final Vec3 velocity;
        private final int maxAge;
        private final float damage;
        private final double hitRadius;
        private final boolean explosive;
        private int age;

        private GateProjectile(ResourceKey<Level> dimension, UUID ownerId, Vec3 position,
                               Vec3 velocity, int maxAge, float damage, double hitRadius,
                               boolean explosive) {
            this.dimension = dimension;
            this.ownerId = ownerId;
            this.position = position;
            this.velocity = velocity;
            this.maxAge = maxAge;
            this.damage = damage;
            this.hitRadius = hitRadius;
            this.explosive = explosive;
        }

        /**
         * Returns true when the projectile should be dropped: its level is gone, its owner is not
         * a loaded player in that level, it hit something, or it has lived past maxAge ticks.
         */
        private boolean tick(MinecraftServer server) {
            ServerLevel level = server.m_129880_(dimension);
            if (level == null) return true;
            Entity ownerEntity = level.m_8791_(ownerId);
            if (!(ownerEntity instanceof Player owner)) return true;
            Vec3 next = position.m_82549_(velocity);
            // Blocks are checked before entities, so a projectile whose next step ends inside a
            // solid block impacts there even if an entity also overlaps the swept box.
            if (hitBlock(level, owner, next) || hitEntity(level, owner, next)) {
                impact(level, owner, next);
                return true;
            }
            spawnTrail(level, next);
            position = next;
            age++;
            // The age check comes after the move, so a projectile travels maxAge + 1 steps before
            // expiring without impact.
            return age > maxAge;
        }

        private boolean hitBlock(ServerLevel level, Player owner, Vec3 next) {
            BlockPos pos = BlockPos.m_274446_(next);
            // Unloaded chunks stop the projectile.
            if (!level.m_46749_(pos)) return true;
            BlockState state = level.m_8055_(pos);
            // Air, blocks in this tag and blocks with an empty collision shape let the projectile
            // pass through.
            if (state.m_60795_() || state.m_204336_(BlockTags.f_13035_) || state.m_60812_(level, pos).m_83281_()) {
                return false;
            }
            // A negative destroy speed marks an unbreakable block; such blocks and this specific
            // block stop the projectile without being broken, even when it is explosive.
            if (state.m_60800_(level, pos) < 0.0F || state.m_60713_(Blocks.f_50752_)) return true;
            if (explosive) {
                tryDestroyBreakable(level, pos, owner);
            }
            return true;
        }

        private boolean hitEntity(ServerLevel level, Player owner, Vec3 next) {
            // The box spans the whole segment from the current to the next position, grown by
            // hitRadius, so fast projectiles cannot skip over an entity between ticks.
            AABB box = new AABB(position, next).m_82400_(hitRadius);
            boolean pvp = level.m_7654_().m_129799_();
            DamageSource source = level.m_269111_().m_269075_(owner);
            for (LivingEntity living : level.m_6443_(LivingEntity.class, box,
                    e -> e.m_6084_())) {
                if (living == owner) continue;
                // Other players are only hit when the server has PvP enabled; the owner is never
                // hit.
                if (living instanceof Player && !pvp) continue;
                living.m_6469_(source, boostDamage(damage));
                // Knockback adds 0.9 blocks per tick along the flight direction plus a 0.15 upward
                // lift to the target's current motion.
                living.m_20256_(living.m_20184_().m_82549_(velocity.m_82541_().m_82490_(0.9)).m_82520_(0.0, 0.15, 0.0));
                // Marks the motion change so it is sent to clients.
                living.f_19864_ = true;
                return true;
            }
            return false;
        }

        private void spawnTrail(ServerLevel level, Vec3 next) {
            Vec3 direction = velocity.m_82541_();
            for (int i = 0; i < 4; i++) {
                // Four particles per tick at 1/4, 2/4, 3/4 and the end of the step, so the trail
                // has no gaps between positions.
                Vec3 pos = position.m_165921_(next, (i + 1) / 4.0);
                level.m_8767_(GATE_GOLD_DUST, pos.f_82479_, pos.f_82480_, pos.f_82481_, 1, 0.04, 0.04, 0.04, 0.0);
                level.m_8767_(ParticleTypes.f_123797_, pos.f_82479_, pos.f_82480_, pos.f_82481_, 1,
                        direction.f_82479_ * 0.08, direction.f_82480_ * 0.08, direction.f_82481_ * 0.08, 0.02);
            }
        }

        private void impact(ServerLevel level, Player owner, Vec3 next) {
            level.m_8767_(ParticleTypes.f_123808_, next.f_82479_, next.f_82480_, next.f_82481_, 18,
                    0.45, 0.45, 0.45, 0.08);
            level.m_8767_(GATE_GOLD_DUST, next.f_82479_, next.f_82480_, next.f_82481_, 18,
                    0.65, 0.65, 0.65, 0.08);
            level.m_6263_(null, next.f_82479_, next.f_82480_, next.f_82481_, SoundEvents.f_12313_,
                    SoundSource.PLAYERS, 0.8F, 0.8F + RANDOM.nextFloat() * 0.3F);
            if (explosive) {
                // Explosive projectiles also explode at the impact point;
                // ExplosionInteraction.NONE means the blast does not break blocks.
                level.m_254849_(owner, next.f_82479_, next.f_82480_, next.f_82481_, 1.6F,
                        Level.ExplosionInteraction.NONE);
            }
        }

    }

    /**
     * A charge lasting CHARGE_TICKS ticks that holds the player in place, then fires one beam
     * RANGE blocks long with RADIUS-sized visuals.
     */
    private static final class FinalGetsugaCharge {
        private static final int CHARGE_TICKS = 80;
        private static final double RANGE = 120.0;
        private static final double RADIUS = 10.0;
        private final ResourceKey<Level> dimension;
        private final UUID playerId;
        private int age;

        private FinalGetsugaCharge(ResourceKey<Level> dimension, UUID playerId) {
            this.dimension = dimension;
            this.playerId = playerId;
        }

        /**
         * Returns true when finished: the level or player is gone or dead (charge cancelled,
         * nothing fires), or the beam has fired on the tick after the charge completes.
         */
        private boolean tick(MinecraftServer server) {
            ServerLevel level = server.m_129880_(dimension);
            if (level == null) return true;
            Entity entity = level.m_8791_(playerId);
            if (!(entity instanceof ServerPlayer player) || !player.m_6084_()) return true;
            if (age < CHARGE_TICKS) {
                // Re-applied every charge tick, each time for 5 ticks, so the lock lasts through
                // the charge and ends shortly after firing.
                lockPlayerBrief(player, 5);
                spawnCharge(level, player);
                // The charge sound plays twice: at the start and again at tick 45, lower pitched.
                if (age == 0 || age == 45) {
                    level.m_5594_(null, player.m_20183_(), SoundEvents.f_12376_,
                            SoundSource.PLAYERS, 1.4F, age == 0 ? 0.45F : 0.35F);
                }
                age++;
                return false;
            }
            fire(level, player);
            return true;
        }

        private void spawnCharge(ServerLevel level, ServerPlayer player) {
            Vec3 center = player.m_20182_().m_82520_(0.0, 1.0, 0.0);
            Vec3 sword = player.m_146892_().m_82549_(player.m_20252_(1.0F).m_82541_().m_82490_(0.95)).m_82520_(0.0, 0.35, 0.0);
            // build rises from 0 to 79/80 over the charge; the ring particle count goes from 44 to
            // 44 + 57 = 101.
            double build = age / (double) CHARGE_TICKS;
            int count = 44 + (int) (build * 58.0);
            for (int i = 0; i < count; i++) {
                double angle = (i * Math.PI * 2.0 / count) + age * 0.08;
                double radius = 1.15 + build * 4.8 + (i % 4) * 0.15;
                Vec3 pos = center.m_82520_(Math.cos(angle) * radius,
                        Math.sin(age * 0.08 + i) * (1.0 + build * 1.8),
                        Math.sin(angle) * radius);
                Vec3 pull = center.m_82520_(0.0, 1.4, 0.0).m_82546_(pos).m_82541_().m_82490_(0.12 + build * 0.12);
                // With count 0 the offset values act as a velocity, so each dust particle drifts
                // toward a point 1.4 blocks above the center.
                level.m_8767_(BLACK_DUST, pos.f_82479_, pos.f_82480_, pos.f_82481_, 0, pull.f_82479_, pull.f_82480_, pull.f_82481_, 1.0);
                if (i % 5 == 0) {
                    level.m_8767_(ParticleTypes.f_123762_, pos.f_82479_, pos.f_82480_, pos.f_82481_, 1,
                            0.08, 0.08, 0.08, 0.02);
                }
            }
            level.m_8767_(ParticleTypes.f_123762_, center.f_82479_, center.f_82480_, center.f_82481_, 34,
                    1.0 + build * 1.9, 1.8 + build * 2.8, 1.0 + build * 1.9, 0.055);
            level.m_8767_(ParticleTypes.f_123755_, center.f_82479_, center.f_82480_ + 0.8,
                    center.f_82481_, 10, 0.8 + build * 1.5, 1.1 + build * 2.1,
                    0.8 + build * 1.5, 0.035);
            level.m_8767_(BLACK_DUST, sword.f_82479_, sword.f_82480_, sword.f_82481_, 28,
                    0.4 + build * 0.65, 0.55 + build * 0.9, 0.4 + build * 0.65, 0.06);
            level.m_8767_(ParticleTypes.f_123789_, sword.f_82479_, sword.f_82480_, sword.f_82481_, 10,
                    0.25 + build * 0.5, 0.35 + build * 0.65, 0.25 + build * 0.5, 0.05);

            // The extra dust and sword particles appear only for the last 34 charge ticks (ages 46
            // to 79).
            if (age > CHARGE_TICKS - 35) {
                level.m_8767_(BLACK_DUST, center.f_82479_, center.f_82480_, center.f_82481_, 62,
                        2.2, 1.8, 2.2, 0.10);
                level.m_8767_(ParticleTypes.f_175830_, sword.f_82479_, sword.f_82480_, sword.f_82481_, 10,
                        0.9, 0.7, 0.9, 0.07);
            }

        }

        private void fire(ServerLevel level, ServerPlayer player) {
            Vec3 eye = player.m_146892_();
            Vec3 forward = player.m_20252_(1.0F).m_82541_();
            // right and up form a frame perpendicular to forward, used to spread beam particles
            // and block vaporizing across the beam's cross-section.
            Vec3 right = stableRight(forward);
            Vec3 up = right.m_82537_(forward).m_82541_();
            Vec3 end = eye.m_82549_(forward.m_82490_(RANGE));
            // The player is both direct and indirect source of the damage.
            DamageSource source = level.m_269111_().m_269104_(player, player);
            boolean pvp = level.m_7654_().m_129799_();
            // One slice per block of range, 121 in all for RANGE 120, each spawning its own
            // particles.
            for (double distance = 0.0; distance <= RANGE; distance += 1.0) {
                Vec3 center = eye.m_82549_(forward.m_82490_(distance));
                spawnBeamSlice(level, center, right, up, distance);
                // Blocks are vaporized only at even distances; the 0.85-block grid spacing and the
                // radius of the cut keep neighbouring cuts overlapping.
                if ((int) distance % 2 == 0) {
                    vaporizeBeamBlocks(level, center, right, up);
                }
            }
            // The lingering smoke is handed to a separate list so it keeps rendering after this
            // charge is dropped.
            FINAL_GETSUGA_SMOKE_TRAILS.add(new FinalGetsugaSmokeTrail(
                    level.m_46472_(), eye, forward, right, up, RANGE, RADIUS));
            // Targets are gathered along the whole line within RADIUS + 1.8 blocks, so the hit
            // width is slightly wider than the visuals.
            for (LivingEntity target : collectLineTargets(level, player, eye, end, RADIUS + 1.8, pvp)) {
                target.m_6469_(source, boostDamage(420.0F));
                target.m_20256_(target.m_20184_().m_82549_(forward.m_82490_(3.0)).m_82520_(0.0, 0.65, 0.0));
                target.f_19864_ = true;
            }
            // End-point explosion of power 10 that, with ExplosionInteraction.NONE, breaks no
            // blocks.
            level.m_254849_(player, end.f_82479_, end.f_82480_, end.f_82481_, 10.0F, Level.ExplosionInteraction.NONE);
            level.m_8767_(ParticleTypes.f_123812_, end.f_82479_, end.f_82480_, end.f_82481_,
                    4, 0.0, 0.0, 0.0, 0.0);
            level.m_8767_(BLACK_DUST, end.f_82479_, end.f_82480_, end.f_82481_, 720,
                    11.0, 6.2, 11.0, 0.28);
            level.m_8767_(ParticleTypes.f_123755_, end.f_82479_, end.f_82480_, end.f_82481_, 260,
                    8.5, 4.8, 8.5, 0.20);
            level.m_8767_(ParticleTypes.f_123789_, end.f_82479_, end.f_82480_, end.f_82481_, 150,
                    6.0, 4.0, 6.0, 0.12);
            level.m_5594_(null, player.m_20183_(), SoundEvents.f_215771_,
                    SoundSource.PLAYERS, 2.0F, 0.35F);
            level.m_6263_(null, end.f_82479_, end.f_82480_, end.f_82481_, SoundEvents.f_11913_,
                    SoundSource.PLAYERS, 2.0F, 0.45F);
        }

        private void spawnBeamSlice(ServerLevel level, Vec3 center, Vec3 right, Vec3 up, double distance) {
            // pulse swings between 0.5 and 1.0 along the beam, making the cross-section widen and
            // narrow with distance.
            double pulse = 0.75 + Math.sin(distance * 0.16) * 0.25;
            level.m_8767_(BLACK_DUST, center.f_82479_, center.f_82480_, center.f_82481_, 58,
                    RADIUS * 0.72, RADIUS * 0.58, RADIUS * 0.72, 0.045);
            level.m_8767_(ParticleTypes.f_123762_, center.f_82479_, center.f_82480_, center.f_82481_, 16,
                    RADIUS * 0.48, RADIUS * 0.50, RADIUS * 0.48, 0.028);
            level.m_8767_(ParticleTypes.f_123755_, center.f_82479_, center.f_82480_, center.f_82481_, 4,
                    RADIUS * 0.42, RADIUS * 0.34, RADIUS * 0.42, 0.018);

            for (int column = -6; column <= 6; column++) {
                // 13 columns by 15 rows give 195 grid points per slice; at full pulse they span ±9
                // blocks sideways and ±9.1 blocks vertically.
                double side = column * RADIUS * 0.15 * pulse;
                for (int height = -7; height <= 7; height++) {
                    Vec3 pos = center.m_82549_(right.m_82490_(side)).m_82549_(up.m_82490_(height * RADIUS * 0.13));
                    level.m_8767_(BLACK_DUST, pos.f_82479_, pos.f_82480_, pos.f_82481_, 2,
                            0.16, 0.20, 0.16, 0.0);
                    if ((height + column + (int) distance) % 3 == 0) {
                        level.m_8767_(ParticleTypes.f_123762_, pos.f_82479_, pos.f_82480_, pos.f_82481_, 1,
                                0.10, 0.11, 0.10, 0.012);
                    }
                    if ((height * height + column * column + (int) distance) % 17 == 0) {
                        level.m_8767_(ParticleTypes.f_123789_, pos.f_82479_, pos.f_82480_, pos.f_82481_, 1,
                                0.06, 0.08, 0.06, 0.035);
                    }
                }
            }

            for (int i = 0; i < 30; i++) {
                double angle = (i * Math.PI * 2.0 / 30.0) + distance * 0.12;
                Vec3 pos = center.m_82549_(right.m_82490_(Math.cos(angle) * RADIUS * pulse))
                        .m_82549_(up.m_82490_(Math.sin(angle) * RADIUS * 0.75 * pulse));
                level.m_8767_(BLACK_DUST, pos.f_82479_, pos.f_82480_, pos.f_82481_, 0, 0.0, 0.02, 0.0, 1.0);
            }

            for (int i = 0; i < 16; i++) {
                double side = (RANDOM.nextDouble() - 0.5) * RADIUS * 2.25 * pulse;
                double height = (RANDOM.nextDouble() - 0.5) * RADIUS * 1.65 * pulse;
                Vec3 pos = center.m_82549_(right.m_82490_(side)).m_82549_(up.m_82490_(height));
                // When side is exactly zero, a random side is chosen so every particle still
                // drifts outward.
                double sideDirection = side == 0.0 ? (RANDOM.nextBoolean() ? 1.0 : -1.0) : Math.signum(side);
                Vec3 velocity = right.m_82490_(sideDirection * (0.08 + RANDOM.nextDouble() * 0.14))
                        .m_82549_(up.m_82490_((RANDOM.nextDouble() - 0.5) * 0.10));
                level.m_8767_(BLACK_DUST, pos.f_82479_, pos.f_82480_, pos.f_82481_, 0,
                        velocity.f_82479_, velocity.f_82480_, velocity.f_82481_, 1.0);
                if (i % 3 == 0) {
                    level.m_8767_(ParticleTypes.f_123762_, pos.f_82479_, pos.f_82480_, pos.f_82481_, 1,
                            0.08, 0.10, 0.08, 0.018);
                }
            }

            if ((int) distance % 4 == 0) {
                level.m_8767_(ParticleTypes.f_123755_, center.f_82479_, center.f_82480_, center.f_82481_, 14,
                        RADIUS * 0.55, RADIUS * 0.46, RADIUS * 0.55, 0.030);
                level.m_8767_(ParticleTypes.f_123789_, center.f_82479_, center.f_82480_, center.f_82481_, 12,
                        RADIUS * 0.44, RADIUS * 0.38, RADIUS * 0.44, 0.060);
            }
        }

        private void vaporizeBeamBlocks(ServerLevel level, Vec3 center, Vec3 right, Vec3 up) {
            int radius = 6;
            for (int side = -radius; side <= radius; side++) {
                for (int height = -5; height <= 5; height++) {
                    // Keeps the cut roughly circular: with side up to 6 and height up to 5, points
                    // with side² + height² above 42 (for example 6² + 3² = 45) are skipped.
                    if (side * side + height * height > 42) continue;
                    BlockPos pos = BlockPos.m_274446_(center.m_82549_(right.m_82490_(side * 0.85))
                            .m_82549_(up.m_82490_(height * 0.85)));
                    tryVaporizeBreakable(level, pos);
                }
            }
        }
    }

    /**
     * Lingering smoke along a fired beam, kept for DURATION ticks, with particle count and spread
     * shrinking as it fades.
     */
    private static final class FinalGetsugaSmokeTrail {
        private static final int DURATION = 100;
        private final ResourceKey<Level> dimension;
        private final Vec3 origin;
        private final Vec3 forward;
        private final Vec3 right;
        private final Vec3 up;
        private final double range;
        private final double radius;
        private int age;

        private FinalGetsugaSmokeTrail(ResourceKey<Level> dimension, Vec3 origin, Vec3 forward, Vec3 right,
                                       Vec3 up, double range, double radius) {
            this.dimension = dimension;
            this.origin = origin;
            this.forward = forward;
            this.right = right;
            this.up = up;
            this.range = range;
            this.radius = radius;
        }

        private boolean tick(MinecraftServer server) {
            ServerLevel level = server.m_129880_(dimension);
            if (level == null) return true;
            // fade goes from 1.0 down to 0.0 at age 100; the count falls from 138 to 78 and the
            // spread narrows to nothing, leaving smoke only on the beam's axis.
            double fade = 1.0 - age / (double) DURATION;
            int count = 78 + (int) (60.0 * fade);
            for (int i = 0; i < count; i++) {
                double distance = RANDOM.nextDouble() * range;
                double side = (RANDOM.nextDouble() - 0.5) * radius * 1.75 * fade;
                double height = (RANDOM.nextDouble() - 0.5) * radius * 1.45 * fade;
                Vec3 pos = origin.m_82549_(forward.m_82490_(distance))
                        .m_82549_(right.m_82490_(side)).m_82549_(up.m_82490_(height));
                if ((i + age) % 3 == 0) {
                    level.m_8767_(BLACK_DUST, pos.f_82479_, pos.f_82480_, pos.f_82481_, 1,
                            0.15, 0.16, 0.15, 0.0);
                } else {
                    level.m_8767_(ParticleTypes.f_123762_, pos.f_82479_, pos.f_82480_, pos.f_82481_, 1,
                            0.14, 0.16, 0.14, 0.018);
                }
                if (i % 10 == 0) {
                    level.m_8767_(ParticleTypes.f_123755_, pos.f_82479_, pos.f_82480_, pos.f_82481_,
                            1, 0.16, 0.18, 0.16, 0.012);
                } else if (i % 14 == 0) {
                    level.m_8767_(ParticleTypes.f_123789_, pos.f_82479_, pos.f_82480_, pos.f_82481_,
                            1, 0.08, 0.09, 0.08, 0.025);
                }
            }
            age++;
            // Returns true after DURATION + 1 ticks, when the trail should be removed.
            return age > DURATION;
        }
    }

    private static final class EnumaCharge {
        private static final int CHARGE_TICKS = 60;
        private static final double BEAM_DISTANCE = 80.0D;
        private static final double BEAM_RADIUS = 4.2D;
        private final ResourceKey<Level> dimension;
        private final UUID playerId;
        private int age;

        private EnumaCharge(ResourceKey<Level> dimension, UUID playerId) {
            this.dimension = dimension;
            this.playerId = playerId;
        }

        /**
         * Returns true once this charge is over, whether its dimension or player can no longer be
         * found, the player fails the check, or the beam has fired. Returns false while it should
         * tick again. Firing happens on the tick where age first equals CHARGE_TICKS, so there are
         * 60 charge ticks (ages 0 to 59) before it.
         */
        private boolean tick(MinecraftServer server) {
            ServerLevel level = server.m_129880_(this.dimension);

            if (level == null) {
                return true;
            }

            Entity entity = level.m_8791_(this.playerId);

            // A missing player, a player of another type, or one failing this check drops the
            // charge without firing.
            if (!(entity instanceof ServerPlayer player) || !player.m_6084_()) {
                return true;
            }

            if (this.age < CHARGE_TICKS) {
                lockPlayer(player);
                spawnChargeParticles(level, player, this.age);

                // With CHARGE_TICKS at 60 this only plays at ages 0 and 40. Pitch rises with age:
                // 0.45 at age 0, about 0.60 at age 40.
                if (this.age % 40 == 0) {
                    level.m_5594_(
                            null,
                            player.m_20183_(),
                            SoundEvents.f_12376_,
                            SoundSource.PLAYERS,
                            1.2F,
                            0.45F + this.age / 260.0F
                    );
                }

                // Age only advances on charging ticks, so the fire branch runs exactly once.
                ++this.age;
                return false;
            }

            fire(level, player);
            return true;
        }

        /**
         * Runs every charging tick. The 8-tick effects are renewed before they run out, and
         * movement is zeroed each tick. The flag set after the motion change makes the new motion
         * get sent out.
         */
        private static void lockPlayer(ServerPlayer player) {
            player.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 8, 8, false, false, false));
            player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 8, 4, false, false, false));
            player.m_20256_(Vec3.f_82478_);
            player.f_19864_ = true;
        }

        private static void spawnChargeParticles(ServerLevel level, ServerPlayer player, int age) {
            Vec3 center = player.m_20182_().m_82520_(0.0D, 1.1D, 0.0D);
            // Growth runs from 0.35 at age 0 to about 1.33 at age 59. Ring radius, wave height and
            // inward speed all scale with it.
            double growth = 0.35D + age / (double) CHARGE_TICKS;
            // The ring gains a point every 7 ticks: 18 points at age 0, 26 at age 59.
            int points = 18 + age / 7;

            for (int i = 0; i < points; ++i) {
                double angle = age * 0.18D + (Math.PI * 2.0D * i / points);
                double radius = 1.0D + growth * 1.7D + (i % 5) * 0.10D;
                double height = center.f_82480_ + Math.sin(angle * 1.8D) * (0.55D + growth);
                Vec3 point = new Vec3(
                        center.f_82479_ + Math.cos(angle) * radius,
                        height,
                        center.f_82481_ + Math.sin(angle) * radius
                );
                // Each point moves toward the center, so the ring looks like it is drawn in.
                Vec3 velocity = center.m_82546_(point).m_82541_().m_82490_(0.18D + growth * 0.06D);

                // With a count of 0, the three offsets act as the particle's direction and the
                // last value as its speed, so each dust moves along this velocity instead of being
                // scattered.
                level.m_8767_(
                        i % 4 == 0 ? DARK_RED_DUST : RED_DUST,
                        point.f_82479_,
                        point.f_82480_,
                        point.f_82481_,
                        0,
                        velocity.f_82479_,
                        velocity.f_82480_,
                        velocity.f_82481_,
                        1.0D
                );
            }

            level.m_8767_(
                    ParticleTypes.f_123756_,
                    center.f_82479_,
                    center.f_82480_,
                    center.f_82481_,
                    Math.max(1, age / 35),
                    0.45D,
                    0.7D,
                    0.45D,
                    0.02D
            );
        }

        private static void fire(ServerLevel level, ServerPlayer player) {
            Vec3 start = player.m_146892_();
            Vec3 direction = player.m_20252_(1.0F).m_82541_();

            // A true result from the clash system takes over this attack. Nothing below runs then:
            // no blocks are removed, no lingering beam starts, and there is no end explosion.
            if (MoveClashSystem.tryStart(level, player, "Enuma Elish", start, direction, BEAM_DISTANCE, 6.2D, 780.0F, 0xCC1A1A)) return;
            // Right and up form a frame across the beam, used to sweep its cross-section.
            Vec3 right = direction.m_82537_(new Vec3(0.0D, 1.0D, 0.0D)).m_82541_();

            // When looking straight up or down, the cross product with vertical is near zero and
            // can't be normalized. Any horizontal axis will do in that case.
            if (right.m_82556_() < 0.001D) {
                right = new Vec3(1.0D, 0.0D, 0.0D);
            }

            Vec3 up = right.m_82537_(direction).m_82541_();
            Vec3 end = start.m_82549_(direction.m_82490_(BEAM_DISTANCE));
            destroyBeamBlocks(level, player, start, direction, right, up);
            // The lingering beam keeps only the dimension and player id. It aims from wherever the
            // player is looking on each of its own ticks, not from this shot's direction.
            ENUMA_BEAMS.add(new EnumaBeam(level.m_46472_(), player.m_20148_()));

            level.m_5594_(
                    null,
                    player.m_20183_(),
                    SoundEvents.f_215771_,
                    SoundSource.PLAYERS,
                    3.0F,
                    0.55F
            );
            level.m_8767_(
                    ParticleTypes.f_123747_,
                    start.f_82479_ + direction.f_82479_ * 5.0D,
                    start.f_82480_ + direction.f_82480_ * 5.0D,
                    start.f_82481_ + direction.f_82481_ * 5.0D,
                    2,
                    0.0D,
                    0.0D,
                    0.0D,
                    0.0D
            );
            // The end point is fixed at BEAM_DISTANCE along the look direction, whatever lies in
            // between. Blocks cleared just above do not stop it.
            explodeEnd(level, player, end, level.m_269111_().m_269075_(player));
        }

        /**
         * Sweeps the beam cross-section in 1-block steps from 1 to BEAM_DISTANCE along the
         * direction, trying every lattice point within BEAM_RADIUS in the right/up plane.
         */
        private static void destroyBeamBlocks(
                ServerLevel level,
                ServerPlayer player,
                Vec3 start,
                Vec3 direction,
                Vec3 right,
                Vec3 up
        ) {
            int removed = 0;

            for (double distance = 1.0D; distance <= BEAM_DISTANCE; distance += 1.0D) {
                Vec3 center = start.m_82549_(direction.m_82490_(distance));
                // ceil(4.2) = 5, so offsets run from -5 to 5. The circle test below trims the
                // corners.
                int radius = (int) Math.ceil(BEAM_RADIUS);

                for (int side = -radius; side <= radius; ++side) {
                    for (int vertical = -radius; vertical <= radius; ++vertical) {
                        // Only points inside the circular cross-section of the beam.
                        if (side * side + vertical * vertical > 17.64D) {
                            continue;
                        }

                        Vec3 point = center.m_82549_(right.m_82490_(side)).m_82549_(up.m_82490_(vertical));
                        BlockPos pos = BlockPos.m_274446_(point);

                        if (tryVaporizeBreakable(level, pos)) {
                            ++removed;
                        }
                    }
                }

                // The cap is only checked after a whole slice, so the total can pass 3500 by up to
                // one slice's worth of blocks. Neighbouring slices can map to the same block, and
                // only successful removals are counted.
                if (removed > 3500) {
                    return;
                }
            }
        }

        private static void damageBeamEntities(
                ServerLevel level,
                ServerPlayer player,
                Vec3 start,
                Vec3 direction,
                Vec3 right,
                Vec3 up,
                DamageSource source
        ) {
            AABB area = new AABB(start, start.m_82549_(direction.m_82490_(BEAM_DISTANCE)))
                    .m_82400_(7.2D);

            boolean pvpEnabled = level.m_7654_().m_129799_();

            for (LivingEntity target : level.m_6443_(
                    LivingEntity.class,
                    area,
                    LivingEntity::m_6084_
            )) {
                if (target == player) {
                    continue;
                }

                if (target instanceof Player && !pvpEnabled) {
                    continue;
                }

                // Measured from the target's mid-height, so tall and short mobs are both judged at
                // their center.
                Vec3 toTarget = target.m_20182_().m_82520_(0.0D, target.m_20206_() * 0.5D, 0.0D)
                        .m_82546_(start);
                double along = toTarget.m_82526_(direction);
                double sideways = Math.abs(toTarget.m_82526_(right));
                double vertical = Math.abs(toTarget.m_82526_(up));
                double distanceFromBeamCenter = Math.sqrt(sideways * sideways + vertical * vertical);

                if (along < 0.0D || along > BEAM_DISTANCE) {
                    continue;
                }

                // Adding the target's width lets a hitbox that grazes the beam edge still count,
                // even when its center lies outside.
                if (distanceFromBeamCenter > BEAM_RADIUS + target.m_20205_()) {
                    continue;
                }

                target.m_6469_(source, boostDamage(999.0F));
                target.m_20256_(direction.m_82490_(2.40D).m_82520_(0.0D, 0.35D, 0.0D));
                target.f_19864_ = true;
            }
        }

        private static void spawnBeam(ServerLevel level, Vec3 start, Vec3 direction) {
            for (double distance = 0.0D; distance <= BEAM_DISTANCE; distance += 2.0D) {
                Vec3 point = start.m_82549_(direction.m_82490_(distance));

                level.m_8767_(
                        RED_DUST,
                        point.f_82479_,
                        point.f_82480_,
                        point.f_82481_,
                        14,
                        2.10D,
                        2.10D,
                        2.10D,
                        0.03D
                );
                level.m_8767_(
                        DARK_RED_DUST,
                        point.f_82479_,
                        point.f_82480_,
                        point.f_82481_,
                        8,
                        1.30D,
                        1.30D,
                        1.30D,
                        0.02D
                );

                if (((int) distance % 8) == 0) {
                    level.m_8767_(
                            ParticleTypes.f_123744_,
                            point.f_82479_,
                            point.f_82480_,
                            point.f_82481_,
                            4,
                            1.5D,
                            1.5D,
                            1.5D,
                            0.05D
                    );
                }
            }
        }

        /**
         * Damages every living entity in a 22-block box around the end point, then makes an
         * explosion there. The wielder is always skipped, and players are skipped when PvP is off.
         */
        private static void explodeEnd(
                ServerLevel level,
                ServerPlayer player,
                Vec3 end,
                DamageSource source
        ) {
            AABB area = new AABB(end, end).m_82400_(11.0D);
            boolean pvpEnabled = level.m_7654_().m_129799_();

            for (LivingEntity target : level.m_6443_(
                    LivingEntity.class,
                    area,
                    LivingEntity::m_6084_
            )) {
                if (target == player) {
                    continue;
                }

                if (target instanceof Player && !pvpEnabled) {
                    continue;
                }

                target.m_6469_(source, boostDamage(999.0F));
            }

            level.m_254849_(
                    player,
                    end.f_82479_,
                    end.f_82480_,
                    end.f_82481_,
                    8.0F,
                    terrainExplosion(level, Level.ExplosionInteraction.MOB)
            );
            level.m_8767_(
                    ParticleTypes.f_123812_,
                    end.f_82479_,
                    end.f_82480_,
                    end.f_82481_,
                    2,
                    0.0D,
                    0.0D,
                    0.0D,
                    0.0D
            );
            level.m_8767_(
                    RED_DUST,
                    end.f_82479_,
                    end.f_82480_,
                    end.f_82481_,
                    220,
                    7.0D,
                    4.0D,
                    7.0D,
                    0.16D
            );
            level.m_6263_(
                    null,
                    end.f_82479_,
                    end.f_82480_,
                    end.f_82481_,
                    SoundEvents.f_11913_,
                    SoundSource.PLAYERS,
                    4.0F,
                    0.65F
            );
        }
    }

    /**
     * A beam that lasts after firing. It follows the player's current aim each tick for LIFETIME
     * ticks, widening as it goes, and repeats damage and block removal at fixed intervals.
     */
    private static final class EnumaBeam {
        private static final int LIFETIME = 160;
        private static final double BEAM_DISTANCE = 80.0D;
        private static final double START_RADIUS = 2.4D;
        private static final double END_RADIUS = 8.0D;
        private final ResourceKey<Level> dimension;
        private final UUID playerId;
        private int age;

        private EnumaBeam(ResourceKey<Level> dimension, UUID playerId) {
            this.dimension = dimension;
            this.playerId = playerId;
        }

        private boolean tick(MinecraftServer server) {
            ServerLevel level = server.m_129880_(this.dimension);

            if (level == null) {
                return true;
            }

            Entity entity = level.m_8791_(this.playerId);

            // Unlike the charge, this only needs the entity to still be a ServerPlayer. There is
            // no second check here.
            if (!(entity instanceof ServerPlayer player)) {
                return true;
            }

            Vec3 start = player.m_146892_();
            Vec3 direction = player.m_20252_(1.0F).m_82541_();
            Vec3 right = stableRight(direction);
            Vec3 up = right.m_82537_(direction).m_82541_();
            double visualRadius = currentRadius();
            DamageSource source = level.m_269111_().m_269075_(player);

            spawnPersistentBeam(level, start, direction, right, up, visualRadius);

            // At age 0 and every 8 ticks after: 20 hits over a 160-tick lifetime.
            if (this.age % 8 == 0) {
                damageTrackedBeamEntities(level, player, start, direction, right, up, visualRadius, source);
            }

            // At ages 0, 20 and so on up to 140: 8 sweeps of block removal. Each sweep has its own
            // 3500-block cap.
            if (this.age % 20 == 0) {
                EnumaCharge.destroyBeamBlocks(level, player, start, direction, right, up);
            }

            if (this.age % 20 == 0) {
                Vec3 end = start.m_82549_(direction.m_82490_(BEAM_DISTANCE));
                level.m_8767_(
                        ParticleTypes.f_123813_,
                        end.f_82479_,
                        end.f_82480_,
                        end.f_82481_,
                        6,
                        4.0D,
                        2.0D,
                        4.0D,
                        0.08D
                );
                level.m_6263_(
                        null,
                        end.f_82479_,
                        end.f_82480_,
                        end.f_82481_,
                        SoundEvents.f_11913_,
                        SoundSource.PLAYERS,
                        1.1F,
                        0.65F
                );
            }

            ++this.age;
            // Age is raised before the check, so the last tick runs at age 159 and the beam ends
            // there.
            return this.age >= LIFETIME;
        }

        /**
         * Grows in a straight line from 2.4 to 8.0 over the lifetime. At age 80 it is 2.4 + 5.6 ×
         * 0.5 = 5.2. The min holds it at END_RADIUS if age ever passes LIFETIME.
         */
        private double currentRadius() {
            double progress = Math.min(1.0D, this.age / (double) LIFETIME);
            return START_RADIUS + (END_RADIUS - START_RADIUS) * progress;
        }

        private void spawnPersistentBeam(
                ServerLevel level,
                Vec3 start,
                Vec3 direction,
                Vec3 right,
                Vec3 up,
                double radius
        ) {
            // Ring drift speed swings between 0.40 and 0.90 as age advances.
            double moving = 0.65D + Math.sin(this.age * 0.35D) * 0.25D;

            // Steps of 1.25 give 65 slices from 0 to 80.
            for (double distance = 0.0D; distance <= BEAM_DISTANCE; distance += 1.25D) {
                Vec3 center = start.m_82549_(direction.m_82490_(distance));
                double angle = this.age * 0.45D + distance * 0.30D;
                // ringA and ringB sit half a turn apart at 0.6 × radius. The angle rises with both
                // age and distance, so the pair winds along the beam and spins over time.
                Vec3 ringA = center
                        .m_82549_(right.m_82490_(Math.cos(angle) * radius * 0.60D))
                        .m_82549_(up.m_82490_(Math.sin(angle) * radius * 0.60D));
                Vec3 ringB = center
                        .m_82549_(right.m_82490_(Math.cos(angle + Math.PI) * radius * 0.60D))
                        .m_82549_(up.m_82490_(Math.sin(angle + Math.PI) * radius * 0.60D));

                level.m_8767_(
                        RED_DUST,
                        center.f_82479_,
                        center.f_82480_,
                        center.f_82481_,
                        7,
                        radius * 0.32D,
                        radius * 0.32D,
                        radius * 0.32D,
                        0.02D
                );
                level.m_8767_(
                        DARK_RED_DUST,
                        center.f_82479_,
                        center.f_82480_,
                        center.f_82481_,
                        4,
                        radius * 0.20D,
                        radius * 0.20D,
                        radius * 0.20D,
                        0.01D
                );
                level.m_8767_(
                        RED_DUST,
                        ringA.f_82479_,
                        ringA.f_82480_,
                        ringA.f_82481_,
                        0,
                        direction.f_82479_ * moving,
                        direction.f_82480_ * moving,
                        direction.f_82481_ * moving,
                        1.0D
                );
                level.m_8767_(
                        DARK_RED_DUST,
                        ringB.f_82479_,
                        ringB.f_82480_,
                        ringB.f_82481_,
                        0,
                        direction.f_82479_ * moving,
                        direction.f_82480_ * moving,
                        direction.f_82481_ * moving,
                        1.0D
                );

                // Truncating the fractional distance sum picks an uneven, shifting set of slices
                // for the extra particles.
                if (((int) (distance + this.age) % 9) == 0) {
                    level.m_8767_(
                            ParticleTypes.f_123744_,
                            center.f_82479_,
                            center.f_82480_,
                            center.f_82481_,
                            4,
                            radius * 0.4D,
                            radius * 0.4D,
                            radius * 0.4D,
                            0.03D
                    );
                    level.m_8767_(
                            ParticleTypes.f_123756_,
                            center.f_82479_,
                            center.f_82480_,
                            center.f_82481_,
                            1,
                            radius * 0.22D,
                            radius * 0.22D,
                            radius * 0.22D,
                            0.01D
                    );
                    level.m_8767_(
                            ParticleTypes.f_123810_,
                            center.f_82479_,
                            center.f_82480_,
                            center.f_82481_,
                            2,
                            radius * 0.28D,
                            radius * 0.28D,
                            radius * 0.28D,
                            0.03D
                    );
                }
            }
        }

        private static void damageTrackedBeamEntities(
                ServerLevel level,
                ServerPlayer player,
                Vec3 start,
                Vec3 direction,
                Vec3 right,
                Vec3 up,
                double radius,
                DamageSource source
        ) {
            // The box is only a coarse prefilter. Each target is then tested exactly against the
            // beam's current radius.
            AABB area = new AABB(start, start.m_82549_(direction.m_82490_(BEAM_DISTANCE)))
                    .m_82400_(radius + 3.0D);

            boolean pvpEnabled = level.m_7654_().m_129799_();

            for (LivingEntity target : level.m_6443_(
                    LivingEntity.class,
                    area,
                    LivingEntity::m_6084_
            )) {
                if (target == player) {
                    continue;
                }

                if (target instanceof Player && !pvpEnabled) {
                    continue;
                }

                Vec3 toTarget = target.m_20182_().m_82520_(0.0D, target.m_20206_() * 0.5D, 0.0D)
                        .m_82546_(start);
                double along = toTarget.m_82526_(direction);
                double sideways = Math.abs(toTarget.m_82526_(right));
                double vertical = Math.abs(toTarget.m_82526_(up));
                double distanceFromBeamCenter = Math.sqrt(sideways * sideways + vertical * vertical);

                if (along < 0.0D || along > BEAM_DISTANCE) {
                    continue;
                }

                // Same test as the firing beam, but using the widening radius passed in.
                if (distanceFromBeamCenter > radius + target.m_20205_()) {
                    continue;
                }

                target.m_6469_(source, boostDamage(999.0F));
                // Replaces the target's motion rather than adding to it, throwing it along the
                // beam and slightly upward.
                target.m_20256_(direction.m_82490_(2.40D).m_82520_(0.0D, 0.35D, 0.0D));
                target.f_19864_ = true;
            }
        }
    }

    /**
     * A fixed point that pulls and hurts targets for LIFETIME ticks, then detonates once. The
     * wielder must stay findable as a Player, or the rift ends early with no detonation.
     */
    private static final class VoidRift {
        private static final int LIFETIME = 140;
        private static final double RADIUS = 8.5D;
        private final ResourceKey<Level> dimension;
        private final UUID wielderId;
        private final Vec3 center;
        private int age;

        private VoidRift(ResourceKey<Level> dimension, UUID wielderId, Vec3 center) {
            this.dimension = dimension;
            this.wielderId = wielderId;
            this.center = center;
        }

        private boolean tick(MinecraftServer server) {
            ServerLevel level = server.m_129880_(this.dimension);

            if (level == null) {
                return true;
            }

            Entity ownerEntity = level.m_8791_(this.wielderId);

            if (!(ownerEntity instanceof Player wielder)) {
                return true;
            }

            // Pull and damage run at ages 0 to 139. The detonation happens on the tick after, when
            // age equals LIFETIME.
            if (this.age < LIFETIME) {
                pullAndDamage(level, wielder);
                spawnRift(level);

                if (this.age % 30 == 0) {
                    level.m_6263_(
                            null,
                            this.center.f_82479_,
                            this.center.f_82480_,
                            this.center.f_82481_,
                            SoundEvents.f_215740_,
                            SoundSource.PLAYERS,
                            0.9F,
                            0.45F + this.age * 0.004F
                    );
                }

                ++this.age;
                return false;
            }

            detonate(level, wielder);
            return true;
        }

        private void pullAndDamage(ServerLevel level, Player wielder) {
            DamageSource source = level.m_269111_().m_269075_(wielder);
            boolean pvpEnabled = level.m_7654_().m_129799_();

            for (LivingEntity target : level.m_6443_(
                    LivingEntity.class,
                    new AABB(this.center, this.center).m_82400_(RADIUS),
                    LivingEntity::m_6084_
            )) {
                if (!canDamageWielderTarget(wielder, target, pvpEnabled)) {
                    continue;
                }

                Vec3 targetCenter = target.m_20182_().m_82520_(0.0D, target.m_20206_() * 0.5D, 0.0D);
                Vec3 toCenter = this.center.m_82546_(targetCenter);
                double distance = toCenter.m_82553_();

                // Targets almost on the center are skipped so that a near-zero vector is never
                // normalized. Targets whose center is in the box but past RADIUS are skipped too.
                if (distance <= 0.20D || distance > RADIUS) {
                    continue;
                }

                // The pull grows toward the center: 0.16 at the edge, 0.38 at the center. It is
                // added to existing motion every tick.
                double pull = 0.16D + (1.0D - distance / RADIUS) * 0.22D;
                target.m_20256_(target.m_20184_().m_82549_(toCenter.m_82541_().m_82490_(pull)));
                target.f_19864_ = true;

                // Damage and slowness only come every 10 ticks, at ages 0, 10 and so on up to 130.
                // That makes 14 hits.
                if (this.age % 10 == 0) {
                    target.m_6469_(source, boostDamage(6.0F));
                    target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 35, 1, false, true, true));
                }
            }
        }

        private void spawnRift(ServerLevel level) {
            // Fixed world axes, so the ring always stands in the X-Y plane, whichever way the
            // wielder faces.
            Vec3 right = new Vec3(1.0D, 0.0D, 0.0D);
            Vec3 up = new Vec3(0.0D, 1.0D, 0.0D);

            for (int i = 0; i < 44; ++i) {
                double angle = (Math.PI * 2.0D * i / 44.0D) + this.age * 0.14D;
                double radius = 2.0D + Math.sin(this.age * 0.08D + i) * 0.35D;
                Vec3 point = this.center
                        .m_82549_(right.m_82490_(Math.cos(angle) * radius))
                        .m_82549_(up.m_82490_(Math.sin(angle) * radius * 1.45D));
                Vec3 inward = this.center.m_82546_(point).m_82541_().m_82490_(0.18D);

                level.m_8767_(
                        i % 4 == 0 ? BLACK_DUST : PURPLE_DUST,
                        point.f_82479_,
                        point.f_82480_,
                        point.f_82481_,
                        0,
                        inward.f_82479_,
                        inward.f_82480_,
                        inward.f_82481_,
                        1.0D
                );
            }

            level.m_8767_(
                    ParticleTypes.f_123789_,
                    this.center.f_82479_,
                    this.center.f_82480_,
                    this.center.f_82481_,
                    18,
                    1.4D,
                    1.4D,
                    1.4D,
                    0.06D
            );
        }

        /**
         * Uses a box 2 blocks wider than the pull radius. There is no exact distance check, so box
         * corners also take the hit.
         */
        private void detonate(ServerLevel level, Player wielder) {
            DamageSource source = level.m_269111_().m_269075_(wielder);
            boolean pvpEnabled = level.m_7654_().m_129799_();

            for (LivingEntity target : level.m_6443_(
                    LivingEntity.class,
                    new AABB(this.center, this.center).m_82400_(RADIUS + 2.0D),
                    LivingEntity::m_6084_
            )) {
                if (!canDamageWielderTarget(wielder, target, pvpEnabled)) {
                    continue;
                }

                target.m_6469_(source, boostDamage(70.0F));
                Vec3 away = target.m_20182_()
                        .m_82520_(0.0D, target.m_20206_() * 0.5D, 0.0D)
                        .m_82546_(this.center);

                // A target sitting exactly on the center gets damage but no knockback, because its
                // direction can't be normalized.
                if (away.m_82556_() > 0.001D) {
                    target.m_20256_(
                            target.m_20184_()
                                    .m_82549_(away.m_82541_().m_82490_(1.60D))
                                    .m_82520_(0.0D, 0.50D, 0.0D)
                    );
                    target.f_19864_ = true;
                }
            }

            level.m_8767_(
                    ParticleTypes.f_123812_,
                    this.center.f_82479_,
                    this.center.f_82480_,
                    this.center.f_82481_,
                    1,
                    0.0D,
                    0.0D,
                    0.0D,
                    0.0D
            );
            level.m_8767_(
                    PURPLE_DUST,
                    this.center.f_82479_,
                    this.center.f_82480_,
                    this.center.f_82481_,
                    150,
                    4.0D,
                    2.5D,
                    4.0D,
                    0.16D
            );
            level.m_254849_(
                    wielder,
                    this.center.f_82479_,
                    this.center.f_82480_,
                    this.center.f_82481_,
                    3.5F,
                    Level.ExplosionInteraction.NONE
            );
            level.m_6263_(
                    null,
                    this.center.f_82479_,
                    this.center.f_82480_,
                    this.center.f_82481_,
                    SoundEvents.f_11913_,
                    SoundSource.PLAYERS,
                    1.5F,
                    0.55F
            );
        }
    }

    /**
     * Ring that follows the wielder, pulling and slowing nearby targets each tick,
     * then bursts outward once its lifetime runs out.
     */
    private static final class EventHorizonField {
        private final ResourceKey<Level> dimension;
        private final UUID wielderId;
        private Vec3 center;
        private final int lifetime;
        private final double radius;
        private final float burstDamage;
        private int age;

        private EventHorizonField(ResourceKey<Level> dimension, UUID wielderId, Vec3 center, int lifetime,
                                  double radius, float burstDamage) {
            this.dimension = dimension;
            this.wielderId = wielderId;
            this.center = center;
            this.lifetime = lifetime;
            this.radius = radius;
            this.burstDamage = burstDamage;
        }

        /**
         * Runs once per server tick. Returning true ends the field and false keeps it alive for
         * another tick. A missing level or a wielder who is not a loaded player also ends it, and
         * in that case no burst happens.
         */
        private boolean tick(MinecraftServer server) {
            ServerLevel level = server.m_129880_(dimension);
            if (level == null) {
                return true;
            }

            Entity ownerEntity = level.m_8791_(wielderId);
            if (!(ownerEntity instanceof Player wielder)) {
                return true;
            }

            // The field is active for ticks 0 to lifetime-1, and the burst fires on the following
            // tick. With a lifetime of 100, that is 100 pull ticks and then the burst on the 101st
            // call.
            if (age < lifetime) {
                // The ring is re-anchored 0.9 blocks above the wielder's position every tick, so
                // it moves with them. The burst uses the last anchored point.
                center = wielder.m_20182_().m_82520_(0.0D, 0.9D, 0.0D);
                pullRing(level, wielder);
                spawnHorizon(level);
                age++;
                return false;
            }

            burst(level, wielder);
            return true;
        }

        private void pullRing(ServerLevel level, Player wielder) {
            DamageSource source = level.m_269111_().m_269104_(wielder, wielder);
            boolean pvp = level.m_7654_().m_129799_();

            // The query box is a cube of half-size radius. The distance check below trims this
            // cube to a sphere measured from each target's mid-height.
            List<LivingEntity> targets = level.m_6443_(
                    LivingEntity.class,
                    new AABB(center, center).m_82400_(radius),
                    LivingEntity::m_6084_);

            for (LivingEntity target : targets) {
                if (!canDamageWielderTarget(wielder, target, pvp)) {
                    continue;
                }

                Vec3 targetCenter = target.m_20182_().m_82520_(0.0D, target.m_20206_() * 0.5D, 0.0D);
                Vec3 toward = center.m_82546_(targetCenter);
                double distance = toward.m_82553_();
                // Targets within 0.3 of the center are skipped so the direction is never taken
                // from a near-zero vector. Targets in the cube corners beyond the radius are
                // skipped as well.
                if (distance <= 0.3D || distance > radius) {
                    continue;
                }

                // Existing velocity is damped to 70% before the inward pull of 0.18 is added. This
                // keeps repeated pulls from piling up into runaway speed.
                target.m_20256_(target.m_20184_()
                        .m_82490_(0.7D)
                        .m_82549_(toward.m_82541_().m_82490_(0.18D)));
                target.f_19864_ = true;
                target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 20, 2, false, true, true));
                // Damage lands on ages 0, 10, 20 and so on. A lifetime of 100 gives 10 hits.
                if (age % 10 == 0) {
                    target.m_6469_(source, boostDamage(4.0F));
                }
            }
        }

        private void spawnHorizon(ServerLevel level) {
            int points = 84;
            for (int i = 0; i < points; i++) {
                // The 84 points are spaced evenly and the whole ring turns 0.04 rad per tick. The
                // wave changes the radius by up to ±0.25 and the height by up to ±0.05.
                double angle = i * Math.PI * 2.0D / points + age * 0.04D;
                double wave = Math.sin(age * 0.10D + i * 0.25D) * 0.25D;
                Vec3 pos = center.m_82520_(
                        Math.cos(angle) * (radius + wave),
                        0.05D + wave * 0.2D,
                        Math.sin(angle) * (radius + wave));
                level.m_8767_(
                        i % 5 == 0 ? BLACK_DUST : PURPLE_DUST,
                        pos.f_82479_, pos.f_82480_, pos.f_82481_,
                        0, -Math.cos(angle) * 0.16D, 0.01D, -Math.sin(angle) * 0.16D, 1.0D);
            }
        }

        private void burst(ServerLevel level, Player wielder) {
            DamageSource source = level.m_269111_().m_269104_(wielder, wielder);
            boolean pvp = level.m_7654_().m_129799_();

            // The burst reaches 1.5 blocks further than the pull and has no distance cutoff.
            // Anything inside the cube is hit, including the corners.
            List<LivingEntity> targets = level.m_6443_(
                    LivingEntity.class,
                    new AABB(center, center).m_82400_(radius + 1.5D),
                    LivingEntity::m_6084_);
            for (LivingEntity target : targets) {
                if (!canDamageWielderTarget(wielder, target, pvp)) {
                    continue;
                }

                target.m_6469_(source, boostDamage(burstDamage));
                Vec3 away = target.m_20182_().m_82546_(center);
                // Push-away is skipped when a target sits almost exactly on the center, where
                // there is no usable direction. Damage still applies in that case.
                if (away.m_82556_() > 0.001D) {
                    target.m_20256_(target.m_20184_()
                            .m_82549_(away.m_82541_().m_82490_(1.1D))
                            .m_82520_(0.0D, 0.25D, 0.0D));
                    target.f_19864_ = true;
                }
            }

            level.m_8767_(ParticleTypes.f_235902_, center.f_82479_, center.f_82480_, center.f_82481_, 1, 0.0D, 0.0D, 0.0D, 0.0D);
            level.m_8767_(BLACK_DUST, center.f_82479_, center.f_82480_, center.f_82481_, 120, radius * 0.35D, 0.8D, radius * 0.35D, 0.14D);
            level.m_6263_(null, center.f_82479_, center.f_82480_, center.f_82481_, SoundEvents.f_215771_, SoundSource.PLAYERS, 1.2F, 0.55F);
        }
    }

    /** Roots a single target in place with periodic damage, then finishes it with a heavy hit. */
    private static final class VoidPrison {
        private static final int LIFETIME = 100;
        private static final double RADIUS = 3.1D;

        private final ResourceKey<Level> dimension;
        private final UUID wielderId;
        private final UUID targetId;
        private Vec3 center;
        private int age;

        private VoidPrison(ResourceKey<Level> dimension, UUID wielderId, UUID targetId, Vec3 center) {
            this.dimension = dimension;
            this.wielderId = wielderId;
            this.targetId = targetId;
            this.center = center;
        }

        /**
         * Ends early if the wielder or the target is gone or no longer alive. In that case the
         * finishing hit never lands.
         */
        private boolean tick(MinecraftServer server) {
            ServerLevel level = server.m_129880_(dimension);
            if (level == null) {
                return true;
            }

            Entity ownerEntity = level.m_8791_(wielderId);
            Entity targetEntity = level.m_8791_(targetId);
            if (!(ownerEntity instanceof Player wielder) || !(targetEntity instanceof LivingEntity target) || !target.m_6084_()) {
                return true;
            }

            // The center follows the target's mid-height every tick, including the final tick, so
            // the finishing effects appear on the target.
            center = target.m_20182_().m_82520_(0.0D, target.m_20206_() * 0.5D, 0.0D);
            // There are 100 holding ticks (ages 0 to 99) with 10 periodic hits. The finishing hit
            // comes on the 101st call.
            if (age < LIFETIME) {
                target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 12, 7, false, true, true));
                target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 40, 1, false, true, true));
                // Velocity is cut to 18% each tick without adding any new push, which pins the
                // target close to where it stands.
                target.m_20256_(target.m_20184_().m_82490_(0.18D));
                target.f_19864_ = true;
                if (age % 10 == 0) {
                    target.m_6469_(level.m_269111_().m_269075_(wielder), boostDamage(5.0F));
                }
                spawnPrison(level);
                age++;
                return false;
            }

            target.m_6469_(level.m_269111_().m_269075_(wielder), boostDamage(60.0F));
            level.m_8767_(ParticleTypes.f_123813_, center.f_82479_, center.f_82480_, center.f_82481_, 2, 0.4D, 0.4D, 0.4D, 0.02D);
            level.m_8767_(PURPLE_DUST, center.f_82479_, center.f_82480_, center.f_82481_, 80, 1.6D, 1.8D, 1.6D, 0.12D);
            level.m_6263_(null, center.f_82479_, center.f_82480_, center.f_82481_, SoundEvents.f_11983_, SoundSource.PLAYERS, 1.4F, 0.4F);
            return true;
        }

        private void spawnPrison(ServerLevel level) {
            for (int ring = 0; ring < 4; ring++) {
                // There are four rings, starting 1.1 below the center and spaced 0.75 apart,
                // covering -1.1 to +1.15. Even and odd rings turn in opposite directions.
                double y = center.f_82480_ - 1.1D + ring * 0.75D;
                for (int i = 0; i < 48; i++) {
                    double angle = i * Math.PI * 2.0D / 48.0D + age * 0.05D * (ring % 2 == 0 ? 1 : -1);
                    Vec3 pos = new Vec3(
                            center.f_82479_ + Math.cos(angle) * RADIUS,
                            y,
                            center.f_82481_ + Math.sin(angle) * RADIUS);
                    level.m_8767_(ring % 2 == 0 ? BLACK_DUST : PURPLE_DUST, pos.f_82479_, pos.f_82480_, pos.f_82481_, 0, 0.0D, 0.06D, 0.0D, 1.0D);
                }
            }
        }
    }

    /** Charges at a fixed point while pulling targets inward, then detonates and carves a crater. */
    private static final class AbyssalJudgement {
        private static final int CHARGE_TICKS = 100;
        private static final double RADIUS = 24.0D;

        private final ResourceKey<Level> dimension;
        private final UUID wielderId;
        /**
         * The center is fixed when the effect is created and never follows the wielder.
         */
        private final Vec3 center;
        private int age;

        private AbyssalJudgement(ResourceKey<Level> dimension, UUID wielderId, Vec3 center) {
            this.dimension = dimension;
            this.wielderId = wielderId;
            this.center = center;
        }

        private boolean tick(MinecraftServer server) {
            ServerLevel level = server.m_129880_(dimension);
            if (level == null) {
                return true;
            }
            Entity ownerEntity = level.m_8791_(wielderId);
            if (!(ownerEntity instanceof Player wielder)) {
                return true;
            }

            if (age < CHARGE_TICKS) {
                pull(level, wielder);
                spawnCharge(level);
                // The sound plays at ages 0, 25, 50 and 75, with pitch rising from 0.45 to 0.75.
                if (age % 25 == 0) {
                    level.m_6263_(null, center.f_82479_, center.f_82480_, center.f_82481_, SoundEvents.f_12288_, SoundSource.PLAYERS, 1.0F, 0.45F + age * 0.004F);
                }
                age++;
                return false;
            }

            detonate(level, wielder);
            return true;
        }

        private void pull(ServerLevel level, Player wielder) {
            DamageSource source = level.m_269111_().m_269104_(wielder, wielder);
            boolean pvp = level.m_7654_().m_129799_();
            List<LivingEntity> targets = level.m_6443_(
                    LivingEntity.class,
                    new AABB(center, center).m_82400_(RADIUS),
                    LivingEntity::m_6084_);

            for (LivingEntity target : targets) {
                if (!canDamageWielderTarget(wielder, target, pvp)) {
                    continue;
                }
                Vec3 targetCenter = target.m_20182_().m_82520_(0.0D, target.m_20206_() * 0.5D, 0.0D);
                Vec3 toward = center.m_82546_(targetCenter);
                double distance = toward.m_82553_();
                // The direction guard here is 0.4, a little wider than the ring's 0.3.
                if (distance <= 0.4D || distance > RADIUS) {
                    continue;
                }

                // The pull grows toward the center. It is 0.10 at the 24-block edge and 0.225 at
                // 12 blocks. Nothing damps it, so it adds onto existing velocity every tick.
                target.m_20256_(target.m_20184_().m_82549_(toward.m_82541_().m_82490_(0.10D + (1.0D - distance / RADIUS) * 0.25D)));
                target.f_19864_ = true;
                // Hits land on ages 0, 20, 40, 60 and 80, which is five times during the charge.
                if (age % 20 == 0) {
                    target.m_6469_(source, boostDamage(8.0F));
                    target.m_7292_(new MobEffectInstance(MobEffects.f_216964_, 80, 0, false, true, true));
                }
            }
        }

        private void spawnCharge(ServerLevel level) {
            // Progress runs from 0 to 0.99. The particle radius shrinks from 24 to about 6.9 by
            // the last charge tick.
            double progress = age / (double) CHARGE_TICKS;
            double currentRadius = RADIUS * (1.0D - progress * 0.72D);
            for (int i = 0; i < 120; i++) {
                // Only the points whose parity matches the age are drawn, so 60 of the 120 points
                // appear each tick, alternating between ticks.
                if (i % 2 != age % 2) {
                    continue;
                }
                double angle = i * Math.PI * 2.0D / 120.0D + age * 0.06D;
                double y = center.f_82480_ + Math.sin(angle * 2.0D + age * 0.08D) * 2.4D;
                Vec3 pos = new Vec3(center.f_82479_ + Math.cos(angle) * currentRadius, y, center.f_82481_ + Math.sin(angle) * currentRadius);
                Vec3 velocity = center.m_82546_(pos).m_82541_().m_82490_(0.20D + progress * 0.28D);
                level.m_8767_(i % 5 == 0 ? BLACK_DUST : PURPLE_DUST, pos.f_82479_, pos.f_82480_, pos.f_82481_, 0, velocity.f_82479_, velocity.f_82480_, velocity.f_82481_, 1.0D);
            }
            level.m_8767_(ParticleTypes.f_123789_, center.f_82479_, center.f_82480_, center.f_82481_, 30, currentRadius * 0.18D, 1.8D, currentRadius * 0.18D, 0.08D);
        }

        private void detonate(ServerLevel level, Player wielder) {
            DamageSource source = level.m_269111_().m_269104_(wielder, wielder);
            boolean pvp = level.m_7654_().m_129799_();
            double horizontalRadius = RADIUS;
            double verticalRadius = 10.0D;
            // Vertical reach is 10 against a horizontal reach of 24. The sphere check below then
            // drops anything further than 24 blocks from the center.
            List<LivingEntity> targets = level.m_6443_(
                    LivingEntity.class,
                    new AABB(center, center).m_82377_(horizontalRadius, verticalRadius, horizontalRadius),
                    LivingEntity::m_6084_);

            for (LivingEntity target : targets) {
                if (!canDamageWielderTarget(wielder, target, pvp)) {
                    continue;
                }
                // The distance is measured from the target's feet, not from its mid-height as in
                // the pull.
                double distance = target.m_20182_().m_82554_(center);
                if (distance > RADIUS) {
                    continue;
                }
                // Damage falls off with distance but is floored at 80. For example, d=0 gives 180,
                // d=12 gives about 113, and from roughly d=18 outward the floor of 80 applies, up
                // to the 24-block limit.
                float damage = (float) Math.max(80.0D, 180.0D * (1.0D - distance / (RADIUS * 1.35D)));
                target.m_6469_(source, boostDamage(damage));
                Vec3 away = target.m_20182_().m_82546_(center);
                if (away.m_82556_() > 0.001D) {
                    target.m_20256_(target.m_20184_().m_82549_(away.m_82541_().m_82490_(2.2D)).m_82520_(0.0D, 0.75D, 0.0D));
                    target.f_19864_ = true;
                }
            }

            // Randomly vaporize about a third of the breakable blocks inside the crater sphere
            int crater = 10;
            // The crater is a sphere of radius 10 flattened to y -5..4. Each position inside it
            // passes the roll with probability 1/3.
            for (int x = -crater; x <= crater; x++) {
                for (int y = -5; y <= 4; y++) {
                    for (int z = -crater; z <= crater; z++) {
                        if (x * x + y * y + z * z > crater * crater || RANDOM.nextInt(3) != 0) {
                            continue;
                        }
                        tryVaporizeBreakable(level, BlockPos.m_274561_(center.f_82479_ + x, center.f_82480_ + y, center.f_82481_ + z));
                    }
                }
            }

            // The blast uses interaction NONE, so block removal is limited to the random
            // vaporizing above.
            level.m_254849_(wielder, center.f_82479_, center.f_82480_, center.f_82481_, 8.0F, Level.ExplosionInteraction.NONE);
            level.m_8767_(ParticleTypes.f_123812_, center.f_82479_, center.f_82480_, center.f_82481_, 2, 0.0D, 0.0D, 0.0D, 0.0D);
            level.m_8767_(BLACK_DUST, center.f_82479_, center.f_82480_, center.f_82481_, 260, 8.0D, 4.0D, 8.0D, 0.25D);
            level.m_8767_(PURPLE_DUST, center.f_82479_, center.f_82480_, center.f_82481_, 220, 10.0D, 4.0D, 10.0D, 0.22D);
            level.m_6263_(null, center.f_82479_, center.f_82480_, center.f_82481_, SoundEvents.f_11913_, SoundSource.PLAYERS, 2.0F, 0.42F);
            level.m_6263_(null, center.f_82479_, center.f_82480_, center.f_82481_, SoundEvents.f_215771_, SoundSource.PLAYERS, 1.7F, 0.45F);
        }
    }

    /** Drags living entities and items toward a point, then collapses in an explosion. */
    private static final class VoidBlackHole {
        private static final int LIFETIME = 120;
        private static final double RADIUS = 9.0D;

        private final ResourceKey<Level> dimension;
        private final UUID wielderId;
        private final Vec3 center;
        private int age;

        private VoidBlackHole(ResourceKey<Level> dimension, UUID wielderId, Vec3 center) {
            this.dimension = dimension;
            this.wielderId = wielderId;
            this.center = center;
        }

        private boolean tick(MinecraftServer server) {
            ServerLevel level = server.m_129880_(dimension);
            if (level == null) {
                return true;
            }

            Entity owner = level.m_8791_(wielderId);
            if (!(owner instanceof Player wielder)) {
                return true;
            }

            // There are 120 pull ticks (ages 0 to 119) before the collapse.
            if (age < LIFETIME) {
                pullEntities(level, wielder);
                spawnParticles(level);
                if (age % 25 == 0) {
                    level.m_6263_(null, center.f_82479_, center.f_82480_, center.f_82481_, SoundEvents.f_215740_, SoundSource.PLAYERS, 1.0F, 0.5F + age * 0.004F);
                }
                age++;
                return false;
            }

            collapse(level, wielder);
            return true;
        }

        private void pullEntities(ServerLevel level, Player wielder) {
            AABB area = new AABB(center, center).m_82400_(RADIUS);
            DamageSource source = level.m_269111_().m_269075_(wielder);
            // Both living entities and item entities are pulled. The wielder is skipped here and
            // in the collapse.
            for (Entity entity : level.m_6249_(wielder, area, Entity::m_6084_)) {
                if (entity == wielder || !(entity instanceof LivingEntity) && !(entity instanceof ItemEntity)) {
                    continue;
                }
                Vec3 entityCenter = entity.m_20182_().m_82520_(0.0D, entity.m_20206_() * 0.5D, 0.0D);
                Vec3 toward = center.m_82546_(entityCenter);
                double distance = toward.m_82553_();
                // Only entities between 0.2 and 9 blocks from the center, measured from their
                // mid-height, are moved.
                if (distance < 0.2D || distance > RADIUS) {
                    continue;
                }
                // The pull is 0.18 at the edge and rises toward 0.40 near the center. It is added
                // to velocity undamped.
                double pull = 0.18D + 0.22D * (1.0D - distance / RADIUS);
                entity.m_20256_(entity.m_20184_().m_82549_(toward.m_82541_().m_82490_(pull)));
                entity.f_19864_ = true;
                // Only living entities take damage, on ages 0, 10 and so on up to 110, which is 12
                // hits.
                if (entity instanceof LivingEntity living && age % 10 == 0) {
                    living.m_6469_(source, boostDamage(4.0F));
                }
            }
        }

        private void spawnParticles(ServerLevel level) {
            int count = 38;
            for (int i = 0; i < count; i++) {
                double angle = age * 0.22D + i * Math.PI * 2.0D / count;
                // The spiral radius shrinks 0.025 per tick from about 5.85 to 6.45, depending on
                // i%6. By age 119 it is about 2.9 to 3.5, and it never drops below 0.45.
                double radius = Math.max(0.45D, RADIUS * 0.65D - age * 0.025D + (i % 6) * 0.12D);
                double y = center.f_82480_ + Math.sin(angle * 1.6D) * 1.6D;
                Vec3 pos = new Vec3(center.f_82479_ + Math.cos(angle) * radius, y, center.f_82481_ + Math.sin(angle) * radius);
                Vec3 velocity = center.m_82546_(pos).m_82541_().m_82490_(0.28D);
                level.m_8767_(i % 3 == 0 ? BLACK_DUST : PURPLE_DUST, pos.f_82479_, pos.f_82480_, pos.f_82481_, 0, velocity.f_82479_, velocity.f_82480_, velocity.f_82481_, 1.0D);
            }
            level.m_8767_(ParticleTypes.f_123789_, center.f_82479_, center.f_82480_, center.f_82481_, 22, 2.4D, 1.6D, 2.4D, 0.08D);
        }

        private void collapse(ServerLevel level, Player wielder) {
            DamageSource source = level.m_269111_().m_269075_(wielder);
            AABB area = new AABB(center, center).m_82400_(RADIUS + 2.0D);
            for (LivingEntity entity : level.m_6443_(LivingEntity.class, area, LivingEntity::m_6084_)) {
                if (entity == wielder) {
                    continue;
                }
                double distanceSqr = entity.m_20238_(center);
                // This trims the query cube to a sphere of radius 11. Entities in the cube corners
                // are left untouched.
                if (distanceSqr <= (RADIUS + 2.0D) * (RADIUS + 2.0D)) {
                    entity.m_6469_(source, boostDamage(38.0F));
                    // The push direction is taken from 40% of the entity's height, so entities
                    // standing at the center still get a direction from their height offset.
                    Vec3 away = entity.m_20182_().m_82520_(0.0D, entity.m_20206_() * 0.4D, 0.0D).m_82546_(center);
                    if (away.m_82556_() > 0.001D) {
                        entity.m_20256_(entity.m_20184_().m_82549_(away.m_82541_().m_82490_(1.4D)).m_82520_(0.0D, 0.45D, 0.0D));
                    }
                    entity.f_19864_ = true;
                }
            }
            level.m_254849_(wielder, center.f_82479_, center.f_82480_, center.f_82481_, 4.5F, Level.ExplosionInteraction.NONE);
            level.m_8767_(ParticleTypes.f_123812_, center.f_82479_, center.f_82480_, center.f_82481_, 1, 0.0D, 0.0D, 0.0D, 0.0D);
            level.m_8767_(PURPLE_DUST, center.f_82479_, center.f_82480_, center.f_82481_, 180, 5.0D, 2.6D, 5.0D, 0.15D);
            level.m_8767_(BLACK_DUST, center.f_82479_, center.f_82480_, center.f_82481_, 120, 4.0D, 2.0D, 4.0D, 0.12D);
            level.m_6263_(null, center.f_82479_, center.f_82480_, center.f_82481_, SoundEvents.f_11913_, SoundSource.PLAYERS, 1.7F, 0.45F);
        }
    }
}
