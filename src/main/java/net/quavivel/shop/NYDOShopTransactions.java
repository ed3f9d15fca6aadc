/*
 * Carries out a shop purchase for a server player. purchase checks the offer, takes payment either
 * from a wallet's ryo balance or from matching inventory stacks, then hands over the offer's
 * result and reports an Outcome. canAffordItems runs the same item check without taking anything.
 * Item costs first pass through mergedCosts, so two cost slots naming the same item are counted as
 * one total, and count and consume walk the inventory list for that total.
 */
package net.quavivel.shop;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.quavivel.item.ItemShinobiWallet;

public final class NYDOShopTransactions {
  public enum Result {
    SUCCESS,
    NO_WALLET,
    INSUFFICIENT_RYO,
    MISSING_ITEMS,
    INVALID
  }

  /**
   * A null result becomes INVALID and a null delivered becomes ItemStack.f_41583_, the same value
   * every failure path passes, so callers never see null fields; paidRyo stays zero on every
   * failure and on item-paid purchases.
   */
  public record Outcome(Result result, long paidRyo, ItemStack delivered) {
    public Outcome {
      result = result == null ? Result.INVALID : result;
      delivered = delivered == null ? ItemStack.f_41583_ : delivered.m_41777_();
    }

    public ItemStack delivered() {
      return this.delivered.m_41777_();
    }
  }

  public static Outcome purchase(ServerPlayer player, NYDOShopOffer offer, String ledgerKey) {
    if (player == null || offer == null || offer.result().m_41619_()) {
      return new Outcome(Result.INVALID, 0L, ItemStack.f_41583_);
    }

    long paid = 0L;
    if (offer.paymentType() == NYDOShopPaymentType.RYO) {
      ItemStack wallet = ItemShinobiWallet.findWallet(player);
      if (wallet.m_41619_()) {
        return new Outcome(Result.NO_WALLET, 0L, ItemStack.f_41583_);
      }

      ItemShinobiWallet.ensureWallet(wallet, player);
      long price = offer.ryoPrice();
      // Checking the balance before takeBalance lets a short wallet return INSUFFICIENT_RYO before
      // any take is attempted; the later paid != price check maps a take that returns a different
      // amount to the same result.
      if (ItemShinobiWallet.getBalance(wallet) < price) {
        return new Outcome(Result.INSUFFICIENT_RYO, 0L, ItemStack.f_41583_);
      }

      paid = ItemShinobiWallet.takeBalance(wallet, price);
      if (paid != price) {
        return new Outcome(Result.INSUFFICIENT_RYO, 0L, ItemStack.f_41583_);
      }

      // A null ledgerKey is recorded as "shop:custom"; the last argument comes from the player's
      // level through m_46467_.
      ItemShinobiWallet.recordExpense(
        wallet,
        paid,
        ledgerKey == null ? "shop:custom" : ledgerKey,
        player.m_9236_().m_46467_()
      );
    } else {
      List<ItemStack> costs = mergedCosts(offer.primaryCost(), offer.secondaryCost());
      // An offer whose both costs are empty merges to an empty list and is refused as
      // MISSING_ITEMS rather than handed out for nothing.
      if (costs.isEmpty() || costs.stream().anyMatch(cost -> count(player, cost) < cost.m_41613_())) {
        return new Outcome(Result.MISSING_ITEMS, 0L, ItemStack.f_41583_);
      }

      costs.forEach(cost -> consume(player, cost));
    }

    // Whatever does not fit into the inventory is dropped at the player's feet.
    ItemStack delivered = offer.result();
    ItemStack remainder = delivered.m_41777_();
    if (!player.m_150109_().m_36054_(remainder) && !remainder.m_41619_()) {
      player.m_36176_(remainder, false);
    }

    player.m_150109_().m_6596_();
    player.f_36096_.m_38946_();
    return new Outcome(Result.SUCCESS, paid, delivered);
  }

  public static boolean canAffordItems(ServerPlayer player, NYDOShopOffer offer) {
    if (player == null || offer == null || offer.paymentType() != NYDOShopPaymentType.ITEMS) {
      return false;
    }

    List<ItemStack> costs = mergedCosts(offer.primaryCost(), offer.secondaryCost());
    return !costs.isEmpty() && costs.stream().allMatch(cost -> count(player, cost) >= cost.m_41613_());
  }

  // Combines both costs into one stack when they describe the same item.
  private static List<ItemStack> mergedCosts(ItemStack first, ItemStack second) {
    List<ItemStack> result = new ArrayList<>(2);
    merge(result, first);
    merge(result, second);
    return List.copyOf(result);
  }

  private static void merge(List<ItemStack> values, ItemStack incoming) {
    if (incoming == null || incoming.m_41619_()) {
      return;
    }

    for (ItemStack existing : values) {
      if (ItemStack.m_150942_(existing, incoming)) {
        existing.m_41769_(incoming.m_41613_());
        return;
      }
    }

    values.add(incoming.m_41777_());
  }

  private static int count(ServerPlayer player, ItemStack wanted) {
    int count = 0;
    for (ItemStack stack : player.m_150109_().f_35974_) {
      if (ItemStack.m_150942_(stack, wanted)) {
        count += stack.m_41613_();
        // Returns as soon as the total reaches the wanted count, so the result can be lower than
        // the real inventory total but is still enough for the >= checks.
        if (count >= wanted.m_41613_()) {
          return count;
        }
      }
    }

    return count;
  }

  private static void consume(ServerPlayer player, ItemStack wanted) {
    int remaining = wanted.m_41613_();
    for (ItemStack stack : player.m_150109_().f_35974_) {
      if (remaining <= 0) {
        return;
      }

      if (!ItemStack.m_150942_(stack, wanted)) {
        continue;
      }

      // Takes from matching slots in inventory order, up to what is still owed; wanting 5 with
      // matching slots of 3 and 4 removes 3, then 2.
      int removed = Math.min(remaining, stack.m_41613_());
      stack.m_41774_(removed);
      remaining -= removed;
    }

    // Reached only when the inventory held fewer matching items than the count check saw, since
    // purchase calls consume only after every cost passed.
    if (remaining != 0) {
      throw new IllegalStateException("NYDO shop payment invariant violated");
    }
  }

  private NYDOShopTransactions() {
  }
}
