// Stand-in for net.minecraftforge.client.event.RenderPlayerEvent (host library; no real behaviour beyond what the mod calls).
package net.minecraftforge.client.event;

public class RenderPlayerEvent {
    public static class Post { }
    public static class Pre { }
}
