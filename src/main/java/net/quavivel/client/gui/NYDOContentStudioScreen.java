/*
 * Browses custom missions or dialogues under two tabs, filtered by a search query over label and
 * id, with create, edit and delete actions. The first widget build sends one RequestMessage to the
 * server. refreshCurrent lets other code rebuild this screen when it is showing, and each rebuild
 * re-reads NYDOContentAdminClientData. Unlike the reference picker, the list is re-read on every
 * values() call and the selection is an index into the filtered list, clamped on each refresh.
 * Delete goes through a ConfirmScreen before a DeleteMessage carrying kind, id and client revision
 * is sent.
 */
package net.quavivel.client.gui;

import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.quavivel.client.NYDOContentAdminClientData;
import net.quavivel.customnpc.NYDOContentAdminNetwork;
import net.quavivel.dialogue.NYDODialogueDefinition;
import net.quavivel.mission.NYDOMissionDefinition;
import net.quavivel.network.QuavivelNetwork;

/** Browser for custom missions and dialogues. */
public final class NYDOContentStudioScreen extends Screen {
    private static final int PANEL_WIDTH = 700;
    private static final int PANEL_HEIGHT = 390;
    private static final int VISIBLE = 11;
    private final Screen parent;
    enum Tab { MISSIONS, DIALOGUES }
    private final NYDOAdminButton[] rows = new NYDOAdminButton[VISIBLE];
    /**
     * The dialogues tab is shown first.
     */
    private Tab tab = Tab.DIALOGUES;
    /**
     * An index into the filtered list rather than an id, so a new query or tab resets it to 0 and
     * it may then point at a different entry.
     */
    private int selected;
    private int scroll;
    /**
     * Limits the data request to one per screen instance, even though rebuild runs the
     * widget-building override again.
     */
    private boolean requested;
    private String query = "";
    private EditBox search;

    public NYDOContentStudioScreen(Screen parent) {
        super(Component.m_237115_("gui.quavivel.nydo_content.title"));
        this.parent = parent;
    }

    @Override protected void m_7856_() {
        int x = x(); int y = y();
        addTab(x + 16, y + 40, 329, Tab.MISSIONS, "missions");
        addTab(x + 355, y + 40, 329, Tab.DIALOGUES, "dialogues");

        // The query field outlives rebuilds, so the new search box is refilled with it.
        search = new EditBox(f_96547_, x + 472, y + 150, 210, 21, Component.m_237115_("gui.quavivel.nydo_content.search"));
        search.m_94199_(96); search.m_94144_(query); search.m_94151_(value -> { query = value; selected = 0; scroll = 0; refreshRows(); });
        m_142416_(search);

        for (int index = 0; index < VISIBLE; index++) {
            int visibleIndex = index;
            rows[index] = m_142416_(new NYDOAdminButton(x + 18, y + 82 + index * 24, 430, 21, Component.m_237119_(),
                    ignored -> choose(visibleIndex), NYDOAdminButton.Style.CHOICE));
        }
        m_142416_(new NYDOAdminButton(x + 18, y + 350, 34, 22, Component.m_237113_("^"), ignored -> move(-1), NYDOAdminButton.Style.SECONDARY));
        m_142416_(new NYDOAdminButton(x + 58, y + 350, 34, 22, Component.m_237113_("v"), ignored -> move(1), NYDOAdminButton.Style.SECONDARY));

        // The label is fixed when the button is built, which is why changing tabs goes through a
        // full rebuild.
        m_142416_(new NYDOAdminButton(x + 472, y + 226, 210, 26, primaryActionLabel(), ignored -> create(), NYDOAdminButton.Style.PRIMARY));
        m_142416_(new NYDOAdminButton(x + 472, y + 260, 102, 24, Component.m_237115_("gui.quavivel.nydo_content.edit"), ignored -> edit(), NYDOAdminButton.Style.SECONDARY));
        m_142416_(new NYDOAdminButton(x + 580, y + 260, 102, 24, Component.m_237115_("gui.quavivel.nydo_content.delete"), ignored -> delete(), NYDOAdminButton.Style.DANGER));
        m_142416_(new NYDOAdminButton(x + 472, y + 348, 210, 24, Component.m_237115_("gui.quavivel.nydo_custom_npc.back"), ignored -> m_7379_(), NYDOAdminButton.Style.SECONDARY));
        // Rows show whatever data the client holds now; a later refreshCurrent redraws them with
        // updated data.
        if (!requested) request(); refreshRows();
    }

    private void addTab(int x, int y, int width, Tab value, String key) {
        NYDOAdminButton button = m_142416_(new NYDOAdminButton(x, y, width, 26, Component.m_237115_("gui.quavivel.nydo_content.tab." + key), ignored -> selectTab(value), NYDOAdminButton.Style.TAB));
        // The tab highlight is also fixed at build time.
        button.setSelected(tab == value);
    }

    private void selectTab(Tab value) { tab = value; selected = 0; scroll = 0; rebuild(); }
    private void request() { requested = true; QuavivelNetwork.PACKET_HANDLER.sendToServer(new NYDOContentAdminNetwork.RequestMessage()); }
    /**
     * Does nothing unless this screen type is the one currently showing.
     */
    public static void refreshCurrent() { Minecraft minecraft = Minecraft.m_91087_(); if (minecraft.f_91080_ instanceof NYDOContentStudioScreen screen) screen.rebuild(); }
    /**
     * Skips the rebuild when this instance is not the current screen, then calls m_169413_ before
     * re-running the widget-building override.
     */
    private void rebuild() { if (f_96541_ == null || f_96541_.f_91080_ != this) return; m_169413_(); m_7856_(); }

    private List<?> rawValues() {
        return switch (tab) { case MISSIONS -> NYDOContentAdminClientData.missions(); case DIALOGUES -> NYDOContentAdminClientData.dialogues(); };
    }

    /**
     * The filter works like the picker's, but over searchable(), which adds the id to the label.
     */
    private List<?> values() {
        String needle = query.trim().toLowerCase(Locale.ROOT);
        if (needle.isBlank()) return rawValues();
        return rawValues().stream().filter(value -> searchable(value).toLowerCase(Locale.ROOT).contains(needle)).toList();
    }

    private void refreshRows() {
        if (rows[0] == null) return; List<?> values = values();
        // Clamps scroll and keeps selected inside the list, or -1 when it is empty; with 5
        // matches, a selected of 8 becomes 4.
        int maxScroll = Math.max(0, values.size() - VISIBLE); scroll = Math.max(0, Math.min(maxScroll, scroll));
        selected = values.isEmpty() ? -1 : Math.max(0, Math.min(values.size() - 1, selected));
        for (int row = 0; row < VISIBLE; row++) {
            int index = scroll + row; NYDOAdminButton button = rows[row];
            button.f_93624_ = index < values.size();
            if (button.f_93624_) { button.m_93666_(Component.m_237113_(label(values.get(index)))); button.setSelected(index == selected); }
        }
    }

    private String label(Object value) {
        // Missions show the rank's enum name in brackets before the title.
        if (value instanceof NYDOMissionDefinition mission) return "[" + mission.rank().name() + "] " + mission.title();
        if (value instanceof NYDODialogueDefinition dialogue) return dialogue.title();
        // Values of any other type get an empty label.
        return "";
    }
    private String searchable(Object value) {
        if (value instanceof NYDOMissionDefinition mission) return label(value) + " " + mission.id();
        if (value instanceof NYDODialogueDefinition dialogue) return label(value) + " " + dialogue.id();
        return label(value);
    }
    /**
     * Clicks beyond the filtered list fail the range check and are ignored.
     */
    private void choose(int row) { int index = scroll + row; if (index >= 0 && index < values().size()) { selected = index; refreshRows(); } }
    private Object selected() { List<?> values = values(); return selected >= 0 && selected < values.size() ? values.get(selected) : null; }
    /**
     * No bounds here; refreshRows clamps, so pressing up at scroll 0 gives -1, which is corrected
     * back to 0.
     */
    private void move(int direction) { scroll += direction; refreshRows(); }
    /**
     * A null definition is passed to the editors for a new entry, with this screen as their
     * parent.
     */
    private void create() {
        switch (tab) { case MISSIONS -> f_96541_.m_91152_(new NYDOMissionEditorScreen(this, null)); case DIALOGUES -> f_96541_.m_91152_(new NYDODialogueEditorScreen(this, null)); }
    }
    private Component primaryActionLabel() {
        return Component.m_237115_(switch (tab) { case MISSIONS -> "gui.quavivel.nydo_content.create_mission"; case DIALOGUES -> "gui.quavivel.nydo_content.create_dialogue"; });
    }
    /**
     * Does nothing when no entry is selected.
     */
    private void edit() {
        Object value = selected();
        if (value instanceof NYDOMissionDefinition mission) f_96541_.m_91152_(new NYDOMissionEditorScreen(this, mission));
        else if (value instanceof NYDODialogueDefinition dialogue) f_96541_.m_91152_(new NYDODialogueEditorScreen(this, dialogue));
    }
    private void delete() {
        Object value = selected(); if (value == null) return;
        // Anything that is not a mission is treated as a dialogue, since values() draws only from
        // those two lists.
        ResourceLocation id = value instanceof NYDOMissionDefinition mission ? mission.id() : ((NYDODialogueDefinition) value).id();
        // Either answer returns to this screen, but a DeleteMessage is sent only on confirm. The
        // revision is read when the callback runs.
        f_96541_.m_91152_(new ConfirmScreen(confirmed -> { f_96541_.m_91152_(this); if (confirmed) QuavivelNetwork.PACKET_HANDLER.sendToServer(new NYDOContentAdminNetwork.DeleteMessage(kind(), id, NYDOContentAdminClientData.revision())); }, Component.m_237115_("gui.quavivel.nydo_content.delete"), Component.m_237113_(id.toString())));
    }
    /**
     * Maps the current tab to the network content kind used by the delete message.
     */
    private NYDOContentAdminNetwork.Kind kind() { return switch (tab) { case MISSIONS -> NYDOContentAdminNetwork.Kind.MISSION; case DIALOGUES -> NYDOContentAdminNetwork.Kind.DIALOGUE; }; }

    @Override public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.m_280024_(0, 0, f_96543_, f_96544_, 302193187, 1912802066);
        int x = x(); int y = y();
        graphics.m_280509_(x + 4, y + 4, x + PANEL_WIDTH + 4, y + PANEL_HEIGHT + 4, 1426063360);
        graphics.m_280509_(x, y, x + PANEL_WIDTH, y + PANEL_HEIGHT, -202508555);
        graphics.m_280509_(x, y, x + PANEL_WIDTH, y + 32, -15120282);
        graphics.m_280509_(x, y + 32, x + PANEL_WIDTH, y + 35, -12861237);
        graphics.m_280637_(x, y, PANEL_WIDTH, PANEL_HEIGHT, -14124146);
        graphics.m_280614_(f_96547_, f_96539_, x + 16, y + 12, -720897, false);
        // The summary shows total, unfiltered counts for both content types, whichever tab is
        // open.
        graphics.m_280614_(f_96547_, Component.m_237110_("gui.quavivel.nydo_content.summary", NYDOContentAdminClientData.missions().size(), NYDOContentAdminClientData.dialogues().size()), x + 472, y + 92, -14466741, false);
        graphics.m_280614_(f_96547_, Component.m_237115_(switch (tab) { case MISSIONS -> "gui.quavivel.nydo_content.help.missions"; case DIALOGUES -> "gui.quavivel.nydo_content.help.dialogues"; }), x + 472, y + 113, -11376015, false);
        graphics.m_280614_(f_96547_, Component.m_237115_("gui.quavivel.nydo_content.search"), x + 472, y + 138, -14466741, false);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }
    /**
     * Centres the panel; a screen width of 900 gives x = 100.
     */
    private int x() { return (f_96543_ - PANEL_WIDTH) / 2; }
    private int y() { return (f_96544_ - PANEL_HEIGHT) / 2; }
    /**
     * Passes the parent to f_96541_.m_91152_; the back button ends here.
     */
    @Override public void m_7379_() { f_96541_.m_91152_(parent); }
    @Override public boolean m_7043_() { return false; }
}
