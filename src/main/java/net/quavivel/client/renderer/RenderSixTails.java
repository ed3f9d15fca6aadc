package net.quavivel.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.quavivel.client.model.ModelSixTails;
import net.quavivel.entity.EntitySixTails;

public class RenderSixTails extends BijuMobRenderer<EntitySixTails.EntityCustom, ModelSixTails<EntitySixTails.EntityCustom>>
{
    private static final ResourceLocation TEXTURE = new ResourceLocation("quavivel", "textures/sixtails.png");

    public RenderSixTails(EntityRendererProvider.Context context) {
        // 11 is passed to the shared Biju renderer.
        super(context, new ModelSixTails<>(), 11f);
        this.m_115326_(new FuuinBeamLayer<>(this));
    }

    @Override
    public ResourceLocation m_5478_(EntitySixTails.EntityCustom entity) {
        return TEXTURE;
    }


    @Override
    protected RenderType m_7225_(EntitySixTails.EntityCustom bee, boolean bodyVisible, boolean translucent, boolean glowing) {
        return RenderType.m_110458_(this.m_5478_(bee));
    }

    @Override
    public void m_7392_(EntitySixTails.EntityCustom entity, float entityYaw, float partialTick, PoseStack poseStack,
            MultiBufferSource buffer, int packedLight) {
        ((ModelSixTails)this.f_115290_).setHideMountedFirstPersonParts(BijuMountedFirstPerson.shouldHideMountedParts(entity));
        try {
            super.m_7392_(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
        } finally {
            ((ModelSixTails)this.f_115290_).setHideMountedFirstPersonParts(false);
        }
    }

    @Override
    protected void m_7546_(EntitySixTails.EntityCustom livingEntity, PoseStack matrixStackIn, float partialTickTime) {

    }

}
