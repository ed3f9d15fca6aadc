/*
 * Draws a client-side blindness overlay: a black mask over the blocked half of the screen, or the
 * whole screen, and a white wireframe of nearby block outlines clipped to that mask, with per-eye
 * or full-blindness countdown text. A client tick handler advances an incremental scan of a box of
 * block positions around the player into a build LineBuffer, then swaps it into the visible buffer
 * when the scan ends. Each frame, renderOverlay derives a VisionState from a cached EyeSnapshot
 * and NydoBlindness. It draws the mask, then reprojects the visible lines only when the camera,
 * screen, mask or buffer revision changed, and re-uploads them to one shared VertexBuffer only
 * when marked dirty. All state is static and shared between the tick and render paths.
 */
package net.quavivel.client.vision;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexBuffer;
import com.mojang.blaze3d.vertex.VertexFormat;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.Iterator;
import java.util.Locale;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.quavivel.item.DojutsuSlotInventory;
import net.quavivel.item.ItemSharingan;
import net.quavivel.mixin.GameRendererAccessor;
import net.quavivel.system.DojutsuFatigue;
import net.quavivel.system.NydoBlindness;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Holds only static state and static methods; the private constructor keeps it from being
 * instantiated.
 */
@Mod.EventBusSubscriber(modid = "voidscythe", value = Dist.CLIENT)
public final class NydoOcularBlindness {
    /**
     * Number of one-pixel columns in the fade strip drawn beside the centre line when only one eye
     * is blocked.
     */
    private static final int FEATHER_WIDTH = 34;
    /**
     * Horizontal extent, in blocks, passed for both x and z to m_121925_ when a scan starts;
     * OUTLINE_VERTICAL_RADIUS is the y extent.
     */
    private static final int OUTLINE_RADIUS = 24;
    private static final int OUTLINE_VERTICAL_RADIUS = 12;
    /**
     * A scan ends as soon as this many blocks have had their outline edges added, even if
     * positions remain.
     */
    private static final int MAX_OUTLINED_BLOCKS = 4_800;
    /**
     * Cap on lines in each LineBuffer and on projected screen lines; it also sizes the coordinate
     * arrays, at 6 floats per world line and 4 per screen line.
     */
    private static final int MAX_WORLD_LINES = 60_000;
    /**
     * Positions taken from the scan iterator per client tick; skipped positions count against this
     * budget too.
     */
    private static final int SCAN_POSITIONS_PER_TICK = 2_048;
    /**
     * A finished scan is reused only while m_123333_ between the player position and its centre
     * stays below 3 and it is under 20 game ticks old.
     */
    private static final int RESCAN_DISTANCE = 3;
    /**
     * A scan still in progress is restarted from the player's new position once m_123333_ from its
     * centre reaches 24.
     */
    private static final int ABANDONED_SCAN_DISTANCE = 24;
    /**
     * Edge endpoints are rounded to 1/4096 of a block before deduplication and storage; for
     * example, 0.5 becomes 2048.
     */
    private static final int LINE_QUANTIZATION = 4_096;
    private static final float INVERSE_LINE_QUANTIZATION = 1.0F / LINE_QUANTIZATION;
    /**
     * View-space depth of the near plane; segment parts with a forward component below 0.055 are
     * cut off before the perspective divide.
     */
    private static final float FRONT_PLANE = 0.055F;
    private static final Direction[] DIRECTIONS = Direction.values();
    /**
     * Flat x1, y1, x2, y2 per projected, mask-clipped line; only the first screenLineCount entries
     * are valid.
     */
    private static final float[] SCREEN_LINE_COORDS = new float[MAX_WORLD_LINES * 4];
    /**
     * Scratch entry and exit parameters for the segment clipper, reset to 0 and 1 for each line.
     */
    private static final float[] CLIP_RANGE = new float[2];
    /**
     * Scratch vectors and matrix reused on every projection and draw so the per-frame path does
     * not allocate; their contents are valid only within one call.
     */
    private static final Vector3f CAMERA_HORIZONTAL = new Vector3f();
    private static final Vector3f CAMERA_VERTICAL = new Vector3f();
    private static final Vector3f CAMERA_FORWARD = new Vector3f();
    private static final Vector3f PROJECT_A = new Vector3f();
    private static final Vector3f PROJECT_B = new Vector3f();
    private static final Matrix4f LINE_MODEL_VIEW = new Matrix4f();

    /**
     * Double buffer: the renderer reads visibleLines while a scan fills buildLines, and
     * finishWorldScan swaps the two references.
     */
    private static LineBuffer visibleLines = new LineBuffer();
    private static LineBuffer buildLines = new LineBuffer();
    /**
     * The scan in progress, or null when none is running.
     */
    private static ScanTask scanTask;
    private static VertexBuffer projectedLineBuffer;
    /**
     * Set whenever the screen lines change; cleared once they are uploaded to projectedLineBuffer.
     */
    private static boolean projectedLineBufferDirty = true;
    /**
     * Inputs of the last projection; projectionMatches compares every field for exact equality to
     * decide whether SCREEN_LINE_COORDS can be reused.
     */
    private static boolean projectionCacheValid;
    private static LineBuffer projectedSource;
    private static long projectedRevision = Long.MIN_VALUE;
    private static double projectedCameraX;
    private static double projectedCameraY;
    private static double projectedCameraZ;
    private static float projectedRotationX;
    private static float projectedRotationY;
    private static float projectedRotationZ;
    private static float projectedRotationW;
    private static float projectedFov;
    private static float projectedMaskMinX;
    private static float projectedMaskMaxX;
    private static int projectedWidth;
    private static int projectedHeight;
    /**
     * Number of valid lines in SCREEN_LINE_COORDS.
     */
    private static int screenLineCount;
    /**
     * Centre, game time and level of the last finished scan; cachedAt of Long.MIN_VALUE means no
     * finished scan is cached.
     */
    private static BlockPos cachedCenter = BlockPos.f_121853_;
    private static long cachedAt = Long.MIN_VALUE;
    private static ClientLevel cachedLevel;
    /**
     * The snapshot is tied to these exact player and level objects; a change in either makes
     * ensureEyeSnapshot rebuild it.
     */
    private static Player eyeSnapshotPlayer;
    private static ClientLevel eyeSnapshotLevel;
    private static EyeSnapshot eyeSnapshot = EyeSnapshot.CLEAR;
    /**
     * One countdown smoother per eye, and one text cache per timer position so each rebuilds its
     * Component only when its own text changes.
     */
    private static final CountdownSmoother LEFT_COUNTDOWN = new CountdownSmoother();
    private static final CountdownSmoother RIGHT_COUNTDOWN = new CountdownSmoother();
    private static final TimerTextCache LEFT_TIMER = new TimerTextCache();
    private static final TimerTextCache RIGHT_TIMER = new TimerTextCache();
    private static final TimerTextCache FULL_TIMER = new TimerTextCache();

    private NydoOcularBlindness() {
    }

    /**
     * Per-frame entry point: it reads the vision state, draws the mask, projects and draws the
     * wireframe inside it, and then adds timer text.
     */
    public static void renderOverlay(GuiGraphics graphics, int width, int height, float partialTick) {
        Minecraft mc = Minecraft.m_91087_();
        // While suppressed, drawing is skipped and the projected line count is zeroed, but the
        // scanned world lines are kept.
        if (NydoBlindnessPresentationGuard.shouldSuppress(mc)) {
            screenLineCount = 0;
            return;
        }

        VisionState state = state(mc);
        // Nothing blocked drops all scanned and projected lines, so a later blindness starts from
        // a fresh scan.
        if (!state.anyBlocked()) {
            clearWorldCache();
            return;
        }

        // The mask is drawn first because its bounds are what projected lines are clipped to, and
        // the wireframe must land on top of the black.
        Mask mask = renderBlackMask(graphics, width, height, state);
        projectVisibleLines(mc, width, height, mask, partialTick);
        drawWireframe(graphics);
        // Timer text is skipped whenever mc.f_91066_.f_92062_ is set.
        if (!mc.f_91066_.f_92062_) {
            // Full blindness shows one centred timer in place of the per-eye timers.
            if (state.fullBlocked()) {
                renderFullTimer(graphics, mc, width, state.fullTicks());
            } else {
                if (state.leftBlocked()) {
                    renderTimer(graphics, mc, width, true, state.leftTicks(), state.leftPermanent());
                }
                if (state.rightBlocked()) {
                    renderTimer(graphics, mc, width, false, state.rightTicks(), state.rightPermanent());
                }
            }
        }
    }

    /**
     * Returns the horizontal bounds of the black region. It is only reached when at least one eye
     * is blocked, so the last branch means only the right eye is blocked; for width 427, half is
     * 213 and the mask spans 213 to 427.
     */
    private static Mask renderBlackMask(GuiGraphics graphics, int width, int height, VisionState state) {
        int half = width / 2;
        Mask mask;
        if (state.bothBlocked()) {
            mask = new Mask(0.0F, width);
        } else if (state.leftBlocked()) {
            mask = new Mask(0.0F, half);
        } else {
            mask = new Mask(half, width);
        }

        // Depth testing is off so the quads cover the frame, and blending is on so the feather
        // alpha shows; both are restored after the upload.
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableDepthTest();
        RenderSystem.setShader(GameRenderer::m_172811_);
        Matrix4f matrix = graphics.m_280168_().m_85850_().m_252922_();
        BufferBuilder builder = Tesselator.m_85913_().m_85915_();
        builder.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);

        if (state.bothBlocked()) {
            appendMaskQuad(builder, matrix, 0.0F, 0.0F, width, height, 255);
        } else {
            appendMaskQuad(builder, matrix,
                    state.leftBlocked() ? 0.0F : half, 0.0F,
                    state.leftBlocked() ? half : width, height, 255);
            // With one eye blocked, the fade strip softens the hard edge into the uncovered half.
            appendCenterFeather(builder, matrix, half, height, state.leftBlocked());
        }

        // The mask quad and all feather columns go to the GPU in a single upload.
        BufferUploader.m_231202_(builder.m_231175_());
        RenderSystem.enableDepthTest();
        RenderSystem.disableBlend();
        return mask;
    }

    // Soft smoothstep fade from the centre line into the uncovered half.
    private static void appendCenterFeather(BufferBuilder builder, Matrix4f matrix, int center, int height, boolean left) {
        // Progress runs from 0 to 1 over the 34 columns and smoothstep is inverted: column 0 gets
        // alpha 220, column 33 gets 0, and column 17 (progress about 0.515, smoothstep about
        // 0.523) gets 105.
        for (int pixel = 0; pixel < FEATHER_WIDTH; pixel++) {
            float progress = pixel / (float) Math.max(1, FEATHER_WIDTH - 1);
            float strength = 1.0F - progress * progress * (3.0F - 2.0F * progress);
            int alpha = Math.round(220.0F * strength);
            // With the left half blocked, the columns run rightward from the centre into the
            // uncovered half; otherwise they run leftward from the centre minus one.
            int x = left ? center + pixel : center - pixel - 1;
            appendMaskQuad(builder, matrix, x, 0.0F, x + 1.0F, height, alpha);
        }
    }

    /**
     * Appends one black quad with the given alpha, with corners transformed by the GUI pose matrix
     * in the order min-x/max-y, max-x/max-y, max-x/min-y, min-x/min-y.
     */
    private static void appendMaskQuad(
            BufferBuilder builder,
            Matrix4f matrix,
            float minX,
            float minY,
            float maxX,
            float maxY,
            int alpha) {
        builder.m_252986_(matrix, minX, maxY, 0.0F).m_6122_(0, 0, 0, alpha).m_5752_();
        builder.m_252986_(matrix, maxX, maxY, 0.0F).m_6122_(0, 0, 0, alpha).m_5752_();
        builder.m_252986_(matrix, maxX, minY, 0.0F).m_6122_(0, 0, 0, alpha).m_5752_();
        builder.m_252986_(matrix, minX, minY, 0.0F).m_6122_(0, 0, 0, alpha).m_5752_();
    }

    /**
     * Runs once per client tick at END phase. It keeps the eye snapshot current, drops the world
     * cache when no blindness is active, and otherwise schedules a scan and advances it by up to
     * 2048 positions. Suppressed ticks leave the cache and any scan untouched.
     */
    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        ensureEyeSnapshot(mc);
        if (!isBlindnessActive(mc)) {
            clearWorldCache();
            return;
        }
        if (NydoBlindnessPresentationGuard.shouldSuppress(mc)) {
            return;
        }

        requestWorldRefresh(mc);
        processWorldScan(SCAN_POSITIONS_PER_TICK);
    }

    /**
     * Rebuilds the eye snapshot from the player's dojutsu slots. When the slots are disabled, both
     * eyes read from empty stacks. Within this class, the snapshot is otherwise rebuilt only when
     * the player or level object changes, so other slot changes reach it only through calls to
     * this method.
     */
    public static void refreshEyeSnapshot(Player player) {
        // A null player, or a player whose level is not a ClientLevel, gets the CLEAR snapshot
        // instead.
        if (player == null || !(player.m_9236_() instanceof ClientLevel level)) {
            clearEyeSnapshot();
            return;
        }

        boolean enabled = DojutsuSlotInventory.isEnabled(player);
        ItemStack left = enabled ? DojutsuSlotInventory.getLeftDojutsu(player) : ItemStack.f_41583_;
        ItemStack right = enabled ? DojutsuSlotInventory.getRightDojutsu(player) : ItemStack.f_41583_;
        eyeSnapshot = new EyeSnapshot(
                enabled,
                ItemSharingan.isVisionBlocked(left),
                ItemSharingan.isVisionBlocked(right),
                DojutsuFatigue.remainingTicks(left),
                DojutsuFatigue.remainingTicks(right),
                ItemSharingan.isBlinded(left),
                ItemSharingan.isBlinded(right));
        eyeSnapshotPlayer = player;
        eyeSnapshotLevel = level;
    }

    /**
     * Clears the snapshot when there is no player or level, and rebuilds it only when either
     * object differs from the one it was taken for.
     */
    private static void ensureEyeSnapshot(Minecraft mc) {
        if (mc.f_91074_ == null || mc.f_91073_ == null) {
            clearEyeSnapshot();
        } else if (eyeSnapshotPlayer != mc.f_91074_ || eyeSnapshotLevel != mc.f_91073_) {
            refreshEyeSnapshot(mc.f_91074_);
        }
    }

    /**
     * The countdowns are reset along with the snapshot so no anchor from a previous player or
     * level carries over.
     */
    private static void clearEyeSnapshot() {
        eyeSnapshotPlayer = null;
        eyeSnapshotLevel = null;
        eyeSnapshot = EyeSnapshot.CLEAR;
        resetCountdowns();
    }

    /**
     * Active means full blindness has ticks left or either eye in the snapshot is blocked.
     */
    private static boolean isBlindnessActive(Minecraft mc) {
        return mc.f_91074_ != null
                && mc.f_91073_ != null
                && (NydoBlindness.remainingTicks(mc.f_91074_) > 0 || eyeSnapshot.anyBlocked());
    }

    /**
     * Decides whether to start a new scan. A level change clears everything first. A running scan
     * continues unless its level differs or the player has moved 24 by m_123333_, in which case it
     * restarts at the new centre. With no scan running, the cached result is kept while under 20
     * ticks old and under 3 away; for example, cachedAt 1000 with now 1015 and a move of 2 keeps
     * it, while now 1020 rescans.
     */
    private static void requestWorldRefresh(Minecraft mc) {
        if (mc.f_91073_ == null || mc.f_91074_ == null) {
            return;
        }

        BlockPos center = mc.f_91074_.m_20183_();
        long now = mc.f_91073_.m_46467_();
        if (cachedLevel != mc.f_91073_) {
            clearWorldCache();
            cachedLevel = mc.f_91073_;
        }

        if (scanTask != null) {
            if (scanTask.level == mc.f_91073_ && center.m_123333_(scanTask.center) < ABANDONED_SCAN_DISTANCE) {
                return;
            }
            startWorldScan(mc.f_91073_, center);
            return;
        }

        if (cachedAt != Long.MIN_VALUE
                && now - cachedAt < 20L
                && center.m_123333_(cachedCenter) < RESCAN_DISTANCE) {
            return;
        }
        startWorldScan(mc.f_91073_, center);
    }

    /**
     * Resets buildLines to the new origin and iterates the box around it; visibleLines is
     * untouched, so the previous outlines stay on screen until the swap.
     */
    private static void startWorldScan(ClientLevel level, BlockPos center) {
        BlockPos origin = center.m_7949_();
        buildLines.reset(origin);
        scanTask = new ScanTask(
                level,
                origin,
                BlockPos.m_121925_(origin, OUTLINE_RADIUS, OUTLINE_VERTICAL_RADIUS, OUTLINE_RADIUS).iterator());
    }

    /**
     * Advances the current scan. It stops at the position budget, at the end of the box, at the
     * block cap, or when buildLines is full, and finishes the scan on any of the last three.
     */
    private static void processWorldScan(int positionBudget) {
        ScanTask task = scanTask;
        if (task == null || positionBudget <= 0) {
            return;
        }

        int processed = 0;
        while (processed < positionBudget
                && task.cursor.hasNext()
                && task.exposedBlocks < MAX_OUTLINED_BLOCKS
                && buildLines.lineCount < MAX_WORLD_LINES) {
            BlockPos cursor = task.cursor.next();
            processed++;
            // Positions below m_141937_ or at or above m_151558_ are skipped without reading a
            // block state.
            if (cursor.m_123342_() < task.level.m_141937_() || cursor.m_123342_() >= task.level.m_151558_()) {
                continue;
            }

            BlockState block = task.level.m_8055_(cursor);
            // Blocks for which m_60795_ is true, or that have no exposed neighbour, add no lines.
            if (block.m_60795_() || !isExposed(task.level, cursor, task.neighbor)) {
                continue;
            }

            VoxelShape shape = block.m_60808_(task.level, cursor);
            // An empty shape (m_83281_) is skipped before it can count toward the block cap.
            if (shape.m_83281_()) {
                continue;
            }

            // The block is counted before its edges are added, so a block whose edges are all
            // duplicates still uses up part of the cap.
            task.exposedBlocks++;
            int baseX = cursor.m_123341_();
            int baseY = cursor.m_123342_();
            int baseZ = cursor.m_123343_();
            // Each edge reported by m_83224_ is shape-local, so the block's integer position is
            // added to make world coordinates; buildLines drops edges already stored.
            shape.m_83224_((x1, y1, z1, x2, y2, z2) -> buildLines.add(
                    baseX + x1, baseY + y1, baseZ + z1,
                    baseX + x2, baseY + y2, baseZ + z2));
        }

        if (!task.cursor.hasNext() || task.exposedBlocks >= MAX_OUTLINED_BLOCKS || buildLines.lineCount >= MAX_WORLD_LINES) {
            finishWorldScan(task);
        }
    }

    /**
     * Swaps references instead of copying: the finished lines become visible, and the old visible
     * buffer becomes the next build buffer, reset by the next startWorldScan. The cache time is
     * the level's game time at finish, not at start.
     */
    private static void finishWorldScan(ScanTask completed) {
        LineBuffer oldVisible = visibleLines;
        visibleLines = buildLines;
        buildLines = oldVisible;
        cachedLevel = completed.level;
        cachedCenter = completed.center;
        cachedAt = completed.level.m_46467_();
        scanTask = null;
    }

    /**
     * Returns early when nothing is cached, so the per-tick calls made while blindness is inactive
     * do no work and do not bump buffer revisions.
     */
    private static void clearWorldCache() {
        if (cachedLevel == null && scanTask == null && visibleLines.lineCount == 0) {
            return;
        }
        visibleLines.clear();
        buildLines.clear();
        scanTask = null;
        cachedLevel = null;
        cachedCenter = BlockPos.f_121853_;
        cachedAt = Long.MIN_VALUE;
        screenLineCount = 0;
        invalidateProjectionCache();
    }

    /**
     * Returns true as soon as any of the six neighbours has m_60795_ true or m_60815_ false. The
     * task's mutable position is reused for each neighbour lookup.
     */
    private static boolean isExposed(ClientLevel level, BlockPos pos, BlockPos.MutableBlockPos neighbor) {
        for (Direction direction : DIRECTIONS) {
            neighbor.m_122159_(pos, direction);
            BlockState neighborState = level.m_8055_(neighbor);
            if (neighborState.m_60795_() || !neighborState.m_60815_()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Projects each stored world line through the camera into GUI pixels and clips it to the mask.
     * When visibleLines is empty during a scan, the partial buildLines is shown instead, so the
     * first scan's outlines appear as they are found; each added line bumps its revision, which
     * forces reprojection.
     */
    private static void projectVisibleLines(Minecraft mc, int width, int height, Mask mask, float partialTick) {
        LineBuffer lines = visibleLines.lineCount > 0 || scanTask == null ? visibleLines : buildLines;
        if (mc.f_91073_ == null || lines.lineCount == 0) {
            screenLineCount = 0;
            invalidateProjectionCache();
            return;
        }

        Camera camera = mc.f_91063_.m_109153_();
        Vec3 cameraPos = camera.m_90583_();
        // FOV is clamped to 1 through 179 degrees so the tangent below stays finite and positive.
        float fov = (float) Mth.m_14008_(((GameRendererAccessor) mc.f_91063_)
                .quavivel$invokeGetFov(camera, partialTick, true), 1.0D, 179.0D);
        if (projectionMatches(lines, camera, cameraPos, fov, width, height, mask)) {
            return;
        }

        // The inputs are recorded before projecting, and the dirty flag makes the next draw
        // re-upload the new screen lines.
        rememberProjection(lines, camera, cameraPos, fov, width, height, mask);
        screenLineCount = 0;
        projectedLineBufferDirty = true;
        // Camera right, up and forward axes come from rotating unit vectors by the camera
        // quaternion m_253121_.
        Vector3f horizontal = CAMERA_HORIZONTAL.set(1.0F, 0.0F, 0.0F).rotate(camera.m_253121_());
        Vector3f vertical = CAMERA_VERTICAL.set(0.0F, 1.0F, 0.0F).rotate(camera.m_253121_());
        Vector3f forward = CAMERA_FORWARD.set(0.0F, 0.0F, 1.0F).rotate(camera.m_253121_());
        // Focal length in pixels at unit depth; for height 480 and FOV 70, it is 240 / tan(35
        // degrees), about 342.8.
        float focal = (float) ((height * 0.5D) / Math.tan(Math.toRadians(fov * 0.5D)));
        Vector3f viewA = PROJECT_A;
        Vector3f viewB = PROJECT_B;

        for (int index = 0; index < lines.lineCount && screenLineCount < MAX_WORLD_LINES; index++) {
            int offset = index * 6;
            // Endpoints are rebuilt from the integer origin plus float offsets and made
            // camera-relative in double before narrowing, so float precision holds far from the
            // world origin.
            float axWorld = (float) ((double) lines.originX + lines.coords[offset] - cameraPos.f_82479_);
            float ayWorld = (float) ((double) lines.originY + lines.coords[offset + 1] - cameraPos.f_82480_);
            float azWorld = (float) ((double) lines.originZ + lines.coords[offset + 2] - cameraPos.f_82481_);
            float bxWorld = (float) ((double) lines.originX + lines.coords[offset + 3] - cameraPos.f_82479_);
            float byWorld = (float) ((double) lines.originY + lines.coords[offset + 4] - cameraPos.f_82480_);
            float bzWorld = (float) ((double) lines.originZ + lines.coords[offset + 5] - cameraPos.f_82481_);

            float aForward = axWorld * forward.x + ayWorld * forward.y + azWorld * forward.z;
            float bForward = bxWorld * forward.x + byWorld * forward.y + bzWorld * forward.z;
            // Segments with both ends in front of the near plane are dropped before any further
            // math.
            if (aForward < FRONT_PLANE && bForward < FRONT_PLANE) {
                continue;
            }

            viewA.set(
                    axWorld * horizontal.x + ayWorld * horizontal.y + azWorld * horizontal.z,
                    axWorld * vertical.x + ayWorld * vertical.y + azWorld * vertical.z,
                    aForward);
            viewB.set(
                    bxWorld * horizontal.x + byWorld * horizontal.y + bzWorld * horizontal.z,
                    bxWorld * vertical.x + byWorld * vertical.y + bzWorld * vertical.z,
                    bForward);
            // The near-plane clip moves an endpoint inside PROJECT_A or PROJECT_B in place, so the
            // z values divided by below are at least 0.055.
            if (!clipNearPlane(viewA, viewB)) {
                continue;
            }

            // Screen x subtracts from the centre, so a positive right component maps leftward;
            // with x 1, z 2, focal 342.8 and width 854, ax is 427 - 171.4 = 255.6.
            float ax = width * 0.5F - viewA.x * focal / viewA.z;
            float ay = height * 0.5F - viewA.y * focal / viewA.z;
            float bx = width * 0.5F - viewB.x * focal / viewB.z;
            float by = height * 0.5F - viewB.y * focal / viewB.z;
            // Lines are clipped to the mask's x range and the full screen height, so none is drawn
            // over the uncovered half.
            appendClippedLine(ax, ay, bx, by, mask.minX(), 0.0F, mask.maxX(), height);
        }
    }

    /**
     * Exact float and double equality on every input, so any camera movement, even a tiny one,
     * causes a full reprojection.
     */
    private static boolean projectionMatches(LineBuffer lines,
                                             Camera camera,
                                             Vec3 cameraPos,
                                             float fov,
                                             int width,
                                             int height,
                                             Mask mask) {
        return projectionCacheValid
                && projectedSource == lines
                && projectedRevision == lines.revision
                && projectedCameraX == cameraPos.f_82479_
                && projectedCameraY == cameraPos.f_82480_
                && projectedCameraZ == cameraPos.f_82481_
                && projectedRotationX == camera.m_253121_().x()
                && projectedRotationY == camera.m_253121_().y()
                && projectedRotationZ == camera.m_253121_().z()
                && projectedRotationW == camera.m_253121_().w()
                && projectedFov == fov
                && projectedWidth == width
                && projectedHeight == height
                && projectedMaskMinX == mask.minX()
                && projectedMaskMaxX == mask.maxX();
    }

    /**
     * Records the inputs that projectionMatches compares, including the source buffer's identity
     * and revision.
     */
    private static void rememberProjection(LineBuffer lines,
                                           Camera camera,
                                           Vec3 cameraPos,
                                           float fov,
                                           int width,
                                           int height,
                                           Mask mask) {
        projectionCacheValid = true;
        projectedSource = lines;
        projectedRevision = lines.revision;
        projectedCameraX = cameraPos.f_82479_;
        projectedCameraY = cameraPos.f_82480_;
        projectedCameraZ = cameraPos.f_82481_;
        projectedRotationX = camera.m_253121_().x();
        projectedRotationY = camera.m_253121_().y();
        projectedRotationZ = camera.m_253121_().z();
        projectedRotationW = camera.m_253121_().w();
        projectedFov = fov;
        projectedWidth = width;
        projectedHeight = height;
        projectedMaskMinX = mask.minX();
        projectedMaskMaxX = mask.maxX();
    }

    /**
     * Forces the next projectVisibleLines to reproject and the next draw to re-upload.
     */
    private static void invalidateProjectionCache() {
        projectionCacheValid = false;
        projectedSource = null;
        projectedRevision = Long.MIN_VALUE;
        projectedLineBufferDirty = true;
    }

    // Moves the endpoint behind the near plane onto it; false when the whole segment is behind.
    private static boolean clipNearPlane(Vector3f a, Vector3f b) {
        // Worked case: hidden z -0.945 and visible z 1.055 give a denominator of 2 and t 0.5, so
        // the hidden end moves to the midpoint, at z 0.055.
        float planeZ = FRONT_PLANE;
        boolean aVisible = a.z >= planeZ;
        boolean bVisible = b.z >= planeZ;
        if (!aVisible && !bVisible) {
            return false;
        }
        if (aVisible && bVisible) {
            return true;
        }

        Vector3f hidden = aVisible ? b : a;
        Vector3f visible = aVisible ? a : b;
        float denominator = visible.z - hidden.z;
        // The visible end is always deeper than the hidden one here, but a gap under 1e-6 drops
        // the segment rather than dividing by it.
        if (Math.abs(denominator) < 1.0e-6F) {
            return false;
        }
        float t = (planeZ - hidden.z) / denominator;
        hidden.set(
                hidden.x + (visible.x - hidden.x) * t,
                hidden.y + (visible.y - hidden.y) * t,
                planeZ);
        return true;
    }

    // Liang-Barsky clipping of the segment against the mask rectangle.
    private static void appendClippedLine(float x1,
                                          float y1,
                                          float x2,
                                          float y2,
                                          float minX,
                                          float minY,
                                          float maxX,
                                          float maxY) {
        // Once the screen line array is full, further lines are ignored.
        if (screenLineCount >= MAX_WORLD_LINES) {
            return;
        }
        float dx = x2 - x1;
        float dy = y2 - y1;
        CLIP_RANGE[0] = 0.0F;
        CLIP_RANGE[1] = 1.0F;
        // The four tests cover the left, right, top and bottom edges in turn. For x1 -10, x2 10
        // and minX 0, the left test has p -20 and q -10, so the entry parameter rises to 0.5 and
        // the start moves to x 0.
        if (!clipTest(-dx, x1 - minX, CLIP_RANGE)
                || !clipTest(dx, maxX - x1, CLIP_RANGE)
                || !clipTest(-dy, y1 - minY, CLIP_RANGE)
                || !clipTest(dy, maxY - y1, CLIP_RANGE)) {
            return;
        }

        // The stored segment runs from the entry parameter to the exit parameter along the
        // original direction.
        int offset = screenLineCount++ * 4;
        SCREEN_LINE_COORDS[offset] = x1 + CLIP_RANGE[0] * dx;
        SCREEN_LINE_COORDS[offset + 1] = y1 + CLIP_RANGE[0] * dy;
        SCREEN_LINE_COORDS[offset + 2] = x1 + CLIP_RANGE[1] * dx;
        SCREEN_LINE_COORDS[offset + 3] = y1 + CLIP_RANGE[1] * dy;
    }

    /**
     * Handles one clip edge: p is the signed direction toward it and q the start's distance inside
     * it. A direction of near zero is parallel and is kept only if q is non-negative. Negative p
     * can raise the entry parameter and positive p can lower the exit parameter, and the line is
     * rejected once entry exceeds exit.
     */
    private static boolean clipTest(float p, float q, float[] range) {
        if (Math.abs(p) < 1.0e-7F) {
            return q >= 0.0F;
        }

        float r = q / p;
        if (p < 0.0F) {
            if (r > range[1]) {
                return false;
            }
            if (r > range[0]) {
                range[0] = r;
            }
        } else {
            if (r < range[0]) {
                return false;
            }
            if (r < range[1]) {
                range[1] = r;
            }
        }
        return true;
    }

    /**
     * Draws the cached screen lines twice from one buffer, first 3 pixels wide at alpha 92 and
     * then 1 pixel wide at alpha 242, and then restores the shader colour, line width, depth test
     * and blend.
     */
    private static void drawWireframe(GuiGraphics graphics) {
        if (screenLineCount == 0) {
            return;
        }

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableDepthTest();
        RenderSystem.setShader(GameRenderer::m_172811_);
        uploadProjectedLinesIfNeeded();
        ShaderInstance shader = GameRenderer.m_172811_();
        // Without a buffer or shader, the state changed above is restored and nothing is drawn.
        if (projectedLineBuffer == null || shader == null) {
            RenderSystem.enableDepthTest();
            RenderSystem.disableBlend();
            return;
        }

        projectedLineBuffer.m_85921_();
        // The lines are in GUI pixel space, so the global model-view is combined with the GUI
        // pose, just as the mask vertices are.
        Matrix4f modelView = LINE_MODEL_VIEW.set(RenderSystem.getModelViewMatrix()).mul(graphics.m_280168_().m_85850_().m_252922_());
        drawLinePass(modelView, shader, 3.0F, 92);
        drawLinePass(modelView, shader, 1.0F, 242);
        VertexBuffer.m_85931_();
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        RenderSystem.lineWidth(1.0F);
        RenderSystem.enableDepthTest();
        RenderSystem.disableBlend();
    }

    /**
     * Rebuilds the GPU buffer only after a reprojection or invalidation. The buffer is created
     * once and reused, with two white, opaque vertices per line at depth 0; each pass's alpha
     * comes from the shader colour.
     */
    private static void uploadProjectedLinesIfNeeded() {
        if (!projectedLineBufferDirty) {
            return;
        }

        if (projectedLineBuffer == null) {
            projectedLineBuffer = new VertexBuffer(VertexBuffer.Usage.DYNAMIC);
        }
        BufferBuilder builder = Tesselator.m_85913_().m_85915_();
        builder.m_166779_(VertexFormat.Mode.DEBUG_LINES, DefaultVertexFormat.f_85815_);
        for (int index = 0; index < screenLineCount; index++) {
            int offset = index * 4;
            builder.m_5483_(SCREEN_LINE_COORDS[offset], SCREEN_LINE_COORDS[offset + 1], 0.0D)
                    .m_6122_(255, 255, 255, 255)
                    .m_5752_();
            builder.m_5483_(SCREEN_LINE_COORDS[offset + 2], SCREEN_LINE_COORDS[offset + 3], 0.0D)
                    .m_6122_(255, 255, 255, 255)
                    .m_5752_();
        }

        projectedLineBuffer.m_85921_();
        projectedLineBuffer.m_231221_(builder.m_231175_());
        VertexBuffer.m_85931_();
        projectedLineBufferDirty = false;
    }

    /**
     * Sets the line width and alpha for one pass and draws the already-bound buffer with the
     * current projection matrix.
     */
    private static void drawLinePass(Matrix4f matrix, ShaderInstance shader, float width, int alpha) {
        RenderSystem.lineWidth(width);
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, alpha / 255.0F);
        projectedLineBuffer.m_253207_(matrix, RenderSystem.getProjectionMatrix(), shader);
    }

    private static void renderTimer(GuiGraphics graphics, Minecraft mc, int width, boolean left, int ticks, boolean permanent) {
        Component text = (left ? LEFT_TIMER : RIGHT_TIMER).eyeText(left, ticks, permanent);
        // Left timers sit 8 pixels from the left edge; right timers are measured so their end sits
        // 8 pixels from the right edge.
        int x = left ? 8 : width - mc.f_91062_.m_92852_(text) - 8;
        graphics.m_280614_(mc.f_91062_, text, x, 8, 0xFFFFFFFF, true);
    }

    private static void renderFullTimer(GuiGraphics graphics, Minecraft mc, int width, int ticks) {
        Component text = FULL_TIMER.fullText(ticks);
        // Centred horizontally using the measured text width, 8 pixels from the top.
        graphics.m_280614_(mc.f_91062_, text, (width - mc.f_91062_.m_92852_(text)) / 2, 8, 0xFFFFFFFF, true);
    }

    /**
     * Resolves the vision state in priority order: no player or level gives CLEAR, full blindness
     * overrides both eyes, disabled slots give CLEAR, and otherwise each eye gets its smoothed
     * countdown. It calls ensureEyeSnapshot itself so rendering does not depend on a tick having
     * run first.
     */
    private static VisionState state(Minecraft mc) {
        if (mc.f_91074_ == null || mc.f_91073_ == null) {
            resetCountdowns();
            return VisionState.CLEAR;
        }

        ensureEyeSnapshot(mc);
        int fullTicks = NydoBlindness.remainingTicks(mc.f_91074_);
        if (fullTicks > 0) {
            resetCountdowns();
            return VisionState.full(fullTicks);
        }

        EyeSnapshot snapshot = eyeSnapshot;
        if (!snapshot.enabled()) {
            resetCountdowns();
            return VisionState.CLEAR;
        }

        long now = mc.f_91073_.m_46467_();
        // Both eyes are sampled even when unblocked; a non-positive synced value resets that
        // smoother and yields 0.
        int leftTicks = LEFT_COUNTDOWN.sample(snapshot.leftTicks(), now);
        int rightTicks = RIGHT_COUNTDOWN.sample(snapshot.rightTicks(), now);
        return new VisionState(
                snapshot.leftBlocked(),
                snapshot.rightBlocked(),
                leftTicks,
                rightTicks,
                snapshot.leftPermanent(),
                snapshot.rightPermanent(),
                false,
                0);
    }

    private static void resetCountdowns() {
        LEFT_COUNTDOWN.reset();
        RIGHT_COUNTDOWN.reset();
    }

    /**
     * A scan in progress: its level, the integer centre, a lazily advanced position iterator, and
     * a per-task scratch position for neighbour checks.
     */
    private static final class ScanTask {
        private final ClientLevel level;
        private final BlockPos center;
        private final Iterator<BlockPos> cursor;
        private final BlockPos.MutableBlockPos neighbor = new BlockPos.MutableBlockPos();
        private int exposedBlocks;

        private ScanTask(ClientLevel level, BlockPos center, Iterator<BlockPos> cursor) {
            this.level = level;
            this.center = center;
            this.cursor = cursor;
        }
    }

    /**
     * World edges stored as float offsets from an integer origin, with a hash set of edge keys for
     * deduplication. Revision is bumped on every clear and every stored line, so the projection
     * cache notices in-place changes to the same buffer.
     */
    private static final class LineBuffer {
        private final float[] coords = new float[MAX_WORLD_LINES * 6];
        private final LongOpenHashSet uniqueLines = new LongOpenHashSet(MAX_WORLD_LINES);
        private int originX;
        private int originY;
        private int originZ;
        private int lineCount;
        private long revision;

        private void reset(BlockPos origin) {
            originX = origin.m_123341_();
            originY = origin.m_123342_();
            originZ = origin.m_123343_();
            clear();
        }

        private void clear() {
            lineCount = 0;
            uniqueLines.clear();
            revision++;
        }

        /**
         * Quantises both endpoints relative to the origin and stores the edge only if its key is
         * new; at the line cap, input is ignored.
         */
        private void add(double x1, double y1, double z1, double x2, double y2, double z2) {
            if (lineCount >= MAX_WORLD_LINES) {
                return;
            }

            int qx1 = quantize(x1 - originX);
            int qy1 = quantize(y1 - originY);
            int qz1 = quantize(z1 - originZ);
            int qx2 = quantize(x2 - originX);
            int qy2 = quantize(y2 - originY);
            int qz2 = quantize(z2 - originZ);

            // Order-independent key so an edge shared by neighbouring blocks is stored once.
            long endpoint1 = packPoint(qx1, qy1, qz1);
            long endpoint2 = packPoint(qx2, qy2, qz2);
            // The endpoints are ordered by unsigned value so the same edge given in either
            // direction yields the same key.
            long first = Long.compareUnsigned(endpoint1, endpoint2) <= 0 ? endpoint1 : endpoint2;
            long second = first == endpoint1 ? endpoint2 : endpoint1;
            // Each packed endpoint is mixed, and the second is rotated before the xor, folding the
            // edge into one 64-bit set key.
            long key = mix64(first) ^ Long.rotateLeft(mix64(second), 29);
            if (!uniqueLines.add(key)) {
                return;
            }

            int offset = lineCount++ * 6;
            revision++;
            // The quantised values are stored rather than the raw ones; for example, 0.3 rounds to
            // 1229 and is stored as about 0.30005.
            coords[offset] = qx1 * INVERSE_LINE_QUANTIZATION;
            coords[offset + 1] = qy1 * INVERSE_LINE_QUANTIZATION;
            coords[offset + 2] = qz1 * INVERSE_LINE_QUANTIZATION;
            coords[offset + 3] = qx2 * INVERSE_LINE_QUANTIZATION;
            coords[offset + 4] = qy2 * INVERSE_LINE_QUANTIZATION;
            coords[offset + 5] = qz2 * INVERSE_LINE_QUANTIZATION;
        }

        /**
         * Math.round on a double returns a long, narrowed here to int.
         */
        private static int quantize(double value) {
            return (int) Math.round(value * LINE_QUANTIZATION);
        }

        /**
         * Packs the low 21 bits of each axis into one long. Scan offsets of about 25 blocks
         * quantise to about 102400, well inside that field, so negative offsets wrap to distinct
         * bit patterns.
         */
        private static long packPoint(int x, int y, int z) {
            long mask = 0x1F_FFFFL;
            return (x & mask) | ((y & mask) << 21) | ((z & mask) << 42);
        }

        /**
         * Xor-shift and multiply rounds that spread every input bit across the whole word before
         * keys are combined.
         */
        private static long mix64(long value) {
            value ^= value >>> 30;
            value *= 0xBF58476D1CE4E5B9L;
            value ^= value >>> 27;
            value *= 0x94D049BB133111EBL;
            return value ^ (value >>> 31);
        }
    }

    /**
     * Per-eye slot values captured at refresh time: whether vision is blocked, the remaining
     * fatigue ticks, and the blinded flag shown as permanent.
     */
    private record EyeSnapshot(boolean enabled,
                               boolean leftBlocked,
                               boolean rightBlocked,
                               int leftTicks,
                               int rightTicks,
                               boolean leftPermanent,
                               boolean rightPermanent) {
        /**
         * Snapshot used when there is no player, level or enabled slot data.
         */
        private static final EyeSnapshot CLEAR = new EyeSnapshot(false, false, false, 0, 0, false, false);

        private boolean anyBlocked() {
            return this.leftBlocked || this.rightBlocked;
        }
    }

    // Counts down locally between synced values so the shown timer ticks smoothly.
    private static final class CountdownSmoother {
        /**
         * -1 means no synced value has been seen since the last reset.
         */
        private int lastAuthoritative = -1;
        private int anchorTicks;
        private long anchorGameTime;
        private long lastSampleGameTime = Long.MIN_VALUE;

        /**
         * Returns a locally ticking estimate of at least 1 while the synced value is positive. It
         * re-anchors on the first value, a rise, or a stale sample (time went back or a gap over 2
         * ticks). A drop anchors at the lower of the synced and predicted values. For example, 100
         * at time 0, then 100 at time 1 shows 99, then 90 at time 2 shows min(90, 98) = 90.
         */
        private int sample(int authoritativeTicks, long gameTime) {
            if (authoritativeTicks <= 0) {
                reset();
                return 0;
            }

            boolean stale = lastSampleGameTime != Long.MIN_VALUE
                    && (gameTime < lastSampleGameTime || gameTime - lastSampleGameTime > 2L);
            if (lastAuthoritative < 0 || authoritativeTicks > lastAuthoritative || stale) {
                anchorTicks = authoritativeTicks;
                anchorGameTime = gameTime;
            } else if (authoritativeTicks != lastAuthoritative) {
                int predicted = estimated(gameTime);
                anchorTicks = Math.max(1, Math.min(authoritativeTicks, predicted));
                anchorGameTime = gameTime;
            }
            lastAuthoritative = authoritativeTicks;
            lastSampleGameTime = gameTime;
            // The floor of 1 keeps the timer from showing zero while the synced value is still
            // positive.
            return Math.max(1, estimated(gameTime));
        }

        /**
         * Anchor minus elapsed game ticks, with negative elapsed time treated as zero and the
         * result floored at zero.
         */
        private int estimated(long gameTime) {
            return Math.max(0, anchorTicks - (int) Math.max(0L, gameTime - anchorGameTime));
        }

        private void reset() {
            this.lastAuthoritative = -1;
            this.anchorTicks = 0;
            this.anchorGameTime = 0L;
            this.lastSampleGameTime = Long.MIN_VALUE;
        }
    }

    /**
     * Caches one timer Component and rebuilds it only when the displayed seconds, permanence, side
     * or mode changes, so steady frames reuse the same text.
     */
    private static final class TimerTextCache {
        private int seconds = Integer.MIN_VALUE;
        private boolean permanent;
        private boolean left;
        private boolean full;
        private Component text = Component.m_237119_();

        private Component eyeText(boolean left, int ticks, boolean permanent) {
            // Seconds are rounded up, so 21 ticks give 2 and 20 ticks give 1. Permanent timers use
            // -1 as their seconds value.
            int seconds = permanent ? -1 : (ticks + 19) / 20;
            // Checking the full flag makes a cache last used for full text rebuild the eye text.
            if (this.seconds != seconds || this.permanent != permanent || this.left != left || this.full) {
                Component value = permanent
                        ? Component.m_237115_("hud.quavivel.dojutsu_fatigue.permanent")
                        : Component.m_237113_(formatTime(seconds));
                this.text = Component.m_237110_(
                        left ? "hud.quavivel.dojutsu_fatigue.left" : "hud.quavivel.dojutsu_fatigue.right",
                        value);
                this.seconds = seconds;
                this.permanent = permanent;
                this.left = left;
                this.full = false;
            }
            return this.text;
        }

        private Component fullText(int ticks) {
            int seconds = (ticks + 19) / 20;
            // A cache last used for eye text is rebuilt here even when the seconds match.
            if (this.seconds != seconds || !this.full) {
                this.text = Component.m_237113_("NYDO  " + formatTime(seconds));
                this.seconds = seconds;
                this.permanent = false;
                this.full = true;
            }
            return this.text;
        }

        /**
         * Minutes and zero-padded seconds; 125 gives 2:05. Locale.ROOT keeps the digits
         * independent of the user's locale.
         */
        private static String formatTime(int seconds) {
            return String.format(Locale.ROOT, "%d:%02d", seconds / 60, seconds % 60);
        }
    }

    /**
     * Horizontal GUI-pixel bounds of the black region; it always spans the full screen height.
     */
    private record Mask(float minX, float maxX) {
    }

    /**
     * Per-frame view of what is blocked and which countdowns to show; fullBlocked selects the
     * single centred timer.
     */
    private record VisionState(
            boolean leftBlocked,
            boolean rightBlocked,
            int leftTicks,
            int rightTicks,
            boolean leftPermanent,
            boolean rightPermanent,
            boolean fullBlocked,
            int fullTicks) {
        /**
         * State with nothing blocked, used when no player, level or enabled slots exist.
         */
        private static final VisionState CLEAR = new VisionState(false, false, 0, 0, false, false, false, 0);

        /**
         * Full blindness marks both eyes blocked, so the mask covers the whole width, with every
         * tick field set to the same value.
         */
        private static VisionState full(int ticks) {
            return new VisionState(true, true, ticks, ticks, false, false, true, ticks);
        }

        boolean anyBlocked() {
            return this.leftBlocked || this.rightBlocked;
        }

        boolean bothBlocked() {
            return this.leftBlocked && this.rightBlocked;
        }
    }
}
