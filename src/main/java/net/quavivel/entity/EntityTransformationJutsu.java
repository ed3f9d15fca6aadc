/*
 * Lets a user take on the look of a targeted living entity by spawning an EC entity that follows
 * the user. Each reference is kept in synced data as an id plus a UUID. On the server, each update
 * of the EC charges the user chakra every 20 counts of f_19797_ and copies the user's pose and
 * equipment onto the EC. For a non-player target it also keeps a spawned copy of the target's type
 * on the user. The user's ENTITY_ID_KEY points at the EC, and the copy's CLONER_KEY points back at
 * the user; Jutsu, removal and the join hook all read these two keys.
 */
package net.quavivel.entity;

import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.registries.ForgeRegistries;
import net.quavivel.Chakra;
import net.quavivel.init.ModEntities;
import net.quavivel.item.ItemJutsu;
import net.quavivel.item.ItemNinjutsu;
import net.quavivel.procedure.ProcedureUtils;

public class EntityTransformationJutsu {
	public static class EC extends PathfinderMob implements ItemJutsu.IJutsu {
		/**
		 * Written into the user's persistent data as this EC's id; Jutsu reads it to toggle the
		 * transformation off, and the join hook needs it present on the cloner.
		 */
		public static final String ENTITY_ID_KEY = "TransformationEntityIdKey";
		/**
		 * Set on the spawned copy to the user's entity id; on the server getMobClone accepts a
		 * copy only if this value equals USER_ID.
		 */
		public static final String CLONER_KEY = "ClonedFromTransformation_ClonerID";
		/**
		 * getEntity tries the id first and uses the UUID when the id misses or resolves to an
		 * entity with a different UUID.
		 */
		private static final EntityDataAccessor<Integer> USER_ID = SynchedEntityData.defineId(EC.class, EntityDataSerializers.INT);
		private static final EntityDataAccessor<Optional<UUID>> USER_UUID = SynchedEntityData.defineId(EC.class, EntityDataSerializers.OPTIONAL_UUID);
		private static final EntityDataAccessor<Integer> TARGET_ID = SynchedEntityData.defineId(EC.class, EntityDataSerializers.INT);
		private static final EntityDataAccessor<Optional<UUID>> TARGET_UUID = SynchedEntityData.defineId(EC.class, EntityDataSerializers.OPTIONAL_UUID);
		/**
		 * Unlike the user and target links, the copy has no UUID, so it is found only by id; it
		 * stays -1 until ensureMobClone spawns one.
		 */
		private static final EntityDataAccessor<Integer> CLONE_ID = SynchedEntityData.defineId(EC.class, EntityDataSerializers.INT);
		/**
		 * When true no copy is ever spawned, and isMobDisguised ignores this EC.
		 */
		private static final EntityDataAccessor<Boolean> PLAYER_TARGET = SynchedEntityData.defineId(EC.class, EntityDataSerializers.BOOLEAN);

		/**
		 * Paid once whenever f_19797_ is a multiple of 20; the level-only constructors leave it 0
		 * until m_7378_ reads it back.
		 */
		private double chakraBurnPerSecond;
		/**
		 * Not written by m_7380_, so after a reload the poof plays again on the first server
		 * update.
		 */
		private boolean startEffectPlayed;
		/**
		 * Keeps the cleanup in m_142687_ to a single run even if that method is entered again.
		 */
		private boolean cleanupDone;

		public EC(EntityType<? extends EC> entityType, Level level) {
			super(entityType, level);
			this.f_19794_ = true;
			this.m_20242_(true);
			this.m_20331_(true);
			this.m_21530_();
		}

		public EC(Level level) {
			this(ModEntities.TRANSFORMATION_JUTSU.get(), level);
		}

		/**
		 * Copies the user's pose and gear before the EC is added to the level, so it first appears
		 * where the user stands and looks like them.
		 */
		public EC(LivingEntity user, LivingEntity target, double chakraBurnPerSecond) {
			this(user.m_9236_());
			this.setUser(user);
			this.setTargetEntity(target);
			this.chakraBurnPerSecond = chakraBurnPerSecond;
			this.syncPose(user);
			this.copyEquipmentFrom(user);
		}

		public static AttributeSupplier.Builder createAttributes() {
			return PathfinderMob.m_21552_()
					.m_22268_(Attributes.f_22276_, 20.0D)
					.m_22268_(Attributes.f_22279_, 0.0D)
					.m_22268_(Attributes.f_22281_, 0.0D)
					.m_22268_(Attributes.f_22277_, 32.0D);
		}

		@Override
		protected void m_8097_() {
			super.m_8097_();
			// An id of -1 and an empty UUID mark a link as unset until setUser, setTargetEntity,
			// ensureMobClone or m_7378_ fills it.
			this.f_19804_.m_135372_(USER_ID, -1);
			this.f_19804_.m_135372_(USER_UUID, Optional.empty());
			this.f_19804_.m_135372_(TARGET_ID, -1);
			this.f_19804_.m_135372_(TARGET_UUID, Optional.empty());
			this.f_19804_.m_135372_(CLONE_ID, -1);
			this.f_19804_.m_135372_(PLAYER_TARGET, false);
		}

		@Override
		protected void m_8099_() {
		}

		@Override
		public ItemJutsu.JutsuEnum.Type getJutsuType() {
			return ItemJutsu.JutsuEnum.Type.NINJUTSU;
		}

		@Override
		public MobType m_6336_() {
			return MobType.f_21640_;
		}

		@Override
		public boolean m_6087_() {
			return false;
		}

		@Override
		public boolean m_6469_(DamageSource source, float amount) {
			return false;
		}

		public Optional<UUID> getTargetUuid() {
			return this.f_19804_.m_135370_(TARGET_UUID);
		}

		public boolean isPlayerTarget() {
			return this.f_19804_.m_135370_(PLAYER_TARGET);
		}

		@Nullable
		public LivingEntity getUser() {
			Entity entity = this.getEntity(this.f_19804_.m_135370_(USER_ID), this.f_19804_.m_135370_(USER_UUID));
			return entity instanceof LivingEntity living ? living : null;
		}

		/**
		 * Returns true only for a live EC in the search area whose user is this player and whose
		 * target is not a player, which means a mob disguise with a copy.
		 */
		public static boolean isMobDisguised(Player player) {
			for (EC c : player.m_9236_().m_45976_(EC.class, player.m_20191_().m_82400_(1.0D))) {
				if (!c.isPlayerTarget() && c.m_6084_() && c.getUser() == player) {
					return true;
				}
			}
			return false;
		}

		@Nullable
		public LivingEntity getTargetEntity() {
			Entity entity = this.getEntity(this.f_19804_.m_135370_(TARGET_ID), this.f_19804_.m_135370_(TARGET_UUID));
			return entity instanceof LivingEntity living ? living : null;
		}

		@Nullable
		private LivingEntity getMobClone() {
			Entity entity = this.m_9236_().m_6815_(this.f_19804_.m_135370_(CLONE_ID));
			// An unrelated entity that happens to hold CLONE_ID is not treated as the copy,
			// because its CLONER_KEY must match USER_ID.
			if (!this.m_9236_().m_5776_() && entity != null && !(entity.getPersistentData().m_128441_(CLONER_KEY)
					&& entity.getPersistentData().m_128451_(CLONER_KEY) == this.f_19804_.m_135370_(USER_ID))) {
				return null;
			}
			return entity instanceof LivingEntity living ? living : null;
		}

		@Nullable
		private Entity getEntity(int id, Optional<UUID> uuid) {
			Entity entity = this.m_9236_().m_6815_(id);
			if (entity != null && (uuid.isEmpty() || entity.m_20148_().equals(uuid.get()))) {
				return entity;
			} else if (uuid.isPresent() && this.m_9236_() instanceof ServerLevel serverLevel) {
				return serverLevel.m_8791_(uuid.get());
			} else {
				return null;
			}
		}

		private void setUser(LivingEntity user) {
			this.f_19804_.m_135381_(USER_ID, user.m_19879_());
			this.f_19804_.m_135381_(USER_UUID, Optional.of(user.m_20148_()));
		}

		private void setTargetEntity(LivingEntity target) {
			this.f_19804_.m_135381_(TARGET_ID, target.m_19879_());
			this.f_19804_.m_135381_(TARGET_UUID, Optional.of(target.m_20148_()));
			this.f_19804_.m_135381_(PLAYER_TARGET, target instanceof Player);
		}

		@Override
		public void m_8119_() {
			super.m_8119_();
			this.m_20242_(true);

			// The copy's f_19794_ flag is set before the m_5776_ early return, so this runs on
			// both sides.
			LivingEntity clone = this.getMobClone();
			if (clone != null) {
				clone.f_19794_ = true;
			}

			if (this.m_9236_().m_5776_()) {
				return;
			}

			LivingEntity user = this.getUser();
			if (user == null || !user.m_6084_()) {
				this.m_146870_();
				return;
			}

			// Example: with chakraBurnPerSecond 5, consume(5) runs at counts 0, 20 and 40; the
			// first false return discards the EC.
			if (this.f_19797_ % 20 == 0 && !Chakra.pathway(user).consume(this.chakraBurnPerSecond)) {
				this.m_146870_();
				return;
			}

			// Rewritten on each update so the key is back in place with the current id even after
			// a reload gives this EC a new id.
			user.getPersistentData().m_128405_(ENTITY_ID_KEY, this.m_19879_());
			// The user's id is refreshed too: after a reload it is found by UUID, and the clone
			// check compares the clone's cloner id with it.
			this.setUser(user);
			// Lasts only 6 and is reapplied on each update, so it runs out shortly after the EC is
			// gone.
			user.m_7292_(new MobEffectInstance(MobEffects.f_19609_, 6, 0, false, false));
			this.syncPose(user);
			this.copyEquipmentFrom(user);

			if (!this.startEffectPlayed) {
				this.startEffectPlayed = true;
				poof(user);
			}

			if (!this.isPlayerTarget()) {
				// This does nothing once getMobClone finds a copy, so the lookup right after it
				// sees either the old copy or the one just spawned.
				this.ensureMobClone(user);
				LivingEntity activeClone = this.getMobClone();
				if (activeClone != null) {
					// the disguise breaks once the clone dies or drops below 20% health
					if (!activeClone.m_6084_() || activeClone.m_21223_() < activeClone.m_21233_() * 0.2F) {
						this.m_146870_();
						return;
					}
					this.syncClone(user, activeClone);
				}
			}
		}

		/**
		 * syncClone copies the same set of values onto the copy, so a field added here usually
		 * needs adding there too.
		 */
		private void syncPose(LivingEntity user) {
			this.m_6034_(user.m_20185_(), user.m_20186_(), user.m_20189_());
			this.m_146922_(user.m_146908_());
			this.f_19859_ = user.f_19859_;
			this.m_146926_(user.m_146909_());
			this.f_19860_ = user.f_19860_;
			this.f_20883_ = user.f_20883_;
			this.f_20884_ = user.f_20884_;
			this.f_20885_ = user.f_20885_;
			this.f_20886_ = user.f_20886_;
			this.m_20256_(user.m_20184_());
			this.f_19789_ = user.f_19789_;
		}

		/**
		 * Every slot is set, empty ones included, so gear the user takes off also disappears from
		 * the EC.
		 */
		private void copyEquipmentFrom(LivingEntity user) {
			for (EquipmentSlot slot : EquipmentSlot.values()) {
				this.m_8061_(slot, user.m_6844_(slot).m_41777_());
			}
		}

		/**
		 * Spawns nothing if the target is gone, is a Player, or its type's factory does not
		 * produce a LivingEntity. Example: a user with a maximum of 20 and 14 health gives the
		 * copy a maximum of 20 and 14 health.
		 */
		private void ensureMobClone(LivingEntity user) {
			if (this.getMobClone() != null) {
				return;
			}

			LivingEntity target = this.getTargetEntity();
			if (target == null || target instanceof Player) {
				return;
			}

			Entity created = target.m_6095_().m_20615_(this.m_9236_());
			if (!(created instanceof LivingEntity livingClone)) {
				return;
			}

			AttributeInstance health = livingClone.m_21051_(Attributes.f_22276_);
			if (health != null) {
				health.m_22100_(Math.max(1.0D, user.m_21233_()));
			}
			livingClone.m_21153_(Math.min(user.m_21223_(), livingClone.m_21233_()));
			// Written before the copy is added to the level; by then the user already carries
			// ENTITY_ID_KEY from this update, so the join hook keeps the copy.
			livingClone.getPersistentData().m_128405_(CLONER_KEY, user.m_19879_());

			// An empty slot on the target leaves the copy's slot as it was created.
			for (EquipmentSlot slot : EquipmentSlot.values()) {
				ItemStack stack = target.m_6844_(slot);
				if (!stack.m_41619_()) {
					livingClone.m_8061_(slot, stack.m_41777_());
				}
			}

			if (livingClone instanceof Mob mob) {
				mob.m_21557_(true);
				mob.m_21530_();
			}

			livingClone.f_19794_ = true;
			livingClone.m_20359_(user);
			this.m_9236_().m_7967_(livingClone);
			this.f_19804_.m_135381_(CLONE_ID, livingClone.m_19879_());
		}

		private void syncClone(LivingEntity user, LivingEntity clone) {
			clone.m_6021_(user.m_20185_(), user.m_20186_(), user.m_20189_());
			clone.m_146922_(user.m_146908_());
			clone.f_19859_ = user.f_19859_;
			clone.m_146926_(user.m_146909_());
			clone.f_19860_ = user.f_19860_;
			clone.f_20883_ = user.f_20883_;
			clone.f_20884_ = user.f_20884_;
			clone.f_20885_ = user.f_20885_;
			clone.f_20886_ = user.f_20886_;
			clone.m_20256_(user.m_20184_());
			clone.f_19789_ = user.f_19789_;
			// m_6674_ fires only when the user's f_20911_ is set and the copy's is not, so it is
			// not repeated while both are set.
			if (user.f_20911_ && !clone.f_20911_) {
				clone.m_6674_(InteractionHand.MAIN_HAND);
			}
		}

		@Override
		public void m_142687_(Entity.RemovalReason reason) {
			// Example: a live copy at 30 health with a user maximum of 20 sets the user to 20, and
			// a copy at 0.5 sets the user to 1; a dead copy leaves the user's health alone. The
			// superclass call runs in every case.
			if (!this.cleanupDone && !this.m_9236_().m_5776_()) {
				this.cleanupDone = true;
				LivingEntity user = this.getUser();
				LivingEntity clone = this.getMobClone();
				if (user != null) {
					poof(user);
					user.getPersistentData().m_128473_(ENTITY_ID_KEY);
					if (clone != null && clone.m_6084_()) {
						user.m_21153_(Math.max(1.0F, Math.min(user.m_21233_(), clone.m_21223_())));
					}
				}
				if (clone != null) {
					clone.m_146870_();
				}
			}
			super.m_142687_(reason);
		}

		private static void poof(Entity entity) {
			// If the sound is not registered it is skipped, but the particles still spawn.
			SoundEvent sound = ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("quavivel:poof"));
			if (sound != null) {
				entity.m_9236_().m_6263_(null, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), sound, SoundSource.NEUTRAL, 1.0F, 1.0F);
			}
			if (entity.m_9236_() instanceof ServerLevel serverLevel) {
				// Spawns 48 particles centred at half the entity's height, spread by 0.45 of its
				// width sideways and 0.35 of its height vertically.
				serverLevel.m_8767_(ParticleTypes.f_123796_, entity.m_20185_(), entity.m_20186_() + entity.m_20206_() * 0.5D, entity.m_20189_(), 48, entity.m_20205_() * 0.45D, entity.m_20206_() * 0.35D, entity.m_20205_() * 0.45D, 0.08D);
			}
		}

		@Override
		public void m_7378_(CompoundTag tag) {
			// A missing UUID key leaves that link at its current value, which is empty for a fresh
			// EC.
			if (tag.m_128403_("userUuid")) {
				this.f_19804_.m_135381_(USER_UUID, Optional.of(tag.m_128342_("userUuid")));
			}
			if (tag.m_128403_("targetUuid")) {
				this.f_19804_.m_135381_(TARGET_UUID, Optional.of(tag.m_128342_("targetUuid")));
			}
			this.f_19804_.m_135381_(USER_ID, tag.m_128451_("userId"));
			this.f_19804_.m_135381_(TARGET_ID, tag.m_128451_("targetId"));
			this.f_19804_.m_135381_(CLONE_ID, tag.m_128451_("cloneId"));
			this.f_19804_.m_135381_(PLAYER_TARGET, tag.m_128471_("playerTarget"));
			this.chakraBurnPerSecond = tag.m_128459_("chakraBurnPerSecond");
		}

		@Override
		public void m_7380_(CompoundTag tag) {
			// UUIDs are written only when present, matching the m_128403_ checks in m_7378_.
			this.f_19804_.m_135370_(USER_UUID).ifPresent(uuid -> tag.m_128362_("userUuid", uuid));
			this.f_19804_.m_135370_(TARGET_UUID).ifPresent(uuid -> tag.m_128362_("targetUuid", uuid));
			tag.m_128405_("userId", this.f_19804_.m_135370_(USER_ID));
			tag.m_128405_("targetId", this.f_19804_.m_135370_(TARGET_ID));
			tag.m_128405_("cloneId", this.f_19804_.m_135370_(CLONE_ID));
			tag.m_128379_("playerTarget", this.f_19804_.m_135370_(PLAYER_TARGET));
			tag.m_128347_("chakraBurnPerSecond", this.chakraBurnPerSecond);
		}

		public static class Jutsu implements ItemJutsu.IJutsuCallback {
			@Override
			public boolean createJutsu(ItemStack itemstack, LivingEntity entity, float power) {
				Entity active = entity.m_9236_().m_6815_(entity.getPersistentData().m_128451_(ENTITY_ID_KEY));
				if (active instanceof EC) {
					active.m_146870_();
					return false;
				}

				HitResult result = ProcedureUtils.objectEntityLookingAt(entity, 30.0D);
				if (result instanceof EntityHitResult entityHit && entityHit.m_82443_() instanceof LivingEntity target && !target.equals(entity)) {
					EC transformation = new EC(entity, target, ItemNinjutsu.TRANSFORM.chakraUsage * 0.1D);
					entity.m_9236_().m_7967_(transformation);
					// Written right away, so using the jutsu again before the EC's first update
					// still finds it and toggles it off.
					entity.getPersistentData().m_128405_(ENTITY_ID_KEY, transformation.m_19879_());
					return true;
				}
				return false;
			}
		}

		public static class LivingEventHook {
			@SubscribeEvent
			public void onEntityJoinsWorld(EntityJoinLevelEvent event) {
				Entity entity = event.getEntity();
				if (!entity.getPersistentData().m_128441_(CLONER_KEY)) {
					return;
				}

				Entity parent = entity.m_9236_().m_6815_(entity.getPersistentData().m_128451_(CLONER_KEY));
				if (!(parent instanceof LivingEntity living) || !living.m_6084_() || !living.getPersistentData().m_128441_(ENTITY_ID_KEY)) {
					entity.m_146870_();
					event.setCanceled(true);
				}
			}
		}
	}
}
