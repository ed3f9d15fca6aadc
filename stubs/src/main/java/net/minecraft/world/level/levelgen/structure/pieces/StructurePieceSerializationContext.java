// Stand-in for net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext (1.20.1).
package net.minecraft.world.level.levelgen.structure.pieces;

/**
 * Carries none of vanilla's managers or registries.
 */
public record StructurePieceSerializationContext() {
}
