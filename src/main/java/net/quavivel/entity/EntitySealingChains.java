/*
 * Spawns a beam that runs from the caster's back to one living target. While it lasts, each server
 * tick re-aims the beam at the target's middle and sets the target's motion to zero. The target is
 * kept as a synced entity id and resolved from the level on each call, while the shooter comes
 * from the beam base. The chains end when either party is gone or fails m_6084_, when they are
 * more than 40 blocks apart, or when a player caster cannot pay chakra every 20 ticks. The Jutsu
 * callback works as a toggle.
 */
package net.quavivel.entity;

import javax.annotation.Nullable;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.quavivel.Chakra;
import net.quavivel.init.ModEntities;
import net.quavivel.item.ItemJutsu;
import net.quavivel.procedure.ProcedureUtils;

/**
 * Adamantine sealing chains: chakra chains shot from the user's back that wrap the foe and hold it
 * fast, however strong it is, while the user keeps paying chakra.
 */
public class EntitySealingChains {
	private EntitySealingChains() {
	}

	public static class EC extends EntityBeamBase.Base implements ItemJutsu.IJutsu {
		/**
		 * Target's entity id, synced so both sides resolve the same target; -1 means none has been
		 * set.
		 */
		private static final EntityDataAccessor<Integer> TARGET = SynchedEntityData.m_135353_(EC.class, EntityDataSerializers.f_135028_);
		/**
		 * Charged once every 20 ticks of ticksAlive, so one cycle costs 10.
		 */
		private static final double CHAKRA_PER_SECOND = 10.0D;

		public EC(EntityType<? extends EC> type, Level level) {
			super(type, level);
		}

		/**
		 * Places the entity at the shooter's back at once, instead of waiting for the first tick.
		 */
		public EC(LivingEntity shooter, LivingEntity target) {
			super(ModEntities.SEALING_CHAINS.get(), shooter);
			this.f_19804_.m_135381_(TARGET, target.m_19879_());
			this.updatePosition();
		}

		@Override
		protected void m_8097_() {
			super.m_8097_();
			this.f_19804_.m_135372_(TARGET, -1);
		}

		@Override
		public ItemJutsu.JutsuEnum.Type getJutsuType() {
			return ItemJutsu.JutsuEnum.Type.YOTON;
		}

		@Nullable
		public LivingEntity getTarget() {
			// Looked up from the synced id on every call rather than cached, so it yields null
			// once the id no longer matches a LivingEntity in this level.
			return this.m_9236_().m_6815_(this.f_19804_.m_135370_(TARGET)) instanceof LivingEntity living ? living : null;
		}

		@Nullable
		public LivingEntity getChainShooter() {
			return this.getShooter();
		}

		/** The chains leave from the middle of the user's back. */
		public Vec3 getInterpolatedChainOrigin(LivingEntity shooter, float partialTicks) {
			// Body yaw is interpolated and turned to radians, then offset 0.3 blocks by sin on x
			// and minus cos on z, at 70% of the height. For example, yaw 0 gives (x, y + 0.7h, z -
			// 0.3).
			float yaw = Mth.m_14179_(partialTicks, shooter.f_20884_, shooter.f_20883_) * ((float) Math.PI / 180.0F);
			double x = Mth.m_14139_(partialTicks, shooter.f_19854_, shooter.m_20185_()) + Math.sin(yaw) * 0.3D;
			double y = Mth.m_14139_(partialTicks, shooter.f_19855_, shooter.m_20186_()) + shooter.m_20206_() * 0.7D;
			double z = Mth.m_14139_(partialTicks, shooter.f_19856_, shooter.m_20189_()) - Math.cos(yaw) * 0.3D;
			return new Vec3(x, y, z);
		}

		/** Where the chains grip the target: its middle. */
		public Vec3 getTargetAttachVec() {
			LivingEntity target = this.getTarget();
			// Falls back to this entity's own position when the target cannot be resolved.
			return target != null ? target.m_20182_().m_82520_(0.0D, target.m_20206_() * 0.5D, 0.0D) : this.m_20182_();
		}

		@Override
		protected void updatePosition() {
			LivingEntity shooter = this.getShooter();
			if (shooter != null) {
				// partialTicks 1.0 takes the current positions with no blending; without a shooter
				// the position is left unchanged.
				Vec3 origin = this.getInterpolatedChainOrigin(shooter, 1.0F);
				this.m_6034_(origin.f_82479_, origin.f_82480_, origin.f_82481_);
			}
		}

		@Override
		public void m_8119_() {
			super.m_8119_();
			if (this.m_9236_().m_5776_()) {
				return;
			}
			LivingEntity shooter = this.getShooter();
			LivingEntity target = this.getTarget();
			// && binds tighter than ||, so the chakra clause only counts on ticks where ticksAlive
			// is a multiple of 20, and only for a Player whose m_7500_ is false; a failed consume
			// ends the chains. The range is compared squared, against 1600.
			if (shooter == null || target == null || !shooter.m_6084_() || !target.m_6084_() || shooter.m_20280_(target) > 40.0D * 40.0D
					|| this.ticksAlive % 20 == 0 && shooter instanceof Player player && !player.m_7500_() && !Chakra.pathway(player).consume(CHAKRA_PER_SECOND)) {
				this.m_146870_();
				return;
			}
			// Re-aimed every server tick so the beam follows the target's middle as both move.
			this.shoot(new EntityHitResult(target, this.getTargetAttachVec()));
			// Zeroing motion each tick is what holds the target, whatever pushed it during the
			// last tick.
			target.m_20256_(Vec3.f_82478_);
			// Tailed beasts also get m_26573_ on their m_21573_() every tick, on top of the zeroed
			// motion.
			if (target instanceof EntityTailedBeast.Base biju) {
				biju.m_21573_().m_26573_();
			}
		}

		/** Binds the foe the user looks at within 40 blocks; casting again lets it go. */
		public static class Jutsu implements ItemJutsu.IJutsuCallback {
			@Override
			public boolean createJutsu(ItemStack stack, LivingEntity entity, float power) {
				// Toggle: if this caster already has chains, they are removed and false is
				// returned, so one cast never both ends and starts a binding.
				EC old = find(entity);
				if (old != null) {
					old.m_146870_();
					return false;
				}
				HitResult hit = ProcedureUtils.objectEntityLookingAt(entity, 40.0D);
				// Succeeds only if the look hit within 40 blocks is a LivingEntity and the level
				// accepts the new chains.
				return hit instanceof EntityHitResult entityHit && entityHit.m_82443_() instanceof LivingEntity target
						&& entity.m_9236_().m_7967_(new EC(entity, target));
			}

			@Override
			public boolean isActivated(LivingEntity entity) {
				return find(entity) != null;
			}

			@Nullable
			private static EC find(LivingEntity entity) {
				// Only a box grown by 4 blocks around the caster is searched; updatePosition keeps
				// the chains at the caster's back, inside that box. The first chain owned by this
				// caster is returned.
				for (EC chains : entity.m_9236_().m_45976_(EC.class, entity.m_20191_().m_82400_(4.0D))) {
					if (chains.getChainShooter() == entity) {
						return chains;
					}
				}
				return null;
			}
		}
	}
}
