/*
 * Handles a request to deposit all physical ryo into a wallet in a given slot, to withdraw an
 * amount from it, or to transfer an amount to another online player's wallet. handle runs on the
 * server thread. It finds the wallet, calls ensureWallet, normalizes the amount, and then
 * dispatches on the action byte, reporting each result to the player as a translatable message.
 * After every known action, including ones that moved nothing, it sends a WalletSnapshotMessage
 * back to the sender. The optional target UUID is written after a presence flag.
 */
package net.quavivel.network;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;
import net.quavivel.item.ItemShinobiWallet;

public class WalletActionMessage {
	/**
	 * These action codes are the byte sent on the wire, so the values must match on the client and
	 * the server.
	 */
	public static final byte DEPOSIT_ALL = 0;
	public static final byte WITHDRAW = 1;
	public static final byte TRANSFER = 2;

	public final byte action;
	public final int walletSlot;
	public final long amount;
	public final UUID target;

	public WalletActionMessage(byte action, int walletSlot, long amount, UUID target) {
		this.action = action;
		this.walletSlot = walletSlot;
		this.amount = amount;
		this.target = target;
	}

	public WalletActionMessage(FriendlyByteBuf buf) {
		this.action = buf.readByte();
		this.walletSlot = buf.m_130242_();
		this.amount = buf.readLong();
		// The boolean written before the UUID decides whether a UUID follows, so a null target
		// costs only the flag.
		this.target = buf.readBoolean() ? buf.m_130259_() : null;
	}

	public static void toBytes(WalletActionMessage message, FriendlyByteBuf buf) {
		buf.writeByte(message.action);
		buf.m_130130_(message.walletSlot);
		buf.writeLong(message.amount);
		buf.writeBoolean(message.target != null);
		if (message.target != null) {
			buf.m_130077_(message.target);
		}
	}

	public static void handle(WalletActionMessage message, Supplier<NetworkEvent.Context> ctx) {
		ctx.get().enqueueWork(() -> {
			ServerPlayer player = ctx.get().getSender();
			if (player == null) {
				return;
			}
			ItemStack wallet = ItemShinobiWallet.getWalletAtSlot(player, message.walletSlot);
			// When the slot yields a stack for which m_41619_ is true, the player gets the
			// missing-wallet message and no action runs and no snapshot is sent.
			if (wallet.m_41619_()) {
				player.m_5661_(Component.m_237115_("chattext.wallet.missing"), true);
				return;
			}

			ItemShinobiWallet.ensureWallet(wallet, player);
			// The amount is normalized once here and used by both WITHDRAW and TRANSFER.
			// DEPOSIT_ALL does not use it.
			long amount = ItemShinobiWallet.normalizeRyoAmount(message.amount);
			switch (message.action) {
				case DEPOSIT_ALL -> {
					long deposited = ItemShinobiWallet.depositPhysicalRyo(player, wallet);
					// The message key depends on whether anything was deposited. The message shows
					// both the amount deposited and the resulting balance.
					player.m_5661_(Component.m_237110_(deposited > 0L ? "chattext.wallet.deposited" : "chattext.wallet.deposit_empty",
							ItemShinobiWallet.formatRyo(deposited), ItemShinobiWallet.formatRyo(ItemShinobiWallet.getBalance(wallet))), true);
				}
				case WITHDRAW -> {
					long withdrawn = ItemShinobiWallet.withdrawPhysicalRyo(player, wallet, amount);
					player.m_5661_(Component.m_237110_(withdrawn > 0L ? "chattext.wallet.withdrawn" : "chattext.wallet.withdraw_empty", ItemShinobiWallet.formatRyo(withdrawn)), true);
				}
				case TRANSFER -> transfer(player, wallet, amount, message.target);
				// An unknown action byte returns before sync, so the sender gets no snapshot.
				default -> {
					return;
				}
			}
			// A snapshot is sent even when a withdraw moved nothing or a transfer was rejected, so
			// the client always shows the stored balance.
			sync(player, message.walletSlot, wallet);
			player.m_150109_().m_6596_();
			player.f_36096_.m_38946_();
		});
		// The packet is marked handled right away, before the queued work has run.
		ctx.get().setPacketHandled(true);
	}

	private static void transfer(ServerPlayer player, ItemStack wallet, long amount, UUID targetUuid) {
		// Zero or negative amounts and a missing target are rejected before any player lookup.
		if (amount <= 0L || targetUuid == null) {
			player.m_5661_(Component.m_237115_("chattext.wallet.invalid_amount"), true);
			return;
		}
		// The target is found by UUID in the server's player list, so the result is null when that
		// player is not online.
		ServerPlayer target = player.f_8924_.m_6846_().m_11259_(targetUuid);
		// Sending to yourself is rejected by comparing the two player objects by reference.
		if (target == null || target == player) {
			player.m_5661_(Component.m_237115_("chattext.wallet.target_missing"), true);
			return;
		}
		ItemStack receiver = ItemShinobiWallet.findWallet(target);
		if (receiver.m_41619_()) {
			player.m_5661_(Component.m_237110_("chattext.wallet.target_no_wallet", target.m_7755_()), true);
			return;
		}
		ItemShinobiWallet.ensureWallet(receiver, target);
		long moved = ItemShinobiWallet.transfer(wallet, receiver, amount);
		// A result of zero or less is reported as not enough funds, and the message shows the
		// amount that was requested.
		if (moved <= 0L) {
			player.m_5661_(Component.m_237110_("chattext.wallet.not_enough", ItemShinobiWallet.formatRyo(amount)), true);
			return;
		}
		// The expense and the income are recorded with the same time value, so the two ledger
		// entries line up.
		long now = player.m_9236_().m_46467_();
		ItemShinobiWallet.recordExpense(wallet, moved, "transfer", now);
		ItemShinobiWallet.recordIncome(receiver, moved, "transfer", now);

		player.m_5661_(Component.m_237110_("chattext.wallet.sent", ItemShinobiWallet.formatRyo(moved), target.m_7755_()), true);
		target.m_5661_(Component.m_237110_("chattext.wallet.received", ItemShinobiWallet.formatRyo(moved), player.m_7755_()), true);
		// The receiver's slot is looked up after the transfer. If it comes back negative, no
		// snapshot is sent to the target, but the target's inventory is still updated below.
		int receiverSlot = ItemShinobiWallet.findWalletSlot(target, receiver);
		if (receiverSlot >= 0) {
			sync(target, receiverSlot, receiver);
		}
		target.m_150109_().m_6596_();
		target.f_36096_.m_38946_();
	}

	private static void sync(ServerPlayer player, int walletSlot, ItemStack wallet) {
		// The snapshot goes only to the given player, not to anyone tracking that player.
		QuavivelNetwork.PACKET_HANDLER.send(PacketDistributor.PLAYER.with(() -> player), WalletSnapshotMessage.of(walletSlot, wallet));
	}
}
