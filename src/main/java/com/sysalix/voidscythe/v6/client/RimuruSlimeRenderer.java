/*
 * Renders the slime entity with GeckoLib. It uses a separate moving model while the slime travels
 * horizontally and a resting model otherwise, with one texture and one animation file under the
 * voidscythe namespace.
 */
package com.sysalix.voidscythe.v6.client;

import com.sysalix.voidscythe.v6.entity.RimuruSlimeEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

public final class RimuruSlimeRenderer extends GeoEntityRenderer<RimuruSlimeEntity> {
	public RimuruSlimeRenderer(EntityRendererProvider.Context context) {
		super(context, new Model());
		this.f_114477_ = 0.35F;
	}

	private static final class Model extends GeoModel<RimuruSlimeEntity> {
		private static ResourceLocation id(String path) {
			return new ResourceLocation("voidscythe", path);
		}

		@Override public ResourceLocation getModelResource(RimuruSlimeEntity entity) {
			// Chosen each frame from the squared horizontal motion. For example, motion of 0.04 on
			// x and 0.03 on z gives 0.0025, which is above 0.002, so the moving model is used.
			return id(entity.m_20184_().m_165925_() > 0.002D ? "geo/rimuru/moving_slime.geo.json" : "geo/rimuru/slime.geo.json");
		}

		@Override public ResourceLocation getTextureResource(RimuruSlimeEntity entity) {
			return id("textures/entity/rimuru/slime.png");
		}

		@Override public ResourceLocation getAnimationResource(RimuruSlimeEntity entity) {
			return id("animations/rimuru/slime.animation.json");
		}
	}
}
