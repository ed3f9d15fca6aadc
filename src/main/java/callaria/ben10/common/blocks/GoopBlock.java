/*
 * Defines a thin goop layer whose one state property, FACING, picks which side of the block space
 * the layer covers, and which slows anything moving inside it. The constructor makes FACING UP the
 * default state, the shape lookup maps each facing to a fixed slab one unit thick, and the entity
 * hook applies the slowdown.
 */
package callaria.ben10.common.blocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A layer of goop stuck to the face of a block. FACING points away from that block. Anything
 * passing through it is slowed down as in a cobweb.
 */
public class GoopBlock extends Block {
    public static final DirectionProperty FACING = BlockStateProperties.f_61372_;

    /**
     * The boxes use 0-16 units, and each one is one unit thick on the side opposite FACING: UP
     * covers y 0 to 1, the floor, and NORTH covers z 15 to 16, the south side where the supporting
     * block lies.
     */
    private static final VoxelShape UP = Block.m_49796_(0, 0, 0, 16, 1, 16);
    private static final VoxelShape DOWN = Block.m_49796_(0, 15, 0, 16, 16, 16);
    private static final VoxelShape NORTH = Block.m_49796_(0, 0, 15, 16, 16, 16);
    private static final VoxelShape SOUTH = Block.m_49796_(0, 0, 0, 16, 16, 1);
    private static final VoxelShape EAST = Block.m_49796_(0, 0, 0, 1, 16, 16);
    private static final VoxelShape WEST = Block.m_49796_(15, 0, 0, 16, 16, 16);

    public GoopBlock() {
        super(BlockBehaviour.Properties.m_284310_()
                .m_60910_()
                .m_60955_());
        m_49959_(this.f_49792_.m_61090_().m_61124_(FACING, Direction.UP));
    }

    /**
     * FACING must be added here, because the superclass constructor builds f_49792_ from this
     * method and the default state set afterwards in the constructor uses the property.
     */
    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(FACING);
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // The switch covers all six directions, so it needs no default branch.
        return switch (state.m_61143_(FACING)) {
            case UP -> UP;
            case DOWN -> DOWN;
            case NORTH -> NORTH;
            case SOUTH -> SOUTH;
            case EAST -> EAST;
            case WEST -> WEST;
        };
    }

    @Override
    public void m_7892_(BlockState state, Level level, BlockPos pos, Entity entity) {
        // Horizontal motion is cut to a quarter and vertical motion to a twentieth, e.g. a fall of
        // 1 block per tick becomes 0.05.
        entity.m_7601_(state, new Vec3(0.25, 0.05, 0.25));
    }
}
