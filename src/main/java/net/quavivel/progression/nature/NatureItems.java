/*
 * Static table linking each nature id to a supplier of its item and an advancement name, filled
 * once by the static initializer. of and all read that table directly. idForItem answers the
 * reverse question from an identity map built lazily out of the resolved suppliers.
 */
package net.quavivel.progression.nature;

import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.world.item.Item;
import net.quavivel.init.ModItems;

/**
 * Association entre les identifiants de nature, leurs items et l'advancement lié.
 */
public final class NatureItems {
    /**
     * advancement is null for natures without a linked advancement.
     */
    public record Entry(Supplier<Item> item, String advancement) {}

    /**
     * LinkedHashMap keeps declaration order, so iteration through all(), as in
     * NatureGrant.dedupeAll, follows the order below.
     */
    private static final Map<String, Entry> BY_ID = new LinkedHashMap<>();
    /**
     * Stays null until the first idForItem call with a non-null item.
     */
    private static Map<Item, String> byItem;

    static {
        // Natures de base: aucun advancement associé.
        put("katon", ModItems.KATON, null);
        put("futon", ModItems.FUTON, null);
        put("suiton", ModItems.SUITON, null);
        put("doton", ModItems.DOTON, null);
        put("raiton", ModItems.RAITON, null);
        put("inton", ModItems.INTON, null);
        put("shakuton", ModItems.SHAKUTON, "shakuton_acquired");
        put("futton", ModItems.FUTTON, "futton_acquired");
        put("hyoton", ModItems.HYOTON, "hyoton_acquired");
        put("jiton", ModItems.JITON, "jiton_acquired");
        put("yooton", ModItems.YOOTON, "yooton_acquired");
        put("ranton", ModItems.RANTON, "ranton_acquired");
        put("bakuton", ModItems.BAKUTON, "bakuton_acquired");
        put("shoton", ModItems.SHOTON, "shoton_acquired");
        put("koton", ModItems.KOTON, "koton_acquired");
        put("meiton", ModItems.MEITON, "meiton_acquired");
        put("swift_release", ModItems.SWIFT_RELEASE, "swift_release_acquired");
        put("mokuton", ModItems.MOKUTON, "mokuton_acquired");
        put("jinton", ModItems.JINTON, "kekkei_tota_awakened");
    }

    private NatureItems() {}
    private static void put(String id, Supplier<Item> item, String advancement) { BY_ID.put(id, new Entry(item, advancement)); }
    public static Entry of(String id) { return BY_ID.get(id); }
    /**
     * Returns the backing map itself rather than a copy.
     */
    public static Map<String, Entry> all() { return BY_ID; }

    /** Réciproque de {@link #of(String)}: id de nature de l'item, ou null; l'index est construit au premier appel. */
    public static String idForItem(Item item) {
        if (item == null) return null;
        // The index is assigned to byItem only after it is fully filled.
        Map<Item, String> map = byItem;
        if (map == null) {
            // IdentityHashMap matches items by reference, not by equals.
            map = new IdentityHashMap<>();
            for (Map.Entry<String, Entry> e : BY_ID.entrySet()) {
                Item resolved = e.getValue().item().get();
                // Suppliers yielding null at build time are left out, and since the index is built
                // once, later calls do not retry them.
                if (resolved != null) map.put(resolved, e.getKey());
            }
            byItem = map;
        }
        // Items not registered here give null.
        return map.get(item);
    }
}
