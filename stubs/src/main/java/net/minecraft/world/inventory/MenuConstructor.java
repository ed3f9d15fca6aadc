// Stand-in for net.minecraft.world.inventory.MenuConstructor (Minecraft 1.20.1).
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;

@FunctionalInterface
public interface MenuConstructor {
    AbstractContainerMenu m_39954_(int containerId, Inventory inventory, Player player);
}
