// Stand-in for net.minecraft.core.RegistryAccess (Minecraft 1.20.1): the server's registries by key.
package net.minecraft.core;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.damagesource.DamageType;

public class RegistryAccess {
    private final Map<ResourceKey<?>, Registry<?>> registries = new HashMap<>();

    public RegistryAccess() {
        // damage types come from data packs: each key gets a type whose message id is its path
        add(Registries.f_268580_, k -> new DamageType(k.m_135782_().m_135815_(), 0.1F));
        // world generation features are data too, and no data pack provides any here
        add(Registries.f_256911_, null);
    }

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
