/*
 * An invisible light block with no collision and light level 15, whose behaviour is delegated to
 * two procedures. When an entity places it, the placement procedure runs once. From the moment it
 * enters the world it ticks every 2 game ticks on the server and passes its coordinates and level
 * in a string-keyed map to the update procedure. It reschedules only while it is still in place.
 * Its block entity carries the persistent-data tag through save and load under the ForgeData key.
 */
package net.quavivel.block;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.level.pathfinder.PathComputationType;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.quavivel.init.ModBlockEntities;
import net.quavivel.procedure.ProcedureLightSourceBlockIsPlacedBy;
import net.quavivel.procedure.ProcedureLightSourceUpdateTick;

public class BlockLightSource {
    private BlockLightSource() {}

    /**
     * Delay in game ticks between runs of the update procedure; at 20 ticks per second, 2 gives
     * ten runs a second.
     */
    private static final int TICK_RATE = 2;

    public static class BlockCustom extends Block implements EntityBlock {
        public BlockCustom() {
            // Light 15 for every state, unbreakable at hardness -1, no collision, no occlusion,
            // and piston pushes are ignored.
            super(BlockBehaviour.Properties.m_284310_()
                    .m_60953_(s -> 15)
                    .m_60913_(-1.0F, 10.0F)
                    .m_60910_()
                    .m_60955_()
                    .m_222994_()
                    .m_60918_(SoundType.f_56744_)
                    .m_278166_(PushReaction.IGNORE));
        }

        @Override
        public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
            // An empty shape leaves nothing to outline or click, so players cannot target it.
            return Shapes.m_83040_();
        }

        @Override
        public RenderShape m_7514_(BlockState state) {
            // INVISIBLE draws no model, but the block still gives off its light level.
            return RenderShape.INVISIBLE;
        }

        @Override
        public boolean m_7357_(BlockState state, BlockGetter level, BlockPos pos, PathComputationType type) {
            // Pathfinding treats the cell as open, since nothing here blocks movement.
            return true;
        }

        @Override
        public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean isMoving) {
            super.m_6807_(state, level, pos, oldState, isMoving);
            // Added blocks start the loop this way even when no entity placed them, for example
            // when set by other code.
            level.m_186460_(pos, this, TICK_RATE);
        }

        @Override
        public void m_6402_(Level level, BlockPos pos, BlockState state,
                            @Nullable LivingEntity placer, ItemStack stack) {
            super.m_6402_(level, pos, state, placer, stack);
            // Coordinates go in as boxed ints under x, y and z, and the level under world.
            Map<String, Object> deps = new HashMap<>();
            deps.put("x", pos.m_123341_());
            deps.put("y", pos.m_123342_());
            deps.put("z", pos.m_123343_());
            deps.put("world", level);
            ProcedureLightSourceBlockIsPlacedBy.executeProcedure(deps);
        }

        @Override
        public void m_213897_(BlockState blockstate, ServerLevel level,
                               BlockPos pos, RandomSource random) {
            // A fresh map is built on every tick; nothing is shared between runs.
            Map<String, Object> deps = new HashMap<>();
            deps.put("x", pos.m_123341_());
            deps.put("y", pos.m_123342_());
            deps.put("z", pos.m_123343_());
            deps.put("world", level);
            ProcedureLightSourceUpdateTick.executeProcedure(deps);
            // Reschedule only if this block is still here; if the procedure removed or replaced
            // it, the loop stops instead of ticking some other block.
            if (level.m_8055_(pos).m_60734_() == this) {
                level.m_186460_(pos, this, TICK_RATE);
            }
        }

        @Override
        @Nullable
        public BlockEntity m_142194_(BlockPos pos, BlockState state) {
            // Every placed light gets its own block entity holding its persistent data.
            return new LightSourceBlockEntity(pos, state);
        }
    }

    public static class LightSourceBlockEntity extends BlockEntity {
        public LightSourceBlockEntity(BlockPos pos, BlockState state) {
            // The registry holder is read in the constructor, so the block entity type must be
            // registered before any light block entity is created.
            super((BlockEntityType)ModBlockEntities.LIGHT_SOURCE.get(), pos, state);
        }

        @Override
        protected void m_183515_(CompoundTag tag) {
            super.m_183515_(tag);
            // Persistent data is written as a nested compound under ForgeData, the same key the
            // load method reads.
            tag.m_128365_("ForgeData", this.getPersistentData());
        }

        @Override
        public void m_142466_(CompoundTag tag) {
            super.m_142466_(tag);
            // Saves without the key leave persistent data untouched; when the key is present, its
            // entries are merged into the existing tag rather than replacing it.
            if (tag.m_128441_("ForgeData")) {
                this.getPersistentData().m_128391_(tag.m_128469_("ForgeData"));
            }
        }
    }
}
