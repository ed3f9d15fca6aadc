// Stand-in for net.minecraft.world.level.levelgen.structure.StructureType (Minecraft 1.20.1): a structure kind and
// its codec.
package net.minecraft.world.level.levelgen.structure;

import com.mojang.serialization.Codec;

@FunctionalInterface
public interface StructureType<S extends Structure> {
    Codec<S> m_226882_();
}
