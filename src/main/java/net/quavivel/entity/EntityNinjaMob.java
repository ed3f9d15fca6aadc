package net.quavivel.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

public class EntityNinjaMob {
	public abstract static class Base extends PathfinderMob {
		protected Base(EntityType<? extends Base> type, Level level, int level2, double chakra) {
			super(type, level);
		}
	}
}
