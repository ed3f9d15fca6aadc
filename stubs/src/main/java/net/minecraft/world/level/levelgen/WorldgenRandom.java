// Stand-in for net.minecraft.world.level.levelgen.WorldgenRandom (Minecraft 1.20.1): the random of world generation.
package net.minecraft.world.level.levelgen;

import java.util.Random;

public class WorldgenRandom {
    private final Random random;

    public WorldgenRandom(long seed) { this.random = new Random(seed); }

    public int m_188503_(int bound) { return random.nextInt(bound); }
}
