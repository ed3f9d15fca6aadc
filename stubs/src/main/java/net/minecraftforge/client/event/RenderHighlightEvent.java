// Stand-in for net.minecraftforge.client.event.RenderHighlightEvent (host library; no real behaviour beyond what the mod calls).
package net.minecraftforge.client.event;

public class RenderHighlightEvent {
    public static class Block { }
}
