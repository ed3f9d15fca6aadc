/*
 * Third-person render layer for players that draws the command seal and its circles on the
 * player's main arm whenever the player has an active effect or carries the seal anywhere.
 */
package com.sysalix.voidscythe.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.world.entity.HumanoidArm;

public class CommandSealArmLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
    public CommandSealArmLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent) {
        super(parent);
    }

    @Override
    public void m_6494_(PoseStack poseStack, MultiBufferSource buffers, int packedLight, AbstractClientPlayer player, float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
        CommandSealArmClientEffects.Effect effect = CommandSealArmClientEffects.effect(player.m_19879_());
        // An active effect is enough even without the item, so the circles can play out after the
        // seal leaves the inventory.
        if (effect == null && !CommandSealArmClientEffects.hasCommandSeal(player)) {
            return;
        }

        HumanoidArm arm = player.m_5737_();
        // Uses the layer parent's model, already posed for this frame, with third-person sizes
        // chosen by skin type.
        CommandSealArmClientEffects.renderSealOnModelArm(this.m_117386_(), poseStack, buffers, packedLight, arm, effect, "slim".equals(player.m_108564_()), false);
    }
}
