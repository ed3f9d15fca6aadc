// Stand-in for net.minecraft.server.packs.resources.Resource (host library; no real behaviour beyond what the mod calls).
package net.minecraft.server.packs.resources;

public class Resource {
}
