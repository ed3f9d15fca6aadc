package net.quavivel.customnpc;

import net.minecraft.resources.ResourceLocation;

/** Reference to one jutsu inside a multi-jutsu item, by item id and jutsu index. */
public record NYDOCustomNpcJutsuSelection(ResourceLocation itemId, int jutsuIndex) {
    /**
     * A null item id becomes NO_JUTSU_ITEM, and the index is clamped to 0..255, so 300 becomes
     * 255.
     */
    public NYDOCustomNpcJutsuSelection {
        itemId = itemId == null ? NYDOCustomNpcConfig.NO_JUTSU_ITEM : itemId;
        jutsuIndex = Math.max(0, Math.min(255, jutsuIndex));
    }

    /**
     * Uses the same "itemId#index" format as the catalog entry key, which is how selections are
     * matched to entries.
     */
    public String stableKey() { return itemId + "#" + jutsuIndex; }
}
