// Stand-in for net.minecraft.world.level.LevelReader (Minecraft 1.20.1): read access to a level.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;

public interface LevelReader extends BlockGetter {
    boolean m_5776_();
    boolean m_46859_(BlockPos pos);
    int m_6924_(net.minecraft.world.level.levelgen.Heightmap.Types type, int x, int z);
    net.minecraft.world.level.material.FluidState m_6425_(BlockPos pos);
    int m_5736_();
    boolean m_45527_(BlockPos pos);
    boolean m_45772_(AABB box);
    boolean m_45756_(Entity entity, AABB box);
}
