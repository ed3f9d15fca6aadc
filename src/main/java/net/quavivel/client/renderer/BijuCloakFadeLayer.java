/*
 * Draws a cloak model over a player-model entity when its chest slot holds the cloak body item and
 * ItemBijuCloak reports a full set. Entities for which m_5833_ is true are skipped, as is any
 * frame where ModelBijuCloak.computeFadeAlpha returns zero or less. Otherwise the parent model's
 * pose is copied into the cloak model, the model is prepared from the chest stack and drawn with
 * the texture that stack selects.
 */
package net.quavivel.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.quavivel.client.model.ModelBijuCloak;
import net.quavivel.init.ModItems;
import net.quavivel.item.ItemBijuCloak;

public class BijuCloakFadeLayer<T extends LivingEntity> extends RenderLayer<T, PlayerModel<T>> {
    private final ModelBijuCloak<T> model = new ModelBijuCloak<>(ModelBijuCloak.createBodyLayer().m_171564_());

    public BijuCloakFadeLayer(RenderLayerParent<T, PlayerModel<T>> parent) {
        super(parent);
    }

    @Override
    public void m_6494_(PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, T player,
                        float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks,
                        float netHeadYaw, float headPitch) {
        if (player.m_5833_()) return;

        ItemStack chest = player.m_6844_(EquipmentSlot.CHEST);
        if (!chest.m_150930_(ModItems.BIJU_CLOAK_BODY.get()) || !ItemBijuCloak.isFullSet(player)) return;

        float alpha = ModelBijuCloak.computeFadeAlpha(player, chest);
        // The computed alpha only decides whether to draw; the render call below still passes 1.0
        // for every colour channel.
        if (alpha <= 0.0F) {
            return;
        }

        poseStack.m_85836_();
        // Copying the parent's pose first makes the cloak follow the entity's current animation;
        // preparation then runs on the copied pose.
        this.m_117386_().m_102872_(this.model);
        this.model.prepareForFullBodyFade(player, chest);

        VertexConsumer consumer = bufferSource.m_6299_(RenderType.m_110470_(ItemBijuCloak.getTexture(chest)));
        // When the model reports glow, a fixed packed light of 0xF000F0 replaces the world light
        // the layer received.
        int light = this.model.isCloakGlow() ? 0xF000F0 : packedLight;
        this.model.m_7695_(poseStack, consumer, light, OverlayTexture.f_118083_, 1.0F, 1.0F, 1.0F, 1.0F);

        // This pop closes the push made before drawing, so the shared pose stack is left as the
        // parent passed it.
        poseStack.m_85849_();
    }
}
