package net.quavivel.entity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.quavivel.Chakra;
import net.quavivel.init.ModEntities;
import net.quavivel.item.ItemJutsu;

/**
 * Preta path seal absorption: a dome around its summoner that swallows every ninjutsu that
 * reaches it and turns it into the summoner's chakra; the summoner's own jutsu pass out.
 */
public class EntityPretaShield {
	private EntityPretaShield() {
	}

	public static class EntityCustom extends EntityShieldBase {
		/**
		 * Chakra given to the summoner for each jutsu entity swallowed. consume is called with the
		 * negative amount so that it adds.
		 */
		private static final double ABSORB_CHAKRA = 20.0D;

		public EntityCustom(EntityType<? extends EntityCustom> type, Level level) {
			super(type, level);
			this.m_20242_(true);
		}

		@SuppressWarnings("unchecked")
		public EntityCustom(LivingEntity summoner) {
			super((EntityType<? extends EntityCustom>) ModEntities.PRETA_SHIELD.get(), summoner);
			this.m_20242_(true);
			this.setLifeSpan(1200);
		}

		/** On the first tick its summoner steps inside. */
		@Override
		public void m_8119_() {
			LivingEntity summoner = this.getSummoner();
			// Done once, on the server, at f_19797_ == 1, and only while summoner.m_20159_() is
			// false.
			if (!this.m_9236_().m_5776_() && this.f_19797_ == 1 && summoner != null && !summoner.m_20159_()) {
				summoner.m_7998_(this, true);
			}
			super.m_8119_();
			if (this.m_9236_().m_5776_() || summoner == null) {
				return;
			}
			// The dome reaches 1 block beyond the shield's own box on every side.
			AABB dome = this.m_20191_().m_82400_(1.0D);
			for (Entity entity : this.m_9236_().m_45933_(this, dome)) {
				// Only non-living jutsu entities are swallowed. Anything sent by the summoner is
				// let through, whether its sender is read by m_19749_ for plain projectiles or by
				// getShooter for scalable projectiles and beams.
				if (entity instanceof ItemJutsu.IJutsu && !(entity instanceof LivingEntity) && entity != summoner
						&& !(entity instanceof Projectile && ((Projectile) entity).m_19749_() == summoner)
						&& !(entity instanceof EntityScalableProjectile.Base && ((EntityScalableProjectile.Base) entity).getShooter() == summoner)
						&& !(entity instanceof EntityBeamBase.Base && ((EntityBeamBase.Base) entity).getShooter() == summoner)) {
					entity.m_146870_();
					Chakra.pathway(summoner).consume(-ABSORB_CHAKRA);
				}
			}
		}

		/** Ninjutsu aimed at the dome itself is drunk in as well. */
		@Override
		public boolean m_6469_(net.minecraft.world.damagesource.DamageSource source, float amount) {
			// Ninjutsu damage becomes summoner chakra equal to the damage amount, and the dome
			// takes no harm (false). Any other damage goes to the parent.
			if (ItemJutsu.isDamageSourceNinjutsu(source)) {
				LivingEntity summoner = this.getSummoner();
				if (summoner != null) {
					Chakra.pathway(summoner).consume(-amount);
				}
				return false;
			}
			return super.m_6469_(source, amount);
		}
	}
}
