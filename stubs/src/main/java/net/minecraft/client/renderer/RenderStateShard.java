// Stand-in for net.minecraft.client.renderer.RenderStateShard (host library; no real behaviour beyond what the mod calls).
package net.minecraft.client.renderer;

public class RenderStateShard {
    public static class ShaderStateShard { }
    public static class TextureStateShard { }
}
