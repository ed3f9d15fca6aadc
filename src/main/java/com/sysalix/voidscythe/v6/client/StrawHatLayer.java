/*
 * Draws a straw hat on players whose head slot holds the STRAW_HAT item. The hat model is baked
 * once in the constructor from StrawHatModel.LAYER. Each render call ties the model to the parent
 * model's f_102808_ part and draws it with one fixed texture.
 */
package com.sysalix.voidscythe.v6.client;

import com.sysalix.voidscythe.v6.registry.V6Items;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;

public final class StrawHatLayer
extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("voidscythe", "textures/entity/straw_hat.png");
    private final StrawHatModel model;

    public StrawHatLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent, EntityModelSet models) {
        super(parent);
        // StrawHatModel.LAYER has to be registered with the model set for this lookup to return
        // its baked root. StrawHatModel then reads the "head" child from that root.
        this.model = new StrawHatModel(models.m_171103_(StrawHatModel.LAYER));
    }

    public void m_6494_(PoseStack pose, MultiBufferSource buffer, int packedLight, AbstractClientPlayer player, float limbSwing, float limbSwingAmount, float partialTicks, float ageInTicks, float netHeadYaw, float headPitch) {
        // Any other item, or an empty slot, means the layer draws nothing.
        if (!player.m_6844_(EquipmentSlot.HEAD).m_150930_(V6Items.STRAW_HAT.get())) {
            return;
        }
        pose.m_85836_();
        ((PlayerModel)this.m_117386_()).f_102808_.m_104299_(pose);
        VertexConsumer vertices = buffer.m_6299_(RenderType.m_110458_(TEXTURE));
        this.model.m_7695_(pose, vertices, packedLight, OverlayTexture.f_118083_, 1.0f, 1.0f, 1.0f, 1.0f);
        pose.m_85849_();
    }
}
