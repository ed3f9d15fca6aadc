/*
 * Registers an operator-gated command that wipes hand-seal training state kept in each player's
 * persistent data under a "quavivel_hsts" compound. Three subcommands remove the "learned" key,
 * the "blocked" key, or both, and the full reset also closes the player's HandSealTrainingManager
 * session. Each subcommand targets either the executing player or a named player. All three share
 * clearKey for the tag edits.
 */
package net.quavivel.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.quavivel.system.HandSealTrainingManager;

/**
 * /hsts reset [jugador]         → borra TODO el estado HSTS del jugador
 * /hsts reset_blocked [jugador] → solo limpia la lista de bloqueados
 * /hsts reset_learned [jugador] → solo limpia la lista de aprendidos
 *
 * Sin jugador: aplica al propio comando.
 */
@Mod.EventBusSubscriber(modid = "voidscythe")
public class CommandHsts {

    private CommandHsts() {}

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        register(event.getDispatcher());
    }

    private static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // As in the clan command, the requires check on the root applies to all three subcommands.
        dispatcher.register(Commands.m_82127_("hsts")
                .requires(s -> s.m_6761_(2))

                // /hsts reset [jugador]
                .then(Commands.m_82127_("reset")
                        .executes(ctx -> resetAll(ctx, target(ctx)))
                        .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                .executes(ctx -> resetAll(ctx,
                                        EntityArgument.m_91474_(ctx, "player")))))

                // /hsts reset_blocked [jugador]
                .then(Commands.m_82127_("reset_blocked")
                        .executes(ctx -> resetBlocked(ctx, target(ctx)))
                        .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                .executes(ctx -> resetBlocked(ctx,
                                        EntityArgument.m_91474_(ctx, "player")))))

                // /hsts reset_learned [jugador]
                .then(Commands.m_82127_("reset_learned")
                        .executes(ctx -> resetLearned(ctx, target(ctx)))
                        .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                .executes(ctx -> resetLearned(ctx,
                                        EntityArgument.m_91474_(ctx, "player"))))));
    }

    /**
     * Turns the exception thrown for a non-player source into null instead of letting it
     * propagate. A console running a no-argument form therefore reaches a reset method that
     * returns 0 and sends no message.
     */
    private static ServerPlayer target(CommandContext<CommandSourceStack> ctx) {
        // Intenta obtener el executor como jugador
        try {
            return ctx.getSource().m_81375_();
        } catch (CommandSyntaxException e) {
            return null;
        }
    }

    // ── /hsts reset ───────────────────────────────────────────────────────────
    private static int resetAll(CommandContext<CommandSourceStack> ctx, ServerPlayer p) {
        // A null target means the executor was not a player, so the method returns 0 before
        // touching any data and gives no feedback.
        if (p == null) return 0;
        // Clears both lists that the other two subcommands clear separately.
        clearKey(p, "learned");
        clearKey(p, "blocked");
        // Only the full reset closes the training session, and it does so after both lists are
        // gone.
        HandSealTrainingManager.closeSession(p);
        // Styled green and sent with true as the second argument, matching the CommandClan
        // feedback helpers.
        ctx.getSource().m_288197_(() -> Component.m_237110_(
                "command.quavivel.hsts.reset", p.m_7755_()
        ).m_130940_(ChatFormatting.GREEN), true);
        return 1;
    }

    // ── /hsts reset_blocked ───────────────────────────────────────────────────
    private static int resetBlocked(CommandContext<CommandSourceStack> ctx, ServerPlayer p) {
        // Only the blocked list is removed, while learned entries and any open session stay as
        // they were.
        if (p == null) return 0;
        clearKey(p, "blocked");
        ctx.getSource().m_288197_(() -> Component.m_237110_(
                "command.quavivel.hsts.reset_blocked", p.m_7755_()
        ).m_130940_(ChatFormatting.GREEN), true);
        return 1;
    }

    // ── /hsts reset_learned ───────────────────────────────────────────────────
    private static int resetLearned(CommandContext<CommandSourceStack> ctx, ServerPlayer p) {
        // Only the learned list is removed, while blocked entries and any open session are kept.
        if (p == null) return 0;
        clearKey(p, "learned");
        ctx.getSource().m_288197_(() -> Component.m_237110_(
                "command.quavivel.hsts.reset_learned", p.m_7755_()
        ).m_130940_(ChatFormatting.GREEN), true);
        return 1;
    }

    // ── Helper ────────────────────────────────────────────────────────────────
    /** Borra una clave fuera del CompoundTag quavivel_hsts. */
    private static void clearKey(ServerPlayer p, String name) {
        CompoundTag fullData = p.getPersistentData();
        // m_128469_ returns an empty compound when the key is absent, so a player with no HSTS
        // data ends up with an empty "quavivel_hsts" tag.
        CompoundTag root     = fullData.m_128469_("quavivel_hsts");
        root.m_128473_(name);
        // Storing root back under the same key makes the removal stick even when root was a new
        // empty compound, as noted above, rather than one already held by fullData.
        fullData.m_128365_("quavivel_hsts", root);
    }
}
