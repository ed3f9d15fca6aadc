/*
 * At class initialisation, builds read-only lookup tables of taijutsu actions from three sources:
 * every registered combat style except the generic weapon style, basic taijutsu's native NPC
 * attacks, and the greatsword action set filed under "weapon_greatsword". addRole resolves each
 * attack's combat definition and turns its startup, active and recovery ticks and its hit groups
 * into an action timeline, with one marker and hit profile per hit group. Each result is filed in
 * its style's per-kind lists and in two global maps, one keyed by source id and one by action id.
 * Styles that end with no actions are dropped, and after the static block the public methods only
 * read the tables.
 */
package net.quavivel.ai;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.quavivel.combat.action.BasicCombatActionCatalog;
import net.quavivel.combat.action.CombatActionDefinition;
import net.quavivel.combat.action.CombatActionDefinitions;
import net.quavivel.combat.action.CombatActionKind;
import net.quavivel.combat.action.CombatHitGroupDefinition;
import net.quavivel.combat.attack.CombatAttack;
import net.quavivel.combat.hitbox.AabbHitbox;
import net.quavivel.combat.hitbox.ArcHitbox;
import net.quavivel.combat.hitbox.ConeHitbox;
import net.quavivel.combat.hitbox.LineHitbox;
import net.quavivel.combat.input.CombatIntentType;
import net.quavivel.combat.style.CombatStyle;
import net.quavivel.combat.style.CombatStyleActions;
import net.quavivel.combat.style.CombatStyleRegistry;
import net.quavivel.combat.style.WeaponStyle;

/** Compiles authored combat styles into deterministic NYDO-AI action timelines. */
public final class NYDOAITaijutsuCatalog {
	/**
	 * Frozen per-style catalogs; Map.copyOf does not keep the insertion order of the builder map.
	 */
	private static final Map<String, StyleCatalog> STYLES;
	/**
	 * Keyed by "quavivel:taijutsu/<attack id>". A later attack with the same id replaces an
	 * earlier one here, but both stay in their styles' lists.
	 */
	private static final Map<ResourceLocation, NYDOAITaijutsuAction> BY_SOURCE_ID;
	/**
	 * Keyed by the timeline id "quavivel:taijutsu_action/<attack id>", with the same replacement
	 * rule.
	 */
	private static final Map<ResourceLocation, NYDOAITaijutsuAction> BY_ACTION_ID;

	static {
		// The generic weapon style is skipped; only its greatsword set is compiled below.
		Map<String, MutableStyleCatalog> mutable = new LinkedHashMap<>();
		// Every registered style gets a bucket first, the weapon style included, so the owner
		// lookups below find one; empty buckets are discarded when freezing.
		for (CombatStyle style : CombatStyleRegistry.all()) {
			mutable.put(style.id(), new MutableStyleCatalog(style.id()));
		}
		mutable.put("weapon_greatsword", new MutableStyleCatalog("weapon_greatsword"));
		Map<ResourceLocation, NYDOAITaijutsuAction> bySource = new HashMap<>();
		Map<ResourceLocation, NYDOAITaijutsuAction> byAction = new HashMap<>();

		for (CombatStyle style : CombatStyleRegistry.all()) {
			if (style == CombatStyleRegistry.WEAPON) {
				continue;
			}
			MutableStyleCatalog owner = mutable.get(style.id());
			// addAuthored does nothing when the style has no authored actions.
			addAuthored(owner, style.authoredActions(), bySource, byAction);
		}

		MutableStyleCatalog basic = mutable.get("basic_taijutsu");
		for (CombatAttack attack : BasicCombatActionCatalog.npcNativeActions()) {
			// The native launcher is resolved with a heavy intent and also counts as a finisher.
			boolean groundLauncher = "basic_taijutsu_native_launcher".equals(attack.id());
			// Each native attack is compiled on its own, so roleIndex is always 0. The resolved
			// definition's kind can still override the requested one.
			addRole(basic, List.of(attack),
					groundLauncher ? NYDOAITaijutsuAction.Kind.HEAVY : nativeFallback(attack.id()),
					bySource, byAction);
			if (groundLauncher) {
				// The launcher is looked up by source id after compiling; addFinisher ignores null
				// and duplicates.
				NYDOAITaijutsuAction adapted = bySource.get(id("taijutsu/" + attack.id()));
				if (adapted != null) {
					basic.addFinisher(adapted);
				}
			}
		}
		addAuthored(mutable.get("weapon_greatsword"), WeaponStyle.greatswordActionSet(), bySource, byAction);

		Map<String, StyleCatalog> styles = new LinkedHashMap<>();
		for (MutableStyleCatalog value : mutable.values()) {
			// Leaving empty styles out is what makes supportsStyle true only for styles with at
			// least one action.
			if (!value.all.isEmpty()) {
				styles.put(value.styleId, value.freeze());
			}
		}
		STYLES = Map.copyOf(styles);
		BY_SOURCE_ID = Map.copyOf(bySource);
		BY_ACTION_ID = Map.copyOf(byAction);
	}

	private static void addAuthored(MutableStyleCatalog owner, CombatStyleActions actions,
			Map<ResourceLocation, NYDOAITaijutsuAction> bySource,
			Map<ResourceLocation, NYDOAITaijutsuAction> byAction) {
		if (owner == null || actions == null) {
			return;
		}
		// Lights go first, so their sequence indexes continue from this style's existing light
		// count.
		addRole(owner, actions.lights(), NYDOAITaijutsuAction.Kind.LIGHT, bySource, byAction);
		addRole(owner, actions.heavies(), NYDOAITaijutsuAction.Kind.HEAVY, bySource, byAction);
		// Heavy chains are the authored combo enders in taijutsu.
		for (CombatAttack attack : actions.heavies()) {
			NYDOAITaijutsuAction adapted = bySource.get(id("taijutsu/" + attack.id()));
			if (adapted != null) {
				owner.addFinisher(adapted);
			}
		}
		// Dashes get sequence index 0 unless they resolve as LIGHT.
		addRole(owner, actions.dashes(), NYDOAITaijutsuAction.Kind.DASH, bySource, byAction);
	}

	private static void addRole(MutableStyleCatalog owner, List<CombatAttack> attacks,
			NYDOAITaijutsuAction.Kind kind, Map<ResourceLocation, NYDOAITaijutsuAction> bySource,
			Map<ResourceLocation, NYDOAITaijutsuAction> byAction) {
		// Position of the attack within this call's list, used only for heavy sequence indexes.
		int roleIndex = 0;
		for (CombatAttack attack : attacks) {
			ResourceLocation sourceId = id("taijutsu/" + attack.id());
			CombatActionDefinition combatDefinition = CombatActionDefinitions.resolve(
					attack,
					owner.styleId,
					intent(kind));
			// The resolved kind wins; kinds without a mapping fall back to the requested one.
			NYDOAITaijutsuAction.Kind actualKind = kind(combatDefinition.kind(), kind);
			// The light test uses the resolved kind and the heavy test the requested one. Example:
			// a style with two finishers whose third requested heavy resolves as a launcher still
			// gets index 2 + 2 = 4. Other kinds get 0.
			int sequenceIndex = actualKind == NYDOAITaijutsuAction.Kind.LIGHT
					? owner.lights.size()
					: kind == NYDOAITaijutsuAction.Kind.HEAVY
					? owner.finishers.size() + roleIndex
					: 0;
			NYDOAIActionDefinition.Builder actionBuilder = NYDOAIActionDefinition.builder(
					id("taijutsu_action/" + attack.id()))
					.windupTicks(combatDefinition.startupTicks())
					.activeTicks(combatDefinition.activeTicks())
					.recoveryTicks(combatDefinition.recoveryTicks())
					.cooldownTicks(attack.cooldownTicks())
					.cancelCooldownTicks(Math.max(2, Math.min(attack.cooldownTicks(), attack.recoveryTicks())))
					.priority(actualKind == NYDOAITaijutsuAction.Kind.HEAVY
							|| actualKind == NYDOAITaijutsuAction.Kind.LAUNCHER
							|| actualKind == NYDOAITaijutsuAction.Kind.SLAM
							? 130
							: 110)
					.cooldownPolicy(NYDOAIActionDefinition.CooldownPolicy.ON_START)
					.aimPolicy(NYDOAIActionDefinition.AimPolicy.TRACK_TARGET)
					.targetLossPolicy(NYDOAIActionDefinition.TargetLossPolicy.CANCEL)
					.movement(attack.dashImpulse() > 0.0D
							? NYDOAIActionDefinition.MovementPolicy.ROOT_MOTION
							: NYDOAIActionDefinition.MovementPolicy.LOCKED,
							attack.dashImpulse() > 0.0D ? 1.0F : 0.0F)
					.maxTurnDegreesPerTick(attack.heavy() ? 14.0F : 22.0F);
			Map<ResourceLocation, NYDOAITaijutsuAction.HitEvent> hitEvents = new LinkedHashMap<>();
			for (CombatHitGroupDefinition group : combatDefinition.hitGroups()) {
				// Each hit group gets a marker id unique to the attack and group, placed at the
				// group's start tick.
				ResourceLocation markerId = id("taijutsu_hit/" + attack.id() + "/" + group.id());
				actionBuilder.marker(markerId, group.startTick());
				// Hitbox types not matched below keep the attack's own width.
				double width = attack.widthDegrees();
				if (group.hitbox() instanceof ConeHitbox cone) {
					width = cone.widthDegrees();
				} else if (group.hitbox() instanceof ArcHitbox arc) {
					width = arc.widthDegrees();
				} else if (group.hitbox() instanceof LineHitbox line) {
					// Line and box widths become the angle they span at their range: width 2 at
					// range 4 gives 2·atan(1/4) ≈ 28.07 degrees. The 0.5 range floor caps very
					// short shapes, so range 0.1 is treated as 0.5 and gives about 126.87 degrees.
					width = Math.toDegrees(2.0D * Math.atan2(line.width() * 0.5D, Math.max(0.5D, line.range())));
				} else if (group.hitbox() instanceof AabbHitbox box) {
					width = Math.toDegrees(2.0D * Math.atan2(box.width() * 0.5D, Math.max(0.5D, box.range())));
				}
				// Groups that can hit more than one target get an ARC profile; single-target
				// groups get DIRECT.
				NYDOAIHitProfile hitProfile = NYDOAIHitProfile.builder(
						group.targetCap() > 1 ? NYDOAIHitProfile.Shape.ARC : NYDOAIHitProfile.Shape.DIRECT)
						.range(group.hitbox().range())
						.arcDegrees(width)
						.verticalTolerance(group.hitbox().verticalRange())
						.requiresLineOfSight(group.requiresLineOfSight())
						.maxTargets(group.targetCap())
						.build();
				hitEvents.put(markerId, new NYDOAITaijutsuAction.HitEvent(group, hitProfile));
			}
			NYDOAIActionDefinition definition = actionBuilder.build();
			NYDOAITaijutsuAction adapted = new NYDOAITaijutsuAction(
					sourceId,
					owner.styleId,
					attack,
					combatDefinition,
					definition,
					hitEvents,
					actualKind,
					sequenceIndex);
			// Added to the style first, then to the global maps, where a duplicate id overwrites
			// the earlier entry.
			owner.add(adapted);
			bySource.put(sourceId, adapted);
			byAction.put(definition.id(), adapted);
			roleIndex++;
		}
	}

	/**
	 * Reduces every kind to one of three intents for definition lookup; the switch covers each
	 * constant.
	 */
	private static CombatIntentType intent(NYDOAITaijutsuAction.Kind kind) {
		return switch (kind) {
		case LIGHT, AIR_LIGHT, COUNTER -> CombatIntentType.LIGHT;
		case HEAVY, LAUNCHER, AIR_HEAVY, SLAM, GUARD_BREAKER -> CombatIntentType.HEAVY;
		case DASH, AIR_CHASE -> CombatIntentType.DASH_ATTACK;
		};
	}

	/**
	 * Any combat kind not named below yields the requested kind.
	 */
	private static NYDOAITaijutsuAction.Kind kind(CombatActionKind kind,
			NYDOAITaijutsuAction.Kind fallback) {
		return switch (kind) {
		case LIGHT -> NYDOAITaijutsuAction.Kind.LIGHT;
		case HEAVY -> NYDOAITaijutsuAction.Kind.HEAVY;
		case DASH_ATTACK -> NYDOAITaijutsuAction.Kind.DASH;
		case LAUNCHER -> NYDOAITaijutsuAction.Kind.LAUNCHER;
		case AIR_CHASE -> NYDOAITaijutsuAction.Kind.AIR_CHASE;
		case AIR_LIGHT -> NYDOAITaijutsuAction.Kind.AIR_LIGHT;
		case AIR_HEAVY -> NYDOAITaijutsuAction.Kind.AIR_HEAVY;
		case SLAM -> NYDOAITaijutsuAction.Kind.SLAM;
		case GUARD_BREAKER -> NYDOAITaijutsuAction.Kind.GUARD_BREAKER;
		case COUNTER -> NYDOAITaijutsuAction.Kind.COUNTER;
		default -> fallback;
		};
	}

	/**
	 * Native ids not matched here are treated as counters.
	 */
	private static NYDOAITaijutsuAction.Kind nativeFallback(String attackId) {
		if ("basic_taijutsu_native_air_chase".equals(attackId)) {
			return NYDOAITaijutsuAction.Kind.AIR_CHASE;
		}
		if ("basic_taijutsu_native_air_light".equals(attackId)) {
			return NYDOAITaijutsuAction.Kind.AIR_LIGHT;
		}
		if ("basic_taijutsu_native_air_heavy".equals(attackId)) {
			return NYDOAITaijutsuAction.Kind.AIR_HEAVY;
		}
		if ("basic_taijutsu_native_slam".equals(attackId)) {
			return NYDOAITaijutsuAction.Kind.SLAM;
		}
		if ("basic_taijutsu_native_launcher".equals(attackId)) {
			return NYDOAITaijutsuAction.Kind.LAUNCHER;
		}
		if ("basic_taijutsu_native_guard_breaker".equals(attackId)) {
			return NYDOAITaijutsuAction.Kind.GUARD_BREAKER;
		}
		return NYDOAITaijutsuAction.Kind.COUNTER;
	}

	private NYDOAITaijutsuCatalog() {
	}

	/** True when the style id has at least one compiled taijutsu action. */
	public static boolean supportsStyle(String styleId) {
		// The null check matters because maps from Map.copyOf throw on a null lookup.
		return styleId != null && STYLES.containsKey(styleId);
	}

	public static List<String> styleIds() {
		return List.copyOf(STYLES.keySet());
	}

	@Nullable
	public static NYDOAITaijutsuAction resolve(ResourceLocation sourceId) {
		return BY_SOURCE_ID.get(sourceId);
	}

	@Nullable
	public static NYDOAITaijutsuAction resolveAction(ResourceLocation actionId) {
		return BY_ACTION_ID.get(actionId);
	}

	/**
	 * Unknown styles report zero lights.
	 */
	public static int lightCount(String styleId) {
		StyleCatalog catalog = STYLES.get(styleId);
		return catalog == null ? 0 : catalog.lights().size();
	}

	/** Greatsword actions share the weapon style's tuning; other styles use their own id. */
	static String tuningStyleId(String styleId) {
		return "weapon_greatsword".equals(styleId) ? "weapon" : styleId;
	}

	@Nullable
	static StyleCatalog style(String styleId) {
		return STYLES.get(styleId);
	}

	private static ResourceLocation id(String path) {
		return new ResourceLocation("quavivel", path);
	}

	/**
	 * Immutable lists of one style's actions. An action in finishers also sits in its own kind's
	 * list, and finishers may hold kinds other than HEAVY.
	 */
	record StyleCatalog(List<NYDOAITaijutsuAction> all,
			List<NYDOAITaijutsuAction> lights,
			List<NYDOAITaijutsuAction> finishers,
			List<NYDOAITaijutsuAction> heavies,
			List<NYDOAITaijutsuAction> dashes,
			List<NYDOAITaijutsuAction> launchers,
			List<NYDOAITaijutsuAction> airChases,
			List<NYDOAITaijutsuAction> airLights,
			List<NYDOAITaijutsuAction> airHeavies,
			List<NYDOAITaijutsuAction> slams,
			List<NYDOAITaijutsuAction> guardBreakers,
			List<NYDOAITaijutsuAction> counters) {
	}

	private static final class MutableStyleCatalog {
		private final String styleId;
		private final List<NYDOAITaijutsuAction> all = new ArrayList<>();
		private final List<NYDOAITaijutsuAction> lights = new ArrayList<>();
		private final List<NYDOAITaijutsuAction> finishers = new ArrayList<>();
		private final List<NYDOAITaijutsuAction> heavies = new ArrayList<>();
		private final List<NYDOAITaijutsuAction> dashes = new ArrayList<>();
		private final List<NYDOAITaijutsuAction> launchers = new ArrayList<>();
		private final List<NYDOAITaijutsuAction> airChases = new ArrayList<>();
		private final List<NYDOAITaijutsuAction> airLights = new ArrayList<>();
		private final List<NYDOAITaijutsuAction> airHeavies = new ArrayList<>();
		private final List<NYDOAITaijutsuAction> slams = new ArrayList<>();
		private final List<NYDOAITaijutsuAction> guardBreakers = new ArrayList<>();
		private final List<NYDOAITaijutsuAction> counters = new ArrayList<>();

		private MutableStyleCatalog(String styleId) {
			this.styleId = styleId;
		}

		/**
		 * Each action goes into all and into exactly one list chosen by its resolved kind.
		 */
		private void add(NYDOAITaijutsuAction value) {
			this.all.add(value);
			switch (value.kind()) {
			case LIGHT -> this.lights.add(value);
			case HEAVY -> this.heavies.add(value);
			case DASH -> this.dashes.add(value);
			case LAUNCHER -> this.launchers.add(value);
			case AIR_CHASE -> this.airChases.add(value);
			case AIR_LIGHT -> this.airLights.add(value);
			case AIR_HEAVY -> this.airHeavies.add(value);
			case SLAM -> this.slams.add(value);
			case GUARD_BREAKER -> this.guardBreakers.add(value);
			case COUNTER -> this.counters.add(value);
			}
		}

		/**
		 * Keeps first-added order and skips an action already present.
		 */
		private void addFinisher(NYDOAITaijutsuAction value) {
			if (value != null && !this.finishers.contains(value)) {
				this.finishers.add(value);
			}
		}

		/**
		 * Copies each list, so the frozen catalog does not change with later edits to this
		 * builder.
		 */
		private StyleCatalog freeze() {
			return new StyleCatalog(
					List.copyOf(this.all),
					List.copyOf(this.lights),
					List.copyOf(this.finishers),
					List.copyOf(this.heavies),
					List.copyOf(this.dashes),
					List.copyOf(this.launchers),
					List.copyOf(this.airChases),
					List.copyOf(this.airLights),
					List.copyOf(this.airHeavies),
					List.copyOf(this.slams),
					List.copyOf(this.guardBreakers),
					List.copyOf(this.counters));
		}
	}
}
