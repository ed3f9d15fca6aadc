// Stand-in for net.minecraftforge.event.level.BlockEvent (host library; no real behaviour beyond what the mod calls).
package net.minecraftforge.event.level;

public class BlockEvent {
    public static class BreakEvent { }
    public static class EntityMultiPlaceEvent { }
    public static class EntityPlaceEvent { }
}
