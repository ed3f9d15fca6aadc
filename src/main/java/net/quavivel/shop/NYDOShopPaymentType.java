package net.quavivel.shop;

/** How a custom sale is paid for. */
public enum NYDOShopPaymentType {
    /**
     * Paid with a clamped Ryo amount and no item costs.
     */
    RYO,
    ITEMS
}
