/*
 * Player render layer that draws a hollow mask on the head when HollowficationSystem reports the
 * player as active. It draws nothing when isVastoActive holds or when player.m_20145_() is true.
 * The index from getMask selects either the separate horn model (index 9) or one of nine named
 * parts under HollowMaskModel's Head, each with a texture named from TYPES. Both models are built
 * once in the constructor, so each frame only picks a part and a texture.
 */
package com.sysalix.voidscythe.v6.client;

import com.sysalix.voidscythe.v6.system.HollowficationSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

public final class HollowMaskLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
    /**
     * The array position is the mask index for 0 through 8. For example, index 3 gives "mind",
     * which yields mask_mind.png and the part "mind_mask".
     */
    private static final String[] TYPES = {"dark", "fire", "ice", "mind", "poison", "power", "speed", "wind", "light"};
    private static final ResourceLocation HORN_TEXTURE =
            new ResourceLocation("voidscythe", "textures/entity/hollow_masks/mask_horn_of_salvation.png");

    private final HollowMaskModel<AbstractClientPlayer> maskModel;
    private final ModelPart hornOfSalvation;

    public HollowMaskLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent, EntityModelSet modelSet) {
        super(parent);
        this.maskModel = new HollowMaskModel<>(modelSet.m_171103_(HollowMaskModel.LAYER_LOCATION));
        this.hornOfSalvation = HornOfSalvationMaskModel.horn(modelSet.m_171103_(HornOfSalvationMaskModel.LAYER_LOCATION));
    }

    @Override
    public void m_6494_(PoseStack pose, MultiBufferSource buffers, int packedLight, AbstractClientPlayer player,
            float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
        if (!HollowficationSystem.isActive(player) || HollowficationSystem.isVastoActive(player) || player.m_20145_()) return;

        int index = HollowficationSystem.getMask(player);
        // Rejects indices outside MASK_NAMES, including negative ones, before any array access.
        if (index < 0 || index >= HollowficationSystem.MASK_NAMES.length) return;

        // Mask 9 is the horn of salvation, which uses its own model and texture.
        if (index == 9) {
            pose.m_85836_();
            // The horn is placed using the parent model's f_102808_ part, without the 0.9375
            // scaling applied to the other masks.
            m_117386_().f_102808_.m_104299_(pose);
            hornOfSalvation.m_104306_(pose, buffers.m_6299_(RenderType.m_110458_(HORN_TEXTURE)), packedLight, OverlayTexture.f_118083_, 1, 1, 1, 1);
            pose.m_85849_();
            return;
        }

        String type = TYPES[index];
        // The texture location is rebuilt from type on every render call.
        ResourceLocation texture = new ResourceLocation("voidscythe", "textures/entity/hollow_masks/mask_" + type + ".png");
        pose.m_85836_();
        // A scale of 0.9375 (15/16) is applied before the head transform, so it shrinks the mask
        // around the head's origin.
        pose.m_85841_(0.9375F, 0.9375F, 0.9375F);
        m_117386_().f_102808_.m_104299_(pose);
        VertexConsumer vertex = buffers.m_6299_(RenderType.m_110458_(texture));
        // Head must contain a child named type + "_mask" for each of the nine TYPES entries.
        ModelPart selectedMask = maskModel.Head.m_171324_(type + "_mask");
        selectedMask.m_104306_(pose, vertex, packedLight, OverlayTexture.f_118083_, 1, 1, 1, 1);
        pose.m_85849_();
    }
}
