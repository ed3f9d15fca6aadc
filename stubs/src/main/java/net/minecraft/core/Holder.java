// Stand-in for net.minecraft.core.Holder (Minecraft 1.20.1): a registry entry's value, with its key when registered.
package net.minecraft.core;

import java.util.Optional;
import net.minecraft.resources.ResourceKey;

public interface Holder<T> {
    T m_203334_();
    Optional<ResourceKey<T>> m_203543_();

    default boolean m_203565_(ResourceKey<T> key) { return m_203543_().map(key::equals).orElse(false); }


    /** An entry of a registry (or a bare value when the key is null). */
    final class Reference<T> implements Holder<T> {
        private final ResourceKey<T> key;
        private final T value;

        public Reference(ResourceKey<T> key, T value) { this.key = key; this.value = value; }

        @Override public T m_203334_() { return value; }
        @Override public Optional<ResourceKey<T>> m_203543_() { return Optional.ofNullable(key); }
        /**
         * Null here when keyless; the game's Reference throws instead.
         */
        public ResourceKey<T> m_205785_() { return key; }
        @Override public String toString() { return "Reference{" + key + "=" + value + "}"; }
    }
}
