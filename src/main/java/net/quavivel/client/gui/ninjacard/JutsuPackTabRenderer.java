/*
 * Draws the jutsu pack tab of the ninja card, which holds a six-cell quick row and a storage grid
 * for slots 6 to 20, and answers mouse questions about that same layout. The render method and
 * slotAt compute the grids from the same Layout fields and offsets, and drawGrid and hitGrid share
 * one cell-placement formula, so drawing and hit-testing only agree while they are changed
 * together. editButton supplies the rectangle that render draws and editButtonAt tests. The
 * tooltip method reads the slot state from JutsuScrollInventory and builds the hover lines,
 * including the jutsu XP readout.
 */
package net.quavivel.client.gui.ninjacard;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.quavivel.client.KeyBindings;
import net.quavivel.item.ItemJutsu;
import net.quavivel.item.JutsuScrollInventory;

/**
 * Stateless helper; every measurement is in GUI pixels relative to the Layout passed in.
 */
public final class JutsuPackTabRenderer {
    private static final int CELL = 22;
    /**
     * One cell plus one gap gives a 26-pixel pitch between neighbouring cells in both directions.
     */
    private static final int CELL_GAP = 4;
    private static final int QUICK_COLUMNS = 6;
    private static final int STORAGE_COLUMNS = 6;
    private static final int EDIT_BUTTON_W = 152;
    private static final int EDIT_BUTTON_H = 26;
    /**
     * Widens the clickable area by 3 pixels on every side of the drawn edit button.
     */
    private static final int EDIT_HIT_PADDING = 3;
    private static final int CELL_BG = 0x66120E09;
    private static final int CELL_BG_LOCKED = 0x99000000;
    private static final int CELL_BORDER = 0x886B4F26;

    private JutsuPackTabRenderer() {
    }

    public static void render(GuiGraphics g, Font font, NinjaCardRenderer.Layout l) {
        int x = l.leftX();
        int y = l.radarY();
        // Width runs from the left column's edge to the far edge of the right column, so the panel
        // spans both columns.
        int w = (l.rightX() + l.rightW()) - l.leftX();
        int h = l.radarH();
        NinjaCardTheme.panel(g, x, y, w, h);

        Player player = Minecraft.m_91087_().f_91074_;
        // With no player, only the empty panel is drawn and nothing else can be read.
        if (player == null) {
            return;
        }
        int quickCap = JutsuScrollInventory.quickCapacity(player);
        int storageCap = JutsuScrollInventory.storageCapacity(player);

        g.m_280614_(font, Component.m_237115_("gui.quavivel.ninja_card.jutsu_pack.quick"), x + 14, y + 12, NinjaCardTheme.GOLD, false);
        // The quick denominator 6 matches QUICK_COLUMNS, and the storage one below (15) matches
        // slots 6 to 20.
        String quickCount = quickCap + "/6";
        g.m_280614_(font, Component.m_237113_(quickCount), (x + w) - 14 - font.m_92895_(quickCount), y + 12, NinjaCardTheme.MUTED, false);

        int quickY = y + 28;
        drawGrid(g, player, x + 14, quickY, 0, QUICK_COLUMNS, QUICK_COLUMNS);

        // Storage starts 20 pixels below the single quick row: y + 28 + 22 + 4 + 20 = y + 74,
        // leaving room for its heading 16 pixels above.
        int storageTop = quickY + CELL + CELL_GAP + 20;
        g.m_280614_(font, Component.m_237115_("gui.quavivel.ninja_card.jutsu_pack.storage"), x + 14, storageTop - 16, NinjaCardTheme.GOLD, false);
        String storageCount = storageCap + "/15";
        g.m_280614_(font, Component.m_237113_(storageCount), (x + w) - 14 - font.m_92895_(storageCount), storageTop - 16, NinjaCardTheme.MUTED, false);

        // Fifteen storage slots in 6 columns lay out as rows of 6, 6 and 3.
        drawGrid(g, player, x + 14, storageTop, QUICK_COLUMNS, 21, STORAGE_COLUMNS);

        // Without quick capacity, the locked message takes the hint's place and the edit button is
        // not drawn.
        if (quickCap == 0) {
            String locked = Component.m_237115_("gui.quavivel.ninja_card.jutsu_pack.locked").getString();
            int textX = x + 14;
            g.m_280056_(font, locked, textX, y + h - 24, NinjaCardTheme.MUTED, false);
            return;
        }

        Component hint = Component.m_237110_("gui.quavivel.ninja_card.jutsu_pack.hint", KeyBindings.NYCOMBAT_MODE.m_90863_());
        g.m_280614_(font, hint, x + 14, y + h - 24, NinjaCardTheme.MUTED, false);

        int[] button = editButton(l);
        g.m_280509_(button[0], button[1], button[0] + button[2], button[1] + button[3], NinjaCardTheme.PANEL_SOFT);
        NinjaCardTheme.border(g, button[0], button[1], button[2], button[3], NinjaCardTheme.BORDER);
        String label = Component.m_237115_("gui.quavivel.ninja_card.jutsu_pack.edit").getString();
        // The label is centred horizontally, and vertically using 8 as its text height: (26 - 8) /
        // 2 = 9 pixels down.
        g.m_280056_(font, label, button[0] + (button[2] - font.m_92895_(label)) / 2, button[1] + (button[3] - 8) / 2, NinjaCardTheme.GOLD, false);
    }

    /**
     * Returns {x, y, width, height}: 152 by 26 pixels, right-aligned 14 pixels inside the right
     * column and ending 8 pixels above the panel bottom (34 - 26).
     */
    public static int[] editButton(NinjaCardRenderer.Layout l) {
        int w = EDIT_BUTTON_W;
        int h = EDIT_BUTTON_H;
        int x = (l.rightX() + l.rightW()) - 14 - w;
        int y = (l.radarY() + l.radarH()) - 34;
        return new int[]{x, y, w, h};
    }

    /**
     * The range is half-open and padded, so for a button at bx the accepted x values run from bx -
     * 3 up to but not including bx + 155.
     */
    public static boolean editButtonAt(NinjaCardRenderer.Layout l, int mouseX, int mouseY) {
        int[] b = editButton(l);
        return mouseX >= b[0] - EDIT_HIT_PADDING && mouseX < b[0] + b[2] + EDIT_HIT_PADDING
                && mouseY >= b[1] - EDIT_HIT_PADDING && mouseY < b[1] + b[3] + EDIT_HIT_PADDING;
    }

    /**
     * Draws slots fromSlot up to toSlot - 1, row-major from the origin; for example, storage slot
     * 13 has index 7, which is column 1 and row 1, so it sits at origin + 26, origin + 26.
     */
    private static void drawGrid(GuiGraphics g, Player player, int originX, int originY, int fromSlot, int toSlot, int columns) {
        for (int slot = fromSlot; slot < toSlot; slot++) {
            int i = slot - fromSlot;
            int cx = originX + ((i % columns) * (CELL + CELL_GAP));
            int cy = originY + ((i / columns) * (CELL + CELL_GAP));
            boolean enabled = JutsuScrollInventory.isSlotEnabled(player, slot);

            g.m_280509_(cx, cy, cx + CELL, cy + CELL, enabled ? CELL_BG : CELL_BG_LOCKED);
            NinjaCardTheme.border(g, cx, cy, CELL, CELL, CELL_BORDER);

            ItemStack stack = JutsuScrollInventory.peekStack(player, slot);
            // An item is drawn 3 pixels in from the cell corner; in a disabled slot it is darkened
            // again just inside the border, so stored items still show but read as unusable.
            if (!stack.m_41619_()) {
                g.m_280480_(stack, cx + 3, cy + 3);
                if (!enabled) {
                    g.m_280509_(cx + 1, cy + 1, cx + CELL - 1, cy + CELL - 1, 0xB0000000);
                }
            }
        }
    }

    /**
     * Returns the slot under the mouse, or -1; the origins must stay equal to the ones render uses
     * or clicks will land on the wrong slot.
     */
    public static int slotAt(NinjaCardRenderer.Layout l, int mouseX, int mouseY) {
        int x = l.leftX() + 14;
        int quickY = l.radarY() + 28;
        int hit = hitGrid(x, quickY, 0, QUICK_COLUMNS, QUICK_COLUMNS, mouseX, mouseY);
        if (hit >= 0) {
            return hit;
        }
        int storageTop = quickY + CELL + CELL_GAP + 20;
        return hitGrid(x, storageTop, QUICK_COLUMNS, 21, STORAGE_COLUMNS, mouseX, mouseY);
    }

    /**
     * Scans cells in slot order with half-open bounds, so a point in the 4-pixel gap between cells
     * matches nothing and yields -1.
     */
    private static int hitGrid(int originX, int originY, int fromSlot, int toSlot, int columns, int mouseX, int mouseY) {
        for (int slot = fromSlot; slot < toSlot; slot++) {
            int i = slot - fromSlot;
            int cx = originX + ((i % columns) * (CELL + CELL_GAP));
            int cy = originY + ((i / columns) * (CELL + CELL_GAP));
            if (mouseX >= cx && mouseX < cx + CELL && mouseY >= cy && mouseY < cy + CELL) {
                return slot;
            }
        }
        return -1;
    }

    /**
     * Returns an empty list for a null player or an index JutsuScrollInventory does not accept as
     * a slot; a locked empty slot yields only the locked line.
     */
    public static List<Component> tooltip(Player player, int slot) {
        List<Component> lines = new ArrayList<>();
        if (player == null || !JutsuScrollInventory.isSlot(slot)) {
            return lines;
        }
        if (!JutsuScrollInventory.isSlotEnabled(player, slot)) {
            lines.add(Component.m_237115_("gui.quavivel.ninja_card.jutsu_pack.slot_locked").m_130940_(ChatFormatting.DARK_GRAY));
        }

        ItemStack stack = JutsuScrollInventory.peekStack(player, slot);
        // Only jutsu items get a name, jutsu and XP lines; any other stack stops after the
        // optional locked line.
        if (stack.m_41619_() || !(stack.m_41720_() instanceof ItemJutsu.Base base)) {
            return lines;
        }

        lines.add(stack.m_41786_());
        ItemJutsu.JutsuEnum jutsu = ItemJutsu.getCurrentJutsu(stack);
        if (jutsu != null) {
            MutableComponent name = jutsu.getName().m_6881_().m_130940_(ChatFormatting.WHITE);
            // The rank letter is upper-cased and shown in red after two spaces, following the
            // white jutsu name on the same line.
            Component rank = Component.m_237113_("  " + Character.toUpperCase(jutsu.rank)).m_130940_(ChatFormatting.RED);
            lines.add(name.m_7220_(rank));
        }

        int xp = base.getCurrentJutsuXp(stack);
        int required = base.getCurrentJutsuRequiredXp(stack);
        // The displayed cap is three times the required XP, never below 1: with required 100 the
        // cap is 300, xp 150 shows green "150/300", and xp 400 shows gold "300/300", clipped by
        // the min below.
        int cap = Math.max(1, required * 3);
        ChatFormatting valueColor = xp >= cap ? ChatFormatting.GOLD
                : xp >= required ? ChatFormatting.GREEN
                : ChatFormatting.YELLOW;
        lines.add(Component.m_237113_("JXP ").m_130940_(ChatFormatting.GRAY)
                .m_7220_(Component.m_237113_(Math.min(xp, cap) + "/" + cap).m_130940_(valueColor)));
        // Below the required amount the extra untrained line appears; xp 80 with required 100 is
        // yellow and untrained.
        if (xp < required) {
            lines.add(Component.m_237115_("gui.quavivel.ninja_card.jutsu_pack.untrained").m_130940_(ChatFormatting.DARK_RED));
        }
        return lines;
    }
}
