// Stand-in for net.minecraftforge.client.event.InputEvent (host library; no real behaviour beyond what the mod calls).
package net.minecraftforge.client.event;

public class InputEvent {
    public static class InteractionKeyMappingTriggered { }
    public static class Key { }
    public static class MouseButton { }
    public static class MouseScrollingEvent { }
}
