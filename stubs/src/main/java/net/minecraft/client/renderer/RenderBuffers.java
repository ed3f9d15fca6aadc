// Stand-in for net.minecraft.client.renderer.RenderBuffers (host library; no real behaviour beyond what the mod calls).
package net.minecraft.client.renderer;

public class RenderBuffers {
}
