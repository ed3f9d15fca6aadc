/*
 * Draws an entity made of a map of block states, rendering each entry as a single block at its
 * stored offset from the entity. The entity has no model of its own, so its texture location is a
 * blank image. After the blocks, the base renderer runs for its own extras.
 */
package net.quavivel.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class RenderEarthBlocks extends EntityRenderer<net.quavivel.entity.EntityEarthBlocks.Base>
{
	/**
	 * Returned as the entity texture, since no model is drawn with it.
	 */
	private static final ResourceLocation EMPTY =
			new ResourceLocation("quavivel", "textures/blank.png");

	public RenderEarthBlocks(final EntityRendererProvider.Context context)
	{
		super(context);
	}

	@Override
	@SuppressWarnings("deprecation")
	public void m_7392_(net.quavivel.entity.EntityEarthBlocks.Base entity,
			float entityYaw, float partialTicks, PoseStack matrix,
			MultiBufferSource buffer, int packedLight)
	{
		for (Map.Entry<Vec3, BlockState> entry : entity.getBlocksMap().entrySet())
		{
			final Vec3 pos = entry.getKey();
			// Each block gets its own push/pop pair, so the translations do not add up from one
			// block to the next.
			matrix.m_85836_();
			// X and Z are shifted by -0.5 so the unit block is centred on the stored position. For
			// example, the key (0,0,0) fills -0.5..0.5 in X and Z and 0..1 in Y.
			matrix.m_85837_(pos.f_82479_ - 0.5, pos.f_82480_, pos.f_82481_ - 0.5);
			Minecraft.m_91087_().m_91289_().m_110912_(
					entry.getValue(), matrix, buffer, packedLight, OverlayTexture.f_118083_);
			matrix.m_85849_();
		}
		// Called after the blocks so the base renderer can add its extras, such as the name tag.
		super.m_7392_(entity, entityYaw, partialTicks, matrix, buffer, packedLight);
	}

	@Override
	public ResourceLocation m_5478_(final net.quavivel.entity.EntityEarthBlocks.Base entity)
	{
		return EMPTY;
	}
}
