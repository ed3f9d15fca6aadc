/*
 * Holds the client's copy of the custom faction list from the server, replaced as a whole on each
 * snapshot and emptied by invalidate. The lookups combine it with the built-in ids from
 * NYDOCustomNpcFactionRegistry, which are never stored here.
 */
package net.quavivel.client;

import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.quavivel.customnpc.NYDOCustomNpcFactionRegistry;
import net.quavivel.customnpc.NYDOFactionDefinition;

public final class NYDOFactionClientData {
    private static Map<ResourceLocation, NYDOFactionDefinition> custom = Map.of();
    /**
     * -1 means no snapshot since startup or the last invalidate. Any accepted snapshot leaves 0 or
     * more, because negative revisions are clamped.
     */
    private static long revision = -1L;

    private NYDOFactionClientData() {
    }

    public static void acceptSnapshot(CompoundTag payload) {
        LinkedHashMap<ResourceLocation, NYDOFactionDefinition> loaded = new LinkedHashMap<>();
        ListTag list = payload.m_128437_("Factions", 10);
        // Only the first 128 entries are read, and a later entry whose id was already seen
        // replaces the earlier one.
        for (int i = 0; i < Math.min(list.size(), 128); i++) {
            try {
                NYDOFactionDefinition definition = NYDOFactionDefinition.load(list.m_128728_(i));
                loaded.put(definition.id(), definition);
            } catch (IllegalArgumentException ignored) {
                // Skip malformed entries.
            }
        }
        custom = Map.copyOf(loaded);
        revision = Math.max(0L, payload.m_128454_("Revision"));
    }

    public static List<ResourceLocation> allIds() {
        LinkedHashMap<ResourceLocation, Boolean> ids = new LinkedHashMap<>();
        // Built-in ids come first in registry order, then custom ids sorted by their string form.
        // A custom id equal to a built-in one keeps the built-in position and appears once.
        NYDOCustomNpcFactionRegistry.builtInIds().forEach(id -> ids.put(id, Boolean.TRUE));
        custom.keySet().stream()
                .sorted(Comparator.comparing(ResourceLocation::toString))
                .forEach(id -> ids.put(id, Boolean.TRUE));
        return List.copyOf(ids.keySet());
    }

    /**
     * Only custom definitions are stored, so a built-in id returns null here, as an unknown id
     * does.
     */
    public static NYDOFactionDefinition definition(ResourceLocation id) {
        return id == null ? null : custom.get(id);
    }

    public static void invalidate() {
        custom = Map.of();
        revision = -1L;
    }

    public static boolean isBuiltIn(ResourceLocation id) {
        return id != null && NYDOCustomNpcFactionRegistry.builtInIds().contains(id);
    }

    public static long revision() {
        return revision;
    }
}
