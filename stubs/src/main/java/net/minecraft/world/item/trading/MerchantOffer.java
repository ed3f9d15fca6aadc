// Stand-in for net.minecraft.world.item.trading.MerchantOffer (host library; no real behaviour beyond what the mod calls).
package net.minecraft.world.item.trading;

public class MerchantOffer {
}
