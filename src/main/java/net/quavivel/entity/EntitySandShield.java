package net.quavivel.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.quavivel.init.ModEntities;
import net.quavivel.item.ItemJutsu;

/**
 * Sand shield (jiton): a wall of sand that rises of itself around its master and takes the blows
 * and missiles meant for it.
 */
public class EntitySandShield {
	private EntitySandShield() {
	}

	public static class EC extends EntityShieldBase implements ItemJutsu.IJutsu {
		public EC(EntityType<? extends EC> type, Level level) {
			super(type, level);
			// Set in both constructors so that a loaded shield also stays up without riders.
			this.dieOnNoPassengers = false;
			this.m_20242_(true);
		}

		public EC(LivingEntity summoner) {
			super(ModEntities.SAND_SHIELD.get(), summoner);
			this.dieOnNoPassengers = false;
			this.m_20242_(true);
			// 600 ticks, set only for a newly cast shield.
			this.setLifeSpan(600);
		}

		@Override
		public ItemJutsu.JutsuEnum.Type getJutsuType() {
			return ItemJutsu.JutsuEnum.Type.JITON;
		}

		/** The sand wraps all round its master. */
		@Override
		protected AABB getRiderProtectionBox() {
			LivingEntity summoner = this.getSummoner();
			return summoner != null ? summoner.m_20191_().m_82400_(1.5D) : this.m_20191_();
		}

		@Override
		public void m_8119_() {
			LivingEntity summoner = this.getSummoner();
			if (summoner != null) {
				// Moved onto the summoner before the base tick runs.
				this.m_6034_(summoner.m_20185_(), summoner.m_20186_(), summoner.m_20189_());
			}
			super.m_8119_();
		}

		/** Raises the sand, or lets it fall if it is up. */
		public static class Jutsu implements ItemJutsu.IJutsuCallback {
			@Override
			public boolean createJutsu(ItemStack stack, LivingEntity entity, float power) {
				// Works as a toggle: the caster's own shield within 3 blocks is removed and false
				// returned. The shield is kept at the caster's position, so 3 blocks is enough.
				for (EC old : entity.m_9236_().m_45976_(EC.class, entity.m_20191_().m_82400_(3.0D))) {
					if (old.isSummoner(entity)) {
						old.m_146870_();
						return false;
					}
				}
				return entity.m_9236_().m_7967_(new EC(entity));
			}
		}
	}
}
