/*
 * Draws an EntityJintonCube as two parts of ModelJintonCube, a sphere and a cube, with the same
 * white texture. The age at partialTicks drives the model's pose and both fades: the sphere goes
 * from opaque to clear between ages 90 and 128, and the cube from alpha 0.08 to clear between 130
 * and 170. Both parts share one rotation and half-size scale, applied between m_85836_ and
 * m_85849_.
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
import net.quavivel.client.model.ModelJintonCube;
import net.quavivel.entity.EntityJintonCube;

public class RenderJintonCube extends EntityRenderer<EntityJintonCube> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("quavivel", "textures/white_square.png");
    private final ModelJintonCube model;

    public RenderJintonCube(EntityRendererProvider.Context context) {
        super(context);
        this.f_114477_ = 0.1F;
        this.model = new ModelJintonCube(context.m_174023_(ModelJintonCube.LAYER_LOCATION));
    }

    /**
     * Returns true whatever frustum and camera coordinates are passed.
     */
    public boolean m_5523_(EntityJintonCube entity, Frustum camera, double camX, double camY, double camZ) {
        return true;
    }

    public void m_7392_(EntityJintonCube entity, float entityYaw, float partialTicks, PoseStack ps, MultiBufferSource buffer, int packedLight) {
        float alive = (float)entity.getTicksAlive() + partialTicks;
        // The model is drawn at half the entity scale. For example, an entity scale of 2 gives
        // 1.0.
        float scale = 0.5F * entity.getEntityScale();
        float yaw = Mth.m_14189_(partialTicks, entity.f_19859_, entity.m_146908_());
        float pinch = Mth.m_14179_(partialTicks, entity.f_19860_, entity.m_146909_());
        ps.m_85836_();
        ps.m_252781_(Axis.f_252436_.m_252977_(-yaw));
        ps.m_252781_(Axis.f_252529_.m_252977_(pinch - 180.0F));
        ps.m_85841_(scale, scale, scale);
        // The pose is set once from alive before either part is drawn, so the sphere and cube
        // share the same animation state for this frame.
        this.model.m_6973_(entity, 0.0F, 0.0F, alive, 0.0F, 0.0F);
        VertexConsumer vc1 = buffer.m_6299_(RenderType.m_110473_(TEXTURE));
        // Each part fetches its own buffer, the sphere through m_110473_ and the cube through
        // m_234338_, on the same texture. Sphere alpha is 1 up to alive 90 and 0 from 128. For
        // example, alive 109 gives 1 − 19/38 = 0.5.
        this.model.renderSphere(ps, vc1, 15728880, OverlayTexture.f_118083_, 1.0F, 1.0F, 1.0F, 1.0F - Mth.m_14036_((alive - 90.0F) / 38.0F, 0.0F, 1.0F));
        VertexConsumer vc2 = buffer.m_6299_(RenderType.m_234338_(TEXTURE));
        // Cube alpha is 0.08 until alive 130 and then falls to 0 at 170. For example, alive 150
        // gives 0.08 × (1 − 20/40) = 0.04.
        this.model.renderCube(ps, vc2, 15728880, OverlayTexture.f_118083_, 1.0F, 1.0F, 1.0F, 0.08F * (1.0F - Mth.m_14036_((alive - 130.0F) / 40.0F, 0.0F, 1.0F)));
        ps.m_85849_();
        super.m_7392_(entity, entityYaw, partialTicks, ps, buffer, packedLight);
    }

    public ResourceLocation m_5478_(EntityJintonCube entity) {
        return TEXTURE;
    }
}
