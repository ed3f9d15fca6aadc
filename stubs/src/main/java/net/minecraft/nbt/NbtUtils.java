// Stand-in for net.minecraft.nbt.NbtUtils (Minecraft 1.20.1): block states to and from tags (by block registry name).
package net.minecraft.nbt;

import net.minecraft.core.HolderGetter;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.registries.ForgeRegistries;

public final class NbtUtils {
    private NbtUtils() {
    }

    /** writeBlockState */
    public static CompoundTag m_129202_(BlockState state) {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("Name", String.valueOf(ForgeRegistries.BLOCKS.getKey(state.m_60734_())));
        return tag;
    }

    /** readBlockState: air when the name is missing or unknown */
    public static BlockState m_247651_(HolderGetter<Block> blocks, CompoundTag tag) {
        // Unlike vanilla, this ignores blocks and Properties, so only default states result.
        ResourceLocation name = tag.m_128425_("Name", Tag.TAG_STRING) ? ResourceLocation.m_135820_(tag.m_128461_("Name")) : null;
        Block block = name == null || !ForgeRegistries.BLOCKS.containsKey(name) ? null : ForgeRegistries.BLOCKS.getValue(name);
        return (block == null ? Blocks.f_50016_ : block).m_49966_();
    }
}
