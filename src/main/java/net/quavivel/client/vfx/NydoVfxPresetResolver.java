/*
 * Turns preset resources under "_presets/" into fully inherited emitter objects and splices them
 * into effect definitions before those are parsed. resolveAll gathers every preset object, then
 * resolves each one depth-first through its "extends" chain, caching finished results so a shared
 * parent is merged only once. expandDefinition then replaces each emitter carrying a "preset" key
 * with that resolved preset, merged under the emitter's own fields. Both steps use merge, where
 * the later object wins key by key and nested objects combine recursively. Any bad preset throws
 * JsonParseException, which ends the whole resolveAll call.
 */
package net.quavivel.client.vfx;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.GsonHelper;

/**
 * Resolves optional {@code _presets/} resources loaded from the {@code vfx}
 * reload directory before regular emitter templates are validated.  No runtime
 * particle ever receives preset metadata: parsing resolves all inheritance into
 * ordinary emitter JSON first.
 */
public final class NydoVfxPresetResolver {
    /**
     * A relative reference takes the owner's namespace but not this prefix, so it must spell the
     * prefix out, e.g. "_presets/spark".
     */
    private static final String PRESET_PREFIX = "_presets/";
    /**
     * resolve starts at depth 0 and throws once depth passes 16, so a chain holds the starting
     * preset plus at most 16 ancestors.
     */
    private static final int MAX_INHERITANCE_DEPTH = 16;

    /**
     * A null id counts as not a preset rather than as an error.
     */
    public static boolean isPreset(ResourceLocation id) {
        return id != null && id.m_135815_().startsWith(PRESET_PREFIX);
    }

    public static Map<ResourceLocation, JsonObject> resolveAll(
            Map<ResourceLocation, JsonElement> resources) {
        Map<ResourceLocation, JsonObject> raw = new LinkedHashMap<>();
        for (Map.Entry<ResourceLocation, JsonElement> entry : resources.entrySet()) {
            if (!isPreset(entry.getKey())) continue;
            if (!entry.getValue().isJsonObject()) {
                throw new JsonParseException(entry.getKey() + " preset must be a JSON object");
            }
            // LinkedHashMap keeps resource order, so presets resolve, and fail, in load order.
            raw.put(entry.getKey(), entry.getValue().getAsJsonObject());
        }

        Map<ResourceLocation, JsonObject> resolved = new LinkedHashMap<>();
        // Ids being resolved on the current recursion path; meeting one of them again means a
        // cycle.
        Set<ResourceLocation> visiting = new HashSet<>();
        for (ResourceLocation id : raw.keySet()) {
            resolve(id, raw, resolved, visiting, 0);
        }
        // Map.copyOf gives an unmodifiable map, so callers cannot alter the shared preset table.
        return Map.copyOf(resolved);
    }

    public static JsonElement expandDefinition(
            ResourceLocation effectId, JsonElement element, Map<ResourceLocation, JsonObject> presets) {
        // Non-object roots, and roots without an emitters array, pass through untouched.
        if (element == null || !element.isJsonObject()) return element;
        // Works on a deep copy, so the loaded resource is never mutated.
        JsonObject root = element.getAsJsonObject().deepCopy();
        if (!root.has("emitters")) return root;
        JsonElement emittersElement = root.get("emitters");
        if (!emittersElement.isJsonArray()) return root;

        JsonArray expanded = new JsonArray();
        JsonArray emitters = emittersElement.getAsJsonArray();
        for (int index = 0; index < emitters.size(); index++) {
            JsonElement emitterElement = emitters.get(index);
            if (!emitterElement.isJsonObject()) {
                expanded.add(emitterElement.deepCopy());
                continue;
            }
            JsonObject authored = emitterElement.getAsJsonObject();
            if (!authored.has("preset")) {
                expanded.add(authored.deepCopy());
                continue;
            }
            String referenceText = GsonHelper.m_13906_(authored, "preset");
            // Without a colon the reference resolves in the effect's own namespace.
            ResourceLocation reference = reference(referenceText, effectId);
            JsonObject preset = presets.get(reference);
            if (preset == null) {
                throw new JsonParseException(effectId + ".emitters[" + index
                        + "] references missing preset " + reference);
            }
            // The "preset" key is dropped and every other authored field overrides the preset,
            // e.g. preset {"rate":4,"color":{"r":1}} with {"preset":"_presets/x","color":{"g":1}}
            // gives {"rate":4,"color":{"r":1,"g":1}}.
            JsonObject overrides = authored.deepCopy();
            overrides.remove("preset");
            expanded.add(merge(preset, overrides));
        }
        root.add("emitters", expanded);
        return root;
    }

    private static JsonObject resolve(ResourceLocation id, Map<ResourceLocation, JsonObject> raw,
            Map<ResourceLocation, JsonObject> resolved, Set<ResourceLocation> visiting, int depth) {
        // The cache is checked before depth, so a parent already resolved through another chain
        // costs nothing.
        JsonObject cached = resolved.get(id);
        if (cached != null) return cached;
        if (depth > MAX_INHERITANCE_DEPTH) {
            throw new JsonParseException(id + " exceeds preset inheritance depth "
                    + MAX_INHERITANCE_DEPTH);
        }
        // add returns false when the id is already on the current path, e.g. a extends b extends
        // a.
        if (!visiting.add(id)) {
            throw new JsonParseException("Cyclic NYDO VFX preset inheritance at " + id);
        }
        JsonObject source = raw.get(id);
        if (source == null) throw new JsonParseException("Missing NYDO VFX preset " + id);
        // Only schema, extends and emitter are accepted at the top level, so a misspelt key raises
        // an error.
        rejectUnknown(source, id, Set.of("schema", "extends", "emitter"));
        // A missing schema is read as 1; any other value is rejected.
        int schema = GsonHelper.m_13824_(source, "schema", 1);
        if (schema != 1) {
            throw new JsonParseException(id + " uses unsupported NYDO VFX preset schema " + schema);
        }

        JsonObject result = new JsonObject();
        if (source.has("extends")) {
            ResourceLocation parentId = reference(GsonHelper.m_13906_(source, "extends"), id);
            // Parents must themselves be presets, so effect definitions cannot be inherited from.
            if (!isPreset(parentId)) {
                throw new JsonParseException(id + " may only extend resources below vfx/_presets");
            }
            result = resolve(parentId, raw, resolved, visiting, depth + 1).deepCopy();
        }
        JsonElement emitter = source.get("emitter");
        if (emitter == null || !emitter.isJsonObject()) {
            throw new JsonParseException(id + ".emitter must be a JSON object");
        }
        // Child fields override the parent's; with no extends the base is empty and the result is
        // a copy of emitter.
        result = merge(result, emitter.getAsJsonObject());
        // Leaving the path before caching lets later chains reuse this preset without tripping the
        // cycle check.
        visiting.remove(id);
        resolved.put(id, result);
        return result;
    }

    /** Recursive JSON object merge. Arrays are replaced as leaves. */
    private static JsonObject merge(JsonObject base, JsonObject overrides) {
        // Neither input changes: the base is copied and each override value is copied in, e.g.
        // {"a":{"x":1,"y":2},"l":[1]} with {"a":{"y":3},"l":[2]} gives
        // {"a":{"x":1,"y":3},"l":[2]}.
        JsonObject result = base.deepCopy();
        for (Map.Entry<String, JsonElement> entry : overrides.entrySet()) {
            JsonElement previous = result.get(entry.getKey());
            JsonElement value = entry.getValue();
            // Only object over object merges; any other pair, including a JSON null over an
            // object, replaces.
            if (previous != null && previous.isJsonObject() && value.isJsonObject()) {
                result.add(entry.getKey(), merge(
                        previous.getAsJsonObject(), value.getAsJsonObject()));
            } else {
                result.add(entry.getKey(), value.deepCopy());
            }
        }
        return result;
    }

    private static ResourceLocation reference(String text, ResourceLocation owner) {
        try {
            // Text with a colon is a full id; otherwise "_presets/glow" inside quavivel:burst
            // becomes quavivel:_presets/glow.
            return text.indexOf(':') >= 0 ? new ResourceLocation(text)
                    : new ResourceLocation(owner.m_135827_(), text);
        } catch (RuntimeException exception) {
            // Any runtime failure while building the id is rewrapped so the message names the
            // owning resource.
            throw new JsonParseException(owner + " contains invalid preset reference '" + text + "'", exception);
        }
    }

    private static void rejectUnknown(
            JsonObject object, ResourceLocation id, Set<String> allowed) {
        for (String key : object.keySet()) {
            if (!allowed.contains(key)) {
                throw new JsonParseException(id + " contains unknown preset key '" + key + "'");
            }
        }
    }

    private NydoVfxPresetResolver() {
    }
}
