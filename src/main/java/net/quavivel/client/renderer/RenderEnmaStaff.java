/*
 * Draws the staff entity as the ADAMANTINE_NYOI item stack instead of a custom mesh. The pose is
 * turned by interpolated yaw and then pitched, lifted and scaled, and the item renderer draws the
 * stack in the GROUND display context. Pitch follows the entity's interpolated pitch while
 * m_20096_ is true. Otherwise it tumbles continuously at 30 per tick.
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
import net.minecraft.world.item.ItemStack;
import net.quavivel.entity.EntityEnma;
import net.quavivel.init.ModItems;

public class RenderEnmaStaff extends EntityRenderer<EntityEnma.EntityEnmaStaff> {

    private final ItemRenderer itemRenderer;
    /**
     * One stack is created per renderer and reused for every staff drawn.
     */
    private final ItemStack staff = new ItemStack(ModItems.ADAMANTINE_NYOI.get());

    public RenderEnmaStaff(EntityRendererProvider.Context manager) {
        super(manager);
        this.itemRenderer = manager.m_174025_();
    }

    @Override
    public void m_7392_(EntityEnma.EntityEnmaStaff entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        poseStack.m_85836_();
        poseStack.m_252781_(Axis.f_252436_.m_252977_(-Mth.m_14179_(partialTicks, entity.f_19859_, entity.m_146908_())));
        float pitch = entity.m_20096_()
                ? Mth.m_14179_(partialTicks, entity.f_19860_, entity.m_146909_())
                : (entity.f_19797_ + partialTicks) * 30.0F;
        poseStack.m_252781_(Axis.f_252529_.m_252977_(pitch));
        float scale = entity.getEntityScale();
        // The lift comes before the scale, so it is in unscaled units: scale 2 lifts by 0.5.
        poseStack.m_85837_(0.0D, scale * 0.25D, 0.0D);
        poseStack.m_85841_(scale, scale, scale);
        this.itemRenderer.m_269128_(this.staff, ItemDisplayContext.GROUND, packedLight, OverlayTexture.f_118083_,
                poseStack, buffer, entity.m_9236_(), entity.m_19879_());
        poseStack.m_85849_();
        super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
    }

    @Override
    public ResourceLocation m_5478_(EntityEnma.EntityEnmaStaff entity) {
        // The item renderer picks its own textures, so this only returns the atlas location
        // constant.
        return TextureAtlas.f_118259_;
    }
}
