// Stand-in for net.minecraftforge.registries.RegistryObject (Forge 47): a registry entry that exists once its
// registry's RegisterEvent has fired.
package net.minecraftforge.registries;

import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.core.Holder;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class RegistryObject<T> implements Supplier<T> {
    private final ResourceLocation name;
    private final ResourceKey<T> key;
    private T value;

    RegistryObject(ResourceKey<?> registryKey, ResourceLocation name) {
        this.name = name;
        this.key = ResourceKey.m_135785_(registryKey, name);
    }

    void bind(T value) {
        this.value = value;
    }

    @Override
    public T get() {
        if (value == null) throw new NullPointerException("Registry Object not present: " + name);
        return value;
    }

    public ResourceLocation getId() {
        return name;
    }

    public ResourceKey<T> getKey() {
        return key;
    }

    /**
     * This stub builds a new Holder.Reference on every call, unlike Forge, which returns the
     * registry's own holder.
     */
    public Optional<Holder<T>> getHolder() {
        return value == null ? Optional.empty() : Optional.of(new Holder.Reference<>(key, value));
    }

    public boolean isPresent() {
        return value != null;
    }
}
