/*
 * Draws steel-armor arm models over a player's arms while ItemKoton.isSteelArmorActive holds and
 * neither m_5833_ nor m_20145_ is true. It chooses the slim or default model from m_108564_ and
 * copies the parent model into it. It then mirrors both parent arm parts and renders only the
 * arms, at full colour and with a fixed light value instead of packedLight.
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
import net.quavivel.client.model.ModelSteelArmor;
import net.quavivel.item.ItemKoton;

public class SteelArmorLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
    private static final ResourceLocation TEXTURE =
            new ResourceLocation("quavivel", "textures/entity/steel_armor.png");
    /**
     * Both variants are baked once, when the layer is constructed, from the model set at
     * Minecraft.m_91087_().m_167973_(), so that set must exist by then.
     */
    private final ModelSteelArmor<AbstractClientPlayer> defaultModel = new ModelSteelArmor<>(
            Minecraft.m_91087_().m_167973_().m_171103_(ModelSteelArmor.DEFAULT_LAYER));
    private final ModelSteelArmor<AbstractClientPlayer> slimModel = new ModelSteelArmor<>(
            Minecraft.m_91087_().m_167973_().m_171103_(ModelSteelArmor.SLIM_LAYER));

    public SteelArmorLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent) {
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
        if (player.m_5833_() || player.m_20145_() || !ItemKoton.isSteelArmorActive(player)) {
            return;
        }
        // equals is called on the literal, so a null from m_108564_ selects the default model
        // instead of throwing.
        ModelSteelArmor<AbstractClientPlayer> current = "slim".equals(player.m_108564_()) ? slimModel : defaultModel;
        PlayerModel<AbstractClientPlayer> parent = m_117386_();
        parent.m_102872_(current);
        // Each arm part gets m_104315_ from its parent counterpart after m_102872_. f_104207_ is
        // then copied separately, keeping both fields in line with the parent's current values.
        current.f_102811_.m_104315_(parent.f_102811_);
        current.f_102812_.m_104315_(parent.f_102812_);
        current.f_102811_.f_104207_ = parent.f_102811_.f_104207_;
        current.f_102812_.f_104207_ = parent.f_102812_.f_104207_;
        VertexConsumer vc = buffer.m_6299_(RenderType.m_110458_(TEXTURE));
        current.renderArms(poseStack, vc, 15728880, OverlayTexture.f_118083_, 1.0F, 1.0F, 1.0F, 1.0F);
    }
}
