/*
 * A mud block that entities sink into. Its collision shape is empty but its outline is full, so
 * entities fall in while players can still target it. Each tick an entity is inside, its fall
 * distance is cleared, it gets strong slowness, and its motion is reversed and damped with a
 * slight downward drift. On the server, an entity whose eyes are inside this block also takes 2
 * damage. Hardness 100 makes it slow to mine, and pistons destroy it.
 */
package net.quavivel.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.level.pathfinder.PathComputationType;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class BlockMud {

    private BlockMud() {
    }

    public static class BlockCustom extends Block {
        public BlockCustom() {
            super(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283762_)
                    .m_60913_(100.0F, 100.0F)
                    .m_60910_()
                    .m_60955_()
                    .m_60918_(SoundType.f_222469_)
                    .m_278166_(PushReaction.DESTROY));
        }

        @Override
        public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
            // A full outline keeps the block selectable and minable, even though nothing collides
            // with it.
            return Shapes.m_83144_();
        }

        @Override
        public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
            // Empty collision lets entities enter the cell, which is what makes the inside-entity
            // callback run.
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
        public void m_7892_(BlockState state, Level level, BlockPos pos, Entity entity) {
            super.m_7892_(state, level, pos, entity);

            // инициализация переменных
            Entity sourceentity = entity;

            // процедура
            {
                // Clearing fall distance on every tick inside means falling into mud cancels any
                // fall damage built up.
                sourceentity.f_19789_ = 0.0F;
                // Slowness amplifier 5 lasts 10 ticks without particles and is renewed each tick,
                // so it wears off half a second after leaving.
                if (sourceentity instanceof LivingEntity living)
                    living.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 10, 5, false, false));
                // Horizontal speed is flipped and cut to a tenth, so x motion 0.3 becomes -0.03,
                // and vertical speed is fixed at -0.01, so entities sink slowly.
                sourceentity.m_20334_((sourceentity.m_20184_().f_82479_ * -0.1D),
                        -0.01D,
                        (sourceentity.m_20184_().f_82481_ * -0.1D));
                if (!level.m_5776_()) {
                    // Floor rather than an int cast, so a negative coordinate such as -0.5 maps to
                    // block -1, not 0.
                    double eyeY = sourceentity.m_20186_() + sourceentity.m_20192_();
                    BlockPos eyePos = new BlockPos(
                            (int) Math.floor(sourceentity.m_20185_()),
                            (int) Math.floor(eyeY),
                            (int) Math.floor(sourceentity.m_20189_()));
                    // Damage applies only when the head is in this same block, so standing
                    // waist-deep does no harm.
                    if (level.m_8055_(eyePos).m_60734_() == this)
                        sourceentity.m_6469_(sourceentity.m_269291_().m_269063_(), 2);
                }
            }
        }
    }
}
