/*
 * Builds a link entity that ties a target's motion and facing to the caster's. Caster and target
 * are stored as synced entity ids and resolved from the level on each call. On each server tick,
 * the link moves to the caster and copies the caster's velocity, yaw and pitch onto the target.
 * The link ends when either party is gone or fails m_6084_, when the two are more than 30 blocks
 * apart, or when a player caster cannot pay chakra on a 20-tick beat. The save and load hooks are
 * empty, so the ids are not written to saved data.
 */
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
 * Shadow imitation (nara clan): the user's shadow stretches out to the foe's and binds it; while
 * bound the foe cannot move on its own and copies the user's movements.
 */
public class EntityShadowImitation {
	private EntityShadowImitation() {
	}

	public static class EC extends Entity implements ItemJutsu.IJutsu {
		/**
		 * Synced caster id; it stays -1 until the pairing constructor sets it.
		 */
		private static final EntityDataAccessor<Integer> USER = SynchedEntityData.m_135353_(EC.class, EntityDataSerializers.f_135028_);
		private static final EntityDataAccessor<Integer> TARGET = SynchedEntityData.m_135353_(EC.class, EntityDataSerializers.f_135028_);
		/**
		 * Charged once every 20 ticks of f_19797_, so 8 per cycle.
		 */
		private static final double CHAKRA_PER_SECOND = 8.0D;

		public EC(EntityType<? extends EC> type, Level level) {
			super(type, level);
			this.f_19794_ = true;
		}

		public EC(LivingEntity user, LivingEntity target) {
			this(ModEntities.SHADOW_IMITATION.get(), user.m_9236_());
			this.f_19804_.m_135381_(USER, user.m_19879_());
			this.f_19804_.m_135381_(TARGET, target.m_19879_());
			// Starts at the caster's feet; each server tick moves it back there.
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
			// && binds tighter than ||, so the chakra clause only counts when f_19797_ is a
			// multiple of 20, and only for a Player whose m_7500_ is false. The 30-block range is
			// compared squared, against 900.
			if (user == null || target == null || !user.m_6084_() || !target.m_6084_() || user.m_20280_(target) > 30.0D * 30.0D
					|| this.f_19797_ % 20 == 0 && user instanceof net.minecraft.world.entity.player.Player player && !player.m_7500_()
					&& !net.quavivel.Chakra.pathway(player).consume(CHAKRA_PER_SECOND)) {
				this.m_146870_();
				return;
			}
			this.m_6034_(user.m_20185_(), user.m_20186_(), user.m_20189_());
			// The target takes the caster's velocity each tick, so a caster standing still gives
			// it zero velocity.
			target.m_20256_(user.m_20184_());
			target.m_146922_(user.m_146908_());
			target.m_146926_(user.m_146909_());
			// Mobs also get m_26573_ on their m_21573_() every tick, on top of the copied motion.
			if (target instanceof net.minecraft.world.entity.Mob mob) {
				mob.m_21573_().m_26573_();
			}
		}

		@Override
		protected void m_7378_(CompoundTag tag) {
		}

		@Override
		protected void m_7380_(CompoundTag tag) {
		}

		/** Binds the foe the user looks at within 30 blocks; casting again lets go. */
		public static class Jutsu implements ItemJutsu.IJutsuCallback {
			@Override
			public boolean createJutsu(ItemStack stack, LivingEntity entity, float power) {
				// Toggle: searches a box grown by 2 blocks for a link whose caster is this entity.
				// The link sits at the caster's position, so it falls inside that box. Finding one
				// removes it and returns false.
				for (EC old : entity.m_9236_().m_45976_(EC.class, entity.m_20191_().m_82400_(2.0D))) {
					if (old.getUser() == entity) {
						old.m_146870_();
						return false;
					}
				}
				// Binding needs a LivingEntity hit by the look within 30 blocks, and the level
				// must accept the new link.
				HitResult hit = ProcedureUtils.objectEntityLookingAt(entity, 30.0D);
				return hit instanceof EntityHitResult entityHit && entityHit.m_82443_() instanceof LivingEntity target
						&& entity.m_9236_().m_7967_(new EC(entity, target));
			}
		}
	}
}
