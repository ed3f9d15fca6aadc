/*
 * Container screen for the medical scroll that paints a paper-styled panel from filled rectangles
 * rather than a texture. It reports two conditions for the local player. The first is that their
 * active dojutsu is one of the two Mangekyo Sharingan helmets and is owned by them. The second is
 * that some dojutsu slot holds such a helmet owned by someone else. Labels and colours are
 * recomputed from the slots on every label pass, so the screen keeps no state of its own. The
 * transplant button only sends message id 5 with index 0 to the server.
 */
package net.quavivel.client.gui;

import java.util.List;
import java.util.UUID;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.quavivel.gui.GuiMedicalScroll;
import net.quavivel.gui.GuiNinjaScroll;
import net.quavivel.init.ModItems;
import net.quavivel.item.DojutsuSlotInventory;
import net.quavivel.item.ItemDojutsu;
import net.quavivel.network.QuavivelNetwork;

public class GuiMedicalScrollScreen extends AbstractContainerScreen<GuiMedicalScroll.Menu> {
    /**
     * The 248 by 252 size feeds the shadow and paper rectangles and the centring of titles.
     * f_97730_ and f_97731_ set where the f_169604_ text is drawn at the end of the label method.
     */
    public GuiMedicalScrollScreen(GuiMedicalScroll.Menu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        this.f_97726_ = 248;
        this.f_97727_ = 252;
        this.f_97728_ = 0;
        this.f_97729_ = 0;
        this.f_97730_ = 43;
        this.f_97731_ = 164;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // Offsets are from the same f_97735_ and f_97736_ origin the background uses, so the
        // button at y 103 to 123 falls in the gap between the top cards (ending at 94) and the
        // status card (starting at 128).
        this.m_142416_(Button.m_253074_(Component.m_237115_("button.quavivel.medical_scroll.transplant"), button ->
                QuavivelNetwork.PACKET_HANDLER.sendToServer(new GuiNinjaScroll.GUIButtonPressedMessage(5, 0)))
                .m_252987_(this.f_97735_ + 74, this.f_97736_ + 103, 100, 20)
                .m_253136_());
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(guiGraphics);
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
        this.m_280072_(guiGraphics, mouseX, mouseY);
    }

    @Override
    protected void m_7286_(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
        // The top byte of each colour is alpha, so the shadow and both stains blend with what lies
        // beneath them.
        int mutedShadow = 0x50000000;
        int stainDark = 0x15A33B2A;
        int stainLight = 0x256D2E24;

        // The shadow is filled 6 pixels down and right first; the opaque paper then covers most of
        // it, leaving a 6-pixel strip visible along the right and bottom edges.
        guiGraphics.m_280509_(this.f_97735_ + 6, this.f_97736_ + 6, this.f_97735_ + this.f_97726_ + 6, this.f_97736_ + this.f_97727_ + 6, mutedShadow);
        fillPaper(guiGraphics, this.f_97735_, this.f_97736_, this.f_97735_ + this.f_97726_, this.f_97736_ + this.f_97727_);
        guiGraphics.m_280509_(this.f_97735_ + 12, this.f_97736_ + 12, this.f_97735_ + this.f_97726_ - 12, this.f_97736_ + 34, 0x30FFFFFF);
        guiGraphics.m_280509_(this.f_97735_ + 16, this.f_97736_ + 38, this.f_97735_ + this.f_97726_ - 16, this.f_97736_ + 39, 0x806D5734);

        // Cards line up with the label method. The top cards span x 18 to 114 and 134 to 230,
        // whose centres 66 and 182 are where the headers are centred. The bottom card (y 128 to
        // 166) holds the status lines at y 136, 147 and 158.
        fillCard(guiGraphics, this.f_97735_ + 18, this.f_97736_ + 48, this.f_97735_ + 114, this.f_97736_ + 94);
        fillCard(guiGraphics, this.f_97735_ + 134, this.f_97736_ + 48, this.f_97735_ + 230, this.f_97736_ + 94);
        fillCard(guiGraphics, this.f_97735_ + 18, this.f_97736_ + 128, this.f_97735_ + 230, this.f_97736_ + 166);

        // Drawn after the cards so the stains tint across the inner edges of both top cards, which
        // meet the stain between x 100 and 148.
        guiGraphics.m_280509_(this.f_97735_ + 100, this.f_97736_ + 52, this.f_97735_ + 148, this.f_97736_ + 90, stainDark);
        guiGraphics.m_280509_(this.f_97735_ + 112, this.f_97736_ + 58, this.f_97735_ + 136, this.f_97736_ + 84, stainLight);
    }

    @Override
    protected void m_280003_(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        // Coordinates here omit f_97735_ and f_97736_, yet they match the card offsets the
        // background adds them to. For example, header x 66 is the centre of the card from 18 to
        // 114.
        Font font = this.f_96547_;
        int dark = 0x5A2F18;
        int darkSoft = 0x4A2A15;
        int muted = 0x3B2A1A;
        int good = 0x325C2A;
        int bad = 0x7A2E22;

        guiGraphics.m_280653_(font, Component.m_237115_("gui.quavivel.medical_scroll.title"), this.f_97726_ / 2, 18, dark);
        guiGraphics.m_280653_(font, Component.m_237115_("gui.quavivel.medical_scroll.subtitle"), this.f_97726_ / 2, 28, 0x705E49);

        guiGraphics.m_280653_(font, Component.m_237115_("gui.quavivel.medical_scroll.active_header"), 66, 54, darkSoft);
        guiGraphics.m_280653_(font, Component.m_237115_("gui.quavivel.medical_scroll.donor_header"), 182, 54, darkSoft);
        drawWrapped(guiGraphics, font, activeRequirementText(), 26, 67, 80, muted);
        drawWrapped(guiGraphics, font, donorRequirementText(), 142, 67, 80, muted);

        guiGraphics.m_280653_(font, Component.m_237115_("gui.quavivel.medical_scroll.action_hint"), this.f_97726_ / 2, 96, 0x705E49);

        guiGraphics.m_280614_(font, Component.m_237115_("gui.quavivel.medical_scroll.status_active"), 24, 136, darkSoft, false);
        // The label and its colour come from the same check, so they never disagree. Each call
        // rescans the player's slots.
        guiGraphics.m_280614_(font, activeStatusLabel(), 130, 136, this.hasActiveNaturalMangekyo() ? good : bad, false);
        guiGraphics.m_280614_(font, Component.m_237115_("gui.quavivel.medical_scroll.status_donor"), 24, 147, darkSoft, false);
        guiGraphics.m_280614_(font, donorStatusLabel(), 130, 147, this.hasForeignDonor() ? good : bad, false);
        // Wrap width 200 from x 24 ends at 224, inside the bottom card's right edge at 230.
        drawWrapped(guiGraphics, font, Component.m_237115_("gui.quavivel.medical_scroll.instructions"), 24, 158, 200, muted);
        guiGraphics.m_280614_(font, this.f_169604_, this.f_97730_, this.f_97731_, 0x705E49, false);
    }

    /**
     * Returns true only when the active stack is one of the two Mangekyo helmet items and its
     * owner id, read through ItemDojutsu.Base, equals the player's UUID. A missing player, an
     * empty slot, another item, a non-Base item or a null owner each give false.
     */
    private boolean hasActiveNaturalMangekyo() {
        Player player = this.f_96541_ != null ? this.f_96541_.f_91074_ : null;
        if (player == null) {
            return false;
        }
        ItemStack active = DojutsuSlotInventory.getActiveDojutsu(player);
        if (active.m_41619_()) {
            return false;
        }
        if (!active.m_41720_().equals(ModItems.MANGEKYO_SHARINGAN_HELMET.get())
                && !active.m_41720_().equals(ModItems.MANGEKYO_SHARINGAN_OBITO_HELMET.get())) {
            return false;
        }
        UUID owner = active.m_41720_() instanceof ItemDojutsu.Base dojutsu ? dojutsu.getOwnerId(active) : null;
        return owner != null && owner.equals(player.m_20148_());
    }

    /**
     * Walks every reference from allRefs and returns true at the first non-empty Mangekyo helmet
     * whose owner id is set and differs from the player's. Empty stacks and other items are
     * skipped.
     */
    private boolean hasForeignDonor() {
        Player player = this.f_96541_ != null ? this.f_96541_.f_91074_ : null;
        if (player == null) {
            return false;
        }
        for (DojutsuSlotInventory.StackRef ref : DojutsuSlotInventory.allRefs(player)) {
            ItemStack stack = ref.get();
            if (stack.m_41619_()) {
                continue;
            }
            boolean mangekyo = stack.m_41720_().equals(ModItems.MANGEKYO_SHARINGAN_HELMET.get())
                    || stack.m_41720_().equals(ModItems.MANGEKYO_SHARINGAN_OBITO_HELMET.get());
            if (!mangekyo) {
                continue;
            }
            UUID owner = stack.m_41720_() instanceof ItemDojutsu.Base dojutsu ? dojutsu.getOwnerId(stack) : null;
            // A null owner does not count as foreign here, just as it does not count as natural in
            // the active check, so an unowned helmet satisfies neither condition.
            if (owner != null && !owner.equals(player.m_20148_())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Picks one of three keys: the generic requirement when there is no player, missing when the
     * active slot is empty, otherwise a selected text with the stack's name as argument. Item type
     * is not checked, so any active dojutsu is named even while the status reads not ready.
     */
    private Component activeRequirementText() {
        Player player = this.f_96541_ != null ? this.f_96541_.f_91074_ : null;
        if (player == null) {
            return Component.m_237115_("gui.quavivel.medical_scroll.active_requirement");
        }
        ItemStack active = DojutsuSlotInventory.getActiveDojutsu(player);
        if (active.m_41619_()) {
            return Component.m_237115_("gui.quavivel.medical_scroll.active_missing");
        }
        return Component.m_237110_("gui.quavivel.medical_scroll.active_selected", active.m_41786_());
    }

    /**
     * Built on the same foreign-donor scan as the donor status line, so the two always agree.
     */
    private Component donorRequirementText() {
        if (!this.hasForeignDonor()) {
            return Component.m_237115_("gui.quavivel.medical_scroll.donor_requirement");
        }
        return Component.m_237115_("gui.quavivel.medical_scroll.donor_found");
    }

    private Component activeStatusLabel() {
        return this.hasActiveNaturalMangekyo()
                ? Component.m_237115_("gui.quavivel.medical_scroll.status_ready")
                : Component.m_237115_("gui.quavivel.medical_scroll.status_not_ready");
    }

    /**
     * The failure case uses status_missing rather than status_not_ready, while ready shares
     * status_ready with the active label.
     */
    private Component donorStatusLabel() {
        return this.hasForeignDonor()
                ? Component.m_237115_("gui.quavivel.medical_scroll.status_ready")
                : Component.m_237115_("gui.quavivel.medical_scroll.status_missing");
    }

    /**
     * Layers an opaque base fill, a lighter fill inset by 2 pixels, and then four 2-pixel border
     * strips. The strips come last so they overwrite the edges of both fills.
     */
    private static void fillPaper(GuiGraphics guiGraphics, int left, int top, int right, int bottom) {
        guiGraphics.m_280509_(left, top, right, bottom, 0xFFE6D3A8);
        guiGraphics.m_280509_(left + 2, top + 2, right - 2, bottom - 2, 0xFFF0DFC0);
        guiGraphics.m_280509_(left, top, right, top + 2, 0xFF8E6A42);
        guiGraphics.m_280509_(left, bottom - 2, right, bottom, 0xFF8E6A42);
        guiGraphics.m_280509_(left, top, left + 2, bottom, 0xFF8E6A42);
        guiGraphics.m_280509_(right - 2, top, right, bottom, 0xFF8E6A42);
    }

    /**
     * Follows the pattern of fillPaper with a translucent body and 1-pixel translucent borders, so
     * the paper colour shows through the card.
     */
    private static void fillCard(GuiGraphics guiGraphics, int left, int top, int right, int bottom) {
        guiGraphics.m_280509_(left, top, right, bottom, 0x70FFF8EA);
        guiGraphics.m_280509_(left, top, right, top + 1, 0xB08E6A42);
        guiGraphics.m_280509_(left, bottom - 1, right, bottom, 0xB08E6A42);
        guiGraphics.m_280509_(left, top, left + 1, bottom, 0xB08E6A42);
        guiGraphics.m_280509_(right - 1, top, right, bottom, 0xB08E6A42);
    }

    private static void drawWrapped(GuiGraphics guiGraphics, Font font, Component text, int x, int y, int width, int color) {
        List<FormattedCharSequence> lines = font.m_92923_(text, width);
        int lineY = y;
        for (FormattedCharSequence line : lines) {
            guiGraphics.m_280649_(font, line, x, lineY, color, false);
            lineY += 9;
        }
    }
}
