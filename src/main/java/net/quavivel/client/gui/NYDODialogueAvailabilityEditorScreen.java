/*
 * Edits a NYDODialogueAvailability made of two level bounds, a cycling time window and five
 * comma-separated id lists, each list with a picker button. Values live in the edit boxes as text
 * and are parsed only by build, which m_7856_ also uses to carry typed values across a rebuild of
 * the widgets, and which accept hands to the consumer before returning to the parent. The time
 * window is held in a field and shown as the label of a button.
 */
package net.quavivel.client.gui;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.quavivel.dialogue.NYDODialogueAvailability;
import net.quavivel.dialogue.NYDODialogueTimeWindow;

/** Editor dei requisiti d'apparizione della scelta. */
public final class NYDODialogueAvailabilityEditorScreen extends Screen {
    private static final int W = 720;
    private static final int H = 410;
    private final Screen parent;
    private final Consumer<NYDODialogueAvailability> accepted;
    private final NYDODialogueAvailability initial;
    private EditBox minimumLevel, maximumLevel, requiredMissions, activeMissions, forbiddenMissions,
            requiredRead, forbiddenRead;
    private NYDODialogueTimeWindow timeWindow;
    private NYDOAdminButton timeButton;

    public NYDODialogueAvailabilityEditorScreen(Screen parent, NYDODialogueAvailability value,
            Consumer<NYDODialogueAvailability> accepted) {
        super(Component.m_237115_("gui.quavivel.nydo_dialogue.availability_title"));
        this.parent = parent;
        this.accepted = accepted;
        // A null value is edited as ALWAYS, so initial and timeWindow are never null.
        initial = value == null ? NYDODialogueAvailability.ALWAYS : value;
        timeWindow = initial.timeWindow();
    }

    @Override
    protected void m_7856_() {
        // On the first call minimumLevel is still null, so the boxes start from initial; on later
        // calls they start from the current text parsed through build, so unparsable levels come
        // back as 0.0 and lists come back deduplicated and capped.
        NYDODialogueAvailability source = minimumLevel == null ? initial : build();
        int x = x(), y = y();
        minimumLevel = field(x + 20, y + 70, 190, Double.toString(source.minimumNinjaLevel()), 16);
        maximumLevel = field(x + 230, y + 70, 190, Double.toString(source.maximumNinjaLevel()), 16);
        timeButton = m_142416_(new NYDOAdminButton(x + 460, y + 70, 240, 21, Component.m_237119_(),
                b -> cycleTime(), NYDOAdminButton.Style.CHOICE));
        requiredMissions = field(x + 20, y + 132, 296, join(source.requiredCompletedMissions()), 1024);
        picker(x + 322, y + 132, requiredMissions, NYDOContentReferencePickerScreen.Kind.MISSION);
        activeMissions = field(x + 20, y + 202, 296, join(source.requiredActiveMissions()), 1024);
        picker(x + 322, y + 202, activeMissions, NYDOContentReferencePickerScreen.Kind.MISSION);
        forbiddenMissions = field(x + 20, y + 272, 296, join(source.forbiddenCompletedMissions()), 1024);
        picker(x + 322, y + 272, forbiddenMissions, NYDOContentReferencePickerScreen.Kind.MISSION);
        requiredRead = field(x + 380, y + 132, 296, join(source.requiredReadDialogues()), 1024);
        picker(x + 682, y + 132, requiredRead, NYDOContentReferencePickerScreen.Kind.DIALOGUE);
        forbiddenRead = field(x + 380, y + 202, 296, join(source.forbiddenReadDialogues()), 1024);
        picker(x + 682, y + 202, forbiddenRead, NYDOContentReferencePickerScreen.Kind.DIALOGUE);
        m_142416_(new NYDOAdminButton(x + 484, y + 364, 104, 26,
                Component.m_237115_("gui.quavivel.nydo_content.save"), b -> accept(), NYDOAdminButton.Style.SUCCESS));
        m_142416_(new NYDOAdminButton(x + 598, y + 364, 102, 26,
                Component.m_237115_("gui.quavivel.nydo_custom_npc.back"), b -> m_7379_(), NYDOAdminButton.Style.SECONDARY));
        refresh();
    }

    private EditBox field(int px, int py, int width, String value, int max) {
        EditBox box = new EditBox(f_96547_, px, py, width, 21, Component.m_237119_());
        box.m_94199_(max);
        box.m_94144_(value);
        return m_142416_(box);
    }
    private void cycleTime() {
        NYDODialogueTimeWindow[] values = NYDODialogueTimeWindow.values();
        // The modulo wraps from the last constant back to the first.
        timeWindow = values[(timeWindow.ordinal() + 1) % values.length];
        refresh();
    }
    private void picker(int px, int py, EditBox target, NYDOContentReferencePickerScreen.Kind kind) {
        m_142416_(new NYDOAdminButton(px, py, 28, 21, Component.m_237113_("+"),
                b -> openPicker(target, kind), NYDOAdminButton.Style.PRIMARY));
    }

    /**
     * The first id already in the field is offered as the preselection; a null result clears the
     * field, any other result is appended.
     */
    private void openPicker(EditBox target, NYDOContentReferencePickerScreen.Kind kind) {
        List<ResourceLocation> current = ids(target.m_94155_());
        ResourceLocation selected = current.isEmpty() ? null : current.get(0);
        f_96541_.m_91152_(new NYDOContentReferencePickerScreen(this, kind, selected, value -> {
            if (value == null) {
                target.m_94144_("");
            } else {
                appendId(target, value);
            }
        }));
    }

    private static void appendId(EditBox target, ResourceLocation value) {
        if (target == null || value == null) {
            return;
        }

        List<ResourceLocation> current = new ArrayList<>(ids(target.m_94155_()));

        // Duplicates are skipped and the list stops growing at 32 ids, the same cap ids applies.
        if (!current.contains(value) && current.size() < 32) {
            current.add(value);
        }

        target.m_94144_(join(current));
    }

    private void refresh() { if (timeButton != null) timeButton.m_93666_(Component.m_237110_("gui.quavivel.nydo_dialogue.time_window", timeWindow.name())); }
    /**
     * The screen closes even when there is no consumer.
     */
    private void accept() { if (accepted != null) accepted.accept(build()); m_7379_(); }
    private NYDODialogueAvailability build() {
        return new NYDODialogueAvailability(decimal(minimumLevel.m_94155_()), decimal(maximumLevel.m_94155_()), timeWindow,
                ids(requiredMissions.m_94155_()), ids(activeMissions.m_94155_()), ids(forbiddenMissions.m_94155_()),
                ids(requiredRead.m_94155_()), ids(forbiddenRead.m_94155_()));
    }
    /**
     * Splits on commas, trims, drops blank entries and any entry the parse returns as null,
     * removes duplicates and keeps the first 32; "a:b, ,a:b,c:d" yields [a:b, c:d].
     */
    private static List<ResourceLocation> ids(String text) {
        if (text == null || text.isBlank()) return List.of();
        return Arrays.stream(text.split(",")).map(String::trim).filter(value -> !value.isBlank())
                .map(ResourceLocation::m_135820_).filter(Objects::nonNull).distinct().limit(32).toList();
    }
    private static String join(List<ResourceLocation> values) { return String.join(",", values.stream().map(ResourceLocation::toString).toList()); }
    /**
     * Text that is not a number becomes 0.0, for example "abc"; surrounding spaces are trimmed
     * first, so " 2.5 " gives 2.5.
     */
    private static double decimal(String value) { try { return Double.parseDouble(value.trim()); } catch (NumberFormatException ignored) { return 0.0; } }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        g.m_280024_(0, 0, f_96543_, f_96544_, 0x12031A23, 0x72030B12);
        int x = x(), y = y();
        g.m_280509_(x, y, x + W, y + H, 0xF3EDF6F5);
        g.m_280509_(x, y, x + W, y + 34, 0xFF194866);
        g.m_280509_(x, y + 34, x + W, y + 37, 0xFF3BC0CB);
        g.m_280637_(x, y, W, H, 0xFF287B8E);
        g.m_280614_(f_96547_, f_96539_, x + 16, y + 13, 0xFFF4FFFF, false);
        label(g, "minimum_level", x + 20, y + 57);
        label(g, "maximum_level", x + 230, y + 57);
        label(g, "time", x + 460, y + 57);
        label(g, "required_missions", x + 20, y + 111); help(g, "required_missions_help", x + 20, y + 157);
        label(g, "active_missions", x + 20, y + 181); help(g, "active_missions_help", x + 20, y + 227);
        label(g, "forbidden_missions", x + 20, y + 251); help(g, "forbidden_missions_help", x + 20, y + 297);
        label(g, "required_read", x + 380, y + 111); help(g, "required_read_help", x + 380, y + 157);
        label(g, "forbidden_read", x + 380, y + 181); help(g, "forbidden_read_help", x + 380, y + 227);
        super.m_88315_(g, mouseX, mouseY, partialTick);
    }
    private void label(GuiGraphics g, String key, int px, int py) { g.m_280614_(f_96547_, Component.m_237115_("gui.quavivel.nydo_dialogue.availability." + key), px, py, 0xFF28434B, false); }
    private void help(GuiGraphics g, String key, int px, int py) { g.m_280614_(f_96547_, Component.m_237115_("gui.quavivel.nydo_dialogue.availability." + key), px, py, 0xFF5C7278, false); }
    /**
     * The panel is centred with no lower bound, so it may start off-screen when the window is
     * smaller than 720 by 410.
     */
    private int x() { return (f_96543_ - W) / 2; } private int y() { return (f_96544_ - H) / 2; }
    @Override public void m_7379_() { f_96541_.m_91152_(parent); }
    @Override public boolean m_7043_() { return false; }
}
