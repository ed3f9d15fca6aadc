/*
 * A rideable cloud, built on the shield base, seats its summoner on its first server tick and lets
 * them steer. Every 20 ticks a summoner who is a player not in creative pays 5 chakra. If the
 * pathway can't pay, the cloud sets its synced dead flag and removes itself. While the summoner
 * rides, vertical speed follows their look. The nested Jutsu toggles: it dismisses a cloud the
 * caster already rides instead of making a new one.
 */
package net.quavivel.entity;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.quavivel.Chakra;
import net.quavivel.init.ModEntities;
import net.quavivel.item.ItemJiton;
import net.quavivel.item.ItemJutsu;

/**
 * Sand levitation (jiton): a cloud of sand (or iron sand) that carries its master through the air
 * where it looks, at a chakra cost every second.
 */
public class EntitySandLevitation {
	private EntitySandLevitation() {
	}

	public static class EC extends EntityShieldBase implements ItemJutsu.IJutsu {
		private static final EntityDataAccessor<Integer> SAND_TYPE = SynchedEntityData.m_135353_(EC.class, EntityDataSerializers.f_135028_);
		private static final EntityDataAccessor<Boolean> DEAD = SynchedEntityData.m_135353_(EC.class, EntityDataSerializers.f_135035_);

		public EC(EntityType<? extends EC> type, Level level) {
			super(type, level);
			this.m_20242_(true);
		}

		public EC(LivingEntity summoner, ItemJiton.Type type) {
			super(ModEntities.SAND_LEVITATION.get(), summoner);
			this.m_20242_(true);
			// The sand type is stored as an id and turned back into a type by getSandType.
			this.f_19804_.m_135381_(SAND_TYPE, type.getID());
			this.setOwnerCanSteer(true, 0.6F);
		}

		@Override
		protected void m_8097_() {
			super.m_8097_();
			this.f_19804_.m_135372_(SAND_TYPE, ItemJiton.Type.SAND.getID());
			this.f_19804_.m_135372_(DEAD, false);
		}

		@Override
		public ItemJutsu.JutsuEnum.Type getJutsuType() {
			return ItemJutsu.JutsuEnum.Type.JITON;
		}

		public ItemJiton.Type getSandType() {
			return ItemJiton.Type.getTypeFromId(this.f_19804_.m_135370_(SAND_TYPE));
		}

		/** The cloud is breaking up. */
		public boolean getIsDead() {
			return this.f_19804_.m_135370_(DEAD);
		}

		@Override
		public void m_8119_() {
			LivingEntity summoner = this.getSummoner();
			// This runs before the base tick so that the summoner is seated on tick 1. It skips
			// summoners who are already riding something.
			if (!this.m_9236_().m_5776_() && this.f_19797_ == 1 && summoner != null && !summoner.m_20159_()) {
				summoner.m_7998_(this, true);
			}
			super.m_8119_();
			if (this.m_9236_().m_5776_() || summoner == null) {
				return;
			}
			// The charge falls every 20 ticks and skips creative players and summoners that aren't
			// players. A 100-tick ride costs charges on ticks 20, 40, 60, 80 and 100: 25 chakra.
			if (this.f_19797_ % 20 == 0 && summoner instanceof Player player && !player.m_7500_() && !Chakra.pathway(player).consume(5.0D)) {
				// The flag is set before removal so that the synced value reads true for the
				// breaking-up state.
				this.f_19804_.m_135381_(DEAD, true);
				this.m_146870_();
				return;
			}
			// The climb applies only while the summoner is the cloud's controlling passenger.
			if (summoner == this.m_146895_()) {
				Vec3 look = summoner.m_20154_();
				// Each tick adds 0.05 × the look vector's vertical part: looking straight up
				// climbs 0.05 more per tick, and looking straight down sinks by the same.
				this.m_20256_(this.m_20184_().m_82520_(0.0D, look.f_82480_ * 0.05D, 0.0D));
			}
		}

		/** Raises the cloud under the caster, or lets it crumble. */
		public static class Jutsu implements ItemJutsu.IJutsuCallback {
			@Override
			public boolean createJutsu(ItemStack stack, LivingEntity entity, float power) {
				// Casting while riding a cloud removes it and returns false, so no new cloud is
				// made.
				if (entity.m_20202_() instanceof EC cloud) {
					cloud.m_146870_();
					return false;
				}
				return entity.m_9236_().m_7967_(new EC(entity, ItemJiton.Type.SAND));
			}
		}
	}
}
