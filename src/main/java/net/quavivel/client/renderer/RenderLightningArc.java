/*
 * Draws a lightning bolt from the entity's position to getEndVec() as a jagged chain of segments
 * with side forks. The pose is turned so the bolt runs along local +z, with length equal to the
 * distance. calcSections then recursively splits that line at displaced midpoints and stores leaf
 * segments in the entity's SegmentInfo branches. Branch 0 holds the main path and later entries
 * hold forks. A static bolt builds its branches once and reuses them, while any other bolt
 * rebuilds them every frame. Each segment is drawn by renderSection as three nested square tubes.
 */
package net.quavivel.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.Random;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.quavivel.entity.EntityLightningArc;

public class RenderLightningArc extends EntityRenderer<EntityLightningArc> {

    private final Random random = new Random();
    /**
     * Copied from the entity at the start of each frame. calcSections reads it as the depth at
     * which splitting stops.
     */
    private int maxRecursiveDepth;

    public RenderLightningArc(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public boolean m_5523_(EntityLightningArc entity, Frustum frustum, double x, double y, double z) {
        return true;
    }

    @Override
    public void m_7392_(EntityLightningArc entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        maxRecursiveDepth = entity.getMaxRecursiveDepth();
        Vec3 delta = entity.getEndVec().m_82492_(entity.m_20185_(), entity.m_20186_(), entity.m_20189_());
        double length = delta.m_82553_();
        // A near-zero delta gives no direction for the rotations below, so such a bolt is skipped.
        if (length <= 0.0001) {
            return;
        }

        poseStack.m_85836_();
        // 57.2957763671875 is the float-precision radians-to-degrees factor
        poseStack.m_252781_(Axis.f_252436_.m_252977_((float) (Mth.m_14136_(delta.f_82479_, delta.f_82481_) * 57.2957763671875)));
        // Pitches by the negated angle built from delta.y and the horizontal length. Together with
        // the first turn, this aims local +z along delta.
        poseStack.m_252781_(Axis.f_252529_.m_252977_((float) (-Mth.m_14136_(delta.f_82480_, Math.sqrt(delta.f_82479_ * delta.f_82479_ + delta.f_82481_ * delta.f_82481_)) * 57.2957763671875)));

        double thickness = entity.getThickness();
        if (thickness == 0.0) {
            // Zero thickness means automatic: 0.4% of the length, with a floor of 0.0006. A
            // 10-unit bolt gets 0.04, and any bolt shorter than 0.15 gets 0.0006.
            thickness = Math.max(length * 0.004, 0.0006);
        }

        EntityLightningArc.SegmentInfo main = entity.branches.get(0);
        // A static bolt keeps its stored branches unless the main one is empty, so it is still
        // generated on its first frame. In every other case resetBranches runs and a fresh path is
        // built from the origin to (0, 0, length).
        if (!entity.isStatic() || main.getTotal() == 0) {
            entity.resetBranches();
            calcSections(entity, new Vec3(0.0, 0.0, 0.0), new Vec3(0.0, 0.0, length), 0, main);
        }

        // A static bolt fades over its last 20 ticks of life span, and is fully opaque above
        // 20.
        float opacity = entity.isStatic() ? Math.min(Math.max((entity.getLifeSpan() - partialTicks) / 20.0f, 0.0f), 1.0f) : 1.0f;
        VertexConsumer vc = bufferSource.m_6299_(RenderType.m_110502_());

        for (int i = 0; i < entity.branches.size(); i++) {
            main = entity.branches.get(i);
            for (int k = 0; k < main.getTotal(); k++) {
                // Forks (index above 0) are drawn at 0.6 of the thickness and flagged as sub,
                // which lowers their core alpha.
                renderSection(poseStack, vc, main.getFrom(k), main.getTo(k), thickness * (i == 0 ? 1.0 : 0.6), entity.getColor(), opacity, i > 0);
            }
        }

        poseStack.m_85849_();
        super.m_7392_(entity, entityYaw, partialTicks, poseStack, bufferSource, packedLight);
    }

    private void calcSections(EntityLightningArc entity, Vec3 start, Vec3 end, int recursiveDepth, EntityLightningArc.SegmentInfo main) {
        // At the depth limit the segment is stored as a leaf. At most 65 leaves are kept per
        // SegmentInfo, and further ones are dropped.
        if (recursiveDepth == maxRecursiveDepth) {
            int i = main.getTotal();
            if (i < 65) {
                main.setData(i, start, end);
                main.setTotal(i + 1);
            }
            return;
        }

        // middle is half the start-to-end vector, an offset rather than a point. It is jittered by
        // Gaussian noise whose standard deviation is 10% of its length: a 4-unit span gives a
        // 2-unit half vector and a deviation of 0.2.
        Vec3 middle = end.m_82546_(start).m_82490_(0.5);
        double length = middle.m_82553_() * 0.1;
        middle = middle.m_82520_((random.nextGaussian() * length), (random.nextGaussian() * length), (random.nextGaussian() * length));
        Vec3 split = start.m_82549_(middle);
        // Recursing into both halves before any fork keeps the main branch's leaves in path order
        // from start to end.
        calcSections(entity, start, split, recursiveDepth + 1, main);
        calcSections(entity, split, end, recursiveDepth + 1, main);

        // About one split in five spawns a fork. It starts at the split point and runs toward
        // start + 1.8 × middle, past the jittered midpoint. The fork is built at the next depth
        // into its own SegmentInfo, then appended to branches.
        if (random.nextInt(5) == 0) {
            EntityLightningArc.SegmentInfo sub = new EntityLightningArc.SegmentInfo();
            calcSections(entity, split, start.m_82549_(middle.m_82490_(1.8)), recursiveDepth + 1, sub);
            entity.branches.add(sub);
        }
    }

    private void renderSection(PoseStack poseStack, VertexConsumer vc, Vec3 start, Vec3 end, double width, int color, float opacity, boolean sub) {
        int baseR = (color & 0xFF0000) >> 16;
        int baseG = (color & 0xFF00) >> 8;
        int baseB = color & 0xFF;

        // Pass 1 is the white core at the given width, and its alpha depends on sub: 64 for forks,
        // 240 for the main bolt. Passes 2 and 3 widen to 2 and 3 times the width in the entity
        // color, with alpha 32 and 16.
        for (int i = 1; i <= 3; i++) {
            double w = width * i;
            int alpha = sub ? 64 : 240;
            int r, g, b;

            if (i == 1) {
                r = 255;
                g = 255;
                b = 255;
            } else {
                r = baseR;
                g = baseG;
                b = baseB;
                alpha = i == 3 ? 16 : 32;
            }

            // The compound assignment casts back to int, truncating, so 240 at opacity 0.5 becomes
            // 120.
            alpha *= opacity;

            // The four quads are the -x, +y, +x and -y faces of a square tube of half-width w
            // around the segment, and its ends are left open.
            quad(poseStack, vc, start.f_82479_ - w, start.f_82480_ - w, start.f_82481_, end.f_82479_ - w, end.f_82480_ - w, end.f_82481_, end.f_82479_ - w, end.f_82480_ + w, end.f_82481_, start.f_82479_ - w, start.f_82480_ + w, start.f_82481_, r, g, b, alpha);
            quad(poseStack, vc, start.f_82479_ - w, start.f_82480_ + w, start.f_82481_, end.f_82479_ - w, end.f_82480_ + w, end.f_82481_, end.f_82479_ + w, end.f_82480_ + w, end.f_82481_, start.f_82479_ + w, start.f_82480_ + w, start.f_82481_, r, g, b, alpha);
            quad(poseStack, vc, start.f_82479_ + w, start.f_82480_ + w, start.f_82481_, end.f_82479_ + w, end.f_82480_ + w, end.f_82481_, end.f_82479_ + w, end.f_82480_ - w, end.f_82481_, start.f_82479_ + w, start.f_82480_ - w, start.f_82481_, r, g, b, alpha);
            quad(poseStack, vc, start.f_82479_ + w, start.f_82480_ - w, start.f_82481_, end.f_82479_ + w, end.f_82480_ - w, end.f_82481_, end.f_82479_ - w, end.f_82480_ - w, end.f_82481_, start.f_82479_ - w, start.f_82480_ - w, start.f_82481_, r, g, b, alpha);
        }
    }

    private void quad(PoseStack poseStack, VertexConsumer vc, double x0, double y0, double z0, double x1, double y1, double z1, double x2, double y2, double z2, double x3, double y3, double z3, int r, int g, int b, int a) {
        vertex(poseStack, vc, x0, y0, z0, r, g, b, a);
        vertex(poseStack, vc, x1, y1, z1, r, g, b, a);
        vertex(poseStack, vc, x2, y2, z2, r, g, b, a);
        vertex(poseStack, vc, x3, y3, z3, r, g, b, a);
    }

    private void vertex(PoseStack poseStack, VertexConsumer vc, double x, double y, double z, int r, int g, int b, int a) {
        // Only position and color are written for each vertex.
        vc.m_252986_(poseStack.m_85850_().m_252922_(), (float) x, (float) y, (float) z).m_6122_(r, g, b, a).m_5752_();
    }

    @Override
    public ResourceLocation m_5478_(EntityLightningArc entity) {
        return new ResourceLocation("quavivel", "textures/misc/empty.png");
    }
}
