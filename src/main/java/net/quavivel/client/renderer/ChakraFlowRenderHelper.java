/*
 * Static helpers for placing points relative to a living entity's right arm in world space, plus a
 * reader for x, y, z vectors stored in an item's tag. transformWeaponPoint rotates a local point
 * by the negated arm angles, shifts it to a fixed shoulder offset, turns it by interpolated body
 * yaw and adds the interpolated position. The overload without angles reads them from the entity's
 * current renderer model.
 */
package net.quavivel.client.renderer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

final class ChakraFlowRenderHelper {
    private ChakraFlowRenderHelper() {}

    static Vec3 readStackVector(ItemStack stack, String key, Vec3 fallback) {
        // A stack without a tag, or whose tag lacks the key as a compound, returns the fallback
        // unchanged.
        if (stack.m_41782_() && stack.m_41783_().m_128425_(key, 10)) {
            CompoundTag tag = stack.m_41783_().m_128469_(key);
            return new Vec3(tag.m_128459_("x"), tag.m_128459_("y"), tag.m_128459_("z"));
        }
        return fallback;
    }

    static Vec3 rightArmAngles(LivingEntity user) {
        // The angles come from whatever pose the shared model was last set to; a renderer that is
        // not a living one with a humanoid model gives a zero vector.
        EntityRenderer<?> renderer = Minecraft.m_91087_().m_91290_().m_114382_(user);
        if (renderer instanceof LivingEntityRenderer<?, ?> livingRenderer
                && livingRenderer.m_7200_() instanceof HumanoidModel<?> humanoidModel) {
            return new Vec3(
                    humanoidModel.f_102811_.f_104203_,
                    humanoidModel.f_102811_.f_104204_,
                    humanoidModel.f_102811_.f_104205_);
        }
        return Vec3.f_82478_;
    }

    static Vec3 transformWeaponPoint(Vec3 local, LivingEntity user, float partialTicks) {
        return transformWeaponPoint(local, rightArmAngles(user), user, partialTicks);
    }

    static Vec3 transformWeaponPoint(Vec3 local, Vec3 armAngles, LivingEntity user, float partialTicks) {
        double x = Mth.m_14139_(partialTicks, user.f_19790_, user.m_20185_());
        double y = Mth.m_14139_(partialTicks, user.f_19791_, user.m_20186_());
        double z = Mth.m_14139_(partialTicks, user.f_19792_, user.m_20189_());
        // Body yaw is interpolated in degrees, then converted to radians for the rotation calls
        // below.
        float bodyYaw = Mth.m_14189_(partialTicks, user.f_20884_, user.f_20883_) * ((float) Math.PI / 180F);
        // Crouching lowers the shoulder offset from 1.5 to 1.2 blocks.
        double crouch = user.m_6047_() ? 0.3D : 0.0D;
        // Arm angles are undone in reverse order, z then y then x, before the shoulder offset is
        // added; swapping steps would swing the point around a different pivot.
        return local
                .m_82535_((float) -armAngles.f_82481_)
                .m_82524_((float) -armAngles.f_82480_)
                .m_82496_((float) -armAngles.f_82479_)
                .m_82520_(-0.3125D, 1.5D - crouch, -0.05D)
                .m_82524_(-bodyYaw)
                .m_82520_(x, y, z);
    }
}
