package net.quavivel.entity.gravity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.FallingBlock;
import net.minecraft.world.level.block.state.BlockState;

/** Safety policy for suspended mass blocks: which blocks may be captured,
 * removed or placed over. */
public final class GravityBlockSafety {
    private GravityBlockSafety() {
    }

    /** Bedrock, block entities and unbreakable blocks are protected; air and fluid blocks are not. */
    public static boolean isProtected(Level level, BlockPos pos, BlockState state) {
        // Null and air are never protected.
        if (state == null || state.m_60795_())
            return false;
        // Bedrock and any block entity are checked before the fluid test, so a fluid-holding block
        // entity is still protected.
        if (state.m_60713_(Blocks.f_50752_) || state.m_155947_())
            return true;
        // Blocks holding fluid count as unprotected even if their hardness is negative.
        if (!state.m_60819_().m_76178_())
            return false;
        // A negative hardness marks an unbreakable block.
        return state.m_60800_(level, pos) < 0.0F;
    }

    public static boolean canCaptureMassBlock(Level level, BlockPos pos, BlockState state) {
        return canCaptureMassBlock(level, pos, state, false);
    }

    /**
     * Fluids, bedrock and unbreakable blocks are never captured; block entities
     * only when the caller allows them.
     */
    public static boolean canCaptureMassBlock(Level level, BlockPos pos, BlockState state, boolean allowBlockEntity) {
        // Both the bottom Y row and everything from the top limit up are excluded.
        if (pos.m_123342_() <= level.m_141937_() || pos.m_123342_() >= level.m_151558_())
            return false;
        if (state == null || state.m_60795_() || !state.m_60819_().m_76178_())
            return false;
        if (state.m_60713_(Blocks.f_50752_) || state.m_60800_(level, pos) < 0.0F)
            return false;
        if (!allowBlockEntity && state.m_155947_())
            return false;
        // Blocks without a collision shape are not captured.
        if (state.m_60812_(level, pos).m_83281_())
            return false;
        return true;
    }

    /** Falling blocks are replaced by stone so the mass stays put. */
    public static BlockState stableMassState(BlockState state) {
        // Returns null for air, null and bedrock, so callers must check for null before placing.
        if (state == null || state.m_60795_() || state.m_60713_(Blocks.f_50752_))
            return null;
        if (state.m_60734_() instanceof FallingBlock)
            return Blocks.f_50069_.m_49966_();
        return state;
    }

    public static boolean canRemoveForGravity(Level level, BlockPos pos, BlockState state) {
        if (pos.m_123342_() <= level.m_141937_() || pos.m_123342_() >= level.m_151558_())
            return false;
        if (state == null || state.m_60795_() || state.m_155947_())
            return false;
        if (state.m_60713_(Blocks.f_50752_))
            return false;
        // Fluid-holding blocks may be removed whatever their hardness, though block entities never
        // are.
        if (!state.m_60819_().m_76178_())
            return true;
        return state.m_60800_(level, pos) >= 0.0F;
    }

    /** A construct may be placed into air, fluids or replaceable blocks. */
    public static boolean canPlaceGravityMassAt(Level level, BlockPos pos) {
        if (pos.m_123342_() <= level.m_141937_() || pos.m_123342_() >= level.m_151558_())
            return false;
        BlockState state = level.m_8055_(pos);
        if (state.m_60713_(Blocks.f_50752_) || state.m_155947_())
            return false;
        // Any fluid-holding state qualifies, even one that is not replaceable. Bedrock and block
        // entities are refused first, even if they hold fluid.
        return !state.m_60819_().m_76178_() || state.m_60795_() || state.m_247087_();
    }
}
