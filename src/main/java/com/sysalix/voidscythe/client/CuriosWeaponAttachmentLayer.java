/*
 * Draws the items held in a fixed set of Curios slots onto a player model. Each frame, the render
 * override walks every slot profile, reads that slot's first stack through reflection, and places
 * the item relative to a body or leg part. The placement is a hard-coded base transform plus a
 * tweak that can be edited at runtime. One static DebugState holds those tweaks and is shared by
 * every layer instance. The public static debug methods edit it, report the result in chat, and
 * can export all tweaks as text.
 */
package com.sysalix.voidscythe.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Layer attached to a player renderer parent; the only per-instance state is the debug overlay
 * throttle, and all slot data and tweaks are static.
 */
public class CuriosWeaponAttachmentLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
    /**
     * Curios slot identifiers looked up by name; the wm_slot names must match the strings used in
     * selectDebugSlot and AttachmentSlot.
     */
    public static final String BACK_SLOT = "back_weapon";
    public static final String LEFT_HIP_SLOT = "left_hip_weapon";
    public static final String RIGHT_HIP_SLOT = "right_hip_weapon";
    public static final String WM_SLOT_1 = "wm_slot_1";
    public static final String WM_SLOT_2 = "wm_slot_2";
    public static final String WM_SLOT_3 = "wm_slot_3";
    public static final String WM_SLOT_4 = "wm_slot_4";
    public static final String WM_SLOT_5 = "wm_slot_5";
    public static final String WM_SLOT_6 = "wm_slot_6";
    public static final String WM_SLOT_7 = "wm_slot_7";
    public static final String WM_SLOT_8 = "wm_slot_8";
    public static final String WM_SLOT_9 = "wm_slot_9";

    /**
     * Read once when the class loads; Boolean.getBoolean is true only when the system property is
     * set to "true", ignoring case.
     */
    private static final boolean DEBUG_PROPERTY = Boolean.getBoolean("voidscythe.curiosSlots.debug");

    private static final DebugState DEBUG = new DebugState();

    /**
     * Iteration order is render order. Several Curios slots share one base transform and one
     * tweak: back_weapon and wm_slot_1 both use WM_1, the left hip uses WM_7 and the right hip
     * uses WM_8, so a debug edit moves both items of a pair.
     */
    private static final SlotProfile[] RENDERED_SLOTS = {
            new SlotProfile(BACK_SLOT, AttachmentSlot.WM_1),
            new SlotProfile(LEFT_HIP_SLOT, AttachmentSlot.WM_7),
            new SlotProfile(RIGHT_HIP_SLOT, AttachmentSlot.WM_8),
            new SlotProfile(WM_SLOT_1, AttachmentSlot.WM_1),
            new SlotProfile(WM_SLOT_2, AttachmentSlot.WM_2),
            new SlotProfile(WM_SLOT_3, AttachmentSlot.WM_3),
            new SlotProfile(WM_SLOT_4, AttachmentSlot.WM_4),
            new SlotProfile(WM_SLOT_5, AttachmentSlot.WM_5),
            new SlotProfile(WM_SLOT_6, AttachmentSlot.WM_6),
            new SlotProfile(WM_SLOT_7, AttachmentSlot.WM_7),
            new SlotProfile(WM_SLOT_8, AttachmentSlot.WM_8),
            new SlotProfile(WM_SLOT_9, AttachmentSlot.WM_9)
    };

    /**
     * Base placements. Each transform names the model part it follows, then gives a translation,
     * X/Y/Z angles and scale, and the display context passed to the item renderer.
     */
    private static final WeaponAttachmentTransform WM_1 = new WeaponAttachmentTransform(
            ParentPart.BODY,
            0.0, 0.0, -0.02,
            0.0F, 0.0F, 0.0F,
            1.00001F, 1.00001F, 1.00001F,
            ItemDisplayContext.THIRD_PERSON_RIGHT_HAND
    );

    private static final WeaponAttachmentTransform WM_2 = new WeaponAttachmentTransform(
            ParentPart.BODY,
            0.35, 0.35, 0.0,
            0.0F, 0.0F, 90F,
            1.00001F, 1.00001F, 1.00001F,
            ItemDisplayContext.THIRD_PERSON_RIGHT_HAND
    );

    private static final WeaponAttachmentTransform WM_3 = new WeaponAttachmentTransform(
            ParentPart.RIGHT_LEG,
            0.01, -0.2, 0.12,
            0.0F, -90.0F, 0.0F,
            1.00001F, 1.00001F, 1.00001F,
            ItemDisplayContext.THIRD_PERSON_RIGHT_HAND
    );

    private static final WeaponAttachmentTransform WM_4 = new WeaponAttachmentTransform(
            ParentPart.LEFT_LEG,
            0.32, -0.20, 0.12,
            0.0F, -90.0F, 0.0F,
            1.00001F, 1.00001F, 1.00001F,
            ItemDisplayContext.THIRD_PERSON_RIGHT_HAND
    );

    private static final WeaponAttachmentTransform WM_5 = new WeaponAttachmentTransform(
            ParentPart.RIGHT_LEG,
            0.01, -0.24, 0.00,
            0.0F, -90.0F, -30F,
            1.00001F, 1.00001F, 1.00001F,
            ItemDisplayContext.THIRD_PERSON_RIGHT_HAND
    );

    private static final WeaponAttachmentTransform WM_6 = new WeaponAttachmentTransform(
            ParentPart.LEFT_LEG,
            0.31, -0.24, 0.00,
            0.0F, -90.0F, -30F,
            1.00001F, 1.00001F, 1.00001F,
            ItemDisplayContext.THIRD_PERSON_RIGHT_HAND
    );

    private static final WeaponAttachmentTransform WM_7 = new WeaponAttachmentTransform(
            ParentPart.BODY,
            -0.13, 0.34, -0.01,
            0.0F, 0.0F, -35F,
            1.00001F, 1.00001F, 1.00001F,
            ItemDisplayContext.THIRD_PERSON_RIGHT_HAND
    );

    private static final WeaponAttachmentTransform WM_8 = new WeaponAttachmentTransform(
            ParentPart.BODY,
            0.25, 0.20, 0.12,
            0.0F, 0.0F, 45F,
            1.00001F, 1.00001F, 1.00001F,
            ItemDisplayContext.THIRD_PERSON_RIGHT_HAND
    );

    private static final WeaponAttachmentTransform WM_9 = new WeaponAttachmentTransform(
            ParentPart.RIGHT_LEG,
            0.01, -0.14, 0.20,
            0.0F, -90.0F, 20F,
            1.00001F, 1.00001F, 1.00001F,
            ItemDisplayContext.THIRD_PERSON_RIGHT_HAND
    );

    /**
     * Value read from the player's level before which no new debug message is shown; it is per
     * instance, unlike the static DEBUG state.
     */
    private long nextDebugOverlayTick;

    public CuriosWeaponAttachmentLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent) {
        super(parent);
    }

    /**
     * Per-player render entry point. It does nothing while player.m_5833_() is true or the Curios
     * mod is not loaded, so CuriosBridge is never touched without Curios.
     */
    @Override
    public void m_6494_(PoseStack poseStack, MultiBufferSource buffer, int packedLight, AbstractClientPlayer player, float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
        if(player.m_5833_() || !ModList.get().isLoaded("curios"))
            return;

        // Each profile is rendered on its own; an empty slot only skips itself.
        for (SlotProfile profile : RENDERED_SLOTS) {
            this.renderSlot(poseStack, buffer, packedLight, player, profile.curiosSlot(), profile.attachmentSlot());
        }
    }

    /**
     * The pose is first moved onto the parent part's frame, then onto the slot attachment, then
     * onto the item orientation. Reordering these steps changes which frame each offset is
     * measured in.
     */
    private void renderSlot(PoseStack poseStack, MultiBufferSource buffer, int packedLight, AbstractClientPlayer player, String curiosSlot, AttachmentSlot attachmentSlot) {
        // Returns an empty stack on any lookup failure, so the empty check below also covers a
        // missing Curios API.
        ItemStack stack = CuriosBridge.stack(player, curiosSlot);
        if (stack.m_41619_())
            return;

        ResolvedAttachment resolved = resolve(stack, attachmentSlot);

        // This call and the matching one after rendering bracket all pose changes for this slot,
        // so the next profile starts from the pose the layer received.
        poseStack.m_85836_();
        // Copies the chosen body or leg part's current pose into the stack, so the item follows
        // that part's animation.
        resolved.transform().parentPart().part(this.m_117386_()).m_104299_(poseStack);
        resolved.applyAttachment(poseStack);
        renderStack(player, stack, resolved, poseStack, buffer, packedLight);
        poseStack.m_85849_();

        // The overlay runs after drawing and only reports. It needs either the system property or
        // a prior debug command, since those commands are what set DEBUG.enabled.
        if (DEBUG_PROPERTY || DEBUG.enabled)
            showDebugProfile(player, curiosSlot, stack, resolved);
    }

    /**
     * Nested bracket: the fixed item orientation is applied on top of the attachment pose and then
     * discarded before renderSlot closes its own bracket.
     */
    private static void renderStack(AbstractClientPlayer player, ItemStack stack, ResolvedAttachment resolved, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        poseStack.m_85836_();
        resolved.applyItemOrientation(poseStack);
        Minecraft.m_91087_().m_91290_().m_234586_().m_269530_(
                player, stack, resolved.transform().displayContext(), false, poseStack, buffer, packedLight
        );
        poseStack.m_85849_();
    }

    /**
     * Shows "slot itemPath -> resolvedName" to the local player at most once every 30 ticks. For
     * example, if the level value is 100, the next message is allowed at 130; other players'
     * renders return at once.
     */
    private void showDebugProfile(AbstractClientPlayer player, String slot, ItemStack stack, ResolvedAttachment resolved) {
        if (Minecraft.m_91087_().f_91074_ != player)
            return;

        if (player.m_9236_().m_46467_() < nextDebugOverlayTick)
            return;

        nextDebugOverlayTick = player.m_9236_().m_46467_() + 30L;
        // A missing registry key is shown as "unknown" rather than failing.
        ResourceLocation key = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        Minecraft.m_91087_().f_91065_.m_93063_(
                Component.m_237113_(slot + " " + (key == null ? "unknown" : key.m_135815_()) + " -> " + resolved.debugName()),
                false
        );
    }

    /**
     * Picks the static base transform for the slot and pairs it with that slot's live tweak
     * object, not a copy, so later debug edits apply on the next frame. The item path feeds only
     * the debug name, for example "wm_slot_7/" followed by the item's registry path.
     */
    private static ResolvedAttachment resolve(ItemStack stack, AttachmentSlot slot) {
        String path = itemPath(stack);
        WeaponAttachmentTransform base = switch (slot) {

            case WM_1 ->
                    WM_1;

            case WM_2 ->
                    WM_2;

            case WM_3 ->
                    WM_3;

            case WM_4 ->
                    WM_4;

            case WM_5 ->
                    WM_5;

            case WM_6 ->
                    WM_6;

            case WM_7 ->
                    WM_7;

            case WM_8 ->
                    WM_8;

            case WM_9 ->
                    WM_9;

        };

        // itemPath gives an empty path when the item has no registry key, so the name then ends
        // with "/".
        return new ResolvedAttachment(slot.debugName() + "/" + path, base, DEBUG.tweaksFor(slot));
    }

    /**
     * Matches the name case-insensitively against numbers, wm_slot names and hip/back aliases. For
     * example, "LEFT_HIP" becomes "left_hip", which selects WM_7. Returns 1 on a match and 0
     * otherwise; the selection is left unchanged on failure.
     */
    public static int selectDebugSlot(String slotName) {
        AttachmentSlot slot = switch (slotName.toLowerCase(Locale.ROOT)) {

            case "1", "back_weapon", "wm_slot_1", "back" ->
                    AttachmentSlot.WM_1;

            case "2", "wm_slot_2" ->
                    AttachmentSlot.WM_2;

            case "3", "wm_slot_3" ->
                    AttachmentSlot.WM_3;

            case "4", "wm_slot_4" ->
                    AttachmentSlot.WM_4;

            case "5", "wm_slot_5" ->
                    AttachmentSlot.WM_5;

            case "6", "wm_slot_6" ->
                    AttachmentSlot.WM_6;

            case "7", "wm_slot_7", "left_hip_weapon", "left", "left_hip" ->
                    AttachmentSlot.WM_7;

            case "8", "wm_slot_8", "right_hip_weapon", "right", "right_hip" ->
                    AttachmentSlot.WM_8;

            case "9", "wm_slot_9" ->
                    AttachmentSlot.WM_9;

            default -> null;
        };

        if (slot == null) {
            message("Unknown slot: " + slotName);
            return 0;
        }

        // Selecting a slot also turns the debug overlay on; nothing in this class sets enabled
        // back to false.
        DEBUG.enabled = true;
        DEBUG.selected = slot;
        message("voidslotdebug slot = " + slot.debugName());
        return 1;
    }

    /**
     * Edits one axis of the selected slot's tweak. Only the first character of axisName is used,
     * so "Yaw" acts as 'y'. Returns 0 only for an unknown target; unknown axes are reported by the
     * setter.
     */
    public static int adjustDebug(String target, String axisName, double value) {
        DEBUG.enabled = true;
        MutableTweak tweak = DEBUG.tweaksFor(DEBUG.selected);
        char axis = axisName.toLowerCase(Locale.ROOT).charAt(0);
        switch (target.toLowerCase(Locale.ROOT)) {

            case "translate", "position" ->
                    tweak.setTranslate(axis, value);

            // Rotation tweaks are stored as float, so the double argument is narrowed here.
            case "rotate", "rotation" ->
                    tweak.setRotate(axis, (float) value);

            case "pivot" ->
                    tweak.setPivot(axis, value);

            default -> {
                message("Unknown voidslotdebug target: " + target);
                return 0;
            }
        }

        // The confirmation echoes the raw target word and the single axis character that was used.
        message(DEBUG.selected.debugName() + " " + target + " " + axis + " = " + value);
        return 1;
    }

    /**
     * The scale multiplies all three base scale factors of the selected slot. For example, 2.0
     * turns WM_1's 1.00001 into 2.00002; 0 collapses the item.
     */
    public static int setDebugScale(double scale) {
        DEBUG.enabled = true;
        DEBUG.tweaksFor(DEBUG.selected).scale = scale;
        message(DEBUG.selected.debugName() + " scale = " + scale);
        return 1;
    }

    /**
     * Passes the multi-line snapshot of every slot's tweaks to minecraft.f_91068_ and always
     * returns 1.
     */
    public static int saveDebug() {
        Minecraft minecraft = Minecraft.m_91087_();
        minecraft.f_91068_.m_90911_(DEBUG.snapshot());
        message("Copied voidslotdebug values to clipboard");
        return 1;
    }

    /**
     * Lowercased registry path of the item, without its namespace; empty when the registry has no
     * key for it.
     */
    private static String itemPath(ItemStack stack) {
        ResourceLocation key = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        return key == null ? "" : key.m_135815_().toLowerCase(Locale.ROOT);

    }

    /**
     * Chat feedback to the local player; it is dropped silently when there is no local player.
     */
    private static void message(String message) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ != null)
            minecraft.f_91074_.m_5661_(Component.m_237113_(message), false);
    }

    /**
     * Model parts an attachment can follow; part() returns the live part from the given model
     * rather than a cached one.
     */
    private enum ParentPart {
        BODY, RIGHT_LEG, LEFT_LEG;

        private ModelPart part(PlayerModel<AbstractClientPlayer> model) {
            return switch (this) {
                case BODY -> model.f_102810_;
                case RIGHT_LEG -> model.f_102813_;
                case LEFT_LEG -> model.f_102814_;
            };
        }

    }

    /**
     * Logical attachment positions. The ordinal indexes DebugState.tweaks, and the name labels
     * chat messages and snapshot lines.
     */
    private enum AttachmentSlot {

        WM_1("wm_slot_1"),

        WM_2("wm_slot_2"),

        WM_3("wm_slot_3"),

        WM_4("wm_slot_4"),

        WM_5("wm_slot_5"),

        WM_6("wm_slot_6"),

        WM_7("wm_slot_7"),

        WM_8("wm_slot_8"),

        WM_9("wm_slot_9");
        private final String debugName;

        AttachmentSlot(String debugName) {
            this.debugName = debugName;
        }

        private String debugName() {
            return debugName;
        }

    }

    /**
     * Immutable base placement: the translation is in doubles, the angles and scales are in
     * floats, and displayContext is handed unchanged to the item renderer.
     */
    private record WeaponAttachmentTransform(ParentPart parentPart, double translateX, double translateY,
                                             double translateZ, float rotationX, float rotationY, float rotationZ,
                                             float scaleX, float scaleY, float scaleZ, ItemDisplayContext displayContext) {

    }

    /**
     * A base transform paired with the live tweak for its slot, plus a label used only in debug
     * output.
     */
    private record ResolvedAttachment(String debugName, WeaponAttachmentTransform transform, MutableTweak tweak) {
        /**
         * The tweak translation and angles are added to the base values, while the tweak scale
         * multiplies them. For example, WM_7's X offset of -0.13 with tx 0.05 becomes -0.08.
         */
        private void applyAttachment(PoseStack poseStack) {
            poseStack.m_85837_(transform.translateX() + tweak.tx, transform.translateY() + tweak.ty, transform.translateZ() + tweak.tz);
            rotate(poseStack, transform.rotationX() + tweak.rx, transform.rotationY() + tweak.ry, transform.rotationZ() + tweak.rz);
            poseStack.m_85841_(
                    (float) (transform.scaleX() * tweak.scale),
                    (float) (transform.scaleY() * tweak.scale),
                    (float) (transform.scaleZ() * tweak.scale)
            );
        }

        /**
         * Fixed orientation applied after the attachment. The pivot tweak shifts only the first
         * translation, for example pivotY 0.1 makes 0.30 into 0.40. The flips, the 0.8 scale with
         * negated Y and Z, the second offset and the two final turns are not tweakable.
         */
        private void applyItemOrientation(PoseStack poseStack) {
            poseStack.m_85837_(-0.05 + tweak.pivotX, 0.30 + tweak.pivotY, 0.16 + tweak.pivotZ);
            rotate(poseStack, 0.0F, 180.0F, 180.0F);
            poseStack.m_85841_(0.8F, -0.8F, -0.8F);
            poseStack.m_85837_(-0.2, -0.1, 0.0);
            poseStack.m_252781_(Axis.f_252436_.m_252977_(90.0F));
            poseStack.m_252781_(Axis.f_252529_.m_252977_(55.0F));
        }

        /**
         * Applies X, then Y, then Z, each about its own Axis constant, skipping any angle that is
         * exactly zero; swapping the order would give a different final pose.
         */
        private static void rotate(PoseStack poseStack, float x, float y, float z) {
            if (x != 0.0F) {
                poseStack.m_252781_(Axis.f_252529_.m_252977_(x));
            }

            if (y != 0.0F) {
                poseStack.m_252781_(Axis.f_252436_.m_252977_(y));
            }

            if (z != 0.0F) {
                poseStack.m_252781_(Axis.f_252403_.m_252977_(z));
            }
        }

    }

    /**
     * Binds a Curios slot name to the attachment position whose transform and tweak it uses.
     */
    private record SlotProfile(String curiosSlot, AttachmentSlot attachmentSlot) {

    }

    /**
     * Process-wide debug editing state shared by all layer instances and the static command
     * methods.
     */
    private static final class DebugState {
        private boolean enabled;
        /**
         * Debug commands edit WM_1 until another slot is selected.
         */
        private AttachmentSlot selected = AttachmentSlot.WM_1;
        /**
         * One tweak per AttachmentSlot, sized from values() and indexed by ordinal, so it stays
         * aligned if constants are added.
         */
        private final MutableTweak[] tweaks = new MutableTweak[AttachmentSlot.values().length];

        private DebugState() {
            for (int i = 0; i < tweaks.length; i++) {
                tweaks[i] = new MutableTweak();
            }
        }

        private MutableTweak tweaksFor(AttachmentSlot slot) {
            return tweaks[slot.ordinal()];
        }

        /**
         * One line per slot, joined with the platform line separator, for example
         * "wm_slot_1=translate(0.0, 0.0, 0.0) rotate(0.0, 0.0, 0.0) pivot(0.0, 0.0, 0.0)
         * scale(1.0)" for an untouched slot.
         */
        private String snapshot() {
            StringBuilder builder = new StringBuilder();
            for (AttachmentSlot slot : AttachmentSlot.values()) {
                if (!builder.isEmpty()) {
                    builder.append(System.lineSeparator());
                }
                builder.append(slot.debugName()).append('=').append(tweaksFor(slot));
            }
            return builder.toString();
        }
    }

    /**
     * Runtime offsets for one slot. The defaults of zero offsets, zero angles and scale 1.0 leave
     * the base transform unchanged.
     */
    private static final class MutableTweak {
        private double tx, ty, tz;
        private float rx, ry, rz;
        private double pivotX, pivotY, pivotZ;
        private double scale = 1.0D;

        /**
         * Unknown axis characters only send a chat message; no field changes.
         */
        private void setTranslate(char axis, double value) {
            switch (axis) {

                case 'x' ->
                        tx = value;

                case 'y' ->
                        ty = value;

                case 'z' ->
                        tz = value;

                default ->
                        message("Unknown axis: " + axis);
            }
        }

        private void setRotate(char axis, float value) {
            switch (axis) {

                case 'x' ->
                        rx = value;

                case 'y' ->
                        ry = value;

                case 'z' ->
                        rz = value;

                default ->
                        message("Unknown axis: " + axis);
            }
        }

        private void setPivot(char axis, double value) {
            switch (axis) {

                case 'x' ->
                        pivotX = value;

                case 'y' ->
                        pivotY = value;

                case 'z' ->
                        pivotZ = value;

                default ->
                        message("Unknown axis: " + axis);
            }
        }

        @Override
        public String toString() {
            return "translate(" + tx + ", " + ty + ", " + tz + ") "
                    + "rotate(" + rx + ", " + ry + ", " + rz + ") "
                    + "pivot(" + pivotX + ", " + pivotY + ", " + pivotZ + ") "
                    + "scale(" + scale + ")";
        }
    }

    /**
     * Reaches the Curios API through reflection, so this class compiles and loads without a direct
     * dependency on it.
     */
    private static final class CuriosBridge {
        private static Method getCuriosInventory;
        private static Method getStacksHandler;
        private static Method getStacks;
        private static Method getRenders;
        private static Method getStackInSlot;
        /**
         * Set after the first failure and never cleared, so every later call returns an empty
         * stack without trying reflection again.
         */
        private static boolean unavailable;

        private static ItemStack stack(AbstractClientPlayer player, String slot) {
            if (unavailable)
                return ItemStack.f_41583_;

            try {
                // Steps: get the entity's curios handler, look up the named slot's stacks handler,
                // check its render flag, then read stack index 0 of its stacks. Any null or empty
                // step yields an empty stack.
                Object handler = curiosHandler(player);
                if (handler == null)
                    return ItemStack.f_41583_;

                Optional<?> slotHandler = slotHandler(handler, slot);
                if (slotHandler.isEmpty() || !renderEnabled(slotHandler.get()))
                    return ItemStack.f_41583_;

                Object stacks = getStacks.invoke(slotHandler.get());
                // Only the first stack in the slot is ever drawn; any further stacks in a
                // multi-stack slot are ignored.
                Object stack = getStackInSlot.invoke(stacks, 0);
                return stack instanceof ItemStack itemStack ? itemStack : ItemStack.f_41583_;
            } catch (ReflectiveOperationException | RuntimeException ignored) {
                unavailable = true;
                return ItemStack.f_41583_;
            }
        }

        /**
         * The Curios call returns a LazyOptional, and an unresolved one gives null, which the
         * caller treats as an empty stack.
         */
        private static Object curiosHandler(AbstractClientPlayer player) throws ReflectiveOperationException {
            init();
            @SuppressWarnings("unchecked")
            LazyOptional<Object> optional = (LazyOptional<Object>) getCuriosInventory.invoke(null, player);
            return optional.resolve().orElse(null);
        }

        private static Optional<?> slotHandler(Object handler, String slot) throws ReflectiveOperationException {
            return (Optional<?>) getStacksHandler.invoke(handler, slot);
        }

        /**
         * Treats the slot as rendered unless getRenders returns a non-empty list whose first
         * element is Boolean false. A non-list, an empty list or a non-Boolean first element all
         * count as enabled.
         */
        private static boolean renderEnabled(Object slotHandler) throws ReflectiveOperationException {
            Object renders = getRenders.invoke(slotHandler);
            if (!(renders instanceof List<?> list) || list.isEmpty())
                return true;

            Object first = list.get(0);
            return !(first instanceof Boolean enabled) || enabled;
        }

        /**
         * Looks up the reflected methods on first use; getCuriosInventory being non-null is the
         * only marker that initialization has already run.
         */
        private static void init() throws ReflectiveOperationException {
            if (getCuriosInventory != null)
                return;

            Class<?> curiosApi = Class.forName("top.theillusivec4.curios.api.CuriosApi");
            getCuriosInventory = curiosApi.getMethod("getCuriosInventory", LivingEntity.class);
            Class<?> curiosHandler = Class.forName("top.theillusivec4.curios.api.type.capability.ICuriosItemHandler");
            getStacksHandler = curiosHandler.getMethod("getStacksHandler", String.class);
            Class<?> stackHandler = Class.forName("top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler");
            getStacks = stackHandler.getMethod("getStacks");
            getRenders = stackHandler.getMethod("getRenders");
            Class<?> dynamicStackHandler = Class.forName("top.theillusivec4.curios.api.type.inventory.IDynamicStackHandler");
            getStackInSlot = dynamicStackHandler.getMethod("getStackInSlot", int.class);
        }
    }
}
