/*
 * Turns the sweep entity into flame particles on an arc around its position, with the active part
 * moving along the arc as the entity ages. Each render call picks a window of up to four of
 * seventeen arc segments from the age ratio. It spawns five outward-moving particles per segment,
 * passing the entity's color and a random size.
 */
package net.quavivel.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.quavivel.Particles;
import net.quavivel.entity.EntityFlameSlice;

public class RenderFlameSliceSweep extends EntityRenderer<EntityFlameSlice.EntitySweepParticle> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("quavivel", "textures/vacuumwave.png");

    public RenderFlameSliceSweep(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public void m_7392_(EntityFlameSlice.EntitySweepParticle entity, float entityYaw, float partialTicks, PoseStack poseStack,
                        MultiBufferSource bufferSource, int packedLight) {
        // Nothing spawns while the entity's age is still 0.
        if (entity.f_19797_ < 1) {
            return;
        }
        float age = partialTicks + (float) entity.f_19797_;
        float progress = age / (entity.getMaxAge() + 1.0F);
        float scale = entity.getEntityScale();
        int color = entity.getColor();
        Vec3 center = entity.m_20182_();
        // Example: with maxAge 9 and age 5, progress is 0.5 and segment is 9, so segments 5 to 8
        // spawn. The window is clipped at 0 near the start and at 16 near the end.
        int segment = (int) (progress * 17.0F) + 1;
        for (int k = Math.max(0, segment - 4); k < Math.min(segment, 17); ++k) {
            for (int i = 0; i < 5; ++i) {
                // Segments are 11.25 degrees apart and particles are 2.25 degrees apart within a
                // segment, so the full arc runs from yaw-45 to yaw+144 degrees.
                float angle = entity.m_146908_() + 11.25F * (float) k + 2.25F * (float) i - 45.0F;
                // 0.017453292 converts degrees to radians, and the offset lies on a circle of
                // radius 0.5*scale.
                double x = (double) (-Mth.m_14031_(angle * 0.017453292F)) * 0.5D * (double) scale;
                double z = (double) Mth.m_14089_(angle * 0.017453292F) * 0.5D * (double) scale;
                Vec3 rel = new Vec3(x, 0.0D, z);
                Vec3 at = center.m_82549_(rel);
                // Velocity points outward from the centre at 5% of the offset.
                Vec3 speed = rel.m_82490_(0.05D);
                Particles.spawnParticle(entity.m_9236_(), Particles.Types.FLAME, at.f_82479_, at.f_82480_, at.f_82481_,
                        1, 0.0D, 0.0D, 0.0D, speed.f_82479_, speed.f_82480_, speed.f_82481_,
                        new int[]{color, (int) (scale * (entity.rand().m_188501_() * 3.0F + 1.0F))});
            }
        }
    }

    @Override
    public ResourceLocation m_5478_(EntityFlameSlice.EntitySweepParticle entity) {
        return TEXTURE;
    }
}
