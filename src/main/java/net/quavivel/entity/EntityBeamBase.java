package net.quavivel.entity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class EntityBeamBase {
	public abstract static class Base extends Entity {
		protected LivingEntity shootingEntity;
		protected int ticksAlive;

		public Base(EntityType<? extends Base> type, Level level) {
			super(type, level);
		}

		public Base(EntityType<? extends Base> type, LivingEntity shooter) {
			this(type, shooter.m_9236_());
			this.shootingEntity = shooter;
		}
	}
}
