/*
 * Draws MenmaRasenringuEntity as a dark sphere circled by two or three flat rings, all scaled by
 * the entity's scale() and written into one buffer with a plain white texture. The render method
 * draws the sphere, then each ring after a further rotation about the y axis. sphere (through
 * sphereVertex) and ring emit four vertices per quad through the shared vertex helper, which reads
 * the current pose and normal matrices for each vertex. The third ring appears only when dai() is
 * true.
 */
package com.sysalix.voidscythe.v6.client;

import com.sysalix.voidscythe.v6.entity.MenmaRasenringuEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

public final class MenmaRasenringuRenderer extends EntityRenderer<MenmaRasenringuEntity> {
    private static final ResourceLocation WHITE = new ResourceLocation("minecraft", "textures/misc/white.png");

    public MenmaRasenringuRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.f_114477_ = 0.0F;
    }

    @Override
    public void m_7392_(MenmaRasenringuEntity entity, float yaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        // Tick count plus the partial tick, so ring angles change smoothly between ticks.
        float time = entity.f_19797_ + partialTicks;
        poseStack.m_85836_();
        poseStack.m_85841_(entity.scale(), entity.scale(), entity.scale());
        VertexConsumer consumer = buffer.m_6299_(RenderType.m_110473_(WHITE));
        // Very dark purple core (16, 7, 24) at alpha 235, radius 0.42 before the entity scale is
        // applied.
        sphere(poseStack, consumer, 0.42F, 16, 10, 16, 7, 24, 235);

        // Rotations stack with no reset between rings: the first ring turns 10 per tick, the
        // second adds -19 for a net -9, and the third adds 7 for a net -2. At time 10 they sit at
        // 100, -90 and -20.
        poseStack.m_252781_(Axis.f_252436_.m_252977_(time * 10.0F));
        ring(poseStack, consumer, 0.72F, 0.055F, 48, 255, 255, 255, 225);
        poseStack.m_252781_(Axis.f_252436_.m_252977_(-time * 19.0F));
        ring(poseStack, consumer, 0.92F, 0.035F, 48, 220, 230, 255, 190);
        // The outermost ring, radius 1.12 with 56 segments, is drawn only when dai() returns true.
        if (entity.dai()) {
            poseStack.m_252781_(Axis.f_252436_.m_252977_(time * 7.0F));
            ring(poseStack, consumer, 1.12F, 0.028F, 56, 255, 255, 255, 155);
        }
        poseStack.m_85849_();
        super.m_7392_(entity, yaw, partialTicks, poseStack, buffer, packedLight);
    }

    /**
     * Latitude runs from -π/2 to +π/2, so in sphereVertex sin gives height and cos gives ring
     * radius. Each cell emits four vertices as one quad, so 16 longitudes by 10 latitudes give 160
     * quads.
     */
    private static void sphere(PoseStack poseStack, VertexConsumer consumer, float radius, int longitudes, int latitudes, int red, int green, int blue, int alpha) {
        for (int lat = 0; lat < latitudes; lat++) {
            double lat0 = -Math.PI / 2.0 + Math.PI * lat / latitudes;
            double lat1 = -Math.PI / 2.0 + Math.PI * (lat + 1) / latitudes;
            for (int lon = 0; lon < longitudes; lon++) {
                double lon0 = Math.PI * 2.0 * lon / longitudes;
                double lon1 = Math.PI * 2.0 * (lon + 1) / longitudes;
                sphereVertex(poseStack, consumer, radius, lat0, lon0, red, green, blue, alpha);
                sphereVertex(poseStack, consumer, radius, lat0, lon1, red, green, blue, alpha);
                sphereVertex(poseStack, consumer, radius, lat1, lon1, red, green, blue, alpha);
                sphereVertex(poseStack, consumer, radius, lat1, lon0, red, green, blue, alpha);
            }
        }
    }

    private static void sphereVertex(PoseStack poseStack, VertexConsumer consumer, float radius, double lat, double lon, int red, int green, int blue, int alpha) {
        float x = (float) (Math.cos(lat) * Math.cos(lon)) * radius;
        float y = (float) Math.sin(lat) * radius;
        float z = (float) (Math.cos(lat) * Math.sin(lon)) * radius;
        // Dividing the position by the radius gives the unit outward normal of a centred sphere,
        // so the sphere's normals follow its surface, unlike the rings' upward ones.
        vertex(poseStack, consumer, x, y, z, red, green, blue, alpha, x / radius, y / radius, z / radius);
    }

    /**
     * Flat band in the y = 0 plane, one quad per segment from radius - width to radius + width, so
     * width is a half-width. With radius 0.72 and width 0.055 the band spans 0.665 to 0.775.
     */
    private static void ring(PoseStack poseStack, VertexConsumer consumer, float radius, float width, int segments, int red, int green, int blue, int alpha) {
        for (int i = 0; i < segments; i++) {
            double a0 = Math.PI * 2.0 * i / segments;
            double a1 = Math.PI * 2.0 * (i + 1) / segments;
            float x0 = (float) Math.cos(a0);
            float z0 = (float) Math.sin(a0);
            float x1 = (float) Math.cos(a1);
            float z1 = (float) Math.sin(a1);
            vertex(poseStack, consumer, x0 * (radius - width), 0.0F, z0 * (radius - width), red, green, blue, alpha, 0.0F, 1.0F, 0.0F);
            vertex(poseStack, consumer, x1 * (radius - width), 0.0F, z1 * (radius - width), red, green, blue, alpha, 0.0F, 1.0F, 0.0F);
            vertex(poseStack, consumer, x1 * (radius + width), 0.0F, z1 * (radius + width), red, green, blue, alpha, 0.0F, 1.0F, 0.0F);
            vertex(poseStack, consumer, x0 * (radius + width), 0.0F, z0 * (radius + width), red, green, blue, alpha, 0.0F, 1.0F, 0.0F);
        }
    }

    private static void vertex(PoseStack poseStack, VertexConsumer consumer, float x, float y, float z, int red, int green, int blue, int alpha, float nx, float ny, float nz) {
        PoseStack.Pose pose = poseStack.m_85850_();
        Matrix4f matrix = pose.m_252922_();
        Matrix3f normal = pose.m_252943_();
        // UVs are all zero, so every vertex samples the same texel and the colour comes from the
        // vertex values.
        consumer.m_252986_(matrix, x, y, z)
                .m_6122_(red, green, blue, alpha)
                .m_7421_(0.0F, 0.0F)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(15728880)
                .m_252939_(normal, nx, ny, nz)
                .m_5752_();
    }

    @Override
    public ResourceLocation m_5478_(MenmaRasenringuEntity entity) {
        return WHITE;
    }
}
