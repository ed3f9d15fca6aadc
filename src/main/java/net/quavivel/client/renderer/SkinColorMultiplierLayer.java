package net.quavivel.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.nbt.CompoundTag;

/**
 * Tints a player's skin: while the player's persistent data holds an ARGB colour under
 * "SkinColorMultiplier", the player model is drawn once more over the skin in that colour, its
 * alpha setting how strongly the tint shows. With no colour, or a zero alpha, nothing is drawn.
 */
public class SkinColorMultiplierLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
    private static final String KEY = "SkinColorMultiplier";

    public SkinColorMultiplierLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> renderLayerParent) {
        super(renderLayerParent);
    }

    @Override
    public void m_6494_(PoseStack poseStack, MultiBufferSource buffer, int packedLight, AbstractClientPlayer player,
                        float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
        if (player.m_5833_() || player.m_20145_()) {
            return;
        }
        CompoundTag data = player.getPersistentData();
        if (!data.m_128441_(KEY)) {
            return;
        }
        int argb = data.m_128451_(KEY);
        // Unsigned shifts keep the alpha byte from sign extending.
        float alpha = ((argb >>> 24) & 0xFF) / 255.0F;
        if (alpha <= 0.0F) {
            return;
        }
        float red = ((argb >>> 16) & 0xFF) / 255.0F;
        float green = ((argb >>> 8) & 0xFF) / 255.0F;
        float blue = (argb & 0xFF) / 255.0F;
        VertexConsumer vc = buffer.m_6299_(RenderType.m_110473_(player.m_108560_()));
        this.m_117386_().m_7695_(poseStack, vc, packedLight, OverlayTexture.f_118083_, red, green, blue, alpha);
    }
}
