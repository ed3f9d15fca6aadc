/*
 * Registers an operator-gated clan command tree with get, set, change, clear and list branches,
 * each of which resolves either the executing player or a named player and then reads or changes
 * that player's clan. Reads go through ClanData and ClanRegistry, while assignments and removals
 * are handed to ClanTransitionService. The class keeps no state of its own. Results go back to the
 * command source as translatable messages.
 */
package net.quavivel.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.concurrent.CompletableFuture;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.quavivel.system.clan.ClanData;
import net.quavivel.system.clan.ClanDefinition;
import net.quavivel.system.clan.ClanRegistry;
import net.quavivel.system.clan.ClanTransitionService;

/**
 * The annotation lets the static handler below receive RegisterCommandsEvent, so the tree is
 * rebuilt each time commands are registered.
 */
@Mod.EventBusSubscriber(modid = "voidscythe")
public final class CommandClan {

    private CommandClan() {}

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        register(event.getDispatcher());
    }

    private static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // The requires check on the root covers every subcommand beneath it. Each branch pairs a
        // no-argument form, which targets the source's own player through self, with a
        // player-argument form. The set and change branches build identical nodes that both call
        // set, so change is an alias of set.
        dispatcher.register(Commands.m_82127_("clan")
                .requires(source -> source.m_6761_(2))
                .then(Commands.m_82127_("get")
                        .executes(ctx -> get(ctx, self(ctx)))
                        .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                .executes(ctx -> get(ctx, EntityArgument.m_91474_(ctx, "player")))))
                .then(Commands.m_82127_("set")
                        .then(Commands.m_82129_("clan", StringArgumentType.word())
                                .suggests(CommandClan::suggestClans)
                                .executes(ctx -> set(ctx,
                                        self(ctx),
                                        StringArgumentType.getString(ctx, "clan")))
                                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                        .executes(ctx -> set(ctx,
                                                EntityArgument.m_91474_(ctx, "player"),
                                                StringArgumentType.getString(ctx, "clan"))))))
                .then(Commands.m_82127_("change")
                        .then(Commands.m_82129_("clan", StringArgumentType.word())
                                .suggests(CommandClan::suggestClans)
                                .executes(ctx -> set(ctx,
                                        self(ctx),
                                        StringArgumentType.getString(ctx, "clan")))
                                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                        .executes(ctx -> set(ctx,
                                                EntityArgument.m_91474_(ctx, "player"),
                                                StringArgumentType.getString(ctx, "clan"))))))
                .then(Commands.m_82127_("clear")
                        .executes(ctx -> clear(ctx, self(ctx)))
                        .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                .executes(ctx -> clear(ctx, EntityArgument.m_91474_(ctx, "player")))))
                .then(Commands.m_82127_("list")
                        .executes(CommandClan::list)));
    }

    /**
     * Returns 1 in all three outcomes (no clan id, an id missing from the registry, or a
     * registered clan), and only the message differs.
     */
    private static int get(CommandContext<CommandSourceStack> ctx, ServerPlayer player) {
        String id = ClanData.getClanId(player);
        // A null id and a blank id both count as no clan, so an id of "  " reports none instead of
        // being looked up.
        if (id == null || id.isBlank()) {
            feedback(ctx, Component.m_237110_("command.quavivel.clan.none", player.m_5446_()));
            return 1;
        }
        // An id can be stored on the player yet be absent from the registry, and in that case the
        // raw id is shown as unregistered.
        ClanDefinition def = ClanRegistry.get().byId(id);
        if (def == null) {
            feedback(ctx, Component.m_237110_("command.quavivel.clan.unregistered", player.m_5446_(), id));
        } else {
            // When hasBloodline is false, the bloodline argument falls back to a translatable none
            // message, so the info message always receives six arguments.
            feedback(ctx, Component.m_237110_("command.quavivel.clan.info",
                    player.m_5446_(),
                    def.id(),
                    def.nombre(),
                    def.tier(),
                    def.naturalezas(),
                    def.hasBloodline() ? Component.m_237113_(def.bloodlineId()) : Component.m_237115_("command.quavivel.none")));
        }
        return 1;
    }

    /**
     * The id is checked against the registry before anything changes. An unknown id returns 0 and
     * leaves the player untouched, and only a known definition is passed to ClanTransitionService.
     */
    private static int set(CommandContext<CommandSourceStack> ctx, ServerPlayer player, String clanId) {
        ClanDefinition def = ClanRegistry.get().byId(clanId);
        if (def == null) {
            feedback(ctx, Component.m_237110_("command.quavivel.clan.unknown", clanId));
            return 0;
        }
        ClanTransitionService.change(player, def);
        feedback(ctx, Component.m_237110_("command.quavivel.clan.assigned", def.id(), def.nombre(), player.m_5446_()));
        return 1;
    }

    private static int clear(CommandContext<CommandSourceStack> ctx, ServerPlayer player) {
        ClanTransitionService.clear(player);
        feedback(ctx, Component.m_237110_("command.quavivel.clan.cleared", player.m_5446_()));
        return 1;
    }

    /**
     * Joins every registered id with ", ", using the first flag to skip the separator before the
     * first id. For example, ids a, b and c give "a, b, c", and an empty registry gives an empty
     * string.
     */
    private static int list(CommandContext<CommandSourceStack> ctx) {
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        for (ClanDefinition def : ClanRegistry.get().all()) {
            if (!first) sb.append(", ");
            sb.append(def.id());
            first = false;
        }
        // This message passes false as the second argument, while both feedback helpers pass true.
        ctx.getSource().m_288197_(
                () -> Component.m_237110_("command.quavivel.clan.list", sb.toString()).m_130940_(ChatFormatting.AQUA),
                false);
        return 1;
    }

    /**
     * Offers every registered id as a completion for the clan argument, whatever clan the target
     * currently has.
     */
    private static CompletableFuture<Suggestions> suggestClans(
            CommandContext<CommandSourceStack> ctx, SuggestionsBuilder builder) {
        return SharedSuggestionProvider.m_82981_(
                ClanRegistry.get().all().stream().map(ClanDefinition::id), builder);
    }

    /**
     * Any CommandSyntaxException from the source lookup propagates, so a no-argument form fails as
     * a command error instead of passing null on. CommandHsts.target instead catches the same
     * exception and returns null.
     */
    private static ServerPlayer self(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        return ctx.getSource().m_81375_();
    }

    private static void feedback(CommandContext<CommandSourceStack> ctx, String text) {
        ctx.getSource().m_288197_(() -> Component.m_237113_(text), true);
    }

    /**
     * Wraps the already-built component in a supplier for the source's success output, with true
     * as the second argument.
     */
    private static void feedback(CommandContext<CommandSourceStack> ctx, Component message) {
        ctx.getSource().m_288197_(() -> message, true);
    }
}
