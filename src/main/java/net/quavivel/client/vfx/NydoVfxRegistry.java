/*
 * Holds the loaded VFX definitions and resolved presets in volatile maps that each reload replaces
 * wholesale, so a reader sees either the old map or the new one, never a half-built one. The
 * reload listener reads JSON under the "vfx" directory and resolves presets all-or-nothing. It
 * then expands, parses and texture-checks each definition on its own, keeping the previous copy of
 * any definition that fails. After publishing, it clears the cached render types.
 */
package net.quavivel.client.vfx;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.quavivel.Quavivel;

/** Atomic client-side registry for NYDO VFX JSON definitions. */
public final class NydoVfxRegistry {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /**
     * Replaced, never mutated; snapshot hands out this same unmodifiable map.
     */
    private static volatile Map<ResourceLocation, NydoVfxDefinition> definitions = Map.of();
    private static volatile Map<ResourceLocation, JsonObject> presets = Map.of();
    /**
     * Counts failures from the last reload; a failed preset set counts once, however many presets
     * were bad.
     */
    private static volatile int rejectedResources;

    public static final ReloadListener RELOAD_LISTENER = new ReloadListener();

    public static NydoVfxDefinition get(ResourceLocation id) {
        return definitions.get(id);
    }

    public static int size() {
        return definitions.size();
    }

    public static int presetSize() { return presets.size(); }

    public static int rejectedResources() {
        return rejectedResources;
    }

    public static Map<ResourceLocation, NydoVfxDefinition> snapshot() {
        return definitions;
    }

    private NydoVfxRegistry() {
    }

    public static final class ReloadListener extends SimpleJsonResourceReloadListener {
        private ReloadListener() {
            super(GSON, "vfx");
        }

        protected void apply(Map<ResourceLocation, JsonElement> resources,
                             ResourceManager resourceManager,
                             ProfilerFiller profiler) {
            // Captured before any change so a failed definition can fall back to what was live.
            Map<ResourceLocation, NydoVfxDefinition> previous = definitions;
            Map<ResourceLocation, NydoVfxDefinition> parsed = new LinkedHashMap<>();
            int errors = 0;
            Map<ResourceLocation, JsonObject> resolvedPresets;
            try {
                resolvedPresets = NydoVfxPresetResolver.resolveAll(resources);
            } catch (RuntimeException exception) {
                errors++;
                // On preset failure the previous presets stay in use, so definitions still expand
                // against the last good set.
                resolvedPresets = presets;
                Quavivel.LOGGER.error("Rejected NYDO VFX preset reload atomically. Keeping all previous presets.", exception);
            }
            for (Map.Entry<ResourceLocation, JsonElement> entry : resources.entrySet()) {
                // Preset resources are consumed by resolveAll, not parsed as definitions.
                if (NydoVfxPresetResolver.isPreset(entry.getKey())) continue;
                try {
                    JsonElement expanded = NydoVfxPresetResolver.expandDefinition(
                            entry.getKey(), entry.getValue(), resolvedPresets);
                    NydoVfxDefinition definition = NydoVfxDefinition.parse(entry.getKey(), expanded);
                    validateTextures(definition, resourceManager);
                    parsed.put(entry.getKey(), definition);
                } catch (RuntimeException exception) {
                    errors++;
                    NydoVfxDefinition old = previous.get(entry.getKey());
                    // A failed definition with no earlier copy is dropped; one that loaded before
                    // keeps its last good version.
                    if (old != null) parsed.put(entry.getKey(), old);
                    Quavivel.LOGGER.error(
                            "Rejected NYDO VFX definition {}. Keeping previous valid copy when available.",
                            entry.getKey(), exception);
                }
            }
            // Published only after every definition has been processed.
            presets = resolvedPresets;
            definitions = Collections.unmodifiableMap(parsed);
            rejectedResources = errors;
            // Drops render types cached by material, so they are built again on the next request.
            NydoVfxRenderTypes.clear();
            Quavivel.LOGGER.info("Loaded {} NYDO VFX definitions and {} emitter presets ({} rejected)",
                    parsed.size(), resolvedPresets.size(), errors);
        }

        private static void validateTextures(NydoVfxDefinition definition,
                                             ResourceManager resourceManager) {
            for (NydoVfxDefinition.Emitter emitter : definition.emitters) {
                // A definition is rejected if any emitter's texture cannot be found by the
                // resource manager; the message names the emitter.
                if (resourceManager.m_213713_(emitter.material.texture).isEmpty()) {
                    throw new IllegalArgumentException(definition.id
                            + " references missing texture " + emitter.material.texture
                            + " from emitter '" + emitter.name + "'");
                }
            }
        }

        /**
         * The overridden reload hook forwards to apply with the same arguments.
         */
        @Override
        protected void m_5787_(Map<ResourceLocation, JsonElement> resources, ResourceManager manager,
                               ProfilerFiller filler) {
            apply(resources, manager, filler);
        }
    }
}
