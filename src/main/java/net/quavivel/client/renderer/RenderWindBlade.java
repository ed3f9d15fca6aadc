/*
 * Renders EntityWindBlade.EC entities through the inherited EntityRenderer logic alone: f_114477_
 * is set to 0 at construction, and the same disk texture is reported for every entity.
 */
package net.quavivel.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.quavivel.entity.EntityWindBlade;

public class RenderWindBlade extends EntityRenderer<EntityWindBlade.EC> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("quavivel", "textures/disk.png");

    public RenderWindBlade(EntityRendererProvider.Context renderManagerIn) {
        super(renderManagerIn);
        this.f_114477_ = 0;
    }

    @Override
    public void m_7392_(EntityWindBlade.EC entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource bufferIn, int packedLightIn) {
        // Nothing is drawn here beyond the base class output, so this renderer adds no geometry of
        // its own and exposes its texture only through m_5478_.
        super.m_7392_(entity, entityYaw, partialTicks, poseStack, bufferIn, packedLightIn);

    }

    @Override
    public ResourceLocation m_5478_(EntityWindBlade.EC entity) {
        return TEXTURE;
    }
}
