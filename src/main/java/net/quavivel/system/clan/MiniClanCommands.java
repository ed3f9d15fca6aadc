/*
 * Registers the /nyclan command tree, with English, Spanish and Portuguese aliases for each
 * subcommand, and turns each call into an operation on the world-level ClanSavedData or the
 * blood-clan registry. Mini-clan actions (create, invite, accept, reject, leave, info, list, join)
 * resolve the executing player and check their identity. They then call ClanSavedData, which
 * returns an enum result or boolean, and send a chat message whose translation key depends on that
 * outcome. Successful changes are followed by ProfileSync calls, so the affected players' profiles
 * are resynced. The blood subtree reads or changes a player's blood clan through ClanData,
 * ClanRegistry and ClanTransitionService.
 */
package net.quavivel.system.clan;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.quavivel.PlayerTracker;
import net.quavivel.network.ClanInviteMessage;
import net.quavivel.network.ClanNetwork;

/**
 * /nyclan: mini-clanes. Operaciones sobre {@link ClanSavedData} (mundo).
 * /nyclan sangre queda como sub-literal bajo /nyclan.
 */
@Mod.EventBusSubscriber(modid = "voidscythe")
public final class MiniClanCommands {

    /**
     * Runs when commands are registered; the whole tree is built on one root builder and
     * registered once at the end, so every alias must be attached before the register call.
     */
    @SubscribeEvent
    public static void onRegister(RegisterCommandsEvent e) {
        // Each subcommand name below is attached as its own literal under this root, so aliases
        // share a handler but not a node, and a change must be repeated for every alias.
        LiteralArgumentBuilder<CommandSourceStack> root = Commands.m_82127_("nyclan");
        addCreate(root, "create");
        addCreate(root, "crear");
        addCreate(root, "criar");
        addInvite(root, "invite");
        addInvite(root, "invitar");
        addInvite(root, "convidar");
        addAction(root, "accept", MiniClanCommands::aceptar);
        addAction(root, "aceptar", MiniClanCommands::aceptar);
        addAction(root, "aceitar", MiniClanCommands::aceptar);
        addAction(root, "reject", MiniClanCommands::rechazar);
        addAction(root, "rechazar", MiniClanCommands::rechazar);
        addAction(root, "rejeitar", MiniClanCommands::rechazar);
        addAction(root, "leave", MiniClanCommands::salir);
        addAction(root, "salir", MiniClanCommands::salir);
        addAction(root, "info", MiniClanCommands::info);
        addAction(root, "list", MiniClanCommands::lista);
        addAction(root, "lista", MiniClanCommands::lista);
        addAction(root, "listar", MiniClanCommands::lista);
        addJoin(root, "join");
        addJoin(root, "unir");
        addJoin(root, "entrar");
        // The blood subtree is rebuilt for each alias, because bloodCommand returns a new builder
        // every time it is called.
        root.then(bloodCommand("blood"));
        root.then(bloodCommand("sangre"));
        root.then(bloodCommand("sangue"));
        e.getDispatcher().register(root);
    }

    /**
     * The name argument uses greedyString, so everything after the literal, spaces included,
     * becomes the clan name passed to crear.
     */
    private static void addCreate(LiteralArgumentBuilder<CommandSourceStack> root, String name) {
        root.then(Commands.m_82127_(name)
                .then(Commands.m_82129_("nombre", StringArgumentType.greedyString()).executes(MiniClanCommands::crear)));
    }

    /**
     * The target is parsed as a single player by EntityArgument; the invite handler reads it back
     * under the same "jugador" key.
     */
    private static void addInvite(LiteralArgumentBuilder<CommandSourceStack> root, String name) {
        root.then(Commands.m_82127_(name)
                .then(Commands.m_82129_("jugador", EntityArgument.m_91466_()).executes(MiniClanCommands::invitar)));
    }

    /**
     * Used for subcommands that take no argument; the handler reads everything it needs from the
     * executing player.
     */
    private static void addAction(LiteralArgumentBuilder<CommandSourceStack> root, String name,
                                  Command<CommandSourceStack> action) {
        root.then(Commands.m_82127_(name).executes(action));
    }

    private static void addJoin(LiteralArgumentBuilder<CommandSourceStack> root, String name) {
        // Only the join literal carries this requires predicate with argument 2, so the other
        // mini-clan subcommands are not gated by it. The id argument is a single word and is not
        // given suggestions.
        root.then(Commands.m_82127_(name).requires(src -> src.m_6761_(2))
                .then(Commands.m_82129_("id", StringArgumentType.word()).executes(MiniClanCommands::unirAdmin)));
    }

    private static LiteralArgumentBuilder<CommandSourceStack> bloodCommand(String name) {
        LiteralArgumentBuilder<CommandSourceStack> blood = Commands.m_82127_(name);
        // Setting requires on the blood literal gates every child added below, so get, set, clear
        // and list share one check.
        blood.requires(src -> src.m_6761_(2));
        addBloodGet(blood, "get");
        addBloodGet(blood, "obtener");
        addBloodGet(blood, "obter");
        addBloodSet(blood, "set");
        addBloodSet(blood, "establecer");
        addBloodSet(blood, "definir");
        addBloodClear(blood, "clear");
        addBloodClear(blood, "limpiar");
        addBloodClear(blood, "remover");
        addBloodList(blood, "list");
        addBloodList(blood, "lista");
        addBloodList(blood, "listar");
        return blood;
    }

    private static void addBloodGet(LiteralArgumentBuilder<CommandSourceStack> root, String name) {
        // Without a player argument the executor is the target; if the source is not a player,
        // player() yields null and sangreGet returns 0 without a message.
        root.then(Commands.m_82127_(name).executes(ctx -> sangreGet(ctx, player(ctx)))
                .then(Commands.m_82129_("jugador", EntityArgument.m_91466_())
                        .executes(ctx -> sangreGet(ctx, EntityArgument.m_91474_(ctx, "jugador")))));
    }

    private static void addBloodSet(LiteralArgumentBuilder<CommandSourceStack> root, String name) {
        // The id comes before the optional player: "set <id>" targets the executor, while "set
        // <id> <jugador>" targets the named player. Suggestions list the registered blood-clan
        // ids.
        root.then(Commands.m_82127_(name)
                .then(Commands.m_82129_("id", StringArgumentType.word())
                        .suggests(MiniClanCommands::suggestBloodClans)
                        .executes(ctx -> sangreSet(ctx, player(ctx)))
                        .then(Commands.m_82129_("jugador", EntityArgument.m_91466_())
                                .executes(ctx -> sangreSet(ctx, EntityArgument.m_91474_(ctx, "jugador"))))));
    }

    private static void addBloodClear(LiteralArgumentBuilder<CommandSourceStack> root, String name) {
        root.then(Commands.m_82127_(name).executes(ctx -> sangreClear(ctx, player(ctx)))
                .then(Commands.m_82129_("jugador", EntityArgument.m_91466_())
                        .executes(ctx -> sangreClear(ctx, EntityArgument.m_91474_(ctx, "jugador")))));
    }

    private static void addBloodList(LiteralArgumentBuilder<CommandSourceStack> root, String name) {
        root.then(Commands.m_82127_(name).executes(MiniClanCommands::sangreLista));
    }

    /**
     * Checks run in a fixed order: the player is audited first, so the Ninja and blood checks see
     * the audited state. Then come the Ninja identity, a non-blank blood clan id, and finally
     * validation in crearValidado with the name, UUID, blood id and current game time.
     */
    private static int crear(CommandContext<CommandSourceStack> ctx) {
        ServerPlayer p = player(ctx); if (p == null) return 0;
        ClanAssignmentHandler.auditPlayer(p);
        if (!isNinjaIdentity(p)) { msg(ctx, Component.m_237115_("command.quavivel.nyclan.need_ninja")); return 0; }
        String blood = ClanData.getClanId(p);
        if (blood == null || blood.isBlank()) { msg(ctx, Component.m_237115_("command.quavivel.nyclan.need_blood_clan")); return 0; }
        String nombre = StringArgumentType.getString(ctx, "nombre");
        ClanSavedData.CreateResponse res = ClanSavedData.get(p.m_20194_()).crearValidado(nombre, p.m_20148_(), blood, p.m_9236_().m_46467_());
        if (res.result() != ClanSavedData.CreateResult.OK) {
            // The failure key is built from the enum constant name in lower case with Locale.ROOT,
            // so a constant FOO_BAR maps to "create_failed.foo_bar"; every CreateResult value
            // other than OK needs a matching translation.
            msg(ctx, Component.m_237115_("command.quavivel.nyclan.create_failed." + res.result().name().toLowerCase(Locale.ROOT)));
            return 0;
        }
        ProfileSync.sync(p);
        msg(ctx, Component.m_237110_("command.quavivel.nyclan.created", res.clan().nombre)); return 1;
    }

    /**
     * 32 * 32 = 1024; the comparison below is made against this squared value, so no square root
     * is taken per invite.
     */
    private static final double COMMAND_INVITE_RANGE_SQR = 32.0 * 32.0;

    private static int invitar(CommandContext<CommandSourceStack> ctx) {
        ServerPlayer leader = player(ctx); if (leader == null) return 0;
        // A target that cannot be resolved ends the command with 0 and no chat message.
        ServerPlayer target; try { target = EntityArgument.m_91474_(ctx, "jugador"); } catch (Exception ex) { return 0; }
        // Both players are audited before any check, so the target's Ninja and blood-clan state is
        // current when it is tested.
        ClanAssignmentHandler.auditPlayer(leader); ClanAssignmentHandler.auditPlayer(target);
        if (!isNinjaIdentity(target) || ClanData.getClanId(target) == null) { msg(ctx, Component.m_237115_("command.quavivel.nyclan.target_need_ninja")); return 0; }
        // The players must be in the same level object and within the squared range; a target in
        // another dimension fails even if the coordinates are close.
        if (leader.m_9236_() != target.m_9236_() || leader.m_20280_(target) > COMMAND_INVITE_RANGE_SQR) { msg(ctx, Component.m_237115_("command.quavivel.nyclan.invite_too_far")); return 0; }
        ClanSavedData data = ClanSavedData.get(leader.m_20194_());
        MiniClan clan = data.getMiniClanOf(leader.m_20148_());
        if (clan == null || !clan.esLider(leader.m_20148_())) { msg(ctx, Component.m_237115_("chattext.quavivel.clan_scroll.need_leader")); return 0; }
        // Leadership is confirmed before this call, so invitar is only reached by the leader of
        // the clan found through getMiniClanOf.
        ClanSavedData.InviteResult result = data.invitar(clan.id, leader.m_20148_(), target.m_20148_(), leader.m_9236_().m_46467_());
        if (result != ClanSavedData.InviteResult.OK) {
            msg(ctx, Component.m_237115_("command.quavivel.nyclan.invite_failed." + result.name().toLowerCase(Locale.ROOT)));
            return 0;
        }
        sendInviteMessages(leader, target, clan); return 1;
    }

    /**
     * Sends the leader a chat confirmation, then a network message to the target. The message
     * carries the target's current decline count for this clan, read from ClanSavedData at send
     * time.
     */
    public static void sendInviteMessages(ServerPlayer leader, ServerPlayer target, MiniClan clan) {
        leader.m_213846_(Component.m_237110_("chattext.quavivel.clan_scroll.invite_sent", target.m_7755_(), clan.nombre));
        int used = ClanSavedData.get(leader.m_20194_()).declineCount(target.m_20148_(), clan.id);
        ClanNetwork.toClient(target, ClanInviteMessage.from(leader, clan, used));
    }

    /** Acepta la invitación pendiente (sin necesidad de escribir la ID del clan). El
     *  invitado debe ser Ninja y tener clan de sangre. Sincroniza. */
    private static int aceptar(CommandContext<CommandSourceStack> ctx) {
        // The invited clan is read before aceptarInvitacion runs, so it can still serve as the
        // sync fallback if getMiniClanOf returns null after a successful accept.
        ServerPlayer p = player(ctx); if (p == null) return 0;
        ClanAssignmentHandler.auditPlayer(p);
        if (!isNinjaIdentity(p) || ClanData.getClanId(p) == null) { msg(ctx, Component.m_237115_("command.quavivel.nyclan.need_blood_clan")); return 0; }
        MinecraftServer server = p.m_20194_();
        ClanSavedData data = ClanSavedData.get(server);
        MiniClan invited = data.invitedClan(p.m_20148_(), p.m_9236_().m_46467_());
        ClanSavedData.AcceptResult result = data.aceptarInvitacion(p.m_20148_(), ClanData.getClanId(p), p.m_9236_().m_46467_());
        if (result != ClanSavedData.AcceptResult.OK) {
            msg(ctx, Component.m_237115_("command.quavivel.nyclan.accept_failed." + result.name().toLowerCase(Locale.ROOT)));
            return 0;
        }
        MiniClan clan = data.getMiniClanOf(p.m_20148_());
        // Both syncs run only on OK: the accepting player first, then the members of the joined
        // clan, or of the invited clan when the lookup after joining gave null.
        ProfileSync.sync(p); ProfileSync.syncMiniClanMembers(server, clan != null ? clan : invited);
        // If no clan is found after joining, the message receives an empty name rather than null.
        msg(ctx, Component.m_237110_("command.quavivel.nyclan.accepted", clan != null ? clan.nombre : "")); return 1;
    }

    /** Rechaza la invitación pendiente. */
    private static int rechazar(CommandContext<CommandSourceStack> ctx) {
        ServerPlayer p = player(ctx); if (p == null) return 0;
        ClanSavedData data = ClanSavedData.get(p.m_20194_());
        // Captured before rejecting, for the same reason as in aceptar: the count message needs
        // the clan id.
        MiniClan invited = data.invitedClan(p.m_20148_(), p.m_9236_().m_46467_());
        boolean ok = data.rechazarInvitacion(p.m_20148_(), true);
        if (ok && invited != null) {
            // The decline count, the literal 2 and the remaining declines are the message
            // arguments; when no invited clan was found but the rejection succeeded, the plain
            // "rejected" key is used instead.
            msg(ctx, Component.m_237110_("command.quavivel.nyclan.rejected_count",
                    data.declineCount(p.m_20148_(), invited.id), 2, data.declinesRemaining(p.m_20148_(), invited.id)));
        } else {
            msg(ctx, ok ? Component.m_237115_("command.quavivel.nyclan.rejected") : Component.m_237115_("command.quavivel.nyclan.no_invite"));
        }
        return ok ? 1 : 0;
    }

    /**
     * Unlike crear and aceptar, this path has no audit and no Ninja check. The blood clan id from
     * ClanData is passed as returned, possibly null, and unir decides acceptance.
     */
    private static int unirAdmin(CommandContext<CommandSourceStack> ctx) {
        ServerPlayer p = player(ctx); if (p == null) return 0;
        String id = StringArgumentType.getString(ctx, "id");
        ClanSavedData data = ClanSavedData.get(p.m_20194_());
        boolean ok = data.unir(id, p.m_20148_(), ClanData.getClanId(p), p.m_9236_().m_46467_());
        if (!ok) { msg(ctx, Component.m_237115_("command.quavivel.nyclan.join_failed")); return 0; }
        MiniClan c = data.byId(id);
        ProfileSync.sync(p); ProfileSync.syncMiniClanMembers(p.m_20194_(), c);
        // Falls back to the raw id in the message if byId finds no clan after a successful join.
        msg(ctx, Component.m_237110_("command.quavivel.nyclan.joined", c != null ? c.nombre : id)); return 1;
    }

    private static int sangreGet(CommandContext<CommandSourceStack> ctx, ServerPlayer target) {
        if (target == null) return 0;
        ClanDefinition clan = ClanData.getClan(target);
        String id = ClanData.getClanId(target);
        // Three outcomes. A resolvable definition prints "id (nombre)". A null id prints the
        // "none" key. An id with no matching definition is shown through the "invalid" key with
        // the stored id.
        Component value = clan != null
                ? Component.m_237113_(clan.id() + " (" + clan.nombre() + ")")
                : id == null ? Component.m_237115_("command.quavivel.nyclan.blood.none")
                : Component.m_237110_("command.quavivel.nyclan.blood.invalid", id);
        msg(ctx, Component.m_237110_("command.quavivel.nyclan.blood.info", target.m_36316_().getName(), value));
        return 1;
    }

    private static int sangreSet(CommandContext<CommandSourceStack> ctx, ServerPlayer target) {
        if (target == null) return 0;
        String id = StringArgumentType.getString(ctx, "id");
        ClanDefinition clan = ClanRegistry.get().byId(id);
        // The id is checked against ClanRegistry before any change, so an unknown id leaves the
        // target's blood clan untouched.
        if (clan == null) { msg(ctx, Component.m_237110_("command.quavivel.nyclan.blood.unknown", id)); return 0; }
        ClanTransitionService.change(target, clan);
        msg(ctx, Component.m_237110_("command.quavivel.nyclan.blood.set", target.m_36316_().getName(), clan.id(), clan.nombre()));
        return 1;
    }

    private static int sangreClear(CommandContext<CommandSourceStack> ctx, ServerPlayer target) {
        if (target == null) return 0;
        // Clearing has no precondition here; it is requested even when the target has no blood
        // clan.
        ClanTransitionService.clear(target);
        msg(ctx, Component.m_237110_("command.quavivel.nyclan.blood.cleared", target.m_36316_().getName())); return 1;
    }

    private static int sangreLista(CommandContext<CommandSourceStack> ctx) {
        // Prints one line per registered definition as "id - nombre"; an empty registry prints
        // nothing and still returns 1.
        for (ClanDefinition clan : ClanRegistry.get().all()) {
            msg(ctx, Component.m_237113_(clan.id() + " - " + clan.nombre()));
        }
        return 1;
    }

    private static int salir(CommandContext<CommandSourceStack> ctx) {
        ServerPlayer p = player(ctx); if (p == null) return 0;
        ClanSavedData data = ClanSavedData.get(p.m_20194_());
        // The clan is captured before leaving so that the remaining members can be resynced
        // afterwards.
        MiniClan old = data.getMiniClanOf(p.m_20148_());
        boolean ok = data.salir(p.m_20148_());
        msg(ctx, ok ? Component.m_237115_("command.quavivel.nyclan.left") : Component.m_237115_("command.quavivel.nyclan.not_in"));
        if (ok) { ProfileSync.sync(p); ProfileSync.syncMiniClanMembers(p.m_20194_(), old); }
        return ok ? 1 : 0;
    }

    private static int info(CommandContext<CommandSourceStack> ctx) {
        ServerPlayer p = player(ctx); if (p == null) return 0;
        MiniClan c = ClanSavedData.get(p.m_20194_()).getMiniClanOf(p.m_20148_());
        if (c == null) { msg(ctx, Component.m_237115_("command.quavivel.nyclan.not_in")); return 0; }
        // The literal 15 is passed as a fixed message argument next to the member count. A pure
        // clan shows its pure-blood class through the key "clan.quavivel." plus claseSangrePura();
        // otherwise the "mixed" text is shown.
        msg(ctx, Component.m_237110_("command.quavivel.nyclan.info", c.nombre, c.size(), 15,
                c.esPuro() ? Component.m_237115_("clan.quavivel." + c.claseSangrePura()).getString()
                           : Component.m_237115_("command.quavivel.nyclan.mixed").getString()));
        return 1;
    }

    private static int lista(CommandContext<CommandSourceStack> ctx) {
        ServerPlayer p = player(ctx); if (p == null) return 0;
        List<MiniClan> all = ClanSavedData.get(p.m_20194_()).todos();
        // An empty list sends a message and returns 0, so callers see failure even though the
        // command ran.
        if (all.isEmpty()) { msg(ctx, Component.m_237115_("command.quavivel.nyclan.empty")); return 0; }
        for (MiniClan c : all) {
            msg(ctx, Component.m_237110_("command.quavivel.nyclan.list_entry", c.nombre, c.size(),
                    c.esPuro() ? Component.m_237115_("command.quavivel.nyclan.pure").getString()
                               : Component.m_237115_("command.quavivel.nyclan.mixed").getString()));
        }
        return 1;
    }

    private static ServerPlayer player(CommandContext<CommandSourceStack> ctx) {
        // Any exception from resolving the source as a player becomes null, which is how handlers
        // detect a source that is not a player and return 0.
        try { return ctx.getSource().m_81375_(); } catch (Exception ex) { return null; }
    }

    private static void msg(CommandContext<CommandSourceStack> ctx, Component c) {
        // The component is supplied lazily through a lambda, and false is passed as the second
        // argument.
        ctx.getSource().m_288197_(() -> c, false);
    }

    private static boolean isNinjaIdentity(ServerPlayer player) {
        // Any one of the three PlayerTracker checks is enough to count as a Ninja identity.
        return PlayerTracker.isNinja(player)
                || PlayerTracker.hasUnlockedPowers(player)
                || PlayerTracker.hasNinjaAchievement(player);
    }

    private static CompletableFuture<Suggestions> suggestBloodClans(CommandContext<CommandSourceStack> ctx,
                                                                    SuggestionsBuilder builder) {
        // Offers the ids of every registered blood-clan definition as suggestions for the set
        // subcommand's id argument.
        return net.minecraft.commands.SharedSuggestionProvider.m_82981_(
                ClanRegistry.get().all().stream().map(ClanDefinition::id), builder);
    }

}
