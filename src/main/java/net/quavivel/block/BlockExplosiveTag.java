/*
 * A thin directional tag that sticks flat to a block face and explodes. Placement stores the
 * clicked face in the facing property, which picks one of six plates hugging the opposite side of
 * the cell. Once in the world it checks itself every 10 ticks on the server. A nearby Enemy or
 * player sets it off, and a missing support block makes it drop and vanish; otherwise it checks
 * again later. Right-clicking it or catching it in another blast also makes it explode with power
 * 4, breaking blocks only when mobGriefing is on.
 */
package net.quavivel.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.DirectionalBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public class BlockExplosiveTag extends DirectionalBlock {

    /**
     * Each plate is 4 pixels wide, 8 tall and 0.16 thick, flush with the face opposite the facing;
     * for NORTH the support lies south, so the plate spans z 15.84 to 16.
     */
    private static final VoxelShape NORTH = Block.m_49796_(6.0, 4.0, 15.84, 10.0, 12.0, 16.0);
    private static final VoxelShape SOUTH = Block.m_49796_(6.0, 4.0, 0.0, 10.0, 12.0, 0.16);
    private static final VoxelShape EAST  = Block.m_49796_(0.0, 4.0, 6.0, 0.16, 12.0, 10.0);
    private static final VoxelShape WEST  = Block.m_49796_(15.84, 4.0, 6.0, 16.0, 12.0, 10.0);
    private static final VoxelShape UP    = Block.m_49796_(6.0, 0.0, 4.0, 10.0, 0.16, 12.0);
    private static final VoxelShape DOWN  = Block.m_49796_(6.0, 15.84, 4.0, 10.0, 16.0, 12.0);

    /**
     * The default state faces NORTH; hardness 0.5 and blast resistance 2.5 are low, so the tag
     * breaks easily.
     */
    public BlockExplosiveTag() {
        super(BlockBehaviour.Properties.m_284310_()
                .m_60913_(0.5F, 2.5F)
                .m_60918_(SoundType.f_56745_)
                .m_60955_());
        m_49959_(((BlockState)(Object)this.f_49792_.m_61090_())
                .m_61124_(f_52588_, Direction.NORTH));
    }

    /**
     * The facing property must be registered here, or the constructor and placement could not set
     * it on a state.
     */
    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(new Property[] { f_52588_ });
    }

    /**
     * Facing is the clicked face, so the support block is always the neighbour opposite the
     * facing, which is the one the tick checks.
     */
    public BlockState m_5573_(BlockPlaceContext context) {
        return m_49966_().m_61124_(f_52588_, context.m_43719_());
    }

    /**
     * The switch covers all six directions, so no default branch is needed and every state gets a
     * plate.
     */
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return switch (state.m_61143_(f_52588_)) {
            case NORTH -> NORTH;
            case SOUTH -> SOUTH;
            case EAST -> EAST;
            case WEST -> WEST;
            case UP -> UP;
            case DOWN -> DOWN;
        };
    }

    @Override
    public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        super.m_6807_(state, level, pos, oldState, movedByPiston);
        // Starts the 10-tick polling loop; the tick reschedules only on its quiet path, so
        // detonating or dropping ends the loop.
        level.m_186460_(pos, this, 10);
    }

    @Override
    public void m_213897_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // Enemies count within a box grown 1 block sideways but only 0.1 vertically, while players
        // are found by a 1.5 block radius from the centre.
        boolean entityNearby = !level.m_6443_(LivingEntity.class,
                new AABB(pos).m_82377_(1.0, 0.1, 1.0), e -> e instanceof Enemy).isEmpty();
        Player player = level.m_45924_(pos.m_123341_() + 0.5,
                pos.m_123342_() + 0.5, pos.m_123343_() + 0.5, 1.5, false);
        if (entityNearby || player != null) {
            detonate(level, pos);
        } else {
            // If the support neighbour is air, the tag drops its items and is removed without
            // exploding.
            BlockPos attachedPos = pos.m_121945_(state.m_61143_(f_52588_).m_122424_());
            if (level.m_46859_(attachedPos)) {
                Block.m_49950_(state, level, pos);
                level.m_7471_(pos, false);
            } else {
                // Nothing triggered and the support still stands, so check again in 10 ticks.
                level.m_186460_(pos, this, 10);
            }
        }
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                     InteractionHand hand, BlockHitResult hitResult) {
        // Only the server explodes; the sided result gives success on the client and consume on
        // the server.
        if (!level.f_46443_) {
            detonate(level, pos);
        }
        return InteractionResult.m_19078_(level.f_46443_);
    }

    @Override
    public void m_7592_(Level level, BlockPos pos, Explosion explosion) {
        // Another explosion that destroys this block sets off its own blast; the block is already
        // gone, so explode is called instead of detonate.
        if (!level.f_46443_) {
            explode(level, pos);
        }
    }

    private static void detonate(Level level, BlockPos pos) {
        // Removing the tag first leaves air here, so its own blast cannot destroy it and call the
        // exploded callback, which would explode a second time.
        level.m_7471_(pos, false);
        explode(level, pos);
    }

    private static void explode(Level level, BlockPos pos) {
        // Power 4 with no fire and no source entity; with mobGriefing off, NONE still hurts
        // entities but breaks no blocks.
        boolean mobGriefing = level.m_46469_().m_46207_(GameRules.f_46132_);
        level.m_255391_(null,
                pos.m_123341_(), pos.m_123342_(), pos.m_123343_(),
                4.0f, false,
                mobGriefing ? Level.ExplosionInteraction.MOB : Level.ExplosionInteraction.NONE);
    }
}
