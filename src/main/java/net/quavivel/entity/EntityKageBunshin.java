package net.quavivel.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.quavivel.init.ModEntities;

public class EntityKageBunshin {
	public static class EC extends EntityClone.Base {
		public EC(EntityType<? extends EC> type, Level level) {
			super(type, level);
		}

		public EC(LivingEntity summoner) {
			super((EntityType<? extends EC>) ModEntities.KAGE_BUNSHIN.get(), summoner);
		}
	}
}
