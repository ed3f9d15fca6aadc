/*
 * A hyuga's trigram field. Spawned at a player, it picks the nearest targetable living thing
 * within four blocks on every server tick and lands two one-damage palms on it, each draining up
 * to 5 chakra, until 64 palms have landed. The user is kept as an entity id in synced data, so
 * both sides can resolve it. isActivated and forceDeactivate find a player's field by searching
 * around that player. The field also ends when its user is dead or can't be found, or when it is
 * older than 40 ticks and no target is in reach.
 */
package net.quavivel.entity;

import javax.annotation.Nullable;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.quavivel.Chakra;
import net.quavivel.init.ModEntities;
import net.quavivel.item.ItemJutsu;

/**
 * Eight trigrams sixty-four palms: the trigram field spreads under the hyuga and every palm that
 * lands on the one standing in it closes a chakra point; sixty-four palms, then it ends.
 */
public class EntityEightTrigrams {
	private EntityEightTrigrams() {
	}

	public static class EC extends Entity implements ItemJutsu.IJutsu {
		/**
		 * The user's entity id, -1 until set; it is looked up in the level on every call to
		 * getUser.
		 */
		private static final EntityDataAccessor<Integer> USER = SynchedEntityData.m_135353_(EC.class, EntityDataSerializers.f_135028_);
		private static final int PALMS = 64;
		private static final double RADIUS = 4.0D;
		private int palms;

		public EC(EntityType<? extends EC> type, Level level) {
			super(type, level);
			this.f_19794_ = true;
		}

		public EC(Player user) {
			this(ModEntities.EIGHT_TRIGRAMS.get(), user.m_9236_());
			this.f_19804_.m_135381_(USER, user.m_19879_());
			this.m_7678_(user.m_20185_(), user.m_20186_(), user.m_20189_(), user.m_146908_(), 0.0F);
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

		@Nullable
		private static EC find(Player player) {
			// Only fields within RADIUS of the player's box are found; the field stays where it
			// spawned, so a user who walks away counts as not activated.
			for (EC field : player.m_9236_().m_45976_(EC.class, player.m_20191_().m_82400_(RADIUS))) {
				if (field.m_6084_() && field.getUser() == player) {
					return field;
				}
			}
			return null;
		}

		/** The player is in the middle of the sixty-four palms. */
		public static boolean isActivated(Player player) {
			return find(player) != null;
		}

		/** Ends the palms at once (the byakugan closed). */
		public static void forceDeactivate(Player player) {
			EC field = find(player);
			if (field != null) {
				field.m_146870_();
			}
		}

		/** Two palms a tick on the nearest foe in the field; each drains its chakra. */
		@Override
		public void m_8119_() {
			super.m_8119_();
			LivingEntity user = this.getUser();
			if (this.m_9236_().m_5776_()) {
				return;
			}
			// Once palms reaches 64, the field is removed on the following tick.
			if (user == null || !user.m_6084_() || this.palms >= PALMS) {
				this.m_146870_();
				return;
			}
			LivingEntity target = null;
			for (LivingEntity living : this.m_9236_().m_6443_(LivingEntity.class, this.m_20191_().m_82400_(RADIUS),
					e -> e != user && e.m_6084_() && ItemJutsu.canTarget(e))) {
				// Keeps the candidate closest to the user by squared distance; on a tie the one
				// listed first stays.
				if (target == null || living.m_20280_(user) < target.m_20280_(user)) {
					target = living;
				}
			}
			if (target == null) {
				// With no target in reach the field waits until it is past 40 ticks old (two
				// seconds) and then ends; a target that comes into reach before then is still
				// struck.
				if (this.f_19797_ > 40) {
					this.m_146870_();
				}
				return;
			}
			if (user instanceof Mob mob) {
				mob.m_21563_().m_24960_(target, 30.0F, 30.0F);
			}
			// The palms check inside the loop stops at exactly 64 even partway through a pair;
			// with a target always in reach that takes 32 ticks.
			for (int i = 0; i < 2 && this.palms < PALMS; i++) {
				++this.palms;
				// Clears the hurt cooldown so the second palm of the same tick is not ignored.
				target.f_19802_ = 0;
				target.m_6469_(ItemJutsu.causeJutsuDamage(user, user), 1.0F);
				// The drain is capped at what the target still has: with 3 left it consumes 3,
				// with 20 left it consumes 5.
				Chakra.pathway(target).consume(Math.min(Chakra.pathway(target).getAmount(), 5.0D));
			}
		}

		@Override
		protected void m_7378_(net.minecraft.nbt.CompoundTag tag) {
			this.palms = tag.m_128451_("palms");
		}

		@Override
		protected void m_7380_(net.minecraft.nbt.CompoundTag tag) {
			tag.m_128405_("palms", this.palms);
		}
	}
}
