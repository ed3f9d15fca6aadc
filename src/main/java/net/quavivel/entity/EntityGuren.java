/*
 * Defines a hostile ninja mob whose combat AI is shared with other ninjas and whose jutsu all come
 * from a Shoton item kept in inventory slot 1. At spawn the mob receives that item with three
 * jutsu enabled. The AI then asks nydoAIJutsuUtility for distance-based scores, checks
 * nydoAICanUseJutsu, and casts through nydoAITryCastJutsu. A successful Crystal Ray cast schedules
 * a release time in crystalRayReleaseAt. The server AI step reads that time each tick to dismount
 * and discard the tracked EntityCrystalRay.EC, and the same time is saved and loaded as a
 * remaining tick count.
 */
package net.quavivel.entity;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.quavivel.CrystalRelease;
import net.quavivel.ModConfig;
import net.quavivel.ai.NYDOAIActionInstance;
import net.quavivel.ai.NYDOAIActionMarker;
import net.quavivel.ai.NYDOAIBrainNinjaEntity;
import net.quavivel.ai.NYDOAICombatContext;
import net.quavivel.ai.NYDOAIJutsuDescriptor;
import net.quavivel.ai.NYDOAINinjaPresets;
import net.quavivel.ai.NYDOAIProfiles;
import net.quavivel.init.ModEntities;
import net.quavivel.init.ModItems;
import net.quavivel.item.ItemJutsu;
import net.quavivel.item.ItemShoton;

public class EntityGuren {
	public static final int ENTITYID = 524;
	public static final int ENTITYID_RANGED = 525;

	private EntityGuren() {}

	/**
	 * Spawning is allowed only while the configured spawn weight is above zero and the standard
	 * mob spawn check also passes.
	 */
	public static boolean checkGurenSpawnRules(EntityType<EntityCustom> entityType, ServerLevelAccessor level, MobSpawnType spawnType, BlockPos pos, RandomSource random) {
		return ModConfig.SPAWN_WEIGHT_GUREN > 0 && Mob.m_217057_(entityType, level, spawnType, pos, random);
	}

	public static class EntityCustom extends NYDOAIBrainNinjaEntity {
		/**
		 * Inventory slot that every jutsu check and cast reads; slot 0 holds the kunai.
		 */
		private static final int SHOTON_SLOT = 1;
		private static final String RAY_RELEASE_REMAINING_KEY = "NydoCrystalRayReleaseRemaining";
		private static final int RAY_RELEASE_GRACE_TICKS = 5;
		/**
		 * Game tick at which the mob gives up its EntityCrystalRay.EC; Long.MIN_VALUE means no
		 * release is scheduled.
		 */
		private long crystalRayReleaseAt = Long.MIN_VALUE;

		public EntityCustom(EntityType<? extends EntityCustom> type, Level level) {
			super(type, level, 120, NYDOAINinjaPresets.GUREN, NYDOAIProfiles.NINJA_STANDARD);
		}

		public EntityCustom(Level level) {
			this(ModEntities.GUREN.get(), level);
		}

		public static AttributeSupplier.Builder createAttributes() {
			return EntityNinjaMob.Base.createAttributes()
				.m_22268_(Attributes.f_22278_, 10D)
				.m_22268_(Attributes.f_22279_, 0.5D)
				.m_22268_(Attributes.f_22281_, 12D);
		}

		@Override
		public @Nullable SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType mobType, @Nullable SpawnGroupData groupData, @Nullable CompoundTag tag) {
			// The items must be in the inventory before prepareShotonStack runs, because it reads
			// them back from SHOTON_SLOT.
			setItemToInventory(new ItemStack(ModItems.KUNAI.get()), 0);
			setItemToInventory(new ItemStack(ModItems.SHOTON.get()), SHOTON_SLOT);
			prepareShotonStack();
			return super.m_6518_(level, difficulty, mobType, groupData, tag);
		}

		private void prepareShotonStack() {
			ItemStack shotonStack = getItemFromInventory(SHOTON_SLOT);
			if (shotonStack.m_41720_() instanceof ItemJutsu.Base jutsuItem) {
				// All three jutsu are enabled, and Prison is left as the current one; Thorns
				// switches the current jutsu itself at cast time.
				jutsuItem.enableJutsu(shotonStack, ItemShoton.THORNS, true);
				jutsuItem.enableJutsu(shotonStack, ItemShoton.PRISON, true);
				jutsuItem.enableJutsu(shotonStack, ItemShoton.RAY, true);
				jutsuItem.setCurrentJutsu(shotonStack, ItemShoton.PRISON);
			}
		}

		@Override
		protected boolean isHostileNinja() {
			return true;
		}

		@Override
		protected void m_8024_() {
			super.m_8024_();
			// The release sequence runs only on the server, where game time and entity removal
			// apply.
			if (!m_9236_().m_5776_()) {
				maintainCrystalRaySequence();
			}
		}

		private void maintainCrystalRaySequence() {
			long currentTime = m_9236_().m_46467_();
			Entity trackedRay = CrystalRelease.getTrackedEntity(this, "CrystalRayEntityId");

			// While riding an EntityCrystalRay.EC, the mob keeps looking at a living, attackable
			// target. If no release time is set, it gives itself five grace ticks, then dismounts
			// and discards the entity once that time arrives.
			if (m_20202_() instanceof EntityCrystalRay.EC) {
				LivingEntity target = m_5448_();
				if (target != null && target.m_6084_() && nydoAICanAttack(target)) {
					m_21563_().m_24960_(target, 30F, 30F);
				}

				if (crystalRayReleaseAt == Long.MIN_VALUE) {
					crystalRayReleaseAt = currentTime + RAY_RELEASE_GRACE_TICKS;
				}
				if (currentTime >= crystalRayReleaseAt) {
					EntityCrystalRay.EC ray = (EntityCrystalRay.EC) m_20202_();
					m_8127_();
					ray.m_146870_();
					crystalRayReleaseAt = Long.MIN_VALUE;
				}
				// Returning here keeps the not-riding cleanup below from running in the same tick.
				return;
			}

			// When no release is scheduled, crystalRayReleaseAt is Long.MIN_VALUE, so any tracked
			// EntityCrystalRay.EC is discarded at once.
			if (trackedRay instanceof EntityCrystalRay.EC ray && currentTime >= crystalRayReleaseAt) {
				ray.m_146870_();
			}
			if (!(trackedRay instanceof EntityCrystalRay.EC)) {
				crystalRayReleaseAt = Long.MIN_VALUE;
			}
		}

		@Override
		public boolean nydoAICanUseJutsu(NYDOAIJutsuDescriptor jutsu, @Nullable LivingEntity target) {
			// No jutsu is allowed while the mob is itself a passenger, or without a living target
			// and a jutsu item in SHOTON_SLOT.
			if (jutsu == null || target == null || !target.m_6084_() || m_20159_()) return false;
			if (!(getItemFromInventory(SHOTON_SLOT).m_41720_() instanceof ItemJutsu.Base)) return false;

			if (NYDOAINinjaPresets.GUREN_CRYSTAL_THORNS_ID.equals(jutsu.id())) return true;
			if (NYDOAINinjaPresets.GUREN_CRYSTAL_PRISON_ID.equals(jutsu.id())) return true;
			// Ray is refused while an EntityCrystalRay.EC is still tracked, so only one exists at
			// a time.
			if (NYDOAINinjaPresets.GUREN_CRYSTAL_RAY_ID.equals(jutsu.id())) {
				Entity trackedRay = CrystalRelease.getTrackedEntity(this, "CrystalRayEntityId");
				return !(trackedRay instanceof EntityCrystalRay.EC);
			}
			return false;
		}

		@Override
		public boolean nydoAITryCastJutsu(NYDOAIJutsuDescriptor jutsu, LivingEntity target) {
			if (!nydoAICanUseJutsu(jutsu, target)) return false;
			ItemStack shotonStack = getItemFromInventory(SHOTON_SLOT);
			if (!(shotonStack.m_41720_() instanceof ItemJutsu.Base jutsuItem)) return false;

			if (NYDOAINinjaPresets.GUREN_CRYSTAL_THORNS_ID.equals(jutsu.id())) {
				jutsuItem.setCurrentJutsu(shotonStack, ItemShoton.THORNS);
				// Thorns skips the NPC cast helper; it sets the current jutsu and creates the
				// jutsu directly with the descriptor's power.
				return ItemShoton.THORNS.jutsu.createJutsu(shotonStack, this, jutsu.power());
			}
			if (NYDOAINinjaPresets.GUREN_CRYSTAL_PRISON_ID.equals(jutsu.id())) {
				return jutsuItem.tryCreateJutsuAsNydoNpc(shotonStack, ItemShoton.PRISON, this, jutsu.power());
			}
			if (NYDOAINinjaPresets.GUREN_CRYSTAL_RAY_ID.equals(jutsu.id())) {
				boolean created = jutsuItem.tryCreateJutsuAsNydoNpc(shotonStack, ItemShoton.RAY, this, jutsu.power());
				Entity trackedRay = CrystalRelease.getTrackedEntity(this, "CrystalRayEntityId");
				// Success requires three things: the item created the jutsu, the tracked entity is
				// an EntityCrystalRay.EC, and shootRay returns true. The release is then set 10 +
				// 60 + 5 = 75 ticks after the current game time.
				if (created && trackedRay instanceof EntityCrystalRay.EC ray && ray.shootRay()) {
					crystalRayReleaseAt = m_9236_().m_46467_() + 10L + 60L + RAY_RELEASE_GRACE_TICKS;
					return true;
				}
				// Any failed ray cast is undone by dismounting from the tracked entity and
				// discarding it, and the cast reports false.
				if (m_20202_() == trackedRay) {
					m_8127_();
				}
				if (trackedRay instanceof EntityCrystalRay.EC ray) {
					ray.m_146870_();
				}
				return false;
			}
			return false;
		}

		@Override
		public boolean nydoAITryApplyJutsuHit(NYDOAIJutsuDescriptor jutsu, NYDOAIActionInstance action, NYDOAIActionMarker marker, LivingEntity victim) {
			// Always returns false, so no jutsu hit is applied through this hook.
			return false;
		}

		@Override
		public double nydoAIJutsuUtility(NYDOAIJutsuDescriptor jutsu, NYDOAICombatContext<? extends Mob> context) {
			// Scores are chosen by range: Thorns 0.45 up to 5 blocks, Prison 0.3 up to 12, Ray 0.6
			// from 14. At a distance of 13, every score is 0.
			if (NYDOAINinjaPresets.GUREN_CRYSTAL_THORNS_ID.equals(jutsu.id())) return context.distance() <= 5D ? 0.45D : 0D;
			if (NYDOAINinjaPresets.GUREN_CRYSTAL_PRISON_ID.equals(jutsu.id())) return context.distance() <= 12D ? 0.3D : 0D;
			if (NYDOAINinjaPresets.GUREN_CRYSTAL_RAY_ID.equals(jutsu.id())) return context.distance() >= 14D ? 0.6D : 0D;
			return 0D;
		}

		@Override
		public boolean nydoAIIsExecutionBlocked() {
			// The mob also counts as blocked while riding anything, which matches the passenger
			// rule in nydoAICanUseJutsu.
			return super.nydoAIIsExecutionBlocked() || m_20159_();
		}

		@Override
		public boolean m_7307_(Entity entity) {
			// All instances of this mob treat each other as allies.
			return super.m_7307_(entity) || entity instanceof EntityCustom;
		}

		@Override
		public void m_7380_(CompoundTag tag) {
			super.m_7380_(tag);
			// The absolute tick is stored as ticks left, clamped to the int range, so the wait
			// survives a change of game time on reload.
			long remaining = crystalRayReleaseAt - m_9236_().m_46467_();
			if (remaining > 0L) {
				tag.m_128405_(RAY_RELEASE_REMAINING_KEY, (int) Math.min(remaining, Integer.MAX_VALUE));
			}
		}

		@Override
		public void m_7378_(CompoundTag tag) {
			super.m_7378_(tag);
			// A stored wait is restored at least one tick ahead; a missing key clears the
			// schedule.
			crystalRayReleaseAt = tag.m_128441_(RAY_RELEASE_REMAINING_KEY)
				? m_9236_().m_46467_() + Math.max(1, tag.m_128451_(RAY_RELEASE_REMAINING_KEY))
				: Long.MIN_VALUE;
		}

		@Override
		public void m_142687_(Entity.RemovalReason reason) {
			// On removal, the server dismounts from and discards any EntityCrystalRay.EC the mob
			// is riding.
			if (!m_9236_().m_5776_() && m_20202_() instanceof EntityCrystalRay.EC ray) {
				m_8127_();
				ray.m_146870_();
			}
			super.m_142687_(reason);
		}

		@Override
		protected void m_7472_(DamageSource source, int looting, boolean playerHit) {
			super.m_7472_(source, looting, playerHit);
			// The Shoton drop chance is 18% plus 5% per looting level; for example, looting 2
			// gives 0.18 + 0.10 = 0.28.
			if (this.f_19796_.m_188501_() < 0.18F + looting * 0.05F) {
				m_19983_(new ItemStack(ModItems.SHOTON.get()));
			}
		}
	}
}
