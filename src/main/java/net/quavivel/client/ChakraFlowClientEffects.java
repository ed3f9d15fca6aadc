/*
 * Spawns a burst of smoke particles along a wind chakra flow entity's weapon, from a start point
 * toward an end point. Each point is read from the held stack's tag, or taken from a default, and
 * then moved from weapon-local coordinates into world space using the user's body rotation.
 */
package net.quavivel.client;

import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.quavivel.Particles;
import net.quavivel.entity.EntityFutonChakraFlow;

@OnlyIn(Dist.CLIENT)
public final class ChakraFlowClientEffects {

    private ChakraFlowClientEffects() {
    }

    public static void spawnFuton(EntityFutonChakraFlow entity) {
        LivingEntity user = entity.getUser();
        Minecraft mc = Minecraft.m_91087_();
        // Nothing is spawned without a user, or while the user is not holding the weapon.
        if (user == null || !entity.isUserHoldingWeapon()) {
            return;
        }
        // Skipped when the option check holds and the user is mc.f_91075_.
        if (mc.f_91066_.m_92176_().m_90612_() && user == mc.f_91075_) {
            return;
        }

        ItemStack stack = user.m_21205_();
        Vec3 vecStart = transformWeaponPoint(
                readStackVector(stack, "CustomChakraFlowStartVec", new Vec3(0.0, -0.725, 0.1)),
                user
        );
        Vec3 vecEnd = transformWeaponPoint(
                readStackVector(stack, "CustomChakraFlowEndVec", new Vec3(0.0, -0.85, 0.9)),
                user
        );
        // The particles move at 0.6 of the start-to-end vector. With the defaults at a body
        // rotation of 0, start is pos + (-0.3125, 0.775, 0.05) and end is pos + (-0.3125, 0.65,
        // 0.85), giving a velocity of (0, -0.075, 0.48).
        Vec3 velocity = vecEnd.m_82546_(vecStart).m_82490_(0.6D);

        Particles.spawnParticle(
                user.m_9236_(),
                Particles.Types.SMOKE,
                vecStart.f_82479_,
                vecStart.f_82480_,
                vecStart.f_82481_,
                10,
                0.05D,
                0.05D,
                0.05D,
                velocity.f_82479_,
                velocity.f_82480_,
                velocity.f_82481_,
                new int[]{141218303, 10, 5, 240}
        );
    }

    /**
     * Returns the fallback unless the stack has a tag containing a compound under key. Missing x,
     * y or z entries inside that compound read as whatever m_128459_ returns.
     */
    private static Vec3 readStackVector(ItemStack stack, String key, Vec3 fallback) {
        // 10 is the compound tag type id
        if (stack.m_41782_() && stack.m_41783_().m_128425_(key, 10)) {
            CompoundTag tag = stack.m_41783_().m_128469_(key);
            return new Vec3(tag.m_128459_("x"), tag.m_128459_("y"), tag.m_128459_("z"));
        }
        return fallback;
    }

    private static Vec3 transformWeaponPoint(Vec3 local, LivingEntity user) {
        // Converts the body rotation from degrees to radians, then builds horizontal side and
        // forward axes from it.
        float bodyRadians = user.f_20883_ * ((float) Math.PI / 180F);
        Vec3 sideAxis = new Vec3(Mth.m_14089_(bodyRadians), 0.0D, Mth.m_14031_(bodyRadians));
        Vec3 forwardAxis = new Vec3(-Mth.m_14031_(bodyRadians), 0.0D, Mth.m_14089_(bodyRadians));
        // Despite its name, this value is a downward shift of 0.3 applied when m_6047_ is true.
        double eyeHeight = user.m_6047_() ? 0.3D : 0.0D;
        // The local x is shifted by -0.3125 along the side axis, y is raised by 1.5, and z is
        // shifted by -0.05 along the forward axis.
        return user.m_20182_()
                .m_82549_(sideAxis.m_82490_(local.f_82479_ - 0.3125D))
                .m_82520_(0.0D, local.f_82480_ + 1.5D - eyeHeight, 0.0D)
                .m_82549_(forwardAxis.m_82490_(local.f_82481_ - 0.05D));
    }
}
