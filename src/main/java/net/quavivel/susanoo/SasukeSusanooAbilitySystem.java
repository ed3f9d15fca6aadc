/*
 * Runs the server-side Susanoo combat abilities: key-bound skills, basic combo attacks, and the
 * tables that pick a skill by profile, phase and slot. handleKey checks a press, charges chakra,
 * starts the cooldown and animation, and stores an ActiveAction in ACTIVE under the susanoo's
 * UUID. tick must run for each susanoo on each tick. It first advances any BasicAction in BASIC,
 * then plays the active skill's sound, binding, release VFX and timed HitEvents as the action's
 * age passes each delay. Once the last pulse and the duration are over, it awards mastery and
 * clears the entry. Every hit goes through targets for a box-and-cone search, authoredDamage for
 * scaling, and applyHit for effects, knockback and impact VFX.
 */
package net.quavivel.susanoo;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.quavivel.Chakra;
import net.quavivel.entity.EntitySusanooBase;
import net.quavivel.init.ModEffects;
import net.quavivel.init.ModSounds;
import net.quavivel.item.ItemJutsu;
import net.quavivel.vfx.NydoVfx;
import net.quavivel.vfx.nydofire.NydoFireVfx;
import net.quavivel.vfx.nydoraiton.NydoRaitonVfx;
import net.quavivel.vfx.nydosusanoo.NydoSusanooVfx;
import net.quavivel.vfx.nydotaijutsuvfx.NydoTaijutsuVfx;

/**
 * Holds static state only: the two maps below are shared by every susanoo, keyed by UUID, so an
 * entry must be removed by finishing, by teardown in tick or tickBasic, or by cancel.
 */
public final class SasukeSusanooAbilitySystem {
	/**
	 * Halves every authored radius and height in e, se and basicAttack, e.g. a table radius of 48
	 * becomes a reach of 24 blocks.
	 */
	private static final double NYDO_COMBAT_REACH_SCALE = 0.5D;
	/**
	 * Turns table coefficients into base damage, e.g. coefficient 200 gives 16.0 before
	 * authoredDamage scaling.
	 */
	private static final double NYDO_COMBAT_DAMAGE_SCALE = 0.08D;
	/**
	 * Start and end are both inclusive and are measured in action age. The Itachi ARMORED slot 1
	 * skill lasts 80 ticks, so the guard holds from age 6 through age 79.
	 */
	private static final int ITACHI_NF4_YATA_GUARD_START = 6;
	private static final int ITACHI_NF4_YATA_GUARD_END = 79;
	/**
	 * At most one running skill per susanoo. While an entry exists, handleKey silently refuses new
	 * skills and requestBasicAttack refuses basic attacks.
	 */
	private static final Map<UUID, ActiveAction> ACTIVE = new HashMap<>();
	/**
	 * At most one basic attack per susanoo, replaced with the next combo step when a follow-up was
	 * queued. handleKey clears it so a skill never overlaps a combo.
	 */
	private static final Map<UUID, BasicAction> BASIC = new HashMap<>();

	/**
	 * A skill carries a default effect, and a HitEvent may override it. NONE on an event means
	 * "use the skill's effect", not "no effect".
	 */
	private enum HitEffect
		{ NONE, AMATERASU, PARALYZE, YATA, TOTSUKA_SEAL, TOTSUKA_NIGHTMARE, YATA_REJUVENATION, TOTSUKA_BLAZING, SHISUI_LAUNCH }
	/**
	 * Builds the HUD description for a slot from the same skill tables used when casting, so cost
	 * and cooldown match what handleKey charges. They are zero when the table has no skill. Any
	 * slot other than 0 or 1 takes the third id, e.g. slot 3 in CLOTHED shows the slot 2 name with
	 * zero cost, because the table returns null for it.
	 */
	public static SusanooPower displayPower(EntitySusanooBase susanoo, int slot) {
		if (susanoo.getSusanooProfile() == SusanooProfiles.SHISUI) {
			SusanooPhase phase = susanoo.getSusanooPhase();
			Skill selected = shisuiSkill(phase, slot);
			String id = switch (phase) {
				case SKELETON -> slot == 0 ? "shisui_nf2_sword_rays" : slot == 1
					? "shisui_nf2_steel_binding" : "shisui_nf2_earth_break";
				case CLOTHED -> slot == 0 ? "shisui_nf3_yasaka_initial" : slot == 1
					? "shisui_nf3_cloud_piercing_thrust" : "shisui_nf3_blazing_wind_roar";
				case ARMORED -> slot == 0 ? "shisui_nf4_yasaka_storm" : slot == 1
					? "shisui_nf4_thousand_arrows" : "shisui_nf4_spiral_storm";
				case HUMANOID -> slot == 0 ? "shisui_nf5_yasaka_assault" : slot == 1
					? "shisui_nf5_arrow_volley" : "shisui_nf5_tornado_devour";
				case WINGED -> slot == 0 ? "shisui_nf6_yasaka_chain" : slot == 1
					? "shisui_nf6_fatal_arrow_rain" : "shisui_nf6_apocalypse_storm";
				default -> "shisui_phase_locked";
			};
			// The ordinal comparison depends on the declaration order of SusanooPhase: slot 1
			// shows NEEDLE_VOLLEY only from ARMORED onward, and SKELETON slot 0 shows a cleave
			// rather than MAGATAMA.
			SusanooPower.Kind kind = slot == 0 && phase != SusanooPhase.SKELETON ? SusanooPower.Kind.MAGATAMA
				: slot == 1 && phase.ordinal() >= SusanooPhase.ARMORED.ordinal() ? SusanooPower.Kind.NEEDLE_VOLLEY
				: SusanooPower.Kind.CHAKRA_CLEAVE;
			return new SusanooPower(id, kind, phase, 0, selected == null ? 0 : selected.chakraCost(),
				selected == null ? 0 : selected.cooldownTicks());
		}
		// isMadara may accept more than one profile, so this branch uses it instead of an equality
		// test.
		if (SusanooProfiles.isMadara(susanoo.getSusanooProfile())) {
			SusanooPhase phase = susanoo.getSusanooPhase();
			Skill selected = madaraSkill(phase, slot);
			String id = switch (phase) {
				case SKELETON -> slot == 0 ? "madara_nf2_sword_rays" : slot == 1
					? "madara_nf2_steel_binding" : "madara_nf2_earth_break";
				case CLOTHED -> slot == 0 ? "madara_nf3_yasaka_initial" : slot == 1
					? "madara_nf3_sky_rending_dance" : "madara_nf3_joined_blade_cleave";
				case ARMORED -> slot == 0 ? "madara_nf4_yasaka_storm" : slot == 1
					? "madara_nf4_sword_cyclone" : "madara_nf4_joined_blade_quake";
				case HUMANOID -> slot == 0 ? "madara_nf5_yasaka_assault" : slot == 1
					? "madara_nf5_four_blade_dance" : "madara_nf5_space_rending_might";
				case WINGED -> slot == 0 ? "madara_nf6_yasaka_chain" : slot == 1
					? "madara_nf6_colossal_dual_slash" : "madara_nf6_peerless_iai";
				default -> "madara_phase_locked";
			};
			// For Madara, every slot 1 shows DUAL_CLEAVE, including in SKELETON.
			SusanooPower.Kind kind = slot == 0 && phase != SusanooPhase.SKELETON ? SusanooPower.Kind.MAGATAMA
				: slot == 1 ? SusanooPower.Kind.DUAL_CLEAVE : SusanooPower.Kind.CHAKRA_CLEAVE;
			return new SusanooPower(id, kind, phase, 0, selected == null ? 0 : selected.chakraCost(),
				selected == null ? 0 : selected.cooldownTicks());
		}
		// Each profile other than Shisui, Madara and Itachi falls through to the phase-only table.
		if (susanoo.getSusanooProfile() != SusanooProfiles.ITACHI)
			return displayPower(susanoo.getSusanooPhase(), slot);
		SusanooPhase phase = susanoo.getSusanooPhase();
		Skill selected = itachiSkill(phase, slot);
		String id = switch (phase) {
			case SKELETON -> slot == 0 ? "itachi_nf2_sword_rays" : slot == 1
				? "itachi_nf2_steel_binding" : "itachi_nf2_earth_break";
			case CLOTHED -> slot == 0 ? "itachi_nf3_yasaka_initial" : slot == 1
				? "itachi_nf3_yata_wave" : "itachi_nf3_yata_guard";
			case ARMORED -> slot == 0 ? "itachi_nf4_yasaka_storm" : slot == 1
				? "itachi_nf4_yata_backlash" : "itachi_nf4_totsuka_soul_pierce";
			case HUMANOID -> slot == 0 ? "itachi_nf5_yasaka_assault" : slot == 1
				? "itachi_nf5_yata_shield" : "itachi_nf5_totsuka_nightmare";
			case WINGED -> slot == 0 ? "itachi_nf6_yasaka_chain" : slot == 1
				? "itachi_nf6_yata_rejuvenation" : "itachi_nf6_totsuka_blazing_dance";
			default -> "itachi_phase_locked";
		};
		// The checks run in order. SKELETON keeps CHAKRA_CLEAVE for all slots, and slot 2 shows
		// TOTSUKA_SEAL only from ARMORED onward.
		SusanooPower.Kind kind = slot == 0 && phase != SusanooPhase.SKELETON ? SusanooPower.Kind.MAGATAMA
			: slot == 1 && phase != SusanooPhase.SKELETON ? SusanooPower.Kind.YATA_GUARD
			: slot == 2 && phase.ordinal() >= SusanooPhase.ARMORED.ordinal() ? SusanooPower.Kind.TOTSUKA_SEAL
			: SusanooPower.Kind.CHAKRA_CLEAVE;
		return new SusanooPower(id, kind, phase, 0, selected == null ? 0 : selected.chakraCost(),
			selected == null ? 0 : selected.cooldownTicks());
	}

	/**
	 * Describes the phase-only table's slots. It differs from the profile branches in one way:
	 * when no skill exists, the required phase reported is SKELETON instead of the current phase.
	 */
	public static SusanooPower displayPower(SusanooPhase phase, int slot) {
		Skill selected = skill(phase, slot);
		String id = switch (phase) {
			case SKELETON -> slot == 0 ? "sasuke_nf2_blade_wave" : slot == 1
				? "sasuke_nf2_iron_binding" : "sasuke_nf2_ground_rupture";
			case CLOTHED -> slot == 0 ? "sasuke_nf3_yasaka" : slot == 1
				? "sasuke_nf3_chidori_spear" : "sasuke_nf3_kagutsuchi_arrow";
			case ARMORED -> slot == 0 ? "sasuke_nf4_yasaka_storm" : slot == 1
				? "sasuke_nf4_kagutsuchi_blade" : "sasuke_nf4_arrow_storm";
			case HUMANOID -> slot == 0 ? "sasuke_nf5_yasaka_assault" : slot == 1
				? "sasuke_nf5_flame_pillar" : "sasuke_nf5_arrow_rain";
			case WINGED -> slot == 0 ? "sasuke_nf6_yasaka_chain" : slot == 1
				? "sasuke_nf6_flame_storm" : "sasuke_nf6_takemikazuchi";
			default -> "sasuke_phase_locked";
		};
		SusanooPower.Kind kind = slot == 0 && phase != SusanooPhase.SKELETON ? SusanooPower.Kind.MAGATAMA
			: slot == 1 ? SusanooPower.Kind.CHAKRA_BOLT : SusanooPower.Kind.CHAKRA_CLEAVE;
		SusanooPhase requiredPhase = selected == null ? SusanooPhase.SKELETON : phase;
		return new SusanooPower(id, kind, requiredPhase, 0,
			selected == null ? 0 : selected.chakraCost(), selected == null ? 0 : selected.cooldownTicks());
	}

	/**
	 * The checks run in a fixed order: press edge, skill exists, cooldown, no running skill,
	 * chakra. Chakra is taken only after every earlier check passes, and the cooldown starts only
	 * after chakra is paid.
	 */
	public static void handleKey(ServerPlayer player, EntitySusanooBase susanoo, int slot,
			boolean pressed, boolean canceled) {
		// Only a fresh, uncanceled press starts anything; releases are ignored.
		if (!pressed || canceled) return;
		Skill skill = skill(susanoo, slot);
		// A null skill means the phase or slot has no table entry, and the player is told a
		// skeleton phase is required.
		if (skill == null) {
			player.m_5661_(Component.m_237110_("chattext.quavivel.susanoo_mode.phase_required",
				Component.m_237115_("hud.quavivel.susanoo.phase.skeleton")), true);
			return;
		}
		if (susanoo.isPowerCoolingDown(slot)) {
			// Converts remaining ticks to seconds with one decimal under the root locale, e.g. 37
			// ticks shows "1.9".
			player.m_5661_(Component.m_237110_("chattext.quavivel.susanoo_mode.cooldown",
				String.format(Locale.ROOT, "%.1f", susanoo.getPowerCooldownTicks(slot) / 20.0D)), true);
			return;
		}
		// Refused without a message and before chakra is consumed, so a press during a running
		// skill costs nothing.
		if (ACTIVE.containsKey(susanoo.m_20148_())) return;
		if (!susanoo.consumeSusanooActionChakra(skill.chakraCost())) {
			player.m_5661_(Component.m_237115_("chattext.quavivel.susanoo_mode.no_chakra"), true);
			return;
		}
		susanoo.beginPowerCooldown(slot, skill.cooldownTicks());
		susanoo.startPowerAction();
		// Every table lists at least one event in non-decreasing delay order, so the last element
		// is the latest pulse.
		int lastPulseTick = skill.events().get(skill.events().size() - 1).delayTicks();
		// Lasts long enough for the animation, the authored duration and two ticks past the last
		// pulse. Example: Madara WINGED slot 2 has duration 200 and one pulse at 166 ticks, giving
		// max(animation, 200, 168).
		int actionDuration = Math.max(
			SasukeSusanooAnimations.durationTicks(susanoo, 101 + slot),
			Math.max(skill.durationTicks(), lastPulseTick + 2));
		// Skill animations use ids 101 to 103 for slots 0 to 2; basic combos use 1 to 5, and their
		// recoveries use 201 to 205.
		susanoo.triggerSasukeAnimation(
			101 + slot, actionDuration);
		BASIC.remove(susanoo.m_20148_());
		// The aim is frozen here. Every later pulse, binding and release VFX uses this direction
		// even if the player turns.
		Vec3 castDirection = normalizedAim(player, susanoo);
		ACTIVE.put(susanoo.m_20148_(), new ActiveAction(player, skill, susanoo.f_19797_, castDirection));
		// Start-only effects run before the opening VFX, which is scaled by the first event's
		// range.
		applySkillStart(player, susanoo, skill, castDirection);
		playSkillVfx(susanoo, castDirection, skill.vfx(), skill.events().get(0).range());
	}

	/**
	 * Skips susanoos for which isAuthoredSusanoo() is false. The basic attack is ticked first, so
	 * a combo still advances on ticks where no skill runs.
	 */
	public static void tick(EntitySusanooBase susanoo) {
		if (!susanoo.isAuthoredSusanoo()) return;
		tickBasic(susanoo);
		ActiveAction action = ACTIVE.get(susanoo.m_20148_());
		if (action == null) return;
		// Teardown happens if the susanoo or the caster is dead, or the susanoo now reports a
		// different owner. The guard flag is cleared too so it cannot stay on after the action is
		// gone.
		if (!susanoo.m_6084_() || !action.owner().m_6084_()
				|| susanoo.getOwnerPlayer() != action.owner()) {
			ACTIVE.remove(susanoo.m_20148_());
			if (susanoo.isPowerGuarding()) susanoo.setPowerGuarding(false);
			return;
		}
		int age = susanoo.f_19797_ - action.startTick();
		Skill skill = action.skill();
		// Writes the guard flag only when it changes. It turns on inside the age window for the
		// Itachi backlash skill and off everywhere else.
		boolean yataGuard = isItachiNf4YataBacklash(susanoo, skill)
			&& age >= ITACHI_NF4_YATA_GUARD_START && age <= ITACHI_NF4_YATA_GUARD_END;
		if (susanoo.isPowerGuarding() != yataGuard) susanoo.setPowerGuarding(yataGuard);
		// Fires once. For most skills releaseVfxTick is Integer.MAX_VALUE, so this never triggers.
		// For the two Itachi ARMORED skills that have a release effect, it fires at age 46 or 17.
		if (!action.releaseVfxPlayed() && age >= releaseVfxTick(skill)) {
			ResourceLocation release = releaseVfx(skill);
			if (release != null) {
				playSkillVfx(susanoo, action.castDirection(), release, skill.events().get(0).range());
			}
			action.markReleaseVfxPlayed();
		}
		// Fires once, at the first tick whose age reaches soundTick. With soundTick 0 that is the
		// tick right after the cast.
		if (!action.soundPlayed() && age >= skill.soundTick()) {
			susanoo.m_9236_().m_5594_(null, susanoo.m_20183_(), skill.sound(),
				SoundSource.PLAYERS, 0.6F, 1.0F);
			action.markSoundPlayed();
		}
		// Uses equality, so binding happens on exactly one tick (age 10 for the skeleton slot 1
		// skills). It uses the first event's shape to pick targets, and applies 40 ticks of
		// paralysis with a VFX but no damage.
		if (skill.bindingTick() >= 0 && age == skill.bindingTick()) {
			HitEvent shape = skill.events().get(0);
			for (LivingEntity target : targets(action.owner(), susanoo, shape, action.castDirection())) {
				target.m_7292_(new MobEffectInstance(ModEffects.PARALYSIS.get(), 40, 1, false, true));
				ResourceLocation bindingVfx = susanoo.getSusanooProfile() == SusanooProfiles.SHISUI
					? NydoSusanooVfx.SHISUI_BINDING
					: SusanooProfiles.isMadara(susanoo.getSusanooProfile()) ? NydoSusanooVfx.MADARA_BINDING
					: NydoSusanooVfx.SASUKE_BINDING;
				NydoVfx.play(target.m_9236_(), bindingVfx, target.m_20191_().m_82399_(),
					new Vec3(0.0D, 1.0D, 0.0D), target, susanoo,
					Math.max(0.8F, target.m_20205_()), susanoo.getFlameColor(), 128.0D);
			}
		}
		// The loop fires every event whose delay has passed, so several can land in one tick. For
		// example, the two Sasuke CLOTHED slot 2 events at 3.50 s both fire at age 70.
		var events = skill.events();
		while (action.nextEvent() < events.size()
			&& age >= events.get(action.nextEvent()).delayTicks()) {
			HitEvent event = events.get(action.nextEvent());
			HitEffect effect = event.effect() == HitEffect.NONE ? skill.effect() : event.effect();
			int hits = applyHit(action.owner(), susanoo, event, effect, skill.vfx(),
				action.castDirection(), true);
			action.addHits(hits);
			action.advance();
		}
		// Ends only after all events have fired and age is strictly past both the last delay and
		// the duration. Mastery is 6 + min(12, hits): 3 hits award 9, 20 hits award 18, and zero
		// hits award nothing.
		if (action.nextEvent() >= events.size()
				&& age > Math.max(events.get(events.size() - 1).delayTicks(), skill.durationTicks())) {
			if (action.hits() > 0)
				SusanooMastery.award(action.owner(), susanoo, 6 + Math.min(12, action.hits()));
			ACTIVE.remove(susanoo.m_20148_());
			if (susanoo.isPowerGuarding()) susanoo.setPowerGuarding(false);
		}
	}

	/**
	 * Works the guard window out from ACTIVE instead of reading the susanoo's guard flag. It
	 * therefore gives the same answer as tick's window even before tick has synced the flag.
	 */
	public static boolean isActiveItachiNf4YataGuard(EntitySusanooBase susanoo) {
		if (susanoo == null || susanoo.getSusanooProfile() != SusanooProfiles.ITACHI
				|| susanoo.getSusanooPhase() != SusanooPhase.ARMORED) return false;
		ActiveAction action = ACTIVE.get(susanoo.m_20148_());
		if (action == null || !isItachiNf4YataBacklash(susanoo, action.skill())) return false;
		int age = susanoo.f_19797_ - action.startTick();
		return age >= ITACHI_NF4_YATA_GUARD_START && age <= ITACHI_NF4_YATA_GUARD_END;
	}

	/**
	 * Drops both the skill and the combo at once and clears guarding. A null susanoo is ignored.
	 */
	public static void cancel(EntitySusanooBase susanoo) {
		if (susanoo != null) {
			ACTIVE.remove(susanoo.m_20148_());
			BASIC.remove(susanoo.m_20148_());
			if (susanoo.isPowerGuarding()) susanoo.setPowerGuarding(false);
		}
	}

	/**
	 * Returns whether the request was accepted. It is refused when the level's m_5776_() check is
	 * true, for non-authored susanoos, and while a skill runs.
	 */
	public static boolean requestBasicAttack(EntitySusanooBase susanoo, LivingEntity owner) {
		if (susanoo == null || owner == null || susanoo.m_9236_().m_5776_()
				|| !susanoo.isAuthoredSusanoo() || ACTIVE.containsKey(susanoo.m_20148_())) return false;
		BasicAction current = BASIC.get(susanoo.m_20148_());
		// While a combo runs, a request only queues the next step. It succeeds only for the same
		// owner and only once the current hit's delay has passed (see queueNext).
		if (current != null) return current.owner() == owner && current.queueNext(susanoo.f_19797_);
		int animation = susanoo.getSasukeAnimationAction();
		// Ids 201 to 205 are the recovery animations tickBasic plays after a combo ends, so a
		// fresh combo cannot start during recovery.
		if (animation >= 201
				&& animation <= 205) return false;
		return beginBasicAttack(susanoo, owner, 1);
	}

	/**
	 * Returns false without touching state when basicAttack has no entry, e.g. authored phase
	 * below 2 or combo outside 1 to 5.
	 */
	private static boolean beginBasicAttack(EntitySusanooBase susanoo, LivingEntity owner, int combo) {
		BasicAttack attack = basicAttack(susanoo, combo);
		if (attack == null) return false;
		BASIC.put(susanoo.m_20148_(), new BasicAction(owner, attack, susanoo.f_19797_));
		susanoo.triggerSasukeAnimation(combo, attack.durationTicks());
		ResourceLocation strike = basicStrikeVfx(susanoo, combo);
		if (strike != null) {
			// The opening strike VFX points where the owning player looks, or along the susanoo's
			// own look vector when getOwnerPlayer() is null.
			Vec3 direction = susanoo.getOwnerPlayer() == null
				? susanoo.m_20154_() : susanoo.getOwnerPlayer().m_20154_();
			// Range 6 plus the authored phase feeds playSkillVfx's scale of range / 6. For
			// example, authored phase 4 gives range 10 and scale about 1.67.
			double scaleRange = 6.0D + SasukeSusanooAnimations.authoredPhase(susanoo.getSusanooPhase());
			if (susanoo.isSasukeSusanoo()) {
				playSkillVfx(susanoo, direction, NydoSusanooVfx.SASUKE_KATANA_GLINT, scaleRange);
			}
			playSkillVfx(susanoo, direction, strike, scaleRange);
		}
		return true;
	}

	/**
	 * Mirrors tick for basic attacks: teardown on death or owner change, a one-shot sound, a
	 * one-shot hit, then chain or recover at the animation duration.
	 */
	private static void tickBasic(EntitySusanooBase susanoo) {
		BasicAction action = BASIC.get(susanoo.m_20148_());
		if (action == null) return;
		if (!susanoo.m_6084_() || !action.owner().m_6084_()
				|| susanoo.getOwnerPlayer() != action.owner()) {
			BASIC.remove(susanoo.m_20148_());
			return;
		}
		int age = susanoo.f_19797_ - action.startTick();
		BasicAttack attack = action.attack();
		if (!action.soundPlayed() && age >= attack.soundTick()) {
			susanoo.m_9236_().m_5594_(null, susanoo.m_20183_(), attack.sound(),
				SoundSource.PLAYERS, 0.6F, 1.0F);
			action.markSoundPlayed();
		}
		// Damage, mastery and the impact VFX from applyHit need a ServerPlayer owner. The strike
		// VFX below plays either way, aimed along the owner's current look.
		if (!action.hitApplied() && age >= attack.hit().delayTicks()) {
			if (action.owner() instanceof ServerPlayer player) {
				ResourceLocation strike = basicStrikeVfx(susanoo, attack.combo());
				int hits = applyHit(player, susanoo, attack.hit(), HitEffect.NONE,
					strike, normalizedAim(player, susanoo), false);
				// Each basic hit awards at most 5 mastery, one per target.
				if (hits > 0) SusanooMastery.award(player, susanoo, Math.min(5, hits));
			}
			ResourceLocation strike = basicStrikeVfx(susanoo, attack.combo());
			if (strike != null)
				playSkillVfx(susanoo, action.owner().m_20154_(), strike, attack.hit().range());
			action.markHitApplied();
		}
		// A queued follow-up replaces this entry with combo + 1 in the same tick. Otherwise the
		// entry is removed and recovery animation 200 + combo plays, e.g. 203 after the third
		// swing.
		if (age >= attack.durationTicks()) {
			if (action.nextQueued() && attack.combo() < 5) {
				beginBasicAttack(susanoo, action.owner(), attack.combo() + 1);
			} else {
				BASIC.remove(susanoo.m_20148_());
				int recoveryAction = 200
					+ attack.combo();
				susanoo.triggerSasukeAnimation(recoveryAction,
					SasukeSusanooAnimations.durationTicks(susanoo, recoveryAction));
			}
		}
	}

	/**
	 * Runs once at cast, before any pulse. Yasaka-charge skills add a flight VFX. Only
	 * YATA_REJUVENATION goes further: it heals the player by the larger of 4 and a quarter of
	 * m_21233_(), calls consume with -400, and plays a burst on the susanoo.
	 */
	private static void applySkillStart(ServerPlayer player, EntitySusanooBase susanoo,
			Skill skill, Vec3 castDirection) {
		if (NydoSusanooVfx.ITACHI_YASAKA_CHARGE.equals(skill.vfx())) {
			playSkillVfx(susanoo, castDirection, NydoSusanooVfx.ITACHI_YASAKA_FLIGHT,
				skill.events().get(0).range());
		}
		if (skill.effect() != HitEffect.YATA_REJUVENATION) return;
		player.m_5634_(Math.max(4.0F, player.m_21233_() * 0.25F));
		Chakra.pathway(player).consume(-400.0D);
		NydoVfx.play(player.m_9236_(), NydoSusanooVfx.ITACHI_YATA_IMPACT,
			susanoo.m_146892_(), new Vec3(0.0D, 1.0D, 0.0D), susanoo, player, 1.8F, susanoo.getFlameColor(), 160.0D);
	}

	/**
	 * The guard skill is recognised by profile, phase and VFX id together. Changing the VFX for
	 * ARMORED slot 1 would turn off the guard window.
	 */
	private static boolean isItachiNf4YataBacklash(EntitySusanooBase susanoo, Skill skill) {
		return susanoo.getSusanooProfile() == SusanooProfiles.ITACHI
			&& susanoo.getSusanooPhase() == SusanooPhase.ARMORED
			&& NydoSusanooVfx.ITACHI_NF4_YATA_BACKLASH_GUARD.equals(skill.vfx());
	}

	/**
	 * Delay in ticks before the secondary release VFX. Integer.MAX_VALUE means it never comes due.
	 */
	private static int releaseVfxTick(Skill skill) {
		if (NydoSusanooVfx.ITACHI_NF4_YASAKA_STORM.equals(skill.vfx())) return 46;
		if (NydoSusanooVfx.ITACHI_NF4_TOTSUKA_SOUL_CHARGE.equals(skill.vfx())) return 17;
		return Integer.MAX_VALUE;
	}

	private static ResourceLocation releaseVfx(Skill skill) {
		if (NydoSusanooVfx.ITACHI_NF4_YASAKA_STORM.equals(skill.vfx()))
			return NydoSusanooVfx.ITACHI_NF4_YASAKA_RELEASE;
		if (NydoSusanooVfx.ITACHI_NF4_TOTSUKA_SOUL_CHARGE.equals(skill.vfx()))
			return NydoSusanooVfx.ITACHI_NF4_TOTSUKA_SOUL_PIERCE;
		return null;
	}

	/**
	 * Computes damage once per event and applies it to each selected target. Per target, a hit
	 * either seals, or damages and then adds effect, knockback and impact VFX. It returns the
	 * count of sealed or damaged targets, and always ends with one terrain impact along the aim.
	 */
	private static int applyHit(ServerPlayer player, EntitySusanooBase susanoo, HitEvent event,
			HitEffect effect, ResourceLocation sourceVfx, Vec3 aim, boolean authoredPowerPulse) {
		int hits = 0;
		float damage = authoredDamage(player, susanoo, event.damage());
		Vec3 look = normalizedAim(aim, player, susanoo);
		for (LivingEntity target : targets(player, susanoo, event, look)) {
			// Non-player targets are offered to the seal first. A successful seal counts as a hit
			// and skips damage and knockback. A refused seal falls through to normal damage.
			if (effect == HitEffect.TOTSUKA_SEAL && !(target instanceof ServerPlayer)) {
				NydoVfx.play(target.m_9236_(), NydoSusanooVfx.ITACHI_TOTSUKA_SEAL,
					target.m_20191_().m_82399_(), new Vec3(0.0D, 1.0D, 0.0D), target, susanoo,
					Math.max(0.85F, target.m_20205_()), susanoo.getFlameColor(), 160.0D);
				if (TotsukaSealSavedData.seal(player, susanoo, target)) {
					hits++;
					continue;
				}
			}
			// Only skill pulses zero f_19802_ before damaging; basic attacks pass false and leave
			// it unchanged.
			if (authoredPowerPulse) target.f_19802_ = 0;
			// A target whose damage call returns false gets no effect, knockback or VFX, and does
			// not count as a hit.
			if (!target.m_6469_(ItemJutsu.causeJutsuDamage(susanoo, player), damage)) continue;
			if (effect == HitEffect.AMATERASU) {
				// Amaterasu lasts 200 ticks with amplifier authored phase minus 3, floored at 0,
				// e.g. phase 5 gives amplifier 2.
				int amplifier = Math.max(0, SasukeSusanooAnimations.authoredPhase(susanoo.getSusanooPhase()) - 3);
				target.m_7292_(new MobEffectInstance(ModEffects.AMATERASU_FLAME.get(), 200, amplifier, false, true));
			}
			if (effect == HitEffect.PARALYZE || effect == HitEffect.SHISUI_LAUNCH)
				target.m_7292_(new MobEffectInstance(ModEffects.PARALYSIS.get(), 40, 1, false, true));
			else if (effect == HitEffect.TOTSUKA_SEAL) {
				// Players hit by the seal effect are not sealed. They get the seal VFX and 80
				// ticks of paralysis on top of the damage.
				if (target instanceof ServerPlayer) {
					NydoVfx.play(target.m_9236_(), NydoSusanooVfx.ITACHI_TOTSUKA_SEAL,
						target.m_20191_().m_82399_(), new Vec3(0.0D, 1.0D, 0.0D), target, susanoo,
						Math.max(0.85F, target.m_20205_()), susanoo.getFlameColor(), 160.0D);
					target.m_7292_(new MobEffectInstance(ModEffects.PARALYSIS.get(), 80, 1, false, true));
				}
			} else if (effect == HitEffect.TOTSUKA_NIGHTMARE) {
				target.m_7292_(new MobEffectInstance(ModEffects.PARALYSIS.get(), 80, 1, false, true));
				target.m_20254_(5);
			} else if (effect == HitEffect.TOTSUKA_BLAZING) {
				target.m_20254_(8);
			} else if (effect == HitEffect.YATA_REJUVENATION) {
				// Each damaged target heals min(6, 0.12 × damage) and calls consume with -min(75,
				// 0.2 × damage). At damage 32 that is a 3.84 heal and 6.4 chakra.
				player.m_5634_(Math.min(6.0F, damage * 0.12F));
				Chakra.pathway(player).consume(-Math.min(75.0D, damage * 0.2D));
			}
			// Knockback grows with damage and is capped at 2.2. Damage 32 gives 0.35 + 0.48 =
			// 0.83, YATA raises that to 1.0375 (cap 3.0), and the vertical push is min(0.7, force
			// × 0.25).
			double force = Math.min(2.2D, 0.35D + damage * 0.015D);
			if (effect == HitEffect.YATA || effect == HitEffect.YATA_REJUVENATION) force = Math.min(3.0D, force * 1.25D);
			// The launch replaces normal knockback with a fixed 1.4 upward push and only 0.3 of
			// the horizontal aim.
			if (effect == HitEffect.SHISUI_LAUNCH) {
				target.m_5997_(look.f_82479_ * 0.3D, 1.4D, look.f_82481_ * 0.3D);
			} else {
				target.m_5997_(look.f_82479_ * force, Math.min(0.7D, force * 0.25D),
					look.f_82481_ * force);
			}
			playImpactVfx(susanoo, target, event, effect, sourceVfx);
			hits++;
		}
		// Runs even when no target was hit, so each pulse leaves a ground impact if its ray finds
		// a block.
		playTerrainImpactVfx(player, susanoo, event, effect, sourceVfx, look);
		return hits;
	}

	/**
	 * Base damage grows linearly with mastery XP: base × xp / 8000 + base + xp × 0.0004, then the
	 * profile's multiplier applies. Base 16 with 4000 XP gives 8 + 16 + 1.6 = 25.6 before the
	 * multiplier.
	 */
	private static float authoredDamage(ServerPlayer player, EntitySusanooBase susanoo, float baseCoefficient) {
		int eyeExp = SusanooMastery.currentXp(player, susanoo);
		double scaled = baseCoefficient * (eyeExp / 8000.0D)
			+ baseCoefficient + eyeExp * 0.08D / 200.0D;
		return (float) (scaled * susanoo.getSusanooProfile().attackMultiplier());
	}

	/**
	 * Pre-filters with a box of half-width range around the combat origin, from the floor offset
	 * up to the phase height above the susanoo's y. It drops the caster, the susanoo, and entities
	 * failing the m_20365_ and m_7307_ checks, then applies the exact cone test. The nearest box
	 * centres come first, and the result is cut to event.limit().
	 */
	private static List<LivingEntity> targets(ServerPlayer player, EntitySusanooBase susanoo,
			HitEvent event, Vec3 aim) {
		Vec3 origin = susanoo.m_20182_().m_82520_(0.0D,
			SusanooRiderPolicy.combatOriginHeight(susanoo.getSusanooPhase()), 0.0D);
		Vec3 look = normalizedAim(aim, player, susanoo);
		Vec3 horizontalLook = new Vec3(look.f_82479_, 0.0D, look.f_82481_);
		// When the aim is nearly vertical, its horizontal part vanishes, so the cone axis falls
		// back to the player's yaw direction.
		if (horizontalLook.m_82556_() < 1.0E-8D)
			horizontalLook = Vec3.m_82498_(0.0F, player.m_146908_()).m_82542_(1.0D, 0.0D, 1.0D);
		horizontalLook = horizontalLook.m_82541_();
		double range = event.range();
		double minY = susanoo.m_20186_() + SusanooRiderPolicy.authoredAreaFloorOffset();
		double maxY = susanoo.m_20186_() + SusanooRiderPolicy.authoredAreaHeight(
			susanoo.getSusanooPhase(), event.height());
		AABB area = new AABB(origin.f_82479_ - range, minY, origin.f_82481_ - range,
			origin.f_82479_ + range, maxY, origin.f_82481_ + range);
		// The lambda needs an effectively final copy because horizontalLook was reassigned above.
		Vec3 finalHorizontalLook = horizontalLook;
		return player.m_9236_().m_6443_(LivingEntity.class, area, target ->
			target.m_6084_() && target != player && target != susanoo
			&& !target.m_20365_(player) && !player.m_7307_(target)
			&& intersectsAuthoredArea(target.m_20191_(), origin, finalHorizontalLook,
				range, event.coneDegrees(), minY, maxY)).stream()
			.sorted(Comparator.comparingDouble((LivingEntity target) ->
				target.m_20191_().m_82399_().m_82557_(origin)))
			.limit(event.limit()).toList();
	}

	/**
	 * Works in the horizontal plane only, after a vertical overlap check. The body counts if its
	 * box comes within range of the origin, and, unless the cone is a full circle, its centre lies
	 * inside the cone widened by the body's angular half-width.
	 */
	static boolean intersectsAuthoredArea(AABB body, Vec3 origin, Vec3 horizontalLook,
			double range, double coneDegrees, double minY, double maxY) {
		if (body.f_82292_ < minY || body.f_82289_ > maxY) return false;
		double closestX = Mth.m_14008_(origin.f_82479_, body.f_82288_, body.f_82291_);
		double closestZ = Mth.m_14008_(origin.f_82481_, body.f_82290_, body.f_82293_);
		double closestDx = closestX - origin.f_82479_;
		double closestDz = closestZ - origin.f_82481_;
		if (closestDx * closestDx + closestDz * closestDz > range * range) return false;
		// Cones of 359 degrees or more skip the angle test, so the 360-degree events hit
		// everything in range.
		if (coneDegrees >= 359.0D) return true;
		double centerDx = (body.f_82288_ + body.f_82291_) * 0.5D - origin.f_82479_;
		double centerDz = (body.f_82290_ + body.f_82293_) * 0.5D - origin.f_82481_;
		double centerDistance = Math.sqrt(centerDx * centerDx + centerDz * centerDz);
		double bodyRadius = Math.hypot(body.f_82291_ - body.f_82288_,
			body.f_82293_ - body.f_82290_) * 0.5D;
		// A body whose centre lies within its own radius of the origin is always accepted; the
		// floor of 1e-8 also avoids dividing by zero below.
		if (centerDistance <= Math.max(1.0E-8D, bodyRadius)) return true;
		// Padding is the angle the body's half-width covers as seen from the origin. For width 0.6
		// at distance 10: radius ≈ 0.424, padding ≈ 2.4°, so a 90° cone allows 47.4° from the
		// axis, and the cosine threshold is ≈ 0.677.
		double angularPadding = Math.asin(Mth.m_14008_(bodyRadius / centerDistance, 0.0D, 1.0D));
		double allowedAngle = Math.min(Math.PI,
			Math.toRadians(coneDegrees * 0.5D) + angularPadding);
		double dot = (centerDx * horizontalLook.f_82479_
			+ centerDz * horizontalLook.f_82481_) / centerDistance;
		return dot >= Math.cos(allowedAngle);
	}

	private static Vec3 normalizedAim(ServerPlayer player, EntitySusanooBase susanoo) {
		return normalizedAim(player.m_20154_(), player, susanoo);
	}

	/**
	 * A null or near-zero aim falls back to the player's yaw-only direction, and if that is also
	 * degenerate, to the susanoo's look vector. Every result is normalised.
	 */
	private static Vec3 normalizedAim(Vec3 aim, ServerPlayer player, EntitySusanooBase susanoo) {
		if (aim == null || aim.m_82556_() <= 1.0E-8D) {
			Vec3 fallback = Vec3.m_82498_(0.0F, player.m_146908_());
			return fallback.m_82556_() > 1.0E-8D ? fallback.m_82541_()
				: susanoo.m_20154_().m_82541_();
		}
		return aim.m_82541_();
	}

	/**
	 * VFX scale is range / 6 with a floor of 0.8, so a 24-block event draws at scale 4.0. A
	 * degenerate direction falls back to the susanoo's look without normalising.
	 */
	private static void playSkillVfx(EntitySusanooBase susanoo, Vec3 direction,
			ResourceLocation effect, double range) {
		Vec3 forward = direction.m_82556_() > 1.0E-8D ? direction.m_82541_() : susanoo.m_20154_();
		Vec3 origin = weaponOrigin(susanoo, forward, effect);
		NydoVfx.play(susanoo.m_9236_(), effect, origin, forward, susanoo, null,
			(float) Math.max(0.8D, range / 6.0D), susanoo.getFlameColor(), 192.0D);
	}

	private static Vec3 weaponOrigin(EntitySusanooBase susanoo, Vec3 forward,
			ResourceLocation effect) {
		Vec3 horizontal = new Vec3(forward.f_82479_, 0.0D, forward.f_82481_);
		if (horizontal.m_82556_() < 1.0E-8D) horizontal = new Vec3(0.0D, 0.0D, 1.0D);
		horizontal = horizontal.m_82541_();
		// A horizontal perpendicular of forward: for forward (0, 0, 1) it is (1, 0, 0).
		Vec3 right = new Vec3(horizontal.f_82481_, 0.0D, -horizontal.f_82479_);
		// Arrow effects sit 10% further forward and on the opposite side offset from other weapon
		// effects.
		boolean arrow = isArrowEffect(susanoo, effect);
		SusanooPhase phase = susanoo.getSusanooPhase();
		double height = SusanooRiderPolicy.weaponVfxHeight(phase);
		double forwardOffset = SusanooRiderPolicy.weaponVfxForwardOffset(phase);
		double sideOffset = SusanooRiderPolicy.weaponVfxSideOffset(phase);
		// The Yata guard is centred on the susanoo's forward axis with no side offset.
		if (NydoSusanooVfx.ITACHI_NF4_YATA_BACKLASH_GUARD.equals(effect)) {
			return susanoo.m_20182_().m_82520_(0.0D, height, 0.0D)
				.m_82549_(horizontal.m_82490_(forwardOffset));
		}
		return susanoo.m_20182_().m_82520_(0.0D, height, 0.0D)
			.m_82549_(horizontal.m_82490_(forwardOffset * (arrow ? 1.1D : 1.0D)))
			.m_82549_(right.m_82490_(sideOffset * (arrow ? -1.0D : 1.0D)));
	}

	/**
	 * Scale is the larger of the target's width and range / 12, clamped to 0.8 to 4.5, and the
	 * effect faces from the susanoo toward the target.
	 */
	private static void playImpactVfx(EntitySusanooBase susanoo, LivingEntity target, HitEvent event,
			HitEffect effect, ResourceLocation sourceVfx) {
		ResourceLocation impact = impactVfx(susanoo, effect, sourceVfx, event.damage());
		float scale = (float) Math.max(0.8D, Math.min(4.5D,
			Math.max(target.m_20205_(), event.range() / 12.0D)));
		NydoVfx.play(target.m_9236_(), impact, target.m_20191_().m_82399_(),
			target.m_20182_().m_82546_(susanoo.m_20182_()).m_82541_(), target, susanoo, scale,
			susanoo.getFlameColor(), 192.0D);
	}

	/**
	 * Casts a block ray from the combat origin along the aim for the event range. It places one
	 * impact just off the struck face, scaled range / 10 clamped to 0.9 to 5.5, and plays nothing
	 * when no block is found.
	 */
	private static void playTerrainImpactVfx(ServerPlayer player, EntitySusanooBase susanoo,
			HitEvent event, HitEffect effect, ResourceLocation sourceVfx, Vec3 direction) {
		Vec3 start = susanoo.m_20182_().m_82520_(0.0D,
			SusanooRiderPolicy.combatOriginHeight(susanoo.getSusanooPhase()), 0.0D);
		Vec3 look = normalizedAim(direction, player, susanoo);
		BlockHitResult hit = player.m_9236_().m_45547_(new ClipContext(start,
			start.m_82549_(look.m_82490_(event.range())), ClipContext.Block.COLLIDER,
			ClipContext.Fluid.NONE, player));
		if (hit.m_6662_() != HitResult.Type.BLOCK) {
			// 准星射线未命中方块时，沿水平朝向按事件距离朝地面再探测一次。
			Vec3 horizontal = new Vec3(look.f_82479_, 0.0D, look.f_82481_);
			if (horizontal.m_82556_() > 1.0E-8D) {
				// The fallback ray ends at range along the horizontal aim and at 0.25 above the
				// susanoo's feet, since the origin height is subtracted back out.
				Vec3 fallbackEnd = start.m_82549_(horizontal.m_82541_()
					.m_82490_(event.range())).m_82520_(0.0D,
					-SusanooRiderPolicy.combatOriginHeight(susanoo.getSusanooPhase()) + 0.25D, 0.0D);
				hit = player.m_9236_().m_45547_(new ClipContext(start, fallbackEnd,
					ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
			}
		}
		if (hit.m_6662_() != HitResult.Type.BLOCK) return;
		Vec3 normal = Vec3.m_82528_(hit.m_82434_().m_122436_());
		// Offsets the point by 0.035 along the face normal so the effect sits on the block surface
		// rather than inside it.
		Vec3 point = hit.m_82450_().m_82549_(normal.m_82490_(0.035D));
		float scale = (float) Math.max(0.9D, Math.min(5.5D, event.range() / 10.0D));
		NydoVfx.play(player.m_9236_(), impactVfx(susanoo, effect, sourceVfx, event.damage()),
			point, normal, null, susanoo, scale, susanoo.getFlameColor(), 192.0D);
	}

	/**
	 * Checks run in priority order: Amaterasu first, then specific source VFX ids, then profile
	 * defaults for Madara and Shisui, then arrows and Sasuke blades, then a white hit chosen by
	 * damage. Moving a check changes which impact wins.
	 */
	private static ResourceLocation impactVfx(EntitySusanooBase susanoo, HitEffect effect,
			ResourceLocation sourceVfx, float damage) {
		if (effect == HitEffect.AMATERASU) return NydoFireVfx.AMATERASU_IMPACT;
		if (NydoSusanooVfx.ITACHI_YASAKA_CHARGE.equals(sourceVfx)
				|| NydoSusanooVfx.ITACHI_YASAKA_FLIGHT.equals(sourceVfx)) {
			return NydoSusanooVfx.ITACHI_YASAKA_IMPACT;
		}
		if (NydoSusanooVfx.ITACHI_YATA_IMPACT.equals(sourceVfx))
			return NydoSusanooVfx.ITACHI_YATA_IMPACT;
		if (NydoSusanooVfx.ITACHI_NF4_YASAKA_STORM.equals(sourceVfx))
			return NydoSusanooVfx.ITACHI_NF4_YASAKA_IMPACT;
		if (NydoSusanooVfx.ITACHI_NF4_YATA_BACKLASH_GUARD.equals(sourceVfx))
			return NydoSusanooVfx.ITACHI_NF4_YATA_BACKLASH_IMPACT;
		if (NydoSusanooVfx.ITACHI_NF4_TOTSUKA_SOUL_CHARGE.equals(sourceVfx))
			return NydoSusanooVfx.ITACHI_NF4_TOTSUKA_SOUL_SEAL;
		if (NydoSusanooVfx.ITACHI_TOTSUKA_THRUST.equals(sourceVfx))
			return NydoSusanooVfx.ITACHI_TOTSUKA_SEAL;
		if (NydoSusanooVfx.SASUKE_CHIDORI_SPEAR.equals(sourceVfx)
			|| NydoSusanooVfx.SASUKE_TAKEMIKAZUCHI.equals(sourceVfx))
			return NydoRaitonVfx.CHIDORI_IMPACT;
		if (NydoSusanooVfx.SASUKE_MAGATAMA_CHAIN.equals(sourceVfx))
			return NydoSusanooVfx.MAGATAMA_IMPACT;
		if (SusanooProfiles.isMadara(susanoo.getSusanooProfile()))
			return NydoSusanooVfx.MADARA_IMPACT;
		if (susanoo.getSusanooProfile() == SusanooProfiles.SHISUI)
			return NydoSusanooVfx.SHISUI_IMPACT;
		if (isArrowEffect(susanoo, sourceVfx))
			return NydoSusanooVfx.SASUKE_ARROW_IMPACT;
		if (NydoSusanooVfx.SASUKE_BLADE_TRAIL.equals(sourceVfx)
				|| NydoSusanooVfx.SASUKE_KATANA_GLINT.equals(sourceVfx)
				|| NydoSusanooVfx.SASUKE_BLADE_WAVE.equals(sourceVfx)
				|| NydoSusanooVfx.SASUKE_GROUND_RUPTURE.equals(sourceVfx))
			return NydoSusanooVfx.SASUKE_BLADE_IMPACT;
		// The threshold applies to the event's base damage, e.g. coefficient 200 → 16 gives
		// HIT_WHITE and 300 → 24 gives HIT_WHITE_HEAVY.
		return damage >= 20.0F ? NydoTaijutsuVfx.HIT_WHITE_HEAVY : NydoTaijutsuVfx.HIT_WHITE;
	}

	/**
	 * The Kagutsuchi storm counts as an arrow in every phase except WINGED, which affects both
	 * weapon placement and impact choice.
	 */
	private static boolean isArrowEffect(EntitySusanooBase susanoo, ResourceLocation effect) {
		if (NydoSusanooVfx.SHISUI_ARROW_STORM.equals(effect)) return true;
		if (NydoSusanooVfx.SASUKE_KAGUTSUCHI_ARROW.equals(effect)) return true;
		return NydoSusanooVfx.SASUKE_KAGUTSUCHI_STORM.equals(effect)
			&& susanoo.getSusanooPhase() != SusanooPhase.WINGED;
	}

	/**
	 * Authored phases 2 and 3 show a blade only on combos 4 and 5. Phase 5 and above show one on
	 * every combo. Phase 4 and below 2 never do.
	 */
	private static boolean hasAuthoredBlade(SusanooPhase phase, int combo) {
		int authored = SasukeSusanooAnimations.authoredPhase(phase);
		return (authored == 2 || authored == 3) ? combo >= 4 : authored >= 5;
	}

	/**
	 * Madara and Shisui get blades from authored phase 3, or on combos 4 and 5, even where
	 * hasAuthoredBlade says no. A null return means the swing plays no strike VFX. Itachi blades
	 * always use the Totsuka thrust regardless of combo.
	 */
	private static ResourceLocation basicStrikeVfx(EntitySusanooBase susanoo, int combo) {
		int phase = SasukeSusanooAnimations.authoredPhase(susanoo.getSusanooPhase());
		boolean madaraBlade = SusanooProfiles.isMadara(susanoo.getSusanooProfile())
			&& (phase >= 3 || combo >= 4);
		boolean shisuiBlade = susanoo.getSusanooProfile() == SusanooProfiles.SHISUI
			&& (phase >= 3 || combo >= 4);
		if (!madaraBlade && !shisuiBlade && !hasAuthoredBlade(susanoo.getSusanooPhase(), combo)) {
			return null;
		}
		if (susanoo.getSusanooProfile() == SusanooProfiles.ITACHI) {
			return NydoSusanooVfx.ITACHI_TOTSUKA_THRUST;
		}
		if (SusanooProfiles.isMadara(susanoo.getSusanooProfile())) {
			return combo >= 4 ? NydoSusanooVfx.MADARA_BLADE_WAVE
				: NydoSusanooVfx.MADARA_BLADE_TRAIL;
		}
		if (susanoo.getSusanooProfile() == SusanooProfiles.SHISUI) {
			return combo >= 4 ? NydoSusanooVfx.SHISUI_BLADE_WAVE
				: NydoSusanooVfx.SHISUI_BLADE_TRAIL;
		}
		return combo >= 4 ? NydoSusanooVfx.SASUKE_BLADE_WAVE : NydoSusanooVfx.SASUKE_BLADE_TRAIL;
	}

	/**
	 * Routes by profile in the same order as displayPower, so the cast skill and the displayed one
	 * always come from the same table.
	 */
	private static Skill skill(EntitySusanooBase susanoo, int slot) {
		if (susanoo.getSusanooProfile() == SusanooProfiles.ITACHI) {
			return itachiSkill(susanoo.getSusanooPhase(), slot);
		}
		if (SusanooProfiles.isMadara(susanoo.getSusanooProfile())) {
			return madaraSkill(susanoo.getSusanooPhase(), slot);
		}
		if (susanoo.getSusanooProfile() == SusanooProfiles.SHISUI) {
			return shisuiSkill(susanoo.getSusanooPhase(), slot);
		}
		return skill(susanoo.getSusanooPhase(), slot);
	}

	/**
	 * Each e(...) call takes: delay in seconds, radius, cone degrees, height and damage
	 * coefficient. A null phase or slot yields null, which handleKey reports as a phase
	 * requirement. The sound is set per slot, with a 25-tick delay only for the SKELETON slot 2
	 * skill.
	 */
	private static Skill shisuiSkill(SusanooPhase phase, int slot) {
		Skill skill = switch (phase) {
			case SKELETON -> switch (slot) {
				case 0 -> shisuiSkill(120.0D, 12.0D, 60, -1, NydoSusanooVfx.SHISUI_BLADE_WAVE,
					e(1.05D, 16.0D, 120.0D, 20.0D, 40.0D), e(1.70D, 16.0D, 120.0D, 20.0D, 40.0D),
					e(2.40D, 16.0D, 120.0D, 20.0D, 40.0D));
				case 1 -> shisuiSkill(120.0D, 16.0D, 56, 10, NydoSusanooVfx.SHISUI_BINDING,
					e(1.70D, 16.0D, 90.0D, 20.0D, 150.0D));
				case 2 -> shisuiSkill(120.0D, 16.0D, 40, -1, NydoSusanooVfx.SHISUI_GROUND_BREAK,
					e(1.30D, 24.0D, 120.0D, 20.0D, 135.0D));
				default -> null;
			};
			case CLOTHED -> switch (slot) {
				case 0 -> shisuiSkill(200.0D, 16.0D, 70, -1, NydoSusanooVfx.SHISUI_YASAKA,
					e(2.30D, 24.0D, 120.0D, 20.0D, 120.0D), e(2.50D, 24.0D, 120.0D, 20.0D, 120.0D),
					e(2.60D, 24.0D, 120.0D, 20.0D, 120.0D), e(2.80D, 24.0D, 120.0D, 20.0D, 120.0D));
				case 1 -> shisuiSkill(400.0D, 20.0D, 76, -1, NydoSusanooVfx.SHISUI_SPIRAL_LANCE,
					e(1.00D, 36.0D, 120.0D, 20.0D, 90.0D), e(1.60D, 36.0D, 120.0D, 20.0D, 90.0D),
					e(2.20D, 36.0D, 120.0D, 20.0D, 90.0D), e(2.80D, 36.0D, 120.0D, 20.0D, 90.0D),
					e(3.40D, 36.0D, 120.0D, 20.0D, 90.0D));
				case 2 -> shisuiSkill(600.0D, 24.0D, 60, -1, NydoSusanooVfx.SHISUI_BLAZING_WIND,
					e(0.80D, 36.0D, 120.0D, 20.0D, 120.0D), e(1.30D, 36.0D, 120.0D, 20.0D, 120.0D),
					e(2.00D, 48.0D, 90.0D, 20.0D, 120.0D), e(2.50D, 48.0D, 90.0D, 20.0D, 120.0D));
				default -> null;
			};
			case ARMORED -> switch (slot) {
				case 0 -> shisuiSkill(200.0D, 16.0D, 76, -1, NydoSusanooVfx.SHISUI_YASAKA,
					e(2.60D, 48.0D, 90.0D, 20.0D, 200.0D), e(3.10D, 48.0D, 90.0D, 20.0D, 200.0D),
					e(3.60D, 48.0D, 90.0D, 20.0D, 200.0D), e(4.10D, 48.0D, 90.0D, 20.0D, 200.0D));
				case 1 -> shisuiSkill(500.0D, 24.0D, 65, -1, NydoSusanooVfx.SHISUI_ARROW_STORM,
					e(1.20D, 40.0D, 90.0D, 20.0D, 200.0D), e(1.70D, 40.0D, 90.0D, 20.0D, 200.0D),
					e(2.20D, 40.0D, 90.0D, 20.0D, 200.0D), e(2.70D, 40.0D, 90.0D, 20.0D, 200.0D),
					e(3.20D, 40.0D, 90.0D, 20.0D, 200.0D));
				case 2 -> shisuiSkill(800.0D, 30.0D, 90, -1, NydoSusanooVfx.SHISUI_TORNADO,
					e(0.75D, 48.0D, 90.0D, 20.0D, 300.0D), e(1.75D, 48.0D, 90.0D, 20.0D, 300.0D),
					e(2.75D, 48.0D, 90.0D, 20.0D, 300.0D), e(3.25D, 48.0D, 90.0D, 20.0D, 300.0D),
					e(3.75D, 48.0D, 90.0D, 20.0D, 300.0D), e(4.25D, 48.0D, 90.0D, 20.0D, 300.0D));
				default -> null;
			};
			case HUMANOID -> switch (slot) {
				case 0 -> shisuiSkill(300.0D, 20.0D, 100, -1, NydoSusanooVfx.SHISUI_YASAKA,
					e(1.60D, 48.0D, 120.0D, 50.0D, 300.0D), e(2.10D, 48.0D, 120.0D, 50.0D, 300.0D),
					e(2.60D, 48.0D, 120.0D, 50.0D, 300.0D), e(3.10D, 48.0D, 120.0D, 50.0D, 300.0D),
					e(3.60D, 48.0D, 120.0D, 50.0D, 300.0D));
				case 1 -> shisuiSkill(600.0D, 24.0D, 86, -1, NydoSusanooVfx.SHISUI_ARROW_STORM,
					e(1.20D, 48.0D, 90.0D, 50.0D, 200.0D), e(1.70D, 48.0D, 90.0D, 50.0D, 200.0D),
					e(2.20D, 48.0D, 90.0D, 50.0D, 200.0D), e(2.70D, 48.0D, 90.0D, 50.0D, 200.0D),
					e(3.20D, 48.0D, 90.0D, 50.0D, 200.0D), e(3.70D, 48.0D, 90.0D, 50.0D, 200.0D),
					e(4.20D, 48.0D, 90.0D, 50.0D, 200.0D));
				case 2 -> shisuiSkill(1000.0D, 30.0D, 100, -1, NydoSusanooVfx.SHISUI_TORNADO,
					e(1.20D, 64.0D, 360.0D, 50.0D, 250.0D), e(1.70D, 48.0D, 360.0D, 50.0D, 250.0D),
					e(2.20D, 48.0D, 360.0D, 50.0D, 250.0D), e(2.70D, 48.0D, 360.0D, 50.0D, 250.0D),
					e(3.20D, 48.0D, 360.0D, 50.0D, 250.0D), e(3.70D, 48.0D, 360.0D, 50.0D, 250.0D),
					e(4.20D, 48.0D, 360.0D, 50.0D, 250.0D), e(4.70D, 48.0D, 360.0D, 50.0D, 250.0D));
				default -> null;
			};
			case WINGED -> switch (slot) {
				case 0 -> shisuiSkill(500.0D, 24.0D, 80, -1, NydoSusanooVfx.SHISUI_YASAKA,
					e(2.10D, 48.0D, 120.0D, 50.0D, 400.0D), e(2.60D, 48.0D, 120.0D, 50.0D, 400.0D),
					e(3.10D, 48.0D, 120.0D, 50.0D, 400.0D), e(3.60D, 48.0D, 120.0D, 50.0D, 400.0D));
				case 1 -> shisuiSkill(800.0D, 30.0D, 100, -1, NydoSusanooVfx.SHISUI_ARROW_STORM,
					e(1.20D, 60.0D, 120.0D, 20.0D, 400.0D), e(1.70D, 60.0D, 120.0D, 20.0D, 400.0D),
					e(2.20D, 60.0D, 120.0D, 20.0D, 400.0D), e(2.70D, 60.0D, 120.0D, 20.0D, 400.0D),
					e(3.20D, 60.0D, 120.0D, 20.0D, 400.0D), e(3.70D, 60.0D, 120.0D, 20.0D, 400.0D),
					e(4.20D, 60.0D, 120.0D, 20.0D, 400.0D), e(4.70D, 60.0D, 120.0D, 20.0D, 400.0D));
				// The middle pulse overrides the skill's NONE effect with SHISUI_LAUNCH over a
				// 180° cone. It lands at 74 ticks, between the opening pulse at 24 and the final
				// one at 150.
				case 2 -> shisuiSkill(1500.0D, 40.0D, 160, -1, NydoSusanooVfx.SHISUI_APOCALYPSE,
					e(1.20D, 60.0D, 360.0D, 20.0D, 800.0D), se(3.70D, 60.0D, 180.0D, 20.0D, 800.0D,
						HitEffect.SHISUI_LAUNCH), e(7.50D, 60.0D, 120.0D, 20.0D, 800.0D));
				default -> null;
			};
			default -> null;
		};
		return skill == null ? null : skill.withSound(
			shisuiSkillSound(phase, slot), phase == SusanooPhase.SKELETON && slot == 2 ? 25 : 0);
	}

	/**
	 * Shisui skills never carry a skill-level effect; only se events add one. The cooldown is
	 * seconds × 20 rounded, e.g. 12 s becomes 240 ticks.
	 */
	private static Skill shisuiSkill(double chakra, double cooldownSeconds,
			int durationTicks, int bindingTick, ResourceLocation vfx, HitEvent... events) {
		return new Skill(chakra, (int) Math.round(cooldownSeconds * 20.0D),
			durationTicks, bindingTick, vfx, HitEffect.NONE,
			List.of(events), SoundEvents.f_12520_, 0);
	}

	/**
	 * Slot 0 always uses f_12520_. The other slots are chosen by slot alone; phase is not
	 * consulted.
	 */
	private static SoundEvent shisuiSkillSound(SusanooPhase phase, int slot) {
		return slot == 0 ? SoundEvents.f_12520_
			: slot == 1 ? SoundEvents.f_11687_ : SoundEvents.f_12090_;
	}

	/**
	 * Every Madara entry passes HitEffect.NONE, so Madara hits add only damage, knockback and VFX,
	 * apart from the skeleton binding's paralysis in tick.
	 */
	private static Skill madaraSkill(SusanooPhase phase, int slot) {
		Skill skill = switch (phase) {
			case SKELETON -> switch (slot) {
				case 0 -> madaraSkill(120.0D, 12.0D, 60, -1, NydoSusanooVfx.MADARA_BLADE_WAVE,
					HitEffect.NONE, e(1.05D, 16.0D, 120.0D, 20.0D, 40.0D),
					e(1.70D, 16.0D, 120.0D, 20.0D, 40.0D), e(2.40D, 16.0D, 120.0D, 20.0D, 40.0D));
				case 1 -> madaraSkill(120.0D, 16.0D, 56, 10, NydoSusanooVfx.MADARA_BINDING,
					HitEffect.NONE, e(1.70D, 16.0D, 90.0D, 20.0D, 150.0D));
				case 2 -> madaraSkill(120.0D, 16.0D, 40, -1, NydoSusanooVfx.MADARA_GROUND_BREAK,
					HitEffect.NONE, e(1.30D, 24.0D, 120.0D, 20.0D, 135.0D));
				default -> null;
			};
			case CLOTHED -> switch (slot) {
				case 0 -> madaraSkill(200.0D, 16.0D, 70, -1, NydoSusanooVfx.MADARA_YASAKA,
					HitEffect.NONE, e(2.30D, 24.0D, 120.0D, 20.0D, 120.0D),
					e(2.50D, 24.0D, 120.0D, 20.0D, 120.0D), e(2.60D, 24.0D, 120.0D, 20.0D, 120.0D),
					e(2.80D, 24.0D, 120.0D, 20.0D, 120.0D));
				case 1 -> madaraSkill(400.0D, 20.0D, 40, -1, NydoSusanooVfx.MADARA_BLADE_CYCLONE,
					HitEffect.NONE, e(0.55D, 24.0D, 360.0D, 20.0D, 200.0D),
					e(0.80D, 24.0D, 360.0D, 20.0D, 200.0D), e(1.00D, 24.0D, 360.0D, 20.0D, 200.0D),
					e(1.20D, 24.0D, 360.0D, 20.0D, 200.0D), e(1.50D, 24.0D, 360.0D, 20.0D, 200.0D));
				case 2 -> madaraSkill(600.0D, 24.0D, 40, -1, NydoSusanooVfx.MADARA_DUAL_CLEAVE,
					HitEffect.NONE, e(0.60D, 24.0D, 90.0D, 20.0D, 400.0D),
					e(1.10D, 32.0D, 120.0D, 20.0D, 600.0D));
				default -> null;
			};
			case ARMORED -> switch (slot) {
				case 0 -> madaraSkill(200.0D, 16.0D, 103, -1, NydoSusanooVfx.MADARA_YASAKA,
					HitEffect.NONE, e(2.60D, 48.0D, 90.0D, 20.0D, 200.0D),
					e(3.10D, 48.0D, 90.0D, 20.0D, 200.0D), e(3.60D, 48.0D, 90.0D, 20.0D, 200.0D),
					e(4.10D, 48.0D, 90.0D, 20.0D, 200.0D));
				case 1 -> madaraSkill(500.0D, 24.0D, 100, -1, NydoSusanooVfx.MADARA_BLADE_CYCLONE,
					HitEffect.NONE, e(1.10D, 48.0D, 120.0D, 20.0D, 300.0D),
					e(2.20D, 48.0D, 90.0D, 20.0D, 300.0D), e(3.20D, 48.0D, 90.0D, 20.0D, 300.0D));
				// A single all-around pulse at 14 ticks with range 18 and base damage 96 (1200 ×
				// 0.08).
				case 2 -> madaraSkill(800.0D, 30.0D, 30, -1, NydoSusanooVfx.MADARA_DUAL_CLEAVE,
					HitEffect.NONE, e(0.70D, 36.0D, 360.0D, 20.0D, 1200.0D));
				default -> null;
			};
			case HUMANOID -> switch (slot) {
				case 0 -> madaraSkill(300.0D, 20.0D, 100, -1, NydoSusanooVfx.MADARA_YASAKA,
					HitEffect.NONE, e(1.60D, 48.0D, 120.0D, 50.0D, 300.0D),
					e(2.10D, 48.0D, 120.0D, 50.0D, 300.0D), e(2.60D, 48.0D, 120.0D, 50.0D, 300.0D),
					e(3.10D, 48.0D, 120.0D, 50.0D, 300.0D), e(3.60D, 48.0D, 120.0D, 50.0D, 300.0D));
				case 1 -> madaraSkill(600.0D, 24.0D, 40, -1, NydoSusanooVfx.MADARA_BLADE_CYCLONE,
					HitEffect.NONE, e(0.70D, 48.0D, 180.0D, 20.0D, 1500.0D));
				case 2 -> madaraSkill(1000.0D, 30.0D, 80, -1, NydoSusanooVfx.MADARA_SPACE_REND,
					HitEffect.NONE, e(0.58D, 64.0D, 360.0D, 20.0D, 600.0D),
					e(1.60D, 64.0D, 360.0D, 20.0D, 600.0D), e(2.10D, 64.0D, 360.0D, 20.0D, 600.0D),
					e(3.00D, 64.0D, 360.0D, 20.0D, 1200.0D));
				default -> null;
			};
			case WINGED -> switch (slot) {
				case 0 -> madaraSkill(500.0D, 24.0D, 80, -1, NydoSusanooVfx.MADARA_YASAKA,
					HitEffect.NONE, e(2.10D, 48.0D, 120.0D, 50.0D, 400.0D),
					e(2.60D, 48.0D, 120.0D, 50.0D, 400.0D), e(3.10D, 48.0D, 120.0D, 50.0D, 400.0D),
					e(3.60D, 48.0D, 120.0D, 50.0D, 400.0D));
				case 1 -> madaraSkill(800.0D, 30.0D, 40, -1, NydoSusanooVfx.MADARA_DUAL_CLEAVE,
					HitEffect.NONE, e(0.70D, 64.0D, 360.0D, 20.0D, 800.0D),
					e(1.20D, 64.0D, 360.0D, 20.0D, 800.0D), e(1.70D, 64.0D, 360.0D, 20.0D, 800.0D),
					e(2.20D, 64.0D, 360.0D, 20.0D, 800.0D));
				// One pulse at 8.30 s = 166 ticks with base damage 288 (3600 × 0.08), inside a
				// 200-tick duration.
				case 2 -> madaraSkill(1500.0D, 40.0D, 200, -1, NydoSusanooVfx.MADARA_IAI,
					HitEffect.NONE, e(8.30D, 64.0D, 360.0D, 20.0D, 3600.0D));
				default -> null;
			};
			default -> null;
		};
		return skill == null ? null : skill.withSound(
			madaraSkillSound(phase, slot), phase == SusanooPhase.SKELETON && slot == 2 ? 25 : 0);
	}

	private static Skill madaraSkill(double chakra, double cooldownSeconds,
			int durationTicks, int bindingTick, ResourceLocation vfx,
			HitEffect effect, HitEvent... events) {
		return new Skill(chakra, (int) Math.round(cooldownSeconds * 20.0D),
			durationTicks, bindingTick, vfx, effect, List.of(events), SoundEvents.f_12520_, 0);
	}

	private static SoundEvent madaraSkillSound(SusanooPhase phase, int slot) {
		return slot == 0 ? SoundEvents.f_12520_
			: slot == 1 ? SoundEvents.f_12317_ : SoundEvents.f_11913_;
	}

	/**
	 * Itachi's skeleton slots reuse Sasuke VFX ids, and slot 1 adds PARALYZE to its damage pulse
	 * on top of the binding at tick 10.
	 */
	private static Skill itachiSkill(SusanooPhase phase, int slot) {
		Skill skill = switch (phase) {
			case SKELETON -> switch (slot) {
				case 0 -> itachiSkill(120.0D, 12.0D, 60, -1, NydoSusanooVfx.SASUKE_BLADE_WAVE,
					HitEffect.NONE, e(1.05D, 16.0D, 120.0D, 20.0D, 40.0D),
					e(1.70D, 16.0D, 120.0D, 20.0D, 40.0D), e(2.40D, 16.0D, 120.0D, 20.0D, 40.0D));
				case 1 -> itachiSkill(120.0D, 16.0D, 56, 10, NydoSusanooVfx.SASUKE_BINDING,
					HitEffect.PARALYZE, e(1.70D, 16.0D, 90.0D, 20.0D, 150.0D));
				case 2 -> itachiSkill(120.0D, 16.0D, 40, -1, NydoSusanooVfx.SASUKE_GROUND_RUPTURE,
					HitEffect.NONE, e(1.30D, 24.0D, 120.0D, 20.0D, 135.0D));
				default -> null;
			};
			case CLOTHED -> switch (slot) {
				case 0 -> itachiSkill(200.0D, 16.0D, 70, -1, NydoSusanooVfx.ITACHI_YASAKA_CHARGE,
					HitEffect.NONE, e(2.30D, 24.0D, 120.0D, 20.0D, 120.0D),
					e(2.50D, 24.0D, 120.0D, 20.0D, 120.0D), e(2.60D, 24.0D, 120.0D, 20.0D, 120.0D),
					e(2.80D, 24.0D, 120.0D, 20.0D, 120.0D));
				// Slots 1 and 2 both use the Yata impact id, so impactVfx gives both the Yata
				// impact, and YATA raises their knockback by 25%.
				case 1 -> itachiSkill(400.0D, 20.0D, 32, -1, NydoSusanooVfx.ITACHI_YATA_IMPACT,
					HitEffect.YATA, e(1.00D, 36.0D, 120.0D, 20.0D, 360.0D));
				case 2 -> itachiSkill(600.0D, 24.0D, 100, -1, NydoSusanooVfx.ITACHI_YATA_IMPACT,
					HitEffect.YATA, e(0.50D, 40.0D, 120.0D, 20.0D, 200.0D));
				default -> null;
			};
			case ARMORED -> switch (slot) {
				case 0 -> itachiSkill(200.0D, 16.0D, 103, -1, NydoSusanooVfx.ITACHI_NF4_YASAKA_STORM,
					HitEffect.NONE, e(2.60D, 48.0D, 90.0D, 20.0D, 200.0D),
					e(3.10D, 48.0D, 90.0D, 20.0D, 200.0D), e(3.60D, 48.0D, 90.0D, 20.0D, 200.0D),
					e(4.10D, 48.0D, 90.0D, 20.0D, 200.0D));
				// This VFX id switches on the guard window (ages 6 to 79) and the backlash impact.
				// The five pulses land at 30, 40, 50, 60 and 70 ticks, all inside the guard.
				case 1 -> itachiSkill(500.0D, 24.0D, 80, -1, NydoSusanooVfx.ITACHI_NF4_YATA_BACKLASH_GUARD,
					HitEffect.YATA, e(1.50D, 48.0D, 120.0D, 20.0D, 200.0D),
					e(2.00D, 48.0D, 120.0D, 20.0D, 200.0D), e(2.50D, 48.0D, 120.0D, 20.0D, 200.0D),
					e(3.00D, 48.0D, 120.0D, 20.0D, 200.0D), e(3.50D, 48.0D, 120.0D, 20.0D, 200.0D));
				// The soul-charge id triggers the release VFX at age 17, before the first seal
				// pulse at 23 ticks; each pulse can seal up to 10 non-player targets.
				case 2 -> itachiSkill(800.0D, 30.0D, 80, -1, NydoSusanooVfx.ITACHI_NF4_TOTSUKA_SOUL_CHARGE,
					HitEffect.TOTSUKA_SEAL, e(1.15D, 48.0D, 90.0D, 40.0D, 300.0D),
					e(1.65D, 48.0D, 90.0D, 40.0D, 300.0D), e(2.15D, 48.0D, 90.0D, 40.0D, 300.0D),
					e(2.65D, 48.0D, 90.0D, 40.0D, 300.0D), e(3.15D, 48.0D, 90.0D, 40.0D, 300.0D),
					e(3.65D, 48.0D, 90.0D, 40.0D, 300.0D));
				default -> null;
			};
			case HUMANOID -> switch (slot) {
				case 0 -> itachiSkill(300.0D, 20.0D, 100, -1, NydoSusanooVfx.ITACHI_YASAKA_CHARGE,
					HitEffect.NONE, e(1.60D, 48.0D, 120.0D, 50.0D, 300.0D),
					e(2.10D, 48.0D, 120.0D, 50.0D, 300.0D), e(2.60D, 48.0D, 120.0D, 50.0D, 300.0D),
					e(3.10D, 48.0D, 120.0D, 50.0D, 300.0D), e(3.60D, 48.0D, 120.0D, 50.0D, 300.0D));
				case 1 -> itachiSkill(600.0D, 24.0D, 140, -1, NydoSusanooVfx.ITACHI_YATA_IMPACT,
					HitEffect.YATA, e(2.60D, 48.0D, 120.0D, 50.0D, 300.0D),
					e(3.10D, 48.0D, 120.0D, 50.0D, 300.0D), e(3.60D, 48.0D, 120.0D, 50.0D, 300.0D),
					e(4.10D, 48.0D, 120.0D, 50.0D, 300.0D), e(4.60D, 48.0D, 120.0D, 50.0D, 300.0D),
					e(5.10D, 48.0D, 120.0D, 50.0D, 300.0D), e(5.60D, 48.0D, 120.0D, 50.0D, 300.0D),
					e(6.10D, 48.0D, 120.0D, 50.0D, 300.0D), e(6.60D, 48.0D, 120.0D, 50.0D, 300.0D));
				case 2 -> itachiSkill(1000.0D, 30.0D, 120, -1, NydoSusanooVfx.ITACHI_TOTSUKA_THRUST,
					HitEffect.TOTSUKA_NIGHTMARE, e(1.20D, 48.0D, 90.0D, 50.0D, 400.0D),
					e(1.70D, 48.0D, 90.0D, 50.0D, 400.0D), e(2.20D, 48.0D, 90.0D, 50.0D, 400.0D),
					e(2.70D, 48.0D, 90.0D, 50.0D, 400.0D), e(3.20D, 48.0D, 90.0D, 50.0D, 400.0D),
					e(3.70D, 48.0D, 90.0D, 50.0D, 400.0D), e(4.20D, 48.0D, 90.0D, 50.0D, 400.0D),
					e(4.70D, 48.0D, 90.0D, 50.0D, 400.0D), e(5.20D, 48.0D, 90.0D, 50.0D, 400.0D),
					e(5.70D, 48.0D, 90.0D, 50.0D, 400.0D));
				default -> null;
			};
			case WINGED -> switch (slot) {
				case 0 -> itachiSkill(500.0D, 24.0D, 80, -1, NydoSusanooVfx.ITACHI_YASAKA_CHARGE,
					HitEffect.NONE, e(2.10D, 48.0D, 120.0D, 50.0D, 400.0D),
					e(2.60D, 48.0D, 120.0D, 50.0D, 400.0D), e(3.10D, 48.0D, 120.0D, 50.0D, 400.0D),
					e(3.60D, 48.0D, 120.0D, 50.0D, 400.0D));
				// Rejuvenation heals at cast in applySkillStart and again for each damaged target
				// on all nine pulses.
				case 1 -> itachiSkill(800.0D, 30.0D, 120, -1, NydoSusanooVfx.ITACHI_YATA_IMPACT,
					HitEffect.YATA_REJUVENATION, e(2.60D, 48.0D, 120.0D, 50.0D, 400.0D),
					e(3.10D, 48.0D, 120.0D, 50.0D, 400.0D), e(3.60D, 48.0D, 120.0D, 50.0D, 400.0D),
					e(4.10D, 48.0D, 120.0D, 50.0D, 400.0D), e(4.60D, 48.0D, 120.0D, 50.0D, 400.0D),
					e(5.10D, 48.0D, 120.0D, 50.0D, 400.0D), e(5.60D, 48.0D, 120.0D, 50.0D, 400.0D),
					e(6.10D, 48.0D, 120.0D, 50.0D, 400.0D), e(6.60D, 48.0D, 120.0D, 50.0D, 400.0D));
				case 2 -> itachiSkill(1500.0D, 40.0D, 76, -1, NydoSusanooVfx.ITACHI_TOTSUKA_THRUST,
					HitEffect.TOTSUKA_BLAZING, e(0.45D, 48.0D, 120.0D, 50.0D, 500.0D),
					e(0.95D, 48.0D, 120.0D, 50.0D, 500.0D), e(1.55D, 48.0D, 120.0D, 50.0D, 500.0D),
					e(2.60D, 48.0D, 120.0D, 50.0D, 800.0D), e(3.50D, 48.0D, 120.0D, 50.0D, 400.0D),
					e(4.00D, 48.0D, 120.0D, 50.0D, 400.0D), e(4.50D, 48.0D, 120.0D, 50.0D, 400.0D),
					e(5.00D, 48.0D, 120.0D, 50.0D, 400.0D), e(5.50D, 48.0D, 120.0D, 50.0D, 400.0D),
					e(6.00D, 48.0D, 120.0D, 50.0D, 400.0D));
				default -> null;
			};
			default -> null;
		};
		return skill == null ? null : skill.withSound(
			itachiSkillSound(phase, slot), phase == SusanooPhase.SKELETON && slot == 2 ? 25 : 0);
	}

	private static Skill itachiSkill(double chakra, double cooldownSeconds,
			int durationTicks, int bindingTick, ResourceLocation vfx,
			HitEffect effect, HitEvent... events) {
		return new Skill(chakra, (int) Math.round(cooldownSeconds * 20.0D),
			durationTicks, bindingTick, vfx, effect, List.of(events), SoundEvents.f_12520_, 0);
	}

	private static SoundEvent itachiSkillSound(SusanooPhase phase, int slot) {
		return slot == 0 ? SoundEvents.f_12520_
			: slot == 1 ? SoundEvents.f_12346_ : SoundEvents.f_11705_;
	}

	/**
	 * The phase-only table used for Sasuke and any other unlisted profile. Skill-level effects are
	 * not written here; the skill builder below derives them from the VFX id.
	 */
	private static Skill skill(SusanooPhase phase, int slot) {
		Skill skill = switch (phase) {
			case SKELETON -> switch (slot) {
				case 0 -> skill(120.0D, 12.0D, 60, -1, NydoSusanooVfx.SASUKE_BLADE_WAVE,
					e(1.05D, 16.0D, 120.0D, 20.0D, 40.0D), e(1.70D, 16.0D, 120.0D, 20.0D, 40.0D),
					e(2.40D, 16.0D, 120.0D, 20.0D, 40.0D));
				case 1 -> skill(120.0D, 16.0D, 56, 10, NydoSusanooVfx.SASUKE_BINDING,
					e(1.70D, 16.0D, 90.0D, 20.0D, 150.0D));
				case 2 -> skill(120.0D, 16.0D, 40, -1, NydoSusanooVfx.SASUKE_GROUND_RUPTURE,
					e(1.30D, 24.0D, 120.0D, 20.0D, 135.0D));
				default -> null;
			};
			case CLOTHED -> switch (slot) {
				case 0 -> skill(200.0D, 16.0D, 77, -1, NydoSusanooVfx.SASUKE_MAGATAMA_CHAIN,
					e(2.30D, 24.0D, 120.0D, 20.0D, 120.0D), e(2.50D, 24.0D, 120.0D, 20.0D, 120.0D),
					e(2.60D, 24.0D, 120.0D, 20.0D, 120.0D), e(2.80D, 24.0D, 120.0D, 20.0D, 120.0D));
				case 1 -> skill(400.0D, 20.0D, 60, -1, NydoSusanooVfx.SASUKE_CHIDORI_SPEAR,
					e(1.60D, 36.0D, 90.0D, 20.0D, 360.0D));
				// Two events share 3.50 s, so both pulses fire on the same tick at age 70.
				case 2 -> skill(600.0D, 24.0D, 80, -1, NydoSusanooVfx.SASUKE_KAGUTSUCHI_ARROW,
					e(3.00D, 40.0D, 90.0D, 20.0D, 150.0D), e(3.50D, 40.0D, 90.0D, 20.0D, 150.0D),
					e(3.50D, 40.0D, 90.0D, 20.0D, 150.0D), e(4.00D, 40.0D, 90.0D, 20.0D, 150.0D));
				default -> null;
			};
			case ARMORED -> switch (slot) {
				case 0 -> skill(200.0D, 16.0D, 148, -1, NydoSusanooVfx.SASUKE_MAGATAMA_CHAIN,
					e(2.60D, 48.0D, 90.0D, 20.0D, 200.0D), e(3.10D, 48.0D, 90.0D, 20.0D, 200.0D),
					e(3.60D, 48.0D, 90.0D, 20.0D, 200.0D), e(4.10D, 48.0D, 90.0D, 20.0D, 200.0D));
				case 1 -> skill(500.0D, 24.0D, 120, -1, NydoSusanooVfx.SASUKE_KAGUTSUCHI_STORM,
					e(2.00D, 40.0D, 120.0D, 20.0D, 250.0D), e(2.75D, 40.0D, 120.0D, 20.0D, 250.0D),
					e(3.70D, 40.0D, 120.0D, 20.0D, 250.0D), e(4.50D, 40.0D, 120.0D, 20.0D, 250.0D));
				case 2 -> skill(800.0D, 30.0D, 70, -1, NydoSusanooVfx.SASUKE_KAGUTSUCHI_ARROW,
					e(1.15D, 48.0D, 120.0D, 20.0D, 300.0D), e(2.00D, 48.0D, 120.0D, 20.0D, 300.0D),
					e(2.80D, 48.0D, 120.0D, 20.0D, 300.0D));
				default -> null;
			};
			case HUMANOID -> switch (slot) {
				case 0 -> skill(300.0D, 20.0D, 100, -1, NydoSusanooVfx.SASUKE_MAGATAMA_CHAIN,
					e(1.60D, 48.0D, 120.0D, 50.0D, 300.0D), e(2.10D, 48.0D, 120.0D, 50.0D, 300.0D),
					e(2.60D, 48.0D, 120.0D, 50.0D, 300.0D), e(3.10D, 48.0D, 120.0D, 50.0D, 300.0D),
					e(3.60D, 48.0D, 120.0D, 50.0D, 300.0D));
				case 1 -> skill(600.0D, 24.0D, 100, -1, NydoSusanooVfx.SASUKE_GROUND_RUPTURE,
					e(1.10D, 48.0D, 120.0D, 50.0D, 300.0D), e(1.60D, 48.0D, 120.0D, 50.0D, 300.0D),
					e(2.10D, 48.0D, 120.0D, 50.0D, 300.0D), e(2.60D, 48.0D, 120.0D, 50.0D, 300.0D),
					e(3.10D, 48.0D, 120.0D, 50.0D, 300.0D), e(3.60D, 48.0D, 120.0D, 50.0D, 300.0D),
					e(4.10D, 48.0D, 120.0D, 50.0D, 300.0D));
				case 2 -> skill(1000.0D, 30.0D, 160, -1, NydoSusanooVfx.SASUKE_KAGUTSUCHI_STORM,
					e(1.60D, 60.0D, 120.0D, 50.0D, 400.0D), e(2.10D, 48.0D, 120.0D, 50.0D, 400.0D),
					e(2.60D, 48.0D, 120.0D, 50.0D, 400.0D), e(3.10D, 48.0D, 120.0D, 50.0D, 400.0D),
					e(4.00D, 48.0D, 120.0D, 50.0D, 400.0D), e(4.50D, 48.0D, 120.0D, 50.0D, 400.0D),
					e(5.00D, 48.0D, 120.0D, 50.0D, 400.0D), e(5.50D, 48.0D, 120.0D, 50.0D, 400.0D),
					e(6.00D, 48.0D, 120.0D, 50.0D, 400.0D), e(6.50D, 48.0D, 120.0D, 50.0D, 400.0D),
					e(7.00D, 48.0D, 120.0D, 50.0D, 400.0D), e(7.50D, 48.0D, 120.0D, 50.0D, 400.0D));
				default -> null;
			};
			case WINGED -> switch (slot) {
				case 0 -> skill(500.0D, 24.0D, 80, -1, NydoSusanooVfx.SASUKE_MAGATAMA_CHAIN,
					e(2.10D, 48.0D, 120.0D, 50.0D, 400.0D), e(2.60D, 48.0D, 120.0D, 50.0D, 400.0D),
					e(3.10D, 48.0D, 120.0D, 50.0D, 400.0D), e(3.60D, 48.0D, 120.0D, 50.0D, 400.0D));
				case 1 -> skill(800.0D, 30.0D, 80, -1, NydoSusanooVfx.SASUKE_KAGUTSUCHI_STORM,
					e(1.60D, 48.0D, 120.0D, 50.0D, 500.0D), e(2.10D, 48.0D, 120.0D, 50.0D, 500.0D),
					e(2.60D, 48.0D, 120.0D, 50.0D, 500.0D), e(3.10D, 48.0D, 120.0D, 50.0D, 500.0D),
					e(3.60D, 48.0D, 120.0D, 50.0D, 500.0D));
				// Pulses start only at 6.0 s (120 ticks). The first two use height 80, halved to
				// 40, to reach higher than the last.
				case 2 -> skill(1500.0D, 40.0D, 180, -1, NydoSusanooVfx.SASUKE_TAKEMIKAZUCHI,
					e(6.00D, 80.0D, 360.0D, 80.0D, 800.0D), e(6.50D, 80.0D, 360.0D, 80.0D, 800.0D),
					e(7.00D, 48.0D, 360.0D, 50.0D, 800.0D));
				default -> null;
			};
			default -> null;
		};
		return skill == null ? null : skill.withSound(
			skillSound(phase, slot), skillSoundTick(phase, slot));
	}

	/**
	 * The Chidori spear in CLOTHED slot 1 gets its own mod sound; otherwise the sound depends on
	 * slot only.
	 */
	private static SoundEvent skillSound(SusanooPhase phase, int slot) {
		if (phase == SusanooPhase.CLOTHED && slot == 1) return ModSounds.CHIDORI.get();
		return slot == 0 ? SoundEvents.f_12520_
			: slot == 1 ? SoundEvents.f_11687_ : SoundEvents.f_11913_;
	}

	private static int skillSoundTick(SusanooPhase phase, int slot) {
		return phase == SusanooPhase.SKELETON && slot == 2 ? 25 : 0;
	}

	/**
	 * Kagutsuchi arrow, Kagutsuchi storm and Takemikazuchi VFX make every pulse Amaterasu. Reusing
	 * one of these ids for another skill would give it Amaterasu too.
	 */
	private static Skill skill(double chakra, double cooldownSeconds, int durationTicks,
			int bindingTick, ResourceLocation vfx, HitEvent... events) {
		HitEffect effect = NydoSusanooVfx.SASUKE_KAGUTSUCHI_ARROW.equals(vfx)
			|| NydoSusanooVfx.SASUKE_KAGUTSUCHI_STORM.equals(vfx)
			|| NydoSusanooVfx.SASUKE_TAKEMIKAZUCHI.equals(vfx)
			? HitEffect.AMATERASU : HitEffect.NONE;
		return new Skill(chakra, (int) Math.round(cooldownSeconds * 20.0D),
			durationTicks, bindingTick, vfx, effect, List.of(events),
			SoundEvents.f_12520_, 0);
	}

	/**
	 * Converts authored units: 1.05 s rounds to 21 ticks, radius 16 and height 20 halve to 8 and
	 * 10, and coefficient 40 becomes 3.2 damage. The target limit is fixed at 10.
	 */
	private static HitEvent e(double seconds, double radius, double cone,
			double height, double coefficient) {
		return new HitEvent((int) Math.round(seconds * 20.0D),
			radius * NYDO_COMBAT_REACH_SCALE, cone, height * NYDO_COMBAT_REACH_SCALE,
			(float) (coefficient * NYDO_COMBAT_DAMAGE_SCALE), 10, HitEffect.NONE);
	}

	/**
	 * Same conversion as e, but sets an event-level effect that overrides the skill's effect in
	 * tick.
	 */
	private static HitEvent se(double seconds, double radius, double cone,
			double height, double coefficient, HitEffect effect) {
		return new HitEvent((int) Math.round(seconds * 20.0D),
			radius * NYDO_COMBAT_REACH_SCALE, cone, height * NYDO_COMBAT_REACH_SCALE,
			(float) (coefficient * NYDO_COMBAT_DAMAGE_SCALE), 10, effect);
	}

	/**
	 * Delay and limit are in ticks and targets. Range and height are already scaled reach; damage
	 * is the base before authoredDamage.
	 */
	private record HitEvent(int delayTicks, double range, double coneDegrees,
		double height, float damage, int limit, HitEffect effect) {}
	/**
	 * soundTick is a delay in action age; bindingTick of -1 means no binding pulse.
	 */
	private record Skill(double chakraCost, int cooldownTicks, int durationTicks,
		int bindingTick, ResourceLocation vfx, HitEffect effect, List<HitEvent> events,
		SoundEvent sound, int soundTick) {
		/**
		 * Copies every other field unchanged and clamps a negative sound delay to 0.
		 */
		private Skill withSound(SoundEvent sound, int soundTick) {
			return new Skill(chakraCost, cooldownTicks, durationTicks, bindingTick,
				vfx, effect, events, sound, Math.max(0, soundTick));
		}
	}
	private record BasicAttack(int combo, HitEvent hit, int soundTick,
		int durationTicks, SoundEvent sound) {}

	/**
	 * The tables are indexed [authored phase][combo]. Rows 0 and 1 and column 0 are padding,
	 * because phases below 2 and combos outside 1 to 5 return null first. Profile overrides
	 * replace whole rows of fresh local arrays, so one call never affects another.
	 */
	private static BasicAttack basicAttack(EntitySusanooBase susanoo, int combo) {
		SusanooPhase phase = susanoo.getSusanooPhase();
		int phaseIndex = SasukeSusanooAnimations.authoredPhase(phase);
		if (phaseIndex < 2 || combo < 1 || combo > 5) return null;
		boolean itachi = susanoo.getSusanooProfile() == SusanooProfiles.ITACHI;
		boolean madara = SusanooProfiles.isMadara(susanoo.getSusanooProfile());
		boolean shisui = susanoo.getSusanooProfile() == SusanooProfiles.SHISUI;
		// Hit delay in seconds from swing start. queueNext also uses it as the earliest moment a
		// follow-up can be queued.
		double[][] delay = {{}, {}, {0.0, 0.3, 0.35, 0.5, 0.7, 0.5}, {0.0, 0.4, 0.6, 0.3, 0.4, 0.3},
			{0.0, 0.5, 0.5, 0.5, 0.7, 0.7}, {0.0, 0.4, 0.4, 0.3, 0.4, 0.5}, {0.0, 0.5, 0.4, 0.4, 0.4, 0.5}};
		double[][] soundDelay = {{}, {}, {0.0, 0.35, 0.44, 0.6, 0.75, 0.55},
			{0.0, 0.5, 0.7, 0.35, 0.35, 0.45}, {0.0, 0.5, 0.5, 0.6, 0.7, 0.7},
			{0.0, 0.5, 0.45, 0.4, 0.4, 0.5}, {0.0, 0.55, 0.5, 0.5, 0.45, 0.55}};
		double[][] radius = {{}, {}, {0.0, 12.0, 12.0, 12.0, 16.0, 16.0}, {0.0, 16.0, 16.0, 16.0, 24.0, 24.0},
			{0.0, 24.0, 24.0, 24.0, 32.0, 32.0}, {0.0, 36.0, 36.0, 36.0, 36.0, 36.0},
			{0.0, 48.0, 48.0, 48.0, 48.0, 48.0}};
		double[][] cone = {{}, {}, {0.0, 120.0, 120.0, 90.0, 120.0, 120.0},
			{0.0, 90.0, 120.0, 120.0, 120.0, 90.0}, {0.0, 90.0, 120.0, 120.0, 90.0, 90.0},
			{0.0, 90.0, 120.0, 120.0, 120.0, 90.0}, {0.0, 120.0, 120.0, 120.0, 120.0, 90.0}};
		double[] height = {0.0, 0.0, 30.0, 40.0, 60.0, 80.0, 80.0};
		double[][] coefficient = {{}, {}, {0.0, 30.0, 30.0, 30.0, 40.0, 45.0},
			{0.0, 60.0, 60.0, 60.0, 80.0, 90.0}, {0.0, 100.0, 100.0, 100.0, 120.0, 120.0},
			{0.0, 150.0, 150.0, 150.0, 200.0, 250.0}, {0.0, 300.0, 300.0, 300.0, 400.0, 500.0}};
		// Only whether a code is at least 4 matters: those swings use f_12316_, the rest f_12317_.
		int[][] soundCode = {{}, {}, {0, 1, 1, 3, 4, 4}, {0, 3, 1, 1, 4, 5}, {0, 3, 1, 1, 5, 2},
			{0, 4, 4, 4, 4, 2}, {0, 4, 4, 4, 4, 2}};
		// For Itachi, only authored phase 4 changes: faster fourth and fifth swings and different
		// sound codes.
		if (itachi) {
			delay[4] = new double[] {0.0, 0.5, 0.5, 0.5, 0.4, 0.4};
			soundDelay[4] = new double[] {0.0, 0.5, 0.5, 0.6, 0.45, 0.5};
			soundCode[4] = new int[] {0, 3, 1, 1, 4, 5};
		}
		// Madara's authored phase 3 swings become full circles on combos 1, 2, 4 and 5, while
		// combo 3 stays a 90° cone.
		if (madara) {
			delay[3] = new double[] {0.0, 0.4, 0.4, 0.4, 0.4, 0.4};
			delay[4] = new double[] {0.0, 0.5, 0.5, 0.5, 0.7, 0.7};
			delay[5] = new double[] {0.0, 0.4, 0.4, 0.3, 0.4, 0.5};
			delay[6] = new double[] {0.0, 0.5, 0.4, 0.4, 0.4, 0.5};
			soundDelay[3] = new double[] {0.0, 0.4, 0.4, 0.4, 0.4, 0.4};
			soundDelay[4] = new double[] {0.0, 0.5, 0.5, 0.6, 0.7, 0.7};
			soundDelay[5] = new double[] {0.0, 0.5, 0.45, 0.4, 0.4, 0.4};
			soundDelay[6] = new double[] {0.0, 0.5, 0.45, 0.4, 0.4, 0.4};
			cone[3] = new double[] {0.0, 360.0, 360.0, 90.0, 360.0, 360.0};
			cone[4] = new double[] {0.0, 120.0, 120.0, 120.0, 180.0, 180.0};
			cone[5] = new double[] {0.0, 120.0, 120.0, 120.0, 120.0, 180.0};
			soundCode[3] = new int[] {0, 2, 2, 4, 2, 4};
			soundCode[4] = new int[] {0, 3, 1, 1, 4, 5};
			soundCode[5] = new int[] {0, 2, 5, 4, 2, 5};
			soundCode[6] = new int[] {0, 2, 5, 4, 2, 5};
		}
		if (shisui) {
			delay[5] = new double[] {0.0, 0.6, 0.6, 0.6, 0.55, 0.5};
			delay[6] = new double[] {0.0, 0.4, 0.5, 0.5, 0.5, 0.35};
			soundDelay[5] = new double[] {0.0, 0.5, 0.45, 0.4, 0.55, 0.45};
			soundDelay[6] = new double[] {0.0, 0.5, 0.55, 0.5, 0.5, 0.35};
			soundCode[5] = new int[] {0, 2, 4, 4, 4, 4};
			soundCode[6] = new int[] {0, 2, 4, 4, 4, 4};
		}
		int[][] targetLimit = {{}, {}, {0, 5, 5, 5, 5, 5}, {0, 5, 5, 5, 8, 8},
			{0, 8, 8, 8, 8, 8}, {0, 10, 10, 10, 10, 10}, {0, 10, 10, 10, 10, 10}};
		// At authored phase 3, Madara's fourth and fifth swings keep the radius of the first
		// three: 16 instead of 24.
		if (madara) {
			radius[3] = new double[] {0.0, 16.0, 16.0, 16.0, 16.0, 16.0};
			targetLimit[3] = new int[] {0, 5, 5, 5, 5, 5};
		}
		// Example, default profile, authored phase 4, combo 5: delay 0.7 s → 14 ticks, radius 32 →
		// 16, cone 90, height 60 → 30, damage 120 → 9.6, limit 8.
		HitEvent hit = new HitEvent((int) Math.round(delay[phaseIndex][combo] * 20.0D),
			radius[phaseIndex][combo] * NYDO_COMBAT_REACH_SCALE, cone[phaseIndex][combo],
			height[phaseIndex] * NYDO_COMBAT_REACH_SCALE,
			(float) (coefficient[phaseIndex][combo] * NYDO_COMBAT_DAMAGE_SCALE),
			targetLimit[phaseIndex][combo], HitEffect.NONE);
		SoundEvent sound = soundCode[phaseIndex][combo] >= 4
			? SoundEvents.f_12316_ : SoundEvents.f_12317_;
		return new BasicAttack(combo, hit,
			(int) Math.round(soundDelay[phaseIndex][combo] * 20.0D),
			SasukeSusanooAnimations.durationTicks(susanoo, combo), sound);
	}

	/**
	 * Per-cast state, created once in handleKey and mutated only by tick. The final fields pin the
	 * caster, the skill, the start tick and the aim for the action's whole life.
	 */
	private static final class ActiveAction {
		private final ServerPlayer owner;
		private final Skill skill;
		private final int startTick;
		private final Vec3 castDirection;
		/**
		 * Index of the next HitEvent to fire. When it equals the event count, every pulse has been
		 * applied.
		 */
		private int nextEvent;
		/**
		 * Running count of sealed or damaged targets across all pulses, used for the mastery
		 * award.
		 */
		private int hits;
		private boolean soundPlayed;
		private boolean releaseVfxPlayed;
		private ActiveAction(ServerPlayer owner, Skill skill, int startTick, Vec3 castDirection) {
			this.owner = owner; this.skill = skill; this.startTick = startTick;
			this.castDirection = castDirection;
		}
		ServerPlayer owner() { return owner; }
		Skill skill() { return skill; }
		int startTick() { return startTick; }
		Vec3 castDirection() { return castDirection; }
		int nextEvent() { return nextEvent; }
		int hits() { return hits; }
		boolean soundPlayed() { return soundPlayed; }
		boolean releaseVfxPlayed() { return releaseVfxPlayed; }
		void advance() { nextEvent++; }
		void markSoundPlayed() { soundPlayed = true; }
		void markReleaseVfxPlayed() { releaseVfxPlayed = true; }
		void addHits(int amount) { hits += amount; }
	}

	/**
	 * Per-swing state for one combo step. Chaining creates a new instance for the next combo
	 * rather than resetting this one.
	 */
	private static final class BasicAction {
		/**
		 * A LivingEntity rather than a ServerPlayer, so tickBasic applies damage only when the
		 * owner turns out to be a ServerPlayer.
		 */
		private final LivingEntity owner;
		private final BasicAttack attack;
		private final int startTick;
		private boolean soundPlayed;
		private boolean hitApplied;
		/**
		 * Set by queueNext. tickBasic reads it once, when the swing's duration ends.
		 */
		private boolean nextQueued;

		private BasicAction(LivingEntity owner, BasicAttack attack, int startTick) {
			this.owner = owner; this.attack = attack; this.startTick = startTick;
		}
		LivingEntity owner() { return owner; }
		BasicAttack attack() { return attack; }
		int startTick() { return startTick; }
		boolean soundPlayed() { return soundPlayed; }
		boolean hitApplied() { return hitApplied; }
		boolean nextQueued() { return nextQueued; }
		/**
		 * A follow-up is refused on the fifth swing and before this swing's hit delay. With a
		 * 10-tick delay, requests at ages 0 to 9 are rejected, not stored, and any request from
		 * age 10 queues.
		 */
		boolean queueNext(int currentTick) {
			if (attack.combo() >= 5
				|| currentTick - startTick < attack.hit().delayTicks()) return false;
			nextQueued = true;
			return true;
		}
		void markSoundPlayed() { soundPlayed = true; }
		void markHitApplied() { hitApplied = true; }
	}

	/**
	 * All members are static, so the class is never instantiated.
	 */
	private SasukeSusanooAbilitySystem() {}
}
