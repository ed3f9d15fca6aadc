/*
 * A GeckoLib model that asks each EntityNYDOCustomNpc instance for its own assets: geometry and
 * animation come from getNpcVisualConfig, while the texture comes from getNpcTexture. Entities of
 * one class can therefore render differently.
 */
package net.quavivel.client.model;

import net.minecraft.resources.ResourceLocation;
import net.quavivel.entity.EntityNYDOCustomNpc;

import software.bernie.geckolib.model.GeoModel;

public final class ModelNYDOCustomNpcGeo extends GeoModel<EntityNYDOCustomNpc> {
   @Override
   public ResourceLocation getModelResource(EntityNYDOCustomNpc entity) {
      return entity.getNpcVisualConfig().geoModel();
   }

   @Override
   public ResourceLocation getTextureResource(EntityNYDOCustomNpc entity) {
      return entity.getNpcTexture();
   }

   @Override
   public ResourceLocation getAnimationResource(EntityNYDOCustomNpc entity) {
      return entity.getNpcVisualConfig().geoAnimation();
   }
}
