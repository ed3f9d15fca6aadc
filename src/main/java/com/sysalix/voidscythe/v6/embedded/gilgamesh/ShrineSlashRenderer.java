/*
 * Draws each ShrineSlashEntity as a flat textured quad oriented by f_114476_ and rotated by the
 * entity's roll. Its visibility fades in, holds and fades out according to age over maxAge. Each
 * frame draws two quads at full-bright light: a strong one in one render type, then a smaller
 * faint one in another. The texture path comes from the cleave flag, style and frame. The nested
 * Registration class binds this renderer to slashes and gives the dismantle wave a renderer that
 * only supplies a texture path.
 */
package com.sysalix.voidscythe.v6.embedded.gilgamesh;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

final class ShrineSlashRenderer extends EntityRenderer<ShrineSlashEntity> {
    ShrineSlashRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.f_114477_ = 0F;
    }

    @Override
    public void m_7392_(
            ShrineSlashEntity entity,
            float yaw,
            float partialTick,
            PoseStack pose,
            MultiBufferSource buffers,
            int light) {
        // Nothing is drawn while the counter is 0.
        if (entity.f_19797_ < 1) {
            return;
        }

        // Progress is age over lifetime, clamped to 0..1. Example: maxAge 6, counter 3 and
        // partialTick 0.5 give 3.5 / 6 ≈ 0.583.
        float progress = Mth.m_14036_(
                (entity.f_19797_ + partialTick) / Math.max(1F, entity.maxAge()),
                0F,
                1F);

        // A non-cleave slash reaches full visibility at progress 0.18, holds until 0.62, then
        // falls linearly to 0 at 1. At progress 0.81, for example, out is 0.19 / 0.38 = 0.5.
        // Cleave slashes use 0.15, 0.68 and 0.32.
        float in = Math.min(1F, progress / (entity.cleave() ? 0.15F : 0.18F));
        float out = progress < (entity.cleave() ? 0.68F : 0.62F)
                ? 1F
                : (1F - progress) / (entity.cleave() ? 0.32F : 0.38F);
        float visibility = in * Mth.m_14036_(out, 0F, 1F);

        // The quad swells with visibility: non-cleave width goes from 75% to 110% of its base, and
        // cleave width from 82% to 107%.
        float width = entity.width()
                * (entity.cleave()
                        ? 0.82F + visibility * 0.25F
                        : 0.75F + visibility * 0.35F);

        float height = entity.height()
                * (entity.cleave()
                        ? 0.88F + visibility * 0.12F
                        : 0.82F + visibility * 0.18F);

        pose.m_85836_();
        // Applies the f_114476_ rotation first, then rolls by the entity's roll, so the spin stays
        // in the plane the camera sees.
        pose.m_252781_(this.f_114476_.m_253208_());
        pose.m_252781_(Axis.f_252403_.m_252977_(entity.roll()));

        quad(
                pose,
                buffers,
                width,
                height,
                visibility * 0.95F,
                RenderType.m_110473_(m_5478_(entity)));

        // The second pass is 92% the size, with alpha at 0.16 of visibility.
        pose.m_85841_(0.92F, 0.92F, 0.92F);

        quad(
                pose,
                buffers,
                width,
                height,
                visibility * 0.16F,
                RenderType.m_234338_(m_5478_(entity)));

        pose.m_85849_();
    }

    /**
     * width and height are half-extents, so the quad spans 2 * width by 2 * height. The texture's
     * v = 1 edge sits at the bottom.
     */
    private static void quad(
            PoseStack pose,
            MultiBufferSource buffers,
            float width,
            float height,
            float alpha,
            RenderType type) {
        VertexConsumer consumer = buffers.m_6299_(type);
        PoseStack.Pose last = pose.m_85850_();

        vertex(consumer, last, -width, -height, 0F, 1F, alpha);
        vertex(consumer, last, width, -height, 1F, 1F, alpha);
        vertex(consumer, last, width, height, 1F, 0F, alpha);
        vertex(consumer, last, -width, height, 0F, 0F, alpha);
    }

    private static void vertex(
            VertexConsumer consumer,
            PoseStack.Pose pose,
            float x,
            float y,
            float u,
            float v,
            float alpha) {
        // The tint is always white, so only alpha varies. Light is fixed at 0xF000F0, which
        // ignores the packed light passed to the render method, and the normal is fixed pointing
        // up.
        consumer
                .m_252986_(pose.m_252922_(), x, y, 0)
                .m_85950_(1F, 1F, 1F, alpha)
                .m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(0xF000F0)
                .m_252939_(pose.m_252943_(), 0F, 1F, 0F)
                .m_5752_();
    }

    @Override
    public ResourceLocation m_5478_(ShrineSlashEntity entity) {
        // Cleave slashes always use the horizontal set. Otherwise style 1 selects star and any
        // other style selects horizontal. floorMod keeps the frame in 0..7, so -1 maps to 7 and 9
        // maps to 1.
        String base = entity.cleave() ? "shrine_cleave" : "shrine_dismantle";

        String set = entity.cleave()
                ? "horizontal"
                : entity.style() == 1 ? "star" : "horizontal";

        return new ResourceLocation(
                "gilgamesh_expansion",
                "textures/effects/" + base + "/" + set + "_" + Math.floorMod(entity.frame(), 8) + ".png");
    }

    /**
     * Holds the event handler that binds both entity types to their renderers. It takes effect
     * only once the class is subscribed to the event bus that posts RegisterRenderers.
     */
    static final class Registration {
        @SubscribeEvent
        static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
            event.registerEntityRenderer(
                    GilgameshExpansionEntities.SHRINE_SLASH.get(),
                    ShrineSlashRenderer::new);

            event.registerEntityRenderer(
                    GilgameshExpansionEntities.SHRINE_DISMANTLE_WAVE.get(),
                    context -> new EntityRenderer<ShrineDismantleWaveEntity>(context) {
                        @Override
                        public ResourceLocation m_5478_(ShrineDismantleWaveEntity entity) {
                            return new ResourceLocation(
                                    "gilgamesh_expansion",
                                    "textures/effects/shrine_dismantle/horizontal_0.png");
                        }
                    });
        }
    }
}
