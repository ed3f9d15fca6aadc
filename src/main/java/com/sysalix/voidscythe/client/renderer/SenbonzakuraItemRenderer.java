/*
 * Renders the Senbonzakura item through GeckoLib with SenbonzakuraItemModel, taking its render
 * type from the model's texture. Each render call records the display context, passes it to the
 * animatable when one exists, then lets the parent renderer draw.
 */
package com.sysalix.voidscythe.client.renderer;

import com.sysalix.voidscythe.client.model.SenbonzakuraItemModel;
import com.sysalix.voidscythe.item.SenbonzakuraItem;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import software.bernie.geckolib.renderer.GeoItemRenderer;

public class SenbonzakuraItemRenderer extends GeoItemRenderer<SenbonzakuraItem> {

    public SenbonzakuraItemRenderer() {
        super(new SenbonzakuraItemModel());
    }

    @Override
    public RenderType getRenderType(SenbonzakuraItem animatable, ResourceLocation texture,
                                    MultiBufferSource bufferSource, float partialTick) {
        // Ignores the texture parameter in favor of getTextureLocation(animatable).
        return RenderType.m_110473_(getTextureLocation(animatable));
    }

    @Override
    public void m_108829_(ItemStack stack, ItemDisplayContext transformType, PoseStack poseStack,
                          MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        this.renderPerspective = transformType;

        // Skipped when the animatable field is null; renderPerspective is updated either way.
        if (this.animatable != null) {
            this.animatable.getTransformType(transformType);
        }

        // Must stay last so both context updates are in place when the parent renders.
        super.m_108829_(stack, transformType, poseStack, bufferSource, packedLight, packedOverlay);
    }
}
