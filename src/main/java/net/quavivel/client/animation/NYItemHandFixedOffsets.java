/*
 * Applies one hard-coded right-hand item offset, used only for the greatsword idle animation while
 * the held stack's weapon profile is GREATSWORD. shouldAttach adds a combat-state check for
 * deciding whether to attach at all. apply re-checks the item and the animation on every call, so
 * switching weapons stops the offset at once.
 */
package net.quavivel.client.animation;

import dev.kosmx.playerAnim.api.TransformType;
import dev.kosmx.playerAnim.core.util.Vec3f;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.quavivel.combat.client.NYCombatClientState;
import net.quavivel.combat.weapon.WeaponProfileRegistry;

@OnlyIn(Dist.CLIENT)
public final class NYItemHandFixedOffsets {
    private static final float DEG_TO_RAD = 0.017453292F;

    private static final String GREATSWORD_IDLE = "combat/weapon/greatsword_idle";
    /**
     * Position is added as given. Rotation is in degrees and converted in apply; for example, 166
     * degrees adds about 2.897 radians.
     */
    private static final Vec3f GREATSWORD_IDLE_POSITION = vec(0.1F, 4.75F, 6.25F);
    private static final Vec3f GREATSWORD_IDLE_ROTATION_DEG = vec(166.0F, 46.0F, 291.0F);

    private NYItemHandFixedOffsets() {
    }

    public static boolean shouldAttach(AbstractClientPlayer player, String animationId) {
        if (player == null || animationId == null || animationId.isBlank()) {
            return false;
        }
        if (!NYCombatClientState.isEnabled(player)) {
            return false;
        }
        return matchesGreatswordIdle(player.m_21205_(), animationId);
    }

    /**
     * Does not check combat state, only the held stack, the animation id and the bone.
     */
    public static Vec3f apply(AbstractClientPlayer player, String animationId, String modelName, TransformType type, Vec3f base) {
        if (player == null || base == null || type == null || !isRightHandItemBone(modelName)) {
            return base;
        }

        if (!matchesGreatswordIdle(player.m_21205_(), animationId)) {
            return base;
        }

        if (type == TransformType.POSITION) {
            return new Vec3f(
                    base.getX() + GREATSWORD_IDLE_POSITION.getX(),
                    base.getY() + GREATSWORD_IDLE_POSITION.getY(),
                    base.getZ() + GREATSWORD_IDLE_POSITION.getZ());
        }
        if (type == TransformType.ROTATION) {
            return new Vec3f(
                    base.getX() + GREATSWORD_IDLE_ROTATION_DEG.getX() * DEG_TO_RAD,
                    base.getY() + GREATSWORD_IDLE_ROTATION_DEG.getY() * DEG_TO_RAD,
                    base.getZ() + GREATSWORD_IDLE_ROTATION_DEG.getZ() * DEG_TO_RAD);
        }
        return base;
    }

    /**
     * The cheap string comparison runs first, and null or empty stacks are rejected before the
     * weapon profile is looked up.
     */
    private static boolean matchesGreatswordIdle(ItemStack stack, String animationId) {
        return GREATSWORD_IDLE.equals(animationId)
                && stack != null
                && !stack.m_41619_()
                && WeaponProfileRegistry.profileFor(stack) == WeaponProfileRegistry.GREATSWORD;
    }

    private static boolean isRightHandItemBone(String modelName) {
        return "rightItem".equals(modelName) || "right_item".equals(modelName);
    }

    private static Vec3f vec(float x, float y, float z) {
        return new Vec3f(x, y, z);
    }
}
