// Stand-in for net.minecraftforge.client.event.RenderGuiOverlayEvent (host library; no real behaviour beyond what the mod calls).
package net.minecraftforge.client.event;

public class RenderGuiOverlayEvent {
    public static class Post { }
    public static class Pre { }
}
