package net.quavivel.procedure;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.quavivel.init.ModBlocks;
import net.quavivel.init.ModEffects;

/**
 * Puts out Amaterasu around a point: the black flame blocks within {@link #RADIUS} blocks turn to
 * air, and living entities there lose the flame effect and stop burning.
 */
public class ProcedureAmaterasuExtinguishEntities {
	public static final int RADIUS = 15;

	public static void execute(ServerLevel level, BlockPos center) {
		if (level == null || center == null)
			return;
		// This scans a 31-wide cube, 29,791 positions. The positions may be one reused mutable
		// object, so m_7949_ takes a fixed copy before use.
		for (BlockPos pos : BlockPos.m_121940_(center.m_7918_(-RADIUS, -RADIUS, -RADIUS), center.m_7918_(RADIUS, RADIUS, RADIUS))) {
			if (level.m_8055_(pos).m_60734_() == ModBlocks.AMATERASU_BLOCK.get())
				level.m_7731_(pos.m_7949_(), Blocks.f_50016_.m_49966_(), 3);
		}
		// The entity box is the centre block expanded by 15 on every side, also 31 wide.
		for (LivingEntity living : level.m_6443_(LivingEntity.class, new AABB(center).m_82400_(RADIUS), LivingEntity::m_6084_)) {
			living.m_21195_(ModEffects.AMATERASU_FLAME.get());
			// Ordinary fire is cleared as well as the effect.
			living.m_20095_();
		}
	}
}
