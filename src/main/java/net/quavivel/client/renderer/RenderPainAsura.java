/*
 * Renders the Pain Asura entity with one fixed texture and switches the model between armed and
 * unarmed from the entity's state before each draw.
 */
package net.quavivel.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.quavivel.client.model.ModelPainAsura;
import net.quavivel.entity.EntityPainAsura;

public class RenderPainAsura extends RenderBase<EntityPainAsura.EntityCustom> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("quavivel", "textures/pain_asura.png");

    public RenderPainAsura(EntityRendererProvider.Context context) {
        super(context, new ModelPainAsura(context.m_174023_(ModelPainAsura.LAYER_LOCATION)));
    }

    @Override
    public void m_7392_(EntityPainAsura.EntityCustom entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        // The armed flag is written from isArmed before every parent render, so the shared model
        // always matches the entity being drawn and needs no reset afterward.
        if (this.f_115290_ instanceof ModelPainAsura) {
            ((ModelPainAsura) this.f_115290_).setArmed(entity.isArmed());
        }
        super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
    }

    @Override
    protected void m_7546_(EntityPainAsura.EntityCustom entity, PoseStack poseStack, float partialTickTime) {
        // A scale of 1.0 on all three axes leaves the model at its authored size.
        poseStack.m_85841_(1.0F, 1.0F, 1.0F);
    }

    @Override
    public ResourceLocation m_5478_(EntityPainAsura.EntityCustom entity) {
        return TEXTURE;
    }
}
