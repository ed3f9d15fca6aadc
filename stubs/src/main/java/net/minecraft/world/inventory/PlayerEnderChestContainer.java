// Stand-in for net.minecraft.world.inventory.PlayerEnderChestContainer (Minecraft 1.20.1): a player's 27 ender chest
// slots.
package net.minecraft.world.inventory;

import net.minecraft.world.SimpleContainer;

public class PlayerEnderChestContainer extends SimpleContainer {
    public PlayerEnderChestContainer() { super(27); }
}
