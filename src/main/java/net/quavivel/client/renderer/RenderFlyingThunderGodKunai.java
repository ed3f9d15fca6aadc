/*
 * Draws the thrown kunai entity by rendering its item stack through the item renderer, oriented
 * from the entity's interpolated yaw and pitch. The constructor takes the item renderer from the
 * context once and reuses it every frame. The inherited render runs after the item is drawn and
 * its pose changes have been undone.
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
import net.quavivel.entity.EntityFlyingThunderGodKunai;

public class RenderFlyingThunderGodKunai extends EntityRenderer<EntityFlyingThunderGodKunai> {
    private final ItemRenderer itemRenderer;

    public RenderFlyingThunderGodKunai(EntityRendererProvider.Context context) {
        super(context);
        itemRenderer = context.m_174025_();
    }

    @Override
    public void m_7392_(EntityFlyingThunderGodKunai entity, float yaw, float partialTicks, PoseStack pose,
                        MultiBufferSource buffers, int packedLight) {
        pose.m_85836_();
        // Yaw and pitch are each interpolated between the previous and current tick values by
        // partialTicks. The -90 on yaw and the fixed -90 turn added on the pitch axis set the item
        // model's orientation relative to the entity.
        pose.m_252781_(Axis.f_252436_.m_252977_(Mth.m_14179_(partialTicks, entity.f_19859_, entity.m_146908_()) - 90.0F));
        pose.m_252781_(Axis.f_252403_.m_252977_(Mth.m_14179_(partialTicks, entity.f_19860_, entity.m_146909_())));
        pose.m_252781_(Axis.f_252403_.m_252977_(-90.0F));
        pose.m_85841_(0.78F, 0.78F, 0.78F);
        itemRenderer.m_269128_(entity.getRenderItem(),
                ItemDisplayContext.GROUND,
                packedLight,
                OverlayTexture.f_118083_,
                pose,
                buffers,
                entity.m_9236_(),
                entity.m_19879_());
        // The pose is restored before super, so the inherited rendering doesn't pick up the item's
        // rotations or its 0.78 scale.
        pose.m_85849_();
        super.m_7392_(entity, yaw, partialTicks, pose, buffers, packedLight);
    }

    @Override
    public ResourceLocation m_5478_(EntityFlyingThunderGodKunai entity) {
        // Texture lookup returns a shared atlas constant; what appears on screen comes from the
        // item model drawn above.
        return TextureAtlas.f_118259_;
    }
}
