package com.sysalix.voidscythe.item;

import com.sysalix.voidscythe.VoidScytheMod;
import com.sysalix.voidscythe.network.EnkiduBindingEffectPacket;
import com.sysalix.voidscythe.registry.ModGameRules;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

@Mod.EventBusSubscriber(modid = "voidscythe", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class LegendaryAbilities {
    /**
     * All effect state lives in these unsynchronized ArrayLists. They are read and changed only
     * from the server tick and the static helpers below, so access is expected from the server
     * thread alone.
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

}
