/*
 * Edits one shop offer through copies of its fields and passes the resulting NYDOShopOffer to a
 * callback on save. The layout depends on the payment type: RYO shows a price field, while ITEMS
 * shows primary and secondary cost pickers with counts. Toggling the payment, picking an item or
 * clearing the secondary cost rebuilds every widget. Before that, snapshot copies the typed text
 * into the string fields that seed the new boxes. Every text change reruns build, and the save
 * button is enabled only when build yields an offer.
 */
package net.quavivel.client.gui;

import java.util.Locale;
import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.quavivel.shop.NYDOShopOffer;
import net.quavivel.shop.NYDOShopPaymentType;

final class NYDOShopOfferEditorScreen extends Screen {
    private static final int WIDTH = 570;
    private static final int HEIGHT = 360;

    private final Screen parent;
    private final Consumer<NYDOShopOffer> accepted;
    /**
     * These values carry the form between rebuilds; the EditBox fields are recreated each time and
     * read back by snapshot.
     */
    private String offerId;
    private ItemStack result;
    private ItemStack primary;
    private ItemStack secondary;
    private NYDOShopPaymentType payment;
    private String resultCount;
    private String primaryCount;
    private String secondaryCount;
    private String price;
    private EditBox idField;
    private EditBox resultCountField;
    private EditBox primaryCountField;
    private EditBox secondaryCountField;
    private EditBox priceField;
    private NYDOAdminButton saveButton;

    NYDOShopOfferEditorScreen(Screen parent, NYDOShopOffer offer,
                              Consumer<NYDOShopOffer> accepted) {
        super(Component.m_237115_("gui.quavivel.nydo_shop.offer_editor"));
        this.parent = parent;
        this.accepted = accepted;
        this.offerId = offer.id();
        this.result = offer.result();
        this.primary = offer.primaryCost();
        this.secondary = offer.secondaryCost();
        this.payment = offer.paymentType();
        this.resultCount = Integer.toString(result.m_41613_());
        // Cost counts and the price start at 1 or more, so an empty cost stack with count 0 shows
        // 1; the result count is shown unchanged.
        this.primaryCount = Integer.toString(Math.max(1, primary.m_41613_()));
        this.secondaryCount = Integer.toString(Math.max(1, secondary.m_41613_()));
        this.price = Long.toString(Math.max(1L, offer.ryoPrice()));
    }

    @Override
    protected void m_7856_() {
        int x = left();
        int y = top();
        idField = field(x + 22, y + 64, 220, offerId, 48);
        // Count boxes accept two characters, so at most 99 can be typed, which withCount later
        // caps at 64.
        resultCountField = field(x + 458, y + 106, 72, resultCount, 2);
        m_142416_(new NYDOAdminButton(x + 270, y + 104, 178, 24,
                itemLabel(result, "gui.quavivel.nydo_shop.pick_result"),
                ignored -> pick(ItemTarget.RESULT), NYDOAdminButton.Style.PRIMARY));
        m_142416_(new NYDOAdminButton(x + 22, y + 150, 220, 24,
                Component.m_237115_("gui.quavivel.nydo_shop.payment." + payment.name().toLowerCase(Locale.ROOT)),
                ignored -> {
                    // Captures the typed text before the flip, since rebuild replaces the boxes.
                    snapshot();
                    payment = payment == NYDOShopPaymentType.RYO
                            ? NYDOShopPaymentType.ITEMS : NYDOShopPaymentType.RYO;
                    rebuild();
                }, NYDOAdminButton.Style.CHOICE));
        // Only one of the two payment layouts is built, so the price box and the item cost boxes
        // never appear together.
        if (payment == NYDOShopPaymentType.RYO) {
            priceField = field(x + 270, y + 150, 178, price, 13);
        } else {
            m_142416_(new NYDOAdminButton(x + 22, y + 214, 220, 24,
                    itemLabel(primary, "gui.quavivel.nydo_shop.pick_primary"),
                    ignored -> pick(ItemTarget.PRIMARY), NYDOAdminButton.Style.PRIMARY));
            primaryCountField = field(x + 252, y + 214, 64, primaryCount, 2);
            m_142416_(new NYDOAdminButton(x + 326, y + 214, 168, 24,
                    itemLabel(secondary, "gui.quavivel.nydo_shop.pick_secondary"),
                    ignored -> pick(ItemTarget.SECONDARY), NYDOAdminButton.Style.SECONDARY));
            secondaryCountField = field(x + 504, y + 214, 44, secondaryCount, 2);
            m_142416_(new NYDOAdminButton(x + 326, y + 244, 168, 22,
                    Component.m_237115_("gui.quavivel.nydo_shop.clear_secondary"),
                    ignored -> {
                        // Clearing stores the empty stack, which build keeps empty whatever the
                        // secondary count says.
                        secondary = ItemStack.f_41583_;
                        rebuild();
                    }, NYDOAdminButton.Style.SECONDARY));
        }
        saveButton = m_142416_(new NYDOAdminButton(x + 298, y + 310, 116, 28,
                Component.m_237115_("gui.quavivel.nydo_shop.apply_offer"), ignored -> save(),
                NYDOAdminButton.Style.SUCCESS));
        m_142416_(new NYDOAdminButton(x + 424, y + 310, 116, 28,
                Component.m_237115_("gui.quavivel.nydo_custom_npc.cancel"),
                ignored -> m_7379_(), NYDOAdminButton.Style.SECONDARY));
        // Sets the save button's state for the initial values; it has to run after saveButton
        // exists, because validate does nothing before that.
        validate();
    }

    private EditBox field(int x, int y, int width, String value, int maximum) {
        EditBox field = new EditBox(f_96547_, x, y, width, 22, Component.m_237119_());
        // The limit is set before the value so an over-long stored value is cut to fit; the
        // listener comes last, so seeding the box does not call validate.
        field.m_94199_(maximum);
        field.m_94144_(value);
        field.m_94151_(ignored -> validate());
        m_142416_(field);
        return field;
    }

    private void pick(ItemTarget target) {
        // Saves the typed text first, because the browser callback rebuilds this screen.
        snapshot();
        f_96541_.m_91152_(new NYDOCustomNpcItemBrowserScreen(this,
                Component.m_237115_("gui.quavivel.nydo_shop.item_browser"),
                stack -> !stack.m_41619_(), stack -> {
                    if (target == ItemTarget.RESULT) result = stack;
                    else if (target == ItemTarget.PRIMARY) primary = stack;
                    else secondary = stack;
                    rebuild();
                }));
    }

    private void save() {
        snapshot();
        NYDOShopOffer offer = build();
        // An invalid offer is held back without a message; the callback only ever receives a built
        // offer.
        if (offer != null) accepted.accept(offer);
    }

    private NYDOShopOffer build() {
        try {
            // Counts that do not parse fall back to 1, and withCount then clamps them to 1..64:
            // "abc" gives 1, "0" gives 1 and "99" gives 64. The price falls back to 1 only when it
            // cannot be parsed, so "0" is passed on as 0.
            ItemStack sold = withCount(result, parse(resultCount, 1));
            ItemStack first = withCount(primary, parse(primaryCount, 1));
            ItemStack second = withCount(secondary, parse(secondaryCount, 1));
            return new NYDOShopOffer(offerId, sold, payment, parseLong(price, 1L), first, second);
        } catch (IllegalArgumentException exception) {
            return null;
        }
    }

    private void snapshot() {
        // Each box is read only if it has been created.
        if (idField != null) offerId = idField.m_94155_();
        if (resultCountField != null) resultCount = resultCountField.m_94155_();
        if (primaryCountField != null) primaryCount = primaryCountField.m_94155_();
        if (secondaryCountField != null) secondaryCount = secondaryCountField.m_94155_();
        if (priceField != null) price = priceField.m_94155_();
    }

    private void validate() {
        if (saveButton != null) {
            snapshot();
            saveButton.f_93623_ = build() != null;
        }
    }

    private Component itemLabel(ItemStack stack, String emptyKey) {
        // A null or empty stack shows the prompt key; otherwise the label is the item's display
        // name.
        return stack == null || stack.m_41619_()
                ? Component.m_237115_(emptyKey) : Component.m_237113_(stack.m_41786_().getString());
    }

    private static ItemStack withCount(ItemStack value, int count) {
        if (value == null || value.m_41619_()) return ItemStack.f_41583_;
        // Works on a copy, so the stored stack keeps its own count.
        ItemStack copy = value.m_41777_();
        copy.m_41764_(Math.max(1, Math.min(64, count)));
        return copy;
    }

    private static int parse(String value, int fallback) {
        try { return Integer.parseInt(value); } catch (NumberFormatException exception) { return fallback; }
    }

    private static long parseLong(String value, long fallback) {
        try { return Long.parseLong(value); } catch (NumberFormatException exception) { return fallback; }
    }

    private void rebuild() {
        // The snapshot has to happen before the widgets are cleared, or the typed text would be
        // lost.
        snapshot();
        m_169413_();
        m_7856_();
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        NYDOAdminGuiTheme.drawBackdrop(graphics, f_96543_, f_96544_);
        int x = left();
        int y = top();
        NYDOAdminGuiTheme.drawWindow(graphics, x, y, WIDTH, HEIGHT, f_96539_, f_96547_);
        NYDOAdminGuiTheme.drawCard(graphics, x + 12, y + 48, 546, 244, true);
        graphics.m_280614_(f_96547_, Component.m_237115_("gui.quavivel.nydo_shop.offer_id"),
                x + 22, y + 51, -10982797, false);
        graphics.m_280614_(f_96547_, Component.m_237115_("gui.quavivel.nydo_shop.result"),
                x + 270, y + 88, -10982797, false);
        // Draws the result item's icon beside its picker.
        graphics.m_280480_(result, x + 532, y + 108);
        if (payment == NYDOShopPaymentType.RYO) {
            graphics.m_280614_(f_96547_, Component.m_237115_("gui.quavivel.nydo_shop.ryo_price"),
                    x + 270, y + 136, -10982797, false);
        } else {
            graphics.m_280614_(f_96547_, Component.m_237115_("gui.quavivel.nydo_shop.item_costs"),
                    x + 22, y + 196, -10982797, false);
        }
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    private int left() {
        return f_96543_ / 2 - WIDTH / 2;
    }

    private int top() {
        // Same centring as the library screen, with the window kept at least 8 from the top.
        return Math.max(8, f_96544_ / 2 - HEIGHT / 2);
    }

    @Override
    public void m_7379_() {
        f_96541_.m_91152_(parent);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    /**
     * Tells pick which stack field a chosen item replaces.
     */
    private enum ItemTarget { RESULT, PRIMARY, SECONDARY }
}
