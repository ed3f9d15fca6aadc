/*
 * Defines a facing-aware portal block that sends entities to a paired position, and its block
 * entity, which holds the pair, a cooldown and a set of entities to leave alone. Placing the block
 * starts a repeating m_186460_ cycle. Each m_213897_ run calls update(), which lowers the
 * cooldown, and calls m_7471_ on the position once the cooldown reaches zero. Entities reach
 * teleportEntity in two ways: server-side contact through m_7892_, and the ticker's
 * scanForEntities, which teleports at most one entity per call. A teleport sets the sending
 * portal's cooldown to TICK_RATE * 2 and adds the entity to the receiving portal's
 * blockedUntilExit set. That portal's scan clears the entry once the entity leaves its box.
 */
package net.quavivel.block;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.level.pathfinder.PathComputationType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.quavivel.init.ModBlockEntities;

/**
 * Only a holder for the two nested types and TICK_RATE; the private constructor keeps it from
 * being instantiated.
 */
public class BlockPortalBlock {
    /**
     * Serves several roles: the m_186460_ delay, the starting cooldown, and the highest cooldown
     * at which teleports are allowed. Doubled, it is the post-teleport cooldown and the floor for
     * a player's f_19802_.
     */
    private static final int TICK_RATE = 10;

    public static class BlockCustom extends Block implements EntityBlock {
        public static final DirectionProperty FACING = HorizontalDirectionalBlock.f_54117_;

        /**
         * Each shape is a full 16 by 16 face 4.8 units deep against one side; the far-side boxes
         * start at 11.2 because 16 - 4.8 = 11.2.
         */
        private static final VoxelShape NORTH_AABB = Block.m_49796_(0.0D, 0.0D, 0.0D, 16.0D, 16.0D, 4.8D);
        private static final VoxelShape SOUTH_AABB = Block.m_49796_(0.0D, 0.0D, 11.2D, 16.0D, 16.0D, 16.0D);
        private static final VoxelShape WEST_AABB = Block.m_49796_(0.0D, 0.0D, 0.0D, 4.8D, 16.0D, 16.0D);
        private static final VoxelShape EAST_AABB = Block.m_49796_(11.2D, 0.0D, 0.0D, 16.0D, 16.0D, 16.0D);

        public BlockCustom() {
            super(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283808_)
                    .m_60918_(SoundType.f_56744_)
                    .m_60913_(-1.0F, 3600000.0F)
                    .m_60910_()
                    .m_60955_()
                    .m_60953_(state -> 11)
                    .m_222994_()
                    .m_278166_(PushReaction.BLOCK));
            // The initial state sets FACING to NORTH, which works only because m_7926_ adds FACING
            // to the state definition.
            this.m_49959_(this.f_49792_.m_61090_().m_61124_(FACING, Direction.NORTH));
        }

        @Override
        protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
            builder.m_61104_(FACING);
        }

        @Override
        public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
            // Picks the thin slab for the stored facing; NORTH and any value not listed fall
            // through to NORTH_AABB.
            return switch (state.<Direction>m_61143_(FACING)) {
                case SOUTH -> SOUTH_AABB;
                case EAST -> EAST_AABB;
                case WEST -> WEST_AABB;
                default -> NORTH_AABB;
            };
        }

        @Override
        public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
            // Unlike m_5940_, this ignores facing and gives every state the same Shapes.m_83040_()
            // value.
            return Shapes.m_83040_();
        }

        @Override
        public RenderShape m_7514_(BlockState state) {
            return RenderShape.MODEL;
        }

        @Override
        public boolean m_7357_(BlockState state, BlockGetter level, BlockPos pos, PathComputationType type) {
            return true;
        }

        @Override
        public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean moving) {
            super.m_6807_(state, level, pos, oldState, moving);
            // m_213897_ only reschedules itself, so this is the call that begins the cycle for a
            // placed block.
            level.m_186460_(pos, this, TICK_RATE);
        }

        @Override
        public void m_213897_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
            BlockEntity blockEntity = level.m_7702_(pos);
            if (blockEntity instanceof TileEntityCustom portal) {
                // One update() per run, so cooldown drops by one each TICK_RATE interval: a fresh
                // portal at 10 hits 0 after ten runs, one just used at 20 after twenty.
                portal.update();
                // The portal removes itself once its cooldown has run out
                if (portal.cooldown == 0) {
                level.m_7471_(pos, false);
                    return;
                }
            }
            // Reschedules only while this block still stands at pos, so a replaced block ends the
            // cycle.
            if (level.m_8055_(pos).m_60734_() == this) {
                level.m_186460_(pos, this, TICK_RATE);
            }
        }

        @Override
        public void m_7892_(BlockState state, Level level, BlockPos pos, Entity entity) {
            // Acts only when m_5776_() is false; teleportEntity still applies all its own guards.
            if (!level.m_5776_()) {
                BlockEntity blockEntity = level.m_7702_(pos);
                if (blockEntity instanceof TileEntityCustom portal) {
                    portal.teleportEntity(entity);
                }
            }
        }

        @Nullable
        @Override
        public BlockEntity m_142194_(BlockPos pos, BlockState state) {
            return new TileEntityCustom(pos, state);
        }

        @Nullable
        @Override
        public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
            // Block entities of any other type get no ticker.
            if (type != ModBlockEntities.PORTAL_BLOCK.get()) {
                return null;
            }
            // Each ticker call on the server runs a scan, so scanning and contact both feed
            // teleportEntity.
            return (tickerLevel, pos, tickerState, blockEntity) -> {
                if (!tickerLevel.m_5776_() && blockEntity instanceof TileEntityCustom portal) {
                    portal.scanForEntities(tickerState);
                }
            };
        }
    }

    public static class TileEntityCustom extends BlockEntity {
        /**
         * Null until setPair or a loaded tag provides it; while null, scanning and teleporting do
         * nothing.
         */
        private BlockPos pairPos;
        private int ticksExisted;
        /**
         * Starts at TICK_RATE so a new portal can teleport at once, since the gate is cooldown >
         * TICK_RATE rather than > 0.
         */
        private int cooldown = TICK_RATE;
        // Entities that arrived here and must leave the portal before it can send them back
        private final Set<UUID> blockedUntilExit = new HashSet<>();

        public TileEntityCustom(BlockPos pos, BlockState state) {
            super(ModBlockEntities.PORTAL_BLOCK.get(), pos, state);
        }

        public void setPair(BlockPos pos) {
            // pos is not checked here; teleportEntity looks up the block entity at pairPos on
            // every call.
            this.pairPos = pos;
            this.m_6596_();
        }

        public void update() {
            this.ticksExisted++;
            // Stops at 0, the value m_213897_ acts on.
            if (this.cooldown > 0) this.cooldown--;
            this.m_6596_();
        }

        public void scanForEntities(BlockState state) {
            // Runs only on the server, and only once the block entity has a level.
            if (this.f_58857_ == null || this.f_58857_.m_5776_()) {
                return;
            }

            AABB portalBox = this.getPortalBox(state);
            // Only entities passing m_6084_() count as inside.
            List<Entity> entities = this.f_58857_.m_6249_(null, portalBox, entity -> entity.m_6084_());
            Set<UUID> insideNow = new HashSet<>();

            for (Entity entity : entities) {
                insideNow.add(entity.m_20148_());
            }

            // Pruning comes before the pair and cooldown checks, so an entity that steps out
            // during cooldown is still released.
            this.blockedUntilExit.removeIf(uuid -> !insideNow.contains(uuid));
            if (this.pairPos == null || this.cooldown > TICK_RATE) {
                return;
            }

            // The first unblocked entity in list order is teleported and the method returns, so a
            // crowd crosses one per call.
            for (Entity entity : entities) {
                if (!this.blockedUntilExit.contains(entity.m_20148_())) {
                    this.teleportEntity(entity);
                    return;
                }
            }
        }

        private AABB getPortalBox(BlockState state) {
            // Builds the scan box from the shape m_60808_ gives for this state, placed using this
            // block's position, with 0.08D applied last.
            return state.m_60808_(this.f_58857_, this.f_58858_)
                    .m_83215_()
                    .m_82338_(this.f_58858_)
                    .m_82400_(0.08D);
        }

        public void blockUntilExit(Entity entity) {
            // Null is ignored, and adding an entity already present changes nothing.
            if (entity != null) {
                this.blockedUntilExit.add(entity.m_20148_());
            }
        }

        public void teleportEntity(Entity entity) {
            // Any failing guard makes the call a no-op; for example, a source at cooldown 15
            // refuses while one at 10 accepts.
            if (entity == null
                    || this.f_58857_ == null
                    || this.pairPos == null
                    || this.cooldown > TICK_RATE
                    || this.blockedUntilExit.contains(entity.m_20148_())) {
                return;
            }
            // The lookup is repeated on every call, so if pairPos no longer holds this block
            // entity type, teleports stop while pairPos stays set.
            BlockEntity targetEntity = this.f_58857_.m_7702_(this.pairPos);
            if (!(targetEntity instanceof TileEntityCustom targetPortal)) {
                return;
            }
            BlockState pairState = this.f_58857_.m_8055_(this.pairPos);
            // Falls back to NORTH when the block at pairPos has no FACING property.
            Direction facing = pairState.m_61138_(BlockCustom.FACING)
                    ? pairState.m_61143_(BlockCustom.FACING)
                    : Direction.NORTH;
            // Set before the move: from 20, the portal needs ten update() runs to reach 10 and
            // allow teleports again.
            this.cooldown = TICK_RATE * 2;
            // Marks the entity on the receiving side so that portal's own scan or contact check
            // does not send it straight back.
            targetPortal.blockUntilExit(entity);
            // Land on the lower block when the pair portal is the upper half of a stack
            double yOffset = this.f_58857_.m_8055_(this.pairPos.m_7495_()).m_60734_() instanceof BlockCustom
                    ? -1.0D
                    : 0.0D;
            // Lands half a block into the pair's cell plus one step along its facing. With a pair
            // at (10, 64, 20) whose facing yields 1 and 0 from these two calls, the target is
            // (11.5, 64, 20.5), or y 63 with a portal below.
            double targetX = this.pairPos.m_123341_() + 0.5D + facing.m_122429_();
            double targetY = this.pairPos.m_123342_() + yOffset;
            double targetZ = this.pairPos.m_123343_() + 0.5D + facing.m_122431_();
            entity.m_146922_(facing.m_122435_());
            if (entity instanceof ServerPlayer player) {
                // Raises f_19802_ to at least 20 without lowering a larger value.
                player.f_19802_ = Math.max(player.f_19802_, TICK_RATE * 2);
                // Players move through their f_8906_ connection, keeping their own m_146909_()
                // value; other entities go through m_6021_.
                player.f_8906_.m_9774_(targetX, targetY, targetZ, facing.m_122435_(), player.m_146909_());
            } else {
                entity.m_6021_(targetX, targetY, targetZ);
            }
            // Keeps only the f_82480_ part of the current m_20184_() vector and zeros the other
            // two.
            entity.m_20334_(0.0D, entity.m_20184_().f_82480_, 0.0D);
            entity.f_19864_ = true;
        }

        @Override
        protected void m_183515_(CompoundTag tag) {
            super.m_183515_(tag);
            // The pair is written as three separate ints and only when set; m_142466_ restores it
            // only when all three keys exist.
            if (this.pairPos != null) {
                tag.m_128405_("pairX", this.pairPos.m_123341_());
                tag.m_128405_("pairY", this.pairPos.m_123342_());
                tag.m_128405_("pairZ", this.pairPos.m_123343_());
            }
            tag.m_128405_("ticksExisted", this.ticksExisted);
            tag.m_128405_("cooldown", this.cooldown);
        }

        @Override
        public void m_142466_(CompoundTag tag) {
            super.m_142466_(tag);
            if (tag.m_128441_("pairX") && tag.m_128441_("pairY") && tag.m_128441_("pairZ")) {
                this.pairPos = new BlockPos(
                        tag.m_128451_("pairX"),
                        tag.m_128451_("pairY"),
                        tag.m_128451_("pairZ")
                );
            }
            this.ticksExisted = tag.m_128451_("ticksExisted");
            // A tag without cooldown falls back to TICK_RATE, the same value a new portal starts
            // with.
            this.cooldown = tag.m_128441_("cooldown") ? tag.m_128451_("cooldown") : TICK_RATE;
        }
    }

    private BlockPortalBlock() {
    }
}
