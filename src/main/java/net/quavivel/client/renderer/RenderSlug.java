/*
 * Renders the slug mob with a single texture. It ties f_114477_ to each slug's m_6134_ value and
 * picks a render type from the visibility flags.
 */
package net.quavivel.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import javax.annotation.Nullable;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;
import net.quavivel.client.model.ModelSlug;
import net.quavivel.entity.EntitySlug;

public class RenderSlug extends MobRenderer<EntitySlug, ModelSlug<EntitySlug>>
{
    private static final ResourceLocation TEXTURE = new ResourceLocation("quavivel","textures/slug.png");

    public RenderSlug(EntityRendererProvider.Context context)
    {
        super(context, new ModelSlug<>(context.m_174023_(ModelSlug.LAYER_LOCATION)),0.5f);
    }

    @Override
    protected void m_7546_(EntitySlug entity, PoseStack poseStack, float partialTick) {
        // Reassigned on every frame, so the value follows whichever slug is being drawn. For
        // example, an m_6134_ of 2 gives 1.0.
        this.f_114477_ = 0.5F * entity.m_6134_();
    }

    @Override
    @Nullable
    protected RenderType m_7225_(EntitySlug entity, boolean bodyVisible, boolean translucent, boolean glowing) {
        // A visible body uses m_110458_. An invisible slug gets m_110491_ only when it is glowing,
        // and null otherwise, which is why the method is marked @Nullable.
        if (bodyVisible) {
            return RenderType.m_110458_(TEXTURE);
        }
        return glowing ? RenderType.m_110491_(TEXTURE) : null;
    }

    @Override
    public ResourceLocation m_5478_(EntitySlug pEntity)
    {
        return TEXTURE;
    }
}
