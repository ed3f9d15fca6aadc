/*
 * Lets the caster ride a crystal prism that fires a timed beam. Jutsu spawns the prism at the
 * caster, forces the caster onto it and registers it with CrystalRelease.track. shootRay records
 * the current tick. RAY_BEAM_WAIT_TICKS later, the server spawns an EntityBeam from the rider and
 * shares its id through BEAM. After RAY_BEAM_DURATION more ticks, the beam is removed and shotTick
 * goes back to -1, so shootRay can fire again. The prism removes itself, and its beam with it,
 * when nobody rides it or RAY_PLATFORM_DURATION has passed.
 */
package net.quavivel.entity;

import javax.annotation.Nullable;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.quavivel.CrystalRelease;
import net.quavivel.init.ModEntities;
import net.quavivel.item.ItemJutsu;

/**
 * Crystal ray (shoton): the caster rides a crystal prism that gathers light and, a moment after it
 * is fired, sends out a beam that burns through what it meets.
 */
public class EntityCrystalRay {
	private EntityCrystalRay() {
	}

	/** The prism the caster rides. */
	public static class EC extends Entity implements ItemJutsu.IJutsu {
		private static final EntityDataAccessor<Integer> BEAM = SynchedEntityData.m_135353_(EC.class, EntityDataSerializers.f_135028_);
		/**
		 * -1 while idle; otherwise the tick count at which shootRay was accepted, which times both
		 * the beam's start and its end.
		 */
		private int shotTick = -1;

		public EC(EntityType<? extends EC> type, Level level) {
			super(type, level);
		}

		public EC(LivingEntity caster) {
			this(ModEntities.CRYSTAL_RAY.get(), caster.m_9236_());
			this.m_7678_(caster.m_20185_(), caster.m_20186_(), caster.m_20189_(), caster.m_146908_(), 0.0F);
		}

		@Override
		protected void m_8097_() {
			this.f_19804_.m_135372_(BEAM, -1);
		}

		@Override
		public ItemJutsu.JutsuEnum.Type getJutsuType() {
			return ItemJutsu.JutsuEnum.Type.SHOTON;
		}

		@Nullable
		public LivingEntity getRider() {
			return this.m_146895_() instanceof LivingEntity living ? living : null;
		}

		@Nullable
		public EntityBeam getBeamEntity() {
			// Resolves the synced id, so it also works on clients; -1 or an id no longer in the
			// world gives null.
			return this.m_9236_().m_6815_(this.f_19804_.m_135370_(BEAM)) instanceof EntityBeam beam ? beam : null;
		}

		/** Starts the ray; false when it is already firing or nobody rides the prism. */
		public boolean shootRay() {
			if (this.shotTick >= 0 || this.getRider() == null) {
				return false;
			}
			this.shotTick = this.f_19797_;
			return true;
		}

		@Override
		public void m_8119_() {
			super.m_8119_();
			if (this.m_9236_().m_5776_()) {
				return;
			}
			LivingEntity rider = this.getRider();
			if (rider == null || this.f_19797_ > CrystalRelease.RAY_PLATFORM_DURATION) {
				this.m_146870_();
				return;
			}
			// The test is equality, so the beam spawns exactly once: a shot at tick 30 with a wait
			// of 10 spawns it at tick 40.
			if (this.shotTick >= 0 && this.f_19797_ == this.shotTick + CrystalRelease.RAY_BEAM_WAIT_TICKS) {
				EntityBeam beam = new EntityBeam(rider);
				this.m_9236_().m_7967_(beam);
				this.f_19804_.m_135381_(BEAM, beam.m_19879_());
			}
			EntityBeam beam = this.getBeamEntity();
			// With a shot at tick 30, a wait of 10 and a duration of 40, the beam is removed on
			// tick 81 and the prism is ready to shoot again.
			if (beam != null && this.shotTick >= 0 && this.f_19797_ > this.shotTick + CrystalRelease.RAY_BEAM_WAIT_TICKS + CrystalRelease.RAY_BEAM_DURATION) {
				beam.m_146870_();
				this.shotTick = -1;
			}
		}

		@Override
		public void m_142687_(Entity.RemovalReason reason) {
			// Removing the prism for any reason takes its beam with it, so no beam outlives its
			// platform.
			EntityBeam beam = this.getBeamEntity();
			if (beam != null) {
				beam.m_146870_();
			}
			super.m_142687_(reason);
		}

		@Override
		protected void m_7378_(net.minecraft.nbt.CompoundTag tag) {
		}

		@Override
		protected void m_7380_(net.minecraft.nbt.CompoundTag tag) {
		}

		/** Raises the prism under the caster, who climbs onto it. */
		public static class Jutsu implements ItemJutsu.IJutsuCallback {
			@Override
			public boolean createJutsu(ItemStack stack, LivingEntity entity, float power) {
				EC prism = new EC(entity);
				if (!entity.m_9236_().m_7967_(prism)) {
					return false;
				}
				// Forced mounting; getRider, and so the prism's own survival, depends on the
				// caster being its passenger.
				entity.m_7998_(prism, true);
				CrystalRelease.track(entity, CrystalRelease.RAY_ENTITY_ID, prism);
				return true;
			}
		}
	}

	/** The ray of light from the prism. */
	public static class EntityBeam extends EntityBeamBase.Base {
		private float prevBeamLength;

		public EntityBeam(EntityType<? extends EntityBeam> type, Level level) {
			super(type, level);
		}

		public EntityBeam(LivingEntity shooter) {
			super(ModEntities.CRYSTAL_RAY_BEAM.get(), shooter);
			this.updatePosition();
		}

		public float getPreviousBeamLength() {
			return this.prevBeamLength;
		}

		public float getBeamWidth() {
			return 0.6F;
		}

		@Override
		public void m_8119_() {
			// The length is read before the base tick runs, so getPreviousBeamLength reports the
			// value from the previous tick.
			this.prevBeamLength = this.getBeamLength();
			super.m_8119_();
			if (this.m_9236_().m_5776_()) {
				return;
			}
			LivingEntity shooter = this.getShooter();
			if (shooter == null || !shooter.m_6084_()) {
				this.m_146870_();
				return;
			}
			this.shoot(40.0F);
			if (this.hitTrace instanceof EntityHitResult hit) {
				// Clearing the hurt cooldown lets the 6 damage land on every tick the beam touches
				// the same entity.
				hit.m_82443_().f_19802_ = 0;
				hit.m_82443_().m_6469_(ItemJutsu.causeJutsuDamage(this, shooter), 6.0F);
			}
		}
	}
}
