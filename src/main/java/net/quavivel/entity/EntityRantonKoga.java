/*
 * A beam entity follows its shooter's aim for a limited time and damages the entity it hits every
 * fifth tick. Damage scales with charge power, and the nested Jutsu spawns the beam with that
 * power. The tick re-aims, checks the lifetime and deals damage on the server only.
 */
package net.quavivel.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.quavivel.init.ModEntities;
import net.quavivel.item.ItemJutsu;

/**
 * Light fang (ranton): a beam of storm lightning from the caster's hand along its look, held
 * for two seconds; whatever it touches is burnt through every few ticks.
 */
public class EntityRantonKoga extends EntityBeamBase.Base implements ItemJutsu.IJutsu {
	/**
	 * Lifetime in ticks: the beam is removed on the first server tick where ticksAlive is past
	 * this value.
	 */
	private static final int DURATION = 40;
	private float damage = 5.0F;

	public EntityRantonKoga(EntityType<? extends EntityRantonKoga> type, Level level) {
		super(type, level);
	}

	public EntityRantonKoga(LivingEntity shooter, float power) {
		super(ModEntities.RANTON_KOGA.get(), shooter);
		// Power 1 gives 5 damage per hit, and the maximum power of 5 gives 3 + 5 × 2 = 13.
		this.damage = 3.0F + power * 2.0F;
		this.updatePosition();
	}

	@Override
	public ItemJutsu.JutsuEnum.Type getJutsuType() {
		return ItemJutsu.JutsuEnum.Type.RANTON;
	}

	@Override
	public void m_8119_() {
		super.m_8119_();
		if (this.m_9236_().m_5776_())
			return;
		LivingEntity shooter = this.getShooter();
		if (shooter == null || !shooter.m_6084_() || this.ticksAlive > DURATION) {
			this.m_146870_();
			return;
		}
		this.shoot(30.0F);
		// Hits land only every fifth tick, and only on an entity that canTarget accepts.
		if (this.ticksAlive % 5 == 0 && this.hitTrace instanceof EntityHitResult hit && ItemJutsu.canTarget(hit.m_82443_())) {
			// The target's hurt-cooldown is reset so that each fifth-tick hit still deals damage
			// instead of being absorbed by immunity left from the last one.
			hit.m_82443_().f_19802_ = 0;
			hit.m_82443_().m_6469_(ItemJutsu.causeJutsuDamage(this, shooter), this.damage);
		}
	}

	public static class Jutsu implements ItemJutsu.IJutsuCallback {
		@Override
		public boolean createJutsu(ItemStack stack, LivingEntity entity, float power) {
			return entity.m_9236_().m_7967_(new EntityRantonKoga(entity, power));
		}

		@Override
		public float getPowerupDelay() {
			return 20.0F;
		}

		@Override
		public float getMaxPower() {
			return 5.0F;
		}
	}
}
