/*
 * Points GeckoLib at the mirror's geometry, texture and animation files and draws it with the
 * Susanoo emissive translucent render type.
 */
package net.quavivel.client.model;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.quavivel.client.susanoo.SusanooRenderEngine;
import net.quavivel.client.susanoo.YataMirrorAnimatable;

import software.bernie.geckolib.model.GeoModel;

public final class ModelYataMirror extends GeoModel<YataMirrorAnimatable> {

  /**
   * Paths are resolved inside the quavivel namespace, so the files must exist under these exact
   * names.
   */
  private static final ResourceLocation MODEL =
    new ResourceLocation("quavivel", "geo/yata_mirror.geo.json");
  private static final ResourceLocation TEXTURE =
    new ResourceLocation("quavivel", "textures/items/yata_mirror.png");
  private static final ResourceLocation ANIMATION =
    new ResourceLocation("quavivel", "animations/yata_mirror.animation.json");

  /**
   * The result does not depend on the animatable passed in; every instance shares the same files.
   */
  @Override
  public ResourceLocation getModelResource(YataMirrorAnimatable animatable) { return MODEL; }

  @Override
  public ResourceLocation getTextureResource(YataMirrorAnimatable animatable) { return TEXTURE; }

  @Override
  public ResourceLocation getAnimationResource(YataMirrorAnimatable animatable) { return ANIMATION; }

  /**
   * Renders the mirror with the emissive translucent Susanoo render type.
   */
  @Override
  public RenderType getRenderType(YataMirrorAnimatable animatable, ResourceLocation texture) {
    // Wraps whatever texture the caller passes, which need not be the TEXTURE constant.
    return SusanooRenderEngine.emissiveTranslucent(texture);
  }
}
