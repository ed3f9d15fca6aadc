/*
 * Draws a blood meter near the bottom-left of the HUD while the local player holds a blood
 * manipulation item that uses the blood resource; the fill comes from BloodResourceManager.percent
 * for that stack.
 */
package com.sysalix.voidscythe.client;

import com.sysalix.voidscythe.item.BloodManipulationItem;
import com.sysalix.voidscythe.item.BloodResourceManager;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;

public final class BloodHudOverlay {
    public static final IGuiOverlay OVERLAY = BloodHudOverlay::render;

    private BloodHudOverlay() {
    }

    private static void render(ForgeGui gui, GuiGraphics graphics, float partialTick, int width, int height) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ == null || minecraft.f_91066_.f_92062_) {
            return;
        }

        ItemStack stack = heldBloodStack(minecraft);
        if (stack.m_41619_()) {
            return;
        }

        int percent = BloodResourceManager.percent(stack);
        int x = 12;
        // The label sits 64 pixels above the bottom edge, with the 92-pixel bar 11 pixels below
        // it.
        int y = height - 64;
        int barWidth = 92;
        // Example: 50 percent fills round(92 * 0.5) = 46 pixels, and the rest of the bar is drawn
        // in a darker red.
        int fill = (int) Math.round(barWidth * (percent / 100.0));

        graphics.m_280056_(minecraft.f_91062_, "Blood", x, y, 0xFFCC3038, true);
        graphics.m_280509_(x, y + 11, x + barWidth + 2, y + 20, 0xAA180006);
        graphics.m_280509_(x + 1, y + 12, x + 1 + fill, y + 19, 0xFFE02032);
        graphics.m_280509_(x + 1 + fill, y + 12, x + barWidth + 1, y + 19, 0x882A0A0E);
        graphics.m_280056_(minecraft.f_91062_, percent + "%", x + barWidth + 8, y + 12, 0xFFFFB8BE, true);
    }

    private static ItemStack heldBloodStack(Minecraft minecraft) {
        // The first hand in InteractionHand.values() order whose item uses blood wins; a blood
        // item whose usesBloodResource is false is ignored.
        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack stack = minecraft.f_91074_.m_21120_(hand);
            if (stack.m_41720_() instanceof BloodManipulationItem item && item.usesBloodResource()) {
                return stack;
            }
        }
        return ItemStack.f_41583_;
    }
}
