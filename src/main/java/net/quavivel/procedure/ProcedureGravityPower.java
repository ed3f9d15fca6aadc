package net.quavivel.procedure;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.quavivel.entity.EntityEarthBlocks;
import net.quavivel.entity.gravity.GravityBlockSafety;

/**
 * Deva path gravity: tears a cube of terrain loose as one floating earth-blocks entity.
 */
public class ProcedureGravityPower {
	/**
	 * Takes the removable blocks of a {@code size}-wide cube at {@code pos} (offsets -size/2 ..
	 * size/2, fewer on the high side for an even size) into a new earth-blocks entity added to the
	 * level; null when terrain may not be changed or nothing could be taken.
	 */
	@Nullable
	public static EntityEarthBlocks.Base dislodgeBlocks(Level level, BlockPos pos, int size) {
		if (level == null || level.m_5776_() || size <= 0 || !ProcedureUtils.canJutsuModifyTerrain(level))
			return null;
		// Example: size 3 gives offsets -1 to 1, and size 4 gives -2 to 1.
		int half = size / 2;
		int max = half + size % 2;
		List<BlockPos> blocks = new ArrayList<>();
		for (int y = -half; y < max; y++)
			for (int z = -half; z < max; z++)
				for (int x = -half; x < max; x++) {
					BlockPos p = pos.m_7918_(x, y, z);
					BlockState state = level.m_8055_(p);
					if (!state.m_60795_() && GravityBlockSafety.canRemoveForGravity(level, p, state))
						blocks.add(p.m_7949_());
				}
		if (blocks.isEmpty())
			return null;
		EntityEarthBlocks.Base entity = new EntityEarthBlocks.Base(level, blocks);
		// If the entity took none of the blocks, or could not be added, it is discarded and null
		// is returned.
		if (entity.getBlocksMap().isEmpty() || !level.m_7967_(entity)) {
			entity.m_146870_();
			return null;
		}
		return entity;
	}
}
