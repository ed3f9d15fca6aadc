package net.quavivel.entity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.quavivel.init.ModEntities;
import net.quavivel.item.ItemJutsu;

/**
 * Laser circus (swift release): many thin rings of light that fly out at once and hunt their
 * targets.
 */
public class EntityLaserCircus {
	private EntityLaserCircus() {
	}

	/** One ring of light; it homes on its target and burns it. */
	public static class EntityRing extends EntityScalableProjectile.Base implements ItemJutsu.IJutsu {
		private Entity target;

		public EntityRing(EntityType<? extends EntityRing> type, Level level) {
			super(type, level);
			this.setOGSize(0.5F, 0.1F);
			this.m_20242_(true);
		}

		@SuppressWarnings("unchecked")
		public EntityRing(LivingEntity shooter, Entity target) {
			super((EntityType<? extends EntityRing>) ModEntities.LASER_RING.get(), shooter);
			this.setOGSize(0.5F, 0.1F);
			this.m_20242_(true);
			this.target = target;
		}

		@Override
		public ItemJutsu.JutsuEnum.Type getJutsuType() {
			return ItemJutsu.JutsuEnum.Type.SWIFT;
		}

		@Override
		public void m_8119_() {
			if (!this.m_9236_().m_5776_() && this.target != null && this.target.m_6084_() && this.getTicksAlive() > 5) {
				net.minecraft.world.phys.Vec3 to = this.target.m_20299_(1.0F).m_82546_(this.m_20182_());
				this.shootPrecise(to.f_82479_, to.f_82480_, to.f_82481_, 1.5F);
			}
			super.m_8119_();
			if (!this.m_9236_().m_5776_() && this.getTicksAlive() > 80) {
				this.m_146870_();
			}
		}

		@Override
		protected void onImpact(HitResult result) {
			if (result instanceof EntityHitResult hit) {
				if (hit.m_82443_() == this.shootingEntity || hit.m_82443_() instanceof EntityRing) {
					return;
				}
				hit.m_82443_().f_19802_ = 0;
				hit.m_82443_().m_6469_(ItemJutsu.causeJutsuDamage(this, this.shootingEntity), 6.0F);
			}
			this.m_146870_();
		}
	}
}
