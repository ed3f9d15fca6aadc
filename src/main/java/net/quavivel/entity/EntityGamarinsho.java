package net.quavivel.entity;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.quavivel.init.ModEntities;

/**
 * Sage art Gamarinsho: two toads sing a genjutsu that binds their victim in a vision of toad
 * samurai, who cut the helpless victim down.
 */
public class EntityGamarinsho {
	private EntityGamarinsho() {
	}

	/** The genjutsu as the trapped client sees it. */
	public static final class Genjutsu {
		private Genjutsu() {
		}

		/** True while a toad samurai holds the local player in the genjutsu. */
		public static boolean isClientPresentationActive() {
			net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.m_91087_();
			// With no player or level loaded, no genjutsu is active.
			if (mc.f_91074_ == null || mc.f_91073_ == null) {
				return false;
			}
			int id = mc.f_91074_.m_19879_();
			// Only toads within 32 blocks of the local player are checked, matched by the synced
			// victim id.
			return !mc.f_91073_.m_45976_(EntityToadSamurai.class, mc.f_91074_.m_20191_().m_82400_(32.0D)).stream()
					.filter(toad -> toad.getVictimId() == id).toList().isEmpty();
		}
	}

	/** A toad samurai of the vision: it holds its victim still and strikes it. */
	public static class EntityToadSamurai extends EntityToad.EntityCustom {
		private static final EntityDataAccessor<Integer> VICTIM = SynchedEntityData.m_135353_(EntityToadSamurai.class, EntityDataSerializers.f_135028_);
		private static final int DURATION = 200;

		public EntityToadSamurai(EntityType<? extends EntityToadSamurai> type, Level level) {
			super(type, level);
			// Each toad times out after 200 ticks.
			this.lifeSpan = DURATION;
		}

		public EntityToadSamurai(LivingEntity summoner, LivingEntity victim) {
			this(ModEntities.GAMARINSHO_TOAD.get(), summoner.m_9236_());
			this.setSummoner(summoner);
			this.setScale(2.0F);
			// The victim id is synced so the client can tell who is trapped.
			this.f_19804_.m_135381_(VICTIM, victim.m_19879_());
			this.m_6710_(victim);
			// The victim at +2 x is only a starting place; the genjutsu sets each toad's spot.
			this.m_6034_(victim.m_20185_() + 2.0D, victim.m_20186_(), victim.m_20189_());
		}

		@Override
		protected void m_8097_() {
			super.m_8097_();
			// An id of -1 resolves to no entity, so such a toad is removed on its next server
			// tick.
			this.f_19804_.m_135372_(VICTIM, -1);
		}

		public int getVictimId() {
			return this.f_19804_.m_135370_(VICTIM);
		}

		@Override
		public void m_8119_() {
			super.m_8119_();
			if (this.m_9236_().m_5776_()) {
				return;
			}
			if (this.m_9236_().m_6815_(this.getVictimId()) instanceof LivingEntity victim && victim.m_6084_()) {
				// Both effects are reapplied every tick with short durations. The pin lapses about
				// a second after the toad is gone.
				victim.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 5, 10, false, false));
				victim.m_7292_(new MobEffectInstance(MobEffects.f_19610_, 25, 0, false, false));
				// The victim is re-set as target every tick so the toad stays on it.
				this.m_6710_(victim);
			} else {
				this.m_146870_();
			}
		}
	}

	/**
	 * The genjutsu itself, cast on one victim: two toad samurai of the vision appear at the
	 * victim, and a duplicate of the victim stands bound where it was caught; it all ends when
	 * the song is over (or the victim or caster is gone).
	 */
	public static class EC extends net.minecraft.world.entity.Entity implements net.quavivel.item.ItemJutsu.IJutsu {
		/**
		 * Caster and victim are plain references and are not saved. After a reload they are null,
		 * and the first server tick removes the genjutsu.
		 */
		private LivingEntity caster;
		private LivingEntity victim;
		private final java.util.List<net.minecraft.world.entity.Entity> vision = new java.util.ArrayList<>();

		public EC(EntityType<? extends EC> type, Level level) {
			super(type, level);
			this.f_19794_ = true;
			this.m_20242_(true);
		}

		public EC(LivingEntity caster, LivingEntity victim) {
			this(ModEntities.GAMARINSHO.get(), caster.m_9236_());
			this.caster = caster;
			this.victim = victim;
			this.m_20359_(victim);
		}

		@Override
		public net.quavivel.item.ItemJutsu.JutsuEnum.Type getJutsuType() {
			return net.quavivel.item.ItemJutsu.JutsuEnum.Type.SENJUTSU;
		}

		@Override
		public void m_8119_() {
			super.m_8119_();
			if (this.m_9236_().m_5776_())
				return;
			if (this.caster == null || this.victim == null || !this.caster.m_6084_() || !this.victim.m_6084_()
					|| this.f_19797_ > EntityToadSamurai.DURATION) {
				this.m_146870_();
				return;
			}
			// The vision spawns once, on the first server tick with both parties alive. Toads go 2
			// blocks to either side on x.
			if (this.vision.isEmpty()) {
				for (int i = 0; i < 2; i++) {
					EntityToadSamurai toad = new EntityToadSamurai(this.caster, this.victim);
					toad.m_6034_(this.victim.m_20185_() + (i == 0 ? 2.0D : -2.0D), this.victim.m_20186_(), this.victim.m_20189_());
					this.vision.add(toad);
				}
				this.vision.add(new EntityPlayerDup(this.victim));
				// Entities are added to the level only after the whole list is built.
				this.vision.forEach(this.m_9236_()::m_7967_);
			}
		}

		@Override
		public void m_142687_(net.minecraft.world.entity.Entity.RemovalReason reason) {
			// Removal for any reason takes down everything the vision spawned.
			this.vision.forEach(net.minecraft.world.entity.Entity::m_146870_);
			super.m_142687_(reason);
		}

		@Override
		protected void m_8097_() {
		}

		@Override
		protected void m_7378_(net.minecraft.nbt.CompoundTag tag) {
		}

		@Override
		protected void m_7380_(net.minecraft.nbt.CompoundTag tag) {
		}

		/** Traps the foe the caster looks at within 30 blocks. */
		public static class Jutsu implements net.quavivel.item.ItemJutsu.IJutsuCallback {
			@Override
			public boolean createJutsu(net.minecraft.world.item.ItemStack stack, LivingEntity entity, float power) {
				// Casting fails unless the caster looks at a living entity within 30 blocks.
				return net.quavivel.procedure.ProcedureUtils.objectEntityLookingAt(entity, 30.0D) instanceof net.minecraft.world.phys.EntityHitResult hit
						&& hit.m_82443_() instanceof LivingEntity target && entity.m_9236_().m_7967_(new EC(entity, target));
			}
		}
	}

	/**
	 * The victim as the vision shows it: a still double, bound where it was caught, that the toad
	 * samurai cut down; it cannot be hurt itself and goes with the genjutsu.
	 */
	public static class EntityPlayerDup extends EntityClone.Base {
		public EntityPlayerDup(EntityType<? extends EntityPlayerDup> type, Level level) {
			super(type, level);
			// With no AI the double stands still.
			this.m_21557_(true);
		}

		public EntityPlayerDup(LivingEntity victim) {
			super(ModEntities.GAMARINSHO_PLAYER_DUP.get(), victim);
			this.m_21557_(true);
		}

		@Override
		public boolean m_6469_(net.minecraft.world.damagesource.DamageSource source, float amount) {
			// The double never takes damage.
			return false;
		}

		@Override
		public void m_8119_() {
			super.m_8119_();
			// It ends 200 ticks after its own spawn.
			if (!this.m_9236_().m_5776_() && this.f_19797_ > EntityToadSamurai.DURATION)
				this.m_146870_();
		}
	}
}
