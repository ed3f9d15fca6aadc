// Stand-in for net.minecraftforge.event.entity.player.PlayerEvent (host library; no real behaviour beyond what the mod calls).
package net.minecraftforge.event.entity.player;

public class PlayerEvent {
    public static class Clone { }
    public static class PlayerChangedDimensionEvent { }
    public static class PlayerLoggedInEvent { }
    public static class PlayerLoggedOutEvent { }
    public static class PlayerRespawnEvent { }
    public static class StartTracking { }
}
