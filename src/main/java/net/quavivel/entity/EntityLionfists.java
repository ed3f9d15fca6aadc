/*
 * Keeps a chakra aura on a fighter and adds a chakra drain to their melee blows. The Jutsu
 * callback toggles it: casting spawns an EC bound to the caster by a synced entity id, and casting
 * again while one is found removes it. Each tick, EC moves to its user on both sides. On the
 * server, it bills a non-creative player 10 chakra every 20 ticks. When the user's last victim has
 * just been hurt, it drains up to 20 of that victim's chakra and adds 4 damage. It ends when the
 * user dies or is gone, or when a player cannot pay.
 */
package net.quavivel.entity;

import javax.annotation.Nullable;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.quavivel.Chakra;
import net.quavivel.init.ModEntities;
import net.quavivel.item.ItemJutsu;

/**
 * Twin lion fists (hyuga): lion heads of chakra shroud both fists; while they burn, each of the
 * user's blows drains the chakra of what it hits, and they cost the user chakra every second.
 */
public class EntityLionfists {
	private EntityLionfists() {
	}

	public static class EC extends Entity implements ItemJutsu.IJutsu {
		/**
		 * Entity id of the user, synced so clients can find the user too; -1 means none.
		 */
		private static final EntityDataAccessor<Integer> USER = SynchedEntityData.m_135353_(EC.class, EntityDataSerializers.f_135028_);
		private static final double CHAKRA_PER_SECOND = 10.0D;
		private Vec3 handRight = Vec3.f_82478_;
		private Vec3 handLeft = Vec3.f_82478_;
		/**
		 * Id of the victim already drained for the current blow, so each blow drains once; 0 means
		 * none.
		 */
		private int lastHurt;

		public EC(EntityType<? extends EC> type, Level level) {
			super(type, level);
			this.f_19794_ = true;
			this.m_20242_(true);
		}

		public EC(LivingEntity user) {
			this(ModEntities.LIONFISTS.get(), user.m_9236_());
			this.f_19804_.m_135381_(USER, user.m_19879_());
			this.m_6034_(user.m_20185_(), user.m_20186_(), user.m_20189_());
		}

		@Override
		protected void m_8097_() {
			this.f_19804_.m_135372_(USER, -1);
		}

		@Override
		public ItemJutsu.JutsuEnum.Type getJutsuType() {
			return ItemJutsu.JutsuEnum.Type.BYAKUGAN;
		}

		@Nullable
		public LivingEntity getUser() {
			return this.m_9236_().m_6815_(this.f_19804_.m_135370_(USER)) instanceof LivingEntity living ? living : null;
		}

		/** Where the renderer drew the user's hands this frame. */
		public void setClientHandVectors(Vec3 right, Vec3 left) {
			this.handRight = right;
			this.handLeft = left;
		}

		@Nullable
		private static EC find(LivingEntity user) {
			// Searches only within 3 blocks of the user, which works because the fists move onto
			// the user every tick.
			for (EC fists : user.m_9236_().m_45976_(EC.class, user.m_20191_().m_82400_(3.0D))) {
				if (fists.m_6084_() && fists.getUser() == user) {
					return fists;
				}
			}
			return null;
		}

		public static void forceDeactivate(Player player) {
			EC fists = find(player);
			if (fists != null) {
				fists.m_146870_();
			}
		}

		@Override
		public void m_8119_() {
			super.m_8119_();
			LivingEntity user = this.getUser();
			if (user != null) {
				this.m_6034_(user.m_20185_(), user.m_20186_(), user.m_20189_());
			}
			if (this.m_9236_().m_5776_()) {
				return;
			}
			// tickCount % 20 charges once a second; creative players and non-player users never
			// pay.
			if (user == null || !user.m_6084_()
					|| this.f_19797_ % 20 == 0 && user instanceof Player player && !player.m_7500_() && !Chakra.pathway(player).consume(CHAKRA_PER_SECOND)) {
				this.m_146870_();
				return;
			}
			LivingEntity hit = user.m_21214_();
			// hurtTime equal to hurtDuration means the victim was hurt this very tick, so the
			// user's blow has just landed.
			if (hit != null && hit.m_6084_() && hit.f_20916_ > 0 && hit.f_20916_ == hit.f_20917_ && hit.m_19879_() != this.lastHurt) {
				// Marking the victim first stops the extra 4 damage below, which can restart the
				// victim's hurt time, from causing a second drain.
				this.lastHurt = hit.m_19879_();
				// Drains min(amount, 20): a victim with 8 chakra loses 8, and one with 35 loses
				// 20.
				Chakra.pathway(hit).consume(Math.min(Chakra.pathway(hit).getAmount(), 20.0D));
				hit.m_6469_(ItemJutsu.causeJutsuDamage(this, user), 4.0F);
			} else if (hit == null || hit.f_20916_ == 0) {
				// Once the hurt effect has ended, the next blow can drain the same victim again.
				this.lastHurt = 0;
			}
		}

		@Override
		protected void m_7378_(net.minecraft.nbt.CompoundTag tag) {
		}

		@Override
		protected void m_7380_(net.minecraft.nbt.CompoundTag tag) {
		}

		/** Lights the fists; casting again puts them out. */
		public static class Jutsu implements ItemJutsu.IJutsuCallback {
			@Override
			public boolean createJutsu(ItemStack stack, LivingEntity entity, float power) {
				EC old = find(entity);
				if (old != null) {
					old.m_146870_();
					// A second cast puts the fists out and reports failure, since no new jutsu was
					// made.
					return false;
				}
				return entity.m_9236_().m_7967_(new EC(entity));
			}

			@Override
			public boolean isActivated(LivingEntity entity) {
				return find(entity) != null;
			}
		}
	}
}
