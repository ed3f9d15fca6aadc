/*
 * Runs the server-side Susanoo power mode: a persistent per-player flag turns three key slots into
 * a guard (slot 0), a charged ranged shot (slot 1) and a one-shot signature strike (slot 2). Key
 * input arrives through handleKey, and onPlayerTick then keeps the held guard and ranged charge
 * going, drains chakra and decays guard pressure. onOwnerHurt sends incoming damage through
 * resolveGuardedDamage. Runtime state lives on the owned EntitySusanooBase and is cleared through
 * cancelAll whenever the mode changes, the eye becomes unusable, or the player logs out or is
 * cloned. Authored Susanoos hand their keys to SasukeSusanooAbilitySystem instead.
 */
package net.quavivel.susanoo;

import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.quavivel.Chakra;
import net.quavivel.entity.EntitySusanooBase;
import net.quavivel.init.ModEffects;
import net.quavivel.init.ModSounds;
import net.quavivel.item.ItemJutsu;
import net.quavivel.item.ItemSharingan;
import net.quavivel.procedure.ProcedureSusanoo;
import net.quavivel.procedure.ProcedureSync;
import net.quavivel.vfx.NydoVfx;
import net.quavivel.vfx.nydosusanoo.NydoSusanooVfx;

@Mod.EventBusSubscriber(modid = "voidscythe")
public final class SusanooAbilitySystem {
	/**
	 * Boolean key in the player's persistent data; it is written through setMode, or directly on
	 * logout and clone.
	 */
	public static final String MODE_KEY = "QuavivelSusanooPowerMode";
	/**
	 * A ranged release with fewer charge ticks than this is cancelled without spending chakra or
	 * starting a cooldown.
	 */
	private static final int MIN_CHARGE_TICKS = 6;
	/**
	 * Charge ticks at which the charge fraction reaches 1; for example, 20 ticks gives 0.5, and
	 * anything past 40 is clamped.
	 */
	private static final int FULL_CHARGE_TICKS = 40;

	public static boolean isPowerMode(Player player) {
		// A null player counts as not in power mode.
		return player != null && player.getPersistentData().m_128471_(MODE_KEY);
	}

	@Nullable
	public static EntitySusanooBase resolveOwnedSusanoo(Player player) {
		if (player == null) return null;
		// The entity from m_20202_ is checked first, then the entity stored under the summoned id;
		// either one is returned only if its owner is this exact player.
		Entity vehicle = player.m_20202_();
		if (vehicle instanceof EntitySusanooBase susanoo && susanoo.getOwnerPlayer() == player) return susanoo;
		Entity summoned = player.m_9236_().m_6815_(ProcedureSusanoo.getSummonedSusanooId(player));
		return summoned instanceof EntitySusanooBase susanoo && susanoo.getOwnerPlayer() == player ? susanoo : null;
	}

	public static boolean isItachi(EntitySusanooBase susanoo) {
		return susanoo != null && susanoo.getSusanooProfile() == SusanooProfiles.ITACHI;
	}

	/**
	 * Authored Susanoos get their slot power from SasukeSusanooAbilitySystem, while others read
	 * slot 0 to 2 from their profile's power table.
	 */
	public static SusanooPower power(EntitySusanooBase susanoo, int slot) {
		return susanoo != null && susanoo.isAuthoredSusanoo()
				? SasukeSusanooAbilitySystem.displayPower(susanoo, slot)
				: susanoo.getSusanooProfile().profilePowers().slot(slot);
	}

	public static void toggleMode(ServerPlayer player) {
		EntitySusanooBase susanoo = resolveOwnedSusanoo(player);
		boolean next = !isPowerMode(player);
		// Runtime state is cleared before the flag flips, so no held, charging or guarding state
		// survives either way.
		cancelAll(player);
		// Turning the mode on needs an owned Susanoo with a non-empty source eye whose vision is
		// not blocked. Otherwise the flag is forced off and the player gets a message.
		if (next && !hasUsableSourceEye(player, susanoo)) {
			setMode(player, false);
			player.m_5661_(Component.m_237115_("chattext.quavivel.susanoo_mode.unavailable"), true);
			return;
		}
		if (next) ProcedureSusanoo.removeManifestedWeapons(player);
		setMode(player, next);
		player.m_5661_(Component.m_237115_(next
				? "chattext.quavivel.susanoo_mode.on" : "chattext.quavivel.susanoo_mode.off"), true);
	}

	/**
	 * Each call reports one slot's press or release. Any invalid state or a slot outside 0 to 2
	 * turns the whole mode off, not just the one action.
	 */
	public static void handleKey(ServerPlayer player, int slot, boolean pressed, boolean canceled) {
		EntitySusanooBase susanoo = resolveOwnedSusanoo(player);
		if (!isPowerMode(player) || !hasUsableSourceEye(player, susanoo) || slot < 0 || slot > 2) {
			cancelAll(player);
			setMode(player, false);
			return;
		}
		if (susanoo.isAuthoredSusanoo()) {
			SasukeSusanooAbilitySystem.handleKey(player, susanoo, slot, pressed, canceled);
			return;
		}
		SusanooPower selected = power(susanoo, slot);
		ItemStack sourceEye = SusanooMastery.sourceEye(player, susanoo);
		// The phase and mastery messages are sent only on press, so releasing an unavailable slot
		// fails without a second message.
		if (!selected.availableIn(susanoo.getSusanooPhase())) {
			if (pressed) player.m_5661_(Component.m_237110_(
					"chattext.quavivel.susanoo_mode.phase_required",
					Component.m_237115_("hud.quavivel.susanoo.phase."
							+ selected.requiredPhase().name().toLowerCase(java.util.Locale.ROOT))), true);
			return;
		}
		if (!selected.hasRequiredMastery(sourceEye)) {
			if (pressed) player.m_5661_(Component.m_237110_(
					"chattext.quavivel.susanoo_mode.mastery_required",
					selected.requiredMasteryPercentage(), selected.requiredMasteryXp(sourceEye)), true);
			return;
		}
		if (slot == 0) {
			// Only the rising edge of a press starts the Itachi guard animation (101); releasing
			// the key also drops the guarding flag at once instead of waiting for the next tick.
			boolean starting = pressed && !susanoo.isPowerHeld(0);
			susanoo.setPowerHeld(0, pressed);
			if (starting && isItachi(susanoo)) startItachiAnimation(susanoo, 101);
			if (!pressed) susanoo.setPowerGuarding(false);
		} else if (slot == 1) {
			if (pressed && !susanoo.isPowerHeld(1)) startRanged(player, susanoo, selected);
			else if (!pressed && susanoo.isPowerHeld(1)) releaseRanged(player, susanoo, selected, canceled);
		} else if (pressed && !susanoo.isPowerHeld(2)) {
			susanoo.setPowerHeld(2, true);
			useSignature(player, susanoo, selected);
		} else if (!pressed) {
			susanoo.setPowerHeld(2, false);
		}
	}

	private static void startRanged(ServerPlayer player, EntitySusanooBase susanoo, SusanooPower selected) {
		if (susanoo.isPowerCoolingDown(1)) {
			showCooldown(player, susanoo, 1);
			return;
		}
		susanoo.setPowerHeld(1, true);
		// Charge starts at zero, and onPlayerTick advances it each tick while slot 1 stays held
		// and charging.
		susanoo.resetPowerCharge();
		susanoo.setPowerCharging(true);
		// A needle volley has no charging projectile; other kinds spawn one at the zero-charge
		// scale, which onPlayerTick then grows.
		if (selected.kind() != SusanooPower.Kind.NEEDLE_VOLLEY) {
			susanoo.createPowerProjectile(projectileScale(susanoo, selected, 0F), selected.kind());
		}
	}

	private static void releaseRanged(ServerPlayer player, EntitySusanooBase susanoo, SusanooPower selected, boolean canceled) {
		susanoo.setPowerHeld(1, false);
		int charge = susanoo.getPowerChargeTicks();
		// A cancel or short charge discards the projectile without spending chakra or starting a
		// cooldown.
		if (canceled || charge < MIN_CHARGE_TICKS) {
			susanoo.cancelPowerProjectile();
			return;
		}
		if (!consume(player, susanoo, selected.chakraCost())) {
			susanoo.cancelPowerProjectile();
			return;
		}
		if (isItachi(susanoo)) startItachiAnimation(susanoo, 102);
		// Launch speed is the base plus up to 0.25. For example, a Magatama held 20 ticks launches
		// at 1.05 + 0.5 × 0.25 = 1.175.
		float fraction = Math.min(1F, charge / (float) FULL_CHARGE_TICKS);
		if (selected.kind() == SusanooPower.Kind.NEEDLE_VOLLEY) {
			susanoo.cancelPowerProjectile();
			fireNeedleVolley(player, susanoo, fraction);
		} else {
			Vec3 look = player.m_20154_();
			float speed = selected.kind() == SusanooPower.Kind.MAGATAMA ? 1.05F : 1.35F;
			susanoo.launchPowerProjectile(look, speed + fraction * 0.25F);
		}
		susanoo.beginPowerCooldown(1, selected.cooldownTicks());
		SusanooMastery.award(player, susanoo, 5);
	}

	private static float projectileScale(EntitySusanooBase susanoo, SusanooPower selected, float charge) {
		// Scale grows 0.45 per phase ordinal and from 65% to 100% with charge. For example,
		// ordinal 0, Magatama, no charge gives 0.75 × 1.25 × 0.65 ≈ 0.61, while ordinal 2 at full
		// charge gives 1.65 × 1.25 = 2.0625.
		float phaseScale = 0.75F + susanoo.getSusanooPhase().ordinal() * 0.45F;
		float kindScale = selected.kind() == SusanooPower.Kind.MAGATAMA ? 1.25F : 0.8F;
		return phaseScale * kindScale * (0.65F + 0.35F * charge);
	}

	private static void fireNeedleVolley(ServerPlayer player, EntitySusanooBase susanoo, float charge) {
		Vec3 look = player.m_20154_().m_82541_();
		// Five arrows plus up to four more with charge: 0 gives 5, 0.5 gives 7, and 1 gives 9.
		int count = 5 + Math.round(charge * 4F);
		for (int i = 0; i < count; i++) {
			Arrow arrow = new Arrow(player.m_9236_(), susanoo);
			// The value passed is 5, plus 2.5 per phase ordinal, plus 5 × charge; ordinal 1 at
			// full charge gives 12.5.
			arrow.m_36781_(5D + susanoo.getSusanooPhase().ordinal() * 2.5D + charge * 5D);
			arrow.m_36767_((byte) 2);
			arrow.f_36705_ = AbstractArrow.Pickup.CREATIVE_ONLY;
			double spread = 0.055D;
			// Each arrow gets its own Gaussian jitter, scaled by 0.055, on all three axes of the
			// look vector.
			Vec3 direction = look.m_82520_(susanoo.m_217043_().m_188583_() * spread,
					susanoo.m_217043_().m_188583_() * spread, susanoo.m_217043_().m_188583_() * spread);
			arrow.m_6686_(direction.f_82479_, direction.f_82480_, direction.f_82481_, 2.7F + charge * 0.6F, 0F);
			player.m_9236_().m_7967_(arrow);
			NydoVfx.playTracking(player.m_9236_(), NydoSusanooVfx.NEEDLE_FLIGHT, arrow.m_20182_(),
					direction, arrow, susanoo, 0.72F + charge * 0.28F, susanoo.getFlameColor());
		}
		NydoVfx.play(player.m_9236_(), NydoSusanooVfx.NEEDLE_VOLLEY_LAUNCH, susanoo.m_146892_(),
				look, susanoo, null, 0.85F + charge * 0.35F, susanoo.getFlameColor(),
				128.0D);
		player.m_9236_().m_5594_(null, susanoo.m_20183_(), SoundEvents.f_11687_, SoundSource.PLAYERS, 1.2F, 0.72F);
	}

	private static void useSignature(ServerPlayer player, EntitySusanooBase susanoo, SusanooPower selected) {
		// On cooldown or a failed chakra payment, the held flag is cleared here because handleKey
		// has already set it.
		if (susanoo.isPowerCoolingDown(2)) {
			showCooldown(player, susanoo, 2);
			susanoo.setPowerHeld(2, false);
			return;
		}
		if (!consume(player, susanoo, selected.chakraCost())) {
			susanoo.setPowerHeld(2, false);
			return;
		}
		susanoo.startPowerAction();
		if (isItachi(susanoo)) startItachiAnimation(susanoo, 103);
		susanoo.beginPowerCooldown(2, selected.cooldownTicks());
		susanoo.m_9236_().m_5594_(null, susanoo.m_20183_(), SoundEvents.f_12520_,
				SoundSource.PLAYERS, 1.2F, selected.kind() == SusanooPower.Kind.DRILL_RUSH ? 1.25F : 0.72F);
		// The Totsuka thrust starts 18% of the Susanoo's m_20206_ value above the player's eye
		// point and uses the same range and origin as findTotsukaTarget.
		if (selected.kind() == SusanooPower.Kind.TOTSUKA_SEAL) {
			double range = signatureRange(susanoo);
			Vec3 origin = player.m_146892_().m_82520_(0D, susanoo.m_20206_() * 0.18D, 0D);
			Vec3 look = player.m_20154_().m_82541_();
			NydoVfx.play(player.m_9236_(), NydoSusanooVfx.ITACHI_TOTSUKA_THRUST, origin, look,
					susanoo, null, (float) range, susanoo.getFlameColor(), 144.0D);
		} else {
			ResourceLocation effect = switch (selected.kind()) {
				case DRILL_RUSH -> NydoSusanooVfx.DRILL_RUSH;
				case DUAL_CLEAVE -> NydoSusanooVfx.DUAL_CLEAVE;
				default -> NydoSusanooVfx.CHAKRA_CLEAVE;
			};
			NydoVfx.play(player.m_9236_(), effect, susanoo.m_146892_(), player.m_20154_().m_82541_(),
					susanoo, null, 0.9F + susanoo.getSusanooPhase().ordinal() * 0.32F,
					susanoo.getFlameColor(), 144.0D);
		}
		// Totsuka picks at most one target along a line; Dual Cleave may hit up to four targets in
		// the cone and the other kinds one.
		List<LivingEntity> targets = selected.kind() == SusanooPower.Kind.TOTSUKA_SEAL
				? findTotsukaTarget(player, susanoo).stream().toList()
				: findSignatureTargets(player, susanoo,
						selected.kind() == SusanooPower.Kind.DUAL_CLEAVE ? 4 : 1);
		int hits = 0;
		for (LivingEntity target : targets) {
			if (applySignatureHit(player, susanoo, selected, target)) hits++;
		}
		// Mastery is paid only when something was hit: 8 plus 2 per hit, capped at 16, so one hit
		// gives 10 and four give 16.
		if (hits > 0) SusanooMastery.award(player, susanoo, 8 + Math.min(8, hits * 2));
		susanoo.setPowerHeld(2, false);
	}

	private static boolean applySignatureHit(ServerPlayer player, EntitySusanooBase susanoo,
			SusanooPower selected, LivingEntity target) {
		// Base damage is 26 plus 8 per phase ordinal, so ordinal 2 gives 42, a Drill Rush 48, and
		// a Totsuka hit on a player 54.
		float damage = 26F + susanoo.getSusanooPhase().ordinal() * 8F;
		if (selected.kind() == SusanooPower.Kind.DRILL_RUSH) damage += 6F;
		if (selected.kind() == SusanooPower.Kind.TOTSUKA_SEAL) {
			NydoVfx.play(target.m_9236_(), NydoSusanooVfx.ITACHI_TOTSUKA_SEAL,
					target.m_20191_().m_82399_(), new Vec3(0D, 1D, 0D), target, susanoo,
					Math.max(0.75F, target.m_20205_()), susanoo.getFlameColor(),
					144.0D);
			// A player struck by Totsuka takes damage, paralysis for 80 ticks and a 2000 chakra
			// drain. Any other entity is handed to TotsukaSealSavedData, and a false result there
			// counts as a miss and sends a vessel-full message.
			if (target instanceof ServerPlayer) {
				boolean hit = target.m_6469_(ItemJutsu.causeJutsuDamage(susanoo, player), damage + 12F);
				if (!hit) return false;
				target.m_7292_(new MobEffectInstance(ModEffects.PARALYSIS.get(), 80, 1, false, true));
				Chakra.pathway(target).consume(2000D);
			} else if (!TotsukaSealSavedData.seal(player, susanoo, target)) {
				player.m_5661_(Component.m_237115_("chattext.quavivel.susanoo_mode.totsuka_vessel_full"), true);
				return false;
			}
			return true;
		}
		boolean hit = target.m_6469_(ItemJutsu.causeJutsuDamage(susanoo, player), damage);
		// Knockback and fire apply only if the damage call reported a hit; the push follows the
		// player's horizontal look, scaled 1.4 for a drill and 1.1 otherwise.
		if (!hit) return false;
		if (selected.kind() == SusanooPower.Kind.DRILL_RUSH) {
			target.m_20254_(5);
			target.m_5997_(player.m_20154_().f_82479_ * 1.4D, 0.45D, player.m_20154_().f_82481_ * 1.4D);
		} else {
			target.m_5997_(player.m_20154_().f_82479_ * 1.1D, 0.30D, player.m_20154_().f_82481_ * 1.1D);
		}
		return true;
	}

	private static List<LivingEntity> findSignatureTargets(ServerPlayer player, EntitySusanooBase susanoo, int limit) {
		// Targets lie in a capsule along the look ray from the eye: 7 + 3 × ordinal long and 1.6 +
		// 0.55 × ordinal wide, so ordinal 1 gives 10 by 2.15. The padded AABB only narrows the
		// entity query before this exact test.
		double range = 7D + susanoo.getSusanooPhase().ordinal() * 3D;
		Vec3 eye = player.m_146892_();
		Vec3 look = player.m_20154_().m_82541_();
		AABB search = player.m_20191_().m_82369_(look.m_82490_(range)).m_82400_(5D);
		return player.m_9236_().m_6443_(LivingEntity.class, search,
				target -> target.m_6084_() && target != player && target != susanoo && !target.m_20365_(player))
				.stream()
				.filter(player::m_142582_)
				.filter(target -> {
					Vec3 delta = target.m_20191_().m_82399_().m_82546_(eye);
					double along = delta.m_82526_(look);
					// Entities behind the eye or beyond range are dropped, then the squared
					// perpendicular distance is checked against the squared width.
					if (along <= 0D || along > range) return false;
					double width = 1.6D + susanoo.getSusanooPhase().ordinal() * 0.55D;
					return delta.m_82546_(look.m_82490_(along)).m_82556_() <= width * width;
				})
				.sorted(Comparator.comparingDouble(target -> target.m_20280_(player)))
				.limit(limit)
				.toList();
	}

	private static Optional<LivingEntity> findTotsukaTarget(ServerPlayer player, EntitySusanooBase susanoo) {
		double range = signatureRange(susanoo);
		Vec3 origin = player.m_146892_().m_82520_(0D, susanoo.m_20206_() * 0.18D, 0D);
		Vec3 direction = player.m_20154_().m_82541_();
		Vec3 end = origin.m_82549_(direction.m_82490_(range));
		// The box around the segment is padded by 1.25 + 0.18 per ordinal, and each candidate's
		// box, grown by 0.72, must meet the origin to end segment. The winner is the one whose
		// meeting point is nearest the origin.
		AABB search = new AABB(origin, end).m_82400_(1.25D + susanoo.getSusanooPhase().ordinal() * 0.18D);
		return player.m_9236_().m_6443_(LivingEntity.class, search,
				target -> target.m_6084_() && target != player && target != susanoo
						&& !target.m_20365_(player) && !player.m_7307_(target))
				.stream()
				.filter(player::m_142582_)
				.filter(target -> target.m_20191_().m_82400_(0.72D).m_82371_(origin, end).isPresent())
				.min(Comparator.comparingDouble(target -> target.m_20191_().m_82400_(0.72D)
						.m_82371_(origin, end).orElse(end).m_82557_(origin)));
	}

	private static double signatureRange(EntitySusanooBase susanoo) {
		return 7D + susanoo.getSusanooPhase().ordinal() * 3D;
	}

	private static void startItachiAnimation(EntitySusanooBase susanoo, int action) {
		// Any running SasukeSusanooAbilitySystem action is cancelled first; slots use actions 101,
		// 102 and 103.
		SasukeSusanooAbilitySystem.cancel(susanoo);
		susanoo.triggerSasukeAnimation(action, SasukeSusanooAnimations.durationTicks(susanoo, action));
	}

	/**
	 * Returns the damage the owner still takes. The amount comes back unchanged when no guard is
	 * active, on the client side, for sources tagged f_268738_, for self-inflicted hits, or when
	 * the threat is not in front.
	 */
	public static float resolveGuardedDamage(EntitySusanooBase susanoo, DamageSource source, float amount) {
		boolean authoredYata = SasukeSusanooAbilitySystem.isActiveItachiNf4YataGuard(susanoo);
		if (susanoo == null || susanoo.m_9236_().m_5776_()
				|| (!susanoo.isPowerGuarding() && !authoredYata)
				|| source.m_269533_(DamageTypeTags.f_268738_)) return amount;
		LivingEntity owner = susanoo.getOwnerPlayer();
		Entity direct = source.m_7640_();
		Entity attacker = source.m_7639_();
		if (owner == null || attacker == owner || direct == owner
				|| !isThreatInFront(owner, source, direct, attacker, authoredYata ? 0.5D : 0.342D)) return amount;
		SusanooPower guard = power(susanoo, 0);
		boolean yata = authoredYata
				|| guard.kind() == SusanooPower.Kind.YATA_GUARD;
		// A Yata guard absorbs everything for 35% of the amount in chakra; a normal guard lets 35%
		// through for 50%, at least 1. For example, 20 damage lets 7 through, costs 10 chakra and
		// adds 13 pressure.
		float remaining = yata ? 0F : amount * 0.35F;
		double chakra = Math.max(1D, amount * (yata ? 0.35D : 0.5D));
		// The authored Yata guard spends no chakra here. A normal guard that cannot pay breaks and
		// lets the full amount through.
		if (!authoredYata && !susanoo.consumeSusanooActionChakra(chakra)) {
			susanoo.setPowerGuarding(false);
			susanoo.setPowerHeld(0, false);
			return amount;
		}
		float pressure = susanoo.getPowerGuardPressure() + Math.max(1F, amount - remaining);
		// Yata pressure is capped at 35% of m_21233_ and so can never reach the break threshold
		// below; only the normal guard breaks, at 22%, with a 40-tick slot 0 cooldown.
		if (yata) pressure = Math.min(susanoo.m_21233_() * 0.35F, pressure);
		susanoo.setPowerGuardPressure(pressure);
		if (yata) {
			int adaptationColor = yataAdaptiveColor(source, direct);
			susanoo.pulsePowerImpact(adaptationColor);
			Vec3 direction = yataImpactDirection(owner, source, direct, attacker);
			Vec3 origin = susanoo.m_20182_().m_82520_(0D, susanoo.m_20206_() * 0.49D, 0D)
					.m_82549_(direction.m_82490_(susanoo.m_20205_() * 0.58D + 0.42D));
			NydoVfx.play(susanoo.m_9236_(), authoredYata
					? NydoSusanooVfx.ITACHI_NF4_YATA_BACKLASH_IMPACT
					: NydoSusanooVfx.ITACHI_YATA_IMPACT, origin, direction, susanoo, direct,
					yataImpactScale(amount), adaptationColor, 128.0D);
			// A blocked projectile is removed by the Yata guard so it cannot hit again.
			if (direct instanceof Projectile projectile) projectile.m_146870_();
		} else {
			susanoo.pulsePowerImpact();
		}
		susanoo.m_9236_().m_5594_(null, susanoo.m_20183_(), ModSounds.SUSANOO_GUARD_IMPACT.get(),
				SoundSource.PLAYERS, 1F, yata ? 0.86F : 1.05F);
		float capacity = susanoo.m_21233_() * (yata ? 0.35F : 0.22F);
		if (!yata && pressure >= capacity) {
			susanoo.setPowerGuarding(false);
			susanoo.setPowerHeld(0, false);
			susanoo.beginPowerCooldown(0, 40);
			if (owner instanceof ServerPlayer serverPlayer) {
				serverPlayer.m_5661_(Component.m_237115_("chattext.quavivel.susanoo_mode.guard_broken"), true);
			}
		}
		if (owner instanceof ServerPlayer serverPlayer) {
			SusanooMastery.award(serverPlayer, susanoo, 2);
		}
		return remaining;
	}

	private static Vec3 yataImpactDirection(LivingEntity owner, DamageSource damage,
			@Nullable Entity direct, @Nullable Entity attacker) {
		Vec3 sourcePosition = threatPosition(damage, direct, attacker);
		Vec3 direction = sourcePosition == null
				? guardFacing(owner) : sourcePosition.m_82546_(owner.m_20182_());
		// A near-zero offset between the threat and the owner falls back to the owner's facing so
		// normalisation stays defined.
		return direction.m_82556_() < 1.0E-6D ? guardFacing(owner) : direction.m_82541_();
	}

	private static float yataImpactScale(float amount) {
		// Scale grows 0.035 per damage point from 0.7 and is clamped to 0.7 to 3.2; 20 damage
		// gives 1.4, and the cap is reached near 71.4.
		return Math.max(0.7F, Math.min(3.2F, 0.7F + amount * 0.035F));
	}

	// Tints the Yata impact by the element of the incoming damage.
	private static int yataAdaptiveColor(DamageSource source, @Nullable Entity direct) {
		// The tag check wins first, then the substring tests in order, so the first matching word
		// decides; a null id becomes an empty string and falls through to the ninjutsu and
		// projectile checks.
		if (source.m_269533_(DamageTypeTags.f_268745_)) return 0xFFFF5518;
		String id = source.m_19385_() == null ? "" : source.m_19385_().toLowerCase(java.util.Locale.ROOT);
		if (id.contains("lightning") || id.contains("raiton")) return 0xFFB9F4FF;
		if (id.contains("water") || id.contains("suiton") || id.contains("drown")) return 0xFF55D9FF;
		if (id.contains("wind") || id.contains("futon")) return 0xFFB8FFCC;
		if (id.contains("earth") || id.contains("doton")) return 0xFFFFC06A;
		if (id.contains("explosion")) return 0xFFFFD45A;
		if (ItemJutsu.isDamageSourceNinjutsu(source)) return 0xFFB77CFF;
		return direct instanceof Projectile ? 0xFF66D8FF : 0xFFFFFFFF;
	}

	private static boolean isThreatInFront(LivingEntity owner, DamageSource damage,
			@Nullable Entity direct, @Nullable Entity attacker, double minimumDot) {
		Vec3 threat;
		// A projectile moving faster than 0.01 per tick is judged by its reversed velocity instead
		// of its position, so a shot that has already reached the owner still counts as coming
		// from where it flew.
		if (direct instanceof Projectile projectile && projectile.m_20184_().m_82556_() > 1.0E-4D) {
			threat = projectile.m_20184_().m_82490_(-1D);
		} else {
			Vec3 sourcePosition = threatPosition(damage, direct, attacker);
			// With no position at all, the threat is not treated as in front and the guard does
			// not act.
			if (sourcePosition == null) return false;
			threat = sourcePosition.m_82546_(owner.m_20182_());
		}
		Vec3 look = guardFacing(owner);
		Vec3 incoming = new Vec3(threat.f_82479_, 0D, threat.f_82481_).m_82541_();
		// When either horizontal vector is degenerate, such as a vertical threat, the hit is
		// treated as in front.
		return look.m_82556_() < 1.0E-4D || incoming.m_82556_() < 1.0E-4D
				|| look.m_82526_(incoming) >= minimumDot;
	}

	private static Vec3 guardFacing(LivingEntity owner) {
		Vec3 look = owner.m_20154_();
		Vec3 horizontal = new Vec3(look.f_82479_, 0D, look.f_82481_);
		// When the look is nearly vertical, the horizontal facing is rebuilt from the m_6080_
		// angle in degrees.
		if (horizontal.m_82556_() >= 1.0E-6D) return horizontal.m_82541_();
		float yaw = owner.m_6080_() * ((float) Math.PI / 180F);
		return new Vec3(-Mth.m_14031_(yaw), 0D, Mth.m_14089_(yaw));
	}

	@Nullable
	private static Vec3 threatPosition(DamageSource damage,
			@Nullable Entity direct, @Nullable Entity attacker) {
		// The direct entity is preferred over the attacker and the source's own position, and the
		// result may be null.
		if (direct != null) return direct.m_20182_();
		if (attacker != null) return attacker.m_20182_();
		return damage.m_7270_();
	}

	private static boolean hasUsableSourceEye(Player player, @Nullable EntitySusanooBase susanoo) {
		if (susanoo == null) return false;
		ItemStack eye = SusanooMastery.sourceEye(player, susanoo);
		return !eye.m_41619_() && !ItemSharingan.isVisionBlocked(eye);
	}

	public static boolean isPowerAvailable(Player player, @Nullable EntitySusanooBase susanoo, SusanooPower selected) {
		// Unlike hasUsableSourceEye, this checks the mastery and phase rules of a specific power
		// and does not check vision blocking.
		return player != null && susanoo != null && selected != null
				&& selected.availableFor(SusanooMastery.sourceEye(player, susanoo), susanoo.getSusanooPhase());
	}

	private static boolean consume(ServerPlayer player, EntitySusanooBase susanoo, double amount) {
		if (susanoo.consumeSusanooActionChakra(amount)) return true;
		// A failed payment sends a message, and the callers then undo their held or projectile
		// state.
		player.m_5661_(Component.m_237115_("chattext.quavivel.susanoo_mode.no_chakra"), true);
		return false;
	}

	@SubscribeEvent
	public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
		// Work is done only once per tick, in the END phase on the server.
		if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) return;
		EntitySusanooBase susanoo = resolveOwnedSusanoo(player);
		if (!isPowerMode(player)) return;
		if (!hasUsableSourceEye(player, susanoo)) {
			cancelAll(player);
			setMode(player, false);
			return;
		}
		if (susanoo.isAuthoredSusanoo()) {
			// For an authored Susanoo the guarding flag just mirrors the authored Yata guard, and
			// the rest of the tick logic is skipped.
			susanoo.setPowerGuarding(SasukeSusanooAbilitySystem.isActiveItachiNf4YataGuard(susanoo));
			return;
		}
		SusanooPower guard = power(susanoo, 0);
		boolean wantsGuard = susanoo.isPowerHeld(0) && !susanoo.isPowerCoolingDown(0);
		ItemStack sourceEye = SusanooMastery.sourceEye(player, susanoo);
		if (wantsGuard && !guard.availableFor(sourceEye, susanoo.getSusanooPhase())) {
			susanoo.setPowerHeld(0, false);
			wantsGuard = false;
		}
		susanoo.setPowerGuarding(wantsGuard);
		// A held guard is paid in whole chakraCost chunks every 20 game ticks, keyed on world time
		// rather than on when the hold began.
		if (wantsGuard && player.m_9236_().m_46467_() % 20L == 0L
				&& !susanoo.consumeSusanooActionChakra(guard.chakraCost())) {
			susanoo.setPowerHeld(0, false);
			susanoo.setPowerGuarding(false);
		}
		if (susanoo.isPowerHeld(1) && susanoo.isPowerCharging()) {
			SusanooPower ranged = power(susanoo, 1);
			if (!ranged.availableFor(sourceEye, susanoo.getSusanooPhase())) {
				susanoo.setPowerHeld(1, false);
				susanoo.cancelPowerProjectile();
				// This early return also skips the pressure decay below for this tick.
				return;
			}
			susanoo.tickPowerCharge();
			if (ranged.kind() != SusanooPower.Kind.NEEDLE_VOLLEY) {
				float charge = Math.min(1F, susanoo.getPowerChargeTicks() / (float) FULL_CHARGE_TICKS);
				susanoo.createPowerProjectile(projectileScale(susanoo, ranged, charge), ranged.kind());
			}
		}
		// Pressure decays every 10 ticks while not guarding, or at any time for a Yata guard: 3%
		// of m_21233_ for Yata and 1.5% otherwise. With 100, a normal guard sheds 1.5 per 10
		// ticks.
		if ((!wantsGuard || guard.kind() == SusanooPower.Kind.YATA_GUARD)
				&& susanoo.getPowerGuardPressure() > 0F
				&& player.m_9236_().m_46467_() % 10L == 0L)
			susanoo.setPowerGuardPressure(Math.max(0F,
					susanoo.getPowerGuardPressure() - susanoo.m_21233_() * (guard.kind() == SusanooPower.Kind.YATA_GUARD ? 0.03F : 0.015F)));
	}

	/**
	 * Highest priority lets the guard shrink or cancel the damage before lower-priority listeners
	 * read the amount.
	 */
	@SubscribeEvent(priority = EventPriority.HIGHEST)
	public static void onOwnerHurt(LivingHurtEvent event) {
		if (!(event.getEntity() instanceof Player player) || player.m_9236_().m_5776_()) return;
		EntitySusanooBase susanoo = resolveOwnedSusanoo(player);
		float remaining = resolveGuardedDamage(susanoo, event.getSource(), event.getAmount());
		if (remaining <= 0F) {
			event.setCanceled(true);
		} else if (remaining < event.getAmount()) {
			event.setAmount(remaining);
		}
	}

	@SubscribeEvent(priority = EventPriority.HIGHEST)
	public static void onSasukeOwnerDirectAttack(AttackEntityEvent event) {
		Player player = event.getEntity();
		// The attack is cancelled on both sides only while riding an authored Susanoo the player
		// owns, outside the CAGE phase; only the server starts the basic attack.
		if (!(player.m_20202_() instanceof EntitySusanooBase susanoo)
				|| susanoo.getOwnerPlayer() != player || !susanoo.isAuthoredSusanoo()
				|| susanoo.getSusanooPhase() == SusanooPhase.CAGE) {
			return;
		}
		if (!player.m_9236_().m_5776_()) {
			susanoo.tryStartSasukeBasicAttack(player);
		}
		event.setCanceled(true);
	}

	@SubscribeEvent
	public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
		cancelAll(event.getEntity());
		// The flag is cleared directly in persistent data, without the sync that setMode performs.
		event.getEntity().getPersistentData().m_128379_(MODE_KEY, false);
	}

	@SubscribeEvent
	public static void onClone(PlayerEvent.Clone event) {
		// The Susanoo is looked up from the original player, while the flag is cleared on the new
		// one.
		cancelAll(event.getOriginal());
		event.getEntity().getPersistentData().m_128379_(MODE_KEY, false);
	}

	public static void cancelAll(Player player) {
		EntitySusanooBase susanoo = resolveOwnedSusanoo(player);
		if (susanoo != null) susanoo.clearPowerRuntime();
	}

	private static void showCooldown(ServerPlayer player, EntitySusanooBase susanoo, int slot) {
		player.m_5661_(Component.m_237110_("chattext.quavivel.susanoo_mode.cooldown",
				String.format(java.util.Locale.ROOT, "%.1f", susanoo.getPowerCooldownTicks(slot) / 20D)), true);
	}

	private static void setMode(ServerPlayer player, boolean enabled) {
		// Writing through ProcedureSync keeps the flag synced, unlike the direct writes in
		// onLogout and onClone.
		ProcedureSync.EntityNBTTag.setAndSync(player, MODE_KEY, enabled);
	}

	private SusanooAbilitySystem() {}
}
