// Stand-in for net.minecraft.world.level.StructureManager (Minecraft 1.20.1): the structures placed in a level. No
// world generation runs on this host, so none are placed.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

public class StructureManager {
    /**
     * Always the empty start, whatever position or structure is asked for.
     */
    public StructureStart m_220488_(BlockPos pos, ResourceKey<Structure> structure) { return StructureStart.f_73561_; }
}
