/*
 * Checks /wallet against a Shinobi wallet held in Steve's off hand. The command must fail when no
 * wallet is carried. With the wallet in hand, add, take and set change the balance stored on that
 * very stack, and get reports it. An amount of 0 must be refused before the command runs. The
 * AfterEach hook empties the off hand so no other test finds the wallet there.
 */
package net.quavivel.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sysalix.voidscythe.v6.registry.V6Items;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.server.standin.ServerLauncher;
import net.quavivel.item.ItemShinobiWallet;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** /wallet: add, take, set and get the ryo in the player's Shinobi wallet; no wallet and bad amounts are refused. */
class CommandWalletTest {
    private ServerPlayer steve;

    @BeforeEach
    void start() {
        steve = ServerLauncher.start().player();
    }

    @AfterEach
    void cleanUp() {
        steve.m_21008_(InteractionHand.OFF_HAND, ItemStack.f_41583_);
    }

    @Test
    void walletCommandsChangeTheBalance() {
        // mistake: no wallet carried
        assertTrue(ServerLauncher.runCommand("/wallet get").contains("[Steve] [failure] commands.wallet.no_wallet[Steve]"));

        ItemStack wallet = new ItemStack(V6Items.SHINOBI_WALLET.get());
        // The test keeps wallet, the same stack the command changes, so getBalance on it sees each
        // update.
        steve.m_21008_(InteractionHand.OFF_HAND, wallet);
        ServerLauncher.runCommand("/wallet add 500");
        assertEquals(500L, ItemShinobiWallet.getBalance(wallet));
        List<String> out = ServerLauncher.runCommand("/wallet take 200");
        // The balance after take is 500 minus 200, giving 300. Both amounts go through formatRyo,
        // just as the message formats them.
        assertTrue(out.contains("[Steve] commands.wallet.take[" + ItemShinobiWallet.formatRyo(200) + ", Steve, "
                + ItemShinobiWallet.formatRyo(300) + "]"), out.toString());
        assertEquals(300L, ItemShinobiWallet.getBalance(wallet));
        ServerLauncher.runCommand("/wallet set 42");
        // After set replaces the 300 with 42, get replies with exactly one line.
        assertEquals(List.of("[Steve] commands.wallet.get[Steve, " + ItemShinobiWallet.formatRyo(42) + "]"),
                ServerLauncher.runCommand("/wallet get"));

        // mistake: amounts below 1 are refused at parse time
        out = ServerLauncher.runCommand("/wallet add 0");
        // This is Brigadier's lower-bound error for a long argument with a minimum of 1. The
        // command body never runs, so the balance stays at 42.
        assertTrue(out.contains("[Steve] [failure] Long must not be less than 1, found 0"), out.toString());
        assertEquals(42L, ItemShinobiWallet.getBalance(wallet));
    }
}
