/*
 * Draws a top-left HUD readout naming the selected power of the ability item the local player
 * holds. render picks the stack through heldAbilityStack and asks the item for its selected index
 * and that ability's name. It then writes label and value lines through drawLine. Nine Tails
 * Chakra items get an extra Form line, coloured from the form's chat formatting.
 */
package com.sysalix.voidscythe.client;

import com.sysalix.voidscythe.item.LegendaryAbilityItem;
import com.sysalix.voidscythe.item.NarutoFormManager;
import com.sysalix.voidscythe.item.NineTailsChakraItem;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;

public final class AbilityHudOverlay {
    public static final IGuiOverlay OVERLAY = AbilityHudOverlay::render;

    private AbilityHudOverlay() {
    }

    private static void render(ForgeGui gui, GuiGraphics graphics, float partialTick, int width, int height) {
        Minecraft minecraft = Minecraft.m_91087_();
        // Nothing is drawn without a local player or while the f_92062_ option flag is set.
        if (minecraft.f_91074_ == null || minecraft.f_91066_.f_92062_) {
            return;
        }

        ItemStack stack = heldAbilityStack(minecraft);
        // An empty stack or any other item ends the render; the pattern binding supplies item for
        // the calls below.
        if (stack.m_41619_() || !(stack.m_41720_() instanceof LegendaryAbilityItem item)) {
            return;
        }

        int index = item.getSelectedAbilityIndex(stack);
        String ability = item.getAbilityName(stack, index);
        // A null or blank name is shown as Ready.
        if (ability == null || ability.isBlank()) {
            ability = "Ready";
        }

        int x = 8;
        int y = 8;
        int accent = 0xFFE8ECFF;
        int muted = 0xFF88A8FF;

        if (stack.m_41720_() instanceof NineTailsChakraItem) {
            NarutoFormManager.Form form = NarutoFormManager.form(stack);
            drawLine(minecraft, graphics, "Form", form.displayName(), x, y, colorFor(form.color()));
            y += 11;
            drawLine(minecraft, graphics, "Power", ability, x, y, 0xFFFFD45A);
            return;
        }

        drawLine(minecraft, graphics, "Power", ability, x, y, accent, muted);
    }

    private static void drawLine(Minecraft minecraft, GuiGraphics graphics, String label, String value, int x, int y, int accent) {
        drawLine(minecraft, graphics, label, value, x, y, accent, 0xFF88A8FF);
    }

    /**
     * Measures prefix plus value once to size a translucent black box from 3 pixels left of x to 4
     * past the text. The label is drawn in the muted colour, and the value is placed right after
     * it, offset by the prefix's own width.
     */
    private static void drawLine(Minecraft minecraft, GuiGraphics graphics, String label, String value, int x, int y, int accent, int muted) {
        String prefix = label + ": ";
        int width = minecraft.f_91062_.m_92895_(prefix + value);
        graphics.m_280509_(x - 3, y - 2, x + width + 4, y + 10, 0x88000000);
        graphics.m_280056_(minecraft.f_91062_, prefix, x, y, muted, true);
        graphics.m_280056_(minecraft.f_91062_, value, x + minecraft.f_91062_.m_92895_(prefix), y, accent, true);
    }

    /**
     * The main hand wins when both hands hold an ability item; with neither, the shared empty
     * stack is returned.
     */
    private static ItemStack heldAbilityStack(Minecraft minecraft) {
        ItemStack mainHand = minecraft.f_91074_.m_21120_(InteractionHand.MAIN_HAND);
        if (mainHand.m_41720_() instanceof LegendaryAbilityItem) {
            return mainHand;
        }

        ItemStack offHand = minecraft.f_91074_.m_21120_(InteractionHand.OFF_HAND);
        return offHand.m_41720_() instanceof LegendaryAbilityItem ? offHand : ItemStack.f_41583_;
    }

    private static int colorFor(ChatFormatting formatting) {
        Integer value = formatting.m_126665_();
        // A formatting with no colour falls back to the default accent. Otherwise its RGB value is
        // OR-ed with 0xFF000000 so the text is fully opaque.
        return value == null ? 0xFFE8ECFF : (0xFF000000 | value);
    }
}
