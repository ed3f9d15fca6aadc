/*
 * A slime projectile whose scale sets both its reach and its harm. When it hits anything but its
 * caster or another slime shot, it hurts every living thing near the hit point. It then melts soft
 * blocks around that point into air at random and removes itself. Shots that hit nothing vanish
 * after 80 ticks.
 */
package net.quavivel.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.quavivel.init.ModEntities;
import net.quavivel.item.ItemJutsu;

/**
 * Melting apparition (yoton): a flood of corrosive slime that melts the flesh it covers and eats
 * through the ground where it splashes.
 */
public class EntityMeltingJutsu {
	private EntityMeltingJutsu() {
	}

	public static class EC extends EntityScalableProjectile.Base implements ItemJutsu.IJutsu {
		public EC(EntityType<? extends EC> type, Level level) {
			super(type, level);
			this.setOGSize(0.8F, 0.8F);
		}

		public EC(LivingEntity shooter, float scale) {
			super(ModEntities.MELTING_JUTSU.get(), shooter);
			this.setOGSize(0.8F, 0.8F);
			this.setEntityScale(scale);
		}

		@Override
		public ItemJutsu.JutsuEnum.Type getJutsuType() {
			return ItemJutsu.JutsuEnum.Type.YOTON;
		}

		@Override
		public void m_8119_() {
			super.m_8119_();
			if (!this.m_9236_().m_5776_() && this.getTicksAlive() > 80) {
				this.m_146870_();
			}
		}

		@Override
		protected void onImpact(HitResult result) {
			// Sibling shots are skipped so a volley does not burst on itself.
			if (result instanceof EntityHitResult hit && (hit.m_82443_() == this.shootingEntity || hit.m_82443_() instanceof EC)) {
				return;
			}
			Vec3 pos = result.m_82450_();
			// Scale 2 gives a 3-block reach and 8 damage.
			double radius = this.getEntityScale() * 1.5D;
			for (LivingEntity living : this.m_9236_().m_6443_(LivingEntity.class, new AABB(pos, pos).m_82400_(radius),
					e -> e != this.shootingEntity && e.m_6084_())) {
				living.m_6469_(ItemJutsu.causeJutsuDamage(this, this.shootingEntity), 4.0F * this.getEntityScale());
			}
			BlockPos center = BlockPos.m_274561_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
			// At least 1, so even a small shot melts a 3 by 3 area.
			int r = Math.max(1, (int) this.getEntityScale());
			// Covers the hit block's layer and the one below: (2r+1) by 2 by (2r+1) blocks, which
			// is 50 for r = 2.
			for (BlockPos p : BlockPos.m_121940_(center.m_7918_(-r, -1, -r), center.m_7918_(r, 0, r))) {
				var state = this.m_9236_().m_8055_(p);
				// Only hardness from 0 up to just under 2 qualifies, and unbreakable blocks report
				// a negative hardness, so they stay. Each qualifying block melts with a 50%
				// chance.
				if (!state.m_60795_() && state.m_60800_(this.m_9236_(), p) >= 0.0F && state.m_60800_(this.m_9236_(), p) < 2.0F
						&& this.f_19796_.m_188501_() < 0.5F) {
					this.m_9236_().m_46597_(p, Blocks.f_50016_.m_49966_());
				}
			}
			this.m_146870_();
		}
	}
}
