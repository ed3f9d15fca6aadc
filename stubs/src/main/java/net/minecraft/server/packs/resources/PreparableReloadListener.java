// Stand-in for net.minecraft.server.packs.resources.PreparableReloadListener (Minecraft 1.20.1): something reloaded
// from the resources. The host reloads synchronously, so the stand-in has one plain reload step.
package net.minecraft.server.packs.resources;

public interface PreparableReloadListener {
    void reload(ResourceManager manager);
}
