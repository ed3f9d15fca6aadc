/*
 * Drives the shadow-clone command system: the owner picks a command mode while holding Kage
 * Bunshin, a right-click applies it to nearby clones, and each clone's server tick is routed back
 * here for the stationary charge modes and launch control. Every piece of state is kept in NBT:
 * the selected mode, the pulse timers, the assist roster, the launch target and the training
 * session on the owner's persistent data; per-clone timers and training keys on each clone; and a
 * training UUID on one jutsu item stack. Right-click commands write this state, and the tick
 * methods read and advance it later, so the two sides must use the same keys.
 */
package net.quavivel.system;

import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;
import net.quavivel.Chakra;
import net.quavivel.ModConfig;
import net.quavivel.Particles;
import net.quavivel.PlayerTracker;
import net.quavivel.entity.EntityKageBunshin;
import net.quavivel.item.ItemJutsu;
import net.quavivel.item.ItemNinjutsu;
import net.quavivel.item.ItemSenjutsu;
import net.quavivel.item.JutsuPouchInventory;
import net.quavivel.procedure.ProcedureUtils;
import net.quavivel.system.clone.ShadowCloneLaunchControl;

/**
 * Holds only constants and static methods. All state lives in NBT on the owner, on the clones or
 * on item stacks, so this class has no instances.
 */
public final class KageBunshinModeManager {
	/**
	 * Stores the selected mode's numeric id, not its enum name.
	 */
	private static final String SELECTED_MODE_KEY = "QuavivelKageBunshinSelectedMode";
	/**
	 * At most the ten nearest clones charge chakra. The same limit is the divisor in
	 * chakraChargePulsePerClone.
	 */
	private static final int MAX_CHAKRA_CHARGE_CLONES = 10;
	/**
	 * The owner gets one chakra transfer every 200 ticks. Every charging clone shares this one
	 * timer on the owner.
	 */
	private static final int CHAKRA_CHARGE_PULSE_TICKS = 200;
	/**
	 * With a full squad of ten clones, one pulse moves 0.4 of the owner's per-second stationary
	 * charge rate in total.
	 */
	private static final double CHAKRA_CHARGE_FULL_SQUAD_SCALE = 0.4D;
	private static final String CHAKRA_CHARGE_NEXT_PULSE_KEY = "QuavivelKageBunshinChakraChargeNextPulse";

	// Senjutsu charging
	private static final int MAX_SENJUTSU_CHARGE_CLONES = 3;
	/**
	 * tryAutoStartSenjutsuCharge does nothing until the reported charge time reaches 20 ticks.
	 */
	private static final int SENJUTSU_AUTOSTART_MIN_TICKS = 20;
	/**
	 * Each senjutsu clone keeps its own 300-tick pulse timer and adds 10 pending power per pulse.
	 * Three clones together add 30 per round, so the cap of 100 is reached on the fourth round
	 * (120 clamped to 100).
	 */
	private static final int SENJUTSU_CHARGE_PULSE_TICKS = 300;
	private static final double SENJUTSU_POWER_PER_CLONE_PULSE = 10D;
	private static final double SENJUTSU_MAX_PENDING_BOOST = 100D;
	/**
	 * Pending boost is stored as a double on the owner and read clamped to
	 * 0..SENJUTSU_MAX_PENDING_BOOST.
	 */
	private static final String SENJUTSU_PENDING_BOOST_KEY = "QuavivelKageBunshinSenjutsuPendingBoost";
	private static final String SENJUTSU_SESSION_ACTIVE_KEY = "QuavivelKageBunshinSenjutsuSessionActive";
	private static final String SENJUTSU_CHARGE_START_KEY = "QuavivelKageBunshinSenjutsuChargeStart";
	private static final String SENJUTSU_CHARGE_NEXT_PULSE_KEY = "QuavivelKageBunshinSenjutsuChargeNextPulse";
	private static final String SENJUTSU_OWNER_POWER_KEY = "QuavivelKageBunshinSenjutsuOwnerPower";
	private static final int SENJUTSU_PARTICLE_INTERVAL_TICKS = 10;
	private static final int SENJUTSU_PARTICLE_COLOR = 0x70D8FFF0;
	private static final int MAX_JUTSU_TRAIN_CLONES = 3;
	/**
	 * Used twice: as the minimum gap between XP grants from one clone, and as the minimum gap
	 * between XP feedback messages to the owner.
	 */
	private static final int JUTSU_TRAIN_HIT_XP_COOLDOWN_TICKS = 40;
	/**
	 * This key is written both to the marked jutsu item stack's tag and to each training clone's
	 * persistent data. Matching the two values ties a clone to the stack it trains.
	 */
	private static final String JUTSU_TRAIN_ID_KEY = "QuavivelKageBunshinJutsuTrainId";
	private static final String JUTSU_TRAIN_ITEM_KEY = "QuavivelKageBunshinJutsuTrainItem";
	private static final String JUTSU_TRAIN_JUTSU_INDEX_KEY = "QuavivelKageBunshinJutsuTrainJutsuIndex";
	private static final String JUTSU_TRAIN_NEXT_XP_TICK_KEY = "QuavivelKageBunshinJutsuTrainNextXpTick";
	private static final String JUTSU_TRAIN_FEEDBACK_TICK_KEY = "QuavivelKageBunshinJutsuTrainFeedbackTick";
	/**
	 * The owner's copy of the active session. findTrainingTargetById rejects a clone whose id,
	 * item or jutsu index differs from these three values.
	 */
	private static final String JUTSU_TRAIN_ACTIVE_ID_KEY = "QuavivelKageBunshinJutsuTrainActiveId";
	private static final String JUTSU_TRAIN_ACTIVE_ITEM_KEY = "QuavivelKageBunshinJutsuTrainActiveItem";
	private static final String JUTSU_TRAIN_ACTIVE_JUTSU_INDEX_KEY = "QuavivelKageBunshinJutsuTrainActiveJutsuIndex";
	/**
	 * Assist roles run from 0 to 5. Each role's owning clone UUID is stored under
	 * ASSIST_COMBO_ROLE_UUID_PREFIX plus the role number.
	 */
	private static final int MAX_ASSIST_COMBO_CLONES = 6;
	private static final String ASSIST_COMBO_SESSION_KEY = "QuavivelKageBunshinAssistComboSession";
	private static final String ASSIST_COMBO_TARGET_ID_KEY = "QuavivelKageBunshinAssistComboTargetId";
	private static final String ASSIST_COMBO_TARGET_SOURCE_KEY = "QuavivelKageBunshinAssistComboTargetSource";
	private static final String ASSIST_COMBO_TARGET_TICK_KEY = "QuavivelKageBunshinAssistComboTargetTick";
	private static final String ASSIST_COMBO_ROLE_UUID_PREFIX = "QuavivelKageBunshinAssistComboRoleUuid";
	private static final int ASSIST_TARGET_SOURCE_PLAYER_COMMAND = 1;
	private static final int ASSIST_TARGET_SOURCE_OWNER_DEFENSE = 2;
	private static final int MAX_LAUNCH_CLONES = 4;
	private static final String LAUNCH_ACTIVE_KEY = "QuavivelKageBunshinLaunchActive";
	private static final String LAUNCH_TARGET_ID_KEY = "QuavivelKageBunshinLaunchTargetId";
	private static final String LAUNCH_TARGET_TICK_KEY = "QuavivelKageBunshinLaunchTargetTick";
	/**
	 * The look-based target search reaches 52 blocks with a hit box grown by 1.8.
	 */
	private static final double LAUNCH_TARGET_LOOK_RANGE = 52D;
	private static final double LAUNCH_TARGET_LOOK_INFLATE = 1.8D;
	/**
	 * Kept squared so it can be compared with squared distances: 58 * 58 = 3364, so a stored
	 * launch target farther than 58 blocks is dropped.
	 */
	private static final double LAUNCH_TARGET_LEASH_SQR = 58D * 58D;

	/**
	 * The ids are what gets persisted and are not in declaration order; SENJUTSU_CHARGE keeps id 4
	 * although it is declared last. GUARD and SENJUTSU_CHARGE are set only on clones and are never
	 * kept as the owner's selection.
	 */
	public enum Mode {
		FOLLOW(0, "Follow / Guard"),
		GUARD(1, "Guard"),
		CHAKRA_CHARGE(2, "Chakra Charge"),
		JUTSU_TRAIN(3, "Jutsu Train"),
		ASSIST(5, "Assist"),
		LAUNCH(6, "Launch Control"),
		SENJUTSU_CHARGE(4, "Senjutsu Charge");

		private final int id;
		private final String label;

		Mode(int id, String label) {
			this.id = id;
			this.label = label;
		}

		public int id() {
			return this.id;
		}

		public String label() {
			return this.label;
		}

		/**
		 * Cycles the owner's commands FOLLOW → CHAKRA_CHARGE → JUTSU_TRAIN → ASSIST → LAUNCH →
		 * FOLLOW. GUARD joins the cycle as if it were FOLLOW, and SENJUTSU_CHARGE as if it were
		 * LAUNCH.
		 */
		public Mode nextCommand() {
			return switch (this) {
				case FOLLOW, GUARD -> CHAKRA_CHARGE;
				case CHAKRA_CHARGE -> JUTSU_TRAIN;
				case JUTSU_TRAIN -> ASSIST;
				case ASSIST -> LAUNCH;
				case LAUNCH, SENJUTSU_CHARGE -> FOLLOW;
			};
		}

		/**
		 * Any unknown id falls back to FOLLOW. A missing tag also ends at FOLLOW, because it reads
		 * as 0, which is FOLLOW's id.
		 */
		public static Mode fromId(int id) {
			for (Mode mode : values()) {
				if (mode.id == id)
					return mode;
			}
			return FOLLOW;
		}
	}

	/**
	 * Counts as selected when either hand holds a ranged ninjutsu item whose current jutsu is Kage
	 * Bunshin.
	 */
	public static boolean isKageBunshinSelected(Player player) {
		return isKageBunshinSelected(player.m_21120_(InteractionHand.MAIN_HAND))
				|| isKageBunshinSelected(player.m_21120_(InteractionHand.OFF_HAND));
	}

	public static boolean isKageBunshinSelected(ItemStack stack) {
		if (!(stack.m_41720_() instanceof ItemNinjutsu.RangedItem))
			return false;
		return ItemNinjutsu.getCurrentJutsu(stack) == ItemNinjutsu.KAGEBUNSHIN;
	}

	/**
	 * Maps a stored GUARD or SENJUTSU_CHARGE to FOLLOW, so callers only ever see a mode that
	 * nextCommand can move on from.
	 */
	public static Mode getSelectedMode(Player player) {
		Mode mode = Mode.fromId(player.getPersistentData().m_128451_(SELECTED_MODE_KEY));
		if (mode == Mode.GUARD || mode == Mode.SENJUTSU_CHARGE)
			return Mode.FOLLOW;
		return mode;
	}

	/**
	 * Null and the two clone-only modes are stored as FOLLOW. Choosing any mode other than LAUNCH
	 * drops the launch-armed flag and the stored target, so the next launch selection starts again
	 * at the arming step.
	 */
	public static void setSelectedMode(Player player, Mode mode) {
		if (mode == null || mode == Mode.GUARD || mode == Mode.SENJUTSU_CHARGE)
			mode = Mode.FOLLOW;
		if (mode != Mode.LAUNCH) {
			clearLaunchControlState(player);
		}
		player.getPersistentData().m_128405_(SELECTED_MODE_KEY, mode.id());
	}

	/**
	 * Does nothing unless Kage Bunshin is in hand. Otherwise it advances one step and shows the
	 * new mode's label.
	 */
	public static void cycleSelectedMode(ServerPlayer player) {
		if (!isKageBunshinSelected(player))
			return;
		Mode next = getSelectedMode(player).nextCommand();
		setSelectedMode(player, next);
		player.m_5661_(Component.m_237110_("message.quavivel.clone.command", next.label()), true);
	}

	public static boolean hasLiveClones(LivingEntity owner) {
		return !EntityKageBunshin.getLiveClones(owner).isEmpty();
	}

	/**
	 * Clones in senjutsu charge or jutsu training are held back from ordinary orders, and so is
	 * the original clone. Those modes are ended only by their own stop paths.
	 */
	private static boolean isCommandableByNormalOrders(EntityKageBunshin.EC clone, ServerPlayer player) {
		return clone != null
				&& clone.m_6084_()
				&& clone.getSummoner() == player
				&& !clone.isOriginalClone()
				&& clone.getCloneMode() != Mode.SENJUTSU_CHARGE
				&& clone.getCloneMode() != Mode.JUTSU_TRAIN;
	}

	/**
	 * FOLLOW, together with any mode not listed, toggles between follow and guard.
	 */
	public static int applyRightClickCommand(ServerPlayer player) {
		Mode mode = getSelectedMode(player);
		return switch (mode) {
			case CHAKRA_CHARGE -> applyChakraCharge(player);
			case JUTSU_TRAIN -> applyJutsuTrain(player);
			case ASSIST -> applyAssist(player);
			case LAUNCH -> applyLaunchControl(player, false);
			default -> toggleFollowGuard(player);
		};
	}

	/**
	 * Works in two steps. The first call while not armed only assigns clones and sets the armed
	 * flag. Later calls need a target. With launchOwner the clones throw the player toward the
	 * target and the return value is the helper count. Otherwise the call stores the target, which
	 * each LAUNCH clone's tick then acts on.
	 */
	public static int applyLaunchControl(ServerPlayer player, boolean launchOwner) {
		if (getSelectedMode(player) != Mode.LAUNCH)
			return 0;
		if (launchOwner) {
			ShadowCloneLaunchControl.holdSelfLaunchInput(player);
		} else if (ShadowCloneLaunchControl.shouldSuppressCloneLaunch(player)) {
			return 0;
		}
		// Arming clears any old target, so the next call has to pick one again.
		if (!isLaunchControlActive(player)) {
			List<EntityKageBunshin.EC> clones = ensureLaunchClones(player);
			if (clones.isEmpty()) {
				player.m_5661_(Component.m_237115_("message.quavivel.launch_control.no_clones"), true);
				return 0;
			}
			player.getPersistentData().m_128379_(LAUNCH_ACTIVE_KEY, true);
			clearLaunchTargetData(player);
			player.m_5661_(Component.m_237110_("message.quavivel.launch_control.active", clones.size(), MAX_LAUNCH_CLONES), true);
			return clones.size();
		}
		// Prefers a stored target that is still valid and otherwise takes the entity the player is
		// looking at.
		LivingEntity target = findLaunchTarget(player);
		if (target == null) {
			player.m_5661_(Component.m_237115_("message.quavivel.launch_control.need_target"), true);
			return 0;
		}
		if (ShadowCloneLaunchControl.tooHeavy(target)) {
			player.m_5661_(Component.m_237115_("message.quavivel.launch_control.target_too_heavy"), true);
			return 0;
		}
		List<EntityKageBunshin.EC> clones = ensureLaunchClones(player);
		if (clones.isEmpty()) {
			player.m_5661_(Component.m_237115_("message.quavivel.launch_control.no_clones"), true);
			return 0;
		}
		// Stored before any launch so that tickLaunchClone on every LAUNCH clone sees the target
		// from the next tick on.
		setLaunchTargetData(player, target);
		if (launchOwner) {
			// A result of zero means no clone was placed to help, and nothing happens.
			int helpers = ShadowCloneLaunchControl.launchPlayer(player, target, clones);
			if (helpers <= 0) {
				player.m_5661_(Component.m_237115_("message.quavivel.launch_control.need_close_clones"), true);
				return 0;
			}
			player.m_5661_(Component.m_237115_("message.quavivel.launch_control.owner_launch"), true);
			return helpers;
		}
		player.m_5661_(Component.m_237110_("message.quavivel.launch_control.clone_launch", clones.size(), MAX_LAUNCH_CLONES), true);
		return clones.size();
	}

	/**
	 * Returns up to four clones already in LAUNCH, nearest first. Only when none are in LAUNCH
	 * does it recruit the four nearest commandable clones. For example, with 2 clones in LAUNCH
	 * and 5 free, it returns just the 2 and adds none.
	 */
	private static List<EntityKageBunshin.EC> ensureLaunchClones(ServerPlayer player) {
		List<EntityKageBunshin.EC> active = EntityKageBunshin.getLiveClones(player).stream()
				.filter(clone -> clone != null
						&& clone.m_6084_()
						&& clone.getSummoner() == player
						&& !clone.isOriginalClone()
						&& clone.getCloneMode() == Mode.LAUNCH)
				.sorted(Comparator.comparingDouble(clone -> clone.m_20280_(player)))
				.limit(MAX_LAUNCH_CLONES)
				.toList();
		if (!active.isEmpty())
			return active;
		List<EntityKageBunshin.EC> clones = EntityKageBunshin.getLiveClones(player).stream()
				.filter(clone -> isCommandableByNormalOrders(clone, player))
				.sorted(Comparator.comparingDouble(clone -> clone.m_20280_(player)))
				.limit(MAX_LAUNCH_CLONES)
				.toList();
		for (EntityKageBunshin.EC clone : clones) {
			clone.setCloneMode(Mode.LAUNCH);
		}
		return clones;
	}

	/**
	 * Sets every commandable clone to whichever mode fewer of them are in now. With 3 following
	 * and 2 in any other mode, 2 > 3 is false, so all become GUARD. A tie also gives GUARD. Clones
	 * in charge, assist or launch count as not following.
	 */
	public static int toggleFollowGuard(ServerPlayer player) {
		List<EntityKageBunshin.EC> clones = EntityKageBunshin.getLiveClones(player);
		// This check counts every live clone. When only reserved clones exist, the later branch
		// shows the reserved message instead.
		if (clones.isEmpty()) {
			player.m_5661_(Component.m_237115_("message.quavivel.clone.no_clones"), true);
			return 0;
		}
		int followCount = 0;
		int nonFollowCount = 0;
		for (EntityKageBunshin.EC clone : clones) {
			if (!isCommandableByNormalOrders(clone, player)) continue;
			if (clone.getCloneMode() == Mode.FOLLOW)
				followCount++;
			else
				nonFollowCount++;
		}
		Mode target = nonFollowCount > followCount ? Mode.FOLLOW : Mode.GUARD;
		// Also resets the owner's selection to FOLLOW, which clears any launch-armed state.
		setSelectedMode(player, Mode.FOLLOW);
		int changed = 0;
		for (EntityKageBunshin.EC clone : clones) {
			if (isCommandableByNormalOrders(clone, player)) {
				clone.setCloneMode(target);
				changed++;
			}
		}
		if (changed > 0) {
			player.m_5661_(Component.m_237113_("Shadow Clones: " + (target == Mode.GUARD ? "Guard" : "Follow") + " (" + changed + ")"), true);
		} else {
			player.m_5661_(Component.m_237115_("message.quavivel.clone.no_available_reserved"), true);
		}
		return changed;
	}

	/**
	 * Takes the ten nearest commandable clones, including ones already charging, so repeating the
	 * command re-selects the nearest set.
	 */
	public static int applyChakraCharge(ServerPlayer player) {
		List<EntityKageBunshin.EC> clones = EntityKageBunshin.getLiveClones(player).stream()
				.filter(clone -> isCommandableByNormalOrders(clone, player))
				.sorted(Comparator.comparingDouble(clone -> clone.m_20280_(player)))
				.limit(MAX_CHAKRA_CHARGE_CLONES)
				.toList();
		if (clones.isEmpty()) {
			player.m_5661_(Component.m_237115_("message.quavivel.clone.no_chakra_charge_reserved"), true);
			return 0;
		}
		int changed = 0;
		for (EntityKageBunshin.EC clone : clones) {
			clone.setCloneMode(Mode.CHAKRA_CHARGE);
			changed++;
		}
		// Schedules a pulse only if none is pending, so an upcoming pulse is not pushed back.
		if (changed > 0) {
			scheduleChakraPulseIfNeeded(player);
		}
		player.m_5661_(Component.m_237113_("Shadow Clones: Chakra Charge (" + changed + "/" + MAX_CHAKRA_CHARGE_CLONES + ")"), true);
		return changed;
	}

	/**
	 * A toggle. If any clone is in ASSIST, all of them (with no cap) go back to FOLLOW and the
	 * roster is wiped. Otherwise a new session UUID is issued and up to six nearest commandable
	 * clones get roles 0, 1, 2… in distance order.
	 */
	public static int applyAssist(ServerPlayer player) {
		List<EntityKageBunshin.EC> assistClones = EntityKageBunshin.getLiveClones(player).stream()
				.filter(clone -> clone != null
						&& clone.m_6084_()
						&& clone.getSummoner() == player
						&& !clone.isOriginalClone()
						&& clone.getCloneMode() == Mode.ASSIST)
				.sorted(Comparator.comparingDouble(clone -> clone.m_20280_(player)))
				.toList();
		if (!assistClones.isEmpty()) {
			for (EntityKageBunshin.EC clone : assistClones) {
				clone.clearAssistCombo();
				clone.setCloneMode(Mode.FOLLOW);
			}
			clearAssistComboRoster(player);
			player.m_5661_(Component.m_237113_("Shadow Clones: Assist Combo Off (" + assistClones.size() + ")"), true);
			return assistClones.size();
		}
		List<EntityKageBunshin.EC> clones = EntityKageBunshin.getLiveClones(player).stream()
				.filter(clone -> isCommandableByNormalOrders(clone, player))
				.sorted(Comparator.comparingDouble(clone -> clone.m_20280_(player)))
				.limit(MAX_ASSIST_COMBO_CLONES)
				.toList();
		if (clones.isEmpty()) {
			player.m_5661_(Component.m_237113_("No available shadow clones to assist; reserved clones are busy."), true);
			return 0;
		}
		// Wiped before the new session is written, so role keys left over from an earlier and
		// larger roster cannot outlive it.
		clearAssistComboRoster(player);
		UUID sessionId = UUID.randomUUID();
		player.getPersistentData().m_128362_(ASSIST_COMBO_SESSION_KEY, sessionId);
		int role = 0;
		long startTick = player.m_9236_().m_46467_();
		for (EntityKageBunshin.EC clone : clones) {
			clone.setupAssistComboRole(role, startTick, sessionId);
			setAssistRoleOwner(player, role, clone.m_20148_());
			clone.setCloneMode(Mode.ASSIST);
			role++;
		}
		player.m_5661_(Component.m_237113_("Shadow Clones: Assist Combo (" + clones.size() + "/" + MAX_ASSIST_COMBO_CLONES + ")"), true);
		return clones.size();
	}

	/**
	 * A clone holds a role only when its session id matches the owner's current session and the
	 * roster slot for that role holds its UUID. Clones from an older session are refused even if
	 * they still remember a role number.
	 */
	public static boolean isAssistRoleOwner(LivingEntity owner, EntityKageBunshin.EC clone, int role) {
		if (!(owner instanceof Player player) || clone == null || role < 0 || role >= MAX_ASSIST_COMBO_CLONES)
			return false;
		CompoundTag data = player.getPersistentData();
		UUID session = data.m_128403_(ASSIST_COMBO_SESSION_KEY) ? data.m_128342_(ASSIST_COMBO_SESSION_KEY) : null;
		UUID cloneSession = clone.getAssistComboSessionId();
		if (session == null || cloneSession == null || !session.equals(cloneSession))
			return false;
		String key = assistRoleKey(role);
		return data.m_128403_(key) && data.m_128342_(key).equals(clone.m_20148_());
	}

	/**
	 * Frees the slot only while it still names this clone, so a slot already given to another
	 * clone stays as it is.
	 */
	public static void onAssistCloneRemoved(LivingEntity owner, EntityKageBunshin.EC clone) {
		if (!(owner instanceof Player player) || clone == null)
			return;
		int role = clone.getAssistComboRoleForRoster();
		if (role < 0 || role >= MAX_ASSIST_COMBO_CLONES)
			return;
		CompoundTag data = player.getPersistentData();
		String key = assistRoleKey(role);
		if (data.m_128403_(key) && data.m_128342_(key).equals(clone.m_20148_())) {
			data.m_128473_(key);
		}
	}

	private static void setAssistRoleOwner(Player player, int role, UUID cloneUuid) {
		if (role < 0 || role >= MAX_ASSIST_COMBO_CLONES || cloneUuid == null)
			return;
		player.getPersistentData().m_128362_(assistRoleKey(role), cloneUuid);
	}

	/**
	 * Removes the session, the target keys and all six role slots, whether or not each one is set.
	 */
	private static void clearAssistComboRoster(Player player) {
		CompoundTag data = player.getPersistentData();
		data.m_128473_(ASSIST_COMBO_SESSION_KEY);
		data.m_128473_(ASSIST_COMBO_TARGET_ID_KEY);
		data.m_128473_(ASSIST_COMBO_TARGET_SOURCE_KEY);
		data.m_128473_(ASSIST_COMBO_TARGET_TICK_KEY);
		for (int role = 0; role < MAX_ASSIST_COMBO_CLONES; role++) {
			data.m_128473_(assistRoleKey(role));
		}
	}

	private static String assistRoleKey(int role) {
		return ASSIST_COMBO_ROLE_UUID_PREFIX + role;
	}

	/**
	 * Runs only on the server and only for a live target. The target is stored by entity id, with
	 * the tick it was set at and how it was chosen.
	 */
	private static void setAssistComboTargetData(LivingEntity owner, LivingEntity target, int source) {
		if (owner == null || target == null || !target.m_6084_() || owner.m_9236_().m_5776_())
			return;
		CompoundTag data = owner.getPersistentData();
		data.m_128405_(ASSIST_COMBO_TARGET_ID_KEY, target.m_19879_());
		data.m_128405_(ASSIST_COMBO_TARGET_SOURCE_KEY, source);
		data.m_128356_(ASSIST_COMBO_TARGET_TICK_KEY, owner.m_9236_().m_46467_());
	}

	/**
	 * Same guard as the assist version. The id is resolved again on every read in getLaunchTarget.
	 */
	private static void setLaunchTargetData(LivingEntity owner, LivingEntity target) {
		if (owner == null || target == null || !target.m_6084_() || owner.m_9236_().m_5776_())
			return;
		CompoundTag data = owner.getPersistentData();
		data.m_128405_(LAUNCH_TARGET_ID_KEY, target.m_19879_());
		data.m_128356_(LAUNCH_TARGET_TICK_KEY, owner.m_9236_().m_46467_());
	}

	private static void clearLaunchTargetData(LivingEntity owner) {
		if (owner == null)
			return;
		CompoundTag data = owner.getPersistentData();
		data.m_128473_(LAUNCH_TARGET_ID_KEY);
		data.m_128473_(LAUNCH_TARGET_TICK_KEY);
	}

	private static boolean isLaunchControlActive(Player player) {
		return player != null && player.getPersistentData().m_128471_(LAUNCH_ACTIVE_KEY);
	}

	private static void clearLaunchControlState(Player player) {
		if (player == null)
			return;
		player.getPersistentData().m_128473_(LAUNCH_ACTIVE_KEY);
		clearLaunchTargetData(player);
	}

	/**
	 * Returns the stored target first. A target found by looking is rejected if it is the player,
	 * cannot be targeted, or is allied with the player.
	 */
	@Nullable
	private static LivingEntity findLaunchTarget(ServerPlayer player) {
		LivingEntity stored = getLaunchTarget(player);
		if (stored != null)
			return stored;
		LivingEntity looked = ProcedureUtils.livingEntityLookingAt(player, LAUNCH_TARGET_LOOK_RANGE, LAUNCH_TARGET_LOOK_INFLATE, EntityKageBunshin.EC.class);
		if (looked != null && looked != player && ItemJutsu.canTarget(looked) && !player.m_7307_(looked))
			return looked;
		return null;
	}

	/**
	 * Turns the stored id back into an entity and clears the stored data as soon as the target is
	 * dead, gone, the owner itself, untargetable, allied, or past the leash. Later ticks then stop
	 * acting on it.
	 */
	@Nullable
	private static LivingEntity getLaunchTarget(LivingEntity owner) {
		CompoundTag data = owner.getPersistentData();
		if (!data.m_128441_(LAUNCH_TARGET_ID_KEY))
			return null;
		Entity entity = owner.m_9236_().m_6815_(data.m_128451_(LAUNCH_TARGET_ID_KEY));
		LivingEntity target = entity instanceof LivingEntity living ? living : null;
		if (target == null
				|| !target.m_6084_()
				|| target == owner
				|| !ItemJutsu.canTarget(target)
				|| owner.m_7307_(target)
				|| target.m_20280_(owner) > LAUNCH_TARGET_LEASH_SQR) {
			clearLaunchTargetData(owner);
			return null;
		}
		return target;
	}

	/**
	 * A toggle. If any clone is training, all training stops and every item mark is cleared.
	 * Otherwise it picks the jutsu next to Kage Bunshin in the hotbar, marks that one stack with a
	 * fresh session UUID, copies the session to the owner, and gives it to up to three nearest
	 * clones.
	 */
	public static int applyJutsuTrain(ServerPlayer player) {
		if (hasActiveJutsuTrainClones(player)) {
			int stopped = stopJutsuTrain(player, true);
			player.m_5661_(Component.m_237113_("Training Mode: Off" + (stopped > 0 ? " (" + stopped + ")" : "")), true);
			return stopped;
		}
		clearStaleJutsuTrainState(player);
		TrainingTarget target = findActivationTrainingTarget(player);
		if (target == null) {
			player.m_5661_(Component.m_237113_("Training Mode: no jutsu target. Put a jutsu or jutsu pouch in the hotbar slot right of Kage Bunshin."), true);
			return 0;
		}
		// This filter leaves out only senjutsu chargers, so clones in chakra charge, assist or
		// launch can be taken for training.
		List<EntityKageBunshin.EC> clones = EntityKageBunshin.getLiveClones(player).stream()
				.filter(clone -> clone != null
						&& clone.m_6084_()
						&& clone.getSummoner() == player
						&& !clone.isOriginalClone()
						&& clone.getCloneMode() != Mode.SENJUTSU_CHARGE)
				.sorted(Comparator.comparingDouble(clone -> clone.m_20280_(player)))
				.limit(MAX_JUTSU_TRAIN_CLONES)
				.toList();
		if (clones.isEmpty()) {
			player.m_5661_(Component.m_237113_("Training Mode: no available clones; Senjutsu chargers are reserved."), true);
			return 0;
		}
		// A clone stores the item by its registry id string, so an item with no registry key
		// cannot be trained.
		ResourceLocation itemId = ForgeRegistries.ITEMS.getKey(target.stack().m_41720_());
		if (itemId == null) {
			player.m_5661_(Component.m_237113_("Training Mode: cannot train this jutsu item yet."), true);
			return 0;
		}
		UUID trainingId = UUID.randomUUID();
		// Clears the marks on every other stack first, so at most one stack carries a training id.
		markSingleTrainingTarget(player, target, trainingId);
		player.getPersistentData().m_128362_(JUTSU_TRAIN_ACTIVE_ID_KEY, trainingId);
		player.getPersistentData().m_128359_(JUTSU_TRAIN_ACTIVE_ITEM_KEY, itemId.toString());
		player.getPersistentData().m_128405_(JUTSU_TRAIN_ACTIVE_JUTSU_INDEX_KEY, target.jutsu().index);
		int changed = 0;
		for (EntityKageBunshin.EC clone : clones) {
			clone.setupJutsuTraining(trainingId, itemId, target.jutsu().index, target.stack());
			clone.setCloneMode(Mode.JUTSU_TRAIN);
			changed++;
		}
		player.m_5661_(Component.m_237113_("Training Mode: " + target.jutsu().getName().getString() + " (" + changed + "/" + MAX_JUTSU_TRAIN_CLONES + ")"), true);
		return changed;
	}

	/**
	 * Sends every training clone to FOLLOW and returns how many changed. With clearItemMarks
	 * false, the item stacks keep their training UUID.
	 */
	public static int stopJutsuTrain(ServerPlayer player, boolean clearItemMarks) {
		int changed = 0;
		for (EntityKageBunshin.EC clone : EntityKageBunshin.getLiveClones(player)) {
			if (clone == null || !clone.m_6084_() || clone.getSummoner() != player || clone.isOriginalClone())
				continue;
			if (clone.getCloneMode() != Mode.JUTSU_TRAIN)
				continue;
			clone.clearJutsuTraining();
			clone.setCloneMode(Mode.FOLLOW);
			changed++;
		}
		clearOwnerJutsuTrainState(player);
		if (clearItemMarks)
			clearAllJutsuTrainingMarks(player);
		return changed;
	}

	private static boolean hasActiveJutsuTrainClones(ServerPlayer player) {
		return EntityKageBunshin.getLiveClones(player).stream().anyMatch(clone -> clone != null
				&& clone.m_6084_()
				&& clone.getSummoner() == player
				&& !clone.isOriginalClone()
				&& clone.getCloneMode() == Mode.JUTSU_TRAIN);
	}

	/**
	 * Drops the owner's session record only if no clone is still training, so a leftover record
	 * cannot block a new session.
	 */
	private static void clearStaleJutsuTrainState(ServerPlayer player) {
		if (!hasActiveJutsuTrainClones(player))
			clearOwnerJutsuTrainState(player);
	}

	private static void clearOwnerJutsuTrainState(ServerPlayer player) {
		player.getPersistentData().m_128473_(JUTSU_TRAIN_ACTIVE_ID_KEY);
		player.getPersistentData().m_128473_(JUTSU_TRAIN_ACTIVE_ITEM_KEY);
		player.getPersistentData().m_128473_(JUTSU_TRAIN_ACTIVE_JUTSU_INDEX_KEY);
	}

	/**
	 * Removes the training UUID from every stack that carries one and writes each change back
	 * through its ref.
	 */
	private static void clearAllJutsuTrainingMarks(ServerPlayer player) {
		for (JutsuPouchInventory.StackRef ref : JutsuPouchInventory.allRefs(player)) {
			ItemStack stack = ref.get();
			if (stack.m_41619_() || !stack.m_41782_())
				continue;
			CompoundTag tag = stack.m_41783_();
			if (tag == null || !tag.m_128403_(JUTSU_TRAIN_ID_KEY))
				continue;
			tag.m_128473_(JUTSU_TRAIN_ID_KEY);
			ref.set(stack);
			ref.save();
		}
	}

	private static void markSingleTrainingTarget(ServerPlayer player, TrainingTarget target, UUID trainingId) {
		clearAllJutsuTrainingMarks(player);
		ItemStack stack = target.stack();
		stack.m_41784_().m_128362_(JUTSU_TRAIN_ID_KEY, trainingId);
		target.ref().set(stack);
		target.ref().save();
	}

	/**
	 * Gives 1 XP per hit at most once every 40 ticks per clone. A hit at tick 1000 gives XP, and
	 * the next one counts from tick 1040. A clone missing its training keys falls back to FOLLOW.
	 * If the marked stack cannot be found, training ends for all clones.
	 */
	public static void onJutsuTrainHit(EntityKageBunshin.EC clone, LivingEntity hitTarget) {
		if (clone == null || clone.m_9236_().m_5776_() || clone.getCloneMode() != Mode.JUTSU_TRAIN)
			return;
		if (!(clone.getSummoner() instanceof ServerPlayer player) || hitTarget == null || !hitTarget.m_6084_())
			return;
		CompoundTag tag = clone.getPersistentData();
		if (!tag.m_128403_(JUTSU_TRAIN_ID_KEY) || !tag.m_128441_(JUTSU_TRAIN_ITEM_KEY) || !tag.m_128441_(JUTSU_TRAIN_JUTSU_INDEX_KEY)) {
			clone.setCloneMode(Mode.FOLLOW);
			return;
		}
		long now = clone.m_9236_().m_46467_();
		// A missing timer reads as 0, so the first hit is never held back.
		if (tag.m_128454_(JUTSU_TRAIN_NEXT_XP_TICK_KEY) > now)
			return;
		TrainingTarget target = findTrainingTargetById(player, tag.m_128342_(JUTSU_TRAIN_ID_KEY),
				tag.m_128461_(JUTSU_TRAIN_ITEM_KEY), tag.m_128451_(JUTSU_TRAIN_JUTSU_INDEX_KEY));
		if (target == null) {
			stopJutsuTrain(player, true);
			player.m_5661_(Component.m_237113_("Training Mode: Off - target item not found."), true);
			return;
		}
		int before = target.item().getJutsuXpExternal(target.stack(), target.jutsu());
		target.item().addJutsuXpExternal(target.stack(), target.jutsu(), 1);
		int after = target.item().getJutsuXpExternal(target.stack(), target.jutsu());
		target.ref().set(target.stack());
		target.ref().save();
		tag.m_128356_(JUTSU_TRAIN_NEXT_XP_TICK_KEY, now + JUTSU_TRAIN_HIT_XP_COOLDOWN_TICKS);
		// The owner's message appears only when XP really went up, and no more than once every 40
		// ticks across all clones.
		if (after > before && player.getPersistentData().m_128454_(JUTSU_TRAIN_FEEDBACK_TICK_KEY) <= now) {
			player.getPersistentData().m_128356_(JUTSU_TRAIN_FEEDBACK_TICK_KEY, now + JUTSU_TRAIN_HIT_XP_COOLDOWN_TICKS);
			// Raised to at least 1 so the message never shows a required value of 0.
			int required = Math.max(1, target.item().getJutsuRequiredXpExternal(target.stack(), target.jutsu()));
			player.m_5661_(Component.m_237113_("Jutsu Train: " + target.jutsu().getName().getString() + " XP " + after + "/" + required), true);
		}
	}

	/**
	 * trainingId is null when the target was built without reading the stack's own id.
	 */
	private record TrainingTarget(JutsuPouchInventory.StackRef ref, ItemStack stack, ItemJutsu.Base item,
								  ItemJutsu.JutsuEnum jutsu, UUID trainingId) {
	}

	/**
	 * With Kage Bunshin in the main hand, the target is the slot to its right. If the selected
	 * index is 3, slot 4 is used. At index 8 there is no slot to the right, so it goes on to the
	 * off-hand case. With Kage Bunshin in the off hand, the selected slot itself is used.
	 */
	private static TrainingTarget findActivationTrainingTarget(ServerPlayer player) {
		if (isKageBunshinSelected(player.m_21205_())) {
			int selected = player.m_150109_().f_35977_;
			if (selected < 8) {
				return buildTrainingTargetForInventorySlot(player, selected + 1, true);
			}
		}
		if (isKageBunshinSelected(player.m_21206_())) {
			return buildTrainingTargetForInventorySlot(player, player.m_150109_().f_35977_, true);
		}
		return null;
	}

	/**
	 * Tries the stack in the slot first, then each jutsu stack inside a pouch in that slot. It
	 * returns the first one that is trainable and not owned by another player.
	 */
	private static TrainingTarget buildTrainingTargetForInventorySlot(ServerPlayer player, int slot, boolean claimOwner) {
		JutsuPouchInventory.StackRef directRef = JutsuPouchInventory.refForInventorySlot(player, slot);
		if (directRef == null || directRef.isEmpty())
			return null;
		TrainingTarget directTarget = buildTrainingTarget(player, directRef, claimOwner, false);
		if (directTarget != null)
			return directTarget;
		for (JutsuPouchInventory.StackRef pouchRef : JutsuPouchInventory.refsInsidePouchSlot(player, slot)) {
			TrainingTarget pouchTarget = buildTrainingTarget(player, pouchRef, claimOwner, false);
			if (pouchTarget != null)
				return pouchTarget;
		}
		return null;
	}

	/**
	 * Matches by object identity (!=), not by equal contents, and then builds the target from that
	 * stack's ref.
	 */
	private static TrainingTarget buildTrainingTargetForExactStack(ServerPlayer player, ItemStack exactStack, boolean claimOwner) {
		if (exactStack == null || exactStack.m_41619_())
			return null;
		for (JutsuPouchInventory.StackRef ref : JutsuPouchInventory.allRefs(player)) {
			ItemStack stack = ref.get();
			if (stack != exactStack)
				continue;
			return buildTrainingTarget(player, ref, claimOwner, false);
		}
		return null;
	}

	/**
	 * Works only when the owner's active session matches all three values. The first pass looks
	 * for the stack carrying this UUID (a stack whose item has no registry key still passes the
	 * key check). If none does, the second pass takes the first stack of the same item whose
	 * indexed jutsu is trainable and which is unowned or owned by this player, claims it if
	 * unowned, and marks it with the UUID.
	 */
	private static TrainingTarget findTrainingTargetById(ServerPlayer player, UUID trainingId, String itemKey, int jutsuIndex) {
		if (trainingId == null)
			return null;
		if (player.getPersistentData().m_128403_(JUTSU_TRAIN_ACTIVE_ID_KEY)) {
			UUID activeId = player.getPersistentData().m_128342_(JUTSU_TRAIN_ACTIVE_ID_KEY);
			if (!trainingId.equals(activeId)
					|| !itemKey.equals(player.getPersistentData().m_128461_(JUTSU_TRAIN_ACTIVE_ITEM_KEY))
					|| jutsuIndex != player.getPersistentData().m_128451_(JUTSU_TRAIN_ACTIVE_JUTSU_INDEX_KEY)) {
				return null;
			}
		} else {
			return null;
		}
		for (JutsuPouchInventory.StackRef ref : JutsuPouchInventory.allRefs(player)) {
			ItemStack stack = ref.get();
			if (stack.m_41619_() || !(stack.m_41720_() instanceof ItemJutsu.Base item))
				continue;
			if (!stack.m_41782_() || !stack.m_41783_().m_128403_(JUTSU_TRAIN_ID_KEY)
					|| !trainingId.equals(stack.m_41783_().m_128342_(JUTSU_TRAIN_ID_KEY)))
				continue;
			ResourceLocation key = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
			if (key != null && !key.toString().equals(itemKey))
				continue;
			ItemJutsu.JutsuEnum jutsu = findJutsuByGlobalIndex(item, jutsuIndex);
			if (jutsu != null)
				return new TrainingTarget(ref, stack, item, jutsu, trainingId);
		}
		for (JutsuPouchInventory.StackRef ref : JutsuPouchInventory.allRefs(player)) {
			ItemStack stack = ref.get();
			if (stack.m_41619_() || !(stack.m_41720_() instanceof ItemJutsu.Base item))
				continue;
			ResourceLocation key = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
			if (key == null || !key.toString().equals(itemKey))
				continue;
			ItemJutsu.JutsuEnum jutsu = findJutsuByGlobalIndex(item, jutsuIndex);
			if (!isTrainableJutsu(stack, jutsu, player))
				continue;
			UUID owner = item.getOwnerId(stack);
			if (owner != null && !owner.equals(player.m_20148_()))
				continue;
			if (owner == null)
				item.setOwner(stack, player);
			stack.m_41784_().m_128362_(JUTSU_TRAIN_ID_KEY, trainingId);
			ref.set(stack);
			ref.save();
			return new TrainingTarget(ref, stack, item, jutsu, trainingId);
		}
		return null;
	}

	/**
	 * Uses the stack's currently selected jutsu. Stacks owned by another player are rejected. With
	 * claimOwner, an unowned stack is claimed and saved at once.
	 */
	private static TrainingTarget buildTrainingTarget(ServerPlayer player, JutsuPouchInventory.StackRef ref, boolean claimOwner,
	                                                  boolean readExistingTrainingId) {
		ItemStack stack = ref.get();
		if (stack.m_41619_() || !(stack.m_41720_() instanceof ItemJutsu.Base item))
			return null;
		ItemJutsu.JutsuEnum jutsu = ItemJutsu.getCurrentJutsu(stack);
		if (!isTrainableJutsu(stack, jutsu, player))
			return null;
		UUID owner = item.getOwnerId(stack);
		if (owner != null && !owner.equals(player.m_20148_()))
			return null;
		if (owner == null && claimOwner) {
			item.setOwner(stack, player);
			ref.set(stack);
			ref.save();
		}
		UUID id = readExistingTrainingId && stack.m_41782_() && stack.m_41783_().m_128403_(JUTSU_TRAIN_ID_KEY)
				? stack.m_41783_().m_128342_(JUTSU_TRAIN_ID_KEY)
				: null;
		return new TrainingTarget(ref, stack, item, jutsu, id);
	}

	/**
	 * Kage Bunshin itself and both senjutsu types can never be trained. Everything else depends on
	 * the item's own canUseJutsu check for this player.
	 */
	private static boolean isTrainableJutsu(ItemStack stack, ItemJutsu.JutsuEnum jutsu, ServerPlayer player) {
		if (jutsu == null || !(stack.m_41720_() instanceof ItemJutsu.Base item))
			return false;
		if (jutsu == ItemNinjutsu.KAGEBUNSHIN)
			return false;
		if (jutsu.getType() == ItemJutsu.JutsuEnum.Type.SENJUTSU
				|| jutsu.getType() == ItemJutsu.JutsuEnum.Type.SIXPATHSENJUTSU)
			return false;
		return item.canUseJutsu(stack, jutsu, player);
	}

	/**
	 * Matches the jutsu's global index field, not its position in the list, and returns null if
	 * the item does not have that jutsu.
	 */
	private static ItemJutsu.JutsuEnum findJutsuByGlobalIndex(ItemJutsu.Base item, int globalIndex) {
		for (ItemJutsu.JutsuEnum jutsu : item.getJutsuList()) {
			if (jutsu.index == globalIndex)
				return jutsu;
		}
		return null;
	}

	public static boolean isStationaryMode(Mode mode) {
		return mode == Mode.CHAKRA_CHARGE || mode == Mode.SENJUTSU_CHARGE;
	}

	public static boolean usesMeditationPose(Mode mode) {
		return mode == Mode.SENJUTSU_CHARGE;
	}

	/**
	 * Returns true for both charge modes, and for LAUNCH when there is a valid target. It returns
	 * false for LAUNCH without a target and for every other mode.
	 */
	public static boolean tickCloneMode(EntityKageBunshin.EC clone, LivingEntity owner) {
		Mode mode = clone.getCloneMode();
		if (mode == Mode.CHAKRA_CHARGE) {
			tickChakraCharge(clone, owner);
			return true;
		}
		if (mode == Mode.SENJUTSU_CHARGE) {
			tickSenjutsuCharge(clone, owner);
			return true;
		}
		if (mode == Mode.LAUNCH)
			return tickLaunchClone(clone, owner);
		return false;
	}

	/**
	 * Without a target, the clone keeps launch animation state 1, m_20242_(false) is called on it,
	 * and false is returned. With a target, the clone turns toward it, and the self-launch helper
	 * pose comes before the clone's own launch.
	 */
	private static boolean tickLaunchClone(EntityKageBunshin.EC clone, LivingEntity owner) {
		LivingEntity target = getLaunchTarget(owner);
		if (target == null) {
			clone.setLaunchAnimState(1);
			clone.m_20242_(false);
			return false;
		}
		clone.setLaunchAnimState(1);
		clone.m_21563_().m_24960_(target, 35F, 35F);
		if (ShadowCloneLaunchControl.tickSelfLaunchHelperPose(clone, owner, target))
			return true;
		ShadowCloneLaunchControl.tickCloneLaunch(clone, owner, target);
		return true;
	}

	/**
	 * Fills the free slots out of three. With 1 clone already charging and 5 others, 2 are
	 * recruited. Clones in chakra charge are picked first, then the nearest, whatever their mode.
	 * Nothing happens while sage mode is active or once pending power has reached 100.
	 */
	public static int tryAutoStartSenjutsuCharge(ServerPlayer player, int chargedTicks) {
		if (chargedTicks < SENJUTSU_AUTOSTART_MIN_TICKS)
			return 0;
		if (ItemSenjutsu.isSageModeActivated(player))
			return 0;
		List<EntityKageBunshin.EC> liveClones = EntityKageBunshin.getLiveClones(player);
		long activeSenjutsuClones = liveClones.stream()
				.filter(clone -> clone.m_6084_()
						&& clone.getSummoner() == player
						&& !clone.isOriginalClone()
						&& clone.getCloneMode() == Mode.SENJUTSU_CHARGE)
				.count();
		int openSenjutsuSlots = MAX_SENJUTSU_CHARGE_CLONES - (int) activeSenjutsuClones;
		if (openSenjutsuSlots <= 0 || getPendingSenjutsuBoost(player) >= SENJUTSU_MAX_PENDING_BOOST)
			return 0;

		// The session flag is removed first and set again only if at least one clone was
		// recruited.
		player.getPersistentData().m_128473_(SENJUTSU_SESSION_ACTIVE_KEY);
		List<EntityKageBunshin.EC> clones = liveClones.stream()
				.filter(clone -> clone.m_6084_()
						&& clone.getSummoner() == player
						&& !clone.isOriginalClone()
						&& clone.getCloneMode() != Mode.SENJUTSU_CHARGE)
				.sorted(Comparator.comparingInt((EntityKageBunshin.EC clone) -> clone.getCloneMode() == Mode.CHAKRA_CHARGE ? 0 : 1)
						.thenComparingDouble(clone -> clone.m_20280_(player)))
				.limit(openSenjutsuSlots)
				.toList();
		int changed = 0;
		long now = player.m_9236_().m_46467_();
		for (EntityKageBunshin.EC clone : clones) {
			// Each recruit gets its own start tick, and its first pulse is due 300 ticks later.
			clone.getPersistentData().m_128356_(SENJUTSU_CHARGE_START_KEY, now);
			clone.getPersistentData().m_128356_(SENJUTSU_CHARGE_NEXT_PULSE_KEY, now + SENJUTSU_CHARGE_PULSE_TICKS);
			clone.setCloneMode(Mode.SENJUTSU_CHARGE);
			changed++;
		}
		if (changed > 0) {
			player.getPersistentData().m_128379_(SENJUTSU_SESSION_ACTIVE_KEY, true);
			player.m_5661_(Component.m_237113_("Shadow Clones: Senjutsu Charge (" + changed + "/" + MAX_SENJUTSU_CHARGE_CLONES + ")"), true);
		}
		return changed;
	}

	/**
	 * Keeps the recorded owner power while clones are still charging or a boost is still pending,
	 * since a later activation may need it.
	 */
	public static void endSenjutsuChargeSession(LivingEntity living) {
		if (!(living instanceof Player player))
			return;
		player.getPersistentData().m_128473_(SENJUTSU_SESSION_ACTIVE_KEY);
		if (!hasActiveSenjutsuChargeClones(player) && getPendingSenjutsuBoost(player) <= 0F) {
			player.getPersistentData().m_128473_(SENJUTSU_OWNER_POWER_KEY);
		}
	}

	/**
	 * Keeps the highest value seen, with negative values counted as 0. If 30 is stored, a report
	 * of 20 leaves it at 30.
	 */
	public static void recordSenjutsuOwnerPower(LivingEntity living, float power) {
		if (!(living instanceof Player player))
			return;
		float current = player.getPersistentData().m_128457_(SENJUTSU_OWNER_POWER_KEY);
		player.getPersistentData().m_128350_(SENJUTSU_OWNER_POWER_KEY, Math.max(current, Math.max(0F, power)));
	}

	public static float getRecordedSenjutsuOwnerPower(LivingEntity living) {
		if (!(living instanceof Player player))
			return 0F;
		return Math.max(0F, player.getPersistentData().m_128457_(SENJUTSU_OWNER_POWER_KEY));
	}

	public static float getPendingSenjutsuBoost(LivingEntity living) {
		if (!(living instanceof Player player))
			return 0F;
		double amount = player.getPersistentData().m_128459_(SENJUTSU_PENDING_BOOST_KEY);
		return (float) Math.max(0D, Math.min(SENJUTSU_MAX_PENDING_BOOST, amount));
	}

	/**
	 * Reads the clamped amount and removes the key only when the amount is positive.
	 */
	public static float consumePendingSenjutsuBoost(LivingEntity living) {
		float boost = getPendingSenjutsuBoost(living);
		if (boost > 0F && living instanceof Player player) {
			player.getPersistentData().m_128473_(SENJUTSU_PENDING_BOOST_KEY);
		}
		return boost;
	}

	public static void clearSenjutsuAssistState(LivingEntity living) {
		if (!(living instanceof Player player))
			return;
		player.getPersistentData().m_128473_(SENJUTSU_SESSION_ACTIVE_KEY);
		player.getPersistentData().m_128473_(SENJUTSU_PENDING_BOOST_KEY);
		player.getPersistentData().m_128473_(SENJUTSU_OWNER_POWER_KEY);
	}

	/**
	 * Unlike the other filters, this one does not leave out the original clone.
	 */
	public static boolean hasActiveSenjutsuChargeClones(LivingEntity owner) {
		return EntityKageBunshin.getLiveClones(owner).stream()
				.anyMatch(clone -> clone.m_6084_()
						&& clone.getSummoner() == owner
						&& clone.getCloneMode() == Mode.SENJUTSU_CHARGE);
	}

	public static void stopSenjutsuChargeClones(LivingEntity owner) {
		finishSenjutsuChargeClones(owner, Mode.FOLLOW);
	}

	/**
	 * Senjutsu chargers become chakra chargers, and the owner's chakra pulse is scheduled if none
	 * is pending.
	 */
	public static void convertSenjutsuChargeClonesToChakra(LivingEntity owner) {
		finishSenjutsuChargeClones(owner, Mode.CHAKRA_CHARGE);
		if (owner instanceof ServerPlayer player) {
			scheduleChakraPulseIfNeeded(player);
		}
	}

	/**
	 * Writes a new time only when no pulse is pending or the pending one is already due. With now
	 * 1000 and next 1150, nothing changes. With next 0, it becomes 1200.
	 */
	private static void scheduleChakraPulseIfNeeded(ServerPlayer player) {
		long now = player.m_9236_().m_46467_();
		long nextPulse = player.getPersistentData().m_128454_(CHAKRA_CHARGE_NEXT_PULSE_KEY);
		if (nextPulse <= now) {
			player.getPersistentData().m_128356_(CHAKRA_CHARGE_NEXT_PULSE_KEY, now + CHAKRA_CHARGE_PULSE_TICKS);
		}
	}

	/**
	 * Clears each clone's pulse keys, so a later senjutsu session starts its timer again through
	 * the not-yet-started branch of tickSenjutsuCharge.
	 */
	private static void finishSenjutsuChargeClones(LivingEntity owner, Mode nextMode) {
		for (EntityKageBunshin.EC clone : EntityKageBunshin.getLiveClones(owner)) {
			if (!clone.m_6084_() || clone.getSummoner() != owner || clone.getCloneMode() != Mode.SENJUTSU_CHARGE)
				continue;
			clone.getPersistentData().m_128473_(SENJUTSU_CHARGE_START_KEY);
			clone.getPersistentData().m_128473_(SENJUTSU_CHARGE_NEXT_PULSE_KEY);
			clone.setCloneMode(nextMode == null ? Mode.FOLLOW : nextMode);
		}
	}

	private static boolean tryCompleteCloneAssistedSenjutsu(ServerPlayer player) {
		if (ItemSenjutsu.tryActivateCloneAssistedSageMode(player)) {
			convertSenjutsuChargeClonesToChakra(player);
			return true;
		}
		return false;
	}

	/**
	 * Each tick the clone is kept still and faced forward, with its vertical velocity left alone.
	 * Every 300 ticks it adds 10 pending power. If sage mode is already on, or the pulse completes
	 * it, all chargers switch to chakra charge. If no clone-assisted sage mode target remains, the
	 * whole session is cleared and the clones go back to FOLLOW.
	 */
	private static void tickSenjutsuCharge(EntityKageBunshin.EC clone, LivingEntity owner) {
		clone.m_6710_(null);
		clone.m_21573_().m_26573_();
		clone.m_20334_(0D, clone.m_20184_().f_82480_, 0D);
		lockStationaryFacing(clone);
		spawnSenjutsuChargeParticles(clone, owner);

		if (!(owner instanceof ServerPlayer player)) {
			clone.setCloneMode(Mode.FOLLOW);
			return;
		}
		if (ItemSenjutsu.isSageModeActivated(player)) {
			convertSenjutsuChargeClonesToChakra(player);
			return;
		}

		long now = clone.m_9236_().m_46467_();
		long nextPulse = clone.getPersistentData().m_128454_(SENJUTSU_CHARGE_NEXT_PULSE_KEY);
		// A missing or cleared timer reads as 0, so this tick only starts the timer and gives no
		// power yet.
		if (nextPulse <= 0L) {
			clone.getPersistentData().m_128356_(SENJUTSU_CHARGE_START_KEY, now);
			clone.getPersistentData().m_128356_(SENJUTSU_CHARGE_NEXT_PULSE_KEY, now + SENJUTSU_CHARGE_PULSE_TICKS);
			return;
		}
		if (now < nextPulse)
			return;

		addPendingSenjutsuBoost(player, SENJUTSU_POWER_PER_CLONE_PULSE);
		// Missed pulses are skipped rather than paid out. With next 1300 and now 1950, one boost
		// is given, and the timer moves 1600 → 1900 → 2200.
		long followingPulse = nextPulse + SENJUTSU_CHARGE_PULSE_TICKS;
		while (followingPulse <= now) {
			followingPulse += SENJUTSU_CHARGE_PULSE_TICKS;
		}
		clone.getPersistentData().m_128356_(SENJUTSU_CHARGE_NEXT_PULSE_KEY, followingPulse);
		if (tryCompleteCloneAssistedSenjutsu(player)) {
			return;
		}
		if (!ItemSenjutsu.hasCloneAssistedSageModeTarget(player)) {
			clearSenjutsuAssistState(player);
			stopSenjutsuChargeClones(player);
		}
	}

	/**
	 * Server side only, every 10th tick of the clone's own tick count. The owner's entity id goes
	 * into the particle arguments, or the clone's own id when there is no owner.
	 */
	private static void spawnSenjutsuChargeParticles(EntityKageBunshin.EC clone, LivingEntity owner) {
		if (clone.m_9236_().m_5776_())
			return;
		if ((clone.f_19797_ % SENJUTSU_PARTICLE_INTERVAL_TICKS) != 0)
			return;
		int viewerId = owner == null ? clone.m_19879_() : owner.m_19879_();
		Particles.spawnParticle(
				clone.m_9236_(),
				Particles.Types.SMOKE,
				clone.m_20185_(),
				clone.m_20186_() + 0.35D,
				clone.m_20189_(),
				12,
				0.25D,
				0.08D,
				0.25D,
				0D,
				0.18D,
				0D,
				new int[]{SENJUTSU_PARTICLE_COLOR, 35, 5, 180, viewerId});
	}

	/**
	 * Clamps at 100 and shows a message only when the value went up. 95 + 10 shows 100/100, and a
	 * further pulse at 100 shows nothing.
	 */
	private static void addPendingSenjutsuBoost(ServerPlayer player, double amount) {
		double current = Math.max(0D, player.getPersistentData().m_128459_(SENJUTSU_PENDING_BOOST_KEY));
		double next = Math.min(SENJUTSU_MAX_PENDING_BOOST, current + amount);
		player.getPersistentData().m_128347_(SENJUTSU_PENDING_BOOST_KEY, next);
		if (next > current) {
			player.m_5661_(Component.m_237113_("Senjutsu natural energy: " + Math.min(100, (int) Math.floor(next)) + "/100"), true);
		}
	}

	/**
	 * Every charging clone calls this each tick, but the timer is on the owner. The first clone to
	 * find it due does the transfer and moves the timer forward, and the others see it as not yet
	 * due.
	 */
	private static void tickChakraCharge(EntityKageBunshin.EC clone, LivingEntity owner) {
		clone.m_6710_(null);
		clone.m_21573_().m_26573_();
		clone.m_20334_(0D, clone.m_20184_().f_82480_, 0D);
		lockStationaryFacing(clone);

		if (!(owner instanceof ServerPlayer player))
			return;
		tryPulseOwnerChakraCharge(player);
	}

	/**
	 * The first call only starts the timer. With no chargers the timer key is removed. When the
	 * owner's chakra is already full, the pulse is put off by one period and no clone is drained.
	 */
	private static void tryPulseOwnerChakraCharge(ServerPlayer player) {
		long now = player.m_9236_().m_46467_();
		long nextPulse = player.getPersistentData().m_128454_(CHAKRA_CHARGE_NEXT_PULSE_KEY);
		if (nextPulse <= 0L) {
			player.getPersistentData().m_128356_(CHAKRA_CHARGE_NEXT_PULSE_KEY, now + CHAKRA_CHARGE_PULSE_TICKS);
			return;
		}
		if (now < nextPulse) {
			return;
		}
		List<EntityKageBunshin.EC> chargingClones = EntityKageBunshin.getLiveClones(player).stream()
				.filter(clone -> clone.m_6084_()
						&& clone.getSummoner() == player
						&& clone.getCloneMode() == Mode.CHAKRA_CHARGE
						&& !clone.isOriginalClone())
				.sorted(Comparator.comparingDouble(clone -> clone.m_20280_(player)))
				.limit(MAX_CHAKRA_CHARGE_CLONES)
				.toList();
		if (chargingClones.isEmpty()) {
			player.getPersistentData().m_128473_(CHAKRA_CHARGE_NEXT_PULSE_KEY);
			return;
		}
		Chakra.Pathway playerChakra = Chakra.pathway(player);
		double playerRoom = Math.max(0D, playerChakra.getMax() - playerChakra.getAmount());
		if (playerRoom <= 0D) {
			player.getPersistentData().m_128356_(CHAKRA_CHARGE_NEXT_PULSE_KEY, now + CHAKRA_CHARGE_PULSE_TICKS);
			return;
		}
		// The amount asked for is one clone's share times the number of chargers, capped at the
		// room the owner has left.
		double desiredTotal = chakraChargePulsePerClone(player) * chargingClones.size();
		double remainingToTransfer = Math.min(desiredTotal, playerRoom);
		double transferred = 0D;
		for (int i = 0; i < chargingClones.size() && remainingToTransfer > 0D; i++) {
			EntityKageBunshin.EC clone = chargingClones.get(i);
			// Divides what is still owed by the clones not yet asked, so a shortfall from one
			// clone is made up by the next. With 30 owed from 3 clones: the first is asked for 10
			// and gives 4, the second is asked for 13, the third for 13.
			double fairShare = remainingToTransfer / (chargingClones.size() - i);
			double fromClone = clone.drainCloneChakraForTransfer(fairShare);
			if (fromClone > 0D) {
				transferred += fromClone;
				remainingToTransfer -= fromClone;
			}
		}
		if (transferred > 0D) {
			// A negative consume adds the drained amount to the owner's chakra.
			playerChakra.consume(-transferred);
		}
		// Same catch-up rule as senjutsu: one transfer, and the timer moves to the first multiple
		// of 200 after now.
		long followingPulse = nextPulse + CHAKRA_CHARGE_PULSE_TICKS;
		while (followingPulse <= now) {
			followingPulse += CHAKRA_CHARGE_PULSE_TICKS;
		}
		player.getPersistentData().m_128356_(CHAKRA_CHARGE_NEXT_PULSE_KEY, followingPulse);
	}

	/**
	 * Sets the stored charge yaw on the current and previous rotation fields and zeroes the pitch,
	 * so the clone holds one facing instead of turning to follow its surroundings.
	 */
	private static void lockStationaryFacing(EntityKageBunshin.EC clone) {
		float yaw = clone.getStationaryChargeYaw();
		clone.m_146922_(yaw);
		clone.m_5618_(yaw);
		clone.m_5616_(yaw);
		clone.f_19859_ = yaw;
		clone.f_20884_ = yaw;
		clone.f_20886_ = yaw;
		clone.m_146926_(0F);
		clone.f_19860_ = 0F;
	}

	/**
	 * Per-tick stationary charge is (config regen rate + 0.002 × the m_36324_() value) × (1 +
	 * ninja level). This is turned into a per-second rate and then scaled. If the base is 0.05 and
	 * the level is 9: 0.5 per tick, 10 per second, × 0.4 / 10 = 0.4 per clone per pulse, or 4 for
	 * a full squad.
	 */
	private static double chakraChargePulsePerClone(Player player) {
		double ninjaLevel = PlayerTracker.getNinjaLevel(player);
		double base = ModConfig.CHAKRA_REGEN_RATE + 0.002 * player.m_36324_().m_38702_();
		double stationaryChargePerTick = base * (1D + ninjaLevel);
		double stationaryChargePerSecond = stationaryChargePerTick * 20D;
		return stationaryChargePerSecond * CHAKRA_CHARGE_FULL_SQUAD_SCALE / MAX_CHAKRA_CHARGE_CLONES;
	}

	private KageBunshinModeManager() {
	}
}
