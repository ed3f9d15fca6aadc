// Stand-in for net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType (Minecraft 1.20.1): loads a
// saved structure piece.
package net.minecraft.world.level.levelgen.structure.pieces;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.levelgen.structure.StructurePiece;

@FunctionalInterface
public interface StructurePieceType {
    StructurePiece m_214000_(StructurePieceSerializationContext context, CompoundTag tag);

    @FunctionalInterface
    interface ContextlessType extends StructurePieceType {
        StructurePiece m_214001_(CompoundTag tag);

        @Override default StructurePiece m_214000_(StructurePieceSerializationContext context, CompoundTag tag) { return m_214001_(tag); }
    }
}
