/*
 * Renders the ash bones arrow entity as the item stack returned by getRenderItem(), turned to the
 * entity's yaw and pitch, then lets the base renderer run.
 */
package net.quavivel.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;
import net.quavivel.item.ItemAshBones;

public class RenderAshBones extends EntityRenderer<ItemAshBones.EntityArrowCustom> {
    private final ItemRenderer itemRenderer;
    public RenderAshBones(EntityRendererProvider.Context context) {
        super(context);
        this.f_114477_ = 0.1F;
        this.itemRenderer = context.m_174025_();
    }

    @Override
    public void m_7392_(ItemAshBones.EntityArrowCustom entity, float yaw, float partialTicks, PoseStack pose, MultiBufferSource buffers, int packedLight) {
        pose.m_85836_();
        // Yaw is offset by 90 degrees before use, so an entity yaw of 0 turns the item by -90
        // degrees. Pitch is then applied about Axis.f_252403_, a different axis from the one used
        // for yaw.
        pose.m_252781_(Axis.f_252436_.m_252977_(Mth.m_14179_(partialTicks, entity.f_19859_, entity.m_146908_()) - 90.0F));
        pose.m_252781_(Axis.f_252403_.m_252977_(Mth.m_14179_(partialTicks, entity.f_19860_, entity.m_146909_())));
        // Draws whatever stack getRenderItem() returns on this frame, in the GROUND display
        // context, with the incoming packedLight and with entity.m_9236_() and entity.m_19879_()
        // passed through.
        this.itemRenderer.m_269128_(entity.getRenderItem(), ItemDisplayContext.GROUND, packedLight, OverlayTexture.f_118083_, pose, buffers, entity.m_9236_(), entity.m_19879_());

        pose.m_85849_();
        // The base renderer is called after m_85849_, outside the rotations applied to the item.
        super.m_7392_(entity, yaw, partialTicks, pose, buffers, packedLight);
    }

    @Override
    public ResourceLocation m_5478_(ItemAshBones.EntityArrowCustom entity) {
        return TextureAtlas.f_118259_;
    }
}
