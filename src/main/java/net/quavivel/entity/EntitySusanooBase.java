package net.quavivel.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public abstract class EntitySusanooBase extends EntityShieldBase {
	public EntitySusanooBase(EntityType<? extends EntitySusanooBase> type, Level level) {
		super(type, level);
	}

	public EntitySusanooBase(EntityType<? extends EntitySusanooBase> type, LivingEntity summoner) {
		super(type, summoner);
	}
}
