/*
 * Draws the limitless orb entities as flat textured quads, picking an animation frame from the
 * orb's variant, phase and phase tick. Red and purple frames are clamped or looped at fixed
 * lengths, and blue frames loop. For variant 2 in phase 0, it also draws a red and a blue quad on
 * either side of the orb along its right vector. These two quads slide together and then fade as
 * they merge into the main quad.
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
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

final class LimitlessOrbRenderer extends EntityRenderer<LimitlessOrbEntity> {
    LimitlessOrbRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.f_114477_ = 0.0F;
    }

    @Override public void m_7392_(LimitlessOrbEntity orb, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int packedLight) {
        // Merge animation over the first 50 phase ticks, for example at tick 25: merge 0.5,
        // closing 0.667, split 0.6, alpha 1. The side quads meet at tick 37.5 (split 0). They then
        // fade, reaching alpha 0.48 at tick 44 and 0 from tick 50 on.
        if (orb.variant() == 2 && orb.phase() == 0) {
            float merge = Math.min(1F, orb.phaseTick() / 50F);
            float closing = Math.min(1F, merge / 0.75F);
            float split = (1F - closing) * 1.8F;
            float alpha = merge < 0.75F ? 1F : Math.max(0F, 1F - (merge - 0.75F) / 0.25F);
            // Cycles 0, 1, 2 every three ticks, so the side quads show red frames 4 to 6 and blue
            // frames 6 to 8 by file number.
            int dualFrame = (orb.phaseTick() / 3) % 3;
            quad(orb, pose, buffers, red(3 + dualFrame), 0.7F, alpha, orb.rightX() * split, 0F, orb.rightZ() * split);
            quad(orb, pose, buffers, blue(5 + dualFrame), 0.7F, alpha, -orb.rightX() * split, 0F, -orb.rightZ() * split);
        }
        // The main quad is skipped while the orb's scale is at or below 0.01, so a shrunken orb
        // draws nothing of its own.
        if (orb.renderScale() > 0.01F) quad(orb, pose, buffers, texture(orb), orb.renderScale(), 1F, 0F, 0F, 0F);
        super.m_7392_(orb, yaw, partialTick, pose, buffers, packedLight);
    }

    /**
     * Emits one unit square centred on the offset point, scaled uniformly by scale. U runs 0 to 1
     * left to right, and V runs 1 at the bottom to 0 at the top, so the texture is not flipped.
     */
    private void quad(LimitlessOrbEntity orb, PoseStack pose, MultiBufferSource buffers, ResourceLocation texture,
                      float scale, float opacity, float x, float y, float z) {
        pose.m_85836_();
        pose.m_252880_(x, y, z);
        pose.m_252781_(this.f_114476_.m_253208_());
        pose.m_252781_(Axis.f_252436_.m_252977_(180F));
        pose.m_85841_(scale, scale, scale);
        PoseStack.Pose entry = pose.m_85850_();
        VertexConsumer consumer = buffers.m_6299_(RenderType.m_110473_(texture));
        vertex(consumer, entry, -0.5F, -0.5F, 0F, 1F, opacity);
        vertex(consumer, entry, 0.5F, -0.5F, 1F, 1F, opacity);
        vertex(consumer, entry, 0.5F, 0.5F, 1F, 0F, opacity);
        vertex(consumer, entry, -0.5F, 0.5F, 0F, 0F, opacity);
        pose.m_85849_();
    }

    /**
     * White vertex tinted only by alpha, with a constant light value instead of the packedLight
     * argument, which the quads never read.
     */
    private void vertex(VertexConsumer consumer, PoseStack.Pose entry, float x, float y, float u, float v, float alpha) {
        consumer.m_252986_(entry.m_252922_(), x, y, 0F).m_85950_(1F, 1F, 1F, alpha).m_7421_(u, v).m_86008_(OverlayTexture.f_118083_).m_85969_(15728880).m_252939_(entry.m_252943_(), 0F, 1F, 0F).m_5752_();
    }

    private ResourceLocation texture(LimitlessOrbEntity orb) {
        if (orb.variant() == 0) {
            // Red: phase 0 plays frames 0 to 5 at one per three ticks and holds 5. Phase 1 loops 6
            // to 9 every two ticks. Any later phase plays 10 to 19 and holds 19. For example,
            // phase 0 at tick 7 gives frame 2, which is file orb_03.png.
            int frame = orb.phase() == 0 ? Math.min(5, orb.phaseTick() / 3) : orb.phase() == 1 ? 6 + (orb.phaseTick() / 2 % 4) : 10 + Math.min(9, orb.phaseTick() / 2);
            return red(frame);
        }
        if (orb.variant() == 1) {
            // Blue: phase 0 holds at frame 3, phase 1 loops 4 to 15, and other phases loop all 16
            // frames once per tick.
            int frame = orb.phase() == 0 ? Math.min(3, orb.phaseTick() / 3) : orb.phase() == 1 ? 4 + (orb.phaseTick() / 2 % 12) : orb.phaseTick() % 16;
            return blue(frame);
        }
        if (orb.variant() == 2) {
            // Purple follows the phase tick while in phase 0 and the orb's f_19797_ counter
            // afterwards, looping eight frames every two ticks.
            int time = orb.phase() == 0 ? orb.phaseTick() : orb.f_19797_;
            return purple((time / 2) % 8);
        }
        // Any other variant loops the 16 blue frames on f_19797_.
        return blue((orb.f_19797_ / 2) % 16);
    }

    /**
     * Frame index is shifted by one and zero-padded to two digits, so red(9) gives orb_10.png. The
     * blue names are not padded, so blue(9) gives maxblue_frame10.png.
     */
    private static ResourceLocation red(int frame) {
        return tex("red/orb_" + String.format("%02d", frame + 1) + ".png");
    }

    private static ResourceLocation blue(int frame) {
        return tex("blue/maxblue_frame" + (frame + 1) + ".png");
    }

    private static ResourceLocation purple(int frame) {
        return tex("purple/purple_orb_" + String.format("%02d", frame + 1) + ".png");
    }

    private static ResourceLocation tex(String path) {
        return new ResourceLocation("gilgamesh_expansion", "textures/entity/" + path);
    }

    @Override public ResourceLocation m_5478_(LimitlessOrbEntity entity) { return texture(entity); }

    static final class Registration {
        @SubscribeEvent static void renderers(EntityRenderersEvent.RegisterRenderers event) {
            event.registerEntityRenderer(GilgameshExpansionEntities.LIMITLESS_RED.get(), LimitlessOrbRenderer::new);
            event.registerEntityRenderer(GilgameshExpansionEntities.LIMITLESS_BLUE.get(), LimitlessOrbRenderer::new);
            event.registerEntityRenderer(GilgameshExpansionEntities.LIMITLESS_PURPLE.get(), LimitlessOrbRenderer::new);
            event.registerEntityRenderer(GilgameshExpansionEntities.LIMITLESS_BLUE_NORMAL.get(), LimitlessOrbRenderer::new);
        }
    }
}
