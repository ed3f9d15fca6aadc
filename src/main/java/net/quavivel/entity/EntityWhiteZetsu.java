/*
 * Defines a hostile ninja mob that keeps a synced integer, starting at -1, and fills it once with
 * the id of another online player whose name text it then carries. The choice is made by
 * trySelectMimic, which is called from two places: the server-side tick override, when m_5448_
 * holds a Player, and the idle goal MimicWatchPlayerGoal. Because trySelectMimic returns once the
 * id is non-negative, the identity is picked at most once and is then written to save data. On
 * death on the server, one random roll decides the item drops, and with mob griefing allowed a
 * tree feature is grown where the mob stood.
 */
package net.quavivel.entity;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.data.worldgen.features.TreeFeatures;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.ForgeEventFactory;
import net.quavivel.ai.NYDOAIBrainNinjaEntity;
import net.quavivel.ai.NYDOAINinjaPresets;
import net.quavivel.ai.NYDOAIProfiles;
import net.quavivel.init.ModEntities;
import net.quavivel.init.ModItems;

public class EntityWhiteZetsu {
	public static final int ENTITYID = 70;
	public static final int ENTITYID_RANGED = 71;

	private EntityWhiteZetsu() {}

	/** Hostile White Zetsu that can take on the name of another online player. */
	public static class EntityCustom extends NYDOAIBrainNinjaEntity {
		/**
		 * Holds the chosen player's id; a negative value means no identity has been taken, and any
		 * non-negative value stops further selection.
		 */
		private static final EntityDataAccessor<Integer> PLAYER_ID = SynchedEntityData.m_135353_(EntityCustom.class,
				EntityDataSerializers.f_135028_);

		public EntityCustom(EntityType<? extends EntityCustom> type, Level world) {
			super(type, world, 25, NYDOAINinjaPresets.WHITE_ZETSU, NYDOAIProfiles.NINJA_STANDARD);
			this.f_21364_ = 25;
			this.m_21553_(false);
			this.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(ModItems.KUNAI.get()));
		}

		public EntityCustom(Level world) {
			this(ModEntities.WHITE_ZETSU.get(), world);
		}

		@Override
		protected void m_8097_() {
			super.m_8097_();
			// Registering -1 as the default makes a fresh mob read as unassigned in both selection
			// paths.
			this.f_19804_.m_135372_(PLAYER_ID, -1);
		}

		public int getPlayerId() {
			return this.f_19804_.m_135370_(PLAYER_ID);
		}

		public void setPlayerId(int id) {
			this.f_19804_.m_135381_(PLAYER_ID, id);
		}

		@Override
		protected void m_8099_() {
			super.m_8099_();
			// Priority 9 places the idle look goal alongside whatever goals the base class
			// registers.
			this.f_21345_.m_25352_(9, new MimicWatchPlayerGoal(this));
		}

		@Override
		protected void m_8024_() {
			super.m_8024_();
			// Selection runs only where m_5776_ is false, and the result reaches other sides
			// through the synced field.
			if (!this.m_9236_().m_5776_() && this.getPlayerId() < 0 && this.m_5448_() instanceof Player watched)
				this.trySelectMimic(watched);
		}

		@Override
		protected boolean isHostileNinja() {
			return true;
		}

		@Override
		public boolean nydoAICanProactivelyTarget(@Nullable LivingEntity target) {
			// Proactive targeting accepts exactly the entities that nydoAICanAttack accepts.
			return this.nydoAICanAttack(target);
		}

		private void trySelectMimic(Player watched) {
			// Skips a null player, a player for whom m_7500_ is true, or a mob that already has an
			// identity.
			if (watched == null || watched.m_7500_() || this.getPlayerId() >= 0)
				return;
			// Take the identity of one other online player, chosen at random.
			// If no other player is online, nothing is mimicked.
			List<? extends Player> players = this.m_9236_().m_6907_();
			// With one player online, the only candidate is the watched player, so nothing can be
			// chosen.
			if (players.size() <= 1)
				return;
			// Up to ten random draws look for anyone but the watched player. With two players
			// online, each draw misses with chance 1/2, so all ten miss with chance 1/1024; the
			// mob then stays unnamed until a later call tries again.
			for (int i = 0; i < 10; i++) {
				Player other = players.get(this.m_217043_().m_188503_(players.size()));
				if (!other.equals(watched)) {
					this.setPlayerId(other.m_19879_());
					this.m_6593_(Component.m_237113_(other.m_7755_().getString()));
					return;
				}
			}
		}

		@Override
		public MobType m_6336_() {
			return MobType.f_21640_;
		}

		@Override
		protected SoundEvent m_7515_() {
			return null; // getAmbientSound
		}

		@Override
		protected SoundEvent m_7975_(DamageSource source) {
			return SoundEvents.f_12039_; // getHurtSound
		}

		@Override
		protected SoundEvent m_5592_() {
			return SoundEvents.f_12038_; // getDeathSound
		}

		@Override
		protected float m_6121_() {
			return 1.0F; // getSoundVolume
		}

		@Override
		public void m_6667_(DamageSource source) {
			super.m_6667_(source);
			if (!this.m_9236_().m_5776_())
				this.runOriginalDeathProcedure();
		}

		@Override
		public void m_7380_(CompoundTag compound) {
			super.m_7380_(compound);
			// Persisting the id keeps the chosen identity across reloads, so the mob is not
			// renamed.
			compound.m_128405_("PlayerId", this.getPlayerId()); // addAdditionalSaveData
		}

		@Override
		public void m_7378_(CompoundTag compound) {
			super.m_7378_(compound);
			this.setPlayerId(compound.m_128451_("PlayerId")); // readAdditionalSaveData
		}

		private void runOriginalDeathProcedure() {
			// A single roll is shared by both drops, so they never happen together. For example,
			// 0.05 drops flesh only, 0.7 drops a kunai only, and 0.3 drops nothing, which gives
			// roughly 10% and 40% odds.
			double rand = this.f_19796_.m_188500_();
			if (rand <= 0.1)
				this.dropOriginalStack(new ItemStack(ModItems.WHITEZETSUFLESH.get()));
			if (rand >= 0.6)
				this.dropOriginalStack(new ItemStack(ModItems.KUNAI.get()));
			this.tryOriginalTreeGrowth();
		}

		private void dropOriginalStack(ItemStack stack) {
			ItemEntity item = new ItemEntity(this.m_9236_(), this.m_20185_(), this.m_20186_(), this.m_20189_(),
					stack);
			item.m_32010_(10);
			this.m_9236_().m_7967_(item);
		}

		private void tryOriginalTreeGrowth() {
			// Growth needs a ServerLevel and the Forge mob-griefing event to allow it.
			if (!(this.m_9236_() instanceof ServerLevel server)
					|| !ForgeEventFactory.getMobGriefingEvent(server, this))
				return;
			BlockPos pos = this.m_20183_();
			BlockPos below = pos.m_7495_();
			BlockState belowState = server.m_8055_(below);
			// Nothing changes if m_60795_ holds for the block below or that block is
			// Blocks.f_50752_.
			if (belowState.m_60795_() || belowState.m_60713_(Blocks.f_50752_))
				return;
			// The supporting block is replaced with Blocks.f_50440_ using flag 3 unless it already
			// is one. This happens before the feature lookup, so it applies even if the feature is
			// absent.
			if (!belowState.m_60713_(Blocks.f_50440_))
				server.m_7731_(below, Blocks.f_50440_.m_49966_(), 3);
			// The tree feature is looked up in the registry at call time. If the lookup finds
			// nothing, no tree is placed.
			server.m_9598_().m_175515_(Registries.f_256911_).m_203636_(TreeFeatures.f_195123_)
					.ifPresent(holder -> holder.m_203334_().m_224953_(server, server.m_7726_().m_8481_(),
							this.f_19796_, pos));
		}

		public static AttributeSupplier.Builder createAttributes() {
			// Five attribute values are set on top of the base ninja builder.
			return EntityNinjaMob.Base.createAttributes().m_22268_(Attributes.f_22278_, 0.5D)
					.m_22268_(Attributes.f_22279_, 0.6D).m_22268_(Attributes.f_22276_, 25)
					.m_22268_(Attributes.f_22281_, 5).m_22268_(Attributes.f_22277_, 50);
		}
	}

	// ==================== Spawn Rules ====================

	public static boolean checkWhiteZetsuSpawnRules(EntityType<EntityCustom> type, ServerLevelAccessor level,
	                                                MobSpawnType reason, BlockPos pos, RandomSource random) {
		// All three checks must pass, so the mob never spawns on peaceful difficulty.
		return level.m_46791_() != Difficulty.PEACEFUL
				&& Monster.m_219009_(level, pos, random)
				&& Mob.m_217057_(type, level, reason, pos, random);
	}

	/** Looks at nearby players while idle and then picks another online player to mimic. */
	private static class MimicWatchPlayerGoal extends LookAtPlayerGoal {
		private final EntityCustom zetsu;

		private MimicWatchPlayerGoal(EntityCustom zetsu) {
			super(zetsu, Player.class, 50);
			this.zetsu = zetsu;
		}

		@Override
		public boolean m_8036_() {
			// The goal starts only while m_5448_ is null and no AI action is running, so it gives
			// way to combat.
			return this.zetsu.m_5448_() == null && !this.zetsu.nydoAIRuntime().actions().isRunning()
					&& super.m_8036_();
		}

		@Override
		public boolean m_8045_() {
			// The same conditions are checked each tick, so the goal stops as soon as a target
			// appears or an action begins.
			return this.zetsu.m_5448_() == null && !this.zetsu.nydoAIRuntime().actions().isRunning()
					&& super.m_8045_();
		}

		@Override
		public void m_8037_() {
			super.m_8037_();
			// On each active tick, the player held in the inherited field f_25513_ is offered for
			// selection, but only while no identity is set and only on the server side.
			if (this.zetsu.getPlayerId() < 0 && this.f_25513_ instanceof Player watched
					&& !this.zetsu.m_9236_().m_5776_())
				this.zetsu.trySelectMimic(watched);
		}
	}
}
