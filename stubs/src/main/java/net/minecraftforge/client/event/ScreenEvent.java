// Stand-in for net.minecraftforge.client.event.ScreenEvent (host library; no real behaviour beyond what the mod calls).
package net.minecraftforge.client.event;

public class ScreenEvent {
    public static class Init { }
    public static class Opening { }
    public static class Render { }
}
