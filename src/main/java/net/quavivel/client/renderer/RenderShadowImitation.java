/*
 * Draws a dark, half-transparent film on the tops of blocks lying between a user and a target,
 * spreading outward from the user as the entity ages. It first covers the block under the user. It
 * then scans a grid of cells from the user's cell to the target's, keeping each collision box
 * that, once extended upward, meets the straight segment between the two and lies within an
 * age-based distance. Each kept box gets one quad just above its top. Every quad is offset by the
 * shadow entity's own position, so world coordinates line up with the pose the renderer receives.
 */
package net.quavivel.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.quavivel.entity.EntityShadowImitation;

import org.joml.Matrix4f;

public class RenderShadowImitation extends EntityRenderer<EntityShadowImitation.EC>
{
    private static final ResourceLocation TEXTURE = new ResourceLocation("quavivel", "textures/black.png");
    private static final RenderType RENDER_TYPE = RenderType.m_110473_(TEXTURE);

    public RenderShadowImitation(EntityRendererProvider.Context context)
    {
        super(context);
        this.f_114477_ = 0f;
    }

    @Override
    public boolean m_5523_(EntityShadowImitation.EC entity, Frustum frustum, double camX, double camY, double camZ)
    {
        // Always drawn, because the film covers blocks well outside the entity's own bounds.
        return true;
    }


    @Override
    public void m_7392_(EntityShadowImitation.EC entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int packedLight)
    {
        LivingEntity user = entity.getUser();
        LivingEntity target = entity.getTarget();
        // Nothing is drawn until both ends of the link are known.
        if (user == null || target == null)
        {
            return;
        }

        Vec3 shadowWorld = entity.m_20182_();
        Vec3 start = user.m_20182_();
        Vec3 end = target.m_20182_();
        Level level = entity.m_9236_();
        // Cutoff grows with the square of age and is compared against pos.m_203193_(start). At
        // tick 20 it is 0.25 * 400 = 100.
        double cutoff = 0.25 * entity.f_19797_ * entity.f_19797_;

        int minX = (int) Math.floor(start.f_82479_);
        int maxX = (int) Math.floor(end.f_82479_);
        // The scan reaches 10 blocks below the lower endpoint and 1 block above the higher one, so
        // ground beneath both ends is included.
        int minY = (int) Math.floor(Math.min(start.f_82480_, end.f_82480_)) - 10;
        int maxY = (int) Math.floor(Math.max(start.f_82480_, end.f_82480_)) + 1;
        int minZ = (int) Math.floor(start.f_82481_);
        int maxZ = (int) Math.floor(end.f_82481_);

        poseStack.m_85836_();
        VertexConsumer vertexConsumer = buffer.m_6299_(RENDER_TYPE);
        Matrix4f pose = poseStack.m_85850_().m_252922_();
        BlockPos standingBlock = this.findStandingBlock(level, start);
        if (standingBlock != null)
        {
            this.renderBlockSurface(level, standingBlock, shadowWorld, pose, vertexConsumer, packedLight);
        }

        // Each step points from the user's cell toward the target's, so the loops run in either
        // direction. Ending at max + step includes the target's cell: minX 5 and maxX 2 visit 5,
        // 4, 3, 2.
        int stepX = minX <= maxX ? 1 : -1;
        int stepZ = minZ <= maxZ ? 1 : -1;
        for (int x = minX; x != maxX + stepX; x += stepX)
        {
            for (int y = minY; y <= maxY; y++)
            {
                for (int z = minZ; z != maxZ + stepZ; z += stepZ)
                {
                    BlockPos pos = new BlockPos(x, y, z);
                    // Skipped here because its surface was already drawn above.
                    if (standingBlock != null && standingBlock.equals(pos))
                    {
                        continue;
                    }
                    if (pos.m_203193_(start) >= cutoff)
                    {
                        continue;
                    }

                    BlockState state = level.m_8055_(pos);
                    VoxelShape shape = state.m_60812_(level, pos);
                    if (shape.m_83281_())
                    {
                        continue;
                    }
                    for (AABB box : shape.m_83299_())
                    {
                        AABB worldBox = box.m_82338_(pos);
                        // ExtraHeight is the gap from the box top up to maxY, so a low block still
                        // counts when the segment passes above it. For example, a top at 64 with
                        // maxY 66 gives 2. Boxes already at or above maxY are tested as they are.
                        double extraHeight = Math.max(0.0, (double) maxY - worldBox.f_82292_);
                        AABB rayBody = extraHeight > 0.0 ? worldBox.m_82363_(0.0, extraHeight, 0.0) : worldBox;
                        if (rayBody.m_82371_(start, end).isPresent())
                        {
                            // The quad uses the real box, not the stretched one, so the film sits
                            // on the block's actual top.
                            this.renderBox(pose, vertexConsumer, worldBox.m_82386_(
                                    -shadowWorld.f_82479_,
                                    -shadowWorld.f_82480_,
                                    -shadowWorld.f_82481_), packedLight);
                        }
                    }
                }
            }
        }
        poseStack.m_85849_();

        super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
    }

    private BlockPos findStandingBlock(Level level, Vec3 feet)
    {
        // Checks the block just under the feet and up to two more below it. Subtracting 0.0001
        // makes feet resting exactly at y 64.0 resolve to block 63 rather than the empty block at
        // 64.
        for (int i = 0; i <= 2; i++)
        {
            BlockPos pos = BlockPos.m_274561_(feet.f_82479_, feet.f_82480_ - 0.0001 - i, feet.f_82481_);
            BlockState state = level.m_8055_(pos);
            VoxelShape shape = state.m_60812_(level, pos);
            if (!shape.m_83281_())
            {
                return pos;
            }
        }
        // Null when all three checked blocks have empty shapes; the caller then skips the surface.
        return null;
    }

    private void renderBlockSurface(Level level, BlockPos pos, Vec3 shadowWorld, Matrix4f pose, VertexConsumer vertexConsumer, int packedLight)
    {
        BlockState state = level.m_8055_(pos);
        VoxelShape shape = state.m_60812_(level, pos);
        if (shape.m_83281_())
        {
            return;
        }
        for (AABB box : shape.m_83299_())
        {
            this.renderBox(pose, vertexConsumer, box.m_82338_(pos).m_82386_(
                    -shadowWorld.f_82479_,
                    -shadowWorld.f_82480_,
                    -shadowWorld.f_82481_), packedLight);
        }
    }

    private void renderBox(Matrix4f pose, VertexConsumer vertexConsumer, AABB box, int packedLight)
    {
        // The top is raised by 0.01 so the film does not flicker against the block's own face.
        double y = box.f_82292_ + 0.01;
        double minX = box.f_82288_;
        double maxX = box.f_82291_;
        double minZ = box.f_82290_;
        double maxZ = box.f_82293_;

        this.quad(pose, vertexConsumer,
                minX, y, minZ,
                maxX, y, minZ,
                maxX, y, maxZ,
                minX, y, maxZ,
                packedLight);
    }

    private void quad(Matrix4f pose, VertexConsumer vertexConsumer,
            double x1, double y1, double z1,
            double x2, double y2, double z2,
            double x3, double y3, double z3,
            double x4, double y4, double z4,
            int packedLight)
    {
        vertex(pose, vertexConsumer, x1, y1, z1, 0.0F, 0.0F, packedLight);
        vertex(pose, vertexConsumer, x2, y2, z2, 1.0F, 0.0F, packedLight);
        vertex(pose, vertexConsumer, x3, y3, z3, 1.0F, 1.0F, packedLight);
        vertex(pose, vertexConsumer, x4, y4, z4, 0.0F, 1.0F, packedLight);
    }

    private void vertex(Matrix4f pose, VertexConsumer vertexConsumer, double x, double y, double z, float u, float v, int packedLight)
    {
        // White at alpha 128 over the black texture, using the incoming packedLight rather than a
        // fixed value.
        vertexConsumer.m_252986_(pose, (float) x, (float) y, (float) z)
                .m_6122_(255, 255, 255, 128)
                .m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(packedLight)
                .m_5601_(0.0F, 1.0F, 0.0F)
                .m_5752_();
    }

    @Override
    public ResourceLocation m_5478_(EntityShadowImitation.EC entity)
    {
        return TEXTURE;
    }
}
