/*
 * Presents a searchable, scrollable list of faction ids from NYDOFactionClientData, with a details
 * card for the selected entry and buttons to create, edit, delete or pick one. m_7856_ builds the
 * widgets and, on first open, sends a FactionLibraryRequestMessage. The waitingForServer flag then
 * keeps the mutating and accepting controls disabled until refreshFromServer runs and re-runs the
 * widget setup against the new client data. Every change to query, scroll or selection goes
 * through refreshRows, which recomputes the filtered ids and relabels the ten row buttons from the
 * scroll offset. Picking an entry hands its id to the accepted consumer, and back returns to
 * parent.
 */
package net.quavivel.client.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.quavivel.ai.NYDOAIFactionDisposition;
import net.quavivel.client.NYDOFactionClientData;
import net.quavivel.customnpc.NYDOCustomNpcNetwork;
import net.quavivel.customnpc.NYDOFactionDefinition;
import net.quavivel.network.QuavivelNetwork;

public final class NYDOFactionLibraryScreen extends Screen {
    private static final int PANEL_WIDTH = 600;
    private static final int PANEL_HEIGHT = 350;
    /**
     * Number of row buttons; filtered may hold more ids, and scroll decides which ten of them are
     * shown.
     */
    private static final int VISIBLE_ROWS = 10;

    private final Screen parent;
    private final Consumer<ResourceLocation> accepted;
    /**
     * Ids matching the current query, in the order allIds yields them; row i shows filtered[scroll
     * + i].
     */
    private final List<ResourceLocation> filtered = new ArrayList<>();
    private final NYDOAdminButton[] rows = new NYDOAdminButton[VISIBLE_ROWS];
    /**
     * May name a built-in or a custom faction, or be null; refreshFromServer drops it when a
     * non-built-in id has no definition in the new data.
     */
    private ResourceLocation selected;
    /**
     * Kept across re-runs of m_7856_ so the search box is refilled with the same text after a
     * server refresh.
     */
    private String query = "";
    private EditBox search;
    private NYDOAdminButton newButton;
    private NYDOAdminButton editButton;
    private NYDOAdminButton deleteButton;
    private NYDOAdminButton selectButton;
    private int scroll;
    /**
     * Set once a snapshot has been asked for or received, so re-running m_7856_ does not send
     * another request.
     */
    private boolean requested;
    /**
     * True from a request or mutation until refreshFromServer; while set, updateControls disables
     * new, edit, delete and select, and accept ignores clicks.
     */
    private boolean waitingForServer;

    public NYDOFactionLibraryScreen(Screen parent, ResourceLocation selected, Consumer<ResourceLocation> accepted) {
        super(Component.m_237115_("gui.quavivel.nydo_faction.library"));
        this.parent = parent;
        this.selected = selected;
        this.accepted = accepted;
    }

    @Override
    protected void m_7856_() {
        int x = panelX();
        int y = panelY();
        search = new EditBox(this.f_96547_, x + 16, y + 44, 330, 20,
                Component.m_237115_("gui.quavivel.nydo_faction.search"));
        search.m_94144_(query);
        // The responder resets scroll to the top so a narrowed result never starts past its end.
        search.m_94151_(value -> {
            query = value;
            scroll = 0;
            refreshRows();
        });
        this.m_142416_(search);

        // Rows are 23 pixels apart from y + 70, so row 9 spans y + 277 to y + 298, inside the
        // wheel area tested in m_6050_.
        for (int i = 0; i < VISIBLE_ROWS; i++) {
            // Copy of the loop index so each lambda captures its own row number.
            int row = i;
            rows[i] = this.m_142416_(new NYDOAdminButton(x + 16, y + 70 + i * 23, 330, 21,
                    Component.m_237119_(), button -> choose(row), NYDOAdminButton.Style.CHOICE));
        }
        this.m_142416_(new NYDOAdminButton(x + 16, y + PANEL_HEIGHT - 44, 30, 20,
                Component.m_237113_("^"), button -> scrollBy(-1), NYDOAdminButton.Style.SECONDARY));
        this.m_142416_(new NYDOAdminButton(x + 52, y + PANEL_HEIGHT - 44, 30, 20,
                Component.m_237113_("v"), button -> scrollBy(1), NYDOAdminButton.Style.SECONDARY));

        // The editor is opened with a null definition and this screen as its parent.
        newButton = this.m_142416_(new NYDOAdminButton(x + 366, y + 238, 218, 20,
                Component.m_237115_("gui.quavivel.nydo_faction.new"), button ->
                this.f_96541_.m_91152_(new NYDOFactionEditorScreen(this, null)), NYDOAdminButton.Style.PRIMARY));
        editButton = this.m_142416_(new NYDOAdminButton(x + 366, y + 264, 106, 20,
                Component.m_237115_("gui.quavivel.nydo_faction.edit"), button -> editSelected(),
                NYDOAdminButton.Style.SECONDARY));
        deleteButton = this.m_142416_(new NYDOAdminButton(x + 478, y + 264, 106, 20,
                Component.m_237115_("gui.quavivel.nydo_faction.delete"), button -> deleteSelected(),
                NYDOAdminButton.Style.DANGER));
        selectButton = this.m_142416_(new NYDOAdminButton(x + 366, y + 290, 218, 20,
                Component.m_237115_("gui.quavivel.nydo_faction.select"), button -> accept(),
                NYDOAdminButton.Style.SUCCESS));
        this.m_142416_(new NYDOAdminButton(x + 366, y + 316, 218, 20,
                Component.m_237115_("gui.quavivel.nydo_custom_npc.back"), button -> m_7379_(),
                NYDOAdminButton.Style.SECONDARY));

        // Only the first setup asks the server; later runs from refreshFromServer reuse the data
        // already received.
        if (!requested) requestSnapshot();
        // Must run after the rows exist, since refreshRows returns early while rows[0] is null.
        refreshRows();
    }

    public void refreshFromServer() {
        waitingForServer = false;
        requested = true;
        // A non-built-in selection with no definition in the new data is dropped, so edit and
        // delete cannot target it.
        if (selected != null && !NYDOFactionClientData.isBuiltIn(selected)
                && NYDOFactionClientData.definition(selected) == null) selected = null;
        // Widgets are rebuilt only while the client's f_91080_ is this screen; otherwise the
        // cleared flag and selection still take effect on the next m_7856_.
        if (this.f_96541_ != null && this.f_96541_.f_91080_ == this) {
            m_169413_();
            m_7856_();
        }
    }

    /**
     * Locks the mutating controls until refreshFromServer clears waitingForServer.
     */
    void beginServerMutation() {
        waitingForServer = true;
        updateControls();
    }

    /**
     * Calls invalidate on the client data before sending the request, and sets both flags so the
     * reply is awaited once.
     */
    private void requestSnapshot() {
        requested = true;
        waitingForServer = true;
        NYDOFactionClientData.invalidate();
        QuavivelNetwork.PACKET_HANDLER.sendToServer(
                new NYDOCustomNpcNetwork.FactionLibraryRequestMessage());
    }

    private void refreshRows() {
        if (rows[0] == null) return;
        filtered.clear();
        // A blank needle keeps every id; otherwise an id matches if its full string or its display
        // name contains the needle, all lowercased with Locale.ROOT. Example: query " Iron "
        // becomes "iron" and matches a name such as "Iron guard".
        String needle = query.trim().toLowerCase(Locale.ROOT);
        for (ResourceLocation id : NYDOFactionClientData.allIds()) {
            String name = displayName(id);
            if (!needle.isBlank() && !id.toString().toLowerCase(Locale.ROOT).contains(needle)
                    && !name.toLowerCase(Locale.ROOT).contains(needle)) continue;
            filtered.add(id);
        }
        // Example: 14 matches give maximum 4, so a scroll of 7 is pulled back to 4 and the rows
        // show entries 4 to 13; 3 matches give maximum 0.
        int maximum = Math.max(0, filtered.size() - VISIBLE_ROWS);
        scroll = Math.max(0, Math.min(scroll, maximum));
        for (int i = 0; i < VISIBLE_ROWS; i++) {
            int index = scroll + i;
            // Rows past the end only get f_93624_ set false; their label is left as it was.
            rows[i].f_93624_ = index < filtered.size();
            if (index >= filtered.size()) continue;
            ResourceLocation id = filtered.get(index);
            Component type = Component.m_237115_(NYDOFactionClientData.isBuiltIn(id)
                    ? "gui.quavivel.nydo_faction.type.builtin"
                    : "gui.quavivel.nydo_faction.type.custom");
            rows[i].m_93666_(Component.m_237113_(displayName(id)).m_7220_(Component.m_237113_("  [")).m_7220_(type)
                    .m_7220_(Component.m_237113_("]")));
            // Highlight and marker both follow selected, so a selection scrolled out of view shows
            // on no row.
            rows[i].setSelected(id.equals(selected));
            rows[i].setMarker(id.equals(selected) ? NYDOAdminButton.Marker.COMPLETE
                    : NYDOAdminButton.Marker.NONE);
        }
        updateControls();
    }

    private void updateControls() {
        // A revision below zero counts as no snapshot yet; ready also needs no pending server
        // reply.
        boolean ready = NYDOFactionClientData.revision() >= 0L && !waitingForServer;
        // Edit and delete need a selection that is not built-in and has a definition on the
        // client.
        boolean custom = ready && selected != null && !NYDOFactionClientData.isBuiltIn(selected)
                && NYDOFactionClientData.definition(selected) != null;
        // Null checks cover calls such as beginServerMutation before the buttons exist.
        if (newButton != null) newButton.f_93623_ = ready;
        if (editButton != null) editButton.f_93623_ = custom;
        if (deleteButton != null) deleteButton.f_93623_ = custom;
        if (selectButton != null) selectButton.f_93623_ = ready && selected != null;
    }

    private void choose(int row) {
        // Row numbers are relative to the scroll offset; a click on a row past the end of filtered
        // is ignored.
        int index = scroll + row;
        if (index < 0 || index >= filtered.size()) return;
        selected = filtered.get(index);
        refreshRows();
    }

    private void scrollBy(int amount) {
        int maximum = Math.max(0, filtered.size() - VISIBLE_ROWS);
        // Clamped to 0 through max(0, size - 10); with 12 matches, scrolling down from 2 stays at
        // 2.
        scroll = Math.max(0, Math.min(maximum, scroll + amount));
        refreshRows();
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        int x = panelX();
        int y = panelY();
        // The hit box covers the list card; positive delta scrolls one row up, any other delta,
        // including zero, one row down.
        if (mouseX >= x + 12 && mouseX <= x + 352 && mouseY >= y + 66 && mouseY <= y + 300) {
            scrollBy(delta > 0.0D ? -1 : 1);
            return true;
        }
        return super.m_6050_(mouseX, mouseY, delta);
    }

    private void editSelected() {
        // Looks the definition up again, so a selection without one opens nothing.
        NYDOFactionDefinition definition = NYDOFactionClientData.definition(selected);
        if (definition != null) this.f_96541_.m_91152_(new NYDOFactionEditorScreen(this, definition));
    }

    private void deleteSelected() {
        // Built-in factions, no selection and a pending server reply all return before any dialog
        // opens.
        if (selected == null || NYDOFactionClientData.isBuiltIn(selected) || waitingForServer) return;
        // Captured so the message and the warning name the faction chosen when the dialog opened,
        // even if selected changes later.
        ResourceLocation deleting = selected;
        this.f_96541_.m_91152_(new ConfirmScreen(confirmed -> {
            // Either answer returns to this screen before anything is sent.
            this.f_96541_.m_91152_(this);
            if (!confirmed) return;
            beginServerMutation();
            QuavivelNetwork.PACKET_HANDLER.sendToServer(new NYDOCustomNpcNetwork.FactionDeleteMessage(
                    deleting, NYDOFactionClientData.revision()));
            // The selection is cleared at once, while the rows keep the deleted entry until the
            // list is rebuilt.
            selected = null;
        }, Component.m_237115_("gui.quavivel.nydo_faction.delete_confirm"),
                Component.m_237110_("gui.quavivel.nydo_faction.delete_warning", deleting)));
    }

    private void accept() {
        // Same readiness test as the select button; the consumer gets the id, and this method does
        // not navigate away itself.
        if (selected != null && !waitingForServer && NYDOFactionClientData.revision() >= 0L)
            accepted.accept(selected);
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        NYDOAdminGuiTheme.drawBackdrop(graphics, this.f_96543_, this.f_96544_);
        int x = panelX();
        int y = panelY();
        NYDOAdminGuiTheme.drawWindow(graphics, x, y, PANEL_WIDTH, PANEL_HEIGHT, f_96539_, this.f_96547_);
        NYDOAdminGuiTheme.drawCard(graphics, x + 10, y + 52, 342, PANEL_HEIGHT - 104, false);
        NYDOAdminGuiTheme.drawCard(graphics, x + 360, y + 52, 230, 176, true);
        graphics.m_280614_(this.f_96547_, Component.m_237115_(
                "gui.quavivel.nydo_faction.world_list"), x + 16, y + 32, -527640, false);
        drawDetails(graphics, x + 372, y + 52);
        // A 1-based range: 14 matches with scroll 4 read 5 to 14 of 14, and an empty list reads 0
        // to 0.
        int first = filtered.isEmpty() ? 0 : scroll + 1;
        int last = Math.min(filtered.size(), scroll + VISIBLE_ROWS);
        graphics.m_280614_(this.f_96547_, Component.m_237110_(
                "gui.quavivel.nydo_faction.list_position", first, last, filtered.size()),
                x + 90, y + PANEL_HEIGHT - 38, -10982797, false);
        Component status = Component.m_237115_(waitingForServer
                ? "gui.quavivel.nydo_faction.syncing" : "gui.quavivel.nydo_faction.synced");
        graphics.m_280614_(this.f_96547_, status, x + 16, y + PANEL_HEIGHT - 16,
                waitingForServer ? -2579385 : -12744092, false);
        // The superclass call comes after the backdrop, cards and text, so what it draws lands on
        // top of them.
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    private void drawDetails(GuiGraphics graphics, int x, int y) {
        if (selected == null) {
            graphics.m_280614_(this.f_96547_, Component.m_237115_(
                    "gui.quavivel.nydo_faction.select_hint"), x, y, -10982797, false);
            return;
        }
        NYDOFactionDefinition definition = NYDOFactionClientData.definition(selected);
        // A custom faction's name is coloured with its definition colour, with 0xFF000000 OR-ed in
        // to force full alpha.
        graphics.m_280614_(this.f_96547_, Component.m_237113_(trim(displayName(selected), 206)), x, y,
                definition == null ? -14405061 : 0xFF000000 | definition.color(), false);
        graphics.m_280614_(this.f_96547_, Component.m_237113_(trim(selected.toString(), 206)),
                x, y + 17, -10982797, false);
        // A selection without a definition shows only name, id and a built-in note, and returns
        // before the help text.
        if (definition == null) {
            graphics.m_280614_(this.f_96547_, Component.m_237115_(
                    "gui.quavivel.nydo_faction.builtin"), x, y + 40, -10982797, false);
            return;
        } else {
            graphics.m_280614_(this.f_96547_, Component.m_237110_("gui.quavivel.nydo_faction.default",
                    dispositionLabel(definition.defaultDisposition())),
                    x, y + 40, -14405061, false);
            // Allies skip the entry keyed by the faction's own id; the neutral and hostile counts
            // take every relation value.
            long allies = definition.relations().entrySet().stream()
                    .filter(entry -> !entry.getKey().equals(definition.id()))
                    .filter(entry -> entry.getValue() == NYDOAIFactionDisposition.ALLY).count();
            long neutral = definition.relations().values().stream()
                    .filter(value -> value == NYDOAIFactionDisposition.NEUTRAL).count();
            long hostile = definition.relations().values().stream()
                    .filter(value -> value == NYDOAIFactionDisposition.HOSTILE).count();
            graphics.m_280614_(this.f_96547_, Component.m_237110_(
                    "gui.quavivel.nydo_faction.relation_counts", allies, neutral, hostile),
                    x, y + 58, -10982797, false);
            graphics.m_280614_(this.f_96547_, Component.m_237115_(
                    "gui.quavivel.nydo_faction.custom_saved"), x, y + 82,
                    -12744092, false);
        }
        // Reached only for selections with a definition.
        drawWrapped(graphics, Component.m_237115_("gui.quavivel.nydo_faction.library_help"),
                x, y + 108, 206, -10982797);
    }

    private void drawWrapped(GuiGraphics graphics, Component text, int x, int y, int width, int color) {
        int lineY = y;
        // Each line from m_92923_ is drawn 10 pixels below the previous one, starting at y.
        for (FormattedCharSequence line : this.f_96547_.m_92923_(text, width)) {
            graphics.m_280649_(this.f_96547_, line, x, lineY, color, false);
            lineY += 10;
        }
    }

    private String trim(String value, int width) {
        return this.f_96547_.m_92834_(value == null ? "" : value, width);
    }

    /**
     * A definition's stored name wins; otherwise the path's underscores become spaces and its
     * first letter is uppercased, so path "iron_guard" gives "Iron guard". An empty path falls
     * back to the full id string.
     */
    static String displayName(ResourceLocation id) {
        if (id == null) return "";
        NYDOFactionDefinition definition = NYDOFactionClientData.definition(id);
        if (definition != null) return definition.displayName();
        String path = id.m_135815_().replace('_', ' ');
        if (path.isEmpty()) return id.toString();
        return Character.toUpperCase(path.charAt(0)) + path.substring(1);
    }

    private static Component dispositionLabel(NYDOAIFactionDisposition value) {
        // The translation key ends in the enum constant's name lowercased, so each constant needs
        // a matching key.
        return Component.m_237115_("gui.quavivel.nydo_faction.disposition."
                + value.name().toLowerCase(Locale.ROOT));
    }

    private int panelX() {
        // Centred horizontally with no margin; a window 500 wide gives 250 - 300 = -50.
        return this.f_96543_ / 2 - PANEL_WIDTH / 2;
    }

    private int panelY() {
        // Centred vertically but never above 8: a height of 300 gives 150 - 175 = -25, which is
        // raised to 8.
        return Math.max(8, this.f_96544_ / 2 - PANEL_HEIGHT / 2);
    }

    @Override
    public void m_7379_() {
        // Returns to parent without calling accepted.
        this.f_96541_.m_91152_(parent);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
