// Stand-in for net.minecraft.client.gui.screens.inventory.InventoryScreen (Minecraft 1.20.1): only the entity preview helper, which draws nothing.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.entity.LivingEntity;

/**
 * The preview helper is empty; vanilla draws the entity facing the mouse.
 */
public class InventoryScreen {
    /** renderEntityInInventoryFollowsMouse */
    public static void m_274545_(GuiGraphics graphics, int x, int y, int scale, float mouseX, float mouseY, LivingEntity entity) {
    }
}
