/*
 * Routes server-side presses and releases of the third special-jutsu key. Sharingan copy and
 * dynamic Mangekyo handlers get first claim, then Rinnegan, Ketsuryugan and eternal Mangekyo
 * stacks, then biju cloak levels 3 and 2 fire tailed-beast balls. Last, the Obito Mangekyo runs
 * its Kamui jutsu on the rising edge of a press. The "kamui_jutsu3_held" flag tracks the hold only
 * for Obito; the cloak and non-Obito branches reset it to false so a stale hold can't block the
 * next Kamui press.
 */
package net.quavivel.procedure;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.quavivel.entity.EntityBijuManager;
import net.quavivel.entity.EntityTailedBeast;
import net.quavivel.init.ModItems;
import net.quavivel.item.DojutsuSlotInventory;
import net.quavivel.item.ItemKetsuryugan;
import net.quavivel.item.ItemMangekyoSharinganObito;
import net.quavivel.item.ItemRinnegan;
import net.quavivel.item.SharinganCopySystem;

public class ProcedureSpecialJutsu3OnKeyPressed {
	private static final String KAMUI_JUTSU3_HELD = "kamui_jutsu3_held";

	public static void execute(Player player, boolean pressed) {
		if (player == null)
			return;
		if (player.level().isClientSide())
			return;
		if (player.isSpectator())
			return;
		DojutsuSlotInventory.StackRef ketsuryuganIronMaterial = DojutsuSlotInventory.getActiveRef(player);
		ItemStack ItemInHelmetSlot = ketsuryuganIronMaterial != null
				? ketsuryuganIronMaterial.get()
				: DojutsuSlotInventory.getActiveDojutsu(player);
		// Copy-key handling only runs for a ServerPlayer and ends the call when it reports
		// consuming the key.
		if (player instanceof ServerPlayer serverPlayer
				&& SharinganCopySystem.handleCopyKey(serverPlayer, pressed))
			return;
		if (net.quavivel.system.DynamicMangekyoAbilities.handle(player, 3, pressed))
			return;
		if(ItemRinnegan.isRinneganPowerStack(ItemInHelmetSlot)) {
			// Both press and release reach Ban Sho Ten'in, so it handles its own hold logic.
			ProcedureBanShoTenin.execute(player, pressed);
			return;
		}
		if(ItemInHelmetSlot.getItem() == ModItems.KETSURYUGAN_HELMET.get()) {
			ItemKetsuryugan.castBloodDragon(player, ketsuryuganIronMaterial, pressed);
			return;
		}
		if(ItemInHelmetSlot.getItem() == ModItems.MANGEKYO_SHARINGAN_ETERNAL_HELMET.get()) {
			ProcedureKamuiJikukanIdo.execute(player, pressed, false);
			return;
		}
		// Level 3 fires the ball from the mounted beast in the world; level 2 fires it from the
		// player.
		int biju = EntityBijuManager.cloakLevel(player);
		if (biju == 3) {
			player.getPersistentData().putBoolean(KAMUI_JUTSU3_HELD, false);
			EntityBijuManager<?> manager = EntityBijuManager.getBijuManagerFrom(player);
			EntityTailedBeast.Base beast = manager != null
					? manager.getEntityInWorld(player.level())
					: null;
			// A missing or dead beast makes the key do nothing, but the call still returns.
			if (beast != null && beast.isAlive()) {
				EntityTailedBeast.EntityTailBeastBall.createFromMountedBiju(beast, player, pressed);
			}
			return;
		} else if (biju == 2) {
			player.getPersistentData().putBoolean(KAMUI_JUTSU3_HELD, false);
			EntityTailedBeast.EntityTailBeastBall.create(player, pressed);
			return;
		}
		if(ItemInHelmetSlot.getItem() != ModItems.MANGEKYO_SHARINGAN_OBITO_HELMET.get()) {
			player.getPersistentData().putBoolean(KAMUI_JUTSU3_HELD, false);
			return;
		}
		boolean wasKeyHeld = player.getPersistentData().getBoolean(KAMUI_JUTSU3_HELD);
		player.getPersistentData().putBoolean(KAMUI_JUTSU3_HELD, pressed);
		// Acts only on a false-to-true transition: repeated pressed calls while held do nothing,
		// and a release stores false so the next press fires again.
		if (pressed && !wasKeyHeld) {
			if (player instanceof ServerPlayer serverPlayer) {
				ProcedureKamuiJutsu3.execute(serverPlayer, ItemInHelmetSlot,
						ItemMangekyoSharinganObito.getKamuiMode(ItemInHelmetSlot));
			}
		}
	}

	private ProcedureSpecialJutsu3OnKeyPressed() {
	}
}
