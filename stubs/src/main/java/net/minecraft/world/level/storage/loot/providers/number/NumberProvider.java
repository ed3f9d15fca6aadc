// Stand-in for net.minecraft.world.level.storage.loot.providers.number.NumberProvider (Minecraft 1.20.1).
package net.minecraft.world.level.storage.loot.providers.number;

import net.minecraft.util.RandomSource;

public interface NumberProvider {
    /**
     * The game passes a LootContext.
     */
    float m_142688_(RandomSource random);
}
