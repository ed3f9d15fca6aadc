/*
 * Draws the flame projectile on the client as two passes of the same model: a body and a slightly
 * larger orange-tinted shell, both at full brightness. Size and stretch come from the entity's
 * synced render scale, power and charge ticks, so held flames change shape with power and launched
 * ones keep a fixed shape. The nested Registration handlers provide the model layer and bind this
 * renderer to the entity type.
 */
package com.sysalix.voidscythe.v6.embedded.gilgamesh;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

final class DivineFlamesRenderer extends EntityRenderer<DivineFlamesEntity> {
  private static final ResourceLocation TEX = new ResourceLocation(
      "gilgamesh_expansion", "textures/effects/shrine_divineflames.png");
  private final DivineFlamesModel model;

  DivineFlamesRenderer(EntityRendererProvider.Context context) {
    super(context);
    // Disables the shadow under the flame.
    this.f_114477_ = 0F;
    this.model = new DivineFlamesModel(context.m_174023_(DivineFlamesModel.LAYER));
  }

  @Override
  public void m_7392_(DivineFlamesEntity entity, float yaw, float partialTick, PoseStack poseStack,
                     MultiBufferSource buffer, int light) {
    poseStack.m_85836_();
    poseStack.m_85837_(0D, 0.18D, 0D);
    // Yaw and pitch are interpolated with the partial tick from their previous values, matching
    // the angles set in anchor() and launch(); yaw is negated to turn the model toward the
    // entity's facing.
    poseStack.m_252781_(Axis.f_252436_.m_252977_(-Mth.m_14189_(partialTick, entity.f_19859_, entity.m_146908_())));
    poseStack.m_252781_(Axis.f_252529_.m_252977_(Mth.m_14189_(partialTick, entity.f_19860_, entity.m_146909_())));

    float scale = entity.renderScale();
    // While charging, the width boost is 0.80 + power * 0.035, e.g. 0.975 at power 5; after launch
    // it is a fixed 1.15. Length is scaled separately on Z.
    float widthBoost = entity.charging() ? 0.80F + entity.power() / 10F * 0.35F : 1.15F;
    float lengthBoost = length(entity, partialTick);
    poseStack.m_85841_(scale * widthBoost, scale * widthBoost, scale * widthBoost * lengthBoost);
    // 0x00F000F0 is full block and sky light, so the flame ignores the world light passed in.
    this.model.m_7695_(poseStack, buffer.m_6299_(RenderType.m_110473_(TEX)), 0x00F000F0,
        OverlayTexture.f_118083_, 1F, 1F, 1F, entity.charging() ? 0.85F : 1F);
    // This scale stacks on the first pass, making the second draw 5% wider and 8% longer; with
    // tint (1, 0.65, 0.22) and low alpha it forms the orange shell.
    poseStack.m_85841_(1.05F, 1.05F, 1.08F);
    this.model.m_7695_(poseStack, buffer.m_6299_(RenderType.m_234338_(TEX)), 0x00F000F0,
        OverlayTexture.f_118083_, 1F, 0.65F, 0.22F, entity.charging() ? 0.30F : 0.36F);
    poseStack.m_85849_();
    super.m_7392_(entity, yaw, partialTick, poseStack, buffer, light);
  }

  /**
   * Stretch while charging is piecewise over charge time in seconds, capped at 58 ticks. It rises
   * from 0.02 to 0.5342 by 0.4167 s, eases to 0.525 by 1.0417 s, then grows toward 1 by 2.9167 s.
   * For 45 ticks, age 2.25 s gives 0.525 + 0.644 * 0.475 ≈ 0.831.
   */
  private float length(DivineFlamesEntity entity, float partialTick) {
    if (!entity.charging()) return 1F;
    float age = Math.min(58F, entity.chargeTicks() + partialTick) / 20F;
    if (age <= 0.4167F) return Mth.m_14179_(age / 0.4167F, 0.02F, 0.5342F);
    if (age <= 1.0417F) return Mth.m_14179_((age - 0.4167F) / 0.625F, 0.5342F, 0.525F);
    if (age <= 2.9167F) return Mth.m_14179_((age - 1.0417F) / 1.875F, 0.525F, 1F);
    return 1F;
  }

  @Override
  public ResourceLocation m_5478_(DivineFlamesEntity entity) { return TEX; }

  static final class Registration {
    @SubscribeEvent
    static void layers(EntityRenderersEvent.RegisterLayerDefinitions event) {
      event.registerLayerDefinition(DivineFlamesModel.LAYER, DivineFlamesModel::createBodyLayer);
    }

    @SubscribeEvent
    static void renderers(EntityRenderersEvent.RegisterRenderers event) {
      event.registerEntityRenderer(GilgameshExpansionEntities.DIVINE_FLAMES.get(), DivineFlamesRenderer::new);
    }
  }
}
