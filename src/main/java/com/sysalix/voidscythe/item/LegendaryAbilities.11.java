package com.sysalix.voidscythe.item;
import com.sysalix.voidscythe.registry.ModSounds;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

@Mod.EventBusSubscriber(modid = "voidscythe", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class LegendaryAbilities {
    private static final DustParticleOptions PURPLE_DUST = new DustParticleOptions(new Vector3f(0.43F, 0.0F, 0.86F), 1.45F);
    private static final DustParticleOptions BLACK_DUST = new DustParticleOptions(new Vector3f(0.02F, 0.0F, 0.05F), 1.25F);
    private static final DustParticleOptions ATOMIC_PURPLE_DUST = new DustParticleOptions(new Vector3f(0.62F, 0.0F, 0.9F), 1.65F);
    private static final DustParticleOptions DARK_GRAY_DUST = new DustParticleOptions(new Vector3f(0.12F, 0.12F, 0.14F), 1.15F);
    private static final DustParticleOptions ECLIPSE_GOLD_DUST = new DustParticleOptions(new Vector3f(0.86F, 0.58F, 0.08F), 1.18F);
    private static final DustParticleOptions EXCALIBUR_GOLD_DUST = new DustParticleOptions(new Vector3f(1.0F, 0.86F, 0.18F), 1.45F);
    private static final DustParticleOptions EXCALIBUR_LIGHT_DUST = new DustParticleOptions(new Vector3f(1.0F, 0.94F, 0.38F), 1.25F);

    private enum AtomicSpecialType {
        ALL_RANGE(281),
        FAKEOUT(361);
        private final int duration;
        AtomicSpecialType(int duration) { this.duration = duration; }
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
}
