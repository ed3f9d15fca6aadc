/*
 * Draws the blood dragon as a head followed by a chain of spine segments. Most parts are drawn
 * twice: once with the gray dragon texture and once with a scrolling gas texture, both with the
 * same tint and the fixed light value 15728880. m_7392_ poses and draws the head at the entity's
 * origin, then calls renderSpine. renderSpine walks the positions from getPartPos and places one
 * segment between each neighbouring pair, relative to the interpolated entity position. One model
 * instance serves every pass, so its teeth and eyes flags are set before each draw.
 */
package net.quavivel.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.List;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.quavivel.client.model.ModelBloodDragonHead;
import net.quavivel.entity.EntityBloodDragon;
import net.quavivel.procedure.ProcedureUtils;

public class RenderBloodDragon extends EntityRenderer<EntityBloodDragon.EC> {
    private static final ResourceLocation DRAGON_TEXTURE = new ResourceLocation("quavivel", "textures/dragon_gray.png");
    private static final ResourceLocation GAS_TEXTURE = new ResourceLocation("quavivel", "textures/gas256.png");

    private final ModelBloodDragonHead model;

    public RenderBloodDragon(EntityRendererProvider.Context context) {
        super(context);
        this.f_114477_ = 0f;
        this.model = new ModelBloodDragonHead(context.m_174023_(ModelBloodDragonHead.LAYER_LOCATION));
    }

    @Override
    public void m_7392_(EntityBloodDragon.EC entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        // Tick count plus partialTicks gives a time value that keeps moving between ticks. It
        // drives both the model animation and the gas texture scroll.
        float animation = entity.f_19797_ + partialTicks;
        // Yaw is negated and moves from the previous yaw toward the current one by partialTicks
        // times the difference, after Mth.m_14177_ is applied to that difference.
        float yaw = -entity.f_19859_ - Mth.m_14177_(entity.m_146908_() - entity.f_19859_) * partialTicks;
        float pitch = Mth.m_14179_(partialTicks, entity.f_19860_, entity.m_146909_());
        // scale sizes the head offset and the model, and is passed to renderSpine as the base size
        // of every segment.
        float scale = entity.getEntityScale();

        this.model.m_6973_(entity, 0f, 0f, animation, 0f, pitch);

        poseStack.m_85836_();
        // The head is lifted by half its scaled size before the rotations, so the lift is not
        // itself rotated; scale 2 gives an offset of 1.0 on y.
        poseStack.m_85837_(0d, 0.5f * scale, 0d);
        poseStack.m_252781_(Axis.f_252436_.m_252977_(yaw));
        poseStack.m_252781_(Axis.f_252529_.m_252977_(pitch - 180.0F));
        poseStack.m_85841_(scale, scale, scale);

        // Body pass: teeth shown, eyes hidden, dragon texture at alpha 0.82.
        this.model.setTeethVisible(true);
        this.model.setEyesVisible(false);
        VertexConsumer dragonConsumer = buffer.m_6299_(RenderType.m_110473_(DRAGON_TEXTURE));
        this.model.m_7695_(poseStack, dragonConsumer, 15728880, OverlayTexture.f_118083_, 0.8431f, 0.0902f, 0.0980f, 0.82f);

        // The gas pass repeats the same geometry without teeth. The second texture offset grows by
        // 0.01 per unit of animation, so the gas texture slides over time.
        this.model.setTeethVisible(false);
        this.model.setEyesVisible(false);
        VertexConsumer gasConsumer = buffer.m_6299_(RenderType.m_110436_(GAS_TEXTURE, 0f, animation * 0.01f));
        this.model.m_7695_(poseStack, gasConsumer, 15728880, OverlayTexture.f_118083_, 0.8431f, 0.0902f, 0.0980f, 1.0f);

        // Eyes are drawn last through their own call, in plain white at full alpha rather than the
        // body tint.
        this.model.setEyesVisible(true);
        VertexConsumer eyesConsumer = buffer.m_6299_(RenderType.m_110473_(DRAGON_TEXTURE));
        this.model.renderEyesOnly(poseStack, eyesConsumer, 15728880, OverlayTexture.f_118083_, 1f, 1f, 1f, 1f);
        // The head's pose changes end here, so renderSpine starts from the pose stack as it was
        // passed in.
        poseStack.m_85849_();

        renderSpine(entity, partialTicks, poseStack, buffer, animation, scale);
        super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
    }

    /**
     * Segment i joins position i to position i - 1. Each segment gets its own translation,
     * rotation and scale, and is drawn with the dragon texture and then the gas texture.
     */
    private void renderSpine(EntityBloodDragon.EC entity, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, float animation, float headScale) {
        List<Vec3> positions = entity.getPartPos();
        // At least two positions are needed to form one segment; with fewer, nothing is drawn.
        if (positions.size() < 2) {
            return;
        }

        // Interpolated entity position. Subtracting it turns the world positions of the parts into
        // offsets from where the entity is drawn this frame.
        Vec3 renderAnchor = new Vec3(
                Mth.m_14139_(partialTicks, entity.f_19790_, entity.m_20185_()),
                Mth.m_14139_(partialTicks, entity.f_19791_, entity.m_20186_()),
                Mth.m_14139_(partialTicks, entity.f_19792_, entity.m_20189_()));
        // At most 100 positions are used, giving up to 99 segments; extra positions are ignored.
        int maxSegments = Math.min(positions.size(), 100);

        for (int i = 1; i < maxSegments; i++) {
            Vec3 start = positions.get(i);
            Vec3 next = positions.get(i - 1);
            // The segment points from position i toward position i - 1, the one nearer the start
            // of the list.
            Vec3 segment = next.m_82546_(start);
            // Coincident points give no direction to rotate toward, so that segment is skipped and
            // leaves a gap in the chain.
            if (segment.m_82556_() < 1.0E-6) {
                continue;
            }
            // Each index adds 2% of the head scale: with head scale 1, segment 1 is 1.02 and
            // segment 50 is 2.0.
            float segmentScale = headScale * (1f + 0.02f * i);
            ProcedureUtils.Vec2f rotation = ProcedureUtils.getYawPitchFromVec(segment);

            poseStack.m_85836_();
            // Same half-size lift as the head, using this segment's own scale.
            poseStack.m_85837_(start.f_82479_ - renderAnchor.f_82479_,
                    start.f_82480_ + segmentScale * 0.5d - renderAnchor.f_82480_,
                    start.f_82481_ - renderAnchor.f_82481_);
            poseStack.m_252781_(Axis.f_252436_.m_252977_(-rotation.x()));
            poseStack.m_252781_(Axis.f_252529_.m_252977_(rotation.y() - 180.0F));
            poseStack.m_85841_(segmentScale, segmentScale, segmentScale);

            VertexConsumer dragonConsumer = buffer.m_6299_(RenderType.m_110473_(DRAGON_TEXTURE));
            this.model.renderSpineSegment(poseStack, dragonConsumer, 15728880, OverlayTexture.f_118083_, 0.8431f, 0.0902f, 0.0980f, 0.80f);

            // Adding the index to the scroll offset puts each segment's gas out of step with its
            // neighbours.
            VertexConsumer gasConsumer = buffer.m_6299_(RenderType.m_110436_(GAS_TEXTURE, 0f, (animation + i) * 0.01f));
            this.model.renderSpineSegment(poseStack, gasConsumer, 15728880, OverlayTexture.f_118083_, 0.8431f, 0.0902f, 0.0980f, 1.0f);
            poseStack.m_85849_();
        }
    }

    @Override
    public boolean m_5523_(EntityBloodDragon.EC entity, Frustum camera, double camX, double camY, double camZ) {
        return true;
    }

    @Override
    public ResourceLocation m_5478_(EntityBloodDragon.EC entity) {
        return DRAGON_TEXTURE;
    }
}
