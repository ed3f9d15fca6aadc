/*
 * Draws an EntityIceSpike.EC as a ModelSpike with the same ice texture as the spear, coloured from
 * the entity's packed ARGB value. Unlike the spear, the size comes from
 * getVisualScale(partialTicks), so it can change smoothly between ticks; the rotation, colour and
 * draw steps are otherwise the same before the parent method is called.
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
import net.quavivel.entity.EntityIceSpike;

public class RenderIceSpike extends EntityRenderer<EntityIceSpike.EC> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("quavivel", "textures/spike_ice.png");
    private final ModelSpike<EntityIceSpike.EC> model;

    public RenderIceSpike(EntityRendererProvider.Context context) {
        super(context);
        this.f_114477_ = 0.1f;
        this.model = new ModelSpike<>(context.m_174023_(ModelSpike.LAYER_LOCATION));
    }

    /**
     * Returns true whatever frustum and camera position are passed.
     */
    @Override
    public boolean m_5523_(EntityIceSpike.EC entity, Frustum camera, double camX, double camY, double camZ) {
        return true;
    }

    @Override
    public void m_7392_(EntityIceSpike.EC entity, float entityYaw, float partialTicks, PoseStack ps, MultiBufferSource buffer, int packedLight) {
        // Because partialTicks is passed in, a spike that is growing or shrinking is sized for the
        // exact frame rather than the last tick.
        float scale = entity.getVisualScale(partialTicks);
        float yaw = Mth.m_14189_(partialTicks, entity.f_19859_, entity.m_146908_());
        float pitch = Mth.m_14179_(partialTicks, entity.f_19860_, entity.m_146909_());
        int color = entity.getColor();
        // The value is split into a, r, g, b bytes and scaled to 0..1. For example, 0xFF4080FF
        // gives a = 1, r ≈ 0.251, g ≈ 0.502 and b = 1; the mask keeps alpha positive even though
        // the int is negative.
        float a = (float) (color >> 24 & 255) / 255.0f;
        float r = (float) (color >> 16 & 255) / 255.0f;
        float g = (float) (color >> 8 & 255) / 255.0f;
        float b = (float) (color & 255) / 255.0f;
        ps.m_85836_();
        // Order matters: the yaw about f_252436_ comes first, then the pitch about f_252529_
        // offset by 180 degrees, then a uniform scale.
        ps.m_252781_(Axis.f_252436_.m_252977_(-yaw));
        ps.m_252781_(Axis.f_252529_.m_252977_(pitch - 180.0f));
        ps.m_85841_(scale, scale, scale);
        VertexConsumer vc = buffer.m_6299_(RenderType.m_110473_(TEXTURE));
        this.model.m_7695_(ps, vc, packedLight, OverlayTexture.f_118083_, r, g, b, a);
        ps.m_85849_();
        super.m_7392_(entity, entityYaw, partialTicks, ps, buffer, packedLight);
    }

    @Override
    public ResourceLocation m_5478_(EntityIceSpike.EC entity) {
        return TEXTURE;
    }
}
