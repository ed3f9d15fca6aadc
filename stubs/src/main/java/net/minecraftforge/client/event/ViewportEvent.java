// Stand-in for net.minecraftforge.client.event.ViewportEvent (host library; no real behaviour beyond what the mod calls).
package net.minecraftforge.client.event;

public class ViewportEvent {
    public static class ComputeCameraAngles { }
    public static class ComputeFov { }
}
