/*
 * Implements a Byakugan rotation shield that a player summons and that stays locked to the owner's
 * position. Its size is a synced scale that grows with maturity, which reaches 1 after MATURE_TIME
 * ticks, up to a cap set by ninja level. Each server tick it drains the owner's chakra and slows
 * the owner through a movement-speed modifier. Once maturity reaches 0.9, it also breaks blocks,
 * clears the owner's harmful effects, and pushes and damages nearby entities. stopKaiten, death,
 * and removal lead through finishKaiten and releaseRiderSafely. Those paths remove the speed
 * modifier, set the Kaiten cooldown, and reduce food saturation.
 */
package net.quavivel.entity;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.quavivel.Chakra;
import net.quavivel.Particles;
import net.quavivel.PlayerTracker;
import net.quavivel.init.ModEntities;
import net.quavivel.item.ItemByakugan;
import net.quavivel.item.ItemJutsu;
import net.quavivel.item.ItemTaijutsu;
import net.quavivel.procedure.ProcedureUtils;

public class EntityHakkeshoKeiten {

	public static class EC extends EntityShieldBase implements ItemJutsu.IJutsu {
		/**
		 * Synced to clients so that client-side dimensions can follow the server's growth.
		 */
		private static final EntityDataAccessor<Float> SCALE = SynchedEntityData.m_135353_(EC.class, EntityDataSerializers.f_135029_);
		private static final int MATURE_TIME = 10;
		private static final UUID KAITEN_SPEED_UUID = UUID.fromString("2b6e2efe-30b3-4ec3-a029-3ea499b3a19f");
		/**
		 * Applied as MULTIPLY_TOTAL, so the owner moves at 0.55 of its normal speed while the
		 * rotation is active.
		 */
		private static final double KAITEN_SPEED_MULTIPLIER = -0.45D;
		
		private float maxScale;

		public EC(EntityType<? extends EC> type, Level level) {
			super(type, level);
			maxScale = 1;
			this.setOwnerCanSteer(true, 0.5f);
			// The entity has no physics and no gravity, so only the per-tick position copy from
			// the owner moves it.
			this.f_19794_ = true;
			this.m_20242_(true);
		}

		public EC(Level level) {
			this(ModEntities.HAKKESHO_KEITEN.get(), level);
		}

		public EC(Player player) {
			this(ModEntities.HAKKESHO_KEITEN.get(), player.m_9236_());
			this.setSummoner(player);
			this.m_7678_(player.m_20185_(), player.m_20186_(), player.m_20189_(), player.m_146908_(), player.m_146909_());
			this.f_19794_ = true;
			this.m_20242_(true);
			this.dieOnNoPassengers = false;
			double ninjaLevel = PlayerTracker.getNinjaLevel(player);
			// maxScale is ninja level times 0.02, clamped to 1..6; level 100 gives 2, and level 30
			// gives 0.6, which clamps to 1.
			this.maxScale = Mth.m_14036_((float)ninjaLevel * 0.02f, 1, 6);
			this.setScale(0.1f);
			this.setOwnerCanSteer(false, 0f);
			AttributeInstance maxHealth = m_21051_(Attributes.f_22276_);
			if (maxHealth != null) {
				// Base max health becomes ninja level plus the player's own max health, and health
				// is then filled to that maximum.
				maxHealth.m_22100_(ninjaLevel + player.m_21233_());
			}
			this.m_21153_(this.m_21233_());
		}

		public EC(Player player, ItemStack stack) {
			this(player);
		}

		/**
		 * Runs on the server only. It stops the entity the player rides and every instance within
		 * 128 blocks that the player summoned, then removes the speed modifier even if none was
		 * found.
		 */
		public static void forceDeactivate(Player player) {
			if (player == null || player.m_9236_().m_5776_()) return;
			if (player.m_20202_() instanceof EC severed) {
				severed.stopKaiten();
			}
			for (EC entity : player.m_9236_().m_6443_(EC.class, player.m_20191_().m_82400_(128d), livingEntity -> player.equals(livingEntity.getSummoner()))) {
				entity.stopKaiten();
			}
			removeKaitenSpeed(player);
		}

		public static AttributeSupplier.Builder createAttributes() {
			AttributeSupplier.Builder builder = EntityShieldBase.createAttributes();
			builder = builder.m_22268_(Attributes.f_22284_, 0d);
			return builder;
		}

		@Override
		protected void m_8097_() {
			super.m_8097_();
			this.f_19804_.m_135372_(SCALE, 1F);
		}

		@Override
		public float m_6134_() {
			return this.f_19804_.m_135370_(SCALE);
		}

		protected void setScale(float scale) {
			this.f_19804_.m_135381_(SCALE, scale);
			// After the synced value changes, dimensions are refreshed and the position is set
			// again so the bounding box is rebuilt at the new size.
			this.m_6210_();
			this.m_6034_(this.m_20185_(), this.m_20186_(), this.m_20189_());
		}

		@Override
		public void m_7350_(EntityDataAccessor<?> key) {
			super.m_7350_(key);

			// Clients receive SCALE through sync, so they must refresh their own dimensions here.
			if (SCALE.equals(key)) {
				this.m_6210_();
			}
		}

		@Override
		public EntityDimensions m_6972_(Pose pPose) {
			float scale = this.m_6134_();
			// The size scales linearly; at scale 2 the box is 6 wide and 4 tall.
			return EntityDimensions.m_20395_(3.0F * scale, 2.0F * scale);
		}

		@Override
		public ItemJutsu.JutsuEnum.Type getJutsuType() {
			return ItemJutsu.JutsuEnum.Type.BYAKUGAN;
		}

		@Override
		public boolean m_6469_(DamageSource source, float amount) {
			Entity entity = source.m_7639_();
			// Attacks from anything other than the summoner or the shield itself also push or
			// damage the attacker. The shield still takes the damage in every case.
			if (entity == null || entity.equals(this.getSummoner())) return super.m_6469_(source, amount);
			if (entity.equals(this)) return super.m_6469_(source, amount);
			this.pushOrDamage(entity);
			return super.m_6469_(source, amount);
		}

		private static void applyKaitenSpeed(LivingEntity living) {
			if (living == null || living.m_9236_().m_5776_()) return;
			AttributeInstance steering = living.m_21051_(Attributes.f_22279_);
			// The UUID check keeps the modifier from stacking across ticks, and removal by the
			// same UUID undoes it exactly.
			if (steering != null && steering.m_22111_(KAITEN_SPEED_UUID) == null) {
				steering.m_22118_(new AttributeModifier(KAITEN_SPEED_UUID, "hakkesho_kaiten_original_steer_speed", KAITEN_SPEED_MULTIPLIER, AttributeModifier.Operation.MULTIPLY_TOTAL));
			}
		}

		private static void removeKaitenSpeed(LivingEntity living) {
			if (living == null || living.m_9236_().m_5776_()) return;
			AttributeInstance steering = living.m_21051_(Attributes.f_22279_);
			if (steering != null && steering.m_22111_(KAITEN_SPEED_UUID) != null) {
				steering.m_22120_(KAITEN_SPEED_UUID);
			}
		}

		private float getMaturity() {
			// Maturity is ticks alive divided by 10, capped at 1; tick 5 gives 0.5, and tick 9 is
			// the first to reach 0.9.
			return Math.min(this.f_19797_ / (float)MATURE_TIME, 1);
		}

		@Override
		public void m_8119_() {
			LivingEntity owner = this.getSummoner();
			this.f_19794_ = true;
			this.m_20242_(true);
			if (owner != null) {
				applyKaitenSpeed(owner);
				// The position is snapped to the owner both before and after the parent tick, so
				// nothing in that tick can drift the shield away.
				this.m_7678_(owner.m_20185_(), owner.m_20186_(), owner.m_20189_(),
					owner.m_146908_(), owner.m_146909_());
				this.m_20256_(Vec3.f_82478_);
			}
			super.m_8119_();
			if (owner != null) {
				this.m_7678_(owner.m_20185_(), owner.m_20186_(), owner.m_20189_(),
					owner.m_146908_(), owner.m_146909_());
				this.m_20256_(Vec3.f_82478_);
			}
			// keep gravity off and never move downward
			this.m_20242_(true);
			if (this.m_20184_().f_82480_ < 0) {
				this.m_20334_(this.m_20184_().f_82479_, 0.0D, this.m_20184_().f_82481_);
			}
			if (this.m_9236_().m_5776_()) return;
			// The rotation ends as soon as the owner is gone or cannot pay the chakra cost for
			// this tick.
			if (owner == null || !Chakra.pathway(owner).consume(ItemByakugan.getKaitenChakraUsage(owner))) {
				this.stopKaiten();
				return;
			}
			final float maturity = this.getMaturity();
			final float scale = maturity * this.maxScale;
			// Scale only ever grows toward maturity times maxScale; a larger scale loaded from
			// save is never shrunk here.
			if (this.m_6134_() < scale) {
				this.setScale(scale);
			}

			Particles.ParticleRenderer renderer = new Particles.ParticleRenderer(m_9236_(), 96d){};
			// The particle count is scale times maturity times 30; at maxScale 2 and full
			// maturity, that is 60 particles.
			for (int i = 0; i < (int)(scale * maturity * 30); ++i) {
				renderer.spawnParticles(Particles.Types.SMOKE, m_20185_(), m_20186_(), m_20189_(), 1, 1D, 0D, 1D, (this.f_19796_.m_188500_() - 0.5D) * scale * 2D, 0.4D, (this.f_19796_.m_188500_() - 0.5D) * scale * 2D, 0x10FFFFFF, 50 + (int)(scale * 10), (int)(8D / (this.f_19796_.m_188500_() * 0.8D + 0.2D)));
			}
			renderer.send();

			if (maturity >= 0.9f) {
				// The first inflate adds 1 on every axis and the second removes the horizontal
				// part again, so the block area extends one block only above and below the shield.
				breakBlocks(ProcedureUtils.getNonAirBlocks(m_9236_(),
					m_20191_().m_82377_(1D, 1D, 1D).m_82377_(-1D, 0D, -1D)));
				purgeHarmfulEffects(owner);
				// Only entities touching the slightly enlarged box are hit, and the owner and
				// riders are excluded.
				for (Entity entity : this.m_9236_().m_6249_(this, m_20191_().m_82400_(0.25D), (t) -> t.m_6084_() && !this.isOwnerOrPassenger(t))) {
					this.pushOrDamage(entity);
				}
			}
		}
		
		private boolean isOwnerOrPassenger(Entity entity) {
			LivingEntity owner = this.getSummoner();
			return entity != null && (entity.equals(this) || entity.equals(owner)
				|| entity.m_20202_() == this || this.m_20197_().contains(entity));
		}

		private void pushOrDamage(Entity entity) {
			if (this.m_9236_().m_5776_()) return;
			if (this.isOwnerOrPassenger(entity)) return;
			if (this.m_7307_(entity)) return;
			// An immature shield neither pushes nor damages, including against attackers passed in
			// from m_6469_.
			if (getMaturity() < 0.9f) return;
			ProcedureUtils.pushEntity(this, entity, 60, 1f);
			LivingEntity summonerEntity = this.getSummoner();
			// A player summoner deals ninja level / 4 + 10, so level 40 deals 20; any other
			// summoner deals a flat 10.
			float attackDamage = summonerEntity instanceof Player player ? ((float) PlayerTracker.getNinjaLevel(player) / 4 + 10) : 10;
			entity.m_6469_(ItemJutsu.causeJutsuDamage(this, summonerEntity), attackDamage);
		}

		private void breakBlocks(List<BlockPos> blocks) {
			LivingEntity owner = this.getSummoner();
			int y = owner != null ? owner.m_20183_().m_123342_() : this.m_20183_().m_123342_();
			for (BlockPos pos : blocks) {
				// Blocks below the owner's feet are skipped so the ground under the owner stays
				// intact. Blocks without collision are always destroyed; solid blocks break only
				// for players at ninja level 70 or higher.
				if (pos.m_123342_() < y) continue;
				if (this.m_9236_().m_8055_(pos).m_60812_(this.m_9236_(), pos).m_83281_()) {
					ProcedureUtils.jutsuDestroyBlock(this.m_9236_(), pos, false);
				} else if (owner instanceof Player player && PlayerTracker.getNinjaLevel(player) >= 70) {
					ProcedureUtils.breakBlockAndDropWithChance(this.m_9236_(), pos, 1.4f, 0.2f, 0.1f);
				}
			}
		}

		public void stopKaiten() {
			// Cleanup runs before the rider is released and before the shield is discarded, so the
			// cooldown still sees the owner and the final tick count.
			this.finishKaiten();
			this.releaseRiderSafely();
			this.m_146870_();
		}

		private void releaseRiderSafely() {
			LivingEntity owner = this.getSummoner();
			if (owner == null || owner.m_20202_() != this) return;
			// The position is captured before dismounting and restored afterwards. Motion and fall
			// distance are reset so the owner lands without inherited speed or fall damage.
			Vec3 position = owner.m_20182_();
			owner.m_8127_();
			owner.m_6034_(position.f_82479_, position.f_82480_, position.f_82481_);
			owner.m_20256_(Vec3.f_82478_);
			owner.f_19789_ = 0;
			this.m_20256_(Vec3.f_82478_);
		}

		private void finishKaiten() {
			if (this.m_9236_().m_5776_()) return;
			LivingEntity owner = this.getSummoner();
			removeKaitenSpeed(owner);
			if (owner instanceof Player player) {
				// The cooldown grows with time active: the level modifier times ticks times 5,
				// plus 40 ticks from now.
				double cd = ProcedureUtils.getCDModifier(PlayerTracker.getNinjaLevel(player)) * this.f_19797_ * 5D;
				ItemStack stack = ItemTaijutsu.findTaijutsuStack(player);
				if (stack.m_41720_() instanceof ItemJutsu.Base base) {
					base.setJutsuCooldown(stack, ItemTaijutsu.KAITEN, (long)(this.m_9236_().m_46467_() + cd + 40));
					ItemTaijutsu.saveTaijutsuStack(player, stack);
					// Saturation drops by ticks / 60 + 1, floored at 0; 120 ticks costs 3.
					player.m_36324_().m_38717_(Math.max(0, player.m_36324_().m_38722_() - (this.f_19797_ / 60f + 1f)));
				}
			}
		}

		@Override
		public void m_6667_(DamageSource source) {
			this.finishKaiten();
			this.releaseRiderSafely();
			super.m_6667_(source);
		}

		@Override
		public void m_142687_(Entity.RemovalReason reason) {
			// Removal only clears the speed modifier and frees the rider; the cooldown is set only
			// through stopKaiten or death.
			removeKaitenSpeed(this.getSummoner());
			this.releaseRiderSafely();
			super.m_142687_(reason);
		}

		private static void purgeHarmfulEffects(LivingEntity entity) {
			// Iterates over a copy because removing effects changes the live collection.
			for (MobEffectInstance effect : List.copyOf(entity.m_21220_())) {
				if (effect.m_19544_().m_19483_() == MobEffectCategory.HARMFUL) {
					entity.m_21195_(effect.m_19544_());
				}
			}
		}

		@Override
		public void m_7378_(CompoundTag tag) {
			super.m_7378_(tag);
			// Missing keys keep the current values, and the loaded scale is applied through
			// setScale so the dimensions match it.
			this.maxScale = tag.m_128441_("maxScale") ? tag.m_128457_("maxScale") : this.maxScale;
			this.setScale(tag.m_128441_("scale") ? tag.m_128457_("scale") : this.m_6134_());
		}

		@Override
		public void m_7380_(CompoundTag tag) {
			super.m_7380_(tag);
			tag.m_128350_("maxScale", this.maxScale);
			tag.m_128350_("scale", this.m_6134_());
		}

		@Override
		protected AABB getRiderProtectionBox() {
			// The rider-protection area is the shield's own box grown by one block on every side.
			return m_20191_().m_82400_(1D);
		}
	}

	private EntityHakkeshoKeiten() {}
}
