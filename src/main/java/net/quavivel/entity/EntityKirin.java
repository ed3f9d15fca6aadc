/*
 * Casts a lightning dragon that appears 40 blocks above the aimed point and dives down onto it.
 * The Jutsu callback finds the aim point and any living entity within 60 blocks of the caster's
 * look, then spawns EC. On the server, EC re-aims at a living target every tick and dies after 100
 * ticks. On both sides, EC records each tick's turn in partRot. On impact, it hurts every living
 * thing near the hit point except the caster, drops a lightning bolt for show and removes itself.
 */
package net.quavivel.entity;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.quavivel.init.ModEntities;
import net.quavivel.item.ItemJutsu;
import net.quavivel.procedure.ProcedureUtils;

/**
 * Kirin (raiton): the lightning of a storm shaped into a dragon, brought down out of the sky onto
 * the target; it strikes with the force of a thunderbolt.
 */
public class EntityKirin {
	private EntityKirin() {
	}

	public static class EC extends EntityScalableProjectile.Base implements ItemJutsu.IJutsu {
		/**
		 * Number of per-tick turns kept in partRot; any older entry is dropped.
		 */
		private static final int SEGMENTS = 30;
		/**
		 * Newest first: index 0 holds the yaw and pitch change of the latest tick, so the list
		 * traces the last SEGMENTS ticks of the body's path.
		 */
		private final List<ProcedureUtils.Vec2f> partRot = new ArrayList<>();
		@Nullable
		private LivingEntity target;
		/**
		 * The level constructor keeps 60; a cast sets 30 times power instead, so power 2 gives 60.
		 */
		private float damage = 60.0F;

		public EC(EntityType<? extends EC> type, Level level) {
			super(type, level);
			this.setOGSize(1.0F, 1.0F);
			this.m_20242_(true);
		}

		public EC(LivingEntity shooter, @Nullable LivingEntity target, Vec3 aim, float power) {
			super(ModEntities.KIRIN.get(), shooter);
			this.setOGSize(1.0F, 1.0F);
			this.m_20242_(true);
			this.setEntityScale(3.0F);
			this.target = target;
			this.damage = 30.0F * power;
			// Starts 40 blocks above the aim point and is fired straight down, so with no target
			// it still strikes the point looked at.
			this.m_6034_(aim.f_82479_, aim.f_82480_ + 40.0D, aim.f_82481_);
			this.shoot(0.0D, -1.0D, 0.0D, 1.5F, 0.0F, false);
		}

		@Override
		public ItemJutsu.JutsuEnum.Type getJutsuType() {
			return ItemJutsu.JutsuEnum.Type.RAITON;
		}

		public List<ProcedureUtils.Vec2f> getPartRot() {
			return this.partRot;
		}

		@Override
		public void m_8119_() {
			float prevYaw = this.m_146908_();
			float prevPitch = this.m_146909_();
			// Homing runs only on the server and only while the target lives; a dead or absent
			// target leaves the dragon on its current course.
			if (!this.m_9236_().m_5776_() && this.target != null && this.target.m_6084_()) {
				Vec3 to = this.target.m_20182_().m_82546_(this.m_20182_());
				this.shootPrecise(to.f_82479_, to.f_82480_, to.f_82481_, 1.5F);
			}
			super.m_8119_();
			// Yaw and pitch are read before and after the parent tick, and their difference is
			// stored. This runs on both sides, so the client builds its own list.
			this.partRot.add(0, new ProcedureUtils.Vec2f(this.m_146908_() - prevYaw, this.m_146909_() - prevPitch));
			if (this.partRot.size() > SEGMENTS) {
				// Size here is at most SEGMENTS + 1, so removing that one index keeps exactly
				// SEGMENTS entries.
				this.partRot.remove(SEGMENTS);
			}
			if (!this.m_9236_().m_5776_() && this.getTicksAlive() > 100) {
				this.m_146870_();
			}
		}

		@Override
		protected void onImpact(HitResult result) {
			// A hit on the caster is ignored and the dragon flies on.
			if (result instanceof EntityHitResult hit && hit.m_82443_() == this.shootingEntity) {
				return;
			}
			Vec3 pos = result.m_82450_();
			// Inflating a zero-size box by 5 gives a 10-block cube, so the reach is up to 5 blocks
			// along each axis.
			for (LivingEntity living : this.m_9236_().m_6443_(LivingEntity.class, new AABB(pos, pos).m_82400_(5.0D),
					e -> e != this.shootingEntity && e.m_6084_())) {
				living.m_6469_(ItemJutsu.causeJutsuDamage(this, this.shootingEntity), this.damage);
			}
			LightningBolt bolt = net.minecraft.world.entity.EntityType.f_20465_.m_20615_(this.m_9236_());
			if (bolt != null) {
				bolt.m_20219_(pos);
				// The bolt is visual only, so it adds light and sound but no damage or fire of its
				// own; the loop above deals the whole blow.
				bolt.m_20874_(true);
				this.m_9236_().m_7967_(bolt);
			}
			this.m_146870_();
		}

		/** Brings the dragon down on what the caster looks at (or where). */
		public static class Jutsu implements ItemJutsu.IJutsuCallback {
			@Override
			public boolean createJutsu(ItemStack stack, LivingEntity entity, float power) {
				HitResult hit = ProcedureUtils.objectEntityLookingAt(entity, 60.0D);
				// Looking at a block or at air gives no target, and the dragon just falls on that
				// point.
				LivingEntity target = hit instanceof EntityHitResult entityHit && entityHit.m_82443_() instanceof LivingEntity living ? living : null;
				// Power below 1 is raised to 1, so the least damage is 30.
				return entity.m_9236_().m_7967_(new EC(entity, target, hit.m_82450_(), Math.max(1.0F, power)));
			}

			@Override
			public float getMaxPower() {
				return 3.0F;
			}

			@Override
			public float getPowerupDelay() {
				return 40.0F;
			}
		}
	}
}
