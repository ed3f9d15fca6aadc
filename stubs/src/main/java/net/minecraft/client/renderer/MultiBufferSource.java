// Stand-in for net.minecraft.client.renderer.MultiBufferSource (host library; no real behaviour beyond what the mod calls).
package net.minecraft.client.renderer;

public class MultiBufferSource {
    public static class BufferSource { }
}
