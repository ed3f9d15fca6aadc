/*
 * Naraka path that keeps itself and allied paths healed by summoning an EntityKingOfHell and
 * pointing it at the most wounded of them. Each AI step resolves the king and a repair target,
 * doing a full rescan every HEAL_RETARGET_INTERVAL ticks and otherwise re-checking the stored
 * target UUID. With a king alive it refreshes or clears the king's healing entity and dismisses an
 * idle king after a cooldown. Without one it pays KING_CHAKRA_USAGE chakra to summon it. UUIDs and
 * deadlines are saved so a reloaded path can find its king and target again.
 */
package net.quavivel.entity;

import java.util.Comparator;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.quavivel.ai.NYDOAINinjaPresets;
import net.quavivel.init.ModEntities;

public class EntityPainNaraka {
	private EntityPainNaraka() {}

	public static class EntityCustom extends EntityPainPathBase {
		private static final double KING_CHAKRA_USAGE = 100.0f;
		private static final int KING_RETRY_COOLDOWN = 200;
		private static final int HEAL_RETARGET_INTERVAL = 20;
		private static final double REPAIR_RADIUS = 28.0f;
		/**
		 * Live reference, dropped whenever the king is gone; kingOfHellUuid outlives it and is
		 * what resolveKingOfHell uses to find the king again after a reload.
		 */
		private EntityKingOfHell.EntityCustom kingOfHell;
		private UUID kingOfHellUuid;
		private UUID repairTargetUuid;
		/**
		 * Deadlines compared against f_19797_: nextKingAttempt gates new summons and, plus
		 * KING_RETRY_COOLDOWN, the dismissal of an idle king; nextHealRetarget gates the full scan
		 * in findRepairTarget.
		 */
		private int nextKingAttempt;
		private int nextHealRetarget;

		public EntityCustom(EntityType<? extends EntityCustom> type, Level level) {
			super(type, level, 4, 130, 7000.0, NYDOAINinjaPresets.PAIN_NARAKA);
		}

		public EntityCustom(Level level) {
			this(ModEntities.PAIN_NARAKA.get(), level);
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
			// All king handling runs only when m_5776_ reports false; otherwise the step stops
			// after super.
			if (this.m_9236_().m_5776_()) {
				return;
			}
			EntityKingOfHell.EntityCustom king = this.resolveKingOfHell();
			// On a rescan tick the nearest-to-death candidate is picked fresh; between rescans
			// only the remembered UUID is re-validated, so the target stays stable for up to 20
			// ticks.
			LivingEntity repairTarget = this.f_19797_ >= this.nextHealRetarget ? this.findRepairTarget() : this.resolveRepairTarget();
			if (this.f_19797_ >= this.nextHealRetarget) {
				this.nextHealRetarget = this.f_19797_ + HEAL_RETARGET_INTERVAL;
				this.repairTargetUuid = repairTarget != null ? repairTarget.m_20148_() : null;
			}
			if (king != null) {
				if (repairTarget != null && this.shouldRepair(repairTarget)) {
					// Re-sends the target once per 20-tick cycle, on remainder 4, instead of every
					// tick.
					if (this.f_19797_ % HEAL_RETARGET_INTERVAL == 4) {
						king.setHealingEntity(repairTarget);
					}
					return;
				}
				// The target recovered past 95% health or vanished, so the king stops healing and
				// the stored target is forgotten.
				king.setHealingEntity(null);
				this.repairTargetUuid = null;
				// Dismisses only when no target was found and the cooldown has run out twice over;
				// e.g. summoned at tick 1000 sets nextKingAttempt 1200, so dismissal is possible
				// from tick 1401.
				if (repairTarget == null && this.f_19797_ > this.nextKingAttempt + KING_RETRY_COOLDOWN) {
					king.beginDismissing();
					this.kingOfHell = null;
					this.kingOfHellUuid = null;
				}
				return;
			}
			if (repairTarget != null && this.f_19797_ >= this.nextKingAttempt && this.consumeChakra(KING_CHAKRA_USAGE)) {
				EntityKingOfHell.EntityCustom created = new EntityKingOfHell.EntityCustom(this, KING_CHAKRA_USAGE);
				// The cooldown is set before spawning, so a failed summon also waits 200 ticks
				// before the next try.
				this.nextKingAttempt = this.f_19797_ + KING_RETRY_COOLDOWN;
				if (created.hasValidSummonPosition() && this.m_9236_().m_7967_(created)) {
					this.kingOfHell = created;
					this.kingOfHellUuid = created.m_20148_();
					this.repairTargetUuid = repairTarget.m_20148_();
					created.setHealingEntity(repairTarget);
					this.standStillFor(HEAL_RETARGET_INTERVAL);
				} else {
					// refund the chakra spent on the failed summon
					this.consumeChakra(-KING_CHAKRA_USAGE);
					this.kingOfHell = null;
					this.kingOfHellUuid = null;
				}
			}
		}

		/**
		 * A candidate qualifies when it is alive, in the same level, below 95% of max health (94
		 * of 100 passes, 95 does not), and is either this entity or an allied path.
		 */
		private boolean shouldRepair(LivingEntity entity) {
			return entity != null && entity.m_6084_() && entity.m_9236_() == this.m_9236_()
					&& entity.m_21223_() < entity.m_21233_() * 0.95f
					&& (entity.equals(this) || entity instanceof EntityPainPathBase path && this.m_7307_(path));
		}

		private LivingEntity findRepairTarget() {
			// Self-repair only starts below 65%, a stricter bar than the 95% that keeps an
			// existing target.
			LivingEntity self = this.m_21223_() < this.m_21233_() * 0.65f ? this : null;
			LivingEntity ally = this.m_9236_()
					.m_6443_(EntityPainPathBase.class, this.m_20191_().m_82400_(REPAIR_RADIUS),
							path -> path != this && this.m_7307_(path) && this.shouldRepair(path))
					.stream()
					.min(Comparator.comparingDouble(path -> path.m_21223_() / Math.max(1.0f, path.m_21233_())))
					.orElse(null);
			if (self == null) {
				return ally;
			}
			if (ally == null) {
				return self;
			}
			// Lower fraction wins and a tie goes to self; e.g. self 60/100 against an ally at
			// 50/100 picks the ally.
			return self.m_21223_() / self.m_21233_() <= ally.m_21223_() / ally.m_21233_() ? self : ally;
		}

		private LivingEntity resolveRepairTarget() {
			if (this.repairTargetUuid == null || !(this.m_9236_() instanceof ServerLevel server)) {
				return null;
			}
			Entity entity = server.m_8791_(this.repairTargetUuid);
			// The stored target is kept only while it still passes shouldRepair, so a healed or
			// dead entity resolves to null.
			return entity instanceof LivingEntity living && this.shouldRepair(living) ? living : null;
		}

		private EntityKingOfHell.EntityCustom resolveKingOfHell() {
			if (this.kingOfHell != null && this.kingOfHell.m_6084_()) {
				return this.kingOfHell;
			}
			this.kingOfHell = null;
			if (this.kingOfHellUuid == null || !(this.m_9236_() instanceof ServerLevel server)) {
				return null;
			}
			Entity entity = server.m_8791_(this.kingOfHellUuid);
			if (entity instanceof EntityKingOfHell.EntityCustom king && king.m_6084_()) {
				this.kingOfHell = king;
				return king;
			}
			// The UUID is cleared once the lookup fails, so later calls skip the level search.
			this.kingOfHellUuid = null;
			return null;
		}

		@Override
		public void m_142687_(Entity.RemovalReason reason) {
			// The king is dismissed with its summoner so it is not left behind after this path is
			// removed.
			if (!this.m_9236_().m_5776_()) {
				EntityKingOfHell.EntityCustom king = this.resolveKingOfHell();
				if (king != null) {
					king.beginDismissing();
				}
			}
			super.m_142687_(reason);
		}

		@Override
		public void m_7380_(CompoundTag tag) {
			super.m_7380_(tag);
			if (this.kingOfHellUuid != null) {
				tag.m_128362_("KingOfHellUUID", this.kingOfHellUuid);
			}
			if (this.repairTargetUuid != null) {
				tag.m_128362_("RepairTargetUUID", this.repairTargetUuid);
			}
			tag.m_128405_("NextKingAttempt", this.nextKingAttempt);
			tag.m_128405_("NextHealRetarget", this.nextHealRetarget);
		}

		@Override
		public void m_7378_(CompoundTag tag) {
			super.m_7378_(tag);
			this.kingOfHellUuid = tag.m_128403_("KingOfHellUUID") ? tag.m_128342_("KingOfHellUUID") : null;
			this.repairTargetUuid = tag.m_128403_("RepairTargetUUID") ? tag.m_128342_("RepairTargetUUID") : null;
			// The tick counter restarts at zero on load, so stored deadlines are capped to one interval.
			this.nextKingAttempt = Math.min(tag.m_128451_("NextKingAttempt"), KING_RETRY_COOLDOWN);
			this.nextHealRetarget = Math.min(tag.m_128451_("NextHealRetarget"), HEAL_RETARGET_INTERVAL);
		}
	}
}
