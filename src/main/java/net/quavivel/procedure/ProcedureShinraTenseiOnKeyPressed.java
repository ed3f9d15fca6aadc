/*
 * Runs a held-key, charge-and-release push ability on the server. Each key press either starts a
 * per-player charge or refreshes the one already running. The server tick then grows the charge
 * while draining chakra. Releasing the key, reaching the cap or running out of chakra turns the
 * charge into a scaled profile, which is queued as a pending cast and fires a tick or a few later:
 * it damages and launches living entities in a forward cone and may queue block destruction. Three
 * static collections keyed by player UUID hold all shared state, and logout, death, reset and
 * server stop clear it.
 */
package net.quavivel.procedure;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;
import net.quavivel.Chakra;
import net.quavivel.event.ProgressiveDestructionManager;
import net.quavivel.init.ModSounds;
import net.quavivel.item.ItemRinnegan;
import net.quavivel.network.NydoScreenVfxMessage;
import net.quavivel.network.QuavivelNetwork;
import net.quavivel.network.PlayerAnimationMessage;
import net.quavivel.vfx.NydoVfx;
import net.quavivel.vfx.nydogravity.NydoGravityVfx;

@Mod.EventBusSubscriber(modid = "voidscythe")
public final class ProcedureShinraTenseiOnKeyPressed {
	/**
	 * Persistent-data key holding the absolute game tick at which the next cast is allowed, not a
	 * remaining duration.
	 */
	private static final String COOLDOWN_KEY = "shinratenseicd";
	/**
	 * Charge cap: reaching it auto-releases, and it also normalises both the cooldown and the
	 * profile bands.
	 */
	private static final int MAX_CHARGE_TICKS = 64;
	/**
	 * A new charge starts at minus this value and counts up to zero without draining chakra.
	 */
	private static final int PRIMING_TICKS = 5;
	/**
	 * Held-key reports must keep arriving within this many ticks, or the charge is dropped without
	 * casting.
	 */
	private static final int INPUT_LEASE_TICKS = 10;
	/**
	 * From this charge tick on, the charge switches to the two-arm animation and the release uses
	 * the two-arm variant.
	 */
	private static final int DUAL_ARM_TICKS = 24;
	private static final String CHARGE_SINGLE = "shinra_charge_single";
	private static final String CHARGE_DUAL = "shinra_charge_dual";
	private static final String RELEASE_SINGLE = "shinra_release_single";
	private static final String RELEASE_DUAL = "shinra_release_dual";

	/**
	 * Players currently charging; entries leave on release, cap, chakra exhaustion, lease expiry
	 * or cancel.
	 */
	private static final Map<UUID, ChargeState> ACTIVE_CHARGES = new HashMap<>();
	/**
	 * Released casts waiting out their visual and execution delays, at most one per player because
	 * put replaces.
	 */
	private static final Map<UUID, PendingCast> PENDING_CASTS = new HashMap<>();
	/**
	 * Players whose charge fired without a key release; presses are ignored until a release report
	 * removes them.
	 */
	private static final Set<UUID> LOCKED_UNTIL_RELEASE = new HashSet<>();

	/**
	 * Expects true for every held-key report and false on release; non-server players and players
	 * failing the m_5833_ check are ignored.
	 */
	public static void execute(Player player, boolean isPressed) {
		if (!(player instanceof ServerPlayer serverPlayer) || player.m_5833_())
			return;
		long now = player.m_9236_().m_46467_();
		ChargeState active = ACTIVE_CHARGES.get(player.m_20148_());
		if (isPressed) {
			if (LOCKED_UNTIL_RELEASE.contains(player.m_20148_()))
				return;
			// A repeat press while charging only renews the input lease.
			if (active != null) {
				active.lastInputTick = now;
				return;
			}
			if (!ItemRinnegan.wearingRinnegan(player))
				return;
			// Remaining cooldown is shown in seconds, e.g. stored tick 1200 at now 1140 gives
			// (60)/20 = 3.0.
			long cooldown = player.getPersistentData().m_128454_(COOLDOWN_KEY);
			if (!player.m_7500_() && now < cooldown) {
				player.m_5661_(Component.m_237110_("chattext.cooldown.formatted", new Object[]{(cooldown - now) / 20.0}), true);
				return;
			}
			// Usage divided by 10 scales both the upfront cost and every tick of drain, e.g. usage
			// 20 gives scale 2.0 and an upfront cost of 10.
			double chakraScale = ItemRinnegan.getShinratenseiChakraUsage(player) / 10.0;
			double minimumCost = 5.0 * chakraScale;
			if (!player.m_7500_() && Chakra.pathway(player).getAmount() < minimumCost) {
				Chakra.pathway(player).warningDisplay();
				return;
			}
			// Consume can still refuse after the amount check, and then no charge is created.
			if (!player.m_7500_() && !Chakra.pathway(player).consume(minimumCost))
				return;
			ACTIVE_CHARGES.put(player.m_20148_(), new ChargeState(now, chakraScale));
			NydoScreenVfxMessage.send(serverPlayer, NydoScreenVfxMessage.SHINRA_CHARGE_SAFE, 81);
			NydoVfx.playTracking(player.m_9236_(), NydoGravityVfx.SHINRA_CHARGE_SAFE, player.m_20182_().m_82520_(0.0, 1.0, 0.0),
					player.m_20154_(), player, null, 1.0F, 0);
		} else {
			// Any release clears the lock, so the next press can start a fresh charge.
			LOCKED_UNTIL_RELEASE.remove(player.m_20148_());
			if (active != null) {
				ACTIVE_CHARGES.remove(player.m_20148_());
				// Releasing during priming counts as a 0-tick charge, which still casts the
				// smallest profile and sets a 100-tick cooldown.
				beginRelease(serverPlayer, Math.max(0, active.chargeTicks));
			}
		}
	}

	/**
	 * Drops all of this player's charge, pending-cast and lock state through cancel.
	 */
	public static void reset(Player player) {
		if (player instanceof ServerPlayer serverPlayer)
			cancel(serverPlayer);
	}

	@SubscribeEvent
	public static void onServerTick(TickEvent.ServerTickEvent event) {
		if (event.phase != TickEvent.Phase.END)
			return;
		Iterator<Map.Entry<UUID, ChargeState>> iterator = ACTIVE_CHARGES.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<UUID, ChargeState> entry = iterator.next();
			ServerPlayer player = event.getServer().m_6846_().m_11259_(entry.getKey());
			ChargeState state = entry.getValue();
			// Charging stops once the key has not been reported held within the input lease
			if (player == null || !player.m_6084_() || player.m_213877_() || !ItemRinnegan.wearingRinnegan(player)
					|| player.m_9236_().m_46467_() - state.lastInputTick > INPUT_LEASE_TICKS) {
				// An expired or invalid charge only stops the effects: no cooldown is set and the
				// upfront chakra is not returned.
				if (player != null)
					clearPresentation(player);
				iterator.remove();
				continue;
			}
			// At the cap the charge fires with 64 ticks and locks the player until they let go of
			// the key.
			if (state.chargeTicks >= MAX_CHARGE_TICKS) {
				iterator.remove();
				LOCKED_UNTIL_RELEASE.add(player.m_20148_());
				beginRelease(player, state.chargeTicks);
				continue;
			}
			if (state.chargeTicks < 0) {
				state.chargeTicks++;
			} else {
				// Per-tick drain is 0.5 for ticks 0–5, 1.0 for 6–27 and 2.0 from 28, so a full
				// charge costs 6×0.5 + 22×1 + 36×2 = 97 times the scale, on top of the upfront 5.
				double drain = state.chargeTicks >= 28 ? 2.0 : (state.chargeTicks >= 6 ? 1.0 : 0.5);
				// Running dry fires the charge reached so far and locks like the cap does.
				if (!player.m_7500_() && !Chakra.pathway(player).consume(drain * state.chakraScale)) {
					iterator.remove();
					LOCKED_UNTIL_RELEASE.add(player.m_20148_());
					beginRelease(player, state.chargeTicks);
					continue;
				}
				state.chargeTicks++;
			}
			// Starts the first time chargeTicks reaches 0, lasting the ticks left to the cap plus
			// 12, e.g. 64 + 12 = 76.
			if (!state.chargeAnimationStarted && state.chargeTicks >= 0) {
				state.chargeAnimationStarted = true;
				sendAnimation(player, CHARGE_SINGLE, MAX_CHARGE_TICKS - state.chargeTicks + 10 + 2);
			}
			// Stage thresholds match the drain bands; visualStage starts at 0, so stage 0 never
			// replays an effect.
			int stage = state.chargeTicks >= 28 ? 2 : (state.chargeTicks >= 6 ? 1 : 0);
			if (stage != state.visualStage) {
				state.visualStage = stage;
				NydoVfx.playTracking(player.m_9236_(),
						stage == 1 ? NydoGravityVfx.SHINRA_CHARGE_HAZARD : NydoGravityVfx.SHINRA_CHARGE_ANNIHILATION,
						player.m_20182_().m_82520_(0.0, 1.0, 0.0), player.m_20154_(), player, null, 1.0F, 0);
			}
			if (!state.dualArms && state.chargeTicks >= DUAL_ARM_TICKS) {
				state.dualArms = true;
				sendAnimation(player, CHARGE_DUAL, MAX_CHARGE_TICKS - state.chargeTicks + 10 + 2);
			}
		}

		// Ready casts are collected here and run only after the map iteration finishes.
		List<Map.Entry<ServerPlayer, PendingCast>> ready = new ArrayList<>();
		Iterator<Map.Entry<UUID, PendingCast>> pendingIterator = PENDING_CASTS.entrySet().iterator();
		while (pendingIterator.hasNext()) {
			Map.Entry<UUID, PendingCast> entry = pendingIterator.next();
			ServerPlayer player = event.getServer().m_6846_().m_11259_(entry.getKey());
			PendingCast pending = entry.getValue();
			if (player == null || !player.m_6084_() || player.m_213877_()) {
				pendingIterator.remove();
				continue;
			}
			// With visualDelay 1, the sound and screen effect play on the first tick after the
			// cast is queued.
			if (!pending.visualTriggered && --pending.visualDelay <= 0) {
				pending.visualTriggered = true;
				playImpactPresentation(player);
			}
			// Charges of 6 ticks or less use delay 3, so the hit lands two ticks after the sound;
			// longer charges hit on the same tick.
			if (--pending.executionDelay <= 0) {
				pendingIterator.remove();
				ready.add(Map.entry(player, pending));
			}
		}
		// Casts run after the iteration, since a cast can kill a player and clear that player's state.
		for (Map.Entry<ServerPlayer, PendingCast> cast : ready) {
			if (cast.getKey().m_6084_())
				executeShinraTensei(cast.getKey(), cast.getValue().profile);
		}
	}

	/**
	 * Without the Rinnegan, the presentation is cleared and nothing is queued, so no cooldown is
	 * set either.
	 */
	private static void beginRelease(ServerPlayer player, int chargeTicks) {
		if (!ItemRinnegan.wearingRinnegan(player)) {
			clearPresentation(player);
			return;
		}
		NydoScreenVfxMessage.stop(player);
		sendAnimation(player, chargeTicks >= DUAL_ARM_TICKS ? RELEASE_DUAL : RELEASE_SINGLE, 24);
		ChargeProfile profile = profileFor(chargeTicks);
		// E.g. a 4-tick charge waits 3 ticks before execution, while a 30-tick charge waits 1.
		int executionDelay = chargeTicks <= 6 ? 3 : 1;
		PENDING_CASTS.put(player.m_20148_(), new PendingCast(profile, 1, executionDelay));
		// The cooldown starts at release, not when the cast lands.
		player.getPersistentData().m_128356_(COOLDOWN_KEY, player.m_9236_().m_46467_() + cooldownTicksForCharge(chargeTicks));
	}

	/**
	 * Cooldown is 100 + round(ratio × 140) ticks, clamped by the ratio: 0 ticks → 100, 32 → 170,
	 * 64 → 240.
	 */
	private static long cooldownTicksForCharge(int chargeTicks) {
		float ratio = Mth.m_14036_(chargeTicks / (float) MAX_CHARGE_TICKS, 0.0F, 1.0F);
		return 100L + Math.round(ratio * 140.0F);
	}

	/**
	 * Rechecks the Rinnegan at fire time and reads position and look direction then, so turning
	 * during the delay changes the aim.
	 */
	private static void executeShinraTensei(ServerPlayer player, ChargeProfile profile) {
		if (!ItemRinnegan.wearingRinnegan(player))
			return;
		ServerLevel level = player.m_284548_();
		Vec3 apex = player.m_146892_();
		Vec3 direction = player.m_20154_().m_82541_();
		applyRepulsion(level, player, apex, direction, profile);
		// Block destruction starts at 6 charge ticks; only the lower band, up to 28 ticks, drops
		// items.
		if (profile.breakBlocks())
			ProgressiveDestructionManager.enqueueCone(level, player, apex, direction, profile.outerRadius(), profile.baseRadius(),
					profile.innerRadius(), profile.dropItems(), ProgressiveDestructionManager.SHINRA_PROFILE);
		// Effect scale is outerRadius / 12 with a floor of 1, e.g. radius 48 gives 4; the last
		// argument is the radius plus 64, capped at 256.
		NydoVfx.play(level, NydoGravityVfx.SHINRA_IMPACT, apex, direction, player, null,
				Math.max(1.0F, (float) profile.outerRadius() / 12.0F), 0, Math.min(256.0, profile.outerRadius() + 64.0));
	}

	private static void playImpactPresentation(ServerPlayer player) {
		NydoScreenVfxMessage.send(player, NydoScreenVfxMessage.SHINRA_IMPACT, 20);
		ServerLevel level = player.m_284548_();
		// Pitch varies randomly between 0.94 and 1.02.
		level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), (SoundEvent) ModSounds.SHINRATENSEI.get(),
				SoundSource.NEUTRAL, 5.0F, 0.94F + level.m_213780_().m_188501_() * 0.08F);
	}

	/**
	 * Tests a cone with its apex at the eye, height outerRadius and base radius baseRadius.
	 * minimumCosine is the cosine of the half-angle, e.g. at full charge 83/√(83²+95²) ≈ 0.658, or
	 * about 49°.
	 */
	private static void applyRepulsion(ServerLevel level, ServerPlayer caster, Vec3 apex, Vec3 direction, ChargeProfile profile) {
		double radius = profile.outerRadius();
		// The cube search is narrowed to a sphere by the distance check below.
		AABB search = new AABB(apex, apex).m_82400_(radius);
		List<Entity> targets = level.m_6249_(caster, search,
				entity -> entity instanceof LivingEntity && entity.m_6084_() && !entity.m_5833_());
		double minimumCosine = radius / Math.sqrt(radius * radius + profile.baseRadius() * profile.baseRadius());
		for (Entity target : targets) {
			Vec3 offset = target.m_20191_().m_82399_().m_82546_(apex);
			double distance = offset.m_82553_();
			// Near-zero distance is skipped, so the later division by distance is never by zero.
			if (distance < 0.0001 || distance > radius)
				continue;
			double axialDistance = offset.m_82526_(direction);
			// Clamped at zero, so rounding cannot make the squared distance to the axis negative.
			double distanceToAxisSquared = Math.max(0.0, offset.m_82556_() - axialDistance * axialDistance);
			// Targets closer than innerRadius are never in the cone and can only be hit through
			// the tunnel.
			boolean inCone = distance >= profile.innerRadius() && axialDistance / distance >= minimumCosine;
			// Short narrow tunnel in front of the caster so point-blank targets are still hit
			boolean inNearTunnel = axialDistance > 0.0 && axialDistance <= 3.5 && distanceToAxisSquared <= 2.25;
			// The tunnel reaches 3.5 blocks ahead with a radius of 1.5, since 1.5² = 2.25.
			if (!inCone && !inNearTunnel)
				continue;
			// Full strength inside innerRadius, then falling linearly to a floor of 0.1, e.g.
			// inner 2, radius 14, distance 8 gives 1 − 6/12 = 0.5.
			double multiplier = distance <= profile.innerRadius() ? 1.0
					: Math.max(0.1, 1.0 - ((distance - profile.innerRadius()) / Math.max(0.001, radius - profile.innerRadius())));
			LivingEntity living = (LivingEntity) target;
			living.m_6469_(caster.m_269291_().m_269075_(caster), (float) (profile.maxDamage() * multiplier));
			living.f_19864_ = true;
			// Velocity is set, not added, so prior motion is replaced; at full charge a target at
			// multiplier 0.5 gets 20 × 0.5 = 10.
			target.m_20256_(direction.m_82490_(profile.maxKnockback() * multiplier));
			target.f_19812_ = true;
			target.f_19789_ = 0.0F;
		}
	}

	/**
	 * Mob version without charge, cooldown or chakra, doing nothing for a null caster or on the
	 * client. power sets both the area radius and the damage.
	 */
	public static void castAsMob(LivingEntity caster, Entity target, double power) {
		if (caster == null || caster.m_9236_().m_5776_())
			return;
		Vec3 center = caster.m_20182_().m_82520_(0.0, 1.0, 0.0);
		caster.m_9236_().m_6263_(null, caster.m_20185_(), caster.m_20186_(), caster.m_20189_(),
				(SoundEvent) ModSounds.SHINRATENSEI.get(), SoundSource.NEUTRAL, 5.0F, 1.0F);
		NydoVfx.play(caster.m_9236_(), NydoGravityVfx.SHINRA_IMPACT, center, caster.m_20154_(), caster, target,
				Math.max(1.0F, (float) power / 12.0F), 0, Math.min(256.0, power + 48.0));
		ProcedureAoeCommand.set(caster, 0.0, power).exclude(caster).damageEntities(caster, (float) power).knockback(2.0F).noGravity(false);
		if (target != null && target.m_6084_()) {
			// The extra push on the target adds power × 0.18 horizontally, away from the caster,
			// plus a fixed 0.35 upward, to its current motion; e.g. power 20 gives 3.6.
			Vec3 motion = target.m_20182_().m_82546_(caster.m_20182_()).m_82541_().m_82490_(power * 0.18);
			target.m_20256_(target.m_20184_().m_82520_(motion.f_82479_, 0.35, motion.f_82481_));
			target.f_19812_ = true;
		}
		ProcedureUtils.purgeHarmfulEffects(caster);
		caster.m_20095_();
	}

	/**
	 * Two linear bands meet at 28 ticks. Up to 28, outer radius goes 5→14, base 3→8, damage 10→25
	 * and knockback 5→10.5. From 28 to 64, outer radius goes 14→83, base 8→95, inner 2→4.5, damage
	 * 25→124 and knockback 10.5→20; e.g. 46 ticks gives p = 0.5, outer 48.5, damage 74.5.
	 */
	private static ChargeProfile profileFor(int chargeTicks) {
		int ticks = Mth.m_14045_(chargeTicks, 0, MAX_CHARGE_TICKS);
		if (ticks <= 28) {
			double p = ticks / 28.0;
			return new ChargeProfile(5.0 + p * 9.0, 3.0 + p * 5.0, 2.0, 10.0 + p * 15.0, 5.0 + p * 5.5, ticks >= 6, true);
		}
		double p = (ticks - 28) / 36.0;
		return new ChargeProfile(14.0 + p * 69.0, 8.0 + p * 87.0, 2.0 + p * 2.5, 25.0 + p * 99.0, 10.5 + p * 9.5, true, false);
	}

	/**
	 * Goes to the player and every client tracking them.
	 */
	private static void sendAnimation(ServerPlayer player, String animation, int durationTicks) {
		QuavivelNetwork.PACKET_HANDLER.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
				PlayerAnimationMessage.forEntity(player.m_19879_(), animation, durationTicks));
	}

	/**
	 * Targets a single viewer, used to bring a late tracker up to date.
	 */
	private static void sendAnimationTo(ServerPlayer viewer, ServerPlayer caster, String animation, int durationTicks) {
		QuavivelNetwork.PACKET_HANDLER.send(PacketDistributor.PLAYER.with(() -> viewer),
				PlayerAnimationMessage.forEntity(caster.m_19879_(), animation, durationTicks));
	}

	/**
	 * The "none" animation with 1 tick stops the charge animation on clients, and the screen
	 * effect is stopped too.
	 */
	private static void clearPresentation(ServerPlayer player) {
		NydoScreenVfxMessage.stop(player);
		sendAnimation(player, "none", 1);
	}

	/**
	 * Effects are cleared only if a charge was active; a pending cast is dropped silently, and the
	 * stored cooldown is left as it is.
	 */
	private static void cancel(ServerPlayer player) {
		if (ACTIVE_CHARGES.remove(player.m_20148_()) != null)
			clearPresentation(player);
		PENDING_CASTS.remove(player.m_20148_());
		LOCKED_UNTIL_RELEASE.remove(player.m_20148_());
	}

	@SubscribeEvent
	public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
		if (event.getEntity() instanceof ServerPlayer player)
			cancel(player);
	}

	@SubscribeEvent
	public static void onStartTracking(PlayerEvent.StartTracking event) {
		if (!(event.getEntity() instanceof ServerPlayer viewer) || !(event.getTarget() instanceof ServerPlayer caster))
			return;
		ChargeState state = ACTIVE_CHARGES.get(caster.m_20148_());
		if (state != null && state.chargeAnimationStarted)
			sendAnimationTo(viewer, caster, state.dualArms ? CHARGE_DUAL : CHARGE_SINGLE,
					MAX_CHARGE_TICKS - state.chargeTicks + 10 + 2);
	}

	@SubscribeEvent
	public static void onDeath(LivingDeathEvent event) {
		if (event.getEntity() instanceof ServerPlayer player)
			cancel(player);
	}

	@SubscribeEvent
	public static void onServerStopped(ServerStoppedEvent event) {
		ACTIVE_CHARGES.clear();
		PENDING_CASTS.clear();
		LOCKED_UNTIL_RELEASE.clear();
	}

	private ProcedureShinraTenseiOnKeyPressed() {
	}

	private static final class ChargeState {
		/**
		 * Starts negative so the first five ticks are free priming.
		 */
		private int chargeTicks = -PRIMING_TICKS;
		private int visualStage;
		private boolean dualArms;
		private boolean chargeAnimationStarted;
		/**
		 * The last tick a press was reported, compared against INPUT_LEASE_TICKS.
		 */
		private long lastInputTick;
		/**
		 * Fixed at press time, so later changes to usage do not affect a charge already running.
		 */
		private final double chakraScale;

		private ChargeState(long gameTime, double chakraScale) {
			this.lastInputTick = gameTime;
			this.chakraScale = chakraScale;
		}
	}

	private static final class PendingCast {
		/**
		 * Computed at release, so damage and radii depend only on the charge reached.
		 */
		private final ChargeProfile profile;
		private int visualDelay;
		private int executionDelay;
		private boolean visualTriggered;

		private PendingCast(ChargeProfile profile, int visualDelay, int executionDelay) {
			this.profile = profile;
			this.visualDelay = visualDelay;
			this.executionDelay = executionDelay;
		}
	}

	/**
	 * Radii are measured from the eye apex; maxDamage and maxKnockback are scaled down by the
	 * distance multiplier.
	 */
	private record ChargeProfile(double outerRadius, double baseRadius, double innerRadius, double maxDamage,
			double maxKnockback, boolean breakBlocks, boolean dropItems) {
	}
}
