/*
 * Draws each wood segment at a position and rotation taken from its parent rather than its own,
 * and skips segments that have no parent. The pose is translated by the gap between the
 * parent-derived point and the segment's interpolated position. It is then rotated by
 * parent-derived yaw and pitch plus a 5-degree twist for each step of segment index, doubled in
 * size, and passed to a model whose extra layer can be switched off.
 */
package net.quavivel.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.quavivel.client.model.ModelWoodSegment;
import net.quavivel.item.ItemMokuton;

public class RenderWoodSegment<T extends ItemMokuton.WoodSegment> extends EntityRenderer<T> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("quavivel", "textures/woodblock.png");
    /**
     * Built once from TEXTURE and shared by every segment.
     */
    private static final RenderType RENDER_TYPE = RenderType.m_110452_(TEXTURE);
    private final ModelWoodSegment<T> model;

    public RenderWoodSegment(EntityRendererProvider.Context renderManagerIn) {
        super(renderManagerIn);
        this.f_114477_ = 0;
        model = new ModelWoodSegment<>(renderManagerIn.m_174023_(ModelWoodSegment.LAYER_LOCATION));
    }

    @Override
    public void m_7392_(T entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource bufferIn, int packedLightIn) {
        // A segment without a parent has no point to draw from, so it returns before anything is
        // drawn, including the base class output.
        if(entity.getParent() == null) return;
        Vec3 vector = entity.getPositionFromParent(partialTicks);
        double dx = Mth.m_14139_(partialTicks, entity.f_19790_, entity.m_20185_());
        double dy = Mth.m_14139_(partialTicks, entity.f_19791_, entity.m_20186_());
        double dz = Mth.m_14139_(partialTicks, entity.f_19792_, entity.m_20189_());
        poseStack.m_85836_();
        // Moves drawing from the segment's own interpolated position to the point supplied by the
        // parent.
        poseStack.m_85837_(vector.f_82479_ - dx, vector.f_82480_ - dy, vector.f_82481_ - dz);
        poseStack.m_252781_(Axis.f_252436_.m_252977_(-entity.getYRotFromParent(partialTicks)));
        poseStack.m_252781_(Axis.f_252529_.m_252977_(entity.getXRotFromParent() - 180));
        // Each index adds 5 degrees about the same axis as the yaw, so segment 10 is turned 50
        // degrees further than segment 0.
        poseStack.m_252781_(Axis.f_252436_.m_252977_(5 * entity.getIndex()));
        poseStack.m_85841_(2, 2, 2);
        VertexConsumer vertexconsumer = bufferIn.m_6299_(RENDER_TYPE);
        // Leaves are drawn on every segment up close, otherwise only on every other one
        boolean lowerRender = f_114476_.f_114358_.m_90583_().m_82557_(vector) < 8d * 8d || (entity.getIndex() & 1) == 0;
        model.renderToBuffer(poseStack, vertexconsumer, packedLightIn, OverlayTexture.f_118083_, 1.0F, 1.0F, 1.0F, 1.0F, lowerRender);
        poseStack.m_85849_();
    }

    @Override
    public ResourceLocation m_5478_(T entity) {
        return TEXTURE;
    }
}
