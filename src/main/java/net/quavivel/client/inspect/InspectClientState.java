package net.quavivel.client.inspect;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.quavivel.inspect.InspectPerception;
import net.quavivel.inspect.InspectSnapshot;
import net.quavivel.inspect.InspectTargets;
import net.quavivel.network.InspectMessages;
import net.quavivel.network.QuavivelNetwork;

/**
 * Client-side tracker for the look-at inspect card. Picks the in-reach
 * inspectable entity and eases the panel in and out. The displayed
 * {@link #snapshot} lingers after the gaze leaves so the fade-out has something to draw.
 */
@Mod.EventBusSubscriber(modid = "voidscythe", value = Dist.CLIENT)
public final class InspectClientState {

    /**
     * Blocks and entities are only tested out to this distance from the eye.
     */
    private static final double REACH = 24.0D;
    /**
     * At most one request per 250 ms for the same target; a new target resets the clock so its
     * first request goes out on the next pick.
     */
    private static final long REQUEST_INTERVAL_MS = 250L;

    // Motion timings (ms): fade in on acquire, swap smoothly between look targets,
    // fade out on release.
    private static final long FADE_IN_MS   = 100L;
    private static final long SWITCH_FADE_MS   = 80L;
    /**
     * Full-opacity pause after release before the fade-out starts, so a brief glance away does not
     * flicker the card.
     */
    private static final long HOLD_MS          = 110L;
    /** Length of the release fade-out. {@link #exitProgress()} is non-zero only after {@code HOLD_MS}. */
    private static final long FADE_OUT_MS = 200L;

    private static InspectSnapshot snapshot = InspectSnapshot.EMPTY;
    /** Entity currently gazed at, or {@code -1} when the gaze lost the target. */
    private static int lookingAtId = -1;
    /** When a NEW target was acquired (drives fade/swap-in). */
    private static long acquiredAt;
    /** When the target was lost (drives the fade-out; 0 = on target). */
    private static long lostAt;

    /**
     * Set to 0 on acquire so the very next tick passes the interval test.
     */
    private static long lastRequestAt;

    /**
     * Pick runs every {@value #PICK_INTERVAL_TICKS} client ticks (~10 Hz), not every
     * render frame.
     */
    private static final int PICK_INTERVAL_TICKS = 2;
    private static int tickCounter;

    private InspectClientState() {
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        // Counts ticks since the last pick; with an interval of 2 the pick runs on every second
        // END-phase tick.
        if (++tickCounter < PICK_INTERVAL_TICKS) {
            return;
        }
        tickCounter = 0;
        tick();
    }

    private static void tick() {
        Minecraft mc = Minecraft.m_91087_();
        // With no player, no level, or the GUI hidden, the target is treated as lost so the normal
        // fade-out plays.
        if (mc.f_91074_ == null || mc.f_91073_ == null || mc.f_91066_.f_92062_) {
            release();
            return;
        }
        Entity target = pickTarget(mc);
        int id = target == null ? -1 : target.m_19879_();
        long now = Util.m_137550_();
        // Timestamps change only on a change of target; staying on the same entity keeps the
        // fade-in clock running.
        if (id != lookingAtId) {
            lookingAtId = id;
            if (id >= 0) {
                acquiredAt = now;
                lostAt = 0L;
                lastRequestAt = 0L; // request promptly for the new target
            } else {
                lostAt = now;
            }
        }
        if (id < 0) {
            // Clear once fully faded out.
            if (lostAt > 0L && now - lostAt > HOLD_MS + FADE_OUT_MS) {
                snapshot = InspectSnapshot.EMPTY;
            }
            return;
        }
        if (now - lastRequestAt >= REQUEST_INTERVAL_MS) {
            lastRequestAt = now;
            QuavivelNetwork.PACKET_HANDLER.sendToServer(new InspectMessages.Request(id));
        }
    }

    /**
     * Geometric look-at targeting: raycast to terrain to clamp the reach, then test
     * the entities whose bounding box the ray crosses within that range, skipping
     * non-inspectable and hidden ones.
     */
    private static Entity pickTarget(Minecraft mc) {
        Entity camera = mc.m_91288_();
        if (camera == null) {
            return null;
        }
        Vec3 eye = camera.m_20299_(1.0F);
        Vec3 look = camera.m_20252_(1.0F);
        Vec3 reachEnd = eye.m_82549_(look.m_82490_(REACH));

        // Blocks clip the reach, so an entity behind a wall is never picked.
        HitResult terrain = mc.f_91073_.m_45547_(new ClipContext(
                eye, reachEnd, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, camera));
        double limit = terrain.m_6662_() == HitResult.Type.MISS ? REACH : eye.m_82554_(terrain.m_82450_());
        Vec3 clamped = eye.m_82549_(look.m_82490_(limit));

        // Search box covers the whole ray segment, inflated by 1 block so entities whose box pokes
        // into the ray are still collected.
        AABB box = camera.m_20191_()
                .m_82369_(look.m_82490_(limit))
                .m_82400_(1.0D);
        EntityHitResult hit = ProjectileUtil.m_37287_(camera, eye, clamped, box,
                entity -> InspectTargets.isInspectable(entity)
                        && !InspectPerception.isHidden(entity, mc.f_91074_),
                limit * limit);
        return hit == null ? null : hit.m_82443_();
    }

    /** Adopt a fresh server snapshot; a null or empty one clears the card. */
    public static void accept(InspectSnapshot incoming) {
        if (incoming == null || incoming.isEmpty()) {
            snapshot = InspectSnapshot.EMPTY;
            return;
        }
        // A snapshot for a different entity restarts the fade-in, so a swap fades the new card in
        // rather than popping it in.
        if (snapshot.entityId() != incoming.entityId()) {
            acquiredAt = Util.m_137550_();
        }
        snapshot = incoming;
    }

    private static void release() {
        // Only the first release stamps lostAt; repeated calls while already released keep the
        // original time.
        if (lookingAtId >= 0) {
            lookingAtId = -1;
            lostAt = Util.m_137550_();
        }
    }

    /** Snapshot to draw — the current target, or the last one during the fade-out. */
    public static InspectSnapshot snapshot() {
        return snapshot;
    }

    /** Panel opacity 0..1: fade in on acquire, hold on target, fade out after release. */
    public static float alpha() {
        if (snapshot.isEmpty()) {
            return 0F;
        }
        long now = Util.m_137550_();
        if (lookingAtId >= 0) {
            // On target: a snapshot still showing another entity fades out over the
            // shorter swap fade; the matching one fades in.
            if (snapshot.entityId() != lookingAtId) {
                return ease(1F - clamp01((now - acquiredAt) / (float) SWITCH_FADE_MS));
            }
            return ease(clamp01((now - acquiredAt) / (float) FADE_IN_MS));
        }
        // Released: hold full opacity, then fade out over the existing snapshot.
        if (lostAt <= 0L) {
            return 0F;
        }
        long outS = now - lostAt;
        if (outS <= HOLD_MS) {
            return 1F;
        }
        return ease(1F - clamp01((outS - HOLD_MS) / (float) FADE_OUT_MS));
    }

    /** 0..1 progress of the panel's post-hold fade-OUT on release; 0 on target / mid-hold / faded. */
    public static float exitProgress() {
        // The exit (drift + fade) plays only on a true RELEASE (lookingAtId < 0), NOT on an
        // in-place swap — so switching the look target never gives the panel a horizontal drift.
        if (lookingAtId >= 0 || lostAt <= 0L) {
            return 0F;
        }
        long outS = Util.m_137550_() - lostAt;
        // Example: 210 ms after release, (210 - 110) / 200 = 0.5 progress.
        return outS <= HOLD_MS ? 0F : clamp01((outS - HOLD_MS) / (float) FADE_OUT_MS);
    }

    private static float clamp01(float v) {
        return Math.max(0F, Math.min(1F, v));
    }

    /** smoothstep easing. */
    private static float ease(float t) {
        // Smoothstep: 0 stays 0, 1 stays 1, 0.5 stays 0.5, with zero slope at both ends.
        return t * t * (3F - 2F * t);
    }
}
