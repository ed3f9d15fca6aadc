/*
 * Draws the nine-tailed beast with a texture and render type chosen from the entity's state, plus
 * a FuuinBeamLayer added at construction. Render pushes the entity's transparency and a
 * first-person head-hiding flag into the shared model f_115290_, calls the parent render, then
 * sets both back to their defaults so the next entity drawn with the same model starts clean. A
 * KCM entity gets its own texture, the alternate render type and the constant light 15728880 in
 * place of the incoming packedLight.
 */
package net.quavivel.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.quavivel.client.RenderPipelineProbeClient;
import net.quavivel.client.model.ModelNineTails;
import net.quavivel.entity.EntityNineTails;

public class RenderNineTails extends BijuMobRenderer<EntityNineTails.EntityCustom, ModelNineTails<EntityNineTails.EntityCustom>> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("quavivel", "textures/ninetails.png");
    private static final ResourceLocation KCM_TEXTURE = new ResourceLocation("quavivel", "textures/ninetailskcm.png");

    public RenderNineTails(EntityRendererProvider.Context context) {
        super(context, new ModelNineTails<>(), 5f);
        this.m_115326_(new FuuinBeamLayer<>(this));
    }

    @Override
    public ResourceLocation m_5478_(EntityNineTails.EntityCustom entity) {
        return entity.isKCM() ? KCM_TEXTURE : TEXTURE;
    }

    @Override
    protected RenderType m_7225_(EntityNineTails.EntityCustom entity, boolean solid, boolean translucent, boolean glowing) {
        // Any transparency below 1.0, or the KCM state, selects m_110473_; only a fully opaque
        // non-KCM entity gets m_110458_. Both use the texture from m_5478_, so KCM switches
        // texture and render type together.
        return entity.getTransparency() < 1.0f || entity.isKCM()
            ? RenderType.m_110473_(this.m_5478_(entity))
            : RenderType.m_110458_(this.m_5478_(entity));
    }

    @Override
    public void m_7392_(EntityNineTails.EntityCustom entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource source, int packedLight) {
        RenderPipelineProbeClient.onRendererEntered("RenderNineTails.render", entity, packedLight, source);
        float alpha = entity.getTransparency();
        // Values at or below 0.05 are treated as fully opaque rather than nearly invisible: 0.03
        // renders at alpha 1.0, while 0.5 passes through unchanged.
        if (alpha <= 0.05f) alpha = 1.0f;
        this.f_115290_.setRenderAlpha(alpha);
        this.f_115290_.setHideHeadForMountedFirstPerson(shouldHideHeadForMountedFirstPerson(entity));
        super.m_7392_(entity, entityYaw, partialTick, poseStack, source, entity.isKCM() ? 15728880 : packedLight);
        this.f_115290_.setHideHeadForMountedFirstPerson(false);
        this.f_115290_.setRenderAlpha(1.0f);
    }

    /**
     * True only when the options report a first-person camera, the camera entity is the local
     * player itself and that player's vehicle is this exact entity. A missing client, player or
     * options returns false instead of being dereferenced.
     */
    private static boolean shouldHideHeadForMountedFirstPerson(EntityNineTails.EntityCustom entity) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft == null || minecraft.f_91074_ == null || minecraft.f_91066_ == null) return false;
        if (!minecraft.f_91066_.m_92176_().m_90612_()) return false;
        Entity rideView = minecraft.m_91288_();
        if (rideView != minecraft.f_91074_) return false;
        return minecraft.f_91074_.m_20202_() == entity;
    }

    /**
     * Left empty, so no extra scaling is applied to the pose stack for this entity.
     */
    @Override
    protected void m_7546_(EntityNineTails.EntityCustom entity, PoseStack poseStack, float partialTickTime) {}
}
