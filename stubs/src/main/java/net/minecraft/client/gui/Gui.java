// Stand-in for net.minecraft.client.gui.Gui (Minecraft 1.20.1): the in-game HUD; keeps the overlay message, draws nothing.
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

public class Gui {
    protected final Minecraft minecraft;
    private Component overlayMessage;
    private boolean animateOverlayMessageColor;

    public Gui(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** setOverlayMessage */
    public void m_93063_(Component message, boolean animateColor) {
        // No 60-tick display timer, unlike vanilla.
        this.overlayMessage = message;
        this.animateOverlayMessageColor = animateColor;
    }
}
