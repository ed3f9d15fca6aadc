/*
 * Base for spike projectiles whose tint is a synced ARGB colour, saved and restored with the
 * entity. On impact the spike damages the entity struck with jutsu damage from its shooter and is
 * removed; on the server it is also removed once it has lived more than 200 ticks.
 */
package net.quavivel.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;

/**
 * Pointed spikes (ice, earth, wood, bone) drawn with the spike model in their own colour: a
 * projectile that pierces what it hits for its damage.
 */
public class EntitySpike {
	private EntitySpike() {
	}

	public abstract static class Base extends EntityScalableProjectile.Base {
		private static final EntityDataAccessor<Integer> COLOR = SynchedEntityData.m_135353_(Base.class, EntityDataSerializers.f_135028_);
		protected float damage = 6.0F;

		protected Base(EntityType<? extends Base> type, Level level) {
			super(type, level);
			this.setOGSize(0.25F, 0.25F);
		}

		protected Base(EntityType<? extends Base> type, LivingEntity shooter) {
			super(type, shooter);
			this.setOGSize(0.25F, 0.25F);
		}

		@Override
		protected void m_8097_() {
			super.m_8097_();
			// Defaults to opaque white, that is, no tint.
			this.f_19804_.m_135372_(COLOR, 0xFFFFFFFF);
		}

		/** ARGB tint of the spike. */
		public int getColor() {
			return this.f_19804_.m_135370_(COLOR);
		}

		public void setColor(int color) {
			this.f_19804_.m_135381_(COLOR, color);
		}

		/**
		 * The amount dealt to each entity hit; 6.0 unless set.
		 */
		public void setDamage(float damage) {
			this.damage = damage;
		}

		@Override
		protected void onImpact(HitResult result) {
			if (result instanceof EntityHitResult hit) {
				// Hits on the shooter or on another spike return before the discard below, so they
				// do not remove this spike.
				if (hit.m_82443_() == this.shootingEntity || hit.m_82443_() instanceof Base) {
					return;
				}
				hit.m_82443_().m_6469_(net.quavivel.item.ItemJutsu.causeJutsuDamage(this, this.shootingEntity), this.damage);
			}
			// Every other hit, on a block or on an entity, ends the spike once any damage is
			// dealt.
			this.m_146870_();
		}

		@Override
		public void m_8119_() {
			super.m_8119_();
			if (!this.m_9236_().m_5776_() && this.getTicksAlive() > 200) {
				this.m_146870_();
			}
		}

		@Override
		protected void m_7378_(CompoundTag tag) {
			super.m_7378_(tag);
			this.setColor(tag.m_128451_("color"));
		}

		@Override
		protected void m_7380_(CompoundTag tag) {
			super.m_7380_(tag);
			tag.m_128405_("color", this.getColor());
		}
	}
}
