// Stand-in for net.minecraftforge.fml.ModList (Forge 47): ids of the mods the launcher has constructed.
package net.minecraftforge.fml;

import java.util.LinkedHashSet;
import java.util.Set;

public class ModList {
    private static final ModList INSTANCE = new ModList();
    private final Set<String> loaded = new LinkedHashSet<>();

    public static ModList get() {
        return INSTANCE;
    }

    public boolean isLoaded(String modId) {
        return loaded.contains(modId);
    }

    /** Stand-in hook: the launcher records each mod it constructs. */
    public void addLoaded(String modId) {
        loaded.add(modId);
    }
}
