// Stand-in for net.minecraft.server.packs.resources.ResourceManagerReloadListener (Minecraft 1.20.1).
package net.minecraft.server.packs.resources;

/**
 * Reload calls m_6213_ at once, skipping the game's staged preparation.
 */
@FunctionalInterface
public interface ResourceManagerReloadListener extends PreparableReloadListener {
    void m_6213_(ResourceManager manager);

    @Override default void reload(ResourceManager manager) { m_6213_(manager); }
}
