/*
 * Fires a volley of homing rings of light. The Jutsu callback collects live, visible foes around
 * the caster and spawns one EC that holds them. On the server, EC stays on the caster and each
 * tick removes the first target and launches an EntityRing at it. It discards itself once the list
 * runs out or the caster is gone. Each ring first flies along the caster's look, then homes on its
 * target's eyes, deals 6 damage to any entity it strikes and vanishes.
 */
package net.quavivel.entity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.quavivel.init.ModEntities;
import net.quavivel.item.ItemJutsu;

/**
 * Laser circus (swift release): many thin rings of light that fly out in one quick volley and
 * hunt their targets.
 */
public class EntityLaserCircus {
	private EntityLaserCircus() {
	}

	/**
	 * The circus itself: it stays with the caster and lets one ring fly each tick, each at the
	 * next of the foes the jutsu picked.
	 */
	public static class EC extends Entity implements ItemJutsu.IJutsu {
		/**
		 * Queue of foes still to be shot; one is removed each server tick.
		 */
		private final List<LivingEntity> targets = new ArrayList<>();
		/**
		 * Neither saved nor synced; a null user makes the circus discard itself on its first
		 * server tick.
		 */
		private LivingEntity user;

		public EC(EntityType<? extends EC> type, Level level) {
			super(type, level);
			this.f_19794_ = true;
			this.m_20242_(true);
		}

		public EC(LivingEntity user, List<LivingEntity> targets) {
			this(ModEntities.LASER_CIRCUS.get(), user.m_9236_());
			this.user = user;
			this.targets.addAll(targets);
			this.m_20359_(user);
		}

		@Override
		public ItemJutsu.JutsuEnum.Type getJutsuType() {
			return ItemJutsu.JutsuEnum.Type.SWIFT;
		}

		@Override
		public void m_8119_() {
			super.m_8119_();
			if (this.m_9236_().m_5776_())
				return;
			if (this.user == null || !this.user.m_6084_() || this.targets.isEmpty()) {
				this.m_146870_();
				return;
			}
			this.m_20359_(this.user);
			// Targets are taken in the order the search found them; with six targets, the last
			// ring leaves on the sixth tick.
			EntityRing ring = new EntityRing(this.user, this.targets.remove(0));
			net.minecraft.world.phys.Vec3 look = this.user.m_20252_(1.0F);
			// The 0.3 upward lift and a spread of 10 fan the rings out before homing starts.
			ring.shoot(look.f_82479_, look.f_82480_ + 0.3D, look.f_82481_, 0.8F, 10.0F, true);
			this.m_9236_().m_7967_(ring);
		}

		@Override
		protected void m_8097_() {
		}

		@Override
		protected void m_7378_(CompoundTag tag) {
		}

		@Override
		protected void m_7380_(CompoundTag tag) {
		}

		/** The jutsu: a ring for each foe in sight within 30 blocks, four (and one per power) at the most. */
		public static class Jutsu implements ItemJutsu.IJutsuCallback {
			@Override
			public boolean createJutsu(net.minecraft.world.item.ItemStack stack, LivingEntity entity, float power) {
				List<LivingEntity> targets = new ArrayList<>();
				// Searches a box reaching 30 blocks beyond the caster's bounding box. It skips the
				// caster, the dead, anything canTarget rejects and anything out of sight.
				for (LivingEntity target : entity.m_9236_().m_6443_(LivingEntity.class, entity.m_20191_().m_82400_(30.0D),
						e -> e != entity && e.m_6084_() && ItemJutsu.canTarget(e) && entity.m_142582_(e))) {
					targets.add(target);
					// The cap is 4 plus the whole part of power: power 2.7 allows 6 rings.
					if (targets.size() >= 4 + (int) power) {
						break;
					}
				}
				// If no foe is found, nothing is spawned and the cast fails.
				return !targets.isEmpty() && entity.m_9236_().m_7967_(new EC(entity, targets));
			}
		}
	}

	/** One ring of light; it homes on its target and burns it. */
	public static class EntityRing extends EntityScalableProjectile.Base implements ItemJutsu.IJutsu {
		private Entity target;

		public EntityRing(EntityType<? extends EntityRing> type, Level level) {
			super(type, level);
			this.setOGSize(0.5F, 0.1F);
			this.m_20242_(true);
		}

		public EntityRing(LivingEntity shooter, Entity target) {
			super(ModEntities.LASER_RING.get(), shooter);
			this.setOGSize(0.5F, 0.1F);
			this.m_20242_(true);
			this.target = target;
		}

		@Override
		public ItemJutsu.JutsuEnum.Type getJutsuType() {
			return ItemJutsu.JutsuEnum.Type.SWIFT;
		}

		@Override
		public void m_8119_() {
			// Homing waits until the ring is over 5 ticks old so the volley spreads first. After
			// that, each server tick aims it at the target's eye position.
			if (!this.m_9236_().m_5776_() && this.target != null && this.target.m_6084_() && this.getTicksAlive() > 5) {
				net.minecraft.world.phys.Vec3 to = this.target.m_20299_(1.0F).m_82546_(this.m_20182_());
				this.shootPrecise(to.f_82479_, to.f_82480_, to.f_82481_, 1.5F);
			}
			super.m_8119_();
			if (!this.m_9236_().m_5776_() && this.getTicksAlive() > 80) {
				this.m_146870_();
			}
		}

		@Override
		protected void onImpact(HitResult result) {
			if (result instanceof EntityHitResult hit) {
				// Ignores the caster and sibling rings, so rings flying together do not burst on
				// each other.
				if (hit.m_82443_() == this.shootingEntity || hit.m_82443_() instanceof EntityRing) {
					return;
				}
				// Clearing the hurt cooldown lets rings arriving on back-to-back ticks each deal
				// their 6 damage.
				hit.m_82443_().f_19802_ = 0;
				hit.m_82443_().m_6469_(ItemJutsu.causeJutsuDamage(this, this.shootingEntity), 6.0F);
			}
			// Any other hit ends the ring, whether a block or an entity that is not its own
			// target.
			this.m_146870_();
		}
	}
}
