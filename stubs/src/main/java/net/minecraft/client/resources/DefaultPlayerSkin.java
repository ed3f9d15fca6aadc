// Stand-in for net.minecraft.client.resources.DefaultPlayerSkin (host library; no real behaviour beyond what the mod calls).
package net.minecraft.client.resources;

public class DefaultPlayerSkin {
}
