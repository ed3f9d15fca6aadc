/*
 * Draws swift-release arm models over a player's arms while
 * ItemSwiftRelease.isShadowlessFlightActive holds and neither m_5833_ nor m_20145_ is true. Model
 * choice and parent-arm mirroring work the same way as in SteelArmorLayer. The render type is
 * m_110473_, and alpha pulses with the player's age.
 */
package net.quavivel.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.quavivel.client.model.ModelSwiftArms;
import net.quavivel.item.ItemSwiftRelease;

public class SwiftArmsLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
    private static final ResourceLocation TEXTURE =
            new ResourceLocation("quavivel", "textures/entity/swift_arms.png");
    /**
     * Baked once at construction from Minecraft.m_91087_().m_167973_(), so the model set must be
     * available by then.
     */
    private final ModelSwiftArms<AbstractClientPlayer> defaultModel = new ModelSwiftArms<>(
            Minecraft.m_91087_().m_167973_().m_171103_(ModelSwiftArms.DEFAULT_LAYER));
    private final ModelSwiftArms<AbstractClientPlayer> slimModel = new ModelSwiftArms<>(
            Minecraft.m_91087_().m_167973_().m_171103_(ModelSwiftArms.SLIM_LAYER));

    public SwiftArmsLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent) {
        super(parent);
    }

    @Override
    public void m_6494_(PoseStack poseStack,
                        MultiBufferSource buffer,
                        int packedLight,
                        AbstractClientPlayer player,
                        float limbSwing,
                        float limbSwingAmount,
                        float partialTick,
                        float ageInTicks,
                        float netHeadYaw,
                        float headPitch) {
        if (player.m_5833_() || player.m_20145_() || !ItemSwiftRelease.isShadowlessFlightActive(player)) {
            return;
        }
        // A null from m_108564_ falls through to the default model, because equals is called on
        // the literal.
        ModelSwiftArms<AbstractClientPlayer> current = "slim".equals(player.m_108564_()) ? slimModel : defaultModel;
        PlayerModel<AbstractClientPlayer> parent = m_117386_();
        parent.m_102872_(current);
        // The arm parts copy from the parent after m_102872_, and f_104207_ is copied separately
        // so it matches the parent.
        current.f_102811_.m_104315_(parent.f_102811_);
        current.f_102812_.m_104315_(parent.f_102812_);
        current.f_102811_.f_104207_ = parent.f_102811_.f_104207_;
        current.f_102812_.f_104207_ = parent.f_102812_.f_104207_;
        // With m_14031_ ranging over -1..1, alpha swings between 0.60 and 0.96 and never reaches
        // full opacity. Age is f_19797_ plus partialTick, so the pulse stays smooth between ticks.
        float pulse = 0.78F + 0.18F * Mth.m_14031_((player.f_19797_ + partialTick) * 0.55F);
        // The pulse becomes the final renderArms argument, while light stays fixed at 15728880
        // whatever packedLight is.
        VertexConsumer vc = buffer.m_6299_(RenderType.m_110473_(TEXTURE));
        current.renderArms(poseStack, vc, 15728880, OverlayTexture.f_118083_, 1.0F, 1.0F, 1.0F, pulse);
    }
}
