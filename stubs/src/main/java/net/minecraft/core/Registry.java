// Stand-in for net.minecraft.core.Registry (Minecraft 1.20.1): ids to values. A registry given a data factory makes an
// entry for a key the first time it is asked for; without one, an unknown key is missing.
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceKey<T>, Holder.Reference<T>> entries = new LinkedHashMap<>();
    private final Function<ResourceKey<T>, T> dataFactory;

    public Registry(ResourceKey<? extends Registry<T>> key, Function<ResourceKey<T>, T> dataFactory) {
        this.key = key;
        this.dataFactory = dataFactory;
    }


    public Holder.Reference<T> m_255290_(ResourceKey<T> id, T value) {
        Holder.Reference<T> ref = new Holder.Reference<>(id, value);
        entries.put(id, ref);
        return ref;
    }

    public Optional<Holder.Reference<T>> m_203636_(ResourceKey<T> id) {
        Holder.Reference<T> ref = entries.get(id);
        // On a miss, the data factory builds a value from the key and registers it; Minecraft's
        // registries never make values from keys, so an unknown key there stays missing.
        if (ref == null && dataFactory != null) ref = m_255290_(id, dataFactory.apply(id));
        return Optional.ofNullable(ref);
    }
    public Holder.Reference<T> m_246971_(ResourceKey<T> id) {
        return m_203636_(id).orElseThrow(() -> new IllegalStateException("Missing key in " + key + ": " + id));
    }
    public T m_7745_(ResourceLocation id) {
        for (Map.Entry<ResourceKey<T>, Holder.Reference<T>> e : entries.entrySet()) {
            if (e.getKey().m_135782_().equals(id)) return e.getValue().m_203334_();
        }
        return null;
    }
    public ResourceLocation m_7981_(T value) {
        for (Map.Entry<ResourceKey<T>, Holder.Reference<T>> e : entries.entrySet()) {
            if (e.getValue().m_203334_() == value) return e.getKey().m_135782_();
        }
        return null;
    }
}
