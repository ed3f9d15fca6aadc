// Stand-in for net.minecraft.world.level.storage.loot.providers.number.ConstantValue (Minecraft 1.20.1).
package net.minecraft.world.level.storage.loot.providers.number;

import net.minecraft.util.RandomSource;

public record ConstantValue(float value) implements NumberProvider {
    public static ConstantValue m_165692_(float value) { return new ConstantValue(value); }

    /**
     * The game passes a LootContext here, not a RandomSource.
     */
    @Override public float m_142688_(RandomSource random) { return value; }
}
