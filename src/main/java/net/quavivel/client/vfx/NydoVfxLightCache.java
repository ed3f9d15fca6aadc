/*
 * Caches one light value per block key for the current tick in a fixed 4096-slot open-addressed
 * table with linear probing. Each slot carries the tick generation it was written in, so beginTick
 * invalidates every entry just by bumping the counter.
 */
package net.quavivel.client.vfx;

import java.util.Arrays;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;

final class NydoVfxLightCache {
    private static final int CAPACITY = 4096;
    private static final int MASK = CAPACITY - 1;
    private final long[] keys = new long[CAPACITY];
    private final int[] values = new int[CAPACITY];
    private final int[] generations = new int[CAPACITY];
    /**
     * Starts at 1 while the generations array starts at 0, so every slot reads as empty before the
     * first write.
     */
    private int generation = 1;

    /**
     * Must run before any lookups of a tick. When the counter reaches Integer.MAX_VALUE, all
     * stamps are zeroed and the counter restarts at 1, so no old stamp can match a new generation.
     */
    void beginTick() {
        generation++;
        if (generation == Integer.MAX_VALUE) {
            Arrays.fill(generations, 0);
            generation = 1;
        }
    }

    int light(ClientLevel level, double x, double y, double z) {
        long key = BlockPos.m_121882_(Mth.m_14107_(x), Mth.m_14107_(y), Mth.m_14107_(z));
        // Masking works because CAPACITY is a power of two.
        int index = mix(key) & MASK;
        for (int probe = 0; probe < CAPACITY; probe++) {
            // Entries are never deleted within a tick, so the first slot stamped with an older
            // generation ends the probe chain and can be reused for this key.
            if (generations[index] != generation) {
                int value = LevelRenderer.m_109541_(level, BlockPos.m_122022_(key));
                generations[index] = generation;
                keys[index] = key;
                values[index] = value;
                return value;
            }
            if (keys[index] == key) return values[index];
            index = (index + 1) & MASK;
        }
        // Reached only when all 4096 slots already hold other keys this tick; the light is then
        // read without caching.
        return LevelRenderer.m_109541_(level, BlockPos.m_122022_(key));
    }

    /**
     * Folds the high bits of the key into the low bits that the mask keeps, so nearby keys spread
     * across the table.
     */
    private static int mix(long value) {
        value ^= value >>> 33;
        value *= 0xff51afd7ed558ccdL;
        value ^= value >>> 33;
        return (int)(value ^ (value >>> 32));
    }
}
