/*
 * Renders the Ryujin Jakka item through GeckoLib with RyujinJakkaItemModel. Its render type always
 * comes from getTextureLocation(animatable), and its render entry point stores the display context
 * in renderPerspective and on the animatable, when present, before the parent draws the item.
 */
package com.sysalix.voidscythe.client.renderer;

import com.sysalix.voidscythe.client.model.RyujinJakkaItemModel;
import com.sysalix.voidscythe.item.RyujinJakkaItem;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import software.bernie.geckolib.renderer.GeoItemRenderer;

public class RyujinJakkaItemRenderer extends GeoItemRenderer<RyujinJakkaItem> {

    public RyujinJakkaItemRenderer() {
        super(new RyujinJakkaItemModel());
    }

    @Override
    public RenderType getRenderType(RyujinJakkaItem animatable, ResourceLocation texture,
                                    MultiBufferSource bufferSource, float partialTick) {
        // The texture argument is unused; only the animatable decides the texture.
        return RenderType.m_110473_(getTextureLocation(animatable));
    }

    @Override
    public void m_108829_(ItemStack stack, ItemDisplayContext transformType,
                                      PoseStack poseStack, MultiBufferSource bufferSource,
                                      int packedLight, int packedOverlay) {
        // Set first so the super call below runs with this call's context already recorded.
        this.renderPerspective = transformType;

        if (this.animatable != null) {
            this.animatable.getTransformType(transformType);
        }

        super.m_108829_(stack, transformType, poseStack, bufferSource, packedLight, packedOverlay);
    }
}
