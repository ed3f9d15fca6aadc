/*
 * Browses the shop definitions cached in NYDOShopClientData, lets the user filter, select, create,
 * edit or delete one, and hands the chosen id (or null for the built-in choice) to a callback. The
 * first build sends a request to the server and marks the screen as waiting, and refreshFromServer
 * clears that state and rebuilds the widgets. The search text, scroll offset and selection live in
 * fields, so they survive each rebuild. refreshRows recomputes the filtered list and the eleven
 * row buttons from those fields. While waiting, the edit, delete, use and accept actions are
 * blocked.
 */
package net.quavivel.client.gui;

import java.util.ArrayList;
import java.util.Locale;
import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.quavivel.client.NYDOShopClientData;
import net.quavivel.network.QuavivelNetwork;
import net.quavivel.shop.NYDOShopAdminNetwork;
import net.quavivel.shop.NYDOShopDefinition;

public final class NYDOShopLibraryScreen extends Screen {
    private static final int WIDTH = 650;
    private static final int HEIGHT = 390;
    private static final int ROWS = 11;

    private final Screen parent;
    private final Consumer<ResourceLocation> accepted;
    /**
     * Shops matching the current query, in NYDOShopClientData order; row button i shows
     * filtered[scroll + i].
     */
    private final ArrayList<NYDOShopDefinition> filtered = new ArrayList<>();
    private final NYDOAdminButton[] rows = new NYDOAdminButton[ROWS];
    /**
     * Id of the highlighted shop; may be null, and is reset when fresh server data no longer
     * contains it.
     */
    private ResourceLocation selected;
    private EditBox search;
    private String query = "";
    private int scroll;
    /**
     * Set once a load has been asked for or received, so rebuilding the widgets does not send
     * another request.
     */
    private boolean requested;
    /**
     * True from a request or mutation until refreshFromServer runs; it disables the actions and
     * switches the status text.
     */
    private boolean waiting;
    private NYDOAdminButton editButton;
    private NYDOAdminButton deleteButton;
    private NYDOAdminButton useButton;
    private NYDOAdminButton newButton;

    public NYDOShopLibraryScreen(Screen parent, ResourceLocation selected, Consumer<ResourceLocation> accepted) {
        super(Component.m_237115_("gui.quavivel.nydo_shop.library"));
        this.parent = parent;
        this.selected = selected;
        this.accepted = accepted;
    }

    @Override
    protected void m_7856_() {
        int x = left();
        int y = top();
        search = new EditBox(f_96547_, x + 18, y + 48, 370, 22,
                Component.m_237115_("gui.quavivel.nydo_shop.search"));
        // Restores the saved query before the listener is attached, so a rebuild keeps the text
        // without resetting the scroll.
        search.m_94144_(query);
        search.m_94199_(96);
        // Any edit jumps back to the top, since the old offset may point past a shorter result
        // set.
        search.m_94151_(value -> { query = value; scroll = 0; refreshRows(); });
        m_142416_(search);
        for (int i = 0; i < ROWS; i++) {
            int row = i;
            // Each button captures its own row index, so a click selects scroll + row at click
            // time, not the shop shown when the button was built.
            rows[i] = m_142416_(new NYDOAdminButton(x + 18, y + 78 + i * 24, 370, 22,
                    Component.m_237119_(), ignored -> choose(row), NYDOAdminButton.Style.CHOICE));
        }
        m_142416_(new NYDOAdminButton(x + 18, y + 348, 32, 22,
                Component.m_237113_("^"), ignored -> scrollBy(-1), NYDOAdminButton.Style.SECONDARY));
        m_142416_(new NYDOAdminButton(x + 56, y + 348, 32, 22,
                Component.m_237113_("v"), ignored -> scrollBy(1), NYDOAdminButton.Style.SECONDARY));
        newButton = m_142416_(new NYDOAdminButton(x + 410, y + 218, 222, 24,
                Component.m_237115_("gui.quavivel.nydo_shop.new"),
                ignored -> f_96541_.m_91152_(new NYDOShopEditorScreen(this, null)),
                NYDOAdminButton.Style.PRIMARY));
        editButton = m_142416_(new NYDOAdminButton(x + 410, y + 248, 108, 24,
                Component.m_237115_("gui.quavivel.nydo_shop.edit"), ignored -> edit(),
                NYDOAdminButton.Style.SECONDARY));
        deleteButton = m_142416_(new NYDOAdminButton(x + 524, y + 248, 108, 24,
                Component.m_237115_("gui.quavivel.nydo_shop.delete"), ignored -> delete(),
                NYDOAdminButton.Style.DANGER));
        useButton = m_142416_(new NYDOAdminButton(x + 410, y + 278, 222, 24,
                Component.m_237115_("gui.quavivel.nydo_shop.use"), ignored -> acceptSelected(),
                NYDOAdminButton.Style.SUCCESS));
        m_142416_(new NYDOAdminButton(x + 410, y + 308, 108, 24,
                Component.m_237115_("gui.quavivel.nydo_shop.use_builtin"), ignored -> accept(null),
                NYDOAdminButton.Style.SECONDARY));
        m_142416_(new NYDOAdminButton(x + 524, y + 308, 108, 24,
                Component.m_237115_("gui.quavivel.nydo_custom_npc.back"), ignored -> m_7379_(),
                NYDOAdminButton.Style.SECONDARY));
        if (!requested) request();
        refreshRows();
    }

    /**
     * Runs when new shop data arrives: it ends waiting, drops a selection whose shop has vanished
     * (for example after a delete), and rebuilds only if the client's current screen is this one.
     */
    public void refreshFromServer() {
        requested = true;
        waiting = false;
        if (selected != null && NYDOShopClientData.shop(selected) == null) selected = null;
        if (f_96541_ != null && f_96541_.f_91080_ == this) {
            m_169413_();
            m_7856_();
        }
    }

    /**
     * Package-visible so other screens can lock this one while a change they sent is pending; the
     * lock lasts until refreshFromServer.
     */
    void beginMutation() {
        waiting = true;
        updateControls();
    }

    private void request() {
        requested = true;
        waiting = true;
        NYDOShopClientData.invalidate();
        QuavivelNetwork.PACKET_HANDLER.sendToServer(new NYDOShopAdminNetwork.RequestMessage());
    }

    private void refreshRows() {
        // Returns early when the row buttons have not been built yet.
        if (rows[0] == null) return;
        // Matching is a case-insensitive substring test on the id or the display name; a query of
        // "  Ramen " becomes "ramen", and a blank query keeps every shop.
        String needle = query.trim().toLowerCase(Locale.ROOT);
        filtered.clear();
        for (NYDOShopDefinition shop : NYDOShopClientData.shops()) {
            if (needle.isBlank()
                    || shop.id().toString().toLowerCase(Locale.ROOT).contains(needle)
                    || shop.displayName().toLowerCase(Locale.ROOT).contains(needle)) {
                filtered.add(shop);
            }
        }
        // Clamps scroll to 0..size-ROWS: with 15 matches the largest offset is 4, so a saved 6
        // becomes 4; with 5 matches it is 0.
        scroll = Math.max(0, Math.min(scroll, Math.max(0, filtered.size() - ROWS)));
        for (int i = 0; i < ROWS; i++) {
            int index = scroll + i;
            NYDOAdminButton row = rows[i];
            // Rows past the end of the filtered list are switched off, so with 3 matches only the
            // first three buttons show.
            row.f_93624_ = index < filtered.size();
            if (row.f_93624_) {
                NYDOShopDefinition shop = filtered.get(index);
                row.m_93666_(Component.m_237113_(shop.displayName() + "  \u00b7  "
                        + shop.offers().size() + "/18"));
                row.setSelected(shop.id().equals(selected));
                // Buttons are reused as the list scrolls, so every visible row is set again, and
                // only the selected shop gets the selected style and the COMPLETE marker.
                row.setMarker(shop.id().equals(selected)
                        ? NYDOAdminButton.Marker.COMPLETE : NYDOAdminButton.Marker.NONE);
            }
        }
        updateControls();
    }

    private void updateControls() {
        // ready needs a non-negative revision from NYDOShopClientData and no pending request;
        // chosen also needs the selected id to still resolve to a cached shop.
        boolean ready = NYDOShopClientData.revision() >= 0L && !waiting;
        boolean chosen = ready && selected != null && NYDOShopClientData.shop(selected) != null;
        if (newButton != null) newButton.f_93623_ = ready;
        if (editButton != null) editButton.f_93623_ = chosen;
        if (deleteButton != null) deleteButton.f_93623_ = chosen;
        if (useButton != null) useButton.f_93623_ = chosen;
    }

    private void choose(int row) {
        int index = scroll + row;
        if (index >= 0 && index < filtered.size()) {
            selected = filtered.get(index).id();
            refreshRows();
        }
    }

    private void scrollBy(int amount) {
        // Same clamp as refreshRows, so scrolling stops at the first and the last full page.
        scroll = Math.max(0, Math.min(scroll + amount, Math.max(0, filtered.size() - ROWS)));
        refreshRows();
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // A positive wheel delta moves up one row and anything else moves down one; the event is
        // always reported as handled.
        scrollBy(delta > 0.0D ? -1 : 1);
        return true;
    }

    private void edit() {
        NYDOShopDefinition shop = NYDOShopClientData.shop(selected);
        // Opens the editor only for a shop still in the cache, and only while nothing is pending.
        if (shop != null && !waiting) f_96541_.m_91152_(new NYDOShopEditorScreen(this, shop));
    }

    private void delete() {
        if (selected == null || waiting) return;
        // Copies the id because the confirm callback runs later, after selected may have changed.
        ResourceLocation deleting = selected;
        f_96541_.m_91152_(new ConfirmScreen(confirmed -> {
            // Returns to this screen before checking the answer, so both yes and no leave the
            // confirm screen.
            f_96541_.m_91152_(this);
            if (!confirmed) return;
            beginMutation();
            QuavivelNetwork.PACKET_HANDLER.sendToServer(new NYDOShopAdminNetwork.DeleteMessage(
                    deleting, NYDOShopClientData.revision()));
            selected = null;
        }, Component.m_237115_("gui.quavivel.nydo_shop.delete_confirm"),
                Component.m_237110_("gui.quavivel.nydo_shop.delete_warning", deleting)));
    }

    private void acceptSelected() {
        // Only a shop that is still present in the cache is passed on.
        if (selected != null && NYDOShopClientData.shop(selected) != null) accept(selected);
    }

    private void accept(ResourceLocation id) {
        // Both accept paths do nothing while waiting or when no callback was given.
        if (!waiting && accepted != null) accepted.accept(id);
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        NYDOAdminGuiTheme.drawBackdrop(graphics, f_96543_, f_96544_);
        int x = left();
        int y = top();
        NYDOAdminGuiTheme.drawWindow(graphics, x, y, WIDTH, HEIGHT, f_96539_, f_96547_);
        NYDOAdminGuiTheme.drawCard(graphics, x + 10, y + 72, 386, 266, false);
        NYDOAdminGuiTheme.drawCard(graphics, x + 402, y + 48, 238, 158, true);
        drawDetails(graphics, x + 414, y + 62);
        graphics.m_280614_(f_96547_, Component.m_237115_(waiting
                        ? "gui.quavivel.nydo_shop.syncing" : "gui.quavivel.nydo_shop.synced"),
                x + 108, y + 354, waiting ? -2579385 : -12744092, false);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    private void drawDetails(GuiGraphics graphics, int x, int y) {
        // With no selection, or with an id the cache no longer holds, the panel shows a hint
        // instead of the details.
        NYDOShopDefinition shop = selected == null ? null : NYDOShopClientData.shop(selected);
        if (shop == null) {
            graphics.m_280614_(f_96547_, Component.m_237115_("gui.quavivel.nydo_shop.select_hint"),
                    x, y, -10982797, false);
        } else {
            // Name and id are cut to a width of 210 so they fit inside the 238-wide details card.
            graphics.m_280614_(f_96547_, Component.m_237113_(trim(shop.displayName(), 210)),
                    x, y, -527640, false);
            graphics.m_280614_(f_96547_, Component.m_237113_(trim(shop.id().toString(), 210)),
                    x, y + 17, -10982797, false);
            graphics.m_280614_(f_96547_, Component.m_237110_("gui.quavivel.nydo_shop.offer_count", shop.offers().size()),
                    x, y + 42, -12341330, false);
            graphics.m_280614_(f_96547_, Component.m_237115_(shop.enabled()
                            ? "gui.quavivel.nydo_shop.enabled" : "gui.quavivel.nydo_shop.disabled"),
                    x, y + 60, shop.enabled() ? -12744092 : -3578019, false);
        }
    }

    private String trim(String value, int width) {
        // A null value is treated as an empty string.
        return f_96547_.m_92834_(value == null ? "" : value, width);
    }

    private int left() {
        // Centres the window horizontally: a screen 854 wide gives 427 - 325 = 102.
        return f_96543_ / 2 - WIDTH / 2;
    }

    private int top() {
        // Centres vertically but never above 8: a height of 480 gives 45, while a height of 300
        // gives -45, which is raised to 8.
        return Math.max(8, f_96544_ / 2 - HEIGHT / 2);
    }

    @Override
    public void m_7379_() {
        // Closing goes back to the parent screen given at construction.
        f_96541_.m_91152_(parent);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
