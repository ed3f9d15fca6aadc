// Stand-in for net.minecraftforge.event.entity.living.MobSpawnEvent (host library; no real behaviour beyond what the mod calls).
package net.minecraftforge.event.entity.living;

public class MobSpawnEvent {
    public static class FinalizeSpawn { }
}
