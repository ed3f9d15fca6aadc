package net.quavivel.entity;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.quavivel.init.ModEntities;
import net.quavivel.item.ItemJutsu;
import net.quavivel.procedure.ProcedureUtils;

/**
 * Mind body switch (yamanaka clan): the user's mind leaves its body and takes over the foe's for
 * a while; the user's own body lies helpless meanwhile, and what the taken body suffers, the
 * user's mind feels.
 */
public class EntityMindTransfer {
	private EntityMindTransfer() {
	}

	public static class EC extends Entity implements ItemJutsu.IJutsu {
		/**
		 * Ids are synced and resolved each tick; -1 means none. An entity that cannot be found
		 * counts as gone.
		 */
		private static final EntityDataAccessor<Integer> USER = SynchedEntityData.m_135353_(EC.class, EntityDataSerializers.f_135028_);
		private static final EntityDataAccessor<Integer> TARGET = SynchedEntityData.m_135353_(EC.class, EntityDataSerializers.f_135028_);
		/**
		 * 400 ticks, 20 seconds at 20 ticks a second.
		 */
		private static final int DURATION = 400;
		/**
		 * -1 means no reading yet, so the first tick never passes damage on.
		 */
		private float targetHealth = -1.0F;
		@Nullable
		private EntitySelf body;

		public EC(EntityType<? extends EC> type, Level level) {
			super(type, level);
			this.f_19794_ = true;
		}

		public EC(LivingEntity user, LivingEntity target) {
			this(ModEntities.MIND_TRANSFER.get(), user.m_9236_());
			this.f_19804_.m_135381_(USER, user.m_19879_());
			this.f_19804_.m_135381_(TARGET, target.m_19879_());
			this.m_6034_(user.m_20185_(), user.m_20186_(), user.m_20189_());
		}

		@Override
		protected void m_8097_() {
			this.f_19804_.m_135372_(USER, -1);
			this.f_19804_.m_135372_(TARGET, -1);
		}

		@Override
		public ItemJutsu.JutsuEnum.Type getJutsuType() {
			return ItemJutsu.JutsuEnum.Type.INTON;
		}

		@Nullable
		public LivingEntity getUser() {
			return this.m_9236_().m_6815_(this.f_19804_.m_135370_(USER)) instanceof LivingEntity living ? living : null;
		}

		@Nullable
		public LivingEntity getTarget() {
			return this.m_9236_().m_6815_(this.f_19804_.m_135370_(TARGET)) instanceof LivingEntity living ? living : null;
		}

		@Override
		public void m_8119_() {
			super.m_8119_();
			LivingEntity user = this.getUser();
			LivingEntity target = this.getTarget();
			if (this.m_9236_().m_5776_()) {
				return;
			}
			// Ends when either side is missing or dead, or after DURATION ticks.
			if (user == null || target == null || !user.m_6084_() || !target.m_6084_() || this.f_19797_ > DURATION) {
				this.m_146870_();
				return;
			}
			// The empty body, left behind where the user stood, is what others see of the user.
			if (this.body == null) {
				this.body = new EntitySelf(user);
				this.m_9236_().m_7967_(this.body);
			}
			// The empty body cannot act.
			user.m_20256_(new net.minecraft.world.phys.Vec3(0.0D, Math.min(0.0D, user.m_20184_().f_82480_), 0.0D));
			user.f_19864_ = true;
			// The taken body stops acting on its own.
			if (target instanceof net.minecraft.world.entity.Mob mob) {
				// Done every tick, since the mob's AI would pick a target and path again.
				mob.m_6710_(null);
				mob.m_21573_().m_26573_();
			}
			float health = target.m_21223_();
			// Half of each health drop passes to the user, e.g. 20→12 deals 4. Healing is not
			// passed on.
			if (this.targetHealth >= 0.0F && health < this.targetHealth) {
				user.m_6469_(ItemJutsu.causeJutsuDamage(this, null), (this.targetHealth - health) * 0.5F);
			}
			this.targetHealth = health;
		}

		@Override
		public void m_142687_(Entity.RemovalReason reason) {
			// The empty body goes along with this entity, whatever the removal reason.
			if (this.body != null) {
				this.body.m_146870_();
			}
			super.m_142687_(reason);
		}

		@Override
		protected void m_7378_(CompoundTag tag) {
		}

		@Override
		protected void m_7380_(CompoundTag tag) {
		}

		/** Takes over the foe the user looks at within 20 blocks. */
		public static class Jutsu implements ItemJutsu.IJutsuCallback {
			@Override
			public boolean createJutsu(ItemStack stack, LivingEntity entity, float power) {
				HitResult hit = ProcedureUtils.objectEntityLookingAt(entity, 20.0D);
				// Casts nothing, and returns false, unless the look ray hits a living entity.
				return hit instanceof EntityHitResult entityHit && entityHit.m_82443_() instanceof LivingEntity target
						&& entity.m_9236_().m_7967_(new EC(entity, target));
			}
		}
	}

	/**
	 * The user's empty body while its mind is away: a still double of the user, in the user's
	 * skin and gear, that goes when the mind comes back.
	 */
	public static class EntitySelf extends EntityClone.Base {
		public EntitySelf(EntityType<? extends EntitySelf> type, Level level) {
			super(type, level);
			// No AI, so the double stands still.
			this.m_21557_(true);
		}

		public EntitySelf(LivingEntity user) {
			super(ModEntities.MIND_TRANSFER_SELF.get(), user);
			this.m_21557_(true);
		}

		@Override
		public ItemJutsu.JutsuEnum.Type getJutsuType() {
			return ItemJutsu.JutsuEnum.Type.INTON;
		}

		@Override
		public boolean m_6469_(net.minecraft.world.damagesource.DamageSource source, float amount) {
			// Blows to the empty body land on the user.
			LivingEntity user = this.getSummoner();
			// The double itself is never hurt. With no summoner found, the hit fails.
			return user != null && user.m_6469_(source, amount);
		}
	}
}
