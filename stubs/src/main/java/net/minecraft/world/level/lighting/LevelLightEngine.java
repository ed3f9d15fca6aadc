// Stand-in for net.minecraft.world.level.lighting.LevelLightEngine (Minecraft 1.20.1): light is worked out from the
// blocks when asked (Level.getBrightness), so a block check has nothing to update.
package net.minecraft.world.level.lighting;

import net.minecraft.core.BlockPos;

public class LevelLightEngine {
    public void m_7174_(BlockPos pos) { }
}
