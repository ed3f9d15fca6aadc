/*
 * Draws a gate weapon projectile as the item stack it reports instead of a model of its own. The
 * pose is turned by the entity's yaw and pitch, both interpolated by the partial tick, then given
 * a further 90° yaw and scaled by 1.45 before the stack is drawn with no display context. A push
 * and pop bracket these transforms so that the base renderer, called afterwards with the same pose
 * stack, sees it unchanged. The texture location returned for the entity is the shared atlas,
 * since the item renderer supplies the stack's own textures.
 */
package com.sysalix.voidscythe.client;

import com.sysalix.voidscythe.world.entity.GateWeaponProjectileEntity;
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

public class GateWeaponProjectileRenderer extends EntityRenderer<GateWeaponProjectileEntity> {
    private final ItemRenderer itemRenderer;

    public GateWeaponProjectileRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.itemRenderer = context.m_174025_();
    }

    @Override
    public void m_7392_(GateWeaponProjectileEntity entity, float entityYaw, float partialTicks, PoseStack poseStack,
                       MultiBufferSource buffer, int packedLight) {
        // Everything up to the matching pop applies to the item only.
        poseStack.m_85836_();
        poseStack.m_252781_(Axis.f_252436_.m_252977_(Mth.m_14179_(partialTicks, entity.f_19859_, entity.m_146908_())));
        poseStack.m_252781_(Axis.f_252529_.m_252977_(Mth.m_14179_(partialTicks, entity.f_19860_, entity.m_146909_())));
        // Applied after yaw and pitch, so this turn happens in the already-tilted frame;
        // reordering the rotations would change the item's orientation.
        poseStack.m_252781_(Axis.f_252436_.m_252977_(90.0F));
        // Scaling last enlarges the item uniformly in its rotated frame.
        poseStack.m_85841_(1.45F, 1.45F, 1.45F);
        // No overlay is passed, with the entity id as the seed.
        itemRenderer.m_269128_(entity.renderStack(), ItemDisplayContext.NONE, packedLight, OverlayTexture.f_118083_,
                poseStack, buffer, entity.m_9236_(), entity.m_19879_());
        poseStack.m_85849_();
        super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
    }

    @Override
    public ResourceLocation m_5478_(GateWeaponProjectileEntity entity) {
        return TextureAtlas.f_118259_;
    }
}
