/*
 * HUD overlay that prints the current contract as a label and a name in the top-right corner,
 * reading CommandSealContractClientStatus each frame. The text is right-aligned against the screen
 * width over a dark translucent box with a thin red accent bar on its left edge.
 */
package com.sysalix.voidscythe.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;

public final class CommandSealContractOverlay {
    public static final IGuiOverlay OVERLAY = CommandSealContractOverlay::render;

    private CommandSealContractOverlay() {
    }

    private static void render(ForgeGui gui, GuiGraphics graphics, float partialTick, int width, int height) {
        Minecraft minecraft = Minecraft.m_91087_();
        // Nothing is drawn without a local player, while the options flag hiding the GUI is set,
        // or when the status is inactive.
        if (minecraft.f_91074_ == null || minecraft.f_91066_.f_92062_ || !CommandSealContractClientStatus.active()) {
            return;
        }

        String label = CommandSealContractClientStatus.label() + ": ";
        String name = CommandSealContractClientStatus.name();
        int textWidth = minecraft.f_91062_.m_92895_(label + name);
        // Example: screen width 400 and text width 100 give x = 288; the box spans 284 to 393 and
        // the bar 284 to 286.
        int x = width - textWidth - 12;
        int y = 31;
        graphics.m_280509_(x - 4, y - 3, width - 7, y + 11, 0xAA100006);
        graphics.m_280509_(x - 4, y - 3, x - 2, y + 11, 0xFFE04052);
        graphics.m_280056_(minecraft.f_91062_, label, x, y, 0xFFFF6C7A, true);
        // The name starts where the label's measured width ends, so the two colours join with no
        // gap.
        graphics.m_280056_(minecraft.f_91062_, name, x + minecraft.f_91062_.m_92895_(label), y, 0xFFFFD37A, true);
    }
}
