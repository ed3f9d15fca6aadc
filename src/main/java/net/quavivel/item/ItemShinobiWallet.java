/*
 * Turns an item into a wallet that keeps a ryo balance, an owner, a random wallet id and a short
 * ledger in the stack's CompoundTag. The static helpers clamp every balance to the range 0 to
 * MAX_BALANCE, move balance between wallets, and turn balance into coin items in the inventory and
 * back, using fixed denominations. Deposits, withdrawals and charges add entries through
 * recordIncome and recordExpense, and recentIncomeExpense and recentActivityTotals read those
 * entries back. Opening the screen runs ensureWallet first, and the menu finds the wallet again by
 * slot index, where OFFHAND_SLOT stands for the offhand.
 */
package net.quavivel.item;

import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.NetworkHooks;
import net.quavivel.gui.GuiShinobiWallet;
import net.quavivel.init.ModItems;

public class ItemShinobiWallet extends Item {

    public static final String WALLET_ID_KEY = "WalletId";
    public static final String BALANCE_KEY = "Balance";
    public static final String OWNER_KEY = "Owner";
    public static final String OWNER_NAME_KEY = "OwnerName";
    public static final String LEDGER_KEY = "Ledger";
    public static final String LEDGER_AMOUNT_KEY = "Amount";
    public static final String LEDGER_TYPE_KEY = "Type";
    public static final String LEDGER_NOTE_KEY = "Note";
    public static final String LEDGER_TIME_KEY = "Time";
    /**
     * Hard cap of 999,999,999,999 ryo; getBalance and setBalance clamp to it, and ensureWallet
     * repairs any stored value outside 0..cap.
     */
    public static final long MAX_BALANCE = 999_999_999_999L;
    /**
     * recordLedger keeps at most this many entries and drops the oldest ones.
     */
    public static final int MAX_LEDGER_ENTRIES = 12;
    /**
     * A slot number that getWalletAtSlot and findWalletSlot map to the offhand stack rather than
     * treating it as a plain inventory index.
     */
    public static final int OFFHAND_SLOT = 40;

    public ItemShinobiWallet() {
        super(new Properties().m_41487_(1));
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (!level.f_46443_ && player instanceof ServerPlayer serverPlayer) {
            // The slot is worked out from the hand so the menu can find the same stack again
            // later; a null target means no player is preselected.
            openWalletScreen(serverPlayer, stack, walletSlotForHand(player, hand), null);
        }
        return InteractionResultHolder.m_19092_(stack, level.f_46443_);
    }

    @Override
    public InteractionResult m_6880_(ItemStack stack, Player player, LivingEntity target,
                                     InteractionHand hand) {
        // This path is taken only when both the user and the clicked entity are ServerPlayers, and
        // it passes the target's UUID to the screen as the preferred target.
        if (!player.m_9236_().f_46443_ && player instanceof ServerPlayer serverPlayer
                && target instanceof ServerPlayer targetPlayer) {
            openWalletScreen(serverPlayer, stack, walletSlotForHand(player, hand), targetPlayer.m_20148_());
            return InteractionResult.CONSUME;
        }
        // Clicking a player who is not a ServerPlayer returns a result chosen from the level's
        // side flag, and clicking any other entity passes.
        return target instanceof Player
                ? InteractionResult.m_19078_(player.m_9236_().f_46443_)
                : InteractionResult.PASS;
    }

    private static void openWalletScreen(ServerPlayer player, ItemStack stack, int walletSlot,
                                         @Nullable UUID preferredTarget) {
        // This runs before the screen data is written, so the id, balance and owner keys already
        // exist when writeOpenData reads the stack.
        ensureWallet(stack, player);
        // The menu itself gets only the slot index, while the extra-data writer reads the player
        // and the stack directly.
        NetworkHooks.openScreen(player, new SimpleMenuProvider(
                (id, inventory, menuPlayer) -> new GuiShinobiWallet.Menu(id, inventory, walletSlot),
                Component.m_237115_("item.quavivel.shinobi_wallet")),
                buf -> GuiShinobiWallet.writeOpenData(player, stack, walletSlot, preferredTarget, buf));
    }

    @Override
    public void m_6883_(ItemStack stack, Level level, Entity entity, int slotId, boolean isSelected) {
        // A wallet gets its id and owner the first time it ticks on the server in a player's
        // inventory, and because ensureWallet fills the owner only when it is missing, the first
        // holder stays the owner.
        if (!level.f_46443_ && entity instanceof Player player) ensureWallet(stack, player);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip,
                       TooltipFlag flag) {
        tooltip.add(Component.m_237110_("tooltip.wallet.balance", formatRyo(getBalance(stack)))
                .m_130940_(ChatFormatting.GOLD));
        // The owner line appears only after ensureWallet has stored a name.
        if (stack.m_41782_() && stack.m_41783_().m_128441_(OWNER_NAME_KEY)) {
            tooltip.add(Component.m_237110_("tooltip.wallet.owner", stack.m_41783_().m_128461_(OWNER_NAME_KEY))
                    .m_130940_(ChatFormatting.GRAY));
        }
        tooltip.add(Component.m_237115_("tooltip.wallet.open").m_130940_(ChatFormatting.DARK_GRAY));
    }

    /**
     * Fills in only the keys that are missing, so repeated calls change nothing once a wallet is
     * set up, and the owner is never replaced. It then clamps the stored balance, for example -5
     * becomes 0 and 1,000,000,000,000 becomes 999,999,999,999, and returns the tag to the caller.
     */
    public static CompoundTag ensureWallet(ItemStack stack, @Nullable Player owner) {
        CompoundTag tag = stack.m_41784_();
        if (!tag.m_128441_(WALLET_ID_KEY)) tag.m_128362_(WALLET_ID_KEY, UUID.randomUUID());
        if (!tag.m_128441_(BALANCE_KEY)) tag.m_128356_(BALANCE_KEY, 0L);
        if (owner != null && !tag.m_128441_(OWNER_KEY)) {
            tag.m_128362_(OWNER_KEY, owner.m_20148_());
            tag.m_128359_(OWNER_NAME_KEY, owner.m_36316_().getName());
        }
        if (tag.m_128454_(BALANCE_KEY) < 0L) {
            tag.m_128356_(BALANCE_KEY, 0L);
        } else if (tag.m_128454_(BALANCE_KEY) > MAX_BALANCE) {
            tag.m_128356_(BALANCE_KEY, MAX_BALANCE);
        }
        return tag;
    }

    public static long getBalance(ItemStack stack) {
        // An empty stack or a non-wallet reads as 0, and the stored value is clamped on read as
        // well.
        if (stack.m_41619_() || !(stack.m_41720_() instanceof ItemShinobiWallet)) return 0L;
        return Math.max(0L, Math.min(MAX_BALANCE, stack.m_41784_().m_128454_(BALANCE_KEY)));
    }

    public static void setBalance(ItemStack stack, long value) {
        // On an empty stack or a non-wallet the call is ignored and nothing is written.
        if (stack.m_41619_() || !(stack.m_41720_() instanceof ItemShinobiWallet)) return;
        stack.m_41784_().m_128356_(BALANCE_KEY, Math.max(0L, Math.min(MAX_BALANCE, value)));
    }

    public static long addBalance(ItemStack stack, long amount) {
        // Returns how much was actually added, which is limited by the room left: with
        // 999,999,999,000 stored, adding 5,000 accepts only 1,000. An amount of zero or less adds
        // nothing.
        if (amount <= 0L) return 0L;
        long current = getBalance(stack);
        long accepted = Math.min(amount, MAX_BALANCE - current);
        setBalance(stack, current + accepted);
        return accepted;
    }

    /**
     * Returns how much was actually removed, never more than the current balance: with 300 stored,
     * taking 500 removes 300.
     */
    public static long takeBalance(ItemStack stack, long amount) {
        if (amount <= 0L) return 0L;
        long current = getBalance(stack);
        long taken = Math.min(current, amount);
        setBalance(stack, current - taken);
        return taken;
    }

    /**
     * Checks only the single wallet that findWallet chooses, not the sum over every wallet the
     * player carries.
     */
    public static boolean hasAtLeast(Player player, long amount) {
        ItemStack wallet = findWallet(player);
        return !wallet.m_41619_() && getBalance(wallet) >= amount;
    }

    public static boolean charge(Player player, long amount) {
        ItemStack wallet = findWallet(player);
        // All or nothing: if the wallet is short, nothing is taken and false is returned. On
        // success a "charge" expense is recorded with the level's game time.
        if (wallet.m_41619_() || getBalance(wallet) < amount || takeBalance(wallet, amount) != amount) return false;
        recordExpense(wallet, amount, "charge", player.m_9236_().m_46467_());
        return true;
    }

    /**
     * Returns an empty stack for an out-of-range slot or for a slot holding anything other than a
     * wallet, so a slot number kept by a menu cannot reach another item.
     */
    public static ItemStack getWalletAtSlot(Player player, int slot) {
        if (slot == OFFHAND_SLOT) {
            ItemStack offhand = player.m_21206_();
            return offhand.m_41720_() instanceof ItemShinobiWallet ? offhand : ItemStack.f_41583_;
        }
        if (slot < 0 || slot >= player.m_150109_().m_6643_()) return ItemStack.f_41583_;
        ItemStack stack = player.m_150109_().m_8020_(slot);
        return stack.m_41720_() instanceof ItemShinobiWallet ? stack : ItemStack.f_41583_;
    }

    /**
     * Searches the main hand, then the offhand, then the inventory slots in index order, and
     * returns the first wallet it finds.
     */
    public static ItemStack findWallet(Player player) {
        ItemStack main = player.m_21205_();
        if (main.m_41720_() instanceof ItemShinobiWallet) return main;
        ItemStack offhand = player.m_21206_();
        if (offhand.m_41720_() instanceof ItemShinobiWallet) return offhand;
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            ItemStack stack = player.m_150109_().m_8020_(i);
            if (stack.m_41720_() instanceof ItemShinobiWallet) return stack;
        }
        return ItemStack.f_41583_;
    }

    /**
     * Compares by identity (==), so it finds that exact stack object and not an equal copy. The
     * offhand is checked first so that it is reported as OFFHAND_SLOT.
     */
    public static int findWalletSlot(Player player, ItemStack wallet) {
        if (wallet.m_41619_()) return -1;
        if (player.m_21206_() == wallet) return OFFHAND_SLOT;
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            if (player.m_150109_().m_8020_(i) == wallet) return i;
        }
        return -1;
    }

    /**
     * Returns the amount that actually reached the target. For example, moving 3,000 from a wallet
     * holding 5,000 into one with only 1,000 of room takes 3,000, accepts 1,000, refunds 2,000 and
     * returns 1,000. The refund always fits because the source has just lost that much. No ledger
     * entries are written here.
     */
    public static long transfer(ItemStack from, ItemStack to, long amount) {
        if (from.m_41619_() || to.m_41619_() || amount <= 0L) return 0L;
        long taken = takeBalance(from, amount);
        long accepted = addBalance(to, taken);
        // Refund whatever the target wallet could not hold
        if (accepted < taken) addBalance(from, taken - accepted);
        return accepted;
    }

    public static long depositPhysicalRyo(Player player, ItemStack wallet) {
        ensureWallet(wallet, player);
        long deposited = 0L;
        // Scans every inventory slot and turns coin stacks into balance at their ryoValue, in slot
        // order.
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            ItemStack stack = player.m_150109_().m_8020_(i);
            long value = ryoValue(stack);
            // Items that are not coins have value 0 and are skipped.
            if (value <= 0L) continue;
            int count = stack.m_41613_();
            long accepted = addBalance(wallet, value * count);
            // Only whole coins are consumed, so a partial fit leaves the remainder in the stack.
            // Example: with 2,500 of room and a stack of five 1,000 coins, 2 coins are consumed
            // and the extra 500 of accepted balance is taken back.
            int consumed = (int) Math.min(count, accepted / value);
            if (accepted > consumed * value) takeBalance(wallet, accepted - consumed * value);
            if (consumed > 0) {
                stack.m_41774_(consumed);
                deposited += consumed * value;
            }
            // Wallet is full
            if (accepted < value * count) break;
        }
        // The whole deposit becomes one income entry, not one entry per stack.
        if (deposited > 0L) recordIncome(wallet, deposited, "deposit", player.m_9236_().m_46467_());
        return deposited;
    }

    public static long withdrawPhysicalRyo(ServerPlayer player, ItemStack wallet) {
        return withdrawPhysicalRyo(player, wallet, getBalance(wallet));
    }

    /**
     * The request is rounded down to a multiple of 100 and capped at the balance, then paid out
     * greedily from the largest denomination down. For example, 12,345 becomes 12,300, paid as one
     * 10,000 coin, two 1,000 coins and three 100 coins.
     */
    public static long withdrawPhysicalRyo(ServerPlayer player, ItemStack wallet, long requested) {
        ensureWallet(wallet, player);
        long remaining = Math.min(getBalance(wallet), normalizeRyoAmount(requested));
        long withdrawn = 0L;
        for (Denomination denomination : Denomination.values()) {
            // Coins are handed out in batches of at most 64 per stack.
            int count = (int) Math.min(64L, remaining / denomination.value);
            while (count > 0) {
                ItemStack payout = new ItemStack(denomination.item(), count);
                int original = payout.m_41613_();
                boolean added = player.m_150109_().m_36054_(payout);
                int inserted = original - payout.m_41613_();
                // Drop whatever did not fit into the inventory
                if (!payout.m_41619_()) {
                    player.m_36176_(payout.m_41777_(), false);
                    inserted += payout.m_41613_();
                    payout.m_41764_(0);
                }
                if (inserted <= 0 && !added) return withdrawn;
                long value = inserted * denomination.value;
                remaining -= value;
                withdrawn += value;
                count = (int) Math.min(64L, remaining / denomination.value);
            }
        }
        // The balance is reduced once, after the loop, by the total value of coins actually given
        // out.
        takeBalance(wallet, withdrawn);
        if (withdrawn > 0L) recordExpense(wallet, withdrawn, "withdraw", player.m_9236_().m_46467_());
        return withdrawn;
    }

    /**
     * Coin items map to fixed values and every other item maps to 0. These values match the
     * Denomination constants.
     */
    public static long ryoValue(ItemStack stack) {
        if (stack.m_150930_(ModItems.RYO_1_M.get())) return 1_000_000L;
        if (stack.m_150930_(ModItems.RYO_10000.get())) return 10_000L;
        if (stack.m_150930_(ModItems.RYO_1000.get())) return 1_000L;
        if (stack.m_150930_(ModItems.RYO_100.get())) return 100L;
        return 0L;
    }

    /**
     * Rounds toward zero to a multiple of 100 and turns negatives into 0: 250 becomes 200 and -50
     * becomes 0.
     */
    public static long normalizeRyoAmount(long amount) {
        return Math.max(0L, amount / 100L * 100L);
    }

    public static int walletSlotForHand(Player player, InteractionHand hand) {
        // The main hand maps to the inventory field f_35977_, and the offhand maps to
        // OFFHAND_SLOT.
        return hand == InteractionHand.OFF_HAND ? OFFHAND_SLOT : player.m_150109_().f_35977_;
    }

    public static void recordIncome(ItemStack wallet, long amount, String reason, long gameTime) {
        recordLedger(wallet, amount, true, reason, gameTime);
    }

    public static void recordExpense(ItemStack wallet, long amount, String reason, long gameTime) {
        recordLedger(wallet, amount, false, reason, gameTime);
    }

    // Newest entry first, capped at MAX_LEDGER_ENTRIES
    private static void recordLedger(ItemStack wallet, long amount, boolean income, String reason,
                                     long gameTime) {
        // Empty stacks, non-wallets and amounts of zero or less leave the ledger unchanged.
        if (wallet.m_41619_() || !(wallet.m_41720_() instanceof ItemShinobiWallet) || amount <= 0L) return;
        CompoundTag tag = wallet.m_41784_();
        // Tag type 10 means compound tags, so each ledger entry is read back as a CompoundTag.
        ListTag oldList = tag.m_128437_(LEDGER_KEY, 10);
        ListTag newList = new ListTag();
        CompoundTag entry = new CompoundTag();
        entry.m_128356_(LEDGER_AMOUNT_KEY, amount);
        entry.m_128379_(LEDGER_TYPE_KEY, income);
        entry.m_128359_(LEDGER_NOTE_KEY, reason == null ? "" : reason);
        entry.m_128356_(LEDGER_TIME_KEY, gameTime);
        newList.add(entry);
        // Old entries are copied behind the new one until the cap is reached. With 12 entries
        // already stored, the result is the new entry plus the 11 most recent old ones.
        for (int i = 0; i < oldList.size() && newList.size() < MAX_LEDGER_ENTRIES; i++) {
            newList.add(oldList.m_128728_(i).m_6426_());
        }
        tag.m_128365_(LEDGER_KEY, newList);
    }

    // First half holds income per entry, second half expenses
    public static long[] recentIncomeExpense(ItemStack wallet, int buckets) {
        // A bucket count below 1 is treated as 1. Entry i of the ledger fills slot i of one half
        // of the array, and slot i of the other half stays 0. With 3 buckets and entries [income
        // 500, expense 200], the result is {500,0,0,0,200,0}.
        int safeBuckets = Math.max(1, buckets);
        long[] values = new long[safeBuckets * 2];
        if (wallet.m_41619_() || !wallet.m_41782_()) return values;
        ListTag list = wallet.m_41783_().m_128437_(LEDGER_KEY, 10);
        for (int i = 0; i < Math.min(safeBuckets, list.size()); i++) {
            CompoundTag entry = list.m_128728_(i);
            long amount = Math.max(0L, entry.m_128454_(LEDGER_AMOUNT_KEY));
            if (entry.m_128471_(LEDGER_TYPE_KEY)) values[i] = amount;
            else values[i + safeBuckets] = amount;
        }
        return values;
    }

    // Totals of income, withdrawals and other expenses
    public static long[] recentActivityTotals(ItemStack wallet) {
        long[] values = new long[3];
        if (wallet.m_41619_() || !wallet.m_41782_()) return values;
        ListTag list = wallet.m_41783_().m_128437_(LEDGER_KEY, 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.m_128728_(i);
            long amount = Math.max(0L, entry.m_128454_(LEDGER_AMOUNT_KEY));
            if (amount <= 0L) continue;
            // Any entry that is not income and not noted "withdraw", such as a "charge", is
            // counted in the third total.
            if (entry.m_128471_(LEDGER_TYPE_KEY)) values[0] += amount;
            else if ("withdraw".equals(entry.m_128461_(LEDGER_NOTE_KEY))) values[1] += amount;
            else values[2] += amount;
        }
        return values;
    }

    public static String formatRyo(long amount) {
        // Uses US digit grouping and shows negative amounts as 0: 1234567 becomes "1,234,567 Ryo".
        return NumberFormat.getIntegerInstance(Locale.US).format(Math.max(0L, amount)) + " Ryo";
    }

    /**
     * The constants are listed from largest to smallest, and that order is what makes
     * withdrawPhysicalRyo pay out the biggest coins first.
     */
    private enum Denomination {
        MILLION(1_000_000L), TEN_THOUSAND(10_000L), THOUSAND(1_000L), HUNDRED(100L);

        private final long value;

        Denomination(long value) {
            this.value = value;
        }

        private net.minecraft.world.item.Item item() {
            return switch (this) {
                case MILLION -> ModItems.RYO_1_M.get();
                case TEN_THOUSAND -> ModItems.RYO_10000.get();
                case THOUSAND -> ModItems.RYO_1000.get();
                case HUNDRED -> ModItems.RYO_100.get();
            };
        }
    }
}
