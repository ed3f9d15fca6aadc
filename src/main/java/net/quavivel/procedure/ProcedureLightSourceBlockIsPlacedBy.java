/*
 * Reacts to a block being placed by giving its block entity an age of 1, which the update-tick
 * procedure then counts up.
 */
package net.quavivel.procedure;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * A placed light source starts its life: its block entity's age is set to 1.
 */
public class ProcedureLightSourceBlockIsPlacedBy {
	public static final String AGE_KEY = "lightsourceAge";

	public static void executeProcedure(Map<String, Object> dependencies) {
		// If the world or any coordinate is missing or has the wrong type, the procedure does
		// nothing.
		if (!(dependencies.get("world") instanceof Level world) || !(dependencies.get("x") instanceof Integer x)
				|| !(dependencies.get("y") instanceof Integer y) || !(dependencies.get("z") instanceof Integer z))
			return;
		BlockEntity tile = world.m_7702_(new BlockPos(x, y, z));
		if (tile != null) {
			// The age is stored as a double so it matches what the update tick reads back and
			// increments.
			tile.getPersistentData().m_128347_(AGE_KEY, 1.0D);
			tile.m_6596_();
		}
	}
}
