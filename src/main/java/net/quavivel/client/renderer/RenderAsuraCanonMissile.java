/*
 * Draws a missile entity as an item model. The item comes from the entity's getRenderItem and is
 * drawn by the item renderer in the GROUND context. Before drawing, the stack gets 0.8 factors on
 * all three axes, a (0, 0.5, 0) step, and two angles, each taken from Mth.m_14179_ over
 * partialTicks and a pair of entity values. The texture reported for the entity is a fixed atlas
 * constant.
 */
package net.quavivel.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;
import net.quavivel.item.ItemAsuraCanon;

public class RenderAsuraCanonMissile extends EntityRenderer<ItemAsuraCanon.EntityMissile> {

	private final ItemRenderer itemRenderer;

	public RenderAsuraCanonMissile(EntityRendererProvider.Context context) {
		super(context);
        // f_114477_ is set to 0.1, the same value the beam renderer in this document uses; the
        // fireball and seal renderers set it to 0.
        this.f_114477_ = 0.1F;
		itemRenderer = context.m_174025_();
	}

    @Override
    public void m_7392_(ItemAsuraCanon.EntityMissile entity, float yaw, float partialTicks, PoseStack pose, MultiBufferSource buffer, int packedLight) {
    	pose.m_85836_();

    	pose.m_85841_(0.8F, 0.8F, 0.8F);
    	pose.m_252880_(0, 0.5f, 0);
    	// The result of Mth.m_14179_ is subtracted from 90 before it becomes an angle, so a result
    	// of 30 gives 60 degrees. The next line uses its result directly.
    	pose.m_252781_(Axis.f_252436_.m_252977_(90-Mth.m_14179_(partialTicks, entity.f_19859_, entity.m_146908_())));
    	pose.m_252781_(Axis.f_252403_.m_252977_(Mth.m_14179_(partialTicks, entity.f_19860_, entity.m_146909_())));

    	itemRenderer.m_269128_(entity.getRenderItem(), ItemDisplayContext.GROUND, packedLight, OverlayTexture.f_118083_, pose, buffer, entity.m_9236_(), entity.m_19879_());

    	// Closes the m_85836_ opened at the start, so the 0.8 factors and both angles do not reach
    	// anything drawn after this call.
    	pose.m_85849_();
    }

    @Override
    public ResourceLocation m_5478_(ItemAsuraCanon.EntityMissile entity) {
    	return TextureAtlas.f_118259_;
    }
}
