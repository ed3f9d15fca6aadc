/*
 * Builds a 9 by 6 by 9 stone room as one structure piece. The constructor fixes the bounds and
 * draws the doorway wall from the random source. That choice is saved under "Door" and restored by
 * the reload constructor, so the same room comes back after a reload. Placement walks every cell
 * of the box, skips cells outside the chunk being generated, and asks blockAt what goes in each
 * cell.
 */
package com.solrilor.symbiote.worldgen;

import com.solrilor.symbiote.registry.ModStructures;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;

/**
 * The Ancient Lab bunker: a closed stone room with an obsidian floor, its origin at the lower
 * corner. One wall, picked from the random source at creation, has a doorway.
 */
public class AncientLabPiece extends StructurePiece {
    private static final int WIDTH = 9;
    private static final int HEIGHT = 6;

    /** 0..3: the wall (north, east, south, west) that holds the doorway. */
    private final int doorSide;

    /**
     * Bounds are inclusive, so x..x+8, y..y+5 and z..z+8 give a room of 9 by 6 by 9 blocks.
     */
    public AncientLabPiece(RandomSource random, int x, int y, int z) {
        super(ModStructures.ANCIENT_LAB_PIECE.get(), 0,
                new BoundingBox(x, y, z, x + WIDTH - 1, y + HEIGHT - 1, z + WIDTH - 1));
        // A bound of 4 gives 0..3, one value for each wall.
        this.doorSide = random.m_188503_(4);
    }

    /** Reload constructor. */
    public AncientLabPiece(CompoundTag tag) {
        super(ModStructures.ANCIENT_LAB_PIECE.get(), tag);
        // Reads back what the save method writes; a tag without "Door" gives 0, the north wall.
        this.doorSide = tag.m_128451_("Door");
    }

    @Override
    protected void m_183620_(StructurePieceSerializationContext ctx, CompoundTag tag) {
        tag.m_128405_("Door", doorSide);
    }

    @Override
    public void m_213694_(WorldGenLevel level, StructureManager structureManager,
                          ChunkGenerator chunkGenerator, RandomSource random,
                          BoundingBox chunkBounds, ChunkPos chunkPos, BlockPos referenceOrigin) {
        // Offsets are taken from the box's minimum corner, which is the origin passed to the first
        // constructor.
        int x0 = boundingBox.m_162395_(), y0 = boundingBox.m_162396_(), z0 = boundingBox.m_162398_();
        for (int dx = 0; dx < WIDTH; dx++) {
            for (int dy = 0; dy < HEIGHT; dy++) {
                for (int dz = 0; dz < WIDTH; dz++) {
                    BlockPos pos = new BlockPos(x0 + dx, y0 + dy, z0 + dz);
                    // Each call writes only inside the chunk being generated.
                    if (!chunkBounds.m_71051_(pos)) continue;
                    level.m_7731_(pos, blockAt(dx, dy, dz), 2);
                }
            }
        }
    }

    private BlockState blockAt(int dx, int dy, int dz) {
        // With WIDTH 9, last is 8 and mid is 4, the centre block of each wall.
        int last = WIDTH - 1, mid = WIDTH / 2;
        boolean wall = dx == 0 || dz == 0 || dx == last || dz == last;
        // Floor and ceiling are checked before the wall test, so they cover the corners and the
        // doorway never cuts them.
        if (dy == 0) return Blocks.f_50080_.m_49966_();
        if (dy == HEIGHT - 1) return Blocks.f_50069_.m_49966_();
        if (!wall) return Blocks.f_50016_.m_49966_();
        // dy 0 has already returned, so the gap spans dy 1 and 2. For doorSide 1 the gap is at dx
        // 8, dz 4, at those two heights.
        boolean door = dy <= 2 && switch (doorSide) {
            case 0 -> dz == 0 && dx == mid;
            case 1 -> dx == last && dz == mid;
            case 2 -> dz == last && dx == mid;
            // The default branch covers 3, the west wall.
            default -> dx == 0 && dz == mid;
        };
        return door ? Blocks.f_50016_.m_49966_() : Blocks.f_50069_.m_49966_();
    }
}
