// Stand-in for net.minecraftforge.event.level.LevelEvent (host library; no real behaviour beyond what the mod calls).
package net.minecraftforge.event.level;

public class LevelEvent {
    public static class Unload { }
}
