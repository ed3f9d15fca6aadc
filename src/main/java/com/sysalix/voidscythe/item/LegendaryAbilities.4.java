package com.sysalix.voidscythe.item;
import com.sysalix.voidscythe.registry.ModSounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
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

@Mod.EventBusSubscriber(modid = "voidscythe", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class LegendaryAbilities {
    private static final DustParticleOptions PURPLE_DUST = new DustParticleOptions(new org.joml.Vector3f(0.43F, 0.0F, 0.86F), 1.45F);
    private static final DustParticleOptions BLACK_DUST = new DustParticleOptions(new org.joml.Vector3f(0.02F, 0.0F, 0.05F), 1.25F);
    private static final DustParticleOptions EXCALIBUR_GOLD_DUST = new DustParticleOptions(new org.joml.Vector3f(1.0F, 0.86F, 0.18F), 1.45F);
    private static final List<BlackSunGuillotine> BLACK_SUNS = new ArrayList<>();
    private static final List<CelestialCollapse> CELESTIAL_COLLAPSES = new ArrayList<>();
    private static final List<EclipseCataclysm> ECLIPSE_CATACLYSMS = new ArrayList<>();
    private static final List<EnkiduChainBind> ENKIDU_CHAINS = new ArrayList<>();
    private static final List<ExcaliburRelease> EXCALIBUR_RELEASES = new ArrayList<>();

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
}
