/*
 * Draws the shrine model only once its entity is visible, animating a 25-tick rise-in from the
 * reveal. The model starts 1.5 blocks higher, tilted by -55 degrees and scaled to 0.82. It eases
 * to upright at 1.2 scale, turned by the synced cast yaw. The interpolated age also drives the
 * model's own animation.
 */
package com.sysalix.voidscythe.v6.embedded.gilgamesh;

import com.mojang.blaze3d.vertex.PoseStack;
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

final class MalevolentShrineRenderer extends EntityRenderer<MalevolentShrineEntity> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("gilgamesh_expansion", "textures/entity/shrine_malevolentshrine.png");
    /**
     * Built once per renderer from the baked MalevolentShrineModel.LAYER, which must already be
     * registered.
     */
    private final MalevolentShrineModel model;

    MalevolentShrineRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.f_114477_ = 0F;
        this.model = new MalevolentShrineModel(context.m_174023_(MalevolentShrineModel.LAYER));
    }

    @Override public void m_7392_(MalevolentShrineEntity entity, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int packedLight) {
        // Nothing is drawn before the reveal, not even the base class's part.
        if (!entity.visible()) return;
        // Adding partialTick keeps the rise-in smooth between ticks. For example, at age 12.5
        // progress and eased are both 0.5, giving a tilt of -27.5, a scale of 1.01 and a height
        // offset of 0.9.
        float age = entity.activeAge() + partialTick;
        float progress = Mth.m_14036_(age / 25F, 0F, 1F);
        // Smoothstep easing of the spawn progress.
        float eased = progress * progress * (3F - 2F * progress);
        // Tilt eases from -55 degrees to upright.
        float elasticTilt = -55.0F * (1F - eased);
        // Grows from 0.82 to 1.2 scale.
        float expansion = 0.82F + eased * 0.38F;
        pose.m_85836_();
        pose.m_85837_(0D, 0.15D + (1F - eased) * 1.5D, 0D);
        // Turns by 180 minus the yaw recorded at the reveal, so the shrine keeps that facing even
        // if the caster later turns.
        pose.m_252781_(Axis.f_252436_.m_252977_(180F - entity.castYaw()));
        pose.m_252781_(Axis.f_252529_.m_252977_(elasticTilt));
        // After the uniform growth, a second scale mirrors X and Y.
        pose.m_85841_(expansion, expansion, expansion); pose.m_85841_(-1F, -1F, 1F);
        // Shift to the model's root origin.
        pose.m_85837_(0D, -1.5D, 0D);
        // Passes the interpolated age as the model's third animation argument, so the model's own
        // motion uses the same clock as the rise-in.
        model.m_6973_(entity, 0F, 0F, age, 0F, 0F);
        // Uses a constant light value and full white at full alpha, not the packedLight argument.
        model.m_7695_(pose, buffers.m_6299_(RenderType.m_110458_(TEXTURE)), 15728880, OverlayTexture.f_118083_, 1F, 1F, 1F, 1F);
        pose.m_85849_();
        super.m_7392_(entity, yaw, partialTick, pose, buffers, packedLight);
    }
    @Override public ResourceLocation m_5478_(MalevolentShrineEntity entity) { return TEXTURE; }

    static final class Registration {
        @SubscribeEvent static void layers(EntityRenderersEvent.RegisterLayerDefinitions event) { event.registerLayerDefinition(MalevolentShrineModel.LAYER, MalevolentShrineModel::createBodyLayer); }
        @SubscribeEvent static void renderers(EntityRenderersEvent.RegisterRenderers event) { event.registerEntityRenderer(GilgameshExpansionEntities.MALEVOLENT_SHRINE.get(), MalevolentShrineRenderer::new); }
    }
}
