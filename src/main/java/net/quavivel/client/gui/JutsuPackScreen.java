/*
 * Draws the container screen for a JutsuPackMenu as a bordered panel of slot boxes. The background
 * pass paints the panel, a double frame and a box behind each menu slot, then dims whichever of
 * the first 21 slots the menu reports as disabled. The label pass writes three translated headings
 * at fixed positions.
 */
package net.quavivel.client.gui;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.quavivel.gui.JutsuPackMenu;

public class JutsuPackScreen extends AbstractContainerScreen<JutsuPackMenu> {
    private static final int PANEL = 0xE61C1711;
    private static final int BORDER = 0xFF9C7A42;
    private static final int BORDER_DARK = 0xFF4F3920;
    private static final int SLOT_BG = 0x66120E09;
    private static final int SLOT_BORDER = 0x886B4F26;
    private static final int SLOT_LOCKED = 0xB0000000;
    private static final int GOLD = 0xFFE2BD68;
    private static final int MUTED = 0xFFB7A484;

    public JutsuPackScreen(JutsuPackMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        // Sets three inherited fields to 200, 204 and 110; the background code uses the first two
        // as the panel's width and height.
        this.f_97726_ = 200;
        this.f_97727_ = 204;
        this.f_97731_ = 110;
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Runs before the superclass render so its output lies underneath, while the call after
        // the superclass render draws on top.
        this.m_280273_(graphics);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        this.m_280072_(graphics, mouseX, mouseY);
    }

    @Override
    protected void m_7286_(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        int x = this.f_97735_;
        int y = this.f_97736_;

        graphics.m_280509_(x, y, x + this.f_97726_, y + this.f_97727_, PANEL);
        border(graphics, x, y, this.f_97726_, this.f_97727_, BORDER);
        // The inner frame is inset by two pixels, leaving one panel-coloured pixel between the
        // light outer border and the dark inner one.
        border(graphics, x + 2, y + 2, this.f_97726_ - 4, this.f_97727_ - 4, BORDER_DARK);

        for (Slot slot : this.f_97732_.f_38839_) {
            // Each box is 18 by 18 pixels, starting one pixel above and left of the slot's offset.
            graphics.m_280509_(x + slot.f_40220_ - 1, y + slot.f_40221_ - 1,
                    x + slot.f_40220_ + 17, y + slot.f_40221_ + 17, SLOT_BG);
            border(graphics, x + slot.f_40220_ - 1, y + slot.f_40221_ - 1, 18, 18, SLOT_BORDER);
        }

        // Darken the pack slots that are currently locked
        for (int packSlot = 0; packSlot < 21; packSlot++) {
            // Assumes the menu's first 21 slots are the pack slots, numbered as isPackSlotEnabled
            // numbers them; the tint is drawn after the boxes so it covers them.
            if (!this.f_97732_.isPackSlotEnabled(packSlot)) {
                Slot slot = this.f_97732_.f_38839_.get(packSlot);
                graphics.m_280509_(x + slot.f_40220_ - 1, y + slot.f_40221_ - 1,
                        x + slot.f_40220_ + 17, y + slot.f_40221_ + 17, SLOT_LOCKED);
            }
        }
    }

    @Override
    protected void m_280003_(GuiGraphics graphics, int mouseX, int mouseY) {
        graphics.m_280614_(this.f_96547_, Component.m_237115_("gui.quavivel.ninja_card.jutsu_pack.quick"),
                8, 8, GOLD, false);
        graphics.m_280614_(this.f_96547_, Component.m_237115_("gui.quavivel.ninja_card.jutsu_pack.storage"),
                8, 41, GOLD, false);
        graphics.m_280614_(this.f_96547_, Component.m_237115_("gui.quavivel.jutsu_pack.offhand"),
                8, 152, MUTED, false);
    }

    /**
     * Draws a one-pixel frame inside the w by h rectangle as four strips: top, bottom, left and
     * right.
     */
    private static void border(GuiGraphics g, int x, int y, int w, int h, int color) {
        g.m_280509_(x, y, x + w, y + 1, color);
        g.m_280509_(x, y + h - 1, x + w, y + h, color);
        g.m_280509_(x, y, x + 1, y + h, color);
        g.m_280509_(x + w - 1, y, x + w, y + h, color);
    }
}
