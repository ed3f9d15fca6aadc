/*
 * Lets the player line up a dojutsu eye overlay on their own skin face and send the result to the
 * server. Layout sizes and places an enlarged 8x8 face area, loads the stored offset and scale
 * from the item in the chosen dojutsu slot, and adds center, save and done buttons. Mouse clicks,
 * drags, scrolling and keys all edit the same offsetX, offsetY and scale fields, and each render
 * pass reads them back to place the overlay. Saving sends those values with the slot number, and
 * each tick closes the screen once that slot stops holding a dojutsu item.
 */
package net.quavivel.client.gui;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.quavivel.client.renderer.DojutsuEyeRenderEngine;
import net.quavivel.item.DojutsuSlotInventory;
import net.quavivel.item.ItemDojutsu;
import net.quavivel.network.DojutsuEyeCalibrationMessage;
import net.quavivel.network.QuavivelNetwork;

/**
 * Calibration screen for dojutsu eyes.
 *
 * <p>It shows the player's Minecraft skin face in a small 8x8 head area, then draws
 * the dojutsu eye texture over it so offset and scale can be adjusted.</p>
 */
public class DojutsuEyeCalibrationScreen extends Screen {
    /**
     * Side, in skin pixels, of the face region sampled from each texture and of the grid drawn
     * over it.
     */
    private static final int FACE_LOGICAL_SIZE = 8;
    private static final int SKIN_TEXTURE_SIZE = 64;
    private static final int DOJUTSU_TEXTURE_WIDTH = 64;
    private static final int DOJUTSU_TEXTURE_HEIGHT = 16;
    /**
     * Offsets are in skin pixels, so ±4 moves the overlay center at most half the face width away
     * from the face center.
     */
    private static final float MIN_OFFSET = -4.0F;
    private static final float MAX_OFFSET = 4.0F;
    /**
     * Scale multiplies faceSize to get the overlay side, so the overlay ranges from about half to
     * almost twice the face.
     */
    private static final float MIN_SCALE = 0.55F;
    private static final float MAX_SCALE = 1.85F;
    /**
     * Used when the target item gives no texture path or the slot holds no dojutsu item.
     */
    private static final ResourceLocation FALLBACK_TEXTURE = new ResourceLocation("quavivel", "textures/sharinganhelmet.png");

    private final int dojutsuSlot;
    /**
     * Only chooses which side label the help text shows; the saved message carries the slot,
     * offsets and scale but not this value.
     */
    private final DojutsuSlotInventory.Eye eye;

    /**
     * Screen position and side length of the enlarged face, set during layout and used by drawing,
     * hit tests and the pixel-size conversion.
     */
    private int faceX;
    private int faceY;
    private int faceSize;
    private float offsetX;
    private float offsetY;
    private float scale;
    /**
     * Set by a left press inside the face and cleared on left release; while it is set, lastMouseX
     * and lastMouseY hold the previous pointer position so each drag event adds only the movement
     * since the last one.
     */
    private boolean dragging;
    private double lastMouseX;
    private double lastMouseY;
    /**
     * Countdown that keeps the saved notice visible; saving sets it to 40 and each tick lowers it
     * by one.
     */
    private int savedTicks;

    public static void open(int dojutsuSlot, DojutsuSlotInventory.Eye eye) {
        // An invalid slot opens nothing, so the screen is only built for slots
        // DojutsuSlotInventory accepts.
        if (!DojutsuSlotInventory.isSlot(dojutsuSlot)) return;
        Minecraft.m_91087_().m_91152_(new DojutsuEyeCalibrationScreen(dojutsuSlot, eye));
    }

    private DojutsuEyeCalibrationScreen(int dojutsuSlot, DojutsuSlotInventory.Eye eye) {
        super(Component.m_237115_("gui.quavivel.dojutsu_eye_calibration.title"));
        this.dojutsuSlot = dojutsuSlot;
        // A null eye falls back to RIGHT so targetName always has a side to show.
        this.eye = eye == null ? DojutsuSlotInventory.Eye.RIGHT : eye;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // Face side is the smaller screen dimension minus 88, held between 128 and 192: a 300-high
        // window gives 212, capped to 192; a 200-high one gives 112, raised to 128.
        this.faceSize = Math.min(192, Math.max(128, Math.min(this.f_96543_, this.f_96544_) - 88));
        // Shifting 70 left of center leaves room for the control column on the right; the minimums
        // below keep the face clear of the left edge and the title.
        this.faceX = this.f_96543_ / 2 - this.faceSize / 2 - 70;
        this.faceY = this.f_96544_ / 2 - this.faceSize / 2;
        if (this.faceX < 18) this.faceX = 18;
        if (this.faceY < 38) this.faceY = 38;

        // Runs on every layout, including resizes, so the values are reloaded from the item and
        // any unsaved edits are replaced.
        this.loadValuesFromTargetStack();

        // Same panel origin as renderHelp: the buttons at +104, +128 and +152 sit under the help
        // lines, and the saved notice at +182 sits below them.
        int panelX = this.faceX + this.faceSize + 28;
        int panelY = this.faceY + 18;
        int buttonWidth = 106;

        // Resets only the local preview to centered and unscaled; nothing is sent until save.
        this.m_142416_(Button.m_253074_(Component.m_237115_("gui.quavivel.dojutsu_eye_calibration.center"), button -> {
            this.offsetX = 0.0F;
            this.offsetY = 0.0F;
            this.scale = 1.0F;
        }).m_252987_(panelX, panelY + 104, buttonWidth, 20).m_253136_());

        this.m_142416_(Button.m_253074_(Component.m_237115_("gui.quavivel.dojutsu_eye_calibration.save"), button -> this.saveValues())
                .m_252987_(panelX, panelY + 128, buttonWidth, 20).m_253136_());

        this.m_142416_(Button.m_253074_(Component.m_237115_("gui.quavivel.dojutsu_eye_calibration.done"), button -> this.m_7379_())
                .m_252987_(panelX, panelY + 152, buttonWidth, 20).m_253136_());
    }

    @Override
    public void m_86600_() {
        super.m_86600_();
        if (this.savedTicks > 0) this.savedTicks--;
        // Closes when the slot becomes empty or holds any item that is not an ItemDojutsu.Base,
        // including when getTargetStack returns the empty stack.
        if (!this.isTargetSlotStillDojutsu()) {
            this.m_7379_();
        }
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Order sets the stacking: background, panel, skin, overlay, then the grid so its lines
        // sit above the overlay, then the text, with widgets drawn last on top.
        this.m_280273_(guiGraphics);
        this.renderMainPanel(guiGraphics);
        this.renderSkinFace(guiGraphics);
        this.renderDojutsuPreview(guiGraphics);
        this.renderGrid(guiGraphics);
        this.renderHelp(guiGraphics);
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
    }

    private void renderMainPanel(GuiGraphics guiGraphics) {
        int panelPadding = 14;
        int left = this.faceX - panelPadding;
        int top = this.faceY - 28;
        // The panel extends 168 past the face to hold the help column, but stops 14 short of the
        // right edge and 12 short of the bottom of the screen.
        int right = Math.min(this.f_96543_ - 14, this.faceX + this.faceSize + 168);
        int bottom = Math.min(this.f_96544_ - 12, this.faceY + this.faceSize + 34);
        guiGraphics.m_280509_(left, top, right, bottom, 0xD0101010);

        guiGraphics.m_280509_(this.faceX - 2, this.faceY - 2, this.faceX + this.faceSize + 2, this.faceY + this.faceSize + 2, 0xFF202020);
        guiGraphics.m_280614_(this.f_96547_, this.f_96539_, left + 10, top + 10, 0xFFFFFFFF, false);
    }

    private void renderSkinFace(GuiGraphics guiGraphics) {
        if (this.f_96541_ == null || this.f_96541_.f_91074_ == null) return;
        ResourceLocation skin = this.f_96541_.f_91074_.m_108560_();

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();

        // Draw the normal 8x8 face first, then draw hat/outer head layer on top.
        guiGraphics.m_280411_(skin, this.faceX, this.faceY, this.faceSize, this.faceSize,
                8.0F, 8.0F, FACE_LOGICAL_SIZE, FACE_LOGICAL_SIZE, SKIN_TEXTURE_SIZE, SKIN_TEXTURE_SIZE);
        // Both layers stretch an 8x8 block of the 64x64 skin to faceSize, (8,8) for the face and
        // (40,8) for the outer layer, with blending so transparent outer pixels let the face show
        // through.
        guiGraphics.m_280411_(skin, this.faceX, this.faceY, this.faceSize, this.faceSize,
                40.0F, 8.0F, FACE_LOGICAL_SIZE, FACE_LOGICAL_SIZE, SKIN_TEXTURE_SIZE, SKIN_TEXTURE_SIZE);
    }

    private void renderDojutsuPreview(GuiGraphics guiGraphics) {
        ItemStack stack = this.getTargetStack();
        ResourceLocation irisTexture = this.getDojutsuTexture();
        // The base texture is chosen by DojutsuEyeRenderEngine from the stack and the iris texture
        // found here.
        ResourceLocation eyeBaseTexture = DojutsuEyeRenderEngine.resolveBaseTexture(stack, irisTexture);

        // Example: faceSize 160 at scale 1.25 gives a 200 px square; overlayX centers it 20 px
        // left of faceX (80 - 100) and then adds offsetX * 20 px.
        int size = Math.round(this.faceSize * this.scale);
        int x = this.overlayX(size);
        int y = this.overlayY(size);

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();

        // Eye base first, then the iris region on top of it.
        guiGraphics.m_280411_(eyeBaseTexture, x, y, size, size,
                8.0F, 8.0F, FACE_LOGICAL_SIZE, FACE_LOGICAL_SIZE,
                DOJUTSU_TEXTURE_WIDTH, DOJUTSU_TEXTURE_HEIGHT);

        // The iris pass samples the 8x8 block at (24,0) of the same 64x16 layout, while the base
        // pass above samples (8,8).
        guiGraphics.m_280411_(irisTexture, x, y, size, size,
                24.0F, 0.0F, FACE_LOGICAL_SIZE, FACE_LOGICAL_SIZE,
                DOJUTSU_TEXTURE_WIDTH, DOJUTSU_TEXTURE_HEIGHT);
    }

    private void renderGrid(GuiGraphics guiGraphics) {
        int lineColor = 0x55FFFFFF;
        // Nine lines each way mark the skin pixels; with faceSize 160 each cell is 20 px, and each
        // line position is rounded on its own so fractional cell sizes still end on the face edge.
        float cell = this.faceSize / 8.0F;
        for (int i = 0; i <= 8; i++) {
            int x = Math.round(this.faceX + i * cell);
            int y = Math.round(this.faceY + i * cell);
            guiGraphics.m_280509_(x, this.faceY, x + 1, this.faceY + this.faceSize, lineColor);
            guiGraphics.m_280509_(this.faceX, y, this.faceX + this.faceSize, y + 1, lineColor);
        }
    }

    private void renderHelp(GuiGraphics guiGraphics) {
        int panelX = this.faceX + this.faceSize + 28;
        int panelY = this.faceY + 18;
        guiGraphics.m_280614_(this.f_96547_, Component.m_237110_("gui.quavivel.dojutsu_eye_calibration.target", this.targetName()),
                panelX, panelY, 0xFFDDDDDD, false);
        // Values are in skin pixels and shown to two decimals.
        guiGraphics.m_280614_(this.f_96547_, Component.m_237113_(String.format("X: %.2f", this.offsetX)), panelX, panelY + 20, 0xFFCCCCCC, false);
        guiGraphics.m_280614_(this.f_96547_, Component.m_237113_(String.format("Y: %.2f", this.offsetY)), panelX, panelY + 32, 0xFFCCCCCC, false);
        guiGraphics.m_280614_(this.f_96547_, Component.m_237113_(String.format("Scale: %.2f", this.scale)), panelX, panelY + 44, 0xFFCCCCCC, false);
        guiGraphics.m_280614_(this.f_96547_, Component.m_237115_("gui.quavivel.dojutsu_eye_calibration.drag"), panelX, panelY + 64, 0xFFAAAAAA, false);
        guiGraphics.m_280614_(this.f_96547_, Component.m_237115_("gui.quavivel.dojutsu_eye_calibration.keys"), panelX, panelY + 76, 0xFFAAAAAA, false);
        guiGraphics.m_280614_(this.f_96547_, Component.m_237115_("gui.quavivel.dojutsu_eye_calibration.scroll"), panelX, panelY + 88, 0xFFAAAAAA, false);
        if (this.savedTicks > 0) {
            guiGraphics.m_280614_(this.f_96547_, Component.m_237115_("gui.quavivel.dojutsu_eye_calibration.saved"), panelX, panelY + 182, 0xFF77FF77, false);
        }
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Only a left press inside the face starts a drag; other presses go on to the buttons.
        if (button == 0 && this.isInsideFace(mouseX, mouseY)) {
            this.dragging = true;
            this.lastMouseX = mouseX;
            this.lastMouseY = mouseY;
            // A press outside the current overlay jumps its center to the pointer: at 20 px per
            // skin pixel, a press 30 px right of the face center sets offsetX to 1.5. A press on
            // the overlay keeps its position, so the drag then moves it relatively.
            if (!this.isInsideOverlay(mouseX, mouseY)) {
                this.offsetX = clamp((float) ((mouseX - (this.faceX + this.faceSize * 0.5)) / this.pixelSize()), MIN_OFFSET, MAX_OFFSET);
                this.offsetY = clamp((float) ((mouseY - (this.faceY + this.faceSize * 0.5)) / this.pixelSize()), MIN_OFFSET, MAX_OFFSET);
            }
            return true;
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (this.dragging && button == 0) {
            // Movement since the last event is divided by pixelSize, so 20 px at faceSize 160 adds
            // 1.0; the clamp on every event makes dragging past the limit stop at ±4.
            this.offsetX = clamp(this.offsetX + (float) ((mouseX - this.lastMouseX) / this.pixelSize()), MIN_OFFSET, MAX_OFFSET);
            this.offsetY = clamp(this.offsetY + (float) ((mouseY - this.lastMouseY) / this.pixelSize()), MIN_OFFSET, MAX_OFFSET);
            this.lastMouseX = mouseX;
            this.lastMouseY = mouseY;
            return true;
        }
        return super.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        // The drag ends on a left release wherever the pointer is, even outside the face.
        if (button == 0 && this.dragging) {
            this.dragging = false;
            return true;
        }
        return super.m_6348_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        if (this.isInsideFace(mouseX, mouseY)) {
            // Each notch changes scale by a fixed 0.05 whatever the size of delta, so from 1.0 the
            // 1.85 cap is reached after 17 notches up.
            this.scale = clamp(this.scale + (delta > 0.0 ? 0.05F : -0.05F), MIN_SCALE, MAX_SCALE);
            return true;
        }
        return super.m_6050_(mouseX, mouseY, delta);
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // When Screen.m_96638_ is true the keys below move by a whole skin pixel, otherwise by a
        // quarter.
        float step = Screen.m_96638_() ? 1.0F : 0.25F;
        // Codes 263 and 262 lower and raise offsetX by step, 265 and 264 lower and raise offsetY;
        // each result is clamped to ±4.
        if (keyCode == 263) {
            this.offsetX = clamp(this.offsetX - step, MIN_OFFSET, MAX_OFFSET);
            return true;
        }
        if (keyCode == 262) {
            this.offsetX = clamp(this.offsetX + step, MIN_OFFSET, MAX_OFFSET);
            return true;
        }
        if (keyCode == 265) {
            this.offsetY = clamp(this.offsetY - step, MIN_OFFSET, MAX_OFFSET);
            return true;
        }
        if (keyCode == 264) {
            this.offsetY = clamp(this.offsetY + step, MIN_OFFSET, MAX_OFFSET);
            return true;
        }
        // Codes 257 and 335 both save, like the save button; 82 resets like the center button.
        if (keyCode == 257 || keyCode == 335) {
            this.saveValues();
            return true;
        }
        if (keyCode == 82) {
            this.offsetX = 0.0F;
            this.offsetY = 0.0F;
            this.scale = 1.0F;
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    private void saveValues() {
        // The message carries only the slot and the three values; the saved notice is shown at
        // once without waiting for any reply.
        QuavivelNetwork.PACKET_HANDLER.sendToServer(new DojutsuEyeCalibrationMessage(this.dojutsuSlot, this.offsetX, this.offsetY, this.scale));
        this.savedTicks = 40;
    }

    private void loadValuesFromTargetStack() {
        ItemStack stack = this.getTargetStack();
        // The item's stored calibration, read through ItemDojutsu, becomes the starting values;
        // when there is no player or valid slot the empty stack is passed in.
        ItemDojutsu.EyeCalibration values = ItemDojutsu.getEyeCalibration(stack);
        this.offsetX = values.offsetX();
        this.offsetY = values.offsetY();
        this.scale = values.scale();
    }

    private boolean isTargetSlotStillDojutsu() {
        return this.getTargetStack().m_41720_() instanceof ItemDojutsu.Base;
    }

    private ItemStack getTargetStack() {
        // Returns the empty stack instead of reading the inventory when the client, player or slot
        // is unavailable, so callers can treat that case like an empty slot.
        if (this.f_96541_ == null || this.f_96541_.f_91074_ == null || !DojutsuSlotInventory.isSlot(this.dojutsuSlot)) return ItemStack.f_41583_;
        return DojutsuSlotInventory.getStack(this.f_96541_.f_91074_, this.dojutsuSlot);
    }

    private ResourceLocation getDojutsuTexture() {
        ItemStack stack = this.getTargetStack();
        if (this.f_96541_ != null && this.f_96541_.f_91074_ != null && stack.m_41720_() instanceof ItemDojutsu.Base dojutsu) {
            // Asks the item for its HEAD armor texture path for this player and stack.
            String path = dojutsu.getArmorTexture(stack, this.f_96541_.f_91074_, EquipmentSlot.HEAD, null);
            if (path == null || path.isBlank()) return FALLBACK_TEXTURE;

            // A leading or trailing colon fails this test, so the whole path is then treated as a
            // path inside quavivel.
            int split = path.indexOf(':');
            // Example: "textures/eye.png" has no colon and becomes quavivel:textures/eye.png,
            // while "mod:tex.png" splits at index 3 into namespace mod and path tex.png.
            if (split > 0 && split < path.length() - 1) {
                return new ResourceLocation(path.substring(0, split), path.substring(split + 1));
            }
            return new ResourceLocation("quavivel", path);
        }
        return FALLBACK_TEXTURE;
    }

    /**
     * Half-open bounds: a pointer exactly at faceX + faceSize or faceY + faceSize counts as
     * outside.
     */
    private boolean isInsideFace(double mouseX, double mouseY) {
        return mouseX >= this.faceX && mouseX < this.faceX + this.faceSize
                && mouseY >= this.faceY && mouseY < this.faceY + this.faceSize;
    }

    private boolean isInsideOverlay(double mouseX, double mouseY) {
        // Repeats the size and position math of renderDojutsuPreview so the hit test matches the
        // drawn square.
        int size = Math.round(this.faceSize * this.scale);
        int x = this.overlayX(size);
        int y = this.overlayY(size);
        return mouseX >= x && mouseX < x + size
                && mouseY >= y && mouseY < y + size;
    }

    private int overlayX(int size) {
        // Face center minus half the overlay side, plus the offset converted from skin pixels to
        // screen pixels; overlayY does the same vertically.
        return Math.round(this.faceX + this.faceSize * 0.5F - size * 0.5F + this.offsetX * this.pixelSize());
    }

    private int overlayY(int size) {
        return Math.round(this.faceY + this.faceSize * 0.5F - size * 0.5F + this.offsetY * this.pixelSize());
    }

    /**
     * Screen pixels per skin pixel, used to convert offsets in both directions.
     */
    private float pixelSize() {
        return this.faceSize / 8.0F;
    }

    private static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }

    private Component targetName() {
        ItemStack stack = this.getTargetStack();
        Component eyeName = this.eye == DojutsuSlotInventory.Eye.LEFT
                ? Component.m_237115_("gui.quavivel.dojutsu_eye_calibration.left_eye")
                : Component.m_237115_("gui.quavivel.dojutsu_eye_calibration.right_eye");
        // An empty slot shows the missing label instead of an item name.
        Component stackName = stack.m_41619_()
                ? Component.m_237115_("gui.quavivel.dojutsu_eye_calibration.missing")
                : stack.m_41786_();
        // target_format receives the eye label, the item name and the slot number as its three
        // arguments.
        return Component.m_237110_("gui.quavivel.dojutsu_eye_calibration.target_format", eyeName, stackName, this.dojutsuSlot);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
