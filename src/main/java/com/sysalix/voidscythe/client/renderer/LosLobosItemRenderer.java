/*
 * Renders the Los Lobos item through GeckoLib with LosLobosItemModel, using a render type built
 * from the model's texture and recording each call's display context before the parent renderer
 * draws it.
 */
package com.sysalix.voidscythe.client.renderer;

import com.sysalix.voidscythe.client.model.LosLobosItemModel;
import com.sysalix.voidscythe.item.LosLobosItem;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import software.bernie.geckolib.renderer.GeoItemRenderer;

public class LosLobosItemRenderer extends GeoItemRenderer<LosLobosItem> {

    public LosLobosItemRenderer() {
        super(new LosLobosItemModel());
    }

    @Override
    public RenderType getRenderType(LosLobosItem animatable, ResourceLocation texture, MultiBufferSource bufferSource, float partialTick) {
        return RenderType.m_110473_(getTextureLocation(animatable));
    }

    @Override
    public void m_108829_(ItemStack stack, ItemDisplayContext transformType, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        // Both renderPerspective and the animatable receive the context before super runs, so the
        // parent's pass starts with them already set.
        this.renderPerspective = transformType;
        if (this.animatable != null) {
            this.animatable.getTransformType(transformType);
        }
        super.m_108829_(stack, transformType, poseStack, bufferSource, packedLight, packedOverlay);
    }
}
