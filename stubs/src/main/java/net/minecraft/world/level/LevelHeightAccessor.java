// Stand-in for net.minecraft.world.level.LevelHeightAccessor (Minecraft 1.20.1): the build height range.
package net.minecraft.world.level;

public interface LevelHeightAccessor {
    int m_141937_();
}
