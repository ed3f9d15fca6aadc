/*
 * Registers operator-only "sharinganxp get/add/set" commands that read or change a player's
 * Sharingan XP through SharinganProgression and then print a multi-line status report. Each
 * subcommand targets the caller unless a player argument is given. add and set stop with the
 * no-natural-eye error when the progression call returns false. report reads XP, tomoe and gates
 * again after the change, so the printed figures show the state after the change.
 */
package net.quavivel.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.quavivel.item.DojutsuSlotInventory;
import net.quavivel.system.SharinganProgression;

@Mod.EventBusSubscriber(modid = "voidscythe")
public final class CommandSharinganXp {
	private CommandSharinganXp() {}

	@SubscribeEvent
	public static void onRegisterCommands(RegisterCommandsEvent event) {
		register(event.getDispatcher());
	}

	/**
	 * add accepts 1–1,000,000, so an add of zero is rejected by parsing, while set accepts
	 * 0–1,000,000 to allow a reset.
	 */
	private static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
		dispatcher.register(
				Commands.m_82127_("sharinganxp")
						.requires(source -> source.m_6761_(2))
						.then(Commands.m_82127_("get")
								.executes(context -> get(context, self(context)))
								.then(Commands.m_82129_("player", EntityArgument.m_91466_())
										.executes(context -> get(context, EntityArgument.m_91474_(context, "player")))))
						.then(Commands.m_82127_("add")
								.then(Commands.m_82129_("amount", IntegerArgumentType.integer(1, 1_000_000))
										.executes(context -> add(context, self(context), IntegerArgumentType.getInteger(context, "amount")))
										.then(Commands.m_82129_("player", EntityArgument.m_91466_())
												.executes(context -> add(context, EntityArgument.m_91474_(context, "player"),
														IntegerArgumentType.getInteger(context, "amount"))))))
						.then(Commands.m_82127_("set")
								.then(Commands.m_82129_("amount", IntegerArgumentType.integer(0, 1_000_000))
										.executes(context -> set(context, self(context), IntegerArgumentType.getInteger(context, "amount")))
										.then(Commands.m_82129_("player", EntityArgument.m_91466_())
												.executes(context -> set(context, EntityArgument.m_91474_(context, "player"),
														IntegerArgumentType.getInteger(context, "amount"))))))
		);
	}

	/**
	 * The CommandSyntaxException thrown for a non-player source is not caught here; it propagates
	 * out of the executes lambda to the dispatcher.
	 */
	private static ServerPlayer self(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
		return ctx.getSource().m_81375_();
	}

	private static int get(CommandContext<CommandSourceStack> ctx, ServerPlayer player) {
		report(ctx, player, Component.m_237115_("command.quavivel.sharinganxp.action.get"));
		// The current XP becomes the command's integer result.
		return SharinganProgression.getXp(player);
	}

	private static int add(CommandContext<CommandSourceStack> ctx, ServerPlayer player, int amount) {
		if (!SharinganProgression.debugAddXp(player, amount)) {
			ctx.getSource().m_81352_(Component.m_237115_("command.quavivel.sharinganxp.failure.no_natural_eye"));
			return 0;
		}
		report(ctx, player, Component.m_237110_("command.quavivel.sharinganxp.action.add", amount));
		// Returns the total XP after the addition, not the amount added.
		return SharinganProgression.getXp(player);
	}

	private static int set(CommandContext<CommandSourceStack> ctx, ServerPlayer player, int amount) {
		if (!SharinganProgression.debugSetXp(player, amount)) {
			ctx.getSource().m_81352_(Component.m_237115_("command.quavivel.sharinganxp.failure.no_natural_eye"));
			return 0;
		}
		report(ctx, player, Component.m_237110_("command.quavivel.sharinganxp.action.set", amount));
		// Returns the requested amount rather than reading the stored XP back.
		return amount;
	}

	private static void report(CommandContext<CommandSourceStack> ctx, ServerPlayer player, Component action) {
		int xp = SharinganProgression.getXp(player);
		int tomoe = SharinganProgression.getTomoe(player);
		int gates = SharinganProgression.getEmotionalGates(player);
		boolean natural = SharinganProgression.naturalSharinganRef(player) != null;
		// Next-tier table: tomoe 0 or 1 targets tomoe 2 at 200 XP and 1 gate; tomoe 2 targets
		// tomoe 3 at 700 XP and 2 gates; tomoe 3 or more gives 0, which selects the "complete"
		// line. Example: tomoe 1, 150 XP and 0 gates shows 50 XP and 1 gate remaining.
		int nextTomoe = tomoe < 2 ? 2 : (tomoe < 3 ? 3 : 0);
		int nextXp = nextTomoe == 2 ? 200 : (nextTomoe == 3 ? 700 : 0);
		int nextGates = nextTomoe == 2 ? 1 : (nextTomoe == 3 ? 2 : 0);

		ctx.getSource().m_288197_(() -> Component.m_237110_(
				"command.quavivel.sharinganxp.header",
				action,
				player.m_36316_().getName()
		).m_130944_(ChatFormatting.RED, ChatFormatting.BOLD), false);
		ctx.getSource().m_288197_(() -> Component.m_237110_(
				"command.quavivel.sharinganxp.natural_eye",
				Component.m_237115_(natural
						? "command.quavivel.sharinganxp.status.found"
						: "command.quavivel.sharinganxp.status.missing").m_130940_(natural ? ChatFormatting.GREEN : ChatFormatting.YELLOW)
		), false);
		ctx.getSource().m_288197_(() -> Component.m_237110_(
				"command.quavivel.sharinganxp.stats",
				tomoe,
				xp,
				gates
		).m_130940_(ChatFormatting.GRAY), false);
		// Math.max clamps the remaining amounts, so a player already past a threshold sees 0
		// instead of a negative number.
		if (nextTomoe > 0) {
			ctx.getSource().m_288197_(() -> Component.m_237110_(
					"command.quavivel.sharinganxp.next",
					nextTomoe,
					Math.max(0, nextXp - xp),
					Math.max(0, nextGates - gates),
					nextXp,
					nextGates
			).m_130940_(ChatFormatting.GOLD), false);
		} else {
			ctx.getSource().m_288197_(() -> Component.m_237115_("command.quavivel.sharinganxp.complete")
					.m_130940_(ChatFormatting.GREEN), false);
		}
		// Only reports whether an active dojutsu slot reference exists, not which eye it holds.
		ctx.getSource().m_288197_(() -> Component.m_237110_(
				"command.quavivel.sharinganxp.active_slot",
				Component.m_237115_(DojutsuSlotInventory.getActiveRef(player) != null
						? "command.quavivel.sharinganxp.slot.dojutsu"
						: "command.quavivel.sharinganxp.slot.none")
		).m_130940_(ChatFormatting.DARK_GRAY), false);
	}
}
