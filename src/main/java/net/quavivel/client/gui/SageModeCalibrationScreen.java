/*
 * Provides an editor where the player positions and sizes a per-type overlay texture over an
 * enlarged view of their own skin face, then stores the result. SageModeCalibrationScreen.open
 * builds it for one non-NONE type. Each layout pass reloads the stored offsets and scale through
 * SageModeVisuals. Drags, clicks, scrolling and keys edit those values in face-pixel units, and
 * rendering draws the skin face, the overlay, a grid and a readout. Saving writes the values
 * locally and sends a SageModeCalibrationMessage to the server, and each tick closes the screen
 * once the active type no longer matches.
 */
package net.quavivel.client.gui;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.quavivel.SageModeVisuals;
import net.quavivel.client.renderer.SageModeFaceRenderHelper;
import net.quavivel.item.ItemSenjutsu;
import net.quavivel.network.QuavivelNetwork;
import net.quavivel.network.SageModeCalibrationMessage;

public class SageModeCalibrationScreen extends Screen
{
    /**
     * Face width in texture pixels; faceSize divided by this gives on-screen pixels per face
     * pixel, the unit of offsetX and offsetY.
     */
    private static final int FACE_LOGICAL_SIZE = 8;
    private static final int SKIN_TEXTURE_SIZE = 64;
    /**
     * The overlay texture is read as a 64 by 16 sheet, of which only the 8 by 8 region at (8, 8)
     * is drawn.
     */
    private static final int SAGE_TEXTURE_WIDTH = 64;
    private static final int SAGE_TEXTURE_HEIGHT = 16;

    private final ItemSenjutsu.Type type;
    /**
     * Screen position and side length of the magnified face box; set in m_7856_ and used by every
     * hit test and draw.
     */
    private int faceX;
    private int faceY;
    private int faceSize;

    /**
     * Overlay shift from the face centre in face pixels and its size relative to the face; edits
     * clamp offsets to -4..4 and scrolling clamps scale to 0.55..1.85.
     */
    private float offsetX;
    private float offsetY;
    private float scale;
    /**
     * dragging is set only by a left press inside the face box; lastMouseX/Y hold the previous
     * drag position so each event adds only the motion since the last one.
     */
    private boolean dragging;
    private double lastMouseX;
    private double lastMouseY;
    /**
     * Countdown for the saved confirmation; saveValues sets it to 40 and m_86600_ lowers it by one
     * per call.
     */
    private int savedTicks;

    /**
     * Ignores null and NONE, so every screen built holds a real type; the constructor is private,
     * so this is the only way to create one.
     */
    public static void open(ItemSenjutsu.Type type)
    {
        if (type == null || type == ItemSenjutsu.Type.NONE)
        {
            return;
        }
        Minecraft.m_91087_().m_91152_(new SageModeCalibrationScreen(type));
    }

    private SageModeCalibrationScreen(ItemSenjutsu.Type type)
    {
        super(Component.m_237115_("gui.quavivel.sage_mode_calibration.title"));
        this.type = type;
    }

    @Override
    protected void m_7856_()
    {
        super.m_7856_();
        // Side length is min(f_96543_, f_96544_) minus 88, held between 128 and 192; for 427 by
        // 240 that gives 152, so faceX = 213 - 76 - 70 = 67 and faceY = 120 - 76 = 44, above the
        // minimums 18 and 38.
        this.faceSize = Math.min(192, Math.max(128, Math.min(this.f_96543_, this.f_96544_) - 88));
        this.faceX = this.f_96543_ / 2 - this.faceSize / 2 - 70;
        this.faceY = this.f_96544_ / 2 - this.faceSize / 2;
        if (this.faceX < 18)
        {
            this.faceX = 18;
        }
        if (this.faceY < 38)
        {
            this.faceY = 38;
        }
        // Overwrites offsetX, offsetY and scale with the stored calibration each time this runs,
        // so values not yet saved are replaced.
        loadValues();

        // panelX and panelY must match renderHelp, whose text rows end at panelY + 104, above
        // these buttons at +116, +140 and +164.
        int panelX = this.faceX + this.faceSize + 28;
        int panelY = this.faceY + 18;
        int buttonWidth = 106;
        m_142416_(Button.m_253074_(Component.m_237115_("gui.quavivel.sage_mode_calibration.center"), b ->
        {
            this.offsetX = 0F;
            this.offsetY = 0F;
            this.scale = 1F;
        }).m_252987_(panelX, panelY + 116, buttonWidth, 20).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237115_("gui.quavivel.sage_mode_calibration.save"), b -> saveValues())
            .m_252987_(panelX, panelY + 140, buttonWidth, 20).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237115_("gui.quavivel.sage_mode_calibration.done"), b -> m_7379_())
            .m_252987_(panelX, panelY + 164, buttonWidth, 20).m_253136_());
    }

    @Override
    public void m_86600_()
    {
        super.m_86600_();
        // Stops at zero, so the saved text in renderHelp disappears 40 ticks after the last save.
        if (this.savedTicks > 0)
        {
            this.savedTicks--;
        }
        // Closes the editor once there is no player, the overlay is no longer rendered, or a
        // different type is active.
        if (!isTargetStillActive())
        {
            m_7379_();
        }
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick)
    {
        // Draw order sets the layering: the overlay sits over the face, the grid over both, and
        // super draws the buttons last.
        m_280273_(guiGraphics);
        renderMainPanel(guiGraphics);
        renderSkinFace(guiGraphics);
        renderSagePreview(guiGraphics);
        renderGrid(guiGraphics);
        renderHelp(guiGraphics);
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
    }

    private void renderMainPanel(GuiGraphics guiGraphics)
    {
        int panelPadding = 14;
        int left = this.faceX - panelPadding;
        int top = this.faceY - 28;
        // The backdrop reaches 182 pixels right of the face to cover the help column, but its
        // right and bottom edges stop 14 and 12 pixels short of f_96543_ and f_96544_.
        int right = Math.min(this.f_96543_ - 14, this.faceX + this.faceSize + 182);
        int bottom = Math.min(this.f_96544_ - 12, this.faceY + this.faceSize + 34);
        guiGraphics.m_280509_(left, top, right, bottom, 0xD0101010);
        // A 2-pixel dark border behind the face box.
        guiGraphics.m_280509_(this.faceX - 2, this.faceY - 2, this.faceX + this.faceSize + 2, this.faceY + this.faceSize + 2, 0xFF202020);
        guiGraphics.m_280614_(this.f_96547_, this.f_96539_, left + 10, top + 10, 0xFFFFFFFF, false);
    }

    private void renderSkinFace(GuiGraphics guiGraphics)
    {
        if (this.f_96541_ == null || this.f_96541_.f_91074_ == null)
        {
            return;
        }
        ResourceLocation skin = this.f_96541_.f_91074_.m_108560_();
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        // Base face layer, then the hat layer on top
        guiGraphics.m_280411_(skin, this.faceX, this.faceY, this.faceSize, this.faceSize, 8.0F, 8.0F, FACE_LOGICAL_SIZE, FACE_LOGICAL_SIZE, SKIN_TEXTURE_SIZE, SKIN_TEXTURE_SIZE);
        guiGraphics.m_280411_(skin, this.faceX, this.faceY, this.faceSize, this.faceSize, 40.0F, 8.0F, FACE_LOGICAL_SIZE, FACE_LOGICAL_SIZE, SKIN_TEXTURE_SIZE, SKIN_TEXTURE_SIZE);
    }

    private void renderSagePreview(GuiGraphics guiGraphics)
    {
        ResourceLocation texture = SageModeFaceRenderHelper.texture(type);
        if (texture == null)
        {
            return;
        }
        // Overlay side is faceSize times scale, centred and then shifted by the offsets; with
        // faceSize 160 and scale 1.25 it is 200, so at offset 0 it starts 20 pixels left of and
        // above the face box.
        int size = Math.round(this.faceSize * scale);
        int x = overlayX(size);
        int y = overlayY(size);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        guiGraphics.m_280411_(texture, x, y, size, size, 8.0F, 8.0F, FACE_LOGICAL_SIZE, FACE_LOGICAL_SIZE, SAGE_TEXTURE_WIDTH, SAGE_TEXTURE_HEIGHT);
    }

    private void renderGrid(GuiGraphics guiGraphics)
    {
        int lineColor = 0x55FFFFFF;
        // Nine lines each way mark the eight face pixels; with faceSize 152 a cell is 19 pixels,
        // and the last line falls one pixel past the face box, on the border.
        float cell = this.faceSize / 8f;
        for (int i = 0; i <= 8; i++)
        {
            int x = Math.round(this.faceX + i * cell);
            int y = Math.round(this.faceY + i * cell);
            guiGraphics.m_280509_(x, this.faceY, x + 1, this.faceY + this.faceSize, lineColor);
            guiGraphics.m_280509_(this.faceX, y, this.faceX + this.faceSize, y + 1, lineColor);
        }
    }

    private void renderHelp(GuiGraphics guiGraphics)
    {
        int panelX = this.faceX + this.faceSize + 28;
        int panelY = this.faceY + 18;
        guiGraphics.m_280614_(this.f_96547_, Component.m_237110_("gui.quavivel.sage_mode_calibration.target", typeName()), panelX, panelY, 0xFFDDDDDD, false);
        // Offsets are shown in face pixels with two decimals, the same units that are saved.
        guiGraphics.m_280614_(this.f_96547_, Component.m_237113_(String.format("X: %.2f", offsetX)), panelX, panelY + 24, 0xFFCCCCCC, false);
        guiGraphics.m_280614_(this.f_96547_, Component.m_237113_(String.format("Y: %.2f", offsetY)), panelX, panelY + 36, 0xFFCCCCCC, false);
        guiGraphics.m_280614_(this.f_96547_, Component.m_237113_(String.format("Scale: %.2f", scale)), panelX, panelY + 48, 0xFFCCCCCC, false);
        guiGraphics.m_280614_(this.f_96547_, Component.m_237115_("gui.quavivel.sage_mode_calibration.drag"), panelX, panelY + 68, 0xFFAAAAAA, false);
        guiGraphics.m_280614_(this.f_96547_, Component.m_237115_("gui.quavivel.sage_mode_calibration.keys"), panelX, panelY + 80, 0xFFAAAAAA, false);
        guiGraphics.m_280614_(this.f_96547_, Component.m_237115_("gui.quavivel.sage_mode_calibration.scroll"), panelX, panelY + 92, 0xFFAAAAAA, false);
        guiGraphics.m_280614_(this.f_96547_, Component.m_237115_("gui.quavivel.sage_mode_calibration.priority"), panelX, panelY + 104, 0xFF8888FF, false);
        // Drawn at panelY + 194, just under the last button, which ends at panelY + 184.
        if (this.savedTicks > 0)
        {
            guiGraphics.m_280614_(this.f_96547_, Component.m_237115_("gui.quavivel.sage_mode_calibration.saved"), panelX, panelY + 194, 0xFF77FF77, false);
        }
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button)
    {
        // Left presses inside the face box start a drag and are consumed; all other presses go to
        // super so the buttons still work.
        if (button == 0 && isInsideFace(mouseX, mouseY))
        {
            this.dragging = true;
            this.lastMouseX = mouseX;
            this.lastMouseY = mouseY;
            // Clicking outside the overlay moves it to the clicked position
            if (!isInsideOverlay(mouseX, mouseY))
            {
                // Converts the click's distance from the face centre into face pixels; with
                // faceSize 160 (pixelSize 20), a click 30 pixels right of centre gives offsetX
                // 1.5, and the -4..4 bound keeps the overlay centre within the face.
                this.offsetX = clamp((float) ((mouseX - (this.faceX + this.faceSize * 0.5)) / pixelSize()), -4F, 4F);
                this.offsetY = clamp((float) ((mouseY - (this.faceY + this.faceSize * 0.5)) / pixelSize()), -4F, 4F);
            }
            return true;
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY)
    {
        if (this.dragging && button == 0)
        {
            // Uses the movement since lastMouseX/Y rather than dragX and dragY, divided by
            // pixelSize, so the overlay follows the cursor one-to-one until a clamp bound stops
            // it.
            this.offsetX = clamp(this.offsetX + (float) ((mouseX - this.lastMouseX) / pixelSize()), -4F, 4F);
            this.offsetY = clamp(this.offsetY + (float) ((mouseY - this.lastMouseY) / pixelSize()), -4F, 4F);
            this.lastMouseX = mouseX;
            this.lastMouseY = mouseY;
            return true;
        }
        return super.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button)
    {
        // Only releases that end a drag started here are consumed.
        if (button == 0 && this.dragging)
        {
            this.dragging = false;
            return true;
        }
        return super.m_6348_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta)
    {
        if (isInsideFace(mouseX, mouseY))
        {
            // Each scroll unit changes scale by 0.05, so going from 1 to the 1.85 cap takes 17
            // units.
            this.scale = clamp(this.scale + (float) delta * 0.05F, 0.55F, 1.85F);
            return true;
        }
        return super.m_6050_(mouseX, mouseY, delta);
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers)
    {
        // Uses a fine step of 0.05 face pixels when m_96638_ is true and 0.15 otherwise; both are
        // clamped like drag movement.
        float step = m_96638_() ? 0.05F : 0.15F;
        // GLFW key codes: arrows move, R resets, Enter / keypad Enter saves
        if (keyCode == 263)
        {
            this.offsetX = clamp(this.offsetX - step, -4F, 4F);
            return true;
        }
        if (keyCode == 262)
        {
            this.offsetX = clamp(this.offsetX + step, -4F, 4F);
            return true;
        }
        if (keyCode == 265)
        {
            this.offsetY = clamp(this.offsetY - step, -4F, 4F);
            return true;
        }
        if (keyCode == 264)
        {
            this.offsetY = clamp(this.offsetY + step, -4F, 4F);
            return true;
        }
        // Same reset as the centre button; nothing is stored until Enter or the save button.
        if (keyCode == 82)
        {
            this.offsetX = 0F;
            this.offsetY = 0F;
            this.scale = 1F;
            return true;
        }
        if (keyCode == 257 || keyCode == 335)
        {
            saveValues();
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    private void loadValues()
    {
        // Without a player, the defaults of zero offset and scale 1 are used.
        if (this.f_96541_ == null || this.f_96541_.f_91074_ == null)
        {
            this.offsetX = 0F;
            this.offsetY = 0F;
            this.scale = 1F;
            return;
        }
        SageModeVisuals.Calibration calibration = SageModeVisuals.getCalibration(this.f_96541_.f_91074_, type);
        this.offsetX = calibration.offsetX();
        this.offsetY = calibration.offsetY();
        this.scale = calibration.scale();
    }

    private void saveValues()
    {
        if (this.f_96541_ == null || this.f_96541_.f_91074_ == null)
        {
            // With no player, nothing is stored or sent and no confirmation shows.
            return;
        }
        // Stores the values through SageModeVisuals on the client player, then sends the same four
        // values to the server and starts the 40-tick confirmation.
        SageModeVisuals.setCalibration(this.f_96541_.f_91074_, type, offsetX, offsetY, scale);
        QuavivelNetwork.PACKET_HANDLER.sendToServer(new SageModeCalibrationMessage(type, offsetX, offsetY, scale));
        this.savedTicks = 40;
    }

    private boolean isTargetStillActive()
    {
        if (this.f_96541_ == null || this.f_96541_.f_91074_ == null)
        {
            return false;
        }
        return SageModeVisuals.shouldRender(this.f_96541_.f_91074_) && SageModeVisuals.getActiveType(this.f_96541_.f_91074_) == type;
    }

    private Component typeName()
    {
        return type.getLocalizedName();
    }

    private boolean isInsideFace(double mouseX, double mouseY)
    {
        // Half-open bounds: points on the right and bottom edges at faceX + faceSize and faceY +
        // faceSize count as outside.
        return mouseX >= this.faceX && mouseX < this.faceX + this.faceSize
            && mouseY >= this.faceY && mouseY < this.faceY + this.faceSize;
    }

    private boolean isInsideOverlay(double mouseX, double mouseY)
    {
        // Recomputes the rectangle exactly as renderSagePreview does, so hit tests match what is
        // drawn.
        int size = Math.round(this.faceSize * scale);
        int x = overlayX(size);
        int y = overlayY(size);
        return mouseX >= x && mouseX < x + size && mouseY >= y && mouseY < y + size;
    }

    private int overlayX(int size)
    {
        // Rounds only after adding the scaled offset, so fractional offsets from keys land on the
        // nearest screen pixel.
        return Math.round(this.faceX + this.faceSize * 0.5F - size * 0.5F + offsetX * pixelSize());
    }

    private int overlayY(int size)
    {
        return Math.round(this.faceY + this.faceSize * 0.5F - size * 0.5F + offsetY * pixelSize());
    }

    private float pixelSize()
    {
        // Screen pixels per face pixel; faceSize is at least 128 after layout, so this is at least
        // 16 and never zero.
        return this.faceSize / (float) FACE_LOGICAL_SIZE;
    }

    private static float clamp(float value, float min, float max)
    {
        // Returns min when the value is below it, max when above, and the value itself otherwise.
        return Math.max(min, Math.min(max, value));
    }

    @Override
    public boolean m_7043_()
    {
        return false;
    }
}
