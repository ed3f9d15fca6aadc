/*
 * A hostile ninja mob dies in stages. A damaging hit that leaves it below 60% health sets a synced
 * robe-off flag and records the tick. The first server-side death instead leaves it at 1 health,
 * marks it coreless, starts a synced breaking counter and spawns a core mob linked back to it.
 * While broken, the body ignores all damage and stops pathing, and the core's death removes it.
 * Its class joins the shared Akatsuki set when the class loads, and that set drives the ally
 * check.
 */
package net.quavivel.entity;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.quavivel.init.ModEntities;

/**
 * Sasori of the Akatsuki, a puppet of himself: hurt enough he throws off his robe, and when his
 * puppet body breaks his living core falls out of it; only the core's death ends him.
 */
public class EntitySasori {
	private EntitySasori() {
	}

	public static class EntityCustom extends EntityNinjaMob.Base implements Enemy {
		private static final EntityDataAccessor<Boolean> ROBE_OFF = SynchedEntityData.m_135353_(EntityCustom.class, EntityDataSerializers.f_135035_);
		private static final EntityDataAccessor<Boolean> NO_CORE = SynchedEntityData.m_135353_(EntityCustom.class, EntityDataSerializers.f_135035_);
		private static final EntityDataAccessor<Integer> BREAKING = SynchedEntityData.m_135353_(EntityCustom.class, EntityDataSerializers.f_135028_);
		/**
		 * -1 until the robe comes off on this side; getRobeOffTicks reports 0 while it is -1.
		 */
		private int robeOffTick = -1;

		static {
			// Registers the class in the shared Akatsuki set, which m_7307_ consults for allies.
			if (!EntityNinjaMob.TeamAkatsuki.contains(EntityCustom.class)) {
				EntityNinjaMob.TeamAkatsuki.add(EntityCustom.class);
			}
		}

		public EntityCustom(EntityType<? extends EntityCustom> type, Level level) {
			super(type, level, 120, 5000.0D);
		}

		public static AttributeSupplier.Builder createAttributes() {
			return EntityNinjaMob.Base.createAttributes()
					.m_22268_(Attributes.f_22276_, 250.0D)
					.m_22268_(Attributes.f_22281_, 10.0D);
		}

		@Override
		protected void m_8097_() {
			super.m_8097_();
			this.f_19804_.m_135372_(ROBE_OFF, false);
			this.f_19804_.m_135372_(NO_CORE, false);
			this.f_19804_.m_135372_(BREAKING, 0);
		}

		@Override
		protected void m_8099_() {
			this.f_21345_.m_25352_(0, new FloatGoal(this));
			this.f_21345_.m_25352_(2, new MeleeAttackGoal(this, 1.2D, true));
			this.f_21346_.m_25352_(1, new HurtByTargetGoal(this));
			// Only players that isPlayerTargetAkatsuki accepts are picked as nearest targets. Any
			// attacker is still answered by the hurt-by goal at priority 1.
			this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, Player.class, 10, true, false,
					target -> target instanceof Player player && this.isPlayerTargetAkatsuki(player)));
		}

		@Override
		protected boolean isHostileNinja() {
			return true;
		}

		@Override
		public boolean m_7307_(Entity entity) {
			// It is allied with whatever the base treats as allied, and with any entity whose
			// exact class is in the set. getClass is compared, so subclasses don't match.
			return entity != null && (super.m_7307_(entity) || EntityNinjaMob.TeamAkatsuki.contains(entity.getClass()));
		}

		public boolean isRobeOff() {
			return this.f_19804_.m_135370_(ROBE_OFF);
		}

		/** Ticks since the robe came off. */
		public int getRobeOffTicks() {
			// Robe off at tick 300 and now at tick 340 gives 40.
			return this.isRobeOff() && this.robeOffTick >= 0 ? this.f_19797_ - this.robeOffTick : 0;
		}

		public boolean hasNoCore() {
			return this.f_19804_.m_135370_(NO_CORE);
		}

		public boolean isBroken() {
			return this.getBreakingTicks() > 0;
		}

		/** Ticks since the puppet body broke apart. */
		public int getBreakingTicks() {
			return this.f_19804_.m_135370_(BREAKING);
		}

		@Override
		public boolean m_6469_(DamageSource source, float amount) {
			// A broken body takes no damage at all, so from then on only the core can be hurt.
			if (this.isBroken()) {
				return false;
			}
			boolean hurt = super.m_6469_(source, amount);
			// This is checked after the hit lands. With 250 maximum health, the robe comes off
			// once health drops below 150, and it happens only once.
			if (hurt && !this.isRobeOff() && this.m_21223_() < this.m_21233_() * 0.6F) {
				this.f_19804_.m_135381_(ROBE_OFF, true);
				this.robeOffTick = this.f_19797_;
			}
			return hurt;
		}

		/** At death the body breaks and the core comes out instead. */
		@Override
		public void m_6667_(DamageSource source) {
			// This happens on the server, the first time only: the body is put back at 1 health
			// and kept alive, and the early return skips normal death handling.
			if (!this.m_9236_().m_5776_() && !this.hasNoCore()) {
				this.m_21153_(1.0F);
				this.f_19804_.m_135381_(NO_CORE, true);
				this.f_19804_.m_135381_(BREAKING, 1);
				// The core is placed one block above the body. Its link back is a plain field set
				// here.
				EntityCore core = new EntityCore(ModEntities.SASORI_CORE.get(), this.m_9236_());
				core.m_6034_(this.m_20185_(), this.m_20186_() + 1.0D, this.m_20189_());
				core.body = this;
				this.m_9236_().m_7967_(core);
				return;
			}
			// This is reached on the client, or once the core has already been spawned.
			super.m_6667_(source);
		}

		@Override
		public void m_8119_() {
			super.m_8119_();
			if (!this.m_9236_().m_5776_() && this.isBroken()) {
				// The counter climbs by one each server tick from 1, so getBreakingTicks gives the
				// time since the break. Navigation is stopped every tick so the body stays put.
				this.f_19804_.m_135381_(BREAKING, this.getBreakingTicks() + 1);
				this.m_21573_().m_26573_();
			}
		}
	}

	/** Sasori's heart core: small and frail; its death is his. */
	public static class EntityCore extends Mob {
		/**
		 * Set only by the body when it spawns the core. It is null for a core spawned any other
		 * way, and then its death removes nothing else.
		 */
		private EntityCustom body;

		public EntityCore(EntityType<? extends EntityCore> type, Level level) {
			super(type, level);
		}

		public static AttributeSupplier.Builder createAttributes() {
			// The core has 10 maximum health.
			return Mob.m_21552_().m_22268_(Attributes.f_22276_, 10.0D);
		}

		/** Ticks left of the red hurt flash. */
		public int getHurtTime() {
			return this.f_20916_;
		}

		@Override
		public void m_6667_(DamageSource source) {
			// Normal death handling runs first, then the linked body is removed.
			super.m_6667_(source);
			if (this.body != null) {
				this.body.m_146870_();
			}
		}
	}
}
