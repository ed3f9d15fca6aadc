// Stand-in for net.minecraft.world.item.trading.MerchantOffers (host library; no real behaviour beyond what the mod calls).
package net.minecraft.world.item.trading;

public class MerchantOffers {
}
