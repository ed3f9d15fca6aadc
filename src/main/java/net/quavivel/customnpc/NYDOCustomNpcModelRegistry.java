/*
 * Keeps a registration-ordered table of Custom NPC model definitions, two of which are added at
 * class load, and lets callers resolve an id with a fallback or step to the next id in cyclic
 * order.
 */
package net.quavivel.customnpc;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/** Custom NPC model definitions; built in are a normal and a slim ninja model. */
public final class NYDOCustomNpcModelRegistry {
    public static final ResourceLocation NINJA = id("ninja");
    public static final ResourceLocation NINJA_SLIM = id("ninja_slim");

    /**
     * Insertion order sets the order of ids() and the cycle that next() walks.
     */
    private static final Map<ResourceLocation, Definition> DEFINITIONS = new LinkedHashMap<>();

    public record Definition(ResourceLocation id, boolean slim) { }

    static { register(new Definition(NINJA, false)); register(new Definition(NINJA_SLIM, true)); }

    public static synchronized void register(Definition definition) {
        // A null definition or id, or an id already in use, throws IllegalArgumentException, and
        // the first registration for an id stays.
        if (definition == null || definition.id() == null) throw new IllegalArgumentException("NYDO Custom NPC model definition cannot be null");
        if (DEFINITIONS.putIfAbsent(definition.id(), definition) != null)
            throw new IllegalArgumentException("Duplicate NYDO Custom NPC model: " + definition.id());
    }

    /**
     * Unknown or null ids fall back to the NINJA definition.
     */
    public static Definition resolve(ResourceLocation id) { return DEFINITIONS.getOrDefault(id, DEFINITIONS.get(NINJA)); }
    public static List<ResourceLocation> ids() { return List.copyOf(DEFINITIONS.keySet()); }
    public static ResourceLocation next(ResourceLocation current) {
        List<ResourceLocation> ids = ids();
        // An unknown current id counts as index 0, so it returns the second id; with [ninja,
        // ninja_slim], ninja_slim wraps around to ninja.
        int index = Math.max(0, ids.indexOf(current));
        return ids.get((index + 1) % ids.size());
    }

    private NYDOCustomNpcModelRegistry() { }
    private static ResourceLocation id(String path) { return new ResourceLocation("quavivel", "custom_npc/" + path); }
}
