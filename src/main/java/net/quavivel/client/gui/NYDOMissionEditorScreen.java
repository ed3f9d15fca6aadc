/*
 * Admin editor for one mission definition, which is new when original is null. The constructor
 * copies the mission into draft strings, flags and the objective and reward lists. m_7856_
 * rebuilds every widget from those drafts, so nothing is lost when the screen is laid out again or
 * reopened from a picker. The right-hand form edits the one selected objective, and
 * commitObjective writes it back into the list before any selection change, add, picker or save.
 * save() validates and sends the mission, and onNYDOContentSaveResult returns to the parent only
 * on success.
 */
package net.quavivel.client.gui;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.MultiLineEditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;
import net.quavivel.client.NYDOContentAdminClientData;
import net.quavivel.customnpc.NYDOContentAdminNetwork;
import net.quavivel.customnpc.NYDOContentIntegrity;
import net.quavivel.mission.NYDOMissionDefinition;
import net.quavivel.mission.NYDOMissionLocationKind;
import net.quavivel.mission.NYDOMissionObjectiveDefinition;
import net.quavivel.mission.NYDOMissionObjectiveType;
import net.quavivel.mission.NYDOMissionSource;
import net.quavivel.mission.NinjaMissionRank;
import net.quavivel.network.QuavivelNetwork;

/**
 * Creates or edits an admin mission: text, rank, rewards, giver, prerequisites and chaining on the
 * left, the objective list and the selected objective's form on the right. Like the dialogue
 * editor it stays open after Save until the server reports success.
 */
public final class NYDOMissionEditorScreen extends Screen implements NYDOContentSaveResultReceiver {
  /**
   * Panel size in pixels; x() and y() centre it on the screen.
   */
  private static final int W = 720;
  private static final int H = 450;
  /**
   * Visible objective rows; longer lists scroll.
   */
  private static final int ROWS = 8;

  private final Screen parent;
  /**
   * Null when creating a new mission; this also decides whether the id can be typed.
   */
  private final NYDOMissionDefinition original;
  private final ArrayList<NYDOMissionObjectiveDefinition> objectives = new ArrayList<>();
  private final ArrayList<ItemStack> rewards = new ArrayList<>();
  /**
   * Row i shows objective scroll + i.
   */
  private final NYDOAdminButton[] objectiveRows = new NYDOAdminButton[ROWS];
  /** Text of every single-line field by key, kept across rebuilds of the layout. */
  private final Map<String, String> drafts = new HashMap<>();
  private final Map<String, EditBox> fields = new HashMap<>();

  private MultiLineEditBox description;
  /**
   * Description text kept across rebuilds, since the multi-line box is recreated too.
   */
  private String descriptionDraft;
  private NinjaMissionRank rank;
  private boolean repeatable;
  private boolean enabled;
  /**
   * -1 means no objective is selected, and the form then holds the defaults that loadObjective
   * sets.
   */
  private int selectedObjective = -1;
  private int scroll;
  private NYDOMissionObjectiveType objectiveType = NYDOMissionObjectiveType.KILL;
  private NYDOMissionLocationKind locationKind = NYDOMissionLocationKind.COORDINATE;
  private boolean consumeItems;
  private NYDOAdminButton rankButton, repeatableButton, enabledButton, typeButton, kindButton, consumeButton, targetPickerButton;

  public NYDOMissionEditorScreen(Screen parent, NYDOMissionDefinition original) {
    super(Component.m_237115_("gui.quavivel.nydo_mission.editor"));
    this.parent = parent; this.original = original;
    // The id box holds only the path; a fixed "quavivel:" prefix is drawn beside it in m_88315_.
    drafts.put("id", original == null ? "" : NYDOStableContentId.pathOf(original.id()));
    drafts.put("title", original == null ? "" : original.title());
    descriptionDraft = original == null ? "" : original.description();
    drafts.put("xp", original == null ? "0" : String.valueOf(original.rewardNinjaXp()));
    drafts.put("ryo", original == null ? "0" : String.valueOf(original.rewardRyo()));
    drafts.put("cooldown", original == null ? "0" : String.valueOf(original.repeatCooldownTicks()));
    drafts.put("giver", (original == null ? NYDOMissionDefinition.NEUTRAL : original.giverFaction()).toString());
    drafts.put("prerequisites", original == null ? "" : String.join(",",
        original.prerequisites().stream().map(ResourceLocation::toString).toList()));
    drafts.put("next", original == null || original.nextMissionId() == null ? "" : original.nextMissionId().toString());
    drafts.put("amount", "1");
    rank = original == null ? NinjaMissionRank.D : original.rank();
    repeatable = original != null && original.repeatable();
    enabled = original == null || original.enabled();
    // The copies are edited here, leaving original's lists alone.
    if (original != null) { objectives.addAll(original.objectives()); rewards.addAll(original.rewardItems()); }
  }

  /**
   * Rebuilt on every layout, including on return from a child screen; the drafts are taken first
   * so typed text carries over into the new widgets.
   */
  @Override protected void m_7856_() {
    // Taken before fields is cleared; otherwise text typed into the old boxes would be lost.
    snapshotDraft();
    fields.clear();
    int x = x(), y = y();
    // The box starts after the drawn prefix plus 4 pixels and shrinks by the same amount, so the
    // row stays 320 wide.
    int idPrefixWidth = f_96547_.m_92895_("quavivel:") + 4;
    EditBox id = field("id", x + 18 + idPrefixWidth, y + 60, 320 - idPrefixWidth, 96);
    NYDOStableContentId.attach(id);
    id.m_257771_(Component.m_237115_("gui.quavivel.nydo_content.id_hint"));
    // The id can be typed only for a new mission; an existing one keeps original.id().
    id.m_94186_(original == null);
    field("title", x + 18, y + 104, 320, 160);
    description = new MultiLineEditBox(f_96547_, x + 18, y + 146, 320, 56,
        Component.m_237115_("gui.quavivel.nydo_mission.description_hint"),
        Component.m_237115_("gui.quavivel.nydo_mission.description"));
    // Description is capped at 1024 characters and refilled from the saved draft.
    description.m_239313_(1024); description.m_240159_(descriptionDraft); m_142416_(description);
    rankButton = m_142416_(new NYDOAdminButton(x + 18, y + 212, 100, 22, Component.m_237119_(), ignored -> cycleRank(), NYDOAdminButton.Style.SECONDARY));
    repeatableButton = m_142416_(new NYDOAdminButton(x + 124, y + 212, 104, 22, Component.m_237119_(), ignored -> { repeatable = !repeatable; updateButtons(); }, NYDOAdminButton.Style.CHOICE));
    enabledButton = m_142416_(new NYDOAdminButton(x + 234, y + 212, 104, 22, Component.m_237119_(), ignored -> { enabled = !enabled; updateButtons(); }, NYDOAdminButton.Style.CHOICE));
    field("xp", x + 18, y + 256, 100, 16);
    field("ryo", x + 124, y + 256, 104, 12);
    field("cooldown", x + 234, y + 256, 104, 12);
    field("giver", x + 18, y + 296, 320, 128);
    field("prerequisites", x + 18, y + 336, 282, 1024);
    m_142416_(new NYDOAdminButton(x + 306, y + 336, 32, 21, Component.m_237113_("+"), ignored -> openPrerequisitePicker(), NYDOAdminButton.Style.PRIMARY));
    // Next mission can only be filled through the picker on its right.
    field("next", x + 18, y + 376, 282, 128).m_94186_(false);
    m_142416_(new NYDOAdminButton(x + 306, y + 376, 32, 21, Component.m_237113_("..."), ignored -> openNextPicker(), NYDOAdminButton.Style.PRIMARY));
    m_142416_(new NYDOAdminButton(x + 18, y + 412, 100, 26, Component.m_237115_("gui.quavivel.nydo_mission.rewards"), ignored -> openRewards(), NYDOAdminButton.Style.PRIMARY));
    m_142416_(new NYDOAdminButton(x + 124, y + 412, 104, 26, Component.m_237115_("gui.quavivel.nydo_content.save"), ignored -> save(), NYDOAdminButton.Style.SUCCESS));
    m_142416_(new NYDOAdminButton(x + 234, y + 412, 104, 26, Component.m_237115_("gui.quavivel.nydo_custom_npc.back"), ignored -> m_7379_(), NYDOAdminButton.Style.SECONDARY));

    // row is copied per iteration for the lambda; scroll is read at click time, so the button
    // selects whatever it currently shows.
    for (int i = 0; i < ROWS; i++) { int row = i; objectiveRows[i] = m_142416_(new NYDOAdminButton(x + 370, y + 60 + i * 24, 330, 21,
        Component.m_237119_(), ignored -> selectObjective(scroll + row), NYDOAdminButton.Style.CHOICE)); }
    // These buttons may push scroll out of range; refreshObjectives clamps it.
    m_142416_(new NYDOAdminButton(x + 370, y + 256, 34, 20, Component.m_237113_("^"), ignored -> { scroll--; refreshObjectives(); }, NYDOAdminButton.Style.SECONDARY));
    m_142416_(new NYDOAdminButton(x + 410, y + 256, 34, 20, Component.m_237113_("v"), ignored -> { scroll++; refreshObjectives(); }, NYDOAdminButton.Style.SECONDARY));
    typeButton = m_142416_(new NYDOAdminButton(x + 370, y + 290, 120, 22, Component.m_237119_(), ignored -> cycleType(), NYDOAdminButton.Style.SECONDARY));
    kindButton = m_142416_(new NYDOAdminButton(x + 494, y + 290, 120, 22, Component.m_237119_(), ignored -> cycleKind(), NYDOAdminButton.Style.SECONDARY));
    consumeButton = m_142416_(new NYDOAdminButton(x + 618, y + 290, 82, 22, Component.m_237119_(), ignored -> { consumeItems = !consumeItems; updateButtons(); }, NYDOAdminButton.Style.CHOICE));
    field("target", x + 370, y + 336, 240, 128);
    targetPickerButton = m_142416_(new NYDOAdminButton(x + 614, y + 336, 36, 21, Component.m_237113_("..."), ignored -> openTargetPicker(), NYDOAdminButton.Style.PRIMARY));
    field("amount", x + 654, y + 336, 46, 7);
    field("label", x + 370, y + 376, 222, 160);
    m_142416_(new NYDOAdminButton(x + 598, y + 376, 50, 21, Component.m_237113_("+"), ignored -> addObjective(), NYDOAdminButton.Style.SUCCESS));
    m_142416_(new NYDOAdminButton(x + 652, y + 376, 48, 21, Component.m_237113_("-"), ignored -> removeObjective(), NYDOAdminButton.Style.DANGER));
    refreshObjectives(); updateButtons();
  }

  private void snapshotDraft() {
    fields.forEach((key, box) -> drafts.put(key, box.m_94155_()));
    if (description != null) descriptionDraft = description.m_239249_();
  }

  private EditBox field(String key, int x, int y, int width, int max) {
    EditBox box = new EditBox(this.f_96547_, x, y, width, 21, Component.m_237119_());
    // The length cap is set before the value, because EditBox cuts a value longer than its current
    // cap.
    box.m_94199_(max); box.m_94144_(drafts.getOrDefault(key, "")); m_142416_(box); fields.put(key, box); return box;
  }

  private String text(String key) {
    EditBox box = fields.get(key);
    // Falls back to the draft when no box exists for the key.
    return box == null ? drafts.getOrDefault(key, "") : box.m_94155_();
  }

  private void setText(String key, String value) {
    // The draft is updated too, so the value survives the next rebuild.
    drafts.put(key, value);
    EditBox box = fields.get(key);
    if (box != null) box.m_94144_(value);
  }

  private void cycleRank() {
    NinjaMissionRank[] values = NinjaMissionRank.values();
    // Cycles through the ranks, wrapping from the last back to the first.
    rank = values[(rank.ordinal() + 1) % values.length]; updateButtons();
  }

  /** A new type clears the target, which names a different kind of thing for each type. */
  private void cycleType() {
    NYDOMissionObjectiveType[] values = NYDOMissionObjectiveType.values();
    objectiveType = values[(objectiveType.ordinal() + 1) % values.length]; setText("target", ""); updateButtons();
  }

  private void cycleKind() {
    NYDOMissionLocationKind[] values = NYDOMissionLocationKind.values();
    locationKind = values[(locationKind.ordinal() + 1) % values.length]; setText("target", ""); updateButtons();
  }

  /**
   * Commits the form first; at most MAX_OBJECTIVES. New ids take the first free suffix, so with
   * objective_1 and objective_3 present the next is objective_2.
   */
  private void addObjective() {
    // The limit is checked after committing, so edits to the selected objective are kept even when
    // no new one can be added.
    commitObjective(); if (objectives.size() >= NYDOMissionDefinition.MAX_OBJECTIVES) return;
    int suffix = 1; String objectiveId;
    do { objectiveId = "objective_" + suffix++; } while (containsObjectiveId(objectiveId));
    // The new objective is built from the form as it stands, so it starts as a copy of the
    // objective just committed, under a new id.
    objectives.add(buildObjective(objectiveId, null));
    // Scrolls just far enough to show the new row: with ten objectives, index 9 gives scroll 2, so
    // rows 2 to 9 are on screen.
    selectedObjective = objectives.size() - 1; scroll = Math.max(0, selectedObjective - ROWS + 1);
    loadObjective(); refreshObjectives();
  }

  private boolean containsObjectiveId(String id) {
    return objectives.stream().anyMatch(objective -> objective.id().equals(id));
  }

  private void removeObjective() {
    // The form is not committed first, since the selected objective is the one being dropped.
    if (selectedObjective < 0 || selectedObjective >= objectives.size()) return; objectives.remove(selectedObjective);
    // Selection stays on the same index or moves to the new last one; an emptied list gives -1 and
    // the form resets to defaults.
    selectedObjective = Math.min(selectedObjective, objectives.size() - 1); loadObjective(); refreshObjectives();
  }

  private void selectObjective(int index) {
    // Out-of-range clicks are ignored; otherwise the current form is written back before the new
    // objective loads.
    if (index < 0 || index >= objectives.size()) return; commitObjective(); selectedObjective = index; loadObjective(); refreshObjectives();
  }

  private void loadObjective() {
    if (selectedObjective >= 0 && selectedObjective < objectives.size()) {
      NYDOMissionObjectiveDefinition objective = objectives.get(selectedObjective);
      objectiveType = objective.type(); locationKind = objective.locationKind(); consumeItems = objective.consumeItems();
      // setText keeps the drafts in step with the boxes, so a rebuild shows this objective's
      // values.
      setText("target", targetText(objective)); setText("amount", String.valueOf(objective.requiredAmount())); setText("label", objective.label());
    } else {
      objectiveType = NYDOMissionObjectiveType.KILL; locationKind = NYDOMissionLocationKind.COORDINATE; consumeItems = false;
      setText("target", ""); setText("amount", "1"); setText("label", "");
    }
    updateButtons();
  }

  /** What the target field shows: the item for FETCH, "x y z" for coordinates, else the id. */
  private static String targetText(NYDOMissionObjectiveDefinition objective) {
    if (objective.type() == NYDOMissionObjectiveType.FETCH) {
      // An empty stack, or an item the registry has no key for, shows as an empty field.
      ResourceLocation item = objective.targetStack().m_41619_() ? null : ForgeRegistries.ITEMS.getKey(objective.targetStack().m_41720_());
      return item == null ? "" : item.toString();
    }
    if (objective.type() == NYDOMissionObjectiveType.LOCATION && objective.locationKind() == NYDOMissionLocationKind.COORDINATE) {
      BlockPos pos = objective.position();
      return pos.m_123341_() + " " + pos.m_123342_() + " " + pos.m_123343_();
    }
    // AIR stands for no target and shows blank.
    return NYDOMissionObjectiveDefinition.AIR.equals(objective.targetId()) ? "" : objective.targetId().toString();
  }

  /** Writes the form back into the selected objective, keeping its id. */
  private void commitObjective() {
    if (selectedObjective < 0 || selectedObjective >= objectives.size()) return;
    NYDOMissionObjectiveDefinition previous = objectives.get(selectedObjective);
    objectives.set(selectedObjective, buildObjective(previous.id(), previous));
  }

  /**
   * FETCH targets an item, a coordinate LOCATION reads "x y z" (commas allowed) as its position and
   * a DIMENSION location names the dimension; other types take the typed id. Fields the form does
   * not show (dimension, radius) are kept from the previous objective.
   */
  private NYDOMissionObjectiveDefinition buildObjective(String id, NYDOMissionObjectiveDefinition previous) {
    String target = text("target").trim();
    // A non-numeric amount falls back to 1.
    int amount; try { amount = Integer.parseInt(text("amount").trim()); } catch (NumberFormatException ignored) { amount = 1; }
    // New objectives start in the overworld at the origin with radius 8.0.
    ResourceLocation dimension = previous == null ? NYDOMissionObjectiveDefinition.OVERWORLD : previous.dimensionId();
    BlockPos position = previous == null ? BlockPos.f_121853_ : previous.position();
    double radius = previous == null ? 8.0 : previous.radius();
    ResourceLocation targetId = null;
    ItemStack stack = ItemStack.f_41583_;
    if (objectiveType == NYDOMissionObjectiveType.FETCH) {
      ResourceLocation itemId = optionalId(target);
      Item item = itemId == null ? null : ForgeRegistries.ITEMS.getValue(itemId);
      // An unknown or blank item id leaves the stack empty.
      if (item != null) stack = new ItemStack(item);
    } else if (objectiveType == NYDOMissionObjectiveType.LOCATION && locationKind == NYDOMissionLocationKind.COORDINATE) {
      // Splits on commas and whitespace, so "10, 64 -20" gives 10, 64 and -20; any other count of
      // parts, or a non-number, keeps the previous position.
      String[] parts = target.split("[,\\s]+");
      if (parts.length == 3) {
        try { position = new BlockPos(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2])); }
        catch (NumberFormatException ignored) { }
      }
    } else {
      targetId = optionalId(target);
      // Only a DIMENSION location uses the id as its dimension; every other type keeps the
      // dimension it had.
      if (objectiveType == NYDOMissionObjectiveType.LOCATION && locationKind == NYDOMissionLocationKind.DIMENSION && targetId != null) dimension = targetId;
    }
    return new NYDOMissionObjectiveDefinition(id, objectiveType, targetId, stack, amount, consumeItems,
        locationKind, dimension, position, radius, text("label"));
  }

  /** Kill targets pick from entity types, dialogue and escort targets from NPCs. */
  private void openTargetPicker() {
    NYDOContentReferencePickerScreen.Kind kind = pickerKind();
    if (kind == null) return;
    commitObjective(); snapshotDraft();
    // The index is captured because the callback runs later, once this screen is back.
    int editedIndex = selectedObjective;
    f_96541_.m_91152_(new NYDOContentReferencePickerScreen(this, kind, optionalId(text("target")), value -> {
      setText("target", value == null ? "" : value.toString());
      // The picked target goes into the objective as well as the field, after a fresh index check.
      if (editedIndex >= 0 && editedIndex < objectives.size()) objectives.set(editedIndex, buildObjective(objectives.get(editedIndex).id(), objectives.get(editedIndex)));
    }));
  }

  private NYDOContentReferencePickerScreen.Kind pickerKind() {
    // Only KILL, DIALOGUE and ESCORT have a picker; null disables the button in updateButtons.
    return switch (objectiveType) {
      case KILL -> NYDOContentReferencePickerScreen.Kind.ENTITY_TYPE;
      case DIALOGUE, ESCORT -> NYDOContentReferencePickerScreen.Kind.NPC_TARGET;
      default -> null;
    };
  }

  /** Same parsing as save: comma separated, blanks and bad ids dropped, no repeats, at most 32. */
  private static List<ResourceLocation> parseIds(String value) {
    // m_135820_ returns null for a malformed id, so "a:b, ,a:b,Bad Id" parses to just a:b.
    return Arrays.stream(value.split(",")).map(String::trim).filter(text -> !text.isBlank())
        .map(ResourceLocation::m_135820_).filter(Objects::nonNull).distinct().limit(32).toList();
  }

  private void openPrerequisitePicker() {
    commitObjective(); snapshotDraft();
    // The picker opens on the first current prerequisite.
    List<ResourceLocation> current = parseIds(text("prerequisites"));
    f_96541_.m_91152_(new NYDOContentReferencePickerScreen(this, NYDOContentReferencePickerScreen.Kind.MISSION,
        current.isEmpty() ? null : current.get(0), value -> {
          // Choosing nothing clears every prerequisite.
          if (value == null) { setText("prerequisites", ""); return; }
          ArrayList<ResourceLocation> values = new ArrayList<>(parseIds(text("prerequisites")));
          // An id already present, or a full list of 32, leaves the list unchanged; the field is
          // only joined again.
          if (!values.contains(value) && values.size() < 32) values.add(value);
          setText("prerequisites", String.join(",", values.stream().map(ResourceLocation::toString).toList()));
        }));
  }

  /** The chosen mission follows this one; a null choice clears the chain. */
  private void openNextPicker() {
    commitObjective(); snapshotDraft();
    f_96541_.m_91152_(new NYDOContentReferencePickerScreen(this, NYDOContentReferencePickerScreen.Kind.MISSION,
        optionalId(text("next")), value -> setText("next", value == null ? "" : value.toString())));
  }

  private void openRewards() {
    commitObjective(); snapshotDraft();
    // The callback replaces the reward list's contents in place.
    f_96541_.m_91152_(new NYDOMissionRewardsEditorScreen(this, rewards, value -> { rewards.clear(); rewards.addAll(value); }));
  }

  private void refreshObjectives() {
    // Clamps scroll to between 0 and size - ROWS: ten objectives allow 0 to 2, five allow only 0.
    scroll = Math.max(0, Math.min(scroll, Math.max(0, objectives.size() - ROWS)));
    for (int i = 0; i < ROWS; i++) { NYDOAdminButton row = objectiveRows[i]; int index = scroll + i;
      // Rows past the end of the list are hidden.
      row.f_93624_ = index < objectives.size(); if (!row.f_93624_) continue;
      NYDOMissionObjectiveDefinition objective = objectives.get(index);
      String target = targetText(objective);
      // Reads like "3. <type name> minecraft:zombie x5"; an empty target leaves just the amount.
      row.m_93666_(Component.m_237113_((index + 1) + ". ").m_7220_(Component.m_237115_(objective.type().translationKey()))
          .m_130946_((target.isEmpty() ? "" : " " + target) + " x" + objective.requiredAmount()));
      row.setSelected(index == selectedObjective); }
  }

  private void updateButtons() {
    if (rankButton != null) rankButton.m_93666_(Component.m_237110_("gui.quavivel.nydo_mission.rank", rank.name()));
    if (repeatableButton != null) { repeatableButton.m_93666_(Component.m_237110_("gui.quavivel.nydo_mission.repeatable", repeatable)); repeatableButton.setSelected(repeatable); }
    if (enabledButton != null) { enabledButton.m_93666_(Component.m_237110_("gui.quavivel.nydo_mission.enabled", enabled)); enabledButton.setSelected(enabled); }
    if (typeButton != null) typeButton.m_93666_(Component.m_237115_(objectiveType.translationKey()));
    if (kindButton != null) { kindButton.m_93666_(Component.m_237115_("gui.quavivel.nydo_mission.location." + locationKind.name().toLowerCase(Locale.ROOT)));
      // Location kind can be changed only for LOCATION objectives, and consuming items only for
      // FETCH.
      kindButton.f_93623_ = objectiveType == NYDOMissionObjectiveType.LOCATION; }
    if (consumeButton != null) { consumeButton.m_93666_(Component.m_237110_("gui.quavivel.nydo_mission.consume", consumeItems));
      consumeButton.setSelected(consumeItems); consumeButton.f_93623_ = objectiveType == NYDOMissionObjectiveType.FETCH; }
    if (targetPickerButton != null) targetPickerButton.f_93623_ = pickerKind() != null;
  }

  /**
   * Commits the objective being edited, checks locally and through the shared validator, then sends
   * the mission with the client's revision. The screen closes only on a successful result.
   */
  private void save() {
    commitObjective();
    // A new mission takes its id from the typed path; an existing one keeps its id.
    ResourceLocation missionId = original == null ? NYDOStableContentId.resource(text("id")) : original.id();
    // A missing id or title, or an empty objective list, stops here.
    if (missionId == null || text("title").isBlank() || objectives.isEmpty()) { showError("gui.quavivel.nydo_content.error.invalid_mission"); return; }
    double xp; long ryo; long cooldown;
    // Any one unparsable number stops the whole save.
    try { xp = Double.parseDouble(text("xp").trim()); ryo = Long.parseLong(text("ryo").trim()); cooldown = Long.parseLong(text("cooldown").trim()); }
    catch (NumberFormatException ignored) { showError("gui.quavivel.nydo_content.error.invalid_number"); return; }
    ResourceLocation giver = optionalId(text("giver"));
    NYDOMissionDefinition value = new NYDOMissionDefinition(missionId, NYDOMissionSource.ADMIN, rank,
        text("title"), description.m_239249_(), false, objectives, xp, ryo, rewards, giver,
        parseIds(text("prerequisites")), optionalId(text("next")), repeatable, cooldown, enabled);
    // An empty string from the validator means the mission passed.
    String validationError = NYDOContentIntegrity.validateMission(NYDOContentAdminClientData.validationLibrary(), value);
    if (!"".equals(validationError)) { showError(validationError); return; }
    // The screen stays open; onNYDOContentSaveResult closes it once the server reports success.
    QuavivelNetwork.PACKET_HANDLER.sendToServer(new NYDOContentAdminNetwork.SaveMessage(
        NYDOContentAdminNetwork.Kind.MISSION, value.save(), NYDOContentAdminClientData.revision()));
  }

  private void showError(String translationKey) {
    // Shown as a chat message, false meaning not the action bar; skipped when there is no player.
    if (f_96541_ != null && f_96541_.f_91074_ != null) f_96541_.f_91074_.m_5661_(Component.m_237115_(translationKey), false);
  }

  @Override public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
    // Draws a gradient backdrop, then the panel, its header bar and accent line, then the labels;
    // super draws the widgets last, on top.
    g.m_280024_(0, 0, f_96543_, f_96544_, 0x12031A23, 0x72030B12); int x = x(), y = y();
    g.m_280509_(x, y, x + W, y + H, 0xF3EDF6F5); g.m_280509_(x, y, x + W, y + 34, 0xFF194866); g.m_280509_(x, y + 34, x + W, y + 37, 0xFF3BC0CB);
    g.m_280637_(x, y, W, H, 0xFF287B8E); g.m_280614_(this.f_96547_, this.f_96539_, x + 16, y + 13, 0xFFF4FFFF, false);
    label(g, "id", x + 18, y + 48); g.m_280056_(f_96547_, "quavivel:", x + 18, y + 67, 0xFF194866, false);
    label(g, "title", x + 18, y + 92); label(g, "description", x + 18, y + 134);
    label(g, "xp", x + 18, y + 244); label(g, "ryo", x + 124, y + 244); label(g, "cooldown", x + 234, y + 244);
    label(g, "giver", x + 18, y + 284); label(g, "prerequisites", x + 18, y + 324); label(g, "next", x + 18, y + 364);
    label(g, "objectives", x + 370, y + 48); label(g, "target", x + 370, y + 324); label(g, "amount", x + 654, y + 324);
    label(g, "label", x + 370, y + 364);
    super.m_88315_(g, mouseX, mouseY, partialTick);
  }
  private void label(GuiGraphics g, String key, int x, int y) { g.m_280614_(this.f_96547_,
      Component.m_237115_("gui.quavivel.nydo_mission." + key), x, y, 0xFF28434B, false); }
  private static ResourceLocation optionalId(String value) { return value == null || value.trim().isBlank()
      ? null : ResourceLocation.m_135820_(value.trim()); }
  /**
   * Top-left corner of the panel, centred on the screen.
   */
  private int x() { return (f_96543_ - W) / 2; } private int y() { return (f_96544_ - H) / 2; }
  @Override public void onNYDOContentSaveResult(boolean success, String translationKey) {
    // A failed save leaves the screen open with the form intact.
    if (success) m_7379_();
  }
  /**
   * Closing always returns to the parent, and returning false from m_7043_ keeps the game running
   * behind the screen.
   */
  @Override public void m_7379_() { f_96541_.m_91152_(parent); } @Override public boolean m_7043_() { return false; }
}
