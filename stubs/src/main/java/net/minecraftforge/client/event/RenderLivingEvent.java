// Stand-in for net.minecraftforge.client.event.RenderLivingEvent (host library; no real behaviour beyond what the mod calls).
package net.minecraftforge.client.event;

public class RenderLivingEvent {
    public static class Post { }
    public static class Pre { }
}
