// Stand-in for net.minecraftforge.registries.ForgeRegistry (Forge 47): map-backed registry, optionally defaulted
// (getValue of an unknown name gives the default entry, getKey of an unknown value gives the default name).
package net.minecraftforge.registries;

import java.util.AbstractMap;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import com.mojang.serialization.Codec;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.fml.ModLoadingContext;

public class ForgeRegistry<V> implements IForgeRegistry<V> {
    private final ResourceKey<?> key;
    private final ResourceLocation defaultKey;
    private final Map<ResourceLocation, V> byName = new LinkedHashMap<>();
    private final Map<V, ResourceLocation> byValue = new IdentityHashMap<>();
    /**
     * This codec has an empty body and looks nothing up; Forge's registry codec reads and writes
     * entries by their names.
     */
    private final Codec<V> codec = new Codec<>() { };

    public ForgeRegistry(ResourceKey<?> key, ResourceLocation defaultKey) {
        this.key = key;
        this.defaultKey = defaultKey;
    }

    @Override
    public ResourceKey<?> getRegistryKey() {
        return key;
    }

    @Override
    public ResourceLocation getRegistryName() {
        return key.m_135782_();
    }

    @Override
    public void register(String name, V value) {
        ResourceLocation rl = name.indexOf(':') >= 0 ? new ResourceLocation(name)
                : new ResourceLocation(ModLoadingContext.get().getActiveNamespace(), name);
        register(rl, value);
    }

    @Override
    public void register(ResourceLocation name, V value) {
        if (value == null) throw new IllegalArgumentException("Can't register null object " + name + " in " + getRegistryName());
        V old = byName.get(name);
        if (old != null && old != value) {
            throw new IllegalArgumentException("Attempted to register " + name + " twice in " + getRegistryName() + ": old " + old + ", new " + value);
        }
        if (byValue.containsKey(value) && !name.equals(byValue.get(value))) {
            throw new IllegalArgumentException("The object " + value + " has been registered twice in " + getRegistryName() + ", as " + byValue.get(value) + " and " + name);
        }
        // Registration is never frozen here, so entries can be added at any time; Forge rejects a
        // registration once the registry is locked.
        byName.put(name, value);
        byValue.put(value, name);
    }

    @Override
    public boolean containsKey(ResourceLocation name) {
        return byName.containsKey(name);
    }

    @Override
    public boolean containsValue(V value) {
        return byValue.containsKey(value);
    }

    @Override
    public V getValue(ResourceLocation name) {
        V v = byName.get(name);
        return v != null || defaultKey == null ? v : byName.get(defaultKey);
    }

    @Override
    public ResourceLocation getKey(V value) {
        ResourceLocation rl = byValue.get(value);
        return rl != null ? rl : defaultKey;
    }

    @Override
    public Collection<V> getValues() {
        return Collections.unmodifiableCollection(byName.values());
    }

    @Override
    public Set<Map.Entry<ResourceKey<V>, V>> getEntries() {
        Set<Map.Entry<ResourceKey<V>, V>> set = new LinkedHashSet<>();
        for (Map.Entry<ResourceLocation, V> e : byName.entrySet()) {
            set.add(new AbstractMap.SimpleImmutableEntry<>(ResourceKey.<V>m_135785_(key, e.getKey()), e.getValue()));
        }
        return set;
    }

    @Override
    public Codec<V> getCodec() {
        return codec;
    }

    @Override
    public Iterator<V> iterator() {
        return getValues().iterator();
    }
}
