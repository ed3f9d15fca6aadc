/*
 * Holds one shop's id, display name, enabled flag and offers, and converts the shop to and from a
 * tag. The compact constructor normalizes every instance, whether built directly or through load.
 * It cleans the name, keeps only the first offer for each id, caps the offers at MAX_OFFERS and
 * stores them as an unmodifiable list.
 */
package net.quavivel.shop;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Optional;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;

/** Persistent independent shop with bounded fixed offers. */
public record NYDOShopDefinition(ResourceLocation id, String displayName, boolean enabled,
                                 List<NYDOShopOffer> offers) {
    /**
     * The admin save handler also checks the raw offer list against this limit before loading.
     */
    public static final int MAX_OFFERS = 18;

    public NYDOShopDefinition {
        if (id == null) throw new IllegalArgumentException("NYDO shop id is required");
        displayName = sanitizeName(displayName, id.m_135815_());
        LinkedHashMap<String, NYDOShopOffer> unique = new LinkedHashMap<>();
        if (offers != null) {
            for (NYDOShopOffer offer : offers) {
                if (offer == null) continue;
                // Each kept offer is rebuilt from its own saved tag, so the stored instance is a
                // new record that passes through the offer constructor again.
                unique.putIfAbsent(offer.id(), NYDOShopOffer.load(offer.save()));
                // The count covers unique offers only, so duplicates do not use up the limit.
                if (unique.size() >= MAX_OFFERS) break;
            }
        }
        offers = List.copyOf(unique.values());
    }

    public Optional<NYDOShopOffer> offer(String offerId) {
        return offers.stream().filter(offer -> offer.id().equals(offerId)).findFirst();
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("Id", id.toString());
        tag.m_128359_("Name", displayName);
        tag.m_128379_("Enabled", enabled);
        ListTag list = new ListTag();
        offers.forEach(offer -> list.add(offer.save()));
        tag.m_128365_("Offers", list);
        return tag;
    }

    public static NYDOShopDefinition load(CompoundTag tag) {
        ResourceLocation id = tag == null ? null : ResourceLocation.m_135820_(tag.m_128461_("Id"));
        if (id == null) throw new IllegalArgumentException("Invalid NYDO shop id");
        LinkedHashMap<String, NYDOShopOffer> offers = new LinkedHashMap<>();
        ListTag list = tag.m_128437_("Offers", 10);
        // Only the first MAX_OFFERS raw entries are read. A corrupt entry among them leaves the
        // shop below the cap instead of letting a later entry in.
        for (int index = 0; index < Math.min(list.size(), MAX_OFFERS); index++) {
            try {
                NYDOShopOffer offer = NYDOShopOffer.load(list.m_128728_(index));
                offers.putIfAbsent(offer.id(), offer);
            } catch (IllegalArgumentException ignored) {
                // Corrupt individual offers are skipped.
            }
        }
        return new NYDOShopDefinition(id, tag.m_128461_("Name"),
                !tag.m_128441_("Enabled") || tag.m_128471_("Enabled"), List.copyOf(offers.values()));
    }

    /**
     * Removes control characters and the section sign, trims, and falls back to the given fallback
     * or "Shop" when nothing is left. It then keeps at most 64 characters. For example, "
     * Ninja\tShop " becomes "NinjaShop".
     */
    private static String sanitizeName(String value, String fallback) {
        String clean = value == null ? "" : value.replaceAll("[\\p{Cntrl}\\u00A7]", "").trim();
        if (clean.isEmpty()) clean = fallback == null || fallback.isBlank() ? "Shop" : fallback;
        return clean.substring(0, Math.min(64, clean.length()));
    }
}
