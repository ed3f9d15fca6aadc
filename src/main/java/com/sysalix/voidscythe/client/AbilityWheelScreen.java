/*
 * Client screen that lays the held item's powers out as up to eight buttons on a circle, one page
 * at a time, and sends the clicked power's index to the server. m_7856_ finds the held ability
 * item and works out the page count and the starting page. rebuildPageEntries turns the current
 * page into positioned WheelEntry records. Render draws those entries and the click handler
 * hit-tests them, while the arrow keys change page and rebuild the list.
 */
package com.sysalix.voidscythe.client;

import com.sysalix.voidscythe.VoidScytheMod;
import com.sysalix.voidscythe.item.LegendaryAbilityItem;
import com.sysalix.voidscythe.network.AbilitySelectPacket;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import org.lwjgl.glfw.GLFW;

public class AbilityWheelScreen extends Screen {
    private static final int ENTRIES_PER_PAGE = 8;
    private static final int BUTTON_WIDTH = 124;
    private static final int BUTTON_HEIGHT = 22;

    /**
     * Buttons for the current page only; each keeps its absolute ability index, not its slot on
     * the page.
     */
    private final List<WheelEntry> entries = new ArrayList<>();
    private String itemName = "";
    private int selectedIndex;
    private int abilityCount;
    private int page;
    private int pageCount = 1;
    private ItemStack stack = ItemStack.f_41583_;
    private LegendaryAbilityItem abilityItem;

    public AbilityWheelScreen() {
        super(Component.m_237113_("Select Power"));
    }

    @Override
    protected void m_7856_() {
        // Cleared before the player check, so every run starts with no buttons from an earlier
        // stack.
        entries.clear();

        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ == null) {
            return;
        }

        stack = ItemStack.f_41583_;
        abilityItem = null;
        // Hands are checked in InteractionHand.values() order, and the first one holding an
        // ability item with at least one power is used; an item with zero powers is passed over.
        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack held = minecraft.f_91074_.m_21120_(hand);
            if (held.m_41720_() instanceof LegendaryAbilityItem item) {
                if (item.getAbilityCount(held) > 0) {
                    stack = held;
                    abilityItem = item;
                    break;
                }
            }
        }
        // With no usable item, entries stay empty and the other fields keep their earlier values.
        // On a first run itemName is still empty, so render shows the no-powers text.
        if (abilityItem == null) {
            return;
        }

        itemName = stack.m_41786_().getString();
        selectedIndex = abilityItem.getSelectedAbilityIndex(stack);
        abilityCount = abilityItem.getAbilityCount(stack);
        // Example: 13 powers give ceil(13 / 8) = 2 pages, and a selected index of 10 opens on page
        // 10 / 8 = 1, the second page.
        pageCount = Math.max(1, (int) Math.ceil(abilityCount / (double) ENTRIES_PER_PAGE));
        page = clamp(selectedIndex / ENTRIES_PER_PAGE, 0, pageCount - 1);
        rebuildPageEntries();
    }

    private void rebuildPageEntries() {
        entries.clear();

        int centerX = this.f_96543_ / 2;
        int centerY = this.f_96544_ / 2 + 4;
        // The radius is 34% of the smaller screen side, held between 96 and 260; a 854 by 480
        // screen gives 480 * 0.34 = 163.2.
        double radius = Math.min(260.0, Math.max(96.0, Math.min(this.f_96543_, this.f_96544_) * 0.34));
        int first = page * ENTRIES_PER_PAGE;
        int last = Math.min(abilityCount, first + ENTRIES_PER_PAGE);
        int visibleCount = Math.max(1, last - first);

        // Entries are laid out on a circle starting at the top, clamped to the screen.
        for (int i = first; i < last; i++) {
            int pageIndex = i - first;
            // Angles step by a fixed eighth of a turn from -PI/2. Slot 0 sits at the top, slot 2
            // at the right and slot 4 at the bottom, and a short last page keeps those slot
            // positions instead of spreading out.
            double angle = -Math.PI / 2.0 + Math.PI * 2.0 * pageIndex / 8.0;
            // Each button is centred on the circle, then its top-left corner is clamped to keep 6
            // pixels at the sides, 28 at the top and 8 at the bottom. If a tiny screen makes min
            // exceed max, clamp returns min.
            int x = clamp((int) Math.round(centerX + Math.cos(angle) * radius - BUTTON_WIDTH / 2.0), 6, this.f_96543_ - BUTTON_WIDTH - 6);
            int y = clamp((int) Math.round(centerY + Math.sin(angle) * radius - BUTTON_HEIGHT / 2.0), 28, this.f_96544_ - BUTTON_HEIGHT - 8);
            entries.add(new WheelEntry(i, abilityItem.getAbilityName(stack, i), x, y));
        }
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(graphics);

        int centerX = this.f_96543_ / 2;
        int centerY = this.f_96544_ / 2 + 4;

        // A full-screen dark tint, then a 152 by 50 pixel centre panel for the item name and page
        // number.
        graphics.m_280509_(0, 0, this.f_96543_, this.f_96544_, 0xAA05050A);
        graphics.m_280509_(centerX - 76, centerY - 25, centerX + 76, centerY + 25, 0xD0181824);
        graphics.m_280137_(this.f_96547_, itemName.isEmpty() ? "No selectable powers" : itemName, centerX, centerY - 16, 0xE8D8FF);
        graphics.m_280137_(this.f_96547_, "Page " + (page + 1) + " / " + pageCount, centerX, centerY + 2, 0xA8A8B8);
        if (pageCount > 1) {
            graphics.m_280137_(this.f_96547_, "< / >", centerX, centerY + 16, 0x9090A8);
        }

        for (WheelEntry entry : entries) {
            boolean hovered = entry.contains(mouseX, mouseY);
            boolean selected = entry.index == selectedIndex;
            // Selected takes precedence over hovered when both apply.
            int fill = selected ? 0xD07034AA : hovered ? 0xD040506C : 0xC0222432;
            int border = selected ? 0xFFE6B8FF : hovered ? 0xFF9ED8FF : 0xFF555568;
            // The border rectangle is one pixel larger on every side, and the fill is painted over
            // it, leaving a one-pixel outline.
            graphics.m_280509_(entry.x - 1, entry.y - 1, entry.x + BUTTON_WIDTH + 1, entry.y + BUTTON_HEIGHT + 1, border);
            graphics.m_280509_(entry.x, entry.y, entry.x + BUTTON_WIDTH, entry.y + BUTTON_HEIGHT, fill);
            graphics.m_280137_(this.f_96547_, fit(entry.name), entry.x + BUTTON_WIDTH / 2, entry.y + 7, selected ? 0xFFFFFF : 0xDDE4FF);
        }

        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (button == 0) {
            for (WheelEntry entry : entries) {
                if (entry.contains(mouseX, mouseY)) {
                    // Only the absolute ability index is sent to the server, and the screen closes
                    // right after sending.
                    VoidScytheMod.NETWORK.sendToServer(new AbilitySelectPacket(entry.index));
                    this.m_7379_();
                    return true;
                }
            }
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // A key matching the f_92092_ key mapping closes the screen; this is checked before the
        // arrow keys.
        if (this.f_96541_ != null && this.f_96541_.f_91066_.f_92092_.m_90832_(keyCode, scanCode)) {
            this.m_7379_();
            return true;
        }
        if (keyCode == GLFW.GLFW_KEY_LEFT) {
            changePage(-1);
            return true;
        }
        if (keyCode == GLFW.GLFW_KEY_RIGHT) {
            changePage(1);
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    private void changePage(int direction) {
        if (pageCount <= 1) {
            return;
        }
        // floorMod wraps both ways: with 2 pages, going left from page 0 gives floorMod(-1, 2) =
        // 1.
        page = Math.floorMod(page + direction, pageCount);
        rebuildPageEntries();
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    /**
     * Names wider than 114 pixels lose one character at a time until they fit with an ellipsis. At
     * least three characters are kept even if the result is still too wide.
     */
    private String fit(String name) {
        if (this.f_96547_.m_92895_(name) <= BUTTON_WIDTH - 10) {
            return name;
        }
        String shortened = name;
        while (shortened.length() > 3 && this.f_96547_.m_92895_(shortened + "...") > BUTTON_WIDTH - 10) {
            shortened = shortened.substring(0, shortened.length() - 1);
        }
        return shortened + "...";
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    private record WheelEntry(int index, String name, int x, int y) {
        private boolean contains(double mouseX, double mouseY) {
            // Edges count as inside, matching the 124 by 22 button drawn from x, y.
            return mouseX >= x && mouseX <= x + BUTTON_WIDTH && mouseY >= y && mouseY <= y + BUTTON_HEIGHT;
        }
    }
}
