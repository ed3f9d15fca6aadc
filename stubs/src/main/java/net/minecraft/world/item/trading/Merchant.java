// Stand-in for net.minecraft.world.item.trading.Merchant (host library; no real behaviour beyond what the mod calls).
package net.minecraft.world.item.trading;

public class Merchant {
}
