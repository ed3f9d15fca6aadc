// Stand-in for net.minecraft.world.item.trading.Merchant (Minecraft 1.20.1): something players trade with.
package net.minecraft.world.item.trading;

import net.minecraft.world.entity.player.Player;

public interface Merchant {
    void m_7189_(Player player);
}
