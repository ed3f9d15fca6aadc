/*
 * Registers the mod's fifteen key mappings and turns player input into messages for the server and
 * into local wheel, pouch, overlay and HUD state. The nested Handler listens on the Forge bus. At
 * HIGHEST priority it handles dojutsu-wheel mouse clicks, jutsu arrow keys, mouse scrolling and
 * hotbar number keys as they arrive. onClientTick then checks key states once per tick. Static
 * hold flags and previous-tick "was" flags let a press be reported once when it starts and a
 * release once when it ends. Whenever f_91074_ is null or f_91080_ is set, every open hold is
 * released and the tracking flags are cleared, so no press stays pending on the server.
 */
package net.quavivel.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.settings.KeyConflictContext;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.quavivel.SageModeVisuals;
import net.quavivel.client.gui.CartaNinjaScreen;
import net.quavivel.client.gui.DojutsuEyeCalibrationScreen;
import net.quavivel.client.gui.SageModeCalibrationScreen;
import net.quavivel.combat.client.NYCombatClientState;
import net.quavivel.combat.client.NYCombatLockOnClient;
import net.quavivel.combat.client.TaijutsuSkillTreeScreen;
import net.quavivel.combat.network.NYCombatToggleMessage;
import net.quavivel.entity.EntitySusanooBase;
import net.quavivel.item.DojutsuSlotInventory;
import net.quavivel.item.ItemDojutsu;
import net.quavivel.item.ItemFlyingThunderGodKunai;
import net.quavivel.item.ItemJutsu;
import net.quavivel.item.ItemRinnegan;
import net.quavivel.item.ItemSenjutsu;
import net.quavivel.item.ItemSuiton;
import net.quavivel.item.JutsuScrollInventory;
import net.quavivel.item.JutsuWheelTarget;
import net.quavivel.network.DojutsuSlotActionMessage;
import net.quavivel.network.HydrificationKeyMessage;
import net.quavivel.network.JutsuBarSelectMessage;
import net.quavivel.network.JutsuHeldUseCancelMessage;
import net.quavivel.network.JutsuKeyMessage;
import net.quavivel.network.JutsuScrollCycleMessage;
import net.quavivel.network.JutsuWheelMessage;
import net.quavivel.network.KageBunshinModeMessage;
import net.quavivel.network.QuavivelNetwork;
import net.quavivel.network.PowerIncreaseKeyMessage;
import net.quavivel.network.SpecialJutsu1KeyMessage;
import net.quavivel.network.SpecialJutsu2KeyMessage;
import net.quavivel.network.SpecialJutsu3KeyMessage;
import net.quavivel.network.SusanooAbilityKeyMessage;
import net.quavivel.network.SusanooModeToggleMessage;
import net.quavivel.susanoo.SusanooAbilitySystem;
import net.quavivel.system.KageBunshinModeManager;

import org.lwjgl.glfw.GLFW;

/**
 * Bound to the mod bus on the client only, so here it delivers onRegisterKeyMappings; the static
 * KeyMapping fields are built when the class loads, before that event fires.
 */
@Mod.EventBusSubscriber(modid = "voidscythe", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class KeyBindings {
	/**
	 * Default R. It drives the jutsu wheel, hydrification key 1, the SpecialJutsu1 hold, and
	 * Susanoo ability 0 in power mode.
	 */
	public static final KeyMapping SPECIAL_JUTSU_1 = new KeyMapping("key.mcreator.specialjutsu1",
			KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_R, "key.mcreator.category");
	/**
	 * Default F. It drives hydrification key 2, the clone-mode message, the kunai mark cycle, the
	 * SpecialJutsu2 hold, and Susanoo ability 1.
	 */
	public static final KeyMapping SPECIAL_JUTSU_2 = new KeyMapping("key.mcreator.specialjutsu2",
			KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_F, "key.mcreator.category");
	/**
	 * Default C. It drives the SpecialJutsu3 hold and Susanoo ability 2.
	 */
	public static final KeyMapping SPECIAL_JUTSU_3 = new KeyMapping("key.mcreator.specialjutsu3",
			KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_C, "key.mcreator.category");
	/**
	 * Default up arrow. It is shared by the held-jutsu key message, the power-increase hold, the
	 * Rinnegan power hold and the Susanoo phase key, depending on which branch of the tick handler
	 * runs.
	 */
	public static final KeyMapping POWER_INCREASE = new KeyMapping("key.mcreator.powerincrease",
			KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_UP, "key.mcreator.category");
	/**
	 * Pairs with POWER_INCREASE: each click sends JutsuKeyMessage(false), where an up click with a
	 * held jutsu sends true.
	 */
	public static final KeyMapping SWITCH_JUTSU_DOWN = new KeyMapping("key.quavivel.switch_jutsu_down",
			KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_DOWN, "key.quavivel.category");
	/**
	 * The two scroll mappings are never polled per tick; onVirtualJutsuArrow matches the raw key
	 * event against them, so a rebind still takes effect.
	 */
	public static final KeyMapping JUTSU_SCROLL_PREV = new KeyMapping("key.quavivel.jutsu_scroll_prev",
			KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_LEFT, "key.quavivel.category");
	public static final KeyMapping JUTSU_SCROLL_NEXT = new KeyMapping("key.quavivel.jutsu_scroll_next",
			KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_RIGHT, "key.quavivel.category");
	/**
	 * A short tap cycles the active eye and a hold of DOJUTSU_WHEEL_HOLD_TICKS opens the dojutsu
	 * wheel; see the switch block in onClientTick.
	 */
	public static final KeyMapping DOJUTSU_SLOT_SWITCH = new KeyMapping("key.quavivel.dojutsu_slot_switch",
			KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_TAB, "key.quavivel.category");
	/**
	 * Opens dojutsu eye calibration or sage mode calibration, with shift choosing between them
	 * when both are possible.
	 */
	public static final KeyMapping DOJUTSU_EYE_CALIBRATION = new KeyMapping("key.quavivel.dojutsu_eye_calibration",
			KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_K, "key.quavivel.category");
	public static final KeyMapping DOJUTSU_POWER_TOGGLE = new KeyMapping("key.quavivel.dojutsu_power_toggle",
			KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_J, "key.quavivel.category");
	public static final KeyMapping SUSANOO_POWER_MODE = new KeyMapping("key.quavivel.susanoo_power_mode",
			KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_U, "key.quavivel.category");
	public static final KeyMapping NYCOMBAT_LOCK_ON = new KeyMapping("key.quavivel.nycombat_lock_on",
			KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_H, "key.quavivel.category");
	public static final KeyMapping NYCOMBAT_MODE = new KeyMapping("key.quavivel.nycombat_mode",
			KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_G, "key.quavivel.category");
	public static final KeyMapping TAIJUTSU_SKILL_TREE = new KeyMapping("key.quavivel.taijutsu_skill_tree",
			KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_B, "key.quavivel.category");
	public static final KeyMapping NINJA_CARD = new KeyMapping("key.quavivel.carta_ninja",
			KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_N, "key.quavivel.category");

	/**
	 * Each mapping declared above must also be registered here, or it gets no input and does not
	 * show in the controls list.
	 */
	@SubscribeEvent
	public static void onRegisterKeyMappings(RegisterKeyMappingsEvent event) {
		event.register(SPECIAL_JUTSU_1);
		event.register(SPECIAL_JUTSU_2);
		event.register(SPECIAL_JUTSU_3);
		event.register(POWER_INCREASE);
		event.register(SWITCH_JUTSU_DOWN);
		event.register(JUTSU_SCROLL_PREV);
		event.register(JUTSU_SCROLL_NEXT);
		event.register(DOJUTSU_SLOT_SWITCH);
		event.register(DOJUTSU_EYE_CALIBRATION);
		event.register(DOJUTSU_POWER_TOGGLE);
		event.register(SUSANOO_POWER_MODE);
		event.register(NYCOMBAT_LOCK_ON);
		event.register(NYCOMBAT_MODE);
		event.register(TAIJUTSU_SKILL_TREE);
		event.register(NINJA_CARD);
	}

	/**
	 * No bus is named, so this nested class is bound to the Forge game bus, where input and tick
	 * events are posted.
	 */
	@Mod.EventBusSubscriber(modid = "voidscythe", value = Dist.CLIENT)
	public static class Handler {
		/**
		 * Set from the moment SpecialJutsu1KeyMessage(true) is sent until the matching false is
		 * sent; releaseAllDojutsuHolds clears it together with the other hold flags.
		 */
		private static boolean r1DojutsuHold;
		private static boolean f2DojutsuHold;
		private static boolean c3DojutsuHold;
		/**
		 * The last pressed state sent to the server for each Susanoo ability index 0 to 2, so
		 * routeSusanooKeys sends only changes.
		 */
		private static boolean rSusanooHold;
		private static boolean fSusanooHold;
		private static boolean cSusanooHold;
		/**
		 * True while a HydrificationKeyMessage press for key 1 or key 2 is open; it takes
		 * precedence over every other R or F handling until released.
		 */
		private static boolean hydrificationKey1Hold;
		private static boolean hydrificationKey2Hold;
		/**
		 * The key states from the previous tick, used to spot a rising edge such as rDown &&
		 * !wasR. Branches that reset them to false cause a key still held on the next tick to
		 * count as a new press.
		 */
		private static boolean wasR;
		private static boolean wasF;
		private static boolean wasC;
		private static boolean wasPowerInc;
		private static boolean wasDojutsuSlotSwitch;
		/**
		 * True while the Rinnegan power hold is sending PowerIncreaseKeyMessage each tick; it
		 * keeps that path active even after shift is let go.
		 */
		private static boolean painBodyPowerHold;
		/**
		 * Counts consecutive ticks the switch key has been down; it restarts at 1 on the first
		 * tick of each new press.
		 */
		private static int dojutsuSlotSwitchTicks;
		/**
		 * Trace: the first held tick counts 1, so the wheel opens on the sixth held tick if
		 * DojutsuWheelState.canOpen allows it; releasing at a count of 5 or less sends
		 * CYCLE_ACTIVE_EYE instead.
		 */
		private static final int DOJUTSU_WHEEL_HOLD_TICKS = 6;

		/**
		 * With receiveCanceled set, this still runs when another listener has cancelled the click.
		 * Buttons 0 and 1 are swallowed while the wheel is open, and button 1 chooses the
		 * right-slot actions.
		 */
		@SubscribeEvent(priority = EventPriority.HIGHEST, receiveCanceled = true)
		public static void onDojutsuWheelMouse(InputEvent.MouseButton.Pre event) {
			if (!DojutsuWheelState.isOpen())
				return;
			int button = event.getButton();
			if (button != 0 && button != 1)
				return;
			// The cancel comes before the action check, so every event for these buttons is hidden
			// from the game, not only the one acted on.
			event.setCanceled(true);
			if (event.getAction() != 1)
				return;
			Minecraft mc = Minecraft.m_91087_();
			// The wheel cannot stay open without f_91074_ or with f_91080_ set, so the click
			// closes it instead of assigning.
			if (mc.f_91074_ == null || mc.f_91080_ != null) {
				DojutsuWheelState.close();
				return;
			}
			// A click consumed by page navigation must not also assign the hovered entry.
			if (DojutsuWheelState.handlePageClick(mc))
				return;
			// Hover is recomputed from the current cursor so the assignment matches where the
			// click landed, not the state from the last tick.
			DojutsuWheelState.computeHovered(mc);
			assignHoveredDojutsuSlot(mc, button);
		}

		/**
		 * Arrow presses become scroll-cycle messages only while the jutsu row is active and
		 * f_91080_ is null. If both mappings match the key, prev wins and -1 is sent.
		 */
		@SubscribeEvent(priority = EventPriority.HIGHEST)
		public static void onVirtualJutsuArrow(InputEvent.Key event) {
			if (event.getAction() != 1)
				return;
			Minecraft mc = Minecraft.m_91087_();
			if (mc.f_91074_ == null || mc.f_91080_ != null || !JutsuScrollInventory.isRowActive(mc.f_91074_))
				return;
			boolean prev = JUTSU_SCROLL_PREV.m_90832_(event.getKey(), event.getScanCode());
			boolean next = JUTSU_SCROLL_NEXT.m_90832_(event.getKey(), event.getScanCode());
			if (!prev && !next)
				return;
			// The wheel's layout depends on the current scroll row, so it is closed before the row
			// changes.
			if (JutsuWheelState.isOpen())
				JutsuWheelState.close();
			JutsuHudState.hideDetailsForScrollChange();
			QuavivelNetwork.PACKET_HANDLER.sendToServer(new JutsuScrollCycleMessage(prev ? -1 : 1));
		}

		/**
		 * Any scroll closes the jutsu wheel, even when the rest is skipped. Otherwise the scroll
		 * cycles the jutsu row, unless Screen.m_96637_() is true, and a delta of 0.0 is ignored.
		 */
		@SubscribeEvent(priority = EventPriority.HIGHEST)
		public static void onVanillaHotbarScroll(InputEvent.MouseScrollingEvent event) {
			if (JutsuWheelState.isOpen())
				JutsuWheelState.close();
			Minecraft mc = Minecraft.m_91087_();
			if (mc.f_91074_ == null || mc.f_91074_.m_5833_() || mc.f_91080_ != null
					|| !JutsuScrollInventory.isRowActive(mc.f_91074_) || Screen.m_96637_())
				return;
			double delta = event.getScrollDelta();
			if (delta == 0.0)
				return;
			// Cancelling stops the vanilla hotbar from also moving. Trace: a delta of 1.0 sends -1
			// and a delta of -2.0 sends +1.
			event.setCanceled(true);
			JutsuHudState.hideDetailsForScrollChange();
			QuavivelNetwork.PACKET_HANDLER.sendToServer(new JutsuScrollCycleMessage(delta > 0.0 ? -1 : 1));
		}

		/**
		 * Hotbar keys pick a slot on the jutsu bar while the row is active. Any key event whose
		 * action is 1 first closes the jutsu wheel, even when no slot is picked.
		 */
		@SubscribeEvent(priority = EventPriority.HIGHEST)
		public static void onCombatBarKey(InputEvent.Key event) {
			if (event.getAction() != 1)
				return;
			Minecraft mc = Minecraft.m_91087_();
			if (JutsuWheelState.isOpen())
				JutsuWheelState.close();
			if (mc.f_91074_ == null || mc.f_91074_.m_5833_() || mc.f_91080_ != null
					|| !JutsuScrollInventory.isRowActive(mc.f_91074_))
				return;
			// Trace: a quick width of 4 gives barSlots 5, so hotbar indices 0 to 4 send
			// JutsuBarSelectMessage. Higher indices have their clicks drained but send nothing.
			int barSlots = JutsuScrollInventory.getActiveQuickWidth(mc.f_91074_) + 1;
			for (int i = 0; i < mc.f_91066_.f_92056_.length; ++i) {
				KeyMapping key = mc.f_91066_.f_92056_[i];
				if (!key.m_90832_(event.getKey(), event.getScanCode()))
					continue;
				// consume the vanilla hotbar clicks so the held slot does not change
				while (key.m_90859_()) {
				}
				// Only the first matching hotbar mapping is handled, because the loop returns
				// after any match.
				if (i < barSlots) {
					JutsuHudState.hideDetailsForScrollChange();
					QuavivelNetwork.PACKET_HANDLER.sendToServer(new JutsuBarSelectMessage(i));
				}
				return;
			}
		}

		/**
		 * Runs once per tick in the END phase. The branches are taken in order: cleanup, ninja
		 * card, lock-on, combat mode, skill tree, Susanoo mode toggle, calibration, power toggle,
		 * Susanoo power mode, dojutsu wheel, switch tap or hold, then R, C, F and the up/down
		 * keys. Most earlier branches return and skip everything after them.
		 */
		@SubscribeEvent
		public static void onClientTick(TickEvent.ClientTickEvent event) {
			if (event.phase != TickEvent.Phase.END)
				return;
			Minecraft mc = Minecraft.m_91087_();
			// With no f_91074_ or with f_91080_ set, all overlays close and every hold is
			// released. The switch counter and the was-flags reset so nothing resumes when play
			// continues.
			if (mc.f_91074_ == null || mc.f_91080_ != null) {
				cancelHeldUse(mc);
				if (JutsuWheelState.isOpen())
					JutsuWheelState.close();
				if (JutsuPouchState.isOpen())
					JutsuPouchState.close();
				if (DojutsuWheelState.isOpen())
					DojutsuWheelState.close();
				CartaNinjaOverlayState.close();
				// Clicks queued for the ninja card while this state lasts are discarded, so the
				// card does not open later from a stale press.
				drainNinjaCardClicks();
				releaseAllDojutsuHolds(mc);
				releaseAllSusanooHolds(mc, true);
				wasDojutsuSlotSwitch = false;
				wasPowerInc = false;
				wasC = false;
				wasF = false;
				wasR = false;
				dojutsuSlotSwitchTicks = 0;
				return;
			}
			if (NINJA_CARD.m_90859_()) {
				CartaNinjaScreen.open();
				return;
			}
			// Lock-on, combat mode and the skill tree each close overlays, release holds and zero
			// the edge flags before acting, so their ticks start no jutsu.
			if (NYCOMBAT_LOCK_ON.m_90859_()) {
				if (JutsuWheelState.isOpen())
					JutsuWheelState.close();
				if (JutsuPouchState.isOpen())
					JutsuPouchState.close();
				if (DojutsuWheelState.isOpen())
					DojutsuWheelState.close();
				releaseAllDojutsuHolds(mc);
				QuavivelNetwork.PACKET_HANDLER.sendToServer(NYCombatLockOnClient.buildToggleMessage(mc));
				wasR = false;
				wasF = false;
				wasC = false;
				wasPowerInc = false;
				wasDojutsuSlotSwitch = false;
				dojutsuSlotSwitchTicks = 0;
				return;
			}
			if (NYCOMBAT_MODE.m_90859_()) {
				if (JutsuWheelState.isOpen())
					JutsuWheelState.close();
				if (JutsuPouchState.isOpen())
					JutsuPouchState.close();
				if (DojutsuWheelState.isOpen())
					DojutsuWheelState.close();
				releaseAllDojutsuHolds(mc);
				// Read before predictToggle flips the local state; a held use is cancelled only
				// when combat mode is being turned off.
				boolean enteringCombat = !NYCombatClientState.isEnabled();
				if (!enteringCombat)
					cancelHeldUse(mc);
				NYCombatClientState.predictToggle();
				JutsuHudState.onRowToggleRequested(enteringCombat);
				QuavivelNetwork.PACKET_HANDLER.sendToServer(new NYCombatToggleMessage());
				wasR = false;
				wasF = false;
				wasC = false;
				wasPowerInc = false;
				wasDojutsuSlotSwitch = false;
				dojutsuSlotSwitchTicks = 0;
				return;
			}
			if (TAIJUTSU_SKILL_TREE.m_90859_()) {
				if (JutsuWheelState.isOpen())
					JutsuWheelState.close();
				if (JutsuPouchState.isOpen())
					JutsuPouchState.close();
				if (DojutsuWheelState.isOpen())
					DojutsuWheelState.close();
				releaseAllDojutsuHolds(mc);
				TaijutsuSkillTreeScreen.open();
				wasR = false;
				wasF = false;
				wasC = false;
				wasPowerInc = false;
				wasDojutsuSlotSwitch = false;
				dojutsuSlotSwitchTicks = 0;
				return;
			}
			boolean held = hasHeldJutsu(mc);
			boolean rDown = SPECIAL_JUTSU_1.m_90857_();
			boolean fDown = SPECIAL_JUTSU_2.m_90857_();
			boolean cDown = SPECIAL_JUTSU_3.m_90857_();
			boolean switchDown = DOJUTSU_SLOT_SWITCH.m_90857_();
			// Leaving power mode releases the Susanoo holds. Entering it releases the dojutsu
			// holds, which also releases the Susanoo ones. The was-flags copy the current keys so
			// keys held through the toggle do not fire as new presses next tick.
			if (SUSANOO_POWER_MODE.m_90859_()) {
				boolean powerModeWasActive = SusanooAbilitySystem.isPowerMode(mc.f_91074_);
				if (powerModeWasActive) {
					releaseAllSusanooHolds(mc, true);
				} else {
					releaseAllDojutsuHolds(mc);
				}
				if (JutsuWheelState.isOpen())
					JutsuWheelState.close();
				if (JutsuPouchState.isOpen())
					JutsuPouchState.close();
				if (DojutsuWheelState.isOpen())
					DojutsuWheelState.close();
				EntitySusanooBase susanoo = SusanooAbilitySystem.resolveOwnedSusanoo(mc.f_91074_);
				// predict the mode flip locally; the server toggle follows
				if (powerModeWasActive || susanoo != null)
					mc.f_91074_.getPersistentData().m_128379_("QuavivelSusanooPowerMode", !powerModeWasActive);
				QuavivelNetwork.PACKET_HANDLER.sendToServer(new SusanooModeToggleMessage());
				wasR = rDown;
				wasF = fDown;
				wasC = cDown;
				return;
			}
			// Cases traced from the condition: no shift with a dojutsu target opens eye
			// calibration. No sage type and no target shows the no_active message and moves on to
			// the next queued click. Shift held, or no dojutsu target, with sage available opens
			// sage calibration.
			while (DOJUTSU_EYE_CALIBRATION.m_90859_()) {
				boolean shiftHeld = Screen.m_96638_();
				ItemSenjutsu.Type sageType = mc.f_91074_ != null
						? SageModeVisuals.getActiveType(mc.f_91074_)
						: ItemSenjutsu.Type.NONE;
				boolean sageAvailable = sageType != ItemSenjutsu.Type.NONE
						&& SageModeVisuals.shouldRender(mc.f_91074_);
				CalibrationTarget calibrationTarget = activeDojutsuCalibrationTarget(mc);
				// shift picks sage mode calibration when both are available
				if (!shiftHeld && calibrationTarget != null || !sageAvailable) {
					if (calibrationTarget != null) {
						if (JutsuWheelState.isOpen())
							JutsuWheelState.close();
						if (JutsuPouchState.isOpen())
							JutsuPouchState.close();
						if (DojutsuWheelState.isOpen())
							DojutsuWheelState.close();
						releaseAllDojutsuHolds(mc);
						DojutsuEyeCalibrationScreen.open(calibrationTarget.slot(), calibrationTarget.eye());
						wasR = false;
						wasF = false;
						wasC = false;
						wasPowerInc = false;
						wasDojutsuSlotSwitch = false;
						dojutsuSlotSwitchTicks = 0;
						return;
					}
					if (mc.f_91074_ != null)
						mc.f_91074_.m_5661_(
								Component.m_237115_("chattext.quavivel.visual_calibration.no_active"), true);
					// Each further queued click repeats the message, and the loop ends when the
					// clicks run out.
					continue;
				}
				if (JutsuWheelState.isOpen())
					JutsuWheelState.close();
				if (JutsuPouchState.isOpen())
					JutsuPouchState.close();
				if (DojutsuWheelState.isOpen())
					DojutsuWheelState.close();
				releaseAllDojutsuHolds(mc);
				SageModeCalibrationScreen.open(sageType);
				wasR = false;
				wasF = false;
				wasC = false;
				wasPowerInc = false;
				wasDojutsuSlotSwitch = false;
				dojutsuSlotSwitchTicks = 0;
				return;
			}
			// Every queued click sends its own TOGGLE_ENABLED, so two clicks in one tick send two
			// toggles.
			while (DOJUTSU_POWER_TOGGLE.m_90859_()) {
				QuavivelNetwork.PACKET_HANDLER.sendToServer(new DojutsuSlotActionMessage(DojutsuSlotActionMessage.Action.TOGGLE_ENABLED));
			}
			// In power mode, R, F and C drive Susanoo abilities and the up key drives the phase
			// key. All normal jutsu handling below is skipped for that tick.
			if (SusanooAbilitySystem.isPowerMode(mc.f_91074_)) {
				if (JutsuWheelState.isOpen())
					JutsuWheelState.close();
				if (JutsuPouchState.isOpen())
					JutsuPouchState.close();
				if (DojutsuWheelState.isOpen())
					DojutsuWheelState.close();
				routeSusanooKeys(rDown, fDown, cDown);
				routeSusanooPhaseKey();
				wasR = rDown;
				wasF = fDown;
				wasC = cDown;
				return;
			}
			// While the dojutsu wheel is open, hover follows the cursor and the f_92096_ and
			// f_92095_ mappings get m_7249_(false) each tick. The wheel stays open only while the
			// switch key is down.
			if (DojutsuWheelState.isOpen()) {
				DojutsuWheelState.computeHovered(mc);
				mc.f_91066_.f_92096_.m_7249_(false);
				mc.f_91066_.f_92095_.m_7249_(false);
				if (!switchDown) {
					// Closing on release also clears the switch tracking, so the same release is
					// not read as a tap that cycles the eye.
					DojutsuWheelState.close();
					wasDojutsuSlotSwitch = false;
					dojutsuSlotSwitchTicks = 0;
				}
				wasR = rDown;
				wasF = fDown;
				wasC = cDown;
				wasPowerInc = POWER_INCREASE.m_90857_();
				return;
			}
			// Tap and hold on the switch key are detected only while neither the jutsu wheel nor
			// the pouch is open.
			if (!JutsuWheelState.isOpen() && !JutsuPouchState.isOpen()) {
				// holding the switch key opens the wheel, a short tap cycles the active eye
				if (switchDown) {
					if (!wasDojutsuSlotSwitch)
						dojutsuSlotSwitchTicks = 0;
					++dojutsuSlotSwitchTicks;
					// When canOpen is false, the count keeps rising but nothing opens. The release
					// then still sends a cycle, because the tap branch also accepts !canOpen.
					if (dojutsuSlotSwitchTicks >= DOJUTSU_WHEEL_HOLD_TICKS
							&& DojutsuWheelState.canOpen(mc)) {
						releaseAllDojutsuHolds(mc);
						DojutsuWheelState.open();
						wasR = rDown;
						wasF = fDown;
						wasC = cDown;
						wasPowerInc = POWER_INCREASE.m_90857_();
						wasDojutsuSlotSwitch = true;
						return;
					}
					wasR = rDown;
					wasF = fDown;
					wasC = cDown;
					wasPowerInc = POWER_INCREASE.m_90857_();
					wasDojutsuSlotSwitch = true;
					return;
				}
				// The first tick after the switch key is released decides between a tap and a hold
				// that ended without action.
				if (wasDojutsuSlotSwitch) {
					if (dojutsuSlotSwitchTicks < DOJUTSU_WHEEL_HOLD_TICKS || !DojutsuWheelState.canOpen(mc)) {
						releaseAllDojutsuHolds(mc);
						QuavivelNetwork.PACKET_HANDLER.sendToServer(
								new DojutsuSlotActionMessage(DojutsuSlotActionMessage.Action.CYCLE_ACTIVE_EYE));
						wasDojutsuSlotSwitch = false;
						dojutsuSlotSwitchTicks = 0;
						wasR = false;
						wasF = false;
						wasC = false;
						wasPowerInc = false;
						return;
					}
					// Reached after a hold of at least DOJUTSU_WHEEL_HOLD_TICKS while the wheel
					// could open, so the release sends nothing.
					wasDojutsuSlotSwitch = false;
					dojutsuSlotSwitchTicks = 0;
				}
				wasDojutsuSlotSwitch = false;
			} else if (!switchDown) {
				wasDojutsuSlotSwitch = false;
				dojutsuSlotSwitchTicks = 0;
			}
			boolean hydrificationHeld = hydrificationActive(mc);
			// R precedence: an open hydrification hold, then a new hydrification press, then
			// releasing R with the jutsu wheel open, then an open SpecialJutsu1 hold, then a fresh
			// press.
			if (hydrificationKey1Hold) {
				if (!rDown) {
					QuavivelNetwork.PACKET_HANDLER.sendToServer(
							new HydrificationKeyMessage(1, false));
					hydrificationKey1Hold = false;
				}
			} else if (rDown && !wasR && hydrificationHeld) {
				if (JutsuWheelState.isOpen())
					JutsuWheelState.close();
				if (DojutsuWheelState.isOpen())
					DojutsuWheelState.close();
				QuavivelNetwork.PACKET_HANDLER.sendToServer(
						new HydrificationKeyMessage(1, true));
				hydrificationKey1Hold = true;
			} else if (JutsuWheelState.isOpen()) {
				// The wheel opened by an R press is confirmed by releasing R. The hovered index is
				// sent only if predictSelection accepts it, and the wheel closes either way.
				if (!rDown) {
					int hovered = JutsuWheelState.getHovered();
					JutsuWheelTarget target = JutsuWheelState.getTarget();
					if (hovered >= 0 && target != null && JutsuWheelState.predictSelection(hovered)) {
						QuavivelNetwork.PACKET_HANDLER.sendToServer(new JutsuWheelMessage(hovered, target));
						JutsuHudState.showDetails();
					}
					JutsuWheelState.close();
				}
			} else if (r1DojutsuHold) {
				// While the hold lasts, SpecialJutsu1KeyMessage(true) is sent again every tick,
				// and one false is sent on the tick R is seen up.
				if (rDown) {
					QuavivelNetwork.PACKET_HANDLER.sendToServer(new SpecialJutsu1KeyMessage(true));
				} else {
					QuavivelNetwork.PACKET_HANDLER.sendToServer(new SpecialJutsu1KeyMessage(false));
					r1DojutsuHold = false;
				}
			} else if (rDown && !wasR) {
				// A held jutsu item makes R open the jutsu wheel for handToUse's hand, after
				// cancelling a use that m_6117_() reports. With no jutsu item held, R starts the
				// SpecialJutsu1 hold instead.
				if (held) {
					if (mc.f_91074_.m_6117_())
						cancelHeldUse(mc);
					if (DojutsuWheelState.isOpen())
						DojutsuWheelState.close();
					JutsuWheelState.open(handToUse(mc));
				} else {
					r1DojutsuHold = true;
					QuavivelNetwork.PACKET_HANDLER.sendToServer(new SpecialJutsu1KeyMessage(true));
				}
			}
			wasR = rDown;
			if (c3DojutsuHold) {
				if (!cDown) {
					QuavivelNetwork.PACKET_HANDLER.sendToServer(new SpecialJutsu3KeyMessage(false));
					c3DojutsuHold = false;
				}
			} else if (cDown && !wasC && !JutsuWheelState.isOpen()) {
				c3DojutsuHold = true;
				QuavivelNetwork.PACKET_HANDLER.sendToServer(new SpecialJutsu3KeyMessage(true));
			}
			wasC = cDown;
			ItemStack hiraishinKunai = heldHiraishinKunai(mc);
			boolean hiraishinKunaiReady = hiraishinKunai
					.m_41720_() instanceof ItemFlyingThunderGodKunai;
			// On a fresh F press the options are tried in order: hydrification, clone mode, the
			// kunai mark cycle, then the SpecialJutsu2 hold.
			boolean kageBunshinMode = mc.f_91074_ != null
					&& KageBunshinModeManager.isKageBunshinSelected(mc.f_91074_);
			if (hydrificationKey2Hold) {
				if (!fDown) {
					QuavivelNetwork.PACKET_HANDLER.sendToServer(
							new HydrificationKeyMessage(2, false));
					hydrificationKey2Hold = false;
				}
			} else if (f2DojutsuHold) {
				if (fDown) {
					// The JutsuKey2Pressed flag in the player's persistent data follows the
					// SpecialJutsu2 hold on the client, set while held and cleared on release.
					mc.f_91074_.getPersistentData().m_128379_("JutsuKey2Pressed", true);
					QuavivelNetwork.PACKET_HANDLER.sendToServer(new SpecialJutsu2KeyMessage(true));
				} else {
					mc.f_91074_.getPersistentData().m_128379_("JutsuKey2Pressed", false);
					QuavivelNetwork.PACKET_HANDLER.sendToServer(new SpecialJutsu2KeyMessage(false));
					f2DojutsuHold = false;
				}
			} else if (!JutsuWheelState.isOpen()) {
				if (fDown && !wasF && hydrificationHeld) {
					QuavivelNetwork.PACKET_HANDLER.sendToServer(
							new HydrificationKeyMessage(2, true));
					hydrificationKey2Hold = true;
				} else if (fDown && !wasF && kageBunshinMode) {
					QuavivelNetwork.PACKET_HANDLER.sendToServer(new KageBunshinModeMessage());
				} else if (fDown && !wasF && hiraishinKunaiReady) {
					QuavivelNetwork.PACKET_HANDLER.sendToServer(
							new ItemFlyingThunderGodKunai.CycleMarkMessage(
									6));
				} else if (fDown && !wasF) {
					f2DojutsuHold = true;
					mc.f_91074_.getPersistentData().m_128379_("JutsuKey2Pressed", true);
					QuavivelNetwork.PACKET_HANDLER.sendToServer(new SpecialJutsu2KeyMessage(true));
				} else if (!fDown && wasF && f2DojutsuHold) {
					mc.f_91074_.getPersistentData().m_128379_("JutsuKey2Pressed", false);
					QuavivelNetwork.PACKET_HANDLER.sendToServer(new SpecialJutsu2KeyMessage(false));
					f2DojutsuHold = false;
				}
			}
			wasF = fDown;
			// While the jutsu wheel or pouch is open, up and down clicks are drained and dropped,
			// and an open Rinnegan power hold is released.
			if (JutsuWheelState.isOpen() || JutsuPouchState.isOpen()) {
				if (painBodyPowerHold) {
					QuavivelNetwork.PACKET_HANDLER.sendToServer(new PowerIncreaseKeyMessage(false));
					painBodyPowerHold = false;
				}
				POWER_INCREASE.m_90859_();
				SWITCH_JUTSU_DOWN.m_90859_();
			} else {
				boolean upDown = POWER_INCREASE.m_90857_();
				// The Rinnegan power hold starts only with up, Screen.m_96638_() and an active
				// Rinnegan. It then continues on painBodyPowerHold alone, sending
				// PowerIncreaseKeyMessage(upDown) each held tick plus one false on the release
				// tick.
				boolean painToggleDown = painBodyPowerHold
						|| upDown && Screen.m_96638_() && hasActiveRinnegan(mc);
				if (painToggleDown) {
					POWER_INCREASE.m_90859_();
					if (upDown || wasPowerInc || painBodyPowerHold)
						QuavivelNetwork.PACKET_HANDLER.sendToServer(new PowerIncreaseKeyMessage(upDown));
					painBodyPowerHold = upDown;
				} else {
					// The click is drained even when held is false, so it cannot queue up. Without
					// a held jutsu, PowerIncreaseKeyMessage is sent every tick up is down and once
					// more as false on the tick after release.
					if (POWER_INCREASE.m_90859_() && held)
						QuavivelNetwork.PACKET_HANDLER.sendToServer(new JutsuKeyMessage(true));
					if (!held && (upDown || wasPowerInc)) {
						QuavivelNetwork.PACKET_HANDLER.sendToServer(new PowerIncreaseKeyMessage(upDown));
					}
				}
				if (SWITCH_JUTSU_DOWN.m_90859_())
					QuavivelNetwork.PACKET_HANDLER.sendToServer(new JutsuKeyMessage(false));
				wasPowerInc = upDown;
			}
		}

		/**
		 * Discards every queued ninja-card click without acting on it.
		 */
		private static void drainNinjaCardClicks() {
			while (NINJA_CARD.m_90859_()) {
			}
		}

		/**
		 * Button 1 targets the right slot and any other button the left. A normal-eye entry clears
		 * that slot. Any other entry sets it from its storage slot, while a negative storage slot
		 * sends nothing. Feedback names the item only when m_41619_() is false for its stack.
		 */
		private static void assignHoveredDojutsuSlot(Minecraft mc, int button) {
			DojutsuWheelState.Entry entry = DojutsuWheelState.getHoveredEntry();
			if (entry == null)
				return;
			boolean right = button == 1;
			if (entry.normalEye()) {
				DojutsuSlotActionMessage.Action action = right
						? DojutsuSlotActionMessage.Action.CLEAR_RIGHT_SLOT
						: DojutsuSlotActionMessage.Action.CLEAR_LEFT_SLOT;
				QuavivelNetwork.PACKET_HANDLER.sendToServer(new DojutsuSlotActionMessage(action));
				DojutsuWheelState.setFeedback(Component.m_237115_(right
						? "chattext.quavivel.dojutsu_slot.normal_right"
						: "chattext.quavivel.dojutsu_slot.normal_left"));
				return;
			}
			int storageSlot = entry.storageSlot();
			if (storageSlot < 0)
				return;
			DojutsuSlotActionMessage.Action action = right
					? DojutsuSlotActionMessage.Action.SET_RIGHT_SLOT
					: DojutsuSlotActionMessage.Action.SET_LEFT_SLOT;
			QuavivelNetwork.PACKET_HANDLER.sendToServer(new DojutsuSlotActionMessage(action, storageSlot));
			ItemStack stack = DojutsuWheelState.stackForSlot(mc, storageSlot);
			if (!stack.m_41619_())
				DojutsuWheelState.setFeedback(Component.m_237110_(right
						? "chattext.quavivel.dojutsu_slot.assigned_right"
						: "chattext.quavivel.dojutsu_slot.assigned_left", new Object[] { stack.m_41786_() }));
		}

		/**
		 * Sends a release for each open hold and clears its flag, finishing with the Susanoo holds
		 * marked as cancelled. Without f_91074_, nothing is sent and the flags keep their values.
		 */
		private static void releaseAllDojutsuHolds(Minecraft mc) {
			if (mc.f_91074_ == null)
				return;
			if (hydrificationKey1Hold) {
				QuavivelNetwork.PACKET_HANDLER.sendToServer(
						new HydrificationKeyMessage(1, false));
				hydrificationKey1Hold = false;
			}
			if (hydrificationKey2Hold) {
				QuavivelNetwork.PACKET_HANDLER.sendToServer(
						new HydrificationKeyMessage(2, false));
				hydrificationKey2Hold = false;
			}
			if (r1DojutsuHold) {
				QuavivelNetwork.PACKET_HANDLER.sendToServer(new SpecialJutsu1KeyMessage(false));
				r1DojutsuHold = false;
			}
			if (c3DojutsuHold) {
				QuavivelNetwork.PACKET_HANDLER.sendToServer(new SpecialJutsu3KeyMessage(false));
				c3DojutsuHold = false;
			}
			if (f2DojutsuHold) {
				mc.f_91074_.getPersistentData().m_128379_("JutsuKey2Pressed", false);
				QuavivelNetwork.PACKET_HANDLER.sendToServer(new SpecialJutsu2KeyMessage(false));
				f2DojutsuHold = false;
			}
			if (painBodyPowerHold) {
				QuavivelNetwork.PACKET_HANDLER.sendToServer(new PowerIncreaseKeyMessage(false));
				painBodyPowerHold = false;
			}
			releaseAllSusanooHolds(mc, true);
		}

		/**
		 * Sends a message only when a key's state differs from the last one sent, with R, F and C
		 * mapped to ability indices 0, 1 and 2 and canceled set to false.
		 */
		private static void routeSusanooKeys(boolean rDown, boolean fDown, boolean cDown) {
			if (rDown != rSusanooHold) {
				QuavivelNetwork.PACKET_HANDLER.sendToServer(
						new SusanooAbilityKeyMessage(0, rDown, false));
				rSusanooHold = rDown;
			}
			if (fDown != fSusanooHold) {
				QuavivelNetwork.PACKET_HANDLER.sendToServer(
						new SusanooAbilityKeyMessage(1, fDown, false));
				fSusanooHold = fDown;
			}
			if (cDown != cSusanooHold) {
				QuavivelNetwork.PACKET_HANDLER.sendToServer(
						new SusanooAbilityKeyMessage(2, cDown, false));
				cSusanooHold = cDown;
			}
		}

		/**
		 * Unlike the normal up-key path, the phase key sends only on a change of state, never once
		 * per held tick. The queued up clicks are drained so they do not fire after power mode
		 * ends.
		 */
		private static void routeSusanooPhaseKey() {
			boolean upDown = POWER_INCREASE.m_90857_();
			POWER_INCREASE.m_90859_();
			if (upDown != wasPowerInc)
				QuavivelNetwork.PACKET_HANDLER.sendToServer(new PowerIncreaseKeyMessage(upDown));
			wasPowerInc = upDown;
		}

		/**
		 * Sends a release with the given canceled flag for each open Susanoo hold. Without
		 * f_91074_, the flags are cleared without any message, since none can be sent.
		 */
		private static void releaseAllSusanooHolds(Minecraft mc, boolean canceled) {
			if (mc.f_91074_ == null) {
				rSusanooHold = false;
				fSusanooHold = false;
				cSusanooHold = false;
				return;
			}
			if (rSusanooHold) {
				QuavivelNetwork.PACKET_HANDLER.sendToServer(
						new SusanooAbilityKeyMessage(0, false, canceled));
				rSusanooHold = false;
			}
			if (fSusanooHold) {
				QuavivelNetwork.PACKET_HANDLER.sendToServer(
						new SusanooAbilityKeyMessage(1, false, canceled));
				fSusanooHold = false;
			}
			if (cSusanooHold) {
				QuavivelNetwork.PACKET_HANDLER.sendToServer(
						new SusanooAbilityKeyMessage(2, false, canceled));
				cSusanooHold = false;
			}
		}

		/**
		 * Acts only when the jutsu row is active and m_6117_() is true, telling both the server
		 * and the HUD to stop the held use.
		 */
		private static void cancelHeldUse(Minecraft mc) {
			if (mc.f_91074_ == null || !JutsuScrollInventory.isRowActive(mc.f_91074_) || !mc.f_91074_.m_6117_())
				return;
			QuavivelNetwork.PACKET_HANDLER.sendToServer(new JutsuHeldUseCancelMessage());
			JutsuHudState.cancelHeldUse();
		}

		/**
		 * True only when an active dojutsu slot reference exists and its stack passes
		 * ItemRinnegan.isRinneganPowerStack.
		 */
		private static boolean hasActiveRinnegan(Minecraft mc) {
			if (mc.f_91074_ == null)
				return false;
			DojutsuSlotInventory.StackRef active = DojutsuSlotInventory.getActiveRef(mc.f_91074_);
			return active != null && ItemRinnegan.isRinneganPowerStack(active.get());
		}

		/**
		 * Requires a Suiton ranged item in either held stack and a positive
		 * HydrificationEntityIdKey; a value of 0 counts as inactive.
		 */
		private static boolean hydrificationActive(Minecraft mc) {
			return mc.f_91074_ != null && holdingSuiton(mc)
					&& mc.f_91074_.getPersistentData().m_128451_("HydrificationEntityIdKey") > 0;
		}

		private static boolean holdingSuiton(Minecraft mc) {
			return mc.f_91074_ != null && (mc.f_91074_.m_21205_().m_41720_() instanceof ItemSuiton.RangedItem
					|| mc.f_91074_.m_21206_().m_41720_() instanceof ItemSuiton.RangedItem);
		}

		/**
		 * Tries the active eye first, then the opposite one, returning the first whose slot is
		 * non-negative and holds an ItemDojutsu.Base. If neither does, it returns null and
		 * calibration falls back to sage mode or the message.
		 */
		private static CalibrationTarget activeDojutsuCalibrationTarget(Minecraft mc) {
			if (mc.f_91074_ == null)
				return null;
			DojutsuSlotInventory.Eye active = DojutsuSlotInventory.getActiveEye(mc.f_91074_);
			int slot = DojutsuSlotInventory.getEyeSlot(mc.f_91074_, active);
			if (slot >= 0 && DojutsuSlotInventory.getStack(mc.f_91074_, slot)
					.m_41720_() instanceof ItemDojutsu.Base)
				return new CalibrationTarget(slot, active);
			DojutsuSlotInventory.Eye opposite = active.opposite();
			slot = DojutsuSlotInventory.getEyeSlot(mc.f_91074_, opposite);
			if (slot >= 0 && DojutsuSlotInventory.getStack(mc.f_91074_, slot)
					.m_41720_() instanceof ItemDojutsu.Base)
				return new CalibrationTarget(slot, opposite);
			return null;
		}

		/**
		 * The m_21205_ stack is checked before m_21206_. ItemStack.f_41583_ is returned when
		 * neither holds the kunai, which makes the caller's instanceof test false.
		 */
		private static ItemStack heldHiraishinKunai(Minecraft mc) {
			if (mc.f_91074_ == null)
				return ItemStack.f_41583_;
			ItemStack main = mc.f_91074_.m_21205_();
			if (main.m_41720_() instanceof ItemFlyingThunderGodKunai)
				return main;
			ItemStack off = mc.f_91074_.m_21206_();
			return off.m_41720_() instanceof ItemFlyingThunderGodKunai ? off : ItemStack.f_41583_;
		}

		/**
		 * MAIN_HAND whenever the jutsu row is active or m_21205_ holds a jutsu item, otherwise
		 * OFF_HAND.
		 */
		private static InteractionHand handToUse(Minecraft mc) {
			if (mc.f_91074_ == null)
				return InteractionHand.MAIN_HAND;
			if (JutsuScrollInventory.isRowActive(mc.f_91074_))
				return InteractionHand.MAIN_HAND;
			return mc.f_91074_.m_21205_().m_41720_() instanceof ItemJutsu.Base ? InteractionHand.MAIN_HAND
					: InteractionHand.OFF_HAND;
		}

		/**
		 * Decides whether R opens the jutsu wheel and whether an up click sends JutsuKeyMessage.
		 */
		private static boolean hasHeldJutsu(Minecraft mc) {
			return mc.f_91074_ != null
					&& (mc.f_91074_.m_21205_().m_41720_() instanceof ItemJutsu.Base
							|| mc.f_91074_.m_21206_().m_41720_() instanceof ItemJutsu.Base);
		}

		/**
		 * Pairs a dojutsu storage slot with the eye it fills, for
		 * DojutsuEyeCalibrationScreen.open.
		 */
		private record CalibrationTarget(int slot, DojutsuSlotInventory.Eye eye) {
		}
	}

	/**
	 * Only static members are used, so no instances are made.
	 */
	private KeyBindings() {
	}
}
