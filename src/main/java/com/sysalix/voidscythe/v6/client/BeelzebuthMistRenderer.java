/*
 * Draws the mist entity from a GeckoLib model in the tensura namespace, turns it to face along its
 * owner's view, and scales it from the entity's attacking range. applyRotations replaces the base
 * rotation when the owner is non-null and m_6084_ is true, and falls back to the base rotation
 * otherwise. preRender then scales the pose before handing off to the base render.
 */
package com.sysalix.voidscythe.v6.client;

import com.sysalix.voidscythe.v6.entity.BeelzebuthMistEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

public final class BeelzebuthMistRenderer extends GeoEntityRenderer<BeelzebuthMistEntity> {

    public BeelzebuthMistRenderer(EntityRendererProvider.Context context) {
        super(context, new Model());
        this.f_114477_ = 0.0F;
    }

    @Override
    protected void applyRotations(BeelzebuthMistEntity entity, PoseStack poseStack, float ageInTicks,
            float rotationYaw, float partialTick) {
        LivingEntity owner = entity.getOwner();
        if (owner != null && owner.m_6084_()) {
            // Point the mist along the owner's view direction (radians to degrees).
            Vec3 look = owner.m_20252_(partialTick);
            // The yaw comes from m_14136_ of the look's z and x, converted to degrees, minus 90.
            // The pitch uses the negated y against the horizontal length, which is the look's
            // length in the x-z plane: 0.6 for a look of (0.6, 0.8, 0).
            float yaw = (float) (Mth.m_14136_(look.f_82481_, look.f_82479_) * 57.2957763671875) - 90.0F;
            float horizontal = (float) Math.sqrt(look.f_82479_ * look.f_82479_ + look.f_82481_ * look.f_82481_);
            float pitch = (float) (Mth.m_14136_(-look.f_82480_, horizontal) * 57.2957763671875);
            // The yaw rotation about f_252436_ is applied before the pitch about f_252529_; the
            // order matters because the second rotation acts in the frame the first leaves behind.
            poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0F - yaw));
            poseStack.m_252781_(Axis.f_252529_.m_252977_(pitch));
            // Returning here skips super.applyRotations, so the base rotation is not stacked on
            // top of the view-based one.
            return;
        }
        super.applyRotations(entity, poseStack, ageInTicks, rotationYaw, partialTick);
    }

    @Override
    public void preRender(PoseStack poseStack, BeelzebuthMistEntity entity, BakedGeoModel model,
            @Nullable MultiBufferSource bufferSource, @Nullable VertexConsumer buffer, boolean isReRender,
            float partialTick, int packedLight, int packedOverlay, float red, float green, float blue, float alpha) {
        // The range is divided by 25, so a range of 25 draws at model size, 50 at double size, and
        // 0 collapses the model; unlike the black hole renderer, there is no lower bound.
        float scale = entity.getAttackingRange() / 25.0F;
        poseStack.m_85841_(scale, scale, scale);
        super.preRender(poseStack, entity, model, bufferSource, buffer, isReRender, partialTick,
                packedLight, packedOverlay, red, green, blue, alpha);
    }

    private static final class Model extends GeoModel<BeelzebuthMistEntity> {

        @Override
        public ResourceLocation getModelResource(BeelzebuthMistEntity entity) {
            return id("geo/entity/misc/gluttony_mist.geo.json");
        }

        @Override
        public ResourceLocation getTextureResource(BeelzebuthMistEntity entity) {
            return id("textures/entity/misc/predator_mist.png");
        }

        @Override
        public ResourceLocation getAnimationResource(BeelzebuthMistEntity entity) {
            return id("animations/entity/misc/gluttony_mist.animation.json");
        }

        private static ResourceLocation id(String path) {
            return new ResourceLocation("tensura", path);
        }
    }
}
