/*
 * Draws an EntityIceSpear.EC as a ModelSpike with the ice spike texture, tinted by the entity's
 * packed ARGB colour. The draw method rotates and scales ps from the entity's stored and current
 * rotation at partialTicks, draws the model into the buffer for the texture's RenderType, then
 * hands on to the parent method.
 */
package net.quavivel.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.quavivel.client.model.ModelSpike;
import net.quavivel.entity.EntityIceSpear;

public class RenderIceSpear extends EntityRenderer<EntityIceSpear.EC> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("quavivel", "textures/spike_ice.png");
    private final ModelSpike<EntityIceSpear.EC> model;

    public RenderIceSpear(EntityRendererProvider.Context context) {
        super(context);
        this.f_114477_ = 0.1f;
        this.model = new ModelSpike<>(context.m_174023_(ModelSpike.LAYER_LOCATION));
    }

    /**
     * Ignores the frustum and camera coordinates and returns true for every entity.
     */
    @Override
    public boolean m_5523_(EntityIceSpear.EC entity, Frustum camera, double camX, double camY, double camZ) {
        return true;
    }

    @Override
    public void m_7392_(EntityIceSpear.EC entity, float entityYaw, float partialTicks, PoseStack ps, MultiBufferSource buffer, int packedLight) {
        // The size comes from getEntityScale() and does not depend on partialTicks.
        float scale = entity.getEntityScale();
        float yaw = Mth.m_14189_(partialTicks, entity.f_19859_, entity.m_146908_());
        float pitch = Mth.m_14179_(partialTicks, entity.f_19860_, entity.m_146909_());
        int color = entity.getColor();
        // The & 255 mask matters for alpha because >> sign-extends when the top bit is set. For
        // example, 0x80FF0000 gives a ≈ 0.502, r = 1, g = 0 and b = 0.
        float a = (float) (color >> 24 & 255) / 255.0f;
        float r = (float) (color >> 16 & 255) / 255.0f;
        float g = (float) (color >> 8 & 255) / 255.0f;
        float b = (float) (color & 255) / 255.0f;
        ps.m_85836_();
        // Yaw is applied to ps before pitch, so the pitch turn happens in the frame that yaw has
        // already turned; swapping them tilts about a different axis once yaw is non-zero. A pitch
        // of 0 still gives a 180-degree turn.
        ps.m_252781_(Axis.f_252436_.m_252977_(-yaw));
        ps.m_252781_(Axis.f_252529_.m_252977_(pitch - 180.0f));
        ps.m_85841_(scale, scale, scale);
        VertexConsumer vc = buffer.m_6299_(RenderType.m_110473_(TEXTURE));
        this.model.m_7695_(ps, vc, packedLight, OverlayTexture.f_118083_, r, g, b, a);
        ps.m_85849_();
        // This runs only after m_85849_, so the parent call does not get the spear's rotation and
        // scale.
        super.m_7392_(entity, entityYaw, partialTicks, ps, buffer, packedLight);
    }

    @Override
    public ResourceLocation m_5478_(EntityIceSpear.EC entity) {
        return TEXTURE;
    }
}
