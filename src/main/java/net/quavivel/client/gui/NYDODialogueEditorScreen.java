/*
 * Provides a full-screen editor for creating or changing one dialogue definition: its id, title,
 * body text, prerequisite missions, availability, once-per-player and enabled flags, and up to
 * eight reply options. The constructor copies an existing definition into string drafts and a
 * working option list. The widgets are rebuilt from those drafts each time the screen is laid out,
 * and every trip to a picker or availability sub-screen first commits the selected option and
 * snapshots the drafts, so nothing typed is lost. Saving validates locally, then sends the
 * serialized definition with the client's content revision to the server, and the screen closes
 * only after a successful result arrives.
 */
package net.quavivel.client.gui;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.MultiLineEditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.quavivel.client.NYDOContentAdminClientData;
import net.quavivel.customnpc.NYDOContentAdminNetwork;
import net.quavivel.customnpc.NYDOContentIntegrity;
import net.quavivel.dialogue.NYDODialogueAction;
import net.quavivel.dialogue.NYDODialogueAvailability;
import net.quavivel.dialogue.NYDODialogueDefinition;
import net.quavivel.dialogue.NYDODialogueOption;
import net.quavivel.network.QuavivelNetwork;

public final class NYDODialogueEditorScreen extends Screen implements NYDOContentSaveResultReceiver {
  private static final int W = 720;
  private static final int H = 410;

  private final Screen parent;
  /**
   * Null means a new dialogue is being created; otherwise its id is fixed and reused by save.
   */
  private final NYDODialogueDefinition original;
  private final ArrayList<NYDODialogueOption> options = new ArrayList<>();
  /**
   * Eight fixed row buttons match the eight-option cap enforced in addOption; rows past the list
   * size are hidden.
   */
  private final NYDOAdminButton[] optionRows = new NYDOAdminButton[8];

  private EditBox id; private EditBox titleField; private EditBox prerequisites;
  private EditBox optionText; private EditBox optionTarget; private EditBox optionColor;
  /**
   * An index of -1 means no option is selected, and every use checks it against the current list
   * size.
   */
  private MultiLineEditBox text; private int selectedOption = -1;
  /**
   * Order in which cycleAction steps through the actions; the last one wraps back to CLOSE.
   */
  private static final NYDODialogueAction[] EDITABLE_ACTIONS = {
      NYDODialogueAction.CLOSE,
      NYDODialogueAction.OPEN_DIALOGUE,
      NYDODialogueAction.ACCEPT_MISSION,
      NYDODialogueAction.CLAIM_MISSION,
      NYDODialogueAction.OPEN_SHOP};
  /**
   * Working copy of the selected option's action, written back into the list only by commitOption.
   */
  private NYDODialogueAction action = NYDODialogueAction.CLOSE;
  private boolean once; private boolean enabled = true;
  private NYDODialogueAvailability availability = NYDODialogueAvailability.ALWAYS;
  private NYDOAdminButton actionButton, optionAvailabilityButton, targetPickerButton, onceButton, enabledButton;

  /**
   * Text kept across layouts, since the boxes holding it are replaced each time the widgets are
   * built.
   */
  private String idDraft, titleDraft, textDraft, prerequisitesDraft;

  public NYDODialogueEditorScreen(Screen parent, NYDODialogueDefinition original) {
    super(Component.m_237115_("gui.quavivel.nydo_dialogue.editor"));
    this.parent = parent; this.original = original;
    // A new dialogue starts with every draft empty and no options.
    idDraft = original == null ? "" : NYDOStableContentId.pathOf(original.id());
    titleDraft = original == null ? "" : original.title();
    textDraft = original == null ? "" : original.text();
    prerequisitesDraft = original == null ? "" : String.join(",",
        original.prerequisites().stream().map(ResourceLocation::toString).toList());
    if (original != null) { options.addAll(original.options()); once = original.oncePerPlayer();
      enabled = original.enabled(); availability = original.availability(); }
  }

  @Override protected void m_7856_() {
    // Copies the current boxes into the drafts before they are replaced, so text typed, or written
    // by a callback, into the previous boxes carries over to the new ones.
    snapshotDraft();
    int x = x(), y = y();
    // The id box starts after the "quavivel:" prefix drawn in the render method, plus 4 pixels of
    // gap, and shrinks by the same amount so its right edge stays at x + 338.
    int idPrefixWidth = f_96547_.m_92895_("quavivel:") + 4;
    id = field(x + 18 + idPrefixWidth, y + 60, 320 - idPrefixWidth, idDraft, 96);
    NYDOStableContentId.attach(id);
    id.m_257771_(Component.m_237115_("gui.quavivel.nydo_content.id_hint"));
    // The id box gets the flag original == null; save ignores this box for an existing dialogue
    // anyway and reuses original.id().
    id.m_94186_(original == null);
    titleField = field(x + 18, y + 108, 320, titleDraft, 120);
    text = new MultiLineEditBox(f_96547_, x + 18, y + 151, 320, 72,
        Component.m_237115_("gui.quavivel.nydo_dialogue.text_hint"),
        Component.m_237115_("gui.quavivel.nydo_dialogue.text")); text.m_239313_(4096);
    text.m_240159_(textDraft); m_142416_(text);
    prerequisites = field(x + 18, y + 244, 282, prerequisitesDraft, 1024);
    m_142416_(new NYDOAdminButton(x + 306, y + 244, 32, 21, Component.m_237113_("+"), ignored -> openPrerequisitePicker(), NYDOAdminButton.Style.PRIMARY));

    // Copying i into row gives each lambda its own fixed index instead of the shared loop
    // variable.
    for (int i = 0; i < 8; i++) { int row = i; optionRows[i] = m_142416_(new NYDOAdminButton(x + 370, y + 60 + i * 27, 330, 23,
        Component.m_237119_(), ignored -> selectOption(row), NYDOAdminButton.Style.CHOICE)); }
    optionText = field(x + 370, y + 292, 330, "", 256);
    optionTarget = field(x + 370, y + 338, 170, "", 128);
    optionTarget.m_94186_(false);
    optionColor = field(x + 588, y + 338, 112, "EAF5F4", 6);

    actionButton = m_142416_(new NYDOAdminButton(x + 370, y + 266, 126, 22, Component.m_237119_(), ignored -> cycleAction(), NYDOAdminButton.Style.SECONDARY));
    optionAvailabilityButton = m_142416_(new NYDOAdminButton(x + 500, y + 266, 80, 22, Component.m_237115_("gui.quavivel.nydo_dialogue.option_availability"), ignored -> openOptionAvailability(), NYDOAdminButton.Style.PRIMARY));
    m_142416_(new NYDOAdminButton(x + 588, y + 266, 54, 22, Component.m_237113_("+"), ignored -> addOption(), NYDOAdminButton.Style.SUCCESS));
    m_142416_(new NYDOAdminButton(x + 646, y + 266, 54, 22, Component.m_237113_("-"), ignored -> removeOption(), NYDOAdminButton.Style.DANGER));
    targetPickerButton = m_142416_(new NYDOAdminButton(x + 544, y + 338, 36, 21, Component.m_237113_("..."), ignored -> openTargetPicker(), NYDOAdminButton.Style.PRIMARY));

    onceButton = m_142416_(new NYDOAdminButton(x + 18, y + 280, 154, 24, Component.m_237119_(), ignored -> { once = !once; updateButtons(); }, NYDOAdminButton.Style.CHOICE));
    enabledButton = m_142416_(new NYDOAdminButton(x + 184, y + 280, 154, 24, Component.m_237119_(), ignored -> { enabled = !enabled; updateButtons(); }, NYDOAdminButton.Style.CHOICE));
    m_142416_(new NYDOAdminButton(x + 18, y + 314, 320, 26,
        Component.m_237115_("gui.quavivel.nydo_dialogue.availability"),
        ignored -> { commitOption(); snapshotDraft(); f_96541_.m_91152_(new NYDODialogueAvailabilityEditorScreen(this, availability, value -> availability = value)); },
        NYDOAdminButton.Style.PRIMARY));
    m_142416_(new NYDOAdminButton(x + 18, y + 364, 154, 26, Component.m_237115_("gui.quavivel.nydo_content.save"), ignored -> save(), NYDOAdminButton.Style.SUCCESS));
    m_142416_(new NYDOAdminButton(x + 184, y + 364, 154, 26, Component.m_237115_("gui.quavivel.nydo_custom_npc.back"), ignored -> m_7379_(), NYDOAdminButton.Style.SECONDARY));
    // Reloads the selected option, so a target or availability written into the list by a picker
    // callback appears in the rebuilt boxes.
    refreshOptions(); if (selectedOption >= 0 && selectedOption < options.size()) loadOption(); updateButtons();
  }

  private void snapshotDraft() {
    if (id != null) idDraft = id.m_94155_();
    if (titleField != null) titleDraft = titleField.m_94155_();
    if (text != null) textDraft = text.m_239249_();
    if (prerequisites != null) prerequisitesDraft = prerequisites.m_94155_();
  }

  private EditBox field(int x, int y, int width, String value, int max) {
    EditBox box = new EditBox(this.f_96547_, x, y, width, 21, Component.m_237119_());
    box.m_94199_(max); box.m_94144_(value == null ? "" : value); m_142416_(box); return box;
  }

  private void addOption() {
    // Commits the current edits before adding; once eight options exist nothing is added.
    commitOption(); if (options.size() >= 8) return; int suffix = 1; String optionId;
    // Picks the lowest free suffix: with option_1 and option_2 taken, this tries both and settles
    // on option_3.
    do { optionId = "option_" + suffix++; } while (containsOptionId(optionId));
    options.add(new NYDODialogueOption(optionId, "...", NYDODialogueAction.CLOSE, null, 0xEAF5F4));
    selectOption(options.size() - 1);
  }

  private boolean containsOptionId(String id) {
    return options.stream().anyMatch(option -> option.id().equals(id));
  }

  private void removeOption() {
    // The removed option is not committed first, since its edits would be discarded anyway.
    if (selectedOption < 0 || selectedOption >= options.size()) return; options.remove(selectedOption);
    // Keeps the selection in range: removing index 2 of three leaves index 1 selected, and
    // removing the only option gives -1, so loadOption clears the boxes.
    selectedOption = Math.min(selectedOption, options.size() - 1); loadOption(); refreshOptions();
  }

  private void selectOption(int row) {
    if (row >= options.size()) return; commitOption(); selectedOption = row; loadOption(); refreshOptions();
  }

  /**
   * Fills the option boxes from the selected option, or resets them to defaults when nothing valid
   * is selected.
   */
  private void loadOption() {
    if (selectedOption >= 0 && selectedOption < options.size()) {
      NYDODialogueOption option = options.get(selectedOption); optionText.m_94144_(option.text());
      optionTarget.m_94144_(option.targetId() == null ? "" : option.targetId().toString());
      // Writes the colour as six uppercase hex digits, e.g. 0xEAF5F4 becomes "EAF5F4".
      optionColor.m_94144_(String.format("%06X", option.color())); action = option.action();
    } else { optionText.m_94144_(""); optionTarget.m_94144_(""); optionColor.m_94144_("EAF5F4"); action = NYDODialogueAction.CLOSE; }
    updateButtons();
  }

  /**
   * Rebuilds the selected option from the boxes, keeping its id and availability.
   */
  private void commitOption() {
    if (selectedOption < 0 || selectedOption >= options.size()) return;
    ResourceLocation target = optionalId(optionTarget.m_94155_());
    // Hex that does not parse, including an empty box, falls back to 0xEAF5F4; "FF" parses to
    // 0x0000FF.
    int color; try { color = Integer.parseInt(optionColor.m_94155_(), 16); } catch (NumberFormatException ignored) { color = 0xEAF5F4; }
    NYDODialogueOption previous = options.get(selectedOption);
    options.set(selectedOption, new NYDODialogueOption(previous.id(), optionText.m_94155_(), action,
        action.requiresTarget() ? target : null, color, previous.availability()));
  }

  private void openOptionAvailability() {
    commitOption();
    if (selectedOption < 0 || selectedOption >= options.size()) return;
    snapshotDraft();
    // The index is captured now; the callback checks it again because the list may have changed
    // before the value comes back.
    int editedIndex = selectedOption;
    NYDODialogueOption selected = options.get(editedIndex);
    f_96541_.m_91152_(new NYDODialogueAvailabilityEditorScreen(this, selected.availability(), value -> {
      if (editedIndex < 0 || editedIndex >= options.size()) return;
      NYDODialogueOption current = options.get(editedIndex);
      options.set(editedIndex, new NYDODialogueOption(current.id(), current.text(), current.action(),
          current.targetId(), current.color(), value));
    }));
  }

  private void cycleAction() {
    int current = 0;
    // An action outside EDITABLE_ACTIONS leaves current at 0, so the next press gives
    // OPEN_DIALOGUE.
    for (int i = 0; i < EDITABLE_ACTIONS.length; i++) if (EDITABLE_ACTIONS[i] == action) current = i;
    // Clearing the target box means the old target is dropped at the next commit, e.g. when moving
    // from OPEN_DIALOGUE to ACCEPT_MISSION.
    action = EDITABLE_ACTIONS[(current + 1) % EDITABLE_ACTIONS.length]; optionTarget.m_94144_(""); updateButtons();
  }

  private void openTargetPicker() {
    // Committing first stores any just-cycled action in the option before the requiresTarget check
    // below.
    commitOption();
    if (selectedOption < 0 || selectedOption >= options.size() || !action.requiresTarget()) return;
    snapshotDraft();
    int editedIndex = selectedOption;
    NYDODialogueOption current = options.get(editedIndex);
    // Actions that use a mission get a mission picker; all others get a dialogue picker.
    NYDOContentReferencePickerScreen.Kind kind = action.usesMission()
        ? NYDOContentReferencePickerScreen.Kind.MISSION
        : NYDOContentReferencePickerScreen.Kind.DIALOGUE;
    f_96541_.m_91152_(new NYDOContentReferencePickerScreen(this, kind, current.targetId(), value -> {
      if (editedIndex < 0 || editedIndex >= options.size()) return;
      NYDODialogueOption option = options.get(editedIndex);
      options.set(editedIndex, new NYDODialogueOption(option.id(), option.text(), option.action(),
          value, option.color(), option.availability()));
    }));
  }

  private void openPrerequisitePicker() {
    commitOption();
    snapshotDraft();
    // Parses the comma list the same way save does: trimmed, blanks and unparsable entries
    // dropped, duplicates removed, at most 32 kept; the first entry is preselected.
    List<ResourceLocation> current = Arrays.stream(prerequisites.m_94155_().split(","))
        .map(String::trim).filter(value -> !value.isBlank())
        .map(ResourceLocation::m_135820_).filter(Objects::nonNull).distinct().limit(32).toList();
    ResourceLocation selected = current.isEmpty() ? null : current.get(0);
    f_96541_.m_91152_(new NYDOContentReferencePickerScreen(this,
        NYDOContentReferencePickerScreen.Kind.MISSION, selected, value -> {
          // A null pick clears every prerequisite, not only the first.
          if (value == null) {
            prerequisites.m_94144_("");
            return;
          }
          ArrayList<ResourceLocation> values = new ArrayList<>(Arrays.stream(prerequisites.m_94155_().split(","))
              .map(String::trim).filter(text -> !text.isBlank()).map(ResourceLocation::m_135820_)
              .filter(Objects::nonNull).distinct().limit(32).toList());
          // Appends the pick unless it is already present or 32 are listed, e.g. "quavivel:a" plus
          // quavivel:b becomes "quavivel:a,quavivel:b".
          if (!values.contains(value) && values.size() < 32) values.add(value);
          prerequisites.m_94144_(String.join(",", values.stream().map(ResourceLocation::toString).toList()));
        }));
  }

  private void refreshOptions() { for (int i = 0; i < optionRows.length; i++) { NYDOAdminButton row = optionRows[i];
    // Rows beyond the option count are hidden, and each visible row shows its 1-based number and
    // the option text.
    row.f_93624_ = i < options.size(); if (row.f_93624_) { NYDODialogueOption option = options.get(i);
      row.m_93666_(Component.m_237113_((i + 1) + ". " + option.text())); row.setSelected(i == selectedOption); } } }

  private void updateButtons() { if (actionButton != null) actionButton.m_93666_(Component.m_237110_("gui.quavivel.nydo_dialogue.action",
      Component.m_237115_("gui.quavivel.nydo_dialogue.action." + action.name().toLowerCase(Locale.ROOT))));
    // The availability button only acts while a valid option is selected; the target picker also
    // needs an action that requires a target.
    if (optionAvailabilityButton != null) optionAvailabilityButton.f_93623_ = selectedOption >= 0 && selectedOption < options.size();
    if (targetPickerButton != null) targetPickerButton.f_93623_ = selectedOption >= 0 && selectedOption < options.size() && action.requiresTarget();
    if (onceButton != null) { onceButton.m_93666_(Component.m_237110_("gui.quavivel.nydo_dialogue.once", once));
      onceButton.setSelected(once); } if (enabledButton != null) { enabledButton.m_93666_(Component.m_237110_("gui.quavivel.nydo_dialogue.enabled", enabled));
      enabledButton.setSelected(enabled); } }

  private void save() {
    commitOption();
    // A new dialogue takes its id from the box; a failed conversion gives null and is reported
    // below.
    ResourceLocation dialogueId = original == null ? NYDOStableContentId.resource(id.m_94155_()) : original.id();
    if (dialogueId == null || titleField.m_94155_().isBlank() || text.m_239249_().isBlank()) { showError("gui.quavivel.nydo_content.error.invalid_dialogue"); return; }
    // Catches options that need a target but have none, e.g. OPEN_DIALOGUE with an empty target.
    if (options.stream().anyMatch(option -> option.action().requiresTarget() && option.targetId() == null)) { showError("gui.quavivel.nydo_content.error.missing_target"); return; }
    List<ResourceLocation> required = Arrays.stream(prerequisites.m_94155_().split(",")).map(String::trim).filter(value -> !value.isBlank())
        .map(ResourceLocation::m_135820_).filter(Objects::nonNull).distinct().limit(32).toList();
    // The prerequisite box is parsed the same way as in openPrerequisitePicker, so anything it
    // cannot read is dropped silently.
    NYDODialogueDefinition value = new NYDODialogueDefinition(dialogueId, titleField.m_94155_(), text.m_239249_(), options, required, availability, once, enabled);
    String validationError = NYDOContentIntegrity.validateDialogue(
        NYDOContentAdminClientData.validationLibrary(), value);
    // An empty string from validateDialogue means the definition passed; anything else is used as
    // the translation key of the error.
    if (!"".equals(validationError)) {
      showError(validationError);
      return;
    }
    // The screen stays open after sending; it closes only when onNYDOContentSaveResult reports
    // success.
    QuavivelNetwork.PACKET_HANDLER.sendToServer(new NYDOContentAdminNetwork.SaveMessage(
        NYDOContentAdminNetwork.Kind.DIALOGUE, value.save(),
        NYDOContentAdminClientData.revision()));
  }

  private void showError(String translationKey) {
    // Errors go to the local player as a client message and are skipped when no player exists.
    if (f_96541_ != null && f_96541_.f_91074_ != null) {
      f_96541_.f_91074_.m_5661_(Component.m_237115_(translationKey), false);
    }
  }

  @Override public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
    // Draws the backdrop, panel, header bar, accent stripe, border and title, then the field
    // labels and the fixed "quavivel:" prefix in front of the id box.
    g.m_280024_(0, 0, f_96543_, f_96544_, 0x12031A23, 0x72030B12); int x = x(), y = y();
    g.m_280509_(x, y, x + W, y + H, 0xF3EDF6F5); g.m_280509_(x, y, x + W, y + 34, 0xFF194866); g.m_280509_(x, y + 34, x + W, y + 37, 0xFF3BC0CB);
    g.m_280637_(x, y, W, H, 0xFF287B8E); g.m_280614_(this.f_96547_, this.f_96539_, x + 16, y + 13, 0xFFF4FFFF, false);
    label(g, "id", x + 18, y + 48); g.m_280056_(f_96547_, "quavivel:", x + 18, y + 67, 0xFF194866, false);
    label(g, "title", x + 18, y + 96); label(g, "text", x + 18, y + 144); label(g, "prerequisites", x + 18, y + 232);
    label(g, "options", x + 370, y + 48); label(g, "option_text", x + 370, y + 280); label(g, "target", x + 370, y + 326); label(g, "color", x + 588, y + 326);
    // Widgets are drawn last so they sit above the panel.
    super.m_88315_(g, mouseX, mouseY, partialTick);
  }
  private void label(GuiGraphics g, String key, int x, int y) { g.m_280614_(this.f_96547_,
      Component.m_237115_("gui.quavivel.nydo_dialogue." + key), x, y, 0xFF28434B, false); }
  private static ResourceLocation optionalId(String value) { return value == null || value.trim().isBlank()
      ? null : ResourceLocation.m_135820_(value.trim()); }
  /**
   * Centres the 720 by 410 panel, e.g. a width of 1280 gives x = 280.
   */
  private int x() { return (f_96543_ - W) / 2; } private int y() { return (f_96544_ - H) / 2; }
  @Override public void onNYDOContentSaveResult(boolean success, String translationKey) {
    // A failed save leaves the editor open with all edits intact.
    if (success) m_7379_();
  }
  /**
   * Closing shows the parent screen again instead of leaving screens entirely.
   */
  @Override public void m_7379_() { f_96541_.m_91152_(parent); } @Override public boolean m_7043_() { return false; }
}
