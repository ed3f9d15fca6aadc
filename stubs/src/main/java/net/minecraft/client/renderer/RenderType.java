// Stand-in for net.minecraft.client.renderer.RenderType (host library; no real behaviour beyond what the mod calls).
package net.minecraft.client.renderer;

public class RenderType {
    public static class CompositeState { }
}
