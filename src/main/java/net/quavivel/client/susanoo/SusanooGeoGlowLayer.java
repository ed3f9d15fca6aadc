/*
 * Draws a second, slightly enlarged additive copy of a GeckoLib Susanoo model so the entity
 * appears to glow. Base and impact alpha come from first-person constants or from per-phase
 * tables, and are combined with the entity's current impact glow. SusanooRenderBudget then decides
 * whether anything is drawn. Colour and texture come from SusanooRenderEngine.resolve. The model
 * is re-rendered inside a pushed pose scaled about the model origin, and popping it leaves the
 * pose stack as it was found.
 */
package net.quavivel.client.susanoo;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.quavivel.client.renderer.NarutoRenderTypes;
import net.quavivel.entity.EntitySusanooBase;
import net.quavivel.susanoo.SusanooPhase;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.renderer.GeoRenderer;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

public final class SusanooGeoGlowLayer<T extends EntitySusanooBase & GeoAnimatable>
        extends GeoRenderLayer<T> {
    /**
     * First-person values replace the per-phase tables. The cage-shader pair is used only when
     * firstPerson, the CAGE phase and an active shader pack all hold.
     */
    private static final float FIRST_PERSON_BASE_ALPHA = 0.055F;
    private static final float FIRST_PERSON_IMPACT_ALPHA = 0.100F;
    private static final float FIRST_PERSON_CAGE_SHADER_BASE_ALPHA = 0.120F;
    private static final float FIRST_PERSON_CAGE_SHADER_IMPACT_ALPHA = 0.180F;
    /**
     * Shell scale grows linearly with impact: 1.035 at rest and 1.07 at impact 1.
     */
    private static final float GLOW_BASE_SCALE = 1.035F;
    private static final float GLOW_IMPACT_SCALE = 0.035F;

    public SusanooGeoGlowLayer(final GeoRenderer<T> renderer) { super(renderer); }

    @Override
    public void render(final PoseStack poseStack, final T animatable, final BakedGeoModel bakedModel,
            final RenderType renderType, final MultiBufferSource bufferSource,
            final VertexConsumer buffer, final float partialTick, final int packedLight, final int packedOverlay) {
        final boolean firstPerson = Minecraft.m_91087_().f_91075_ == animatable.m_6688_()
                && Minecraft.m_91087_().f_91066_.m_92176_().m_90612_();
        final boolean cageShaderView = firstPerson
                && animatable.getSusanooPhase() == SusanooPhase.CAGE
                && SusanooRenderEngine.shaderPackActive();
        final float impact = animatable.getSusanooImpactGlow(partialTick);
        // The budget check runs after impact is read because winged glow depends on it. Returning
        // here skips getting the buffer and pushing the pose.
        if (!SusanooRenderBudget.rendersGlow(animatable, impact)) return;
        final float baseAlpha = cageShaderView
                ? FIRST_PERSON_CAGE_SHADER_BASE_ALPHA : firstPerson
                ? FIRST_PERSON_BASE_ALPHA : baseAlpha(animatable.getSusanooPhase());
        final float impactAlpha = cageShaderView
                ? FIRST_PERSON_CAGE_SHADER_IMPACT_ALPHA : firstPerson
                ? FIRST_PERSON_IMPACT_ALPHA : impactAlpha(animatable.getSusanooPhase());
        // Example: third-person CAGE with impact 0.5 gives 0.180 + 0.5 × 0.340 = 0.35, which
        // shellAlpha cuts to 0.147 when a shader pack is active; scale becomes 1.0525.
        final float alpha = SusanooRenderEngine.shellAlpha(baseAlpha + impact * impactAlpha);
        final float scale = GLOW_BASE_SCALE + impact * GLOW_IMPACT_SCALE;
        final SusanooRenderEngine.Paint paint = SusanooRenderEngine.resolve(
                animatable, animatable.getSusanooPhase(), animatable.f_19797_ + partialTick);
        // First person with a shader pack gets the no-cull overlay type; every other case uses the
        // colour-only additive shell type.
        final RenderType glowType = firstPerson && SusanooRenderEngine.shaderPackActive()
                ? NarutoRenderTypes.additiveOverlayNoCull(paint.texture())
                : NarutoRenderTypes.additiveShellColorOnly(paint.texture());
        final VertexConsumer glowBuffer = bufferSource.m_6299_(glowType);
        // Push and pop bracket the scale so that layers drawn later are unaffected.
        poseStack.m_85836_();
        poseStack.m_85841_(scale, scale, scale);
        getRenderer().reRender(bakedModel, poseStack, bufferSource, animatable, glowType, glowBuffer, partialTick,
                15728880, OverlayTexture.f_118083_, paint.red(), paint.green(), paint.blue(), alpha);
        poseStack.m_85849_();
    }

    /**
     * Exhaustive switch expressions over the phase enum, so adding a phase without a value here
     * fails to compile.
     */
    private static float baseAlpha(final SusanooPhase phase) {
        return switch (phase) {
            case CAGE -> 0.180F;
            case WINGED -> 0.095F;
            case SKELETON -> 0.100F;
            case CLOTHED -> 0.115F;
            case ARMORED -> 0.125F;
            case HUMANOID -> 0.115F;
        };
    }

    private static float impactAlpha(final SusanooPhase phase) {
        return switch (phase) {
            case CAGE -> 0.340F;
            case WINGED -> 0.200F;
            case SKELETON -> 0.220F;
            case CLOTHED, ARMORED -> 0.240F;
            case HUMANOID -> 0.200F;
        };
    }
}
