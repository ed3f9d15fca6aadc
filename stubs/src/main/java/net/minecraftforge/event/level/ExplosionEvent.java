// Stand-in for net.minecraftforge.event.level.ExplosionEvent (host library; no real behaviour beyond what the mod calls).
package net.minecraftforge.event.level;

public class ExplosionEvent {
    public static class Detonate { }
    public static class Start { }
}
