/*
 * Routes the first special-jutsu key to exactly one ability, server side only and not for players
 * failing the m_5833_ check. Handlers are tried in a fixed order, and the first one that claims
 * the key returns. The shikigami handler and dynamic Mangekyo abilities come first, then a
 * Rinnegan power stack goes to Shinra Tensei, then a mounted Nine- or Ten-Tails beam, then a match
 * on the active dojutsu helmet item.
 */
package net.quavivel.procedure;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.quavivel.entity.EntityBijuManager;
import net.quavivel.entity.EntityNineTails;
import net.quavivel.entity.EntityShikigami;
import net.quavivel.entity.EntityTailedBeast;
import net.quavivel.entity.EntityTenTails;
import net.quavivel.init.ModItems;
import net.quavivel.item.DojutsuSlotInventory;
import net.quavivel.item.ItemKetsuryugan;
import net.quavivel.item.ItemRinnegan;
import net.quavivel.system.DynamicMangekyoAbilities;

public class ProcedureSpecialJutsu1OnKeyPressed {
	public static void execute(Player player, boolean isPressed) {
		if (player == null || player.m_9236_().m_5776_() || player.m_5833_())
			return;
		if (EntityShikigami.handleSpecialJutsu1(player, isPressed))
			return;
		// Prefers the active slot reference, because Ketsuryugan casting needs it, and falls back
		// to the active dojutsu stack otherwise.
		DojutsuSlotInventory.StackRef activeRef = DojutsuSlotInventory.getActiveRef(player);
		ItemStack helmet = activeRef != null ? activeRef.get() : DojutsuSlotInventory.getActiveDojutsu(player);
		// Dynamic Mangekyo abilities get slot 1 before any helmet check, so they override the
		// item-based branches below.
		if (DynamicMangekyoAbilities.handle(player, 1, isPressed))
			return;
		// The Rinnegan is checked before the biju beam, so a Rinnegan wearer at cloak level 3
		// still gets Shinra Tensei.
		if (ItemRinnegan.isRinneganPowerStack(helmet)) {
			ProcedureShinraTenseiOnKeyPressed.execute(player, isPressed);
			return;
		}
		if (tryBijuBeam(player, isPressed))
			return;
		if (helmet.m_150930_(ModItems.KETSURYUGAN_HELMET.get())) {
			ItemKetsuryugan.castGenjutsu(player, activeRef, isPressed);
			return;
		}
		if (helmet.m_150930_(ModItems.BYAKUGAN_HELMET.get())) {
			ProcedureByakuganActivate.execute(player, isPressed);
			return;
		}
		if (helmet.m_150930_(ModItems.SHARINGAN_HELMET.get())) {
			ProcedureSharinganGenjutsu.execute(player, isPressed);
			return;
		}
		// Obito's Mangekyo is matched before the generic Mangekyo items, which fall through to
		// Amaterasu.
		if (helmet.m_150930_(ModItems.MANGEKYO_SHARINGAN_OBITO_HELMET.get())) {
			ProcedureKamuiJikukanIdo.execute(player, isPressed, true);
			return;
		}
		if (helmet.m_150930_(ModItems.MANGEKYO_SHARINGAN_HELMET.get())
				|| helmet.m_150930_(ModItems.MANGEKYO_SHARINGAN_ETERNAL_HELMET.get()))
			ProcedureAmaterasu.execute(player.m_9236_(), player, isPressed);
	}

	/**
	 * Claims the key whenever a Nine- or Ten-Tails is present at cloak level 3, even if it is not
	 * alive, so the helmet branches are skipped; the press state goes straight to the beam.
	 */
	private static boolean tryBijuBeam(Player player, boolean isPressed) {
		EntityBijuManager<?> manager = EntityBijuManager.getBijuManagerFrom(player);
		EntityTailedBeast.Base biju = manager != null ? manager.getEntityInWorld(player.m_9236_()) : null;
		if ((biju instanceof EntityNineTails.EntityCustom || biju instanceof EntityTenTails.EntityCustom)
				&& EntityBijuManager.cloakLevel(player) == 3) {
			if (biju.m_6084_())
				EntityNineTails.EntityBeam.createFromMountedBiju(biju, player, isPressed);
			return true;
		}
		return false;
	}

	private ProcedureSpecialJutsu1OnKeyPressed() {
	}
}
