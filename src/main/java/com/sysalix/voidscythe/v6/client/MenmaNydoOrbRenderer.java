/*
 * Draws three kinds of entity from another mod as hand-built geometry. The render entry point
 * checks the entity's runtime type and sends it to an orb, a four-bladed spinning disc or a solid
 * ball; any other entity gets no geometry of its own and only reaches the superclass call. The
 * disc and ball share static helpers: sphere and horizontalBlade produce corner points through
 * point, quad turns each group of four corners into vertices using the PoseStack's current pose
 * and normal matrices, and vertex writes each one with a fixed overlay, light value and normal.
 * The texture lookup repeats the same type checks.
 */
package com.sysalix.voidscythe.v6.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.quavivel.entity.EntityRasengan;
import net.quavivel.entity.EntityRasenshuriken;
import net.quavivel.entity.EntityTailedBeast;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

public final class MenmaNydoOrbRenderer<T extends Entity> extends EntityRenderer<T> {
    /**
     * Orb model, used only by the orb case; its spinTime is overwritten on every orb draw, so one
     * instance serves every orb entity in turn.
     */
    private final EnergyOrbModel energyOrb;

    private static final ResourceLocation WHITE = new ResourceLocation("voidscythe", "textures/entity/energy_orb.png");
    private static final ResourceLocation RASENSHURIKEN = new ResourceLocation("voidscythe", "textures/entity/rasenshuriken.png");
    /**
     * Texture from the other mod's namespace, used both to draw the ball and as the ball's
     * reported texture.
     */
    private static final ResourceLocation BIJUDAMA = new ResourceLocation("quavivel", "textures/bijudama_solid.png");

    public MenmaNydoOrbRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.energyOrb = new EnergyOrbModel(context.m_174023_(EnergyOrbModel.LAYER));
        this.f_114477_ = 0.0F;
    }

    @Override
    public void m_7392_(T entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        // The checks are exclusive and run in this order; whichever branch runs, the superclass
        // call below still runs afterwards.
        if (entity instanceof EntityRasengan.EC rasengan) {
            renderRasengan(rasengan, partialTicks, poseStack, buffer);
        } else if (entity instanceof EntityRasenshuriken.EC shuriken) {
            renderRasenshuriken(shuriken, partialTicks, poseStack, buffer);
        } else if (entity instanceof EntityTailedBeast.EntityTailBeastBall bijudama) {
            renderTailedBeastBomb(bijudama, poseStack, buffer);
        }
        super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
    }

    private void renderRasengan(EntityRasengan.EC entity, float partialTicks, PoseStack poseStack, MultiBufferSource buffer) {
        // Clamps the entity scale to at least 0.08 before the 0.14 factor: a scale of 1.0 gives
        // 0.14, while any scale under 0.08, such as 0.02, gives 0.0112.
        float scale = Math.max(0.08F, entity.getEntityScale()) * 0.14F;

        VertexConsumer consumer = buffer.m_6299_(RenderType.m_110473_(WHITE));
        poseStack.m_85836_();
        poseStack.m_85841_(scale, scale, scale);
        // Tick count plus the partial tick, so the value moves smoothly between game ticks; it is
        // set on the shared model just before its draw call.
        energyOrb.spinTime = entity.f_19797_ + partialTicks;
        energyOrb.m_7695_(poseStack, consumer, 15728880, OverlayTexture.f_118083_, 1.0F, 1.0F, 1.0F, 0.82F);
        poseStack.m_85849_();
    }

    private static void renderRasenshuriken(EntityRasenshuriken.EC entity, float partialTicks, PoseStack poseStack, MultiBufferSource buffer) {
        // Clamped to at least 0.25, then multiplied by 1.25: a scale of 2.0 gives 2.5, and
        // anything below 0.25 gives 0.3125.
        float scale = Math.max(0.25F, entity.getEntityScale()) * 1.25F;
        // The spin grows by 28 per tick, in the same unit as the 90 step between blades below, so
        // after 10 ticks the disc has turned 280.
        float spin = (entity.f_19797_ + partialTicks) * 28.0F;
        int color = entity.getBallColor();
        // Unpacks the low 24 bits as 8-bit channels, and the masks discard any higher byte:
        // 0xFF8040 gives r 255, g 128, b 64.
        int r = color >>> 16 & 255;
        int g = color >>> 8 & 255;
        int b = color & 255;

        // Two buffers are taken from the same source: the core and blade bodies go to the solid
        // one, the glow shell to the translucent one. Each is fetched right before its geometry
        // is written.
        VertexConsumer solid = buffer.m_6299_(RenderType.m_110458_(WHITE));
        poseStack.m_85836_();
        poseStack.m_252781_(Axis.f_252436_.m_252977_(spin));
        poseStack.m_85841_(scale, scale, scale);

        // Opaque core in the entity's colour, radius 0.34, with 18 slices and 12 stacks.
        sphere(solid, poseStack, 0.34F, 18, 12, r, g, b, 255);

        // Four blades, each drawn after an extra rotation of i times 90 so they sit at right
        // angles to each other.
        for (int i = 0; i < 4; i++) {
            poseStack.m_85836_();
            poseStack.m_252781_(Axis.f_252436_.m_252977_(i * 90.0F));
            solid = buffer.m_6299_(RenderType.m_110458_(WHITE));
            horizontalBlade(solid, poseStack, 0.20F, 0.78F, 1.38F, 0.25F, 0.07F, r, g, b, 255);
            // The uniform 1.08 factor, together with the slightly larger thickness below, puts the
            // glow copy just outside the solid blade: its half-thickness is 0.075 × 1.08 = 0.081
            // against 0.07, and its tip reaches 1.38 × 1.08 ≈ 1.49.
            poseStack.m_85841_(1.08F, 1.08F, 1.08F);
            VertexConsumer translucent = buffer.m_6299_(RenderType.m_110473_(RASENSHURIKEN));
            // The glow uses a fixed pale cyan at alpha 165 rather than the entity colour.
            horizontalBlade(translucent, poseStack, 0.20F, 0.78F, 1.38F, 0.25F, 0.075F, 210, 246, 255, 165);
            poseStack.m_85849_();
        }

        poseStack.m_85849_();
    }

    private static void renderTailedBeastBomb(EntityTailedBeast.EntityTailBeastBall entity, PoseStack poseStack, MultiBufferSource buffer) {
        // Clamped to at least 0.05; the sphere gets half this value as its radius and is raised by
        // the same half on y, so it sits on the origin: a scale of 2.0 gives radius 1.0 centred at
        // height 1.0.
        float radius = Math.max(0.05F, entity.getEntityScale());
        VertexConsumer consumer = buffer.m_6299_(RenderType.m_110458_(BIJUDAMA));
        poseStack.m_85836_();
        poseStack.m_85837_(0.0D, radius * 0.5F, 0.0D);
        sphere(consumer, poseStack, radius * 0.5F, 24, 14, 8, 0, 15, 255);
        poseStack.m_85849_();
    }

    /**
     * Builds a flat diamond prism along x: the top and bottom outlines lie at y = ±thickness, run
     * from inner to outer and widen to ±span at middle, and four side quads join them. With inner
     * 0.20, middle 0.78, outer 1.38 and span 0.25, the diamond is 1.18 long and 0.5 wide.
     */
    private static void horizontalBlade(VertexConsumer consumer, PoseStack poseStack, float inner, float middle, float outer, float span, float thickness, int red, int green, int blue, int alpha) {
        float[][] upper = {
                point(inner, thickness, 0.0F),
                point(middle, thickness, -span),
                point(outer, thickness, 0.0F),
                point(middle, thickness, span)
        };
        // The same outline is walked the other way round (inner, +span, outer, -span), so the
        // bottom face winds opposite to the top.
        float[][] lower = {
                point(inner, -thickness, 0.0F),
                point(middle, -thickness, span),
                point(outer, -thickness, 0.0F),
                point(middle, -thickness, -span)
        };

        quad(consumer, poseStack, upper[0], upper[1], upper[2], upper[3], red, green, blue, alpha);
        quad(consumer, poseStack, lower[0], lower[1], lower[2], lower[3], red, green, blue, alpha);
        // side faces; the lower outline is stored in reverse order
        for (int i = 0; i < 4; i++) {
            // The & 3 wraps the index, and mirror maps top corner i to the same corner in the
            // reversed bottom list (0→0, 1→3, 2→2, 3→1). For i = 1, next is 2, mirror is 3 and
            // mirrorNext is 2, so the quad joins top (middle, -span) and (outer, 0) to the bottom
            // points at the same x and z.
            int next = (i + 1) & 3;
            int mirror = (4 - i) & 3;
            int mirrorNext = (4 - next) & 3;
            quad(consumer, poseStack, upper[i], lower[mirror], lower[mirrorNext], upper[next], red, green, blue, alpha);
        }
    }

    /**
     * Stack angle runs from 0 to π, from +y down to -y, so cos gives height and sin gives ring
     * radius; each cell between two stacks and two slices becomes one quad. On the first and last
     * bands one edge has zero radius, so two of the quad's corners coincide.
     */
    private static void sphere(VertexConsumer consumer, PoseStack poseStack, float radius, int slices, int stacks, int red, int green, int blue, int alpha) {
        for (int stack = 0; stack < stacks; stack++) {
            double v0 = Math.PI * stack / stacks;
            double v1 = Math.PI * (stack + 1) / stacks;
            float y0 = (float) Math.cos(v0) * radius;
            float y1 = (float) Math.cos(v1) * radius;
            float r0 = (float) Math.sin(v0) * radius;
            float r1 = (float) Math.sin(v1) * radius;

            for (int slice = 0; slice < slices; slice++) {
                double u0 = Math.PI * 2.0D * slice / slices;
                double u1 = Math.PI * 2.0D * (slice + 1) / slices;
                quad(consumer, poseStack,
                        point((float) Math.cos(u0) * r0, y0, (float) Math.sin(u0) * r0),
                        point((float) Math.cos(u0) * r1, y1, (float) Math.sin(u0) * r1),
                        point((float) Math.cos(u1) * r1, y1, (float) Math.sin(u1) * r1),
                        point((float) Math.cos(u1) * r0, y0, (float) Math.sin(u1) * r0),
                        red, green, blue, alpha);
            }
        }
    }

    /**
     * Axis-aligned cube of half-size s centred on the origin, one quad per face.
     */
    private static void cube(VertexConsumer consumer, PoseStack poseStack, float s, int red, int green, int blue, int alpha) {
        quad(consumer, poseStack, point(-s, -s, s), point(s, -s, s), point(s, s, s), point(-s, s, s), red, green, blue, alpha);
        quad(consumer, poseStack, point(s, -s, -s), point(-s, -s, -s), point(-s, s, -s), point(s, s, -s), red, green, blue, alpha);
        quad(consumer, poseStack, point(-s, -s, -s), point(-s, -s, s), point(-s, s, s), point(-s, s, -s), red, green, blue, alpha);
        quad(consumer, poseStack, point(s, -s, s), point(s, -s, -s), point(s, s, -s), point(s, s, s), red, green, blue, alpha);
        quad(consumer, poseStack, point(-s, s, s), point(s, s, s), point(s, s, -s), point(-s, s, -s), red, green, blue, alpha);
        quad(consumer, poseStack, point(-s, -s, -s), point(s, -s, -s), point(s, -s, s), point(-s, -s, s), red, green, blue, alpha);
    }

    private static float[] point(float x, float y, float z) {
        return new float[]{x, y, z};
    }

    /**
     * Reads the pose and normal matrices once per quad and writes a, b, c, d with UVs (0,1),
     * (0,0), (1,0), (1,1), so the whole texture is stretched over each quad whatever its size.
     */
    private static void quad(VertexConsumer consumer, PoseStack poseStack, float[] a, float[] b, float[] c, float[] d, int red, int green, int blue, int alpha) {
        Matrix4f pose = poseStack.m_85850_().m_252922_();
        Matrix3f normal = poseStack.m_85850_().m_252943_();
        vertex(consumer, pose, normal, a, 0.0F, 1.0F, red, green, blue, alpha);
        vertex(consumer, pose, normal, b, 0.0F, 0.0F, red, green, blue, alpha);
        vertex(consumer, pose, normal, c, 1.0F, 0.0F, red, green, blue, alpha);
        vertex(consumer, pose, normal, d, 1.0F, 1.0F, red, green, blue, alpha);
    }

    /**
     * Every vertex gets the same overlay and light value and the fixed normal (0,1,0) run through
     * the normal matrix, so shading does not follow the sphere's or blade's surface direction.
     */
    private static void vertex(VertexConsumer consumer, Matrix4f pose, Matrix3f normal, float[] pos, float u, float v, int red, int green, int blue, int alpha) {
        consumer.m_252986_(pose, pos[0], pos[1], pos[2])
                .m_6122_(red, green, blue, alpha)
                .m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(15728880)
                .m_252939_(normal, 0.0F, 1.0F, 0.0F)
                .m_5752_();
    }

    @Override
    public ResourceLocation m_5478_(T entity) {
        // The disc reports the glow texture and the ball the BIJUDAMA texture; every other entity,
        // the orb included, reports WHITE.
        if (entity instanceof EntityRasenshuriken.EC) {
            return RASENSHURIKEN;
        }
        return entity instanceof EntityTailedBeast.EntityTailBeastBall ? BIJUDAMA : WHITE;
    }
}
