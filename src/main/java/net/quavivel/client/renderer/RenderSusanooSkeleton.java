/*
 * Renders a Susanoo skeleton entity by handing the work to one of two delegate renderers, chosen
 * per entity by whether it is authored and full-body, then draws its abilities through
 * SusanooAbilityRenderHelper. The same test picks which delegate answers m_5523_, so the check and
 * the draw use the same delegate. The two layers added at construction draw the skeleton model,
 * one with the main texture and one with a scrolling flame texture. Both take colour and alpha
 * from colorAndAlpha_2 and switch the model's shared flame flag, which they leave off when done.
 */
package net.quavivel.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import javax.annotation.Nullable;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.quavivel.client.model.ModelSusanooSkeleton;
import net.quavivel.client.susanoo.SusanooAbilityRenderHelper;
import net.quavivel.entity.EntitySusanooBase;
import net.quavivel.entity.EntitySusanooSkeleton;

public class RenderSusanooSkeleton extends LivingEntityRenderer<EntitySusanooSkeleton.EntityCustom, ModelSusanooSkeleton<EntitySusanooSkeleton.EntityCustom>> {
    private static final ResourceLocation MAIN_TEXTURE = new ResourceLocation("quavivel","textures/susanooskeleton.png");
    private static final ResourceLocation FLAME_TEXTURE = new ResourceLocation("quavivel","textures/gas256.png");
    /**
     * Both delegates are built once in the constructor and reused for every entity; the cage
     * renderer takes every entity that is not authored full-body.
     */
    private final RenderSusanooCage geckoPhaseRenderer;
    private final SasukeSusanooCompositeRenderer<EntitySusanooSkeleton.EntityCustom> sasukeRenderer;


    public RenderSusanooSkeleton(EntityRendererProvider.Context context) {
        // The model is built from the part baked for ModelSusanooSkeleton.LAYER_LOCATION.
        super(context, new ModelSusanooSkeleton<>(context.m_174023_(ModelSusanooSkeleton.LAYER_LOCATION)), 1.5f);
        this.geckoPhaseRenderer = new RenderSusanooCage(context);
        this.sasukeRenderer = new SasukeSusanooCompositeRenderer<>(context);
        // The main tint layer is added before the flame layer, so it comes first in the layer
        // list.
        this.m_115326_(new MainTintLayer<>(this));
        this.m_115326_(new FlameLayer<>(this));
    }

    @Override
    public void m_7392_(EntitySusanooSkeleton.EntityCustom entity, float entityYaw, float partialTicks, PoseStack poseStack,
                       MultiBufferSource buffer, int packedLight) {
        // Authored full-body Susanoo uses the composite renderer, everything else the cage renderer.
        boolean before = entity.isAuthoredSusanoo() && entity.isFullBody();
        // Drawing goes through the chosen delegate only; the superclass body is not called from
        // here.
        if (before) {
            this.sasukeRenderer.render(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
        } else {
            this.geckoPhaseRenderer.m_7392_(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
        }
        // Abilities are drawn after either delegate with the same pose stack and buffer, but
        // packedLight is not passed on.
        SusanooAbilityRenderHelper.render(entity, entityYaw, partialTicks, poseStack, buffer);
    }

    @Override
    public boolean m_5523_(EntitySusanooSkeleton.EntityCustom entity, Frustum camera,
                                double camX, double camY, double camZ) {
        // This condition must stay identical to the one in the draw method, or the check would ask
        // a different delegate from the one that draws.
        if (entity.isAuthoredSusanoo() && entity.isFullBody()) {
            return this.sasukeRenderer.shouldRender(entity, camera, camX, camY, camZ);
        }
        return this.geckoPhaseRenderer.m_5523_(entity, camera, camX, camY, camZ);
    }

    public void setModelVisibilities(boolean isBody) {
        // Forwards the flag to setSkeletonVisibility on the model held in f_115290_.
        this.f_115290_.setSkeletonVisibility(isBody);
    }

    @Override
    @Nullable
    protected RenderType m_7225_(EntitySusanooSkeleton.EntityCustom phaseI, boolean isBody, boolean isTranslucent, boolean isGlowing){
        // Null for every entity and every flag combination.
        return null;
    }

    @Override
    protected boolean m_6512_(EntitySusanooSkeleton.EntityCustom phaseI) {
        // False for every entity.
        return false;
    }

    @Override
    protected int m_6086_(EntitySusanooSkeleton.EntityCustom phaseI, BlockPos blockPos) {
        // A constant 15, regardless of entity or block position.
        return 15;
    }

    @Override
    public ResourceLocation m_5478_(EntitySusanooSkeleton.EntityCustom instance) {
        return MAIN_TEXTURE;
    }

    // Flame colour as RGB, with an alpha that fades in over the first 60 ticks.
    private static float[] colorAndAlpha_2(EntitySusanooBase entity, float ageInTicks) {
        // Colour 0xFF8000 at age 30 yields about 1.0, 0.502, 0.0 with alpha 0.3; alpha is 0 at age
        // 0 and holds at 0.6 from age 60 on.
        final int c = entity.getFlameColor();
        return new float[] {((c >> 16) & 0xFF) / 255.0f, ((c >> 8) & 0xFF) / 255.0f, (c & 0xFF) / 255.0f, 0.6f * Math.min(ageInTicks / 60.0f, 1.0f) };
    }

    /**
     * Draws the whole model with the main texture, tinted by the flame colour and its fade alpha.
     */
    private static class MainTintLayer<T extends EntitySusanooBase> extends RenderLayer<T, ModelSusanooSkeleton<T>> {
        MainTintLayer(RenderLayerParent<T, ModelSusanooSkeleton<T>> parent) {
            super(parent);
        }

        @Override
        public void m_6494_(PoseStack poseStack, MultiBufferSource buffer,
                           int packedLight, T entity, float limbSwing, float limbSwingAmount,
                           float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
            final float[] rgba = colorAndAlpha_2(entity, ageInTicks);
            final ModelSusanooSkeleton<T> model = this.m_117386_();
            // The flag is cleared first so that this pass does not depend on whatever state an
            // earlier draw left on the shared model.
            model.setRenderFlame(false);
            final VertexConsumer main = buffer.m_6299_(RenderType.m_110473_(RenderSusanooSkeleton.MAIN_TEXTURE));
            // A fixed light value is used instead of packedLight, so the world light passed in
            // does not affect this pass.
            model.m_7695_(poseStack, main, 15728880, OverlayTexture.f_118083_,
                    rgba[0], rgba[1], rgba[2], rgba[3]);
        }
    }

    /**
     * Draws the model a second time through the flame texture with the flame flag raised.
     */
    private static class FlameLayer<T extends EntitySusanooBase> extends RenderLayer<T, ModelSusanooSkeleton<T>> {
        FlameLayer(RenderLayerParent<T, ModelSusanooSkeleton<T>> parent) {
            super(parent);
        }

        @Override
        public void m_6494_(PoseStack poseStack, MultiBufferSource buffer,
                           int packedLight, T entity, float limbSwing, float limbSwingAmount,
                           float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
            final float[] rgba = colorAndAlpha_2(entity, ageInTicks);
            final ModelSusanooSkeleton<T> model = this.m_117386_();
            // Flame texture scrolls with the entity's age.
            final VertexConsumer flameBuffer = new ScrollingVertexConsumer(
                    buffer.m_6299_(RenderType.m_110473_(RenderSusanooSkeleton.FLAME_TEXTURE)),
                    ageInTicks * 0.01f,
                    rgba[3]
            );
            model.setRenderFlame(true);
            poseStack.m_85836_();
            // Shrinks the flame pass by 1% about the current origin; the pop that follows restores
            // the pose for later layers.
            poseStack.m_85841_(0.99f, 0.99f, 0.99f);
            model.m_7695_(poseStack, flameBuffer, 15728880, OverlayTexture.f_118083_,
                    rgba[0], rgba[1], rgba[2], rgba[3]);
            poseStack.m_85849_();
            // Clearing the flag afterwards leaves the shared model in its default state for
            // whichever draw comes next.
            model.setRenderFlame(false);
        }
    }
}
