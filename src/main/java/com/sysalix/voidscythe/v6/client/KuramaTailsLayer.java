/*
 * Adds a player render layer that draws six KuramaTailsModel tails when the stack from m_21205_
 * holds an item whose registry path is nine_tails_chakra or menma_release. Each draw first
 * animates the model from the player's age and the m_20142_ flag. It then renders the tails at a
 * fixed light value and alpha 0.92.
 */
package com.sysalix.voidscythe.v6.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

public final class KuramaTailsLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
    /**
     * One model instance is baked per layer and shared by every player this layer draws.
     */
    private final KuramaTailsModel model;

    public KuramaTailsLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent, EntityModelSet models) {
        super(parent);
        this.model = new KuramaTailsModel(models.m_171103_(KuramaTailsModel.LAYER));
    }

    @Override
    public void m_6494_(PoseStack poseStack, MultiBufferSource buffers, int light, AbstractClientPlayer player, float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
        ResourceLocation itemId = ForgeRegistries.ITEMS.getKey(player.m_21205_().m_41720_());
        // Only the path is compared, so items with these names in any namespace match. An item
        // without a registry key draws nothing.
        if (itemId == null || !(itemId.m_135815_().equals("nine_tails_chakra") || itemId.m_135815_().equals("menma_release"))) return;
        poseStack.m_85836_();
        // The model's own pivots already sit at the lower back, so the offset only moves the tails
        // back; push and pop keep it from leaking into later layers.
        poseStack.m_85837_(0.0D, 0.0D, 0.2D);
        // Part angles live on the shared model, so posing has to happen immediately before this
        // draw, or the previous player's pose would be drawn.
        this.model.setup(ageInTicks, player.m_20142_());
        // The constant packed light replaces the light argument, so the tails do not follow
        // surrounding light. The render type is built from the tails texture.
        this.model.m_7695_(poseStack, buffers.m_6299_(RenderType.m_234338_(KuramaTailsModel.TEXTURE)), 15728880, OverlayTexture.f_118083_, 1.0F, 1.0F, 1.0F, 0.92F);
        poseStack.m_85849_();
    }
}
