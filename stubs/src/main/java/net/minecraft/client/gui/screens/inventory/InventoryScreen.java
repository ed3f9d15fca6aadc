// Stand-in for net.minecraft.client.gui.screens.inventory.InventoryScreen (host library; no real behaviour beyond what the mod calls).
package net.minecraft.client.gui.screens.inventory;

public class InventoryScreen {
}
