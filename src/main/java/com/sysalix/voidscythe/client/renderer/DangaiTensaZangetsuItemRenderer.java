/*
 * Renders the Dangai Tensa Zangetsu item through GeckoLib with DangaiTensaZangetsuItemModel. The
 * render type is built from the model's texture rather than the texture argument, and each render
 * call records the display context before delegating to the parent renderer, also passing it to
 * the animatable when one is set.
 */
package com.sysalix.voidscythe.client.renderer;

import com.sysalix.voidscythe.client.model.DangaiTensaZangetsuItemModel;
import com.sysalix.voidscythe.item.DangaiTensaZangetsuItem;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import software.bernie.geckolib.renderer.GeoItemRenderer;

public class DangaiTensaZangetsuItemRenderer
        extends GeoItemRenderer<DangaiTensaZangetsuItem> {

    public DangaiTensaZangetsuItemRenderer() {
        super(new DangaiTensaZangetsuItemModel());
    }

    @Override
    public RenderType getRenderType(DangaiTensaZangetsuItem animatable,
                                    ResourceLocation texture,
                                    MultiBufferSource bufferSource,
                                    float partialTick) {
        // getTextureLocation(animatable) decides the texture, so the texture parameter has no
        // effect here.
        return RenderType.m_110473_(getTextureLocation(animatable));
    }

    @Override
    public void m_108829_(ItemStack stack,
                                      ItemDisplayContext transformType,
                                      PoseStack poseStack,
                                      MultiBufferSource bufferSource,
                                      int packedLight,
                                      int packedOverlay) {
        this.renderPerspective = transformType;

        // The null check skips the hand-off when no animatable is held, while renderPerspective is
        // still updated.
        if (this.animatable != null) {
            this.animatable.getTransformType(transformType);
        }

        super.m_108829_(stack, transformType, poseStack, bufferSource, packedLight, packedOverlay);
    }
}
