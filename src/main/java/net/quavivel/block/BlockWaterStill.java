/*
 * Provides a check for whether an entity is in a WATER_STILL block, and a LiquidBlock over
 * Fluids.f_76193_ whose shape, render, neighbour and placement hooks are replaced. isInsideBlock
 * samples a single block position at the entity's x and z, with its y raised by m_20192_() when
 * testHead is true, and compares that block with ModBlocks.WATER_STILL. The block class gives
 * m_5940_ and m_5939_ different Shapes values and renders as RenderShape.INVISIBLE. Its neighbour
 * and placement overrides neither call super nor change state.
 */
package net.quavivel.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.level.pathfinder.PathComputationType;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.quavivel.init.ModBlocks;

/**
 * Holder class; the private constructor blocks instances.
 */
public class BlockWaterStill {
    public static boolean isInsideBlock(Entity entity) {
        // The one-argument form always samples at head height.
        return isInsideBlock(entity, true);
    }

    public static boolean isInsideBlock(Entity entity, boolean testHead) {
        // An entity whose m_20202_() is a Boat never counts as inside, wherever it is.
        if (entity.m_20202_() instanceof Boat) {
            return false;
        }
        // With testHead true the sample point moves up by m_20192_(), so the block at head height
        // decides; with false, the block at the entity's own y does.
        double y = entity.m_20186_() + (testHead ? entity.m_20192_() : 0.0D);
        BlockPos pos = BlockPos.m_274561_(entity.m_20185_(), y, entity.m_20189_());
        // Compares the block itself with the registered WATER_STILL, so any other fluid or block
        // at that spot gives false.
        return entity.m_9236_().m_8055_(pos).m_60734_() == ModBlocks.WATER_STILL.get();
    }

    public static class BlockCustom extends LiquidBlock {
        public BlockCustom() {
            super(Fluids.f_76193_,
                    BlockBehaviour.Properties.m_284310_()
                            .m_284180_(MapColor.f_283864_)
                            .m_60913_(100.0F, 5.0F)
                            .m_60910_()
                            .m_60955_()
                            .m_278788_()
                            .m_280170_()
                            .m_280574_()
                            .m_222994_()
                            .m_60918_(SoundType.f_279557_)
                            .m_278166_(PushReaction.DESTROY));
        }

        @Override
        public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
            return Shapes.m_83144_();
        }

        @Override
        public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
            return Shapes.m_83040_();
        }

        @Override
        public RenderShape m_7514_(BlockState state) {
            // Nothing is drawn for this block in any state.
            return RenderShape.INVISIBLE;
        }

        @Override
        public boolean m_6104_(BlockState state, BlockState adjacentState, Direction side) {
            // True only against another block of this same type: two adjacent blocks of it give
            // true on their shared side, while a vanilla water neighbour gives false.
            return adjacentState.m_60734_() == this;
        }

        @Override
        public boolean m_7357_(BlockState state, BlockGetter level, BlockPos pos, PathComputationType type) {
            // Returns true for every path computation type.
            return true;
        }

        /**
         * Empty body: neighbour changes trigger nothing, and the LiquidBlock version is not run.
         */
        @Override
        public void m_6861_(BlockState state, Level level, BlockPos pos, Block block, BlockPos fromPos, boolean moving) {
        }

        @Override
        public BlockState m_7417_(BlockState state, Direction direction, BlockState adjacentState, LevelAccessor level, BlockPos pos, BlockPos adjacentPos) {
            // Returns the state unchanged whatever the neighbour is.
            return state;
        }

        /**
         * Placement does nothing further; super is not called.
         */
        @Override
        public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean moving) {
        }
    }

    private BlockWaterStill() {
    }
}
