/*
 * Implements the Swift Release jutsu item: a toggled flight state stored in entity persistent
 * data, plus three follow-up techniques that need that state to be on when cast. RangedItem gates
 * casting on pouch items and applies per-jutsu cooldowns after a cast succeeds, and each
 * SwiftJutsu subclass supplies one technique's behaviour. Hooks handles three server events: it
 * takes chakra upkeep while flight is on, dodges hits during an afterimage window, expires and
 * retaliates through afterimage clones, and plays queued Thunderous Cross strikes. Thunderous
 * Cross opens a 200-tick combo window in the caster's data, and Momentum Breaker consumes that
 * window and clears it.
 */
package net.quavivel.item;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.server.ServerLifecycleHooks;
import net.quavivel.Chakra;
import net.quavivel.Particles;
import net.quavivel.entity.EntityKageBunshin;
import net.quavivel.fx.KekkeiParticleEffects;
import net.quavivel.init.ModItems;
import net.quavivel.init.ModSounds;
import net.quavivel.procedure.ProcedureSync;

public final class ItemSwiftRelease {
/**
 * These two overloads let every call site pass a SoundEvents field either as a plain SoundEvent or
 * as a Holder, which is unwrapped to its value.
 */
private static SoundEvent sound(SoundEvent sound) { return sound; }
private static SoundEvent sound(Holder<SoundEvent> sound) { return sound.m_203334_(); }
	/**
	 * Persistent-data keys. Only the flight flag goes through ProcedureSync. The afterimage
	 * window, clone tags and combo state are written straight to persistent data on the server.
	 */
	private static final String SHADOWLESS_ACTIVE_KEY = "quavivel:swift_shadowless_flight_active";
	private static final String AFTERIMAGE_UNTIL_KEY = "quavivel:swift_afterimage_surge_until";
	private static final String SWIFT_AFTERIMAGE_CLONE_KEY = "quavivel:swift_afterimage_clone";
	private static final String SWIFT_AFTERIMAGE_OWNER_KEY = "quavivel:swift_afterimage_owner";
	private static final String SWIFT_AFTERIMAGE_EXPIRE_KEY = "quavivel:swift_afterimage_expire";
	private static final String THUNDEROUS_CROSS_USED = "quavivel:swift_thunderous_cross_used";
	private static final String COMBO_WINDOW_END = "quavivel:swift_combo_window_end";
	private static final String COMBO_MULTIPLIER = "quavivel:swift_combo_multiplier";

	/**
	 * A null entity counts as inactive, and so does an entity whose data has no flag, because a
	 * missing boolean key reads as false.
	 */
	public static boolean isShadowlessFlightActive(LivingEntity entity) {
		return entity != null && entity.getPersistentData().m_128471_(SHADOWLESS_ACTIVE_KEY);
	}

	/**
	 * Setting the flag stores and syncs it. Clearing it removes the key rather than storing false,
	 * and both paths leave the entity's effects untouched.
	 */
	private static void setShadowlessFlightActive(LivingEntity entity, boolean active) {
		if (entity == null) {
			return;
		}
		if (active) {
			ProcedureSync.EntityNBTTag.setAndSync(entity, SHADOWLESS_ACTIVE_KEY, true);
		} else {
			ProcedureSync.EntityNBTTag.removeAndSync(entity, SHADOWLESS_ACTIVE_KEY);
		}
	}

	/**
	 * Bundles the four techniques into one jutsu item, with indices 0 to 3 matching
	 * ADDON_COOLDOWNS. Each default cooldown is zeroed, and finishAddonCast sets the real
	 * cooldown.
	 */
	public static class RangedItem extends ItemJutsu.Base {
		public RangedItem() {
			super(ItemJutsu.JutsuEnum.Type.SWIFT, SHADOWLESS_FLIGHT, AFTERIMAGE_SURGE, THUNDEROUS_CROSS, MOMENTUM_BREAKER);
			this.defaultCooldownMap[SHADOWLESS_FLIGHT.index] = 0L;
			this.defaultCooldownMap[AFTERIMAGE_SURGE.index] = 0L;
			this.defaultCooldownMap[THUNDEROUS_CROSS.index] = 0L;
			this.defaultCooldownMap[MOMENTUM_BREAKER.index] = 0L;
		}

		@Override
		public InteractionResultHolder<ItemStack> m_7203_(Level world, Player player, InteractionHand hand) {
			ItemStack itemstack = player.m_21120_(hand);
			// Players without the abilities flag must have either the Swift Release item or both
			// the Futon and Raiton items in their pouch, or the use fails at once. The refusal
			// message is sent only from the server side.
			if (!player.m_150110_().f_35937_ && !hasRequiredNaturesOrKg(player)) {
				if (!world.m_5776_())
					player.m_5661_(Component.m_237115_("tooltip.swift_release.musthave"), true);
				return new InteractionResultHolder<>(InteractionResult.FAIL, itemstack);
			}
			return super.m_7203_(world, player, hand);
		}

		@Override
		public void m_5551_(ItemStack stack, Level world, LivingEntity entity, int timeLeft) {
			// All casting runs on the server. The finally block still ends the hand-sign cast when
			// the jutsu throws or returns false.
			if (world.m_5776_())
				return;
			try {
				ItemJutsu.JutsuEnum selected = getCurrentJutsu(stack);
				float power = getPower(stack, entity, timeLeft);
				// Cooldown, finish sound and XP apply only when the technique reports success. So
				// toggling flight off, or a refused follow-up, costs no cooldown and earns no XP.
				if (executeJutsu(stack, entity, power)) {
					finishAddonCast(world, entity, stack, selected);
					if (entity instanceof Player serverPlayer)
						serverPlayer.m_36399_(0.4F);
				}
			} finally {
				ItemJutsu.endHandSignCast(entity);
			}
		}

		/**
		 * The cooldown is stored as an absolute game time. Casting Thunderous Cross (index 2) at
		 * tick 10000 blocks it until tick 11800. Negative table entries are clamped to zero.
		 */
		private void finishAddonCast(Level world, LivingEntity entity, ItemStack stack, ItemJutsu.JutsuEnum jutsu) {
			long cooldownTicks = Math.max(0L, ADDON_COOLDOWNS[jutsu.index]);
			this.setJutsuCooldown(stack, jutsu, world.m_46467_() + cooldownTicks);
			world.m_6263_(null, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), ModSounds.ACTIVATE_FINISH.get(),
					SoundSource.PLAYERS, 0.65F, 0.95F + entity.m_217043_().m_188501_() * 0.1F);
			this.addCurrentJutsuUseXp(stack, entity);
		}

		@Override
		public InteractionResult canActivateJutsu(ItemStack stack, ItemJutsu.JutsuEnum jutsuEnum, Player player) {
			// Applies the same pouch rule as use, so switching to or activating a technique is
			// refused for players without the required items.
			if (!player.m_150110_().f_35937_ && !hasRequiredNaturesOrKg(player)) {
				return InteractionResult.FAIL;
			}
			return super.canActivateJutsu(stack, jutsuEnum, player);
		}

		@Override
		protected boolean hasBaselineMastery(ItemStack stack, ItemJutsu.JutsuEnum jutsuEnum, @Nullable LivingEntity player) {
			// Returning false means no technique counts as mastered by default.
			return false;
		}

		@Override
		public void m_7373_(ItemStack itemstack, @Nullable Level world, List<Component> list, TooltipFlag flag) {
			super.m_7373_(itemstack, world, list, flag);
			list.add(Component.m_237115_("tooltip.swift_release.musthave").m_130940_(ChatFormatting.AQUA));
			list.add(Component.m_237115_("tooltip.swift_release.phase325").m_130940_(ChatFormatting.DARK_GRAY));
		}

		/**
		 * Accepts the Swift Release item alone, or the Futon and Raiton items together. One of the
		 * pair is not enough.
		 */
		private static boolean hasRequiredNaturesOrKg(Player player) {
			return JutsuPouchInventory.hasOwnerMatchingItem(player, ModItems.SWIFT_RELEASE.get())
					|| (JutsuPouchInventory.hasOwnerMatchingItem(player, ModItems.FUTON.get())
							&& JutsuPouchInventory.hasOwnerMatchingItem(player, ModItems.RAITON.get()));
		}
	}

	/**
	 * Common base for the four techniques. None uses hand signs, and power is fixed at 1 with no
	 * charge-up delay, so getPower always yields 1.
	 */
	private abstract static class SwiftJutsu implements ItemJutsu.IJutsuCallback {
		@Override
		public ItemJutsu.HandSignMode getHandSignMode(ItemStack stack, @Nullable LivingEntity player) {
			return ItemJutsu.HandSignMode.NONE;
		}

		protected boolean isShadowlessFlightActive(LivingEntity entity) {
			return ItemSwiftRelease.isShadowlessFlightActive(entity);
		}

		protected void activateShadowlessFlight(LivingEntity entity) {
			setShadowlessFlightActive(entity, true);
		}

		/**
		 * Clears the flag and removes the two effects that applySwiftEffects grants, so flight
		 * ends at once instead of waiting for those short effects to run out.
		 */
		protected void deactivateShadowlessFlight(LivingEntity entity) {
			setShadowlessFlightActive(entity, false);
			entity.m_21195_(MobEffects.f_19596_);
			entity.m_21195_(MobEffects.f_19603_);
		}

		/**
		 * Penalty applied after Thunderous Cross ends, whether it hit or found no targets: 200 and
		 * 120 ticks of two effects.
		 */
		protected void applyDebuffs(LivingEntity entity) {
			entity.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 200, 1, false, false));
			entity.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 120, 0, false, false));
		}

		/**
		 * Refuses positions outside the world border or in unloaded chunks, and any position where
		 * the entity's box, shifted by the same offset, would collide. Players are moved through
		 * their network connection so the client follows the jump. Fall distance is reset so the
		 * jump cannot cause fall damage.
		 */
		protected boolean safeTeleport(LivingEntity entity, Vec3 pos, float yaw, float pitch) {
			Level world = entity.m_9236_();
			BlockPos target = BlockPos.m_274446_(pos);
			if (!world.m_6857_().m_61937_(target) || !world.m_46805_(target))
				return false;
			if (!world.m_45756_(entity, entity.m_20191_().m_82383_(pos.m_82546_(entity.m_20182_()))))
				return false;
			if (entity instanceof ServerPlayer player)
				player.f_8906_.m_9774_(pos.f_82479_, pos.f_82480_, pos.f_82481_, yaw, pitch);
			else {
				entity.m_6021_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
				entity.m_146922_(yaw);
				entity.m_146926_(pitch);
			}
			entity.f_19789_ = 0.0F;
			return true;
		}

		@Override
		public float getBasePower() {
			return 1.0F;
		}

		@Override
		public float getPowerupDelay() {
			return 0.0F;
		}

		@Override
		public float getMaxPower() {
			return 1.0F;
		}
	}

	private static final class ShadowlessFlight extends SwiftJutsu {
		@Override
		public boolean createJutsu(ItemStack stack, LivingEntity entity, float power) {
			if (entity.m_9236_().m_5776_())
				return false;
			if (isShadowlessFlightActive(entity)) {
				deactivateShadowlessFlight(entity);
				KekkeiParticleEffects.swiftBurst(entity, 36);
				return false;
			}
			activateShadowlessFlight(entity);
			applySwiftEffects(entity);
			KekkeiParticleEffects.swiftBurst(entity, 62);
			entity.m_9236_().m_6263_(null, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), sound(SoundEvents.f_12517_),
					SoundSource.PLAYERS, 1.0F, 1.35F);
			return true;
		}

		@Override
		public boolean isActivated(LivingEntity entity) {
			return isShadowlessFlightActive(entity);
		}

		@Override
		public void deactivate(LivingEntity entity) {
			deactivateShadowlessFlight(entity);
		}
	}

	private static final class AfterimageSurge extends SwiftJutsu {
		@Override
		public boolean createJutsu(ItemStack stack, LivingEntity entity, float power) {
			if (entity.m_9236_().m_5776_())
				return false;
			if (!isShadowlessFlightActive(entity)) {
				if (entity instanceof Player player)
					player.m_5661_(Component.m_237115_("chattext.swift.requires_shadowless_flight"), true);
				return false;
			}

			entity.getPersistentData().m_128356_(AFTERIMAGE_UNTIL_KEY, entity.m_9236_().m_46467_() + 100L);
			entity.m_7292_(new MobEffectInstance(MobEffects.f_19609_, 100, 0, false, false));
			spawnAfterimageClones(entity, 4, 2.0, 120);
			entity.m_9236_().m_6263_(null, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), sound(SoundEvents.f_12052_),
					SoundSource.PLAYERS, 1.0F, 1.25F);
			return true;
		}

		@Override
		public boolean isActivated(LivingEntity entity) {
			// A missing key reads as 0, which is below any current game time, so an entity that
			// never cast reads as inactive.
			return entity != null && entity.getPersistentData().m_128454_(AFTERIMAGE_UNTIL_KEY) >= entity.m_9236_().m_46467_();
		}

		@Override
		public void deactivate(LivingEntity entity) {
			entity.getPersistentData().m_128473_(AFTERIMAGE_UNTIL_KEY);
			entity.m_21195_(MobEffects.f_19609_);
		}
	}

	private static final class ThunderousCross extends SwiftJutsu {
		@Override
		public boolean createJutsu(ItemStack stack, LivingEntity entity, float power) {
			if (entity.m_9236_().m_5776_())
				return false;
			if (!isShadowlessFlightActive(entity)) {
				if (entity instanceof Player player)
					player.m_5661_(Component.m_237115_("chattext.swift.requires_shadowless_flight"), true);
				return false;
			}
			if (entity instanceof ServerPlayer player) {
				List<LivingEntity> targets = findAllTargetsInRange(player, 15.0D);
				// With no targets, flight still ends and the debuffs still apply, but false is
				// returned, so no cooldown or XP is granted.
				if (targets.isEmpty()) {
					player.m_5661_(Component.m_237115_("chattext.swift.no_targets_thunderous_cross"), true);
					deactivateShadowlessFlight(player);
					applyDebuffs(player);
					return false;
				}
				createLightningBurst(player, player.m_20182_());
				List<TeleportPoint> points = new ArrayList<>();
				// Always ten strike points, spread over the targets in nearest-first order. With
				// three targets, the nearest is struck at indices 0, 3, 6 and 9.
				for (int i = 0; i < 10; i++) {
					LivingEntity target = targets.get(i % targets.size());
					points.add(new TeleportPoint(calculateStrikePosition(target, i, 10), target.m_20148_(), i, power));
				}
				// Queues the strikes for onSwiftServerTick instead of running them now. A new cast
				// by the same player replaces any sequence still pending.
				THUNDEROUS_SEQUENCES.put(player.m_20148_(), new TeleportSequence(points));
				markThunderousCrossUsed(player);
				deactivateShadowlessFlight(player);
				applyDebuffs(player);
				return true;
			}
			return false;
		}
	}

	private static final class MomentumBreaker extends SwiftJutsu {
		@Override
		public boolean createJutsu(ItemStack stack, LivingEntity entity, float power) {
			if (entity.m_9236_().m_5776_())
				return false;
			// The combo is read before anything else changes. A player inside the Thunderous Cross
			// window may cast even though Thunderous Cross has already turned flight off.
			boolean combo = entity instanceof ServerPlayer player && canUseMomentumBreakerCombo(player);
			if (!isShadowlessFlightActive(entity) && !combo) {
				if (entity instanceof Player player)
					player.m_5661_(Component.m_237115_("chattext.swift.requires_shadowless_flight"), true);
				return false;
			}
			if (entity instanceof ServerPlayer player) {
				if (combo) {
					// Refund rate is 20% per multiplier point, capped at 80%. After Thunderous
					// Cross the multiplier is 1.5, so the rate is 0.30 and 1500 chakra is
					// returned. This must run before executeMomentumBreaker clears the combo
					// state.
					double refundRate = Math.min(getComboMultiplier(player) * 0.20D, 0.80D);
					double refund = 5000.0D * refundRate;
					if (refund > 0.0D)
						Chakra.pathway(player).add(refund);
				}
				executeMomentumBreaker(player, power, combo);
				// Flight may already be off when the combo path was taken, so deactivation runs
				// only when it is still on.
				if (isShadowlessFlightActive(player))
					deactivateShadowlessFlight(player);
				player.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 120, 1, false, false));
				player.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 80, 1, false, false));
				player.m_5661_(Component.m_237115_("chattext.swift.momentum_drained"), true);
				return true;
			}
			return false;
		}
	}

	/**
	 * The index values 0 to 3 must match the positions used in ADDON_COOLDOWNS and
	 * defaultCooldownMap.
	 */
	public static final ItemJutsu.JutsuEnum SHADOWLESS_FLIGHT = new ItemJutsu.JutsuEnum(0, "shadowless_flight", 'S', 400, 500.0D,
			new ShadowlessFlight());
	public static final ItemJutsu.JutsuEnum AFTERIMAGE_SURGE = new ItemJutsu.JutsuEnum(1, "afterimage_surge", 'B', 200, 650.0D,
			new AfterimageSurge());
	public static final ItemJutsu.JutsuEnum THUNDEROUS_CROSS = new ItemJutsu.JutsuEnum(2, "thunderous_cross", 'S', 400, 2500.0D,
			new ThunderousCross());
	public static final ItemJutsu.JutsuEnum MOMENTUM_BREAKER = new ItemJutsu.JutsuEnum(3, "momentum_breaker", 'S', 400, 5000.0D,
			new MomentumBreaker());

	/**
	 * Checks only for the Swift Release item. Non-players never pass, so the dodge and flight
	 * upkeep in Hooks apply to players only.
	 */
	private static boolean ownsSwift(LivingEntity entity) {
		return entity instanceof Player player
				&& JutsuPouchInventory.hasOwnerMatchingItem(player, ModItems.SWIFT_RELEASE.get());
	}

	private static boolean isShadowlessActive(LivingEntity entity) {
		return isShadowlessFlightActive(entity);
	}

	/**
	 * Both effects last 22 ticks. They are renewed every tick while flight is on, so they lapse
	 * about a second after renewal stops.
	 */
	private static void applySwiftEffects(LivingEntity entity) {
		entity.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 22, 30, false, false));
		entity.m_7292_(new MobEffectInstance(MobEffects.f_19603_, 22, 5, false, false));
	}

	/**
	 * Clones are spaced evenly on a ring at the user's height. A count of 4 puts them at 0, 90,
	 * 180 and 270 degrees. Each is tagged with owner and expiry so the Hooks handlers can
	 * recognise it. Its health attribute base and its health are both set to 1.
	 */
	private static void spawnAfterimageClones(LivingEntity user, int count, double radius, int durationTicks) {
		if (!(user.m_9236_() instanceof ServerLevel serverWorld))
			return;
		for (int i = 0; i < count; i++) {
			double angle = (Math.PI * 2.0D * i) / count;
			EntityKageBunshin.EC clone = new EntityKageBunshin.EC(user);
			Vec3 position = user.m_20182_().m_82520_(Math.cos(angle) * radius, 0.0D, Math.sin(angle) * radius);
			clone.m_6034_(position.f_82479_, position.f_82480_, position.f_82481_);
			clone.getPersistentData().m_128379_(SWIFT_AFTERIMAGE_CLONE_KEY, true);
			clone.getPersistentData().m_128362_(SWIFT_AFTERIMAGE_OWNER_KEY, user.m_20148_());
			clone.getPersistentData().m_128356_(SWIFT_AFTERIMAGE_EXPIRE_KEY, serverWorld.m_46467_() + durationTicks);
			if (clone.m_21051_(Attributes.f_22276_) != null)
				clone.m_21051_(Attributes.f_22276_).m_22100_(1.0D);
			clone.m_21153_(1.0F);
			serverWorld.m_7967_(clone);
			KekkeiParticleEffects.swiftBurst(clone, 18);
		}
	}

	private static void executeMomentumBreaker(ServerPlayer player, float power, boolean combo) {
		if (!(player.m_9236_() instanceof ServerLevel world))
			return;
		// The modifiers must be read before clearComboState, because getComboMultiplier returns 1
		// once the combo flag is gone.
		float momentumModifier = calculateMomentumMultiplier(player, combo);
		float comboModifier = combo ? getComboMultiplier(player) : 1.0F;
		if (combo)
			clearComboState(player);
		Vec3 start = new Vec3(player.m_20185_(), player.m_20188_(), player.m_20189_());
		// Casts 20 blocks along the look vector from eye height and shortens the path to the first
		// solid block hit. Fluids are ignored.
		Vec3 end = start.m_82549_(player.m_20154_().m_82490_(20.0D));
		HitResult hitResult = world.m_45547_(new ClipContext(start, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
		if (hitResult != null && hitResult.m_6662_() == HitResult.Type.BLOCK)
			end = hitResult.m_82450_();
		List<LivingEntity> targets = findTargetsInPath(world, player, start, end);
		KekkeiParticleEffects.line(world, start, end, Particles.Types.SWIFT_STREAK, 0xD8F5FFFF, 16, 18, 80);
		player.m_21011_(InteractionHand.MAIN_HAND, true);
		boolean hit = false;
		for (LivingEntity target : targets) {
			// Power is always 1 here, giving a base of 95. On a combo this is 95 × 2 × 1.5 = 285.
			// The invulnerability timer is zeroed so every target in the path takes the hit.
			float damage = (80.0F + power * 15.0F) * momentumModifier * comboModifier;
			target.f_19802_ = 0;
			target.m_6469_(ItemJutsu.causeJutsuDamage(player, player), damage);
			Vec3 direction = player.m_20154_().m_82541_().m_82490_(2.0D * momentumModifier).m_82520_(0.0D, 0.8D, 0.0D);
			target.m_20256_(target.m_20184_().m_82549_(direction));
			target.f_19812_ = true;
			KekkeiParticleEffects.swiftBurst(target, 80);
			world.m_6263_(null, target.m_20185_(), target.m_20186_(), target.m_20189_(), sound(SoundEvents.f_12313_),
					SoundSource.PLAYERS, 2.0F, 1.2F);
			hit = true;
		}
		// A miss adds stronger penalties on top of the ones MomentumBreaker applies afterwards.
		// The final burst still plays at the path's end.
		if (!hit) {
			player.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 120, 2, false, false));
			player.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 120, 2, false, false));
			player.m_7292_(new MobEffectInstance(MobEffects.f_19599_, 60, 1, false, false));
			player.m_5661_(Component.m_237115_("chattext.swift.momentum_missed"), true);
		}
		createFinalExplosion(player, end, momentumModifier);
	}

	private static List<LivingEntity> findTargetsInPath(ServerLevel world, ServerPlayer player, Vec3 start, Vec3 end) {
		List<LivingEntity> result = new ArrayList<>();
		// The cast truncates only the distance, then doubles it. A 20-block path gives 40 segments
		// (41 sample points), and a 7.6-block path gives 14. A zero-length path still gets one
		// segment.
		int segments = Math.max(1, (int) start.m_82554_(end) * 2);
		for (int i = 0; i <= segments; i++) {
			double fraction = i / (double) segments;
			Vec3 point = start.m_82549_(end.m_82546_(start).m_82490_(fraction));
			// Each sample point checks a 2-block cube, and the contains check keeps an entity from
			// being added twice when neighbouring cubes overlap.
			AABB box = new AABB(point.f_82479_ - 1.0D, point.f_82480_ - 1.0D, point.f_82481_ - 1.0D,
					point.f_82479_ + 1.0D, point.f_82480_ + 1.0D, point.f_82481_ + 1.0D);
			for (LivingEntity living : world.m_6443_(LivingEntity.class, box,
					e -> e != player && ItemJutsu.canTarget(e) && !result.contains(e))) {
				result.add(living);
			}
		}
		return result;
	}

	private static List<LivingEntity> findAllTargetsInRange(LivingEntity user, double range) {
		// Searches 15 blocks out horizontally and 4 blocks vertically around the user's box, and
		// keeps only monsters and players that ItemJutsu.canTarget accepts.
		AABB box = user.m_20191_().m_82377_(range, 4.0D, range);
		List<LivingEntity> targets = user.m_9236_().m_6443_(LivingEntity.class, box,
				entity -> entity != user && ItemJutsu.canTarget(entity)
						&& (entity instanceof Monster || entity instanceof Player));
		// Sorting by squared distance puts the nearest target first, which decides which target
		// gets strike index 0.
		targets.sort((first, second) -> Double.compare(user.m_20280_(first), user.m_20280_(second)));
		return targets;
	}

	/**
	 * Places each strike point on a ring around its target, at the target's feet level, and the
	 * ring widens by 0.3 blocks per strike. Strike 0 sits 2 blocks along +X from the target, while
	 * strike 9 is 4.7 blocks out.
	 */
	private static Vec3 calculateStrikePosition(LivingEntity target, int strikeIndex, int totalStrikes) {
		double ringAngle = strikeIndex * Math.PI * 2.0D / totalStrikes;
		double phaseShift = strikeIndex * 0.7D;
		double angle = ringAngle + phaseShift % (Math.PI * 2.0D);
		double distance = 2.0D + strikeIndex * 0.3D;
		return new Vec3(target.m_20185_() + Math.cos(angle) * distance, target.m_20186_(),
				target.m_20189_() + Math.sin(angle) * distance);
	}

	private static void executeStrike(ServerPlayer player, LivingEntity target, int strikeIndex, float power) {
		player.m_21011_(InteractionHand.MAIN_HAND, true);
		target.f_19802_ = 0;
		// At power 1 the base is 36. The first five strikes deal 36 each, and strikes 5 to 9 deal
		// 30% of that, 10.8 each. The knockback pushes the target away from the player's new
		// position.
		float baseDamage = 30.0F * (1.0F + power * 0.2F);
		float finalDamage = strikeIndex < 5 ? baseDamage : baseDamage * 0.3F;
		target.m_6469_(ItemJutsu.causeJutsuDamage(player, player), finalDamage);
		Vec3 direction = target.m_20182_().m_82546_(player.m_20182_()).m_82541_().m_82490_(0.5D).m_82520_(0.0D, 0.4D, 0.0D);
		target.m_20256_(target.m_20184_().m_82549_(direction));
		target.f_19812_ = true;
		KekkeiParticleEffects.swiftBurst(target, 42);
		// Pitch rises by 0.3 per strike, so the sound climbs through the sequence.
		player.m_9236_().m_6263_(null, target.m_20185_(), target.m_20186_(), target.m_20189_(), sound(SoundEvents.f_12313_),
				SoundSource.PLAYERS, 1.2F, 1.0F + strikeIndex * 0.3F);
	}

	private static void createLightningBurst(LivingEntity entity, Vec3 center) {
		for (int i = 0; i < 40; i++) {
			double angle = (i / 40.0D) * Math.PI * 2.0D;
			// Forty particle groups at evenly spaced angles, each at a random radius of 1 to 4 and
			// a random height of 0.5 to 2.5 above the centre.
			double radius = 1.0D + entity.m_217043_().m_188500_() * 3.0D;
			Vec3 position = center.m_82520_(Math.cos(angle) * radius, 0.5D + entity.m_217043_().m_188500_() * 2.0D, Math.sin(angle) * radius);
			Particles.spawnParticle(entity.m_9236_(), Particles.Types.SWIFT_STREAK, position.f_82479_, position.f_82480_, position.f_82481_, 3,
					0.18D, 0.18D, 0.18D, 0.0D, 0.03D, 0.0D, 96.0D, 0xD8F5FFFF, 8, 10);
		}
		entity.m_9236_().m_6263_(null, center.f_82479_, center.f_82480_, center.f_82481_, sound(SoundEvents.f_12090_),
				SoundSource.PLAYERS, 1.5F, 0.8F);
	}

	private static void createFinalExplosion(LivingEntity entity, Vec3 center, float momentumModifier) {
		// Scales with momentum. A modifier of 2 gives 200 particles spread up to 10 blocks out.
		// Math.max guards the divide if the count were ever 0.
		int particleCount = (int) (100.0F * momentumModifier);
		for (int i = 0; i < particleCount; i++) {
			double angle = (i / (double) Math.max(1, particleCount)) * Math.PI * 2.0D;
			double radius = entity.m_217043_().m_188500_() * 5.0D * momentumModifier;
			Vec3 position = center.m_82520_(Math.cos(angle) * radius, entity.m_217043_().m_188500_() * 4.0D, Math.sin(angle) * radius);
			Particles.spawnParticle(entity.m_9236_(), Particles.Types.SWIFT_STREAK, position.f_82479_, position.f_82480_, position.f_82481_, 3,
					0.25D, 0.25D, 0.25D, 0.0D, 0.05D, 0.0D, 96.0D, 0xD8F5FFFF, 8, 12);
		}
		entity.m_9236_().m_6263_(null, center.f_82479_, center.f_82480_, center.f_82481_, sound(SoundEvents.f_12090_),
				SoundSource.PLAYERS, 2.5F, 0.3F);
	}

	/**
	 * A combo always counts as the 2x tier. Otherwise the speed per tick maps to 1 + 3 × speed,
	 * clamped to 1 to 2.5. A speed of 0.2 gives 1.6, and any speed of 0.5 or more gives 2.5.
	 */
	private static float calculateMomentumMultiplier(LivingEntity entity, boolean combo) {
		if (combo)
			return 2.0F;
		double speed = entity.m_20184_().m_82553_();
		return (float) Math.max(1.0D, Math.min(2.5D, 1.0D + speed * 3.0D));
	}

	/**
	 * Opens a 200-tick combo window with multiplier 1.5, which Momentum Breaker reads and
	 * onSwiftLivingTick expires.
	 */
	private static void markThunderousCrossUsed(ServerPlayer player) {
		long now = player.m_9236_().m_46467_();
		player.getPersistentData().m_128379_(THUNDEROUS_CROSS_USED, true);
		player.getPersistentData().m_128356_(COMBO_WINDOW_END, now + 200L);
		player.getPersistentData().m_128350_(COMBO_MULTIPLIER, 1.5F);
	}

	private static boolean canUseMomentumBreakerCombo(ServerPlayer player) {
		long now = player.m_9236_().m_46467_();
		// Valid only while the flag is set and the current game time is at or before the stored
		// end tick, so the final tick of the window still counts.
		return player.getPersistentData().m_128471_(THUNDEROUS_CROSS_USED) && now <= player.getPersistentData().m_128454_(COMBO_WINDOW_END);
	}

	private static float getComboMultiplier(ServerPlayer player) {
		// Outside the window this returns 1, and inside it the stored value is floored at 1.
		return canUseMomentumBreakerCombo(player) ? Math.max(1.0F, player.getPersistentData().m_128457_(COMBO_MULTIPLIER)) : 1.0F;
	}

	/**
	 * Removes all three keys together, so the flag and window never outlive each other.
	 */
	private static void clearComboState(ServerPlayer player) {
		player.getPersistentData().m_128473_(THUNDEROUS_CROSS_USED);
		player.getPersistentData().m_128473_(COMBO_WINDOW_END);
		player.getPersistentData().m_128473_(COMBO_MULTIPLIER);
	}

	public static class Hooks {
		@SubscribeEvent
		public void onSwiftLivingHurt(LivingHurtEvent event) {
			LivingEntity entity = event.getEntity();
			if (entity == null || entity.m_9236_().m_5776_())
				return;
			// Any hit on a clone deals 3 jutsu damage back to a living attacker and pushes it
			// away. The hit itself is cancelled and the clone removed, so each clone absorbs
			// exactly one hit.
			if (entity.getPersistentData().m_128471_(SWIFT_AFTERIMAGE_CLONE_KEY)) {
				Entity attacker = event.getSource().m_7639_();
				if (attacker instanceof LivingEntity living) {
					living.f_19802_ = 0;
					living.m_6469_(ItemJutsu.causeJutsuDamage(entity, entity), 3.0F);
					living.m_20256_(living.m_20184_().m_82549_(living.m_20182_().m_82546_(entity.m_20182_()).m_82541_().m_82490_(0.4D)).m_82520_(0.0D, 0.15D, 0.0D));
					KekkeiParticleEffects.swiftBurst(living, 28);
				}
				event.setCanceled(true);
				entity.m_146870_();
				return;
			}
			if (!ownsSwift(entity))
				return;
			long afterimageUntil = entity.getPersistentData().m_128454_(AFTERIMAGE_UNTIL_KEY);
			if (afterimageUntil < entity.m_9236_().m_46467_())
				return;
			// The hit continues when the roll is above 0.58, so about 58% of hits in the window
			// are dodged.
			if (entity.m_217043_().m_188501_() > 0.58F)
				return;

			event.setCanceled(true);
			// Crossing the look vector with world up gives a sideways direction. Looking straight
			// up or down makes that nearly zero, so a fixed X axis is used instead to avoid
			// normalising a zero vector.
			Vec3 side = entity.m_20154_().m_82537_(new Vec3(0.0D, 1.0D, 0.0D));
			if (side.m_82556_() < 1.0E-3D) {
				side = new Vec3(1.0D, 0.0D, 0.0D);
			}
			// Moves 1.7 blocks left or right at random, lifted 0.05 to clear the floor.
			side = side.m_82541_().m_82490_(entity.m_217043_().m_188499_() ? 1.7D : -1.7D);
			Vec3 destination = entity.m_20182_().m_82549_(side).m_82520_(0.0D, 0.05D, 0.0D);
			// The damage stays cancelled even when the sidestep would collide. In that case only
			// the position change is skipped, and new clones still spawn each time.
			if (entity.m_9236_().m_45756_(entity, entity.m_20191_().m_82383_(destination.m_82546_(entity.m_20182_())))) {
				if (entity instanceof ServerPlayer player)
					player.f_8906_.m_9774_(destination.f_82479_, destination.f_82480_, destination.f_82481_,
							entity.m_146908_(), entity.m_146909_());
				else
					entity.m_6021_(destination.f_82479_, destination.f_82480_, destination.f_82481_);
			}
			entity.f_19789_ = 0.0F;
			spawnAfterimageClones(entity, 4, 1.4D, 70);
			entity.m_9236_().m_6263_(null, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), sound(SoundEvents.f_12052_),
					SoundSource.PLAYERS, 0.8F, 1.55F);
		}

		@SubscribeEvent
		public void onSwiftLivingTick(LivingEvent.LivingTickEvent event) {
			LivingEntity entity = event.getEntity();
			if (entity == null || entity.m_9236_().m_5776_())
				return;

			// Clones are expired by game time or removed once dead, and they skip all owner logic
			// below.
			if (entity.getPersistentData().m_128471_(SWIFT_AFTERIMAGE_CLONE_KEY)) {
				long expireTick = entity.getPersistentData().m_128454_(SWIFT_AFTERIMAGE_EXPIRE_KEY);
				if (entity.m_9236_().m_46467_() > expireTick || !entity.m_6084_()) {
					KekkeiParticleEffects.swiftBurst(entity, 18);
					entity.m_146870_();
				} else if (entity.f_19797_ % 10 == 0)
					KekkeiParticleEffects.swiftAura(entity, 4);
				return;
			}

			// An entity that still carries the flight flag without the Swift Release item has
			// flight stripped on its next tick.
			if (isShadowlessActive(entity) && !ownsSwift(entity)) {
				setShadowlessFlightActive(entity, false);
				entity.m_21195_(MobEffects.f_19596_);
				entity.m_21195_(MobEffects.f_19603_);
				KekkeiParticleEffects.swiftBurst(entity, 18);
				return;
			} else if (isShadowlessActive(entity)) {
				applySwiftEffects(entity);
				// Upkeep: 30 chakra per second, flight ends when it cannot be paid
				if (entity.f_19797_ % 20 == 0) {
					if (!Chakra.pathway(entity).consume(30.0D)) {
						setShadowlessFlightActive(entity, false);
						entity.m_21195_(MobEffects.f_19596_);
						entity.m_21195_(MobEffects.f_19603_);
						entity.m_9236_().m_6263_(null, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(),
								sound(SoundEvents.f_11937_), SoundSource.PLAYERS, 1.0F, 0.5F);
						return;
					}
				}
				if (entity.f_19797_ % 10 == 0)
					KekkeiParticleEffects.swiftAura(entity, 8);
			}

			// Expires an unused combo window by clearing all combo keys once game time passes the
			// end tick.
			if (entity instanceof ServerPlayer player) {
				if (player.getPersistentData().m_128471_(THUNDEROUS_CROSS_USED) && entity.m_9236_().m_46467_() > player.getPersistentData().m_128454_(COMBO_WINDOW_END))
					clearComboState(player);
			}
		}

		@SubscribeEvent
		public void onSwiftServerTick(TickEvent.ServerTickEvent event) {
			// Runs once per server tick, in the END phase, and does nothing while no sequence is
			// queued.
			if (event.phase != TickEvent.Phase.END || THUNDEROUS_SEQUENCES.isEmpty())
				return;
			MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
			if (server == null)
				return;

			Iterator<Map.Entry<UUID, TeleportSequence>> iterator = THUNDEROUS_SEQUENCES.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<UUID, TeleportSequence> entry = iterator.next();
				ServerPlayer player = server.m_6846_().m_11259_(entry.getKey());
				TeleportSequence sequence = entry.getValue();
				// A sequence is dropped when its player is offline or dead, with no final burst.
				if (player == null || !player.m_6084_()) {
					iterator.remove();
					continue;
				}

				// One strike every 4 ticks
				sequence.tickCounter++;
				if (sequence.tickCounter < 4)
					continue;
				sequence.tickCounter = 0;
				if (sequence.currentIndex >= sequence.points.size()) {
					createLightningBurst(player, player.m_20182_());
					iterator.remove();
					continue;
				}

				// The index advances before the checks below, so a point whose target is gone or
				// whose teleport fails is lost, not retried.
				TeleportPoint point = sequence.points.get(sequence.currentIndex++);
				Vec3 teleportCenter = player.m_20182_();
				if (!(player.m_9236_() instanceof ServerLevel serverWorld))
					continue;
				Entity targetEntity = serverWorld.m_8791_(point.targetUUID);
				if (!(targetEntity instanceof LivingEntity target) || !target.m_6084_())
					continue;
				teleportCenter = teleportCenter.m_82520_(0.0D, player.m_20206_() * 0.45D, 0.0D);
				Vec3 target_pos = point.position;
				// Yaw faces the target from the strike point, with 90 subtracted to turn the atan2
				// angle into entity yaw. Pitch aims at the target's eyes from the player's eye
				// height at the new position.
				float yaw = (float) (Math.atan2(target.m_20189_() - target_pos.f_82481_, target.m_20185_() - target_pos.f_82479_) * 180.0D / Math.PI) - 90.0F;
				double dist = Math.sqrt(Math.pow(target.m_20185_() - target_pos.f_82479_, 2) + Math.pow(target.m_20189_() - target_pos.f_82481_, 2));
				float pitch = (float) -(Math.atan2(target.m_20188_() - (target_pos.f_82480_ + player.m_20192_()), dist) * 180.0D / Math.PI);
				if (!safeTeleportStatic(player, target_pos, yaw, pitch))
					continue;
				Vec3 exitPoint = player.m_20182_().m_82520_(0.0D, player.m_20206_() * 0.45D, 0.0D);
				// Draws a streak from the position before the jump to the position after it, both
				// at 45% of body height.
				KekkeiParticleEffects.line(player.m_9236_(), teleportCenter, exitPoint, Particles.Types.SWIFT_STREAK, 0xD8F5FFFF, 8, 8, 48);
				executeStrike(player, target, point.strikeIndex, point.power);
			}
		}
	}

	/**
	 * Uses the same border, chunk and collision checks as SwiftJutsu.safeTeleport, but always
	 * takes the player path. It also zeroes motion so the player hangs at each strike point.
	 */
	private static boolean safeTeleportStatic(ServerPlayer player, Vec3 pos, float yaw, float pitch) {
		Level world = player.m_9236_();
		BlockPos target = BlockPos.m_274446_(pos);
		if (!world.m_6857_().m_61937_(target) || !world.m_46805_(target))
			return false;
		if (!world.m_45756_(player, player.m_20191_().m_82383_(pos.m_82546_(player.m_20182_()))))
			return false;
		player.f_8906_.m_9774_(pos.f_82479_, pos.f_82480_, pos.f_82481_, yaw, pitch);
		player.m_146922_(yaw);
		player.m_146926_(pitch);
		player.m_20256_(Vec3.f_82478_);
		player.f_19789_ = 0.0F;
		return true;
	}

	/**
	 * Keyed by player UUID and read only from onSwiftServerTick, which removes finished or
	 * orphaned entries.
	 */
	private static final Map<UUID, TeleportSequence> THUNDEROUS_SEQUENCES = new HashMap<>();
	/**
	 * Cooldown ticks indexed by jutsu index: flight has none, then 500, 1800 and 2400 ticks for
	 * the three follow-ups.
	 */
	private static final long[] ADDON_COOLDOWNS = { 0L, 500L, 1800L, 2400L };

	/**
	 * Holds one player's queued strikes. currentIndex is the next point to play, and tickCounter
	 * counts ticks toward the next 4-tick step.
	 */
	private static final class TeleportSequence {
		final List<TeleportPoint> points;
		int currentIndex;
		int tickCounter;

		TeleportSequence(List<TeleportPoint> points) {
			this.points = points;
		}
	}

	/**
	 * One queued strike: where the player lands, which entity is hit, the strike index that sets
	 * damage and sound pitch, and the cast power.
	 */
	private record TeleportPoint(Vec3 position, UUID targetUUID, int strikeIndex, float power) {
	}

	private ItemSwiftRelease() {
	}
}
