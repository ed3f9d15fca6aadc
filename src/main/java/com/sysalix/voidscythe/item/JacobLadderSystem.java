/*
 * Runs a timed sky-beam attack in three stages. First, start collapses active barrier techniques
 * from four other systems. It then fixes a target point by raycasting along the caster's view and
 * queues a Cast, then plays the opening sounds and sends seal visuals. The server tick handler
 * advances each queued Cast once per tick and drops it when its level is gone or the cast reports
 * it has finished. A Cast shows a warning ring for warningTicks. On its first beam tick it may
 * hand off to MoveClashSystem; otherwise it renders the beam and pulses damage until warningTicks
 * + beamTicks. CASTS is static state shared by start and the tick handler.
 */
package com.sysalix.voidscythe.item;

import com.sysalix.voidscythe.VoidScytheMod;
import com.sysalix.voidscythe.network.MagicSealEffectPacket;
import com.sysalix.voidscythe.registry.ModGameRules;
import com.sysalix.voidscythe.registry.ModSounds;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

@Mod.EventBusSubscriber(modid = "voidscythe", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class JacobLadderSystem {
    /**
     * Queued and running casts. start appends to this list, and onServerTick removes finished
     * casts through its iterator.
     */
    private static final List<Cast> CASTS = new ArrayList<>();
    /**
     * Beam-phase ticks between damage pulses, counted from the first beam tick. For NORMAL,
     * offsets 0, 8, ..., 88 of its 90 beam ticks give 12 pulses.
     */
    private static final int DAMAGE_INTERVAL = 8;

    private JacobLadderSystem() {
    }

    /**
     * Maps the flag to MAXIMUM or NORMAL; DISINTEGRATION is only reachable through the Variant
     * overload.
     */
    public static boolean start(ServerPlayer caster, boolean maximum) {
        return start(caster, maximum ? Variant.MAXIMUM : Variant.NORMAL);
    }

    public static boolean start(ServerPlayer caster, Variant variant) {
        // These four collapse calls run before the level check below, so they take effect even
        // when start returns false. Their summed counts feed the "Erased" message.
        int erased = ModuloYujiDomainManager.collapseAllToOverworld(caster.m_20194_())
            + UnlimitedBladeWorksManager.collapseAllToOverworld(caster.m_20194_())
            + KingOfCursesItem.collapseAllShrines(caster.m_20194_())
            + AngelTechniqueSystem.collapseAllDomains(caster.m_20194_());

        // Only a ServerLevel gets a cast; otherwise nothing is queued and false is returned.
        if (!(caster.m_9236_() instanceof ServerLevel level)) {
            return false;
        }

        // The center is fixed here and does not follow the caster afterwards.
        Vec3 center = targetPoint(caster, variant.range);
        // Whole lifetime in ticks, e.g. NORMAL 45 + 90 = 135 and DISINTEGRATION 115 + 240 = 355.
        // Cast.tick ends the cast once age reaches it.
        int duration = variant.warningTicks + variant.beamTicks;
        CASTS.add(new Cast(level.m_46472_(), caster.m_20148_(), center, variant, duration));
        // Yellow text marks DISINTEGRATION; the other variants use gold.
        caster.m_5661_(Component.m_237113_(variant.displayName).m_130940_(
            variant == Variant.DISINTEGRATION ? ChatFormatting.YELLOW : ChatFormatting.GOLD
        ), true);
        if (erased > 0) {
            // Pluralises the count: 1 gives "technique", 3 gives "techniques".
            caster.m_5661_(Component.m_237113_("Erased " + erased + " active barrier technique" + (erased == 1 ? "" : "s") + ".").m_130940_(
                ChatFormatting.YELLOW
            ), true);
        }

        // The trumpet plays at the caster's position, while the choir below plays at the target
        // center.
        level.m_5594_(null, caster.m_20183_(), ModSounds.JACOB_LADDER_TRUMPET.get(), SoundSource.PLAYERS, variant.trumpetVolume, variant.trumpetPitch);
        level.m_6263_(null, center.f_82479_, center.f_82480_, center.f_82481_, ModSounds.JACOB_LADDER_CHOIR.get(), SoundSource.PLAYERS, variant.choirVolume, 1.0F);
        // Only MAXIMUM and DISINTEGRATION set playsDaylight. The track is played to the caster and
        // also at the center, louder and slightly lower for DISINTEGRATION.
        if (variant.playsDaylight) {
            caster.m_6330_(ModSounds.JACOB_LADDER_DAYLIGHT.get(), SoundSource.RECORDS, variant == Variant.DISINTEGRATION ? 2.4F : 1.8F, variant == Variant.DISINTEGRATION ? 0.96F : 1.0F);
            level.m_6263_(null, center.f_82479_, center.f_82480_, center.f_82481_, ModSounds.JACOB_LADDER_DAYLIGHT.get(), SoundSource.RECORDS, variant == Variant.DISINTEGRATION ? 2.0F : 1.45F, variant == Variant.DISINTEGRATION ? 0.96F : 1.0F);
        }
        // The opening seal lasts the full duration, covering both warning and beam.
        sendSkySeal(level, caster, center, variant, duration);
        return true;
    }

    /**
     * The main seal sits skyHeight above the center and is sized radius * skyScale, e.g. NORMAL 5
     * * 1.35 = 6.75. DISINTEGRATION adds three fixed-colour layers at +2.3, -2.0 and +4.7 around
     * that height.
     */
    private static void sendSkySeal(ServerLevel level, ServerPlayer caster, Vec3 center, Variant variant, int duration) {
        sendSealLayer(level, caster, center.m_82520_(0.0D, variant.skyHeight, 0.0D), variant.radius * variant.skyScale, variant.sealColor, duration);
        if (variant == Variant.DISINTEGRATION) {
            sendSealLayer(level, caster, center.m_82520_(0.0D, variant.skyHeight + 2.3D, 0.0D), variant.radius * 2.55F, 0xFFF3A6, duration);
            sendSealLayer(level, caster, center.m_82520_(0.0D, variant.skyHeight - 2.0D, 0.0D), variant.radius * 1.35F, 0xFFE55A, duration);
            sendSealLayer(level, caster, center.m_82520_(0.0D, variant.skyHeight + 4.7D, 0.0D), variant.radius * 0.82F, 0xFFFFFF, duration);
        }
    }

    /**
     * Sends the same packet to players tracking the chunk under the seal and again to the caster,
     * so the caster sees it even from outside that chunk. A caster who also tracks it gets it
     * twice.
     */
    private static void sendSealLayer(ServerLevel level, ServerPlayer caster, Vec3 sky, float radius, int color, int duration) {
        MagicSealEffectPacket packet = new MagicSealEffectPacket(sky.f_82479_, sky.f_82480_, sky.f_82481_, radius, color, duration);
        VoidScytheMod.NETWORK.send(PacketDistributor.TRACKING_CHUNK.with(() -> level.m_46745_(BlockPos.m_274446_(sky))), packet);
        VoidScytheMod.NETWORK.send(PacketDistributor.PLAYER.with(() -> caster), packet);
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Acting only on the END phase keeps each cast advancing exactly once per server tick.
        if (event.phase != TickEvent.Phase.END || CASTS.isEmpty()) {
            return;
        }
        Iterator<Cast> iterator = CASTS.iterator();
        while (iterator.hasNext()) {
            Cast cast = iterator.next();
            ServerLevel level = event.getServer().m_129880_(cast.dimension);
            // A cast whose dimension no longer resolves is dropped along with finished ones;
            // removal goes through the iterator so the loop can continue.
            if (level == null || cast.tick(level)) {
                iterator.remove();
            }
        }
    }

    /**
     * Traces block colliders from the eye for range blocks, ignoring fluids. On a miss the ray's
     * end point is used, so the center can hang in open air.
     */
    private static Vec3 targetPoint(ServerPlayer caster, double range) {
        Vec3 eye = caster.m_146892_();
        Vec3 end = eye.m_82549_(caster.m_20252_(1.0F).m_82490_(range));
        HitResult hit = caster.m_9236_().m_45547_(new ClipContext(eye, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, caster));
        return hit.m_6662_() == HitResult.Type.MISS ? end : hit.m_82450_();
    }

    /**
     * Entity filter for damagePulse. The caster is always excluded, and targets failing the first
     * check are skipped. A ServerPlayer is also skipped when any of the three checks on it holds.
     */
    private static boolean mayHit(ServerPlayer caster, LivingEntity target) {
        if (target == caster || !target.m_6084_()) {
            return false;
        }
        if (target instanceof ServerPlayer other && (caster.m_7307_(other) || other.m_7500_() || other.m_5833_())) {
            return false;
        }
        return true;
    }

    /**
     * Per-variant tuning table. displayName and cooldownTicks are public, but cooldownTicks is not
     * read in this class.
     */
    public enum Variant {
        /**
         * NORMAL adds no suppression bonus, plays no daylight track and uses the weaker laser
         * sound.
         */
        NORMAL("Jacob's Ladder", 1100, 44.0D, 5.0F, 45, 90, 7.0F, 0, 26.0D, 1.35F, 0xFFD447, 1.0F, 1.0F, 1.8F, 1.8F, false, false, 135.0F),
        MAXIMUM("Maximum Output: Jacob's Ladder", 1900, 58.0D, 7.5F, 80, 180, 11.0F, 120, 34.0D, 1.55F, 0xFFD447, 1.4F, 0.84F, 2.8F, 2.6F, true, true, 310.0F),
        DISINTEGRATION("Disintegration", 3100, 72.0D, 11.0F, 115, 240, 18.0F, 260, 42.0D, 2.05F, 0xFFE24A, 1.75F, 0.72F, 3.45F, 3.35F, true, true, 620.0F);

        public final String displayName;
        public final int cooldownTicks;
        private final double range;
        private final float radius;
        private final int warningTicks;
        private final int beamTicks;
        private final float damage;
        /**
         * Added to the JACOB_LADDER_SUPPRESSION_TICKS game rule value on each hit.
         */
        private final int suppressionBonus;
        private final double skyHeight;
        private final float skyScale;
        private final int sealColor;
        private final float trumpetVolume;
        private final float trumpetPitch;
        private final float choirVolume;
        private final float laserVolume;
        private final boolean strongLaser;
        private final boolean playsDaylight;
        /**
         * Strength handed to MoveClashSystem.tryStart when the beam begins.
         */
        private final float clashPower;

        Variant(String displayName, int cooldownTicks, double range, float radius, int warningTicks, int beamTicks, float damage, int suppressionBonus, double skyHeight, float skyScale, int sealColor, float trumpetVolume, float trumpetPitch, float choirVolume, float laserVolume, boolean strongLaser, boolean playsDaylight, float clashPower) {
            this.displayName = displayName;
            this.cooldownTicks = cooldownTicks;
            this.range = range;
            this.radius = radius;
            this.warningTicks = warningTicks;
            this.beamTicks = beamTicks;
            this.damage = damage;
            this.suppressionBonus = suppressionBonus;
            this.skyHeight = skyHeight;
            this.skyScale = skyScale;
            this.sealColor = sealColor;
            this.trumpetVolume = trumpetVolume;
            this.trumpetPitch = trumpetPitch;
            this.choirVolume = choirVolume;
            this.laserVolume = laserVolume;
            this.strongLaser = strongLaser;
            this.playsDaylight = playsDaylight;
            this.clashPower = clashPower;
        }
    }

    /**
     * One queued attack. It keeps the caster's UUID rather than the player, so the player is
     * looked up again every tick.
     */
    private static final class Cast {
        private final ResourceKey<Level> dimension;
        private final UUID casterId;
        private final Vec3 center;
        private final Variant variant;
        private final int duration;
        /**
         * Incremented at the top of tick, so the first tick sees 1 and the warning phase for
         * NORMAL covers ages 1 to 44.
         */
        private int age;
        /**
         * Guards the one-time beam start: the seal resend, the clash attempt and the laser sound.
         */
        private boolean laserStarted;

        private Cast(ResourceKey<Level> dimension, UUID casterId, Vec3 center, Variant variant, int duration) {
            this.dimension = dimension;
            this.casterId = casterId;
            this.center = center;
            this.variant = variant;
            this.duration = duration;
        }

        /**
         * Returns true when the cast should be removed from CASTS.
         */
        private boolean tick(ServerLevel level) {
            this.age++;
            // A caster who can no longer be found, or who fails the liveness check, ends the cast
            // at once.
            ServerPlayer caster = level.m_7654_().m_6846_().m_11259_(this.casterId);
            if (caster == null || !caster.m_6084_()) {
                return true;
            }

            if (this.age < this.variant.warningTicks) {
                // Refreshes the seal every 35 warning ticks with a 70-tick lifetime, so
                // consecutive seals overlap.
                if (this.age % 35 == 0) {
                    JacobLadderSystem.sendSkySeal(level, caster, this.center, this.variant, 70);
                }
                this.renderWarning(level);
                return false;
            }

            if (!this.laserStarted) {
                this.laserStarted = true;
                JacobLadderSystem.sendSkySeal(level, caster, this.center, this.variant, this.variant.beamTicks);
                Vec3 beamStart = this.center.m_82520_(0.0D, this.variant.skyHeight + 6.0D, 0.0D);
                // The beam is offered to MoveClashSystem as a downward line starting 6 above the
                // seal height, skyHeight + 12 long and 0.72 * radius wide. If a clash starts, this
                // cast ends immediately without dealing any damage.
                if (MoveClashSystem.tryStart(
                    level,
                    caster,
                    this.variant.displayName,
                    beamStart,
                    new Vec3(0.0D, -1.0D, 0.0D),
                    this.variant.skyHeight + 12.0D,
                    this.variant.radius * 0.72D,
                    this.variant.clashPower,
                    this.variant.sealColor
                )) {
                    return true;
                }
                level.m_6263_(
                    null,
                    this.center.f_82479_,
                    this.center.f_82480_,
                    this.center.f_82481_,
                    this.variant.strongLaser ? ModSounds.JACOB_LADDER_MAX_LASER.get() : ModSounds.JACOB_LADDER_LASER.get(),
                    SoundSource.PLAYERS,
                    this.variant.laserVolume,
                    this.variant == Variant.DISINTEGRATION ? 0.86F : 1.0F
                );
            }

            // At offset 0 this fires together with the beam-start seal, so two seals go out on the
            // first beam tick.
            if ((this.age - this.variant.warningTicks) % 45 == 0) {
                JacobLadderSystem.sendSkySeal(level, caster, this.center, this.variant, 70);
            }
            this.renderBeam(level);
            if ((this.age - this.variant.warningTicks) % DAMAGE_INTERVAL == 0) {
                this.damagePulse(level, caster);
                // Prison captures are interrupted within radius + 1.5 of the center on each pulse
                // tick.
                PrisonRealmSystem.interruptCapturesNear(level, this.center, this.variant.radius + 1.5D);
            }
            // The cast ends after its final tick, e.g. NORMAL at age 135.
            return this.age >= this.duration;
        }

        private void renderWarning(ServerLevel level) {
            // The ring grows from half to full radius over the warning. For NORMAL, age 1 gives 5
            // * (0.5 + 1/45 * 0.5) ≈ 2.56, and age 44 gives ≈ 4.94.
            double ring = this.variant.radius * (0.5D + (this.age / (double) this.variant.warningTicks) * 0.5D);
            int points = this.variant == Variant.DISINTEGRATION ? 56 : 24;
            for (int i = 0; i < points; i++) {
                // Adding age * 0.05 rotates the ring a little each tick.
                double angle = (Math.PI * 2.0D) * i / points + this.age * 0.05D;
                level.m_8767_(ParticleTypes.f_123810_, this.center.f_82479_ + Math.cos(angle) * ring, this.center.f_82480_ + 0.12D, this.center.f_82481_ + Math.sin(angle) * ring, 1, 0.0D, 0.02D, 0.0D, 0.0D);
                if (i % 3 == 0) {
                    level.m_8767_(ParticleTypes.f_123815_, this.center.f_82479_ + Math.cos(angle) * ring, this.center.f_82480_ + this.variant.skyHeight, this.center.f_82481_ + Math.sin(angle) * ring, 1, 0.0D, -0.05D, 0.0D, 0.01D);
                }
                if (this.variant == Variant.DISINTEGRATION && i % 7 == 0) {
                    double inner = ring * 0.55D;
                    // For DISINTEGRATION, the inner ring at 0.55 of the radius spins opposite to
                    // the outer one.
                    double spin = -angle * 1.4D + this.age * 0.09D;
                    level.m_8767_(ParticleTypes.f_175830_, this.center.f_82479_ + Math.cos(spin) * inner, this.center.f_82480_ + 0.45D, this.center.f_82481_ + Math.sin(spin) * inner, 2, 0.03D, 0.04D, 0.03D, 0.02D);
                }
            }
        }

        private void renderBeam(ServerLevel level) {
            // Particle density scales with the variant: 78, 130 or 210 main particles.
            int count = this.variant == Variant.DISINTEGRATION ? 210 : this.variant == Variant.MAXIMUM ? 130 : 78;
            double height = this.variant == Variant.DISINTEGRATION ? 18.0D : 12.0D;
            level.m_8767_(ParticleTypes.f_123810_, this.center.f_82479_, this.center.f_82480_ + 8.0D, this.center.f_82481_, count, this.variant.radius * 0.34D, height, this.variant.radius * 0.34D, 0.035D);
            level.m_8767_(ParticleTypes.f_175830_, this.center.f_82479_, this.center.f_82480_ + 1.0D, this.center.f_82481_, this.variant == Variant.DISINTEGRATION ? 90 : (this.variant == Variant.MAXIMUM ? 48 : 30), this.variant.radius * 0.5D, 1.2D, this.variant.radius * 0.5D, 0.08D);

            int columns = this.variant == Variant.DISINTEGRATION ? 10 : 6;
            for (int column = 0; column < columns; column++) {
                double angle = (Math.PI * 2.0D) * column / columns + this.age * (this.variant == Variant.DISINTEGRATION ? 0.055D : 0.035D);
                double x = this.center.f_82479_ + Math.cos(angle) * this.variant.radius * 0.42D;
                double z = this.center.f_82481_ + Math.sin(angle) * this.variant.radius * 0.42D;
                // Markers every 4 blocks give 8 points per column for y 0 to 28, or 12 points for
                // y 0 to 44 with DISINTEGRATION.
                for (int y = 0; y < (this.variant == Variant.DISINTEGRATION ? 46 : 32); y += 4) {
                    level.m_8767_(ParticleTypes.f_123815_, x, this.center.f_82480_ + y, z, 1, 0.02D, 0.08D, 0.02D, 0.0D);
                }
            }

            if (this.variant.strongLaser) {
                level.m_8767_(ParticleTypes.f_123747_, this.center.f_82479_, this.center.f_82480_ + 10.0D, this.center.f_82481_, 1, 0.0D, 0.0D, 0.0D, 0.0D);
                if (this.variant == Variant.DISINTEGRATION) {
                    level.m_8767_(ParticleTypes.f_123747_, this.center.f_82479_, this.center.f_82480_ + 24.0D, this.center.f_82481_, 1, 0.0D, 0.0D, 0.0D, 0.0D);
                }
            }
        }

        private void damagePulse(ServerLevel level, ServerPlayer caster) {
            float radius = this.variant.radius;
            // The box reaches from 1 below to 88 above the center. The square footprint is trimmed
            // to a circle in the loop.
            AABB area = new AABB(
                this.center.f_82479_ - radius,
                this.center.f_82480_ - 1.0D,
                this.center.f_82481_ - radius,
                this.center.f_82479_ + radius,
                this.center.f_82480_ + 88.0D,
                this.center.f_82481_ + radius
            );
            DamageSource source = caster.m_269291_().m_269425_();
            for (LivingEntity target : level.m_6443_(LivingEntity.class, area, candidate -> JacobLadderSystem.mayHit(caster, candidate))) {
                double dx = target.m_20185_() - this.center.f_82479_;
                double dz = target.m_20189_() - this.center.f_82481_;
                // The distance check is horizontal only, so the hit volume is a vertical cylinder
                // of the variant radius.
                if (dx * dx + dz * dz > radius * radius) {
                    continue;
                }
                float damage = this.variant.damage;
                // Targets whose namespace string equals this mod's id take 35% more damage, e.g.
                // NORMAL 7 becomes 9.45.
                if (target.m_6095_().m_204041_().m_205785_().m_135782_().m_135827_().equals("voidscythe")) {
                    damage *= 1.35F;
                }
                target.m_6469_(source, damage);
                // Also applies a mob effect for 80 ticks at amplifier 0.
                target.m_7292_(new MobEffectInstance(MobEffects.f_19619_, 80, 0, false, true, true));
                // For example, MAXIMUM adds 120 ticks to the game-rule base.
                TechniqueSuppressionSystem.suppress(target, level.m_46469_().m_46215_(ModGameRules.JACOB_LADDER_SUPPRESSION_TICKS) + this.variant.suppressionBonus);
                // Pulls the target 8% of its horizontal offset toward the center and nudges it
                // down by 0.05. A target 4 blocks east gets x -0.32.
                Vec3 pull = this.center.m_82546_(target.m_20182_()).m_82542_(0.08D, 0.0D, 0.08D).m_82520_(0.0D, -0.05D, 0.0D);
                target.m_20256_(target.m_20184_().m_82549_(pull));
                target.f_19864_ = true;
            }
        }
    }
}
