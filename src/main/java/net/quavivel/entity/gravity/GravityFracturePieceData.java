/*
 * Keeps a read-only copy of a block map together with a center and a separation vector, and
 * reports mass as the number of stored blocks.
 */
package net.quavivel.entity.gravity;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Immutable snapshot of a group of blocks, keyed by position, together with
 * its center and a separation direction.
 */
public final class GravityFracturePieceData {

    private final Map<BlockPos, BlockState> blocks;
    private final Vec3 center;
    private final Vec3 separationDirection;

    public GravityFracturePieceData(Map<BlockPos, BlockState> blocks, Vec3 center,
                                    Vec3 separationDirection) {
        // Copying into a LinkedHashMap keeps the caller's iteration order and detaches the
        // snapshot from later edits to the source map; passing a null map fails here.
        this.blocks = Collections.unmodifiableMap(new LinkedHashMap<>(blocks));
        this.center = center;
        this.separationDirection = separationDirection;
    }

    public Map<BlockPos, BlockState> blocks() {
        return blocks;
    }

    public Vec3 center() {
        return center;
    }

    public Vec3 separationDirection() {
        return separationDirection;
    }

    /**
     * Mass counts positions, so every block weighs one whatever its state.
     */
    public int mass() {
        return blocks.size();
    }
}
