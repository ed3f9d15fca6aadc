/*
 * Draws the black hole entity from a GeckoLib model, scaling the whole model by the entity's hole
 * size before the base renderer runs. The nested Model supplies geometry, texture and animation
 * paths under the trnightmare namespace. The constructor sets f_114477_ to 0.
 */
package com.sysalix.voidscythe.v6.client;

import com.sysalix.voidscythe.v6.entity.BeelzebuthBlackHoleEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

public final class BeelzebuthBlackHoleRenderer extends GeoEntityRenderer<BeelzebuthBlackHoleEntity> {

    public BeelzebuthBlackHoleRenderer(EntityRendererProvider.Context context) {
        super(context, new Model());
        this.f_114477_ = 0.0F;
    }

    @Override
    public void preRender(PoseStack poseStack, BeelzebuthBlackHoleEntity entity, BakedGeoModel model,
            @Nullable MultiBufferSource bufferSource, @Nullable VertexConsumer buffer, boolean isReRender,
            float partialTick, int packedLight, int packedOverlay, float red, float green, float blue, float alpha) {
        // The scale never drops below 1, so a hole size of 0.4 still draws at model size while 3.0
        // draws three times larger. The scale is applied before super.preRender, so the base class
        // works in the already scaled pose.
        float scale = Math.max(1.0F, entity.getHoleSize());
        poseStack.m_85841_(scale, scale, scale);
        super.preRender(poseStack, entity, model, bufferSource, buffer, isReRender, partialTick,
                packedLight, packedOverlay, red, green, blue, alpha);
    }

    /**
     * Returns the same fixed resource paths for every entity and ignores its argument.
     */
    private static final class Model extends GeoModel<BeelzebuthBlackHoleEntity> {

        @Override
        public ResourceLocation getModelResource(BeelzebuthBlackHoleEntity entity) {
            return id("geo/beelzebuth_black_hole.geo.json");
        }

        @Override
        public ResourceLocation getTextureResource(BeelzebuthBlackHoleEntity entity) {
            return id("textures/entity/beelzebuth_black_hole.png");
        }

        @Override
        public ResourceLocation getAnimationResource(BeelzebuthBlackHoleEntity entity) {
            return id("animations/beelzebuth_black_hole.animation.json");
        }

        private static ResourceLocation id(String path) {
            return new ResourceLocation("trnightmare", path);
        }
    }
}
