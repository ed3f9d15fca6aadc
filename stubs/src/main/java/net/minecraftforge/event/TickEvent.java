// Stand-in for net.minecraftforge.event.TickEvent (host library; no real behaviour beyond what the mod calls).
package net.minecraftforge.event;

public class TickEvent {
    public static class ClientTickEvent { }
    public static class LevelTickEvent { }
    public static class Phase { }
    public static class PlayerTickEvent { }
    public static class ServerTickEvent { }
}
