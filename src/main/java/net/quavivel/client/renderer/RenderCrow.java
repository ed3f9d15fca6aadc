/*
 * Draws the crow with the bat renderer's model and animation, changing only the texture it
 * returns: every entity this renderer handles gets the fixed crow texture.
 */
package net.quavivel.client.renderer;

import net.minecraft.client.renderer.entity.BatRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ambient.Bat;

public class RenderCrow extends BatRenderer {
	private static final ResourceLocation TEXTURE = new ResourceLocation("quavivel", "textures/crow.png");
	
	public RenderCrow(EntityRendererProvider.Context manager) {
		super(manager);
	}
	@Override
	public ResourceLocation m_5478_(Bat entity) {
		return TEXTURE;
	}
}
