/*
 * Renders the Obito entity with one fixed texture and shows the model's hair only when the head
 * slot does not hold MASK_OBITO_WARHELMET.
 */
package net.quavivel.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.quavivel.client.model.ModelObito;
import net.quavivel.entity.EntityObito;
import net.quavivel.init.ModItems;

public class RenderObito extends RenderBase<EntityObito.EntityCustom> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("quavivel", "textures/obito.png");

    public RenderObito(EntityRendererProvider.Context context) {
        super(context, new ModelObito(context.m_174023_(ModelObito.LAYER_LOCATION)));
    }

    @Override
    public void m_7392_(EntityObito.EntityCustom entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        // The instanceof check skips the hair toggle if the model is of another type. The flag is
        // written fresh from the current head item before every parent render, so a value left
        // from another entity never carries over.
        if (this.f_115290_ instanceof ModelObito) {
            ((ModelObito) this.f_115290_).setHairVisible(!entity.m_6844_(EquipmentSlot.HEAD).m_150930_(ModItems.MASK_OBITO_WARHELMET.get()));
        }
        super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
    }

    @Override
    public ResourceLocation m_5478_(EntityObito.EntityCustom entity) {
        return TEXTURE;
    }
}
