/*
 * Runs two server-side launch moves whose state lives as absolute expiry stamps in entity
 * persistent data, compared against the time read from the level. tickCloneLaunch flies a clone
 * into a target once per owner cooldown, landing at most one hit per launch window. launchPlayer
 * has up to two nearby LAUNCH-mode clones boost their summoner toward a target, then arms a short
 * guide window. During it, tickPlayerLaunchGuidance steers the player each tick until contact or
 * expiry, and tickSelfLaunchHelperPose keeps the recorded helper clones posed.
 * shouldSuppressCloneLaunch reports whether the self-launch input lock is still running.
 */
package net.quavivel.system.clone;

import java.util.Comparator;
import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.PacketDistributor;
import net.quavivel.entity.EntityKageBunshin.EC;
import net.quavivel.network.QuavivelNetwork;
import net.quavivel.network.PlayerAnimationMessage;
import net.quavivel.system.KageBunshinModeManager;

public final class ShadowCloneLaunchControl {
    /**
     * Owner-side keys. clearSelfLaunchGuidance removes target, guide, hit and both helper keys;
     * the two cooldowns and the input lock are never removed and just expire.
     */
    private static final String OWNER_NEXT_CLONE_LAUNCH_KEY = "QuavivelLaunchNextCloneLaunch";
    private static final String OWNER_NEXT_SELF_LAUNCH_KEY = "QuavivelLaunchNextSelfLaunch";
    private static final String OWNER_SELF_LAUNCH_INPUT_LOCK_KEY = "QuavivelLaunchSelfInputLock";
    private static final String OWNER_SELF_LAUNCH_TARGET_KEY = "QuavivelLaunchSelfTarget";
    private static final String OWNER_SELF_LAUNCH_GUIDE_UNTIL_KEY = "QuavivelLaunchSelfGuideUntil";
    private static final String OWNER_SELF_LAUNCH_HIT_KEY = "QuavivelLaunchSelfHit";
    private static final String OWNER_SELF_LAUNCH_HELPER_A_KEY = "QuavivelLaunchSelfHelperA";
    private static final String OWNER_SELF_LAUNCH_HELPER_B_KEY = "QuavivelLaunchSelfHelperB";

    /**
     * Clone-side keys for one launch window, always removed together by clearCloneLaunch.
     */
    private static final String CLONE_LAUNCH_UNTIL_KEY = "QuavivelLaunchCloneLaunchUntil";
    private static final String CLONE_LAUNCH_TARGET_KEY = "QuavivelLaunchCloneLaunchTarget";
    private static final String CLONE_LAUNCH_HIT_KEY = "QuavivelLaunchCloneLaunchHit";

    private static final String LAUNCH_FLIGHT_ANIMATION = "launch_fly";

    /**
     * Tick durations added to the current time to form expiry stamps. The clone cooldown is stored
     * on the owner, so all of one owner's clones share a single 95-tick cooldown while each window
     * lasts 34.
     */
    private static final int CLONE_LAUNCH_COOLDOWN_TICKS = 95;
    private static final int SELF_LAUNCH_COOLDOWN_TICKS = 55;
    private static final int SELF_LAUNCH_INPUT_LOCK_TICKS = 18;
    private static final int SELF_LAUNCH_GUIDE_TICKS = 16;
    private static final int SELF_LAUNCH_FLIGHT_ANIMATION_TICKS = 24;
    private static final int CLONE_LAUNCH_DURATION_TICKS = 34;

    /**
     * The clone range is compared as a squared distance, 6.5 * 6.5 = 42.25. The speed bounds clamp
     * both the initial self-launch and every guided tick.
     */
    private static final double SELF_LAUNCH_CLONE_RANGE = 6.5D;
    private static final double SELF_LAUNCH_MIN_SPEED = 1.15D;
    private static final double SELF_LAUNCH_MAX_SPEED = 2.55D;
    private static final double CLONE_LAUNCH_FLIGHT_SPEED = 1.62D;
    private static final double CLONE_LAUNCH_MAX_DISTANCE = 52.0D;

    private ShadowCloneLaunchControl() {
    }

    public static boolean tickCloneLaunch(EC clone, LivingEntity owner, LivingEntity target) {
        if (clone == null || owner == null || target == null || !target.m_6084_() || clone.m_7307_(target)
                || tooHeavy(target)) {
            // Any failed guard tears down the window and drops gravity override, so a stale window
            // cannot resume later.
            clearCloneLaunch(clone);
            if (clone != null) {
                clone.setLaunchAnimState(1);
            }
            return false;
        }

        long now = clone.m_9236_().m_46467_();
        // A window counts as live only while its expiry is ahead and its stored target id matches
        // this target; a new target needs a fresh start, which is subject to the owner cooldown.
        boolean active = clone.getPersistentData().m_128454_(CLONE_LAUNCH_UNTIL_KEY) > now
                && clone.getPersistentData().m_128451_(CLONE_LAUNCH_TARGET_KEY) == target.m_19879_();
        if (!active) {
            long nextLaunch = owner.getPersistentData().m_128454_(OWNER_NEXT_CLONE_LAUNCH_KEY);
            // Compares squared distance with 52 squared (2704), so launches start only within 52
            // blocks.
            if (nextLaunch > now || clone.m_20280_(target) > 52.0D * 52.0D) {
                clone.setLaunchAnimState(1);
                clone.m_20242_(false);
                return false;
            }

            // Starting a launch: owner cooldown to now + 95, window to now + 34, and the hit flag
            // reset so one hit can land.
            owner.getPersistentData().m_128356_(OWNER_NEXT_CLONE_LAUNCH_KEY, now + CLONE_LAUNCH_COOLDOWN_TICKS);
            clone.getPersistentData().m_128356_(CLONE_LAUNCH_UNTIL_KEY, now + CLONE_LAUNCH_DURATION_TICKS);
            clone.getPersistentData().m_128405_(CLONE_LAUNCH_TARGET_KEY, target.m_19879_());
            clone.getPersistentData().m_128379_(CLONE_LAUNCH_HIT_KEY, false);
            active = true;
        }

        if (!active) {
            clone.setLaunchAnimState(1);
            return false;
        }

        clone.setLaunchAnimState(2);
        driveCloneIntoTarget(clone, target);
        // The hit flag is set before impactTarget, so one window deals damage once. Example:
        // widths 0.6 and 0.6 give radius 2.15, and 2.15² + 0.65 = 5.2725, so contact is within
        // about 2.30 blocks.
        if (!clone.getPersistentData().m_128471_(CLONE_LAUNCH_HIT_KEY) && clone.m_20280_(target) <= hitRangeSqr(clone, target)) {
            clone.getPersistentData().m_128379_(CLONE_LAUNCH_HIT_KEY, true);
            impactTarget(clone, target);
        }

        // Tears down one tick before the stamp passes (expiry <= now + 1), so the last active tick
        // also resets the animation state.
        if (clone.getPersistentData().m_128454_(CLONE_LAUNCH_UNTIL_KEY) <= now + 1L) {
            clearCloneLaunch(clone);
            clone.setLaunchAnimState(1);
        }
        return true;
    }

    /**
     * Returns how many helper clones were used, 0 to 2; a 0 result leaves the self-launch cooldown
     * unchanged.
     */
    public static int launchPlayer(ServerPlayer player, LivingEntity target, List<EC> clones) {
        if (player == null || target == null || !target.m_6084_() || clones == null || clones.isEmpty() || tooHeavy(target)) {
            return 0;
        }
        long now = player.m_9236_().m_46467_();
        if (player.getPersistentData().m_128454_(OWNER_NEXT_SELF_LAUNCH_KEY) > now) {
            return 0;
        }
        // The input lock is written before helpers and direction are checked, so any attempt made
        // off cooldown holds the lock for 18 ticks, even one that returns 0.
        player.getPersistentData().m_128356_(OWNER_SELF_LAUNCH_INPUT_LOCK_KEY, now + SELF_LAUNCH_INPUT_LOCK_TICKS);

        // Helpers must be alive, summoned by this player, in LAUNCH mode, not the original clone,
        // and within 6.5 blocks; the nearest two are kept.
        List<EC> helpers = clones.stream()
                .filter(clone -> clone != null
                && clone.m_6084_()
                && clone.getSummoner() == player
                && clone.getCloneMode() == KageBunshinModeManager.Mode.LAUNCH
                && !clone.isOriginalClone()
                && clone.m_20280_(player) <= SELF_LAUNCH_CLONE_RANGE * SELF_LAUNCH_CLONE_RANGE)
                .sorted(Comparator.comparingDouble(clone -> clone.m_20280_(player)))
                .limit(2L)
                .toList();
        if (helpers.isEmpty()) {
            return 0;
        }

        Vec3 aim = selfLaunchAimPoint(player, target);
        Vec3 direction = horizontal(target.m_20182_().m_82546_(aim));
        // direction is zero when aim and target share x and z, and the launch is abandoned before
        // any state is written.
        if (direction.m_82556_() < 0.0001D) {
            return 0;
        }

        // Old helper ids are cleared first, so a one-helper launch cannot leave a stale B slot
        // from an earlier launch.
        player.getPersistentData().m_128473_(OWNER_SELF_LAUNCH_HELPER_A_KEY);
        player.getPersistentData().m_128473_(OWNER_SELF_LAUNCH_HELPER_B_KEY);

        int helperIndex = 0;
        for (EC clone : helpers) {
            clone.m_21573_().m_26573_();
            clone.m_21563_().m_24960_(target, 35.0F, 35.0F);
            clone.m_6674_(InteractionHand.MAIN_HAND);
            clone.setLaunchAnimState(3);
            player.getPersistentData().m_128405_(helperIndex == 0 ? OWNER_SELF_LAUNCH_HELPER_A_KEY : OWNER_SELF_LAUNCH_HELPER_B_KEY,
                    clone.m_19879_());
            helperIndex++;

            // Each helper gets a 0.22 horizontal nudge toward the player and at least 0.12 upward
            // velocity.
            Vec3 helperPush = horizontal(player.m_20182_().m_82546_(clone.m_20182_())).m_82490_(0.22D);
            clone.m_20334_(helperPush.f_82479_, Math.max(clone.m_20184_().f_82480_, 0.12D), helperPush.f_82481_);
            clone.f_19812_ = true;
        }

        double distance = Math.sqrt(horizontal(aim.m_82546_(player.m_20182_())).m_82556_());
        // Example: 8 blocks to the aim point gives 0.58 + 0.92 = 1.50. Under about 4.96 blocks the
        // speed clamps to 1.15, and past about 17.13 it caps at 2.55.
        double speed = Mth.m_14008_(0.58D + distance * 0.115D, SELF_LAUNCH_MIN_SPEED, SELF_LAUNCH_MAX_SPEED);
        player.m_20334_(direction.f_82479_ * speed, Math.max(player.m_20184_().f_82480_, 0.34D), direction.f_82481_ * speed);
        player.f_19789_ = 0.0F;
        player.f_19812_ = true;
        player.f_19864_ = true;
        // The new velocity is also sent straight to the player's own connection, since the
        // velocity change alone is not relied on to reach that player's client.
        player.f_8906_.m_9829_(new ClientboundSetEntityMotionPacket(player));
        QuavivelNetwork.PACKET_HANDLER.send(
                PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
                PlayerAnimationMessage.forEntity(player.m_19879_(), LAUNCH_FLIGHT_ANIMATION, SELF_LAUNCH_FLIGHT_ANIMATION_TICKS));

        // Arms guidance after the boost: cooldown now + 55, guide window now + 16, target id
        // stored, hit flag reset.
        player.getPersistentData().m_128356_(OWNER_NEXT_SELF_LAUNCH_KEY, now + SELF_LAUNCH_COOLDOWN_TICKS);
        player.getPersistentData().m_128405_(OWNER_SELF_LAUNCH_TARGET_KEY, target.m_19879_());
        player.getPersistentData().m_128356_(OWNER_SELF_LAUNCH_GUIDE_UNTIL_KEY, now + SELF_LAUNCH_GUIDE_TICKS);
        player.getPersistentData().m_128379_(OWNER_SELF_LAUNCH_HIT_KEY, false);

        if (player.m_9236_() instanceof ServerLevel server) {
            server.m_8767_(ParticleTypes.f_123796_, player.m_20185_(), player.m_20227_(0.35D), player.m_20189_(),
                    16, 0.35D, 0.12D, 0.35D, 0.08D);
            for (EC clone : helpers) {
                server.m_8767_(ParticleTypes.f_123766_, clone.m_20185_(), clone.m_20227_(0.65D), clone.m_20189_(),
                        2, 0.12D, 0.08D, 0.12D, 0.01D);
                server.m_8767_(ParticleTypes.f_123796_, (clone.m_20185_() + player.m_20185_()) * 0.5D,
                        player.m_20227_(0.40D), (clone.m_20189_() + player.m_20189_()) * 0.5D,
                        10, 0.18D, 0.08D, 0.18D, 0.05D);
            }
            server.m_5594_(null, player.m_20183_(), SoundEvents.f_12314_, SoundSource.PLAYERS, 0.9F, 1.25F);
        }
        return helpers.size();
    }

    /**
     * Returns false when a guard fails or the guide window has passed. While the window is open it
     * returns true for every clone, but only clones recorded as helper A or B are posed; others
     * are reset to animation state 1.
     */
    public static boolean tickSelfLaunchHelperPose(EC clone, LivingEntity owner, LivingEntity target) {
        if (clone == null || owner == null || clone.m_9236_().m_5776_()) {
            return false;
        }
        long now = clone.m_9236_().m_46467_();
        if (owner.getPersistentData().m_128454_(OWNER_SELF_LAUNCH_GUIDE_UNTIL_KEY) <= now) {
            return false;
        }
        boolean helper = owner.getPersistentData().m_128451_(OWNER_SELF_LAUNCH_HELPER_A_KEY) == clone.m_19879_()
                || owner.getPersistentData().m_128451_(OWNER_SELF_LAUNCH_HELPER_B_KEY) == clone.m_19879_();
        if (!helper) {
            clone.setLaunchAnimState(1);
            return true;
        }

        clone.m_21573_().m_26573_();
        clone.setLaunchAnimState(3);
        // Looks at the target while it is alive, otherwise at the owner.
        LivingEntity look = target != null && target.m_6084_() ? target : owner;
        clone.m_21563_().m_24960_(look, 35.0F, 35.0F);

        Vec3 towardOwner = horizontal(owner.m_20182_().m_82546_(clone.m_20182_()));
        if (towardOwner.m_82556_() > 0.0001D) {
            Vec3 motion = clone.m_20184_();
            Vec3 push = towardOwner.m_82490_(0.08D);
            // Combines current horizontal motion with a 0.08 pull toward the owner using factor
            // 0.35, and keeps upward motion at least 0.04 so helpers stay lifted.
            clone.m_20334_(Mth.m_14139_(0.35D, motion.f_82479_, push.f_82479_),
                    Math.max(motion.f_82480_, 0.04D),
                    Mth.m_14139_(0.35D, motion.f_82481_, push.f_82481_));
            clone.f_19812_ = true;
            clone.f_19864_ = true;
        }

        // Particles only on every fourth tick of the clone's own counter, to limit spawns.
        if (clone.m_9236_() instanceof ServerLevel server && clone.f_19797_ % 4 == 0) {
            server.m_8767_(ParticleTypes.f_123796_, clone.m_20185_(), clone.m_20227_(0.45D), clone.m_20189_(),
                    4, 0.16D, 0.05D, 0.16D, 0.025D);
        }
        return true;
    }

    public static boolean shouldSuppressCloneLaunch(ServerPlayer player) {
        return player != null && player.getPersistentData().m_128454_(OWNER_SELF_LAUNCH_INPUT_LOCK_KEY) > player.m_9236_().m_46467_();
    }

    /**
     * Extends the lock to 18 ticks from now, replacing any earlier stamp even if it ran later.
     */
    public static void holdSelfLaunchInput(ServerPlayer player) {
        if (player != null) {
            player.getPersistentData().m_128356_(OWNER_SELF_LAUNCH_INPUT_LOCK_KEY, player.m_9236_().m_46467_() + SELF_LAUNCH_INPUT_LOCK_TICKS);
        }
    }

    /**
     * Steers the player each tick while the guide window is open. It ends by clearing guidance on
     * expiry, on a missing, dead or too-heavy target, or on contact.
     */
    public static void tickPlayerLaunchGuidance(ServerPlayer player) {
        if (player == null || player.m_9236_().m_5776_()) {
            return;
        }
        long now = player.m_9236_().m_46467_();
        long until = player.getPersistentData().m_128454_(OWNER_SELF_LAUNCH_GUIDE_UNTIL_KEY);
        if (until <= now) {
            clearSelfLaunchGuidance(player);
            return;
        }

        LivingEntity target = null;
        if (player.getPersistentData().m_128441_(OWNER_SELF_LAUNCH_TARGET_KEY)
                && player.m_9236_().m_6815_(player.getPersistentData().m_128451_(OWNER_SELF_LAUNCH_TARGET_KEY)) instanceof LivingEntity living) {
            target = living;
        }
        if (target == null || !target.m_6084_() || tooHeavy(target)) {
            clearSelfLaunchGuidance(player);
            return;
        }

        Vec3 aim = selfLaunchAimPoint(player, target);
        Vec3 to = aim.m_82546_(player.m_20182_());
        double horizontalDistance = Math.sqrt(to.f_82479_ * to.f_82479_ + to.f_82481_ * to.f_82481_);
        // Example: player and target widths of 0.6 give a contact distance of 2.25 horizontal
        // blocks to the aim point.
        double contactDistance = player.m_20205_() + target.m_20205_() + 1.05D;
        if (horizontalDistance <= contactDistance) {
            // The hit flag makes the 4-point hit and knockback land at most once. Guidance is then
            // cleared whether or not the hit was new.
            if (!player.getPersistentData().m_128471_(OWNER_SELF_LAUNCH_HIT_KEY)) {
                player.getPersistentData().m_128379_(OWNER_SELF_LAUNCH_HIT_KEY, true);
                target.f_19802_ = Math.min(target.f_19802_, 3);
                target.m_6469_(player.m_269291_().m_269075_(player), 4.0F);
                Vec3 push = horizontal(target.m_20182_().m_82546_(player.m_20182_()));
                target.m_5997_(push.f_82479_ * 0.45D, 0.16D, push.f_82481_ * 0.45D);
                target.f_19864_ = true;
            }
            clearSelfLaunchGuidance(player);
            return;
        }

        Vec3 direction = horizontal(to);
        // Speed aims to cover the rest of the distance in the remaining ticks, plus 0.24. Example:
        // 6 blocks with 4 ticks left gives 1.5 + 0.24 = 1.74. Vertical motion decays by 0.72 each
        // tick, floored at 0.12.
        double remainingTicks = Math.max(1.0D, until - now);
        double speed = Mth.m_14008_(horizontalDistance / remainingTicks + 0.24D,
                SELF_LAUNCH_MIN_SPEED, SELF_LAUNCH_MAX_SPEED);
        player.m_20334_(direction.f_82479_ * speed, Math.max(player.m_20184_().f_82480_ * 0.72D, 0.12D),
                direction.f_82481_ * speed);
        player.f_19789_ = 0.0F;
        player.f_19812_ = true;
        player.f_19864_ = true;
        player.f_8906_.m_9829_(new ClientboundSetEntityMotionPacket(player));
    }

    /**
     * Size and strength gate shared by both launch paths: width above 3.8, height above 4.8, or
     * the third value above 260 blocks a launch.
     */
    public static boolean tooHeavy(LivingEntity target) {
        return target.m_20205_() > 3.8F
                || target.m_20206_() > 4.8F
                || target.m_21233_() > 260.0F;
    }

    private static void driveCloneIntoTarget(EC clone, LivingEntity target) {
        clone.m_21573_().m_26573_();
        clone.m_21563_().m_24960_(target, 40.0F, 35.0F);
        // Flies from 38% of the clone's height toward 45% of the target's height. Vertical speed
        // is clamped to [-0.18, 0.48] so the clone cannot climb or dive steeply, and horizontal
        // speed is the unit direction times 1.62.
        Vec3 aim = target.m_20182_().m_82520_(0.0D, target.m_20206_() * 0.45D, 0.0D);
        Vec3 direction = aim.m_82546_(clone.m_20182_().m_82520_(0.0D, clone.m_20206_() * 0.38D, 0.0D));
        if (direction.m_82556_() < 0.0001D) {
            return;
        }
        direction = direction.m_82541_();
        clone.m_20242_(true);
        clone.m_20334_(direction.f_82479_ * CLONE_LAUNCH_FLIGHT_SPEED,
                Mth.m_14008_(direction.f_82480_ * CLONE_LAUNCH_FLIGHT_SPEED, -0.18D, 0.48D),
                direction.f_82481_ * CLONE_LAUNCH_FLIGHT_SPEED);
        clone.f_19789_ = 0.0F;
        clone.f_19812_ = true;
        clone.f_19864_ = true;
        clone.m_6674_(InteractionHand.MAIN_HAND);
    }

    private static void impactTarget(EC clone, LivingEntity target) {
        target.f_19802_ = Math.min(target.f_19802_, 3);
        target.m_6469_(clone.m_269291_().m_269333_(clone), 5.5F);
        Vec3 direction = horizontal(target.m_20182_().m_82546_(clone.m_20182_()));
        target.m_5997_(direction.f_82479_ * 0.72D, 0.20D, direction.f_82481_ * 0.72D);
        target.f_19864_ = true;
        // The effect lasts 16 ticks at amplifier 0, with both boolean flags after the amplifier
        // false.
        target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 16, 0, false, false, true));
        if (clone.m_9236_() instanceof ServerLevel server) {
            server.m_8767_(ParticleTypes.f_123797_, target.m_20185_(), target.m_20227_(0.55D), target.m_20189_(),
                    12, 0.24D, 0.15D, 0.24D, 0.08D);
            server.m_5594_(null, target.m_20183_(), SoundEvents.f_12314_, SoundSource.HOSTILE, 0.8F, 0.75F);
        }
        // After impact the clone rebounds 0.32 away from the target horizontally with at least
        // 0.20 upward velocity, and gravity is restored.
        clone.m_20334_(direction.f_82479_ * -0.32D, Math.max(clone.m_20184_().f_82480_, 0.20D), direction.f_82481_ * -0.32D);
        clone.m_20242_(false);
    }

    private static double hitRangeSqr(EC clone, LivingEntity target) {
        double radius = clone.m_20205_() + target.m_20205_() + 0.95D;
        return radius * radius + 0.65D;
    }

    private static void clearCloneLaunch(EC clone) {
        if (clone == null) {
            return;
        }
        clone.getPersistentData().m_128473_(CLONE_LAUNCH_UNTIL_KEY);
        clone.getPersistentData().m_128473_(CLONE_LAUNCH_TARGET_KEY);
        clone.getPersistentData().m_128473_(CLONE_LAUNCH_HIT_KEY);
        clone.m_20242_(false);
    }

    private static void clearSelfLaunchGuidance(ServerPlayer player) {
        player.getPersistentData().m_128473_(OWNER_SELF_LAUNCH_TARGET_KEY);
        player.getPersistentData().m_128473_(OWNER_SELF_LAUNCH_GUIDE_UNTIL_KEY);
        player.getPersistentData().m_128473_(OWNER_SELF_LAUNCH_HIT_KEY);
        player.getPersistentData().m_128473_(OWNER_SELF_LAUNCH_HELPER_A_KEY);
        player.getPersistentData().m_128473_(OWNER_SELF_LAUNCH_HELPER_B_KEY);
    }

    /**
     * Places the aim point stopDistance short of the target along the player-to-target line,
     * raised by 12% of target height. Example: widths 0.6 each give 0.33 + 0.30 + 0.65 = 1.28, so
     * the 1.35 floor applies.
     */
    private static Vec3 selfLaunchAimPoint(ServerPlayer player, LivingEntity target) {
        Vec3 approach = horizontal(target.m_20182_().m_82546_(player.m_20182_()));
        if (approach.m_82556_() < 0.0001D) {
            // When player and target share x and z, the opposite of the target's m_20252_ vector
            // is used as the approach instead.
            approach = horizontal(target.m_20252_(1.0F).m_82490_(-1.0D));
        }
        double stopDistance = Math.max(1.35D, target.m_20205_() * 0.55D + player.m_20205_() * 0.50D + 0.65D);
        return target.m_20182_()
                .m_82546_(approach.m_82490_(stopDistance))
                .m_82520_(0.0D, target.m_20206_() * 0.12D, 0.0D);
    }

    /**
     * Flattens to x/z and normalizes, returning the zero vector when the flat length squared is
     * under 0.0001, so callers can test for zero rather than divide.
     */
    private static Vec3 horizontal(Vec3 vector) {
        Vec3 flat = new Vec3(vector.f_82479_, 0.0D, vector.f_82481_);
        return flat.m_82556_() < 0.0001D ? Vec3.f_82478_ : flat.m_82541_();
    }
}
