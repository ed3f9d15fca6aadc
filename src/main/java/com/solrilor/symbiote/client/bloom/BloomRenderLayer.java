package com.solrilor.symbiote.client.bloom;

import com.mojang.blaze3d.vertex.PoseStack;
import com.solrilor.symbiote.client.SymbioteClientState;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Draws the symbiote bloom over the local player's head: a dark shell that grows from the head's
 * core size to full size as the bloom progresses, while {@link BloomHeadHandler} shrinks the head
 * itself to {@link #HEAD_CORE}.
 */
@Mod.EventBusSubscriber(modid = "symbiote", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class BloomRenderLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
    /** Scale the head shrinks to at full bloom. */
    public static final float HEAD_CORE = 0.6F;
    /** Shows the full bloom regardless of the symbiote state, for looking at the model. */
    public static boolean preview = false;
    /**
     * The bloom texture lies under the symbiote namespace.
     */
    private static final ResourceLocation TEXTURE = new ResourceLocation("symbiote", "textures/entity/bloom.png");

    public BloomRenderLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent) {
        super(parent);
    }

    @SubscribeEvent
    public static void addLayers(EntityRenderersEvent.AddLayers event) {
        for (String skin : new String[] {"default", "slim"}) {
            EntityRenderer<? extends Player> renderer = event.getSkin(skin);
            if (renderer instanceof PlayerRenderer playerRenderer) {
                playerRenderer.m_115326_(new BloomRenderLayer(playerRenderer));
            }
        }
    }

    @Override
    public void m_6494_(PoseStack poseStack, MultiBufferSource buffer, int packedLight, AbstractClientPlayer player,
                        float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks,
                        float netHeadYaw, float headPitch) {
        // Only the local player gets the bloom, and only while a level is loaded, since the game
        // time comes from it.
        if (player != Minecraft.m_91087_().f_91074_ || Minecraft.m_91087_().f_91073_ == null) return;
        float progress = preview ? 1.0F : SymbioteClientState.getBloomProgress(
                Minecraft.m_91087_().f_91073_.m_46467_(), partialTick);
        // Below 0.01 the shell is too faint to draw.
        if (progress <= 0.01F) return;
        // The shell grows from the shrunken core to just over the full head.
        float shell = HEAD_CORE + (1.05F - HEAD_CORE) * progress;
        ModelPart head = m_117386_().f_102808_;
        // The head part is shared by every player this renderer draws and already holds the core
        // scale from BloomHeadHandler, so that scale is kept here and written back afterwards.
        float coreScale = head.f_233553_;
        head.f_233553_ = shell;
        head.f_233554_ = shell;
        head.f_233555_ = shell;
        // Drawn with the bloom texture in a near-black colour; progress as the alpha fades the
        // shell in as it grows.
        head.m_104306_(poseStack, buffer.m_6299_(RenderType.m_110473_(TEXTURE)), packedLight,
                LivingEntityRenderer.m_115338_(player, 0.0F), 0.05F, 0.05F, 0.08F, progress);
        head.f_233553_ = coreScale;
        head.f_233554_ = coreScale;
        head.f_233555_ = coreScale;
    }
}
