package net.quavivel.client;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.quavivel.network.WalletSnapshotMessage;

@OnlyIn(Dist.CLIENT)
public final class WalletClientState {
    /**
     * -1 means no snapshot yet, so matches(-1) is true before any apply call.
     */
    private static int walletSlot = -1;
    private static long balance;
    private static long[] ledger = new long[12];
    private static long[] chart = new long[3];

    private WalletClientState() {
    }

    /** Replaces the cached wallet state with the snapshot; arrays of the wrong size are replaced by zeroed ones. */
    public static void apply(WalletSnapshotMessage message) {
        walletSlot = message.walletSlot;
        // A negative balance from the snapshot is stored as zero.
        balance = Math.max(0L, message.balance);
        // Only a 12-entry ledger is accepted; the copy keeps later changes to the message array
        // out of the cached state.
        ledger = message.ledger != null && message.ledger.length == 12
                ? message.ledger.clone() : new long[12];
        chart = message.chart != null && message.chart.length == 3 ? message.chart.clone() : new long[3];
    }

    /** @return true if the snapshot was taken for the given slot. */
    public static boolean matches(int slot) {
        return walletSlot == slot;
    }

    public static long balance() {
        return balance;
    }

    public static long[] ledger() {
        // Returns a copy so callers cannot change the cached ledger.
        return ledger.clone();
    }

    public static long[] chart() {
        return chart.clone();
    }
}
