/*
 * Registers operator-only "susanooxp get/add/set" commands that read or change Susanoo mastery XP
 * stored on a Sharingan eye item, picking the eye with an optional active/left/right literal. Each
 * handler resolves the player, maps the Selection to a slot reference through resolve and rejects
 * references without a Sharingan item, then calls SusanooMastery and prints a one-line report. set
 * also checks whether the player's summoned Susanoo, if it comes from that same slot, now sits
 * above the highest unlocked phase. If it does, set runs ProcedureSusanoo on the player and tells
 * the caller the form was reset.
 */
package net.quavivel.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.quavivel.entity.EntitySusanooBase;
import net.quavivel.item.DojutsuSlotInventory;
import net.quavivel.item.ItemSharingan;
import net.quavivel.procedure.ProcedureSusanoo;
import net.quavivel.susanoo.SusanooAbilitySystem;
import net.quavivel.susanoo.SusanooMastery;
import net.quavivel.susanoo.SusanooPhase;

@Mod.EventBusSubscriber(modid = "voidscythe")
public final class CommandSusanooXp {
	/**
	 * ACTIVE means the player's current active eye, falling back to the opposite eye in resolve;
	 * LEFT and RIGHT name a slot directly with no fallback.
	 */
	private enum Selection { ACTIVE, LEFT, RIGHT }

	@SubscribeEvent
	public static void onRegisterCommands(RegisterCommandsEvent event) {
		CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();
		// Leaving out the side literal behaves like "active", and the side comes after the amount,
		// as in "susanooxp add 50 left".
		dispatcher.register(
				Commands.m_82127_("susanooxp")
						.requires(source -> source.m_6761_(2))
						.then(Commands.m_82127_("get")
								.executes(context -> get(context, Selection.ACTIVE))
								.then(sideGet("active", Selection.ACTIVE))
								.then(sideGet("left", Selection.LEFT))
								.then(sideGet("right", Selection.RIGHT)))
						.then(Commands.m_82127_("add")
								.then(Commands.m_82129_("amount", IntegerArgumentType.integer(1, 1_000_000))
										.executes(context -> add(context, Selection.ACTIVE,
												IntegerArgumentType.getInteger(context, "amount")))
										.then(sideAmount("active", Selection.ACTIVE, true))
										.then(sideAmount("left", Selection.LEFT, true))
										.then(sideAmount("right", Selection.RIGHT, true))))
						.then(Commands.m_82127_("set")
								.then(Commands.m_82129_("amount", IntegerArgumentType.integer(0, 1_000_000))
										.executes(context -> set(context, Selection.ACTIVE,
												IntegerArgumentType.getInteger(context, "amount")))
										.then(sideAmount("active", Selection.ACTIVE, false))
										.then(sideAmount("left", Selection.LEFT, false))
										.then(sideAmount("right", Selection.RIGHT, false))))
		);
	}

	private static LiteralArgumentBuilder<CommandSourceStack> sideGet(String literal, Selection selection) {
		return Commands.m_82127_(literal).executes(context -> get(context, selection));
	}

	/**
	 * The literal reads "amount" from its parent argument node, so it only works when attached
	 * under an amount argument, as both uses in the tree are.
	 */
	private static LiteralArgumentBuilder<CommandSourceStack> sideAmount(String literal, Selection selection, boolean add) {
		return Commands.m_82127_(literal).executes(context -> add
				? add(context, selection, IntegerArgumentType.getInteger(context, "amount"))
				: set(context, selection, IntegerArgumentType.getInteger(context, "amount")));
	}

	private static int get(CommandContext<CommandSourceStack> context, Selection selection) {
		ServerPlayer player = player(context);
		if (player == null) return 0;
		DojutsuSlotInventory.StackRef ref = resolve(player, selection);
		if (!usable(ref)) return noEye(context, selection);
		report(context, selection, ref.get(), "command.quavivel.susanooxp.action.get");
		return SusanooMastery.getXp(ref.get());
	}

	private static int add(CommandContext<CommandSourceStack> context, Selection selection, int amount) {
		ServerPlayer player = player(context);
		if (player == null) return 0;
		DojutsuSlotInventory.StackRef ref = resolve(player, selection);
		if (!usable(ref)) return noEye(context, selection);
		// Math.max turns a negative result into 0, the failure status, yet the report below still
		// prints the eye's current values.
		int result = SusanooMastery.debugAddXp(player, ref, amount);
		report(context, selection, ref.get(), "command.quavivel.susanooxp.action.add");
		return Math.max(0, result);
	}

	private static int set(CommandContext<CommandSourceStack> context, Selection selection, int amount) {
		ServerPlayer player = player(context);
		if (player == null) return 0;
		DojutsuSlotInventory.StackRef ref = resolve(player, selection);
		if (!usable(ref)) return noEye(context, selection);
		int result = SusanooMastery.debugSetXp(player, ref, amount);
		// Runs before the report, so a reset message appears ahead of the final XP line.
		normalizeActiveForm(context, player, ref);
		report(context, selection, ref.get(), "command.quavivel.susanooxp.action.set");
		return Math.max(0, result);
	}

	private static void normalizeActiveForm(CommandContext<CommandSourceStack> context, ServerPlayer player, DojutsuSlotInventory.StackRef ref) {
		EntitySusanooBase active = SusanooAbilitySystem.resolveOwnedSusanoo(player);
		// Only a Susanoo whose source slot matches the edited eye is considered; changing the
		// other eye never resets it.
		if (active == null || active.getSourceEyeSlot() != ref.slot()) return;
		SusanooPhase unlocked = SusanooMastery.highestUnlocked(ref.get());
		// Compares phases by enum declaration order. Example: an active form at ordinal 2 with XP
		// lowered until only ordinal 1 is unlocked fails this check, so the form is reset.
		if (active.getSusanooPhase().ordinal() <= unlocked.ordinal()) return;
		ProcedureSusanoo.execute(player);
		context.getSource().m_288197_(() -> Component.m_237115_("command.quavivel.susanooxp.form_reset")
				.m_130940_(ChatFormatting.YELLOW), false);
	}

	private static void report(CommandContext<CommandSourceStack> context, Selection selection, ItemStack eye, String actionKey) {
		int xp = SusanooMastery.getXp(eye);
		// The floor of 1 prevents division by zero. For example, 250 XP with a maximum of 1000
		// reports 25 percent, and a maxXp of 0 is treated as 1.
		int max = Math.max(1, SusanooMastery.maxXp(eye));
		int percent = Math.round(xp * 100.0F / max);
		// Only the path part of the profile id is shown, without its namespace.
		String profile = SusanooMastery.profile(eye).id().m_135815_();
		SusanooPhase phase = SusanooMastery.highestUnlocked(eye);
		context.getSource().m_288197_(() -> Component.m_237110_("command.quavivel.susanooxp.report",
				Component.m_237115_(actionKey),
				sideName(selection),
				profile,
				xp,
				max,
				percent,
				Component.m_237115_("hud.quavivel.susanoo.phase." + phase.name().toLowerCase(Locale.ROOT))
		).m_130940_(ChatFormatting.GOLD), false);
	}

	private static DojutsuSlotInventory.StackRef resolve(ServerPlayer player, Selection selection) {
		if (selection == Selection.LEFT) return DojutsuSlotInventory.getEyeRef(player, DojutsuSlotInventory.Eye.LEFT);
		if (selection == Selection.RIGHT) return DojutsuSlotInventory.getEyeRef(player, DojutsuSlotInventory.Eye.RIGHT);
		DojutsuSlotInventory.Eye active = DojutsuSlotInventory.getActiveEye(player);
		DojutsuSlotInventory.StackRef ref = DojutsuSlotInventory.getEyeRef(player, active);
		// When the active eye's slot gives no reference, the other eye is tried; the result can
		// still be null, which usable rejects.
		return ref != null ? ref : DojutsuSlotInventory.getEyeRef(player, active.opposite());
	}

	private static boolean usable(DojutsuSlotInventory.StackRef ref) {
		// Checks null first, then emptiness, and only then reads the item, so get() is never
		// called on a missing reference.
		return ref != null && !ref.isEmpty() && ref.get().m_41720_() instanceof ItemSharingan.Base;
	}

	private static int noEye(CommandContext<CommandSourceStack> context, Selection selection) {
		context.getSource().m_81352_(Component.m_237110_("command.quavivel.susanooxp.no_eye", sideName(selection)));
		return 0;
	}

	/**
	 * Returns null after sending the player-only error, and every handler checks for null and
	 * stops there.
	 */
	private static ServerPlayer player(CommandContext<CommandSourceStack> context) {
		try {
			return context.getSource().m_81375_();
		} catch (Exception ex) {
			context.getSource().m_81352_(Component.m_237115_("command.quavivel.susanooxp.player_only"));
			return null;
		}
	}

	private static Component sideName(Selection selection) {
		// Builds the translation key from the lower-cased Selection name, giving one key each for
		// active, left and right.
		return Component.m_237115_("command.quavivel.susanooxp.eye." + selection.name().toLowerCase(Locale.ROOT));
	}

	private CommandSusanooXp() {}
}
