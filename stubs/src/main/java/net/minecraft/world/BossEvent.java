// Stand-in for net.minecraft.world.BossEvent (host library; no real behaviour beyond what the mod calls).
package net.minecraft.world;

public class BossEvent {
    public static class BossBarColor { }
    public static class BossBarOverlay { }
}
