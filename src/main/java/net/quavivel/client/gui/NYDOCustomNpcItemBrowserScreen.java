/*
 * Lists registered Forge items as single-item stacks for picking one, with a text search and ten
 * scrolling rows. The catalog is built once, filtered and sorted by registry id. Refresh rebuilds
 * visible from it and relabels the fixed row buttons starting at offset. Choosing a row, or the
 * button that picks an empty stack, passes the stack to the selection consumer and then shows the
 * parent screen. The parent's callback therefore runs before the parent is redisplayed. Back
 * returns without calling selection.
 */
package net.quavivel.client.gui;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;

/** Searchable catalog of registered Forge items, narrowed by an optional filter. */
public final class NYDOCustomNpcItemBrowserScreen extends Screen {
    private static final int WIDTH = 620;
    private static final int HEIGHT = 410;
    /**
     * Number of row buttons, and also the page size used to bound offset.
     */
    private static final int ROWS = 10;

    private final Screen parent;
    private final Predicate<ItemStack> filter;
    private final Consumer<ItemStack> selection;
    private final List<ItemStack> catalog = new ArrayList<>();
    /**
     * Subset of catalog that matches the current search, in catalog order.
     */
    private final List<ItemStack> visible = new ArrayList<>();
    private final List<NYDOAdminButton> rows = new ArrayList<>();
    private EditBox search;
    /**
     * Index in visible of the item on the first row.
     */
    private int offset;

    public NYDOCustomNpcItemBrowserScreen(Screen parent, Component title, Predicate<ItemStack> filter,
                                          Consumer<ItemStack> selection) {
        super(title);
        this.parent = parent;
        // A null filter accepts every item.
        this.filter = filter == null ? stack -> true : filter;
        this.selection = selection;
        // Skips empty stacks, Items.f_41852_ and stacks the filter rejects. Sorting is by registry
        // id string, and a missing id sorts as "".
        ForgeRegistries.ITEMS.getEntries().stream()
            .map(entry -> new ItemStack(entry.getValue()))
            .filter(stack -> !stack.m_41619_() && !stack.m_150930_(Items.f_41852_) && this.filter.test(stack))
            .sorted(Comparator.comparing(stack -> {
                ResourceLocation id = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
                return id == null ? "" : id.toString();
            }))
            .forEach(catalog::add);
    }

    /**
     * Any change to the search text resets offset to 0, so results start from the top.
     */
    @Override
    protected void m_7856_() {
        int x = left();
        int y = top();
        search = new EditBox(f_96547_, x + 18, y + 58, WIDTH - 36, 22,
            Component.m_237115_("gui.quavivel.nydo_custom_npc.inventory.search"));
        search.m_94199_(96);
        search.m_94151_(text -> { offset = 0; refresh(); });
        m_142416_(search);

        // Clearing here keeps repeated init runs from collecting stale row buttons.
        rows.clear();
        for (int i = 0; i < ROWS; i++) {
            int row = i;
            NYDOAdminButton button = new NYDOAdminButton(x + 18, y + 88 + i * 27, WIDTH - 36, 23, Component.m_237119_(),
                action -> choose(row), NYDOAdminButton.Style.SECONDARY);
            rows.add(button);
            m_142416_(button);
        }
        // Selects an empty stack directly, without checking the filter.
        m_142416_(new NYDOAdminButton(x + 18, y + HEIGHT - 45, 110, 26,
            Component.m_237115_("gui.quavivel.nydo_custom_npc.inventory.normal_eye"),
            action -> select(ItemStack.f_41583_), NYDOAdminButton.Style.SECONDARY));
        m_142416_(new NYDOAdminButton(x + WIDTH - 128, y + HEIGHT - 45, 110, 26,
            Component.m_237115_("gui.quavivel.nydo_custom_npc.back"), action -> m_7379_(),
            NYDOAdminButton.Style.DANGER));
        // Runs once so the rows are filled before any search text is typed.
        refresh();
    }

    /**
     * Matching is a case-insensitive substring test on the display name or the registry id. Offset
     * is then clamped to 0 through size minus ROWS, so 25 matches allow offsets up to 15.
     */
    private void refresh() {
        visible.clear();
        String query = search == null ? "" : search.m_94155_().trim().toLowerCase();
        for (ItemStack stack : catalog) {
            ResourceLocation id = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
            String name = stack.m_41786_().getString().toLowerCase();
            if (query.isEmpty() || name.contains(query)
                || (id != null && id.toString().toLowerCase().contains(query))) {
                visible.add(stack);
            }
        }
        offset = Math.max(0, Math.min(offset, Math.max(0, visible.size() - ROWS)));
        for (int i = 0; i < rows.size(); i++) {
            int index = offset + i;
            NYDOAdminButton row = rows.get(i);
            // Rows past the end of visible are hidden rather than relabelled.
            row.f_93624_ = index < visible.size();
            if (row.f_93624_) {
                ItemStack stack = visible.get(index);
                ResourceLocation id = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
                row.m_93666_(Component.m_237113_(stack.m_41786_().getString()
                    + "  ·  " + (id == null ? "unknown" : id)));
            }
        }
    }

    private void choose(int row) {
        // Maps the clicked row to an index in visible; out-of-range indices do nothing.
        int index = offset + row;
        if (index >= 0 && index < visible.size()) select(visible.get(index));
    }

    private void select(ItemStack stack) {
        // A null stack becomes the empty stack before it reaches selection.
        selection.accept(stack == null ? ItemStack.f_41583_ : stack.m_41777_());
        if (f_96541_ != null) f_96541_.m_91152_(parent);
    }

    /**
     * Moves three rows per notch, toward the top for positive delta: offset 5 with delta 1 becomes
     * 2. The event is always reported as handled.
     */
    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        int previous = offset;
        offset = Math.max(0, Math.min(offset - (int) Math.signum(delta) * 3,
            Math.max(0, visible.size() - ROWS)));
        if (previous != offset) refresh();
        return true;
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        NYDOAdminGuiTheme.drawBackdrop(graphics, f_96543_, f_96544_);
        int x = left();
        int y = top();
        NYDOAdminGuiTheme.drawWindow(graphics, x, y, WIDTH, HEIGHT, f_96539_, f_96547_);
        graphics.m_280614_(f_96547_, Component.m_237115_(
            "gui.quavivel.nydo_custom_npc.inventory.search_hint"), x + 18, y + 47, 0xFF586A73, false);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        // Item icons are drawn after the widgets so they appear on top of the row buttons, 7
        // pixels in from each row's left edge.
        for (int i = 0; i < ROWS; i++) {
            int index = offset + i;
            if (index < visible.size()) graphics.m_280480_(visible.get(index), x + 25, y + 91 + i * 27);
        }
        // Footer shows the one-based range and total, for example "11–20 / 57".
        graphics.m_280614_(f_96547_, Component.m_237113_((offset + 1)
            + "–" + Math.min(visible.size(), offset + ROWS) + " / " + visible.size()),
            x + 145, y + HEIGHT - 36, 0xFF586A73, false);
    }

    @Override
    public void m_7379_() {
        if (f_96541_ != null) f_96541_.m_91152_(parent);
    }

    private int left() { return f_96543_ / 2 - WIDTH / 2; }
    private int top() { return Math.max(8, f_96544_ / 2 - HEIGHT / 2); }
}
