/*
 * Registers the /wallet operator command, which reads and changes the ryo balance kept on a
 * player's ItemShinobiWallet item stack. Each handler first calls requireWallet, which looks up
 * the player's wallet and either sends an error and returns an empty stack or prepares the stack
 * with ensureWallet. The add and take handlers record the amount actually moved in the wallet's
 * income or expense history, tagged with a reason string and the world's game time, while set
 * changes the balance with no history entry.
 */
package net.quavivel.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.LongArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.quavivel.item.ItemShinobiWallet;

@Mod.EventBusSubscriber(modid = "voidscythe")
public final class CommandWallet {
    private CommandWallet() {
    }

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        register(event.getDispatcher());
    }

    /**
     * Amount bounds come from the argument types: add and take need 1 to 999999999999, while set
     * allows 0 so a balance can be cleared. The level 2 check on the root covers every subcommand,
     * and each leaf without a player argument acts on the caller.
     */
    private static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.m_82127_("wallet")
            .requires(source -> source.m_6761_(2))
            .then(Commands.m_82127_("get")
                .executes(ctx -> get(ctx, self(ctx)))
                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                    .executes(ctx -> get(ctx, EntityArgument.m_91474_(ctx, "player")))))
            .then(Commands.m_82127_("add")
                .then(Commands.m_82129_("amount", LongArgumentType.longArg(1L, 999999999999L))
                    .executes(ctx -> add(ctx, self(ctx)))
                    .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .executes(ctx -> add(ctx, EntityArgument.m_91474_(ctx, "player"))))))
            .then(Commands.m_82127_("set")
                .then(Commands.m_82129_("amount", LongArgumentType.longArg(0L, 999999999999L))
                    .executes(ctx -> set(ctx, self(ctx)))
                    .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .executes(ctx -> set(ctx, EntityArgument.m_91474_(ctx, "player"))))))
            .then(Commands.m_82127_("take")
                .then(Commands.m_82129_("amount", LongArgumentType.longArg(1L, 999999999999L))
                    .executes(ctx -> take(ctx, self(ctx)))
                    .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .executes(ctx -> take(ctx, EntityArgument.m_91474_(ctx, "player")))))));
    }

    /**
     * The broadcast flag is false here, so a balance query goes only to the caller, unlike the
     * subcommands that change money.
     */
    private static int get(CommandContext<CommandSourceStack> ctx, ServerPlayer player) {
        ItemStack wallet = requireWallet(ctx, player);
        // An empty stack means requireWallet has already sent the no-wallet error, and returning 0
        // marks the command as failed. The other handlers follow the same pattern.
        if (wallet.m_41619_()) {
            return 0;
        }
        ctx.getSource().m_288197_(
            () -> Component.m_237110_("commands.wallet.get", player.m_7755_(), ItemShinobiWallet.formatRyo(ItemShinobiWallet.getBalance(wallet))),
            false
        );
        return 1;
    }

    private static int add(CommandContext<CommandSourceStack> ctx, ServerPlayer player) {
        ItemStack wallet = requireWallet(ctx, player);
        if (wallet.m_41619_()) {
            return 0;
        }
        long amount = LongArgumentType.getLong(ctx, "amount");
        // addBalance returns the amount it actually added, and that value, not the typed amount,
        // is what gets recorded and shown.
        long added = ItemShinobiWallet.addBalance(wallet, amount);
        // The income entry carries the admin_add reason and the target player's world game time.
        ItemShinobiWallet.recordIncome(wallet, added, "admin_add", player.m_9236_().m_46467_());
        ctx.getSource().m_288197_(
            () -> Component.m_237110_(
                "commands.wallet.add",
                ItemShinobiWallet.formatRyo(added),
                player.m_7755_(),
                ItemShinobiWallet.formatRyo(ItemShinobiWallet.getBalance(wallet))
            ),
            true
        );
        return 1;
    }

    private static int set(CommandContext<CommandSourceStack> ctx, ServerPlayer player) {
        ItemStack wallet = requireWallet(ctx, player);
        if (wallet.m_41619_()) {
            return 0;
        }
        long amount = LongArgumentType.getLong(ctx, "amount");
        // Unlike add and take, set writes no income or expense entry.
        ItemShinobiWallet.setBalance(wallet, amount);
        ctx.getSource().m_288197_(
            () -> Component.m_237110_("commands.wallet.set", player.m_7755_(), ItemShinobiWallet.formatRyo(ItemShinobiWallet.getBalance(wallet))),
            true
        );
        return 1;
    }

    private static int take(CommandContext<CommandSourceStack> ctx, ServerPlayer player) {
        ItemStack wallet = requireWallet(ctx, player);
        if (wallet.m_41619_()) {
            return 0;
        }
        long amount = LongArgumentType.getLong(ctx, "amount");
        // Only the returned removed amount is recorded and reported, so the message and history
        // follow what takeBalance actually took.
        long removed = ItemShinobiWallet.takeBalance(wallet, amount);
        ItemShinobiWallet.recordExpense(wallet, removed, "admin_take", player.m_9236_().m_46467_());
        ctx.getSource().m_288197_(
            () -> Component.m_237110_(
                "commands.wallet.take",
                ItemShinobiWallet.formatRyo(removed),
                player.m_7755_(),
                ItemShinobiWallet.formatRyo(ItemShinobiWallet.getBalance(wallet))
            ),
            true
        );
        // Success means something was removed. When removed is 0, the message is still sent and
        // recordExpense still runs, but the command returns 0.
        return removed > 0L ? 1 : 0;
    }

    /**
     * Returns the stack from findWallet in both cases so callers can test it for emptiness. When
     * the stack is empty it sends a failure naming the player, and otherwise it runs ensureWallet
     * for that player before any balance is read or changed.
     */
    private static ItemStack requireWallet(CommandContext<CommandSourceStack> ctx, ServerPlayer player) {
        ItemStack wallet = ItemShinobiWallet.findWallet(player);
        if (wallet.m_41619_()) {
            ctx.getSource().m_81352_(Component.m_237110_("commands.wallet.no_wallet", player.m_7755_()));
            return wallet;
        }
        ItemShinobiWallet.ensureWallet(wallet, player);
        return wallet;
    }

    /**
     * Returns the calling player. A non-player source throws CommandSyntaxException, so the forms
     * without a player argument only work for player callers.
     */
    private static ServerPlayer self(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        return ctx.getSource().m_81375_();
    }
}
