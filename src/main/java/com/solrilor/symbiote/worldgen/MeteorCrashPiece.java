package com.solrilor.symbiote.worldgen;

import com.solrilor.symbiote.registry.ModStructures;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;

/**
 * The structure piece for a meteor crash site.
 *
 * <p>Each instance covers a fixed cube around a single crater centre; the
 * bounding box radius is 8 blocks. When a chunk intersecting the box
 * generates, the crater is built against the existing terrain, limited to
 * the given chunk bounds.</p>
 */
public class MeteorCrashPiece extends StructurePiece {

    /** Horizontal radius of the bounding box. */
    private static final int RADIUS_XZ = 8;

    /** Vertical radius of the bounding box. */
    private static final int RADIUS_Y = 8;

    private final BlockPos center;

    public MeteorCrashPiece(BlockPos center) {
        // Both radii are inclusive on each side, so the box spans 17 blocks on every axis, e.g. a
        // centre X of 100 covers 92 to 108.
        super(ModStructures.METEOR_CRASH_PIECE.get(), 0,
                new BoundingBox(
                        center.m_123341_() - RADIUS_XZ, center.m_123342_() - RADIUS_Y, center.m_123343_() - RADIUS_XZ,
                        center.m_123341_() + RADIUS_XZ, center.m_123342_() + RADIUS_Y, center.m_123343_() + RADIUS_XZ));
        this.center = center;
    }

    /** Reload constructor, used when a saved piece is read back from NBT. */
    public MeteorCrashPiece(CompoundTag tag) {
        super(ModStructures.METEOR_CRASH_PIECE.get(), tag);
        // The keys must match those written in the save method, or a reloaded piece gets a
        // different crater centre.
        this.center = new BlockPos(tag.m_128451_("CX"), tag.m_128451_("CY"), tag.m_128451_("CZ"));
    }

    @Override
    protected void m_183620_(StructurePieceSerializationContext ctx, CompoundTag tag) {
        // Only the centre is stored here, because the crater is rebuilt from it each time rather
        // than from the bounding box.
        tag.m_128405_("CX", center.m_123341_());
        tag.m_128405_("CY", center.m_123342_());
        tag.m_128405_("CZ", center.m_123343_());
    }

    /**
     * This runs once for each chunk the box intersects, so one crater is built in several calls,
     * each limited to that chunk's bounds.
     */
    @Override
    public void m_213694_(WorldGenLevel level, StructureManager structureManager,
                            ChunkGenerator chunkGenerator, RandomSource random,
                            BoundingBox chunkBounds, ChunkPos chunkPos, BlockPos referenceOrigin) {
        // The crater's bounding box may straddle chunk borders; the chunk
        // bounds are passed on so the generator can limit its writes.
        MeteorCrashGenerator.buildCrater(level, center, Heightmap.Types.WORLD_SURFACE_WG, chunkBounds);
    }
}
