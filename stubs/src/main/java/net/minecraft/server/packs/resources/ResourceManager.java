// Stand-in for net.minecraft.server.packs.resources.ResourceManager (Minecraft 1.20.1): finds resources by id
// (assets/ or data/ of the packs).
package net.minecraft.server.packs.resources;

import java.io.FileNotFoundException;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;
import net.minecraft.resources.ResourceLocation;

public interface ResourceManager {
    Optional<Resource> m_213713_(ResourceLocation id);
    /** Resources whose path starts with the folder and whose id passes the filter. */
    Map<ResourceLocation, Resource> m_214159_(String folder, Predicate<ResourceLocation> filter);

    default java.io.BufferedReader m_215597_(ResourceLocation id) throws java.io.IOException {
        return new java.io.BufferedReader(new java.io.InputStreamReader(m_215593_(id).m_215507_(), java.nio.charset.StandardCharsets.UTF_8));
    }
    default Resource m_215593_(ResourceLocation id) throws FileNotFoundException {
        return m_213713_(id).orElseThrow(() -> new FileNotFoundException(id.toString()));
    }
}
