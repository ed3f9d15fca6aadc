/*
 * Renders the summoned toad with a ModelToad baked from its layer location and one fixed texture.
 * The shadow radius is recomputed from the entity's scale in each scaling callback.
 */
package net.quavivel.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;
import net.quavivel.client.model.ModelToad;
import net.quavivel.entity.EntityToadSummon;

/**
 * Renders the summoned toad; its shadow follows the entity's scale.
 */
public class RenderToad extends MobRenderer<EntityToadSummon, ModelToad<EntityToadSummon>> {
    private static final ResourceLocation TEXTURE =
            new ResourceLocation("quavivel", "textures/toad.png");

    public RenderToad(EntityRendererProvider.Context ctx) {
        // 0.5 is only the starting shadow radius; the first scaling callback replaces it.
        super(ctx, new ModelToad<>(ctx.m_174023_(ModelToad.LAYER_LOCATION)), 0.5F);
    }

    @Override
    protected void m_7546_(EntityToadSummon ent, PoseStack ms, float partialTick) {
        // Example: a toad at scale 2 gets a shadow radius of 1.0. The pose stack itself is left
        // unscaled here.
        this.f_114477_ = 0.5F * ent.m_6134_();
    }

    @Override
    public ResourceLocation m_5478_(EntityToadSummon e) {
        return TEXTURE;
    }
}
