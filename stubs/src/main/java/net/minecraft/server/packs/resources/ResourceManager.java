// Stand-in for net.minecraft.server.packs.resources.ResourceManager (host library; no real behaviour beyond what the mod calls).
package net.minecraft.server.packs.resources;

public class ResourceManager {
}
