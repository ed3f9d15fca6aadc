/*
 * Normalizes and serializes one shop offer. The compact constructor sanitizes the id, clamps stack
 * counts and enforces one kind of price per payment type. RYO offers keep a positive ryoPrice and
 * no cost stacks, and ITEMS offers keep a ryoPrice of 0 and a non-empty primary cost. load
 * rebuilds an offer from the tags that save writes, so each loaded offer passes the same
 * constructor checks.
 */
package net.quavivel.shop;

import java.util.Locale;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;

/** One self-contained sale. A result is never sold without one explicitly configured price. */
public record NYDOShopOffer(String id, ItemStack result, NYDOShopPaymentType paymentType, long ryoPrice,
                            ItemStack primaryCost, ItemStack secondaryCost) {
    public static final int MAX_STACK_COUNT = 64;
    public static final long MAX_RYO_PRICE = 1_000_000_000_000L;

    /**
     * Throws IllegalArgumentException for an empty result or for an ITEMS offer without any cost
     * stack. NYDOShopDefinition.load catches this to skip the offer.
     */
    public NYDOShopOffer {
        id = sanitizeId(id);
        result = boundedStack(result);
        paymentType = paymentType == null ? NYDOShopPaymentType.RYO : paymentType;
        primaryCost = boundedStack(primaryCost);
        secondaryCost = boundedStack(secondaryCost);
        if (result.m_41619_()) throw new IllegalArgumentException("NYDO shop result cannot be empty");
        if (paymentType == NYDOShopPaymentType.RYO) {
            // The price is clamped to 1..MAX_RYO_PRICE, so a stored 0 or negative price becomes 1,
            // and 2_000_000_000_000 becomes MAX_RYO_PRICE.
            ryoPrice = Math.max(1, Math.min(ryoPrice, MAX_RYO_PRICE));
            primaryCost = ItemStack.f_41583_;
            secondaryCost = ItemStack.f_41583_;
        } else {
            ryoPrice = 0;
            // A lone secondary cost moves into the primary slot.
            if (primaryCost.m_41619_() && !secondaryCost.m_41619_()) {
                primaryCost = secondaryCost;
                secondaryCost = ItemStack.f_41583_;
            }
            if (primaryCost.m_41619_()) throw new IllegalArgumentException("NYDO item trade requires a payment stack");
        }
    }

    /** Defensive copies keep the stored stacks from being mutated by callers. */
    @Override public ItemStack result() { return result.m_41777_(); }
    @Override public ItemStack primaryCost() { return primaryCost.m_41777_(); }
    @Override public ItemStack secondaryCost() { return secondaryCost.m_41777_(); }

    /**
     * Cost stacks are written only when present. load reads an absent key as an empty stack, so
     * the costs of a RYO offer stay empty after a round trip.
     */
    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("Id", id);
        tag.m_128365_("Result", result.m_41739_(new CompoundTag()));
        tag.m_128359_("Payment", paymentType.name());
        tag.m_128356_("RyoPrice", ryoPrice);
        if (!primaryCost.m_41619_()) tag.m_128365_("PrimaryCost", primaryCost.m_41739_(new CompoundTag()));
        if (!secondaryCost.m_41619_()) tag.m_128365_("SecondaryCost", secondaryCost.m_41739_(new CompoundTag()));
        return tag;
    }

    /**
     * Only a missing Result stops loading here. The constructor repairs every other field, and an
     * unknown payment name falls back to RYO.
     */
    public static NYDOShopOffer load(CompoundTag tag) {
        if (tag == null || !tag.m_128425_("Result", 10)) throw new IllegalArgumentException("Missing NYDO shop result");
        NYDOShopPaymentType payment = enumValue(tag.m_128461_("Payment"));
        ItemStack primary = tag.m_128425_("PrimaryCost", 10) ? ItemStack.m_41712_(tag.m_128469_("PrimaryCost")) : ItemStack.f_41583_;
        ItemStack secondary = tag.m_128425_("SecondaryCost", 10)
                ? ItemStack.m_41712_(tag.m_128469_("SecondaryCost")) : ItemStack.f_41583_;
        return new NYDOShopOffer(tag.m_128461_("Id"), ItemStack.m_41712_(tag.m_128469_("Result")), payment,
                tag.m_128454_("RyoPrice"), primary, secondary);
    }

    /**
     * Null or empty input becomes ItemStack.f_41583_. Otherwise the count is clamped, so a count
     * of 64 becomes 16 for an item whose max stack size is 16.
     */
    private static ItemStack boundedStack(ItemStack stack) {
        if (stack == null || stack.m_41619_()) return ItemStack.f_41583_;
        ItemStack copy = stack.m_41777_();
        // Clamp the count to 1..min(64, the item's max stack size).
        copy.m_41764_(Mth.m_14045_(copy.m_41613_(), 1, Math.min(MAX_STACK_COUNT, Math.max(1, copy.m_41741_()))));
        return copy;
    }

    /**
     * Lowercases the id and replaces each character outside a-z, 0-9, dot, underscore and hyphen
     * with an underscore, then cuts it to 48 characters. For example, "Iron Sword!" becomes
     * "iron_sword_". A blank id becomes "offer", so several blank ids in one shop collapse into
     * one offer.
     */
    private static String sanitizeId(String value) {
        String clean = value == null ? "" : value.trim().toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9._-]", "_");
        if (clean.isEmpty()) clean = "offer";
        return clean.substring(0, Math.min(48, clean.length()));
    }

    /**
     * Any name that is not an exact constant name, including an empty string, yields RYO, and the
     * constructor then applies the RYO price rules to the offer.
     */
    private static NYDOShopPaymentType enumValue(String name) {
        try {
            return NYDOShopPaymentType.valueOf(name);
        } catch (IllegalArgumentException ignored) {
            return NYDOShopPaymentType.RYO;
        }
    }
}
