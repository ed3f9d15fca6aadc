// Stand-in for net.minecraft.world.level.storage.DimensionDataStorage (Minecraft 1.20.1): a level's named saved data,
// kept in memory (nothing is written to disk on this host).
package net.minecraft.world.level.storage;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new HashMap<>();

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T m_164861_(Function<CompoundTag, T> load, Supplier<T> create, String name) {
        // The load function is ignored here; the game first tries it on saved files.
        return (T) cache.computeIfAbsent(name, k -> create.get());
    }
}
