/*
 * Renderer for ItemJiton.SandParticle entities whose draw method is empty, so it adds no geometry
 * and does not call the parent draw method. The only thing it reports is a fixed particles
 * texture.
 */
package net.quavivel.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.quavivel.item.ItemJiton;

public class RenderJitonParticle extends EntityRenderer<ItemJiton.SandParticle> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("quavivel", "textures/particles.png");

    public RenderJitonParticle(EntityRendererProvider.Context context) {
        super(context);
    }

    /**
     * The body is empty on purpose in the sense that nothing is drawn here and no parent call is
     * made. Any visible effect for these entities has to come from code outside this method.
     */
    @Override
    public void m_7392_(ItemJiton.SandParticle entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource bufferIn, int packedLight) {
    }

    @Override
    public ResourceLocation m_5478_(ItemJiton.SandParticle entity) {
        return TEXTURE;
    }
}
