/*
 * Tracks binding effects per entity id and draws, for each bound living entity, two spinning
 * textured portals on its left and right plus six chains from those portals to points on its body.
 * accept either installs a fresh effect or starts the collapse of an existing one. tick ages every
 * effect once per client tick and drops those whose collapse has run out. render, at the
 * after-particles stage, removes entries whose id no longer resolves to a living entity and draws
 * the rest. The static map is shared by all three without synchronization, so accept must run on
 * the same thread as the two event handlers.
 */
package com.sysalix.voidscythe.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/**
 * Client-side portals and chains drawn on both sides of entities bound by Enkidu.
 */
@Mod.EventBusSubscriber(modid = "voidscythe", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class EnkiduBindingClientEffects {
    private static final ResourceLocation BASE = new ResourceLocation("voidscythe", "textures/effect/mahoujin.png");
    private static final ResourceLocation CASTING = new ResourceLocation("voidscythe", "textures/effect/mahoujin_casting.png");
    private static final ResourceLocation RUNES = new ResourceLocation("voidscythe", "textures/effect/runes.png");
    /**
     * Keyed by entity id; a second non-ending accept for the same id replaces the old effect and
     * restarts its fade-in.
     */
    private static final Map<Integer, BindingEffect> EFFECTS = new HashMap<>();
    /**
     * Length of the collapse in ticks; it is also added to the duration before an effect that was
     * never ended starts collapsing on its own.
     */
    private static final int COLLAPSE_TICKS = 14;
    /**
     * Six (side, height) points on the body, in target widths and heights; entries 0-2 are chained
     * to the left portal and 3-5 to the right, with mirrored side values.
     */
    private static final ChainAnchor[] CHAIN_ANCHORS = new ChainAnchor[] {
        new ChainAnchor(-0.35, 0.88), new ChainAnchor(-0.20, 0.52), new ChainAnchor(-0.60, 0.62),
        new ChainAnchor(0.35, 0.88), new ChainAnchor(0.20, 0.52), new ChainAnchor(0.60, 0.62)
    };

    private EnkiduBindingClientEffects() {}

    /**
     * An ending message only collapses an effect that already exists and never creates one; a
     * non-ending message always replaces the current effect, with duration clamped to at least 1
     * (0 or negative becomes 1).
     */
    public static void accept(int targetId, int duration, boolean ending) {
        if (ending) {
            BindingEffect effect = EFFECTS.get(targetId);
            if (effect != null) effect.beginCollapse();
            return;
        }
        EFFECTS.put(targetId, new BindingEffect(Math.max(1, duration)));
    }

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        // Filtering on the END phase makes each effect age once per client tick rather than twice.
        if (event.phase != TickEvent.Phase.END) return;
        // Removal goes through the iterator so the map can be pruned while it is walked.
        Iterator<Map.Entry<Integer, BindingEffect>> iterator = EFFECTS.entrySet().iterator();
        while (iterator.hasNext()) {
            if (iterator.next().getValue().tick()) iterator.remove();
        }
    }

    @SubscribeEvent
    public static void render(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES || EFFECTS.isEmpty()) return;
        Minecraft minecraft = Minecraft.m_91087_();
        Level level = minecraft.f_91073_;
        // With no level there is nothing to look ids up in, so every pending effect is dropped.
        if (level == null) {
            EFFECTS.clear();
            return;
        }
        Camera camera = event.getCamera();
        PoseStack poseStack = event.getPoseStack();
        MultiBufferSource.BufferSource buffers = minecraft.m_91269_().m_110104_();
        Iterator<Map.Entry<Integer, BindingEffect>> iterator = EFFECTS.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, BindingEffect> entry = iterator.next();
            Entity entity = level.m_6815_(entry.getKey());
            // Entries whose id no longer gives a living entity, or whose entity fails the alive
            // check, are pruned here rather than in tick.
            if (!(entity instanceof LivingEntity target) || !target.m_6084_()) {
                iterator.remove();
                continue;
            }
            renderBinding(target, entry.getValue(), poseStack, buffers, camera.m_90583_(), event.getPartialTick(), level);
        }
        // Ends the batch once, after every binding has queued its portals and chains.
        buffers.m_109911_();
    }

    /**
     * Derives a body centre at 58% of the target's height and a horizontal axis from its yaw, both
     * interpolated by partialTick, places a portal that far to each side, then draws both portals
     * facing the centre and the chains between them.
     */
    private static void renderBinding(LivingEntity target, BindingEffect effect, PoseStack pose, MultiBufferSource buffers,
            Vec3 camera, float partialTick, Level level) {
        double x = Mth.m_14139_(partialTick, target.f_19790_, target.m_20185_());
        double y = Mth.m_14139_(partialTick, target.f_19791_, target.m_20186_());
        double z = Mth.m_14139_(partialTick, target.f_19792_, target.m_20189_());
        Vec3 center = new Vec3(x, y + target.m_20206_() * 0.58D, z);
        float yaw = Mth.m_14179_(partialTick, target.f_19859_, target.m_146908_());
        double yawRadians = Math.toRadians(yaw);
        Vec3 right = new Vec3(Math.cos(yawRadians), 0.0D, Math.sin(yawRadians)).m_82541_();
        // The gap grows with target width but never drops under 1.05; width 0.6 gives
        // 0.6*0.75+0.95 = 1.40, while width 0.1 gives 1.025 and is clamped to 1.05.
        double sideDistance = Math.max(1.05D, target.m_20205_() * 0.75D + 0.95D);
        Vec3 leftPortal = adjustPortal(level, target, center.m_82546_(right.m_82490_(sideDistance)));
        Vec3 rightPortal = adjustPortal(level, target, center.m_82549_(right.m_82490_(sideDistance)));
        float open = effect.openAmount();
        float alpha = effect.alpha();
        // Whole ticks plus the partial tick, so spin and sway move smoothly between ticks.
        float age = effect.age + partialTick;
        // A target 1.8 tall, fully open, gets portals 0.74 + 0.198 = 0.938 across; the open factor
        // shrinks this to 0 during collapse.
        double portalSize = (0.74D + target.m_20206_() * 0.11D) * open;

        // Each portal's normal points at the centre, and the -1/+1 spinSide makes the two portals
        // turn in opposite directions.
        renderPortal(pose, buffers, camera, leftPortal, center.m_82546_(leftPortal).m_82541_(), portalSize, age, alpha, -1.0f);
        renderPortal(pose, buffers, camera, rightPortal, center.m_82546_(rightPortal).m_82541_(), portalSize, age, alpha, 1.0f);
        renderChains(pose, buffers, camera, target, center, leftPortal, rightPortal, right, age, alpha);
    }

    // Pulls the portal toward the target and slightly up until it no longer overlaps blocks.
    private static Vec3 adjustPortal(Level level, LivingEntity target, Vec3 portal) {
        // Uses the target's non-interpolated position at the same 58% height as the render centre.
        Vec3 targetCenter = target.m_20182_().m_82520_(0.0D, target.m_20206_() * 0.58D, 0.0D);
        Vec3 adjusted = portal;
        // At most four moves, each 22% of the way toward the centre and 0.08 up; a spot is only
        // returned early if its box is free, and the point after the fourth move is returned
        // without being tested.
        for (int step = 0; step < 4; step++) {
            // The test box is the point grown by 0.28 on every side, 0.56 across.
            AABB bounds = new AABB(adjusted, adjusted).m_82400_(0.28D);
            if (level.m_45772_(bounds)) return adjusted;
            adjusted = adjusted.m_165921_(targetCenter, 0.22D).m_82520_(0.0D, 0.08D, 0.0D);
        }
        return adjusted;
    }

    private static void renderPortal(PoseStack pose, MultiBufferSource buffers, Vec3 camera, Vec3 center, Vec3 normal,
            double size, float age, float alpha, float spinSide) {
        Vec3 up = new Vec3(0.0D, 1.0D, 0.0D);
        // The basis is built from world up; when the normal is nearly vertical the cross product
        // collapses, so world X is used as the in-plane right axis.
        Vec3 planeRight = up.m_82537_(normal);
        if (planeRight.m_82556_() < 0.001D) planeRight = new Vec3(1.0D, 0.0D, 0.0D);
        planeRight = planeRight.m_82541_();
        Vec3 planeUp = normal.m_82537_(planeRight).m_82541_();

        // Three layers: the base circle, a counter-spinning ring at 78% size, and runes at 56%
        // spinning fastest; offsets 0, 0.012 and 0.024 along the normal stack them toward the
        // target so they do not z-fight.
        drawOrientedQuad(pose, buffers, camera, center, planeRight, planeUp, size, size, BASE,
                age * 5.0f * spinSide, 255, 194, 42, 0.72f * alpha, 0.000D);
        drawOrientedQuad(pose, buffers, camera, center, planeRight, planeUp, size * 0.78D, size * 0.78D, CASTING,
                -age * 8.0f * spinSide, 120, 78, 18, 0.46f * alpha, 0.012D);
        drawOrientedQuad(pose, buffers, camera, center, planeRight, planeUp, size * 0.56D, size * 0.56D, RUNES,
                age * 13.0f * spinSide, 255, 235, 136, 0.62f * alpha, 0.024D);
    }

    private static void renderChains(PoseStack pose, MultiBufferSource buffers, Vec3 camera, LivingEntity target,
            Vec3 center, Vec3 leftPortal, Vec3 rightPortal, Vec3 right, float age, float alpha) {
        for (int i = 0; i < CHAIN_ANCHORS.length; i++) {
            // The first three anchors hang from the left portal and the last three from the right.
            boolean fromRight = i >= 3;
            ChainAnchor anchor = CHAIN_ANCHORS[i];
            Vec3 portal = fromRight ? rightPortal : leftPortal;
            // Side moves along the right axis in target widths and height is re-based from the 58%
            // centre; height 0.88 on a 1.8-tall target ends (0.88-0.58)*1.8 = 0.54 above the
            // centre.
            Vec3 end = center
                    .m_82549_(right.m_82490_(anchor.side * target.m_20205_()))
                    .m_82520_(0.0D, (anchor.height - 0.58D) * target.m_20206_(), 0.0D);
            // (i % 3) - 1 spreads the three chains leaving each portal to -0.18, 0 and +0.18
            // vertically.
            Vec3 startOffset = new Vec3(0.0D, ((i % 3) - 1) * 0.18D, 0.0D);
            Vec3 start = portal.m_82549_(startOffset);
            // Adding i to the phase keeps the six chain ends from swaying together; the sway never
            // exceeds 0.035.
            double sag = Math.sin(age * 0.12f + i) * 0.035D;
            // age + i*5 also staggers the width pulse of each chain's links.
            renderSegmentedChain(pose, buffers, camera, start, end.m_82520_(0.0D, sag, 0.0D), age + i * 5.0f, alpha);
        }
    }

    private static void renderSegmentedChain(PoseStack pose, MultiBufferSource buffers, Vec3 camera,
            Vec3 start, Vec3 end, float age, float alpha) {
        Vec3 line = end.m_82546_(start);
        double length = line.m_82553_();
        // Very short chains are skipped, which also avoids dividing by a near-zero length.
        if (length < 0.05D) return;
        Vec3 direction = line.m_82490_(1.0D / length);
        // Roughly one link per 0.18 of length, never fewer than five; a chain 1.0 long gets
        // ceil(5.56) = 6 links.
        int segments = Math.max(5, (int) Math.ceil(length / 0.18D));
        for (int index = 0; index < segments; index++) {
            // Each link fills 12%-82% of its slot, leaving a gap before the next; with 6 segments
            // link 0 spans t from 0.02 to about 0.137.
            double t0 = (index + 0.12D) / segments;
            double t1 = (index + 0.82D) / segments;
            Vec3 a = start.m_165921_(end, t0);
            Vec3 b = start.m_165921_(end, t1);
            float wave = (float) Math.sin(age * 0.24f + index * 0.85f);
            // Even links are bright gold and odd links darker, alternating along the chain.
            int red = index % 2 == 0 ? 255 : 190;
            int green = index % 2 == 0 ? 202 : 126;
            int blue = index % 2 == 0 ? 62 : 28;
            // The sine term makes link width pulse between 0.024 and 0.032.
            drawChainLink(pose, buffers, camera, a, b, direction, 0.028D + wave * 0.004D,
                    red, green, blue, 0.92f * alpha);
        }
    }

    private static void drawChainLink(PoseStack pose, MultiBufferSource buffers, Vec3 camera, Vec3 a, Vec3 b,
            Vec3 direction, double width, int r, int g, int blue, float alpha) {
        // Builds one horizontal width axis (world X if the chain is vertical) and a
        // 1.7-times-wider axis at right angles to it and the chain, so the two crossed strips stay
        // visible from any side.
        Vec3 up = new Vec3(0.0D, 1.0D, 0.0D);
        Vec3 side = direction.m_82537_(up);
        if (side.m_82556_() < 0.001D) side = new Vec3(1.0D, 0.0D, 0.0D);
        side = side.m_82541_().m_82490_(width);
        Vec3 vertical = side.m_82537_(direction).m_82541_().m_82490_(width * 1.70D);
        drawStrip(pose, buffers, camera, a, b, side, CASTING, r, g, blue, alpha);
        drawStrip(pose, buffers, camera, a, b, vertical, CASTING, r, g, blue, alpha * 0.82f);
    }

    private static void drawStrip(PoseStack pose, MultiBufferSource buffers, Vec3 camera, Vec3 a, Vec3 b,
            Vec3 halfWidth, ResourceLocation texture, int red, int green, int blue, float alpha) {
        Matrix4f matrix = pose.m_85850_().m_252922_();
        Matrix3f normal = pose.m_85850_().m_252943_();
        VertexConsumer consumer = buffers.m_6299_(RenderType.m_110473_(texture));
        // Alpha is rounded to 0-255 and clamped, so out-of-range inputs cannot wrap.
        int packedAlpha = Math.max(0, Math.min(255, Math.round(alpha * 255.0f)));
        // Corners are made camera-relative and run a-minus, a-plus, b-plus, b-minus to form one
        // quad, with v = 1 at a and v = 0 at b.
        Vec3 p0 = a.m_82546_(halfWidth).m_82546_(camera);
        Vec3 p1 = a.m_82549_(halfWidth).m_82546_(camera);
        Vec3 p2 = b.m_82549_(halfWidth).m_82546_(camera);
        Vec3 p3 = b.m_82546_(halfWidth).m_82546_(camera);
        vertex(consumer, matrix, normal, p0, 0.0f, 1.0f, red, green, blue, packedAlpha);
        vertex(consumer, matrix, normal, p1, 1.0f, 1.0f, red, green, blue, packedAlpha);
        vertex(consumer, matrix, normal, p2, 1.0f, 0.0f, red, green, blue, packedAlpha);
        vertex(consumer, matrix, normal, p3, 0.0f, 0.0f, red, green, blue, packedAlpha);
    }

    private static void drawOrientedQuad(PoseStack pose, MultiBufferSource buffers, Vec3 camera, Vec3 center,
            Vec3 right, Vec3 up, double width, double height, ResourceLocation texture, float rotation,
            int red, int green, int blue, float alpha, double normalOffset) {
        // Rotation arrives in degrees.
        double radians = Math.toRadians(rotation);
        double cos = Math.cos(radians);
        double sin = Math.sin(radians);
        // right cross up gives the face direction along which the layer offset is applied.
        Vec3 normal = right.m_82537_(up).m_82541_();
        Vec3 adjustedCenter = center.m_82549_(normal.m_82490_(normalOffset));
        Vec3 r = right.m_82490_(width * 0.5D);
        Vec3 u = up.m_82490_(height * 0.5D);
        // Unrotated corners are -r-u, r-u, r+u and u-r, wound in the same order as the UVs below.
        Vec3[] corners = new Vec3[] {
            rotateCorner(r.m_82490_(-1.0D).m_82546_(u), right, up, cos, sin).m_82549_(adjustedCenter).m_82546_(camera),
            rotateCorner(r.m_82546_(u), right, up, cos, sin).m_82549_(adjustedCenter).m_82546_(camera),
            rotateCorner(r.m_82549_(u), right, up, cos, sin).m_82549_(adjustedCenter).m_82546_(camera),
            rotateCorner(u.m_82546_(r), right, up, cos, sin).m_82549_(adjustedCenter).m_82546_(camera)
        };
        Matrix4f matrix = pose.m_85850_().m_252922_();
        Matrix3f normalMatrix = pose.m_85850_().m_252943_();
        VertexConsumer consumer = buffers.m_6299_(RenderType.m_110473_(texture));
        int packedAlpha = Math.max(0, Math.min(255, Math.round(alpha * 255.0f)));
        vertex(consumer, matrix, normalMatrix, corners[0], 0.0f, 1.0f, red, green, blue, packedAlpha);
        vertex(consumer, matrix, normalMatrix, corners[1], 1.0f, 1.0f, red, green, blue, packedAlpha);
        vertex(consumer, matrix, normalMatrix, corners[2], 1.0f, 0.0f, red, green, blue, packedAlpha);
        vertex(consumer, matrix, normalMatrix, corners[3], 0.0f, 0.0f, red, green, blue, packedAlpha);
    }

    /**
     * Projects the offset onto the two in-plane axes and rotates it by the angle within that
     * plane; any out-of-plane part is dropped, so right and up must be unit and orthogonal, as
     * renderPortal builds them.
     */
    private static Vec3 rotateCorner(Vec3 local, Vec3 right, Vec3 up, double cos, double sin) {
        double x = local.m_82526_(right);
        double y = local.m_82526_(up);
        return right.m_82490_(x * cos - y * sin).m_82549_(up.m_82490_(x * sin + y * cos));
    }

    /**
     * Every vertex carries the same fixed light value and an up-facing normal, so the effects do
     * not follow world lighting.
     */
    private static void vertex(VertexConsumer consumer, Matrix4f matrix, Matrix3f normal, Vec3 pos,
            float u, float v, int red, int green, int blue, int alpha) {
        consumer.m_252986_(matrix, (float) pos.f_82479_, (float) pos.f_82480_, (float) pos.f_82481_)
                .m_6122_(red, green, blue, alpha)
                .m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(15728880)
                .m_252939_(normal, 0.0f, 1.0f, 0.0f)
                .m_5752_();
    }

    /**
     * age counts ticks since creation; collapseAge stays -1 until a collapse starts, then counts
     * toward COLLAPSE_TICKS.
     */
    private static final class BindingEffect {
        private final int duration;
        private int age;
        private int collapseAge = -1;

        private BindingEffect(int duration) { this.duration = duration; }

        /**
         * Returns true once the effect should be removed; with duration 100 and no end message,
         * collapse starts at age 115 and the effect goes 15 ticks later, when collapseAge reaches
         * 15.
         */
        private boolean tick() {
            age++;
            if (collapseAge >= 0) {
                collapseAge++;
                return collapseAge > COLLAPSE_TICKS;
            }
            if (age > duration + COLLAPSE_TICKS) beginCollapse();
            return false;
        }

        /**
         * A repeated end message does not restart a collapse already under way.
         */
        private void beginCollapse() {
            if (collapseAge < 0) collapseAge = 0;
        }

        /**
         * Opens linearly over 8 ticks (age 4 gives 0.5), then shrinks from 1 to 0 over the
         * collapse (collapseAge 7 gives 0.5).
         */
        private float openAmount() {
            if (collapseAge >= 0) return Math.max(0.0f, 1.0f - collapseAge / (float) COLLAPSE_TICKS);
            return Math.min(1.0f, age / 8.0f);
        }

        /**
         * Fixed at 0.95 while active and fades in step with openAmount during collapse.
         */
        private float alpha() {
            if (collapseAge >= 0) return Math.max(0.0f, 1.0f - collapseAge / (float) COLLAPSE_TICKS);
            return 0.95f;
        }
    }

    /**
     * Heights are fractions of target height from its base, since the centre's 0.58 is subtracted
     * back out.
     */
    private record ChainAnchor(double side, double height) {}

}
