package net.quavivel.client.renderer;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.quavivel.client.model.ModelWhiteZetsu;
import net.quavivel.entity.EntityWhiteZetsu;

/**
 * White Zetsu: the ninja mob renderer with the White Zetsu model. Once it has taken on another
 * player's identity it wears that player's skin; until then, its own white texture.
 */
public class RenderWhiteZetsu extends RenderBase<EntityWhiteZetsu.EntityCustom> {
	private static final ResourceLocation TEXTURE = new ResourceLocation("quavivel", "textures/whitezetsu.png");

	public RenderWhiteZetsu(EntityRendererProvider.Context context) {
		super(context, new ModelWhiteZetsu<>(context.m_174023_(ModelWhiteZetsu.LAYER_LOCATION)));
	}

	@Override
	public ResourceLocation m_5478_(EntityWhiteZetsu.EntityCustom entity) {
		// A negative id means no player has been mimicked yet.
		int playerId = entity.getPlayerId();
		if (playerId >= 0) {
			Entity mimicked = entity.m_9236_().m_6815_(playerId);
			if (mimicked instanceof AbstractClientPlayer player) {
				return player.m_108560_();
			}
		}
		return TEXTURE;
	}
}
