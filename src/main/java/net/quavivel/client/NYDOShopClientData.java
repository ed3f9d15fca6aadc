/*
 * Assembles a paged shop catalogue from the server and publishes it only after every page of one
 * revision has arrived in order. Pages collect in pending, and the visible map and revision change
 * together on the last page, so readers never see a half-loaded catalogue.
 */
package net.quavivel.client;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.quavivel.shop.NYDOShopDefinition;

public final class NYDOShopClientData {
    private static Map<ResourceLocation, NYDOShopDefinition> shops = Map.of();
    private static final ArrayList<NYDOShopDefinition> pending = new ArrayList<>();
    private static long revision = -1L;
    private static long pendingRevision = -1L;
    /**
     * Index of the next page that merge will accept; each page 0 resets it to 0.
     */
    private static int expectedPage;

    private NYDOShopClientData() {
    }

    public static boolean merge(CompoundTag payload) {
        if (payload == null) return false;
        int page = Math.max(0, payload.m_128451_("Page"));
        int pages = Math.max(1, payload.m_128451_("Pages"));
        long incomingRevision = payload.m_128454_("Revision");

        if (page == 0) {
            pending.clear();
            pendingRevision = incomingRevision;
            expectedPage = 0;
        }
        // Example with Pages 3: page 0 restarts the buffer and records its revision, then pages 1
        // and 2 must follow with that same revision, and page 2 completes the set. A skipped page
        // or a different revision is rejected, and every later page is rejected until a new page 0
        // arrives.
        if (page != expectedPage || page >= pages || incomingRevision != pendingRevision) {
            // Ignore stale, duplicated or out-of-order pages.
            return false;
        }

        ListTag list = payload.m_128437_("Shops", 10);
        for (int i = 0; i < list.size(); i++) {
            try {
                pending.add(NYDOShopDefinition.load(list.m_128728_(i)));
            } catch (IllegalArgumentException ignored) {
                // A malformed shop must not erase the whole catalogue.
            }
        }
        expectedPage++;
        // Returns true only when this call completed the catalogue.
        if (expectedPage < pages) return false;

        LinkedHashMap<ResourceLocation, NYDOShopDefinition> loaded = new LinkedHashMap<>();
        pending.stream()
                .sorted(Comparator.comparing(shop -> shop.id().toString()))
                .forEach(shop -> loaded.put(shop.id(), shop));
        shops = Map.copyOf(loaded);
        revision = pendingRevision;
        return true;
    }

    /**
     * Each call returns a new list sorted by id string, whatever the map's iteration order.
     */
    public static List<NYDOShopDefinition> shops() {
        return shops.values().stream()
                .sorted(Comparator.comparing(shop -> shop.id().toString()))
                .toList();
    }

    public static NYDOShopDefinition shop(ResourceLocation id) {
        return id == null ? null : shops.get(id);
    }

    public static long revision() {
        return revision;
    }

    public static void invalidate() {
        shops = Map.of();
        pending.clear();
        revision = -1L;
        pendingRevision = -1L;
        expectedPage = 0;
    }
}
