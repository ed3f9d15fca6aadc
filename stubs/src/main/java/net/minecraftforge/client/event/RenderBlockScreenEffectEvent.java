// Stand-in for net.minecraftforge.client.event.RenderBlockScreenEffectEvent (host library; no real behaviour beyond what the mod calls).
package net.minecraftforge.client.event;

public class RenderBlockScreenEffectEvent {
    public static class OverlayType { }
}
