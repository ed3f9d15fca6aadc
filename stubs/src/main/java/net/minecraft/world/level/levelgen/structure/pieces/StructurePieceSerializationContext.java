// Stand-in for net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext (host library; no real behaviour beyond what the mod calls).
package net.minecraft.world.level.levelgen.structure.pieces;

public class StructurePieceSerializationContext {
}
