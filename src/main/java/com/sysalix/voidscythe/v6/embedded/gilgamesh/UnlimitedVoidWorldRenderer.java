/*
 * Draws a textured sphere on the client around each loaded UnlimitedVoidEntity near the camera,
 * once per frame at the after-particles stage. render places the pose at each entity relative to
 * the camera and passes cubeSphere a radius and a subdivision count. cubeSphere splits the sphere
 * into six cube faces with their own atlas cells, face divides each into an n by n grid of quads,
 * and vertex projects each grid point onto the sphere and emits it. All vertices go into one
 * buffer for the SKY render type, which is flushed after the loop.
 */
package com.sysalix.voidscythe.v6.embedded.gilgamesh;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

final class UnlimitedVoidWorldRenderer {
    private static final ResourceLocation SKY = new ResourceLocation("gilgamesh_expansion", "textures/domain/domain_sky.png");

    @SubscribeEvent
    public static void render(RenderLevelStageEvent event) {
        // The event fires at several stages; filtering to one keeps the sphere from being drawn
        // more than once per frame.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        // With no client level there are no entities to draw.
        if (mc.f_91073_ == null) {
            return;
        }
        Vec3 camera = event.getCamera().m_90583_();
        MultiBufferSource.BufferSource buffers = mc.m_91269_().m_110104_();
        for (Entity entity : mc.f_91073_.m_104735_()) {
            if (!(entity instanceof UnlimitedVoidEntity)) {
                continue;
            }
            Vec3 center = entity.m_20182_();
            // 6400.0 equals 80 * 80; domains past that cutoff are skipped.
            if (center.m_82557_(camera) > 6400.0D) {
                continue;
            }
            PoseStack pose = event.getPoseStack();
            // A push and pop pair surrounds each entity, so each translation affects only one
            // sphere and the shared event pose is left unchanged.
            pose.m_85836_();
            // The sphere is placed at the entity position expressed relative to the camera; for
            // example, an entity 10 blocks east of the camera gives an x offset of 10.
            pose.m_85837_(center.f_82479_ - camera.f_82479_, center.f_82480_ - camera.f_82480_, center.f_82481_ - camera.f_82481_);
            VertexConsumer out = buffers.m_6299_(RenderType.m_110473_(SKY));
            // Radius 19.5 lies between the air interior (up to 19 from the center) and the shell
            // (beyond 19); 24 gives 24 * 24 quads per face, 3456 quads in all.
            cubeSphere(pose, out, 19.5F, 24);
            pose.m_85849_();
        }
        // One flush after the loop draws every sphere's vertices in a single batch, and it runs
        // even when no domain was found.
        buffers.m_109912_(RenderType.m_110473_(SKY));
    }

    // Six cube faces projected onto a sphere, each mapped to one cell of a 3x2 texture atlas
    private static void cubeSphere(PoseStack pose, VertexConsumer out, float r, int n) {
        // margin insets each cell's UVs by 0.002 so that sampling at the edges stays inside the
        // face's own atlas cell.
        float margin = 0.002F;
        float third = 1.0F / 3.0F;
        // Each call passes four corners in the order 00, 10, 11, 01, then the u0, v0, u1, v1 cell;
        // the first three faces use the top half of the texture (v 0 to 0.5) and the last three
        // the bottom half.
        face(pose, out, r, n, -r, -r, -r, r, -r, -r, r, -r, r, -r, -r, r, margin, margin, third - margin, 0.5F - margin);
        face(pose, out, r, n, -r, r, r, r, r, r, r, r, -r, -r, r, -r, third + margin, margin, 2.0F * third - margin, 0.5F - margin);
        face(pose, out, r, n, -r, r, r, -r, r, -r, -r, -r, -r, -r, -r, r, 2.0F * third + margin, margin, 1.0F - margin, 0.5F - margin);
        face(pose, out, r, n, r, r, -r, r, r, r, r, -r, r, r, -r, -r, margin, 0.5F + margin, third - margin, 1.0F - margin);
        face(pose, out, r, n, -r, r, -r, r, r, -r, r, -r, -r, -r, -r, -r, third + margin, 0.5F + margin, 2.0F * third - margin, 1.0F - margin);
        face(pose, out, r, n, r, r, r, -r, r, r, -r, -r, r, r, -r, r, 2.0F * third + margin, 0.5F + margin, 1.0F - margin, 1.0F - margin);
    }

    private static void face(PoseStack pose, VertexConsumer out, float r, int n, float x00, float y00, float z00, float x10, float y10, float z10, float x11, float y11, float z11, float x01, float y01, float z01, float u0, float v0, float u1, float v1) {
        // s steps from corner 00 toward 10 and t from 00 toward 01; each cell emits its four
        // corners as one quad in the order (s0,t0), (s0,t1), (s1,t1), (s1,t0).
        for (int i = 0; i < n; i++) {
            float s0 = (float) i / n;
            float s1 = (float) (i + 1) / n;
            for (int j = 0; j < n; j++) {
                float t0 = (float) j / n;
                float t1 = (float) (j + 1) / n;
                vertex(pose, out, r, s0, t0, x00, y00, z00, x10, y10, z10, x11, y11, z11, x01, y01, z01, u0, v0, u1, v1);
                vertex(pose, out, r, s0, t1, x00, y00, z00, x10, y10, z10, x11, y11, z11, x01, y01, z01, u0, v0, u1, v1);
                vertex(pose, out, r, s1, t1, x00, y00, z00, x10, y10, z10, x11, y11, z11, x01, y01, z01, u0, v0, u1, v1);
                vertex(pose, out, r, s1, t0, x00, y00, z00, x10, y10, z10, x11, y11, z11, x01, y01, z01, u0, v0, u1, v1);
            }
        }
    }

    // Bilinear point on the cube face, pushed out to the sphere radius with an inward-facing normal
    private static void vertex(PoseStack pose, VertexConsumer out, float r, float s, float t, float x00, float y00, float z00, float x10, float y10, float z10, float x11, float y11, float z11, float x01, float y01, float z01, float u0, float v0, float u1, float v1) {
        // The four weights always sum to 1; for example, s = t = 0.5 gives 0.25 each, so the first
        // face's corners average to (0, -r, 0).
        float wa = (1.0F - s) * (1.0F - t);
        float wb = s * (1.0F - t);
        float wc = s * t;
        float wd = (1.0F - s) * t;
        float x = x00 * wa + x10 * wb + x11 * wc + x01 * wd;
        float y = y00 * wa + y10 * wb + y11 * wc + y01 * wd;
        float z = z00 * wa + z10 * wb + z11 * wc + z01 * wd;
        // Dividing by len and multiplying by r moves the point onto the sphere: a face corner such
        // as (-r, -r, -r) has length r times the square root of 3 and ends up near (-11.26,
        // -11.26, -11.26) for r = 19.5.
        float len = (float) Math.sqrt(x * x + y * y + z * z);
        x = x / len * r;
        y = y / len * r;
        z = z / len * r;
        PoseStack.Pose poseEntry = pose.m_85850_();
        Matrix4f mat = poseEntry.m_252922_();
        Matrix3f normal = poseEntry.m_252943_();
        // The position is transformed by the current pose matrix, the UVs are linear in s and t
        // within the cell, and the normal is the negated unit direction, pointing toward the
        // center.
        out.m_252986_(mat, x, y, z)
            .m_6122_(255, 255, 255, 255)
            .m_7421_(u0 + s * (u1 - u0), v0 + t * (v1 - v0))
            .m_86008_(OverlayTexture.f_118083_)
            .m_85969_(15728880)
            .m_252939_(normal, -x / r, -y / r, -z / r)
            .m_5752_();
    }

    /**
     * All members are static, so no instance is ever created.
     */
    private UnlimitedVoidWorldRenderer() {
    }
}
