/*
 * Wraps one SasukeSusanooGeoRenderer built from the given context and forwards calls to it. render
 * passes its arguments unchanged to the wrapped m_7392_, and shouldRender returns the wrapped
 * m_5523_ result. The class is not an entity renderer itself, so its caller must drive both calls.
 */
package net.quavivel.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.quavivel.entity.EntitySusanooBase;

import software.bernie.geckolib.core.animatable.GeoAnimatable;

public final class SasukeSusanooCompositeRenderer<T extends EntitySusanooBase & GeoAnimatable> {
    private final SasukeSusanooGeoRenderer<T> susanooRenderer;

    public SasukeSusanooCompositeRenderer(EntityRendererProvider.Context context) {
        this.susanooRenderer = new SasukeSusanooGeoRenderer<>(context);
    }

    public void render(T susanoo, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        susanooRenderer.m_7392_(susanoo, entityYaw, partialTick, poseStack, buffer, packedLight);
    }

    public boolean shouldRender(T susanoo, Frustum frustum, double camX, double camY, double camZ) {
        return susanooRenderer.m_5523_(susanoo, frustum, camX, camY, camZ);
    }
}
