// Stand-in for net.minecraftforge.client.event.RenderGuiEvent (host library; no real behaviour beyond what the mod calls).
package net.minecraftforge.client.event;

public class RenderGuiEvent {
    public static class Post { }
    public static class Pre { }
}
