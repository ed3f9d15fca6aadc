/*
 * Draws no geometry for the slice entity; each render call instead spawns three flame particles
 * along the weapon its user holds. The start and end points of that segment come from vectors
 * stored on the held stack, with built-in defaults. ChakraFlowRenderHelper moves them into world
 * space for the current partial tick.
 */
package net.quavivel.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.quavivel.Particles;
import net.quavivel.entity.EntityFlameSlice;

public class RenderFlameSlice extends EntityRenderer<EntityFlameSlice.EC> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("quavivel", "textures/particles.png");

    public RenderFlameSlice(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public boolean m_5523_(EntityFlameSlice.EC entity, Frustum camera, double camX, double camY, double camZ) {
        // Returns true for every entity and camera position, so the frustum arguments are never
        // consulted.
        return true;
    }

    @Override
    public void m_7392_(EntityFlameSlice.EC entity, float entityYaw, float partialTicks, PoseStack poseStack,
                        MultiBufferSource bufferSource, int packedLight) {
        LivingEntity user = entity.getUser();
        Minecraft mc = Minecraft.m_91087_();
        // Nothing spawns without a user or while the user isn't holding the weapon. Nothing spawns
        // either when the client option check holds and the user is the client-side entity in that
        // field.
        if (user == null || !entity.isUserHoldingWeapon()
                || (mc.f_91066_.m_92176_().m_90612_() && user == mc.f_91075_)) {
            return;
        }
        ItemStack stack = user.m_21205_();
        Vec3 start = ChakraFlowRenderHelper.transformWeaponPoint(
                ChakraFlowRenderHelper.readStackVector(stack, "CustomChakraFlowStartVec", new Vec3(0.0D, -0.725D, 0.1D)),
                user, partialTicks);
        Vec3 end = ChakraFlowRenderHelper.transformWeaponPoint(
                ChakraFlowRenderHelper.readStackVector(stack, "CustomChakraFlowEndVec", new Vec3(0.0D, -0.85D, 0.9D)),
                user, partialTicks);
        Vec3 vec = end.m_82546_(start);
        // Particle velocity is the start-to-end vector scaled by 0.04, so particles drift toward
        // the end point.
        Vec3 speed = vec.m_82490_(0.04D);
        for (int i = 0; i < 3; ++i) {
            // A random fraction r in [0,1) maps to 0.1 to 1.0 of the segment, which leaves the
            // first tenth near the start empty; for example, r=0.5 lands at 0.55.
            Vec3 at = start.m_82549_(vec.m_82490_(user.m_217043_().m_188500_() * 0.9D + 0.1D));
            Particles.spawnParticle(user.m_9236_(), Particles.Types.FLAME, at.f_82479_, at.f_82480_, at.f_82481_,
                    1, 0.025D, 0.025D, 0.025D, speed.f_82479_, speed.f_82480_, speed.f_82481_, new int[]{-12544});
        }
    }

    @Override
    public ResourceLocation m_5478_(EntityFlameSlice.EC entity) {
        return TEXTURE;
    }
}
