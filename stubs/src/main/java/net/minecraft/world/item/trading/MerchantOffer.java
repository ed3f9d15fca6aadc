// Stand-in for net.minecraft.world.item.trading.MerchantOffer (Minecraft 1.20.1): one trade.
package net.minecraft.world.item.trading;

import net.minecraft.world.item.ItemStack;

public class MerchantOffer {
    private final ItemStack baseCostA;
    private final ItemStack result;
    private final int maxUses;
    private int uses;
    private final int xp;
    private final float priceMultiplier;

    /**
     * Vanilla also sets an empty second cost and rewards experience.
     */
    public MerchantOffer(ItemStack costA, ItemStack result, int maxUses, int xp, float priceMultiplier) {
        this.baseCostA = costA; this.result = result; this.maxUses = maxUses; this.xp = xp; this.priceMultiplier = priceMultiplier;
    }

    @Override public String toString() { return baseCostA + " -> " + result; }
}
