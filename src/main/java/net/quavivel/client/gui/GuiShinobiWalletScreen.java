/*
 * Draws the wallet container screen: a balance header, an amount entry with preset buttons,
 * deposit and withdraw buttons, a pie chart with a legend for income, withdrawals and payments,
 * and a recipient picker with a transfer button. Each wallet action becomes a WalletActionMessage
 * sent to the server, carrying an action byte (0 deposit, 1 withdraw, 2 transfer), the menu's
 * wallet slot, an amount and an optional recipient UUID. Balance and chart values are taken from
 * WalletClientState whenever it matches this menu's wallet slot and are stored into the menu's
 * fields; otherwise the menu's last values are shown. The recipient is an index into the menu's
 * targets list that is wrapped into range before use.
 */
package net.quavivel.client.gui;

import java.util.UUID;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.quavivel.client.WalletClientState;
import net.quavivel.gui.GuiShinobiWallet;
import net.quavivel.item.ItemShinobiWallet;
import net.quavivel.network.QuavivelNetwork;
import net.quavivel.network.WalletActionMessage;

public class GuiShinobiWalletScreen extends AbstractContainerScreen<GuiShinobiWallet.Menu> {
    /**
     * Colors are ARGB. The alphas F0 on PANEL and C9 on PANEL_DEEP leave those fills slightly
     * see-through.
     */
    private static final int PANEL = 0xF0181B22;
    private static final int PANEL_SOFT = 0xFF252A34;
    private static final int PANEL_DEEP = 0xC90D1017;
    private static final int LINE = 0x664A5568;
    private static final int GOLD = 0xFFE0B84E;
    private static final int GREEN = 0xFF5FD48F;
    private static final int RED = 0xFFE05D5D;
    private static final int GRAY = 0xFF9AA1AD;
    private static final int TEXT = 0xFFE8E1D1;
    private static final int MUTED = 0xFF8F98A8;
    private static final int EMPTY_PIE = 0xFF384050;
    private EditBox amountBox;
    /**
     * Index into the menu's targets list. It is only trusted after safeTarget or moveTarget wraps
     * it, since the list can be shorter than the stored value.
     */
    private int selectedTarget;

    public GuiShinobiWalletScreen(GuiShinobiWallet.Menu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        // The panel is 360 by 252, and the title is drawn at (18, 14) relative to it. The y of
        // 1000 in the last assignment lies far below the 252-unit panel.
        this.f_97726_ = 360;
        this.f_97727_ = 252;
        this.f_97728_ = 18;
        this.f_97729_ = 14;
        this.f_97731_ = 1000;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // Runs before the widgets are built so the first frame already shows the preferred
        // recipient when it is in the list.
        selectPreferredTarget();
        // The panel origin is read only after super.m_7856_() has computed it.
        int x = f_97735_;
        int y = f_97736_;

        amountBox = new EditBox(f_96547_, x + 24, y + 88, 116, 20, Component.m_237115_("gui.wallet.amount"));
        // A limit of twelve digits keeps the largest entry, 999999999999, well inside a long, so
        // parsing in amount() can fail only on an empty box.
        amountBox.m_94199_(12);
        // Rejects any edit that would leave text other than digits, while still allowing the box
        // to be cleared.
        amountBox.m_94153_(value -> value.isEmpty() || value.matches("[0-9]+"));
        amountBox.m_94144_("1000");
        m_142416_(amountBox);

        m_142416_(Button.m_253074_(Component.m_237113_("100"), b -> setAmount(100)).m_252987_(x + 24, y + 114, 56, 18).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237113_("1k"), b -> setAmount(1_000)).m_252987_(x + 84, y + 114, 56, 18).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237113_("10k"), b -> setAmount(10_000)).m_252987_(x + 24, y + 136, 56, 18).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237113_("100k"), b -> setAmount(100_000)).m_252987_(x + 84, y + 136, 56, 18).m_253136_());

        // Deposit always sends amount 0 and no recipient, whatever the box holds. Withdraw sends
        // the parsed and normalized amount.
        m_142416_(Button.m_253074_(Component.m_237115_("gui.wallet.deposit"), b -> send((byte) 0, 0, null)).m_252987_(x + 24, y + 164, 116, 20).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237115_("gui.wallet.withdraw"), b -> send((byte) 1, amount(), null)).m_252987_(x + 24, y + 186, 116, 20).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237115_("gui.wallet.transfer"), b -> sendTransfer()).m_252987_(x + 238, y + 222, 96, 20).m_253136_());
        // The arrows cycle through recipients with wraparound; the transfer button above sends to
        // the current one.
        m_142416_(Button.m_253074_(Component.m_237113_("<"), b -> moveTarget(-1)).m_252987_(x + 24, y + 223, 22, 18).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237113_(">"), b -> moveTarget(1)).m_252987_(x + 194, y + 223, 22, 18).m_253136_());
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        m_280273_(graphics);
        // The super call draws the background, widgets and labels. The tooltip comes after so it
        // stays on top.
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        m_280072_(graphics, mouseX, mouseY);
    }

    @Override
    protected void m_280003_(GuiGraphics graphics, int mouseX, int mouseY) {
        // Coordinates in this method are relative to the panel's top-left corner, unlike the
        // widgets in init, which add x and y.
        graphics.m_280614_(f_96547_, f_96539_, f_97728_, f_97729_, TEXT, false);
        graphics.m_280614_(f_96547_, Component.m_237110_("gui.wallet.balance", ItemShinobiWallet.formatRyo(balance())), 18, 33, GOLD, false);
        graphics.m_280614_(f_96547_, Component.m_237115_("gui.wallet.amount"), 24, 74, MUTED, false);
        // Shows the normalized amount at y 158, between the preset rows ending at 154 and the
        // deposit button at 164.
        graphics.m_280056_(f_96547_, ItemShinobiWallet.formatRyo(amount()), 24, 158, MUTED, false);

        graphics.m_280614_(f_96547_, Component.m_237115_("gui.wallet.chart"), 170, 74, MUTED, false);
        // A center of (210, 131) with radius 36 keeps the disk within x 174 to 246 and y 95 to
        // 167, inside the right panel spanning 160 to 348 by 58 to 213.
        renderPieChart(graphics, 210, 131, 36);
        renderLegend(graphics, 260, 101);

        graphics.m_280614_(f_96547_, Component.m_237115_("gui.wallet.recipient"), 24, 212, MUTED, false);
        Component target = f_97732_.targets.isEmpty()
                ? Component.m_237115_("gui.wallet.no_players")
                : Component.m_237113_(f_97732_.targets.get(safeTarget()).name());
        // Centered at x 120, halfway between the right edge of "<" at 46 and the left edge of ">"
        // at 194.
        graphics.m_280653_(f_96547_, target, 120, 229, TEXT);
    }

    @Override
    protected void m_7286_(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        int x = f_97735_;
        int y = f_97736_;
        graphics.m_280509_(x, y, x + f_97726_, y + f_97727_, PANEL);
        graphics.m_280509_(x + 8, y + 8, x + f_97726_ - 8, y + 50, PANEL_SOFT);
        graphics.m_280509_(x + 12, y + 58, x + 154, y + 213, PANEL_DEEP);
        graphics.m_280509_(x + 160, y + 58, x + 348, y + 213, PANEL_DEEP);
        graphics.m_280509_(x + 12, y + 218, x + 348, y + 246, PANEL_DEEP);
        graphics.m_280656_(x + 8, x + f_97726_ - 9, y + 50, LINE);
        // This divider at x + 156 falls in the 6-unit gap between the left panel, which ends at
        // 154, and the right panel, which starts at 160.
        graphics.m_280315_(x + 156, y + 62, y + 209, LINE);
    }

    /**
     * Fills the disk one pixel at a time. Pixels whose squared distance exceeds radius squared are
     * skipped, and those beyond (radius - 2) squared form a dark rim about two pixels wide; with
     * radius 36 those limits are 1296 and 1156.
     */
    private void renderPieChart(GuiGraphics graphics, int cx, int cy, int radius) {
        long[] values = chart();
        long total = values[0] + values[1] + values[2];
        int radiusSq = radius * radius;
        int edgeSq = (radius - 2) * (radius - 2);
        for (int dy = -radius; dy <= radius; dy++) {
            for (int dx = -radius; dx <= radius; dx++) {
                int dist = dx * dx + dy * dy;
                if (dist > radiusSq) {
                    continue;
                }
                // A zero or negative total paints the whole disk EMPTY_PIE rather than splitting
                // it into slices.
                int color = total <= 0 ? EMPTY_PIE : colorForSlice(values, total, dx, dy);
                if (dist > edgeSq) {
                    color = 0xFF11151D;
                }
                graphics.m_280509_(cx + dx, cy + dy, cx + dx + 1, cy + dy + 1, color);
            }
        }
        graphics.m_280653_(f_96547_, Component.m_237113_(total <= 0 ? "0" : "Ryo"), cx, cy - 4, TEXT);
    }

    private int colorForSlice(long[] values, long total, int dx, int dy) {
        // Maps the pixel's direction to 0 to 2π, starting at the left and running clockwise on
        // screen because y grows downward. It scales that to 0 to total and picks the first slice
        // whose running sum exceeds it. With values 50, 30 and 20: straight up gives π/2 and
        // position 25, so GREEN; right gives π and 50, so GRAY; left gives 2π and 100, so RED.
        double angle = Math.atan2(dy, dx) + Math.PI;
        double position = angle / (Math.PI * 2.0D) * total;
        if (position < values[0]) {
            return GREEN;
        }
        if (position < values[0] + values[1]) {
            return GRAY;
        }
        return RED;
    }

    private void renderLegend(GuiGraphics graphics, int x, int y) {
        // The legend order and colors match the slice order in colorForSlice: index 0 is green, 1
        // is gray and 2 is red.
        drawLegendLine(graphics, x, y, GREEN, Component.m_237115_("gui.wallet.chart_income"), chart()[0]);
        drawLegendLine(graphics, x, y + 22, GRAY, Component.m_237115_("gui.wallet.chart_withdraw"), chart()[1]);
        drawLegendLine(graphics, x, y + 44, RED, Component.m_237115_("gui.wallet.chart_payments"), chart()[2]);
    }

    private void drawLegendLine(GuiGraphics graphics, int x, int y, int color, Component label, long amount) {
        graphics.m_280509_(x, y + 2, x + 8, y + 10, color);
        graphics.m_280614_(f_96547_, label, x + 12, y, TEXT, false);
        graphics.m_280056_(f_96547_, ItemShinobiWallet.formatRyo(amount), x + 12, y + 10, MUTED, false);
    }

    private void setAmount(long amount) {
        // Writes through the box's setter, so the text passes the same digit filter as typed
        // input.
        amountBox.m_94144_(Long.toString(amount));
    }

    private long amount() {
        try {
            // Only an empty box reaches the catch and yields 0; every parsed value goes through
            // normalizeRyoAmount before it is displayed or sent.
            return ItemShinobiWallet.normalizeRyoAmount(Long.parseLong(amountBox.m_94155_()));
        } catch (NumberFormatException ignored) {
            return 0;
        }
    }

    private void sendTransfer() {
        // With no recipients, no message is sent.
        if (f_97732_.targets.isEmpty()) {
            return;
        }
        send((byte) 2, amount(), f_97732_.targets.get(safeTarget()).uuid());
    }

    private void send(byte action, long amount, UUID target) {
        QuavivelNetwork.PACKET_HANDLER.sendToServer(new WalletActionMessage(action, f_97732_.walletSlot, amount, target));
    }

    private void moveTarget(int delta) {
        if (f_97732_.targets.isEmpty()) {
            selectedTarget = 0;
            return;
        }
        // floorMod wraps in both directions: with 3 targets, 0 and -1 give 2, and 2 and +1 give 0.
        selectedTarget = Math.floorMod(selectedTarget + delta, f_97732_.targets.size());
    }

    private void selectPreferredTarget() {
        if (f_97732_.preferredTarget == null || f_97732_.targets.isEmpty()) {
            return;
        }
        // Linear search by UUID; if nothing matches, selectedTarget keeps its current value.
        for (int i = 0; i < f_97732_.targets.size(); i++) {
            if (f_97732_.preferredTarget.equals(f_97732_.targets.get(i).uuid())) {
                selectedTarget = i;
                return;
            }
        }
    }

    private int safeTarget() {
        if (f_97732_.targets.isEmpty()) {
            return 0;
        }
        // Stores the wrapped index, for example a stored 4 with 3 targets becomes 1, so the shown
        // recipient and the one sent by sendTransfer stay the same.
        selectedTarget = Math.floorMod(selectedTarget, f_97732_.targets.size());
        return selectedTarget;
    }

    private long balance() {
        // Refreshes the menu's balance only when the client wallet state belongs to this slot;
        // otherwise it returns the menu's own value.
        if (WalletClientState.matches(f_97732_.walletSlot)) {
            f_97732_.balance = WalletClientState.balance();
        }
        return f_97732_.balance;
    }

    private long[] ledger() {
        if (WalletClientState.matches(f_97732_.walletSlot)) {
            f_97732_.ledger = WalletClientState.ledger();
        }
        return f_97732_.ledger;
    }

    private long[] chart() {
        // Runs four times per frame, once for the pie and three times for the legend, and each
        // call re-reads the client state when the slot matches.
        if (WalletClientState.matches(f_97732_.walletSlot)) {
            f_97732_.chart = WalletClientState.chart();
        }
        return f_97732_.chart;
    }
}
