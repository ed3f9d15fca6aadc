/*
 * Lists the ids of client resources under a root folder whose paths end in a given suffix. The
 * user can filter them by substring and pick one, and the picked id is passed to a callback. The
 * list is loaded on first initialisation, sorted by full id and capped at 20,000 entries. The
 * filtered list, scroll offset and selection drive a fixed set of row buttons. The accept button
 * is enabled only while the selection still resolves to a loaded resource, and closing returns to
 * the parent screen.
 */
package net.quavivel.client.gui;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public final class NYDOCustomNpcResourceBrowserScreen extends Screen {
    private static final int PANEL_WIDTH = 640;
    private static final int PANEL_HEIGHT = 370;
    private static final int VISIBLE_ROWS = 11;

    private final Screen parent;
    /**
     * Folder passed to the resource listing; suffix is matched against the end of each resource
     * path.
     */
    private final String root;
    private final String suffix;
    private final Consumer<ResourceLocation> accepted;
    /**
     * Filled only while empty, so later re-initialisations keep the loaded list; an empty listing
     * is queried again on each re-initialisation.
     */
    private final List<ResourceLocation> all = new ArrayList<>();
    private final List<ResourceLocation> filtered = new ArrayList<>();
    private final NYDOAdminButton[] rows = new NYDOAdminButton[VISIBLE_ROWS];

    private EditBox search;
    private NYDOAdminButton acceptButton;
    /**
     * May be null or an id outside the list; it starts as the caller's value.
     */
    private ResourceLocation selected;
    private String query = "";
    private int scroll;

    public NYDOCustomNpcResourceBrowserScreen(Screen parent, Component title, String root, String suffix,
            ResourceLocation selected, Consumer<ResourceLocation> accepted) {
        super(title);
        this.parent = parent;
        this.root = root;
        this.suffix = suffix;
        this.selected = selected;
        this.accepted = accepted;
    }

    @Override
    protected void m_7856_() {
        if (all.isEmpty()) {
            // Sorting by toString orders by namespace first, and the 20,000 cap is applied after
            // sorting, so the alphabetically first ids are kept.
            f_96541_.m_91098_().m_214159_(root, id -> id.m_135815_().endsWith(suffix)).keySet()
                    .stream().sorted(Comparator.comparing(ResourceLocation::toString)).limit(20_000).forEach(all::add);
        }
        int x = panelX();
        int y = panelY();
        search = new EditBox(f_96547_, x + 18, y + 66, 374, 22,
                Component.m_237115_("gui.quavivel.nydo_custom_npc.search"));
        search.m_94144_(query);
        search.m_94151_(value -> {
            // Each edit returns the list to its first match.
            query = value;
            scroll = 0;
            refresh();
        });
        m_142416_(search);
        for (int i = 0; i < VISIBLE_ROWS; i++) {
            int row = i;
            // Eleven rows spaced 22 px apart, from y + 94 down to y + 314.
            rows[i] = m_142416_(new NYDOAdminButton(x + 18, y + 94 + i * 22, 374, 20,
                    Component.m_237119_(), ignored -> choose(row), NYDOAdminButton.Style.CHOICE));
        }
        m_142416_(new NYDOAdminButton(x + 18, y + 342, 34, 22,
                Component.m_237113_("^"), ignored -> scrollBy(-1), NYDOAdminButton.Style.SECONDARY));
        m_142416_(new NYDOAdminButton(x + 58, y + 342, 34, 22,
                Component.m_237113_("v"), ignored -> scrollBy(1), NYDOAdminButton.Style.SECONDARY));
        acceptButton = m_142416_(new NYDOAdminButton(x + 442, y + 328, 88, 26,
                Component.m_237115_("gui.quavivel.nydo_custom_npc.use_selected"),
                ignored -> accept(), NYDOAdminButton.Style.SUCCESS));
        m_142416_(new NYDOAdminButton(x + 536, y + 328, 86, 26,
                Component.m_237115_("gui.quavivel.nydo_custom_npc.back"),
                ignored -> m_7379_(), NYDOAdminButton.Style.DANGER));
        // Runs after the accept button exists, so its enabled state is set on first display.
        refresh();
    }

    private void refresh() {
        filtered.clear();
        String needle = query.trim().toLowerCase(Locale.ROOT);
        for (ResourceLocation id : all) {
            // Case-insensitive substring match on the full id; a blank query keeps every resource.
            if (!needle.isBlank() && !id.toString().toLowerCase(Locale.ROOT).contains(needle)) {
                continue;
            }
            filtered.add(id);
        }
        int maximum = Math.max(0, filtered.size() - VISIBLE_ROWS);
        // Example: 30 matches with 11 rows allow offsets 0 to 19.
        scroll = Math.max(0, Math.min(scroll, maximum));
        refreshRows();
    }

    private void refreshRows() {
        for (int i = 0; i < VISIBLE_ROWS; i++) {
            int index = scroll + i;
            rows[i].f_93624_ = index < filtered.size();
            if (index < filtered.size()) {
                ResourceLocation id = filtered.get(index);
                rows[i].m_93666_(Component.m_237113_(id.toString()));
                rows[i].setSelected(id.equals(selected));
                rows[i].setMarker(id.equals(selected) ? NYDOAdminButton.Marker.COMPLETE : NYDOAdminButton.Marker.NONE);
            }
        }
        if (acceptButton != null) {
            // Requires the selection to resolve to an actual resource, so an initial id that is no
            // longer loaded leaves the button disabled.
            acceptButton.f_93623_ = selected != null
                    && f_96541_.m_91098_().m_213713_(selected).isPresent();
        }
    }

    private void choose(int row) {
        // The row number is screen-relative, so the scroll offset is added.
        int index = scroll + row;
        if (index < 0 || index >= filtered.size()) {
            return;
        }
        selected = filtered.get(index);
        refreshRows();
    }

    private void scrollBy(int amount) {
        int maximum = Math.max(0, filtered.size() - VISIBLE_ROWS);
        scroll = Math.max(0, Math.min(maximum, scroll + amount));
        refreshRows();
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        int x = panelX();
        int y = panelY();
        // The wheel works only over the list card; a positive delta scrolls up one row.
        if (mouseX >= x + 12 && mouseX <= x + 400 && mouseY >= y + 90 && mouseY <= y + 340) {
            scrollBy(delta > 0.0 ? -1 : 1);
            return true;
        }
        return super.m_6050_(mouseX, mouseY, delta);
    }

    private void accept() {
        // Repeats the existence check so the callback never receives an id that fails to resolve.
        // The screen stays open afterwards.
        if (selected != null && f_96541_.m_91098_().m_213713_(selected).isPresent()) {
            accepted.accept(selected);
        }
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        NYDOAdminGuiTheme.drawBackdrop(graphics, f_96543_, f_96544_);
        int x = panelX();
        int y = panelY();
        NYDOAdminGuiTheme.drawWindow(graphics, x, y, PANEL_WIDTH, PANEL_HEIGHT, f_96539_, f_96547_);
        NYDOAdminGuiTheme.drawCard(graphics, x + 12, y + 52, 386, 282, false);
        NYDOAdminGuiTheme.drawCard(graphics, x + 410, y + 52, 218, 264, true);
        NYDOAdminGuiTheme.drawSectionTitle(graphics, f_96547_,
                Component.m_237115_("gui.quavivel.nydo_custom_npc.loaded_resources"), x + 18, y + 54, 374, -12683107);
        NYDOAdminGuiTheme.drawSectionTitle(graphics, f_96547_,
                Component.m_237115_("gui.quavivel.nydo_custom_npc.resource_details"), x + 422, y + 54, 194, -12341330);
        // Example: 30 matches at offset 5 give positions 6 to 16 of 30; an empty list gives 0 to 0
        // of 0.
        int first = filtered.isEmpty() ? 0 : scroll + 1;
        int last = Math.min(filtered.size(), scroll + VISIBLE_ROWS);
        graphics.m_280614_(f_96547_, Component.m_237110_("gui.quavivel.nydo_faction.list_position",
                first, last, filtered.size()), x + 100, y + 348, -10982797, false);
        drawDetails(graphics, x, y);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    private void drawDetails(GuiGraphics graphics, int x, int y) {
        // With nothing chosen, only a hint is drawn in the details card.
        if (selected == null) {
            NYDOAdminGuiTheme.drawWrapped(graphics, f_96547_,
                    Component.m_237115_("gui.quavivel.nydo_custom_npc.resource_select_hint"), x + 422, y + 88, 194, -10982797);
            return;
        }
        NYDOAdminGuiTheme.drawCheck(graphics, x + 422, y + 88, -12744092);
        graphics.m_280614_(f_96547_, Component.m_237115_("gui.quavivel.nydo_custom_npc.resource_selected"),
                x + 440, y + 90, -12744092, false);
        // The namespace, the suffix being browsed and the wrapped path are shown on separate
        // lines.
        graphics.m_280614_(f_96547_, Component.m_237110_("gui.quavivel.nydo_custom_npc.resource_namespace", selected.m_135827_()),
                x + 422, y + 116, -14405061, false);
        graphics.m_280614_(f_96547_, Component.m_237110_("gui.quavivel.nydo_custom_npc.resource_kind", suffix),
                x + 422, y + 134, -10982797, false);
        NYDOAdminGuiTheme.drawWrapped(graphics, f_96547_, Component.m_237113_(selected.m_135815_()),
                x + 422, y + 158, 194, -10982797);
    }

    private int panelX() {
        return f_96543_ / 2 - PANEL_WIDTH / 2;
    }

    private int panelY() {
        return Math.max(8, f_96544_ / 2 - PANEL_HEIGHT / 2);
    }

    @Override
    public void m_7379_() {
        // Returns to the parent without calling the callback.
        f_96541_.m_91152_(parent);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
