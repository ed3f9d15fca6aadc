package com.sysalix.voidscythe.item;
import com.sysalix.voidscythe.registry.ModSounds;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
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

/**
 * Subscribes to the Forge event bus, so any static event handlers on this class are registered
 * without being added by hand.
 */
@Mod.EventBusSubscriber(modid = "voidscythe", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class LegendaryAbilities {
    private static final DustParticleOptions BLUE_FLAME_DUST = new DustParticleOptions(new Vector3f(0.0F, 0.52F, 1.0F), 1.45F);
    private static final DustParticleOptions DEEP_BLUE_DUST = new DustParticleOptions(new Vector3f(0.0F, 0.08F, 0.42F), 1.25F);
    private static final DustParticleOptions ATOMIC_PURPLE_DUST = new DustParticleOptions(new Vector3f(0.62F, 0.0F, 0.9F), 1.65F);
    private static final Random RANDOM = new Random();
    /**
     * Shared across all players and dimensions. Each entry is added once, when an AtomicCharge
     * finishes, and it stores the level key and player id rather than the objects.
     */
    private static final List<AtomicBlast> ATOMIC_BLASTS = new ArrayList<>();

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

}
