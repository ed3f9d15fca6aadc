/*
 * Carries a wallet's slot, balance, a 12-entry ledger and a 3-entry chart array from the server to
 * the client for display. Every value is forced to be non-negative when the message is built, when
 * it is written and when it is read. Because the array lengths are fixed, no length is sent, and
 * the reader assumes exactly 12 and 3.
 */
package net.quavivel.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;
import net.quavivel.client.ClientPacketHandlers;
import net.quavivel.item.ItemShinobiWallet;

public class WalletSnapshotMessage {
	public final int walletSlot;
	public final long balance;
	public final long[] ledger;
	public final long[] chart;

	public WalletSnapshotMessage(int walletSlot, long balance, long[] ledger, long[] chart) {
		this.walletSlot = walletSlot;
		this.balance = Math.max(0L, balance);
		// A null array or one of the wrong length is replaced with zeros, so toBytes always writes
		// 12 plus 3 longs. Any other array is cloned, so later changes to the caller's array do
		// not reach the message.
		this.ledger = ledger != null && ledger.length == 12 ? ledger.clone() : new long[12];
		this.chart = chart != null && chart.length == 3 ? chart.clone() : new long[3];
	}

	public WalletSnapshotMessage(FriendlyByteBuf buf) {
		this.walletSlot = buf.m_130242_();
		this.balance = Math.max(0L, buf.readLong());
		// These fixed lengths must match the lengths checked in the other constructor and the
		// number of values toBytes writes.
		this.ledger = new long[12];
		for (int i = 0; i < this.ledger.length; i++) {
			this.ledger[i] = Math.max(0L, buf.readLong());
		}
		this.chart = new long[3];
		for (int i = 0; i < this.chart.length; i++) {
			this.chart[i] = Math.max(0L, buf.readLong());
		}
	}

	public static WalletSnapshotMessage of(int walletSlot, ItemStack wallet) {
		return new WalletSnapshotMessage(walletSlot,
				ItemShinobiWallet.getBalance(wallet),
				ItemShinobiWallet.recentIncomeExpense(wallet, 6),
				ItemShinobiWallet.recentActivityTotals(wallet));
	}

	public static void toBytes(WalletSnapshotMessage message, FriendlyByteBuf buf) {
		buf.m_130130_(message.walletSlot);
		buf.writeLong(message.balance);
		for (long value : message.ledger) {
			// The values are bounded again here because the arrays are public and their contents
			// can be changed after construction.
			buf.writeLong(Math.max(0L, value));
		}
		for (long value : message.chart) {
			buf.writeLong(Math.max(0L, value));
		}
	}

	public static void handle(WalletSnapshotMessage message, Supplier<NetworkEvent.Context> ctx) {
		// The handler only runs on the client side, so a server that receives this message ignores
		// it.
		ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientPacketHandlers.handleWalletSnapshotMessage(message)));
		ctx.get().setPacketHandled(true);
	}
}
