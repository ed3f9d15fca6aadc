/*
 * Draws a two-pane shop screen, with a scrollable list of offers on the left and details of the
 * selected offer on the right, and sends a purchase request for the selected offer to the server.
 * Offers, wallet slot, wallet balance and shop identity all come from f_97732_. selectedIndex and
 * scroll are the screen's own view state, and selectedOffer re-clamps the selection each time it
 * is called. Whether an offer is affordable is worked out here from the wallet balance or from
 * matching stacks in the player's inventory, and the result only enables the buy button and
 * colours the text.
 */
package net.quavivel.client.gui;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.quavivel.client.WalletClientState;
import net.quavivel.gui.GuiNinjaShop;
import net.quavivel.item.ItemShinobiWallet;
import net.quavivel.network.NinjaShopPurchaseMessage;
import net.quavivel.network.QuavivelNetwork;
import net.quavivel.shop.NYDOShopOffer;
import net.quavivel.shop.NYDOShopPaymentType;

public class GuiNinjaShopScreen extends AbstractContainerScreen<GuiNinjaShop.Menu> {
    private static final int PANEL = -266855646;
    private static final int PANEL_SOFT = -14341580;
    private static final int PANEL_DEEP = -787673065;
    private static final int PANEL_ROW = -14670287;
    private static final int PANEL_ROW_HOVER = -13617082;
    private static final int LINE = 1716147560;
    private static final int GOLD = -2049970;
    private static final int GREEN = -10365286;
    private static final int RED = -2073251;
    private static final int BLUE = -8407041;
    private static final int TEXT = -1515055;
    private static final int MUTED = -7366488;
    /**
     * Each row takes 28 pixels but only 26 are filled, which leaves a 2-pixel gap between rows;
     * six rows starting at y 58 end at 58 + 6 * 28 = 226, the bottom edge used by the click and
     * tooltip hit boxes.
     */
    private static final int ROW_HEIGHT = 28;
    private static final int VISIBLE_ROWS = 6;

    /**
     * selectedIndex is an absolute index into offers(); scroll is the offer index shown in the top
     * visible row.
     */
    private int selectedIndex;
    private int scroll;
    private Button buyButton;
    private final Inventory playerInventory;

    public GuiNinjaShopScreen(GuiNinjaShop.Menu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        this.playerInventory = playerInventory;
        this.f_97726_ = 392;
        this.f_97727_ = 238;
        this.f_97728_ = 16;
        this.f_97729_ = 13;
        this.f_97731_ = 1000;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // Pulls a stale selection back onto the last offer; with no offers this gives 0, and
        // selectedOffer then returns null.
        selectedIndex = Math.min(selectedIndex, Math.max(0, offers().size() - 1));
        scroll = clampScroll(scroll);
        int x = this.f_97735_;
        int y = this.f_97736_;
        // Positions are offsets from f_97735_/f_97736_, the same corner the background is drawn
        // from; the two scroll buttons sit at the top (58) and bottom (211 + 18 = 229) of the list
        // column.
        this.m_142416_(Button.m_253074_(Component.m_237113_("^"), b -> moveScroll(-1))
                .m_252987_(x + 198, y + 58, 18, 18)
                .m_253136_());
        this.m_142416_(Button.m_253074_(Component.m_237113_("v"), b -> moveScroll(1))
                .m_252987_(x + 198, y + 211, 18, 18)
                .m_253136_());
        // The buy button is kept in a field so that each render call can enable or disable it.
        this.buyButton = this.m_142416_(Button.m_253074_(Component.m_237115_("gui.shop.buy"), b -> buySelected())
                .m_252987_(x + 270, y + 204, 92, 20)
                .m_253136_());
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(graphics);
        // Re-evaluated every frame, so changes to the balance or inventory enable or disable Buy
        // without reopening the screen; selectedOffer also clamps the selection here, before
        // anything is drawn.
        if (buyButton != null) {
            NYDOShopOffer selected = selectedOffer();
            buyButton.f_93623_ = selected != null && canAfford(selected);
        }
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        // Drawn after super so the item tooltip appears above the list and the buttons.
        renderOfferTooltip(graphics, mouseX, mouseY);
        this.m_280072_(graphics, mouseX, mouseY);
    }

    @Override
    protected void m_280003_(GuiGraphics graphics, int mouseX, int mouseY) {
        // A custom shop id switches the title from the shop type's title to the literal shopTitle
        // text.
        graphics.m_280614_(this.f_96547_, this.f_97732_.customShopId == null ? this.f_97732_.shopType.title() : Component.m_237113_(this.f_97732_.shopTitle), 16, 13, TEXT, false);
        // balance() also copies the latest client wallet value into f_97732_.walletBalance when
        // the slot matches.
        graphics.m_280614_(this.f_96547_, Component.m_237110_("gui.shop.wallet", new Object[]{ItemShinobiWallet.formatRyo(balance())}), 246, 14, GOLD, false);
        graphics.m_280614_(this.f_96547_, Component.m_237115_("gui.shop.stock"), 16, 42, MUTED, false);
        graphics.m_280614_(this.f_96547_, Component.m_237115_("gui.shop.details"), 232, 42, MUTED, false);
        // The mouse is converted to panel-relative coordinates because the list's hover test uses
        // the same offsets it draws with.
        renderOfferList(graphics, mouseX - this.f_97735_, mouseY - this.f_97736_);
        renderDetails(graphics);
    }

    @Override
    protected void m_7286_(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        int x = this.f_97735_;
        int y = this.f_97736_;
        graphics.m_280509_(x, y, x + f_97726_, y + f_97727_, PANEL);
        graphics.m_280509_(x + 8, y + 8, x + f_97726_ - 8, y + 34, PANEL_SOFT);
        graphics.m_280509_(x + 12, y + 54, x + 218, y + 226, PANEL_DEEP);
        graphics.m_280509_(x + 226, y + 54, x + 380, y + 226, PANEL_DEEP);
        graphics.m_280656_(x + 8, x + f_97726_ - 9, y + 34, LINE);
        graphics.m_280315_(x + 222, y + 58, y + 222, LINE);
    }

    private void renderOfferList(GuiGraphics graphics, int mouseX, int mouseY) {
        List<NYDOShopOffer> offers = offers();
        for (int row = 0; row < VISIBLE_ROWS; row++) {
            // Rows past the end of the list still get a background; valid only guards the content.
            int index = scroll + row;
            int x = 18;
            int y = 58 + row * ROW_HEIGHT;
            boolean valid = index >= 0 && index < offers.size();
            boolean hover = valid && mouseX >= x && mouseX < x + 174 && mouseY >= y && mouseY < y + ROW_HEIGHT - 2;
            // The selected colour takes priority over hover, so a hovered selected row keeps its
            // selection colour.
            int color = index == selectedIndex ? -13023654 : hover ? PANEL_ROW_HOVER : PANEL_ROW;
            graphics.m_280509_(x, y, x + 174, y + ROW_HEIGHT - 2, color);
            if (!valid) {
                continue;
            }
            NYDOShopOffer offer = offers.get(index);
            ItemStack stack = offer.result();
            graphics.m_280480_(stack, x + 5, y + 5);
            // The count is drawn only for multi-item results, matching how single items normally
            // show no number.
            if (stack.m_41613_() > 1) {
                graphics.m_280056_(this.f_96547_, Integer.toString(stack.m_41613_()), x + 20, y + 16, TEXT, true);
            }
            drawTrimmed(graphics, stack.m_41786_().getString(), x + 27, y + 5, 102, TEXT);
            drawTrimmed(graphics, paymentLabel(offer), x + 27, y + 16, 132, canAfford(offer) ? GREEN : RED);
            // A 3-pixel stripe at the row's right edge shows the payment kind: gold for RYO and
            // blue for any other type.
            graphics.m_280509_(x + 165, y + 5, x + 168, y + ROW_HEIGHT - 7, offer.paymentType() == NYDOShopPaymentType.RYO ? GOLD : BLUE);
        }
    }

    private void renderDetails(GuiGraphics graphics) {
        NYDOShopOffer offer = selectedOffer();
        // Reached only when the offer list is empty, because selectedOffer clamps any other index
        // into range.
        if (offer == null) {
            graphics.m_280614_(this.f_96547_, Component.m_237115_("gui.shop.empty"), 242, 104, MUTED, false);
            return;
        }
        ItemStack stack = offer.result();
        graphics.m_280509_(244, 64, 292, 112, -15262941);
        graphics.m_280480_(stack, 260, 80);
        graphics.m_280370_(this.f_96547_, stack, 260, 80);
        drawTrimmed(graphics, stack.m_41786_().getString(), 232, 122, 136, TEXT);
        graphics.m_280614_(this.f_96547_, Component.m_237115_("gui.quavivel.nydo_shop.payment." + offer.paymentType().name().toLowerCase()), 232, 138,
                BLUE, false);
        graphics.m_280614_(this.f_96547_, Component.m_237115_("gui.shop.price"), 232, 160, MUTED, false);
        drawTrimmed(graphics, paymentLabel(offer), 232, 172, 136, canAfford(offer) ? GREEN : RED);
        // The precedence is: a RYO offer with no wallet slot shows need_wallet, then an affordable
        // offer shows ready, otherwise low funds or missing items depending on the payment type.
        // In the first case canAfford is also false, so the text is red.
        Component status = offer.paymentType() == NYDOShopPaymentType.RYO && this.f_97732_.walletSlot < 0
                ? Component.m_237115_("gui.shop.need_wallet")
                : canAfford(offer)
                ? Component.m_237115_("gui.shop.ready")
                : Component.m_237115_(offer.paymentType() == NYDOShopPaymentType.RYO ? "gui.shop.low_funds" : "gui.quavivel.nydo_shop.missing_items");
        graphics.m_280614_(this.f_96547_, status, 232, 194, canAfford(offer) ? GREEN : RED, false);
        // Cost icons are drawn only for item payments, and the second one only when it is not
        // empty.
        if (offer.paymentType() == NYDOShopPaymentType.ITEMS) {
            ItemStack first = offer.primaryCost();
            ItemStack second = offer.secondaryCost();
            graphics.m_280480_(first, 332, 153);
            graphics.m_280370_(this.f_96547_, first, 332, 153);
            if (!second.m_41619_()) {
                graphics.m_280480_(second, 352, 153);
                graphics.m_280370_(this.f_96547_, second, 352, 153);
            }
        }
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        int relX = (int) mouseX - this.f_97735_;
        int relY = (int) mouseY - this.f_97736_;
        // The hit box 18..192 by 58..226 covers exactly the six rows. Integer division maps a
        // click to a row, so relY 120 gives (120 - 58) / 28 = 2, which selects scroll + 2; clicks
        // in the 2-pixel gap count toward the row above.
        if (relX >= 18 && relX < 192 && relY >= 58 && relY < 226) {
            int row = (relY - 58) / ROW_HEIGHT;
            int index = scroll + row;
            // A click on an empty row falls through to super, so the selection does not change.
            if (index >= 0 && index < offers().size()) {
                selectedIndex = index;
                return true;
            }
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // Only the sign of the wheel delta is used, so each wheel event moves exactly one row, and
        // the event is consumed wherever the mouse is.
        moveScroll(delta > 0.0D ? -1 : 1);
        return true;
    }

    private void renderOfferTooltip(GuiGraphics graphics, int mouseX, int mouseY) {
        int relX = mouseX - this.f_97735_;
        int relY = mouseY - this.f_97736_;
        if (relX < 18 || relX >= 192 || relY < 58 || relY >= 226) {
            return;
        }
        // Uses the same row arithmetic as the click handler, so the tooltip always belongs to the
        // row a click would select.
        int index = scroll + (relY - 58) / ROW_HEIGHT;
        if (index >= 0 && index < offers().size()) {
            graphics.m_280153_(this.f_96547_, offers().get(index).result(), mouseX, mouseY);
        }
    }

    private void buySelected() {
        NYDOShopOffer offer = selectedOffer();
        if (offer == null) {
            return;
        }
        // Nothing is deducted or changed locally. The request identifies the shop by entity id,
        // type network id, custom id and shopRevision, plus the offer id.
        QuavivelNetwork.PACKET_HANDLER
                .sendToServer(new NinjaShopPurchaseMessage(this.f_97732_.entityId, this.f_97732_.shopType.networkId(), this.f_97732_.customShopId, this.f_97732_.shopRevision, offer.id()));
    }

    private void moveScroll(int delta) {
        scroll = clampScroll(scroll + delta);
    }

    private int clampScroll(int value) {
        // Keeps scroll between 0 and size - 6; for example, 10 offers allow 0..4, and 3 offers
        // force 0.
        return Math.max(0, Math.min(Math.max(0, offers().size() - VISIBLE_ROWS), value));
    }

    /**
     * Besides returning the offer, this clamps selectedIndex and, when clamping moves it, moves
     * scroll so the selection stays on screen; render and buy both rely on that side effect.
     */
    private NYDOShopOffer selectedOffer() {
        List<NYDOShopOffer> offers = offers();
        if (offers.isEmpty()) {
            return null;
        }
        int previous = selectedIndex;
        selectedIndex = Math.max(0, Math.min(offers.size() - 1, selectedIndex));
        // Scroll follows the selection only when clamping actually moved the index; a selection
        // that was already valid but scrolled out of view is left where it is.
        if (selectedIndex != previous && selectedIndex < scroll) {
            scroll = selectedIndex;
        } else if (selectedIndex != previous && selectedIndex >= scroll + VISIBLE_ROWS) {
            // Puts the selection on the bottom visible row; for example, index 9 gives scroll 4,
            // within the clamp range.
            scroll = clampScroll(selectedIndex - VISIBLE_ROWS + 1);
        }
        return offers.get(selectedIndex);
    }

    private List<NYDOShopOffer> offers() {
        return this.f_97732_.offers;
    }

    private long balance() {
        // When WalletClientState matches the menu's wallet slot, the cached menu balance is
        // overwritten with the live client value; otherwise the last stored value is returned
        // unchanged.
        if (WalletClientState.matches(this.f_97732_.walletSlot)) {
            this.f_97732_.walletBalance = WalletClientState.balance();
        }
        return this.f_97732_.walletBalance;
    }

    private String paymentLabel(NYDOShopOffer offer) {
        if (offer.paymentType() == NYDOShopPaymentType.RYO) {
            return ItemShinobiWallet.formatRyo(offer.ryoPrice());
        }
        ItemStack first = offer.primaryCost();
        ItemStack second = offer.secondaryCost();
        // Produces text such as "3x Name" or, with a second cost, "3x Name + 2x Other".
        String value = first.m_41613_() + "x " + first.m_41786_().getString();
        if (!second.m_41619_()) {
            value += " + " + second.m_41613_() + "x " + second.m_41786_().getString();
        }
        return value;
    }

    private boolean canAfford(NYDOShopOffer offer) {
        if (offer.paymentType() == NYDOShopPaymentType.RYO) {
            // A RYO offer can never be afforded without a wallet slot, whatever the cached balance
            // is.
            return this.f_97732_.walletSlot >= 0 && balance() >= offer.ryoPrice();
        }
        // The primary cost must be present; an empty secondary cost adds no requirement.
        return has(this.playerInventory, offer.primaryCost())
                && (offer.secondaryCost().m_41619_() || combinedRequirementAvailable(offer.primaryCost(), offer.secondaryCost()));
    }

    private boolean combinedRequirementAvailable(ItemStack first, ItemStack second) {
        // When m_150942_ reports that the two costs differ, each one is checked on its own against
        // the inventory.
        if (!ItemStack.m_150942_(first, second)) {
            return has(this.playerInventory, second);
        }
        // For matching costs the amounts are checked together, so one inventory stack cannot
        // satisfy both; for example, primary 4 plus secondary 3 of the same item needs 7.
        ItemStack combined = first.m_41777_();
        combined.m_41769_(second.m_41613_());
        return has(this.playerInventory, combined);
    }

    private static boolean has(Inventory inventory, ItemStack wanted) {
        // An empty requirement is always met.
        if (wanted.m_41619_()) {
            return true;
        }
        int found = 0;
        // Adds up the counts of every matching stack in f_35974_ and returns as soon as the total
        // reaches the wanted count; stacks of 5 and 4 satisfy a need of 7 at the second stack.
        for (ItemStack stack : inventory.f_35974_) {
            if (ItemStack.m_150942_(stack, wanted)) {
                found += stack.m_41613_();
                if (found >= wanted.m_41613_()) {
                    return true;
                }
            }
        }
        return false;
    }

    private void drawTrimmed(GuiGraphics graphics, String text, int x, int y, int maxWidth, int color) {
        String value = text;
        // The cut keeps room for the "..." suffix, so the trimmed text plus the suffix stays
        // within maxWidth.
        if (this.f_96547_.m_92895_(value) > maxWidth) {
            value = this.f_96547_.m_92834_(value, Math.max(0, maxWidth - this.f_96547_.m_92895_("..."))) + "...";
        }
        graphics.m_280056_(this.f_96547_, value, x, y, color, false);
    }
}
