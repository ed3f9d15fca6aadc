/*
 * Holds one global, client-only set of position and rotation offsets that can be tuned live and
 * added to the right-hand item bone. captureCurrentAndEnable records a target (entity id, held
 * item and current animation) and switches calibration on. shouldAttach decides whether a modifier
 * should be added for an animation, and NYItemHandCalibrationModifier then calls appliesTo and
 * apply on every transform. The setters change static state that is read on the next transform,
 * and the export methods format the current values as text.
 */
package net.quavivel.client.animation;

import dev.kosmx.playerAnim.api.TransformType;
import dev.kosmx.playerAnim.core.util.Vec3f;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.quavivel.client.NarutoPlayerAnimatorClient;
import net.quavivel.combat.client.NYCombatClientState;

@OnlyIn(Dist.CLIENT)
public final class NYItemHandCalibration {
    /**
     * Factor of π/180, used only in apply, because rotations are kept in degrees; for example, 90
     * degrees adds about 1.5708.
     */
    private static final float DEG_TO_RAD = 0.017453292F;

    private static boolean enabled;
    /**
     * -1 means nothing has been captured, and shouldAttach then skips its entity check. appliesTo
     * matches only an entity id equal to this value.
     */
    private static int targetEntityId = -1;
    /**
     * Null means the capture saw an empty hand, and matchesTargetItem then accepts only an empty
     * hand.
     */
    private static ResourceLocation targetItem;
    /**
     * An empty string means no particular animation, so any id starting with "combat/" matches.
     */
    private static String targetAnimation = "";

    /**
     * Offsets are added to the animated value. The position fields are used as given, and the
     * rot*Deg fields are in degrees.
     */
    private static float posX;
    private static float posY;
    private static float posZ;
    private static float rotXDeg;
    private static float rotYDeg;
    private static float rotZDeg;

    private NYItemHandCalibration() {
    }

    /**
     * Does nothing without a player. Offsets are not reset here, so values from an earlier session
     * carry over until resetValues is called.
     */
    public static void captureCurrentAndEnable() {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ == null) {
            return;
        }

        AbstractClientPlayer player = minecraft.f_91074_;
        targetEntityId = player.m_19879_();
        targetItem = itemId(player.m_21205_());
        targetAnimation = NarutoPlayerAnimatorClient.getCurrentAnimation(player);
        // Null, blank and "none" are all stored as "", which turns the animation filter off.
        if (targetAnimation == null || targetAnimation.isBlank() || "none".equals(targetAnimation)) {
            targetAnimation = "";
        }
        enabled = true;
        // Runs after enabled is set, so the refresh already sees calibration switched on.
        NarutoPlayerAnimatorClient.forceRefresh(player);
    }

    /**
     * Clears only the flag; the targets and offsets stay in place for export or a later capture.
     */
    public static void disable() {
        enabled = false;
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ != null) {
            NarutoPlayerAnimatorClient.forceRefresh(minecraft.f_91074_);
        }
    }

    public static void resetValues() {
        posX = 0.0F;
        posY = 0.0F;
        posZ = 0.0F;
        rotXDeg = 0.0F;
        rotYDeg = 0.0F;
        rotZDeg = 0.0F;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static String targetAnimation() {
        // Gives a readable label when no animation filter is set.
        return targetAnimation == null || targetAnimation.isBlank() ? "<current combat animation>" : targetAnimation;
    }

    public static String targetItemName() {
        return targetItem == null ? "<empty>" : targetItem.toString();
    }

    public static float posX() {
        return posX;
    }

    public static float posY() {
        return posY;
    }

    public static float posZ() {
        return posZ;
    }

    public static float rotXDeg() {
        return rotXDeg;
    }

    public static float rotYDeg() {
        return rotYDeg;
    }

    public static float rotZDeg() {
        return rotZDeg;
    }

    public static void setPosX(float value) {
        posX = value;
    }

    public static void setPosY(float value) {
        posY = value;
    }

    public static void setPosZ(float value) {
        posZ = value;
    }

    public static void setRotXDeg(float value) {
        rotXDeg = value;
    }

    public static void setRotYDeg(float value) {
        rotYDeg = value;
    }

    public static void setRotZDeg(float value) {
        rotZDeg = value;
    }

    /**
     * Checks are ordered from cheapest to costliest, and the first failure returns false. For
     * example, with target "" and an empty captured hand, a "combat/x" animation passes only while
     * the player's hand is still empty.
     */
    public static boolean shouldAttach(AbstractClientPlayer player, String animationId) {
        if (!enabled || player == null || animationId == null || animationId.isBlank()) {
            return false;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        // Limits calibration to the client's own player entity.
        if (minecraft.f_91074_ == null || player.m_19879_() != minecraft.f_91074_.m_19879_()) {
            return false;
        }

        if (targetEntityId != -1 && player.m_19879_() != targetEntityId) {
            return false;
        }

        // Requires combat state to be on and a "combat/" animation, even when a specific target
        // animation was captured.
        if (!NYCombatClientState.isEnabled(player) || !animationId.startsWith("combat/")) {
            return false;
        }

        if (targetAnimation != null && !targetAnimation.isBlank() && !targetAnimation.equals(animationId)) {
            return false;
        }

        return matchesTargetItem(player.m_21205_());
    }

    /**
     * Called per transform by the modifier. Unlike shouldAttach, it does not check the item or the
     * combat state, so an attached modifier keeps applying until the flag, the id or the animation
     * stops matching.
     */
    public static boolean appliesTo(int entityId, String animationId) {
        if (!enabled || targetEntityId != entityId) {
            return false;
        }
        if (targetAnimation != null && !targetAnimation.isBlank()) {
            return targetAnimation.equals(animationId);
        }
        return animationId != null && animationId.startsWith("combat/");
    }

    /**
     * Only the POSITION and ROTATION transform types of the right-hand item bone change; all
     * others pass through. For example, rotYDeg 45 adds about 0.785 radians to Y.
     */
    public static Vec3f apply(String modelName, TransformType type, Vec3f base) {
        if (!isRightHandItemBone(modelName) || type == null || base == null) {
            return base;
        }

        if (type == TransformType.POSITION) {
            return new Vec3f(
                    base.getX() + posX,
                    base.getY() + posY,
                    base.getZ() + posZ);
        }
        if (type == TransformType.ROTATION) {
            return new Vec3f(
                    base.getX() + rotXDeg * DEG_TO_RAD,
                    base.getY() + rotYDeg * DEG_TO_RAD,
                    base.getZ() + rotZDeg * DEG_TO_RAD);
        }
        return base;
    }

    public static String exportSnippet() {
        // Locale.ROOT keeps '.' as the decimal separator in every locale; for example, posY 1.5
        // prints as 1.5000.
        return String.format(
                Locale.ROOT,
                "item=%s animation=%s pos=[%.4f, %.4f, %.4f] rotDeg=[%.2f, %.2f, %.2f]",
                targetItemName(),
                targetAnimation(),
                posX,
                posY,
                posZ,
                rotXDeg,
                rotYDeg,
                rotZDeg);
    }

    public static String exportJavaSnippet() {
        // Produces three lines, with F suffixes so the numbers read as Java float literals.
        return String.format(
                Locale.ROOT,
                "// %s | %s\nposition: [%.4fF, %.4fF, %.4fF]\nrotationDeg: [%.2fF, %.2fF, %.2fF]",
                targetItemName(),
                targetAnimation(),
                posX,
                posY,
                posZ,
                rotXDeg,
                rotYDeg,
                rotZDeg);
    }

    /**
     * With no target item, only an empty hand matches; otherwise the stack's registry id must
     * equal the target.
     */
    private static boolean matchesTargetItem(ItemStack stack) {
        if (targetItem == null) {
            return stack == null || stack.m_41619_();
        }
        return stack != null && !stack.m_41619_() && targetItem.equals(itemId(stack));
    }

    private static ResourceLocation itemId(ItemStack stack) {
        if (stack == null || stack.m_41619_()) {
            return null;
        }
        // Looks up the item's key in BuiltInRegistries; empty stacks return null above, before
        // this lookup.
        return BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_());
    }

    /**
     * Accepts both spellings of the right-hand item bone name.
     */
    private static boolean isRightHandItemBone(String modelName) {
        return "rightItem".equals(modelName) || "right_item".equals(modelName);
    }
}
