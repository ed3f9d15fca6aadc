/*
 * Registers an operator command that prints a player's ninja and taijutsu progress and clan, and
 * lets an operator add to or set either experience value. Forge calls onRegisterCommands at
 * command registration, which builds one Brigadier tree. Each executing node resolves a target
 * player and hands it, with any amount, to one handler; the target is either the command source
 * itself through self or an explicit player argument. Handlers read and write experience through
 * PlayerTracker and NYCombatProgression, then read the values back so the chat output shows the
 * stored state after the change. The one, two and signedOne helpers format every number the same
 * way.
 */
package net.quavivel.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.quavivel.PlayerTracker;
import net.quavivel.combat.progression.NYCombatProgression;
import net.quavivel.system.clan.ClanData;
import net.quavivel.system.clan.ClanDefinition;
import net.quavivel.system.clan.ClanRegistry;

@Mod.EventBusSubscriber(modid = "voidscythe")
public final class CommandNyStats {
    /**
     * Runs on each command registration event and adds the nystats tree to that event's
     * dispatcher.
     */
    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        register(event.getDispatcher());
    }

    private static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Every branch without a player argument targets the source itself, so running it from a
        // non-player source fails inside self. The ninja add amount has no lower bound, so a
        // negative value subtracts experience. Taijutsu add and both set branches reject amounts
        // below 0 while parsing, before any handler is called.
        dispatcher.register(Commands.m_82127_("nystats")
                .requires(source -> source.m_6761_(2))
                .executes(context -> summary(context, self(context)))
                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .executes(context -> summary(context, EntityArgument.m_91474_(context, "player"))))
                .then(Commands.m_82127_("ninja")
                        .then(Commands.m_82127_("add")
                                .then(Commands.m_82129_("amount", DoubleArgumentType.doubleArg())
                                        .executes(context -> ninjaAdd(context, self(context), DoubleArgumentType.getDouble(context, "amount")))
                                        .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                                .executes(context -> ninjaAdd(context,
                                                        EntityArgument.m_91474_(context, "player"),
                                                        DoubleArgumentType.getDouble(context, "amount"))))))
                        .then(Commands.m_82127_("set")
                                .then(Commands.m_82129_("amount", DoubleArgumentType.doubleArg(0.0D))
                                        .executes(context -> ninjaSet(context, self(context), DoubleArgumentType.getDouble(context, "amount")))
                                        .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                                .executes(context -> ninjaSet(context,
                                                        EntityArgument.m_91474_(context, "player"),
                                                        DoubleArgumentType.getDouble(context, "amount")))))))
                .then(Commands.m_82127_("taijutsu")
                        .then(Commands.m_82127_("add")
                                .then(Commands.m_82129_("amount", DoubleArgumentType.doubleArg(0.0D))
                                        .executes(context -> taijutsuAdd(context, self(context), DoubleArgumentType.getDouble(context, "amount")))
                                        .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                                .executes(context -> taijutsuAdd(context,
                                                        EntityArgument.m_91474_(context, "player"),
                                                        DoubleArgumentType.getDouble(context, "amount"))))))
                        .then(Commands.m_82127_("set")
                                .then(Commands.m_82129_("amount", DoubleArgumentType.doubleArg(0.0D))
                                        .executes(context -> taijutsuSet(context, self(context), DoubleArgumentType.getDouble(context, "amount")))
                                        .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                                .executes(context -> taijutsuSet(context,
                                                        EntityArgument.m_91474_(context, "player"),
                                                        DoubleArgumentType.getDouble(context, "amount"))))))));
    }

    /**
     * Reads all values before sending any message, then sends a gold header followed by three
     * indented gray lines for ninja, taijutsu and clan; it always returns 1.
     */
    private static int summary(CommandContext<CommandSourceStack> context, ServerPlayer player) {
        String byName = player.m_36316_().getName();
        double ninjaXp = PlayerTracker.getBattleXp(player);
        double ninjaLevel = PlayerTracker.getNinjaLevel(player);
        double combatXp = NYCombatProgression.getCombatXp(player);
        double combatLevel = NYCombatProgression.getCombatLevel(player);
        String style = NYCombatProgression.selectedStyle(player);
        int points = NYCombatProgression.availableSkillPoints(player);
        String clanId = ClanData.getClanId(player);
        // A null clan id skips the registry lookup entirely.
        ClanDefinition clan = clanId == null ? null : ClanRegistry.get().byId(clanId);
        // Shows the registry id when the clan is known and the translated none text when the id is
        // null or blank. Otherwise it shows the raw stored id, so an id the registry does not know
        // is still visible.
        Component clanName = clan != null
                ? Component.m_237113_(clan.id())
                : clanId == null || clanId.isBlank()
                ? Component.m_237115_("command.quavivel.none")
                : Component.m_237113_(clanId);

        context.getSource().m_288197_(() -> Component.m_237110_(
                        "command.quavivel.nystats.header",
                        byName)
                        .m_130940_(ChatFormatting.GOLD),
                false);
        line(context, Component.m_237110_(
                "command.quavivel.nystats.ninja",
                one(ninjaXp),
                two(ninjaLevel)));
        line(context, Component.m_237110_(
                "command.quavivel.nystats.taijutsu",
                one(combatXp),
                two(combatLevel),
                style,
                points));
        line(context, Component.m_237110_(
                "command.quavivel.nystats.clan",
                clanName));
        return 1;
    }

    /**
     * Adds the amount as given, then reads experience and level back; signedOne shows the
     * requested change, for example 5 as +5.0 and -2 as -2.0.
     */
    private static int ninjaAdd(CommandContext<CommandSourceStack> context, ServerPlayer player, double amount) {
        PlayerTracker.addBattleXp(player, amount);
        feedback(context, Component.m_237110_(
                "command.quavivel.nystats.ninja_added",
                signedOne(amount),
                player.m_5446_(),
                one(PlayerTracker.getBattleXp(player)),
                two(PlayerTracker.getNinjaLevel(player))));
        return 1;
    }

    /**
     * Setting is done as a relative add of the difference, since only addBattleXp is used here:
     * with current 120.0 and target 50.0 this adds -70.0.
     */
    private static int ninjaSet(CommandContext<CommandSourceStack> context, ServerPlayer player, double targetXp) {
        double current = PlayerTracker.getBattleXp(player);
        PlayerTracker.addBattleXp(player, targetXp - current);
        // The reported values come from a fresh read after the add, so they show what the tracker
        // actually stored rather than echoing targetXp.
        feedback(context, Component.m_237110_(
                "command.quavivel.nystats.ninja_set",
                player.m_5446_(),
                one(PlayerTracker.getBattleXp(player)),
                two(PlayerTracker.getNinjaLevel(player))));
        return 1;
    }

    /**
     * Amount is at least 0 here because the argument feeding this handler is declared with a
     * minimum of 0.
     */
    private static int taijutsuAdd(CommandContext<CommandSourceStack> context, ServerPlayer player, double amount) {
        NYCombatProgression.addCombatXp(player, amount);
        feedback(context, Component.m_237110_(
                "command.quavivel.nystats.taijutsu_added",
                signedOne(amount),
                player.m_5446_(),
                one(NYCombatProgression.getCombatXp(player)),
                two(NYCombatProgression.getCombatLevel(player))));
        return 1;
    }

    /**
     * Unlike ninjaSet, taijutsu has a direct setter, so no difference is computed.
     */
    private static int taijutsuSet(CommandContext<CommandSourceStack> context, ServerPlayer player, double targetXp) {
        NYCombatProgression.setCombatXp(player, targetXp);
        feedback(context, Component.m_237110_(
                "command.quavivel.nystats.taijutsu_set",
                player.m_5446_(),
                one(NYCombatProgression.getCombatXp(player)),
                two(NYCombatProgression.getCombatLevel(player))));
        return 1;
    }

    /**
     * Throws when the source is not a player; the exception propagates to Brigadier, which reports
     * it, and the handler that needed the player is never called.
     */
    private static ServerPlayer self(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        return context.getSource().m_81375_();
    }

    /**
     * Prefixes two spaces to indent the body under the header and applies gray to the combined
     * component; it is sent with false, like the header.
     */
    private static void line(CommandContext<CommandSourceStack> context, Component body) {
        context.getSource().m_288197_(() -> Component.m_237113_("  ")
                        .m_7220_(body)
                        .m_130940_(ChatFormatting.GRAY),
                false);
    }

    /**
     * Used only for change confirmations; it differs from line by passing true and adding no
     * indent or colour.
     */
    private static void feedback(CommandContext<CommandSourceStack> context, Component message) {
        context.getSource().m_288197_(() -> message, true);
    }

    /**
     * Locale.ROOT keeps a dot as the decimal separator whatever the server locale, so 3.25 prints
     * as 3.3 here and as 3.25 in two.
     */
    private static String one(double value) {
        return String.format(Locale.ROOT, "%.1f", value);
    }

    private static String two(double value) {
        return String.format(Locale.ROOT, "%.2f", value);
    }

    /**
     * The plus flag forces a sign on positive values, so 5 becomes +5.0, while negatives keep
     * their minus.
     */
    private static String signedOne(double value) {
        return String.format(Locale.ROOT, "%+.1f", value);
    }

    /**
     * Private so the class is used only through its static event handler.
     */
    private CommandNyStats() {
    }
}
