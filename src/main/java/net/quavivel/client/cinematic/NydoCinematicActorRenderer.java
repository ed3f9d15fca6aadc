/*
 * In the after-entities stage, draws each actor the director stages for this partial tick, with
 * its own position, scale, yaw, pitch and roll, and then flushes the shared buffer. A depth
 * counter marks the pass so other code can detect it through isRenderingStagedActor. An actor
 * whose render throws is remembered by entity id, logged once, and reported by canHideOriginal
 * until a later render of that id succeeds.
 */
package net.quavivel.client.cinematic;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.quavivel.Quavivel;

/**
 * Draws the staged actors of the current cinematic after the world's entities.
 */
public final class NydoCinematicActorRenderer {
    private static int renderDepth;
    private static final Set<Integer> FAILED_ACTORS = new HashSet<>();

    public static void render(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES) return;
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ == null) return;

        List<NydoCinematicDirector.StagedActor> actors =
            NydoCinematicDirector.get().stagedActors(event.getPartialTick());
        if (actors.isEmpty()) return;

        PoseStack pose = event.getPoseStack();
        Vec3 camera = event.getCamera().m_90583_();
        EntityRenderDispatcher dispatcher = minecraft.m_91290_();
        MultiBufferSource.BufferSource buffers = minecraft.m_91269_().m_110104_();

        beginPreviewRender();
        try {
            for (NydoCinematicDirector.StagedActor actor : actors) {
                // The actor is placed by its offset from the camera, not by its world position.
                Vec3 relative = actor.position().m_82546_(camera);
                pose.m_85836_();
                try {
                    pose.m_85837_(relative.f_82479_, relative.f_82480_, relative.f_82481_);
                    pose.m_85841_(actor.scale(), actor.scale(), actor.scale());
                    // Roll and pitch turn about a point half of m_20206_ up, in the scaled frame:
                    // shift up, rotate roll then pitch, shift back, so the body tips around that
                    // point instead of its base.
                    float pivot = actor.entity().m_20206_() * 0.5f;
                    pose.m_85837_(0.0, pivot, 0.0);
                    pose.m_252781_(Axis.f_252403_.m_252977_(actor.roll()));
                    pose.m_252781_(Axis.f_252529_.m_252977_(actor.pitch()));
                    pose.m_85837_(0.0, -pivot, 0.0);
                    int light = LevelRenderer.m_109541_(minecraft.f_91073_,
                        BlockPos.m_274446_(actor.position()));
                    // The entity is drawn at the transformed origin with yaw passed separately,
                    // and light is sampled at the block containing actor.position().
                    dispatcher.m_114384_(actor.entity(), 0.0, 0.0, 0.0, actor.yaw(),
                        event.getPartialTick(), pose, buffers, light);
                    // A successful draw clears an earlier failure, so canHideOriginal returns true
                    // for that id again.
                    FAILED_ACTORS.remove(actor.entity().m_19879_());
                } catch (RuntimeException exception) {
                    reportRenderFailure(actor.entity().m_19879_(), exception);
                } finally {
                    // Popped in finally so an actor that throws cannot leave the pose stack
                    // unbalanced for the next one.
                    pose.m_85849_();
                }
            }
        } finally {
            // Runs even if something throws outside the per-actor catch, so the depth count and
            // queued buffers are always settled after this pass.
            endPreviewRender();
            buffers.m_109911_();
        }
    }

    public static boolean isRenderingStagedActor() {
        return renderDepth > 0;
    }

    /** Marks that staged actors are being rendered; calls may nest. */
    public static void beginPreviewRender() {
        renderDepth++;
    }

    public static void endPreviewRender() {
        // Floors at zero so an unmatched end cannot push the count negative and cancel out a later
        // begin.
        renderDepth = Math.max(0, renderDepth - 1);
    }

    public static boolean canHideOriginal(int entityId) {
        return !FAILED_ACTORS.contains(entityId);
    }

    static void reportRenderFailure(int entityId, RuntimeException exception) {
        // Set.add returns false for an id already present, so each id is logged once until
        // resetFailures or a successful render removes it.
        if (FAILED_ACTORS.add(entityId)) {
            Quavivel.LOGGER.error(
                "Failed to render cinematic actor {}. Original will remain visible.", entityId, exception);
        }
    }

    static void resetFailures() {
        FAILED_ACTORS.clear();
        renderDepth = 0;
    }

    private NydoCinematicActorRenderer() {
    }
}
