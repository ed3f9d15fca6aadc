/*
 * Binds an entity to its summoner that follows it and pays chakra at a fixed interval. On every
 * server tick it refreshes two mob effects on the summoner. It is registered with CrystalRelease
 * under the armour id when created for a summoner and cleared from there when removed. This keeps
 * the tracking and the entity's life paired.
 */
package net.quavivel.entity;

import javax.annotation.Nullable;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.quavivel.Chakra;
import net.quavivel.CrystalRelease;
import net.quavivel.init.ModEntities;
import net.quavivel.item.ItemJutsu;

/**
 * Crystal armour (shoton): a shell of crystal grown over its summoner; while worn the summoner
 * hits far harder and shrugs off blows, at a steady chakra cost.
 */
public class EntityCrystalArmor {
	private EntityCrystalArmor() {
	}

	public static class EC extends Entity implements ItemJutsu.IJutsu {
		private static final EntityDataAccessor<Integer> SUMMONER = SynchedEntityData.m_135353_(EC.class, EntityDataSerializers.f_135028_);
		private static final double CHAKRA_COST = 20.0D;

		public EC(EntityType<? extends EC> type, Level level) {
			super(type, level);
			this.f_19794_ = true;
			this.m_20242_(true);
		}

		public EC(LivingEntity summoner) {
			this(ModEntities.CRYSTAL_ARMOR.get(), summoner.m_9236_());
			this.f_19804_.m_135381_(SUMMONER, summoner.m_19879_());
			this.m_6034_(summoner.m_20185_(), summoner.m_20186_(), summoner.m_20189_());
			CrystalRelease.track(summoner, CrystalRelease.ARMOR_ENTITY_ID, this);
		}

		@Override
		protected void m_8097_() {
			this.f_19804_.m_135372_(SUMMONER, -1);
		}

		@Override
		public ItemJutsu.JutsuEnum.Type getJutsuType() {
			return ItemJutsu.JutsuEnum.Type.SHOTON;
		}

		@Nullable
		public LivingEntity getSummoner() {
			return this.m_9236_().m_6815_(this.f_19804_.m_135370_(SUMMONER)) instanceof LivingEntity living ? living : null;
		}

		@Override
		public void m_8119_() {
			super.m_8119_();
			LivingEntity summoner = this.getSummoner();
			if (summoner != null) {
				// Follows on both sides; skipped when the summoner id resolves to no living
				// entity.
				this.m_6034_(summoner.m_20185_(), summoner.m_20186_(), summoner.m_20189_());
			}
			if (this.m_9236_().m_5776_()) {
				return;
			}
			// Ends when the summoner is gone or dead, or on each tick divisible by
			// ARMOR_CHAKRA_INTERVAL when a player outside creative mode fails to pay 20 chakra.
			// Creative players and non-player summoners pay nothing.
			if (summoner == null || !summoner.m_6084_()
					|| this.f_19797_ % CrystalRelease.ARMOR_CHAKRA_INTERVAL == 0 && summoner instanceof Player player && !player.m_7500_()
					&& !Chakra.pathway(player).consume(CHAKRA_COST)) {
				this.m_146870_();
				return;
			}
			// Both effects last 22 ticks and are renewed every tick, so they lapse shortly after
			// the armour is removed. The two false flags make them non-ambient and hide their
			// particles.
			summoner.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 22, CrystalRelease.ARMOR_STRENGTH_AMPLIFIER, false, false));
			summoner.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 22, 2, false, false));
		}

		@Override
		public void m_142687_(Entity.RemovalReason reason) {
			// Untracking happens only on the server and before the base removal runs.
			if (!this.m_9236_().m_5776_()) {
				CrystalRelease.clearTracked(this.getSummoner(), CrystalRelease.ARMOR_ENTITY_ID, this);
			}
			super.m_142687_(reason);
		}

		@Override
		protected void m_7378_(net.minecraft.nbt.CompoundTag tag) {
		}

		@Override
		protected void m_7380_(net.minecraft.nbt.CompoundTag tag) {
		}
	}
}
