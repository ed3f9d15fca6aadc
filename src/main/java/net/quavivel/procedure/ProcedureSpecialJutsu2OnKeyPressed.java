/*
 * Routes server-side presses and releases of the second special-jutsu key to an ability chosen by
 * the player's active dojutsu stack or jinchuriki state. The last key state is kept in the
 * player's persistent data, so each call can tell a fresh press from a release that follows a
 * press. Shikigami and dynamic Mangekyo handlers get first claim and end the call when they report
 * handling it. Rinnegan paths, Ketsuryugan, Sharingan shift-crow and biju bond actions are tried
 * next, and the remaining actions fire only on a release after a press.
 */
package net.quavivel.procedure;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.quavivel.init.ModItems;
import net.quavivel.item.DojutsuSlotInventory;
import net.quavivel.item.ItemKetsuryugan;
import net.quavivel.item.ItemMangekyoSharingan;
import net.quavivel.item.ItemRinnegan;

public class ProcedureSpecialJutsu2OnKeyPressed {
	/**
	 * Persistent-data keys; the Chibaku and biju keys record whether shift was held at press time
	 * so the release can act on it, and the crow key marks a shift-press whose release must be
	 * swallowed.
	 */
	private static final String SHARINGAN_CROW_SHIFT_F_KEY = "SharinganCrowShiftFInventory";
	private static final String CHIBAKU_SHIFT_F_KEY = "ChibakuShiftFHeldAtPress";
	private static final String BIJU_BOND_SHIFT_F_KEY = "BijuBondShiftFHeldAtPress";

	public static void execute(Player player, boolean pressed) {
		if (player == null)
			return;
		if (player.level().isClientSide())
			return;
		if (player.isSpectator())
			return;
		// Read before the overwrite below, so wasPressed holds the previous call's state; swapping
		// the two lines would make every release look like it had no matching press.
		boolean wasPressed = player.getPersistentData().getBoolean("JutsuKey2Pressed");
		player.getPersistentData().putBoolean("JutsuKey2Pressed", pressed);
		if (net.quavivel.entity.EntityShikigami.handleSpecialJutsu2(player, pressed))
			return;
		// When an active slot reference exists its stack is used and the reference is passed on to
		// Ketsuryugan; otherwise the stack comes from getActiveDojutsu.
		DojutsuSlotInventory.StackRef ketsuryuganIronMaterial = DojutsuSlotInventory.getActiveRef(player);
		ItemStack ItemInHelmetSlot = ketsuryuganIronMaterial != null
				? ketsuryuganIronMaterial.get()
				: DojutsuSlotInventory.getActiveDojutsu(player);
		if (net.quavivel.system.DynamicMangekyoAbilities.handle(player, 2, pressed))
			return;
		if(ItemRinnegan.isRinneganPowerStack(ItemInHelmetSlot)) {
			// The path is stored as a double in the stack tag; a stack without a tag counts as
			// path 0.
			double whichPath = ItemInHelmetSlot.hasTag() ? ItemInHelmetSlot.getOrCreateTag().getDouble("which_path") : 0;
			if(whichPath == 0) {
				if (pressed) {
					// Shift is captured on press because the release decides between a forced ball
					// launch and the normal Chibaku Tensei cast.
					player.getPersistentData().putBoolean(CHIBAKU_SHIFT_F_KEY, player.isShiftKeyDown());
				} else if (wasPressed) {
					boolean forceLaunch = player.getPersistentData().getBoolean(CHIBAKU_SHIFT_F_KEY);
					// Cleared so a later release can't reuse a stale shift state.
					player.getPersistentData().remove(CHIBAKU_SHIFT_F_KEY);
					if (forceLaunch) {
						displayChibakuLaunchResult(player,
								net.quavivel.entity.EntityChibakuTenseiBall.EntityCustom.requestManualLaunch(player));
					} else {
						ProcedureChibakuTenseiOnKeyPressed.execute(player);
					}
				}
			} else if(whichPath == 1) {
				if (!pressed && wasPressed) {
					player.displayClientMessage(Component.translatable("chattext.rinnegan.asura_canon_ready"), true);
				}
			} else if(whichPath == 2) {
				if (pressed || wasPressed) {
					ProcedureAnimalPath.execute(player, pressed);
				}
			} else if(whichPath == 3) {
				if (!pressed && wasPressed) {
					ProcedurePretaPath.execute(player);
				}
			} else if(whichPath == 4) {
				if (!pressed && wasPressed) {
					ProcedureNarakaPath.execute(player);
				}
			} else if(whichPath == 5) {
				// The outer path receives every call, press or release, even without a prior
				// press.
				ProcedureOuterPath.execute(player, pressed);
			} else {
				if (!pressed && wasPressed) {
					// The cast truncates the path, so 6.7 builds the key
					// "chattext.rinnegan.path6".
					player.displayClientMessage(Component.translatable("chattext.rinnegan.path" + ((int) whichPath))
							.append(Component.literal(": "))
							.append(Component.translatable("tooltip.rinnegan.in_progress")), true);
				}
			}
			// Rinnegan stacks never fall through to the handlers below.
			return;
		}
		if(ItemInHelmetSlot.getItem() == ModItems.KETSURYUGAN_HELMET.get()) {
			ItemKetsuryugan.castExplodingHuman(player, ketsuryuganIronMaterial, pressed);
			return;
		}
		if (ItemInHelmetSlot.getItem() == ModItems.SHARINGAN_HELMET.get()) {
			// A shift-press opens the crow inventory and sets a flag so the matching release
			// returns early instead of casting the crow further down.
			if (pressed && player.isShiftKeyDown()) {
				player.getPersistentData().putBoolean(SHARINGAN_CROW_SHIFT_F_KEY, true);
				ProcedureSharinganCrow.tryOpenInventory(player);
				return;
			}
			if (!pressed && player.getPersistentData().getBoolean(SHARINGAN_CROW_SHIFT_F_KEY)) {
				player.getPersistentData().remove(SHARINGAN_CROW_SHIFT_F_KEY);
				return;
			}
		}
		if (net.quavivel.entity.EntityBijuManager.isJinchuriki(player)) {
			if (pressed) {
				// A jinchuriki press only records shift and returns, so presses never reach the
				// later branches.
				player.getPersistentData().putBoolean(BIJU_BOND_SHIFT_F_KEY, player.isShiftKeyDown());
				return;
			}
			// With shift recorded, the final bond is tried before the power trade; if neither
			// succeeds the call falls through to the release actions below, such as the cloak
			// toggle.
			if (wasPressed && player.getPersistentData().getBoolean(BIJU_BOND_SHIFT_F_KEY)) {
				player.getPersistentData().remove(BIJU_BOND_SHIFT_F_KEY);
				if (player instanceof ServerPlayer serverPlayer) {
					if (net.quavivel.biju.bond.NYDOBijuFinalBond.isActivationCandidate(serverPlayer)
							&& net.quavivel.biju.bond.NYDOBijuFinalBond.tryActivate(serverPlayer)) {
						return;
					}
					if (net.quavivel.biju.bond.NYDOBijuTrade.tryAskPower(serverPlayer)) {
						return;
					}
				}
			} else if (!pressed) {
				player.getPersistentData().remove(BIJU_BOND_SHIFT_F_KEY);
			}
		}
		// Everything after this point acts only on a release that follows a press.
		if (!(!pressed && wasPressed)) {
			return;
		}
		if (ItemInHelmetSlot.getItem() == ModItems.SHARINGAN_HELMET.get()) {
			ProcedureSharinganCrow.execute(player);
			return;
		}
		if (ItemInHelmetSlot.getItem() instanceof ItemMangekyoSharingan.Base
				|| ItemInHelmetSlot.getItem() == ModItems.MANGEKYO_SHARINGAN_ETERNAL_HELMET.get()
				|| ItemInHelmetSlot.getItem() == ModItems.MANGEKYO_SHARINGAN_OBITO_HELMET.get()) {
			ProcedureSusanoo.execute(player);
			return;
		}
		// The cloak toggle is the last fallback, reached only when no Sharingan or Mangekyo branch
		// returned.
		if (net.quavivel.entity.EntityBijuManager.isJinchuriki(player)) {
			net.quavivel.entity.EntityBijuManager.toggleBijuCloak(player);
		}
	}

	/**
	 * Shows the launch outcome on the action bar; a result outside these three cases shows no
	 * message.
	 */
	private static void displayChibakuLaunchResult(Player player,
												   net.quavivel.entity.EntityChibakuTenseiBall.LaunchResult result) {
		switch (result) {
			case LAUNCHED -> player.displayClientMessage(Component.translatable("chattext.chibakutensei.launch"), true);
			case TOO_EARLY -> player.displayClientMessage(Component.translatable("chattext.chibakutensei.charging"), true);
			case NO_ACTIVE -> player.displayClientMessage(Component.translatable("chattext.chibakutensei.no_active"), true);
		}
	}

	private ProcedureSpecialJutsu2OnKeyPressed() {
	}
}
