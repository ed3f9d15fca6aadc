/*
 * Builds the wallet menu and carries its opening data from server to client. On the server,
 * writeOpenData writes the wallet slot, balance, ledger, chart, an optional preferred target and
 * the other online players. On the client, the buffer constructor of Menu reads those fields back
 * in the same order, so the read and write sides must change together or every later field is
 * misread. The server-side constructor fills the same fields with zeros and an empty target list,
 * and the menu stays open only while a wallet is still found at walletSlot.
 */
package net.quavivel.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import net.quavivel.init.ModMenus;
import net.quavivel.item.ItemShinobiWallet;

public final class GuiShinobiWallet {
    /**
     * The ledger holds two values per bucket, so it is always LEDGER_BUCKETS * 2 = 12 longs on
     * both sides of the buffer.
     */
    public static final int LEDGER_BUCKETS = 6;

    public static final int CHART_SLICES = 3;

    /**
     * One transfer choice sent to the client: another online player's UUID and name.
     */
    public record TransferTarget(UUID uuid, String name) {}

    public static class Menu extends AbstractContainerMenu {
        public final int walletSlot;
        public long balance;
        public long[] ledger;
        public long[] chart;
        public final UUID preferredTarget;
        public final List<TransferTarget> targets;

        /**
         * Java evaluates arguments left to right, so this argument order is the wire order. The
         * boolean flag decides whether a UUID follows.
         */
        public Menu(int id, Inventory inventory, FriendlyByteBuf buffer) {
            this(id, inventory, buffer.m_130242_(), buffer.readLong(), readLedger(buffer), readChart(buffer),
                    buffer.readBoolean() ? buffer.m_130259_() : null, readTargets(buffer));
        }

        /**
         * Server-side construction, where the client-facing balance, ledger, chart and targets are
         * zero or empty placeholders.
         */
        public Menu(int id, Inventory inventory, int walletSlot) {
            this(id, inventory, walletSlot, 0L, new long[LEDGER_BUCKETS * 2], new long[CHART_SLICES], null, List.of());
        }

        private Menu(int id, Inventory inventory, int walletSlot, long balance, long[] ledger, long[] chart,
                UUID preferredTarget, List<TransferTarget> targets) {
            super(ModMenus.SHINOBI_WALLET.get(), id);
            this.walletSlot = walletSlot;
            // Negative balances are clamped to 0. A ledger or chart of the wrong length is
            // replaced by zeros, so a 10-long ledger becomes 12 zeros. Targets are kept as an
            // unmodifiable copy.
            this.balance = Math.max(0L, balance);
            this.ledger = ledger == null || ledger.length != LEDGER_BUCKETS * 2
                    ? new long[LEDGER_BUCKETS * 2] : ledger;
            this.chart = chart == null || chart.length != CHART_SLICES ? new long[CHART_SLICES] : chart;
            this.preferredTarget = preferredTarget;
            this.targets = targets == null ? List.of() : List.copyOf(targets);
        }

        @Override
        public boolean m_6875_(Player player) {
            ItemStack stack = ItemShinobiWallet.getWalletAtSlot(player, walletSlot);
            return player != null && player.m_6084_() && !stack.m_41619_();
        }

        @Override
        public ItemStack m_7648_(Player player, int index) {
            return ItemStack.f_41583_;
        }
    }

    public static void writeOpenData(ServerPlayer player, ItemStack wallet, int walletSlot, FriendlyByteBuf buffer) {
        writeOpenData(player, wallet, walletSlot, null, buffer);
    }

    public static void writeOpenData(ServerPlayer player, ItemStack wallet, int walletSlot,
            UUID preferredTarget, FriendlyByteBuf buffer) {
        // The wallet is prepared for the player before its balance and history are read.
        ItemShinobiWallet.ensureWallet(wallet, player);
        buffer.m_130130_(walletSlot);
        buffer.writeLong(ItemShinobiWallet.getBalance(wallet));
        writeLedger(ItemShinobiWallet.recentIncomeExpense(wallet, LEDGER_BUCKETS), buffer);
        writeChart(ItemShinobiWallet.recentActivityTotals(wallet), buffer);
        buffer.writeBoolean(preferredTarget != null);
        if (preferredTarget != null) {
            buffer.m_130077_(preferredTarget);
        }
        List<ServerPlayer> players = player.f_8924_.m_6846_().m_11314_();
        // Writes one less than the online count, because the loop below skips the opener. With 4
        // players online, the count is 3.
        buffer.m_130130_(Math.max(0, players.size() - 1));
        for (ServerPlayer target : players) {
            if (target == player) {
                continue;
            }
            buffer.m_130077_(target.m_20148_());
            // Names are capped at 32 characters, the same limit readTargets reads with.
            buffer.m_130072_(target.m_36316_().getName(), 32);
        }
    }

    public static void writeChart(long[] chart, FriendlyByteBuf buffer) {
        // Always writes exactly CHART_SLICES longs, clamping negatives to 0, so the reader stays
        // aligned whatever array is passed.
        long[] safe = chart == null || chart.length != CHART_SLICES ? new long[CHART_SLICES] : chart;
        for (long value : safe) {
            buffer.writeLong(Math.max(0L, value));
        }
    }

    public static void writeLedger(long[] ledger, FriendlyByteBuf buffer) {
        // Like writeChart: exactly 12 non-negative longs, with zeros for a null or wrongly sized
        // ledger.
        long[] safe = ledger == null || ledger.length != LEDGER_BUCKETS * 2
                ? new long[LEDGER_BUCKETS * 2] : ledger;
        for (long value : safe) {
            buffer.writeLong(Math.max(0L, value));
        }
    }

    private static long[] readLedger(FriendlyByteBuf buffer) {
        long[] values = new long[LEDGER_BUCKETS * 2];
        for (int index = 0; index < values.length; index++) {
            values[index] = Math.max(0L, buffer.readLong());
        }
        return values;
    }

    private static long[] readChart(FriendlyByteBuf buffer) {
        long[] values = new long[CHART_SLICES];
        for (int index = 0; index < values.length; index++) {
            values[index] = Math.max(0L, buffer.readLong());
        }
        return values;
    }

    private static List<TransferTarget> readTargets(FriendlyByteBuf buffer) {
        // The count is clamped to 0..128, so a sent count of 200 reads only 128 entries.
        int count = Math.max(0, Math.min(128, buffer.m_130242_()));
        List<TransferTarget> targets = new java.util.ArrayList<>(count);
        for (int index = 0; index < count; index++) {
            targets.add(new TransferTarget(buffer.m_130259_(), buffer.m_130136_(32)));
        }
        return targets;
    }

    private GuiShinobiWallet() {}
}
