/*
 * Shows a dialogue panel with a header, scrollable body text and up to eight choice buttons, and
 * reports the player's choice to the server. The static open builds the screen from a CompoundTag,
 * and closeFromServer dismisses it. Each option button and the close path send a ChoiceMessage
 * through QuavivelNetwork. m_88315_ and m_6050_ each recompute the same panel geometry, so the
 * scroll limit stays consistent with the lines actually drawn.
 */
package net.quavivel.client.gui;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.quavivel.dialogue.NYDODialogueDefinition;
import net.quavivel.dialogue.NYDODialogueNetwork;
import net.quavivel.network.QuavivelNetwork;

public final class NYDODialogueScreen extends Screen {
    private static final int PANEL_WIDTH = 660;

    private final String npcName;
    private final NYDODialogueDefinition dialogue;
    private int textScroll;

    private NYDODialogueScreen(String npcName, NYDODialogueDefinition dialogue) {
        super(Component.m_237113_(dialogue.title()));
        // A null name becomes an empty string, so the header's isBlank check never meets null.
        this.npcName = npcName == null ? "" : npcName;
        this.dialogue = dialogue;
    }

    public static void open(String npcName, CompoundTag data) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (data == null) return;
        try {
            // Any IllegalArgumentException from NYDODialogueDefinition.load leaves whatever screen
            // was already shown in place.
            minecraft.m_91152_(new NYDODialogueScreen(npcName, NYDODialogueDefinition.load(data)));
        } catch (IllegalArgumentException ignored) {
            // Malformed dialogue data: the screen is simply not opened.
        }
    }

    public static void closeFromServer() {
        Minecraft minecraft = Minecraft.m_91087_();
        // This only clears the screen when f_91080_ holds a dialogue screen, so a server close
        // never dismisses an unrelated screen.
        if (minecraft.f_91080_ instanceof NYDODialogueScreen) minecraft.m_91152_(null);
    }

    @Override
    protected void m_7856_() {
        // The panel is capped at 660 and otherwise kept 14 in from each side; at f_96543_ = 500,
        // panelWidth is 472 and x is 14.
        int panelWidth = Math.min(PANEL_WIDTH, this.f_96543_ - 28);
        int x = (this.f_96543_ - panelWidth) / 2;
        int optionCount = Math.min(8, this.dialogue.options().size());
        // Buttons are 21 tall on a 25 step, stacked upward from 34 above the bottom; with f_96544_
        // = 400 and three options, they start at 291, 316 and 341.
        int optionTop = this.f_96544_ - 34 - optionCount * 25;
        for (int index = 0; index < optionCount; index++) {
            // The loop variable is copied into a final local so each button's lambda keeps its own
            // index.
            final int optionIndex = index;
            m_142416_(new NYDODialogueChoiceButton(x + 18, optionTop + index * 25, panelWidth - 36, 21,
                    Component.m_237113_(this.dialogue.options().get(index).text()), ignored -> select(optionIndex),
                    this.dialogue.options().get(index).color()));
        }
        // A dialogue with no options gets a single close button instead, so the player still has a
        // way out.
        if (optionCount == 0) {
            m_142416_(new NYDOAdminButton(x + panelWidth - 120, this.f_96544_ - 46, 102, 22,
                    Component.m_237115_("gui.quavivel.nydo_dialogue.close"), ignored -> m_7379_(),
                    NYDOAdminButton.Style.SECONDARY));
        }
    }

    private void select(int optionIndex) {
        QuavivelNetwork.PACKET_HANDLER.sendToServer(new NYDODialogueNetwork.ChoiceMessage(optionIndex));
    }

    @Override
    public void m_7379_() {
        // Index -1 lies outside the 0 to 7 range the option buttons send. It is sent before
        // super.m_7379_ runs.
        QuavivelNetwork.PACKET_HANDLER.sendToServer(new NYDODialogueNetwork.ChoiceMessage(-1));
        super.m_7379_();
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        int panelWidth = Math.min(PANEL_WIDTH, this.f_96543_ - 28);
        int x = (this.f_96543_ - panelWidth) / 2;
        int optionCount = Math.min(8, this.dialogue.options().size());
        // Math.max(1, ...) reserves one row even with no options, keeping the body text clear of
        // the close button.
        int optionTop = this.f_96544_ - 34 - Math.max(1, optionCount) * 25;
        int y = Math.max(18, optionTop - 142);

        graphics.m_280024_(0, 0, this.f_96543_, this.f_96544_, 0x10061a26, 0x78030a10);
        graphics.m_280509_(x + 4, y + 4, x + panelWidth + 4, this.f_96544_ - 14, 0x60000000);
        graphics.m_280509_(x, y, x + panelWidth, this.f_96544_ - 18, 0xe8eaf5f4);
        graphics.m_280509_(x, y, x + panelWidth, y + 31, 0xf01c4d6b);
        graphics.m_280509_(x, y + 31, x + panelWidth, y + 34, 0xff39b8c8);
        graphics.m_280637_(x, y, panelWidth, this.f_96544_ - 18 - y, 0xff287b8e);

        String header = this.npcName.isBlank() ? this.dialogue.title() : this.npcName + "  |  " + this.dialogue.title();
        graphics.m_280056_(this.f_96547_, this.f_96547_.m_92834_(header, panelWidth - 36), x + 18, y + 11,
                0xfff4ffff, false);

        List<FormattedCharSequence> lines = wrappedLines(panelWidth);
        int textTop = y + 47;
        // With optionTop 291 and y 149, textTop is 196 and (291 - 196 - 10) / 11 gives 7 lines. At
        // least 2 lines always show.
        int maxLines = Math.max(2, (optionTop - textTop - 10) / 11);
        // Scroll is clamped again on every draw, because a new width can change the wrapped line
        // count.
        this.textScroll = Math.max(0, Math.min(Math.max(0, lines.size() - maxLines), this.textScroll));
        for (int index = 0; index < Math.min(lines.size() - this.textScroll, maxLines); index++) {
            graphics.m_280649_(this.f_96547_, lines.get(this.textScroll + index), x + 20, textTop + index * 11, 0xff16333c,
                    false);
        }
        if (lines.size() > maxLines) {
            graphics.m_280614_(this.f_96547_,
                    Component.m_237110_("gui.quavivel.nydo_dialogue.scroll_hint", this.textScroll + 1,
                            Math.max(1, lines.size() - maxLines + 1)),
                    x + panelWidth - 150, optionTop - 11, 0xff5c7278, false);
        }
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        int panelWidth = Math.min(PANEL_WIDTH, this.f_96543_ - 28);
        List<FormattedCharSequence> lines = wrappedLines(panelWidth);
        int optionCount = Math.min(8, this.dialogue.options().size());
        int optionTop = this.f_96544_ - 34 - Math.max(1, optionCount) * 25;
        int y = Math.max(18, optionTop - 142);
        // This repeats m_88315_'s geometry exactly; changing one without the other makes scrolling
        // stop short or overshoot.
        int maxLines = Math.max(2, (optionTop - (y + 47) - 10) / 11);
        int maxScroll = Math.max(0, lines.size() - maxLines);
        if (maxScroll > 0) {
            // A positive delta moves one line toward the top, and a negative one moves one line
            // down.
            this.textScroll = Math.max(0, Math.min(maxScroll, this.textScroll + (delta > 0.0D ? -1 : 1)));
            return true;
        }
        // When the text fits, the event is passed to super.m_6050_.
        return super.m_6050_(mouseX, mouseY, delta);
    }

    private List<FormattedCharSequence> wrappedLines(int panelWidth) {
        // Both drawing and scrolling measure this list, so they agree on line count at width
        // panelWidth - 40.
        return this.f_96547_.m_92923_(Component.m_237113_(this.dialogue.text()), panelWidth - 40);
    }
}
