package net.quavivel.procedure;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * Each update ages a light source by one; one that is not refreshed (its owner sets the age back
 * to 1) for {@link #MAX_AGE} updates goes out and is replaced by air.
 */
public class ProcedureLightSourceUpdateTick {
	public static final double MAX_AGE = 5.0D;

	/**
	 * A missing or mistyped world or coordinate, or a client-side level, makes the update do
	 * nothing.
	 */
	public static void executeProcedure(Map<String, Object> dependencies) {
		if (!(dependencies.get("world") instanceof Level world) || world.m_5776_() || !(dependencies.get("x") instanceof Integer x)
				|| !(dependencies.get("y") instanceof Integer y) || !(dependencies.get("z") instanceof Integer z))
			return;
		BlockPos pos = new BlockPos(x, y, z);
		BlockEntity tile = world.m_7702_(pos);
		// A missing block entity counts as past MAX_AGE, so the light goes out at once. A stored
		// age of 4 becomes 5 and is kept; 5 becomes 6 and the block is removed.
		double age = tile == null ? MAX_AGE + 1.0D : tile.getPersistentData().m_128459_(ProcedureLightSourceBlockIsPlacedBy.AGE_KEY) + 1.0D;
		if (age > MAX_AGE) {
			world.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
			return;
		}
		tile.getPersistentData().m_128347_(ProcedureLightSourceBlockIsPlacedBy.AGE_KEY, age);
		// Marked changed so that the new age is saved with the block entity.
		tile.m_6596_();
	}
}
