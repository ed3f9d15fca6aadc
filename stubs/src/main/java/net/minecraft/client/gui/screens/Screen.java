// Stand-in for net.minecraft.client.gui.screens.Screen (Minecraft 1.20.1): a screen's title, size and widgets; input goes to the widgets, nothing is drawn.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.Music;

public class Screen {
    /** title */
    protected final Component f_96539_;
    /** minecraft */
    protected Minecraft f_96541_;
    /** font */
    protected Font f_96547_;
    /** width */
    public int f_96543_;
    /** height */
    public int f_96544_;
    private final List<AbstractWidget> children = new ArrayList<>();
    private final List<AbstractWidget> renderables = new ArrayList<>();
    private AbstractWidget focused;
    private boolean dragging;

    protected Screen(Component title) {
        this.f_96539_ = title;
    }


    /** init(Minecraft, width, height): sets the size, clears the widgets and runs init() */
    public void m_6575_(Minecraft minecraft, int width, int height) {
        this.f_96541_ = minecraft;
        this.f_96547_ = minecraft.f_91062_;
        this.f_96543_ = width;
        this.f_96544_ = height;
        m_232761_();
    }

    /** rebuildWidgets */
    protected void m_232761_() {
        m_169413_();
        focused = null;
        m_7856_();
    }

    /** init */
    protected void m_7856_() {
    }

    /** resize */
    public void m_6574_(Minecraft minecraft, int width, int height) {
        m_6575_(minecraft, width, height);
    }

    /** tick */
    public void m_86600_() {
    }

    /** removed */
    public void m_7861_() {
    }

    /** onClose */
    public void m_7379_() {
        f_96541_.m_91152_(null);
    }

    /** isPauseScreen */
    public boolean m_7043_() {
        return true;
    }

    /** shouldCloseOnEsc */
    public boolean m_6913_() {
        return true;
    }

    /** getBackgroundMusic */
    public Music m_278176_() {
        return null;
    }

    /** render: renders the renderable widgets */
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        for (AbstractWidget widget : new ArrayList<>(renderables)) {
            widget.m_88315_(graphics, mouseX, mouseY, partialTick);
        }
    }

    /** renderBackground */
    public void m_280273_(GuiGraphics graphics) {
    }

    /** addRenderableWidget */
    protected <T extends AbstractWidget> T m_142416_(T widget) {
        renderables.add(widget);
        children.add(widget);
        return widget;
    }

    /** clearWidgets */
    protected void m_169413_() {
        renderables.clear();
        children.clear();
    }


    /** setInitialFocus */
    protected void m_264313_(AbstractWidget widget) {
        m_7522_(widget);
    }

    /** setFocused */
    public void m_7522_(AbstractWidget widget) {
        if (focused != null) {
            focused.m_93692_(false);
        }
        if (widget != null) {
            widget.m_93692_(true);
        }
        focused = widget;
    }


    /** mouseClicked: the first child that takes the click gets the focus */
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        for (AbstractWidget child : new ArrayList<>(children)) {
            if (child.m_6375_(mouseX, mouseY, button)) {
                m_7522_(child);
                if (button == 0) {
                    dragging = true;
                }
                return true;
            }
        }
        return false;
    }

    /** mouseReleased */
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        dragging = false;
        return focused != null && focused.m_6348_(mouseX, mouseY, button);
    }

    /** mouseDragged */
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        return focused != null && dragging && button == 0 && focused.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

    /** mouseScrolled: goes to the child under the mouse */
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // Every child under the mouse is tried in turn; the real screen offers the scroll only to
        // the first one.
        for (AbstractWidget child : new ArrayList<>(children)) {
            if (child.m_5953_(mouseX, mouseY) && child.m_6050_(mouseX, mouseY, delta)) {
                return true;
            }
        }
        return false;
    }

    /** keyPressed: Escape closes the screen, other keys go to the focused widget */
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (keyCode == 256 && m_6913_()) {
            m_7379_();
            return true;
        }
        // Tab and the arrow keys never move focus here, unlike the real screen.
        return focused != null && focused.m_7933_(keyCode, scanCode, modifiers);
    }


    /** hasShiftDown: no keyboard here */
    public static boolean m_96638_() {
        return false;
    }

    /** hasControlDown: no keyboard here */
    public static boolean m_96637_() {
        return false;
    }
}
