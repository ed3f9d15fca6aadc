/*
 * Preta path that raises an EntityPretaShield when a chakra-using target is close or a
 * chakra-using attacker hits it. The shield is tracked by reference and UUID and found again
 * through resolveShield. Periodic lifespan refreshes keep it alive, and it is discarded when this
 * entity is removed. New shields are rate-limited by nextShieldTick; urgent (ninjutsu) hits
 * shorten the gap to 20 ticks instead of SHIELD_COOLDOWN.
 */
package net.quavivel.entity;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.quavivel.Chakra;
import net.quavivel.ai.NYDOAINinjaPresets;
import net.quavivel.init.ModEntities;
import net.quavivel.item.ItemJutsu;

public class EntityPainPreta {
	private EntityPainPreta() {}

	public static class EntityCustom extends EntityPainPathBase {
		private static final int SHIELD_LIFESPAN = 100;
		private static final int SHIELD_COOLDOWN = 60;
		/**
		 * Live reference, re-found through m_20202_ or activeShieldUuid after it is dropped or the
		 * entity is reloaded.
		 */
		private EntityPretaShield.EntityCustom activeShield;
		private UUID activeShieldUuid;
		/**
		 * Tick deadline compared against f_19797_; a non-urgent shield cannot be created before
		 * it.
		 */
		private int nextShieldTick;

		public EntityCustom(EntityType<? extends EntityCustom> type, Level level) {
			super(type, level, 3, 130, 7000.0, NYDOAINinjaPresets.PAIN_PRETA);
		}

		public EntityCustom(Level level) {
			this(ModEntities.PAIN_PRETA.get(), level);
		}

		public static AttributeSupplier.Builder createAttributes() {
			return EntityPainPathBase.createAttributes()
					.m_22268_(Attributes.f_22281_, 20.0)
					.m_22268_(Attributes.f_22279_, 0.5);
		}

		@Override
		protected void m_8099_() {
			super.m_8099_();
		}

		@Override
		protected void m_8024_() {
			super.m_8024_();
			EntityPretaShield.EntityCustom shield = this.resolveShield();
			// Every 20 ticks the lifespan is raised to at least 20 past the shield's own counter;
			// e.g. a shield whose f_19797_ is 150 gets 170, and one at 30 gets 100.
			if (shield != null && this.f_19797_ % 20 == 0) {
				shield.setLifeSpan(Math.max(SHIELD_LIFESPAN, shield.f_19797_ + 20));
			}
			LivingEntity target = this.m_5448_();
			// The shield is raised proactively only when the deadline has passed, m_20280_(target)
			// is under 36.0 and the target has chakra.
			if (target != null && this.f_19797_ >= this.nextShieldTick && this.m_20280_(target) < 36.0
					&& Chakra.pathway(target).getAmount() > 0.0) {
				this.activateShield(false);
			}
		}

		@Override
		public boolean m_6469_(DamageSource source, float amount) {
			Entity attacker = source.m_7639_();
			// Any hit from a living attacker with chakra triggers the shield before super handles
			// the damage; ninjutsu sources count as urgent.
			if (!this.m_9236_().m_5776_() && attacker instanceof LivingEntity living
					&& Chakra.pathway(living).getAmount() > 0.0) {
				this.activateShield(ItemJutsu.isDamageSourceNinjutsu(source));
			}
			return super.m_6469_(source, amount);
		}

		private boolean activateShield(boolean urgent) {
			if (this.m_9236_().m_5776_() || !this.m_6084_()) {
				return false;
			}
			EntityPretaShield.EntityCustom shield = this.resolveShield();
			if (shield != null) {
				// An existing shield is refreshed instead of duplicated, and the cooldown is
				// pushed back just as for a new one.
				shield.setLifeSpan(SHIELD_LIFESPAN);
				this.nextShieldTick = this.f_19797_ + (urgent ? 20 : SHIELD_COOLDOWN);
				return true;
			}
			// Urgent calls skip the cooldown check.
			if (!urgent && this.f_19797_ < this.nextShieldTick) {
				return false;
			}
			EntityPretaShield.EntityCustom created = new EntityPretaShield.EntityCustom(this);
			created.setLifeSpan(SHIELD_LIFESPAN);
			// A failed spawn leaves nextShieldTick unchanged, so the next eligible tick tries
			// again.
			if (!this.m_9236_().m_7967_(created)) {
				return false;
			}
			this.activeShield = created;
			this.activeShieldUuid = created.m_20148_();
			// E.g. at tick 500 an urgent shield sets the deadline to 520, a normal one to 560.
			this.nextShieldTick = this.f_19797_ + (urgent ? 20 : SHIELD_COOLDOWN);
			return true;
		}

		private EntityPretaShield.EntityCustom resolveShield() {
			if (this.activeShield != null && this.activeShield.m_6084_()) {
				return this.activeShield;
			}
			this.activeShield = null;
			// Before the UUID lookup, the entity returned by m_20202_ is adopted if it is a live
			// shield, and its UUID is stored.
			if (this.m_20202_() instanceof EntityPretaShield.EntityCustom shield && shield.m_6084_()) {
				this.activeShield = shield;
				this.activeShieldUuid = shield.m_20148_();
				return shield;
			}
			if (this.activeShieldUuid == null || !(this.m_9236_() instanceof ServerLevel server)) {
				return null;
			}
			Entity entity = server.m_8791_(this.activeShieldUuid);
			if (entity instanceof EntityPretaShield.EntityCustom shield && shield.m_6084_()) {
				this.activeShield = shield;
				return shield;
			}
			// The UUID is cleared after a failed lookup, so later calls skip the level search.
			this.activeShieldUuid = null;
			return null;
		}

		@Override
		public void m_142687_(Entity.RemovalReason reason) {
			if (!this.m_9236_().m_5776_()) {
				EntityPretaShield.EntityCustom shield = this.resolveShield();
				if (shield != null) {
					// The shield is removed with its owner so it does not outlive this entity.
					shield.m_146870_();
				}
			}
			super.m_142687_(reason);
		}

		@Override
		public void m_7380_(CompoundTag tag) {
			super.m_7380_(tag);
			if (this.activeShieldUuid != null) {
				tag.m_128362_("PretaShieldUUID", this.activeShieldUuid);
			}
			tag.m_128405_("NextShieldTick", this.nextShieldTick);
		}

		@Override
		public void m_7378_(CompoundTag tag) {
			super.m_7378_(tag);
			this.activeShieldUuid = tag.m_128403_("PretaShieldUUID") ? tag.m_128342_("PretaShieldUUID") : null;
			// The tick counter restarts at zero on load, so the stored deadline is capped to one cooldown.
			this.nextShieldTick = Math.min(tag.m_128451_("NextShieldTick"), SHIELD_COOLDOWN);
		}
	}
}
