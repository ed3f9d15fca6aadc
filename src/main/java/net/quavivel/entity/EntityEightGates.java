package net.quavivel.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.quavivel.init.ModEntities;
import net.quavivel.item.ItemJutsu;

/**
 * The techniques of the opened eight inner gates: morning peacock (a volley of burning fists),
 * daytime tiger (one compressed blast of air), evening elephant (columns of air punched straight
 * ahead) and night guy (the dragon of the eighth gate's kick).
 */
public class EntityEightGates {
	private EntityEightGates() {
	}

	/** Hurts everything within radius of pos except the user. */
	private static void strike(EntityScalableProjectile.Base source, Vec3 pos, double radius, float damage) {
		for (LivingEntity living : source.m_9236_().m_6443_(LivingEntity.class, new AABB(pos, pos).m_82400_(radius),
				e -> e != source.shootingEntity && e.m_6084_())) {
			// Clearing the hurt cooldown lets each hit land, even on a target struck a tick
			// earlier by another fist of the volley.
			living.f_19802_ = 0;
			living.m_6469_(ItemJutsu.causeJutsuDamage(source, source.shootingEntity), damage);
		}
	}

	/** Morning peacock: a spread of fists so fast they burst into flame. */
	public static class EntityAsakujaku extends EntityScalableProjectile.Base implements ItemJutsu.IJutsu {
		public EntityAsakujaku(EntityType<? extends EntityAsakujaku> type, Level level) {
			super(type, level);
			this.setOGSize(0.5F, 0.5F);
			this.m_20242_(true);
		}

		public EntityAsakujaku(LivingEntity user) {
			super(ModEntities.EIGHT_GATES_ASAKUJAKU.get(), user);
			this.setOGSize(0.5F, 0.5F);
			this.m_20242_(true);
		}

		@Override
		public ItemJutsu.JutsuEnum.Type getJutsuType() {
			return ItemJutsu.JutsuEnum.Type.TAIJUTSU;
		}

		@Override
		public void m_8119_() {
			super.m_8119_();
			// The fist is removed on the server once it is more than 20 ticks old, which keeps its
			// reach short.
			if (!this.m_9236_().m_5776_() && this.getTicksAlive() > 20) {
				this.m_146870_();
			}
		}

		@Override
		protected void onImpact(HitResult result) {
			// Hits on the user or on another Asakujaku fist are ignored, so fists in one volley
			// don't burst on each other.
			if (result instanceof EntityHitResult hit && (hit.m_82443_() == this.shootingEntity || hit.m_82443_() instanceof EntityAsakujaku)) {
				return;
			}
			if (result instanceof EntityHitResult hit) {
				// Only an entity that is hit directly is set alight, for 4 seconds. A block hit
				// still deals the splash damage.
				hit.m_82443_().m_20254_(4);
			}
			strike(this, result.m_82450_(), 1.0D, 8.0F);
			this.m_146870_();
		}
	}

	/** Daytime tiger: one great fist of compressed air that bursts on what it meets. */
	public static class EntityHirudora extends EntityScalableProjectile.Base implements ItemJutsu.IJutsu {
		public EntityHirudora(EntityType<? extends EntityHirudora> type, Level level) {
			super(type, level);
			this.setOGSize(1.0F, 1.0F);
			this.m_20242_(true);
		}

		public EntityHirudora(LivingEntity user) {
			super(ModEntities.EIGHT_GATES_HIRUDORA.get(), user);
			this.setOGSize(1.0F, 1.0F);
			this.m_20242_(true);
			// The scale sets the burst radius in onImpact: 4 × 1.5 = 6 blocks.
			this.setEntityScale(4.0F);
		}

		@Override
		public ItemJutsu.JutsuEnum.Type getJutsuType() {
			return ItemJutsu.JutsuEnum.Type.TAIJUTSU;
		}

		@Override
		public void m_8119_() {
			super.m_8119_();
			if (!this.m_9236_().m_5776_() && this.getTicksAlive() > 60) {
				this.m_146870_();
			}
		}

		@Override
		protected void onImpact(HitResult result) {
			if (result instanceof EntityHitResult hit && hit.m_82443_() == this.shootingEntity) {
				return;
			}
			Vec3 pos = result.m_82450_();
			strike(this, pos, this.getEntityScale() * 1.5D, 60.0F);
			// With ExplosionInteraction.NONE the blast pushes and hurts but breaks no blocks. The
			// false argument means it starts no fire.
			this.m_9236_().m_255391_(this.shootingEntity, pos.f_82479_, pos.f_82480_, pos.f_82481_, 4.0F, false, Level.ExplosionInteraction.NONE);
			this.m_146870_();
		}
	}

	/** Evening elephant: a column of air driven straight ahead by a punch. */
	public static class EntitySekizo extends EntityBeamBase.Base implements ItemJutsu.IJutsu {
		/**
		 * The beam is removed on the first tick where ticksAlive exceeds 10.
		 */
		private static final int LIFE = 10;

		public EntitySekizo(EntityType<? extends EntitySekizo> type, Level level) {
			super(type, level);
		}

		public EntitySekizo(LivingEntity user) {
			super(ModEntities.EIGHT_GATES_SEKIZO.get(), user);
			this.updatePosition();
		}

		@Override
		public ItemJutsu.JutsuEnum.Type getJutsuType() {
			return ItemJutsu.JutsuEnum.Type.TAIJUTSU;
		}

		@Override
		public void m_8119_() {
			super.m_8119_();
			if (this.m_9236_().m_5776_()) {
				return;
			}
			LivingEntity user = this.getShooter();
			// Without a resolvable shooter the beam cannot fire, so it is removed.
			if (user == null || this.ticksAlive > LIFE) {
				this.m_146870_();
				return;
			}
			// The beam traces and strikes only once, on tick 1, out to 24. Later ticks only count
			// toward LIFE.
			if (this.ticksAlive == 1) {
				this.shoot(24.0F);
				if (this.hitTrace instanceof EntityHitResult hit && hit.m_82443_() instanceof LivingEntity living) {
					living.m_6469_(ItemJutsu.causeJutsuDamage(this, user), 40.0F);
					// The user's look × 3 is added to the target's current motion, so it is thrown
					// away from the user.
					living.m_20256_(living.m_20184_().m_82549_(user.m_20252_(1.0F).m_82490_(3.0D)));
				}
			}
		}
	}

	/** Night guy: the eighth gate's flying kick, wrapped in a dragon of blood-red steam. */
	public static class EntityNGDragon extends EntityScalableProjectile.Base implements ItemJutsu.IJutsu {
		/** Limb swing of the dragon's body, kept for its model. */
		public float limbSwing;
		public float limbSwingAmount;
		public float prevLimbSwingAmount;

		public EntityNGDragon(EntityType<? extends EntityNGDragon> type, Level level) {
			super(type, level);
			this.setOGSize(1.0F, 1.0F);
			this.m_20242_(true);
		}

		public EntityNGDragon(LivingEntity user) {
			super(ModEntities.EIGHT_GATES_NG_DRAGON.get(), user);
			this.setOGSize(1.0F, 1.0F);
			this.m_20242_(true);
			this.setEntityScale(3.0F);
		}

		@Override
		public ItemJutsu.JutsuEnum.Type getJutsuType() {
			return ItemJutsu.JutsuEnum.Type.TAIJUTSU;
		}

		/** The user rides the front of the dragon. */
		@Override
		public void m_8119_() {
			super.m_8119_();
			this.prevLimbSwingAmount = this.limbSwingAmount;
			// Eases limbSwingAmount 40% of the way toward min(1, speed × 4). For example, at speed
			// 0.1 the goal is 0.4, and from 0 it moves to 0.16. This runs on both sides, before
			// the client return.
			this.limbSwingAmount += (Math.min(1.0F, (float) this.m_20184_().m_82553_() * 4.0F) - this.limbSwingAmount) * 0.4F;
			this.limbSwing += this.limbSwingAmount;
			if (this.m_9236_().m_5776_()) {
				return;
			}
			if (this.shootingEntity != null && this.shootingEntity.m_6084_()) {
				// The user is moved onto the dragon every tick. Fall distance is cleared so the
				// ride ends without fall damage.
				this.shootingEntity.m_6021_(this.m_20185_(), this.m_20186_(), this.m_20189_());
				this.shootingEntity.f_19789_ = 0.0F;
			}
			if (this.getTicksAlive() > 60) {
				this.m_146870_();
			}
		}

		@Override
		protected void onImpact(HitResult result) {
			if (result instanceof EntityHitResult hit && hit.m_82443_() == this.shootingEntity) {
				return;
			}
			Vec3 pos = result.m_82450_();
			// The splash radius equals the scale, 3 blocks from the second constructor.
			strike(this, pos, this.getEntityScale(), 200.0F);
			this.m_9236_().m_255391_(this.shootingEntity, pos.f_82479_, pos.f_82480_, pos.f_82481_, 6.0F, false, Level.ExplosionInteraction.NONE);
			this.m_146870_();
		}
	}
}
