// Stand-in for net.minecraft.core.RegistryAccess (Minecraft 1.20.1): the server's registries by key.
package net.minecraft.core;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ClasspathResourceManager;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;

public class RegistryAccess {
    private final Map<ResourceKey<?>, Registry<?>> registries = new HashMap<>();

    /**
     * The configured-feature registry stays empty and has no data factory, so no vanilla feature
     * key resolves here, unlike in Minecraft.
     */
    public RegistryAccess() {
        // damage types come from data packs: the game's own, then each data/<namespace>/damage_type/<name>.json
        Registry<DamageType> damageTypes = new Registry<>(Registries.f_268580_, null);
        registries.put(Registries.f_268580_, damageTypes);
        // Only the damage types in the map below come from code, whereas Minecraft loads every
        // vanilla damage type from its built-in data, so a vanilla key absent from this map is
        // missing here.
        VANILLA_DAMAGE_TYPES.forEach((key, type) -> damageTypes.m_255290_(key, type));
        new ClasspathResourceManager("data").m_214159_("damage_type", id -> id.m_135815_().endsWith(".json")).forEach((file, resource) -> {
            String name = file.m_135815_().substring("damage_type/".length(), file.m_135815_().length() - ".json".length());
            try (Reader in = new InputStreamReader(resource.m_215507_(), StandardCharsets.UTF_8)) {
                JsonObject json = JsonParser.parseReader(in).getAsJsonObject();
                // Only message_id and exhaustion are read; the scaling, effects and death message
                // type that Minecraft's damage type also carries are ignored.
                damageTypes.m_255290_(ResourceKey.m_135785_(Registries.f_268580_, new ResourceLocation(file.m_135827_(), name)),
                        new DamageType(json.get("message_id").getAsString(), json.get("exhaustion").getAsFloat()));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
        // world generation features are data too, and no data pack provides any here
        add(Registries.f_256911_, null);
    }

    /** The game's damage types (DamageTypes' bootstrap): message id and exhaustion. */
    private static final Map<ResourceKey<DamageType>, DamageType> VANILLA_DAMAGE_TYPES = Map.ofEntries(
            Map.entry(DamageTypes.f_268631_, new DamageType("inFire", 0.1F)),
            Map.entry(DamageTypes.f_268450_, new DamageType("lightningBolt", 0.1F)),
            Map.entry(DamageTypes.f_268468_, new DamageType("onFire", 0.0F)),
            Map.entry(DamageTypes.f_268546_, new DamageType("lava", 0.1F)),
            Map.entry(DamageTypes.f_268612_, new DamageType("inWall", 0.0F)),
            Map.entry(DamageTypes.f_268722_, new DamageType("drown", 0.0F)),
            Map.entry(DamageTypes.f_268434_, new DamageType("starve", 0.0F)),
            Map.entry(DamageTypes.f_268613_, new DamageType("cactus", 0.1F)),
            Map.entry(DamageTypes.f_268671_, new DamageType("fall", 0.0F)),
            Map.entry(DamageTypes.f_268724_, new DamageType("outOfWorld", 0.0F)),
            Map.entry(DamageTypes.f_268433_, new DamageType("generic", 0.0F)),
            Map.entry(DamageTypes.f_268515_, new DamageType("magic", 0.0F)),
            Map.entry(DamageTypes.f_268641_, new DamageType("wither", 0.0F)),
            Map.entry(DamageTypes.f_286979_, new DamageType("genericKill", 0.0F)),
            Map.entry(DamageTypes.f_268464_, new DamageType("player", 0.1F)),
            Map.entry(DamageTypes.f_268566_, new DamageType("mob", 0.1F)),
            Map.entry(DamageTypes.f_268737_, new DamageType("mob", 0.1F)),
            Map.entry(DamageTypes.f_268511_, new DamageType("indirectMagic", 0.0F)),
            Map.entry(DamageTypes.f_268565_, new DamageType("explosion", 0.1F)),
            Map.entry(DamageTypes.f_268448_, new DamageType("explosion.player", 0.1F)),
            Map.entry(DamageTypes.f_268493_, new DamageType("thorns", 0.1F)),
            Map.entry(DamageTypes.f_268679_, new DamageType("thrown", 0.1F)),
            Map.entry(DamageTypes.f_268534_, new DamageType("mob", 0.1F)),
            Map.entry(DamageTypes.f_268526_, new DamageType("cramming", 0.0F)));

    private <T> void add(ResourceKey<? extends Registry<T>> key, Function<ResourceKey<T>, T> dataFactory) {
        registries.put(key, new Registry<>(key, dataFactory));
    }

    @SuppressWarnings("unchecked")
    public <T> Registry<T> m_175515_(ResourceKey<? extends Registry<? extends T>> key) {
        Registry<T> r = (Registry<T>) registries.get(key);
        if (r == null) throw new IllegalStateException("Missing registry: " + key);
        return r;
    }
}
