/*
 * Lets the user build an NPC jutsu loadout. A searchable item list on the left chooses which
 * catalog item's techniques appear on the right, and clicking a technique row toggles it in the
 * shared selection set. The constructor seeds that set from the caller's list and starts on the
 * first selected item that is still in the catalog; failing that, it uses the first catalog item,
 * or the no-jutsu item if the catalog is empty. After every change, the two fixed button windows
 * are rewritten from the filtered items, the entries and the two scroll offsets. The accept button
 * hands the callback the set sorted by item id and then jutsu index.
 */
package net.quavivel.client.gui;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.quavivel.customnpc.NYDOCustomNpcConfig;
import net.quavivel.customnpc.NYDOCustomNpcJutsuCatalog;
import net.quavivel.customnpc.NYDOCustomNpcJutsuSelection;

public final class NYDOCustomNpcJutsuScreen extends Screen {
    private static final int PANEL_WIDTH = 700;
    private static final int PANEL_HEIGHT = 390;
    private static final int VISIBLE_ITEMS = 9;
    private static final int VISIBLE_JUTSUS = 9;

    private final Screen parent;
    private final Consumer<List<NYDOCustomNpcJutsuSelection>> accepted;
    /**
     * Catalog item ids are read once, when the screen is constructed; filtering and the initial
     * item choice both work from this snapshot.
     */
    private final List<ResourceLocation> itemIds = NYDOCustomNpcJutsuCatalog.itemIds();
    private final List<ResourceLocation> filteredItems = new ArrayList<>();
    /**
     * Insertion-ordered and duplicate-free, so repeated selections from the caller collapse into
     * one. Toggling and the checked state look up a freshly built selection object, so membership
     * depends on the selection type's equality.
     */
    private final Set<NYDOCustomNpcJutsuSelection> selected = new LinkedHashSet<>();
    /**
     * Any technique whose chakra cost is above this value cannot be toggled and is labelled as
     * lacking chakra.
     */
    private final double chakraCapacity;
    /**
     * Fixed row buttons; scrolling changes which filtered item or entry each row shows, not the
     * buttons themselves.
     */
    private final NYDOAdminButton[] itemRows = new NYDOAdminButton[VISIBLE_ITEMS];
    private final NYDOAdminButton[] jutsuRows = new NYDOAdminButton[VISIBLE_JUTSUS];

    /**
     * Item whose techniques are listed; rendering compares it with the no-jutsu item to decide
     * which hint to draw.
     */
    private ResourceLocation itemId;
    private List<NYDOCustomNpcJutsuCatalog.Entry> entries = List.of();
    private EditBox search;
    /**
     * Kept outside the search box because the box is rebuilt on every re-initialisation and is
     * refilled from this text.
     */
    private String query = "";
    private int itemScroll;
    private int jutsuScroll;

    public NYDOCustomNpcJutsuScreen(Screen parent, List<NYDOCustomNpcJutsuSelection> selected, double chakraCapacity,
            Consumer<List<NYDOCustomNpcJutsuSelection>> accepted) {
        super(Component.m_237115_("gui.quavivel.nydo_custom_npc.jutsu_editor"));
        this.parent = parent;
        this.accepted = accepted;
        this.chakraCapacity = chakraCapacity;
        // A null list is treated as an empty selection.
        if (selected != null) {
            this.selected.addAll(selected);
        }

        // Example: if the selection holds one entry for an item missing from the catalog and then
        // one for a catalog item, the catalog item is shown first.
        ResourceLocation initial = this.selected.stream()
                .map(NYDOCustomNpcJutsuSelection::itemId)
                .filter(itemIds::contains)
                .findFirst()
                .orElse(null);
        itemId = initial != null ? initial
                : itemIds.isEmpty() ? NYDOCustomNpcConfig.NO_JUTSU_ITEM : itemIds.get(0);
        // Runs before the widgets exist, so the jutsu row array is still empty here;
        // refreshJutsuRows skips null rows for that reason.
        refreshEntries();
    }

    @Override
    protected void m_7856_() {
        int x = panelX();
        int y = panelY();
        search = new EditBox(f_96547_, x + 18, y + 72, 224, 22,
                Component.m_237115_("gui.quavivel.nydo_custom_npc.search_jutsu_item"));
        search.m_94144_(query);
        // Every keystroke jumps the item list back to the top, so the first match is always
        // visible.
        search.m_94151_(value -> {
            query = value;
            itemScroll = 0;
            refreshItems();
        });
        m_142416_(search);

        for (int i = 0; i < VISIBLE_ITEMS; i++) {
            // Copied into a per-iteration local so each button's handler keeps its own row number.
            int row = i;
            // Rows are 24 px apart, so the ninth row sits at y + 294.
            itemRows[i] = m_142416_(new NYDOAdminButton(x + 18, y + 102 + i * 24, 224, 22,
                    Component.m_237119_(), ignored -> chooseItem(row), NYDOAdminButton.Style.CHOICE));
        }
        for (int i = 0; i < VISIBLE_JUTSUS; i++) {
            int row = i;
            jutsuRows[i] = m_142416_(new NYDOAdminButton(x + 264, y + 102 + i * 24, 418, 22,
                    Component.m_237119_(), ignored -> toggle(row), NYDOAdminButton.Style.CHOICE));
        }
        m_142416_(new NYDOAdminButton(x + 18, y + 326, 34, 22,
                Component.m_237113_("^"), ignored -> scrollItems(-1), NYDOAdminButton.Style.SECONDARY));
        m_142416_(new NYDOAdminButton(x + 58, y + 326, 34, 22,
                Component.m_237113_("v"), ignored -> scrollItems(1), NYDOAdminButton.Style.SECONDARY));
        m_142416_(new NYDOAdminButton(x + 264, y + 326, 34, 22,
                Component.m_237113_("^"), ignored -> scrollJutsus(-1), NYDOAdminButton.Style.SECONDARY));
        m_142416_(new NYDOAdminButton(x + 304, y + 326, 34, 22,
                Component.m_237113_("v"), ignored -> scrollJutsus(1), NYDOAdminButton.Style.SECONDARY));
        m_142416_(new NYDOAdminButton(x + 18, y + 356, 132, 24,
                Component.m_237115_("gui.quavivel.nydo_custom_npc.no_jutsu"),
                ignored -> selectNoJutsu(), NYDOAdminButton.Style.SECONDARY));
        m_142416_(new NYDOAdminButton(x + 496, y + 354, 88, 26,
                Component.m_237115_("gui.quavivel.nydo_custom_npc.use_loadout"),
                ignored -> accept(), NYDOAdminButton.Style.SUCCESS));
        m_142416_(new NYDOAdminButton(x + 590, y + 354, 92, 26,
                Component.m_237115_("gui.quavivel.nydo_custom_npc.back"),
                ignored -> m_7379_(), NYDOAdminButton.Style.DANGER));
        // Must run after the row arrays are filled, because refreshItems has no null guard of its
        // own.
        refreshItems();
        refreshJutsuRows();
    }

    private void refreshItems() {
        filteredItems.clear();
        // Case-insensitive substring match on the full id; Locale.ROOT keeps the lower-casing
        // independent of the user's locale. A blank query keeps every item.
        String needle = query.trim().toLowerCase(Locale.ROOT);
        for (ResourceLocation id : itemIds) {
            if (!needle.isBlank() && !id.toString().toLowerCase(Locale.ROOT).contains(needle)) {
                continue;
            }
            filteredItems.add(id);
        }
        // Example: 12 matches give a maximum offset of 3, so a saved offset of 5 clamps to 3; with
        // 9 or fewer matches the offset is 0.
        int maximum = Math.max(0, filteredItems.size() - VISIBLE_ITEMS);
        itemScroll = Math.max(0, Math.min(itemScroll, maximum));
        for (int i = 0; i < VISIBLE_ITEMS; i++) {
            int index = itemScroll + i;
            itemRows[i].f_93624_ = index < filteredItems.size();
            if (index < filteredItems.size()) {
                ResourceLocation id = filteredItems.get(index);
                // The per-item count of selected techniques feeds both the label and the complete
                // marker.
                long selectedCount = selectedCount(id);
                itemRows[i].m_93666_(selectedCount > 0L
                        ? Component.m_237110_("gui.quavivel.nydo_custom_npc.jutsu_item_selected_count", id, selectedCount)
                        : Component.m_237113_(id.toString()));
                itemRows[i].setSelected(id.equals(itemId));
                itemRows[i].setMarker(selectedCount > 0L ? NYDOAdminButton.Marker.COMPLETE : NYDOAdminButton.Marker.NONE);
            }
        }
    }

    private void chooseItem(int row) {
        // The row number is screen-relative, so the scroll offset is added to find the filtered
        // index.
        int index = itemScroll + row;
        if (index < 0 || index >= filteredItems.size()) {
            return;
        }
        ResourceLocation chosen = filteredItems.get(index);
        // Entries are reloaded only for a different item, because reloading also resets the
        // technique scroll.
        if (!chosen.equals(itemId)) {
            itemId = chosen;
            refreshEntries();
        }
        // Always redrawn so the highlight moves to the clicked row.
        refreshItems();
    }

    private void selectNoJutsu() {
        itemId = NYDOCustomNpcConfig.NO_JUTSU_ITEM;
        // Clears techniques from every item, not only the one on screen.
        selected.clear();
        refreshEntries();
        refreshItems();
    }

    private void refreshEntries() {
        entries = NYDOCustomNpcJutsuCatalog.entriesFor(itemId);
        // A new entry list may be shorter than the old offset, so the scroll starts again at the
        // top.
        jutsuScroll = 0;
        refreshJutsuRows();
    }

    private void toggle(int row) {
        int index = jutsuScroll + row;
        if (index < 0 || index >= entries.size()) {
            return;
        }
        NYDOCustomNpcJutsuCatalog.Entry entry = entries.get(index);
        // Repeats the check that disables the row, so unusable or unaffordable techniques are
        // never added.
        if (!entry.npcCompatible() || entry.descriptor().chakraCost() > chakraCapacity) {
            return;
        }
        NYDOCustomNpcJutsuSelection selection = new NYDOCustomNpcJutsuSelection(entry.itemId(), entry.jutsuIndex());
        // Loadouts are capped at 32 techniques
        if (!selected.remove(selection) && selected.size() < 32) {
            selected.add(selection);
        }
        // Item labels are refreshed too, because their selected counts changed.
        refreshItems();
        refreshJutsuRows();
    }

    private void refreshJutsuRows() {
        for (int i = 0; i < VISIBLE_JUTSUS; i++) {
            if (jutsuRows[i] == null) {
                continue;
            }
            int index = jutsuScroll + i;
            boolean visible = index < entries.size();
            jutsuRows[i].f_93624_ = visible;
            if (!visible) {
                continue;
            }
            NYDOCustomNpcJutsuCatalog.Entry entry = entries.get(index);
            // Here, compatible means both usable by an NPC and within chakra capacity; rows that
            // fail either check are made inactive.
            boolean affordable = entry.descriptor().chakraCost() <= chakraCapacity;
            boolean compatible = entry.npcCompatible() && affordable;
            boolean checked = selected.contains(new NYDOCustomNpcJutsuSelection(entry.itemId(), entry.jutsuIndex()));
            jutsuRows[i].f_93623_ = compatible;
            jutsuRows[i].setSelected(checked);
            // Marker priority is checked, then usable, then warning, so a checked technique that
            // is now too costly still shows as complete.
            jutsuRows[i].setMarker(checked ? NYDOAdminButton.Marker.COMPLETE
                    : compatible ? NYDOAdminButton.Marker.NONE : NYDOAdminButton.Marker.WARNING);
            // The suffix prefers the incompatibility reason (its key built by appending the
            // reason), then insufficient chakra, then the formatted cost.
            Component suffix = !entry.npcCompatible()
                    ? Component.m_237115_("gui.quavivel.nydo_custom_npc.jutsu_incompatible."
                    + entry.incompatibilityReason())
                    : !affordable ? Component.m_237115_("gui.quavivel.nydo_custom_npc.insufficient_chakra")
                    : Component.m_237110_("gui.quavivel.nydo_custom_npc.chakra_cost",
                    format(entry.descriptor().chakraCost()));
            jutsuRows[i].m_93666_(Component.m_237119_()
                    .m_7220_(entry.jutsu().getName()).m_7220_(Component.m_237113_(" - ")).m_7220_(suffix));
        }
    }

    private void scrollItems(int amount) {
        int maximum = Math.max(0, filteredItems.size() - VISIBLE_ITEMS);
        itemScroll = Math.max(0, Math.min(maximum, itemScroll + amount));
        refreshItems();
    }

    private void scrollJutsus(int amount) {
        // Example: 20 entries with 9 rows allow offsets 0 to 11.
        int maximum = Math.max(0, entries.size() - VISIBLE_JUTSUS);
        jutsuScroll = Math.max(0, Math.min(maximum, jutsuScroll + amount));
        refreshJutsuRows();
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        int x = panelX();
        int y = panelY();
        // The wheel acts only on the list band: the left column scrolls items and the right column
        // scrolls techniques. A positive delta moves up one row.
        if (mouseY < y + 98 || mouseY > y + 324) {
            return super.m_6050_(mouseX, mouseY, delta);
        }
        if (mouseX >= x + 12 && mouseX <= x + 248) {
            scrollItems(delta > 0.0 ? -1 : 1);
            return true;
        }
        if (mouseX >= x + 258 && mouseX <= x + 688) {
            scrollJutsus(delta > 0.0 ? -1 : 1);
            return true;
        }
        return super.m_6050_(mouseX, mouseY, delta);
    }

    private void accept() {
        // Example order: (b:x, 0), (a:y, 2), (a:y, 1) becomes a:y 1, a:y 2, b:x 0. The screen
        // stays open after the callback.
        accepted.accept(selected.stream()
                .sorted(Comparator.comparing((NYDOCustomNpcJutsuSelection value) -> value.itemId().toString())
                        .thenComparingInt(NYDOCustomNpcJutsuSelection::jutsuIndex))
                .toList());
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        NYDOAdminGuiTheme.drawBackdrop(graphics, f_96543_, f_96544_);
        int x = panelX();
        int y = panelY();
        NYDOAdminGuiTheme.drawWindow(graphics, x, y, PANEL_WIDTH, PANEL_HEIGHT, f_96539_, f_96547_);
        NYDOAdminGuiTheme.drawCard(graphics, x + 12, y + 52, 236, 296, false);
        NYDOAdminGuiTheme.drawCard(graphics, x + 258, y + 52, 430, 296, true);
        NYDOAdminGuiTheme.drawSectionTitle(graphics, f_96547_,
                Component.m_237115_("gui.quavivel.nydo_custom_npc.jutsu_items"), x + 18, y + 54, 224, -12683107);
        NYDOAdminGuiTheme.drawSectionTitle(graphics, f_96547_,
                Component.m_237115_("gui.quavivel.nydo_custom_npc.techniques"), x + 264, y + 54, 418, -3578019);
        // Shows the selected count against the 32-technique cap together with the formatted chakra
        // capacity.
        graphics.m_280614_(f_96547_, Component.m_237110_("gui.quavivel.nydo_custom_npc.jutsu_capacity",
                        selected.size(), 32, format(chakraCapacity)),
                x + 264, y + 82, -10982797, false);
        if (!entries.isEmpty()) {
            // The icon comes from the first entry's display stack, so it is drawn only when the
            // item has techniques.
            graphics.m_280480_(entries.get(0).displayStack(), x + 660, y + 72);
        }
        if (itemId.equals(NYDOCustomNpcConfig.NO_JUTSU_ITEM)) {
            NYDOAdminGuiTheme.drawWrapped(graphics, f_96547_,
                    Component.m_237115_("gui.quavivel.nydo_custom_npc.no_jutsu_selected_hint"), x + 276, y + 122, 390, -10982797);
        } else if (entries.isEmpty()) {
            NYDOAdminGuiTheme.drawWrapped(graphics, f_96547_,
                    Component.m_237115_("gui.quavivel.nydo_custom_npc.no_techniques"), x + 276, y + 122, 390, -3578019);
        }
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public void m_7379_() {
        // Returns to the parent without calling the callback, so unaccepted changes are dropped.
        f_96541_.m_91152_(parent);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    private int panelX() {
        // Centred horizontally; on screens narrower than 700 px this value is negative.
        return f_96543_ / 2 - PANEL_WIDTH / 2;
    }

    private int panelY() {
        // Centred vertically but never closer than 8 px to the top.
        return Math.max(8, f_96544_ / 2 - PANEL_HEIGHT / 2);
    }

    private static String format(double value) {
        // Whole numbers print without decimals, others with one place: 40.0 becomes "40" and 2.46
        // becomes "2.5".
        return value == Math.rint(value) ? Long.toString((long) value)
                : String.format(Locale.ROOT, "%.1f", value);
    }

    private long selectedCount(ResourceLocation id) {
        return selected.stream().filter(value -> value.itemId().equals(id)).count();
    }
}
