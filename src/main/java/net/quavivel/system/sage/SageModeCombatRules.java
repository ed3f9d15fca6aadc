/*
 * Decides how sage mode changes a player's close combat: who counts as an active or toad sage,
 * which damage source their hits use, how much a sage attacker cuts a sharingan dodge chance, and
 * the knockback, particles and sound of toad-style fist hits. hurtCombatTarget sets a thread-local
 * flag only for the duration of its damage call, so code reached during that call on the same
 * thread can query it through shouldSuppressLegacySenjutsuConversion.
 */
package net.quavivel.system.sage;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.quavivel.SageModeState;
import net.quavivel.combat.action.CombatAuthoredActionTags;
import net.quavivel.combat.action.CombatDamageSources;
import net.quavivel.combat.attack.CombatAttack;
import net.quavivel.combat.guard.GuardResult;
import net.quavivel.combat.weapon.WeaponProfile;
import net.quavivel.combat.weapon.WeaponProfileRegistry;
import net.quavivel.item.ItemJutsu;
import net.quavivel.item.ItemSenjutsu;
import net.quavivel.potion.ChakraEnhancedStrengthEffect;

public final class SageModeCombatRules {
	public static final String TOAD_SAGE_STYLE = "toad_sage";
	// Set while a combat hit is applied so the legacy senjutsu damage conversion is skipped for that hit
	private static final ThreadLocal<Boolean> SUPPRESS_LEGACY_SENJUTSU_CONVERSION = ThreadLocal.withInitial(() -> Boolean.FALSE);

	private SageModeCombatRules() {
	}

	public static boolean isActiveSage(Player player) {
		return player != null && ItemSenjutsu.isSageModeActivated(player);
	}

	public static boolean isToadSage(Player player) {
		return isActiveSage(player) && SageModeState.getActiveType(player) == ItemSenjutsu.Type.TOAD;
	}

	/**
	 * Toad sage style is only chosen for bare fists, i.e. the FIST profile compared by identity.
	 */
	public static boolean shouldUseToadSageStyle(ServerPlayer player, WeaponProfile weaponProfile) {
		return player != null && weaponProfile == WeaponProfileRegistry.FIST && isToadSage(player);
	}

	public static boolean isToadSageStyle(String styleId) {
		return TOAD_SAGE_STYLE.equals(styleId);
	}

	public static boolean isFrogKumite(CombatAttack attack) {
		return attack != null && CombatAuthoredActionTags.isFrogKumite(attack.id());
	}

	public static boolean isDirectFrogStrike(String styleId, CombatAttack attack) {
		return isToadSageStyle(styleId) && attack != null && !isFrogKumite(attack);
	}

	public static DamageSource combatDamageSource(ServerPlayer player, String styleId, CombatAttack attack) {
		// Active sages get the senjutsu damage source; anyone else, including a null player, gets
		// the taijutsu source.
		if (player != null && isActiveSage(player))
			return ItemJutsu.causeSenjutsuDamage(player, null);
		return CombatDamageSources.taijutsu(player);
	}

	public static boolean hurtCombatTarget(ServerPlayer player, LivingEntity target, String styleId, CombatAttack attack, float amount) {
		DamageSource source = combatDamageSource(player, styleId, attack);
		// The flag is only raised when the player is an active sage but the chosen source is not
		// recognized as senjutsu; every other hit is applied directly.
		boolean suppressLegacy = isActiveSage(player) && !ItemJutsu.isDamageSourceSenjutsu(source);
		if (!suppressLegacy)
			return target.m_6469_(source, amount);
		SUPPRESS_LEGACY_SENJUTSU_CONVERSION.set(Boolean.TRUE);
		try {
			return target.m_6469_(source, amount);
		} finally {
			// Removing the flag in finally clears it even if the damage call throws, so it cannot
			// carry over to a later hit on the same thread.
			SUPPRESS_LEGACY_SENJUTSU_CONVERSION.remove();
		}
	}

	/**
	 * Returns false whenever no flagged hurtCombatTarget call is running on this thread, because
	 * the initial value is FALSE and each flagged call removes the flag when it ends.
	 */
	public static boolean shouldSuppressLegacySenjutsuConversion() {
		return SUPPRESS_LEGACY_SENJUTSU_CONVERSION.get();
	}

	public static float adjustSharinganDodgeChance(LivingEntity defender, LivingEntity attacker, float baseChance) {
		if (!(attacker instanceof Player player) || !isActiveSage(player))
			return baseChance;
		// For example, with a base chance of 0.4, a toad sage attacker gives 0.14 and another sage
		// 0.22; an active sage defender raises the multiplier to 0.70, giving 0.28. The 0.03 floor
		// means even a base of 0 returns 0.03 against a sage attacker.
		float multiplier = isToadSage(player) ? 0.35F : 0.55F;
		if (defender instanceof Player defenderPlayer && isActiveSage(defenderPlayer))
			multiplier = Math.max(multiplier, 0.70F);
		return Math.max(0.03F, baseChance * multiplier);
	}

	public static void applyToadStyleHit(ServerPlayer player, CombatAttack attack, LivingEntity target, GuardResult guard) {
		if (player == null || attack == null || target == null)
			return;
		// A hit counts as clean when there is no guard result, the guard did not block, or the
		// block was broken.
		boolean cleanHit = guard == null || !guard.blocked() || guard.broken();
		// Push direction is the flattened vector from player to target; if both stand on the same
		// spot it falls back to the player's flattened m_20154_ vector, and if that is also near
		// zero the push is purely vertical.
		Vec3 dir = horizontal(target.m_20182_().m_82546_(player.m_20182_()));
		if (dir.m_82556_() < 0.0001D)
			dir = horizontal(player.m_20154_());

		// Kumite is checked before heavy, so a heavy kumite attack still gets only the light
		// kumite push and 10 particles.
		if (isFrogKumite(attack)) {
			target.m_5997_(dir.f_82479_ * 0.16D, cleanHit ? 0.08D : 0.03D, dir.f_82481_ * 0.16D);
			target.f_19864_ = true;
			spawnToadImpact(player, target, 10, 0.42D);
			return;
		}
		// Heavy fist hits push harder, and only a clean hit also triggers the AirPunch effect.
		if (attack.heavy()) {
			target.m_5997_(dir.f_82479_ * 0.20D, cleanHit ? 0.11D : 0.04D, dir.f_82481_ * 0.20D);
			target.f_19864_ = true;
			spawnToadImpact(player, target, 14, 0.56D);
			if (cleanHit && player.m_9236_() instanceof ServerLevel)
				new ChakraEnhancedStrengthEffect.AirPunch(player.m_9236_()).execute(player, 2.6D, 0.16D);
			return;
		}
		// Plain light fist hits cause no push and show particles only when the hit is clean.
		if (cleanHit)
			spawnToadImpact(player, target, 6, 0.28D);
	}

	public static boolean isToadSageSenjutsuSource(Entity source) {
		return source instanceof Player player && isToadSage(player);
	}

	/**
	 * Emits two particle bursts at the target, the second half as many (at least 2) and narrower
	 * by 0.45, so 6 gives 3, plus a quiet, high-pitched sound; nothing happens outside a
	 * ServerLevel.
	 */
	private static void spawnToadImpact(ServerPlayer player, LivingEntity target, int count, double spread) {
		if (!(player.m_9236_() instanceof ServerLevel level))
			return;
		level.m_8767_(ParticleTypes.f_123796_, target.m_20185_(), target.m_20227_(0.55D), target.m_20189_(), count, spread, 0.12D, spread, 0.035D);
		level.m_8767_(ParticleTypes.f_123797_, target.m_20185_(), target.m_20227_(0.65D), target.m_20189_(), Math.max(2, count / 2), spread * 0.45D, 0.10D, spread * 0.45D, 0.02D);
		level.m_5594_(null, target.m_20183_(), SoundEvents.f_11913_, SoundSource.PLAYERS, 0.22F, 1.65F);
	}

	/**
	 * Drops the vertical part and normalizes; a near-zero result returns the zero vector instead,
	 * which callers test for.
	 */
	private static Vec3 horizontal(Vec3 vector) {
		Vec3 flat = new Vec3(vector.f_82479_, 0.0D, vector.f_82481_);
		return flat.m_82556_() < 0.0001D ? Vec3.f_82478_ : flat.m_82541_();
	}
}
