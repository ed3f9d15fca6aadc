/*
 * Draws an explosive-kunai entity by rendering the item stack that entity.getRenderItem()
 * supplies, after turning the pose by two angles taken from the entity. The pose stack is opened
 * before the turns and closed after the item is drawn, so the rotations stay local to this entity.
 * The inherited method then runs on the restored stack.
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
import net.quavivel.entity.EntityKunaiExplosive;

public class RenderKunaiExplosive extends EntityRenderer<EntityKunaiExplosive> {

    private final ItemRenderer itemRenderer;

    public RenderKunaiExplosive(EntityRendererProvider.Context context) {
        super(context);
        this.itemRenderer = context.m_174025_();
    }

    @Override
    public void m_7392_(EntityKunaiExplosive entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int packedLight){
        poseStack.m_85836_();
        // The first angle is offset by -90 degrees and the second turn uses its angle unchanged.
        // Each is computed from partialTicks, a stored entity field (f_19859_ or f_19860_) and the
        // matching current getter.
        poseStack.m_252781_(Axis.f_252436_.m_252977_(Mth.m_14179_(partialTicks, entity.f_19859_, entity.m_146908_()) - 90.0f));
        poseStack.m_252781_(Axis.f_252403_.m_252977_(Mth.m_14179_(partialTicks, entity.f_19860_, entity.m_146909_())));
        itemRenderer.m_269128_(entity.getRenderItem(), ItemDisplayContext.GROUND, packedLight, OverlayTexture.f_118083_, poseStack, buffer, entity.m_9236_(), entity.m_19879_());
        poseStack.m_85849_();
        super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
    }

    @Override
    public ResourceLocation m_5478_(EntityKunaiExplosive entity){
        return TextureAtlas.f_118259_;
    }
}
