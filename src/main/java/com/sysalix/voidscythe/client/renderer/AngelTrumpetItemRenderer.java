/*
 * Renders the Angel Trumpet item through GeckoLib using AngelTrumpetItemModel, building its render
 * type from the model's own texture. Each render call first stores the display context in
 * renderPerspective and, when an animatable is present, passes that context to it, then hands off
 * to the parent renderer.
 */
package com.sysalix.voidscythe.client.renderer;

import com.sysalix.voidscythe.client.model.AngelTrumpetItemModel;
import com.sysalix.voidscythe.item.AngelTrumpetItem;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import software.bernie.geckolib.renderer.GeoItemRenderer;

public class AngelTrumpetItemRenderer extends GeoItemRenderer<AngelTrumpetItem> {

    public AngelTrumpetItemRenderer() {
        super(new AngelTrumpetItemModel());
    }

    @Override
    public RenderType getRenderType(AngelTrumpetItem animatable, ResourceLocation texture, MultiBufferSource bufferSource, float partialTick) {
        // The texture parameter is ignored; the render type always comes from
        // getTextureLocation(animatable).
        return RenderType.m_110473_(this.getTextureLocation(animatable));
    }

    @Override
    public void m_108829_(ItemStack stack, ItemDisplayContext transformType, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        // Stored before the super call so the parent's render pass starts with the current display
        // context already recorded.
        this.renderPerspective = transformType;
        if (this.animatable != null) {
            this.animatable.getTransformType(transformType);
        }
        super.m_108829_(stack, transformType, poseStack, bufferSource, packedLight, packedOverlay);
    }
}
