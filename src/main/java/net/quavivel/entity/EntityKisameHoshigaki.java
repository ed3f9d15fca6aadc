/*
 * Defines a hostile Akatsuki ninja mob that fights in melee. When the class loads, it adds itself
 * once to the shared TeamAkatsuki list and treats every class on that list as an ally. It hunts
 * whoever hurt it, and players only when isPlayerTargetAkatsuki accepts them. Each blow that lands
 * moves up to 20 chakra from the victim into its own pool. On the server, a synced flag switches
 * it to its second form once health falls below half.
 */
package net.quavivel.entity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;

/**
 * Kisame Hoshigaki of the Akatsuki: a swordsman of the mist with a vast chakra pool; his sword Samehada drains the chakra of those it cuts, and once hurt badly he takes his shark form.
 */
public class EntityKisameHoshigaki {
	private EntityKisameHoshigaki() {
	}

	public static class EntityCustom extends EntityNinjaMob.Base implements Enemy {
		static {
			// The contains check keeps the class from being listed twice.
			if (!EntityNinjaMob.TeamAkatsuki.contains(EntityCustom.class)) {
				EntityNinjaMob.TeamAkatsuki.add(EntityCustom.class);
			}
		}
		/**
		 * Synced to clients; the data setup below defines it as false.
		 */
		private static final EntityDataAccessor<Boolean> ALT_MODEL = SynchedEntityData.m_135353_(EntityCustom.class, EntityDataSerializers.f_135035_);

		public EntityCustom(EntityType<? extends EntityCustom> type, Level level) {
			// Passes ninja level 120 and a chakra pool of 8000 to the ninja base.
			super(type, level, 120, 8000.0D);
		}

		public static AttributeSupplier.Builder createAttributes() {
			// Starts from the ninja defaults and sets max health 300, attack damage 12 and
			// movement speed 0.5.
			return EntityNinjaMob.Base.createAttributes()
					.m_22268_(Attributes.f_22276_, 300.0D)
					.m_22268_(Attributes.f_22281_, 12.0D)
					.m_22268_(Attributes.f_22279_, 0.5D);
		}

		@Override
		protected void m_8099_() {
			this.f_21345_.m_25352_(0, new FloatGoal(this));
			this.f_21345_.m_25352_(2, new MeleeAttackGoal(this, 1.2D, true));
			this.f_21345_.m_25352_(5, new WaterAvoidingRandomStrollGoal(this, 0.5D));
			this.f_21345_.m_25352_(6, new LookAtPlayerGoal(this, Player.class, 15.0F));
			this.f_21345_.m_25352_(7, new RandomLookAroundGoal(this));
			this.f_21346_.m_25352_(1, new HurtByTargetGoal(this));
			// Retaliation at priority 1 comes first. This goal checks on a random 1-in-10 tick
			// basis and needs sight of the player. It takes only players that
			// isPlayerTargetAkatsuki accepts.
			this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, Player.class, 10, true, false,
					target -> target instanceof Player player && this.isPlayerTargetAkatsuki(player)));
		}

		@Override
		protected boolean isHostileNinja() {
			return true;
		}

		@Override
		public boolean m_7307_(Entity entity) {
			// Null is never an ally. The match is on the exact class, so a subclass of a listed
			// member does not count.
			return entity != null && (super.m_7307_(entity) || EntityNinjaMob.TeamAkatsuki.contains(entity.getClass()));
		}

		@Override
		protected void m_8097_() {
			super.m_8097_();
			this.f_19804_.m_135372_(ALT_MODEL, false);
		}

		/** The fused shark form, taken at half health. */
		public boolean useAltModel() {
			return this.f_19804_.m_135370_(ALT_MODEL);
		}

		@Override
		public boolean m_7327_(Entity target) {
			boolean hit = super.m_7327_(target);
			if (hit && target instanceof LivingEntity living) {
				// Drains at most 20: a victim with 12 chakra loses 12, and one with 50 loses 20.
				double drained = Math.min(20.0D, net.quavivel.Chakra.pathway(living).getAmount());
				// The mob gains the chakra only if the victim's consume succeeds.
				if (drained > 0.0D && net.quavivel.Chakra.pathway(living).consume(drained)) {
					this.getChakraPathway().add(drained);
				}
			}
			return hit;
		}

		@Override
		public void m_8119_() {
			super.m_8119_();
			// Server only and one way: nothing here turns the flag back off, even after healing.
			// With 300 max health, it turns on below 150.
			if (!this.m_9236_().m_5776_() && !this.useAltModel() && this.m_21223_() < this.m_21233_() * 0.5F) {
				this.f_19804_.m_135381_(ALT_MODEL, true);
			}
		}
	}
}
