package com.sysalix.voidscythe.item;
import com.sysalix.voidscythe.registry.ModSounds;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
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
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

@Mod.EventBusSubscriber(modid = "voidscythe", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class LegendaryAbilities {
    private static final DustParticleOptions ATOMIC_PURPLE_DUST = new DustParticleOptions(new Vector3f(0.62F, 0.0F, 0.9F), 1.65F);
    private static final DustParticleOptions EXCALIBUR_GOLD_DUST = new DustParticleOptions(new Vector3f(1.0F, 0.86F, 0.18F), 1.45F);
    private static final DustParticleOptions EXCALIBUR_LIGHT_DUST = new DustParticleOptions(new Vector3f(1.0F, 0.94F, 0.38F), 1.25F);
    private static final List<GoldenAtomicBlast> GOLDEN_ATOMIC_BLASTS = new ArrayList<>();

    private enum AtomicSpecialType {
        ALL_RANGE(281), FAKEOUT(361);

        private final int duration;
        AtomicSpecialType(int duration) { this.duration = duration; }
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

}
