/*
 * Loads cinematic definitions from the JSON resources under "cinematics" on each resource reload
 * and serves them through static getters. The listener builds a fresh map and rejected count, then
 * publishes them by replacing volatile fields, so readers get either the previous map or the
 * finished new one, never a partial one.
 */
package net.quavivel.client.cinematic;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.quavivel.Quavivel;

/**
 * JSON registry for {@code cinematics} resources. Each file is one scene;
 * malformed resources are rejected individually and keep their previous valid
 * definition when one exists.
 */
public final class NydoCinematicRegistry {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    /**
     * The whole map reference is swapped on reload rather than edited, and it starts empty until
     * the first reload.
     */
    private static volatile Map<ResourceLocation, NydoCinematicDefinition> definitions = Map.of();
    private static volatile int rejectedResources;

    public static final ReloadListener RELOAD_LISTENER = new ReloadListener();

    public static final class ReloadListener extends SimpleJsonResourceReloadListener {
        private ReloadListener() {
            super(GSON, "cinematics");
        }

        @Override
        protected void apply(Map<ResourceLocation, JsonElement> resources,
                             ResourceManager resourceManager,
                             ProfilerFiller profiler) {
            // Previous is read once before parsing, so fallbacks come from the last published map
            // and not from this pass.
            Map<ResourceLocation, NydoCinematicDefinition> previous = definitions;
            // A LinkedHashMap keeps the order in which the resource entries are iterated.
            Map<ResourceLocation, NydoCinematicDefinition> parsed = new LinkedHashMap<>();
            int errors = 0;
            for (Map.Entry<ResourceLocation, JsonElement> entry : resources.entrySet()) {
                try {
                    parsed.put(entry.getKey(), NydoCinematicDefinition.parse(entry.getKey(), entry.getValue()));
                } catch (RuntimeException exception) {
                    errors++;
                    NydoCinematicDefinition old = previous.get(entry.getKey());
                    if (old != null) {
                        parsed.put(entry.getKey(), old);
                    }
                    Quavivel.LOGGER.error("Rejected NYDO cinematic {}. Keeping previous valid copy when available.",
                            entry.getKey(), exception);
                }
            }
            // Publication happens after the loop, so get and snapshot never see the map half
            // built.
            definitions = Collections.unmodifiableMap(parsed);
            rejectedResources = errors;
            Quavivel.LOGGER.info("Loaded {} NYDO cinematic definitions ({} rejected)", parsed.size(), errors);
        }
    }

    public static NydoCinematicDefinition get(ResourceLocation id) {
        return definitions.get(id);
    }

    /**
     * Returns the published read-only map itself; later reloads do not change it because they
     * replace the reference instead.
     */
    public static Map<ResourceLocation, NydoCinematicDefinition> snapshot() {
        return definitions;
    }

    public static int size() {
        return definitions.size();
    }

    /**
     * Counts failures from the most recent reload only, including ones that fell back to an older
     * copy.
     */
    public static int rejectedResources() {
        return rejectedResources;
    }

    private NydoCinematicRegistry() {
    }
}
