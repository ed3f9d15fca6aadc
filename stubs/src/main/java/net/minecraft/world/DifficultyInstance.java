// Stand-in for net.minecraft.world.DifficultyInstance (Minecraft 1.20.1): the local difficulty at a place and time.
package net.minecraft.world;

public class DifficultyInstance {
    /**
     * Ignores every argument, unlike Minecraft, which derives a local difficulty from them.
     */
    public DifficultyInstance(Difficulty base, long levelTime, long chunkInhabitedTime, float moonBrightness) { }
}
