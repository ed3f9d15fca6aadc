/*
 * Runs a hand-held chakra sphere entity that follows its owner's right hand, grows to a target
 * scale over 21 ticks, breaks blocks it touches, strikes the nearest living target once and then
 * ends itself. The nested Jutsu callback spawns the sphere from an item stack. It first spawns it
 * as a charging preview while hand signs finish, then commits it on release. Committing links the
 * entity to the stack by writing its id and power under RasenganEntityId and RasenganSize. Each
 * server tick the entity checks that a held stack still carries that link, and on removal it
 * erases the link from whichever stack points at it. Visual effects are started and replayed
 * through the NydoPersistentVfxSource methods, tinted by the owner's cloak state.
 */
package net.quavivel.entity;

import java.util.Iterator;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.registries.ForgeRegistries;
import net.quavivel.client.animation.AnimatedHandAnchorClient;
import net.quavivel.combat.animation.PlayerAnimationCombatBridge;
import net.quavivel.init.ModEntities;
import net.quavivel.init.ModItems;
import net.quavivel.item.ItemBijuCloak;
import net.quavivel.item.ItemJutsu;
import net.quavivel.item.ItemNinjutsu;
import net.quavivel.item.ItemSenjutsu;
import net.quavivel.item.JutsuScrollInventory;
import net.quavivel.procedure.ProcedureUtils;
import net.quavivel.vfx.NydoPersistentVfxSource;
import net.quavivel.vfx.NydoVfx;
import net.quavivel.vfx.NydoVfxAim;
import net.quavivel.vfx.nydochakra.NydoChakraVfx;

/**
 * Holder class with no members of its own; all behaviour is in the nested EC.
 */
public class EntityRasengan {
	public static class EC extends Entity implements ItemJutsu.IJutsu, NydoPersistentVfxSource {
		/**
		 * Owner entity id, synced to clients. The default of -1 means no owner, so getOwner
		 * resolves it to null.
		 */
		private static final EntityDataAccessor<Integer> OWNER_ID = SynchedEntityData.m_135353_(EC.class, EntityDataSerializers.f_135028_);
		/**
		 * Current grown scale, synced for rendering. It differs from fullScale, the target it
		 * grows toward.
		 */
		private static final EntityDataAccessor<Float> MODEL_SCALE = SynchedEntityData.m_135353_(EC.class, EntityDataSerializers.f_135029_);
		/**
		 * Ticks needed to reach full scale; collideWithEntities also ignores targets until
		 * f_19797_ passes this value.
		 */
		private static final int GROW_TIME = 21;
		/**
		 * Tint sent to the VFX instead of 0xFFFFFFFF when isBijuPhase1Rasengan holds for the
		 * owner.
		 */
		private static final int BIJU_PHASE1_RASENGAN_COLOR = 0xB0A020FF;
		/**
		 * Tag keys written onto the using stack; an entity treats a stack as its own only when the
		 * id matches and the size is positive.
		 */
		private static final String ID_KEY = "RasenganEntityId";
		private static final String SIZE_KEY = "RasenganSize";
		/**
		 * Caps successful breaks per tick so a large sphere's box cannot clear many blocks at
		 * once.
		 */
		private static final int MAX_BLOCK_BREAKS_PER_TICK = 8;

		/**
		 * Last resort for clearRasenganTags when no hand or inventory stack still links to this
		 * entity.
		 */
		private ItemStack usingItemstack = ItemStack.f_41583_;
		/**
		 * Target scale, equal to the jutsu power; it also sets damage and VFX size and is saved
		 * under "scale".
		 */
		private float fullScale;
		/**
		 * Replaced by causeJutsuDamage in the shooter constructor, and by causeSenjutsuDamage for
		 * senjutsu stacks in createJutsu.
		 */
		private DamageSource damageSource;
		// True while the jutsu is still being charged; the entity only grows and does not hit anything
		private boolean previewCharge;
		/**
		 * False when a shadow clone fires the sphere, so only the real user's sphere breaks
		 * terrain.
		 */
		private boolean breaksBlocks = true;

		/**
		 * Damage source defaults to m_269291_().m_269425_() until the shooter constructor replaces
		 * it.
		 */
		public EC(EntityType<? extends EC> type, Level level) {
			super(type, level);
			f_19794_ = true;
			m_20242_(true);
			damageSource = m_269291_().m_269425_();
		}

		/**
		 * Starts tiny (0.1) at the shooter's feet; the first tick moves it to the hand and regrows
		 * it from the tick ratio.
		 */
		public EC(LivingEntity shooter, float scale, @Nullable ItemStack stack) {
			this(ModEntities.RASENGAN.get(), shooter.m_9236_());
			setOwner(shooter);
			m_6034_(shooter.m_20185_(), shooter.m_20186_(), shooter.m_20189_());
			setEntityScale(0.1F);
			this.fullScale = scale;
			this.usingItemstack = stack != null ? stack : ItemStack.f_41583_;
			this.damageSource = ItemJutsu.causeJutsuDamage(this, shooter);
			this.breaksBlocks = !(shooter instanceof EntityKageBunshin.EC);
		}

		@Override
		protected void m_8097_() {
			f_19804_.m_135372_(OWNER_ID, -1);
			f_19804_.m_135372_(MODEL_SCALE, 1F);
		}

		@Override
		public ItemJutsu.JutsuEnum.Type getJutsuType() {
			return ItemJutsu.JutsuEnum.Type.NINJUTSU;
		}

		@Nullable
		public LivingEntity getOwner() {
			Entity entity = m_9236_().m_6815_(f_19804_.m_135370_(OWNER_ID));
			return entity instanceof LivingEntity living ? living : null;
		}

		private void setOwner(LivingEntity entity) {
			f_19804_.m_135381_(OWNER_ID, entity.m_19879_());
		}

		public float getEntityScale() {
			return f_19804_.m_135370_(MODEL_SCALE);
		}

		private void setEntityScale(float scale) {
			f_19804_.m_135381_(MODEL_SCALE, scale);
		}

		/**
		 * Order per tick: grow, check ownership (server), snap to hand, restart VFX and sound,
		 * then break blocks and hit targets (server, committed only).
		 */
		@Override
		public void m_8119_() {
			super.m_8119_();
			LivingEntity owner = this.getOwner();

			if (!this.m_9236_().m_5776_()) {
				// Scale is fullScale times min(f_19797_/21, 1): with fullScale 3 at tick 7 that is
				// 3 × 0.333 = 1.0. After tick 21 it stops updating unless still a preview, whose
				// power can keep changing.
				if (this.f_19797_ <= GROW_TIME || previewCharge) {
					float f = Math.min(this.f_19797_ / (float) GROW_TIME, 1F);
					setEntityScale(this.fullScale * f);
				}

				// Ending here as soon as the link is lost keeps a sphere from lingering after the
				// item is switched, dropped or released.
				if (owner == null || !owner.m_6084_() || !isOwnerStillHoldingThisRasengan(owner)) {
					this.m_146870_();
					return;
				}
			}

			if (owner != null) {
				setPositionToHand(owner);

			}

			// Periodically restart the looping effect
			if (this.f_19797_ % 560 == 1) {
				playRasenganVfx();
			}
			// Every 15 ticks; clone-owned spheres stay silent.
			if (this.f_19797_ % 15 == 0 && !(owner instanceof EntityKageBunshin.EC)) {
				SoundEvent sound = ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("quavivel:rasengan_during"));
				if (sound != null) {
					this.m_5496_(sound, 0.2F, 1.0F);
				}
			}

			// Preview spheres only grow; hits and breaking start after commitPreview clears
			// previewCharge.
			if (!this.m_9236_().m_5776_() && !this.previewCharge) {
				if (this.breaksBlocks) {
					breakBlocks();
				}
				collideWithEntities(owner);
			}
		}

		/**
		 * A preview has no stack link yet, so it only requires the owner to be using (m_6117_) a
		 * stack whose current jutsu is the rasengan. A committed sphere needs either hand to hold
		 * a stack linked to this entity id.
		 */
		private boolean isOwnerStillHoldingThisRasengan(LivingEntity owner) {
			if (this.previewCharge) {
				return owner.m_6117_() && isRasenganHoldingStack(owner.m_21211_());
			}
			return isThisActiveRasenganStack(owner.m_21205_()) || isThisActiveRasenganStack(owner.m_21206_());
		}

		/**
		 * Only the target changes; the next tick applies it through the growth formula.
		 */
		private void updatePreviewPower(float power) {
			this.fullScale = power;
		}

		/**
		 * Scale is recomputed at once with the same tick ratio so the sphere does not jump.
		 * Clearing previewCharge switches the ownership check to the tag link and enables hits.
		 */
		private void commitPreview(float power, ItemStack stack) {
			this.previewCharge = false;
			this.fullScale = power;
			this.usingItemstack = stack;
			float f = Math.min(this.f_19797_ / (float) GROW_TIME, 1F);
			setEntityScale(this.fullScale * f);
		}

		private boolean isThisActiveRasenganStack(ItemStack stack) {
			return !stack.m_41619_() && isRasenganHoldingStack(stack) && stack.m_41782_()
					&& stack.m_41783_().m_128451_(ID_KEY) == this.m_19879_()
					&& stack.m_41783_().m_128457_(SIZE_KEY) > 0F;
		}

		/**
		 * Ninjutsu stacks are read with ItemNinjutsu.getCurrentJutsu and senjutsu stacks with
		 * ItemJutsu.getCurrentJutsu; any other item is rejected.
		 */
		private boolean isRasenganHoldingStack(ItemStack stack) {
			if (stack.m_41720_() instanceof ItemNinjutsu.RangedItem) {
				return ItemNinjutsu.getCurrentJutsu(stack) == ItemNinjutsu.RASENGAN;
			}
			if (stack.m_41720_() instanceof ItemSenjutsu.RangedItem) {
				return ItemJutsu.getCurrentJutsu(stack) == ItemSenjutsu.RASENGAN;
			}
			return false;
		}

		/**
		 * Both sides compute the authored hand position; only the client may replace it with the
		 * animated bone position.
		 */
		private void setPositionToHand(LivingEntity owner) {
			Vec3 authored = getHandPosition(owner, getEntityScale(), false);
			Vec3 pos = authored;
			if (this.m_9236_().m_5776_()) {
				// Prefer the animated hand bone position on the client when available
				Vec3 bone = DistExecutor.unsafeCallWhenOn(Dist.CLIENT, () ->
						() -> AnimatedHandAnchorClient.resolve(owner, HumanoidArm.RIGHT, 1.0F, authored));
				if (bone != null) {
					pos = bone;
				}
			}
			m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
		}

		public static Vec3 getHandPosition(LivingEntity owner, float scale, boolean forceRaised) {
			return getHandPosition(owner, scale, forceRaised, 1F);
		}

		/**
		 * Yaws, pitch and position are interpolated by partialTick. forward is the horizontal body
		 * facing, and bodyRight is forward rotated a quarter turn in the horizontal plane.
		 */
		public static Vec3 getHandPosition(LivingEntity owner, float scale, boolean forceRaised, float partialTick) {
			float bodyYaw = Mth.m_14189_(partialTick, owner.f_20884_, owner.f_20883_);
			float headYaw = Mth.m_14189_(partialTick, owner.f_20886_, owner.m_6080_());
			float pitch = Mth.m_14179_(partialTick, owner.f_19860_, owner.m_146909_());
			Vec3 ownerPosition = new Vec3(
					Mth.m_14139_(partialTick, owner.f_19790_, owner.m_20185_()),
					Mth.m_14139_(partialTick, owner.f_19791_, owner.m_20186_()),
					Mth.m_14139_(partialTick, owner.f_19792_, owner.m_20189_())
			);

			float yawRad = bodyYaw * ((float) Math.PI / 180F);
			Vec3 forward = new Vec3(-Mth.m_14031_(yawRad), 0.0D, Mth.m_14089_(yawRad));
			Vec3 bodyRight = new Vec3(-forward.f_82481_, 0.0D, forward.f_82479_);

			// Small or moving rasengan is held in front along the look direction, large ones are raised overhead
			if (!forceRaised && (!(scale >= 2.75F) || isMoving(owner))) {
				Vec3 look = lookVector(pitch, headYaw);
				Vec3 lookRight = new Vec3(-look.f_82481_, 0.0D, look.f_82479_);
				// When looking straight up or down the horizontal part of look is near zero, so
				// the body's side vector is used instead.
				if (lookRight.m_82556_() < 1.0E-6D) {
					lookRight = bodyRight;
				} else {
					lookRight = lookRight.m_82541_();
				}

				return ownerPosition.m_82520_(0.0D, owner.m_20192_(), 0.0D)
						.m_82549_(look.m_82490_(0.72D))
						.m_82549_(lookRight.m_82490_(0.34D))
						.m_82520_(0.0D, -0.44D + scale * 0.04D, 0.0D);
			}

			// Overhead pose: 0.38 to the side, 0.04 forward, raised 2.08 + 0.08·scale (scale 3
			// gives 2.32), lowered 0.25 more when m_6047_ is true.
			return ownerPosition.m_82549_(bodyRight.m_82490_(0.38D))
					.m_82549_(forward.m_82490_(0.04D))
					.m_82520_(0.0D, 2.08D + scale * 0.08D - (owner.m_6047_() ? 0.25D : 0.0D), 0.0D);
		}

		/**
		 * Counts as moving when f_20911_ is set, velocity has horizontal length above 0.05, or
		 * horizontal displacement from f_19854_/f_19856_ exceeds 0.02.
		 */
		private static boolean isMoving(LivingEntity entity) {
			double dx = entity.m_20185_() - entity.f_19854_;
			double dz = entity.m_20189_() - entity.f_19856_;
			return entity.f_20911_ || entity.m_20184_().m_165925_() > 0.0025D
					|| dx * dx + dz * dz > 0.0004D;
		}

		/**
		 * Converts degree pitch and yaw to a unit direction, with positive pitch giving a downward
		 * y.
		 */
		private static Vec3 lookVector(float pitchDeg, float yawDeg) {
			float yaw = yawDeg * ((float) Math.PI / 180F);
			float pitch = pitchDeg * ((float) Math.PI / 180F);
			float cosPitch = Mth.m_14089_(pitch);
			return new Vec3(-Mth.m_14031_(yaw) * cosPitch, -Mth.m_14031_(pitch), Mth.m_14089_(yaw) * cosPitch).m_82541_();
		}

		/**
		 * The box is centred on the sphere with extent max(0.15, 0.35·scale); scale 2 gives 0.7.
		 * Every integer block position spanned by the box is visited until eight breaks succeed.
		 */
		private void breakBlocks() {
			double size = Math.max(0.15D, 0.35D * getEntityScale());
			AABB box = AABB.m_165882_(m_20182_(), size, size, size);
			int broken = 0;
			for (BlockPos cursor : BlockPos.m_121976_(
					Mth.m_14107_(box.f_82288_), Mth.m_14107_(box.f_82289_), Mth.m_14107_(box.f_82290_),
					Mth.m_14107_(box.f_82291_), Mth.m_14107_(box.f_82292_), Mth.m_14107_(box.f_82293_))) {
				if (broken >= MAX_BLOCK_BREAKS_PER_TICK) {
					break;
				}
				BlockPos pos = cursor.m_7949_();
				BlockState state = m_9236_().m_8055_(pos);
				// Blocks matching m_60795_ or having an empty collision shape are never broken.
				if (state.m_60795_()) {
					continue;
				}
				VoxelShape shape = state.m_60812_(m_9236_(), pos);
				if (shape.m_83281_()) {
					continue;
				}
				// A block qualifies when any of its collision sub-boxes, moved to its position,
				// intersects the sphere's box. The inner break keeps each block to a single
				// attempt.
				for (AABB localBox : shape.m_83299_()) {
					if (localBox.m_82338_(pos).m_82381_(box)) {
						if (ProcedureUtils.breakBlockAndDropWithChance(m_9236_(), pos, 5F, 1F, 0.3F)) {
							// Only breaks reported as successful count toward the cap.
							broken++;
						}
						break;
					}
				}
			}
		}

		/**
		 * Radius is 0.35 + 0.35·scale, so scale 2 gives 1.05 and a query box of side 2.1. The
		 * sphere hits at most one target and then ends itself.
		 */
		private void collideWithEntities(@Nullable LivingEntity owner) {
			if (owner == null || f_19797_ <= GROW_TIME) {
				return;
			}

			Vec3 center = m_20182_();
			double radius = 0.35D + getEntityScale() * 0.35D;
			double radiusSqr = radius * radius;
			AABB box = AABB.m_165882_(center, radius * 2.0D, radius * 2.0D, radius * 2.0D);
			Entity hitTarget = null;
			Vec3 hitPoint = center;
			double closestDistanceSqr = Double.MAX_VALUE;

			// Pick the living target whose hitbox is closest to the rasengan center
			for (Entity target : m_9236_().m_6249_(this, box, e -> e instanceof LivingEntity
					&& e.m_6084_()
					&& !e.equals(owner)
					&& !(e instanceof EC)
					&& !isSameKageBunshinTeam(owner, e))) {
				// Distance is measured from the center to the nearest point of the target's hitbox
				// grown by 0.1. A center inside that box gives distance 0, so overlap always wins.
				Vec3 point = closestPointOnBox(center, target.m_20191_().m_82400_(0.1D));
				double distanceSqr = point.m_82557_(center);
				if (distanceSqr <= radiusSqr && distanceSqr < closestDistanceSqr) {
					hitTarget = target;
					hitPoint = point;
					closestDistanceSqr = distanceSqr;
				}
			}

			if (hitTarget == null) {
				return;
			}

			Entity target = hitTarget;
			if (owner instanceof ServerPlayer serverPlayer) {
				PlayerAnimationCombatBridge.play(serverPlayer, "spiral_jutsu_attack", 12, 1F);
			}
			// Damage is 10 + 20·fullScale²: power 1 deals 30, power 3 deals 190, power 6 deals
			// 730.
			boolean damaged = target.m_6469_(damageSource, 10F + fullScale * fullScale * 20F);
			SoundEvent sound = ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("minecraft:entity.generic.explode"));
			if (sound != null) {
				this.m_5496_(sound, 1F, this.f_19796_.m_188501_() * 0.5F + 0.5F);
			}

			// Knockback is applied only when the damage went through; otherwise the impact effect
			// gets a zero vector and derives its own direction.
			Vec3 push = damaged ? ProcedureUtils.pushEntity(owner, target, 20D, 2F) : Vec3.f_82478_;
			playRasenganImpact(owner, target, hitPoint, push);
			this.m_146870_();
		}

		/**
		 * Resolves the clone's summoner when the owner is a clone. The summoner and every clone of
		 * that summoner are then excluded; without a summoner nothing is excluded.
		 */
		private static boolean isSameKageBunshinTeam(LivingEntity owner, Entity target) {
			LivingEntity ownerSummoner = owner instanceof EntityKageBunshin.EC clone ? clone.getSummoner() : owner;
			if (ownerSummoner == null) {
				return false;
			}
			if (target.equals(ownerSummoner)) {
				return true;
			}
			return target instanceof EntityKageBunshin.EC targetClone && ownerSummoner.equals(targetClone.getSummoner());
		}

		/**
		 * Direction fallbacks, in order: the push vector, then the target center minus the sphere
		 * position, then the hit point minus the owner's eye point, then the owner's look.
		 */
		private void playRasenganImpact(LivingEntity owner, Entity target, Vec3 hitPoint, Vec3 push) {
			Vec3 visualPush = push;
			boolean reconstructed = !isUsableVector(visualPush);
			if (reconstructed) {
				visualPush = target.m_20191_().m_82399_().m_82546_(m_20182_());
			}
			if (!isUsableVector(visualPush)) {
				visualPush = hitPoint.m_82546_(owner.m_20299_(1F));
			}
			if (!isUsableVector(visualPush)) {
				visualPush = owner.m_20252_(1F);
			}
			Vec3 direction = visualPush.m_82541_();
			// Scale is clamped to 0.9–5.25: power 3 gives 2.52, power 0.5 gives 0.42 and is raised
			// to 0.9.
			float impactScale = Mth.m_14036_(nydoVfxScale(), 0.9F, 5.25F);
			NydoVfx.play(m_9236_(), NydoChakraVfx.RASENGAN_IMPACT,
					hitPoint, direction, target, null,
					impactScale, getRasenganTintColor(owner), 128D);
		}

		/**
		 * Rejects NaN or infinite parts and near-zero length, either of which would make m_82541_
		 * meaningless.
		 */
		private static boolean isUsableVector(Vec3 vec) {
			return Double.isFinite(vec.f_82479_) && Double.isFinite(vec.f_82480_) && Double.isFinite(vec.f_82481_) && vec.m_82556_() > 1.0E-6D;
		}

		public boolean isBijuPhase1Rasengan() {
			return isBijuPhase1Rasengan(getOwner());
		}

		/**
		 * True only with the full cloak set, a BIJU_CLOAK_BODY chest at cloak level 1, and a tail
		 * count other than 1.
		 */
		public static boolean isBijuPhase1Rasengan(@Nullable LivingEntity owner) {
			if (owner == null || !ItemBijuCloak.isFullSet(owner)) {
				return false;
			}
			ItemStack chest = owner.m_6844_(EquipmentSlot.CHEST);
			return chest.m_150930_(ModItems.BIJU_CLOAK_BODY.get())
					&& ItemBijuCloak.getCloakLevel(chest) == 1
					&& ItemBijuCloak.getTails(chest) != 1;
		}

		public static int getRasenganTintColor(@Nullable LivingEntity owner) {
			return isBijuPhase1Rasengan(owner) ? BIJU_PHASE1_RASENGAN_COLOR : 0xFFFFFFFF;
		}

		/**
		 * Clamps each coordinate into the box, giving the box point nearest to point, or point
		 * itself when inside.
		 */
		private static Vec3 closestPointOnBox(Vec3 point, AABB box) {
			return new Vec3(
					Mth.m_14008_(point.f_82479_, box.f_82288_, box.f_82291_),
					Mth.m_14008_(point.f_82480_, box.f_82289_, box.f_82292_),
					Mth.m_14008_(point.f_82481_, box.f_82290_, box.f_82293_)
			);
		}

		/**
		 * Server only; the tracking effect follows this entity so it is started rather than moved
		 * each tick.
		 */
		private void playRasenganVfx() {
			if (this.m_9236_().m_5776_()) {
				return;
			}
			NydoVfx.playTracking(this.m_9236_(), NydoChakraVfx.RASENGAN,
					m_20182_(), nydoVfxDirection(), this, null, nydoVfxScale(),
					getRasenganTintColor(getOwner()));
		}

		/**
		 * Never below 0.05, so a zero-power sphere still has a visible effect.
		 */
		private float nydoVfxScale() {
			return Math.max(0.05F, fullScale * 0.84F);
		}

		/**
		 * Falls back to +Z when no owner resolves.
		 */
		private Vec3 nydoVfxDirection() {
			LivingEntity owner = getOwner();
			return owner != null ? owner.m_20252_(1F) : new Vec3(0D, 0D, 1D);
		}

		@Override
		public void replayNydoVfx(ServerPlayer player) {
			if (this.m_213877_()) return;
			NydoVfx.sendTo(player, NydoChakraVfx.RASENGAN,
					m_20182_(), nydoVfxDirection(), this, null, nydoVfxScale(),
					getRasenganTintColor(getOwner()));
		}

		@Override
		public int nydoVfxOwnerEntityId() {
			LivingEntity owner = getOwner();
			return owner != null ? owner.m_19879_() : -1;
		}

		@Override
		public boolean nydoVfxUsesOwnerPose() {
			return true;
		}

		@Override
		public Vec3 nydoVfxRenderAnchor(float partialTick) {
			LivingEntity owner = getOwner();
			if (owner == null) {
				return null;
			}
			Vec3 authored = getHandPosition(owner, getEntityScale(), false, partialTick);
			Vec3 animated = DistExecutor.unsafeCallWhenOn(Dist.CLIENT, () ->
					() -> AnimatedHandAnchorClient.resolve(owner, HumanoidArm.RIGHT, partialTick, authored));
			return animated != null ? animated : authored;
		}

		@Override
		public Vec3 nydoVfxRenderDirection(float partialTick) {
			return NydoVfxAim.look(getOwner(), partialTick);
		}

		/**
		 * Cleanup runs before super so getOwner can still resolve the owner from the synced id.
		 */
		@Override
		public void m_142687_(Entity.RemovalReason reason) {
			clearOwnerPose();
			clearRasenganTags();
			super.m_142687_(reason);
		}

		private void clearOwnerPose() {
			LivingEntity owner = this.getOwner();
			if (owner != null) {
				// Clears this key from the owner's persistent data on every removal.
				owner.getPersistentData().m_128473_("ForceBipedBowPose");
			}
		}

		// Removes the activation tags from whichever stack still points at this entity
		private void clearRasenganTags() {
			if (this.m_9236_().m_5776_()) {
				return;
			}

			LivingEntity owner = this.getOwner();
			ItemStack cleared = ItemStack.f_41583_;
			if (owner != null) {
				ItemStack mainHand = owner.m_21205_();
				ItemStack offhand = owner.m_21206_();
				if (clearMatchingRasenganTags(mainHand)) {
					cleared = mainHand;
				} else if (clearMatchingRasenganTags(offhand)) {
					cleared = offhand;
				}
				if (cleared.m_41619_() && owner instanceof Player player) {
					for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
						ItemStack candidate = player.m_150109_().m_8020_(i);
						if (clearMatchingRasenganTags(candidate)) {
							cleared = candidate;
							break;
						}
					}
				}
			}
			if (cleared.m_41619_() && clearMatchingRasenganTags(this.usingItemstack)) {
				cleared = this.usingItemstack;
			}
			if (!cleared.m_41619_() && owner instanceof Player player) {
				JutsuScrollInventory.persistIfStored(player, cleared);
			}
		}

		private boolean clearMatchingRasenganTags(ItemStack stack) {
			// Matches on id alone, so a stack with a zero or missing size is still cleaned; both
			// keys are removed.
			if (!stack.m_41619_() && stack.m_41782_() && stack.m_41783_().m_128451_(ID_KEY) == this.m_19879_()) {
				stack.m_41783_().m_128473_(SIZE_KEY);
				stack.m_41783_().m_128473_(ID_KEY);
				return true;
			}
			return false;
		}

		@Override
		protected void m_7378_(CompoundTag tag) {
			f_19804_.m_135381_(OWNER_ID, tag.m_128451_("owner"));
			this.fullScale = tag.m_128457_("scale");
			// A missing key loads as true, matching the field default.
			this.breaksBlocks = !tag.m_128441_("breaksBlocks") || tag.m_128471_("breaksBlocks");
		}

		@Override
		protected void m_7380_(CompoundTag tag) {
			tag.m_128405_("owner", f_19804_.m_135370_(OWNER_ID));
			tag.m_128350_("scale", this.fullScale);
			tag.m_128379_("breaksBlocks", this.breaksBlocks);
		}

		/**
		 * Item-side callback that links stacks to spheres and reports the stack's power.
		 */
		public static class Jutsu implements ItemJutsu.IJutsuCallback {
			public static boolean isLiveActivation(ItemStack stack, LivingEntity owner) {
				// Live only when the stack has the id key, a positive size, and that id resolves
				// to an alive EC whose owner is this entity.
				if (stack == null || stack.m_41619_() || owner == null || !stack.m_41782_()
						|| !stack.m_41783_().m_128441_(ID_KEY) || stack.m_41783_().m_128457_(SIZE_KEY) <= 0F) {
					return false;
				}

				Entity entity = owner.m_9236_().m_6815_(stack.m_41783_().m_128451_(ID_KEY));
				return entity instanceof EC rasengan && rasengan.m_6084_() && rasengan.getOwner() == owner;
			}

			/**
			 * Returns true only when keys were actually removed, that is when the stack has either
			 * key but no live sphere.
			 */
			public static boolean clearStaleActivation(ItemStack stack, LivingEntity owner) {
				if (stack == null || stack.m_41619_() || owner == null || !stack.m_41782_()
						|| (!stack.m_41783_().m_128441_(ID_KEY) && !stack.m_41783_().m_128441_(SIZE_KEY))) {
					return false;
				}

				if (isLiveActivation(stack, owner)) {
					return false;
				}

				stack.m_41783_().m_128473_(ID_KEY);
				stack.m_41783_().m_128473_(SIZE_KEY);
				return true;
			}

			@Override
			public boolean createJutsu(ItemStack stack, LivingEntity entity, float power) {
				return createJutsu(stack, entity, power, true);
			}

			/**
			 * If the stack already links to an existing sphere and the user is a Player, that
			 * sphere and any preview end and false is returned. Otherwise ninjutsu needs power ≥
			 * 0.5 and senjutsu ≥ 3.0. Reaching that reuses the preview or spawns a new sphere,
			 * then writes the id and power into the stack. Falling short removes the preview.
			 */
			public boolean createJutsu(ItemStack stack, LivingEntity entity, float power, boolean playStartSound) {
				Entity existing = stack.m_41782_() ? entity.m_9236_().m_6815_(stack.m_41783_().m_128451_(ID_KEY)) : null;
				EC preview = findPreview(entity);
				if (existing instanceof EC && entity instanceof Player) {
					existing.m_146870_();
				} else if ((stack.m_41720_() instanceof ItemNinjutsu.RangedItem && power >= 0.5F)
						|| (stack.m_41720_() instanceof ItemSenjutsu.RangedItem && power >= 3.0F)) {
					EC rasengan = preview != null
							? preview
							: createJutsu(entity, power, stack, playStartSound);
					if (preview != null) {
						rasengan.commitPreview(power, stack);
					}
					if (stack.m_41720_() instanceof ItemSenjutsu.RangedItem) {
						rasengan.damageSource = ItemJutsu.causeSenjutsuDamage(rasengan, entity);
					}
					stack.m_41784_().m_128405_(ID_KEY, rasengan.m_19879_());
					stack.m_41784_().m_128350_(SIZE_KEY, power);
					return true;
				}
				if (preview != null) {
					preview.m_146870_();
				}
				return false;
			}

			@Override
			public void onUsingTick(ItemStack stack, LivingEntity entity, float power) {
				if (entity.m_9236_().m_5776_()) {
					return;
				}

				ItemJutsu.HandSignPlan signs = ItemJutsu.getActiveHandSignPlan(stack, entity);
				if (!signs.isSequenceComplete(ItemJutsu.getHandSignElapsedTicks(entity))
						|| isLiveActivation(stack, entity)) {
					return;
				}

				// Spawn a charging preview once the hand signs are done, then keep its power updated
				EC preview = findPreview(entity);
				// The first qualifying tick spawns the preview with its start sound; later ticks
				// only retarget its power.
				if (preview == null) {
					preview = createJutsu(entity, power, stack, true);
					preview.previewCharge = true;
				} else {
					preview.updatePreviewPower(power);
				}
			}

			@Nullable
			private static EC findPreview(LivingEntity owner) {
				Iterator<EC> iterator = owner.m_9236_().m_6443_(EC.class, owner.m_20191_().m_82400_(8D),
						e -> e.m_6084_() && e.previewCharge && e.getOwner() == owner).iterator();
				if (iterator.hasNext()) {
					return iterator.next();
				}
				return null;
			}

			public static EC createJutsu(LivingEntity entity, float power, @Nullable ItemStack stack) {
				return createJutsu(entity, power, stack, true);
			}

			/**
			 * The start sound plays at the user's position when allowed; the sphere is then
			 * spawned with m_7967_.
			 */
			public static EC createJutsu(LivingEntity entity, float power, @Nullable ItemStack stack, boolean playStartSound) {
				SoundEvent sound = ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("quavivel:rasengan_start"));
				if (playStartSound && sound != null) {
					entity.m_9236_().m_6263_(null, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), sound, SoundSource.NEUTRAL, 1F, 1F);
				}

				EC rasengan = new EC(entity, power, stack);
				entity.m_9236_().m_7967_(rasengan);
				return rasengan;
			}

			@Override
			public boolean isActivated(ItemStack stack) {
				return getPower(stack) > 0F;
			}

			@Override
			public float getPower(ItemStack stack) {
				// Power is whatever RasenganSize holds; stacks without a tag report 0 and so count
				// as not activated.
				return stack.m_41782_() ? stack.m_41783_().m_128457_(SIZE_KEY) : 0F;
			}

			@Override
			public float getBasePower() {
				return 0F;
			}

			@Override
			public float getPowerupDelay() {
				return 200F;
			}

			@Override
			public float getMaxPower() {
				return 3F;
			}
		}

		public static class SageModeVariant extends Jutsu {
			/**
			 * Senjutsu stacks need power ≥ 3.0 in createJutsu, just above this 2.9 base.
			 */
			@Override
			public float getBasePower() {
				return 2.9F;
			}

			@Override
			public float getPowerupDelay() {
				return 200F;
			}

			@Override
			public float getMaxPower() {
				return 6F;
			}
		}
	}
}
