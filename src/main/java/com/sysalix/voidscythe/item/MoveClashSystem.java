/*
 * Detects when two players' moves cross paths and turns the crossing into a timed clash that ends
 * in a burst. tryStart records each move as a short-lived segment in the shared static LINES list
 * and tests it against segments from other owners in the same dimension. A hit removes the older
 * segment and adds a Clash to CLASHES instead of storing the new one. onServerTick runs once per
 * server tick and ages the stored segments. It also plays each clash's particles and sounds until
 * its lifetime ends, when finish compares the two powers to pick a winner or a tie and damages and
 * pushes nearby living entities.
 */
package com.sysalix.voidscythe.item;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

@Mod.EventBusSubscriber(modid = "voidscythe", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class MoveClashSystem {
    /**
     * Segments waiting for a partner, shared by all dimensions and pruned both by tryStart and by
     * the tick handler.
     */
    private static final List<ClashLine> LINES = new ArrayList<>();
    /**
     * Running clashes; each is removed when its tick reports completion or when its dimension's
     * level can no longer be found.
     */
    private static final List<Clash> CLASHES = new ArrayList<>();
    /**
     * Ticks a segment stays matchable: tickExpired decrements before testing, so a segment added
     * with 16 is gone on the 16th run of the tick handler.
     */
    private static final int LINE_LIFETIME = 16;
    /**
     * Ticks a clash plays before finishing; announce also uses it as the effect duration, so the
     * effect lasts about as long as the clash.
     */
    private static final int CLASH_LIFETIME = 58;

    private MoveClashSystem() {
    }

    /**
     * Returns true when the new move starts a clash, and then the move is not stored; otherwise it
     * is kept for later moves to hit and false is returned. Only the first matching line in list
     * order is used.
     */
    public static boolean tryStart(ServerLevel level, ServerPlayer owner, String moveName, Vec3 start, Vec3 direction, double range, double width, float power, int color) {
        // A direction that is nearly zero cannot give a usable unit vector, so one taken from the
        // owner is used instead.
        Vec3 normalizedDirection = direction.m_82556_() < 0.001D ? owner.m_20252_(1.0F).m_82541_() : direction.m_82541_();
        Vec3 end = start.m_82549_(normalizedDirection.m_82490_(range));
        // Width is raised to at least 0.7 and power to at least 1, so the clash threshold and the
        // tie test in finish never work with zero or negative values.
        ClashLine newLine = new ClashLine(level.m_46472_(), owner.m_20148_(), moveName, start, end, Math.max(0.7D, width), Math.max(1.0F, power), color, LINE_LIFETIME);
        Iterator<ClashLine> iterator = LINES.iterator();
        while (iterator.hasNext()) {
            ClashLine existing = iterator.next();
            // Expired lines and lines from any other dimension are dropped as the scan meets them.
            if (existing.expired() || !existing.dimension.equals(newLine.dimension)) {
                iterator.remove();
                continue;
            }
            // A player's own earlier moves never clash with each other.
            if (existing.ownerId.equals(newLine.ownerId)) {
                continue;
            }
            ClashPoint collision = clashPoint(newLine, existing);
            if (collision != null) {
                // The matched line is consumed so it cannot start a second clash with a later
                // move.
                iterator.remove();
                CLASHES.add(new Clash(newLine.dimension, newLine.ownerId, existing.ownerId, newLine.moveName, existing.moveName, collision.position(), newLine.color, existing.color, newLine.power, existing.power, CLASH_LIFETIME));
                announce(level, owner, newLine.moveName, existing.moveName);
                // The other owner may be offline, in which case only the caller is told.
                ServerPlayer otherPlayer = level.m_7654_().m_6846_().m_11259_(existing.ownerId);
                if (otherPlayer != null) {
                    announce(level, otherPlayer, existing.moveName, newLine.moveName);
                }
                level.m_6263_(null, collision.position().f_82479_, collision.position().f_82480_, collision.position().f_82481_, SoundEvents.f_215771_, SoundSource.PLAYERS, 1.45F, 0.62F);
                level.m_6263_(null, collision.position().f_82479_, collision.position().f_82480_, collision.position().f_82481_, SoundEvents.f_11738_, SoundSource.PLAYERS, 1.0F, 0.5F);
                return true;
            }
        }
        // Reached only when no line from another owner came close enough.
        LINES.add(newLine);
        return false;
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Acting only in the END phase counts each server tick once; handling both phases would
        // age everything twice.
        if (event.phase != TickEvent.Phase.END || event.getServer() == null) {
            return;
        }
        LINES.removeIf(ClashLine::tickExpired);
        Iterator<Clash> iterator = CLASHES.iterator();
        while (iterator.hasNext()) {
            Clash clash = iterator.next();
            ServerLevel level = event.getServer().m_129880_(clash.dimension);
            // A clash whose level is unavailable is discarded without finishing, so it deals no
            // damage.
            if (level == null || clash.tick(level)) {
                iterator.remove();
            }
        }
    }

    /**
     * Tells the player which two moves are clashing and applies an effect at amplifier 3 for
     * CLASH_LIFETIME ticks.
     */
    private static void announce(ServerLevel level, ServerPlayer player, String ownMove, String otherMove) {
        player.m_5661_(Component.m_237113_(ownMove + " is clashing with " + otherMove).m_130944_(ChatFormatting.GOLD, ChatFormatting.BOLD), true);
        player.m_7292_(new MobEffectInstance(MobEffects.f_19597_, CLASH_LIFETIME, 3, false, false, false));
    }

    // Samples points along the first line and returns the midpoint of the closest approach if the lines come near enough.
    private static ClashPoint clashPoint(ClashLine first, ClashLine second) {
        // The allowed gap is both widths plus a 2.2 margin, so two lines at the 0.7 minimum width
        // clash when they come within 3.6.
        double closestAllowed = first.width + second.width + 2.2D;
        Vec3 best = null;
        double bestDistance = Double.MAX_VALUE;
        // Tests 29 evenly spaced points from start to end inclusive (fractions 0, 1/28, ... 1), so
        // the closest approach is measured only at those points.
        int samples = 28;
        for (int index = 0; index <= samples; index++) {
            Vec3 point = first.start.m_165921_(first.end, index / (double) samples);
            double distance = distanceToSegment(point, second.start, second.end);
            // Strict comparison keeps the earliest sample when distances tie.
            if (distance < bestDistance) {
                bestDistance = distance;
                Vec3 closest = closestPointOnSegment(point, second.start, second.end);
                // The clash centre is halfway between the sample and its closest point on the
                // second line.
                best = point.m_82549_(closest).m_82490_(0.5D);
            }
        }
        return bestDistance <= closestAllowed ? new ClashPoint(best) : null;
    }

    private static double distanceToSegment(Vec3 point, Vec3 start, Vec3 end) {
        return point.m_82554_(closestPointOnSegment(point, start, end));
    }

    /**
     * Projects the point onto the segment and clamps the fraction to 0..1, so points beyond either
     * end map to that end; start (0,0,0), end (10,0,0) and point (14,3,0) give fraction 1.4,
     * clamped to 1, returning (10,0,0).
     */
    private static Vec3 closestPointOnSegment(Vec3 point, Vec3 start, Vec3 end) {
        Vec3 segment = end.m_82546_(start);
        double lengthSq = segment.m_82556_();
        // A zero-length segment has no direction to project onto, and dividing by its length would
        // break the math, so its start is returned.
        if (lengthSq < 0.000001D) {
            return start;
        }
        double amount = point.m_82546_(start).m_82526_(segment) / lengthSq;
        amount = Math.max(0.0D, Math.min(1.0D, amount));
        return start.m_82549_(segment.m_82490_(amount));
    }

    /**
     * Unpacks a 0xRRGGBB colour into 0..1 channels and ignores bits above the low 24; 0xFF8000
     * gives red 1.0, green 128/255 ≈ 0.502 and blue 0.
     */
    private static DustParticleOptions dust(int color, float size) {
        float red = ((color >> 16) & 255) / 255.0F;
        float green = ((color >> 8) & 255) / 255.0F;
        float blue = (color & 255) / 255.0F;
        return new DustParticleOptions(new Vector3f(red, green, blue), size);
    }

    private record ClashPoint(Vec3 position) {
    }

    /**
     * A move's path as a segment from start to end, with its owner and settings copied into any
     * Clash it starts; only ticksLeft changes after construction.
     */
    private static final class ClashLine {
        private final ResourceKey<Level> dimension;
        private final UUID ownerId;
        private final String moveName;
        private final Vec3 start;
        private final Vec3 end;
        private final double width;
        private final float power;
        private final int color;
        private int ticksLeft;

        private ClashLine(ResourceKey<Level> dimension, UUID ownerId, String moveName, Vec3 start, Vec3 end, double width, float power, int color, int ticksLeft) {
            this.dimension = dimension;
            this.ownerId = ownerId;
            this.moveName = moveName;
            this.start = start;
            this.end = end;
            this.width = width;
            this.power = power;
            this.color = color;
            this.ticksLeft = ticksLeft;
        }

        /**
         * Decrements first, so the current tick counts before the test.
         */
        private boolean tickExpired() {
            this.ticksLeft--;
            return expired();
        }

        private boolean expired() {
            return this.ticksLeft <= 0;
        }
    }

    /**
     * A running clash; the first fields belong to the move that triggered it and the second fields
     * to the line it hit.
     */
    private static final class Clash {
        private final ResourceKey<Level> dimension;
        private final UUID firstOwner;
        private final UUID secondOwner;
        private final String firstMove;
        private final String secondMove;
        private final Vec3 center;
        private final int firstColor;
        private final int secondColor;
        private final float firstPower;
        private final float secondPower;
        private final int lifetime;
        /**
         * Starts at 0 and is incremented at the top of tick, so the first tick sees age 1.
         */
        private int age;

        private Clash(ResourceKey<Level> dimension, UUID firstOwner, UUID secondOwner, String firstMove, String secondMove, Vec3 center, int firstColor, int secondColor, float firstPower, float secondPower, int lifetime) {
            this.dimension = dimension;
            this.firstOwner = firstOwner;
            this.secondOwner = secondOwner;
            this.firstMove = firstMove;
            this.secondMove = secondMove;
            this.center = center;
            this.firstColor = firstColor;
            this.secondColor = secondColor;
            this.firstPower = firstPower;
            this.secondPower = secondPower;
            this.lifetime = lifetime;
        }

        private boolean tick(ServerLevel level) {
            this.age++;
            // Runs from 1/58 up to 1.0 on the final tick; the 1.0 + progress * 0.9 spreads grow
            // with it from about 1.0 to 1.9.
            float progress = this.age / (float) this.lifetime;
            DustParticleOptions firstDust = MoveClashSystem.dust(this.firstColor, 1.4F);
            DustParticleOptions secondDust = MoveClashSystem.dust(this.secondColor, 1.4F);
            // Swings between -0.55 and 0.55 and is added for one colour and subtracted for the
            // other, so the two clouds sway in opposite directions.
            double sway = Math.sin(this.age * 0.32D) * 0.55D;
            level.m_8767_(firstDust, this.center.f_82479_ + sway, this.center.f_82480_ + 0.5D, this.center.f_82481_, 24, 1.0D + progress * 0.9D, 0.65D, 1.0D + progress * 0.9D, 0.07D);
            level.m_8767_(secondDust, this.center.f_82479_ - sway, this.center.f_82480_ + 0.5D, this.center.f_82481_, 24, 1.0D + progress * 0.9D, 0.65D, 1.0D + progress * 0.9D, 0.07D);
            level.m_8767_(ParticleTypes.f_175830_, this.center.f_82479_, this.center.f_82480_ + 0.5D, this.center.f_82481_, 18, 1.4D, 0.8D, 1.4D, 0.08D);
            // Fires at ages 9, 18, ... 54, with pitch rising alongside progress.
            if (this.age % 9 == 0) {
                level.m_6263_(null, this.center.f_82479_, this.center.f_82480_, this.center.f_82481_, SoundEvents.f_276532_, SoundSource.PLAYERS, 1.4F, 0.55F + progress * 0.45F);
            }
            // At age 58 finish runs once, and true tells the tick handler to remove this clash.
            if (this.age >= this.lifetime) {
                finish(level);
                return true;
            }
            return false;
        }

        private void finish(ServerLevel level) {
            float combined = this.firstPower + this.secondPower;
            float difference = Math.abs(this.firstPower - this.secondPower);
            // A tie means the powers differ by at most 14% of their sum: 100 against 80 gives a
            // limit of 25.2 and a difference of 20, so a tie; 100 against 70 gives a limit of 23.8
            // and a difference of 30, so the 100 side wins.
            boolean tie = difference <= combined * 0.14F;
            // Equal powers would pick the first colour, but equal powers always count as a tie
            // because each power is at least 1.
            int winnerColor = this.firstPower >= this.secondPower ? this.firstColor : this.secondColor;
            DustParticleOptions winnerDust = MoveClashSystem.dust(tie ? 0xFFFFFF : winnerColor, tie ? 1.8F : 1.65F);
            level.m_8767_(winnerDust, this.center.f_82479_, this.center.f_82480_ + 0.8D, this.center.f_82481_, tie ? 260 : 180, 3.4D, 1.8D, 3.4D, 0.18D);
            level.m_8767_(ParticleTypes.f_123812_, this.center.f_82479_, this.center.f_82480_ + 0.4D, this.center.f_82481_, tie ? 3 : 1, 0.0D, 0.0D, 0.0D, 0.0D);
            level.m_6263_(null, this.center.f_82479_, this.center.f_82480_, this.center.f_82481_, tie ? SoundEvents.f_11913_ : SoundEvents.f_215771_, SoundSource.PLAYERS, tie ? 1.9F : 1.35F, tie ? 0.55F : 0.82F);
            DamageSource damageSource = level.m_269111_().m_269425_();
            double affectRadius = tie ? 9.0D : 6.5D;
            // Tie damage grows with both powers up to 90 (a sum of 180 gives 32.4); otherwise it
            // grows with the stronger power alone up to 75 (100 gives 16).
            float damage = tie ? Math.min(90.0F, combined * 0.18F) : Math.min(75.0F, Math.max(this.firstPower, this.secondPower) * 0.16F);
            // The box reaches affectRadius from the centre along each axis, so it is a cube and
            // its corners lie farther out than the radius.
            for (LivingEntity target : level.m_6443_(LivingEntity.class, new AABB(this.center, this.center).m_82400_(affectRadius), LivingEntity::m_6084_)) {
                target.m_6469_(damageSource, damage);
                Vec3 push = target.m_20182_().m_82546_(this.center);
                // An entity almost exactly at the centre has no usable outward direction, so it is
                // pushed along +Z rather than normalizing a near-zero vector.
                if (push.m_82556_() < 0.01D) {
                    push = new Vec3(0.0D, 0.0D, 1.0D);
                }
                // Adds the outward push to existing motion, then adds a fixed upward lift.
                target.m_20256_(target.m_20184_().m_82549_(push.m_82541_().m_82490_(tie ? 1.35D : 0.9D)).m_82520_(0.0D, tie ? 0.45D : 0.25D, 0.0D));
                target.f_19864_ = true;
            }
            notifyOwners(level, tie);
        }

        /**
         * Offline owners get no message, because message skips null players.
         */
        private void notifyOwners(ServerLevel level, boolean tie) {
            ServerPlayer first = level.m_7654_().m_6846_().m_11259_(this.firstOwner);
            ServerPlayer second = level.m_7654_().m_6846_().m_11259_(this.secondOwner);
            if (tie) {
                message(first, "The clash detonated.");
                message(second, "The clash detonated.");
            } else if (this.firstPower > this.secondPower) {
                message(first, this.firstMove + " overpowered " + this.secondMove + ".");
                message(second, this.secondMove + " lost the clash.");
            } else {
                message(second, this.secondMove + " overpowered " + this.firstMove + ".");
                message(first, this.firstMove + " lost the clash.");
            }
        }

        private void message(ServerPlayer player, String text) {
            if (player != null) {
                player.m_5661_(Component.m_237113_(text).m_130940_(ChatFormatting.GOLD), true);
            }
        }
    }
}
