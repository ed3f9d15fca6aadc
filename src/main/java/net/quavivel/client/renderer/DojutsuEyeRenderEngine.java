/*
 * Draws the eye parts of a head item as flat quads: a base, an optional overlay and a glowing
 * iris. Positions are given in pixels and scaled by MODEL_SCALE, and UVs are taken from a 64×16
 * sheet. For ItemSharingan.Base items with animation enabled, the iris goes through a state kept
 * per entity and per eye. When the iris becomes visible again, it spins into place over 14 ticks.
 * When its texture changes, the old texture spins away and fades out while the new one spins in.
 * Callers report hidden eyes through markIrisHidden or syncIrisVisibility so that the next visible
 * frame plays the activation; a gap of more than 40 ticks, or a backward jump, skips the
 * animation.
 */
package net.quavivel.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.EnumMap;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.quavivel.item.DojutsuSlotInventory;
import net.quavivel.item.ItemDojutsu;
import net.quavivel.item.ItemKetsuryugan;
import net.quavivel.item.ItemSharingan;
import net.quavivel.item.ItemTenseigan;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

public final class DojutsuEyeRenderEngine {
    /**
     * Converts pixel units to model units (1/16).
     */
    public static final float MODEL_SCALE = 0.0625F;
    /**
     * Texture U and V values are given in pixels and divided by these sheet dimensions.
     */
    public static final float SHEET_WIDTH = 64.0F;
    public static final float SHEET_HEIGHT = 16.0F;
    public static final ResourceLocation SHARINGAN_EYE_BASE = new ResourceLocation("quavivel", "textures/sharinganhelmet.png");

    private static final float IRIS_TRANSITION_TICKS = 14.0F;
    private static final float TRANSITION_RESET_TICKS = 40.0F;
    /**
     * Two full turns, spread across one transition.
     */
    private static final double IRIS_TRANSITION_RADIANS = Math.PI * 4.0D;

    /**
     * Weak keys mean this state does not keep entities alive; each entity holds one state per eye.
     */
    private static final Map<LivingEntity, EnumMap<DojutsuSlotInventory.Eye, IrisState>> IRIS_STATES = new WeakHashMap<>();

    private DojutsuEyeRenderEngine() {
    }

    public static ResourceLocation resolveAtlasTexture(LivingEntity entity, ItemStack stack) {
        // Returns null for items that are not armor, for a null or blank path, and for a path that
        // the ResourceLocation constructor rejects.
        if (!(stack.m_41720_() instanceof ArmorItem armor)) {
            return null;
        }
        String texturePath = armor.getArmorTexture(stack, entity, EquipmentSlot.HEAD, null);
        if (texturePath == null || texturePath.isBlank()) {
            return null;
        }
        try {
            return new ResourceLocation(texturePath);
        } catch (RuntimeException ignored) {
            return null;
        }
    }

    public static ResourceLocation resolveBaseTexture(ItemStack stack, ResourceLocation atlasTexture) {
        return stack.m_41720_() instanceof ItemSharingan.Base ? SHARINGAN_EYE_BASE : atlasTexture;
    }

    public static void applyEyeCalibration(PoseStack poseStack, ItemStack stack) {
        ItemDojutsu.EyeCalibration calibration = ItemDojutsu.getEyeCalibration(stack);
        // Calibration offsets are in pixels, and the Y offset is measured from -4; only X and Y
        // get the calibration scale.
        poseStack.m_252880_(calibration.offsetX() * MODEL_SCALE, (-4.0F + calibration.offsetY()) * MODEL_SCALE, 0.0F);
        poseStack.m_85841_(calibration.scale(), calibration.scale(), 1.0F);
    }

    public static boolean shouldRenderOverlay(ItemStack stack) {
        // Sharingan and Tenseigan never draw the overlay, Ketsuryugan draws it only while
        // bleeding, and any other item always draws it.
        if (stack.m_41720_() instanceof ItemSharingan.Base || stack.m_41720_() instanceof ItemTenseigan.Base) {
            return false;
        }
        return !(stack.m_41720_() instanceof ItemKetsuryugan.Base) || ItemKetsuryugan.isEyesBleeding(stack);
    }

    public static void renderEyeBase(PoseStack poseStack, MultiBufferSource buffers, ItemStack stack, ResourceLocation atlasTexture, DojutsuSlotInventory.Eye eye, int packedLight, float z) {
        ResourceLocation baseTexture = resolveBaseTexture(stack, atlasTexture);
        VertexConsumer consumer = buffers.m_6299_(RenderType.m_110458_(baseTexture));
        // Base UVs use column 8..12 for the right eye and 12..16 for the left, with rows 8..16.
        renderEyeQuad(poseStack, consumer, eye, z, baseU1(eye), baseU2(eye), 8.0F, 16.0F, packedLight, 255);
    }

    public static void renderEyeOverlay(PoseStack poseStack, MultiBufferSource buffers, ItemStack stack, ResourceLocation atlasTexture, DojutsuSlotInventory.Eye eye, int packedLight, float z) {
        if (!shouldRenderOverlay(stack)) {
            return;
        }
        VertexConsumer consumer = buffers.m_6299_(RenderType.m_110473_(atlasTexture));
        renderEyeQuad(poseStack, consumer, eye, z, overlayU1(eye), overlayU2(eye), 8.0F, 16.0F, packedLight, 255);
    }

    public static void renderIris(PoseStack poseStack, MultiBufferSource buffers, LivingEntity stateOwner, ItemStack stack, ResourceLocation atlasTexture, DojutsuSlotInventory.Eye eye, int glowAlpha, float ageInTicks, float z, boolean animateTransitions) {
        // A zero or negative alpha draws nothing and does not update the iris state, so
        // lastSeenAge does not move.
        if (glowAlpha <= 0) {
            return;
        }
        // Non-Sharingan items, disabled animation and a missing owner all draw the plain iris and
        // never touch the state map.
        if (!(stack.m_41720_() instanceof ItemSharingan.Base) || !animateTransitions || stateOwner == null) {
            renderStaticIris(poseStack, buffers, atlasTexture, eye, glowAlpha, z);
            return;
        }

        IrisFrame frame = updateIrisState(stateOwner, eye, atlasTexture, ageInTicks);
        if (frame.activating()) {
            float eased = smoothstep(frame.progress());
            // Activation: eased goes from 0 to 1, so the angle runs from -4π to 0 and the iris
            // comes to rest upright. Example: progress 0.5 gives eased 0.5 and an angle of -2π.
            renderRotatedIris(poseStack, buffers, atlasTexture, eye, (eased - 1.0F) * IRIS_TRANSITION_RADIANS, glowAlpha, z);
        } else if (frame.previousTexture() != null && !(frame.progress() >= 1.0F)) {
            float eased = smoothstep(frame.progress());
            int previousAlpha = Math.round(glowAlpha * (1.0F - eased));
            int currentAlpha = Math.round(glowAlpha * eased);
            if (previousAlpha > 0) {
                renderRotatedIris(poseStack, buffers, frame.previousTexture(), eye, eased * IRIS_TRANSITION_RADIANS, previousAlpha, z);
            }
            if (currentAlpha > 0) {
                // The incoming layer is moved slightly in z so the two layers are not coplanar.
                renderRotatedIris(poseStack, buffers, atlasTexture, eye, (eased - 1.0F) * IRIS_TRANSITION_RADIANS, currentAlpha, z - 0.002F);
            }
        } else {
            renderStaticIris(poseStack, buffers, atlasTexture, eye, glowAlpha, z);
        }
    }

    public static void renderStaticIris(PoseStack poseStack, MultiBufferSource buffers, ResourceLocation atlasTexture, DojutsuSlotInventory.Eye eye, int alpha, float z) {
        EyeGlow.glowQuad(poseStack, buffers, atlasTexture,
                eyeX1(eye), eyeX2(eye), -4.0F, 4.0F, z,
                irisU1(eye), irisU2(eye), 0.0F, 8.0F, SHEET_WIDTH, SHEET_HEIGHT, alpha);
    }

    public static void renderRotatedIris(PoseStack poseStack, MultiBufferSource buffers, ResourceLocation atlasTexture, DojutsuSlotInventory.Eye eye, double angle, int alpha, float z) {
        // The glow render type is always drawn; a second pass with another render type is added
        // only when EyeGlow.boostAlpha returns a positive value.
        emitRotatedIris(poseStack, buffers.m_6299_(EyeGlow.glowType(atlasTexture)), eye, angle, alpha, z);

        int boost = EyeGlow.boostAlpha(alpha);
        if (boost > 0) {
            emitRotatedIris(poseStack, buffers.m_6299_(RenderType.m_110488_(atlasTexture)), eye, angle, boost, z);
        }
    }

    private static void emitRotatedIris(PoseStack poseStack, VertexConsumer consumer, DojutsuSlotInventory.Eye eye, double angle, int alpha, float z) {
        PoseStack.Pose pose = poseStack.m_85850_();
        Matrix4f matrix = pose.m_252922_();
        Matrix3f normal = pose.m_252943_();

        // The pivot X sits at the centre of each eye's 4-pixel span; the pivot Y is a fixed point
        // inside the -4..4 height.
        float pivotX = eye == DojutsuSlotInventory.Eye.RIGHT ? -2.0F : 2.0F;
        float pivotY = 1.28125F;
        float cos = (float) Math.cos(angle);
        float sin = (float) Math.sin(angle);

        // Uses the same corner order and UV layout as renderEyeQuad, with iris rows 0..8.
        rotatedVertex(consumer, matrix, normal, eyeX1(eye), 4.0F, z, irisU1(eye), 8.0F, pivotX, pivotY, cos, sin, alpha);
        rotatedVertex(consumer, matrix, normal, eyeX2(eye), 4.0F, z, irisU2(eye), 8.0F, pivotX, pivotY, cos, sin, alpha);
        rotatedVertex(consumer, matrix, normal, eyeX2(eye), -4.0F, z, irisU2(eye), 0.0F, pivotX, pivotY, cos, sin, alpha);
        rotatedVertex(consumer, matrix, normal, eyeX1(eye), -4.0F, z, irisU1(eye), 0.0F, pivotX, pivotY, cos, sin, alpha);
    }

    /**
     * Creates the state if it is missing. Clearing visible makes the next updateIrisState start an
     * activation, and setting lastSeenAge keeps the gap check measuring from this moment.
     */
    public static void markIrisHidden(LivingEntity entity, DojutsuSlotInventory.Eye eye, float ageInTicks) {
        if (entity == null || eye == null) {
            return;
        }
        EnumMap<DojutsuSlotInventory.Eye, IrisState> entityStates = IRIS_STATES.computeIfAbsent(
                entity, ignored -> new EnumMap<>(DojutsuSlotInventory.Eye.class));
        IrisState state = entityStates.computeIfAbsent(eye, ignored -> new IrisState(null, ageInTicks, false));
        state.visible = false;
        state.activating = false;
        state.previousTexture = null;
        state.lastSeenAge = ageInTicks;
    }

    public static void markIrisesHidden(LivingEntity entity, float ageInTicks) {
        markIrisHidden(entity, DojutsuSlotInventory.Eye.RIGHT, ageInTicks);
        markIrisHidden(entity, DojutsuSlotInventory.Eye.LEFT, ageInTicks);
    }

    public static void syncIrisVisibility(LivingEntity entity, ItemStack stack, DojutsuSlotInventory.Eye eye, float ageInTicks) {
        // Only a non-empty, non-blinded Sharingan counts as visible; a visible eye is left
        // unchanged here because drawing updates its state.
        boolean visibleSharingan = stack != null && !stack.m_41619_() && stack.m_41720_() instanceof ItemSharingan.Base && !ItemSharingan.isBlinded(stack);
        if (!visibleSharingan) {
            markIrisHidden(entity, eye, ageInTicks);
        }
    }

    private static IrisFrame updateIrisState(LivingEntity entity, DojutsuSlotInventory.Eye eye, ResourceLocation texture, float ageInTicks) {
        EnumMap<DojutsuSlotInventory.Eye, IrisState> entityStates = IRIS_STATES.computeIfAbsent(
                entity, ignored -> new EnumMap<>(DojutsuSlotInventory.Eye.class));
        // The first state for an eye is visible with this texture, so its first frame draws with
        // no animation.
        IrisState state = entityStates.computeIfAbsent(eye, ignored -> new IrisState(texture, ageInTicks));

        float elapsedSinceRender = ageInTicks - state.lastSeenAge;
        // Calls spaced within -1 to 40 ticks keep the transition tracking; anything outside that
        // range resets it.
        if (elapsedSinceRender < -1.0F || elapsedSinceRender > TRANSITION_RESET_TICKS) {
            // After a long gap or a clock jump, take the texture as already established
            // instead of playing the activation animation.
            state.currentTexture = texture;
            state.previousTexture = null;
            state.transitionStartAge = ageInTicks;
            state.activating = false;
            state.visible = true;
        } else if (!state.visible) {
            state.currentTexture = texture;
            state.previousTexture = null;
            state.transitionStartAge = ageInTicks;
            state.activating = true;
            state.visible = true;
        } else if (!texture.equals(state.currentTexture)) {
            state.previousTexture = state.currentTexture;
            state.currentTexture = texture;
            state.transitionStartAge = ageInTicks;
            state.activating = false;
        }
        state.lastSeenAge = ageInTicks;

        // Example: a transition that started at age 100 and is rendered at age 107 gives 7 / 14 =
        // 0.5.
        float progress = state.previousTexture != null || state.activating
                ? clamp01((ageInTicks - state.transitionStartAge) / IRIS_TRANSITION_TICKS)
                : 1.0F;
        // When progress reaches 1, the transition data is cleared, so this frame and later ones
        // take the static path.
        ResourceLocation previous = progress >= 1.0F ? null : state.previousTexture;
        if (progress >= 1.0F) {
            state.previousTexture = null;
            state.activating = false;
        }
        return new IrisFrame(previous, progress, state.activating);
    }

    private static void renderEyeQuad(PoseStack poseStack, VertexConsumer consumer, DojutsuSlotInventory.Eye eye, float z, float u1, float u2, float v1, float v2, int light, int alpha) {
        PoseStack.Pose pose = poseStack.m_85850_();
        Matrix4f matrix = pose.m_252922_();
        Matrix3f normal = pose.m_252943_();
        vertex(consumer, matrix, normal, eyeX1(eye), 4.0F, z, u1, v2, light, alpha);
        vertex(consumer, matrix, normal, eyeX2(eye), 4.0F, z, u2, v2, light, alpha);
        vertex(consumer, matrix, normal, eyeX2(eye), -4.0F, z, u2, v1, light, alpha);
        vertex(consumer, matrix, normal, eyeX1(eye), -4.0F, z, u1, v1, light, alpha);
    }

    private static void rotatedVertex(VertexConsumer consumer, Matrix4f matrix, Matrix3f normal, float x, float y, float z, float u, float v, float pivotX, float pivotY, float cos, float sin, int alpha) {
        float offsetX = x - pivotX;
        float offsetY = y - pivotY;
        // A 2D rotation around the pivot. Example: at angle π/2, an offset of (2, 0) becomes (0,
        // 2).
        float rotatedX = pivotX + offsetX * cos - offsetY * sin;
        float rotatedY = pivotY + offsetX * sin + offsetY * cos;
        // Uses a constant packed light instead of the caller's light, so the spinning iris ignores
        // scene lighting.
        vertex(consumer, matrix, normal, rotatedX, rotatedY, z, u, v, 0x00F000F0, alpha);
    }

    private static void vertex(VertexConsumer consumer, Matrix4f matrix, Matrix3f normal, float x, float y, float z, float u, float v, int light, int alpha) {
        // Positions are scaled to model units, alpha is clamped to 0..255, UVs are divided by the
        // sheet size, and the normal is fixed at (0, 0, -1).
        consumer.m_252986_(matrix, x * MODEL_SCALE, y * MODEL_SCALE, z * MODEL_SCALE)
                .m_6122_(255, 255, 255, Math.max(0, Math.min(255, alpha)))
                .m_7421_(u / SHEET_WIDTH, v / SHEET_HEIGHT)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(light)
                .m_252939_(normal, 0.0F, 0.0F, -1.0F)
                .m_5752_();
    }

    /**
     * The right eye spans x from -4 to 0, and the left eye spans x from 0 to 4.
     */
    private static float eyeX1(DojutsuSlotInventory.Eye eye) {
        return eye == DojutsuSlotInventory.Eye.RIGHT ? -4.0F : 0.0F;
    }

    private static float eyeX2(DojutsuSlotInventory.Eye eye) {
        return eye == DojutsuSlotInventory.Eye.RIGHT ? 0.0F : 4.0F;
    }

    private static float baseU1(DojutsuSlotInventory.Eye eye) {
        return eye == DojutsuSlotInventory.Eye.RIGHT ? 8.0F : 12.0F;
    }

    private static float baseU2(DojutsuSlotInventory.Eye eye) {
        return eye == DojutsuSlotInventory.Eye.RIGHT ? 12.0F : 16.0F;
    }

    /**
     * Overlay UVs use columns 40..44 for the right eye and 44..48 for the left.
     */
    private static float overlayU1(DojutsuSlotInventory.Eye eye) {
        return eye == DojutsuSlotInventory.Eye.RIGHT ? 40.0F : 44.0F;
    }

    private static float overlayU2(DojutsuSlotInventory.Eye eye) {
        return eye == DojutsuSlotInventory.Eye.RIGHT ? 44.0F : 48.0F;
    }

    /**
     * Iris UVs use columns 24..28 for the right eye and 28..32 for the left.
     */
    private static float irisU1(DojutsuSlotInventory.Eye eye) {
        return eye == DojutsuSlotInventory.Eye.RIGHT ? 24.0F : 28.0F;
    }

    private static float irisU2(DojutsuSlotInventory.Eye eye) {
        return eye == DojutsuSlotInventory.Eye.RIGHT ? 28.0F : 32.0F;
    }

    private static float smoothstep(float value) {
        float clamped = clamp01(value);
        // Computes 3t² - 2t³ on a clamped t. Example: 0.25 gives 0.0625 × 2.5 = 0.15625.
        return clamped * clamped * (3.0F - 2.0F * clamped);
    }

    private static float clamp01(float value) {
        return Math.max(0.0F, Math.min(1.0F, value));
    }

    /**
     * previousTexture is non-null only while a cross-fade is still running.
     */
    private record IrisFrame(ResourceLocation previousTexture, float progress, boolean activating) {
    }

    private static final class IrisState {
        private ResourceLocation currentTexture;
        private ResourceLocation previousTexture;
        private float transitionStartAge;
        private float lastSeenAge;
        private boolean visible;
        private boolean activating;

        /**
         * States created while drawing start out visible.
         */
        private IrisState(ResourceLocation currentTexture, float ageInTicks) {
            this(currentTexture, ageInTicks, true);
        }

        private IrisState(ResourceLocation currentTexture, float ageInTicks, boolean visible) {
            this.currentTexture = currentTexture;
            this.transitionStartAge = ageInTicks;
            this.lastSeenAge = ageInTicks;
            this.visible = visible;
        }
    }
}
