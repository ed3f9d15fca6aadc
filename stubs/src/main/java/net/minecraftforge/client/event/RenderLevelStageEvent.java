// Stand-in for net.minecraftforge.client.event.RenderLevelStageEvent (host library; no real behaviour beyond what the mod calls).
package net.minecraftforge.client.event;

public class RenderLevelStageEvent {
    public static class Stage { }
}
