/*
 * Loads clan definitions from JSON data files through a resource reload listener, and serves them
 * by id, as a fallback, as a full list or as a weighted random pick. Each reload event creates a
 * fresh registry and publishes it as the shared instance, and apply then rebuilds its map,
 * fallback and total weight. If no JSON entry parses, or no reload has run yet, the query methods
 * first fill in ten coded builtins. rollWeighted reads the shared byId order and totalWeight.
 */
package net.quavivel.system.clan;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.GsonHelper;
import net.minecraft.util.RandomSource;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.slf4j.LoggerFactory;

/**
 * Carga las definiciones de clan desde {@code data/<ns>/clanes/&lt;id&gt;.json}
 * (tier, kekkei_genkai, naturalezas, jutsus desbloqueables, peso de rareza).
 * Si no hay JSON cargados, expone <b>builtins en código</b>
 * (comun, hatake, hozuki, hyuga, kaguya, sarutobi, uchiha, uzumaki, yotsuki, yuki)
 * con {@code fallback=true} en {@code comun}.
 */
@Mod.EventBusSubscriber(modid = "voidscythe", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ClanRegistry extends SimpleJsonResourceReloadListener {

    private static final Gson GSON = new GsonBuilder().create();
    /**
     * Starts as an empty registry, so get() before any reload still answers through the builtins;
     * each reload event replaces it.
     */
    private static volatile ClanRegistry INSTANCE = new ClanRegistry();

    /**
     * Insertion order matters: rollWeighted walks it to map a random value to a clan, and
     * fallbackOrFirst takes its first entry.
     */
    private final Map<String, ClanDefinition> byId = new LinkedHashMap<>();
    private ClanDefinition fallback;
    /**
     * Sum of rarezaPeso over every entry in byId, used as the exclusive bound of the random draw.
     */
    private int totalWeight;

    /**
     * Acts only when byId is empty, so a loaded JSON set is never replaced; the builtin weights
     * add up to 81.
     */
    private synchronized void ensureBuiltinsLoaded() {
        if (!byId.isEmpty()) return;
        byId.clear();
        fallback = null;
        totalWeight = 0;
        // Builtins en código
        addBuiltin(new ClanDefinition("comun", "Common Lineage", "comun", List.of(), null, List.of(), 36, true));
        addBuiltin(new ClanDefinition("hatake", "Hatake Clan", "lore_friendly", List.of("raiton", "doton"), null, List.of("chidori"), 7, false));
        addBuiltin(new ClanDefinition("hozuki", "Hozuki Clan", "canon", List.of("suiton"), null, List.of("water_prison"), 6, false));
        addBuiltin(new ClanDefinition("hyuga", "Hyuga Clan", "canon", List.of(), "byakugan", List.of(), 3, false));
        addBuiltin(new ClanDefinition("kaguya", "Kaguya Clan", "canon", List.of(), "shikotsumyaku", List.of(), 3, false));
        addBuiltin(new ClanDefinition("sarutobi", "Sarutobi Clan", "canon", List.of("katon", "doton"), null, List.of("great_fireball", "earth_wall"), 8, false));
        addBuiltin(new ClanDefinition("uchiha", "Uchiha Clan", "canon", List.of("katon"), "sharingan", List.of("great_fireball"), 3, false));
        addBuiltin(new ClanDefinition("uzumaki", "Uzumaki Clan", "canon", List.of("futon"), null, List.of("sealing_4_symbols", "sealing_chains"), 6, false));
        addBuiltin(new ClanDefinition("yotsuki", "Yotsuki Clan", "lore_friendly", List.of("raiton"), null, List.of("lightning_chakra_mode"), 5, false));
        addBuiltin(new ClanDefinition("yuki", "Yuki Clan", "canon", List.of("suiton", "futon"), "hyoton", List.of("ice_senbon"), 4, false));
    }

    private void addBuiltin(ClanDefinition def) {
        byId.put(def.id(), def);
        // The first definition flagged as fallback wins, and later flagged ones are ignored.
        if (def.isFallback() && fallback == null) fallback = def;
        totalWeight += def.rarezaPeso();
    }

    public ClanRegistry() {
        super(GSON, "clanes");
    }

    @SubscribeEvent
    public static void onAddReloadListeners(AddReloadListenerEvent event) {
        // The new instance is published before it is registered, so get() returns it even while
        // its data is still empty.
        ClanRegistry reg = new ClanRegistry();
        INSTANCE = reg;
        event.addListener(reg);
    }

    @Override
    protected void apply(Map<ResourceLocation, JsonElement> map, ResourceManager rm, ProfilerFiller profiler) {
        // Reset first so that clans whose files were removed do not survive a reload.
        byId.clear();
        fallback = null;
        totalWeight = 0;
        for (Map.Entry<ResourceLocation, JsonElement> e : map.entrySet()) {
            String id = e.getKey().m_135815_();
            try {
                JsonObject o = GsonHelper.m_13918_(e.getValue(), "clan");
                String nombre = GsonHelper.m_13851_(o, "nombre", id);
                String tier = GsonHelper.m_13851_(o, "tier", "comun");
                // An absent or JSON-null kekkei_genkai becomes null.
                String kkg = o.has("kekkei_genkai") && !o.get("kekkei_genkai").isJsonNull()
                        ? GsonHelper.m_13906_(o, "kekkei_genkai") : null;
                boolean fb = GsonHelper.m_13855_(o, "fallback", false);
                List<String> naturalezas = readStringList(o, "naturalezas");
                List<String> jutsus = readStringList(o, "jutsus_desbloqueables");
                // The weight defaults to 1 when rareza is missing or is not an object; a weight of
                // 0 keeps the clan out of every roll.
                int peso = 1;
                if (o.has("rareza") && o.get("rareza").isJsonObject()) {
                    peso = GsonHelper.m_13824_(o.getAsJsonObject("rareza"), "peso", 1);
                }
                ClanDefinition def = new ClanDefinition(id, nombre, tier, naturalezas, kkg, jutsus, peso, fb);
                byId.put(id, def);
                if (fb && fallback == null) fallback = def;
            } catch (Exception ex) {
                // A malformed file is logged and skipped, and the remaining files still load.
                LoggerFactory.getLogger("quavivel").warn("Clan JSON invalido: {} ({})", id, ex.getMessage());
            }
        }
        // Summed after the loop, so only entries that parsed count.
        for (ClanDefinition d : byId.values()) totalWeight += d.rarezaPeso();
        // When nothing parsed, the builtins take over and recompute totalWeight from zero.
        if (byId.isEmpty()) ensureBuiltinsLoaded();
    }

    private static List<String> readStringList(JsonObject o, String key) {
        // Null elements are skipped; a nested array or object element makes getAsString throw,
        // which apply's catch turns into skipping the whole file.
        if (!o.has(key) || !o.get(key).isJsonArray()) return Collections.emptyList();
        List<String> out = new ArrayList<>();
        o.getAsJsonArray(key).forEach(el -> { if (!el.isJsonNull()) out.add(el.getAsString()); });
        return out;
    }

    public static ClanRegistry get() { return INSTANCE; }

    public ClanDefinition byId(String id) {
        ensureBuiltinsLoaded();
        return id == null ? null : byId.get(id);
    }

    public ClanDefinition fallback() {
        ensureBuiltinsLoaded();
        return fallback;
    }

    public Collection<ClanDefinition> all() {
        ensureBuiltinsLoaded();
        // Returns the map's live values view, not a copy.
        return byId.values();
    }

    /** Selección aleatoria ponderada por {@code rareza.peso}; usa el fallback si todo peso es 0. */
    public ClanDefinition rollWeighted(RandomSource random) {
        ensureBuiltinsLoaded();
        if (byId.isEmpty()) return null;
        if (totalWeight <= 0) return fallbackOrFirst();
        // Example with the builtins: totalWeight is 81. For r=40, comun leaves 4, then hatake
        // leaves -3, so hatake is picked. For r=35, comun is picked.
        int r = random.m_188503_(totalWeight);
        for (ClanDefinition d : byId.values()) {
            r -= d.rarezaPeso();
            if (r < 0) return d;
        }
        // Reached only when no subtraction drives r below zero.
        return fallbackOrFirst();
    }

    private ClanDefinition fallbackOrFirst() {
        if (fallback != null) return fallback;
        // Callers check that byId is not empty first, so the iterator has an element.
        return byId.values().iterator().next();
    }
}
