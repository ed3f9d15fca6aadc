/*
 * Runs the client side of combat lock-on. It picks a living target near the centre of view and
 * keeps a virtual camera yaw and pitch eased towards it each tick. It also turns the local player
 * towards the target, and drops the lock when the target dies, disappears, or stays out of range
 * or sight past a grace period. All state is static and shared: the camera angles, their
 * previous-tick copies, an initialised flag and two tick counters. `tick` must copy the current
 * angles into the old ones before `applyLockCameraAndBody` moves them, because
 * `onComputeCameraAngles` blends old to current by the partial tick. Lock changes are applied
 * locally through `NYCombatClientState.applyLockOn`, and `NYCombatLockOnMessage` carries them to
 * the server.
 */
package net.quavivel.combat.client;

import java.util.Comparator;
import java.util.Optional;

import net.minecraft.client.Camera;
import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.quavivel.combat.client.camera.NYLockOnCameraController;
import net.quavivel.combat.hitbox.HitboxResolver;
import net.quavivel.combat.network.NYCombatLockOnMessage;
import net.quavivel.network.QuavivelNetwork;

@OnlyIn(Dist.CLIENT)
@Mod.EventBusSubscriber(modid = "voidscythe", value = Dist.CLIENT)
public final class NYCombatLockOnClient {
    /**
     * Acquisition searches a box this far out horizontally and keeps only targets within this
     * straight-line distance. LOCK_RANGE is wider, so a target at 29 blocks stays locked but
     * cannot be newly picked.
     */
    private static final double PICK_RANGE = 28.0;
    private static final double LOCK_RANGE = 30.0;
    private static final double PICK_VERTICAL_RANGE = 9.0;
    /**
     * Screen-space half-widths in degrees used to normalise candidate offsets; switching looks
     * much wider than first acquisition.
     */
    private static final double ACQUIRE_SCREEN_YAW = 74.0;
    private static final double ACQUIRE_SCREEN_PITCH = 55.0;
    private static final double SWITCH_SCREEN_YAW = 150.0;
    private static final double SWITCH_SCREEN_PITCH = 72.0;
    /**
     * Tick counts for the lost-sight grace and for the pause after a forced release; the methods
     * below use the literal values 18 and 12.
     */
    private static final int LOST_SIGHT_GRACE_TICKS = 18;
    private static final int REACQUIRE_BLOCK_TICKS = 12;
    /**
     * NaN marks that no yaw has been taken since the last reset.
     */
    private static float lastYaw = Float.NaN;
    private static int lostSightTicks;
    /**
     * Current and previous-tick virtual camera angles, valid only while cameraInitialized is true.
     */
    private static float cameraYaw;
    private static float cameraPitch;
    private static float cameraYawOld;
    private static float cameraPitchOld;
    private static boolean cameraInitialized;
    private static int reacquireBlockTicks;

    private NYCombatLockOnClient() {
    }

    /**
     * Returns the message for a toggle press: (-1,false,0) when lock-on cannot run, a release
     * (-1,true,0) when already locked or while the reacquire pause runs, otherwise the picked id,
     * which is -1 if nothing qualifies.
     */
    public static NYCombatLockOnMessage buildToggleMessage(Minecraft mc) {
        if (mc == null || mc.f_91074_ == null || mc.f_91073_ == null || !NYCombatClientState.isEnabled()) {
            return new NYCombatLockOnMessage(-1, false, 0);
        }
        if (NYCombatClientState.getLockOnTargetId() >= 0) {
            // Unlocking is applied locally at once, before the caller sends the release.
            NYCombatClientState.applyLockOn(-1);
            return new NYCombatLockOnMessage(-1, true, 0);
        }
        if (reacquireBlockTicks > 0) {
            return new NYCombatLockOnMessage(-1, true, 0);
        }
        // Seeding the camera first makes scoreCandidate measure screen offsets from the current
        // view, not from stale angles.
        initializeCamera(mc, mc.f_91074_);
        final int targetId = NYCombatLockOnClient.selectTargetId(mc, 0, -1).orElse(-1);
        if (targetId >= 0) {
            NYCombatClientState.applyLockOn(targetId);
        }
        return new NYCombatLockOnMessage(targetId, false, 0);
    }

    /**
     * Any synced change restarts the lost-sight count; a real target also re-seeds the camera and
     * lifts the reacquire pause.
     */
    public static void onSyncedTargetChanged(int targetId) {
        lostSightTicks = 0;
        if (targetId < 0) {
            cameraInitialized = false;
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ != null) {
            initializeCamera(mc, mc.f_91074_);
            reacquireBlockTicks = 0;
        }
    }

    public static void tick(Minecraft mc) {
        // Called at the start of every tick, before this tick's rotation code can record a new
        // automated step.
        NYCombatAimAssistClient.consumeAutomatedYawStep();
        // The pause counts down even on ticks where the lock is not running.
        if (reacquireBlockTicks > 0) {
            --reacquireBlockTicks;
        }
        // Any of these conditions drops all lock state, not just the target.
        if (mc == null || mc.f_91074_ == null || mc.f_91073_ == null || mc.f_91080_ != null
                || !NYCombatClientState.isEnabled()) {
            NYCombatLockOnClient.reset();
            return;
        }
        LocalPlayer player = mc.f_91074_;
        int currentTargetId = NYCombatClientState.getLockOnTargetId();
        if (currentTargetId < 0) {
            cameraInitialized = false;
            lastYaw = Float.NaN;
            return;
        }
        NYCombatLockOnClient.beginCameraTick(player);
        if (Float.isNaN(lastYaw)) {
            lastYaw = player.m_146908_();
        }
        lastYaw = player.m_146908_();
        // A missing or non-living entity, or a dead or removed one, clears the lock at once and
        // starts the reacquire pause. A target that is only out of range or sight gets the grace
        // period instead.
        Entity entity = mc.f_91073_.m_6815_(currentTargetId);
        if (!(entity instanceof LivingEntity)) {
            NYCombatLockOnClient.clearLockedTarget(mc, true);
            return;
        }
        LivingEntity target = (LivingEntity) entity;
        if (!target.m_6084_() || target.m_213877_()) {
            NYCombatLockOnClient.clearLockedTarget(mc, true);
            return;
        }
        if (!NYCombatLockOnClient.isLockStillUsable(player, target)) {
            NYCombatLockOnClient.handleLostTarget(mc);
            return;
        }
        lostSightTicks = 0;
        NYCombatLockOnClient.applyLockCameraAndBody(mc, player, target);
    }

    /**
     * Only the sign of direction matters; the current target is excluded from candidates, so a
     * switch never lands on it again.
     */
    public static void switchLockedTarget(Minecraft mc, int direction) {
        if (mc == null || mc.f_91074_ == null || mc.f_91073_ == null || mc.f_91080_ != null
                || !NYCombatClientState.isEnabled() || direction == 0) {
            return;
        }
        int currentTargetId = NYCombatClientState.getLockOnTargetId();
        if (currentTargetId < 0) {
            return;
        }
        NYCombatLockOnClient.selectTargetId(mc, direction > 0 ? 1 : -1, currentTargetId).ifPresent(nextId -> {
            NYCombatClientState.applyLockOn((int) nextId);
            // Unlike the toggle, a switch sends its own message with the chosen id and the ±1
            // direction.
            QuavivelNetwork.PACKET_HANDLER.sendToServer(
                    new NYCombatLockOnMessage((int) nextId, false, direction > 0 ? 1 : -1));
        });
    }

    /**
     * Turns the player yaw towards the body aim in a single step clamped to ±55 degrees. For
     * example, an 80-degree wrapped difference becomes a 55-degree turn, and differences under
     * 0.02 degrees are skipped.
     */
    public static void snapToTargetForAttack(Minecraft mc) {
        if (mc == null || mc.f_91074_ == null || mc.f_91073_ == null || !NYCombatClientState.isEnabled()) {
            return;
        }
        int targetId = NYCombatClientState.getLockOnTargetId();
        if (targetId < 0 || !(mc.f_91073_.m_6815_(targetId) instanceof LivingEntity target)) {
            return;
        }
        if (!NYCombatLockOnClient.isLockStillUsable(mc.f_91074_, target)) {
            return;
        }
        Rot targetRot = NYCombatLockOnClient.targetRotation(mc, mc.f_91074_, target);
        float step = Mth.m_14036_(Mth
                .m_14177_(targetRot.bodyYaw - mc.f_91074_.m_146908_()), -55.0f, 55.0f);
        if (Math.abs(step) < 0.02f) {
            return;
        }
        float yaw = mc.f_91074_.m_146908_() + step;
        mc.f_91074_.m_146922_(yaw);
        mc.f_91074_.m_5616_(yaw);
        // The third value is blended 70% of the way towards the new yaw rather than snapped.
        mc.f_91074_.m_5618_(Mth.m_14189_(0.7f, mc.f_91074_.f_20883_, yaw));
        NYCombatAimAssistClient.recordAutomatedYawStep(step);
    }

    /**
     * Leaves the lock id in NYCombatClientState untouched; only this class's camera and counter
     * state is cleared.
     */
    public static void reset() {
        lastYaw = Float.NaN;
        NYCombatAimAssistClient.consumeAutomatedYawStep();
        lostSightTicks = 0;
        cameraInitialized = false;
        reacquireBlockTicks = 0;
    }

    /**
     * In first person, replaces the view angles with a blend of last tick's and this tick's
     * virtual camera. At partial 0.5 with old yaw 10 and new yaw 20, the view yaw is 15. Other
     * view modes are left as they are here.
     */
    @SubscribeEvent
    public static void onComputeCameraAngles(ViewportEvent.ComputeCameraAngles event) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91073_ == null || !NYCombatClientState.isEnabled()) {
            return;
        }
        if (NYCombatClientState.getLockOnTargetId() < 0 || !cameraInitialized) {
            return;
        }
        if (mc.f_91066_.m_92176_() != CameraType.FIRST_PERSON) {
            return;
        }
        float partial = (float) event.getPartialTick();
        event.setYaw(Mth.m_14189_(partial, cameraYawOld, cameraYaw));
        event.setPitch(Mth.m_14189_(partial, cameraPitchOld, cameraPitch));
    }

    public static boolean shouldTakeOverCamera(Entity cameraEntity) {
        return NYLockOnCameraController.shouldTakeOver(cameraEntity);
    }

    public static boolean setupLockOnCamera(Camera camera, float partialTick) {
        return NYLockOnCameraController.setup(camera, partialTick);
    }

    public static boolean isCameraInitialized() {
        return cameraInitialized;
    }

    public static float getCameraYaw() {
        return cameraYaw;
    }

    public static float getCameraYawOld() {
        return cameraYawOld;
    }

    public static float getCameraPitch() {
        return cameraPitch;
    }

    public static float getCameraPitchOld() {
        return cameraPitchOld;
    }

    /**
     * A first tick after a reset seeds both angle pairs and returns without shifting, so there is
     * no stale old value to blend from.
     */
    private static void beginCameraTick(LocalPlayer player) {
        if (!cameraInitialized) {
            NYCombatLockOnClient.initializeCamera(Minecraft.m_91087_(), player);
            return;
        }
        cameraYawOld = cameraYaw;
        cameraPitchOld = cameraPitch;
    }

    /**
     * Falls back to the player's angles when no camera is available; setting old and current equal
     * keeps the first interpolated frame from jumping.
     */
    private static void initializeCamera(Minecraft mc, LocalPlayer player) {
        Camera camera = (mc == null || mc.f_91063_ == null) ? null : mc.f_91063_.m_109153_();
        cameraYaw = cameraYawOld = (camera != null) ? camera.m_90590_() : player.m_146908_();
        cameraPitch = cameraPitchOld = (camera != null) ? camera.m_90589_() : player.m_146909_();
        cameraInitialized = true;
        lastYaw = player.m_146908_();
    }

    /**
     * Tolerates 18 consecutive failed ticks and clears on the 19th; any usable tick in `tick`
     * resets the count.
     */
    private static void handleLostTarget(Minecraft mc) {
        ++lostSightTicks;
        if (lostSightTicks <= 18) {
            return;
        }
        NYCombatLockOnClient.clearLockedTarget(mc, false);
    }

    /**
     * The server is only told when a player and level exist; the local lock is cleared either way.
     */
    private static void clearLockedTarget(Minecraft mc, boolean blockImmediateReacquire) {
        if (blockImmediateReacquire) {
            reacquireBlockTicks = 12;
        }
        lostSightTicks = 0;
        NYCombatClientState.applyLockOn(-1);
        if (mc != null && mc.f_91074_ != null && mc.f_91073_ != null) {
            QuavivelNetwork.PACKET_HANDLER.sendToServer(new NYCombatLockOnMessage(-1, true, 0));
        }
    }

    private static void applyLockCameraAndBody(Minecraft mc, LocalPlayer player, LivingEntity target) {
        Rot targetRot = NYCombatLockOnClient.targetRotation(mc, player, target);
        boolean thirdPerson = mc.f_91066_.m_92176_() != CameraType.FIRST_PERSON;
        boolean boosted = NYCombatAimAssistClient.isAttackBoosting() || mc.f_91066_.f_92096_.m_90857_();
        boolean guarding = NYCombatClientState.isGuarding() || mc.f_91066_.f_92095_.m_90857_();
        boolean moving = player.m_20184_().m_165925_() > 0.003;
        // Ease the virtual camera towards the target, limited per tick
        float desiredYawDelta = Mth.m_14177_(targetRot.cameraYaw - cameraYaw);
        float desiredPitchDelta = Mth.m_14177_(targetRot.cameraPitch - cameraPitch);
        // Yaw moves 46% of the remaining gap per tick, capped at 34 degrees: a 100-degree gap
        // moves 34, a 20-degree gap moves 9.2. Pitch moves 34% with a 22-degree cap.
        float yawStep = Mth.m_14036_(desiredYawDelta * 0.46f, -34.0f, 34.0f);
        float pitchStep = Mth.m_14036_(desiredPitchDelta * 0.34f, -22.0f, 22.0f);
        cameraPitch = Mth.m_14036_(cameraPitch + pitchStep, -85.0f, 85.0f);
        cameraYaw += yawStep;
        // In third person the player body follows the body aim in both axes, up to 30 degrees per
        // tick, and the recorded step is the clamped yaw change.
        if (thirdPerson) {
            float desiredBodyYawDelta = Mth
                    .m_14177_(targetRot.bodyYaw - player.m_146908_());
            float desiredBodyPitchDelta = Mth
                    .m_14177_(targetRot.bodyPitch - player.m_146909_());
            float appliedYawDelta = Mth.m_14036_(desiredBodyYawDelta, -30.0f, 30.0f);
            float appliedPitchDelta = Mth.m_14036_(desiredBodyPitchDelta, -30.0f, 30.0f);
            player.m_146922_(player.m_146908_() + appliedYawDelta);
            player.m_146926_(Mth.m_14036_(player.m_146909_() + appliedPitchDelta, -85.0f, 85.0f));
            player.m_5616_(player.m_146908_());
            player.m_5618_(
                    Mth.m_14189_((boosted || guarding || moving) ? 0.62f : 0.45f, player.f_20883_,
                            player.m_146908_()));
            if (Math.abs(appliedYawDelta) > 0.02f) {
                NYCombatAimAssistClient.recordAutomatedYawStep(appliedYawDelta);
            }
        } else {
            // First-person turn cap per tick, checked in this priority: 50 when boosted, else 30
            // when guarding, else 32 when moving, else 24. Boosted and guarding together give 50.
            float maxBodyTurn = boosted ? 50.0f : (guarding ? 30.0f : (moving ? 32.0f : 24.0f));
            float bodyYawDelta = Mth
                    .m_14177_(targetRot.bodyYaw - player.m_146908_());
            bodyYawDelta = Mth.m_14036_(bodyYawDelta, -maxBodyTurn, maxBodyTurn);
            if (Math.abs(bodyYawDelta) > 0.02f) {
                float yaw = player.m_146908_() + bodyYawDelta;
                player.m_146922_(yaw);
                player.m_5616_(yaw);
                player.m_5618_(
                        Mth.m_14189_((boosted || guarding || moving) ? 0.62f : 0.42f, player.f_20883_,
                                yaw));
                NYCombatAimAssistClient.recordAutomatedYawStep(bodyYawDelta);
            }
            float bodyPitchDelta = Mth
                    .m_14177_(targetRot.bodyPitch - player.m_146909_());
            float appliedBodyPitchDelta = Mth.m_14036_(bodyPitchDelta, -18.0f, 18.0f);
            player.m_146926_(Mth.m_14036_(player.m_146909_() + appliedBodyPitchDelta, -85.0f, 85.0f));
        }
    }

    /**
     * Works out two aims: camera angles from lockStart to the aim point, and body angles from the
     * player eye to the same point.
     */
    private static Rot targetRotation(Minecraft mc, LocalPlayer player, LivingEntity target) {
        Camera camera = mc.f_91063_.m_109153_();
        Vec3 cameraPos = camera.m_90583_();
        Vec3 playerEye = player.m_20299_(1.0f);
        double distance = Math.sqrt(player.m_20280_(target));
        boolean thirdPerson = mc.f_91066_.m_92176_() != CameraType.FIRST_PERSON;
        // In third person, aim from a point between the eye and the camera that moves towards the camera with distance
        Vec3 lockStart = thirdPerson
                ? NYCombatLockOnClient.lerp(playerEye, cameraPos,
                        (float) Mth.m_14008_((distance - 1.0) / 17.0, 0.2, 1.0))
                : playerEye;
        Vec3 targetEye = target.m_20299_(1.0f);
        Vec3 targetCenter = target.m_20191_().m_82399_();
        // Aim point slides from the target eye towards its box centre: at 9 blocks or nearer it is
        // halfway, and from 18 blocks on it is the centre.
        Vec3 lockEnd = NYCombatLockOnClient.lerp(targetEye, targetCenter,
                (float) Mth.m_14008_(distance / 18.0, 0.5, 1.0));
        Vec3 cameraVector = lockEnd.m_82546_(lockStart);
        Vec3 bodyVector = lockEnd.m_82546_(playerEye);
        float cameraTargetPitch = NYCombatLockOnClient.pitchOf(cameraVector);
        if (thirdPerson) {
            // The third-person camera looks 5 degrees lower than the line, kept within -36..38, so
            // a raw -40 becomes -35.
            cameraTargetPitch = Mth.m_14036_(cameraTargetPitch + 5.0f, -36.0f,
                    38.0f);
        }
        return new Rot(cameraTargetPitch, NYCombatLockOnClient.yawOf(cameraVector),
                NYCombatLockOnClient.pitchOf(bodyVector), NYCombatLockOnClient.yawOf(bodyVector));
    }

    /**
     * Searches a box grown 28 horizontally and 9 vertically around the player, keeps the
     * candidates that pass and score, and returns the lowest score's id. It is empty when nothing
     * qualifies.
     */
    private static Optional<Integer> selectTargetId(Minecraft mc, int direction, int currentTargetId) {
        LocalPlayer player = mc.f_91074_;
        if (player == null || mc.f_91073_ == null) {
            return Optional.empty();
        }
        Camera camera = mc.f_91063_.m_109153_();
        Vec3 cameraPos = camera.m_90583_();
        AABB search = player.m_20191_().m_82377_(PICK_RANGE, PICK_VERTICAL_RANGE, PICK_RANGE);
        // A direction of 0 means first acquisition with the narrower screen window; any other
        // value means a switch.
        double maxYaw = direction == 0 ? ACQUIRE_SCREEN_YAW : SWITCH_SCREEN_YAW;
        double maxPitch = direction == 0 ? ACQUIRE_SCREEN_PITCH : SWITCH_SCREEN_PITCH;
        return mc.f_91073_.m_6443_(LivingEntity.class, search, target -> NYCombatLockOnClient
                .isCandidate(player, target, currentTargetId)).stream()
                .map(target -> NYCombatLockOnClient.scoreCandidate(player, target, cameraPos, direction, maxYaw,
                        maxPitch))
                .flatMap(Optional::stream)
                .min(Comparator.comparingDouble(Candidate::score))
                .map(candidate -> candidate.target.m_19879_());
    }

    /**
     * Rejects the player, the current target, dead or removed entities and those failing further
     * entity checks before the range and line-of-sight tests.
     */
    private static boolean isCandidate(LocalPlayer player, LivingEntity target, int currentTargetId) {
        if (target == player || target.m_19879_() == currentTargetId || !target.m_6084_()
                || target.m_213877_() || target.m_5833_() || target.m_20177_(player)) {
            return false;
        }
        if (!HitboxResolver.isCombatTarget(player, target)) {
            return false;
        }
        return player.m_20280_(target) <= PICK_RANGE * PICK_RANGE
                && NYCombatLockOnClient.hasCleanLine(player, target);
    }

    // Lower score is better: favours targets near the screen centre, close by and large
    private static Optional<Candidate> scoreCandidate(LocalPlayer player, LivingEntity target, Vec3 cameraPos,
            int direction, double maxYaw, double maxPitch) {
        Vec3 targetPoint = target.m_20191_().m_82399_();
        Vec3 toTarget = targetPoint.m_82546_(cameraPos);
        double distance = toTarget.m_82553_();
        // A target centred on the camera has no usable direction and is dropped.
        if (distance < 0.001) {
            return Optional.empty();
        }
        float referenceYaw = cameraInitialized ? cameraYaw : player.m_146908_();
        float referencePitch = cameraInitialized ? cameraPitch : player.m_146909_();
        float yawDelta = Mth.m_14177_(NYCombatLockOnClient.yawOf(toTarget) - referenceYaw);
        float pitchDelta = Mth.m_14177_(NYCombatLockOnClient.pitchOf(toTarget) - referencePitch);
        double screenX = (double) yawDelta / maxYaw;
        double screenY = (double) pitchDelta / maxPitch;
        // Anything outside the window, normalised to ±1 on either axis, is not a candidate.
        if (Math.abs(screenX) > 1.0 || Math.abs(screenY) > 1.0) {
            return Optional.empty();
        }
        // When switching, only targets on the side matching the direction count; an offset of
        // exactly 0 has sign 0 and is always dropped.
        if (direction != 0 && Math.signum(screenX) != Math.signum(direction)) {
            return Optional.empty();
        }
        double sizeBonus = -0.55 * Math.min(4.0, (double) (target.m_20205_() + target.m_20206_()));
        double distanceScore = distance * 0.32;
        double centerScore = Math.abs(screenX) * 100.0 + Math.abs(screenY) * 24.0;
        // Switching favours targets about 0.42 of the window off centre. At a 20-degree offset,
        // 20/150 ≈ 0.133, which adds |0.133 - 0.42| × 34 ≈ 9.8.
        double switchBias = direction == 0 ? 0.0 : Math.abs(Math.abs(screenX) - 0.42) * 34.0;
        return Optional.of(new Candidate(target, centerScore + distanceScore + switchBias + sizeBonus));
    }

    /**
     * Same tests as isCandidate but with the wider LOCK_RANGE and without excluding any id, so a
     * locked target is kept a little beyond pick range.
     */
    private static boolean isLockStillUsable(LocalPlayer player, LivingEntity target) {
        if (target == player || !target.m_6084_() || target.m_213877_() || target.m_5833_()
                || target.m_20177_(player)) {
            return false;
        }
        if (player.m_20280_(target) > LOCK_RANGE * LOCK_RANGE) {
            return false;
        }
        if (!HitboxResolver.isCombatTarget(player, target)) {
            return false;
        }
        return NYCombatLockOnClient.hasCleanLine(player, target);
    }

    // True when no block blocks the line from the eye to the target before it reaches the target's box
    private static boolean hasCleanLine(LocalPlayer player, LivingEntity target) {
        // Casts from just below the eye to a point at 60% of the target's height; the target box
        // is grown by 0.24 so near misses still count as reaching it.
        Vec3 eye = player.m_20299_(1.0f).m_82492_(0.0, 0.08, 0.0);
        Vec3 targetPoint = target.m_20182_().m_82520_(0.0, (double) target.m_20206_() * 0.6, 0.0);
        AABB targetBox = target.m_20191_().m_82400_(0.24);
        double entityDistance = targetBox.m_82371_(eye, targetPoint)
                .map(point -> point.m_82554_(eye))
                .orElseGet(() -> targetPoint.m_82554_(eye));
        BlockHitResult hit = player.m_9236_().m_45547_(
                new ClipContext(eye, targetPoint, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        // A block hit still passes if it lies no more than 0.34 short of where the line enters the
        // box. A hit at 5.0 with box entry at 5.2 passes, since 5.34 ≥ 5.2.
        return hit.m_6662_() == HitResult.Type.MISS || hit.m_82450_().m_82554_(eye) + 0.34 >= entityDistance;
    }

    /**
     * Horizontal angle in degrees, shifted by 90: a vector along +Z gives 0 and one along +X gives
     * -90.
     */
    private static float yawOf(Vec3 vector) {
        return (float) (Mth.m_14136_(vector.f_82481_, vector.f_82479_)
                * 57.2957763671875) - 90.0f;
    }

    /**
     * Negated, so a vector pointing up gives a negative pitch; the horizontal length is floored at
     * 0.001 so a straight-up vector still yields a finite angle.
     */
    private static float pitchOf(Vec3 vector) {
        double horizontal = Math.sqrt(vector.f_82479_ * vector.f_82479_ + vector.f_82481_ * vector.f_82481_);
        return (float) (-(Mth.m_14136_(vector.f_82480_, Math.max(0.001, horizontal))
                * 57.2957763671875));
    }

    /**
     * The amount is clamped to 0..1, so the result always lies on the segment between the two
     * points.
     */
    private static Vec3 lerp(Vec3 from, Vec3 to, float amount) {
        return from.m_82549_(to.m_82546_(from).m_82490_((double) Mth.m_14036_(amount, 0.0f, 1.0f)));
    }

    private record Candidate(LivingEntity target, double score) {
    }

    /**
     * Camera angles come from lockStart and body angles from the player eye; the constructor order
     * is pitch before yaw for each pair.
     */
    private record Rot(float cameraPitch, float cameraYaw, float bodyPitch, float bodyYaw) {
    }
}
