/*
 * Lets the user create a new faction or edit an existing one: an id, a display name, a six-digit
 * hex color, a default disposition, and per-faction relation overrides picked from a searchable,
 * scrolling list of the other known factions. The constructor seeds state from the given
 * definition, where null means create, and the widget-building override then lays out fields and
 * buttons, keeping typed text if it runs again. Edits to the id, name or color rerun validate,
 * which enables Save only when every check passes. save sends the built definition with the
 * client's current data revision, and the outcome comes back through handleMutationResult, which
 * returns to the library screen on success.
 */
package net.quavivel.client.gui;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.quavivel.ai.NYDOAIFactionDisposition;
import net.quavivel.client.NYDOFactionClientData;
import net.quavivel.customnpc.NYDOCustomNpcNetwork;
import net.quavivel.customnpc.NYDOFactionDefinition;
import net.quavivel.network.QuavivelNetwork;

public final class NYDOFactionEditorScreen extends Screen {
    private static final int PANEL_WIDTH = 600;
    private static final int PANEL_HEIGHT = 350;
    /**
     * Number of reusable row buttons in the relation list; it also bounds the scroll offset, since
     * the last full window starts at filtered.size() minus this value.
     */
    private static final int VISIBLE_RELATIONS = 8;

    private final NYDOFactionLibraryScreen parent;
    /**
     * True when editing a definition that already exists; this locks the id field and skips the
     * duplicate-id check in validate.
     */
    private final boolean existing;
    private final NYDOFactionDefinition initialDefinition;
    /**
     * Holds only explicit overrides; a target missing from this map inherits defaultDisposition,
     * and removing an entry is how a relation goes back to inheriting.
     */
    private final Map<ResourceLocation, NYDOAIFactionDisposition> relations = new LinkedHashMap<>();
    /**
     * Ids of other factions that match the current search, in the order
     * NYDOFactionClientData.allIds() returns them; the rows index into it with scroll as the
     * offset.
     */
    private final List<ResourceLocation> filtered = new ArrayList<>();
    /**
     * A fixed window of buttons that are relabelled as the list scrolls, so row i shows filtered
     * entry scroll + i.
     */
    private final NYDOAdminButton[] relationRows = new NYDOAdminButton[VISIBLE_RELATIONS];

    private NYDOAIFactionDisposition defaultDisposition;
    /**
     * The faction whose relation the four lower buttons edit; it is cleared when a new search
     * filters it out of the list.
     */
    private ResourceLocation selectedTarget;
    private EditBox idField;
    private EditBox nameField;
    private EditBox colorField;
    private EditBox relationSearch;
    private NYDOAdminButton defaultAlly;
    private NYDOAdminButton defaultNeutral;
    private NYDOAdminButton defaultHostile;
    private NYDOAdminButton relationAlly;
    private NYDOAdminButton relationNeutral;
    private NYDOAdminButton relationHostile;
    private NYDOAdminButton relationInherit;
    private NYDOAdminButton saveButton;
    private String relationQuery = "";
    /**
     * Translation key of the first failing check, or empty when the form may be saved.
     */
    private String validationKey = "";
    /**
     * Index of the first visible filtered entry, kept between 0 and filtered.size() -
     * VISIBLE_RELATIONS.
     */
    private int scroll;

    /**
     * A new faction starts HOSTILE by default with no overrides; an existing one has its relations
     * copied into this screen's own map, so edits here never write into the definition's map.
     */
    public NYDOFactionEditorScreen(NYDOFactionLibraryScreen parent, NYDOFactionDefinition definition) {
        super(Component.m_237115_(definition == null
                ? "gui.quavivel.nydo_faction.create"
                : "gui.quavivel.nydo_faction.edit_title"));
        this.parent = parent;
        this.existing = definition != null;
        this.initialDefinition = definition;
        this.defaultDisposition = definition == null
                ? NYDOAIFactionDisposition.HOSTILE
                : definition.defaultDisposition();
        if (definition != null) {
            relations.putAll(definition.relations());
        }
    }

    @Override
    protected void m_7856_() {
        int x = panelX();
        int y = panelY();
        // Each field keeps its current text if an earlier build already created it, so rebuilding
        // the layout keeps unsaved input; only the first build reads from the initial definition
        // or the built-in defaults.
        String idValue = idField == null
                ? (initialDefinition == null ? "quavivel:new_faction" : initialDefinition.id().toString())
                : idField.m_94155_();
        String nameValue = nameField == null
                ? (initialDefinition == null ? "" : initialDefinition.displayName())
                : nameField.m_94155_();
        String colorValue = colorField == null
                ? String.format("%06X", initialDefinition == null ? 0x2BB8C6 : initialDefinition.color())
                : colorField.m_94155_();

        idField = field(x + 16, y + 57, 214, idValue, 96);
        // An existing faction's id cannot be edited here, so an edit can never turn into a save
        // under a different id.
        idField.m_94186_(!existing);
        // Changing the id also refreshes the candidate list, because the faction's own id is left
        // out of it.
        idField.m_94151_(value -> {
            refreshCandidates();
            validate();
        });
        nameField = field(x + 16, y + 100, 214, nameValue, 48);
        nameField.m_94151_(value -> validate());
        colorField = field(x + 16, y + 143, 214, colorValue, 6);
        colorField.m_94151_(value -> validate());

        defaultAlly = choiceButton(x + 16, y + 188, 68, NYDOAIFactionDisposition.ALLY, true);
        defaultNeutral = choiceButton(x + 89, y + 188, 68, NYDOAIFactionDisposition.NEUTRAL, true);
        defaultHostile = choiceButton(x + 162, y + 188, 68, NYDOAIFactionDisposition.HOSTILE, true);

        relationSearch = new EditBox(this.f_96547_, x + 250, y + 50, 334, 20,
                Component.m_237115_("gui.quavivel.nydo_faction.relation_search"));
        relationSearch.m_94144_(relationQuery);
        // A new query resets the list to the top before filtering, so the old offset cannot point
        // past a shorter result.
        relationSearch.m_94151_(value -> {
            relationQuery = value;
            scroll = 0;
            refreshCandidates();
        });
        m_142416_(relationSearch);

        for (int i = 0; i < VISIBLE_RELATIONS; i++) {
            // Copies the loop index so each row's handler keeps its own row number rather than the
            // loop's final value.
            int row = i;
            relationRows[i] = m_142416_(new NYDOAdminButton(x + 250, y + 76 + i * 24, 334, 22,
                    Component.m_237119_(), button -> chooseRelation(row), NYDOAdminButton.Style.CHOICE));
        }

        relationAlly = relationChoice(x + 250, y + 272, 81, NYDOAIFactionDisposition.ALLY);
        relationNeutral = relationChoice(x + 334, y + 272, 81, NYDOAIFactionDisposition.NEUTRAL);
        relationHostile = relationChoice(x + 418, y + 272, 81, NYDOAIFactionDisposition.HOSTILE);
        relationInherit = m_142416_(new NYDOAdminButton(x + 502, y + 272, 82, 20,
                Component.m_237115_("gui.quavivel.nydo_faction.choice.inherit"),
                button -> inheritRelation(), NYDOAdminButton.Style.SECONDARY));

        m_142416_(new NYDOAdminButton(x + 250, y + 302, 30, 20, Component.m_237113_("^"),
                button -> scrollBy(-1), NYDOAdminButton.Style.SECONDARY));
        m_142416_(new NYDOAdminButton(x + 286, y + 302, 30, 20, Component.m_237113_("v"),
                button -> scrollBy(1), NYDOAdminButton.Style.SECONDARY));

        saveButton = m_142416_(new NYDOAdminButton(x + 16, y + 316, 102, 20,
                Component.m_237115_("gui.quavivel.nydo_custom_npc.save"), button -> save(),
                NYDOAdminButton.Style.SUCCESS));
        m_142416_(new NYDOAdminButton(x + 128, y + 316, 102, 20,
                Component.m_237115_("gui.quavivel.nydo_custom_npc.cancel"), button -> m_7379_(),
                NYDOAdminButton.Style.SECONDARY));

        // The first two calls fill the rows and sync the choice buttons; validate comes last,
        // after the Save button exists, so it can set whether Save is enabled.
        refreshCandidates();
        updateChoiceButtons();
        validate();
    }

    private EditBox field(int x, int y, int width, String value, int maximum) {
        EditBox box = new EditBox(this.f_96547_, x, y, width, 20, Component.m_237119_());
        box.m_94199_(maximum);
        box.m_94144_(value);
        m_142416_(box);
        return box;
    }

    /**
     * The press changes the default disposition only when defaultChoice is set, then redraws the
     * choice buttons and the rows, since inherited rows show the default.
     */
    private NYDOAdminButton choiceButton(int x, int y, int width, NYDOAIFactionDisposition disposition, boolean defaultChoice) {
        return m_142416_(new NYDOAdminButton(x, y, width, 20, choiceLabel(disposition), button -> {
            if (defaultChoice) {
                defaultDisposition = disposition;
                updateChoiceButtons();
                refreshRelationRows();
            }
        }, NYDOAdminButton.Style.CHOICE));
    }

    private NYDOAdminButton relationChoice(int x, int y, int width, NYDOAIFactionDisposition disposition) {
        return m_142416_(new NYDOAdminButton(x, y, width, 20, choiceLabel(disposition),
                button -> setRelation(disposition), NYDOAdminButton.Style.CHOICE));
    }

    /**
     * Returns null while the id text is not a valid resource location. A bare path gets the
     * quavivel namespace, so "guards" becomes "quavivel:guards".
     */
    private ResourceLocation currentId() {
        if (idField == null) {
            return initialDefinition == null ? null : initialDefinition.id();
        }
        // The text is trimmed and lower-cased before parsing, so " Guards " becomes
        // "quavivel:guards".
        String value = idField.m_94155_().trim().toLowerCase(Locale.ROOT);
        if (!value.contains(":")) {
            value = "quavivel:" + value;
        }
        return ResourceLocation.m_135820_(value);
    }

    /**
     * Rebuilds filtered from all known ids, skipping the faction's own id and keeping ids whose id
     * text or display name contains the query, case-insensitively; a blank query keeps every other
     * id.
     */
    private void refreshCandidates() {
        // Nothing to fill until a build has created the row buttons.
        if (relationRows[0] == null) {
            return;
        }
        ResourceLocation self = currentId();
        String needle = relationQuery.trim().toLowerCase(Locale.ROOT);
        filtered.clear();
        for (ResourceLocation id : NYDOFactionClientData.allIds()) {
            if (id.equals(self)) {
                continue;
            }
            String name = NYDOFactionLibraryScreen.displayName(id);
            if (!needle.isBlank()
                    && !id.toString().toLowerCase(Locale.ROOT).contains(needle)
                    && !name.toLowerCase(Locale.ROOT).contains(needle)) {
                continue;
            }
            filtered.add(id);
        }
        if (selectedTarget != null && !filtered.contains(selectedTarget)) {
            selectedTarget = null;
        }
        // Clamps the offset to the new list size: with 11 matches the largest offset is 3, so an
        // offset of 5 becomes 3 and the rows show entries 4 to 11.
        int maximum = Math.max(0, filtered.size() - VISIBLE_RELATIONS);
        scroll = Math.max(0, Math.min(scroll, maximum));
        refreshRelationRows();
    }

    private void refreshRelationRows() {
        if (relationRows[0] == null) {
            return;
        }
        for (int i = 0; i < VISIBLE_RELATIONS; i++) {
            int index = scroll + i;
            // Rows past the end of filtered get this flag cleared and keep their old text and
            // handler, which chooseRelation guards against with its own bounds check.
            relationRows[i].f_93624_ = index < filtered.size();
            if (index < filtered.size()) {
                ResourceLocation id = filtered.get(index);
                boolean explicit = relations.containsKey(id);
                // An id without an override shows the current default and is labelled as
                // inherited, so changing the default relabels those rows without touching
                // relations.
                NYDOAIFactionDisposition value = relations.getOrDefault(id, defaultDisposition);
                Component state = Component.m_237110_(explicit
                        ? "gui.quavivel.nydo_faction.relation_explicit"
                        : "gui.quavivel.nydo_faction.relation_inherited",
                        dispositionLabel(value));
                relationRows[i].m_93666_(Component.m_237113_(NYDOFactionLibraryScreen.displayName(id) + " - ")
                        .m_7220_(state));
                relationRows[i].setSelected(id.equals(selectedTarget));
                // The COMPLETE marker flags rows that have an explicit override.
                relationRows[i].setMarker(explicit ? NYDOAdminButton.Marker.COMPLETE : NYDOAdminButton.Marker.NONE);
            }
        }
        // The relation buttons depend on the selection and its override, so they are synced after
        // every row refresh.
        updateChoiceButtons();
    }

    private void chooseRelation(int row) {
        // Converts the visible row to a list index through the current offset, e.g. row 2 at
        // offset 3 selects filtered entry 5.
        int index = scroll + row;
        if (index >= 0 && index < filtered.size()) {
            selectedTarget = filtered.get(index);
            refreshRelationRows();
        }
    }

    private void setRelation(NYDOAIFactionDisposition disposition) {
        if (selectedTarget == null) {
            return;
        }
        // Stores an explicit override even when it matches the default, so the row stays marked
        // explicit until Inherit removes it.
        relations.put(selectedTarget, disposition);
        refreshRelationRows();
    }

    private void inheritRelation() {
        if (selectedTarget == null) {
            return;
        }
        relations.remove(selectedTarget);
        refreshRelationRows();
    }

    private void scrollBy(int amount) {
        // Same clamp as in refreshCandidates; with 8 or fewer matches the maximum is 0 and
        // scrolling does nothing.
        int maximum = Math.max(0, filtered.size() - VISIBLE_RELATIONS);
        scroll = Math.max(0, Math.min(maximum, scroll + amount));
        refreshRelationRows();
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        int x = panelX();
        int y = panelY();
        // The box spans the relation list card; a positive delta moves the list up one row, any
        // other delta moves it down, and scrolls outside the box go to the default handling.
        if (mouseX >= x + 244 && mouseX <= x + 590 && mouseY >= y + 72 && mouseY <= y + 268) {
            scrollBy(delta > 0.0 ? -1 : 1);
            return true;
        }
        return super.m_6050_(mouseX, mouseY, delta);
    }

    private void updateChoiceButtons() {
        // Returns early until the first build has created the buttons.
        if (defaultAlly == null) {
            return;
        }
        defaultAlly.m_93666_(choiceLabel(NYDOAIFactionDisposition.ALLY));
        defaultNeutral.m_93666_(choiceLabel(NYDOAIFactionDisposition.NEUTRAL));
        defaultHostile.m_93666_(choiceLabel(NYDOAIFactionDisposition.HOSTILE));
        defaultAlly.setSelected(defaultDisposition == NYDOAIFactionDisposition.ALLY);
        defaultNeutral.setSelected(defaultDisposition == NYDOAIFactionDisposition.NEUTRAL);
        defaultHostile.setSelected(defaultDisposition == NYDOAIFactionDisposition.HOSTILE);
        defaultAlly.setMarker(defaultDisposition == NYDOAIFactionDisposition.ALLY ? NYDOAdminButton.Marker.COMPLETE : NYDOAdminButton.Marker.NONE);
        defaultNeutral.setMarker(defaultDisposition == NYDOAIFactionDisposition.NEUTRAL ? NYDOAdminButton.Marker.COMPLETE : NYDOAdminButton.Marker.NONE);
        defaultHostile.setMarker(defaultDisposition == NYDOAIFactionDisposition.HOSTILE ? NYDOAdminButton.Marker.COMPLETE : NYDOAdminButton.Marker.NONE);

        boolean selected = selectedTarget != null;
        // explicit is null when no row is selected or the selected target inherits, so then no
        // relation button shows as selected and Inherit stays disabled.
        NYDOAIFactionDisposition explicit = selected ? relations.get(selectedTarget) : null;
        relationAlly.f_93623_ = selected;
        relationNeutral.f_93623_ = selected;
        relationHostile.f_93623_ = selected;
        relationInherit.f_93623_ = selected && explicit != null;
        relationAlly.m_93666_(choiceLabel(NYDOAIFactionDisposition.ALLY));
        relationNeutral.m_93666_(choiceLabel(NYDOAIFactionDisposition.NEUTRAL));
        relationHostile.m_93666_(choiceLabel(NYDOAIFactionDisposition.HOSTILE));
        relationAlly.setSelected(explicit == NYDOAIFactionDisposition.ALLY);
        relationNeutral.setSelected(explicit == NYDOAIFactionDisposition.NEUTRAL);
        relationHostile.setSelected(explicit == NYDOAIFactionDisposition.HOSTILE);
        relationAlly.setMarker(explicit == NYDOAIFactionDisposition.ALLY ? NYDOAdminButton.Marker.COMPLETE : NYDOAdminButton.Marker.NONE);
        relationNeutral.setMarker(explicit == NYDOAIFactionDisposition.NEUTRAL ? NYDOAdminButton.Marker.COMPLETE : NYDOAdminButton.Marker.NONE);
        relationHostile.setMarker(explicit == NYDOAIFactionDisposition.HOSTILE ? NYDOAdminButton.Marker.COMPLETE : NYDOAdminButton.Marker.NONE);
    }

    /**
     * Runs the checks in order and keeps the first failure: data not loaded (negative revision),
     * unparsable id, built-in id, duplicate id for a new faction, blank name, bad color; Save is
     * enabled only when none fail.
     */
    private void validate() {
        ResourceLocation id = currentId();
        if (NYDOFactionClientData.revision() < 0L) {
            validationKey = "gui.quavivel.nydo_faction.validation.loading";
        } else if (id == null) {
            validationKey = "gui.quavivel.nydo_faction.validation.id";
        } else if (NYDOFactionClientData.isBuiltIn(id)) {
            validationKey = "gui.quavivel.nydo_faction.validation.builtin";
        } else if (!existing && NYDOFactionClientData.definition(id) != null) {
            validationKey = "gui.quavivel.nydo_faction.validation.duplicate";
        } else if (nameField == null || nameField.m_94155_().trim().isEmpty()) {
            validationKey = "gui.quavivel.nydo_faction.validation.name";
        } else if (colorField == null || !colorField.m_94155_().matches("(?i)[0-9a-f]{6}")) {
            validationKey = "gui.quavivel.nydo_faction.validation.color";
        } else {
            validationKey = "";
        }
        if (saveButton != null) {
            saveButton.f_93623_ = validationKey.isEmpty();
        }
    }

    private void save() {
        // Checks again at save time, since the client data or revision may have changed since the
        // last edit.
        validate();
        ResourceLocation id = currentId();
        if (!validationKey.isEmpty() || id == null) {
            return;
        }
        // The checked text parses directly, e.g. "2bb8c6" gives 0x2BB8C6; the mask keeps the value
        // within 24 bits.
        int color = Integer.parseInt(colorField.m_94155_(), 16) & 0xFFFFFF;
        // Drops overrides aimed at the faction's own id or at ids the client no longer knows,
        // keeping the insertion order of the rest.
        Set<ResourceLocation> validTargets = new HashSet<>(NYDOFactionClientData.allIds());
        LinkedHashMap<ResourceLocation, NYDOAIFactionDisposition> cleanRelations = new LinkedHashMap<>();
        relations.forEach((target, disposition) -> {
            if (!target.equals(id) && validTargets.contains(target)) {
                cleanRelations.put(target, disposition);
            }
        });
        NYDOFactionDefinition definition = new NYDOFactionDefinition(
                id, nameField.m_94155_(), color, defaultDisposition, cleanRelations);
        // The parent is told a server change is pending before the message goes out; the revision
        // read here is sent with the saved definition.
        parent.beginServerMutation();
        QuavivelNetwork.PACKET_HANDLER.sendToServer(new NYDOCustomNpcNetwork.FactionSaveMessage(definition.save(), NYDOFactionClientData.revision()));
    }

    /**
     * Always reloads the parent's data from the server, but leaves this screen open on failure so
     * the input can be fixed and saved again.
     */
    public void handleMutationResult(boolean success) {
        parent.refreshFromServer();
        if (success && f_96541_ != null) {
            f_96541_.m_91152_(parent);
        }
    }

    /**
     * Button labels use the "choice." keys, while row text uses dispositionLabel's "disposition."
     * keys for the same value.
     */
    private Component choiceLabel(NYDOAIFactionDisposition disposition) {
        return Component.m_237115_("gui.quavivel.nydo_faction.choice." + disposition.name().toLowerCase(Locale.ROOT));
    }

    private static Component dispositionLabel(NYDOAIFactionDisposition value) {
        return Component.m_237115_("gui.quavivel.nydo_faction.disposition." + value.name().toLowerCase(Locale.ROOT));
    }

    /**
     * Draws the backdrop, window, both cards and static text first, then the superclass call draws
     * the widgets on top.
     */
    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        NYDOAdminGuiTheme.drawBackdrop(graphics, f_96543_, f_96544_);
        int x = panelX();
        int y = panelY();
        NYDOAdminGuiTheme.drawWindow(graphics, x, y, PANEL_WIDTH, PANEL_HEIGHT, f_96539_, f_96547_);
        NYDOAdminGuiTheme.drawCard(graphics, x + 10, y + 48, 226, 248, false);
        NYDOAdminGuiTheme.drawCard(graphics, x + 244, y + 48, 346, 282, true);

        graphics.m_280614_(f_96547_, Component.m_237115_("gui.quavivel.nydo_faction.section.identity"), x + 16, y + 32, 0xFFF7F2E8, false);
        label(graphics, "id", x + 16, y + 45);
        label(graphics, "name", x + 16, y + 88);
        label(graphics, "color", x + 16, y + 131);
        graphics.m_280614_(f_96547_, Component.m_237115_("gui.quavivel.nydo_faction.section.default"), x + 16, y + 174, 0xFF24323B, false);
        drawWrapped(graphics, Component.m_237115_("gui.quavivel.nydo_faction.default_explanation"), x + 16, y + 214, 214, 0xFF586A73);

        graphics.m_280614_(f_96547_, Component.m_237115_("gui.quavivel.nydo_faction.section.exceptions"), x + 250, y + 38, 0xFFF7F2E8, false);
        if (selectedTarget == null) {
            graphics.m_280614_(f_96547_, Component.m_237115_("gui.quavivel.nydo_faction.relation_select_hint"), x + 324, y + 308, 0xFF586A73, false);
        } else {
            graphics.m_280614_(f_96547_,
                    Component.m_237110_("gui.quavivel.nydo_faction.editing_relation", NYDOFactionLibraryScreen.displayName(selectedTarget)),
                    x + 324, y + 308, 0xFF24323B, false);
        }
        // Shows a 1-based range, e.g. offset 3 with 11 matches reads 4 to 11 of 11, and an empty
        // list reads 0 to 0 of 0.
        int first = filtered.isEmpty() ? 0 : scroll + 1;
        int last = Math.min(filtered.size(), scroll + VISIBLE_RELATIONS);
        graphics.m_280614_(f_96547_,
                Component.m_237110_("gui.quavivel.nydo_faction.list_position", first, last, filtered.size()),
                x + 250, y + 334, 0xFF586A73, false);
        if (!validationKey.isEmpty()) {
            graphics.m_280614_(f_96547_, Component.m_237115_(validationKey), x + 16, y + 298, 0xFFC9675D, false);
        }
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    private void drawWrapped(GuiGraphics graphics, Component text, int x, int y, int width, int color) {
        int lineY = y;
        for (FormattedCharSequence line : f_96547_.m_92923_(text, width)) {
            graphics.m_280649_(f_96547_, line, x, lineY, color, false);
            lineY += 10;
        }
    }

    private void label(GuiGraphics graphics, String key, int x, int y) {
        graphics.m_280614_(f_96547_, Component.m_237115_("gui.quavivel.nydo_faction." + key), x, y, 0xFF586A73, false);
    }

    private int panelX() {
        // Centers the panel horizontally, e.g. a width of 800 gives 400 - 300 = 100.
        return f_96543_ / 2 - PANEL_WIDTH / 2;
    }

    private int panelY() {
        // Centers the panel vertically but never above 8, e.g. a height of 300 gives 150 - 175 =
        // -25, which becomes 8.
        return Math.max(8, f_96544_ / 2 - PANEL_HEIGHT / 2);
    }

    /**
     * Closing goes straight back to the library screen without sending anything, so unsaved edits
     * are dropped.
     */
    @Override
    public void m_7379_() {
        f_96541_.m_91152_(parent);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
