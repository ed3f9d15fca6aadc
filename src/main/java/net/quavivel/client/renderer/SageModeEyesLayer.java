/*
 * Draws a type-specific textured overlay on the front of a player's head model. The layer returns
 * early if m_5833_ is true, if SageModeVisuals.shouldRender refuses, or if the active type is NONE
 * or has no texture. Otherwise it hands the parent PlayerModel's f_102808_ part, the type's
 * texture and the player's calibration to SageModeFaceRenderHelper.renderFrontFace.
 */
package net.quavivel.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.resources.ResourceLocation;
import net.quavivel.SageModeVisuals;
import net.quavivel.item.ItemSenjutsu;

public class SageModeEyesLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
    public SageModeEyesLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> renderLayerParent) {
        super(renderLayerParent);
    }

    @Override
    public void m_6494_(PoseStack poseStack,
                        MultiBufferSource multiBufferSource,
                        int packedLight,
                        AbstractClientPlayer player,
                        float limbSwing,
                        float limbSwingAmount,
                        float partialTick,
                        float ageInTicks,
                        float netHeadYaw,
                        float headPitch) {
        if (player.m_5833_()) {
            return;
        }
        if (!SageModeVisuals.shouldRender(player)) {
            return;
        }

        ItemSenjutsu.Type type = SageModeVisuals.getActiveType(player);
        if (type == ItemSenjutsu.Type.NONE) {
            return;
        }

        ResourceLocation texture = SageModeFaceRenderHelper.texture(type);
        // texture returns null for every type other than TOAD, SNAKE or SLUG, so a new Type value
        // draws nothing until it gets a case there.
        if (texture == null) {
            return;
        }
        // renderFrontFace also returns without drawing if the f_102808_ part read here is null.
        SageModeFaceRenderHelper.renderFrontFace(
                poseStack,
                multiBufferSource,
                packedLight,
                ((PlayerModel<?>) m_117386_()).f_102808_,
                texture,
                SageModeVisuals.getCalibration(player, type)
        );
    }
}
