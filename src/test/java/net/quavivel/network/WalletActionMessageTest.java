/*
 * Tests the wallet's deposit and withdraw messages against a wallet placed in the off hand. Before
 * each test, the first 36 inventory slots are saved and emptied and the wallet is put in the off
 * hand. After each test, the slots are restored, the off hand is cleared and nearby item entities
 * are removed. The send helper always addresses ItemShinobiWallet.OFFHAND_SLOT with a null last
 * argument. The two tests cover a deposit that only partly fits under MAX_BALANCE, and a
 * withdrawal whose coins cannot fit in a full inventory and must be dropped.
 */
package net.quavivel.network;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.sysalix.voidscythe.v6.registry.V6Items;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.server.standin.ServerLauncher;
import net.quavivel.item.ItemShinobiWallet;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The wallet's deposit and withdraw buttons: ryo moves only against the coins handed over. */
class WalletActionMessageTest {
    private final ServerPlayer steve = ServerLauncher.start().player();
    private final List<ItemStack> saved = new ArrayList<>();
    /**
     * A single wallet stack per test instance. The tests read its balance directly after each
     * message, so the server must change this same stack.
     */
    private final ItemStack wallet = new ItemStack(V6Items.SHINOBI_WALLET.get());

    @BeforeEach
    void emptyInventory() {
        // Slots 0 to 35 are saved in order, so restoreInventory can put slot i back from
        // saved.get(i).
        for (int i = 0; i < 36; i++) {
            saved.add(steve.m_150109_().m_8020_(i));
            steve.m_150109_().m_6836_(i, ItemStack.f_41583_);
        }
        steve.m_21008_(InteractionHand.OFF_HAND, wallet);
    }

    @AfterEach
    void restoreInventory() {
        for (int i = 0; i < 36; i++) steve.m_150109_().m_6836_(i, saved.get(i));
        steve.m_21008_(InteractionHand.OFF_HAND, ItemStack.f_41583_);
        // Item entities near the player are discarded, so coins dropped by one test are not
        // counted by another.
        steve.m_9236_().m_45976_(ItemEntity.class, steve.m_20191_().m_82400_(4.0D)).forEach(ItemEntity::m_146870_);
    }

    private void send(byte action, long amount) {
        // OFFHAND_SLOT matches where emptyInventory put the wallet.
        QuavivelNetwork.PACKET_HANDLER.sendToServer(new WalletActionMessage(action, ItemShinobiWallet.OFFHAND_SLOT, amount, null));
    }

    @Test
    void aPartlyFittingDepositCreditsOnlyTheCoinsTaken() {
        // Worked numbers: the balance starts at MAX_BALANCE − 2,500 with five 1,000-ryo coins
        // offered. Two coins (2,000) fit and a third would pass the cap, so the balance becomes
        // MAX_BALANCE − 500 and 3 coins stay in the stack.
        ItemShinobiWallet.setBalance(wallet, ItemShinobiWallet.MAX_BALANCE - 2_500L);
        ItemStack coins = new ItemStack(V6Items.RYO_1000.get(), 5);
        steve.m_150109_().m_6836_(0, coins);
        send(WalletActionMessage.DEPOSIT_ALL, 0L);
        assertEquals(3, coins.m_41613_(), "two coins fit");
        assertEquals(ItemShinobiWallet.MAX_BALANCE - 500L, ItemShinobiWallet.getBalance(wallet));
    }

    @Test
    void coinsThatDoNotFitAreDroppedNotLost() {
        // All 36 slots are filled with stacks of 64 hundred-ryo coins, so the withdrawn 1,000-ryo
        // coin has no slot to go into.
        for (int i = 0; i < 36; i++) steve.m_150109_().m_6836_(i, new ItemStack(V6Items.RYO_100.get(), 64));
        ItemShinobiWallet.setBalance(wallet, 1_000L);
        send(WalletActionMessage.WITHDRAW, 1_000L);
        assertEquals(0L, ItemShinobiWallet.getBalance(wallet));
        List<ItemEntity> dropped = steve.m_9236_().m_45976_(ItemEntity.class, steve.m_20191_().m_82400_(4.0D));
        // Counts are summed across every dropped entity of the thousand-ryo item, so a split into
        // several entities would still have to total exactly 1.
        assertEquals(1, dropped.stream().filter(e -> e.m_32055_().m_150930_(V6Items.RYO_1000.get()))
                .mapToInt(e -> e.m_32055_().m_41613_()).sum(), "the thousand-ryo coin lies on the ground");
    }
}
