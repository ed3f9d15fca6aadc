// Stand-in for net.minecraft.world.entity.player.Player (host library; no real behaviour beyond what the mod calls).
package net.minecraft.world.entity.player;

public class Player {
    public static class BedSleepingProblem { }
}
