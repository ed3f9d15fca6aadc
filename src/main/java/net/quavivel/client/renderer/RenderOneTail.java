/*
 * Draws the one-tailed beast with a fixed texture, the m_110458_ render type and a FuuinBeamLayer.
 * During render it tells the shared model to hide its head when the local player rides this entity
 * with a first-person camera. It then clears the flag after the parent render, so later draws with
 * the same model show the head.
 */
package net.quavivel.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.quavivel.client.model.ModelOneTail;
import net.quavivel.entity.EntityOneTail;

public class RenderOneTail extends BijuMobRenderer<EntityOneTail.EntityCustom, ModelOneTail<EntityOneTail.EntityCustom>> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("quavivel", "textures/onetail.png");

    public RenderOneTail(EntityRendererProvider.Context context) {
        super(context, new ModelOneTail<>(context.m_174023_(ModelOneTail.LAYER_LOCATION)), 9.5f);
        this.m_115326_(new FuuinBeamLayer<>(this));
    }

    @Override
    public void m_7392_(EntityOneTail.EntityCustom entity, float entityYaw, float partialTicks,
                        PoseStack matrixStackIn, MultiBufferSource bufferIn, int packedLightIn) {
        Minecraft mc = Minecraft.m_91087_();
        // The camera type is compared to FIRST_PERSON directly, and the null check on the player
        // short-circuits before mc.f_91066_ is read.
        boolean bodyOnlyInFirstPerson = mc.f_91074_ != null
            && mc.f_91074_.m_20202_() == entity
            && mc.f_91066_.m_92176_() == CameraType.FIRST_PERSON;
        this.f_115290_.setHideHeadForLocalRider(bodyOnlyInFirstPerson);
        super.m_7392_(entity, entityYaw, partialTicks, matrixStackIn, bufferIn, packedLightIn);
        this.f_115290_.setHideHeadForLocalRider(false);
    }

    @Override
    public ResourceLocation m_5478_(EntityOneTail.EntityCustom entity) {
        return TEXTURE;
    }

    @Override
    protected RenderType m_7225_(EntityOneTail.EntityCustom entity, boolean bodyVisible, boolean translucent, boolean glowing) {
        // The same render type is used whatever the visibility, translucency or glow flags are.
        return RenderType.m_110458_(this.m_5478_(entity));
    }

    /**
     * Left empty, so no extra scaling is applied to the pose stack.
     */
    @Override
    protected void m_7546_(EntityOneTail.EntityCustom entity, PoseStack poseStack, float partialTickTime) {}
}
