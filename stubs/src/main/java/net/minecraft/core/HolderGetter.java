// Stand-in for net.minecraft.core.HolderGetter (Minecraft 1.20.1): looks registry entries up by key.
package net.minecraft.core;

import java.util.Optional;
import net.minecraft.resources.ResourceKey;

@FunctionalInterface
public interface HolderGetter<T> {
    Optional<Holder.Reference<T>> m_254902_(ResourceKey<T> key);
}
