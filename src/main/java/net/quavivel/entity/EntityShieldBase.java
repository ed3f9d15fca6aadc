package net.quavivel.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public abstract class EntityShieldBase extends Mob {
	public EntityShieldBase(EntityType<? extends EntityShieldBase> type, Level level) {
		super(type, level);
	}

	public EntityShieldBase(EntityType<? extends EntityShieldBase> type, LivingEntity summoner) {
		this(type, summoner.m_9236_());
	}

	public EntityShieldBase(EntityType<? extends EntityShieldBase> type, LivingEntity summoner, double x, double y, double z) {
		this(type, summoner);
		this.m_6034_(x, y, z);
	}
}
