/*
 * Lets the user pick one existing content id of a chosen kind and hands it back through a
 * consumer. The entry list is built once in the constructor: dialogues, admin and built-in
 * missions merged, NPC targets, or non-MISC entity types. It is then filtered by a
 * case-insensitive search over label and id. Eleven row buttons show a window of the filtered list
 * starting at scroll. The chosen id is kept in selectedId rather than as an index, so the
 * highlight survives refiltering. Select passes that id to the consumer, clear passes null, and
 * both then return to the parent screen.
 */
package net.quavivel.client.gui;

import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.registries.ForgeRegistries;
import net.quavivel.client.NYDOContentAdminClientData;
import net.quavivel.mission.NYDOMissionDefinition;
import net.quavivel.mission.NYDOMissionSource;
import net.quavivel.mission.NYDOMissionsCatalog;

/** Searchable picker for existing referenced dialogue, mission, NPC-target, or entity-type content. */
public final class NYDOContentReferencePickerScreen extends Screen {
    /**
     * Panel size in pixels, used by x() and y() to centre the panel.
     */
    private static final int W = 700;
    private static final int H = 390;
    /**
     * Number of row buttons; it also bounds the scroll clamp and sets the centring offset in
     * locateCurrent.
     */
    private static final int VISIBLE = 11;

    private final Screen parent;
    private final Kind kind;
    private final Consumer<ResourceLocation> accepted;
    private final List<Entry> allEntries;
    private final NYDOAdminButton[] rows = new NYDOAdminButton[VISIBLE];
    /**
     * The id that accept sends and refresh highlights; it starts as the caller's current value and
     * may be null.
     */
    private ResourceLocation selectedId;
    private int selected = -1;
    /**
     * Index of the first entry shown in row 0, clamped by refresh to the range 0 to max(0, size -
     * VISIBLE).
     */
    private int scroll;
    private String query = "";
    private EditBox search;

    public enum Kind { DIALOGUE, MISSION, NPC_TARGET, ENTITY_TYPE }
    private record Entry(ResourceLocation id, String label) {}

    public NYDOContentReferencePickerScreen(Screen parent, Kind kind, ResourceLocation current, Consumer<ResourceLocation> accepted) {
        super(Component.m_237115_(titleKey(kind)));
        this.parent = parent;
        // A null kind falls back to DIALOGUE, matching titleKey, so the title and the entries
        // always agree.
        this.kind = kind == null ? Kind.DIALOGUE : kind;
        this.selectedId = current;
        this.accepted = accepted;
        // The list is captured once here and is not rebuilt later in this class.
        allEntries = switch (this.kind) {
            case DIALOGUE -> NYDOContentAdminClientData.dialogues().stream().map(value -> new Entry(value.id(), value.title())).toList();
            case MISSION -> missionEntries();
            case NPC_TARGET -> NYDOContentAdminClientData.targets().stream().map(value -> new Entry(value.id(), value.name() + "  ·  " + value.position().m_123344_())).toList();
            // Entity types in category MISC are left out, and the rest are sorted
            // case-insensitively by display name; the other kinds keep their source order.
            case ENTITY_TYPE -> ForgeRegistries.ENTITY_TYPES.getEntries().stream()
                .filter(value -> value.getValue().m_20674_() != MobCategory.MISC)
                .map(value -> new Entry(((ResourceKey<?>) value.getKey()).m_135782_(), value.getValue().m_20676_().getString()))
                .sorted(Comparator.comparing(Entry::label, String.CASE_INSENSITIVE_ORDER)).toList();
        };
    }

    private static String titleKey(Kind kind) {
        return switch (kind == null ? Kind.DIALOGUE : kind) {
            case DIALOGUE -> "gui.quavivel.nydo_reference.dialogue_title";
            case MISSION -> "gui.quavivel.nydo_reference.mission_title";
            case NPC_TARGET -> "gui.quavivel.nydo_reference.npc_title";
            case ENTITY_TYPE -> "gui.quavivel.nydo_reference.entity_title";
        };
    }

    /**
     * Admin missions go in first and built-ins only fill ids not already present, so an admin
     * definition wins on a shared id. The LinkedHashMap keeps admin entries ahead of built-ins,
     * and admin-sourced entries get a translated badge before "[rank] title".
     */
    private static List<Entry> missionEntries() {
        LinkedHashMap<ResourceLocation, NYDOMissionDefinition> definitions = new LinkedHashMap<>();
        for (NYDOMissionDefinition mission : NYDOContentAdminClientData.missions()) definitions.put(mission.id(), mission);
        for (NYDOMissionDefinition mission : NYDOMissionsCatalog.builtIns()) definitions.putIfAbsent(mission.id(), mission);
        return definitions.values().stream().map(mission -> {
            String badge = mission.source() == NYDOMissionSource.ADMIN ? "[" + Component.m_237115_("gui.quavivel.nydo_reference.custom_mission_badge").getString() + "] " : "";
            return new Entry(mission.id(), badge + "[" + mission.rank() + "] " + mission.title());
        }).toList();
    }

    @Override
    protected void m_7856_() {
        int x = x(); int y = y();
        search = new EditBox(f_96547_, x + 20, y + 60, 660, 22, Component.m_237115_("gui.quavivel.nydo_content.search"));
        search.m_94199_(96); search.m_94144_(query);
        // Typing resets scroll and the selected index but keeps selectedId, so a chosen entry
        // stays highlighted if it still matches.
        search.m_94151_(value -> { query = value; scroll = 0; selected = -1; refresh(); });
        m_142416_(search);
        // Each button captures its row slot; choose adds the current scroll at click time to reach
        // the list index.
        for (int index = 0; index < VISIBLE; index++) {
            int visibleIndex = index;
            rows[index] = m_142416_(new NYDOAdminButton(x + 20, y + 96 + index * 22, 660, 20, Component.m_237119_(),
                    ignored -> choose(visibleIndex), NYDOAdminButton.Style.CHOICE));
        }
        m_142416_(new NYDOAdminButton(x + 20, y + 346, 34, 22, Component.m_237113_("^"), ignored -> move(-1), NYDOAdminButton.Style.SECONDARY));
        m_142416_(new NYDOAdminButton(x + 60, y + 346, 34, 22, Component.m_237113_("v"), ignored -> move(1), NYDOAdminButton.Style.SECONDARY));
        m_142416_(new NYDOAdminButton(x + 344, y + 346, 104, 26, Component.m_237115_("gui.quavivel.nydo_reference.clear"), ignored -> clear(), NYDOAdminButton.Style.SECONDARY));
        m_142416_(new NYDOAdminButton(x + 458, y + 346, 104, 26, Component.m_237115_("gui.quavivel.nydo_reference.select"), ignored -> accept(), NYDOAdminButton.Style.SUCCESS));
        m_142416_(new NYDOAdminButton(x + 572, y + 346, 108, 26, Component.m_237115_("gui.quavivel.nydo_custom_npc.back"), ignored -> m_7379_(), NYDOAdminButton.Style.SECONDARY));
        // locateCurrent runs before refresh so a preset id is scrolled into view before the rows
        // are filled.
        locateCurrent(); refresh();
    }

    /**
     * Matches the trimmed, lowercased query against the label plus the id. A query of " Zomb "
     * becomes "zomb" and matches a label such as "Zombie"; a blank query returns the full list.
     */
    private List<Entry> values() {
        String needle = query.trim().toLowerCase(Locale.ROOT);
        if (needle.isBlank()) return allEntries;
        return allEntries.stream().filter(value -> (value.label() + " " + value.id()).toLowerCase(Locale.ROOT).contains(needle)).toList();
    }

    /**
     * Looks for selectedId in the filtered list and scrolls so it sits near the middle; a match at
     * index 20 gives scroll 15. If the id is absent, nothing changes.
     */
    private void locateCurrent() {
        if (selectedId == null) return;
        List<Entry> values = values();
        for (int index = 0; index < values.size(); index++) if (values.get(index).id().equals(selectedId)) { selected = index; scroll = Math.max(0, index - VISIBLE / 2); return; }
    }

    /**
     * Clicks on rows past the end of the list fall outside the range check and are ignored.
     */
    private void choose(int row) {
        int index = scroll + row; List<Entry> values = values();
        if (index >= 0 && index < values.size()) { selected = index; selectedId = values.get(index).id(); refresh(); }
    }
    /**
     * Clamps to the last full page; with 30 entries the largest scroll is 19.
     */
    private void move(int direction) { scroll = Math.max(0, Math.min(Math.max(0, values().size() - VISIBLE), scroll + direction)); refresh(); }
    /**
     * Null tells the consumer that no reference is set.
     */
    private void clear() { selected = -1; selectedId = null; if (accepted != null) accepted.accept(null); m_7379_(); }
    /**
     * Does nothing until a row is chosen or a current id was passed in.
     */
    private void accept() { if (selectedId == null) return; if (accepted != null) accepted.accept(selectedId); m_7379_(); }

    private void refresh() {
        // Returns early until the widget-building override has created the row buttons.
        if (rows[0] == null) return; List<Entry> values = values();
        // Clamps again because a narrower filter can leave scroll beyond the new end.
        scroll = Math.max(0, Math.min(Math.max(0, values.size() - VISIBLE), scroll));
        for (int row = 0; row < VISIBLE; row++) {
            // Rows past the end get f_93624_ false and keep their old label untouched.
            int index = scroll + row; NYDOAdminButton button = rows[row]; button.f_93624_ = index < values.size();
            if (button.f_93624_) {
                Entry entry = values.get(index); button.m_93666_(Component.m_237113_(entry.label()));
                // Matching by id makes the highlight follow the entry wherever the filter places
                // it.
                button.setSelected(entry.id().equals(selectedId));
                button.setMarker(entry.id().equals(selectedId) ? NYDOAdminButton.Marker.COMPLETE : NYDOAdminButton.Marker.NONE);
            }
        }
    }

    /**
     * Draws the backdrop, panel, header bar, title and kind-specific help text, then calls super
     * last so its drawing lands on top of the panel.
     */
    @Override public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.m_280024_(0, 0, f_96543_, f_96544_, 302193187, 1912802066);
        int x = x(); int y = y();
        graphics.m_280509_(x, y, x + W, y + H, -202508555);
        graphics.m_280509_(x, y, x + W, y + 34, -15120282);
        graphics.m_280509_(x, y + 34, x + W, y + 37, -12861237);
        graphics.m_280637_(x, y, W, H, -14124146);
        graphics.m_280614_(f_96547_, f_96539_, x + 16, y + 13, -720897, false);
        String description = switch (kind) {
            case DIALOGUE -> "gui.quavivel.nydo_reference.dialogue_help";
            case MISSION -> "gui.quavivel.nydo_reference.mission_help";
            case NPC_TARGET -> "gui.quavivel.nydo_reference.npc_help";
            case ENTITY_TYPE -> "gui.quavivel.nydo_reference.entity_help";
        };
        graphics.m_280614_(f_96547_, Component.m_237115_(description), x + 20, y + 46, -12559260, false);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    /**
     * Centres the panel; a screen width of 900 gives x = 100.
     */
    private int x() { return (f_96543_ - W) / 2; }
    private int y() { return (f_96544_ - H) / 2; }
    /**
     * Passes the parent to f_96541_.m_91152_; back, clear and accept all end here.
     */
    @Override public void m_7379_() { f_96541_.m_91152_(parent); }
    @Override public boolean m_7043_() { return false; }
}
