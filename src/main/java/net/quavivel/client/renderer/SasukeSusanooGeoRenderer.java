/*
 * Renders a Susanoo entity through GeckoLib using ModelSasukeSusanoo, plus chakra, glow and face
 * layers. Colour, alpha, render type and body light all come from SusanooRenderEngine, driven by
 * the entity's phase and age. Each draw first marks the entity with LargeEntityRenderShieldClient.
 * The visibility check protects the entity and, when the default test fails, falls back to the
 * engine's visual bounds. Fully collapsed bones are skipped, and each cube is announced to a
 * cube-mapped consumer before it is drawn.
 */
package net.quavivel.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.quavivel.client.LargeEntityRenderShieldClient;
import net.quavivel.client.model.ModelSasukeSusanoo;
import net.quavivel.client.susanoo.SasukeSusanooFaceLayer;
import net.quavivel.client.susanoo.SusanooGeoChakraLayer;
import net.quavivel.client.susanoo.SusanooGeoGlowLayer;
import net.quavivel.client.susanoo.SusanooRenderEngine;
import net.quavivel.entity.EntitySusanooBase;

import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.cache.object.GeoCube;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.object.Color;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

public final class SasukeSusanooGeoRenderer<T extends EntitySusanooBase & GeoAnimatable> extends GeoEntityRenderer<T> {
    /**
     * A bone counts as collapsed only when all three scale magnitudes are at or below this value.
     */
    private static final float COLLAPSED_BONE_EPSILON = 0.0001F;

    public SasukeSusanooGeoRenderer(EntityRendererProvider.Context context) {
        super(context, new ModelSasukeSusanoo<>());
        this.f_114477_ = 3.0F;
        this.addRenderLayer(new SusanooGeoChakraLayer<>(this));
        this.addRenderLayer(new SusanooGeoGlowLayer<>(this));
        this.addRenderLayer(new SasukeSusanooFaceLayer<>(this));
    }

    @Override
    public void m_7392_(T animatable,
                        float entityYaw,
                        float partialTick,
                        PoseStack poseStack,
                        MultiBufferSource bufferSource,
                        int packedLight) {
        // The body is drawn with the light that SusanooRenderEngine.bodyLight derives from
        // packedLight, not with packedLight itself.
        LargeEntityRenderShieldClient.markNormalRender(animatable);
        super.m_7392_(
                animatable,
                entityYaw,
                partialTick,
                poseStack,
                bufferSource,
                SusanooRenderEngine.bodyLight(packedLight)
        );
    }

    @Override
    public boolean m_5523_(T animatable, Frustum frustum, double camX, double camY, double camZ) {
        // protectEntity runs on every visibility check, whatever the result.
        LargeEntityRenderShieldClient.protectEntity(animatable);
        if (super.m_5523_(animatable, frustum, camX, camY, camZ)) {
            return true;
        }
        // This fallback runs only after the default test rejects the entity. It needs both m_6000_
        // to pass for the camera position and the frustum to intersect the engine's visual bounds.
        return animatable.m_6000_(camX, camY, camZ) && frustum.m_113029_(SusanooRenderEngine.visualBounds(animatable));
    }

    @Override
    public void renderCube(PoseStack poseStack,
                           GeoCube cube,
                           VertexConsumer buffer,
                           int packedLight,
                           int packedOverlay,
                           float red,
                           float green,
                           float blue,
                           float alpha) {
        // Only a CubeMappedScrollingVertexConsumer is told which cube comes next; any other
        // consumer goes straight to super.
        if (buffer instanceof CubeMappedScrollingVertexConsumer cubeMapped) {
            cubeMapped.beginCube(cube);
        }
        super.renderCube(poseStack, cube, buffer, packedLight, packedOverlay, red, green, blue, alpha);
    }

    @Override
    public void renderRecursively(PoseStack poseStack,
                                  T animatable,
                                  GeoBone bone,
                                  RenderType renderType,
                                  MultiBufferSource bufferSource,
                                  VertexConsumer buffer,
                                  boolean isReRender,
                                  float partialTick,
                                  int packedLight,
                                  int packedOverlay,
                                  float red,
                                  float green,
                                  float blue,
                                  float alpha) {
        // A bone flattened on only one or two axes still draws. A fully collapsed bone returns
        // before super, so none of its cubes or child bones are drawn.
        if (Math.abs(bone.getScaleX()) <= COLLAPSED_BONE_EPSILON
                && Math.abs(bone.getScaleY()) <= COLLAPSED_BONE_EPSILON
                && Math.abs(bone.getScaleZ()) <= COLLAPSED_BONE_EPSILON) {
            return;
        }
        super.renderRecursively(
                poseStack,
                animatable,
                bone,
                renderType,
                bufferSource,
                buffer,
                isReRender,
                partialTick,
                packedLight,
                packedOverlay,
                red,
                green,
                blue,
                alpha
        );
    }

    @Override
    public Color getRenderColor(T animatable, float partialTick, int packedLight) {
        var phase = animatable.getSusanooPhase();
        // Adding partialTick to f_19797_ lets colour change smoothly between ticks: tick 10 at
        // partial 0.5 gives 10.5.
        float age = animatable.f_19797_ + partialTick;
        var paint = SusanooRenderEngine.resolve(animatable, phase, age);
        // Channels are scaled from 0..1 to 0..255 and clamped, so 1.2 gives 255 and -0.1 gives 0.
        // Alpha comes from bodyAlpha(paint), not from paint directly.
        return Color.ofRGBA(
                Mth.m_14045_((int) (paint.red() * 255.0F), 0, 255),
                Mth.m_14045_((int) (paint.green() * 255.0F), 0, 255),
                Mth.m_14045_((int) (paint.blue() * 255.0F), 0, 255),
                Mth.m_14045_((int) (SusanooRenderEngine.bodyAlpha(paint) * 255.0F), 0, 255)
        );
    }

    @Override
    public RenderType getRenderType(T animatable,
                                    ResourceLocation texture,
                                    MultiBufferSource bufferSource,
                                    float partialTick) {
        return SusanooRenderEngine.bodyRenderType(texture);
    }

    @Override
    public boolean m_6512_(T animatable) {
        return false;
    }
}
