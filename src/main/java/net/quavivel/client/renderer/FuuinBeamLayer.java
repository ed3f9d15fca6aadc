/*
 * Draws a translucent tapering tube from a tailed-beast entity toward its target vessel while a
 * fuuin is in progress. The render override interpolates both positions by partialTicks and
 * measures the vector from a point beamHeight above the entity to the target. It turns that vector
 * into a pitch and a yaw relative to the entity's interpolated body yaw, then rotates the pose
 * stack so the tube's local z axis follows it. It picks a texture by entity type and passes the
 * length and animation time to renderOriginalBeamTube, which emits eight quads through vertex.
 */
package net.quavivel.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.quavivel.entity.EntityTailedBeast;
import net.quavivel.entity.EntityTenTails;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

public class FuuinBeamLayer<T extends EntityTailedBeast.Base, M extends EntityModel<T>> extends RenderLayer<T, M> {
    private static final ResourceLocation FUUIN_RED = new ResourceLocation("quavivel", "textures/fuuin_beam_red.png");
    private static final ResourceLocation FUUIN_TEN_TAILS = new ResourceLocation("quavivel", "textures/fuuin_beam_10tails.png");

    public FuuinBeamLayer(RenderLayerParent<T, M> renderer) {
        super(renderer);
    }

    @Override
    public void m_6494_(PoseStack poseStack, MultiBufferSource bufferSource, int packedLight,
                      T entity, float limbSwing, float limbSwingAmount,
                      float partialTicks, float ageInTicks, float netHeadYaw, float headPitch) {
        Entity target = entity.getTargetVessel();
        // Both conditions are checked every frame, so the beam vanishes as soon as the target is
        // cleared or the fuuin flag drops.
        if (target == null || !entity.isFuuinInProgress()) return;

        // 获取实体和目标的插值位置
        double entityX = Mth.m_14139_(partialTicks, entity.f_19790_, entity.m_20185_());
        double entityY = Mth.m_14139_(partialTicks, entity.f_19791_, entity.m_20186_());
        double entityZ = Mth.m_14139_(partialTicks, entity.f_19792_, entity.m_20189_());

        double targetX = Mth.m_14139_(partialTicks, target.f_19790_, target.m_20185_());
        // Only the target end gets the extra target.m_20192_() term on Y; the entity end instead
        // gets beamHeight below.
        double targetY = Mth.m_14139_(partialTicks, target.f_19791_, target.m_20186_()) + target.m_20192_();
        double targetZ = Mth.m_14139_(partialTicks, target.f_19792_, target.m_20189_());

        float beamHeight = entity.getFuuinBeamHeight();
        double beamStartY = entityY + beamHeight;

        // 计算方向向量
        double dx = targetX - entityX;
        double dy = targetY - beamStartY;
        double dz = targetZ - entityZ;
        // horizontalDistance only feeds the pitch, while distance becomes the tube length; for
        // example dx 3, dy 0, dz 4 gives horizontalDistance 5 and distance 5.
        double horizontalDistance = Math.sqrt(dx * dx + dz * dz);
        float distance = (float) Math.sqrt(dx * dx + dy * dy + dz * dz);

        // Coincident endpoints would give a zero-length tube and undefined angles, so nothing is
        // drawn.
        if (distance <= 0.01F) return;

        // 计算世界坐标系的yaw和pitch
        float worldYaw = (float) (-Math.atan2(dx, dz) * (180.0F / (float) Math.PI));
        // Worked case: dx 0, dz 5 gives atan2 0 and worldYaw 0; dy 5 with horizontalDistance 5
        // gives atan2 45 degrees and pitch -45.
        float pitch = (float) (-Math.atan2(dy, horizontalDistance) * (180.0F / (float) Math.PI));

        // 实体实际的body yaw（视觉朝向）
        float entityBodyYaw = Mth.m_14189_(partialTicks, entity.f_20884_, entity.f_20883_);

        // 计算相对于实体body的yaw
        float relativeYaw = worldYaw - entityBodyYaw;
        relativeYaw = Mth.m_14177_(relativeYaw);

        // The pose pushed here is popped before the method returns, and there is no early return
        // between the two calls.
        poseStack.m_85836_();

        // The shift is -beamHeight, plus 1.501 when the target is a Player; with beamHeight 3 that
        // is -3 for other targets and -1.499 for players.
        poseStack.m_85837_(0.0, -beamHeight + (target instanceof Player ? 1.501 : 0.0), 0.0);

        // 应用旋转
        poseStack.m_252781_(Axis.f_252529_.m_252977_(-90.0F));
        poseStack.m_252781_(Axis.f_252403_.m_252977_(relativeYaw));
        poseStack.m_252781_(Axis.f_252529_.m_252977_(pitch - 90.0F));

        ResourceLocation resourceLocation = entity instanceof EntityTenTails.EntityCustom ? FUUIN_TEN_TAILS : FUUIN_RED;
        VertexConsumer consumer = bufferSource.m_6299_(RenderType.m_110473_(resourceLocation));
        // The tick count plus partialTicks gives a time that advances smoothly between ticks,
        // which drives the texture scroll.
        renderOriginalBeamTube(poseStack, consumer, distance, entity.f_19797_ + partialTicks);

        poseStack.m_85849_();
    }

    /**
     * Builds an eight-sided frustum along local z from 0 to length, with radius 1.5 at the start
     * and 0.3 at the far end. V scrolls by -animTime * 0.01 and spans length / 32. For example,
     * length 16 at animTime 100 gives vTop -1 and vBottom -0.5.
     */
    private static void renderOriginalBeamTube(PoseStack poseStack, VertexConsumer consumer, float length, float animTime) {
        Matrix4f pose = poseStack.m_85850_().m_252922_();
        Matrix3f normal = poseStack.m_85850_().m_252943_();
        float offset = -animTime * 0.01F;
        float vTop = offset;
        float vBottom = length / 32.0F + offset;
        int sides = 8;
        for (int i = 0; i < sides; i++) {
            // 6.2831855 is 2π as a float, so each side spans 2π / 8 and the eighth side closes
            // exactly back at angle 0.
            float a0 = (i * 6.2831855F) / sides;
            float a1 = ((i + 1) * 6.2831855F) / sides;
            float x0 = Mth.m_14031_(a0);
            float z0 = Mth.m_14089_(a0);
            float x1 = Mth.m_14031_(a1);
            float z1 = Mth.m_14089_(a1);
            float u0 = i / (float) sides;
            float u1 = (i + 1) / (float) sides;
            // The start edge is black at alpha 128, and the far edge is white at alpha 192.
            int alpha = 128;

            // Each quad goes wide start, narrow end, narrow end at the next angle, then wide start
            // at the next angle, so the four corners keep a consistent winding.
            vertex(consumer, pose, normal, x0 * 1.5F, z0 * 1.5F, 0.0F, u0, vTop, 0, 0, 0, alpha);
            vertex(consumer, pose, normal, x0 * 0.3F, z0 * 0.3F, length, u0, vBottom, 255, 255, 255, alpha + 64);
            vertex(consumer, pose, normal, x1 * 0.3F, z1 * 0.3F, length, u1, vBottom, 255, 255, 255, alpha + 64);
            vertex(consumer, pose, normal, x1 * 1.5F, z1 * 1.5F, 0.0F, u1, vTop, 0, 0, 0, alpha);
        }
    }

    /**
     * Every vertex gets the constant light value 15728880, the no-overlay coordinate and the
     * vector (0, 1, 0) with the normal matrix. The tube therefore ignores the packedLight the
     * layer received.
     */
    private static void vertex(VertexConsumer consumer, Matrix4f pose, Matrix3f normal,
                               float x, float y, float z, float u, float v, int r, int g, int b, int a) {
        consumer.m_252986_(pose, x, y, z).m_6122_(r, g, b, a).m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_).m_85969_(15728880).m_252939_(normal, 0.0F, 1.0F, 0.0F).m_5752_();
    }
}
