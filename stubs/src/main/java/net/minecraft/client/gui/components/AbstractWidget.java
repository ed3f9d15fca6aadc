// Stand-in for net.minecraft.client.gui.components.AbstractWidget (Minecraft 1.20.1): a widget's bounds, message and flags; input is handled, drawing is not.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget {
    /** width */
    public int f_93618_;
    /** height */
    public int f_93619_;
    /** active */
    public boolean f_93623_ = true;
    /** visible */
    public boolean f_93624_ = true;
    /** isHovered */
    protected boolean f_93622_;
    private int x;
    private int y;
    private Component message;
    private boolean focused;
    private Tooltip tooltip;

    public AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.f_93618_ = width;
        this.f_93619_ = height;
        this.message = message;
    }

    /** render: tracks hovering, then renderWidget */
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (f_93624_) {
            f_93622_ = mouseX >= x && mouseY >= y && mouseX < x + f_93618_ && mouseY < y + f_93619_;
            m_87963_(graphics, mouseX, mouseY, partialTick);
        }
    }

    /** renderWidget */
    protected abstract void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick);

    /** updateWidgetNarration */
    protected abstract void m_168797_(NarrationElementOutput output);

    /** defaultButtonNarrationText: nothing to narrate without a narrator */
    protected void m_168802_(NarrationElementOutput output) {
    }

    /** getX */
    public int m_252754_() {
        return x;
    }

    /** getY */
    public int m_252907_() {
        return y;
    }

    /** getWidth */
    public int m_5711_() {
        return f_93618_;
    }

    /** getHeight */
    public int m_93694_() {
        return f_93619_;
    }

    /** setMessage */
    public void m_93666_(Component message) {
        this.message = message;
    }

    /** getMessage */
    public Component m_6035_() {
        return message;
    }

    /** setTooltip */
    public void m_257544_(Tooltip tooltip) {
        // The tooltip is only stored in this stub; Minecraft shows it while the widget is hovered
        // or focused.
        this.tooltip = tooltip;
    }

    /** isHoveredOrFocused */
    public boolean m_198029_() {
        return f_93622_ || focused;
    }

    /** setFocused */
    public void m_93692_(boolean focused) {
        this.focused = focused;
    }

    /** isFocused */
    public boolean m_93696_() {
        return focused;
    }

    /** isMouseOver */
    public boolean m_5953_(double mouseX, double mouseY) {
        return f_93623_ && f_93624_ && mouseX >= x && mouseY >= y && mouseX < x + f_93618_ && mouseY < y + f_93619_;
    }

    /** onClick */
    public void m_5716_(double mouseX, double mouseY) {
    }

    /** onRelease */
    public void m_7691_(double mouseX, double mouseY) {
    }

    /** onDrag */
    protected void m_7212_(double mouseX, double mouseY, double dragX, double dragY) {
    }

    /** playDownSound */
    public void m_7435_(SoundManager soundManager) {
    }

    /** mouseClicked */
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (button == 0 && m_5953_(mouseX, mouseY)) {
            // playDownSound is empty in this stub, so clicks are silent, unlike Minecraft, which
            // plays the button click sound.
            m_7435_(Minecraft.m_91087_().m_91106_());
            m_5716_(mouseX, mouseY);
            return true;
        }
        return false;
    }

    /** mouseReleased */
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        if (button == 0) {
            m_7691_(mouseX, mouseY);
            return true;
        }
        return false;
    }

    /** mouseDragged */
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (button == 0) {
            m_7212_(mouseX, mouseY, dragX, dragY);
            return true;
        }
        return false;
    }

    /** mouseScrolled */
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        return false;
    }

    /** keyPressed */
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        return false;
    }

}
