// Stand-in for net.minecraft.world.level.levelgen.structure.StructureStart (Minecraft 1.20.1): a placed structure.
package net.minecraft.world.level.levelgen.structure;

import java.util.List;

public final class StructureStart {
    /** The start returned where no structure is. */
    public static final StructureStart f_73561_ = new StructureStart(null, List.of());

    private final List<StructurePiece> pieces;

    public StructureStart(Structure structure, List<StructurePiece> pieces) { this.pieces = pieces; }

    public boolean m_73603_() { return !pieces.isEmpty(); }
}
