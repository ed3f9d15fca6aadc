/*
 * Draws the fireball entity as a single textured square that faces the camera. The drawing lives
 * in a static helper that the sticky ball renderer reuses with its own texture, and m_7392_ draws
 * that square before deferring to the superclass.
 */
package callaria.ben10.client.entity;

import callaria.ben10.Ben10;
import callaria.ben10.common.entities.Fireball;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

public class FireballRenderer extends EntityRenderer<Fireball> {
    private static final ResourceLocation TEXTURE = new ResourceLocation(Ben10.MOD_ID, "textures/entity/fireball.png");

    public FireballRenderer(EntityRendererProvider.Context pContext) {
        super(pContext);
    }

    @Override
    public void m_7392_(Fireball pEntity, float pEntityYaw, float pPartialTicks, PoseStack pPoseStack, MultiBufferSource pBuffer, int pPackedLight) {
        // The square is drawn before the superclass call; drawFacingCamera restores the pose
        // stack, so the superclass gets it as it was passed in.
        drawFacingCamera(this.f_114476_, TEXTURE, pPoseStack, pBuffer, pPackedLight);
        super.m_7392_(pEntity, pEntityYaw, pPartialTicks, pPoseStack, pBuffer, pPackedLight);
    }

    /** The texture on a quad that faces the camera, as vanilla draws its fireballs. */
    static void drawFacingCamera(EntityRenderDispatcher dispatcher, ResourceLocation texture, PoseStack pPoseStack, MultiBufferSource pBuffer, int pPackedLight) {
        // The push here and the pop at the end keep the rotations off the caller's pose stack;
        // without the pop every later draw in the frame would be turned as well.
        pPoseStack.m_85836_();
        // Turns the square by the dispatcher's m_253208_ rotation and then a further 180 degrees,
        // so its front faces the viewer.
        pPoseStack.m_252781_(dispatcher.m_253208_());
        pPoseStack.m_252781_(Axis.f_252436_.m_252977_(180.0F));
        Matrix4f pose = pPoseStack.m_85850_().m_252922_();
        Matrix3f normal = pPoseStack.m_85850_().m_252943_();
        VertexConsumer consumer = pBuffer.m_6299_(RenderType.m_110458_(texture));
        // The corners run (0,0), (1,0), (1,1), (0,1); the bottom corners take v = 1 and the top
        // ones v = 0, so the top row of the image sits at the top of the square.
        vertex(consumer, pose, normal, pPackedLight, 0.0F, 0, 0, 1);
        vertex(consumer, pose, normal, pPackedLight, 1.0F, 0, 1, 1);
        vertex(consumer, pose, normal, pPackedLight, 1.0F, 1, 1, 0);
        vertex(consumer, pose, normal, pPackedLight, 0.0F, 1, 0, 0);
        pPoseStack.m_85849_();
    }

    /**
     * x in 0..1 becomes -0.5..0.5 and y becomes -0.25..0.75, so the one-block square is centred
     * sideways on the entity with three quarters of it above the origin. Every vertex gets the
     * same four 255 values, the overlay constant, the light passed in and the normal (0, 1, 0).
     */
    private static void vertex(VertexConsumer consumer, Matrix4f pose, Matrix3f normal, int light, float x, int y, int u, int v) {
        consumer.m_252986_(pose, x - 0.5F, y - 0.25F, 0.0F).m_6122_(255, 255, 255, 255).m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_).m_85969_(light).m_252939_(normal, 0.0F, 1.0F, 0.0F).m_5752_();
    }

    /**
     * Returns the same TEXTURE that drawFacingCamera is given.
     */
    @Override
    public ResourceLocation m_5478_(Fireball pEntity) {
        return TEXTURE;
    }
}
