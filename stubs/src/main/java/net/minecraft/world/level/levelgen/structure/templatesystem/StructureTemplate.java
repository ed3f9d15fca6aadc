// Stand-in for net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate (Minecraft 1.20.1): the
// blocks of a saved structure (.nbt "palette" + "blocks"), placed relative to a position.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.registries.ForgeRegistries;

public class StructureTemplate {
    private record PlacedBlock(BlockPos pos, BlockState state) { }

    private final List<PlacedBlock> blocks = new ArrayList<>();

    /** Reads the template; palette entries name blocks by id (block properties are not read). */
    public void m_248232_(CompoundTag tag) {
        blocks.clear();
        ListTag palette = tag.m_128437_("palette", 10);
        List<BlockState> states = new ArrayList<>();
        for (int i = 0; i < palette.size(); i++) {
            Block b = ForgeRegistries.BLOCKS.getValue(new ResourceLocation(palette.m_128728_(i).m_128461_("Name")));
            states.add(b == null ? null : b.m_49966_());
        }
        ListTag list = tag.m_128437_("blocks", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag e = list.m_128728_(i);
            ListTag pos = e.m_128437_("pos", 3);
            int s = e.m_128451_("state");
            if (pos.size() == 3 && s >= 0 && s < states.size() && states.get(s) != null) {
                blocks.add(new PlacedBlock(new BlockPos(pos.m_128763_(0), pos.m_128763_(1), pos.m_128763_(2)), states.get(s)));
            }
        }
    }

    /** Sets every block of the template at pos + its offset; false when the template has no blocks. */
    public boolean m_230328_(ServerLevelAccessor level, BlockPos pos, BlockPos pivot, StructurePlaceSettings settings, RandomSource random, int flags) {
        if (blocks.isEmpty()) return false;
        // The pivot, settings and random are ignored here, so no rotation, mirror or processors
        // apply, unlike the game's template.
        for (PlacedBlock b : blocks) level.m_7731_(pos.m_121955_(b.pos()), b.state(), flags);
        return true;
    }
}
