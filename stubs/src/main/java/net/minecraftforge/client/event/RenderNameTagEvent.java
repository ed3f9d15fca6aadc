// Stand-in for net.minecraftforge.client.event.RenderNameTagEvent (host library; no real behaviour beyond what the mod calls).
package net.minecraftforge.client.event;

public class RenderNameTagEvent {
}
