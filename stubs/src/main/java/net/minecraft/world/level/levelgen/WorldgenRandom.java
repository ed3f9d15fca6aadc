// Stand-in for net.minecraft.world.level.levelgen.WorldgenRandom (Minecraft 1.20.1): the random of world generation.
package net.minecraft.world.level.levelgen;

import java.util.Random;
import net.minecraft.util.RandomSource;

public class WorldgenRandom implements RandomSource {
    private final Random random;

    /**
     * Seeds a java.util.Random directly, where vanilla's constructor wraps a given RandomSource.
     */
    public WorldgenRandom(long seed) { this.random = new Random(seed); }

    @Override public int m_188503_(int bound) { return random.nextInt(bound); }
    @Override public long m_188505_() { return random.nextLong(); }
    @Override public boolean m_188499_() { return random.nextBoolean(); }
    @Override public float m_188501_() { return random.nextFloat(); }
    @Override public double m_188500_() { return random.nextDouble(); }
    @Override public double m_188583_() { return random.nextGaussian(); }
}
